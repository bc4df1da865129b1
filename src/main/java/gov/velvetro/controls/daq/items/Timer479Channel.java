/*
 * Reads a timing channel's coarse delay, the coarse device's status and the fine delay of its
 * sibling device as one unit, and sends new delay settings to either device. The constructor looks
 * up the fine device in the device database, builds the coarse delay scaling and calls begin().
 * begin() starts a clientJob with this channel as its item; for a one-shot event it blocks until
 * that job completes. processRequest() starts an engineJob that reads three devices, and a
 * MyDisposition stores each reply in the channel's fields. When collection completes,
 * MyDisposition hands the channel to the RMI callback and notifies the scheduler. objectCallback()
 * then copies changed values, sets the change flags and recomputes troubled; end() stops the
 * clientJob and resets the readiness state.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

public class Timer479Channel extends ObjectItem
       implements Serializable, ObjectCallbackInterface,
                  DataEventObserver, SettingCompleteCallback,
                  DaqJobCompleting, ObjectRMIObject {

    private static final long serialVersionUID = 1L;

    /**
     * Turns on diagnostic printing for every instance. Each MyDisposition copies the value when it
     * is built, so a later change does not reach dispositions that already exist.
     */
    static transient boolean       classBugs = false;

    /**
     * The DaqUser shared by every engineJob, created on first use by getTimerChannelUser().
     */
    static transient DaqUser timerChannelUser = null;

    /* Device items */

    String              coarseDelayDeviceName;
    String              fineDelayDeviceName;
    /**
     * The reading and error fields are filled by MyDisposition during an engine collection and
     * copied into a client channel by objectCallback(); an error code of 0 means the reading
     * succeeded.
     */
    double              coarseDelay;
    int                 coarseDelayError = 0;
    double              fineDelay;
    int                 fineDelayError = 0;
    BasicStatus         deviceStatus = null;
    BasicStatusScaling  deviceStatusScaling = null;
    int                 deviceStatusError = 0;

    /**
     * Holds a failed database lookup or a failed job start; processRequest() clears it, and while
     * it is non-null objectCallback() keeps troubled set.
     */
    Exception           collectionException = null;

    /**
     * Forces the first non-null callback to copy every value and mark all three as changed,
     * whatever the old values were.
     */
    transient boolean       firstCollection = true;
    /**
     * Starts true and stays true until a callback arrives with no errors; end() sets it back to
     * true.
     */
    transient boolean       troubled = true;
    transient boolean       changedCoarseDelay = false;
    transient boolean       changedFineDelay = false;
    transient boolean       changedStatus = false;
    transient Date          lastCollectionTime = null;
    transient DataEvent     callbackEvent = null;

    /**
     * Set by any callback, including a null one, and cleared by end(); getTrouble() uses it to
     * tell "no data yet" apart from collection errors.
     */
    transient boolean       dataReady = false;

    transient DataSource     dataSource;
    transient DataEvent      dataEvent;
    transient DaqJob clientJob = null;

    /**
     * Replaced on each processRequest(); the previous job is stopped before a new one is built.
     */
    transient DaqJob engineJob = null;
    transient ObjectRMI callback = null;
    transient int      settingError = 0;
    transient ReadSetScaling coarseDelayScaling = null;
    transient boolean        jobCompletingObserver = false;
    /**
     * Decremented by update() when callbackEvent fires; jobCompleting() spins until it is no
     * longer positive.
     */
    transient int          callbacksQueued = 0;
    /**
     * Stored by processRequest() so that MyDisposition can report completion to the scheduler that
     * issued the request.
     */
    transient ObjectScheduler objectScheduler = null;

