package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.callback.GenericDAE;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

/**
 * DataLoggerRecord -- a DataLogger data record. <p>
 * 
 * A DataLoggerRecord saves up to logBucketSize points, before handing the
 * points to its DataLoggerDisposition to be logged. When the bucket is
 * logged, the DataLoggerRecord is able to take a new logBucketSize group
 * of points to be logged again later.  
 * <p>
 * A DataLoggerRecord counts the completed buckets and tracks the errors
 * received while gathering them.  
 * <p>
 * A DataLoggerRecord can also be created from previously gathered points
 * (times and values) together with their circularId and flushCount.
 */
public class DataLoggerRecord implements GenericDAE, PlotCallback {

	private static final long serialVersionUID = 1L;; 
	private static boolean classBugs = false;
	
	// error tracking and statistics
	
	private        boolean   bugs = false;         
	
	/**
	 * Class-wide counters shared by every record, reported by dumpSummary and never reset.
	 */
	private   static int     numIsOversizeBlob = 0;
	private   static int     numOversizeBlobReadings = 0;
	private   static int     numPutBogusReading = 0;
	protected static int     numDuplicateTimestamp = 0;
	
	private   static int      totalCompletedBuckets = 0;
	private   static int      totalBucketErrors = 0;
	private   static AcnetError  totalLastBucketError = null;
	private   static Date     totalLastBucketErrorTime = null;
	
	protected static AcnetError.AcnetErrorCache errorCache = null;
	
	protected String    logName;              // name to log
	protected String    logEvent;             // event parameters for logger
	protected int       logBucketSize;        // number of entries in times[], values[] before bucket is queued to be written
	protected int       listId;               // list this record belongs to
	protected int       circularId;           // circular id from the disposition
	private   Date      times[];              // times of values
	private   double    values[] = null; 	   // values for the time
	/**
	 * Reset to 0 after each full bucket unless promoteGarbageAfterWrite is set.
	 */
	protected int       flushCount;           // previous number of data rows
	private   int       countCompletedBuckets = 0; // completed logIts()                    
	
	/**
	 * Reset each time a full bucket is handed over.
	 */
	private   int       countBucketErrors = 0;        // rdng errors cnt                    
	private   AcnetError lastError = null;              //   error received
	private   Date      lastErrorTime = null;       //   when error received
	
	/**
	 * Counts errors over the record's life; it is never reset.
	 */
	private   int       countBucketSumErrors = 0;     // error cnt for entire bucket       
	private   AcnetError lastBucketSumError = null;     //   last error for bkt
	private   Date      lastBucketSumErrorTime = null; //   when error received
	
	protected int       statsSuccess = 0;             // successful eventRepts
	private   int       statsError = 0;               // eventReports with errors
	
	private   int       countDuplicateTimestamp = 0;        // duplicate timestamp cnt             
	
	protected DataLoggerDisposition logLogsIt;        // entity to dispose of completed buckets
	/**
	 * Stays between 0 and the arrays' length; times and values are filled in step at the same
	 * index.
	 */
	protected int       next;                 	   	   // next empty position in times[], values[]
	
	protected boolean   promoteGarbageAfterWrite = false; // promote garbage flag 
	
	private AcnetError.AcnetErrorCache  recordErrorCache = null;
	
	private boolean onlyLogChanges = false;
	/**
	 * True when equal readings have moved the last stored time forward since the last write.
	 */
	private boolean nextOverwritten = false;
	
	private boolean onlyChangeBug = false;
	/**
	 * Time of the last write in change-only mode; the 60000 ms windows are measured from it.
	 */
	private long onlyChangeLastMillis = 0;
	
	protected boolean isFlattenArrayRecord = false;
	

