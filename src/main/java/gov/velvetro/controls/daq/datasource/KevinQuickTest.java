/*
 * Collects hand-run checks of the data acquisition engine. Each check builds a DaqJob from a data
 * source, a disposition that receives results, an item listing devices or requests, an event that
 * says when to collect, a user and a job control, then starts it and usually waits for setup or
 * completion. Two package-private helpers start endless background threads that repeat a one-shot
 * read or a setting. Several checks share a lazily created user and an invocation counter, and the
 * count left by earlier calls decides which event the gets32 check uses. A pair of static
 * conversions moves between Java milliseconds and clinks.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.DataLoggerDevice;
import gov.velvetro.controls.daq.items.DataLoggerListItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.netpng.AcnetPacketStats;
import gov.velvetro.controls.daq.pool.DaqSendTransaction32;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  Class which can be used to easily test some simple jobs
 */
public class KevinQuickTest implements DbServer.Constants {

    /**
     * Static, so one debug value is shared by every caller of the accessors below.
     */
    private static boolean classBugs = false;

    /**
     *  Set class debug flag
     */
    public static void setClassBugs(boolean classBugs1) {
        classBugs = classBugs1;
    }
    /**
     *  Class debug flag
     */
    public static boolean isClassBugs() {
        return classBugs;
    }
    
    /**
     * Shared user for the checks that need one. The first check to run creates it, some with an
     * explicit DaqUser and others through DaqWho.getEngineDaqUser. Later checks reuse that same
     * instance, so any settings state given to it carries over from one check to the next.
     */
    private static DaqUser kevinQuickTestUser = null;
    /**
     * Incremented by the logger retrieval check and by several device checks. The gets32 check
     * reads it without incrementing it and uses the value to choose its event.
     */
    private static int countKevinQuickTest = 0;
    
    /**
     * Starts a thread that reads one device forever. Each pass builds a fresh one-shot job, waits
     * for its setup, pauses 1 s, waits for completion, then sleeps sleepTime milliseconds before
     * the next pass. Any exception, including an interrupt during a sleep, prints a stack trace
     * and ends both the loop and the thread.
     */
    static void startReadThread(final String deviceName, final long sleepTime) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Created once per thread and reused on every pass.
                    DaqUser who = new DaqUser("kqt", "host-a.example");
                    
