/*
 * Holds one snapshot job's settings and turns them into a snapshot request. It compresses each
 * returned data buffer and forwards it to SnapManager, while tracking per-entry and class-wide
 * success and error counts. An entry is built either from explicit values or by reading an
 * AcnetMessage. pushActiveDeviceEntry writes the same layout back, and both constructors finish by
 * calling prepareSnapRequest. plotData is the callback for delivered data. It hands failures to
 * logError, which limits database records to one per minute per entry, and hands successes to
 * logSuccess. toString doubles as the identity used by equals.
 */
package gov.velvetro.controls.daq.oac.clients.snap;
import gov.velvetro.controls.acnet.AcnetErrors;

public class ActiveDeviceEntry implements gov.velvetro.controls.daq.datasource.PlotCallback {
	/**
	 * Toggles extra console tracing in plotData for every instance at once.
	 */
	private static boolean classBugs = false;
	
	private static int numClassLogError = 0;
	private static int numClassLogErrorSkip = 0;
	private static int numClassErrors = 0;
	private static int numClassOk = 0;
	private static int numReportStatistics = 0;
	
	/**
	 * Set only by clearStatistics; stays null until the first clear.
	 */
	private static java.util.Date lastClearedStatistics = null;
	
	private static String lastClassError = null;
	private static String lastClassOk = null;
	
	/**
	 * Running byte totals across all entries, before and after Deflater compression in plotData.
	 */
	private static long uncompressedBytes = 0;
	private static long compressedBytes = 0;
	
	private static int numCompressCatch1 = 0;
	
	/**
	 * Shared by all entries, created lazily by the first logError call.
	 */
	protected static gov.velvetro.controls.acnet.AcnetError.AcnetErrorCache errorCache = null;
	
	protected int subsystem;
	protected int deleteId;
	
	protected int userId;
	protected int userKey1;
	protected int userKey2;
	
	protected int rearmDelaySecs;
	
	protected int maxHour;
	protected int handlerCode;
	
	protected int rateHz;
	protected int armDelayMillis;
	
	protected int feNode;
	
	protected int triggerMode;
	protected int triggerMask;
	
	protected float durationHundreths;
	
	protected String deviceName;
	protected String triggerName;
	
	protected String feNodeName;
	
	protected byte[] armEvents;
	protected byte[] triggerEvents;
	
	private byte[] triggerSSDN;
	
	/**
	 * jobError is only reset and printed here; prepError holds the first nonzero setup error from
	 * prepareSnapRequest.
	 */
	private int jobError = 0;
	protected int prepError = 0;
	
	protected gov.velvetro.controls.daq.items.WhatDaq whatDaq = null;
	private gov.velvetro.controls.daq.snap.SnapScope snapScope = null;
	private gov.velvetro.controls.daq.snap.ReArm reArm = null;
	private gov.velvetro.controls.daq.snap.Trigger trigger = null;
	protected gov.velvetro.controls.daq.snap.ClassCode classCode = null;
	protected gov.velvetro.controls.daq.items.SnapRequest snapRequest = null;
	
	/**
	 * Null until the first complaint, then the time of the latest one; it limits logNoSnap to
	 * roughly once per day.
	 */
	private java.util.Date lastLoggedComplaint = null;
	
	/**
	 * True only while the most recent outcome was an FTP_NOCHAN error; logSuccess and any other
	 * error clear it.
	 */
	protected boolean anyFTPNoChannels = false;
	
	private String lastOk = null;
	private String lastError = null;
	private int countErrors = 0;
	private int countOk = 0;
	private int countLogError = 0;
	private int countLogErrorSkip = 0;
	private int lastLogError = 0;
	/**
	 * Wall-clock millis of the last error that reached SnapManager, or 0 if none has yet; drives
	 * the one-minute limit in logError.
	 */
	private long lastLogErrorMillis = 0;
	
