package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.SharedSnapRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.Signaler;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Implementation of SnapShot class type. The pool sends the Ftp setup calls into the front end
 * computer to start collection, and threads associated with this pool retrieve the collected data.
 * A same pool may have many users requesting SnapShots of the collected data.
*/
public class SnapShotPool implements AcnetReply, DataEventObserver, SnapShotUserRequests {
/*
 * all snapshot accounting fields
*/

/*
 * Control flow
*/ 

private static int numSnapShotPoolCreations = 0;

private static int numSnapCancels = 0;

private static int numSnapCollectionCompleted = 0;

private static int numSnapCollectionCompletedRestarts = 0;

private static int numSnapCollectionCompletedCancels = 0;

private static int numSnapCollectionCompletedFailWaits = 0;

private static int numSnapPoolExists = 0;

private static int numSnapPoolCreates = 0;

private static int numSnapPoolDeletes = 0;

private static int numSnapPoolDeleteCheck = 0;

private static int numSnapDuplicateInserts = 0;

private static int numSnapSharedInserts = 0;

private static int numSnapProcs = 0;

private static int numSnapProcDeletes = 0;

private static int numSnapProcSharedDeletes = 0;

private static int numSnapProcEnd = 0;

private static int numSnapProcQuiet = 0;

private static int numSnapProcDefer = 0;

private static int numSnapProcSend = 0;

/*
 * Reply message processing accounting
*/

private static int numSnapReplies = 0;

private static int numSnapReplyMismatches = 0;

private static int numSnapReplyMessageErrors = 0;

private static int numSnapReplyHeaderErrors = 0;

private static int numSnapReplyLengthErrors = 0;

private static int numSnapReplyErrors = 0;

/*
 * Reply/Request status 
*/

private static int numSnapPending = 0;

private static int numSnapWaitEvent = 0;

private static int numSnapWaitDelay = 0;

private static int numSnapWaitCollecting = 0;

private static int numSnapOk = 0;

private static int numSnapOtherOk = 0;

private static int numSnapFailed = 0;

/*
 * Reply timeouts
*/

private static int numSnapReplyTimeouts = 0;

private static int numSnapReplyTimeoutMismatches = 0;

private static int numSnapReplyTimeoutSetup = 0;

private static int numSnapReplyTimeoutSetupDelivered = 0;

private static int numSnapReplyTimeoutAwaitingDelivered = 0;

/*
 * Services snap requests
*/

private static int numSnapServicesAsks = 0;

private static int numSnapServicesMatches = 0;

/*
 * Startup
*/

private static int numSnapStartCancel = 0;

private static int numSnapStartSetup = 0;

private static int numSnapStartSetupErrors = 0;

/*
 * Handling for failed retrievals
*/

private static int numSnapFailWaitWakes = 0;

private static int numSnapFailWaitSkips = 0;

private static int numSnapFailWaitProcs = 0;

/*
 * Restarts
*/

/**
 * Number of restart requests made, ie not for-pool
*/

private static int numSnapRestartRequests = 0;

/**
 * Number of restart request errors, ie not for-pool
*/

private static int numSnapRestartRequestErrors = 0;

/**
 * Number of restart replies received, ie not for-pool
*/

private static int numSnapRestartReplies = 0;

/**
 * Number of restart request mismatched acnet,  ie not for-pool
*/

private static int numSnapRestartReplyMismatches = 0;

/**
 * Number of restart replies with errors, ie not for-pool
*/

private static int numSnapRestartReplyErrors = 0;

/**
 * Number of restarts for shared users, ie for-pool
*/

private static int numSnapRestartShared = 0;

/**
 * Number of restart reply timeouts, ie not for-pool
*/

private static int numSnapRestartReplyTimeouts = 0;

/**
 * Number of restart request mismatched acnet on timeout,  ie not for-pool
*/

private static int numSnapRestartReplyTimeoutMismatches = 0;

/*
 * Tardy timeouts
*/

private static int numSnapTardy = 0;

/*
 * Picked up bad data while processing a snapshot
*/

protected static String lastBadReply = null;

protected static int numBadReply = 0;

/*
 * Tardy Ready accounting
*/

private static int numTardyReadyEventDeleteObserver1 = 0;

private static int numTardyReadyEventDeleteObserver2 = 0;

private static int numTardyReadyEventAddObserver = 0;

/*
 * recoverable Exception during run
*/

private static int numException = 0;

/*
 * Statistics
*/

/**
 * Number of times statistics were reported
*/

private static int numSnapReportStatistics = 0;

/**
 * Time of last statistics clear
*/

private static Date lastClearedStatistics = null;

/*
 * observed events not expected as control flow
*/

/**
 * Number of deleteObserver operations on deleted pool, should always be zero
*/

private static int numPoolDeletedDeleteObserver = 0;

/**
 * Number of deleteObserver operations on unexpected events, should always be zero
*/

private static int numUnmatchedEventDeleteObserver = 0;

/*
 * SnapGet queue accounting
*/
/**
 * Number of Snaps queued for retrieval.
*/

private static int numSnapGetQueueInserts = 0;

/**
 * Number of Snaps retrieved.
*/

private static int numSnapGetQueueDeletes = 0;

/**
 * Number of times the queue was empty.
*/

private static int numSnapGetQueueEmpty = 0;

/**
 * Time of recent out of data error;
*/

private static Date recentOutOfData = null;
/*
 * End accounting fields
*/

/**
 * Number of threads used to retrieve snapshots from a pool. 
*/

private static final int NUM_SNAP_GET_THREADS = 1;

/**
 * SnapGetThreads used to handle snapshot retrievals.
*/

private SnapGetThread [] snapGetThreads = null;

/**
 * Queued snaps waiting to be retrieved
 */

transient LinkedList<QueuedSnapGet>	snapGetQueue = null;

/**
 * Next task name assigned to a pool
 */

private static int taskName;

/**
 * List of all the snap pools that were created
 */
private static LinkedList<SnapShotPool> snapPools = new LinkedList<SnapShotPool>();

/**
 * Multiple byte array of no events, 0377
 */

private static byte [] nullEvents;

/**
 * List of all the shared user requests in this pool
*/

private transient LinkedList<Serializable> userRequestList = new LinkedList<Serializable>();

/**
 * LinkedList of Active SnapShotRequests( requests that have ready events)
 */
private transient LinkedList<SharedSnapRequest> activeRequestList = new LinkedList<SharedSnapRequest>();

/**
 * Debug output switch shared by every pool.
 */
private static boolean classBugs = false;

/*
 * number of consecutive reply timeouts tolerated while the setup is in progress
 */

public static final int TIMEOUT_SETUP		= 1;

/*
 * number of consecutive reply timeouts tolerated while awaiting collection
 */

public static final int TIMEOUT_AWAITING	= 5;

/*
 * Fields from the first half of the setup snapshot pool message.
 */

/**
 * Trunk number of front end computer
 */

private int snapTrunk;

/**
 * Node number of front end computer
 */

private int snapNode;

/**
 * Node name of front end computer
 */

private String snapNodeName;

/**
 * Arming trigger that initiates the collection of snapshot data
 */

private Trigger snapTrigger;

/**
 * Scope parameters like rate, number of snapshot points, and source events
 */

private SnapScope snapScope;

/**
 * ClassCode this snap pool is currently servicing
 */

private ClassCode snapCode;

/**
 * snapshot class code this snap pool is currently servicing
 * corresponds to recipe file number on front end computers
 */

private int snapClassCode;

/**
 * true for snapshot class codes 11 and above
 */

private boolean newProtocol;

/**
 * Identifies whether we digitize after the arm event or before it
 */

private int plotMode; 

/*
 * Number of points in the snapshot after the arming event
 */

private int pointsAfterArmEvent = 0;

/*
 * arrival time of the first ready or collecting reply, used when no arm time is reported
 */

private Date guessArmTime = null;

/**
 * Time of the latest arming clock event plus clockEventDelayMillis; cleared at each setup.
 */
private Date recentArmTime = null;

/**
 * Time that arming event occurred.
 * If we don't have the occur time, this is estimated from the reply arrival at Java.
 */

private Timestamp armTime;

/**
 * The actual ACNET request
 */

private AcnetConnection.AcnetSendRequest acnetRequest;

/**
 * Event id for tardy timeout
 */

private int tardyClockEvent = -1;

/*
 * delay time until tardy timeout
 */

private long tardyDelay = 0L;

/**
 * Time after which a setup request becomes tardy(collecting for too long). After this event, requests
 * that are not yet ready are retrieved anyway.
 */
private DataEvent tardyReadyEvent = null;

/**
 * Event to run processUserRequests(false).
 */

private DataEvent processFalseEvent = new OnceImmediateEvent();

/**
 * Event to start collection processing, added whenever a collection completes or fails.
 */

private DataEvent restartEvent = new OnceImmediateEvent();

/**
 * Set while we are waiting for the next rearm time of the shared devices.
 */

private DataEvent restartDeferredEvent = null;

/**
 * DataEvent to delete a pool that has had no users for an hour.
 */

private DataEvent deletePoolEvent = new DeltaTimeEvent(3600000L, false);

/**
 * Set when we sample on time and the trigger is not external
 */

private boolean needTardyReady;

/**
 * Set while a tardy ready event is pending
 */
private boolean activeTardyReady;

/**
 * True while the initial setup request is in progress
 */

private boolean setupInProgress;

/**
 * Set if we are a consolidator pool 
 */

private boolean consolidator;

/**
 * Set if when we are waiting for collection completion a new device joins our pool
 */

private boolean reissueRequests;

/**
 * Set when we are waiting for collection completion to process	
 */

private boolean deferProcess;

/**	
 * Set if the previous data collection failed for any reason
 */

private boolean failLast = false;

/**
 * Incremented every collection retry until a collection completes OK
 */

private int failConsecutive = 0;

/**
 * Incremented every collection retry
 */

private int failTotal = 0;

/**
 * DataEvent set if the previous data collection failed for any reason
 */

private DeltaTimeEvent failWaitEvent = null;

/**
 * Flags a once only skip of the failed recovery wait
 */

private boolean skipFirstWaitEvent = true;

/**
 * Timestamp of when all shared users were deleted then added back in
 */

private Date listRebuildDate;

/**
 * Number of devices sent in the setup message.
 */

private int numToSend = 0;

/**
 * True once any reply has been received from the front end computer
 */

private boolean everReturned;

/**
 * Count of new shared users that were added to the list of all the active users of this pool
 */
private int numInserts;

/**
 * Incremented by collectionCompleted whenever the end of snapshot is seen on behalf of shared users.
 * Set zero when we start a new set of collections. It is compared against numToSend.
 */

private int numCollectionCompleted;

/**
 * Set when there are deletes of shared users that are pending.
 */

private boolean deletesPending;

/**
 * Bugs desired for this particular pool
 */

private boolean bugs;

/*
 * Fields from the second half of the setup snapshot pool message.
 */

/**
 * Message type code from the acnet specification
 */

private short typecode;

/**
 * RAD50 task name for this pool
 */

private int r50Name;

/**
 * Number of devices the pool will collect data from
 */

private short numDevices;

/*
 * Bit mask with the following encoding:
 * <pre>
 * bits
 * 0-1		arm source
 * 2		arm source modifier
 * 5-6		plot mode
 * 7		set for the new protocol
 * 8-9		sample source
 * 10-11	sample source modifier
 * </pre>
 */

private short armTriggerSelection;

/**
 * Arms on a device value and mask
 */

public static final int ARM_DEVICE_VALUE_MASK = 0;

/**
 * Arms immediately when the snapshot is set
 */

public static final int ARM_IMMEDIATELY = 1;

/**
 * Arms on the first occurance of the clock event
 */

public static final int ARM_CLOCK_EVENTS = 2;

/**
 * Arms on an external source
 */

public static final int ARM_EXTERNAL_SOURCE = 3;

/**
 * Plot mode values, written into bits 5-6 of the arm trigger selection.
 */
public static final int DIGITIZE_AFTER	= 2;
public static final int DIGITIZE_BEFORE	= 3;

/*
 * Sample source 
 */

/**
 * Sample at a fixed rate
 */

public static final int SAMPLE_TIME = 0;

/**
 * Sample on clock events
 */

public static final int SAMPLE_CLOCK = 2;

/**
 * Sample on external sources
 */

public static final int SAMPLE_EXTERNAL = 3;

/**
 * Priority for the pool at snapshot acquisition time
 */

private int priority;

/**
 * Rate to sample at
 */

private int sampleRate;

/**
 * Arming delay in microseconds, or points after the arm event in pre-trigger clock mode
 */

private int armDelay;

/*
 * Clock event delay in millis, added to clock event times to estimate the arm time
 */

private int clockEventDelayMillis = 0;

/**
 * Max number of trigger events used to enable snapshot collection.
 */

public static final int NUM_ARM_EVENTS = 8;

/**
 * Clock events that can trigger the arming of the snapshot
 */

private byte [] armEvents = new byte[NUM_ARM_EVENTS];

/**
 * Parallel to armEvents; null where the slot is unused.
 */
private DataEvent [] armDataEvents = new DataEvent[NUM_ARM_EVENTS];

/**
 * Max number of trigger events to sample the DAE with.
*/

public static final int NUM_SAMPLE_EVENTS = 4;

/**
 * clock events provided by ACNET to sample the DAE
 */

private byte [] sampleEvents = new byte[NUM_SAMPLE_EVENTS];

/**
 * Number of points to be retrieved from the front end computer.
 */

private int numPoints;

/**
 * DI/PI of the arming device
 */

private int armDiPi;

/**
 * Offset to use in conjunction with DI/PI
 */

private int armOffset;

/**
 * SSDN of the arming device
 */

private byte [] armSsdn = new byte[8];

/**
 * Arming DSM bit mask
 */

private int armMask;

/**
 * Arming DSM value
 */

private int armValue;

/**
 * Spare 1
 */

private int spare1;

/**
 * Spare 2
 */

private int spare2;

/**
 * Number of replies received since the last setup or restart
 */

private int replyNumber = 0;

private int snapShotPoolId;

/**
 * Flags a deleted pool so we can find all the strays that show up after a delete
 */

private boolean poolIsDeleted = false;

/**
 * Flags first complaint 
 */

private boolean oneObserverComplaint = false;

/**
 * Time when snapget was started 
 */
private long fetchT1 = 0;

/**
 * Time when snapget completed 
 */
private long fetchT2 = 0;

/**
 * Arm delay in microseconds passed along with each snap get
 */

private int guessArmTimeDelayAdjustmentMicros = 0;

static {
	// The first four RAD50 bytes form the starting task name, little-endian. Each pool then takes
	// the next value in setSnapShotDefaults.
	Rad50 r50 = new Rad50("SNP001");
	byte [] bytes = r50.toByteArray();
	int [] ints = new int[4];

	// Masking with 0xff keeps a negative byte from sign-extending over the higher bytes when ORed.
	for(int i=0; i < 4; i++) ints[i] = bytes[i] & 0x00ff;
    taskName = ints[0] | (ints[1] << 8) | (ints[2] << 16) | (ints[3] << 24);

	nullEvents = new byte[4];
	// The old protocol appends these four 0xff bytes after the sample events.
	for(int i=0; i < 4; i++) nullEvents[i] = (byte)0xff;

}

/**
 * SnapShot pool constructor expects a request that it turns into a pool.
 */
public SnapShotPool(SnapRequest newRequest) {
	// Ids start at 1, but clearStatistics resets the counter, so ids are unique only since the
	// last clear.
	snapShotPoolId = ++numSnapShotPoolCreations;

	snapTrigger		= newRequest.getTrigger();
	snapScope 		= newRequest.getScope();
	snapCode  		= newRequest.getClassCode();

	snapClassCode   = newRequest.getSnapShotClassCode();
	snapTrunk	   	= newRequest.getDevice().getTrunk();
	snapNode	   	= newRequest.getDevice().getNode();
	try {
		snapNodeName = AcnetNodeInfo.get(snapTrunk, snapNode).toString();
	}
	catch(Exception e) {
		// The fallback name runs trunk and node together in decimal, for example trunk 9 and node
		// 12 give "912".
		snapNodeName = Integer.toString(snapTrunk & 0x000000ff)+
					   Integer.toString(snapNode & 0x000000ff);
	}

	/*
	 * setup is the catchall that initializes most of the ACNET request
	 */

	setSnapShotDefaults(snapScope);

	int armSelection = 0;
    int armDelayAfterClockEvent = 0;

	activeTardyReady 		= false;
	needTardyReady   		= false;
	tardyReadyEvent  		= null;

	if(snapTrigger instanceof ExternalTrigger) {
		ExternalTrigger snapT 	= (ExternalTrigger) snapTrigger;

		armDelay = snapT.getArmDelay();
		guessArmTimeDelayAdjustmentMicros = snapT.getArmDelay();

		int aes = 0;

		if(snapT.isArmExternalSource()) {
			/*
			 * arm on Event Type = external, bits 0 and 1
			 */
			aes = 3;

			/*
			 * bit 2, arm source modifier
			 */

			aes |= snapT.getArmSourceModifier() << 2;
		}

		// A negative arm delay, in microseconds, asks for points before the arm event. For
		// example, 2048 max points at rate 1000 gives 2048 ms; a delay of -500000 leaves 1548 ms
		// and so 2048*1548/2048 = 1548 points after the arm event.
		if(snapT.getArmDelay() < 0) {
			plotMode = 3;					// digitize before the arm event
			int totMillis = snapCode.getMaxPoints()*1000/(snapScope.getRate());
			int remMillis = totMillis + snapT.getArmDelay()/1000;	
			int remPoints = (snapCode.getMaxPoints()*remMillis)/totMillis;
			if(classBugs) System.out.println("ExternalTrigger, " +
								"durationMillis: "+totMillis +
								", afterMillis: " + remMillis + 
								", afterPoints: " + remPoints 
			);
			pointsAfterArmEvent = remPoints;
		}
		else {
			plotMode = 2;					// digitize after the arm event
		}

       	if(classBugs) System.out.println("ExternalTrigger, "+snapT+
						"\r\n\tplotMode: " + plotMode + 
						", ptsAfter: " + pointsAfterArmEvent + 
						", armDelayAfter: " + 0);

		// Arm source goes in bits 0-2 and plot mode in bits 5-6, so digitize-after adds 0x40 and
		// digitize-before adds 0x60.
		armSelection =	(aes  |
								(plotMode << 5));

		armDiPi		= snapT.getArmDevice().getDiPi();
		armOffset	= snapT.getArmOffset();
	
		/* 
		 * copy the arming device name
		 */

		for(int i=0; i < armSsdn.length; i++) 
			 armSsdn[i] = snapT.getArmDevice().getSSDN()[i];
		armMask			= snapT.getArmMask();
		armValue		= snapT.getArmValue();
		armOffset		= snapT.getArmOffset();
	}

	/*
	 * to help estimate the arming time, the arming clock events are observed and their
	 * times, plus the clock event delay, are kept as the recent arm time
	 */

	
	if(snapTrigger instanceof ClockTrigger) {
		ClockTrigger snapT = (ClockTrigger) snapTrigger;

		// The delay is converted to milliseconds for the arm time estimate; a negative delay moves
		// the estimate earlier.
		clockEventDelayMillis = snapT.getArmDelay() / 1000;
		guessArmTimeDelayAdjustmentMicros = snapT.getArmDelay();
		armDelay = snapT.getArmDelay();

		int aes = 0;

		// Both branches arm on clock events (2). Immediate arming differs only by a zero delay,
		// unless the pre-trigger branch below replaces it.
		if(snapT.isArmImmediately()) {
			/*
			 * arm on clock events, without delay
			 */
			aes = 0x0002;
			armDelay = 0;

		}
		else {
			aes = 2;
		}

		if(snapT.getArmDelay() < 0) {
			/*
			 * pre and post trigger mode
			 */
			int totMillis = snapCode.getMaxPoints()*1000/(snapScope.getRate());
			int remMillis = totMillis + snapT.getArmDelay()/1000;	
			int remPoints = (snapCode.getMaxPoints()*remMillis)/totMillis;
			if(classBugs) System.out.println("durationMillis: "+totMillis +
								", afterMillis: " + remMillis + 
								", afterPoints: " + remPoints 
			);
			plotMode 			= 3;
			pointsAfterArmEvent = remPoints;
			// In pre-trigger clock mode armDelay holds a point count, not a time.
			armDelay = pointsAfterArmEvent;
			armDelayAfterClockEvent = 0;
		}
		else {
			plotMode 			= 2;
			// After the arm event, the tardy wait covers every requested point plus the arm delay
			// in milliseconds.
			pointsAfterArmEvent = snapScope.getNumberPoints(snapCode.getMaxPoints());
			armDelayAfterClockEvent = armDelay / 1000;
		}
       	if(classBugs) System.out.println("ClockTrigger, plotMode: "+plotMode +
								", ptsAfter: " + pointsAfterArmEvent + 
								", armDelayAfter: " + armDelayAfterClockEvent  
		);

		armSelection =	(aes  |
								(plotMode << 5));

		/* 
		 * arming clock events, unused slots (0xfe, 0xff) are not observed
		 */

		for(int i=0; i < armEvents.length; i++) {
			armEvents[i] 	= snapT.getArmingEventArray()[i];
			// -2 and -1 are the unused slot values 0xfe and 0xff. Each real arming event gets an
			// observer that is removed only in deletePool.
			if((armEvents[i] == -2) || (armEvents[i] == -1)) {
				armDataEvents[i] = null;
			}
			else {
				armDataEvents[i] = new ClockEvent(armEvents[i]);
				armDataEvents[i].addObserver(this);
			}
		}
	}

	int fte = 0;

	if(snapScope.isSampleOnClockEvent()) {
        /*
         * sample on ACNET clock events
         */
        fte = 2;
    }
    else if(snapScope.isSampleOnExternalSource()) {
        /*
         * sample on external events
         */
        fte = 3;
	}
	else {
		// Only time-based sampling gets a tardy timeout, and only when the trigger is not
		// external.
		if( ! (snapTrigger instanceof ExternalTrigger)) {
			needTardyReady = true;
		}

        /*
         * give up after some maximum tardy time has expired
         */

		int rate = snapScope.getRate();
		// A zero rate becomes 1 to avoid dividing by zero.
		if(rate == 0) rate++;
		long tdp	= (pointsAfterArmEvent*1000)/rate;
		
		// For example, a 20 ms arm delay plus 1548 points at 1000 give 20 + 1548 = 1568 ms.
		tardyDelay = armDelayAfterClockEvent + tdp;

				
		if(classBugs) System.out.println("SnapShotPool, rate: " + rate +
										", sampleDelay: " + tdp +
										", armDelayAfterClockEvent: " + armDelayAfterClockEvent + 
										", tardyDelay: " + tardyDelay +
										", clockEventDelayMillis: " + clockEventDelayMillis
		);
		

		if(snapTrigger instanceof ClockTrigger) {
			// An unused first slot (0xff) becomes -1, which setTardyReady treats as no clock
			// event.
			tardyClockEvent = (int)armEvents[0];
		}
		else {
			tardyClockEvent = -1;
		}
    }

	// Sample source goes in bits 8-9 above the arm selection. For example, clock sampling with
	// post-trigger clock arming gives 0x200 | 0x42 = 0x242.
	fte = (fte << 8) | armSelection;

	/*
	 * bits 10 and 11 modifier
	 */

	if(snapScope.isSampleOnExternalSource()) {
		fte |= snapScope.getSampleTriggerModifier() << 10; 
	}

	sampleRate	= snapScope.getRate();
	for(int i=0; i < NUM_SAMPLE_EVENTS; i++) sampleEvents[i] = snapScope.getSamplingEvents()[i];

	/*
	 * bit 7 flags the new protocol
	 */

	if(newProtocol) {
		// For example, 0x242 becomes 0x2C2; the finished mask fits in 12 bits, so the short cast
		// keeps it whole.
		fte |= 0x80;
	}

    armTriggerSelection = (short) fte;

	if(classBugs) System.out.println("created " + this + newRequest.dumpString());
	if(classBugs) System.out.println("\tclassCode "+snapCode + ", snapShotClassCode: "+
										snapClassCode + ", armTriggerSelection: 0x"+
						   				Integer.toHexString(armTriggerSelection));

	/*
	 * Allocate the thread that does plot data retrievals
	 */

	snapGetThreads = new SnapGetThread[NUM_SNAP_GET_THREADS];
	// The threads are created here but started by getSnapShotPool, after snapGetQueue exists.
	for(int i=0; i < NUM_SNAP_GET_THREADS; i++) {
		snapGetThreads[i] = new SnapGetThread(i);
	}
}

/**
 * Lock order is snapPools, then userRequestList. If any queue or list still has entries, the
 * delete is abandoned, and processUserRequests re-arms the delete timer the next time the pool
 * empties.
 */
public void deletePool() {
	numSnapPoolDeleteCheck++;
	synchronized(snapPools) {
	synchronized(userRequestList) {
		try {

		if(!snapGetQueue.isEmpty() || !userRequestList.isEmpty() || ! activeRequestList.isEmpty() ) {
			if(classBugs) System.out.println("SSP empty "+
						"snapGetQueue: " + snapGetQueue.isEmpty() +
						", url: " + userRequestList.isEmpty() +
						", arl: " + activeRequestList.isEmpty()
			);
			deletePoolEvent.deleteObserver(this);
			return;
		}

	
		if( ! snapGetQueue.isEmpty() ) {
			return;
		}

		if(classBugs) System.out.println("About to delete "+this);
		numSnapPoolDeletes++;
		// Set first, so any event still delivered lands in update's deleted-pool branch and
		// unhooks itself.
		poolIsDeleted = true;

		if(tardyReadyEvent != null) {
			numTardyReadyEventDeleteObserver1++;
			tardyReadyEvent.deleteObserver(this);
			tardyReadyEvent = null;
		}

		if(restartEvent != null) {
			restartEvent.deleteObserver(this);
			restartEvent = null;
		}

		if(failWaitEvent != null) {
			failWaitEvent.deleteObserver(this);
			failWaitEvent = null;
		}

		snapPools.remove(this);
		deletePoolEvent.deleteObserver(this);

		for(int i=0; i < snapGetThreads.length; i++) {
			// Threads exit at their next loop check. A thread waiting on a retrieval finishes it
			// first.
			snapGetThreads[i].shuttingDown();
		}

		// An open request is not cancelled here; it is only logged.
		if(acnetRequest != null) {
			System.out.println(this+", non-null ACNET request while deleting");
		}

		for(int i=0; i < NUM_ARM_EVENTS; i++) {
			if(armDataEvents[i] != null) armDataEvents[i].deleteObserver(this);
		}

		}
		catch(Exception e) {
			numException++;
			System.out.println(this + ", exception during delete: "+e);
		}
	}
	}
}

/**
 * Any pending tardy timer is removed first, so at most one is ever pending. A new one is armed
 * only when the pool samples on time with a non-external trigger.
 */
public void setTardyReady(boolean tardyReady) {

	if(tardyReadyEvent != null) {
		numTardyReadyEventDeleteObserver2++;
		tardyReadyEvent.deleteObserver(this);
		tardyReadyEvent = null;
		activeTardyReady = false;
	}
	if(needTardyReady && tardyReady) {
		// The wait covers the sampling time plus 500 ms per active device plus 5000 ms. For
		// example, tardyDelay 1568 with 3 active devices gives 1568 + 1500 + 5000 = 8068 ms.
		long eventTime = tardyDelay + 500L*activeRequestList.size() + 5000L;
		// A recorded tardy clock event is used when there is one; otherwise a plain delay.
		if(tardyClockEvent != -1) {
			tardyReadyEvent = new ClockEvent(tardyClockEvent, false, eventTime, false );
		}
		else {
			tardyReadyEvent = new DeltaTimeEvent(eventTime, false);
		}
		activeTardyReady = true;
		tardyReadyEvent.addObserver(this);
		numTardyReadyEventAddObserver++;
	}
}

/**
 * Lookup and creation happen under the snapPools lock, so concurrent callers with matching
 * requests get the same pool.
 */
public static SnapShotPool getSnapShotPool(SnapRequest newRequest) {
	SnapShotPool retVal = null;

	synchronized(snapPools) {
	for(Iterator<SnapShotPool> iter = snapPools.iterator(); iter.hasNext(); ) {
		SnapShotPool scanPool = iter.next();

		if(scanPool.services(newRequest)) {
			retVal	= scanPool;
			numSnapPoolExists++;
			break;
		}
	}

	if(retVal == null) {
		retVal = new SnapShotPool(newRequest);
		snapPools.add(retVal);
		numSnapPoolCreates++;
		// The queue must be assigned before the threads start, because their run loop reads it
		// immediately.
		retVal.snapGetQueue = new LinkedList<QueuedSnapGet>();

		/*
		 * start the threads that pull data
		 */

		for(int i=0; i < NUM_SNAP_GET_THREADS; i++) {
			try {
				retVal.snapGetThreads[i].start();
			}
			catch(Exception e) {
				numException++;
				System.out.println("snapGetThreads startup " + e);
			} 
		}
	}
	}
	return(retVal);
}

/**
 * add a user request to the pool
 */
public void insertUserRequest(SnapRequest newUser, int priority) {

	
	// Each inserted user starts with an empty rearm history of maxPerHour entries and is ready to
	// collect. When maxPerHour is not positive, the loop below does nothing.
	ReArm reArm = newUser.getReArm();

	if(reArm.maxPerHour > 0) {
		reArm.recents = new Date[reArm.maxPerHour];
	}
	else {
		reArm.recents = null;
	}
	reArm.setReArmReady(true);

	for(int i=0; i < reArm.maxPerHour; i++) {
		reArm.recents[i] = null;
	}

	synchronized(userRequestList) {
		SharedSnapRequest snapShareFound = null;
		for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
			SharedSnapRequest snapSharedScan = (SharedSnapRequest)iter.next();
			// Users share an entry by device alone; trigger, scope and class code were already
			// matched by services.
			if(snapSharedScan.getDevice().isEqual(newUser.getDevice())) {
				snapShareFound = snapSharedScan;
				break;
			}
		}

		if(snapShareFound == null) {
		/*
		 * this is a request for a device not in the pool
		 */

			if(priority > this.priority) this.priority = priority;
			snapShareFound = new SharedSnapRequest(	newUser.getDevice(), 
										 			newUser.getClassCode(),
										 			newUser.getTrigger(), 
										 			newUser.getScope(),
										 			newUser.getReArm()
			);
			snapShareFound.addUser(newUser);
			if(bugs || classBugs) System.out.println("insert "+this+"created new SharedUser" + 
								   newUser + " to pool " + this.toString());

			userRequestList.add(snapShareFound);
			numSnapSharedInserts++;
			// numInserts makes the next processUserRequests send a new setup.
			numInserts++;
			if(snapCode.snapFromPool()) {
				snapShareFound.collectPoolData(this);
			}
		}
		else {
		/*
		 * we can accumulate users on the same device
		 */

			if(bugs || classBugs) System.out.println(this+"added another SharedUser "+
									 		 newUser);
			synchronized(snapShareFound) {
				snapShareFound.addUser(newUser);
			}
			// Reactivating an inactive entry counts as an insert, so the device is included in the
			// next setup.
			if( ! snapShareFound.getActive()) {
				snapShareFound.setActive(true);
				numInserts++;
			}
			numSnapDuplicateInserts++;
		}
	}
	
}

