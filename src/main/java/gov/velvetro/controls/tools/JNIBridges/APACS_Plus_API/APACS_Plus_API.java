/*
 * Bridges Java to a native control-system library through JNI. The first construction of this
 * class in a JVM loads the native library and calls initializeAPI; after that, the native methods
 * and inner classes give access to tags, tag lists, module directories and error records. Native
 * objects are represented by long handles: DataTag, the tag-list classes, DirectoryEntry and
 * ErrorSummary each hold one and forward calls to native methods, and the Java wrapper methods
 * turn a zero handle into null. Static HashMaps filled by static initializers translate error
 * codes to names and back, and module type codes to descriptions.
 */
package gov.velvetro.controls.tools.JNIBridges.APACS_Plus_API;

import java.util.HashMap;

public class APACS_Plus_API
{
	/**
	 * Static, so it covers the whole JVM: it is set after the three load attempts finish, whatever
	 * their outcome, and every later construction then skips loading and initialization.
	 */
	static boolean apiLoaded = false;
	/**
	 * Per instance: true only in the instance whose constructor ran initializeAPI and got true;
	 * instances built after that one keep false because the load block is skipped for them.
	 */
	protected boolean initialized = false;
	public boolean isInitialized()
	{
		return initialized;
	}

	private static boolean singlet = false;
	/**
	 * Lazily created shared instance; stays null until a construction started by getAPI completes
	 * without throwing.
	 */
	private static APACS_Plus_API theApi = null;
	/**
	 * Synchronized on the class, so threads racing on the first call cannot both construct through
	 * here; if the constructor throws, theApi stays null and the exception reaches the caller.
	 */
	public static synchronized APACS_Plus_API getAPI()
	{
		if (theApi == null)
		{
			theApi = new APACS_Plus_API();
		}
		return theApi;
	}

	/**
	 * Loads the native library and runs initializeAPI only while apiLoaded is false, and throws
	 * RuntimeException when initializeAPI returns false; the console prints are diagnostics only.
	 */
	public APACS_Plus_API()
	{
		System.out.println("loading API - constructor!");
		// Skipped for every construction after the first in this JVM, including ones made with new
		// instead of getAPI.
		if (!apiLoaded)
		{
			pln("before loading dll!");
			// try to load the dll from d:/ then from c:/ and then from library path
			try
			{
				Runtime.getRuntime().load("d:/apacs_plus_API_JNI.dll");
			}
			catch (Throwable ee)
			{
				try
				{
					Runtime.getRuntime().load("c:/apacs_plus_API_JNI.dll");
				}
				catch (Throwable ee1)
				{
					try
					{
						// System.loadLibrary searches java.library.path and maps the base name to
						// the platform file name, such as apacs_plus_API_JNI.dll on Windows.
						System.loadLibrary("apacs_plus_API_JNI");
					}
					catch (Throwable ee2)
					{
						// Reached only when all three attempts threw; each of the three Throwables
						// has its stack trace printed, and construction then continues to the code
						// below.
						pln("Problem loading");
						ee.printStackTrace();
						ee1.printStackTrace();
						ee2.printStackTrace();
					}
				}
			}
			pln("dll loaded!");
			System.err.println("Dll loaded!");
			// Marking the library loaded before initializeAPI means that if initialization fails
			// and the exception below is thrown, a later construction retries neither loading nor
			// initialization.
			apiLoaded = true;
			// initializeAPI is a native call, so it needs a loaded library; its boolean result
			// becomes this instance's initialized flag.
			initialized = initializeAPI();
			if (!initialized)
			{
				// The message is fixed because initializeAPI returns only a boolean and carries no
				// reason code.
				throw new java.lang.RuntimeException("API not initialized!. Reason unknown!");
			}
			else
			{
				singlet = true;
			}
		} // end if !APIloaded
		pln("API constructor - should exit!");
	} // end constructor APACS_Plus_API

	
	/**
	 * Every instance native of this outer class is declared synchronized, so native calls made
	 * through one API object run one at a time on that object's monitor.
	 */
	public synchronized native boolean initializeAPI();
	public synchronized native boolean shutDownAPI(); 
	public synchronized native void doPolling();

	public synchronized native String getVersionLabel();
	public synchronized native boolean isSystemMemoryLow();
	public synchronized native int waitForResponse(long timeout);
	
	public synchronized native boolean initializeNimNameTable();
	public synchronized native boolean addNimName( String nimName );
	public synchronized native boolean deleteNimName( String nimName );
	public synchronized native boolean resetNimNameTable();
	public synchronized native String getNextNimName();
	
	/**
	 * No Java statement in this class writes it; getAPIError returns its present value, which is 0
	 * from construction.
	 */
	protected short apiError = 0;

	/**
	 * Error codes run 0 through 51 without gaps, then 253 to 255; the first static block maps each
	 * of these values to its constant name, so a new code needs both a constant and three map
	 * entries there.
	 */
	public static final short ER_Success=0;
	public static final short ER_ModAddrFileNotFound=1;
	public static final short ER_PortAlreadyUsed=2;
	public static final short ER_NoAvailablePorts=3;
	public static final short ER_CommStartFailure=4;
	public static final short ER_InvalidTagName=5;
	public static final short ER_ModuleNotResolved=6;
	public static final short ER_ModuleNotFound=7;
	public static final short ER_InsufficientMemory=8;
	public static final short ER_TransmitError=9;
	public static final short ER_TemplateFailure=10;
	public static final short ER_SegmentNotFound=11;
	public static final short ER_NoModulesResponded=12;
	public static final short ER_NoMessageReceived=13;
	public static final short ER_DBChanged=14;
	public static final short ER_InvalidRequest=15;
	public static final short ER_WriteError=16;
	public static final short ER_InvalidConversion=17;
	public static final short ER_RequestMsgRequired=18;
	public static final short ER_SegmentNotCurrent=19;
	public static final short ER_TagNotRemoved=20;
	public static final short ER_SegmentDisabled=21;
	public static final short ER_SecurityViolation=22;
	public static final short ER_ModuleAccessDenied=23;
	public static final short ER_InvalidDateFormat=24;
	public static final short ER_InvalidDateTimeFormat=25;
	public static final short ER_TBCInitFailure=26;
	public static final short ER_InvalidNimName=27;
	public static final short ER_HostTableError=28;
	public static final short ER_SocketInitFailure=29;
	public static final short ER_BindingFailure=30;
	public static final short ER_SocketOptFailure=31;
	public static final short ER_InvalidTagType=32;
	public static final short ER_APINotInitialized=33;
	public static final short ER_InvalidPointer=34;
	public static final short ER_PathNotFound=35;
	public static final short ER_ReadError=36;
	public static final short ER_TimeOutError=37;
	public static final short ER_ErrorSendingMessage=38;
	public static final short ER_ErrorReceivingMessage=39;
	public static final short ER_ItemAlreadyExists=40;
	public static final short ER_CheckSumError=41;
	public static final short ER_InvalidHandle=42;
	public static final short ER_NotArray=43;
	public static final short ER_InvalidBit=44;
	public static final short ER_IncompatibleTemplate=45;
	public static final short ER_ProcessPending=46;
	public static final short ER_ModuleBusy=47;
	public static final short ER_DataTypeMismatch=48;
	public static final short ER_NoCommBuffersAvailable=49;
	public static final short ER_DriverNotLoaded=50;
	public static final short ER_DriverFailure=51;
	public static final short ER_InvalidParameter=253;
	public static final short ER_Failure=254;
	public static final short ER_UnknownError=255;
	