	private gov.velvetro.controls.acnet.AcnetError.AcnetErrorCache recordErrorCache = null;
	
	public ActiveDeviceEntry(
			final String deviceName,
			final int subsystem,
			final int deleteId,
			final int userId,
			final int userKey1,
			final int userKey2,
			final int rearmDelaySecs,
			final int maxHour,
			final int handlerCode,
			final int rateHz,
			final byte[] armEvents,
			final int armDelayMillis,
			final float durationHundreths,
			final int feNode,
			final int triggerMode,
			final String triggerName,
			final byte[] triggerSSDN,
			final int triggerMask) {
		this.subsystem = subsystem;
		this.deleteId = deleteId;
		
		this.userId = userId;
		this.userKey1 = userKey1;
		this.userKey2 = userKey2;
		
		this.rearmDelaySecs = rearmDelaySecs;
		
		this.maxHour = maxHour;
		
		this.handlerCode = handlerCode;
		
		this.rateHz = rateHz;
		this.armDelayMillis = armDelayMillis;
		
		this.durationHundreths = durationHundreths;
		
		this.feNode = feNode;
		
		this.triggerMode = triggerMode;
		this.triggerMask = triggerMask;
		
		this.deviceName = deviceName;
		this.triggerName = triggerName;
		
		this.armEvents = armEvents;
		
		this.triggerSSDN = triggerSSDN;
		
		// Trigger events start as eight bytes of -2 (0xfe); toString skips 0xfe and 0xff when it
		// prints arm events.
		this.triggerEvents = new byte[8];
		
		for(int n = 0; n < 8; n++) this.triggerEvents[n] = -2;
				
		try {
			// If the node lookup throws, the name falls back to the low 16 bits in hex, e.g.
			// feNode 0x1A2B gives "0x1a2b" and -1 gives "0xffff".
			feNodeName = gov.velvetro.controls.daq.consolidate.AcnetNodeInfo.get(this.feNode).toString();
		} catch(final Exception e) {
			feNodeName = "0x" + java.lang.Integer.toHexString(this.feNode & 0xffff);
		}
		
		// Subsystems of 25 and up are removed from the manager and moved to 24 with maxHour 0, so
		// prepareSnapRequest builds no SnapRequest for them.
		if(subsystem >= 25) {
			System.out.println("ActiveDeviceEntry, bad subsystem: " + subsystem + ", forcing to last list and deleting " + this);
			SnapManager.deleteActiveDeviceEntry(this);
			
			this.subsystem = 24;
			this.maxHour = 0;
		}
		
		prepareSnapRequest();
	}
	
	public ActiveDeviceEntry(final gov.velvetro.controls.acnet.AcnetMessage msg) {
		armEvents = new byte[8];
		triggerEvents = new byte[8];
		
		for(int n = 0; n < 8; n++) triggerEvents[n] = -2;
		
		// Scratch buffer: the eight name bytes read first are dropped, because the name comes from
		// the device index; the same buffer is later reused for the trigger name.
		final byte[] bytes = new byte[8];
		triggerSSDN = new byte[8];
		
		// Fields are read in exactly the order pushActiveDeviceEntry writes them, except that
		// deleteId is not on the wire and is assigned fresh here.
		final int deviceIndex = msg.getNextInt();
		msg.getNextBytes(bytes, 8);
		deviceName = gov.velvetro.controls.daq.db.DeviceNameIndex.deviceIndexToName(deviceIndex);
		subsystem = msg.getNextShort();
		deleteId = getDeleteId();
		userId = msg.getNextShort();
		userKey1 = msg.getNextShort();
		userKey2 = msg.getNextShort();
		rearmDelaySecs = msg.getNextInt();
		maxHour = msg.getNextShort();
		handlerCode = msg.getNextShort();
		rateHz = msg.getNextInt();
		msg.getNextBytes(armEvents, 8);
		armDelayMillis = msg.getNextShort();
		durationHundreths = java.lang.Float.intBitsToFloat(msg.getNextInt());
		feNode = msg.getNextShort();
		
		try {
			feNodeName = gov.velvetro.controls.daq.consolidate.AcnetNodeInfo.get(this.feNode).toString();
		} catch(final Exception e) {
			feNodeName = "0x" + java.lang.Integer.toHexString(this.feNode & 0xffff);
		}
		
		triggerMode = msg.getNextByte();
		// One byte is skipped here; pushActiveDeviceEntry always writes it as 0.
		msg.getNextByte(); // icl
		msg.getNextBytes(bytes, 8);
		triggerName = new String(bytes).trim();
		msg.getNextBytes(triggerSSDN, 8);
		triggerMask = msg.getNextInt();
		
		if(subsystem >= 25) {
			System.out.println("ActiveDeviceEntry, bad subsystem: " + subsystem + ", forcing to last list and deleting " + this);
			SnapManager.deleteActiveDeviceEntry(this);
			
			subsystem = 24;
			maxHour = 0;
		}
		
		prepareSnapRequest();
	}
	
