/*
 * Archives logged readings into month-mapped database tables and reads them back over a time
 * range. Readings enter through logCollection, which keeps one DataLoggerRecordSDA per logged name
 * in clientLoggerRecords. Batches of points come back to logIt with their record, are split at
 * month-table boundaries, packed into a blob and queued as a write bucket. A fetch starts in
 * logGet, which parses optional filter tokens, flushes pending points and builds an inner Results.
 * Results queries one month table after another, filters and clips each bucket, and passes it to a
 * DataLoggerReturn, throttled by that consumer's fetch queue. Counters are static, so every
 * instance shares them.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.ColliderShotItem;
import gov.velvetro.controls.daq.items.PbarTransferShotItem;
import gov.velvetro.controls.daq.items.RecyclerShotItem;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.ShutdownObserver;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
*  Archive disposition for the log data.
*/
public class DataLoggerArchiveDispositionSDA extends DataLoggerArchiveDisposition implements Serializable, ShutdownObserver, DataEventObserver, PlotCallback {

	private static final long serialVersionUID = 1L;
	/**
	 * Gates the debug println calls in this class and in Results; it is static, so setClassBugs
	 * switches it for every instance.
	 */
	private static transient boolean classBugs = false;
	/**
	 * These static counters are shared by all instances. reportStatistics prints them only when
	 * they are nonzero, and clearStatistics zeroes them.
	 */
	private static transient int numLogBigBlob = 0;
	private static transient int numBadBucketTime = 0;
	private static transient String lastBadBucketTime = null;
	private static transient int numAnotherQueryDatabaseException = 0;
	private static transient int numAnotherQueryDatabaseResultSetClosed = 0;
	private static transient int numLogItBlobException = 0;
	private static transient int numLogItException = 0;
	/**
	 * Set only by clearStatistics; while it is null, reportStatistics leaves it out of the report.
	 */
	static private Date lastClearedStatistics = null;
	/**
	 * Counts calls to reportStatistics. clearStatistics does not reset it.
	 */
	private static transient int numReportStatistics = 0;
	
	/** static copy of the local archive engine */
	static transient private DataLoggerArchiveDispositionSDA localArchiveLogger = null;
	
	/** this is the list of <code>DataLoggerRecordSDA</code> records */
	transient private TreeMap<String, DataLoggerRecordSDA> clientLoggerRecords = null;
	
	/**
	 * Each constructor call overwrites this, so it refers to the most recently constructed
	 * instance.
	 */
	static transient private DataLoggerArchiveDispositionSDA localArchiveDispositionSDA = null;
	/**
	 * super(arg) may throw AcnetException, and then none of the fields below are set. The record
	 * map is created here, so logCollection can be called before startArchiveLogger.
	 */
	public DataLoggerArchiveDispositionSDA(String arg) throws AcnetException {
		super(arg);
		isArchiveLogger = true;
		isSDALogger = true;
		// Keyed by the logged name. It is locked on itself wherever records are added, iterated or
		// removed.
		clientLoggerRecords = new TreeMap<String, DataLoggerRecordSDA>();
		localArchiveDispositionSDA = this;		
	}
	
	/**
	 *  Return the local archive logger.
	 */
	public static DataLoggerArchiveDispositionSDA getLocalArchiveLogger() {
		// Stays null until startArchiveLogger has run; after that it is the last instance started.
		// dumpPools also reads it.
		return localArchiveLogger;
	}
	
	/**
	*  Start the SDA archive logger and its shot monitors.
	*/
	public void startArchiveLogger() {
		// Published before any setup, so dumpPools can report this instance even while startup is
		// still running.
		localArchiveLogger = this;
		rpt.println("this is the SDA data logger archive ");
		rpt.println("startArchiveLogger at: " + new Date());
		rpt.flush();		
		// The connection is restored and the month mapping prepared before initializationComplete
		// is set; logGet refuses fetches with error -8894 until then.
		restoreConnection();

		/** 250 msec buckets only */
		bucketSize = 250;	
		/** prepare the table */
		prepareMonthMapping();
		initializationComplete = true;
		sdaArchive = true;

		// The trimmed, upper-cased name picks which shot monitor is started. A name matching none
		// of the three starts no monitor. Each monitor receives this instance as an argument.
		if(getName().toString().trim().toUpperCase().equals("CBSDA")) {
			ColliderShotItem csi = new ColliderShotItem(true, true, true, false, false, 0, 0);
			csi.initialize();
			csi.startArchiveMonitor("T:STORE", "C:SDALOG", "C:SDACLS", "C:", false, "C:B0ILUM", 14, 1, 1.0, 100, this, "CBSHOT");
		}	
		if(getName().toString().trim().toUpperCase().equals("PBSDA")) {
			PbarTransferShotItem ti = new PbarTransferShotItem(true, true, true, false, false, 0, 0);
			ti.initialize();
			ti.startArchiveMonitor("A:APSHOT", "A:SDALOG", "A:SDACLS", "A:", false, "I:A1ING", 3, 2, 1.0, 100, this, "PBSHOT");
		}		
		if(getName().toString().trim().toUpperCase().equals("RRSDA")) {
			RecyclerShotItem rsi = new RecyclerShotItem(true, true, true, false, false, 0, 0);
			rsi.initialize();
			rsi.startArchiveMonitor("T:RRSHOT", "R:SDALOG", "R:SDACLS", "R:", false, "I:BEAM", 9, 9, 0.0, 8647, this, "RRSHOT");
		}		
		if(getNodeName().toString().trim().toUpperCase().equals("ESSDA")) {
		}				
	}
	
