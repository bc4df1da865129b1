/*
 * Parses one RETDAT request and turns each 16-byte device entry into a WhatDaq, which it places in
 * the data-acquisition pool for that entry's front-end service. run() validates the header, builds
 * the DataEvent from the trigger word and inserts the entries. It then has each distinct pool
 * process its requests, after telling any PoolUpdateObserver registered for that service. Pools
 * call receiveData, which writes each entry's status and bytes at a precomputed offset of one
 * shared reply buffer, sends the buffer once all entries have reported, and resets for the next
 * repetition. cancelDataCollection withdraws the requests from every pool and stops further
 * replies; the counters and the observer list are static and shared by all instances.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RetdatScheduler extends DataScheduler
		implements ReceiveData, DataEventObserver
	 {

	private static final transient long serialVersionUID = 1L;
	private static transient boolean classBugs				= false;
	private static final transient int retdatProtection  = 0;
	/**
	 * Used here only in retdatSchedulerReport output.
	 */
	private static final transient int retdatPriority   = 1;

	private static transient int numReportStatistics = 0;
	private static Date	lastClearedStatistics	= null;
	private static transient int	numRetdatRequests	= 0;
	private static transient int	numRetdatDevices	= 0;
	private static transient int	numNullPools		= 0;
	private static transient int	numPoolsParticipating	= 0;
	private static transient int	numPoolProcs			= 0;
	private static transient int	numPoolCancels			= 0;
	private static transient int	numDataReturns			= 0;
	private static transient int	numPoolReplies			= 0;
	private static transient int	numSendReplyErrorCancel	= 0;
	private static transient int	numTruncatedRequests	= 0;
	private static transient String	lastTruncatedRequest	= null;
	private static transient int	numImproperRequests		= 0;
	private static transient int	numOacAcnetRequests		= 0;
	private static transient String	lastImproperRequest		= null; 
   
	/**
	 * Number of device entries in the request; it sizes every per-entry array and is the count
	 * receiveData waits for.
	 */
	private int	countPackets;
	private DataEvent	dataEvent;
	private List<DaqPool>	pools	=	new	LinkedList<DaqPool>();
	/**
	 * One buffer for the whole reply, reused across repetitions; each entry writes into its own
	 * slot.
	 */
	private AcnetMessage reply;
	private AcnetMessage msg;
	private AcnetHeader acnetHeader;
	private WhatDaq[] whatDaqs;
	private int[] replyOffsets;
	/**
	 * A flag per entry, so a second return for the same entry refreshes its bytes without lowering
	 * numWaiting twice.
	 */
	private boolean[] completed; // used by receiveData()
	/**
	 * Entries still to report in the current round; when it reaches 0 the reply is sent.
	 */
	private int numWaiting;
	/**
	 * Reply length in 16-bit words, so the buffer holds replySize << 1 bytes.
	 */
	private short replySize;
	/**
	 * Raw trigger word from the request; it selects the event type and is also passed into each
	 * WhatDaq.
	 */
	private short ftd;
	private AcnetConnection retdat;
	/**
	 * Set only by cancelDataCollection and never cleared here, so after a cancel no further reply
	 * is sent even if data keeps arriving.
	 */
	private boolean isCanceling			= false;
	public static final int LISTPOOL_UPDATE  = 0;
	public static final int LISTPOOL_CANCEL  = 1;
	/**
	 * Static, so observers see pool actions from every scheduler; created on the first addObserver
	 * call.
	 */
	private static LinkedList<PoolWatch> poolObservers = null;
	
	/**
	 * Only stores its arguments; nothing is parsed or validated until run().
	 */
	public RetdatScheduler(AcnetHeader acnetHeader, AcnetMessage msg, AcnetConnection con) {
		super(null, null, null, null, null, null);
		retdat = con;
		this.acnetHeader = acnetHeader;
		this.msg = msg;
	}
	
	public void run() {
		/* Parse request */
		// diag
		numRetdatRequests++;
		// diag
		int msgHeaderSize  = 6;
		// Parsing begins by checking for the header's three shorts: reply size, entry count and
		// trigger word.
		if( msg.getMessageSize() < msgHeaderSize ) {
			// 6 is the minimal message header size
			numTruncatedRequests++;
			retdat.sendReply(acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, null, 0, 0, false); // Misformed user # elems
			return;
			}   
		// The header shorts are read in this fixed order, replySize then countPackets, with ftd
		// read after the length check below.
		replySize	= msg.getNextShort();
		countPackets	= msg.getNextShort();
        
		// Rejects replySize of 2 words or less and an entry count below 1, replying with the same
		// truncated status as a short message.
		if(! ( replySize > 2 && countPackets >= 1 ) ){
			numImproperRequests++;
			lastImproperRequest =  "replySize: "+ replySize + 
								   ", countPackets: " + countPackets + 
								   ", " + acnetHeader;
			retdat.sendReply(acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, null, 0, 0, false); // Misformed user # elems
			return;
			}
		if(classBugs) {
			System.out.println("RetdatScheduler, countPackets= " + countPackets + ", replySize="+replySize );
		}
      	
		// each device entry takes 16 bytes
		int minimalLength = msgHeaderSize + countPackets * 16;
		// Each entry is 16 bytes: a 4-byte tag, 8 reference bytes, a 2-byte length and a 2-byte
		// mode. For 3 entries the message needs at least 6 + 48 = 54 bytes.
		if(msg.getMessageSize() < minimalLength) {
			// Don't even have number of devices, tags, etc. specified
			numTruncatedRequests++;
			lastTruncatedRequest = 
				"messageSize: " + msg.getMessageSize() + ", min: " + minimalLength + ", " + acnetHeader;
			retdat.sendReply(acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, null, 0, 0, false); // Misformed user # elems
			return;
		}

		// Read only after the length check; 0 means collect once immediately.
		ftd	= msg.getNextShort();	//	Trigger information
		/*********************************************************************************
		*********************************************************************************/
		if(ftd == 0) {
			dataEvent = new OnceImmediateEvent();
		}else if ((ftd & 0x8000) != 0) {	//	Test if clock event
			// With bit 15 set, the low 8 bits name the clock event, so ftd 0x8002 selects clock 2.
			int clock = ftd & 0xff;
			dataEvent = new ClockEvent(clock);
			// A clock request repeats only when the ACNET header marks it as a multiple-reply
			// request.
			if(! acnetHeader.isMult()) {
				dataEvent.setNotRepetitive();
			}
		}else{
			// DeltaTimeEvent.
			// The interval value is specified as a multiple of the power line period,
			// the basic data collection interval is 1/60 sec. 
			int deltaTime = 1000 * ftd / 60;
			// The ftd value counts 60 Hz periods and is converted to milliseconds with integer
			// division: ftd 60 gives 1000 ms, 15 gives 250 ms and 1 gives 16 ms.
			dataEvent = new DeltaTimeEvent(deltaTime,true);
			// warn about suspicious repeat rates
			if(dataEvent instanceof DeltaTimeEvent) {
				DeltaTimeEvent de = (DeltaTimeEvent)dataEvent;
				// Out-of-range rates are only reported; the request still proceeds.
				if(de.getRepeatRate() <= 5 || de.getRepeatRate()	>= 1000 * 60 * 60 ) {
					System.out.println("RetdatScheduler, check repeat rate: " + dataEvent + ", from: "	+ acnetHeader);
				}
			}
		} 
		/*********************************************************************************
		*********************************************************************************/
		// Prepare the buffer to render into
		reply = new AcnetMessage(replySize<<1);
		// All three arrays are indexed by entry position, the same position passed as the last int
		// to each WhatDaq below.
		whatDaqs = new WhatDaq[countPackets];
		completed = new boolean[countPackets];
		replyOffsets = new int[countPackets];
		int replyOffset = 0;
		byte tmpBuf[] = new byte[8];	//	reference parameters of a device entry
		// Must run after completed is allocated and before any request is inserted, so numWaiting
		// equals countPackets and the status word is in place before receiveData can be called.
		prepareReply();

		if(classBugs)  System.out.println("RETDAT, number requests "+countPackets);

   		int serviceId = 0;
		short trunk = acnetHeader.getDestinationTrunk();
		short node = acnetHeader.getDestinationNode();
		
		boolean isAoc = false;
   		// For the open-access pseudo node one service id taken from the header applies to all
   		// entries; otherwise each entry supplies its own.
   		if( Gets32Scheduler.isPseudoNodeOac(acnetHeader) ) {
   			isAoc = true; 
   			// front end identified by service id and node
   			serviceId = OpenAccessHost.getServiceId(acnetHeader);
   			numOacAcnetRequests++;
   		}
		// collect the pools taking part in this request
		for(int i = 0; i<countPackets; i++) {
			numRetdatDevices++;
			// Tag layout example: 0x02001234 gives di 0x001234 and pi 2.
			int tmpTag1	= msg.getNextInt();
			int di		= tmpTag1 & 0x00ffffff;		//	Lo 24-bits are the DI
			int pi		= (tmpTag1 & 0xff000000) >> 24;	//	hi 8-bits are the PI
			msg.getNextBytes(tmpBuf, 8);
			// The first of the 8 reference bytes, read unsigned, is the service id.
			if( isAoc == false ) serviceId = (tmpBuf[0] & 0xff);	// 1st byte of DPM reference pars is the serviceid

			// get the pool for this front end service
			DaqPool currentPool = DaqPool.getPool(trunk, node, serviceId, dataEvent, false);
			if(classBugs) System.out.println("RetdatScheduler, di="+di+", pi="+pi+", serviceId="+serviceId+", pool="+currentPool);
			if( currentPool == null ) {
				numNullPools++;
				// The high byte carries the negated id and the low byte the id itself: serviceId 5
				// gives -1280 | 5, whose low 16 bits are 0xFB05.
				int errStatus = ( ( -serviceId) << 8 ) & ~0xff;	// want hi byte to be negative
				errStatus |= serviceId;	// lo byte for id
				System.out.println("RetdatScheduler, no pool for serviceId "+ serviceId + ", hdr: " + acnetHeader);
				retdat.sendReply(acnetHeader, errStatus, null,0, 0, true );
				// The whole request is ended here, although entries before this one have already
				// been inserted into their pools.
				return;
			}
			// An entry's pool is added unless it is already in the list.
			if( i == 0 ) {	// signifies first time, nothing in list yet
				numPoolsParticipating++;
				pools.add( currentPool );
			}else if( !pools.contains( currentPool ) ) {
				numPoolsParticipating++;
				pools.add( currentPool );
			}

			int len = msg.getNextShort();	// requested bytes
			short mode = msg.getNextShort();	// requested mode
			// A slot needs 2 status bytes plus len data bytes within replySize*2 bytes. With
			// replySize 10 (20 bytes), an entry of 6 at offset 6 needs 6 + 2 + 6 = 14 and fits.
			if( len < 0 || replyOffset + 2 + len > (replySize << 1) ) {
				// requested data does not fit into the reply buffer
				numImproperRequests++;
				lastImproperRequest = "length: " + len +
									  ", offset: " + replyOffset +
									  ", replySize: " + replySize +
									  ", " + acnetHeader;
				retdat.sendReply(acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, null, 0, 0, false); // Misformed user # elems
				return;
			}

			// The scheduler itself is passed twice, so pool results for this entry come back to
			// receiveData.
			whatDaqs[i] = new WhatDaq(di, pi, "RETDAT", trunk, node, 0, 
					len, mode, 0, 1, 0, tmpBuf, ftd, 0, i, this, this, null);
			if(classBugs) System.out.println("RETDAT " + whatDaqs[i]);
			replyOffsets[i] = replyOffset;
			// setup reply offset for next reply
			if( (len & 1) != 0 ) len++;
			replyOffset += len + 2;	// Bytes for len the actual data (if any) and error status word
			currentPool.insertUserRequest(whatDaqs[i],1);
        	}
		Iterator<DaqPool> itpool = pools.iterator();
		DaqPool tmpPool = null;
		// Observers for each service are told before that pool processes the new requests, so they
		// see the request list and the WhatDaq array first.
		while( itpool.hasNext() ){
			numPoolProcs++;
			tmpPool = itpool.next();
			notifyPoolObservers( LISTPOOL_UPDATE,
					tmpPool.getFrontEndServiceId(),
					tmpPool.getUserRequestList(),
					dataEvent, whatDaqs);
			tmpPool.processUserRequests(false);
		}
	}