/* ------------------------------------------------------------------------ */

    /*
    Timer479Channel() constructor for external use.  The channel is collected
    using a default AcceleratorSource and OnceImmediateEvent.  Usage of this
    Object would be:

    timerChannel = new Timer479Channel("S:H100CT");

                      :
                      :

    timerChannel.updateData();

    X = timerChannel.getCoarseDelay();
    */

    public Timer479Channel(String coarseDelayDeviceName){
        // With a null source and event the defaults apply, so this constructor returns only after
        // the first one-shot collection has finished.
        this(coarseDelayDeviceName, null, null);
    }

    /*
    Constructor with an explicit DataSource and DataEvent; a null source defaults
    to an AcceleratorSource and a null event to a OnceImmediateEvent.
    Timer479Channel's own collectionException can be checked for errors.
    */

    public Timer479Channel(String coarseDelayDeviceName, DataSource dataSource,
                           DataEvent dataEvent) {
        super(3);
        // Normalizes the name, so "s;h100ct" becomes "S:H100CT"; MyDisposition.setting() matches
        // reply device names against it with equals(), which is case-sensitive.
        this.coarseDelayDeviceName = coarseDelayDeviceName.toUpperCase().replace(';', ':');

        this.dataSource = dataSource;
        if(this.dataSource == null) this.dataSource = new AcceleratorSource();

        this.dataEvent = dataEvent;
        if(this.dataEvent == null) this.dataEvent = new OnceImmediateEvent();

        this.callbackEvent = new OnceImmediateEvent();

        // Resolves the fine device before any job is started; if the query fails,
        // fineDelayDeviceName stays null.
        getFineDelayDevice();

        // Uses property 13, the same property that processRequest() reads and the write methods
        // set; if construction fails, the error is printed and the scaling stays null.
        try { this.coarseDelayScaling = new ReadSetScaling(this.coarseDelayDeviceName, 13); }
        catch(Exception e) { System.out.println(e); }

        begin();
    }

    /*
    begin(): Called before use; requires an end() call for (potential) cleanup in clientJob data structures
    */

    public void begin() {
        try {

            // Calling begin() again stops the running clientJob first, so only one clientJob is
            // active at a time.
            if(clientJob != null) clientJob.stop();

            /* Queued job */

            DaqJobControl control = new DaqJobControl(null, null, null, true);

            // This channel is the job's item; the MonitorChangeDisposition and dataEvent decide
            // when results are delivered.
            clientJob = new DaqJob(dataSource, new MonitorChangeDisposition(), this,
                dataEvent, DaqUser.get(), control);

            clientJob.start();

            // Only a one-shot event blocks here; with a repeating event begin() returns at once
            // and data arrives later through objectCallback().
            if(dataEvent instanceof OnceImmediateEvent) clientJob.waitForCompletion();

        } catch(Exception e) {
            this.collectionException = e;
            System.out.println(toString() + ", jobStart: " + e);
            e.printStackTrace();
            // A null callback also sets dataReady and clears firstCollection, so getTrouble()
            // reports the collection error instead of "data not ready".
            objectCallback(null);  /* marks this channel as troubled */
        }

    }

    public void end() {
        try {
            // After this, updateData() and the getters see stale data until begin() is called
            // again.
            if(clientJob != null) clientJob.stop();
            this.clientJob = null;
            this.dataReady = false;
            this.troubled = true;
        } catch(Exception e) {
            System.out.println(toString() + ", jobStop: " + e);
            e.printStackTrace();
        }
    }

    /* Finds the coarse channel's fine timing device (its next sibling in the
       device database) so that the pair can be collected as one entity */

/* ------------------------------------------------------------------------ */

        private void getFineDelayDevice() {

        // The quoted name goes into a PQL query; both sibling columns are selected, but only
        // next_sib_di from row 0 is used.
        String query = "SELECT prev_sib_di, next_sib_di FROM accdb.device" +
                       " WHERE name = " + DbServer.PQLQuote(coarseDelayDeviceName);

        int di = 0;

        try {
            // The sibling device index from the first result row is turned into a device name
            // through DeviceNameIndex.
            di = ((Integer)DbServer.getDbServer("adbs").
                                     executeQuery(query).get(0, "next_sib_di")).intValue();
            this.fineDelayDeviceName = DeviceNameIndex.deviceIndexToName(di);
            if(classBugs) System.out.println(toString() + ", sibling di: " + di +
                                             ", sibling name: " + this.fineDelayDeviceName);
        } catch(SQLException e) {
            this.collectionException = e;
            System.out.println(query + " " + this + " " + e);
        }

    }

