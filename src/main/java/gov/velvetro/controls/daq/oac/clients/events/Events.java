package gov.velvetro.controls.daq.oac.clients.events;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.snap.SuperCycleClockErrorObserver;
import gov.velvetro.controls.daq.snap.TimeStamper;

import java.util.Date;

/**
 *
 * The Events class sets up a clock observer for each possible event
 * number and, on each event, stores in ACNET data for analysis.  This
 * enables consoles representing the event activity in plots and
 * consoles.
 *
 */
public class Events extends OpenAccessClientStub implements SuperCycleClockErrorObserver {

    /*
     * This should be false unless the purpose for running this class is to debug this and related
     * classes.  Significant data may be produced.
     */
    private static boolean classBugs = false;

    /*
     * Locally used to detect if we ever see a supercycle activating an event.  If
     * we have seen supercycles previously duration measures from the supercycle are
     * meaningful, otherwise they are not.
     */
    private static boolean haveSeenSuperCycle = false;


    /**
     *
     * The number of clock events we capture data off, 0 through 255.
     *
     */
    public final static int NUM_CLOCK_EVENTS = 256;


    /*
     *
     * Statistics collection to be presented upon request.
     */
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;

    private static int numStub = 0;
    private static int numDownloads = 0;
    private static int numDownloadComplete = 0;
    private static int numActivation = 0;
    private static int numTermination = 0;
    private static int numClockUpdate = 0;
    private static int numSuperCycleError = 0;
    private static int numBeforeReturningData = 0;
    private static int numStatesUpdate = 0;

    private static int numMultipleCount = 0;
    private static String lastMultipleCount = null;
    private static String lastConstructorException = null;


    /*
     * Our stub (client) reference to discover local state and reference methods for static execution.
     */
    private static Events thisClient = null;

    /*
     *
     * When we were "downloaded".
     */
    private static Date clientActivationDate = null;


    /*
     * The local representation of a clock event we record and publish.
     */
    private ClockEntry clockEntries[] = null;

    /*
     *
     * Only the first downloadComplete call-back sets up the observation.
     */
    private boolean initialDownload = true;


    /*
     * The item we use to observe all of the clock events.
     */
    private EventDataItem watchClockItem = null;

    /*
     * All supercycle errors are captured and sent to this ACNET data.
     */
    private OpenAccessClientReadingSettingData superCycleErrorData = null;

    /*
     * The logging disposition used when publishing data.
     */
    private DataLoggerClientLoggingDisposition clientLogger = null;



    /**
     *
     * Constructor for class.
     *
     */
    public Events(OpenAccessClient client) {
        super(client);

        // The last constructed instance is kept statically. dumpPools and PreviousMDAT56 read it,
        // so a new Events replaces the one they see.
        thisClient = this;

        clientActivationDate = new Date();
        numStub++;

        // If the logger cannot be set, clientLogger stays null and construction still completes.
        try {
            setClientLogger("EventC");
            clientLogger = getClientLogger();
        } catch (Exception E) {
            System.out.println("Events, cannot locate logger");
        }


    }   // constructor/1




    /*
     * Creates the client registered under the name "Events".
     */
    public static Events getEvents() {

        // Each call constructs a new client and takes over thisClient.
        return new Events(OpenAccessHost.getClient("Events"));

    }




    public gov.velvetro.controls.daq.datasource.DataSource getClientDownloadSource(){

        return null;
    }


