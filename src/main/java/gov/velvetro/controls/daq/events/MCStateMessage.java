/*
 * Decodes a batch of device state reports, either from a multicast stream that begins with a
 * facility header or from an ACNET message, and turns them into StateEvent objects through
 * events(). Each constructor fills the report vector with VMStateReport entries read in a fixed
 * field order, and the inner class adjusts each timestamp, replacing it with the local clock when
 * it drifts too far. Static counters shared by every instance record packet loss, rejected counts,
 * clock adjustments and which path built each message. reportStatistics prints these counters and
 * clearStatistics resets them.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Represents a multicast or ACNET message carrying device state reports,
 * which are delivered as {@link StateEvent} instances.
 */
public class MCStateMessage {
	private static boolean	classBugs				=	false;

	private static int			numReportStatistics		=	0;
	private static Date			lastClearedStatistics	=	null;
	private static int			lastSequenceNumber		=	0;
	private static int			numLostMessages			=	0;
	private static String		lastLostMessage			=	null;
	private static int			numTimeAdjustments		=	0;
	private static long			lastTimeAdjustmentDeltaMillis = 0;
	private static long			lastMessageDeltaMillis	=	0;
	private static long			lastTimeAdjustment		=	0;
	private static int			numBadReports			=	0;
	private static int			numStateAcnet			=	0;
	private static int			numStatePort			=	0;
	private static String		lastBadReport			=	null;

/**  countReports	report(s) follow queue (class Report)*/
	protected int			countReports;

/** */
	protected Vector<VMStateReport>	report;

/** Facility header	(ACNET UDP only) */
	private AcnetMCHeader	mchdr;					//	Multicast header

	/**
	 * The report vector is created empty before any early return. If the header's typecode or
	 * signature doesn't match, or the count is rejected, events() and toString() then see an empty
	 * list rather than null.
	 */
	MCStateMessage(DataInputStream is) throws IOException {
		numStatePort++;
		mchdr			= new AcnetMCHeader(is);
		if ( classBugs ) System.out.println("MCStateMesage, mchdr: "+mchdr);
		countReports	= 0;
		report			= new Vector<VMStateReport>(countReports);
		if (mchdr.getFacilityTypecode() != 1) return;
		if (!mchdr.getFacilitySignature().equals("STATES  ")) return;
		int sequenceNumber	= mchdr.sequenceNumber();
		// The loss check runs only when both numbers are past the start. For example, last 10 and
		// now 13 adds 13-10-1 = 2 lost messages. A new number of 1, or a last number cleared to 0,
		// skips the check.
		if ( sequenceNumber > 1 && lastSequenceNumber >= 1 && sequenceNumber - lastSequenceNumber != 1 ) {
			numLostMessages = numLostMessages + sequenceNumber - lastSequenceNumber - 1;
			lastLostMessage = "MCStateMessage, seqNum: "+sequenceNumber+", last: "+lastSequenceNumber+", numLost: "+numLostMessages+", at: "+(new Date());
			// Prints only when the running loss total lands on a multiple of 25.
			if ( (numLostMessages % 25) == 0 ) System.out.println("((numLost % 25) == 0),"+lastLostMessage);
		}
		lastSequenceNumber = sequenceNumber;
		countReports	= is.readInt();
		if( classBugs ) System.out.println("MCStateMessage: countReports = "+Integer.toHexString(countReports)
			+", mchdr: "+mchdr
			+", tc: "+mchdr.getFacilityTypecode()
			+", want: "+1
			+", facsig: "+mchdr.getFacilitySignature());
		// Counts outside 1..100 are logged as bad, and the message yields no reports; nothing more
		// is read from the stream.
		if ( countReports <= 0 || countReports > 100 ) {
			numBadReports++;
			lastBadReport = "MCStateMessage: countReports = 0x"+Integer.toHexString(countReports)+", mchdr: "+mchdr+", tc: "+mchdr.getFacilityTypecode()+", want: "+1+", facsig: "+mchdr.getFacilitySignature()+", at: "+(new Date());
			System.out.println( lastBadReport );
			countReports = 0;
			return;
		}
		report	= new Vector<VMStateReport>(countReports);
		for (int i = 0 ; i < countReports; i++) {
			VMStateReport r = new VMStateReport( is );
			if ( classBugs ) System.out.println("MCStateMessage, "+DeviceNameIndex.deviceIndexToName(r.deviceIndex)+", state: "+r.state);
			report.addElement( r );
		}
	}

