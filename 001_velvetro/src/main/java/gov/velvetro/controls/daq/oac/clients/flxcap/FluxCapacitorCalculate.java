package gov.velvetro.controls.daq.oac.clients.flxcap;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.TimerChannel;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;
import java.util.BitSet;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reacts to clock events 0x81, 0x91 and 0x94 and to V:APSMOD state changes. State 7 is Flux
 * Capacitor mode and state 12 is Jello display mode; any other state zeroes the result devices.
 */
public final class FluxCapacitorCalculate implements DataEventObserver,
                                                     SettingCallback,
                                                     ReadingCallback,
                                                     DbServer.Constants,
                                                     DigitalStatusCallback
{
  DaqUser user = null;

  private long deltaTime = 2000L;
  private DaqJob acnetReadingDAQjob = null;
  /**
   * Static flag that switches on debug output to the console and log for all instances; it is
   * false unless set.
   */
  private static boolean classBugs;
  private TDS3xxxScopeControl fluxCapacitorScope = null;
  private double[][] scaledTrace2WaveformDataPoints = null;
  private double[][] scaledTrace3WaveformDataPoints = null;
  private double[][] scaledTrace4WaveformDataPoints = null;
  
  private double[] gev8Positions = null;
  private double[] gev8Intensities = null;
  private int[] gev8PositionValidate = null;
  private int[] gev8IntensityValidate = null;

  /**
   * Static, so it is shared by all instances.
   */
  private static boolean firstCall = true;

  private double summedTraceTwoValue = 0.0;
  private double rmsPhaseValue = 0.0;
  private double averagePhaseValue = 0.0;
  private double summedTraceThreeValue = 0.0;
  private double time0 = 0.0;
  private double time1 = 0.0;
  private double time2 = 0.0;
  private double flxr2tTime1 = 0.0;
  private double flxr2tTime2 = 0.0;
  private double bunchTrainLengthTime = 0.0;
  private double gapLengthTime = 0.0;
  private double a_shtnum = 0.0;
  private double a_apshot = 0.0;
  private ClockEvent event81 = null;
  private ClockEvent event91 = null;
  private ClockEvent event94 = null;

  private TimerChannel D_AP10M3 = null;
  private TimerChannel D_MOUNTT = null;
  private TimerChannel D_MOUNTM = null;
  private final double D_MOUNTT_DELAY = 0.001;  //Extraction event delay
  private final double D_MOUNTM_DELAY = 12.57862;  //Extraction event delay (12.57862)
  private final int[] D_MOUNTT_EVENTS = {0x91, 0x0f};
  private final int[] D_MOUNTM_EVENT = {0x7a};
  
  private int trailingEdgeLocation = 0;
  private boolean edgeDetected = false;

  private final int MAX_DATA_POINTS = 500;
  
  //Indexes of OAC DAQ devices
  private final int D_INJPHS = 0;
  /**
   * Indexes into fluxCapacitorAcnetDevices, so the array given to the constructor must follow this
   * order and hold at least 16 entries, because A_EXTRTF = 15 is indexed directly.
   */
  private final int D_INJFLX = 1;
  private final int D_FLX29S = 2;
  private final int D_FLXFGN = 3;
  private final int D_FLXFDB = 4;
  private final int D_FLXPSA = 5;
  private final int D_FLXRMS = 6;
  private final int D_FLXEDL = 7;
  private final int D_FLXPTG = 8;
  private final int D_FLXBTL = 9;
  private final int D_FLXGAP = 10;
  private final int D_FLXBBK = 11;
  private final int D_FLXGBK = 12;
  private final int D_FLXR2T = 13;
  private final int A_EXTRTI = 14;
  private final int A_EXTRTF = 15;

  private final int ONE_TIME_ACNET_DEVICE_READ = 1;
  private final int DELTA_TIME_ACNET_DEVICE_READ = 2;
  private final int JELLO_DISPLAY = 1;
  private final int FLUX_CAPACITOR = 2;
  
  /**
   * gev8BPMDeviceNames holds 69 positions followed by 69 matching intensities, 138 names in all.
   */
  public final int ALL_8GEV_BPM_DETECTORS = 69;   //BPM position/Intensity pairs
  
  private double D_R1LLPS = 0.0;
  private double V_APSMOD_CURRENT_VALUE = 0.0;
  private EventDataItem stateEventItem = null;
  /**
   * Static, so while it is set it blocks the 0x81 calculation in every instance, not just this
   * one.
   */
  private static boolean initializingFluxCapScope = false;

  private static boolean fluxing = false;
  private double d_flxedl = 0.02;
  
  private final String[] deviceNames = {"A:MXAD00", "A:MXAD01", "A:MXAD02",
                                        "A:MXAD03"};
  
  /**
   * The periodic mux check reads this underscore form of the names, while the settings use
   * deviceNames.
   */
  private final String[] deviceNamesSettings = {"A_MXAD00",
                                                "A_MXAD01",
                                                "A_MXAD02",
                                                "A_MXAD03"};
 
  /**
   * Written to deviceNames at startup, matched by position to the four MXAD switches.
   */
  private final double stackingDeviceValues[] = {0x0b, 0x03, 0x04,
                                                 0x06};
  
  /**
   * Written to the same four switches when V:APSMOD enters state 12.
   */
  private final double extractionDeviceValues[] = {0x0d, 0x07, 0x07,
                                                   0x07};
  
  private final String[] rfDeviceName = {"D_R1LLPS"};
  private final String[] shotNumberDevice = {"A_SHTNUM"};
  private final String[] monitoredAcnetDevices = {"V:APSMOD"};
  private final String[] gev8AcnetMiscDevices = {"A:APSHOT"};
  private final String[] scopeReset = {"D|SCP10R"};
  private final double[] rfDeviceSettingValue = new double[1];

  private OpenAccessClientReadingSettingData[] fluxCapacitorAcnetDevices = null;
  private Timer muxSwitchCheckTimer = null;
  private OpenAccessClientLog clientLog = null;
  private Date timeInitial = null;
  private Date timeFinal = null;
  
  private final String[] extractionTimesDeviceName1 = {"A_EXTRT1"};
  private final String[] extractionTimesDeviceName2 = {"A_EXTRT2"};
  private BitSet bpmReadingDataReturned = null;
  
  private BasicStatus D_SCP10RStatus = null;
  private int scopeErrorCount = 0;

  /**
   * Indexes into the first 69 BPM names (positions). Together with verticalIndexes they name each
   * of slots 0 to 68 exactly once: 35 horizontal plus 34 vertical. The intensity for position i is
   * at name i + 69.
   */
  private int[] horizontalIndexes = {1, 3, 5, 7, 9, 11, 12, 14, 15, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40,
                                     42, 44, 46, 48, 50, 52, 54, 55, 57, 59, 61, 63, 64, 67};
  private int[] verticalIndexes = {0, 2, 4, 6, 8, 10, 13, 16, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 41, 43,
                                   45, 47, 49, 51, 53, 56, 58, 60, 62, 65, 66, 68};

  //BPM positions first, followed by the matching intensities
  private String[] gev8BPMDeviceNames = {"I:VP701", "I:HP702", "I:VP703", "I:HP704", "I:VP705", "I:HP706", "I:VP707",
    "I:HP708", "I:VP709", "I:HP710", "I:VP711", "I:HP712", "I:HP714", "I:VP714", "I:HP714B", "I:HPF11",
    "I:VPF11", "I:VPF12", "I:HPF13", "I:VPF14", "I:HPF15", "I:VPF16", "I:HPF17", "I:VPF17", "M:BPH100",
    "M:BPV100", "M:BPH101", "M:BPV101", "M:BPH102", "M:BPV102", "M:BPH103", "M:BPV103", "M:BPH104", "M:BPV104",
    "M:BPH105", "M:BPV105", "M:BPH106", "M:BPV106", "D:BPH929", "D:BPV929", "D:BPH928", "D:BPV927", "D:BPH926",
    "D:BPV925", "D:BPH924", "D:BPV923", "D:BPH922", "D:BPV921", "D:BPH920", "D:BPV919", "D:BPH918", "D:BPV917",
    "D:BPH916", "D:BPV915", "D:BPH914", "D:BPH913", "D:BPV912", "D:BPH911", "D:BPV910", "D:BPH909", "D:BPV908",
    "D:BPH907", "D:BPV906", "D:BPH905", "D:BPH904", "D:BPV93B", "D:BPV93A", "D:BPH902", "D:BPV901", "I:VI701",
    "I:HI702", "I:VI703", "I:HI704", "I:VI705", "I:HI706", "I:VI707", "I:HI708", "I:VI709", "I:HI710",
    "I:VI711", "I:HI712", "I:HI714", "I:VI714", "I:HI714B", "I:HIF11", "I:VIF11", "I:VIF12", "I:HIF13",
    "I:VIF14", "I:HIF15", "I:VIF16", "I:HIF17", "I:VIF17", "M:BIH100", "M:BIV100", "M:BIH101", "M:BIV101",
    "M:BIH102", "M:BIV102", "M:BIH103", "M:BIV103", "M:BIH104", "M:BIV104", "M:BIH105", "M:BIV105", "M:BIH106",
    "M:BIV106", "D:BIH929", "D:BIV929", "D:BIH928", "D:BIV927", "D:BIH926", "D:BIV925", "D:BIH924", "D:BIV923",
    "D:BIH922", "D:BIV921", "D:BIH920", "D:BIV919", "D:BIH918", "D:BIV917", "D:BIH916", "D:BIV915", "D:BIH914",
    "D:BIH913", "D:BIV912", "D:BIH911", "D:BIV910", "D:BIH909", "D:BIV908", "D:BIH907", "D:BIV906", "D:BIH905",
    "D:BIH904", "D:BIV93B", "D:BIV93A", "D:BIH902", "D:BIV901"};
  
  public FluxCapacitorCalculate(
    OpenAccessClientReadingSettingData[] fluxCapacitorAcnetDevices,
    DaqUser user,
    OpenAccessClientLog clientLog){
    
    if(classBugs){
      System.out.println("Time: " + timeStamper() +
                         " FluxCapacitorCalculate() constructor called");
    }
    this.fluxCapacitorAcnetDevices = fluxCapacitorAcnetDevices;
    this.user = user;
    this.clientLog = clientLog;
    initializeProgram();
  }
  
  /**
   * Order matters: the mux switches get their stacking values first, then the readings start, then
   * the scope is set up, and only then do clock and state events begin arriving.
   */
  private void initializeProgram(){
    clientLog.updateReport("FluxCapacitorCalculate class method initializeProgram() called");
    //First set the MXAD mux switches
    setACNETDevices(deviceNames, stackingDeviceValues,
                    "Setting Flux Capacitor mux switches");
    
    //Set up readings for the various devices needed before the flux calculation
    readACNETDevices(rfDeviceName, "Setup reading job for D:R1LLPS",
      DELTA_TIME_ACNET_DEVICE_READ);
    // One-time read; its status comes back through digitalStatus(), which stores it in
    // D_SCP10RStatus.
    readACNETDevices(scopeReset, "Setup reading job for D:SCP10R",
      ONE_TIME_ACNET_DEVICE_READ);
    readACNETDevices(shotNumberDevice, "Setup reading job for A:SHTNUM",
      DELTA_TIME_ACNET_DEVICE_READ);
    readACNETDevices(monitoredAcnetDevices, "Setup reading job for V:APSMOD",
      ONE_TIME_ACNET_DEVICE_READ);
    
    setUpFluxCapTimer();
    fluxCapacitorScope = new TDS3xxxScopeControl("203.0.113.10", false, clientLog);

    initializeFluxCapacitorScope();
    event81 = new ClockEvent(0x81);
    event81.addObserver(this);
    
    event91 = new ClockEvent(0x91);
    event91.addObserver(this);    

    event94 = new ClockEvent(0x94);
    event94.addObserver(this);
    
    stateEventItem = new EventDataItem();
    // This subscription is what keeps V_APSMOD_CURRENT_VALUE current in the StateEvent branch of
    // update().
    stateEventItem.add(new StateEvent("V:APSMOD", (byte)4), this);
    stateEventItem.startObserving(new AcceleratorSource(), 0L);
    
    muxSwitchCheckTimer = new Timer();
    //Check mux switch settings every 5 minutes
    muxSwitchCheckTimer.schedule(new MuxSwitchCheckTimer(), 300000, 300000);

    // One bit per BPM name: 2 × 69 = 138.
    bpmReadingDataReturned = new BitSet(138);
    gev8Positions = new double[ALL_8GEV_BPM_DETECTORS];
    gev8Intensities = new double[ALL_8GEV_BPM_DETECTORS];
    gev8PositionValidate = new int[ALL_8GEV_BPM_DETECTORS];
    gev8IntensityValidate = new int[ALL_8GEV_BPM_DETECTORS];
  }
  
  /**
   * Runs on the java.util.Timer thread, not the DAQ callback thread, so this read can overlap
   * update() and the other callbacks.
   */
  class MuxSwitchCheckTimer extends TimerTask{
    public void run(){
      readACNETDevices(deviceNamesSettings, "Reading mux switches positions", ONE_TIME_ACNET_DEVICE_READ);
    }
  }
  
  public void update(DataEvent request, DataEvent reply){
    if(reply instanceof ClockEvent){
      int eventNumber = ((ClockEvent) reply).getClockEventNumber();
      if(classBugs){
        System.out.println("FluxCapacitorCalculate class saw clock event $" + Integer.toHexString(eventNumber).toUpperCase());
      }
    
      if(eventNumber == 0x81){
        // V_APSMOD_CURRENT_VALUE starts at 0.0, so until the first V:APSMOD state event arrives
        // every 0x81 zeroes the results instead of calculating.
        if(V_APSMOD_CURRENT_VALUE == 7){  //Flux Capacitor
          if(classBugs){
            System.out.println("V_APSMOD_CURRENT_VALUE = " + V_APSMOD_CURRENT_VALUE);
          }
          // Skips the calculation while the scope is being initialized, so no traces are read from
          // a scope that is mid-setup.
          if(!initializingFluxCapScope){
            doFluxCapacitorCalculatation();
          }
        }
        if(V_APSMOD_CURRENT_VALUE != 7){  //Not Flux Capacitor, zero the result devices
          if(classBugs){
            System.out.println("V_APSMOD_CURRENT_VALUE = " + V_APSMOD_CURRENT_VALUE + "\n");
          }
          try{
            // A failure here is only reported when classBugs is set; otherwise it is dropped.
            setDevicesToZero();
          }catch(Exception ex){
            if(classBugs){
              clientLog.troubleReport("Time: " + timeStamper() +
                " Could not set D:INJFLX, D:INJPHS, D:FLXPSA, D:FLXRMS, " +
                "D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK " +
                "to 0.0 on null data for trace two ");
            }
          }
        }
      }
      
      if(eventNumber == 0x91){
        //Only in mode 12
        if((V_APSMOD_CURRENT_VALUE == 12)){
          // Exact double comparison: shot number 1 marks the first shot of the batch and records
          // the start time.
          if(a_shtnum == 1){
            //Record the real-world time of the first shot
            timeInitial = new Date();
            // This local shadows the time1 field, so the field is not updated. Milliseconds become
            // seconds with a fraction, e.g. 12345 ms gives 12.345.
            double time1 = timeInitial.getTime() / 1000.0;
            if(classBugs){
              clientLog.updateReport("A:EXTRTI = " + time1 +
                                     " seconds for A:SHTNUM = " +
                                     a_shtnum);
            }
            if(classBugs){
              System.out.println("A:EXTRTI = " + time1 +
                                 " seconds for A:SHTNUM = " +
                                 a_shtnum);
            }
            try{
              fluxCapacitorAcnetDevices[A_EXTRTI].putScaled(time1);
            }catch(Exception ex){
              System.err.println("Time: " + timeStamper() +
                                 " Could not set A:EXTRT value " + ex.toString());
            }
            //Set the extraction times for the set
            double[] initialTime = {time1};
            setACNETDevices(extractionTimesDeviceName1, initialTime, "Setting A:EXTRT1 time");
            // A:APSHOT is read once per batch, on the first shot only.
            readACNETDevices(gev8AcnetMiscDevices, "Setup reading job for A:APSHOT", ONE_TIME_ACNET_DEVICE_READ);
          }
          // Every later shot overwrites A:EXTRTF and A:EXTRT2, so after the batch they hold the
          // time of the last shot.
          if(a_shtnum > 1){
            //final real-world time into A:EXTRTF device
            timeFinal = new Date();
            double time2 = timeFinal.getTime() / 1000.0;
            if(classBugs){
              clientLog.updateReport("A:EXTRTF = " + time2 +
                                     " seconds for A:SHTNUM = " +
                                     a_shtnum);
            }
            if(classBugs){
              System.out.println("A:EXTRTF = " + time2 +
                                 " seconds for A:SHTNUM = " +
                                 a_shtnum);
            }
            try{
              fluxCapacitorAcnetDevices[A_EXTRTF].putScaled(time2);
            }catch(Exception ex){
              System.err.println("Time: " + timeStamper() +
                                 " Could not set A:EXTRF value " + ex.toString());
            }
            //Set the extraction times for the set
            double[] finalTime = {time2};
            setACNETDevices(extractionTimesDeviceName2, finalTime, "Setting A:EXTRT2 time");
          }
        }
      }
      
      if(eventNumber == 0x94){
        if(classBugs){
          clientLog.updateReport("Event 0x94 detected");
        }
        // Unlike 0x91, this is not restricted to mode 12. A single-shot batch gets its final time
        // here, because the 0x91 branch only records the final time when a_shtnum > 1.
        if(a_shtnum == 1){
          //final real-world time into A:EXTRTF device for just 1 shot in a batch
          timeFinal = new Date();
          double time2 = timeFinal.getTime() / 1000.0;
          if(classBugs){
            clientLog.updateReport("A:EXTRTF = " + time2 +
                                   " seconds for A:SHTNUM = " +
                                   a_shtnum);
          }
          if(classBugs){
            System.out.println("A:EXTRTF = " + time2 +
                               " seconds for A:SHTNUM = " +
                               a_shtnum);
          }
          try{
            fluxCapacitorAcnetDevices[A_EXTRTF].putScaled(time2);
          }catch(Exception ex){
            System.err.println("Time: " + timeStamper() +
                               " Could not set A:EXTRF value " + ex.toString());
          }
          //Set the extraction times for the set
          double[] finalTime = {time2};
          setACNETDevices(extractionTimesDeviceName2, finalTime, "Setting A:EXTRT2 time");
        }
        if(V_APSMOD_CURRENT_VALUE == 12){
          if(classBugs){
            clientLog.updateReport("Setup DAQ job to read bpm values");
          }
          // One-time read of all 138 names, positions and intensities, on every 0x94 while in mode
          // 12.
          readACNETDevices(gev8BPMDeviceNames, "Setup reading job for all BPMs",
            ONE_TIME_ACNET_DEVICE_READ);
        }
      }
    }
    if(reply instanceof StateEvent){
      StateEvent event = (StateEvent)reply;
      // compareTo() == 0 means an exact name match.
      if(event.deviceName().compareTo("V:APSMOD") == 0){
        V_APSMOD_CURRENT_VALUE = event.state();
        if(classBugs){
          clientLog.updateReport("V:APSMOD = " + V_APSMOD_CURRENT_VALUE +
                                 " in StateEvent update() method");
        }
        if(classBugs){
          System.out.println("V_APSMOD_CURRENT_VALUE = " + V_APSMOD_CURRENT_VALUE);
        }
        // Every state event reporting 12 repeats the scope setup, the extraction mux values and
        // the timer setup, not just the first one.
        if(V_APSMOD_CURRENT_VALUE == 12){  //Jello display
          if(classBugs){
            clientLog.updateReport("Switching scope to Jello Display mode" +
                                   " in FluxCapacitorCalculate class update() method");
          }
          initializeJelloDisplayScope();
          setACNETDevices(deviceNames, extractionDeviceValues,
                          "Setting Jello Display mux switches");
          setUpJelloDisplayTimers();
        }
        
        if(V_APSMOD_CURRENT_VALUE == 7){  //Flux Capacitor
          if(classBugs){
            clientLog.updateReport("Switching scope to Flux Capacitor mode" +
                                   " in FluxCapacitorCalculate class update() method");
          }
          initializeFluxCapacitorScope();
        }
        // This also runs for state 12, so the results are zeroed when switching to Jello display.
        if(V_APSMOD_CURRENT_VALUE != 7){  //Not Flux Capacitor, zero the result devices
          try{
            setDevicesToZero();
          }catch(Exception ex){
            if(classBugs){
              clientLog.troubleReport("Time: " + timeStamper() + " Could not set D:INJFLX, D:INJPHS, D:FLXPSA, D:FLXRMS, D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK to 0.0 on null data for trace two ");
            }
          }
        }
        if(classBugs){
          System.out.println("Class FluxCapacitorCalculate class saw state event: "
                             + event.state() + " for V:APSMOD\n");
        }
      }
    }
  }
  
  /**
   * Only error-free replies for D:SCP10R are kept; replies with any other name or a nonzero error
   * are ignored. ds is cast to BasicStatus, so a different object type throws here.
   */
  public void digitalStatus(WhatDaq device, int element, int error,
                            Date timestamp, CollectionContext context,
                            Object ds){
    if(error == 0){
      String name = device.getDeviceName();
      if(name.compareTo("D:SCP10R") == 0){
        if(classBugs){
          System.out.println("Device D:SCP10R digital status object " +
                             "returned in digitalStatus callback() method");
        }
        if(classBugs){
          clientLog.updateReport("Device D:SCP10R digital status object " +
                                 "returned in digitalStatus callback() method");
        }
        D_SCP10RStatus = (BasicStatus)ds;
      }
    }
  }
}