    /**
     *
     * Call-back of ACOP after all actions within process of downloading the client
     * are complete.
     *
     * @param requestLevelDownload not used.
     */
    public void clientDownloadComplete(boolean requestLevelDownload) {

        numDownloadComplete++;

        if (classBugs) {
            System.out.println("Events, clientDownloadComplete()");
        }

        // The flag is cleared before setup, so any later download-complete call returns at once,
        // and the observation is built only once.
        if (!initialDownload) {

            return;
        }

        initialDownload = false;


        watchClockItem = new EventDataItem();
        watchClockItem.setUsage("Events OAC");
        watchClockItem.suppressRMI();

        // All entries are built and added before startObserving, so the event 0 walk over
        // clockEntries always finds them filled.
        clockEntries = new ClockEntry[NUM_CLOCK_EVENTS];

        for (int i = 0; i < NUM_CLOCK_EVENTS; i++) {
            clockEntries[i] = new ClockEntry(i);

            watchClockItem.add(clockEntries[i].clockEvent, clockEntries[i]);

        }   // for/clockEntries/NUM_CLOCK_EVENTS


        watchClockItem.startObserving(
                                new gov.velvetro.controls.daq.datasource.AcceleratorSource(),
                                0L);

// we really want to know about errors that happen
        superCycleErrorData = (OpenAccessClientReadingSettingData)
                    getClientRepository().getClientData("G:E00ERR",
                                                12);

        TimeStamper.addSupercycleClockErrorObserver(this);

// additional special OAC to consider.
       new PreviousMDAT56();

    }   // clientDownloadComplete()


    /*
     * Handle a supercycle error.
     *
     * @param sc the supercycle reported in error.
     */
    public void superCycleClockError(int sc) {

        // This counts into the same counter as superCycleError. The supercycle is passed as an int
        // here, but packed into a 4-byte message there.
        numSuperCycleError++;

        if (superCycleErrorData != null) {
            try {
                superCycleErrorData.setDataAndLog(
                        clientLogger,
                        false,          // alarm status
                        0,              // alarm severity
                        0,              // error code
                        sc,             // the supercycle
                        new Date(),     // current date
                        false);

            } catch(Exception E) {
                System.out.println("Events, set supercycle error " + E);
                E.printStackTrace();
            }

        }   // if/superCycleErrorData


    }   // superCycleClockError/1


    /**
     *
     * Call-back indicating an error in clock activity having occurred.
     *
     * @param sc value of supercycle reported in error.
     * @param d date of when error was reported.
     */
    public void superCycleError(int sc, Date d) {

        numSuperCycleError++;

        // Four bytes hold the single int supercycle value.
        AcnetMessage m = new AcnetMessage(4);
        m.putNextInt(sc);

        if (superCycleErrorData != null) {

            superCycleErrorData.setDataAndLog(
                    clientLogger,
                    false,          // alarm status
                    0,              // alarm severity
                    0,              // error code
                    m.getMessage(), // the supercycle
                    d,              // current date
                    false);

        }   // if/superCycleErrorData


    }   // superCycleError/2


    /**
     *
     * Call-back indicates the client is now fully activated.
     *
     */
    public void clientActivation() {

        numActivation++;

    }  // clientActivation()


    /**
     *
     * Call-back indicates the client is now fully terminated and cleaned up.
     *
     */
    public void clientTermination() {
        numTermination++;
    }   // clientTermination()


    /**
     *
     * Requests statistics be returned.
     *
     */
    public String clientStatistics() {

        return(reportStatistics());

    }   // clientStatistics()


    /**
     *
     * Requests which code represents plotting of changing values over time
     * for the given class.
     *
     */
    @Override
    public int getClientFastTimePlotClassCode(OpenAccessClientData oacd) {

        return(18);


    }   // getClientFastTimePlotClassCode/1

    /**
     *
     * Requests which code represents plotting of a snapshot of an array
     * for the given class.
     *
     */
    @Override
    public int getClientSnapShotPlotClassCode(OpenAccessClientData oacd) {

        return(15);

    }   // getClientSnapShotPlotClassCode/1



    /**
     *
     * Called by ACOP to dump the contents of the pool for one client.
     *
     */
    public String clientDumpPool(boolean localClientInfo, boolean statistics) {

        // With statistics false this returns null whatever localClientInfo is.
        if (statistics) {
            return( clientStatistics());

        } else {
            return( null);
        }

    }   // clientDumpPool/2


    /**
     *
     * Turns debugging output on or off.
     *
     */
    public static void setClassBugs(boolean onOrOff) {

        classBugs = onOrOff;

    }   // setClassBugs/1


    /**
     *
     * Indicates the state of the boolean regulating debugging.
     *
     */
    public static boolean isClassBugs() {

        return(classBugs);

    }   // isClassBugs/0