	public short getAPIError()
	{
		return apiError;
	}

	/**
	 * Error record accessors: each takes the same kind of long reference that ErrorSummary stores
	 * and returns one field of that record.
	 */
	public native synchronized boolean isErrorValid( long errorRef);
	public synchronized native short getErrorClass( long errorRef);
	public synchronized native short getSystemServiceCode( long errorRef);
	public synchronized native short getErrorCode( long errorRef);
	public synchronized native short getUserActionCode( long errorRef);
	public synchronized native short getChannelNumber( long errorRef);
	public synchronized native short getGroupNumber( long errorRef);
	public synchronized native short getErrorNodeNumber( long errorRef);
	public synchronized native short getErrorRackNumber( long errorRef);
	public synchronized native short getErrorSlotNumber( long errorRef);
	/**
	 * Non-static inner class, so it must be created from an API instance (api.new
	 * ErrorSummary(ref)); each getter forwards its stored reference to the outer instance's
	 * synchronized native method of the same name.
	 */
	public class ErrorSummary
	{
		private long internalRef = 0;
		/**
		 * Stores the reference unchanged; no Java check is made, so whether it points at a valid
		 * record is known only from isErrorValid's native result.
		 */
		public ErrorSummary( long internalRef )
		{
			this.internalRef = internalRef;
		}		
		
		public boolean isErrorValid()
		{
			// APACS_Plus_API.this is required: an unqualified call would search only ErrorSummary,
			// whose methods of this name take no argument, and would not compile.
			return APACS_Plus_API.this.isErrorValid( internalRef );
		}
		public short getErrorClass()
		{
			return APACS_Plus_API.this.getErrorClass( internalRef );
		}
		public short getSystemServiceCode()
		{
			return APACS_Plus_API.this.getSystemServiceCode( internalRef );
		}
		public short getErrorCode()
		{
			return APACS_Plus_API.this.getErrorCode( internalRef );
		}
		public short getUserActionCode()
		{
			return APACS_Plus_API.this.getUserActionCode( internalRef );
		}
		public short getChannelNumber()
		{
			return APACS_Plus_API.this.getChannelNumber( internalRef );
		}
		public short getGroupNumber()
		{
			return APACS_Plus_API.this.getGroupNumber( internalRef );
		}
		public short getErrorNodeNumber()
		{
			return APACS_Plus_API.this.getErrorNodeNumber( internalRef );
		}
		public short getErrorRackNumber()
		{
			return APACS_Plus_API.this.getErrorRackNumber( internalRef );
		}
		public short getErrorSlotNumber()
		{
			return APACS_Plus_API.this.getErrorSlotNumber( internalRef );
		}
	}

	/**
	 * Keyed by Short; Short.equals compares values, so a lookup with a freshly boxed Short finds
	 * an entry that was put with another Short instance.
	 */
	static HashMap err2Short = new HashMap();
	/**
	 * Receives the same string as err2Short for every code filled in below.
	 */
	static HashMap err2verbose = new HashMap();
	/**
	 * Reverse map keyed by the upper-cased constant name, for example "ER_TIMEOUTERROR" to 37.
	 * Like the other two maps, it is written only in the static initializer and read afterwards.
	 */
	static HashMap short2Err = new HashMap();

	/**
	 * Returns null for any code without an entry, such as 52 or a negative value.
	 */
	public static String getShortErrorMessage(short errorCode)
	{
		return (String) err2Short.get(new Short(errorCode));
	}
	/**
	 * Returns the same string as getShortErrorMessage for every code that has an entry, because
	 * both maps receive identical text.
	 */
	public static String getVerboseErrorMessage(short errorCode)
	{
		return (String) err2verbose.get(new Short(errorCode));
	}
	/** NOTE NOTE
	 * String argument is case-insensitive!!! (.toUpperCase()) is used on the argument!!!
	 */
	public static short getErrorByShortErrorMessage(String message)
	{
		// A null message throws NullPointerException from toUpperCase. Example: "er_timeouterror"
		// becomes "ER_TIMEOUTERROR" and yields 37.
		Short s1 = (Short) short2Err.get(message.toUpperCase());
		// Returns -1 for an unknown name; every defined code lies between 0 and 255, so -1 cannot
		// be confused with a real code.
		return (s1 == null ? (short) - 1 : s1.shortValue());
	}