	/**
	 * Flush and remove the DataLoggerRecordSDA's for this app
	 *  that still hold unwritten points.
	 */
	public void flushClientLoggingRecords(String app) {
		if(classBugs)
			System.out.println("DataLoggerArchiveDispostionSDA, flushing: " + app);
		
		// logCollection adds records under this same lock. Removing through the iterator keeps the
		// iteration valid.
		synchronized(clientLoggerRecords) {
			Iterator<DataLoggerRecordSDA> iterator = clientLoggerRecords.values().iterator();
			DataLoggerRecordSDA r = null;
			while(iterator.hasNext()) {
				r = iterator.next();
				// Matches by prefix, so an app of "X:" selects every name beginning with "X:".
				// Records with flushCount equal to next have nothing pending; they stay in the
				// map.
				if(r.logName.startsWith(app) && (r.flushCount != r.next)) {
					if(classBugs)
						System.out.println("DataLoggerArchiveDispostionSDA, flushClientLoggingRecords " + r);
					// Pending points are forced out before the record is dropped. A later reading
					// for the same name makes logCollection create a fresh record.
					r.logIt(true);						
					iterator.remove();
				}
				r = null;
			}
		}
	}
	
	/**
	 *  Log data points with an SDA archive.
	 */
	public void logIt(int loggedPoints, Date[] timeStamp, double[] values, int[] cycle, int[] set, int[] media, boolean[] storeOver, boolean[] isGoodShot, DataLoggerRecordSDA record) {		
		
		// The recursive split below can pass an empty side; returning here keeps
		// timeStamp[numPoints - 1] from being read at index -1.
		if(loggedPoints == 0)
			return;
		
		/** see if we've lost the connection */
		restoreConnection();

		// Counts every call, including each half of a split batch.
		numLogBigBlob++;
		int numPoints = loggedPoints;
		/** if the points cross a month-mapping boundary, log each side separately */
		int mmTable = getMonthMappingIndex(timeStamp[0].getTime());
		try {
			// Any exception in this block is counted and printed with the array sizes, and the
			// whole batch is then dropped without being written.
			if(timeStamp[(numPoints - 1)].getTime() > monthMappingValues[mmTable + 1]) {
				int thisPart = 0;
				/** this is the time stamp where we "broke" */
				int ti = 0;
				// Finds the first point after the boundary. Example: with boundary B and times
				// B-2, B-1, B+1, B+3, ti ends at 2, so each part gets 2 points.
				while(ti < loggedPoints && (timeStamp[ti].getTime() <= monthMappingValues[mmTable + 1])) 
					ti++;
				/** the "first part" */
				thisPart = ti;					
				// Every point of the first part is at or before the boundary, so this call takes
				// the unsplit path.
				logIt(thisPart, timeStamp, values, cycle, set, media, storeOver, isGoodShot, record);
				/** copy the "last part" down, throw out first part */
				ti = loggedPoints - thisPart;
				// Shifts the tail to the front in place, overwriting the caller's arrays. Entries
				// past ti are left stale but are never read.
				for(int k = 0; k < ti; k++) {
					timeStamp[k] = timeStamp[thisPart + k];						
					values[k] = values[thisPart + k];						
					cycle[k] = cycle[thisPart + k];
					set[k] = set[thisPart + k];
					media[k] = media[thisPart + k];
					storeOver[k] = storeOver[thisPart + k];
					isGoodShot[k] = isGoodShot[thisPart + k];
				}
				/** the "last part" */
				thisPart = ti;
				// If the tail crosses a further boundary, this call splits it again.
				logIt(thisPart, timeStamp, values, cycle, set, media, storeOver, isGoodShot, record);
				// Returning here keeps the full batch from also being written unsplit below.
				return;
			}
		}
		catch(Exception e) {
			numLogItException++;
			System.out.println("DataLoggerArchiveDispositionSDA, " + e);
			System.out.println(
							   "loggedPoints: " + loggedPoints + 
							   (values == null ? ", values null" : ", values: " + Integer.toString(values.length)) +
							(timeStamp == null ? ", times null" : ", times: " + Integer.toString(timeStamp.length)) +
							   "\r\n\trecord: " + record + 
							   (monthMappingValues == null ? ", monthMappingValues null" : ", monthMappingValues: " + monthMappingValues.length) +
							   ", monthMappingIndex: " + mmTable
						);
			e.printStackTrace();
			return;
		}
		
		/** build the write bucket */
		DataLoggerQueuedWriteBucket qwb = new DataLoggerQueuedWriteBucket();
		qwb.points = numPoints;
		
		/** here's the time range */
		qwb.t1 = timeStamp[0].getTime();
		// The first and last entries are taken as the bucket's time range.
		qwb.t2 = timeStamp[(numPoints - 1)].getTime();

		// Start values for the minimum and maximum. If no value qualifies, v1 stays
		// Double.MAX_VALUE and v2 stays -Double.MAX_VALUE.
		double v1 = Double.MAX_VALUE;
		double v2 = -Double.MAX_VALUE;
		/** pass in a blob, 30 bytes per point */
		AcnetMessage blob = new AcnetMessage((numPoints * 30));
		
		qwb.loggedName = record.logName;
		qwb.loggedEvent = "i";
		qwb.circularKey = 0;	
		
		for(int ii = 0; ii < numPoints; ii++) {

			try {
				blob.putNextLong(timeStamp[ii].getTime());
				// Stored as raw bits; fill reads them back as long values into bv and passes them
				// on unconverted.
				blob.putNextLong(Double.doubleToLongBits(values[ii]));
				blob.putNextInt(cycle[ii]);
				blob.putNextInt(set[ii]);
				blob.putNextInt(media[ii]); // media
				blob.putNextBoolean(storeOver[ii]);
				blob.putNextBoolean(isGoodShot[ii]);	
				// Values equal to ±Double.MAX_VALUE are left out of the minimum and maximum. NaN
				// fails both comparisons, so it never changes them.
				if((values[ii] < v1) && (values[ii] > -Double.MAX_VALUE))
					v1 = values[ii];
				if((values[ii] > v2) && (values[ii] < Double.MAX_VALUE))
					v2 = values[ii];
			}
			catch(Exception e) {
				// A failure partway through drops the whole batch; the bucket is never queued.
				numLogItBlobException++;
				System.out.println(
							"DataLoggerArchiveDispositionSDA blob copy, numPoints: " + numPoints + ", ii: " + ii +
							(values == null ? ", values null" : ", values: " + Integer.toString(values.length)) +
							(timeStamp == null ? ", times null" : ", times: " + Integer.toString(timeStamp.length)) +
							(blob == null ? ", blob is null" : blob.toString())
				);
				e.printStackTrace();
				return;
			}
			
		}
		
		qwb.blob = blob;
		qwb.v1 = v1;
		qwb.v2 = v2;
		
		// pick the update statement for this month
		if(mmTable >= 0) {
			qwb.updateStatement = dataUpdate[getMonthMappingIndex(qwb.t1)];
			logIt(qwb);
		}
		else {
			numBadBucketTime++;
			lastBadBucketTime = (new Date(qwb.t1)).toString();
		}

	}
	
	
	/**
	 * One update statement exists per month table; shard does not affect the choice.
	 */
	public PreparedStatement getUpdateStatement(long when, int shard) {
		return dataUpdate[getMonthMappingIndex(when)];
	}
	
	
	/** 
	 *  Handle restore connections events.
	 */
	public void update(DataEvent de, DataEvent de1) {
		// Reacts only to the restoreConnectionEvent instance itself; any other event is ignored.
		if(de == restoreConnectionEvent) {
			numRestoreConnectionEvent++;
			restoreConnection();
		}	
	}
	
