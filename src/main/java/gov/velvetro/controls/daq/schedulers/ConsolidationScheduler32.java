/*
 * Takes one request that reads or sets many devices on a single front end and answers it with one
 * combined Acnet reply. run() decodes the request header and event string, rejects bad or
 * non-local requests, builds one WhatDaq per device entry and queues each in a DaqPool. Each pool
 * then calls receiveData() once per device answer. That method writes the status, plus the data
 * for reads, into a fixed slot of a shared reply buffer and sends the buffer once every device has
 * answered. For MULT requests the buffer is then re-armed by prepareReply for the next cycle. A
 * static list of live schedulers lets the periodic ping check, stopConsolidating and dumpPools
 * reach every pending request, and static counters feed reportStatistics.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.Gets32TimestampContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.MCClockMessage;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
* ConsolidationScheduler32
* <p>
* A scheduler for combining the readings or settings of one front end into one Acnet reply.
*
*/

public class ConsolidationScheduler32 extends DataScheduler implements ReceiveData {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Turns on verbose console tracing in every instance at once; setClassBugs also copies the
	 * value into the inherited bugs flag.
	 */
	private transient static boolean classBugs = false;
	/**
	 * Global switch that receiveData checks before it counts any timestamp mismatch;
	 * enableTimeStampComplaint() and dumpPools can change it at runtime.
	 */
	private transient static boolean enableTimeStampComplaint = true;
	private transient static Date lastClearedStatistics = null;
	private transient static int numReportStatistics = 0;
	private transient static long longestSendReply = 0;
	private transient static long longestReceiveData = 0;
	private transient static int numStopConsolidatingCheck = 0;
	private transient static int numStopConsolidating = 0;
	private transient static int numTimeStampNotEqual = 0;
	private transient static int numSuppressTimeStampComplaint = 0;
	private transient static int numRepeatCompleted = 0;
	
	private transient static int nextThreadId = 0;
	private transient static String lastStopConsolidatingException = null;
	
	/**
	 * Holds every scheduler from its registration in run until its last reply, cancellation or
	 * stopConsolidating. All access locks on the list itself, and readers iterate over a copy.
	 */
	private transient static LinkedList<ConsolidationScheduler32> schedulers = new LinkedList<ConsolidationScheduler32>();
	/**
	 * Created by the first constructor call; after that, one instance serves all schedulers.
	 */
	private transient static InfrequentReplyPingCheck infrequentReplyPingCheck = null;
	private transient static int consolidationProtection = 0;
	
	private transient static int numNotLocalEngine = 0;
	private transient static int numEventFactoryBug = 0;
	private transient static int numGets32Consolidation = 0;
	private transient static int numGets32NotConsolidator = 0;
	private transient static int numGets32Devices = 0;
	private transient static int numSets32Consolidation = 0;
	private transient static int numSets32Devices = 0;
	private transient static int numPoolProcs = 0;
	private transient static int numPoolCancels = 0;
	private transient static int numReceiveData = 0;
	private transient static int numPoolReplies = 0;
	private transient static int numNoFrontEnd = 0;
	private transient static String lastNoFrontEnd = null;
	private transient static int numPushContext = 0;
	private transient static int numPushNullContext = 0;
	private transient static int numnumSendReplyErrorCancel = 0;
	private transient static int numSendReplyError = 0;
	private transient static Date numSendReplyErrorTime = null;

	private transient static int numUnknownTypecode = 0;
	
	/**
	 * Front end address decoded from the request as unsigned values in 0..255; FrontEndStatus and
	 * DaqPool lookups use it.
	 */
	private int feTrunk;
	private int feNode;
	private int numPackets;
	private DataEvent dataEvent;
	private int priority;
	/**
	 * The distinct pools this request uses, in the order first met and with no duplicates;
	 * processing, cancellation and stopConsolidating all walk this list.
	 */
	private LinkedList<DaqPool> daqPools = new LinkedList<DaqPool>();
	/**
	 * Reply buffer reused for every cycle: a 10-byte header, a 24-byte timestamp context, then one
	 * slot per device starting at byte 34.
	 */
	private AcnetMessage reply;
	private final AcnetHeader acnetHeader;
	private gov.velvetro.controls.acnet.AcnetMessage msg;
	private byte typecode;
	private WhatDaq[] whatDaqs;
	/**
	 * replyOffsets[i] is where device i's status (and, for reads, its data) is written; the index
	 * equals the requestId given to its WhatDaq.
	 */
	private int replyOffsets[];
	
	/**
	 * 10 equals the header bytes written by prepareReply (2 + 1 + 1 + 1 + 1 + 4), so the three
	 * 8-byte timestamps fill bytes 10 to 33.
	 */
	private transient final static int contextOffset = 10;
	
	/**
	 * completed and numWaiting are per-cycle state that prepareReply resets. numWaiting counts
	 * devices still unanswered, and the reply goes out when it reaches zero.
	 */
	private boolean[] completed;
	private int numWaiting;
	