/**
 * Notification that a particular scheduler will never again ask for data from the
 * pool.
 */
public void lastCall(DataScheduler callManager) {

	// During engine shutdown nothing is done.
	if(EngineShutdown.shuttingDown()) return;

	boolean liveRequest = false;
	synchronized(userRequestList) {

	for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
		SharedSnapRequest nextShared = (SharedSnapRequest)iter.next();
		synchronized(nextShared) {

		for(Iterator<SnapRequest> iter2 = nextShared.getSnapUsers().iterator(); iter2.hasNext(); ) {
			SnapRequest nextUser = iter2.next();
			DataSchedulerInterface userManager = nextUser.getDevice().getScheduler();

			if(userManager == callManager) {
				/*
				 * tell user to remove request
				 */
	
				nextShared.lastCall();
				liveRequest = true;
				break;
			}
		}
		}
	}

	}

	if(liveRequest) {
		collectionCompleted(true);
	}
}

/**
 * Mark the users of a scheduler for removal from our pool, optionally delivering
 * a status to them through their callback first.
 */ 
public void cancelUserRequest(DataScheduler callManager, boolean deliverStatus, int status) {
	boolean liveRequest = false;
	if(classBugs) System.out.println("SnapShotPool, cancelling user request " +
										callManager);

	synchronized(userRequestList) {

	for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
		SharedSnapRequest nextShared = (SharedSnapRequest)iter.next();
		synchronized(nextShared) {

		for(Iterator<SnapRequest> iter2 = nextShared.getSnapUsers().iterator(); iter2.hasNext(); ) {
			SnapRequest nextUser = iter2.next();
			DataSchedulerInterface userManager = nextUser.getDevice().getScheduler();

			if(userManager == callManager) {
				/*
				 * tell user to remove request
				 */
	
				if(deliverStatus && ! nextUser.getDelete()) {
					if(nextUser.getSuppressRMICallback()) {
						nextUser.getNoRMICallback().plotData(nextUser,
														  new Date(),
														  null,
														  status, 
														  0,
														  null,
														  null,
														  null
						);
	
					}
					else {
						try {
							nextUser.getCallback().plotReceive(new Date(), null, status, 0,null,null,null);
						}

						catch(Exception e) {
						}
					}
				}	
				if(classBugs) System.out.println("SnapShotPool marking request for delete");

				nextUser.setDelete();

				liveRequest = true;
				numSnapCancels++;
			}
		}
		}
	}

	}

	/*
	 * if there were any successful deletions then remove the user from the stream...
	 */

	if(liveRequest) {
		if(bugs || classBugs) System.out.println("proc some snapshot deletes");
		// Users are only marked here; processUserRequests removes them and resends the setup.
		processUserRequests(false);
	}
}