	public void logCollection(String name, int slot, Date timeStamp, double value, int cycle, int set, int mode, boolean storeOver, boolean isGoodShot) {
		
        /** detect bad doubles */
        if(((slot == 0) && (Double.isNaN(value))) || (Double.isInfinite(value))) {
            numBadDouble++;
            lastBadDouble = name + ", isNaN: " + Double.isNaN(value) + ", infinite: " + Double.isInfinite(value) + ", bits: " + Long.toHexString(Double.doubleToLongBits(value)); 
            System.out.println(lastBadDouble);
            if(classBugs) {
                System.out.println("DataLoggerDisposition, bad double " + name + ", " + value);
            }
            return;
        }	
        
		DataLoggerRecordSDA record;
		// Get-or-create happens under the map lock so two threads cannot create records for the
		// same name. The record uses the bucketSize current at creation, which is 250 once
		// startArchiveLogger has run.
		synchronized(clientLoggerRecords) {
			record = clientLoggerRecords.get(name);
			if(record == null) {
				record = new DataLoggerRecordSDA(name, bucketSize, this);
				clientLoggerRecords.put(name, record);
			}
		}
		/** tally by name now, even repeats */
		numLogClientReadingSetting++;
 		// Called after the map lock is released.
 		record.reading(slot, timeStamp, value, cycle, set, mode, storeOver, isGoodShot);
	}
	