	/**
	 * Runs when the class initializes, before any static lookup can be called; each code gets
	 * exactly one entry in each of the three maps.
	 */
	static
	{
		err2Short.put(new Short((short) 0), "ER_Success");
		err2verbose.put(new Short((short) 0), "ER_Success");
		short2Err.put("ER_Success".toUpperCase(), new Short((short) 0));
		err2Short.put(new Short((short) 1), "ER_ModAddrFileNotFound");
		err2verbose.put(new Short((short) 1), "ER_ModAddrFileNotFound");
		short2Err.put("ER_ModAddrFileNotFound".toUpperCase(), new Short((short) 1));
		err2Short.put(new Short((short) 2), "ER_PortAlreadyUsed");
		err2verbose.put(new Short((short) 2), "ER_PortAlreadyUsed");
		short2Err.put("ER_PortAlreadyUsed".toUpperCase(), new Short((short) 2));
		err2Short.put(new Short((short) 3), "ER_NoAvailablePorts");
		err2verbose.put(new Short((short) 3), "ER_NoAvailablePorts");
		short2Err.put("ER_NoAvailablePorts".toUpperCase(), new Short((short) 3));
		err2Short.put(new Short((short) 4), "ER_CommStartFailure");
		err2verbose.put(new Short((short) 4), "ER_CommStartFailure");
		short2Err.put("ER_CommStartFailure".toUpperCase(), new Short((short) 4));
		err2Short.put(new Short((short) 5), "ER_InvalidTagName");
		err2verbose.put(new Short((short) 5), "ER_InvalidTagName");
		short2Err.put("ER_InvalidTagName".toUpperCase(), new Short((short) 5));
		err2Short.put(new Short((short) 6), "ER_ModuleNotResolved");
		err2verbose.put(new Short((short) 6), "ER_ModuleNotResolved");
		short2Err.put("ER_ModuleNotResolved".toUpperCase(), new Short((short) 6));
		err2Short.put(new Short((short) 7), "ER_ModuleNotFound");
		err2verbose.put(new Short((short) 7), "ER_ModuleNotFound");
		short2Err.put("ER_ModuleNotFound".toUpperCase(), new Short((short) 7));
		err2Short.put(new Short((short) 8), "ER_InsufficientMemory");
		err2verbose.put(new Short((short) 8), "ER_InsufficientMemory");
		short2Err.put("ER_InsufficientMemory".toUpperCase(), new Short((short) 8));
		err2Short.put(new Short((short) 9), "ER_TransmitError");
		err2verbose.put(new Short((short) 9), "ER_TransmitError");
		short2Err.put("ER_TransmitError".toUpperCase(), new Short((short) 9));
		err2Short.put(new Short((short) 10), "ER_TemplateFailure");
		err2verbose.put(new Short((short) 10), "ER_TemplateFailure");
		short2Err.put("ER_TemplateFailure".toUpperCase(), new Short((short) 10));
		err2Short.put(new Short((short) 11), "ER_SegmentNotFound");
		err2verbose.put(new Short((short) 11), "ER_SegmentNotFound");
		short2Err.put("ER_SegmentNotFound".toUpperCase(), new Short((short) 11));
		err2Short.put(new Short((short) 12), "ER_NoModulesResponded");
		err2verbose.put(new Short((short) 12), "ER_NoModulesResponded");
		short2Err.put("ER_NoModulesResponded".toUpperCase(), new Short((short) 12));
		err2Short.put(new Short((short) 13), "ER_NoMessageReceived");
		err2verbose.put(new Short((short) 13), "ER_NoMessageReceived");
		short2Err.put("ER_NoMessageReceived".toUpperCase(), new Short((short) 13));
		err2Short.put(new Short((short) 14), "ER_DBChanged");
		err2verbose.put(new Short((short) 14), "ER_DBChanged");
		short2Err.put("ER_DBChanged".toUpperCase(), new Short((short) 14));
		err2Short.put(new Short((short) 15), "ER_InvalidRequest");
		err2verbose.put(new Short((short) 15), "ER_InvalidRequest");
		short2Err.put("ER_InvalidRequest".toUpperCase(), new Short((short) 15));
		err2Short.put(new Short((short) 16), "ER_WriteError");
		err2verbose.put(new Short((short) 16), "ER_WriteError");
		short2Err.put("ER_WriteError".toUpperCase(), new Short((short) 16));
		err2Short.put(new Short((short) 17), "ER_InvalidConversion");
		err2verbose.put(new Short((short) 17), "ER_InvalidConversion");
		short2Err.put("ER_InvalidConversion".toUpperCase(), new Short((short) 17));
		err2Short.put(new Short((short) 18), "ER_RequestMsgRequired");
		err2verbose.put(new Short((short) 18), "ER_RequestMsgRequired");
		short2Err.put("ER_RequestMsgRequired".toUpperCase(), new Short((short) 18));
		err2Short.put(new Short((short) 19), "ER_SegmentNotCurrent");
		err2verbose.put(new Short((short) 19), "ER_SegmentNotCurrent");
		short2Err.put("ER_SegmentNotCurrent".toUpperCase(), new Short((short) 19));
		err2Short.put(new Short((short) 20), "ER_TagNotRemoved");
		err2verbose.put(new Short((short) 20), "ER_TagNotRemoved");
		short2Err.put("ER_TagNotRemoved".toUpperCase(), new Short((short) 20));
		err2Short.put(new Short((short) 21), "ER_SegmentDisabled");
		err2verbose.put(new Short((short) 21), "ER_SegmentDisabled");
		short2Err.put("ER_SegmentDisabled".toUpperCase(), new Short((short) 21));
		err2Short.put(new Short((short) 22), "ER_SecurityViolation");
		err2verbose.put(new Short((short) 22), "ER_SecurityViolation");
		short2Err.put("ER_SecurityViolation".toUpperCase(), new Short((short) 22));
		err2Short.put(new Short((short) 23), "ER_ModuleAccessDenied");
		err2verbose.put(new Short((short) 23), "ER_ModuleAccessDenied");
		short2Err.put("ER_ModuleAccessDenied".toUpperCase(), new Short((short) 23));
		err2Short.put(new Short((short) 24), "ER_InvalidDateFormat");
		err2verbose.put(new Short((short) 24), "ER_InvalidDateFormat");
		short2Err.put("ER_InvalidDateFormat".toUpperCase(), new Short((short) 24));
		err2Short.put(new Short((short) 25), "ER_InvalidDateTimeFormat");
		err2verbose.put(new Short((short) 25), "ER_InvalidDateTimeFormat");
		short2Err.put("ER_InvalidDateTimeFormat".toUpperCase(), new Short((short) 25));
		err2Short.put(new Short((short) 26), "ER_TBCInitFailure");
		err2verbose.put(new Short((short) 26), "ER_TBCInitFailure");
		short2Err.put("ER_TBCInitFailure".toUpperCase(), new Short((short) 26));
		err2Short.put(new Short((short) 27), "ER_InvalidNimName");
		err2verbose.put(new Short((short) 27), "ER_InvalidNimName");
		short2Err.put("ER_InvalidNimName".toUpperCase(), new Short((short) 27));
		err2Short.put(new Short((short) 28), "ER_HostTableError");
		err2verbose.put(new Short((short) 28), "ER_HostTableError");
		short2Err.put("ER_HostTableError".toUpperCase(), new Short((short) 28));
		err2Short.put(new Short((short) 29), "ER_SocketInitFailure");
		err2verbose.put(new Short((short) 29), "ER_SocketInitFailure");
		short2Err.put("ER_SocketInitFailure".toUpperCase(), new Short((short) 29));
		err2Short.put(new Short((short) 30), "ER_BindingFailure");
		err2verbose.put(new Short((short) 30), "ER_BindingFailure");
		short2Err.put("ER_BindingFailure".toUpperCase(), new Short((short) 30));
		err2Short.put(new Short((short) 31), "ER_SocketOptFailure");
		err2verbose.put(new Short((short) 31), "ER_SocketOptFailure");
		short2Err.put("ER_SocketOptFailure".toUpperCase(), new Short((short) 31));
		err2Short.put(new Short((short) 32), "ER_InvalidTagType");
		err2verbose.put(new Short((short) 32), "ER_InvalidTagType");
		short2Err.put("ER_InvalidTagType".toUpperCase(), new Short((short) 32));
		err2Short.put(new Short((short) 33), "ER_APINotInitialized");
		err2verbose.put(new Short((short) 33), "ER_APINotInitialized");
		short2Err.put("ER_APINotInitialized".toUpperCase(), new Short((short) 33));
		err2Short.put(new Short((short) 34), "ER_InvalidPointer");
		err2verbose.put(new Short((short) 34), "ER_InvalidPointer");
		short2Err.put("ER_InvalidPointer".toUpperCase(), new Short((short) 34));
		err2Short.put(new Short((short) 35), "ER_PathNotFound");
		err2verbose.put(new Short((short) 35), "ER_PathNotFound");
		short2Err.put("ER_PathNotFound".toUpperCase(), new Short((short) 35));
		err2Short.put(new Short((short) 36), "ER_ReadError");
		err2verbose.put(new Short((short) 36), "ER_ReadError");
		short2Err.put("ER_ReadError".toUpperCase(), new Short((short) 36));
		err2Short.put(new Short((short) 37), "ER_TimeOutError");
		err2verbose.put(new Short((short) 37), "ER_TimeOutError");
		short2Err.put("ER_TimeOutError".toUpperCase(), new Short((short) 37));
		err2Short.put(new Short((short) 38), "ER_ErrorSendingMessage");
		err2verbose.put(new Short((short) 38), "ER_ErrorSendingMessage");
		short2Err.put("ER_ErrorSendingMessage".toUpperCase(), new Short((short) 38));
		err2Short.put(new Short((short) 39), "ER_ErrorReceivingMessage");
		err2verbose.put(new Short((short) 39), "ER_ErrorReceivingMessage");
		short2Err.put("ER_ErrorReceivingMessage".toUpperCase(), new Short((short) 39));
		err2Short.put(new Short((short) 40), "ER_ItemAlreadyExists");
		err2verbose.put(new Short((short) 40), "ER_ItemAlreadyExists");
		short2Err.put("ER_ItemAlreadyExists".toUpperCase(), new Short((short) 40));
		err2Short.put(new Short((short) 41), "ER_CheckSumError");
		err2verbose.put(new Short((short) 41), "ER_CheckSumError");
		short2Err.put("ER_CheckSumError".toUpperCase(), new Short((short) 41));
		err2Short.put(new Short((short) 42), "ER_InvalidHandle");
		err2verbose.put(new Short((short) 42), "ER_InvalidHandle");
		short2Err.put("ER_InvalidHandle".toUpperCase(), new Short((short) 42));
		err2Short.put(new Short((short) 43), "ER_NotArray");
		err2verbose.put(new Short((short) 43), "ER_NotArray");
		short2Err.put("ER_NotArray".toUpperCase(), new Short((short) 43));
		err2Short.put(new Short((short) 44), "ER_InvalidBit");
		err2verbose.put(new Short((short) 44), "ER_InvalidBit");
		short2Err.put("ER_InvalidBit".toUpperCase(), new Short((short) 44));
		err2Short.put(new Short((short) 45), "ER_IncompatibleTemplate");
		err2verbose.put(new Short((short) 45), "ER_IncompatibleTemplate");
		short2Err.put("ER_IncompatibleTemplate".toUpperCase(), new Short((short) 45));
		err2Short.put(new Short((short) 46), "ER_ProcessPending");
		err2verbose.put(new Short((short) 46), "ER_ProcessPending");
		short2Err.put("ER_ProcessPending".toUpperCase(), new Short((short) 46));
		err2Short.put(new Short((short) 47), "ER_ModuleBusy");
		err2verbose.put(new Short((short) 47), "ER_ModuleBusy");
		short2Err.put("ER_ModuleBusy".toUpperCase(), new Short((short) 47));
		err2Short.put(new Short((short) 48), "ER_DataTypeMismatch");
		err2verbose.put(new Short((short) 48), "ER_DataTypeMismatch");
		short2Err.put("ER_DataTypeMismatch".toUpperCase(), new Short((short) 48));
		err2Short.put(new Short((short) 49), "ER_NoCommBuffersAvailable");
		err2verbose.put(new Short((short) 49), "ER_NoCommBuffersAvailable");
		short2Err.put("ER_NoCommBuffersAvailable".toUpperCase(), new Short((short) 49));
		err2Short.put(new Short((short) 50), "ER_DriverNotLoaded");
		err2verbose.put(new Short((short) 50), "ER_DriverNotLoaded");
		short2Err.put("ER_DriverNotLoaded".toUpperCase(), new Short((short) 50));
		err2Short.put(new Short((short) 51), "ER_DriverFailure");
		err2verbose.put(new Short((short) 51), "ER_DriverFailure");
		short2Err.put("ER_DriverFailure".toUpperCase(), new Short((short) 51));
				
		// No entries exist for 52 through 252, so those codes give null from the message lookups.
		err2Short.put(new Short((short) 253), "ER_InvalidParameter");
		err2verbose.put(new Short((short) 253), "ER_InvalidParameter");
		short2Err.put("ER_InvalidParameter".toUpperCase(), new Short((short) 253));
		err2Short.put(new Short((short) 254), "ER_Failure");
		err2verbose.put(new Short((short) 254), "ER_Failure");
		short2Err.put("ER_Failure".toUpperCase(), new Short((short) 254));
		
		err2Short.put(new Short((short) 255), "ER_UnknownError");
		err2verbose.put(new Short((short) 255), "ER_UnknownError");
		short2Err.put("ER_UnknownError".toUpperCase(), new Short((short) 255));
	} // end static
	
	