	private int countPoolReplies = 0;
	/**
	 * Timestamp of the first answer in the current cycle; later answers in the same cycle are
	 * compared against it.
	 */
	private long firstWaitingMillis = 0;
	private int countTimeStampNotEqual = 0;
	/**
	 * Reset each time a reply is sent; more than 10 mismatches inside one cycle turns complaints
	 * off for this scheduler.
	 */
	private int countTimeStampNotEqualSinceReply = 0;
	private int countRepeated = 0;
	private String lastTimeStampComplaint = null;
	/**
	 * Only ever set to true in this class: for non-repetitive events, slow repeat rates,
	 * multi-packet pools or too many mismatches.
	 */
	private boolean suppressTimeStampComplaint = false;
	private boolean multiplePacketSuppressTimeStampComplaint = false;
	
	private int replySize;	// size of Acnet reply
	private long fromTime;	// when the request was initiated
	/**
	 * Read by the ping check's 20 s idle test and shown by toString; stays 0 until the first reply
	 * or error reply.
	 */
	private long lastTime = 0; // when the last reply status was received
	private AcnetConnection pooler;
	private boolean isSetting = false;
	/**
	 * prepareReply increments this and writes it into the header, so replies are numbered 1, 2, 3
	 * and so on across cycles.
	 */
	private int replySequenceNumber = 0;
	
	
	/**
	 * Only stores the header, message and connection and records the creation time; all parsing
	 * and validation wait until run().
	 */
	public ConsolidationScheduler32(AcnetHeader header, byte typecode, AcnetMessage msg, AcnetConnection pooler, DaqWho daqWho) {
		super(null, null, null, null, null, null);	// intentionally set DataEvents to null
		this.pooler = pooler;
		this.acnetHeader = header;
		this.msg = msg;
		this.typecode = typecode;
		fromTime = System.currentTimeMillis();
		// The first scheduler created builds the shared ping checker, which registers itself on a
		// 90 s DeltaTimeEvent.
		if(infrequentReplyPingCheck == null) {
			infrequentReplyPingCheck = new InfrequentReplyPingCheck();
		}
	}
	
	/**
	* Check for infrequent replies.
	* 
	* Every 90 seconds, sends an interim reply to each pending consolidation
	* with the MULT flag set that has not replied in the last 20 seconds.
	*/
	
	class InfrequentReplyPingCheck implements DataEventObserver {
		DeltaTimeEvent pingCheckEvent = new DeltaTimeEvent(90 * 1000, false);
		
		InfrequentReplyPingCheck() {
			pingCheckEvent.addObserver(this);
		}
		
		public String toString() {
			return "ConsolidationScheduler32 InfrequentReplyPingCheck";
		}
		
		/**
		 * Ignores events other than its own. For each registered MULT scheduler idle for more than
		 * 20000 ms it sends an empty reply with status 0x101. lastTime is not updated here, so a
		 * scheduler that stays idle gets another ping every 90 s.
		 */
		public void update(DataEvent fired, DataEvent active) {
			if(fired == pingCheckEvent) {
				synchronized(schedulers) {
					// The copy is taken while holding the lock, and the sends also happen inside
					// it, so the list cannot change during the scan.
					Iterator<ConsolidationScheduler32> i = new LinkedList<ConsolidationScheduler32>(schedulers).iterator();
					ConsolidationScheduler32 to;
					while(i.hasNext()) {
						to = i.next();
						if((System.currentTimeMillis() - to.lastTime) > 20000) {
							if(to.acnetHeader.isMult()) {
								to.pooler.sendReply(to.acnetHeader, 0x101, null, 0, 0, false);
							}
						}
					}
				}
			}
		}
	}
		