	/**
	 * Synchronized on the instance. The Results constructor runs its first query, so that query
	 * also runs under this lock.
	 */
	public synchronized DataLoggerAnotherQuery logGet(String dataName, long begin, long end, DataLoggerReturn returnTo, String dataEvent, int listId) {
            
        /** see if we've lost the connection */
        numLogGet++;
        restoreConnection();
        
        if(classBugs)
               System.out.println("DataLoggerArchiveDispositionSDA, name: " + dataName);

        // parse the optional filter tokens after the name
        String logName;
        boolean filterNone = false;
        boolean filterCase = false;
        boolean filterSet = false;
        boolean filterStoreOver = false;
        boolean filterGoodShot = false;
        boolean filterMedia = false;
        int cycle = 0;
        int set = 0;

        // The accepted form is NAME[,F][,cycle[,set]], compared after upper-casing. "x:ab,f,3,5"
        // gives name "X:AB", the good-shot and store-over filters, cycle 3 and set 5. "X:AB,3"
        // filters on cycle only.
        logName = dataName.toUpperCase().trim();
        if(logName.indexOf(',') == -1) {
            filterNone = true;
        }
        else{
            try {
                StringTokenizer st = null;
                String token = null;
                st = new StringTokenizer(logName, ",", false);
                // "X:AB," gives the tokenizer only one token, so the second nextToken throws. That
                // exception, like a non-numeric cycle or set, ends in error -14270.
                logName = st.nextToken();
                token = st.nextToken();
                if(token.equals("F")) {
                    if(classBugs)
                        System.out.println("DataLoggerArchiveDispositionSDA, F token: " + token);
                    filterGoodShot = true;
                    filterStoreOver = true;
                    if(st.hasMoreTokens())
                        token = st.nextToken();
                    else
                        token = null;
                }
                if(token != null) {
                    if(classBugs)
                        System.out.println("DataLoggerArchiveDispositionSDA, case token: " + token);
                    filterCase = true;
                    cycle = Integer.parseInt(token);
                    if(st.hasMoreTokens())
                        token = st.nextToken();
                    else
                        token = null;
                }
                if(token != null) {
                    if(classBugs)
                        System.out.println("DataLoggerArchiveDispositionSDA, set token: " + token);
                    filterSet = true;
                    set = Integer.parseInt(token);					
                }
            }
            catch(Exception e) {
                numLogGetException++;
                System.out.println("DataLoggerArchiveDispositionSDA, tokens " + dataName + ", " + e);
                e.printStackTrace();
                returnTo.fetchError(-14270);
                return null;
            }
        }
        
        // Looked up by the bare name with filters removed. The record's pending points and the
        // first write thread's queue for this name are flushed before the query starts.
        DataLoggerRecordSDA record = clientLoggerRecords.get(logName);
        if(classBugs)
            System.out.println("DataLoggerArchiveDispositionSDA, look to flush " + logName + ", record: " + record);
        
        /** flush any pending points */
        if(record != null)
            record.logIt(true);
        
        writeThreads[0].flush(logName);		
			
        if(classBugs)
            System.out.println(
                        "DataLoggerArchiveDispositionSDA, logGet "
                        + logName
                        + ", t1: "
                        + new Date(begin)
                        + ", t2: "
                        + new Date(end)
                        + ", filterNone: "
                        + filterNone
                        + ", filterCase: "
                        + filterCase
                        + ", filterSet: "
                        + filterSet
                        + ", filterStoreOver: "
                        + filterStoreOver
                        + ", filterGoodShot: "
                        + filterGoodShot
                        + ", shotCase: " + cycle 
                        + ", shotSet: " + set 
                    );

        if(!initializationComplete) {
            returnTo.fetchError(-8894);
            return null;
        }

        int aBeg = 0;
        int aEnd = 0;
        // Keeps the last month index whose mapping value is at or below each time. Example: begin
        // between values 0 and 1 and end past value 2 gives aBeg 0 and aEnd 2. A time before every
        // value stays at index 0.
        for(int i = 0; i < numMonthsMapped; i++) {
            if(begin >= monthMappingValues[i])
                    aBeg = i;
            if(end >= monthMappingValues[i])
                    aEnd = i;
        }
        
        if(classBugs)
            System.out.println("DataLoggerArchiveDispositionSDA, aBegin: " + aBeg + ", aEnd: + " + aEnd);
        
        // Built with no event string and list id -1. Its constructor has already issued the first
        // query before this returns.
        return new Results(logName, begin, end, returnTo, aBeg, aEnd, this, null, -1, filterNone, filterCase, filterSet, filterStoreOver, filterGoodShot, filterMedia, cycle, set);
	}
	