	public final static short MAX_RESOURCE_NAME_LENGTH = 16;

	//	Module Types
	//	external...
	public final static short MT_ACM = 0;
	public final static short MT_MH_HLL_GW = 1;
	public final static short MT_MH_LIL_GW = 2;
	public final static short MT_MH_HFM = 3;
	public final static short MT_APACS_HFM = 4;
	public final static short MT_APACS_HLL_GW = 5;
	public final static short MT_APACS_LIL_GW = 6;
	//  internal 
	public final static short MT_SAM = 7;
	public final static short MT_SDM = 8;
	public final static short MT_IDM = 9;
	public final static short MT_ODM = 10;
	public final static short MT_ICM = 11;
	public final static short MT_CEM = 12;
	public final static short MT_VIM = 13;
	public final static short MT_PSM = 14;
	public final static short MT_MBX = 15;
	public final static short MT_NIM = 16;
	public final static short MT_IOX = 17;
	public final static short MT_EDM = 18;
	public final static short MT_EAM = 19;
	public final static short MT_UAI = 20;
	public final static short MT_CLIENT = 21;
	public final static short MT_RTM = 22;
	public final static short MT_SCM = 23;
	public final static short MT_SIM = 24;
	public final static short MT_CPX = 25;
	public final static short MT_GIM = 26;
	public final static short MT_PCACM = 27;
	public final static short MT_UNKNOWN = 255;

	/**
	 * Assigned by the second static block further down. Static initializers run in source order,
	 * so this null initializer must stay above that block, or it would overwrite the filled map.
	 */
	static HashMap module2Description = null;
	/**
	 * Keys are 0 through 27 and 255, matching the MT_ constants; any other code returns null.
	 */
	public static String getModuleDescription(short moduleType)
	{
		return (String) module2Description.get(new Short(moduleType));
	}

	public final static short PT_APACS = 0; // module is a member of APACS
	public final static short PT_QUADLOG = 1; // module is a member of QUADLOG
	public final static short PT_UNKNOWN = 255; // module not a member of
												// APACS or QUADLOG

