/*
 * Runs a set of PID feedback loops as an open-access client. When the client download completes,
 * setupDevs fetches the per-loop device and constant tables from the client repository, and
 * setupJobs then builds one PIDInfo per table slot in allLoops. Each PIDInfo reads its CV, SP, PV
 * and optional enable devices on a periodic event. Its ReadingCallerBackerClass stores those
 * values and calls PIDGuts, which computes an incremental PID change, clamps it, and writes the
 * new CV through a settings job. A setting on the active-loop status property triggers an observer
 * that stops, rebuilds or restarts a single loop by index.
 */
package gov.velvetro.controls.daq.oac.clients.pidlup;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStatusData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * The CD_* datasets and allLoops are per instance, but thisClient and the counters are static, so
 * the most recently constructed instance is the one that dumpPools reports on.
 */
public class Pidlup extends OpenAccessClientStub implements DataEventObserver {
    /**
     * Gates most of the diagnostic console output; setClassBugs changes it for every instance at
     * once.
     */
    static boolean classBugs = true;
    /**
     * Statistic counters printed by reportStatistics, which skips any that are still zero.
     */
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    boolean shutdownInProgress = false;
    DaqUser user;
    /**
     * Set by every constructor call, so it always refers to the latest instance.
     */
    static Pidlup thisClient = null;
    OpenAccessClientLog clientLog = null;
    static boolean downloadComplete = false;

    static final boolean SYNC_READS = false;

    /**
     * Each name is looked up in setupDevs together with a property index: 13 for the per-loop
     * reading/setting tables, 4 for the active status and 3 for the observed setting.
     */
    static final String NAME_PVS = "G:PIDPV";
    static final String NAME_CVS = "G:PIDCV";
    static final String NAME_ENA = "G:PIDENA";
    static final String NAME_DBG = "G:PIDDBG";
    static final String NAME_KPS = "G:PIDKP";
    static final String NAME_KIS = "G:PIDKI";
    static final String NAME_KDS = "G:PIDKD";
    static final String NAME_SPS = "G:PIDSP";
    static final String NAME_TIS = "G:PIDTI";
    static final String NAME_ACTIVE_PIDS = "G:PIDPV";
    static final String NAME_MAX = "G:PIDMAX";
    static final String NAME_MIN = "G:PIDMIN";
    static final String NAME_MAXCHANGE = "G:PIDMXD";
    static final String NAME_DEADBAND = "G:PIDDB";

    // set these to the CLIENT data sets associated with the device lists

    OpenAccessClientReadingSettingData CD_PVS;
    OpenAccessClientReadingSettingData CD_CVS;
    OpenAccessClientReadingSettingData CD_ENA;
    OpenAccessClientReadingSettingData CD_KPS;
    OpenAccessClientReadingSettingData CD_KIS;
    OpenAccessClientReadingSettingData CD_KDS;
    OpenAccessClientReadingSettingData CD_SPS;
    OpenAccessClientReadingSettingData CD_TIS;
    OpenAccessClientReadingSettingData CD_MAX;
    OpenAccessClientReadingSettingData CD_MIN;
    OpenAccessClientReadingSettingData CD_MAXCHANGE;
    OpenAccessClientReadingSettingData CD_DEADBAND;
    OpenAccessClientReadingSettingData CD_DBG;
    /**
     * Holds the on/off state of each loop, queried by index with isOn(i); it decides whether a
     * loop's jobs are started or stopped.
     */
    OpenAccessClientStatusData CD_Active;


    /**
     * Loop indices must stay below this value, since both setupOneJob and stopJob index allLoops
     * directly.
     */
    static final int MAXLOOPS = 500;
    /**
     * Slot i is null until loop i has been built with valid CV, SP and PV devices, and it is reset
     * to null when the loop becomes invalid or its constants fail to scale.
     */
    PIDInfo[] allLoops = new PIDInfo[MAXLOOPS];


