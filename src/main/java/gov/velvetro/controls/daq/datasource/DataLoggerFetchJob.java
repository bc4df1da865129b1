package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetInterfaceType;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.EngineStatistics;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.PlotDataItem;
import gov.velvetro.controls.daq.items.SaveStatistics;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.Setting;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * A DataLoggerFetchJob instance takes a list of plot requests and fetches the
 * data from the data logger, one request at a time.
 * <p>
 * The data logger node is taken from the DataLoggerSource of the scheduler or
 * is given by the caller.  It starts the fetch and completes it.
 */
public class DataLoggerFetchJob implements AcnetReply, DataEventObserver, AcnetErrors {
    
    // ACNET task name of the data logger retrieval service
	public static final String loggerTaskName = "LMBRJK";
	
	// if true, lots of comparisons are logged
	private static boolean classBugs = false;

	// timestamp the last time statistics were cleared		
	private static Date lastClearedStatistics = null;
	
	// connection shared by all fetch jobs, made on first use
	private static AcnetConnection	fetchConnection = null;
	/**
	 * Creates the one connection used by all jobs on first use; synchronized so concurrent first
	 * calls make only one.
	 */
	static final synchronized AcnetConnection getConnection() {
		if (fetchConnection == null)
			fetchConnection = AcnetInterface.connect("LOGGET");
		return(fetchConnection);
	}
	
	// statistics
	private static int		numFetchJobs = 0,
							numCancelUserRequest = 0,
							numReportStatistics = 0,
							numLogGetRequest = 0,
							numLogGetSends = 0, 
							numLogGetSendsError = 0,
							lastLogGetSendsError = 0,					// numeric
							numLogGetSendsExceptions = 0;
	private static Exception	lastLogGetSendsException = null;
	private static int		numReturnResults = 0;
	protected static int	numPointsReturned = 0;
	private static int		numErrorStatus = 0,
							numErrorStatusBackoff = 0,
							numErrorStatusRetry = 0,
							numReturnResultsCallback = 0,
							numLogGetTardyReply = 0,
							numLogGetReplyError = 0,
							lastLogGetReplyError = 0,
							numLogGetReplyTimeout = 0,
							numLogGetReplyRetries = 0,
							numBadReplyRetries = 0,
							numConsecutiveBadReplies = 0,
							numConnectionsLost = 0,					// couldn't reach reply recipient
							numRepliesException = 0;
	private static Exception	lastReplyException = null;
	private static int		numFailedRequests = 0,
							numNotWillContinue = 0,					// count aborts
							numFetchTransmit = 0,					// count fetch transmits
							numFetchSleep = 0;						// for Archive/Backup, per numFetchTransmit
	private static long		numFetchSleepMillis = 0;				// amount of time requests slept

	// if true, fetching data for the archive/backup two special use cases
	private static boolean	isDailyBackup = false,					// set if for backup centrally of everything
			isDailyArchive = false;										// set if fetching for the individual user's archive disposition
	
	// reply timeout complaints, reported with the statistics
	private static StringBuffer complaintBuffer = new StringBuffer();	// last complaints
	
	// last requested name - reported with the fetch statistics
	private static String	lastLoggedName = null;					// last logged, as a name
	
	private static final short	ACNET_RETURN_TYPECODE = ( short ) 0x11;     // requested reply format
	private static final int	ACNET_NUMBER_POINTS = 487; // maximum number of data points per reply packet
	private static final int	NAME_LENGTH = 32;
	private static final int	EVENT_LENGTH = 252;
	private static final int	TYPECODE_INDEX = 0;             // offset in message buffer to Typecode
	/**
	 * Offsets add up as follows: typecode 2 bytes, point count 4, three ints 12, event 252 and
	 * list id 4, which puts the first date at 274. Each date takes 8 bytes, so the third date
	 * starts at 290 and the 32-byte name ends exactly at 330.
	 */
	private static final int	NEXTSEED_INDEX = 290;           // offset in message buffer to NextSeeds
    private static final int	FETCH_MSG_LENGTH = 330;
        
    // link this back to the scheduler
    private final DataSchedulerInterface scheduler;
    
    // logger node to fetch from
    private AcnetNodeInfo loggerNodeInfo = null;
    /**
     * When getNextRequest is true, a new message is built for the next request; when false, the
     * current one is resent.
     */
    private boolean getNextRequest = true,
    				isSchedulerCanceling = false;
    
    // retrieval parameters taken from the event
    private Date t1 = null;
    private Date t2 = null;
    private int skipCount = 0;
    private int skipOffset = 0;
    private int listId = 0;
    private int thisFetchJobNumber = 0;		// for debugging
    
    // save the event string to support a delta event
    private String eventString = null;
    private int minimumDeltaSeconds = 0;
    
    // save collection list
    private final ArrayList< DataLoggerPlotRequest > requestList; // must be of this class
    private DataLoggerPlotRequest currentRequest = null;		// pass this along with each call
    /**
     * Starts at -1 so the first step advances to index 0.
     */
    private int				currentRequestIndex = -1;
    
    // outstanding ACNET request, null when none
    private AcnetConnection.AcnetSendRequest fetchRequest = null;
        
    // start time of the current request, used in debug output
    private Date fetchStartTime = null;
    
    // ACNET message used
    private AcnetMessage	fetchMsg = null;
    
    // how many points are fetched for the current request, for monitoring purposes
    private int	fetchCountTotal = 0;
        
    // implement counting consecutive errors that occur
    private int countConsecutiveErrors = 0;
    /**
     * Up to 15 consecutive errors are retried; the 16th ends the job.
     */
    private static final int errorMaxRetries = 15;
    
    // on certain errors, implement a backoff processing by using DeltaTime event
    private DeltaTimeEvent backoffEvent = null;

