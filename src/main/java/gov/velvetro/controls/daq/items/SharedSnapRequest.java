/*
 * Collects one snapshot of a device for several user snapshot requests and hands each result to
 * all of them. For front-end collection, getSnapShot builds an ACNET message to the "FTPMAN" task
 * and getSnapShotPacket asks for up to 512 points at a time. replyReceive decodes the time words,
 * scales the raw values and calls getSnapShotPacket again, until the maximum is reached or the
 * front end reports end of data; replyTimeout and deliverError end the collection with an error
 * status. For pool collection, collectPoolData builds local DaqJobs over collection events, update
 * reacts to arming and duration events, SnapPoolDevice queues readings in a 4096-slot buffer, and
 * sendPlotData hands them out. Both paths end in plotData, which delivers to each registered user
 * whose rearm allows it and drops users marked for deletion.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.PlotDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.PlotClassCode;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.SnapShotPool;
import gov.velvetro.controls.daq.snap.TimeStamper;
import gov.velvetro.controls.daq.snap.Trigger;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.Signaler;

import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SharedSnapRequest extends SnapRequest implements AcnetReply, PlotCallback, DataEventObserver { 
	private static final long serialVersionUID = 1L;	
	private static boolean classBugs = false;			// class debugging
	private static boolean poolBugs = false;			// pool debugging
	private static boolean oneBigComplaintOk = true; 	// make just one complaint
	/**
	 * Masks a signed short to its unsigned 16-bit value, so a raw short of -1 becomes 65535; it is
	 * also used to print statuses as unsigned hex.
	 */
	private static final int MAKE_UNSIGNED_SHORT = 0xffff;
	 
		/* statistics */ 
	private static transient int numRequests = 0;
	/**
	 * The counters and last-message strings below are static, so they add up over every instance
	 * in the process; reportStatistics prints only the nonzero or non-null ones, and
	 * clearStatistics resets them.
	 */
	private static transient int numPlotData = 0;
	private static transient int numNoRMI = 0;
	private static transient int numRMI = 0;
	private static transient int numConnectException = 0;
	private static transient int numPlotDataException = 0;
	
	private static transient int numGetSnapShot = 0;
	private static transient int numGetSnapShotPacket = 0;
	private static transient int numGetSnapShotSetup = 0;
	private static transient int numGetSnapShotPacketDone = 0;
	private static transient int numTransmitBadStatus = 0;
	private static transient int numReplyTimeout = 0;
	private static transient int numReplyTimeoutRetry = 0;
	private static transient int numReplyTimeoutFail = 0;
	private static transient int numReplyTimeoutMismatch = 0;
	private static transient int numReplyPointsMismatch = 0;
	private static transient int numReplyTruncated = 0;
	private static transient int numReplyReceive = 0;
	private static transient int numReplyEndOfData = 0;
	private static transient int numReplyError = 0;
	private static transient int numReplyOverflow = 0;
	private static transient int numCollectPoolData = 0;
	private static transient int numCollectJobRunning = 0;
	private static transient int numStartCollection = 0;
	private static transient int numStartCollectionJobFail = 0;
	private static transient int numStopCollection = 0;
	private static transient int numStopCollectionJobFail = 0;
	private static transient int numReleaseEvent = 0;
	private static transient int numLastCall = 0;
	private static transient int numSendPlotData = 0;
	private static transient int numNotContinuousMode = 0;
	private static transient int numContinuousMode = 0;
	private static transient int numReading = 0;
	private static transient int numReadingCollecting = 0;
	private static transient int numReadingError = 0;
	private static transient int numReportStatistics = 0;
	private static transient String lastReplyError = null;
	private static transient String lastReplyPointsMismatch = null;
	private static transient String lastReplyOverflow = null;
	private static transient String lastStartCollectionJobFail = null;
	private static transient String lastStopCollectionJobFail = null;
	private static transient String lastPlotDataException = null;
	private static transient String lastTransmitBadStatus = null;
	private static transient String lastReadingError = null;
	private static transient String lastScalingException = null;
	private static transient String lastCollectMsg = null;
	private static transient int numScalingException = 0;
	private static transient int numFutureDateCorrectArmTime = 0;
	private static transient int numTooFarBackupArmTime = 0;
	private static transient int numCollectionInProgress = 0;
	
	/**
	 * Current value and direction of the sweep driven by forcingTimeouts, starting at 250 and
	 * going down.
	 */
	private static int forcingTimeoutsValue = 250;
	private static boolean forcingTimeoutsDecreasing = true;
	/**
	 * Set by clearStatistics and shown by reportStatistics; it stays null until the first clear.
	 */
	private static Date lastClearedStatistics = null;
	
	/**
	 * User requests that share this collection; plotData walks and prunes the list under this
	 * object's lock, and addUser appends under the same lock.
	 */
	private transient List<SnapRequest> snapUsers;
	private boolean active = false;			// exists
	private boolean waitRearm = false;		// arming not ready!
	private boolean waitTrigger = false;	// armed but not triggered
	private boolean waitDelay = false;		// triggered but waiting for delay to elapse
	private boolean waitCollecting = false;	// in collection process
	private boolean ready = false;			// collection has data to send to the user
	private boolean collecting = false; 	// tell plotData that it's expecting data even though it's not done
	private boolean done = false;			// collection has finished, but we are waiting for rearm of continuous collection
	private boolean tardy = false;			// data point from FE arrived late
	
	/**
	 * Copied from the class code at construction; when true, each point in a reply has a 16-bit
	 * time word before its value, which adds 2 to pointSize.
	 */
	private boolean timeStamps = true;
	private int bufferSize;
	/**
	 * Result buffers for one collection, sized in getSnapShot and filled at index nextPoint + j by
	 * replyReceive; microSecs and nanoSecs together hold each point's absolute time.
	 */
	private double[] values = null;
	private long[] microSecs = null;
	private short[] nanoSecs = null;
	/**
	 * Taken from the first reply packet: firstTime is the raw 16-bit time word, and firstIndex is
	 * the arm index divided by the raw width.
	 */
	private int firstTime;
	private int firstIndex;
	private Timestamp armTime;
	/**
	 * Absolute base in nanoseconds that the 16-bit time words are added to; previous holds the
	 * last word scaled to nanoseconds, so a decrease can be seen as a wrap.
	 */
	private long baseTime02;
	private long previous;
	/**
	 * Running time of the current point in nanoseconds; without time words it grows by deltaNanos
	 * per point.
	 */
	private long nanos = 0;
	private long deltaNanos = 0;
	private boolean newProtocol;
	private boolean bigRawData;
	/**
	 * Bytes per point in a reply: 2 or 4 for the raw value, plus 2 with time words, e.g. 6 for
	 * 4-byte data with time words.
	 */
	private int pointSize;
	private Scalable pdb;
	private int itemNumber; 
	private int feTrunk;
	private int feNode;
	private int feATS = 0;
	private int feRate = 0;
	private int feDelay = 0;
	private int fePoints = 0;
	private byte[] feArm = null;
	/**
	 * Index in the result buffers where the next packet's points go; -1 means the first packet
	 * still has to deliver its header point.
	 */
	private int nextPoint;
	/**
	 * Points asked for in the outstanding packet; a smaller count in the reply marks the last
	 * packet.
	 */
	private transient int numberToRetrieve;
	/**
	 * Points still allowed for this collection; it drops by one when the header point is consumed.
	 */
	private int maxNumberPoints;
	private int numberCollected;
	/**
	 * Position in collectMsg just after the fixed header; each packet rewrites the item number and
	 * point count from here.
	 */
	private int msgPutIndex;
	private SnapShotPool snapShotPool;
	private Signaler snapIsCollected = null;
	/**
	 * Set while a front-end collection is under way; getSnapShot refuses a second collection until
	 * getSnapShotPacket or deliverError clears it.
	 */
	private AcnetMessage collectMsg = null;
	/**
	 * The outstanding request; replies and timeouts for any other request object are treated as
	 * stale, and it is cleared before the next packet is sent.
	 */
	private AcnetConnection.AcnetSendRequest acnetRequest;
	
	/**
	 * One engine DAQ user, shared by all instances for pool collection jobs and created on first
	 * use.
	 */
	private static DaqUser daqUser = null;
	/**
	 * Capacity of the pool ring buffers; pool readings past it wrap in continuous mode and force a
	 * flush in triggered mode.
	 */
	private static final int QUEUE_LEN = 4096;
	private SnapPoolDevice poolDevice = null;
	private AcceleratorDevicesItem poolItem = null;
	private transient List<DataEvent> observedEvents = null;
	private transient List<DataEvent> armingEvents = null;
	private transient List<DataEvent> collectionEvents = null;
	private transient List<DaqJob> collectionJobs = null;
	/**
	 * Pool sample buffers, allocated only for pool class codes; queuedError keeps the last nonzero
	 * reading status for the next flush.
	 */
	private long[] queuedMicroSecs = null;
	private short[] queuedNanoSecs = null;
	private double[] queuedValues = null;
	private int queuedError;
	/**
	 * numQueued is the next write slot; numSamples counts every good reading in continuous mode,
	 * so sendPlotData can tell whether the ring has wrapped.
	 */
	private int numQueued = 0;
	private int numSamples = 0;
	/**
	 * Upper limit on the points delivered per pool collection, taken from the scope's number of
	 * points.
	 */
	private int durationMaxPoints = QUEUE_LEN;
	@SuppressWarnings("unused")
	private boolean singleCollectionJob = false;
	/**
	 * True when the trigger arms immediately: the jobs run before the arming event, and the newest
	 * points are taken from the ring.
	 */
	private boolean continuousMode = false;
	/**
	 * Event that ends a pool collection; sendPlotData detaches from it and sets it to null.
	 */
	private DataEvent durationEndingEvent = null;
	private boolean thisBugs = false;
	private int sumReplyTimeouts = 0;
	private int r50Name = 0;
	private int countGetSnapShot = 0;
	private int countCollectPoolData = 0;
		
	/**
	 * Passes clones of the device, class code, trigger, scope and rearm to the superclass, with
	 * null as the fifth argument. The establishing callback is built with this object in both
	 * roles, and the timestamp flag is fixed here for all later packet parsing.
	 */
	public SharedSnapRequest(WhatDaq device, ClassCode	plotClass, Trigger trig, SnapScope scope, ReArm rearm) {
		super((WhatDaq) device.clone(), (ClassCode) plotClass.clone(), (Trigger) trig.clone(), (SnapScope) scope.clone(), null, (ReArm) rearm.clone());
		numRequests++;
		this.callback = new PlotEstablishCallback(this, this);
		timeStamps = this.plotClass.hasTimeStamps();
		this.snapUsers = new LinkedList<SnapRequest>();
		this.observedEvents = new LinkedList<DataEvent>();
		// Only pool class codes get ring buffers; collectPoolData writes all three arrays, so pool
		// collection depends on this allocation.
		if (this.plotClass.snapFromPool()) {
			queuedMicroSecs = new long[QUEUE_LEN];
			queuedNanoSecs = new short[QUEUE_LEN];
			queuedValues = new double[QUEUE_LEN];
		}
		active = true;
	}
	
	/**
	 * Delivers one result to every user in snapUsers while holding this object's lock, so addUser
	 * cannot change the list mid-walk. A user flagged for deletion or without a callback is
	 * skipped. Other users get the data only when their rearm is ready and any earliest-collection
	 * time is not after date. The obj argument is not used; the no-RMI path passes the user
	 * request in its place.
	 */
	public void plotData(Object obj, Date date, CollectionContext context, int error, int numReturned, long[] microSeconds, short[] nanos,
		double[] data) {
		numPlotData++;
		if (thisBugs) {
			System.out.println("plotData() " + this);
		}
		synchronized (this) {
			ReArm rearm = null;
			DataSource source = null;
			
			Iterator<SnapRequest> it = snapUsers.iterator();
			SnapRequest userSnapRequest = null;
			
			while (it.hasNext()) {
				userSnapRequest = it.next();
				rearm = userSnapRequest.getReArm();
				// Skipped users still reach the removal check at the end of the loop.
				if (userSnapRequest.delete || (userSnapRequest.callback == null))
					;
				else {
					if (rearm.isReArmReady() && ((rearm.getEarliestCollection() == null)
							|| (rearm.getEarliestCollection().getTime() <= date.getTime()))) {
						// A disabled rearm marks a one-shot user: setDelete is called before
						// delivery, so the user still gets this result.
						if (!rearm.isEnabled()) { // check enabling ??
							userSnapRequest.setDelete();
						}					
						// setRecent is given the date of the data, not the current time.
						rearm.setRecent(date);
						// The user's scheduler, when there is one, supplies the data source that
						// is told about lost connections and completion.
						DataScheduler sch = ((DataScheduler) userSnapRequest.getDevice().sch);
						source = null;
						if (sch != null) {
							source = sch.getDisposition(); 
						}
						// In-process users get the data through noRMICallback; all others go
						// through the remote callback, whose exceptions decide whether the user is
						// kept.
						if (userSnapRequest.getSuppressRMICallback()) {
							numNoRMI++;
							if (classBugs)
								System.out.println("call userSnapRequest.noRMICallback.plotData, " + this);
							userSnapRequest.noRMICallback.plotData(userSnapRequest, date, context, error, numReturned, microSeconds, nanos, data);
						}
						else {
							try {
								numRMI++;
								if (classBugs)
									System.out.println("call userSnapRequest.callback.plotReceive, " + this);
								userSnapRequest.callback.plotReceive(date, context, error, numReturned, microSeconds, nanos, data);
							}
							catch (ConnectException ce) {
								numConnectException++;
								if (classBugs)
									System.out.println("call userSnapRequest.callback.plotReceive, ConnectException " + ce);
								if (source != null) {
									source.connectionLost();
								}
							}
							catch (ConnectIOException ce) {
								numConnectException++;
								if (classBugs)
									System.out.println("call userSnapRequest.callback.plotReceive, ConnectException " + ce);
								if (source != null) {
									source.connectionLost();
								}
							}
							catch (Exception rex) {
								numPlotDataException++;
								lastPlotDataException = rex.toString();
								System.out.println(this + " plotData, plotReceive, Exception - will delete " + rex);
								rex.printStackTrace();
								userSnapRequest.delete = true;		// expunge this request
							}
						}	// if no rmi, else rmi
						// Completion is checked after either delivery path, even when the callback
						// threw.
						if (source != null) {
							source.completionCheck(userSnapRequest.getCompletionParameterId());
						}
					}	// if rearm ready, else not ready
					else {
						// Good data that is not delivered is only logged; if its date is more than
						// 3 minutes (180000 ms) before now, a stack dump shows who triggered the
						// delivery.
						if (error == 0) { 
							System.out.println("SharedSnapRequest, not delivering data " + this + ", " + rearm + ", "
							+ "isRearmReady: " + rearm.isReArmReady());
							if (rearm.getEarliestCollection() != null) {
								System.out.println("\tearliestCollection: " + rearm.getEarliestCollection() + " is after: " + date);
							}
							if ((System.currentTimeMillis() - date.getTime()) > (3*60*1000)) {
								System.out.println("What is triggering this delivery?");
								Thread.dumpStack();
							}
						}
						else {
							System.out.println("SharedSnapRequest, error: " + Integer.toHexString(error & MAKE_UNSIGNED_SHORT) + ", " + this);
						}
					}
				}	// if not delete, else delete
				// Removal goes through the iterator, so users flagged during this pass, including
				// one-shot users just served, are dropped without a concurrent modification error.
				if (userSnapRequest.delete)
					it.remove();
			}	// next user snap request
		}	// all plot data
	}	// plot data

	/**
	 * Starts a front-end collection and sends the first packet request; the reply arrives later
	 * through replyReceive. If collectMsg is still set, another collection is in progress: the
	 * caller's event is signalled at once, and nothing else changes except waitRearm. The feArm
	 * array must hold at least 8 bytes.
	 */
	public void getSnapShot(int requestNumber, Timestamp armTime, boolean newProtocol, int r50Name, int feTrunk, int feNode, int itemNumber,
							int feATS, int feRate, int feDelay, int fePoints, byte[] feArm, SnapShotPool pool, Signaler event) {
		numGetSnapShot++;
		countGetSnapShot++;
		waitRearm = true;
		
		if (collectMsg != null) {
			System.out.println("SharedSnapRequest, collection in progress");
			numCollectionInProgress++;
			try {
				event.signal();
			}
			catch (Exception ex) {
				System.out.println(this + " signal " + snapShotPool + ": " + ex);
				ex.printStackTrace();
			}
			return;
		}
		sumReplyTimeouts = 0;
		// Class codes that skip a point start at -1, so the first packet's header point is
		// consumed without using a buffer slot.
		if (plotClass.skipPoint()) {
			nextPoint = -1;
		}
		else {
			nextPoint = 0;
		}
		if (collectMsg == null) {
			numGetSnapShotSetup++;
			this.armTime = armTime;
			collecting = true;
			this.newProtocol = newProtocol;
			// Four-byte device data uses 32-bit raw words, except when fePoints is exactly 0x4000,
			// which forces 16-bit words.
			if (device.defaultLength == 4)
				bigRawData = true;
			else
				bigRawData = false;
			if (fePoints == (0x4000)) {
				bigRawData = false;
			}
			// Example: 32-bit raw words with time words give 4 + 2 = 6 bytes per point; this size
			// is used to count the points in a reply.
			pointSize = 2;
			if (bigRawData)
				pointSize = 4;
			if (timeStamps)
				pointSize += 2;
			pdb = device.pdb;
			this.itemNumber = itemNumber;
			this.feTrunk = feTrunk;
			this.feNode = feNode;
			this.snapShotPool = pool;
			this.snapIsCollected = event;
			maxNumberPoints = plotClass.getMaxPoints();
			// Message size: 2 for the header, 4 for r50Name, 2 for the item and 2 for the count
			// make 10; the new protocol adds a 4-byte start index for 14.
			int alignedSize = 10;
			if (this.newProtocol)
				alignedSize = 14;		// aligned with index
			collectMsg = new AcnetMessage(alignedSize);
			if (this.newProtocol)
				collectMsg.putNextShort((short) 0x0008);
			else
				collectMsg.putNextShort((short) 0x0004);
			collectMsg.putNextInt(r50Name);
			this.r50Name = r50Name;
			// Everything before this index stays the same for the whole collection; each packet
			// rewinds here and rewrites the rest.
			msgPutIndex = collectMsg.getPutIndex();
			lastCollectMsg = "msgPutIndex: " + msgPutIndex + ", numGetSnapShotSetup: " + numGetSnapShotSetup + " at "
							+ new Date();
			this.feATS = feATS;
			this.feRate = feRate;
			this.feDelay = feDelay;
			this.fePoints = fePoints;
			// Only the first 8 bytes of the caller's array are copied, so a shorter array throws
			// here.
			this.feArm = new byte[8];
			for (int ii = 0; ii < 8; ii++)
				this.feArm[ii] = feArm[ii];
			// With a skipped point the buffers are one shorter, e.g. fePoints 2048 and nextPoint
			// -1 give 2047 slots. A negative size or exhausted memory is reported by alert mail
			// and rethrown.
			bufferSize = fePoints + nextPoint;
			try {
				values = new double[bufferSize];
				microSecs = new long[bufferSize];
				nanoSecs = new short[bufferSize];
				numberCollected = 0;
			}
			catch (NegativeArraySizeException ne) {
				System.out.println("SharedSnapRequest, negative array size: " + bufferSize + ", fePoints: " + fePoints + ", "
								+ "nextPoint: " + nextPoint + ", plotClass.skipPoint: " + plotClass.skipPoint());
				Monitor.alertEngineMail("NegativeArraySizeException, size: " + bufferSize, toString());
				throw ne;
			} catch (OutOfMemoryError oe) {
				System.out.println("SharedSnapRequest, out of memory bufferSize: " + bufferSize);
				Monitor.alertEngineMail("SnapShotMemory, size: " + bufferSize, toString() + ", fePoints: " + fePoints
						+ "\r\n" + SnapShotPool.dumpPools(true, true, true, true, true, true, true, true));
				throw oe;
			}
		}
		else {
			System.out.println(this + " is this efficient for multiple collections ");
		}
		// The first packet is requested right away; later packets are requested from replyReceive.
		getSnapShotPacket(true);	// more points to read
	}	// getSnapShot
	
	/**
	 * Requests the next block of points, or finishes the collection when morePoints is false or
	 * maxNumberPoints have been collected. Finishing delivers all collected points with armTime as
	 * the date, reports completion to the pool and signals the waiting event once. During engine
	 * shutdown the call always finishes instead of sending.
	 */
	void getSnapShotPacket(boolean morePoints) {
		numGetSnapShotPacket++;
		if (EngineShutdown.shuttingDown()) {
			morePoints = false; 
		}
		if (thisBugs || classBugs) {
			System.out.println(this + "\r\n"
					+ "\tgetSnapShotPacket, morePoints: " + morePoints 
					+ ", max: " + maxNumberPoints + ", got: " + numberCollected);
		}
		if (morePoints && ((maxNumberPoints - numberCollected) > 0)) {
			if (thisBugs || classBugs)
				System.out.println(this + "\r\n\tgetSnapShotPacket, (maxNumberPoints - numberCollected): " 
							+ (maxNumberPoints - numberCollected));
			// Without a message there is nothing to send, so the method calls itself with false to
			// finish the collection.
			if (collectMsg == null) {
				System.out.println(this + ", collectMsg is null");
				getSnapShotPacket(false);
				return;
			}
			// Rewinding to msgPutIndex overwrites the previous packet's item number and count; if
			// that fails, the collection ends with error -4337.
			try {
				collectMsg.setPutIndex(msgPutIndex);
				collectMsg.putNextShort((short) itemNumber);
			}
			catch (Exception ex) {
				StringBuffer sb = new StringBuffer();
				sb.append("SharedSnapRequest, cannot set msgPutIndex of " + msgPutIndex + ", returning error AcnetError.FTP_REROUTE");
				sb.append("\r\n\tcollectMsg: " + collectMsg + ", newProtocol: " + newProtocol + " lastCollectMsg: " + lastCollectMsg);
				sb.append("\r\n\tmaxNumberPoints: " + maxNumberPoints + ", numberCollected: " + numberCollected);
				sb.append("\r\n\tsharedSnapRequest: " + this + "\r\n\t" + dumpString() + "\r\n\t" + dumpState());
				System.out.println(sb.toString());
				Monitor.alertEngineMail("SnapShot collect messge ", sb.toString());
				deliverError(-4337, true);
				return;
			}
			// At most 512 points per packet; for example, a maximum of 1200 with 1024 collected
			// asks for 176.
			numberToRetrieve = 512;
			if ((maxNumberPoints - numberCollected) < numberToRetrieve)
				numberToRetrieve = (maxNumberPoints - numberCollected);
			if (thisBugs || classBugs)
				System.out.println(this + "\r\n\tretrieving: " + numberToRetrieve + ", " + maxNumberPoints + "/" + numberCollected);
			collectMsg.putNextShort((short) numberToRetrieve);
			// retrieve <point-count> data points
			if (newProtocol)
				collectMsg.putNextInt(-1);			// start where we left off 
			// The reply, or a timeout after 3 seconds, comes back to this object through
			// replyReceive or replyTimeout.
			final int replyTimeoutSeconds = 3;
			acnetRequest = PlotClassCode.getSnapShotManagerConnection().acnetSendRequest(
				(short) feTrunk, (short) feNode, "FTPMAN", collectMsg.getMessage(), collectMsg.getMessageSize(), 0, false,
			 	this, replyTimeoutSeconds != 0, replyTimeoutSeconds != 0, replyTimeoutSeconds * 1000);
			// If the request cannot be sent, the error path ends the collection and wakes anyone
			// waiting.
			if (! acnetRequest.transmit()) {
				numTransmitBadStatus++;
				int status = acnetRequest.getSendRequestStatus();
				lastTransmitBadStatus = Integer.toHexString(status);
				deliverError(status, true);		// trouble, tell sleepers that we are done
			}
			return;	// wait for reply
		}	// more points
		numGetSnapShotPacketDone++;
		// Clearing collectMsg lets the next getSnapShot start a new collection.
		done = true;
		collectMsg = null;
		if (thisBugs || classBugs)
			System.out.println(this + "\r\n\tsnapPackets complete. " + maxNumberPoints + "/" + numberCollected);
		// Only numberCollected points are delivered; the buffers can be longer when fewer points
		// arrived.
		plotData(this, armTime, null, 0, numberCollected, microSecs, nanoSecs, values);	
		snapShotPool.collectionCompleted(true);		// we are finished
		if (snapIsCollected != null) {
			try {
				snapIsCollected.signal();
			} catch (Exception ex) {
				System.out.println(this + " signal " + snapShotPool + ": " + ex);
				ex.printStackTrace();
			}
			// Set to null so the event is signalled only once, even if deliverError runs later.
			snapIsCollected = null;
		}
	}	// get snap packet
	
	/**
	 * Moves a value back and forth between 250 and 0 and returns it. Going down, it subtracts 50
	 * while the value is at least 150, 25 while at least 50, and 5 while at least 5. Starting at
	 * 250, calls return 200, 150, 100, 75, 50, 25, 20, 15, 10, 5, 0, then 0 again as the direction
	 * flips. It then climbs by 50 up to 250, where it turns down again.
	 */
	static int forcingTimeouts() {
		if (forcingTimeoutsDecreasing) {
			if (forcingTimeoutsValue >= 150) 
				forcingTimeoutsValue -= 50;
			else if (forcingTimeoutsValue >= 50)
				forcingTimeoutsValue -= 25;
			else if (forcingTimeoutsValue >= 5)
				forcingTimeoutsValue -= 5;
			else
				forcingTimeoutsDecreasing = false;
		}
		else {
			forcingTimeoutsValue += 50;
			if (forcingTimeoutsValue >= 250)
				forcingTimeoutsDecreasing = true;
		}
		System.out.println("\t\tforcingTimeoutsValue: " + forcingTimeoutsValue + ", decreasing: " + forcingTimeoutsDecreasing);
		return forcingTimeoutsValue;
	}
	
	/**
	 * A timeout for any request other than the current one is counted and ignored; a timeout for
	 * the current one ends the collection with error -12543. Both cases return true to report the
	 * timeout as handled.
	 */
	public boolean replyTimeout(int status, long tonow, AcnetConnection.AcnetSendRequest request) {
		numReplyTimeout++;
		System.out.println(this + " gathering points, in reply timeout ");
		if (request != acnetRequest) {
			numReplyTimeoutMismatch++;
			if (classBugs)
				System.out.println(this + " throwing away reply timeout ");
		}
		else {
			numReplyTimeoutFail++;
			deliverError(-12543, true);
		}
		return true;	// we handled it
	}	// replyTimeout()
	
	/**
	 * Parses one front-end reply, stores its points, then calls getSnapShotPacket to ask for more
	 * or to finish. Two status layers are checked: the ACNET header status and a 16-bit status at
	 * the start of the payload. In both, -2545 means normal end of data; the payload status also
	 * ends the data when it is positive. Every path returns true.
	 */
	public boolean replyReceive(AcnetHeader hdr, byte[] reply, int replyLength, long tonow) {
		numReplyReceive++;
		if (thisBugs || classBugs)
			System.out.println(this + "\r\n\treplyReceive, max: " + maxNumberPoints + ", got: " + numberCollected + ", reply: " + replyLength);
		
		boolean morePoints = true;	// assume more points will follow
		AcnetMessage replyMsg;
		short repliedStatus;
		int replyRemaining = replyLength;
		int status = hdr.getStatus();
		// End of data in the header finishes the collection with whatever has been collected so
		// far.
		if (status == -2545) {	// normal end of data
			numReplyEndOfData++;
			morePoints = false;							// we are done
			int numberReturned = 0;								// fake end of data
			acnetRequest = null;
			getSnapShotPacket(morePoints);
			return true;								// morePoints tells whether FTP thread will call back for more data
		}
		else if ((status < 0) || (status > 0) || (replyLength < 2)) {
			numReplyError++;
			if (oneBigComplaintOk) {
				oneBigComplaintOk = false;
				StringBuffer sb = new StringBuffer();
				lastReplyError = this + " reply error: " + Integer.toHexString(status);
				sb.append(lastReplyError + "\r\n\t" + hdr + "\r\n\t" + acnetRequest + ", r50: " + r50Name);
				sb.append("\r\n\t" + snapShotPool.collectionTrouble());
				lastReplyError = sb.toString();
				Monitor.alertEngineMail("SnapShotTroubles", lastReplyError);
			}
			deliverError(status, true);		// trouble
			return true;
		}
		else {
			replyMsg = new AcnetMessage(reply, replyLength);
			repliedStatus = replyMsg.getNextShort();
			replyRemaining -= 2;
			// A positive payload status is treated like end of data, not as an error.
			if ((repliedStatus == -2545) || (repliedStatus > 0)) {
				numReplyEndOfData++;
				morePoints = false;							// we are done
				int numberReturned = 0;								// fake end of data 
				acnetRequest = null;
				getSnapShotPacket(morePoints);
				return true;								// morePoints tells whether FTP thread will call back for more data
			}
			else if (repliedStatus < 0) {
				numReplyError++;
				if (oneBigComplaintOk) {
					oneBigComplaintOk = false;
					StringBuffer sb = new StringBuffer();
					lastReplyError = this + " retrieval error: " + Integer.toHexString(repliedStatus);
					sb.append(lastReplyError + "\r\n\t" + hdr + "\r\n\t" + acnetRequest + ", r50: " + r50Name);
					sb.append("\r\n\t" + snapShotPool.collectionTrouble());
					lastReplyError = sb.toString();
					Monitor.alertEngineMail("SnapShotTroubles", lastReplyError);
				}
				deliverError(repliedStatus, true);		// trouble
				return true;
			}
			else {
				// A payload without room for its point count ends the collection with error -2238,
				// as do the other length checks below.
				if (replyRemaining < 2) {
					numReplyTruncated++;
					System.out.println("SharedSnapRequest, short reply error, err: "
										+ Integer.toHexString(repliedStatus & MAKE_UNSIGNED_SHORT) + ", hdr: " + hdr);
					deliverError(-2238, true);	// trouble
					return true;
				}
				short numPointsReturned = replyMsg.getNextShort();
				// A count outside 0 to 5000 only raises an alert; parsing goes on with that count.
				if ((numPointsReturned < 0) || (numPointsReturned > 5000)) {
					StringBuffer sb = new StringBuffer();
					sb.append("SharedSnapRequest, numPointsReturned: " + numPointsReturned + ", replyLength: " + replyLength + ", "
								+ "numToRetrieve: " + numberToRetrieve + "\r\n\t" + dumpString() + "\r\n\t" + dumpState() + "\r\n\t" 
								+ "AcnetHeader: " + hdr);
					System.out.println(sb.toString());
					Monitor.alertEngineMail("SharedSnapRequest, too big", sb.toString());
				}
				if (thisBugs || classBugs)
					System.out.println(this + "\r\n\twanted: " + numberToRetrieve + ", got: " + numPointsReturned);
				// has their box been truncated?
				replyRemaining -= 2;
				int numberReturned = replyRemaining / pointSize;
				int size = (int) (numPointsReturned);
				// Fewer points than asked for means this is the last packet. If nothing has
				// arrived at all and the request is marked tardy, the collection ends with error
				// -9662 instead.
				if (size < numberToRetrieve) {
					morePoints = false;								// we are done
					if ((size == 0) && (numberCollected == 0) && (tardy)) {
						deliverError(-9662, true);	// trouble
						return true;
					}
				}
				if (thisBugs || classBugs)
					System.out.println(this + "\r\n\tsnap reply points " + size);
				// If this packet would go past maxNumberPoints, it is treated as the last one, and
				// size is set to the count that was asked for.
				if ((maxNumberPoints - size - numberCollected) < 0) {
					numReplyOverflow++;
					lastReplyOverflow = this + "\r\n"
									+ "\tSharedSnapRequest reply overflow, maxNumberPoints = " +
									maxNumberPoints + ", numberCollected = " + numberCollected + 
									", numPointsReturned = " + size;
					System.out.println(lastReplyOverflow);
					size = numberToRetrieve;												// for safety
					morePoints = false;
				}
				int i;
				int j;
				Scalable pdb = this.pdb;
				// nextPoint is 0 or less only on the first packet, where the time base is set up.
				if (nextPoint <= 0) {
					int kludge = 2;
					if (bigRawData)
						kludge = 4;
					if (nextPoint < 0) {		// first point carries the arm time and index
						nextPoint = 0;
						if (timeStamps) {
							if (replyRemaining < 2) {
								System.out.println("SharedSnapRequest, can't get 1st time, " + this + ", " + hdr);
								deliverError(-2238, true);	// trouble
								return true;
							}
							firstTime = MAKE_UNSIGNED_SHORT & replyMsg.getNextShort();
							replyRemaining -= 2;
						}	// if timeStamps
						// The arm index is as wide as a raw value: 4 bytes for 32-bit data,
						// otherwise 2.
						if (bigRawData) {
							if (replyRemaining < kludge) {
								System.out.println("SharedSnapRequest, can't get big arm time, " + this + ", " + hdr);
								deliverError(-2238, true);	// trouble
								return true;
							}
							firstIndex = replyMsg.getNextInt();
							replyRemaining -= kludge;
						}
						else {
							if (replyRemaining < 2) {
								System.out.println("SharedSnapRequest, can't get snall arm time, " + this + ", " + hdr);
								deliverError(-2238, true);	// trouble
								return true;
							}
							firstIndex = replyMsg.getNextShort();
							replyRemaining -= 2;
						}
						// The index is divided by the raw width, e.g. 400 with 32-bit data becomes
						// 100. The header took one point slot, so size and the remaining maximum
						// each drop by one.
						firstIndex = (firstIndex / kludge);							// fixup kludged pointers
						size -= 1;
						maxNumberPoints -= 1;
					}
					if (timeStamps) {
						if (replyRemaining < 2) {
							System.out.println("SharedSnapRequest, can't get 1st reliable timestamp, " 
										+ this + ", " + hdr + ", firstIndex: " + firstIndex);
							deliverError(-2238, true);	// trouble
							return true;
						}
						// peek at the first timestamp without consuming it
						int savePoint = replyMsg.getIndex();
						firstTime = MAKE_UNSIGNED_SHORT & replyMsg.getNextShort();
						// Restoring the read index leaves the word in place for the loop, which
						// reads it again as point 0's time.
						replyMsg.setGetIndex(savePoint);							
					}
					else {
						if (classBugs)
							System.out.println("does not do timestamps, adjust arm time if negative delay, feDelay: " + feDelay);
						// Without time words, points are spaced by the front-end rate: deltaNanos
						// = 1,000,000,000 / feRate, so 1000 gives 1,000,000 ns.
						firstTime = 0;
						deltaNanos = 1000000000 / feRate;
						// A negative feDelay, taken as microseconds, moves the arm time earlier;
						// -5000 moves it back 5 ms.
						if (feDelay < 0) {
							System.out.println("oldArmTime: " + armTime + ", feDelay: " + feDelay);
							armTime = new Timestamp(armTime.getTime() + feDelay/1000);
							System.out.println("newArmTime: " + armTime);
						}
						// Starting one step before the arm time makes the first point land exactly
						// on it once the loop adds deltaNanos.
						nanos = armTime.getTime()*1000000 - deltaNanos;
					}
					previous = 0;
					long full = (long) firstTime*100000L;					// timestamp is tenths of millisec
					// TimeStamper's base time is in nanoseconds and is compared with the arm time
					// in milliseconds times 1,000,000.
					long baseTime = TimeStamper.getBaseTime02(0L);
					// step the base back in five second steps until it precedes the arm time
					while (baseTime > (armTime.getTime()*1000000)) {
						baseTime -= 5000000000L;
					}
					this.baseTime02 = baseTime;
					if (classBugs) {
						System.out.println("SharedSnapRequest, TimeStamper.getBaseTime02: " 
											+ new Date(TimeStamper.getBaseTime02(0L)/1000000));
						System.out.println("SharedSnapRequest, baseTime02: " + new Date(this.baseTime02/1000000));
					}
				}
				// Bytes needed for size points: 2 per raw word (4 for 32-bit) plus 2 per time
				// word, so 100 points of 32-bit data with time words need 400 + 200 = 600. A
				// shorter reply ends the collection with error -2238, after logging how many whole
				// points it held.
				int addressCount = size << 1;
				if (bigRawData)
					addressCount <<= 1;
				if (timeStamps)
					addressCount += size << 1;
				if (replyRemaining < addressCount) {							
					System.out.println("SharedSnapRequest, can't address the points, remaining " 
						+ replyRemaining + ", addresses " + addressCount + " on " + size + " points, " + this + ", " + hdr);
					int pointSize = 2;
					if (bigRawData)
						pointSize += 2;
					if (timeStamps)
						pointSize += 2;
					int totalPoints = (replyRemaining / pointSize);
					System.out.println("\tnumberCollected " + numberCollected + ", pointSize " 
							+ pointSize + " setting replyRemaining to " + totalPoints);
					deliverError(-2238, true);	// trouble
					return true;
				}
				j = 0;
				try {
					for (j = 0; j < size; j++) {
						long full;
						if (timeStamps) {
							// Each time word is unsigned tenths of a millisecond, so 30000 becomes
							// 3,000,000,000 ns; a word below the previous one counts as a wrap and
							// moves the base forward.
							full = ((long) replyMsg.getNextShort() & MAKE_UNSIGNED_SHORT)*100000;					// timestamp is tenths of millisec
							nanos = full;
							if (nanos < previous) {
								// timestamp wrapped, advance the base by five seconds
								baseTime02 += 5000000000L;
							}
							// For the very first point, a time later than the current clock means
							// the base is one step too late, so the base is moved back by 5
							// seconds.
							if ((nextPoint + j) == 0) {
								long now = System.currentTimeMillis()*1000000;
								if (now < (nanos + baseTime02)) {
									numFutureDateCorrectArmTime++;
									if (!classBugs)
										;
									else
										System.out.println("SharedSnapRequest, 1st point date future time: " 
														+ ((nanos + baseTime02 - now)/1000000));
									if (classBugs)
										System.out.println("nanos - previous: " + (nanos - previous));
									if (classBugs)
										System.out.println("nanos: " + nanos + ", decrementing baseTime02");
									baseTime02 -= 5000000000L;
								}
								else {
									if (classBugs)
										System.out.println("SharedSnapRequest, 1st point data ok, nanos: " + nanos);
									if (classBugs) {
										System.out.println("SharedSnapRequest, baseTime02: " + (baseTime02/1000000) + ", " 
												+ new Date(baseTime02/1000000));
										System.out.println("SharedSnapRequest, armTime: " + armTime.getTime() + ", " + armTime);
										System.out.println("SharedSnapRequest, 1st point time: " + ((baseTime02 + nanos)/1000000) + ", " 
												+ new Date((baseTime02 + nanos)/1000000));
									}
								}
							}
							// previous keeps the word-relative time so the next wrap test compares
							// like with like, while nanos becomes absolute.
							previous = nanos;
							nanos += baseTime02;
						}
						else {
							nanos += deltaNanos;
						}
						// The absolute time is split in two, e.g. 1,234,567,891 ns gives 1,234,567
						// microseconds and 891 ns.
						microSecs[nextPoint + j] = (nanos/1000);
						nanoSecs[nextPoint + j] = (short) (nanos % 1000);
						// The raw word is read as a signed int or short and scaled to engineering
						// units by the device's scaling object.
						if (bigRawData)
							i = replyMsg.getNextInt();
						else
							i = replyMsg.getNextShort();
						values[nextPoint + j] = ((ReadSetScaling)pdb).pdudcu(i);
					}	// scale the points
				}	// try
				catch (Exception ex) {
					// A failure stops this packet's loop and zeroes the point where it failed;
					// numberCollected still grows by the whole size below.
					numScalingException++;
					String msg = this + "Scaling and returning points, ii: " + j + ", numPointsReturned: " + size 
								 + ", arraySize: " + microSecs.length + ", nextPoint: " + nextPoint + " " + ex;
					lastScalingException = msg;
					System.out.println(msg);
					if ((nextPoint + j) < values.length) {
						values[nextPoint + j] = 0.;
					}
				}
				if (thisBugs || classBugs) {
					System.out.println(this + "\r\n"
						+ "first data " + values[nextPoint] + " ts " + (new Date(microSecs[0]/1000)) + ", "
					 + (values[nextPoint + 1]) + ", " + (values[nextPoint + 2]));
				}
				// Both counters advance by the points in this packet, which moves the next write
				// position.
				numberCollected += size;
				nextPoint += size;
			}	// size read
		}	// good reply, else bad reply
		// Clearing the request first makes isRequestValid reject any late reply to it.
		acnetRequest = null;
		getSnapShotPacket(morePoints);
		return true;					// we parsed it
	}	// reply receive

	/**
	 * Returns the live list itself, so callers see the same list that plotData walks.
	 */
	public List<SnapRequest> getSnapUsers() {
		return snapUsers;
	}
	
	/**
	 * Takes this object's lock so the list does not change while plotData iterates it.
	 */
	public void addUser(SnapRequest userSnapRequest) {
		synchronized (this) {
			snapUsers.add(userSnapRequest);
		}
	}
	
	/**
	 * Compares by identity, so only the request currently outstanding matches.
	 */
	public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
		if (acnetRequest == request) {
			return true;
		}
		return false;
	}
	
	public String requestDescription() {
		return "SharedSnapRequest collection";
	}
	
	/**
	 * Ends a collection with an error code and tells every user about it, with zero points and
	 * null arrays. It clears collectMsg and acnetRequest so a new getSnapShot can start and stale
	 * replies are rejected. The signal flag controls only the pool completion report; the waiting
	 * event, if any, is signalled either way and then dropped.
	 */
	public void deliverError(int data, boolean signal) {
		ready = true;
		waitRearm = true;
		done = true;
		collectMsg = null;
		acnetRequest = null;
		// An arm time that is missing or more than an hour (3,600,000 ms) old is replaced by now,
		// because it becomes the delivery date checked against each user's earliest collection.
		if ((armTime == null) || ((System.currentTimeMillis() - armTime.getTime()) > 3600000L)) {		// missing or over an hour old
			armTime = new Timestamp(System.currentTimeMillis());
		}
		plotData(this, armTime, null, data, 0, null, null, null);	
		if (signal) {
			if (snapShotPool != null) {
				snapShotPool.collectionCompleted(true);		// we are finished
			}
			else {
				System.out.println("SharedSnapRequest, no snapshot pool to report completion");
			}
		}
		if (snapIsCollected != null) {
			try {
				snapIsCollected.signal();
			} catch (Exception ex) {
				System.out.println(this + " signal " + snapShotPool + ": " + ex);
				ex.printStackTrace();
			}
			snapIsCollected = null;
		}
	}	// deliver error

	public String toString() {
		return "SharedSnapRequest: " + super.toString() + ", users: " + snapUsers.size();
	}
	
	public String dumpString() {
		return "SharedSnapRequest: " + super.dumpString();
	}
	
	/**
	 * One-line picture of the state flags and counters, used in alert mails and error logs.
	 */
	public String dumpState() {
		StringBuffer sb = new StringBuffer();
		sb.append("active: " + active + ", waitRearm: " + waitRearm + ", waitTrigger: " + waitTrigger);
		sb.append(", waitDelay: " + waitDelay + ", waitCollecting: " + waitCollecting + ", ready: " + ready);
		sb.append(", tardy: " + tardy + ", collecting: " + collecting + ", collectMsg: " + (collectMsg != null)
						+ ", done: " + done);
		sb.append(", nextPoint: " + nextPoint + ", numToRetrieve: " + numberToRetrieve);
		sb.append(", maxPoints: " + maxNumberPoints + ", numCollected: " + numberCollected);
		sb.append(", continuous: " + continuousMode + ", countFE: " + countGetSnapShot + ", countPool: " + countCollectPoolData);
		return sb.toString();
	}

	/**
	 * Plain accessors for the state flags; they take no lock, and collectPoolData uses the setters
	 * to clear every flag before a pool collection.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean getActive() {
		return active;
	}
	
	public void setWaitTrigger(boolean waitTrigger) {
		this.waitTrigger = waitTrigger;
	}
	
	public boolean getWaitTrigger() {
		return waitTrigger;
	}

	public void setWaitRearm(boolean waitRearm) {
		this.waitRearm = waitRearm;
	}
	
	public boolean getWaitRearm() {
		return waitRearm;
	}

	public void setWaitDelay(boolean waitDelay) {
		this.waitDelay = waitDelay;
	}
	
	public boolean getWaitDelay() {
		return waitDelay;
	}
	public void setWaitCollecting(boolean waitCollecting) {
		this.waitCollecting = waitCollecting;
	}
	
	public boolean getWaitCollecting() {
		return waitCollecting;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public boolean getReady() {
		return ready;
	}
	
	public void setCollecting(boolean collecting) {
		this.collecting = collecting;
	}
	
	public boolean getCollecting() {
		return collecting;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
	
	public boolean getDone() {
		return done;
	}
	
	public void setTardy(boolean tardy) {
		this.tardy = tardy;
	}
	
	public boolean getTardy() {
		return tardy;
	}
	
	// static bug stuff
	public static void setClassBugs(boolean bugs) {
		// One switch sets both the class and the pool debug flags.
		classBugs = bugs;
		poolBugs = bugs;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Collect snap shot from pool, establishing pool events if
	 * they are not already there.
	 */
	public void collectPoolData(SnapShotPool pool) {
		// The pool is recorded first, so even a call that returns early leaves the newest pool to
		// be told of completion.
		numCollectPoolData++;
		countCollectPoolData++;
		snapShotPool = pool;
		if (poolBugs)
			System.out.println("in collect pool data, " + pool + ", " + this);
		// Jobs already exist, so the running collection is left alone.
		if (this.collectionJobs != null) {
			numCollectJobRunning++;
			System.out.println("SharedSnapRequest collectPoolData job already running, " + pool + ", " + this);
			return;			// already established 
		}
		setWaitRearm(false);
		setWaitTrigger(false);
		setWaitDelay(false);
		setWaitCollecting(false);
		setReady(false);
		setCollecting(false);
		setDone(false);
		setTardy(false);
		// establish collection job
		if (daqUser == null) {
			daqUser = DaqWho.getEngineDaqUser("SnapPoolCollector");
		}
		// The pool device and item are built once per instance, from the device's index, property,
		// length and offset, and are reused by later collections.
		if (poolDevice == null) {
			poolDevice = new SnapPoolDevice(device.getDeviceIndex(), 
											(byte) device.getPropertyIndex(), 
											device.getLength(), 
											device.getOffset());
			poolItem = new AcceleratorDevicesItem();
			poolItem.addDevice(poolDevice);
		}
		int rate = plotClass.maxSnapRate();
		// Collection events depend on the class code's maximum snap rate and point count; if there
		// are none, error -2494 is delivered to the users.
		collectionEvents = scope.snapCollectionEvents(rate, plotClass.getMaxPoints());
		if (collectionEvents == null) {
            System.out.println("snap, no collection events");
            deliverError(-2494, true);
            return;					 // protect against devices without collection events
		}
		// The ring is cleared so samples from an earlier collection are not delivered.
		for (int i = 0; i < QUEUE_LEN; i++) {
			queuedMicroSecs[i] = 0;
			queuedNanoSecs[i] = 0;
			queuedValues[i] = 0.;
			queuedError = 0;
		}
		numSamples = 0;
		numQueued = 0;
		DataEvent ev;
		DaqJob job;
		DaqJobControl control;
		Iterator<DataEvent> it = collectionEvents.iterator();
		// One local job per collection event, all feeding the same pool item; they are built under
		// this lock, which startCollection and stopCollection also take.
		synchronized (this) {
			collectionJobs = new LinkedList<DaqJob>();
			while (it.hasNext()) {
				ev = it.next();
				AcceleratorSource acceleratorDeliverySource = new AcceleratorSource(); 	
				PlotDisposition dispositionSink = new PlotDisposition();
				control = new DaqJobControl(null, null, null, true);
				job = new DaqJob(acceleratorDeliverySource, dispositionSink, poolItem, ev, daqUser, control);
				job.setLocalJob();
				collectionJobs.add(job);
			}
			if (collectionJobs.size() == 1) {
				singleCollectionJob = true;
			}
		}
		Trigger trig = getTrigger();
		if (trig != null) {		// initialize the arming events 
			armingEvents = trig.getArmingEvents();
		}
		// Arm-immediately triggers run the jobs now and keep the newest samples in the ring; other
		// triggers start the jobs only when update sees an arming event.
		if ((trig != null) && trig.isArmImmediately()){
			if (poolBugs) {
				System.out.println("snap continuous mode with arming events, " + poolDevice);
			}
			waitTrigger = true;
			collecting = true;
			continuousMode = true;
			// start the collection task for continuous collection during triggered collection
			numSamples = 0;
			numQueued = 0;
			// Window length in ms is the scope duration in seconds times 1000 plus the arm delay
			// in microseconds divided by 1000; 2.0 s and 500000 give 2500 ms. A negative result is
			// logged and replaced by 1000.
			long duration = (long) (scope.getDuration()*1000);
			duration += ((long) trig.getArmDelay()/1000);
			if (duration < 0) {
				System.out.println("negative: " + duration + ", duration: " + (duration - ((long) trig.getArmDelay()/1000))
						+ ", scope: " + scope + ", scope.getDuration: " + scope.getDuration() + ", armDelay: " 
						+ ((long) trig.getArmDelay()/1000) + ", this: " + this);
				duration = 1000;
			}
			durationEndingEvent = new DeltaTimeEvent(duration, false);
			if (poolBugs)
				System.out.println("snap armImmediately, duration: " + (duration - ((long) trig.getArmDelay()/1000)) 
									+ ", millis after arm duration: " + duration);
			durationMaxPoints = scope.getNumberPoints();
			startCollection();
		}
		else {
			waitTrigger = true;
			collecting = false;
			continuousMode = false;
			// Triggered mode ends on the scope's own duration event.
			durationEndingEvent = scope.durationEvent();
			durationMaxPoints = scope.getNumberPoints();
			if (poolBugs)
				System.out.println("snap duration max points " + durationMaxPoints);
		}
		if (armingEvents != null) {			// arm immediately here so nothing gets past
			Iterator<DataEvent> armEventsIter = armingEvents.iterator();
			DataEvent armEvent;
			// Each arming event is recorded in observedEvents so releaseEvents can later detach
			// this observer from it.
			synchronized (observedEvents) {
				armEvent = null;
				while (armEventsIter.hasNext()) {
					armEvent = armEventsIter.next();
					observedEvents.add(armEvent);
					armEvent.addObserver(this);
					if (poolBugs)
						System.out.println("snap armEvent is " + armEvent + ", " + poolDevice);
				}
			}
		}
		if (poolBugs)
			System.out.println(this + " snap duration ending event " + durationEndingEvent);
	}	// collect pool data
	
	/**
	 * Starts every job; a job that fails to start is counted and logged, and the rest still start.
	 * Does nothing once stopCollection has cleared the job list.
	 */
	public void startCollection() {
		if (collectionJobs == null) {			// already stopped
			return;
		}
		numStartCollection++;
		synchronized(this) {
			DaqJob job = null;
			Iterator<DaqJob> it = collectionJobs.iterator();
			while (it.hasNext()) {
				job = it.next();
				try {
					job.start();
				}
				catch (Exception ex) {
					numStartCollectionJobFail++;
					lastStartCollectionJobFail = "SharedSnapRequest collection job.start failed " + ex.getMessage();
					System.out.println(lastStartCollectionJobFail);
				}
			}
		}
	}
	
	/**
	 * Stops every job and drops the list, which marks the collection as stopped for lastCall,
	 * startCollection and the next collectPoolData. The null test is repeated inside the lock
	 * because another thread may have stopped the jobs first.
	 */
	public void stopCollection() {
		if (collectionJobs == null) {			// already stopped
			return;
		}
		numStopCollection++;
		if (poolBugs)
			System.out.println(this + " stopCollection()");
		synchronized (this) {
			if (collectionJobs == null)			// race? protect
				return;
			DaqJob job = null;
			Iterator<DaqJob> it = collectionJobs.iterator();
			while (it.hasNext()) {
				job = it.next();
				try {
					job.stop();
				}
				catch (Exception ex) {
					numStopCollectionJobFail++;
					lastStopCollectionJobFail = "SharedSnapRequest collection job.stop failed " + ex.getMessage();
					System.out.println(lastStopCollectionJobFail);
				}
			}
			collectionJobs = null;
		}
	}
	
	/**
	 * Detaches this observer from every event it registered on, arming and duration events alike,
	 * and empties the list.
	 */
	public void releaseEvents() {
		numReleaseEvent++;
		synchronized(observedEvents) {
			Iterator<DataEvent> it = observedEvents.iterator();
			DataEvent ev = null;
			while (it.hasNext()) {
				ev = it.next();
				ev.deleteObserver(this);
				it.remove();
			}
		}
	}
	
	/**
	 * Flushes any pending pool data once more, with the pool completion report suppressed; does
	 * nothing if the jobs are already stopped.
	 */
	public void lastCall() {
		if (collectionJobs == null) {			// already stopped
			return;
		}
		numLastCall++;
		sendPlotData(true);
	}
	
	/**
	 * Delivers the pool samples of one collection and stops its jobs. The collecting flag is
	 * cleared first, so a second call for the same collection returns at once. durationEndingEvent
	 * must be set whenever collecting is true, because it is detached without a null check.
	 */
	synchronized void sendPlotData(boolean surpressCompletionCallback) {
		if (!collecting)	// not schedule or not started
			return;	// we are done
		collecting = false;
		numSendPlotData++;
		long[] ms = null;
		short[] ns = null;
		double[] vs = null;
		int count = 0;		
		waitRearm = true;
		durationEndingEvent.deleteObserver(this);
		durationEndingEvent = null;
		stopCollection();
		// The last reading error goes out with this delivery and is then cleared.
		int error = queuedError;
		queuedError = 0;
		// No data means continuous mode still waiting for its trigger or without samples, or
		// triggered mode with nothing queued; users then get count 0 and null arrays.
		if ((continuousMode && (waitTrigger || numSamples == 0)) || ((! continuousMode) && (numQueued == 0))) {			// no data
			numQueued = 0;
		}
		else if (! continuousMode) {			// triggered collection, send the queued points
			// Triggered mode copies slots 0 to numQueued - 1 in arrival order.
			numNotContinuousMode++;
			ms = new long[numQueued];
			ns = new short[numQueued];
			vs = new double[numQueued];
			int c = 0;
			for (; c < numQueued; c++) {
				ms[c] = queuedMicroSecs[c];
				ns[c] = queuedNanoSecs[c];
				vs[c] = queuedValues[c];
			}	
			count = numQueued;
			numQueued = 0;
		}
		else if (continuousMode) {						// continuous, take the latest points from the ring,
														// so list populated from the end
			numContinuousMode++;
			// The ring holds all 4096 slots once more than 4096 samples were taken, otherwise
			// numQueued slots; the count is then limited to durationMaxPoints.
			if (numSamples > QUEUE_LEN)
				count = QUEUE_LEN;
			else
				count = numQueued;
			if (count > durationMaxPoints) {
				count = durationMaxPoints;
			}
			ms = new long[count];
			ns = new short[count];
			vs = new double[count];
			// Reads backwards from the newest slot, wrapping to the end, and fills the output from
			// its end so it stays oldest first. Example: 5000 samples, numQueued 904 and a limit
			// of 1000 read slots 903 down to 0, then 4095 down to 4000, into outputs 999 down to
			// 0.
			int c = count - 1;
			int nf = numQueued - 1;
			for (int i = 0; i < count; i++) {
				if (nf < 0)
					nf = QUEUE_LEN - 1;
				ms[c] = queuedMicroSecs[nf];
				ns[c] = queuedNanoSecs[nf];
				vs[c] = queuedValues[nf];
				c--;
				nf--;
			}	
			numQueued = 0;
		}
		// Debug only: reports the first backwards time or nonzero nanosecond value and stops
		// checking.
		if (poolBugs) {
			System.out.println(this + ", continuousMode: " + continuousMode + ", sending: " + count);
			though:
			for (int i = 1; i < count; i++) {
				if (ms[i] < ms[i-1]) {
					System.out.println(this + ", backwardTime: " + ms[i] + ", " + ms[i-1] + ", ii: " + i);
					 break though;
				}
				if (ns[i] != 0) {
					System.out.println(this + " unexpected nanoSec: " + ns[i]);
					 break though;
				}
			}
		}
		// A collection flushed before any arming event has no arm time, so the current time is
		// used.
		if (armTime == null) {
			armTime = new Timestamp(System.currentTimeMillis());
		}
		plotData(this, armTime, null, error, count, ms, ns, vs);	// send the buffered points
		// lastCall passes true so no completion is reported; the duration-event and queue-full
		// paths pass false.
		if (!surpressCompletionCallback) {						// allow surpression of provider completion callbacks ??
			snapShotPool.collectionCompleted(true);
		}
	}
	/**
	 * Observe arming and collection ending events.
	 */
	public void update(DataEvent observed, DataEvent ev) {
		// While waiting for a trigger, only arming events count; anything else, including the
		// duration event, is ignored until the collection is armed.
		if (waitTrigger) {
			if (armingEvents != null) {
				Iterator<DataEvent> it = armingEvents.iterator();
				DataEvent possEvent = null;
				while (it.hasNext()) {
					possEvent = it.next();
					if (observed == possEvent)			// first arming event seen arms the collection
					{
						// armTime is the event date plus the arm delay converted to milliseconds;
						// a delay of 2000 adds 2 ms.
						armTime = new Timestamp(ev.getDate().getTime() + ((long) trigger.getArmDelay()/1000)); // armDelay specified in micros
						if (poolBugs) {
							System.out.println(this + " snap arming " + ev + ", armDelay: " + ((long) trigger.getArmDelay()/1000)
									+ ", armTime: " + armTime);
						}
						waitTrigger = false;
						collecting = true;
						// After the first arm, this object stops observing all arming events; they
						// stay in observedEvents, and releaseEvents detaches from them again.
						for (DataEvent eventToRelease : armingEvents) {
							eventToRelease.deleteObserver(this);
						}
						waitTrigger = false;
						collecting = true;
						// The duration event is watched only from arming on, so the window starts
						// at the trigger.
						if (durationEndingEvent != null) {
							synchronized (observedEvents) {
								observedEvents.add(durationEndingEvent);
							}
							durationEndingEvent.addObserver(this);
						}
						// Continuous jobs are already running; triggered jobs start here.
						if (!continuousMode) {
							startCollection();
						}
						break;
					}
				}
			}
			return;
		}	// do not watch the trig events any longer
		// Once armed, the duration event ends the collection and reports completion to the pool.
		if (collecting && (observed == durationEndingEvent)) {			// end the collection locally and tell user that we are done
			if (poolBugs)
				System.out.println(this + " snap saw durationEndingEvent, " + this);
			sendPlotData(false);
		}
	}
	/**
	 * Device placed in the pool item. Its reading callback queues each good sample into the outer
	 * object's buffers, and setting forwards to reading; the alarm, status and completion
	 * callbacks do nothing.
	 */
	class SnapPoolDevice extends AcceleratorDevice implements Serializable, GenericCallback {
		private static final long serialVersionUID = -237488059315562009L;

		public SnapPoolDevice(int i, int j, int iLen, int iStart) {
			super(i, j, iLen, iStart);
		}
		
		public void reading(WhatDaq dev, int id, int status, java.util.Date date, CollectionContext c, double data) {	
			numReading++;
			// Readings that arrive before collection starts or after a flush are dropped.
			if (!collecting)
				return;
			numReadingCollecting++;
			synchronized (this) {
				// A good reading takes one slot with its value and its time in microseconds (date
				// milliseconds times 1000); the nanosecond slot is not written here.
				if (status == 0) {
					queuedValues[numQueued] = data;
					queuedMicroSecs[numQueued] = date.getTime()*1000;
					numQueued++;
					// Continuous mode wraps numQueued back to 0 at 4096 and keeps counting in
					// numSamples.
					if (continuousMode) {
						numSamples++;
						if (numQueued >= QUEUE_LEN)
							numQueued = 0;
					}
					else {
						// In triggered mode, reaching durationMaxPoints or the queue capacity ends
						// the collection without waiting for the duration event.
						if ((numQueued >= durationMaxPoints) || (numQueued >= QUEUE_LEN)) {
							if (classBugs)
								System.out.println("Snap pool setup rearm");
							sendPlotData(false);
						}
					}
				}
				else {
					// A bad status takes no slot; only the latest such status is kept for the next
					// flush.
					numReadingError++;
					lastReadingError = "ReadingError: " + Integer.toHexString(status);
					queuedError = status;
				}
			}	
		}
		public void ping(){};
		public void setting(WhatDaq dev, int id, int status, java.util.Date date, CollectionContext c, double data) {
			reading(dev, id, status, date, c, data);
		};
		public void analogAlarm(WhatDaq dev, int status, int flags, java.util.Date date, CollectionContext c, Object data){};
		public void digitalAlarm(WhatDaq dev, int status, int flags, java.util.Date date, CollectionContext c, Object data){};
		public void digitalStatus(WhatDaq dev, int status, int flags, java.util.Date date, CollectionContext c, Object data){};
		public void settingComplete(WhatDaq dev, int status, int flags, java.util.Date date, CollectionContext c){};
	}		// snap pool device
		
	/**
	 * Builds a multi-line report of the nonzero counters and non-null last messages; counters
	 * never touched are left out. It counts its own calls, but that count is not printed.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nSharedSnapRequest:");
		if (numRequests != 0)
			sb.append("\r\n\tnumRequests: " + numRequests);
		if (numPlotData != 0)
			sb.append("\r\n\tnumPlotData: " + numPlotData);
		if (numNoRMI != 0)
			sb.append("\r\n\tnumNoRMI: " + numNoRMI);
		if (numRMI != 0)
			sb.append("\r\n\tnumRMI: " + numRMI);
		if (numConnectException != 0)
			sb.append("\r\n\tnumConnectException: " + numConnectException);
		if (numPlotDataException != 0)
			sb.append("\r\n\tnumPlotDataException: " + numPlotDataException);
		if (numGetSnapShot != 0)
			sb.append("\r\n\tnumGetSnapShot: " + numGetSnapShot);
		if (numGetSnapShotPacket != 0)
			sb.append("\r\n\tnumGetSnapShotPacket: " + numGetSnapShotPacket);
		if (numGetSnapShotSetup != 0)
			sb.append("\r\n\tnumGetSnapShotSetup: " + numGetSnapShotSetup);
		if (numGetSnapShotPacketDone != 0)
			sb.append("\r\n\tnumGetSnapShotPacketDone: " + numGetSnapShotPacketDone);
		if (numTransmitBadStatus != 0)
			sb.append("\r\n\tnumTransmitBadStatus: " + numTransmitBadStatus);
		if (numReplyTimeout != 0)
			sb.append("\r\n\tnumReplyTimeout: " + numReplyTimeout);
		if (numReplyTimeoutRetry != 0)
			sb.append("\r\n\tnumReplyTimeoutRetry: " + numReplyTimeoutRetry);
		if (numReplyTimeoutFail != 0)
			sb.append("\r\n\tnumReplyTimeoutFail: " + numReplyTimeoutFail);
		if (numReplyTimeoutMismatch != 0)
			sb.append("\r\n\tnumReplyTimeoutMismatch: " + numReplyTimeoutMismatch);
		if (numReplyReceive != 0)
			sb.append("\r\n\tnumReplyReceive: " + numReplyReceive);
		if (numReplyEndOfData != 0)
			sb.append("\r\n\tnumReplyEndOfData: " + numReplyEndOfData);
		if (numReplyError != 0)
			sb.append("\r\n\tnumReplyError: " + numReplyError);
		if (numReplyTruncated != 0)
			sb.append("\r\n\tnumRReplyTruncated: " + numReplyTruncated);
		if (numReplyOverflow != 0)
			sb.append("\r\n\tnumReplyOverflow: " + numReplyOverflow);
		if (numCollectPoolData != 0)
			sb.append("\r\n\tnumCollectPoolData: " + numCollectPoolData);
		if (numCollectJobRunning != 0)
			sb.append("\r\n\tnumCollectJobRunning: " + numCollectJobRunning);
		if (numStartCollection != 0)
			sb.append("\r\n\tnumStartCollection: " + numStartCollection);
		if (numStartCollectionJobFail != 0)
			sb.append("\r\n\tnumStartCollectionJobFail: " + numStartCollectionJobFail);
		if (numStopCollection != 0)
			sb.append("\r\n\tnumStopCollection: " + numStopCollection);
		if (numStopCollectionJobFail != 0)
			sb.append("\r\n\tnumStopCollectionJobFail: " + numStopCollectionJobFail);
		if (numReleaseEvent != 0)
			sb.append("\r\n\tnumReleaseEvent: " + numReleaseEvent);
		if (numLastCall != 0)
			sb.append("\r\n\tnumLastCall: " + numLastCall);
		if (numSendPlotData != 0)
			sb.append("\r\n\tnumSendPlotData: " + numSendPlotData);
		if (numNotContinuousMode != 0)
			sb.append("\r\n\tnumNotContinuousMode: " + numNotContinuousMode);
		if (numContinuousMode != 0)
			sb.append("\r\n\tnumContinuousMode: " + numContinuousMode);
		if (numReading != 0)
			sb.append("\r\n\tnumReading: " + numReading);
		if (numReadingCollecting != 0)
			sb.append("\r\n\tnumReadingCollecting: " + numReadingCollecting);
		if (numReadingError != 0)
			sb.append("\r\n\tnumReadingError: " + numReadingError);		
		if (lastReplyError != null)	
			sb.append("\r\n\tlastReplyError: " + lastReplyError);
		if (lastReplyPointsMismatch != null)
			sb.append("\r\n\tlastReplyPointsMismatch: " + lastReplyPointsMismatch);
		if (lastReplyOverflow != null)
			sb.append("\r\n\tlastReplyOverflow: " + lastReplyOverflow);
		if (lastStartCollectionJobFail != null)
			sb.append("\r\n\tlastStartCollectionJobFail: " + lastStartCollectionJobFail);
		if (lastStopCollectionJobFail != null)
			sb.append("\r\n\tlastStopCollectionJobFail: " + lastStopCollectionJobFail);
		if (lastReadingError != null)
			sb.append("\r\n\tlastReadingError: " + lastReadingError);
		if (lastPlotDataException != null)
			sb.append("\r\n\tlastPlotDataException: " + lastPlotDataException);
		if (lastTransmitBadStatus != null)
			sb.append("\r\n\tlastTransmitBadStatus: " + lastTransmitBadStatus);
		if (numScalingException != 0)
			sb.append("\r\n\tnumScalingException: " + numScalingException);
		if (lastScalingException != null)
			sb.append("\r\n\tlastScalingException: " + lastScalingException);
		if (lastCollectMsg != null)
			sb.append("\r\n\tlastCollectMsg: " + lastCollectMsg);
		if (numFutureDateCorrectArmTime != 0)
			sb.append("\r\n\tnumFutureDateCorrectArmTime: " + numFutureDateCorrectArmTime);
		if (numTooFarBackupArmTime != 0)
			sb.append("\r\n\tnumTooFarBackupArmTime: " + numTooFarBackupArmTime);
		if (numCollectionInProgress != 0)
			sb.append("\r\n\tnumCollectionInProgress: " + numCollectionInProgress);
		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
	
	/**
	 * Resets every counter and last message and records when this happened; the forcingTimeouts
	 * state and the one-complaint flag are not reset.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numRequests = 0;
		numPlotData = 0;
		numNoRMI = 0;
		numRMI = 0;
		numConnectException = 0;
		numPlotDataException = 0;
		numGetSnapShot = 0;
		numGetSnapShotPacket = 0;
		numGetSnapShotSetup = 0;
		numGetSnapShotPacketDone = 0;
		numTransmitBadStatus = 0;		
		numReplyTimeout = 0;
		numReplyTimeoutRetry = 0;
		numReplyTimeoutFail = 0;
		numReplyTimeoutMismatch = 0;
		numReplyPointsMismatch = 0;
		numReplyTruncated = 0;
		numReplyReceive = 0;
		numReplyEndOfData = 0;
		numReplyError = 0;
		numReplyOverflow = 0;
		numCollectPoolData = 0;
		numCollectJobRunning = 0;
		numStartCollection = 0;
		numStartCollectionJobFail = 0;
		numStopCollection = 0;
		numStopCollectionJobFail = 0;
		numReleaseEvent = 0;
		numLastCall = 0;
		numSendPlotData = 0;
		numNotContinuousMode = 0;
		numContinuousMode = 0;
		numReading = 0;
		numReadingCollecting = 0;
		numReadingError = 0;
		numReportStatistics = 0;
		lastReplyError = null;
		lastReplyPointsMismatch = null;
		lastReplyOverflow = null;
		lastStartCollectionJobFail = null;
		lastStopCollectionJobFail = null;
		lastPlotDataException = null;
		lastTransmitBadStatus  = null;
		 lastReadingError = null;
		 lastScalingException = null;
		 lastCollectMsg = null;
		numScalingException = 0;
		numFutureDateCorrectArmTime = 0;
		numTooFarBackupArmTime = 0;
		numCollectionInProgress = 0;
	}
}		// class