/**
 * Prune deleted users and, if anything changed or a retrieval is forced, send a new setup.
 */ 
public boolean processUserRequests(boolean retrievalSequence) {

	boolean markDone = false;
	boolean noChanges = true;
	numSnapProcs++;

	int numAdds = 0;
	int numDeletes = 0;
	int nextNumToSend = 0;

	int msgcapacity = 0;

	/*
	 * claim the lock
	 */
	synchronized(userRequestList) {

	// Inserts counted since the last pass are taken and reset under the list lock.
	numAdds = numInserts;
	numInserts  = 0;

	/*
	 * Prune our deleted users(possible deletes)
	 */

	boolean numRearmed = false;

	for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
		boolean rearmCount = false;
		SharedSnapRequest nextShared = (SharedSnapRequest)iter.next();
		synchronized(nextShared) {
		for(Iterator<SnapRequest> iter2 = nextShared.getSnapUsers().iterator(); iter2.hasNext(); ) {
			SnapRequest nextUser = iter2.next();
			if(nextUser.getDelete()) {
 
				if(classBugs) System.out.println("user removing "+nextUser);
				iter2.remove();
				numSnapProcDeletes++;
			}
			else {
				rearmCount = true;
			}
		}
		}
		/*
		 * No active request, we clean up shared user request
		 */

		if(rearmCount == false) {
			if(snapCode.snapFromPool()) {
				nextShared.stopCollection();
			}
			nextShared.releaseEvents();
			if(classBugs) System.out.println("shared removing "+nextShared);
			iter.remove();
			nextShared.setActive(false);
			numDeletes++;
			numSnapProcSharedDeletes++;
		}
		else if(nextShared.getReArm().isReArmReady()) {
			numRearmed 	= true;
			// nextNumToSend must equal the number of devices startSnapShotPool appends, which it
			// selects by the same isReArmReady test.
			nextNumToSend++;
		}
	}

	/*
	 * If nobody is ready, stop collecting and schedule the pool for deletion
	 */

	if(numRearmed == false) {
		if(acnetRequest != null) {
			acnetRequest.cancelAcnetRequest();
			acnetRequest = null;
			setTardyReady(false);
			numSnapProcEnd++;
		}
		activeRequestList.clear();
		
		if(failWaitEvent != null) {
			failWaitEvent.deleteObserver(this);
			failWaitEvent = null;
		}

		if(bugs || classBugs) System.out.println("SnapShotPool is empty, deleting " + this);
		markDone = true;
	}
	
	}

	if(markDone) {
		// The observer is removed before being added again, so repeated calls leave one
		// registration.
		deletePoolEvent.deleteObserver(this);
		deletePoolEvent.addObserver(this);

		// Clearing deferProcess lets a pending delete reach startSnapShotPool below, which cancels
		// the request when there is nothing to send.
		deferProcess				= false;
	}

	/*
	 * Full list check for consistency against last setup request
	 */

	if(nextNumToSend > 0) {
		// A different ready count, or an active entry that is no longer ready, means the device
		// set sent in the last setup is out of date.
		if(nextNumToSend != activeRequestList.size()) {
			noChanges = false;
			if(classBugs) System.out.println("noChanges check result: " + noChanges +
						 				  ", nextNumToSend: " + nextNumToSend + ", activeRequestList.size(): "+
										  activeRequestList.size()
			);
		}
		else {
			synchronized(activeRequestList) {
			for(Iterator<SharedSnapRequest> iter = activeRequestList.iterator(); iter.hasNext(); ) {
				SharedSnapRequest shared = iter.next();

				if(shared.getReArm().isReArmReady() == false) {
					if(classBugs) System.out.println("noChanges to false, !shared.getReArm().isReArmReady()");
					noChanges = false;
				}
			}
			}
		}
	}

	if(classBugs) System.out.println("SSP "+
							"numAdds: " + numAdds +
							", numDeletes: " + numDeletes +
							", force: "+ retrievalSequence +
							", noChange: " + noChanges +
							", nextNumToSend: " + nextNumToSend + 
							", activeSize: " + activeRequestList.size()
	);

	if(	numAdds == 0 &&
		numDeletes == 0 && 
		! retrievalSequence &&
		noChanges ) {
		/*
		 * no inserts or deletes, no ACNET call
		 */

		markDone = false;
		numSnapProcQuiet++;
	}
	else if(deferProcess) {
		numSnapProcDefer++;
		if(classBugs) System.out.println("deferProcessing, returning true");
		markDone = true;
	}
	else if(snapCode.snapFromPool()) {
		synchronized(userRequestList) {
			for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
				SharedSnapRequest shared = (SharedSnapRequest)iter.next();
				if(shared.getWaitRearm() &&
				   shared.getReArm().isReArmReady() ) {

					if(classBugs) System.out.println("another collectPoolData "+
												shared+", "+this
					);
					shared.collectPoolData(this);
				}

			}
		}
		if(classBugs) System.out.println("snapFromPool, returning true");
		markDone = true;
	}
	else {


		// The capacity equals the bytes written by startSnapShotPool. New protocol: 68-byte header
		// plus 20 per device (DiPi, offset, 8-byte SSDN, zero int), so 3 devices need 128 bytes.
		// Old protocol: 30-byte header plus 12 per device (DiPi, SSDN), so 3 devices need 66
		// bytes.
		if(newProtocol) {
			msgcapacity = 68 + (4 + 16)*nextNumToSend;
		}
		else {
			msgcapacity = 30 + (4 + 8)*nextNumToSend;
		}
	
		AcnetMessage outgoing = new AcnetMessage(msgcapacity);

		numSnapProcSend++;
		startSnapShotPool(outgoing, nextNumToSend);

		markDone = true;
	}
	return(markDone);

}