    /**
     *
     * Presents the pool of this client.
     *
     * @param detailedData adds the repository entries and the clock entries.
     * @param statsFlag adds the statistics.
     * @param beBrief passed on when listing the repository entries.
     *
     */
    public static String dumpPools(boolean localInfo, boolean localStats, boolean idleFlag, boolean currentReadFlag,
                                    boolean detailedData, boolean statsFlag, boolean tertiaryDataFlag, boolean beBrief) {

        StringBuffer sb = new StringBuffer();

        sb.append("OpenAccessClient Events[entries][details][stats]:");

        if (statsFlag) {
            sb.append("\r\n" + reportStatistics());
        }


        // Before any Events exists, only the header and statistics are produced.
        if (detailedData && thisClient != null) {

            sb.append("\r\nRemember, most of the data repository updated only on a read");
            sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, beBrief, beBrief, beBrief));

            // clockEntries stays null until the first download completes.
            if (thisClient.clockEntries != null) {
                for (int i = 0; i < NUM_CLOCK_EVENTS; i++) {
                    sb.append("\r\n" + thisClient.clockEntries[i]);
                }
            }


        }   // if/detailedData


        sb.append("\r\n");

        return(sb.toString());

    }   // dumpPools/8


    /**
     *
     * Used when requesting statistics of all clients.
     *
     */
    public static String reportStatistics() {


        // This is counted before the report is built, so its own line always appears.
        numReportStatistics++;

        StringBuffer sb = new StringBuffer();

        sb.append("\r\nOpenAccessClientStub " + "Events" + ":");

        // Zero counters and null strings are left out of the report.
        if (numStub != 0) {
            sb.append("\r\n\tnumStub: " + numStub);
        }

        if (numDownloads != 0) {
            sb.append("\r\n\tnumDownloads: " + numDownloads);
        }

        if (numDownloadComplete != 0) {
            sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        }

        if (numActivation != 0) {
            sb.append("\r\n\tnumActivation: " + numActivation);
        }

        if (numTermination != 0) {
            sb.append("\r\n\tnumTermination: " + numTermination);
        }

        if (numClockUpdate != 0) {
            sb.append("\r\n\tnumClockUpdate: " + numClockUpdate);
        }

        if (numBeforeReturningData != 0) {
            sb.append("\r\n\tnumBeforeReturningData: " + numBeforeReturningData);
        }

        if (numStatesUpdate != 0) {
            sb.append("\r\n\tnumStatesUpdate: " + numStatesUpdate);
        }


        if (numSuperCycleError != 0) {
            sb.append("\r\n\tnumSuperCycleError: " + numSuperCycleError);
        }


        if (numMultipleCount != 0) {
            sb.append("\r\n\tnumMultipleCount: " + numMultipleCount);
        }

        if (lastMultipleCount != null) {
            sb.append("\r\n\tlastMultipleCount: " + lastMultipleCount);
        }

        if (lastConstructorException != null) {
            sb.append("\r\n\tlastConstructorException: " + lastConstructorException);
        }


        if (lastClearedStatistics != null) {
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }

        if (numReportStatistics != 0) {
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }


        return(sb.toString());

    }   // reportStatistics/0


    /**
     *
     * Used when wanting a "clean slate."
     *
     */
    public static void clearStatistics() {

        // numStub and numReportStatistics are not cleared and keep counting across clears.
        lastClearedStatistics = new Date();

        numDownloads = 0;
        numDownloadComplete = 0;
        numActivation = 0;
        numTermination = 0;
        numClockUpdate = 0;
        numBeforeReturningData = 0;
        numStatesUpdate = 0;
        numSuperCycleError = 0;

        numMultipleCount = 0;
        lastMultipleCount = null;
        lastConstructorException = null;


    }   // clearStatistics/0










/**
 *
 * Class representing the data published to the world for a given
 * clock event.
 *
 */
private class ClockEntry implements DataEventObserver, BeforeReadObserver {

    /*
     * What event is representd by this ClockEntry.
     */
    private int eventNumber;


    /*
     * The name of the data as it is known in ACNET.
     */
    private String sinceName;
    private String supercycleName;
    private String countName;
    private String sumName;
    private String sinceNov05Name;