	public final static short DTYPE_NULL = 0;
	public final static short DTYPE_SINT = 1;
	public final static short DTYPE_USINT = 2;
	public final static short DTYPE_INT = 3;
	public final static short DTYPE_UINT = 4;
	public final static short DTYPE_DINT = 5;
	public final static short DTYPE_UDINT = 6;
	public final static short DTYPE_BYTE = 7;
	public final static short DTYPE_WORD = 8;
	public final static short DTYPE_DWORD = 9;
	public final static short DTYPE_TIME = 10;
	public final static short DTYPE_REAL = 11;
	public final static short DTYPE_TIMEOFDAY = 12;
	public final static short DTYPE_DATE = 13;
	public final static short DTYPE_DATETIME = 14;
	public final static short DTYPE_ERROR_SUMMARY = 18;
	public final static short DTYPE_LREAL = 20;
	public final static short DTYPE_STRING = 21;
	public final static short DTYPE_LINT = 22;
	public final static short DTYPE_ULINT = 23;
	public final static short DTYPE_LWORD = 24;
	public final static short DTYPE_BYTEARRAY = 25;
	public final static short DTYPE_ARRAY = 26;
	public final static short DTYPE_BOOL = 128;

	public final static short DATA_GOOD = 0;
	public final static short DATA_BAD = 1;
	public final static short DATA_QUESTIONABLE = 2;
	public final static short DATA_UNAVAILABLE = 3;
	/**
	 * Package-private; any quality other than the four DATA_ values above returns null.
	 */
	static String getQualityString(short quality)
	{
		switch (quality)
		{
			case DATA_GOOD:
				return "Good";
			case DATA_BAD:
				return "Bad";
			case DATA_QUESTIONABLE:
				return "Questionable";
			case DATA_UNAVAILABLE:
				return "Anavailable";
			default:
				return null;
		}
	} //// end getQualityString
	/**
	 * Separate numbering from the DATA_ quality codes: 0 is both DATA_UNINITIALIZED and DATA_GOOD,
	 * so a short's meaning depends on which call produced it.
	 */
	public final static short DATA_UNINITIALIZED = 0;
	public final static short NO_IO_ERROR = 1;
	public final static short RESOURCE_NOT_FOUND = 2;
	public final static short TAG_NOT_RESOLVED = 3;
	public final static short INVALID_DATA_TYPE = 4;
	public final static short DB_CHANGE_ERROR = 5;
	public final static short TRANSMIT_FAILURE = 6;
	public final static short RESOURCE_ALLOC_FAILURE = 7;
	public final static short TIME_OUT_WAITING_FOR_RESP = 8;
	public final static short RESOURCE_NOT_YET_RESOLVED = 9;
	public final static short SECURITY_VIOLATION_DETECTED = 10;
	public final static short DATATYPE_MISMATCH = 11;
	public final static short MEMORY_ERROR = 12;
	public final static short DATA_TRUNCATED = 13;
	public final static short DTYPE_NOT_SUPPORTED = 14;
	public final static short MODULE_IS_BUSY = 15;
	public final static short UNKNOWN_STATUS_CODE = 255;

	/**
	 * Values 1 through 13, the same range that the comments on putOneValue and putArrayValues give
	 * for setDataType.
	 */
	public final static short TYPE_S8 = 1;
	public final static short TYPE_U8 = 2;
	public final static short TYPE_S16 = 3;
	public final static short TYPE_U16 = 4;
	public final static short TYPE_S32 = 5;
	public final static short TYPE_U32 = 6;
	public final static short TYPE_S64 = 7;
	public final static short TYPE_U64 = 8;
	public final static short TYPE_F32IEEE = 9;
	public final static short TYPE_F64IEEE = 10;
	public final static short TYPE_STRING = 11;
	public final static short TYPE_LOGICAL = 12;
	public final static short TYPE_EXTERR = 13;

	public final static short STOP_MODE = 0;
	public final static short RUN_MODE = 1;
	public final static short ERROR_MODE = 255;

	public final static short INPUT_SEGMENT = 0;
	public final static short OUTPUT_SEGMENT = 1;

	static
	{
		// module type descriptions
		module2Description = new HashMap();
		// Keys mirror the MT_ constants, so adding a module type needs both a constant and an
		// entry here.
		module2Description.put(new Short((short) 0), "Advanced Controller Module");
		module2Description.put(new Short((short) 1), "MYCRO HART HLL Gateway.");
		module2Description.put(new Short((short) 2), "MYCRO HART LIL Gateway.");
		module2Description.put(new Short((short) 3), "MYCRO HART Fieldbus Multiplexer");
		module2Description.put(new Short((short) 4), "APACS HART Fieldbus Multiplexer");
		module2Description.put(new Short((short) 5), "APACS - HLL Gateway.");
		module2Description.put(new Short((short) 6), "APACS - LIL Gateway.");
		module2Description.put(new Short((short) 7), "Standard Analog Module.");
		module2Description.put(new Short((short) 8), "Standard Discrete Module.");
		module2Description.put(new Short((short) 9), "Discrete Input Module.");
		module2Description.put(new Short((short) 10), "Discrete Output Module.");
		module2Description.put(new Short((short) 11), "Industrial Computer Module.");
		module2Description.put(new Short((short) 12), "Computer Expansion Module.");
		module2Description.put(new Short((short) 13), "Voltage Input Module.");
		module2Description.put(new Short((short) 14), "Power Supply Module.");
		module2Description.put(new Short((short) 15), "Module Bus Expander.");
		module2Description.put(new Short((short) 16), "Network Interface Module.");
		module2Description.put(new Short((short) 17), "I/O Bus Expander Module.");
		module2Description.put(new Short((short) 18), "Enhanced Discrete Module.");
		module2Description.put(new Short((short) 19), "Enhanced Analog Module.");
		module2Description.put(new Short((short) 20), "PC with UAI card");
		module2Description.put(new Short((short) 21), "General purpose Client code");
		module2Description.put(new Short((short) 22), "Resistance Temperature Module");
		module2Description.put(new Short((short) 23), "Satellite Control Module");
		module2Description.put(new Short((short) 24), "Serial I/O Module");
		module2Description.put(new Short((short) 25), "Computer Products eXpander Mod.");
		module2Description.put(new Short((short) 26), "Gage Interface Module");
		module2Description.put(new Short((short) 27), "PC Controller");
		module2Description.put(new Short((short) 255), "Unknown Module Type code");
	}

	/**
	 * No Java statement in this class writes it; getModuleError returns its present value, 0 from
	 * construction.
	 */
	protected short moduleError = 0;
	public short getModuleError()
	{
		return moduleError;
	}

	public synchronized native short getModuleMode(String moduleName);

	public synchronized native short startModule(String moduleName);
	public synchronized native short stopModule(String moduleName);
	public synchronized native short stepModule(String moduleName);

	/**
	 * Builds a DataTag bound to this API instance. The result is never null, but its isNull()
	 * reports true when the name fails validateTagName or createDataTag returns 0.
	 */
	public DataTag getDataTag(String tagName)
	{
		return new DataTag(tagName);
	}

	/*
	Validates syntax of data tag name
	Mainly used to verity given data tag name/syntax
		before attempting to resolve the tag
	@param szName (String) - Data tag name to validate
	@return: NoError 
			else InvalidTagName for bad syntax
	*/
	static public native short validateTagName(String tagName);


