/*
 * Handles one incoming request per instance: run reads a short type code from the message and
 * dispatches on it, and most codes answer through the connection either with a status only or with
 * a data reply built by simpleReply. Logging codes 16, 18 and 19 decode names, timestamps and
 * values and pass them to the DataLoggerDisposition, returning the logger's status. Query codes 22
 * and 23 read database tables through the logger's connection while holding its lock. Backup codes
 * 20 and 21 assemble one blob across several messages in a static bucket and queue it with logIt
 * once nothing remains. Cancels and code 17 are handed to DataLoggerReturn, and all counters are
 * static, so they add up across every instance until clearStatistics.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.items.DeviceRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runnable so a request can be served on its own thread; run processes only the message given to
 * the constructor.
 */
public class DataLoggerAcnet implements Runnable {
	//	------------------
	//	static variables for debugging, and statistics
	//	------------------

	static transient boolean classBugs = false; // set to true for class debugging messages
	
	/**
	 * The counters below are static, so every instance adds to the same totals; reportStatistics
	 * reads them and clearStatistics resets them.
	 */
	private static int numTruncatedRequests = 0;
	private static int numReportStatistics = 0;
	private static int numDataLoggerRequests = 0;
	private static int numDataLoggerDevices = 0;
	private static int numCancels = 0;
	private static int numReplies = 0;
	private static int numNoSupport = 0;
	private static int numLogMany = 0;
	private static int numLogManyEntry = 0;
	private static int numLogManyError = 0;
	private static int numLogManyJava = 0;
	private static int numLogManyJavaEntry = 0;
	private static int numLogManyJavaError = 0;
	/**
	 * Text of the most recent failing entry as name, date, value and status; codes 16 and 18 both
	 * write it.
	 */
	private static String lastLogManyError = null;
	private static int numLogArray = 0;
	private static int numLogArrayEntry = 0;
	private static int numLogArrayError = 0;
	/**
	 * Text of the most recent failing code 19 call, built from the first date and the first value
	 * of the array.
	 */
	private static String lastLogArrayError = null;
	private static int numWriteBucketCheckSleep = 0;
	private static int numNoTask = 0;
	private static int numTC_19LogArrayException = 0;
	private static int numTC1RestartLists = 0;
	private static int numTC2ReturnAcnet = 0;
	private static int numTC3ReturnAlive = 0;
	private static int numTC4ShutdownDead = 0;
	private static int numTC5ReadListsDead = 0;
	private static int numTC6WriteListsDead = 0;
	private static int numTC7ReadDevicesDead = 0;
	private static int numTC8WriteDevicesDead = 0;
	private static int numTC9ListStats = 0;
	private static int numTC_10FeStatsDead = 0;
	private static int numTC_11BugsOnDead = 0;
	private static int numTC_12BugsOffDead = 0;
	private static int numTC_13ClearD43Stats = 0;
	private static int numTC_14DBNewsDead = 0;
	private static int numTC_15Log1Dead = 0;
	private static int numTC_16LogMany = 0;
	private static int numTC_17ReturnAcnetNew = 0;
	private static int numTC_18LogMany = 0;
	private static int numTC_19LogArray = 0;
	private static int numBackupCopyBegin = 0;
	private static int numBackupCopyMore = 0;
	private static int numBackupCopyMultiple = 0;
	private static int numBackupCopySingle = 0;
	/**
	 * Set only by clearStatistics, so reportStatistics shows it only after the first clear.
	 */
	private static Date lastClearedStatistics = null;
	
	//	------------------
	//	instance variables
	//	------------------
	
	private final AcnetMessage msg;
	/**
	 * Header of the request being served; every reply and the cancel hand-off are addressed with
	 * it.
	 */
	private final AcnetHeader acnetHeader;
	private final AcnetConnection acnetConnection;
	/**
	 * May be null; run then answers every non-cancel request with status -8447 after reading the
	 * type code.
	 */
	private final DataLoggerDisposition logger;
	
	// used for DAE function 20 and 21 which are used to back up archive data
	private static DataLoggerQueuedWriteBucket backupFixMySQLBucket = null;

//
//	constructor
//

public DataLoggerAcnet(
		final AcnetHeader acnetHeader,
		final AcnetMessage msg,
		final AcnetConnection acnetConnection,
		final DataLoggerDisposition logger
		) {
	// Only stores its arguments; all decoding happens in run, which reads the type code with its
	// first getNextShort, so the message must not be read from before run.
	this.acnetConnection = acnetConnection;
	this.acnetHeader = acnetHeader;
	this.msg = msg;
	this.logger = logger;
	
	if (classBugs) {
		// The node lookup runs only with debugging on and is skipped otherwise.
		AcnetNodeInfo nodeInfo = AcnetNodeInfo.get(acnetHeader.getSourceTrunk(), acnetHeader.getSourceNode());
		System.out.println("DataLoggerAcnet, info: " + nodeInfo);
	}
}

// ---------------
//  getUpperCaseString
// ---------------

String getUpperCaseString(AcnetMessage msg, int length) {
	// Reads exactly length bytes from the current position and decodes them with the platform
	// default charset, then upper-cases and trims; the read position advances by length even when
	// trimming shortens the result.
	byte [] tmpBytes = new byte[length];
	msg.getNextBytes(tmpBytes, length);
	return new String(tmpBytes).toUpperCase().trim();
}

// ---------------
//  run
// ---------------

@Override
public void run() {
	// Minimum request size for the truncation check below.
	final int maskReference = 0;
	
	// The thread is renamed and the name is not restored when run returns.
	Thread.currentThread().setName("DataLoggerAcnet");

	// A cancel is dispatched before the request counter and before the type code is read, so
	// cancels are not counted in numDataLoggerRequests and their body is not read.
	if (acnetHeader.isCancel()) {
		if (classBugs) {
			System.out.println("DataLoggerAcnet, cancel from " + acnetHeader);
		}
		cancelRequest();
		return;
	}
	
	numDataLoggerRequests++;
	
	int errorCode = 0;
	AcnetMessage reply = null;
	// Called with the requester's trunk and node on every non-cancel path before any reply is
	// sent.
	AcnetNodeTables.setBigMes(acnetHeader.getSourceTrunk(), acnetHeader.getSourceNode());
		
	// -------- check for truncated request 

	if (msg.getMessageSize() < maskReference) {
		numTruncatedRequests++;
		if (classBugs) {
			System.out.println("DataLoggerAcnet, sending error DAE_LMBRJK_TRUNCATED");
		}
		errorCode = -8382; /* DAE_LMBRJK_TRUNCATED */	
		acnetConnection.sendReply(acnetHeader, errorCode, null, 0, 0, false);
		return;
	}

	// The type code is the first short; every case then reads its fields strictly in the order the
	// sender wrote them, so adding or reordering a read shifts every later field.
	short tc = msg.getNextShort();

	// ----------------------- no logger, no task to handle the request
	if (logger == null) {
		if (classBugs) {
			System.out.println("DataLoggerAcnet, null logger, tc: " + tc + ", from: " + acnetHeader);
		}
		
		// Without a logger no code can be served, so the reply is status -8447 with no data
		// whatever the code was.
		numNoTask++;
		acnetConnection.sendReply(acnetHeader, -8447, null, 0, 0, false);
		return;
	}

	// Cases ending in simpleReply send header status 0 with data; cases calling sendReply with a
	// null buffer send a status only.
	switch (tc){
	case 1: // names disposition restart
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, names, tc 1");
		}
		
		numTC1RestartLists++;
		
		// restart the logger lists
		logger.restartLists();

		// indicate successful return with sts == 0
		msg.putNextShort((short)0);
		// Replies with the first four bytes of the request buffer, into which the zero status was
		// just put.
		simpleReply(msg, 4);
		return;
	}