    //----------------------------------------------------------------------
    public Pidlup(OpenAccessClient client) {
        super(client);
        if(classBugs) System.out.println("PIDLUP: Creating Pidlup OAC client...");
        thisClient = this;
        numStub++;
        // The log's terminal echo is turned off, so the only console diagnostics are the direct
        // System.out prints in this class.
        clientLog = getClientLogFile();
        clientLog.setTerminalEcho(false);
        user = thisClient.getDaqUser();

        // A default state is created first, so that when modifySettingsState throws, the
        // allowed/locked message below reflects that default state.
        SettingsState sstat = new SettingsState();
        try {
            // Requests a settings state that allows settings for this client's DaqUser; the
            // outcome is only reported on the console and is not retried.
            sstat = user.modifySettingsState(new SettingsState(true, Integer.MAX_VALUE), new Privileges());
        } catch (Exception e) {
            System.out.println("PIDLUP: Failed to unlock settings");
            e.printStackTrace();
        }
        if (!sstat.isSettingsAllowed())
            System.out.println("PIDLUP: ATTENTION ---- PIDLUP Settings state is locked");
        else
            System.out.println("PIDLUP: ---- Settings state is unlocked");
    }

    //----------------------------------------------------------------------
    public static Pidlup getPidlup() {
        // Every call constructs a new instance, which also replaces thisClient and increments
        // numStub.
        return new Pidlup(OpenAccessHost.getClient("Pidlup"));
    }

    //----------------------------------------------------------------------
    // This is to prevent the downloading of any settings.

    public DataSource getClientDownloadSource() {
        return null;
    }

    //----------------------------------------------------------------------
    public void clientDownloadComplete(boolean reactivatingClient) {
        // setupDevs must run before setupJobs, because setupJobs and setupOneJob dereference
        // CD_PVS, CD_Active and the other datasets that setupDevs assigns.
        ++numDownloadComplete;
        setupDevs();
        setupJobs();
    }