	/**
	 *  Query the archive tables for the next buckets of a <code>Results</code>.
	 */
	public void anotherQueryDatabase(Object o) {
		// Cast outside the try, so a non-Results argument throws ClassCastException to the caller.
		Results results = (Results)o;
		int foundBucket;
		PreparedStatement getArchive = null;
		try {
			// Each pass queries one month table, starting from the last bucket end time seen.
			do {
				// Guards against re-entry: an overlapping call returns without any callback to the
				// consumer.
				if(results.queryInProgress) {
					if(classBugs)
						System.out.println("DataLoggerArchiveDispositionSDA, Results query already in progress; anotherQueryDatabase, " + results);
					return;
				}
				if(results.isComplete) {
					if(classBugs)
						System.out.println("DataLoggerArchiveDispositionSDA, Results already complete; anotherQueryDatabase, " + results);
					return;
				}
				results.countQueries++;
				results.queryInProgress = true;
				results.queryExecuting = true;
				results.queryEmptying = false;
				getArchive = connection.prepareStatement(preparedDataGet[results.archiveIndex]);
				ResultSet rs;
				boolean more;
				// Each query prepares its own statement for the month table, so concurrent fetches
				// cannot close each other's results.
				{
					// The query runs while fetchCleanupEvent is held, and the flags switch from
					// executing to emptying inside that lock.
					synchronized(fetchCleanupEvent) {
						getArchive.setString(1, results.loggedName);
						// bt2 starts at the requested begin time, and fill moves it to each
						// bucket's end time. A later month's query therefore resumes from the last
						// bucket read.
						getArchive.setLong(2, results.bt2);
						rs = getArchive.executeQuery();
						results.queryExecuting = false;
						results.queryEmptying = true;
					}
					foundBucket = 0;
					more = true;
				}
				while(more && !results.isComplete) {
					more = rs.next();
					if(more) {
						foundBucket = 1;
						results.countBuckets++;
						// fill returns true once a bucket starts after t2, which stops reading
						// this table. Completion is still set only when archiveIndex passes
						// archiveEndingIndex.
						boolean pastEnd = results.fill(rs, results.bt2, results.t2);
						if(foundBucket == 0 && !pastEnd)
							foundBucket = 1;
						more = !pastEnd;
					}
				}
				results.queryEmptying = false;
				results.queryInProgress = false;
				// Close failures are counted and otherwise ignored.
				try {
					rs.close();
					getArchive.close();
				}
				catch(Exception e) {
					numAnotherQueryDatabaseResultSetClosed++;
				}
				/** move on to the next month's table */
				if(++results.archiveIndex > results.archiveEndingIndex) {
					results.isComplete = true;
					break;
				}
				// A month read without error resets the broken-connection count used for retries.
				consecutiveBrokenConnections = 0;
			} while(foundBucket == 0 || (results != null && results.returnTo != null && results.returnTo.fetch != null && results.returnTo.fetch.availableCount() <= 100000));
		}
		catch(Exception e) {
			try { if (getArchive != null) getArchive.close(); } catch(Exception ce) {}
			numLogGetException++;
			lastLogGetException = " get " + results + ", " + e + ", at: " + new Date() + "\r\n" + panicStackTrace(e);
			results.queryInProgress = false;
			results.queryExecuting = false;
			results.queryEmptying = false;
			/** retry after a lost connection */
			if(lastLogGetException.indexOf("Socket closed") != -1 || lastLogGetException.indexOf("Broken pipe") != -1 || lastLogGetException.indexOf("Communication link failure") != -1) {
				numLogGetBrokenPipe++;
				consecutiveBrokenConnections++;
				if(consecutiveBrokenConnections < 100 && restoreConnection()) {
					System.out.println(lastLogGetException);
					anotherQueryDatabase(results);
					return;
				}
			}
			// Without a retry the fetch is ended: a panic mail is sent, and a final 0-point
			// callback with the complete flag true is made. That callback passes the last bucket's
			// arrays, or null if none was read.
			panicMail(this, lastLogGetException + ", consecutive: " + consecutiveBrokenConnections, true, true, false);
			e.printStackTrace();
			results.isComplete = true;
			results.returnTo.fetchedBucket(0, results.bt, results.bv, true, results);
			return;
		}
		// The normal end also makes a final 0-point callback with the complete flag true; the
		// per-bucket callbacks from fill carry false.
		if(results.isComplete) {
			results.returnTo.fetchedBucket(0, results.bt, results.bv, true, results);
			if(classBugs)
				System.out.println("DataLoggerArchiveDispositionSDA, Results complete: " + this + "\r\n" + results);
		}
		else if(results.returnTo.fetch.availableCount() < 100000) {
			results.anotherQuery();
		}
	}
	
	
/**
 * Holds the state of one fetch: range, month indexes, filters and the last bucket decoded. Its
 * constructor starts querying at once, so buckets can reach returnTo before logGet has returned
 * this object.
 */
public class Results implements DataEventObserver, DataLoggerAnotherQuery  {
	
	String loggedName;
	long t1;
	long t2;
	/**
	 * The sum of validPoints over all buckets delivered.
	 */
	int totalPoints = 0;
	DataLoggerReturn returnTo;
	int countQueries = 0;
	int countBuckets = 0;
	/**
	 * queryInProgress blocks overlapping queries. Here, executing and emptying are read only by
	 * toString.
	 */
	boolean queryInProgress = false;
	boolean queryExecuting = false;
	boolean queryEmptying = false;
	boolean isComplete = false;
	/**
	 * this is the <code>DataLoggerArchiveDispositionSDA</code> for this
	 * fetch
	 */
	DataLoggerArchiveDispositionSDA archive;
	/** starting index */
	int archiveBeginningIndex;
	/** ending index */
	int archiveEndingIndex;
	/** current index */
	int archiveIndex;
	String dataEventString;
	int listId;
	/** filter flags */
	boolean filterNone = false;
	boolean filterCase = false;
	boolean filterSet = false;
	boolean filterStoreOver = false;
	boolean filterGoodShot = false;
	boolean filterMode = false;
	int shotCase = 0;
	int shotSet = 0;
	int maxBucketSize;
	
	/**
	 * Fields of the last row read by fill. The arrays are newly allocated for each bucket, so
	 * arrays already handed to fetchedBucket are not overwritten by later rows.
	 */
	short flags = 0;
	long g1;
	long bt1 = 0;
	long bt2 = 0;
	double bv1;
	double bv2;
	String rate = null;
	long[] bt = null;
	long[] bv = null;
	int[] bc = null;
	int[] bs = null;
	int[] bm = null;
	boolean[] bso = null;
	boolean[] bgs = null;
	/** index in the bucket of the first point fetched */
	int nextValidPoint = 0;
	int validPoints = 0;
	/**
	 * Count how many buckets were clipped at each end; toString reports them.
	 */
	int clipHigh;
	int clipLow;
	int numFills = 0;
	