	case 3: // alive disposition
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, alive, tc 3");
		}
		numTC3ReturnAlive++;
		
		// Layout fills the 20 bytes exactly: status and current rate as two shorts (4 bytes), then
		// four ints (16 bytes), of which the second holds the start time and the fourth the
		// restart time in seconds and the others are zero.
		int length = 20;
		reply = new AcnetMessage(length);
		reply.putNextShort((short)0); // sts_ok
		reply.putNextShort((short)logger.getCurrentRate());
		reply.putNextInt(0);
		// Milliseconds are divided by 1000 and narrowed to int, e.g. 5432 ms gives 5 s.
		int currentTimeSeconds = (int)(logger.getStartTime().getTime()/1000);
		reply.putNextInt(currentTimeSeconds);
		reply.putNextInt(0);
		currentTimeSeconds = (int)(logger.getRestartTime().getTime()/1000);
		reply.putNextInt(currentTimeSeconds);

		simpleReply(reply, length);
		
		return;
	}

	case 4: // shutdown
	case 11: // turn bugs on
	case 12: // turn bugs off
	{
		// Codes 4, 11 and 12 share one path: each bumps its own counter, then all answer -8638
		// with no data, the same status the default branch gives unknown codes.
		if (tc == 4) {
			if (classBugs) {
				System.out.println("DataLoggerAcnet, shutdown, tc 4");
			}
			numTC4ShutdownDead++;
		}
		else if (tc == 11) {
			if (classBugs) {
				System.out.println("DataLoggerAcnet, bugson, tc 11");
			}
			numTC_11BugsOnDead++;
		}
		else if (tc == 12) {
			if (classBugs) {
				System.out.println("DataLoggerAcnet, bugsoff, tc 12");
			}
			numTC_12BugsOffDead++;
		}
		
		// dead tc's are answered as not supported
		
		errorCode = -8638;
		numNoSupport++;
		acnetConnection.sendReply(acnetHeader, errorCode, null, 0, 0, false);
		return;
	}

	case 5: // readdlg
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, readdlg, tc 5");
		}
		
		numTC5ReadListsDead++;
		
		// The reply is 854 bytes long but only the leading status short is written here.
		final int DAE_REPLY_MESSAGE_SIZE = 854;
	
		reply = new AcnetMessage(DAE_REPLY_MESSAGE_SIZE);
		reply.putNextShort((short)0); // sts_ok
		simpleReply(reply, DAE_REPLY_MESSAGE_SIZE);
		return;
	}

	case 6: // writedlg
		if (classBugs) {
			System.out.println("DataLoggerAcnet, writedlg, tc 6");
		}
		numTC6WriteListsDead++;
		// Codes 6, 7 and 8 each put the zero status into the request buffer and return its first
		// two bytes.
		msg.putNextShort((short)0); // sts_ok
		simpleReply(msg, 2);
		break;

	case 7: // readdev
		if (classBugs) {
			System.out.println("DataLoggerAcnet, readdev, tc 6");
		}
		numTC7ReadDevicesDead++;
		msg.putNextShort((short)0); // sts_ok
		simpleReply(msg, 2);
		break;

	case 8: // writedev
		if (classBugs) {
			System.out.println("DataLoggerAcnet, writedev, tc 8");
		}
		numTC8WriteDevicesDead++;
		msg.putNextShort((short)0); // sts_ok
		simpleReply(msg, 2);
		break;

	case 9: // clgstats
		if (classBugs) {
			System.out.println("DataLoggerAcnet, clgstats, tc 9");
		}
		numTC9ListStats++;
		{
			// Reads the list number and asks the logger for its statistics as text laid out in
			// fixed 65-byte entries (33 + 32); the reply is an 8-byte header of status, list
			// number, entry size and entry count, then that text.
			short tmpListNumber = msg.getNextShort();
			short tmpEntrySize = 33 + 32;
			
			String tmpstr = logger.getD43Stats(tmpListNumber, tmpEntrySize);
			if (classBugs) {
				System.out.println("DataLoggerAcnet, case 9: " + tmpstr.length() + ", " + tmpstr);
			}
			
			short reply_status = 0;
			short list_number = tmpListNumber;
			short item_size = tmpEntrySize;
			// Integer division counts whole entries only, e.g. 130 characters give 2 and 140
			// characters still give 2.
			short number_of_items = (short)(tmpstr.length()/tmpEntrySize);
			byte [] reply_data = tmpstr.getBytes();
			
			// returned size in bytes
			int size_of_reply = tmpstr.length() + 8; // size, in bytes
			
			if (size_of_reply%2 == 1) {
				size_of_reply++;
			}
			
			AcnetMessage replyMsg = new AcnetMessage(size_of_reply);
			
			replyMsg.putNextShort(reply_status);
			replyMsg.putNextShort(list_number);
			replyMsg.putNextShort(item_size);
			replyMsg.putNextShort(number_of_items);
			replyMsg.putNextBytes(reply_data, tmpstr.length());
			
			// The statistics are also dumped to file before the reply goes out.
			logger.fileDumpD43Stats();

			simpleReply(replyMsg, size_of_reply);
			
			return;
		}

	case 10: // festats
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, festats, tc 10");
		}
		numTC_10FeStatsDead++;
		
		// Always answers with two zero shorts, whatever the request held.
		reply = new AcnetMessage(4);
		reply.putNextShort((short)0); // sts_ok
		reply.putNextShort((short)0); // followed by an empty short
		simpleReply(reply, 4);
		return;
	}

	case 13: /* clrstats */
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, clrstats, tc 13");
		}
		
		numTC_13ClearD43Stats++;

		// Clears the statistics for the list number read from the request, then returns a two-byte
		// zero status from the request buffer.
		short tmpListNumber = msg.getNextShort();
		
		logger.clearD43Stats(tmpListNumber);
		
		msg.putNextShort((short)0); // sts_ok
		simpleReply(msg, 2);
		return;
	}
	
	case 14: /* dbnews */
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, dbnews, tc 14");
		}
		numTC_14DBNewsDead++;
		
		// dead tc's are answered as not supported
		errorCode = -8638;
		numNoSupport++;
		acnetConnection.sendReply(acnetHeader, errorCode, null, 0, 0, false);
		return;
	}
	case 15: /* log1 */
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, log1, tc 15");
		}
		numTC_15Log1Dead++;
		
		// dead tc's are answered as not supported
		errorCode = -8638;
		numNoSupport++;
		acnetConnection.sendReply(acnetHeader, errorCode, null, 0, 0, false);
		return;
	}
	
	case 16: /* logmany */
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, logmany, tc 16");
		}
		
		numLogMany++;
		numTC_16LogMany++;
		
		@SuppressWarnings("unused")
		boolean constantTime = false;
		constantTime = (0 != msg.getNextShort());
		// The device count is checked against the unread bytes before any allocation: with 100
		// bytes left at most 5 devices (100 / 20) are accepted, and a negative or larger count
		// gets the truncated reply.
		short ndevs = msg.getNextShort();
		// each device entry carries a 12 byte name, a 4 byte time and a 4 byte value
		if (ndevs < 0 || ndevs > bytesLeft(msg) / 20) {
			truncatedReply();
			return;
		}
		// One two-byte status per device in request order, e.g. 5 devices give a 10-byte reply.
		int replySize = ndevs * 2; // two byte status for each device;
		
		byte [] namebytes = new byte[12];
		AcnetMessage replyMsg = new AcnetMessage(replySize);
		
		for (int ii = 0; ii < ndevs; ++ii) { /* for */
			numLogManyEntry++;
			msg.getNextBytes(namebytes, 12);
			// The 12 name bytes are decoded with the default charset and trimmed of surrounding
			// blanks.
			String name = new String(namebytes).trim();
			
			if (classBugs) {
				System.out.println("DataLoggerAcnet logmany, begin substition for " + name);
			}

			// The rewrites run in this order: '>' becomes '[' plus a closing ']', so CD4> turns
			// into CD4[]; a '-' at index 1 becomes '_'; '^' becomes '|'; an unclosed '[' gets a
			// ']'; and a trailing [0] is cut off.
			if (name.indexOf('>') != -1) {
				name = name.replace('>','[');
				name += "]"; // turn CD4> into CD4[]
			}
			// replaceFirst changes only the first '-', e.g. X-AB-C becomes X_AB-C.
			if (name.charAt(1) == '-') {
				name = name.replaceFirst("-","_");
			}
			
			if (name.indexOf('^') != -1) {
				name = name.replace('^','|');
			}
			if (name.indexOf('[') != -1 && name.indexOf(']') == -1) {
				name += "]"; // turn CD4[ into CD4[]
			}
			// [0] is removed together with everything after it, e.g. CD4[0] becomes CD4.
			if (name.indexOf("[0]") != -1) {
				 name = name.substring(0, name.indexOf("[0]"));
			}

			if (classBugs) {
				System.out.println("DataLoggerAcnet logmany, end substition for " + name);
			}
			
			// The time arrives as a 4-byte count of seconds and is widened to long before
			// multiplying by 1000, so the product cannot overflow int, e.g. 86400 gives 86400000
			// ms.
			long timeStamp = ((long)(msg.getNextInt())) * 1000;
			Date date = new Date(timeStamp);

			// The value travels as the bits of a 4-byte float and is widened to double for the
			// logger.
			double d = Float.intBitsToFloat(msg.getNextInt());
			
			// Each device is logged with 0 as the status argument; a nonzero result is counted and
			// kept as the last error, and the loop still goes on to the next device.
			int status = logger.logClientReadingSettingData(name, 0, date, d);
			if (status != 0) {
				numLogManyError++;
				lastLogManyError = name + ", " + date + ", " + d + ", " + status;
			}
			if (classBugs) {
				System.out.println("DataLoggerAcnet, logMany, count: " + ndevs + ", ii: " + ii + ", " + name + ", " + date + ", " + d + ", sts: " + Integer.toHexString(status & 0xFFFF));
			}

			// Only the low 16 bits of the logger's status are returned for each device.
			replyMsg.putNextShort((short)(status&0xFFFF));
		}
		
		simpleReply(replyMsg, replySize);
		
		return;
	}
	
	case 17: /* return logged data */
	{
		numTC_17ReturnAcnetNew++;
		
		if (classBugs) {
			System.out.println("DataLoggerAcnet, return data, tc 17");
		}
		
		// Parsing and replying are left entirely to DataLoggerReturn, which gets the message with
		// its read position just past the type code.
		DataLoggerReturn.returnData(logger, acnetHeader, msg);
		
		return;
	}
	
	case 18: /* logmany Java */
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, logmany Java, tc 18");
		}
		
		numLogManyJava++;
		numTC_18LogMany++;
		
		@SuppressWarnings("unused")
		boolean constantTime = false;
		constantTime = (0 != msg.getNextShort());
		// The loop count is an int here, unlike the short count of code 16, and is checked against
		// 20 unread bytes per loop before the reply is sized.
		int loops = msg.getNextInt();
		// each loop carries at least an 8 byte date, an 8 byte value and a 4 byte status
		if (loops < 0 || loops > bytesLeft(msg) / 20) {
			truncatedReply();
			return;
		}
		// Each loop returns a full 4-byte status, e.g. 3 loops give a 12-byte reply.
		int replySize = loops * 4; // four byte status for each loop;
		AcnetMessage replyMsg = new AcnetMessage(replySize);
		
		String name = null;
		Date date = null;
		double value = 0;
		int status = 0;

		for (int ii = 0; ii < loops; ++ii) { /* for */
			numLogManyJavaEntry++;
			
			// Per loop: a name read by getNextIntString, a long millisecond date, the bits of an
			// 8-byte double, then an int status.
			name = msg.getNextIntString();
			date = new Date(msg.getNextLong());
			value = Double.longBitsToDouble(msg.getNextLong());
			status = msg.getNextInt();
			
			// The status in the message is read to keep the fields aligned, and the logger's own
			// result is what goes into the reply.
			status = logger.logClientReadingSettingData(name, 0, date, value);

			replyMsg.putNextInt(status);
			if (status != 0) {
				numLogManyJavaError++;
				// Code 18 errors share lastLogManyError with code 16 but keep their own counter.
				lastLogManyError = name + ", " + date + ", " + value + ", " + status;
			}
			if (classBugs) {
				System.out.println("DataLoggerAcnet, logMany Java, count: " + loops + ", ii: " + ii + ", " + name + ", " + date + ", " + value + ", sts: " + Integer.toHexString(status & 0xFFFF));
			}
		}
		
		simpleReply(replyMsg, replySize);
		return;
	}

	case 19: /* logArray */
	{
		if (classBugs) {
			System.out.println("DataLoggerAcnet, logarray, tc 19");
		}
		
		numLogArray++;
		numTC_19LogArray++;
		
		// Bit 0x1 means one timestamp per element, bit 0x2 selects the element-wise logger call,
		// and bit 0x4 means timestamps are 8-byte milliseconds instead of 4-byte seconds.
		int flags = msg.getNextShort();
		final int PER_ELEMENT_CHANGE_TIME = 0x1;
		final int PER_CHANNEL_CHANGE_TIME = 0x2;
		final int SUPPORTS_LONG_TIME = 0x4;
		
		boolean perElementTime = ((flags&PER_ELEMENT_CHANGE_TIME) != 0);
		boolean perChannelTime = ((flags&PER_CHANNEL_CHANGE_TIME) != 0);
		
		// For a logger whose name has this prefix the element-wise call is never used, whatever
		// the flag says.
		if (logger.getName().startsWith("QRay") && perChannelTime) {
			if (classBugs) {
				System.out.println("QRay forcing client logging to !manyArrayElements");
			}
			perChannelTime = false;
		}
		
		boolean longTime = ((flags&SUPPORTS_LONG_TIME) != 0);
		int arraySize = msg.getNextInt();
		int status = 0;
		
		int replySize = 2;
		AcnetMessage replyMsg = new AcnetMessage(replySize);
		
		// The name comes before the status and the values, so it can be rewritten without
		// disturbing the later reads.
		String name = msg.getNextIntString().trim();

		// QRay loggers log element [1034] as the plain device name
		if (logger.getName().startsWith("QRay")) {
			// Any index other than 1034 keeps the full name as read from the message.
			DeviceRequest device = new DeviceRequest(name);
			if (device.getFirstArrayIndex() == 1034) {
				name = device.getDeviceName();
				System.out.println("QRay forcing [1034] to element zero, Dana: " + name);
			}
		}

		// The sender's status is passed into the logger call below, whose result then replaces it.
		status = msg.getNextInt();
		// each array element carries at least an 8 byte value
		if (arraySize < 0 || arraySize > bytesLeft(msg) / 8) {
			truncatedReply();
			return;
		}
		// The arrays are allocated only after arraySize passed the check of 8 unread bytes per
		// element, e.g. 80 bytes left allow at most 10 elements.
		Date [] dates = new Date[arraySize];
		double [] values = new double[arraySize];
		
		if (classBugs) {
			System.out.println(
					"manyTimestamps: " + perElementTime + 
					", manyArrayElements: " + perChannelTime + 
					", longTimestamps: " + longTime + 
					", values: " + arraySize + 
					", deviceName: " + name +
					", sts: " + status +
					", flags: " + flags +
					"\r\n\thdr: " + acnetHeader + 
					"\r\n\tmsg: " + msg
					);				
		}
		
		// Counts elements rather than requests.
		numLogArrayEntry += arraySize;

		// A shared timestamp comes once, before the values, and is copied into every slot, e.g. a
		// 4-byte 60 becomes 60000 ms for all elements.
		if (!perElementTime) {
			if (longTime) {
				dates[0] = new Date(msg.getNextLong());
			}
			else {
				dates[0] = new Date(((long)(msg.getNextInt())) * 1000);
			}
		}
		
		int index = 0;
		try {
			// With per-element times each element is a timestamp followed by its 8-byte value;
			// otherwise only values follow.
			for (int ii = 0; ii < arraySize; ++ii) { /* for */
				if (perElementTime) {
					if (longTime) {
						index = ii;
						dates[index] = new Date(msg.getNextLong());
					}
					else {
						index = ii;
						dates[index] = new Date(((long)(msg.getNextInt())) * 1000);
					}
				}
				else {
					index = ii;
					dates[index] = dates[0];
				}
				values[index] = Double.longBitsToDouble(msg.getNextLong());
			}
		}
		catch (Exception e) {
			// if we have an error we should dump the inbound arguments
			numTC_19LogArrayException++;
			// A read failure dumps the decoded arguments and the stack trace, then processing
			// continues: slots not yet filled keep null dates and zero values when the arrays
			// reach the logger.
			System.out.println(
					"manyTimestamps: " + perElementTime + 
					", manyArrayElements: " + perChannelTime + 
					", longTimestamps: " + longTime + 
					", values: " + arraySize + 
					", deviceName: " + name +
					", sts: " + status +
					", flags: " + flags +
					"\r\n\thdr: " + acnetHeader + 
					"\r\n\tmsg: " + msg
					);				
			e.printStackTrace();
		}

		// Bit 0x2, unless cleared above, picks the element-wise call; otherwise
		// logClientReadingSettingArray gets the same arguments.
		if (perChannelTime) {
			status = logger.logClientReadingSettingArrayElements(name, status, dates, values);			
		}
		else {
			status = logger.logClientReadingSettingArray(name, status, dates, values);			
		}

		// The status is narrowed to a short for the 2-byte reply.
		replyMsg.putNextShort((short)status);
		if (status != 0) {
			numLogArrayError++;
			// Only the first date and the first value are kept in the error text.
			lastLogArrayError = name + ", " + dates[0] + ", " + values[0] + ", " + status;
		}
		
		simpleReply(replyMsg, replySize);
		
		return;
	}

	case 20: /* backupFixMySQLBucket DAE function 20 */
		// Code 20 opens a multi-message blob: the metadata and first chunk arrive here and code 21
		// messages append the rest to the same static bucket, so only one backup transfer can be
		// open at a time across all instances.
		numBackupCopyBegin++;
		{
			// Field order: name, rate, points, then where, update and map index ints, flags, two
			// long times, two doubles as bits, then the total blob size and the bytes still to
			// come.
			String name = msg.getNextIntString();
			String rate = msg.getNextIntString();
			int points = msg.getNextInt();
			int whereIndex = msg.getNextInt();
			int updateIndex = msg.getNextInt();
			int mapIndex = msg.getNextInt();
			short flags = msg.getNextShort();
			long t1 = msg.getNextLong();
			long t2 = msg.getNextLong();
			double v1 = Double.longBitsToDouble(msg.getNextLong());
			double v2 = Double.longBitsToDouble(msg.getNextLong());

			// replace NaN and Infinity by zero
			if (Double.isNaN(v1) || Double.isInfinite(v1)) {
				v1 = 0.0;
			}
			if (Double.isNaN(v2) || Double.isInfinite(v2)) {
				v2 = 0.0;
			}
			
			int additionalBlob = msg.getNextInt();
			int remaining = msg.getNextInt();
			// Checks the first chunk: a total of 1000 with 600 remaining means 400 bytes must be
			// unread here; a negative size, remaining above the total or too few bytes gets the
			// truncated reply before any earlier bucket is touched.
			if (additionalBlob < 0 || remaining < 0 || remaining > additionalBlob
					|| additionalBlob - remaining > bytesLeft(msg)) {
				truncatedReply();
				return;
			}
			// The buffer is sized for the whole blob so later chunks can be appended in place.
			byte [] blobBytes = new byte[additionalBlob];

			// a new bucket, we have all of the meta data and the first part of the blob
			backupFixMySQLBucket = new DataLoggerQueuedWriteBucket();
			backupFixMySQLBucket.points = points;
			backupFixMySQLBucket.t1 = t1;
			backupFixMySQLBucket.t2 = t2;
			backupFixMySQLBucket.v1 = v1;
			backupFixMySQLBucket.v2 = v2;
			backupFixMySQLBucket.blob = new AcnetMessage(blobBytes, additionalBlob);
			backupFixMySQLBucket.loggedName = name;
			backupFixMySQLBucket.loggedEvent = rate;
			backupFixMySQLBucket.circularKey = whereIndex;
			backupFixMySQLBucket.flags = flags;

			// get this entry of the blob
			msg.getNextBytes(backupFixMySQLBucket.blob.getMessage(), additionalBlob-remaining);
			// The put index marks how much of the blob is filled and code 21 appends at it, e.g.
			// 400 after a first chunk of 400 out of 1000.
			backupFixMySQLBucket.blob.setPutIndex(additionalBlob - remaining);

			if (classBugs) {
				if (numBackupCopyBegin < 10) { 
					System.out.println("\tname: " + name + ", rate: " + rate + ", points: " + points + ", blob: " + additionalBlob + ", remaining: " + remaining + ", msgLeft: " + (msg.getMessageSize()-msg.getGetIndex()) + "\r\n\tt1: " + new Date(t1) + ", bv1: " + v1 + ", bv2: " + v2);
				}
			}
			
			// The update statement comes from the logger as an archive backup disposition; a null
			// result is only printed and the bucket is still queued.
			backupFixMySQLBucket.updateStatement = ((DataLoggerArchiveBackupDisposition)logger).getCopyBackupUpdateIndex(updateIndex, mapIndex);
			if (backupFixMySQLBucket.updateStatement == null) {
				System.out.println("Null update statement, updateIndex: " + updateIndex + ", mapIndex: " + mapIndex + "\r\nt1: " + new Date(t1) + "\r\nt2: " + new Date(t2));
			}
			
			// this might be the first and last part of the blob
			if (remaining == 0) {
				// A blob that fits in one message is queued at once, without the queue-depth wait
				// that code 21 applies.
				numBackupCopySingle++;
				logger.logIt(backupFixMySQLBucket);
			}
			
			// Status 0 is sent whether or not the blob is complete.
			acnetConnection.sendReply(acnetHeader, 0, null, 0, 0, false);
			return; 
		}
		

	case 21: /* back up additional blob */
		numBackupCopyMore++;
		{
			// Reads this chunk's size and the number of bytes that will still follow it.
			int additionalBlob = msg.getNextInt();
			int remaining = msg.getNextInt();
			// A local copy of the static bucket is checked and used, so a concurrent code 20
			// replacing the field does not change which bucket this message appends to.
			DataLoggerQueuedWriteBucket bucket = backupFixMySQLBucket;
			
			// Rejects the chunk when no transfer is open, a size is negative, fewer than
			// additionalBlob bytes are unread, or the chunk would run past the blob, e.g. 600
			// bytes fit a 1000-byte blob at put index 400 but 601 do not.
			if (bucket == null || bucket.blob == null || additionalBlob < 0 || remaining < 0
					|| additionalBlob > bytesLeft(msg)
					|| additionalBlob > bucket.blob.getMessage().length - bucket.blob.getPutIndex()) {
				truncatedReply();
				return;
			}
			
			if (classBugs) {
				if (numBackupCopyBegin < 10) { 
					System.out.println("\tbackupFixMySQLBucket.blob.getPutIndex(): " + bucket.blob.getPutIndex());
				}
			}

			// append the next block of data to the blob
			System.arraycopy(msg.getMessage(), msg.getGetIndex(), bucket.blob.getMessage(), bucket.blob.getPutIndex(), additionalBlob);
			// The chunk is copied straight from the message buffer at its read position, which is
			// not advanced; only the blob's put index moves.
			bucket.blob.setPutIndex(bucket.blob.getPutIndex()+additionalBlob);

			if (classBugs) {
				if (numBackupCopyBegin < 10) { 
					System.out.println("\tadditionalBlob: " + additionalBlob + ", remaining: " + remaining + ", msgLeft: " + (msg.getMessageSize()-msg.getGetIndex()) + ", backupFixMySQLBucket.blob.getPutIndex()" + bucket.blob.getPutIndex());
				}
			}
			
			// The transfer counts as complete when the sender reports nothing remaining.
			if (remaining == 0) {
				// wait until the write queue has room
				while (DataLoggerDisposition.numQueuedWriteBucket.intValue()-DataLoggerDisposition.numQueuedWriteBucketWrite.intValue() > 50) {
					// Polls every 10 ms while more than 50 buckets are queued but not yet written,
					// counting each sleep; an interrupt is swallowed and the loop rechecks.
					try {
						numWriteBucketCheckSleep++;
						Thread.sleep(10);
					}
					catch (Exception e){
						
					}
				}
				numBackupCopyMultiple++;
				logger.logIt(bucket);
			}
			acnetConnection.sendReply(acnetHeader, 0, null, 0, 0, false);
			return; 
		}
		

	case 22: /* returnTimes, return t1 and t2 for a name@evtgrp */
	{
		// Replies in 18 bytes: status, the earliest t1 and the latest t2 found for the name and
		// rate across the chosen tables.
		int sts = 0;
		long t1 = 0;
		long t2 = 0;
		String name = null;
		String rate = null;
		short length;
		byte [] tmpString;
		
		try {
			// Request layout: list number, a short length and that many name bytes, then a short
			// length and the rate bytes; a zero rate length leaves rate null, so rows of every
			// rate match.
			short listNumber = msg.getNextShort();
			length = msg.getNextShort();
			tmpString = new byte[length];
			msg.getNextBytes(tmpString, length);
			name = new String(tmpString).toUpperCase().trim();
			
			length = msg.getNextShort();
			tmpString = new byte[length];
			msg.getNextBytes(tmpString, length);
			if (length > 0) {
				// The rate text is parsed into an event and turned back into text, so the query
				// uses the event's own string form.
				rate = DataEventFactory.stringToEvent(new String(tmpString)).toString();
			}

			logger.logGetPrep(name);
			
			System.out.println(name + "@" + rate);
			
			// execute the query to get this information from the database
			synchronized(logger.connection) {
				int iS = 0;
				// A list number from 0 to NUM_LISTS - 1 queries only that table; any other value
				// queries every table.
				int iE = DataLoggerDisposition.NUM_LISTS; // step through all of the tables if we are out of range
				if (listNumber >= 0 && listNumber < DataLoggerDisposition.NUM_LISTS) {
					iS = listNumber;
					iE = iS+1;
				}
				
				// query potentially all of the tables and pick out the smallest t1 and largest t2
				for (int ii = iS; ii < iE; ++ii) {
					// The table name comes from the loop index, while name and rate are bound as
					// parameters.
					String qString = "select MIN(t1), MAX(t2) from logger_data_" + ii + " where name=?" + (rate!=null?" and rate=?":"");
					
					PreparedStatement sql = logger.connection.prepareStatement(qString);
					try {
					sql.setString(1, name);
					if (rate != null) {
						sql.setString(2, rate);
					}
					ResultSet r = sql.executeQuery();
					if (r.next()) {
						long tt1 = r.getLong(1);
						// Zero also means "not found yet", so the first non-null result is always
						// taken; e.g. tables giving t1 500 then 300 leave 300, and t2 900 then 700
						// leave 900.
						if (!r.wasNull() && (tt1 < t1 || t1 == 0)) {
							t1 = tt1;
						}
						long tt2 = r.getLong(2);
						if (!r.wasNull() && (tt2 > t2 || t2 == 0)) {
							t2 = tt2;
						}
					}
					}
					finally {
						sql.close();
					}
				}
				
				// did not find this name and rate
				if (t1 == 0 && t2 == 0) {
					// Both still zero means no table held a row for this name and rate, so -2300
					// goes back with zero times.
					sts = -2300;
				}
			}
		}
		catch (SQLException e) {
			System.out.println("DataLoggerAcnet: tc 22\t" + "error " + e);
			// A database error gives -1276 and any other failure -2044; times found before the
			// failure are still sent.
			sts = -1276;
		}
		catch (Exception e) {
			System.out.println ("DataLoggerAcnet: " + "tc 22 error " + e);
			sts = -2044;
		}
		
		// 18 bytes = 2 for the status + 8 + 8 for the two times.
		AcnetMessage replyMes = new AcnetMessage(18);

		replyMes.putNextShort((short)sts);
		replyMes.putNextLong(t1);
		replyMes.putNextLong(t2);
		simpleReply(replyMes, replyMes.getMessageSize());
		return; 
	}

	case 23: /* returnMatches, return the rows matching a name and event for tables 0-17 */
	{
		// One match: the table index and the name and rate strings from that row.
		class Entry {
			short listNo;
			String name;
			String rate;
		}
		
		int sts = 0;
		ArrayList<Entry> returnList = new ArrayList<Entry>();
		AcnetMessage replyMes = new AcnetMessage(65534);
		
		try {
			synchronized(logger.connection) {
				// The name must be longer than 2 bytes; a shorter one gets -2044 without any
				// query.
				short nameLength = msg.getNextShort();
				if (nameLength > 2) {
					// reads the first character of the name
					String scratchString = getUpperCaseString(msg, 1);
					// skips the second character, it is matched by the '_' wildcard
					msg.getNextByte();
					// get the rest of the string with wildcard % at the end
					String restString = getUpperCaseString(msg,  nameLength - 2) + "%";
					// Builds a LIKE pattern from the name, e.g. length 7 with A:BCDEF reads A,
					// skips ':', reads BCDEF and gives A_BCDEF%, matching any second character and
					// any suffix.
					String pattern = scratchString + "_" + restString;
					
					// Every table is searched and rows are collected in table order, so the same
					// name and rate found in two tables gives two entries.
					for (int listNo = 0; listNo < DataLoggerDisposition.NUM_LISTS; ++listNo) {
						String queryString = "select distinct name,rate from logger_data_" + listNo + " where name like ?";
						System.out.println("Query table " + listNo);
						PreparedStatement sql = logger.connection.prepareStatement(queryString);
						try {
						sql.setString(1, pattern);
						ResultSet r = sql.executeQuery();
						
						while (r.next()) {
							Entry e = new Entry();
							e.listNo = (short)listNo;
							e.name = r.getString(1);
							e.rate = r.getString(2);
							returnList.add(e); // adds in the returned name
						}
						}
						finally {
							sql.close();
						}
					}
				}
				else {
					sts = -2044;
				}
			}
	
		    // An empty result with no other error becomes -2300 with zero entries.
		    if (sts == 0 && returnList.size() == 0) {
		        // no entries found
		        // return zero entries and -2300 status
		    	sts = -2300;
		    }
		}
		catch (SQLException e) {
			System.out.println ("DataLoggerAcnet" + " tc 23 error: " + e);
			sts = -1276;
			// On failure the partial list is cleared, so the reply carries only the error status
			// and a count of zero.
			returnList.clear();
		}
		catch (Exception e) {
			System.out.println ("DataLoggerAcnet" + " tc 23 error: " + e);
			sts = -2044;
			returnList.clear();
		}

		try {
			// Reply: status, entry count, then per entry its list number and the name and rate
			// each as a short byte length followed by the bytes; the length sent is the put index
			// after makeEven.
			replyMes.putNextShort((short)sts);
			replyMes.putNextShort((short)returnList.size());
			
			for (Entry e : returnList) {
				replyMes.putNextShort(e.listNo);
				byte [] tmpBytes = e.name.getBytes();
				replyMes.putNextShort((short)tmpBytes.length);//number of bytes of name
				replyMes.putNextBytes(tmpBytes, tmpBytes.length);
				tmpBytes = e.rate.getBytes();
				replyMes.putNextShort((short)tmpBytes.length);
				replyMes.putNextBytes(tmpBytes, tmpBytes.length);
			}
			replyMes.makeEven();

			simpleReply(replyMes, replyMes.getPutIndex());
		}
		catch (Exception e) {
		  // If building or sending the reply throws, only status -5887 is sent.
		  acnetConnection.sendReply(acnetHeader, -5887, null, 0, 0, false);
		}
		return; 
	}

	case 24: /* returnDBClock */
	{
		// Reports the clock source named by the system property dae.clockSource, defaulting to
		// tclk, as status 0, byte length and bytes.
		AcnetMessage replyMes = new AcnetMessage(65534);
		
		try {
			byte [] tmpBytes = System.getProperty("dae.clockSource", "tclk").getBytes();
			replyMes.putNextShort((short)0);
			replyMes.putNextShort((short)tmpBytes.length);//number of bytes of the clock source
			replyMes.putNextBytes(tmpBytes, tmpBytes.length);
			replyMes.makeEven();
	
			simpleReply(replyMes, replyMes.getPutIndex());
		}
		catch (Exception e) {
		  acnetConnection.sendReply(acnetHeader, -5887, null, 0, 0, false);
		}
		return;
	}
	
	default:
		// Unknown codes, including 2, get -8638 with no data.
		numNoSupport++;
		acnetConnection.sendReply(acnetHeader, -8638, null, 0, 0, false);
		return;
	}
}