    //----------------------------------------------------------------------
    // Get the lists of CV/PV/SP devices
    //----------------------------------------------------------------------
    void setupDevs() {
        // The reading/setting datasets are assigned only when Postgres.DO_POSTGRES holds;
        // otherwise they keep their earlier values, which are null on a first download.
        if ((Postgres.DO_POSTGRES)) {

            CD_PVS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_PVS, 13);
            CD_CVS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_CVS, 13);
            CD_KPS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_KPS, 13);
            CD_KIS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_KIS, 13);
            CD_KDS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_KDS, 13);
            CD_SPS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_SPS, 13);
            CD_TIS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_TIS, 13);
            CD_MAX = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_MAX, 13);
            CD_MIN = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_MIN, 13);
            CD_MAXCHANGE = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_MAXCHANGE, 13);
            CD_DEADBAND = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_DEADBAND, 13);
            CD_ENA = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_ENA, 13);
            CD_DBG = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(NAME_DBG, 13);

        }
        // Fetched outside the Postgres check, because setupOneJob and the observer below always
        // call CD_Active.isOn.
        CD_Active = (OpenAccessClientStatusData) getClientRepository().getClientData(NAME_ACTIVE_PIDS, 4);

        OpenAccessClientData client = getClientRepository().getClientData(NAME_ACTIVE_PIDS, 3);


        // Without this dataset no observer is registered, and loops change state only when the
        // next download completes.
        if (client != null) {
            client.addObserver(new AfterUserSettingObserver() {
                @Override
                public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int i, int offset, byte[] bytes, Date date) {

                    // Reacts only to property 3 settings; other properties fall through and return
                    // the status unchanged.
                    if (whatDaq.getPropertyIndex() == 3) {

                        // each loop occupies two bytes of the setting
                        int index = offset / 2;

                        if (classBugs)
                            System.out.println("PIDLUP: Got PID basic control loop " + index + " (offset=" + offset + ") ison=" + CD_Active.isOn(index));

                        // The loop is always stopped first, which nulls its reading job, so
                        // setupOneJob rebuilds it with the current table values before starting
                        // it.
                        if (CD_Active.isOn(index)) {
                            stopJob(index);
                            setupOneJob(index);
                        } else {
                            stopJob(index);
                        }
                    }

                    // Passes the incoming status value back unchanged.
                    return (i);

                }
            });

        }
    }

    //----------------------------------------------------------------------
    void setupJobs() {
        int maxNumber = 0;
        // The PV table length divided by four gives the number of loops; for example, a 40-byte
        // table yields loops 0 to 9.
        maxNumber = CD_PVS.getDevice().getLength() / 4;
        for (int i = 0; i < maxNumber; i++)
            setupOneJob(i);
    }

    //----------------------------------------------------------------------
    void setupOneJob(int i) {
        int cvdi, spdi, pvdi, ena, dbg, ison;
        int timePeriod;
        int valid;
        int buildit;

        // A loop that is switched off has its jobs stopped at once, but its PIDInfo is kept unless
        // the devices below turn out to be invalid.
        ison = (CD_Active.isOn(i) ? 1 : 0);
        if (ison == 0) {
            stopJob(i);
        }

        // Device indices are read raw; getTheInt turns any read failure into 0, which the validity
        // check below treats as a missing device.
        cvdi = getTheInt(CD_CVS, i);
        spdi = getTheInt(CD_SPS, i);
        pvdi = getTheInt(CD_PVS, i);
        ena = getTheInt(CD_ENA, i);
        dbg = getTheInt(CD_DBG, i);

        if (dbg != 0)
            System.out.println("PIDLUP: For PID loop " + i + " ison=" + CD_Active.isOn(i) + " cv=" + cvdi);

        // The period is in milliseconds: it drives the DeltaTimeEvent that paces readings and
        // becomes T in seconds inside PIDInfo.
        timePeriod = getTheInt(CD_TIS, i);

        // a loop needs all of its CV, SP and PV devices
        valid = 1;
        if ((cvdi == 0) || (spdi == 0) || (pvdi == 0))
            valid = 0;
        // An invalid loop is stopped and its slot cleared, so a loop whose devices are later
        // zeroed no longer runs.
        if (valid == 0) {
            stopJob(i);
            allLoops[i] = null;
        }

        // A rebuild happens when a valid loop has no PIDInfo, when its PIDInfo has no running
        // reading job, or when the loop is currently off; a running, switched-on loop is left as
        // it is.
        buildit = 0;
        if (allLoops[i] == null) {

            if (valid != 0) {
                buildit = 1;
            }
        } else {
            if (valid != 0) {
                if (allLoops[i].job == null) {
                    buildit = 1;
                }
                int newena = (CD_Active.isOn(i) ? 1 : 0);
                if (0 == newena) {
                    buildit = 1;
                }
            }
        }


        if (buildit != 0) {
            try {
                System.out.println("PIDLUP: For PID loop " + i + " building with cv=" + cvdi + " sp=" + spdi + " pv=" + pvdi);
                // getScaled can throw for any constant; in that case the slot is cleared and the
                // loop is neither built nor started.
                allLoops[i] = new PIDInfo(cvdi, spdi, pvdi, ena,
                        new DeltaTimeEvent(timePeriod),
                        CD_KPS.getScaled(i),
                        CD_KIS.getScaled(i),
                        CD_KDS.getScaled(i),
                        CD_MAX.getScaled(i),
                        CD_MIN.getScaled(i),
                        CD_MAXCHANGE.getScaled(i),
                        CD_DEADBAND.getScaled(i),
                        timePeriod, i);
            } catch (Exception e) {
                System.out.println("PIDLUP: For PID element " + i + " Exception scaling device: " + e);
                allLoops[i] = null;
            }
        }

        // Brings the job state into line with CD_Active: a built loop with no job starts only if
        // it is on, and a running loop stops if it is off.
        if (allLoops[i] != null) {
            if (allLoops[i].job == null) {
                if (CD_Active.isOn(i))
                    allLoops[i].startJobs();
            } else {
                if (!CD_Active.isOn(i))
                    stopJob(i);
            }
        }

    }

    //----------------------------------------------------------------------
    int getTheInt(OpenAccessClientReadingSettingData dataset, int index) {
        // A failed read returns 0 rather than throwing, so callers treat an unreadable entry the
        // same as an empty one.
        int val = 0;
        try {
            val = dataset.getRawInt(index);
        } catch (Exception e) {
            System.out.println("PIDLUP: For PID element " + index + dataset + " Exception int scaling device: " + e);
            val = 0;
        }
        return val;
    }

    //----------------------------------------------------------------------
    void stopJob(int i) {
        // Does nothing for an empty slot, so it is safe to call on loops that were never built.
        if (allLoops[i] != null)
            allLoops[i].stopJob();
    }

    //----------------------------------------------------------------------
    // Determine if a device is a single step motor
    //----------------------------------------------------------------------
    protected static int is_motor_device(int di, int pi) {
        // Returns the is_step_motor flag for the device and property; it yields 0 when no row
        // matches, when the query throws SQLException, or when DO_POSTGRES is false.
        int x;

        if ((Postgres.DO_POSTGRES)) {
            x = 0;
            String sql = "select is_step_motor from accdb.device_flags where accdb.device_flags.di= " + di + " and pi = " + pi;
            try {
                // The query runs against the DbServer named "adbs"; only the first column of the
                // first row is used.
                DbServer pgServer = DbServer.getDbServer("adbs");
                CachedResultSet pgResultSet = pgServer.executeQuery(sql);
                if (pgResultSet.next()) {
                    x = pgResultSet.getInt(1);
                }

                if (classBugs)
                    System.out.println("PIDLUP: Found is_motor for di " + di + "= " + x);

            } catch (SQLException ex) {
                System.out.println("PIDLUP: Derived client property length lookup exception: " + sql + ex);
                return 0;
            }
            return x;
        }
        return 0;
    }

    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    class PIDInfo {
        /**
         * Readings are requested in the order CV, SP, PV, then the enable device if present; the
         * callback matches them by device index, not by position.
         */
        AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();  // all devices
        AcceleratorDevicesItem itemSet;    // only control device
        DataEvent loopEvent;

        int whichAmI, cvdi, pvdi, spdi, enable_di;
        int motor_dev;
        /**
         * err1 and err2 keep the previous two errors; the incremental formula in PIDGuts needs all
         * three.
         */
        double err = 0.0, err1 = 0.0, err2 = 0.0;
        double Kp, Ki, Kd, cvValue, pvValue, spValue, T;
        /**
         * Starts at 1.0, so a loop without an enable device is never blocked by the enable check
         * in PIDGuts.
         */
        double enableValue = 1.0;
        double maxValue, minValue, maxChange;
        /**
         * Bit mask of readings received since the last calculation: 1 CV, 2 PV, 4 SP, 8 enable.
         */
        public int flag = 0;
        DaqJob job = null;
        DaqJob jobSet = null;
        boolean jobSetStarted = false;
        int timeMillis;
        double deadBand;
        /**
         * The huge starting center puts any ordinary PV value below deadBandCenter minus deadBand,
         * so the first calculation always produces a setting.
         */
        double deadBandCenter = 9E25;
        int dbg = 0;

        public PIDInfo(int cvdi, int spdi, int pvdi, int enable_di, DataEvent loopEvent,
                       double Kp, double Ki, double Kd, double max,
                       double min, double maxChange, double deadBand, int timeMillis, int whichAmI) {

            this.loopEvent = loopEvent;
            this.cvdi = cvdi;
            this.spdi = spdi;
            this.pvdi = pvdi;
            this.enable_di = enable_di;

            this.Kp = Kp;
            this.Ki = Ki;
            this.Kd = Kd;

            this.maxValue = max;
            this.minValue = min;
            this.maxChange = maxChange;

            this.timeMillis = timeMillis;
            // For example, a 500 ms period gives T = 0.5 s, which scales the integral term up and
            // the derivative term down.
            this.T = this.timeMillis / 1000.0;
            this.whichAmI = whichAmI;
            this.deadBand = deadBand;

            //--------------------------------------------------------------------------------
            // Check the device class of the CV device; step motors are read on property 12,
            // other devices on property 13
            //--------------------------------------------------------------------------------
            motor_dev = is_motor_device(this.cvdi, 12);
            // motor_dev also selects the relative-move branch in PIDGuts.
            if (motor_dev > 0)
                devicesItem.addDevice(new AcceleratorDevice(this.cvdi, 12, 0));
            else
                devicesItem.addDevice(new AcceleratorDevice(this.cvdi, 13, 0));

            devicesItem.addDevice(new AcceleratorDevice(this.spdi, 12, 0));
            devicesItem.addDevice(new AcceleratorDevice(this.pvdi, 12, 0));

            // The enable device is optional; a non-positive index leaves it out of the reading
            // list.
            if (this.enable_di > 0)
                devicesItem.addDevice(new AcceleratorDevice(this.enable_di, 12, 0));


        }

        //----------------------------------------------------------------------
        // This is the main set/PID formula code
        //----------------------------------------------------------------------
        void PIDGuts() {
            double nc;
            // An enable reading of exactly 0 skips the whole calculation, and the error history is
            // not advanced.
            if (enableValue == 0)
                return;

            // A NaN in any input aborts this cycle without a setting and without shifting the
            // stored errors.
            if (Double.isNaN(pvValue)) {
                System.out.println("PIDLUP: For PID " + whichAmI + " PV Value is NaN! Cannot proceed. PVDI=" + pvdi);

                return;

            } else if (Double.isNaN(cvValue)) {
                System.out.println("PIDLUP: For PID " + whichAmI + " CV Value is NaN! Cannot proceed. CVDI=" + cvdi);
                return;

            } else if (Double.isNaN(spValue)) {
                System.out.println("PIDLUP: For PID " + whichAmI + " SP Value is NaN! Cannot proceed. SPDI=" + spdi);
                return;
            } else {
                try {
                    // reload the loop constants just in case
                    Kp = CD_KPS.getScaled(whichAmI);
                    Ki = CD_KIS.getScaled(whichAmI);
                    Kd = CD_KDS.getScaled(whichAmI);
                    dbg = getTheInt(CD_DBG, whichAmI);
                    minValue = CD_MIN.getScaled(whichAmI);
                    maxValue = CD_MAX.getScaled(whichAmI);
                    maxChange = CD_MAXCHANGE.getScaled(whichAmI);
                    deadBand = CD_DEADBAND.getScaled(whichAmI);
                } catch (Exception e) {
                    System.out.println("PIDLUP: For PID " + whichAmI + " Exception reading contants: " + e);
                    return;
                }
                err = spValue - pvValue;
                // The calculation runs when deadBand is 0 or when PV has moved more than deadBand
                // away from the PV at the last setting; for example, with center 10 and band 0.5,
                // PV 10.3 is skipped and PV 10.6 is acted on.
                if ((deadBand == 0) || (pvValue > (deadBandCenter + deadBand)) || (pvValue < (deadBandCenter - deadBand))) {

                    // Velocity-form PID: with Kp 2, Ki 0.5, Kd 0, T 1, err 3 and err1 1, p = 4, i
                    // = 1.5, d = 0, giving a change of 5.5 before clamping.
                    double p = Kp * (err - err1);
                    double i = Ki * T * err;
                    double d = (Kd / T) * (err - 2 * err1 + err2);

                    double newChange = p + i + d;

                    // The change is clamped symmetrically to plus or minus maxChange; with
                    // maxChange 2, the 5.5 above becomes 2.
                    if (newChange > maxChange) newChange = maxChange;
                    if (newChange < (-1 * maxChange)) newChange = -1 * maxChange;

                    // For step motors the value sent is the step itself, not an absolute position;
                    // nc is the resulting absolute value, and any overshoot is cut from the step.
                    // For example, cv 9, step 2 and max 10 give nc 11, so the step sent is 1.
                    if (motor_dev > 0) {
                        // Compute new value for cv
                        // If we would exceed the max or min, cut off the change at that value

                        nc = cvValue + newChange;
                        cvValue = newChange;
                        if (nc > maxValue)
                            cvValue = newChange - (nc - maxValue);

                        if (nc < minValue)
                            cvValue = newChange - (nc - minValue);

                    } else {
                        // For ordinary devices, cvValue becomes the new absolute setting, clamped
                        // to the range from minValue to maxValue.
                        cvValue += newChange;
                        if (cvValue > maxValue)
                            cvValue = maxValue;
                        if (cvValue < minValue)
                            cvValue = minValue;
                    }

                    if (dbg != 0)
                        System.out.println("PIDLUP: PID calc new setting for " + cvdi + " value=" + cvValue +
                                " newP=" + p + " newI=" + i + " newD=" + d +
                                " Change=" + newChange +
                                " min=" + minValue + " max=" + maxValue +
                                " SP=" + spValue + " PV=" + pvValue);

                    if (dbg != 0)
                        System.out.println("     PID deadBand = " + deadBand + " center=" + deadBandCenter + "pvValue =" + pvValue);

                    // The dead-band center moves to the PV at which this setting was made, so the
                    // next calculation waits until PV drifts away from it.
                    doSet();
                    deadBandCenter = pvValue;

                }
                // The error history advances even when the dead band suppressed the setting.
                err2 = err1;   // save the prior two error terms for the derivative calculation
                err1 = err;

            }
        }

        //----------------------------------------------------------------------
        // This sets up the original reading job that reads all the devices
        //----------------------------------------------------------------------
        void startJobs() {
            DelegatingCallbackDisposition disposition;
            // Every reading is routed to a ReadingCallerBackerClass that holds this PIDInfo; that
            // callback decides when PIDGuts runs.
            disposition = new DelegatingCallbackDisposition(new ReadingCallerBackerClass(this));
            AcceleratorSource source = new AcceleratorSource();
            job = new DaqJob(source, disposition, devicesItem, loopEvent, DaqUser.get(), new DaqJobControl());

            try {
                job.setLocalJob();
                job.start();
            } catch (Exception e2) {
                System.out.println("PIDLUP: Exception trying to start PID job for CV: " + cvdi + " PV: " + pvdi + " Exception: " + e2);
                // A failed start leaves job null, so a later setupOneJob treats the loop as not
                // running and rebuilds it.
                job = null;
            }

            //----------------------------------------------------------------------
            // This sets up the original settings job that writes to just the cv device
            //----------------------------------------------------------------------

            UserSettingSource settingSource = new UserSettingSource();
            AcceleratorDisposition settingDisposition =
                    new AcceleratorDisposition();
            DataEvent dataEvent =
                    new KnobSettingEvent(200);
            DaqJobControl control =
                    new DaqJobControl();

            itemSet =
                    new AcceleratorDevicesItem();
            // The settings item always addresses the CV on property 13, including for step motors,
            // whose readings come from property 12.
            AcceleratorDevice device = new AcceleratorDevice(cvdi,
                    13,
                    0,
                    0,
                    null);
            itemSet.addDevice(device);
            jobSetStarted = false;
            // The settings job is only constructed here; doSet starts it on the first setting, and
            // it is built even when the reading job failed to start.
            jobSet =
                    new DaqJob(settingSource,
                            settingDisposition,
                            itemSet,
                            dataEvent,
                            clientDaqUser,
                            control);

        }

        //----------------------------------------------------------------------
        void doSet() {
            // itemSet holds only the CV device, so the first WhatDaq is the CV setting target.
            Vector itemSets = itemSet.whatDaqs(0, null, null);
            WhatDaq daq = null;

            daq = (WhatDaq) itemSets.elementAt(0);
            try {
                // Loads the value computed by PIDGuts; a failure is logged, and the send below is
                // still attempted.
                daq.settingData(new Double(cvValue));
            } catch (Exception e3) {
                System.out.println("PIDLUP: Exception trying to insert set " + cvdi + " Exception:" + e3);
            }

            // The settings job is started lazily, once, on the first setting after startJobs.
            if (!jobSetStarted) {
                try {

                    jobSet.setLocalJob();
                    jobSet.start();
                    jobSetStarted = true;

                } catch (Exception e2) {
                    System.out.println("PIDLUP: Exception trying to start set job " + cvdi + " Exception:" + e2);
                    jobSet = null;
                }
            }
            try {
                clientDaqUser.processSettings(jobSet,
                        itemSets);
            } catch (Exception e4) {
                System.out.println("PIDLUP: Exception trying to set " + cvdi + " Exception:" + e4);
            }
        }

        //----------------------------------------------------------------------
        void stopJob() {
            // Stops the settings job only along with the reading job; job is nulled even if
            // stopping threw, so setupOneJob sees the loop as stopped.
            if (job != null) {
                try {
                    job.stop();
                    if (jobSet != null) {
                        jobSet.stop();
                    }
                    if (dbg != 0)
                        System.out.println("PIDLUP: PID job stopped, PV DI=" + pvdi);

                } catch (Exception e2) {
                    System.out.println("For job" + job + "PIDLUP:  Exception stopping job " + e2);
                }
                job = null;
            }
        }


    }

    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    class ReadingCallerBackerClass implements ReadingCallback, SettingCallback {
        /**
         * One instance per PIDInfo; it keeps its own first-pass state, so a rebuilt loop waits
         * again for a full set of CV, PV and SP readings.
         */
        int which;
        /**
         * Holds the latest nonzero error code; clearErrors resets it to 0.
         */
        int errorsRead = 0;
        PIDInfo myPID;
        int count = 0;
        boolean seenFirstReadings = false;


        public ReadingCallerBackerClass(PIDInfo pid) {
            this.myPID = pid;
        }

        public void clearErrors() {
            errorsRead = 0;
        }

        public void reading(WhatDaq whatDaq, int status, int errorCode, Date cycleDate, CollectionContext collectionContext, double value) {
            String vstring = null;
            int i;

            // A reading with an error code is dropped before any value is stored, so its flag bit
            // stays clear and it cannot trigger a calculation.
            if (errorCode == 0) {
                Double v = new Double(value);
                vstring = v.toString();
            } else {
                errorsRead = errorCode;
                vstring = AcnetError.getText(errorCode);
                if (classBugs) System.out.println("PIDLUP: Error reading " + whatDaq.getDeviceName() + " Error: " + vstring);
                return;
            }
            i = whatDaq.getDeviceIndex();
            // Device indices are tested in the order CV, PV, SP, enable; a device used in two
            // roles updates only the first matching field.
            if (i == myPID.cvdi) {
                myPID.cvValue = value;
                myPID.flag |= 1;

            } else if (i == myPID.pvdi) {
                myPID.pvValue = value;
                myPID.flag |= 2;
            } else if (i == myPID.spdi) {
                myPID.spValue = value;
                myPID.flag |= 4;
            } else if (i == myPID.enable_di) {
                myPID.enableValue = value;
                myPID.flag |= 8;
            }

            // the first pass waits for CV, PV and SP; afterwards each CV reading drives the loop
            if (seenFirstReadings) {
                // After the first pass, each CV reading triggers a calculation using the latest
                // stored PV and SP, even if those did not change.
                if ((myPID.flag & 0x1) == 0x01) {

                    myPID.PIDGuts();

                    myPID.flag = 0;

                }

            } else {
                // The first pass waits for bits 0x7 (CV, PV and SP); the enable bit is not
                // required. For example, arrivals PV, SP, CV give flag 2, then 6, then 7, and the
                // calculation runs.
                if ((myPID.flag & 0x7) == 0x07) {
                    myPID.PIDGuts();
                    myPID.flag = 0;
                    seenFirstReadings = true;
                }
            }

        }

        /**
         * Setting callbacks are handled exactly like readings, so a setting on one of the loop's
         * devices can also update stored values and trigger a calculation.
         */
        public void setting(WhatDaq whatDaq, int status, int errorCode, Date cycleDate, CollectionContext collectionContext, double value) {
            reading(whatDaq, status, errorCode, cycleDate, collectionContext, value);
        }
    }

    //----------------------------------------------------------------------
    public void update(DataEvent rateEvent, DataEvent dateEvent) {
        // Requires dateEvent to be a ClockEvent; any other event type raises ClassCastException at
        // this cast.
        ClockEvent clock = (ClockEvent) dateEvent;
        int whichClock = clock.getClockEventNumber();
        Date date = new Date();
    }

    //----------------------------------------------------------------------
    public static String dumpPools(boolean shortFlag, boolean longFlag,
                                   boolean stubFlag, boolean leasedFlag,
                                   boolean clientFlag, boolean summaryFlag,
                                   boolean callbackFlag, boolean threadFlag) {
        StringBuffer dumpBuffer = new StringBuffer();
        dumpBuffer.append(" OpenAccessClient Pidlup[entries][details][stats][ping][clock][periodic][empty]:");
        // Statistics are added only when summaryFlag is set, and repository entries only when
        // clientFlag is set and an instance exists; threadFlag is passed for all three detail
        // arguments of listEntries.
        if (summaryFlag) dumpBuffer.append("\r\n" + Pidlup.reportStatistics());
        if (clientFlag && thisClient != null)
            dumpBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, threadFlag, threadFlag, threadFlag));

        dumpBuffer.append("\r\n");
        return (dumpBuffer.toString());
    }

    //----------------------------------------------------------------------
    public static String reportStatistics() {
        // The counter is incremented before the report is built, so the report always includes
        // numReportStatistics with a value of at least 1.
        numReportStatistics++;
        StringBuffer info = new StringBuffer();
        info.append("\r\nOpenAccessClientStub Pidlup:");
        if (numStub != 0) info.append("\r\n\tnumStub: " + numStub);
        if (numDownloadComplete != 0) info.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        if (numActivation != 0) info.append("\r\n\tnumActivation: " + numActivation);
        if (numTermination != 0) info.append("\r\n\tnumTermination: " + numTermination);
        if (numReportStatistics != 0) info.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return (info.toString());
    }

    //----------------------------------------------------------------------
    public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int status, int errorCode, byte val[], java.util.Date date) {
        // Logs the setting and returns 0; per-loop reactions to the active-status setting come
        // from the observer registered in setupDevs.
        if (classBugs) System.out.println("PIDLUP: after user setting: " + clientData);
        return 0;
    }

    //----------------------------------------------------------------------
    public void shutdown() {
        // Writes only the final log report.
        clientLog.finalReport(" Pidlup shutting down");
    }


    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Assigns the static field, so it switches debug output for all instances.
     */
    public static void setClassBugs(boolean classBugs) {
        Pidlup.classBugs = classBugs;
    }
}
