/*
 * Tracks a numeric state code, a second status and a GUI-connected flag by polling state devices
 * through a DaqJob, and writes new codes back. The constructor picks the mode: with a repository
 * it is in OAC mode and polls devices 0 and 3 of STATE_DEVICES; otherwise it polls devices 1, 2
 * and 4. The reading callback stores each sample in one of three fields, and the getters return
 * those fields, restarting polling if it has been stopped. Setters either write through the
 * repository or run a one-shot setting job and wait for it. A static dictionary maps state codes
 * to text.
 */
package gov.velvetro.controls.daq.oac.clients.shotpr;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.util.Date;
import java.util.HashMap;

/**
 * The instance is its own callback: the read job started in init delivers every sample to reading.
 */
public class OACStateManager implements ReadingCallback {


    /**
     * Picks the target field by device name, ignoring case. Index 2 feeds GUIIsConnected, index 3
     * or 4 feeds the PB status, and any other device feeds the main status. On error the target
     * gets ERROR_READING (-1000) in place of data, so callers see the sentinel rather than a stale
     * value.
     */
    @Override
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double data) {
        String devName = device.getDeviceName().trim();

        if (error != 0) {
            System.out.println(device.getDeviceName() + " reading error = " + error);
            if (devName.equalsIgnoreCase(STATE_DEVICES[2])) {
                GUIIsConnected = ERROR_READING;
            } else if (devName.equalsIgnoreCase(STATE_DEVICES[3]) || devName.equalsIgnoreCase(STATE_DEVICES[4])) {
                currentReadPBStatus = ERROR_READING;
            } else {
                currentReadStatus = ERROR_READING;
            }
            return;
        } else {

            if (devName.equalsIgnoreCase(STATE_DEVICES[2])) {
                // The double is truncated to int, so a reading of 1.9 is stored as 1.
                GUIIsConnected = (int) data;
            } else if (devName.equalsIgnoreCase(STATE_DEVICES[3]) || devName.equalsIgnoreCase(STATE_DEVICES[4])) {

                currentReadPBStatus = data;

            } else {
                currentReadStatus = data;
            }
        }
    }

    /**
     * OAC mode: settings go through the repository, and polling covers devices 0 and 3.
     */
    protected OACStateManager(DaqUser theUser, OpenAccessClientDataRepository repositoryParam) {
        repository = repositoryParam;
        isOAC = true;
        this.theUser = theUser;
        init();
    }

    /**
     * Non-OAC mode with polling of devices 1, 2 and 4 started right away.
     */
    public OACStateManager(DaqUser theUser) {

        this.theUser = theUser;
        isOAC = false;
        init();
    }

    /**
     * With useRead false no read job starts here; the first getCurrentStatus or getCurrentPBStatus
     * call starts one, because readJob is still null.
     */
    public OACStateManager(DaqUser theUser, boolean useRead) {

        this.theUser = theUser;
        isOAC = false;
        if (useRead) {
            init();
        }
    }

    public static void setClassBugs(boolean b) {
        classBugs = b;

    }

    /**
     * Returns the latest polled value, or -1000 if none has arrived or the last read failed.
     */
    public double getCurrentStatus() {
        // A null readJob means polling was never started or stopJob ran, so it is started again;
        // init waits a second before this returns.
        if (readJob == null) {
            pt("readJob is null reinit.......");
            init();
        }
        return currentReadStatus;
    }

    public double getCurrentPBStatus() {
        if (readJob == null) {
            pt("readJob is null reinit ....");
            init();
        }

         return currentReadPBStatus;
    }

    /**
     * Only non-OAC setters record this value; it is set before the job runs, so a failed set still
     * updates it.
     */
    public double getLastSetStatus() {
        return lastSetStatus;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Output is controlled by the static classBugs flag, which starts as true and is shared by all
     * instances.
     */
    public static void pt(String str) {
        if (classBugs) {
            System.out.println(str);
        }
    }

    public int isAGUIConnected() {
        return GUIIsConnected;
    }

    /**
     * Returns null for codes not in the dictionary, for example 73, which has no entry.
     */
    public static String getStateDescription(int currentStatus) {

        Object oo = dictionary.get(new Integer(currentStatus));
        if (oo != null) {
            return (String) oo;
        } else {
            return null;
        }
    }

    /**
     * Builds a repeating read job over the devices chosen by mode and starts it. The one-second
     * sleep lets first readings arrive before a getter returns. Any exception is only printed,
     * which can leave readJob non-null and not running.
     */
    private void init() {
        DataSource dataSource = new AcceleratorSource();
        DelegatingCallbackDisposition callbackDisposition = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent readingEvent = new DeltaTimeEvent(200);
        DaqJobControl contextJob = new DaqJobControl();
        AcceleratorDevicesItem readingDevices = new AcceleratorDevicesItem();
        AcceleratorDevice adev = null;
        if (isOAC) {
            adev = new AcceleratorDevice(STATE_DEVICES[0], 12, 0, 0);
            readingDevices.addDevice(adev);
            adev = new AcceleratorDevice(STATE_DEVICES[3], 12, 0, 0);
            readingDevices.addDevice(adev);
        } else {
            adev = new AcceleratorDevice(STATE_DEVICES[1], 12, 0, 0);
            readingDevices.addDevice(adev);
            adev = new AcceleratorDevice(STATE_DEVICES[2], 12, 0, 0);
            readingDevices.addDevice(adev);
            adev = new AcceleratorDevice(STATE_DEVICES[4], 12, 0, 0);
            readingDevices.addDevice(adev);
        }
        // Replaces readJob without stopping an earlier one; callers only reach here from
        // constructors or when readJob is null.
        readJob = new DaqJob(dataSource, callbackDisposition, readingDevices, readingEvent, theUser, contextJob);
        try {
            readJob.start();
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean classBugs = true;
    private boolean isOAC = false;
    /**
     * Public, static and mutable, so every instance and any caller share the same code-to-text
     * table.
     */
    public static HashMap<Integer, String> dictionary = new HashMap<Integer, String>();

    static {
        dictionary.put(new Integer(0), "Disabled or Paused state.");
        dictionary.put(new Integer(1), "Restore previously defined active state.");
        dictionary.put(new Integer(2), "C++ server connection is not available.");
        dictionary.put(new Integer(3), "Pause after status 64 to 74.");
        dictionary.put(new Integer(4), "Halt after VSA Disconnect");
        dictionary.put(new Integer(5), "Wait then restart VSA connection");
        dictionary.put(new Integer(-5), "fail in status 5");
        dictionary.put(new Integer(16), "Set the fitting mode such that the momentum spread DP/P is fixed,"
                + "determined by the SBD devices.");
        dictionary.put(new Integer(17), "Set the fitting mode such that the momentum spread"
                + " is left as free parameter is the fit.");
        dictionary.put(new Integer(18), "Set the fitting mode such that the chromaticity is fixeed.");
        dictionary.put(new Integer(19), "Set the fitting mode such that the chromaticity is"
                + " left as free parameter is the fit.");
        dictionary.put(new Integer(64), "Set the frequency center of the VSA traces to"
                + " the value read in T:MWSCEN.");
        dictionary.put(new Integer(65), "Set the frequency span of the VSA traces to the"
                + " value read in T:MWSSPN.");
        dictionary.put(new Integer(66), "Set the voltage range for trace 1 to the value"
                + " read in T:MWSRG1.");
        dictionary.put(new Integer(67), "Set the voltage range for trace 2 to the value"
                + " read in T:MWSRG2.");
        dictionary.put(new Integer(68), "Set the voltage \"Low\" range for trace 1 to the"
                + " value read in T:MWSRL1.");
        dictionary.put(new Integer(69), "Set the voltage \"Low\" range for trace 2 to the"
                + " value read in T:MWSRL2.");
        dictionary.put(new Integer(70), "Set the voltage sensitivity for trace 1 to the"
                + " value read in T:MWSSC1.");
        dictionary.put(new Integer(71), "Set the voltage sensitivity for trace 2 to the"
                + " value read in T:MWSSC2.");
        dictionary.put(new Integer(72), "Set the number of average the VSA tperforms to"
                + " the value read in T:MWSAVG.");
        dictionary.put(new Integer(74), "Reset all VSA parameters");
        dictionary.put(new Integer(75), "Disconnect From VSA");
        dictionary.put(new Integer(128), "Reset VSA traces to it's default state.");
        dictionary.put(new Integer(129), "Request the VSA to re-calibrate itself.");
        dictionary.put(new Integer(256), "Default mode");
        dictionary.put(new Integer(257), "Default proton only.");
        dictionary.put(new Integer(258), "Default anti proton only.");
        dictionary.put(new Integer(260), "Set 3 symmetry bunch for all beams on both proton and pbar");
        dictionary.put(new Integer(261), "Set 3 symmetry bunches for all beams on proton only.");
        dictionary.put(new Integer(262), "Set 3 symmetry bunches for all beams on pbar only.");
        dictionary.put(new Integer(282), "Configure all selected proton bunch and their anti proton bunch.");
        dictionary.put(new Integer(283), "Configure all selected proton bunch only.");
        dictionary.put(new Integer(284), "Configure all selected anti proton bunch only.");
        dictionary.put(new Integer(512), "Performs only fits, on both trace 1 and trace 2.");
        dictionary.put(new Integer(513), "Performs only fits and only on trace 1.");
        dictionary.put(new Integer(514), "Performs only fits and only on trace 2.");
        dictionary.put(new Integer(516), "Performs fits on all bunches, switching proton/pbars every 5 min.");
    }
    /**
     * Sentinel stored in each status field until a good reading arrives and again after any read
     * error.
     */
    public static int ERROR_READING = -1000;
    DaqUser theUser;
    /**
     * Order matters: the callback, init and the setters all address these names by index (0 to 4).
     */
    private String[] STATE_DEVICES = {"T:TU7ST1", "T:TU7ST2", "T:TU7ST3", "t:tu7st4", "t:tu7st5"};
    private DaqJob readJob;
    private DaqJob setJob;
    private int GUIIsConnected = 0;
    private OpenAccessClientDataRepository repository;

    /**
     * Start at the sentinel so a status read before the first callback returns -1000.
     */
    private double currentReadStatus = ERROR_READING;
    private double lastSetStatus = ERROR_READING;
    private double currentReadPBStatus = ERROR_READING;

    /**
     * Stops any jobs still held when the object is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        stopJob();
    }

    /**
     * In OAC mode the value is written to the repository entry for T:TU7ST2 with 13, whatever
     * devIndex is, and lastSetStatus is left unchanged. Otherwise a one-shot setting job writes
     * the value to STATE_DEVICES[devIndex] and the caller blocks until it completes. Exceptions
     * are printed and not passed on.
     */
    private void startSetJob(double force, int devIndex) {
        if (isOAC) {
            try {
                // A failed lookup or cast lands in the catch and is only printed.
                OpenAccessClientReadingSettingData ou = (OpenAccessClientReadingSettingData) repository.getClientData("T:TU7ST2", 13);
                ou.putScaled(force);
                pt("00.isOac newStatus = "+force);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pt("1.oacManager startSetJob "+isOAC+" "+STATE_DEVICES[devIndex]);
            lastSetStatus = force;
            DataSource dataSource = new UserSettingSource();
            AcceleratorDisposition callbackDisposition = new AcceleratorDisposition();
            OnceImmediateEvent readingEvent = new OnceImmediateEvent();
            DaqJobControl contextJob = new DaqJobControl();

            AcceleratorDevicesItem readingDevices = new AcceleratorDevicesItem();

            // The value to write is carried in a SettingHolder on the device entry.
            AcceleratorDevice adev = new AcceleratorDevice(STATE_DEVICES[devIndex], 12, 0, 0, new SettingHolder(new Double(force)));
            readingDevices.addDevice(adev);
            setJob = new DaqJob(dataSource, callbackDisposition, readingDevices, readingEvent, theUser, contextJob);
            try {
                setJob.start();
                // Blocking here means setStatus and the other setters return only after the write
                // job ends.
                setJob.waitForCompletion();
                pt("2.oacManager set job end "+force);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In non-OAC mode this writes device 0, while polling reads device 1 into the main status.
     */
    public void setStatus(double force) {
        // A request for status 3 prints the current stack trace and then still performs the set.
        if (force==3.0) {
            Thread.dumpStack();
        }
            startSetJob(force, 0);
    }

    /**
     * Writes device 3, which OAC-mode polling reads back into the PB status.
     */
    public void setPBStatus(double force) {
        startSetJob(force, 3);
    }

    /**
     * Writes device 2, the same device whose readings set GUIIsConnected in non-OAC mode.
     */
    public void setGUIStatus3(double sss) {
        startSetJob(sss, 2);

    }

    /**
     * Stops and releases both jobs and nulls the fields, so a later status getter restarts polling
     * through init. A failure stopping readJob skips the setJob cleanup.
     */
    public void stopJob() {
        try {
            if (readJob != null) {
                readJob.stop();
                readJob.clearReferences();
                readJob = null;
            }
            if (setJob != null) {
                setJob.stop();
                setJob.clearReferences();
                setJob = null;
            }
        } catch (Exception d) {
            d.printStackTrace();
        }
    }

}
