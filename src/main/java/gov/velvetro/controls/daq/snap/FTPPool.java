package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.PlotReceiveInterface;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SharedFTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fast time plots of one front end: every FTPRequest for a device of that node is collected
 * by one FTPMAN continuous plot request, which is sent again whenever the set of requests changes.
 * <p>
 * Request (typecode 6, with offsets and a reference event per device, for class codes of the new
 * protocol, else typecode 2): typecode, plot id (int), number of devices, return interval in
 * 15 Hz ticks, reply buffer size in bytes, time stamp start and end, timeout steering (shorts);
 * typecode 6 then start point flag, reference type (shorts) and a 10 byte time stamp. For each
 * device: the di/pi locator (int), [offset (int)], SSDN (8 bytes), sample period in 10 µs units
 * (short), [reference event (int)].
 * <p>
 * First reply: spare, 1, and the status of each device (shorts). Data replies: spare, 2, status
 * and frame count, then for each device its status, the byte index of its points and the number of
 * points (shorts), then the points: a time stamp in 100 µs units after the last 0x02 clock event
 * (short) and the data (the device's length) each.
 */
public class FTPPool implements AcnetReply {

	public static final short FTP_TYPECODE = 2;
	public static final short FTP_EXTENDED_TYPECODE = 6;
	/** Points come back every RETURN_TICKS 15 Hz cycles, in replies of at most BUFFER_SIZE bytes. */
	public static final short RETURN_TICKS = 3;
	public static final short BUFFER_SIZE = 8000;
	private static final int REPLY_TIMEOUT_MILLIS = 10000;

	private static boolean classBugs = false;
	private static final Map<Integer, FTPPool> pools = new HashMap<Integer, FTPPool>();
	private static int numInserts = 0;
	private static int numRequests = 0;
	private static int numReplies = 0;
	private static int numPoints = 0;
	private static int numTimeouts = 0;
	private static int numCancels = 0;

	private final int trunk;
	private final int node;
	private final List<User> users = new ArrayList<User>();
	private List<User> active = new ArrayList<User>();
	private AcnetConnection.AcnetSendRequest request = null;
	private boolean changed = false;
	private int ftpId = 0;

	/** One plot of the pool and where it stands. */
	private static class User {
		final FTPRequest request;
		final int priority;
		final long endMillis;
		final double rate;
		int points = 0;

		User(FTPRequest request, int priority) {
			this.request = request;
			this.priority = priority;
			FTPScope scope = request.getScope();
			double duration = scope == null ? FTPScope.INDEFINITE : scope.getDuration();
			this.endMillis = duration == FTPScope.INDEFINITE || duration <= 0 ? Long.MAX_VALUE
					: System.currentTimeMillis() + (long) (duration * 1000.0);
			double r = scope == null ? 0.0 : scope.getRate();
			ClassCode code = request.getClassCode();
			if (code != null && (r <= 0.0 || r > code.maxContinuousRate()))
				r = code.maxContinuousRate();
			this.rate = r <= 0.0 ? ClassCode.FTP_MIN_CONTINUOUS_RATE : r;
		}

		/** The sample period in 10 µs units. */
		short samplePeriod() {
			int period = (int) (100000.0 / rate);
			return (short) Math.max(1, Math.min(period, Short.MAX_VALUE));
		}
	}

	private FTPPool(int trunk, int node) {
		this.trunk = trunk;
		this.node = node;
	}

	private static int key(WhatDaq device) {
		return (device.getTrunk() << 8) | device.getNode();
	}

	/** The pool of the front end of the request's device, made when there is none yet. */
	public static FTPPool getFTPPool(FTPRequest request) {
		WhatDaq device = request.getDevice();
		synchronized (pools) {
			FTPPool pool = pools.get(key(device));
			if (pool == null) {
				pool = new FTPPool(device.getTrunk(), device.getNode());
				pools.put(key(device), pool);
			}
			return pool;
		}
	}

	/** Whether this pool collects the request's device. */
	public boolean services(FTPRequest request) {
		WhatDaq device = request.getDevice();
		return device != null && device.getTrunk() == trunk && device.getNode() == node;
	}

	public synchronized void insertUserRequest(FTPRequest request, int priority) {
		numInserts++;
		users.add(new User(request, priority));
		changed = true;
	}

	/** Ends the plots of the scheduler's requests: the plot callbacks are told they are complete. */
	public synchronized void lastCall(DataSchedulerInterface scheduler, boolean comment, int which) {
		for (User user : users)
			if (user.request.getDevice().getScheduler() == scheduler)
				user.request.setDelete();
	}

	/** Takes the scheduler's requests out of the pool and collects again for the rest. */
	public void cancelUserRequest(DataSchedulerInterface scheduler, boolean comment, int which) {
		numCancels++;
		synchronized (this) {
			for (Iterator<User> i = users.iterator(); i.hasNext();) {
				User user = i.next();
				if (scheduler == null || user.request.getDevice().getScheduler() == scheduler) {
					i.remove();
					changed = true;
				}
			}
		}
		processUserRequests(false);
	}

	/**
	 * Sends the pool's plot request again when its requests changed; cancels it when none is left.
	 * @return true when a request is out
	 */
	public boolean processUserRequests(boolean autogen) {
		AcnetMessage message;
		synchronized (this) {
			if (!changed && request != null)
				return true;
			changed = false;
			if (request != null) {
				request.cancelAcnetRequest();
				request = null;
			}
			active = new ArrayList<User>();
			for (User user : users)
				if (!user.request.getDelete())
					active.add(user);
			if (active.isEmpty()) {
				synchronized (pools) {
					if (users.isEmpty())
						pools.remove((trunk << 8) | node);
				}
				return false;
			}
			message = buildRequest();
		}
		AcnetConnection connection = PlotClassCode.getSnapShotManagerConnection();
		if (connection == null) {
			failAll(AcnetErrors.ACNET_NOT_CONNECTED);
			return false;
		}
		numRequests++;
		AcnetConnection.AcnetSendRequest sent = connection.acnetSendRequest((short) trunk, (short) node, "FTPMAN",
				message.getMessage(), message.getMessageSize(), 0, true, this, true, true, REPLY_TIMEOUT_MILLIS);
		synchronized (this) {
			request = sent;
		}
		if (!sent.transmit()) {
			failAll(sent.getSendRequestStatus());
			return false;
		}
		return true;
	}

	private boolean extended() {
		for (User user : active) {
			ClassCode code = user.request.getClassCode();
			if (code == null || !code.supports96FTPProtocol(false))
				return false;
		}
		return true;
	}

	private AcnetMessage buildRequest() {
		boolean extended = extended();
		int size = 18 + (extended ? 14 : 0) + active.size() * (14 + (extended ? 8 : 0));
		AcnetMessage message = new AcnetMessage(size);
		message.putNextShort(extended ? FTP_EXTENDED_TYPECODE : FTP_TYPECODE);
		message.putNextInt(++ftpId);
		message.putNextShort((short) active.size());
		message.putNextShort(RETURN_TICKS);
		message.putNextShort(BUFFER_SIZE);
		message.putNextShort((short) 0); // time stamp start
		message.putNextShort((short) 0); // time stamp end
		message.putNextShort((short) 0); // timeout steering
		if (extended) {
			message.putNextShort((short) 0); // start point
			message.putNextShort((short) 0); // reference type
			message.putNextBytes(new byte[10], 10); // time stamp
		}
		for (User user : active) {
			WhatDaq device = user.request.getDevice();
			message.putNextInt(device.getDiPi());
			if (extended)
				message.putNextInt(device.getOffset());
			message.putNextBytes(device.getSSDN(), WhatDaq.SSDN_SIZE);
			message.putNextShort(user.samplePeriod());
			if (extended) {
				FTPScope scope = user.request.getScope();
				int event = scope == null ? FTPScope.NO_EVENT & 0xff : scope.getGroupEventCode();
				message.putNextInt(event);
			}
		}
		return message;
	}

	private void failAll(int error) {
		List<User> failed;
		synchronized (this) {
			failed = new ArrayList<User>(active);
			users.removeAll(failed);
			active = new ArrayList<User>();
			request = null;
		}
		for (User user : failed)
			deliver(user, new Date(), error, null, null);
	}

	private void deliver(User user, Date timestamp, int error, long[] micros, double[] values) {
		PlotReceiveInterface callback = user.request.getCallback();
		if (SharedFTPRequest.isClassBugs())
			System.out.println("FTPPool, " + user.request + ", error: " + error + ", points: "
					+ (values == null ? 0 : values.length));
		if (callback == null)
			return;
		try {
			callback.plotReceive(timestamp, null, error, values == null ? 0 : values.length, micros, null, values);
		} catch (Exception e) {
			if (classBugs)
				System.out.println("FTPPool, callback of " + user.request + ": " + e);
			user.request.setDelete();
			synchronized (this) {
				changed = true;
			}
		}
	}

	public boolean replyReceive(AcnetHeader header, byte[] reply, int replyLength, long replyTime) {
		numReplies++;
		List<User> current;
		synchronized (this) {
			current = new ArrayList<User>(active);
		}
		if (header.getStatus() < 0) {
			failAll(header.getStatus());
			return false;
		}
		if (reply == null || replyLength < 4)
			return true;
		AcnetMessage message = new AcnetMessage(reply, replyLength);
		message.getNextShort(); // spare
		int type = message.getNextShort();
		if (type == 1) {
			for (User user : current) {
				int error = message.getNextShort();
				if (error < 0) {
					deliver(user, new Date(), error, null, null);
					user.request.setDelete();
					synchronized (this) {
						changed = true;
					}
				}
			}
		} else if (type == 2) {
			message.getNextShort(); // status
			message.getNextShort(); // frames
			int[] errors = new int[current.size()];
			int[] indices = new int[current.size()];
			int[] counts = new int[current.size()];
			for (int i = 0; i < current.size(); i++) {
				errors[i] = message.getNextShort();
				indices[i] = message.getNextShort() & 0xffff;
				counts[i] = message.getNextShort() & 0xffff;
			}
			long now = System.currentTimeMillis();
			long baseNanos = TimeStamper.getBaseTime02(0L);
			while (baseNanos > now * 1000000L)
				baseNanos -= 5000000000L;
			for (int i = 0; i < current.size(); i++)
				points(current.get(i), reply, replyLength, errors[i], indices[i], counts[i], baseNanos);
			boolean resend = false;
			for (User user : current) {
				if (now >= user.endMillis) {
					user.request.setDelete();
					resend = true;
				}
			}
			if (resend) {
				synchronized (this) {
					changed = true;
				}
			}
		}
		synchronized (this) {
			if (changed)
				new Thread(new Runnable() {
					public void run() {
						processUserRequests(false);
					}
				}, "FTPPool_" + AcnetNodeName()).start();
		}
		return true;
	}

	private String AcnetNodeName() {
		return Integer.toHexString((trunk << 8) | node);
	}

	private void points(User user, byte[] reply, int replyLength, int error, int index, int count, long baseNanos) {
		if (error < 0) {
			deliver(user, new Date(), error, null, null);
			return;
		}
		WhatDaq device = user.request.getDevice();
		int length = device.getLength();
		Scalable scaling = device.getScaling();
		long[] micros = new long[count];
		double[] values = new double[count];
		int n = 0;
		for (int p = 0; p < count && index + 2 + length <= replyLength; p++, index += 2 + length) {
			int ticks = ((reply[index] & 0xff) | ((reply[index + 1] & 0xff) << 8));
			micros[n] = baseNanos / 1000L + ticks * 100L;
			try {
				Object value = scaling == null ? null : scaling.scale(reply, index + 2, length);
				values[n] = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
			} catch (Exception e) {
				values[n] = Double.NaN;
			}
			n++;
		}
		if (n < count) {
			long[] m = new long[n];
			double[] v = new double[n];
			System.arraycopy(micros, 0, m, 0, n);
			System.arraycopy(values, 0, v, 0, n);
			micros = m;
			values = v;
		}
		user.points += n;
		numPoints += n;
		deliver(user, new Date(), error, micros, values);
	}

	public boolean replyTimeout(int consecutiveTimeouts, long msTimeout, AcnetConnection.AcnetSendRequest timedOut) {
		numTimeouts++;
		failAll(AcnetErrors.ACNET_UTIME);
		return false;
	}

	public boolean isRequestValid(AcnetConnection.AcnetSendRequest sent) {
		synchronized (this) {
			return sent == request;
		}
	}

	public String requestDescription() {
		return toString();
	}

	public String toString() {
		return "FTPPool " + AcnetNodeName() + ", users: " + users.size() + ", active: " + active.size();
	}

	public static void setClassBugs(boolean classBugs) {
		FTPPool.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/** The pools and their statistics. */
	public static String dumpPools(boolean printPoolStats, boolean printUserRequestList, boolean detail, boolean empty,
			boolean a, boolean b, boolean c, boolean d) {
		StringBuffer sb = new StringBuffer();
		if (printPoolStats)
			sb.append("FTPPool, inserts: " + numInserts + ", requests: " + numRequests + ", replies: " + numReplies
					+ ", points: " + numPoints + ", timeouts: " + numTimeouts + ", cancels: " + numCancels);
		List<FTPPool> all;
		synchronized (pools) {
			all = new ArrayList<FTPPool>(pools.values());
		}
		for (FTPPool pool : all) {
			if (!empty && pool.users.isEmpty())
				continue;
			sb.append("\r\n\t" + pool);
			if (printUserRequestList || detail) {
				synchronized (pool) {
					for (User user : pool.users)
						sb.append("\r\n\t\t" + user.request + ", rate: " + user.rate + ", points: " + user.points
								+ (detail ? ", " + user.request.getReconstructionString() : ""));
				}
			}
		}
		return sb.toString();
	}
}
