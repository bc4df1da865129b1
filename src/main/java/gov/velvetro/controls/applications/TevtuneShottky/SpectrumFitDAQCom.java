/*
 * Starts, when built, a periodic acquisition job that reads spectrum arrays for one beam and one
 * trace, and holds the latest raw, fitted and smoothed arrays for callers to fetch. The
 * constructor fills raw and fit with start values and then calls init, which builds the job with
 * this object as its reading callback. readings replaces the held arrays as data arrives and sets
 * one got flag per kind. Callers poll the flags and getters, and stopReadingJob ends acquisition.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;

public class SpectrumFitDAQCom implements ReadingArrayCallback {

	/**
	 * readings swaps in the delivered arrays, so after the first reading their length is whatever
	 * the job delivered; smooth stays null until a smoothed reading arrives.
	 */
	double[] raw, smooth,fit;

	private static final int NumBin = 401;

	private int traceNum;

	/**
	 * Each array lists names in raw, fitted, smoothed order, and readings maps that index back to
	 * raw, fit or smooth.
	 */
	private static String[] TRACE1PR_DEVS = { "T:TUSPR1[]","T:TUSPF1[]","T:TUSPS1[]" };

	private static String[] TRACE2PR_DEVS = { "T:TUSPR2[]", "T:TUSPF2[]", "T:TUSPS2[]" };

	private static String[] TRACE1PB_DEVS = { "T:TUSPR3[]","T:TUSPF3[]","T:TUSPS3[]" };

	private static String[] TRACE2PB_DEVS = { "T:TUSPR4[]", "T:TUSPF4[]", "T:TUSPS4[]" };

	private static boolean simulated=false;
	
    private DaqJob readingJob = null;
    
    /**
     * Base level for regenerate; it is 100 in simulated mode and otherwise starts at 0.
     */
    double creep;
	
	private boolean isProton;
	
	/**
	 * Each flag turns true on the first matching reading, and nothing here resets it.
	 */
	private boolean gotRaw=false;
	private boolean gotFitted=false;
	private boolean gotSmoothed=false;
	

	/**
	 * The constructor method.
	 * 
	 * @param isP
	 *            true for the proton traces, false for the antiproton traces
	 * @param theTrace
	 *            the trace number (1 or 2)
	 */
	public SpectrumFitDAQCom(boolean isP, int theTrace) {
		
		isProton=isP;
		
        raw = new double[NumBin];
		fit = new double[NumBin];
		traceNum = theTrace;
		
		if(simulated) {
		// Initialize RAW spectrum
		for (int k = 0; k < NumBin; k++) {
			raw[k] = 100 + 5 * Math.random();
		}
		// initialize FITTED spectrum
		for (int k = 0; k < NumBin; k++) {
			fit[k] = 90 + 5 * Math.random();
		}
		creep = 100;
		} else {
			
			// Both arrays hold these constants until the first reading replaces them.
			for (int k = 0; k < NumBin; k++) {
				raw[k] = -111.5;
			}
			for (int k = 0; k < NumBin; k++) {
				fit[k] = -111.4;
			}
			
			
		}


		// init runs after traceNum and isProton are set, since it reads them to pick the device
		// names.
		init();

	}


	/**
	 * Joins an accelerator source, a disposition that routes readings back to this object, a
	 * periodic event with delta 1000 and the device item into one DaqJob, then starts it; a start
	 * failure is only printed.
	 */
	private void init() {

		
		int k;

	     final DataSource from = new AcceleratorSource();

	        final DelegatingCallbackDisposition to =
	            new DelegatingCallbackDisposition( (ReadingArrayCallback) this);

	        final DeltaTimeEvent event = new DeltaTimeEvent(1000);
	        
	              final DaqJobControl control = new DaqJobControl();

              AcceleratorDevicesItem item = new AcceleratorDevicesItem();
          
              // instantiate a device for reading. Add it to the item
              AcceleratorDevice device;
              
              // k runs over 0 and 1 only, so the item gets the raw and fitted names of the chosen
              // array; any traceNum other than 1 uses the trace-2 arrays.
              for(k=0;k<2;k++){
              if (traceNum == 1 ) {
            	  if (isProton){ 
            		  device=new AcceleratorDevice(TRACE1PR_DEVS[k]); 
            	  }
            	  else {
            		   device=new AcceleratorDevice(TRACE1PB_DEVS[k]); 
            	  }
              
              } else {
            	
                	  if (isProton){ 
                		  device=new AcceleratorDevice(TRACE2PR_DEVS[k]); 
                	  }
                	  else {
                		  device=new AcceleratorDevice(TRACE2PB_DEVS[k]); 
                	  }
            	  }
	             
              item.addDevice(device);
            }
             
              
              readingJob =
                new DaqJob(
                    from,
                    to,
                    item,
                    event,
                    (DaqUser)ApplicationManager.getDaqUser(true),
                    control);

            
            try
            {
               
                readingJob.start();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
	}
        
        
       

    public void readings(
            WhatDaq device,
            int element,
            int error,
            Date timestamp,
            CollectionContext context,
            double[] readings)
        {
      
            	// The trimmed name is compared against the first 8 characters of each configured
            	// name, so T:TUSPR1[] becomes T:TUSPR1.
            	String dn = device.getDeviceName().trim();
            
    		for (int i = 0; i < TRACE1PR_DEVS.length; i++) {
    			// Only traceNum 1 and 2 match a branch, and the delivered array is kept by
    			// reference rather than copied into the allocated one.
    			if(isProton && traceNum==1){
    			if (dn.equals(TRACE1PR_DEVS[i].substring(0, 8))) {
    				switch (i) {
    				case 0 :raw = readings; gotRaw=true; break;
    				case 1 : fit = readings;gotFitted=true; break;
    				case 2 : smooth = readings;gotSmoothed=true; break;

    				default :
    						}
    				}

    			}
		        
    			else  if(isProton && traceNum==2){
        			if (dn.equals(TRACE2PR_DEVS[i].substring(0, 8))) {
    				switch (i) {
    				case 0 :raw = readings; gotRaw=true;  break;
    				case 1 : fit = readings;gotFitted=true;  break;
    				case 2 : smooth = readings;gotSmoothed=true; break;

    				default :
    						}
    				}
    			}
    			
    			else  if(!isProton && traceNum==1){
        			if (dn.equals(TRACE1PB_DEVS[i].substring(0, 8))) {
    				switch (i) {
    				case 0 :raw = readings; gotRaw=true;  break;
    				case 1 : fit = readings;gotFitted=true; break;
    				case 2 : smooth = readings;gotSmoothed=true; break;

    				default :
    						}
    				}

    			}
    	        
    			else  if(!isProton && traceNum==2){
        			if (dn.equals(TRACE2PB_DEVS[i].substring(0, 8))) {
    				switch (i) {
    				case 0 :raw = readings; gotRaw=true;  break;
    				case 1 : fit = readings;gotFitted=true; break;
    				case 2 : smooth = readings;gotSmoothed=true; break;

    				default :
    						}
    				}

    			}
    			}
    		}
    
    
    public void stopReadingJob() {
		
        try
        {
               
            readingJob.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	
	public int getTheCurrentTraceIndex() {
		return traceNum;
	}

	/**
	 * Overwrites the current raw and fit arrays in place and raises creep by 1 on each call: at
	 * creep 100, raw lands in [100,105) and fit in [90,95), and the next call uses 101.
	 */
	public void regenerate() {
		
		// Initialize RAW spectrum
		for (int k = 0; k < NumBin; k++) {
			raw[k] = creep+ 5 * Math.random();
		}
		// initialize FITTED spectrum
		for (int k = 0; k < NumBin; k++) {
			fit[k] = creep -10 + 5 * Math.random();
		}
		creep +=1;
		

	}

	/**
	 * kStart is inclusive and kFinal exclusive; an index outside raw throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void printRaw(int kStart, int kFinal) {

		System.out.println(" Value of the spectrum gotten from T:TUSPxx ");

		for (int k = kStart; k < kFinal; k++) {
			System.out.println(" k = " + k + " Value " + raw[k]);
		}
		System.out.println(" --------------------------- ");
	}

	/**
	 * The getters return the held arrays themselves, so a later reading can swap in a new array
	 * while a caller still holds the old one.
	 */
	public double[] getRawSpectrum() {
		return raw;
	}

	public double[] getSmoothedSpectrum() {
		return smooth;
	}
	
	public double[] getFittedSpectrum() {
		return fit;
	}

	public int getNumBins() {
		return NumBin;
	}
	
	public boolean gotRawData(){
		return gotRaw;
	}
	
	public boolean gotFittedData(){
		return gotFitted;
	}
	
	public boolean  gotSmoothedData(){
		return gotSmoothed;
	}


	
}