    // to reduce the number of complaints, keep track of the last error complaint
    private String lastFetchComplaint = null;
    private int lastFetchComplaintCount = 0;
    
    // constructor used by standard DataScheduler
    public DataLoggerFetchJob(DataScheduler theScheduler ) {
    	// Only this constructor numbers jobs; the others leave thisFetchJobNumber at 0.
    	// clearStatistics resets the count, so numbers can repeat.
    	numFetchJobs++;
    	thisFetchJobNumber = numFetchJobs;
    	scheduler = theScheduler;
    	
    	// and pull values from input list
    	PlotDataItem pdi = ( PlotDataItem ) theScheduler.getItem();
    	
    	// save all the plot requests
    	List plotRequestList = pdi.getPlotRequests();
    	requestList = new ArrayList< DataLoggerPlotRequest >( plotRequestList.size() );
    	for ( Object o : plotRequestList )
    		requestList.add( ( DataLoggerPlotRequest ) o );
    	
    	// allow sending requests
    	DataLoggerSource dls = ( DataLoggerSource ) theScheduler.getSource();
    	
    	loggerNodeInfo = dls.getNode();
    	if ( classBugs )
    		System.out.println( "DataLoggerFetchJob, nodeInfo: " + loggerNodeInfo );
    	
    	DataEvent de = theScheduler.getEvent();
    	// t1 and t2 stay null unless the event is a DeltaTimeEvent. putDate needs both, so any
    	// other event ends the job in the exception path.
    	if ( de instanceof DeltaTimeEvent ) {
    		DeltaTimeEvent dte = ( DeltaTimeEvent ) de;
    		t1 = dte.getStartTime();
    		t2 = dte.getStopTime();
    		if ( de instanceof LoggerRetrievalEvent ) {
    			LoggerRetrievalEvent lre = ( LoggerRetrievalEvent ) de;
    			skipCount = lre.getSkipCount();
    			minimumDeltaSeconds = lre.getDeltaSeconds();
    			skipOffset = lre.getSkipOffset();
    			listId = lre.getListId();
    			eventString = lre.getEventString();
    			if ( lre.isAlignDates() )
    				System.out.println( "DataLoggerFetchJob, Implement align date - in DeltaTimeEvent" );
    		}
    	}

    	getNextRequest = true;
    	// Fetching starts inside the constructor, so every field must be set before this call.
    	fetchDataLoggerData();
    }
    
    // constructor for a list of requests; fetching starts immediately
    public DataLoggerFetchJob( DataSchedulerInterface	theScheduler,
    							AcnetNodeInfo 			nodeInfo,
    							ArrayList< DataLoggerPlotRequest > theRequestList,
    							LoggerRetrievalEvent	lre) {
    	
    	scheduler = theScheduler;
    	// The caller's list is kept, not copied, and is read one index at a time as requests
    	// complete.
    	requestList = theRequestList;
    	loggerNodeInfo = nodeInfo;

    	t1 = lre.getStartTime();
    	t2 = lre.getStopTime();
    	skipCount = lre.getSkipCount();
    	minimumDeltaSeconds = lre.getDeltaSeconds();
    	skipOffset = lre.getSkipOffset();
    	listId = lre.getListId();
		eventString = lre.getEventString();

		getNextRequest = true;
		fetchDataLoggerData();
    }
    
    // constructor for a single request; call startFetch() to begin
    public DataLoggerFetchJob( 	DataSchedulerInterface	theScheduler,
								AcnetNodeInfo 			nodeInfo,
								DataLoggerPlotRequest	theRequest,
								LoggerRetrievalEvent	lre) {
    	
    	scheduler = theScheduler;
    	requestList = new ArrayList< DataLoggerPlotRequest >();
    	requestList.add( theRequest );
    	loggerNodeInfo = nodeInfo;

    	t1 = lre.getStartTime();
    	t2 = lre.getStopTime();
    	skipCount = lre.getSkipCount();
    	minimumDeltaSeconds = lre.getDeltaSeconds();
    	skipOffset = lre.getSkipOffset();
    	listId = lre.getListId();
		eventString = lre.getEventString();

		// Unlike the other constructors, this one does not send; startFetch() must be called.
		getNextRequest = true;
    }
    
    public DataSchedulerInterface getScheduler() {
    	return( scheduler );
    }
    
    public void startFetch() {
    	fetchDataLoggerData();
    }
    
    private void putDate( Date date ) {
        long msec = date.getTime();
        // Seconds, then nanoseconds: 1,234,567 ms gives 1234 and 567,000,000. A null date throws
        // here and ends the job through the exception path in fetchDataLoggerData.
        fetchMsg.putNextInt( ( int ) ( msec / 1000 ) );
        fetchMsg.putNextInt( ( int ) ( ( msec % 1000 ) * 1000000 ) );
    }

    /**
     * Writes exactly maxLength bytes: ASCII text padded with spaces, or all zero bytes for null.
     * For example, an 8-character name gets 24 spaces in the 32-byte field. A longer string
     * throws, which fetchDataLoggerData turns into a completed disposition.
     */
    private void putString( String str, int maxLength ) throws Exception {
    	if ( str == null ) {
    		fetchMsg.putNextBytes( ( byte ) 0, maxLength );
    		return;
    	}
    	
    	// convert to bytes
		byte[] asciiBytes = str.getBytes( "ASCII" );
        if ( asciiBytes.length > maxLength )
            throw new Exception( "Input string > " + maxLength + " bytes" );
        fetchMsg.putNextBytes( asciiBytes, asciiBytes.length );
        fetchMsg.putNextBytes( ( byte ) ' ', maxLength - asciiBytes.length );
    }