//	----------
//	private method bytesLeft() returns the number of unread bytes in m.
//	----------
private int bytesLeft(AcnetMessage m) {
	// Unread bytes between the read position and the message size, e.g. size 100 with 30 read
	// gives 70; run uses it to bound counts before allocating.
	return m.getMessageSize() - m.getGetIndex();
}

//	----------
//	private method truncatedReply() answers a request whose sizes
//		do not fit the message with DAE_LMBRJK_TRUNCATED.
//	----------
private void truncatedReply() {
	// Counts the request and sends the same status as the size check at the top of run, with no
	// data.
	numTruncatedRequests++;
	acnetConnection.sendReply(acnetHeader, -8382, null, 0, 0, false); /* DAE_LMBRJK_TRUNCATED */
}

//	----------
//	private method simpleReply() copies the first n bytes of reply2
//		into a new message and sends it as a successful reply.
//		n must not exceed the size of reply2.
//	----------
private void simpleReply(AcnetMessage reply2, int n) {
	// Copying into a new message of exactly n bytes means only the used prefix goes out, e.g. 140
	// bytes for a code 9 reply of 131 characters.
	numReplies++;
	
	if (classBugs) {
		System.out.println("DataLoggerAcnet, simpleReply, length " + n + ", reply: " + reply2);
	}

	AcnetMessage reply = new AcnetMessage(n);
	
	System.arraycopy(reply2.getMessage(), 0, reply.getMessage(), 0, n);
	
	// The header status is 0 for every data reply; a failing send is only printed as its low 16
	// bits in hex and is not retried.
	int status = acnetConnection.sendReply(acnetHeader, 0, reply.getMessage(), n, 0, true);
	
	if (status != 0) {
		System.out.println("DataLoggerAcnet, sendReply: " + Integer.toHexString(status & 0xFFFF) + ", length: " + n);
	}
}

