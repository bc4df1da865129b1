/*
 * Sends batches of client logging entries to a data logger over ACNET and returns each entry's
 * status to the client through the item's RMI callback. run registers this scheduler with that
 * callback, pushes any entries the item already holds through processSettings, and then calls
 * finish. processSettings packs one request and transmits it without waiting for the answer. The
 * answer arrives later in replyReceive or replyTimeout, which give every entry a status, report
 * the entries back, and clear the pending request so the next batch can go. One-shot events end
 * the job through dispositionComplete after the first answer, and class-wide counters feed
 * reportStatistics.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.ClientLoggingItem;

import java.io.Serializable;
import java.util.Date;

/**
 * Runs as a thread job and is also the reply handler passed to acnetSendRequest, so replyReceive,
 * replyTimeout and isRequestValid are called for this scheduler's own requests.
 */
public class ClientLoggingScheduler extends DataScheduler implements Serializable, Runnable, AcnetReply {

	private static final long serialVersionUID = 1L;

	/**
	 * Debug switch shared by all instances; when set, each step prints a trace line to standard
	 * output.
	 */
	private static transient boolean classBugs = false;
	
	/**
	 * Counters shared by every scheduler of this class and read by reportStatistics; they are
	 * plain static ints updated without locking.
	 */
	private static transient int numJobs = 0;
	private static transient int numMessagesSent = 0;
	private static transient int numReplyReceive = 0;
	private static transient int numCancel = 0;
	private static transient int numDispositionComplete = 0;
	private static transient int numDispositionRepetitiveComplete = 0;
	
	private static transient int numRequestInError = 0;
	
	private static transient int numMismatchedId = 0;
	private static transient int numLogEntries = 0;
	private static transient int numLogProcess = 0;
	private static transient int numBusy = 0;
	private static transient int numSleep = 0;
	
	private static transient int numTardyReply = 0;
	private static transient int numReplyError = 0;
	private static transient int numReplyTimeouts = 0;
	/**
	 * Holds the header status of the most recent reply whose status was nonzero.
	 */
	private static transient int lastReplyError = 0; 
	
	private static transient int numProcessSettingException = 0;
	private static transient int numReplyReceiveException = 0;
	private static transient int numReplyTimeoutException = 0;
	private static transient int numRunException = 0;
	private static transient Date lastClearedStatistics = null;
	private static transient int numReportStatistics = 0;
	
	/**
	 * One connection shared by all instances, opened by the first constructor that finds it null.
	 */
	private static transient AcnetConnection acnetConnection = null;
	/**
	 * Entries of the batch in flight; replies and timeouts write their statuses into these same
	 * objects, by position, before returning them to the client.
	 */
	private transient ClientLoggingItem.ClientLoggingEntry[] currentSettings;
	/**
	 * Non-null while a request is waiting for its reply or timeout; processSettings waits until it
	 * is null before sending again.
	 */
	private transient AcnetConnection.AcnetSendRequest clientLoggingAcnetRequest = null;
	/**
	 * The last request that got a reply, shared across instances; besides the id check it appears
	 * only in diagnostic output.
	 */
	private static transient AcnetConnection.AcnetSendRequest lastRequest = null;
	