	/**
	 * Reads the request in a fixed order: seven bytes (versions, trunk, node, orderFlag, priority,
	 * repetitive flag), int replySize, shorts numPackets, ftd and event-string length, the event
	 * string, then one entry per device.
	 */
	public void run() {
		
		// Pre-increment numbers the threads _1, _2, and so on; the same counter appears in
		// timestamp complaint text.
		Thread.currentThread().setName("ConsolidationScheduler32_" + ++nextThreadId);
		
		byte majVer = msg.getNextByte();
		byte minVer = msg.getNextByte();
		// Masking keeps the address unsigned, so a byte of 0xFE becomes 254 instead of -2.
		feTrunk = (int)msg.getNextByte()&0xff;
		feNode = (int)msg.getNextByte()&0xff;
		byte orderFlag = msg.getNextByte();
		priority = (int)msg.getNextByte();
		boolean repetitive = true;
		byte repetitiveByte = msg.getNextByte();
		if(repetitiveByte == 0) {
			repetitive = false;
		}
		replySize = msg.getNextInt();
		// Read as a signed short, so a count above 32767 turns negative and is rejected by the
		// size check further down.
		numPackets = (int)msg.getNextShort();
		short ftd = msg.getNextShort();
		short buffLen = msg.getNextShort();
		int eventIndex = msg.getIndex();
		String newBuff;
		// new String throws when buffLen is negative or runs past the message. The handler dumps
		// the bytes read so far in hex and sends an error reply before the scheduler is ever
		// registered.
		try {
			newBuff = new String(msg.getMessage(), eventIndex, (int)buffLen).trim();
		} catch(Exception e) {
			System.out.println("ConsolidationScheduler32 bad event string: typecode:" + typecode + " feTrunk:" + feTrunk + " feNode:" + feNode + " replySize:" + replySize + " numPackets:" + numPackets + " ftd:" + ftd + " eventStringLength:" + buffLen + " acnetHeader:" + acnetHeader);
			byte[] body = msg.getMessage();
			for(int i = 0; i < msg.getIndex(); ++i) {
				System.out.printf("%02x ", body[i]);
			}
			System.out.println();
			pooler.sendReply(acnetHeader, -3262, null, 0, 0, true);
			return;
		}
		if(classBugs) {
			System.out.println("ConsolidationScheduler32, DataEvent terseString: " + newBuff + ", priority: " + priority + ", majVer: " + majVer + ", minVer: " + minVer + ", orderFlag" + orderFlag);
		}

		try {
			dataEvent = DataEventFactory.stringToEvent(newBuff);
			// A request without the MULT header or with a repetitive byte of 0 makes the event
			// fire only once.
			if ((!acnetHeader.isMult()) || (repetitive==false)) {
				dataEvent.setNotRepetitive();
			}
		} catch (Exception e) {
			System.out.println("ConsolidationScheduler32 zero length reply DataEventFactory"
				+ ", " + newBuff + " " + e);
			numEventFactoryBug++;
			lastTime = System.currentTimeMillis();
			pooler.sendReply(acnetHeader, -3262, null, 0, 0, true);
			return;
		}
		// If not periodic then suppress all timestamp complaints
		if(dataEvent.isRepetitive() == false) {
			suppressTimeStampComplaint = true;
		}
		// Suppress timestamp complaints on requests slower than once a minute
		if (dataEvent instanceof DeltaTimeEvent) {
			DeltaTimeEvent de = (DeltaTimeEvent)dataEvent;
			// For example a 60000 ms repeat rate suppresses complaints. Rates of 5 ms or less, or
			// of an hour or more, are logged but still accepted.
			if (de.getRepeatRate() >= 60000) {
				suppressTimeStampComplaint = true;
			}
			if (de.getRepeatRate() <= 5 || de.getRepeatRate() >= 1000 * 60 * 60) {
				System.out.println("ConsolidationScheduler32, check repeat rate: " + de + ", from: " + acnetHeader + ", tc: " + typecode);
			}
		}
		// An ftd of -1 in the request means the event's own ftd is used instead.
		if(ftd == -1) {
			ftd = dataEvent.getFTD();
		}
		/*
		* Does the front end exist?
		* If not then return an error status immediately
		* and return.
		*/
		FrontEndStatus frontEndStatus = FrontEndStatus.get(feTrunk, feNode, 0);
		if(frontEndStatus == null) {
			System.out.println("ConsolidationScheduler32, zero length reply no such trunk " + feTrunk + ", node " + feNode + ", requestedBy: " + acnetHeader);
			numNoFrontEnd++;
			lastNoFrontEnd = "trunk: " + feTrunk + ", node: " + feNode;
			lastTime = System.currentTimeMillis();
			pooler.sendReply(acnetHeader, -7679, null, 0, 0, true);
			return;
		}
		
		DAEStatus daeStatus = frontEndStatus.getDAE();
		// Front ends served by another engine get no reply at all from this instance, and the
		// scheduler is never registered.
		if(daeStatus != DAEStatus.getLocalEngine()) {
			// not an error, just not our device
			numGets32NotConsolidator++;
			return;
		}
		
		// This check runs after the front end tests, so negative sizes for a front end served
		// elsewhere are dropped silently without an error reply.
		if(numPackets < 0 || replySize < 0) {
			System.out.println("ConsolidationScheduler32 zero length reply bad request size, numPackets: " + numPackets + ", replySize: " + replySize + ", from: " + acnetHeader);
			lastTime = System.currentTimeMillis();
			pooler.sendReply(acnetHeader, -3262, null, 0, 0, true);
			return;
		}
		
		// Skips past the event string so the next read lands on the first device entry.
		msg.setGetIndex(eventIndex + (int)buffLen);
		
		DaqPool pool = null;
		
		if(classBugs) {
			System.out.println("Creating new ConsolidationScheduler32 for typecode " + typecode + " from " + acnetHeader);
		}
		
		// Typecode 1 with orderFlag 0 is the read path. Typecode 1 with orderFlag 1, or typecode
		// 2, is the setting path. Any other combination is rejected.
		if(typecode == 1 && orderFlag == 0) {	// gets32
			numGets32Consolidation++;
			reply = new AcnetMessage(replySize);		// create reply message buffer
			// If the buffer cannot hold replySize bytes, an error reply is sent and run returns
			// before registering or queuing anything.
			if(reply.getMessageSize() < replySize) {
				System.out.println("ConsolidationScheduler, asked for: " + replySize + ", got: " + reply.getMessageSize());
				pooler.sendReply(acnetHeader, -5822, null, 0, 0, false);
				return;
			}
			whatDaqs = new WhatDaq[numPackets];				// create array of WhatDaq's
			completed = new boolean[numPackets];			// create array of booleans indicating completed packets
			replyOffsets = new int[numPackets];				// create array of buffer offsets
			// 34 is the 10-byte header plus the 24-byte context, so the first device slot starts
			// right where prepareReply leaves the put index.
			int replyOffset = 34;
			byte[] settings = new byte[8];
			boolean allSupportServices = true;
			prepareReply();
			synchronized(schedulers) { 
				schedulers.add(this);	// must add this before sending off a request
			}
			if(classBugs) {
				System.out.println("consolidating, number requests: " + numPackets);
			}
			for(int i = 0; i < numPackets; ++i) {
				numGets32Devices++;
				// The low 24 bits give di and the top 8 bits give pi through an arithmetic shift.
				// For example 0x8A000123 yields di 0x123 and pi -118.
				int aux = msg.getNextInt();
				int di = aux & 0xffffff;
				int pi = aux>>24;
				msg.getNextBytes(settings, 8);
				// The slot offset is recorded before replyOffset moves on to the next device.
				replyOffsets[i] = replyOffset;
				int dataLength = msg.getNextInt();
				int offset = msg.getNextInt();
				
				whatDaqs[i] = new WhatDaq(di,
										  pi,
										  "CNSLDATR",	// knobname
										  feTrunk,
										  feNode,
										  0,			// controllerIndex
										  dataLength,
										  offset,
										  0,			// number of samples
										  1,			// events
										  consolidationProtection,
										  settings,
										  ftd,
										  0,			// list order
										  i,			// request id
										  this,		// instance of ReceiveData
										  this, // context object
										  null);
				if(classBugs) {
					System.out.println("consolidating " + whatDaqs[i]);
				}
				// The pool is looked up only while every pool so far supports services; once one
				// does not, later entries reuse that last pool.
				if(allSupportServices) {
					pool = DaqPool.getPool(feTrunk, feNode, FrontEndServices.serviceId(whatDaqs[i]), dataEvent, false);
					if(pool == null) {
						System.out.println("ConsolidationScheduler32 zero length reply checkService, no pool, trunk " + feTrunk + ", node " + feNode + ", di: " + di + ", pi: " + pi + ", from: " + acnetHeader);
						// Earlier entries may already be queued, so they are cancelled from every
						// pool gathered so far before the error reply.
						cancelDataCollection(false, 0);
						lastTime = System.currentTimeMillis();
						pooler.sendReply(acnetHeader, -3518, null, 0, 0, true);
						return;
					}
					if(pool.supportsServices() == false) {
						allSupportServices = false;
					}
					if(daqPools.contains(pool) == false) {
						daqPools.add(pool);
					}
				}
				// Each read slot is a 2-byte status plus data padded to an even length. With
				// dataLength 5, 8 bytes are reserved and with 6, also 8; two such devices get
				// offsets 34 and 42.
				replyOffset += (dataLength&1)==0?dataLength+2:dataLength+2+1;
				
				// put the request into the DaqPool
				pool.insertUserRequest(whatDaqs[i], priority);
			}
		} else if((typecode == 1 && orderFlag == 1) || typecode == 2) {	// sets32(A)
			numSets32Consolidation++;
			isSetting = true;
			reply = new AcnetMessage(replySize);		// create reply message buffer
			if(reply.getMessageSize() < replySize) {
				System.out.println("ConsolidationScheduler, asked for: " + replySize + ", got: " + reply.getMessageSize());
				pooler.sendReply(acnetHeader, -5822, null, 0, 0, false);
				return;
			}
			whatDaqs = new WhatDaq[numPackets];				// create array of WhatDaq's
			completed = new boolean[numPackets];			// create array of booleans indicating completed packets
			replyOffsets = new int[numPackets];				// create array of buffer offsets
			int replyOffset = 34;
			byte[] settings = new byte[8];
			boolean allSupportServices = true;
			synchronized(schedulers) {
				schedulers.add(this);
			}
			prepareReply();
			if(classBugs) {
				System.out.println("consolidating " + pool + ", number requests " + numPackets);
			}
			for(int i = 0; i < numPackets; ++i) {
				numSets32Devices++;
				int aux = msg.getNextInt();
				int di = aux & 0xffffff;
				int pi = aux>>24;
				msg.getNextBytes(settings, 8);
				int dataLength = msg.getNextInt();
				int offset = msg.getNextInt();
				// The length must be non-negative and fit in the bytes left in the request;
				// otherwise queued entries are cancelled and an error reply is sent.
				if(dataLength < 0 || dataLength > msg.getMessage().length - msg.getIndex()) {
					System.out.println("ConsolidationScheduler32 zero length reply bad setting length: " + dataLength + ", trunk " + feTrunk + ", node " + feNode + ", di: " + di + ", pi: " + pi + ", from: " + acnetHeader);
					cancelDataCollection(false, 0);
					lastTime = System.currentTimeMillis();
					pooler.sendReply(acnetHeader, -3262, null, 0, 0, true);
					return;
				}
				byte[] value = new byte[dataLength];
				msg.getNextBytes(value, dataLength);
				// Odd-length setting values carry one pad byte in the request, which is read and
				// dropped to keep the next entry aligned.
				if((dataLength%2)!=0) {
					msg.getNextByte();		// even up value message
				}
				whatDaqs[i] = new WhatDaq(di,
										  pi,
										  "CNSLDATR",	// knobname
										  feTrunk,
										  feNode,
										  0,			// controllerIndex
										  dataLength,
										  offset,
										  0,			// number of samples
										  1,			// events
										  consolidationProtection,
										  settings,
										  ftd,
										  0,			// list order
										  i,			// request id
										  this,		// instance of ReceiveData
										  this, // context object
										  null);
				whatDaqs[i].setIsSetting(true);
				// An AcnetException from settingData is swallowed, and the WhatDaq is still
				// queued.
				try {
					whatDaqs[i].settingData(value);
				} catch(AcnetException e) {
				}
				if(allSupportServices) {
					pool = DaqPool.getPool(feTrunk, feNode, FrontEndServices.serviceId(whatDaqs[i]), dataEvent, true);
					if(pool == null) {
						System.out.println("ConsolidationScheduler32 zero length reply checkService, no setting pool, trunk " + feTrunk + ", node " + feNode + ", di: " + di + ", pi: " + pi + ", from: " + acnetHeader);
						cancelDataCollection(false, 0);
						lastTime = System.currentTimeMillis();
						pooler.sendReply(acnetHeader, -3518, null, 0, 0, true);
						return;
					}
					if(pool.supportsServices() == false) {
						allSupportServices = false;
					}
					if(daqPools.contains(pool) == false) {
						daqPools.add(pool);					
					}
				}
				if(classBugs) {
					System.out.println("consolidating " + whatDaqs[i]);
				}
				// Setting slots hold only a 2-byte status, so three devices use offsets 34, 36 and
				// 38.
				replyOffsets[i] = replyOffset;
				replyOffset += 2;
				
				// put the request into the DaqPool
				pool.insertUserRequest(whatDaqs[i], priority);
			}
		} else {	// unknown typecode
			numUnknownTypecode++;
			System.out.println(this + " zero length reply unknown typecode: " + typecode + ", orderFlag: " + orderFlag);
			lastTime = System.currentTimeMillis();
			pooler.sendReply(acnetHeader, -3774, null, 0, 0, true);
			return;
		}
		if(classBugs) {
			System.out.println(this + " process new requests");
		}
		// Each pool processes its queued requests only after every entry has been inserted. A
		// multi-packet pool under a DeltaTimeEvent turns off timestamp complaints for this
		// scheduler.
		for(DaqPool onePool : daqPools) {
			onePool.processUserRequests(false);
			if((onePool.isMultiplePackets() == true) && (dataEvent instanceof DeltaTimeEvent)) {
				multiplePacketSuppressTimeStampComplaint = true;
				suppressTimeStampComplaint = true;
			}
		}
		numPoolProcs++;
	}
	