	/**
	 * Create a new DataLoggerRecord and remember the LoggerName, LoggerEvent,
	 * bucketSize, and listId.
	 * @param request                   -- DeviceRequest from DataLogger
	 * @param dataEvent                 -- DataEvent from DataLogger
	 * @param listId                    -- listId
	 * @param logBucketSize             -- # number of points in each bucket
	 * @param logLogsIt                 -- object to log when bucket is full
	 */
	public DataLoggerRecord(DeviceRequest request, DataEvent dataEvent, int listId, int logBucketSize, DataLoggerDisposition logLogsIt) {
		if(classBugs) {
			// trap inadvertent (but valid) inclusion of Array Specifier 
			if(request.getFirstArrayIndex() != 0) {
			System.out.println("DataLoggerRecord, array element " + request.toString());
		    Thread.dumpStack();
		    }
		}
		
		// create appropriate error cache, if not already created
		if(DataLoggerRecord.errorCache == null)
			DataLoggerRecord.errorCache = new AcnetError.AcnetErrorCache();
		
		this.logName       = request.toString();
		this.logEvent      = dataEvent.toString();                      
		this.listId        = listId;
		this.logBucketSize = logBucketSize;
		this.logLogsIt     = logLogsIt;
		
		// The disposition name picks the mode. "Change" turns on change-only logging, while "BLM",
		// "BigRay" and names starting with "QRay" mark flattened array records, which skip the
		// duplicate timestamp check.
		if(logLogsIt.getName().equals("Change")) {  // Dump Changes		
			onlyLogChanges = true;
		}
		else {
			if(logLogsIt.getName().equals("BLM") || logLogsIt.getName().equals("BigRay") || logLogsIt.getName().startsWith("QRay"))
				isFlattenArrayRecord = true;
		}
		
		        
		times = new Date    [logBucketSize];
		values = new double   [logBucketSize];   
		
		flushCount   = 0;
		// The circular id comes from the disposition for this list.
		circularId  = logLogsIt.getCircularId(this.listId);

		next = 0;
		
		if(classBugs)
			System.out.println("DataLoggerRecord constructor, deviceRequest: " + request +", record: " + this); 
		
	}
    	
	/**
	* Create a new DataLoggerRecord and remember the LoggerName, LoggerEvent,
	* bucketSize, and listId.
	* @param logName        -- name to log
	* @param dataEvent      -- event for logging
	* @param listId 		 -- listId
	* @param logBucketSize  -- bucket size
	* @param logLogsIt      -- interface of who is dealing with data arrays
	*/
	public DataLoggerRecord(String logName, DataEvent dataEvent, int listId, int logBucketSize, DataLoggerDisposition logLogsIt) {
		if(DataLoggerRecord.errorCache == null)
			DataLoggerRecord.errorCache = new AcnetError.AcnetErrorCache();
		
		this.logName         = logName;                             
		this.logEvent        = dataEvent.toString();                      
		this.listId         = listId;
		this.logBucketSize = logBucketSize;
		this.logLogsIt      = logLogsIt;
		
		if(this.logLogsIt.getName().equals("Change")) {  // Dump Changes      		
			onlyLogChanges = true;
		}
		else {
			if(logLogsIt.getName().equals("BLM") || logLogsIt.getName().equals("BigRay") || logLogsIt.getName().startsWith("QRay"))
				isFlattenArrayRecord = true;
		}
		
		times = new Date    [logBucketSize];
    	values = new double   [logBucketSize];
    	
    	flushCount    = 0;
    	circularId   = logLogsIt.getCircularId(this.listId);

    	next = 0;
    	
    	if(classBugs) 
    		System.out.println("DataLoggerRecord constructor, nameToLog: " + logName +", record: " + this); 
    		
	}
	
