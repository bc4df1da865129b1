/*
 * Serves logged point data to network clients in replies that each carry a limited number of
 * points, so one time-range query can be answered over several requests. A request from returnData
 * either resumes an active return, found in the disposition's activeReturns map by a string key,
 * or builds a new return that asks the disposition for the range through logGet. The fetched
 * buckets come back through fetchedBucket, and Fetches thins them by skip count, minimum spacing
 * or repeated values before queuing them. returnIfAvailable sends a reply whenever a client
 * request is pending and enough points are queued. activeReturns also serves as the lock around
 * the queue and the pending reply header, and the static counters feed reportStatistics.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.acquire.EngineStatistics;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class DataLoggerReturn
{
	/**
	 * Turns on the console trace printed throughout the class; setClassBugs and isClassBugs set
	 * and read it.
	 */
	private static boolean classBugs = false;
	private static boolean kevinBugs = false;
	/**
	 * Shared counter added to startTime in each constructor, so returns built for the same start
	 * time still get distinct firstTime values and distinct activeReturns keys.
	 */
	private static int nextFirstTime = 0;
	private static int numReportStatistics = 0;
	private static java.util.Date lastClearedStatistics = null;
	private static int numDataLoggerRequests = 0;
	private static Date deviceRequestBegin = null;
	private static int numConstructors = 0;
	private static int numFetchErrors = 0;
	private static int numReturnAcnet = 0;
	private static int numFetchedBuckets = 0;
	private static int numContinueReturning = 0;
	private static int numReturnIfAvailable = 0;
	private static int numDuplicateErrors = 0;
	private static int numOrderErrors = 0;
	private static int numNoReplyWaiting = 0;
	private static int numNoDataAvailable = 0;
	private static int numReturnsComplete = 0;
	private static int numFetchesConstructor = 0;
	private static int numFetchesAdd = 0;
	private static int numFetchesMinimumDeltaAdd = 0;
	private static int numFetchesSkip = 0;
	private static int numFetchSkipIntermediateDuplicates = 0;
	private static int numFetchesAcnetMessageTry = 0;
	private static int numFetchesAcnetMessageBuild = 0;
	private static int numCleanupRemove = 0;
	private static int numFetchMinimumDeltaOk = 0;
	private static int numFetchMinimumDeltaSkip = 0;
	private static int numFetchSkipIntermediateDuplicatesOk = 0;
	private static int numFetchSkipIntermediateDuplicatesSkip = 0;
	private static int numLookupLastChance = 0;
	private static int numLookupCancel = 0;
	private static int numLookupError = 0;
	private static int numLookupTimeout = 0;
	private static long longestTillReply = 0;
	private static int numReturnIfAvailableSleep = 0;
	private static long lastReturnIfAvailableSleep = 0;
	private static int numReplies = 0; // reply messages built
	/**
	 * Set once by setDataLoggerReturn. Every reply and every task-name lookup goes out on it, so
	 * it must be set before the first request arrives.
	 */
	private static AcnetConnection loggerConnection = null;
	
	/**
	 * Owns activeReturns, whose monitor guards the Fetches queue and the pending reply header of
	 * every return in that disposition.
	 */
	protected final DataLoggerDisposition loggerDisposition;
	/**
	 * The header of the request that built this return. It stays unchanged for matching in
	 * returnAcnetCancel, while nextAcnetReplyHeader changes with each request.
	 */
	private AcnetHeader acnetHeader;
	/**
	 * The request still waiting for a reply, or null when none is pending. returnIfAvailable
	 * clears it after each reply, and continueReturning refills it.
	 */
	private AcnetHeader nextAcnetReplyHeader;
	private int numberToReturn;
	private int countToReturn;
	private int minimumTimeDelta;
	private int startTime;
	private int stopTime;
	/**
	 * Sent in every reply header. A later request must send it back to resume this return, because
	 * returnData puts it in the lookup key.
	 */
	private int firstTime;
	private String loggedName;
	private int listId;

	/**
	 * Together with the two fields after it, this holds the state of the repeated-value filter in
	 * Fetches.add between buckets. The Long.MIN_VALUE time shows that no first point has been
	 * logged yet.
	 */
	private long skipIntermediateDuplicatesLastLongValue = Long.MAX_VALUE;
	private long skipIntermediateDuplicatesLastLongTime = Long.MIN_VALUE;
	private boolean skipIntermediateDuplicatesDoLogPrevious = false;
	private String dataEventString;
	private int startNanos;
	private int stopNanos;
	private Date fetchBegin;
	private Date lastReply;
	private int lastRequestId;
	protected Fetches fetch;
	/**
	 * The key under which this return sits in activeReturns. It is the logged name followed by
	 * firstTime and the requester's node, trunk and task id, and the same key is used to remove
	 * it.
	 */
	private String keyReturner = null;
	/**
	 * Set by returnAcnetCancel. After that, data is still taken from the queue but no reply is
	 * sent.
	 */
	protected boolean isRequestCanceled = false;
	private DataLoggerAnotherQuery anotherQuery = null;
	private long startMillisBetweenRetrievals = 0;
	private long firstBetweenRetrievals = 0;
	private long longestBetweeenRetrievals = Long.MIN_VALUE;
	private long shortestBetweenRetrievals = Long.MAX_VALUE;
	private long sumBetweenRetrievals = 0;
	private int countRetrievals = 0;
	private long countReturnedPoints = 0;
	private AcnetTaskIdLookup taskLookup = null;
	boolean doSkipEventNotEqual = false;
	
	private DataLoggerReturn(DataLoggerDisposition loggerDisposition,
		AcnetHeader nextAcnetReplyHeader, int countToReturn,
		int minimumTimeDelta, int startTime, int stopTime,
		String loggedName, int listId, int countSkip, int skipOffset,
		String dataEventString, int startNanos, int stopNanos)
	{
		// The requester's header is stored in both header fields, so the first reply goes to the
		// request that built this return.
		numConstructors++;
		this.loggerDisposition = loggerDisposition;
		this.nextAcnetReplyHeader = nextAcnetReplyHeader; // just a copy?
		this.acnetHeader = nextAcnetReplyHeader; // just a copy?
		// Starts the task-name lookup to the requester's node right away, so the name is more
		// likely known when forwardStats runs at the end.
		taskLookup = new AcnetTaskIdLookup(nextAcnetReplyHeader, dataEventString);
		this.countToReturn = countToReturn;
		this.minimumTimeDelta = minimumTimeDelta;
		this.startTime = startTime;
		this.stopTime = stopTime;
		// Example: if nextFirstTime is 0 and startTime is 1000, firstTime becomes 1001; the next
		// return with the same start gets 1002.
		firstTime = ++nextFirstTime + startTime; // peculiar computation
		this.loggedName = loggedName;

		AcnetNodeInfo info = AcnetNodeInfo.get(
			nextAcnetReplyHeader.getSourceTrunk(),
			nextAcnetReplyHeader.getSourceNode());
		// The name is upper-cased and trimmed before the comparison, so case and padding in the
		// node table don't matter.
		String nodeName = info.getName().toUpperCase().trim();
		if (nodeName.equals("DCE25") || nodeName.equals("DCE08"))
			doSkipEventNotEqual = true;
	
		this.listId = listId;
		skipIntermediateDuplicatesLastLongValue = Long.MAX_VALUE;
		skipIntermediateDuplicatesLastLongTime = Long.MIN_VALUE;

		if (classBugs)
			System.out.println("DataLoggerReturn, check event string: " +
				dataEventString);
		// A null event string falls through all three branches and is stored as null.
		if (dataEventString == null);
		else if (dataEventString.startsWith("client"))
		{
			if (classBugs)
				System.out.println("DataLoggerReturn, client event " +
					"string was: " + dataEventString);
			// An event string starting with "client" is dropped when any client logger records
			// exist; otherwise it is kept unparsed.
			if (DataLoggerDisposition.numClientLoggerRecords != 0)
				dataEventString = null;
			if (classBugs)
				System.out.println("DataLoggerReturn, client event " +
					"string now: " + dataEventString);
		}
		else try
		{
			// Any other event string is parsed and rewritten in its terse form before Fetches and
			// logGet receive it.
			dataEventString =
				DataEventFactory.stringToEvent(dataEventString).toTerseString();
			if (classBugs)
				System.out.println("DataLoggerReturn, after re parse: " +
					dataEventString);
		}
		catch (Exception e)
		{
			System.out.println("DataLoggerReturn, cannot parse event: " +
				dataEventString + ", setting to null");
		}
		this.dataEventString = dataEventString;
		this.startNanos = startNanos;
		this.stopNanos = stopNanos;
		fetchBegin = new Date();
		lastReply = new Date();
		lastRequestId = 0;
		if (classBugs)
		{
			System.out.println("DataLoggerReturn start: " + this.startTime +
				", stop: " + this.stopTime + "\r\n\tname: " + this.loggedName +
				", count: " + this.countToReturn + ", listId: " + listId +
				"\r\n\tskip: " + countSkip + ", skipOffset: " + skipOffset +
				", dataEventString: " + dataEventString + ", minSecs: " +
				minimumTimeDelta + "\r\n\tstart: " + new Date(this.startTime * 1000L) +
				", stop: " + new Date(this.stopTime * 1000L));
		}

		firstBetweenRetrievals = Long.MIN_VALUE;
		longestBetweeenRetrievals = Long.MIN_VALUE;
		shortestBetweenRetrievals = Long.MAX_VALUE;
		sumBetweenRetrievals = 0;
		countRetrievals = 0;
		// Fetches is built last, after dataEventString has been normalized, and is given the same
		// skip and spacing settings.
		fetch = new Fetches(minimumTimeDelta,
			countSkip, skipOffset, dataEventString, listId);
	}
	
	/**
	 * one time setup used for device type access
	 */
	
	protected static void setDataLoggerReturn(AcnetConnection loggerConnection)
	{
		// Must run before returnData. The constructor of AcnetTaskIdLookup and every send use this
		// connection.
		DataLoggerReturn.loggerConnection = loggerConnection;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2002);
		calendar.set(Calendar.MONTH, Calendar.JUNE);
		calendar.set(Calendar.DAY_OF_MONTH, 11);
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00);
		deviceRequestBegin = calendar.getTime();
	}

	/**
	 * this is the entry method for the device type request. it loads up a
	 * class and gets it started.
	 */
	
	static void returnData(DataLoggerDisposition loggerDisposition,
		AcnetHeader acnetHeader, AcnetMessage acnetMsg)
	{
		numReturnAcnet++;
		// The request fields are read in fixed order: four ints, a 252-byte event string, seven
		// ints, then a 32-byte name. Reading any field out of order shifts all the fields after
		// it.
		int requestCount = acnetMsg.getNextInt(); // num to return
		// A negative count is treated as zero, so ifAvailable can succeed with an empty reply
		// instead of a negative size.
		if (requestCount < 0)
			requestCount = 0;
		int minimumTimeDelta = acnetMsg.getNextInt(); //minimumTimeDelta
		int countSkip = acnetMsg.getNextInt(); //countSkip
		int skipOffset = acnetMsg.getNextInt(); //skipOffset
		if (classBugs)
			System.out.println("returnAcnetNew, countSkip: " + countSkip + ", skipOffset: " + skipOffset);
		byte[] dataEventBytes = new byte[252];
		acnetMsg.getNextBytes(dataEventBytes, 252);
		String dataEventString = new String(dataEventBytes).trim();
		// Trimming the padded bytes leaves an empty string when no event was sent, and that case
		// is treated as no event.
		if (dataEventString != null && dataEventString.length() == 0)
			dataEventString = null;
		int listId = acnetMsg.getNextInt(); //listId
		int startTime = acnetMsg.getNextInt(); //startTime
		int startNanos = acnetMsg.getNextInt(); //startTimeNanos
		int stopTime = acnetMsg.getNextInt(); //stopTime
		int stopNanos = acnetMsg.getNextInt(); //stopNanos
		int firstTime = acnetMsg.getNextInt(); //first  requested time
		int firstNanos = acnetMsg.getNextInt(); //first requested startNanos
		byte[] nameBytes = new byte[32];
		
		if (classBugs)
		{
			System.out.println("minTimeDelta: " + minimumTimeDelta);
			System.out.println("countSkip: " + countSkip);
			System.out.println("event: " + dataEventString);
		}
		
		acnetMsg.getNextBytes(nameBytes, 32);
		String loggedName = new String(nameBytes).trim();
		if (classBugs)
			System.out.println("DataLoggerReturn, incoming name: " + loggedName);
		
		// Keeps charAt(1) below safe by making sure the name has at least two characters.
		if (loggedName.length() < 2)
		{
			System.out.println("DataLoggerReturn, too short incomingName: " +
				loggedName + ", substituting x:noname");
			loggedName = "x:noname";
		}

		//--- look for not alfas
		
		if (loggedName.indexOf('>') != -1)
		{

		//--- look for split name before subscript
		
			if (loggedName.indexOf(',') == -1)
			{
				// Example: "m:abc>3" becomes "m:abc[3]". With a comma, "m:abc>3,x" becomes
				// "m:abc[3],x", because the closing bracket goes in before the comma.
				loggedName = loggedName.replace('>', '[');
				loggedName += "]";
			}
			else
			{

				String tempName = loggedName.replace('>', '[');
				tempName = tempName.substring(0, tempName.indexOf(',')) +
					"]" + loggedName.substring(loggedName.indexOf(','));

				if (classBugs)
					System.out.println("DataLoggerReturn, name substitution: "+
						loggedName + " to " + tempName);
				loggedName = tempName;
			}
		}

		//--- the next 3 if statements are protection from incoming names like
		//    f-After and input device names with things like:
		//    x^VAX34  &x^VAX34  detail
		
		//--- if the second character is a - then change it to _
		
		if (loggedName.charAt(1) == '-')
			loggedName = loggedName.replaceFirst("-", "_");
	
		//--- replace ^ with | in all cases
		
		if (loggedName.indexOf('^') != -1)
			loggedName = loggedName.replace('^', '|');

		//--- if [ is in the name but not ] then put it in the name
		
		if (loggedName.indexOf('[') != -1
			&& loggedName.indexOf(']') == -1)
			loggedName = loggedName + "]";
			
		// An index of [0] is removed. "m:abc[0]" becomes "m:abc", and "m:abc[0],x" becomes
		// "m:abc,x".
		if (loggedName.indexOf("[0]") != -1)
		{
			if (classBugs)
				System.out.println("DataLoggerReturn, substituting for " + loggedName);
			if (loggedName.indexOf(',') == -1)
				loggedName = loggedName.substring(0,loggedName.indexOf("[0]"));
			else
				loggedName = loggedName.substring(0,loggedName.indexOf("[0]")) +
					loggedName.substring(loggedName.indexOf(','));
			if (classBugs)
				System.out.println("DataLoggerReturn, now " + loggedName);
		}
			
		
		if (classBugs)
		{
			System.out.println(
				"DataLoggerAcnet return count: " + requestCount +
				", minimumTimeDelta: " + minimumTimeDelta +
				", countSkip: " + countSkip +
				", skipOffset: " + skipOffset +
				", startTime: " + startTime +
				", startTimeNanos: " + startNanos +
				", stopTime: " + stopTime +
				", stopTimeNanos: " + stopNanos +
				", firstTime: " + firstTime +
				", firstTimeNanos: " + firstNanos +
				", listId: " + listId +
				", dataEventString: " + dataEventString +
				", device: " + loggedName);
		}
		
		DataLoggerReturn dataLogger = null;
		String keyReturner = null;

		// A first request has firstTime equal to startTime. Any other value means a follow-up, so
		// the existing return is looked up by the key it was stored under.
		if (firstTime != startTime)
		{
			keyReturner = loggedName + firstTime +
				acnetHeader.getSourceNode() +
				acnetHeader.getSourceTrunk() +
				acnetHeader.getTaskId();
			dataLogger = loggerDisposition.activeReturns.get(keyReturner);
		}

		if (dataLogger != null)
		{
			// A follow-up never builds a new return. When no return matches the key, the code
			// falls through and starts a new fetch.
			dataLogger.continueReturning(acnetHeader, firstTime, requestCount);
			return;
		}
		else
		{
			dataLogger = new DataLoggerReturn(loggerDisposition,
				acnetHeader, requestCount, minimumTimeDelta, startTime,
				stopTime, loggedName, listId, countSkip, skipOffset,
				dataEventString, startNanos, stopNanos);
		}

	//--- we are going to return multiple values so we are going to need
	//    to track this a little


		keyReturner = loggedName + dataLogger.firstTime +
			acnetHeader.getSourceNode() +
			acnetHeader.getSourceTrunk() +
			acnetHeader.getTaskId();
		dataLogger.keyReturner = keyReturner;
		// The return is stored before beginReturning, because buckets can reach fetchedBucket and
		// complete the reply before logGet returns.
		loggerDisposition.activeReturns.put(keyReturner, dataLogger);
		dataLogger.beginReturning();
	}
	
	protected static void returnAcnetCancel(
		DataLoggerDisposition loggerDisposition, AcnetHeader acnetHeader)
	{
		if (kevinBugs)
			System.out.println("DataLoggerReturn, looking to cancel " + acnetHeader);
		try
		{
			// Matches on source node, trunk and message id of the original request header. Each
			// match only gets its flag set, and it stays in activeReturns until it finishes or is
			// cleaned up.
			for (DataLoggerReturn dataLoggerReturn :
				 loggerDisposition.activeReturns.values())
			{
				if (acnetHeader.getSourceNode() ==
					dataLoggerReturn.acnetHeader.getSourceNode()
					&& acnetHeader.getSourceTrunk() ==
					dataLoggerReturn.acnetHeader.getSourceTrunk()
					&& acnetHeader.getMessageId() == dataLoggerReturn.acnetHeader.getMessageId())
				{
					if (kevinBugs)
						System.out.println("DataLoggerReturn, canceling " + dataLoggerReturn);
					dataLoggerReturn.isRequestCanceled = true;
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	private void beginReturning(){

		if (classBugs)
			System.out.println("DataLoggerReturn, beginReturning() at: " +
				(new Date()));

		// Converts seconds plus nanoseconds to milliseconds. Example: startTime 1000 with
		// startNanos 500000000 gives 1000500.
		loggerDisposition.logGet(loggedName,
			startTime * 1000L + startNanos / 1000000L,
			stopTime * 1000L + stopNanos / 1000000L,
			this, dataEventString, listId);
	}

	protected void fetchError(int status)
	{
		if (classBugs)
			System.out.println("DataLoggerReturn, fetchError() " +
				Integer.toHexString(status));
		numFetchErrors++;
		// Does nothing when no request is waiting. Otherwise the client gets the status with no
		// data, the return leaves activeReturns, and it cannot be resumed.
		if (nextAcnetReplyHeader != null)
		{
			loggerConnection.sendReply(nextAcnetReplyHeader,
				status, null, 0, 0, true);
			loggerDisposition.activeReturns.remove(keyReturner);
			nextAcnetReplyHeader = null;
			if (classBugs)
				System.out.println(this + " - activeReturns");
		}
	}

	protected void fetchedBucket(int count, long[] times, long[] points,
		boolean isComplete, DataLoggerAnotherQuery anotherQuery)
	{
		// fetch is null after releaseResources, so buckets that arrive for a return already
		// cleaned up are dropped.
		if (fetch == null)
			return;
		numFetchedBuckets++;
		// isComplete is set before add runs, so add can flush a pending repeated value and
		// ifAvailable can send a short final reply.
		fetch.isComplete = isComplete;
		this.anotherQuery = anotherQuery; // record where another can be found
		fetch.add(count, times, points);
	}
	
/**
 * returnData calls this method when a query has been partially satisfied.
 * A reply still waiting is answered with a duplicate error status and an out
 * of order request is answered with an order error status; otherwise whatever
 * is available is sent back.
 * 
 * @param nextAcnetReplyHeader header of the request to reply to
 * @param firstTimeExpected first time the client expects
 * @param argCountToReturn number of points requested
 */

	private void continueReturning(
		AcnetHeader nextAcnetReplyHeader,
		int firstTimeExpected, int argCountToReturn)
	{
		
		numContinueReturning++;
		if (classBugs)
			System.out.println("DataLoggerReturn, continueReturning at: " +
				(new Date()));
		
		// Only one request can wait at a time. A request already waiting is answered with status
		// -9150 before the new header takes its place.
		synchronized (loggerDisposition.activeReturns)
		{
			if (this.nextAcnetReplyHeader != null)
			{
				numDuplicateErrors++;
				loggerConnection.sendReply(this.nextAcnetReplyHeader,
					-9150, null, 0, 0, true);
			}
			this.nextAcnetReplyHeader = nextAcnetReplyHeader;
		}

	//--- OK, if this is for where we should be then send a reply back
		
		if (firstTimeExpected != firstTime)
		{
			numOrderErrors++;
			fetchError(-9406);
		}
		else
		{
			// Measures the time from the previous reply to this request. The first gap is kept
			// apart from the longest and shortest gaps, and all gaps go into the sum used for the
			// average.
			long diff = System.currentTimeMillis() - startMillisBetweenRetrievals;
			if (firstBetweenRetrievals == Long.MIN_VALUE)
				firstBetweenRetrievals = diff;
			else
			{
				if (diff > longestBetweeenRetrievals)
					longestBetweeenRetrievals = diff;
				if (diff < shortestBetweenRetrievals)
					shortestBetweenRetrievals = diff;
			}
			sumBetweenRetrievals += diff;
			countToReturn = argCountToReturn;
			returnIfAvailable();
		}
	}

	protected void returnIfAvailable()
	{
		numReturnIfAvailable++;

//--- if we are getting too far behind then sleep a bit before letting
//    this one make it.

		if (!(loggerDisposition instanceof DataLoggerArchiveDisposition) &&
			DataLoggerDisposition.numQueuedWriteBucket.intValue() -
			DataLoggerDisposition.numQueuedWriteBucketWrite.intValue() > 500)
		{
			numReturnIfAvailableSleep++;
			try { Thread.sleep(250); } catch (Exception ignored) {}
			lastReturnIfAvailableSleep = System.currentTimeMillis();
		}

		// A quick check without the lock. It is repeated under the lock, because another thread
		// may send the reply and clear the header in between.
		if (nextAcnetReplyHeader == null)
		{
			numNoReplyWaiting++;
			return;
		}

		synchronized (loggerDisposition.activeReturns)
		{
		if (nextAcnetReplyHeader == null)
		{
			numNoReplyWaiting++;
			if (classBugs)
				System.out.println("DataLoggerReturn, no reply waiting at: " +
					(new Date()));
			return;
		}

		// Builds the message and removes the points it uses from the queue. Those points are gone
		// even when the request was canceled and nothing is sent.
		AcnetMessage acnetMsg =
			fetch.ifAvailable(countToReturn);

		if (acnetMsg == null)
		{
			if (classBugs)
				System.out.println(
					"DataLoggerReturn, no data available: " +
					(new Date()) + ", anotherQuery: " + anotherQuery);

			numNoDataAvailable++;
			// When not enough points are queued, the return asks for more through the handle from
			// the latest bucket, if there is one.
			if (anotherQuery != null)
				anotherQuery.anotherQueryDatabase();
			return;
		}

		if (kevinBugs)
			System.out.println("ria " + countToReturn + ", a: " + fetch.availableCount());

		numReplies++;
		if (nextAcnetReplyHeader != null)
		{
			if (!isRequestCanceled)
			{
				// Tracks across all returns the longest wait since the previous reply, which the
				// constructor's lastReply time seeds for the first reply.
				if ((System.currentTimeMillis() - lastReply.getTime()) > longestTillReply)
					longestTillReply = System.currentTimeMillis() - lastReply.getTime();
				lastReply = new Date();
				lastRequestId = nextAcnetReplyHeader.getMessageId();
				countRetrievals++;
				startMillisBetweenRetrievals = System.currentTimeMillis();
				int sts = loggerConnection.sendReply(nextAcnetReplyHeader,
					0, acnetMsg.getMessage(), acnetMsg.getMessageSize(), 0, true);
				if (sts != 0)
				{
					System.out.println("DataLoggerAcnet, returnIfAvail, sendReply: " +
						Integer.toHexString(sts & 0xFFFF) + ", length: " +
						acnetMsg.getMessageSize() + ", " + this);
					Thread.dumpStack();
				}
				if (classBugs)
					System.out.println("DataLoggerReturn, sent reply of size " +
						acnetMsg.getMessageSize() + ", sts: " +
						Integer.toHexString(sts) + ", at: " + (new Date()) +
						"\r\n\tto: " + nextAcnetReplyHeader);
			}
			// The header is cleared whether or not the reply was sent, so the next reply needs a
			// new request from continueReturning.
			nextAcnetReplyHeader = null;
		}
		else
			System.out.println("DataLoggerReturn, unexpected lack of header");

		// The delete flag is set by ifAvailable only when the fetch is complete and this reply
		// emptied the queue. The return is then removed and its statistics are sent.
		if (fetch.isMarkedForDelete)
		{
			numReturnsComplete++;
			loggerDisposition.activeReturns.remove(keyReturner);
			taskLookup.forwardStats();
			if (classBugs)
				System.out.println(this + " - activeReturns");
			if (classBugs && countRetrievals != 0)
				System.out.println("1st: " + firstBetweenRetrievals +
					", long: " + longestBetweeenRetrievals +
					", short: " + shortestBetweenRetrievals +
					", avg: " + sumBetweenRetrievals / countRetrievals +
					", count: " + countRetrievals);
		}
		}
	}

/**
 * Asks the requester's node for the name of its task id and keeps the answer in taskName. That
 * name goes into the fetch statistics sent when the return completes.
 */
public class AcnetTaskIdLookup implements AcnetReply
{
	long millis = 0;
	int qSourceNode;
	int qSourceTrunk;
	int qTaskId;
	String dataEventString;
	String taskName;
	AcnetNodeInfo qInfo = null;
	AcnetConnection.AcnetSendRequest lookupRequest = null;
	
	public AcnetTaskIdLookup(
		AcnetHeader acnetHeader, String dataEventString)
	{
		taskName = "unknown";
		this.dataEventString = dataEventString;
		millis = System.currentTimeMillis();
		qSourceNode = acnetHeader.getSourceNode();
		qSourceTrunk = acnetHeader.getSourceTrunk();
		qTaskId = acnetHeader.getTaskId();
		qInfo = AcnetNodeInfo.get(qSourceTrunk, qSourceNode);

		// A two-byte request: the byte 2, which the code marks as a task id lookup, followed by
		// the low byte of the requester's task id.
		AcnetMessage msg = new AcnetMessage(2);
		msg.putNextByte((byte)2); // taskid
		msg.putNextByte((byte)qTaskId);

		lookupRequest = loggerConnection.acnetSendRequest(
			(short)(byte)qSourceTrunk,
			(short)(byte)qSourceNode,
			"ACNAUX", msg.getMessage(), 2, 0, false, this, true, false, 2000);
		// If the request cannot be transmitted, lookupRequest is cleared, so forwardStats neither
		// waits nor cancels and the name stays "unknown".
		if (!lookupRequest.transmit())
			lookupRequest = null;
	}
	
	@Override
	public String toString()
	{
		return "DataLoggerReturn AcnetTaskIdLookup";
	}
	
	public void forwardStats()
	{
		// lookupRequest is non-null only while a reply is still pending, because replyReceive
		// clears it.
		if (lookupRequest != null)
		{
			numLookupLastChance++;

			try
			{
				// give a pending lookup reply a short last chance to arrive
				
				Thread.sleep(250);
			}
			catch(Exception ignored) {}
			
			// Checked again after the wait, because replyReceive may have cleared it while this
			// thread slept.
			if (lookupRequest != null)
			{
				lookupRequest.cancelAcnetRequest();
				System.out.println("DataLoggerReturn, AcnetTaskIdLookup canceled to " +
					qInfo);
				numLookupCancel++;
			}
		}

		// The statistics record carries the requester's node, task name, device name, logger name,
		// event and total points returned.
		EngineStatistics.sendLoggerFetchStatistics(
			qInfo.toString(), taskName,
			loggedName.trim(),
			loggerDisposition.getName(), // logger node
			dataEventString,
			(int)countReturnedPoints, true, false);
	}
	
	@Override
	public boolean replyReceive(
		AcnetHeader acnetHeader, byte[] x, int y, long elapsedTime)
	{
		// Clears the pending request first, so forwardStats won't cancel a lookup that has already
		// been answered.
		lookupRequest = null;
		if (acnetHeader.getStatus() == 0)
		{
			// The reply's first int is split into four raw bytes, and Rad50 turns those into the
			// task name.
			byte[] rad50 = OpenAccessClientData.getRawBytes(
				new AcnetMessage(x, y).getNextInt(), 4); // rad50 encoded
			taskName = new Rad50(
				rad50[0], rad50[1], rad50[2], rad50[3]).toString();
		}
		else
		{
			numLookupError++;
			// On a lookup error the name becomes the status in hex, so the statistics still carry
			// something about the failure.
			taskName = Integer.toHexString(acnetHeader.getStatus() & 0xFFFF);
			System.out.println("DataLoggerReturn, AcnetTaskIdLookup " + qInfo +
				", id: " + qTaskId + ", error: 0x" + taskName);
		}
		// millis held the start time and now holds how long the lookup took.
		millis = System.currentTimeMillis() - millis;
		return true;
	}

	@Override
	public boolean replyTimeout(
		int cnt, long elapsedTime, AcnetConnection.AcnetSendRequest sendRequest)
	{
		numLookupTimeout++;
		System.out.println("DataLoggerReturn, AcnetTaskIdLookup timeout " + qInfo);
		taskName = "timeout";
		return true;
	}
	
	@Override
	public boolean isRequestValid(AcnetConnection.AcnetSendRequest testRequest)
	{
		if (lookupRequest == testRequest)
			return true;
		return false;
	}
	
	@Override
	public String requestDescription()
	{
		return "DataLoggerReturn ACNAUX taskId lookup";
	}
}

/**
 * holds fetched point data until it can be returned to the client.
 */

	class Fetches
	{
		/**
		 * A FIFO of buckets. add appends to it, and getReplyMessage drains it from the front and
		 * removes each bucket once it is empty.
		 */
		private LinkedList<FetchBucket> fetches;
		private int minimumDeltaSeconds;
		private int listId;
		private int countSkip;
		private int skipOffset;
		private String dataEventString;
		private boolean isComplete;
		private boolean isMarkedForDelete;
		private long lastMinimumDeltaTime = 0L;
		/**
		 * Position in the skip cycle. It starts at skipOffset and carries over between add calls,
		 * so the pattern continues across bucket boundaries.
		 */
		private int skipCounter = 0;

		public Fetches(
			int minimumDeltaSeconds, int countSkip, int skipOffset,
			String dataEventString, int listId)
		{
			++numFetchesConstructor;
			fetches = new LinkedList<FetchBucket>();
			this.minimumDeltaSeconds = minimumDeltaSeconds;
			this.listId = listId;
			this.countSkip = countSkip;
			this.skipOffset = skipOffset;
			this.dataEventString = dataEventString;
			isMarkedForDelete = false;
			isComplete = false;
			skipCounter = this.skipOffset;
		}

	/**
	 * filters the points by skip count, minimum time delta or intermediate
	 * duplicates, queues them and tries to return what is available.
	 */
		public void add(int count, long[] times, long[] points)
		{
			++numFetchesAdd;
			// Filtering and queuing happen under the shared lock. returnIfAvailable is called only
			// after the lock is released.
			synchronized (loggerDisposition.activeReturns)
			{
			if (countSkip > 0)
			{
				++numFetchesSkip;
				if (classBugs)
					System.out.println("DLR, skip: " + countSkip + " checking: " + count);
				int found = 0;
				int[] offsets = new int[count];
				for (int i = 0; i < count; ++i)
				{
					// A point is kept when the counter equals skipOffset, and the counter wraps to
					// 0 after passing countSkip, so one point in every countSkip + 1 is kept.
					// Example: countSkip 2 and offset 0 keep indices 0, 3, 6 and so on.
					if (skipCounter == skipOffset)
						offsets[found++] = i;
					if (++skipCounter > countSkip)
						skipCounter = 0;
				}
				if (found != 0)
				{
					if (classBugs)
						System.out.println("DLR, skip: " + countSkip + " found: " + found);
					long[] t = new long[found];
					long[] v = new long[found];
					for (int i = 0; i < found; ++i)
					{
						t[i] = times[offsets[i]];
						v[i] = points[offsets[i]];
					}
					if (classBugs)
						System.out.println("DLR, skip: " + countSkip + " moved: " + found);
					FetchBucket fetchBucket = new FetchBucket(found, t, v);
					fetches.add(fetchBucket);
				}
			}
			else if (countSkip >= 0 && minimumDeltaSeconds != 111)
			{
				if (minimumDeltaSeconds != 0)
				{
					++numFetchesMinimumDeltaAdd;
					if (classBugs)
						System.out.println("DLR, minSecs: " + minimumDeltaSeconds +
							" checking: " + count);
					int found = 0;
					// The first pass only counts kept points to size the arrays. The second pass
					// repeats the same test and moves lastMinimumDeltaTime forward. Example: with
					// 5 s spacing and a last time of 0, times 1000, 4000, 7000 and 12000 ms keep
					// 7000 and 12000.
					long millis = minimumDeltaSeconds * 1000;
					long lastTime = lastMinimumDeltaTime;
					for (int i = 0; i < count; ++i)
					{
						if (times[i] - lastTime >= millis)
						{
							++found;
							lastTime = times[i];
						}
						else
							++numFetchMinimumDeltaSkip;
					}
					if (found != 0)
					{
						numFetchMinimumDeltaOk += found;
						if (classBugs)
							System.out.println("DLR, min: " + minimumDeltaSeconds + " found: " + found);
						long[] t = new long[found];
						long[] v = new long[found];
						int moved = 0;
						for (int i = 0; i < count; ++i)
						{
							if (times[i] - lastMinimumDeltaTime >= millis)
							{
								t[moved] = lastMinimumDeltaTime = times[i];
								v[moved++] = points[i];
							}
						}
						if (classBugs)
							System.out.println("DLR, min: " + minimumDeltaSeconds + " moved: " + moved);
						FetchBucket fetchBucket = new FetchBucket(moved, t, v);
						fetches.add(fetchBucket);
					}
				}
				else
				{
					// With no skip or spacing set, the caller's arrays are queued as they are,
					// without copying.
					FetchBucket fetchBucket = new FetchBucket(count, times, points);
					fetches.add(fetchBucket);
				}
			}
			else // countSkip negative or minimumDeltaSeconds of 111
			{
				++numFetchSkipIntermediateDuplicates;
				if (classBugs)
					System.out.println("DLR, skipIntermediateDuplicates checking: " +
						count + ", isComplete: " + isComplete + ", logPrevious: " +
						skipIntermediateDuplicatesDoLogPrevious);

				// The first point of the whole return is always logged and sets the baseline value
				// and time.
				if (count > 0 &&
					skipIntermediateDuplicatesLastLongTime == Long.MIN_VALUE)
				{
					if (classBugs)
						System.out.println("DLR, skipIntermediateDuplicates log first point");
					skipIntermediateDuplicatesLastLongTime = times[0];
					skipIntermediateDuplicatesLastLongValue = points[0];
					long[] t = new long[1];
					long[] v = new long[1];
					v[0] = skipIntermediateDuplicatesLastLongValue;
					t[0] = skipIntermediateDuplicatesLastLongTime;
					FetchBucket fetchBucket = new FetchBucket(1, t, v);
					fetches.add(fetchBucket);
					skipIntermediateDuplicatesDoLogPrevious = false;
				}
				int found = 0;
				long lastValue = skipIntermediateDuplicatesLastLongValue;
				long lastTime = skipIntermediateDuplicatesLastLongTime;
				boolean doLogPrevious = skipIntermediateDuplicatesDoLogPrevious;
				// Counts two slots when a value changes after a run of repeats: the last repeat
				// and the new value. Example: values 5, 5, 5, 7 at times 1 to 4, after (1, 5) is
				// logged first, queue (3, 5) and (4, 7).
				for (int i = 0; i < count; ++i)
				{
					if (points[i] != lastValue)
					{
						if (doLogPrevious)
							++found;
						++found;
						lastValue = points[i];
						doLogPrevious = false;
					}
					else
					{
						doLogPrevious = true;
						lastTime = times[i];
					}
				}
				// When nothing changed, only the run's latest time and pending flag are saved. The
				// last value stays the same for the next bucket.
				if (found == 0)
				{
					skipIntermediateDuplicatesDoLogPrevious = doLogPrevious;
					skipIntermediateDuplicatesLastLongTime = lastTime;
				}
				else
				{
					numFetchSkipIntermediateDuplicatesOk += found;
					if (classBugs)
						System.out.println("DLR, SkipIntermediateDuplicates " +
						"found: " + found);
					long[] t = new long[found];
					long[] v = new long[found];
					int moved = 0;
					for (int i = 0; i < count; ++i)
					{
						if (points[i] != skipIntermediateDuplicatesLastLongValue)
						{
							if (skipIntermediateDuplicatesDoLogPrevious)
							{
								t[moved] = skipIntermediateDuplicatesLastLongTime;
								v[moved++] = skipIntermediateDuplicatesLastLongValue;
							}
							t[moved] = skipIntermediateDuplicatesLastLongTime =
									times[i];
							v[moved++] = skipIntermediateDuplicatesLastLongValue =
								points[i];
							skipIntermediateDuplicatesDoLogPrevious = false;
						}
						else
						{
							++numFetchSkipIntermediateDuplicatesSkip;
							skipIntermediateDuplicatesLastLongTime = times[i];
							skipIntermediateDuplicatesDoLogPrevious = true;
						}
					}
					if (classBugs)
						System.out.println("DLR, skipIntermediateDuplicates moved: " + moved +
							", logPrevious: " + skipIntermediateDuplicatesDoLogPrevious +
							", do: " + numFetchSkipIntermediateDuplicatesOk +
							", skip: " + numFetchSkipIntermediateDuplicatesSkip);
					FetchBucket fetchBucket = new FetchBucket(moved, t, v);
					fetches.add(fetchBucket);
				}
				// On the final bucket, the last point of a pending run of repeats is emitted, so
				// the series ends at its true last time.
				if (isComplete)
				{
					if (classBugs)
						System.out.println("DLR, SkipIntermediateDuplicates, logPrevious: " +
							skipIntermediateDuplicatesDoLogPrevious);
					if (skipIntermediateDuplicatesDoLogPrevious)
					{
						long[] t = new long[1];
						long[] v = new long[1];
						v[0] = skipIntermediateDuplicatesLastLongValue;
						t[0] = skipIntermediateDuplicatesLastLongTime;
						FetchBucket fetchBucket = new FetchBucket(1, t, v);
						fetches.add(fetchBucket);
						skipIntermediateDuplicatesDoLogPrevious = false;
					}
				}
			}
			}

			if (kevinBugs)
				System.out.println("add: " + availableCount());
			returnIfAvailable();
		}

	/**
	 * test if we have enough & return a message if so.
	 */	
		public AcnetMessage ifAvailable(int countRequested)
		{
			++numFetchesAcnetMessageTry;
			if (classBugs)
				System.out.println("DataLoggerReturn, Fetches, ifAvailable() " +
					this + ", isComplete: " + isComplete);
			synchronized (loggerDisposition.activeReturns)
			{
				int numFetches = fetches.size();
				// With nothing queued and more data still to come, there is nothing to send.
				if (numFetches == 0 && !isComplete)
				{
					if (classBugs)
						System.out.println("DataLoggerReturn.Fetches, no fetches at: " +
							(new Date()));
					return null;
				}

				int avail = 0;
				for (int i = 0; i < numFetches; ++i)
				{
					avail += fetches.get(i).available;
					// Stops summing once enough points are found, so avail can be less than the
					// full total.
					if (avail >= countRequested)
						break;
				}

				if (classBugs)
					System.out.println("DataLoggerReturn.Fetches, " +
						"numFetches: " + numFetches  +
						", avail: " + avail + ", count: " + countRequested +
						", isComplete " + isComplete + ", at: " + (new Date()));

				if (avail < countRequested)
				{
					// Example: 100 requested with 40 queued and the fetch complete gives a
					// 40-point reply and marks the return for deletion. If the fetch is not
					// complete, no reply is built.
					if (isComplete)
					{
						countRequested = avail;
						isMarkedForDelete = true;
					}
					else
					{
						if (classBugs)
						{
							System.out.println("DataLoggerReturn.Fetches, " +
								"avail < count and not complete at: " + (new Date()));
							System.out.println("\tavail: " + avail + ", count: " + countRequested);
							for (int i = 0; i < numFetches; ++i)
							{
								FetchBucket fetchBucket = fetches.get(i);
								System.out.println("\tFetchBucket, points: " + fetchBucket.points +
									", available: " + fetchBucket.available);
							}
						}
						return null; // we have not enough & ! complete
					}
				}
				++numFetchesAcnetMessageBuild;
				return getReplyMessage(countRequested); // we have enough or are complete
			}
		}

		public int availableCount()
		{
			// Sums available points in every bucket under the lock. It is used only for trace
			// output.
			int returnCount = 0;
			synchronized (loggerDisposition.activeReturns)
			{
				int count = fetches.size();
				int avail = 0;
				for (int i = 0; i < count; ++i)
					avail += fetches.get(i).available;
				returnCount = avail;
			}
			return returnCount;
		}
		
		public AcnetMessage getReplyMessage(int count)
		{
			int i;
			FetchBucket fetchBucket;
			// The running total reported in the final statistics record.
			countReturnedPoints += count;
			// 46 bytes of header (2 for format, 4 for count, 32 for the name, 4 for firstTime, 4
			// for nanos) plus 16 per point. Example: 3 points give 94 bytes.
			AcnetMessage acnetMsg = new AcnetMessage(46 + (count << 4));

			prepareReplyMessage(acnetMsg, count);
			int countFetch = fetches.size();
			int countLeft = count;
			
			Iterator<FetchBucket> iterator = fetches.iterator();

			while (iterator.hasNext())
			{
				// Visits each bucket once, in order. Once countLeft reaches 0, push takes nothing,
				// and only buckets already emptied are removed.
				for (i = 0; i < countFetch; ++i)
				{
					fetchBucket = iterator.next();
					int took1 = fetchBucket.push(countLeft, acnetMsg);
					if (fetchBucket.available == 0)
						iterator.remove();
					countLeft -= took1;
				}
			}
			return acnetMsg;
		}

		public void prepareReplyMessage(AcnetMessage acnetMsg, int count)
		{
			acnetMsg.putNextShort((short)0); // format
			acnetMsg.putNextInt(count); // numberToReturn
			try
			{
				// Pads the shared loggedName with spaces to 32 characters for the fixed-width
				// field. The padding stays on the field, and forwardStats trims it off again.
				while (loggedName.length() < 32)
					loggedName += " ";
				acnetMsg.putNextBytes(loggedName.getBytes("ASCII"), 32);
			}
			catch(Exception e)
			{
				System.out.println("DataLoggerReturn prepareReplyMessage() " + e);
				e.printStackTrace();
			}
			// Sends firstTime back so the client can send it with its next request to resume this
			// return.
			acnetMsg.putNextInt(firstTime);
			acnetMsg.putNextInt(0); // firstTimeNanos
		}

		private void releaseResources()
		{
			synchronized (loggerDisposition.activeReturns)
			{
				if (fetches != null)
					fetches.clear();
			}
		}
		
		@Override
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("DataLoggerReturn.Fetches, num FetchBucket: ");
			try
			{
				if (fetches == null)
					buffer.append("0");
				else
					buffer.append(Integer.toString(fetches.size()));
				// Builds the text from the current list without taking the lock. Any exception is
				// caught and added to the text instead.
				buffer.append(", minDeltaSecs: " + minimumDeltaSeconds +
					", isComplete: " + isComplete +
					"\r\n\tisMarkedForDelete: " + isMarkedForDelete +
					", lastMinDeltaTime: " + lastMinimumDeltaTime);

				if (fetches != null && fetches.size() > 0)
				{
					int points = 0;
					int available = 0;
					FetchBucket fetchBucket;
					for (int i = 0; i < fetches.size(); ++i)
					{
						fetchBucket = fetches.get(i);
						points += fetchBucket.points;
						available += fetchBucket.available;
					}
					buffer.append("\r\n\tFetchBucket points: " + points +
						", available: " + available);
				}
			}
			catch (Exception e)
			{
				buffer.append("\r\nFetches toString exception\r\n" +
					DataLoggerDisposition.panicStackTrace(e));
			}
			return buffer.toString();
		}

		class FetchBucket
		{
			int points;
			int available;
			long[] t;
			long[] v;

			public FetchBucket(int count, long[] t, long[] v)
			{
				// The bucket keeps the arrays it is given; points is the total and available is
				// how many are not yet sent.
				available = points = count;
				this.t = t;
				this.v = v;
			}

			public int push(int count, AcnetMessage acnetMsg)
			{
				int take = (count > available) ? available : count;
				// Sent points come off the front. Example: 10 points with 4 available and a
				// request for 3 write indices 6 to 8 as time/value pairs, leaving 1.
				int start = points - available;
				for (int i = start; i < start + take; ++i)
				{
					acnetMsg.putNextLong(t[i]);
					acnetMsg.putNextLong(v[i]);
				}
				available -= take;
				return take;
			}
		}
	}

/**
 * removes returns that have not replied for over a minute, in case the
 * client quit asking before we finished sending data.
 */
	
	public static void fetchCleanup(DataLoggerDisposition loggerDisposition)
	{
		try
		{
			LinkedList<DataLoggerReturn> removeQueue =
				new LinkedList<DataLoggerReturn>();

			// Returns whose last reply is more than 60 seconds old are released first. They are
			// removed from the map after the loop ends, so the map isn't changed while its values
			// are being iterated.
			for (DataLoggerReturn dataLoggerReturn :
				 loggerDisposition.activeReturns.values())
				 
				if (System.currentTimeMillis() - dataLoggerReturn.lastReply.getTime() > 60000L)
				{
					numCleanupRemove++;
					if (classBugs)
						System.out.println("DataLoggerReturn, cleanup event removing " +
							dataLoggerReturn);
					removeQueue.add(dataLoggerReturn);
					dataLoggerReturn.releaseResources();
				}
			if (!removeQueue.isEmpty())
				for (DataLoggerReturn dataLoggerReturn : removeQueue)
					loggerDisposition.activeReturns.remove(dataLoggerReturn.keyReturner);
		}
		catch (Exception e)
		{
			System.out.println("DataLoggerReturn, fetchCleanup, check comments " + e);
			e.printStackTrace();
		}
	}
	
	public void releaseResources()
	{
		if (classBugs)
			System.out.println("DataLoggerReturn.releaseResources() " + this);
		if (fetch != null)
			fetch.releaseResources();
		// With fetch null, later buckets are dropped in fetchedBucket. Clearing the headers stops
		// any further reply from being sent.
		fetch = null;
		acnetHeader = null;
		nextAcnetReplyHeader = null;
		anotherQuery = null;
	}

/**
 * Method to guarantee that a great deal of information is dumped about the
 * logger.
 * 
 * @return dump of all known state needed for debugging
 */
	
	public static String dumpPools(boolean dump1, boolean dump2, boolean dump3, boolean dump4,
		boolean dumpVIB, boolean dumpParams, boolean dumpTimes, boolean dumpStats) 
	
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append("DataLoggerReturn[stats]:");
			// Lists every active return of every logger through toString. The statistics are added
			// only when dumpParams is set.
			for (DataLoggerDisposition disp : DataLoggerReplier.loggersMap.values())
			{
				sb.append("\tLogger: " + disp.getName() + "\r\n");
				for (DataLoggerReturn ret : disp.activeReturns.values())
					sb.append(ret + "\r\n");
			}
		}
		catch (Exception e)
		{
			System.out.println("DataLoggerReturn, dump, check comments " + e);
			e.printStackTrace();
			sb.append("\r\n" + e.toString());
		}
		if (dumpParams)
			sb.append(reportStatistics());
		return sb.toString();
	}
	
	/************************* debug and test area *****************************/
	
	@Override
	public String toString()
	{
		return
			"DataLoggerReturn" +
			"\r\n\tacnetHeader: " + acnetHeader +
			"\r\n\tnextAcnetReplyHeader: " + nextAcnetReplyHeader +
			"\r\n\tnumToReturn: " + numberToReturn + ", countToReturn: " + countToReturn +
			", minTimeDelta: " + minimumTimeDelta +
			"\r\n\tfetchBegin: " + fetchBegin + ", lastId: " + lastRequestId +
			", lastReply: " + lastReply +
			"\r\n\tfetches: " + fetch +
			"\r\n\tkeyReturner: " + keyReturner;
	}

	public static void setClassBugs(boolean classBugs)
	{
		DataLoggerReturn.classBugs = classBugs;
	}
	
	public static boolean isClassBugs()
	{
		return classBugs;
	}
	
	public static String reportStatistics()
	{
		numReportStatistics++;
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\nDataLoggerReturn:");
		// Only counters that are not zero are printed, plus the current number of active returns
		// for each logger.
		if (numDataLoggerRequests != 0)
			buffer.append("\r\n\tnumDataLoggerRequests: " + numDataLoggerRequests);
		if (numReplies != 0)
			buffer.append("\r\n\tnumReplies: " + numReplies);
		if (numConstructors != 0)
			buffer.append("\r\n\tnumConstructors: " + numConstructors);
		if (numReturnAcnet != 0)
			buffer.append("\r\n\tnumReturnAcnet: " + numReturnAcnet);
		if (numFetchErrors != 0)
			buffer.append("\r\n\tnumFetchErrors: " + numFetchErrors);
		if (numFetchedBuckets != 0)
			buffer.append("\r\n\tnumFetchedBuckets: " + numFetchedBuckets);
		if (numContinueReturning != 0)
			buffer.append("\r\n\tnumContinueReturning: " + numContinueReturning);
		if (numReturnIfAvailable != 0)
			buffer.append("\r\n\tnumReturnIfAvailable: " + numReturnIfAvailable);
		if (numDuplicateErrors != 0)
			buffer.append("\r\n\tnumDuplicateErrors: " + numDuplicateErrors);
		if (numOrderErrors != 0)
			buffer.append("\r\n\tnumOrderErrors: " + numOrderErrors);
		if (numNoReplyWaiting != 0)
			buffer.append("\r\n\tnumNoReplyWaiting: " + numNoReplyWaiting);
		if (numNoDataAvailable != 0)
			buffer.append("\r\n\tnumNoDataAvailable: " + numNoDataAvailable);
		if (numReturnsComplete != 0)
			buffer.append("\r\n\tnumReturnsComplete: " + numReturnsComplete);
		if (numFetchesConstructor != 0)
			buffer.append("\r\n\tnumFetchesConstructor: " + numFetchesConstructor);
		if (numFetchesAdd != 0)
			buffer.append("\r\n\tnumFetchesAdd: " + numFetchesAdd);
		if (numFetchesMinimumDeltaAdd != 0)
			buffer.append("\r\n\tnumFetchesMinimumDeltaAdd: "+numFetchesMinimumDeltaAdd);
		if (numFetchesAcnetMessageTry != 0)
			buffer.append("\r\n\tnumFetchesAcnetMessageTry: " + numFetchesAcnetMessageTry);
		if (numFetchesAcnetMessageBuild != 0)
			buffer.append("\r\n\tnumFetchesAcnetMessageBuild: " + numFetchesAcnetMessageBuild);
		DataLoggerDisposition dispo;
		for (Iterator<DataLoggerDisposition> i =
			DataLoggerReplier.loggersMap.values().iterator(); i.hasNext(); )
		{
			dispo = i.next();
			if (dispo.activeReturns != null)
				buffer.append("\r\n\t" + dispo.getName() + ", sizeActiveReturns: " +
					dispo.activeReturns.size());
		}
		if (numFetchesSkip != 0)
			buffer.append("\r\n\tnumFetchesSkip: " + numFetchesSkip);
		if (numCleanupRemove != 0)
			buffer.append("\r\n\tnumCleanupRemove: " + numCleanupRemove);
		if (numFetchMinimumDeltaSkip != 0)
			buffer.append("\r\n\tnumFetchMinimumDeltaSkip: " + numFetchMinimumDeltaSkip);
		if (numFetchMinimumDeltaOk != 0)
			buffer.append("\r\n\tnumFetchMinimumDeltaOk: " + numFetchMinimumDeltaOk);
		if (numFetchSkipIntermediateDuplicates != 0)
			buffer.append("\r\n\tnumFetchSkipIntermediateDuplicates: " +
				numFetchSkipIntermediateDuplicates);
		if (numFetchSkipIntermediateDuplicatesOk != 0)
			buffer.append("\r\n\tnumFetchSkipIntermediateDuplicatesOk: " +
				numFetchSkipIntermediateDuplicatesOk);
		if (numFetchSkipIntermediateDuplicatesSkip != 0)
			buffer.append("\r\n\tnumFetchSkipIntermediateDuplicatesSkip: " +
				numFetchSkipIntermediateDuplicatesSkip);
		if (longestTillReply != 0)
			buffer.append("\r\n\tlongestTillReply: " +
				longestTillReply);
		if (numLookupLastChance != 0)
			buffer.append("\r\n\tnumLookupLastChance: " +
				numLookupLastChance);
		if (numLookupCancel != 0)
			buffer.append("\r\n\tnumLookupCancel: " +
				numLookupCancel);
		if (numLookupError != 0)
			buffer.append("\r\n\tnumLookupError: " +
				numLookupError);
		if (numLookupTimeout != 0)
			buffer.append("\r\n\tnumLookupTimeout: " +
				numLookupTimeout);

		if (numReturnIfAvailableSleep != 0)
			buffer.append("\r\n\tnumReturnIfAvailableSleep: " +
				numReturnIfAvailableSleep);
		if (lastReturnIfAvailableSleep != 0)
			buffer.append("\r\n\tlastReturnIfAvailableSleep: " +
				new Date(lastReturnIfAvailableSleep));

		if (lastClearedStatistics != null)
			buffer.append("\r\n\tlastClearedStatistics: " +
				lastClearedStatistics);
		if (numReportStatistics != 0)
			buffer.append("\r\n\tnumReportStatistics: " +
				numReportStatistics);
	
		buffer.append("\r\n");
		return buffer.toString();
	}
	
	public static void clearStatistics()
	{
		// Records when the counters were cleared. numReportStatistics and numDataLoggerRequests
		// are not reset here and keep counting.
		lastClearedStatistics = new Date();
		numReplies = 0;
		numConstructors = 0;
		numReturnAcnet = 0;
		numFetchErrors = 0;
		numFetchedBuckets = 0;
		numContinueReturning = 0;
		numReturnIfAvailable = 0;
		numDuplicateErrors = 0;
		numOrderErrors = 0;
		numNoReplyWaiting = 0;
		numNoDataAvailable = 0;
		numReturnsComplete = 0;
		numFetchesConstructor = 0;
		numFetchesAdd = 0;
		numFetchesMinimumDeltaAdd = 0;
		numFetchesAcnetMessageTry = 0;
		numFetchesAcnetMessageBuild = 0;
		numFetchesSkip = 0;
		numCleanupRemove = 0;
		numFetchMinimumDeltaSkip = 0;
		numFetchMinimumDeltaOk = 0;
		numFetchSkipIntermediateDuplicates = 0;
		numFetchSkipIntermediateDuplicatesOk = 0;
		numFetchSkipIntermediateDuplicatesSkip = 0;
		longestTillReply = 0;
		numLookupLastChance = 0;
		numLookupCancel = 0;
		numLookupError = 0;
		numLookupTimeout = 0;
		numReturnIfAvailableSleep = 0;
		lastReturnIfAvailableSleep = 0;
	}
}