	/**
	 * Removes this scheduler from the shared list, then cancels its requests in every pool and
	 * reprocesses each one. It always returns true, and its arguments are passed straight to
	 * cancelUserRequest.
	 */
	public boolean cancelDataCollection(boolean onlyFromUser, int status) {
		numPoolCancels++;
		synchronized(schedulers) {
			schedulers.remove(this);
		}
		for(DaqPool onePool : daqPools) {
			if(classBugs) {
				System.out.println(" canceling " + this + " ,pool: " + onePool);
			}
			onePool.cancelUserRequest(this, onlyFromUser, status);
			onePool.processUserRequests(false);
		}
		return true;
	}
	
	/**
	 * No action is taken when the pool reports that disposition is complete.
	 */
	public void dispositionComplete() {
	}
	
	public void dispositionRepetitiveComplete() {
	}
	
	/**
	 * Synchronized per instance so that concurrent pool callbacks cannot interleave writes to the
	 * reply buffer or the per-cycle counters.
	 */
	public synchronized void receiveData(WhatDaq sender, int requestId, int status, int daqOffset, byte[] data, Date timeStamp, CollectionContext context, boolean complete) {
	
		numReceiveData++;
	
		// numWaiting still equal to numPackets means this is the first answer of the cycle, so its
		// timestamp becomes the baseline.
		if(numWaiting == numPackets) {
			firstWaitingMillis = timeStamp.getTime();
		} else if(enableTimeStampComplaint && (suppressTimeStampComplaint == false)) {
			// Differences of 100 ms or less are tolerated. With a baseline of 1000, an answer
			// stamped 1150 counts as a mismatch and one stamped 1090 does not.
			if((timeStamp.getTime() != firstWaitingMillis) && (Math.abs(timeStamp.getTime() - firstWaitingMillis) > 100)) {
				++countTimeStampNotEqual;
				++countTimeStampNotEqualSinceReply;
				++numTimeStampNotEqual;
				lastTimeStampComplaint = "ConsolidationScheduler32_" + nextThreadId + ", TSNotEqual, numWaiting: " + numWaiting + ", numPackets: " + numPackets + ", id: " + requestId + ", count: " + countTimeStampNotEqual + ", sinceReply: " + countTimeStampNotEqualSinceReply + ", replies: " + countPoolReplies + ", ts: " + firstWaitingMillis + ", ts: " + timeStamp.getTime() + ", at: " + timeStamp;
				// The 11th mismatch since the last reply turns complaints off and sends an alert
				// mail. Otherwise prepareReply restarts the cycle, discarding earlier answers, and
				// this answer becomes the new baseline.
				if(countTimeStampNotEqualSinceReply > 10) {
					++numSuppressTimeStampComplaint;
					suppressTimeStampComplaint = true;
					System.out.println("ConsolidationScheduler32, suppress timestamp complaint\r\n" + lastTimeStampComplaint + "\n\r\t" + this);
					Monitor.alertEngineMail("Suppressing timestamp complaints", lastTimeStampComplaint + "\n\r\t" + this);
				} else {
					System.out.println("new prepareReply, " + lastTimeStampComplaint + "\n\r\t" + this);
					prepareReply();
					firstWaitingMillis = timeStamp.getTime();
					if(classBugs) {
						System.out.println(lastTimeStampComplaint);
					}
				}
			}
		}

		reply.setPutIndex(replyOffsets[requestId]);		// set offset into buffer for this response
		if(data == null) {
			// When there is no data, a non-negative status is replaced by a fixed error code so
			// the reader sees a failure; a negative status is written as it is.
			if(status >= 0) {	// set DBM error for complete but no data
				reply.putNextShort((short)-12734);
			} else {
				reply.putNextShort((short)status);
			}
		} else {
			try {
				reply.putNextShort((short)status);
				// Settings write only the status. Reads copy sender.getLength() bytes starting at
				// daqOffset into the slot.
				if(!isSetting) {
					reply.putNextBytes(data, daqOffset, sender.getLength());
				}
			} catch(Exception e) {
				System.out.println("ConsolidationScheduler, receiveData whatDaq: " + sender);
				System.out.println("ReplyMessage: " + reply);
				if(data != null) {
					System.out.println("data.length: " + data.length);
				}
			}
		}
		// A second answer for the same device within one cycle is only counted and does not
		// decrement numWaiting.
		if(completed[requestId] == false) {
			completed[requestId] = true;
			if(--numWaiting == 0) {
				numPoolReplies++;
				countPoolReplies++;
				countTimeStampNotEqualSinceReply = 0;
				lastTime = System.currentTimeMillis();
				// The context must be a Gets32TimestampContext or null; any other type throws
				// ClassCastException here.
				pushContext((Gets32TimestampContext)context);
				if(classBugs) {
					if(isSetting) {
						System.out.println("ConsolidationScheduler32, send reply of size: " + replySize);
					}
				}
				// Sends replySize bytes from the buffer whatever the slots hold; lastTime was set
				// just before, so the next lines measure how long the send took.
				int sendStatus = pooler.sendReply(acnetHeader, 0, reply.getMessage(), replySize, 0, false);
				if((System.currentTimeMillis() - lastTime) > longestSendReply) {
					longestSendReply = System.currentTimeMillis() - lastTime;
				}
				// A failed send is only recorded in the statistics; the scheduler stays
				// registered.
				if(sendStatus != 0) {
					if(classBugs) {
						System.out.println("pooler.sendReply error: " + Integer.toHexString((sendStatus & 0xffff)));
					}
					numnumSendReplyErrorCancel++;
					numSendReplyError = sendStatus;
					numSendReplyErrorTime = new Date();
				}
				// A non-MULT request is finished after its first complete reply. A MULT request
				// re-arms the buffer, which also bumps the sequence number for the next cycle.
				if(acnetHeader.isMult() == false) {
					synchronized(schedulers) {
						schedulers.remove(this);
					}
				} else {
					prepareReply();
				}
			}
		} else {
			numRepeatCompleted++;
			countRepeated++;
		}
		// Tracks the largest delay between a data timestamp and its arrival here.
		if((System.currentTimeMillis() - timeStamp.getTime()) > longestReceiveData) {
			longestReceiveData = System.currentTimeMillis() - timeStamp.getTime();
		}
	}
	