	MCStateMessage(AcnetMessage message) {
		numStateAcnet++;
		// Unlike the stream path, a count of 0 is accepted here and gives an empty vector.
		countReports	= message.getNextInt();
		if ( countReports < 0 || countReports > 100 ) {
			numBadReports++;
			lastBadReport = "MCStateMessage: countReports = 0x"+Integer.toHexString(countReports)+", msg: "+message+", at: "+(new Date());
			System.out.println( lastBadReport );
			countReports = 0;
			report = new Vector<VMStateReport>(countReports);
			return;
		}
		if( classBugs ) System.out.println("MCStateMessage: countReports = "+Integer.toHexString(countReports));
		report	= new Vector<VMStateReport>(countReports);
		for (int i = 0 ; i < countReports; i++) {
			VMStateReport r = new VMStateReport( message );
			if ( classBugs ) System.out.println("MCStateMessage, "+DeviceNameIndex.deviceIndexToName(r.deviceIndex)+", state: "+r.state);
			report.addElement( r );
		}
	}

	/**
	 * Builds one StateEvent per decoded report, in arrival order, and returns an empty array when
	 * decoding was skipped or rejected. The last argument is the same byte constant for every
	 * event.
	 */
	protected StateEvent[] events() {
		StateEvent[] events = new StateEvent[report.size()];
		for (int i = 0 ; i < events.length; i++) {
			VMStateReport rep	= report.elementAt(i);
			events[i]	= new StateEvent(rep.typeCode, rep.deviceIndex, rep.state, rep.timestamp, rep.nanos, (byte)4);
		}
		return events;
	}
 
	/**
	 * In the stream, one report takes 16 bytes: a short type code, an int device index, a short
	 * state, int seconds and int nanoseconds, all big-endian.
	 */
	class VMStateReport {
		short					typeCode;
		int					deviceIndex;
		int					state;
		long					timestamp;
		long					nanos;
		VMStateReport(DataInputStream is) throws IOException {
			typeCode	= is.readShort();
			deviceIndex	= is.readInt();
			// The mask keeps the state as an unsigned 16-bit value, 0 to 65535.
			state		= 0xFFFF & is.readShort();
			timestamp	= is.readInt()*1000L;		//	Date gets milliseconds since 1970
			nanos		= is.readInt();
			// Whole milliseconds move out of nanos into the timestamp. For example, seconds 1000
			// and nanos 1,234,567,890 give a timestamp of 1,001,234 ms and nanos of 567,890.
			timestamp	= timestamp + nanos/1000000L;
			nanos		= nanos % 1000000L;
			// This gap is static, so it holds the value from the last report decoded by any
			// instance.
			lastMessageDeltaMillis = Math.abs(System.currentTimeMillis() - timestamp);
			// If the report's time is more than 250 ms from the local clock, it is replaced by the
			// current time and nanos is cleared. The signed gap is recorded; it is positive when
			// the report's time is behind the clock.
			if ( lastMessageDeltaMillis > 250 ) {
				numTimeAdjustments++;
				if (classBugs) System.out.println("MCStateMessage, time adjustment: "+(new Date(timestamp)));
				lastTimeAdjustmentDeltaMillis	= System.currentTimeMillis() - timestamp;
				timestamp	= System.currentTimeMillis();
				lastTimeAdjustment				= timestamp;
				nanos	= 0;
			}
		}
		/**
		 * Uses the same field order and clock adjustment as the stream constructor, but reads from
		 * the ACNET message instead.
		 */
		VMStateReport(AcnetMessage message) {
			typeCode	= message.getNextShort();
			deviceIndex	= message.getNextInt();
			state		= 0xFFFF & message.getNextShort();
			timestamp	= message.getNextInt()*1000L;		//	Date gets milliseconds since 1970
			nanos		= message.getNextInt();
			timestamp	= timestamp + nanos/1000000L;
			nanos		= nanos % 1000000L;
			lastMessageDeltaMillis = Math.abs(System.currentTimeMillis() - timestamp);
			if ( lastMessageDeltaMillis > 250 ) {
				numTimeAdjustments++;
				if (classBugs) System.out.println("MCStateMessage, ACNET time adjustment: "+(new Date(timestamp)));
				lastTimeAdjustmentDeltaMillis	= System.currentTimeMillis() - timestamp;
				timestamp	= System.currentTimeMillis();
				lastTimeAdjustment				= timestamp;
				nanos	= 0;
			}
		}
		public String	toString() {
			return new String("--VMStateReport--"
				+"\r\n\ttype code:   \t"+typeCode
				+"\r\n\tdevice index:\t"+deviceIndex
				+"\r\n\tstate:       \t"+state
				+"\r\n\ttimestamp:   \t"+timestamp
				+"\r\n\tnanos:       \t"+nanos
				+"\r\n\tDate: "+(new Date(timestamp))+", deltaT: "+(System.currentTimeMillis()-timestamp));
		}
	} 

