/*
 * Receives ACNET traffic on the "SETS" connection, which the static initializer opens once for all
 * instances. A request is wrapped in an AcnetMessage, handed to a new SetsAcnet that runs at once
 * on the calling thread, and a fresh replier is returned. An unsolicited message carries four
 * ints: type code, device index, property index and value. Only property indexes 3 and 13 go on to
 * logIt. logIt keeps one WhatDaq per device and property in the static whatDaqMap and pushes the
 * value as four raw bytes into the logger of Sets.thisClient. Sets.update replaces that map daily.
 */
package gov.velvetro.controls.daq.oac.clients.sets;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.util.Date;
import java.util.HashMap;

public class SetsAcnetReplier extends AcnetReplier {

	private static boolean classBugs = false;

	private static int numRequests = 0;
	private static int numBadLength = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	/**
	 * Opened once when the class loads and passed to every constructor, so all repliers share one
	 * connection.
	 */
	private static AcnetConnection sets;
	/**
	 * Static, so the client given to the latest constructor is used by every instance when it
	 * creates a SetsAcnet.
	 */
	private static Sets client;

	private static int numRequestsHandled = 0;
	private static int numSetsAcnetRequests = 0;
	private static int numSetsAcnets = 0;
	private static int numLocalRefused = 0;
	private static String lastLocalRefusedDescription = null;
	private static Date lastLocalRefusedTime = null;
	private static int numCancels = 0;
	private static int numCancelNullAcnetService = 0;
	private static int numUSMs = 0;
	private static int numAcnetServiceExceptions = 0;
	private static Date lastSetsAcnetReplier = null;
	private static Exception lastAcnetServiceException = null;
	private static int numNewAcnetRequestExceptions = 0;
	private static Exception lastNewAcnetRequestException = null;
	private static int numCancelAcnetRequestExceptions = 0;
	private static Exception lastCancelAcnetRequestException = null;
	private static int numToStringExceptions = 0;
	private static Exception lastToStringException = null;

	/**
	 * The request handled most recently by this instance; cancel and toString act on it.
	 */
	private SetsAcnet setsAcnet = null;

	static {
		sets = AcnetInterface.connect("SETS");
	}

	public SetsAcnetReplier() {
		super(sets);
		// Only this constructor stamps the time shown as lastSetsAcnetReplier.
		lastSetsAcnetReplier = new Date();
	}

	public SetsAcnetReplier(Sets client) {
		super(sets);

		this.client = client;
	}

	public AcnetReplier newAcnetRequest(AcnetConnection connection, AcnetHeader hdr, byte[] payload, int size, boolean reqYTEA) {

		numSetsAcnetRequests++;

		try {
			if (classBugs) {
				System.out.println("SetsAcnetReplier: ACNET request ");
			}

			// Wraps only the first size bytes of the payload as the request.
			AcnetMessage request = new AcnetMessage(payload, size);
			setsAcnet = new SetsAcnet(hdr, request, sets, client);

			if (classBugs) {
				System.out.println("SetsAcnetReplier: ACNET request " + hdr + ", ACNET service: " + setsAcnet);
			}

			numSetsAcnets++;
			numRequestsHandled++;

			try {
				// Runs on the calling thread, so the request is handled in full before a replier
				// is returned; its exceptions are counted apart from setup failures.
				setsAcnet.run();
			} catch (Exception e) {
				System.out.println("SetsAcnet.run() " + e);
				numAcnetServiceExceptions++;
				lastAcnetServiceException = e;
			}

		} catch (Exception e) {
			numNewAcnetRequestExceptions++;
			lastNewAcnetRequestException = e;
			System.out.println("SetsAcnetReplier, newAcnetRequestException: " + e);
		}
		// A new replier is returned even when setup failed; its setsAcnet is null, so a later
		// cancel on it takes the null path.
		return (new SetsAcnetReplier());
	}

	public void newAcnetUSM(AcnetConnection conn, AcnetHeader hdr, byte[] payload, int size) {
		numUSMs++;
		numRequests++;

		AcnetMessage request = new AcnetMessage(payload, size);

		if (classBugs) {
			System.out.println("SetsAcnetReplier, receive new usm: " + numUSMs);
		}

		// Four 4-byte ints are read below, so at least 16 bytes are required.
		if (size < 16) {
			numBadLength++;
			return;
		}

		// The type code is only traced; it does not affect handling.
		int typeCode = request.getNextInt();

		int di = request.getNextInt();
		int pi = request.getNextInt();
		int value = request.getNextInt();
		if (classBugs)
			System.out.println("SetsAcnetReplier, typecode: " + typeCode + ", deviceIndex: " + di + ", propertyIndex: "
					+ pi + ", value: 0x" + Integer.toHexString(value));

		// Messages for any property index other than 3 or 13 are read but not logged.
		if (pi != 13 && pi != 3)
			return;

		logIt(di, pi, value);
	}