	/**
	* Create a new DataLoggerRecord and remember the LoggerName, LoggerEvent,
	* bucketSize, and listId.  Restore the first flushCount points from the
	* given dates and values.
	* @param logName       -- name to log (devices name)
	* @param logEvent      -- eventString for logging
	* @param listId        -- listId
	* @param logBucketSize -- bucket size
	* @param logLogsIt     -- destination for full buckets of rdngs
	* @param circularId    -- circular id value
	* @param flushCount    -- previous number of data rows in column
	* @param dates         -- times of the previous points
	* @param values        -- rdng values of the previous points
	*/
	public DataLoggerRecord(String logName, String logEvent,
								int listId, int logBucketSize, 
								DataLoggerDisposition logLogsIt, int circularId, int flushCount, 
								Date dates[], double values[])
	{
		if(DataLoggerRecord.errorCache == null)
			DataLoggerRecord.errorCache = new AcnetError.AcnetErrorCache();
		
		this.logName        = logName;                             
		this.logEvent      = logEvent;                      
		this.listId         = listId;
		this.logBucketSize = logBucketSize;
		this.logLogsIt      = logLogsIt;

		if(this.logLogsIt.getName().equals("Change")) {  // Dump Changes      		
			onlyLogChanges = true;
		}
		else {
			if(logLogsIt.getName().equals("BLM") || logLogsIt.getName().equals("BigRay") || logLogsIt.getName().startsWith("QRay"))
				isFlattenArrayRecord = true;
		}
		
		this.times = new Date     [logBucketSize];
    	this.values = new double   [logBucketSize];
    	
    	this.flushCount   = flushCount;
    	this.circularId  = circularId;
    	
		next = 0;
		// Restored points start the current bucket. flushCount must not exceed logBucketSize or
		// the length of dates or values; with 0 the bucket starts empty.
		while( next < flushCount ) {
			this.times[next]  = dates[next];
			this.values[next] = values[next];
			next++;
		}
    				
    	if( classBugs)
    		System.out.println(
    		"DataLoggerRecord constructor, nameToLog: " + logName + ", points: " + next +
    		  ", record: " + this);	

	}    
	
	public String toString() {
		return "DataLoggerRecord " + logName + ", " + logEvent + ", bucketSize: " + logBucketSize + ",  list: " + listId + ", circularId: " + circularId;
	}
    
 
	/**
	 * Return DataLoggerRecord's one line 4.3 report: data name, last gathered
	 * value, successful reports, 0, reports with errors, 0, facility and
	 * error number of the last error, and hour:minute of the last gathered point.
	 */
	public String getD43Stats(int index) {
		
		// With no points, the value and the time show as 0 and 00:00.
		double lastValue = 0.0d;		// last value gathered
		if( next > 0)
			lastValue = values[next-1];

		int fac = 0, error = 0;
		if(lastError != null) {
			fac = lastError.getFacilityNumber();
			error = lastError.getErrorNumber();
		}

		int hour = 0, minute = 0;
		if( next > 0) {
			// Hour and minute are in the default time zone.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime ( times[next-1] );
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}

		// The caps keep the counts within the %6d and %5d columns. The capped value is written
		// back, so 1234567 prints, and stays, as 999999.
		if( statsSuccess > 999999)
			statsSuccess = 999999;
		if( statsError > 99999)
			statsError = 99999;

		StringBuilder  sb = new StringBuilder();
		Formatter  fmt = new Formatter(sb);

		// The name is cut or padded to 12 characters and the value's string form to 8; the two 0
		// columns are fixed.
		fmt.format("%12.12s %8.8s %6d %5d %5d %5d %3d %4d   %02d:%02d  ",
				logName, lastValue, statsSuccess, 0, statsError, 0,
				fac, error, hour, minute);

		String  stats = sb.toString();

		if( classBugs)
			System.out.println( "DataLoggerRecord, get43Stats().length(): " +  stats.length() + ", " + stats);

		return stats;
	}
	  
	/**
	 * Clear DataLoggerRecord statistic.
	 */
	public void clearD43Stats()
	{
		// Only the report counters and the last error are cleared; bucket error counts and class
		// totals stay.
		statsSuccess = 0;
		statsError = 0;

		lastError = null;
		lastErrorTime = null;

		countDuplicateTimestamp = 0;
		
		recordErrorCache = null;
		
	}

	/**
	 * Set only change mode option.
	 */
	public void setOnlyLogChanges() {
		onlyLogChanges = true;
	}
	/**
	 * Check to see if only change mode.
	 * @return -- only log changes mode (true if no bucketing)
	 */
	public boolean isOnlyLogChanges() {
		return onlyLogChanges;
	}
	