	/**
	 * For messages built from ACNET, mchdr is never assigned, so the header part prints as null.
	 */
	public String	toString() {
		StringBuffer	sb	= new StringBuffer("--MCStateMessage--");
		sb.append("\r\n\t"+mchdr
			+ "\r\n\tcountReports:\t"+countReports);
		for (int i = 0; i < report.size(); i++) sb.append( "\r\n\t"+report.elementAt(i).toString() );
		return sb.toString();
	}

	public static void setClassBugs( boolean onOff ) {
		classBugs	= onOff;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Appends only counters that are nonzero or set. Its own counter is incremented first, so that
	 * line always appears.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer	sb	= new StringBuffer();
		sb.append("\r\nMCStateMessage statistics:");
		if (lastLostMessage != null) sb.append("\r\n\tlastLostMessage: "+lastLostMessage);
		if (numTimeAdjustments != 0) sb.append("\r\n\tnumTimeAdjustments: "+numTimeAdjustments);
		if (lastTimeAdjustmentDeltaMillis != 0) sb.append("\r\n\tlastTimeAdjustmentDeltaMillis: "+lastTimeAdjustmentDeltaMillis);
		if (lastTimeAdjustment != 0) sb.append("\r\n\tlastTimeAdjustment: "+(new Date(lastTimeAdjustment)));
		if (numBadReports != 0) sb.append("\r\n\tnumBadReports: "+numBadReports);
		if (lastBadReport != null) sb.append("\r\n\tlastBadReport: "+lastBadReport);
		if (numStateAcnet != 0) sb.append("\r\n\tnumStateAcnet: "+numStateAcnet);
		if (numStatePort != 0) sb.append("\r\n\tnumStatePort: "+numStatePort);
		if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
		if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	public static int getNumTimeAdjustments() {
		return numTimeAdjustments;
	}

	public static long getLastTimeAdjustmentDeltaMillis() {
		return lastTimeAdjustmentDeltaMillis;
	}

	public static long getLastTimeAdjustment() {
		return lastTimeAdjustment;
	}

	public static long getLastMessageDeltaMillis() {
		return (lastMessageDeltaMillis);
	}

	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		// Zeroing the last sequence number makes the next multicast message skip the loss check
		// instead of comparing against an old value.
		lastSequenceNumber = 0;
		numLostMessages = 0;
		numStateAcnet = 0;
		numStatePort = 0;
		lastLostMessage = null;
		numTimeAdjustments = 0;
		lastTimeAdjustmentDeltaMillis = 0;
		lastMessageDeltaMillis = 0;
		lastTimeAdjustment = 0;
	}
}