/* ------------------------------------------------------------------------ */

    @Override
    public void processRequest(ObjectScheduler objectScheduler, ObjectRMI callback) {

        if(classBugs) System.out.println("In Timer479Channel.processRequest...");

        // Kept in fields because MyDisposition reaches the scheduler and the callback through the
        // enclosing instance once the job completes.
        this.objectScheduler = objectScheduler;
        this.callback = callback;

        /* Resets exception thrown from last time processRequest() was called */

        this.collectionException = null;

        try {
            // Stopping the old engine job keeps two jobs from writing the reading fields at the
            // same time.
            if(this.engineJob != null) this.engineJob.stop();

            /* Unbundled, no need for queue */

            DaqJobControl control = new DaqJobControl(null, null, null, false);

            // Devices are added in a fixed order, indices 0, 1 and 2, which MyDisposition passes
            // to completionCheck() when each reply arrives.
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            item.setUseDefaultLength(false);

            /* Coarse delay reading, coarse device status and fine delay reading */

            item.addDevice(new AcceleratorDevice(this.coarseDelayDeviceName, 13, 0, 0));
            // Property 4 of the coarse device supplies the status; the fine device contributes
            // only its delay.
            item.addDevice(new AcceleratorDevice(this.coarseDelayDeviceName, 4, 0, 0));
            item.addDevice(new AcceleratorDevice(this.fineDelayDeviceName, 13, 0, 0));

            // Source and event come from the requesting scheduler, and the disposition writes its
            // results into this channel.
            this.engineJob = new DaqJob(objectScheduler.getSource(),
                                        new MyDisposition(this, classBugs), item,
                                        objectScheduler.getEvent(),
                                        getTimerChannelUser(), control);

            this.engineJob.setLocalJob();

            this.engineJob.start();

        } catch(Exception e) {
            this.collectionException = e;
            System.out.println(toString() + ", jobStart: " + e);
            e.printStackTrace();
            // null is pushed to the callback and the scheduler is advanced.
            new MyDisposition(null, classBugs).receiveDataComplete();
        }

    }

    @Override
    public boolean cancelRequest(boolean managerTerminating, int exitReason) {
        // Stops engineJob, then returns true.
        try {
            if(this.engineJob != null) this.engineJob.stop();
        } catch(Exception e) {
            System.out.println(toString() + ", jobStop: " + e);
        }
        return true;
    }

/* ------------------------------------------------------------------------ */
/* START CLIENTJOB CALLBACK                                                 */
/* ------------------------------------------------------------------------ */

    @Override
    public void objectCallback(Object object) {

        if(classBugs) System.out.println("Client callback " + object);

        this.dataReady = true;

        if(object == null) {
            this.troubled = true;
        } else {

            Timer479Channel engineTimerChannel = (Timer479Channel)object;

            if(classBugs) {
                System.out.println("my coarse delay " + this.coarseDelay +
                                   ", his coarse delay " + engineTimerChannel.coarseDelay);

                System.out.println("my fine delay " + this.fineDelay +
                                   ", his fine delay " + engineTimerChannel.fineDelay);
            }

            // Copies only on a change: if both channels hold 12.5 with error 0 after the first
            // collection, changedCoarseDelay becomes false and nothing is copied.
            if(this.firstCollection || this.coarseDelay != engineTimerChannel.coarseDelay ||
                                       this.coarseDelayError != engineTimerChannel.coarseDelayError) {
                this.coarseDelay = engineTimerChannel.coarseDelay;
                this.coarseDelayError = engineTimerChannel.coarseDelayError;
                this.changedCoarseDelay = true;
            } else {
                this.changedCoarseDelay = false;
            }

            // Uses the same rule as the coarse delay, applied to the fine delay and its error
            // code.
            if(this.firstCollection || this.fineDelay != engineTimerChannel.fineDelay ||
                                       this.fineDelayError != engineTimerChannel.fineDelayError) {
                this.fineDelay = engineTimerChannel.fineDelay;
                this.fineDelayError = engineTimerChannel.fineDelayError;
                this.changedFineDelay = true;
            } else {
                this.changedFineDelay = false;
            }

            // Status values are compared by their string form; a null status compares as "null".
            if(this.firstCollection || this.deviceStatusError != engineTimerChannel.deviceStatusError
                                       || !String.valueOf(this.deviceStatus).equals(String.valueOf(engineTimerChannel.deviceStatus))) {
                this.deviceStatus = engineTimerChannel.deviceStatus;
                this.deviceStatusScaling = engineTimerChannel.deviceStatusScaling;
                this.deviceStatusError = engineTimerChannel.deviceStatusError;
                this.changedStatus = true;
            } else {
                this.changedStatus = false;
            }

            // The timestamp moves on every non-null callback, even when nothing changed.
            this.lastCollectionTime = new Date();

            // The masks print the low 16 bits of each error code, so an error of -1 prints as
            // ffff.
            if(classBugs) System.out.println("Timer479Channel, coarseDelay: " + this.coarseDelay +
                                             ", err: "   + Integer.toHexString(this.coarseDelayError & 0xffff) +
                                             this.fineDelay +
                                             ", err: "   + Integer.toHexString(this.fineDelayError & 0xffff) +
                                             ", sts: "   + this.deviceStatus +
                                             ", err: "   + Integer.toHexString(this.deviceStatusError & 0xffff));

            // troubled clears only when all three readings report error 0 and this channel has
            // recorded no exception.
            if(this.collectionException == null && 
               this.coarseDelayError == 0 &&
               (this.fineDelayError == 0) &&
               (this.deviceStatusError == 0)) this.troubled = false;
            else this.troubled = true;

        } 

        // Runs after null callbacks too, so later callbacks compare against stored values instead
        // of copying them unconditionally.
        this.firstCollection = false;
    }

    /* Decrements the number of queued callbacks when the callback event fires */

    @Override
    public void update(DataEvent thisEvent, DataEvent argEvent) {
        // Events other than callbackEvent are ignored.
        if(thisEvent == this.callbackEvent) {
            this.callbacksQueued--;
        }
    }
