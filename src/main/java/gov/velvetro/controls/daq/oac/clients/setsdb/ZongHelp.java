package gov.velvetro.controls.daq.oac.clients.setsdb;

import gov.velvetro.controls.daq.acquire.DataAcquisitionInterface;
import gov.velvetro.controls.daq.acquire.PrivilegeFactory;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.db.DbServer;

import java.net.InetAddress;
import java.rmi.Naming;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * ZongHelp 
 * Time conversion, property and connection helper functions 
	
 */

public class ZongHelp implements DbServer.Constants {

	// converts VMS timestamp to Java Date object
	public static Date VMSTimeToJavaDate(byte[] VMSBytesTime) {
		// Input must be exactly 8 bytes; any other length returns null. A null array throws
		// NullPointerException.
		if (VMSBytesTime.length != 8)
			return null;

		// Bytes are little-endian: index 0 is least significant, and & 0xFF stops sign extension.
		// {0x10, 0x27, 0, ...} gives t = 10000.
		long t = 0;
		for (int i = VMSBytesTime.length - 1; i >= 0; i--) {
			t = t << 8 | (VMSBytesTime[i] & 0xFF);
		}
		// The raw value counts 100 ns units, so dividing by 10000 yields milliseconds: t = 10000
		// is 1 ms.
		long javaTime = t / 10000;
		Date d = new Date(javaTime - VMS_TIMESTAMP_OFFSET);
		TimeZone tz = TimeZone.getDefault();

		// Work on a copy so the hour adjustment never alters the shared static offset.
		long VMS_TIMESTAMP_OFFSET_ = VMS_TIMESTAMP_OFFSET;

		// adjust for Daylight Savings Time (if necessary)
		if (!tz.inDaylightTime(d)) {
			// Daylight time is judged from the decoded timestamp (d). Outside daylight time the
			// subtracted offset shrinks by 3600000 ms, so the result is one hour later.
			VMS_TIMESTAMP_OFFSET_ -= 3600000L;
		}

		javaTime -= VMS_TIMESTAMP_OFFSET_;
		return new Date(javaTime);

	}

	// converts LINEX timestamp to Java Date object
	public static Date LinexVMSTimeToJavaDate(byte[] VMSBytesTime) {
		// Same 8-byte little-endian decoding as VMSTimeToJavaDate. Here the offset is added, so
		// outside daylight time the result comes out one hour earlier.
		if (VMSBytesTime.length != 8)
			return null;

		long t = 0;
		for (int i = VMSBytesTime.length - 1; i >= 0; i--) {
			t = t << 8 | (VMSBytesTime[i] & 0xFF);
		}
		long javaTime = t / 10000;
		Date d = new Date(javaTime + LINEX_TIMESTAMP_OFFSET);
		TimeZone tz = TimeZone.getDefault();

		long LINEX_TIMESTAMP_OFFSET_ = LINEX_TIMESTAMP_OFFSET;

		// adjust for Daylight Savings Time (if necessary)
		if (!tz.inDaylightTime(d)) { // handle daylight savings adjustment
			LINEX_TIMESTAMP_OFFSET_ -= 3600000L;
		}

		javaTime += LINEX_TIMESTAMP_OFFSET_;
		return new Date(javaTime);

	}

	// converts java time to VMS time in byte[] format
	public static byte[] javaDateToVMSTime(String dateStr) {
		// This local constant shadows the static field of the same name. Calendar months are
		// zero-based (12 - 1 is December). Both dates are taken in the default time zone.
		final long VMS_TIMESTAMP_OFFSET = ((new GregorianCalendar(1969, 12 - 1, 31, 19, 0, 0))
				.getTime().getTime() - (new GregorianCalendar(1858, 11 - 1, 17, 0, 0, 0)).getTime().getTime());

		// A new formatter is built per call, and the string is parsed in the default time zone. On
		// a parse failure the stack trace is printed and the 8 bytes stay zero.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		byte[] VMSBytes = new byte[8];

		try {
			long myVMSTime = ((formatter.parse(dateStr)).getTime() + VMS_TIMESTAMP_OFFSET);
			// Milliseconds back to 100 ns units, the inverse of the divide in VMSTimeToJavaDate.
			myVMSTime *= 10000;

			// Writes little-endian, least significant byte first, matching the decoders' byte
			// order.
			for (int i = 0; i <= VMSBytes.length - 1; i++) {
				VMSBytes[i] = (byte) (myVMSTime & 0xFF);
				myVMSTime = myVMSTime >> 8;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return VMSBytes;
	}

	/**
	 * Splits the long into 8 little-endian bytes, so the decoder reassembles the same value. The
	 * array is always 8 long, so the length check never returns null here.
	 */
	public static Date VMSlongToJavaDate(long t) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (t & 0xFF);
			t = t >> 8;
		}

		return VMSTimeToJavaDate(b);
	}

