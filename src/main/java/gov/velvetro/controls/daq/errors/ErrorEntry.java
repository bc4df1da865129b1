package gov.velvetro.controls.daq.errors;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.WhatDb;
import gov.velvetro.controls.daq.items.WhatDbTune;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * This class performs the real work of collecting Acnet error data.  Every time a new
 * client report is received, each errorEntry is translated in to a call to <code>errorRecorder()</code>.
 * These client error reports accumulate and then are written to
 * a database table each time the <code>dbWrite()</code> method is called.  This is
 * a recurring "timer" task that runs every 250 ms.
 */
public class ErrorEntry implements java.io.Serializable 
{
	static final private long serialVersionUID = 1L;

	int di;
	byte pi;
	int error;
	java.util.Date dateStamp;
	boolean isSetting;
	int count;
	byte firstType;
	byte lastType;
	String firstTaskName;
	String lastTaskName;
	String firstNodeName;
	String lastNodeName;
	java.util.Date firstReport;
	java.util.Date lastReport;
	String deviceName;
	String module;
	int frontEndTrunk;
	int frontEndNode;
	int crate;
	int slot;
	int madc;
	boolean noteIt;
	/**
	 * Idle, QueuedForLookup, QueuedForUpdate or InsertFailed. It is transient, so a deserialized copy always
	 * reads Idle.
	 */
	transient int dbState;  // Keeps information about how this entry is in the database.
	boolean outOfService;
	String errorClass;
	int errorSet;
	int errorGroup;
	
	static transient boolean classBugs = false;
	static boolean recordingErrors = false;
	static transient java.util.Date recordingStartupDate;
	static transient Calendar dateStampMaker;
	static transient Map<HashKey,ErrorEntry> errorsHashMap;
	static transient Map<String,Integer> errorsByNode;
	static transient java.util.Date errorsByNodeDate = new java.util.Date();
	static transient Map<String,Integer> invalidErrorsByNode;

	static transient Queue lookupQueue;
	static transient Queue updateQueue;
	
	// Error class names
	static final String bootedClass = "booted";
	static final String camacClass = "camac";
	static final String crateClass = "crate";
	static final String downloadClass = "download";
	static final String frigsClass = "frigs";
	static final String gasClass = "gas";
	static final String linacClass = "linac";
	static final String miscClass = "misc";
	static final String moocClass = "mooc";
	static final String networkClass = "network";
	static final String oafClass = "oaf";
	static final String settingsClass = "settings";
	static final String databaseClass = "database";
	static final String datapoolClass = "datapool";
	static final String deaddogClass = "deaddog";
	static final String naggingClass = "nagging";
	static final String testnodeClass = "testnode";
	static final String zdeviceClass = "z-device";
    
	// The valid error class names.
	static final String[] classNames = { 
		bootedClass,
		camacClass,
		crateClass,
		downloadClass,
		frigsClass,
		gasClass,
		linacClass,
		miscClass,
		moocClass,
		networkClass,
		oafClass,
		settingsClass,
		databaseClass,
		datapoolClass,
		deaddogClass,
		naggingClass,
		testnodeClass,
		zdeviceClass
	};
	
	static transient HashMap<String,String> classMap;
	
