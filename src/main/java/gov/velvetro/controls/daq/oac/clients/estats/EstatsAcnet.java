/*
 * Handles one incoming ACNET request on whatever thread runs it. run reads a type code and a
 * version from the message, builds a statistics record of the matching kind and puts it on that
 * kind's shared static queue, calling notify on the queue so a waiting consumer can take it. Each
 * queue is capped at 2500 records. Past the cap, the job and SQL queues are emptied, while the
 * states, clock and logger-fetch queues only drop the new record. Static counters shared by all
 * instances track requests, truncations, queued and dropped records, replies and cancels.
 * reportStatistics prints the nonzero ones, and clearStatistics resets them and stamps the time.
 * simpleReply sends a reply back on the connection, addressed by the request's header.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;

import java.util.Date;

/**
 * A per thread handler of AcnetConnection for the Estats client.
*/

public class EstatsAcnet implements Runnable
{
    //
    // message type codes
    //
    private static boolean classBugs=false;
    
    /**
     * Codes 1 to 5 are handled together by a range check in run, and codes 11 to 14 each go to
     * their own queue. Any other code is counted as a request and nothing else is done with it.
     */
    public static final int ESTATS_TYPECODE_CONNECT           = 1;
    public static final int ESTATS_TYPECODE_DISCONNECT        = 2;
    public static final int ESTATS_TYPECODE_JOB_BEGIN         = 3;
    public static final int ESTATS_TYPECODE_JOB_END           = 4;
    public static final int ESTATS_TYPECODE_ACNET_CLIENT      = 5;
    public static final int ESTATS_TYPECODE_DB_EXECUTE_QUERY  = 11;
    public static final int ESTATS_TYPECODE_LOGGER_FETCH      = 12;
    public static final int ESTATS_TYPECODE_STATES_TROUBLES   = 13;
    public static final int ESTATS_TYPECODE_MCCLOCK_TROUBLES   = 14;
    //
    // version values -- IMPORTANT: if the byte structure of a message/object is
    //                   changed, please define a new version (copy/paste and increment one)
    //

    public static final int ESTATS_TYPECODE_VERSION_CONNECT          = 1;
    /**
     * No version constant is read in this class; run passes the version read from the message
     * straight to the record constructors.
     */
    public static final int ESTATS_TYPECODE_VERSION_DISCONNECT       = 1;
    public static final int ESTATS_TYPECODE_VERSION_JOB_BEGIN        = 1;
    public static final int ESTATS_TYPECODE_VERSION_JOB_END          = 1;
    public static final int ESTATS_TYPECODE_VERSION_ACNET_CLIENT     = 1;
    public static final int ESTATS_TYPECODE_VERSION_DB_EXECUTE_QUERY = 1;
    private static int   numTruncatedRequests  = 0;
    /** Number of times the reportStatistics method has been called. */
    private static int   numReportStatistics   = 0;
    /**
     * Stays null until the first clearStatistics call, so the report prints the timestamp only
     * after a clear.
     */
    private static Date lastClearedStatistics = null;
    private static int   numQueuedJob   = 0;
    private static int   numQueuedJobFull   = 0;
    private static int   numQueuedSQL   = 0;
    private static int   numQueuedSQLFull   = 0;
    private static int   numQueuedLoggerFetch = 0;
    private static int   numQueuedLoggerFetchFull = 0;
    private static int   numQueuedStatesTroubles = 0;
    private static int   numQueuedStatesTroublesFull = 0;
    private static int   numQueuedMCClockTroubles = 0;
    private static int   numQueuedMCClockTroublesFull = 0;
    private static int   numEstatsRequests    = 0;

    /** Private to help with statistics. */
    private static int numCancels = 0;
    /** Private to help with statistics. */
    private static int numReplies = 0;
    /** Private to help with statistics. */
    private static int numNoSupport = 0;
    /**
     * The request's message, header and connection are fixed by the constructor; run reads the
     * message and simpleReply answers through the connection using the header.
     */
    private AcnetMessage msg;
    private AcnetHeader acnetHeader;
    private AcnetConnection estats;
    private Estats client = null;
    