public void startSnapShotPool(AcnetMessage outgoing, int numServices) {
	int timeout = 15;

	if(EngineShutdown.shuttingDown()) return;

	if(restartEvent == null) restartEvent = new OnceImmediateEvent();

	/*
	 * build the snapshot pool setup message
	 */

	if(newProtocol == false) {
		// Priority is ORed into bits 14-15 of the typecode field itself, so bits once set stay set
		// for later setups. For example, priority 1 turns typecode 3 into 0x4003.
		typecode |= priority << 14;
	}

	outgoing.putNextShort(typecode);
	outgoing.putNextInt(r50Name);
	outgoing.putNextShort((short)numServices);
	outgoing.putNextShort(armTriggerSelection);

	if(newProtocol) {
		outgoing.putNextShort((short) priority);
	}

	/*
	 * avoid dividing by zero
	 */
	if(sampleRate <= 0) {
		System.out.println("SnapShotPool, forcing sampleRate to 1 from "+sampleRate+ " " +this);
		sampleRate = 1;
	}

	if(newProtocol) {
		outgoing.putNextInt(sampleRate);
	}
	else {
		// The old protocol sends 100000/sampleRate instead of the rate. For example, 1000 gives
		// 100, and any rate above 100000 would give 0, so it is forced to 1.
		int iDelay = 100000/sampleRate;
		if(iDelay <= 0) iDelay = 1;
		outgoing.putNextShort((short) (iDelay));
	}

	// In digitize-before mode the slot carries the number of points after the arm event. Otherwise
	// it carries the arm delay, which the old protocol sends in milliseconds (20000 becomes 20).
	if(plotMode == 3) {
		if(newProtocol) {
			outgoing.putNextInt(pointsAfterArmEvent);
		}
		else {
			outgoing.putNextShort((short)pointsAfterArmEvent);
		}
	}
	else {
		if(newProtocol) {
			outgoing.putNextInt(armDelay);
		}
		else {
			outgoing.putNextShort((short)(armDelay/1000));
		}
	}

	outgoing.putNextBytes(armEvents, NUM_ARM_EVENTS);

	outgoing.putNextBytes(sampleEvents, NUM_SAMPLE_EVENTS);

	if(newProtocol == false) {
		outgoing.putNextBytes(nullEvents, 4);
	}

	if(newProtocol) {
		outgoing.putNextInt(numPoints);
		outgoing.putNextInt(armDiPi);
		outgoing.putNextInt(armOffset);
		outgoing.putNextBytes(armSsdn, 8);
		outgoing.putNextInt(armMask);
		outgoing.putNextInt(armValue);
		outgoing.putNextInt(spare1);
		outgoing.putNextInt(spare2);
	}

	// Any outstanding setup is cancelled and its tardy timer removed before a replacement is sent,
	// so replies and timeouts for the old request no longer match acnetRequest.
	if(acnetRequest != null) {
		numSnapStartCancel++;
		if(classBugs) System.out.println(this + ", canceling previous ACNET to build new pool");
		setTardyReady(false);
		acnetRequest.cancelAcnetRequest();
		acnetRequest=null;
	}

	numToSend 					= numServices;
	// With nothing to send, the old request has already been cancelled above. The active list and
	// completion counter are left as they were.
	if(numToSend == 0) return;

	numCollectionCompleted 	= 0;

	// The active list is rebuilt from userRequestList in list order, using the same isReArmReady
	// test that counted numServices in processUserRequests. Reply parsing relies on this order.
	// The header count matches the devices appended only while those ready flags stay unchanged
	// between the two passes.
	activeRequestList.clear();

	synchronized(userRequestList) {
		for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
			SharedSnapRequest shared = (SharedSnapRequest)iter.next();
			if(shared.getReArm().isReArmReady()) {
				activeRequestList.add(shared);
			}
		}
	}

	synchronized(activeRequestList) {
		try {

		for(Iterator<SharedSnapRequest> iter = activeRequestList.iterator(); iter.hasNext(); ) {
			SharedSnapRequest shared = iter.next();

			/*
		 	* append each device and reset its state
		 	*/

			outgoing.putNextInt(shared.getDevice().getDiPi());
			if(newProtocol) {
				outgoing.putNextInt(shared.getDevice().getOffset());
			}
			outgoing.putNextBytes(shared.getDevice().getSSDN(), 8);
			if(newProtocol) {
				outgoing.putNextInt(0);
			}

			// Each device starts the new collection with all per-collection state cleared.
			shared.setWaitRearm(false);
			shared.setWaitTrigger(false);
			shared.setWaitDelay(false);
			shared.setWaitCollecting(false);
			shared.setReady(false);
			shared.setCollecting(false);
			shared.setDone(false);
			shared.setTardy(false);
		}
		}
		/*
		 * protection against failures to fill up the message from the active request list
		 */
		catch(Exception e) {
			numException++;
			System.out.println("SnapShotPool, error processing; numDevices: "+numServices + 
								" arl.size(): " + activeRequestList.size() +
								", msgSize: " + outgoing.getMessageSize()
			);

			for(Iterator<SharedSnapRequest> iter = activeRequestList.iterator(); iter.hasNext(); ) {
				SharedSnapRequest shared = iter.next();
				System.out.println(shared);
			}

		}
	}

	// These resets tie the next replies to this setup. setupInProgress selects the stricter
	// timeout, the arm time estimates from a previous collection are discarded, and replyNumber 0
	// makes the next reply the lenient first one.
	setupInProgress  = true;
	guessArmTime = null;
	recentArmTime = null;
	numSnapStartSetup++;

	replyNumber = 0;

	if(classBugs) System.out.println(this+", sending ACNET request");
	if(classBugs) System.out.println(outgoing);

	// The timeout is 15 s (timeout*1000 ms), and this pool receives the replies and timeouts.
	acnetRequest =
				PlotClassCode.snapMgr.acnetSendRequest(	(short)snapTrunk,
														(short)snapNode,
														"FTPMAN",
														outgoing.getMessage(),
														outgoing.getMessageSize(),
														0,
														true,
														this,
														timeout != 0,
														timeout != 0,
														timeout*1000
	);

	// A failed transmit is reported as a collection failure. deliverError sets failLast, so the
	// restart path that follows waits instead of restarting at once.
	if(acnetRequest.transmit() == false) {
		numSnapStartSetupErrors++;
		int transmitError = acnetRequest.getSendRequestStatus();
		if(classBugs) System.out.println(this+" transmitError: "+Integer.toHexString(transmitError & 0x0000ffff));
		deliverError(transmitError);
		acnetRequest = null;
	}
	else {
		// The tardy timer is armed only once the setup has actually been sent.
		setTardyReady(true);
	}
}


private void setSnapShotDefaults(SnapScope scope) {
	/*
	 * Set up the initial state of the request
	 */

	if(snapClassCode >= 11) {
		// Class codes 11 and above use the new message layout and typecode 7; lower codes use
		// typecode 3.
		newProtocol = true;
		typecode = 7;
	}
	else {
		newProtocol = false;
		typecode = 3;
	}
	
	if(classBugs) System.out.println("SnapShotPool, set defaults, snapClassCode: "+snapClassCode+
									 ", tc: "+typecode+
									 ", new: "+newProtocol
	);

	// Each pool gets the next task name; the restart message addresses the pool by it.
	r50Name			= taskName++;
	numDevices		= 0; 
	armTriggerSelection	= 0;
	priority		= 0;
	sampleRate		= 0;
	armDelay		= 0;
	for(int i=0; i < NUM_ARM_EVENTS; i++) {
		armEvents[i] = (byte) 0xff;
	}
	for(int i=0; i < NUM_SAMPLE_EVENTS; i++) {
		sampleEvents[i] = (byte) 0xff;
	}
	/*
	 * clip the number of points when the class code supports it, else ask for the maximum
	 */

	if(snapCode.supportsClippedPoints()) {
		// Only class codes that support clipping ask for fewer than the maximum points.
		numPoints = scope.getNumberPoints(snapCode.getMaxPoints());
	}
	else {
		numPoints = snapCode.getMaxPoints();
	}

	armDiPi		= 0;
	armOffset	= 0;
	for(int i=0; i < 8; i++) armSsdn[i] = 0;
	armMask 	= 0;
	armValue	= 0;
	spare1 		= 0;
	spare2		= 0;
}

/**
 * Notification of completion of a single snapshot collection
 */ 
public void collectionCompleted(boolean fromPool) {

	if(fromPool) {
		numCollectionCompleted++;
	}
	if((fromPool == false) || (numCollectionCompleted >= numToSend)) {
		
		setTardyReady(false);
		/*
		 * deferProcess was set from a previous collection wait
		 */

		deferProcess	= false;
	
		if(classBugs) System.out.println(this+" collection completed, adding restartEvent, "+
								"numCollectionCompleted: "+numCollectionCompleted+
								", numToSend: " 		+numToSend
		);

		numSnapCollectionCompleted++;
	
		// restartEvent is null only after deletePool, so a deleted pool never restarts.
		if(restartEvent != null) {
			restartEvent.addObserver(this);
		}
	}
}

/*
 * Handle state machine events
 */

public void update(DataEvent observed, DataEvent arg) {

	int i;
	boolean found = false;

	for(i=0; i < NUM_ARM_EVENTS; i++) {
		if(observed == armDataEvents[i]) {
			found = true;
			break;
		}
	}

	if(found) {
		// Arming clock events only refresh the arm time estimate, and they are handled before the
		// deleted-pool check. For example, an event at 12:00:00.000 with a 20 ms clock event delay
		// gives 12:00:00.020.
		recentArmTime = new Date(arg.getDate().getTime() + clockEventDelayMillis);
		if(classBugs) System.out.println("recent currEvent: " + arg + ", armTime: "+recentArmTime);
		return;
	}

	if(poolIsDeleted) {
		numPoolDeletedDeleteObserver++;
		System.out.println("SnapShotPool, update in deleted pool " + observed + ", " + this);

		if(observed == tardyReadyEvent) System.out.println("\twas tardyReadyEvent");
		if(observed == processFalseEvent) System.out.println("\twas processFalseEvent");
		if(observed == deletePoolEvent) System.out.println("\twas deletePoolEvent");
		if(observed == restartEvent) System.out.println("\twas restartEvent");
		if(observed == failWaitEvent) System.out.println("\twas failWaitEvent");
		if(observed == restartDeferredEvent) System.out.println("\twas restartDeferredEvent");

		// The event is made non-repetitive before this observer is removed, so a periodic event
		// cannot notify the deleted pool again.
		observed.setNotRepetitive();
		observed.deleteObserver(this);
		return;

	}

	if(observed == processFalseEvent) {

		if(classBugs) System.out.println(this+" processFalseEvent");

		processUserRequests(false);
	}
	else if(observed == restartEvent) {
		if(classBugs) System.out.println(this+" restartEvent");

		// A restart message is sent only if the last collection succeeded and either the pool
		// feeds itself or the setup request is still open. Otherwise the open request is cancelled
		// and a retry is scheduled.
		if(!failLast && (snapCode.snapFromPool() || acnetRequest != null)) {

			numSnapCollectionCompletedRestarts++;

			if(classBugs) System.out.println(this+" restartEvent, RestartSnapShot");
			new RestartSnapShot(this);
		}
		else {
			/*
			 * clean up ACNET or it will hang waiting for a reply
			 */

			if(acnetRequest != null) {
				numSnapCollectionCompletedCancels++;
				setTardyReady(false);

				if(classBugs) System.out.println(this+" restartEvent, failLast, cancel");
				try {
					acnetRequest.cancelAcnetRequest();
					acnetRequest = null;
				}
				catch(Exception e) {
				}
			}

			/*
			 * failed to collect data, and we're going to try again after a bit of waiting
			 */ 
			numSnapCollectionCompletedFailWaits++;
			// Backoff: 15 s only while failConsecutive is still 0, 30 s for 1 to 5 consecutive
			// failures, and 60 s beyond that.
			int failWait = 15000;

			if(failConsecutive > 5) {
				failWait = 60000;
			}
			else if(failConsecutive > 0) {
				failWait = 30000;
			}

			failWaitEvent = new DeltaTimeEvent(failWait);
			// Recovery runs on the second notification of failWaitEvent; the first one is skipped
			// in the branch below.
			skipFirstWaitEvent = true;
			failWaitEvent.addObserver(this);
		}
	}
	else if(observed == failWaitEvent) {

		numSnapFailWaitWakes++;
	
		/*
		 * the first failWaitEvent is skipped, recovery starts on the next one
		 */

		if(skipFirstWaitEvent) {
			numSnapFailWaitSkips++;
			skipFirstWaitEvent = false;
			return;
		}

		if(classBugs) System.out.println(this+" wake for failure recovery "+observed);
		if(failWaitEvent == null) {
			System.out.println("SnapShotPool, failWaitEvent unexpected null");
		}
		else {
			failWaitEvent.deleteObserver(this);
			failWaitEvent = null;
		}
		numSnapFailWaitProcs++;
		// true forces a new setup even when no user was added or removed.
		processUserRequests(true);
	}
	else if(observed == tardyReadyEvent) {

		/*
		 * map it into the most recent armTime clock requested, or use the guess arm time
		 */

		if(classBugs) System.out.println(this+" tardyReadyEvent, "+tardyReadyEvent);

		// The event is kept for logging because setTardyReady clears the field.
		DataEvent evTardy = tardyReadyEvent;
		setTardyReady(false);

		long armSecs = 0;
		long armNano = 0;

		if(guessArmTime == null) {
   			guessArmTime = new Date();
    		if(classBugs) System.out.println("setGuessArm tardy: " + guessArmTime);
		}
		// The most recent arming clock time is preferred only if it is earlier than the guess and
		// within 60 s of it.
		if(	recentArmTime != null && 
			recentArmTime.getTime() < guessArmTime.getTime() &&
   			Math.abs( recentArmTime.getTime() - guessArmTime.getTime()) < 60000L
		) {
			armSecs = recentArmTime.getTime()/1000L;
			armNano = (recentArmTime.getTime() % 1000L) * 1000000L;
		}
		else {
			armSecs = guessArmTime.getTime()/1000L;
			armNano = (guessArmTime.getTime() % 1000L) * 1000000L;
		}

		armTime = new Timestamp(armSecs * 1000L);
		armTime.setNanos((int)armNano);
		if(classBugs) System.out.println("TardyReadyEvent, stuffing an arming time, guess: " + guessArmTime +
								 			", recent: " + recentArmTime +
											", secs = "+armSecs
		);

		synchronized(activeRequestList) {
			for(Iterator<SharedSnapRequest> iter = activeRequestList.iterator(); iter.hasNext(); ) {
				SharedSnapRequest shared = iter.next();
				// On tardy timeout, every active device not yet ready is retrieved anyway. It uses
				// reference point 0 and the pool's own settings instead of values echoed by the
				// front end, and failLast is cleared so the following restart is not treated as a
				// failure.
				if(shared.getReady() == false) {
					shared.setTardy(true);

					System.out.println(this+" tardyReadyEvent: "+evTardy+
										", getting: "+shared
					);
					numSnapTardy++;
					deferProcess = true;
					shared.setReady(true);
					failLast = false;
					new QueuedSnapGet(shared, 0, armTime, newProtocol, 
									r50Name, snapTrunk, snapNode, activeRequestList.indexOf(shared)+1,
									armTriggerSelection, sampleRate, guessArmTimeDelayAdjustmentMicros, 
									numPoints, armEvents, this);
				}
			}
		}

	}
	else if(observed == deletePoolEvent) {
		deletePool();
	}
	else if(observed == restartDeferredEvent) {
		if(classBugs) System.out.println("restartDeferredEvent");
		// A deferred rearm time has arrived: ready flags are recomputed, the next deferred time is
		// scheduled, and ready users are processed.
		activeRestartReady(true, true);
	
	}
	else {
		numUnmatchedEventDeleteObserver++;
		observed.deleteObserver(this);
		if(oneObserverComplaint) {
			return;
		}
		oneObserverComplaint = true;
	}
}