	public Results(String name, long aT1, long aT2, DataLoggerReturn aReturnTo, int aArchiveBeginningIndex, int aArchiveEndingIndex, DataLoggerArchiveDispositionSDA anArchive, String anEvent, int aList, boolean filterNone, boolean filterCase, boolean filterSet, boolean filterStoreOver, boolean filterGoodShot, boolean filterMode, int aCase, int aSet) {
		returnTo = aReturnTo;
		loggedName = name;
		t1 = aT1;
		t2 = aT2;
		archiveBeginningIndex = aArchiveBeginningIndex;
		archiveEndingIndex = aArchiveEndingIndex;
		archiveIndex = aArchiveBeginningIndex;
		archive = anArchive;
		dataEventString = anEvent;
		listId = aList;
		this.filterNone = filterNone;
		this.filterCase = filterCase;
		this.filterSet = filterSet;
		this.filterStoreOver = filterStoreOver;
		this.filterGoodShot = filterGoodShot;
		this.filterMode = filterMode;
		shotCase = aCase;
		shotSet = aSet;
		g1 = System.currentTimeMillis();
		
		// The first query starts from the requested begin time.
		bt2 = aT1;
		maxBucketSize = getMaxBucketSize();
		
		// start querying
		anotherQueryDatabase(this);
		
	}
	
	/**
	 * Registers for a one-shot immediate event. Its update call then runs the query if the queue
	 * allows.
	 */
	public void anotherQuery() {
		
		if(classBugs)
			System.out.println("DataLoggerArchiveDispositionSDA, anotherQuery, queryInProgress: " + queryInProgress + ", isComplete: " + isComplete);
		
		/** only when no query is running and more data remains */
		if((queryInProgress == false) && (isComplete == false)) {
			/** get an immediate trigger at update time */
			new OnceImmediateEvent().addObserver(this);
		}
		
	}
		
	public void anotherQueryDatabase(Object o) {
		archive.anotherQueryDatabase(o);
	}
	
	/** 
	 * Handle an update when another query of the database may be requested.
	 */
	public void update(DataEvent de, DataEvent de1) {
		
		if(classBugs)
			System.out.println("DataLoggerArchiveDispositionSDA, update, queryInProgress: " + queryInProgress + ", isComplete: " + isComplete);
		/** flow control: only query when the fetch queue has room */
		if((queryInProgress == false) && (isComplete == false) && 
			(returnTo.fetch.availableCount() <= 50000)
		  )
			anotherQueryDatabase();
	}
	
