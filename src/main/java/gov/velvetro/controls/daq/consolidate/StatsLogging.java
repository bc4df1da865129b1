/*
 * Collects device-setting log entries and sends them in batches over a shared ACNET connection to
 * task "LMBRJK" on node "CNS14X". Each new instance adds itself to a static deferred queue and, if
 * no timer exists, arms a 5-second DeltaTimeEvent. When the timer fires, sendMessage moves up to
 * 100 entries into the active queue, packs them into one message and sends it. replyReceive either
 * keeps the active batch for a resend or clears it, then checkQuiet drops the timer once nothing
 * is queued or in flight. All queue and request state is static and guarded by the
 * deferredRequests monitor; classShutdown flushes pending entries, then blocks further sends.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Each instance is one queued entry; the instance that armed the timer also runs sendMessage and
 * receives the reply callbacks.
 */
public class StatsLogging implements AcnetReply, DataEventObserver {
	private static AcnetConnection ljstats = null;
	private static Date timeLastSend = null;
	private static DataEvent wakeupEvent = null;
	/**
	 * Set and cleared together with wakeupEvent, so it is non-null exactly while a timer is armed;
	 * classShutdown loops on it.
	 */
	private static StatsLogging wakeupRequest = null;
	private static LinkedList<StatsLogging> deferredRequests = null;
	private static LinkedList<StatsLogging> activeRequests = null;
	/**
	 * Non-null while a send is in flight; sendMessage refuses to start another, and isRequestValid
	 * compares callbacks against it.
	 */
	private static AcnetConnection.AcnetSendRequest statsLoggingRequest = null;
	/**
	 * Counts every send or reply problem, but complaintBuffer only records the first 49 so the
	 * report stays bounded.
	 */
	private static int numComplaints = 0;
	private static StringBuffer complaintBuffer = new StringBuffer();

	// statistics
	private static int numStatsLogging = 0;
	private static int numStatsLogged = 0;
	private static int numStatsSends = 0;
	private static int numBusySend = 0;
	private static int numStatsSendsError = 0;
	private static int lastStatsSendsError = 0;
	private static int numStatsReplyError = 0;
	private static int lastStatsReplyError = 0;
	private static int numStatsReplyTimeout = 0;
	private static int numStatsDeferredQueuePanic = 0;
	private static int numStatsReplyRetries = 0;
	/**
	 * Bad replies in a row for the current batch; reset after a good reply or after giving up.
	 */
	private static int numConsecutiveBadReplies = 0;
	private static int numFailedRequests = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private static boolean shuttingDown = false;

	// create the request queues and the Acnet connection
	static {
		deferredRequests = new LinkedList<StatsLogging>();
		activeRequests = new LinkedList<StatsLogging>();
		// The connection is opened once at class load and shared by every send.
		ljstats = AcnetInterface.connect("LJSTAT");
	}

	private String clientDevice;
	private int clientSetting;
	private Date clientTime;

	public StatsLogging(String clientDevice, int clientSetting) {
		this(clientDevice, clientSetting, null);
	}

	/**
	 * A null clientTime means the entry is stamped with the time of the batch send instead.
	 */
	public StatsLogging(String clientDevice, int clientSetting, Date clientTime) {
		this.clientDevice = clientDevice;
		this.clientSetting = clientSetting;
		this.clientTime = clientTime;
		numStatsLogging++;
		// The timer is armed inside the lock so that concurrent constructors create at most one
		// DeltaTimeEvent.
		synchronized (deferredRequests) {
			deferredRequests.add(this);
			scheduleWakeup();
		}
	}

	/**
	 * The new object needs no reference here because the deferred queue keeps it alive until it is
	 * sent.
	 */
	public static void logToStatisticsDatalogger(String clientDevice, int clientSetting, Date clientTime) {
		@SuppressWarnings("unused")
		StatsLogging statsLogging = new StatsLogging(clientDevice, clientSetting, clientTime);
	}

	@Override
	public String toString() {
		return "StatsLogging: " + clientDevice + ", setting:" + clientSetting + ", " + clientTime;
	}

	/**
	 * Called only with the deferredRequests lock held; the caller's instance becomes the observer
	 * only when no timer is armed.
	 */
	private void scheduleWakeup() {
		if (wakeupEvent == null) {
			wakeupRequest = this;
			wakeupEvent = new DeltaTimeEvent(5000L, false); // 5s
			wakeupEvent.addObserver(wakeupRequest);
		}
	}