//	----------
//	public method cancelRequest() 
//		handles a cancel of the request and passes it on
//		to DataLoggerReturn.
//	----------
public void cancelRequest() {
	// Cancels are counted in numCancels and not in numDataLoggerRequests.
	numCancels++;
	if (classBugs) {
		System.out.println("DataLoggerAcnet, cancelDataCollection() " + acnetHeader);
	}

	DataLoggerReturn.returnAcnetCancel(logger, acnetHeader);
}

// ---------------
//  toString
// ---------------

@Override
public String toString () {
	return "DataLoggerAcnet " + acnetHeader;
}

// ---------------
//  setClassBugs
// ---------------

public static void setClassBugs(boolean classBugs) {
	// The flag is static, so switching it affects every instance, including requests already
	// running.
	DataLoggerAcnet.classBugs = classBugs;
}

// ---------------
//  isClassBugs
// ---------------

public static boolean isClassBugs() {
	return DataLoggerAcnet.classBugs;
}

// ---------------
// reportStatistics
// ---------------

public static String reportStatistics() {
	// The call is counted before the report is built, so the count includes this call.
	numReportStatistics++;
	
	StringBuffer buff = new StringBuffer();
	
	buff.append("\r\nDataLoggerAcnet:");

	// Only nonzero counters and error texts that are set are reported, so right after a clear the
	// report shows little beyond the clear time and the report count.
	if (numDataLoggerRequests != 0) {
		buff.append("\r\n\tnumDataLoggerRequests: " + numDataLoggerRequests);
	}
	if (numDataLoggerDevices != 0) {
		buff.append("\r\n\tnumDataLoggerDevices: " + numDataLoggerDevices);
	}
	if (numTruncatedRequests != 0) {
		buff.append("\r\n\tnumTruncatedRequests: " + numTruncatedRequests);
	}
	if (numCancels != 0) {
		buff.append("\r\n\tnumCancels: " + numCancels);
	}
	if (numNoSupport != 0) {
		buff.append("\r\n\tnumNoSupport: " + numNoSupport);
	}
	if (numReplies != 0) {
		buff.append("\r\n\tnumReplies: " + numReplies);
	}
	if (numLogMany != 0) {
		buff.append("\r\n\tnumLogMany: " + numLogMany);
	}
	if (numLogManyEntry != 0) {
		buff.append("\r\n\tnumLogManyEntry: " + numLogManyEntry);
	}
	if (numLogManyError != 0) {
		buff.append("\r\n\tnumLogManyError: " + numLogManyError);
	}
	if (numLogManyJava != 0) {
		buff.append("\r\n\tnumLogManyJava: " + numLogManyJava);
	}
	if (numLogManyJavaEntry != 0) {
		buff.append("\r\n\tnumLogManyJavaEntry: " + numLogManyJavaEntry);
	}
	if (numLogManyJavaError != 0) {
		buff.append("\r\n\tnumLogManyJavaError: " + numLogManyJavaError);
	}
	if (lastLogManyError != null) {
		buff.append("\r\n\tlastLogManyError: " + lastLogManyError);
	}
	if (numWriteBucketCheckSleep != 0) {
		buff.append("\r\n\tnumWriteBucketCheckSleep: " + numWriteBucketCheckSleep);
	}
	if (numLogArray != 0) {
		buff.append("\r\n\tnumLogArray: " + numLogArray);
	}
	if (numLogArrayEntry != 0) {
		buff.append("\r\n\tnumLogArrayEntry: " + numLogArrayEntry);
	}
	if (numLogArrayError != 0) {
		buff.append("\r\n\tnumLogArrayError: " + numLogArrayError);
	}
	if (lastLogArrayError != null) {
		buff.append("\r\n\tlastLogArrayError: " + lastLogArrayError);
	}
	if (numNoTask != 0) {
		buff.append("\r\n\tnumNoTask: " + numNoTask);
	}
	if (numTC_19LogArrayException != 0) {
		buff.append("\r\n\tnumTC_19LogArrayException: " + numTC_19LogArrayException);
	}
	if (numTC1RestartLists != 0) {
		buff.append("\r\n\tnumTC1RestartLists: " + numTC1RestartLists);
	}
	if (numTC2ReturnAcnet != 0) {
		buff.append("\r\n\tnumTC2ReturnAcnet: " + numTC2ReturnAcnet);
	}
	if (numTC3ReturnAlive != 0) {
		buff.append("\r\n\tnumTC3ReturnAlive: " + numTC3ReturnAlive);
	}
	if (numTC4ShutdownDead != 0) {
		buff.append("\r\n\tnumTC4ShutdownDead: " + numTC4ShutdownDead);
	}
	if (numTC5ReadListsDead != 0) {
		buff.append("\r\n\tnumTC5ReadListsDead: " + numTC5ReadListsDead);
	}
	if (numTC6WriteListsDead != 0) {
		buff.append("\r\n\tnumTC6WriteListsDead: " + numTC6WriteListsDead);
	}
	if (numTC7ReadDevicesDead != 0) {
		buff.append("\r\n\tnumTC7ReadDevicesDead: " + numTC7ReadDevicesDead);
	}
	if (numTC8WriteDevicesDead != 0) {
		buff.append("\r\n\tnumTC8WriteDevicesDead: " + numTC8WriteDevicesDead);
	}
	if (numTC9ListStats != 0) {
		buff.append("\r\n\tnumTC9ListStats: " + numTC9ListStats);
	}
	if (numTC_10FeStatsDead != 0) {
		buff.append("\r\n\tnumTC_10FeStatsDead: " + numTC_10FeStatsDead);
	}
	if (numTC_11BugsOnDead != 0) {
		buff.append("\r\n\tnumTC_11BugsOnDead: " + numTC_11BugsOnDead);
	}
	if (numTC_12BugsOffDead != 0) {
		buff.append("\r\n\tnumTC_12BugsOffDead: " + numTC_12BugsOffDead);
	}
	if (numTC_13ClearD43Stats != 0) {
		buff.append("\r\n\tnumTC_13ClearD43Stats: " + numTC_13ClearD43Stats);
	}
	if (numTC_14DBNewsDead != 0) {
		buff.append("\r\n\tnumTC_14DBNewsDead: " + numTC_14DBNewsDead);
	}
	if (numTC_15Log1Dead != 0) {
		buff.append("\r\n\tnumTC_15Log1Dead: " + numTC_15Log1Dead);
	}
	if (numTC_16LogMany != 0) {
		buff.append("\r\n\tnumTC_16LogMany: " + numTC_16LogMany);
	}
	if (numTC_17ReturnAcnetNew != 0) {
		buff.append("\r\n\tnumTC_17ReturnAcnetNew: " + numTC_17ReturnAcnetNew);
	}
	if (numTC_18LogMany != 0) {
		buff.append("\r\n\tnumTC_18LogMany: " + numTC_18LogMany);
	}
	if (numTC_19LogArray != 0) {
		buff.append("\r\n\tnumTC_19LogArray: " + numTC_19LogArray);
	}
	if (numBackupCopyBegin != 0) {
		buff.append("\r\n\tnumBackupCopyBegin: " + numBackupCopyBegin);
	}
	if (numBackupCopyMore != 0) {
		buff.append("\r\n\tnumBackupCopyMore: " + numBackupCopyMore);
	}
	if (numBackupCopySingle != 0) {
		buff.append("\r\n\tnumBackupCopySingle: " + numBackupCopySingle);
	}
	if (numBackupCopyMultiple != 0) {
		buff.append("\r\n\tnumBackupCopyMultiple: " + numBackupCopyMultiple);
	}
	if (lastClearedStatistics != null) {
		buff.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
	}
	if (numReportStatistics != 0) {
		buff.append("\r\n\tnumReportStatistics: " + numReportStatistics);
	}
	buff.append("\r\n");
	
	return buff.toString();
}