    // tell scheduler we are done
    private void dispositionComplete() {
    	// Exceptions from the scheduler are ignored, so completion is reported only once and never
    	// retried.
    	try {
    		scheduler.dispositionComplete();
    	}
    	catch ( Exception ex ) {}
    	return;
    }
    
    // builds and sends the next fetch request; completes the disposition when all
    // requests are done, on cancel or on a send failure
    private void fetchDataLoggerData() {
        try {
        	numLogGetRequest++;
        	
        	if ( classBugs )
        		System.out.println( "DataLoggerFetchJob, fetchDataLoggerData(), getNextRequest is " + getNextRequest );
        	
        	// exit if scheduler is canceling
        	if ( isSchedulerCanceling ) {
        		if ( classBugs )
        			System.out.println( "DataLoggerFetchJob, scheduler is canceling" );
        		dispositionComplete();
        		return;
        	}
        	
        	// When false, fetchMsg is resent as it stands, either as a continuation with a new
        	// seed or as a retry after an error.
        	if ( getNextRequest ) {
            	getNextRequest = false;
            	
            	// set fetch start time for multiple iterations
            	fetchStartTime = new Date();

            	// get next request
            	currentRequestIndex++;
            	// An empty list completes on the first step.
            	if ( currentRequestIndex >= requestList.size() ) {
            		if ( DataLoggerFetchJob.classBugs )
            			System.out.println( "DataLoggerFetchJob.fetch() complete; currentRequestIndex: " + currentRequestIndex +
            									", size: " + requestList.size() );
            	    dispositionComplete();
            	    return;
            	}
            	if ( DataLoggerFetchJob.classBugs )
            		System.out.println( "DataLoggerFetchJob.fetch() another request" );
            	
            	// get the next request
            	currentRequest = requestList.get( currentRequestIndex );
            	if ( DataLoggerFetchJob.classBugs )
            		System.out.println( "DataLoggerFetchJob.fetch() " + currentRequest + ", minimumDeltaSeconds: " + minimumDeltaSeconds );
                
                // set up acnet message for building
                fetchMsg = new AcnetMessage( FETCH_MSG_LENGTH );
                
                // build message body, without seed or name
                fetchMsg.putNextShort( ACNET_RETURN_TYPECODE );           // ACNET return format (type 17)
                fetchMsg.putNextInt( ACNET_NUMBER_POINTS );   // max number of points/reply
                
                fetchMsg.putNextInt( minimumDeltaSeconds );			// minimum sample delta in seconds between retrieved data samples
                fetchMsg.putNextInt( skipCount );           	// keep every Nth sample
                fetchMsg.putNextInt( skipOffset );				// number of samples to skip before start of retrieval, usually zero
                
                // now put the event string in
                putString( eventString, EVENT_LENGTH );
            	
            	fetchMsg.putNextInt( listId );		// list ID for remembering last timestamp retrieved
            	
            	// dates last
            	putDate( t1 );
            	putDate( t2 );
            	// The third date fills the seed slot at offset 290. A continuation overwrites its
            	// first four bytes with the seed from the reply and resends the same buffer.
            	putDate( t1 );
            	
                // the name field last
                putString( sourceRetrievalString( currentRequest.getLoggedName() ), NAME_LENGTH );
                
                // Reset per request so the statistics count only this request's points.
                fetchCountTotal = 0;
            }
        	
        	if ( DataLoggerFetchJob.classBugs )
        		System.out.println( "DataLoggerFetchJob, sending ACNET request" );

        	numLogGetSends++;			// definitely a transmitted

        	// send the request to the logger task
        	AcnetConnection	ac = getConnection();
        	// The connection is shared by every job, so building requests on it is serialized.
        	synchronized ( ac ) {
                fetchRequest = ac.acnetSendRequest(
                		( short ) loggerNodeInfo.getTrunk(),
                		( short ) loggerNodeInfo.getNode(),
                		loggerTaskName,
                		fetchMsg.getMessage(),
                		FETCH_MSG_LENGTH,
                		0,
                		false,
                		this,
                		true,
                		false,
                		30000 );			// reply timeout, milliseconds
        	}
        		
        	// throttle the transmits of the daily archive and backup fetches
        	numFetchTransmit++;
        	// The transmit counter is shared by all jobs. With backup on, every 5th send sleeps 10
        	// ms, so 100 sends give 20 sleeps and 200 ms; with archive on, every 2nd send sleeps.
        	// The sleep falls between building the request and transmit(). No code here clears
        	// either flag once set.
        	if ( isDailyBackup && ( ( numFetchTransmit % 5 ) == 0 ) ) {
        		numFetchSleep++;
        		try {
        			Thread.sleep( 10 );
        		}
        		catch ( Exception ex ) {
        		}
        		numFetchSleepMillis += 10;
        	}
        	if ( isDailyArchive && ( ( numFetchTransmit % 2 ) == 0 ) ) {
        		numFetchSleep++;
        		try {
        			Thread.sleep( 10 );
        		}
        		catch ( Exception ex ) {
        		}
        		numFetchSleepMillis += 10;
        	}
        			
        	// if send request error, complain and tell the scheduler we are done
            if ( !fetchRequest.transmit() ) {
               	numLogGetSendsError++;
            	lastLogGetSendsError = fetchRequest.getSendRequestStatus();
            	if ( DataLoggerFetchJob.classBugs )
            		System.out.println( "DataLoggerFetchJob.fetch() sendRequest error " + Integer.toHexString( lastLogGetSendsError & 0xffff ) );
                fetchRequest = null;
                dispositionComplete();
            }
        		
        }
        catch( Exception ex ) {
        	// Any exception while building or sending, such as a null date, an overlong string or
        	// a null name, completes the disposition; nothing is retried.
        	numLogGetSendsExceptions++;
        	lastLogGetSendsException = ex;
        	System.out.println( "DataLoggerFetchJob, fetch() " + ex );
        	ex.printStackTrace();
        	dispositionComplete();
        }
        
    }