	public String dumpEntry(boolean inVerbose, boolean showErrorCache) {

		StringBuffer  strBuf = new StringBuffer();	

		strBuf.append("\r\n" + this);

		if(inVerbose) {
			strBuf.append("\r\n\tflushCount: " + flushCount + ", points: " + next);

			strBuf.append("\r\n\tbuckets: " + countCompletedBuckets + ", bucketErrors: " + countBucketErrors + ", sumBucketErrors: " + countBucketSumErrors);
			if(countBucketErrors != 0) {
				String txt = null;
				// lastError can be null while countBucketErrors is not, after clearD43Stats, so
				// the lookup is guarded and prints null.
				try {txt = lastError.getText();}
				catch(Exception ex) {						
				}	
				
				strBuf.append(", last: , " + txt + ", "+ lastErrorTime);
			}
			
			if(countDuplicateTimestamp != 0)
				strBuf.append(", dupTS: " + countDuplicateTimestamp);
			
			if(countBucketSumErrors != 0) {				
				String txt = null;
				try {txt = lastBucketSumError.getText();}
				catch(Exception ex) {						
				}
				
				strBuf.append("\r\n\tallBucketsLast: " + txt + ", " + lastBucketSumErrorTime);
			}
			
			// The per-record cache is shown only when it holds more than one error code.
			if(showErrorCache && recordErrorCache != null && recordErrorCache.getNumErrorCodes() > 1)
				strBuf.append("\r\n" + recordErrorCache.cacheReport());
		}

		return strBuf.toString();
	}
	
	public static String dumpSummary(boolean inVerbose) {
		StringBuffer  strBuf = new StringBuffer();
		strBuf.append("\r\nDataLoggerRecord totals, completedBuckets: " + totalCompletedBuckets + ", errors: " + totalBucketErrors);
		if(numIsOversizeBlob != 0)
			strBuf.append(", isOvrSz: " + numIsOversizeBlob + ", oSzRdng: " + numOversizeBlobReadings + ", bogus: " + numPutBogusReading);
		
		if(numDuplicateTimestamp != 0)
			strBuf.append(", numDuplicateTimestamp: " + numDuplicateTimestamp);
		
		if(inVerbose && totalBucketErrors != 0) {
			String txt = null;
			try {txt = totalLastBucketError.getText();}
			catch(Exception ex) {						
			}
			
			strBuf.append(", lastReportedError: , " + txt + ", " + totalLastBucketErrorTime);
		
			if(DataLoggerRecord.errorCache != null)
				strBuf.append("\r\n" + DataLoggerRecord.errorCache.cacheReport() + "ACNET Error Cache Report End");
		}
		
		return strBuf.toString();
	}

	/**
	 * Hand the gathered points to the disposition when the bucket is full,
	 * or when a flush is forced.
	 * @param bucketFull -- true to flush the gathered points even if the bucket is not full
	 */	
    public void logIt(boolean bucketFull) {
    		
		// With nothing gathered the disposition is not called, even when a flush is forced.
		if(next <= 0)
			return;
		
		boolean bucketWrite = false;

		// next exceeds logBucketSize only after isOversizeBlob enlarged the arrays. The whole
		// enlarged array is then handed over at once and replaced by arrays of logBucketSize.
		if(next >= logBucketSize) {
			bucketWrite = true;
		}
		
		if( bucketWrite || bucketFull ) {
		
			// save current arrays for the disposition
			int saveNext   = next;
			// The disposition receives the arrays filled so far; after a full bucket, gathering
			// goes into new arrays.
			Date[] saveTimes  = times;
			double[] saveValues = values;
    		
			// A forced flush of a part-full bucket hands over the live arrays and keeps next.
			// Those points stay and are handed over again, with later ones, when the bucket fills.
			// Only a full bucket gets fresh arrays and resets countBucketErrors.
			if( bucketWrite) {			// bucket full, start a new one 
    			
				// reset to empty arrays
				times  = new Date   [logBucketSize];
				values = new double   [logBucketSize];   
	    		
				// reset for next gather
				next = 0;
    			
				countCompletedBuckets++;
				totalCompletedBuckets++;						// increment number of logIts
    			
				countBucketErrors = 0;			// reset number of error in this bucket
			}
			
			if( classBugs && bucketFull && saveNext >= 1)
				System.out.println("DataLoggerRecord, forceFlush: " + this);
    		
			if( classBugs && bucketFull && saveNext < 100)
				System.out.println("DataLoggerRecord, only " + saveNext + " points for " + logName);
			
			logLogsIt.logIt(saveNext, saveTimes, saveValues, this);   // hand the points to the disposition

			// With promoteGarbageAfterWrite set, the disposition and arrays are dropped after the
			// hand-over and circularId and flushCount are not refreshed. No point may be stored
			// into this record afterward.
			if( promoteGarbageAfterWrite)
				promoteGarbageCollection();

			else if(bucketWrite) {	    			 		
				// refresh variable for next flush
				circularId  = logLogsIt.getCircularId(listId);   
				flushCount   = 0;					
			}
		}
    }
    public void logError(int error, Date date) {
		countBucketErrors++;
		countBucketSumErrors++;
		
		totalBucketErrors++;
		statsError++;
		
		// The shared cache's entry becomes the last error for the class, the record and the bucket
		// sum. Each error adds to all four counters.
		totalLastBucketError = errorCache.put(error);
		lastBucketSumError = totalLastBucketError;
		lastError = totalLastBucketError;
		
		// Created on the first error and dropped by clearD43Stats.
		if(recordErrorCache == null)
			recordErrorCache = new AcnetError.AcnetErrorCache();
		recordErrorCache.put(error);
		
		totalLastBucketErrorTime = date;
		lastBucketSumErrorTime = date;
		lastErrorTime = date;
    }