	/**
	 * Sets.thisClient must already hold a constructed Sets, because its logger receives every
	 * value pushed here.
	 */
	public void logIt(int di, int pi, int value) {
		// key combines the low 24 bits of the device index with the property index
		Integer diKey = new Integer(di & 0xffffff | (pi << 24));
		// The key keeps the low 24 bits of di and puts pi in the top byte: di 0x123456 with pi 13
		// gives 0x0D123456, and with pi 3 gives 0x03123456.
		WhatDaq whatDaq = whatDaqMap.get(diKey);

		// On a cache miss, a one-device item for this device and property is built and its first
		// WhatDaq is stored, so later values for the same key reuse it.
		if (whatDaq == null) {
			AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
			devices.addDevice(new AcceleratorDevice(di, pi, 0));
			whatDaq = (WhatDaq) devices.whatDaqs(0, null, null).get(0);
			whatDaqMap.put(diKey, whatDaq);
		}

		// The value goes in as four raw bytes, timestamped with the time it arrived.
		whatDaq.pushClientLogger(Sets.thisClient.getClientLogger(),
				OpenAccessClientData.getRawBytes(value, 4), 0, 0, new Date());
	}

	public void cancelAcnetRequest(AcnetConnection sets, AcnetHeader hdr) {
		numCancels++;
		try {
			if (classBugs)
				System.out.println("SetsAcnetReplier: ACNET cancel " + hdr);
			// A cancel with no current request is counted and ignored; this includes a second
			// cancel for the same request.
			if (setsAcnet == null) {
				System.out.println("setsAcnet cannot cancel, don't seem to have an ACNET service");
				numCancelNullAcnetService++;
				return;
			}

			setsAcnet.cancelRequest();
			// Clearing it makes toString return null and sends a repeat cancel down the no-service
			// path.
			setsAcnet = null;

		} catch (Exception e) {
			numCancelAcnetRequestExceptions++;
			lastCancelAcnetRequestException = e;
			System.out.println("SetsAcnetReplier, cancelAcnetRequestException: " + e);
		}
	}

	public String toString() {
		try {
			// Returns null, not a placeholder string, when no request is held.
			if (setsAcnet == null) {
				return (null);
			}
			return (setsAcnet.toString());
		} catch (Exception e) {
			numToStringExceptions++;
			lastToStringException = e;
			return ("SetsAcnetReplier, toString exception: " + e);
		}
	}

	public static boolean isClassBugs() {
		return (classBugs);
	}

	public static void setClassBugs(boolean f) {
		classBugs = f;
	}

	public static String reportStatistics() {
		numReportStatistics++;

		StringBuffer str = new StringBuffer();
		str.append("\r\nSetsAcnetReplier:");

		if (numRequestsHandled != 0)
			str.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
		if (numSetsAcnetRequests != 0)
			str.append("\r\n\tnumSetsAcnetRequests: " + numSetsAcnetRequests);
		if (numSetsAcnets != 0)
			str.append("\r\n\tnumSetsAcnets: " + numSetsAcnets);
		if (numLocalRefused != 0)
			str.append("\r\n\tnnumLocalRefused: " + numLocalRefused);
		if (lastLocalRefusedTime != null)
			str.append("\r\n\tnlastLocalRefusedTime: " + lastLocalRefusedTime);
		if (lastLocalRefusedDescription != null)
			str.append("\r\n\tnlastLocalRefusedDescription: " + lastLocalRefusedDescription);
		if (numCancels != 0)
			str.append("\r\n\tnumCancels: " + numCancels);
		if (numCancelNullAcnetService != 0)
			str.append("\r\n\tnumCancelNullAcnetService: " + numCancelNullAcnetService);
		if (numUSMs != 0)
			str.append("\r\n\tnumUSMs: " + numUSMs);
		if (numAcnetServiceExceptions != 0)
			str.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions);
		if (lastAcnetServiceException != null)
			str.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException);
		if (numNewAcnetRequestExceptions != 0)
			str.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
		if (lastNewAcnetRequestException != null)
			str.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
		if (numCancelAcnetRequestExceptions != 0)
			str.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);
		if (lastCancelAcnetRequestException != null)
			str.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
		if (numToStringExceptions != 0)
			str.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
		if (lastToStringException != null)
			str.append("\r\n\tlastToStringException: " + lastToStringException);
		if (lastSetsAcnetReplier != null)
			str.append("\r\n\tlastSetsAcnetReplier: " + lastSetsAcnetReplier);
		// The cache size shows how many device and property pairs have been seen since the last
		// daily replacement.
		if (whatDaqMap != null)
			str.append("\r\n\twhatDaqMap.size: " + whatDaqMap.size());

		if (lastClearedStatistics != null)
			str.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			str.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		str.append("\r\n");
		return (str.toString());
	}

	/**
	 * numRequests and numBadLength are not reset; lastSetsAcnetReplier is cleared, so it stays out
	 * of the report until the no-argument constructor runs again.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numRequestsHandled = 0;
		numSetsAcnetRequests = 0;
		numSetsAcnets = 0;
		numLocalRefused = 0;
		lastLocalRefusedTime = null;
		lastLocalRefusedDescription = null;
		numCancels = 0;
		numCancelNullAcnetService = 0;
		numUSMs = 0;
		numAcnetServiceExceptions = 0;
		lastAcnetServiceException = null;
		numNewAcnetRequestExceptions = 0;
		lastNewAcnetRequestException = null;
		numCancelAcnetRequestExceptions = 0;
		lastCancelAcnetRequestException = null;
		numToStringExceptions = 0;
		lastToStringException = null;
		lastSetsAcnetReplier = null;

	}

	/**
	 * Keyed as in logIt; Sets.update replaces it each day and Sets.deviceDatabaseListChange
	 * removes entries from it.
	 */
	protected static HashMap<Integer, WhatDaq> whatDaqMap = new HashMap<Integer, WhatDaq>();
}