    /*
     * The ACNET data itself.
     */
    private OpenAccessClientData sinceClockData;
    private OpenAccessClientData supercycleClockData;
    private OpenAccessClientData countClockData;
    private OpenAccessClientData sumClockData;
    private OpenAccessClientData sinceNov05ClockData;

    private OpenAccessClientReadingSettingData sinceNov05SettingClockData;

    /*
     * The watchable object on clock events.
     */
    private ClockEvent clockEvent;


    /*
     * How many microseconds into the current supercycle did we activate.
     */
    private int microsInSupercycle = 0;

    /*
     * The count reported by the last activation.
     */
    private int eventCount = 1;

    /*
     * The sum of event activations since the last supercycle.
     */
    private int sumEvents = 0;


    /*
     * The total number of events, started from the stored setting.
     */
    private int sinceNov05Events = 0;


    /*
     * Store of the last event for time measure.
     */
    private Date lastEvent = null;



    /*
     * Tell us how many updates were seen related to this clock entry.
     */
    private int countClockUpdate = 0;

    /*
     * Tell us how many reads were seen related to this clock entry.
     */
    private int countBeforeReturningData = 0;

    /*
     * How many times this entry's supercycle update logged sums.
     */
    private int countSumLogged = 0;

    /*
     * Whether the time since the previous event is logged on each activation.
     */
    private boolean doLogSinceDifference = false;


    /**
     *
     * Constructor for class.
     *
     */
    public ClockEntry(int n) {

        eventNumber = n;

// Names run from G:E00 up to G:EFF followed by the kind of value.
        String rootName = "G:E";

        // The zero pad keeps the hex part at two digits. Event 5 gives G:E05SNC, and 0x2a gives
        // G:E2aSNC, since toHexString yields lowercase.
        if (eventNumber < 16) { rootName = rootName + "0"; }

// Only events 12 and 15 log the difference from the previous event time.
        if (eventNumber == 12 || eventNumber == 15) {
            doLogSinceDifference = true;

        }   // if/12 or 15


// Begin constructing the ACNET names of the values we intend to publish off
// of this clock event.
        sinceNov05Name = rootName;
        sumName = rootName;
        countName = rootName;
        supercycleName = rootName;
        sinceName = rootName;

        // For 0 through 255 the mask changes nothing.
        String eventHex = Integer.toHexString(eventNumber & 0xff);

        sinceName = sinceName + eventHex + "SNC";
        supercycleName = supercycleName + eventHex + "SCT";
        countName = countName + eventHex + "NUM";
        sumName = sumName + eventHex + "SUM";
        sinceNov05Name = sinceNov05Name + eventHex + "TOT";


        // One 4-byte message is reused. The put index is reset to 0 before each int, so every
        // value starts at the front.
        AcnetMessage m = new AcnetMessage(4);

        try {

// Look up the data to publish.
            sinceClockData = getClientRepository().getClientData(
                                                            sinceName,
                                                            12);

            supercycleClockData = getClientRepository().getClientData(
                                                            supercycleName,
                                                            12);

            countClockData = getClientRepository().getClientData(
                                                            countName,
                                                            12);

            sumClockData = getClientRepository().getClientData(
                                                            sumName,
                                                            12);

            sinceNov05ClockData = getClientRepository().getClientData(
                                                            sinceNov05Name,
                                                            12);


            // The same name is fetched again with 13 and cast. If the cast fails, the
            // ClassCastException lands in the catch below.
            sinceNov05SettingClockData = (OpenAccessClientReadingSettingData)
                        getClientRepository().getClientData(sinceNov05Name,
                                                    13);



            sinceClockData.setAlarmScanWhenMonitored(true);
            supercycleClockData.setAlarmScanWhenMonitored(true);
            countClockData.setAlarmScanWhenMonitored(true);
            sumClockData.setAlarmScanWhenMonitored(true);

            sinceNov05ClockData.setAlarmScanWhenMonitored(true);
            sinceNov05SettingClockData.setAlarmScanWhenMonitored(true);

            // supercycleClockData is not registered as observed here.
            sinceClockData.addObserver(this);
            countClockData.addObserver(this);
            sumClockData.addObserver(this);
            sinceNov05ClockData.addObserver(this);
            sinceNov05SettingClockData.addObserver(this);


            m.setPutIndex(0);
            m.putNextInt(0);
            // Initial values are dated when the client was constructed.
            supercycleClockData.setData(false, 0, 0, m.getMessage(), clientActivationDate, false);

            m.setPutIndex(0);
            m.putNextInt(eventCount);
            countClockData.setData(false, 0, 0, m.getMessage(), clientActivationDate, false);

            m.setPutIndex(0);
            m.putNextInt(sumEvents);
            sumClockData.setData(false, 0, 0, m.getMessage(), clientActivationDate, false);


// Start the total from the stored setting.
            sinceNov05Events = (int) sinceNov05SettingClockData.getScaled(0);

            clockEvent = new ClockEvent(eventNumber);

            // This Date(0) is the never-activated marker tested in beforeReturningData.
            lastEvent = new Date(0);


        } catch(Exception E) {

            // The stack trace prints only for the first failure, or the first one after
            // clearStatistics. Later failures only replace the message.
            if (lastConstructorException == null) {
                E.printStackTrace();
            }

            lastConstructorException = "ConstructorException, " + sinceName + ", " + supercycleName + ", " +
                                     countName + ", " + sumName +
                                     ", " + sinceClockData + ", " + supercycleClockData + ", " +
                                     countClockData + ", " + sumClockData + " " + E;

            System.out.println(lastConstructorException);

        }   // catch/


    }   // constructor/1