    /**
	 * Obtain latest datapoint for DataLoggerList.  Save in times[], values[] for
	 * later writing.
	 * @param daq 			-- request from which notification was initiated
	 * @param date			-- time this reply was generated
	 * @param value		-- reading returned
	 * @param e				-- (not used) any exceptions thrown
	 */
    public void reading(WhatDaq daq, int requestId, int sequence, int error, Date date, CollectionContext ctx,
		                        
		                    double value, Exception e) {
		       
   		// A reply error stores nothing and is only counted through logError.
   		if(error != 0) {
    		logError(error, date);
    		return;
        }	
    	else if(Double.isNaN(value)) {
    		// NaN and infinite values are never stored; each is counted as an error under its own
    		// fixed code, with the reply's time.
    		logError(-15294, date);
    		return;
    	}	
    	else if(Double.isInfinite(value)) {
    		logError(-15550, date);
    		return;
    	}
    	else if(onlyLogChanges) {
    		if(onlyChangeBug)
    			System.out.println("onlyChanges, next: " + next + ", rdng: " + value + ", since: " + (date.getTime()-onlyChangeLastMillis));
    		
    		// An equal reading less than 60000 ms after the last write stores nothing new; only
    		// the second copy's time moves. Example: after a write at 0 ms, equal readings at
    		// 30000 and 59000 ms leave the second copy at 59000. An equal reading at 60000 ms
    		// falls to the else branch, which replaces that copy and adds another, so an unchanged
    		// value gains a stored point at least once a minute.
    		if(next != 0 && values[next-1] == value && (date.getTime() - onlyChangeLastMillis) < 60000) {
    			// unchanged within the minute, only move the last time forward
    			nextOverwritten = true;
    			times[next-1] = date;
    			if(onlyChangeBug)
    				System.out.println("overwritten: " + next + ", ov: " + nextOverwritten + ", " + times[next-1] + ", since: " + (date.getTime()-onlyChangeLastMillis));
    		}
    		else {
    			statsSuccess++;
    			
    			// Back up over the second copy of the previous change so it is replaced, unless
    			// equal readings have moved its time forward within the last minute; a kept copy
    			// marks the end of the unchanged span. Example: v stored at 0 ms, then w at 500
    			// ms, gives v@0, w@500, w@500. If an equal v arrived at 400 ms first, the result
    			// is v@0, v@400, w@500, w@500.
    			if(next != 0 && (!nextOverwritten || (date.getTime() - onlyChangeLastMillis) >= 60000)) {
    				--next;    					
    				if(onlyChangeBug)
    					System.out.println("not overwritten next is: " + next + ", ov: " + nextOverwritten + ", since: " + (date.getTime()-onlyChangeLastMillis));
    			}

    			// Each change is stored twice with the same value and time. The first copy marks
    			// when the value changed, and the second is the one whose time later equal
    			// readings move forward. logIt runs after each copy, so the two copies can land in
    			// different buckets.
    			values[next] = value;
    			times[next++] = date;
    			logIt(false);
    			
    			nextOverwritten = false;
    			onlyChangeLastMillis = date.getTime();
					    			    			
    			values[next] = value;
    			times[next] = date;
    			++next;
    			logIt(false);
    			
    			if(onlyChangeBug)
    				System.out.println("wrote onlyChanges, next: " + next + ", " + date);
    			
    		}
    	}	
    	else {
    		statsSuccess++;
    		
    		values[next] = value;
			
    		// Compares Date references, so only the same Date object counts as a duplicate, not an
    		// equal time. Flattened array records skip the check, and the point is stored either
    		// way.
    		if(next != 0 && !isFlattenArrayRecord && times[next-1] == date) {
    			numDuplicateTimestamp++;
    			countDuplicateTimestamp++;
    			System.out.println("DataLoggerRecord, duplicate timestamp, " + this);
    			// numDuplicateTimestamp is shared by all records, so mail goes out only for the
    			// first duplicate since the class was loaded.
    			if(numDuplicateTimestamp == 1)
    				Monitor.alertEngineMail("Duplicate timestamp", this.toString());
    		}
    		
    		times[next++] = date;
    		logIt(false);
    	}
    	
    }
   

