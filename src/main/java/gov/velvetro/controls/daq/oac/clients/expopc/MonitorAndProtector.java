/*
 * Periodically reads one monitored device and reacts once each time its value goes above 2000. On
 * its first loop pass, run() loads the settings map through init(); each pass then starts a
 * one-shot DAQ job, waits for it to finish and sleeps for the configured period. The job's
 * readings come back through reading() on this object. reading() uses the isArmed flag so the
 * reaction fires only once per excursion above the limit: it looks up the action device's OPC
 * client and item in the shared maps on Expopc and prints the item's current float value.
 * setMonitorItemMap must be called before the thread starts, and setDoExit stops the loop at the
 * top of the next pass.
 */
package gov.velvetro.controls.daq.oac.clients.expopc;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.ForeignDevice;
import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient;
import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MonitorAndProtector extends Thread implements ReadingCallback {
    /**
     * When true, the next loop pass reloads the settings map through init(); it starts true so the
     * first pass always initialises, and setDoInit(true) forces a reload.
     */
    private boolean _doInit = true;
    /**
     * Checked only at the top of each loop pass, so an exit request takes effect only after the
     * current read and sleep finish.
     */
    private boolean _doExit = false;
    /**
     * Trace output is printed only when this is above 2, so the default of 2 keeps it quiet.
     */
    private int verbose = 2;

    public void setVerbose(int verbosity) {
        verbose = verbosity;
    }

    /**
     * Raw string values copied from the settings map by init(); they stay null until the first
     * pass of run().
     */
    private String monitoredDevice = null;
    private String actionDevice = null;
    private String actionDevicePI = null;
    private String actionValueDouble = null;
    private String actionValueInt = null;
    private String monitorPeriodInSeconds = null;

    private double actionValueDoubleV = 0.;
    private int actionValueIntV = 0;
    private int PI = 0;
    /**
     * Used until init() parses monitorPeriodInSeconds, and kept whenever that value does not parse
     * as an integer.
     */
    private long sleepPeriodInMillis = 3000L;

    /**
     * True while the last good reading was at or below 2000; it is cleared after the reaction
     * runs, so a value that stays high triggers the reaction only once.
     */
    private boolean isArmed = true;

    /**
     * Keyed by monitoredDevice, actionDevice, actionDevicePI, actionValueDouble, actionValueInt
     * and monitorPeriodInSeconds; init() casts each of these values to String.
     */
    private HashMap<String, Object> _monitorItemMap = null;

    static Logger log = Logger.getLogger("snmp.monitor");

    /**
     * Loops until _doExit is set: initialise when asked, run one read job, sleep, repeat. init()
     * runs outside the try block, so a RuntimeException from bad settings leaves run() and ends
     * the thread, while failures during the read are logged and the loop carries on.
     */
    public void run( ) {
        Object loc = null;

        // Taken once before the loop, so the exit message shows when run() began rather than when
        // it stopped.
        Date postTimestamp = new Timestamp(System.currentTimeMillis());

        loopthru: while (true) {
            if (_doExit) {
                System.out.println(new StringBuilder().append(postTimestamp.toString()).append(": MonitorAndProtector:exit on demand: monitoredDevice=").append(this.monitoredDevice).append(" actionDevice=").append(this.actionDevice).toString());
                break loopthru;
            }

            if (_doInit) {
                init();
                _doInit = false;
            }

            try {
                // Readings from the job are delivered back to this object's reading() method
                // through this wrapper.
                DelegatingCallbackDisposition callback = new DelegatingCallbackDisposition(this);

                AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                // monitoredDevice is non-blank here because init() throws otherwise; trim removes
                // padding carried in the map value.
                item.addDevice(new AcceleratorDevice(monitoredDevice.trim(), 12, 0, 0));
                // A once-immediate event, so each loop pass asks for a single reading; the spacing
                // between reads comes from the sleep below, not from the event.
                OnceImmediateEvent oevent = new OnceImmediateEvent();
                DaqUser duser = DaqUser.get();

                if (this.verbose > 2) {
                    System.out.println(new StringBuilder().append("Starting reading job 6: user=").append(duser).toString());
                }
                AcceleratorSource dsource = new AcceleratorSource();
                DaqJobControl control = new DaqJobControl();
                DaqJob job = new DaqJob(dsource, callback, item, oevent, duser, control);

                if (this.verbose > 2) {
                    System.out.println(new StringBuilder().append("Starting reading job=").append(job).toString());
                }
                job.start();

                if (this.verbose > 2) {
                    System.out.println("Waiting for reading job setup");
                }
                // Setup and completion are awaited in turn, so the sleep below does not start
                // until the job reports completion.
                job.waitForSetup();

                if (this.verbose > 2) {
                    System.out.println("Waiting for reading job completion");
                }
                job.waitForCompletion();

            } catch (Throwable thr) {
                log.severe(new StringBuilder().append("novaps.MonitorAndProtector:").append(thr.getMessage()).toString());

                // The stack trace is printed when FINE logging is on, or when the throwable has no
                // usable message, so an error with a null or blank message still leaves a trace.
                if ((log.isLoggable(Level.FINE)) || (thr.getMessage() == null) || (thr.getMessage().trim().length() == 0))
                    thr.printStackTrace();
            }
            try {
                // Any exception from sleep, including an interrupt, is swallowed, so interrupting
                // the thread does not stop it; setting _doExit through setDoExit(true) is what
                // ends the loop.
                sleep(sleepPeriodInMillis);
            } catch (Throwable thr) {
            }
        }

    }

    /**
     * Callback for each reading. An errorCode of 0 means a good value, and that value drives the
     * armed and disarmed logic; any other code is printed as its ACNET error text. Example:
     * readings of 2100, 2200, 1500 and 2050 fire the reaction on 2100, skip 2200 because the flag
     * is cleared, rearm on 1500 and fire again on 2050.
     */
    public void reading(WhatDaq device, int readIdx, int errorCode, Date timeStamp, CollectionContext ctxt, double rdng) {
        Object loc = null;

        if (errorCode == 0) {
            String deviceName = null;

            String rdngTxt = new Double(rdng).toString();

            if (this.verbose > 2) {
                System.out.println(new StringBuilder().append(new Date()).append(": ").append(device.getDeviceName()).append(": ").append(rdngTxt).append(" ").append(device.getUnitsString("")).toString());
            }

            // The test is strictly greater than 2000, so a reading of exactly 2000 counts as
            // normal and rearms.
            if (rdng > 2000.) {
                //out of range value; perform action
                if (isArmed) {
                    // Builds the lookup key from the upper-cased action device name plus "_12";
                    // for actionDevice "abc" the key is "ABC_12".
                    deviceName = new StringBuilder().append(this.actionDevice.toUpperCase()).append("_").append(12).toString();
                    if (this.verbose > 2) {
                        System.out.println(new StringBuilder().append("update int: deviceName=").append(deviceName).toString());
                    }
                    // The key goes through the shared maps on Expopc in turn: first to the foreign
                    // device, then to the server thread name, and from that name to the OPC client
                    // that owns the tag.
                    ForeignDevice foreignDevice = Expopc.acnetDeviceName2OPCTagMap.get(deviceName);
                    String threadName = Expopc.acnetDeviceName2ServerIdMap.get(deviceName);
                    OPCClient opcclient = Expopc.opcclientMap.get(threadName);

                    String deviceName2 = foreignDevice.getProcessVariableName();
                    // Takes everything after the first ".TAG.", which is found ignoring case; for
                    // a process variable name "plc.Tag.Valve1" the tag is "Valve1".
                    String tag = deviceName2.substring(deviceName2.toUpperCase().indexOf(".TAG.") + 5);
                    OPCClientItem opcclientitem = opcclient.getItem(tag);
                    System.out.println(new StringBuilder().append("update int: device tag=").append(foreignDevice.getProcessVariableName()).append(" threadName=").append(threadName).toString());

                    try {
                        // Reads the item's current value as a float and prints it; any failure
                        // here is only printed, and the flag below is still cleared.
                        float value = opcclientitem.getData().getObjectAsFloat();
                        System.out.println(new StringBuilder().append("update int: device tag=").append(foreignDevice.getProcessVariableName()).append(" value=").append(value).toString());
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    }
                    // Disarms even when the value could not be read, so nothing more happens until
                    // a reading at or below 2000 rearms it.
                    isArmed = false;
                }
            } else {
                //return to normal range value; rearm
                isArmed = true;
            }
        } else {
            // A failed read leaves isArmed untouched, so it neither fires the reaction nor rearms
            // it.
            String errorMsg = AcnetError.getText(errorCode);
            System.out.println(new StringBuilder().append("=================== Monitor reading error:").append(this.monitoredDevice).append(":").toString());
            System.out.println(errorMsg);
        }

    }

    /**
     * Copies the settings from the map and checks them, throwing a RuntimeException with a full
     * parameter dump at the first problem. The problems are a blank required field, neither or
     * both action values, or an unknown PI word. Blank means null or empty after trim.
     */
    private void init( ){
        this.monitoredDevice = ((String) this._monitorItemMap.get("monitoredDevice"));
        this.actionDevice = ((String) this._monitorItemMap.get("actionDevice"));
        this.actionDevicePI = ((String) this._monitorItemMap.get("actionDevicePI"));
        this.actionValueDouble = ((String) this._monitorItemMap.get("actionValueDouble"));
        this.actionValueInt = ((String) this._monitorItemMap.get("actionValueInt"));
        this.monitorPeriodInSeconds = ((String) this._monitorItemMap.get("monitorPeriodInSeconds"));

        if (((((this.monitoredDevice == null) || (this.monitoredDevice.trim().length() == 0))) || ((this.actionDevice == null) || (this.actionDevice.trim().length() == 0))) || ((this.actionDevicePI == null) || (this.actionDevicePI.trim().length() == 0))) {
            //missing input parameter
            String excepMsg = new StringBuilder().append("ERROR: MonitorAndProtect input parameters incomplete; exit:\n").append("monitoredDevice=").append(this.monitoredDevice).append("|\n").append("actionDevice=").append(this.actionDevice).append("|\n").append("actionDevicePI=").append(this.actionDevicePI).append("|\n").append("actionValueDouble=").append(this.actionValueDouble).append("|\n").append("actionValueInt=").append(this.actionValueInt).append("|\n").append("monitorPeriodInSeconds=").append(this.monitorPeriodInSeconds).append("|\n").toString();
            System.out.println(excepMsg);
            throw new RuntimeException(new StringBuilder().append("MonitorAndProtector.init() exception:\n").append(excepMsg).toString());
        }

        // Requires at least one action value; together with the check below, exactly one of
        // actionValueDouble and actionValueInt must be non-blank.
        if (((this.actionValueDouble == null) || (this.actionValueDouble.trim().length() <= 0)) && ((this.actionValueInt == null) || (this.actionValueInt.trim().length() <= 0))) {
            //missing input parameter
            String excepMsg = new StringBuilder().append("ERROR: MonitorAndProtect input parameters incomplete; exit:\n").append("monitoredDevice=").append(this.monitoredDevice).append("|\n").append("actionDevice=").append(this.actionDevice).append("|\n").append("actionDevicePI=").append(this.actionDevicePI).append("|\n").append("actionValueDouble=").append(this.actionValueDouble).append("|\n").append("actionValueInt=").append(this.actionValueInt).append("|\n").append("monitorPeriodInSeconds=").append(this.monitorPeriodInSeconds).append("|\n").toString();
            System.out.println(excepMsg);
            throw new RuntimeException(new StringBuilder().append("MonitorAndProtector.init() exception:\n").append(excepMsg).toString());
        }

        // This outer condition always holds here, since the first check has already thrown for any
        // blank required field.
        if ((((this.monitoredDevice != null) && (this.monitoredDevice.trim().length() != 0))) && ((this.actionDevice != null) && (this.actionDevice.trim().length() != 0)) && ((this.actionDevicePI != null) && (this.actionDevicePI.trim().length() != 0))) {
            if (((this.actionValueDouble != null) && (this.actionValueDouble.trim().length() > 0) && (this.actionValueInt != null) && (this.actionValueInt.trim().length() > 0))) {
                //duplicate value
                String excepMsg = new StringBuilder().append("ERROR: MonitorAndProtect input parameters duplicate: both double and int specified; exit:\n").append("monitoredDevice=").append(this.monitoredDevice).append("|\n").append("actionDevice=").append(this.actionDevice).append("|\n").append("actionDevicePI=").append(this.actionDevicePI).append("|\n").append("actionValueDouble=").append(this.actionValueDouble).append("|\n").append("actionValueInt=").append(this.actionValueInt).append("|\n").append("monitorPeriodInSeconds=").append(this.monitorPeriodInSeconds).append("|\n").toString();
                System.out.println(excepMsg);
                throw new RuntimeException(new StringBuilder().append("MonitorAndProtector.init() exception:\n").append(excepMsg).toString());
            }

        }

        // The PI word is trimmed and compared ignoring case: "setting" gives 13, "control" gives
        // 3, and anything else throws.
        this.PI = 0;
        if ("setting".equalsIgnoreCase(this.actionDevicePI.trim())) {
            this.PI = 13;
        } else if ("control".equalsIgnoreCase(this.actionDevicePI.trim())) {
            this.PI = 3;
        } else {
            //invalid PI value
            String excepMsg = new StringBuilder().append("ERROR: MonitorAndProtect input parameters invalid: PI must be either \"setting\" or \"control\"; exit:\n").append("monitoredDevice=").append(this.monitoredDevice).append("|\n").append("actionDevice=").append(this.actionDevice).append("|\n").append("actionDevicePI=").append(this.actionDevicePI).append("|\n").append("actionValueDouble=").append(this.actionValueDouble).append("|\n").append("actionValueInt=").append(this.actionValueInt).append("|\n").append("monitorPeriodInSeconds=").append(this.monitorPeriodInSeconds).append("|\n").toString();
            System.out.println(excepMsg);
            throw new RuntimeException(new StringBuilder().append("MonitorAndProtector.init() exception:\n").append(excepMsg).toString());
        }

        this.sleepPeriodInMillis = 3000L;
        try {
            // For "5" this gives 5000 ms. A null or non-integer value makes parseInt throw, and
            // the 3000 ms default set just above stays in place. The multiply is done in long, so
            // it cannot overflow for any int.
            this.sleepPeriodInMillis = (1000L * Integer.parseInt(this.monitorPeriodInSeconds));
        } catch (Throwable thr) {
            System.out.println(new StringBuilder().append("MonitorAndProtect: invalid sleepPeriodInSeconds:").append(this.monitorPeriodInSeconds).append("\n").append("Use default").toString());
        }

        System.out.println(new StringBuilder().append("MonitorAndProtect: sleepPeriodInMillis:").append(this.sleepPeriodInMillis).toString());
        System.out.println(new StringBuilder().append("MonitorAndProtect input parameters:\n").append("monitoredDevice=").append(this.monitoredDevice).append("|\n").append("actionDevice=").append(this.actionDevice).append("|\n").append("actionDevicePI=").append(this.PI).append(" ( ").append(this.actionDevicePI).append(" )|\n").append("actionValueDouble=").append(this.actionValueDouble).append("|\n").append("actionValueInt=").append(this.actionValueInt).append("|\n").append("monitorPeriodInSeconds=").append(this.monitorPeriodInSeconds).append("|\n").toString());
    }

    /**
     * Setting this to true makes the next loop pass reload and recheck the settings map.
     */
    public void setDoInit(boolean doInit) {
        this._doInit = doInit;
    }

    public void setDoExit(boolean doExit) {
        this._doExit = doExit;
    }

    /**
     * Must be called before start(): init() reads this map on the first loop pass and throws
     * NullPointerException if it is null.
     */
    public void setMonitorItemMap(HashMap<String, Object> map) {
        this._monitorItemMap = map;
    }
}
