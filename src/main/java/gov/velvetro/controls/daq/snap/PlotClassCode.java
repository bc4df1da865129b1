package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks the FTPMAN task of the devices' front ends for their plot class codes (FTPMAN typecode 1).
 * <p>
 * Request, to each front end for its devices: typecode (short, 1), number of devices (short), then
 * for each device its di/pi locator (int, device index in the low 24 bits, property above) and its
 * SSDN (8 bytes). Reply: status (short), then for each device its status, FTP class code and
 * snapshot class code (three shorts).
 * <p>
 * snapMgr is the ACNET connection the snapshot and fast time plot pools talk to FTPMAN through.
 */
public class PlotClassCode implements AcnetReply {

	/** FTPMAN typecode of the class code request. */
	public static final short CLASS_CODE_TYPECODE = 1;

	private static final int TIMEOUT_MILLIS = 5000;
	private static final int PING_TIMEOUT_MILLIS = 2000;

	/** The ACNET connection for FTPMAN requests; null when ACNET cannot be had. */
	public static AcnetConnection snapMgr = AcnetInterface.connect();

	private static boolean classBugs = false;
	private static int numRequests = 0;
	private static int numNodes = 0;
	private static int numTimeouts = 0;
	private static int numNodeErrors = 0;

	private final String node;
	private final List<Integer> positions = new ArrayList<Integer>();
	private final List<WhatDaq> devices = new ArrayList<WhatDaq>();
	private final ClassCode[] results;
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile AcnetConnection.AcnetSendRequest request = null;

	private PlotClassCode(String node, ClassCode[] results) {
		this.node = node;
		this.results = results;
	}

	/** The ACNET connection for FTPMAN requests, connecting when there is none yet. */
	public static synchronized AcnetConnection getSnapShotManagerConnection() {
		if (snapMgr == null)
			snapMgr = AcnetInterface.connect();
		return snapMgr;
	}

	/**
	 * The plot class codes of the devices (WhatDaqs), by position. A device in error, or whose
	 * front end does not answer, gets class codes 0 and that error.
	 */
	public static List<ClassCode> getPlotClassCode(List<?> devices) {
		return getPlotClassCode(devices, false);
	}

	/**
	 * @param ping true to give the front ends less time to answer
	 */
	public static List<ClassCode> getPlotClassCode(List<?> devices, boolean ping) {
		numRequests++;
		ClassCode[] results = new ClassCode[devices.size()];
		Map<Integer, PlotClassCode> byNode = new LinkedHashMap<Integer, PlotClassCode>();
		for (int i = 0; i < devices.size(); i++) {
			WhatDaq whatDaq = (WhatDaq) devices.get(i);
			if (whatDaq == null) {
				results[i] = new ClassCode(0, 0, -3312);
				continue;
			}
			if (whatDaq.getError() < 0) {
				results[i] = new ClassCode(0, 0, whatDaq.getError());
				continue;
			}
			int trunkNode = (whatDaq.getTrunk() << 8) | whatDaq.getNode();
			PlotClassCode request = byNode.get(trunkNode);
			if (request == null) {
				request = new PlotClassCode(String.valueOf(whatDaq.getNodeInfo()), results);
				byNode.put(trunkNode, request);
			}
			request.positions.add(i);
			request.devices.add(whatDaq);
		}
		AcnetConnection connection = getSnapShotManagerConnection();
		int timeout = ping ? PING_TIMEOUT_MILLIS : TIMEOUT_MILLIS;
		for (PlotClassCode request : byNode.values())
			request.send(connection, timeout);
		for (PlotClassCode request : byNode.values())
			request.await(timeout);
		List<ClassCode> list = new ArrayList<ClassCode>(results.length);
		for (ClassCode code : results)
			list.add(code);
		return list;
	}

	private void send(AcnetConnection connection, int timeout) {
		numNodes++;
		if (connection == null) {
			finish(AcnetErrors.ACNET_NOT_CONNECTED);
			return;
		}
		AcnetMessage message = new AcnetMessage(4 + devices.size() * 12);
		message.putNextShort(CLASS_CODE_TYPECODE);
		message.putNextShort((short) devices.size());
		for (WhatDaq whatDaq : devices) {
			message.putNextInt(whatDaq.getDiPi());
			message.putNextBytes(whatDaq.getSSDN(), WhatDaq.SSDN_SIZE);
		}
		WhatDaq first = devices.get(0);
		request = connection.acnetSendRequest((short) first.getTrunk(), (short) first.getNode(), "FTPMAN",
				message.getMessage(), message.getMessageSize(), 0, false, this, true, true, timeout);
		if (!request.transmit())
			finish(request.getSendRequestStatus());
	}

	private void await(int timeout) {
		try {
			if (!done.await(timeout + 1000L, TimeUnit.MILLISECONDS)) {
				numTimeouts++;
				finish(AcnetErrors.ACNET_UTIME);
			}
		} catch (InterruptedException e) {
			finish(AcnetErrors.ACNET_UTIME);
		}
	}

	/** Gives every device of this node without a class code the error. */
	private synchronized void finish(int error) {
		if (done.getCount() == 0)
			return;
		if (error != 0)
			numNodeErrors++;
		for (int position : positions)
			if (results[position] == null)
				results[position] = new ClassCode(0, 0, error);
		done.countDown();
	}

	public synchronized boolean replyReceive(AcnetHeader header, byte[] reply, int replyLength, long replyTime) {
		if (done.getCount() == 0)
			return false;
		if (header.getStatus() < 0 || reply == null || replyLength < 2) {
			finish(header.getStatus() < 0 ? header.getStatus() : AcnetErrors.ACNET_UTIME);
			return false;
		}
		AcnetMessage message = new AcnetMessage(reply, replyLength);
		int status = message.getNextShort();
		if (status < 0) {
			finish(status);
			return false;
		}
		for (int i = 0; i < positions.size() && 2 + (i + 1) * 6 <= replyLength; i++) {
			int error = message.getNextShort();
			int ftp = message.getNextShort() & 0xffff;
			int snap = message.getNextShort() & 0xffff;
			results[positions.get(i)] = new ClassCode(ftp, snap, error);
		}
		if (classBugs)
			System.out.println("PlotClassCode, " + node + ": " + positions.size() + " devices");
		finish(AcnetErrors.ACNET_UTIME);
		return false;
	}

	public synchronized boolean replyTimeout(int consecutiveTimeouts, long msTimeout,
			AcnetConnection.AcnetSendRequest timedOut) {
		numTimeouts++;
		finish(AcnetErrors.ACNET_UTIME);
		return false;
	}

	public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
		return done.getCount() != 0;
	}

	public String requestDescription() {
		return "PlotClassCode, " + node + ", " + devices.size() + " devices";
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		PlotClassCode.classBugs = classBugs;
	}

	public static String reportStatistics() {
		return "PlotClassCode, requests: " + numRequests + ", nodes: " + numNodes + ", timeouts: " + numTimeouts
				+ ", node errors: " + numNodeErrors;
	}
}
