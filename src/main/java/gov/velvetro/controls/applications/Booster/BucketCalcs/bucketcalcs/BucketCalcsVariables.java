/*
 * Holds the timing, RF and diode calibration settings used by the bucket calculations as
 * process-wide static state, with defaults that initTheVariables replaces from live device
 * readings. That load builds one device list from the cache devices plus every transition gate
 * device, starts acquisition on a single shared event, waits for each needed reading in turn,
 * converts it and then stops acquisition. The list and event stay in static fields so setEventTime
 * can later look up another transition gate reading, which means initTheVariables must run before
 * setEventTime. The getters and setters read and overwrite the same static fields.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.clients.brfoac.Brfoac;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.DeviceReadings;

public class BucketCalcsVariables
{
    //Threshold Values for Data Types
    public static final double RFSUM_THRESHOLD = 100;  //RF SUM Cavity

	public static final double CHARGE_THRESHOLD = 0.4;   //Transformer

	public static final double DIODE_THRESHOLD1 = 0.025; //IonDetector

	public static final double DIODE_THRESHOLD2 = 0.01;  //Diode Detector

    
    
    /**
     * When true, the load takes event_time from cacheDevices[0]; when false, event_time keeps its
     * default of 29.
     */
    private static boolean use_event = true;
    
    private static int max_data_samples = 3000;
    private static int event_time       = 29;
    private static double  bdot_time         = 1.964;
    private static double  inj_time          = 2.004;
    private static double  ext_time          = 35.5;
    
    /**
     * These derived defaults are computed once when the class loads, from ext_time's default: 35.5
     * - 1 gives 34.5 for both bunch rotation and sample time, and RF off starts at 35.5. Later
     * changes to ext_time do not move them; the load assigns each one separately.
     */
    private static double bunchRot_time     = ext_time-1;
    private static double varSample_time    = bunchRot_time;    
   
    private static double transGate_time    = 18.94;      //event_time = 29
    
    
    private static double rfOn_time         = 1.0;
    private static double rfOff_time        = ext_time;      
        
    private static double rfOffset_volts     = 17;           
    private static double rfCorrection_factor = 1.0;
    /**
     * Holds seven coefficients; setDiodeArray and the load copy exactly this many elements into
     * this same array, so its length fixes how many values are taken.
     */
    private static double diode_array [] = {0.1036,3.3958,-9.0649,22.896,-25.913,10.757,1.05};
    
    /**
     * Parallel arrays: the event number at position i selects the device at position i, so both
     * arrays must keep the same length and order.
     */
    private static int transGateEvents [] = {19,20,21,23,25,28,29};
    private static String transGateDevices [] = {"B_TTRX13","B_TTRX14","B_TTRX15","B_TTRX17","B_TTRX19","B_TTRX1C","B_TTRX1D"};
    /**
     * Positions matter: the load reads event time from [0], bdot from [1], injection from [2],
     * extraction from [3], rotation from [4], sample time from [5], RF offset from [6], correction
     * factor from [7], the seven diode values from [8] (elements 26 through 32) and RF off from
     * [9]. Reordering the entries changes which value lands in which field.
     */
    private static String[] cacheDevices= {"B_B122DT[0]","B_B122DT[4]","B_B122DT[3]","B_MIEXTR","B_BRON","B_B122DT[33]","B_B122DT[1]","B_B122DT[2]","B_B122DT[26:32]","B_RGWTHE"};
    
    private static String bcalcParameters = "B:BCPARM";   // param struct
    private static String bcalcDiodes     = "B:BCDIOD";   // diode array
    
    /**
     * Assigned by the load and kept so setEventTime can read from the same list with the same
     * event afterwards; both stay null until initTheVariables has run.
     */
    private static DataEvent event;
    private static ControlsDeviceList variablesList;
    
    public static int getMaxDataSamples() {
        return max_data_samples;
    }
    
    public static int getEventTime() {
        return event_time;
    }
    
    /**
     * The fractional part is dropped, so 25.9 becomes event 25, which selects B_TTRX19. That
     * device's reading is then divided by 1000, so 18940 becomes 18.94.
     */
    public static void setEventTime(double eventTime) {
        event_time=(int)eventTime;
        transGate_time = Double.parseDouble(variablesList.getDevice(transGateDevices[transGateTimeIndex(event_time)]).getDeviceReading(event).toString())/1000;       
    }

    public static double getBDotTime() {
        return bdot_time;
    }
    
    public static void setBDotTime(double bdotTime) {
        bdot_time=bdotTime;
    }
    
    public static double getInjTime() {
        return inj_time;
    }
    
    public static void setInjTime(double injTime) {
        inj_time=injTime;
    }
    
    public static double getExtTime() {
        return ext_time;
    }

    public static double getBunchRotTime() {
        return bunchRot_time;
    }
    
    public static double getVariableSampleTime() {
        return varSample_time;
    }

    public static void setVariableSampleTime(double variableSampleTime) {
        varSample_time=variableSampleTime;
    }
    
    public static double getTransitionGateTime() {
        return transGate_time;
    }
    
    public static double getRFOffSetVolts() {
        return rfOffset_volts;
    }
    
    public static void setRFOffSetVolts(double rfOffSetVolts) {
        rfOffset_volts = rfOffSetVolts;
    }

    public static double getRFCorrectionFactor() {
        return rfCorrection_factor;
    }
    
    public static void setRFCorrectionFactor(double rfCorrectionFactor) {
        rfCorrection_factor = rfCorrectionFactor;
    }
    
	public static double getRFOffTime() {
		return rfOff_time;
	}

	public static double getRFOnTime() {
		return rfOn_time;
	}

    public static void setRFOnTime (double rfOnTime) {
       rfOn_time = rfOnTime;
    }
    

    
    /**
     * Returns the internal array itself, so any change a caller makes to it alters the stored
     * coefficients.
     */
    public static double [] getDiodeArray() {
        return diode_array;
    }
	/**
	 * Copies the first seven elements into the existing array rather than replacing it, so
	 * references handed out by getDiodeArray see the new values; a shorter input makes arraycopy
	 * throw IndexOutOfBoundsException.
	 */
	public static void setDiodeArray(double [] diodearray) {
		System.arraycopy(diodearray, 0, diode_array, 0, diode_array.length);
	}


    /**
     * Passing true also loads the parameter values; the extraction, rotation, RF off and
     * transition gate times are loaded either way.
     */
    public static void initTheVariables() {
        getFromCACHEOAC(true);
    }
    

    
    // Index of the transition gate device for the given event; defaults to 1 when the event is unknown
    private static int transGateTimeIndex(int eventTime) {
        int pos;
        for(pos=0; pos < transGateEvents.length; pos++) {
            if(transGateEvents[pos] == eventTime) {
                break;
            }
        }
        // For example, event 25 stops the loop at 4 (B_TTRX19), while event 22 runs off the end
        // and falls back to B_TTRX14.
        if(pos == transGateEvents.length) {
            pos = 1;
        }
        
        return pos;
    }

    private static void getFromCACHEOAC(boolean getParemeters)  {
        // A new list and event are created on each call, and all cache and transition gate devices
        // are registered before acquisition starts, so every reading below comes from this one
        // request.
        variablesList = new ControlsDeviceList();
        event = DeviceReadings.getDataEvent("u");
        
        for(int i=0; i<cacheDevices.length; i++) {
            variablesList.putDevice(cacheDevices[i]);
        }
        
        for(int i=0; i<transGateDevices.length; i++) {
            variablesList.putDevice(transGateDevices[i]);
        }
        DeviceReadings deviceReadings = new DeviceReadings(variablesList, event);
        // Each wait loop below spins with Thread.yield until its device reports a new reading for
        // this event, so the calling thread blocks with no time limit and the readings are taken
        // one after another.
        deviceReadings.startDaq();
        
        if(getParemeters) {
            if(use_event) {
                ControlsDevice eventDevice = variablesList.getDevice(cacheDevices[0]);
                while(true) {
                    if(eventDevice.hasNewDeviceReading(event)) {
                        break;
                    }
                    Thread.yield();
                }
                // Readings are parsed through their string form; a value that is not a number
                // makes parseDouble throw NumberFormatException, which ends the rest of the load.
                event_time=(int)Double.parseDouble(eventDevice.getDeviceReading(event).toString());
            }

            ControlsDevice rfOffSetVoltsDevice = variablesList.getDevice(cacheDevices[6]);
            while(true) {
                if(rfOffSetVoltsDevice.hasNewDeviceReading(event)) {
                    break;
                }
                Thread.yield();
            }
            rfOffset_volts=Double.parseDouble(rfOffSetVoltsDevice.getDeviceReading(event).toString());
        
        
            ControlsDevice rfCFactorDevice = variablesList.getDevice(cacheDevices[7]);
            while(true) {
                if(rfCFactorDevice.hasNewDeviceReading(event)) {
                    break;
                }
                Thread.yield();
            }
            rfCorrection_factor=Double.parseDouble(rfCFactorDevice.getDeviceReading(event).toString());
        
        
            ControlsDevice injDevice = variablesList.getDevice(cacheDevices[2]);
            while(true) {
                if(injDevice.hasNewDeviceReading(event)) {
                    break;
                }
                Thread.yield();
            }
            inj_time=Double.parseDouble(injDevice.getDeviceReading(event).toString());
        
        
            ControlsDevice bdotDevice = variablesList.getDevice(cacheDevices[1]);
            while(true) {
                if(bdotDevice.hasNewDeviceReading(event)) {
                    break;
                }
                Thread.yield();
            }
            bdot_time=Double.parseDouble(bdotDevice.getDeviceReading(event).toString());
        
        
            ControlsDevice varSampleDevice = variablesList.getDevice(cacheDevices[5]);
            while(true) {
                if(varSampleDevice.hasNewDeviceReading(event)) {
                    break;
                }
                Thread.yield();
            }
            varSample_time=Double.parseDouble(varSampleDevice.getDeviceReading(event).toString());
        
        
            ControlsDevice diodeDevice = variablesList.getDevice(cacheDevices[8]);
            while(true) {
                if(diodeDevice.hasNewDeviceReading(event)) {
                    break;
                }
                Thread.yield();
            }
            // The reading here has to be an array holding at least seven numbers, because
            // arraycopy uses it as the source for all seven coefficients.
            System.arraycopy(diodeDevice.getDeviceReading(event), 0, diode_array, 0, diode_array.length);
        }
        
        ControlsDevice extDevice = variablesList.getDevice(cacheDevices[3]);
        while(true) {
            if(extDevice.hasNewDeviceReading(event)) {
                break;
            }
            Thread.yield();
        }
        // The offset is added before the conversion: a reading of 35180 gives (35180 + 320) / 1000
        // = 35.5.
        ext_time=(Double.parseDouble(extDevice.getDeviceReading(event).toString())+320)/1000;
        
    
        
        
        ControlsDevice rotDevice = variablesList.getDevice(cacheDevices[4]);
        while(true) {
            if(rotDevice.hasNewDeviceReading(event)) {
                break;
            }
            Thread.yield();
        }
        // Same pattern with an offset of 120: a reading of 34380 gives (34380 + 120) / 1000 =
        // 34.5.
        bunchRot_time=(Double.parseDouble(rotDevice.getDeviceReading(event).toString())+120)/1000;
        
        
		ControlsDevice rf_off_device = variablesList.getDevice(cacheDevices[9]);
		while(true)	{
			if (rf_off_device.hasNewDeviceReading(event)) break;
			Thread.yield();
		}
		rfOff_time=Double.parseDouble(rf_off_device.getDeviceReading(event).toString())/1000;
      
        
        
        // Read last because the choice of gate device depends on event_time, which the parameter
        // block above may have just changed.
        ControlsDevice transDev  = variablesList.getDevice(transGateDevices[transGateTimeIndex(event_time)]);
        while(true) {
            if(transDev.hasNewDeviceReading(event)) {
                break;
            }
            Thread.yield();
        }
        transGate_time = Double.parseDouble(transDev.getDeviceReading(event).toString())/1000;
        // Acquisition runs only for the length of the load; afterwards the getters return the
        // stored numbers.
        deviceReadings.stopDaq();
        

    }
        
        
    
    private static void getFromBRFOAC()  {
           OpenAccessClientDataRepository repository = null;
           OpenAccessClientReadingSettingData adata = null;
           OpenAccessClientReadingSettingData ddata = null;

           repository = Brfoac.thisClient().getClientRepository();
           adata = (OpenAccessClientReadingSettingData) repository.getClientData(bcalcParameters,13);
           ddata = (OpenAccessClientReadingSettingData) repository.getClientData(bcalcDiodes,13);
           
           WhatDaq w = adata.getDevice();
           int cpts=w.getMaxLength() / w.getDefaultLength();
           double[] adataBuffer = new double[cpts];
           w=ddata.getDevice();
           cpts=w.getMaxLength() / w.getDefaultLength();
           double[] ddataBuffer = new double[cpts];
           
        try {
            for (int i=0; i < adataBuffer.length; i++)  {
                adataBuffer[i] = adata.getScaled(i);
            }
            for (int i=0; i< ddataBuffer.length; i++)  {
                ddataBuffer[i]=ddata.getScaled(i);
            }
        } catch (Exception e) {
            System.out.println("Exception occurred in getFromBRFOAC! "+e.getMessage());
        }
        
        if(use_event) {
            event_time = (int)adataBuffer[0]; }
     
        rfOffset_volts = adataBuffer[1];
        rfCorrection_factor = adataBuffer[2];
        inj_time = adataBuffer[3];
        bdot_time = adataBuffer[4];
        varSample_time = adataBuffer[5];
        rfOn_time = adataBuffer[6];
        
  
        for(int i=0; i<ddataBuffer.length; i++) {
            diode_array[i] = ddataBuffer[i];
        }
    }
     
}