    /**
     *
     * Called upon an activation of the observed ClockEvent.  Event 0 marks the
     * supercycle: it logs and resets the sums of all entries.
     *
     * @param source the ClockEvent producing the update.
     * @param ignored the ClockEvent carrying the activation date and count.
     */
    public synchronized void update(DataEvent source, DataEvent ignored) {

        numClockUpdate++;
        countClockUpdate++;

        AcnetMessage m = new AcnetMessage(4);

        // This is taken before the event 0 branch, so the sums logged at a supercycle carry the
        // date of this activation.
        lastEvent = ignored.getDate();

        ClockEvent ce = (ClockEvent) ignored;

        if (eventNumber == 0) {

            if (haveSeenSuperCycle) {

                // Only event 0 gets here. It walks every entry, so all 256 entries must exist
                // before any update arrives. Sums are logged only once a previous event 0 has been
                // seen, so the partial first supercycle is never logged. Entries whose sum is 0
                // log neither their sum nor their total.
                for (int i = 0; i < NUM_CLOCK_EVENTS; i++) {

                    if (clockEntries[i].sumEvents != 0) {

                        m.setPutIndex(0);
                        m.putNextInt(clockEntries[i].sumEvents);
                        clockEntries[i].sumClockData.setDataAndLog(
                                                        clientLogger,
                                                        false, 0, 0,
                                                        m.getMessage(),
                                                        lastEvent,
                                                        false);

                        countSumLogged++;

                        m.setPutIndex(0);
                        m.putNextInt(clockEntries[i].sinceNov05Events);
                        // The same message goes to the setting (property 13) and the reading
                        // (property 12) of the TOT name. The stored setting therefore keeps the
                        // running total that the constructor reads back to start from.
                        clockEntries[i].sinceNov05SettingClockData.setData(
                                                        true, 0, 0, m.getMessage(), lastEvent, false);
                        clockEntries[i].sinceNov05ClockData.setDataAndLog(
                                                        clientLogger,
                                                        false, 0, 0,
                                                        m.getMessage(),
                                                        lastEvent,
                                                        false);

                    }   // if/0

                }   // for/NUM_CLOCK_EVENTS

            }   // if/seen supercycle


// Reset all sums and start all micros at 0
            haveSeenSuperCycle = true;

            // This resets every entry, including event 0's own. Event 0's count is then added
            // below, so right after a supercycle event 0's sum equals its own count, e.g. 1.
            for (int i = 0; i < NUM_CLOCK_EVENTS; i++) {
                clockEntries[i].sumEvents = 0;
                clockEntries[i].microsInSupercycle = 0;

            }   // for/clockEntries/NUM_CLOCK_EVENTS


        }   // if/event 0

// A count other than 1 means the event reported more than one activation.
        int count = ce.count();

        // A change is logged only when the new count is not 1. A return to 1 updates eventCount
        // silently, and because eventCount starts at 1, normal activations never log.
        if (count != eventCount) {

            eventCount = count;

            if (eventCount != 1) {

                numMultipleCount++;
                lastMultipleCount = ClockEntry.this + ", count: " + count + ", at: " + lastEvent;

                m.setPutIndex(0);
                m.putNextInt(eventCount);
                countClockData.setDataAndLog(
                               clientLogger,
                            false, 0, 0,
                            m.getMessage(),
                            lastEvent,
                            false);

            }   // if/eventCount does not indicate normal event activation

        }   // if/eventCount registered changed


        if (haveSeenSuperCycle) {

// Store the microsecond offset to the beginning of the current
// supercycle, kept to the low-order 32 bits.
            microsInSupercycle = (int)(ce.timeInSuperCycle() & 0xffffffffL);

            m.setPutIndex(0);
            m.putNextInt(microsInSupercycle);
            supercycleClockData.setDataAndLog(
                           clientLogger,
                        false, 0, 0,
                        m.getMessage(),
                        lastEvent,
                        false);


            if (doLogSinceDifference) {

// Milliseconds since the previous event.
                int mEvent = (int)(lastEvent.getTime() -
                   ClockEventDecoder.millisPreviousEvent(eventNumber));

// Only differences other than 66 or 67 ms are logged.
                if ((mEvent != 0x42 &&
                    mEvent != 0x43 ) ) {

                    m.setPutIndex(0);
                    m.putNextInt(mEvent);
                    sinceClockData.setDataAndLog(
                            clientLogger,
                            false, 0, 0,
                            m.getMessage(),
                            lastEvent,
                            false);

                    if (classBugs) {
                        System.out.println("event: " + eventNumber + ", since: " + mEvent);
                    }


                }   // if/mEvent

            }   // if/doLogSinceDifference




        }   // if/seen supercycle

// Sum for the current supercycle.
        sumEvents += count;

// The running total.
        sinceNov05Events += count;


    }   // update/2


