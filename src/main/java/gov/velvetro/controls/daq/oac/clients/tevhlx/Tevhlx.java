/*
 * Coordinates a set of separator power supplies, paired positive and negative in each row of a
 * mapping table, and publishes a derived status word, a polarity reading, a helix state and
 * per-separator polarity bits. After the first download completes, the client builds a
 * HelixMonitor. The monitor reads polarity expectations from the active ramp file and polls supply
 * status and a sequence number through a periodic data-acquisition job, and each new value
 * recomputes the summary in updateHelixDevice. Control values written to the shared control client
 * are intercepted in beforeSettingData and turned into blocking setting jobs, while
 * afterSettingData recomputes the summary. A state event seen in update either re-reads the file
 * or records the isReverseInjection flag that the monitor consults. The shared client data, the
 * monitor and the counters are static, and thisClient always refers to the most recently built
 * instance.
 */
package gov.velvetro.controls.daq.oac.clients.tevhlx;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.applications.crg.File;
import gov.velvetro.controls.applications.crg.Group;
import gov.velvetro.controls.applications.crg.Physics;
import gov.velvetro.controls.applications.crg.PhysicsRampData;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.BeforeSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.NotDefinedException;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class Tevhlx extends OpenAccessClientStub implements TevhlxConstants, DataEventObserver, AcnetErrorCallback,
    BeforeSetObserver, AfterSetObserver
{

  /**
   * Gates most diagnostic println calls throughout the class; it starts true and can be changed
   * through setClassBugs, while a few messages print regardless of it.
   */
  static boolean classBugs = true;

  /**
   * The counters below are only ever incremented, and reportStatistics leaves out any that are
   * still zero.
   */
  static int numReportStatistics = 0; // number of times reportStatistics() was
  // called
  static int numStub = 0; // number of instances of stub created
  static int numDownloadComplete = 0; // number of instances of
  // dowloadComplete() called
  static int numActivation = 0; // number of instances of activation called
  static int numTermination = 0; // number of instances of termination called

  /**
   * Set by every constructor call, so it refers to the latest instance; dumpPools lists repository
   * entries through it and skips that listing while it is null.
   */
  static Tevhlx thisClient = null;
  // Create shared client data for polarity bit
  static OpenAccessClientData globalReadingClient = null;
  /**
   * These, like globalReadingClient above, stay null until the first clientDownloadComplete, so
   * HelixMonitor and the setting callbacks depend on that call having run first.
   */
  static OpenAccessClientData globalStatusClient = null;
  static OpenAccessClientData globalControlClient = null;

  /**
   * Maps each polarity bit device index from the POL_BIT column of UBER_MAPPING to the reading
   * client data created for it; it is filled once in clientDownloadComplete and read by
   * updatePolarityBitReadingDevices.
   */
  private static Hashtable polarityBitReadingClientTable = new Hashtable();

  static StateEvent TEVMODevent;
  /**
   * update compares the device name of each incoming state event against this event, and ignores
   * any event that does not match.
   */
  static StateEvent CLDRSTevent;

  /**
   * One monitor is shared by the class; it is created under the initialized guard, and both the
   * setting callbacks and update dereference it, so they require the download to have completed.
   */
  private static HelixMonitor helixMonitor;

  /**
   * Guards the one-time setup in clientDownloadComplete, so later downloads only bump the counter.
   */
  boolean initialized = false;

  /**
   * Rewritten by update on each matching state event and true only for state 3; HelixMonitor reads
   * it through the enclosing instance that created the monitor.
   */
  boolean isReverseInjection = false;

  /**
   * Only registers this instance as thisClient and counts it; no observers or jobs start until
   * clientDownloadComplete.
   */
  public Tevhlx(OpenAccessClient client)
  {
    super(client);
    thisClient = this;
    numStub++;
  }

  /**
   * Builds a new wrapper around the host's client named TEVHLX on each call, so each call also
   * replaces thisClient and increments numStub.
   */
  public static Tevhlx getTevhlx()
  {
    return new Tevhlx(OpenAccessHost.getClient("TEVHLX"));
  }

  /**
   * Returns null, so this client supplies no download source of its own.
   */
  public DataSource getClientDownloadSource()
  {
    return null;
  }

  /**
   * On the first call only, this builds the monitor, then fetches and observes the shared reading,
   * status and control client data. It seeds the shared reading with 999 and each polarity bit
   * reading with 0, then starts observing the state event. Later calls only count. A failing
   * putScaled prints its stack trace, and setup continues.
   */
  public void clientDownloadComplete(boolean isDatabaseDownload)
  {
    numDownloadComplete++;

    if (!initialized)
    {
      initialized = true;

      // The monitor is built before the global client data below are assigned, and its constructor
      // already reads the file and starts polling.
      helixMonitor = new HelixMonitor(true);

      // Polarity reading client data

      globalReadingClient = getClientRepository().getClientData(190517, 12);
      globalReadingClient.addObserver(this);
      // 999 is the same value that updateHelixDevice publishes for a state mismatch, so the
      // reading starts out as a mismatch until the first evaluation runs.
      try
      {
        ((OpenAccessClientReadingSettingData) globalReadingClient).putScaled(999.0);
      }
      catch (AcnetException e)
      {
        e.printStackTrace();
      }
      globalStatusClient = getClientRepository().getClientData(190517, 4);
      globalStatusClient.addObserver(this);
      globalControlClient = getClientRepository().getClientData(190517, 3);
      globalControlClient.addObserver(this);

      // Create client data and observe for the polarity reading bits
      for (int j = 0; j < helixMonitor.UBER_MAPPING.length; j++)
      {
        // Each row contributes the device index in its POL_BIT column. A reading client is created
        // for that index, observed, stored under it and then set to 0.
        int row[] = helixMonitor.UBER_MAPPING[j];
        int POLARITY_BIT_INDEX = helixMonitor.POLARITY_BIT_INDEX;
        int di = row[POLARITY_BIT_INDEX];
        OpenAccessClientData readingClient = getClientRepository().getClientData(di, 12);
        readingClient.addObserver(this);
        polarityBitReadingClientTable.put(new Integer(di), readingClient);
        try
        {
          ((OpenAccessClientReadingSettingData) readingClient).putScaled(0.0);
        }
        catch (AcnetException e)
        {
          e.printStackTrace();
        }
      }

      // Observe state changes -- use for C49 file reads
      CLDRSTevent = new StateEvent(146764, 0, (byte) 4);

      // Registers this object for the state event and starts observing it from the accelerator
      // source; the resulting events arrive in update.
      EventDataItem tevStateItem = new EventDataItem();
      tevStateItem.add(CLDRSTevent, this, this, this);
      tevStateItem.startObserving(new AcceleratorSource(), 0);

      if (classBugs) pln("\nTEVHLX is ready!\n");
    }
  }

  /**
   * Only counts activations and logs when the diagnostic flag is set.
   */
  public void clientActivation()
  {
    numActivation++;
    if (classBugs) pln("OAC TEVHLX activated");
  }

  public void clientTermination()
  {
    numTermination++;
    if (classBugs) pln("OAC TEVHLX terminated");
  }

  /**
   * Reacts only to writes on the shared control client. The raw integer is tested against the
   * control scaling as on, off, positive, negative and then reset, and the first match decides the
   * action, so a value that matches none of them does nothing. Each branch runs its blocking jobs
   * before this method returns. The method always returns 0, and a NotDefinedException from the
   * scaling is printed.
   */
  public int beforeSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int error, int activeElements,
      byte[] data, java.util.Date timestamp)
  {
    String nickname;

    nickname = whatDaq.getDeviceName();
    nickname = nickname.trim();

    if (clientData == globalControlClient)
    {
      pln("Tevhlx.beforeSettingData - global control client");
      int controlData = OpenAccessClientData.getRawInt(data);
      if (classBugs) pln("Control client data = " + controlData);

      BasicControlScaling bScale = (BasicControlScaling) whatDaq.getScaling();
      try
      {
        if (bScale.isOn(controlData))
        {
          if (classBugs) pln("This is an ON control");
          // Switches both supplies of every row with a single blocking job and then passes the
          // control value to the status client.
          helixMonitor.setSeps(true);
        }
        else if (bScale.isOff(controlData))
        {
          if (classBugs) pln("This is an OFF control");
          helixMonitor.setSeps(false);
        }
        else if (bScale.isPositive(controlData))
        {
          if (classBugs) pln("This is a PLUS control");
          // Positive calls setPolarity with true, so every switch gets the proton factor 1.0. The
          // negative branch passes false, which gives -1.0 except to separators skipped during
          // reverse injection.
          helixMonitor.setPolarity(true);
        }
        else if (bScale.isNegative(controlData))
        {
          if (classBugs) pln("This is a MINUS control");
          helixMonitor.setPolarity(false);
        }
        else if (bScale.isReset(controlData))
        {
          if (classBugs) pln("This is a RESET control");

          // Re-read C49 file and send new settings
          helixMonitor.readFromC49File();
          // Reset re-reads the ramp file and then evaluates immediately, so the published state
          // reflects the new expectations without waiting for the next poll.
          helixMonitor.updateHelixDevice();
        }
      }
      catch (NotDefinedException e)
      {
        e.printStackTrace();
      }
    }

    return 0;

  }

  /**
   * Once a write to the control client has been applied, this recomputes the derived status from
   * the cached supply data. Writes to any other client data pass through unchanged, and the method
   * always returns 0.
   */
  public int afterSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int error, int activeElements,
      byte[] data, java.util.Date timestamp)
  {
    String nickname;

    nickname = whatDaq.getDeviceName();
    nickname = nickname.trim();

    if (clientData == globalControlClient)
    {
      // Just get the globalStatusClient and set the appropriate values
      // Then update the helix state client data
      helixMonitor.updateHelixDevice();
    }

    return 0;
  }

  /**
   * Delegates to reportStatistics, so each call here also increments numReportStatistics.
   */
  public String clientStatistics()
  {
    return reportStatistics();
  }

  /**
   * Builds a CRLF-separated report. It starts with the header, adds statistics when stats is set,
   * and adds the repository listing when entries is set and an instance exists; details is passed
   * for all three listing flags. The remaining flags do not change the output.
   */
  public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries,
      boolean stats, boolean troubles, boolean details)
  {
    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append("OpenAccessClient Cache[entries][details][stats]:");

    if (stats) returnBuffer.append("\r\n" + reportStatistics());

    if (entries && (thisClient != null)) returnBuffer.append("\r\n"
        + thisClient.getClientRepository().listEntries(true, details, details, details));

    returnBuffer.append("\r\n");

    return returnBuffer.toString();
  }

  /**
   * Increments its own counter before building the text, so the numReportStatistics line always
   * appears with a value of at least 1. For example, the first call on a fresh class yields the
   * header followed only by "numReportStatistics: 1".
   */
  public static String reportStatistics()
  {
    numReportStatistics++;

    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append("\r\nOpenAccessClientStub Cache:");

    if (numStub != 0)
      returnBuffer.append("\r\n\tnumStub: " + numStub);
    if (numDownloadComplete != 0)
      returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
    if (numActivation != 0)
      returnBuffer.append("\r\n\tnumActivation: " + numActivation);
    if (numTermination != 0)
      returnBuffer.append("\r\n\tnumTermination: " + numTermination);
    if (numReportStatistics != 0)
      returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

    return returnBuffer.toString();
  }

  /**
   * Synchronized so that state events are handled one at a time. Non-state events and events from
   * other devices are ignored, and any exception, including one from reading the file, is printed
   * instead of being passed back to the observer.
   */
  public synchronized void update(DataEvent request, DataEvent reply)
  {
    try
    {
      if (reply instanceof StateEvent)
      {
        StateEvent event = (StateEvent) reply;

        int stateNumber = event.state();
        pln("\nTEVHLX - saw event\n" + event.deviceName() + "=" + event.description().trim() + "\t@ "
            + new Date(event.timeStamp()).toString() + "\n");

        if (event.deviceName().equalsIgnoreCase(CLDRSTevent.deviceName()))
        {
          // Every state of the observed device rewrites this flag, so moving to any state other
          // than 3 clears reverse injection again.
          isReverseInjection = (stateNumber == 3);
          switch (stateNumber)
          {

            // Injection porch: read the C49 file
            case 1:
              if (classBugs) pln("\tTEVHLX - Injection porch...this is where I should read the C49 file\n");
              // State 1 only refreshes the expectation tables and runs no evaluation, so the
              // published status changes on the next poll or status callback.
              helixMonitor.readFromC49File();
              break;

            default:
              if (classBugs) pln("\tTEVHLX - Do nothing for this state.\n");
              break;
          }

        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Errors reported through this callback are ignored.
   */
  public void acnetError(Object obj, int error)
  {}

  // print line
  static void pln(String text)
  {
    System.out.println(text);
  }

  /**
   * The flag is static, so this switches diagnostic output for every instance at once.
   */
  public static void setClassBugs(boolean state)
  {
    classBugs = state;
  }

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  /**
   * Inner class bound to the Tevhlx instance that created it, which is how it reaches
   * isReverseInjection. It polls supply status and the sequence number through a local DAQ job and
   * caches the latest statuses and file-derived expectations in tables. It recomputes the
   * published helix state whenever any of these change.
   */
  class HelixMonitor extends MonitorChangeDisposition implements TevhlxConstants, BasicControlDefs
  {
    private static final long serialVersionUID = 1L;

    /**
     * Each row describes one separator, with columns in the order given by the index constants
     * below. The columns are its status bit, its positive and negative supply device indices, its
     * polarity parameter id, its switch and switch scale factor device indices, its polarity bit
     * device index, and the key into the reverse-injection table.
     */
    final int UBER_MAPPING[][] =
    {
        // BIT, POS_SUPPLY_DI, NEG_SUPPLY_DI, POLARITY_PARAM, POL_SW, POL_SW_SF,
        // POL_BIT, SEP_REV_INJ_LOC
        { 15, 55791, 55790, 8, 0x2E59F, 0x2E66E, 0x2F5A9, (1 << 20) },
        { 14, 47417, 47416, 7, 0x24C57, 0x24C5E, 0x2F5AA, (2 << 20) },
        { 13, 59389, 59449, 9, 0x2E6B0, 0x2E6BD, 0x2F5AB, (4 << 20) },
        { 12, 59427, 59471, 10, 0x2E6C4, 0x2E6CB, 0x2F5AC, (8 << 20) },
        { 11, 61563, 61551, 11, 0x2E6E3, 0x2E6EA, 0x2F5AD, (16 << 20) },
        { 9, 207277, 207261, 21, 0x329BD, 0x329C5, 0x329BE, (64 << 20) },
        { 10, 55772, 55771, 12, 0x2E6FF, 0x2E706, 0x2F5A6, (32 << 20) },
        { 31, 55793, 55792, 13, 0x2E686, 0x2E68D, 0x2F5AE, (18 << 16) },
        { 24, 66560, 67434, 20, 0x107D4, 0x107D9, 0x329D6, (144 << 20) },
        { 30, 39910, 39909, 14, 0x2E694, 0x2E69B, 0x2F5AF, (36 << 16) },
        { 29, 59400, 59460, 15, 0x2E6A2, 0x2E6A9, 0x2F5B0, (72 << 16) },
        { 28, 59438, 59482, 16, 0x2E6D2, 0x2E6D9, 0x2F5B1, (144 << 16) },
        { 27, 190300, 190316, 17, 0x2E6E0, 0x2E720, 0x2F5B2, (72 << 20) },
        { 26, 55752, 55751, 18, 0x2E6F1, 0x2E6F8, 0x2F5B3, (18 << 20) },
        { 25, 55774, 55773, 19, 0x2E70D, 0x2E714, 0x2F5B4, (36 << 20) },

    };

    // UBER_MAPPING indicies
    final int STATUS_BIT_INDEX = 0;
    /**
     * Together with STATUS_BIT_INDEX above, these name the column positions within each
     * UBER_MAPPING row; every table lookup goes through them.
     */
    final int POS_SUPPLY_INDEX = 1;
    final int NEG_SUPPLY_INDEX = 2;
    final int POLARITY_PARAM_INDEX = 3;
    final int POL_SWITCH_INDEX = 4;
    final int POL_SWITCH_SF_INDEX = 5;
    final int POLARITY_BIT_INDEX = 6;
    final int SEP_REV_INJ_INDEX = 7;

    // Index of proton polarity scale factor for the polarity switch
    final int POL_SWITCH_SF_ELEMENT = 2;

    /**
     * setPolarity writes these values into element POL_SWITCH_SF_ELEMENT of each switch scale
     * factor device.
     */
    final Double PROTON_POLARITY_SF = new Double(1.0);
    final Double PBAR_POLARITY_SF = new Double(-1.0);

    /**
     * Passed to the DeltaTimeEvent that drives the polling job started in the constructor.
     */
    final int UPDATE_PERIOD = 1000;

    /**
     * Keyed by polarity parameter id and holds ramp data from group 12 of the active file; its
     * entries are replaced on each non-TECAR-only file read.
     */
    private Hashtable polaritySwitchPhysicsTable = new Hashtable();
    // Update these dynamically when we're running
    private Hashtable sepStatusTable = new Hashtable();
    /**
     * This table maps a key computed from group and physics id to whether that separator has a
     * nonzero kick in the last ramp slot. sepStatusTable above holds the latest BasicStatus for
     * each supply device index, and a supply with no entry has no known status.
     */
    private Hashtable sepRevInjTable = new Hashtable();

    /**
     * Stays false until a non-TECAR-only file has been read; updateHelixDevice does nothing before
     * then.
     */
    private boolean c49FileReadYet = false;
    /**
     * Latest sequence number, rounded from the polled reading, and used as the slot index when the
     * expected polarity is read from ramp data.
     */
    private int lbseq;

    /**
     * Reads the file first so that expectations exist. It then requests status from both supplies
     * of every row, plus a reading of the sequence device, and starts a local periodic job that
     * delivers the data to this disposition. If the job fails to start, the failure is printed and
     * the monitor has no polling.
     */
    private HelixMonitor(boolean onlyChanges)
    {
      super(onlyChanges);
      if (classBugs) pln("In HelixMonitor constructor...");

      readFromC49File();

      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      for (int j = 0; j < UBER_MAPPING.length; j++)
      {
        // Status information
        item.addDevice(new AcceleratorDevice(UBER_MAPPING[j][POS_SUPPLY_INDEX], 4, 0, 0));
        item.addDevice(new AcceleratorDevice(UBER_MAPPING[j][NEG_SUPPLY_INDEX], 4, 0, 0));
      }

      // Sequence number
      item.addDevice(new AcceleratorDevice(147619, 12, 0, 0));

      DataSource from = new AcceleratorSource();
      DataSource to = this;
      DataEvent event = new DeltaTimeEvent(UPDATE_PERIOD);
      DaqJobControl control = new DaqJobControl();
      DaqJob job = new DaqJob(from, to, item, event, DaqUser.get(), control);
      job.setLocalJob();
      try
      {
        job.start();
      }
      catch (Exception e)
      {
        System.out.println("whoops, job.start caught: " + e);
      }
    }

    /**
     * Synchronized because it is called from polling callbacks, status callbacks and setting
     * callbacks. It walks every row, setting or clearing that row's status bit. Along the way it
     * tracks whether all supplies are on, all are off and all are in run, and whether every
     * polarity suits the proton helix or the pbar helix. It then writes the status word, the
     * status codes, the global reading, the helix state and the polarity bit readings.
     */
    private synchronized void updateHelixDevice()
    {

      if (classBugs) pln("\n\nIn HelixMonitor, updateHelixDevice()...");

      int newStatusData = 0;

      // Don't do anything if c49 files have never been read
      if (!c49FileReadYet) return;

      // Starting from the current word keeps any bits that are touched neither by the loop nor by
      // the bit 16 update.
      int currentStatusData = globalStatusClient.getRawInt(0);

      if (classBugs) pln("Current status data = " + currentStatusData);

      newStatusData = currentStatusData;

      boolean allSuppliesOn = true;
      boolean allSuppliesOff = true;
      boolean posSupplyOn = false;
      boolean negSupplyOn = false;
      boolean allSuppliesRun = true;
      boolean supplyRun = false;
      int globalReading = 999;
      int stateSetting = 0;
      boolean sepPolarity = false;

      boolean expPolarityForProtonHelix = false;
      boolean polarityOkForProtonHelix = false;
      boolean allPolarityOkForPROTONhelix = true;
      boolean allPolarityOkForPBARhelix = true;

      for (int j = 0; j < UBER_MAPPING.length; j++)
      {
        int statusBitMask = (1 << UBER_MAPPING[j][STATUS_BIT_INDEX]);
        // A supply with no cached status counts as off, so it breaks all-on but leaves all-off
        // true.
        BasicStatus posSupplyStatus = (BasicStatus) sepStatusTable.get(new Integer(UBER_MAPPING[j][POS_SUPPLY_INDEX]));
        posSupplyOn = (posSupplyStatus != null) ? posSupplyStatus.isOn() : false;

        allSuppliesOn &= posSupplyOn;
        allSuppliesOff &= !posSupplyOn;

        BasicStatus negSupplyStatus = (BasicStatus) sepStatusTable.get(new Integer(UBER_MAPPING[j][NEG_SUPPLY_INDEX]));
        negSupplyOn = (negSupplyStatus != null) ? negSupplyStatus.isOn() : false;

        allSuppliesOn &= negSupplyOn;
        allSuppliesOff &= !negSupplyOn;

        // Run mode is judged from the negative supply's positive flag alone.
        supplyRun = (negSupplyStatus != null) ? negSupplyStatus.isPositive() : false;
        allSuppliesRun &= supplyRun;
        PhysicsRampData prd = (PhysicsRampData) polaritySwitchPhysicsTable.get(new Integer(
            UBER_MAPPING[j][POLARITY_PARAM_INDEX]));
        // Proton polarity is expected only when the ramp value at slot lbseq is exactly 1.0; any
        // other value, such as -1.0 or 0, expects the opposite.
        expPolarityForProtonHelix = (prd.getInputData(lbseq) == 1.0);

        if (posSupplyStatus != null)
          sepPolarity = posSupplyStatus.isPositive();
        else
          // Don't match unused separators
          sepPolarity = false;

        // For example, an expected proton polarity with a positive supply gives true, while the
        // same expectation with a negative supply or no status gives false.
        polarityOkForProtonHelix = (expPolarityForProtonHelix == sepPolarity);

        // The key comes from the SEP_REV_INJ column and is looked up in the entries that
        // readFromC49File stored.
        boolean usedForRevInj = ((Boolean) sepRevInjTable.get(new Integer(UBER_MAPPING[j][SEP_REV_INJ_INDEX])))
            .booleanValue();

        // Reverse polarity flip of unused separators
        if (isReverseInjection && !globalStatusClient.isPositive() && !usedForRevInj)
        {
          // During reverse injection with negative global polarity, a separator not used for
          // reverse injection is forced to count as not proton-ok, which makes it count toward the
          // pbar total.
          polarityOkForProtonHelix = false;
        }

        // One row that is not proton-ok clears the proton total, and one proton-ok row clears the
        // pbar total, so both totals can end false.
        allPolarityOkForPROTONhelix &= polarityOkForProtonHelix;
        allPolarityOkForPBARhelix &= !polarityOkForProtonHelix;

        if (classBugs)
        {
          pln("\nPositive supply on = " + posSupplyOn);
          pln("Negative supply on = " + negSupplyOn);
          pln("Supplies in RUN mode = " + supplyRun);
          pln("\nExpected polarity for proton helix = " + expPolarityForProtonHelix);
          pln("Observed polarity = " + sepPolarity);
          pln("Polarity OK for proton helix? = " + polarityOkForProtonHelix);
        }

        // If TEVHLX is ON, separator power supplies should be ON

        if (!((globalStatusClient.isOn() & posSupplyOn & negSupplyOn))
            && !((!globalStatusClient.isOn() & !posSupplyOn & !negSupplyOn))
            // Polarity settings in the correct direction should be set for
            // device to be on
            || !(supplyRun)
            || !((globalStatusClient.isPositive() && polarityOkForProtonHelix) || (!globalStatusClient.isPositive() && !polarityOkForProtonHelix))

        )
        {
          // The bit is set when the supplies match neither the all-on nor the all-off case for the
          // global on state, when the row is not in run, or when its polarity disagrees with the
          // global polarity. For example, row 0, with bit 15, sets 1 << 15 = 32768.
          newStatusData |= statusBitMask;
        }
        else
        {
          // The bit is cleared only when on/off agrees, the row is in run, and its polarity agrees
          // with the global polarity.
          newStatusData &= ~statusBitMask;
        }
      }

      // After the loop, bit 16 (65536) is cleared when every row is in run and set otherwise,
      // before the whole word is written to the status client.
      if (classBugs)
      {
        pln("\nAll supplies ON  = " + allSuppliesOn);
        pln("All supplies OFF = " + allSuppliesOff);
        pln("\nAll sep polarity OK for PROTON helix = " + allPolarityOkForPROTONhelix);
        pln("All sep polarity OK for  PBAR  helix = " + allPolarityOkForPBARhelix);
      }

      // Update the "supplyRun" status bit
      if (allSuppliesRun)
        newStatusData &= ~(1 << 16);
      else
        newStatusData |= (1 << 16);

      // Set the status client data
      globalStatusClient.setData(false, 0, 0, OpenAccessClientData.getRawBytes(newStatusData, 4), new Date(), false);

      // Two status codes follow, passed to setStatus in this order. The first is 0 when the global
      // on or off state is matched by all supplies and all are in run, and 9 otherwise. The second
      // is 8 when every polarity suits the global polarity, and 7 otherwise.
      int status;
      if ((globalStatusClient.isOn() & allSuppliesOn & allSuppliesRun))
      {
        // Turned ON and status bits are right
        status = 0;
        globalStatusClient.setStatus(status);
      }
      else if ((!globalStatusClient.isOn() & allSuppliesOff & allSuppliesRun))
      {
        // Turned OFF and status bits are right
        status = 0;
        globalStatusClient.setStatus(status);
      }
      else
      {
        // Turned ON/OFF, status is wrong
        status = 9;
        globalStatusClient.setStatus(status);
      }

      // Set the polarity status
      if ((globalStatusClient.isPositive() & allPolarityOkForPROTONhelix)
          | (!globalStatusClient.isPositive() & allPolarityOkForPBARhelix))
        status = 8;
      else
        status = 7;
      globalStatusClient.setStatus(status);

      // Update polarity reading device (seq 12) with a scaled value
      if (allSuppliesOff)
      {
        // When all supplies are off, the result is reading 0 and state 1 whatever the polarity.
        // Otherwise, all on and proton-ok gives 1 and 2, all on and pbar-ok gives -1 and 3, and
        // anything else gives 999 and 4.
        globalReading = 0;
        stateSetting = 1;
      }
      else
      {
        if (allSuppliesOn & allPolarityOkForPROTONhelix)
        {
          globalReading = 1; // Proton polarity, outbound trajectory
          stateSetting = 2;
        }
        else if (allSuppliesOn & allPolarityOkForPBARhelix)
        {
          globalReading = -1; // PBAR polarity, inbound trajectory
          stateSetting = 3;
        }
        else
        {
          globalReading = 999; // State mismatch, singular reading value
          stateSetting = 4;
        }
      }

      // setHelixState runs only if putScaled succeeds, because the exception skips it; the
      // polarity bit readings are updated either way.
      try
      {
        ((OpenAccessClientReadingSettingData) globalReadingClient).putScaled(globalReading);

        // Reflect the current state in the new TEVHLX state parameter
        setHelixState(stateSetting);
      }
      catch (AcnetException e)
      {
        e.printStackTrace();
      }

      updatePolarityBitReadingDevices();
    }

    // Loop through polarity bit status clients and set scaled values
    // These will be picked up by setda and used to drive the PBIT parameter
    // device
    void updatePolarityBitReadingDevices()
    {
      // Each row writes 1 for a positive supply and -1 otherwise. When a supply has no cached
      // status, reading keeps the previous row's value, or 0 on the first row.
      OpenAccessClientData clientData = null;
      BasicStatus posSupplyStatus = null;
      int reading = 0;

      for (int j = 0; j < UBER_MAPPING.length; j++)
      {
        clientData = (OpenAccessClientData) polarityBitReadingClientTable.get(new Integer(
            UBER_MAPPING[j][POLARITY_BIT_INDEX]));
        posSupplyStatus = (BasicStatus) sepStatusTable.get(new Integer(UBER_MAPPING[j][POS_SUPPLY_INDEX]));

        if (posSupplyStatus != null)
          reading = (posSupplyStatus.isPositive()) ? 1 : -1;
        try
        {
          ((OpenAccessClientReadingSettingData) clientData).putScaled(reading);
        }
        catch (AcnetException e)
        {
          e.printStackTrace();
        }
      }
    }

    /**
     * Writes the same on or off control to both supplies of every row in one job, run once
     * immediately through a SetSeparatorDisposition and blocking through setup and completion. A
     * failure is printed, and the status client is then given the control value regardless.
     */
    void setSeps(boolean state)
    {
      if (classBugs) pln("Helix Monitor setting seps " + state);

      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      Integer controlOp = (state) ? on : off;

      for (int j = 0; j < UBER_MAPPING.length; j++)
      {
        item.addDevice(new AcceleratorDevice(UBER_MAPPING[j][POS_SUPPLY_INDEX], 3, 0, 0, new SettingHolder(controlOp)));
        item.addDevice(new AcceleratorDevice(UBER_MAPPING[j][NEG_SUPPLY_INDEX], 3, 0, 0, new SettingHolder(controlOp)));
      }

      DataSource from = new UserSettingSource(this);
      DataSource to = new SetSeparatorDisposition();

      ((AcceleratorDisposition) to).enableSettings(true);

      OnceImmediateEvent event = new OnceImmediateEvent();
      DaqJobControl control = new DaqJobControl();
      DaqUser user = DaqUser.get();
      DaqJob job = new DaqJob(from, to, item, event, user, control);
      job.setLocalJob();

      try
      {
        job.start();
        job.waitForSetup();
        job.waitForCompletion();
      }
      catch (Exception exc)
      {
        System.out.println("Exception performing separator power supply setting job" + exc.getMessage());
      }

      globalStatusClient.setStatus(controlOp);
    }

    /**
     * Runs three blocking jobs in order. The first turns all supplies off through setSeps. The
     * second sets element 2 of each switch scale factor device to 1.0 or -1.0. The third sends a
     * reset control to each switch. A later job still starts if an earlier one failed.
     */
    void setPolarity(boolean helixState)
    {
      if (classBugs) pln("Helix Monitor setting proton polarity " + helixState);

      DaqUser user = DaqUser.get();

      // Turn off seps
      setSeps(false);

      // Use updated polarity info in the construction of the setting job

      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      Double polSf = null;
      for (int j = 0; j < UBER_MAPPING.length; j++)
      {
        boolean usedForRevInj = ((Boolean) sepRevInjTable.get(new Integer(UBER_MAPPING[j][SEP_REV_INJ_INDEX])))
            .booleanValue();
        pln("Sep " + j + " used for rev inj? " + usedForRevInj);
        // During reverse injection, a separator not used for it always gets the proton factor. For
        // example, with helixState false, used separators get -1.0 and the rest get 1.0.
        if (isReverseInjection && !usedForRevInj)
        {
          polSf = PROTON_POLARITY_SF;
        }
        else
        {
          polSf = helixState ? PROTON_POLARITY_SF : PBAR_POLARITY_SF;
        }
        AcceleratorDevice accDev = new AcceleratorDevice(UBER_MAPPING[j][POL_SWITCH_SF_INDEX], 13, 0, 0,
            new SettingHolder(polSf));
        accDev.setArrayElement(POL_SWITCH_SF_ELEMENT);
        item.addDevice(accDev);
      }

      DataSource from = new UserSettingSource(this);
      DataSource to = new SetSeparatorDisposition();

      ((AcceleratorDisposition) to).enableSettings(true);

      OnceImmediateEvent event = new OnceImmediateEvent();
      DaqJobControl control = new DaqJobControl();
      DaqJob job = new DaqJob(from, to, item, event, user, control);
      job.setLocalJob();

      try
      {
        job.start();
        job.waitForSetup();
        job.waitForCompletion();
      }
      catch (Exception exc)
      {
        System.out.println("Exception performing polarity switch scale factor setting job" + exc.getMessage());
      }

      // Then write a reset command to each polarity switch to cause the change
      Integer controlOp = reset;
      // A fresh item, so the reset control goes only to the switch devices and not to the scale
      // factor devices written above.
      item = new AcceleratorDevicesItem();
      for (int j = 0; j < UBER_MAPPING.length; j++)
      {
        AcceleratorDevice accDev = new AcceleratorDevice(UBER_MAPPING[j][POL_SWITCH_INDEX], 3, 0, 0, new SettingHolder(
            controlOp));
        item.addDevice(accDev);
      }

      from = new UserSettingSource(this);
      to = new SetSeparatorDisposition();

      ((AcceleratorDisposition) to).enableSettings(true);

      event = new OnceImmediateEvent();
      control = new DaqJobControl();
      job = new DaqJob(from, to, item, event, user, control);
      job.setLocalJob();

      try
      {
        job.start();
        job.waitForSetup();
        job.waitForCompletion();
      }
      catch (Exception exc)
      {
        System.out.println("Exception performing polarity switch rampc ard control job" + exc.getMessage());
      }
    }

    /**
     * Writes STATE_VALUE as a double to device 171151 with one blocking job; updateHelixDevice
     * calls it with values 1 to 4.
     */
    void setHelixState(int STATE_VALUE)
    {
      if (classBugs) pln("Helix Monitor setHelixState...");

      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      Double stateValue = new Double(STATE_VALUE);
      item.addDevice(new AcceleratorDevice(171151, 13, 0, 0, new SettingHolder(stateValue)));

      DataSource from = new UserSettingSource(this);
      DataSource to = new SetSeparatorDisposition();

      ((AcceleratorDisposition) to).enableSettings(true);

      OnceImmediateEvent event = new OnceImmediateEvent();
      DaqJobControl control = new DaqJobControl();
      DaqUser user = DaqUser.get();
      DaqJob job = new DaqJob(from, to, item, event, user, control);
      job.setLocalJob();

      try
      {
        job.start();
        job.waitForSetup();
        job.waitForCompletion();
      }
      catch (Exception exc)
      {
        System.out.println("Exception performing separator power supply setting job" + exc.getMessage());
      }
    }

    // Read polarity flags from C49 file
    void readFromC49File() throws NullPointerException
    {
      if (classBugs) pln("TEVHLX - in readFromC49File()...");
      // The active file is fetched on every call, and a TECAR-only file leaves both tables and
      // c49FileReadYet as they were.
      File activeFile = File.getActiveFile();

      if (activeFile.isTecarOnly())
      {
        pln("\nTEVHLX - reading a TECAR-only file...use previous active file for polarity settings.");
        return;
      }

      // Get the PhysicsRampData for all the polarity kick parameters
      Group g = activeFile.getGroup(12);
      // Group 12 provides one ramp data entry per row's polarity parameter, stored under that
      // parameter id and later indexed by lbseq.
      PhysicsRampData prd = null;

      for (int j = 0; j < UBER_MAPPING.length; j++)
      {
        prd = g.getPhysicsRampData(UBER_MAPPING[j][POLARITY_PARAM_INDEX], 6);
        polaritySwitchPhysicsTable.put(new Integer(UBER_MAPPING[j][POLARITY_PARAM_INDEX]), prd);
      }

      // Get ramp group 8
      g = activeFile.getGroup(8);
      // Each physics in group 8 is marked as used for reverse injection when the value in its last
      // slot is nonzero. Its key shifts the group number left by 16 plus the id; for example, id 4
      // gives 8 << 20 = 8388608.
      Iterator<Physics> it = g.getPhysicsList().iterator();
      while (it.hasNext())
      {
        Physics phys = it.next();
        prd = g.getPhysicsRampData(phys.getId(), 4);

        // Check if the separators are on in the OpenHelix section of the ramp
        double kick = prd.getInputData(prd.getNumSlots() - 1);
        boolean onForRevInj = (kick != 0);

        pln(phys.getName() + " in OpenHelix ramp = " + kick + " used for Rev Inj = " + onForRevInj + "\n");

        // The corresponding Uber mapping includes the device group
        sepRevInjTable.put(new Integer(8 << (16 + phys.getId())), new Boolean(onForRevInj));
      }
      // Repeat for ramp group 9
      g = activeFile.getGroup(9);
      // Same scan for group 9, where id 4 gives 9 << 20 = 9437184; entries from both groups share
      // one table.
      it = g.getPhysicsList().iterator();
      while (it.hasNext())
      {
        Physics phys = it.next();
        prd = g.getPhysicsRampData(phys.getId(), 4);

        // Check if the separators are on in the OpenHelix section of the ramp
        double kick = prd.getInputData(prd.getNumSlots() - 1);
        boolean onForRevInj = (kick != 0);

        pln(phys.getName() + " in OpenHelix ramp = " + kick + " used for Rev Inj = " + onForRevInj + "\n");

        // The corresponding Uber mapping includes the device group
        sepRevInjTable.put(new Integer(9 << (16 + phys.getId())), new Boolean(onForRevInj));
      }
      // Reached only after both groups are stored, so an exception earlier in the read leaves the
      // flag unchanged.
      c49FileReadYet = true;
    }

    /**
     * Handles analog readings. A nonzero error drops the callback, and the device is printed
     * unless the error is DBM_NOREC; readings from any device other than the sequence device are
     * ignored. The value is rounded half up, so 3.6 becomes 4 and 3.4 becomes 3, stored in lbseq,
     * and the state is then re-evaluated.
     */
    public void reading(WhatDaq device, int device_status, int error, Date timeStamp, CollectionContext context,
        double reading)
    {
      if (classBugs) pln("\nIn HelixMonitor.reading()...device = " + device);

      Integer v;

      if (error != 0)
      {
        // Error DBM_NOREC drops the callback. Any other nonzero error is printed and also dropped.
        if (error == AcnetErrors.DBM_NOREC) return;
        System.out.println(device + " " + device.getDefaultLength());
        return;
      }

      if (device.getDeviceIndex() != 147619) return;

      // Get the sequence number
      v = new Integer((int) Math.floor(reading + 0.5));
      lbseq = v.intValue();

      updateHelixDevice();
    }

    // No settings on this item.
    public void setting(WhatDaq device, int element, int error, Date timeStamp, CollectionContext context, double setting)
    {
      // ignored
    }

    /**
     * Handles status callbacks for the supply devices. Only DBM_NOREC is dropped; any other error
     * is still processed and then printed afterwards. Devices without scaling are skipped. The
     * cached entry is removed and replaced only when the status is non-null before re-evaluation,
     * so a null status makes that supply count as off.
     */
    public void digitalStatus(WhatDaq device, int device_status, int error, Date timeStamp, CollectionContext context,
        Object status)
    {
      if (classBugs) pln("\nIn HelixMonitor.digitalStatus()...device = " + device);

      Integer v;

      if (error != 0)
      {
        if (error == AcnetErrors.DBM_NOREC) return;
      }

      // Skip the sequence number device
      if (device.getDeviceIndex() == 147619) return;

      if (device.getScaling() != null)
      {
        try
        {
          if (classBugs)
          {
            pln("\nHelixMonitor digital status @ " + timeStamp.toString());
            pln("\t" + device.getDeviceName() + ", err = 0x" + Integer.toHexString(error) + " " + status + " "
                + device.getScaling().getLabel());
          }
        }
        catch (AcnetException e)
        {
          pln("\n" + device.getDeviceName() + ", err = 0x" + Integer.toHexString(error));
          pln("\nMonitorChangeDisposition.digitalStatus: " + e);
        }

        // Update state
        v = new Integer(device.getDeviceIndex());
        sepStatusTable.remove(v);

        if (status != null) sepStatusTable.put(v, status);

        // Now evaluate the updated state
        updateHelixDevice();

        if (error != 0)
        {
          System.out.println(device + " " + device.getDefaultLength());
        }
      }
    }

    /**
     * Setting completions for the polling item are ignored.
     */
    public void settingComplete(WhatDaq device, int element, int error, Date timeStamp, CollectionContext context)
    {}
  }

  /**
   * Disposition used for HelixMonitor's setting jobs; it prints the error text for each failed
   * setting and ignores setting values.
   */
  class SetSeparatorDisposition extends AcceleratorDisposition implements SettingCompleteCallback
  {
    private static final long serialVersionUID = 1L;

    SetSeparatorDisposition()
    {}

    SetSeparatorDisposition(boolean settingsEnabled)
    {
      new SetSeparatorDisposition();
      enableSettings(settingsEnabled);
    }

    /**
     * Reports only failures, giving the device name, the current time and the text for the error
     * code.
     */
    public void settingComplete(WhatDaq device, int element, int error, Date timeStamp, CollectionContext context)
    {

      if (error != 0)
        System.out
            .println(device.getDeviceName() + " " + new Date() + ": setting failed " + AcnetError.getText(error));
    }

    public void setting(WhatDaq device, int element, int error, Date timeStamp, CollectionContext context, double setting)
    {}
  }
}
