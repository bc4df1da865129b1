package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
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
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * FSM Definition Class. Translates user-defined FSM Definitions into
 * internal DaqItems.
 */
public class FsmItem extends DaqDataItem
					 implements MessagePostInterface,
							    FsmDeviceInterface, 
							    Runnable,
								Serializable,
								ReceiveData,
								DataEventObserver,
								SchedulerState,
								SettingCompleteCallback,
								QueueRMI,
								AcnetReply,
								AcnetErrorCallback {

	/**
	 * Default period in milliseconds, used when the scheduler's event is not a DeltaTimeEvent.
	 * generateWhatDaqs also treats it as "not yet set": while updateRate still equals it, the
	 * first device period replaces it outright instead of being compared with it.
	 */
	public static final long UPDATE_RATE = 500L;
	/**
	 * Length of the error-report cycle for a device. A device's counter runs 1 to MAX_ERRORS and
	 * wraps, and the client is told only when the counter is 0 or MAX_ERRORS. With 5, a device
	 * that fails on every read is reported on its 1st, 6th, 11th and later failures in steps of
	 * five.
	 */
	public static final int MAX_ERRORS = 5;	
	
	/**
	 * Static, so one switch turns on dbg and dbi output for every FsmItem and its inner classes in
	 * the JVM.
	 */
	private static boolean classBugs = false;
	public static boolean isClassBugs() { return classBugs; }
	public static void setClassBugs(boolean debug) { classBugs = debug; }

	/**
	 * Update modes for setUpdateMode. Any mode other than UPDATE_AT_DEVICE_RATE drives the
	 * emulator from a timer task instead of a dedicated thread. UPDATE_AT_FIXED_TIME uses
	 * fixed-rate scheduling; UPDATE_AT_VARB_TIME falls through to fixed-delay scheduling.
	 */
	public static final int UPDATE_AT_DEVICE_RATE = 1;
	public static final int UPDATE_AT_FIXED_TIME = 2;
	public static final int UPDATE_AT_VARB_TIME = 3;
	
	/**
	 * Data-type codes read from the first element of a posted header: they pick the buffer
	 * messagePost writes. initialize also uses them as slot numbers in the eight-element counts
	 * array it logs.
	 */
	public static final int DATA_FROM_CLIENT = 0;
	public static final int DATA_FROM_EXTERNAL = 1;
	public static final int DATA_FROM_CONFIGURE = 2;
	
	/**
	 * Database id of the definition. It stays -1 when a code lookup fails or when the item was
	 * built from a client emulator, and retrievePersistentData and transmitPersistentData fall
	 * back to it for non-negative codes.
	 */
	private int		   fsmId = -1;
	private int		   fsmMappingId = -1;
	/**
	 * Emulator handed over by a client. Unlike serverFsmEmulator it is not transient, so it is
	 * serialized with the item, while the server copy is rebuilt in initialize.
	 */
	private FsmEmulator clientFsmEmulator = null;
	/**
	 * Selects the emulator source in initialize and makes verifyLock return without checking. It
	 * stays true only in the constructors that take an FsmEmulator.
	 */
	private boolean	   isClientIssued = true;
	/**
	 * Set by the constructors that take an fsmTransmit string. When true, transmitUserData,
	 * transmitExternalData and clientErrors send through transmitDeviceData, and the statistics
	 * copies after each output are skipped.
	 */
	private boolean	   isDeviceControlled = false;
	/**
	 * When true, initialize logs the start time as the first update time, and retrieveDeviceData
	 * calls updateLog, which writes a log entry at most once per hour.
	 */
	private boolean	   isLogUpdated = true;
	/**
	 * In test mode, outputs are not carried out: isTestMode forwards the would-be data to the
	 * client instead, and initialize logs zero output counts.
	 */
	private boolean	   isTestMode = false;
	private transient String fsmName = null;
	private transient FsmEmulator serverFsmEmulator = null;
	/**
	 * The emulator actually driven, chosen in initialize from the client or server copy. fsmEnd
	 * deletes it and sets it to null, so any retrieve call after the end fails.
	 */
	private transient FsmEmulator fsmEmulator = null;
		
    public FsmItem() {
		super(8);
    }

	public FsmItem(FsmEmulator fsmEmulator, boolean isLogged, boolean isTest) {
		super(8);
		isClientIssued = true;
		clientFsmEmulator = fsmEmulator;
		serverFsmEmulator = null;
		isLogUpdated = isLogged;
		isTestMode = isTest;
    }

	/**
	 * verifyLock returns at once for client-issued items, so the lock given here is stored but not
	 * checked in this constructor.
	 */
	public FsmItem(FsmEmulator fsmEmulator, boolean isLogged, boolean isTest,
				   String fsmLock) throws Exception {
		super(8);
		isClientIssued = true;
		clientFsmEmulator = fsmEmulator;
		serverFsmEmulator = null;
		isLogUpdated = isLogged;
		isTestMode = isTest;
		this.fsmLock = fsmLock;
		try { verifyLock(); } catch (Exception e) { throw e; }
    }

	/**
	 * Looks the definition up by code. If the lookup fails, the error is only printed and fsmId
	 * stays -1, so the failure surfaces later in initialize.
	 */
	public FsmItem(String code, boolean isLogged, boolean isTest) {
		super(8);
		try {
			fsmId = FsmDataBaseHandler.getId(1, code);
		} catch (Exception e) { pli("Constructor : Reading D/B : " + e); }
		isLogUpdated = isLogged;
		isTestMode = isTest;
		isClientIssued = false;
		clientFsmEmulator = null;
	}

	/**
	 * Checks the stored lock against fsmLock before returning, and throws if they differ or the
	 * lookup fails.
	 */
	public FsmItem(int id, boolean isLogged, boolean isTest, String fsmLock)
		throws Exception {
		super(8);
		fsmId = id;
		isLogUpdated = isLogged;
		isTestMode = isTest;
		this.fsmLock = fsmLock;
		isClientIssued = false;
		clientFsmEmulator = null;
		try { verifyLock(); } catch (Exception e) { throw e; }
	}
		
	/**
	 * mappingId is passed to FsmDataBaseHandler.getAbstraction when initialize builds the server
	 * emulator; the other id constructors leave it at -1.
	 */
	public FsmItem(int id, int mappingId, boolean isLogged, boolean isTest,
				   String fsmLock) throws Exception {
		super(8);
		fsmId = id;
		fsmMappingId = mappingId;
		isLogUpdated = isLogged;
		isTestMode = isTest;
		this.fsmLock = fsmLock;
		isClientIssued = false;
		clientFsmEmulator = null;
		try { verifyLock(); } catch (Exception e) { throw e; }
	}

	/**
	 * Device-controlled variant. fsmTransmit is parsed into transmitIndices; if parsing fails, a
	 * single all-zero row is used instead, and the lock is still checked afterwards.
	 */
	public FsmItem(int id, boolean isLogged, boolean isTest, String fsmLock,
				   String fsmTransmit) throws Exception {
		super(8);
		fsmId = id;
		isLogUpdated = isLogged;
		isTestMode = isTest;
		this.fsmLock = fsmLock;
		try { parse(fsmTransmit); } catch (Exception e) {
			transmitIndices = new int[][] {{0, 0, 0, 0}};
		}
		isDeviceControlled = true;
		isClientIssued = false;
		clientFsmEmulator = null;
		try { verifyLock(); } catch (Exception e) { throw e; }
	}

	public FsmItem(String code, boolean isLogged, boolean isTest,
				   String fsmLock, String fsmTransmit) throws Exception {
		super(8);
		try {
			fsmId = FsmDataBaseHandler.getId(1, code);
		} catch (Exception e) { pli("Constructor : Reading D/B : " + e); }
		isLogUpdated = isLogged;
		isTestMode = isTest;
		this.fsmLock = fsmLock;
		try { parse(fsmTransmit); } catch (Exception e) {
			transmitIndices = new int[][] {{0, 0, 0, 0}};
		}
		isDeviceControlled = true;
		isClientIssued = false;
		clientFsmEmulator = null;
		try { verifyLock(); } catch (Exception e) { throw e; }
	}

	/**
	 * No lock is checked here, but generateWhatDaqs still calls verifyLock, comparing the stored
	 * lock with the empty fsmLock, so a locked definition fails when its devices are requested.
	 */
	public FsmItem(String code, String fsmTransmit) {
		super(8);
		try {
			fsmId = FsmDataBaseHandler.getId(1, code);
		} catch (Exception e) { pli("Constructor : Reading D/B : " + e); }
		try { parse(fsmTransmit); } catch (Exception e) {
			transmitIndices = new int[][] {{0, 0, 0, 0}};
		}
		isDeviceControlled = true;
		isClientIssued = false;
		clientFsmEmulator = null;
	}

	/**
	 * Standalone run. It initialises an emulator and a display, then runs a default FsmItem as a
	 * job on a one-second DeltaTimeEvent. It waits for the job to complete and then exits the JVM.
	 */
	public static void main(String[] argv) {
		try {
			(new FsmEmulator()).init(); (new FsmDisplay()).init();	
			DaqUser		  user = new DaqUser("DefaultFsmItemTest","testhost.example");
			DataEvent	  event = new DeltaTimeEvent(1000L);
			DataSource	  source = new AcceleratorSource();
			MonitorChangeDisposition disp = new MonitorChangeDisposition();
			DaqDataItem   item = new FsmItem();
			DaqJobControl cntrl = new DaqJobControl(null,null,null,true);
			DaqJob		  job = new DaqJob(source, disp, item, event, user,
											   cntrl);	
			job.start();
			job.waitForCompletion();	
			System.out.println("Job completed");
		} catch (AcnetException ae) {
			System.out.println("Starting the job: " + ae);
		} catch (RemoteException re) {
			System.out.println("Starting the job: " + re);
		}
		System.out.println("We have to finish now");
		System.exit(0);
	}
		
	/**
	 * Field initializers run before the constructor body, so constructors that assign fsmLock
	 * override this empty value, and the others compare the stored lock with it.
	 */
	private String fsmLock = "";

	/**
	 * Client-issued items skip the check. Otherwise the stored lock must equal fsmLock exactly. A
	 * mismatch throws, and so does any database failure, which is rethrown unchanged.
	 */
	private void verifyLock() throws Exception {
		if (isClientIssued) return;
		try {
			if (!FsmDataBaseHandler.getLock(fsmId).equals(fsmLock))
				throw new Exception("Fsm < ID = " + fsmId + " > is Locked");
		} catch (Exception e) {
			throw e;
		}
	}
		
	/**
	 * Filter table from FsmDefinitions.parse, read only by isDataTransmitted when a device key is
	 * type 4.
	 */
	private int[][] transmitIndices = (int[][]) null;

	private void parse(String fsmTransmit) throws Exception {
		try { transmitIndices = FsmDefinitions.parse(fsmTransmit, 4); }
		catch (Exception e) { throw e; }
	}

	/**
	 * Builds a five-value key from types[0], types[3] to types[5] plus one, and value plus one, so
	 * types needs at least six entries. For a type other than 4, the conditional evaluates true
	 * only when the type is 5: type 5 passes, while 7 is dropped. For type 4, the transmitIndices
	 * table decides.
	 */
	private boolean isDataTransmitted(int[] types, int value) {
		int[] typeValue = { types[0], types[3]+1, types[4]+1, types[5]+1, 
						    value+1 };
		boolean isTransmitted = (typeValue[0] != 4) 
			? (typeValue[0] == 4) || (typeValue[0] == 5) 
			: FsmDefinitions.isDataTransmitted(typeValue, transmitIndices);
		return isTransmitted;
	}

	/**
	 * True while messagePost is copying into the matching buffer. retrieveUserData and
	 * retrieveExternalData sleep in a loop until it clears, so the emulator never reads a
	 * half-written buffer.
	 */
	protected transient boolean isUserTransmitting = false,
								isExternalTransmitting = false;

	/**
	 * Sized in initialize from the emulator's input sizes. Row 0 holds values and row 1 statuses,
	 * and messagePost writes only row 0.
	 */
	protected transient double[][] inputUserBuffer=(double[][])null,
								   inputExternalBuffer=(double[][])null;

	/** SERVER TASK
	 * Receives data sent by "transmitUserData" and "transmitExternalData".
	 */
    public synchronized Message messagePost(Object data) {
		// Expects an array of two ExpressionObjects: a header, where element 0 is a DATA_FROM code
		// and element 1 is a location, and the values. Client and external data are copied into
		// row 0 of their buffer starting at the offset the emulator gives for that location;
		// configure data replaces the transmission flags. Any failure, such as a bad cast or a
		// short buffer, is printed and clears both busy flags. The method returns null in every
		// case.
		try {
			ExpressionObject[] postedData = (ExpressionObject[]) data;
			double[] expression = postedData[0].compressObject(),
					 value = postedData[1].compressObject();
		 	int		 dataType = (int) expression[0], location = (int) expression[1];
			// A post counts only if both parts are present, the type matches and the target buffer
			// is at least as long as the values. Otherwise no copy happens and the busy flag is
			// left as it was.
			boolean[] isPosted = new boolean[] {
				((expression != null) && (expression.length > 1)) && (value != null)
					 && (dataType == DATA_FROM_CLIENT) 
			     && (inputUserBuffer[0] != null)
			     && (inputUserBuffer[0].length >= value.length),

				((expression != null) && (expression.length > 1)) && (value != null)
					 && (dataType == DATA_FROM_EXTERNAL)
			     && (inputExternalBuffer[0] != null)
			     && (inputExternalBuffer[0].length >= value.length)
			 
			};
			// The busy flag is raised before copying so a concurrent retrieveUserData or
			// retrieveExternalData waits instead of returning partial data.
			isUserTransmitting = isPosted[0] ? true : isUserTransmitting;
			isExternalTransmitting = isPosted[1] ? true : isExternalTransmitting;
			for (int index=0; isPosted[0] && (index < value.length); index++) {
				// The offset is looked up again for each value but stays the same. For example,
				// offset 3 with two values writes slots 3 and 4 of row 0.
				int loc = fsmEmulator.getUserOffset(location);
				inputUserBuffer[0][index+loc] = value[index];
			}
			for (int index=0; isPosted[1] && (index < value.length); index++) {
				int loc = fsmEmulator.getExternalOffset(location);
				inputExternalBuffer[0][index+loc] =value[index];
			}
			// Builds fifteen flags. Flag i is true when value[i] is positive, and slots beyond the
			// posted values default to true. Posting {1, 0} therefore allows every type except the
			// second.
			if (dataType == DATA_FROM_CONFIGURE) {
				boolean[] transmitted = new boolean[15];
				for (int index=0; index < transmitted.length; index++)
					transmitted[index] = (index < value.length) ? (value[index] > 0) : true;
				setTransmission(transmitted);
			}
			// Lowered only for the buffer this call raised, so an interleaved post for the other
			// type keeps its own flag.
			isUserTransmitting = isPosted[0] ? false : isUserTransmitting;
			isExternalTransmitting = isPosted[1] ? false : isExternalTransmitting;
		} catch (Exception e) {
			pli("Receiving Message : " + e);
			isUserTransmitting = false;
			isExternalTransmitting = false;
		}
		return (Message) null;
	}
		
	private transient boolean isRunning = false;

	/** SERVER TASK
	 * Execute Method Of FSM Thread.
	 */
	public void run() {
		// In timer mode, each tick runs one non-blocking step, and a false result from
		// executeNoWait means the machine has stopped, so fsmEnd(true) also finishes the
		// scheduler. In thread mode, the thread waits one second, then runs the machine to
		// completion and ends the same way. In both modes, emulator exceptions are only
		// debug-logged.
		if (isTimerTask) {
			try {
				if (!(isRunning = fsmEmulator.executeNoWait())) fsmEnd(true);
			} catch (Exception e) {
				dbi("Executing Fsm Grammar : " + e);
			}
		} else {
			try{Thread.sleep(1000L);} catch (Exception e) { }
			try { fsmEmulator.execute(); fsmEnd(true); }
			catch (Exception e) { dbi("Executing Fsm Grammar : " + e); }
		}
    }

	/**
	 * Cache settings that initialize passes to FsmDefinitions.setupCache, so setupCaching has to
	 * be called before schedulerBegin to take effect.
	 */
	private boolean isCached = false;
	private int maxEntrySize = 0, maxSize = 0;
	private long minDuration = 0L;

	public void setupCaching(boolean isCached, int maxEntrySize, int maxSize,
							 long minDuration) {
		this.isCached = isCached;
		this.maxEntrySize = maxEntrySize;
		this.maxSize = maxSize;
		this.minDuration = minDuration;
	}

	private transient DataSource savedDisposition = null;
	private transient DataScheduler savedScheduler = null;
    /**
     * A new FsmContext is created for each run; transmitDeviceData passes it as the collection
     * context of the data it injects.
     */
    private transient FsmContext fsmContext = null;
	private transient DaqUser itemUser = null;
	private transient Thread fsmThread = null;

    /**
     * savedScheduler must be stored before initialize, which reads the event and the user from it.
     * fsmEnded is reset to zero so that fsmEnd can run once more for this run.
     */
    public void schedulerBegin(DataScheduler scheduler) {
		super.schedulerBegin(scheduler);
		savedScheduler = scheduler;
		fsmEnded = 0L;
		savedDisposition = scheduler.getDisposition();
        fsmContext = new FsmContext();
		initialize();
    }

	public void schedulerCanceling(boolean isNowwaitMode, int savedJobType) { }

    /**
     * Passes false so fsmEnd does not cancel and finish a scheduler that is already ending.
     */
    public void schedulerEnd(int jobType) {
		super.schedulerEnd(jobType);
		fsmEnd(false);
    }

	/**
	 * Guarded by fsmEnded, so only the first call in a run does anything, whether it comes from
	 * run or from schedulerEnd. Each teardown step has its own try block, so one failure does not
	 * skip the rest. The order is: log the end, stop the client-log, setting and multi-shot jobs,
	 * drop the event observers, disconnect Acnet, stop and release the emulator, finish the
	 * scheduler, and finally disconnect the shared DaqUser.
	 */
	private void fsmEnd(boolean isFinished) {
		if (fsmEnded > 0L) return;
		try {
			Date date = new Date();
			fsmEnded = date.getTime();
			// Logs an end entry with id -1 for client-issued machines, matching the start entry
			// that initialize writes for them.
			FsmDataBaseHandler.log(fsmName, (isClientIssued ? -1 : fsmId), fsmStarted, -1L, date.getTime(), null, new int[8], new String[4]);
		} catch (Exception e) { }
		pli("Stopped On " + DateFormat.getDateTimeInstance(DateFormat.SHORT, 
						DateFormat.SHORT).format(new Date()));
		try { if (clientJob != null) clientJob.stop(); } catch(Exception e) {}
		try { stopSettingJobs(); } catch (Exception e) { dbi("Stop Setting Jobs : " + e); }
		try { stopMultiJobs(); } catch (Exception e) { dbi("Stop MultiShot Jobs : " + e); }
		try { stopEventCollection(); } catch (Exception e) { dbi("Stop Event Collection : " + e); }
		try { if (fsmConnection != null) {
				  fsmConnection.disconnect(); }} 
		catch (Exception e) { dbi("Disconnect Acnet : " + e); }
		try { fsmEmulator.stopFsm(true); } 
		catch (Exception e) { dbi("Set Stop Fsm Flag : " + e); }
		try { 
			// Interrupting the driver thread wakes it from any sleep in the retrieve loops; those
			// loops then set caught and return null instead of waiting out their timeouts.
			if (fsmThread != null) { Thread.yield(); }
			if (fsmThread != null) { fsmThread.interrupt(); }
			if (fsmTimerTask != null) { fsmTimerTask.cancel(); }
			fsmThread = null; 
		} catch (Exception e) { dbi("Stop Fsm Thread : " + e); }
		try { fsmEmulator.delete(); fsmEmulator = null; } 
		catch (Exception e) { dbi("Delete Fsm Grammar : " + e); }
		try { 
			// The scheduler is cancelled and finished only when the machine stopped on its own.
			// When schedulerEnd triggered the teardown, isFinished is false.
			if (isFinished && (savedScheduler != null)) {
				savedScheduler.cancelDataCollection();
				savedScheduler.finish(); 
			}} 
		catch (Exception e) { dbi("Stop Scheduler : " + e); }
		try { if (itemUser != null) { itemUser.disconnectDataAcquisitionServer(); }} catch (Exception e) { dbi("Disconnect DAQ : " + e); }
	}

	/**
	 * True when the emulator declares any input devices. When false, retrieveDeviceData returns
	 * null instead of a copy of inputDeviceBuffer.
	 */
	private transient boolean isDeviceDriven = false;
	private transient long fsmStarted = 0L, fsmEnded = 0L;

	/**
	 * Sets the static FsmEmulator.serverInterface, which is shared by every emulator in the JVM.
	 * In the server branch, it then loads the name and stored expression by fsmId and builds a
	 * server emulator with this item as its device interface. Either branch counts the emulator's
	 * output types and writes a start log entry. Errors in either branch are only printed before
	 * the common setup continues.
	 */
	private void initialize() {
		FsmEmulator.serverInterface = new FsmServerInstance();
		if (!isClientIssued) { 
			try {
				Date date = new Date();
				int[] counts = new int[8];
				fsmStarted = date.getTime();
				fsmName = FsmDataBaseHandler.getName(1,fsmId).trim();
				double[] expression = FsmDataBaseHandler.read("linden.fsmData", 1, fsmId);
				serverFsmEmulator = new FsmEmulator(identity, expression, 0, 0, FsmDataBaseHandler.getAbstraction(fsmMappingId), this);
				// Each of the three used slots adds up FsmDefinitions.findOutputType results for
				// two or three codes. The remaining five of the eight slots stay zero.
				counts[FsmItem.DATA_FROM_CLIENT] = (int) FsmDefinitions.findOutputType(serverFsmEmulator, -2.0)+(int)FsmDefinitions.findOutputType(serverFsmEmulator, -7.0);
				counts[FsmItem.DATA_FROM_EXTERNAL] = (int) FsmDefinitions.findOutputType(serverFsmEmulator, -3.0)+(int)FsmDefinitions.findOutputType(serverFsmEmulator, -9.0);
				counts[FsmItem.DATA_FROM_CONFIGURE] = (int) FsmDefinitions.findOutputType(serverFsmEmulator, -8.0)+(int) FsmDefinitions.findOutputType(serverFsmEmulator, -14.0)+(int) FsmDefinitions.findOutputType(serverFsmEmulator, -15.0);
				counts[FsmItem.DATA_FROM_CLIENT] = (isTestMode) ? 0 : counts[FsmItem.DATA_FROM_CLIENT];
				counts[FsmItem.DATA_FROM_EXTERNAL] = (isTestMode) ? 0 : counts[FsmItem.DATA_FROM_EXTERNAL];
				counts[FsmItem.DATA_FROM_CONFIGURE] = (isTestMode) ? 0 : counts[FsmItem.DATA_FROM_CONFIGURE];
				String username = getIdentity();
				FsmDataBaseHandler.log(fsmName, fsmId, fsmStarted, (isLogUpdated ? fsmStarted : -1L), -1L, username, counts, new String[4]);
			} catch (Exception e) {
				pli("HERE : Initializing : " + e); e.printStackTrace(); 
			}
		} else {
			try {
				Date date = new Date();
				int[] counts = new int[8];
				fsmStarted = date.getTime();
				// A client emulator is given this item's identity and this item as its device
				// interface before it is counted and logged, as the server emulator is when
				// constructed.
				fsmName = clientFsmEmulator.getName().trim();
				clientFsmEmulator.setId(identity);
				clientFsmEmulator.setup(this);
				counts[FsmItem.DATA_FROM_CLIENT] = (int) FsmDefinitions.findOutputType(clientFsmEmulator, -2.0)+(int)FsmDefinitions.findOutputType(clientFsmEmulator, -7.0);
				counts[FsmItem.DATA_FROM_EXTERNAL] = (int) FsmDefinitions.findOutputType(clientFsmEmulator, -3.0)+(int)FsmDefinitions.findOutputType(clientFsmEmulator, -9.0);
				counts[FsmItem.DATA_FROM_CONFIGURE] = (int) FsmDefinitions.findOutputType(clientFsmEmulator, -8.0)+(int) FsmDefinitions.findOutputType(clientFsmEmulator, -14.0)+(int) FsmDefinitions.findOutputType(clientFsmEmulator, -15.0);
				counts[FsmItem.DATA_FROM_CLIENT] = (isTestMode) ? 0 : counts[FsmItem.DATA_FROM_CLIENT];
				counts[FsmItem.DATA_FROM_EXTERNAL] = (isTestMode) ? 0 : counts[FsmItem.DATA_FROM_EXTERNAL];
				counts[FsmItem.DATA_FROM_CONFIGURE] = (isTestMode) ? 0 : counts[FsmItem.DATA_FROM_CONFIGURE];
				String username = getIdentity();
				FsmDataBaseHandler.log(fsmName, -1, fsmStarted, (isLogUpdated ? fsmStarted : -1L), -1L, username, counts, new String[4]);
			} catch (Exception e) { 
				e.printStackTrace();
				pli("Initializing : " + e); 
			}
		}
		pli("Started On " + DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.SHORT).format(new Date()));
		// Only fields set in the chosen branch are used from here on. Everything below depends on
		// this choice being non-null.
		fsmEmulator = (isClientIssued ? clientFsmEmulator : serverFsmEmulator);
		FsmDefinitions.setupCache(fsmEmulator, isCached, maxEntrySize, maxSize, minDuration);
		isDeviceDriven = (fsmEmulator.getInputDeviceSize() > 0);
		inputUserBuffer = new double[2][fsmEmulator.getInputUserSize()];
		inputExternalBuffer = new double[2][fsmEmulator.getInputExternalSize()];
		// Must follow the emulator choice, because startEventCollection reads the emulator's event
		// source.
		startEventCollection();
		DataEvent dataEvent = getEvent(savedScheduler);
		// Example: a 1000 ms DeltaTimeEvent gives updateRate 1000, and any other event gives 500.
		// A nonzero stateUpdate then overrides the drive period. With stateUpdate 250, the timer
		// fires every 250 ms.
		updateRate = (dataEvent instanceof DeltaTimeEvent) 
			? ((DeltaTimeEvent) dataEvent).getRepeatRate() : UPDATE_RATE;
		long fsmUpdate = (stateUpdate == 0L) ? updateRate : stateUpdate;
		// The first timer run waits 1000 ms, matching the one-second pause the thread path takes
		// inside run. Fixed-rate mode catches up on missed ticks, while the default mode keeps a
		// fixed delay between runs.
		if (isTimerTask) {
			Timer fsmTimer = new Timer();
			fsmTimerTask =  new FsmTimerTask(this);
			if (updateMode == UPDATE_AT_FIXED_TIME)
				fsmTimer.scheduleAtFixedRate(fsmTimerTask, 1000L, fsmUpdate);
			else fsmTimer.schedule(fsmTimerTask, 1000L, fsmUpdate);
		} else {
			fsmThread = new Thread(this);
			fsmThread.start();
		}
    }

	/**
	 * Identity given to the emulator: passed to the server emulator's constructor, or set on the
	 * client emulator in initialize.
	 */
	private int identity = 0;
	public void setIdentity(int id) { identity = id; }

	private boolean isTimerTask = false;
	private int updateMode = UPDATE_AT_DEVICE_RATE;

	private transient FsmTimerTask fsmTimerTask = null;
	/**
	 * Must be called before schedulerBegin, because initialize reads isTimerTask and updateMode
	 * only once, when it starts the driver.
	 */
	public void setUpdateMode(int fsmMode) { 
		updateMode = fsmMode;
		isTimerTask = (updateMode != UPDATE_AT_DEVICE_RATE);
	}
		
	/**
	 * Lets the java.util.Timer drive the item: each tick calls the item's run, which then takes
	 * its timer branch.
	 */
	public class FsmTimerTask extends TimerTask { 
		private transient FsmItem item = null;
		public FsmTimerTask(FsmItem fsmItem) { item = fsmItem; }
		public void run() { item.run(); } 
	}

	/**
	 * Joins the scheduler user's account, node and name with the DAE as "acct_node_user_dae" for
	 * the start log entry. If any call fails, the exception text is logged instead.
	 */
	private String getIdentity() {
		String username = "Exception";
		try {
			String accountName = savedScheduler.getUser().getUserAccountName();
			String userNode = savedScheduler.getUser().getUserNode();
			String userName = savedScheduler.getUser().getUserName();
			String dae = DaqUser.get().getDAE();
			username = accountName + "_" + userNode + "_" + userName +"_"+dae;
		} catch (Exception e) {
			username = "" + e;
		}
		return username;
	}

	/**
	 * Creates one DaqUser on first use and returns it to every later caller. The title of the
	 * first caller, such as "OneShotReading", therefore stays in the user's name for the setting
	 * and logging jobs too.
	 */
	private DaqUser getUser(String title) {
		return (itemUser = (itemUser == null) ? 
				new DaqUser(fsmName + " : " + title + " : " + this) : itemUser);
	}

	private transient long nextUpdate = 0L;
	/**
	 * Writes at most one update entry per hour, at the next whole-hour boundary. Example: at
	 * 5,400,000 ms, an entry is written and nextUpdate becomes 5,400,000 + 3,600,000 - 1,800,000 =
	 * 7,200,000.
	 */
	private void updateLog() {
		long updateDelay = 3600000L;
		long currentTime = System.currentTimeMillis();
		if (currentTime >= nextUpdate) {
			try { FsmDataBaseHandler.log(fsmName,fsmId,fsmStarted,currentTime);}catch (Exception e) { }
			nextUpdate = (currentTime + updateDelay - (currentTime%updateDelay));
		}
	}

	/* Called By Scheduler To Find Data Collection To Perform */
	protected transient ReceiveData savedReceiveData = null;
	/**
	 * Id passed in by whatDaqs. receiveData calls completionCheck only for other ids, which are
	 * the ids assigned to data injected by transmitDeviceData.
	 */
	private transient int savedId = -1;

	/**
	 * The emulator's device source is flat, with 256 ints per device. Slots 0 to 7 hold device id,
	 * property, offset, length, raw flag, minimum length, period and entry count, and slots 8 to
	 * 255 list the states that need the device. A 512-int array therefore describes two devices. A
	 * zero period becomes 500 ms, and only positive state numbers are kept.
	 */
	public Vector<Serializable> whatDaqs(int id,ReceiveData callback,
										 DataSchedulerInterface scheduler) {
		int[] deviceSource = getInputDeviceSource();
		int deviceSize = deviceSource.length/256;
		int[] deviceId = new int[deviceSize],
			  propertyId = new int[deviceSize],
			  offset = new int[deviceSize],
			  length = new int[deviceSize],
			  rawStatus = new int[deviceSize],
			  minLength = new int[deviceSize],
			  period = new int[deviceSize],
			  nEntries = new int[deviceSize];
		int[][] states = new int[deviceSize][];
		for (int index=0; index < deviceSize; index++) {
			deviceId[index] = deviceSource[index*256+0];
			propertyId[index] = deviceSource[index*256+1];
			offset[index] = deviceSource[index*256+2];
			length[index] = deviceSource[index*256+3];
			rawStatus[index] = deviceSource[index*256+4];
			minLength[index] = deviceSource[index*256+5];
			period[index] = (deviceSource[index*256+6] == 0) ? 500 : deviceSource[index*256+6];
			nEntries[index] = deviceSource[index*256+7];
			// Two passes, first counting and then copying the positive state numbers, so each
			// device's state array is exactly as long as its state list.
			int nStates = 0;
			for (int check=index*256+8; 
				 check < index*256+256; check++)
				nStates += (deviceSource[check] > 0) ? 1 : 0;
			states[index] = new int[nStates];
			int stateCount = 0;
			for (int check=index*256+8; 
				 check < index*256+256; check++)
				if (deviceSource[check] > 0) 
					states[index][stateCount++] = deviceSource[check];
		}
		// Sets the baseline number of completion ids that setupCompletionParameters compares
		// against before asking for more.
		nWhatDaqs = deviceSize;
		savedReceiveData = callback;
		savedId = id;
		Vector daqs = generateWhatDaqs(deviceId, propertyId, offset, length, 
									   rawStatus, minLength, period, 
									   nEntries, states, id, this, scheduler);
		dbg(describe(daqs));
		return daqs;
    }
		
	/**
	 * Builds a debug summary of the run. It needs fsmName and savedScheduler to be set, so it is
	 * only usable after initialize.
	 */
	public String describe(Vector daqs) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" FsmItem       = < " + fsmName.trim() + " >\n");
		buffer.append(" Job Source    = " + savedScheduler.getSource() + "\n");
		buffer.append(" Job Event     = " + savedScheduler.getEvent() + "\n");
		buffer.append(" Job WhatDaqs  = " + daqs + "\n");
		buffer.append(" Job EventList = " + eventsObserved + "\n");
		buffer.append(" Job TimerTask = " + isTimerTask + "\n");
		return buffer.toString();
	}
		
	/**
	 * Refreshes updateRate from the scheduler event as a side effect. When the emulator declares
	 * no devices, a single built-in 256-int entry is used instead, with raw flag 0, minimum length
	 * 2, period equal to updateRate and one entry.
	 */
	private int[] getInputDeviceSource() {
		int[] deviceSource = fsmEmulator.getInputDeviceSource();
		DataEvent dataEvent = getEvent(savedScheduler);
		updateRate = (dataEvent instanceof DeltaTimeEvent) 
			? ((DeltaTimeEvent) dataEvent).getRepeatRate() : UPDATE_RATE;
		if (deviceSource == null) {
			int[] groupSource = new int[256];
			groupSource[0] = 125609;
			groupSource[1] = 12;
			groupSource[4] = 0;
			groupSource[5] = 2;
			groupSource[6] = (int) updateRate;
			groupSource[7] = 1;
			deviceSource = groupSource;
		}
		return deviceSource;
	}

	/**
	 * May return null. startEventCollection counts null as zero events, so a machine without
	 * events observes nothing.
	 */
	private int[] getInputEventSource() {
		int[] eventSource = fsmEmulator.getInputEventSource();
		if (eventSource == null) {
			int[] groupSource = new int[] {0, 26, 1};
		}
		return eventSource;
	}

	/* Optimized DATA DEVICE ACCESS */
	private transient HashMap deviceIndices = null;
	/**
	 * Per-device state for the monitor path, indexed by each device's position in whatDaqs.
	 * deviceIndices maps a device's key string to that position.
	 */
	private transient boolean[] isDeviceFull = null,
								deviceIsRaw = null;
	private transient int[][] deviceStates = (int[][]) null;
	private transient int[] deviceMinLen = null,
							deviceNentries = null,
							deviceErrorCounts = null,	
							deviceErrors = null;
	/**
	 * Row 0 holds values and row 1 statuses. Device i's slots start at the sum of the entry counts
	 * of devices 0 to i-1; with counts 2, 3 and 1, they start at 0, 2 and 5.
	 */
	private transient double[][] inputDeviceBuffer = (double[][]) null;
	private transient int nWhatDaqs = 0;

	/**
	 * A failed lock check reports a startup error and returns an empty vector, so nothing is
	 * collected. Otherwise it sizes the per-device arrays, asks AcceleratorDevicesItem for one
	 * WhatDaq per device, and checks each device's length and name. A single bad device makes the
	 * whole result empty. When the scheduler's event is a DefaultDataEvent, each WhatDaq gets its
	 * own DeltaTimeEvent, and updateRate becomes the shortest period: for periods 1000 and 200 it
	 * goes 500, then 1000, then 200.
	 */
	private Vector generateWhatDaqs(int[] deviceId, int[] propertyId,
									int[] offset, int[] length, 
									int[] rawStatus, int[] minLength, 
									int[] period, int[] nEntries,
									int[][] states, int savedId, 
									ReceiveData callback,
									DataSchedulerInterface scheduler) {
		try { verifyLock(); } catch (Exception e) { handleStartupErrors(0, -4594); return new Vector(); }
		int nStartupErrors = 0;
		int nValues = 0;
		int deviceSize = deviceId.length;
		deviceIndices = new HashMap();
		isDeviceFull = new boolean[deviceSize];
		deviceNentries = new int[deviceSize];
		deviceIsRaw = new boolean[deviceSize];
		deviceMinLen = new int[deviceSize];
		deviceErrorCounts = new int[deviceSize];
		deviceErrors = new int[deviceSize];
		deviceStates = new int[deviceSize][];
		for (int index=0; index < deviceSize; index++) {
			isDeviceFull[index] = false;
			deviceIsRaw[index] = rawStatus[index] > 0;
			deviceMinLen[index] = minLength[index];
			deviceNentries[index] = nEntries[index];
			deviceStates[index] = states[index];
			nValues += nEntries[index];
		}
		inputDeviceBuffer = new double[2][nValues];

	    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		for (int index=0; index < deviceSize; index++)
			adi.addDevice(new AcceleratorDevice(deviceId[index],propertyId[index],length[index],offset[index]));
		adi.setUseDefaultLength(false);
		Vector daqs = adi.whatDaqs(savedId, callback, scheduler);
		// Reads the WhatDaq at position check as the device added at that position, so the arrays
		// built above line up with it.
		for (int check=0; check < deviceSize; check++) {
			WhatDaq daq = (WhatDaq) daqs.get(check);
			String name = daq.getDeviceName();
			DataEvent event = new DeltaTimeEvent(period[check]);
			String hashCode = generateUniqueKey(daq);
			int daqLength = daq.getLength(), daqMaxLength = daq.getMaxLength(), 
				daqDefaultLength = Math.max(daq.getDefaultLength(), 1);
			// A length passes only if it is no more than the maximum, at least the default (taken
			// as 1 when smaller) and a multiple of the default. With default 2 and maximum 8,
			// length 6 passes while 5 and 10 fail.
			if ((daqLength > daqMaxLength) || (daqLength < daqDefaultLength) ||
				(daqLength % daqDefaultLength) != 0) {
				try { handleStartupErrors(deviceId[check], -3314); }
				catch (Exception e) { pli("Handling StartUp Errors : " + e); }
				nStartupErrors++;
			}
			// The device is registered under the key built from the WhatDaq's own values even when
			// it was rejected, so later lookups can find it.
			deviceIndices.put(hashCode, new Integer(check));	
			if (name == null) {
				try { handleStartupErrors(deviceId[check], -4850); }
				catch (Exception e) { pli("Handling StartUp Errors : " + e); }
				nStartupErrors++;
			}
			if (getEvent(savedScheduler) instanceof DefaultDataEvent) {
				daq.setEvent(event);
				updateRate = (updateRate == UPDATE_RATE) ? period[check] : Math.min(updateRate, period[check]);
			}
		}
		daqs = (nStartupErrors > 0) ? new Vector() : daqs;
		return daqs;
	}

	private DataEvent getEvent(DataScheduler scheduler) {
		return scheduler.getEvent();
	}

	/**
	 * Writes value into deviceKey[5] of the caller's array, then names the device with
	 * FsmDefinitions.getFsmDeviceName. It builds a WhatDaq with fixed database parameters and the
	 * given interpreter, and the interpreter must also be a GenericRMITransferValueScalable or the
	 * cast fails.
	 */
	private WhatDaq defineWhatDaq(int[] deviceKey, int value, int timeout, 
								  ReceiveData callback, 
								  DataSchedulerInterface scheduler, 
								  Scalable interpreter) {
		/* PDB DATA */
		int bitLengthPDB = 0, arrayOffsetPDB = 12, readOnlyPDB = 0;
		deviceKey[5] = value;
		String deviceName = FsmDefinitions.getFsmDeviceName(deviceKey);
		byte[] pdbData = new byte[20];
		WhatDaq daq = new WhatDaq(bitLengthPDB, arrayOffsetPDB, deviceName, 
								  -1, -1, 0, 8, 0, 4, 8, 0,
								  pdbData, readOnlyPDB, -1, timeout, callback,
								  scheduler, 
								  (GenericRMITransferValueScalable) interpreter);
		return daq;
	}

	/**
	 * Shared marker objects. settingsMade stores these instances, and areSettingsMade tests for
	 * them with containsValue.
	 */
	private transient Boolean isTrue = null, isFalse = null;
	private transient HashMap eventIndices = null;
	private transient boolean[] isEventFull = null;
	private transient int[] eventNentries = null;
	/**
	 * Row 0 of inputEventBuffer holds event values at offsets summed from eventNentries, the same
	 * layout as devices. savedEventBuffer holds what retrieveEventData last returned for clock
	 * events, so it can compute counts since the last read.
	 */
	private transient double[][] inputEventBuffer = (double[][]) null,
								 savedEventBuffer = (double[][]) null;
	private transient Vector eventsObserved = null;

	/**
	 * The event source is flat triples: marker, event number, entry count. Markers 0 and 1 create
	 * a ClockEvent, with the flag true for marker 0; larger markers create a StateEvent. Each
	 * event is keyed as "number:marker:0:0" and observed by this item. The triple {2, 40, 3}, for
	 * example, adds a state event for 40 with three buffer slots.
	 */
	private void startEventCollection() {
		int nValues = 0, nEvents = 0;
		int[] eventSource = getInputEventSource();
		nEvents = (eventSource == null) ? 0 : eventSource.length/3;
		isTrue = new Boolean(true);
		isFalse = new Boolean(false);
		eventsObserved = new Vector();
		eventIndices = new HashMap();
		isEventFull = new boolean[nEvents];
		eventNentries = new int[nEvents];
		for (int index=0; index < nEvents; index++) {
			int softClockMarker = eventSource[3*index+0];
			int eventNumber = eventSource[3*index+1];
			isEventFull[index] = false;
			eventNentries[index] = eventSource[3*index+2];
			nValues += eventSource[index*3+2];
			String hashCode = generateUniqueKey(eventNumber,softClockMarker,0,0);
			eventIndices.put(hashCode, new Integer(index));
			if (softClockMarker <= 1) {
				ClockEvent ce = new ClockEvent(eventNumber, (softClockMarker == 0));
				ce.addObserver(this);
				eventsObserved.add(ce);
			} else {
				StateEvent se = new StateEvent(eventNumber, 0L, (byte)4);
				se.addObserver(this);
				eventsObserved.add(se);
			}
		}
		inputEventBuffer = new double[2][nValues];
		savedEventBuffer = new double[2][nValues];
	}
		
	/**
	 * Removes this item as observer from every event it subscribed to. It is safe to call before
	 * startEventCollection, because the null list is checked first.
	 */
	private void stopEventCollection() {
		if (eventsObserved == null) return;
		Iterator iterator = eventsObserved.iterator();
		while (iterator.hasNext()) {
			Object event = iterator.next();
			if (event instanceof ClockEvent) ((ClockEvent) event).deleteObserver(this);
			else if (event instanceof StateEvent) ((StateEvent) event).deleteObserver(this);
		}
	}
		
	/**
	 * Appends one event with the same triple layout as startEventCollection. The flag and count
	 * arrays grow by one and both buffers by the new entry count, the old values are copied into
	 * the new arrays, and the new event's index is its position at the end.
	 */
	private void addEventToCollection(int[] eventSource) {
		int[] newSource = eventSource;
		int[] oldSource = getInputEventSource();
		int nEvents = isEventFull.length;

		int oldLength = (inputEventBuffer[0]).length;
        int softClockMarker = newSource[0];
        int eventNumber = newSource[1];
		boolean[] 	isNewEventFull = new boolean[nEvents+1];
		int[] 		iNewEventNentries = new int[nEvents+1];
		double[][]	dNewInputEventBuffer = new double[2][
					oldLength+newSource[2]];
		double[][]	dNewSavedEventBuffer = new double[2][
					oldLength+newSource[2]];
        String hashCode = generateUniqueKey(eventNumber,softClockMarker,0,0);
        eventIndices.put(hashCode, new Integer(nEvents));
		if (softClockMarker <= 1) {
			ClockEvent ce = new ClockEvent(eventNumber, (softClockMarker == 0));
			ce.addObserver(this);
			eventsObserved.add(ce);
		} else {
			StateEvent se = new StateEvent(eventNumber, 0L, (byte)4);
			se.addObserver(this);
			eventsObserved.add(se);
		}
		
		// TO EXPAND SOFTWARE ARRAY SIZES AND VALUES
		for (int index=0; index < nEvents; index++) {
			isNewEventFull[index] = isEventFull[index];
			iNewEventNentries[index] = eventNentries[index];
		}
		isNewEventFull[nEvents] = false;
		iNewEventNentries[nEvents] = newSource[2];
		for (int index=0; index < 2; index++)
			for (int check=0; check < oldLength; check++) {
				dNewInputEventBuffer[index][check] = inputEventBuffer[index][check]; 
				dNewSavedEventBuffer[index][check] = savedEventBuffer[index][check];
			}
		isEventFull = isNewEventFull;
		eventNentries = iNewEventNentries;
		inputEventBuffer = dNewInputEventBuffer;
		savedEventBuffer = dNewSavedEventBuffer;
	}
		
	/* SERVER TASK
	 * Posted From "retrieveData" device data when device data is ready.
	 */
	public void queueRMI(int id, WhatDaq whatDaq, int dataSize, int errorCount, 
			  			 int offset, int heading, Date date, CollectionContext context,
						 GenericRMITransferValue readback, Exception e) {
		// Turns the decoded readback into doubles: a Double gives one value, a double[] is used as
		// is, and a BasicStatus gives its raw int. An unknown object with a nonzero heading still
		// passes a single zero so the error status is recorded; with heading 0 it is only printed.
		// Each value goes both to the monitor buffer and to any pending immediate request.
		try {
			Object object = (readback == null) ? null : readback.getValue();
			boolean isDouble = (object instanceof Double), isDoubleArray = (object instanceof double[]);
			boolean isBasicStatus = (object instanceof BasicStatus);
			if (isDouble) {
				double[] datum = new double[] { ((Double)object).doubleValue() };
				fillQueue(whatDaq, heading, datum);
				fillDatumQueue(whatDaq, heading, datum);
			} else if (isDoubleArray) {
				double[] datum = (double[]) object;
				fillQueue(whatDaq, heading, datum);
				fillDatumQueue(whatDaq, heading, datum);
			} else if (isBasicStatus) {
				int intValue = ((BasicStatus)object).getRawInt();
				double[] datum = new double[] { (double)intValue };
				fillQueue(whatDaq, heading, datum);
				fillDatumQueue(whatDaq, heading, datum);
			} else if (heading != 0) {
				double[] datum = new double[] { 0.0D };
				fillQueue(whatDaq, heading, new double[1]);
				fillDatumQueue(whatDaq, heading, datum);
			} else if (heading == 0) {
					pli("QueueRMI : ( " + whatDaq.getDeviceName() + " ) : Unknown Object Received = " + ((object == null) ? null : object.getClass()));
			}
		} catch (Exception ce) {
			dbi("queueRMI : " + whatDaq + " : " + ce);
		}
	}

    public void analogAlarm(WhatDaq whatDaq, int eventNumber, int sentPackets, 
							int status, Date date, CollectionContext context,
							Object object, Exception e) { }

	/* SERVER TASK
	 * Called By Scheduler When Device Data Arrives.
     */
    public void receiveData(WhatDaq daq, int id, int heading, int dataSize, 
							byte[] dataObject, Date date, 
							CollectionContext context, boolean hasSettings) {
		// Copies the heading into the emulator's status variables first, so status is updated even
		// when the data cannot be used. Raw devices are filled directly from the bytes; otherwise
		// genericQueueRMI decodes the data and calls queueRMI. Only ids other than the whatDaqs id
		// are reported to completionCheck.
		setStatus(daq, heading);
		if (!isRaw(daq, heading, dataSize, dataObject))
		daq.genericQueueRMI(this,id,heading,dataSize,dataObject,date, context);
		if (id != savedId) { savedDisposition.completionCheck(id); }
	}

	/**
	 * The single and array reading and setting callbacks all feed the monitor buffer and any
	 * pending immediate request in the same way.
	 */
	public void reading(WhatDaq daq, int id, int nValues, int heading, 
						Date date, CollectionContext context, 
						double value, Exception e) {
		double[] datum = new double[] {value};
		fillQueue(daq, heading, datum);
		fillDatumQueue(daq, heading, datum);
	}

	public void readings(WhatDaq daq, int id, int nValues, int heading, 
						 Date date, CollectionContext context,
						 double[] values, Exception e) {
		double[] datum = values;
		fillQueue(daq, heading, datum);
		fillDatumQueue(daq, heading, datum);
    }

	public void setting(WhatDaq daq, int id, int nValues, int heading, 
						Date date, CollectionContext context, 
						double value, Exception e) {
		double[] datum = new double[] {value};
		fillQueue(daq, heading, datum);
		fillDatumQueue(daq, heading, datum);
	}

    public void settings(WhatDaq daq, int id, int nValues, int heading, 
						 Date date, CollectionContext context, double[] values, 
						 Exception e) {
		double[] datum = values;
		fillQueue(daq, heading, datum);
		fillDatumQueue(daq, heading, datum);
    }

    /**
     * Requires a BasicStatus object; any other object makes the cast throw.
     */
    public void digitalStatus(WhatDaq daq, int id, int nValues, int heading, 
							  Date date, CollectionContext context, 
							  Object object, Exception e) {
		double[] datum = new double[] { (double) ((BasicStatus) object).getRawInt() };
		fillQueue(daq, heading, datum);
		fillDatumQueue(daq, heading, datum);
    }

    /**
     * Marks this device's setting done with its status, which ends the wait in handleSettings once
     * every device in the batch has reported.
     */
    public void settingComplete(WhatDaq daq,int id,int heading,Date date,
								CollectionContext context) {
		fillQueue(daq, heading);
    }

	/**
	 * Records the event passed as oldEvent, through the event form of fillQueue.
	 */
	public void update(DataEvent event, DataEvent oldEvent) {
		fillQueue(oldEvent);
	}

    public void digitalAlarm(WhatDaq daq, int eventNumber, int sentPackets, 
							 int status, Date date, CollectionContext context,
							 Object object, Exception e) { }

    public void settingComplete(WhatDaq daq, int eventNumber, int sentPackets, 
								int isAsync, int status, Date date, 
								CollectionContext context) { }


	/**
	 * Set by retrieveDeviceData to the state the emulator is in. The value -1 means "all devices"
	 * for emptyQueue and isQueueFull.
	 */
	private transient int currentState = -1;
	private transient long updateRate = UPDATE_RATE;
	/**
	 * A nonzero stateUpdate replaces updateRate as the drive period and as the basis for the user
	 * and external polling delays.
	 */
	private long stateUpdate = 0L;
	public void setStateUpdate(long stateDelay) { stateUpdate = stateDelay; }
	/**
	 * Handshake with fillQueue. retrieveDeviceData raises isDataRequested, the first arrival after
	 * that clears the full flags for the current state and lowers both flags, and isDataRetrieved
	 * rises once every needed device has reported again.
	 */
	protected transient boolean isDataRequested = true, isDataRetrieved = false,
								isDevicesError = false;

	public Object retrieve(String commands, Object data) throws Exception {
		return null;
	}

	/* SERVER TASK
	 * Retrieve Device Data From Server Queue
	 */
	public double[][] retrieveDeviceData(int deviceSize, int state) throws Exception {
		// In thread mode with devices tied to the current state, it first waits for the old batch
		// to be consumed and then for a full new batch, polling every max(updateRate/5, 20) ms,
		// which is 100 ms at a 500 ms rate. Otherwise it returns the buffer as it stands after one
		// period's sleep in thread mode, or at once in timer mode. An interrupt makes it return
		// null.
		currentState = state;
		boolean isNow = ((!isTimerTask) && !isStateEmpty());
		boolean isIntervalMode = !isNow;
		boolean caught = false, exit = false;
		int i = 0, k = 0, maxDelay = Math.max((int)(updateRate/5L),20);
		isDataRequested = true;
		if (isLogUpdated) updateLog();

		/* Wait Until Queue Is Empty */
		for (i=0; !exit && isNow && !caught && isDataRetrieved && isDataRequested && !isDevicesError; i++) {
			try { exit = sleepCheck("<Wait Until Queue Is Empty>", i, maxDelay, 600000); } 
			catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
		}

		/* Check If Queue Is Filled */
		for (k=0; !exit && isNow && !caught && !isDataRetrieved && !isDevicesError; k++) {
			try { exit = sleepCheck("<Wait Until Queue Is Filled>", k, maxDelay, 600000); } 
			catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
		}
		
		/* Wait For Next Transmission Interval, Can Be Aborted If Repeat Thread Interrupted */
		if (!isTimerTask && isIntervalMode)
			try {Thread.sleep((stateUpdate == 0L) ? updateRate : stateUpdate);}
			catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
		/* Return Values */
		double[][] deviceData = (!caught && isDeviceDriven) 
			? new double[2][inputDeviceBuffer[0].length] : (double[][]) null;
		// Copies both rows, so the emulator gets a snapshot that later arrivals cannot change.
		// When caught is set or the item is not device-driven, the loop guard keeps the null
		// result from being touched.
		for (int index=0; index < 2; index++)
			for (int check=0; !caught && isDeviceDriven && (check < deviceData[index].length); check++)
				deviceData[index][check] = inputDeviceBuffer[index][check];
		return deviceData;
	}

	/** IMMEDIATE DATA REQUESTS */	

	protected HashMap isDatumRequested = new HashMap();
	/**
	 * isDatumRequested maps a device key to {device, property, offset, length, rawForm,
	 * partLength}; isDatumRetrieved maps it to a double[2][] result. Both maps are accessed only
	 * through the synchronized helpers, because the waiting thread and the data callbacks share
	 * them.
	 */
	protected HashMap isDatumRetrieved = new HashMap();

	/**
	 * Registers a request for one device, then polls every 25 ms. It waits while both a request
	 * and an old result exist, which lasts until a data callback replaces the result or drops the
	 * request, and then until a result exists. If the 600,000 ms limit is reached or the sleep is
	 * interrupted, it returns whatever is stored, possibly null.
	 */
	public double[][] retrieveImmediateData(int indention, int deviceIndex,
			 int propertyIndex, int offset, int length, 
			 int rawForm, int partLength) throws Exception {
		boolean caught = false, exit = false;
		int i = 0, k = 0, maxDelay = 25;
		String hashCode = generateUniqueKey(deviceIndex,propertyIndex,offset,length);
		putReq(hashCode, new int[] { deviceIndex, propertyIndex, offset, length,
			rawForm, partLength });

		/* Wait Until Queue Is Empty */
		for (i=0; !exit && !caught && containsReq(hashCode) && containsRet(hashCode); i++) {
			try { exit = sleepCheck("<Wait Until Queue Is Empty>", i, maxDelay, 600000); } 
			catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
		}
		
		/* Check Once If Queue Is Filled */
		for (k=0; !exit && !caught && !containsRet(hashCode); k++) {
			try { exit = sleepCheck("<Wait Until Queue Is Filled>", k, maxDelay, 600000); } 
			catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
		}
		
		/* Return Values */
		return (double[][]) getRet(hashCode);
	}

	/** IMMEDIATE DATA REQUESTS (MULTISHOT) */
	public double[][] retrieveImmediateData(int indention, int[] deviceIndex, 
			 int[] propertyIndex, int[] offset, int[] length, int[] rawForm, 
			 int[] partLength) throws Exception {
		boolean caught = false, exit = false;
		boolean isNow = true;
		int i = 0, k = 0, maxDelay = 25;
		// Registers every device's request before waiting, so all of them can be answered from the
		// same data arrivals.
		for (int check=0; check < deviceIndex.length; check++) {
			putReq(generateUniqueKey(deviceIndex[check],propertyIndex[check],offset[check],length[check]), new int[] { deviceIndex[check], propertyIndex[check], offset[check], length[check], rawForm[check], partLength[check]});
		}

		/* Wait Until Queue Is Empty */
		for (i=0; !exit && !caught && isNow; i++) {
			isNow = false;
			for (int check=0; !isNow && (check < deviceIndex.length); check++)
				isNow = containsReq(generateUniqueKey(deviceIndex[check],propertyIndex[check],offset[check],length[check])) && containsRet(generateUniqueKey(deviceIndex[check],propertyIndex[check],offset[check],length[check]));
			if (isNow) try { exit = sleepCheck("<Wait Until Queue Is Empty>", i, maxDelay, 600000); } 
				catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
		}
		
		/* Check Once If Queue Is Filled */
		isNow = true;
		// Then waits while any device still has no result at all.
		for (k=0; !exit && !caught && isNow; k++) {
			isNow = false;
			for (int check=0; !isNow && (check < deviceIndex.length); check++)
				isNow = !containsRet(generateUniqueKey(deviceIndex[check],propertyIndex[check],offset[check],length[check]));
			if (isNow) try { exit = sleepCheck("<Wait Until Queue Is Filled>", k, maxDelay, 600000); } 
				catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
		}
		
		/* Return Values */
		Vector values = new Vector(); int fullLength=0;
		// Joins the results in argument order. Device results of lengths 2 and 3 give five
		// entries, and the second device's values start at position 2.
		for (int check=0; check < deviceIndex.length; check++) {
			double[][] data = (double[][]) getRet(generateUniqueKey(deviceIndex[check],propertyIndex[check],offset[check],length[check]));
			fullLength += data[0].length;
			values.add(data);
		}
		double[][] inputValues = new double[2][fullLength];
		int position=0;
		for (int check=0; check < deviceIndex.length; check++) {
			double[][] data = (double[][]) values.get(check);
			for (int each=0; each < data[0].length; each++,position++) {
				inputValues[0][position] = data[0][each];
				inputValues[1][position] = data[1][each];
			}
		}
		return inputValues;
	}

	/**
	 * Sleeps once and reports whether index times delay has reached maxTime. With delay 100 and
	 * limit 600,000, the 6000th call returns true and prints a forced-exit notice. An interrupt is
	 * rethrown, and callers turn it into caught.
	 */
	private boolean sleepCheck(String name, int index, int delay, int maxTime) throws Exception {
		try {
			Thread.sleep(delay); 
			boolean status = ((index*delay) >= maxTime);
			if (status) pli("Forcing Exit Of " + name + " Thread At " + new Date());
			return status;
		} catch (Exception e) { throw e; }
	}

	/* SERVER TASK
	 * Retrieve Event Data From Server Queue
	 */
	public double[][] retrieveEventData(int indention) throws Exception {
		// Clock slots hold minus the event count, so this returns the count since the last call
		// and remembers the new total. For example, with a saved total of 2 and a slot at -5, it
		// returns -2 - (-5) = 3 and saves 5. State slots are returned as stored. With no events,
		// the result is null.
		int nEvents = fsmEmulator.getInputEventSize();
		double[][] eventData = (nEvents > 0) ? new double[2][nEvents] : (double[][]) null;
		for (int check=0; check < nEvents; check++) {
			boolean isClockEvent = (inputEventBuffer[0][check] < 0);
			eventData[0][check] = (isClockEvent)
				? (-savedEventBuffer[0][check]-inputEventBuffer[0][check])
				: inputEventBuffer[0][check];
			savedEventBuffer[0][check] = (isClockEvent)
				? (-inputEventBuffer[0][check])
				: inputEventBuffer[0][check];
		}
		return eventData;
	}

	/* SERVER TASK
	 * Retrieve Specific Event Data From Server Queue
	 */
	public double[][] retrieveEventData(int indention, double[] expression) throws Exception {
		// expression[4] is the marker and expression[5] the event number, and the slot count is
		// expression[1] times expression[2]. An event not seen before is added to the collection
		// on first use. Its slots start at the summed counts of earlier events: an event at index
		// 2 after counts 1 and 3 starts at slot 4.
		try {
			String hashCode = generateUniqueKey((int)expression[5],(int)expression[4],0,0);
			if (!eventIndices.containsKey(hashCode))
				addEventToCollection(new int[] { (int)expression[4], (int)expression[5], (int)(expression[1]*expression[2])});
			int nEvents = (int) (expression[1]*expression[2]);
			int key = ((Integer)eventIndices.get(generateUniqueKey((int)expression[5],(int)expression[4],0,0))).intValue(), deviceOffset = 0;
			for (int check=0; check < key; check++) deviceOffset += eventNentries[check];
			double[][] eventData = new double[2][nEvents];
			for (int index=0; index < nEvents; index++) {
				boolean isClockEvent = (inputEventBuffer[0][index+deviceOffset] < 0);
				eventData[0][index] = (isClockEvent)
					? (-savedEventBuffer[0][index+deviceOffset]-inputEventBuffer[0][index+deviceOffset])
					: inputEventBuffer[0][index+deviceOffset];
				savedEventBuffer[0][index+deviceOffset] = (isClockEvent)
					? (-inputEventBuffer[0][index+deviceOffset])
					: inputEventBuffer[0][index+deviceOffset];
			}
			return eventData;
		} catch (Exception e) { throw e; }
	}

	/* SERVER TASK
	 * Retrieve Data From Client
	 */
	public double[][] retrieveUserData(int indention) throws Exception {
		// Waits only while messagePost is copying, polling every max(period/5, 20) ms, then
		// returns a copy of both rows. An interrupt makes it return null.
		boolean caught = false;
		int i = 0, maxDelay = Math.max((int)(((stateUpdate == 0L) ? updateRate : stateUpdate)/5L), 20);

		/* Wait Until Queue Is Empty */
		for (i=0; !caught && isUserTransmitting; i++) 
			try { Thread.sleep(maxDelay); } 
			catch (Exception e) { caught = true; dbi("User SLEEP Interrupted"); }
		
		/* Return Values */
		double[][] userData = (!caught) ? new double[2][inputUserBuffer[0].length] : (double[][]) null;
		for (int index=0; index < 2; index++)
			for (int check=0; !caught && (check < userData[index].length); check++)
				userData[index][check] = inputUserBuffer[index][check];
		return userData;
	}

	/* SERVER TASK
	 * Retrieve External From Client
	 */
	public double[][] retrieveExternalData(int indention) throws Exception {
		// Same wait-then-copy as retrieveUserData, applied to the external buffer.
		boolean caught = false;
		int i = 0, maxDelay = Math.max((int)(((stateUpdate == 0L) ? updateRate : stateUpdate)/5L), 20);

		/* Wait Until Queue Is Empty */
		for (i=0; !caught && isExternalTransmitting; i++) 
			try { Thread.sleep(maxDelay); } 
			catch (Exception e) { caught = true; dbi("User SLEEP Interrupted"); }
		
		/* Return Values */
		double[][] userData = (!caught) ? new double[2][inputExternalBuffer[0].length] : (double[][]) null;
		for (int index=0; index < 2; index++)
			for (int check=0; !caught && (check < userData[index].length); check++)
				userData[index][check] = inputExternalBuffer[index][check];
		return userData;
	}

	/* *
	 * Retrieve Data From Database.
	 */
	public double[][] retrieveDataBaseData(int indention, String command, 
										   int[] deviceKey) throws Exception {
		// Row 0 holds the database values and row 1 an equal-length array of zero statuses. A
		// failure is reported to the client as a reading error and then rethrown to the emulator.
		double[][] result = new double[2][];
		try { 
			result[0] = FsmDataBaseHandler.read(command, deviceKey);
			result[1] = new double[result[0].length];
		} catch (Exception e) {
			dbi("Reading DB : " + command + " : " + e);
			handleReadingErrors(-4, 0, (int) FsmDefinitions.translateException(-4, e));
			throw e;
		}
		return result;
	}

	/* Retrieve Data From A File. */
	public double[][] retrieveFileData(int indention, String command) throws Exception {
		// The file values become row 0 with zero statuses in row 1. A failure is reported as a
		// reading error and rethrown.
		double[][] result = new double[2][];
		try {
			result[0] = FsmDefinitions.readFile(command);
			result[1] = new double[result[0].length];
		} catch (Exception e) {
			dbi("Reading FILE : " + command + " : " + e);
			handleReadingErrors(-18, 0, (int) FsmDefinitions.translateException(-18, e));
			throw e;
		}
		return result;
	}

	/* *
	 * Retrieve Data From An XmlRpc Server.
	 */
	public double[][] retrieveXmlRpcData(int indention, String serverName, 
						String commands, Object data) throws Exception {
		double[][] result = new double[2][];
		try { 
			XmlRpcClient xmlrpc = new XmlRpcClient("http://"+serverName);
			result[0] = FsmDefinitions.XmlRpc.data(xmlrpc.execute(commands, (Vector) data));
			result[1] = new double[result[0].length];
		} catch (Exception e) {
			dbi("Reading XMLRPC : " + serverName + " : " + e);
			handleReadingErrors(-20, 0, (int) FsmDefinitions.translateException(-20, e));
			throw e;
		}
		return result;
	}

	/**
	 * Opened on the first Acnet or ACL call using that call's taskFrom, then reused by every later
	 * call whatever task it names. fsmEnd disconnects it.
	 */
	private transient AcnetConnection fsmConnection = null;
	
	/* *
	 * Retrieve Data From An Acnet Task.
	 */
	public double[][] retrieveAcnetData(int indention, FsmDefinitions.RunAcnet acnetObject)
		throws Exception {
		// An odd-length payload loses its last byte, so 7 bytes go out as 6. For request mode, the
		// reply flag is cleared before transmit, and the method then sleeps in 50 ms steps with no
		// limit until replyReceive or replyTimeout sets it. The first reply element is then
		// converted to doubles. USM sends, or failed sends, return the default {0},{0}.
		double[][] result = new double[] [] { new double[] { 0.0D }, new double[] {0.0D}};
		try { 
			if (fsmConnection == null)
				fsmConnection = AcnetInterface.connect(acnetObject.taskFrom);
			int type = 0;
			byte[] data = acnetObject.compressBytes();
			int dataLength = (data.length % 2 == 1) ? data.length - 1 : data.length;
			AcnetConnection.AcnetSendRequest params = acnetObject.isUsm ? 
			  fsmConnection.acnetSendUSM(acnetObject.nodeTo,acnetObject.taskTo,data,dataLength,type) 
			  : fsmConnection.acnetSendRequest(acnetObject.nodeTo,acnetObject.taskTo,
				data,dataLength,type,acnetObject.isMult,this, 
				acnetObject.isTout, acnetObject.isMout, acnetObject.timeout);
		
			// Busy Wait for data. Until setup request complete
			// Busy wait to simulate sync read request
			isReplyReceived = false;
			boolean status = params.transmit();
			int statusValue = params.getSendRequestStatus();
			// A nonzero status from the send request wins; otherwise a false transmit maps to a
			// fixed failure code and a true one to 0.
			statusValue = (statusValue != 0) ? statusValue : (status ? 0 : -12799);
			if (status && (statusValue == 0) && !acnetObject.isUsm) {
				while (!isReplyReceived) {
                	try { Thread.sleep (50); } catch (Exception e) { }
            	}
				result[0] = Conversions.convertObjectToDoubles(replyData.firstElement());
				result[1] = new double[result[0].length];
			}
		} catch (Exception e) {
			pli("Writing Acnet ( " + acnetObject.nodeTo + " : " + acnetObject.taskTo+" ) : " + e);
			handleReadingErrors(-22, 0, (int) FsmDefinitions.translateException(-22, e));
			throw e;
		}
		return result;
	}

	/* *
	 * Retrieve Data From Acl.
	 */
	public double[][] retrieveAclData(int indention, FsmDefinitions.RunAcl aclObject) 
		throws Exception {
		// Each call installs a new AclHandler, so replyReceive routes the ACL reply there, and the
		// method waits on that handler's flag. Reply pairs are joined as "name:value" with nothing
		// between pairs, so {"a","1"} and {"b","2"} become "a:1b:2" before conversion to doubles.
		// If the send fails, both result rows stay null.
		double[][] result = new double[2][];
		try { 
			if (fsmConnection == null)
				fsmConnection = AcnetInterface.connect(aclObject.taskFrom);
		 	aclHandler = new AclHandler();
			byte[] data = aclObject.compressBytes();
			int type = 0;
			boolean isUsm = false;
			AcnetConnection.AcnetSendRequest params = isUsm ?
				fsmConnection.acnetSendUSM(aclObject.nodeTo, aclObject.taskTo,data,data.length,type) 
				: fsmConnection.acnetSendRequest(aclObject.nodeTo,aclObject.taskTo,data,data.length,type,false,this, true, false, 60000);
		
			// Busy Wait for data. Until setup request complete
			// Busy wait to simulate sync read request
			boolean status = params.transmit();
			int statusValue = params.getSendRequestStatus();
			if (status && (statusValue == 0)) {
				while (!aclHandler.isReplyReceived) {
                	try { Thread.sleep (50); } catch (Exception e) { }
            	}
				String strings = "";
				for (int check=0; check < aclHandler.replyData.size(); check++) {
					String[] store = (String[]) aclHandler.replyData.get(check);
					strings += store[0]+":"+store[1];
				}
				aclHandler = null;
				result[0] = Conversions.convertObjectToDoubles(strings);
				result[1] = new double[result[0].length];
			}
		} catch (Exception e) {
			pln("Reading ACL : " + aclObject.nodeFrom + " : " + e);
			handleReadingErrors(-21, 0, (int) FsmDefinitions.translateException(-21, e));
			throw e;
		}
		return result;
	}

	/* *
	 * Retrieve Data From Database Server That Is Persistent. Use Just Like
	 * State Variables.
	 */
	public double[][] retrievePersistentData(int indention, int code) 
		throws Exception {
		// A negative code packs another definition's id with a code: id = (-code)/65536 and code =
		// (-code)%65536. The code -196615 gives id 3 and code 7, while a non-negative code uses
		// this item's own fsmId. With an id of 0 or less, both rows stay null.
		double[][] result = new double[2][];
		int id = (code < 0) ? (-code)/65536 : fsmId;
		code = (code < 0) ? (-code)%65536 : code;
		try { 
			if (id > 0) result[0] = FsmDataBaseHandler.getPersistent(id, code);
			if (id > 0) result[1] = new double[result[0].length];
		} catch (Exception e) {
			dbi("Reading Persistent : ( " + id + " : " + code + " ) : " + e);
			handleReadingErrors(-10, 0, (int) FsmDefinitions.translateException(-10, e));
			throw e;
		}
		return result;
	}
	
	/**
	 * Scaling objects cached by "device : property", created on first use and shared by the scaled
	 * and unscaled paths.
	 */
	private transient HashMap deviceScaling = null;

	/* *
	 * Retrieve Scaled Data.
	 */
	public double[][] retrieveScaledData(int indention, int deviceIndex, 
					int propertyIndex, int nEntries, int dataType, 
					int dataKind, double[] unscaledData) throws Exception {
		// Only a positive deviceIndex gets a scaling object, and only dataKind 1 converts; any
		// other case returns zeros of the input length. Row 1 stays all zeros.
		double[][] result = new double[2][unscaledData.length];
		if (deviceScaling == null) deviceScaling = new HashMap();
		try { 
			boolean dupEntry = (deviceIndex > 0);
			String key = ""+deviceIndex+" : "+propertyIndex;
			if (dupEntry && !deviceScaling.containsKey(key))
				deviceScaling.put(key,new ReadSetScaling(deviceIndex,propertyIndex));
			ReadSetScaling scaling = (ReadSetScaling) deviceScaling.get(key);
			for (int index=0; dupEntry && (index < unscaledData.length); index++) {
				switch (dataKind) {
					case 1 : result[0][index] = scale(scaling,unscaledData[index]); break;
					default: break;
				}
			}
		} catch (Exception e) { 
			dbi("Retrieving Scaled Data ( " + deviceIndex + " : " + propertyIndex + " ) : " + e);
			handleReadingErrors(-11, 0, (int) FsmDefinitions.translateException(-11, e));
			throw e;
		}
		return result;
	}
	
	/**
	 * Primary index 46 uses pdpucu on the double; every other index scales the value truncated to
	 * an int.
	 */
	private double scale(ReadSetScaling scaling, double rawUnits)
		throws Exception {
		double value = 0.0D;
		try { 
			switch (scaling.getPrimaryIndex()) {
				/* Possible Unknown Data */
				case 46: 
					value = scaling.pdpucu(rawUnits); break;
				default: value = ((Double)scaling.scale((int)rawUnits)).doubleValue();
					 break;
			}
		} catch (Exception e) {
			throw e;
		}
		return value;
	}

	/**
	 * Retrieve Un-Scaled Data.
	 */
	public double[][] retrieveUnScaledData(int indention, int deviceIndex,
		int propertyIndex, int dataKind, double[] unscaledData)
		throws Exception {
		// Unlike retrieveScaledData, this creates a scaling object for any deviceIndex. Only
		// dataKind 1 converts, giving ints stored as doubles.
		double[][] result = new double[2][unscaledData.length];
		if (deviceScaling == null) deviceScaling = new HashMap();
		try { 
			String key = ""+deviceIndex+" : "+propertyIndex;
			if (!deviceScaling.containsKey(key))
				deviceScaling.put(key,new ReadSetScaling(deviceIndex,propertyIndex));
			ReadSetScaling scaling = (ReadSetScaling) deviceScaling.get(key);
			for (int index=0; index < unscaledData.length; index++) {
				switch (dataKind) {
					case 1 : result[0][index] = unscale(scaling,new Double(unscaledData[index])); break;
					default: break;
				}
			}
		} catch (Exception e) { 
			dbi("Retrieving UnScaled Data ( " + deviceIndex + " : " + propertyIndex + " ) : " + e);
			handleReadingErrors(-12, 0, (int) FsmDefinitions.translateException(-12, e));
			throw e;
		}
		return result;
	}

	private int unscale(ReadSetScaling scaling, Object scaledUnits)
		throws Exception {
		int value = 0;
		try { 
			switch (scaling.getPrimaryIndex()) {
				/* Possible Unknown Data */
				case 46: 
					value = (int) scaling.pdcupu(((Double)scaledUnits).doubleValue()); break;
				default: value = scaling.unscale(scaledUnits); break;
			}
		} catch (Exception e) {
			throw e;
		}
		return value;
	}

	/**
	 * Disposition for a single immediate job. It writes each device's values straight into the
	 * caller's result array at that device's position. Devices are keyed by the constructor's id,
	 * property, offset and entry arguments, which retrieveOneShotData fills from allDevices,
	 * allProperties, allSettings and allErrorCodes.
	 */
	public class OneShotDisposition extends MonitorChangeDisposition
			implements ReceiveData, QueueRMI {

		private transient HashMap devices = new HashMap();
		private transient int nDevices = 0;
		private transient int[] isRaw = null, minLengths = null, nValues = null;
		private transient double[][] data = (double[][]) null;

		public OneShotDisposition(int nDevices, int[] deviceIds, int[] propertyIds,
			int[] offsets, int[] nEntries, int[] isRaw, int[] minLengths, 
			int[] nValues, double[][] data) {
			this.nDevices = nDevices;
			this.isRaw = isRaw;
			this.minLengths = minLengths;
			this.nValues = nValues;
			this.data = data;
			for (int index=0; index < nDevices; index++)
				devices.put(FsmItem.generateUniqueKey(deviceIds[index],propertyIds[index],offsets[index],nEntries[index]),new Integer(index));
		}

		/* SERVER TASK
	 	 * Posted From "retrieveData" device data when device data is ready.
	 	 */
		public void receiveData(WhatDaq daq, int id, int heading, int dataSize, 
							    byte[] dataObject, Date date, 
							    CollectionContext context, boolean hasSettings) {
			// For raw devices, it takes the bytes after the dataSize header, splits them into
			// minLength chunks, converts each chunk and writes it at the sum of the earlier
			// devices' nValues. With minLength 2 and three values, it uses bytes 0-1, 2-3 and 4-5.
			// Values are written only when heading is 0. An unknown device makes unboxing the null
			// index throw; that is caught and the data is skipped.
			boolean isSaved = true;
			int index = 0;
			try { index = getIndex(daq); }
			catch (Exception e) { isSaved = false; System.out.println("FsmItem : OneShot : " + daq + " : Key Not Found");  }
			FsmItem.this.setStatus(daq,heading);
			if (isSaved)
				if (isRaw[index] == 1) {
					try {
						int arrayLength = (dataObject == null) ? 0 : dataObject.length - dataSize;
						byte[] dataS = new byte[arrayLength];
						for (int check=0; check < arrayLength; check++)
							dataS[check] = dataObject[dataSize + check];
				
						int byteIndex = 0;
						// we set the individual values for the FSM
						int minLength = minLengths[index];
						int offset = 0; for (int check=0; check < index; check++) offset += nValues[check];
						for (int index2=0; (heading == 0) && (index2 < nValues[index]); index2++) {
							byte[] dataLoc = new byte[minLength];
							for (int storageIndex=0; storageIndex < minLength; storageIndex++) {
								dataLoc[storageIndex] = dataS[byteIndex++];
							}
							data[0][offset+index2] = 
								Conversions.convertFromBytes(false, minLength, dataLoc);
							data[1][offset+index2] = (double) heading;
						}
					} catch (Exception e) {
						if (FsmItem.isClassBugs()) System.out.println(""+e);
					}
				} else daq.genericQueueRMI(this,id,heading,dataSize,dataObject,date, context);
			completionCheck(id);
		}
    
		/* SERVER TASK
	 	 * Posted From "retrieveData" device data when device data is ready.
	 	 */
		public void queueRMI(int id, WhatDaq daq, int dataSize, int errorCount, 
			  			 	 int offset, int heading, Date date, CollectionContext context,
						 	 GenericRMITransferValue readback, Exception e) {
			// Writes the decoded values and the heading into this device's slots. A nonzero
			// heading or an unknown object throws and is caught, so those slots keep their zeros.
			try {
				double[][] datum = new double[2][0];
				Object object = (readback == null) ? null : readback.getValue();
				boolean isDouble = (object instanceof Double), isDoubleArray = (object instanceof double[]);
				boolean isBasicStatus = (object instanceof BasicStatus);
				int index = getIndex(daq), check = 0;
				for (int look=0; look < index; look++) check += nValues[look];
				if (isDouble) datum = new double[][] { {((Double)object).doubleValue()}, {(double)heading }};
				else if (isDoubleArray) datum = new double[][] { (double[]) object, {(double)heading }};
				else if (isBasicStatus) datum = new double[][] { { (double) ((BasicStatus)object).getRawInt() }, {(double)heading }};
				else if (heading != 0) throw new Exception(""+daq+" Error : "+heading);
				else if (heading == 0)
					throw new Exception(""+daq+" Error : Unknown Object : "+object);

				// we set the individual values for the FSM
				for (int row=0; row < 2; row++)
					for (int index2=0; index2 < nValues[index]; index2++)
						data[row][index2+check] = datum[row][index2];
			} catch (Exception ce) {
				if (FsmItem.isClassBugs()) System.out.println(""+ce);
			}
		}

		/**
		 * Tries the full key first, then the same key with length 0. A match on the length-0 key
		 * is re-keyed under the full key, so "5:12:0:0" answers a device reporting length 8 once
		 * and is stored as "5:12:0:8" from then on.
		 */
		private Integer getIndex(WhatDaq whatDaq) {
			String hashCode = FsmItem.generateUniqueKey(whatDaq);
			Integer key = (Integer) devices.get(hashCode);
			if (key == null) {
				String hashCode2 = FsmItem.generateUniqueKey(whatDaq.getDeviceIndex(),whatDaq.getPropertyIndex(),whatDaq.getOffset(),0);
				key = (Integer) devices.get(hashCode2);
				if (key != null) {
					devices.remove(hashCode2);
					devices.put(hashCode,key);
				}
			}
			return key;
		}

	}

	/**
	 * Result width is the sum of allNValues, and zero devices return empty rows at once.
	 * allErrorCodes and allSettings are passed to AcceleratorDevice as length and offset. The job
	 * runs locally, once, on an immediate event, and this call blocks until it completes. The
	 * disposition fills values in place, so slots of devices that failed stay 0.
	 */
	public double[][] retrieveOneShotData(int indention, int nDevices, 
					int[] allDevices, int[] allProperties, int[] allSettings,
					int[] allErrorCodes, int[] allIsRaw, int[] allMinLengths,
					int[] allNValues) throws Exception {
		int sum = 0;
		for (int i= 0; i < nDevices; i++)
			sum += allNValues[i];
		double[][] values = new double[2][sum];
		if (nDevices == 0) return values;
		try {
			DaqJobControl daqControl = new DaqJobControl(null,null,null,true);
			DaqUser daqUser = getUser("OneShotReading");
			DataSource		  source = new AcceleratorSource();
			OneShotDisposition disposition = new OneShotDisposition(nDevices, 
									allDevices, allProperties, allSettings, 
									allErrorCodes, allIsRaw, allMinLengths, 
									allNValues, values);
			DataEvent		  oTimer = new OnceImmediateEvent();
			DaqDataItem       oItem = new AcceleratorDevicesItem();
			for (int index=0; index < nDevices; index++)
				((AcceleratorDevicesItem)oItem).addDevice(new AcceleratorDevice(
					  allDevices[index], allProperties[index],
					  allErrorCodes[index], allSettings[index]));
			((AcceleratorDevicesItem)oItem).setUseDefaultLength(false);
			DaqJob			  job = new DaqJob(source, disposition, oItem, oTimer, daqUser,
											   daqControl);
			// run this job locally
			job.setLocalJob();
			job.start();
			job.waitForCompletion();
		} catch (Exception e) {
			dbi("Retrieving OneShot Data ( " + allDevices[0] + " : " + allProperties[0] + " ) : " + e);
			throw e;
		}
		return values;
	}
	
	/**
	 * Maps the concatenated keys of a device set to {disposition, job}. Jobs started here keep
	 * running between calls and are stopped only by stopMultiJobs in fsmEnd.
	 */
	private transient HashMap multiDevices = null;

	public void stopMultiJobs() throws Exception {
		try {
			if (multiDevices == null) return;
			Iterator iterator = multiDevices.values().iterator();
			while (iterator.hasNext()) {
				DaqJob job = (DaqJob) (((Object[])iterator.next())[1]);
				job.stop();
			}
		} catch (Exception e) { throw e; }
	}

	/**
	 * Repeating-job counterpart of the monitor queue, with its own full flags, buffer and request
	 * handshake. Its fields shadow the outer fields of the same names, so only
	 * retrieveMultiShotData reads its buffer.
	 */
	public class MultiShotDisposition extends MonitorChangeDisposition
			implements ReceiveData, QueueRMI {
		private transient HashMap deviceIndices = null;
		private transient boolean[] isDeviceFull = null,
									deviceIsRaw = null;
		private transient int[] deviceMinLen = null,
								deviceNentries = null,
								deviceErrors = null;
		private transient double[][] inputDeviceBuffer = (double[][]) null;

		protected transient boolean isDataRequested = true, 
									isDataRetrieved = false;

		public MultiShotDisposition(int nDevices,int[] deviceId,int[] propertyId,
									int[] offset,int[] length,int[] rawStatus,
									int[] defaultLength,int[] nValues) {
			setupDisposition(nDevices, deviceId, propertyId,
							 offset, length, rawStatus, defaultLength,
							 nValues);
		}

		/**
		 * Positions follow argument order, and each device's slots start at the sum of the earlier
		 * nValues. The defaultLength array becomes the byte width used to split raw data.
		 */
		public void setupDisposition(int nDevices,int[] deviceId,int[] propertyId,
									 int[] offset,int[] length,int[] rawStatus,
								  	 int[] defaultLength,int[] nValues) {
			int totalValues = 0;
			deviceIndices = new HashMap();
			isDeviceFull = new boolean[nDevices];
			deviceNentries = new int[nDevices];
			deviceIsRaw = new boolean[nDevices];
			deviceMinLen = new int[nDevices];
			deviceErrors = new int[nDevices];
			for (int index=0; index < nDevices; index++) {
				String hashCode = FsmItem.generateUniqueKey(deviceId[index],
												propertyId[index],offset[index],length[index]);
				deviceIndices.put(hashCode, new Integer(index));
				isDeviceFull[index] = false;
				deviceIsRaw[index] = rawStatus[index] > 0;
				deviceMinLen[index] = defaultLength[index];
				deviceNentries[index] = nValues[index];
				totalValues += nValues[index];
			}
			inputDeviceBuffer = new double[2][totalValues];
		}

		/* SERVER TASK
	 	 * Posted From "retrieveData" device data when device data is ready.
	 	 */
		public void receiveData(WhatDaq daq, int id, int heading, int dataSize, 
							    byte[] dataObject, Date date, 
							    CollectionContext context, boolean hasSettings) {
			// Raw devices are filled from the bytes after the header; others are decoded through
			// genericQueueRMI into queueRMI. completionCheck runs after each arrival.
			FsmItem.this.setStatus(daq,heading);
			if (isRaw(daq)) {
				int arrayLength = (dataObject == null) ? 0 : dataObject.length - dataSize;
				byte[] dataS = new byte[arrayLength];
				for (int check=0; check < arrayLength; check++)
					dataS[check] = dataObject[dataSize + check];
				fillQueue(daq, heading, dataS);
			}
			else daq.genericQueueRMI(this,id,heading,dataSize,dataObject,date, context);
			completionCheck(id);
		}
    
		/* SERVER TASK
	 	 * Posted From "retrieveData" device data when device data is ready.
	 	 */
		public void queueRMI(int id, WhatDaq whatDaq, int dataSize, int errorCount, 
			  			 	 int offset, int heading, Date date, CollectionContext context,
						 	 GenericRMITransferValue readback, Exception e) {
			// Same conversion as the outer queueRMI, but it feeds only this disposition's buffer.
			// An unknown object with heading 0 is only printed.
			try {
				Object object = (readback == null) ? null : readback.getValue();
				boolean isDouble = (object instanceof Double), isDoubleArray = (object instanceof double[]);
				boolean isBasicStatus = (object instanceof BasicStatus);
				if (isDouble) fillQueue(whatDaq, heading, new double[] { ((Double)object).doubleValue() });
				else if (isDoubleArray) fillQueue(whatDaq, heading, (double[]) object);
				else if (isBasicStatus) fillQueue(whatDaq, heading, new double[] { (double) ((BasicStatus)object).getRawInt() });
				else if (heading != 0) fillQueue(whatDaq, heading, new double[] { 0.0D });
				else if (heading == 0)
					FsmItem.this.pli("QueueRMI : ( " + whatDaq.getDeviceName() + " ) : Unknown Object Received = " + ((object == null) ? null : object.getClass()));
			} catch (Exception ce) {
				FsmItem.this.dbi("queueRMI : " + ce);
			}
		}

		/**
		 * Unknown devices count as not raw, so their data is decoded generically.
		 */
		private boolean isRaw(WhatDaq whatDaq) {
			Integer index = getIndex(whatDaq);
			int check = (index == null) ? 0 : index.intValue();
			return (index != null) ? deviceIsRaw[check] : false;
		}
	
		/**
		 * The first arrival after a request clears every device's flag, with no state filter
		 * unlike the outer queue. Each device is then filled at most once per batch. On a nonzero
		 * heading, the values are skipped but the device is still marked full, so the batch can
		 * complete. isDataRetrieved rises when every device has reported.
		 */
		protected void fillQueue(WhatDaq whatDaq, int heading, double[] data) {
			if (whatDaq == null) return;
			if (heading != 0) 
				handleReadingErrors (whatDaq, heading);
			if (isDataRequested) {
				emptyQueue();
				isDataRequested = false;
				isDataRetrieved = false;
			}

			/* Check If Any Errors Or If Queue Is Full */
			if (!isQueueFull()) {
				Integer index = getIndex(whatDaq);
				int check = (index == null) ? 0 : index.intValue();
				if (index == null)
					FsmItem.this.dbi("Can't Find Device ( " + whatDaq.getDeviceName() + " ) Key = " + FsmItem.generateUniqueKey(whatDaq));
				if ((index != null) && !isDeviceFull[check]) {
					int deviceOffset = 0;
					for (int look=0; look < check; look++) deviceOffset += deviceNentries[look];
					for (int index2=0; (heading == 0) && (index2 < deviceNentries[check]) && (index2 < data.length); index2++) {
						inputDeviceBuffer[0][index2+deviceOffset] = data[index2];
						inputDeviceBuffer[1][index2+deviceOffset] = (double) heading;
					}
					isDeviceFull[check] = true;
				}	
				isDataRetrieved = isQueueFull();
			}
		}
	
		/**
		 * Splits the bytes into chunks of the device's minimum length, one chunk per entry. A
		 * chunk that fails conversion keeps that slot's previous value, but the device still
		 * counts as full.
		 */
		protected void fillQueue(WhatDaq whatDaq, int heading, byte[] dataObject) {
			if (whatDaq == null) return;
			if (heading != 0) 
				handleReadingErrors (whatDaq, heading);
			if (isDataRequested) {
				emptyQueue();
				isDataRequested = false;
				isDataRetrieved = false;
			}

			/* Check If Any Errors Or If Queue Is Full */
			if (!isQueueFull()) {
				Integer index = getIndex(whatDaq);
				int check = (index == null) ? 0 : index.intValue();
				if (index == null)
					FsmItem.this.dbi("Can't Find Device ( " + whatDaq.getDeviceName() + " ) Key = " + FsmItem.generateUniqueKey(whatDaq));
				if ((index != null) && !isDeviceFull[check]) {
					int minLength = deviceMinLen[check];
					int deviceOffset = 0;
					for (int look=0; look < check; look++) deviceOffset += deviceNentries[look];
					int byteIndex = 0;
					for (int index2=0; (heading == 0) && (index2 < deviceNentries[check]); index2++) {
						byte[] dataLoc = new byte[minLength];
						for (int storageIndex=0; storageIndex < minLength; storageIndex++) {
							dataLoc[storageIndex] = dataObject[byteIndex++];
						}
						try {
							inputDeviceBuffer[0][deviceOffset+index2] = 
								Conversions.convertFromBytes(false, minLength, dataLoc);
							inputDeviceBuffer[1][deviceOffset+index2] = (double) heading;
						} catch (Exception e) {
							FsmItem.this.dbg("fillQueue : " + e);
						}
					}
					isDeviceFull[check] = true;
				}
				isDataRetrieved = isQueueFull();
			}
		}

		/**
		 * Uses the same five-step report cycle as the outer handler, but keeps its counts in this
		 * disposition's deviceErrors.
		 */
		private void handleReadingErrors(WhatDaq daq, int errorCount) {
			/* Correct Status Values */
			Integer indexS = getIndex(daq);
			int check = (indexS == null) ? 0 : indexS.intValue();
			if ((errorCount != 0) && (indexS != null)) {
				if ((deviceErrors[check] == 0) || (deviceErrors[check] == FsmItem.MAX_ERRORS))
					FsmItem.this.clientErrors(2, -2, daq.getDeviceIndex(), errorCount);
				deviceErrors[check] = (deviceErrors[check] % FsmItem.MAX_ERRORS) + 1;
			}
		}

		/**
		 * True only when every device is flagged full, and also true for an empty device list.
		 */
		public boolean isQueueFull() {
			boolean isFull = true;
			for (int index=0; isFull && (index < isDeviceFull.length); index++)
				isFull = isDeviceFull[index];
			return isFull;
		}
	
		public void emptyQueue() {
			for (int index=0; index < isDeviceFull.length; index++)
				isDeviceFull[index] = false;
		}
	
		private Integer getIndex(WhatDaq whatDaq) {
			String hashCode = FsmItem.generateUniqueKey(whatDaq);
			Integer key = (Integer) deviceIndices.get(hashCode);
			if (key == null) {
				String hashCode2 = FsmItem.generateUniqueKey(
				  whatDaq.getDeviceIndex(),whatDaq.getPropertyIndex(),whatDaq.getOffset(),0);
				key = (Integer) deviceIndices.get(hashCode2);
				if (key != null) {
					deviceIndices.remove(hashCode2);
					deviceIndices.put(hashCode,key);
				}
			}
			return key;
		}
	}

	/**
	 * The first call for a given device set builds and starts a local repeating job whose period
	 * is the shortest device period, with zero periods replaced by updateRate in the caller's
	 * array: {0, 200, 1000} at rate 500 becomes {500, 200, 1000}, so the job runs every 200 ms.
	 * Later calls with the same keys reuse the job. Each call then waits for a fresh full batch,
	 * polling every max(updateRate/5, 50) ms, and returns a copy of the buffer, or null if
	 * interrupted.
	 */
	public double[][] retrieveMultiShotData(int indention, int nDevices,
						int[] allDevices, int[] allProperties, int[] allSettings,
						int[] allErrorCodes, int[] allIsRaw, int[] allMinLengths,
						int[] allPeriods, int[] allNValues) throws Exception {
		double[][] values = new double[2][0];
		if ((nDevices == 0) || (allDevices == null) || (allDevices.length == 0)) return values;
		try {
			if (multiDevices == null) multiDevices = new HashMap();
			Object[] objects = null;
			String hashCode = "";
			for (int check=0; check < nDevices; check++)
				hashCode += generateUniqueKey(allDevices[check],allProperties[check],allSettings[check],allErrorCodes[check]);
			MultiShotDisposition disposition;
			if (multiDevices.containsKey(hashCode)) {
				disposition = (MultiShotDisposition) ((Object[])multiDevices.get(hashCode))[0];
			} else {
				DaqJobControl daqControl = new DaqJobControl(null,null,null,true);
				DaqUser daqUser = getUser("MultiShotReading");
				DataSource		  source = new AcceleratorSource();
				disposition = new MultiShotDisposition(nDevices, allDevices,
										allProperties, allSettings, allErrorCodes,
										allIsRaw, allMinLengths, allNValues);
				int minDelay = 0;
				for (int check=0; check < nDevices; check++) allPeriods[check] = (allPeriods[check] == 0) ? (int) updateRate : allPeriods[check];
				for (int check=0; check < nDevices; check++) minDelay = (check == 0) ? allPeriods[check] : Math.min(minDelay,allPeriods[check]);
				DataEvent		  oTimer = new DeltaTimeEvent((minDelay == 0) ? updateRate : minDelay);
				DaqDataItem       oItem = new AcceleratorDevicesItem();
				for (int index=0; index < nDevices; index++) {
					((AcceleratorDevicesItem)oItem).addDevice(new AcceleratorDevice(
					  allDevices[index], allProperties[index],
					  allErrorCodes[index], allSettings[index]));
				}
				((AcceleratorDevicesItem)oItem).setUseDefaultLength(false);
				DaqJob			  job = new DaqJob(source, disposition, oItem, oTimer, daqUser,
											   daqControl);
				// run this job locally
				job.setLocalJob();
				objects = new Object[] { disposition, job };
				multiDevices.put(hashCode,objects);
				
				((DaqJob)objects[1]).start();
			}

			boolean caught = false, exit = false;
			int i = 0, maxDelay = Math.max((int)(updateRate/5L),50);
			// Raising the request flag makes the next arrival start a new batch, so the waits
			// below return newly collected data.
			disposition.isDataRequested = true;

			/* Wait Until Queue Is Empty */
			for (i=0; !exit && !caught && disposition.isDataRetrieved && disposition.isDataRequested; i++) {
				try { exit = sleepCheck("MShot : <Wait Until Queue Is Empty>", i, maxDelay, 600000); } 
				catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
			}
			int k;
			/* Check If Queue Is Filled */
			for (k=0; !exit && !caught && !disposition.isDataRetrieved; k++) {
				try { exit = sleepCheck("MShot : <Wait Until Queue Is Filled>", k, maxDelay, 600000); } 
				catch (Exception e) { caught = true; dbi("Device SLEEP Interrupted"); }
			}

			/* Return Values */
			values = (!caught) 
			  ? new double[2][disposition.inputDeviceBuffer[0].length] 
			  : (double[][]) null;
			for (int index=0; index < 2; index++)
			  for (int check=0; !caught && (check < values[index].length); check++)
			    values[index][check] = disposition.inputDeviceBuffer[index][check];
			
		} catch (Exception e) {
			pli("Retrieving MultiShot Data ( " + allDevices[0] + " : " + allProperties[0] + " ) : " + e);
			throw e;
		}
		return values;
	}

	/* *
	 * Transmit Data To A Device.
	 */
	public void transmitDeviceData(int[] deviceKey, int value, int statusError,
								   double rawValue) throws Exception {
		// Skipped when isDataTransmitted rejects the key. It builds a WhatDaq whose slot 5 is
		// value, gets a completion id for its name and sleeps in 50 ms steps until
		// savedReceiveData is set by whatDaqs. It then hands the receiver the value as bytes from
		// FsmScaling, with heading 0, as if the data had arrived from a device.
		if (!isDataTransmitted(deviceKey, value)) return;
		boolean caught = false;
		Date date = new Date();
		Scalable interpreter = new FsmScaling("units");
		WhatDaq daq = defineWhatDaq(deviceKey, value , 0, savedReceiveData, 
								    savedScheduler, interpreter);
		int id = setupCompletionParameters(daq.getDeviceName());
		daq.setReceiveDataId(id);
		daq.setError(statusError);
		daq.setGenericId(-1);
		daq.genericIndex = genericIndex;
		// Busy Wait for data. Until setup request complete
		for (int i=0; !caught && (savedReceiveData == null); i++) {
			try { Thread.sleep(50); } catch (Exception e) { caught = true; dbi("Transmit SLEEP Interrupted"); }
		}

		try {
			if (!caught)
				if (savedReceiveData == null) pli("Null ReceiveData Detected");
				else savedReceiveData.receiveData(daq, id, 0, 0, 
								 interpreter.unscaleRaw(new Double(rawValue), 8), 
								 date, fsmContext, true);
		} catch (AcnetException se0) {
			throw se0;
		}
	}

	/* *
	 * Transmit Data To A Device.
	 */
	public void transmitDeviceData(int[] deviceKey, int statusError, 
								   double[] rawValue) throws Exception {
		// Sends one WhatDaq per array element, with deviceKey slot 5 set to the element's index,
		// and checks each index with isDataTransmitted. Unlike the single form, statusError is
		// passed as the heading, and every element shares one date.
		boolean caught = false;
		Date date = new Date();
		Scalable interpreter = new FsmScaling("units");
		// Busy Wait for data. Until setup request complete
		for (int i=0; !caught && (savedReceiveData == null); i++) {
			try { Thread.sleep(50); } catch (Exception e) { caught = true; dbi("Transmit SLEEP Interrupted"); }
		}
		try {
			if (!caught)
				if (savedReceiveData == null) pli("Null ReceiveData Detected");
				else for (int i=0; i < rawValue.length; i++) if (isDataTransmitted(deviceKey, i)) {
					WhatDaq daq = defineWhatDaq(deviceKey, i , 0, savedReceiveData, 
											    savedScheduler, interpreter);
					int id = setupCompletionParameters(daq.getDeviceName());
					daq.setReceiveDataId(id);
					daq.genericIndex = genericIndex;
					daq.setGenericId(-1);
					double rawSetting = rawValue[i];
					savedReceiveData.receiveData(daq, id, statusError, 0, 
								 interpreter.unscaleRaw(new Double(rawSetting), 8), 
								 date, fsmContext, true);
				}
		} catch (AcnetException se0) {
			throw se0;
		}
	}

	/**
	 * Names in order of first send, so a name's position doubles as the receive id it was given.
	 */
	private transient Vector sentDevices = null;
	private transient int nSentIds = 0;

	/**
	 * A new name takes the next index. When the count passes nWhatDaqs, the receiver, which must
	 * be a CallbackDisposition, is asked to expect twice as many: with nWhatDaqs 3, the fourth
	 * name raises it to 8, and the ninth to 18. A repeated name gets its first index back.
	 */
	private int setupCompletionParameters(String uniqueName) {
		int index = nSentIds;
		sentDevices  = (sentDevices == null) ? new Vector() : sentDevices;
		if (!sentDevices.contains(uniqueName)) {
			sentDevices.add(uniqueName);
			nSentIds++;
			if (nSentIds > nWhatDaqs) {
				((CallbackDisposition) savedReceiveData).completionParameters(
					savedScheduler, 2*nSentIds, true);
				nWhatDaqs = 2*nSentIds;
				dbi("Updating Completion Parameters : Size = " + nWhatDaqs);
			}
		} else index = sentDevices.indexOf(uniqueName);
		return index;
	}

	/* *
	 * Transmit Data To A Database.
	 */
	public void transmitDataBaseData(int[] logValues, String command, 
									 double[] expression) throws Exception {
		try {
			if (isTestMode(logValues, 0, expression)) return;
			FsmDataBaseHandler.write(FsmDefinitions.parseSql(false, command, expression));
		} catch (Exception e) {
			pli("Writing DB : " + command + " : " + e);
			handleSettingErrors(-3, 0, (int) FsmDefinitions.translateException(-3, e));
			throw e;
		}
		logValues[0] = 7;
		logValues[4] = 2;
		try { if (!isDeviceControlled) transmitUserData(logValues, 0, 
			trim(expression)); } catch (Exception e) { dbi("Statistics Transmission Failure"); }
		return;
	}

	/* *
	 * Transmit Data To A File.
	 */
	public void transmitFileData(int[] logValues,String command, double[] expression) 
		throws Exception {
		try {
			if (isTestMode(logValues, 0, expression)) return;
			FsmDefinitions.writeFile(FsmDefinitions.parseSql(false, command, expression));
		} catch (Exception e) {
			pli("Writing FILE : " + command + " : " + e);
			handleSettingErrors(-13, 0, (int) FsmDefinitions.translateException(-13, e));
			throw e;
		}
		logValues[0] = 7;
		logValues[4] = 5;
		try { if (!isDeviceControlled) transmitUserData(logValues,0,trim(expression)); } catch (Exception e) { dbi("Statistics Transmission Failure"); }
	}

	/* *
	 * Transmit Data To A Database. PERSISTENT
	 */
	public void transmitPersistentData(int[] logValues, int code, 
								       double[] expression) throws Exception {
		// Uses the same id and code packing as retrievePersistentData. With an id of 0 or less,
		// nothing is written but the statistics copy is still sent.
		int id = (code < 0) ? (-code)/65536 : fsmId;
		code = (code < 0) ? (-code)%65536 : code;
		try {
			if (isTestMode(logValues, 0, expression)) return;
			if (id > 0) FsmDataBaseHandler.setPersistent(id, code, expression);
		} catch (Exception e) {
			pli("Writing Persistent ( " + id + " : " + code + " ) : " + e);
			handleSettingErrors(-9, 0, (int) FsmDefinitions.translateException(-9, e));
			throw e;
		}
		logValues[0] = 7;
		logValues[4] = 2;
		try { if (!isDeviceControlled) transmitUserData(logValues,0,trim(expression)); } catch (Exception e) { dbi("Statistics Transmission Failure"); }
	}

	/**
	 * For the current batch, settingsMade maps each device key to isFalse until settingComplete
	 * sets isTrue, and settingsErrors maps it to the returned status. Both are cleared at the
	 * start of each batch by the four-array emptyQueue.
	 */
	private transient HashMap settingsMade = null, settingsErrors = null;

	/**
	 * Every setting job started, kept so stopSettingJobs can stop them, and a map from device key
	 * to the {item, job} pair that queueSetting reuses.
	 */
	private transient Vector settingJobs = null;
	private transient HashMap settingMap = null;

	/**
	 * settingMap must already exist, which handleSettings ensures by calling initializeSettingJobs
	 * first.
	 */
	private boolean isNewJob(int deviceId, int deviceIndex, int offset, int length) {
		Object code = settingMap.get(generateUniqueKey(deviceId,deviceIndex,offset,length));
		return (code == null);
	}	

	/**
	 * Starts one local setting job per device key, using a knob-setting event, this item as the
	 * setting source and a settings-enabled disposition. It tries to unlock settings for the
	 * shared user before the job is registered and started. The application name shown to others
	 * is "FSM < name >", or "FsmItem" before a name is known.
	 */
	private void createSettingJob(boolean isRaw, int deviceId, int deviceIndex, int offset, int length, int rawForm, Object expression) throws Exception {
		try {
			String hashCode = generateUniqueKey(deviceId,deviceIndex,offset,length);
			DaqJobControl daqControl = new DaqJobControl(null,null,null,true);
			DaqUser daqUser = getUser("Setting");
			DataEvent		  oTimer = new KnobSettingEvent();					
			AcceleratorDisposition disposition = new AcceleratorDisposition();
			DaqDataItem       oItem = new AcceleratorDevicesItem();
			UserSettingSource dataSource = new UserSettingSource(this);
			Setting pdvalue = getSettingObject(isRaw, deviceId, deviceIndex, offset, length, rawForm, expression);
			AcceleratorDevice oDevicei = new AcceleratorDevice(deviceId, deviceIndex, length, offset, pdvalue);
			((AcceleratorDevicesItem)oItem).unscaleSettings(!isRaw);
			((AcceleratorDevicesItem)oItem).addDevice(oDevicei);
			DaqJob			  job = new DaqJob(dataSource, disposition, oItem, 
										oTimer, daqUser, daqControl);
			Object[] localArray = { oItem, job };
			unlockSettings(daqUser);
			settingMap.put(hashCode, localArray);

			settingJobs.add(job);

			String dataSourceForClient = (fsmName == null) ? "FsmItem" : "FSM < " + fsmName.trim() + " >";
				dataSource.setApplicationName(dataSourceForClient);

				disposition.enableSettings(true);
				((AcceleratorDevicesItem)oItem).setUseDefaultLength(false);
				job.setLocalJob();
				job.start();
		} catch (Exception e) { throw e; }
	}

	/**
	 * Reuses the job for this key: it puts the new setting on the device with the same key and
	 * asks the item to process its settings again.
	 */
	private void queueSetting(boolean isRaw, int deviceId, int deviceIndex, int offset, int length, int rawForm, Object expression) throws Exception {
		try {
			String hashCode = generateUniqueKey(deviceId,deviceIndex,offset,length);
			Object[] objects = (Object[]) settingMap.get(hashCode);
			
			AcceleratorDevicesItem oItem = (AcceleratorDevicesItem) objects[0];
			DaqJob			  job = (DaqJob) objects[1];
			Iterator iterator = oItem.getDevices().iterator();
			Setting pdvalue = getSettingObject(isRaw, deviceId, deviceIndex, offset, length, rawForm, expression);
			while (iterator.hasNext()) {
				AcceleratorDevice device = (AcceleratorDevice) iterator.next();
				if (hashCode.equals(generateUniqueKey(device))) 
					device.setting(pdvalue);
			}

			oItem.processSettings();
		} catch (Exception e) { 
			pli("queueSetting : " + e); 
			throw e; 
		}
	}

	/**
	 * Requests a settings state with settings allowed and prints the state before the request, and
	 * again after only if settings are still not allowed. Failures are printed and not rethrown.
	 */
	private void unlockSettings(DaqUser dUser) {
        try {
            boolean oldSettings = dUser.getWho().getCurrentSettingsState().isSettingsAllowed();
            pli("Are Settings Allowed : " + oldSettings);
            SettingsState currentState = dUser.getWho().modifySettingsState(
										 new SettingsState(true, 15));
			if (!currentState.isSettingsAllowed())
            	pli("After Unlock, Are Settings Allowed : "+currentState.isSettingsAllowed());
		} catch (Exception e) { pli("Unlocking Setting : " + e); }
	}

	/**
	 * For raw settings, each expression value is converted to bytes with the given reading form
	 * and packed until length bytes are filled. A nonzero deviceIndex/256 reverses byte order
	 * within each value: two-byte values [a,b] and [c,d] become a b c d, or b a d c. Non-raw
	 * settings send the whole array when deviceIndex is 13, and otherwise the first value
	 * truncated to an int.
	 */
	private Setting getSettingObject(boolean isRaw, int deviceId, int deviceIndex, int offset, int length, int reading, Object expression) 
		throws Exception {
		try {
			double[] expressionT = ((DefaultMatrixExpressionObject)expression).compressObject();
			byte[] rawData = new byte[length];
			int direction = deviceIndex/256;
			boolean isIteratable = ((expressionT!=null) && (isRaw || (expressionT.length == 1)));
			for (int index=0, index2=0; isRaw && isIteratable && (index < expressionT.length) && (index2 < length); index++) {
				long expressionV = (long) expressionT[index];
				try {
					byte[] dataS = Conversions.convertToBytes(reading, expressionV);
					for (int check=0; (check < dataS.length) && (index2 < length); check++) {
						rawData[index2++] = dataS[(direction==0)?check:dataS.length - check - 1];
					}
				} catch (Exception e) {
					throw e;
				}
			}
			Setting intValue = new SettingHolder(new Integer((int)expressionT[0]));
			Setting arrayValue = new SettingHolder(expressionT);
			Setting rawValue = new SettingHolder(rawData);
			return (isRaw) ? rawValue : (deviceIndex == 13) ? arrayValue : intValue;
		} catch (Exception e) {
			throw e;
		}
	}

	private void initializeSettingJobs() throws Exception {
		try {
			settingJobs = new Vector();
			settingMap = new HashMap();
		} catch (Exception e) { throw e; }
	}

	/**
	 * Stops every started setting job and swallows any failure, so teardown continues.
	 */
	private void stopSettingJobs() {
		try {
			if (settingJobs == null) return;
			Iterator iterator = settingJobs.iterator();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				DaqJob job = (DaqJob) object;
				job.stop();
			}
		} catch (Exception e) {}
	}

	/**
	 * In test mode, each device's expression is forwarded to the client with logValues slots 4 to
	 * 7 set, and zeros are returned without setting anything. Otherwise it resets completion,
	 * creates or reuses a setting job per device, and sleeps in max(updateRate/5, 50) ms steps
	 * with no limit until every device reports. Statistics go to the client only for settings that
	 * returned 0, and each nonzero code is reported as a setting error before all codes are
	 * returned.
	 */
	private int[] handleSettings(int[] logValues, int[] allDevices,
		int[] allProperties, int[] allSettings, int[] allErrorCodes, 
		int[] allIsRaw, Object[] dataObjects) throws Exception {
		try {
			int[] allBytes = FsmDefinitions.getLengths(allDevices, allProperties, allSettings, allErrorCodes);
			for (int index=0; isTestMode && (index < allDevices.length); index++) {
				double[] expression = ((DefaultMatrixExpressionObject)dataObjects[index]).compressObject();
				logValues[4] = allDevices[index];
				logValues[5] = allProperties[index];
				logValues[6] = allSettings[index];
				logValues[7] = allBytes[index];
				isTestMode(logValues, 0, expression);
			}
			if (isTestMode) return new int[allDevices.length];
			// reset the settings completion state
			emptyQueue(allDevices, allProperties, allSettings, allBytes);

			if (settingJobs == null) initializeSettingJobs();

			// Raw mode is chosen by the presence of allIsRaw; the scaled path passes null, so
			// rawForm is 0 for every device.
			boolean isRaw = allIsRaw != null;
			for (int index=0; index < allDevices.length; index++) {
				int rawForm = isRaw ? allIsRaw[index] : 0;
				if (isNewJob (allDevices[index],allProperties[index],allSettings[index],allBytes[index])) 
					createSettingJob (isRaw,  allDevices[index],allProperties[index],allSettings[index],allBytes[index], rawForm, dataObjects[index]);
				else queueSetting (isRaw, allDevices[index],allProperties[index],allSettings[index],allBytes[index], rawForm, dataObjects[index]);
			} 

			int timeToPause = Math.max((int)(updateRate/5L),50);
			while (!areSettingsMade()) { 
				try { Thread.sleep(timeToPause); } catch (Exception e) { dbi("SLEEP Interrupted"); } 
			}
			int[] errorCodes = getSettingsErrors(allDevices, allProperties, allSettings, allBytes);
			
			logValues[0] = 7;
			logValues[4] = 1;
			for (int check=0; !isDeviceControlled && (check < allDevices.length); check++) {
				double[] expression = ((DefaultMatrixExpressionObject)dataObjects[check]).compressObject();
				logValues[5] = allDevices[check];
				try { if (errorCodes[check] == 0) transmitUserData(logValues, 0, trim(expression)); } catch (Exception e) { dbi("Statistics Transmission Failure"); }
			}
			for (int index=0; index < allDevices.length; index++) 
				handleSettingErrors(-2, allDevices[index], errorCodes[index]);
			return errorCodes;

		} catch (Exception e) { pli("Sending Settings : " + e); throw e; }
	}

	/* *
	 * Transmit Scaled Settings.
	 */
	public int[] transmitScaledSettings(int[] logValues, int[] allDevices, 
		int[] allProperties, int[] allSettings, int[] allErrorCodes, 
		Object[] dataObjects) throws Exception {
		// Scaled settings use the same path with no raw forms, so each value goes out as an int,
		// or as the whole array for deviceIndex 13.
		try {
			return handleSettings(logValues, allDevices, allProperties,
				allSettings, allErrorCodes, null, dataObjects);
		} catch (Exception e) {	throw e; }
	}

	/* *
	 * Transmit Raw Settings.
	 */
	public int[] transmitRawSettings(int[] logValues, int[] allDevices, 
		int[] allProperties, int[] allSettings, int[] allErrorCodes, 
		int[] allIsRaw, Object[] dataObjects) throws Exception {
		// Raw settings carry a per-device reading form that chooses how each value is packed into
		// bytes.
		try {
			return handleSettings(logValues, allDevices, allProperties, allSettings,
			 	allErrorCodes, allIsRaw, dataObjects);
		} catch (Exception e) { throw e; }
	}

	/* *
	 * Transmit Data To The Client.
	 */
	public void transmitUserData(int[] logValues,int statusError,double[] rawArray) 
		throws Exception {
		// Filtered by type through isTransmitted. Device-controlled items inject the data through
		// transmitDeviceData. Otherwise logValues, which must have at least 15 entries, becomes a
		// header with slot 14 set to statusError, and the header and data are posted to the client
		// as a two-matrix message on message type 2.
		try {
			if (isTransmitted(logValues)) {
				if (isDeviceControlled)
					transmitDeviceData(logValues,statusError,rawArray);
				else {
					Thread.sleep(10L);								
					int[][] dimensions = new int[][] { {1,logValues.length},
													   {1,rawArray.length}, };
					double[] expression = new double[dimensions[0][1]];

					for (int check=0; check < expression.length; check++) 
						expression[check] = (double) logValues[check];
					expression[14] = statusError;
					DefaultMatrixExpressionObject[] dataObjects = new DefaultMatrixExpressionObject[] { 
						new DefaultMatrixExpressionObject(dimensions[0], expression),
						new DefaultMatrixExpressionObject(dimensions[1], rawArray)
					};
					savedScheduler.postMessage(2,
												new MessageHolder(dataObjects));
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/* *
	 * Send Data To An XmlRpc Server.
	 */
	public double[] transmitXmlRpcData(int[] logValues, String serverName,
					String commands, Object data) throws Exception {
		// Test mode returns {0} after forwarding. Otherwise it calls the XML-RPC server and
		// returns the reply converted to doubles.
		double[] result = new double[] { 0.0D };
		try { 
			if (isTestMode(logValues, 0, result)) return result;
			XmlRpcClient xmlrpc = new XmlRpcClient("http://"+serverName);
			result = FsmDefinitions.XmlRpc.data(xmlrpc.execute(commands, (Vector) data));
		} catch (Exception e) {
			dbi("Sending XMLRPC : " + serverName + " : " + e);
			handleSettingErrors(-15, 0, (int) FsmDefinitions.translateException(-15, e));
			throw e;
		}
		return result;
	}

	public Object transmit(String command, Object data) throws Exception {
		return null;
	}

	protected boolean[] isTransmitted = null;

	/**
	 * Replaces the fifteen per-type flags; messagePost calls this for configure data.
	 */
	public void setTransmission(boolean[] transmitted) {
		isTransmitted = transmitted;
	}

	/**
	 * Flags default to fifteen trues on first use. A type of 0 or less always passes, and types 1
	 * to 15 read flag type-1, so type 3 reads flag 2. A type above 15 throws inside the try and is
	 * treated as transmitted.
	 */
	public boolean isTransmitted(int[] types) {
		boolean yes = true;
		try {
			if (isTransmitted == null) {
				isTransmitted = new boolean[15];
				for (int index=0; index < isTransmitted.length; index++)
					isTransmitted[index] = true;
			}
			yes = (types[0] <= 0) ? true : isTransmitted[types[0]-1];
		} catch (Exception e) { }
		return yes;
	}

	/* *
     * Transmit External Information To Client
     */
	public void transmitExternalData(int[] logValues, int statusError, int direction, 
									 double[] rawArray) throws Exception {
        // Device-controlled items inject the data with status 0. Otherwise the header takes
        // direction in slot 15, so logValues needs at least 16 entries. After the post, slots 0, 4
        // and 6 to 8 of logValues are overwritten and a statistics copy of up to 16 values goes
        // through transmitUserData.
        try {
            if (isDeviceControlled)
				transmitDeviceData(logValues,0,rawArray);
            else {
				Thread.sleep(10L);
                int[][] dimensions = new int[][] { {1,logValues.length},
                                                   {1,rawArray.length}, };
                double[] expression = new double[dimensions[0][1]];

                for (int check=0; check < expression.length; check++) 
                    expression[check] = (double) logValues[check];
                expression[15] = direction;
                DefaultMatrixExpressionObject[] dataObjects = new DefaultMatrixExpressionObject[] {
                    new DefaultMatrixExpressionObject(dimensions[0], expression),
                    new DefaultMatrixExpressionObject(dimensions[1], rawArray)
                };
                savedScheduler.postMessage(2,
                                            new MessageHolder(dataObjects));
				logValues[0] = 7;
				logValues[4] = 4;
				logValues[6] = -1;
				logValues[7] = statusError;
				logValues[8] = direction;
				transmitUserData(logValues, 0, trim(rawArray));
            }
        } catch (Exception e) {
            throw e;
        }
	}

	/* *
	 * Send Data To Client Logging.
	 */
	private transient DaqJob clientJob = null;
	/**
	 * Created by the first transmitClientLog call, together with its job and the index-to-name
	 * map, so later calls reuse that call's file name and device names.
	 */
	private transient ClientLoggingItem clientItem = null;
	private transient HashMap clientNames = null;

	/**
	 * All values in a call share one timestamp and are queued under each index's device name. The
	 * queue is flushed after every 64th value and after the last: 130 values flush after 64, 128
	 * and 130. An index not seen on the first call has no name in the map.
	 */
	public void transmitClientLog(int[] logValues, String fileName, 
								  int[] internalIndices, double[] elements) throws Exception {
		boolean isNew = (clientItem == null);
		try {
			if (isTestMode(logValues, 0, elements)) return;
			if (isNew) {
				DataSource source = new ClientLoggingSource();
				ClientLoggingDisposition disposition = new ClientLoggingDisposition(fileName);
				DataItem          oItem = new ClientLoggingItem(true, this);
				DataEvent		  oTimer = new DefaultDataEvent();
				DaqUser			  daqUser = getUser("ClientLogging");
				DaqJobControl	  daqControl = new DaqJobControl();
				DaqJob			  job = new DaqJob(source, disposition, oItem, oTimer, daqUser,
									    daqControl);
				clientJob = job;
				clientItem = (ClientLoggingItem) oItem;
				clientNames = new HashMap();
				for (int check=0; check < internalIndices.length; check++) 
					clientNames.put(new Integer(internalIndices[check]), 
									DeviceNameIndex.deviceIndexToName(internalIndices[check]));
				job.setLocalJob();
				job.start();
			}
			Date date = new Date();
			for (int check=0; check < internalIndices.length; check++) {
				String deviceName = (String) clientNames.get(new Integer(internalIndices[check]));
				clientItem.queue(deviceName, date, elements[check]);
				boolean flush = (((check+1)%64 == 0) || (check == internalIndices.length-1));
				if (flush) clientItem.flush();
			}
			} catch (Exception e) {
				pli("Sending Client Log ( " + fileName + " ) : " + e);
				handleSettingErrors(-11, 0, (int) FsmDefinitions.translateException(-11, e));
				throw e;
			}
	}

	/**
	 * Sends without waiting for a reply. The send status is reported as a setting error, and a
	 * nonzero status is also sent to the client with logValues slot 0 set to 5. A statistics copy
	 * follows unless device-controlled. The return value is always {0}.
	 */
	public double[] transmitAcnetData(int[] logValues, FsmDefinitions.RunAcnet acnetObject, 
									  double[] rawValues) throws Exception {
		double[] values = new double[] { 0.0D };
		int status=0;
		try {
			if (isTestMode(logValues, 0, rawValues)) return values;

			if (fsmConnection == null)
				fsmConnection = AcnetInterface.connect(acnetObject.taskFrom);
			int type = 0;
			byte[] data = acnetObject.compressBytes();
			int dataLength = (data.length % 2 == 1) ? data.length - 1 : data.length;
			AcnetConnection.AcnetSendRequest params = acnetObject.isUsm ?
			  fsmConnection.acnetSendUSM(acnetObject.nodeTo,acnetObject.taskTo,
			  	data,dataLength,type) 
			  : fsmConnection.acnetSendRequest(acnetObject.nodeTo,acnetObject.taskTo,
				data,dataLength,type, acnetObject.isMult, this,
				acnetObject.isTout, acnetObject.isMout, acnetObject.timeout);
		
			boolean festatus = params.transmit();
			int festatusValue = params.getSendRequestStatus();
			status = (festatusValue != 0) ? festatusValue : (festatus ? 0 : -12799);
			handleSettingErrors(-8, 0, status);
		} catch (Exception e) {
			pli("Writing Acnet ( " + acnetObject.nodeFrom + " : " + acnetObject.taskFrom + " ) : " + e);
			handleSettingErrors(-8, 0, (int) FsmDefinitions.translateException(-8, e));
			throw e;
		}
		logValues[0] = 5;
		// LOG FAILURE HERE
		logValues[4] = 3;
		try { if (status != 0) transmitUserData(logValues, status, new double[1]); } 
		catch (Exception e) { dbi("Transmission Failure"); }
		logValues[0] = 7;
		logValues[4] = 3;
		try { if (!isDeviceControlled) transmitUserData(logValues,0,trim(rawValues)); } 
		catch (Exception e) { dbi("Statistics Transmission Failure"); }
		return values;
	}

	/**
	 * Always uses request mode with this item as reply handler and a 10,000 ms timeout, and trims
	 * odd payloads as the Acnet path does. Status reporting and the return value match
	 * transmitAcnetData.
	 */
	public double[] transmitAclData(int[] logValues, FsmDefinitions.RunAcl aclObject, 
									double[] rawValues) throws Exception {
		double[] values = new double[] { 0.0D };
		int status = 0;
		try {
			if (isTestMode(logValues, 0, rawValues)) return values;

			if (fsmConnection == null)
				fsmConnection = AcnetInterface.connect(aclObject.taskFrom);
			
			byte[] data = aclObject.compressBytes();
			int dataLength = (data.length % 2 == 1) ? data.length - 1 : data.length;
			int type = 0;
			boolean isUsm = false;
			AcnetConnection.AcnetSendRequest params = isUsm ?
				fsmConnection.acnetSendUSM(aclObject.nodeTo,aclObject.taskTo,data,dataLength,type)
				: fsmConnection.acnetSendRequest(aclObject.nodeTo,aclObject.taskTo,
				data,dataLength,type,true,
				this, true, true, 10000);
			boolean stat = params.transmit();
			int status2 = params.getSendRequestStatus();
			status = (status2 != 0) ? status2 : (stat ? 0 : -12799);
			// handle setup errors here
			handleSettingErrors(-14, 0, status);
		} catch (Exception e) {
			pli("Writing Acl ( " + aclObject.nodeTo + " : " + aclObject.taskTo + " ) : " + e);
			handleSettingErrors(-14, 0, (int) FsmDefinitions.translateException(-14, e));
			throw e;
		}
		logValues[0] = 5;
		// LOG FAILURE HERE
		logValues[4] = 3;
		try { if (status != 0) transmitUserData(logValues, status, new double[1]);
		} catch (Exception e) { dbi("Transmission Failure"); }
		logValues[0] = 7;
		logValues[4] = 3;
		try { if (!isDeviceControlled) transmitUserData(logValues, 0,trim(rawValues)); 
		} catch (Exception e) {	dbi("Statistics Transmission Failure"); }
		return values;
	}

	/**
	 * In test mode, forwards up to 16 values to the client and returns true so the caller skips
	 * the real output. Forwarding failures propagate.
	 */
	private boolean isTestMode(int[] logValues, int statusError, double[] rawArray) 
		throws Exception {
		if (isTestMode) {
			try {
				transmitUserData(logValues, 0,trim(rawArray));
			} catch (Exception e) {
				throw e;
			}
		}
		return isTestMode;
	}

	/**
	 * Keeps at most the first 16 values, so 40 values become 16, while null stays null.
	 */
	private double[] trim(double[] rawArray) {
		double[] result = (rawArray == null) 
			? (double[]) null : new double[Math.min(rawArray.length,16)];
		for (int index=0; (result != null) && (index < result.length); index++) 
			result[index] = rawArray[index];
		return result;
	}

	/**
	 * Prints the handle and the low 16 bits of the status in hex: -1 prints as ffff.
	 */
	public void acnetError (Object handle, int replyStatus) {
		dbi(""+handle+", "+Integer.toHexString(replyStatus & 0xFFFF));
	}

	protected void pln(String message) {
		System.out.println(message);
	}

	protected void dbg(String message) {
		if (classBugs) pln(message);
	}

	/**
	 * Every message is prefixed with the machine's name, which is null until initialize sets it.
	 */
	protected void pli(String message) {
		System.out.println("FsmItem : < " + fsmName + " > : " + message);
	}

	protected void dbi(String message) {
		if (classBugs) pli(message);
	}

	/**
	 * Type 2 names the reading source and type 3 the setting target, using INPUT_NAMES or
	 * OUTPUT_NAMES at -index-1, so index must be negative. Index -2 reads entry 1, and any other
	 * type prints "Initializing". A numeric readback is shown in hex, so 255 prints as ff.
	 */
	protected void pln(int type, int index, int deviceIndex, String readback) {
		boolean isReading = (type == 2);
		boolean isSetting = (type == 3);
		String dataName = ((deviceIndex == 0) ? "" : DeviceNameIndex.deviceIndexToName(deviceIndex));
		String domainName = (isReading) ? "Reading " + FsmDefinitions.INPUT_NAMES[-index-1]
					      : (isSetting) ? "Setting " + FsmDefinitions.OUTPUT_NAMES[-index-1]
						  : "Initializing";
		try { int check = Integer.parseInt(readback.trim());
			  pli("" + domainName + " ( " + dataName + " ) : " + Integer.toHexString(check)); }
		catch (Exception e) { pli("" + domainName + " ( " + dataName + " ) : " + readback); }
	}

	protected void dbg(int type, int index, int deviceIndex, String readback) {
		if (classBugs) pln(type, index, deviceIndex, readback);
	}

	/** MONITOR DATA RETRIEVAL */
	public static String generateUniqueKey(WhatDaq daq) {
		// Key built from the device, property, offset and length the WhatDaq reports, which can
		// differ from the values it was registered with. The getIndex methods handle that case by
		// trying length 0.
		return generateUniqueKey(daq.getDeviceIndex(), daq.getPropertyIndex(), 
								 daq.getOffset(), daq.getLength());
	}

	public static String generateUniqueKey(AcceleratorDevice daq) {
		return generateUniqueKey(daq.getDeviceIndex(), daq.getPropertyIndex(),
								 daq.getDataOffset(), daq.getDataLength());
	}

	/**
	 * Clock events are keyed by number and by 1 for a soft clock or 0 otherwise; state events by
	 * device and 2. A soft clock event 15 gives "15:1:0:0". Any other event type fails the cast.
	 */
	public static String generateUniqueKey(DataEvent event) {
		boolean isClockEvent = (event instanceof ClockEvent);
		return generateUniqueKey((isClockEvent) ? ((ClockEvent)event).getClockEventNumber() : ((StateEvent)event).deviceIndex(),
								 (isClockEvent) ? (((ClockEvent)event).isSoftClockEvent() ? 1 : 0) : 2, 0, 0);
	}

	/**
	 * Colon-joined key: device 1234, property 12, offset 0 and length 8 give "1234:12:0:8".
	 */
	public static String generateUniqueKey(int deviceIndex, int propertyIndex, int offset, int length) {
		return new String(deviceIndex+":"+propertyIndex+":"+offset+":"+length);
	}

	/**
	 * Clears a device's full flag only if its state list contains the current state or -1. A
	 * device listing {3, -1} is refreshed in every state, while one listing only {3} keeps its old
	 * data in other states.
	 */
	public void emptyQueue() {
		for (int index=0; (deviceStates != null) && (index < deviceStates.length); index++)
			for (int check=0; isDeviceFull[index] && (check < deviceStates[index].length); check++)
				if ((deviceStates[index][check] == currentState) || (deviceStates[index][check] == -1))
					isDeviceFull[index] = false;
	}

	/**
	 * Starts a new settings batch: every device is marked not yet made with error 0, and entries
	 * from earlier batches are dropped.
	 */
	public void emptyQueue(int[] devices, int[] properties, int[] offsets, int[] length) {
		Integer zero = new Integer(0);
		if (settingsMade == null) settingsMade = new HashMap();
		if (settingsErrors == null) settingsErrors = new HashMap();
		settingsMade.clear();
		settingsErrors.clear();
		for (int index=0; index < devices.length; index++) {
			String hashCode = generateUniqueKey(devices[index],properties[index],offsets[index],length[index]);
			settingsMade.put(hashCode, isFalse);
			settingsErrors.put(hashCode, zero);
		}
	}

	/**
	 * True only when a current state is set and no device lists it. With currentState -1, it is
	 * false.
	 */
	public boolean isStateEmpty() {
		boolean isEmpty = (currentState != -1);
		for (int index=0; isEmpty && (deviceStates != null) && (index < deviceStates.length); index++)
			for (int check=0; isEmpty && (check < deviceStates[index].length); check++)
				isEmpty = (deviceStates[index][check] != currentState);
		return isEmpty;
	}

	/**
	 * Only devices whose list contains the current state are checked, or every device with a state
	 * list when currentState is -1. A device with no states never blocks, and in state 2 a full
	 * device listing {2} makes the queue full even if a device listing {3} is not.
	 */
	public boolean isQueueFull() {
		boolean full = true;
		for (int index=0; full && (deviceStates != null) && (index < deviceStates.length); index++)
			for (int check=0; full && (check < deviceStates[index].length); check++)
				if ((deviceStates[index][check] == currentState) || (currentState == -1))
					full = isDeviceFull[index];
		return full;
	}

	/**
	 * True only when no device in the batch is still false and at least one is true, so an empty
	 * batch never completes.
	 */
	public boolean areSettingsMade() {
		return !settingsMade.containsValue(isFalse) && (settingsMade.containsValue(isTrue));
	}

	/**
	 * Takes the bytes after the dataSize header. Raw monitored devices are filled from them, and
	 * pending raw immediate requests are answered from them. A true result makes receiveData skip
	 * generic decoding: raw devices with no pending request, or with a raw request, return true,
	 * while a pending scaled request returns false so the data is decoded for it.
	 */
	private boolean isRaw(WhatDaq whatDaq, int status, int dataSize, byte[] dataObject) {
		if (whatDaq == null) return true;
		String hashCode = generateUniqueKey(whatDaq);
		boolean isMetaData = containsReq(hashCode);
		int index = getIndex(whatDaq);
		int arrayLength = (dataObject == null) ? 0 : dataObject.length - dataSize;
		byte[] dataS = new byte[arrayLength];
		for (int check=0; check < arrayLength; check++)
			dataS[check] = dataObject[dataSize + check];

		if (deviceIsRaw[index])
			fillQueue(whatDaq, status, dataS);

		if (isDatumRaw(whatDaq))
			fillDatumQueue(whatDaq, status, dataS);
		// a pending raw datum request still needs the raw values; otherwise do not re-request
		return (deviceIsRaw[index] && (!isMetaData || isDatumRaw(whatDaq)));
	}

	/**
	 * Same two-step lookup as the disposition versions, against the item's own deviceIndices.
	 */
	private Integer getIndex(WhatDaq whatDaq) {
		String hashCode = generateUniqueKey(whatDaq);
		Integer key = (Integer) deviceIndices.get(hashCode);
		if (key == null) {
			String hashCode2 = generateUniqueKey(whatDaq.getDeviceIndex(),whatDaq.getPropertyIndex(),whatDaq.getOffset(),0);
			key = (Integer) deviceIndices.get(hashCode2);
			if (key != null) {
				deviceIndices.remove(hashCode2);
				deviceIndices.put(hashCode,key);
			}
		}
		return key;
	}

	/**
	 * Each request and result helper locks its own map, so the thread waiting for immediate data
	 * and the data callbacks never see a map mid-update.
	 */
	private void removeReq(String hashCode) {
		synchronized (isDatumRequested) {
			isDatumRequested.remove(hashCode);
		}
	}

	private void removeRet(String hashCode) {
		synchronized (isDatumRetrieved) {
			isDatumRetrieved.remove(hashCode);
		}
	}

	private void putReq(String hashCode, Object putValue) {
		synchronized (isDatumRequested) {
			isDatumRequested.put(hashCode, putValue);
		}
	}

	private void putRet(String hashCode, Object putValue) {
		synchronized (isDatumRetrieved) {
			isDatumRetrieved.put(hashCode, putValue);
		}
	}

	private Object getReq(String hashCode) {
		synchronized (isDatumRequested) {
			return isDatumRequested.get(hashCode);
		}
	}

	private Object getRet(String hashCode) {
		synchronized (isDatumRetrieved) {
			return isDatumRetrieved.get(hashCode);
		}
	}

	private boolean containsReq(String hashCode) {
		synchronized (isDatumRequested) {
			return isDatumRequested.containsKey(hashCode);
		}
	}

	private boolean containsRet(String hashCode) {
		synchronized (isDatumRetrieved) {
			return isDatumRetrieved.containsKey(hashCode);
		}
	}

	/** Handles IMMEDIATE Request For DataSource */
	private boolean isDatumRaw(WhatDaq whatDaq) {
		// True only when a request for this key is pending with rawForm 1.
		String hashCode = generateUniqueKey(whatDaq);
		boolean isMetaData = containsReq(hashCode);
		return (isMetaData && (((int[])getReq(hashCode))[4] == 1));
	}

	/**
	 * Handles only pending scaled requests. On status 0, the values become the result and the
	 * request is removed. On error, the request is dropped only if an older result exists, which
	 * lets the waiting call return that result; otherwise it waits for the next good reading.
	 */
	protected void fillDatumQueue(WhatDaq whatDaq, int status, double[] data) {
		if (whatDaq == null) return;
		String hashCode = generateUniqueKey(whatDaq);
		boolean isMetaData = containsReq(hashCode) && (((int[])(getReq(hashCode)))[4] == 0);
		if ((status == 0) && isMetaData) {
			double[][] result = new double[2][data.length];
			for (int index=0; index < data.length; index++) {
				result[0][index] = data[index];
				result[1][index] = (double) status;
			}
			removeReq(hashCode); removeRet(hashCode);
			putRet(hashCode, result);
		} else if (isMetaData && containsRet(hashCode)) removeReq(hashCode);
	}

	protected void fillDatumQueue(WhatDaq whatDaq, int status, double data) {
		if (whatDaq == null) return;
		String hashCode = generateUniqueKey(whatDaq);
		boolean isMetaData = containsReq(hashCode) && (((int[])(getReq(hashCode)))[4] == 0);
		if ((status == 0) && isMetaData) {
			double[][] result = new double[][] {new double[] {data}, new double[] {(double)status}};
			removeReq(hashCode); removeRet(hashCode);
			putRet(hashCode, result);
		} else if (isMetaData && containsRet(hashCode)) removeReq(hashCode);
	}

	/**
	 * Splits the data into partLength-byte values, ignoring any remainder: 10 bytes with
	 * partLength 4 give two values. If any conversion fails, every status in row 1 becomes -1.
	 * Error handling otherwise matches the scaled form.
	 */
	protected void fillDatumQueue(WhatDaq whatDaq, int status, byte[] data) {
		if (whatDaq == null) return;
		String hashCode = generateUniqueKey(whatDaq);
		boolean isMetaData = containsReq(hashCode) && (((int[])(getReq(hashCode)))[4] == 1);
		if ((status == 0) && isMetaData) {
			int partLength = ((int[])(getReq(hashCode)))[5], nValues = data.length/partLength;
			double[][] result = new double[2][nValues];
			int count = 0;
			for (int index=0; index < nValues; index++) {
				byte[] bytes = new byte[partLength];
				for (int look=0; look < partLength; look++) {
					bytes[look] = data[count++];
				}
				try {
					result[0][index] = 
						Conversions.convertFromBytes(false, partLength, bytes);
				} catch (Exception e) {
					for (int look=0; look < nValues; look++) 
						result[1][look] = -1.0D;
				}
			}
			removeReq(hashCode); removeRet(hashCode);
			putRet(hashCode, result);
		} else if (isMetaData && containsRet(hashCode)) removeReq(hashCode);
	}

	/**
	 * A nonzero status is recorded and may be reported, the values are skipped, and the device is
	 * still marked full, so the batch completes with that device's earlier values. The first
	 * arrival after a request clears the flags for the current state before anything is stored.
	 */
	protected void fillQueue(WhatDaq whatDaq, int status, double[] data) {
		if (whatDaq == null) return;
		if (status != 0)
			setErrors (whatDaq, status);
		if (status != 0)
			handleReadingErrors (whatDaq, status);
		if (isDataRequested) {
			emptyQueue();
			isDataRequested = false;
			isDataRetrieved = false;
		}

		/* Check If Any Errors Or If Queue Is Full */
		if (!isQueueFull()) {
			String hashCode = generateUniqueKey(whatDaq);
			Integer key = getIndex(whatDaq);
			int index = (key == null) ? 0 : key.intValue();
			if (key == null)
				dbi("Can't Find Device ( " + whatDaq.getDeviceName() + " ) Key = " + hashCode);
			if ((key != null) && !isDeviceFull[index]) {
				int deviceOffset = 0;
				for (int check=0; check < index; check++) deviceOffset += deviceNentries[check];
				for (int check=0; (status == 0) && (check < deviceNentries[index]) && (check < data.length); check++) {
					inputDeviceBuffer[0][check+deviceOffset] = data[check];
					inputDeviceBuffer[1][check+deviceOffset] = (double) status;
				}
				isDeviceFull[index] = true;
			}		
			isDataRetrieved = isQueueFull();
		}
	}

	/**
	 * Raw form: each entry is decoded from a chunk of the device's minimum length, taken in order
	 * from the start of the data. A chunk that fails conversion keeps that slot's previous value.
	 */
	protected void fillQueue(WhatDaq whatDaq, int status, byte[] data) {
		if (whatDaq == null) return;
		if (status != 0)
			setErrors (whatDaq, status);
		if (status != 0)
			handleReadingErrors (whatDaq, status);
		if (isDataRequested) {
			emptyQueue();
			isDataRequested = false;
			isDataRetrieved = false;
		}

		/* Check If Any Errors Or If Queue Is Full */
		if (!isQueueFull()) {
			String hashCode = generateUniqueKey(whatDaq);
			Integer key = getIndex(whatDaq);
			int index = (key == null) ? 0 : key.intValue();
			if (key == null)
				dbi("Can't Find Device ( " + whatDaq.getDeviceName() + " ) Key = " + hashCode);
			if ((key != null) && !isDeviceFull[index]) {
				int minLength = deviceMinLen[index];
				int deviceOffset = 0;
				for (int check=0; check < index; check++) deviceOffset += deviceNentries[check];
				int byteIndex = 0;
				for (int counter=0; (status == 0) && (counter < deviceNentries[index]); counter++) {
					byte[] dataLoc = new byte[minLength];
					for (int index2=0; index2 < minLength; index2++) {
						dataLoc[index2] = data[byteIndex++];
					}
					try {
						int check = deviceOffset + counter;
						inputDeviceBuffer[0][check] = 
							Conversions.convertFromBytes(false, minLength, dataLoc);
						inputDeviceBuffer[1][check] = (double) status;
					} catch (Exception e) {
						dbg("fillQueue : " + e);
					}
				}
				isDeviceFull[index] = true;
			}
			isDataRetrieved = isQueueFull();
		}
	}

	/**
	 * For a clock event, every slot's stored negative count goes down by one: 0 becomes -1, then
	 * -2. For a state event, every slot is set to the event's current state.
	 */
	private void fillQueue(DataEvent event) {
		if (event == null) return;
		boolean isClockEvent = (event instanceof ClockEvent);
		String hashCode = generateUniqueKey(event);
		Integer key = (Integer) eventIndices.get(hashCode);
		int index = key.intValue(), deviceOffset = 0;
		for (int check=0; check < index; check++) deviceOffset += eventNentries[check];
		for (int check=0; check < eventNentries[index]; check++) {
			int grid = deviceOffset + check;
			int state = (isClockEvent) ? (int) (-inputEventBuffer[0][grid]+1) 
				: ((StateEvent)event).state();
			inputEventBuffer[0][grid] = (isClockEvent) ? (-state) : state;
		}
	}		

	/**
	 * Called from settingComplete to mark the key done and store its status for getSettingsErrors.
	 */
	private void fillQueue(WhatDaq daq, int status) {
		if (daq == null) return;
		String hashCode = generateUniqueKey(daq);
		settingsMade.put(hashCode, isTrue);
		settingsErrors.put(hashCode, new Integer(status));
	}

	/**
	 * Every key must be in settingsErrors, which the four-array emptyQueue ensures for the current
	 * batch.
	 */
	private int[] getSettingsErrors(int[] deviceId, int[] deviceIndex, int[] offset, int[] length) {
		int[] errorCodes = new int[deviceId.length];
		for (int index=0; index < deviceId.length; index++) {
			String hashCode = generateUniqueKey(deviceId[index],deviceIndex[index],offset[index],length[index]);
			errorCodes[index] = ((Integer)settingsErrors.get(hashCode)).intValue();
		}
		return errorCodes;
	}

	/**
	 * Keeps the latest nonzero status per device. A zero status or an unknown device leaves the
	 * stored value unchanged.
	 */
	private void setErrors (WhatDaq whatDaq, int status) {
		Integer key = getIndex(whatDaq);
		int index = (key == null) ? 0 : key.intValue();
		deviceErrors[index] = (status != 0) && (key != null) 
			? status : deviceErrors[index];
	}

	private void handleReadingErrors (WhatDaq daq, int status) {
		// Correct Status Values 
		Integer key = getIndex(daq);
		int index = (key == null) ? 0 : key.intValue();
		if ((status != 0) && (key != null)) {
			if ((deviceErrorCounts[index] == 0) || (deviceErrorCounts[index] == MAX_ERRORS))
				clientErrors(2, -2, daq.getDeviceIndex(), status);
			deviceErrorCounts[index] = (deviceErrorCounts[index] % MAX_ERRORS) + 1;
		}
	}

	/**
	 * Type 3 marks setting errors, 2 reading errors and 1 startup errors; pln(int, ...) uses these
	 * codes to pick the label.
	 */
	private void handleSettingErrors (int propertyIndex, int deviceIndex, int errorCode) {
		clientErrors(3, 
					 propertyIndex, deviceIndex, errorCode);
	}

	private void handleReadingErrors (int propertyIndex, int deviceIndex, int errorCode) {
		clientErrors(2, 
					 propertyIndex, deviceIndex, errorCode);
	}

	private void handleStartupErrors (int deviceIndex, int errorCode) {
		clientErrors(1, 0, deviceIndex, errorCode);
	}

	/**
	 * A zero code is ignored. Otherwise a type key is built with FsmDefinitions.getTypes and sent
	 * to the device or to the client like any other output, and failures are swallowed so
	 * reporting never breaks the caller.
	 */
	private void clientErrors (int type, int property, int device, int errorValue) {
		if (errorValue != 0) {
			dbg(type, property, device, ""+errorValue);
			if (isDeviceControlled) {
				int[] types = FsmDefinitions.getTypes(5, 0, 0, 0, type, property, device);
				try { transmitDeviceData(types, errorValue, new double[1]); } catch (Exception e) { }
			} else {
				int[] types = FsmDefinitions.getTypes(5, 0, 0, 0, type, property, device);
				try { transmitUserData(types, errorValue, new double[1]); } catch (Exception e) { }
			}
		}
	}

	/**
	 * In the emulator's status mapping, columns 8 to 11 hold a device key and column 7 an index
	 * into the status data. Every row matching this daq gets the status: a row with column 7 equal
	 * to 4 sets status slot 4 to the heading.
	 */
	public void setStatus(WhatDaq daq, int status) {
		int[] deviceKey = new int[] { daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset(), daq.getLength() };
		int[][] deviceLinks = fsmEmulator.getStatusMapping(); double[] stateGlobal = fsmEmulator.getStatusData();
		for (int index=0; index < deviceLinks.length; index++) {
			if ((deviceLinks[index][8] == deviceKey[0]) 
			 && (deviceLinks[index][9] == deviceKey[1])
			 && (deviceLinks[index][10] == deviceKey[2])
			 && (deviceLinks[index][11] == deviceKey[3])) {
				stateGlobal[deviceLinks[index][7]] = status;
			}
		}
	}

	/**
	 * Reply state for plain Acnet requests: set by replyReceive or replyTimeout and polled by
	 * retrieveAcnetData.
	 */
	protected boolean isReplyReceived = false;
	protected Vector replyData = new Vector();
	protected AclHandler aclHandler = null;

    /**
     * A reply counts as ACL when its header text contains "ACLD" and an AclHandler is installed.
     * Error statuses become verbose text for whichever waiter applies. A good ACL reply is
     * unmarshalled and delivered to the handler, which sets its own flag; any other good reply
     * stores the raw bytes. The method returns true in every case.
     */
    public boolean replyReceive(AcnetHeader header, byte[] data,int offset, long userArg) {
		boolean isAclData = ((header.toString().indexOf("ACLD") >= 0) && (aclHandler != null));
		try {
			String status = (header.getStatus() == 0) ? "" : AcnetError.errorCodeToVerboseText(header.getStatus());
			if (isAclData && (header.getStatus() != 0)) {
				String[] errorArray = new String[] { "ERROR: replyReceive",status };
				aclHandler.replyData.clear();
				aclHandler.replyData.add(errorArray);
				aclHandler.isReplyReceived = true;
			} else if (header.getStatus() != 0) {
            	replyData.clear();
           		replyData.add(("ERROR: replyReceive : " + status).getBytes());
           		isReplyReceived = true;
			} else if (isAclData) {
				AcldProtocol.Reply msg = AcldProtocol.Reply.unmarshal
						(new ByteArrayInputStream(data));
				msg.deliverTo(aclHandler);
			} else {
				replyData.clear();
				replyData.add(data);
                isReplyReceived = true;
			}
        } catch(Exception e) {
			String status = e.toString();
			if (isAclData) {
				String[] errorArray = new String[] { "ERROR: replyReceive",status };
				aclHandler.replyData.clear();
				aclHandler.replyData.add(errorArray);
				aclHandler.isReplyReceived = true;
			} else {
           		replyData.clear();
           		replyData.add(("ERROR: replyReceive : " + status).getBytes());
           		isReplyReceived = true;
			}
        }
        return true;
    }

    /**
     * Releases both waiters: the plain reply gets an error message, and an installed ACL handler
     * gets an error pair, each marked received.
     */
    public boolean replyTimeout(int reqId, long userArg, AcnetConnection.AcnetSendRequest sendRequest) {
        String status = ""+sendRequest.getRequestId();
        replyData.clear();
        replyData.add(("ERROR: replyTimeout: " + status).getBytes());
        isReplyReceived = true;
		if (aclHandler != null) {
            String[] errorArray = new String[] { "ERROR: replyTimeout",status };
            aclHandler.replyData.clear();
            aclHandler.replyData.add(errorArray);
            aclHandler.isReplyReceived = true;
		}
        return true;
    }

    public boolean isRequestValid(AcnetConnection.AcnetSendRequest sendRequest) {
        pli("isRequestValid : "+sendRequest);
        return true;
    }

    public String requestDescription() {
        pli("requestDescription");
        return ""+this;
    }

	/** CLIENT-SIDE DATA MANIPULATION FOR ARRAY SCALING **/
	public static class FsmScaling implements Scalable, Serializable {	
		/**
		 * Converts between a double and its byte form through ToFromBytes, with one fixed units
		 * label.
		 */
		protected String units = "";

		public FsmScaling(String units) { this.units = units; }

		public static void pln(String message) { System.out.println(message); }

		/**
		 * Decodes the whole byte array as one double, whatever the item count and size.
		 */
		public Object scale (byte[] si_rdata, int si_nitems, int si_itemsize)
			throws AcnetException {
			double value = ToFromBytes.bytes2double(si_rdata);
			return new Double(value);
		}

		public String getLabel () throws AcnetException { return units; }

		public void setDiPi (int di, int pi) { }

		public String[] getLabels () throws AcnetException {
			String[] st_out = { units };
			return st_out;
		}

		/**
		 * Float and Double values are encoded as doubles; anything else becomes a zero array of
		 * the requested length.
		 */
		public byte[] unscaleRaw(Object si_nval, int si_rnlen)
			throws AcnetException {
			if (si_nval instanceof Float) 
				return ToFromBytes.double2bytes(((Float)si_nval).doubleValue());
			if (si_nval instanceof Double)
				return ToFromBytes.double2bytes(((Double)si_nval).doubleValue());
			return new byte[si_rnlen];
		}

		public byte[] getPDBDbData () { return new byte[20]; }

		public boolean equalsPDB(Scalable scalable) { return false; }
	}

	/**
	 * Collects an ACL reply as name-value pairs. Each handler adds its pairs and then raises
	 * isReplyReceived, which retrieveAclData polls.
	 */
	public class AclHandler implements AcldProtocol.Reply.Receiver {
		protected boolean isReplyReceived = false;
		protected Vector replyData = new Vector();

		public void handle(AcldProtocol.Reply.KillScriptReply r) {
			try {
				String[] array = new String[] { "Status", ""+r.status };
				replyData.add(array);
			} catch (Exception e) {
				FsmItem.this.pln("AclHandler : " + e);
			}
			isReplyReceived = true;
		}

		public void handle(AcldProtocol.Reply.KillAllScriptsReply r) {
			try {
				String[] array = new String[] { ""+r.numKilled, ""+r.status };
				replyData.add(array);
			} catch (Exception e) {
				FsmItem.this.pln("AclHandler : " + e);
			}
			isReplyReceived = true;
		}

		public void handle(AcldProtocol.Reply.KillMyScriptsReply r) {
			try {
				String[] array = new String[] { ""+r.numKilled, ""+r.status };
				replyData.add(array);
			} catch (Exception e) {
				FsmItem.this.pln("AclHandler : " + e);
			}
			isReplyReceived = true;
		}

		public void handle(AcldProtocol.Reply.GetNumScriptsReply r) {
			try {
				String[] array = new String[] { ""+r.numScripts+" "+r.numCancelledScripts, ""+r.status };
				replyData.add(array);
			} catch (Exception e) {
				FsmItem.this.pln("AclHandler : " + e);
			}
			isReplyReceived = true;
		}

		public void handle(AcldProtocol.Reply.GetAcldVersionReply r) {
			try {
				String[] array = new String[] { r.version, ""+r.status };
				replyData.add(array);
			} catch (Exception e) {
				FsmItem.this.pln("AclHandler : " + e);
			}
			isReplyReceived = true;
		}

		public void handle(AcldProtocol.Reply.ExecuteScriptImmediateReply r) {
			try {
				String[] array = new String[] { ""+r.header.toString(), ""+r.status };
				replyData.add(array);
			} catch (Exception e) {
				FsmItem.this.pln("AclHandler : " + e);
			}
			isReplyReceived = true;
		}

		/**
		 * Adds one pair per returned value, or none when there are no return values, and marks the
		 * reply received in either case.
		 */
		public void handle(AcldProtocol.Reply.ExecuteScript r) {
			try {
				for (int index=0; (r.returnValue != null) && (index < r.returnValue.length); index++) {
					String[] array = new String[] { r.returnValue[index].name, r.returnValue[index].value };
					replyData.add(array);
				}
			} catch (Exception e) {
				FsmItem.this.pln("AclHandler : " + e);
			}
			isReplyReceived = true;
		}

		/** UNIMPLEMENTED **/
		public void handle(AcldProtocol.Reply.CommandHelpReply r) {
			throw new UnsupportedOperationException("Not supported yet."); 
		}
 
		public void handle(AcldProtocol.Reply.FunctionHelpReply r) {
			throw new UnsupportedOperationException("Not supported yet."); 
		}
	}

	/** INNER CLASS FOR UNIQUE CONTEXT ID **/
	public static class FsmContext extends CollectionContext implements Serializable { }
}