	@Override
	public void update(DataEvent evt, DataEvent dvt) {

		if (evt == wakeupEvent) {
			sendMessage();
		}
	}

	// The request queuing has changed so check if 'quiet'
	private void checkQuiet() {

		// if the queue is empty, say bye
		synchronized (deferredRequests) {
			// A pending request counts as activity, so the timer is kept while a reply or retry is
			// still outstanding.
			if (statsLoggingRequest == null && activeRequests.size() == 0 && deferredRequests.size() == 0) {
				if (wakeupEvent != null) {
					wakeupEvent.deleteObserver(wakeupRequest);
					wakeupEvent = null;
					wakeupRequest = null;
				}
			}
		}
	}

	private void sendMessage() {

		if (shuttingDown) {
			return;
		}

		// get deferred elements
		synchronized (deferredRequests) {
			// Only one request may be in flight; new entries simply wait in the deferred queue for
			// a later wakeup.
			if (statsLoggingRequest != null) {
				++numBusySend;
				return;
			}
			int requestSize = activeRequests.size();
			requestSize += deferredRequests.size();
			// Batches are capped at 100 entries. Example: 30 active (kept for a retry) plus 90
			// deferred gives 120, so 70 deferred entries are moved, 20 stay deferred and
			// requestSize becomes 100.
			if (requestSize <= 100) {
				activeRequests.addAll(deferredRequests);
				deferredRequests.clear();
			} else {
				requestSize = activeRequests.size();
				Iterator<StatsLogging> iter = deferredRequests.iterator();
				StatsLogging stats = null;
				while (iter.hasNext() && requestSize < 100) {
					stats = iter.next();
					iter.remove();
					activeRequests.add(stats);
					requestSize++;
				}
			}
			if (requestSize == 0) {
				return;
			}

			// current time in seconds, shifted from utc to local time
			Date currentTime = new Date();
			// Seconds since the epoch are shifted by the zone and, when in effect, daylight
			// offsets. Example: offsets of -21600000 and +3600000 ms give a shift of -18000 s.
			int csecUtcTime = (int) (currentTime.getTime() / 1000);
			Calendar cal = Calendar.getInstance();
			int timeShift = cal.get(Calendar.ZONE_OFFSET);
			if (cal.getTimeZone().inDaylightTime(currentTime)) {
				timeShift += cal.get(Calendar.DST_OFFSET);
			}
			csecUtcTime += (timeShift / 1000);

			try {

				// Layout is a 6-byte header of three shorts (16, 1, entry count) plus 20 bytes per
				// entry: a 12-byte device name, a 4-byte time and a 4-byte setting; 100 entries
				// give 2006 bytes.
				int msgSize = 6 + (requestSize * 20);
				AcnetMessage acnetMessage = new AcnetMessage(msgSize);
				acnetMessage.putNextShort((short) 16);
				acnetMessage.putNextShort((short) 1);
				acnetMessage.putNextShort((short) requestSize);
				Iterator<StatsLogging> iter = activeRequests.iterator();
				StatsLogging stats = null;
				while (iter.hasNext()) {
					stats = iter.next();
					acnetMessage.putNextBytes(stats.clientDevice.getBytes("ASCII"), 12);
					if (stats.clientTime == null) {
						acnetMessage.putNextInt(csecUtcTime);
					} else {
						// A caller-supplied time gets the same local shift as the batch time.
						acnetMessage.putNextInt((int) (stats.clientTime.getTime() / 1000) + (timeShift / 1000)); 
					}
					acnetMessage.putNextInt(stats.clientSetting);
				}

				// send to Acnet node and taskName
				numStatsLogged += requestSize;
				timeLastSend = new Date();
				numStatsSends++;
				// This instance is passed as the reply handler, so replyReceive and replyTimeout
				// run on it.
				statsLoggingRequest = ljstats.acnetSendRequest("CNS14X", "LMBRJK", acnetMessage.getMessage(), msgSize,
						0, false, this, true, false, 30000);

			} catch (Exception ex) {
				System.out.println("StatsLogging " + ex);
			}
			// When transmit fails, the request is cleared but the active batch is kept, so the
			// next wakeup resends it with any new entries.
			if (statsLoggingRequest.transmit() == false) {
				numStatsSendsError++;
				lastStatsSendsError = statsLoggingRequest.getSendRequestStatus();
				++numComplaints;
				if (numComplaints < 50) {
					// Only the low 16 bits of the status are shown in hex.
					complaintBuffer.append("\r\nSend request err: "
							+ Integer.toHexString(lastStatsSendsError & 0xFFFF) + " at " + new Date());
				}
				System.out.println("StatsLogging" + Integer.toHexString(lastStatsSendsError));
				statsLoggingRequest = null;
			}
		}
	}

