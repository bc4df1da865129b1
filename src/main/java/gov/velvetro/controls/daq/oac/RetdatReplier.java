/*
 * Receives requests on the RETDAT ACNET connection and hands each one to a RetdatScheduler, which
 * parses it and starts data collection. newAcnetRequest wraps the raw bytes, then builds and runs
 * the scheduler on the calling thread. It keeps the scheduler in the handling instance and returns
 * a fresh replier, and cancelAcnetRequest later stops that same scheduler. Static counters and
 * last-seen exceptions, shared by all instances, record each path; reportStatistics reads them and
 * clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class RetdatReplier extends AcnetReplier  {
	// for debugging and tracking
	private static 	boolean  	classBugs				= false;
	/**
	 * Every counter and "last" field below is static, so all repliers add to the same totals;
	 * reportStatistics prints them and clearStatistics zeroes them.
	 */
	private static	int			numReportStatistics		= 0;
	private static	Date		lastClearedStatistics	= null;
	private static 	int			numRequestsHandled		= 0;
	private static 	int			numRetdatRequests		= 0;
	private static	int			numRetdatSchedulers		= 0;
	private static	int			numLocalRefused		= 0;
	private static	String		lastLocalRefusedDescription	= null;
	private static	Date			lastLocalRefusedTime		= null;
	private static	int 		numCancels				= 0;
	private static  int			numCancelNullScheduler  = 0;
	private static 	int 		numUSMs					= 0;
	private static	int			numSchedulerExceptions  = 0;
	private static	Date		lastRetdatReplier		= null;
	private static	Exception	lastSchedulerException	= null;
	private static  int			numNewAcnetRequestExceptions	= 0;
	private	static	Exception	lastNewAcnetRequestException	= null;
	private static  int			numCancelAcnetRequestExceptions	= 0;
	private	static	Exception	lastCancelAcnetRequestException	= null;
	private static  int			numToStringExceptions	= 0;
	private	static	Exception	lastToStringException	= null;
	
	public static AcnetConnection getAcnetConnection() {
		return retdat;
	}
	
	/**
	 * Set only by newAcnetRequest on the instance that handled the request, and cleared after a
	 * cancel; cancelAcnetRequest and toString both depend on it.
	 */
	private RetdatScheduler	retdatScheduler			= null;
	/**
	 * Opened once when the class loads and shared by every replier and every scheduler built here,
	 * which replies through it.
	 */
	private static final AcnetConnection retdat		= AcnetInterface.connect("RETDAT");
	
public RetdatReplier(){
 super(retdat);
 lastRetdatReplier = new Date();
}

@Override
public AcnetReplier newAcnetRequest(
        AcnetConnection connection,
        AcnetHeader header,
        byte[] msg, int len, boolean bRequest) {
	// Counted before parsing, so this total also includes requests whose message or scheduler
	// could not be built.
	numRetdatRequests++;
	try {
		if(classBugs) System.out.println("New RETDAT ACNET request ");
		// Any exception from wrapping the bytes or constructing the scheduler falls to the outer
		// catch; in that case numRetdatSchedulers and numRequestsHandled stay unchanged.
		AcnetMessage msgRSD = new AcnetMessage(msg,len);
		retdatScheduler = new RetdatScheduler(header, msgRSD, retdat);
		if(classBugs) System.out.println("New RETDAT ACNET request " + header + ", scheduler: " + retdatScheduler);
		numRetdatSchedulers++;
		numRequestsHandled++;
		// The inner catch keeps failures while parsing and scheduling apart from construction
		// failures, so each has its own counter and last exception.
		try {
			retdatScheduler.run();
		}catch(Exception e) {
			System.out.println("RetdatScheduler.run() "+ e);
			e.printStackTrace();
			numSchedulerExceptions++;
			lastSchedulerException = e;
		}
	}catch(Exception e) {
			numNewAcnetRequestExceptions++;
			lastNewAcnetRequestException = e;
			System.out.println("RetdatReplier, newAcnetRequestException: " + e);
	}
	// The returned replier has no scheduler; the scheduler stays in this instance, so it is this
	// instance's cancelAcnetRequest that can stop it.
	return new RetdatReplier();
}

@Override
public void newAcnetUSM(AcnetConnection connection,
        AcnetHeader header, byte[] msg, int len) {
	numUSMs++;
	System.out.println("Unexpected RETDAT Acnet USM");
}