    /**
     *
     * Called before read actions made against this OAC occur; fills in the
     * current value of the data being read.
     *
     * @param clockUpdate sources the update that brought us here.
     * @param oacd is that update destination data also being read.
     * @param daq typically describes the data being read.
     * @param readFlags regulate ACOP's reading the data.
     * @param dataDate is the update supplied date of acquisition.
     *
     */
    public int beforeReturningData(DataEvent clockUpdate, OpenAccessClientData oacd, WhatDaq daq, int readFlags, Date dataDate) {

        numBeforeReturningData++;
        countBeforeReturningData++;

        AcnetMessage m = new AcnetMessage(4);

        // Matching is by identity, so each entry answers only for its own data objects.
        // supercycleClockData has no branch here and is written only in update.
        if (oacd == sinceClockData) {

// Before any activation the since time is the largest value; an event
// after the read date counts as 0.
            long lastEventTime = lastEvent.getTime();
            long todayTime = dataDate.getTime();
            int since;

            // lastEvent starts as Date(0), so an entry that has never been activated reports the
            // largest int.
            if (lastEventTime == 0) {

                since = 0x7fffffff;

            } else if (lastEventTime > todayTime) {

                // An activation dated after the read date gives 0 rather than a negative value.
                since = 0;

            } else {

                // For example, a read at 5000 ms and an event at 3500 ms give 1500. The cast keeps
                // only differences below 2^31 ms, about 24.8 days, intact.
                since = (int) (todayTime - lastEventTime);

            }   // if/lastEventTime

            m.setPutIndex(0);
            m.putNextInt(since);
            // The since value is dated with the read date. The other values are dated with the
            // last activation.
            sinceClockData.setData(false, 0, 0, m.getMessage(), dataDate, false);


        } else if (oacd == sumClockData) {

            m.setPutIndex(0);
            m.putNextInt(sumEvents);
            sumClockData.setData(false, 0, 0, m.getMessage(), lastEvent, false);


        } else if (oacd == countClockData) {

            m.setPutIndex(0);
            m.putNextInt(eventCount);
            countClockData.setData(false, 0, 0, m.getMessage(), lastEvent, false);


        } else if (oacd == sinceNov05ClockData) {

            m.setPutIndex(0);
            m.putNextInt(sinceNov05Events);
            sinceNov05ClockData.setData(false, 0, 0, m.getMessage(), lastEvent, false);


        } else if (oacd == sinceNov05SettingClockData) {

            m.setPutIndex(0);
            m.putNextInt(sinceNov05Events);
            sinceNov05SettingClockData.setData(false, 0, 0, m.getMessage(), lastEvent, false);

        }   // if/oacd/clock data


        return(0);

    }   // beforeReturningData/5