/**
 * Is the active list ready to restart
 */ 
public boolean activeRestartReady(boolean toProcess, boolean toSetNext) {
	if(EngineShutdown.shuttingDown()) return(false);

	/*
	 * activeImmediate is cleared when an active request has a rearm time in the future
	 */
	boolean activeImmediate = true;
	boolean anyImmediate = false;

	Date currentDate = new Date();

	if(classBugs) System.out.println("SSP: calculate nextCollection");
	Date nextAllSharedCollection = null;

	int numActive = activeRequestList.size();
	boolean anyRemovalReady = false;

	synchronized(userRequestList) {
	Date nextSharedCollection = null;
	for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
		nextSharedCollection = null;

		SharedSnapRequest shared = (SharedSnapRequest)iter.next();

		synchronized(shared) {
		for(Iterator<SnapRequest> iter2 = shared.getSnapUsers().iterator(); iter2.hasNext(); ) {
			SnapRequest user = iter2.next();
			// An entry's next collection is the earliest rearm time among its users. A user whose
			// time has passed is marked ready.
			Date nextUserCollection 	= user.getReArm().getReArmTime(currentDate);

			if(classBugs) System.out.println("SSP: nextUserCollection: "+nextUserCollection+
												", "+user);

			if(nextUserCollection != null) {
				if(nextUserCollection.getTime() > currentDate.getTime()) {
					/*
					 * have a future date
					 */
					user.getReArm().setReArmReady(false);
				}
				else {
					user.getReArm().setReArmReady(true);
				}

				if(nextSharedCollection == null) {
					nextSharedCollection = nextUserCollection;
				}
				else if(nextUserCollection.getTime() < nextSharedCollection.getTime()) {
					nextSharedCollection = nextUserCollection;
				}

				if(classBugs) System.out.println("SSP: nextSharedCollection: "+nextSharedCollection+
												", "+shared);
			}
		}

		/*
		 * first shared device which is in the list...
		 */

		if(nextAllSharedCollection == null) {
			// The first entry seeds the overall time even if its time is in the past, so it is
			// never null in the comparison below when a future time exists.
			nextAllSharedCollection = nextSharedCollection;
		}

		if((nextSharedCollection != null) && (nextSharedCollection.getTime() > currentDate.getTime())) {
			if(activeRequestList.contains(shared)) {
				activeImmediate = false;
			}
			shared.getReArm().setReArmReady(false);
			/*
			 * keep the earliest future collection time
			 */
			if(nextSharedCollection.getTime() < nextAllSharedCollection.getTime()) {
				nextAllSharedCollection = nextSharedCollection;
			}
		}
		else if(nextAllSharedCollection == null) {
			// This entry has no rearm time, and no earlier entry had one either.
			anyRemovalReady = true;
			if(classBugs) System.out.println("SSP: no nextAllSharedCollection");
		}
		else {
			// The entry is ready now. It no longer counts against numActive if it is in the active
			// list.
			anyImmediate = true;

			shared.getReArm().setReArmReady(true);
			if(activeRequestList.contains(shared)) {
				--numActive;
			}
		}
		if(classBugs) System.out.println("SSP: nextAllSharedCollection: "+nextAllSharedCollection);
		}
	}
	}

	if(toSetNext) {

		// At most one deferred restart is pending, set to the earliest future rearm time. A time
		// already past is not scheduled.
		if(restartDeferredEvent != null) {
			if(classBugs) System.out.println("delete observer, restartDeferredEvent");
			restartDeferredEvent.deleteObserver(this);
			restartDeferredEvent = null;
		}

		if(nextAllSharedCollection != null) {
			if(nextAllSharedCollection.getTime() > currentDate.getTime()) {
				restartDeferredEvent = new AbsoluteTimeEvent(nextAllSharedCollection);
				if(classBugs) System.out.println("add observer, restartDeferredEvent");
				restartDeferredEvent.addObserver(this);
			}
		}
	}

	if(toProcess == false) {
		if(activeImmediate && numActive == 0) {
			if(classBugs) System.out.println("SSP: activeRestartReady returning true, "+
						"aira: "+activeImmediate+", activeCount: "+numActive
			);
			return(true);
		}
	}
	else {
		/*
		 * process the users that are ready now, or clean up when there is no collection time at all
		 */

		if(classBugs) System.out.println("SSP processPartialReady, activeCount remaining: " + numActive);

		if(anyImmediate || anyRemovalReady) {
			if(classBugs) System.out.println("SnapShotPool, processPartialReady " + this.toString() +
				"\r\n\tactiveImmediateReArm: "+activeImmediate + 
				"\r\n\tnextCollection: " + currentDate +
				"\r\n\tnextAllSharedCollection: "+nextAllSharedCollection +
				"\r\n\tanyRemovalReady: " + anyRemovalReady
			);
			processUserRequests(false);
		}
	}

	return(false);
}

/**
 * Sends the restart message for an existing setup, using this pool's fields and task name.
 * Pool-fed class codes never send it; they process users instead.
 */
public class RestartSnapShot implements AcnetReply {

	/**
	 * Holds Acnet request for the restart packet.
	 */
	AcnetConnection.AcnetSendRequest restartRequest;

	/**
	 * The snap pool being restarted
	 */
	SnapShotPool thisPool;
	public RestartSnapShot(SnapShotPool thisPool) {
		
		if(classBugs) System.out.println("RestartSnapShot, snapCode: "+snapCode);

		this.thisPool = thisPool;

		// Pool-fed class codes restart through processUserRequests and never send a restart
		// message.
		if(snapCode.snapFromPool()) {
			if(activeRestartReady(false, true)) {

				/*
				 * All relevent requests have all reconfirmed and are ready to restart.
				 */

				if(classBugs) System.out.println("RestartSnapShot, activeRestartReady");
				processUserRequests(false);
			}
			return;
		}

		
		// Not every active device is ready to rearm, so the active set is re-evaluated instead.
		// That may send a new setup.
		if(activeRestartReady(false, true)) {

			if(classBugs) System.out.println("SSP sending restart message");

			// The restart message is 8 bytes: type 5, the pool's RAD50 task name, and a fixed
			// priority of 1 that does not follow the pool's priority.
			AcnetMessage outgoing= new AcnetMessage(8);

			outgoing.putNextShort((short)5);
			outgoing.putNextInt(r50Name);

			/*
			 * two byte priority on the restart packet
			 */

			outgoing.putNextShort((short)1);

			int timeout 			= 15;
			// Only guessArmTime is reset here; recentArmTime keeps the latest arming clock time.
			guessArmTime = null;
			numSnapRestartRequests++;
			replyNumber = 0;
			restartRequest = 
						PlotClassCode.snapMgr.acnetSendRequest(	(short)snapTrunk,
																(short)snapNode,
																"FTPMAN",
																outgoing.getMessage(),
																outgoing.getMessageSize(),
																0,
																false,
																this,
																(timeout != 0),
																(timeout != 0),
																timeout*1000
			);
	
			if(restartRequest.transmit() == false) {
				numSnapRestartRequestErrors++;
				int transmitError = restartRequest.getSendRequestStatus();
				if(classBugs) System.out.println(this+" restart transmitError: "+
										Integer.toHexString(transmitError & 0x0000ffff)
				);
				deliverError(transmitError);
				restartRequest = null;
			}
			setTardyReady(true);
		}
		else {
			processUserRequests(false);
		}
	}

	public boolean replyTimeout(int num, long millis, AcnetConnection.AcnetSendRequest sent) {
		numSnapRestartReplyTimeouts++;
		if(classBugs) System.out.println(this+" in restart snapshot reply timeout ");
		if(sent != restartRequest) {
			numSnapRestartReplyTimeoutMismatches++;
			if(classBugs) System.out.println(this+" throwing away restart reply timeout ");
			return(true);
		}

		// A single timeout on the restart abandons it and reports an error to every shared entry.
		synchronized(userRequestList) {
			for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
				SharedSnapRequest shared = (SharedSnapRequest)iter.next();

				shared.setWaitRearm(false);
				shared.setWaitTrigger(false);
				shared.setWaitDelay(false);
				shared.setWaitCollecting(false);
				shared.setReady(false);
				shared.setCollecting(false);
				shared.setDone(false);
				shared.setTardy(false);
			}
		}
		if(classBugs) System.out.println(this+" restart timeout");
		deliverError(-12543);
		restartRequest = null;
		return(true);
	}

    public boolean replyReceive(AcnetHeader header, byte[] msg, int len, long millis) {
		try {
			numSnapRestartReplies++;
    		if(restartRequest.getRequestId() != header.getMessageId()) {
				numSnapRestartReplyMismatches++;
				System.out.println(	"SnapShotPool restart request\r\n" +
									"\tunwanted acnet message, request: " + restartRequest +
								"\r\n\treply: " + header +
								"\r\n\tpool: " + this
				);
				return(false);
			}

		
			// Any matched restart reply clears all shared state and the completion count.
			// restartRequest is dropped on every matched path.
			synchronized(userRequestList) {
				for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
					SharedSnapRequest shared = (SharedSnapRequest)iter.next();
					shared.setWaitTrigger(false);
					shared.setWaitDelay(false);
					shared.setWaitCollecting(false);
					shared.setReady(false);
					shared.setCollecting(false);
					shared.setDone(false);
					shared.setTardy(false);
					shared.setWaitRearm(false);
				}
			}

			numCollectionCompleted 	= 0;

			int error = header.getStatus();
			if((error < 0) || (len <= 0)) {
				numSnapRestartReplyErrors++;
				if(classBugs) System.out.println(this+" restart snapshot error(AcnetHeader): "+
								Integer.toHexString(error)
				);
				deliverError(error);
				restartRequest = null;

			}
			else {
				AcnetMessage incoming= new AcnetMessage(msg, len);

				short nextError = incoming.getNextShort();

				if(classBugs) System.out.println(this+", MessageError "+nextError);

				if(nextError < 0) {
					numSnapRestartReplyErrors++;
					if(classBugs) System.out.println(this+" restart snapshot reply error: "+ 
									Integer.toHexString(nextError)
					);
					deliverError(nextError);
				}
				restartRequest = null;
			}
			return(true);
		}
		catch(Exception e) {
			numException++;
			System.out.println("SnapShot pool, restart exception " + e);
			return(false);
		}
	}

	public boolean isRequestValid(AcnetConnection.AcnetSendRequest sent) {
		if(restartRequest == sent) return(true);
		return(false);
	}
		
	/**
     * Describe connection
     */
	public String requestDescription() {
		return("SnapShotPool restart request");
	}
	
	/**
 	 * Dump request to stream
	 */
	public String toString() {
		return("SnapShotPool restart " + restartRequest);
	}
}


/**
 * Does this pool service a given request?
 */
