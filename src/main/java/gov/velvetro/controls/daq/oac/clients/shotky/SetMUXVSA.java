/*
 * Drives six multiplexer devices into one of four fixed configurations and reports which
 * configuration their read-back values currently match. Construction starts a repeating read job.
 * That job's readings arrive through reading(), which stores them in output by device position and
 * marks a cycle complete when the last device reports. The four public set methods pass a CONFIG
 * row index to startSetjob, which builds one setting job on first use and afterwards rewrites that
 * job's device settings in place. readMUXVSA waits for a completed cycle and matches output
 * against the CONFIG rows.
 */
package gov.velvetro.controls.daq.oac.clients.shotky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class sets and reads the MUX configuration devices.
 */

public class SetMUXVSA implements ReadingCallback {
    /**
     * Uses a user named after the class on the default engine; initReadJob then starts readings
     * and blocks for one second.
     */
    public SetMUXVSA() {
        user = new DaqUser("setMUXVSA", DEFAULT_ENGINE);
        initReadJob();
    }

    public SetMUXVSA(DaqUser user) {
        this.user = user;
        initReadJob();
    }

    // Properties ------------------------------------------------------------------------------
    public static void pt(String s) {
        // Debug output goes to standard out only when classBugs is true, and the flag is shared by
        // all instances.
        if (classBugs)
            System.out.println(s);
    }

    public static void setClassBugs(boolean f) {
        classBugs = f;
    }

    public static boolean isClassBusg() {
        return classBugs;
    }

    public void setProton() {
        // Index 0 selects the first CONFIG row, marked proton; the other three set methods use
        // rows 1 to 3 the same way.
        startSetjob(0);
    }

    public void setPbar() {
        startSetjob(1);
    }

    public void setHorizontal() {
        startSetjob(2);
    }

    public void setVertical() {
        startSetjob(3);
    }

