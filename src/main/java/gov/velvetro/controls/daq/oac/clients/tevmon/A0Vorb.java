package gov.velvetro.controls.daq.oac.clients.tevmon;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * This class implements the interface to the TEVMON ACNET device A0VORB,
 * which monitors the A0 vertical orbit against a maximum amplitude.
 * It keeps its reading, setting and status in Open Access Client data
 * of the A0VORB device.
 */
public class A0Vorb
  extends MonitorChangeDisposition implements TevmonConstants, BasicControlDefs, 
  AcnetErrorCallback, DataEventObserver {
  private static final long serialVersionUID = 1L;

  static final boolean classBugs = false;

  static final int A0DVBPM_DI = 153542;      // device index of a0dvbpm
  static final int A0VORB_DI = 208657;       // device index of a0vorb

  /**
   * Bit masks in the 32-bit status word: bits 31, 13, 11 and 9.
   */
  static final int NEEDS_ATTENTION_MASK = 0x80000000;
  static final int MONITOR_ACTIVE_MASK  = 0x00002000;
  static final int ORBIT_TOO_HIGH_MASK  = 0x00000800;
  static final int STALE_READING_MASK   = 0x00000200;

  static final int UPDATE_PERIOD        = 10000;  // milliseconds
  static final int UPDATE_PERIOD_STATUS = 1000;   // milliseconds

  /**
   * -99 starts below the maximum of 99, so Orbit Too High stays clear until real readings arrive.
   */
  private double a0dVPos = -99;
  private double a0dVMax = 99;

  /**
   * Static, so every instance shares the client data fetched by the last constructor run.
   */
  private static OpenAccessClientData a0VMonReading;
  private static OpenAccessClientData a0VMonSetting;
  private static OpenAccessClientData a0VMonStatus;

  static StateEvent TEVMODevent;
  static StateEvent CLDRSTevent;

  /**
   * Set from every StateEvent that reaches update(), before its device name is checked.
   */
  static int stateNumber;

  // Time (milliseconds since the epoch) when the last beam position was received...
  static long lastBpmReadingTime;

  // While this variable is true, the stale data monitor thread keeps comparing the time
  // since the last BPM reading with TIME_TO_BE_STALE...
  static boolean checkForStaleData;

  // True while the TEV is in state 14 and the orbit monitor is active.
  private boolean monActive = false;

  private DaqJob bpmReadingJob;
  private StaleDataMonitor staleDataMon;
  private Thread staleDataThread;
  /**
   * A0Vorb constructor.
   */
  A0Vorb(Tevmon tevmonClientStub) {
    super(true);
    pln("In Tevmon.A0Vmon constructor...");

    // Initialize device reference fields and client space data...
    a0VMonReading = tevmonClientStub.getClientRepository().getClientData(A0VORB_DI, 12);
    a0VMonSetting = tevmonClientStub.getClientRepository().getClientData(A0VORB_DI, 13);
    a0VMonStatus = tevmonClientStub.getClientRepository().getClientData(A0VORB_DI, 4);
    try {
      ((OpenAccessClientReadingSettingData)a0VMonReading).putScaled(a0dVPos);
    } catch(AcnetException ae) {
      ae.printStackTrace();
    }

    // state device whose changes switch the monitor on and off
    CLDRSTevent = new StateEvent(146764, 0L, (byte)4);
    // Only changes of this state device turn the monitor on or off.
    EventDataItem tevStateItem = new EventDataItem();
    tevStateItem.add(CLDRSTevent, this, this, this);
    tevStateItem.startObserving(new AcceleratorSource(), 0L);
   
    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    item.addDevice(new AcceleratorDevice(A0DVBPM_DI, 12, 0,0));
    item.addDevice(new AcceleratorDevice(A0VORB_DI, 13, 0,0));
    DataSource from = new AcceleratorSource();
    DataSource to = this;
    // Every 10 s the BPM reading reaches reading() and the A0VORB setting reaches setting().
    DataEvent event = new DeltaTimeEvent(UPDATE_PERIOD);
    DaqJobControl control = new DaqJobControl();
    bpmReadingJob = new DaqJob(from, to, item, event, DaqUser.get(), control);
     bpmReadingJob.setLocalJob();
    try {
       // A failed start is only printed. Construction goes on, and no data from that job arrives.
       bpmReadingJob.start();
    } catch (Exception e) {
       System.out.println("whoops, job.start caught: "+e);
    }
    AcceleratorDevicesItem item2 = new AcceleratorDevicesItem();
    item2.addDevice(new AcceleratorDevice(A0VORB_DI, 4, 0,0));
    DataSource from2 = new AcceleratorSource();
    // StatusDisposition recomputes the status word once a second, on every status callback.
    DataSource to2 = new StatusDisposition();
    DataEvent event2 = new DeltaTimeEvent(UPDATE_PERIOD_STATUS);
    DaqJobControl control2 = new DaqJobControl();
    DaqJob job2 = new DaqJob(from2, to2, item2, event2, DaqUser.get(), control2);
    job2.setLocalJob();
    try {
      job2.start();
    } catch (Exception e) {
      System.out.println("whoops, job.start caught: "+e);
    }
    // The DAQ jobs above may already be calling updateDevice(). That is why updateDevice() checks
    // staleDataMon for null.
    staleDataMon = new StaleDataMonitor();
    staleDataThread = new Thread(staleDataMon);
    staleDataThread.start();

    pln("Leaving Tevmon.A0Vorb constructor.");
  }

  private void startMonitor() {
    pln("\nActivating the orbit monitor...\n");
    monActive = true;
  }

  private void stopMonitor() {
    pln("\nDeactivating the orbit monitor...\n");
    monActive = false;
  }

  private void updateDevice(){
     // The status value...
     int newStatusData = 0;
     boolean staleBpmReading = false;
     boolean orbitTooHigh = false;

     final int DONT_CARE = 0;
    
     int currentStatusData = a0VMonStatus.getRawInt(DONT_CARE);
     // Starts from the current raw word, so bits this method does not handle are kept.
     newStatusData = currentStatusData;

     boolean monitorEnabled = a0VMonStatus.isOn();
     // While the monitor is active, the Monitor Active bit (i.e., #13) is cleared
     // in the composite status word; otherwise it is set...
     if (monActive) {  
        // The sense is inverted: an active monitor clears bit 13.
        newStatusData &= (~MONITOR_ACTIVE_MASK);
     } else {
        newStatusData |= MONITOR_ACTIVE_MASK;
     }

     // Include the Stale Feedback bit (i.e., #9) in the composite status word if no BPM reading
     // has been received for at least 2 minutes.
     // allow time for check initialization
     if (staleDataMon != null){
      staleBpmReading = staleDataMon.isStale();
     } 
     if (staleBpmReading) {
        newStatusData |= (STALE_READING_MASK);
     } else {
        newStatusData &= (~STALE_READING_MASK);
     }

     // Include the Orbit Too High bit (i.e., #11) in the composite status word if an orbit's amplitude
     // exceeds its maximum value...
     if (a0dVPos>a0dVMax) {
        orbitTooHigh = true;
        newStatusData |= (ORBIT_TOO_HIGH_MASK);
     } else {
        newStatusData &= (~ORBIT_TOO_HIGH_MASK);
     }
  
     // The Needs Attention bit (#31) is set if:
     //  1) The A0VORB status device is not "On"; or
     //  2) The TEV state is 14 and the Stale Feedback bit (#9) is on; or
     //  3) The TEV state is 14 and the orbit amplitude exceeds the desired maximum...
     if (!monitorEnabled || (stateNumber == 14 && staleBpmReading) ||
         (stateNumber == 14 && orbitTooHigh)) {  
        newStatusData |= (NEEDS_ATTENTION_MASK);
     } else {
        // In int arithmetic 0x80000000 - 1 wraps to 0x7FFFFFFF. This mask clears only bit 31.
        newStatusData &= (NEEDS_ATTENTION_MASK - 1); // all bits but 31 last bit
     }

     try {
        ((OpenAccessClientReadingSettingData)a0VMonReading).putScaled(a0dVPos);
        // The status is written back as four raw bytes of newStatusData.
        a0VMonStatus.setData(false, DONT_CARE, DONT_CARE, 
			OpenAccessClientData.getRawBytes(newStatusData, 4), new Date(), false);
     } catch(AcnetException ae) {
      ae.printStackTrace();
     }
  }
  /**
   * This method receives and processes each update message from a data item to which this observer
   * has been added.
   * @param device the Device for which the callback occurred
   * @param err the error status associated with this callback
   * @param time the timestamp for this reading if successful
   * @param context the CollectionContext for this reading if successful
   * @param reading the value scaled from the value of the referenced property or field.
   */
  public void reading(WhatDaq device, int element, int err, Date time,
    CollectionContext context, double reading) {
      
    if(err != 0) {
      // Error -5104 drops the callback. Other nonzero errors are printed and also dropped.
      if(err == -5104) return;
      pln(device + " " + device.getDefaultLength());
      return;
    }

    // Only BPM readings refresh the stale timer and the position.
    if (device.getDeviceIndex() == A0DVBPM_DI) {
      a0dVPos = reading; 
      lastBpmReadingTime = System.currentTimeMillis();  // update last bpm arrival time
      updateDevice();
    }
  }

  /**
   * This method receives and processes each update message from a data item to which this observer
   * has been added.
   * @param device the Device for which the callback occurred
   * @param err the error status associated with this callback
   * @param time the timestamp for this reading if successful
   * @param context the CollectionContext for this reading if successful
   * @param setting the value scaled from the value of the referenced property or field.
   */
  public void setting(WhatDaq device, int element, int err, Date time, 
    CollectionContext context, double setting) {

    if(err != 0) {
      if(err == -5104) return;
      pln(device + " " + device.getDefaultLength());
      return;
    }
    if (device.getDeviceIndex() == A0VORB_DI) {
      pln("saw a new A0V setting = "+setting);
      a0dVMax = setting;
    }
    // This runs for every setting without an error, not only A0VORB.
    updateDevice();
  }

  static void pln(String text) {
    System.out.println(text);
  }

  /**
   * acnetError
   */
  public void acnetError(Object stamp, int errorCode) {
  }

  /**
   * Update
   *
   * @param request the request subclass of DataEvent instance.
   * @param event the DataEvent subclass instance.
   */
  public synchronized void update(DataEvent request, DataEvent event) {
     try { 
       if (event instanceof StateEvent) {
         StateEvent se = (StateEvent)event;
         stateNumber = se.state();
         pln("\nA0VORBMON - saw event\n" + se.deviceName() + "=" + se.description().trim() +
          "\t@ " + new java.util.Date(se.timeStamp()).toString() +
          "\n");
         if (se.deviceName().equalsIgnoreCase(CLDRSTevent.deviceName())) {
           // Only state 14 activates the monitor. Every other state deactivates it.
           switch(stateNumber) {
             case 14:
                 startMonitor(); 
               break;
             default:
                 stopMonitor();
               break;
           }
         }
       }
     } catch(Exception e) {
        e.printStackTrace();
     }
  }

  class StaleDataMonitor implements Runnable{
    /**
     * Checks every 30 s and calls data stale after 120 s. A stopped BPM can therefore take up to
     * about 150 s to be flagged.
     */
    final static int TIME_BETWEEN_CHECKS = 30 * 1000;  // milliseconds
    final static int TIME_TO_BE_STALE    = 120 * 1000;  // millisecondss
    boolean isStale = false;

    public void run() {
       long lastTime = 0;
       checkForStaleData = true;
       // The clock restarts here so the first check does not report stale data.
       lastBpmReadingTime = System.currentTimeMillis();
       try {
         while(checkForStaleData) {
            lastTime = System.currentTimeMillis() - lastBpmReadingTime;
  
            // If it has been more than 2 minutes since the feedback's last BPM reading,
            // set isStale = true.
            if (lastTime > TIME_TO_BE_STALE) {
               isStale = true;
            }
            else isStale = false;
            // notify device that A0 might be on stale data
            updateDevice();
            // An interrupt during this sleep ends the loop and the thread.
            Thread.sleep(TIME_BETWEEN_CHECKS);
         }
       }
       catch(InterruptedException irex) { }
       pln("\nStopping thread that checks for stale orbit feedback.");
    } // end run()

    boolean isStale(){
      return (isStale);
    }
  } //end inner class StaleDataMonitor

  class StatusDisposition extends MonitorChangeDisposition {
    private static final long serialVersionUID = 1L;
    /**
     * This field hides the outer false classBugs, so digitalStatus() always prints.
     */
    boolean classBugs = true;

    StatusDisposition() {
      pln("\nIn A0VorbMon.StatusDisposition constructor...");
    }


    public void digitalStatus(WhatDaq device, int element, int err, Date time, 
      CollectionContext context, Object status) {
      if (classBugs) {
       pln("\nIn A0VOrbMon.digitalStatus()...device = " +  device);
      }
      if(err != 0) {
        if(err == -5104) return;
      }
      updateDevice();
      if (err!=0){
       System.out.println(device + " " + device.getDefaultLength());
      }
    }
  } //end inner class StatusDisposition


}