    // marks the job as canceling; the next fetch step completes the disposition
    public boolean cancelLoggerCollection( boolean noAck, int status ) {
    	// This sets a flag only and does not withdraw an outstanding request; the disposition
    	// completes on the next fetch step.
    	isSchedulerCanceling = true;
    	return( true );
    }
    
    public void schedulerCanceling( boolean noAck, int status ) {
    }
    
    // on a reply timeout, report an error status so the request is retried
    @Override
    public boolean replyTimeout(int transId, long elapsed, AcnetConnection.AcnetSendRequest request) {
    	if ( classBugs )
    		System.out.println("DataLoggerFetchJob: timeout " + loggerNodeInfo );
    	// Complaints accumulate across all jobs until cleared and are printed with the statistics.
    	complaintBuffer.append( "xmt: " + numLogGetSends + ", " + request.toString() + ", " + currentRequest + ", " + eventString + "\r\n" );
    	numLogGetReplyTimeout++;
    	fetchRequest = null;
    	// -12543 is the status this timeout reports, so returnResults resends at once, up to the
    	// consecutive error limit. Clearing fetchRequest first makes a late reply count as tardy.
    	returnResults( 0, null, null, true, -12543 );
    	return( true );
    }

    // look simple with replies - the request is already set up by the scheduler
    @Override
    public boolean replyReceive(AcnetHeader firstHeader, byte[] data, int replyLength, long seconds ) {

    	// extract numberPoints for error printouts
    	int numberPoints = 0;
    	
    	// in case of exception
    	AcnetConnection.AcnetSendRequest	request = fetchRequest;
    	AcnetMessage	message = null;
    	int 			status = 0;
		long[]	microSeconds = null;
		double[] values = null;
		// i is declared outside the loop so the catch can print how many points were parsed before
		// a failure.
		int i = 0;
    	try {
    		if ( classBugs )
    			System.out.println( "DataLoggerFetchJob new, replyReceive() " + firstHeader + ", length " + replyLength );
    		
    		// A null fetchRequest means the request already timed out or was replaced; the reply
    		// is dropped.
    		if ( fetchRequest == null ) {
    			// logging only for tardy replies
    			if ( classBugs )
    				System.out.println( "DataLoggerFetchJob new tardy reply " );
    			numLogGetTardyReply++;
    			return( false );        	// don't process any data or reply
    		}
    		
    		fetchRequest = null;	// no reason to hold a reference past the usefulness of the return
    		
    		// check the header status
    		status = firstHeader.getStatus();
    		// Header errors and message status errors both go through returnResults with update
    		// true, which applies the retry rules.
    		if ( status != 0 ) {
    			// save the error so you can look it up
    			numLogGetReplyError++;
    			lastLogGetReplyError = status;
    					
    			if ( classBugs )
    				System.out.println( "DataLoggerFetchJob new header error: " + Integer.toHexString( lastLogGetReplyError ) + ", hdr: " + firstHeader + ", request " + request );
    					
    			returnResults( 0, null, null, true, status );
    			return( true );
    		}
    		
			if ( classBugs )
				System.out.println( "DataLoggerFetchJob new, got a LogGet reply, length is " + replyLength + ", totalPoints: " + fetchCountTotal );
			
			// parse message body
			message = new AcnetMessage( data, replyLength );
			status = message.getNextShort();
			if ( status != 0 ) {
				// save the error so you can look it up
				numLogGetReplyError++;
				lastLogGetReplyError = status;
				
				if ( classBugs )
					System.out.println( "DataLoggerFetchJob new message error: " + Integer.toHexString( lastLogGetReplyError ) + ", hdr: " + firstHeader + ", request " + request );
				
				returnResults( 0, null, null, true, status );
				return( true );
			}
					
			numberPoints = message.getNextInt();
			numPointsReturned += numberPoints;
			// An empty reply ends the request with status 0. This is also how a request ends when
			// its last segment was exactly full, as with 974 = 2 × 487 points.
			if ( numberPoints == 0 )
				returnResults( 0, null, null, true, status );
			else {
				// name of the returned data source, only used in debug output
				byte[] name = new byte[ NAME_LENGTH ];
				message.getNextBytes( name, NAME_LENGTH );
				String foundName = new String( name ).trim();
								
				// seed for a continuation request
				int seeds = message.getNextInt();

				// a full reply - put the seed in and request the next segment
				if ( numberPoints == ACNET_NUMBER_POINTS ) {
					// A full reply of 487 points means more may follow, so the continuation goes
					// out before this reply's points are delivered. fetchMsg still holds the
					// current request because getNextRequest is false.
					fetchMsg.setPutIndex( NEXTSEED_INDEX );
					fetchMsg.putNextInt( seeds );
							
					fetchDataLoggerData();
				}
				
				// skip an unused field
				message.getNextInt();
				
				// got enough bytes to proceed - build time and datum arrays
				fetchCountTotal += numberPoints;	// statistics
				microSeconds = new long[ numberPoints ];
				values = new double[ numberPoints ];
				
				// pull out the timestamp and datum of each point
				i = 0;
				for ( int pointIndex = 0; pointIndex < numberPoints; pointIndex++ ) {
					// timetag and data come together in pairs
					microSeconds[ i ] = message.getNextLong() * 1000L;
					values[ i++ ] = Double.longBitsToDouble( message.getNextLong() );
				}
				
				if ( classBugs )
					System.out.println( "DataLoggerFetchJob " + foundName + ", new calling returnResults, points: " + numberPoints );
										
				// call return and note the data to be returned is the data count returned
				returnResults( 	numberPoints,
								microSeconds,
								values,
								false, status );
				
				if ( numberPoints != ACNET_NUMBER_POINTS ) {
					// a short reply is the last segment - finish this request
					returnResults( 0, new long[ 0 ], new double[ 0 ], true, 0 );
				}
			}   // end of numberPoints != 0
    	}
		catch( Exception ex ) {
			// diagnostics
			System.out.println( "DataLoggerFetchJob new, replyReceive, hdr: " + firstHeader +
					"\r\n\trequest: " + request + "\r\n\tnumberPoints: " + numberPoints + ", status: " + Integer.toHexString( status & 0xffff ) );
			System.out.println( "\r\n\tnextIndex: " + i );
			System.out.println( "\r\n\t" + ( values == null ? ", values null" : ( ", values: " + Integer.toString( values.length ) ) ) );
			System.out.println( "\r\n\t" + ( microSeconds == null ? ", microSecs null" : ( ", microSecs: " + Integer.toString( microSeconds.length ) ) ) );
			System.out.println( "\r\n\tmsg: " + message );
			ex.printStackTrace();
			
			// Don't tell the requestor a bad thing has happened.
    	}
		
    	return( true );
    }
    