                    while (true) {
                        // A new source, disposition, item and job are built on each pass, so
                        // nothing but the user carries over between reads.
                        AcceleratorSource source = new AcceleratorSource();
                        // Results go to a MyDelegate instance through the delegating disposition.
                        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(new MyDelegate());
                        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                        item.addDevice(new AcceleratorDevice(deviceName, 12, 0, 0));

                        DaqJob job = new DaqJob(source, disposition, item, new OnceImmediateEvent(), who,
                                new DaqJobControl(null, null, null, true));

                        // Here start is called before waitForSetup; the setting thread below uses
                        // the reverse order on a local job.
                        job.start();
                        job.waitForSetup();

                        // Fixed one-second pause between setup and the completion wait,
                        // independent of sleepTime.
                        Thread.sleep(1000);

                        job.waitForCompletion();

                        Thread.sleep(sleepTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts a thread that writes a stepping value to one device forever. Each pass sets the
     * current value through a knob-event local job and lets it run 2 s. It then stops the job if
     * it still exists, clears its references and steps the value for the next pass.
     */
    static void startSettingThread() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    double value = 0.0;
                    DaqUser who = new DaqUser("kqt", "host-a.example");
                    // Settings are enabled for this thread's user once, before any setting job is
                    // built, with Integer.MAX_VALUE as the second SettingsState argument.
                    who.getWho().modifySettingsState(new SettingsState(true, Integer.MAX_VALUE));
                    
                    while (true) {
                        UserSettingSource source = new UserSettingSource(null);
                        AcceleratorDisposition disp = new AcceleratorDisposition();

                        // A new disposition is built on each pass, so settings must be enabled on
                        // it every time.
                        disp.enableSettings(true);

                        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                        // The double is passed by value into the SettingHolder, so stepping value
                        // at the end of the pass affects only the next job.
                        item.addDevice(new AcceleratorDevice("Z:REMSE2", 13, 4, 0,
                                new SettingHolder(value)));

                        DaqJob job = new DaqJob(source, disp, item, new KnobSettingEvent(), who,
                                new DaqJobControl(null, null, null, true));

                        // The job is marked local and its setup is awaited before start is called,
                        // the opposite order from the read thread.
                        job.setLocalJob();
                        job.waitForSetup();

                        job.start();

                        Thread.sleep(2000);

                        // Checked first, so stop and waitForCompletion run only for a job that
                        // still exists.
                        if (job.stillExists()) {
                            System.out.println("Setting Thread: stop/wait");
                            job.stop();
                            job.waitForCompletion();
                        }

                        System.out.println("Setting Thread: clearReferences");

                        // Runs on every pass, whether or not the job had to be stopped.
                        job.clearReferences();

                        // The sequence runs 0, 1, ..., 99, 100 and then wraps to 0. At 99 the test
                        // is false, so one is added to reach 100. Only at 100 is the value above
                        // 99.0, and it falls back to 0.
                        if (value > 99.0) {
                            value = 0.0;
                        } else {
                            value += 1.0;
                        }
                        
                        System.out.println("Setting Thread: value = " + value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Plot callback that tallies and prints the points a logger retrieval delivers. totalPoints
     * accumulates across all calls on this instance, so after the job it holds the sum of every
     * numPoints reported.
     */
    public static class LoggerPoints implements PlotCallback, Serializable {
        
        /**
         * Package-visible so the logger retrieval check can read the total once waitForCompletion
         * has returned.
         */
        int totalPoints = 0;

        @Override
        public void plotData(Object arg, Date total_time, CollectionContext context, int error, int numPoints,
            long[] timestamps, short[] statuses, double[] values) {
            // The reported count is added even when the arrays are null, so the total can exceed
            // the number of lines printed.
            totalPoints += numPoints;

            System.out.println("LoggerPoints: " + numPoints);

            // Both arrays must be present for anything to print. The loop follows values.length
            // and indexes timestamps with the same j, so timestamps must be at least as long as
            // values; statuses are not used.
            if ((timestamps != null) && (values != null)) {
                for (int j = 0; j < values.length; j++) {
                    // Timestamps are divided by 1000 before a Date is built, and Date takes
                    // milliseconds, so they are treated as microseconds: 5,000,000 becomes 5,000
                    // ms.
                    System.out.printf("Value: %.2f Timestamp: %s\n", values[j], new Date(timestamps[j] / 1000));
                }
            }
        }
    }

    /**
     * Retrieves the last hour of one device from a named data logger, printing each point through
     * LoggerPoints and then the total. waitForCompletion blocks the calling thread until the
     * retrieval ends. Any failure is printed and the method returns normally.
     */
    public static void kevinQuickTest() {
        Date end;
        Date start;
        ++countKevinQuickTest;
        System.out.println("in KevinQuickTest, count: " + countKevinQuickTest);

        try {
            String deviceName = "G:OUTTMP";
            String loggerName = "DCE38";
            end = new Date();
            // The window ends now and starts 60 * 60 * 1000 = 3,600,000 ms earlier.
            start = new Date(end.getTime() - (60 * 60 * 1000));

            LoggerPoints dataCallback = new LoggerPoints();
            // The source is obtained from DataLoggerSource.get by logger name, not built with a
            // constructor.
            DataLoggerSource source = DataLoggerSource.get(loggerName);
            DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition(deviceName, false, false,
                    true, false, false);

            // The plot request carries dataCallback, so points are counted there while the
            // terminal disposition is also attached to the job.
            DataLoggerPlotRequest item = new DataLoggerPlotRequest(deviceName, dataCallback);
            LoggerRetrievalEvent event = new LoggerRetrievalEvent(start, end, false, 0, 0, 0, -1, "p,1000,true");
            DaqJobControl control = new DaqJobControl(null, null, null, true);
            DaqUser who = new DaqUser("kevinQuickTest", "host-a.example");
            DaqJob job = new DaqJob(source, disp, item, event, who, control);

            System.out.println("Starting job at: " + new Date());

            job.start();
            job.waitForCompletion();

            // Read only after waitForCompletion has returned.
            System.out.println("Job Completed: total points = " + dataCallback.totalPoints);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructing AcnetPacketStats is the whole action; the instance is not kept.
     */
    public static void getAcnetStats() {
        new AcnetPacketStats();
    }

    /**
     * Opens many jobs on one user in two phases. First come 254 state-event jobs, each started,
     * given its setup, run 250 ms and stopped. Then 128 periodic jobs are started and left
     * running. A failure in one job is printed to stderr and the loop moves on to the next.
     */
    public static void outOfDataTest() {
        System.out.println("Dont't forget to reset AcnetConnection ACNET_MAX_REQUESTS");
        DaqUser who = new DaqUser("OutOfDataTest", "host-b.example");
        DaqJob job;
        DataEvent event;

        // The outer loop runs its body once, for times = 0 only.
        for (int times = 0; times < 1; ++times) {
            for (int i = 0; i < 254; ++i) {
                try {
                    // The loop index is passed as both the second and third arguments, so each job
                    // uses a different value from 0 to 253.
                    event = new StateEvent("V:DAEUP", i, i, (byte) 4);

                    DaqJobControl control = new DaqJobControl();
                    AcceleratorSource src = new AcceleratorSource();
                    DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition("OutOfDataTest",
                            false, false, true, false, true);
                    AcceleratorDevicesItem item;

                    item = new AcceleratorDevicesItem();
                    item.addDevice(new AcceleratorDevice("b:c164", 12, 2, 0));

                    job = new DaqJob(src, disp, item, event, who, control);
                    job.setLocalJob();

                    job.start();
                    job.waitForSetup();
                    Thread.sleep(250);
                    // Each job in this phase is stopped after its 250 ms; the periodic jobs below
                    // are not.
                    job.stop();
                } catch (Exception e) {
                    System.err.println("startJob() err: " + e);
                }
            }
        }

        System.out.println("starting periodic jobs");

        for (int i = 0; i < 128; ++i) {
            try {
                // The delta time grows by 200 per job: job 0 gets 5000, job 1 gets 5200 and job
                // 127 gets 5000 + 200 * 127 = 30400.
                event = new DeltaTimeEvent(5000 + 200 * i, false);
                DaqJobControl control = new DaqJobControl();
                AcceleratorSource src = new AcceleratorSource();
                DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition("OutOfDataTest", false,
                        false, true, false, true);
                AcceleratorDevicesItem item;

                item = new AcceleratorDevicesItem();
                item.addDevice(new AcceleratorDevice("b:c164", 12, 2, 0));
                // The same device is added a second time with 13 instead of 12 as the second
                // argument, so each periodic job carries two requests.
                item.addDevice(new AcceleratorDevice("b:c164", 13, 2, 0));

                job = new DaqJob(src, disp, item, event, who, control);
                job.setLocalJob();

                job.start();
                job.waitForSetup();
                // 128 starts 66 ms apart span about 128 * 66 = 8448 ms, plus setup time.
                Thread.sleep(66);
            } catch (Exception e) {
                System.err.println("startJob() err: " + e);
            }
        }
    }

    /**
     * Reports devices that appear more than once, while on, in the same event-logging list of a
     * data logger. Every logger node from loggerNodesByName is visited, and each of its NUM_LISTS
     * lists is checked. Lists that are not event-logging lists are skipped.
     */
    public static void checkEventDuplicates() {
        Iterator i = DataLoggerSource.loggerNodesByName();
        DataLoggerSource loggerSource;
        DataLoggerListItem list;
        Iterator ii;
        DataLoggerDevice device;
        HashMap devices = null;

        while (i.hasNext()) {
            loggerSource = (DataLoggerSource) i.next();

            for (int j = 0; j < DataLoggerDisposition.NUM_LISTS; ++j) {
                list = loggerSource.getList(j);

                if (!list.isEventLoggingList()) {
                    continue;
                }

                // A fresh map for each list means duplicates are found only within one list. The
                // same device in two lists or two loggers is not reported.
                devices = new HashMap();

                ii = list.getLoggedNames();

                while (ii.hasNext()) {
                    device = (DataLoggerDevice) ii.next();

                    // Devices that are off never enter the map, so an off copy never counts toward
                    // a duplicate.
                    if (!device.isOn()) {
                        continue;
                    }

                    // Keys are device.toString(), so two distinct objects with the same text count
                    // as duplicates. The printed line names the device, the logger, the list index
                    // and the device's collection event for argument 1.
                    if (devices.containsKey(device.toString())) {
                        System.out.println(device + ", " + loggerSource.getName() + ", list: " + j + ", "
                                + device.getCollectionEvent(1));
                    }

                    // put runs for every device that is on, so a device seen three times is
                    // printed twice, once for each repeat.
                    devices.put(device.toString(), device);
                }
            }
        }
    }

    /**
     * Prints the current time as hex clinks and as two Dates, one from the clock and one rebuilt
     * from the clinks, so comparing them shows the round trip. The second pair of lines does the
     * same for a fixed date string.
     */
    static public void alTest() {

        // clinks are in seconds since Jan 1 1972
        // java dates are millis since Jan 1 1970

        // get current clinks from java date
        int clinks = clinksFromMillis(System.currentTimeMillis());
        System.out.println("clinks now 0x: " + Integer.toHexString(clinks));
        System.out.println("now: " + new java.util.Date());
        // The rebuilt Date has whole seconds only, since clinksFromMillis drops the milliseconds.
        System.out.println("now: " + new java.util.Date(millisFromClinks(clinks)));

        // get clinks from abc string
        int clinks1 = clinksFromDateString("04/14/1989 17:30:29");
        System.out.println("abd clinks 0x: " + Integer.toHexString(clinks1));
        System.out.println("dateString: " + new java.util.Date(millisFromClinks(clinks1)));

    }

    /**
     * Millisecond instant at which clinks are zero; the conversions below subtract or add it.
     */
    public static final long clinkOffsetMillis = 63093600000L;

    /**
     * Removes the offset and divides by 1000. For example, 63,093,605,500 ms gives 5,500 / 1000 =
     * 5 clinks, and the 500 ms are dropped. Long division truncates toward zero, so instants
     * before the offset round toward zero. The int cast wraps once the seconds pass
     * Integer.MAX_VALUE, about 68 years after the offset.
     */
    static public int clinksFromMillis(long millis) {
        int clinks;

        clinks = (int) ((millis - clinkOffsetMillis) / 1000L);

        return clinks;

    }

    /**
     * Inverse of clinksFromMillis at whole-second precision. Clinks are widened to long before
     * multiplying, so large values do not overflow int: 5 clinks gives 5,000 + 63,093,600,000 =
     * 63,093,605,000 ms.
     */
    static public long millisFromClinks(int clinks) {
        return (((long) clinks) * 1000L) + clinkOffsetMillis;
    }

    /**
     * Parses MM/dd/yyyy HH:mm:ss in the JVM's default time zone, so the same string yields
     * different clinks on hosts set to different zones.
     */
    static public int clinksFromDateString(String dateString) {

        // Format date
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        java.util.Date dateTime = null;
        try {
            dateTime = sdf.parse(dateString);
        } catch (Exception e) {
        }

        return clinksFromMillis(dateTime.getTime());

    }

    /**
     * Knob check on one device. It enables settings for the shared user and starts a knob-event
     * setting job over an item holding deviceKn. It then twice sets a value, marks it ready and
     * calls processSettings, pausing 3 s each time. An exception prints a stack trace, and the
     * closing message prints either way.
     */
    public static void andreyTest() {

        try {
            AcceleratorDevice deviceKn = new AcceleratorDevice("Z_JPLOT", null);
            AcceleratorDevice deviceUp = new AcceleratorDevice("Z_JPLOTL", null);
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            DaqJob job;

            item.addDevice(deviceKn);
            AcceleratorDisposition disposition = new AcceleratorDisposition();

            // Lazily created and kept in the static field, so later checks reuse this user and the
            // settings state given to it here.
            if (kevinQuickTestUser == null) {
                kevinQuickTestUser = new DaqUser("kevinQuickTest", "host-b.example");
            }

            // allow settings
            kevinQuickTestUser.getWho().modifySettingsState(new SettingsState(true, 1000));
            // The job starts before any value is set; values arrive later through the device and
            // processSettings.
            job = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(), item, new KnobSettingEvent(), kevinQuickTestUser, null);
            job.start();

            Thread.sleep(2000);

            System.out.println("StartKnobbing");

            // With a bound of 2 the loop runs only i = 0 and i = 1. Pass 0 sets 0.0 with settings
            // allowed. Pass 1 first replaces the user's settings state with a default
            // SettingsState and then sets 1.0. The i == 2, i == 3 and else branches run only if
            // the bound is raised.
            for (int i = 0; i < 2; ++i) {
                System.out.println("andreyTest, i: " + i);

                if (i == 0) {
                    deviceKn.setting(new SettingHolder(new Double(i)));
                    deviceKn.settingReady(true);
                } else if (i == 1) {
                    disposition.enableSettings(false);
                    // The default SettingsState replaces the one granted before the job started,
                    // and the shared user keeps it after this method returns.
                    kevinQuickTestUser.getWho().modifySettingsState(new SettingsState());
                    deviceKn.setting(new SettingHolder(new Double(i)));
                    deviceKn.settingReady(true);
                } else if (i == 2) {
                    deviceKn.setting(new SettingHolder(new Double(i)));
                    deviceKn.settingReady(true);
                } else if (i == 3) {
                    deviceKn.settingReady(false);
                } else {
                    deviceKn.setting(new SettingHolder(new Double(i)));
                }

                System.out.println("Setting, 0ready: " + deviceKn.settingReady() + ", " + i + " to " +
                        deviceKn.getWhatDaq());

                if (i == 0) {
                    deviceUp.settingReady(false);
                } else if (i == 1) {
                    deviceUp.settingReady(false);
                } else if (i == 2) {
                    deviceUp.settingReady(true);
                } else if (i == 3) {
                    deviceUp.settingReady(false);
                } else {
                    deviceUp.setting(new SettingHolder(new Double(i)));
                }

                System.out.println("Setting, 1ready: " + deviceUp.settingReady() + ", " + i + " to " +
                        deviceUp.getWhatDaq());
                // Called once per pass, after the ready flags for that pass are set.
                item.processSettings();
                Thread.sleep(3000);
            }

            // Reached only when the loop completes; an exception skips the stop.
            job.stop();
        } catch (Exception e) {
            e.printStackTrace();

        }

        System.out.println("That's all folks");

    }

    /**
     * Knob check on one device with AcceleratorDisposition debugging switched on; the flag is left
     * on afterward. After a 1 s pause it sets three values 3 s apart, marking each ready and
     * calling processSettings, then stops the job.
     */
    public static void zongweiTest() {
        AcceleratorDisposition.setClassBugs(true);
        try {
            AcceleratorDevice dev = new AcceleratorDevice("Z_CACHE", null);
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            DaqJob job;

            item.addDevice(dev);
            new AcceleratorDisposition();

            if (kevinQuickTestUser == null) {
                kevinQuickTestUser = new DaqUser("kevinQuickTest", "host-c.example");
            }

            // allow settings
            kevinQuickTestUser.getWho().modifySettingsState(new SettingsState(true, 1000));

            job = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(), item, new KnobSettingEvent(), kevinQuickTestUser, null);
            job.start();

            Thread.sleep(1000);

            System.out.println("StartKnobbing");

            for (int i = 0; i < 3; ++i) {
                System.out.println("zongweiTest, i: " + i);

                // i + 1 gives 1.0 on the first pass, 2.0 on the second and 3.0 on the third.
                dev.setting(new SettingHolder(new Double(i + 1)));
                dev.settingReady(true);

                System.out.println("Setting, 0ready: " + dev.settingReady() + ", " + i + " to " + dev.getWhatDaq());

                item.processSettings();
                Thread.sleep(3000);
            }

            job.stop();
        } catch (Exception e) {
            e.printStackTrace();

        }

        System.out.println("That's all folks");

    }

    /**
     * Reads a fixed set of devices once, identified by number rather than name, and prints them
     * under the label MFW2P3. DaqSendTransaction32 debugging is switched on and left on. The job
     * is started, printed with the start time and given its setup; it is not stopped here.
     */
    public static void jimmyTest() {
        try {
            DaqSendTransaction32.setClassBugs(true);
            DaqJob job;
            if (kevinQuickTestUser == null) {
                // When no shared user exists yet, one is taken from DaqWho.getEngineDaqUser and
                // stored for later checks.
                kevinQuickTestUser = DaqWho.getEngineDaqUser("DataLoggerSource, kevinQuickTest");
            }
            ++countKevinQuickTest;

            OnceImmediateEvent event;

            event = new OnceImmediateEvent();

            DaqJobControl control = new DaqJobControl();

            AcceleratorSource src = new AcceleratorSource();

            DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition("MFW2P3", false,
                    false, true, false, false);
            AcceleratorDevicesItem item;

            item = new AcceleratorDevicesItem();
            // The numbers 171104 and 171105 appear more than once with different second arguments,
            // so one device number contributes several requests.
            item.addDevice(new AcceleratorDevice(171101,13,992,0));
            item.addDevice(new AcceleratorDevice(171103,4,2,0));
            item.addDevice(new AcceleratorDevice(171104,13,6,0));
            item.addDevice(new AcceleratorDevice(171104,4,2,0));
            item.addDevice(new AcceleratorDevice(171105,12,6,0));
            item.addDevice(new AcceleratorDevice(171105,13,3046,0));
            item.addDevice(new AcceleratorDevice(171105,4,2,0));

            job = new DaqJob(src, disp, item, event, kevinQuickTestUser, control);

            job.start();

            System.out.println(job.toString() + "," + new Date());

            job.waitForSetup();
        } catch (Exception e) {
            System.err.println("startJob() err: " + e);
        }
    }

    /**
     * Replays saved data for six named devices through a local one-shot job whose source is
     * SavedDataSource. Debugging is switched on for both the saved-data source and the terminal
     * disposition and left on. Any failure in building or starting the job is printed to stdout.
     */
    public static void saveFileRead() {
        if (kevinQuickTestUser == null) {
            kevinQuickTestUser = DaqWho.getEngineDaqUser("DataLoggerSource, kevinQuickTest");
        }
        DaqJob job;

        DataEvent evt = null;
        AcceleratorDevicesItem item = null;

        DaqEngineTerminalOutputDisposition.setClassBugs(true);
        DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition("Gets32Test", false, false,
                false, false, true);

        try {
            item = new AcceleratorDevicesItem();

            item.addDevice(new AcceleratorDevice("m:outtmp", 12, 0, 0));
            item.addDevice(new AcceleratorDevice("m:outhum", 12, 0, 0));
            item.addDevice(new AcceleratorDevice("m:blow", 12, 0, 0));

            item.addDevice(new AcceleratorDevice("a:ekik", 12, 0, 0));
            item.addDevice(new AcceleratorDevice("a:lm5q6", 12, 0, 0));
            item.addDevice(new AcceleratorDevice("a:lm5q14", 12, 0, 0));

            evt = new OnceImmediateEvent();

            SavedDataSource.setClassBugs(true);
            SavedDataSource src = new SavedDataSource("SaveFile", 1, false, true);
            DaqJobControl control = new DaqJobControl();

            job = new DaqJob(src, disp, item, evt, kevinQuickTestUser, control);

            // Marked local before start, and setup is awaited only after start.
            job.setLocalJob();
            job.start();
            job.waitForSetup();

        } catch (Exception e) {
            System.out.println("DataLoggerSource,kevinquick: " + "SavedDataSource " + e);
        }
    }

    /**
     * Mixes two ways of adding devices: two names get explicit arguments 12, 0, 0 and two use the
     * one-argument constructor. The job runs once, and only its setup is awaited.
     */
    public static void longNameTest() {
        try {
            if (kevinQuickTestUser == null) {
                kevinQuickTestUser = DaqWho.getEngineDaqUser("DataLoggerSource, kevinQuickTest");
            }
            ++countKevinQuickTest;

            OnceImmediateEvent event;

            event = new OnceImmediateEvent();

            DaqJobControl control = new DaqJobControl();

            AcceleratorSource src = new AcceleratorSource();

            DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition("MFW2P3", false,
                    false, false, false, false);
            AcceleratorDevicesItem item;

            item = new AcceleratorDevicesItem();

            item.addDevice(new AcceleratorDevice("E:HINST1ACNETTEST",
                    12, 0, 0));
            item.addDevice(new AcceleratorDevice("E_HINST1ACNETTEST"));
            item.addDevice(new AcceleratorDevice("M:OUTDOOR_HUMIDITY",
                    12, 0, 0));
            item.addDevice(new AcceleratorDevice("M:OUTDOOR_TEMPERATURE"));

            DaqJob job = new DaqJob(src, disp, item, event, kevinQuickTestUser, control);

            job.start();

            System.out.println(job.toString() + "," + new Date());

            job.waitForSetup();

        } catch (Exception e) {
            System.err.println("startJob() err: " + e);
        }
    }

    /**
     * Clock-event job over 24 devices of one front end, all added with 12, 288, 0. If
     * FrontEndStatus knows the node, it is switched to a local consolidator before the job is
     * built; a null lookup skips that step.
     */
    public static void tfwTest() {
        try {
            if (kevinQuickTestUser == null) {
                kevinQuickTestUser = DaqWho.getEngineDaqUser("DataLoggerSource, kevinQuickTest");
            }
            ++countKevinQuickTest;

            System.out.println("OneShotDaqPool tfwBug should be set to true");
            FrontEndStatus fes = FrontEndStatus.get("TFW");

            if (fes != null) {
                fes.setLocalConsolidator();
            }
            ClockEvent event;

            event = new ClockEvent(143, false, 0L);

            DaqJobControl control = new DaqJobControl();

            AcceleratorSource src = new AcceleratorSource();

            DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition("TFW", false,
                    false, true, false, false);
            AcceleratorDevicesItem item;

            item = new AcceleratorDevicesItem();

            item.addDevice(new AcceleratorDevice("T:FWEAAM",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWEACE",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWEAFT",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWEASG",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWEPAM",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWEPCE",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWEPFT",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWEPSG",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWHAAM",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWHACE",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWHAFT",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWHASG",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWHPAM",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWHPCE",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWHPFT",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWHPSG",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWVAAM",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWVACE",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWVAFT",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWVASG",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWVPAM",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWVPCE",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWVPFT",
                    12, 288, 0));
            item.addDevice(new AcceleratorDevice("T:FWVPSG",
                    12, 288, 0));

            DaqJob job = new DaqJob(src, disp, item, event, kevinQuickTestUser, control);

            job.start();

            System.out.println(job.toString() + "," + new Date());

            job.waitForSetup();

        } catch (Exception e) {
            System.err.println("startJob() err: " + e);
        }
    }

    /**
     * Same pattern as the previous check for another front end: a local consolidator if the node
     * is known, then a clock-event job over 23 devices added with 12, 340, 0.
     */
    public static void sbdMiTest() {
        try {
            if (kevinQuickTestUser == null) {
                kevinQuickTestUser = DaqWho.getEngineDaqUser("DataLoggerSource, kevinQuickTest");
            }
            ++countKevinQuickTest;

            System.out.println("OneShotDaqPool tfwBug should be set to true");
            FrontEndStatus fes = FrontEndStatus.get("SBDMI");

            if (fes != null) {
                fes.setLocalConsolidator();
            }
            ClockEvent event;

            event = new ClockEvent(2, false, 0L);

            DaqJobControl control = new DaqJobControl();

            AcceleratorSource src = new AcceleratorSource();

            DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition(
                    "SBDMI", false, false, true, false, false);
            AcceleratorDevicesItem item;

            item = new AcceleratorDevicesItem();

            item.addDevice(new AcceleratorDevice("I:SBD01E",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD01I",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD01P",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD01S",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD01X",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD01Z",
                    12, 340, 0));

            item.addDevice(new AcceleratorDevice("I:SBD02E",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD02I",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD02P",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD02S",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD02X",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD02Z",
                    12, 340, 0));

            item.addDevice(new AcceleratorDevice("I:SBD03E",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD03I",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD03P",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD03S",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD03X",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD03Z",
                    12, 340, 0));

            item.addDevice(new AcceleratorDevice("I:SBD04E",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD04I",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD04P",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD04S",
                    12, 340, 0));
            item.addDevice(new AcceleratorDevice("I:SBD04X",
                    12, 340, 0));

            DaqJob job = new DaqJob(src, disp, item, event, kevinQuickTestUser, control);

            job.start();

            System.out.println(job.toString() + "," + new Date());

            job.waitForSetup();

        } catch (Exception e) {
            System.err.println("startJob() err: " + e);
        }
    }

    /**
     * Single-device form of the same pattern, with one device at 12, 8000, 0 on its own front end.
     */
    public static void sbdTevTest() {
        try {
            if (kevinQuickTestUser == null) {
                kevinQuickTestUser = DaqWho.getEngineDaqUser("DataLoggerSource, kevinQuickTest");
            }
            ++countKevinQuickTest;

            System.out.println("OneShotDaqPool tfwBug should be set to true");
            FrontEndStatus fes = FrontEndStatus.get("SBDTEV");

            if (fes != null) {
                fes.setLocalConsolidator();
            }
            ClockEvent event;

            event = new ClockEvent(2, false, 0L);

            DaqJobControl control = new DaqJobControl();

            AcceleratorSource src = new AcceleratorSource();

            DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition(
                    "SBDTEV", false, false, true, false, false);
            AcceleratorDevicesItem item;

            item = new AcceleratorDevicesItem();

            item.addDevice(new AcceleratorDevice("T:SBDABS",
                    12, 8000, 0));

            DaqJob job = new DaqJob(src, disp, item, event, kevinQuickTestUser, control);

            job.start();

            System.out.println(job.toString() + "," + new Date());

            job.waitForSetup();

        } catch (Exception e) {
            System.err.println("startJob() err: " + e);
        }
    }

    /**
     * Two-device form of the same pattern, using 12, 2880, 0 and the same clock event number, 143,
     * as the 24-device check.
     */
    public static void mfwTest() {
        try {
            if (kevinQuickTestUser == null) {
                kevinQuickTestUser = DaqWho.getEngineDaqUser("DataLoggerSource, kevinQuickTest");
            }
            ++countKevinQuickTest;

            System.out.println("OneShotDaqPool tfwBug should be set to true");
            FrontEndStatus fes = FrontEndStatus.get("MFW");

            if (fes != null) {
                fes.setLocalConsolidator();
            }
            ClockEvent event;

            event = new ClockEvent(143, false, 0L);

            DaqJobControl control = new DaqJobControl();

            AcceleratorSource src = new AcceleratorSource();

            DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition(
                    "MFW", false, false, true, false, false);
            AcceleratorDevicesItem item;

            item = new AcceleratorDevicesItem();

            item.addDevice(new AcceleratorDevice("I:WHFA02",
                    12, 2880, 0));
            item.addDevice(new AcceleratorDevice("I:WHFA03",
                    12, 2880, 0));

            DaqJob job = new DaqJob(src, disp, item, event, kevinQuickTestUser, control);

            job.start();

            System.out.println(job.toString() + "," + new Date());

            job.waitForSetup();

        } catch (Exception e) {
            System.err.println("startJob() err: " + e);
        }
    }

    /**
     * Sends one immediate acquisition for a whole front-end node to a saved-data disposition
     * instead of the terminal. The node request is wrapped in a CompoundDaqItem, which the job
     * takes in place of a device list.
     */
    public static void bigSavTest() {
        try {
            if (kevinQuickTestUser == null) {
                kevinQuickTestUser = DaqWho.getEngineDaqUser("DataLoggerSource, kevinQuickTest");
            }
            ++countKevinQuickTest;

            AcceleratorSource src = new AcceleratorSource();
            SavedDataDisposition disp = new SavedDataDisposition("SaveFile", 2001, false);

            CompoundDaqItem compoundItem;
            compoundItem = new CompoundDaqItem();

            OnceImmediateEvent event;
            event = new OnceImmediateEvent();

            compoundItem.addCompoundDaqItem(new FrontEndNodeItem("TBPMA0", false, true, false, true, false, false));

            DaqJob job = new DaqJob(src, disp, compoundItem, event, kevinQuickTestUser,
                                          new DaqJobControl());

            job.start();

            System.out.println(job.toString() + "," + new Date());

            job.waitForSetup();

        } catch (Exception e) {
            System.err.println("startJob() err: " + e);
        }
    }

    /**
     * Create an acquistion job to test the 'gets32' utility
     */
    public static void gets32CertificationTest() {
        // The event is chosen from countKevinQuickTest, which this method reads but never changes,
        // so the choice depends on how many counting checks ran earlier.
        try {
            DaqUser who = DaqWho.getEngineDaqUser("host-b.example");
            AcceleratorDevicesItem item;
            DaqEngineTerminalOutputDisposition disp;

            DataEvent evt = null;
            // Count 1 selects a state event, and counts 2 and 3 select clock events. A count that
            // matches no branch prints a message and returns without building a job.
            if (countKevinQuickTest == 1) {
                evt = new StateEvent("V:PING", 1, 3500L, (byte) 1);
            } else if (countKevinQuickTest == 999) {
                evt = new StateEvent("V:PING", 1, 7500L, (byte) 4);
            } else if (countKevinQuickTest == 2) {
                evt = new ClockEvent(78, true, 0L, false);
            } else if (countKevinQuickTest == 999) {
                evt = new DeltaTimeEvent(90000L, true);
            } else if (countKevinQuickTest == 999) {
                evt = new OnceImmediateEvent();
            } else if (countKevinQuickTest == 3) {
                evt = new ClockEvent(0, true, 10000L, true);
            } else if (countKevinQuickTest == 999) {
                evt = new ClockEvent(2, false, 4500L, true);
            } else {
                System.out.println("out of tests");
                return;
            }
// evt cannot be null here, because the only path that leaves it null has already returned.
System.out.println("kevinQuickTest, event: " + evt.toTerseString() + ", repetitive: " + evt.isRepetitive());
            DaqJobControl control = new DaqJobControl();
            AcceleratorSource src = new AcceleratorSource();

            // Switched on before the disposition is built and left on afterward.
            DaqEngineTerminalOutputDisposition.setClassBugs(true);
            disp = new DaqEngineTerminalOutputDisposition("Gets32Test", true, false,
                    false, false, true);

            // The device list comes from FrontEndStatus, not a fixed list, so the item depends on
            // what that call reports at run time.
            item = FrontEndStatus.doesGets32NotOacAndAlive();
System.out.println("Gets32Test, item: " + item);



            DaqJob job = new DaqJob(src, disp, item, evt, who, control);

            job.start();
            job.waitForSetup();

        } catch (Exception e) {
            System.err.println("startJob() err: " + e);
        }
    }

    /**
     * Reads a fixed list of named devices once through a local job with a DefaultDataEvent. The
     * job is started without waiting for setup or completion, so the method returns while the job
     * may still be running.
     */
    public static void consarTest() {

        String[] devices = new String[]{
             "G:DATENS",
             "A:ONE",
                    "I:LMNKMA",
                    "I:LMNKMB",
                    "I:LMNKMC",
                    "I:LML60",
                    "I:LMQ608",
                    "I:LML61A",
                    "I:LML61B",
                    "E:LMV100",
                    "E:LMQ101",
                    "E:LM1011",
                    "E:LM1012",
                    "E:LMQ102",
                    "E:LM1013",
                    "E:LM1014",
                    "E:LM1015",
                    "E:LMQ103",
                    "E:LM1016",
                    "E:LMQ104",
                    "E:LMHT04",
                    "E:LMQ105",
                    "E:LMQ106",
                    "E:LMQ107",
                    "E:LMQ108",
                    "E:LM1081",
                    "E:LM1082",
                    "E:LMQ109",
                    "E:LM1083",
                    "E:LM1084",
                    "E:LMQ110",
                    "E:LM1085",
                    "E:LM1086",
                    "E:LMQ111",
                    "E:LMQ112",
                    "E:LMBBBP",
                    "E:LMQ113",
                    "E:LMQ114",
                    "E:LMQ115",
                    "E:LMQ116",
                    "E:LMQ117",
                    "E:LMH117",
                    "E:LMQ118",
                    "E:LM1181",
                    "E:LM1182",
                    "E:LMQ119",
                    "E:LM1183",
                    "E:LM1184",
                    "E:LMQ120",
                    "E:LMQ121",
                    "E:LMTGTT",
                    "E:LMTSW"};
        AcceleratorSource source = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition disp = new DaqEngineTerminalOutputDisposition("kevinQuickTest", false,
                false, true, false, true);
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        DefaultDataEvent event;
        DaqJobControl control = new DaqJobControl(null, null, null, true);

        // Each name uses the one-argument AcceleratorDevice constructor.
        for (int i = 0; i < devices.length; ++i) {
            item.addDevice(new AcceleratorDevice(devices[i]));
        }

        event = new DefaultDataEvent();

        if (kevinQuickTestUser == null) {
            kevinQuickTestUser = new DaqUser("kevinQuickTest", "host-d.example");
        }

        // Only building and starting the job are inside the try. An exception while building the
        // item or the disposition above goes to the caller.
        try {
            DaqJob job = new DaqJob(source, disp, item, event, kevinQuickTestUser,
                                          control);

            job.setLocalJob();
            job.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds five FTPRequest entries, B:RF01GE through B:RF05GE. One MissingPacketDisposition
     * serves both as every request's callback and as the job's disposition. A failure prints its
     * message and stack trace.
     */
    public static void ftpTest() {
        try {
            MissingPacketDisposition callback = null;
            System.out.println("FTPTest");
            DaqUser who1 = new DaqUser("FTPTest", "host-e.example");
            callback = new MissingPacketDisposition("FTPTest");
            CompoundFTPItem item = new CompoundFTPItem();
            FTPRequest item1 = null;

            WhatDaq whatDaq = FTPRequest.ftpNameToWhatDaq("B:RF01GE");

            // The class code is looked up once, from the first device, and reused for all five
            // requests, as is the one FTPScope built from 200.0.
            ClassCode sci = DaqUser.get().getPlotClassCode(whatDaq);
            FTPScope scope = new FTPScope(200.0);

            item1 = new FTPRequest("B:RF01GE", sci, scope, callback);
            item.addCompoundFTPItem(item1);

            item1 = new FTPRequest("B:RF02GE", sci, scope, callback);
            item.addCompoundFTPItem(item1);

            item1 = new FTPRequest("B:RF03GE", sci, scope, callback);
            item.addCompoundFTPItem(item1);

            item1 = new FTPRequest("B:RF04GE", sci, scope, callback);
            item.addCompoundFTPItem(item1);

            item1 = new FTPRequest("B:RF05GE", sci, scope, callback);
            item.addCompoundFTPItem(item1);

            DaqJob job = new DaqJob(new AcceleratorSource(), callback, item, new DefaultDataEvent(), who1,
                                          new DaqJobControl());
            job.start();
        } catch (Exception e) {
            System.out.println("sdaFTPTest job.start failed " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs only the logger retrieval check; args is not read.
     */
    public static void main(String[] args) {

        KevinQuickTest.kevinQuickTest();
    }

}