    /**
     *
     * A readable representation of this entry.
     *
     * @return String representing most everything about this object except for the massive data store.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append(sinceName + ", " + eventNumber + ", " + lastEvent + ", clockUpdates: " + countClockUpdate +
                  ", reads: " + countBeforeReturningData + ", sumLogged: " + countSumLogged);

        return(sb.toString());

    }   // toString/0




}   // class/ClockEntry








/**
 *
 * Class used to capture periodically the onboard variable storing the
 * previous MDAT56 localization.
 *
 */
private class PreviousMDAT56 implements ReadingCallback, gov.velvetro.controls.daq.events.DataEventObserver {

    private static final int NUM_EVENTS = 8;


    /*
     * Sets the skipping of the first n cycle clock event updates.
     */
    private int skipCount = 2;

    /*
     * On-board stored value.
     */
    private OpenAccessClientReadingSettingData previousMDat56Data = null;


    /*
     * The clock events on which the previous reading is published.
     */
    private int events[] = {0x20, 0x21, 0x23, 0x29, 0x2a, 0x2b, 0x2d, 0x2e};
    /**
     * NUM_EVENTS must agree with the length of events.
     */
    private ClockEvent clockEvents[] = new ClockEvent[NUM_EVENTS];

    /*
     * Captured data.
     */
    private double currentReading = 0;
    private double previousReading = 0;
    private double cycleReading = 0;
    private double previousCycleReading = 0;

/*
 * What event number elicited current reading.
 */
    private int currentEvent = 0;

/*
 * Epoch time value.
 */
    private long currentReadingTime = 0;
    private long previousReadingTime = 0;
    private long cycleReadingTime = 0;
    private long previousCycleReadingTime = 0;
    private long currentEventTime = 0;
    private long previousEventTime = 0;


/*
 * The event number associated with the reading.
 */
    private int previousEvent = 0;
    private int cycleEvent = 0;
    private int previousCycleEvent = 0;




/*
 * Discover stored value and monitor the clock events indicated.
 */
    public PreviousMDAT56() {

        // A failed lookup only prints a message. Publishing is then skipped in update.
        previousMDat56Data = (OpenAccessClientReadingSettingData) getClientRepository().
                                                    getClientData("G:PMDT56", 12);
        if (previousMDat56Data == null) {

            System.out.println("PreviousMDAT56, cannot locate device");

        }   // if/previousMDat56Data == null


        for (int i = 0; i < NUM_EVENTS; i++) {

            clockEvents[i] = new ClockEvent(events[i]);
            clockEvents[i].addObserver(this);

        }   // for/events/NUM_EVENTS


// Read I:VMDT56 every 66 ms.

        try {

            AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
            adi.addDevice(new AcceleratorDevice("I:VMDT56"));

            // getDaqUser comes from thisClient, which is set by the time clientDownloadComplete
            // builds this object.
            DaqJob job = new DaqJob(new gov.velvetro.controls.daq.datasource.AcceleratorSource(),
                                        new gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition(this),
                                        adi,
                                        new DeltaTimeEvent(66L),
                                        thisClient.getDaqUser(),
                                        new DaqJobControl(null, null, null, true));

            job.setLocalJob();
            job.start();
            job.waitForCompletion();

        } catch(Exception E) {

            // A failed start is reported by mail, and the clock observers stay registered.
            System.out.println("PreviousMDAT56 job.start failed " + E);
            E.printStackTrace();
            Monitor.alertEngineMail("PreviousMDAT56", "job failed");

        }   // catch/


    }   // constructor/0