	static {
	    // Valid names map to themselves, so a non-null get means the name is valid. A null name
	    // also returns false.
	    classMap = new HashMap<String,String>( classNames.length );
	    for( int i = 0; i < classNames.length; i++ ) {
	        classMap.put( classNames[i], classNames[i] );
	    }
	}
	
	
	final static transient DateFormat dateTimeFormatUTC = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);	
	static transient DataCleanupTimer dataCleanupTimer;
	
	final static int Idle = 0;
	final static int QueuedForLookup = 1;
	final static int QueuedForUpdate = 2;
	final static int InsertFailed = 3;

	// Various counters
	static transient int numReportStatistics = 0;
	static transient int numDumpPools = 0;
	static transient int numErrorEntriesReceived = 0;
	static transient int numDataCleanup = 0;
	static transient int numDataCleanupDbWrite = 0;
	static transient int numDataCleanupDeleted = 0;
	static transient Date lastDataCleanupTime = null;
	static transient long lastDataCleanupDuration = 0;
	static transient DBWriteTimer dbWriteTimer;
	
	static transient int numDbUpdates = 0;
	static transient int numDbInserts = 0;

	static transient long longestDbLookupTime = 0;
	static transient Date longestDbLookupDate = null;
	
	static transient long longestDbInsertTime = 0;
	static transient Date longestDbInsertDate = null;
	
	static transient long longestDbUpdateTime = 0;
	static transient Date longestDbUpdateDate = null;
	
	// These are the names of the database tables and views used.  Don't change these unless you
	// know what you're doing.
	private static String ERRORS_TABLE_NAME = null;
	private static String ERRORS_VIEW_NAME = null;
	private static String ERRORS_UPDATE_PROC_NAME = null;
	
	ErrorEntry()
	{
	}

	/**
	 * Location fields start at zero and are filled from the database row after lookup, or by
	 * insertNewEntries for a new row.
	 */
	ErrorEntry( int di, byte pi, boolean isSetting, int error, int count, byte type, String taskName, int frontEndTrunk, int frontEndNode, java.util.Date reportDate, int errorSet, int errorGroup )
	{
		this.di = di;
		this.pi = pi;
		this.isSetting = isSetting;
		this.error = error;
		this.count = count;
		this.firstType = type;
		this.lastType = type;
		this.firstTaskName = taskName;
		this.lastTaskName = taskName;
		this.firstNodeName = this.lastNodeName = AcnetNodeInfo.nodeName( frontEndTrunk, frontEndNode );
		this.firstReport = reportDate;
		this.lastReport = reportDate;
		this.errorSet = errorSet;
		this.errorGroup = errorGroup;
		// These values may change when the first time in the database is done.
		deviceName = null;
		module = null;
		this.frontEndTrunk = 0;
		this.frontEndNode = 0;
		crate = 0;
		slot = 0;
		madc = 0;
		noteIt = false;
	}

	/**
	 * Identity of an aggregated error in errorsHashMap and the lookup map. The date takes part
	 * only for unscoped errors (errorSet 0).
	 */
	static class HashKey 
	{
		int di;
		byte pi;
		boolean isSetting;
		int error;
		long dateStamp;
		int errorSet;
		int errorGroup;

		public HashKey(int di, byte pi, boolean isSetting, int error, long dateStamp, int errorSet, int errorGroup)
		{
			this.di = di;
			this.pi = pi;
			this.isSetting = isSetting;
			this.error = error;
			this.dateStamp = dateStamp;
			this.errorSet = errorSet;
			this.errorGroup = errorGroup;			
		}

		public HashKey(int di, byte pi, boolean isSetting, int error, java.util.Date dateStamp, int errorSet, int errorGroup )
		{
			this( di, pi, isSetting, error, dateStamp.getTime(), errorSet, errorGroup );
		}

		public String toString()
		{
			return gov.velvetro.controls.tools.debug.Debug.toString(this);
		}

		public boolean equals( Object obj )
		{
			if (obj == null || !(obj instanceof HashKey)) return false;
			HashKey e = (HashKey) obj;
			// Acnet scoped errors are not unique by date.
			if( e.errorSet == 0 )
			{
				return( di == e.di && pi == e.pi && isSetting == e.isSetting && error == e.error && dateStamp == e.dateStamp && errorSet == e.errorSet && errorGroup == e.errorGroup );
			} else {
				return( di == e.di && pi == e.pi && isSetting == e.isSetting && error == e.error && errorSet == e.errorSet && errorGroup == e.errorGroup );			
			}
		}

		public int hashCode()
		{
			// Must stay consistent with equals. Two equal keys always share errorSet, so both take
			// the same branch, and only errorSet 0 mixes in the date.
			if( errorSet == 0 ) {
				return ( ((int) (dateStamp ^ (dateStamp >> 32))) ^ di ^ pi ^ (new Boolean(isSetting)).hashCode() ^ error ^ errorSet ^ errorGroup );
			} else {
				return ( di ^ pi ^ (new Boolean(isSetting)).hashCode() ^ error ^ errorSet ^ errorGroup );				
			}
		}

	}

	/**
	 * Simple synchronized FIFO queue 
	 */
	static class Queue
	{
		int maxSize = 0;
		
		LinkedList<Object> list = new LinkedList<Object>();
		
		public void put( Object o )
		{
			synchronized( list ) {
				list.addFirst( o );
				// High-water mark for the statistics report.
				if( list.size() > maxSize ) {
					maxSize = list.size();
				}
			}		
		}

		public Object get() throws NoSuchElementException
		{
			Object o;
			synchronized( list ) {
				o = list.removeLast();
			}
			return o;
		}

		public int size()
		{
			int size;
			synchronized( list ) {
				size = list.size();
			}
			return size;
		}
		
		public int getMaxSize()
		{
			return maxSize;
		}

	}

	static synchronized void errorRecorderInit()
	{
		// errorRecorder calls this on every report, so after the first call it returns at once.
		// The class lock makes concurrent first calls wait until setup is done.
		if( recordingErrors ) return;
		System.out.println( "ErrorEntry: startup" );
		// Keep track of when this was started
		recordingStartupDate = new Date();		
		dateStampMaker = Calendar.getInstance();
		// mark the day time to 0:00:00.000
		dateStampMaker.set( Calendar.HOUR_OF_DAY, 0 );
		dateStampMaker.set( Calendar.MINUTE, 0 );
		dateStampMaker.set( Calendar.SECOND, 0 );
		dateStampMaker.set( Calendar.MILLISECOND, 0 );
		// These maps are written by report threads and read by the timers and the statistics
		// dumps, so access goes through synchronized wrappers.
		errorsHashMap = Collections.synchronizedMap( new HashMap<HashKey,ErrorEntry>() );
		errorsByNode = Collections.synchronizedMap( new HashMap<String,Integer>() );
		invalidErrorsByNode = Collections.synchronizedMap( new HashMap<String,Integer>() );
		dbWriteTimer = new DBWriteTimer();
		lookupQueue = new Queue();
		updateQueue = new Queue();		
		// We need to cleanup every once in a while
		dataCleanupTimer = new DataCleanupTimer();
		// Make sure we cleanup when then engine shutsdown
		gov.velvetro.controls.daq.util.EngineShutdown.addObserver( new EngineShutdownObserver() );
		recordingErrors = true;
	}

	static class EngineShutdownObserver implements gov.velvetro.controls.daq.util.ShutdownObserver
	{
        public void engineShutdown( String message )
        {
            ErrorEntry.engineShutdown( message );
        }		
	}

	/**
	 * Test if the supplied String is a valid error class.
	 * 
	 * @param s -	the String of interest.
	 * 
	 * @return true if the string is a valid class name, false otherwise.
	 */
	public static boolean isValidClass( String s )
	{
	    return (classMap.get( s ) != null );
	}
	
	/**
	 * Get an array of valid error classes.
	 * 
	 * @return an array of String containing all the valid class names.
	 */
	public static String[] getClassNames()
	{
	    return classNames;
	}
	
	/**
	 * This method makes sure we dump everything we can to the database before call it quits.
	 * 
	 * @param message - the shutdown message to log
	 */
	static synchronized void engineShutdown( String message )
	{
		try {
            int k = 0;
            // Stop our timers
			dbWriteTimer.stop();
			dataCleanupTimer.stop();
			// Log some stuff about what we're doing
			System.out.println( "ErrorEntry: engine shutdown: " + message );
			// The next bit of code pretty much duplicates what dataCleanup() does.
			while( lookupQueue.size() > 0 || updateQueue.size() > 0 ) {
				k++;
				dbWrite();
			}
			System.out.println( "ErrorEntry: engine shutdown: dbWrite() = " + k );		
        } catch (Exception e) {
            System.out.println( "ErrorEntry.engineShutdown() exception = " + e );
        }
	}

	/**
	 * Get a freshly minted dateStamp for the supplied calendar. Basically a day's worth of time stripped out
	 * and put into a Date.
	 */
	static Date getDateStamp( Calendar c )
	{
		// dateStampMaker had its time of day zeroed in errorRecorderInit and set() only changes
		// the date fields. A report at 14:37 therefore yields 0:00:00.000 local time on the same
		// day.
		synchronized( dateStampMaker ) {
			dateStampMaker.set( c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) );
			return dateStampMaker.getTime();
		}
	}

	/**
	 * Record a error that received either from the server or from a client's processing of a similar error.
	 * The purpose of this is to aggregate multiple errors.  Scoped errors are recorded a second time
	 * with errorSet and errorGroup set to 0.
	 * 
	 * @param	di	the device index
	 * @param	pi	the poperty index
	 * @param	isSetting	true if this error is for a setting property.
	 * @param	error	the error code
	 * @param	count	the number of occurrences of this error
	 * @param	lastType	the report type
	 * @param	lastTaskName	the task handle
	 * @param	trunk			the "trunk" of the front end
	 * @param 	node			the "node" of the front end
	 * @param	lastReport	the time of this error
	 * @param	errorSet	the Acnet error set id.
	 * @param 	errorGroup	the Acnet error group id.
	 */
	public static void errorRecorder( int di, byte pi, boolean isSetting, int error, int count, byte lastType, String lastTaskName, int trunk, int node, Calendar lastReport, int errorSet, int errorGroup)
	{
		errorRecorderInit();
		
		Date dateStamp = getDateStamp( lastReport );
		
		Integer hashCount;
		validateError: {
			boolean isValid = true;
			numErrorEntriesReceived++;
			try {
				// If the validity check itself throws SQLException, isValid stays true and the
				// error is recorded normally.
				isValid = AcnetError.validError( error );
			} catch (SQLException e ) {}
			if( isValid ) {
				retry: do {
						/* Look up this error. If it is new, we will create a new entry for it.
						*/
						HashKey key = new HashKey( di, pi, isSetting, error, dateStamp, errorSet, errorGroup );
						ErrorEntry item = errorsHashMap.get( key );
						if( item == null )
						{
							if (classBugs) System.out.println( "ErrorEntry: create " + key + " and insert into errorsHashMap");
							// The first occurrence's node, task and time become both the first and
							// the last values.
							item = new ErrorEntry( di, pi, isSetting, error, count, lastType, lastTaskName, trunk, node, lastReport.getTime(), errorSet, errorGroup);
							// Set the standard dateStamp
							item.dateStamp = dateStamp;
							// A new entry has to be looked up before it is either updated or
							// inserted.
							item.dbState = QueuedForLookup;
							errorsHashMap.put( key, item );
							lookupQueue.put( key );
						} else {					
							if (classBugs) System.out.println( "ErrorEntry: found " + key + " in errorsHashMap" );
							synchronized( item ) {
								// One or more occurrences of this error
								item.count += count;
								// Standard stuff
								item.lastType = lastType;
								item.lastTaskName = lastTaskName;
								item.lastReport = lastReport.getTime();
								item.lastNodeName = AcnetNodeInfo.nodeName( trunk, node );
								// An entry still QueuedForLookup is not queued again; its
								// accumulated count goes out with the lookup's update or insert.
								// Only an Idle entry moves to the update queue, and an entry whose
								// insert failed goes back to the lookup queue.
								if( item.dbState == Idle ) {
									item.dbState = QueuedForUpdate;
									if(classBugs) System.out.println( "ErrorEntry: put " + key + " onto update queue" );
									updateQueue.put( key );
								} else if( item.dbState == InsertFailed ) {
									item.dbState = QueuedForLookup;
									lookupQueue.put( key );
								}
							}
						}
						// lastNodeName is null when nodeName cannot resolve the trunk and node;
						// such reports are not tallied per node.
						if( item.lastNodeName != null ) {
							String nodeName = item.lastNodeName;
							hashCount = errorsByNode.get( nodeName );
							if( hashCount == null ) {
								errorsByNode.put( nodeName, count );
							} else {
								errorsByNode.put( nodeName, (hashCount + count) );
							}
						}
						// A scoped error is recorded twice: once under its own set and group,
						// where the key ignores the date, and again with set and group forced to
						// 0, where the key includes the day. The node tally is therefore
						// incremented once per pass.
						if( errorSet != 0 ) {
							errorSet = 0;
							errorGroup = 0;
							continue retry;
						}
						// Leaving the labelled block skips the invalid-error tally below, which
						// only rejected codes reach.
						break validateError;
				} while( true );
			}
			String nodeName = AcnetNodeInfo.nodeName( trunk, node );
			if( nodeName != null ) {
				hashCount = invalidErrorsByNode.get( nodeName );
				if( hashCount == null ) {
					invalidErrorsByNode.put( nodeName, count );
				} else {
					invalidErrorsByNode.put( nodeName, (hashCount + count) );
				}
			}			
		}
	}

	String getErrorClass()
	{
		String s;
		int n;
			try {
                
                n = AcnetError.getErrorNumber( this.error );
			    s = AcnetError.errorCodeToText( this.error );
			    AcnetNodeInfo nodeInfo = AcnetNodeInfo.get( this.frontEndTrunk, this.frontEndNode );			    
		     		    
			    // This is a list of decision trees that determine the class of this
			    // error.  Don't change this unless you know what you're doing!
			    if( deviceName != null && deviceName.startsWith("Z") ) {
			        return zdeviceClass;
			    }
			    if( outOfService ) {
			        return deaddogClass;
			    }
			    if( nodeInfo != null && !nodeInfo.isOperational()) {
			    	return testnodeClass;
			    }												
			    if( isSetting ) {
			            return settingsClass;			     	
			    }
			    if( s.startsWith("BPM") && n > 0 ) {
				    return naggingClass;
			    }
			    if( s.startsWith("ACNET") || s.startsWith("LJ") ) {
			    	if( s.equals("ACNET_DCN") || s.equals("ACNET_NOTASK") || s.equals("LJ_NODEDOWN")) {
				    	return bootedClass;	
			    	}
			    	return networkClass;
			    }
			    if( s.startsWith("DBM") || s.startsWith("SQL") ) {
			    	return databaseClass;
			    }
			    if( s.startsWith("DPM") ) {
			    	return datapoolClass;
			    }
			    if( s.startsWith("DIO") ) {
			    	if( s.equals("DIO_STALE") ) {
			    		return naggingClass;
			    	}
			    	return datapoolClass;        	
			    }
			    if( s.startsWith("RDAT_CAM") || s.startsWith("CAMFE2") || s.startsWith("CAMAC_FE") ) {
			    	if( s.equals("RDAT_CAM_PEND")
			    			|| s.equals("CAMAC_FE_PEND")
			    			|| s.equals("CAMAC_FE_NOTENB")
			    			|| s.equals("CAMAC_FE_NODATAYET")) {
			    		return naggingClass;
			    	}
			    	if( s.equals("CAMAC_FE_NOALARM") ) {
			    		return downloadClass;
			    	}
			    	// Throws if firstTaskName is shorter than 6 characters; the catch below then
			    	// yields miscClass.
			    	if( s.equals("CAMAC_FE_INVLENGTH") && this.firstTaskName.substring(2,6).equals("0052") ) {
			    		return naggingClass; 
			    	}
			    	if( s.equals("CAMAC_FE_BLK_XFER_RCV_TMO") 
			    		|| (s.equals("CAMAC_FE_BLK_XFER_NO_DATA") && this.firstTaskName.startsWith("SRSAVE")) ) {
			    		return naggingClass;
			    	}    	
			    	// n is the error number. -1 to -10 maps to crate and -11 to -49 to gas; any
			    	// other number in these families falls to camac.
			    	if( n <= -1 && n >= -10 ) {
			    		return crateClass;
			    	}
			    	if( n <= -11 && n >= -49 ) {
			    		return gasClass;
			    	}
			    	return camacClass;
			    }
			    if( s.startsWith("RDAT_FRG") || s.startsWith("CNSLIDTR") ) {
			    	if( s.equals("RDAT_FRG_NOALARM")) {
			    		return gasClass;
			    	}					
			    	return frigsClass;
			    }
			    if( s.startsWith("OAF") 
			    		|| s.startsWith("OAFC")
			    		|| s.startsWith("OAFP")
			    		|| s.startsWith("OAM") 
			    		|| s.startsWith("OAMC") 
			    		|| s.startsWith("OAMP")
			    		|| s.startsWith("FIXTAR") ) {
			    	if( s.equals("OAFC_LIBERR") || s.equals("OAFC_INPERR")) {
			    		return naggingClass;
			    	}            	
			    	return oafClass;
			    }
			    if( s.startsWith("SAV_RST") ) {
			    	if( this.firstTaskName.startsWith("SRSAVE") ) {
			    		if( this.error == 58655 ) {
			    			return bootedClass;
			    		}
			    		return miscClass;
			    	} else {
			    		return miscClass;
			    	}        	
			    }	
			    if( s.startsWith("MOOC") || s.startsWith("RDAT_BPM") || s.startsWith("MECAR") ) {
			    	if( s.equals("MOOC_TIMING")) {
			    		return naggingClass;
			    	}
			    	if( s.equals("MOOC_NO_ALARM") || s.equals("RDAT_BPM_NO_ALARM") ) {
			    		return downloadClass;
			    	}
			    	if( s.equals("RDAT_BPM_STOP_DATA") 
			    		|| s.equals("MOOC_NOT_CALCULATED")
			    		|| s.equals("MOOC_END_OF_SEQUENCE")
			    		|| s.equals("MOOC_NOT_ALLOCATED")
			    		|| s.equals("MOOC_INV_INCARNATION") )                
			    	{
			    		return naggingClass;
			    	}
			    	if( s.equals("MOOC_BAD_DEVICE_TYPE") ) {
			    		return databaseClass;
			    	}
			    	return moocClass;
			    }
			    if( s.startsWith("RDAT_LIN") ) {
			    	return linacClass;
			    }
			    if( s.startsWith("TLG") ) {
			    	if( s.equals("TLG_TLN_EMPTY") || s.equals("TLG_MOD_EMPTY") ) {
			    		return naggingClass;
			    	} else {
			    		return miscClass;
			    	}
			    }
			    if( this.error == 60450 || this.error == 55087 ) {
			    	return downloadClass;
			    } else {
			    	return miscClass;
			    }
			    
			} catch( Exception e ) {
				System.out.println( "ErrorEntry: getErrorList() exception: " + e );
				e.printStackTrace();
			}
		return miscClass;
	}

	public static ErrorEntry readDbResult( ResultSet rs ) throws SQLException
	{
		return readDbResult( rs, new ErrorEntry() );
	}
	
	/**
	 * Read an entry from the database.
	 * 
	 * @param rs	Pointer to the results
	 * @param item	An ErrorEntry object to manage the data.
	 * 
	 * @return An ErrorEntry object initialized with the database data.
	 * 
	 * @throws SQLException
	 */
	static ErrorEntry readDbResult( ResultSet rs, ErrorEntry item ) throws SQLException
	{
		// Column order must match the SELECT in dbWrite. dateStamp is not a column; it is rebuilt
		// as the local midnight of firstReport.
		item.di = rs.getInt(1);
		item.pi = rs.getByte(2);
		item.error = rs.getInt(3);
		item.errorClass = rs.getString(4);
		item.deviceName = rs.getString(5);
		item.module = rs.getString(6);
		item.frontEndTrunk = rs.getInt(7);
		item.frontEndNode = rs.getInt(8);
		item.slot = rs.getInt(9);
		item.crate = rs.getInt(10);
		item.madc = rs.getInt(11);
		item.firstTaskName = rs.getString(12);	
		item.firstNodeName = rs.getString(13);	
		// Timestamps are read in UTC.
		item.firstReport = rs.getTimestamp( 14, gov.velvetro.controls.tools.dateUtils.UTC.calendar );
		item.dateStamp = gov.velvetro.controls.tools.dateUtils.TimeUtils.getStartOfLocalDay( item.firstReport );
		item.lastTaskName = rs.getString(15);
		item.lastNodeName = rs.getString(16);
		item.lastReport = rs.getTimestamp( 17, gov.velvetro.controls.tools.dateUtils.UTC.calendar );
		item.count = rs.getInt(18);
		item.isSetting = rs.getBoolean(19);
		item.errorSet = rs.getInt(20);
		item.errorGroup = rs.getInt(21);
		return item;
	}

	/**
	 * This method will write the accumulated errors to the database.  It is called
	 * periodically by the DBWriteTimer and handles at most 20 lookups and 20 updates per call.
	 */
	static synchronized void dbWrite()
	{	
		ErrorEntry item;
		// Timing of the database operations
		long ddt_0 = 0;
		long ddt_1 = 0;
		
		HashKey errorEntryHashKey = null;

		// Scratch entry used to read the database results
		item = new ErrorEntry();

		/* Each kind of work (lookup or update) is done in turn.  Note that
		 * many updates are sent together in one query.
		 * We start with the lookup queue.
		 */
		if( lookupQueue.size() > 0 ) {
			ddt_0 = System.currentTimeMillis();
			/* Look up the rows of interest.  Retrieve this entry. */		
			StringBuffer cmd = new StringBuffer();
			String select = "SELECT "
				+ " di,pi,error,class,"
				+ "deviceName,deviceType,frontEndTrunk,frontEndNode,slot,crate,madc,"
				+ "firstTask,firstNode,firstTime_utc," 
				+ "lastTask,lastNode,lastTime_utc,"
				+ "error_count,isSetting,errorSet,errorGroup"
				+ " FROM "
				+ ERRORS_VIEW_NAME + " WHERE \n";
			cmd.append( select );
			// Do this loop multiple times to keep the size of the query reasonable.
			// Create the HashMap that maps query results back to the particular
			// HashKey
			HashMap<HashKey,ErrorEntry> lookupMap = new HashMap<HashKey,ErrorEntry>();
			int k;
			// At most 20 keys per call are ORed into one SELECT. Each clause matches scoped
			// entries by errorGroup and unscoped ones by a firstTime_utc inside the entry's local
			// day.
			for( k = 0; k < 20 && lookupQueue.size() > 0; k++ )
			{
				errorEntryHashKey = (HashKey) lookupQueue.get();
			 	ErrorEntry lookupItem = errorsHashMap.get( errorEntryHashKey );
			 	lookupMap.put( errorEntryHashKey, lookupItem );
		 		if( k > 0 ) cmd.append( " OR\n" );			 	
			 	cmd.append( "(");			 	
			 	cmd.append( "di=" + lookupItem.di + " AND ");
			 	cmd.append( "pi="+ lookupItem.pi + " AND ");
			 	cmd.append( "error=" + lookupItem.error + " AND ");			 	
			 	cmd.append( "isSetting=" + ((lookupItem.isSetting) ? "1" : "0") + " AND ");			 	
			 	cmd.append( "errorSet=" + lookupItem.errorSet + " AND ");			 	
			 	cmd.append( "("); 
			 	cmd.append( "(errorSet != 0 AND errorGroup=" + lookupItem.errorGroup + ")" );
			 	cmd.append( " OR ");
			 	cmd.append( "(errorSet = 0 AND " ); 
			 	cmd.append( "firstTime_utc>=" + gov.velvetro.controls.db.DbServer.PQLQuote( dateTimeFormatUTC.format( gov.velvetro.controls.tools.dateUtils.TimeUtils.getStartOfLocalDay( lookupItem.dateStamp ) ) ) + " AND ");
			 	cmd.append( "firstTime_utc<" + gov.velvetro.controls.db.DbServer.PQLQuote( dateTimeFormatUTC.format( gov.velvetro.controls.tools.dateUtils.TimeUtils.getStopOfLocalDay( lookupItem.dateStamp ) ) ) );
			 	cmd.append( ")" );
			 	cmd.append( ")");
			 	cmd.append( ")");
			}
			ResultSet rs = null;
			try {
				gov.velvetro.controls.db.DbServer db = gov.velvetro.controls.db.DbServer.getDbServer("adbs");
				rs = db.executeQuery( "ERRORS", cmd.toString() );
				while( rs.next() )
				{
					// The scratch item is reused for every row; readDbResult overwrites all the
					// fields that are copied below.
					readDbResult( rs, item );
			 		// This key must equal the one built in errorRecorder for the row to map back
			 		// to its entry. For scoped rows the date is ignored by HashKey, but for
			 		// errorSet 0 readDbResult's dateStamp must be the same local midnight that
			 		// getDateStamp produced.
			 		errorEntryHashKey = new HashKey( item.di, item.pi, item.isSetting, item.error, item.dateStamp, item.errorSet, item.errorGroup );			 		
					ErrorEntry lookupMapItem = lookupMap.get( errorEntryHashKey );
			 		synchronized( lookupMapItem ) {
			 			lookupMapItem.errorClass = item.errorClass;
			 			lookupMapItem.deviceName = item.deviceName;
			 			lookupMapItem.module = item.module;
			 			lookupMapItem.frontEndTrunk = item.frontEndTrunk;
			 			lookupMapItem.frontEndNode = item.frontEndNode;
			 			lookupMapItem.slot = item.slot;
			 			lookupMapItem.crate = item.crate;
			 			lookupMapItem.madc = item.madc;			 	
			 			// Prepare for a full update
			 			lookupMapItem.firstTaskName = item.firstTaskName;			 	
			 			lookupMapItem.firstNodeName = item.firstNodeName;
			 			lookupMapItem.firstReport = item.firstReport;
			 			// Increment count
			 			lookupMapItem.count += item.count;
			 			lookupMapItem.dbState = QueuedForUpdate;
			 			updateQueue.put( errorEntryHashKey );
			 		}
			 		// Whatever is left in lookupMap after the loop had no matching row and is
			 		// inserted below. If the query throws, every key taken this pass stays in the
			 		// map and goes to insertNewEntries.
			 		lookupMap.remove( errorEntryHashKey );
				}
			} catch (Exception e) {
				System.out.println( "ErrorEntry.dbWrite() exception = " + e );
				System.out.println( "dbWrite: get key ->" + errorEntryHashKey );
				e.printStackTrace();
				System.out.println( cmd.toString() );
				Iterator<HashKey> iter = lookupMap.keySet().iterator();
				while( iter.hasNext() ) {
					System.out.println( iter.next() );
				}	        	
			}
			ddt_1 = System.currentTimeMillis();
			if( (ddt_1-ddt_0) > longestDbLookupTime ) {
				longestDbLookupTime = ddt_1 - ddt_0;
				longestDbLookupDate = new Date();
			}
			// Entries not found in the database are inserted
			insertNewEntries( lookupMap );			
		}

		/* Deal with the update queue */
		if( updateQueue.size() > 0 ) {
			StringBuffer cmd = new StringBuffer();
			ddt_0 = System.currentTimeMillis();	     
			int k = 0;
			// Up to 20 procedure calls are concatenated and run as one execute. Entering the do
			// loop once is safe because the queue was checked to be non-empty.
			do {
				errorEntryHashKey = (HashKey) updateQueue.get();
			 	item = errorsHashMap.get( errorEntryHashKey );			 		
		 		synchronized( item ) {
				 	cmd.append( "SELECT " + ERRORS_UPDATE_PROC_NAME );
				 	cmd.append( " ( " + gov.velvetro.controls.db.DbServer.PQLQuote( item.lastTaskName ) );
				 	cmd.append( "," + gov.velvetro.controls.db.DbServer.PQLQuote( item.lastNodeName )); 
				 	cmd.append( "," + gov.velvetro.controls.db.DbServer.PQLQuote( dateTimeFormatUTC.format( item.lastReport )) + "::timestamptz"); 
				 	cmd.append( "," + item.count );
				 	cmd.append( "," + item.di );
				 	cmd.append( "," + item.pi );
				 	cmd.append( "," + item.error );
				 	cmd.append( "," + (byte) (item.isSetting ? 1 : 0) );
				 	cmd.append( "," + item.errorSet );
				 	cmd.append( "," + item.errorGroup );
				 	cmd.append( " );\n" );		
		 		}
			 	numDbUpdates++;
			 	// The entry goes back to Idle as soon as its call is built, so a report arriving
			 	// after this point queues it for update again.
			 	if( item.dbState == QueuedForUpdate ) item.dbState = Idle;
			} while( ++k < 20 && updateQueue.size() > 0 );
			try {
				gov.velvetro.controls.db.DbServer db = gov.velvetro.controls.db.DbServer.getDbServer("adbs");
				db.execute( "ERRORS", cmd.toString() );
				cmd = new StringBuffer();
			} catch( Exception e ) {
				System.out.println( "ErrorEntry.dbWrite() [update]: exception " + e );
				e.printStackTrace();
			}
			ddt_1 = System.currentTimeMillis();
			if( (ddt_1 - ddt_0) > longestDbUpdateTime ) {
				longestDbUpdateTime = ddt_1 - ddt_0;
				longestDbUpdateDate = new Date();
			}
		}		
	}

	/**
	 * Make a new database insert statement for each new item.  Set the dbState to 0, or to InsertFailed on failure,
	 * when finished. 
	 * 
	 * @param lookupMap		the entries not yet found in the database, keyed by their HashKey.
	 * 
	 */
	static void insertNewEntries( HashMap<HashKey,ErrorEntry> lookupMap )
	{		
		// Do things that involve getting information from Acnet prior to this update
		long ddt_0 = System.currentTimeMillis();
		long ddt_1;
		
		ErrorEntry[] items = null;
		int k;
		
		if( lookupMap.size() > 0 ) {
			items = new ErrorEntry[lookupMap.size()];
			lookupMap.values().toArray( items );
		}
        
		if( items != null ) {
			Vector<AcceleratorDevice> adVec = new Vector<AcceleratorDevice>( items.length );
			for( k = 0; k < items.length; k++ ) {
				adVec.add( k, new AcceleratorDevice( items[k].di, items[k].pi, 0, 0 ) );
			}
			AcceleratorDevicesItem devItem = new AcceleratorDevicesItem((Vector) adVec);
			devItem.setWhatDbTune( new WhatDbTune() );
			Vector<WhatDaq> daqVec = (Vector) devItem.whatDaqs( 0, null, null );

			StringBuffer cmd = new StringBuffer();
			for( k = 0; k < items.length; k++ ) {
				ErrorEntry item = items[k];				
				// Relies on whatDaqs returning one WhatDaq per AcceleratorDevice in the same
				// order, so index k in daqVec describes items[k].
				WhatDaq wd = daqVec.get(k);
				items[k].deviceName = wd.getDeviceName();
				if( items[k].deviceName == null ) {
					items[k].deviceName = Integer.toString(items[k].di);
					System.out.println( "ErrorEntry.insertNewEntries: WhatDaq.getDeviceName() error:" );
					System.out.println( "\tdi: " + items[k].di );
					System.out.println( "\tpi: " + items[k].pi );
				}
                items[k].frontEndTrunk = wd.getTrunk();
                items[k].frontEndNode = wd.getNode();
                WhatDb wdb = wd.getWhatDb(); // navigate WhatDaq->WhatDb->String
				if( wdb != null ) {
					items[k].module = wdb.getDeviceTypeLabel();
					items[k].outOfService = wdb.deviceOutOfService();
					items[k].crate = wdb.getCrate();
					items[k].slot = wdb.getSlot();
					items[k].madc = wdb.getMadcChannel();
				}
				// Must run after deviceName, the front end, module and outOfService are filled in,
				// because the class rules read them.
				items[k].errorClass = items[k].getErrorClass();
				// One INSERT per entry, all joined with "; " and sent in a single executeUpdate.
				// numDbInserts grows only if that call returns.
				cmd.append( "INSERT INTO " + ERRORS_TABLE_NAME
						+ " (di, pi, error, class, firstTask, firstNode, firstTime_utc, lastTask, lastNode, lastTime_utc, error_count, isSetting, errorSet, errorGroup) VALUES \n" );
				synchronized( item ) {	
					cmd.append( "(" );
					cmd.append( item.di ).append( "," );
					cmd.append( item.pi ).append( "," );
					cmd.append( item.error ).append( "," );
					cmd.append( gov.velvetro.controls.db.DbServer.PQLQuote( item.errorClass ) ).append(", ");
					cmd.append( gov.velvetro.controls.db.DbServer.PQLQuote( item.firstTaskName ) ).append(", ");
					cmd.append( gov.velvetro.controls.db.DbServer.PQLQuote( item.firstNodeName ) ).append(", ");
					cmd.append( gov.velvetro.controls.db.DbServer.PQLQuote( dateTimeFormatUTC.format( item.firstReport ) ) ).append(", ");
					cmd.append( gov.velvetro.controls.db.DbServer.PQLQuote( item.lastTaskName ) ).append(", ");
					cmd.append( gov.velvetro.controls.db.DbServer.PQLQuote( item.lastNodeName ) ).append(", ");
					cmd.append( gov.velvetro.controls.db.DbServer.PQLQuote( dateTimeFormatUTC.format( item.lastReport ) ) ).append(", ");
					cmd.append( item.count ).append( "," );
					cmd.append( (item.isSetting) ? "1" : "0").append( "," );
					cmd.append( item.errorSet ).append( "," );
					cmd.append( item.errorGroup );
					cmd.append( ")\n" );
					cmd.append( "; " );
				   	item.dbState = Idle;
				}
			}
			try {
	    		gov.velvetro.controls.db.DbServer db = gov.velvetro.controls.db.DbServer.getDbServer("adbs");
	    		db.executeUpdate( "ERRORS", cmd.toString() );
				numDbInserts += items.length;
			} catch( Exception e ) {
				System.out.println( "ErrorEntry.insertNewEntries() exception = " + e );
				for( k = 0; k < items.length; k++ ) {
					synchronized( items[k] ) {
						items[k].dbState = InsertFailed;
					}
				}
				System.out.println( cmd.toString() );
				e.printStackTrace();
			}	
		}
		ddt_1 = System.currentTimeMillis();
		if( (ddt_1 - ddt_0) > longestDbInsertTime ) {
			longestDbInsertTime = ddt_1 - ddt_0;
			longestDbInsertDate = new Date();
		}	
	}

	/**
	 * Once each day, this flushes the queues, clears the in-memory maps and deletes
	 * database rows older than 45 days.  
	 */
	public static synchronized void dataCleanup()
	{
		// This is here for counting things
		long ddt_0 = System.currentTimeMillis();
		System.out.println( "ErrorEntry.dataCleanup() time = " + new java.util.Date() );
		lastDataCleanupTime = new java.util.Date();
		numDataCleanup++;
		numDataCleanupDbWrite = 0;
		// The next bit of code pretty much duplicates what engineShutdown() does.
		while( lookupQueue.size() > 0 || updateQueue.size() > 0 ) {
			dbWrite();
			numDataCleanupDbWrite++;
		}
		errorsHashMap.clear();
		errorsByNode.clear();
		errorsByNodeDate = new Date();
		invalidErrorsByNode.clear();
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// Rows whose last report is before local midnight 45 days back are deleted.
		cal.add( Calendar.DATE, -45 );
		Date cleanupDate = gov.velvetro.controls.tools.dateUtils.TimeUtils.getStartOfLocalDay(cal.getTime());
		String cmd = "delete from " + ERRORS_TABLE_NAME + " where lastTime_utc < " + gov.velvetro.controls.db.DbServer.PQLQuote( dateTimeFormatUTC.format(cleanupDate) );
		try {
			gov.velvetro.controls.db.DbServer db = gov.velvetro.controls.db.DbServer.getDbServer("adbs");
			numDataCleanupDeleted = db.executeUpdate( "ERRORS", cmd );
		} catch (Exception e) {
			System.out.println( "ErrorEntry.dataCleanup():createStatement exception = " + e);
		}
		lastDataCleanupDuration = (System.currentTimeMillis() - ddt_0);
	}

	/**
	 * Chooses the production or test table, view and update procedure. This has to be called
	 * before the first dbWrite or dataCleanup, since the SQL is built from these names.
	 */
	public static void setUnderTest( boolean underTest )
	{
		if( underTest == false ) {
			ERRORS_TABLE_NAME = new String( "errdb.v_errors" );
			ERRORS_VIEW_NAME = new String( "errdb.errors_webapp_view" );
			ERRORS_UPDATE_PROC_NAME = new String( "errdb.errors_update_proc" );
		} else {
			ERRORS_TABLE_NAME = new String( "errdb.v_errors_test" );
			ERRORS_VIEW_NAME = new String( "errdb.errors_test_webapp_view" );
			ERRORS_UPDATE_PROC_NAME = new String( "errdb.errors_test_update_proc" );
		}
	}

	/**
	 * Clear the core statistics including the Map of error counts by node.
	 */
	public static void clearStatistics()
	{
		// Only the per-node tallies are cleared; the aggregated entries and the queues stay as
		// they are.
		errorsByNode.clear();
		invalidErrorsByNode.clear();
	}
	
	/**
	 * Return a formatted listing of some values of interest.
	 * 
	 * @return	a String of some statistics.
	 */
	public static String reportStatistics()
	{
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();				
		sb.append( "\nErrorEntry:" );
		// Nothing beyond the header is reported until recording has started, since the maps,
		// queues and timers are created only then.
		if( recordingErrors ) { 
			sb.append( "\n\tRunning since: " + recordingStartupDate );
			if( numReportStatistics != 0 ) sb.append( "\n\tnumReportStatistics: " + numReportStatistics );			
			if( numDumpPools != 0 ) sb.append( "\n\tnumDumpPools: " + numDumpPools );			
			if( numErrorEntriesReceived != 0 ) sb.append( "\n\tnumErrorEntriesReceived: " + numErrorEntriesReceived );			
			if( errorsHashMap.size() != 0 ) sb.append( "\n\terrorsHashMap: " + errorsHashMap.size() );
			if( lookupQueue.size() != 0 ) sb.append( "\n\tlookupQueue: " + lookupQueue.size() );
			if( updateQueue.size() != 0 ) sb.append( "\n\tupdateQueue: " + updateQueue.size() );    			
			sb.append( "\n\tlookupQueueMaxSize: " + lookupQueue.getMaxSize() );
			sb.append( "\n\tupdateQueueMaxSize: " + updateQueue.getMaxSize() );
			sb.append( "\n\tnumDbInserts: " + numDbInserts ); 
			sb.append( "\n\tnumDbUpdates: " + numDbUpdates ); 
			sb.append( "\n\tnextCleanupTime: " + dataCleanupTimer.getNextDataCleanupTime() );
			if( numDataCleanup > 0 ) {
				sb.append( "\n\tnumDataCleanup: " + numDataCleanup );
				sb.append( "\n\tlastDataCleanupTime: " + lastDataCleanupTime );
				sb.append( "\n\tnumDataCleanupDbWrite: " + numDataCleanupDbWrite );
				sb.append( "\n\tnumDataCleanupDeleted: " + numDataCleanupDeleted );
				sb.append( "\n\tlastDataCleanupDuration: " + lastDataCleanupDuration + " ms" );
			}
			if( longestDbLookupDate != null ) {
				sb.append( "\n\tlongestDbLookupTime: " + longestDbLookupTime + " ms  (" + (longestDbLookupTime/1000) + " s)" );
				sb.append( "\n\tlongestDbLookupDate: " + longestDbLookupDate );
			}
			if( longestDbInsertDate != null ) {
				sb.append( "\n\tlongestDbInsertTime: " + longestDbInsertTime + " ms  (" + (longestDbInsertTime/1000) + " s)" );	
				sb.append( "\n\tlongestDbInsertDate: " + longestDbInsertDate );
			}
			if( longestDbUpdateDate != null ) {
				sb.append( "\n\tlongestDbUpdateTime: " + longestDbUpdateTime + " ms  (" + (longestDbUpdateTime/1000) + " s)" );				
				sb.append( "\n\tlongestDbUpdateDate: " + longestDbUpdateDate );
			}
			sb.append( "\r\n\r\n" );
			sb.append( ClientReport.reportStatistics() );
		}
		return sb.toString();			
	}

	public static String dumpPools(boolean dumpError, boolean dumpProperty, boolean dumpAcnetError, boolean dumpSqlError, boolean dumpEntry, boolean dumpClientNames, boolean dumpFrontEndNames, boolean dumpErrorCounts)
	{
		numDumpPools++;
		StringBuffer sb = new StringBuffer();
		sb.append( "\nErrorEntry:" );
		if( recordingErrors ) {
			sb.append( "\n" );
			sb.append( "Report Time: " + new Date() + "\n" );
		}
		if( invalidErrorsByNode != null ) {
			sb.append( "\n\nInvalid error counts by node since " + errorsByNodeDate + "\n" );
			List<Map.Entry<String,Integer>> list = invalidErrorsByNode.entrySet().stream().collect(Collectors.toList());
			// Nodes are listed in ascending order of count.
			Collections.sort( list, ( Map.Entry<String,Integer> left, Map.Entry<String,Integer> right) -> left.getValue().compareTo(right.getValue()));
		    Iterator<Map.Entry<String,Integer>> iter = (list.iterator());
		    while( iter.hasNext() ) {
		    	Map.Entry<String,Integer> entry = iter.next();
		    	java.lang.String s = String.format( "%-10s %,10d", entry.getKey(), entry.getValue() );
			    sb.append( s + "\n" );
		    }						
		}		
		if( errorsByNode != null ) {
			sb.append( "\n\nError counts by node since " + errorsByNodeDate + "\n" );
			List<Map.Entry<String,Integer>> list = errorsByNode.entrySet().stream().collect(Collectors.toList());
			Collections.sort( list, ( Map.Entry<String,Integer> left, Map.Entry<String,Integer> right) -> left.getValue().compareTo(right.getValue()));
			long total = 0;
		    Iterator<Map.Entry<String,Integer>> iter = (list.iterator());
		    while( iter.hasNext() ) {
		    	Map.Entry<String,Integer> entry = iter.next();
		    	java.lang.String s = String.format( "%-10s %,10d", entry.getKey(), entry.getValue() );
			    sb.append( s + "\n" );
			    total += entry.getValue();
		    }
		    // The total is summed as a long.
		    sb.append( "\n\nTotal: " + String.format("%,d", total) );
		}
		return sb.toString();
	}

	public String toString()
	{
		return gov.velvetro.controls.tools.debug.Debug.toString(this);
	}

	public static void setClassBugs( boolean classReport )
	{
		ErrorEntry.classBugs = classReport;
	}

	public static boolean isClassBugs()
	{
		return ErrorEntry.classBugs;
	}

	public AcnetError getAcnetError()
	{
		return AcnetError.getInstance( this.error );
	}
	
	public int getErrorCount()
	{
		return this.count;
	}
	
	public String getFirstTaskName()
	{
		return this.firstTaskName;
	}

	public String getLastTaskName()
	{
		return this.lastTaskName;
	}

	public String getFirstNodeName()
	{
		return this.firstNodeName;
	}

	public String getLastNodeName()
	{
		return this.lastNodeName;
	}

	public Date getFirstReport()
	{
		return this.firstReport;
	}
	
	public Date getLastReport()
	{
		return this.lastReport;
	}
	
	public String getDeviceName()
	{
		// A stored "null" string counts as a missing name, and the device index is shown instead.
		return this.deviceName == null || this.deviceName.equals("null") ? Integer.toString(this.di) : this.deviceName;
	}
	
	public String getDeviceType()
	{
		// A stored "null" string counts as a missing type as well.
		return this.module == null || this.module.equals("null") ? "(unknown)" : this.module;
	}
	
	public String getFrontEndNodeName()
	{
		return AcnetNodeInfo.nodeName( this.frontEndTrunk, this.frontEndNode );
	}
	
	public String getErrorCodeText()
	{
		String s;
		try {			
			s = AcnetError.errorCodeToText(this.error);
		} catch( Exception e ) {
			s = AcnetError.errorCodeToNumericText(this.error);
		}
		return s;
	}
	
	public String getErrorNumericText()
	{
		return AcnetError.errorCodeToNumericText(this.error);
	}

	static final char[] digits = { 
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' 
	};	
	
	/**
	 * Builds a nine-character "cXXsNNmNN" location. The crate is two hex digits of its low byte;
	 * slot and madc are two decimal digits, with "00" used outside 1 to 99. Crate 26, slot 7 and
	 * madc 12 give "c1as07m12".
	 */
	public String getDeviceLocation()
	{
	    try {
	        char[] s = new char[9];
	    	int crt = this.crate;
	    	s[0] = 'c';
	    	s[1] = digits[(crt & 0xff) >> 4];
	    	s[2] = digits[crt & 0xf];
	    	s[3] = 's';
	    	if( this.slot <= 0 || this.slot >= 100 ) {
	    		s[4] = digits[0];
	    		s[5] = digits[0];	        	
	    	} else {
	    		s[4] = digits[(this.slot / 10)];
	    		s[5] = digits[this.slot % 10];
	    	}
	    	s[6] = 'm';
	    	if( this.madc <= 0 || this.madc >= 100 ) {
	    		s[7] = digits[0];
	    		s[8] = digits[0];	        	
	    	} else {
	    		s[7] = digits[(this.madc / 10)];
	    		s[8] = digits[this.madc % 10];
	    	}
	    	return new String( s );

	    } catch( Exception e ) {
    		e.printStackTrace();
    	}
	    return "";
	}
	
	public String getPropertyText()
	{
		return AcceleratorObject.getPropertyName( this.pi );
	}

	public static String[] getErrorClassNames()
	{
		return classNames;
	}

	public static String getServletURL()
	{
		return "http://errors.example/errors/servlet/ErrorHistory";
	}

	/**
	 * Observer used to clear old errors from the database.
	 */
	static class DataCleanupTimer implements DataEventObserver
	{
		DeltaTimeEvent timer;
		java.util.Calendar nextDataCleanup;
		
		public DataCleanupTimer()
		{
			nextDataCleanup = Calendar.getInstance();
			setNextDataCleanup();
		}
		
		/**
		 * Schedules the next run for 0:15 local time on the following day and registers a new
		 * timer.
		 */
		private void setNextDataCleanup()
		{
	        // Next cleanup at 0:15 of the following day
	        nextDataCleanup.set( Calendar.HOUR_OF_DAY, 0 );
		    nextDataCleanup.set( Calendar.MINUTE, 15 );
	        nextDataCleanup.set( Calendar.SECOND, 0 );
	        nextDataCleanup.set( Calendar.MILLISECOND, 0 );
	        nextDataCleanup.add( Calendar.DATE, 1 );
	        // set the time out value
	        timer = new DeltaTimeEvent( nextDataCleanup.getTime(), 10000 );
	        timer.addObserver( this );
	        System.out.println( "ErroryEntry: Next data cleanup time: " + nextDataCleanup.getTime() );			
		}
		
		public void update( DataEvent dataEvent, DataEvent dataSource )
		{
			// Restart the timer
			timer.deleteObserver(this);		
			ErrorEntry.dataCleanup();
			setNextDataCleanup();
		}
		
		public Date getNextDataCleanupTime()
		{
			return nextDataCleanup.getTime();
		}
		
		public void stop()
		{
			timer.deleteObserver(this);			
		}

	}
	/**
	 * Observer used to write new errors and updated errors to the database.  Runs every 250 ms.
	 */
	static class DBWriteTimer implements DataEventObserver
	{
		DeltaTimeEvent timer;
		
		public DBWriteTimer()
		{
			// Drives dbWrite every 250 ms. dbWrite is synchronized on the class, so a slow write
			// delays the next one instead of overlapping it.
			timer = new DeltaTimeEvent(250L);
			timer.addObserver(this);
		}
		
		public void update( DataEvent dataEvent, DataEvent dataSource )
		{
			ErrorEntry.dbWrite();
		}
		
		public void stop()
		{
			timer.deleteObserver(this);			
		}
	}	
	
    /**
     * Utility to sort a list of errors by error, device type, front end node, device name and property.
     */
    public static class SortByDeviceType implements java.util.Comparator<ErrorEntry>
    {
        /** Compare two <code>ErrorEntry</code> objects. Sort is based on error, device type,
         *  front end node, device name and property.
         *  
         * @param e1 an <code>ErrorEntry</code> object 
         * @param e2 an other <code>ErrorEntry</code> object
         * 
         * @return a integer indicating the relative order of the two <code>ErrorEntry</code> objects. 
         * If e1 < e2, then the result will be negative.  If e1 > e2, then the result will be positive.  If e1 == e2
         * then the result will be zero.  A missing device type or name sorts first.
         * 
         * @see java.util.Comparator#compare(Object, Object)
         */
        public int compare(ErrorEntry e1, ErrorEntry e2) 
        {
            // A null module or deviceName sorts before any other value.
            try {
                // Make sure error codes are equal first
                if( e1.error == e2.error ) {
                    // They are, now check their device types
                    if( compareNullable( e1.module, e2.module ) == 0 ) {
                        // They are, now check their front end nodes
                        if( e1.frontEndNode == e2.frontEndNode ) {
                            // They are, now check their names
                            if( compareNullable( e1.deviceName, e2.deviceName ) == 0 ) {
                                // They are, now check their properties
                                return e1.pi - e2.pi;
                            } else {
                                return compareNullable( e1.deviceName, e2.deviceName );
                            }       
                        } else {
                            return e1.frontEndNode - e2.frontEndNode;
                         }                        
                     } else {
                         return compareNullable( e1.module, e2.module );
                    }                        
                } else {
                    return e1.error - e2.error;
                }
            } catch( Exception e ) {}
            return -1;
        }

        private static int compareNullable( String a, String b )
        {
            if( a == null ) return ( b == null ) ? 0 : -1;
            if( b == null ) return 1;
            return a.compareTo( b );
        }
    }

}
