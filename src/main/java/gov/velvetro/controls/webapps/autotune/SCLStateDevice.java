/*
 * Wraps one state device for the web application: each nested subclass supplies a device name, a
 * reading property and rates from getParameters() through initialize, which builds one reading
 * helper and one setting helper. Reading is lazy: the first getValue starts a periodic acquisition
 * job, blocks until the first data arrives, then returns the cached analog value and fires
 * property change events on each new reading. Setting is asynchronous: setValue hands the latest
 * value to a background thread that creates or recreates a setting job, submits the value and
 * waits for its completion callback with a timeout. If sets are reported disabled, the thread
 * first tries to turn the device on and then retries once. Failures are logged with Acnet error
 * text rather than thrown to callers.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;

/** A state device abstraction.
 */
public abstract class SCLStateDevice extends AbstractServletContextListener
    {
    //--------------------------------------------------------------------------
    // subtypes defining different state devices
    //--------------------------------------------------------------------------

    public static class SCTime extends SCLStateDevice
        {
        /**
         * Pulls the device name, the reading property and both rates from the application
         * parameters and passes them to the shared initialize; every subclass below follows this
         * same pattern with its own parameter set.
         */
        protected void initialize()
            {
            // Property.getProperty turns the configured reading property into a Property, whose
            // asInt code StateItemReading uses to build its device.
            super.initialize(
                 getParameters().getStateDeviceSCTimeName(),
                 Property.getProperty(getParameters().getStateDeviceSCTimeRead()),
                 getParameters().getStateDeviceSCTimeReadRate(),
                 getParameters().getStateDeviceSCTimeSetRate());
            }
        }

    /**
     * Same construction as SCTime, using the SCLength parameters.
     */
    public static class SCLength extends SCLStateDevice
        {
        protected void initialize()
            {
            super.initialize(
                 getParameters().getStateDeviceSCLengthName(),
                 Property.getProperty(getParameters().getStateDeviceSCLengthRead()),
                 getParameters().getStateDeviceSCLengthReadRate(),
                 getParameters().getStateDeviceSCLengthSetRate());
            }
        }

    /**
     * Same construction as SCTime, using the File parameters; this nested File is not
     * java.io.File.
     */
    public static class File extends SCLStateDevice
        {
        protected void initialize()
            {
            super.initialize(
                 getParameters().getStateDeviceFileName(),
                 Property.getProperty(getParameters().getStateDeviceFileRead()),
                 getParameters().getStateDeviceFileReadRate(),
                 getParameters().getStateDeviceFileSetRate());
            }
        }

    /** Automatic.
     */
    public static class Auto extends SCLStateDevice
        {
        /**
         * Same construction as SCTime, using the Auto parameters.
         */
        protected void initialize()
            {
            super.initialize(
                 getParameters().getStateDeviceAutoName(),
                 Property.getProperty(getParameters().getStateDeviceAutoRead()),
                 getParameters().getStateDeviceAutoReadRate(),
                 getParameters().getStateDeviceAutoSetRate());
            }
        }

    /**
     * Same construction as SCTime, using the Pulse parameters.
     */
    public static class Pulse extends SCLStateDevice
        {
        protected void initialize()
            {
            super.initialize(
                 getParameters().getStateDevicePulseName(),
                 Property.getProperty(getParameters().getStateDevicePulseRead()),
                 getParameters().getStateDevicePulseReadRate(),
                 getParameters().getStateDevicePulseSetRate());
            }
        }

    /**
     * Same construction as SCTime, using the Sets parameters.
     */
    public static class Sets extends SCLStateDevice
        {
        protected void initialize()
            {
            super.initialize(
                 getParameters().getStateDeviceSetsName(),
                 Property.getProperty(getParameters().getStateDeviceSetsRead()),
                 getParameters().getStateDeviceSetsReadRate(),
                 getParameters().getStateDeviceSetsSetRate());
            }
        }

    /**
     * Same construction as SCTime, using the Users parameters.
     */
    public static class Users extends SCLStateDevice
        {
        protected void initialize()
            {
            super.initialize(
                 getParameters().getStateDeviceUsersName(),
                 Property.getProperty(getParameters().getStateDeviceUsersRead()),
                 getParameters().getStateDeviceUsersReadRate(),
                 getParameters().getStateDeviceUsersSetRate());
            }
        }

    /** The status device; contains status flags.
     */
    public static class Status extends SCLStateDevice
        {
        // flags
        public static final Integer SrvDown    = 0x0001;
        /**
         * Each flag is a distinct power of two, so several can be OR-ed into one state word and
         * tested with a bitwise AND.
         */
        public static final Integer Initing    = 0x0002;
        public static final Integer Beam_OK    = 0x0004;
        public static final Integer Moved      = 0x0008;
        public static final Integer No_Auto    = 0x0010;
        public static final Integer No_Beam    = 0x0020;
        public static final Integer FirstRead  = 0x0040;
        public static final Integer BigMove    = 0x0080;
        public static final Integer Scaling    = 0x0100;
        public static final Integer Set_Err    = 0x0200;
        public static final Integer Bpm_Err    = 0x0400;
        public static final Integer Int_Err    = 0x0800;
        public static final Integer TrimErr    = 0x1000;
        /**
         * MovePending is the highest flag; OR-ing all of them gives 0x3FFF, which stays inside the
         * 0 to 0xFFFF range that setValue accepts.
         */
        public static final Integer MovePending= 0x2000;

        /**
         * Builds the status device from the Status parameters, in the same way as the other
         * subclasses.
         */
        protected void initialize()
            {
            super.initialize(
                 getParameters().getStateDeviceStatusName(),
                 Property.getProperty(getParameters().getStateDeviceStatusRead()),
                 getParameters().getStateDeviceStatusReadRate(),
                 getParameters().getStateDeviceStatusSetRate());
            }
        }


    //--------------------------------------------------------------------------
    // interface
    //--------------------------------------------------------------------------

    public void addPropertyChangeListener(PropertyChangeListener listener)
        { reading.addPropertyChangeListener(listener); }

    /**
     * Like the other listener methods here, this delegates to reading, so it can only be used
     * after initialize has created it; before that, reading is null.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
        { reading.removePropertyChangeListener(listener); }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
        { reading.addPropertyChangeListener(propertyName, listener); }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
        { reading.removePropertyChangeListener(propertyName, listener); }


    // initialize state device handling
    protected void initialize(String device, Property readingProperty, int readingRate, int settingRate)
        {
        // Keeps the device name for getName, toString and error messages.
        this.device = device;
        // Only builds the reading helper; no acquisition job starts until the first getValue call.
        reading = new StateItemReading(device, readingProperty, readingRate);
        // The setting helper's thread is created here but not started; it starts on the first
        // setValue.
        setting = new StateItemSetting(device, getParameters().getApplicationName(), settingRate, getParameters().getStateDeviceSettingTimeout());
        }

    public String getName()
        { return device; }

    public String toString()
        { return getName(); }

    // set state value
    public synchronized void setValue(int state)
        {
        // Rejects anything outside 16 bits, for example -1 or 0x10000, before any job is touched.
        if (state<0 || state>0xFFFF)
            throw new IllegalArgumentException("State value must be between 0 and 0xFFFF: " + state);
        // Returns as soon as the value is queued for the setting thread; it does not wait for the
        // device to accept the value or report an error.
        setting.setValue(state);
        }

    // get state value
    public double getValue()
        {
        // The first call can block until the device delivers its first reading, because
        // StateItemReading.getValue starts the job and waits for it.
        try {
            return reading.getValue();
            }
        catch (IOException e)
            { getLogger().log(Level.SEVERE, "States device read error: " + device, e); }
        // Reached only after a logged read error, so callers cannot tell a failed read from a
        // genuine reading of 0.
        return 0;
        }


    //--------------------------------------------------------------------------
    // internal classes
    //--------------------------------------------------------------------------

    public static final String ReadingValueProperty = "readingValueProperty";

    // state reading properties
    private String device;
    /**
     * Holds the latest reading from a periodic acquisition job and rebroadcasts each new reading
     * as a ReadingValueProperty change.
     */
    public class StateItemReading
        {
        /**
         * Uses the helper itself as the event source, so listeners receive this StateItemReading
         * as the source, not the outer state device.
         */
        private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
        /**
         * Delay passed to DeltaTimeEvent when the reading job is built.
         */
        private int readingRate;
        private final AcceleratorDevice device;
        /**
         * Stays false until the first data arrives; while it is false, value is still null.
         */
        private boolean ready = false;
        /**
         * Written only by receiveFermiData under this object's lock.
         */
        private AnalogData value;

        public StateItemReading(String deviceName, Property readingProperty, int readingRate)
            {
            this.readingRate = readingRate;
            // Only the name and the reading property code come from the caller; the remaining
            // constructor arguments are fixed at zero.
            device = new AcceleratorDevice(deviceName,readingProperty.asInt(),0,0);
            }

        public void addPropertyChangeListener(PropertyChangeListener listener)
            { propertyChangeSupport.addPropertyChangeListener(listener); }

        public void removePropertyChangeListener(PropertyChangeListener listener)
            { propertyChangeSupport.removePropertyChangeListener(listener); }

        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
            { propertyChangeSupport.addPropertyChangeListener(propertyName, listener); }

        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
            { propertyChangeSupport.removePropertyChangeListener(propertyName, listener); }

        /**
         * PropertyChangeSupport sends no event when old and new values are both non-null and
         * equal.
         */
        private void firePropertyChange(String propertyName, Object oldValue, Object newValue)
            { propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue); }


        // for states device, return scalar
        public synchronized double getValue() throws IOException
            {
            // Synchronized, so only one caller starts the job; initializeJob's wait releases this
            // lock, which lets receiveFermiData take it and deliver the first value.
            if (!ready) initializeJob();
            // Safe to dereference, because ready is set only together with a non-null value from
            // the job.
            return value.getAnalog();
            }

        // start reading states device
        private void initializeJob() throws IOException
            {
            // start job
            getLogger().info("Starting states device reading: " + device.getName());
            // The listener is registered before the job starts, so readings from the job reach
            // receiveFermiData from its first delivery onward.
            device.addFermiDataListener(new FermiDataListener()
                {
                public void receiveFermiData(Object source, FermiData data)
                    { StateItemReading.this.receiveFermiData((AnalogData)data); }
                });
            // A periodic job at readingRate that routes data through FermiDataDisposition to the
            // device's listener; JobTroubles reports problems under the "States" label with the
            // device name.
            DaqJob job = new DaqJob(
                            new AcceleratorSource(),
                            new FermiDataDisposition(true),
                            new AcceleratorDevicesItem(),
                            new DeltaTimeEvent(readingRate, true),
                            DaqUser.get(),
                            new DaqJobControl(null, new JobTroubles(attributes,"States",device.getName() + " (read)"),null,true));
            ((AcceleratorDevicesItem)job.getItem()).addDevice(device);
            // A failure whose message starts with "DAE unreachable" is logged and tolerated, and
            // the method goes on to wait for data; any other AcnetException, including one with a
            // null message, propagates to getValue.
            try {
                job.start();
                }
            catch (AcnetException e)
                {if (e.getMessage() == null || !e.getMessage().startsWith("DAE unreachable")) throw e;
                 // After this warning the caller still waits below until data arrives.
                 getLogger().warning(device.getName() + ": (read, waiting) " + e.getMessage());
                }

            // wait for initial reading
            while (!ready)
                try {
                    // Interrupts are ignored and the loop keeps waiting, so getValue does not
                    // return until at least one reading has come in.
                    wait();
                    }
                catch (InterruptedException interruptedException)
                    { }

            // Logged only once ready is true, that is, after the first value has been stored.
            getLogger().info("States device reading started: " + device.getName());
            }

        // process new reading
        private void receiveFermiData(AnalogData newValue)
            {
            // Captures the previous value so the event can carry both old and new readings.
            AnalogData oldValue = value;
            // Only the update and the wake-up are done under the lock; the event is fired after
            // releasing it, so listeners do not run while holding this object's monitor.
            synchronized (this)
                {
                value = newValue;
                ready = true;
                // Wakes the thread blocked in initializeJob for its first reading.
                notifyAll();
                }
            // Fired for every reading, including the first, which arrives with a null old value.
            firePropertyChange(ReadingValueProperty, oldValue, value);
            }
        }



    // state set properties
    private StateItemReading reading;
    /**
     * Created once in initialize; its thread runs for the life of the object once started.
     */
    private StateItemSetting setting;
    /**
     * Sends state values to the device from a dedicated thread, so callers of setValue never block
     * on the control system.
     */
    public class StateItemSetting
        {
        final private int settingRate;
        final private String applicationName;
        final private AcceleratorDevice device;

        /**
         * Null until createDaqJob succeeds; checkDaqJob resets it to null when the job is lost so
         * that the next value rebuilds it.
         */
        private DaqJob daqJob = null;
        /**
         * ready and error are written by the job's completion callback and read in reallyDoIt,
         * both under the setThread monitor rather than this object's lock.
         */
        private boolean ready;
        private int error;
        /**
         * Guarded by this object's lock; null means no value is waiting to be sent.
         */
        private Double newValue = null;
        private final Thread setThread;
        /**
         * Milliseconds that reallyDoIt waits for a completion callback.
         */
        private final long settingTimeout;


        /**
         * The int timeout is widened to long and later passed to Object.wait, which reads it as
         * milliseconds.
         */
        public StateItemSetting(String deviceName, String applicationName, int settingRate, int timeout)
            {
            this.settingRate = settingRate;
            this.applicationName = applicationName;
            this.settingTimeout = timeout;
            // A separate device entry for the PRSET property; the reading helper owns its own
            // entry.
            this.device = new AcceleratorDevice(
                                deviceName,
                                Property.Constants.PRSET.asInt(), 0, 0,
                                null);
            // Created here but started lazily in setValue, so no thread runs for a device that is
            // never set.
            setThread = new Thread(new Runnable(){
                                        public void run()
                                            { settingLoop(); }
                                        },
                                    "StateItemSetting: " + deviceName);
            }


        // for state device, setValue submits setting job
        public synchronized void setValue(int state)
            {
            // The check and the start happen under this object's lock, so concurrent first calls
            // start the thread only once.
            if (!setThread.isAlive())
                setThread.start();

            // Overwrites any value not yet taken by the loop; for example, setValue(3) then
            // setValue(5) before the thread wakes sends only 5.
            newValue = Double.valueOf(state);
            notifyAll();
            }

        // loop waiting for new value and setting states device
        private void  settingLoop()
            {
            // The outer loop survives any exception: the failure is logged, the value being sent
            // is dropped and the thread waits for the next one.
            while (true)
                {
                try  {
                    while (true)
                        {
                        // get new setting
                        Double setVal = getNewSetting();

                        // create job
                        if (daqJob == null)
                            createDaqJob();

                        // see if job still there
                        if (daqJob != null)
                            checkDaqJob();

                        // update reading
                        if (daqJob != null)
                        	{
                            // Runs only when a job exists; if checkDaqJob has just discarded a
                            // lost job, this value is not sent and the next value recreates the
                            // job.
                            int result = makeSetting(device.getName(),setVal);
                            if (result != 0)
                                getLogger().severe(getAcnetErrorMsg(device.getName(),result));
                        	}
                        }
                    }
                catch (Exception e)
                    { getLogger().log(Level.SEVERE, "States device set error: " + device, e); }
                }
            }

        // wait for setting
        private synchronized Double getNewSetting()
            {
            // Blocks the setting thread on this object's lock until setValue supplies a value;
            // interrupts are ignored.
            while (newValue == null)
                try {
                    wait();
                    }
                catch (InterruptedException interruptedException)
                    { }
            // The value is taken and cleared under the lock, so each queued value is consumed
            // once.
            Double setVal = newValue;
            newValue = null;
            return setVal;
            }

        // see if monitor job still exists, if not, dump it
        private void checkDaqJob()
            {
            // A job that still exists is kept; otherwise it is stopped and discarded.
            try  {
                if (daqJob.stillExists())
                    return;
                getLogger().severe("States device setting job lost: " + device);
                // Any exception from stillExists or stop is swallowed, and the job is discarded
                // either way.
                daqJob.stop();
                }
            catch (Exception exception)
                { }
            daqJob = null;
            }

        // create monitor job
        private void createDaqJob() throws IOException
            {
            // Gives the device a setting holder of 0.0 before the job is built around it; the real
            // values come later from reallyDoIt.
            device.setting(new SettingHolder(0.0));

            // start job
            getLogger().info("Starting states device setting: " + device.getName());
            // The completion callback records ready and error under the setThread monitor and
            // wakes reallyDoIt waiting on it.
            daqJob = new DaqJob(new UserSettingSource(
                                        new SettingCompleteCallback()
                                            {
                                            public void settingComplete(WhatDaq what, int status, int error, Date timeStamp, CollectionContext whatever)
                                                {
                                                synchronized (setThread)
                                                    {
                                                    ready = true;
                                                    StateItemSetting.this.error = error;
                                                    setThread.notifyAll();
                                                    }
                                                }
                                            }),
                               new AcceleratorDisposition(),
                               new AcceleratorDevicesItem(),
                               new KnobSettingEvent(settingRate),
                               DaqUser.get(),
                               new DaqJobControl(null, new JobTroubles(attributes,"States",device.getName() + " (set)"),null,true));
            ((UserSettingSource)daqJob.getSource()).setApplicationName(applicationName);
            ((AcceleratorDevicesItem)daqJob.getItem()).addDevice(device);
            // As with reading, "DAE unreachable" is logged and tolerated; other AcnetExceptions go
            // up to settingLoop, which logs them.
            try
                {
                daqJob.start();
                }
            catch (AcnetException e)
                {
                if (e.getMessage() == null || !e.getMessage().startsWith("DAE unreachable")) throw e;
                getLogger().warning(device.getName() + ": (set, waiting) " + e.getMessage());
                }

            // wait for job to complete
            daqJob.waitForSetup();
            // Logged after waitForSetup returns, once the job's setup is complete.
            getLogger().info("States device setting started: " + device.getName());
            }

        private static final int ERRFAC_MOOC = 57;
        /**
         * The one result code that triggers an attempt to enable the device and a single retry.
         */
        private static final int MOOC_SETS_DISABLED = -27591;

        // make specific setting, return acnet error code
        private int makeSetting(String device, Double setting) throws IOException
            {
            // Result codes come from reallyDoIt: 0 for success, otherwise the callback's error or
            // the timeout code.
            int result = reallyDoIt(device, setting);

            if (result == MOOC_SETS_DISABLED)
                {
                getLogger().log(Level.WARNING,getAcnetErrorMsg(device,result));
                getLogger().log(Level.WARNING,"Attempting to enable: " + device);
                // Uses the field's device name; the device parameter here is only a name string
                // used for logging.
                setDeviceOn(this.device.getName());
                getLogger().log(Level.WARNING,"Retrying Setting: " + device);
                // Only one retry; if it fails again, its code is returned and logged by
                // settingLoop.
                result = reallyDoIt(device,setting);
                }
            return result;
            }

        private int reallyDoIt(String device, Double setting) throws IOException
            {
            // The lock is the same one the callback uses, so it cannot record completion between
            // the reset of ready and the wait.
            synchronized (setThread)
                {
                this.device.setting(new SettingHolder(setting));
                long now = System.currentTimeMillis();
                long delay = settingTimeout;
                // Cleared before processSettings so that a completion left from an earlier setting
                // is not mistaken for this one.
                ready = false;
                ((AcceleratorDevicesItem)daqJob.getItem()).processSettings();
                // Ends when the callback sets ready or delay reaches zero; for example, with a
                // 1000 ms timeout and a callback after 200 ms, the first wait returns with ready
                // true and the loop ends.
                while (!ready && delay>0)
                    {
                    try {
                        setThread.wait(delay);
                        }
                    catch (InterruptedException e)
                        { }
                    // Subtracts the time elapsed since now from delay on every pass.
                    delay -= System.currentTimeMillis() - now;
                    }
                // no completion within the timeout
                if (!ready)
                    return -12543;
                // this status is logged but treated as success
                if (error == 578)
                    {
                    getLogger().info(getAcnetErrorMsg(device,error));
                    return 0;
                    }
                else
                    return error;
                }
            }

        /**
         * Runs a one-shot job that writes 1 to the device's PRBCTL property and blocks until the
         * job completes; failures are only logged, so makeSetting retries in every case.
         */
        private void setDeviceOn(final String device)
            {
            final AcceleratorDevice reset = new AcceleratorDevice(device, Property.Constants.PRBCTL.asInt(),
                                                            0, 0, null);
            DaqJob job = new DaqJob(new UserSettingSource(
                    new SettingCompleteCallback() {
                    public void settingComplete(WhatDaq who, int status, int error, Date timeStamp, CollectionContext context)
                        {
                        // The callback only logs a non-zero error; the setting is not retried
                        // here.
                        if (error != 0)
                            getLogger().severe(getAcnetErrorMsg(device, error));

                         }
                    }
                ), new AcceleratorDisposition(), new AcceleratorDevicesItem(),
                new OnceImmediateEvent(),
                DaqUser.get(), new DaqJobControl(
                    new DaqJobCompletion() {
                    // A non-zero completion status is logged in the same format as setting errors.
                    public void jobCompleted(DaqJob completedJob, int status)
                        {if (status != 0) getLogger().severe(getAcnetErrorMsg(device, status)); }
                    }
                    , null, null, true));
            ((UserSettingSource)job.getSource()).setApplicationName(applicationName);
            ((AcceleratorDevicesItem)job.getItem()).addDevice(reset);
            try {
                // The value is stored on the device before the job starts, so the immediate event
                // sends it.
                reset.setting(new SettingHolder(1));
                try {
                    job.start();
                    }
                catch (AcnetException e)
                    {
                    // "DAE unreachable" is logged and tolerated; other AcnetExceptions are
                    // rethrown and then caught below as IOException only if they are IOExceptions.
                    if (e.getMessage() == null || !e.getMessage().startsWith("DAE unreachable")) throw e;
                    getLogger().warning(reset.getName() + ": (status:on, waiting) " + e.getMessage());
                    }
                // Blocks the setting thread until the one-shot job finishes.
                job.waitForCompletion();
                }
            catch (IOException e)
                { getLogger().log(Level.SEVERE, "Error Setting device ON: " + reset, e); }
            }

        /**
         * Combines the device name, the concise text and the numeric form of the code into one log
         * line.
         */
        private String getAcnetErrorMsg(String device, int error)
            { return "States device set error: " + device + " " + getConciseErrorMessage(error) + " (" + AcnetError.errorCodeToNumericText(error) + ")"; }
        }

    /** Convert Acnet error code to concise text.
     * @param error the error code
     * @return the error text
     */
    private static synchronized final String getConciseErrorMessage(int error)
        {
        // Uses the named text only for codes that validError accepts; any other code, or a
        // database lookup failure, falls back to the plain number.
        try {
            return AcnetError.validError(error) ?
                    AcnetError.errorCodeToText(error) :
                    String.valueOf(error);
            }
        catch (SQLException e)
            { return String.valueOf(error); }
        }

    /** Convert Acnet error code to verbose text.
     * @param error the error code
     * @return the error text
     */
    private static synchronized final String getVerboseErrorMessage(int error)
        {
        // On a lookup failure, returns the exception's text instead of the error code.
        try {
            return AcnetError.errorCodeToVerboseText(error);
            }
        catch (SQLException e)
            { return e.toString(); }
        }
   }