	// Gets the property name for a property index
	public static String getPropName(int id) {
		// Unknown indexes return "". "PRSET " is space-padded to six characters. Index 20 is known
		// here but not in SvrSettings.propText.
		switch (id) {
		case 0:
			return "PRNULL";
		case 1:
			return "PRANAB";
		case 2:
			return "PRAATX";
		case 3:
			return "PRBCTL";
		case 4:
			return "PRBSTS";
		case 5:
			return "PRDABL";
		case 6:
			return "PRDATX";
		case 7:
			return "PRESTS";
		case 8:
			return "PRETXT";
		case 9:
			return "PRFMLY";
		case 10:
			return "PRNAME";
		case 11:
			return "PRNODE";
		case 12:
			return "PRREAD";
		case 13:
			return "PRSET ";
		case 14:
			return "PRSIBL";
		case 15:
			return "PRTEXT";
		case 16:
			return "PREMC"; // Event Message Code
		case 17:
			return "PRSAVE"; // Save/restore info
		case 18:
			return "PRVMDI"; // Virtual Machine
		case 19:
			return "PRPMSK"; // Property MaSK
		case 20:
			return "PRBROK"; // Device Broken
		default:
			return "";
		}

	}

	// method to return a text description of properties
	public static String getPropertyDescription(int id) {
		// Same index range as getPropName; unknown indexes return "".
		switch (id) {
		case 0:
			return "Null Property";
		case 1:
			return "ANalog Alarm";
		case 2:
			return "Analog Alarm TeXt";
		case 3:
			return "Basic ConTroL";
		case 4:
			return "Basic StaTuS";
		case 5:
			return "Digital Alarm";
		case 6:
			return "Digital Alarm TeXt";
		case 7:
			return "Extended STatuS";
		case 8:
			return "Extended info TeXT";
		case 9:
			return "FaMiLY / SSDR";
		case 10:
			return "Device Name";
		case 11:
			return "Source NODE";
		case 12:
			return "Device READings";
		case 13:
			return "Device SETting";
		case 14:
			return "SIBLing devices";
		case 15:
			return "Descriptive TEXT";
		case 16:
			return "Event Message Code";
		case 17:
			return "Save/restore info";
		case 18:
			return "Virtual Machine";
		case 19:
			return "Property MaSK";
		case 20:
			return "Device BROKen";
		default:
			return "";
		}

	}
	
	// PRIVATE fields

	private static Calendar clinkCalendar = Calendar.getInstance();
	/**
	 * clear() zeroes the time-of-day fields first. Without it, set() would keep the current hour,
	 * minute, second and millisecond. Month 0 is January, and the time zone is the default one.
	 */
	static
	{
	    //1972 January 1
	    clinkCalendar.clear();
	    clinkCalendar.set(1972, 0, 1);
	}
	
	public static final short NO_JOB_RIGHT   = 0;
	public static final short JOB_READ   = 1;
	public static final short JOB_SET   = 2;

	// Property indexes
	public static final int PRNULL = 0;
	public static final int PRANAB = 1;
	public static final int PRAATX = 2;
	public static final int PRBCTL = 3;
	public static final int PRBSTS = 4;
	public static final int PRDABL = 5;
	public static final int PRDATX = 6;
	public static final int PRESTS = 7;
	public static final int PRETXT = 8;
	public static final int PRFMLY = 9;
	/**
	 * Same value as PRFMLY, so both names refer to index 9.
	 */
	public static final int PRSSDR = 9;
	public static final int PRNAME = 10;
	public static final int PRNODE = 11;
	public static final int PRREAD = 12;
	public static final int PRSET = 13;
	public static final int PRSIBL = 14;
	public static final int PRTEXT = 15;
	public static final int PREMC = 16;
	public static final int PRSAVE = 17;
	public static final int PRVMDI = 18;
	public static final int PRPMSK = 19;
	public static final int PRBROK = 20;

	// Counter that records total number of DAE connection attempts.
	public static int numConnectTry = 0;

	// Counter that records number of unsuccessful DAE connection attempts.
	public static int numConnectFail = 0;

	// If set, forces RMI to connect to a specific DAE. If not set, then the
	// local host is assumed.
	private static String forceDAE = null;

	// Clients debug flag. Set to true to debug classes (messages, etc)
	public static boolean classBugs = false;

	// Definition of number of milliseconds per second.
	public static final int ONE_SECOND = 1000;

	/**
	 * 60 * ONE_SECOND.
	 */
	public static final int ONE_MINUTE = 60000;

	// Reserved values for applicationStatus fields
	public static final int APP_CAN_NOT_RUN = 0;
	public static final int APP_READONLY = 1;
	public static final int APP_SET_RUN = 2;

	// Reserved values for privilegeStatus fields
	public static final int APP_PRIVILEGE_ACTIVE = 0;
	public static final int APP_PRIVILEGE_DELETED = 1;

	// Offset to convert vms time format to java time. OffSet is in millisecond
	private static long VMS_TIMESTAMP_OFFSET = 3506698800000L;
	private static long LINEX_TIMESTAMP_OFFSET = 788268496500L;