 /**
  *
  * Call-back for reading of device I:VMDT56.
  *
  * @param wd         describes the data read.
  * @param userInfo   the requesting client's user supplied information supplied on the request.
  * @param errorCode  not "0" for a problem with data transfer or device reading.
  * @param d          the date of the reading.
  * @param ctx        the context of the reading.
  * @param rd         the value read.
  *
  */
    @Override
    public void reading(WhatDaq wd, int userInfo, int errorCode, Date d, CollectionContext ctx, double rd) {

        // Error readings are dropped without touching any stored value.
        if (errorCode != 0) {

            if (classBugs) {
                System.out.println("PreviuousMDAT56 reading error: " + Integer.toHexString(errorCode & 0xffff) + wd.toString());
            }

            return;

        }   // if/error

        synchronized(this) {

            // Unchanged readings return here before anything is shifted, so previousReading always
            // holds the last value that differed from the current one, and currentReadingTime is
            // when the current value first appeared, not when it was last read.
            if (rd == currentReading) {
                return;
            }

            previousReading = currentReading;
            previousReadingTime = currentReadingTime;

            currentReading = rd;
            currentReadingTime = d.getTime();

            if (classBugs) {
                System.out.println("PreviousMDAT56, now: " + currentReading + ", was: " + previousReading +
                                ", from: " + new Date(previousReadingTime) +
                                ", at: " + d + ", " + d.getTime());
            }   // if/classBugs

        }   // synchronized/this



    }   // reading/6


    /**
     * @param observed from which we are getting an update.
     * @param ignored the event carrying the activation date.
     */
    public void update(DataEvent observed, DataEvent ignored) {

        int prev = 0;
        int ev = -1;

        int i;
        // This is an empty-body search by identity. When it falls through, i equals NUM_EVENTS.
        for (i = 0; i < NUM_EVENTS && observed != clockEvents[i]; i++);

        if (i >= NUM_EVENTS) {

            System.out.println("PreviousMDAT56, cannot locate event " + currentEvent);

            return;

        }   // if/event not found



        previousEvent = currentEvent;
        previousEventTime = currentEventTime;

        currentEvent = events[i];
        currentEventTime = ignored.getDate().getTime();


        // prev only selects the debug print at the end.
        if (cycleReading != currentReading ||
            previousEvent != currentEvent) {
            prev = 1;
        }

synchronized(this) {

/*
 * A reading changed within the last second belongs to this cycle, so
 * the one before it is used.
 */

if ((System.currentTimeMillis() - currentReadingTime) < 1000l) {

    cycleReading = previousReading;
    cycleReadingTime = previousReadingTime;


} else {

    cycleReading = currentReading;
    cycleReadingTime = currentReadingTime;

}

}   // synchronized/this

        // The published value is attributed to the event received before this one.
        cycleEvent = previousEvent;

        // Cycle values are still worked out on the first two events, but nothing is published
        // until the third.
        if (skipCount > 0) {

            skipCount--;

            return;

        }   // if/skip events count

        if (previousMDat56Data != null) {

            try {

                // This is dated with the current time rather than the event date.
                previousMDat56Data.setDataAndLog(
                                        clientLogger,
                                        false,          // alarm status
                                        0,              // alarm severity
                                        0,              // error code
                                        cycleReading,   // the previous reading
                                        new Date(),     // this time
                                        false);

            } catch(Exception E) {
                System.out.println("Events, set previousMDat56Data " + E);
                E.printStackTrace();
            }

        }   // if/previousMDat56Data


        if (prev != 0 && classBugs) {
            System.out.println("\tOn receipt of event 0x" + Integer.toHexString(events[i] & 0xff) +
                                ", establish reading of " + cycleReading +
                                " from previous event 0x" + Integer.toHexString(cycleEvent & 0xff) +
                                " at " + ignored.getDate() + ", " + ignored.getDate().getTime() +
                                "\r\n\t\t(ev-rd): " + (ignored.getDate().getTime() - cycleReadingTime) +
                                ", (now-rd): " + (System.currentTimeMillis() - cycleReadingTime) +
                                ", (now-current): " + (System.currentTimeMillis() - currentReadingTime));
        }


    }   // update/2




}   // class/PreviousMDAT56




}   // class/Events