// ---------------
// clearStatistics
// ---------------

public static void clearStatistics() {
	// Records when the reset happened; numReportStatistics is not reset, so report calls keep
	// counting across clears.
	lastClearedStatistics = new Date();

	// reset the client statistics
	numDataLoggerRequests = 0;
	numDataLoggerDevices = 0;
	numTruncatedRequests = 0;
	numCancels = 0;
	numNoSupport = 0;
	numReplies = 0;
	numLogMany = 0;
	numLogManyEntry = 0;
	numLogManyError = 0;
	numLogManyJava = 0;
	numLogManyJavaEntry = 0;
	numLogManyJavaError = 0;
	lastLogManyError = null;
	numWriteBucketCheckSleep = 0;
	numLogArray = 0;
	numLogArrayEntry = 0;
	numLogArrayError = 0;
	lastLogArrayError = null;
	numNoTask = 0;
	numTC_19LogArrayException = 0;
	numTC1RestartLists = 0;
	numTC2ReturnAcnet = 0;
	numTC3ReturnAlive = 0;
	numTC4ShutdownDead = 0;
	numTC5ReadListsDead = 0;
	numTC6WriteListsDead = 0;
	numTC7ReadDevicesDead = 0;
	numTC8WriteDevicesDead = 0;
	numTC9ListStats = 0;
	numTC_10FeStatsDead = 0;
	numTC_11BugsOnDead = 0;
	numTC_12BugsOffDead = 0;
	numTC_13ClearD43Stats = 0;
	numTC_14DBNewsDead = 0;
	numTC_15Log1Dead = 0;
	numTC_16LogMany = 0;
	numTC_17ReturnAcnetNew = 0;
	numTC_18LogMany = 0;
	numTC_19LogArray = 0;
	numBackupCopyBegin = 0;
	numBackupCopyMore = 0;
	numBackupCopyMultiple = 0;
	numBackupCopySingle = 0;
}