@Override
public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader header) {
	numCancels++;
	try {
		if(classBugs) System.out.println("RETDAT ACNET cancel " + header);
		// A cancel with no scheduler, for example a second cancel or a cancel after construction
		// failed, is only logged and counted.
		if(retdatScheduler == null) {
			System.out.println("retdatScheduler cannot cancel, don't seem to have a scheduler");
			numCancelNullScheduler++;
		}else{
			// Cancels with isForceCleanup false and status 0; the reference is then dropped, so a
			// repeated cancel takes the null branch instead.
			retdatScheduler.cancelDataCollection(false,0);
			retdatScheduler = null;
		}
	}catch(Exception e) {
		numCancelAcnetRequestExceptions++;
		lastCancelAcnetRequestException = e;
		System.out.println("RetdatReplier, cancelAcnetRequestException: " + e);
		Thread.dumpStack();
	}

}
public String toString() {
	try {
		// Returns null while no scheduler is held; otherwise the scheduler report including its
		// device entries.
		if(retdatScheduler == null) {
			return null;
		}
		return retdatScheduler.retdatSchedulerReport(true, true);
	}catch(Exception e) {
		numToStringExceptions++;
		lastToStringException = e;
		return "RetdatReplier, toString exception: " + e;
	}
}
public static boolean isClassBugs() {
	return classBugs;
}
public static void setClassBugs(boolean Bugs) {
	classBugs = Bugs;
}

public static String reportStatistics() {
	// Incremented before the text is built, so the first call already reports numReportStatistics:
	// 1.
	numReportStatistics++;
	StringBuffer sb = new StringBuffer();
	sb.append("\r\nRetdatReplier:");
	
	// Only non-zero counters and non-null values are printed, so a report right after
	// clearStatistics shows just the header, lastClearedStatistics and numReportStatistics.
	if (numRequestsHandled != 0) sb.append("\r\n\tnumRequestsHandled: "+ numRequestsHandled);
	if (numRetdatRequests != 0) sb.append("\r\n\tnumRetdatRequests: "+ numRetdatRequests);
	if (numRetdatSchedulers != 0) sb.append("\r\n\tnumRetdatSchedulers: "+ numRetdatSchedulers);
	if (numLocalRefused != 0) sb.append("\r\n\tnnumLocalRefused: "+ numLocalRefused);
	if (lastLocalRefusedTime != null) sb.append("\r\n\tnlastLocalRefusedTime: "+ lastLocalRefusedTime);
	if (lastLocalRefusedDescription != null) sb.append("\r\n\tnlastLocalRefusedDescription: "+ lastLocalRefusedDescription);
	if (numCancels != 0) sb.append("\r\n\tnumCancels: "+ numCancels);
	if (numCancelNullScheduler != 0) sb.append("\r\n\tnumCancelNullScheduler: "+ numCancelNullScheduler);
	if (numUSMs != 0) sb.append("\r\n\tnumUSMs: "+ numUSMs);
	if (numSchedulerExceptions != 0) sb.append("\r\n\tnumSchedulerExceptions: "+ numSchedulerExceptions);
	if (lastSchedulerException != null) sb.append("\r\n\tlastSchedulerException: "+ lastSchedulerException);
	if (numNewAcnetRequestExceptions != 0) sb.append("\r\n\tnumNewAcnetRequestExceptions: "+ numNewAcnetRequestExceptions);
	if (lastNewAcnetRequestException != null) sb.append("\r\n\tlastNewAcnetRequestException: "+ lastNewAcnetRequestException);
	if (numCancelAcnetRequestExceptions != 0) sb.append("\r\n\tnumCancelAcnetRequestExceptions: "+ numCancelAcnetRequestExceptions);
	if (lastCancelAcnetRequestException != null) sb.append("\r\n\tlastCancelAcnetRequestException: "+ lastCancelAcnetRequestException);
	if (numToStringExceptions != 0) sb.append("\r\n\tnumToStringExceptions: "+ numToStringExceptions);
	if (lastToStringException != null) sb.append("\r\n\tlastToStringException: "+ lastToStringException);
	if (lastRetdatReplier != null) sb.append("\r\n\tlastRetdatReplier: "+ lastRetdatReplier);
	if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: "+ lastClearedStatistics);
	if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: "+ numReportStatistics);
	sb.append("\r\n");
	return sb.toString();

}

/**
 * Resets every counter and last value except numReportStatistics and classBugs; lastRetdatReplier
 * stays null until the next replier is constructed.
 */
public static void clearStatistics() {
	lastClearedStatistics = new Date();
	numRequestsHandled = 0;
	numRetdatRequests	= 0;
	numRetdatSchedulers	= 0;
	numLocalRefused		= 0;
	lastLocalRefusedTime	= null;
	lastLocalRefusedDescription = null;
	numCancels				= 0;
	numCancelNullScheduler  = 0;
	numUSMs					= 0;
	numSchedulerExceptions  = 0;
	lastSchedulerException	= null;
	numNewAcnetRequestExceptions = 0;
	lastNewAcnetRequestException = null;
	numCancelAcnetRequestExceptions = 0;
	lastCancelAcnetRequestException = null;
	numToStringExceptions	= 0;
	lastToStringException	= null;
	lastRetdatReplier		= null;
}
}