	/**
	 * A bad reply is either a nonzero header status or a 2-byte body that is not all zeros. Bad
	 * replies 1 to 9 in a row keep the active batch for a resend on the next wakeup; the 10th
	 * drops it and counts a failed request.
	 */
	@Override
	public boolean replyReceive(AcnetHeader acnetHeader, byte[] reply, int replyLen, long totalReplyTime) {
		synchronized (deferredRequests) {
			boolean retry = false;

			// status error retries
			if (acnetHeader.getStatus() != 0) {
				numStatsReplyError++;
				lastStatsReplyError = acnetHeader.getStatus();
				System.out.println("LMBRJK Stats setting reply acnetHeader error: " + acnetHeader);
				retry = true;
			}
			if ((replyLen == 2) && ((reply[0] != (byte) 0) || (reply[1] != (byte) 0))) {
				numStatsReplyError++;
				// The two reply bytes are joined big-endian, with the low byte masked so its sign
				// does not spread.
				lastStatsReplyError = (reply[0] << 8) | (reply[1] & 0xFF);
				System.out.println("LMBRJK Stats setting reply error: " + reply[0] + ", " + reply[1] + " "
						+ acnetHeader + ", request " + statsLoggingRequest);
				retry = true;
			}
			if (retry) {
				numConsecutiveBadReplies += 1;
				if (numConsecutiveBadReplies < 10) {
					System.out.println("LMBRJK Stats setting will retry");
					++numComplaints;
					if (numComplaints < 50) {
						complaintBuffer.append("\r\nRetrying on reply err: "
								+ Integer.toHexString(lastStatsReplyError & 0xFFFF) + " at " + new Date());
					}

					// retry
					statsLoggingRequest = null;
					return true;
				} else {
					numFailedRequests++;
					++numComplaints;
					if (numComplaints < 50) {
						complaintBuffer.append("\r\nGiving up on reply err: "
								+ Integer.toHexString(lastStatsReplyError & 0xFFFF) + " at " + new Date());
					}
					System.out.println("LMBRJK Stats giving up on LMBRJK");
				}
			}
			// Reached on a good reply or after giving up: the batch is finished and the timer may
			// stop.
			numConsecutiveBadReplies = 0;
			activeRequests.clear();
			statsLoggingRequest = null;

			// if queue is empty, stop wakeups
			checkQuiet();
		}
		return true;
	}

	/**
	 * Timeouts with retries up to 3 return false without touching the request; later ones clear it
	 * so the next wakeup can resend the kept active batch.
	 */
	@Override
	public boolean replyTimeout(int retries, long elapsedTime, AcnetConnection.AcnetSendRequest sendRequest) {
		synchronized (deferredRequests) {
			System.out.println("LMBRJK Stats Setting request: Acnet reply timeout, number " + (retries));
			numStatsReplyTimeout++;
			if (retries <= 3) {
				return false;
			}

			// abort this request
			numStatsReplyRetries++;
			statsLoggingRequest = null;
			return true;
		}
	}

	@Override
	public boolean isRequestValid(AcnetConnection.AcnetSendRequest sendRequest) {
		// Only the request currently in flight is accepted; once it is cleared, callbacks for it
		// report false.
		if (statsLoggingRequest == sendRequest) {
			return true;
		}
		return false;
	}

	@Override
	public String requestDescription() {
		return "LMBRJK client logging";
	}

	/**
	 * Flushes by calling sendMessage up to 26 times, 500 ms apart, while a timer holder exists;
	 * the loop ends early once a reply lets checkQuiet clear wakeupRequest. After that,
	 * shuttingDown stops all sends and the timer is cancelled.
	 */
	public static void classShutdown(String reason) {
		System.out.println("Starting StatsLogging shutdown");
		int i = 0;
		while (wakeupRequest != null) {
			System.out.println("Flushing StatsLogging queue, 1st entry " + wakeupRequest);
			wakeupRequest.sendMessage();
			if (wakeupRequest == null || ++i > 25) {
				break;
			}
			System.out.println("Retrying StatsLogging flush, count is " + i);
			try {
				Thread.sleep(500);
			} catch (Exception ex) {
			}
		}

		shuttingDown = true;
		// cancel wakeups
		if (wakeupEvent != null) {
			wakeupEvent.deleteObserver(wakeupRequest);
			wakeupEvent = null;
			wakeupRequest = null;
		}
		System.out.println("StatsLogging shutdown completed");
	}