/**
 * Any event notifying this observer cancels collection; receiveData uses this to cancel after a
 * failed send.
 */
public void update( DataEvent arg0,	DataEvent errorEvent) {
	cancelDataCollection(false, 0);
	}
/**
 * Sets isCanceling first, so a receiveData racing with the cancel will not send another reply.
 */
public boolean cancelDataCollection(boolean isForceCleanup,	int oacTerminationStatus) {
	numPoolCancels++;
	isCanceling = true;
	if(classBugs) System.out.println("RetdatScheduler, cancelDataCollection() " );
	try {
		Iterator<DaqPool> itpool = pools.iterator();
		DaqPool tmpPool = null;
		while( itpool.hasNext() ){
			numPoolProcs++;
			tmpPool = itpool.next();
		   if(classBugs) System.out.println("RetdatScheduler, cancel pool " + tmpPool  );
		   // Requests are withdrawn and the pool reprocessed before cancel observers run, which
		   // therefore see the list without this scheduler's entries.
		   tmpPool.cancelUserRequest(this, isForceCleanup, oacTerminationStatus);
			tmpPool.processUserRequests(false);
			notifyPoolObservers( LISTPOOL_CANCEL,
					tmpPool.getFrontEndServiceId(),
					tmpPool.getUserRequestList(), dataEvent, null);
				}
	}catch(Exception ex) {
		System.out.println("RetdatScheduler cancelDataCollecition " +ex);
		ex.printStackTrace();
	}
	// Returns true even when the loop was cut short by an exception.
	return true;
	}