    /**
	 * Obtain latest datapoint for DataLoggerList.  Save in times[], values[] for
	 * later writing.
	 * @param daq 			-- request from which notification was initiated
	 * @param date			-- time this reply was generated
	 * @param value		-- setting returned
	 * @param e				-- (not used) any exceptions thrown
	 */
  	public void setting(WhatDaq daq, int requestId, int sequence, int error, Date date, CollectionContext ctx,
              double value, Exception e) {
     
     	if(error != 0) {
    		logError(error, date);
    		return;
    	}	
    	else if(Double.isNaN(value)) {
    		logError(-15294, date);
    		return;
    	}	
    	else if(Double.isInfinite(value)) {
    		logError(-15550, date);
    		return;
    	}
    	else if(onlyLogChanges) {
    		if(onlyChangeBug)
    			System.out.println("onlyChanges, next: " + next + ", setting: " + value + ", since: " + (date.getTime()-onlyChangeLastMillis));
    		
    		if(next != 0 && values[next-1] == value && (date.getTime() - onlyChangeLastMillis) < 60000) {
    			// unchanged within the minute, only move the last time forward
    			nextOverwritten = true;
    			times[next-1] = date;
    			if(onlyChangeBug)
    				System.out.println("overwritten: " + next + ", ov: " + nextOverwritten + ", since: " + (date.getTime()-onlyChangeLastMillis));
    		}
    		else {
    			statsSuccess++;
    			
    			if(next != 0 && (!nextOverwritten || (date.getTime() - onlyChangeLastMillis) >= 60000)) {
    				--next;    					
    				if(onlyChangeBug)
    					System.out.println("not overwritten next is: " + next + ", ov: " + nextOverwritten + ", since: " + (date.getTime()-onlyChangeLastMillis));
    			}

    			// Same change-only scheme as in reading().
    			values[next] = value;
    			times[next++] = date;
    			logIt(false);
    			
    			nextOverwritten = false;
    			onlyChangeLastMillis = date.getTime();
					    			    			
    			values[next] = value;
    			times[next] = date;
    			++next;
    			logIt(false);
    			
    			if(onlyChangeBug)
    				System.out.println("wrote onlyChanges, next: " + next + ", " + date);
    			
    		}
    	}	
    	else {
    		// Settings get no duplicate timestamp check.
    		statsSuccess++;
    		values[next] = value;
    		times[next++] = date;
    		logIt(false);	
    	}
    	
    	
    }

	/**
	 * Check whether the last gathered point is less than millis older than now.
	 * @param millis number of milliseconds between saves of DataLoggerRecord
	 * @return true if the last gathered point is closer to now than millis,
	 * false if not
	 */
    public boolean throttle(int millis, Date now) {
    	
		// False with no points. Example: millis 1000, last point at 5000 ms and now at 5800 ms
		// gives true.
		if(next > 0 && (now.getTime() - times[next-1].getTime()) < millis)
			return true;
		else
			return false;
    }
    
    public static void setClassBugs(boolean bugs) {
    	DataLoggerRecord.classBugs = bugs;
    }
    public static boolean isClassBugs() {
    	return classBugs;
    }
    public void setBugs(boolean bugs) {
    	this.bugs = bugs;
    }
    public boolean isBugs() {
    	return bugs;
    }
    