	public void anotherQueryDatabase() {
		if(classBugs)
			System.out.println("DataLoggerArchiveDispositionSDA, anotherQueryDatabase()");
		archive.anotherQueryDatabase(this);
	}
	
	
	/**
	 * Reads one row: rate, point count, flags, start and end time, value minimum and maximum, and
	 * the blob. Returns true when the bucket starts after t2nd; otherwise it delivers the bucket
	 * and returns false.
	 */
	public boolean fill(ResultSet rs, long t1st, long t2nd) throws SQLException {
		

		numFills++;
		rate = rs.getString(1);
		int points = rs.getInt(2);
		flags = rs.getShort(3);
		bt1 = rs.getLong(4);
		
		// here, go home if t1 is later than the one we want
		if(bt1 > t2nd) {
			
			if(classBugs)
				System.out.println(
					"DataLoggerArchiveDispositionSDA, fill bt1: " +
					new Date(bt1) + " > " +
					new Date(t2nd)
				);
					
			return true;
		}
		
		bt2 = rs.getLong(5);
		bv1 = rs.getDouble(6);
		bv2 = rs.getDouble(7);
		byte[] blob = rs.getBytes(8); 

		
		
		if(classBugs)
			System.out.println(
				"DataLoggerArchiveDispositionSDA, fill() entry points: " + 
				points + 
				", t1st, t1: " + 
				t1st + ", " + 
				t1 + 
				", t2nd, t2: " + 
				t2nd + ", " + 
				t2
			);

		if(classBugs || DataLoggerDisposition.searchBugs)
			System.out.println(
				"DataLoggerArchiveDispositionSDA, fill() entry points: " + 
				points + 
				", t1st, t1: " + 
				new Date(t1st) + ", " + 
				t1 + 
				", t2nd, t2: " + 
				new Date(t2nd) + ", " + 
				new Date(t2)
			);

		if(classBugs || DataLoggerDisposition.searchBugs)
			System.out.println("DataLoggerArchiveDispositionSDA, fill() bt1: " + new Date(bt1) + ", bt2: " + new Date(bt2));
	
		// A blob too short for its point count is treated as empty, so the bucket is delivered
		// with 0 points.
		if(blob.length < (points * 30)) {
			System.out.println("DataLoggerArchiveDispositionSDA, blob fetch problem, length: " + blob.length + ", points: " + points + ", setting points to 0 ");
			points = 0;
		}
	
		// clear out space for this bucket
		bt = new long[points];
		bv = new long[points];
		bc = new int[points];
		bs = new int[points];
		bm = new int[points];
		bso = new boolean[points];
		bgs = new boolean[points];
		AcnetMessage msg = null;		
		
		// If decoding throws, the entries not yet read keep their default zero or false values and
		// still go through the filter and clipping below.
		msg = new AcnetMessage(blob, blob.length);
		try {
			for(int ti = 0; ti < points; ti++) {
				bt[ti] = msg.getNextLong();
				if(classBugs) 
					System.out.println("DataLoggerArchiveDispositionSDA, before filter: " + new Date(bt[ti]));
				bv[ti] = msg.getNextLong();
				bc[ti] = msg.getNextInt();
				bs[ti] = msg.getNextInt();
				bm[ti] = msg.getNextInt();
				bso[ti] = msg.getNextBoolean();
				bgs[ti] = msg.getNextBoolean();
			}
		}
		catch(Exception e) {
			numLogItBlobException++;
			System.out.println("DataLoggerArchiveDispositionSDA, blob copy " + e);
			System.out.println("points: " + points + ", blob.length: " + blob.length + ", msg: " + msg);
			e.printStackTrace();
		}
		
		
		/** apply the shot filters, compacting the kept points to the front */
		if(filterNone == false) {			
			int goodPoints = 0;

			for(int ti = 0; ti < points; ti++) {
				if((filterCase == false) || (shotCase == bc[ti])) {
					if((filterSet == false) || (shotSet == bs[ti])) {
						if((filterStoreOver == false) || (bso[ti] == false)) {
							if((filterGoodShot == false) || (bgs[ti] == true)) {
								bt[goodPoints] = bt[ti];

								if(classBugs) 
									System.out.println("DataLoggerArchiveDispositionSDA, filter: " + new Date(bt[goodPoints]));
								
								bv[goodPoints] = bv[ti];
								bc[goodPoints] = bc[ti];
								bs[goodPoints] = bs[ti];
								bm[goodPoints] = bm[ti];
								bso[goodPoints] = bso[ti];
								bgs[goodPoints] = bgs[ti];
								goodPoints++;
							}
						}
					}
				}
			}
			
			points = goodPoints;
		}


		// now, throw out data points that are before t1st	
		/** "next valid point" is the next point inside of the range we want; 0 is 
		 * a good guess.  If bt[0] < t1, then must go find the next point
		 */
		nextValidPoint = 0;  
		// The count is used as an offset, so it skips the leading points when times ascend.
		// Example: times 10, 20, 30, 40 with t1st 25 give nextValidPoint 2 and validPoints 2.
		if(bt1 < t1st) {
			clipLow++;
			for(int i = 0; i < points; i++) {
				if(bt[i] < t1st)
					nextValidPoint++;
			}

		}
		/** valid == total, minus invalid */
		validPoints = points - nextValidPoint;
		
		/** if the bucket runs past t2nd, count only the points at or before t2nd */
		if(bt2 > t2nd) {
			clipHigh++;
			validPoints = 0;
			for(int i = nextValidPoint; i < points; i++) {
				if(bt[i] <= t2nd)
					validPoints++;
			}		
		}
		

		/** no points, or the whole bucket: return the arrays as they are */
		if((validPoints == 0) || (validPoints == bt.length)) {
					
			// call <code>returnTo.fetchedBucket</code> with everything already
			// retrieved and this <code>Results</code>'s <code>isComplete</code> flag
			totalPoints += validPoints;
			
			if(classBugs || DataLoggerDisposition.searchBugs) {

				if(validPoints > 1)
					System.out.println(
						"DataLoggerArchiveDispositionSDA, fill() exit validPoints: " + validPoints + 
						", 1st: " + new Date(bt[0]) + 
						", last: " + new Date(bt[(validPoints-1)])
				);

				else
					System.out.println(
						"DataLoggerArchiveDispositionSDA, fill() exit " + 
						"validPoints: " + validPoints
				);

			}	
			
			// During normal reads isComplete is still false here; completion is reported by the
			// final callback from anotherQueryDatabase.
			returnTo.fetchedBucket(validPoints, bt, bv, isComplete, this);
			
		}
		/** a clipped or filtered range needs to be copied down, then returned */
		else {
			// Only times and values are copied to the consumer; cycle, set, media and the flags
			// are not passed on.
			long[] bti = new long[validPoints];
			long[] bvi = new long[validPoints];
			for(int i = 0; i < validPoints; i++) {
				bti[i] = bt[i + nextValidPoint]; 
				if(classBugs) 
					System.out.println("DataLoggerArchiveDispositionSDA, only valid: " + new Date(bti[i]));
				bvi[i] = bv[i + nextValidPoint];
			}
			totalPoints += validPoints;			
			
			if(classBugs || DataLoggerDisposition.searchBugs) {
				System.out.println(
						"DataLoggerArchiveDispositionSDA, fill() exit validPoints: " + validPoints + 
					", 1st: " + new Date(bti[0]) + 
					", last: " + new Date(bti[(validPoints-1)])
				);
			}	
			
			returnTo.fetchedBucket(validPoints, bti, bvi, isComplete, this);
		}


		if(classBugs || DataLoggerDisposition.searchBugs)
			System.out.println(
				"DataLoggerArchiveDispositionSDA, fill() exit " + 
				"validPoints: " + validPoints + 
				", next: " + nextValidPoint + 
				", t1st, t1: " + t1st + ", " + t1 + 
				", t2nd, t2: " + t2nd + ", " + t2
			);

			
		// False tells anotherQueryDatabase to keep reading rows.
		return false;
	}
	