    // when a delta event happens, retry
	@Override
	public void update( DataEvent de, DataEvent matchedEvent ) {
		
		// if this is the backoff event, retry
		if ( de == backoffEvent ) {
			if ( classBugs )
				System.out.println( "DataLoggerFetchJob, backoff Event: " + de );
			// The observer is removed before resending so one backoff event triggers one retry.
			backoffEvent.deleteObserver( this );
			backoffEvent = null;
			if ( !isSchedulerCanceling )
				fetchDataLoggerData();
			else
				dispositionComplete();
		}
	}

	// deliver the results to the request's callback and handle error statuses
    private void returnResults(	int					points,
    							long[]				microSeconds,
    							double[]		 	values,
    							boolean				update,
    							int					status ) {
    	// for counting purposes
    	numReturnResults++;

    	// timestamp passed to the callback
    	Date now = new Date();
    	
    	// at the end of a request not made for the daily archive or backup, send fetch statistics
    	if ( update && ( fetchCountTotal != 0 ) ) {
    		// Fetch statistics are sent once per finished request that returned data. This happens
    		// only when no archive or backup disposition exists and the scheduler is a
    		// DataScheduler; failures here are only printed.
    		try {
    			if ( ( DataLoggerArchiveDisposition.localArchiveDisposition == null ) &&
    					( DataLoggerArchiveBackupDisposition.localArchiveBackupDisposition == null ) ) {
    				if ( scheduler instanceof DataScheduler ) {
    					DaqUserInterface 	dui = ( ( DataScheduler ) scheduler ).getUser();
    					String userAccountName = dui.getUserAccountName();
    					String userNode = dui.getUserNode();
    					dui.getUserName();
    					DataLoggerSource dls = ( DataLoggerSource ) ( ( DataScheduler ) scheduler ).getSource();
    					String nodeName = dls.getName();
    					EngineStatistics.sendLoggerFetchStatistics(			userNode,
    																		userAccountName,
    																		lastLoggedName,
    																		nodeName,
    																		eventString,
    																		fetchCountTotal,
    																		true,
    																		true );
    				}
    			}
    		}
    		catch( Exception ex ) {
    			ex.printStackTrace();
    		}
    	}
    		
    	if ( classBugs )
    		System.out.println( "DataLoggerFetchJob returnResults() " + fetchCountTotal +
    				" in " + ( now.getTime() - fetchStartTime.getTime() ) );
    	    	
    	if ( status != 0 ) {
    		
    		// record that error
    		numErrorStatus++;
    		
    		// request what to do with an error
    		boolean willContinue = false;
    		
    		// implement max_retries on a given list request
    		if ( ( ++countConsecutiveErrors <= errorMaxRetries ) && !isSchedulerCanceling ) {
    			willContinue = true;
    			String fetchComplaint = null;
    			
    			// implement a back off algorithm if you get a certain class of errors
            	switch ( status ) {
            	// These statuses resend at once without calling the request's callback. Only when
            	// the complaint equals the previous one more than 20 times does control fall into
            	// the backoff case. The text includes the consecutive count, so identical text
            	// recurs only after a success has reset that count.
            	case -12543:
            	case -1279:
            		numErrorStatusBackoff++;
            		fetchComplaint = 
            			"DataLoggerFetchJob,id: " + thisFetchJobNumber + ", consecutive: " + countConsecutiveErrors + ", retry error: " + Integer.toHexString( status & 0xffff ) + ", " + loggerNodeInfo + ", " + currentRequest;
            			if ( fetchComplaint.equals( lastFetchComplaint ) ) {
            				lastFetchComplaintCount++;
            				if ( lastFetchComplaintCount > 20 ) {
            					System.out.println( "Cancel: " + lastFetchComplaint );
            					willContinue = false;
            				}
            			}
            			else {
            				lastFetchComplaint = fetchComplaint;
            				lastFetchComplaintCount = 0;
            			}
            
            			// notify this if needed
            			if ( currentRequest.getSuppressRMICallback () &&
            					( currentRequest.getNoRMICallback() instanceof DataLoggerFetchTroubleCallback ) )
            				( ( DataLoggerFetchTroubleCallback ) currentRequest.getNoRMICallback())
	        								.dataLoggerFetchTrouble(currentRequest, status );
            			
            			// look through repeats 20 times, then give up
            			fetchDataLoggerData();
            			// Returning here skips the callback and the update step below, so the
            			// resend is the only follow-up.
            			if ( willContinue )
            				return;
            			
            			// falls through to the backoff handling
            			
            		case -2047:
            		case -1791:
            			numErrorStatusRetry++;
            			// set the backoffEvent time
            			backoffEvent = new DeltaTimeEvent( 5000 );
            			backoffEvent.addObserver( this );
            			
             			fetchComplaint = 
            			"DataLoggerFetchJob,id: " + thisFetchJobNumber + ", consecutive: " + countConsecutiveErrors + ", backoff error: " + Integer.toHexString( status & 0xffff ) + ", " + loggerNodeInfo + ", " + currentRequest;
            			if ( fetchComplaint.equals( lastFetchComplaint ) ) {
            				lastFetchComplaintCount++;
            				if ( lastFetchComplaintCount > 20 ) {
            					System.out.println( "Cancel: " + lastFetchComplaint );
            					willContinue = false;
            				}
            			}
            			else {
            				lastFetchComplaint = fetchComplaint;
            				lastFetchComplaintCount = 0;
            			}
            			
            			// notify this if needed
            			if ( currentRequest.getSuppressRMICallback () &&
            					( currentRequest.getNoRMICallback() instanceof DataLoggerFetchTroubleCallback ) )
            				( ( DataLoggerFetchTroubleCallback ) currentRequest.getNoRMICallback())
	        								.dataLoggerFetchTrouble(currentRequest, status );
     			
            			// the backoff event retries the fetch
            			if ( willContinue )
            				return;
            			
            			// Reached only when the repeat limit was passed; the error is reported as
            			// -1020 and ends the job.
            			willContinue = false;
            			status = -1020;
            			break;
            			
            		// This status is not retried and is reported as -1020.
            		case -8447: 
            			// don't retry
            			willContinue = false;
            			status = -1020;
            			break;
            			                			
            		// Other statuses leave willContinue true. They are logged, passed to the
            		// callback, and resent by the update step below without a backoff.
            		default:
            			System.out.println( "DataLoggerFetchJob, error: " + Integer.toHexString( status & 0xffff ) +
            									", " + loggerNodeInfo + ", " + currentRequest );
            	}
    		}
    		// Once the job is marked canceling, the next fetch step completes the disposition
    		// instead of sending.
    		if ( !willContinue ) {	// come here with error and very long consecutive numbers
    			numNotWillContinue++;
    			if ( DataLoggerFetchJob.classBugs )
    				System.out.println(	"DataLoggerFetchJob, ending consecutive: " 
    									+ countConsecutiveErrors + ", backoff error: " + Integer.toHexString( status & 0xffff ) +
    									", " + loggerNodeInfo + ", " + currentRequest );
    			if ( currentRequest.getSuppressRMICallback () &&
    					( currentRequest.getNoRMICallback() instanceof DataLoggerFetchTroubleCallback ) )
    				( ( DataLoggerFetchTroubleCallback ) currentRequest.getNoRMICallback())
        								.dataLoggerFetchTrouble(currentRequest, status );
    			// stop any further fetches of this job
    			isSchedulerCanceling = true;
    		}
    	}
    	else
    		countConsecutiveErrors = 0;
    	    		
    	// forward the information for update				
        if ( currentRequest.getCallback() != null ) {
        	
        	numReturnResultsCallback++;
        	
			// if RMI callbacks are suppressed, call the local callback instead
        	if ( currentRequest.getSuppressRMICallback() ) {
        		if ( DataLoggerFetchJob.classBugs )
        			System.out.println( "DataLoggerFetchJob noRMICallback " );
        		currentRequest.getNoRMICallback().plotData(
    					currentRequest,
    					now,					// set timestamp of call
    					null,		 			// always null
    					status,
    					points,
    					microSeconds,
                        null,					// TimeStamps, milliseconds
                        values			        // Data values
    				);
        	}
        	else {
        		// exception happens when PlotClient disconnects unexpectedly -
        		// handle it here.
        		try {
        			if ( DataLoggerFetchJob.classBugs )
        				System.out.println( "DataLoggerFetchJob RMICallback " );
        			currentRequest
        				.getCallback()
        				.plotReceive(
        					now,					// set timestamp of call
        					null,		 			// always null
        					status,
        					points,
        					microSeconds,
                            null,					// TimeStamps, milliseconds
                            values			        // Data values
        				);
        		}
        		catch ( UnmarshalException rmiEx) { // lost recipient
        			numConnectionsLost++;
        			System.out.println( "DataLoggerFetchJob,java.rmi.UnmarshalException lost connection" );
        			reportConnectionLost();
        		}
        		catch ( ConnectException rmiEx) { // lost recipient
        			numConnectionsLost++;
        			System.out.println( "DataLoggerFetchJob,java.rmi.ConnectException lost connection" );
        			reportConnectionLost();
        		}
        		catch ( ConnectIOException rmiEx) {
        			numConnectionsLost++;
        			System.out.println( "DataLoggerFetchJob,java.rmi.ConnectIOException lost connection" );
        			reportConnectionLost();
        		}
        		catch ( Exception ex ) {
        			numRepliesException++;
        			lastReplyException = ex;
        			System.out.println( "DataLoggerFetchJob replyReceive exception " + ex );
        			ex.printStackTrace();
        		}
        		// DO NOT CANCEL REQUEST ON ERROR - THIS IS A LOGGER
        	}
        }
        if ( DataLoggerFetchJob.classBugs )
        	System.out.println( "DataLoggerFetchJob, callback " + fetchCountTotal +
				" in " + ( new Date().getTime() - now.getTime() ) );
        
		// if last segment, go get a new request
		if ( update ) {
			// On an error the flag stays false, so the next step resends the same message rather
			// than moving on.
			if ( status == 0 )
				getNextRequest = true;
	
			// continue with the next segment or the next request
			fetchDataLoggerData();
		}
    }
    