	/**
	 * Drop references to the disposition and the data arrays so they can
	 * be garbage collected.     
	 */
	public void promoteGarbageCollection() {
    	// Nothing may be stored or logged after this call.
    	logLogsIt = null;
    	times = null;
		values = null;
    }

	@Override
	public void settingComplete(WhatDaq daq, int requestId, int sequence,
			int status, Date timestamp, CollectionContext context) {
		
	}
	@Override
	public void readings(WhatDaq daq, int requestId, int sequence, int status,
			Date timestamp, CollectionContext context, double[] values,
			Exception error) {
		System.out.println("DataloggerRecord, readings need to be fixed");	
	}
	@Override
	public void settings(WhatDaq daq, int requestId, int sequence, int status,
			Date timestamp, CollectionContext context, double[] values,
			Exception error) {
		System.out.println("DataloggerRecord, settings need to be fixed");	
	}
	@Override
	public void digitalStatus(WhatDaq daq, int requestId, int sequence,
			int error, Date date, CollectionContext ctx, BasicStatus status, Exception e) {
		
        // Any exception, such as a null status, is printed and kept from the caller.
        try {
        	
        	if( classBugs)
        		System.out.println("DataLoggerRecord, digitalStatus() " + daq + ", next: " + next + ", error: " + Integer.toHexString(error & 0xffff));
     		// The raw status is an int, so no NaN or infinity check is needed.
     		if(error != 0) {
        		logError(error, date);
        		return;
            }	
        	else if(onlyLogChanges) {
        		if(onlyChangeBug)
        			System.out.println("onlyChanges, next: " + next + ", status: " + status.getRawInt() + ", since: " + (date.getTime()-onlyChangeLastMillis));
        		
        		// Status words are stored as their raw int in the double arrays, and change
        		// detection compares those values.
        		if(next != 0 && values[next-1] == status.getRawInt() && (date.getTime() - onlyChangeLastMillis) < 60000) {
        			// unchanged within the minute, only move the last time forward
        			nextOverwritten = true;
        			times[next-1] = date;
        			if(onlyChangeBug)
        				System.out.println("overwritten: " + next + ", ov: " + nextOverwritten + ", since: " + (date.getTime()-onlyChangeLastMillis));
        		}
        		else {
        			statsSuccess++;
        			
        			if(next != 0 && (!nextOverwritten || (date.getTime() - onlyChangeLastMillis) >= 60000)) {
        				--next;    					
        				if(onlyChangeBug)
        					System.out.println("not overwritten next is: " + next + ", ov: " + nextOverwritten + ", since: " + (date.getTime()-onlyChangeLastMillis));
        			}

        			values[next] = status.getRawInt();
        			times[next++] = date;
        			logIt(false);
        			
        			nextOverwritten = false;
        			onlyChangeLastMillis = date.getTime();
    					    			    			
        			values[next] = status.getRawInt();
        			times[next] = date;
        			++next;
        			logIt(false);
        			if(onlyChangeBug)
        				System.out.println("wrote onlyChanges, next: " + next + ", " + date);
        			
        		}
        	}	
        	else {
        		statsSuccess++;
        		values[next] = status.getRawInt();
        		times[next++] = date;
        		logIt(false);	
        	}
    		
        	if( classBugs)
        		System.out.println("DataLoggerRecord, digitalStatus done() " + daq + ", next: " + next);

        } catch(Exception ex) {
            System.out.println("DataLoggerReturn, digitalStatus exception: " + ex + ", " + daq);
            ex.printStackTrace();
        }
		return;
	} 