	/**
	 * Diagnostic summary; the elapsed time is measured from construction (g1).
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DataLoggerArchiveDispositionSDA Results " + loggedName + ", t1: " + new Date(t1) + ", t2: " + new Date(t2));
		sb.append("\r\n\ttotalPoints: " + totalPoints + ", countQueries: " + countQueries + ", countBuckets: " + countBuckets + ", in " +((System.currentTimeMillis() - g1)) + " msec");
		sb.append("\r\n\tqInProgress: " + queryInProgress + ", executing: " + queryExecuting + ", emptying: " + queryEmptying + ", isComplete: " + isComplete + ", maxBucketSize: " + maxBucketSize);
		sb.append("\r\n\tbt1: " + new Date(bt1) + ", bt2: " + new Date(bt2) + ", rate: " + rate);
		sb.append("\r\n\tnextValidPoint: " + nextValidPoint + ", validPoints: " + validPoints + ", clipLow: " + clipLow + ", clipHigh: " + clipHigh);
		return sb.toString();
	}
}

/**
 * Shows instance details only after startArchiveLogger has set localArchiveLogger. details adds
 * each client record's dump and the record summary; stat adds reportStatistics. Any exception is
 * appended to the text rather than thrown.
 */
public static String dumpPools(boolean formatted, boolean table, boolean batchSettings, boolean daemonQueue, boolean concentratorChecks, boolean stat, boolean entries, boolean details) {
	StringBuffer sb = new StringBuffer();
	try {
		sb.append("DataLoggerArchiveDispositionSDA[entries][details][stats]:");

		if(localArchiveLogger != null) {
			if(localArchiveLogger.startupComplaints != null)
				sb.append(localArchiveLogger.startupComplaints);

			sb.append("\r\nlocalLoggingJob: " + localArchiveLogger);
			// Flushes the report stream so it is current when the dump is read.
			if(localArchiveLogger.rpt != null)
				localArchiveLogger.rpt.flush();
			
			if(details) {
				try {
					/** the client records are first */
					synchronized(localArchiveLogger.clientLoggerRecords) {
						Iterator<DataLoggerRecordSDA> iterator = localArchiveLogger.clientLoggerRecords.values().iterator();
						DataLoggerRecordSDA r = null;
						while(iterator.hasNext()) {
							r = iterator.next();
							if(r != null) {
								sb.append("\r\n" + r.dumpEntry(details, false));
							}
							r = null;
						}
					}
				}
				catch(Exception e) {
					sb.append("\r\nTry again for client logging records");
				}

				sb.append(DataLoggerRecordSDA.dumpSummary(details));
			}
		}
		
		if(stat) {
			sb.append(reportStatistics());
		}
	}
	catch(Exception e) {
		e.printStackTrace();
		sb.append("\r\n" + e.toString());
	}


	return sb.toString();	
}

/**
 * Static, so it switches debug output for every instance and every Results.
 */
public static void setClassBugs(boolean flag) {
	classBugs = flag;
}

/**
 * Statistics are written only once initialization has completed. The superclass shutdown runs
 * after the report stream is flushed.
 */
public void engineShutdown(String o) {
	try {
		if(rpt != null) {
			rpt.println("DataLoggerArchiveEngineShutdown begin: " + new Date());
			if(initializationComplete) {
				rpt.println(reportStatistics());
			}
			rpt.flush();
		}
		
		// basic engine stuff ...
		super.engineShutdown(o);
	}
	catch(Exception e) {
		rpt.println("Shutdown exception " + e);
	}
}

public static boolean isClassBugs() {
	return classBugs;
}


/**
 * Increments its own counter first, so numReportStatistics always appears. Every other entry
 * appears only when nonzero or non-null.
 */
public static String reportStatistics() {
	numReportStatistics++;
	StringBuffer sb = new StringBuffer();
	sb.append("\r\nDataLoggerArchiveDisposition statistics:");
	if(numLogBigBlob != 0) {
		sb.append("\r\n\tnumLogBigBlob: " + numLogBigBlob);
	}
	if(numRestoreConnectionEvent != 0) {
		sb.append("\r\n\tnumRestoreConnectionEvent: " + numRestoreConnectionEvent);
	}
	if(numBadBucketTime != 0) {
		sb.append("\r\n\tnumBadBucketTime: " + numBadBucketTime);
	}
	if(lastBadBucketTime != null) {
		sb.append("\r\n\tlastBadBucketTime: " + lastBadBucketTime);
	}
	if(numAnotherQueryDatabaseException != 0) {
		sb.append("\r\n\tnumAnotherQueryDatabaseException: " + numAnotherQueryDatabaseException);
	}
	if(numAnotherQueryDatabaseResultSetClosed != 0) {
		sb.append("\r\n\tnumAnotherQueryDatabaseResultSetClosed: " + numAnotherQueryDatabaseResultSetClosed);
	}
	if(numLogItBlobException != 0) {
		sb.append("\r\n\tnumLogItBlobException: " + numLogItBlobException);
	}
	if(numLogItException != 0) {
		sb.append("\r\n\tnumLogItException: " + numLogItException);
	}
	if(lastClearedStatistics != null) {
		sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
	}
	if(numReportStatistics != 0) {
		sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
	}
	
	sb.append("\r\n");
	
	return sb.toString();
}

/** clear the bean's accumulated statistics */
public static void clearStatistics() {
	lastClearedStatistics = new Date();
	numLogBigBlob = 0;
	numRestoreConnectionEvent = 0;
	numBadBucketTime = 0;
	lastBadBucketTime = null;
	numAnotherQueryDatabaseException = 0;
	numAnotherQueryDatabaseResultSetClosed = 0;
	numLogItBlobException = 0;
	numLogItException = 0;
}

/**
 * The body is empty, so the arguments passed to this PlotCallback method have no effect.
 */
public void plotData(
	Object plotObject,
	Date now,
	CollectionContext cc,
	int arrayTail,
	int valid,
	long[] ms,
	short[] stat,
	double[] v
	) {	
}


}
