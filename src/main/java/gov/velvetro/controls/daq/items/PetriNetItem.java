package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessageHolder;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.callback.QueueRMI;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.CallbackDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.AcldProtocol;
import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDeviceInterface;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * The item is its own receive-data callback, event observer, ACNET reply handler and message
 * target, so this same object is handed to the FSMs, to the ClockEvent and StateEvent observers,
 * to acnetSendRequest and to the DAQ jobs it builds. All of those callbacks land on the shared
 * per-unit tables declared in the fields below.
 */
public class PetriNetItem extends DaqDataItem implements    MessagePostInterface, FsmDeviceInterface, Serializable, SettingCompleteCallback, ReceiveData, DataEventObserver, SchedulerState, AcnetReply, QueueRMI, AcnetErrorCallback {

    /**
     * Default pass period in milliseconds. startThreadsAndJobs falls back to it when the
     * scheduler's event is not a DeltaTimeEvent, generateWhatDaqs uses it for a device whose data
     * state is zero, and generateWhatDaqs treats an updateRate still equal to it as not yet
     * narrowed by any device.
     */
    public static final long UPDATE_RATE = 500;
    /**
     * Reading errors on one device are reported on the first occurrence and then on every fifth
     * one after it. The counter cycles 0,1,2,3,4,5,1,2… through (n % 5) + 1, and a report goes out
     * whenever the count is 0 or 5 before the increment, which is at errors 1, 6, 11 and so on.
     */
    public static final int  MAX_ERRORS  = 5;

    /**
     * Run modes for places and for transitions. In SINGLE each unit gets its own thread or timer
     * task in startFsmJob. The GROUP modes execute every unit of one kind from a single worker, in
     * index order or in shuffled order, and GROUP_SINGLE covers both kinds in one worker. PARALLEL
     * runs each unit as its own FsmItem DAQ job.
     */
    public static final int MODE_IS_GROUP_SINGLE    = 0;
    public static final int MODE_IS_GROUP_SEQUENTIAL= 1;
    public static final int MODE_IS_GROUP_RANDOM    = 2;
    public static final int MODE_IS_PARALLEL        = 3;
    public static final int MODE_IS_SINGLE          = 4;

    /**
     * Operation codes read from entry 0 of a posted message. messagePost acts only on CLIENT and
     * CONFIGURE; any other code, EXTERNAL included, falls through every branch and the message is
     * dropped.
     */
    public static final int DATA_FROM_CLIENT         = 0;
    public static final int DATA_FROM_EXTERNAL       = 1;
    public static final int DATA_FROM_CONFIGURE      = 2;

    /**
     * Update modes for SINGLE units in startFsmJob. DEVICE_RATE uses a looping JobThread,
     * FIXED_TIME uses Timer.scheduleAtFixedRate, and any other value uses Timer.schedule, which
     * waits a fixed delay between runs.
     */
    public static final int UPDATE_AT_DEVICE_RATE    = 1;
    public static final int UPDATE_AT_FIXED_TIME     = 2;
    public static final int UPDATE_AT_VARB_TIME      = 3;

    /**
     * Static, so one switch turns the dbg and dbi output on or off for every item in the JVM at
     * once.
     */
    private static boolean classBugs = false;
    public static boolean isClassBugs() {
        return classBugs;
    }
    public static void setClassBugs(boolean enable) {
        classBugs = enable;
    }

    /**
     * Database id of the net, or -1. It stays -1 after a failed name lookup, and initialize forces
     * it back to -1 for client-issued nets.
     */
    private int pnId  = -1;
    /**
     * Net supplied by the caller. Of the three emulator references this is the only one that
     * survives serialization: the server copy and pnEmulator are transient and are rebuilt by
     * initialize.
     */
    private PetriNetEmulator clientPnEmulator = null;
    /**
     * True when the net comes from clientPnEmulator. In that case verifyLock returns at once,
     * initialize skips the database load, and the end-of-run log entry in pnEnd uses id -1.
     */
    private boolean isClientIssued  = true;
    /**
     * Set only by the constructors that take pnCode. When true, sendClientMessage turns client
     * messages into device data sent through the saved receive-data callback instead of posting
     * them to the scheduler, and the statistics echoes after writes are skipped.
     */
    private boolean isDeviceControlled  = false;
    /**
     * Controls whether the start log entry carries an update time and whether retrieveDeviceData,
     * called for place 0, refreshes the hourly log entry.
     */
    private boolean isLogUpdated = true;
    /**
     * In test mode the output methods echo what they would send to the client and return before
     * touching a database, a file, ACNET or a device. initialize also logs zero for the first
     * three log-type flags.
     */
    private boolean isTestMode   = false;
    private transient String pnName = null;
    private transient PetriNetEmulator serverPnEmulator = null;
    /**
     * The net actually being run, chosen in initialize from the client copy or the server copy.
     * Almost every method reads it, and pnEnd sets it to null after deleting the emulator.
     */
    protected transient PetriNetEmulator pnEmulator = null;
    /**
     * Leaves every field at its default, so isClientIssued is true while no client emulator is
     * set; the other constructors supply the source of the net.
     */
    public PetriNetItem() {
        super(8);
    }
    /**
     * Runs a caller-supplied net with no database lookup and no lock check; pnId stays -1.
     */
    public PetriNetItem(PetriNetEmulator pnEmulator, boolean isLogUpdated, boolean isTestMode) {
        super(8);
        this.isClientIssued = true;
        this.clientPnEmulator = pnEmulator;
        this.serverPnEmulator = null;
        this.isLogUpdated = isLogUpdated;
        this.isTestMode = isTestMode;
    }
    /**
     * verifyLock returns immediately because isClientIssued is already true, so the lock string is
     * stored but never checked; the catch passes any exception on unchanged.
     */
    public PetriNetItem(PetriNetEmulator pnEmulator, boolean isLogUpdated, boolean isTestMode, String pnLock) throws Exception {
        super(8);
        this.isClientIssued = true;
        this.clientPnEmulator = pnEmulator;
        this.serverPnEmulator = null;
        this.isLogUpdated = isLogUpdated;
        this.isTestMode = isTestMode;
        this.pnLock = pnLock;
        try {
            verifyLock();
        }
        catch (Exception e) {
            throw e;
        }
    }
    /**
     * Looks the net up by name. A failed lookup is only logged and leaves pnId at -1, so the
     * failure shows up later when initialize reads the database with that id. No lock is checked
     * here.
     */
    public PetriNetItem(String pnName, boolean isLogUpdated, boolean isTestMode) {
        super(8);
        try {
            this.pnId = FsmDataBaseHandler.getId(6, pnName);
        }
        catch (Exception e) {
            pli("Constructor : Reading D/B : "+e);
        }
        this.isLogUpdated = isLogUpdated;
        this.isTestMode = isTestMode;
        this.isClientIssued = false;
        this.clientPnEmulator = null;
    }
    /**
     * Refuses a locked net at construction time. verifyLock throws when the database lock for pnId
     * differs from pnLock, and also when the database read itself fails.
     */
    public PetriNetItem(int pnId, boolean isLogUpdated, boolean isTestMode, String pnLock) throws Exception{
        super(8);
        this.pnId = pnId;
        this.isLogUpdated = isLogUpdated;
        this.isTestMode = isTestMode;
        this.pnLock = pnLock;
        this.isClientIssued = false;
        this.clientPnEmulator = null;
        try {
            verifyLock();
        }
        catch (Exception e) {
            throw e;
        }
    }
    /**
     * Also parses pnCode into transmitIndices, which isDataTransmitted uses to filter device-bound
     * messages, and marks the item device-controlled. A parse failure does not stop construction;
     * a one-row default table is put in its place.
     */
    public PetriNetItem(int pnId, boolean isLogUpdated, boolean isTestMode, String pnLock, String pnCode) throws Exception{
        super(8);
        this.pnId = pnId;
        this.isLogUpdated = isLogUpdated;
        this.isTestMode = isTestMode;
        this.pnLock = pnLock;
        try {
            parse(pnCode);
        }
        catch (Exception ex) { this.transmitIndices = new int[][] { {0,0,0,0} }; }
        this.isDeviceControlled = true;
        this.isClientIssued = false;
        this.clientPnEmulator = null;
        try {
            verifyLock();
        }
        catch (Exception e) {
            throw e;
        }
    }
    /**
     * Same as the id-and-code form, but the id is first resolved by name. A failed lookup leaves
     * pnId at -1, and verifyLock then uses that value for its lock read.
     */
    public PetriNetItem(String pnName, boolean isLogUpdated, boolean isTestMode, String pnLock, String pnCode)  throws Exception{
        super(8);
        try {
            this.pnId = FsmDataBaseHandler.getId(6, pnName);
        }
        catch (Exception ex) { pli("Constructor : Reading D/B : "+ex); }
        this.isLogUpdated = isLogUpdated;
        this.isTestMode = isTestMode;
        this.pnLock = pnLock;
        try {
            parse(pnCode);
        }
        catch (Exception ex) { this.transmitIndices = new int[][] { {0,0,0,0} }; }
        this.isDeviceControlled = true;
        this.isClientIssued = false;
        this.clientPnEmulator = null;
        try {
            verifyLock();
        }
        catch (Exception e) {
            throw e;
        }
    }
    /**
     * Device-controlled form with no lock check at all: pnLock keeps its empty default,
     * isLogUpdated stays true and isTestMode stays false.
     */
    public PetriNetItem(String pnName, String pnCode) {
        super(8);
        try {
            this.pnId = FsmDataBaseHandler.getId(6, pnName);
        }
        catch (Exception ex) { pli("Constructor : Reading D/B : "+ex); }
        try {
            parse(pnCode);
        }
        catch (Exception ex) { this.transmitIndices = new int[][] { {0,0,0,0} }; }
        this.isDeviceControlled =  true;
        this.isClientIssued = false;
        this.clientPnEmulator = null;
    }

    /**
     * Stand-alone entry point that prints one line and exits with status 0 without building an
     * item.
     */
    public static void main(String args[]) {
        System.out.println("We have to finish now");
        System.exit(0);
    }