// dummy methods to satisfy interface
public void dispositionComplete() {}
public void dispositionRepetitiveComplete() {}
// ReceiveData interface

 public synchronized void receiveData(WhatDaq whatDaq, int id, int stat,
		 int offset, byte[] data, Date forenv, CollectionContext calctx, boolean lastInBlock) {
		// Synchronized because the pools may report entries concurrently, and all of them write
		// into one buffer and one counter.
		numDataReturns++;
		// Each entry's slot starts at the offset computed in run(), status first and then the data
		// bytes.
		reply.setPutIndex(replyOffsets[id]);
		reply.putNextShort((short)stat);
        
		int lenTmp = whatDaq.getLength();
		// Data is copied only when the array holds the entry's full length from offset; otherwise
		// the slot gets only the status.
		if(data != null && lenTmp + offset <= data.length) {
			reply.putNextBytes(data, offset, lenTmp);
		}
		if(classBugs) System.out.println(toString()+ whatDaq + " id: "+ id+","+whatDaq.getReceiveDataId() +" err: "+Integer.toHexString(stat));
		// A repeat report for an entry already done in this round has updated the buffer but does
		// not count again.
		if(completed[id]) return;	// Get rid of the second return.

		completed[id] = true;
		numWaiting--;
        
		if(numWaiting == 0 && isCanceling == false) {
			numPoolReplies++;
        	// The whole buffer is sent with status 0; per-entry errors travel in each slot's
        	// status word.
        	int rc = retdat.sendReply(acnetHeader, 0, reply.getMessage(), replySize, 0, false);
			if(classBugs) System.out.println("retdat.sendReply: "+acnetHeader + ", countPackets: " + countPackets + ", size: "+replySize + ", totalReplies: "+ numDataReturns );
			if(rc != 0) {
				System.out.println("retdat.sendReply error: " + Integer.toHexString(rc&0xffff) +" " + acnetHeader);
				if(classBugs) System.out.println("retdat.sendReply error: " + Integer.toHexString(rc&0xffff) +" " + acnetHeader);
				// On a failed send the reply is not reset; a one-shot event calls update(), which
				// cancels all pools.
				numSendReplyErrorCancel++;
				// cancel the request through update()
				new OnceImmediateEvent().addObserver(this);				
			}else{
				if(classBugs) System.out.println(this + " completed without missing elements");
				// A successful send starts the next round for repetitive events, with every entry
				// waiting again.
				prepareReply();
			}
		}
	}

    /**
     * Resets the per-round tracking and writes a zero overall status word at the start of the
     * buffer.
     */
    private void prepareReply() {
        // reset the completion tracking for the next reply
        numWaiting = countPackets;
        for(int i=0; i<countPackets; i++) {
            completed[i] = false;
        }
        // Put away status, presently no errors.
        reply.setPutIndex(0);
		reply.putNextShort((short)0);
    }

	public String toString() {
		return "RetdatScheduler";
	}
	
	/**
	 * Builds a multi-line text with the event, entry count, waiting count and each pool, plus
	 * every WhatDaq when inclDaqs is true.
	 */
	public String retdatSchedulerReport(boolean inclDaqs, boolean inclPools) {
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n\tRetdatScheduler, event: ");
		
		if( dataEvent != null ) sb.append(dataEvent.toTerseString());
		else sb.append("null");
		
		sb.append(", num: "			+countPackets);
		sb.append(", priority: "		+retdatPriority);
		sb.append(", numWaiting: "  + numWaiting);
		sb.append(", pool(s): "		);
		DaqPool thisPool;
		Iterator<DaqPool> it = pools.iterator();
		while( it.hasNext() ){
			thisPool = it.next();
			sb.append("\r\n\t\t"+thisPool);
		}
		if( inclDaqs ){
			for( int i = 0 ; i < countPackets ; i++ ) {
				sb.append("\r\n\t" + whatDaqs[i]);
			}
		}
		return sb.toString();
	}
	// methods for interface to observe pool actions
	public static void addObserver(ClientDataObserver oac, int serviceId) {
		PoolWatch pw	= null;
		// An observer implementing both interfaces is registered twice, once per kind, under the
		// same service id.
		if( oac	instanceof PoolUpdateObserver ) pw = new PoolWatch(LISTPOOL_UPDATE, serviceId, oac );
		if( pw != null ){
			// create on demand
			if( poolObservers == null ) poolObservers = new LinkedList<PoolWatch>();
			synchronized( poolObservers ){
				poolObservers.add(pw);
			}
		}
		pw = null;
		if( oac instanceof PoolCancelObserver ) pw = new PoolWatch(LISTPOOL_CANCEL, serviceId, oac );
		if( pw != null ){
			// create on demand
			if( poolObservers == null ) poolObservers = new LinkedList<PoolWatch>();
			synchronized( poolObservers ){
				poolObservers.add(pw);
			}
		}
	}

	/**
	 * Calls each observer whose kind matches reason and whose service id matches, and returns the
	 * last non-zero result or 0; callers here discard the result.
	 */
	int notifyPoolObservers(int reason, int serviceId, List<Serializable> col, DataEvent de, WhatDaq[] list ){
		if( poolObservers == null ) return 0;
		int ret = 0;
		PoolWatch	pw = null;
		int szPool = poolObservers.size();
		for( int i = 0 ; i < szPool ; i++ ){
			pw = null;
			// A failed lookup, for example when the list shrinks during the loop, leaves pw null
			// and ends the loop.
			try{ pw = poolObservers.get(i); }catch(Exception ex){}
			if(pw == null )break;
			int rtn = 0;
			if( reason == LISTPOOL_UPDATE && pw.kind == LISTPOOL_UPDATE && pw.serviceID == serviceId ){
				rtn = ((PoolUpdateObserver)pw.observer).beforePoolUpdate(col,de,list);
			}else 	if( reason == LISTPOOL_CANCEL && pw.kind == LISTPOOL_CANCEL&& pw.serviceID == serviceId ){
				rtn = ((PoolCancelObserver)pw.observer).afterPoolCancel(col,de);
			}
			if( rtn != 0 ) ret = rtn;
		}
		return ret;
	}
	