public boolean services(SnapRequest checkServices) {
	// A pool serves a request only when trunk, node, class code, trigger and scope all match.
	numSnapServicesAsks++;
	if ((checkServices.getDevice().getTrunk() == snapTrunk) &&
	    	(checkServices.getDevice().getNode() == snapNode) &&
			(checkServices.getSnapShotClassCode() == snapClassCode)) 
	{
    		if((checkServices.getTrigger().equals(snapTrigger)) &&
       			(checkServices.getScope().equals(snapScope))) 
			{

				numSnapServicesMatches++;
				return(true);
			}
		else {
			return(false);
		}
	}
	else {
		return(false);
	}
}


public void setBugs(boolean bugs) {
	this.bugs = bugs;
}

public boolean isBugs() {
	return(bugs);
}

/*
 * AcnetReply
 */

/**
 * Setup needs to timeout the shared users in the system
 */ 
public boolean replyTimeout(int num, long millis, AcnetConnection.AcnetSendRequest sent) {

	numSnapReplyTimeouts++;
	if(classBugs) System.out.println(this+" in reply timeout, numConsecutive "+num);
	

	// Timeouts for a request other than the current one are disowned.
	if(sent != acnetRequest) {
		numSnapReplyTimeoutMismatches++;
		if(classBugs) System.out.println(this+" throwing away reply timeout ");
		return(true);
	}

	if(setupInProgress) {
		numSnapReplyTimeoutSetup++;
		// One timeout ends a setup that has not yet been answered. Five consecutive timeouts end a
		// setup that is awaiting collection. Below the threshold, false is returned and the
		// request is kept.
		if(num >= TIMEOUT_SETUP) {

			numSnapReplyTimeoutSetupDelivered++;

			setTardyReady(false);
			if(classBugs) System.out.println(this+" setup reply timeout");

			deliverError(-12543);
			acnetRequest = null;
			return(true);
		}
		else {
			return(false);
		}
	}
	else if(num >= TIMEOUT_AWAITING) {

		numSnapReplyTimeoutAwaitingDelivered++;

		setTardyReady(false);
		if(classBugs) System.out.println(this+" reply timeout");

		deliverError(-12543);
		acnetRequest = null;
		return(true);
	}
	else {
		return(false);
	}
	
}

public boolean replyReceive(AcnetHeader header, byte[] msg, int len, long millis) {

	// Replies that arrive after the request was dropped are rejected.
	if(acnetRequest == null) {
		return(false);
	}

	int reply = 0;

	try {

	numSnapReplies++;
	replyNumber++;
	everReturned = true;
	reply = 1;

    if(acnetRequest.getRequestId() != header.getMessageId()) {
		numSnapReplyMismatches++;
		System.out.println(this+", unwanted acnet message, request "+acnetRequest+
						", reply "+header+", pool ");
		return(false);
    }

	int   error = header.getStatus();
	if(classBugs) System.out.println(this+" replyNumber: "+
							replyNumber+" reply, error: "+Integer.toHexString(error)+", hdr: "+header);

	reply++;
	if((error < 0) || (len <= 0)) {

		numSnapReplyMessageErrors++;
		if(classBugs) System.out.println(this+" setup error(AcnetHeader): "+Integer.toHexString(error));

		setTardyReady(false);
		deliverError(error);
		acnetRequest = null;
		return(false);
	}

	reply++;
	AcnetMessage incoming= new AcnetMessage(msg, len);
	
	short   nextError = incoming.getNextShort();

	if(nextError < 0) {
		numSnapReplyHeaderErrors++;
		if(classBugs) System.out.println(
			this+" setup error: "+
					Integer.toHexString(nextError)+
					", "+header
		);

		setTardyReady(false);
		deliverError(nextError);
		acnetRequest = null;
		return(false);
	}

	/*
	 * reply message
	 */
	reply++;
	// Six bytes is the smallest old-protocol reply that holds one device: a 2-byte status plus one
	// 4-byte device block. A shorter reply is logged and ignored, and the request is kept, so true
	// is returned.
	if(len < 6) {
		System.out.println(this+" reply too short, length: "+len+", ignoring: "+header);
		System.out.print("\terror: " + nextError);
		// The first short has already been read, so this prints the remaining (len-2)/2 shorts.
		// For example, a 4-byte reply prints one more.
		for(; (len - 2) > 0; len -= 2) {
			System.out.print(", next: " + incoming.getNextShort());
		}
		System.out.println(" ");
		numSnapReplyLengthErrors++;
		return(true);
	}

	// A reply that is not part of a multiple-reply stream drops the local request reference, but
	// its contents are still processed below.
	if(header.isMult() == false) {
		System.out.println(this+", reply header not mult "+header);
		acnetRequest = null;
	}

	// Any well-formed reply ends the setup phase, so later timeouts are measured against
	// TIMEOUT_AWAITING instead of TIMEOUT_SETUP.
	setupInProgress = false;
	short 	feATS; 	
	int   	feRate;
	int   	feDelay;
	int   	fePoints;
	byte [] feArm = new byte[8];

	// New-protocol replies echo the front end's own settings after the status: ATS 2, rate 4,
	// delay 4, arm events 8 and points 4 bytes, so device blocks start at offset 24. Old-protocol
	// replies echo nothing, so the pool's own values stand in and device blocks start at offset 2.
	if(newProtocol) {
		feATS 	  	= incoming.getNextShort();
		feRate    	= incoming.getNextInt();
		feDelay   	= incoming.getNextInt();
		incoming.getNextBytes(feArm, 8);
		fePoints  	= incoming.getNextInt();
	}
	else {
		feATS 		= armTriggerSelection;
		feRate		= sampleRate;
		feDelay 	= armDelay;
		// feArm refers to the pool's own armEvents array here; it is not a copy.
		feArm		= armEvents;
		fePoints	= numPoints;
	}


	// A point count outside 0..17000 is treated as corrupt and the whole reply is rejected. The
	// report is built every time but written at most once per 180000 ms, i.e. three minutes.
	// recentOutOfData is static, so that spacing is shared by all pools.
	if((fePoints < 0) || (fePoints > 17000)) {
		try {
        StringBuffer mail = new StringBuffer();

		mail.append("\r\nSnapshotPool: suspected out of data, " + new Date());
		mail.append("\r\nthis: " + this.toString() + "\r\n" + dumpUserRequests(true));
		mail.append("\r\nrequest: " + acnetRequest);
		mail.append("\r\nhdr: "+header);
		mail.append("\r\nreply: " + incoming);

		System.out.println(mail);

		/*
		 * write mail three minutes apart....
		 */

		if((recentOutOfData != null) &&
           ((System.currentTimeMillis() - recentOutOfData.getTime()) <=	180000L)) {
            return(false);
		}
		recentOutOfData = new Date();

		final String mailInstantiation = mail.toString();

		// The report is written on its own thread so the reply handler does not wait on file and
		// mail output.
		Thread mailThread = new Thread(
			new Runnable() {
				public void run() {
					PrintWriter mailStream = Monitor.daePrintWriter(	"acnet", 
																		"SnapOutOfData_", 
																		DAEStatus.getLocalEngine().name()+"_"+
																		(new Date()), 
																		15, 
																		30
					);
					mailStream.println(mailInstantiation);
					mailStream.close();
					Monitor.alertEngineMail("SnapOutOfData", "written to file, \r\n" + mailInstantiation);
				}
			}
		);

		mailThread.start();
		return(false);
		}

		catch(Exception e) {
			numException++;
			System.out.println("SnapShotPool, out of data mail " + e);
			e.printStackTrace();
		}
		return(false);
	}

	reply++;
	// Each device's block in the reply follows the order of activeRequestList, which is the order
	// the devices were appended to the setup message. The position of the block is also the
	// 1-based item number passed on to each retrieval.
	synchronized(activeRequestList) {
	
		int srvcCount = 0;
		for(Iterator<SharedSnapRequest> iter = activeRequestList.iterator(); iter.hasNext(); ) {
			srvcCount++;
			SharedSnapRequest shared = iter.next();	
			short errorCode = incoming.getNextShort();

			/*
			 * position after the error code, the rest of this device's reply follows
			 */
			int nextLocation = incoming.getIndex();
			// A device already marked ready was queued by an earlier reply or by the tardy
			// timeout. It is skipped so it is never queued twice in one collection.
			if(shared.getReady()) {
				if(newProtocol) {
					incoming.setGetIndex(nextLocation+16);
				}
				else {
					incoming.setGetIndex(nextLocation+2);
				}
			}
			/*
			 * take care of the first reply which is not always expected to be correct
			 */
			else if((errorCode == 0) && (replyNumber == 1)) {
				if(classBugs) System.out.println(this+" first reply error 0 ignored "+shared);

				if(newProtocol) {
					incoming.setGetIndex(nextLocation+16);
				}
				else {
					incoming.setGetIndex(nextLocation+2);
				}
			}
			else {
				if(errorCode != 0) {
					if(classBugs) System.out.println(this+" replyNumber: "+
									replyNumber +", requestNumber: "+srvcCount+", err: "+
									Integer.toHexString(errorCode & 0x0000ffff)+", "+
									shared
					);
				}

				switch(errorCode) {
					
					case 0: 								// ready to retrieve plot
					{
						numSnapOk++;
						deferProcess = true;

						shared.setReady(true);
		
						if(guessArmTime == null) {
							guessArmTime = new Date();
							if(classBugs) System.out.println("setGuessArm FTP_OK: " + guessArmTime);
						}

						if(classBugs) System.out.println(this+" ready for retrieval "+shared+
														", "+new Date()+", replyNumber: "+
														replyNumber+", guessArm: "+guessArmTime+
														", recentArmTime: "+recentArmTime
						);

						boolean noArmTime = false;

						long armSecs  	 	= 0;
						long armNano  	 	= 0;
						int  preTriggerReferencePointNumber = 0;

						if(newProtocol) {
							preTriggerReferencePointNumber = incoming.getNextInt();
							armSecs  	 	= (long)incoming.getNextInt();
							armNano  	 	= (long)incoming.getNextInt();
							if(classBugs) System.out.println(this+", armSecs: "+armSecs+", armNanoSecs: "+armNano+", "+new Date(armSecs * 1000L));
							// Nanoseconds outside 0..999999999 would make Timestamp.setNanos
							// throw, so they are forced to zero.
							if((armNano < 0) || (armNano > 999999999L)) {
								System.out.println(this+" invalid armNanoSecs, setting to zero");
								armNano = 0L;
							}
							// Zero seconds means the front end reported no arm time.
							if(armSecs == 0) {
								noArmTime = true;
							}

							/*
							 * an arm time more than three minutes old is suspect and replaced
							 */

							if(noArmTime == false) {
								// An arm time more than 180000 ms older than now is dropped in
								// favour of the estimate below.
								long deltaTime = System.currentTimeMillis() - armSecs*1000L;
								if(deltaTime > 180000L) {
									System.out.println("Suspect arm time: "+(new Date(armSecs * 1000L)+
														"\r\n"+this)
									);
									noArmTime = true;
								}
							}

							incoming.getNextInt();						// spare1 for newProtocol
						}
						else {
							// Zero ticks means no arm time was reported. Otherwise the ticks are
							// converted to seconds, and the nanoseconds stay zero.
							short superCycleTicks = incoming.getNextShort();
							if(superCycleTicks == 0) {
								noArmTime = true;
							}
							else {
								armSecs = TimeStamper.secsTicksInSuperCycle(superCycleTicks);
							}
							if(classBugs) System.out.println(this+", armSecs: "+armSecs+
															", "+new Date(armSecs*1000L)
							);
						}

						if(noArmTime) {
							// guessArmTime is never null here, because it was set above on this
							// path. The most recent arming clock time is used only if it is
							// earlier than the guess and within 60 s of it. Otherwise the reply
							// arrival time stands in.
							if((recentArmTime != null) &&
							   (recentArmTime.getTime() < guessArmTime.getTime()) &&
							   (Math.abs( recentArmTime.getTime() - guessArmTime.getTime()) < 60000L)) {

								armSecs = recentArmTime.getTime()/1000L;
								// Milliseconds are spread into whole seconds plus nanoseconds. For
								// example, 1000123456789 ms gives 1000123456 s and 789 * 1000000
								// ns.
								armNano = (recentArmTime.getTime() % 1000L) * 1000000L;
							}
							else {
								armSecs = guessArmTime.getTime()/1000L;
								armNano = (guessArmTime.getTime() % 1000L) * 1000000L;
							}
							if(classBugs) System.out.println(
								"Stuffing an arming time, new protocol " + newProtocol + 
								", guess: " + guessArmTime + 
								", recent: " + recentArmTime +
								", secs = "+armSecs
							);
						}

						armTime = new Timestamp(armSecs * 1000L);
						armTime.setNanos((int)armNano);

						failLast = false;
		
						if(classBugs) System.out.println(this+
														" getSnapShot: "+shared+
														", armTime: "+armTime+
														", index: "+(activeRequestList.indexOf(shared)+1)
	
						);

						// Constructing a QueuedSnapGet appends it to this pool's snapGetQueue. No
						// reference needs to be kept.
						new QueuedSnapGet(shared, 
										  preTriggerReferencePointNumber, armTime, newProtocol, 
										  r50Name, snapTrunk, snapNode, 
										  activeRequestList.indexOf(shared)+1,
										  feATS,
										  feRate,
										  guessArmTimeDelayAdjustmentMicros,
										  fePoints, feArm,
										  this
						);
						break;
					}
		
					/*
					* Entry inserted into the rearmed list awaiting a data digitize
					*/
					case 271: {
						numSnapPending++;
						break;
					}
		
					/*
					 * Waiting for the arming trigger
					 */
		
					case 527: {
						numSnapWaitEvent++;
						shared.setWaitTrigger(true);
						break;
					}
		
					/*
					 * Waiting for the arming delay
					 */
		
					case 783: {
						numSnapWaitDelay++;
						deferProcess = true;
						shared.setWaitDelay(true);
						break;
					}
		
					/*
					 * Requested device is in the middle of collecting data, wait
					 * until it is done.
					 */
		
					case 1039: {

						numSnapWaitCollecting++;
						deferProcess = true;
						if(guessArmTime == null) {
							guessArmTime = new Date();
							if(classBugs) System.out.println("setGuessArm FTP_COLLECTING: " + guessArmTime);
						}
						shared.setWaitCollecting(true);
						break;
					}
		
					/*
					 * treated as ok
					 */
					case 2:
					case 3842: {
						numSnapOtherOk++;
						if(classBugs) System.out.println(this+" strangeError: "+
							Integer.toHexString(errorCode & 0x0000ffff)+" "+shared+
							", "+new Date()+", replyNumber: "+replyNumber 
						);
						break;
					}

					default: { 

						numSnapFailed++;
						if(classBugs) System.out.println(this+", "+
								shared+" Not Handled error: "+Integer.toHexString(errorCode)+
								", replyNumber: "+ replyNumber 
						);

						// An unhandled status fails only this device. It is marked ready so later
						// replies skip it, and it is counted toward numToSend through
						// collectionCompleted(true).
						shared.setReady(true);
		
						/*
						 * record failure for this device
						 */
		
						shared.deliverError(errorCode, false);
						collectionCompleted(true);
		
					}
				}
				if(newProtocol) {
					incoming.setGetIndex(nextLocation+16);
				}
				else {
					incoming.setGetIndex(nextLocation+2);
				}
			}
		}
	}

	/*
	 * return true because we have successfully contacted the FTP port
	 */
	return(true);
	}
	catch(Exception e) {
		numException++;
		System.out.println("SnapShotPool, reply exception: " + e);
		e.printStackTrace();
		System.out.println(header);
		System.out.println(this);
	}
	// Reached only after an exception; the request is abandoned.
	acnetRequest = null;
	return(false);
}