    /**
     * Lock string that verifyLock compares with the database; constructors without a lock argument
     * leave it empty.
     */
    private String pnLock = "";
    /**
     * The comparison is String.equals on the database value, so it is exact and case-sensitive.
     * generateWhatDaqs calls this again at start-up, so a lock set after construction still stops
     * collection.
     */
    private void verifyLock() throws Exception {
        if (this.isClientIssued)
            return;
        try {
            if (!FsmDataBaseHandler.getLock(6, this.pnId).equals(this.pnLock))
                throw new Exception("Pn < ID = "+this.pnId+" > is Locked");
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Filter table produced by FsmDefinitions.parse and consulted only by isDataTransmitted. It
     * stays null for constructors that take no pnCode.
     */
    private int[][] transmitIndices = null;
    private void parse(String pnCode) throws Exception{
        try {
            this.transmitIndices = FsmDefinitions.parse(pnCode, 5);
        }
        
         catch (Exception e) {
            throw e;
        }
    }

    /**
     * Decides whether a device-bound message is sent. It builds a six-entry vector from the
     * message type, message entries 2–4, the output index and entry 15, and then picks a rule by
     * type.
     */
    private boolean isDataTransmitted(int deviceData[], int out) {
        // Entries 2–4 and the output index are shifted up by one. Entry 15 is shifted only when it
        // is non-negative, so 0 becomes 1 while -3 stays -3; FsmDefinitions matches these shifted
        // values against transmitIndices.
        int value[] = new int[] {
            deviceData[0],
            deviceData[2]+1,
            deviceData[3]+1,
            deviceData[4]+1,
            out+1,
            deviceData[15] < 0 ? deviceData[15] : deviceData[15]+1
        };
        // Type 4 is the only type filtered through the table. For every other type the expression
        // reduces to value[0] == 5, so type 5 is always sent and types such as 7 are never sent.
        boolean isEvent = value[0] != 4;
        return (!isEvent) ? FsmDefinitions.isDataTransmitted(value, this.transmitIndices) : value[0] == 4 || value[0] == 5;
    }
    /**
     * Receives client and configuration messages as a pair of expression objects: a header vector
     * and a data vector. In non-parallel modes the data is written straight into this item's
     * buffers or flags; in parallel mode the message is forwarded to the unit's own DAQ job.
     */
    public Message messagePost(Object messageData) {
        try {
            ExpressionObject expressionObjects[] = (ExpressionObject[])messageData;
            double message[] = expressionObjects[0].compressObject();
            double data[] = expressionObjects[1].compressObject();
            // Header layout: entry 0 is the operation, entry 1 a slot index and entry 2 a signed
            // unit id. For example, id 2 is place 2 and id -3 is transition 2, through -id-1.
            // isPlace holds the table row, 0 for places and 1 for transitions.
            int operation = (int)message[0];
            int index = (int)message[1];
            int id = (int)message[2];
            int isPlace = id >= 0 ? 0 : 1;
            int placeIndex = id >= 0 ? id : -id-1;
            boolean isUserMessage = operation == DATA_FROM_CLIENT;
            boolean isConfigMessage = operation == DATA_FROM_CONFIGURE;
            // The poll interval is one fifth of the pacing period, with stateUpdate taking
            // precedence over updateRate when it is non-zero, and never below 50 ms. For example,
            // 500 gives 100 ms and 200 gives 50 ms rather than 40.
            int threadSleep = Math.max((int)((stateUpdate == 0 ? updateRate : stateUpdate)/5),50);
            // Client data for a place in a non-parallel mode is copied into that place's user
            // buffer, where retrieveUserData will pick it up.
            if ((isUserMessage) && (id >= 0) && (this.plaRunMode != MODE_IS_PARALLEL)) {
                while ((this.releaseLock) && (this.isUserTransmitting[isPlace][placeIndex]) && (isSleepingFor(threadSleep))) ;
                this.isUserTransmitting[isPlace][placeIndex] = true;
                // The FSM's user offset for the slot in entry 1 locates the data, so data[j] lands
                // at offset+j. The buffer was sized from getInputUserSize in startFsmJob.
                int offset = this.pnEmulator.getPlace(placeIndex).getFsm().getUserOffset(index);
                for(int j = 0; j < data.length; j++) this.inputUserBuffer[isPlace][placeIndex][j+offset] = data[j];
                this.isUserTransmitting[isPlace][placeIndex] = false;
            }
            else if ((isUserMessage) && (id >= 0))
                this.placeJobs.get(new Integer(id)).postMessage(3, new MessageHolder((DefaultMatrixExpressionObject[])messageData));
            else if ((isUserMessage) && (id < 0) && (this.traRunMode != MODE_IS_PARALLEL)) {
                while ((this.releaseLock) && (this.isUserTransmitting[isPlace][placeIndex]) && (isSleepingFor(threadSleep))) ;
                this.isUserTransmitting[isPlace][placeIndex] = true;
                placeIndex = -id-1;
                int offset = this.pnEmulator.getTransition(placeIndex).getFsm().getUserOffset(index);
                for(int j = 0; j < data.length; j++) this.inputUserBuffer[isPlace][placeIndex][j+offset] = data[j];
                this.isUserTransmitting[isPlace][placeIndex] = false;
            }
            else if ((isUserMessage) && (id < 0))
                this.transitionJobs.get(new Integer(-id-1)).postMessage(3, new MessageHolder((DefaultMatrixExpressionObject[])messageData));
            else if ((isConfigMessage) && (index >= 0) && (this.plaRunMode != MODE_IS_PARALLEL)) {
                int uniqueId = index;
                // The data vector must have at least as many entries as the unit's flag row, which
                // holds 15 flags once isTransmitted has allocated the table.
                for(int j = 0; j < this.isTransmitted[0][uniqueId].length; j++) this.isTransmitted[0][uniqueId][j] = data[j] > 0;
            }
            else if ((isConfigMessage) && (index >= 0))
                this.placeJobs.get(new Integer(index)).postMessage(3, new MessageHolder((DefaultMatrixExpressionObject[])messageData));
            else if ((isConfigMessage) && (index < 0) && (this.traRunMode != MODE_IS_PARALLEL)) {
                int uniqueId = -index-1;
                for(int j = 0; j < this.isTransmitted[1][uniqueId].length; j++) this.isTransmitted[1][uniqueId][j] = data[j] > 0;
            }
            else if ((isConfigMessage) && (index < 0))
                this.transitionJobs.get(new Integer(-index-1)).postMessage(3, new MessageHolder((DefaultMatrixExpressionObject[])messageData));
        }
        catch (Exception e) {
            dbi("Receiving User/Config Messages : "+e);
        }
        return null;
    }
    /**
     * Unpacks the two expression objects into {header, data}. On any failure, such as a wrong type
     * or too few elements, it returns an empty outer array rather than null.
     */
    public double[][] resolveMatrix(Object messageData) {
        try {
            ExpressionObject expressionObjects[] = (ExpressionObject[])messageData;
            double message[][] = new double[][] {expressionObjects[0].compressObject(),expressionObjects[1].compressObject()};
            return message;
        }
        catch (Exception e) {
            return new double[][] {};
        }
    }
    /**
     * Builds the two-element matrix array that messagePost and resolveMatrix read: each vector
     * becomes a 1×n matrix. For example, a 16-entry header and 3 data values give dimensions
     * {1,16} and {1,3}. It returns null if construction fails.
     */
    public static Object createMatrix(double message[], double data[]) {
        try {
            int dim[][] = new int[][] { {1,message.length}, {1,data.length}};
            DefaultMatrixExpressionObject sub[] = new DefaultMatrixExpressionObject[] {
                new DefaultMatrixExpressionObject(dim[0],message), new DefaultMatrixExpressionObject (dim[1],data) };
            return sub;
        }
        catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Disposition of the running scheduler. receiveData calls its completionCheck for every reply
     * whose identity is not the item's own request id.
     */
    private transient DataSource savedDisposition = null;
    /**
     * Set in schedulerBegin and read by getIdentity, getEvent, describe, sendClientMessage and
     * transmitDeviceData, so it must be in place before initialize runs.
     */
    private transient DataScheduler savedScheduler = null;
    /**
     * Empty collection context passed along with every value that sendWhatDaq hands to the
     * receive-data callback.
     */
    private transient PnContext pnContext = null;
    /**
     * Single DaqUser created lazily by getUser and shared by every local job this item starts;
     * pnEnd disconnects it.
     */
    private transient DaqUser itemUser = null;
    
    /**
     * Order matters here. The scheduler and its disposition are saved and pnEnded is reset before
     * initialize, because initialize reads the scheduler's user and event, and a zero pnEnded lets
     * the pnEnd of this new run go ahead.
     */
    public void schedulerBegin(DataScheduler dataScheduler) {
        super.schedulerBegin(dataScheduler);
        savedScheduler = dataScheduler;
        this.pnEnded = 0;
        this.savedDisposition = dataScheduler.getDisposition();
        this.pnContext = new PnContext();
        initialize();
    }
    /**
     * Cancellation does nothing here; teardown waits for schedulerEnd or for a group worker
     * calling pnEnd.
     */
    public void schedulerCanceling(boolean isCanceling, int stopStatus) { }
    /**
     * Passes false so that pnEnd does not ask the scheduler, which is already ending, to cancel
     * and finish again.
     */
    public void schedulerEnd(int stopStatus) {
        super.schedulerEnd(stopStatus);
        pnEnd(false);
    }
    /**
     * Stops the run. It writes the end log entry, stops every worker and job, closes ACNET and DAQ
     * connections and deletes the emulator; only when isStopScheduler is true does it also cancel
     * and finish the scheduler.
     */
    public void pnEnd(boolean isStopScheduler){
        // pnEnded is stamped on the first call, so later calls from schedulerEnd, group threads or
        // timer tasks return here and teardown happens once per scheduler run.
        if(this.pnEnded > 0) return;
        try {
            Date date = new Date();
            this.pnEnded = date.getTime();
            // Logs the stop time against the start time recorded by initialize, using id -1 for
            // client-issued nets. Logging failures are ignored so that teardown continues.
            FsmDataBaseHandler.log(this.pnName, this.isClientIssued ? -1 : this.pnId, this.pnStarted, -1, date.getTime(), null, new int[8], new String[4]);
        }
        catch (Exception e) { }
        pli("Stopped On "+new Date());
        // stopAll comes first because it clears releaseLock, which ends the wait loops in the
        // retrieve methods and the workers before the connections they depend on are closed.
        stopAll();
        if(this.clientMap != null)
        try {
        }
        catch (Exception e) { }
        // Each teardown step has its own try, so a failure in one step, for example an already
        // closed connection, does not skip the steps after it.
        try { stopSettingJobs(); } catch(Exception e) { dbi("Stop Setting Jobs : "+e); }
        try { if(this.pnConnection != null) this.pnConnection.disconnect(); } catch(Exception e) { dbi("Disconnect Acnet : "+e); }
        try { stopEventCollection(); } catch(Exception e) { dbi("Stop Event Collection : "+e); }
        try { stopMultiJobs(); } catch(Exception e) { dbi("Stop MultiShot Jobs : "+e); }
        // The emulator is stopped before it is deleted and cleared, and stopAll above still needed
        // it to reach every FSM.
        try { pnEmulator.stopPn(true); } catch(Exception e) { dbi("Set Stop Pn Flag : "+e); }
        try { pnEmulator.delete(); pnEmulator = null; } catch(Exception e) { dbi("Delete Pn Grammar : "+e); }
        try {
            // Only group workers pass true, because their FSMs have all finished and nothing else
            // would end the scheduler.
            if((isStopScheduler) && (savedScheduler != null)) {
                savedScheduler.cancelDataCollection();
                savedScheduler.finish();
            }
        }
        catch(Exception e) { dbi("Stop Scheduler : "+e); }
        try {
            if(itemUser != null)
                itemUser.disconnectDataAcquisitionServer();
        }
        catch(Exception e) { dbi("Disconnect DAQ : "+e); }
    }

    /**
     * Millisecond timestamps. pnStarted is set by initialize; pnEnded is zero while the run is
     * active and is set by pnEnd.
     */
    private transient long pnStarted = 0;
    private transient long pnEnded = 0;
    /**
     * Loads the net, writes the start log entry, applies the caching settings and starts the
     * workers. Exceptions in the loading part are only logged, so setupCache and
     * startThreadsAndJobs still run and a failed load surfaces there.
     */
    private void initialize() {
        try {
            Date date = new Date();
            // Requires savedScheduler; see getIdentity for the text this returns on failure.
            String userNumber = getIdentity();
            this.pnStarted = date.getTime();
            // Database-backed nets are read fresh on every start: the name, then the stored data
            // array, which a new emulator expands from offset 0.
            if(!this.isClientIssued) {
                this.pnName = FsmDataBaseHandler.getName(6, this.pnId).trim();
                double fsmData[] = FsmDataBaseHandler.read("appdb.fsmuser.fsmData", 6, this.pnId);
                this.serverPnEmulator = new PetriNetEmulator();
                serverPnEmulator.expand(fsmData,0);
            }
            else {
                this.pnName = this.clientPnEmulator.getName().trim();
                this.pnId = -1;
            }
            // pnEmulator must be chosen before getLogType, because its isSafe scan walks this
            // emulator's places.
            this.pnEmulator = this.isClientIssued ? this.clientPnEmulator : this.serverPnEmulator;
            int logType[] = getLogType();
            // In test mode the first three log flags are forced to zero whatever the outputs of
            // the net are.
            logType[0] = this.isTestMode ? 0 : logType[0];
            logType[1] = this.isTestMode ? 0 : logType[1];
            logType[2] = this.isTestMode ? 0 : logType[2];
            // The update time equals the start time when isLogUpdated is set and is -1 otherwise;
            // the end time is -1 until pnEnd writes it.
            FsmDataBaseHandler.log(
                this.pnName,
                this.pnId,
                this.pnStarted,
                this.isLogUpdated ? this.pnStarted : -1,
                -1,
                userNumber,
                logType,
                new String[4]);
        }
        catch(Exception e) { pli("Initializing : "+e); }
        pli("Started On "+new Date());
        this.pnEmulator.setupCache(
                isCached,
                maxEntrySize,
                maxSize,
                minDuration);
        startThreadsAndJobs();
    }
    /**
     * Builds the eight log-type flags. Entry 0 is 1 when any place has an output of either of the
     * first two kinds checked in isSafe, entry 1 likewise for the next two kinds and entry 2 for
     * the last kind. Entry 3 is always 1 and entries 4–7 stay 0.
     */
    private int[] getLogType() {
        int logType[] = new int[8];
        try {
            boolean isSafe[] = isSafe();
            logType[0] = (isSafe[1] && isSafe[2]) ? 0 : 1;
            logType[1] = (isSafe[3] && isSafe[4]) ? 0 : 1;
            logType[2] = (isSafe[5]) ? 0 : 1;
            logType[3] = 1;
        }
        catch(Exception e) { };
        return logType;
    }
    /**
     * Scans every place's FSM for the output types named by the codes below; a flag stays true
     * only while every place returns 0 for its codes. Transitions are not scanned, and a net with
     * no places returns all six flags true.
     */
    private boolean[] isSafe() {
        boolean isSafe[] = new boolean[] {true,true,true,true,true,true};
        for(int i = 0; i < this.pnEmulator.getNplaces(); i++) {
            // The FSM comes from PetriNetComputeThread.getFsmDsp rather than getFsm, so this works
            // for places whose FSM has not been attached yet.
            FsmEmulator place = (FsmEmulator)PetriNetComputeThread.getFsmDsp(pnEmulator,i)[0];
            boolean isClocked = FsmDefinitions.findOutputType(place,-5) == 0;
            isSafe[1] = isSafe[1] && FsmDefinitions.findOutputType(place,-2) == 0;
            isSafe[2] = isSafe[2] && FsmDefinitions.findOutputType(place,-7) == 0;
            isSafe[3] = isSafe[3] && FsmDefinitions.findOutputType(place,-3) == 0;
            isSafe[4] = isSafe[4] && FsmDefinitions.findOutputType(place,-9) == 0;
            isSafe[5] = isSafe[5] && FsmDefinitions.findOutputType(place,-8) == 0 && FsmDefinitions.findOutputType(place,-11) == 0;
            // Entry 0 is true only while all other flags hold and every place scanned so far also
            // has no output of the first code checked here.
            isSafe[0] = isSafe[0] && isSafe[1] && isSafe[2] && isSafe[3] && isSafe[4] && isSafe[5] && isClocked;
        }
        return isSafe;
    }


    /**
     * Field defaults. startThreadsAndJobs sets both run modes to MODE_IS_SINGLE on every start,
     * whatever value they held before.
     */
    private int traRunMode = MODE_IS_GROUP_SEQUENTIAL;
    private int traUpdateMode = UPDATE_AT_DEVICE_RATE;
    private int plaRunMode = MODE_IS_SINGLE;
    private int plaUpdateMode = UPDATE_AT_DEVICE_RATE;
    /**
     * The values are read by messagePost, startFsmJob, generateWhatDaqs and retrieveDeviceData.
     * startThreadsAndJobs overwrites both with MODE_IS_SINGLE when a run starts.
     */
    public void setRunMode(int plaRunMode, int traRunMode) {
        this.plaRunMode = plaRunMode;
        this.traRunMode = traRunMode;
    }
    /**
     * Read by startFsmJob to choose a looping thread or a timer, and by the group branches in
     * startThreadsAndJobs.
     */
    public void setUpdateMode(int plaUpdateMode, int traUpdateMode) {
        this.plaUpdateMode = plaUpdateMode;
        this.traUpdateMode = traUpdateMode;
    }

    /**
     * User input per unit, indexed [row][unit][entry]. messagePost writes it and retrieveUserData
     * copies it, and each unit's isUserTransmitting flag marks when one of them is in progress.
     */
    protected transient double inputUserBuffer[][][] = null;
    protected transient boolean isUserTransmitting[][] = null;

    /**
     * External input per unit, written by transmitConcurrentExternalData and copied by
     * retrieveExternalData, coordinated through isExternalTransmitting the same way as the user
     * buffers.
     */
    protected transient double inputExternalBuffer[][][] = null;
    protected transient boolean isExternalTransmitting[][] = null;
    
    /**
     * Only one group thread and one group task reference is kept; stopAll interrupts or cancels
     * whichever is held.
     */
    protected transient JobGroupThread jobGroupThread = null;
    protected transient JobGroupTask jobGroupTask = null;
    /**
     * Per-unit SINGLE-mode workers, kept so that stopAll can interrupt the threads and cancel the
     * timer tasks.
     */
    protected transient HashMap<Integer, JobThread> placeThreads = null;
    protected transient HashMap<Integer, JobThread> transitionThreads = null;
    protected transient HashMap<Integer, JobTimerTask> placeTasks = null;
    protected transient HashMap<Integer, JobTimerTask> transitionTasks = null;
    
    /**
     * Per-unit FsmItem DAQ jobs in parallel mode, keyed by unit index. messagePost and
     * transmitConcurrentExternalData forward messages to them, and stopAll stops them.
     */
    protected transient HashMap<Integer, DaqJob> placeJobs = null;
    protected transient HashMap<Integer, DaqJob> transitionJobs = null;
    
    /**
     * Start gate and stop signal. It stays false until whatDaqs has built the device tables, every
     * worker polls it before its first pass, and stopAll clears it so that the waits in the
     * retrieve methods end.
     */
    protected transient boolean releaseLock = false;
    
    /**
     * DaqUsers created for units on servers other than the default ones, kept so that stopAll can
     * disconnect them.
     */
    private transient Vector daeServers = null;
    /**
     * Allocates the per-unit tables, then makes two passes over every place and transition: the
     * first sets up each FSM and sizes its buffers, the second starts the units. Because of this
     * order, every buffer exists before any worker is created.
     */
    private void startThreadsAndJobs() {
        try {
            this.inputUserBuffer = new double[2][][];
            this.inputExternalBuffer = new double[2][][];
            this.isUserTransmitting = new boolean[2][];
            this.isExternalTransmitting = new boolean[2][];
            this.placeJobs = new HashMap();
            this.transitionJobs = new HashMap();
            this.placeThreads = new HashMap();
            this.transitionThreads = new HashMap();
            this.placeTasks = new HashMap();
            this.transitionTasks = new HashMap();
            this.daeServers = new Vector();
            // The scheduler's DeltaTimeEvent repeat rate becomes the base period; any other event
            // leaves the 500 ms default. generateWhatDaqs may narrow it later.
            DataEvent dataEvent = getEvent(this.savedScheduler);
            this.updateRate = (dataEvent instanceof DeltaTimeEvent) ? ((DeltaTimeEvent)dataEvent).getRepeatRate() : UPDATE_RATE;
            // Shared Boolean markers for settingsMade, compared with containsValue and put by
            // fillQueue and emptyQueue.
            this.isTrue = new Boolean(true);
            this.isFalse = new Boolean(false);

            // Event tables are rebuilt on each start: the observed events, the map from event key
            // to the (row, unit, slot) triples it feeds, and the per-slot entry counts and
            // buffers.
            this.eventsObserved = new Vector();
            this.eventIndices = new HashMap();
            this.eventNentries = new int[2][][];
            this.inputEventBuffer = new double[2][][];
            this.savedEventBuffer = new double[2][][];

            // Both run modes are set here, so any value from setRunMode is replaced and every unit
            // is started through the MODE_IS_SINGLE path of startFsmJob.
            this.plaRunMode = MODE_IS_SINGLE;
            this.traRunMode = MODE_IS_SINGLE;
            for (int i = 0; i < 2; i++) {
                int mode = (i == 0) ? this.plaRunMode : this.traRunMode;
                int nunits = i == 0 ? pnEmulator.getNplaces(): pnEmulator.getNtransitions();
                // Parallel units keep null rows, because their FsmItem jobs hold their own
                // buffers.
                switch (mode) {
                    case MODE_IS_PARALLEL:
                        break;
                    case MODE_IS_SINGLE:
                    case MODE_IS_GROUP_SINGLE:
                    case MODE_IS_GROUP_SEQUENTIAL:
                    case MODE_IS_GROUP_RANDOM:
                        this.inputUserBuffer[i] = new double[nunits][];
                        this.inputExternalBuffer[i] = new double[nunits][];
                        this.isUserTransmitting[i] = new boolean[nunits];
                        this.isExternalTransmitting[i] = new boolean[nunits];
                        this.eventNentries[i] = new int[nunits][];
                        this.inputEventBuffer[i] = new double[nunits][];
                        this.savedEventBuffer[i] = new double[nunits][];
                        break;
                }
            }
            // Setup pass: startFsmJob with false assigns ids, attaches this item to the FSM and
            // sizes its user, external and event buffers.
            for (int i = 0; i < 2; i++) {
                int nunits = i == 0 ? pnEmulator.getNplaces(): pnEmulator.getNtransitions();
                for (int j = 0; j < nunits; j++) {
                    FsmEmulator fsm= i == 0 ? pnEmulator.getPlace(j).getFsm() : pnEmulator.getTransition(j).getFsm();
                    // A place without an FSM gets one from getFsmDsp, and it is stored on the
                    // place so that later getFsm calls find it; transitions are used as they are.
                    if((fsm == null) && (i == 0)) {
                        fsm = (FsmEmulator)PetriNetComputeThread.getFsmDsp(pnEmulator,j)[0];
                        pnEmulator.getPlace(j).setFsm(fsm);
                    }
                    // Units are identified by a signed id: place j is j and transition j is -j-1,
                    // so transition 0 becomes -1 and transition 2 becomes -3.
                    startFsmJob(false, fsm, (i == 0) ? j : -j-1, "localHost", 0);
                }
            }
            // Start pass: each unit is started, and after each kind the group branches below may
            // add a shared worker.
            for (int i = 0; i < 2; i++) {
                int mode = (i == 0) ? this.plaRunMode : this.traRunMode;
                int updateMode = (i == 0) ? this.plaUpdateMode : this.traUpdateMode;
                int nunits = i == 0 ? pnEmulator.getNplaces(): pnEmulator.getNtransitions();
                for (int j = 0; j < nunits; j++) {
                    // Places use their own server and period, while transitions always run on
                    // "localHost" at the base updateRate.
                    startFsmJob(true, i == 0 ? pnEmulator.getPlace(j).getFsm() : pnEmulator.getTransition(j).getFsm(), (i == 0) ? j : -j-1, i == 0 ? pnEmulator.getPlace(j).getServer() : "localHost", i == 0 ? pnEmulator.getPlace(j).getPeriod() : updateRate);
                }
                // GROUP_SINGLE waits until the transition pass (i == 1), so one worker covers
                // places and transitions together. In group modes startFsmJob starts nothing per
                // unit, and the group worker drives every FSM.
                if ((mode == MODE_IS_GROUP_SINGLE) && (updateMode == UPDATE_AT_DEVICE_RATE) && (i == 1)) {
                    pln("Thread < Places and Transitions > : Started On "+new Date());
                    jobGroupThread = new JobGroupThread(false, mode, this, this.pnEmulator);
                    jobGroupThread.start();
                }
                else if ((mode == MODE_IS_GROUP_SINGLE) && (updateMode != UPDATE_AT_DEVICE_RATE) && (i == 1)) {
                    pln("Thread < Places and Transitions > : Started On "+new Date());
                    Timer timer = new Timer();
                    jobGroupTask = new JobGroupTask(false, mode, this, this.pnEmulator);
                    if (mode == MODE_IS_GROUP_RANDOM)
                        timer.scheduleAtFixedRate(jobGroupTask, 100, updateRate);
                    else
                        timer.schedule(jobGroupTask, 100, updateRate);
                }
                else if ((mode == MODE_IS_GROUP_SEQUENTIAL || mode == MODE_IS_GROUP_RANDOM) && (updateMode == UPDATE_AT_DEVICE_RATE)) {
                    pln("Thread < "+(i == 0 ? "Places" : "Transitions")+" > : Started On "+new Date());
                    jobGroupThread = new JobGroupThread((i == 0), mode, this, this.pnEmulator);
                    jobGroupThread.start();
                }
                else if ((mode == MODE_IS_GROUP_SEQUENTIAL || mode == MODE_IS_GROUP_RANDOM) && (updateMode != UPDATE_AT_DEVICE_RATE)) {
                    pln("Thread < "+(i == 0 ? "Places" : "Transitions")+" > : Started On "+new Date());
                    Timer timer = new Timer();
                    jobGroupTask = new JobGroupTask((i == 0), mode, this, this.pnEmulator);
                    // Random groups use fixed-rate scheduling and sequential groups use
                    // fixed-delay scheduling.
                    if (mode == MODE_IS_GROUP_RANDOM)
                        timer.scheduleAtFixedRate(jobGroupTask, 100, updateRate);
                    else
                        timer.schedule(jobGroupTask, 100, updateRate);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets up a unit when isJobStart is false and starts it when isJobStart is true. Exceptions
     * are printed and swallowed, so a failing unit does not stop the others.
     */
    private void startFsmJob(boolean isJobStart, FsmEmulator fsm, int uniqueDeviceId, String fsmServer, long updateRate) {
        try {
            boolean isPlace = uniqueDeviceId >= 0;
            int placeIndex = isPlace ? 0 : 1;
            // From here on uniqueDeviceId is the plain unit index and placeIndex the table row.
            uniqueDeviceId = isPlace ? uniqueDeviceId : -uniqueDeviceId-1;
            int mode = isPlace ? this.plaRunMode : this.traRunMode;
            int updateMode = isPlace ? this.plaUpdateMode : this.traUpdateMode;
            switch (mode) {
                // In parallel mode nothing is set up locally; on start the unit becomes a separate
                // FsmItem DAQ job whose messages come back through PnDisposition.
                case MODE_IS_PARALLEL:
                    if(isJobStart) {
                        int placeId = isPlace ? this.pnEmulator.getPlace(uniqueDeviceId).getId() : 0;
                        // Transitions, and places with database id 0, run the in-memory FSM; other
                        // places load their own stored FSM with that place's lock.
                        boolean isPnWatchDog = placeId == 0;
                        PnDisposition pnDisposition = new PnDisposition(this);
                        String placeLock = isPnWatchDog ? "" : FsmDataBaseHandler.getLock(placeId).trim();
                        FsmItem fsmItem = isPnWatchDog ? new FsmItem(fsm,true,this.isTestMode) : new FsmItem(placeId,true,this.isTestMode,placeLock);
                        // The FsmItem is given the signed id again, so the messages it posts
                        // identify the unit the same way this item does.
                        fsmItem.setIdentity(isPlace ? uniqueDeviceId : -uniqueDeviceId-1);
                        fsmItem.setUpdateMode(updateMode);
                        fsmItem.setupCaching(
                                isCached,
                                maxEntrySize,
                                maxSize,
                                minDuration);                   
                        // All parallel units start from the same initial transmission flags given
                        // to setTransmission.
                        fsmItem.setTransmission(initTransmitted);
                        String server = new String(fsmServer);
                        // Servers whose name starts with "Default" or "local" share this item's
                        // DaqUser and run as local jobs. Any other server gets its own DaqUser,
                        // which is recorded in daeServers.
                        boolean isDefaultServer = server.startsWith("Default") || server.startsWith("local");
                        DeltaTimeEvent deltaEvent = new DeltaTimeEvent(updateRate);
                        DaqUser daqUser = isDefaultServer ? getUser("PetriNet") : new DaqUser("PetriNet", server);
                        DaqJob fsmJob = new DaqJob(
                            new AcceleratorSource(),
                            pnDisposition,
                            fsmItem,
                            deltaEvent,
                            daqUser,
                            new DaqJobControl(null, null, null, true));
                        if (!isDefaultServer) this.daeServers.add(daqUser);
                        if (isPlace) this.placeJobs.put(new Integer(uniqueDeviceId), fsmJob);
                        else this.transitionJobs.put(new Integer(uniqueDeviceId), fsmJob);
                        if (isDefaultServer) fsmJob.setLocalJob();
                        (new FsmJobThread(this, fsmJob)).start();
                    }
                    break;
                case MODE_IS_SINGLE:
                case MODE_IS_GROUP_SINGLE:
                case MODE_IS_GROUP_SEQUENTIAL:
                case MODE_IS_GROUP_RANDOM:
                    // Setup: the FSM receives its signed id and this item through setup, and its
                    // user and external buffers are sized from the FSM.
                    if(!isJobStart) fsm.setId(isPlace ? uniqueDeviceId : -uniqueDeviceId-1);
                    if(!isJobStart) fsm.setup(this);
                    if(!isJobStart) this.inputUserBuffer[placeIndex][uniqueDeviceId] = new double[fsm.getInputUserSize()];
                    if(!isJobStart) this.inputExternalBuffer[placeIndex][uniqueDeviceId] = new double[fsm.getInputExternalSize()];
                    if(!isJobStart) {
                        int eventSource[] = fsm.getInputEventSource();
                        // The event source is a flat list of triples (type, id, entry count), so 7
                        // values give two triples and the trailing value is ignored.
                        int nelements = eventSource == null ? 0 : eventSource.length/3;
                        int totalEntries = 0;
                        this.eventNentries[placeIndex][uniqueDeviceId] = new int[nelements];
                        for(int k = 0; k < nelements; k++) {
                            int eventType = eventSource[3*k+0];
                            int eventId = eventSource[3*k+1];
                            this.eventNentries[placeIndex][uniqueDeviceId][k] = eventSource[3*k+2];
                            totalEntries += eventSource[3*k+2];
                            // Events are shared by key, for example id 7 and type 1 give
                            // "7:1:0:0". The first unit that needs an event creates and observes
                            // it, and later units only append their (row, unit, slot) triple, so
                            // one event feeds every buffer that asked for it.
                            String uniqueEventKey = generateUniqueKey(eventId, eventType, 0, 0);
                            if (!this.eventIndices.containsKey(uniqueEventKey)) {
                                int eventKey[][] = new int[][] { {placeIndex,uniqueDeviceId,k} };
                                this.eventIndices.put(uniqueEventKey, eventKey);
                                // Types 0 and 1 become clock events and any other type a state
                                // event. The key built here must equal the one
                                // generateUniqueKey(DataEvent) later builds from the event,
                                // because fillQueue(DataEvent) looks it up.
                                if (eventType <= 1) {
                                    ClockEvent dataEvent= new ClockEvent(eventId, eventType == 0);
                                    dataEvent.addObserver(this);
                                    this.eventsObserved.add(dataEvent);
                                }
                                else {
                                    StateEvent dataEvent = new StateEvent(eventId, 0L, (byte)4);
                                    dataEvent.addObserver(this);
                                    this.eventsObserved.add(dataEvent);
                                }
                            }
                            else {
                                // A repeat key gets its triple list copied into an array one
                                // longer, with this unit's triple appended.
                                int tmp[][] = new int[][] { {placeIndex,uniqueDeviceId,k} };
                                int eventKey[][] = (int[][])this.eventIndices.get(uniqueEventKey);
                                int key[][] = new int[eventKey.length+1][];
                                for(int m = 0; m < eventKey.length; m++) key[m] = eventKey[m];
                                key[eventKey.length] = tmp[0];
                                this.eventIndices.remove(uniqueEventKey);
                                this.eventIndices.put(uniqueEventKey, key);
                            }
                        }
                        // The buffer holds the slots one after another, so entry counts {2,3} give
                        // 5 entries with slot 1 starting at index 2.
                        this.inputEventBuffer[placeIndex][uniqueDeviceId] = new double[totalEntries];
                        this.savedEventBuffer[placeIndex][uniqueDeviceId] = new double[totalEntries];
                    }
                    if(isJobStart) {
                        // A looping JobThread runs the unit; the period passed in is the place
                        // period or, for transitions, the base rate.
                        if ((mode == MODE_IS_SINGLE) && (updateMode == UPDATE_AT_DEVICE_RATE)) {
                            pln("Thread < "+fsm.getName()+" > : Started On "+new Date());
                            JobThread job = new JobThread(this, fsm, updateRate);
                            if(isPlace) this.placeThreads.put(new Integer(uniqueDeviceId), job);
                            else this.transitionThreads.put(new Integer(uniqueDeviceId), job);
                            job.start();
                        }
                        else if (mode == MODE_IS_SINGLE) {
                            pln("Thread < "+fsm.getName()+" > : Started On "+new Date());
                            Timer timer = new Timer();
                            JobTimerTask task = new JobTimerTask(this, fsm);
                            if(isPlace) this.placeTasks.put(new Integer(uniqueDeviceId), task);
                            else this.transitionTasks.put(new Integer(uniqueDeviceId), task);
                            if (updateMode == UPDATE_AT_FIXED_TIME)
                                timer.scheduleAtFixedRate(task, 100, updateRate);
                            else
                                timer.schedule(task, 100, updateRate);
                        }
                    }
                    break;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts one parallel unit's DAQ job once whatDaqs has released the item, polling every 50 ms
     * until then.
     */
    public class FsmJobThread extends java.lang.Thread {
        private transient PetriNetItem item = null;
        private transient DaqJob job = null;
        public FsmJobThread(PetriNetItem item, DaqJob job) {
            this.item = item;
            this.job = job;
        }
        public void run() {
            while(!this.item.releaseLock) {
                this.item.isSleepingFor(50);
            }
            // The job is started only once; a failure is printed and that unit stays idle.
            try { this.job.start(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
    /**
     * Runs one group of FSMs in passes until none of them reports that it wants to continue, then
     * ends the whole item through pnEnd.
     */
    public class JobGroupThread extends java.lang.Thread {
        private transient boolean isPlace = false;
        private transient int mode = MODE_IS_GROUP_SINGLE;
        private transient PetriNetItem item = null;
        private transient PetriNetEmulator pn = null;
        public JobGroupThread(boolean isPlace, int mode, PetriNetItem item, PetriNetEmulator pn) {
            this.isPlace = isPlace;
            this.mode = mode;
            this.item = item;
            this.pn = pn;
        }
        public void run() {
            boolean isBoth = this.mode == MODE_IS_GROUP_SINGLE;
            String name = isBoth?"Places and Transitions" : (this.isPlace?"Places":"Transitions");
            try {
                while ((!this.item.releaseLock) && (PetriNetItem.this.isSleepingFor(50))) ;
                boolean run = true;
                int pt = this.isPlace?0:1;
                boolean isDeviceCtl = false;
                // isDeviceDriven is filled by generateWhatDaqs during whatDaqs, before releaseLock
                // is set, so after the wait above it reflects the device tables. GROUP_SINGLE
                // checks both rows, while the other group modes check only their own.
                for(int i = 0; isBoth && (i < this.item.isDeviceDriven[0].length); i++) isDeviceCtl = isDeviceCtl || this.item.isDeviceDriven[0][i] ? true : false;
                for(int i = 0; isBoth && (i < this.item.isDeviceDriven[1].length); i++) isDeviceCtl = isDeviceCtl || this.item.isDeviceDriven[1][i] ? true : false;
                for(int i = 0; (!isBoth) && (i < this.item.isDeviceDriven[pt].length); i++) isDeviceCtl = isDeviceCtl || this.item.isDeviceDriven[pt][i] ? true : false;
                while (run) {
                    run = this.item.runGroup(this.isPlace, this.mode);
                    // The worker sleeps between passes only when no unit in its scope reads
                    // devices; otherwise passes follow each other with no sleep here.
                    if(run && !isDeviceCtl && (this.item.isSleepingFor(this.item.stateUpdate == 0? this.item.updateRate : this.item.stateUpdate))) ;
                }
                // Reached once every FSM has returned false. Passing true also cancels the
                // scheduler.
                this.item.pnEnd(true);
                this.item.pln("Thread < "+name+" > : Stopped On "+new Date());
            }
            catch (Exception e) {
                this.item.pln("Thread < "+name+" > : Stopped On "+new Date());
            }
        }
    }
    /**
     * Timer-driven form of JobGroupThread: each tick runs one pass over the group.
     */
    public class JobGroupTask extends TimerTask {
        private transient boolean isPlace = false;
        private transient boolean isDevice = false;
        private transient int mode = MODE_IS_GROUP_SINGLE;
        private transient PetriNetItem item = null;
        private transient PetriNetEmulator pn = null;
        public JobGroupTask(boolean isPlace, int mode, PetriNetItem item, PetriNetEmulator pn) {
            this.isPlace = isPlace;
            this.mode = mode;
            this.item = item;
            this.pn = pn;
        }
        private transient boolean isInit = false;
        public void run() {
            try {
                // On the first tick after release it works out once whether any unit in scope
                // reads devices.
                if(!this.isInit && this.item.releaseLock) {
                    boolean isBoth = this.mode == MODE_IS_GROUP_SINGLE;
                    this.isInit = true;
                    int pt = this.isPlace?0:1;
                    for(int i = 0; isBoth && (i < this.item.isDeviceDriven[0].length); i++) this.isDevice = this.isDevice || this.item.isDeviceDriven[0][i] ? true : false;
                    for(int i = 0; isBoth && (i < this.item.isDeviceDriven[1].length); i++) this.isDevice = this.isDevice || this.item.isDeviceDriven[1][i] ? true : false;
                    for(int i = 0; (!isBoth) && (i < this.item.isDeviceDriven[pt].length); i++) this.isDevice = this.isDevice || this.item.isDeviceDriven[pt][i] ? true : false;
                }
                // Before release each tick does nothing and reports true, so the task keeps firing
                // until whatDaqs releases the item.
                boolean run = this.item.releaseLock ? this.item.runGroup(this.isPlace, this.mode) : true;
                // A sleep inside the tick delays the timer's next run, so fixed-delay scheduling
                // adds this pause to the period.
                if(run && !this.isDevice && (this.item.isSleepingFor(this.item.stateUpdate == 0? this.item.updateRate : this.item.stateUpdate))) ;
                // Once no FSM wants to continue, pnEnd stops everything and cancels this task
                // through stopAll.
                if(!run) this.item.pnEnd(true);
            }
            catch (Exception e) { }
        }
    }
    /**
     * Executes each FSM of the group once in the order given by getIndices and returns whether any
     * of them wants to continue.
     */
    public boolean runGroup(boolean isPlace, int mode) throws Exception {
        try {
            boolean run = false;
            boolean isBoth = mode == MODE_IS_GROUP_SINGLE;
            int nelements[] = new int[] { pnEmulator.getNplaces(), pnEmulator.getNtransitions() } ;
            int index[] = getIndices(mode, isBoth ? nelements[0]+ nelements[1] : (isPlace) ? nelements[0] : nelements[1]);
            for(int i = 0; i < index.length; i++) {
                int ie = index[i];
                // In GROUP_SINGLE the places come first in one index range: with 3 places and 2
                // transitions, indices 0–2 are places, 3 is transition 0 and 4 is transition 1.
                int ind = isBoth ? (ie < nelements[0]) ? ie : ie-nelements[0]: ie;
                boolean isP = isBoth ? (ie < nelements[0]) : isPlace;
                boolean r = isP ? this.pnEmulator.getPlace(ind).getFsm().executeNoWait() : this.pnEmulator.getTransition(ind).getFsm().executeNoWait();
                // The FSM is executed before the OR, so every unit runs in every pass even after
                // one has already returned true.
                run = run || r;
            }
            return run;
        }
        catch (Exception e) {
            throw e;
        }
    }
    /**
     * Returns the indices 0..n-1 in order, or shuffled in random mode.
     */
    public int[] getIndices(int mode, int nelements) {
        int index[] = new int[nelements];
        double value[] = new double[nelements];
        for(int i = 0; i < nelements; i++) index[i] = i;
        if(mode != MODE_IS_GROUP_RANDOM) return index;
        // sort the indices by random keys to get a random order
        for(int i = 0; i < nelements; i++) value[i] = Math.random();
        // The pairwise swap sort orders by the random keys. For example, keys {0.7, 0.2, 0.5} end
        // as index order {1, 2, 0}; it takes n(n-1)/2 comparisons.
        for(int i = 0; i < nelements-1; i++)
            for(int j = i+1; j < nelements; j++) {
                if(value[i] > value[j]) {
                    double d = value[i];
                    int    in = index[i];
                    value[i] = value[j];
                    value[j] = d;
                    index[i] = index[j];
                    index[j] = in;
                }
            }
        return index;
    }
    /**
     * Runs one SINGLE-mode unit in a loop until its FSM stops or the thread is interrupted.
     */
    public class JobThread extends java.lang.Thread {
        private transient PetriNetItem item = null;
        private transient FsmEmulator fsm = null;
        private transient long period = 0;
        public JobThread(PetriNetItem item, FsmEmulator fsm, long period) {
            this.item = item;
            this.fsm = fsm;
            this.period = period;
        }
        public void run() {
            try {
                while ((!this.item.releaseLock) && (this.item.isSleepingFor(50))) ;
                while (this.fsm.executeNoWait() && this.item.isSleepingFor(this.period - (this.item.stateUpdate == 0? this.item.updateRate : this.item.stateUpdate))) ;
                this.item.pln("Thread < "+this.fsm.getName()+" > : Stopped On "+new Date());
            }
            catch (Exception e) {
                this.item.pln("Thread < "+this.fsm.getName()+" > : Stopped On "+new Date());
            }
        }
    }
    /**
     * Timer form of JobThread: each tick executes the FSM once, after release.
     */
    public class JobTimerTask extends TimerTask {
        private transient PetriNetItem item = null;
        private transient FsmEmulator fsm = null;
        public JobTimerTask(PetriNetItem item, FsmEmulator fsm) {
            this.item = item;
            this.fsm = fsm;
        }
        public void run() {
            try {
                // The result is discarded, so a stopped FSM does not cancel its task; stopAll
                // cancels it.
                boolean run = this.item.releaseLock ? this.fsm.executeNoWait() : true;
            }
            catch (Exception e) { }
        }
    }

    /**
     * Stops every kind of worker. releaseLock is cleared first, then all FSMs are stopped, threads
     * interrupted, timer tasks cancelled, parallel jobs stopped and remote DAQ users disconnected.
     */
    private void stopAll() {
        try {
            this.releaseLock = false;
            // Places may have no FSM attached, so they are checked for null; transitions are
            // stopped directly.
            for(int i = 0; i < this.pnEmulator.getNplaces(); i++)
                if(this.pnEmulator.getPlace(i).getFsm() != null) this.pnEmulator.getPlace(i).getFsm().stopFsm(true);
            for(int i = 0; i < this.pnEmulator.getNtransitions(); i++)
                this.pnEmulator.getTransition(i).getFsm().stopFsm(true);
        }
        catch (Exception e) { dbi("Stopping Fsms"); }
        // The reference is cleared even when interrupt throws.
        try { if(jobGroupThread != null) jobGroupThread.interrupt(); jobGroupThread = null; } catch (Exception e) { dbi("Stopping Group Thread"); }
        try { if(jobGroupTask != null) jobGroupTask.cancel(); jobGroupTask = null; } catch (Exception e) { dbi("Stopping Group Task"); }
        try {
            if(this.placeThreads != null) {
                Iterator iterator = this.placeThreads.values().iterator();
                while (iterator.hasNext()) {
                    JobThread job = null;
                    try { job = (JobThread)iterator.next(); job.interrupt(); } catch (Exception e) { }
                }
            }
        }
        catch (Exception e) { dbi("Stopping Place Threads"); }
        try {
            if(this.placeTasks != null) {
                Iterator iterator = this.placeTasks.values().iterator();
                while (iterator.hasNext()) {
                    JobTimerTask job = null;
                    try { job = (JobTimerTask)iterator.next(); job.cancel(); } catch (Exception e) { }
                }
            }
        }
        catch (Exception e) { dbi("Stopping Place Tasks"); }
        try {
            if(this.transitionThreads != null) {
                Iterator iterator = this.transitionThreads.values().iterator();
                while (iterator.hasNext()) {
                    JobThread job = null;
                    try { job = (JobThread)iterator.next(); job.interrupt(); } catch (Exception e) { }
                }
            }
        }
        catch (Exception e) { dbi("Stopping Transition Threads"); }
        try {
            if(this.transitionTasks != null) {
                Iterator iterator = this.transitionTasks.values().iterator();
                while (iterator.hasNext()) {
                    JobTimerTask job = null;
                    try { job = (JobTimerTask)iterator.next(); job.cancel(); } catch (Exception e) { }
                }
            }
        }
        catch (Exception e) { dbi("Stopping Transition Tasks"); }
        // Each job is stopped in its own try, so one failure does not keep the rest running.
        try {
            if(this.placeJobs != null) {
                Iterator iterator = this.placeJobs.values().iterator();
                while (iterator.hasNext()) {
                    DaqJob job = null;
                    try {
                        job = (DaqJob)iterator.next(); job.stop(); } catch (Exception e) { }
                }
            }
        }
        catch (Exception e) { dbi("Stopping Place Jobs"); }
        try {
            if(this.transitionJobs != null) {
                Iterator iterator = this.transitionJobs.values().iterator();
                while (iterator.hasNext()) {
                    DaqJob job = null;
                    try {
                        job = (DaqJob)iterator.next(); job.stop(); } catch (Exception e) { }
                }
            }
        }
        catch (Exception e) { dbi("Stopping Transition Jobs"); }
        try {
            if(this.daeServers!= null) {
                Iterator iterator = this.daeServers.iterator();
                while (iterator.hasNext()) {
                    DaqUser daqUser = null;
                    try {
                        daqUser = (DaqUser)iterator.next(); daqUser.disconnectDataAcquisitionServer(); } catch (Exception e) { }
                }
            }
        }
        catch (Exception e) { dbi("Disconnecting Remote Servers"); }
    }
    /**
     * Builds the identity string written into the start log entry from the scheduler's user and
     * the DAQ user's DAE.
     */
    private String getIdentity() {
        String userNumber = "Exception";
        try {
            String room = savedScheduler.getUser().getUserAccountName();
            String node = savedScheduler.getUser().getUserNode();
            String name = savedScheduler.getUser().getUserName();
            String dae  = DaqUser.get().getDAE();
            // Joined with underscores in the order account_node_name_dae.
            userNumber = room+"_"+node+"_"+name+"_"+dae;
        }
        catch (Exception e) { userNumber = ""+e; }
        return userNumber;
    }
    /**
     * Synchronized lazy creation of one DaqUser per item. The label from the first caller is kept,
     * so a user first made for "PetriNet" also serves the later "Setting" and "OneShotReading"
     * jobs.
     */
    private synchronized DaqUser getUser(String fsm) {
        return this.itemUser = this.itemUser == null ? new DaqUser(this.pnName+" : "+fsm+" : "+this) : this.itemUser;
    }

    /**
     * Next time at which updateLog writes. The initial zero makes the first call write at once.
     */
    private transient long nextUpdate = 0L;
    /**
     * Refreshes the running net's log entry at most once per hour, on the hour boundary measured
     * in epoch milliseconds.
     */
    public void updateLog() {
        long interval = 60*60*1000;
        long current = System.currentTimeMillis();
        if(current >= nextUpdate) {
            try {
                FsmDataBaseHandler.log(this.pnName, this.pnId, this.pnStarted, current);
            }
            catch (Exception e) { }
            // Rounds up to the next hour boundary: at 7,265,000 ms the remainder is 65,000, so the
            // next update is 10,800,000 ms.
            nextUpdate = current+interval-(current%interval);
        }
    }

    /**
     * Callback given by the scheduler. transmitDeviceData and sendWhatDaq deliver data through it,
     * and transmitDeviceData waits until it is set.
     */
    protected transient ReceiveData savedReceiveData = null;
    /**
     * Request id of this item's own job; receiveData calls completionCheck only for replies with
     * other ids.
     */
    private transient int savedId = -1;
    /**
     * Called by the scheduler to get the device requests. It records the callback, builds the
     * requests from every FSM's device table, and then releases all workers.
     */
    public Vector whatDaqs(int id, ReceiveData callback, DataSchedulerInterface dsi) {
        this.savedReceiveData = callback;
        this.savedId = id;
        // nWhatDaqs starts as the request count and is the capacity that setupCompletionParameters
        // later grows.
        Vector devs = generateWhatDaqs(id, this, dsi);
        this.nWhatDaqs = devs.size();
        // A net that reads no devices still submits exactly one fixed placeholder request, so the
        // job has something to collect.
        if(this.nWhatDaqs == 0) {
            AcceleratorDevicesItem dummyItem = new AcceleratorDevicesItem();
            dummyItem.addDevice(new AcceleratorDevice(125609,12,2,0));
            dummyItem.setUseDefaultLength(false);
            devs = dummyItem.whatDaqs(id, this, dsi);
            this.nWhatDaqs = 1;
        }
        // The release comes only after the device tables exist, because workers and retrieve calls
        // read them as soon as releaseLock is true.
        this.releaseLock = true;
        dbg(describe(devs));
        return devs;
    }
    /**
     * Debug description of the job. It calls pnName.trim(), so pnName must already be set by
     * initialize.
     */
    public String describe(Vector devs) {
        return " PnItem        = < "+this.pnName.trim()+" >\n Job Source    = "+this.savedScheduler.getSource()+"\n Job Event     = "+this.savedScheduler.getEvent()+"\n Job WhatDaqs  = "+devs+"\n Job EventList = "+this.eventsObserved+"\n Job TimerTask = "+false
            +"\n Job DeviceCtl = "+isDeviceControlled+"\n";
    }
    
    private transient HashMap deviceIndices = null; //  This is the map used to locate a device within a place/trans
    private transient boolean [][] isDeviceDriven = null; //  This array tells whether a place/trans reads devices
    protected transient boolean [][]isDataRequested = null; //  This is the array of info that tells when new data has been requested by a job
    protected transient boolean [][]isDataRetrieved = null; //  This is the array of info that tells when new data has been retrieved by a job
    protected transient int [][]currentState = null; //  This is the array of info that tells the current state for each device
    private transient boolean [][][]isDeviceFull = null; //  This array stores whether or not the devices are full in each place/trans
    private transient int [][][][]deviceStates = null; //  This array stores what states we are retrieving data at
    private transient boolean [][][]deviceIsRaw = null; //  This array stores what devices are raw or not
    private transient int [][][]deviceMinLen = null; //  This array stores the min lengths for raw devices
    private transient int [][][]deviceNentries = null; //  This array stores the number of data entries for each device
    private transient int [][][]deviceErrors = null; //  This array stores the current error count for each device
    /**
     * Device values for each unit laid out device after device, each device taking its
     * deviceNentries slots. fillQueue writes it and retrieveDeviceData copies it out.
     */
    private transient double inputDeviceBuffer[][][] = null;
    /**
     * Completion capacity reported to the scheduler; see setupCompletionParameters.
     */
    private transient int nWhatDaqs = 0;
    /**
     * Reply collector for the current ACL request; retrieveAclData replaces it on every call and
     * replyReceive feeds it.
     */
    private transient AclHandler aclHandler = null;
    /**
     * Builds all device tables and returns the request list for every non-parallel unit. A lock
     * mismatch reports a startup error and returns an empty list, so whatDaqs falls back to its
     * placeholder request.
     */
    private Vector generateWhatDaqs(int id, ReceiveData callback, DataSchedulerInterface dsi) {
        try {
            verifyLock();
        }
        catch (Exception ex) {
            handleStartupErrors(0, -4594);
            return new Vector();
        }
        Vector devices = new Vector();
        // The tables are recreated on every call, so the per-unit state from an earlier run is
        // dropped.
        this.deviceIndices = new HashMap();
        this.isDeviceDriven = new boolean[2][];
        this.isDataRequested = new boolean[2][];
        this.isDataRetrieved = new boolean[2][];
        this.currentState = new int[2][];
        this.isDeviceFull = new boolean[2][][];
        this.deviceStates = new int[2][][][];
        this.deviceIsRaw = new boolean[2][][];
        this.deviceMinLen = new int[2][][];
        this.deviceNentries = new int[2][][];
        this.deviceErrors = new int[2][][];
        this.inputDeviceBuffer = new double[2][][];

        for (int i = 0; i < 2; i++) {
            int mode = (i == 0) ? this.plaRunMode : this.traRunMode;
            int nunits = i == 0 ? pnEmulator.getNplaces(): pnEmulator.getNtransitions();
            // Parallel units read their devices inside their own FsmItem jobs, so their rows are
            // allocated but left unfilled.
            boolean isDeviceDriven = mode != MODE_IS_PARALLEL;
            this.isDeviceDriven[i] = new boolean[nunits];
            this.isDataRequested[i] = new boolean[nunits];
            this.isDataRetrieved[i] = new boolean[nunits];
            this.currentState[i] = new int[nunits];
            this.isDeviceFull[i] = new boolean[nunits][];
            this.deviceStates[i] = new int[nunits][][];
            this.deviceIsRaw[i] = new boolean[nunits][];
            this.deviceMinLen[i] = new int[nunits][];
            this.deviceNentries[i] = new int[nunits][];
            this.deviceErrors[i] = new int[nunits][];
            this.inputDeviceBuffer[i] = new double[nunits][];

            for (int j = 0; isDeviceDriven && (j < nunits); j++) {
                int uniqueId = i == 0 ? j : -j-1;
                int deviceData[] = i == 0 ? pnEmulator.getPlace(j).getFsm().getInputDeviceSource() : pnEmulator.getTransition(j).getFsm().getInputDeviceSource();
                // each device takes 256 entries: 8 descriptors followed by its data states
                int nelements    = deviceData == null ? 0 : deviceData.length/256;
                // Per-device fields are taken from the first eight entries of each block: device,
                // property, offset, length, raw flag, byte width, data state and entry count.
                int deviceIndex  [] = new int[nelements];
                int propertyIndex[] = new int[nelements];
                int offset       [] = new int[nelements];
                int length       [] = new int[nelements];
                int deviceIsRaw  [] = new int[nelements];
                int minLen       [] = new int[nelements];
                int nentries     [] = new int[nelements];
                int dataState    [] = new int[nelements];
                int dataStates   [][]=new int[nelements][];
                for (int k = 0; k < nelements; k++) {
                    deviceIndex  [k] = deviceData[256*k+0];
                    propertyIndex[k] = deviceData[256*k+1];
                    offset       [k] = deviceData[256*k+2];
                    length       [k] = deviceData[256*k+3];
                    deviceIsRaw  [k] = deviceData[256*k+4];
                    minLen       [k] = deviceData[256*k+5];
                    // A data state of zero means the device is read at the 500 ms default.
                    dataState    [k] = (deviceData[256*k+6]==0) ? (int)UPDATE_RATE : deviceData[256*k+6];
                    nentries     [k] = deviceData[256*k+7];
                    // Only positive values among the remaining 248 entries are kept, in order, so
                    // {3, 0, 5, -1} gives {3, 5}.
                    int nstates = 0;
                    for(int m = 256*k+8; m < 256*k+256; m++) {
                        nstates += deviceData[m] > 0 ? 1 : 0;
                    }
                    dataStates[k] = new int[nstates];
                    int n = 0;
                    for(int m = 256*k+8; m < 256*k+256; m++) {
                        if (deviceData[m] > 0) dataStates[k][n++] = deviceData[m];
                    }
                }
                // Units with no devices add no requests; the others are built by the overload
                // below, and their requests are appended in unit order.
                Vector devs = nelements == 0 ? new Vector() : generateWhatDaqs(uniqueId, deviceIndex, propertyIndex, offset, length, nentries, deviceIsRaw, dataState, minLen, dataStates, id, callback, dsi);
                for(int k = 0; k < devs.size(); k++) devices.add(devs.get(k));
            }
        }
        return devices;
    }
    /**
     * Registers one unit's devices: it marks the unit as device-driven with a pending request and
     * no current state, stores the per-device settings, sizes the unit's buffer and returns the
     * unit's requests.
     */
    private Vector generateWhatDaqs(int uniqueId, int deviceIndex[], int propertyIndex[], int offset[], int length[], int nentries[], int deviceIsRaw[], int dataState[], int minLen[], int dataStates[][], int id, ReceiveData callback, DataSchedulerInterface dsi) {
            int deviceId = uniqueId >= 0 ? 0 : 1;
            uniqueId = uniqueId >= 0 ? uniqueId : -uniqueId-1;
            int wrong = 0;
            int dataLength = 0;
            int nelements = deviceIndex.length;
            this.isDeviceDriven[deviceId][uniqueId] = true;
            this.isDataRequested[deviceId][uniqueId] = true;
            this.isDataRetrieved[deviceId][uniqueId] = false;
            // Current state -1 means that no state has been reported yet; isQueueFull and
            // isStateEmpty treat it specially.
            this.currentState[deviceId][uniqueId] = -1;
            this.isDeviceFull[deviceId][uniqueId] = new boolean[nelements];
            this.deviceNentries[deviceId][uniqueId] = new int[nelements];
            this.deviceIsRaw[deviceId][uniqueId] = new boolean[nelements];
            this.deviceMinLen[deviceId][uniqueId] = new int[nelements];
            this.deviceErrors[deviceId][uniqueId] = new int[nelements];
            this.deviceStates[deviceId][uniqueId] = new int[nelements][];
            for(int i = 0; i < nelements; i++) {
                this.isDeviceFull[deviceId][uniqueId][i] = false;
                this.deviceIsRaw[deviceId][uniqueId][i] = deviceIsRaw[i] > 0;
                this.deviceMinLen[deviceId][uniqueId][i] = minLen[i];
                this.deviceNentries[deviceId][uniqueId][i] = nentries[i];
                this.deviceStates[deviceId][uniqueId][i] = dataStates[i];
                dataLength += nentries[i];
            }
            // The buffer size is the sum of entry counts, so counts {2, 3, 1} give 6 entries.
            this.inputDeviceBuffer[deviceId][uniqueId] = new double[dataLength];
            AcceleratorDevicesItem firstItem = new AcceleratorDevicesItem();
            for (int j = 0; j < nelements; j++)
                    firstItem.addDevice(new AcceleratorDevice(deviceIndex[j],propertyIndex[j],length[j],offset[j]));
            firstItem.setUseDefaultLength(false);
            // The j-th descriptor is paired with the k1-th returned request, so the list must come
            // back in the order the devices were added.
            Vector  firstDevices = firstItem.whatDaqs(id, callback, dsi);
            int j = 0, k1 = 0;
            while (j < nelements) {
                WhatDaq whatDaq = (WhatDaq)firstDevices.get(k1);
                String deviceName = whatDaq.getDeviceName();
                DeltaTimeEvent deltaEvent = new DeltaTimeEvent(dataState[j]);
                String uniqueDeviceKey = generateUniqueKey(whatDaq);
                int defaultLength = whatDaq.getLength();
                int maxLength = whatDaq.getMaxLength();
                int minimumLength = whatDaq.getDefaultLength();
                // When the scheduler uses its default event, each request gets its own delta-time
                // event at its data state.
                if(getEvent(this.savedScheduler) instanceof DefaultDataEvent) {
                    whatDaq.setEvent(deltaEvent);
                    // The first device replaces the 500 default outright and later devices can
                    // only lower it: states {1000, 800} give 1000 and then 800.
                    this.updateRate = this.updateRate == UPDATE_RATE ? dataState[j] : Math.min(this.updateRate, dataState[j]);
                }
                // The length must lie between the default and the maximum and be a multiple of the
                // default. With a default of 4 and a maximum of 16, 8 passes, while 6, 2 and 20
                // fail.
                if ((defaultLength <= maxLength) && (defaultLength >= minimumLength) && (defaultLength%minimumLength == 0)) ;
                else {
                    try { handleStartupErrors(deviceIndex[j],-3314); } catch (Exception e) { pli("Handling StartUp Errors : "+e); }
                    wrong++;
                }
                // An unknown device name also counts as a startup error.
                if(deviceName == null) {
                    try { handleStartupErrors(deviceIndex[j],-4850); } catch (Exception e) { pli("Handling StartUp Errors : "+e); }
                    wrong++;
                }
                // The key map is shared by all units, so the same device in several units keeps
                // one request.
                if(!this.deviceIndices.containsKey(uniqueDeviceKey)) {
                    int uniqueDeviceIndex [][] = new int[][]{ {deviceId,uniqueId,j} };
                    this.deviceIndices.put(uniqueDeviceKey, uniqueDeviceIndex);
                }
                else {
                    // A repeat request is removed from the list; k1 is decremented so that the
                    // next descriptor still pairs with the next request. Its (row, unit, slot)
                    // triple is appended so that one reading fills every unit that uses it.
                    firstDevices.remove(k1--);
                    int uniqueDeviceIndex [][] = (int[][])this.deviceIndices.get(uniqueDeviceKey);
                    int uniqueDeviceKey1 [][] = new int[uniqueDeviceIndex.length+1][];
                    int tmp [][] = new int[][]{ {deviceId,uniqueId,j} };
                    for(int m = 0; m < uniqueDeviceIndex.length; m++) uniqueDeviceKey1[m] = uniqueDeviceIndex[m];
                    uniqueDeviceKey1[uniqueDeviceIndex.length] = tmp[0];
                    this.deviceIndices.remove(uniqueDeviceKey);
                    this.deviceIndices.put(uniqueDeviceKey, uniqueDeviceKey1);
                }
                j++;
                k1++;
            }
            // One bad device drops all of this unit's requests, although its flags and buffers
            // stay allocated.
            if (wrong > 0) firstDevices = new Vector();
            return firstDevices;
    }
    private DataEvent getEvent(DataScheduler sch) {
        return sch.getEvent();
    }

    /**
     * Builds the request used to hand a value to the receive-data callback. The state is written
     * into the caller's deviceData at entry 5 before the name is derived, so the caller sees that
     * entry changed.
     */
    private WhatDaq defineWhatDaq(int deviceData[], int state, int nentry, ReceiveData receiveData, DataSchedulerInterface scheduler, Scalable pnDevice) {
        int defaultLength = 0;
        int defaultPropertyType = 12;
        int defaultReqType = 0;
        deviceData[5] = state;
        String fsmName = FsmDefinitions.getFsmDeviceName(deviceData);
        return new WhatDaq(
            defaultReqType,
            defaultPropertyType,
            fsmName,
            -1,
            -1,
            defaultLength,
            8,
            0,
            4,
            8,
            0,
            new byte[20],
            defaultReqType,
            -1,
            nentry,
            receiveData,
            scheduler,
            (GenericRMITransferValueScalable)pnDevice);
    }
    private transient Boolean isTrue  = null;
    private transient Boolean isFalse = null;
    private transient HashMap eventIndices = null; //  This is the map used to locate an event within a place/trans
    private transient boolean [] isEventFull = null; //  This array stores whether or not an event is full or not
    private transient int [][][]eventNentries = null; //  This array stores the number of data entries for each event
    private transient double inputEventBuffer[][][] = null;
    private transient double savedEventBuffer[][][] = null;
    private transient Vector eventsObserved = null;
    /**
     * Tells whether this unit already has a slot for the event, whose id is in entry 5 and type in
     * entry 4 of the definition. An event with no key yet gives false.
     */
    private boolean isEventFound(int place, double event[]) {
        int placeIndex = place >= 0 ? 0 : 1;
        place = place >= 0 ? place : -place-1;
        int observed[][] = (int[][])this.eventIndices.get(generateUniqueKey((int)event[5], (int)event[4],0,0));
        boolean isFound = false;
        for(int i = 0; observed!=null && (i < observed.length); i++)
            isFound = isFound || ((placeIndex == observed[i][0]) && (place == observed[i][1]));
        return isFound;
    }
    /**
     * Adds a new event slot to a unit at run time, creating and observing the event if no unit had
     * it yet, and then grows the unit's event buffers by the slot's entry count.
     */
    private void addEventToCollection(int place, int definition[]) {
        int placeIndex = place >= 0 ? 0 : 1;
        place = place >= 0 ? place : -place-1;
        int type = definition[0];
        int identity = definition[1];
        int nentries = definition[2];
        // The new slot takes the next slot number, equal to the current slot count.
        int uniqueEventIndex= this.eventNentries[placeIndex][place].length;
        String uniqueEventKey = generateUniqueKey(identity,type,0,0);
        if (this.eventIndices.containsKey(uniqueEventKey)) {
            int uniqueEventKey1 [][] = new int[][] { {placeIndex,place,uniqueEventIndex} };
            int eventKey[][] = (int[][])this.eventIndices.get(uniqueEventKey);
            int key[][] = new int[eventKey.length+1][];
            for(int m = 0; m < eventKey.length; m++) key[m] = eventKey[m];
            key[eventKey.length] = uniqueEventKey1[0];
            this.eventIndices.put(uniqueEventKey, key);
        }
        else {
            int uniqueEventKey1 [][] = new int[][] { {placeIndex,place,uniqueEventIndex} };
            this.eventIndices.put(uniqueEventKey, uniqueEventKey1);
            if (type <= 1) {
                ClockEvent evt = new ClockEvent(identity, type == 0);
                evt.addObserver(this);
                this.eventsObserved.add(evt);
            }
            else {
                StateEvent evt = new StateEvent(identity, 0L, (byte)4);
                evt.addObserver(this);
                this.eventsObserved.add(evt);
            }
        }
        // Old entries are copied into arrays longer by nentries, so existing counts are kept and
        // the new entries start at zero.
        int oldEntries = 0;
        int events[] = new int[uniqueEventIndex+1];
        for(int m = 0; m < uniqueEventIndex; m++) {
            events[m]   = this.eventNentries[placeIndex][place][m];
            oldEntries += this.eventNentries[placeIndex][place][m];
        }
        double updated[] = new double[oldEntries+nentries];
        double oldSaved[] = new double[oldEntries+nentries];
        events[uniqueEventIndex] = nentries;
        for(int m = 0; m < oldEntries; m++) {
            updated[m] = this.inputEventBuffer[placeIndex][place][m];
            oldSaved[m] = this.savedEventBuffer[placeIndex][place][m];
        }
        this.eventNentries[placeIndex][place] = events;
        this.inputEventBuffer[placeIndex][place] = updated;
        this.savedEventBuffer[placeIndex][place] = oldSaved;
    }
    /**
     * Only detaches this item as an observer; the tables are left as they are.
     */
    private void stopEventCollection() {
        if(eventsObserved == null) return;
        Iterator iterator = this.eventsObserved.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof ClockEvent) ((ClockEvent)obj).deleteObserver(this);
            else if (obj instanceof StateEvent) ((StateEvent)obj).deleteObserver(this);
        }
    }

    /**
     * Entry point for device replies from the scheduler. The status is recorded first, raw devices
     * are decoded by isRaw, and scaled devices are converted through genericQueueRMI, which calls
     * queueRMI back.
     */
    public void receiveData(WhatDaq whatDaq, int identity, int error, int offset,  byte[] data, Date dataDate, CollectionContext ctx, boolean b) {
        setStatus(whatDaq,error);
        // isRaw fills the raw queues itself; the scaled path is taken unless every unit that maps
        // this device wants raw bytes.
        if(!isRaw(whatDaq,error,offset,data))
        whatDaq.genericQueueRMI(
            this, identity, error, offset, data, dataDate, ctx);
        // The item's own request id is left to the scheduler, and every other id is passed to the
        // disposition's completion check.
        if(identity != this.savedId)
        this.savedDisposition.completionCheck(identity);
    }
    /**
     * Receives scaled values, which may be a single Double, an array or a status word, and feeds
     * both the device queues and the immediate-read queues.
     */
    public void queueRMI(int identity, WhatDaq whatDaq,
        int event, int status, int repeatOffset, int offset, Date dataDate,
        CollectionContext ctx, GenericRMITransferValue result,
        Exception exception) {
        try {
            // The offset argument is passed on in fillQueue's error position, so a non-zero value
            // is treated there as a reading error.
            Object resVal = result==null?null:result.getValue();
            boolean isDouble = resVal instanceof Double;
            boolean isArray = resVal instanceof double[];
            boolean isStat = resVal instanceof BasicStatus;
            if(isDouble) {
                double value = ((Double)resVal).doubleValue();
                double data[] = new double[] { value };
                fillQueue(whatDaq, offset, data);
                fillDatumQueue(whatDaq, offset, data);
            }
            else if(isArray) {
                double data[] = (double[])resVal;
                fillQueue(whatDaq, offset, data);
                fillDatumQueue(whatDaq, offset, data);
            }
            else if(isStat) {
                double data[] = new double[] { ((BasicStatus)resVal).getRawInt() };
                fillQueue(whatDaq, offset, data);
                fillDatumQueue(whatDaq, offset, data);
            }
            else if(offset != 0)
                fillQueue(whatDaq, offset, new double[] { 0 });
            else if(offset == 0)
                pli("QueueRMI : ( "+whatDaq.getDeviceName()+" ) : Unknown Object Received = "+(resVal==null?null:resVal.getClass()));
        }
        catch (Exception e) { dbi("queueRMI : "+e); }
    }

    /**
     * Alarm callbacks are accepted and ignored.
     */
    public void analogAlarm(WhatDaq whatDaq, int arg1,
        int arg2, int arg3, Date dataDate, CollectionContext ctx,
        Object min, Exception exception){
    }
    /**
     * Single and array readings and settings all fill the device queue through the same path, with
     * the error passed along.
     */
    public void reading(WhatDaq whatDaq, int arg1,
        int arg2, int error, Date dataDate, CollectionContext ctx,
        double value, Exception exception){
        fillQueue(whatDaq, error, new double[] { value });
    }
    public void readings(WhatDaq whatDaq, int arg1,
        int arg2, int error, Date dataDate, CollectionContext ctx,
        double value[], Exception exception) {
        fillQueue(whatDaq, error, value);
    }
    public void setting(WhatDaq whatDaq, int arg1,
        int arg2, int error, Date dataDate, CollectionContext ctx,
        double value, Exception exception) {
        fillQueue(whatDaq, error, new double[] { value });
    }
    public void settings(WhatDaq whatDaq, int arg1,
        int arg2, int error, Date dataDate, CollectionContext ctx,
        double value[], Exception exception){
        fillQueue(whatDaq, error, value);
    }
      
    /**
     * The value is expected to be a BasicStatus; its raw integer becomes the single entry.
     */
    public void digitalStatus(WhatDaq whatDaq, int arg1,
        int arg2, int error, Date dataDate, CollectionContext ctx,
        Object value, Exception exception){
        fillQueue(whatDaq, error, new double[] { ((BasicStatus)value).getRawInt() });
    }
      
    /**
     * Observer callback for clock and state events; the data event is what updates the event
     * buffers.
     */
    public void update(DataEvent clockEvent, DataEvent dataEvent) {
        fillQueue(dataEvent);
    }
    public void digitalAlarm(WhatDaq whatDaq, int arg1,
        int arg2, int error, Date dataDate, CollectionContext ctx,
        Object value, Exception exception){
    }
    /**
     * Setting-completion callbacks. The five-argument form marks the setting as done with its
     * status, and handleSettings polls for that.
     */
    public void settingComplete(WhatDaq whatDaq, int arg1,
        int arg2, int error, Date dataDate, CollectionContext ctx){ }
    public void settingComplete(WhatDaq whatDaq, int arg1,
        int error, Date dataDate, CollectionContext ctx){
          fillQueue(whatDaq, error);
      }

    /**
     * Base pass period in milliseconds, set on start and possibly lowered by generateWhatDaqs.
     */
    public transient long updateRate = PetriNetItem.UPDATE_RATE;
    /**
     * When non-zero it replaces updateRate for pacing in every wait and sleep that checks it.
     */
    public long stateUpdate = 0;
    public void setStateUpdate(long stateUpdate) { this.stateUpdate = stateUpdate; }

    /**
     * Generic label lookup; always returns null.
     */
    public Object retrieve(String label, Object descriptor) throws Exception { return null; }
    
    /**
     * Immediate-read bookkeeping keyed "unit:device:property:offset:length". The requested map
     * holds {device, property, offset, length, state, type}, and the retrieved map holds the
     * latest values.
     */
    protected HashMap isDatumRequested = new HashMap();
    protected HashMap isDatumRetrieved = new HashMap();
    /**
     * Requests one device value outside the device tables and waits for it. The wait has two
     * phases: first until the new request replaces any older result, then until a result exists.
     * Each phase gives up after 600,000 ms of 25 ms sleeps.
     */
    public double[][] retrieveImmediateData(int indexS, int deviceIndex, int propertyIndex, int offset, int length, int state, int type) throws Exception {
        int jsleep = 0;
        boolean wasTransmitted = false;
        int spin=0;
        int spinTime = 25;
        // For example, unit 2 reading 7:12:0:4 uses the key "2:7:12:0:4".
        String key = ""+indexS+":"+generateUniqueKey(deviceIndex, propertyIndex, offset, length);
        // Entry 4, passed here as state, selects the path: 1 means raw bytes, decoded by
        // fillDatumQueue with entry 5 as the byte width; 0 means scaled values.
        putReq(key, new int[]{deviceIndex,propertyIndex,offset,length,state,type});
        spin = 0;
        // An older result still sits under the key while the new request is pending;
        // fillDatumQueue removes the request when the next reply arrives.
        while((!wasTransmitted) && (jsleep == 0) && containsReq(key) && containsRet(key)) {
            try {
                wasTransmitted = sleepCheck("<Wait Until Queue Is Empty>", spin++, spinTime, 600000);
            }
            catch(Exception e) {
                jsleep = 1;
                dbi("Device SLEEP Interrupted");
             }
        }
        spin = 0;
        // Waits for the first result when there was none before.
        while((!wasTransmitted) && (jsleep == 0) && (!containsRet(key))) {
            try {
                wasTransmitted = sleepCheck("<Wait Until Queue Is Filled>", spin++, spinTime, 600000);
            }
            catch(Exception e) {
                jsleep = 1;
                dbi("Device SLEEP Interrupted");
             }
        }
        // After a timeout this may be an older result, or null when nothing ever arrived.
        double vector[] = (double[])getRet(key);
        return vector == null ? null : new double[][] {vector, vector};
    }
    /**
     * Multi-device form of retrieveImmediateData. It registers all keys, waits while any key still
     * has a pending request next to an old result, then waits while any key has no result, and
     * concatenates the results in device order.
     */
    public double[][] retrieveImmediateData(int indexS, int deviceIndex[], int propertyIndex[], int offset[], int length[], int state[], int type[]) throws Exception {
       int jsleep = 0;
       boolean wasTransmitted = false;
       boolean test = true;
       int spin=0;
       int spinTime = 25;
       for(int i = 0; i < deviceIndex.length; i++) {
         String key = ""+indexS+":"+generateUniqueKey(deviceIndex[i], propertyIndex[i], offset[i], length[i]);
         putReq(key, new int[]{deviceIndex[i],propertyIndex[i],offset[i],length[i],state[i],type[i]});
       }
       spin=0;
       while((!wasTransmitted) && (jsleep == 0) && test) {
         test = false;
         for(int i = 0; (test == false) && (i < deviceIndex.length); i++) {
            String key = ""+indexS+":"+generateUniqueKey(deviceIndex[i], propertyIndex[i], offset[i], length[i]);
            test = containsReq(key) && containsRet(key);
         }
         if(test) {
           try {
               wasTransmitted = sleepCheck("<Wait Until Queue Is Empty>", spin++, spinTime, 600000);
           }
           catch(Exception e) {
               jsleep = 1;
               dbi("Device SLEEP Interrupted");
           }
         }
       }
       spin = 0;
       test = true;
       while((!wasTransmitted) && (jsleep == 0) && test) {
         test = false;
         for(int i = 0; (test == false) && (i < deviceIndex.length); i++) {
            String key = ""+indexS+":"+generateUniqueKey(deviceIndex[i], propertyIndex[i], offset[i], length[i]);
            test = !containsRet(key);
         }
         if(test) {
           try {
               wasTransmitted = sleepCheck("<Wait Until Queue Is Filled>", spin++, spinTime, 600000);
           }
           catch(Exception e) {
               jsleep = 1;
               dbi("Device SLEEP Interrupted");
           }
         }
       }
       // Results of 2 and 3 values give a 5-entry vector.
       Vector vectors = new Vector();
       int size = 0;
       for(int i = 0; i < deviceIndex.length; i++) {
         String key = ""+indexS+":"+generateUniqueKey(deviceIndex[i], propertyIndex[i], offset[i], length[i]);
         double vector[] = (double[])getRet(key);
         size += vector.length;
         vectors.add(vector);
       }

       double entryVector[] = new double[size];
       size = 0;
       for(int i = 0; i < deviceIndex.length; i++) {
           double vector[] = (double[])vectors.get(i);
           for(int j = 0; j < vector.length; j++) {
               entryVector[size++] = vector[j];
           }
       }
       return new double[][] {entryVector, entryVector};
    }
    /**
     * Returns a unit's device values for the given FSM state. It records the state, asks fillQueue
     * for fresh data, waits for the handshake and copies the buffer, or returns null when the unit
     * reads no devices or the wait is interrupted.
     */
    public double[][] retrieveDeviceData(int event, int state) throws Exception {
        int deviceId = event >= 0 ? 0 : 1;
        // Tested before the id is converted, so only place 0 refreshes the hourly log.
        boolean isFirstPlace = event == 0;
        event = event >= 0 ? event : -event-1;
        this.currentState[deviceId][event] = state;
        // Group run modes for the unit's own kind; group workers pace themselves, so undriven
        // units there do not wait at all.
        boolean isGroupMode = (deviceId == 0 && (this.plaRunMode == MODE_IS_GROUP_SINGLE || this.plaRunMode == MODE_IS_GROUP_SEQUENTIAL || this.plaRunMode == MODE_IS_GROUP_RANDOM))
                           || (deviceId == 1 && (this.traRunMode == MODE_IS_GROUP_SINGLE || this.traRunMode == MODE_IS_GROUP_SEQUENTIAL || this.traRunMode == MODE_IS_GROUP_RANDOM));
        boolean isNotDeviceCtl = (!this.isDeviceDriven[deviceId][event]) && isGroupMode;
        // true when no device of this place/trans is read in the current state
        boolean isStateIdle = !this.isDeviceDriven[deviceId][event] || isStateEmpty(deviceId, event);
        boolean wasTransmitted = false;
        boolean test           = false;
        long sleepTime  = stateUpdate == 0? updateRate : stateUpdate;
        // Poll interval of one fifth of updateRate and at least 50 ms; stateUpdate is not used
        // here.
        int threadSleep = Math.max((int)(updateRate/5),50);
        // Raising the request makes the next reply reset the queue for this state; see fillQueue.
        this.isDataRequested[deviceId][event] = true;
        
        if(this.isLogUpdated && isFirstPlace) updateLog();
        int spin = 0;
        // Phase 1: data from the previous request is still marked as retrieved, so this waits
        // until a new reply takes up the request and clears both flags.
        while(this.releaseLock && (!wasTransmitted) && (!isNotDeviceCtl) && (!isStateIdle) && (!test) && this.isDataRetrieved[deviceId][event] && this.isDataRequested[deviceId][event]) {
            try {
                wasTransmitted = sleepCheck("<Wait Until Queue Is Emptied>", spin++, threadSleep, 600000);
            }
            catch(Exception e) {
                test = true;
                dbi("Device SLEEP Interrupted");
             }
        }
        spin = 0;
        // Phase 2: waits until every device read in this state has delivered; fillQueue sets
        // isDataRetrieved when the queue is full.
        while(this.releaseLock && (!wasTransmitted) && (!isNotDeviceCtl) && (!isStateIdle) && (!test) && (!this.isDataRetrieved[deviceId][event])) {
            try {
                wasTransmitted = sleepCheck("<Wait Until Queue Is Filled>", spin++, threadSleep, 600000);
            }
            catch(Exception e) {
                test = true;
                dbi("Device SLEEP Interrupted");
             }
        }
        // A state in which no device is read sleeps one pacing period instead of waiting; in group
        // modes undriven units skip even this.
        if (this.releaseLock && (!isNotDeviceCtl) && isStateIdle)
        try {
            Thread.sleep(sleepTime);
        }
        catch(Exception e) {
            test = true;
            dbi("Device SLEEP Interrupted");
         }
        // The copy keeps the FSM's vector from changing while later replies write into the buffer.
        double entryVector[] = (!test) && this.isDeviceDriven[deviceId][event] ? new double[this.inputDeviceBuffer[deviceId][event].length] : null;
        for(int i = 0; (!test) && (this.isDeviceDriven[deviceId][event]) && (i < entryVector.length); i++) {
            entryVector[i] = this.inputDeviceBuffer[deviceId][event][i];
        }
        return new double[][] {entryVector, entryVector};
    }
    /**
     * Returns false only when interrupted, which lets the wait loops use it as their condition. A
     * zero or negative time returns true without sleeping.
     */
    public boolean isSleepingFor(long sleepTime) {
        boolean test = true;
        try {
            if (sleepTime > 0) Thread.sleep(sleepTime);
        }
        catch(Exception e) { test = false; }
        return test;
    }
    /**
     * Sleeps one spin and reports true once spin × spinTime reaches timeOut. With 25 ms spins and
     * 600,000 ms that happens at spin 24,000. An interrupt is rethrown, and callers treat it as an
     * abort.
     */
    private boolean sleepCheck(String name,  int spin, int spinTime, int timeOut) throws Exception{
        try {
          Thread.sleep(spinTime);
          boolean sleepValue = (spin*spinTime >= timeOut);
          if(sleepValue) pli("Forcing Exit Of "+name+" Thread At "+(new Date()));
          return sleepValue;
        }
        catch (Exception e) { throw e; }
    }
    /**
     * Registers an event for this unit on first use and then reads the unit's event buffer.
     */
    public double[][] retrieveEventData(int event, double eventDefinition[]) throws Exception {
        try {
            if (!isEventFound(event,eventDefinition)) {
                // The entry count is definition[1] × definition[2]; for example, 2 and 3 give 6
                // entries.
                addEventToCollection(event, new int[] {(int)eventDefinition[4],(int)eventDefinition[5],(int)(eventDefinition[1]*eventDefinition[2])});
            }
            return retrieveEventData(event);
        }
        catch (Exception e) { throw e; }
    }
    /**
     * Reads a unit's event entries. Clock entries hold a negative running count and are returned
     * as ticks since the last read; state entries are returned as the last state.
     */
    public double[][] retrieveEventData(int event) throws Exception{
        int placeIndex = event >= 0 ? 0 : 1;
        event = event >= 0 ? event : -event-1;
        int nunits = placeIndex == 0 ? pnEmulator.getPlace(event).getFsm().getInputEventSize() : pnEmulator.getTransition(event).getFsm().getInputEventSize();
        double entryVector[] = nunits > 0? new double[nunits] : null;
        for(int k = 0; k < nunits; k++) {
            // For example, an input of -5 with saved 3 returns 2 and saves 5; a first read of -5
            // returns 5. An entry that never ticked stays 0.
            boolean isClocked = this.inputEventBuffer[placeIndex][event][k] < 0;
            entryVector[k] = isClocked ? -this.savedEventBuffer[placeIndex][event][k]-this.inputEventBuffer[placeIndex][event][k] : this.inputEventBuffer[placeIndex][event][k];
            this.savedEventBuffer[placeIndex][event][k] = isClocked ? -this.inputEventBuffer[placeIndex][event][k] : this.inputEventBuffer[placeIndex][event][k];
        }
        return new double[][] {entryVector, entryVector};
    }
    /**
     * Copies the unit's user buffer after any writer has finished, holding the busy flag while
     * copying. It returns null if the wait is interrupted.
     */
    public double[][] retrieveUserData(int event) throws Exception{
       boolean test = false;
       int placeIndex = event >= 0 ? 0 : 1;
       event = event >= 0 ? event : -event-1;
       int sleepTime = stateUpdate == 0? (int)updateRate : (int)stateUpdate;
       int threadSleep = Math.max((sleepTime/5),50);
       while((!test) && this.releaseLock && this.isUserTransmitting[placeIndex][event]) {
           try {
               Thread.sleep(threadSleep);
                  }
           catch(Exception e) {
               test = true;
               dbi("User SLEEP Interrupted");
          }
       }
       // The flag is set even after the wait ended because releaseLock dropped.
       this.isUserTransmitting[placeIndex][event] = true;
       double entryVector[] = !test ? new double[this.inputUserBuffer[placeIndex][event].length] : null;
       for(int i = 0; (!test) && (i < entryVector.length); i++) {
            entryVector[i] = this.inputUserBuffer[placeIndex][event][i];
        }
        this.isUserTransmitting[placeIndex][event] = false;
        return new double[][] {entryVector, entryVector};
    }

    /**
     * Same handshake as retrieveUserData, applied to the external buffer and its flag.
     */
    public double[][] retrieveExternalData(int event) throws Exception {
       boolean test = false;
       int placeIndex = event >= 0 ? 0 : 1;
       event = event >= 0 ? event : -event-1;
       int sleepTime = stateUpdate == 0? (int)updateRate : (int)stateUpdate;
       int threadSleep = Math.max((sleepTime/5),50);
       while((!test) && this.releaseLock && this.isExternalTransmitting[placeIndex][event]) {
           try {
               Thread.sleep(threadSleep);
                  }
           catch(Exception e) {
               test = true;
               dbi("User SLEEP Interrupted");
          }
       }
       this.isExternalTransmitting[placeIndex][event] = true;
       double entryVector[] = !test ? new double[this.inputExternalBuffer[placeIndex][event].length] : null;
       for(int i = 0; (!test) && (i < entryVector.length); i++) {
            entryVector[i] = this.inputExternalBuffer[placeIndex][event][i];
        }
        this.isExternalTransmitting[placeIndex][event] = false;
        return new double[][] {entryVector, entryVector};
    }

    /**
     * Reads values from the database under the given condition. A failure is reported to the
     * client as a reading error and then rethrown to the FSM.
     */
    public double[][] retrieveDataBaseData(int event, String condition, int propertyIndex[]) throws Exception {
        double entryVector[] = null;
        try {
            entryVector = FsmDataBaseHandler.read(condition, propertyIndex);
        }
        catch (Exception e) {
            dbi("Reading DB : "+condition+" : "+e);
            handleReadingErrors(-4,0,(int)FsmDefinitions.translateException(-4,e));
            throw e;
        }
        return new double[][] {entryVector, entryVector};
    }
    /**
     * Reads values from a named file; a failure is reported as a reading error and rethrown.
     */
    public double[][] retrieveFileData(int event, String name) throws Exception {
        double entryVector[] = null;
        try {
            entryVector = FsmDefinitions.readFile(name);
        }
        catch (Exception e) {
            dbi("Reading FILE : "+name+" : "+e);
            handleReadingErrors(-18,0,(int)FsmDefinitions.translateException(-18,e));
            throw e;
        }
        return new double[][] {entryVector, entryVector};
    }
    public double[][] retrieveXmlRpcData(int event, String server, String method, Object params) throws Exception {
        double entryVector[] = null;
        try {
            XmlRpcClient xmlRpcClient = new XmlRpcClient("http://"+server);
            entryVector = FsmDefinitions.XmlRpc.data(xmlRpcClient.execute(method, (Vector)params));
        }
        catch (Exception e) {
            dbi("Reading XMLRPC : "+server+" : "+e);
            handleReadingErrors(-20,0,(int)FsmDefinitions.translateException(-20,e));
            throw e;
        }
        return new double[][] {entryVector, entryVector};
    }
    /**
     * Sends an ACNET request or USM and, for requests, waits for the reply and converts it to
     * doubles. A USM returns {0} without waiting.
     */
    public double[][] retrieveAcnetData(int type, FsmDefinitions.RunAcnet acnetRun) throws Exception {
        double entryVector[] = new double[] {0};
        try {
            // One connection is opened on first use with that request's taskFrom, and every later
            // ACNET or ACL call reuses it.
            this.pnConnection = this.pnConnection == null ? AcnetInterface.connect(acnetRun.taskFrom) : this.pnConnection;
            AcnetConnection reqSock = this.pnConnection;
            AcnetConnection.AcnetSendRequest res;
            byte []u = acnetRun.compressBytes();
            int len = u.length;
            // An odd byte count is cut by one, so 7 bytes send 6.
            len = ((len%2) == 1) ? len -1 : len;
            if(acnetRun.isUsm) {
                res=reqSock.acnetSendUSM(acnetRun.nodeTo,acnetRun.taskTo,u,len,0);
            }
            else {
                res=reqSock.acnetSendRequest(acnetRun.nodeTo,acnetRun.taskTo,u,len,0,
                acnetRun.isMult,this,acnetRun.isTout,acnetRun.isMout,acnetRun.timeout);
            }
            // Cleared before transmit, so the wait below sees only a reply to this request.
            isReplyReceived = false;
            boolean status=res.transmit();
            int status2=res.getSendRequestStatus();
            // A non-zero send status is kept; otherwise a failed transmit becomes one fixed error
            // code.
            status2 = (status2!=0)?status2:((status)?0:-12799);
            if (status && status2==0 && !acnetRun.isUsm) {
                // Polls every 50 ms with no limit of its own; only replyReceive or replyTimeout
                // ends it.
                while (!isReplyReceived) {
                    try {
                        Thread.sleep(50);
                    }
                    catch(Exception e) { };
                }
                entryVector = Conversions.convertObjectToDoubles(this.replyData.firstElement());
            }
        }
        catch (Exception e) {
            pli("Writing Acnet ( "+acnetRun.nodeTo+" : "+acnetRun.taskTo+" ) : "+e);
            handleReadingErrors(-8,0,(int)FsmDefinitions.translateException(-8,e));
            throw e;
        }
        return new double[][] {entryVector, entryVector};
    }
    /**
     * Sends an ACL request through ACNET and waits for the ACLD reply, which is decoded into a
     * fresh AclHandler.
     */
    public double[][] retrieveAclData(int type, FsmDefinitions.RunAcl acl) throws Exception {
        double entryVector[] = null;
        try {
            this.pnConnection = this.pnConnection == null ? AcnetInterface.connect(acl.taskFrom) : this.pnConnection;
            this.aclHandler = new AclHandler();
            AcnetConnection reqSock = this.pnConnection;
            AcnetConnection.AcnetSendRequest res;
            byte[] command = acl.compressBytes();
            int len = command.length;
            // The flags fill the same argument positions as isMult, isTout and isMout in
            // retrieveAcnetData: single reply, with timeout, and a 60,000 ms limit.
            boolean[] acnetFlags = new boolean[] { false, false, true, false };
            res = acnetFlags[0] ? reqSock.acnetSendUSM(acl.nodeTo, acl.taskTo, command, len, 0) :
                                      reqSock.acnetSendRequest(acl.nodeTo, acl.taskTo, command, len, 0, acnetFlags[1], this, acnetFlags[2], acnetFlags[3], 60000);
            boolean status = res.transmit();
            int status2 = res.getSendRequestStatus();
            if (status && status2 == 0) {
                // Ends when the handler sees an ExecuteScript reply, when decoding fails in
                // replyReceive, or on timeout.
                while (!aclHandler.isReplyReceived) {
                    try {
                        Thread.sleep(50);
                    }
                    catch(Exception e) { };
                }
                String reply = "";
                // Pairs are joined as name:value with no separator between them, so (a, 1) and (b,
                // 2) give "a:1b:2".
                for(int i = 0; i < aclHandler.replyData.size(); i++) {
                    String value[] = (String[])aclHandler.replyData.get(i);
                    reply += value[0]+":"+value[1];
                }
                this.aclHandler = null;
                entryVector = Conversions.convertObjectToDoubles(reply);
            }
        }
        catch (Exception e) {
            pln("Reading ACL : "+acl.nodeFrom+" : "+e);
            e.printStackTrace();
            handleReadingErrors(-21,0,(int)FsmDefinitions.translateException(-21,e));
            throw e;
        }
        return new double[][] {entryVector, entryVector};
    }
    /**
     * Reads persistent values either for the calling place's own net or for another net encoded in
     * a negative condition.
     */
    public double[][] retrievePersistentData(int type, int condition) throws Exception {
        double entryVector[] = null;
        int indexS = 0;
        indexS = type >= 0 ? 0 : 1;
        type   = type >= 0 ? type : -type-1;
        indexS = (indexS == 0) ? this.pnEmulator.getPlace(type).getId() : 0;
        // A negative condition packs the net id and the condition number: -196615 gives net 3 and
        // condition 7, because 196615 = 3 × 65536 + 7. A transition with a non-negative condition
        // has id 0, so nothing is read and null is returned.
        int pnId = (condition < 0) ? -condition/65536 : indexS;
        condition = (condition < 0) ? -condition%65536 : condition;
        try {
            if (pnId > 0)
                entryVector = FsmDataBaseHandler.getPersistent(pnId, condition);
        }
        catch (Exception e) {
            dbi("Reading Persistent : ( "+pnId+" : "+condition+" ) : "+e);
            handleReadingErrors(-10,0,(int)FsmDefinitions.translateException(-10,e));
            throw e;
        }
        return new double[][] {entryVector, entryVector};
    }

    /**
     * Cache of scaling objects keyed "indexS : deviceIndex", shared by the scale and unscale
     * paths.
     */
    protected transient HashMap deviceScaling = null;
    /**
     * Scales raw values only when indexS is above 0 and page is 1; every other case returns zeros
     * of the same length.
     */
    public double[][] retrieveScaledData(int type, int indexS, int deviceIndex, int propertyIndex, int offset, int page, double rawData[]) throws Exception {
        double data[] = new double[rawData.length];
        if(deviceScaling == null) deviceScaling = new HashMap();
        synchronized(deviceScaling) {
            try {
                boolean isDevCtl = indexS > 0;
                String deviceKey = ""+indexS+" : "+deviceIndex;
                if(isDevCtl && !deviceScaling.containsKey(deviceKey)) deviceScaling.put(deviceKey, new ReadSetScaling(indexS, deviceIndex));
                ReadSetScaling scaling = (ReadSetScaling)deviceScaling.get(deviceKey);
                for(int i = 0; isDevCtl && (i < rawData.length); i++)
                    switch (page) {
                        case 1:
                            data[i] = scale(scaling,rawData[i]);
                            break;
                        default:
                            break;
                    }
            }
            catch(Exception e) {
                dbi("Retrieving Scaled Data ( "+indexS+" : "+deviceIndex+" ) : "+e);
                handleReadingErrors(-11,0,(int)FsmDefinitions.translateException(-11,e));
                throw e;
            }
        }
        return new double[][] {data, data};
    }
    /**
     * Uses pdpucu when the primary index is 46, and the generic scale of the integer-cast value
     * otherwise.
     */
    private double scale(ReadSetScaling scaling, double rawValue) throws Exception {
        double result = 0;
        try {
            switch (scaling.getPrimaryIndex()) {
                case 46:
                    result = scaling.pdpucu(rawValue);
                    break;
                default:
                    result = (Double)scaling.scale((int)rawValue);
            }
        }
        catch (Exception e) { throw e; }
        return result;
    }
    /**
     * Converts physical values to raw for property index 1; other property indices return zeros.
     * Unlike the scaling path, a scaling object is created even when indexS is 0.
     */
    public double[][] retrieveUnScaledData(int type, int indexS, int deviceIndex, int propertyIndex, double physicalData[]) throws Exception {
        double data[] = new double[physicalData.length];
        if(deviceScaling == null) deviceScaling = new HashMap();
        synchronized(deviceScaling) {
            try {
                String deviceKey = ""+indexS+" : "+deviceIndex;
                if(!deviceScaling.containsKey(deviceKey)) deviceScaling.put(deviceKey, new ReadSetScaling(indexS, deviceIndex));
                ReadSetScaling scaling = (ReadSetScaling)deviceScaling.get(deviceKey);
                for(int i = 0; i < physicalData.length; i++)
                    switch (propertyIndex) {
                        case 1:
                            data[i] = unscale(scaling,new Double(physicalData[i]));
                            break;
                        default:
                            break;
                    }
            }
            catch(Exception e) {
                dbi("Retrieving UnScaled Data ( "+indexS+" : "+deviceIndex+" ) : "+e);
                handleReadingErrors(-12,0,(int)FsmDefinitions.translateException(-12,e));
                throw e;
            }
        }
        return new double[][] {data, data};
    }
    /**
     * Mirrors scale: pdcupu for primary index 46 and the generic unscale otherwise.
     */
    private int unscale(ReadSetScaling scaling, Object physicalValue) throws Exception {
        int result = 0;
        try {
            switch (scaling.getPrimaryIndex()) {
                case 46:
                    result= (int)scaling.pdcupu(((Double)physicalValue).doubleValue());
                    break;
                default:
                    result= scaling.unscale(physicalValue);
            }
        }
        catch (Exception e) { throw e; }
        return result;
    }
    /**
     * Reads several devices once through a short-lived local job and blocks until it completes.
     * Results are written straight into the array returned here, sized by the sum of states.
     */
    public double[][] retrieveOneShotData(int indexS, int nelements, int deviceIndex[], int propertyIndex[], int offset[], int length[], int page[], int type[], int states[]) throws Exception {
        int nentries = 0;
        for(int i = 0; i < nelements; i++) nentries += states[i];
        double data[] = new double[nentries];
        // With no devices it returns null before any job is built.
        if(nelements == 0) return null;
        try {
            DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
            DaqUser daqUser = getUser("OneShotReading");
            AcceleratorSource source = new AcceleratorSource();
            // The disposition keeps the data array and fills it as replies arrive.
            OneShotDisposition disposition = new OneShotDisposition(indexS, nelements, deviceIndex, propertyIndex, offset, length, page, type, states, data);
            OnceImmediateEvent event = new OnceImmediateEvent();
            AcceleratorDevicesItem deviceItem = new AcceleratorDevicesItem();
            for(int i = 0; i < nelements; i++) deviceItem.addDevice(new AcceleratorDevice(deviceIndex[i],propertyIndex[i],length[i],offset[i]));
            deviceItem.setUseDefaultLength(false);
            DaqJob job = new DaqJob(source, disposition, deviceItem, event, daqUser, jobControl);
            job.setLocalJob();
            job.start();
            job.waitForCompletion();
        }
        catch (Exception e) {
            dbi("Retrieving OneShot Data ( "+deviceIndex[0]+" : "+propertyIndex[0]+" ) : "+e);
            throw e;
        }
        return new double[][] {data,data};
    }
    /**
     * Repeating multi-shot jobs keyed by identity plus device keys, each stored with its
     * disposition as {disposition, job}.
     */
    protected transient HashMap multiDevices = null;
    /**
     * Stops every multi-shot job, for example from pnEnd; any failure is rethrown.
     */
    public void stopMultiJobs() throws Exception {
        try {
            if(this.multiDevices == null) return;
            Iterator iterator = this.multiDevices.values().iterator();
            while (iterator.hasNext()) {
                ((DaqJob)((Object []) iterator.next())[1]).stop();
            }
        }
        catch(Exception e) { throw e; }
    }
    /**
     * Reads several devices through a repeating job that is started on the first call and reused
     * afterwards, then waits for a fresh set with the same two-phase handshake as
     * retrieveDeviceData, using the disposition's flags.
     */
    public double[][] retrieveMultiShotData(int identity, int nelements, int deviceIndex[], int propertyIndex[], int offset[], int length[], int page[], int type[], int state[], int states[]) throws Exception {
        double data[] = new double[]{};
        if(nelements == 0 || deviceIndex == null || deviceIndex.length == 0) return null;
        try {
            if(this.multiDevices == null) multiDevices = new HashMap();
            MultiShotDisposition disposition = null;
            Object objs[] = null;
            String key = "";
            // The key is the identity repeated before each device key, so one unit with the same
            // devices shares one job.
            for(int i1 = 0; i1 < nelements; i1++) key += ""+identity+generateUniqueKey(deviceIndex[i1], propertyIndex[i1], offset[i1], length[i1]);
            synchronized(multiDevices) {
                if(this.multiDevices.containsKey(key)) {
                    disposition = (MultiShotDisposition)((Object [])this.multiDevices.get(key))[0];
                }
                else {
                //  Starting MULTISHOT Job
                    DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
                    DaqUser daqUser = getUser("MultiShotReading");
                    AcceleratorSource source = new AcceleratorSource();
                    disposition = new MultiShotDisposition(identity, nelements, deviceIndex, propertyIndex, offset, length, page, type, states);
                    int minRate = 0;
                    // Zero states are replaced by updateRate in the caller's array, and the job
                    // runs at the smallest state: {0, 200, 400} with a base of 500 gives {500,
                    // 200, 400} and a period of 200.
                    for(int i1 = 0; i1 < nelements; i1++) state[i1] = state[i1] == 0? (int)this.updateRate : state[i1];
                    for(int i1 = 0; i1 < nelements; i1++) minRate = i1 == 0? state[i1] : Math.min(minRate, state[i1]);
                    DeltaTimeEvent event = new DeltaTimeEvent(minRate == 0 ? this.updateRate : minRate);
                    AcceleratorDevicesItem deviceItem = new AcceleratorDevicesItem();
                    for(int i1 = 0; i1 < nelements; i1++) deviceItem.addDevice(new AcceleratorDevice(deviceIndex[i1],propertyIndex[i1],length[i1],offset[i1]));
                    deviceItem.setUseDefaultLength(false);
                    DaqJob job = new DaqJob(source, disposition, deviceItem, event, daqUser, jobControl);
                    job.setLocalJob();
                    objs = new Object[] { disposition, job };
                    this.multiDevices.put(key, objs);
                    job.start();
                }
            }
            boolean wasTransmitted = false;
            boolean test           = false;
            int threadSleep = Math.max((int)(updateRate/5),50);

            // Raising the request makes the disposition's next reply reset its queue.
            disposition.isDataRequested = true;
                int spin = 0;
                while((!wasTransmitted) && this.releaseLock && (!test) && disposition.isDataRetrieved && disposition.isDataRequested) {
                    try {
                        wasTransmitted = sleepCheck("MShot : <Wait Until Queue Is Empty>", spin++, threadSleep, 600000);
                    }
                    catch(Exception e) {
                        test = true;
                        dbi("Device SLEEP Interrupted");
                     }
                }
                spin = 0;
                while((!wasTransmitted) && this.releaseLock && (!test) && (!disposition.isDataRetrieved)) {
                    try {
                        wasTransmitted = sleepCheck("MShot : <Wait Until Queue Is Filled>", spin++, threadSleep, 600000);
                    }
                    catch(Exception e) {
                        test = true;
                        dbi("Device SLEEP Interrupted");
                     }
                }
            double entryVector[] = !test ? new double[disposition.inputDeviceBuffer.length] : null;
            for(int i1 = 0; (!test) && (i1 < entryVector.length); i1++) {
                entryVector[i1] = disposition.inputDeviceBuffer[i1];
            }
            return new double[][] {entryVector,entryVector};
        }
        catch (Exception e) {
            pli("Retrieving MultiShot Data ( "+deviceIndex[0]+" : "+propertyIndex[0]+" ) : "+e);
            throw e;
        }
    }
    /**
     * Sends one FSM output value to the client as if it were a device reading, after the
     * isDataTransmitted filter. indexS becomes the state encoded in the device name and selects
     * the completion slot.
     */
    public void transmitDeviceData(int deviceData[], int indexS, int error, double rawData) throws Exception {
        if(!isDataTransmitted(deviceData, indexS)) return;
        int jsleep = 0; //  This is a sleep exception flag
        Date dataDate = new Date();
        DataSchedulerInterface scheduler = this.savedScheduler;
        int identity = -1;
        PnScaling scaling=new PnScaling("units");
        WhatDaq whatDaq = defineWhatDaq(deviceData, indexS, 0, this.savedReceiveData, scheduler, scaling);
        // Each distinct device name gets a stable slot; see setupCompletionParameters.
        int index = setupCompletionParameters(whatDaq.getDeviceName());
        whatDaq.setReceiveDataId(index);
        whatDaq.setError(error);
        whatDaq.setGenericId(identity);
        whatDaq.genericIndex = genericIndex;

        // Waits until whatDaqs has stored the callback; an interrupt skips the send.
        while(jsleep == 0 && (this.savedReceiveData==null)) {
            try {
                Thread.sleep(50);
            }
            catch(Exception e) {
                jsleep = 1;
                dbi("Transmit SLEEP Interrupted");
            }
        }

        try {
            if (jsleep == 0) {
                if(this.savedReceiveData == null) pli("Null ReceiveData Detected");
                else sendWhatDaq(whatDaq, index, error, rawData, scaling, dataDate);
            }
        }
        catch (AcnetException e) {
            throw e;
        }
    }
    /**
     * Sends each entry of rawData as its own state index, from 0 upward, each through the same
     * filter.
     */
    public void transmitDeviceData(int deviceData[], int error, double rawData[]) throws Exception {
        int jsleep = 0; //  This is a sleep exception flag
        Date dataDate = new Date();
        DataSchedulerInterface scheduler = this.savedScheduler;
        int identity = -1;
        PnScaling scaling=new PnScaling("units");
        while(jsleep == 0 && (this.savedReceiveData==null)) {
            try {
                Thread.sleep(50);
            }
            catch(Exception e) {
                jsleep = 1;
                dbi("Transmit SLEEP Interrupted");
            }
        }

        try {
            if (jsleep == 0) {
                if(this.savedReceiveData == null) pli("Null ReceiveData Detected");
                else {
                        for(int indexS = 0; indexS < rawData.length; indexS++) {
                        if(!isDataTransmitted(deviceData,indexS)) continue;
                        WhatDaq whatDaq = defineWhatDaq(deviceData, indexS, 0, this.savedReceiveData, scheduler, scaling);
                        int index = setupCompletionParameters(whatDaq.getDeviceName());
                        whatDaq.setReceiveDataId(index);
                        whatDaq.genericIndex = genericIndex;
                        whatDaq.setGenericId(identity);
                        sendWhatDaq(whatDaq, index, error, rawData[indexS], scaling, dataDate);
                    }
                }
            }
        }
        catch (AcnetException e) {
            throw e;
        }
    }
    /**
     * Synchronized so that values reach the callback one at a time. The double is turned into
     * bytes by PnScaling and delivered at offset 0.
     */
    private synchronized void sendWhatDaq(WhatDaq whatDaq, int identity, int error, double data, Scalable scaling, Date dataDate) throws Exception  {
        try {
          this.savedReceiveData.receiveData(whatDaq, identity, error, 0, scaling.unscaleRaw(new Double(data),8), dataDate, this.pnContext, true);
        }
        catch (Exception e) { throw e; }
    }

    /**
     * Device names already sent, in first-send order; a name's position is its completion id.
     */
    private transient Vector sentDevices = null;
    private transient int nSentIds = 0;
    /**
     * Assigns completion ids and grows the scheduler's capacity to twice the count when it is
     * exceeded. With a capacity of 1, the first name gets id 0, the second gets id 1 and raises
     * the capacity to 4, and the fifth raises it to 10.
     */
    private int setupCompletionParameters(String deviceName) {
        int id = this.nSentIds;
        if(sentDevices == null) sentDevices = new Vector();
        if(!sentDevices.contains(deviceName)) {
            sentDevices.add(deviceName);
            this.nSentIds++;
            if(this.nSentIds > this.nWhatDaqs) {
                ((CallbackDisposition)this.savedReceiveData).completionParameters(this.savedScheduler, 2*this.nSentIds, true);
                this.nWhatDaqs = 2*this.nSentIds;
                dbi("Updating Completion Parameters : Size = "+this.nWhatDaqs);
            }
        }
        else id = sentDevices.indexOf(deviceName);
        return id;
    }
    
    /**
     * Writes settings to the database through SQL built by FsmDefinitions.parseSql. A failure is
     * reported as a setting error and rethrown.
     */
    public void transmitDataBaseData(int deviceData[], String condition, double settings[]) throws Exception {
        try {
            // In test mode the values are only echoed to the client.
            if(isTestMode(deviceData,0,settings)) return;
            FsmDataBaseHandler.write(FsmDefinitions.parseSql(false, condition, settings));
        }
        catch (Exception e) {
            pli("Writing DB : "+condition+" : "+e);
            handleSettingErrors(-3,0,(int)FsmDefinitions.translateException(-3,e));
            throw e;
        }
        // Rewrites the caller's deviceData as a statistics message before echoing up to 16 values;
        // failures of this echo are only logged.
        deviceData[0] = 7;
        deviceData[4] = 2;
        try {
        if(!this.isDeviceControlled) transmitUserData(deviceData,0,trim(settings));
        }
        catch (Exception e) { dbi("Statistics Transmission Failure"); }
    }
    /**
     * Same flow as transmitDataBaseData, but the SQL-built text is written to a file.
     */
    public void transmitFileData(int deviceData[], String name, double settings[]) throws Exception {
        try {
            if(isTestMode(deviceData,0,settings)) return;
            FsmDefinitions.writeFile(FsmDefinitions.parseSql(false, name, settings));
        }
        catch (Exception e) {
            pli("Writing FILE : "+name+" : "+e);
            handleSettingErrors(-13,0,(int)FsmDefinitions.translateException(-13,e));
            throw e;
        }
        deviceData[0] = 7;
        deviceData[4] = 5;
        try {
        if(!this.isDeviceControlled) transmitUserData(deviceData,0,trim(settings));
        }
        catch (Exception e) { dbi("Statistics Transmission Failure"); }
    }
    /**
     * Writes persistent values, decoding the net id and condition exactly as
     * retrievePersistentData does from the unit in deviceData[1].
     */
    public void transmitPersistentData(int deviceData[], int condition, double settings[]) throws Exception {
        int indexS = deviceData[1];
        int type = indexS >= 0 ? 0 : 1;
        indexS   = indexS >= 0 ? indexS : -indexS-1;
        indexS = (type == 0) ? this.pnEmulator.getPlace(indexS).getId() : 0;
        int pnId = (condition < 0) ? -condition/65536 : indexS;
        condition = (condition < 0) ? -condition%65536 : condition;
        try {
            if(isTestMode(deviceData,0,settings)) return;
            if (pnId > 0) FsmDataBaseHandler.setPersistent(pnId,condition,settings);
        }
        catch (Exception e) {
            pli("Writing Persistent ( "+pnId+" : "+condition+" ) : "+e);
            handleSettingErrors(-9,0,(int)FsmDefinitions.translateException(-9,e));
            throw e;
        }
        deviceData[0] = 7;
        deviceData[4] = 2;
        try {
        if(!this.isDeviceControlled) transmitUserData(deviceData,0,trim(settings));
        }
        catch (Exception e) { dbi("Statistics Transmission Failure"); }
    }

    /**
     * Setting tracking for the batch in progress: settingsMade maps each key to isTrue or isFalse,
     * and settingsErrors maps it to its status.
     */
    protected transient HashMap settingsMade   = null;
    protected transient HashMap settingsErrors = null;
    /**
     * Every setting job ever started, kept so that stopSettingJobs can stop them.
     */
    protected transient Vector settingJobs = null;
    /**
     * Reusable setting jobs keyed like settingsMade, each stored as {device item, job}.
     */
    protected transient HashMap settingMap = null;

    /**
     * The key order must match generateUniqueKey(AcceleratorDevice) in queueSetting and the key
     * fillQueue builds from the completion's WhatDaq, or a setting never registers as made.
     */
    private boolean isNewJob(int pnId, int deviceIndex, int propertyIndex, int length) {
        return this.settingMap.get(generateUniqueKey(pnId, deviceIndex, propertyIndex, length)) == null;
    }
    /**
     * Starts a new knob-setting job for one device, with this item as the setting source, and
     * records it for reuse and for shutdown.
     */
    private void createSettingJob(boolean isRaw, int pnId, int deviceIndex, int propertyIndex, int length, int data_type, Object setting) throws Exception {
        try {
            String key = generateUniqueKey(pnId, deviceIndex, propertyIndex, length);
            DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
            DaqUser daqUser = getUser("Setting");
            UserSettingSource source = new UserSettingSource(this);
            AcceleratorDisposition disposition = new AcceleratorDisposition();
            KnobSettingEvent event = new KnobSettingEvent();
            AcceleratorDevicesItem deviceItem = new AcceleratorDevicesItem();
            Setting setting0 = getSettingObject(isRaw, pnId, deviceIndex, propertyIndex, length, data_type, setting);
            AcceleratorDevice acceleratorDevice = new AcceleratorDevice(pnId,deviceIndex,length,propertyIndex,setting0);
            // Scaled settings are unscaled by the device item; raw settings are sent as given.
            deviceItem.unscaleSettings(!isRaw);
            deviceItem.addDevice(acceleratorDevice);
            DaqJob job = new DaqJob(source, disposition, deviceItem, event, daqUser, jobControl);
            Object objs[] = new Object[] { deviceItem, job };
            // The job is recorded before it starts, so a second setting to the same device in a
            // later batch goes through queueSetting.
            this.settingMap.put(key, objs);
            this.settingJobs.add(job);
            String applicationName = this.pnName == null ? "FsmItem" : "FSM < "+this.pnName.trim()+" >";
            source.setApplicationName(applicationName);
            disposition.enableSettings(true);
            deviceItem.setUseDefaultLength(false);
            // When the shared DAQ user does not yet allow settings, its settings state is changed
            // before the job starts.
            if(!daqUser.getWho().getCurrentSettingsState().isSettingsAllowed()) daqUser.getWho().modifySettingsState(new SettingsState(true,15));
            job.setLocalJob();
            job.start();
        }
        catch (Exception e) { throw e; }
    }
    /**
     * Pushes a new value into an existing setting job by updating the matching device and
     * processing the queued settings.
     */
    private void queueSetting(boolean isRaw, int pnId, int deviceIndex, int propertyIndex, int length, int data_type, Object setting) throws Exception {
        try {
            String key = generateUniqueKey(pnId, deviceIndex, propertyIndex, length);
            Object objs[] = (Object [])this.settingMap.get(key);
            AcceleratorDevicesItem deviceItem = (AcceleratorDevicesItem)objs[0];
            DaqJob job = (DaqJob)objs[1];
            Iterator iterator = deviceItem.getDevices().iterator();
            Setting setting0 = getSettingObject(isRaw, pnId, deviceIndex, propertyIndex, length, data_type, setting);
            while(iterator.hasNext()) {
                AcceleratorDevice acceleratorDevice = (AcceleratorDevice)iterator.next();
                if(key.equals(generateUniqueKey(acceleratorDevice)))
                    acceleratorDevice.setting(setting0);
            }
            deviceItem.processSettings();
        }
        catch (Exception e) { pli("queueSetting : "+e); throw e; }
    }
    /**
     * Converts the FSM's value matrix into a setting holder: packed bytes for raw settings, the
     * whole double array when deviceIndex is 13, and otherwise the first value truncated to an
     * int.
     */
    private Setting getSettingObject(boolean isRaw, int pnId, int deviceIndex, int propertyIndex, int length, int data_type, Object setting) throws Exception {
        try {
            double settings[] = ((DefaultMatrixExpressionObject)setting).compressObject();
            byte bigEndian[] = new byte[length];
            // When deviceIndex/256 is non-zero, the bytes of each value are stored in reverse
            // order.
            int bigEndianFlag = deviceIndex/256;
            boolean isOk = (settings != null) && (isRaw || settings.length == 1);
            int index = 0;
            // Values are packed until length bytes are filled. If convertToBytes returns two bytes
            // per value, settings {1, 2} fill four bytes and a third value would be dropped.
            for(int i = 0; isRaw && isOk && (i < settings.length) && (index < length); i++) {
                long value = (long)settings[i];
                try {
                    byte b[] = Conversions.convertToBytes(data_type, value);
                    for(int j = 0; (j < b.length) && (index < length); j++) bigEndian[index++] =  b [bigEndianFlag == 0 ? j : b.length-j-1];
                }
                catch (Exception e) {
                    throw e;
                }
            }
            Setting settIntegers = new SettingHolder(new Integer((int)settings[0]));
            Setting settDoubles = new SettingHolder(settings);
            Setting settRaw = new SettingHolder(bigEndian);
            return (isRaw) ? settRaw : deviceIndex == 13 ? settDoubles : settIntegers;
        }
        catch (Exception e) { throw e; }
    }
    /**
     * Lazily creates the job list and job map used by createSettingJob.
     */
    private void initializeSettingJobs() throws Exception {
        try {
            this.settingJobs = new Vector();
            this.settingMap = new HashMap();
        }
        catch (Exception e) { throw e; }
    }
    /**
     * Stops every setting job, ignoring individual failures.
     */
    private void stopSettingJobs() {
        try {
            if(this.settingJobs == null) return;
            Iterator iterator = this.settingJobs.iterator();
            while (iterator.hasNext()) {
                DaqJob job = null;
                try {
                    job = (DaqJob)iterator.next(); job.stop(); } catch (Exception e) { }
            }
        }
        catch (Exception e) { }
    }
    /**
     * Synchronized, so only one batch of settings is in flight at a time. It starts or reuses a
     * job per device, waits until every device has reported completion, sends statistics for the
     * successful ones, reports non-zero statuses and returns them.
     */
    private synchronized int[] handleSettings(int deviceData[], int pnId[], int deviceIndex[], int propertyIndex[], int length[], int data_type[], Object settings[]) throws Exception {
        try {
            // Lengths come from FsmDefinitions and are used in every key, so the keys match the
            // completion replies.
            int defaultLength[] = FsmDefinitions.getLengths(pnId, deviceIndex, propertyIndex, length);
            // Test mode echoes each setting with its device fields and returns all-zero statuses
            // without sending anything.
            for(int i = 0; isTestMode && (i < pnId.length); i++) {
                double[] tmp = ((DefaultMatrixExpressionObject)(settings[i])).compressObject();
                deviceData[ 4] = pnId[i];
                deviceData[ 5] = deviceIndex[i];
                deviceData[ 6] = propertyIndex[i];
                deviceData[7]  = defaultLength[i];
                isTestMode(deviceData,0,tmp);
            }
            if(isTestMode) return new int[ pnId.length ];
            // Resets tracking so that every key in this batch starts as not made with status 0.
            emptyQueue(pnId, deviceIndex, propertyIndex, defaultLength);
            if(this.settingJobs == null) initializeSettingJobs();
            boolean isRaw = data_type!= null;
            for(int i = 0; i < pnId.length; i++) {
                int type = isRaw ? data_type[i] : 0;
                if (isNewJob(pnId[i], deviceIndex[i], propertyIndex[i], defaultLength[i]))
                    createSettingJob(isRaw, pnId[i], deviceIndex[i], propertyIndex[i], defaultLength[i], type, settings[i]);
                else queueSetting(isRaw, pnId[i], deviceIndex[i], propertyIndex[i], defaultLength[i], type, settings[i]);
            }
            int threadSleep = Math.max((int)(updateRate/5),50);
            while(!areSettingsMade() && isSleepingFor(threadSleep)) ;
            int status[] = getSettingsErrors(pnId, deviceIndex, propertyIndex, defaultLength);
            deviceData[0] = 7;
            deviceData[4] = 1;
            for(int k = 0; !this.isDeviceControlled && (k < pnId.length); k++) {
                double[] tmp = ((DefaultMatrixExpressionObject)(settings[k])).compressObject();
                deviceData[5] = pnId[k];
                try {
                    // Statistics are echoed only for settings whose status is 0.
                    if(status[k] == 0) transmitUserData(deviceData,0,trim(tmp));
                }
                catch (Exception e) { dbi("Statistics Transmission Failure"); }
            }
            for (int i = 0; i < pnId.length; i++)
            handleSettingErrors(-2, pnId[i], status[i]);
            return status;
        }
        catch (Exception e) {
            pli("Sending Settings : "+e);
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Scaled settings pass a null data_type, which selects the non-raw path.
     */
    public int[] transmitScaledSettings(int deviceData[], int pnId[], int deviceIndex[], int propertyIndex[], int length[], Object settings[]) throws Exception {
        try {
            return handleSettings(deviceData, pnId, deviceIndex, propertyIndex, length, null, settings);
        }
        catch (Exception e) { throw e; }
    }
    public int[] transmitRawSettings(int deviceData[], int pnId[], int deviceIndex[], int propertyIndex[], int length[], int data_type[], Object settings[]) throws Exception {
        try {
            return handleSettings(deviceData, pnId, deviceIndex, propertyIndex, length, data_type, settings);
        }
        catch (Exception e) { throw e; }
    }
    /**
     * Passes identity as the direction and error as the unit index to
     * transmitConcurrentExternalData, and then echoes the data as client statistics.
     */
    public void transmitExternalData(int deviceData[], int identity, int error, double rawData[]) throws Exception {
        try {
            transmitConcurrentExternalData(deviceData, identity, error, rawData);
            sendClientStatistics(deviceData, identity, error, rawData);
        }
        catch(Exception e) {
            pli("transmit External : "+e);
            throw e;
        }
    }
    /**
     * Sends only the message kinds enabled for the unit in isTransmitted.
     */
    public void transmitUserData(int deviceData[], int error, double rawData[]) throws Exception {
        try {
            if(isTransmitted(deviceData)) sendClientMessage(deviceData, error, rawData);
        }
        catch(Exception e) {
            pli("transmit User : "+e);
            throw e;
        }
    }

    /**
     * Sends an XML-RPC call and returns its result. Test mode echoes no data and returns null.
     */
    public double[] transmitXmlRpcData(int deviceData[], String server, String method, Object params) throws Exception {
        double entryVector[] = null;
        try {
            if(isTestMode(deviceData,0,entryVector)) return entryVector;
            XmlRpcClient xmlRpcClient = new XmlRpcClient("http://"+server);
            return FsmDefinitions.XmlRpc.data(xmlRpcClient.execute(method,(Vector)params));
        }
        catch (Exception e) {
            dbi("Sending XMLRPC : "+server+" : "+e);
            handleSettingErrors(-15,0,(int)FsmDefinitions.translateException(-15,e));
            throw e;
        }
    }
    /**
     * Generic label transmit; always returns null.
     */
    public Object transmit(String label, Object data ) throws Exception { return null; }

    /**
     * Per-unit switches, one per message kind 1–15, allocated on first use from initTransmitted
     * and changed by configuration messages.
     */
    protected boolean isTransmitted[][][] = null;
    private boolean initTransmitted[] = null;
    public void setTransmission(boolean init[]) { this.initTransmitted = init; }
    /**
     * Types 0 and below always pass. Otherwise the unit's flag for type-1 decides: type 7 for unit
     * -2 reads row 1, unit 1, flag 6. Any failure, for example initTransmitted not set, lets the
     * message pass.
     */
    public boolean isTransmitted(int deviceData[]) {
        boolean test = true;
        try {
            if(this.isTransmitted == null) {
                isTransmitted = new boolean[2][][];
                isTransmitted[0] = new boolean[pnEmulator.getNplaces()][15];
                isTransmitted[1] = new boolean[pnEmulator.getNtransitions()][15];
                for(int i = 0; i < 2; i++)
                    for(int j = 0; j < this.isTransmitted[i].length; j++)
                        for(int k = 0; k < this.isTransmitted[i][j].length; k++) this.isTransmitted[i][j][k] = this.initTransmitted[k];
            }
            test = deviceData[0] <= 0 ? true : this.isTransmitted[deviceData[1] >= 0 ? 0 : 1][deviceData[1] >= 0 ? deviceData[1] : -deviceData[1]-1][deviceData[0]-1];
        }
        catch(Exception e) { pli("Is Transmitted : "+e); }
        return test;
    }
    /**
     * Writes external data into a unit's external buffer. A negative direction addresses a place
     * slot -direction-1, and a non-negative one addresses a transition slot direction; placeId is
     * the unit index. In parallel mode the data is forwarded to the unit's job instead.
     */
    public synchronized void transmitConcurrentExternalData(int deviceData[], int direction,  int placeId, double rawData[]) throws Exception {
        try {
            if(direction < 0 && this.plaRunMode != MODE_IS_PARALLEL) {
                int placeIndex = 0;
                placeId = placeId;
                int sleepTime = stateUpdate == 0? (int)updateRate : (int)stateUpdate;
                int threadSleep = Math.max((sleepTime/5),50);
                while ((this.releaseLock) && (this.isExternalTransmitting[placeIndex][placeId]) && (isSleepingFor(threadSleep))) ;
                this.isExternalTransmitting[placeIndex][placeId] = true;
                // For example, direction -3 writes into place slot 2 at that slot's external
                // offset.
                int offset = this.pnEmulator.getPlace(placeId).getFsm().getExternalOffset(-direction-1);
                for(int j = 0; j < rawData.length; j++) this.inputExternalBuffer[placeIndex][placeId][j+offset] = rawData[j];
                this.isExternalTransmitting[placeIndex][placeId] = false;
            }
            else if(direction < 0)
                this.placeJobs.get(new Integer(placeId)).postMessage(3, new MessageHolder((DefaultMatrixExpressionObject[])createMatrix(new double[]{1, -direction-1}, rawData)));
            else if(this.traRunMode != MODE_IS_PARALLEL) {
                int placeIndex = 1;
                placeId = placeId;
                int sleepTime = stateUpdate == 0? (int)updateRate : (int)stateUpdate;
                int threadSleep = Math.max((sleepTime/5),50);
                while ((this.releaseLock) && (this.isExternalTransmitting[placeIndex][placeId]) && (isSleepingFor(threadSleep))) ;
                this.isExternalTransmitting[placeIndex][placeId] = true;
                int offset = this.pnEmulator.getTransition(placeId).getFsm().getExternalOffset(direction);
                for(int j = 0; j < rawData.length; j++) this.inputExternalBuffer[placeIndex][placeId][j+offset] = rawData[j];
                this.isExternalTransmitting[placeIndex][placeId] = false;
            }
            else
                this.transitionJobs.get(new Integer(placeId)).postMessage(3, new MessageHolder((DefaultMatrixExpressionObject[])createMatrix(new double[]{1,direction}, rawData)));
        }
        catch(Exception e) { pli("transmit Concurrent External : "+direction+" : "+placeId+" : "+e); throw e; }
    }
    /**
     * Sends a message from a parallel unit on to the client unchanged.
     */
    public void transmitConcurrentUserData(int message[], int error, double rawData[]) throws Exception {
        try {
            sendClientMessage(message, error, rawData);
        }
        catch(Exception e) { pli("transmit Concurrent User : "+e); throw e; }
    }
    /**
     * Builds a 16-entry statistics message: entry 6 is 0 for a non-negative direction and 1
     * otherwise, entry 7 is the slot and entry 8 is the unit index.
     */
    public void sendClientStatistics(int deviceData[], int direction,  int placeId, double rawData[]) throws Exception {
        try {
            sendClientMessage(new int[]{7, deviceData[1],deviceData[2],deviceData[3],4,0,direction >= 0 ? 0 : 1 ,direction >= 0 ? direction : -direction-1,placeId,0,0,0,0,0,0,0}, 0, rawData);
        }
        catch(Exception e) { pli("transmit Client Stat : "+e); throw e; }
    }
    /**
     * Sends a message to the client. Device-controlled items send it as device data; all others
     * post it to the scheduler with the error in entry 14, retrying on failure.
     */
    public synchronized void sendClientMessage(int message[], int error, double rawData[]) throws Exception {
        try {
            if(this.isDeviceControlled)
                transmitDeviceData(message, 0, rawData);
            else {
                double totalData[] = new double[message.length];
                for(int i = 0; i < totalData.length; i++)
                    totalData[i] = message[i];
                // Entry 14 is overwritten, so messages must have at least 15 entries.
                totalData[14] = error;
                // Up to 32 attempts 64 ms apart, about 2 seconds, after which the last exception
                // is thrown.
                int totalRetry = 32;
                int jtry = 0;
                boolean isSent = false;
                Exception exception = null;
                while(!isSent) {
                    try {
                        this.savedScheduler.postMessage(2, new MessageHolder((DefaultMatrixExpressionObject[])createMatrix(totalData, rawData)));
                        isSent = true;
                    }
                    catch(Exception e) {
                        isSleepingFor(64);
                        exception = e;
                        jtry++;
                        isSent = jtry >= totalRetry;
                    }
                }
                if(jtry >= totalRetry) throw exception;
            }
        }
        catch(Exception e) { pli("Client Message Failed : "+e); throw e; }
    }

    /**
     * Unconditional console output without the net name.
     */
    public synchronized void pln(String msg) {
        System.out.println("PnItem : "+msg);
    }
    /**
     * Debug output, printed only while classBugs is on.
     */
    protected void dbg(String msg) {
        if (classBugs) pln(msg);
    }
    /**
     * Unconditional console output that includes the net name.
     */
    public synchronized void pli(String msg) {
        System.out.println("PnItem : < "+this.pnName+" > : "+msg);
    }
    /**
     * Debug output with the net name, printed only while classBugs is on.
     */
    protected void dbi(String msg) {
        if (classBugs) pli(msg);
    }
    /**
     * Formats an error report: origin 2 is a reading, 3 a setting and anything else
     * initialization. A zero cat gives no device name, and a numeric error is printed in hex, so
     * "255" prints as "ff".
     */
    protected void pln(int deviceErrorOrigin,
        int to, int cat, String error) {
      boolean isReading = deviceErrorOrigin==2;
      boolean isDevice = deviceErrorOrigin==3;
      String deviceName=(cat==0)?"":DeviceNameIndex.deviceIndexToName(cat);
      // The name tables are indexed by -to-1, so -1 picks entry 0 and -2 picks entry 1.
      String errorMessage = isReading?"Reading "+FsmDefinitions.INPUT_NAMES[-to-1]:
     (isDevice?"Setting "+FsmDefinitions.OUTPUT_NAMES[-to-1]:
    "Initializing");
      try {
        int err = Integer.parseInt(error.trim());
        pli(""+errorMessage+" ( "+deviceName+" ) : "+
        Integer.toHexString(err));
      }
      catch (Exception e) {
           pli(""+errorMessage+" ( "+deviceName+" ) : "+error);
      }
    }
    /**
     * Error report printed only while classBugs is on.
     */
    protected void dbg(int deviceErrorOrigin,
        int to, int cat, String error) {
        if (classBugs)
            pln(deviceErrorOrigin, to, cat, error);
    }

    /**
     * Single ACNET connection shared by every ACNET and ACL call of this item, opened on first use
     * and closed in pnEnd.
     */
    protected AcnetConnection pnConnection = null;
    /**
     * Sends ACNET data without waiting for a reply. The send status is reported as a setting
     * error, echoed to the client when non-zero, and followed by a statistics echo.
     */
    public synchronized double[] transmitAcnetData(int deviceData[], FsmDefinitions.RunAcnet acnetRun, double rawData[]) throws Exception {
        double entryVector[] = new double[]{0};
        int error = 0;
        try {
            if(isTestMode(deviceData,0,rawData)) return entryVector;
            this.pnConnection = this.pnConnection == null ? AcnetInterface.connect(acnetRun.taskFrom) : this.pnConnection;
            AcnetConnection reqSock=this.pnConnection;
            AcnetConnection.AcnetSendRequest res;
            byte u[]=acnetRun.compressBytes();
            int len=u.length;
                len=((len%2)==1)?len-1:len;
            if(acnetRun.isUsm) {
                res=reqSock.acnetSendUSM(acnetRun.nodeTo,acnetRun.taskTo,u,len,0);
            }
            else {
                res=reqSock.acnetSendRequest(acnetRun.nodeTo,acnetRun.taskTo,u,len,0,
                acnetRun.isMult,this,acnetRun.isTout,acnetRun.isMout,acnetRun.timeout);
            }
            boolean status=res.transmit();
            int status2=res.getSendRequestStatus();
            // A non-zero send status is kept; otherwise a failed transmit becomes one fixed error
            // code.
            status2 = (status2!=0)?status2:((status)?0:-12799);
            error = status2;
            handleSettingErrors(-8,0,status2);
        }
        catch (Exception e) {
            pli("Writing Acnet ( "+acnetRun.nodeFrom+" : "+acnetRun.taskFrom+" ) : "+e);
            handleSettingErrors(-8,0,(int)FsmDefinitions.translateException(-8,e));
            throw e;
        }        
        // The caller's deviceData is rewritten twice, first as the error message and then as the
        // statistics message.
        deviceData[0]=5;
        deviceData[4]=3;
        try {
        if(error!=0) transmitUserData(deviceData,error,new double[1]);
        }
        catch (Exception e) { dbi("Transmission Failure"); }
        deviceData[0] = 7;
        deviceData[4] = 3;
        try {
        if(!this.isDeviceControlled) transmitUserData(deviceData,0,trim(rawData));
        }
        catch (Exception e) { dbi("Statistics Transmission Failure"); }
        return entryVector;
    }
    /**
     * Sends an ACL command through ACNET without waiting for a reply, and also prints the sent
     * bytes to the console.
     */
    public double[] transmitAclData(int deviceData[], FsmDefinitions.RunAcl aclRun, double rawData[]) throws Exception {
        double entryVector[] = new double[]{0};
        int error = 0;
        try {
            if(isTestMode(deviceData,0,rawData)) return entryVector;
            this.pnConnection = this.pnConnection == null ? AcnetInterface.connect(aclRun.taskFrom) : this.pnConnection;
            AcnetConnection reqSock = this.pnConnection;
            AcnetConnection.AcnetSendRequest res;
            byte u[]=aclRun.compressBytes();
            int length=u.length;
            int len=((length%2)==1)?length-1:length;
            // In acnetSendRequest's positions these mean multiple replies, with timeout, with
            // isMout set, and a 10,000 ms limit.
            boolean flags[] = new boolean[] { false, true, true, true };
            res=flags[0] ? reqSock.acnetSendUSM(aclRun.nodeTo,aclRun.taskTo,u,len,0): 
            reqSock.acnetSendRequest(aclRun.nodeTo,aclRun.taskTo,u,len,0,flags[1],this,flags[2],flags[3],10000);
            boolean status=res.transmit();
            int status2=res.getSendRequestStatus();
            pli("Sent : "+aclRun.nodeTo+" : "+aclRun.taskTo+" : "+length+" : "+status2+" : "+status);
            for(int i = 0; i < length; i++) System.out.print(" "+u[i]);
            System.out.println();
            
            status2 = (status2!=0)?status2:((status)?0:-12799);
            error = status2;
            handleSettingErrors(-14,0,status2);
        }
        catch (Exception e) {
            pli("Writing Acl ( "+aclRun.nodeTo+" : "+aclRun.taskTo+" ) : "+e);
            handleSettingErrors(-14,0,(int)FsmDefinitions.translateException(-14,e));
            throw e;
        }
        deviceData[0]=5;
        deviceData[4]=3;
        try {
        if(error!=0) transmitUserData(deviceData,error,new double[1]);
        }
        catch (Exception e) { dbi("Transmission Failure"); }
        deviceData[0] = 7;
        deviceData[4] = 3;
        try {
        if(!this.isDeviceControlled) transmitUserData(deviceData,0,trim(rawData));
        }
        catch (Exception e) { dbi("Statistics Transmission Failure"); }
        return entryVector;
    }

    /**
     * Client-logging jobs keyed by application name plus device indices, each stored as {device
     * names, item, job}.
     */
    protected transient HashMap clientMap = null;
    /**
     * Queues one value per device to a client-logging job for the given application, starting that
     * job on first use.
     */
    public synchronized void transmitClientLog(int deviceData[],  String appName, int devices[],  double data[]) throws Exception {
        try {
            if(isTestMode(deviceData,0,data)) return;
            this.clientMap = this.clientMap == null ? new HashMap() : this.clientMap;
            String clientKey = appName;
            HashMap clientDevices = null;
            ClientLoggingItem  clientItem = null;
            // The device indices are appended to the name as digits, so "log" with {12, 3} gives
            // "log123".
            for(int i = 0; i < devices.length; i++) clientKey += ""+devices[i];
            if(this.clientMap.containsKey(clientKey)) {
                Object []clients = (Object[])this.clientMap.get(clientKey);
                clientDevices = (HashMap)clients[0];
                clientItem = (ClientLoggingItem)clients[1];
            }
            else {
                ClientLoggingSource source= new ClientLoggingSource();
                ClientLoggingDisposition disposition = new ClientLoggingDisposition(appName);
                clientItem = new ClientLoggingItem(true, this);
                DefaultDataEvent event = new DefaultDataEvent();
                DaqUser   daqUser  = getUser("ClientLogging");
                DaqJobControl jobControl = new DaqJobControl();
                DaqJob job = new DaqJob(source, disposition, clientItem, event, daqUser, jobControl);
                clientDevices = new HashMap();
                for(int i = 0; i < devices.length; i++) {
                    clientDevices.put(new Integer(devices[i]),DeviceNameIndex.deviceIndexToName(devices[i]));
                }
                this.clientMap.put(clientKey,new Object[] { clientDevices, clientItem, job } );
                job.setLocalJob();
                job.start();
            }
            Date postDate = new Date();
            int identity = 0;
            for(int i = 0; i < devices.length; i++) {
                clientItem.queue((String)clientDevices.get(new Integer(devices[i])), postDate, data[i]);
                // The item is flushed after every 64 values and after the last one, so 130 values
                // flush at 64, 128 and 130.
                boolean isFlush = ((i+1)%64 == 0) || (i == devices.length-1);
                if(isFlush) clientItem.flush();
            }
        }
        catch (Exception e) {
            pli("Sending Client Log ( "+appName+" ) : "+e);
            handleSettingErrors(-11,0,(int)FsmDefinitions.translateException(-11,e));
            throw e;
        }
    }

    /**
     * In test mode the data is echoed to the client before true is returned, and callers then skip
     * the real output.
     */
    private boolean isTestMode(int deviceData[], int error, double rawData[]) throws Exception {
        if(this.isTestMode) try {
            transmitUserData(deviceData, error, trim(rawData));
        }
        catch(Exception e) { throw e; }
        return this.isTestMode;
    }
    /**
     * Keeps at most the first 16 values for client echoes; null stays null.
     */
    private double []trim(double data[]) {
        double entries[] = data == null ? null : new double[Math.min(data.length,16)];
        for(int i = 0; (entries != null) && (i < entries.length); i++)
            entries[i] = data[i];
        return entries;
    }
    public static String generateUniqueKey(WhatDaq whatDaq) {
        return generateUniqueKey(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), whatDaq.getOffset(), whatDaq.getLength());
    }
    public static String generateUniqueKey(AcceleratorDevice device) {
        return generateUniqueKey(device.getDeviceIndex(), device.getPropertyIndex(), device.getDataOffset(), device.getDataLength());
    }
    /**
     * Clock events key on their number with type 1 when isSoftClockEvent is true and 0 otherwise;
     * state events key on their device index with type 2.
     */
    public static String generateUniqueKey(DataEvent event) {
        boolean isClocked = event instanceof ClockEvent;
        return generateUniqueKey(isClocked ? ((ClockEvent)event).getClockEventNumber() : ((StateEvent)event).deviceIndex(),
            isClocked ? (((ClockEvent)event).isSoftClockEvent() ? 1 : 0) : 2, 0, 0);
    }
    /**
     * Joins four integers with colons, for example (7, 12, 0, 4) gives "7:12:0:4".
     */
    public static String generateUniqueKey(int deviceIndex, int propertyIndex, int offset, int length) {
        return new String(deviceIndex+":"+propertyIndex+":"+offset+":"+length);
    }
    /**
     * Clears the full flag of every currently full device whose state list contains the current
     * state or -1, so their next replies are stored again; devices read in other states keep their
     * last values.
     */
    public void emptyQueue(int deviceId, int event) {
        for(int i = 0; (this.deviceStates[deviceId][event] != null) && (i < this.deviceStates[deviceId][event].length); i++) {
            for(int j = 0; this.isDeviceFull[deviceId][event][i] && (j < this.deviceStates[deviceId][event][i].length); j++) {
                if(this.deviceStates[deviceId][event][i][j] == this.currentState[deviceId][event] || (this.deviceStates[deviceId][event][i][j] == -1)) {
                  this.isDeviceFull[deviceId][event][i] = false;
                }
            }
        }
    }
    /**
     * Resets the setting tracking for a new batch: every key is marked not made with status 0, and
     * keys from earlier batches are dropped.
     */
    public void emptyQueue(int pnId[], int deviceIndex[], int propertyIndex[], int length[]) {
        Integer defaultState = new Integer(0);
        if(this.settingsMade == null) this.settingsMade = new HashMap();
        if(this.settingsErrors == null) this.settingsErrors = new HashMap();
        this.settingsMade.clear();
        this.settingsErrors.clear();
        for(int i = 0; i < pnId.length; i++) {
            String key = generateUniqueKey(pnId[i], deviceIndex[i], propertyIndex[i], length[i]);
            this.settingsMade.put(key,this.isFalse);
            this.settingsErrors.put(key,defaultState);
        }
    }
    /**
     * True when a state has been reported and no device of the unit is read in it. With device
     * states {{3, 5}, {4}}, state 4 gives false, state 6 gives true and state -1 gives false.
     */
    public boolean isStateEmpty(int deviceId, int event) {
        boolean test = this.currentState[deviceId][event] != -1;
        for(int i = 0; (test) && (this.deviceStates[deviceId][event] != null) && (i < this.deviceStates[deviceId][event].length); i++) {
            for(int j = 0; (test) && (j < this.deviceStates[deviceId][event][i].length); j++) {
                test = this.deviceStates[deviceId][event][i][j] != this.currentState[deviceId][event];
            }
        }
        return test;
    }
    /**
     * True when every device read in the current state is full, or every device when no state has
     * been reported; devices not read in this state do not count. With states {{3, 5}, {4}} and
     * state 3, only device 0 matters.
     */
    public boolean isQueueFull(int deviceId, int event) {
        boolean isFull = true;
        for(int i = 0; (isFull) && (this.deviceStates[deviceId][event] != null) && (i < this.deviceStates[deviceId][event].length); i++) {
            for(int j = 0; (isFull) && (j < this.deviceStates[deviceId][event][i].length); j++) {
                if(this.deviceStates[deviceId][event][i][j] == this.currentState[deviceId][event] || (this.currentState[deviceId][event] == -1)) isFull = this.isDeviceFull[deviceId][event][i];
            }
        }
        return isFull;
    }
    /**
     * Finds the (row, unit, slot) triples for a reply. A device registered with length 0 is
     * matched by its first reply and is then stored under the reply's actual length, so later
     * lookups hit directly.
     */
    private int [][]getIndex(WhatDaq whatDaq) {
        String deviceKey = generateUniqueKey(whatDaq);
        int deviceIndex [][] = (int[][])this.deviceIndices.get(deviceKey);
        if (deviceIndex == null) {
            String deviceKey1 = generateUniqueKey(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(),whatDaq.getOffset(), 0);
            deviceIndex = (int [][])this.deviceIndices.get(deviceKey1);
            if(deviceIndex != null) {
                this.deviceIndices.remove(deviceKey1);
                this.deviceIndices.put(deviceKey, deviceIndex);
            }
        }
        return deviceIndex;
    }
    /**
     * Decodes raw replies into the device and immediate-read queues for every mapped unit. It
     * returns true only when every mapping wants raw data and no scaled immediate read is pending;
     * a null request also counts as raw, so nothing is converted.
     */
    private boolean isRaw(WhatDaq whatDaq, int error, int offset, byte data[]) {
        if (whatDaq == null) return true;
        int deviceIndex [][] = getIndex(whatDaq);
        boolean test = (deviceIndex != null);
        int nvalues = data == null ? 0 : data.length-offset;
        byte dataCopy[] = new byte[nvalues];
        for(int i = 0; i < nvalues; i++) dataCopy[i] = data[offset+i];
        for(int i = 0; (deviceIndex!=null) && (i < deviceIndex.length); i++) {
            int deviceId = deviceIndex[i][0];
            int event    = deviceIndex[i][1];
            int subDevice = deviceIndex[i][2];
            int eventId = deviceId == 0 ? event : -(event+1);
            boolean isDatumRequested = containsReq(""+eventId+":"+generateUniqueKey(whatDaq));
            test = test && this.deviceIsRaw[deviceId][event][subDevice] && (!isDatumRequested || isDatumRaw(whatDaq, eventId));
            if(this.deviceIsRaw[deviceId][event][subDevice]) fillQueue(whatDaq, error, dataCopy);
            if(isDatumRaw(whatDaq, eventId)) fillDatumQueue(whatDaq, error, dataCopy);
        }
        return test;
    }

    /**
     * True when no key is pending and at least one key is done, so an empty batch never counts as
     * made.
     */
    public boolean areSettingsMade() {
        return (!this.settingsMade.containsValue(this.isFalse)) && (this.settingsMade.containsValue(this.isTrue));
    }

    /**
     * Marks one setting as made with its status, keyed from the completion's request.
     */
    private void fillQueue(WhatDaq whatDaq, int error) {
        if (whatDaq == null) return;
        String key = generateUniqueKey(whatDaq);
        this.settingsMade.put(key,this.isTrue);
        this.settingsErrors.put(key,new Integer(error));
    }
    /**
     * The keys were all put in place by emptyQueue for this batch, so each lookup finds a status.
     */
    private int[] getSettingsErrors(int pnId[], int deviceIndex[], int propertyIndex[], int length[]) {
        int errors[] = new int[pnId.length];
        for(int i = 0; i < pnId.length; i++) {
            String key = generateUniqueKey(pnId[i], deviceIndex[i], propertyIndex[i], length[i]);
            errors[i] = ((Integer)this.settingsErrors.get(key)).intValue();
        }
        return errors;
    }

    /**
     * Each helper locks only its own map, and only for that one call.
     */
    private void removeReq(String key) {
        synchronized (this.isDatumRequested) {
            this.isDatumRequested.remove(key);
        }
    }
  private void removeRet(String key) {
      synchronized (this.isDatumRetrieved) {
          this.isDatumRetrieved.remove(key);
      }
  }
  private void putReq(String key, Object obj) {
      synchronized (this.isDatumRequested) {
          this.isDatumRequested.put(key, obj);
      }
  }
  private void putRet(String key, Object obj) {
      synchronized (this.isDatumRetrieved) {
          this.isDatumRetrieved.put(key, obj);
      }
  }
  private Object getReq(String key) {
      synchronized (this.isDatumRequested) {
          return this.isDatumRequested.get(key);
      }
  }
  private Object getRet(String key) {
      synchronized (this.isDatumRetrieved) {
          return this.isDatumRetrieved.get(key);
      }
  }
  private boolean containsReq(String key) {
      synchronized (this.isDatumRequested) {
          return this.isDatumRequested.containsKey(key);
      }
  }
  private boolean containsRet(String key) {
      synchronized (this.isDatumRetrieved) {
          return this.isDatumRetrieved.containsKey(key);
      }
  }
    /**
     * A pending immediate read is raw when entry 4 of its request is 1.
     */
    private boolean isDatumRaw(WhatDaq whatDaq, int indexS) {
        String key = ""+indexS+":"+generateUniqueKey(whatDaq);
        return containsReq(key) ? ((int [])getReq(key))[4] == 1 : false;
    }
    /**
     * Delivers scaled values to pending immediate reads for every unit using the device.
     */
    public synchronized void fillDatumQueue(WhatDaq whatDaq, int error, double data[]) {
        if (whatDaq == null) return;
        int deviceIndex [][] = getIndex(whatDaq);
        for(int i = 0; i < deviceIndex.length; i++) {
          int deviceId = deviceIndex[i][0];
          int event    = deviceIndex[i][1];
          int eventId = deviceId == 0 ? event : -(event+1);
          // Only requests whose entry 4 is 0, meaning scaled, are served here.
          boolean queueFull = containsReq(""+eventId+":"+generateUniqueKey(whatDaq)) && ((int [])getReq(""+eventId+":"+generateUniqueKey(whatDaq)))[4] == 0;
          // On success the old result is replaced with a copy and the request is cleared, which
          // ends both waits in retrieveImmediateData.
          if (error == 0 && queueFull) {
              removeReq(""+eventId+":"+generateUniqueKey(whatDaq));
              removeRet(""+eventId+":"+generateUniqueKey(whatDaq));
              putRet(""+eventId+":"+generateUniqueKey(whatDaq), data.clone());
          }
          else if (queueFull && containsRet(""+eventId+":"+generateUniqueKey(whatDaq))) {
              removeReq(""+eventId+":"+generateUniqueKey(whatDaq));
          }
        }
    }
    /**
     * Single-value form of the scaled delivery above.
     */
    public synchronized void fillDatumQueue(WhatDaq whatDaq, int error, double data) {
        if (whatDaq == null) return;
        int deviceIndex [][] = getIndex(whatDaq);
        for(int i = 0; i < deviceIndex.length; i++) {
          int deviceId = deviceIndex[i][0];
          int event    = deviceIndex[i][1];
          int eventId = deviceId == 0 ? event : -(event+1);
          boolean queueFull = containsReq(""+eventId+":"+generateUniqueKey(whatDaq)) && ((int [])getReq(""+eventId+":"+generateUniqueKey(whatDaq)))[4] == 0;
          if (error == 0 && queueFull) {
              double entries[] = new double[]{data};
              removeReq(""+eventId+":"+generateUniqueKey(whatDaq));
              removeRet(""+eventId+":"+generateUniqueKey(whatDaq));
              putRet(""+eventId+":"+generateUniqueKey(whatDaq), entries.clone());
          }
          else if (queueFull && containsRet(""+eventId+":"+generateUniqueKey(whatDaq))) {
              removeReq(""+eventId+":"+generateUniqueKey(whatDaq));
          }
        }
    }
    /**
     * Raw form of the delivery: the bytes are split into values of the byte width held in entry 5
     * of the request.
     */
    public synchronized void fillDatumQueue(WhatDaq whatDaq, int error, byte data[]) {
        if (whatDaq == null) return;
        int deviceIndex [][] = getIndex(whatDaq);
        for(int i = 0; i < deviceIndex.length; i++) {
          int deviceId = deviceIndex[i][0];
          int event    = deviceIndex[i][1];
          int eventId = deviceId == 0 ? event : -(event+1);
          boolean queueFull = containsReq(""+eventId+":"+generateUniqueKey(whatDaq)) && ((int [])getReq(""+eventId+":"+generateUniqueKey(whatDaq)))[4] == 1;
          if (error == 0 && queueFull) {
              int minimumLength = ((int [])getReq(""+eventId+":"+generateUniqueKey(whatDaq)))[5];
              // For example, 8 bytes at width 2 give 4 values, and a 9th byte is ignored. A value
              // whose conversion fails stays 0.
              int nelements = data.length/minimumLength;
              double values[] = new double[nelements];
              int index = 0;
              for (int j = 0; j < nelements; j++) {
                  byte datum[] = new byte[minimumLength];
                  for(int k = 0; k < minimumLength; k++) datum[k] = data[index++];
                  try {
                      values[j] = Conversions.convertFromBytes(false, minimumLength, datum);
                  }
                  catch (Exception e) { }
              }
              removeReq(""+eventId+":"+generateUniqueKey(whatDaq));
              removeRet(""+eventId+":"+generateUniqueKey(whatDaq));
              putRet(""+eventId+":"+generateUniqueKey(whatDaq), values);
          }
          else if (queueFull && containsRet(""+eventId+":"+generateUniqueKey(whatDaq))) {
              removeReq(""+eventId+":"+generateUniqueKey(whatDaq));
          }
        }
    }
    /**
     * Stores scaled values for each unit that maps this device and marks the unit's data as
     * retrieved once every device needed in its current state has delivered.
     */
    public synchronized void fillQueue(WhatDaq whatDaq, int error, double data[]) {
        if (whatDaq == null) return;
        int deviceIndex [][] = getIndex(whatDaq); // Locate the device within its places/transitions
        if (deviceIndex == null) return;
        if (error != 0) handleReadingErrors(whatDaq, error);
        for(int i = 0; i < deviceIndex.length; i++) {
          int deviceId = deviceIndex[i][0];
          int event    = deviceIndex[i][1];
          int subDevice = deviceIndex[i][2];
          // The first reply after a request resets the queue for the current state and clears both
          // handshake flags.
          if (this.isDataRequested[deviceId][event]) {
                emptyQueue(deviceId, event);
                this.isDataRequested[deviceId][event] = false;
                this.isDataRetrieved[deviceId][event] = false;
          }
          if (!isQueueFull(deviceId, event)) {
              int offsetIndex = subDevice;
              if (!this.isDeviceFull[deviceId][event][offsetIndex]) {
                  int offset0 = 0;
                  // The slot starts after the earlier devices' entries: counts {2, 3, 1} put
                  // device 2 at index 5.
                  for(int i1 = 0; i1 < offsetIndex; i1++) offset0 += this.deviceNentries[deviceId][event][i1];
                  for(int i1 = 0; (error == 0) && (i1 < this.deviceNentries[deviceId][event][offsetIndex]) && (i1 < data.length) ; i1++)
                      this.inputDeviceBuffer[deviceId][event][offset0+i1] = data[i1];
                  // A reply with an error copies nothing but still marks the device as delivered,
                  // so the unit completes with its previous values.
                  this.isDeviceFull[deviceId][event][offsetIndex] = true;
              }
              this.isDataRetrieved[deviceId][event] = isQueueFull(deviceId, event);
          }
        }
    }
  /**
   * Raw form of fillQueue: each entry is decoded from the device's byte width, so the reply must
   * carry entry count × width bytes.
   */
  protected void fillQueue(WhatDaq whatDaq,
        int error, byte data[]) {
        if (whatDaq == null) {
            return;
        }
        if (error != 0) {
            handleReadingErrors(whatDaq,error);
        }
        String key = generateUniqueKey(whatDaq);
        int deviceIndex[][] = getIndex(whatDaq);
        if(deviceIndex==null) {
            dbi("Can't Find Device ( "+whatDaq.getDeviceName()+" ) Key = "+key);
            return;
        }
        for(int i = 0; i < deviceIndex.length; i++) {
          int deviceId = deviceIndex[i][0];
          int event    = deviceIndex[i][1];
          int subDevice = deviceIndex[i][2];
          if (this.isDataRequested[deviceId][event]) {
                emptyQueue(deviceId, event);
                this.isDataRequested[deviceId][event] = false;
                this.isDataRetrieved[deviceId][event] = false;
          }
          if (!isQueueFull(deviceId, event)) {
              int offsetIndex = subDevice;
              if (deviceIndex != null && !this.isDeviceFull[deviceId][event][offsetIndex]) {
                  int minimumLength = this.deviceMinLen[deviceId][event][offsetIndex];
                  int offset0 = 0;
                  for(int i1 = 0; i1 < offsetIndex; i1++) offset0 += this.deviceNentries[deviceId][event][i1];
                  int offsetData = 0;
                  for(int i1 = 0; (error == 0) && (i1 < this.deviceNentries[deviceId][event][offsetIndex]); i1++) {
                      byte datum[] = new byte[minimumLength];
                      for(int k = 0; k < minimumLength; k++) datum[k] = data[offsetData++];
                      try {
                          this.inputDeviceBuffer[deviceId][event][offset0+i1] = Conversions.convertFromBytes(false, minimumLength, datum);
                      }
                      catch (Exception e) { dbg("fillQueue : "+e); }
                      
                  }
                  this.isDeviceFull[deviceId][event][offsetIndex] = true;
              }
              this.isDataRetrieved[deviceId][event] = isQueueFull(deviceId, event);
          }
        }
    }
    /**
     * Updates every slot fed by this event: a clock tick makes each stored negative count one
     * lower, and a state event writes the state into every entry.
     */
    private void fillQueue(DataEvent event) {
        if(event == null) return;
        boolean isClocked = event instanceof ClockEvent;
        String key = generateUniqueKey(event);
        int observed[][] = (int[][])this.eventIndices.get(key);
        for(int i = 0; i < observed.length; i++) {
            int entries = 0;
            int placeIndex = observed[i][0];
            int place      = observed[i][1];
            int datum      = observed[i][2];
            for(int j = 0; j < datum; j++) entries += this.eventNentries[placeIndex][place][j];
            // For example, a clock entry holding -2 becomes -3 after one tick.
            for(int j = 0; j < this.eventNentries[placeIndex][place][datum]; j++) {
                int index  = entries+j;
                // clock events are counted as negative values, state events store the state
                int val = isClocked ? (int)(-this.inputEventBuffer[placeIndex][place][index]+1) : ((StateEvent)event).state();
                this.inputEventBuffer[placeIndex][place][index] = isClocked ? -val : val;
            }
        }
    }

    /**
     * Reports a device reading error, throttled per (unit, device) as described for MAX_ERRORS.
     */
    private void handleReadingErrors(WhatDaq whatDaq, int error) {        
        int deviceIndex [][] = getIndex(whatDaq);
        if (error != 0 && deviceIndex!=null) {
            for(int i = 0; i < deviceIndex.length; i++) {
                int deviceId = deviceIndex[i][0];
                int event    = deviceIndex[i][1];
                int subDevice = deviceIndex[i][2];
                if(this.deviceErrors[deviceId][event][subDevice] == 0 || this.deviceErrors[deviceId][event][subDevice] == PetriNetItem.MAX_ERRORS) {
            clientErrors(2,-2,
                    whatDaq.getDeviceIndex(),error);
                }
                this.deviceErrors[deviceId][event][subDevice] = (this.deviceErrors[deviceId][event][subDevice] % PetriNetItem.MAX_ERRORS) + 1;
            }
        }
    }
    /**
     * Origin codes shared with the pln overload: 3 for settings, 2 for readings and 1 for startup.
     */
    private void handleSettingErrors(int to, int cat, int error) {
        clientErrors(3,to,cat,error);
    }
    private void handleReadingErrors(int to, int cat, int error) {
        clientErrors(2,to,cat,error);
    }
    private void handleStartupErrors(int cat, int error) {
        clientErrors(1,0,cat,error);
    }
    /**
     * Sends a non-zero error to the client, as device data for device-controlled items and as a
     * user message otherwise. Send failures are ignored, and a zero error is ignored entirely.
     */
    private void clientErrors(int deviceErrorOrigin,
        int to, int cat, int error) {
        if (error!=0) {
            dbg(deviceErrorOrigin, to, cat, ""+error);
            if(this.isDeviceControlled) {
                int deviceData[] = FsmDefinitions.getTypes(5,0,0,0,deviceErrorOrigin, to, cat);
                try { transmitDeviceData(deviceData,error,new double[1]); } catch (Exception e) { }
            }
            else {
                int deviceData[] = FsmDefinitions.getTypes(5,0,0,0,deviceErrorOrigin, to, cat);
                try { transmitUserData(deviceData,error,new double[1]); } catch (Exception e) { }
            }
        }
    }

    /**
     * Writes a reply's status into the status data of every unit using the device, at entry 7 of
     * each status-map row whose entries 8–11 match device, property, offset and length.
     */
    public void setStatus(WhatDaq whatDaq, int status) {
        try {
            int deviceIndex[][] = getIndex(whatDaq);
            if (deviceIndex == null) return;
            int deviceKey[] = new int[] {whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), whatDaq.getOffset(), whatDaq.getLength() };
            for(int i = 0; i < deviceIndex.length; i++) {
                int deviceId = deviceIndex[i][0];
                int event    = deviceIndex[i][1];
                FsmEmulator fsm = deviceId == 0 ? this.pnEmulator.getPlace(event).getFsm() : this.pnEmulator.getTransition(event).getFsm();
                int statusMap[][] = fsm.getStatusMapping();
                double data[] = fsm.getStatusData();
                for(int j = 0; (statusMap != null) && (data != null) && (j < statusMap.length); j++)
                    if( statusMap[j][8] == deviceKey[0]
                      && statusMap[j][9] == deviceKey[1]
                      && statusMap[j][10] == deviceKey[2]
                      && statusMap[j][11] == deviceKey[3]) {
                      data[ statusMap[j][7] ] = (double)status;
                  }
            }
        }
        catch(Exception e) { }
    }
    
    /**
     * Cache settings given to the emulator in initialize and to every parallel FsmItem.
     */
    private boolean isCached   = false;
    private int maxEntrySize = 0;
    private int maxSize        = 0;
    private long minDuration     = 0;
    public void setupCaching(boolean isCached, int maxEntrySize, int maxSize, long minDuration) {
        this.isCached = isCached;
        this.maxEntrySize = maxEntrySize;
        this.maxSize    = maxSize;
        this.minDuration  = minDuration;
    }
    /**
     * Logs the connection and the low 16 bits of the status in hex, only while classBugs is on.
     */
    public void acnetError(Object connection, int status) {
        dbi(""+connection+", "+Integer.toHexString(status&0xFFFF));
    }
    
    /**
     * Reply state for the single outstanding plain ACNET request, written by replyReceive and
     * replyTimeout and read by retrieveAcnetData.
     */
    protected boolean   isReplyReceived = false;
    protected Vector    replyData       = new Vector();
    /**
     * Routes a reply either to the ACL handler or to the plain reply state. Always returns true.
     */
    public boolean replyReceive(AcnetHeader header, byte[] msg,
                                             int offset, long futureNumber) {
        dbi("replyReceive : "+header+" --> "+Integer.toHexString(header.getStatus()));
        // A header whose text contains "ACLD" marks an ACL reply, which is decoded into the
        // current handler.
        boolean isAcld = (header.toString().indexOf("ACLD")>=0);
        try {
            if (isAcld) AcldProtocol.Reply.unmarshal
                (new ByteArrayInputStream(msg)).deliverTo(aclHandler);
            else {
                this.replyData.clear();
                this.replyData.add(msg);
                this.isReplyReceived = true;
            }
        }
        catch (Exception e) {
            if (isAcld && (this.aclHandler != null))
                this.aclHandler.isReplyReceived = true;
            else if (!isAcld)
                this.isReplyReceived = true;
            pln("ReplyReceived : "+e);
        }
        return true;
    }
    /**
     * A timeout releases both kinds of waiter; for plain requests replyData keeps its previous
     * contents.
     */
    public boolean replyTimeout(int status, long futureNumber,
                                             AcnetConnection.AcnetSendRequest req) {
        dbi("replyTimeout : "+req);
        this.isReplyReceived = true;
        if (this.aclHandler != null)
            this.aclHandler.isReplyReceived = true;
        return true;
    }
    /**
     * Accepts every request.
     */
    public boolean isRequestValid(AcnetConnection.AcnetSendRequest req) {
        dbi("isRequestValid : "+req);
        return true;
    }
    /**
     * Describes the request by this item's string form.
     */
    public String requestDescription() {
        dbi("requestDescription");
        return ""+this;
    }
    
    /**
     * Disposition of each parallel FsmItem job; it turns the messages the job posts back into
     * external data or client messages on the owning item.
     */
    public class PnDisposition extends MonitorChangeDisposition implements MessagePostInterface {
        private PetriNetItem item = null;
        public PnDisposition(PetriNetItem item) {
            this.item = item;
        }
        public Message messagePost(Object messageData) {
            try {
                ExpressionObject expressionObjects[] = (ExpressionObject[])messageData;
                double message[] = expressionObjects[0].compressObject();
                double data[] = expressionObjects[1].compressObject();
                int deviceData[] = new int[message.length];
                int place = (int)message[1];
                int placeIndex = place >= 0 ? 0 : 1;
                for(int i = 0; i < message.length; i++) deviceData[i] = (int)message[i];
                int messageType = (int)message[0];
                switch (messageType) {
                    // Type 13 carries external data; entry 15 of the header is passed as the unit
                    // index.
                    case 13:
                        this.item.transmitConcurrentExternalData(deviceData, place, (int)message[15], data);
                        break;
                    default:
                        // Client-data messages, type 7 with entry 4 equal to 4, get entry 6 set to
                        // the row and entry 7 to the unit's signed id. For example, place -3 gives
                        // row 1 and index 2.
                        boolean isClientDataFrom = (deviceData[0]==7) && (deviceData[4]==4);
                        deviceData[6] = isClientDataFrom ? (placeIndex==0?0:1) : deviceData[6];
                        deviceData[7] = isClientDataFrom ? (placeIndex==0?place:-place-1) : deviceData[7];
                        this.item.transmitConcurrentUserData(deviceData, 0, data);
                        break;
                }
            }
            catch(Exception e) { item.dbi("Posted Message : "+e); }
            return null;
        }
    }

    /**
     * Buffers one repeating multi-shot job's devices and runs the same request and retrieve
     * handshake as the item, without state filtering: every device must deliver before the set is
     * complete.
     */
    public class MultiShotDisposition extends MonitorChangeDisposition implements ReceiveData, QueueRMI {
        private transient int identity = 0;
        private transient HashMap deviceIndices = null;
        private transient boolean []isDeviceFull = null;
        private transient boolean []deviceIsRaw = null;
        private transient int []deviceMinLen = null;
        private transient int []deviceNentries = null;
        private transient int []deviceErrors = null;
        private transient double inputDeviceBuffer[] = null;
        protected transient boolean isDataRequested = true;
        protected transient boolean isDataRetrieved = false;
        public MultiShotDisposition(int identity, int nelements, int deviceIndex[], int propertyIndex[], int offset[], int length[], int page[], int type[], int states[]) {
            this.identity = identity;
            setupDisposition(nelements, deviceIndex, propertyIndex, offset, length, page, type, states);
        }
        /**
         * Each device key maps to its slot. A page above 0 marks a raw device, type is the byte
         * width and states the entry count, and the buffer is sized by the sum of states.
         */
        public void setupDisposition(int nelements, int deviceIndex[], int propertyIndex[], int offset[], int length[], int page[], int type[], int states[]) {
            int offset0 = 0, dataLength = 0;
            this.deviceIndices = new HashMap();
            this.isDeviceFull = new boolean[nelements];
            this.deviceNentries = new int[nelements];
            this.deviceIsRaw = new boolean[nelements];
            this.deviceMinLen = new int[nelements];
            this.deviceErrors = new int[nelements];
            for (int j = 0; j < nelements; j++) {
                this.deviceIndices.put(generateUniqueKey(deviceIndex[j], propertyIndex[j], offset[j], length[j]), new Integer(j));
                this.isDeviceFull[j] = false;
                this.deviceIsRaw[j] = page[j] > 0;
                this.deviceMinLen[j] = type[j];
                this.deviceNentries[j] = states[j];
                dataLength += states[j];
            }
            this.inputDeviceBuffer = new double[dataLength];
        }
        /**
         * Decodes raw replies here and sends scaled ones through genericQueueRMI; every reply then
         * goes to completionCheck.
         */
        public void receiveData(WhatDaq whatDaq, int identity,
                int error, int offset,  byte[] data, Date dataDate, CollectionContext ctx, boolean b) {
            setStatus(whatDaq,error);
            if(isRaw(whatDaq)) {
                int nvalues = data == null ? 0 : data.length-offset;
                byte dataCopy[] = new byte[nvalues];
                for(int i = 0; i < nvalues; i++) dataCopy[i] = data[offset+i];
                fillQueue(whatDaq, error, dataCopy);
            }
            else whatDaq.genericQueueRMI(this, identity, error, offset, data, dataDate, ctx);
            completionCheck(identity);
        }
        /**
         * Same dispatch as the item's queueRMI, but into this disposition's own buffer.
         */
        public void queueRMI(int identity, WhatDaq whatDaq, int event, int status, int repeatOffset, int offset, Date dataDate, CollectionContext ctx, GenericRMITransferValue result, Exception exception) {
            try {
                Object resVal = result==null?null:result.getValue();
                boolean isDouble = resVal instanceof Double;
                boolean isArray = resVal instanceof double[];
                boolean isStat = resVal instanceof BasicStatus;
                if(isDouble) {
                    double value = ((Double)resVal).doubleValue();
                    double data[] = new double[] { value };
                    fillQueue(whatDaq, offset, data);
                }
                else if(isArray) {
                    double data[] = (double[])resVal;
                    fillQueue(whatDaq, offset, data);
                }
                else if(isStat) {
                    double data[] = new double[] { ((BasicStatus)resVal).getRawInt() };
                    fillQueue(whatDaq, offset, data);
                }
                else if(offset != 0) fillQueue(whatDaq, offset, new double[] { 0 });
                else if(offset == 0) pli("QueueRMI : ( "+whatDaq.getDeviceName()+" ) : Unknown Object Received = "+(resVal==null?null:resVal.getClass()));
            }
            catch (Exception e) { dbi("queueRMI : "+e); }
        }
        /**
         * Writes the status into the owning unit's status data, matching rows the same way as the
         * item's setStatus.
         */
        public void setStatus(WhatDaq whatDaq, int status) {
            try {
                int deviceKey[] = new int[] {whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), whatDaq.getOffset(), whatDaq.getLength() };
                int placeIndex = this.identity >= 0 ? 0 : 1;
                int identity0 = this.identity >= 0 ? this.identity : -this.identity-1;
                FsmEmulator fsm = placeIndex == 0 ? pnEmulator.getPlace(identity0).getFsm() : pnEmulator.getTransition(identity0).getFsm();
                int statusMap[][] = fsm.getStatusMapping();
                double data[] = fsm.getStatusData();
                for(int j = 0; (statusMap != null) && (data != null) && (j < statusMap.length); j++)
                    if( statusMap[j][8] == deviceKey[0]
                      && statusMap[j][9] == deviceKey[1]
                      && statusMap[j][10] == deviceKey[2]
                      && statusMap[j][11] == deviceKey[3]) {
                      data[ statusMap[j][7] ] = (double)status;
                }
            }
            catch(Exception e) { }
        }
        /**
         * Unknown devices are treated as scaled.
         */
        private boolean isRaw(WhatDaq whatDaq) {
            Integer deviceIndex = getIndex(whatDaq);
            int offsetIndex = deviceIndex == null ? 0 : deviceIndex.intValue();
            return deviceIndex == null? false : this.deviceIsRaw[offsetIndex];
        }
        /**
         * First reply after a request clears every full flag; then each device fills its slot
         * once, and the set counts as retrieved when all devices are full.
         */
        protected void fillQueue(WhatDaq whatDaq, int error, double data[]) {
            if (whatDaq == null) return;
            if (error != 0) handleReadingErrors(whatDaq,error);
            if (this.isDataRequested) {
                emptyQueue();
                this.isDataRequested = false;
                this.isDataRetrieved = false;
            }
            if (!isQueueFull()) {
                String key = generateUniqueKey(whatDaq);
                Integer deviceIndex = getIndex(whatDaq);
                int offsetIndex = deviceIndex == null ? 0 : deviceIndex.intValue();
                if (deviceIndex == null) dbi("Can't Find Device ( "+whatDaq.getDeviceName()+" ) Key = "+key);
                if (deviceIndex != null && !this.isDeviceFull[offsetIndex]) {
                    int offset0 = 0;
                    for(int i1 = 0; i1 < offsetIndex; i1++) offset0 += this.deviceNentries[i1];
                    for(int i1 = 0; (error == 0) && (i1 < this.deviceNentries[offsetIndex]) && (i1 < data.length) ; i1++)
                        this.inputDeviceBuffer[offset0+i1] = data[i1];
                    this.isDeviceFull[offsetIndex] = true;
                }
                this.isDataRetrieved = isQueueFull();
            }
        }
        /**
         * Raw form of fillQueue: each entry is decoded from the device's byte width.
         */
        protected void fillQueue(WhatDaq whatDaq, int error, byte data[]) {
            if (whatDaq == null) return;
            if (error != 0) handleReadingErrors(whatDaq,error);
            if (this.isDataRequested) {
                emptyQueue();
                this.isDataRequested = false;
                this.isDataRetrieved = false;
            }
            if (!this.isQueueFull()) {
                String key = generateUniqueKey(whatDaq);
                Integer deviceIndex = getIndex(whatDaq);
                int offsetIndex = deviceIndex == null ? 0 : deviceIndex.intValue();
                if(deviceIndex == null) dbi("Can't Find Device ( "+whatDaq.getDeviceName()+" ) Key = "+key);
                if (deviceIndex != null && !this.isDeviceFull[offsetIndex]) {
                    int minimumLength = deviceMinLen[offsetIndex];
                    int offset0 = 0;
                    for(int i1 = 0; i1 < offsetIndex; i1++) offset0 += this.deviceNentries[i1];
                    int offsetData = 0;
                    for(int i1 = 0; (error == 0) && (i1 < this.deviceNentries[offsetIndex]); i1++) {
                        byte datum[] = new byte[minimumLength];
                        for(int k = 0; k < minimumLength; k++) datum[k] = data[offsetData++];
                        try {
                            this.inputDeviceBuffer[offset0+i1] = Conversions.convertFromBytes(false, minimumLength, datum);
                        }
                        catch (Exception e) { dbg("fillQueue : "+e); }
                    }
                    this.isDeviceFull[offsetIndex] = true;
                }
                this.isDataRetrieved = isQueueFull();
            }
        }
        /**
         * Throttles error reports per device exactly as the item does.
         */
        private void handleReadingErrors(WhatDaq whatDaq, int error) {        
            Integer deviceIndex = getIndex(whatDaq);
            int offsetIndex = deviceIndex == null ? 0 : deviceIndex.intValue();
            if (error != 0 && deviceIndex != null) {
                if(this.deviceErrors[offsetIndex] == 0 || this.deviceErrors[offsetIndex] == PetriNetItem.MAX_ERRORS) {
            clientErrors(2,-2,
                    whatDaq.getDeviceIndex(),error);
                }
                this.deviceErrors[offsetIndex] = (this.deviceErrors[offsetIndex] % PetriNetItem.MAX_ERRORS) + 1;
            }
        }
        /**
         * Same length-0 fallback and re-keying as the item's getIndex, applied to this job's own
         * device map.
         */
        private Integer getIndex(WhatDaq whatDaq) {
            String deviceKey = generateUniqueKey(whatDaq);
            Integer deviceIndex = (Integer)this.deviceIndices.get(deviceKey);
            if (deviceIndex == null) {
                String deviceKey1 = generateUniqueKey(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(),whatDaq.getOffset(), 0);
                deviceIndex = (Integer)this.deviceIndices.get(deviceKey1);
                if(deviceIndex != null) {
                    this.deviceIndices.remove(deviceKey1);
                    this.deviceIndices.put(deviceKey, deviceIndex);
                }
            }
            return deviceIndex;
        }
        /**
         * True only when every device has delivered since the last reset.
         */
        public boolean isQueueFull() {
            boolean isFull = true;
            for(int i = 0; (isFull) && (i < this.isDeviceFull.length); i++) isFull = this.isDeviceFull[i];
            return isFull;
        }
        public void emptyQueue() {
            for(int i = 0; i < this.isDeviceFull.length; i++) {
                this.isDeviceFull[i] = false;
            }
        }
    }

    /**
     * Receives one one-shot job's replies and writes them straight into the caller's result array.
     */
    public class OneShotDisposition extends MonitorChangeDisposition implements ReceiveData, QueueRMI {
        private transient int identity = 0;
        private transient HashMap devices = new HashMap();
        private transient int nDevices = 0;
        private transient int []isRaw = null;
        private transient int []minLengths = null;
        private transient int []nValues = null;
        private transient double []data = null;
        public OneShotDisposition(int identity, int nelements, int deviceIndex[], int propertyIndex[], int offset[], int length[], int page[], int type[], int states[], double values[]) {
            this.identity = identity;
            this.nDevices = nelements;
            // The arrays are kept as references, so results appear in the array that
            // retrieveOneShotData returns.
            this.isRaw = page;
            this.minLengths = type;
            this.nValues = states;
            this.data = values;
            for(int j = 0; j < nDevices; j++)
                this.devices.put(generateUniqueKey(deviceIndex[j], propertyIndex[j], offset[j], length[j]), new Integer(j));
        }
        /**
         * Raw replies are decoded here and scaled ones go through genericQueueRMI; completionCheck
         * runs even for unknown devices, so the job can still finish.
         */
        public void receiveData(WhatDaq whatDaq, int identity,
            int error, int offset,  byte[] data, Date dataDate, CollectionContext ctx, boolean b){
            boolean test = true;
            int dataIndex = 0;
            try {
              // This lookup uses the exact key without the length-0 fallback that getIndex applies
              // in queueRMI.
              dataIndex = ((Integer)this.devices.get(generateUniqueKey(whatDaq))).intValue();
            }
            catch (Exception e) {
                test = false;
                System.out.println("PnItem : OneShot : "+whatDaq+" : Key Not Found");
            }
            setStatus(whatDaq,error);
            if(test) {
                if(isRaw[dataIndex] == 1) {
                    try {
                        int nvalues = data == null ? 0 : data.length-offset;
                        byte dataCopy[] = new byte[nvalues];
                        for(int i = 0; i < nvalues; i++) dataCopy[i] = data[offset+i];
                        int minLen = minLengths[dataIndex];
                        int offset0 = 0;
                        for(int i1 = 0; i1 < dataIndex; i1++) offset0 += this.nValues[i1];
                        int offsetData = 0;
                        for(int i1 = 0; (error == 0) && (i1 < this.nValues[dataIndex]); i1++) {
                            byte datum[] = new byte[minLen];
                            for(int k = 0; k < minLen; k++) datum[k] = dataCopy[offsetData++];
                            this.data[offset0+i1] = Conversions.convertFromBytes(false, minLen, datum);
                        }
                    }
                    catch (Exception e) { if(isClassBugs()) System.out.println(""+e); }
                }
                else whatDaq.genericQueueRMI(this, identity, error, offset, data, dataDate, ctx);
            }
            completionCheck(identity);
        }
        /**
         * Copies the device's entry count of scaled values into its slot. A shorter result or an
         * unknown value type raises an exception that is only printed when classBugs is on.
         */
        public void queueRMI(int identity, WhatDaq whatDaq, int event, int status, int repeatOffset, int offset, Date dataDate, CollectionContext ctx, GenericRMITransferValue result, Exception exception) {
            try {
                double resData[] = new double[]{};
                Object resVal = result==null?null:result.getValue();
                boolean isDouble = resVal instanceof Double;
                boolean isArray = resVal instanceof double[];
                boolean isStat = resVal instanceof BasicStatus;
                Integer deviceIndex = getIndex(whatDaq);
                int offsetIndex = deviceIndex == null ? 0 : deviceIndex.intValue();
                int offset0 = 0;
                for(int i1 = 0; i1 < offsetIndex; i1++) offset0 += this.nValues[i1];
                if(isDouble) resData = new double[] { ((Double)resVal).doubleValue() };
                else if(isArray) resData = (double[])resVal;
                else if(isStat) resData = new double[] { ((BasicStatus)resVal).getRawInt() };
                else if(offset != 0) throw new Exception(""+whatDaq+" Error : "+offset);
                else if(offset == 0) throw new Exception(""+whatDaq+" Error : Unknown Object : "+resVal);
                for (int j = 0; j < this.nValues[offsetIndex]; j++) this.data[offset0+j] = resData[j];
            }
            catch (Exception e) { if(isClassBugs()) System.out.println(""+e); }
        }
        /**
         * Same length-0 fallback and re-keying as the item's getIndex.
         */
        private Integer getIndex(WhatDaq whatDaq) {
            String deviceKey = generateUniqueKey(whatDaq);
            Integer deviceIndex = (Integer)this.devices.get(deviceKey);
            if (deviceIndex == null) {
                String deviceKey1 = generateUniqueKey(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(),whatDaq.getOffset(), 0);
                deviceIndex = (Integer)this.devices.get(deviceKey1);
                if(deviceIndex != null) {
                    this.devices.remove(deviceKey1);
                    this.devices.put(deviceKey, deviceIndex);
                }
            }
            return deviceIndex;
        }
        /**
         * Writes the status into the owning unit's status data, matching status-map rows the same
         * way as the item's setStatus.
         */
        public void setStatus(WhatDaq whatDaq, int status) {
            try {
                int deviceKey[] = new int[] {whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), whatDaq.getOffset(), whatDaq.getLength() };
                int placeIndex = this.identity >= 0 ? 0 : 1;
                int identity0 = this.identity >= 0 ? this.identity : -this.identity-1;
                FsmEmulator fsm = placeIndex == 0 ? pnEmulator.getPlace(identity0).getFsm() : pnEmulator.getTransition(identity0).getFsm();
                int statusMap[][] = fsm.getStatusMapping();
                double data[] = fsm.getStatusData();
                for(int j = 0; (statusMap != null) && (data != null) && (j < statusMap.length); j++)
                    if( statusMap[j][8] == deviceKey[0]
                      && statusMap[j][9] == deviceKey[1]
                      && statusMap[j][10] == deviceKey[2]
                      && statusMap[j][11] == deviceKey[3]) {
                      data[ statusMap[j][7] ] = (double)status;
                }
            }
            catch(Exception e) { }
        }
    }

    /**
     * Minimal scaling used when FSM outputs are delivered as device data: values pass as doubles
     * encoded by ToFromBytes, with a fixed units label.
     */
    public static class PnScaling implements Scalable, Serializable {
        protected  String units="";
        public PnScaling(String units) { this.units=units; }
        public static void pln(String msg) {System.out.println(msg); }
        public Object scale(byte[] raw, int index, int integer0) throws AcnetException {
            double db = ToFromBytes.bytes2double(raw);
            return new Double(db);
            }
            public void setDiPi(int subindex, int diDpi) { }
       public String getLabel() throws AcnetException {
      return units;
       }
        public String[] getLabels() throws AcnetException {
            return new String[] {units};
        }
           /**
            * Float and Double values are encoded as a double; anything else yields intT zero
            * bytes.
            */
           public byte[] unscaleRaw(Object data, int intT) throws AcnetException {
                if (data instanceof Float) return ToFromBytes.double2bytes(((Float)data).doubleValue());
                else if (data instanceof Double) return ToFromBytes.double2bytes(((Double)data).doubleValue());
                return new byte[intT];
           }
        public byte[] getPDBDbData() { return new byte[20]; }
           public boolean equalsPDB(Scalable device) { return false; }
    }
    
    /**
     * Empty marker context passed with every value this item delivers.
     */
    public static class PnContext extends CollectionContext implements Serializable { }
    
    /**
     * Collects the name and value pairs of an ACLD ExecuteScript reply and signals
     * retrieveAclData. Other reply kinds are ignored, and the two help replies throw
     * UnsupportedOperationException.
     */
    public class AclHandler implements AcldProtocol.Reply.Receiver {
        protected boolean   isReplyReceived = false;
        protected Vector    replyData       = new Vector();
        public void handle(AcldProtocol.Reply.KillScriptReply m) { }
        public void handle(AcldProtocol.Reply.KillAllScriptsReply m) { }
        public void handle(AcldProtocol.Reply.KillMyScriptsReply m) { }
        public void handle(AcldProtocol.Reply.GetNumScriptsReply m) { }
        public void handle(AcldProtocol.Reply.GetAcldVersionReply m) { }
        public void handle(AcldProtocol.Reply.ExecuteScriptImmediateReply m) { }
        /**
         * The flag is set even when reading the return values fails, so the waiting request always
         * ends.
         */
        public void handle(AcldProtocol.Reply.ExecuteScript m) {
            try {
                for (int i = 0; (m.returnValue != null) && (i < m.returnValue.length); i++) {
                    String output[] = new String[] { m.returnValue[i].name, m.returnValue[i].value };
                    this.replyData.add(output);
                }
            }
            catch (Exception e) { pln("AclHandler : "+e); }
            this.isReplyReceived = true;
        }
        public void handle(AcldProtocol.Reply.CommandHelpReply m) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        public void handle(AcldProtocol.Reply.FunctionHelpReply m) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