// ---------------
// debugClient
// ---------------

public static String debugClient(int typeCode, int subTypeCode, String debugString) {
	// typeCode 0 lists the usage lines, 1 to 4 switch the static query and search debug flags in
	// DataLoggerDisposition, and any other value is reported back; subTypeCode and debugString are
	// only echoed into the result text.
	StringBuffer buff = new StringBuffer();
	
	buff.append("DataLoggerAcnet, debugClient, typeCode: " + typeCode + ", subTypeCode: " + subTypeCode + ", debugString: " + debugString);
	if (typeCode == 0) {
		System.out.println("DataLoggerAcnet, typecode zero does nothing");
		buff.append("\r\nDataLoggerAcnet, typeCode 0 does nothing");
		buff.append("\r\nDataLoggerAcnet, typeCode 1 to turn queryBug on in DataLoggerDisposition");
		buff.append("\r\nDataLoggerAcnet, typeCode 2 to turn queryBug off in DataLoggerDisposition");
		buff.append("\r\nDataLoggerAcnet, typeCode 3 to turn searchBugs on in DataLoggerDisposition");
		buff.append("\r\nDataLoggerAcnet, typeCode 4 to turn searchBugs off in DataLoggerDisposition");
	}
	else if (typeCode == 1) {
		DataLoggerDisposition.queryBug = true;
		buff.append("\r\nturn queryBug on in DataLoggerDisposition");
	}
	else if (typeCode == 2) {
		DataLoggerDisposition.queryBug = false;
		buff.append("\r\nturn queryBug off in DataLoggerDisposition");
	}
	else if (typeCode == 3) {
		DataLoggerDisposition.searchBugs = true;
		buff.append("\r\nturn searchBugs on in DataLoggerDisposition");
	}
	else if (typeCode == 4) {
		DataLoggerDisposition.searchBugs = false;
		buff.append("\r\nturn searchBugs off in DataLoggerDisposition");
	}
	else {
		buff.append("\r\nDataLoggerAcnet, do not know what to do with typeCode: " + typeCode);
	}
	
	return buff.toString();
}

}