	// report the lost connection to the scheduler's disposition
	private void reportConnectionLost() {
		if ( scheduler instanceof DataScheduler ) {
			( ( DataScheduler ) scheduler ).getDisposition().connectionLost();
		}
	}

	/**
	 * returns the source name to be used in a retrieval request.
	 * 
	 * @param originalName, the name as passed in
	 * @return	the name needed to ask for data
	 */
	protected static String sourceRetrievalString( String originalName ) {
		// the name as given by the original requestor
		lastLoggedName = originalName.toUpperCase().trim();
		
		// the name as passed
		String name = lastLoggedName;
		
		// Examples: "z-abc" becomes "Z_ABC", "Z:ABC>3" becomes "Z:ABC[3]", "Z:ABC[0]" becomes
		// "Z:ABC", and "Z:REMSE2[0:3]" is unchanged. The uppercased name is kept in
		// lastLoggedName, shared by all jobs, for the statistics.
		try {
			// replace '^' with '|'
			name = name.replace( '^', '|' );

			// if the second character is a dash, change the first dash into an underscore
			if ( name.charAt( 1 ) == '-' ) {
				// replaceFirst takes a regular expression, but a lone dash matches itself, so only
				// the first dash changes: "Z-A-B" gives "Z_A-B".
				name = name.replaceFirst( "-", "_" );
			}

			// change '>' into '['
			name = name.replace( '>', '[' );

			// a missing "]" added in
			if ( ( name.indexOf( "[" ) != -1 ) && ( name.indexOf( "]" ) == -1 ) )
				name += "]";

			// drop a "[0]" index and everything after it
			if ( name.indexOf( "[0]" ) != -1 ) {
				if ( classBugs )
					System.out.println( "DataLoggerFetchJob, substituting for " + name );
				name = name.substring( 0, name.indexOf( "[0]" ) );
				if ( classBugs )
					System.out.println( "DataLoggerFetchJob, now " + name );
			}
		}
		catch ( Exception ex ) {
			System.out.println( "DataloggerFetchJob, error parsing " + lastLoggedName + ", passedName: -" + originalName + "-" );
			// A one-character name fails at charAt(1) and comes back only uppercased and trimmed.
			return( lastLoggedName );
		}
		
		return( name );
	}
	