    public EstatsAcnet( 
          AcnetHeader         header
        , AcnetMessage   message
        , AcnetConnection    acnet
        , Estats              _client
    )
    {
        estats = acnet;
        acnetHeader = header;
        msg = message;
        client = _client;
    }

    public void run()
    {
        Thread.currentThread().setName("EstatsAcnet");
        // Counted before the size check, so truncated requests and unknown type codes are still
        // included in numEstatsRequests.
        numEstatsRequests++;
        int typeCode;
        int version;

        // check for buffer size

        if ( msg.getMessageSize() < 8 )
        {
            // Fewer than 8 bytes cannot hold the two ints read next, so the request is counted as
            // truncated and dropped.
            numTruncatedRequests++;
            return;
        }

        // The type code is read before the version; the record constructors then receive the same
        // message object.
        typeCode = msg.getNextInt();
        version  = msg.getNextInt();

        // process the request by type

        if ( typeCode >= ESTATS_TYPECODE_CONNECT && typeCode <= ESTATS_TYPECODE_ACNET_CLIENT )
        {
            
            JobStatistics stats = new JobStatistics( typeCode, version, msg );
            // The size is read before the lock is taken. Above 2500 the new record is printed, not
            // queued, and the whole queue is cleared. At size 2501 all 2501 records are discarded;
            // at 2500 the record is added, giving 2501.
            if (Estats.queuedJobStatistics.size()>2500){
              numQueuedJobFull++;
              System.out.println("EstatsAcnet, queuedJobStatistics.size() is "+Estats.queuedJobStatistics.size()+", dumping: "+stats);
             System.out.println("EstatsAcnet, emptying queuedJobStatistics");
             synchronized (Estats.queuedJobStatistics) {
               Estats.queuedJobStatistics.clear();
             }
            } else {
              // The counter, add and notify happen while holding the queue's monitor, which notify
              // requires; one waiting consumer is woken.
              synchronized (Estats.queuedJobStatistics) {
                 numQueuedJob++;
                 Estats.queuedJobStatistics.add(stats);
                 Estats.queuedJobStatistics.notify();
             }
            }

        }else if ( typeCode >= ESTATS_TYPECODE_DB_EXECUTE_QUERY && typeCode <= ESTATS_TYPECODE_DB_EXECUTE_QUERY ){
            
            
        	// The range 11 to 11 matches only code 11.
        	SQLStatistics stats = new SQLStatistics( typeCode, version, msg );
        	// If the SQL queue has not been created, the record is built and then discarded, and
        	// no counter changes.
        	if (SQLStatistics.queuedSQLStatistics == null)
        		return; 
            if (SQLStatistics.queuedSQLStatistics.size()>2500){
              numQueuedSQLFull++;
              System.out.println("EstatsAcnet, queuedSQLStatistics.size() is "+SQLStatistics.queuedSQLStatistics.size()+", dumping: "+stats);
              System.out.println("EstatsAcnet, emptying queuedSQLStatistics");
              synchronized (SQLStatistics.queuedSQLStatistics) {
                 SQLStatistics.queuedSQLStatistics.clear();
              }

            } else {
              synchronized (SQLStatistics.queuedSQLStatistics) {
                numQueuedSQL++;
                SQLStatistics.queuedSQLStatistics.add(stats);
                SQLStatistics.queuedSQLStatistics.notify();
             }
            }

        }else if (typeCode == ESTATS_TYPECODE_STATES_TROUBLES) {

            // The sender's trunk and node from the ACNET header are resolved through AcnetNodeInfo
            // and stored with the record.
            StatesTroubles stats = new StatesTroubles(typeCode, version,
						      AcnetNodeInfo.get(acnetHeader.getSourceTrunk(),
									acnetHeader.getSourceNode()), 
						      msg);
            if (StatesTroubles.queuedStatesTroubles == null)
          	  return; 
        	// Unlike the job and SQL queues, this queue is not cleared when full; only the new
        	// record is dropped and counted.
        	if (StatesTroubles.queuedStatesTroubles.size()>2500) {
        		numQueuedStatesTroublesFull++;
        		System.out.println("EstatsAcnet, queuedStatesTroubles.size() is "
        				+StatesTroubles.queuedStatesTroubles.size()+", dumping: "+stats);
        	} else {
        		synchronized (StatesTroubles.queuedStatesTroubles) {
        			numQueuedStatesTroubles++;
        			StatesTroubles.queuedStatesTroubles.add(stats);
        			StatesTroubles.queuedStatesTroubles.notify();
        		}
           }
	}
	else if (typeCode == ESTATS_TYPECODE_MCCLOCK_TROUBLES) {

	    MCClockTroubles stats = 
	    	new MCClockTroubles(typeCode, version,
				       AcnetNodeInfo.get(acnetHeader.getSourceTrunk(),
							 acnetHeader.getSourceNode()),
				       msg);

            if (MCClockTroubles.queuedMCClockTroubles == null)
          	  return; 
        	// Same cap and drop rule as the states-troubles queue, using its own pair of counters.
        	if (MCClockTroubles.queuedMCClockTroubles.size()>2500) {
        		numQueuedMCClockTroublesFull++;
        		System.out.println("EstatsAcnet, queuedMCCLockroubles.size() is "
        				+MCClockTroubles.queuedMCClockTroubles.size()+", dumping: "+stats);
        	} else {
        		synchronized (MCClockTroubles.queuedMCClockTroubles) {
        			numQueuedMCClockTroubles++;
        			MCClockTroubles.queuedMCClockTroubles.add(stats);
        			MCClockTroubles.queuedMCClockTroubles.notify();
        		}
           }
	}
        else if (typeCode == ESTATS_TYPECODE_LOGGER_FETCH) {

            LoggerFetchStatistics stats = new LoggerFetchStatistics(typeCode, 
							version, msg);
            if (LoggerFetchStatistics.queuedLoggerFetchStatistics == null)
          	  return; 
        	// When the queue is full the record is dropped and counted. A record whose skipQueue()
        	// returns true is neither queued nor counted.
        	if (LoggerFetchStatistics.queuedLoggerFetchStatistics.size()>2500) {
        		numQueuedLoggerFetchFull++;
        		System.out.println("EstatsAcnet, queuedLoggerFetchStatistics.size() is "+
        				LoggerFetchStatistics.queuedLoggerFetchStatistics.size()+
					   ", dumping: "+stats);
        	} else if (stats.skipQueue() != true) {
        		synchronized (LoggerFetchStatistics.queuedLoggerFetchStatistics) {
        			numQueuedLoggerFetch++;
        			LoggerFetchStatistics.queuedLoggerFetchStatistics.add(stats);
        			LoggerFetchStatistics.queuedLoggerFetchStatistics.notify();
        		}
           }
	}
    }