	/**
	 * Starts a new cycle: every device is marked unanswered and the fixed header is rewritten. The
	 * put index is left at 34, the first device slot.
	 */
	private void prepareReply() {
		
		numWaiting = numPackets;
		for(int i = 0; i < numPackets; ++i) {
			completed[i] = false;
		}
		reply.setPutIndex(0);
		reply.putNextShort((short)0);	// status already set
		reply.putNextByte((byte)1);		// mode = RPC
		reply.putNextByte((byte)1);		// grunch bytes
		reply.putNextByte((byte)0);		// error bits = 0
		reply.putNextByte((byte)0);		// number bytes = Acnet
		reply.putNextInt(++replySequenceNumber);
		
		// leave room for the timestamp context
		reply.setPutIndex(reply.getPutIndex()+24);
	}
	
	/**
	 * Fills the 24-byte gap that prepareReply skipped, at bytes 10 to 33. Without a context, cycle
	 * times are derived from the local clock and the reply time is now.
	 */
	private void pushContext(Gets32TimestampContext context) {
		reply.setPutIndex(contextOffset);
		
		if(context != null) {
			++numPushContext;
			reply.putNextLong(context.getCycleTimestamp());
			reply.putNextLong(context.getCollectionTimestamp());
			reply.putNextLong(context.getReplyTimestamp());
		} else {
			++numPushNullContext;
			reply.putNextLong(MCClockMessage.getCycleMillis(System.currentTimeMillis()));
			reply.putNextLong(MCClockMessage.getCycleMillis(System.currentTimeMillis()));
			reply.putNextLong(System.currentTimeMillis());
		}
	}
	