	// only the outstanding request is valid
	@Override
	public boolean isRequestValid( AcnetConnection.AcnetSendRequest request ) {
		// Only replies to the outstanding request are accepted; after a timeout or a completed
		// send none is.
		return( fetchRequest == request );
	}
	
	@Override
	public String requestDescription() {
		return( "DataLoggerFetchJob, logger collection" );
	}
	
	// set debugging parameters from outside
	public static void setClassBugs( boolean newBugs ) {
		classBugs  = newBugs;
	}
	
	public static boolean isClassBugs() {
		return( classBugs );
	}

	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append( "\r\nDataLoggerFetchJob statistics:" );
		// Zero counters are left out; the complaints always appear.
		if ( numFetchJobs != 0 ) sb.append( "\r\n\tnumFetchJobs: " + numFetchJobs );
		if ( numCancelUserRequest != 0 ) sb.append( "\r\n\tnumCancelUserRequest: " + numCancelUserRequest );
		if ( numPointsReturned != 0 ) sb.append( "\r\n\tnumPointsReturned: " + numPointsReturned );
		if ( numLogGetRequest != 0 ) sb.append( "\r\n\tnumLogGetRequest: " + numLogGetRequest );
		if ( numLogGetSends != 0 ) sb.append( "\r\n\tnumLogGetSends: " + numLogGetSends );
		if ( numLogGetSendsError != 0 ) sb.append( "\r\n\tnumLogGetSendsError: " + numLogGetSendsError );
		if ( lastLogGetSendsError != 0 ) sb.append( "\r\n\tlastLogGetSendsError: " + lastLogGetSendsError );
		if ( numLogGetSendsExceptions != 0 ) sb.append( "\r\n\tnumLogGetSendsExceptions: " + numLogGetSendsExceptions );
		if ( lastLogGetSendsException != null ) sb.append( "\r\n\tlastLogGetSendsException: " + lastLogGetSendsException );
		if ( numLogGetReplyError != 0 ) sb.append( "\r\n\tnumLogGetReplyError: " + numLogGetReplyError );
		if ( lastLogGetReplyError != 0 ) sb.append( "\r\n\tlastLogGetReplyError: " + lastLogGetReplyError );
		if ( numLogGetReplyTimeout != 0 ) sb.append( "\r\n\tnumLogGetReplyTimeout: " + numLogGetReplyTimeout );
		if ( numLogGetReplyRetries != 0 ) sb.append( "\r\n\tnumLogGetReplyRetries: " + numLogGetReplyRetries );
		if ( numErrorStatusBackoff != 0 ) sb.append( "\r\n\tnumErrorStatusBackoff: " + numErrorStatusBackoff );
		if ( numErrorStatus != 0 ) sb.append( "\r\n\tnumErrorStatus: " + numErrorStatus );
		if ( numErrorStatusRetry != 0 ) sb.append( "\r\n\tnumErrorStatusRetry: " + numErrorStatusRetry );
		if ( numBadReplyRetries != 0 ) sb.append( "\r\n\tnumBadReplyRetries: " + numBadReplyRetries );
		if ( numConsecutiveBadReplies != 0 ) sb.append( "\r\n\tnumConsecutiveBadReplies: " + numConsecutiveBadReplies );
		if ( numFailedRequests != 0 ) sb.append( "\r\n\tnumFailedRequests: " + numFailedRequests );
		if ( numConnectionsLost != 0 ) sb.append( "\r\n\tnumConnectionsLost: " + numConnectionsLost );
		if ( numRepliesException != 0 ) sb.append( "\r\n\tnumRepliesException: " + numRepliesException );
		if ( lastReplyException != null ) sb.append( "\r\n\tlastReplyException: " + lastReplyException );
		if ( numReturnResults != 0 ) sb.append( "\r\n\tnumReturnResults: " + numReturnResults );
		if ( numReturnResultsCallback != 0 ) sb.append( "\r\n\tnumReturnResultsCallback: " + numReturnResultsCallback );
		if ( numNotWillContinue != 0 ) sb.append( "\r\n\tnumNotWillContinue: " + numNotWillContinue );
		sb.append( "\r\n\tTimeoutComplaints:\r\n\t" + complaintBuffer.toString() );
		if ( numFetchTransmit != 0 ) sb.append( "\r\n\tnumFetchTransmit: " + numFetchTransmit );
		if ( numFetchSleep != 0 ) sb.append( "\r\n\tnumFetchSleep: " + numFetchSleep );
		// Integer division: 59,999 ms of sleep shows as 0 minutes.
		if ( numFetchSleepMillis != 0 ) sb.append( "\r\n\tnumFetchSleep min: " + ( numFetchSleepMillis / 60000 ) );
		if ( lastClearedStatistics != null )
			sb.append( "\r\n\tlastClearedStatistics: " + lastClearedStatistics );
		if ( numReportStatistics != 0 )
			sb.append( "\r\n\tnumReportStatistics: " + numReportStatistics );
		sb.append( "\r\n" );
		return( sb.toString() );
	}
	
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numFetchJobs = 0;
		numCancelUserRequest = 0;
		numPointsReturned = 0;
		numLogGetRequest = 0;
		numLogGetSends = 0;
		numLogGetSendsError = 0;
		lastLogGetSendsError = 0;
		numLogGetSendsExceptions = 0;
		lastLogGetSendsException = null;
		numLogGetReplyError = 0;
		lastLogGetReplyError = 0;
		numLogGetReplyTimeout = 0;
		numLogGetReplyRetries = 0;
		numErrorStatusBackoff = 0;
		numErrorStatus = 0;
		numErrorStatusRetry = 0;
		numBadReplyRetries = 0;
		numConsecutiveBadReplies = 0;
		numFailedRequests = 0;
		numConnectionsLost = 0;
		numRepliesException = 0;
		lastReplyException = null;
		numReturnResults = 0;
		numReturnResultsCallback = 0;
		numNotWillContinue = 0;
		numFetchTransmit = 0;
		numFetchSleep = 0;
		numFetchSleepMillis = 0;
		// lastLoggedName and the archive and backup flags are kept.
		complaintBuffer = new StringBuffer();
	}
	
	// mark fetches as daily archive or backup fetches, which throttles the transmits
	protected static void declareArchiveFetch() {
		isDailyArchive = true;
	}
	
	protected static void declareBackupFetch() {
		isDailyBackup = true;
	}
	
	protected static void clearComplaintStatistics() {
		complaintBuffer = new StringBuffer();
	}
	
	public static void main( String args[] ) throws Exception {
		// Stand-alone run: fetches the last two seconds of one name and polls every second until
		// the minimal scheduler below reports completion.
		AcnetInterface.initialize( AcnetInterfaceType.LOCAL_ACNET_DAEMON, "VIRT02" );

		new SimpleDateFormat( "dd-MMM-yyyy HH:mm:ss.SSS" );

		ArrayList<DataLoggerPlotRequest> requests = new ArrayList<DataLoggerPlotRequest>();
		class Callback implements PlotCallback {
			public void plotData( Object request, Date timestamp, CollectionContext context, int status,
					int nPts, long[] timestamps, short[] msecs, double[] data ) {
				System.out.println( "CALLBACK: " + nPts + " " + status );
				for ( int i = 0; i < nPts; i++ ) {
					// Microsecond timestamps divided by 1000 give the milliseconds Date expects.
					System.out.printf( "%.2f %s\n", data[i], new Date( timestamps[i] / 1000 ) );
				}
			}
		}
		requests.add( new DataLoggerPlotRequest( "Z:REMSE2[0:3]", new Callback() ) );
		
		Date stop = new Date();
		Date start = new Date( stop.getTime() - 2000 );
		
		class Scheduler implements DataSchedulerInterface {
			boolean completed = false;
			@Override
			public void cancelDataCollection() throws RemoteException {}
			@Override
			public Message postClientMessage(int arg0, Message arg1)
					throws AcnetException, RemoteException {
				return null;
			}
			@Override
			public int[] getIds(WhatDaq[] arg0) throws AcnetException, RemoteException {
				return null;
			}
			@Override
			public void processSettings(int[] arg0, Setting[] arg1) throws AcnetException, RemoteException {
			}
			@Override
			public void cancelDataCollection(int arg0) throws RemoteException {
			}
			@Override
			public void dispositionComplete() throws RemoteException {
				completed = true;
				System.out.println( "Dispostion complete" );
				
			}
			@Override
			public void dispositionRepetitiveComplete() throws RemoteException {
			}
			@Override
			public SaveStatistics getSaveStatistics() throws RemoteException {
				return null;
			}
		}
		Scheduler s = new Scheduler();
		
		AcnetNodeInfo ni = AcnetNodeInfo.get( "DCE46" );
		new DataLoggerFetchJob( s, ni, requests,
				new LoggerRetrievalEvent( start, stop, false , 0, 0, 0, -1, "e,36,e,0" ) );
		
		while ( !s.completed ) {
			Thread.sleep( 1000 );
		}
		System.exit( 0 );
	}
}