	/**
	 * Wraps one native tag handle held in dataTag. Its natives synchronize on the DataTag object,
	 * not on the API object, so Java does not serialize calls made on two different tags.
	 */
	public class DataTag
	{
		/**
		 * Adopts an existing native handle, as the list and lookup wrappers do; passing 0 gives a
		 * tag whose isNull() is true.
		 */
		public DataTag(long dataTag)
		{
			this.dataTag = dataTag;
		}

		/**
		 * Only a name that validateTagName accepts with ER_Success reaches createDataTag;
		 * otherwise dataTag keeps its initial 0. A zero result from createDataTag is stored as is
		 * and also leaves the tag null.
		 */
		public DataTag(String tagName)
		{
			// validate syntax of name before creating a datatag.
			if (APACS_Plus_API.validateTagName(tagName) == APACS_Plus_API.ER_Success)
			{
				dataTag = createDataTag(tagName);
			}
			;
		}

		/**
		 * Field initializers run before the constructor body, so this 0 is in place before either
		 * constructor assigns, even though the field is declared after them.
		 */
		protected long dataTag = 0;

		/**
		 * Zero means no native tag was created or adopted for this object.
		 */
		public boolean isNull()
		{
			return (dataTag == 0);
		}

		/**
		 * Protected, and called only from the String constructor.
		 */
		protected native synchronized long createDataTag(String tagName);
		public native synchronized short readTag();
		public native synchronized short getTagLength();

		public native synchronized long getUserID();
		// _USERID(tagName) macro
		public synchronized native void putUserID(long userID);
		// _USERID(tagName)= or _PUTUSERID(tagName,value)
		public synchronized native void setUserID(long userID); // same as putUserID..Just a naming convention


		// (tag.IOStatusByte..[2]=128;
		public synchronized native int getIOStatus(int index);

		// quality code of the data at index
		public synchronized native short getDataQuality(int index);

		// (tag.getDataType());
		public synchronized native short getDataType();

		/**
		 * No Java statement in this class writes it; getDataError returns its present value, 0
		 * from construction.
		 */
		protected short dataError = 0;
		public short getDataError()
		{
			return dataError;
		}

		public synchronized native String getDataTagName();

		
		// (tag.[3].float); 1st field is index
		public synchronized native float getDataFloat(short index);
		// (tag.[3].double);
		public synchronized native double getDataDouble(short index);
		// (tag.[3].signedShort)
		public synchronized native short getDataShort(short index);
		// (tag.[3].integer)
		public synchronized native int getDataInt(short index);
		// byte value at index
		public synchronized native byte getDataByte(short index);
		// (tag.[3].boolean_)
		public synchronized native boolean getDataBoolean(short index);
		// (tag.[3].string())
		public synchronized native String getDataString(short index);

		// extra java specific methods to faciltate access
		public synchronized native int getDataUShort(short index);
		public synchronized native short getDataSByte(short index);
		public synchronized native long getDataUInt(short index);
		public synchronized native long getDataULong(short index);

		public synchronized native boolean isEnabled(short index);
		public synchronized native boolean isWriteProtected();

		//is tag an array variable
		public synchronized native boolean isArray();

		// number of array dimensions
		public synchronized native short getNumDimensions();

		// number of elements in specified dimension 1..N
		public native synchronized long getSizeOfDimension(short index);

		public synchronized native short getDimLowerBound(short index);
		public synchronized native short getDimUpperBound(short index);

        /**
         * Eight fixed-arity variants taking one to eight indices; each returns a long, the type
         * that getOneValue and putOneValue take as their element number.
         */
        public synchronized native long calculateIndex1(short index1);
			
        public synchronized native long calculateIndex2(short index1,short index2);
			
        public synchronized native long calculateIndex3(short index1,short index2,short index3);
			

        public synchronized native long calculateIndex4(short index1,short index2,short index3,short index4);
			
        public synchronized native long calculateIndex5(short index1,short index2,short index3,short index4,short index5);
			
        public synchronized native long calculateIndex6(short index1,short index2,short index3,short index4,short index5,short index6);
			
        public synchronized native long calculateIndex7(short index1,short index2,short index3,short index4,short index5,short index6,short index7);
			
        public synchronized native long calculateIndex8(short index1,short index2,short index3,short index4,short index5,short index6,short index7,short index8);
			
		// get data quality of individual array elements
		public synchronized native short getOneDataQuality(long index, short quality);

		//get element datatype
		public synchronized native short getElementDataType();

		// get value of single array element
		public synchronized native Object getOneValue(long elementNumber, short type);

		// these need to return array values: return value is expected to be a byte array.
		public synchronized native Object getArrayValues(
			long initialElement, 
			long numberOfValuesToGet, 
			short arrayType);
		public synchronized native short putDataQuality(short newQuality, short quality);
		/**
		 * Alias for putDataQuality; this wrapper takes no lock itself, and the native call it
		 * makes does.
		 */
		public short setDataQuality(short newQualityIndex, short quality)
		{
			return putDataQuality(newQualityIndex, quality);
		}

		public synchronized native short putDataBoolean(short index, boolean value);
		public synchronized native short putDataDouble(short index, double value);
		public synchronized native short putDataFloat(short index, float value);
		public synchronized native short putDataByte(short index, byte value);
		public synchronized native short putDataShort(short index, short value);
		public synchronized native short putDataInt(short index, int value);
		public synchronized native short putDataLong(short index, long value);
		public synchronized native short putData(short index, Object value);
		/**
		 * Alias for putData; the lock is taken by the native call, not here.
		 */
		public short setData(short index, Object value)
		{
			return putData(index, value);
		}
		
		public synchronized native short setEnable(short index, boolean enabled);
		public synchronized native short setWriteProtect(short index, boolean enabled);

		// put data qualities in individual array elements
		//  putOneDataQuality(Long newQuality,Quality quality)
		public synchronized native short putOneDataQuality(long newQuality, short quality, short index);

		// set or put singe array value with specific datatype
		// (Set datatype can be 1... 13 -> see Set Values for description)
		//  putOneValue(Long initialElement,Long setDataType(1-13),Object data)
		public synchronized native short putOneValue(long initialElement, short setDataType, Object data);
		/**
		 * Alias for putOneValue with the same argument order.
		 */
		public short setOneValue(long initialElement, short setDataType, Object data)
		{
			return putOneValue(initialElement, setDataType, data);
		}

		// set array elements with one high speed call. 
		// putArrayValues ( initialElement, numberOfValues, setDataType(1-13), Object data)
		public synchronized native short putArrayValues(long initialElement, long numberOfValues, short setDataType, Object data);

		/**
		 * Alias for putArrayValues with the same argument order.
		 */
		public short setArrayValues(long initialElement, long numberOfValues, short setDataType, Object data)
		{
			return putArrayValues(initialElement, numberOfValues, setDataType, data);
		}
		
		// write  value to server myTag.[1].writeTag();
		public synchronized native short writeTag();

		//destructor
		protected synchronized native void deleteDataTag();

		// asynchronous functions.
		public synchronized native short readTagAsync();
		public synchronized native short continueReadTag();