	private ClientLoggingDisposition clientLoggingDisposition;
	private ClientLoggingItem clientLoggingItem;
	/**
	 * True when the event is a OnceImmediateEvent; then the first reply, the first timeout or an
	 * empty start finishes the job.
	 */
	private boolean oneShot;
	
	
	/**
	 * Counts the job and picks one-shot mode from the event type; numJobs also names the thread in
	 * run.
	 */
	public ClientLoggingScheduler (DaqUserInterface dui, ClientLoggingSource source, ClientLoggingDisposition clientLoggingDisposition, ClientLoggingItem clientLoggingItem, DataEvent event, DaqWho who) {
		super(dui, source, clientLoggingDisposition, clientLoggingItem, event, who);
		numJobs++;
		this.clientLoggingDisposition = clientLoggingDisposition;
		this.clientLoggingItem = clientLoggingItem;
		if (event instanceof OnceImmediateEvent) {
			oneShot = true;
		} else {
			oneShot = false;
		}
		// set up Acnet connection
		if (acnetConnection == null) {
		    acnetConnection = AcnetInterface.connect("CLIENTL");
		}
		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler, constructor");
		}
	}
	
	public void run() {
		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler.run()");
		}
		// The name uses the class-wide job count at the time run starts, not a number fixed for
		// this job.
		Thread.currentThread().setName("ClientLoggingScheduler_"+numJobs);
		Setting[] arrayList;
		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler, putting thread to sleep");
		}
		// A failure to register is only counted, and the run still sends the item's initial
		// entries.
		try {
		    // let the callback hand later settings to this scheduler
		    clientLoggingItem.getRMICallback().setSchedulerInterface(this);
		} catch (Exception e) {
		    numRunException++;
		}
		arrayList = clientLoggingItem.getArrayList();
		// processSettings never reads its ids argument, so null is passed. A repetitive job with
		// no initial entries skips both branches and goes straight to finish, so its entries can
		// only arrive through the callback.
		if (arrayList != null && arrayList.length != 0) {
				// pass settings
			processSettings(null, arrayList);
		} else if (oneShot) {	
				// no data recovered, and there will be no future data
			dispositionComplete();
		}	
		finish();
	}
	
	/**
	 * Counts the cancel and ends the job through dispositionComplete; both arguments are ignored
	 * and the result is always true.
	 */
	public boolean cancelDataCollection(boolean flagAcnetFailure, int acnetFailureReason) {
		if ( ClientLoggingScheduler.classBugs ) {
			System.out.println(this.toString() + "canceling");
		}
		numCancel++;
		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler, cancelDataCollection");
		}
		dispositionComplete();
		return true;
	}
	
	/**
	 * Synchronized so only one caller builds and sends a batch at a time. A null or empty array
	 * returns at once without sending anything.
	 */
	public synchronized void processSettings(int[] ids, Setting[] settings) {
		int countToLog;
		int j;
		int messageSize;

		if ((settings == null) || (settings.length == 0)) {
			// no settings, so nothing can be done for client logging
			if (ClientLoggingScheduler.classBugs) {
				System.out.println("ClientLoggingScheduler processSettings, there are no sets");
			}
			return;
		}
				// if a previous group of settings is still in progress, wait
				//	for it to finish before sending this group
		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler, check wait, clientLoggingAcnetRequest: " + clientLoggingAcnetRequest);
		}
		// Polls every 250 ms while an earlier request is pending. replyReceive and replyTimeout
		// are not synchronized, so they can clear the field while this method holds the lock.
		// numSleep counts each pass, including the last pass that finds the field cleared.
		if (clientLoggingAcnetRequest != null) {
			numBusy++;
			while (true) {
				numSleep++;
				if (clientLoggingAcnetRequest == null) {
					break;
				}
				if (ClientLoggingScheduler.classBugs) {
					System.out.println("ClientLoggingScheduler, in wait, clientLoggingAcnetRequest: " + clientLoggingAcnetRequest);
				}
					// wait a bit for completion of the previous request
				try {
					Thread.sleep(250);
				} catch (Exception e) {
				}
				if (ClientLoggingScheduler.classBugs) {
					System.out.println("ClientLoggingScheduler, after wait, clientLoggingAcnetRequest: " + clientLoggingAcnetRequest);
				}
			}
		}

		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler, processSettings(), sets.length: " + settings.length);
		}
		countToLog = settings.length;
		// Buffer capacity for the packed message; getPutIndex later replaces this with the number
		// of bytes actually written.
		messageSize = 8450;
		AcnetMessage logMessage = new AcnetMessage( messageSize );
		
		try {
				//	input request code;  input the number of sets to ACNET
			logMessage.putNextInt(18);
			logMessage.putNextInt(countToLog);
			currentSettings = new ClientLoggingItem.ClientLoggingEntry[countToLog];
			for( j = 0; j < countToLog; j++ ) {
				// Each setting must be a ClientLoggingEntry, or the cast throws into the catch
				// below and nothing is sent.
				currentSettings[j] = (ClientLoggingItem.ClientLoggingEntry)settings[j];
				if (ClientLoggingScheduler.classBugs) {
					System.out.println("ClientLoggingScheduler processSettings " + currentSettings[j] );
				}
				logMessage.putNextIntString(currentSettings[j].getName());
				logMessage.putNextLong(currentSettings[j].getTime());
				logMessage.putNextLong(currentSettings[j].getValue());
				logMessage.putNextInt(currentSettings[j].getErrorStatus());
			}
			// Pads the message to an even length before the size is taken, so messageSize includes
			// the padding.
			logMessage.makeEven();
			messageSize = logMessage.getPutIndex();
			
			numMessagesSent++;
			
			// Passes this object as the reply handler. The request is stored before transmit so
			// that replyReceive and isRequestValid can match an answer against it.
			clientLoggingAcnetRequest = acnetConnection.acnetSendRequest(
					clientLoggingDisposition.getDataLoggerInfo().toString(), 
					"LMBRJK",
					logMessage.getMessage(), messageSize, 0, false, this, true, false, 
					27500);
					// send the request and return immediately;  when a response
					//	arrives, replyReceive will be called
			clientLoggingAcnetRequest.transmit();
			
		} catch (Exception e) {
			// Errors are counted and dumped to standard output; the client gets no status for this
			// batch.
			numProcessSettingException++;
			e.printStackTrace();
			System.out.println("ClientLoggingScheduler, countToLog: " + countToLog);
			System.out.println("ClientLoggingScheduler, messageSize: " + messageSize);
			System.out.println("ClientLoggingScheduler, sets: " + settings);
			if (settings != null) {
				System.out.println("ClientLoggingScheduler, sets.length: " + settings.length);
			}
			if (currentSettings != null) {
				System.out.println("ClientLoggingScheduler, currentSettings.length: " + currentSettings.length);
			}
		}
	}
	
	
	/**
	 * Matches the reply to the pending request, sets each entry's status, sends the entries back
	 * and clears the pending request. When no request is pending, or the message id differs, it
	 * returns false without clearing anything or ending a one-shot job; otherwise it returns true.
	 */
	public boolean replyReceive( AcnetHeader hdr, byte buffer[], int bufferSize, long tag ) { 		
		AcnetMessage replyMsg = null;
		int replyStatus;

		numReplyReceive++;
		replyStatus = hdr.getStatus();
		try {
			if (ClientLoggingScheduler.classBugs) {
				System.out.println("ClientLoggingScheduler, replyReceive() " + hdr + ", length " + bufferSize);
			}
			
			if( clientLoggingAcnetRequest == null ) {	
					// if a reply comes late, the request may have been dropped already
				if (ClientLoggingScheduler.classBugs) {
					System.out.println("ClientLoggingScheduler tardy reply " );
				}
				numTardyReply++;
				return false;
			}
			// Stored before the id check so the diagnostics below name the request this reply was
			// tested against.
			lastRequest = clientLoggingAcnetRequest;
			if ((lastRequest != null) && (lastRequest.getRequestId() != hdr.getMessageId())) {
				numMismatchedId++;
				return false;
			}
			// A nonzero header status overrides the whole batch: with three entries, all three
			// receive that same status.
			if( replyStatus != 0 ) {	
				numReplyError++;
				lastReplyError = hdr.getStatus();
				if (ClientLoggingScheduler.classBugs) {
					System.out.println("ClientLoggingScheduler header error: " + Integer.toHexString(lastReplyError) + ", hdr: " + hdr + ", request " + lastRequest);
				}
					// if we get an Acnet error, universally set all settings to the error
				for(int j = 0; j < currentSettings.length; j++ ) {
					currentSettings[j].setErrorStatus(lastReplyError);
				}
			} else {	
					// request was successful, parse the status from all the settings
				if (ClientLoggingScheduler.classBugs) {
					System.out.println("ClientLoggingScheduler, got a reply, length is " + bufferSize);
				}
				try {
					// A successful reply is read as one int per entry, in the order the entries
					// were sent. If the reply is too short, the entries already read keep their
					// new statuses and the rest keep the status they were packed with.
					replyMsg = new AcnetMessage(buffer,bufferSize);
					for(int j = 0; j < currentSettings.length; j++ ) {
						currentSettings[j].setErrorStatus(replyMsg.getNextInt());
					}
				} catch (Exception e) {	
						// there was something unexpected in the reply message, for now trap and report it
					numReplyReceiveException++;
					System.out.println("ClientLoggingScheduler replyLength: " + bufferSize + ", currentSettings.length: " + currentSettings.length);
					System.out.println("ClientLoggingScheduler replyStatus: " + Integer.toHexString((replyStatus & 0xFFFF)));
					System.out.println("ClientLoggingScheduler lastRequest: " + lastRequest);
					System.out.println("ClientLoggingScheduler replyHdr: " + hdr);
					Monitor.alertEngineMail( "ClientLogginScheduler", "check engine log" );
					e.printStackTrace();
				}
			}
			// send the setting and error back to the client
			clientLoggingItem.getRMICallback().statusReturns(currentSettings);
			
		} catch (Exception e) {	
				// something really unexpected happened, trap and report it
			numReplyReceiveException++;
			System.out.println("ClientLoggingScheduler, replyReceive, hdr: " + hdr + "\r\n\trequest: " + lastRequest + ", status: " + Integer.toHexString((replyStatus & 0xFFFF))  + ", msg: " + replyMsg);
			e.printStackTrace();
		}
		
		// Runs even after an exception above, so a one-shot job still ends.
		if (oneShot) {
			dispositionComplete();
		}
		this.clientLoggingAcnetRequest = null;
		return true;
	}
	
	/**
	 * Gives every entry in the pending batch the same fixed timeout status, reports the entries
	 * and clears the pending request so that a waiting processSettings can go on.
	 */
	public boolean replyTimeout(int domainNumber, long tag, AcnetConnection.AcnetSendRequest request) {
		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler request: Acnet reply timeout, number " + domainNumber);
		}
		
		numReplyTimeouts++;
		for(int j = 0; j < currentSettings.length; j++ ) {
			currentSettings[j].setErrorStatus(-12543);
		}
		try {	// send back the timeout status to the client
			clientLoggingItem.getRMICallback().statusReturns(currentSettings);
		} catch (Exception e) {
			numReplyTimeoutException++;
			System.out.println("ClientLoggingScheduler, replyTimeout " + e);
			e.printStackTrace();
		}
		if (oneShot) {
			dispositionComplete();
		}
		this.clientLoggingAcnetRequest = null;
		return true;
	}
	
	/**
	 * Identity check: only the exact request object this scheduler is waiting on counts as valid.
	 */
	public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
		if (this.clientLoggingAcnetRequest == request) {
			return true;
		}
		return false;
	}

	public String requestDescription() {
		return "ClientLoggingScheduler";
	}
	
	/**
	 * Releases whatever waits on the inherited waitSignal; a failure to signal is printed and
	 * swallowed.
	 */
	public void dispositionComplete() {
		numDispositionComplete++;
		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler.dispositionComplete()");
		}
		try {
			super.waitSignal.signal();
		} catch ( Exception e ) {
			System.out.println("ClientLoggingScheduler.dispositionComplete signal.signal() " + e);
		}
				
	}
	
	
	/**
	 * Only counts and traces; a repetitive job does not end here.
	 */
	public void dispositionRepetitiveComplete() {
		numDispositionRepetitiveComplete++;
		if (ClientLoggingScheduler.classBugs) {
			System.out.println("ClientLoggingScheduler.dispositionRepetitiveComplete");
		}
	} 

	public String toString() {
		return "ClientLoggingScheduler: ";
	}
	
	/**
	 * Also sets the static bugs field reached through this class, so both flags follow the same
	 * switch.
	 */
	public static void setClassBugs(boolean bugs) {
		ClientLoggingScheduler.classBugs = bugs;
		ClientLoggingScheduler.bugs = bugs;
	}
	
	public static boolean isClassBugs() {
		return ClientLoggingScheduler.classBugs; 
	}
	
	/**
	 * Lists only the counters that are nonzero, each on its own tab-indented line. Just after
	 * clearStatistics the report shows the heading, the time of clearing and the report count.
	 */
	public static String reportStatistics() {
		
		numReportStatistics++;
		StringBuffer statisticsReturn = new StringBuffer();
		statisticsReturn.append("\r\nClientLoggingScheduler statistics:");
		if (numJobs != 0) {
			statisticsReturn.append("\r\n\tnumJobs: " + numJobs);
		}
		if (numMessagesSent != 0) {
			statisticsReturn.append("\r\n\tnumMessagesSent: " + numMessagesSent);
		}
		if (numReplyReceive != 0) {
			statisticsReturn.append("\r\n\tnumReplyReceive: " + numReplyReceive);
		}
		if (numCancel != 0) {
			statisticsReturn.append("\r\n\tnumCancel: " + numCancel);
		}
		if (numDispositionComplete != 0) {
			statisticsReturn.append("\r\n\tnumDispositionComplete: " + numDispositionComplete);
		}
		if (numDispositionRepetitiveComplete != 0) {
			statisticsReturn.append("\r\n\tnumDispositionRepetitiveComplete: " + numDispositionRepetitiveComplete);
		}
		if (numRequestInError != 0) {
			statisticsReturn.append("\r\n\tnumRequestInError: " + numRequestInError);
		}
		if (numLogEntries != 0) {	
			statisticsReturn.append("\r\n\tnumLogEntries: " + numLogEntries);
		}
		if (numLogProcess != 0) {
			statisticsReturn.append("\r\n\tnumLogProcess: " + numLogProcess);
		}
		if (numBusy != 0) {
			statisticsReturn.append("\r\n\tnumBusy: " + numBusy);
		}
		if (numSleep != 0) {
			statisticsReturn.append("\r\n\tnumSleep: " + numSleep);
		}
		if (numTardyReply != 0) {
			statisticsReturn.append("\r\n\tnumTardyReply: " + numTardyReply);
		}
		if (numReplyError != 0) {
			statisticsReturn.append("\r\n\tnumReplyError: " + numReplyError);
		}
		if (numReplyTimeouts != 0) {
			statisticsReturn.append("\r\n\tnumReplyTimeouts: " + numReplyTimeouts);
		}
		if (lastReplyError != 0) {
			statisticsReturn.append("\r\n\tlastReplyError: " + lastReplyError);
		}
		if (numMismatchedId != 0) {
			statisticsReturn.append("\r\n\tnumMismatchedId: " + numMismatchedId);
		}
		if (numProcessSettingException != 0) {
			statisticsReturn.append("\r\n\tnumProcessSettingException: " + numProcessSettingException);
		}
		if (numReplyReceiveException != 0) {
			statisticsReturn.append("\r\n\tnumReplyReceiveException: " + numReplyReceiveException);
		}
		if (numReplyTimeoutException != 0) {
			statisticsReturn.append("\r\n\tnumReplyTimeoutException: " + numReplyTimeoutException);
		}
		if (numRunException != 0) {
			statisticsReturn.append("\r\n\tnumRunException: " + numRunException);
		}
		if (lastClearedStatistics != null) {
			statisticsReturn.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			statisticsReturn.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		statisticsReturn.append("\r\n");
		return statisticsReturn.toString();
	}

	/**
	 * Resets the counters and records the time of clearing. numReportStatistics is left as it is,
	 * and resetting numJobs restarts the numbering used in thread names.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numJobs = 0;
		numMessagesSent = 0;
		numReplyReceive = 0;
		numCancel = 0;
		numDispositionComplete = 0;
		numDispositionRepetitiveComplete = 0;
		
		numRequestInError = 0;
		
		numLogEntries = 0;
		numLogProcess = 0;
		numBusy = 0;
		numSleep = 0;
		numTardyReply = 0;
		numReplyError = 0;
		numReplyTimeouts = 0;
		lastReplyError = 0; 
		numMismatchedId = 0;
		
		numProcessSettingException = 0;
		numReplyReceiveException = 0;
		numReplyTimeoutException = 0;
		numRunException = 0;
	}

}