public String collectionTrouble() {
	StringBuffer mail = new StringBuffer();
	mail.append(this.toString() + ", r50: " + r50Name + ", node: "+snapNodeName+", trig: "+snapTrigger+
					"\r\nscope: "+snapScope + ", code: "+snapCode +", newProto: "+newProtocol+
					", guessArm: "+guessArmTime+
					"\r\narm: "+armTime+
					", tardyClockEvent: "+tardyClockEvent+
					", tardyDelay: "+tardyDelay+
					", needTardy: "+needTardyReady+
					"\r\nactiveTardy: "+activeTardyReady+
					", inSetup: "+setupInProgress+
					", consolidator: "+consolidator+
					"\r\nreissue: "+reissueRequests+
					", deferProcess: "+deferProcess+
					", failLast: "+failLast+
					", failConsecutive: "+failConsecutive+
					"\r\nfailTotal: "+failTotal+
					", failWaitEvent: "+failWaitEvent+
					", skipFirstWaitEvent: "+skipFirstWaitEvent+
					"\r\nlistRebuildDate: "+listRebuildDate+
					", numToSend: "+numToSend+
					", everReturned: "+everReturned+
					"\r\nnumInserts: "+numInserts+
					", numCollCompleted: "+numCollectionCompleted+
					"\r\ndeletesPending: "+deletesPending+
					", typecode: "+typecode+
					", numDevices: "+numDevices+
					"\r\nats: "+Integer.toHexString(armTriggerSelection & 0x0000ffff)+
					", priority: "+priority+
					", sampleRate: "+sampleRate+
					"\r\narmDelay: "+armDelay+
					", armEvent[0]: "+armEvents[0]+
					", sampleEvent[0]: "+sampleEvents[0]+
					"\r\npoints: "+numPoints+
					", armDiPi: "+armDiPi+
					", armOffset: "+armOffset+
					", armMask: "+armMask+
					", armValue: "+armValue
	);
	
	mail.append("\r\nrequest: " + acnetRequest);
	mail.append("\r\n"+dumpUserRequests(true));

	return(mail.toString());
}

public boolean isRequestValid(AcnetConnection.AcnetSendRequest sent) {
	if(acnetRequest == sent) return(true);
	return(false);
}
	
/**
  * Describe connection
  */
public String requestDescription() {
	return("SnapShotPool setup");
}

/**
 * A failure on one device is delivered to every shared entry. It then starts the restart path,
 * which sees failLast and waits. failConsecutive is not cleared on success; the next failure after
 * a success sets it back to 1.
 */
public void deliverError(int err) {

	deferProcess					= false;

	if(failLast) {
		failConsecutive++;
	}
	else {
		failLast = true;
		failConsecutive = 1;
	}
	failTotal++;

	synchronized(userRequestList) {
	for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
		SharedSnapRequest shared = (SharedSnapRequest)iter.next();
		shared.deliverError(err, false);
	}
	}
	collectionCompleted(false);
}

public static void setClassBugs(boolean classBug) {
	classBugs = classBug;
}

public static boolean isClassBugs() {
	return(classBugs);
}

/**
 * fetchedIn is the time taken by the latest retrieval, 0 before any retrieval.
 */
public String toString() { 
    StringBuffer buffer = new StringBuffer();
	buffer.append("SnapShotPool, id: "+snapShotPoolId+", node: "+snapNodeName+" "+
					 snapScope+ " "+ snapTrigger+
					 " class code = " +snapClassCode+
			 		 " numActive = " + activeRequestList.size()+ 
			 		 " priority = " +priority + 
					 " fetchedIn = "+(fetchT2-fetchT1)+"\r\n"
	);
	return(buffer.toString());
}

public String dumpUserRequests(boolean unwindDetails) {
	StringBuffer buffer = new StringBuffer();
	int i = 0;

	buffer.append("\r\n\tSnapPool userRequestList:");

	if(unwindDetails) {
		synchronized(userRequestList) {
		for(Iterator<Serializable> iter = userRequestList.iterator(); iter.hasNext(); ) {
			SharedSnapRequest shared = (SharedSnapRequest)iter.next();
			buffer.append("\r\n\t(" + i++ +") " + shared.toString());
			buffer.append("\r\n\t" + shared.dumpState());
		}
		}
	}
	else {
		buffer.append(DaqPool.dumpList(userRequestList));
	}
	buffer.append("\r\n");
	return(buffer.toString());

}

public static String dumpPools(	boolean printPoolStats, 
								boolean printUserRequestList, 
								boolean detail, 
								boolean empty, 
								boolean printUserRequestDetail,
								boolean reportSnapShotPoolStats,
								boolean resetSnapShotPoolStats,
								boolean deliverCollectionTrouble
) {


	StringBuffer buffer = new StringBuffer();

	buffer.append("SnapShotPool[entries][details][empty][stats];");
	synchronized(snapPools) {
		for(Iterator<SnapShotPool> iter = snapPools.iterator(); iter.hasNext(); ) {

			SnapShotPool pool = iter.next();
			// Pools without users are listed only when empty is set.
			if(pool.userRequestList.size() == 0 && !empty) continue;
			buffer.append("\r\n\t");
			buffer.append(pool);
			if(deliverCollectionTrouble) {
				buffer.append("\r\n"+pool.collectionTrouble());
			}
			else if(printUserRequestDetail) {
				buffer.append("\r\n"+pool.dumpUserRequests(false));
			}
			if(deliverCollectionTrouble && (pool.snapGetThreads != null) && (pool.snapGetThreads[0] != null)) {
				/*
	 			* list the threads that do plot data retrievals
	 	 		*/
				buffer.append("\r\n\tsSnapGetThreads:");
				for(int i=0; i < pool.snapGetThreads.length; i++) {
					buffer.append("\r\n\t" + pool.snapGetThreads[i]);
				}
			}
			if(deliverCollectionTrouble && (pool.snapGetQueue != null)) {
				buffer.append("\r\n\tQueuedSnapGets:");

				for(QueuedSnapGet snapGet : pool.snapGetQueue) {
					buffer.append("\r\n\t\t"+snapGet.toString());
				}
			}
		}
	}
	if(reportSnapShotPoolStats) {
		buffer.append(reportStatistics());
	}
	buffer.append("\r\n");
	return(buffer.toString());

}