    private void initReadJob() {
        try {
            AcceleratorSource ds = new AcceleratorSource();
            DelegatingCallbackDisposition dd = new DelegatingCallbackDisposition(this);
            DaqJobControl jc = new DaqJobControl();
            DeltaTimeEvent dte = new DeltaTimeEvent(500L);
            AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
            for (int i = 0; i < MUXVSA_devices.length; i++)
                adi.addDevice(new AcceleratorDevice(MUXVSA_devices[i]));
            // The delegating disposition hands each device reading to reading() on this object,
            // once per DeltaTimeEvent of 500.
            readJob = new DaqJob(ds, dd, adi, dte, user, jc);
            readJob.start();
            // Blocks the caller for one second after start, so construction takes at least that
            // long.
            Thread.sleep(1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSetJob(int nConfig) {
        pt("    init set " + nConfig);
        UserSettingSource uss = new UserSettingSource();
        AcceleratorDisposition ad = new AcceleratorDisposition();
        KnobSettingEvent kse = new KnobSettingEvent(200);
        DaqJobControl jc = new DaqJobControl();
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        // Each device gets the value at its own position in row nConfig, so CONFIG columns must
        // stay in the same order as MUXVSA_devices.
        for (int j = 0; j < MUXVSA_devices.length; j++) {
            adi.addDevice(new AcceleratorDevice(MUXVSA_devices[j]
                    , 13
                    , 0
                    , 0
                    , new SettingHolder(new Double(CONFIG[nConfig][j])))
            );
        }
        setJob = new DaqJob(uss, ad, adi, kse, user, jc);
        try {
            setJob.start();
            pt("end init set job");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSetjob(int nConfig) {
        // Recorded before the setting is attempted; because exceptions are caught and printed,
        // getLastAction reports the request even if sending it fails.
        lastConfig = nConfig;
        // The first call builds and starts the setting job; later calls reuse its device list
        // instead of creating another job.
        if (setJob == null) {
            initSetJob(nConfig);
        } else    // the setJob exist
        {
            AcceleratorDevicesItem adi = (AcceleratorDevicesItem) setJob.getItem(); // take list of devices
            Vector av = adi.getDevices();                                            // take devices
            try {
                for (Iterator d = av.iterator(); d.hasNext(); ) {
                    AcceleratorDevice ad = (AcceleratorDevice) d.next();
                    // find device in the vector
                    for (int i = 0; i < MUXVSA_devices.length; i++) {
                        // Devices are matched by case-insensitive name to find their CONFIG
                        // column, so the order of the job's device vector does not matter.
                        if (ad.getName().equalsIgnoreCase(MUXVSA_devices[i])) {
                            ad.setting(new SettingHolder(new Double(CONFIG[nConfig][i])));
                            break;
                        }
                    }
                }
                // Sends the updated settings through the existing job.
                user.processSettings(setJob, adi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getLastAction() {
        return lastConfig;
    }

    public int readMUXVSA() {
        int ret = -1;
        pt("T:MXAD00 reading[0] = " + output[0]);
        pt("T:MXAD01 reading[1] = " + output[1]);
        pt("T:MXAD02 reading[2] = " + output[2]);
        pt("T:MXAD03 reading[3] = " + output[3]);
        pt("T:MXAD05 reading[4] = " + output[4]);
        pt("T:MXAD06 reading[5] = " + output[5]);
        int tmp = 0;
        // Polls every 50 ms for as long as isCycle stays false, that is, until reading() has
        // stored a value for T:MXAD06.
        while (isCycle == false) {
            try {
                pt("sleep " + tmp++);
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the first CONFIG row that equals all six readings, with the int entries widened
        // to double. For readings 0, 8, 4, 10, 1, 5 it returns 2 (horizontal). It returns -1 when
        // no row matches.
        for (int i = 0; i < CONFIG.length; i++) {
            if (output[0] == CONFIG[i][0] &&
                    output[1] == CONFIG[i][1] &&
                    output[2] == CONFIG[i][2] &&
                    output[3] == CONFIG[i][3] &&
                    output[4] == CONFIG[i][4] &&
                    output[5] == CONFIG[i][5]) {
                pt("find match readMux = " + i);
                return i;
            }
        }
        pt("!!!!end of readMux");
        return ret;
    }

    @Override
    public void reading(
            WhatDaq whatDaq,
            int taskId,
            int exceptionCode,
            Date date,
            CollectionContext context,
            double reading) {
        String device = whatDaq.getDeviceName().trim();
        // Only readings without an exception code are stored; any other reading is printed and
        // leaves output unchanged.
        if (exceptionCode == 0) {
            // The last device closes a cycle and any other device reopens it. As a result,
            // readMUXVSA proceeds only once T:MXAD06 has reported since the latest reading from
            // another device.
            if (device.equalsIgnoreCase(MUXVSA_devices[5])) {
                isCycle = true;
                output[5] = reading;
            } else {
                isCycle = false;
                for (int i = 0; i < 6; i++) {
                    if (device.equalsIgnoreCase(MUXVSA_devices[i])) {
                        output[i] = reading;
                        break;
                    }
                }
            }
        } else
            System.out.println(device + " reading error=" + exceptionCode);
    }

    public static boolean classBugs = false;
    // -------------------------------------------------------------------------------------------
    // data
    private static String[] MUXVSA_devices = {"T:MXAD00", "T:MXAD01", "T:MXAD02", "T:MXAD03", "T:MXAD05", "T:MXAD06"};

    /**
     * Rows are indexed by the set methods (0 proton, 1 pbar, 2 horizontal, 3 vertical), and
     * columns follow MUXVSA_devices.
     */
    private static int[][] CONFIG = {
            {0, 8, 2, 9, 1, 3},   /*proton*/
            {4, 10, 6, 11, 5, 7},  /* pbar*/
            {0, 8, 4, 10, 1, 5}, /*horisontal*/
            {2, 9, 6, 11, 3, 7}  /* vertical*/
    };

    /**
     * Holds -1 until a set method is called.
     */
    private int lastConfig = -1;

    // Vars ------------------------------------------------------------------------------------
    private DaqUser user;
    private DaqJob setJob = null;
    private DaqJob readJob;
    private String DEFAULT_ENGINE = "daq-engine.example";
    /**
     * Latest reading per device, at the same index as MUXVSA_devices. It starts as all zeros,
     * which matches no row because each row holds nonzero values.
     */
    private double[] output = new double[6];
    /**
     * Written by the reading callback and polled by readMUXVSA.
     */
    private boolean isCycle = false;
}
