package gov.velvetro.controls.daq.oac.clients.tevmtn;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.OneShotItem;
import gov.velvetro.controls.daq.items.Timer479Channel;
import gov.velvetro.controls.daq.items.TimerChannel;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Date;

/**
 * This class sets up the scope using timer events and
 * parameters from the database.  IT HAS A HARD-CODED
 * DEPENDENCY ON THE TEV accelerator being in service.
 */
public class AutoControl
    implements Runnable, DataEventObserver, AcnetErrorCallback {

  private static final String TCLK_377_DEVICE_NAME = "T:LDTMR0";

  private static final String PROTON_479_COARSE_DELAY_DEVICE_NAME = "T:MTNPD0";

  private static final String PBAR_479_COARSE_DELAY_DEVICE_NAME = "T:MTNAD0";

  private static final String SCOPE_VDIV_DEVICE_NAME = "G:TMVDIV";

  private static final String SCOPE_SCALE_FACTOR_DEVICE_NAME = "G:TMSCAL";

  private static final String SCOPE_ARM_DEVICE_NAME = "G:TMSEVT";

  private static final String NEXT_BUNCH_DEVICE_NAME = "V:NXBNCH";

  private static final String NEXT_BUCKET_DEVICE_NAME = "V:NXTBKT";

  private static final String PROTON_COALESCING_DEVICE_NAME = "I:VCOALP";

  private static final String PBAR_COALESCING_DEVICE_NAME = "I:VCOALA";

  static boolean classBugs = false;

  // Change these SCALE_FACTOR && VDIV parameters
  private static final double PROTON_SCALE_FACTOR = 0.8;

  private static final double PROTON_SCOPE_VDIV = 0.1;

  private static final double PBAR_SCALE_FACTOR = 5.0;

  private static final double PBAR_SCOPE_VDIV = 0.02;

  private static final double MATH_MIN = -0.05;

  private static final double MATH_MAX = 1.0;

  private static final double OFFSET_377_FIVE_SECOND_MODE = 1.6;

  // Obtained from db in static initializer block
  private static final int OFFSET_377;

  private static final int PROT_479_COARSE_OFFSET;

  private static final int PBAR_479_COARSE_OFFSET;

  private static final int PROT_479_FINE_OFFSET;

  private static final int PBAR_479_FINE_OFFSET;

  private static TevMtnScope theScope;

  private static MtnRangeModule theMtnRangeModule;

  static Thread autoThread = null;

  private static DelayThread delayThread;

  private static EventDataItem tevStateItem = null;

  private static EventDataItem eventMonitor = null;

  private static OneShotItem protonCoalDevice;

  private static OneShotItem pbarCoalDevice;

  private static TimerChannel timer377;

  private static Timer479Channel protonTimer;

  private static Timer479Channel pbarTimer;

  private static OneShotItem nextBucketDevice = null;

  private static OneShotItem nextBunchDevice = null;

  private static OneShotItem scopeArmDevice;

  private static OneShotItem scopeScaleFactorDevice;

  private static OneShotItem scopeVdivDevice;

  private static PbarCogMonitor pbarCogMonitor;

  private String scopeLabel;

  private int nextBunch;

  private int nextBucket;

  private static double pbarCogValue;

  private boolean protonMode;

  /**
   * This is the initialization block that looks up
   * parameters required by autocontrol from the
   * database.
   */
  static {
    int offset377 = 0;

    int prot479CoarseOffset = 0;

    int pbar479CoarseOffset = 0;

    int prot479FineOffset = 0;

    int pbar479FineOffset = 0;

    // Only the first row is used. With no row, or on SQLException, every offset keeps its default
    // of 0, and the class still loads.
    String query =
        "SELECT delay377, prot479coarseoffset, prot479fineoffset, " +
        "pbar479coarseoffset, pbar479fineoffset FROM appdb.opsuser.tevmtn";
    try {
      CachedResultSet result = DbServer.Constants.ADBS.executeQuery(query);
      if (result.next()) {
        offset377 = result.getInt(1);
        prot479CoarseOffset = result.getInt(2);
        prot479FineOffset = result.getInt(3);
        pbar479CoarseOffset = result.getInt(4);
        pbar479FineOffset = result.getInt(5);
      }
    } catch (SQLException ex) {
      System.out.
          println(query + " " + " " + ex);
    }

    // The finals are assigned once, here and after the try, so that a failed query still leaves
    // each one assigned.
    OFFSET_377 = offset377;
    PROT_479_COARSE_OFFSET = prot479CoarseOffset;
    PBAR_479_COARSE_OFFSET = pbar479CoarseOffset;
    PROT_479_FINE_OFFSET = prot479FineOffset;
    PBAR_479_FINE_OFFSET = pbar479FineOffset;

    if (classBugs) {
      pln("delay 377 obtained from db = " + OFFSET_377);
      pln("prot 479 bunch 1 offset obtained from db = " +
          PROT_479_COARSE_OFFSET);
      pln("pbar 479 bunch 1 offset obtained from db = " +
          PBAR_479_COARSE_OFFSET);
      pln("prot 479 fine offset obtained from db = " + PROT_479_FINE_OFFSET);
      pln("pbar 479 fine offset obtained from db = " + PBAR_479_FINE_OFFSET);
    }
  }

  /**
   * Creates a new AutoControl.
   */
  public AutoControl() {
    initDevices();
  }

  /**
   * Uses static TevMtnScope instance from Tevmtn class rather
   * than instantiating an instance in this class.
   */
  private void initDevices() {
    if (classBugs)
      pln("In AutoControl.initDevices");

    theScope = Tevmtn.getScope();

    theMtnRangeModule = Tevmtn.getMtnRangeModule();

    timer377 = new TimerChannel(TCLK_377_DEVICE_NAME);

    protonTimer = new Timer479Channel(PROTON_479_COARSE_DELAY_DEVICE_NAME);

    pbarTimer = new Timer479Channel(PBAR_479_COARSE_DELAY_DEVICE_NAME);

    nextBucketDevice = new OneShotItem(NEXT_BUCKET_DEVICE_NAME);
    nextBunchDevice = new OneShotItem(NEXT_BUNCH_DEVICE_NAME);

    // The coalescing devices are read once at construction, so their readings exist before the
    // first clock event refreshes them.
    protonCoalDevice = new OneShotItem(PROTON_COALESCING_DEVICE_NAME);
    protonCoalDevice.updateData();

    pbarCoalDevice = new OneShotItem(PBAR_COALESCING_DEVICE_NAME);
    pbarCoalDevice.updateData();

    if (classBugs)
      pln("ready to instantiate scopeArmDevice");
    scopeArmDevice = new OneShotItem(SCOPE_ARM_DEVICE_NAME);

    scopeVdivDevice = new OneShotItem(SCOPE_VDIV_DEVICE_NAME);

    scopeScaleFactorDevice = new OneShotItem(SCOPE_SCALE_FACTOR_DEVICE_NAME);

    double delay = theMtnRangeModule.readDelay();
    pln("mtn range turn delay = " + delay);

    theScope.setTurnsDelayComment(delay);

    // The monitor is static, so only the first AutoControl creates it. Later instances reuse it.
    if (pbarCogMonitor == null) {
      pbarCogMonitor = new PbarCogMonitor(true);
    }

  }

  /**
   * Starts auto mode.
   */
  public void start() {
    // A second start() stops the old state observer before replacing it, so only one observer
    // delivers state events. The keep-alive thread is started only once.
    if (tevStateItem != null) {
      // we are already running
      tevStateItem.stopObserving();
    }

    tevStateItem = new EventDataItem();

    tevStateItem.add(new StateEvent("V:CLDRST", (byte) 4), this, this, this);

    tevStateItem.startObserving(new AcceleratorSource(), 0L);

    if (autoThread == null) {
      if (classBugs)
        pln("Starting Auto Control thread");
      autoThread = new Thread(this);
      autoThread.start();
    }
  }

  /**
   * Stops threads and monitor actions.
   */
  public void stop() {
    if (classBugs)
      pln("Stopping Auto Control thread!");
    if (tevStateItem != null) {
      tevStateItem.stopObserving();
    }

    if (eventMonitor != null) {
      eventMonitor.stopObserving();
    }

    // run() notices this on its next 10-second wake-up and then exits.
    autoThread = null;

    // no-op thread run() method exits when autoThread == null;
    // the delay thread needs to be stopped separately.
    if (delayThread != null) {
      delayThread.stop();
    }
  }

  /**
   * No-op run() method that sleeps until autoThread no longer
   * refers to this thread.
   */
  public void run() {
    if (classBugs)
      pln("In AutoControl.run");
    Thread thisThread = Thread.currentThread();
    while (true) {
      // The loop exits once stop() clears autoThread or a newer thread is assigned. Interrupts are
      // ignored, so exit can take up to 10 seconds.
      if (autoThread != thisThread) {
        break;
      }
      try {
        Thread.sleep(10000);
      }
      catch (InterruptedException ignore) {
      }
    }
  }

  /**
   * Does everything in auto mode.
   */
  public synchronized void update(DataEvent request, DataEvent reply) {
    try {
      if (reply instanceof StateEvent) {
        StateEvent event = (StateEvent) reply;
        int stateNumber = event.state();
        if (classBugs) {
          pln("Saw state event  " + event.description().trim() + "\t@ " +
              new Date(event.timeStamp()).toString());
        }
        // States 1 to 4 select proton injection, 6 selects pbar injection and 8 only reapplies the
        // proton settings. Every other state, including 5 and 7, falls back to the five-second
        // mode.
        switch (stateNumber) {
          case 1:
          case 2:
          case 3:
          case 4:
            if (classBugs)
              pln("doing proton injection mode");
            doProtonInjectionMode();
            break;

          case 6:
            if (classBugs)
              pln("doing pbar injection mode");
            doPbarInjectionMode();
            break;

          case 8:
            if (classBugs)
              pln("set to proton mode");
            setForProtons();
            break;

          default:
            if (classBugs)
              pln("doing 5 second update mode");
            do5sAutoMode();
        }
      }
      else if (reply instanceof ClockEvent) {

        int eventNumber = ((ClockEvent) reply).getClockEventNumber();
        if (classBugs)
          pln("Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase() +
              "  " +
              ((ClockEvent) reply).getClockEventName() + "\t@ " +
              reply.getDate());

        switch (eventNumber) {

          // Events 91 and 92 fall through to the same handler. Each one creates a new DelayThread
          // after stopping the old one and replaces the static reference.
          case 91:

          case 92:
            if (classBugs)
              pln("Scope should have triggered.");
            if (delayThread != null) {
              delayThread.stop();
            }
            delayThread = new DelayThread();
            delayThread.start();
            break;

          // Events 77 and 64 share this handler. The delay thread is stopped first so that it
          // stops arming while the next bucket is read and the timers are set.
          case 77:

          case 64:
            if (delayThread != null) {
              delayThread.stop();
            }

            readNextBucket();

            // protonMode is the value set by the last proton or pbar injection mode. It decides
            // which timer, coalescing device and label prefix are used.
            if (protonMode) {
              protonCoalDevice.updateData();
              setProtonTimerDelay(nextBucket);
              scopeLabel = "P " + nextBunch;
            }
            else {
              pbarCoalDevice.updateData();
              setPbarTimerDelay(nextBucket);
              scopeLabel = "A " + nextBunch;
            }

            theScope.setMathLabel(1, scopeLabel);

            if (classBugs)
              pln("Scope should have armed.");
            break;

        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Do proton injection mode stuff.
   */
  private void doProtonInjectionMode() {
    if (classBugs)
      pln("In doProtonInjectionMode()...");

    // The previous clock-event monitor is stopped so that only this mode's events, 77 and 92,
    // reach update().
    if (eventMonitor != null) {
      eventMonitor.stopObserving();
    }

    // The mode flag is set before the new monitor starts, so the first clock event sees proton
    // mode.
    protonMode = true;

    eventMonitor = new EventDataItem();
    eventMonitor.add(new ClockEvent(77), this);
    eventMonitor.add(new ClockEvent(92), this);
    eventMonitor.startObserving(new AcceleratorSource(), 0L);

    // Injection modes use the unscaled database offset. The five-second mode instead uses the
    // scaled delay of 1.6.
    timer377.setUnscaledDelay(OFFSET_377);

    int[] refEvent = new int[] {
        92};
    timer377.setEvents(refEvent);
    setForProtons();

    scopeArmDevice.setValue(77.0);
  }

  /**
   * Does pbar injection mode stuff.
   */
  private void doPbarInjectionMode() {
    if (classBugs)
      pln("In doPbarInjectionMode()...");

    // The previous monitor is stopped so that only events 64 and 91 reach update().
    if (eventMonitor != null) {
      eventMonitor.stopObserving();
    }

    protonMode = false;

    eventMonitor = new EventDataItem();
    eventMonitor.add(new ClockEvent(64), this);
    eventMonitor.add(new ClockEvent(91), this);
    eventMonitor.startObserving(new AcceleratorSource(), 0L);

    timer377.setUnscaledDelay(OFFSET_377);

    int[] refEvent = new int[] {
        91};
    timer377.setEvents(refEvent);

    setForPbars();

    scopeArmDevice.setValue(64.0);
  }

  /**
   * Does five second auto mode stuff.
   */
  private void do5sAutoMode() {
    if (classBugs)
      pln("In do5sAutoMode()...");

    if (delayThread != null) {
      delayThread.stop();
    }

    // setDelay takes a scaled value here, unlike the unscaled OFFSET_377 used in the injection
    // modes. The arm event and the timer reference are both event 2.
    timer377.setDelay(OFFSET_377_FIVE_SECOND_MODE);

    int[] refEvent = new int[] {
        2};
    timer377.setEvents(refEvent);

    scopeArmDevice.setValue(2.0);
    scopeArmDevice.setOn(true);
    timer377.timerOn(true);

  }

  /**
   * Sets delays and scope parameters for proton mode.
   */
  private void setForProtons() {

    timer377.timerOn(true);

    pbarTimer.setOn(false);

    protonTimer.setOn(true);
    protonTimer.setFineDelay(PROT_479_FINE_OFFSET);

    scopeArmDevice.setOn(true);
    scopeVdivDevice.setValue(PROTON_SCOPE_VDIV);
    scopeScaleFactorDevice.setValue(PROTON_SCALE_FACTOR);
    theScope.setMathScale(1, MATH_MIN, MATH_MAX);
  }

  /**
   * Sets delays and scope parameters for pbar mode.
   */
  private void setForPbars() {

    timer377.timerOn(true);

    protonTimer.setOn(false);

    pbarTimer.setOn(true);
    pbarTimer.setFineDelay(PBAR_479_FINE_OFFSET);

    scopeArmDevice.setOn(true);
    scopeVdivDevice.setValue(PBAR_SCOPE_VDIV);
    scopeScaleFactorDevice.setValue(PBAR_SCALE_FACTOR);
    theScope.setMathScale(1, MATH_MIN, MATH_MAX);
  }

  /**
   * Reads the next bunch and next bucket from their devices into two
   * instance variables.
   */
  private void readNextBucket() {

    if (classBugs)
      pln("In AutoControl.readNextBucket");

    nextBunchDevice.updateData();
    // The readings are cast to int, which truncates any fractional part.
    nextBunch = (int) nextBunchDevice.getReading();

    nextBucketDevice.updateData();
    nextBucket = (int) nextBucketDevice.getReading();

    if (classBugs) {
      pln("next bunch = " + nextBunch);
      pln("next bucket = " + nextBucket);
    }

  }

  /**
   * @param bucket bucket
   * Add nextBucket + PROT_479_COARSE_OFFSET to the proton 479, then
   * change the range module delay.
   */
  private void setProtonTimerDelay(int bucket) {
    // Worked example: with bucket 1100 and PROT_479_COARSE_OFFSET 20, (1100 + 20) % 1113 gives 7.
    // The remainder runs from 0 to 1112 and can reach 1113 after the increment below. Java's %
    // keeps the sign, so a negative sum gives a negative delay.
    int delay = (bucket + PROT_479_COARSE_OFFSET) % 1113;
    // The coarse delay is advanced by one only when the coalescing reading is exactly 0.0. That
    // reading is refreshed in update() just before this call.
    if (protonCoalDevice.getReading() == 0.0) {
      delay++;
    }
    protonTimer.setUnscaledCoarseDelay(delay);

    // The range module offset uses its own fixed addend rather than the database offset. For
    // example, bucket 1100 gives (1100 + 491) % 1113 = 478.
    int delay2 = (bucket + 491) % 1113;
    theMtnRangeModule.setOffset(delay2);
  }

  /**
   * @param bucket bucket
   * Add nextBucket + PBAR_479_COARSE_OFFSET to the pbar 479 delay
   * and change the range module delay.
   */
  private void setPbarTimerDelay(int bucket) {
    // Set timer offset
    int delay = (bucket + PBAR_479_COARSE_OFFSET) % 1113;
    if (pbarCoalDevice.getReading() == 0.0) {
      delay++;
    }
    pbarTimer.setUnscaledCoarseDelay(delay);

    // Set turns monitor trigger offset
    int delay2 = (bucket + 480) % 1113;
    theMtnRangeModule.setOffset(delay2);
  }

  /**
   * @param obj source of the error condition
   * @param error Acnet error code
   *
   * No-op Acnet error callback method.
   */
  public void acnetError(Object obj, int error) {
  }

  /**
   * Sets the classBugs flag to true or false depending on
   * the value passed.
   */
  public static void setClassBugs(boolean state) {
    classBugs = state;
  }

  /**
   * Returns the classBugs flag.
   */
  public static boolean isClassBugs() {
    return classBugs;
  }

  /**
   * Prints text parameter to standard output.
   */
  static void pln(String text) {
    System.out.println(text);
  }

  /**
   * Delay thread that starts arming the scope 20 seconds after the
   * clock event triggers it.
   *
   * Thread created in handler for event 91 or 92.
   */
  class DelayThread
      implements Runnable {

    private Thread delayThread = null;

    /**
     * Starts the delay thread.
     */
    public void start() {
      // A second start() on the same instance does nothing while a thread is running.
      if (delayThread == null) {
        delayThread = new Thread(this, "DelayThread");
        pln("Starting auto delay thread " + this);
        delayThread.start();
      }
    }

    /**
     * Stops the delay thread.
     */
    public void stop() {
      pln("StoppING auto delay thread " + this);
      delayThread = null;
    }

    /**
     * Sleeps for 20 seconds after the delay thread is started, then
     * loops arming the scope, triggering the turns monitor and sleeping
     * 5 seconds until the thread is stopped with a call to this delay
     * thread's stop() method.
     */
    public void run() {
      Thread thisThread = Thread.currentThread();
      try {
        Thread.sleep(20000);
      }
      catch (InterruptedException ignore) {
      }

      // stop() only clears the field, so the loop ends at the next check. That check can come
      // after the full 20-second wait or up to 5 seconds into the loop.
      while (delayThread == thisThread) {
        theScope.arm();

        theMtnRangeModule.trigger();

        try {
          Thread.sleep(5000);
          pln("DelayThread " + this + " checking in @ " +
              new Date(System.currentTimeMillis()).toString());
        }
        catch (InterruptedException ignore) {
        }
      }
      pln("StoppED auto delay thread " + this);
    }
  }

  class PbarCogMonitor
      extends MonitorChangeDisposition {

    private static final long serialVersionUID = 1L;

    private PbarCogMonitor(boolean onlyChanges) {
      super(onlyChanges);
      pln("In PbarCogMonitor constructor...");
      int property = 12;
      int fineIndex = 0;
      int offset = 0;
      AcceleratorDevice device = new AcceleratorDevice("T:VQCOG3", property,
          fineIndex, offset);
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      item.addDevice(device);
      DataSource from = new AcceleratorSource();
      DataSource to = this;
      // The device is polled every 3000 ms. If job.start() throws, the exception is only printed
      // and no readings arrive.
      DataEvent event = new DeltaTimeEvent(3000L);
      DaqJobControl control1 = new DaqJobControl();
      DaqJob job = new DaqJob(from, to, item, event, DaqUser.get(), control1);
      try {
        job.start();
      }
      catch (Exception e) {
        System.out.println("whoops, job.start caught: " + e);
      }
    }

    public void reading(WhatDaq device, int referenceNumber, int status,
        Date timestamp, CollectionContext context, double reading) {

      // Readings with status DBM_NOREC are dropped. They are neither logged nor stored in
      // pbarCogValue.
      if (status != 0 && status == AcnetErrors.DBM_NOREC) {
        return;
      }

      if (device.getScaling() != null) {
        try {
          pln("PbarCogMonitor reading @ " + timestamp.toString() + device.getDeviceName() +
              ", err = 0x" + Integer.toHexString(status) + " " + reading +
              " " + device.getScaling().getLabel());
        }
        catch (AcnetException e) {
          pln("MonitorChangeDisposition.reading: " + e);
        }
      }
      else {
        pln("PbarCogMonitor reading " + device.getDeviceName() + ", err = 0x" +
            Integer.toHexString(status));
      }

      // The value is stored even when status is nonzero, apart from DBM_NOREC.
      pbarCogValue = reading;
      pln("pbar cog value = " + pbarCogValue);

      if (status != 0) {
        System.out.println(device + " " + device.getDefaultLength());
      }
    }
  }

}
