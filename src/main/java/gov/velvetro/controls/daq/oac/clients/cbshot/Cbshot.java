/*
 * Computes per-store intensities, efficiencies and emittance averages from collected device
 * readings, publishes each result on a client device and writes two HTML summaries per store. The
 * constructor builds Calculation objects, each joining the observer lists of its input devices,
 * the resultantDevices map and one ordered report list. deviceForCalculation scales each reading
 * and passes it to the Calculations of the current collection alias, whose set method fills
 * per-set slots, logs a result on the last set, resolves efficiencies against other results and
 * triggers reports. update creates the ColliderShotItem at the immediate activation, which the
 * reports need, and tracks recycler transfers and dark-time clock events.
 */
package gov.velvetro.controls.daq.oac.clients.cbshot;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.consolidate.StatesRequest;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition.SetDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ColliderShotItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.snap.SuperCycleClockErrorObserver;
import gov.velvetro.controls.daq.snap.TimeStamper;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.RestartObserver;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Cbshot is an OpenAccessClient that calculates beam intensities and other parameters
 * for each collider store.
 */
public class Cbshot extends OpenAccessClientStub implements DataEventObserver,
 SuperCycleClockErrorObserver, RestartObserver, BeforeReadObserver {
    /**
     * Static debug switch: when true, the many classBugs branches print trace lines to standard
     * output. Only setClassBugs changes it, and being static it affects every instance at once.
     */
    private static boolean classBugs = false;

    /**
     * The statistics counters from here down are bumped where their events occur, printed by
     * reportStatistics only when nonzero, and zeroed by clearStatistics, which leaves numStub and
     * numReportStatistics untouched.
     */
    private static int numReportStatistics = 0;
    /**
     * Stays null until clearStatistics first runs; reportStatistics prints it only once it has
     * been set.
     */
    private static Date lastClearedStatistics = null;
    private static int numStub = 0;
    private static int numDownloadComplete = 0;
    private static int numActivation = 0;
    private static int numTermination = 0;
    private static int numDeviceCalculationFailPdb = 0;
    private static int numDeviceCalculationFailError = 0;
    private static int numDeviceCalculationFailNullDevice = 0;
    private static int numDeviceCalculationFailNullData = 0;
    private static int numDeviceCalculationFailScaleNull = 0;
    private static int numDeviceCalculationFailScale = 0;
    private static int numDeviceCalculationSetException = 0;
    private static int numDeviceForCalculationError = 0;
    /**
     * Next efficiency report cell id. Each EFFICIENCY_REPORT Calculation takes the current value
     * and post-increments it, while the constructor increments it alone to leave a blank cell.
     * With two cells per report row, id 7 lands in the second cell of the row that starts at id 6.
     */
    private static int nextEfficiencyReportOrderId = 0;
    /**
     * Next emittance report cell id, handled the same way but with six cells per row, so ids 0 to
     * 5 form the first row and 6 to 11 the second.
     */
    private static int nextEmittancesReportOrderId = 0;
    private static int numClientErrorSubstitute = 0;
    private static int numClientErrorSubstitutePbar = 0;
    private static int numClientErrorSubstitutePbarLoadRecyclerCheck = 0;
    private static int numClientErrorSubstitutePbarLoadRecycler9x = 0;
    private static int numClientErrorSubstitutePbarLoadRecyclerException = 0;
    private static int numClientErrorSubstituteProton = 0;
    private static int numClientErrorSubstituteProtonWireFly = 0;
    private static int numClientErrorSubstituteProtonWireFlyException = 0;
    private static int numClientErrorSubstituteHEP = 0;
    private static int numClientErrorSubstituteHEPWireFly = 0;
    private static int numClientErrorSubstituteHEPWireFlyException = 0;
    private static int numClientErrorSubstitutePrepare = 0;
    private static int numClientPlotErrorSubstitute = 0;
    private static int numClientPlotErrorSubstitutePbar = 0;
    private static int numClientPlotErrorSubstitutePbarLoadRecyclerCheck = 0;
    private static int numClientPlotErrorSubstitutePbarLoadRecycler9x = 0;
    private static int numClientPlotErrorSubstitutePbarLoadRecyclerException = 0;

    /**
     * The most recently constructed Cbshot.
     */
    private static Cbshot thisClient = null;

    /**
     * Static map of resultant devices.
     */
    private static HashMap<String, Calculation> resultantDevices = new HashMap<String, Calculation>();

    /**
     * Logged calculations that have efficiencies depending on other results.
     */
    private static LinkedList<Calculation> dependenciesList = new LinkedList<Calculation>();

    /**
     * The reference to the ColliderShotItem for the store.
     */
    private ColliderShotItem colliderShotItem = null;

    /**
     * OnceImmediateEvent to be notified about immediate activation.
     */
    private OnceImmediateEvent monitorSDA = new OnceImmediateEvent();

    /**
     * Flag to indicate the initial download is the first.
     */
    private boolean firstDownload = true;

    /**
     * Devices used by the calculations in this server.
     */
    private HashMap<Integer, WhatDaq> devicesForCalculation = new HashMap<Integer, WhatDaq>();

    /**
     * Map setting observers for calculation devices.
     */
    private HashMap<String, LinkedList<Calculation>> calculationDevicesObservers =
      new HashMap<String, LinkedList<Calculation>>();

    /**
     * Last calculated file alias
     */
    private int lastFileAlias = -1;

    /**
     * Last calculated collection alias
     */
    private int lastCollectionAlias = 0;

    /**
     * Clock events that begin dark time at the end of a store
     */
    private DataEvent darkBeginEndHEP = new ClockEvent(206);
    /**
     * Each dark-begin clock event drives two things in update: a possible end-of-store
     * announcement and, late in a store, recording the dark start minute in C:DARK. update tells
     * the five events apart by reference, so each is its own object.
     */
    private DataEvent darkBeginAbort = new ClockEvent(71);
    private DataEvent darkBeginQuench = new ClockEvent(78);
    private DataEvent darkBeginLowBetaQuench = new ClockEvent(94);
    private DataEvent darkBeginCleanup = new ClockEvent(75);

    /**
     * Clock event whose arrival clears the C:DARK start minute and raises the T:XXXCB indicator,
     * under the mode and collection conditions checked in update.
     */
    private DataEvent darkEnd = new ClockEvent(203);
    /**
     * The C:DARK entry obtained with 12; beforeReturningData rewrites it with the elapsed minutes
     * whenever it is about to be returned. It stays null until the first download completes.
     */
    private OpenAccessClientReadingSettingData darkReading = null;

    /**
     * The recycler load source event
     */
    private DataEvent pbarLoadSourceEvent = new StateEvent("V:NPBSRC", (byte)4);
    /**
     * The recycler transfer event
     */
    private DataEvent pbarTransferEvent = new StateEvent("V:XFER", (byte)4);
    /**
     * The maximum number of Stacker transfers in a Pbar collection
     */
    public static final int NUM_PBAR_TRANSFERS = 9;

    /**
     * Whether each pbar transfer, indexed by set alias, is loaded from the recycler
     */
    private boolean[] isRecyclerLoad = new boolean[NUM_PBAR_TRANSFERS];
    /**
     * The first efficiency calculation, kept so set() can switch its inputs per transfer between
     * R:BEAME4 alone and A:IBEAMB minus A:IBEAM2, depending on isRecyclerLoad.
     */
    private Calculation pbarLoadCalculation = null;
    /**
     * Becomes true once a load source state 2 is seen for the current store and adds the stash
     * size to the efficiency report title. It is cleared on a new file alias and when collection 4
     * starts watching a new store.
     */
    private boolean anyLoadsFromRecycler = false;
    /**
     * Just saw recycler loadsource event
     */
    private boolean nextTransferFromRecycler = false;

    /**
     * The read of the T:XXX4E setting
     */
    private OpenAccessClientReadingSettingData tevQuenchReading = null;
    /**
     * The read of the T:XXX5E setting
     */
    private OpenAccessClientReadingSettingData lowBetaQuenchReading = null;
    /**
     * The read of the T:XXXCE setting
     */
    private OpenAccessClientReadingSettingData endOfStoreReading = null;
    /**
     * The read of the T:XXX47 setting
     */
    private OpenAccessClientReadingSettingData tevAbortReading = null;
    /**
     * The read of the T:XXX4B setting
     */
    private OpenAccessClientReadingSettingData tevAbortCleanupReading = null;
    /**
     * The read of the T:XXXCB setting
     */
    private OpenAccessClientReadingSettingData wasCollidingPhysicsReading = null;
    /**
     * file alias of the store whose end is watched
     */
    private int endOfStoreFileAlias = -1;
    
    /**
     * Last as-much-known end of store was abort
     */
    private boolean wasEndAbort = false;
    /**
     * Last as-much-known end of store was LOW beta quench
     */
    private boolean wasEndLowBetaQuench = false;
    /**
     * Last as-much-known end of store was TEVATRON quench
     */
    private boolean wasEndTevatronQuench = false;
    /**
     * Last as-much-known end of store was intentional
     */
    private boolean wasEndIntentional = false;
    /**
     * Last as-much-known end of store was unknown
     * (other than intentional, quench, or abort)
     */
    private boolean wasEndUnknown = false;

    /**
     * The maximum number of collections where the efficiency report might
     * be needed (not every collection needs it.)
     */
    private static int MAX_CASES = 50;
    /**
     * The ordered list of all efficiency report calculations
     * with all observers from all devices
     */
    private static List<Calculation> efficiencyReportList = new LinkedList<Calculation>();
    /**
     * The collection alias whose calculations complete the efficiency report.
     */
    private static final int finalEfficiencyCollectionCase = 14;
    /**
     * The control for not issuing the same efficiency report several times.
     * Every collection needs it to be off for there to be a new report.
     */
    private static boolean[] havePrintedEfficiencyByCollectionAlias = new boolean[MAX_CASES];
    /**
     * The number of final efficiency report observers remaining to fire.
     * A final efficiency report is written
     * when all writing observers have fired for this store.
     */
    private static int countFinalEfficiencyCollections = 0;
    /**
     * The number of final efficiency report observers.
     */
    private static int numFinalEfficiencyCollections = 0;
    /**
     * Whether the store conditions have been announced for this file alias.
     */
    private static boolean conditionsFiredThisFileAlias = false;
    /**
     * Whether the final efficiency report has been written for this file alias.
     */
    private static boolean finalEfficiencyThisFileAlias = false;
    /**
     * Used to prevent unnecessary efficiency reports.
     */
    private static boolean newEfficiencyInfoForFile = false;
    /**
     * The initial stack size of the store
     */
    private static double initialStackSize = 0;
    /**
     * Used only if a stash load from the recycler has been done.
     * The initial stash size of the store
     */
    private static double initialStashSize = 0;


    /**
     * The ordered list of all emittances report calculations
     * with all observers from all devices
     */
    private static List<Calculation> emittancesReportList = new LinkedList<Calculation>();
    /**
     * The collection alias whose calculations complete the emittances report.
     */
    private static final int finalEmittancesCollectionCase = 14;
    /**
     * The control for not issuing the same emittances report several times.
     * Every collection needs it to be off for there to be a new report.
     */
    private static boolean[] havePrintedEmittancesByCollectionAlias = new boolean[MAX_CASES];
    /**
     * The number of final emittances report observers remaining to fire.
     * A final emittances report is written
     * when all writing observers have fired for this store.
     */
    private static int countFinalEmittancesCollections = 0;
    /**
     * The number of final emittances report observers.
     */
    private static int numFinalEmittancesCollections = 0;
    /**
     * Used to determine if the report has been written for a store.
     */
    private static boolean finalEmittancesThisFileAlias = false;
    /**
     * Used to prevent unnecessary emittances reports.
     */
    private static boolean newEmittancesInfoForFile = false;

    /**
     * The read of the G:SC1ERR setting
     */
    private OpenAccessClientReadingSettingData superCycleErrorData = null;

    /**
     * Report type codes passed as the first Calculation argument; they select which order-id
     * counter, report list and final-report counter a calculation uses.
     */
    public static final int EFFICIENCY_REPORT = 1;
    public static final int EMITTANCES_REPORT = 2;

    /**
     * The report calculation is a sum of all values in successive sets.
     */
    public static final int CALC_SUM_SETS = 1;

    /**
     * The report calculation is the final set value only.
     */
    public static final int CALC_LAST_SET = 2;

    /**
     * The report calculation is the shot setup time as obtained from the ColliderShotItem.
     */
    public static final int CALC_SHOT_TIME = 3;

    /**
     * The report calculation is the average over sets of the device value.
     */
    public static final int CALC_AVERAGE_ELEMENT = 4;

    /**
     * The report calculation is the average over sets of the array element
     * that belongs to each set.
     */
    public static final int CALC_AVERAGE_BY_SET = 5;

    /**
     * The report calculation is the average array element value.
     */
    public static final int CALC_AVERAGE_ARRAY = 6;

    /**
     * The report calculation is the average of the squares of five elements
     * from each of four SBD legs.
     */
    public static final int CALC_AVERAGE_SBD_1 = 7;

    /**
     * The report calculation is the average of the squares of one element
     * from each of four SBD legs.
     */
    public static final int CALC_AVERAGE_SBD_2 = 8;

    /**
     * The report calculation is the sum of by-set values of an array element.
     */
    public static final int CALC_SUM_BY_SET = 9;

    /**
     * The report calculation is the average by set value of the array element
     * that corresponds to the Stack transfer set.
     */
    public static final int CALC_AVERAGE_PBAR = 10;

    /**
     * The report calculation is the sum of the sets for a device, taking
     * a selected array element or difference as each set's value.
     */
    public static final int CALC_SUM_SETS_OFFSET = 11;

    /**
     * Creates the client, makes the used front ends consolidate locally
     * and sets up the report calculations.
     */
    public Cbshot(OpenAccessClient client) {
        // Registering with EngineRestart makes this client the one asked through isRestartRefused,
        // which defers to the collider shot item.
        super(client);
        EngineRestart.addObserver(this);
        // Each named front end is set to consolidate locally only if FrontEndStatus knows it; an
        // unknown name yields null and is skipped without error.
        FrontEndStatus slc = FrontEndStatus.get("TFW");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("TFBI");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("MFBI");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("MFW");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("IBPM10");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("IBPM20");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("IBPM30");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("IBPM40");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("IBPM50");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("IBPM6N");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("IBPM6S");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("MIBEAM");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("SBDTEV");
        if (slc != null) {
            slc.setLocalConsolidator();
        }
        slc = FrontEndStatus.get("MI1");
        if (slc != null) {
            slc.setLocalConsolidator();
        }

        /**
         * Tevatron BPM nodes TBPMA0 through TBPMF4, except C0, E0 and F0
         */
        for (int ii = 0; ii < 6; ii++) {
            // Names are built by replacing X with a letter and Y with a digit: ii runs 0 to 5 for
            // A to F and jj 0 to 4 for the digits, so ii = 2 and jj = 0 gives TBPMC0, which is
            // excluded, leaving 27 of the 30 names.
            for (int jj = 0; jj < 5; jj++) {
                String newBpmNode = "TBPMXY";
                newBpmNode = newBpmNode.replace('X', (char) ('A'+ii));
                newBpmNode = newBpmNode.replace('Y', (char) ('0'+jj));
                if (!newBpmNode.equals("TBPMC0") &&
                    !newBpmNode.equals("TBPME0") &&
                    !newBpmNode.equals("TBPMF0")) {
                    slc = FrontEndStatus.get(newBpmNode);
                    if (slc != null) {
                        slc.setLocalConsolidator();
                    }
                }
            }
        }

        /**
         * Tevatron BLM nodes TBLMA0 through TBLMF4, except C0, E0 and F0
         */
        for (int ii = 0; ii < 6; ii++) {
            // Same pattern for the TBLM names: 30 candidates, the three ending in C0, E0 and F0
            // excluded, and the remaining 27 set local where known.
            for (int jj = 0; jj < 5; jj++) {
                String newBlmNode = "TBLMXY";
                newBlmNode = newBlmNode.replace('X', (char) ('A'+ii));
                newBlmNode = newBlmNode.replace('Y', (char) ('0'+jj));
                if (!newBlmNode.equals("TBLMC0") &&
                    !newBlmNode.equals("TBLME0") &&
                    !newBlmNode.equals("TBLMF0")) {
                    slc = FrontEndStatus.get(newBlmNode);
                    if (slc != null) {
                        slc.setLocalConsolidator();
                    }
                }
            }
        }

        // Under test the two state events watch V:PING and V:TSTSET instead; this has to come
        // before the addObserver calls below, since the observers go on whichever objects the
        // fields hold at that point.
        if (getClient().isUnderTest()) {
            pbarLoadSourceEvent = new StateEvent("V:PING", (byte)4);
            pbarTransferEvent = new StateEvent("V:TSTSET", (byte)4);
        }
        pbarLoadSourceEvent.addObserver(this);
        pbarTransferEvent.addObserver(this);
        // Starts with no transfer marked as a recycler load; the same reset reruns on every new
        // file alias and at collection 4 of a new store.
        for (int ii = 0; ii < NUM_PBAR_TRANSFERS; ii++) {
            isRecyclerLoad[ii] = false;
        }

        // Publishes this instance for the static helpers such as dumpPools and the report file
        // names. The report lists, resultantDevices and final-report counters are static too, so
        // every construction adds its calculations to the same shared lists.
        thisClient = this;
        numStub++;
        System.out.println("Cbshot, constructor "+new Date());

        // These are the readings the framework delivers to deviceForCalculation; each name also
        // needs an observer list below, or the lookup there finds none.
        AcceleratorDevicesItem calculationItem = new AcceleratorDevicesItem();
        calculationItem.addDevice(new AcceleratorDevice("C:FBIPNG", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("A:IBEAM2", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:BEAM2B", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:BEAM2A", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("A:IBEAMB", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("R:BEAME4", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:ANGSUM", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("T:PQNPI1", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("C:FBIANG", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("C:ANGSUM", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("C:B0ILUM", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("C:D0FZTL", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("X:EMITVN", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("X:EMITHN", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:WVEP02", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:WHEP02", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:WVEA02", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:WHEA02", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:WVEP03", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:WHEP03", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:WVEA03", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:WHEA03", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("T:WVEP00", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("T:WHEP00", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("T:WEEP00", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("T:WVEA00", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("T:WHEA00", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("T:WEEA00", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:SBD01S", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:SBD02S", 12, 0, 0));
        calculationItem.addDevice(new AcceleratorDevice("I:SBD03S", 12, 0, 0));

        // The WhatDaqs are keyed by getDiPi, so two devices with the same key would leave only the
        // later one in the map.
        Iterator devices = calculationItem.whatDaqs(0, null, null).iterator();
        WhatDaq next = null;
        while (devices.hasNext()) {
            next = (WhatDaq) devices.next();
            devicesForCalculation.put(Integer.valueOf(next.getDiPi()), next);
        }

        // Every device named as a first or second input of a Calculation needs a list here before
        // that Calculation is built, because its constructor adds itself to the list without a
        // null check.
        calculationDevicesObservers.put("A:IBEAM2", new LinkedList<Calculation>());
        calculationDevicesObservers.put("A:IBEAMB", new LinkedList<Calculation>());
        calculationDevicesObservers.put("R:BEAME4", new LinkedList<Calculation>());
        calculationDevicesObservers.put("C:B0ILUM", new LinkedList<Calculation>());
        calculationDevicesObservers.put("C:D0FZTL", new LinkedList<Calculation>());
        calculationDevicesObservers.put("C:FBIANG", new LinkedList<Calculation>());
        calculationDevicesObservers.put("C:FBIPNG", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:ANGSUM", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:BEAM2B", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:BEAM2A", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:PQNPI1", new LinkedList<Calculation>());
        calculationDevicesObservers.put("C:ANGSUM", new LinkedList<Calculation>());
        calculationDevicesObservers.put("X:EMITVN", new LinkedList<Calculation>());
        calculationDevicesObservers.put("X:EMITHN", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:WVEP02", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:WHEP02", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:WVEA02", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:WHEA02", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:WVEP03", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:WHEP03", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:WVEA03", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:WHEA03", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:WVEP00", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:WHEP00", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:WEEP00", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:WVEA00", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:WHEA00", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:WEEA00", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:SBD01S", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:SBD02S", new LinkedList<Calculation>());
        calculationDevicesObservers.put("I:SBD03S", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:SLPEY", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:SLPEX", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:SLAEY", new LinkedList<Calculation>());
        calculationDevicesObservers.put("T:SLAEX", new LinkedList<Calculation>());

        /**
         * Efficiency report calculations.
         * Skipped report order ids leave blank cells in the report.
         */
        nextEfficiencyReportOrderId++;
        // The bare increment just above makes the first efficiency id 1, so cell 0, the proton
        // column of the Accumulator row, stays blank and this calculation fills the pbar column.
        // Counting on, the ids run 1 to 8, skip 9 and 11 below, and end with 26 to 28 for the two
        // luminosities and the shot time, which writeEfficiencyReport labels by those ids.
        pbarLoadCalculation = new Calculation
            (EFFICIENCY_REPORT, null, "A:IBEAMB", "A:IBEAM2", 6, 9, "A:AINT06",
             null, null, null, null, CALC_SUM_SETS_OFFSET, 10.0);
        // The constructor already put pbarLoadCalculation on the A:IBEAMB and A:IBEAM2 lists;
        // adding it to R:BEAME4 lets it see all three devices, and set() decides per transfer
        // which of them count. Nine sets summed and multiplied by 10.0 give A:AINT06.
        LinkedList<Calculation> observers = calculationDevicesObservers.get("R:BEAME4");
        observers.add(pbarLoadCalculation);
        // The fourth and fifth arguments are the collection alias and set count, and the later
        // name arguments chain results: I:PINTFT, two lines down, divides its total by I:PINT8G
        // for both its step and cumulative efficiency, so 900 over 1000 shows 90.00 in both
        // columns.
        new Calculation(EFFICIENCY_REPORT, null, "I:BEAM2B", null, 4, 36, "I:PINT8G",
                        null, null, null, null, CALC_SUM_SETS_OFFSET, 1000.0);
        new Calculation(EFFICIENCY_REPORT, null, "I:BEAM2A", null, 6, 9, "I:AINT8G",
                        "I:AEFF8G", "I:ACEF8G", "A:AINT06", "A:AINT06", CALC_SUM_SETS_OFFSET, 1000.0);
        new Calculation(EFFICIENCY_REPORT, null, "I:BEAM2B", null, 4, 36, "I:PINTFT",
                        "I:PEFFFT", "I:PCEFFT", "I:PINT8G", "I:PINT8G", CALC_SUM_SETS_OFFSET, 1000.0);
        new Calculation(EFFICIENCY_REPORT, null, "I:BEAM2A", null, 6, 9, "I:AINTFT",
                        "I:AEFFFT", "I:ACEFFT", "I:AINT8G", "A:AINT06", CALC_SUM_SETS_OFFSET, 1000.0);
        // From here the step divisor is the previous stage's result and the cumulative divisor is
        // the first stage of the same beam, I:PINT8G on the proton side and A:AINT06 on the pbar
        // side, so each row shows stage-to-stage and overall efficiency.
        new Calculation(EFFICIENCY_REPORT, null, "T:PQNPI1", null, 4, 36, "I:PINT04",
                        "I:PEFF04", "I:PCEF04", "I:PINTFT", "I:PINT8G", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "I:ANGSUM", null, 6, 9, "I:AINT06",
                        "I:AEFF04", "I:ACEF04", "I:AINTFT", "A:AINT06", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 4, 36, "C:PINT04",
                        "C:PEFF04", "C:PCEF04", "I:PINT04", "I:PINT8G", CALC_SUM_BY_SET, 1.0);
        // Skips id 9, leaving the pbar cell of the case 4 row blank since only C:PINT04 belongs in
        // that row.
        nextEfficiencyReportOrderId++;
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 5, 1, "C:PINT05",
                        "C:PEFF05", "C:PCEF05", "C:PINT04", "I:PINT8G", CALC_SUM_SETS, 1.0);
        // Skips id 11 for the same reason in the case 5 row, so C:PINT06 opens the case 6 row at
        // id 12.
        nextEfficiencyReportOrderId++;
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 6, 9, "C:PINT06",
                        "C:PEFF06", "C:PCEF06", "C:PINT05", "I:PINT8G", CALC_LAST_SET, 1.0);
        // This one has a second device, C:ANGSUM, so each set's value is C:FBIANG minus C:ANGSUM
        // and a set only completes once both readings have arrived.
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIANG", "C:ANGSUM", 6, 9, "C:AINT06",
                        "C:AEFF06", "C:ACEF06", "I:AINT06", "A:AINT06", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 8, 1, "C:PINT08",
                        "C:PEFF08", "C:PCEF08", "C:PINT06", "I:PINT8G", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIANG", null, 8, 1, "C:AINT08",
                        "C:AEFF08", "C:ACEF08", "C:AINT06", "A:AINT06", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 10, 1, "C:PINT10",
                        "C:PEFF10", "C:PCEF10", "C:PINT08", "I:PINT8G", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIANG", null, 10, 1, "C:AINT10",
                        "C:AEFF10", "C:ACEF10", "C:AINT08", "A:AINT06", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 11, 1, "C:PINT11",
                        "C:PEFF11", "C:PCEF11", "C:PINT10", "I:PINT8G", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIANG", null, 11, 1, "C:AINT11",
                        "C:AEFF11", "C:ACEF11", "C:AINT10", "A:AINT06", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 12, 1, "C:PINT12",
                        "C:PEFF12", "C:PCEF12", "C:PINT11", "I:PINT8G", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIANG", null, 12, 1, "C:AINT12",
                        "C:AEFF12", "C:ACEF12", "C:AINT11", "A:AINT06", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 13, 1, "C:PINT13",
                        "C:PEFF13", "C:PCEF13", "C:PINT12", "I:PINT8G", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIANG", null, 13, 1, "C:AINT13",
                        "C:AEFF13", "C:ACEF13", "C:AINT12", "A:AINT06", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 14, 1, "C:PINT14",
                        "C:PEFF14", "C:PCEF14", "C:PINT13", "I:PINT8G", CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIANG", null, 14, 1, "C:AINT14",
                        "C:AEFF14", "C:ACEF14", "C:AINT13", "A:AINT06", CALC_SUM_SETS, 1.0);
        // The last three efficiency calculations, all in collection 14 with one set, have no
        // efficiency names and so never join dependenciesList. Together with C:PINT14 and C:AINT14
        // they bring numFinalEfficiencyCollections to 5.
        new Calculation(EFFICIENCY_REPORT, null, "C:B0ILUM", null, 14, 1, "C:ILUMB0",
                        null, null, null, null, CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:D0FZTL", null, 14, 1, "C:ILUMD0",
                        null, null, null, null, CALC_SUM_SETS, 1.0);
        new Calculation(EFFICIENCY_REPORT, null, "C:FBIPNG", null, 14, 1, "C:SHTTIM",
                        null, null, null, null, CALC_SHOT_TIME, 1.0);

        /**
         * Emittances report calculations.
         * Skipped report order ids leave blank cells in the report.
         */
        nextEmittancesReportOrderId++;
        // With the two increments around it, three skips make the first emittance id 3, leaving
        // the proton cells of the Accumulator row blank and placing the three pbar averages at ids
        // 3 to 5.
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        // 9.55 and the other fixed factors are resultMultiplier: the mean of the nine set values
        // is multiplied by it when the result is logged, so a mean of 2.0 logs 19.10.
        new Calculation(EMITTANCES_REPORT, null, "X:EMITVN", null, 6, 9, "A:VEAA06",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 9.55);
        new Calculation(EMITTANCES_REPORT, null, "X:EMITHN", null, 6, 9, "A:HEAA06",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 9.55);
        // The SBD types read fixed elements of the scaled array, so these calculations need every
        // element delivered; the element positions are in the SBD branches of set().
        new Calculation(EMITTANCES_REPORT, null, "I:SBD03S", null, 6, 9, "A:EEAA06",
                        null, null, null, null, CALC_AVERAGE_SBD_2, 0.63);
        new Calculation(EMITTANCES_REPORT, null, "I:WVEP02", null, 6, 9, "I:VEPA8G",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "I:WHEP02", null, 6, 9, "I:HEPA8G",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 1.0);
        nextEmittancesReportOrderId++;
        new Calculation(EMITTANCES_REPORT, null, "I:WVEA02", null, 6, 9, "I:VEAA8G",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "I:WHEA02", null, 6, 9, "I:HEAA8G",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "I:SBD01S", null, 6, 9, "I:EEAA8G",
                        null, null, null, null, CALC_AVERAGE_SBD_1, 0.098);
        new Calculation(EMITTANCES_REPORT, null, "I:WVEP03", null, 6, 9, "I:VEPAFT",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "I:WHEP03", null, 6, 9, "I:HEPAFT",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 1.0);
        nextEmittancesReportOrderId++;
        new Calculation(EMITTANCES_REPORT, null, "I:WVEA03", null, 6, 9, "I:VEAAFT",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "I:WHEA03", null, 6, 9, "I:HEAAFT",
                        null, null, null, null, CALC_AVERAGE_ELEMENT, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "I:SBD02S", null, 6, 9, "I:EEAAFT",
                        null, null, null, null, CALC_AVERAGE_SBD_1, 0.63);
        // Six skips make ids 18 to 23 blank, the whole Coalescing row, so the case 4 averages open
        // a row at id 24.
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        new Calculation(EMITTANCES_REPORT, null, "T:WVEP00", null, 4, 36, "C:VEPA04",
                        null, null, null, null, CALC_AVERAGE_BY_SET, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEP00", null, 4, 36, "C:HEPA04",
                        null, null, null, null, CALC_AVERAGE_BY_SET, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEP00", null, 4, 36, "C:EEPA04",
                        null, null, null, null, CALC_AVERAGE_BY_SET, 1.0);
        // Three skips fill the pbar half of the case 4 row, ids 27 to 29, since only proton
        // averages are taken there.
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        new Calculation(EMITTANCES_REPORT, null, "T:WVEP00", null, 5, 1, "C:VEPA05",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEP00", null, 5, 1, "C:HEPA05",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEP00", null, 5, 1, "C:EEPA05",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        // From collection 6 on, each row holds proton vertical, horizontal and longitudinal
        // averages followed by the pbar ones, ids 36 to 41 for case 6 up to 66 to 71 for case 13.
        new Calculation(EMITTANCES_REPORT, null, "T:WVEP00", null, 6, 9, "C:VEPA06",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEP00", null, 6, 9, "C:HEPA06",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEP00", null, 6, 9, "C:EEPA06",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEA00", null, 6, 9, "C:VEAA06",
                        null, null, null, null, CALC_AVERAGE_BY_SET, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEA00", null, 6, 9, "C:HEAA06",
                        null, null, null, null, CALC_AVERAGE_BY_SET, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEA00", null, 6, 9, "C:EEAA06",
                        null, null, null, null, CALC_AVERAGE_BY_SET, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEP00", null, 8, 1, "C:VEPA08",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEP00", null, 8, 1, "C:HEPA08",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEP00", null, 8, 1, "C:EEPA08",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEA00", null, 8, 1, "C:VEAA08",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEA00", null, 8, 1, "C:HEAA08",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEA00", null, 8, 1, "C:EEAA08",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEP00", null, 10, 1, "C:VEPA10",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEP00", null, 10, 1, "C:HEPA10",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEP00", null, 10, 1, "C:EEPA10",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEA00", null, 10, 1, "C:VEAA10",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEA00", null, 10, 1, "C:HEAA10",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEA00", null, 10, 1, "C:EEAA10",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEP00", null, 11, 1, "C:VEPA11",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEP00", null, 11, 1, "C:HEPA11",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEP00", null, 11, 1, "C:EEPA11",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEA00", null, 11, 1, "C:VEAA11",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEA00", null, 11, 1, "C:HEAA11",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEA00", null, 11, 1, "C:EEAA11",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEP00", null, 12, 1, "C:VEPA12",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEP00", null, 12, 1, "C:HEPA12",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEP00", null, 12, 1, "C:REPA12",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEA00", null, 12, 1, "C:VEAA12",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEA00", null, 12, 1, "C:HEAA12",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEA00", null, 12, 1, "C:EEAA12",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEP00", null, 13, 1, "C:VEPA13",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEP00", null, 13, 1, "C:HEPA13",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEP00", null, 13, 1, "C:EEPA13",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WVEA00", null, 13, 1, "C:VEAA13",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WHEA00", null, 13, 1, "C:HEAA13",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        new Calculation(EMITTANCES_REPORT, null, "T:WEEA00", null, 13, 1, "C:EEAA13",
                        null, null, null, null, CALC_AVERAGE_ARRAY, 1.0);
        // Six skips blank the row at ids 72 to 77 and bring the next id to 78, which
        // writeEmittancesReport labels Initial Luminosity.
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        // These three carry no result name, so they publish nothing and only fill the final report
        // cells at ids 78, 81 and 84; they bring numFinalEmittancesCollections to 3.
        new Calculation(EMITTANCES_REPORT, null, "C:B0ILUM", null, 14, 1, null,
                        null, null, null, null, CALC_SUM_SETS, 1.0);
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        new Calculation(EMITTANCES_REPORT, null, "C:D0FZTL", null, 14, 1, null,
                        null, null, null, null, CALC_SUM_SETS, 1.0);
        nextEmittancesReportOrderId++;
        nextEmittancesReportOrderId++;
        new Calculation(EMITTANCES_REPORT, null, "C:FBIPNG", null, 14, 1, null,
                        null, null, null, null, CALC_SHOT_TIME, 1.0);

        // Each case 14 constructor's clear(-1) set the remaining count to the total known at that
        // moment, 1 up to 5 for efficiencies, so both counts are set once more here to the full
        // totals.
        countFinalEfficiencyCollections = numFinalEfficiencyCollections;
        countFinalEmittancesCollections = numFinalEmittancesCollections;
    }

    /**
     * Returns a new Cbshot object.
     * @return an instance of a this class
     */
    public static Cbshot getCbshot() {
        // Builds a client on the host entry named CBSHOT; each call constructs a new instance,
        // which also replaces thisClient.
        return new Cbshot(OpenAccessHost.getClient("CBSHOT"));
    }

    /**
     * Cbshot requires an empty client download.
     */
    @Override
    public DataSource getClientDownloadSource() {
        return null;
    }

    /**
     * On the first download, registers the observers and the reading settings.
     */
    @Override
    public void clientDownloadComplete(final boolean isDatabaseDownload) {
        // Every download is counted, but the firstDownload flag makes the observer and reading
        // registration below run once, so a later download adds no duplicate observers.
        numDownloadComplete++;
        if (firstDownload) {
            firstDownload = false;

            /**
             * The ColliderShotItem is set up after the immediate activation.
             */
            monitorSDA.addObserver(this);

            /**
             * Watch supercycle clock errors
             */
            superCycleErrorData = (OpenAccessClientReadingSettingData)
                getClientRepository().
                getClientData("G:SC1ERR", 12);
            // Registers for supercycle clock error callbacks, which arrive at
            // superCycleClockError.
            TimeStamper.addSupercycleClockErrorObserver(this);
            
            /**
             * Clock events beginning and ending dark time
             */
            darkBeginEndHEP.addObserver(this);
            // The five begin events and the end event all report to update, which tells them apart
            // by reference.
            darkBeginAbort.addObserver(this);
            darkBeginQuench.addObserver(this);
            darkBeginLowBetaQuench.addObserver(this);
            darkBeginCleanup.addObserver(this);

            darkEnd.addObserver(this);
            // The C:DARK entry obtained with 13 holds the dark start minute that update writes and
            // beforeReturningData reads; reflect-settings is turned off on it before darkReading
            // moves on to the entry obtained with 12.
            darkReading = (OpenAccessClientReadingSettingData)
                getClientRepository().getClientData("C:DARK", 13);
            darkReading.setReflectSettings(false);
            darkReading = (OpenAccessClientReadingSettingData)
                getClientRepository().getClientData("C:DARK", 12);
            darkReading.addObserver(this);

            // The six end-of-store indicators: update writes 1 to the one matching each dark-begin
            // or dark-end event, and clearEndOfStoreIndicators writes 0 to all of them when
            // collection 4 starts watching a new store.
            tevQuenchReading = (OpenAccessClientReadingSettingData)
                getClientRepository().getClientData("T:XXX4E", 12);
            lowBetaQuenchReading = (OpenAccessClientReadingSettingData)
                getClientRepository().getClientData("T:XXX5E", 12);
            endOfStoreReading = (OpenAccessClientReadingSettingData)
                getClientRepository().getClientData("T:XXXCE", 12);
            tevAbortReading = (OpenAccessClientReadingSettingData)
                getClientRepository().getClientData("T:XXX47", 12);
            tevAbortCleanupReading = (OpenAccessClientReadingSettingData)
                getClientRepository().getClientData("T:XXX4B", 12);
            wasCollidingPhysicsReading = (OpenAccessClientReadingSettingData)
                getClientRepository().getClientData("T:XXXCB", 12);
        }
        System.out.println("Cbshot, download complete "+new Date());
        getClientLogFile().initialReport("Cbshot download complete", new Date());
    }

    /**
     * This implementation does nothing.
     */
    @Override
    public void superCycleClockError(int perceivedError) {}

    /**
     * Handles the immediate activation, the pbar transfer state events
     * and the dark time clock events.
     */
    @Override
    public void update(final DataEvent userEvent, final DataEvent currentEvent) {
        // The once-immediate activation, observed only after the first download: the
        // ColliderShotItem is built here from values the client repository already holds.
        if (userEvent == monitorSDA) {
            if (classBugs) {
                System.out.println("Cbshot, monitoring collider shots");
            }

            // Reads the last collection case and set from the C:CASE and C:SET entries obtained
            // with 13 and passes them to the ColliderShotItem constructor.
            int lastCase = getClientRepository().
                getClientData("C:CASE", 13).getRawInt(0);
            int lastSet = getClientRepository().
                getClientData("C:SET", 13).getRawInt(0);

            System.out.println("Cbshot, lastCase: "+lastCase+", lastSet: "+lastSet);
            colliderShotItem = new ColliderShotItem
            (getClient().isUnderTest(), false, true, true,
             true, lastCase, lastSet);
            colliderShotItem.setOpenAccessClient(this, "C:");

            getClientLogFile().initialReport
                ("Initializing collider shot item", new Date());
            if (classBugs) {
                System.out.println("Cbshot, item.initialize()");
            }
            colliderShotItem.initialize();
            if (classBugs) {
                System.out.println("Cbshot, item.initialize() complete");
            }
            if (classBugs) {
                System.out.println(ColliderShotItem.dumpPools
                         (true, true, true, true, true, true, true, true));
            }
            getClientLogFile().initialReport
                ("Collider shot item initialized", new Date());
            // The full pool dump goes to the client log every time, whereas the same dump to
            // standard output above only prints under classBugs.
            getClientLogFile().initialReport
                (ColliderShotItem.dumpPools
                 (true, true, true, true, true, true, true, true),
                 new Date());
            getClientLogFile().initialReport
                ("Collider shot item initialization done", new Date());
        } else if (userEvent == pbarLoadSourceEvent) {
            // State 1 on the load source event clears the recycler flag and state 2 sets it; any
            // other state leaves it unchanged. The flag is then copied into isRecyclerLoad by each
            // transfer event until it changes.
            StateEvent se = (StateEvent) currentEvent;
            if (se.state() == 1) {
                nextTransferFromRecycler = false;
            } else if (se.state() == 2) {
                getClientLogFile().updateReport
                    ("loadFromRecycler, lastCollectionAlias: "+lastCollectionAlias, new Date());
                anyLoadsFromRecycler = true;
                nextTransferFromRecycler = true;
            }
        } else if (userEvent == pbarTransferEvent) {
            // The transfer state is the transfer number, so state 3 copies
            // nextTransferFromRecycler into isRecyclerLoad[2]; states above NUM_PBAR_TRANSFERS are
            // ignored. Example: load source 2, then transfers 3 and 4, marks both as recycler
            // loads.
            StateEvent se = (StateEvent) currentEvent;
            if (se.state() <= NUM_PBAR_TRANSFERS) {
                isRecyclerLoad[se.state()-1] = nextTransferFromRecycler;
            }
        } else if (userEvent == darkBeginEndHEP ||
                   userEvent == darkBeginAbort  ||
                   userEvent == darkBeginQuench ||
                   userEvent == darkBeginLowBetaQuench ||
                   userEvent == darkBeginCleanup) {
            // Any of the five dark-begin events: first the end-of-store indicator for the watched
            // store, then, late in a store, the dark start minute.
            getClientLogFile().updateReport
                ("Checking for end of store "+userEvent, new Date());
            // Acts only for the store that collection 4 made the watched one while it is still the
            // latest file alias; before the first collection 4 the watched alias is -1 and nothing
            // is announced.
            if (endOfStoreFileAlias != -1 &&
                endOfStoreFileAlias == lastFileAlias) {
                try {
                    getClientLogFile().updateReport
                        ("endOfStore indicator: "+userEvent, new Date());
                    // Each event always writes its own indicator, but V:STREND is announced only
                    // if no overriding end is recorded: a quench yields only to an intentional
                    // end, a low beta quench to those two, an abort to those three, the HEP end to
                    // all four, and cleanup to any recorded end. Example: abort announces 2, a
                    // later quench announces 4, a cleanup after that announces nothing.
                    if (userEvent == darkBeginQuench) {
                        tevQuenchReading.putRaw(1);
                        if (!wasEndIntentional) {
                            wasEndTevatronQuench = true;
                            announceVStrEnd(4);
                        }
                    } else if (userEvent == darkBeginLowBetaQuench) {
                        lowBetaQuenchReading.putRaw(1);
                        if (!wasEndIntentional &&
                            !wasEndTevatronQuench) {
                            wasEndLowBetaQuench = true;
                            announceVStrEnd(3);
                        }
                    } else if (userEvent == darkBeginEndHEP) {
                        endOfStoreReading.putRaw(1);
                        if (!wasEndIntentional &&
                            !wasEndTevatronQuench &&
                            !wasEndLowBetaQuench &&
                            !wasEndAbort) {
                            wasEndIntentional = true;
                            announceVStrEnd(5);
                        }
                    } else if (userEvent == darkBeginAbort) {
                        tevAbortReading.putRaw(1);
                        if (!wasEndIntentional &&
                            !wasEndTevatronQuench &&
                            !wasEndLowBetaQuench) {
                            wasEndAbort = true;
                            announceVStrEnd(2);
                        }
                    } else if (userEvent == darkBeginCleanup) {
                        tevAbortCleanupReading.putRaw(1);
                        if (!wasEndUnknown &&
                            !wasEndAbort &&
                            !wasEndLowBetaQuench &&
                            !wasEndTevatronQuench &&
                            !wasEndIntentional) {
                            wasEndUnknown = true;
                            announceVStrEnd(1);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("endOfStoreFileAlias "+e);
                    e.printStackTrace();
                }
            }
            // Dark time can only start when the last collection alias is 14 or 15 and C:MODE reads
            // 1; otherwise the event is just logged.
            if (lastCollectionAlias == 14 ||
                lastCollectionAlias == 15) {
                int currentMode = getClientRepository().
                    getClientData("C:MODE", 12).getRawInt(0);
                if (currentMode != 1) {
                    getClientLogFile().updateReport
                        ("end of store, currentMode: "+currentMode, new Date());
                } else {
                    OpenAccessClientReadingSettingData darkStartTimeSetting = (OpenAccessClientReadingSettingData)
                        getClientRepository().
                        getClientData("C:DARK", 13);
                    // A nonzero start minute means dark time already began, so a second begin
                    // event keeps the first start.
                    if (darkStartTimeSetting.getRawInt(0) != 0) {
                        getClientLogFile().updateReport
                            ("already in dark time", new Date());
                    } else {
                        // Whole minutes since the epoch, truncated: 1,234,567 ms gives 20. The
                        // value is written as four raw bytes into C:DARK through setData.
                        int darkTime = (int) (System.currentTimeMillis()/60000);
                        getClientLogFile().updateReport
                            ("begin dark time: "+currentMode+", darkTime: "+darkTime, new Date());
                        darkStartTimeSetting.setData
                            (true, 0, 0, OpenAccessClientData.getRawBytes(darkTime, 4),
                             new Date(), false);
                    }
                }
            } else {
                getClientLogFile().updateReport
                    ("end of store, lastCollectionAlias: "+lastCollectionAlias, new Date());
            }
        } else if (userEvent == darkEnd) {
            int currentMode = getClientRepository().
                getClientData("C:MODE", 12).getRawInt(0);
            // Dark time ends only with C:MODE 1 and the last collection alias 13 or 14; writing 0
            // as the start minute stops beforeReturningData from updating the elapsed reading.
            if (currentMode != 1 ||
                (lastCollectionAlias != 13 &&
                 lastCollectionAlias != 14)) {
                getClientLogFile().updateReport
                    ("end of dark, currentMode: "+currentMode+", lastCollectionAlias: "+lastCollectionAlias,
                     new Date());
            } else {
                getClientLogFile().updateReport
                    ("end dark time ", new Date());
                OpenAccessClientReadingSettingData darkStartTimeSetting = (OpenAccessClientReadingSettingData)
                    getClientRepository().
                    getClientData("C:DARK", 13);
                darkStartTimeSetting.setData
                    (true, 0, 0, OpenAccessClientData.getRawBytes(0, 4), new Date(), false);
                // T:XXXCB is set to 1 on that end; clearEndOfStoreIndicators zeroes it again when
                // collection 4 starts watching the next store.
                wasCollidingPhysicsReading.putRaw(1);
            }
        }
    }

    /**
     * Report client activation.
     */
    @Override
    public void clientActivation() {
        numActivation++;
    }

    /**
     * Report client termination.
     */
    @Override
    public void clientTermination() {
        numTermination++;
    }

    /**
     * Report ServerStatistics information.
     */
    @Override
    public String clientStatistics() {
        return reportStatistics();
    }

    @Override
    public void sdaClientLog(WhatDaq device, int error, int offset,
     byte[] data, Date armTime, Date sampleTime) {}

    /**
     * Translates selected errors of the collections to -10465.
     */
    @Override
    public int sdaClientErrorSubstitute(WhatDaq device, int error, int offset, byte[] data,
                                   Date armTime, Date sampleTime,
                                   int fileAlias, int collectionAlias, int setAlias, int collectionIndex,
                                   SetDisposition setDisposition) {
        // Only SAV_RST_CASE and SAV_RST_SET are ever replaced, and only by SAV_RST_NOOP; every
        // other error is returned as given, before any counter moves.
        int errorReturn = error;
        /**
         * V:STREND errors in collection 14 are always translated
         */
        try {
            // V:STREND in collection 14 is checked before the counters and the per-collection
            // rules; an exception here, such as from a null device, is swallowed and the rules
            // below still run.
            if (collectionAlias == 14 &&
                device.getDeviceName().equals("V:STREND") &&
                (error == AcnetErrors.SAV_RST_CASE ||
                 error == AcnetErrors.SAV_RST_SET)) {
                return AcnetErrors.SAV_RST_NOOP;
            }
        } catch (Exception e) {}

        if (error != AcnetErrors.SAV_RST_CASE &&
            error != AcnetErrors.SAV_RST_SET) {
            return errorReturn;
        }

        numClientErrorSubstitute++;
        // Collections 1 to 3 turn either error into the no-op code for every device.
        if (collectionAlias == 1 || collectionAlias == 2 || collectionAlias == 3) {
            numClientErrorSubstitutePrepare++;
            errorReturn = AcnetErrors.SAV_RST_NOOP;
        } else if (collectionAlias == 6) {
            numClientErrorSubstitutePbar++;
            // Collection 6 substitutes only for sets whose pbar transfer is marked as a recycler
            // load, and then only if the lowered event string contains e,9a or e,94, or the client
            // is under test. setAlias picks the transfer, so set 3 reads isRecyclerLoad[2].
            if (isRecyclerLoad[setAlias-1]) {
                numClientErrorSubstitutePbarLoadRecyclerCheck++;
                try {
                    String eventString = device.getEvent().toTerseString().toLowerCase();
                    if (getClient().isUnderTest() ||
                        eventString.indexOf("e,9a") != -1 ||
                        eventString.indexOf("e,94") != -1) {
                        errorReturn = AcnetErrors.SAV_RST_NOOP;
                        numClientErrorSubstitutePbarLoadRecycler9x++;
                    }
                } catch (Exception e) {
                    System.out.println("Cbshot, sdaClientErrorSubstitute "+device);
                    numClientErrorSubstitutePbarLoadRecyclerException++;
                }
            }
        } else if (collectionAlias == 4) {
            numClientErrorSubstituteProton++;
            try {
                // Collections 4 and 14 substitute for any device whose string form contains TFW
                // surrounded by spaces; a failure of toString is counted and leaves the error
                // unchanged.
                if (device.toString().indexOf(" TFW ") != -1) {
                    errorReturn = AcnetErrors.SAV_RST_NOOP;
                    numClientErrorSubstituteProtonWireFly++;
                }
            } catch (Exception e) {
                System.out.println("Cbshot, sdaClientErrorSubstitute proton "+device);
                numClientErrorSubstituteProtonWireFlyException++;
            }
        } else if (collectionAlias == 14) {
            numClientErrorSubstituteHEP++;
            try {
                if (device.toString().indexOf(" TFW ") != -1) {
                    errorReturn = AcnetErrors.SAV_RST_NOOP;
                    numClientErrorSubstituteHEPWireFly++;
                }
            } catch (Exception e) {
                System.out.println("Cbshot, sdaClientErrorSubstitute HEP "+device);
                numClientErrorSubstituteHEPWireFlyException++;
            }
        }
        return errorReturn;
    }

    /**
     * Translates selected plot errors of recycler pbar loads to -10465.
     */
    @Override
    public int sdaClientPlotErrorSubstitute(Object request, int error,
                                          int collectionAlias, int setAlias,
                                          int collectionIndex,
                                          SetDisposition setDisposition) {
        // Plot requests follow the same error gate as sdaClientErrorSubstitute but only collection
        // 6 is considered; every other collection returns the error unchanged.
        int errorReturn = error;
        if (error != AcnetErrors.SAV_RST_CASE &&
            error != AcnetErrors.SAV_RST_SET) {
            return errorReturn;
        }

        numClientPlotErrorSubstitute++;
        if (collectionAlias == 6) {
            numClientPlotErrorSubstitutePbar++;
            if (isRecyclerLoad[setAlias-1]) {
                numClientPlotErrorSubstitutePbarLoadRecyclerCheck++;
                try {
                    String eventString = null;
                    // The event text comes from the dump string of snapshot and FTP requests. Any
                    // other request type leaves eventString null; outside test mode indexOf then
                    // throws, which is caught, counted, and leaves the error unchanged.
                    if (request instanceof SnapRequest) {
                        SnapRequest snap = (SnapRequest) request;
                        eventString = snap.dumpString().toLowerCase();
                    } else if (request instanceof FTPRequest) {
                        FTPRequest ftp = (FTPRequest) request;
                        eventString = ftp.dumpString().toLowerCase();
                    }
                    if (getClient().isUnderTest() ||
                        eventString.indexOf("e,9a") != -1 ||
                        eventString.indexOf("e,94") != -1) {
                        errorReturn = AcnetErrors.SAV_RST_NOOP;
                        numClientPlotErrorSubstitutePbarLoadRecycler9x++;
                    }
                } catch (Exception e) {
                    System.out.println("Cbshot, sdaClientPlotErrorSubstitute "+request);
                    numClientPlotErrorSubstitutePbarLoadRecyclerException++;
                }
            }
        }
        return errorReturn;
    }

    /**
     * Returns a Map containing all WhatDaqs necessary for calculation.
     * It is assumed the entire set of WhatDaqs should be used.
     */
    @Override
    public HashMap<Integer, WhatDaq> getDevicesForCalculationMap() {
        // Returns the field itself, so the caller sees exactly the WhatDaqs built in the
        // constructor, keyed by getDiPi.
        return devicesForCalculation;
    }

    /**
     * Set handler for devices used in calculations.
     */
    @Override
    public void deviceForCalculation
        (WhatDaq device, int error, int offset, byte[] data,
         Date armTime, Date sampleTime,
         int fileAlias, int collectionAlias, int setAlias, int collectionIndex,
         SetDisposition setDisposition) {
        // A reading with an error is logged with its low 16 bits in hex and dropped before any
        // file or collection alias bookkeeping, so it can never start a new store or collection.
        if (error != 0) {
            System.out.println("CBSHOT deviceForCalculation, error: "
                               +Integer.toHexString(error & 0xffff)+", "+device);
            numDeviceForCalculationError++;
            return;
        }

        // values starts as a one-element array for the scaled first element; it is replaced by the
        // whole scaled array when an observer wants array values.
        boolean haveValues = false;
        double[] values = new double[1];

        /**
         * Catch Exception during scaling.
         * Any exception is suspicious.
         */
        try {
            // A new file alias means a new store. The very first reading only records the alias;
            // later changes close the previous store first, so the unknown-end announcement and
            // the pending reports use the old store's state before clearCalculations and the
            // resets below wipe it.
            if (lastFileAlias != fileAlias) {
                if (lastFileAlias != -1) {
                    // If no dark-begin event recorded an end for the old store, V:STREND is
                    // announced as 1 here.
                    if (!wasEndUnknown &&
                        !wasEndAbort &&
                        !wasEndLowBetaQuench &&
                        !wasEndTevatronQuench &&
                        !wasEndIntentional) {
                        wasEndUnknown = true;
                        announceVStrEnd(1);
                    }
                    // Writes the old store's reports once more unless their final version was
                    // already written; each write still returns early if nothing new arrived since
                    // the previous one.
                    if (!finalEfficiencyThisFileAlias) {
                        writeEfficiencyReport();
                    }
                    if (!finalEmittancesThisFileAlias) {
                        writeEmittancesReport();
                    }
                    finalEfficiencyThisFileAlias = false;
                    finalEmittancesThisFileAlias = false;
                    conditionsFiredThisFileAlias = false;
                    // Clears the once-per-collection marks of both reports, so every collection of
                    // the new store can trigger an interim report, and drops any unwritten
                    // new-information marks.
                    for (int ii = 0; ii < MAX_CASES; ii++) {
                        havePrintedEfficiencyByCollectionAlias[ii] = false;
                        havePrintedEmittancesByCollectionAlias[ii] = false;
                        newEfficiencyInfoForFile = false;
                        newEmittancesInfoForFile = false;
                    }
                    if (classBugs) {
                        System.out.println("Cbshot, new fileAlias: "+fileAlias);
                    }
                    System.out.println("Cbshot, new fileAlias: "+fileAlias+", old fileAlias: "+lastFileAlias);
                    // Clearing with -1 resets every calculation's per-set flags and the remaining
                    // final-report counts; clear writes a final report at once if its total is
                    // zero.
                    clearCalculations(-1);
                    anyLoadsFromRecycler = false;
                    for (int ii = 0; ii < NUM_PBAR_TRANSFERS; ii++) {
                        isRecyclerLoad[ii] = false;
                    }
                    initialStackSize = 0;
                    initialStashSize = 0;
                    // Calculations waiting for efficiency divisors belong to the old store, so the
                    // list is emptied under the same lock that checkDependencies holds while
                    // iterating it.
                    synchronized (dependenciesList) {
                        dependenciesList.clear();
                    }
                }
                // The new alias is recorded only after the old store is closed, because the report
                // writers above name their file and title with lastFileAlias.
                lastFileAlias = fileAlias;
            }
            // A collection alias of -1 skips the collection bookkeeping; the reading is still
            // scaled, but no calculation has numCase -1, so none takes it.
            if (collectionAlias != -1) {
                if (lastCollectionAlias != collectionAlias) {
                    // On the first collection 1 or 4 of each file alias a StatesRequest is sent
                    // once; conditionsFiredThisFileAlias blocks repeats until the next file alias
                    // resets it. Under test a different code is sent.
                    if (!conditionsFiredThisFileAlias &&
                        (collectionAlias == 1 ||
                         collectionAlias == 4)) {
                        
                        /* 
                         * Announce the state once per file alias.
                         */
                        conditionsFiredThisFileAlias = true;
                        if (getClient().isUnderTest()) {
                            new StatesRequest(122561, (short)1);
                        } else {
                            new StatesRequest(180250, (short)1);
                        }
                    }
                    // Collection 4 of a store not yet watched makes it the watched store:
                    // indicators, end flags and recycler marks are cleared so the end-of-store
                    // logic in update starts fresh for it.
                    if (collectionAlias == 4) {
                        
                        /* 
                         * Collection 4 starts watching the end of this store;
                         * reset the end of store indicators.
                         */
                        if (lastFileAlias != endOfStoreFileAlias) {
                            endOfStoreFileAlias = lastFileAlias;
                            clearEndOfStoreIndicators();
                            for (int ii = 0; ii < NUM_PBAR_TRANSFERS; ii++) {
                                isRecyclerLoad[ii] = false;
                            }
                            anyLoadsFromRecycler = false;
                        }
                    }
                    // Entering a collection writes an interim version of each report, but only
                    // once per collection alias per store and not after that report's final
                    // version; collectionAlias must stay below MAX_CASES to index these arrays.
                    if (!finalEfficiencyThisFileAlias &&
                        !havePrintedEfficiencyByCollectionAlias[collectionAlias]) {
                        writeEfficiencyReport();
                    }
                    if (!finalEmittancesThisFileAlias &&
                        !havePrintedEmittancesByCollectionAlias[collectionAlias]) {
                        writeEmittancesReport();
                    }
                    havePrintedEfficiencyByCollectionAlias[collectionAlias] = true;
                    havePrintedEmittancesByCollectionAlias[collectionAlias] = true;
                    if (classBugs) {
                        System.out.println("Cbshot, new collectionAlias: "+collectionAlias);
                    }
                    // lastCollectionAlias also gates the dark-time handling in update and appears
                    // in its log lines.
                    lastCollectionAlias = collectionAlias;
                }
            }
            // Scaling problems are counted by cause; the null-scaling and null-data branches leave
            // values[0] at 0.0 and still fall through to the observers, while a scale exception
            // returns without notifying any calculation.
            values[0] = 0.0;
            Scalable pdb = device.getScaling();
            if (pdb == null) {
                numDeviceCalculationFailPdb++;
            } else if (error != 0) {
                numDeviceCalculationFailError++;
            } else if (data == null) {
                numDeviceCalculationFailNullData++;
            } else if (device == null) {
                numDeviceCalculationFailNullDevice++;
            } else try {
                // Scales the first element at the reading's offset using the device's default
                // length.
                values[0] = ((Double)pdb.scale(data, offset, device.getDefaultLength())).doubleValue();
                if (classBugs) {
                    System.out.println("Cbshot, deviceForCalculation "+device+", value: "+values[0]);
                }
            } catch (Exception e) {
                numDeviceCalculationFailScale++;
                return;
            }
            // Observers are looked up by the trimmed device name; only names registered in the
            // constructor have a list, and for any other the null list raises an exception that
            // the outer catch prints.
            String deviceName = device.getDeviceName().trim();
            LinkedList<Calculation> observerList = calculationDevicesObservers.get(deviceName);
            Iterator<Calculation> observers = observerList.iterator();
            Calculation next = null;

            while (observers.hasNext()) {
                next = observers.next();
                // Each Calculation belongs to one collection alias, so a device shared by several
                // stages, such as T:WVEP00, only feeds the calculation whose numCase matches this
                // reading.
                if (next.numCase != collectionAlias) {
                    continue;
                }
                if (classBugs) {
                    System.out.println("Cbshot, deviceForCalculation, set() "+deviceName);
                }
                // The element count is the device length over its default length, e.g. 148 over 4
                // gives 37. Elements are scaled in order from the reading's offset; if one fails,
                // the later elements stay 0.0 and the array is still passed on.
                if (next.wantsArrayValues() && !haveValues) {
                    int length = device.getLength();
                    int defaultLength = device.getDefaultLength();
                    int elements = length / defaultLength;

                    int nextDataOffset = offset;
                    values = new double[elements];
                    int ii = 0;
                    try {
                        for (; ii < elements; ii++) {
                            values[ii] =
                                ((Double)pdb.scale(data, nextDataOffset, defaultLength)).doubleValue();
                            nextDataOffset += defaultLength;
                        }
                    } catch (Exception scaleException) {
                        numDeviceCalculationFailScale++;
                        System.out.println("Cbshot scalefail "+scaleException+", ii: "+ii+", "+next+", "+device);
                        scaleException.printStackTrace();
                    }
                }
                // Array and scalar calculations on the same device both receive values; a scalar
                // calculation reads values[0], which is the first element either way.
                next.set(deviceName, values, armTime, setAlias, collectionIndex, setDisposition);
            }
        } catch (Exception e) {
            System.out.println("Cbshot, devices for calculation "+e);
            e.printStackTrace();
        }
    }

    /**
     * Writes the html report of efficiencies
     */
    public void writeEfficiencyReport() {
        if (classBugs) {
            System.out.println("Cbshot, writeEfficiencyReport, newInfo: "+newEfficiencyInfoForFile);
        }
        // Only writes when some efficiency calculation was set since the last write; the flag is
        // cleared first, so data arriving during the write marks the next one.
        if (!newEfficiencyInfoForFile) {
            return;
        }
        newEfficiencyInfoForFile = false;

        String fileName = "ColliderShotEfficiencies_";
        // One file per store: the prefix and the file alias plus .html go to
        // Monitor.daePrintWriter, and each write rebuilds the whole report from the calculations
        // as they stand.
        PrintWriter out = Monitor.daePrintWriter
            ("ColliderShot", fileName, Integer.toString(thisClient.lastFileAlias)+".html", 100, 100);

        out.println("<html>");
        out.println(
            "<head>");
        // The stash size appears in the title and header only when some transfer of this store
        // came from the recycler.
        if (anyLoadsFromRecycler) {
            out.println
                ("<title>Shot Summary, store "+lastFileAlias+", "+colliderShotItem.getShotSetup()+
                 ", Initial Stack Size = "+initialStackSize+" E10"+
                 ", Initial Stash Size = "+initialStashSize+"</title>");
        } else {
            out.println
                ("<title>Shot Summary, store "+lastFileAlias+", "+colliderShotItem.getShotSetup()+
                 ", Initial Stack Size = "+initialStackSize+" E10"+"</title>");
        }
        out.println
            ("<link rel=\"stylesheet\" type=\"text/css\" "+
             "href=\"http://stylesheets.example/controls/stylesheets/acneterrors.css\">");
        out.println("</head>");
        out.println("<body>");

        String blanks = "&nbsp;";

        out.println("<p>");

        /**
         * This produces the header above the table
         */
        out.println
            ("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
        out.print("<tr>");
        if (anyLoadsFromRecycler) {
            out.print
                ("<td width=\"33%\" class=\"title\">"+
                 "Shot Summary, store "+lastFileAlias+
                 ", "+colliderShotItem.getShotSetup()+
                 ", Initial Stack Size = "+initialStackSize+" E10"+
                 ", Initial Stash Size = "+initialStashSize+
                 "</td>");
        } else {
            out.print
                ("<td width=\"33%\" class=\"title\">"+
                 "Shot Summary, store "+lastFileAlias+
                 ", "+colliderShotItem.getShotSetup()+
                 ", Initial Stack Size = "+initialStackSize+" E10"+
                 "</td>");
        }
        out.print("</tr>");
        out.println("</table>");
        out.println("<p><hr>");

        // Seven columns: the row label, then intensity, step efficiency and cumulative efficiency
        // for protons and again for pbars.
        out.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"1\" border=\"1\" cols=\"7\">");
        out.print("<tr class=\"header\">");
        out.print("<th class=\"number\">"+blanks+"</th>");
        out.print("<th class=\"number\">Proton<br>Intensity<br>E9</th>");
        out.print("<th class=\"number\">Step<br>Efficiency<br>%</th>");
        out.print("<th class=\"number\">Cumulative<br>Efficiency<br>%</th>");
        out.print("<th class=\"number\">Pbar<br>Intensity<br>E9</th>");
        out.print("<th class=\"number\">Step<br>Efficiency<br>%</th>");
        out.print("<th class=\"number\">Cumulative<br>Efficiency<br>%</th>");
        out.println("</tr>");

        // Each Calculation owns one report id and the walk fills ids 0, 1, 2 and on; an id with no
        // Calculation becomes three blank cells, and next is held until nextId reaches its id. Two
        // ids make one row.
        Iterator<Calculation> reports = efficiencyReportList.iterator();
        int nextId = 0;
        int hiliteCtr = 0;
        Calculation next = null;
        // Exactly two decimals without grouping, so 1234.5 prints as 1234.50.
        NumberFormat fmt = NumberFormat.getNumberInstance();
        fmt.setMaximumFractionDigits(2);
        fmt.setMinimumFractionDigits(2);
        fmt.setGroupingUsed(false);

        while (reports.hasNext()) {
            if (next == null) {
                next = reports.next();
            }
            // An even nextId opens a row; ids 0, 2, 4, 6, 26 and 28 get fixed labels, and any
            // other row takes the collider shot item's title for the numCase of the calculation
            // about to print, so the row at id 8 shows the case 4 title.
            if ((nextId % 2) == 0) {
                hiliteCtr++;
                // Rows alternate between the odd and even classes, starting with odd.
                out.print("<tr class="+(((hiliteCtr & 1) > 0) ? "\"odd\"":"\"even\"")+">");
                if (nextId == 0) {
                    out.print("<td class=\"left\">Accumulator</td>");
                } else if (nextId == 2) {
                    out.print("<td class=\"left\">MI 8Gev</td>");
                } else if (nextId == 4) {
                    out.print("<td class=\"left\">MI 150Gev</td>");
                } else if (nextId == 6) {
                    out.print("<td class=\"left\">Coalescing</td>");
                } else if (nextId == 26) {
                    out.print("<td class=\"left\">Initial Luminosity</td>");
                } else if (nextId == 28) {
                    out.print("<td class=\"left\">Shot Setup Time</td>");
                } else {
                    out.print("<td class=\"left\">"+
                              colliderShotItem.getCaseTitles().get(next.numCase)+"</td>");
                }
            }
            // Example: nextId starts at 0 and the first calculation has id 1, so three blanks fill
            // id 0, the row stays open because nextId is now odd, and the next pass prints
            // A:AINT06 in the pbar cells.
            if (next.reportOrderId > nextId) {
                nextId++;
                out.print("<td class=\"number\">"+blanks+"</td>");
                out.print("<td class=\"number\">"+blanks+"</td>");
                out.print("<td class=\"number\">"+blanks+"</td>");
            } else {
                // Values not yet known print as blanks rather than zeros.
                if (next.haveResult) {
                    out.print("<td class=\"number\">"+fmt.format(next.loggedResult)+"</td>");
                } else {
                    out.print("<td class=\"number\">"+blanks+"</td>");
                }
                // The step cell shows the efficiency when known; without one, ids 26, 27 and 28
                // carry the CDF, DZero and min captions, and at 28 three extra blanks fill the row
                // since the shot time has no partner id.
                if (next.haveStep) {
                    out.print("<td class=\"number\">"+fmt.format(next.stepEfficiency)+"</td>");
                } else if (nextId == 26) {
                    out.println("<td class=\"number\">CDF</td>");
                } else if (nextId == 27) {
                    out.println("<td class=\"number\">DZero</td>");
                } else if (nextId == 28) {
                    out.println("<td class=\"number\">min</td>");
                    out.print("<td class=\"number\">"+blanks+"</td>");
                    out.print("<td class=\"number\">"+blanks+"</td>");
                    out.print("<td class=\"number\">"+blanks+"</td>");
                } else {
                    out.print("<td class=\"number\">"+blanks+"</td>");
                }
                if (next.haveCumulative) {
                    out.print("<td class=\"number\">"+fmt.format(next.cumulEfficiency)+"</td>");
                } else {
                    out.print("<td class=\"number\">"+blanks+"</td>");
                }
                nextId++;
                next = null;
            }
            // A row closes once nextId is even again or the list is exhausted, so a trailing odd
            // id still ends its row.
            if ((nextId % 2) != 0 && reports.hasNext()) {
                continue;
            }
            out.println("</tr>");
        }

        out.println("</tr>");

        /**
         * Closing tags
         */
        out.println("</table>");
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    /**
     * Writes the html report of emittances.
     */
    public void writeEmittancesReport() {
        if (classBugs) {
            System.out.println("Cbshot, writeEmittancesReport, newInfo: "+newEmittancesInfoForFile);
        }
        // Same new-information gate as the efficiency report, using the emittance flag.
        if (!newEmittancesInfoForFile) {
            return;
        }
        newEmittancesInfoForFile = false;

        String fileName = "ColliderShotEmittances_";
        // Follows the efficiency report's per-store naming with a different prefix.
        PrintWriter out = Monitor.daePrintWriter
            ("ColliderShot", fileName, Integer.toString(thisClient.lastFileAlias)+".html", 100, 100);

        out.println("<html>");
        out.println(
            "<head>");
        out.println
            ("<title>Shot Summary, store "+lastFileAlias+", "+colliderShotItem.getShotSetup()+
             ", Initial Stack Size = "+initialStackSize+" E10"+"</title>");
        out.println
            ("<link rel=\"stylesheet\" type=\"text/css\" "+
             "href=\"http://stylesheets.example/controls/stylesheets/acneterrors.css\">");
        out.println("</head>");
        out.println("<body>");

        String blanks = "&nbsp;";

        out.println("<p>");

        /**
         * This produces the header above the table
         */
        out.println
            ("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
        out.print("<tr>");
        out.print
            ("<td width=\"33%\" class=\"title\">"+
             "Shot Summary, store "+lastFileAlias+
             ", "+colliderShotItem.getShotSetup()+
             ", Initial Stack Size = "+initialStackSize+" E10"+
             "</td>");
        out.print("</tr>");
        out.println("</table>");
        out.println("<p><hr>");

        // Columns are the label, then vertical, horizontal and longitudinal cells for protons
        // followed by the same three for pbars.
        out.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"1\" border=\"1\" cols=\"7\">");
        out.print("<tr class=\"header\">");
        out.print("<th class=\"number\">&nbsp;</th>");
        out.print("<th class=\"number\">&nbsp;<br>&nbsp;<br>Vertical</th>");
        out.print("<th class=\"number\">Proton<br>&nbsp;<br>Horizontal</th>");
        out.print("<th class=\"number\">&nbsp;<br>&nbsp;<br>Logitudinal</th>");
        out.print("<th class=\"number\">&nbsp;<br>&nbsp;<br>Vertical</th>");
        out.print("<th class=\"number\">Pbar<br>&nbsp;<br>Horizontal</th>");
        out.print("<th class=\"number\">&nbsp;<br>&nbsp;<br>Logitudinal</th>");
        out.println("</tr>");

        // Same walk as the efficiency report, but each id prints one cell and six ids make a row.
        Iterator<Calculation> reports = emittancesReportList.iterator();
        int nextId = 0;
        int hiliteCtr = 0;
        Calculation next = null;
        NumberFormat fmt = NumberFormat.getNumberInstance();
        fmt.setMaximumFractionDigits(2);
        fmt.setMinimumFractionDigits(2);
        fmt.setGroupingUsed(false);

        while (reports.hasNext()) {
            if (next == null) {
                next = reports.next();
            }
            // Fixed labels at ids 0, 6, 12, 18, 78 and 84; other rows take the case title of the
            // calculation about to print, so the row at id 24 shows the case 4 title.
            if ((nextId % 6) == 0) {
                hiliteCtr++;
                out.print("<tr class="+(((hiliteCtr & 1) > 0) ? "\"odd\"":"\"even\"")+">");
                if (nextId == 0) {
                    out.print("<td class=\"left\">Accumulator</td>");
                } else if (nextId == 6) {
                    out.print("<td class=\"left\">MI 8Gev</td>");
                } else if (nextId == 12) {
                    out.print("<td class=\"left\">MI 150Gev</td>");
                } else if (nextId == 18) {
                    out.print("<td class=\"left\">Coalescing</td>");
                } else if (nextId == 78) {
                    out.print("<td class=\"left\">Initial Luminosity</td>");
                } else if (nextId == 84) {
                    out.print("<td class=\"left\">Shot Setup Time</td>");
                } else {
                    out.print("<td class=\"left\">"+
                              colliderShotItem.getCaseTitles().get(next.numCase)+"</td>");
                }
            }
            // An id with no calculation prints one blank cell and advances nextId while next
            // waits.
            if (next.reportOrderId > nextId) {
                nextId++;
                out.print("<td class=\"number\">"+blanks+"</td>");
            } else {
                if (next.haveResult) {
                    out.print("<td class=\"number\">"+fmt.format(next.loggedResult)+"</td>");
                } else {
                    out.print("<td class=\"number\">"+blanks+"</td>");
                }
                // The final rows need caption cells: after the value at 78 a CDF cell takes 79 and
                // a blank fills 80; after 81 a DZero cell takes 82 and a blank fills 83; after 84
                // the min caption and four blanks finish the row and nextId jumps to 90.
                if (nextId == 78) {
                    out.println("<td class=\"number\">CDF</td>");
                    nextId++;
                } else if (nextId == 81) {
                    out.println("<td class=\"number\">DZero</td>");
                    nextId++;
                } else if (nextId == 84) {
                    out.println("<td class=\"number\">min</td>");
                    out.print("<td class=\"number\">"+blanks+"</td>");
                    out.print("<td class=\"number\">"+blanks+"</td>");
                    out.print("<td class=\"number\">"+blanks+"</td>");
                    out.print("<td class=\"number\">"+blanks+"</td>");
                    nextId +=5;
                }
                nextId++;
                next = null;
            }
            if ((nextId % 6) != 0 && reports.hasNext()) {
                continue;
            }
            out.println("</tr>");
        }

        out.println("</tr>");

        /**
         * Closing tags
         */
        out.println("</table>");
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    /**
     * @return the state of all report calculations
     */
    public static String returnCalculationReport() {
        // Lists every report calculation with whether its first input's first set arrived and
        // whether it has a result, plus the second input's first set for two-input ones, then the
        // final-report counters: need is the total, remaining what is still to be logged.
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("Cbshot calculation report");
        Iterator<Calculation> calcs = efficiencyReportList.iterator();
        Calculation next = null;
        while (calcs.hasNext()) {
            next = calcs.next();
            returnBuffer.append
                ("\r\n"+next.toString()+", haveD1[0]: "+next.haveD1[0]+", result: "+next.haveResult);
            if (next.haveSubtrahend) {
                returnBuffer.append(", haveD2[0]: "+next.haveD2[0]);
            }
        }
        calcs = emittancesReportList.iterator();
        Calculation nextEmittance = null;
        while (calcs.hasNext()) {
            nextEmittance = calcs.next();
            returnBuffer.append
                ("\r\n"+nextEmittance.toString()+", haveD1[0]: "+nextEmittance.haveD1[0]+
                 ", result: "+nextEmittance.haveResult);
            if (nextEmittance.haveSubtrahend) {
                returnBuffer.append(", haveD2[0]: "+nextEmittance.haveD2[0]);
            }
        }
        returnBuffer.append
            ("\r\nfinalEfficiencyCollectionCase: "+finalEfficiencyCollectionCase+
             ", need: "+numFinalEfficiencyCollections+
             ", remaining: "+countFinalEfficiencyCollections);
        returnBuffer.append
            ("\r\nfinalEmittancesCollectionCase: "+finalEmittancesCollectionCase+
             ", need: "+numFinalEmittancesCollections+
             ", remaining: "+countFinalEmittancesCollections);
        return returnBuffer.toString();
    }

    /**
     * A calculation of one report value
     */
    private class Calculation {
        private int reportType;
        private String reportTitle;
        private String d1Name ;
        private String d2Name;
        private boolean haveSubtrahend;
        /**
         * The collection alias this calculation accepts readings for; deviceForCalculation skips
         * it for any other.
         */
        private int numCase;
        /**
         * Sizes every per-set array; set() maps setAlias 1 to numSets onto slots 0 to numSets-1
         * and logs the result when the last slot completes.
         */
        private int numSets;
        private String resultName;
        /**
         * Per-set arrival flags for the first and second input; a slot's result is computed only
         * when the flags its calculation needs are set.
         */
        private boolean[] haveD1;
        private boolean[] haveD2;
        private double resultMultiplier;
        private double[] d1;
        private double[] d2;
        private boolean haveResult = false;
        private boolean haveStep = false;
        private boolean haveCumulative = false;
        /**
         * One value per set; loggedResult is the combined value that is published and shown in the
         * report.
         */
        private double[] results;
        private double loggedResult;
        private double stepEfficiency;
        private double cumulEfficiency;
        private String stepEffName;
        private String cumulEffName;
        /**
         * Result names of the calculations whose loggedResult divides this one's for the step and
         * cumulative efficiencies, looked up in resultantDevices.
         */
        private String stepEffDivide;
        private String cumulEffDivide;
        /**
         * The collectionIndex of the reading that first filled each slot; 0 means empty. A
         * different index for a filled slot resets that slot in set().
         */
        private int[] setIndices;
        private int calcType;
        /**
         * Position in the report table, taken from the report type's order-id counter at
         * construction.
         */
        private int reportOrderId;

        /**
         * Builds and registers one report value: r receives the combined result, sE and cE the
         * efficiencies, and sEBy and cEBy name the results they divide by; a null name disables
         * that output. The observer list of d1Dev must already exist, and the order-id counter at
         * this moment becomes the report cell.
         */
        public Calculation(int report, String title, String d1Dev, String d2Dev,
                           int caseNum, int setCount, String r, 
                           String sE, String cE, String sEBy, String cEBy,
                           int calculationType, double resultMult) {
            reportType = report;
            reportTitle = title;
            // Counts toward the final-report total, for calculations of their report's final
            // collection case: setCount times one, or times two when there is a second device.
            if (caseNum == finalEfficiencyCollectionCase &&
                report == EFFICIENCY_REPORT) {
                numFinalEfficiencyCollections += setCount * ((d2Dev == null) ? 1 : 2);
            }
            if (caseNum == finalEmittancesCollectionCase &&
                report == EMITTANCES_REPORT) {
                numFinalEmittancesCollections += setCount * ((d2Dev == null) ? 1 : 2);
            }
            d1Name = d1Dev;
            d2Name = d2Dev;
            if (d2Name == null) {
                haveSubtrahend = false;
            } else {
                haveSubtrahend = true;
            }
            numCase = caseNum;
            numSets = setCount;
            resultName = r;
            haveD1 = new boolean[numSets];
            haveD2 = new boolean[numSets];
            d1 = new double[numSets];
            d2 = new double[numSets];
            haveResult = false;
            haveStep = false;
            haveCumulative = false;
            results = new double[numSets];
            stepEffName = sE;
            cumulEffName = cE;
            stepEffDivide = sEBy;
            cumulEffDivide = cEBy;
            setIndices = new int[numSets];
            calcType = calculationType;
            resultMultiplier = resultMult;
            // Result names must be unique: a later calculation with the same name, null included,
            // replaces the earlier one here. Efficiency divisors are looked up by this name.
            resultantDevices.put(resultName, this);
            // Subscribes to the first input device and, if any, the second; calculations sharing a
            // device stay in construction order, which is the order deviceForCalculation notifies
            // them.
            LinkedList<Calculation> observers = calculationDevicesObservers.get(d1Name);
            observers.add(this);
            // Starts every slot empty; for a final-case calculation this also sets the remaining
            // count to the total so far, which the Cbshot constructor later sets to the full
            // total.
            clear(-1);
            if (d2Name != null) {
                observers = calculationDevicesObservers.get(d2Name);
                observers.add(this);
            }
            // Takes the current order id and advances it, then appends to the report list, so list
            // order matches id order as the report writers expect.
            if (reportType == EFFICIENCY_REPORT) {
                reportOrderId = nextEfficiencyReportOrderId++;
                efficiencyReportList.add(this);
            } else if (reportType == EMITTANCES_REPORT) {
                reportOrderId = nextEmittancesReportOrderId++;
                emittancesReportList.add(this);
            } else {
                System.out.println("Cbshot unknown report type: "+reportType);
            }
        }

        public void set(String deviceName, double[] values, Date armTime, int setAlias,
                        int collectionIndex,
                        SetDisposition setDisposition) {
            try {
                // Once the final version of this report is written for the store, further readings
                // are ignored until a new file alias resets the flag.
                if (reportType == EFFICIENCY_REPORT &&
                    finalEfficiencyThisFileAlias) {
                    return;
                }
                if (reportType == EMITTANCES_REPORT &&
                    finalEmittancesThisFileAlias) {
                    return;
                }
                // setAlias 1 goes to slot 0 and setAlias 9 to slot 8; setAlias 0 also maps to slot
                // 0. Anything outside the slots, such as set 10 of a 9-set calculation, is
                // dropped.
                int index = setAlias;
                if (setAlias > 0) {
                    index = setAlias - 1;
                }
                if (index < 0 || index >= numSets) {
                    return;
                }
                // The first reading for a slot records its collectionIndex; in collection 6 it
                // also points pbarLoadCalculation at R:BEAME4 alone when this set's transfer is a
                // recycler load, or at A:IBEAMB minus A:IBEAM2 otherwise.
                if (setIndices[index] == 0) {
                    setIndices[index] = collectionIndex;
                    if (setDisposition.getCollectionAlias() == 6) {
                        boolean fromRecycler = isRecyclerLoad[setDisposition.getSetAlias()-1];
                        if (fromRecycler) {
                            pbarLoadCalculation.d1Name = "R:BEAME4";
                            pbarLoadCalculation.d2Name = null;
                            pbarLoadCalculation.haveSubtrahend = false;
                        } else {
                            pbarLoadCalculation.d1Name = "A:IBEAMB";
                            pbarLoadCalculation.d2Name = "A:IBEAM2";
                            pbarLoadCalculation.haveSubtrahend = true;
                        }
                    }
                } else if (setIndices[index] != collectionIndex) {
                    // A second collectionIndex for a filled slot is logged to standard output and
                    // the client log; then that slot's inputs and the calculation's result and
                    // efficiency flags are reset, so the slot fills again from this reading.
                    String complaint =
                        "Cbshot, set() new collectionIndex for "+this+"\r\n"+
                        "deviceName: "+deviceName+
                        ", setAlias: "+setAlias+", index: "+index+", collectionIndex: "+collectionIndex+
                        ", priorIndex: "+setIndices[index]+"\r\n"+
                        "arm: "+armTime+", set: "+setDisposition+"\r\n"+
                        "haveD1: "+haveD1[index]+", haveD2: "+haveD2[index]+", haveResult: "+haveResult+
                        ", haveStep: "+haveStep+", haveCumulative: "+haveCumulative;
                    System.out.println(complaint);
                    getClientLogFile().updateReport(complaint, armTime);
                    haveD1[index] = haveD2[index] = false;
                    haveResult = haveStep = haveCumulative = false;
                    setIndices[index] = collectionIndex;
                    if (setDisposition.getCollectionAlias() == 6) {
                        boolean fromRecycler = isRecyclerLoad[setDisposition.getSetAlias()-1];
                        if (fromRecycler) {
                            pbarLoadCalculation.d1Name = "R:BEAME4";
                            pbarLoadCalculation.d2Name = null;
                            pbarLoadCalculation.haveSubtrahend = false;
                        } else {
                            pbarLoadCalculation.d1Name = "A:IBEAMB";
                            pbarLoadCalculation.d2Name = "A:IBEAM2";
                            pbarLoadCalculation.haveSubtrahend = true;
                        }
                    }
                }
                // Any accepted reading marks the report type as having new information, letting
                // the next interim or final write go ahead.
                if (reportType == EFFICIENCY_REPORT) {
                    newEfficiencyInfoForFile = true;
                } else if (reportType == EMITTANCES_REPORT) {
                    newEmittancesInfoForFile = true;
                }

                // The device name decides which input this reading is; a name matching neither
                // stores nothing, though the completeness check below still runs.
                if (deviceName.equals(d1Name)) {
                    if (classBugs) {
                        System.out.println("Cbshot, set() haveD1: "+this);
                    }
                    haveD1[index] = true;

                    /**
                     * The first nonzero values of collection 6 set the stack and stash sizes.
                     */
                    if (numCase == 6) {
                        // The first A:IBEAMB reading of collection 6 sets initialStackSize, and
                        // the first R:BEAME4 reading of a recycler-load set sets initialStashSize;
                        // both hold until a new file alias zeroes them.
                        if (initialStackSize == 0 && deviceName.equals("A:IBEAMB")) {
                            initialStackSize = values[0];
                        }
                        if (initialStashSize == 0 && deviceName.equals("R:BEAME4") &&
                            isRecyclerLoad[setDisposition.getSetAlias()-1]) {
                            initialStashSize = values[0];
                        }
                    }
                    if (calcType == CALC_AVERAGE_PBAR) {
                        if (values.length >= 4*NUM_PBAR_TRANSFERS) {
                            double pd1 = 0.0;
                            for (int ii = 0; ii < 4; ii++) {
                                pd1 += values[index + (ii*NUM_PBAR_TRANSFERS)];
                            }
                            d1[index] = pd1/4;
                        } else {
                            System.out.println("Unexpected CALC_AVERAGE_PBAR number of elements: "+
                                               values.length+", device: "+d1Name);
                            d1[index] = values[0];
                        }
                    } else if (calcType == CALC_AVERAGE_BY_SET || calcType == CALC_SUM_BY_SET) {
                        // By-set types take the element of this slot, shifted by setOffset: with
                        // 36 sets and a 37-element array set 1 reads values[1], with a 36-element
                        // array values[0].
                        d1[index] = values[index + setOffset(values)];
                    } else if (calcType == CALC_AVERAGE_ARRAY) {
                        // Mean of every scaled element; elements 1, 2, 3 and 6 give 3.0.
                        d1[index] = 0.0;
                        for (int ii = 0; ii < values.length; ii++) {
                            d1[index] += values[ii];
                        }
                        d1[index] /= values.length;
                    } else if (calcType == CALC_AVERAGE_SBD_1) {
                        d1[index] = 0.0;
                        // Squares and sums five elements from each of four blocks spaced 21 apart,
                        // 11 to 15, 32 to 36, 53 to 57 and 74 to 78, so the array needs at least
                        // 79 elements; the sum of the 20 squares is divided by 24.0.
                        for (int ii = 0+11; ii < 0+5+11; ii++) {
                            d1[index] += values[ii]*values[ii];
                        }
                        for (int ii = 21+11; ii < 21+5+11; ii++) {
                            d1[index] += values[ii]*values[ii];
                        }
                        for (int ii = 2*21+11; ii < 2*21+5+11; ii++) {
                            d1[index] += values[ii]*values[ii];
                        }
                        for (int ii = 3*21+11; ii < 3*21+5+11; ii++) {
                            d1[index] += values[ii]*values[ii];
                        }
                        d1[index] /= 24.0;
                    } else if (calcType == CALC_AVERAGE_SBD_2) {
                        // Sums the squares of elements 14, 35, 56 and 77, one per 21-element
                        // block, and divides by 4.0; values 1, 2, 3 and 4 give 30 / 4 = 7.5.
                        d1[index] = values[14]*values[14]+
                            values[35]*values[35]+
                            values[56]*values[56]+
                            values[77]*values[77];
                        d1[index] /= 4.0;
                    } else if (calcType == CALC_AVERAGE_SBD_2) {
                        d1[index] = values[14]*values[14]+
                            values[35]*values[35]+
                            values[56]*values[56]+
                            values[77]*values[77];
                        d1[index] /= 4.0;
                    } else if (calcType == CALC_SUM_SETS_OFFSET) {

                        /**
                         * Selects the array element, or the difference, for the result
                         */
                        if (numCase == 4 && resultName == "I:PINT8G") {
                            // These == tests match because resultName was given as the same string
                            // literals in the constructor and Java interns equal literals; a name
                            // built at run time would not be identical. I:PINT8G and I:AINT8G take
                            // element 1, I:PINTFT and I:AINTFT element 2.
                            d1[index] = values[1];
                        } else if (numCase == 6 && resultName == "I:AINT8G") {
                            d1[index] = values[1];
                        } else if (numCase == 4 && resultName == "I:PINTFT") {
                            d1[index] = values[2];
                        } else if (numCase == 6 && resultName == "I:AINTFT") {
                            d1[index] = values[2];
                        } else if (numCase == 6 &&
                                   isRecyclerLoad[setDisposition.getSetAlias()-1] &&
                                   deviceName.equals("R:BEAME4")) {
                            // Recycler sets take R:BEAME4 element 0 minus element 1, other sets
                            // A:IBEAMB element 0; elements 30.0 and 12.5 give 17.5 for that set.
                            d1[index] = values[0] - values[1];
                        } else if (numCase == 6 &&
                                   (!isRecyclerLoad[setDisposition.getSetAlias()-1]) &&
                                   deviceName.equals("A:IBEAMB")) {
                            d1[index] = values[0];
                        } else {
                            System.out.println("calc type is CALC_SUM_SETS_OFFSET, no match for "+this);
                        }
                    } else {
                        // Every other type takes element 0 as the slot's first input.
                        d1[index] = values[0];
                    }
                } else if (haveSubtrahend && deviceName.equals(d2Name)) {
                    if (classBugs) {
                        System.out.println("Cbshot, set() haveD2: "+this);
                    }
                    haveD2[index] = true;
                    if (calcType == CALC_AVERAGE_BY_SET || calcType == CALC_SUM_BY_SET) {
                        d2[index] = values[index + setOffset(values)];
                    } else if (calcType == CALC_AVERAGE_ARRAY) {
                        d2[index] = 0.0;
                        for (int ii = 0; ii < values.length; ii++) {
                            d2[index] += values[ii];
                        }
                        d2[index] /= values.length;
                    } else {
                        d2[index] = values[0];
                    }
                }
                // A slot completes when its first input is present and, for two-input
                // calculations, its second too; the slot result is the difference, or the first
                // input alone.
                if (haveD1[index] && (!haveSubtrahend || haveD2[index])) {
                    if (classBugs) {
                        System.out.println("Cbshot, set() calculating "+this);
                    }
                    if (haveSubtrahend) {
                        results[index] = d1[index] - d2[index];
                    } else {
                        results[index] = d1[index];
                    }
                    // Logging happens only when the last slot completes, combining whatever the
                    // other slots hold at that moment; a later reading for an earlier slot does
                    // not log again.
                    if (index == numSets-1) {
                        if (classBugs) {
                            System.out.println("Cbshot, set() logging "+this);
                        }
                        OpenAccessClientReadingSettingData oacData = null;
                        // A calculation with a null resultName still computes and shows its value
                        // in the report but publishes nothing.
                        if (resultName != null) {
                            oacData = (OpenAccessClientReadingSettingData)
                                getClientRepository().
                                getClientData(resultName, 12);
                        }
                        haveResult = true;
                        loggedResult = results[0];
                        StringBuffer forLog = new StringBuffer();
                        // Sum types add every slot and then apply the multiplier: nine slots of
                        // 2.0 times 10.0 log 180.0. CALC_SUM_BY_SET below combines the same way.
                        if (calcType == CALC_SUM_SETS || calcType == CALC_SUM_SETS_OFFSET) {
                            for (int ii = 1; ii < numSets; ii++) {
                                loggedResult += results[ii];
                                forLog.append(", "+results[ii]);
                            }
                            loggedResult *= resultMultiplier;
                            forLog.append("CALC_SUM_SETS/OFFSET, "+loggedResult);
                        } else if (calcType == CALC_SUM_BY_SET) {
                            for (int ii = 1; ii < numSets; ii++) {
                                loggedResult += results[ii];
                                forLog.append(", "+results[ii]);
                            }
                            loggedResult *= resultMultiplier;
                            forLog.append("CALC_SUM_BY_SET, "+loggedResult);
                        } else if (calcType == CALC_LAST_SET || calcType == CALC_AVERAGE_ARRAY) {
                            loggedResult = results[numSets-1];
                            loggedResult *= resultMultiplier;
                            if (calcType == CALC_LAST_SET) {
                                forLog.append("CALC_LAST_SET, "+loggedResult);
                            } else {
                                forLog.append("CALC_AVERAGE_ARRAY, "+loggedResult);
                            }
                        } else if (calcType == CALC_AVERAGE_ELEMENT || calcType == CALC_AVERAGE_BY_SET) {
                            loggedResult = 0.0;
                            for (int ii = 0; ii < numSets; ii++) {
                                loggedResult += results[ii];
                            }
                            loggedResult /= numSets;
                            loggedResult *= resultMultiplier;
                            if (calcType == CALC_AVERAGE_ELEMENT) {
                                forLog.append("CALC_LAST_SET, "+loggedResult);
                            } else {
                                forLog.append("CALC_AVERAGE_BY_SET, "+loggedResult);
                            }
                        } else if (calcType == CALC_AVERAGE_SBD_1 || calcType == CALC_AVERAGE_SBD_2) {
                            // The SBD averages combine slots the same way, so nine slot values
                            // averaging 4.0 with 0.63 log 2.52.
                            loggedResult = 0.0;
                            for (int ii = 0; ii < numSets; ii++) {
                                loggedResult += results[ii];
                            }
                            loggedResult /= numSets;
                            loggedResult *= resultMultiplier;
                            forLog.append("CALC_AVERAGE_SBD, "+loggedResult);
                        } else if (calcType == CALC_SHOT_TIME) {
                            loggedResult = colliderShotItem.getShotSetupTime();
                            loggedResult *= resultMultiplier;
                            forLog.append("CALC_SHOT_TIME, "+loggedResult);
                        }
                        forLog.append("intensity("+resultName+"): "+loggedResult+", "+this);
                        if (classBugs) {
                            System.out.println("intensity("+resultName+"): "+loggedResult+", "+this);
                        }

                        /**
                         * Publish the result on its device.
                         */
                        try {
                            // Stores the scaled result on its device and passes the device's bytes
                            // to setDisposition as a reading at the arm time; a failure here is
                            // counted and does not stop the efficiency and final-report steps
                            // below.
                            if (oacData != null) {
                                oacData.putScaled(loggedResult);
                                setDisposition.receiveData(oacData.getDevice(), -1, 0, 0, 
                                                           oacData.getData(), armTime, null, true);
                            }
                        } catch (Exception e) {
                            numDeviceCalculationSetException++;
                        }
                        // Calculations with an efficiency output join dependenciesList once
                        // logged, and each logging retries every waiting calculation, so whichever
                        // of a result and its divisor logs second completes the efficiency.
                        if (stepEffName != null || cumulEffName != null) {
                            synchronized (dependenciesList) {
                                dependenciesList.add(this);
                            }
                        }
                        checkDependencies(armTime, setDisposition);
                        // The client log receives the trace built above, stamped with the arm
                        // time.
                        getClientLogFile().updateReport(forLog.toString(), armTime);
                        
                        /* 
                         * The final report is written once every calculation
                         * of the final collection has been logged.
                         */
                        if (numCase == finalEfficiencyCollectionCase &&
                            reportType == EFFICIENCY_REPORT) {
                            // Each logging of a final-case calculation counts down; at 0, for
                            // example after all five case 14 efficiency results, the final report
                            // is written and further readings for that report are ignored until
                            // the next store.
                            if (--countFinalEfficiencyCollections <= 0) {
                                System.out.println("Writing final efficiency report");
                                writeEfficiencyReport();
                                finalEfficiencyThisFileAlias = true;
                            }
                        } else if (numCase == finalEmittancesCollectionCase &&
                                   reportType == EMITTANCES_REPORT) {
                            if (--countFinalEmittancesCollections <= 0) {
                                System.out.println("Writing final emmitances report");
                                writeEmittancesReport();
                                finalEmittancesThisFileAlias = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("Cbshot set calculation device "+e);
                e.printStackTrace();
            }
        }

        /**
         * Returns 1 when the array holds one or two more elements than there are sets.
         */
        public int setOffset(double[] values) {
            // Example: with 9 sets, a 10- or 11-element array gives 1, and a 9- or 12-element
            // array gives 0.
            if (values != null &&
                ((values.length - numSets) == 1 ||
                 (values.length - numSets) == 2)) {
                return 1;
            }
            return 0;
        }

        /**
         * Whether this calculation needs every element of the device array.
         */
        public boolean wantsArrayValues() {
            // These types read more than element 0, so deviceForCalculation scales the whole array
            // before calling set().
            if (calcType == CALC_SUM_BY_SET ||
                calcType == CALC_AVERAGE_BY_SET ||
                calcType == CALC_AVERAGE_ARRAY ||
                calcType == CALC_AVERAGE_SBD_1 ||
                calcType == CALC_AVERAGE_SBD_2 ||
                calcType == CALC_AVERAGE_PBAR ||
                calcType == CALC_SUM_SETS_OFFSET) {
                return true;
            }
            return false;
        }

        /**
         * Clears the calculations for the indicated collected case,
         * or for all collection cases.
         */
        public void clear(int collectionAlias) {
            // -1 clears every calculation; any other alias clears only the calculations of that
            // case.
            if (collectionAlias == -1 || collectionAlias == numCase) {
                if (classBugs) {
                    System.out.println("Cbshot, clearing calc "+this);
                }
                // Sets the remaining count of a final-case calculation back to the full total; a
                // total of 0 means the final report is due immediately.
                if (numCase == finalEfficiencyCollectionCase &&
                    reportType == EFFICIENCY_REPORT) {
                    countFinalEfficiencyCollections = numFinalEfficiencyCollections;
                    if (countFinalEfficiencyCollections <= 0) {
                        System.out.println("Writing final efficiency report");
                        writeEfficiencyReport();
                        finalEfficiencyThisFileAlias = true;
                    }
                } else if (numCase == finalEmittancesCollectionCase &&
                           reportType == EMITTANCES_REPORT) {
                    countFinalEmittancesCollections = numFinalEmittancesCollections;
                    if (countFinalEmittancesCollections <= 0) {
                        System.out.println("Writing final emmitances report");
                        writeEmittancesReport();
                        finalEmittancesThisFileAlias = true;
                    }
                }
                // Clearing a single collection prints the alias and a stack trace to standard
                // output; a full clear does neither.
                if (collectionAlias != -1) {
                    System.out.println("CBSHOT, clear collectionAlias: "+collectionAlias);
                }
                if (collectionAlias != -1) {
                    Thread.dumpStack();
                }
                // Only the flags and slot indices are reset; slot values and loggedResult stay
                // until overwritten.
                for (int ii = 0; ii < numSets; ii++) {
                    haveD1[ii] = haveD2[ii] = false;
                    setIndices[ii] = 0;
                }
                haveResult = haveStep = haveCumulative = false;
            }
        }

        /**
         * Tries the efficiency calculations of all logged calculations
         * waiting on other results.
         */
        public void checkDependencies(Date armTime, SetDisposition setDisposition) {
            // Holds the list lock for the whole pass, so the clear on a new file alias cannot run
            // mid-iteration; tryDependency must not add to the list, or the iterator would throw.
            synchronized (dependenciesList) {
                Iterator<Calculation> calculations = dependenciesList.iterator();
                Calculation next = null;
                while (calculations.hasNext()) {
                    next = calculations.next();
                    next.tryDependency(armTime, setDisposition);
                }
            }
        }

        /**
         * check efficiency calculations.
         */
        public void tryDependency(Date armTime, SetDisposition setDisposition) {
            // Each efficiency is computed once per store: after haveStep or haveCumulative is set,
            // later checks skip it until clear resets the flag. The divisor is found by result
            // name and must already have a result.
            if (stepEffName != null && haveStep == false) {
                Calculation byCalc = resultantDevices.get(stepEffDivide);
                if (byCalc.haveResult) {
                    try {
                        OpenAccessClientReadingSettingData effData = (OpenAccessClientReadingSettingData)
                            getClientRepository().
                            getClientData(stepEffName, 12);
                        // Efficiency in percent of the divisor's logged result: 900 over 1000
                        // gives 90.0.
                        stepEfficiency = loggedResult / byCalc.loggedResult * 100.0;
                        haveStep = true;
                        if (effData != null) {
                            effData.putScaled(stepEfficiency);
                            setDisposition.receiveData(effData.getDevice(), -1, 0, 0, 
                                                       effData.getData(), armTime, null, true);
                        }
                        if (classBugs) {
                            System.out.println(", step("+stepEffName+"): "+stepEfficiency+", "+this);
                        }
                    } catch (Exception e) {
                        System.out.println("Cbshot, step efficiency: "+e);
                        e.printStackTrace();
                    }
                }
            }
            // The cumulative efficiency follows the same steps against the first stage of the
            // beam, e.g. C:PINT14 against I:PINT8G.
            if (cumulEffName != null && haveCumulative == false) {
                Calculation byCalc = resultantDevices.get(cumulEffDivide);
                if (byCalc.haveResult) {
                    try {
                        OpenAccessClientReadingSettingData cumulData = (OpenAccessClientReadingSettingData)
                            getClientRepository().
                            getClientData(cumulEffName, 12);
                        cumulEfficiency = loggedResult / byCalc.loggedResult * 100.0;
                        haveCumulative = true;
                        if (cumulData != null) {
                            cumulData.putScaled(cumulEfficiency);
                            setDisposition.receiveData(cumulData.getDevice(), -1, 0, 0, 
                                                       cumulData.getData(), armTime, null, true);
                        }
                        if (classBugs) {
                            System.out.println(", cumulative("+cumulEffName+"): "+cumulEfficiency+", "+this);
                        }
                    } catch (Exception e) {
                        System.out.println("Cbshot, cumulative: "+e);
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public String toString() {
            StringBuffer returnString = new StringBuffer();
            // Before the immediate activation there is no collider shot item, so the case title is
            // left out.
            if (colliderShotItem != null) {
                returnString.append(colliderShotItem.getCaseTitles().get(numCase));
            }
            returnString.append
                (", "+resultName+", d1: "+d1Name+", d2: "+d2Name+", id: "+reportOrderId);
            return returnString.toString();
        }

    }

    /**
     * Clears the calculations for the indicated collected case,
     * or for all collection cases.
     */
    public void clearCalculations(int collection) {
        // Clears efficiency calculations first, then emittance ones; a clear of a final case
        // writes that report at once if its total is zero.
        Iterator<Calculation> calcs = efficiencyReportList.iterator();
        Calculation next = null;
        while (calcs.hasNext()) {
            next = calcs.next();
            next.clear(collection);
        }
        calcs = emittancesReportList.iterator();
        while (calcs.hasNext()) {
            next = calcs.next();
            next.clear(collection);
        }
    }

    /**
     * Asks the collider shot item whether a restart is refused.
     */
    @Override
    public boolean isRestartRefused() {
        // Logs each check; before the immediate activation there is no collider shot item and a
        // restart is never refused.
        getClientLogFile().updateReport("isRestartRefused check", new Date());
        if (colliderShotItem != null) {
            return colliderShotItem.isRestartRefused();
        } else {
            return false;
        }
    }

    /**
     * Updates the C:DARK reading to reflect elapsed minutes since
     * the begin dark time was last set.
     */
    @Override
    public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientData, WhatDaq whatDaq, int error, Date timeStamp) {
        // Only the C:DARK entry held in darkReading is touched; every other entry passes
        // unchanged, and the method always returns 0.
        if (clientData instanceof OpenAccessClientReadingSettingData) {
            if (darkReading == (OpenAccessClientReadingSettingData) clientData) {
                int darkTimeSetting = getClientRepository().
                    getClientData("C:DARK", 13).getRawInt(0);
                if (darkTimeSetting != 0) {
                    // Elapsed minutes since the stored start: a start of 20 and a current minute
                    // of 95 give 75. While the start is 0 the reading keeps its last value.
                    int darkTimeReading = (int) (System.currentTimeMillis()/60000) - darkTimeSetting;
                    darkReading.putRaw(darkTimeReading);
                }
            }
        }
        return 0;
    }
    
    /**
     * Clear the end of store indicators.
     */
    public void clearEndOfStoreIndicators() {
        try {
            // Zeroes the six indicators and then the five end flags; if an indicator has not been
            // fetched yet, the exception ends the method before the flags are reset and is only
            // printed.
            tevQuenchReading.putRaw(0);
            lowBetaQuenchReading.putRaw(0);
            endOfStoreReading.putRaw(0);
            tevAbortReading.putRaw(0);
            tevAbortCleanupReading.putRaw(0);
            wasCollidingPhysicsReading.putRaw(0);
            wasEndAbort = false;
            wasEndLowBetaQuench = false;
            wasEndTevatronQuench = false;
            wasEndIntentional = false;
            wasEndUnknown = false;
        } catch (Exception e) {
            System.out.println("clearEndOfStoreIndicators "+e);
            e.printStackTrace();
        }
    }

    /**
     * Announce V:STREND
     * @param value 1 : unknown end
     * <br>2 : abort
     * <br>3 : low beta quench
     * <br>4 : TEVATRON quench
     * <br>5 : intentional end of HEP store
     */
    public void announceVStrEnd(int value) {
        // announceVStrEnd sends nothing under test and only prints the value it would have sent.
        if (getClient().isUnderTest()) {
            System.out.println("Cbshot under test, will not announce V:STREND value: "+value);
            return;
        }
        try {
            // The StatesRequest carries the end code as its state; a failure is printed and not
            // retried.
            new StatesRequest(180234, (short)value);
            getClientLogFile().updateReport("announce V:STREND, value: "+value, new Date());
        } catch (Exception e) {
            System.out.println("Cbshot, announceVStrEnd "+e);
            e.printStackTrace();
        }
    }
    
    /**
     * Turns the debug output on or off.
     */
    public static void setClassBugs(boolean onOff) {
        classBugs = onOff;
    }

    /**
     * @return true if the debug output is on
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * @param entries do or not do an OAC entries report
     * @param stats do or not do an statistics report
     * @param details do or not do a details report
     * @return the status report of this client
     */
    public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty,
                                   boolean entries, boolean stats, boolean troubles, boolean details) {
        // stats adds reportStatistics, entries adds the client repository listing, and details
        // adds the calculation report and widens the listing; entries and details only take effect
        // once thisClient is set.
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append
            ("OpenAccessClient "+"Cbshot"+"[entries][details][stats]:");
        if (stats) {
            returnBuffer.append("\r\n"+reportStatistics());
        }
        if (entries && thisClient != null) {
            returnBuffer.append("\r\n"+thisClient.getClientRepository().listEntries
                            (true, details, details, details));
        }
        if (details && thisClient != null) {
            returnBuffer.append("\r\n"+returnCalculationReport());
        }
        returnBuffer.append("\r\n");
        return returnBuffer.toString();
    }

    /**
     * Do not use clientStatistics in this method; it calls this method.
     *
     * @return status information about this class. Statistics information only.
     */
    public static String reportStatistics() {
        // Each call counts itself, and only nonzero counters and a set clear time are printed.
        numReportStatistics++;
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append
            ("\r\nOpenAccessClientStub "+"Cbshot"+":");
        if (numStub != 0) {
            returnBuffer.append
                ("\r\n\t"+"numStub: "+numStub);
        }
        if (numDownloadComplete != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDownloadComplete: "+numDownloadComplete);
        }
        if (numActivation != 0) {
            returnBuffer.append
                ("\r\n\t"+"numActivation: "+numActivation);
        }
        if (numTermination != 0) {
            returnBuffer.append
                ("\r\n\t"+"numTermination: "+numTermination);
        }
        if (numDeviceCalculationFailPdb != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDeviceCalculationFailPdb: "+numDeviceCalculationFailPdb);
        }
        if (numDeviceCalculationFailError != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDeviceCalculationFailError: "+numDeviceCalculationFailError);
        }
        if (numDeviceCalculationFailNullDevice != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDeviceCalculationFailNullDevice: "+numDeviceCalculationFailNullDevice);
        }
        if (numDeviceCalculationFailNullData != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDeviceCalculationFailNullData: "+numDeviceCalculationFailNullData);
        }
        if (numDeviceCalculationFailScaleNull != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDeviceCalculationFailScaleNull: "+numDeviceCalculationFailScaleNull);
        }
        if (numDeviceCalculationFailScale != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDeviceCalculationFailScale: "+numDeviceCalculationFailScale);
        }
        if (numDeviceCalculationSetException != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDeviceCalculationSetException: "+numDeviceCalculationSetException);
        }
        if (nextEfficiencyReportOrderId != 0) {
            returnBuffer.append
                ("\r\n\t"+"nextEfficiencyReportOrderId: "+nextEfficiencyReportOrderId);
        }
        if (nextEmittancesReportOrderId != 0) {
            returnBuffer.append
                ("\r\n\t"+"nextEmittancesReportOrderId: "+nextEmittancesReportOrderId);
        }
        if (numDeviceForCalculationError != 0) {
            returnBuffer.append
                ("\r\n\t"+"numDeviceForCalculationError: "+numDeviceForCalculationError);
        }
        if (numClientErrorSubstitute != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstitute: "+numClientErrorSubstitute);
        }
        if (numClientErrorSubstitutePbar != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstitutePbar: "+numClientErrorSubstitutePbar);
        }
        if (numClientErrorSubstitutePbarLoadRecyclerCheck != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstitutePbarLoadRecyclerCheck: "+
                 numClientErrorSubstitutePbarLoadRecyclerCheck);
        }
        if (numClientErrorSubstitutePbarLoadRecycler9x != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstitutePbarLoadRecycler9x: "+
                 numClientErrorSubstitutePbarLoadRecycler9x);
        }
        if (numClientErrorSubstitutePbarLoadRecyclerException != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstitutePbarLoadRecyclerException: "+
                 numClientErrorSubstitutePbarLoadRecyclerException);
        }
        if (numClientErrorSubstituteProton != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstituteProton: "+numClientErrorSubstituteProton);
        }
        if (numClientErrorSubstituteProtonWireFly != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstituteProtonWireFly: "+numClientErrorSubstituteProtonWireFly);
        }
        if (numClientErrorSubstituteProtonWireFlyException != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstituteProtonWireFlyException: "+
                 numClientErrorSubstituteProtonWireFlyException);
        }
        if (numClientErrorSubstitutePrepare != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstitutePrepare: "+numClientErrorSubstitutePrepare);
        }
        if (numClientPlotErrorSubstitute != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientPlotErrorSubstitute: "+numClientPlotErrorSubstitute);
        }
        if (numClientPlotErrorSubstitutePbar != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientPlotErrorSubstitutePbar: "+numClientPlotErrorSubstitutePbar);
        }
        if (numClientPlotErrorSubstitutePbarLoadRecyclerCheck != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientPlotErrorSubstitutePbarLoadRecyclerCheck: "+
                 numClientPlotErrorSubstitutePbarLoadRecyclerCheck);
        }
        if (numClientPlotErrorSubstitutePbarLoadRecycler9x != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientPlotErrorSubstitutePbarLoadRecycler9x: "+
                 numClientPlotErrorSubstitutePbarLoadRecycler9x);
        }
        if (numClientPlotErrorSubstitutePbarLoadRecyclerException != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientPlotErrorSubstitutePbarLoadRecyclerException: "+
                 numClientPlotErrorSubstitutePbarLoadRecyclerException);
        }
        if (numClientErrorSubstituteHEP != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstituteHEP: "+numClientErrorSubstituteHEP);
        }
        if (numClientErrorSubstituteHEPWireFly != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstituteHEPWireFly: "+numClientErrorSubstituteHEPWireFly);
        }
        if (numClientErrorSubstituteHEPWireFlyException != 0) {
            returnBuffer.append
                ("\r\n\t"+"numClientErrorSubstituteHEPWireFlyException: "+
                 numClientErrorSubstituteHEPWireFlyException);
        }
        if (lastClearedStatistics != null) {
            returnBuffer.append("\r\n\t"+"lastClearedStatistics: "+lastClearedStatistics);
        }
        if (numReportStatistics != 0) {
            returnBuffer.append("\r\n\t"+"numReportStatistics: "+numReportStatistics);
        }
        return returnBuffer.toString();
    }

    public static void clearStatistics() {
        // Records when statistics were cleared and zeroes the counters, except numStub and
        // numReportStatistics. It also zeroes the two report order-id counters, which only affects
        // the ids of calculations constructed afterwards.
        lastClearedStatistics = new Date();
        numDownloadComplete = 0;
        numActivation = 0;
        numTermination = 0;
        numDeviceCalculationFailPdb = 0;
        numDeviceCalculationFailError = 0;
        numDeviceCalculationFailNullDevice = 0;
        numDeviceCalculationFailNullData = 0;
        numDeviceCalculationFailScaleNull = 0;
        numDeviceCalculationFailScale = 0;
        numDeviceCalculationSetException = 0;
        nextEfficiencyReportOrderId = 0;
        nextEmittancesReportOrderId = 0;
        numDeviceForCalculationError = 0;
        numClientErrorSubstitute = 0;
        numClientErrorSubstitutePbar = 0;
        numClientErrorSubstitutePbarLoadRecyclerCheck = 0;
        numClientErrorSubstitutePbarLoadRecycler9x = 0;
        numClientErrorSubstitutePbarLoadRecyclerException = 0;
        numClientErrorSubstituteProton = 0;
        numClientErrorSubstituteProtonWireFly = 0;
        numClientErrorSubstituteProtonWireFlyException = 0;
        numClientErrorSubstitutePrepare = 0;
        numClientPlotErrorSubstitute = 0;
        numClientPlotErrorSubstitutePbar = 0;
        numClientPlotErrorSubstitutePbarLoadRecyclerCheck = 0;
        numClientPlotErrorSubstitutePbarLoadRecycler9x = 0;
        numClientPlotErrorSubstitutePbarLoadRecyclerException = 0;
        numClientErrorSubstituteHEP = 0;
        numClientErrorSubstituteHEPWireFly = 0;
        numClientErrorSubstituteHEPWireFlyException = 0;
    }
}
