/*
 * Gathers beam loss monitor arrays, per-event reset sums and charges, and chipmunk readings each
 * time a timer-driven state request starts two data jobs. It then logs absolute values, per-event
 * deltas and totals, and keeps hourly chipmunk backgrounds and charge-normalized integrations. The
 * timer calls update(), which issues the state request. DataReturns decodes each reply into shared
 * arrays and, at completion, logs and hands the beam flag and totals to
 * ChipmunkReturns.endCollection. Whichever of endCollection or the last chipmunk reply arrives
 * second starts a worker thread that runs the background step and then the integration step. Every
 * logged device is also assigned to one of eighteen logger lists.
 */
package gov.velvetro.controls.daq.oac.clients.blmlog;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.bugs.FileDumpPools;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.consolidate.StatesRequest;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingAssignmentInterface;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.pool.RepetitiveDaqPool;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The constructor starts both data jobs and the timer, so building an instance is enough to begin
 * collecting. Each new instance overwrites the static clientStub, dataReturns and eclmdr
 * references that the static dump and statistics methods read.
 */
public class EventCycleLossMonitorDataRepository implements DataEventObserver,
        DataLoggerClientLoggingAssignmentInterface {

    /* generic class stuff */
    private static boolean classBugs = false;
    /**
     * Incremented on every reportStatistics() call, including calls made from dumpPools and
     * dumpAcnetDiagnostics; clearStatistics does not reset it.
     */
    private static int numReportStatistics = 0;
    /**
     * Set by clearStatistics and only printed by reportStatistics, so a null value means the
     * counters have been running since class load.
     */
    private static Date lastClearedStatistics = null;

    /* statistics */
    private static int numDataCollectionInProgress = 0;
    /**
     * These counters are static, so every instance adds to the same totals; reportStatistics
     * prints only the non-zero ones and clearStatistics zeroes them all.
     */
    private static int numCollectionEvent = 0;
    private static int numCollectionStarted = 0;
    private static int numCollectionRestarted = 0;
    private static int numReceiveData = 0;
    private static int numReceiveChipmunkData = 0;
    private static int numReceiveDataError = 0;
    private static int numReceiveChipmunkDataError = 0;
    private static int numResetsCollected = 0;
    private static int numResetsCollectedException = 0;
    private static int numChargesCollected = 0;
    private static int numChargesCollectedException = 0;
    private static int numUnexpectedWhatDaq = 0;
    private static int numDataReturnShort = 0;
    private static int numLosses = 0;
    private static int numReadingsException = 0;
    private static int numComplete = 0;
    private static int numCompleteOkay = 0;
    private static int numCompleteInError = 0;
    private static int numChipmunkComplete = 0;
    private static int numNoLocalLogger = 0;
    private static int numResetsLogged = 0;
    private static int numTotalsLogged = 0;
    private static int numChargesLogged = 0;
    private static int numResetsCleared = 0;
    private static int numChipmunkChargeRange = 0;
    private static int numChipmunkBackgroundBeam = 0;
    private static int numChipmunkBackgroundNoBeam = 0;
    private static int numChipmunkIntegrationBeam = 0;
    private static int numChipmunkIntegrationNoBeam = 0;
    /**
     * Milliseconds from the state event that started the last loss collection to the completion
     * handling in DataReturns.update.
     */
    private static long lastCollectionElapsedTime = 0;
    /**
     * Holds the WhatDaq text and the low sixteen bits of the failing status in hex; the next field
     * does the same for chipmunk replies.
     */
    private static String lastReceiveDataError = null;
    private static String lastReceiveChipmunkDataError = null;
    private static String lastReceiveDataException = null;
    private static String lastReceiveChipmunkDataException = null;
    /**
     * Text describing the latest unexpected device, or the latest short loss reply, seen by
     * receiveData.
     */
    private static String lastComplaint = null;
    private static String lastWhy = null;
    /**
     * Time of the latest diagnostics dump; dumpAcnetDiagnostics uses it to allow at most one full
     * dump per two hours, and clearStatistics leaves it alone.
     */
    private static Date lastDumpAcnetDiagnostics = null;

    /* more statistics */
    private static int numContiguousCollectionsMissedBusy = 0;

    /* error cache */
    private static AcnetError.AcnetErrorCache blmErrorCache = new AcnetError.AcnetErrorCache();
    
    /* error cache */
    private static AcnetError.AcnetErrorCache chipmunkErrorCache = new AcnetError.AcnetErrorCache();

    /* definitions */
    private static final int NUMBER_DATA_POINTS = 40;
    /**
     * Index 39, the last of the 40 points; the loss-delta trace and the LMCSUM and LMLSUM array
     * ranges use it.
     */
    private static final int LAST_DATA_POINT = NUMBER_DATA_POINTS - 1;
    /**
     * Every array has twelve slots, but the constructor fills only eleven reset events, so
     * resetEvents[11] stays 0 while its sums and charges are still decoded and walked by the
     * completion loop.
     */
    private static final int NUMBER_RESET_EVENTS = 12;
    private static final int NUMBER_RESET_EVENTS_IN_USE = NUMBER_RESET_EVENTS - 1;
    /**
     * Must match the 70 names the constructor writes into lossNames; nameToIndex, readings and
     * chipmunkLosses are all sized from it.
     */
    private static final int NUMBER_LOSS_MONITORS = 70;

    /**
     * Must match the 52 names written into chipmunkNames; the chipmunk device arrays and the
     * ChipmunkReturns arrays are all sized from it.
     */
    private static final int NUMBER_CHIPMUNKS = 52;

    /**
     * Bytes expected per loss monitor or charges reply: 12 events times 40 points times 8 bytes
     * per double gives 3840. receiveData counts a loss reply shorter than this as short and
     * decodes nothing from it.
     */
    private static final int DATA_RETURN_LENGTH = NUMBER_RESET_EVENTS
            * NUMBER_DATA_POINTS * 8;

    /**
     * Bytes requested for the reset sums, one double per event: 12 times 8 gives 96.
     */
    private static final int RESETS_LENGTH = NUMBER_RESET_EVENTS * 8;

    /* collection states */
    private static final short BLMLOG_COLLECT = 1;
    /**
     * BLMLOG_COLLECT is the state that the timer requests to start both jobs. The integration and
     * background values are requested after ChipmunkIntegration and ChipmunkBackground log their
     * results.
     */
    private static final short BLMLOG_INTEGRATION = 2;
    private static final short BLMLOG_BACKGROUND = 3;

    /* loss names */
    private String[] lossNames;

    /* chipmunk names */
    private String[] chipmunkNames;

    /* chipmunk backgrounds */
    private OpenAccessClientReadingSettingData[] backgroundDevices;

    /* chipmunk integrations */
    private OpenAccessClientReadingSettingData[] integrationDevices;

    /* chipmunk trip limits */
    private OpenAccessClientReadingSettingData[] tripLimitDevices;

    /* chipmunk losses */
    private OpenAccessClientReadingSettingData[] chipmunkLosses;

    /* normalize charge */
    private OpenAccessClientReadingSettingData normalizedChargeDevice;

    /* normalize charge */
    private OpenAccessClientReadingSettingData normalizedTotalChargeDevice;

    /* normalize charge data point */
    private OpenAccessClientReadingSettingData normalizedChargeIndex;

    /* normalize charge lower limit */
    private OpenAccessClientReadingSettingData normalizedChargeLowerLimitReading;

    /* normalize charge lower limit */
    private OpenAccessClientReadingSettingData normalizedChargeLowerLimitSetting;

    /* normalize charge range */
    private OpenAccessClientReadingSettingData normalizedChargeRangeReading;
    /**
     * ChipmunkIntegration reads the range and lower-limit Setting fields back as its abort limits.
     * The Reading fields receive the computed percent variation and the charge per reset.
     */
    private OpenAccessClientReadingSettingData normalizedChargeRangeSetting;

    /* normalize charge */
    private OpenAccessClientReadingSettingData normalizedChargeAverage;

    /* max normalized loss */
    private OpenAccessClientReadingSettingData normalizedMax;

    /* max normalized loss */
    private OpenAccessClientReadingSettingData normalizedMaxIndex;

    /* charges and resets */
    private String sumsName;
    /**
     * Base names of the reset-sum and charges devices; receiveData matches trimmed WhatDaq names
     * against them, and the completion builds logged record names from them by adding an index
     * suffix.
     */
    private String chargesName;
    /**
     * Reset event codes, one per slot of the sum and charge arrays; the slot holding 0x10 is
     * treated as the quiet period and is left out of every total.
     */
    private int resetEvents[];

    /**
     * Maps each loss monitor name to its position in lossNames, which is also its row in readings.
     */
    private HashMap<String, Integer> nameToIndex;

    /* data requests */
    private DaqJob job;

    /* data collection */
    private StateEvent lossGatherEvent;
    /**
     * Both fields are set to the same StateEvent object, so the loss and chipmunk jobs start on
     * the same state.
     */
    private StateEvent chipmunkGatherEvent;

    /* data collection user */
    private DaqUser user;

    /* logger */
    private DataLoggerDisposition logger = null;
    /**
     * logger writes the loss, charge and total records; clientLogger is passed to the
     * setDataAndLog and pushClientLogger calls of the chipmunk steps. The completion looks both up
     * again if logger is still null.
     */
    private DataLoggerClientLoggingDisposition clientLogger = null;

    /* acnet data collection class */
    private static DataReturns dataReturns = null;
    /**
     * Wall-clock milliseconds when lossGatherEvent last fired; it stamps every record logged for
     * that collection and is the base of the one-millisecond delta timestamps.
     */
    private long lastCollectionTime;

    /* client stub */
    private static Blmlog clientStub = null;

    /* save history */
    private double[][][] readings;
    /**
     * Indexed [monitor][reset event][point]. readings is overwritten by each reply;
     * readingsPrevious holds the values as of the last logged delta or the first collection, and
     * the difference between the two is what gets logged.
     */
    private double[][][] readingsPrevious;

    /* reset sums and charges */
    private double[] resetSums;
    /**
     * Latest decoded reset counts and charge arrays per event, written by receiveData and read at
     * completion and by ChipmunkIntegration.
     */
    private double[][] resetCharges;

    /* previous */
    private double[] resetSumsPrevious;
    private double[][] resetChargesPrevious;
    /**
     * Per event, true once one collection has been stored as a baseline; deltas for that event are
     * logged only while it is true, and a reset count that goes backwards clears it.
     */
    private boolean[] havePrevious;

    /* collection error */
    private int collectionError = 0;

    /* collection state */
    private boolean dataCollectionInProgress;
    /**
     * Periodic timer, 15 seconds under test and 2 minutes otherwise; each firing issues the
     * collect state request.
     */
    private DeltaTimeEvent collectionEvent;
    /**
     * True until the first error-free completion finishes its event loop; while it is set, every
     * event logs absolute values and stores baselines without the reset or charge checks.
     */
    private boolean firstCollection;

    // Reading devices
    private OpenAccessClientReadingSettingData totalLossesReading = null;
    private OpenAccessClientReadingSettingData totalChargesReading = null;
    /**
     * Repository entries for the summed resets, charges and losses, written with putScaled after a
     * completion that counted at least one reset.
     */
    private OpenAccessClientReadingSettingData totalResetsReading = null;

    // last reset events
    private OpenAccessClientReadingSettingData lastResetEventReading = null;
    /**
     * Holds the event code once per counted reset in the latest completion, in reset-event order;
     * its last entry becomes the last-reset-event value.
     */
    private List<Double> lastResetEvents;

    /* chipmunk stuff */
    private ChipmunkReturns chipmunks = null;

    /* current instance */
    private static EventCycleLossMonitorDataRepository eclmdr = null;

    /* log file */
    private OpenAccessClientLog logFile = null;

    /* assign lists */
    private HashMap<String, Integer> assignListMap = new HashMap<String, Integer>();
    private boolean honorPreviousAssignments = false;
    private boolean honorPreviousAssignmentsCheck = false;
    /**
     * honorPreviousAssignmentsCheck records that the assignment lists have been created;
     * assignmentsDatabaseWriteNeeded tells clientWriteDatabase that a new name was assigned since
     * the last write.
     */
    private boolean assignmentsDatabaseWriteNeeded = true;

    /**
     * Highest list id, which gives 18 logger lists numbered 0 to 17 that assignList fills in
     * rotation.
     */
    private static final int DYNAMIC_MAX_LIST = 17;
    /**
     * One list of DeviceRequests per logger list id, created by the first assignList call.
     */
    private List<DeviceRequest>[] assignments = null;
    /**
     * Count of distinct names assigned so far; this value modulo 18 picks the next list.
     */
    private int lastAssignment = 0;

    /*
     * constructor
     */
    @SuppressWarnings("unchecked")
    public EventCycleLossMonitorDataRepository(Blmlog clientStub) {

        // The stub goes into a static field, so dumpPools and any later instance see the most
        // recent one.
        EventCycleLossMonitorDataRepository.clientStub = clientStub;
        logFile = EventCycleLossMonitorDataRepository.clientStub
                .getClientLogFile();
        // eclmdr lets the static dumpPools reach this instance's chipmunk state.
        eclmdr = this;

        // event cycles with reset sums, the last entry is not in use
        resetEvents = new int[NUMBER_RESET_EVENTS];

        int r = 0;
        // Each code is parsed from hex, so "11" gives 0x11 = 17; the completion compares these
        // values and writes them in decimal into the delta record names.
        resetEvents[r++] = Integer.parseInt("11", 16);
        resetEvents[r++] = Integer.parseInt("12", 16);
        resetEvents[r++] = Integer.parseInt("13", 16);
        resetEvents[r++] = Integer.parseInt("14", 16);
        resetEvents[r++] = Integer.parseInt("15", 16);
        resetEvents[r++] = Integer.parseInt("16", 16);
        resetEvents[r++] = Integer.parseInt("17", 16);
        resetEvents[r++] = Integer.parseInt("19", 16);
        resetEvents[r++] = Integer.parseInt("1c", 16);
        resetEvents[r++] = Integer.parseInt("1d", 16);

        // quiet period, not added to the totals
        resetEvents[r++] = Integer.parseInt("10", 16);

        // number of resets in the last cycle, and the number of charges
        // for each cycle.
        resetSums = new double[NUMBER_RESET_EVENTS];
        // The previous sums start at zero, so on the first completion each delta equals the whole
        // sum.
        resetSumsPrevious = new double[NUMBER_RESET_EVENTS];

        // one flag per reset event, set once a previous collection is saved
        havePrevious = new boolean[NUMBER_RESET_EVENTS];

        dataCollectionInProgress = false;

        for (int i = 0; i < NUMBER_RESET_EVENTS; i++) {
            havePrevious[i] = false;
        }

        // The sums device is read by the job as one whole array and logged per slot, as
        // sumsName[r] for absolute values or sumsName[event code] for deltas.
        sumsName = "B:LMSCE";

        // assignList records each distinct device name once and gives it the next list in
        // rotation, so the order of these calls fixes the list ids.
        assignList(sumsName + "[0:29]");

        chargesName = "B:LMSCHG";
        assignList(chargesName + "[0:29]");

        // and the status events
        assignList("Z:BLMLOG");

        // initialize the names of the loss names array
        lossNames = new String[NUMBER_LOSS_MONITORS];

        // This order fixes each monitor's row in readings and the order in which the loss job's
        // item receives the devices further down.
        int i = 0;
        lossNames[i++] = "B:LMS021";
        lossNames[i++] = "B:LMS011";
        lossNames[i++] = "B:LMS023";
        lossNames[i++] = "B:LMS024";
        lossNames[i++] = "B:LMS025";
        lossNames[i++] = "B:LMS026";
        lossNames[i++] = "B:LMS121";
        lossNames[i++] = "B:LMS122";
        lossNames[i++] = "B:LMS123";
        lossNames[i++] = "B:LMS124";
        lossNames[i++] = "B:LMS125";
        lossNames[i++] = "B:LMS126";
        lossNames[i++] = "B:LMSQ7";
        lossNames[i++] = "B:LMSMV2";
        lossNames[i++] = "B:LMSQ10";
        lossNames[i++] = "B:LMSDEB";
        lossNames[i++] = "B:LMSH21";
        lossNames[i++] = "B:LMSH22";
        lossNames[i++] = "B:LMSQ16";
        lossNames[i++] = "B:LMSDCS";
        lossNames[i++] = "B:LMSDF1";
        lossNames[i++] = "B:LMSDF2";

        lossNames[i++] = "B:LMSL01";
        lossNames[i++] = "B:LMSL02";
        lossNames[i++] = "B:LMSL03";
        lossNames[i++] = "B:LMSL04";
        lossNames[i++] = "B:LMSL05";
        lossNames[i++] = "B:LMSL06";
        lossNames[i++] = "B:LMSL07";
        lossNames[i++] = "B:LMSL08";
        lossNames[i++] = "B:LMSL09";
        lossNames[i++] = "B:LMSL10";
        lossNames[i++] = "B:LMSL11";
        lossNames[i++] = "B:LMSL12";
        lossNames[i++] = "B:LMSL13";
        lossNames[i++] = "B:LMSL14";
        lossNames[i++] = "B:LMSL15";
        lossNames[i++] = "B:LMSL16";
        lossNames[i++] = "B:LMSL17";
        lossNames[i++] = "B:LMSL18";
        lossNames[i++] = "B:LMSL19";
        lossNames[i++] = "B:LMSL20";
        lossNames[i++] = "B:LMSL21";
        lossNames[i++] = "B:LMSL22";
        lossNames[i++] = "B:LMSL23";
        lossNames[i++] = "B:LMSL24";

        lossNames[i++] = "B:LMSS01";
        lossNames[i++] = "B:LMSS02";
        lossNames[i++] = "B:LMSS03";
        lossNames[i++] = "B:LMSS04";
        lossNames[i++] = "B:LMSS05";
        lossNames[i++] = "B:LMSS06";
        lossNames[i++] = "B:LMSS07";
        lossNames[i++] = "B:LMSS08";
        lossNames[i++] = "B:LMSS09";
        lossNames[i++] = "B:LMSS10";
        lossNames[i++] = "B:LMSS11";
        lossNames[i++] = "B:LMSS12";
        lossNames[i++] = "B:LMSS13";
        lossNames[i++] = "B:LMSS14";
        lossNames[i++] = "B:LMSS15";
        lossNames[i++] = "B:LMSS16";
        lossNames[i++] = "B:LMSS17";
        lossNames[i++] = "B:LMSS18";
        lossNames[i++] = "B:LMSS19";
        lossNames[i++] = "B:LMSS20";
        lossNames[i++] = "B:LMSS21";
        lossNames[i++] = "B:LMSS22";
        lossNames[i++] = "B:LMSS23";
        lossNames[i++] = "B:LMSS24";

        // i ends at 70 here, so every loss monitor name is assigned a list.
        for (int c = 0; c < i; c++) {
            assignList(lossNames[c] + "[0:29]");
        }

        // initialize the names of the chipmunks
        chipmunkNames = new String[NUMBER_CHIPMUNKS];

        // This order fixes each chipmunk's slot in the chipmunk arrays and the order in which they
        // are added to the chipmunk job.
        i = 0;
        chipmunkNames[i++] = "G:RD0238";
        chipmunkNames[i++] = "G:RD0239";
        chipmunkNames[i++] = "G:RD0240";
        chipmunkNames[i++] = "G:RD0241";
        chipmunkNames[i++] = "G:RD0242";
        chipmunkNames[i++] = "G:RD0243";
        chipmunkNames[i++] = "G:RD0244";
        chipmunkNames[i++] = "G:RD0245";
        chipmunkNames[i++] = "G:RD0246";
        chipmunkNames[i++] = "G:RD0247";
        chipmunkNames[i++] = "G:RD0248";
        chipmunkNames[i++] = "G:RD0249";
        chipmunkNames[i++] = "G:RD0192";
        chipmunkNames[i++] = "G:RD0193";
        chipmunkNames[i++] = "G:RD0194";
        chipmunkNames[i++] = "G:RD0195";
        chipmunkNames[i++] = "G:RD0196";
        chipmunkNames[i++] = "G:RD0197";
        chipmunkNames[i++] = "G:RD0198";
        chipmunkNames[i++] = "G:RD0199";
        chipmunkNames[i++] = "G:RD0200";
        chipmunkNames[i++] = "G:RD0201";
        chipmunkNames[i++] = "G:RD0202";
        chipmunkNames[i++] = "G:RD0203";
        chipmunkNames[i++] = "G:RD0209";
        chipmunkNames[i++] = "G:RD0208";
        chipmunkNames[i++] = "G:RD0210";
        chipmunkNames[i++] = "G:RD0211";
        chipmunkNames[i++] = "G:RD0212";
        chipmunkNames[i++] = "G:RD0213";
        chipmunkNames[i++] = "G:RD0214";
        chipmunkNames[i++] = "G:RD0215";
        chipmunkNames[i++] = "G:RD0216";
        chipmunkNames[i++] = "G:RD0217";
        chipmunkNames[i++] = "G:RD0218";
        chipmunkNames[i++] = "G:RD0224";
        chipmunkNames[i++] = "G:RD0225";
        chipmunkNames[i++] = "G:RD0226";
        chipmunkNames[i++] = "G:RD0227";
        chipmunkNames[i++] = "G:RD0228";
        chipmunkNames[i++] = "G:RD0229";
        chipmunkNames[i++] = "G:RD0230";
        chipmunkNames[i++] = "G:RD0231";
        chipmunkNames[i++] = "G:RD0232";
        chipmunkNames[i++] = "G:RD0233";
        chipmunkNames[i++] = "G:RD0234";
        chipmunkNames[i++] = "G:RD0235";
        chipmunkNames[i++] = "G:RD0236";
        chipmunkNames[i++] = "G:RD0237";
        chipmunkNames[i++] = "G:RD0219";
        chipmunkNames[i++] = "G:RD0250";
        chipmunkNames[i++] = "G:RD0251";

        // Chipmunk names are assigned without a range suffix.
        for (int c = 0; c < i; c++) {
            assignList(chipmunkNames[c]);
        }

        // These arrays run parallel to chipmunkNames: slot c holds the B:BK, B:NR and B:CL entries
        // whose suffix matches chipmunk c.
        backgroundDevices = new OpenAccessClientReadingSettingData[NUMBER_CHIPMUNKS];
        integrationDevices = new OpenAccessClientReadingSettingData[NUMBER_CHIPMUNKS];
        tripLimitDevices = new OpenAccessClientReadingSettingData[NUMBER_CHIPMUNKS];

        // Sized per loss monitor, not per chipmunk, and filled with the B:LN entries in the
        // loss-monitor loop below.
        chipmunkLosses = new OpenAccessClientReadingSettingData[NUMBER_LOSS_MONITORS];

        // Each entry is fetched from the client repository by name and property number; the null
        // checks further down allow for a lookup that comes back null.
        normalizedChargeDevice = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:CLCHG", 12);

        assignList("B:CLCHG");

        normalizedTotalChargeDevice = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRCHG", 12);

        assignList("B:NRCHG");

        normalizedChargeIndex = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRINDX", 12);

        assignList("B:NRINDX");

        normalizedChargeLowerLimitReading = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRCHGL", 12);

        // B:NRCHGL here and B:NRCHGR below are each fetched twice, once with 12 and once with 13,
        // into separate reading and setting fields.
        normalizedChargeLowerLimitSetting = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRCHGL", 13);

        normalizedChargeRangeReading = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRCHGR", 12);

        normalizedChargeRangeSetting = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRCHGR", 13);

        assignList("B:NRCHGA");

        normalizedChargeAverage = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRCHGA", 12);

        normalizedMax = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRMAXR", 12);

        assignList("B:NRMAXR");

        normalizedMaxIndex = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:NRMAXI", 12);

        assignList("B:NRMAXI");

        /*
         * populate the settings needed for logging the integrations and trip
         * limits and backgrounds
         */
        for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {

            // substring(4) drops the first four characters, so "G:RD0238" gives "0238", bkName
            // becomes B:BK0238, nrName B:NR0238 and clName B:CL0238.
            String bkName = "B:BK" + chipmunkNames[c].substring(4);
            assignList("B_BK" + chipmunkNames[c].substring(4));

            String nrName = "B:NR" + chipmunkNames[c].substring(4);
            assignList(nrName);

            String clName = "B:CL" + chipmunkNames[c].substring(4);
            assignList(clName);

            backgroundDevices[c] = (OpenAccessClientReadingSettingData) clientStub
                    .getClientRepository().getClientData(bkName, 13);

            integrationDevices[c] = (OpenAccessClientReadingSettingData) clientStub
                    .getClientRepository().getClientData(nrName, 12);

            tripLimitDevices[c] = (OpenAccessClientReadingSettingData) clientStub
                    .getClientRepository().getClientData(clName, 12);

            // A missing background or integration entry is only reported; construction carries on.
            if (backgroundDevices[c] == null || integrationDevices[c] == null) {
                System.out.println("BLMLOG, cannot locate " + bkName + " or "
                        + nrName + "");
            }
        }

        // Two arrays of 70 by 12 by 40 doubles, 33600 values each; readings is overwritten by
        // replies and readingsPrevious is the baseline for logged deltas.
        readings = new double[NUMBER_LOSS_MONITORS][NUMBER_RESET_EVENTS][NUMBER_DATA_POINTS];

        readingsPrevious = new double[NUMBER_LOSS_MONITORS][NUMBER_RESET_EVENTS][NUMBER_DATA_POINTS];

        // Charge baselines per event and point; resetChargesPrevious is updated whenever an event
        // passes the reset test at completion.
        resetCharges = new double[NUMBER_RESET_EVENTS][NUMBER_DATA_POINTS];
        resetChargesPrevious = new double[NUMBER_RESET_EVENTS][NUMBER_DATA_POINTS];

        totalResetsReading = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:LMRSUM", 12);

        assignList("B:LMRSUM"); // reset sums

        totalChargesReading = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:LMCSUM", 12);

        // LAST_DATA_POINT makes the range [0:39], which covers all 40 points.
        assignList("B:LMCSUM[0:" + LAST_DATA_POINT + "]"); // total charges

        totalLossesReading = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:LMLSUM", 12);

        assignList("B:LMLSUM[0:" + LAST_DATA_POINT + "]"); // total losses

        lastResetEventReading = (OpenAccessClientReadingSettingData) clientStub
                .getClientRepository().getClientData("B:LMEVNT", 12);

        assignList("B:LMEVNT"); // last reset event

        // A linked list, cleared at the start of every error-free completion and then appended
        // once per counted reset.
        lastResetEvents = new LinkedList<Double>();

        if (totalResetsReading == null || totalChargesReading == null
                || totalLossesReading == null) {
            System.out.println("BLMLOG, cannot locate totals"
                    + " in the repository");
        }

        // data collector
        dataReturns = new DataReturns();

        // define the WhatDaq list
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        // define a hashtable to determine the index of any loss
        nameToIndex = new HashMap<String, Integer>(2 * NUMBER_LOSS_MONITORS);

        // For monitor c, each pass records its row, adds it to the loss job with a 3840-byte
        // request and fetches its B:LN entry into chipmunkLosses[c].
        for (int c = 0; c < NUMBER_LOSS_MONITORS; c++) {

            nameToIndex.put(lossNames[c], new Integer(c));

            item.addDevice(new AcceleratorDevice(lossNames[c], 12,
                    DATA_RETURN_LENGTH, 0));

            // substring(4) keeps everything after "B:LM", so B:LMS021 gives B:LNS021.
            String lnName = "B:LN" + lossNames[c].substring(4);
            assignList(lnName);

            chipmunkLosses[c] = (OpenAccessClientReadingSettingData) clientStub
                    .getClientRepository().getClientData(lnName, 12);
        }

        // also wants the reset sums and the resets
        item.addDevice(new AcceleratorDevice(sumsName, 12, RESETS_LENGTH, 0));

        // The sums and charges are added after all 70 monitors. receiveData sends any deviceIndex
        // at or above NUMBER_LOSS_MONITORS to this pair and tells the two apart by name.
        item.addDevice(new AcceleratorDevice(chargesName, 12,
                DATA_RETURN_LENGTH, 0));

        // Under test the state device is V:BLMTST instead of V:BLMLOG; in both cases the two
        // gather fields share one StateEvent on value BLMLOG_COLLECT.
        if (clientStub.getClient().isUnderTest()) {
            lossGatherEvent = new StateEvent("V:BLMTST", BLMLOG_COLLECT, 0,
                    (byte) 1);
            chipmunkGatherEvent = lossGatherEvent;
        } else {
            lossGatherEvent = new StateEvent("V:BLMLOG", BLMLOG_COLLECT, 0,
                    (byte) 1);
            chipmunkGatherEvent = lossGatherEvent;
        }

        // This instance observes the state event, so update() can mark the collection as started
        // and stamp lastCollectionTime.
        lossGatherEvent.addObserver(this);
        user = DaqWho.getEngineDaqUser("EventCycleLosses");
        firstCollection = true;

        // The loss job delivers replies to dataReturns when lossGatherEvent fires. A start failure
        // is only printed, and construction goes on to create the chipmunk job and the timer.
        job = new DaqJob(new AcceleratorSource(), dataReturns, item,
                lossGatherEvent, user, new DaqJobControl(null, null, null, true));

        try {
            job.setLocalJob();
            job.start();
            if (classBugs)
                System.out.println(this.toString()
                        + " job started, waiting on v:blmlog");
        } catch (Exception e) {
            System.out.println(this.toString() + " job start " + e);
        }

        // chipmunk collector
        chipmunks = new ChipmunkReturns();

        // ChipmunkReturns has to be built after chipmunkGatherEvent and user are set, because its
        // constructor starts its own job with them. The timer period follows the test flag: 15000
        // ms under test, 120000 ms otherwise.
        if (clientStub.getClient().isUnderTest()) {
            System.out
                    .println("EventCycleLossMonitoryDataRepository, client under test sampling at 15 seconds");
            collectionEvent = new DeltaTimeEvent(15000, false); // 15 seconds
        } else {
            collectionEvent = new DeltaTimeEvent(120000, false); // 2-minutes
        }

        // The timer is registered last, after both jobs exist, because its firing calls
        // chipmunks.beginCollection and reads dataReturns.
        collectionEvent.addObserver(this);

        // logger is always null at this point in construction, so the lookup always runs here; if
        // it fails, the completion handler tries again.
        if (logger == null) {

            logger = DataLoggerDisposition.getLocalLogger("BLM");
            clientLogger = clientStub.getClientLogger();

            if (logger == null) {
                numNoLocalLogger++;
            }

            // Only when both loggers exist is this object made the logger's client assignment
            // interface, whose methods dynamicEntryNextListId and clientWriteDatabase are defined
            // below; the logger's record mapping is cleared at the same time.
            if (logger != null && clientLogger != null) {
                logger.setClientLoggerAssignmentInterface(this);
                logger.clearClientLoggerRecordMapping();
            }
        }
    }

    /**
     * Handles two events: the timer, which requests a new collection, and the gather state event,
     * which marks the collection as running. The timer path relies on DataReturns.update to clear
     * dataCollectionInProgress; if that has not happened by the next tick, the previous collection
     * is counted as missed.
     */
    @Override
    public void update(DataEvent event, DataEvent ancillary) {

        if (event == collectionEvent) {

            numCollectionEvent++;

            // Still in progress means that no completion arrived within one timer period, for
            // example within 2 minutes of the last state event.
            if (dataCollectionInProgress == true) {

                numDataCollectionInProgress++;

                System.out
                        .println("EventCycleLossMonitorDataRepository, incomplete "
                                + dataReturns.jobStatus() + ", at: " + new Date());

                numContiguousCollectionsMissedBusy++;
                numCollectionRestarted++;

                // Diagnostics are attempted on the first restart since statistics were cleared,
                // and on the second and later misses in a row. Example: one miss makes
                // numCollectionRestarted 1 and dumps; a second consecutive miss makes the
                // contiguous count 2 and dumps again, subject to the two-hour limit inside
                // dumpAcnetDiagnostics.
                if (numCollectionRestarted == 1 || numContiguousCollectionsMissedBusy > 1) {

                    /*
                     * dump diagnostics on the first restart and on repeated
                     * contiguous misses
                     */
                    dumpAcnetDiagnostics();
                }

                // The flag is dropped here so the next state event can start a fresh collection; a
                // late completion, if it arrives, still runs DataReturns.update.
                dataCollectionInProgress = false;

            } else {
                // A tick with no collection outstanding ends the run of consecutive misses.
                numContiguousCollectionsMissedBusy = 0;
            }

            if (dataReturns != null) {
                // Both dispositions have clearRepetitiveComplete called before the new state
                // request goes out, the chipmunk one through beginCollection.
                dataReturns.clearRepetitiveComplete();
            }

            // beginCollection sets numRemaining back to 52 and marks the chipmunk side as in
            // collection, so replies for the coming state are counted against this cycle.
            chipmunks.beginCollection();

            // Requests state BLMLOG_COLLECT on the device behind lossGatherEvent, the same value
            // that event and both jobs were set up with.
            new StatesRequest(lossGatherEvent.deviceIndex(), BLMLOG_COLLECT);

        } else if (event == lossGatherEvent) {

            // lastCollectionTime is taken when the state fires, not when the data arrives, and it
            // becomes the timestamp for this collection's records.
            numCollectionStarted++;
            dataCollectionInProgress = true;
            lastCollectionTime = (new Date()).getTime();
        }
    }

    /**
     * Stops the loss job and then the chipmunk job; both stops share one try, so if the first one
     * throws, the chipmunk job is not stopped.
     */
    public void shuttingDown() {

        try {

            if (classBugs)
                System.out.println("BLMLOG, shutting down collection job");

            job.stop();
            chipmunks.shuttingDown();

        } catch (Exception e) {
            System.out.println(this.toString() + " job stop " + e);
        }
    }

    /**
     * Receives the loss, sums and charges replies and decodes them into the outer arrays. On
     * completion it does all the logging and totals and then hands off to chipmunks.
     */
    private class DataReturns extends MonitorChangeDisposition implements
            ReceiveData, DataEventObserver {

        private static final long serialVersionUID = 1L;

        /* class bugs */
        private boolean innerClassBugs = false;

        /* completion event */
        private OnceImmediateEvent receiveDataRepetitiveCompleteEvent;

        /*
         * constructor
         */
        public DataReturns() {

            super(false);

            // The completion event object is created once and reused;
            // receiveDataRepetitiveComplete adds this disposition as its observer, and that is how
            // update() below is reached.
            receiveDataRepetitiveCompleteEvent = new OnceImmediateEvent();
        }

        /*
         * receiveData
         */
        @Override
        public void receiveData(WhatDaq whatDaq, int deviceIndex, int status,
                int offset, byte[] data, Date timestamp,
                CollectionContext context, boolean repetitive) {

            // index walks through data from the given offset in steps of 8 bytes.
            int index = offset;
            ++numReceiveData;

            // A failed reply decodes nothing but still reaches completionCheck, and its status
            // marks the whole collection as in error.
            if (status != 0) {

                ++numReceiveDataError;
                lastReceiveDataError = whatDaq.toString() + ", err: "
                        + Integer.toHexString(status & 0xffff);
                
                /* 
                 * remembered for the completion
                 */
                collectionError = status;
                blmErrorCache.put(status);
                
            } else if (deviceIndex >= NUMBER_LOSS_MONITORS) {

                // Device names are trimmed before they are compared with sumsName and chargesName.
                if (whatDaq.getDeviceName().trim().equals(sumsName)) {

                    ++numResetsCollected;

                    // read the sums, there are 12 of them
                    for (int r = 0; r < NUMBER_RESET_EVENTS; r++) {

                        try {

                            long bits = 0;
                            // Builds a 64-bit IEEE double from 8 bytes laid out as four 16-bit
                            // words, most significant word first, with each word stored low byte
                            // first: bytes 6 and 7 give bits 0 to 15, and bytes 0 and 1 give bits
                            // 48 to 63.
                            bits = ((((long) data[index + 6]) & 0xffL) << 0)
                                    | ((((long) data[index + 7]) & 0xffL) << 8)
                                    | ((((long) data[index + 4]) & 0xffL) << 16)
                                    | ((((long) data[index + 5]) & 0xffL) << 24)
                                    | ((((long) data[index + 2]) & 0xffL) << 32)
                                    | ((((long) data[index + 3]) & 0xffL) << 40)
                                    | ((((long) data[index + 0]) & 0xffL) << 48)
                                    | ((((long) data[index + 1]) & 0xffL) << 56);
                            index += 8;

                            resetSums[r] = Double.longBitsToDouble(bits);

                        } catch (Exception e) {
                            // index is not advanced when an exception is thrown, so once the data
                            // runs out every remaining slot also fails and keeps its value from
                            // the previous reply.
                            ++numResetsCollectedException;
                            lastReceiveDataException = " sums: " + e;
                        }
                    }

                } else {

                    if (whatDaq.getDeviceName().trim().equals(chargesName)) {

                        ++numChargesCollected;

                        // read the charges, there are 12 * 40 of them
                        for (int r = 0; r < NUMBER_RESET_EVENTS; r++) {

                            for (int c = 0; c < NUMBER_DATA_POINTS; c++) {

                                try {

                                    long bits = 0;
                                    bits = ((((long) data[index + 6]) & 0xffL) << 0)
                                            | ((((long) data[index + 7]) & 0xffL) << 8)
                                            | ((((long) data[index + 4]) & 0xffL) << 16)
                                            | ((((long) data[index + 5]) & 0xffL) << 24)
                                            | ((((long) data[index + 2]) & 0xffL) << 32)
                                            | ((((long) data[index + 3]) & 0xffL) << 40)
                                            | ((((long) data[index + 0]) & 0xffL) << 48)
                                            | ((((long) data[index + 1]) & 0xffL) << 56);
                                    index += 8;

                                    resetCharges[r][c] = Double.longBitsToDouble(bits);

                                } catch (Exception e) {
                                    // A charges reply shorter than 3840 bytes is detected only
                                    // here, with one count for each slot that could not be read.
                                    ++numChargesCollectedException;
                                    lastReceiveDataException = " charges: " + e;
                                }
                            }
                        }
                    } else {

                        // Any other device beyond the loss range is counted and returns before
                        // completionCheck; this is the only path that skips it.
                        ++numUnexpectedWhatDaq;
                        lastComplaint = " unexpected " + whatDaq;

                        return;
                    }
                }
            } else {

                // A short loss reply is counted and skipped entirely, which leaves that monitor's
                // readings from the previous collection in place; completionCheck still runs.
                if (data.length < DATA_RETURN_LENGTH) {

                    ++numDataReturnShort;
                    lastComplaint = "too small " + whatDaq + ", length: "
                            + data.length;

                } else {

                    ++numLosses;

                    // save the readings, there are 12 * 40 of them
                    for (int r = 0; r < NUMBER_RESET_EVENTS; r++) {

                        for (int c = 0; c < NUMBER_DATA_POINTS; c++) {

                            try {

                                long bits = 0;
                                bits = ((((long) data[index + 6]) & 0xffL) << 0)
                                        | ((((long) data[index + 7]) & 0xffL) << 8)
                                        | ((((long) data[index + 4]) & 0xffL) << 16)
                                        | ((((long) data[index + 5]) & 0xffL) << 24)
                                        | ((((long) data[index + 2]) & 0xffL) << 32)
                                        | ((((long) data[index + 3]) & 0xffL) << 40)
                                        | ((((long) data[index + 0]) & 0xffL) << 48)
                                        | ((((long) data[index + 1]) & 0xffL) << 56);
                                index += 8;

                                // The points for event r go into readings[deviceIndex][r][0..39],
                                // the same layout the charges use.
                                readings[deviceIndex][r][c] = Double.longBitsToDouble(bits);

                            } catch (Exception e) {
                                ++numReadingsException;
                                lastReceiveDataException = " readings: " + e;
                            }
                        }

                    }
                }
            }

            // Runs for every reply except unexpected devices, including failed and short ones.
            completionCheck(deviceIndex);
        }

        /**
         * Runs the completion for one collection. On success it turns the latest sums, charges and
         * readings into absolute records, per-event deltas and totals; on error it logs only a
         * zero status. Either way it ends the collection and passes anyReset and the totals to
         * chipmunks.endCollection.
         */
        @Override
        public void update(DataEvent event, DataEvent ancillary) {

            if (event == receiveDataRepetitiveCompleteEvent) {

                // values and dates are reused for every array logged below, so each log call sees
                // whatever the preceding loop wrote into them.
                double[] values = new double[NUMBER_DATA_POINTS];
                double totalResets = 0;
                // Totals over all non-quiet events, indexed by point; they stay zero when no event
                // contributes a delta.
                double[] totalCharges = new double[NUMBER_DATA_POINTS];
                double[] totalLosses = new double[NUMBER_DATA_POINTS];

                Date[] dates = new Date[NUMBER_DATA_POINTS];

                // numToLog counts the array values logged and is only printed in debug output.
                int numToLog = 0;
                boolean anyReset = false;

                ++numComplete;
                // Elapsed time from the state event to this completion; e.g. a state at
                // 10:00:00.000 completed at 10:00:03.500 gives 3500.
                lastCollectionElapsedTime = (new Date()).getTime()
                        - lastCollectionTime;

                if (innerClassBugs)
                    System.out
                            .println("BLMLOG receiveDataRepetitiveComplete");

                /* tags with entire reads */
                Date date = new Date(lastCollectionTime);

                /* EventCycleLossMonitor client logging */
                if (logger == null) {
                    // Retries the logger lookup that may have failed at construction and refreshes
                    // clientLogger at the same time; the assignment interface set in the
                    // constructor is not registered again here.
                    logger = DataLoggerDisposition.getLocalLogger("BLM");
                    clientLogger = clientStub.getClientLogger();
                    if (logger == null)
                        ++numNoLocalLogger;
                }

                // collectionError holds the status of the last failed reply, so zero means every
                // reply of this collection succeeded.
                if (collectionError == 0 /* no error, log everything */) {

                    ++numCompleteOkay;

                    /*
                     * log that we had a successful data collection
                     */
                    if (logger != null) {
                        // A 1.0 under Z:BLMLOG marks a good collection; the error branch logs 0.0.
                        logger.logClientReadingSettingData("Z:BLMLOG", 0,
                                date, 1.0);
                    }

                    // initialize the sum totals as we're going to add 12
                    // (NUMBER_RESET_EVENTS) deltas together
                    totalResets = 0;
                    lastResetEvents.clear();

                    for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                        totalCharges[c] = 0;
                        totalLosses[c] = 0;
                    }

                    // Each event r is handled on its own; the quiet-period event goes through the
                    // same logging but adds nothing to the totals or to lastResetEvents.
                    for (int r = 0; r < NUMBER_RESET_EVENTS; r++) {

                        boolean quietPeriod = false;

                        if (resetEvents[r] == 0x10) {
                            quietPeriod = true;
                        }

                        // calculate all metrics needed
                        double deltaResets = resetSums[r] - resetSumsPrevious[r];
                        // The previous sum is moved forward before the tests, so an event with no
                        // new resets still has its baseline updated. Example: a sum of 105 now
                        // against 100 before gives deltaResets 5, and the baseline becomes 105.
                        resetSumsPrevious[r] = resetSums[r];

                        // An event goes on only on the first collection or when its reset count
                        // rose; a count that stayed the same skips the event and leaves its charge
                        // baseline alone.
                        if (firstCollection /* stores lots of good data */
                                || (deltaResets > 0 /* other good data */)) {

                            // Only point 0 of the charge array decides whether the charges
                            // changed.
                            double deltaCharge = resetCharges[r][0] - resetChargesPrevious[r][0];
                            boolean haveNewCharge = false;

                            // On the first collection haveNewCharge stays false, yet the absolute
                            // records below are still written because firstCollection is tested on
                            // its own.
                            if (firstCollection /* defeat charge check */) {
                                /* no charge check on first collection */
                            } else if (deltaCharge != 0) {
                                haveNewCharge = true;
                            }

                            if (innerClassBugs) {

                                System.out.println("resetEvent: "
                                        + Integer
                                                .toHexString(0xff & resetEvents[r])
                                        + ", resets: " + deltaResets + ", sum: "
                                        + resetSums[r] + ", charge[0]: "
                                        + resetCharges[r][0] + ", deltaCharge: "
                                        + deltaCharge);
                            }

                            // log the reset sums, do for each reset count,
                            if (firstCollection || haveNewCharge) {
                                ++numResetsLogged;
                                // Absolute records are named by slot r, e.g. B:LMSCE[3], whereas
                                // the delta records further down use the event code in decimal.
                                String name = sumsName + "[" + r + "]";
                                if (logger != null)
                                    logger.logClientReadingSettingData(name, 0, date,
                                            resetSums[r]);
                                ++numChargesLogged;

                                // log the charge records, do for each reset
                                // count,
                                name = chargesName + "[" + r + "]";

                                // initialize the dates
                                for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                                    // All 40 points of the absolute charge array share the
                                    // collection timestamp.
                                    values[c] = resetCharges[r][c];
                                    dates[c] = date;
                                }

                                if (logger != null)
                                    logger.logClientReadingSettingArray(name, 0,
                                            dates, values);

                                for (int m = 0; m < NUMBER_LOSS_MONITORS; m++) {

                                    String device = lossNames[m];
                                    String string;

                                    /*
                                     * string directly from the name for first
                                     * set
                                     */
                                    if (r == 0) {
                                        // Slot 0 uses the bare monitor name, e.g. B:LMS021, while
                                        // slot 2 would be B:LMS021[2].
                                        string = device;
                                    } else {
                                        string = device + "[" + r + "]";
                                    }

                                    // copy this loss monitor's readings
                                    for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                                        values[c] = readings[m][r][c];
                                    }

                                    if (logger != null)
                                        logger.logClientReadingSettingArray(string, 0,
                                                dates, values);

                                    numToLog += values.length;
                                }

                                /*
                                 * if we're not on first collection, and we have
                                 * previous data for this same reset event, then
                                 * calculate and log deltas
                                 */
                                if (!firstCollection && (haveNewCharge)
                                        && (havePrevious[r])) {

                                    /*
                                     * add data to the totals for this
                                     * reset count
                                     */
                                    if (quietPeriod) {
                                        /* in quiet period */
                                    } else {

                                        // Only non-quiet events add to the totals. Any such event
                                        // sets anyReset, which later gates the total records and
                                        // tells chipmunks that beam was present.
                                        totalResets += deltaResets;
                                        anyReset = true;

                                        // Appends deltaResets copies of the event code; e.g. a
                                        // delta of 3 on event 0x11 adds three entries of 17.0.
                                        for (int e = 0; e < deltaResets; e++) {
                                            lastResetEvents.add(new Double(
                                                    resetEvents[r]));
                                        }
                                    }

                                    // ok, log reset deltas
                                    ++numResetsLogged;
                                    // Delta records use the event code, so slot 0 with code 0x11
                                    // is logged as B:LMSCE[17] and B:LMSCHG[17].
                                    name = sumsName + "[" + resetEvents[r] + "]";

                                    if (logger != null)
                                        logger.logClientReadingSettingData(name, 0,
                                                date, deltaResets);

                                    // ok, log charge deltas

                                    ++numChargesLogged;
                                    
                                    if (innerClassBugs)
                                        System.out.println("charges[" + r + "]: "
                                                + deltaCharge);

                                    name = chargesName + "["
                                            + resetEvents[r] + "]";

                                    // consecutive timestamps, one millisecond
                                    // apart
                                    long nextTime = lastCollectionTime;

                                    // Each point gets a timestamp one millisecond after the one
                                    // before, so the 40 deltas run from lastCollectionTime to
                                    // lastCollectionTime plus 39 ms.
                                    for (int c = 0; c < NUMBER_DATA_POINTS; c++) {

                                        // Charge delta per point; e.g. 2.5e-9 now against 2.0e-9
                                        // at the baseline gives 5e-10, which is added to
                                        // totalCharges unless this is the quiet period.
                                        values[c] = resetCharges[r][c]
                                                - resetChargesPrevious[r][c];

                                        if (quietPeriod) {
                                            /* in quiet period */
                                        } else {
                                            /* add charge data to totals */
                                            totalCharges[c] += values[c];
                                        }

                                        dates[c] = new Date(nextTime++);
                                    }

                                    if (logger != null)
                                        logger.logClientReadingSettingArray(name, 0,
                                                dates, values);

                                    // Loss deltas are taken per monitor against readingsPrevious,
                                    // and the baseline is moved forward point by point inside the
                                    // same loop.
                                    for (int m = 0; m < NUMBER_LOSS_MONITORS; m++) {

                                        /*
                                         * delta of the last data point, traced
                                         * when negative
                                         */
                                        double deltaLoss = readings[m][r][LAST_DATA_POINT]
                                                - readingsPrevious[m][r][LAST_DATA_POINT];

                                        String device = lossNames[m];

                                        /*
                                         * a negative loss delta should not
                                         * happen
                                         */
                                        if (innerClassBugs && (deltaLoss < 0)) {
                                            System.out.println("cycle: "
                                                    + Integer
                                                            .toHexString(resetEvents[r])
                                                    + ", lossMonitor: " + device
                                                    + ", totalLoss: "
                                                    + deltaLoss);
                                        }

                                        // For slot 0 the delta record gets the bare monitor name,
                                        // the same as the absolute record; other slots use the
                                        // event code, e.g. B:LMS021[18] for code 0x12.
                                        if (r == 0) {
                                            /*
                                             * string directly from the name for
                                             * first set
                                             */
                                            name = device;
                                        } else {
                                            /**
                                             * string with index
                                             * for additional sets
                                             */
                                            name = device + "[" + resetEvents[r] + "]";
                                        }

                                        // The timestamp sequence restarts for each monitor, so all
                                        // monitors and the charge deltas share the same 40
                                        // timestamps.
                                        nextTime = lastCollectionTime;

                                        for (int c = 0; c < NUMBER_DATA_POINTS; c++) {

                                            values[c] = readings[m][r][c]
                                                    - readingsPrevious[m][r][c];

                                            if (quietPeriod) {
                                                /* in quiet period */
                                            } else {
                                                totalLosses[c] += values[c];
                                            }

                                            dates[c] = new Date(nextTime++);

                                            // Because the baseline moves here, the next delta is
                                            // measured from this logged reading rather than from
                                            // the first collection.
                                            readingsPrevious[m][r][c] = readings[m][r][c];
                                        }

                                        if (logger != null)
                                            logger.logClientReadingSettingArray(name, 0,
                                                    dates, values);

                                        numToLog += values.length;
                                    }

                                } else if (firstCollection) {

                                    /* save readings on first collection */
                                    for (int m = 0; m < NUMBER_LOSS_MONITORS; m++) {

                                        // On the first collection the readings only become the
                                        // baseline; nothing is subtracted or logged as a delta.
                                        for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                                            readingsPrevious[m][r][c] = readings[m][r][c];
                                        }
                                    }
                                }
                            }

                            // save readings
                            for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                                // The charge baseline moves whenever the event passed the reset
                                // test, even when haveNewCharge was false and nothing was logged.
                                resetChargesPrevious[r][c] = resetCharges[r][c];
                            }

                            // From here on this event can log deltas in a later collection.
                            havePrevious[r] = true;

                        } else if (deltaResets < 0) {

                            // reset sums went backwards, start over
                            ++numResetsCleared;
                            // A sum lower than the baseline means the counter restarted. The event
                            // loses its baseline, and because the stored sum and charges become
                            // zero, the next collection sees positive deltas, logs absolute values
                            // and rebuilds the sum and charge baseline before deltas resume.
                            havePrevious[r] = false;
                            resetSumsPrevious[r] = 0;

                            for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                                resetChargesPrevious[r][c] = 0;
                            }
                        }
                    }

                    // Cleared after the loop, so every event on the very first pass gets
                    // first-collection treatment.
                    firstCollection = false;

                    // save the total resets
                    if (anyReset) {

                        ++numTotalsLogged;

                        // Totals are written only when at least one non-quiet event logged a
                        // delta; otherwise this collection writes no total records, no LMEVNT
                        // array and no putScaled values. The total arrays reuse dates as left by
                        // the last array logged in the loop.
                        if (logger != null)
                            logger.logClientReadingSettingData("B:LMRSUM", 0,
                                    date, totalResets);

                        if (innerClassBugs)
                            System.out.println("BLMLOG: totalResets: "
                                    + totalResets);

                        // save the total charges
                        if (logger != null)
                            logger.logClientReadingSettingArrayElements("B:LMCSUM", 0,
                                    dates, totalCharges);

                        if (innerClassBugs)
                            System.out.println("BLMLOG: totalCharge[0]: "
                                    + totalCharges[0]);

                        // save the total losses
                        if (logger != null)
                            logger.logClientReadingSettingArrayElements("B:LMLSUM", 0,
                                    dates, totalLosses);

                        if (innerClassBugs)
                            System.out.println("BLMLOG: totalLosses[39]: "
                                    + totalLosses[39]);

                        // The list size sets the array length; e.g. three resets on 0x11 followed
                        // by two on 0x13 give five entries, and lastEvent ends as 19.0.
                        double size = lastResetEvents.size();
                        double[] events = new double[(int) size];
                        Date[] datesEvents = new Date[(int) size];
                        double lastEvent = 0;

                        for (int i = 0; i < size; i++) {
                            lastEvent = events[i] = lastResetEvents.get(i);
                            datesEvents[i] = date;
                        }

                        // save the last reset event
                        if (logger != null)
                            logger.logClientReadingSettingArray("B:LMEVNT", 0,
                                    datesEvents, events);

                        /*
                         * push totals
                         */
                        try {

                            // The four puts share one try, so a failure on one entry, for example
                            // a null totals entry, skips the puts after it.
                            totalResetsReading.putScaled(0, totalResets);

                            totalChargesReading.putScaled(0, totalCharges);

                            totalLossesReading.putScaled(0, totalLosses);

                            lastResetEventReading.putScaled(0, lastEvent);

                        } catch (Exception e) {
                            System.out.println("BLMLOG putScaled " + e);
                            e.printStackTrace();
                        }
                    }

                } else {

                    // collection was in error, only log the error status,
                    // not numbers.
                    if (logger != null) {
                        // On error no sums, charges or readings are logged and no baselines move,
                        // so the next good collection measures deltas across both periods.
                        logger.logClientReadingSettingData("Z:BLMLOG", 0,
                                date, 0.0);
                    }

                    ++numCompleteInError;

                    if (innerClassBugs) {
                        System.out.println("collectionError: "
                                + Integer.toHexString(collectionError));
                    }

                    // Clearing the status lets the next collection start clean; firstCollection
                    // keeps its value, so a failing first collection puts off the first-collection
                    // handling.
                    collectionError = 0;
                }

                if (innerClassBugs)
                    System.out.println("BLMLOG numToLog: " + numToLog);

                // Ending the collection here is what lets the next timer tick go ahead without
                // counting a miss.
                dataCollectionInProgress = false;

                // On the error path anyReset is false and the totals are zero, so the chipmunk
                // side treats the cycle as beam off.
                chipmunks.endCollection(anyReset, totalResets, totalCharges,
                        totalLosses);
            }
        }

        /*
         * receiveDataRepetitiveComplete
         */
        @Override
        public void receiveDataRepetitiveComplete() {

            // Adding this disposition as observer of the completion event is what gets update()
            // above called with that event.
            receiveDataRepetitiveCompleteEvent.addObserver(this);
        }

        /*
         * receiveDataComplete
         */
        @Override
        public void receiveDataComplete() {

            if (innerClassBugs)
                System.out.println("BLMLOG receiveDataComplete");
        }
    }

    /**
     * Collects one reading per chipmunk for each collection. Once both the readings and the main
     * completion's totals have arrived, it runs the background and integration steps on a new
     * thread. reading() and endCollection() may finish in either order, and whichever comes last
     * calls processCollection under this object's lock.
     */
    private class ChipmunkReturns extends MonitorChangeDisposition {

        private static final long serialVersionUID = 1L;
        /**
         * One hour in milliseconds, the time both the background and the integration steps wait
         * before logging.
         */
        private static final long AN_HOUR = 3600000L;

        private boolean innerClassBugs = false;

        /**
         * Latest value per chipmunk and whether its latest reply failed; the error flag keeps a
         * chipmunk out of both sums.
         */
        private double[] recentReadings = new double[NUMBER_CHIPMUNKS];
        private boolean[] inError = new boolean[NUMBER_CHIPMUNKS];
        /**
         * Number of replies still expected in this collection, reset to 52 by beginCollection and
         * by processCollection.
         */
        private int numRemaining = NUMBER_CHIPMUNKS;
        private boolean anyInError = false;

        private boolean inCollection = false;
        /**
         * beginCollection sets inCollection and processCollection clears it; endingCollection
         * records that endCollection has supplied the totals.
         */
        private boolean endingCollection = false;

        private ChipmunkBackground background = new ChipmunkBackground();
        private ChipmunkIntegration integration = new ChipmunkIntegration();

        private DaqJob job = null;

        /* tags from main collection */
        private double resets;
        /**
         * Charge at the configured point divided by the reset count, computed in endCollection and
         * read by ChipmunkIntegration; it is 0 when the cycle had no counted reset.
         */
        private double chargePerReset;
        private double[] charges = null;
        private double[] losses = null;
        /**
         * logIt carries anyReset from the completion and is the beam-on flag for both processing
         * steps.
         */
        private boolean logIt = false;
        private Date collectionStarted = null;
        private Date collectionEnded = null;

        /*
         * constructor
         */
        public ChipmunkReturns() {

            super(false);

            AcceleratorDevicesItem item = new AcceleratorDevicesItem();

            for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {
                // Devices are added in chipmunkNames order; reading() uses getReceiveDataId as the
                // slot in the per-chipmunk arrays.
                item.addDevice(new AcceleratorDevice(chipmunkNames[c], 12, 0, 0));
            }

            // Started on the same state event as the loss job, with this object as the disposition
            // that receives the readings.
            job = new DaqJob(new AcceleratorSource(), this, item,
                    chipmunkGatherEvent, user, new DaqJobControl(null, null,
                            null, true));

            try {
                job.setLocalJob();
                job.start();
            } catch (Exception e) {
                System.out.println("chipmunk job start " + e);
            }
        }

        public void beginCollection() {

            // The lock is taken because reading() is synchronized on the same object and may be
            // running on a data thread.
            synchronized (this) {

                inCollection = true;
                collectionStarted = new Date();
                endingCollection = false;
                numRemaining = NUMBER_CHIPMUNKS;
                anyInError = false;
                
                this.clearRepetitiveComplete();
            }
        }

        /*
         * endCollection
         */
        public void endCollection(boolean logIt, double resets,
                double[] charges, double[] losses) {

            // These fields are written before the lock is taken; the arrays passed in are new ones
            // created by each completion, so later completions do not change them.
            collectionEnded = new Date();
            this.logIt = logIt;
            this.resets = resets;
            this.charges = charges;
            this.losses = losses;

            if (this.logIt == true) {

                int index = 0;

                try {
                    // The point index comes from the B:NRINDX reading; if that read fails, the
                    // index stays 0.
                    double value = normalizedChargeIndex.getScaled(0);
                    index = (int) value;
                } catch (Exception e) {
                    System.out.println(e.toString());
                    e.printStackTrace();
                }

                // Example: charges[10] = 2.0e-9 divided by resets = 4 gives a chargePerReset of
                // 5.0e-10.
                chargePerReset = charges[index] / resets;

            } else {
                chargePerReset = 0.0;
            }

            try {

                // The computed value is written to the lower-limit reading entry whether or not
                // the cycle had beam, so the entry shows 0 after a beam-off cycle.
                normalizedChargeLowerLimitReading.putScaled(0, chargePerReset);

            } catch (Exception e) {
                System.out.println(e.toString());
                e.printStackTrace();
            }

            // process results if we ended late and everybody is home
            synchronized (this) {
                // If all the chipmunk replies have already arrived, this call is the last one in
                // and starts processing; otherwise the last reading() call does.
                if (inCollection == true) {
                    endingCollection = true;
                    if (numRemaining == 0) {
                        processCollection();
                    }
                }
            }
        }

        /*
         * processCollection, called with this object's lock held
         */
        public void processCollection() {

            // The inCollection test stops a second start in the same cycle, because the flag is
            // cleared before the thread is started.
            if (inCollection == true) {

                inCollection = false;
                endingCollection = false;
                numRemaining = NUMBER_CHIPMUNKS;

                // The background and integration steps run in that order on a fresh thread, so the
                // data thread or the completion handler that triggered them returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("EventCycleLossMonitor");
                        background.processCollection();
                        integration.processCollection();
                    }
                }).start();
            }
        }

        /*
         * dump
         */
        public String dump(boolean stats, boolean setup, boolean user,
                boolean type) {

            StringBuffer buffer = new StringBuffer();

            buffer.append("\r\nChipmunkReturns");
            buffer.append("\r\n\tnumRemaining: " + numRemaining
                    + ", anyInError: " + anyInError);
            
            buffer.append("\r\n\tcollectionStarted: " + collectionStarted
                    + ", collectionEnded: " + collectionEnded);
            
            buffer.append("\r\n\tinCollection: " + inCollection
                    + ", endingCollection: " + endingCollection);
            
            buffer.append("\r\n\tresets: " + resets
                    + ", chargePerReset: " + chargePerReset + ", logIt: " + logIt);

            // Per-chipmunk values, the last charge and loss totals, and the detail of both steps
            // are printed only when type is set.
            if (type) {

                buffer.append("\r\nChipmunkReadings: ");

                for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {

                    buffer.append("\r\n\t" + chipmunkNames[c] + ", "
                            + recentReadings[c]);

                    if (inError[c] == true) {
                        buffer.append("\r\n\t" + chipmunkNames[c]
                                + ", in error");
                    }
                }

                buffer.append("\r\ncharges: ");

                if (charges != null) {
                    for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                        // Five values per line.
                        if (c % 5 == 0) {
                            buffer.append("\r\n\t");
                        }
                        buffer.append(charges[c] + ", ");
                    }
                }

                buffer.append("\r\nlosses: ");

                if (losses != null) {
                    for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                        if (c % 5 == 0) {
                            buffer.append("\r\n\t");
                        }
                        buffer.append(losses[c] + ", ");
                    }
                }
            }

            if (background != null) {
                buffer.append(background.dump(stats, setup, user, type));
            }

            if (integration != null) {
                buffer.append(integration.dump(stats, setup, user, type));
            }

            return buffer.toString();
        }

        /*
         * shuttingDown
         */
        public void shuttingDown() {

            try {
                job.stop();
            } catch (Exception e) {
                System.out
                        .println("chipmunks job stop " + e);
            }
        }

        /*
         * reading multi-threaded reading
         */
        @Override
        public synchronized void reading(final WhatDaq whatDaq,
                final int errorCode, final int status, final Date timestamp,
                final CollectionContext context, final double value) {

            // Synchronized with beginCollection and endCollection, so the countdown and the flags
            // change under one lock.
            ++numReceiveChipmunkData;

            // getReceiveDataId gives this reply's slot in the chipmunk arrays.
            int index = whatDaq.getReceiveDataId();

            if (status != 0) {

                ++numReceiveChipmunkDataError;
                lastReceiveChipmunkDataError = whatDaq.toString() + ", err: "
                        + Integer.toHexString(status & 0xffff);

                // A failed chipmunk keeps its previous value but is flagged, and the flag leaves
                // it out of the background and integration sums.
                inError[index] = true;
                anyInError = true;
                
                chipmunkErrorCache.put(status);

            } else {

                recentReadings[index] = value;
                inError[index] = false;
            }

            // last in must call
            if ((--numRemaining == 0) && (inCollection == true)) {

                // Processing also needs the totals from endCollection; if they have not arrived
                // yet, endCollection starts processing when it runs. Replies that arrive outside a
                // collection still decrement numRemaining, which only beginCollection and
                // processCollection reset.
                if (endingCollection == true) {
                    processCollection();
                } else {
                    // wait for endCollection to catch up and call
                }
            }
        }

        /*
         * background inner class
         */
        private class ChipmunkBackground {

            /**
             * Running sum and sample count per chipmunk while beam is off; the logged background
             * is the sum divided by the count.
             */
            private double[] backgrounds = new double[NUMBER_CHIPMUNKS];
            private int[] count = new int[NUMBER_CHIPMUNKS];

            /**
             * noBeamCount counts beam-off cycles since the last beam-on cycle or the last
             * background log; noBeamStart marks where the timed hour begins.
             */
            private int noBeamCount = 0;
            private long noBeamStart = new Date().getTime();
            private Date lastProcess = null;
            /**
             * At the 20th off cycle the sums are zeroed and the hour restarts; accumulation then
             * continues on every later off cycle.
             */
            private static final long MINIMUM_OFF = 20; // collections with beam
                                                        // off before
                                                        // accumulating

            public ChipmunkBackground() {
            }

            /*
             * dump
             */
            public String dump(boolean stats, boolean setup, boolean user,
                    boolean type) {

                StringBuffer buffer = new StringBuffer();

                buffer.append("\r\nChipmunkBackground, noBeamCount: "
                        + noBeamCount + ", noBeamStart: "
                        + new Date(noBeamStart) + ", lastProcess: "
                        + lastProcess);

                if (type == true) {

                    buffer.append("\r\nbackgrounds: ");

                    for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {

                        buffer.append("\r\n\t" + chipmunkNames[c] + ", "
                                + backgrounds[c] + ", count: " + count[c]);

                        if (inError[c] == true) {
                            buffer.append("\r\n\t" + chipmunkNames[c]
                                    + ", in error");
                        }
                    }
                }

                return buffer.toString();
            }

            /* collecting background */
            public void processCollection() {

                // Called once per completed cycle from the processing thread; beam is judged only
                // from logIt.
                long now = (new Date()).getTime();

                // for on-demand, dump without event
                lastProcess = new Date(now);

                // With beam on, the logBackground call returns without logging because it requires
                // logIt to be false, and the off-count restarts, so a new 20-cycle wait is needed.
                if (logIt == true) {

                    ++numChipmunkBackgroundBeam;

                    // log it all
                    logBackground(logIt, now);

                    // beam is on, restart the no-beam period
                    noBeamCount = 0;
                    noBeamStart = now;

                } else {

                    ++numChipmunkBackgroundNoBeam;

                    // accumulate backgrounds while beam is off
                    noBeamCount++;

                    // don't start accumulating backgrounds until we have a
                    // solid "off" state
                    if (noBeamCount == MINIMUM_OFF) {

                        // The hour is timed from the 20th off cycle, so with 2-minute cycles the
                        // first background is logged about 51 cycles, roughly 100 minutes, after
                        // the beam went off.
                        noBeamStart = now;

                        for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {
                            backgrounds[c] = 0;
                            count[c] = 0;
                        }
                    }

                    if (noBeamCount >= MINIMUM_OFF) {

                        // accumulate reading for this chipmunk
                        for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {
                            // Chipmunks whose latest reply failed are skipped, so counts can
                            // differ from one chipmunk to another.
                            if (inError[c] == false) {
                                backgrounds[c] += recentReadings[c];
                                count[c]++;
                            }
                        }
                    }

                    // log the background once beam has been off long enough
                    logBackground(logIt, now);
                }
            }

            /**
             * Logs the averaged backgrounds when beam is off and more than an hour has passed
             * since noBeamStart, then starts the off-count over.
             */
            public void logBackground(boolean logIt, long now) {

                int setDataAndLog = 0;
                long elapsedTime = (now - noBeamStart);
                StringBuffer strings = null;

                /*
                 * only without beam, and when we've been off for an hour
                 */
                if ((logIt == false) && (elapsedTime > AN_HOUR)) {

                    System.out.println("Logging a background at " + new Date());

                    logFile.updateReport("Logging a background", new Date()); // to log file

                    double[] values = new double[NUMBER_CHIPMUNKS];
                    // The values are stamped with the state time of the latest collection, not
                    // with the time of logging.
                    Date dateOfReads = new Date(lastCollectionTime);

                    strings = new StringBuffer();

                    for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {

                        // A chipmunk with no good sample is not set, not logged and left out of
                        // the report.
                        if (count[c] != 0) {

                            values[c] = backgrounds[c] / count[c];

                            try {

                                /* four per line */
                                if (c % 4 == 0) {
                                    // A line break before every fourth chipmunk keeps four to a
                                    // report line.
                                    strings.append("\n\r");
                                }

                                // Each chipmunk's set-and-log is in its own try, so a missing or
                                // failing background entry skips only that chipmunk.
                                setDataAndLog = backgroundDevices[c]
                                        .setDataAndLog(clientLogger, true, 0, 0,
                                                values[c], dateOfReads, true);

                                strings.append(chipmunkNames[c] + ": "
                                        + values[c] + ", ");

                                if (setDataAndLog != 0) {
                                    strings.append("logStatus: "
                                            + Integer
                                                    .toHexString(setDataAndLog
                                                            & 0xffff)
                                            + ", ");
                                }

                            } catch (Exception e) {
                                System.out
                                        .println("Error setting and logging "
                                                + backgroundDevices[c] + ", "
                                                + e);
                            }
                        }
                    }

                    logFile.updateReport("Backgrounds:" + strings.toString(),
                            new Date()); // to log file

                    // set it all up for the next time
                    noBeamCount = 0;
                    // After a log the off-count restarts at 0, so another 20 off cycles pass
                    // before the sums are zeroed and rebuilt, and another hour before the next
                    // log.
                    noBeamStart = now;

                    // After logging, requests state BLMLOG_BACKGROUND on the device behind
                    // lossGatherEvent.
                    new StatesRequest(lossGatherEvent.deviceIndex(),
                            BLMLOG_BACKGROUND);
                }
            }
        }

        /*
         * integration inner class
         */
        private class ChipmunkIntegration {

            /**
             * Sums and counts per chipmunk over the accumulation window, together with the charges
             * and loss readings captured when the window opened, so that the window's charge and
             * loss can be taken as differences.
             */
            private double[] integrations = new double[NUMBER_CHIPMUNKS];
            private int[] count = new int[NUMBER_CHIPMUNKS];
            private double[][] chipmunkResetCharges = new double[NUMBER_RESET_EVENTS][NUMBER_DATA_POINTS];
            private double[][][] beginningLosses = new double[NUMBER_LOSS_MONITORS][NUMBER_RESET_EVENTS][NUMBER_DATA_POINTS];

            /**
             * beamCount counts beam-on cycles, and accumulation begins when it reaches 5.
             * noBeamCount counts beam-off cycles since the last log or complaint, and
             * noBeamConsecutive counts the current run of them.
             */
            private int beamCount = 0;
            private int noBeamCount = 0;
            private int noBeamConsecutive = 0;
            /**
             * Start of the current accumulation window, set when beamCount reaches MINIMUM_ON.
             */
            private long beamStart = new Date().getTime();
            private Date lastProcess = null;
            /**
             * Sum of chargePerReset over the window, divided by beamCount minus 4 to give the
             * average.
             */
            private double sumChargePerReset = 0;
            /**
             * The window opens after 5 beam-on cycles, and it is dropped once more than 5 beam-off
             * cycles come in a row.
             */
            private static final int MINIMUM_ON = 5; // collections with beam
                                                     // on before accumulating
            private static final int INTEGRATION_NORMAL = 35; // integration
                                                              // on
                                                              // "N"
                                                              // beam
                                                              // pulses
            private static final int CONSECUTIVE_OFF = 5; // off for "N" beam
                                                          // pulses

            public ChipmunkIntegration() {
            }

            /*
             * dump
             */
            public String dump(boolean stats, boolean setup, boolean user,
                    boolean type) {

                StringBuffer buffer = new StringBuffer();

                buffer.append("\r\nChipmunkIntegration, beamCount: "
                        + beamCount + ", noBeamCount: " + noBeamCount
                        + ", noBeamConsecutive: " + noBeamConsecutive + ", beamStart: "
                        + new Date(beamStart) + ", lastProcess: " + lastProcess);

                if (type == true) {

                    buffer.append("\r\nintegrations: ");

                    for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {

                        buffer.append("\r\n\t" + chipmunkNames[c] + ", "
                                + integrations[c] + ", count: " + count[c]);
                    }
                }

                return buffer.toString();
            }

            /*
             * processCollection
             */
            public void processCollection() {

                // Called once per cycle after the background step, on the same thread.
                long now = (new Date()).getTime();

                lastProcess = new Date(now);

                if (logIt == true) {

                    ++numChipmunkIntegrationBeam;

                    // beam was on for a complete collection turn, add readings
                    beamCount++;
                    // beam on for MINIMUM_ON collections, start accumulating
                    if (beamCount == MINIMUM_ON) {
                        // start over with the right reset and loss counts
                        sumChargePerReset = 0;
                        // At the 5th beam-on cycle the window opens: the charge average restarts,
                        // and the current charges and readings become the starting point that
                        // logIntegration subtracts.
                        beamStart = now;

                        /* save the charges as of this moment */
                        for (int r = 0; r < NUMBER_RESET_EVENTS; r++) {

                            for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                                chipmunkResetCharges[r][c] = resetCharges[r][c];
                            }
                        }

                        /* save the losses as of this moment */
                        for (int r = 0; r < NUMBER_RESET_EVENTS; r++) {

                            for (int m = 0; m < NUMBER_LOSS_MONITORS; m++) {

                                for (int c = 0; c < NUMBER_DATA_POINTS; c++) {
                                    beginningLosses[m][r][c] = readings[m][r][c];
                                }
                            }
                        }

                        for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {
                            integrations[c] = 0;
                            count[c] = 0;
                        }
                    }

                    // Any beam-on cycle ends the run of consecutive off cycles.
                    noBeamConsecutive = 0;

                    if (beamCount >= MINIMUM_ON) {

                        double limit = 0;
                        double lowerLimit = 0;

                        // normalize this charge
                        sumChargePerReset += chargePerReset;

                        // Example: on the 7th beam-on cycle the divisor is 7 - 5 + 1 = 3, and
                        // charges per reset of 4, 5 and 6 sum to 15 for an average of 5.
                        double averageChargePerReset = sumChargePerReset
                                / ((beamCount - MINIMUM_ON) + 1);

                        // Relative deviation of this cycle from the running average, in percent;
                        // in the example above, 6 against 5 gives 20. An average of 0 makes the
                        // result NaN or infinite, and a NaN fails the range test below.
                        double percentVariant = Math
                                .abs((chargePerReset - averageChargePerReset)
                                        / averageChargePerReset)
                                * 100.0;

                        System.out.println("BLMLOG avg: "
                                + averageChargePerReset + ", sum: "
                                + sumChargePerReset + ", count: " + beamCount
                                + ", last: " + chargePerReset + ", %: "
                                + percentVariant + " at " + new Date());

                        try {

                            // An exception anywhere in this try skips the rest of it, so a limit
                            // that has not been read yet stays 0 for the test below.
                            if (normalizedChargeAverage == null) {
                                System.out
                                        .println("normalizedChargeAverage  is null");
                            }

                            /* log average variance on its own */
                            normalizedChargeAverage.putScaled(0,
                                    averageChargePerReset);

                            if (normalizedChargeRangeReading == null) {
                                System.out
                                        .println("normalizedChargeRangeReading  is null");
                            }

                            normalizedChargeRangeReading.putScaled(0,
                                    percentVariant);

                            if (normalizedChargeRangeSetting == null) {
                                System.out
                                        .println("normalizedChargeRangeSetting  is null");
                            }

                            // The range setting is compared with the percent deviation computed
                            // above.
                            limit = normalizedChargeRangeSetting.getScaled(0);

                            if (normalizedChargeLowerLimitSetting == null) {
                                System.out
                                        .println("normalizedChargeLowerLimitSetting  is null");
                            }

                            double value = normalizedChargeLowerLimitSetting
                                    .getScaled(0);

                            lowerLimit = value;

                        } catch (Exception e) {
                            System.out.println(e.toString());
                            e.printStackTrace();
                        }

                        // Example: with a limit of 10, the 20 percent deviation above aborts; a
                        // charge per reset below the lower-limit setting also aborts.
                        if (percentVariant > limit
                                || chargePerReset < lowerLimit) {

                            // charge out of range, restart accumulating
                            ++numChipmunkChargeRange;
                            // Setting beamCount to 4 makes the next beam-on cycle reach 5 again,
                            // which reopens the window with fresh sums and a new beamStart; this
                            // cycle's readings are not summed.
                            beamCount = MINIMUM_ON - 1; // start over, don't do
                            // anything

                            System.out.println("BLMLOG Aborted integration,"
                                    + " percentVariant " + percentVariant
                                    + ", limit: " + limit + ", chargePerReset: "
                                    + chargePerReset + ", limit: "
                                    + lowerLimit
                                    + ", at count: " + beamCount + " at "
                                    + new Date());

                            logFile.updateReport("Aborted integration,"
                                    + " percentVariant " + percentVariant
                                    + ", limit: " + limit + ", chargePerReset: "
                                    + chargePerReset + ", limit: "
                                    + lowerLimit
                                    + ", at count: " + beamCount, new Date());

                        } else {

                            // sum the readings
                            for (int c = 0; c < NUMBER_CHIPMUNKS; c++) {
                                // Only chipmunks whose latest reply succeeded are summed.
                                if (inError[c] == false) {
                                    integrations[c] += recentReadings[c];
                                    count[c]++;
                                }
                            }
                        }

                        // logIntegration is called on every accumulating cycle, aborted or not,
                        // and logs only once the window has lasted an hour.
                        logIntegration(now);
                    }
                } else {

                    ++numChipmunkIntegrationNoBeam;

                    // noBeamCount is not reset when the window opens, only after a log or a
                    // complaint, so off cycles add up over the whole window.
                    noBeamCount++; // collections without beam
                    // The window is dropped when total off cycles outnumber beam-on cycles, e.g.
                    // the 11th off cycle against a beamCount of 10, or when more than 5 off cycles
                    // come in a row.
                    noBeamConsecutive++; // consecutive collections without beam

                    // start over if the beam is out too long
                    if (noBeamCount > beamCount
                            || noBeamConsecutive > CONSECUTIVE_OFF) {
                        // start over in case this accumulation was interrupted
                        beamCount = 0;
                    }
                }
            }

            /*
             * logIntegration
             */
            public void logIntegration(long now) {

                // Once at least an hour has passed since beamStart, logs normalized losses for
                // every loss monitor and point and each chipmunk's average divided by its trip
                // limit, then starts a new window.
                int setDataAndLog = 0;

                // A complaint is raised when the hour was overrun by more than AN_HOUR / 300 =
                // 12000 ms or when fewer than 15 beam-on cycles were counted; the window is still
                // logged, but the counters restart.
                if (now - beamStart >= AN_HOUR) {

                    // do a BLMLOG check for complaints
                    if ((now - beamStart - AN_HOUR > (AN_HOUR / 300))
                            || (beamCount < 15)) {

                        /* integration period overran or had too few beam collections */
                        String complaint = "BLMLOG, no Chipmunk integration on"
                                + " tardy system, ++hour: "
                                + (now - beamStart - AN_HOUR) + ", beamCount: "
                                + beamCount;

                        System.out.println(complaint);
                        logFile.updateReport(complaint, new Date());

                        // restart the counts, but still log
                        beamCount = MINIMUM_ON - 1;
                        noBeamCount = 0;
                        noBeamConsecutive = 0;
                    }

                    System.out.println("Logging an integration");

                    logFile.updateReport("Logging an integration, ++hour: "
                            + (now - beamStart - AN_HOUR) + ", beamCount: "
                            + beamCount, new Date());

                    // All values in this log share the state time of the latest collection.
                    Date dateOfReads = new Date(lastCollectionTime);
                    double[] values = new double[NUMBER_CHIPMUNKS];
                    double[][] lossValues = new double[NUMBER_LOSS_MONITORS][NUMBER_DATA_POINTS];

                    double chargePerReset = 0;
                    double totalCharge = 0;
                    double sumOfValues = 0;
                    double backgrounds = 0;
                    double totalLosses = 0;
                    double sumLosses = 0;
                    double normalizedCharge = 0;
                    double normalizedTotal = 0;
                    int chargeIndex = 0;
                    double max = 0;
                    int indexOfMax = -1;

                    // outer loop index, also reported on failure
                    int index = 0;

                    try {

                        double value;

                        normalizedChargeAverage.pushClientLogger(clientLogger,
                                dateOfReads);

                        value = normalizedChargeIndex.getScaled(0);

                        chargeIndex = (int) value;

                        /* out of range index falls back to 10 */
                        if (chargeIndex < 0 || chargeIndex >= NUMBER_DATA_POINTS) {

                            logFile.updateReport("ChargeIndex: " + chargeIndex
                                    + ", set to 10", new Date());

                            // An index outside 0 to 39 from the B:NRINDX reading is reported and
                            // replaced by 10.
                            chargeIndex = 10;
                        }

                        // sum charge over the last "n" beam pulses
                        logFile.updateReport("ChargeIndex: " + chargeIndex,
                                new Date());

                        for (index = 0; index < NUMBER_RESET_EVENTS; index++) {

                            // The window's charge is the sum, over non-quiet events, of each
                            // event's charge at chargeIndex now minus its charge when the window
                            // opened.
                            if (resetEvents[index] != 0x10) {

                                totalCharge += resetCharges[index][chargeIndex]
                                        - chipmunkResetCharges[index][chargeIndex];
                            }
                        }

                        // convert charge to pC
                        totalCharge *= 1e12;

                        // After the 1e12 scaling, 2.0e-9 becomes 2000; the B:CLCHG reading is the
                        // reference charge to which the losses and chipmunk values are scaled.
                        value = normalizedChargeDevice.getScaled(0);

                        normalizedCharge = value;

                        logFile.updateReport("TotalCharge: " + totalCharge
                                + ", NormalizedCharge: " + normalizedCharge,
                                new Date());

                        // normalize losses over the last "n" beam pulses
                        int logStatus = 0;

                        // index is shared with the chipmunk loop below and with the message in the
                        // catch.
                        for (index = 0; index < NUMBER_LOSS_MONITORS; index++) {

                            for (int c = 0; c < NUMBER_DATA_POINTS; c++) {

                                lossValues[index][c] = 0;

                                for (int r = 0; r < NUMBER_RESET_EVENTS; r++) {

                                    if (resetEvents[r] != 0x10) {

                                        // Loss per monitor and point, summed over non-quiet events
                                        // since the window opened and then scaled by
                                        // normalizedCharge / totalCharge; e.g. a loss of 3.0 with
                                        // normalizedCharge 1000 and totalCharge 2000 becomes 1.5.
                                        // A totalCharge of 0 makes the values infinite or NaN.
                                        lossValues[index][c] += readings[index][r][c]
                                                - beginningLosses[index][r][c];
                                    }
                                }

                                // now normalize losses
                                lossValues[index][c] *= normalizedCharge
                                        / totalCharge;

                                // set the value and log it
                                logStatus = chipmunkLosses[index].setDataAndLog(
                                        clientLogger, false, 0, c,
                                        lossValues[index][c], dateOfReads, true);
                            }
                        }

                        // logStatus holds only the status of the last of the 2800 set-and-log
                        // calls, 70 monitors times 40 points.
                        if (logStatus != 0) {
                            logFile.updateReport("logStatus, chipmunkLosses: "
                                    + Integer
                                            .toHexString(logStatus
                                                    & 0xffff)
                                    + ", ", new Date());
                        }

                        // take the ratio to data to the trip limit
                        int i = 0;

                        for (index = 0; index < NUMBER_CHIPMUNKS; index++) {

                            // The trip and background reads are outside the per-chipmunk try, so a
                            // failure there ends the whole log through the outer catch and skips
                            // the counter reset at the end of the try.
                            double trip = tripLimitDevices[index].getScaled(0);
                            double background = backgroundDevices[index]
                                    .getScaled(0);

                            if (count[index] != 0) {

                                double reading = integrations[index] / count[index];
                                // Example: an average reading of 12 with background 2,
                                // normalizedCharge 1000 and totalCharge 2000 gives 5, and a trip
                                // limit of 10 makes the logged ratio 0.5.
                                double normalized = ((reading - background) * normalizedCharge)
                                        / totalCharge;

                                values[index] = normalized / trip;

                                // trace the highest value
                                if (values[index] > max) {
                                    // max starts at 0, so only positive ratios are tracked, and
                                    // indexOfMax stays -1 when none is positive.
                                    max = values[index];
                                    indexOfMax = index;
                                }

                                // set the value and log it
                                try {

                                    setDataAndLog = integrationDevices[index]
                                            .setDataAndLog(clientLogger, true,
                                                    0, 0, values[index],
                                                    dateOfReads, true);

                                    if (setDataAndLog != 0) {
                                        logFile.updateReport("logStatus "
                                                + integrationDevices[index]
                                                        .getDevice()
                                                        .getDeviceName()
                                                + ": "
                                                + Integer
                                                        .toHexString(setDataAndLog
                                                                & 0xffff)
                                                + ", ", new Date());
                                    }

                                    // The trip limit that was used is logged alongside the ratio,
                                    // with the same timestamp.
                                    if (logger != null)
                                        logger.logClientReadingSettingData(tripLimitDevices[index]
                                                .getDevice().getDeviceName(), 0,
                                                dateOfReads, trip);

                                    logFile.updateReport("rawReading: "
                                            + reading + ", background: "
                                            + background + ", trip: " + trip
                                            + ", norm: " + normalized
                                            + ", value: " + values[index],
                                            new Date());

                                } catch (Exception e) {
                                    System.out.println("Error setting and "
                                            + "logging " + integrationDevices[index]
                                            + ", " + e);
                                }
                            }
                        }

                        // The maximum is logged even when no ratio was positive; it is then 0 and
                        // no index is logged.
                        normalizedMax.setDataAndLog(clientLogger, true, 0, 0,
                                max, dateOfReads, true);

                        if (indexOfMax >= 0) {
                            // The index value is the numeric suffix of the chipmunk name, e.g.
                            // G:RD0238 gives 238.
                            value = Integer.parseInt(chipmunkNames[indexOfMax]
                                    .substring(4));

                            normalizedMaxIndex.setDataAndLog(clientLogger, true, 0,
                                    0, value, dateOfReads, true);
                        }

                        if (logger != null)
                            logger.logClientReadingSettingData("B:NRINDX", 0,
                                    dateOfReads, chargeIndex);

                        if (logger != null)
                            logger.logClientReadingSettingData("B:CLCHG", 0,
                                    dateOfReads, normalizedCharge);

                        if (logger != null)
                            logger.logClientReadingSettingData("B:NRCHG", 0,
                                    dateOfReads, normalizedTotal);

                        logFile.updateReport("TotalCharge: " + totalCharge
                                + ", NormalizedCharge: " + normalizedCharge, new Date());

                        // set it all up for the next time
                        beamCount = MINIMUM_ON - 1;
                        // With beamCount at 4, the next beam-on cycle reopens the window, so each
                        // logged hour is followed by a fresh one.
                        noBeamCount = 0;
                        noBeamConsecutive = 0;

                        // After a successful log, requests state BLMLOG_INTEGRATION on the device
                        // behind lossGatherEvent.
                        new StatesRequest(lossGatherEvent.deviceIndex(),
                                BLMLOG_INTEGRATION);

                    } catch (Exception e) {
                        // The loss-monitor loop can leave index anywhere up to 69, past the 52
                        // integration entries, so it is bounds-checked before indexing.
                        System.out.println("Error setting and " + "logging "
                                + (index < NUMBER_CHIPMUNKS ? integrationDevices[index] : null)
                                + ", " + e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     * assign a device to a logger list
     */
    public void assignList(final String dpmDevice) {

        // Gives each distinct device name a logger list id in rotation and queues the request for
        // clientWriteDatabase; a name seen before changes nothing.
        DeviceRequest request = new DeviceRequest(dpmDevice);
        String deviceName = request.getDeviceName();

        // The 18 lists are created only on the first call, which the constructor's first
        // assignList call makes.
        if (!honorPreviousAssignmentsCheck) {

            @SuppressWarnings("unchecked")
            List<DeviceRequest>[] temp = new LinkedList[DYNAMIC_MAX_LIST + 1];
            assignments = temp;

            for (int i = 0; i <= DYNAMIC_MAX_LIST; i++) {
                assignments[i] = new LinkedList<DeviceRequest>();
            }

            honorPreviousAssignmentsCheck = true;

            if (honorPreviousAssignments) {
            }
        }

        // remember all assignments for all clients
        if (assignListMap.containsKey(deviceName)) {
            return;
        }

        // Example: the 19th distinct name has lastAssignment 18 and goes to list 0; the 20th goes
        // to list 1.
        int listId = lastAssignment % (DYNAMIC_MAX_LIST + 1);

        assignListMap.put(deviceName, new Integer(listId));
        assignments[listId].add(request);

        // Only a new name marks the database as needing a write.
        assignmentsDatabaseWriteNeeded = true;
        lastAssignment++;
    }

    /*
     * dynamicEntryNextListId
     */
    @Override
    public int dynamicEntryNextListId(final DeviceRequest request) {

        // Looks up the list id for a request; an unknown name is assigned on the spot from
        // request.toString() and then looked up again.
        Integer listId = assignListMap.get(request.getDeviceName());

        if (listId == null) {

            assignList(request.toString());
            listId = assignListMap.get(request.getDeviceName());

            System.out
                    .println("EventCycleLossMonitorDataRepository, dynamicEntryNextListId assigning "
                            + request + ", listId: " + listId.intValue());
        }

        return listId.intValue();
    }

    /*
     * clientWriteDatabase
     */
    @Override
    public boolean clientWriteDatabase() {

        // Writes each non-empty list with every flag set to 1 when a name was assigned since the
        // last write, then clears the need flag. The method returns true on every path; an
        // exception leaves the flag set, so the next call writes again.
        try {

            if (assignmentsDatabaseWriteNeeded) {

                System.out
                        .println("EventCycleLossMonitorDataRepository writing D43 devices");

                // 18 equals DYNAMIC_MAX_LIST + 1, so there is one pass per list id.
                for (int i = 0; i < 18; i++) {

                    if (assignments == null || assignments[i].size() == 0) {
                        continue;
                    }
                    
                    int size = assignments[i].size();
                    int[] flags = new int[size];

                    for (int j = 0; j < size; j++) {
                        flags[j] = 1;
                    }

                    // The list is copied into an array so that each DeviceRequest can be cast into
                    // a typed array for writeListDevices.
                    Object[] objects = new ArrayList<DeviceRequest>(
                            assignments[i]).toArray();

                    DeviceRequest[] deviceRequests = new DeviceRequest[size];

                    for (int j = 0; j < size; j++) {
                        deviceRequests[j] = (DeviceRequest) objects[j];
                    }

                    // With no logger nothing is written, yet the flag is still cleared after the
                    // loop.
                    if (logger != null) {
                        DataLoggerSource.writeListDevices(
                                logger.getNodeNumber(), i, deviceRequests,
                                flags, this);
                    }
                }
            }

            assignmentsDatabaseWriteNeeded = false;

        } catch (Exception e) {
            System.out
                    .println("EventCycleLossMonitorDataRepository, clientWriteDatabase "
                            + e);
            e.printStackTrace();
        }

        return true;
    }

    /*
     * dumpAcnetDiagnostics
     */
    public void dumpAcnetDiagnostics() {

        // Runs at most once per two hours: the first call records its time and goes on, and later
        // calls within 7200000 ms return at once.
        if (lastDumpAcnetDiagnostics == null) {
            lastDumpAcnetDiagnostics = new Date();
        } else {

            long elapsed = new Date().getTime()
                    - lastDumpAcnetDiagnostics.getTime();

            if (elapsed < 7200000L) { // two hours
                return;
            }
        }

        String consolidatingEngine = null;

        try {

            // The job status text is parsed for "first:" followed by a loss monitor index that
            // ends at a comma; e.g. "first:12,..." gives index 12 and so lossNames[12].
            String status = dataReturns.jobStatus();
            int firstIndex = status.indexOf("first:");

            if (firstIndex == -1) {
                System.out.println(""
                        + "EventCycleLossMonitorDataRepository, dumpAcnetDiagnostics"
                        + " jobStatus returned: " + status);
                return;
            }
            firstIndex += 6;

            // indexOf works on the tail, so firstIndex is added back; if no comma follows, indexOf
            // gives -1 and lastIndex ends up one below firstIndex.
            int lastIndex = status.substring(firstIndex).indexOf(',');
            lastIndex += firstIndex;

            System.out
                    .println("EventCycleLossMonitorDataRepository, dumpAcnetDiagnostics "
                            + "firstMissing: " + status);

            System.out.println("EventCycleLossMonitorDataRepository, "
                    + "dumpAcnetDiagnostics substring " + firstIndex + ":"
                    + lastIndex);

            String index = null;

            // In that no-comma case the rest of the string is taken as the index.
            if (firstIndex > lastIndex) {
                index = status.substring(firstIndex);
            } else {
                index = status.substring(firstIndex, lastIndex);
            }

            System.out
                    .println("EventCycleLossMonitorDataRepository, dumpAcnetDiagnostics "
                            + "index: " + index);

            // A non-numeric or out-of-range index throws and is caught below, which returns
            // without updating the dump time, so the next call tries again.
            int iIndex = Integer.parseInt(index);
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();

            item.addDevice(new AcceleratorDevice(lossNames[iIndex], 12, 0, 0));

            // A WhatDaq built for that monitor gives its front-end node; that node's status text
            // up to the first comma is taken as the consolidating engine from which the pool dumps
            // are taken.
            WhatDaq whatDaq = (WhatDaq) item.whatDaqs(0, null, null).elementAt(0);

            System.out
                    .println("EventCycleLossMonitorDataRepository, dumpAcnetDiagnostics "
                            + "whatDaq: " + whatDaq);

            String nodeName = whatDaq.getNodeInfo().toString();
            String string = FrontEndStatus.get(nodeName).getDAE().toString();
            int indexOfComma = string.indexOf(',');

            consolidatingEngine = string.substring(0, indexOfComma);

            System.out
                    .println("EventCycleLossMonitorDataRepository,"
                            + " consolidatingEngine: "
                            + consolidatingEngine);

        } catch (Exception e) {

            System.out
                    .println("EventCycleLossMonitorDataRepository, dumpAcnetDiagnostics "
                            + e);

            System.out
                    .println("EventCycleLossMonitorDataRepository, "
                            + "dataReturns.jobStatus(): "
                            + dataReturns.jobStatus());

            e.printStackTrace();

            return;
        }

        // The dump time is set only after the engine was found, before the dump itself runs.
        lastDumpAcnetDiagnostics = new Date();

        PrintWriter acnetDiagnostics = Monitor.daePrintWriter("stats", "BLMLOG_",
                "ACNET_Diagnostics", 5, 15 + 15);
      
        try {

            acnetDiagnostics.println("RepetitiveDaqPool at " + new Date()); 
            @SuppressWarnings("unused")
            FileDumpPools f0 = new FileDumpPools(consolidatingEngine,
                    "gov.velvetro.controls.daq.pool.RepetitiveDaqPool",
                    false, true, false,
                    false, true, true,
                    true, true);
            
            acnetDiagnostics.println("OneShotDaqPool at " + new Date()); 
            @SuppressWarnings("unused")
            FileDumpPools f1 = new FileDumpPools(consolidatingEngine,
                    "gov.velvetro.controls.daq.pool.OneShotDaqPool",
                    false, false, false,  
                    true, true, true, true, true);
            
            acnetDiagnostics.println("ConsolidationScheduler at " + new Date()); 
            @SuppressWarnings("unused")
            FileDumpPools f2 = new FileDumpPools(consolidatingEngine,
                    "gov.velvetro.controls.daq.schedulers.ConsolidationScheduler",
                    true, true, true,
                    true, true, true, true, true);

            acnetDiagnostics.println("RepetitiveDaqPool " + new Date());  
            acnetDiagnostics.println(RepetitiveDaqPool.dumpPools(
                    true, true, true, true, true, true, true, true));
            
            acnetDiagnostics.println("BLMLOG reportStatistics " + new Date()); 
            acnetDiagnostics.println(reportStatistics());

            acnetDiagnostics.println("BLMLOG dumpPools " + new Date()); 
            acnetDiagnostics.println(EventCycleLossMonitorDataRepository
                    .dumpPools(true, true, true, true, true, true, true, true));
            
            acnetDiagnostics.println("jobs dumpPools " + new Date()); 
            acnetDiagnostics.println(DaqJob.dumpPools(true, true, true, true,
                    true, true, true, true));
            
            acnetDiagnostics.println("complete " + new Date()); 
            acnetDiagnostics.close();

            Monitor.alertEngineMail("BLMLOG", "dumped diagnostics");

            // The one-minute sleep runs on the calling thread, which for restarts is the thread
            // delivering the timer event.
            try { Thread.sleep(60000L); } catch (Exception e) {}
            
        } catch (Exception e) {
            System.out
                    .println("EventCycleLossMonitorDataRepository, dumpAcnetDiagnostics "
                            + e);
            e.printStackTrace();
        }
    }

    /*
     * toString
     */
    @Override
    public String toString() {
        return "EventCycleLossMonitorDataRepository ";
    }

    /*
     * clientStatistics
     */
    public String clientStatistics() {
        return EventCycleLossMonitorDataRepository.reportStatistics();
    }

    /**
     * @param bugs
     *            The bugs to set.
     */
    public static void setClassBugs(boolean bugs) {
        // Only the DataReturns debug flag follows this setting; ChipmunkReturns and its steps keep
        // their own flags.
        classBugs = bugs;
        if (dataReturns != null)
            dataReturns.innerClassBugs = bugs;
    }

    /**
     * @return Returns the bugs.
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /*
     * dumpPools
     */
    public static String dumpPools(boolean repository, boolean decoder,
            boolean logger, boolean jobs, boolean stats, boolean setup,
            boolean requests, boolean actual) {

        // Only setup, actual, stats and requests are used here: setup adds the statistics, actual
        // adds the repository listing and the chipmunk detail, and stats and requests are passed
        // on to the chipmunk dump.
        StringBuffer buffer = new StringBuffer();

        buffer.append("EventCycleLossMonitorDataRepository[entries]"
                + "[details][stats]:");

        if (setup) {
            buffer.append("\r\n" + reportStatistics());
        }
        if (actual) {

            if (clientStub != null) {

                buffer.append("\r\n"
                        + clientStub
                                .getClientRepository()
                                .listEntries(true, actual, actual, actual));
            }
        }

        // eclmdr is the most recently constructed instance; until one exists nothing is added
        // here.
        if (eclmdr != null) {
            if (eclmdr.chipmunks != null) {
                buffer.append(eclmdr.chipmunks.dump(stats, setup, requests, actual));
            }
        }

        buffer.append("\r\n");

        return buffer.toString();
    }

    /*
     * reportStatistics
     */
    public static String reportStatistics() {

        // Every call increments numReportStatistics before building the report, so the count
        // includes this call.
        ++numReportStatistics;

        StringBuffer buffer = new StringBuffer();

        buffer.append("\r\nEventCycleLossMonitorDataRepository:");

        // Each line appears only when its counter is non-zero or its text is set, so an idle
        // system reports little more than the header and the report count.
        if (numDataCollectionInProgress != 0) {
            buffer.append("\r\n\tnumDataCollectionInProgress: "
                    + numDataCollectionInProgress);
        }

        if (numContiguousCollectionsMissedBusy != 0) {
            buffer.append("\r\n\tnumContiguousCollectionsMissedBusy: "
                    + numContiguousCollectionsMissedBusy);
        }

        if (numCollectionEvent != 0) {
            buffer.append("\r\n\tnumCollectionEvent: " + numCollectionEvent);
        }

        if (numCollectionStarted != 0) {
            buffer.append("\r\n\tnumCollectionStarted: "
                    + numCollectionStarted);
        }

        if (numCollectionRestarted != 0) {
            buffer.append("\r\n\tnumCollectionRestarted: "
                    + numCollectionRestarted);
        }

        if (numReceiveData != 0) {
            buffer.append("\r\n\tnumReceiveData: " + numReceiveData);
        }

        if (numReceiveChipmunkData != 0) {
            buffer.append("\r\n\tnumReceiveChipmunkData: " + numReceiveChipmunkData);
        }

        if (numReceiveDataError != 0) {
            buffer.append("\r\n\tnumReceiveDataError: " + numReceiveDataError);
        }

        if (numReceiveChipmunkDataError != 0) {
            buffer.append("\r\n\tnumReceiveChipmunkDataError: " + numReceiveChipmunkDataError);
        }

        if (numResetsCollected != 0) {
            buffer.append("\r\n\tnumResetsCollected: " + numResetsCollected);
        }

        if (numResetsCollectedException != 0) {
            buffer.append("\r\n\tnumResetsCollectedException: "
                    + numResetsCollectedException);
        }

        if (numChargesCollected != 0) {
            buffer.append("\r\n\tnumChargesCollected: " + numChargesCollected);
        }

        if (numChargesCollectedException != 0) {
            buffer.append("\r\n\tnumChargesCollectedException: "
                    + numChargesCollectedException);
        }

        if (numUnexpectedWhatDaq != 0) {
            buffer.append("\r\n\tnumUnexpectedWhatDaq: " + numUnexpectedWhatDaq);
        }

        if (numDataReturnShort != 0) {
            buffer.append("\r\n\tnumDataReturnShort: " + numDataReturnShort);
        }

        if (numLosses != 0) {
            buffer.append("\r\n\tnumLosses: " + numLosses);
        }

        if (numReadingsException != 0) {
            buffer.append("\r\n\tnumReadingsException: "
                    + numReadingsException);
        }

        if (numComplete != 0) {
            buffer.append("\r\n\tnumComplete: " + numComplete);
        }

        if (numCompleteOkay != 0) {
            buffer.append("\r\n\tnumCompleteOkay: " + numCompleteOkay);
        }

        if (numCompleteInError != 0) {
            buffer.append("\r\n\tnumCompleteInError: "
                    + numCompleteInError);
        }
        
        if (numChipmunkComplete != 0) {
            buffer.append("\r\n\tnumChipmunkComplete: "
                    + numChipmunkComplete);
        }

        if (numNoLocalLogger != 0) {
            buffer.append("\r\n\tnumNoLocalLogger: " + numNoLocalLogger);
        }

        if (numResetsLogged != 0) {
            buffer.append("\r\n\tnumResetsLogged: " + numResetsLogged);
        }

        if (numTotalsLogged != 0) {
            buffer.append("\r\n\tnumTotalsLogged: " + numTotalsLogged);
        }

        if (numChargesLogged != 0) {
            buffer.append("\r\n\tnumChargesLogged: " + numChargesLogged);
        }

        if (numResetsCleared != 0) {
            buffer.append("\r\n\tnumResetsCleared: "
                    + numResetsCleared);
        }

        if (numChipmunkChargeRange != 0) {
            buffer.append("\r\n\tnumChipmunkChargeRange: "
                    + numChipmunkChargeRange);
        }

        if (numChipmunkBackgroundBeam != 0) {
            buffer.append("\r\n\tnumChipmunkBackgroundBeam: "
                    + numChipmunkBackgroundBeam);
        }

        if (numChipmunkBackgroundNoBeam != 0) {
            buffer.append("\r\n\tnumChipmunkBackgroundNoBeam: "
                    + numChipmunkBackgroundNoBeam);
        }

        if (numChipmunkIntegrationBeam != 0) {
            buffer.append("\r\n\tnumChipmunkIntegrationBeam: "
                    + numChipmunkIntegrationBeam);
        }

        if (numChipmunkIntegrationNoBeam != 0) {
            buffer.append("\r\n\tnumChipmunkIntegrationNoBeam: "
                    + numChipmunkIntegrationNoBeam);
        }

        if (lastReceiveDataError != null) {
            buffer.append("\r\n\tlastReceiveDataError: "
                    + lastReceiveDataError);
        }
        
        if (lastReceiveChipmunkDataError != null) {
            buffer.append("\r\n\tlastReceiveChipmunkDataError: "
                    + lastReceiveChipmunkDataError);
        }

        if (lastReceiveDataException != null) {
            buffer.append("\r\n\tlastReceiveDataException: "
                    + lastReceiveDataException);
        }
        
        if (lastReceiveChipmunkDataException != null) {
            buffer.append("\r\n\tlastReceiveChipmunkDataException: "
                    + lastReceiveChipmunkDataException);
        }

        if (lastComplaint != null) {
            buffer.append("\r\n\tlastComplaint: " + lastComplaint);
        }

        if (lastWhy != null) {
            buffer.append("\r\n\tlastWhy: " + lastWhy);
        }

        if (lastCollectionElapsedTime != 0) {
            buffer.append("\r\n\tlastCollectionElapsedTime: "
                    + lastCollectionElapsedTime);
        }

        if (lastClearedStatistics != null) {
            buffer.append("\r\n\tlastClearedStatistics: "
                    + lastClearedStatistics);
        }

        if (numReportStatistics != 0) {
            buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }

        // Error caches are listed only when they hold at least one code.
        if (blmErrorCache.getNumErrorCodes() > 0) {
            buffer.append("\r\n\tblmErrorCache: \r\n"
                    + blmErrorCache.cacheReport());
        }

        if (chipmunkErrorCache.getNumErrorCodes() > 0) {
            buffer.append("\r\n\tchipmunkErrorCache: \r\n"
                    + chipmunkErrorCache.cacheReport());
        }

        return buffer.toString();
    }

    /*
     * clearStatistics
     */
    public static void clearStatistics() {

        // Zeroes the counters and replaces both error caches; numReportStatistics and
        // lastDumpAcnetDiagnostics keep their values.
        lastClearedStatistics = new Date();

        numDataCollectionInProgress = 0;
        numContiguousCollectionsMissedBusy = 0;
        numCollectionEvent = 0;
        numCollectionStarted = 0;
        numCollectionRestarted = 0;
        numReceiveData = 0;
        numReceiveChipmunkData = 0;
        numReceiveDataError = 0;
        numReceiveChipmunkDataError = 0;
        numResetsCollected = 0;
        numResetsCollectedException = 0;
        numChargesCollected = 0;
        numChargesCollectedException = 0;
        numUnexpectedWhatDaq = 0;
        numDataReturnShort = 0;
        numLosses = 0;
        numReadingsException = 0;
        numComplete = 0;
        numCompleteOkay = 0;
        numCompleteInError = 0;
        numChipmunkComplete = 0;
        numNoLocalLogger = 0;
        numResetsLogged = 0;
        numTotalsLogged = 0;
        numChargesLogged = 0;
        numResetsCleared = 0;
        numChipmunkChargeRange = 0;
        numChipmunkBackgroundBeam = 0;
        numChipmunkBackgroundNoBeam = 0;
        numChipmunkIntegrationBeam = 0;
        numChipmunkIntegrationNoBeam = 0;
        lastReceiveDataError = null;
        lastReceiveChipmunkDataError = null;
        lastReceiveDataException = null;
        lastReceiveChipmunkDataException = null;
        lastComplaint = null;
        lastWhy = null;
        lastCollectionElapsedTime = 0;
        
        // New cache objects replace the old ones, so codes recorded before this point no longer
        // appear in later reports.
        blmErrorCache = new AcnetError.AcnetErrorCache();
        chipmunkErrorCache = new AcnetError.AcnetErrorCache();

        return;
    }
}