public static void setClassBugs(boolean bugs) {
	classBugs = bugs;
}

public static boolean isClassBugs() {
	return classBugs;
}

public static String reportStatistics() {
	// Counted before the text is built, so the report includes this call; only non-zero or
	// non-null values are printed.
	numReportStatistics++;
	StringBuffer sb = new StringBuffer();
	sb.append("\r\nRetdatScheduler:");
	
	if (numRetdatRequests != 0) sb.append("\r\n\tnumRetdatRequests: "+ numRetdatRequests);
	if (numRetdatDevices != 0) sb.append("\r\n\tnumRetdatDevices: "+ numRetdatDevices);
	if (numNullPools != 0) sb.append("\r\n\tnumNullPools: "+ numNullPools);
	if (numPoolProcs != 0) sb.append("\r\n\tnumPoolProcs: "+ numPoolProcs);
	if (numPoolCancels != 0) sb.append("\r\n\tnumPoolCancels: "+ numPoolCancels);
	if (numDataReturns != 0) sb.append("\r\n\tnumDataReturns: "+ numDataReturns);
	if (numPoolReplies != 0) sb.append("\r\n\tnumPoolReplies: "+ numPoolReplies);
	
	if (numSendReplyErrorCancel != 0) sb.append("\r\n\tnumSendReplyErrorCancel: "+ numSendReplyErrorCancel);
	if (numTruncatedRequests != 0) sb.append("\r\n\tnumTruncatedRequests: "+ numTruncatedRequests);
	if (lastTruncatedRequest != null) sb.append("\r\n\tlastTruncatedRequest: "+ lastTruncatedRequest);
	if (numImproperRequests != 0) sb.append("\r\n\tnumImproperRequests: "+ numImproperRequests);
	if (lastImproperRequest != null) sb.append("\r\n\tlastImproperRequest: "+ lastImproperRequest);
	if (numOacAcnetRequests != 0) sb.append("\r\n\tnumOacAcnetRequests: "+ numOacAcnetRequests);
	if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: "+ lastClearedStatistics);
	if(numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: "+ numReportStatistics);
	sb.append("\r\n");
	return sb.toString();
}

/**
 * Resets all counters except numReportStatistics and stamps the reset time; observers and the
 * debug flag are kept.
 */
public static void clearStatistics(){
	lastClearedStatistics	= new Date();
	numRetdatRequests		= 0;
	numRetdatDevices		= 0;
	numNullPools			= 0;
	numPoolProcs			= 0;
	numPoolCancels			= 0;
	numDataReturns			= 0;
	numPoolReplies			= 0;
	numSendReplyErrorCancel	= 0;
	numTruncatedRequests	= 0;
	lastTruncatedRequest	= null;
	numImproperRequests		= 0;
	lastImproperRequest		= null; 
	numOacAcnetRequests		= 0;
}
}