    /**
     * Copies the first len bytes of buf into a new message of length len and sends that as the
     * reply to this request's header.
     */
    public void simpleReply( AcnetMessage buf, int len )
    {
        AcnetMessage msg;
        numReplies++;
        if (classBugs)System.out.println("EstatsAcnet, simpleReply, length "+len+", reply: "+buf);            

        msg    = new AcnetMessage(len);

        // A len larger than buf's backing array makes arraycopy throw IndexOutOfBoundsException
        // before anything is sent.
        System.arraycopy( buf.getMessage(), 0, msg.getMessage(), 0, len );

        estats.sendReply( acnetHeader, 0, msg.getMessage(), len, 0, true );

    }

    public void cancelRequest()
    {
        // Cancelling only counts the call; run has already queued or dropped its record by the
        // time a cancel arrives.
        numCancels++;

        if (classBugs) System.out.println("EstatsAcnet, cancelDataCollection() ");
    }

  

  public String toString(){
  	return ("EstatsAcnet "+acnetHeader);
  }
    /**
     * Sets the debug setting for this class.
     * @see #isClassBugs()
     */
    public static void setClassBugs(boolean newBugSetting) {
        classBugs = newBugSetting;
    }
    public static boolean isClassBugs() {return classBugs;}

    /**
     * Returns a string describing the statistics of this class, one
     * non-zero counter per line.
     * @return A string describing the statistics.
     */
    public static String reportStatistics() {
        
    	// Raised first, so numReportStatistics always appears in the report with a value of at
    	// least 1.
    	numReportStatistics++;
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\n"+"EstatsAcnet:");
        if (numEstatsRequests != 0){
           buffer.append("\r\n\t"+ "numEstatsRequests: "+numEstatsRequests);
        }
        if (numTruncatedRequests != 0)
           buffer.append("\r\n\t"+ "numTruncatedRequests: "+numTruncatedRequests);
        if (numCancels != 0)
            buffer.append("\r\n\t"+ "numCancels: "+numCancels);
        if (numNoSupport != 0)
            buffer.append("\r\n\t"+ "numNoSupport: "+numNoSupport);
        if ( numReplies != 0)
            buffer.append("\r\n\t"+ "numReplies: "+numReplies);
       if ( numQueuedJob != 0)
        	buffer.append("\r\n\t"+ "numQueuedJob: "+numQueuedJob);
        if ( numQueuedJobFull != 0)
        	buffer.append("\r\n\t"+ "numQueuedJobFull: "+numQueuedJobFull);
        if ( numQueuedSQL != 0)
        	buffer.append("\r\n\t"+ "numQueuedSQL: "+numQueuedSQL);
        if ( numQueuedSQLFull != 0)
        	buffer.append("\r\n\t"+ "numQueuedSQLFull: "+numQueuedSQLFull);
        if ( numQueuedLoggerFetch != 0)
            buffer.append("\r\n\t"+ "numQueuedLoggerFetch: "+numQueuedLoggerFetch);
        if ( numQueuedLoggerFetchFull != 0)
            buffer.append("\r\n\t"+ "numQueuedLoggerFetchFull: "+numQueuedLoggerFetchFull);
        if ( numQueuedStatesTroubles != 0)
            buffer.append("\r\n\t"+ "numQueuedStatesTroubles: "+numQueuedStatesTroubles);
        if ( numQueuedStatesTroublesFull != 0)
            buffer.append("\r\n\t"+ "numQueuedStatesTroublesFull: "+numQueuedStatesTroublesFull);
       // The clear timestamp follows the counter lines, so a reader can tell which window the
       // counts cover.
       if ( lastClearedStatistics != null)
        	buffer.append("\r\n\t"+ "lastClearedStatistics: "+lastClearedStatistics);
        if (numReportStatistics != 0)
            buffer.append("\r\n\t"+ "numReportStatistics: "+numReportStatistics);

        buffer.append("\r\n");
        return buffer.toString();
     }

    /**
     * Clears the statistics of this class.
     */
    public static void clearStatistics() {

    	// numReportStatistics is not reset here, so the report-call count spans clears, while the
    	// other listed counters restart from zero.
    	lastClearedStatistics=new Date();
    	
    	numEstatsRequests    = 0;
        numTruncatedRequests = 0;
        numCancels           = 0;
        numNoSupport         = 0;
        numReplies           = 0;
        numQueuedJob = 0;
    	numQueuedJobFull = 0; 
        numQueuedSQL = 0;
    	numQueuedSQLFull = 0; 
    	numQueuedLoggerFetch = 0;
    	numQueuedLoggerFetchFull = 0;
        numQueuedStatesTroubles = 0;
    	numQueuedStatesTroublesFull = 0;
    }
}
