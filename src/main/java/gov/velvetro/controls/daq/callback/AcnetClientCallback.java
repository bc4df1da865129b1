/*
 * RMI callback that relays ACNET reply events from a remote scheduler to a local
 * AcnetClientConnection. The constructor exports the object so it can receive remote calls.
 * setSchedulerInterface, replyReceive and replyTimeout each bump a static counter and pass their
 * arguments unchanged to the connection. callbackFinish unexports the object and then runs
 * jobCompleting, which only logs and counts. All counters and the classBugs logging switch are
 * static, so every instance shares them; setClassBugs and isClassBugs match the method names
 * SetBugs passes when it toggles a class.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.datasource.AcnetClientConnection;
import gov.velvetro.controls.daq.schedulers.AcnetClientInterface;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

public class AcnetClientCallback implements AcnetClientRMI, DaqJobCompleting,
		CallbackFinish, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Static switch for the debug prints in every method, flipped through setClassBugs.
	 */
	private static transient boolean classBugs = false;
	private static transient int numAcnetClientCallback = 0;
	private static transient int numAcnetClientSetSchedulerInterface = 0;
	private static transient int numAcnetClientReplyReceive = 0;
	private static transient int numAcnetClientReplyTimeout = 0;
	private static transient int numCallbackFinish = 0;
	private static transient int numCallbackFinishException = 0;
	private static transient int numJobCompleting = 0;
	private static transient int numJobCompletingDone = 0;
	private static transient int numUnexportException = 0;
	private static transient int numReportStatistics = 0;
	private static transient Date lastClearedStatistics = null;

	AcnetClientConnection connection;

	public AcnetClientCallback(AcnetClientConnection conn) {
		this.numAcnetClientCallback++;
		if (classBugs) 
			System.out.println("AcnetClientCallback, connection: " + conn);
		
		connection = conn;

		try {
			// Port 0 lets the RMI runtime choose the port. A failure is only printed, and the
			// object is still built without being exported.
			UnicastRemoteObject.exportObject(this, 0);

		} catch (Exception e) {
			System.out.println("Cannot export ClientLoggingCallback " + e);
		}
	}

	@Override
	public void callbackFinish() {
		numCallbackFinish++;
		try {
			if (this.classBugs) {
				System.out
						.println("AcnetClientCallback: unexporting remote object");
			}
			try {
				// The true argument forces the unexport even if calls are still running; a failure
				// is counted, and jobCompleting still runs.
				UnicastRemoteObject.unexportObject(this, true);
			} catch (Exception ee) {
				numUnexportException++;
			}

			// Called with a null job and status 0; jobCompleting reads neither.
			jobCompleting(null, 0);
		} catch (Exception e) {
			numCallbackFinishException++;
			System.out.println("AcnetClientCallback " + e);
		}

	}

	@Override
	public void ping() {
		if (classBugs) {
			System.out.println("AcnetClientCallback, ping");
		}
	}

	@Override
	public AcnetClientRMI getRMICallback() throws RemoteException {
		if (classBugs) {
			System.out.println("AcnetClientCallback, getRMICallback");
		}
		// When returned through a remote call, RMI hands the caller a stub for this exported
		// object rather than a copy.
		return this;
	}

	@Override
	public void setSchedulerInterface(AcnetClientInterface sec, byte ap,
			byte vnode, String remoteServerNode) {
		this.numAcnetClientSetSchedulerInterface++;
		if (classBugs) {
			System.out.println("AcnetClientCallback, setSchedulerInterface");
		}

		connection.setSchedulerInterface(sec, ap, vnode, remoteServerNode);
	}

	@Override
	public void replyReceive(int id, AcnetHeader hdr, AcnetMessage msg,
			long timeout) {
		this.numAcnetClientReplyReceive++;
		if (classBugs) {
			System.out.println("AcnetClientCallback, replyReceive, hdr: "
					+ hdr);
		}

		connection.replyReceive(id, hdr, msg, timeout);
	}

	@Override
	public void replyTimeout(int id) {
		this.numAcnetClientReplyTimeout++;
		if (classBugs) {
			System.out.println("AcnetClientCallback, replyTimeout");
		}

		connection.replyTimeout(id);
	}

	/**
	 * Only logs begin and end and counts both; the job and status arguments are not read.
	 */
	public void jobCompleting(DaqJob job, int status) {
		this.numJobCompleting++;
		if (classBugs)
			System.out.println("ClientLoggingCallback, jobCompleting begin");

		{
			if (classBugs)
				System.out.println("ClientLoggingCallback, jobCompleting end");
		}
		this.numJobCompletingDone++;
	}

	public static void setClassBugs(boolean state) {
		classBugs = state;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static String reportStatistics() {
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nClientLoggingCallback: ");
		// Incremented after the header is written but before its check, so its line always
		// appears.
		numReportStatistics++;
		if (numAcnetClientCallback != 0)
			sb.append("\r\nnumAcnetClientCallback: " + numAcnetClientCallback);
		if (numCallbackFinish != 0)
			sb.append("\r\nnumCallbackFinish: " + numCallbackFinish);
		if (numCallbackFinishException != 0)
			sb.append("\r\nnumCallbackFinishException: "
					+ numCallbackFinishException);
		if (numJobCompleting != 0)
			sb.append("\r\nnumJobCompleting: " + numJobCompleting);
		if (numJobCompletingDone != 0)
			sb.append("\r\nnumJobCompletingDone: " + numJobCompletingDone);
		if (numUnexportException != 0)
			sb.append("\r\nnumUnexportException: " + numUnexportException);
		if (numAcnetClientSetSchedulerInterface != 0)
			sb.append("\r\nnumAcnetClientSetSchedulerInterface: "
					+ numAcnetClientSetSchedulerInterface);
		if (numAcnetClientReplyReceive != 0)
			sb.append("\r\nnumAcnetClientReplyReceive: "
					+ numAcnetClientReplyReceive);
		if (numAcnetClientReplyTimeout != 0)
			sb.append("\r\nnumAcnetClientReplyTimeout: "
					+ numAcnetClientReplyTimeout);
		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\nnumReportStatistics: " + numReportStatistics);
		return sb.toString();
	}

	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		// numReportStatistics is not reset here.
		numAcnetClientCallback = 0;
		numCallbackFinish = 0;
		numCallbackFinishException = 0;
		numJobCompleting = 0;
		numJobCompletingDone = 0;
		numUnexportException = 0;
		numAcnetClientSetSchedulerInterface = 0;
		numAcnetClientReplyReceive = 0;
		numAcnetClientReplyTimeout = 0;

	}
};