/* ------------------------------------------------------------------------ */
/* END   CLIENTJOB CALLBACK                                                 */
/* ------------------------------------------------------------------------ */

    @Override
    public void jobCompleting(DaqJob jobCompleting, int pending) {

        /* Wait here until all queued callbacks have been delivered */

        while(this.callbacksQueued > 0) Thread.yield();

    }

/* ------------------------------------------------------------------------ */

    public static synchronized DaqUser getTimerChannelUser() {

        // Synchronized lazy creation, so concurrent first calls still produce one shared user.
        if(timerChannelUser == null) timerChannelUser = DaqUser.get();

        return timerChannelUser;
    }

    @Override
    public String toString() {
        StringBuffer buffy = new StringBuffer();
        buffy.append("Timer479Channel: " + this.coarseDelayDeviceName);
        return buffy.toString();
    }

    public void updateData() {
        // With a repeating event this does nothing, because the running clientJob already keeps
        // the data current.
        if(this.dataEvent instanceof OnceImmediateEvent) begin();
    }

/* ------------------------------------------------------------------------ */

    /* -----> Write methods <----- */

    public void setUnscaledCoarseDelay(int unscaledDelay) {

        // Converts the raw value to an engineering value through coarseDelayScaling, then sends it
        // with set().
        Double xCoarse = null;
        try {
            // Converts the raw int to a scaled Double. On AcnetException nothing is sent.
            xCoarse = (Double)coarseDelayScaling.scale(unscaledDelay);
        } catch(AcnetException e) {
            System.out.println(e);
            return;
        }
        AcceleratorDevice setCoarse = new AcceleratorDevice(this.coarseDelayDeviceName, 13,
                                                            0, 0, new SettingHolder(xCoarse));
        set(setCoarse);
    }

    /**
     * The fine delay is sent as a Double without any scaling.
     */
    public void setFineDelay(int x) {
        AcceleratorDevice setFine   = new AcceleratorDevice(this.fineDelayDeviceName, 13,
                                                            0, 0, new SettingHolder(new Double(x)));
        set(setFine);
    }

    /**
     * Sends one setting synchronously: a settings-enabled disposition, a one-device item and a
     * one-shot event, with this channel handed to the UserSettingSource.
     */
    public void set(AcceleratorDevice setting) {

        AcceleratorDisposition disposition = new AcceleratorDisposition();
        disposition.enableSettings(true);
            
        AcceleratorDevicesItem settingItem = new AcceleratorDevicesItem();
        settingItem.addDevice(setting);
            
        OnceImmediateEvent event = new OnceImmediateEvent();
    
        DaqJob settingJob = new DaqJob(
                                  new UserSettingSource(this),
                                  disposition, settingItem, event,
                                  DaqUser.get(),
                                  new DaqJobControl());
            
        // A failed start or wait is only printed, so the caller gets no error; settingComplete()
        // prints any non-zero status.
        try {
            settingJob.start();
            settingJob.waitForCompletion();
        } catch(Exception e) {
            System.out.println("write job caught: " + e);
        }
    
    }

