package gov.velvetro.controls.applications.synoptix.runtime.daq.dmq;

import gov.velvetro.controls.applications.synoptix.runtime.daq.AclChannel;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public class DmqAclTask implements Runnable {

	public static final int ERROR_TASK_TIMEOUT = -2;
	public static final int MAX_SETTING_RETRY = 4;

	private static final Logger log = Logger.getLogger(DmqAclTask.class.getName());

	private final String aclID;
	private final DaqClient client;
	private final AclChannel channel;

	private int select = 1;
	private int slot = -1;
	private String aclRequest;
	private int taskTimeout;

	protected final HashMap<String, Boolean> cancelMap = new HashMap<String, Boolean>();
	protected final HashMap<String, DmqAclTask> tasks;

	public DmqAclTask(String aclID, DaqClient client, AclChannel channel, TimedNumber value,
			HashMap<String, DmqAclTask> tasks, HashMap<String, TimedNumber> inputData) {
		this.aclID = aclID;
		this.client = client;
		this.channel = channel;
		this.tasks = tasks;
		// Input-widget placeholders (%s1, %d1, ...) must be replaced first, because the value pass
		// below also replaces bare %d, %f and %i, which would turn "%d1" into the value followed
		// by "1".
		this.aclRequest = parse(parse(channel.getDataRequest(), inputData), value);
		try {
			// Timeout is in milliseconds. A missing or unparsable property falls back to 60000.
			taskTimeout = Integer.parseInt(System.getProperty("Synoptic.acl.task-timeout", "60000"));
		} catch (Exception e) {
			taskTimeout = 60000;
		}
	}

	// parse %s, %d*, %f*, %i* in the aclRequest with the channel value
	private String parse(String aclRequest, TimedNumber value) {
		String request = aclRequest;
		try {
			double data[] = new double[0];
			String str = value.stringValue();
			if (value instanceof TimedDouble) {
				data = new double[] { ((TimedDouble) value).doubleValue() };
			} else if (value instanceof TimedDoubleArray) {
				TimedDoubleArray array = (TimedDoubleArray) value;
				Iterator iterator = array.timedNumberIterator();
				data = new double[array.getArraySize()];
				for (int i = 0; i < data.length; i++) {
					try {
						// An element that fails to convert stays 0.0.
						data[i] = ((TimedDouble) iterator.next()).doubleValue();
					} catch (Exception e) {
					}
				}
			} else if (value instanceof TimedString) {
				str = ((TimedString) value).stringValue();
			}
			// An empty string leaves %s in the request as it is.
			if (!"".equals(str)) {
				request = request.replace("%s", str);
			}
			for (int i = 0; i < data.length; i++) {
				request = request.replace("%i" + (i + 1), "" + ((int) data[i]));
			}
			for (int i = 0; i < data.length; i++) {
				request = request.replace("%f" + (i + 1), "" + ((float) data[i]));
			}
			for (int i = 0; i < data.length; i++) {
				request = request.replace("%d" + (i + 1), "" + data[i]);
			}
			if (data.length > 0) {
				request = request.replace("%i", "" + ((int) data[0]));
				request = request.replace("%f", "" + ((float) data[0]));
				request = request.replace("%d", "" + data[0]);
			}
		} catch (Exception e) {
		}
		return request;
	}

	// parse %s1, %d1*, %f1*, %i1* in the aclRequest with the input widget value
	private String parse(String aclRequest, HashMap<String, TimedNumber> inputData) {
		Iterator<String> iterator = inputData.keySet().iterator();
		String request = aclRequest;
		while (iterator.hasNext()) {
			String key = iterator.next();
			int id = Integer.parseInt(key);
			TimedNumber value = inputData.get(key);
			String str = value.stringValue();
			double num = value.doubleValue();
			request = request.replace("%s" + id, str);
			request = request.replace("%d" + id, "" + num);
			request = request.replace("%f" + id, "" + ((float) num));
			request = request.replace("%i" + id, "" + ((int) num));
		}
		return request;
	}

	@Override
	public void run() {
		// Mark the channel pending before any network call, so the display changes at once.
		channel.deliver(new TimedError(72, 1, "Request is Pending", System
				.currentTimeMillis()));
		DmqAclReadings extractor = new DmqAclReadings(client);
		DmqAclSettings setter = new DmqAclSettings(client);
		int configuration = extractor.getConfiguration();
		// For example, a configuration of 12288 gives maxSelect 3. Below 4096, maxSelect is 0, so
		// select below becomes 0.
		int maxSelect = (configuration / 4096);
		int maxRetry = MAX_SETTING_RETRY;
		int numRetry = 0;
		int status = 0;
		boolean isCancelled = false;
		boolean isCancelledForAll = false;
		if (configuration == -9) {
			// Error in setting up the configuration
			status = configuration;
		}
		// Retry up to maxRetry times to send the aclRequest
		while (!isCancelled && (++numRetry < maxRetry) && (status != -9)) {
			// pick a random select slot between 1 and maxSelect
			select = Math.min(((int) (Math.random() * maxSelect) + 1), maxSelect);
			slot = extractor.getNextSlot(select);
			if (slot < 0) {
				// Error unable to get a slot for sending setting request
				status = -9;
			}
			try {
				// if status != -9 , you get a slot so set this slot otherwise
				// continue
				status = (status != -9) ? setter.sendRequest(aclID, select, slot, aclRequest) : status;
				// Status 0 (sent) or -3 ends the retries; other nonzero statuses are sent again.
				// A negative slot or an exception sets -9, which also ends the loop.
				numRetry = (status == 0 || status == -3) ? maxRetry : numRetry;
			} catch (Exception e) {
				status = -9;
				numRetry = maxRetry;
			}

			// Read under the same lock that cancel() writes with, so both flags come from one
			// cancel call.
			synchronized (cancelMap) {
				isCancelled = cancelMap.containsKey("Cancel");
				isCancelledForAll = (cancelMap.containsKey("All") && cancelMap.get("All").booleanValue());
			}
		}

		// Only a successfully sent request waits for a reply.
		boolean isWaiting = (status == 0);
		String dataErrorMsg = "";
		long taskTimeout = this.taskTimeout;
		long timeoutTime = System.currentTimeMillis() + taskTimeout;

		// get the acl reading if there is no error from setting the request
		while (!isCancelled && !Thread.interrupted() && isWaiting) {
			String readingData = extractor.getReply(select, slot, configuration);
			String errorMsg = "";
			// The text after the first colon of a "Data:" reply is the message. For example,
			// "Data: x: Warning: y" gives "Warning: y". Without a colon, the whole remainder is
			// kept.
			if (readingData.startsWith("Data:")) {
				readingData = readingData.substring("Data:".length()).trim();
				int errorIndex = readingData.indexOf(":");
				errorMsg = readingData.substring(errorIndex + 1).trim();
			} else {
				errorMsg = readingData;
			}

			// show errorMsg if different from the previous one
			if (!dataErrorMsg.equals(errorMsg)) {
				channel.deliver(new TimedString(errorMsg));
				dataErrorMsg = errorMsg;
			}
			// keep waiting while there is no reply yet or the reply is only a
			// "Warning:"
			isWaiting = ("".equals(errorMsg) || errorMsg.startsWith("Warning:")) ? true : false;
			// terminate the task if the timeoutTime is expired
			if (System.currentTimeMillis() > timeoutTime) {
				isWaiting = false;
				status = ERROR_TASK_TIMEOUT;
			}
			synchronized (cancelMap) {
				isCancelled = cancelMap.containsKey("Cancel");
				isCancelledForAll = (cancelMap.containsKey("All") && cancelMap.get("All").booleanValue());
			}
		}

		if (isCancelled) {
			// A cancel-all skips both the user message and the per-request cancel.
			if (!isCancelledForAll) {
				channel.deliver(new TimedString("Acl Request : User CANCELLED"));
				try {
					setter.cancelRequest(aclID, select, slot);
				} catch (Exception e) {
				}
			}
		} else {
			if (status == 0) {
				try {
					setter.completeRequest(aclID, select, slot);
				} catch (Exception e) {
				}
			} else if (status == ERROR_TASK_TIMEOUT) { // Acl Request Timed Out
				channel.deliver(new TimedString("ERROR: Acl Request : TIMED OUT "));
				try {
					setter.cancelRequest(aclID, select, slot);
				} catch (Exception e) {
				}
			} else if (status == -3) { // Acl Setting Timed Out
				channel.deliver(new TimedString("ERROR: Acl Setting : TIMED OUT "));
			} else {
				channel.deliver(new TimedString("ERROR: Acl Oac : SERVICE DOWN "));
			}
		}
		// Runs on every exit path, so the shared map no longer lists this request. The key is the
		// request ID as a string.
		extractor.stop();
		synchronized (tasks) {
			tasks.remove("" + channel.getRequestID());
		}
	}

	/**
	 * Takes effect at run()'s next flag check, which happens after a send attempt or a reply poll.
	 */
	public void cancel(boolean cancelAll) {
		synchronized (cancelMap) {
			cancelMap.put("Cancel", true);
			cancelMap.put("All", cancelAll ? Boolean.TRUE : Boolean.FALSE);
		}
	}
}