	/**
	 * Rebuilds every request component from the current fields and resets both error codes.
	 * prepError keeps the first failure found, checked in order: device lookup, external trigger
	 * lookup, then class code. A SnapRequest is made only when all three succeed and maxHour is
	 * nonzero; otherwise any earlier snapRequest is kept.
	 */
	private void prepareSnapRequest() {
		if(prepError == 0) {
			final int previousJobError = jobError;
		}
		
		jobError = 0;
		prepError = 0;
		
		whatDaq = gov.velvetro.controls.daq.items.FTPRequest.ftpNameToWhatDaq(deviceName);
		
		if(whatDaq == null) {
			prepError = AcnetErrors.DIO_NO_SUCH;
		} else {
			prepError = whatDaq.getError();
		}
				
		snapScope = new gov.velvetro.controls.daq.snap.SnapScope(rateHz);
		
		// The re-arm delay is passed in milliseconds, e.g. rearmDelaySecs 60 gives 60000.
		reArm = new gov.velvetro.controls.daq.snap.ReArm(new gov.velvetro.controls.daq.events.DeltaTimeEvent(rearmDelaySecs * 1000, false), maxHour);
		
		if(triggerMode == 0) { // TM_CLOCK
			// The arm delay is scaled by 1000 before it reaches the clock trigger, e.g. 5 becomes
			// 5000.
			trigger = new gov.velvetro.controls.daq.snap.ClockTrigger(armEvents, armDelayMillis * 1000);
		} else { // TM_EXTERNAL
			gov.velvetro.controls.daq.items.WhatDaq trigWhat = gov.velvetro.controls.daq.items.FTPRequest.ftpNameToWhatDaq(triggerName);
			
			if(trigWhat == null || trigWhat.getDeviceName() == null) {
				// If the name does not resolve, colons are swapped for '|' and the lookup is
				// retried. The altered name stays in triggerName, so later messages and toString
				// carry it.
				triggerName = triggerName.replace(':', '|');
				
				trigWhat = gov.velvetro.controls.daq.items.FTPRequest.ftpNameToWhatDaq(triggerName);
			}
			
			if(trigWhat == null || trigWhat.getDeviceName() == null) {
				prepError = AcnetErrors.FTP_TRIGGER_ERROR;
				System.out.println("ActiveDeviceEntry, no whatDaq for " + triggerName);
				trigger = null;
			} else {
				trigger = new gov.velvetro.controls.daq.snap.ExternalTrigger(trigWhat, 0, triggerMask, 0, 0);
			}
		}
		
		classCode = gov.velvetro.controls.daq.items.FTPRequest.ftpNameToClassCode(deviceName);
		
		classCode = classCode.sdaSubstituedSnapShotClassCode(rateHz);
		
		// Points to keep equal duration in seconds times rate, e.g. 250 hundredths at 1000 Hz
		// gives 250 * 1000 / 100 = 2500.
		if(classCode.supportsClippedPoints()) snapScope.clipNumberPoints((int) (durationHundreths * rateHz / 100.f));
		
		if(prepError == 0) prepError = classCode.getError();
		
		if(prepError != 0) {
			// complain at most once a day
			
			if(lastLoggedComplaint == null) {
				// The first complaint sets lastLoggedComplaint, so the elapsed-time test below
				// never sees null.
				logNoSnap();
			}
			
			// 86400000 ms is 24 hours.
			if(new java.util.Date().getTime() - lastLoggedComplaint.getTime() > 86400000) {
				logNoSnap();
			}
		} else {
			if(maxHour == 0) {
				snapRequest = null;
			} else {
				this.snapRequest = new gov.velvetro.controls.daq.items.SnapRequest(whatDaq, classCode, trigger, snapScope, this, reArm);
			}
		}
	}
	