		public synchronized native short writeTagAsync();
		public synchronized native short continueWriteTag();

		public synchronized native short writeBit(short bitNumber, boolean bitState);
		public synchronized native short writeBitAsync(short bitNumber, boolean bitState);
		public synchronized native short continueWriteBit(short bitNumber, boolean bitState);

		public synchronized native short enableTag();
		public synchronized native short enableTagAsync();
		public synchronized native short continueEnableTag();

		public synchronized native short disableTag();
		public synchronized native short disableTagAsync();
		public synchronized native short continueDisableTag();	
	} // ends inner class DataTag
	
	
	/**
	 * Shared base for the three list kinds: each subclass constructor stores the native list
	 * handle in handle, and the Java wrappers turn a tag handle of 0 into a null DataTag. The
	 * natives synchronize on the list object, and new DataTag(...) here binds each tag to the
	 * list's enclosing API instance.
	 */
	public abstract class AbstractDataTagList
	{


		/**
		 * _addDataTag is the overridable hook: addDataTag and addNewDataTag both go through it,
		 * which lets ServerDataTagList turn plain additions off.
		 */
		public synchronized native long _addDataTag(String name);
		public long addDataTag(String name) { return _addDataTag(name); }
		public synchronized native short removeDataTag(long dataTag);
		public synchronized native short readTagList();
		public synchronized native short continueReadTagList();
		public synchronized native boolean isDTLReadInProgress();

		public synchronized native void resetList();
		/**
		 * The Java object holds only handle, so any iteration position used by reset, next and
		 * current calls is kept outside Java.
		 */
		public synchronized native long _nextTag();
		public synchronized native long _currentTag();
		public long nextTag() { return _nextTag(); }
		public long currentTag() { return _currentTag(); }		
		public synchronized native void resetChangedList();
		public synchronized native long _nextChangedTag();
		public synchronized native long _currentChangedTag();
		public long nextChangedTag() { return _nextChangedTag(); }
		public long currentChangedTag() { return _currentChangedTag(); }		

		public synchronized native void removeFromChangedList(long dataTag);
		public synchronized native void purgeChangedList();		
		public synchronized native long findDataTagHandle(String name);
		public synchronized native void deleteDataTagList();
		
		// wrap handles in DataTag objects, null for a zero handle
		public DataTag addNewDataTag(String name)
		{
			long dataTagHandle = addDataTag( name );
			return ( dataTagHandle == 0 ? null : new DataTag( dataTagHandle) );
		}
		
		public short removeDataTag(DataTag dataTag)
		{
			// A null tag or a zero-handle tag returns ER_InvalidParameter (253) without a native
			// call; otherwise the call resolves to the native long overload, not to this method.
			return 
			   ( (dataTag == null || dataTag.dataTag == 0 ) 
				 ? ER_InvalidParameter 
				 : removeDataTag( dataTag.dataTag ) );	
		}
		
		public DataTag nextDataTag()
		{
			long dataTagHandle = nextTag();
			return ( dataTagHandle == 0 ? null : new DataTag( dataTagHandle) );
		}
		public DataTag currentDataTag()
		{
			long dataTagHandle = currentTag();
			return ( dataTagHandle == 0 ? null : new DataTag( dataTagHandle) );
		}
		public DataTag nextChangedDataTag()
		{
			long dataTagHandle = nextChangedTag();
			return ( dataTagHandle == 0 ? null : new DataTag( dataTagHandle) );
		}
		public DataTag currentChangedDataTag()
		{
			long dataTagHandle = currentChangedTag();
			return ( dataTagHandle == 0 ? null : new DataTag( dataTagHandle) );	
		}
		
		/**
		 * A null argument throws NullPointerException at isNull; a tag with a zero handle is
		 * ignored.
		 */
		public void removeFromChangedList(DataTag dataTag)
		{
			if (!dataTag.isNull()) { removeFromChangedList(dataTag.dataTag); }
		}
		/**
		 * Looks the name up through findDataTagHandle and wraps a non-zero result; a result of 0
		 * gives null.
		 */
		public DataTag findDataTagHamdle(String name)
		{
			long dataTagHandle = findDataTagHandle(name);
			return ( dataTagHandle == 0 ? null : new DataTag( dataTagHandle) );
		}
		
		/**
		 * Zero until a subclass constructor stores the native create result; isNull then reports
		 * whether that call returned 0.
		 */
		protected long handle = 0;
		public boolean isNull()
		{
			return (handle == 0 );
		}
		public long getHandle()
		{
			return handle;
		}
		
	} // end Abstract List
	
	/**
	 * Each call creates a new native list through DataTagList's constructor.
	 */
	public DataTagList getDataTagList() { return new DataTagList(); }
	public class DataTagList extends AbstractDataTagList
	{
		public synchronized native long createDataTagList();
		public DataTagList()
		{
			// The native create call runs during construction, and its result, possibly 0, becomes
			// the list handle.
			handle = createDataTagList();
		}
	
	}
	public synchronized native short initializeDirectoryServices(String configPath);
	public synchronized native void shutDownDirectoryServices();
	public synchronized native short initializeDataServices(String configPath);
	public synchronized native void shutDownDataServices();
	public synchronized native short collectMBusModules();
	public synchronized native short collectMBusModulesAsync();
	public synchronized native short continueCollectMBusModules();
	public synchronized native short resetMBusModules();
	public synchronized native long nextMBusModule();
	public class AsyncDataTagList extends AbstractDataTagList
	{
		public synchronized native long createAsyncDataTagList();
		public AsyncDataTagList()
		{
			handle = createAsyncDataTagList();
		}	
	}
	/**
	 * Tags are added with a type through addServerDataTag; the inherited addDataTag and
	 * addNewDataTag give 0 and null here because _addDataTag is overridden.
	 */
	public class ServerDataTagList extends AbstractDataTagList
	{
		public synchronized native long createServerDataTagList();
		/**
		 * This native overload takes the list handle explicitly, unlike the other list natives,
		 * which take no list argument.
		 */
		public synchronized native long addServerDataTag(long dataTagList, String name, short type);
		public ServerDataTagList()
		{
			handle = createServerDataTagList();
		}
		/**
		 * Wraps the native result, and a handle of 0 becomes null, as in the base-class wrappers.
		 */
		public DataTag addServerDataTag( String name, short type)
		{
			long dataTagHandle = _addServerDataTag( name, type );
			return ( dataTagHandle == 0 ? null : new DataTag( dataTagHandle) );
		}
		/**
		 * Returns 0 without any native call, so addNewDataTag on a server list always returns
		 * null.
		 */
		@Override
		public long _addDataTag(String name)  // avoid client using this
		{
			return 0; 
		}
		/**
		 * Passes this list's stored handle; a list whose create call returned 0 passes 0.
		 */
		public long _addServerDataTag( String name, short type)
		{
			return addServerDataTag( handle, name, type );
		}
	}
	/**
	 * Wraps the raw handle from nextMBusModule; 0 becomes null.
	 */
	public DirectoryEntry nextMBusModuleDE()
	{
		long directoryEntryHandle = nextMBusModule();
		return ( directoryEntryHandle == 0 ? null : new DirectoryEntry( directoryEntryHandle) );
	}	
	/**
	 * Wraps any raw directory handle, such as one returned by nextIOBusModule, giving null for 0.
	 */
	public DirectoryEntry newDirectoryEntry( long handle)
	{
		return ( handle == 0 ? null : new DirectoryEntry( handle) );
	}	
	public synchronized native long goToMbusModuleName(String name);
	/**
	 * Same zero-to-null wrapping as nextMBusModuleDE, applied to a lookup by module name.
	 */
	public DirectoryEntry goToMbusModuleNameDE(String name)
	{
		long directoryEntryHandle = goToMbusModuleName(name);
		return ( directoryEntryHandle == 0 ? null : new DirectoryEntry( directoryEntryHandle) );		
	}
	public synchronized native short collectIOBusModules();
	public synchronized native short collectIOBusModulesAsync();
	public synchronized native short continueCollectIOBusModules( );
	/**
	 * These IO-bus natives take a directory-entry handle, the value that DirectoryEntry.getHandle
	 * returns.
	 */
	public synchronized native short resetIOBusModules(long directoryEntryModule);
	public synchronized native long nextIOBusModule(long directoryEntryModule);
	public synchronized native void setAPITimeSyncPeriod(long seconds);	
	public synchronized native void setAPITimeSyncTolerance(long milliseconds);
	public synchronized native boolean sendAPITimeSetMessage( long hour, long min, long sec );
	public synchronized native boolean sendAPITimeSyncMessage( long hour, long min, long sec );
	/**
	 * Holds one directory handle. Each no-argument getter passes it to the native overload of the
	 * same name, and those overloads are public, so they also accept any other handle; the natives
	 * synchronize on the entry object.
	 */
	public class DirectoryEntry
	{	
		protected long handle = 0;
		public long getHandle() { return handle; }
		