	/**
	 * Only nonzero or non-null values are listed, followed by the recorded complaint lines.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nLMBRJK client logging requests:");
		if (numStatsLogging != 0) {
			sb.append("\r\n\tnumStatsLogging: " + numStatsLogging);
		}
		if (numStatsLogged != 0) {
			sb.append("\r\n\tnumStatsLogged: " + numStatsLogged);
		}
		if (timeLastSend != null) {
			sb.append("\r\n\tlastSend: " + timeLastSend);
		}
		if (deferredRequests.size() != 0) {
			sb.append("\r\n\tsizeDeferredRequests: " + deferredRequests.size());
		}
		if (activeRequests.size() != 0) {
			sb.append("\r\n\tsizeActiveRequests: " + activeRequests.size());
		}
		if (numStatsDeferredQueuePanic != 0) {
			sb.append("\r\n\tnumStatsDeferredQueuePanic: " + numStatsDeferredQueuePanic);
		}
		if (numStatsSends != 0) {
			sb.append("\r\n\tnumStatsSends: " + numStatsSends);
		}
		if (numBusySend != 0) {
			sb.append("\r\n\tnumBusySend: " + numBusySend);
		}
		if (numStatsSendsError != 0) {
			sb.append("\r\n\tnumStatsSendsError: " + numStatsSendsError);
		}
		if (lastStatsSendsError != 0) {
			sb.append("\r\n\tlastStatsSendsError: " + AcnetError.acnetHexStatus(lastStatsSendsError));
		}
		if (numStatsReplyError != 0) {
			sb.append("\r\n\tnumStatsReplyError: " + numStatsReplyError);
		}
		if (lastStatsReplyError != 0) {
			sb.append("\r\n\tlastStatsReplyError: " + AcnetError.acnetHexStatus(lastStatsReplyError));
		}
		if (numStatsReplyTimeout != 0) {
			sb.append("\r\n\tnumStatsReplyTimeout: " + numStatsReplyTimeout);
		}
		if (numStatsReplyRetries != 0) {
			sb.append("\r\n\tnumStatsReplyRetries: " + numStatsReplyRetries);
		}
		if (numConsecutiveBadReplies != 0) {
			sb.append("\r\n\tnumConsecutiveBadReplies: " + numConsecutiveBadReplies);
		}
		if (numFailedRequests != 0) {
			sb.append("\r\n\tnumFailedRequests: " + numFailedRequests);
		}
		if (deferredRequests.size() != 0) {
			sb.append("\r\n\tdeferredRequests: " + deferredRequests.size());
		}
		if (activeRequests.size() != 0) {
			sb.append("\r\n\tactiveRequests: " + activeRequests.size());
		}
		if (wakeupRequest != null) {
			sb.append("\r\n\twakeupRequest: " + wakeupRequest);
		}
		if (wakeupEvent != null) {
			sb.append("\r\n\twakeupEvent: " + wakeupEvent);
		}
		if (statsLoggingRequest != null) {
			sb.append("\r\n\tstatsLoggingRequest: " + statsLoggingRequest);
		}
		if (numComplaints != 0) {
			sb.append("\r\n\tnumComplaints: " + numComplaints);
		}
		if (numComplaints != 0) {
			sb.append(complaintBuffer.toString());
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets counters and the complaint log only; queued entries and any request in flight are
	 * left as they are.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numStatsLogging = 0;
		numStatsLogged = 0;
		timeLastSend = null;
		numStatsDeferredQueuePanic = 0;
		numStatsSends = 0;
		numBusySend = 0;
		numStatsSendsError = 0;
		lastStatsSendsError = 0;
		numStatsReplyError = 0;
		lastStatsReplyError = 0;
		numStatsReplyTimeout = 0;
		numStatsReplyRetries = 0;
		numConsecutiveBadReplies = 0;
		numFailedRequests = 0;
		numComplaints = 0;
		complaintBuffer = new StringBuffer();
	}
}