	@Override
	public void analogAlarm(WhatDaq daq, int requestId, int sequence,
			int error, Date date, CollectionContext ctx,
			AnalogAlarmScaling alarm, Exception e) {
		// Alarm replies are only counted; no point is stored.
		if(error != 0) {
    		logError(error, date);
    		return;
        }	
		statsSuccess++;
	}
	@Override
	public void digitalAlarm(WhatDaq daq, int requestId, int sequence,
			int error, Date date, CollectionContext ctx,
			DigitalAlarmScaling alarm, Exception e) {	
		
		if(error != 0) {
    		logError(error, date);
    		return;
        }	
		statsSuccess++;
	}
	@Override
	public void plotData(Object pc, Date timeStamp,
			CollectionContext contextExternal, int error, int count, long[] times,
			short[] statuses, double[] values) {
		
		if( classBugs)
			System.out.println( "DataLoggerRecord, plotData() " + pc);
		// An error fails the whole call and is counted once. statsSuccess also counts once per
		// call, not per point.
		if(error != 0) {
    		logError(error, timeStamp);
    		return;
        }	
		statsSuccess++;
		
		int i = 0;
		try {
			for(i=0; i < count; i++) {
				    		
	    		// NaN and infinite points are counted as errors with the same codes as in
	    		// reading() and skipped; the rest are stored.
	    		if(Double.isNaN(values[i])) {
	        		logError(-15294, timeStamp);
	        		continue;
	        	}	
	        	else if(Double.isInfinite(values[i])) {
	        		logError(-15550, timeStamp);
	        		continue;
	        	}			
	    		this.values[next] = values[i];
	    		// Times arrive in microseconds; for example 1500000 becomes a Date at 1500 ms.
	    		this.times[next++] = new Date(times[i]/1000l);	// microseconds to milliseconds
	    		logIt(false);
	    	}
		}
		catch(Exception ex) {
			// A failed store, such as count larger than an array, ends the loop. Points already
			// stored stay, and the lengths are printed.
			System.out.println("DataLoggerRecord, next: " + next + ", numberPoints: " + count);
			System.out.println("DataLoggerRecord, values: " + (this.values == null ? "null" : Integer.toString(this.values.length)));
			System.out.println("DataLoggerRecord, times: " + (this.times == null ? "null" : Integer.toString(this.times.length)));
			System.out.println("DataLoggerRecord, readings: " + (values == null ? "null" : Integer.toString(values.length)));
			System.out.println("DataLoggerRecord, microSecs: " + (times == null ? "null" : Integer.toString(times.length)));
		}
		
		if( classBugs)
			System.out.println( "DataLoggerRecord, plotData done() " + pc);
	}
	
	protected boolean isOversizeBlob(int realReplySize) {
		if( classBugs)
			System.out.println( "DataLoggerRecord, isOversizeBlob: " + realReplySize);
		
		// Compared with the disposition's bucketSize, not logBucketSize.
		if( realReplySize <= logLogsIt.bucketSize)
			return false;
		
   	   	numIsOversizeBlob++;
   	   	                       	   	
   	   	// start a new bucket large enough for the whole reply
   	   	next = 0;
   	   	
   	   	times = new Date[realReplySize];
   	   	values = new double[realReplySize];

   	   	return true;
   	}
    
    /** 
     * Save the readings of an oversize blob (bucketSize smaller than the
     * returned number of readings) in times[], values[], then log them if
     * the bucket is full.
	 * @param size			-- number of readings
	 * @param daq			-- request sending replies
	 * @param date			-- time this reply was generated
	 * @param readings		-- readings returned
	 * @param e				-- any exceptions thrown
	 */
    protected void oversizeBlobReadings(int size, WhatDaq daq, int requestID, int sequ, int error, 
    		Date date, CollectionContext ctx, double readings[], Exception e) {
        
		numOversizeBlobReadings++;
    		
    	if( classBugs)
    		System.out.println("DataLoggerRecord, oversizeBlobReadings: " + size + ", " + daq);
    	
   		if(error != 0) {
    		logError(error, date);
        }
   		else {
	    	for(int i=0; i< size; i++ ) {
	    		if(Double.isNaN(readings[i])) {   
					logError(-15294, date);
					continue;	
				}	
				else if(Double.isInfinite(readings[i])) {
					logError(-15550, date);
					continue;
				}
	    		statsSuccess++;
	    		      	
				values[next] = readings[i];
				times[next++] = date;
	    	}
   		}
    	// Called once after the loop, not per reading, so an enlarged bucket is handed over whole.
    	// After an error nothing was stored, and logIt returns at once.
    	logIt(false);
    }
    
    /**
     * Stores 0.0 at the current time. It counts in numPutBogusReading, not statsSuccess.
     */
    protected void putBogusReading() {

    	numPutBogusReading++;
		values[next] = 0.0d;							// record bogus reading
		times[next++] = new Date();
    	logIt(false);				// log if the bucket is full
		
    }
		
};