		public boolean isNull()
		{
			return (handle == 0);
		}
		
		/**
		 * Accepts 0 without complaint; the outer factory methods return null instead of building
		 * such an entry.
		 */
		public DirectoryEntry( long handle)
		{		
			this.handle = handle;
		}
	
		/**
		 * The unqualified calls in these getters resolve to the long overloads declared further
		 * down in this class.
		 */
		public short getNodeNumber(){ return getNodeNumber( handle); }
		public short getRackNumber(){ return getRackNumber( handle); }
		public short getSlotNumber(){ return getSlotNumber( handle); }
		public short getResourceNameLength(){ return getResourceNameLength( handle); }
		public String getResourceName(){ return getResourceName( handle); }
		public String getHardwareRevision(){ return getHardwareRevision( handle); }
		public String getOSRevision(){ return getOSRevision( handle); }
		public String getROMRevision(){ return getROMRevision( handle); }
		public String getModuleSpecifier(){ return getModuleSpecifier( handle); }
		public short getModuleTypeCode(){ return getModuleTypeCode( handle); }
		public short getProductTypeCode(){ return getProductTypeCode( handle); }
		public boolean isSystemLoaded(){ return isSystemLoaded( handle); }
		public boolean isConfigured(){ return isConfigured( handle); }
		public boolean isInstalled(){ return isInstalled( handle); }
		public boolean isLocalOK(){ return isLocalOK( handle); }
		public boolean isSystemOK(){ return isSystemOK( handle); }
		public boolean isRedundant(){ return isRedundant( handle); }
		public boolean isPrimary(){ return isPrimary( handle); }
		public boolean isMBusModule(){ return isMBusModule( handle); }
		public boolean isOverTemp(){ return isOverTemp( handle); }
		public long getConfigTime(){ return getConfigTime( handle); }
		public long getNumClass1Errors(){ return getNumClass1Errors( handle); }
		public long getNumClass2Errors(){ return getNumClass2Errors( handle); }
		public long getNumClass3Errors(){ return getNumClass3Errors( handle); }
		public long getNumClass4Errors(){ return getNumClass4Errors( handle); }		
		public long getFirstError(){ return getFirstError( handle); }
		public long getSecondError(){ return getSecondError( handle); }		
		public boolean syncSystemTime(){ return syncSystemTime( handle); }	

		
		public synchronized native short getNodeNumber( long directoryEntryModule );
		public synchronized native short getRackNumber( long directoryEntryModule );
		public synchronized native short getSlotNumber( long directoryEntryModule );
		
		public synchronized native short getResourceNameLength( long directoryEntryModule );		
		public synchronized native String getResourceName( long directoryEntryModule );	
		public synchronized native String getHardwareRevision( long directoryEntryModule );
		public synchronized native String getOSRevision( long directoryEntryModule );
		public synchronized native String getROMRevision( long directoryEntryModule );
		public synchronized native String getModuleSpecifier( long directoryEntryModule );
	
		public synchronized native short getModuleTypeCode( long directoryEntryModule );
		public synchronized native short getProductTypeCode( long directoryEntryModule );
		
		public synchronized native boolean isSystemLoaded( long directoryEntryModule ); 
		public synchronized native boolean isConfigured( long directoryEntryModule ); 
		public synchronized native boolean isInstalled( long directoryEntryModule ); 
		public synchronized native boolean isLocalOK( long directoryEntryModule ); 
		public synchronized native boolean isSystemOK( long directoryEntryModule ); 
		public synchronized native boolean isRedundant( long directoryEntryModule ); 
		public synchronized native boolean isPrimary( long directoryEntryModule );
		public synchronized native boolean isMBusModule( long directoryEntryModule );
		public synchronized native boolean isOverTemp( long directoryEntryModule );
		
		
		public synchronized native long getConfigTime( long directoryEntryModule );
		public synchronized native long getNumClass1Errors( long directoryEntryModule );
		public synchronized native long getNumClass2Errors( long directoryEntryModule );
		public synchronized native long getNumClass3Errors( long directoryEntryModule );
		public synchronized native long getNumClass4Errors( long directoryEntryModule );
		public synchronized native long getFirstError( long directoryEntryModule );
		public synchronized native long getSecondError( long directoryEntryModule );
		public synchronized native boolean syncSystemTime( long directoryEntryModule );

	}  // end class DirectoryEntry
	
	
	public static void pln(String message) { System.out.println(message); }
	/**
	 * Builds an instance directly, bypassing getAPI, and prints the native version label. catch
	 * (Exception) takes the RuntimeException from a failed initializeAPI, but Errors such as
	 * UnsatisfiedLinkError are not Exceptions and end main.
	 */
	public static void main(String[] args)
	{
		APACS_Plus_API api = null;

		try
		{
			api = new APACS_Plus_API();
		}
		catch (Exception ee)
		{
			pln("Exception:" + ee);
			ee.printStackTrace();
		}
		// api stays null when the constructor threw, so getVersionLabel is called only after a
		// construction that completed.
		if (api != null)
		{
			pln("Version :" + api.getVersionLabel());
		}
		
	} // end main

}