/* ------------------------------------------------------------------------ */

    public String getCoarseDelayDeviceName() { return coarseDelayDeviceName; }
    public String getFineDelayDeviceName() { return fineDelayDeviceName; }

    public double getCoarseDelay() {
        return this.coarseDelay;
    }

    public int getUnscaledCoarseDelay() {
        // Returns -999 if unscaling throws an AcnetException.
        int x = -999;
        try {
           x = coarseDelayScaling.unscale(new Double(this.coarseDelay));
        } catch(AcnetException e) {
           System.out.println(e);
        }
        return x;
    }

    /**
     * Truncates toward zero, so a fine delay of 7.9 returns 7.
     */
    public int getFineDelay() { return (int)this.fineDelay; }

    /**
     * Both deviceStatus and deviceStatusScaling are set only by a status reply, so this needs at
     * least one successful collection.
     */
    public boolean isOn() { return this.deviceStatusScaling.isOn(this.deviceStatus.getRawInt()); }

    /**
     * Changes only the local status object; no setting job is sent.
     */
    public void setOn(boolean onOff) { this.deviceStatus.setOn(onOff); }

    public static void setClassBugs(boolean x) { classBugs = x; }

    public static boolean isClassBugs() { return classBugs; }

    public BasicStatus getStatus() { return deviceStatus; }

/* ------------------------------------------------------------------------ */

    @Override
    public void settingComplete(WhatDaq whatDaq, int xactionID, int errorStatus, Date classTimer, CollectionContext context) {

        // Prints when debugging is on or when the setting returned a non-zero status.
        if(classBugs || errorStatus != 0) {
            System.out.println("Timer479Channel settingComplete " +
                               whatDaq.getDeviceName() + " err = 0x" + Integer.toHexString(errorStatus));
        }
    }

/* ------------------------------------------------------------------------ */

    public String getTrouble() {

        // Returns null when the last callback found no errors.
        if(!this.troubled) return null;

        StringBuffer buffy = new StringBuffer();
        buffy.append("Trouble collecting " + toString());

        // True before the first callback and again after end().
        if(!this.dataReady) {
            buffy.append(", data not ready; wait for callback or call begin() if end() canceled job");
        } else {
            // Error codes are masked to 16 bits and printed in hex, as in objectCallback().
            if(this.coarseDelayError != 0) buffy.append(", error collecting timer delay: "  +
                "0x" + Integer.toHexString(this.coarseDelayError & 0xffff));
            if(this.deviceStatusError != 0) buffy.append(", error collecting status: " +
                "0x" + Integer.toHexString(this.deviceStatusError & 0xffff));
            if(this.collectionException != null) buffy.append(", collectionException: " + this.collectionException);
        }

        return buffy.toString();
    }