public static String reportStatistics() {
	numSnapReportStatistics++;

	StringBuffer buffer = new StringBuffer();

	buffer.append("\r\nSnapShotPool statistics:");
	// Counters that are zero are left out of the report.
	if (numSnapShotPoolCreations != 0) buffer.append("\r\n\tnumSnapShotPoolCreations: "+numSnapShotPoolCreations);
	if (numSnapCancels != 0) buffer.append("\r\n\tnumSnapCancels: "+numSnapCancels);
	if (numSnapCollectionCompleted != 0) buffer.append("\r\n\tnumSnapCollectionCompleted: "+numSnapCollectionCompleted);
	if (numSnapCollectionCompletedRestarts != 0) buffer.append("\r\n\tnumSnapCollectionCompletedRestarts: "+numSnapCollectionCompletedRestarts);
	if (numSnapCollectionCompletedCancels != 0) buffer.append("\r\n\tnumSnapCollectionCompletedCancels: "+numSnapCollectionCompletedCancels);
	if (numSnapCollectionCompletedFailWaits != 0) buffer.append("\r\n\tnumSnapCollectionCompletedFailWaits: "+numSnapCollectionCompletedFailWaits);
	if (numSnapPoolExists != 0) buffer.append("\r\n\tnumSnapPoolExists: "+numSnapPoolExists);
	if (numSnapPoolCreates != 0) buffer.append("\r\n\tnumSnapPoolCreates: "+numSnapPoolCreates);
	if (numSnapPoolDeleteCheck != 0) buffer.append("\r\n\tnumSnapPoolDeleteCheck: "+numSnapPoolDeleteCheck);
	if (numSnapPoolDeletes != 0) buffer.append("\r\n\tnumSnapPoolDeletes: "+numSnapPoolDeletes);
	if (numSnapDuplicateInserts != 0) buffer.append("\r\n\tnumSnapDuplicateInserts: "+numSnapDuplicateInserts);
	if (numSnapSharedInserts != 0) buffer.append("\r\n\tnumSnapSharedInserts: "+numSnapSharedInserts);
	if (numSnapProcs != 0) buffer.append("\r\n\tnumSnapProcs: "+numSnapProcs);
	if (numSnapProcDeletes != 0) buffer.append("\r\n\tnumSnapProcDeletes: "+numSnapProcDeletes);
	if (numSnapProcSharedDeletes != 0) buffer.append("\r\n\tnumSnapProcSharedDeletes: "+numSnapProcSharedDeletes);
	if (numSnapProcEnd != 0) buffer.append("\r\n\tnumSnapProcEnd: "+numSnapProcEnd);
	if (numSnapProcQuiet != 0) buffer.append("\r\n\tnumSnapProcQuiet: "+numSnapProcQuiet);
	if (numSnapProcDefer != 0) buffer.append("\r\n\tnumSnapProcDefer: "+numSnapProcDefer);
	if (numSnapProcSend != 0) buffer.append("\r\n\tnumSnapProcSend: "+numSnapProcSend);
	if (numSnapReplies != 0) buffer.append("\r\n\tnumSnapReplies: "+numSnapReplies);
	if (numSnapReplyMismatches != 0) buffer.append("\r\n\tnumSnapReplyMismatches: "+numSnapReplyMismatches);
	if (numSnapReplyMessageErrors != 0) buffer.append("\r\n\tnumSnapReplyMessageErrors: "+numSnapReplyMessageErrors);
	if (numSnapReplyHeaderErrors != 0) buffer.append("\r\n\tnumSnapReplyHeaderErrors: "+numSnapReplyHeaderErrors);
	if (numSnapReplyLengthErrors != 0) buffer.append("\r\n\tnumSnapReplyLengthErrors: "+numSnapReplyLengthErrors);
	if (numSnapReplyErrors != 0) buffer.append("\r\n\tnumSnapReplyErrors: "+numSnapReplyErrors);
	if (numSnapPending != 0) buffer.append("\r\n\tnumSnapPending: "+numSnapPending);
	if (numSnapWaitEvent != 0) buffer.append("\r\n\tnumSnapWaitEvent: "+numSnapWaitEvent);
	if (numSnapWaitDelay != 0) buffer.append("\r\n\tnumSnapWaitDelay: "+numSnapWaitDelay);
	if (numSnapWaitCollecting != 0) buffer.append("\r\n\tnumSnapWaitCollecting: "+numSnapWaitCollecting);
	if (numSnapOk != 0) buffer.append("\r\n\tnumSnapOk: "+numSnapOk);
	if (numSnapOtherOk != 0) buffer.append("\r\n\tnumSnapOtherOk: "+numSnapOtherOk);
	if (numSnapFailed != 0) buffer.append("\r\n\tnumSnapFailed: "+numSnapFailed);
	if (numSnapReplyTimeouts != 0) buffer.append("\r\n\tnumSnapReplyTimeouts: "+numSnapReplyTimeouts);
	if (numSnapReplyTimeoutMismatches != 0) buffer.append("\r\n\tnumSnapReplyTimeoutMismatches: "+numSnapReplyTimeoutMismatches);
	if (numSnapReplyTimeoutSetup != 0) buffer.append("\r\n\tnumSnapReplyTimeoutSetup: "+numSnapReplyTimeoutSetup);
	if (numSnapReplyTimeoutSetupDelivered != 0) buffer.append("\r\n\tnumSnapReplyTimeoutSetupDelivered: "+numSnapReplyTimeoutSetupDelivered);
	if (numSnapReplyTimeoutAwaitingDelivered != 0) buffer.append("\r\n\tnumSnapReplyTimeoutAwaitingDelivered: "+numSnapReplyTimeoutAwaitingDelivered);
	if (numSnapServicesAsks != 0) buffer.append("\r\n\tnumSnapServicesAsks: "+numSnapServicesAsks);
	if (numSnapServicesMatches != 0) buffer.append("\r\n\tnumSnapServicesMatches: "+numSnapServicesMatches);
	if (numSnapStartCancel != 0) buffer.append("\r\n\tnumSnapStartCancel: "+numSnapStartCancel);
	if (numSnapStartSetup != 0) buffer.append("\r\n\tnumSnapStartSetup: "+numSnapStartSetup);
	if (numSnapStartSetupErrors != 0) buffer.append("\r\n\tnumSnapStartSetupErrors: "+numSnapStartSetupErrors);
	if (numSnapFailWaitWakes != 0) buffer.append("\r\n\tnumSnapFailWaitWakes: "+numSnapFailWaitWakes);
	if (numSnapFailWaitSkips != 0) buffer.append("\r\n\tnumSnapFailWaitSkips: "+numSnapFailWaitSkips);
	if (numSnapFailWaitProcs != 0) buffer.append("\r\n\tnumSnapFailWaitProcs: "+numSnapFailWaitProcs);
	if (numSnapRestartRequests != 0) buffer.append("\r\n\tnumSnapRestartRequests: "+numSnapRestartRequests);
	if (numSnapRestartRequestErrors != 0) buffer.append("\r\n\tnumSnapRestartRequestErrors: "+numSnapRestartRequestErrors);
	if (numSnapRestartReplies != 0) buffer.append("\r\n\tnumSnapRestartReplies: "+numSnapRestartReplies);
	if (numSnapRestartReplyMismatches != 0) buffer.append("\r\n\tnumSnapRestartReplyMismatches: "+numSnapRestartReplyMismatches);
	if (numSnapRestartReplyErrors != 0) buffer.append("\r\n\tnumSnapRestartReplyErrors: "+numSnapRestartReplyErrors);
	if (numSnapRestartShared != 0) buffer.append("\r\n\tnumSnapRestartShared: "+numSnapRestartShared);
	if (numSnapRestartReplyTimeouts != 0) buffer.append("\r\n\tnumSnapRestartReplyTimeouts: "+numSnapRestartReplyTimeouts);
	if (numSnapRestartReplyTimeoutMismatches != 0) buffer.append("\r\n\tnumSnapRestartReplyTimeoutMismatches: "+numSnapRestartReplyTimeoutMismatches);
	if (numSnapTardy != 0) buffer.append("\r\n\tnumSnapTardy: "+numSnapTardy);
	if (numSnapGetQueueInserts != 0) buffer.append("\r\n\tnumSnapGetQueueInserts: "+numSnapGetQueueInserts);
	if (numSnapGetQueueDeletes != 0) buffer.append("\r\n\tnumSnapGetQueueDeletes: "+numSnapGetQueueDeletes);
	if (numSnapGetQueueEmpty != 0) buffer.append("\r\n\tnumSnapGetQueueEmpty: "+numSnapGetQueueEmpty);
	
	if (lastBadReply != null) buffer.append("\r\n\tlastBadReply: "+lastBadReply);
	if (numBadReply != 0) buffer.append("\r\n\tnumBadReply: "+numBadReply);
	if (numTardyReadyEventAddObserver != 0) buffer.append("\r\n\tnumTardyReadyEventAddObserver: "+numTardyReadyEventAddObserver);
	if (numTardyReadyEventDeleteObserver1 != 0) buffer.append("\r\n\tnumTardyReadyEventDeleteObserver1: "+numTardyReadyEventDeleteObserver1);
	if (numTardyReadyEventDeleteObserver2 != 0) buffer.append("\r\n\tnumTardyReadyEventDeleteObserver2: "+numTardyReadyEventDeleteObserver2);
	if (numPoolDeletedDeleteObserver != 0) buffer.append("\r\n\tnumPoolDeletedDeleteObserver: "+numPoolDeletedDeleteObserver);
	if (numUnmatchedEventDeleteObserver != 0) buffer.append("\r\n\tnumUnmatchedEventDeleteObserver: "+numUnmatchedEventDeleteObserver);
	if (numException != 0) buffer.append("\r\n\tnumException: "+numException);
	if (lastClearedStatistics != null) buffer.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
	if (numSnapReportStatistics != 0) buffer.append("\r\n\tnumSnapReportStatistics: "+numSnapReportStatistics);
	
	buffer.append("\r\n");
	return(buffer.toString());
}

public static void clearStatistics() {
	// numSnapReportStatistics is not reset. Resetting numSnapShotPoolCreations lets pool ids
	// repeat.
	lastClearedStatistics = new Date();
	numSnapShotPoolCreations = 0;
	numSnapCancels = 0;
	numSnapCollectionCompleted = 0;
	numSnapCollectionCompletedRestarts = 0;
	numSnapCollectionCompletedCancels = 0;
	numSnapCollectionCompletedFailWaits = 0;
	numSnapPoolExists = 0;
	numSnapPoolCreates = 0;
	numSnapPoolDeleteCheck = 0;
	numSnapPoolDeletes = 0;
	numSnapDuplicateInserts = 0;
	numSnapSharedInserts = 0;
	numSnapProcs = 0;
	numSnapProcDeletes = 0;
	numSnapProcSharedDeletes = 0;
	numSnapProcEnd = 0;
	numSnapProcQuiet = 0;
	numSnapProcDefer = 0;
	numSnapProcSend = 0;
	numSnapReplies = 0;
	numSnapReplyMismatches = 0;
	numSnapReplyMessageErrors = 0;
	numSnapReplyHeaderErrors = 0;
	numSnapReplyLengthErrors = 0;
	numSnapReplyErrors = 0;
	numSnapPending = 0;
	numSnapWaitEvent = 0;
	numSnapWaitDelay = 0;
	numSnapWaitCollecting = 0;
	numSnapOk = 0;
	numSnapOtherOk = 0;
	numSnapFailed = 0;
	numSnapReplyTimeouts = 0;
	numSnapReplyTimeoutMismatches = 0;
	numSnapReplyTimeoutSetup = 0;
	numSnapReplyTimeoutSetupDelivered = 0;
	numSnapReplyTimeoutAwaitingDelivered = 0;
	numSnapServicesAsks = 0;
	numSnapServicesMatches = 0;
	numSnapStartCancel = 0;
	numSnapStartSetup = 0;
	numSnapStartSetupErrors = 0;
	numSnapFailWaitWakes = 0;
	numSnapFailWaitSkips = 0;
	numSnapFailWaitProcs = 0;
	numSnapRestartRequests = 0;
	numSnapRestartRequestErrors = 0;
	numSnapRestartReplies = 0;
	numSnapRestartReplyMismatches = 0;
	numSnapRestartReplyErrors = 0;
	numSnapRestartShared = 0;
	numSnapRestartReplyTimeouts = 0;
	numSnapRestartReplyTimeoutMismatches = 0;
	numSnapTardy = 0;
	numSnapGetQueueInserts = 0;
	numSnapGetQueueDeletes = 0;
	numSnapGetQueueEmpty = 0;
	
	lastBadReply = null;
	numBadReply = 0;
	numTardyReadyEventAddObserver = 0;
	numTardyReadyEventDeleteObserver1 = 0;
	numTardyReadyEventDeleteObserver2 = 0;
	numPoolDeletedDeleteObserver = 0;
	numUnmatchedEventDeleteObserver = 0;
	numException = 0;
}

public class SnapGetThread extends Thread {
	
	/**
	 * Request that this thread dies
	 */

	boolean	threadExitRequested = false;
	
	/**
	 * Number of times we have asked for data
	 */

	int numSnapGet = 0;
	
	/**
	 * Number of times we have retrieved data
	 */

	int numSnapGot = 0;
	
	/**
	 * Number assigned to this thread
	 */

	int threadNumber = 0;
	
	/*
	 * Most recent QueuedSnapGet
	 */
	QueuedSnapGet nextSnap = null;

	public void shuttingDown() {
		threadExitRequested = true;
	}
	
	public SnapGetThread(int threadNumber) {
		this.threadNumber = threadNumber;
		setName("SnapGetThread_"+this.threadNumber);
	}
	
	public void run() {
		Signaler waitSignal = new Signaler();
		
		for(;;) {	
			if(threadExitRequested || EngineShutdown.shuttingDown()) return;
			// An empty queue is polled every 100 ms; numSnapGetQueueEmpty counts those polls.
			if(snapGetQueue.isEmpty()) {
				numSnapGetQueueEmpty++;

				try {
					Thread.sleep(100L);
				}
				catch(Exception e) {
					System.out.println("snapGetQueue sleep " + e);
				}
				continue;
			}

			while( ! snapGetQueue.isEmpty()) {
				if(threadExitRequested || EngineShutdown.shuttingDown()) return;

				/*
				* we have something to retrieve
				*/
				synchronized(snapGetQueue) {
					if( ! snapGetQueue.isEmpty()) {
						nextSnap = snapGetQueue.removeFirst();
					}
				}
				if(nextSnap != null) {
					numSnapGetQueueDeletes++;

					numSnapGet++;
					Signaler waitSig = new Signaler();
					// fetchT1 and fetchT2 are pool fields. During a fetch their difference in
					// toString spans the previous fetch's end and this one's start.
					fetchT1 = System.currentTimeMillis();
					nextSnap.shared.getSnapShot( 	nextSnap.preTriggerReferencePointNumber,
													nextSnap.armTime, 
													nextSnap.protocol,
													nextSnap.taskName, 
													nextSnap.trunk, 
													nextSnap.node, 
													nextSnap.item,
													nextSnap.feATS,
													nextSnap.feRate,
													nextSnap.feDelay,
													nextSnap.fePoints,
													nextSnap.feArm,
													nextSnap.pool,
													waitSig
					);

					// Retrievals are serialized: the thread waits until getSnapShot signals
					// completion before taking the next entry.
					waitSig.waitForSignal();
					fetchT2 = System.currentTimeMillis();

					numSnapGot++;
				}
			}	
		} 
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SnapGetThread, "+threadNumber+", exit: "+threadExitRequested+
										", get: "+numSnapGet+
										", got: "+numSnapGot+
										", numDeletes: "+numSnapGetQueueDeletes+
										"\r\n\tlast: "+nextSnap
		);
		if(nextSnap != null) buffer.append("\r\n\t"+nextSnap.shared.dumpState());
		return(buffer.toString());	
	}
}
	
/**
 * Class used to queue parameters and objects needed for a single snap get.
 */

class QueuedSnapGet {
	
	private SharedSnapRequest shared;
	private int 	  preTriggerReferencePointNumber;
	private Timestamp armTime;
	private boolean   protocol;
	private int       taskName; 
	private int       trunk; 
	private int       node; 
	private int       item; 
	private int 	  feATS;
	private int 	  feRate;
	private int 	  feDelay;
	private int 	  fePoints;
	private byte[] 	  feArm;
	private SnapShotPool pool;
	/**
	 * Constructing an instance enqueues it at the tail of the enclosing pool's snapGetQueue, so
	 * retrievals run in arrival order.
	 */
	public QueuedSnapGet(  
		SharedSnapRequest shared, 
		int 	  preTriggerReferencePointNumber,
		Timestamp armTime,
		boolean   protocol,
		int       taskName,
		int       trunk,
		int       node,
		int       item,
		int 	  feATS,
		int 	  feRate,
		int 	  feDelay,
		int 	  fePoints,
		byte[] 	  feArm,
		SnapShotPool pool
	) {
		this.shared	=	shared; 
		this.preTriggerReferencePointNumber 	= preTriggerReferencePointNumber;
		this.armTime	=	armTime;
		this.protocol	=	protocol;
		this.taskName	=	taskName ;
		this.trunk		=	trunk	 ;
		this.node		=	node	 ;
		this.item		=	item	 ;
		this.feATS		=	feATS	 ;
		this.feRate		=	feRate	 ;
		this.feDelay	=	feDelay	 ;
		this.fePoints	=	fePoints ;
		this.feArm		=	feArm    ;
		this.pool		=	pool 	 ;
		
		/*
		 * the queue is shared with the threads that dequeue from it
		 */

		synchronized(snapGetQueue) {
			numSnapGetQueueInserts++;
			snapGetQueue.add(this);
		}
	}
	
	public String toString() {
		return("QueuedSnapGet: "+shared+", numInserts: "+numSnapGetQueueInserts);
	}
}
}