	/**
	 * Lists the pools, the creation time and, once any reply has gone out, the time of the last
	 * one.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Consolidation Scheduler,");
		for(DaqPool pool : daqPools) {
			sb.append(" " + pool);
		}
		sb.append("\n\r\t\tfrom: " + new Date(fromTime));
		if(lastTime != 0) {
			sb.append(", lastPacket: " + new Date(lastTime));
		}
		return sb.toString();
	}
	
	/**
	 * Any exception, such as arrays not yet allocated by run, ends the report early with a marker
	 * instead of propagating.
	 */
	public String consolidationScheduler32Report(boolean packets, boolean buff) {
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("\r\n\r\n\tConsolidationScheduler32, node: " + Integer.toHexString((feTrunk&0xff)) + Integer.toHexString((feNode&0xff)) + ", event: " + dataEvent.toTerseString() + ", num: " + numPackets + ", priority: " + priority + ", replies: " + countPoolReplies + ", suppressTSComplaint: " + suppressTimeStampComplaint);
			if(multiplePacketSuppressTimeStampComplaint) {
				sb.append(", multiplePackets");
			}
			if(countTimeStampNotEqual != 0) {
				sb.append(", tsNotQ: " + countTimeStampNotEqual);
			}
			if(lastTimeStampComplaint != null) {
				sb.append("\r\n\t" + lastTimeStampComplaint);
			}
			sb.append("\r\n\tfor: " + acnetHeader + "\r\n\tpool: " + toString() + ", numWaiting: " + numWaiting);
			if(packets) {
				for(int i = 0; i < numPackets; ++i) {
					sb.append("\r\n\t" + whatDaqs[i]);
					if(completed != null) {
						sb.append(", completed: " + completed[i]);
					}
				}
			}
		} catch(Exception e) {
			sb.append("\r\n\tcaughtException");
		}
		return sb.toString();
	}
	
	/**
	 * Also sets the inherited bugs flag, so tracing in the base class follows this switch.
	 */
	public static void setClassBugs(boolean value) {
		classBugs = value;
		bugs = classBugs;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	public static void enableTimeStampComplaint(boolean value) {
		enableTimeStampComplaint = value;
	}
	
	/**
	* Goes through the list of pending consolidations, cancels
	* the ones using any of the given DaqPools and sends them
	* an error reply.
	* @param listedPools List of DaqPools that this caller
	* knows about and thinks are dead.
	*/
	public static void stopConsolidating(List<DaqPool> listedPools) {
		// Works on a copy taken under the lock. Each scheduler sharing at least one pool with
		// listedPools has its requests cancelled in all its pools (without reprocessing), gets an
		// error reply and is removed. An exception is stored and ends the scan.
		numStopConsolidatingCheck++;
		try {
			Iterator<ConsolidationScheduler32> i;
			synchronized(schedulers) {
				i = new LinkedList<ConsolidationScheduler32>(schedulers).iterator();
			}
			ConsolidationScheduler32 one = null;
			boolean complain = false;
			while(i.hasNext()) {
				one = i.next();
				complain = false;
				for(DaqPool check : one.daqPools) {
					if(listedPools.contains(check)) {
						complain = true;
					}
				}
				if(complain) {
					numStopConsolidating++;
					for(DaqPool killPool : one.daqPools) {
						killPool.cancelUserRequest(one, false, 0);
					}
					one.lastTime = System.currentTimeMillis();
					System.out.println("ConsolidationScheduler32, stopConsolidating " + one);
					one.pooler.sendReply(one.acnetHeader, -3006, null, 0, 0, true);
					synchronized(schedulers) {
						schedulers.remove(one);
					}
				}
				
			}
		} catch(Exception e) {
			lastStopConsolidatingException = "ConsolidationScheduler32 " + e;
			System.out.println(lastStopConsolidatingException);
			e.printStackTrace();
		}
	}
	
	/**
	* Returns a string showing all the active consolidations.
	*/
	public static String dumpPools(boolean enableComplaint, boolean disableComplaint, boolean showContext, boolean showContextStatistics, boolean showEntries, boolean showCurrentStatistics, boolean showClock, boolean showPings) {
		// Setting both enableComplaint and disableComplaint, or neither, leaves the global switch
		// unchanged; only one of them alone changes it.
		if(enableComplaint && !disableComplaint) {
			enableTimeStampComplaint = true;
		}
		if(disableComplaint && !enableComplaint) {
			enableTimeStampComplaint = false;
		}
		if(enableComplaint || disableComplaint) {
			System.out.println("ConsolidationScheduler32, enableTimeStampComplaint: " + enableTimeStampComplaint);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("ConsolidationScheduler32[entries][stats][ping:on][clock:off]\r\n");
		sb.append("\t" + schedulers.size() + " schedulers ");
		// Entries are reported from a copy taken under the lock, so registrations during the dump
		// don't disturb iteration.
		if(showEntries) {
			Iterator<ConsolidationScheduler32> i;
			synchronized(schedulers) {
				i = new LinkedList<ConsolidationScheduler32>(schedulers).iterator();
			}
			ConsolidationScheduler32 one = null;
			while(i.hasNext()) {
				one = i.next();
				sb.append(one.consolidationScheduler32Report(true, false));
			}
		}
		if(showCurrentStatistics) {
			sb.append(reportStatistics());
		}
		sb.append("\r\n");
		return sb.toString();
	}
	
	/**
	 * Only non-zero counters are printed, apart from enableTimeStampComplaint, which always is.
	 * The call counts itself before building the text, so the count shown includes this call.
	 */
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nConsolidationScheduler32:");
		if(numNotLocalEngine != 0) {
			sb.append("\r\n\tnumNotLocalEngine: " + numNotLocalEngine);
		}
		if(numEventFactoryBug != 0) {
			sb.append("\r\n\tnumEventFactoryBug: " + numEventFactoryBug);
		}
		if(numGets32Consolidation != 0) {
			sb.append("\r\n\tnumGets32Consolidation: " + numGets32Consolidation);
		}
		if(numGets32NotConsolidator != 0) {
			sb.append("\r\n\tnumGets32NotConsolidator: " + numGets32NotConsolidator);
		}
		if(numGets32Devices != 0) {
			sb.append("\r\n\tnumGets32Devices: " + numGets32Devices);
		}
		if(numSets32Consolidation != 0) {
			sb.append("\r\n\tnumSets32Consolidation: " + numSets32Consolidation);
		}
		if(numSets32Devices != 0) {
			sb.append("\r\n\tnumSets32Devices: " + numSets32Devices);
		}
		if(numPoolProcs != 0) {
			sb.append("\r\n\tnumPoolProcs: " + numPoolProcs);
		}
		if(numPoolCancels != 0) {
			sb.append("\r\n\tnumPoolCancels: " + numPoolCancels);
		}
		if(numReceiveData != 0) {
			sb.append("\r\n\tnumReceiveData: " + numReceiveData);
		}
		if(numPoolReplies != 0) {
			sb.append("\r\n\tnumPoolReplies: " + numPoolReplies);
		}
		if(numNoFrontEnd != 0) {
			sb.append("\r\n\tnumNoFrontEnd: " + numNoFrontEnd);
		}
		if(lastNoFrontEnd != null) {
			sb.append("\r\n\tlastNoFrontEnd: " + lastNoFrontEnd);
		}
		if(numUnknownTypecode != 0) {
			sb.append("\r\n\tnumUnknownTypecode: " + numUnknownTypecode);
		}
		if(numnumSendReplyErrorCancel != 0) {
			sb.append("\r\n\tnumnumSendReplyErrorCancel: " + numnumSendReplyErrorCancel);
		}
		if(numSendReplyError != 0) {
			sb.append("\r\n\tnumSendReplyError: " + Integer.toHexString((numSendReplyError & 0xffff)));
		}
		if(numSendReplyErrorTime != null) {
			sb.append("\r\n\tnumSendReplyErrorTime: " + numSendReplyErrorTime);
		}
		if(longestSendReply != 0) {
			sb.append("\r\n\tlongestSendReply: " + longestSendReply);
		}
		if(longestReceiveData != 0) {
			sb.append("\r\n\tlongestReceiveData: " + longestReceiveData);
		}
		if(numStopConsolidatingCheck != 0) {
			sb.append("\r\n\tnumStopConsolidatingCheck: " + numStopConsolidatingCheck);
		}
		if(numStopConsolidating != 0) {
			sb.append("\r\n\tnumStopConsolidating: " + numStopConsolidating);
		}
		if(lastStopConsolidatingException != null) {
			sb.append("\r\n\tlastStopConsolidatingException: " + lastStopConsolidatingException);
		}
		if(numPushContext != 0) {
			sb.append("\r\n\tnumPushContext: " + numPushContext);
		}
		if(numPushNullContext != 0) {
			sb.append("\r\n\tnumPushNullContext: " + numPushNullContext);
		}
		if(numTimeStampNotEqual != 0) {
			sb.append("\r\n\tnumTimeStampNotEqual: " + numTimeStampNotEqual);
		}
		if(numRepeatCompleted != 0) {
			sb.append("\r\n\tnumRepeatCompleted: " + numRepeatCompleted);
		}
		if(numSuppressTimeStampComplaint != 0) {
			sb.append("\r\n\tnumSuppressTimeStampComplaint: " + numSuppressTimeStampComplaint);
		}
		sb.append("\r\n\tenableTimeStampComplaint: " + enableTimeStampComplaint);
		if(lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if(numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		sb.append("\r\n");
		return sb.toString();
	}
	
	/**
	 * Resets every counter except numReportStatistics and leaves the enableTimeStampComplaint
	 * switch untouched; the reset time is shown by reportStatistics.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numNotLocalEngine = 0;
		numEventFactoryBug = 0;
		numGets32Consolidation = 0;
		numGets32NotConsolidator = 0;
		numGets32Devices = 0;
		numSets32Consolidation = 0;
		numSets32Devices = 0;
		numPoolProcs = 0;
		numPoolCancels = 0;
		numReceiveData = 0;
		numPoolReplies = 0;
		numNoFrontEnd = 0;
		lastNoFrontEnd = null;
		numUnknownTypecode = 0;
		numnumSendReplyErrorCancel = 0;
		numSendReplyError = 0;
		numSendReplyErrorTime = null;
		longestSendReply = 0;
		longestReceiveData = 0;
		numStopConsolidatingCheck = 0;
		numStopConsolidating = 0;
		lastStopConsolidatingException = null;
		numPushContext = 0;
		numPushNullContext = 0;
		numTimeStampNotEqual = 0;
		numRepeatCompleted = 0;
		numSuppressTimeStampComplaint = 0;
	}
	
}