/* ------------------------------------------------------------------------ */

    public class MyDisposition extends MonitorChangeDisposition implements ReceiveData {
        private static final long serialVersionUID = 2862634655459079373L;

        /**
         * Null when built in processRequest()'s failure path; the callback then receives null,
         * which objectCallback() treats as trouble.
         */
        Timer479Channel timerChannel;
        boolean         innerBugs;

        public MyDisposition(Timer479Channel timerChannel, boolean bugs) {
            super();
            this.timerChannel = timerChannel;
            this.innerBugs = bugs;
        }

        @Override
        public void receiveData(WhatDaq whatDaq, int index, int errorStatus,
                                int dataLength, byte[] data, Date classTimer,
                                CollectionContext context, boolean localJob) {
            if(this.innerBugs) System.out.println("Timer479Channel.receiveData " + whatDaq);
            super.receiveData(whatDaq, index, errorStatus, dataLength, data, classTimer, context, localJob);
        }

        /* Stores a coarse or fine delay reading in the enclosing channel */

        @Override
        public void setting(WhatDaq whatDaq, int index, int errorStatus,
                            Date classTimer, CollectionContext context, double settingVal) {
            if(this.innerBugs) System.out.println("Timer479Channel.setting " + whatDaq + ", " + settingVal);
            // Routes each reply by device name: coarse replies complete index 0 and fine replies
            // index 2, which matches the order devices are added in processRequest().
            if(whatDaq.getDeviceName().equals(coarseDelayDeviceName)) {
                coarseDelayError = errorStatus;
                coarseDelay = settingVal;
                // Calls the superclass check directly, because this class overrides
                // completionCheck() with an empty method.
                super.completionCheck(0);
            } else if(whatDaq.getDeviceName().equals(fineDelayDeviceName)) {
                fineDelayError = errorStatus;
                fineDelay = settingVal;
                super.completionCheck(2);
            } else {
                System.out.println("No device name match");
            }
        }

        @Override
        public void digitalStatus(WhatDaq whatDaq, int index, int errorStatus,
                                  Date classTimer, CollectionContext context, Object statusObj) {
            if(this.innerBugs) System.out.println("Timer479Channel.digitalStatus " + whatDaq + ", " + (BasicStatus)statusObj);
            // Stores the status together with the scaling attached to the reply, which isOn()
            // needs later.
            deviceStatusError = errorStatus;
            deviceStatus = (BasicStatus)statusObj;
            deviceStatusScaling =  (BasicStatusScaling)whatDaq.getScaling();
            super.completionCheck(1);
        }

        /* Completion is checked through super.completionCheck() in setting() and digitalStatus() */
        @Override
        public void completionCheck(int index) {
        }

        @Override
        public void receiveDataRepetitiveComplete() {
            if(this.innerBugs) System.out.println("Timer479Channel receiveDataRepetitiveComplete");
            // The repeating and one-time completion paths both deliver the channel first and then
            // report to the scheduler, each through its own scheduler method.
            objectCallback();
            Timer479Channel.this.objectScheduler.dispositionRepetitiveComplete();
        }

        @Override
        public void receiveDataComplete() {
            if(this.innerBugs) System.out.println("Timer479Channel receiveDataComplete");
            objectCallback();
            Timer479Channel.this.objectScheduler.dispositionComplete();
        }

        /* Hands the channel to the RMI callback given to processRequest(), if any */

        public void objectCallback() {
            try {
                // When no callback was supplied, nothing is delivered.
                if(Timer479Channel.this.callback != null) {
                    Timer479Channel.this.callback.objectCallbackRMI(this.timerChannel);
                } else {
                    if(this.innerBugs) {
                        System.out.println("ObjectCallbackDisposition: object = '" + this.timerChannel + "'");
                    }
                }
            } catch(Exception rmie) {
                // Callback exceptions are only printed, so the caller still goes on to notify the
                // scheduler.
                System.out.println("Timer479Channel rmi callback " + rmie);
            }
        }

    }

    /* ------------------------------------------------------------------------ */

    public static void main(String[] args) {

        // Any argument count other than one prints usage and exits with status 0.
        if(args.length != 1) {
            System.out.println("Usage: java Timer479Channel <coarse delay device name>");
            System.exit(0);
        }

        // The DaqUser is created before the channel, whose constructor starts jobs that call
        // DaqUser.get().
        new DaqUser(System.getProperty("user.name"), "daqnode.example");

        Timer479Channel.setClassBugs(true);
        // The constructor has already run one blocking collection; the updateData() call below
        // collects a second time.
        Timer479Channel timerChannel = new Timer479Channel(args[0], null, null);

        System.out.println("coarse delay device = " + timerChannel.getCoarseDelayDeviceName());

        System.out.println("fine delay device   = " + timerChannel.getFineDelayDeviceName());

        System.out.println("before updateData()");
        timerChannel.updateData();
        System.out.println("after updateData()");

        System.out.println("Coarse delay = " + timerChannel.getCoarseDelay());
        System.out.println("Fine delay   = " + timerChannel.getFineDelay());
        System.out.println("Status       = " + timerChannel.getStatus());

        System.out.println("Exiting Timer479Channel");

        System.exit(0);

    }

/* ------------------------------------------------------------------------ */

}