	// Method returns a remote connection object to the primary DAE, that is
	// the DAE on the local host, unless another DAE is given or forced to be
	// used.
	public static DataAcquisitionInterface getDAEConnection(String targetDAE) {
		if (classBugs) {
			System.out.println("ZongHelp.getDAEConnection begin");
		}
		DataAcquisitionInterface daeConnection;
		InetAddress currentNode = null;
		String hostName = null;

		try {
			// Counted before any step can fail, so numConnectTry - numConnectFail is the number of
			// successful lookups.
			numConnectTry++;
			currentNode = InetAddress.getLocalHost(); 
			// If host name isn't given, then the local machine is used
			// unless a DAE is forced.

			if (targetDAE == null)
			{
				// Precedence: an explicit targetDAE, then forceDAE, then the local host.
				if (forceDAE == null) {
					currentNode = InetAddress.getLocalHost();
				}
				else {
					currentNode = InetAddress.getByName(forceDAE);
				}
			}
			else {
				currentNode = InetAddress.getByName(targetDAE);
			}
			// The name comes from the resolved address and is used to build the RMI URL on port
			// 2005.
			hostName = currentNode.getHostName();
			daeConnection = (DataAcquisitionInterface) Naming.lookup("//"
					+ hostName + ":2005/DataAcquisition");
		} catch (Exception e) {
			// Any resolution or lookup error returns null. hostName is still null in the message
			// if resolution itself failed.
			numConnectFail++;
			System.out.println("DaqUser, DAE connection failure: " + hostName
					+ " " + e + e.getMessage());
			return null;
		}
		if (classBugs) {
			System.out.println("ZongHelp.getDAEConnection end");
		}
		return daeConnection;
	}

	
	public static Privileges getPrivilegeByUserName(String user){
		return PrivilegeFactory.getDefaultAccountPrivilege(user);
	}
	
	// method to return a TreeMap of property names and descriptions.
	// the key (Integer) is the property_index, the String[] is the property
	// name
	// and the property description
	public static TreeMap<Integer, String[]> getPropertyDescption() {
		// Keys sort ascending. PRNULL (0) is not included, so the keys run 1..20. "PRSET " and
		// "PREMC " are space-padded to six characters.
		TreeMap<Integer, String[]> tm = new TreeMap<Integer, String[]>();
		tm.put(new Integer(PRANAB), new String[] { "PRANAB", "ANalog Alarm" });
		tm.put(new Integer(PRAATX), new String[] { "PRAATX",
				"Analog Alarm TeXt" });
		tm.put(new Integer(PRBCTL), new String[] { "PRBCTL",
				"Basic ConTroL" });
		tm.put(new Integer(PRBSTS), new String[] { "PRBSTS",
				"Basic StaTuS" });
		tm.put(new Integer(PRDABL), new String[] { "PRDABL",
				"Digital Alarm" });
		tm.put(new Integer(PRDATX), new String[] { "PRDATX",
				"Digital Alarm TeXt" });
		tm.put(new Integer(PRESTS), new String[] { "PRESTS",
				"Extended STatuS" });
		tm.put(new Integer(PRETXT), new String[] { "PRETXT",
				"Extended info TeXT" });
		tm.put(new Integer(PRFMLY), new String[] { "PRFMLY", "FaMiLY / SSDR" });
		tm.put(new Integer(PRNAME), new String[] { "PRNAME", "Device Name" });
		tm.put(new Integer(PRNODE), new String[] { "PRNODE", "Source NODE" });
		tm.put(new Integer(PRREAD), new String[] { "PRREAD", "Device READings" });
		tm.put(new Integer(PRSET), new String[] { "PRSET ", "Device SETting" });
		tm.put(new Integer(PRSIBL), new String[] { "PRSIBL", "SIBLing devices" });
		tm.put(new Integer(PRTEXT), new String[] { "PRTEXT",
				"Descriptive TEXT" });
		tm.put(new Integer(PREMC), new String[] { "PREMC ",
				"Event Message Code" });
		tm.put(new Integer(PRSAVE), new String[] { "PRSAVE",
				"Save/restore info" });
		tm.put(new Integer(PRVMDI), new String[] { "PRVMDI", "Virtual Machine" });
		tm.put(new Integer(PRPMSK), new String[] { "PRPMSK", "Property MaSK" });
		tm.put(new Integer(PRBROK), new String[] { "PRBROK", "Device BROKen" });

		return tm;
	}

	/**
	 * Returns 0 when s cannot be parsed, including null or an invalid radix, so a failure looks
	 * the same as "0".
	 */
	public static int StringToInt(String s, int radix) {
		int i = 0;
		try {
			i = Integer.parseInt(s, radix);
		} catch (NumberFormatException e) {
			System.out.println(s + "is not in int.");
		}
		return i;
	}

	/** getClinks
	 *  @return number of seconds since 1 January 1972
	 */
	public static int getClinks() {
		long ms = clinkCalendar.getTimeInMillis();
		long c = System.currentTimeMillis();
		
	    // Seconds since local midnight on 1 January 1972. 86400000 ms past that point gives 86400.
	    return (int)((c-ms)/1000);
	}

}
