/*
 * Hosts an open-access client that sets up all its monitoring once, on the first download
 * completion, and afterwards only reacts to events. That first completion fetches the status
 * record for LNGDMPMON_DI, builds the inner LongDampMonitor, subscribes to CLDRST state events and
 * creates the other monitors. State events arrive in update, which starts the LongDampMonitor's
 * timed DAQ job in HEP_STATE and stops it in any other state. While the job runs it delivers
 * brightness and damper gain readings to reading, which maps them to one status bit written into
 * the shared status record. Static counters track lifecycle calls and are reported as text.
 */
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
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.BeforeSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;

import java.util.Date;

/**
 * 
 * "dumb" client container; the monitors are set up once the client download
 * completes, as all processing is event-based
 * 
 */

public class Tevmon extends OpenAccessClientStub implements TevmonConstants, DataEventObserver,
        AcnetErrorCallback, BeforeSetObserver, AfterSetObserver {

    /**
     * When true, turns on the optional diagnostic printouts guarded throughout this class; changed
     * through setClassBugs.
     */
    static boolean classBugs = false;
    /**
     * Call counters, each incremented by its matching method and reported by reportStatistics;
     * being static, they total across every Tevmon instance.
     */
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    /**
     * Holds the most recently constructed instance, which dumpPools uses to list repository
     * entries; it stays null until a constructor runs.
     */
    static Tevmon thisClient = null;
    /**
     * Status record written by LongDampMonitor.setStatus, so it must be assigned in
     * clientDownloadComplete before any status bit is set.
     */
    static OpenAccessClientData longDampMonStatusClient = null;

    static StateEvent TEVMODevent;
    /**
     * The state event subscribed to in clientDownloadComplete; update compares incoming device
     * names against its device name.
     */
    static StateEvent CLDRSTevent;
    private static LongDampMonitor longDampMon;
    private static LumMon lumMon;

    /**
     * Guards the setup in clientDownloadComplete so repeated download completions on the same
     * instance do not create duplicate monitors or subscriptions.
     */
    boolean initialized = false;

    public Tevmon(OpenAccessClient client) {
        super(client);
        thisClient = this;
        numStub++;
    }

    public static Tevmon getTevmon() {
        // Each call constructs a fresh instance, which also replaces thisClient and increments
        // numStub.
        return new Tevmon(OpenAccessHost.getClient("TEVMON"));
    }

    @Override
    public DataSource getClientDownloadSource() {
        return null; // everything is event-based
    }

    @Override
    public void clientDownloadComplete(boolean isDatabaseDownload) {
        numDownloadComplete++;
        if (!initialized) {
            initialized = true;

            // The status record is obtained before LongDampMonitor is built because every status
            // write of that monitor goes through it.
            longDampMonStatusClient = getClientRepository().getClientData(
                    LNGDMPMON_DI, 4);

            longDampMonStatusClient.addObserver(this);

            longDampMonStatusClient.setStatus(2);

            // The monitor is created idle; its DAQ job starts only when update sees HEP_STATE.
            longDampMon = this.new LongDampMonitor(true); // setup monitor
            pln("Should have instantiated LongDampMon object.");

            CLDRSTevent = new StateEvent(CLDRST_DI, 0, (byte) 4);
            EventDataItem tevStateItem = new EventDataItem();
            tevStateItem.add(CLDRSTevent, this, this, this);
            // Observation starts only after longDampMon is assigned, so the first state event
            // handled by update finds a monitor to start or stop.
            tevStateItem.startObserving(new AcceleratorSource(), 0);

            // DeltaDeviceMon, OrbitMon and A0Vorb are constructed with this client and not
            // retained here; LumMon is kept in a field and started explicitly.
            new DeltaDeviceMon(this);

            new OrbitMon(this);

            new A0Vorb(this);

            lumMon = new LumMon(this);
            lumMon.startMonitor();

            if (classBugs)
                pln("\nTEVMON is ready!\n");
        }
    }

    @Override
    public void clientActivation() {
        numActivation++;
        if (classBugs)
            pln("OAC TEVMON activated");
    }

    @Override
    public void clientTermination() {
        numTermination++;
        if (classBugs)
            pln("OAC TEVMON terminated");
    }

    @Override
    public int beforeSettingData(OpenAccessClientData clientData, WhatDaq device, int errorCode,
            int length, byte[] buffer, Date timestamp) {
        return 0;
    }

    @Override
    public int afterSettingData(OpenAccessClientData clientData, WhatDaq device, int errorCode,
            int length, byte[] buffer, Date timestamp) {
        return 0;
    }

    @Override
    public String clientStatistics() {
        return reportStatistics();
    }

    /**
     * Builds a text report in which only stats, entries and details change the output; entries are
     * listed only once some Tevmon has been constructed.
     */
    public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty,
            boolean entries, boolean stats, boolean troubles, boolean details) {
        StringBuffer returnBuffer = new StringBuffer();

        returnBuffer.append("OpenAccessClient Cache[entries][details][stats]:");
        if (stats)
            returnBuffer.append("\r\n" + reportStatistics());

        if ((entries) && (thisClient != null)) {
            returnBuffer.append("\r\n"
                    + thisClient.getClientRepository().listEntries(true, details, details, details));
        }

        returnBuffer.append("\r\n");

        return returnBuffer.toString();

    }

    /**
     * Counts itself before building the text, so its own line is included; any other counter still
     * at zero is left out.
     */
    public static String reportStatistics() {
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

    @Override
    public synchronized void update(DataEvent request, DataEvent reply) {
        try {

            if (reply instanceof StateEvent) {
                StateEvent event = (StateEvent) reply;
                int stateNumber = event.state();

                pln("\nTEVMON - saw event\n" + event.deviceName() + "=" + event.description().trim()
                        + "\t@ " + new Date(event.timeStamp()).toString() + "\n");

                // Matching is by device name, ignoring case. Example: state 14 (HEP_STATE) starts
                // the longitudinal monitor, while any other state number, such as 13, stops it.
                if (event.deviceName().equalsIgnoreCase(CLDRSTevent.deviceName())) {
                    switch (stateNumber) {
                    case HEP_STATE:
                        if (classBugs)
                            pln("\tTEVMON - starting longitudinal brightness/damper gain monitor\n");
                        longDampMon.startMonitor();
                        break;
                    default:
                        if (classBugs)
                            pln("\tTEVMON - stopping longitudinal brightness/damper gain monitor\n");
                        longDampMon.stopMonitor();
                        break;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void acnetError(Object clientData, int status) {
    }

    static void pln(String text) {
        System.out.println(text);
    }

    public static void setClassBugs(boolean state) {
        classBugs = state;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Reads brightness and damper gain on a timer, picks one status bit from MAPPING and publishes
     * it as a single-bit mask in longDampMonStatusClient.
     */
    class LongDampMonitor extends MonitorChangeDisposition implements TevmonConstants,
            BasicControlDefs {
        private static final long serialVersionUID = 1L;
        static final int PLBRIS_5_0 = 6000;
        static final int PLBRIS_4_5 = 5300;
        static final int PLBRIS_4_0 = 5000;
        static final int PLBRIS_3_5 = 4800;
        static final int PLBRIS_3_0 = 4600;
        static final int PLBRIS_2_5 = 4400;
        static final int PLBRIS_2_0 = 4200;
        static final int PLBRIS_1_5 = 4000;
        static final int PLBRIS_1_0 = 3800;
        static final int PLBRIS_0_5 = 3700;
        static final int PLBRIS_0_0 = 3700;

        static final int STAT_BIT_0_0 = 0;
        static final int STAT_BIT_0_5 = 17;
        static final int STAT_BIT_1_0 = 2;
        static final int STAT_BIT_1_5 = 19;
        static final int STAT_BIT_2_0 = 4;
        static final int STAT_BIT_2_5 = 21;
        static final int STAT_BIT_3_0 = 6;
        static final int STAT_BIT_3_5 = 23;
        static final int STAT_BIT_4_0 = 8;
        static final int STAT_BIT_4_5 = 25;
        static final int STAT_BIT_5_0 = 10;
        static final int STAT_BIT_CHECK_SBD = 31;

        static final int OK_BIT = 15;

        final int NUM_BREAKPOINTS = 11;
        /**
         * Rows run from gain 0.0 to -5.0 in steps of 0.5, with non-decreasing brightness
         * thresholds; checkBrightness takes the first row where both thresholds exceed the stored
         * readings.
         */
        final double[][] MAPPING = {
                // { DAMPER_GAIN, BRIGHTNESS, BUTTON_STATUS_BIT }
                { 0.0, PLBRIS_0_0, STAT_BIT_0_0 }, { -0.5, PLBRIS_0_5, STAT_BIT_0_5 },
                { -1.0, PLBRIS_1_0, STAT_BIT_1_0 }, { -1.5, PLBRIS_1_5, STAT_BIT_1_5 },
                { -2.0, PLBRIS_2_0, STAT_BIT_2_0 }, { -2.5, PLBRIS_2_5, STAT_BIT_2_5 },
                { -3.0, PLBRIS_3_0, STAT_BIT_3_0 }, { -3.5, PLBRIS_3_5, STAT_BIT_3_5 },
                { -4.0, PLBRIS_4_0, STAT_BIT_4_0 }, { -4.5, PLBRIS_4_5, STAT_BIT_4_5 },
                { -5.0, PLBRIS_5_0, STAT_BIT_5_0 } };

        // column indices into the MAPPING array
        final int GAIN = 0;
        final int PLBRIS = 1;
        final int STATUS_BIT = 2;

        final int UPDATE_PERIOD = 30000; // 30 seconds in milliseconds

        double plbris; // proton longitudinal brightness
        double dampGain; // TeV longitudinal damper gain (read back)

        /**
         * Keeps startMonitor from launching a second job while one runs; it is set only after
         * job.start succeeds, so a failed start leaves it false and a later call tries again.
         */
        private boolean monRunning = false;

        private DaqJob job;

        private LongDampMonitor(boolean onlyChanges) {
            super(onlyChanges);
            pln("In Tevmon.LongDampMonitor constructor...");

        }

        void startMonitor() {

            if (monRunning)
                return;

            // The OK bit is published before the job starts, so the record shows a neutral state
            // until the first reading is checked.
            setStatus(OK_BIT); // set the "ok" bit

            AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();

            dataItem.addDevice(new AcceleratorDevice(PLBRIS_DI, 12, 0, 0));
            dataItem.addDevice(new AcceleratorDevice(LDGAIN_DI, 12, 0, 0));

            // start the job
            DataSource source = new AcceleratorSource();
            // This monitor is the job's destination, so the collected values come back through
            // reading.
            DataSource destination = this;
            DataEvent event = new DeltaTimeEvent(UPDATE_PERIOD);
            DaqJobControl control = new DaqJobControl();

            job = new DaqJob(source, destination, dataItem, event, DaqUser.get(), control);
            job.setLocalJob();

            try {
                job.start();
                monRunning = true;
            } catch (Exception e) {
                System.out.println("whoops, job.start caught: " + e);
            }

        }

        /**
         * monRunning is cleared only if job.stop does not throw; the job reference is kept, and
         * the OK bit is published even when stopping fails.
         */
        void stopMonitor() {

            try {
                if (job != null)
                    job.stop();
                monRunning = false;
            } catch (Exception e) {
                System.out.println("whoops, job.stop caught: " + e);
            }

            setStatus(OK_BIT); // set the "ok" bit

        }

        void setStatus(int bitIndex) {
            if (classBugs) {
                pln("In LongDampMonitor.setStatus()...");
                System.out.println("T:LNGDMP STATUS_BIT " + bitIndex);
            }

            // Only one bit is ever set: index 4 gives mask 16, and STAT_BIT_CHECK_SBD (31) sets
            // the sign bit, giving Integer.MIN_VALUE.
            int statusBitMask = (1 << bitIndex);

            longDampMonStatusClient.setData(false, 0, 0, OpenAccessClientData.getRawBytes(statusBitMask, 4),
                    new Date(), false);
        }

        /**
         * Runs on every good reading of either device, using the latest stored value of the other,
         * which is still 0 until its first reading.
         */
        void checkBrightness() {

            if (classBugs)
                pln("\nIn LongDampMonitor.checkBrightness()...");

            double brightnessAvg = 0; // same as brightness...for now

            // A brightness of exactly 0, which includes the case where no brightness reading has
            // arrived yet, publishes STAT_BIT_CHECK_SBD without consulting MAPPING.
            if (plbris == 0) {
                setStatus(STAT_BIT_CHECK_SBD);
                return;
            }

            brightnessAvg = plbris;

            // now check up on the mapping array
            int bitIndex = OK_BIT;
            // Example: brightness 4100 and gain -2.2 fail rows 0 to 3 on brightness, then match
            // row 4 (4100 < 4200 and -2.2 < -2.0), giving bit 4; with gain -1.3 no row matches and
            // OK_BIT (15) remains.
            for (int j = 0; j < NUM_BREAKPOINTS; j++) {
                if ((brightnessAvg < MAPPING[j][PLBRIS]) && (dampGain < MAPPING[j][GAIN])) {
                    bitIndex = (new Double(MAPPING[j][STATUS_BIT])).intValue();
                    break;
                }
            }

            setStatus(bitIndex);
        }

        @Override
        public void reading(WhatDaq device, int deviceIndex, int status, Date timestamp,
                CollectionContext context, double sample) {

            // Readings with any non-zero status are skipped, so they neither update the stored
            // values nor run the check; all but -5104 are printed.
            if (status != 0) {
                if (status != -5104)
                    pln(device + " " + device.getDefaultLength());
                return;
            }

            if (device.getDeviceIndex() == PLBRIS_DI) {
                // Math.rint sends exact halves to the even neighbour, so 4100.5 becomes 4100.0.
                plbris = (double) Math.rint(sample); // round to nearest integer
                if (classBugs) {
                    pln("\nproton longitudinal brightness = " + plbris + " @ "
                            + timestamp.toString());
                }
            } else if (device.getDeviceIndex() == LDGAIN_DI) {
                // Math.ceil rounds toward positive infinity, so -2.23 becomes -2.2 and 1.21
                // becomes 1.3.
                dampGain = (double) Math.ceil(sample * 10) / 10; // round up to 1/10th
                if (classBugs) {
                    pln("\nlongitudinal damper gain = " + dampGain + " @ " + timestamp.toString());
                }
            }

            // The check runs after every good reading, even from a device matching neither branch,
            // using whatever values are stored.
            checkBrightness();
        }

    }

}
