package gov.velvetro.controls.daq.oac.clients.tevatf;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * Collects horizontal and vertical tune readings and tune settings from two polling jobs. It keeps
 * a 20-entry history per plane and publishes the averages, the offsets and a status word through
 * the OAC data objects.
 */
class TuneMonitor extends MonitorChangeDisposition implements TevatfConstants, BasicControlDefs
  {
  private static final long serialVersionUID = 1L;

  Tevatf tevatf;               // reference to main Tevatf object

  static final int UPDATE_PERIOD_READINGS = 18000;   // number of msec in between tune readings
  static final int UPDATE_PERIOD_STATUS   = 1000;    // number of msec in between tune status readings
  static final int NUM_TUNE_READINGS_TO_AVERAGE = 20;

  static final int AVG_36_BUNCH_MODE_BIT_MASK  = 0x00000001;
  static final int VERT_STALE_STATUS_BIT_MASK  = 0x00000004;
  static final int HORZ_STALE_STATUS_BIT_MASK  = 0x00000010;
  static final int VERT_TUNE_STATUS_BIT_MASK   = 0x00000200;
  static final int HORZ_TUNE_STATUS_BIT_MASK   = 0x00000800;
  static final int GLOBAL_TUNE_STATUS_BIT_MASK = 0x00002000;
  static final int COLLIDER_IN_HEP_BIT_MASK    = 0x20000000;
  static final int WAITING_IN_HEP_BIT_MASK     = 0x80000000;

  final int HORZ_TUNE_DI;
  final int VERT_TUNE_DI;
  final int AVG_HORZ_TUNE_DI;
  final int AVG_VERT_TUNE_DI;
  final int DESIRED_HORZ_TUNE_DI;
  final int DESIRED_VERT_TUNE_DI;
  final int HORZ_TUNE_TOL_DI;
  final int VERT_TUNE_TOL_DI;
  final int SCHOTTKY_OAC_MODE_DI;
  final int TUNE_MON_DI;

  /**
   * Index 0 holds the newest value and index 19 the oldest; updateAverageTunes shifts the entries
   * toward the end.
   */
  double[] horzTuneReadings = new double[NUM_TUNE_READINGS_TO_AVERAGE];
  double[] vertTuneReadings = new double[NUM_TUNE_READINGS_TO_AVERAGE];

  double latestHorzTune;       // most recent horizontal tune reading
  double latestVertTune;       // most recent vertical tune reading
  double avgHorzTune;          // average horizontal tune
  double avgVertTune;          // average vertical tune
  double desiredHorzTune;      // desired horizontal tune
  double desiredVertTune;      // desired vertical tune
  double horzTuneOffset;       // horizontal tune error
  double vertTuneOffset;       // vertical tune error
  double horzTuneTolerance;    // horizontal tune error tolerance
  double vertTuneTolerance;    // vertical tune error tolerance

  long lastHorzReadingTime;    // time of last horizontal reading
  long lastVertReadingTime;    // time of last vertical reading

  int schottkyOacMode;         // current Schottky OAC run mode
  boolean monitorEnabled=false;
  boolean horzTuneInit=false;
  boolean vertTuneInit=false;

  StaleDataMonitor staleDataMon;
  WaitInHepThread waitHepThread;

  boolean colliderInHep=false;
  boolean waitingInHep=false;

  static boolean classBugs = false; // flag to turn on debugging output

  OpenAccessClientData avgVertTuneReading=null;
  OpenAccessClientData desiredVertTuneReading=null;
  OpenAccessClientData desiredVertTuneSetting=null;
  OpenAccessClientData vertTuneToleranceReading=null;
  OpenAccessClientData vertTuneToleranceSetting=null;
  OpenAccessClientData avgHorzTuneReading=null;
  OpenAccessClientData desiredHorzTuneReading=null;
  OpenAccessClientData desiredHorzTuneSetting=null;
  OpenAccessClientData horzTuneToleranceReading=null;
  OpenAccessClientData horzTuneToleranceSetting=null;
  OpenAccessClientData tuneMonitorStatus=null;
  OpenAccessClientData tuneMonitorControl=null;

  // TuneMonitor constructor
  TuneMonitor(Tevatf tevatf, OpenAccessClientData tuneMonitorStatus, 
              OpenAccessClientData avgHorzTuneReading, OpenAccessClientData desiredHorzTuneReading, 
              OpenAccessClientData horzTuneToleranceReading, OpenAccessClientData avgVertTuneReading, 
              OpenAccessClientData desiredVertTuneReading, OpenAccessClientData vertTuneToleranceReading,
              int[] diArray, boolean onlyChanges)
    {
    super(onlyChanges);
    pln("In TuneMonitor constructor...");

    this.tevatf = tevatf;
    this.tuneMonitorStatus = tuneMonitorStatus;
    this.avgHorzTuneReading = avgHorzTuneReading;
    this.desiredHorzTuneReading = desiredHorzTuneReading;
    this.horzTuneToleranceReading = horzTuneToleranceReading;
    this.avgVertTuneReading = avgVertTuneReading;
    this.desiredVertTuneReading = desiredVertTuneReading;
    this.vertTuneToleranceReading = vertTuneToleranceReading;

    // diArray needs at least 10 entries in this order; entry 8 is the monitor status device and
    // entry 9 the Schottky mode device, which is the reverse of the field order.
    HORZ_TUNE_DI = diArray[0];
    VERT_TUNE_DI = diArray[1];
    AVG_HORZ_TUNE_DI = diArray[2];
    AVG_VERT_TUNE_DI = diArray[3];
    DESIRED_HORZ_TUNE_DI = diArray[4];
    DESIRED_VERT_TUNE_DI = diArray[5];
    HORZ_TUNE_TOL_DI = diArray[6];
    VERT_TUNE_TOL_DI = diArray[7];
    TUNE_MON_DI = diArray[8];
    SCHOTTKY_OAC_MODE_DI = diArray[9];

    // create an item with the devices, and create a job with a specific disposition method
    AcceleratorDevicesItem item = new AcceleratorDevicesItem();

    // The devices added with 13 are the ones setting() handles; the ones added with 12 are handled
    // in reading().
    item.addDevice(new AcceleratorDevice(HORZ_TUNE_DI,12,0,0));
    item.addDevice(new AcceleratorDevice(VERT_TUNE_DI,12,0,0));

    item.addDevice(new AcceleratorDevice(DESIRED_HORZ_TUNE_DI,13,0,0));
    item.addDevice(new AcceleratorDevice(HORZ_TUNE_TOL_DI,13,0,0));

    item.addDevice(new AcceleratorDevice(DESIRED_VERT_TUNE_DI,13,0,0));
    item.addDevice(new AcceleratorDevice(VERT_TUNE_TOL_DI,13,0,0));

    item.addDevice(new AcceleratorDevice(SCHOTTKY_OAC_MODE_DI,12,0,0));
                 
    DataSource         from  = new AcceleratorSource();
    DataSource         to    = this;
    // All seven devices are sampled every 18 s. The 10-minute stale limit therefore allows about
    // 33 missed samples.
    DataEvent          event = new DeltaTimeEvent(UPDATE_PERIOD_READINGS);
    DaqJobControl      controller          = new DaqJobControl();

    DaqJob job = new DaqJob(from,to,item,event,DaqUser.get(),controller);   
    job.setLocalJob();

    // A failed start is only printed and construction goes on, so this object can exist with no
    // data arriving from that job.
    try
      { job.start(); }
    catch (Exception e)
      { System.out.println("whoops, job.start caught: " + e); }

    // The status device is polled every second by its own job. Each reply makes StatusDisposition
    // recompute and republish everything through updateDevices.
    AcceleratorDevicesItem item2 = new AcceleratorDevicesItem();
    item2.addDevice(new AcceleratorDevice(TUNE_MON_DI,4,0,0));

    DataSource         from2  = new AcceleratorSource();
    DataSource         to2    = new StatusDisposition();
    DataEvent          event2 = new DeltaTimeEvent(UPDATE_PERIOD_STATUS);
    DaqJobControl      controller2          = new DaqJobControl();

    DaqJob job2 = new DaqJob(from2,to2,item2,event2,DaqUser.get(),controller2);   
    job2.setLocalJob();

    try
      { job2.start(); }
    catch (Exception e)
      { System.out.println("whoops, job.start caught: " + e); }

    // The stale-data thread is never stopped, and it refreshes the status word once a minute even
    // when no replies arrive.
    staleDataMon = new StaleDataMonitor();
    new Thread(staleDataMon).start();

    } // end of TuneMonitor constructor

  // this function is called when the collider is in HEP
  void colliderInHep()
    { 
    // The flag is set before start(), so the status word that start() writes already carries the
    // HEP bit.
    colliderInHep=true; 

    // start the 30 minute wait period
    waitHepThread = new WaitInHepThread();
    new Thread(waitHepThread).start();

    start();
    }

  // this function is called when the collider leaves HEP
  void colliderNotInHep()
    { 
    colliderInHep=false; 
    stop();
    }

  // this function is called to start the monitor
  void start()
    {
    // indicate that the monitor is running
    tuneMonitorStatus.setStatus(1);

    // Clearing the flags makes the next reading of each plane reseed its whole history. Until that
    // reading arrives, the zero-filled history keeps that plane's average near 0.
    horzTuneInit=false;
    vertTuneInit=false;
  
    initializeAverageTunes(horzTuneReadings,0);
    initializeAverageTunes(vertTuneReadings,0);
	
    updateDevices();
    }  // end of start()

  // this function is called to stop the monitor
  void stop()
    {
    waitingInHep = false;
    tuneMonitorStatus.setStatus(2);
    }  // end of stop()

  // this function is called to set the specified tune array to the specified value
  void initializeAverageTunes(double[] tuneArray, double value) 
    {
    for (int j=0; j < NUM_TUNE_READINGS_TO_AVERAGE; j++)
      { tuneArray[j] = value; }
    updateAverageTunes();
    } // end of initializeAverageTunes()
  
  // this function is called to update the collider tune monitor status data with the
  // calculated tune information
  void updateMonitorStatus()
    {
    int newStatusData = 0;
    boolean horzTuneOK = true;
    boolean vertTuneOK = true;
    boolean tunesOK = true;
    boolean staleTunes=false;
    boolean schottkyWrongMode=false;

    boolean monitorOn = tuneMonitorStatus.isOn();

    // Starts from the current raw word so bits not handled here are preserved; only the masked
    // bits are rewritten.
    int currentStatusData = tuneMonitorStatus.getRawInt(0);
    newStatusData = currentStatusData;

    // match the 2 collider bits to their current values
    if (colliderInHep == true)
      { newStatusData |= COLLIDER_IN_HEP_BIT_MASK; }
    else
      { newStatusData &= ~COLLIDER_IN_HEP_BIT_MASK; }

    // if we're not on, we're not waiting for anything
    if (monitorOn == false)
      { waitingInHep = false; }
    if (waitingInHep == true)
      { newStatusData |= WAITING_IN_HEP_BIT_MASK; }
    else
      { newStatusData &= ~WAITING_IN_HEP_BIT_MASK; }

    // see if horizontal tune is outside tolerance range
    if (Math.abs(horzTuneOffset) > horzTuneTolerance)
      { horzTuneOK = false; }

    // see if vertical tune is outside tolerance range
    if (Math.abs(vertTuneOffset) > vertTuneTolerance)
      { vertTuneOK = false; }

    // see if at least 1 of either tune is bad
    tunesOK = horzTuneOK & vertTuneOK;
     
    if (horzTuneOK == true)
      { newStatusData &= ~HORZ_TUNE_STATUS_BIT_MASK; }
    else
      { newStatusData |= HORZ_TUNE_STATUS_BIT_MASK; }

    if (vertTuneOK == true)
      { newStatusData &= ~VERT_TUNE_STATUS_BIT_MASK; }
    else
      { newStatusData |= VERT_TUNE_STATUS_BIT_MASK; }

    // see if horizontal tune data is stale
    if (staleDataMon.isHorzStale() == false)
      { newStatusData &= ~HORZ_STALE_STATUS_BIT_MASK; }
    else
      { 
      staleTunes=true;
      newStatusData |= HORZ_STALE_STATUS_BIT_MASK; 
      }

    // see if vertical tune data is stale
    if (staleDataMon.isVertStale() == false)
      { newStatusData &= ~VERT_STALE_STATUS_BIT_MASK; }
    else
      { 
      staleTunes=true;
      newStatusData |= VERT_STALE_STATUS_BIT_MASK; 
      }

    // see if the Schottky OAC is running in the correct mode
    if (schottkyOacMode == 512)
      { newStatusData &= ~AVG_36_BUNCH_MODE_BIT_MASK; }
    else
      { 
      schottkyWrongMode=true;
      newStatusData |= AVG_36_BUNCH_MODE_BIT_MASK; 
      }
   
    // update the collider tune monitor status data
    tuneMonitorStatus.setData(false,0,0,OpenAccessClientData.getRawBytes(newStatusData,4),new Date(),false);

    // we're turned on
    if (tuneMonitorStatus.isOn())
      {
      // if we're in HEP
      if (colliderInHep)
        {
        // check all the devices to see if the OAC needs to be set to busy status
        if ((colliderInHep & staleTunes) || (colliderInHep & schottkyWrongMode) || (colliderInHep & !waitingInHep & !tunesOK))
          {
          // set the OAC to busy status
          tuneMonitorStatus.setStatus(9);
          }
        else
          { tuneMonitorStatus.setStatus(0); }
        }
      else
        { tuneMonitorStatus.setStatus(0); }
      }
    else
      { tuneMonitorStatus.setStatus(0); }
    } // end of updateMonitorStatus()

  // this function is called to update the average horizontal and vertical tunes after a new reading has
  // been taken
  void updateAverageTunes()
    {
    // A latest value of exactly 0 counts as no reading. The history is then left unshifted and the
    // previous average stands.
    if (latestHorzTune != 0)
      {
      avgHorzTune = 0;
      // The loop must run downward, or each slot would be overwritten before it is copied. The old
      // slot 19 value is dropped, and the sum is built during the shift. Example: nineteen entries
      // of 0.580 and a new 0.600 give (19*0.580 + 0.600)/20 = 0.581.
      for (int j=NUM_TUNE_READINGS_TO_AVERAGE - 1; j > 0; j--)
        {
        horzTuneReadings[j] = horzTuneReadings[j-1];
        avgHorzTune += horzTuneReadings[j];
        }
      horzTuneReadings[0] = latestHorzTune;
      avgHorzTune += horzTuneReadings[0];
      avgHorzTune /= NUM_TUNE_READINGS_TO_AVERAGE;
      }
    if (latestVertTune != 0)
      {
      avgVertTune = 0;
      for (int j=NUM_TUNE_READINGS_TO_AVERAGE - 1; j > 0; j--)
        {
        vertTuneReadings[j] = vertTuneReadings[j-1];
        avgVertTune += vertTuneReadings[j];
        }
      vertTuneReadings[0] = latestVertTune;
      avgVertTune += vertTuneReadings[0];
      avgVertTune /= NUM_TUNE_READINGS_TO_AVERAGE;
      }
    updateDevices();
  }

  // this function is called to update the average horizontal and vertical tune in the
  // OAC's readings
  void updateDevices()
    {
    // Offsets are recomputed on every call, so a new desired tune takes effect without a new tune
    // reading.
    horzTuneOffset = avgHorzTune - desiredHorzTune;
    vertTuneOffset = avgVertTune - desiredVertTune;
    // All six objects must be OpenAccessClientReadingSettingData, or the cast throws outside this
    // catch. An AcnetException skips the remaining puts, but the status is still updated below.
    try
      {
      ((OpenAccessClientReadingSettingData)avgHorzTuneReading).putScaled(avgHorzTune);
      ((OpenAccessClientReadingSettingData)desiredHorzTuneReading).putScaled(desiredHorzTune);
      ((OpenAccessClientReadingSettingData)horzTuneToleranceReading).putScaled(horzTuneOffset);

      ((OpenAccessClientReadingSettingData)avgVertTuneReading).putScaled(avgVertTune);
      ((OpenAccessClientReadingSettingData)desiredVertTuneReading).putScaled(desiredVertTune);
      ((OpenAccessClientReadingSettingData)vertTuneToleranceReading).putScaled(vertTuneOffset);
      }
    catch (AcnetException e)
      {
      e.printStackTrace();
      }
    updateMonitorStatus();
    } // end of updateDevices()

  // this function is called when new readings come in
  @Override
  public void reading(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,double reading) 
    {
    if(classBugs == true)
      { pln("\nIn TuneMonitor.reading()...device = " + device); }

    // Replies with error DBM_NOREC are dropped with no state change. Replies with other errors are
    // printed and also dropped.
    if (error != 0 && error == AcnetErrors.DBM_NOREC)
      { return; }
    if (error != 0)
      {
      pln(device + " " + device.getDefaultLength());
      return;
      }

    if (device.getDeviceIndex() == HORZ_TUNE_DI)
      {
      latestHorzTune = reading;
      staleDataMon.updateHorzTime();
      // The first reading fills all 20 slots with itself, so the average starts at the reading
      // rather than being pulled toward zero by empty slots.
      if (horzTuneInit == false)
        { 
        initializeAverageTunes(horzTuneReadings,latestHorzTune);
        horzTuneInit=true;
        }
      if(classBugs == true)
        { pln(" horz tune = " + latestHorzTune + " @ " + timestamp.toString()); }
      }
    else if (device.getDeviceIndex() == VERT_TUNE_DI)
      {
      latestVertTune = reading;
      staleDataMon.updateVertTime();
      if (vertTuneInit == false)
        { 
        initializeAverageTunes(vertTuneReadings,latestVertTune);
        vertTuneInit=true;
        }
      if(classBugs == true)
        { pln(" vert tune = " + latestVertTune + " @ " + timestamp.toString()); }
      }
    else if(device.getDeviceIndex() == SCHOTTKY_OAC_MODE_DI)
      {
      // The cast drops any fractional part of the mode reading.
      schottkyOacMode = (int)reading;
      if(classBugs == true)
        { pln(" Schottky OAC mode = " + schottkyOacMode); }
      // The status is refreshed here at once, and again through updateAverageTunes below.
      updateMonitorStatus();
      }
	  
    // This runs for every good reply of the three read devices. Each reply shifts both histories,
    // repeating the latest value of each plane, so the 20 entries count replies rather than
    // distinct tune readings.
    updateAverageTunes();

    } // end of reading()

  // this function is called when new settings come in
  @Override
  public void setting(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,double setting) 
    {
    if(classBugs == true)
      { pln("\nIn TuneMonitor.setting()...device = " + device); }

    if (error != 0)
      { return; }

    if (device.getDeviceIndex() == HORZ_TUNE_TOL_DI)
      {
      horzTuneTolerance = setting;
      }
    else if (device.getDeviceIndex() == DESIRED_HORZ_TUNE_DI)
      {
      desiredHorzTune = setting;
      }
    else if (device.getDeviceIndex() == VERT_TUNE_TOL_DI)
      {
      vertTuneTolerance = setting;
      }
    else if (device.getDeviceIndex() == DESIRED_VERT_TUNE_DI)
      {
      desiredVertTune = setting;
      }

    // Settings change only targets and tolerances. The histories are left alone, but offsets and
    // status are republished.
    updateDevices();
    } // end of setting()


  static void pln(String text)
    { System.out.println(text); }

  // inner-class to handle the collider tune monitor status readings
  class StatusDisposition extends MonitorChangeDisposition implements TevatfConstants 
    {
    private static final long serialVersionUID = -7686086448504558781L;
	
	  boolean classBugs = true; // flag to turn on debugging output

    StatusDisposition()
      { // StatusDisposition constructor
      pln("\nIn Tevatf.StatusDisposition constructor...");
      }  // end of StatusDisposition constructor

    @Override
    public void digitalStatus(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,Object ds)
      {
      if(classBugs)
        { pln("\nIn TuneMonitor.digitalStatus()...device = " + device); }

      if (error != 0 && error == AcnetErrors.DBM_NOREC)
        { return; }

      updateDevices();

      if (error != 0)
        System.out.println(device + " " + device.getDefaultLength());

    } // end of digitalStatus()
  } // end of StatusDisposition()

  class WaitInHepThread implements Runnable 
    {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    static final int HEP_WAIT_TIME = 30*60*1000;  // 30 minutes * 60 secs/min * 1000 msecs/sec

    // this thread flags that we are waiting in HEP for the required HEP wait time
    @Override
    public void run() 
      {
      // start the timer
      long startTime = System.currentTimeMillis();
      waitingInHep = true;
      pln("\nNow waiting in HEP.\n");

      try
        {
        // Time is rechecked every 5 s, so the wait ends up to 5 s after 30 minutes. An interrupt
        // ends the wait early and still clears the flag.
        while ((System.currentTimeMillis() - startTime) < HEP_WAIT_TIME)
          { Thread.sleep(5000); } // wake up every 5 seconds to recheck the time
        }
      catch (InterruptedException e) { }

      waitingInHep = false;
      pln("\nNow NOT waiting in HEP.\n");

      } // end of run()
    } // end of WaitInHepThread

  // inner-class to handle monitoring for stale tune data
  class StaleDataMonitor implements Runnable 
    {
    static final int TIME_BETWEEN_CHECKS = 60*1000; // 60 seconds * 1000 msecs/sec
    /**
     * 10 * 60 * 1000 = 600,000 ms. With checks every 60 s, a plane can be flagged stale up to
     * about 11 minutes after its last reading.
     */
    static final int TIME_TO_BE_STALE = 10*60*1000; // 10 minutes * 60 secs/min * 1000 msecs/sec

    boolean horzStale=false;
    boolean vertStale=false;

    long lastHorzReadingTime;
    long lastVertReadingTime;

    // periodically checks the age of the latest tune readings and updates the monitor status
    @Override
    public void run() 
      {
      long lastTime=0;

      // start the timers
      lastHorzReadingTime = System.currentTimeMillis();
      lastVertReadingTime = System.currentTimeMillis();

      // check whether the horizontal or vertical data has gone stale
      try
        {
        while (true)
          {
          lastTime = System.currentTimeMillis() - lastHorzReadingTime;
          if (lastTime > TIME_TO_BE_STALE)
            { horzStale=true; }
          else
            { horzStale=false; }

          lastTime = System.currentTimeMillis() - lastVertReadingTime;
          if (lastTime > TIME_TO_BE_STALE)
            { vertStale=true; }
          else
            { vertStale=false; }

          // This calls the outer updateMonitorStatus, which pushes the current stale flags into
          // the status word.
          updateMonitorStatus();

          Thread.sleep(TIME_BETWEEN_CHECKS);
          }
        }
      catch (InterruptedException e) { return; }
      } // end of run()

    boolean isHorzStale()
      { return(horzStale); }
    boolean isVertStale()
      { return(vertStale); }

    void updateHorzTime()
      { lastHorzReadingTime = System.currentTimeMillis(); }

    void updateVertTime()
      { lastVertReadingTime = System.currentTimeMillis(); }
  } // end of StaleDataMonitor thread
} // end of TuneMonitor class