	private void logNoSnap() {
		lastLoggedComplaint = new java.util.Date();
		
		System.out.println("ActiveDeviceEntry, time to write a complaint to the database " + this);
	}
	
	/**
	 * Writes the wire layout read by the message constructor; deleteId is not sent, and names are
	 * packed to 8 bytes each.
	 */
	public void pushActiveDeviceEntry(final gov.velvetro.controls.acnet.AcnetMessage msg) {
		msg.putNextInt(gov.velvetro.controls.daq.db.DeviceNameIndex.deviceNameToIndex(deviceName));
		msg.putNextBytes(SnapAcnet.deviceNameBytes(deviceName), 8);
		msg.putNextShort((short) subsystem);
		msg.putNextShort((short) userId);
		msg.putNextShort((short) userKey1);
		msg.putNextShort((short) userKey2);
		msg.putNextInt(rearmDelaySecs);
		msg.putNextShort((short) maxHour);
		msg.putNextShort((short) handlerCode);
		msg.putNextInt(rateHz);
		msg.putNextBytes(armEvents, 8);
		msg.putNextShort((short) armDelayMillis);
		msg.putNextInt(java.lang.Float.floatToIntBits(durationHundreths));
		msg.putNextShort((short) feNode);
		
		msg.putNextByte((byte) triggerMode); // internal client code is 0 = M_CLOCK, 1 = M_EXTERNAL
		msg.putNextByte((byte) 0); // icl
		
		msg.putNextBytes(SnapAcnet.deviceNameBytes(triggerName), 8);
		msg.putNextBytes(triggerSSDN, 8);
		msg.putNextInt(triggerMask);
	}
	
	/**
	 * Takes the next value of the shared SnapManager counter, pre-incremented, so a counter at 41
	 * yields 42.
	 */
	private int getDeleteId() {
		SnapManager.nextDeleteId++;
		
		return SnapManager.nextDeleteId;
	}
	
	/**
	 * Handles one delivered snapshot. A nonzero status or zero points is logged as an error and
	 * nothing is sent. Otherwise success is logged first, then one NaN or infinite value adds an
	 * error record, yet the data are still packed, compressed and passed to
	 * SnapManager.logPlotData. times are in microseconds, as the divide by 1000 for Date shows.
	 */
	public void plotData(
			final Object source,
			final java.util.Date arm,
			final gov.velvetro.controls.daq.context.CollectionContext ref,
			final int status,
			final int points,
			final long[] times,
			final short[] states,
			final double[] values) {
		if(classBugs) System.out.println("ActiveDeviceEntry, plotData() " + source + ", numPoints: " + points + ", error: " + java.lang.Integer.toHexString(status & 0xffff));
		
		if(status != 0) {
			logError(status, arm);
			
			return;
		}
		
		if(points == 0) {
			logError(AcnetErrors.FTP_NO_DATA, arm);
			
			return;
		}
		
		logSuccess(arm);
		
		try {
			for(int n = 0; n < points; n++) {
				if(java.lang.Double.isNaN(values[n]) == true) {
					logError(AcnetErrors.DAE_NOT_A_NUMBER, arm);
					
					break;
				}
				
				if(java.lang.Double.isInfinite(values[n]) == true) {
					logError(AcnetErrors.DAE_INFINITE, arm);
					
					break;
				}
			}
			
			// The first and last times are printed only with tracing on or for an unusual point
			// count.
			if(classBugs || points < 0 || points > 17000) {
				System.out.println("ActiveDeviceEntry, log this snapshot, points: " + points + ", " + this +
						"\r\n\t1st: " + new java.util.Date(times[0] / 1000) + "\r\n\tlast: " + new java.util.Date(times[points - 1] / 1000) +
						"\r\n\tarm: " + arm);
			}
			
			boolean data_has_status;
			
			final long firstTime = times[0];
			final long lastTime = times[points - 1];
			
			double min = java.lang.Double.POSITIVE_INFINITY;
			double max = java.lang.Double.NEGATIVE_INFINITY;
			
			data_has_status = false;
			
			// When states is non-null, a nonzero first state makes every point carry a 2-byte
			// state; otherwise states are left out.
			if(states != null) {
				// only the first state decides whether states are stored
				final int i = 0;
				
				if(i < points && states[i] != 0) {
					data_has_status = true;
				}
			}
			
			// flags is 1 for plain data and 5 (1 | 4) when states are included.
			int flags = 1; // plot data
			
			if(data_has_status == true) flags |= 4; // with status
			
			// Each point takes an 8-byte time, an optional 2-byte state and an 8-byte value, e.g.
			// 100 points with states need 1600 + 200 = 1800 bytes.
			int msglen = points << 4; // points * 16, for long time and double value
			
			if(data_has_status) msglen += points << 1; // points * 2
			
			final gov.velvetro.controls.acnet.AcnetMessage msg = new gov.velvetro.controls.acnet.AcnetMessage(msglen);
			
			// A size mismatch is reported by console and alert mail, but packing still goes ahead.
			if(msg.getMessageSize() != msglen) {
				System.out.println("ActiveDeviceEntry, wanted: " + msglen + ", got: " + msg.getMessageSize());
				
				System.out.println("ActiveDeviceEntry, log this snapshot, points: " + points + ", " + this +
						"\r\n\t1st: " + new java.util.Date(times[0] / 1000) + "\r\n\tlast: " + new java.util.Date(times[points - 1] / 1000) +
						"\r\n\tarm: " + arm);
				
				gov.velvetro.controls.daq.consolidate.Monitor.alertEngineMail("ActiveDeviceEntry, invalid Acnet message size", "check traceback");
			}
			
			for(int i = 0; i < points; i++) {
				msg.putNextLong(times[i]);
				
				if(data_has_status == true) msg.putNextShort(states[i]);
				
				msg.putNextLong(java.lang.Double.doubleToLongBits(values[i]));
				
				// NaN fails both comparisons and infinities are excluded, so with no finite values
				// min stays +Infinity and max stays -Infinity.
				if(values[i] < min) if(values[i] > java.lang.Double.NEGATIVE_INFINITY) min = values[i]; // disregard Double.NaN, -Infinity
				if(values[i] > max) if(values[i] < java.lang.Double.POSITIVE_INFINITY) max = values[i]; // disregard Double.NaN, Infinity
			}
			
			try {
				final byte[] bufin = msg.getMessage();
				// Deflate is called until finished, so output longer than the input is kept whole.
				final byte[] bufout = new byte[bufin.length];
				
				final java.util.zip.Deflater cmp = new java.util.zip.Deflater();
				
				cmp.setInput(bufin);
				cmp.finish();
				
				final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(bufin.length);
				
				while(!cmp.finished()) out.write(bufout, 0, cmp.deflate(bufout));
				
				final int len = out.size();
				
				// end() releases the Deflater's native memory once the output has been taken.
				cmp.end();
				
				uncompressedBytes += bufin.length;
				compressedBytes += len;
				
				byte[] tiny = new byte[len];
				
				System.arraycopy(out.toByteArray(), 0, tiny, 0, len);
				
				SnapManager.logPlotData(this, arm, ref, status, points, flags, tiny, firstTime, lastTime, min, max);
			} catch(final Exception e) {
				numCompressCatch1++;
				
				e.printStackTrace();
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
		
		if(classBugs) System.out.println("ActiveDeviceEntry, plotData done() " + source);
	}
	
	/**
	 * Counters and caches update on every call, but at most one record per minute per entry
	 * reaches SnapManager. An FTP_NOCHAN status sets anyFTPNoChannels, and any other status clears it.
	 */
	public void logError(final int status, final java.util.Date arm) {
		numClassErrors++;
		
		countErrors++;
		
		if(status == AcnetErrors.FTP_NOCHAN) {
			anyFTPNoChannels = true;
		} else {
			anyFTPNoChannels = false;
		}
		
		lastError = "0x" + java.lang.Integer.toHexString(status & 0xffff) + ", " + arm + ", countErrors: " + countErrors;
		lastClassError = toString() + "\r\n\t0x" + java.lang.Integer.toHexString(status & 0xffff) + ", " + arm;
		
		if(errorCache == null) errorCache = new gov.velvetro.controls.acnet.AcnetError.AcnetErrorCache();
		
		errorCache.put(status);
		
		if(recordErrorCache == null) recordErrorCache = new gov.velvetro.controls.acnet.AcnetError.AcnetErrorCache();
		
		recordErrorCache.put(status);
		
		if(System.currentTimeMillis() - lastLogErrorMillis < 60000) {
			numClassLogErrorSkip++;
			
			countLogErrorSkip++;
			
			// log at most one error per minute
			
			return;
		}
		
		numClassLogError++;
		
		countLogError++;
		
		lastLogError = status;
		lastLogErrorMillis = System.currentTimeMillis();
		
		final long fakeTime = arm.getTime() * 1000;
		
		// Sent as a zero-point record whose first and last times are both the arm time converted
		// to microseconds.
		SnapManager.logPlotData(this, arm, null, status, 0, 0, null, fakeTime, fakeTime, 0, 0);
	}
	
	/**
	 * Updates success counters and last-success text for the entry and the class, and clears the
	 * no-channel flag.
	 */
	public void logSuccess(final java.util.Date arm) {
		numClassOk++;
		
		countOk++;
		
		lastClassOk = toString() + ", " + arm.toString();
		
		lastOk = arm.toString() + ", countOk: " + countOk;
		
		anyFTPNoChannels = false;
	}
	
	/**
	 * Two entries are equal when their full toString text matches ignoring case. That text
	 * includes counters and last outcomes, so the result can change as an entry receives data.
	 */
	public boolean equals(final Object target) {
		if(target == null) return false;
		
		if((target instanceof ActiveDeviceEntry) == false) return false;
		
		return target.toString().equalsIgnoreCase(toString());
	}
	
	public static void setClassBugs(boolean newState) {
		classBugs = newState;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	public String toString() {
		final StringBuffer out = new StringBuffer();
		
		out.append("ActiveDeviceEntry, " + deviceName + ", di: " + gov.velvetro.controls.daq.db.DeviceNameIndex.deviceNameToIndex(deviceName));
				
		out.append(", sub: " + subsystem + ", deleteId: " + deleteId);
		
		if(userId != 0 || userKey1 != 0 || userKey2 != 0) out.append(", id: " + userId + ", k1: " + userKey1 + ", k2: " + userKey2);
		
		out.append(", rateHz: " + rateHz + ", durationHundreths: " + durationHundreths);
		
		out.append("\r\n\thandler: " + handlerCode + ", feNode: " + feNodeName + ", arm: 0x");
		
		for(int j = 0; j < 8; j++) if((armEvents[j] & 0xff) != 255 && (armEvents[j] & 0xff) != 254) out.append(java.lang.Integer.toHexString(armEvents[j] & 0xff) + ",");
		
		out.append(" armDelayMillis: " + armDelayMillis);
		
		// The trigger details print only for names longer than two characters.
		if(triggerName.length() > 2) out.append(", trigMode: " + triggerMode + ", trigName: " + triggerName + ", triggerMask: 0x" + java.lang.Integer.toHexString(triggerMask));
		
		out.append("\r\n\tmaxHour: " + maxHour + ", rearmDelaySecs: " + rearmDelaySecs);
		
		if(reArm != null) out.append(", reArm: " + reArm.toString());
		
		if(whatDaq != null) if(whatDaq.getMADC() != 0) out.append(", madc: " + whatDaq.getMADC());
		
		if(prepError != 0) out.append(", prepError: 0x" + java.lang.Integer.toHexString(prepError & 0xffff));
		if(jobError != 0) out.append(", jobError: 0x" + java.lang.Integer.toHexString(jobError & 0xffff));
		
		if(lastOk != null) out.append(", lastOk: " + lastOk);
		
		if(lastError != null) out.append("\r\n\tlastError: " + lastError);
		
		if(countLogError != 0) out.append(", countLogError: " + countLogError);
		
		if(countLogErrorSkip != 0) out.append(", countLogErrorSkip: " + countLogErrorSkip);
		
		if(lastLogError != 0) out.append("\r\n\tlastLogError: 0x" + java.lang.Integer.toHexString(lastLogError & 0xffff));
		
		if(lastLogErrorMillis != 0) out.append("\r\n\tlastLogErrorMillis: " + new java.util.Date(lastLogErrorMillis));
		
		return out.toString();
	}
	
	/**
	 * Adds this entry's error-cache report only when showCaches is set and the cache holds at
	 * least one code.
	 */
	public String dumpEntry(final boolean showCaches) {
		final StringBuffer check = new StringBuffer();
		
		check.append("\r\n" + this);
		
		if(showCaches == true) {
			if(recordErrorCache != null) {
				if(recordErrorCache.getNumErrorCodes() >= 1) {
					check.append("\r\n" + recordErrorCache.cacheReport());
				}
			}
		}
		
		return check.toString();
	}
	
	/**
	 * Lists only nonzero counters and non-null texts. The report counter is incremented first, so
	 * it always appears.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		
		StringBuffer out = new StringBuffer();
		
		out.append("\r\nActiveDeviceEntry:");
		
		if(numClassLogError != 0) out.append("\r\n\tnumClassLogError: " + numClassLogError);
		if(numClassLogErrorSkip != 0) out.append("\r\n\tnumClassLogErrorSkip: " + numClassLogErrorSkip);
		if(numClassErrors != 0) out.append("\r\n\tnumClassErrors: " + numClassErrors);
		if(numClassOk != 0) out.append("\r\n\tnumClassOk: " + numClassOk);
		
		if(lastClassError != null) out.append("\r\n\tlastClassError: " + lastClassError + "\r\n");
		if(lastClassOk != null) out.append("\r\n\tlastClassOk: " + lastClassOk + "\r\n");
		
		if(lastClearedStatistics != null) out.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		
		if(numReportStatistics != 0) out.append("\r\n\tnumReportStatistics: " + numReportStatistics);
				
		return out.toString();
	}
	
	/**
	 * Resets the class counters and last texts and stamps the time. The report counter and byte
	 * totals are left as they are.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new java.util.Date();
		
		numClassLogError = 0;
		numClassLogErrorSkip = 0;
		numClassErrors = 0;
		numClassOk = 0;

		lastClassError = null;
		lastClassOk = null;
	}
}
