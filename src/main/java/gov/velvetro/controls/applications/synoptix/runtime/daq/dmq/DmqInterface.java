/*
 * Connects the display runtime's channels to a DAQ client. startInternal sorts the channels into
 * logged-reading, reading, setting and ACL groups and starts a manager for each group, and
 * stopInternal stops them again. ReadingCallback either passes each reply to the channels that
 * share its request string or, while logged data is still pending, queues it in cachedReadings
 * until the logged data is complete. Each setting channel gets a SettingHandler that sends written
 * values through one shared SettingJob and warns when no matching reply comes back within the
 * acknowledgement window. Turning settings on or off on the client starts or stops that job
 * through the SettingManager listener.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dmq;

import gov.velvetro.controls.applications.syndi.runtime.daq.AbstractDaqInterface;
import gov.velvetro.controls.applications.syndi.runtime.daq.DaqChannel;
import gov.velvetro.controls.applications.syndi.runtime.daq.DaqReadingChannel;
import gov.velvetro.controls.applications.syndi.runtime.daq.SettingListener;
import gov.velvetro.controls.applications.synoptix.runtime.daq.AclChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.LoggedReadingChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.ReadingChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.SettingChannel;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.SettingStateListener;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DmqInterface extends AbstractDaqInterface {

	/**
	 * Milliseconds a sent setting may go without a matching reply; it is both the delay used to
	 * schedule the check and the limit that check applies.
	 */
	private static final int MAX_SETTING_ACK_TIME = 3000;

	private static final Logger log = Logger.getLogger(DmqInterface.class.getName());

	private final DaqClient client;

	private final ScheduledExecutorService exec;

	/**
	 * Read only when there are setting or ACL channels but no reading channels, so that a reading
	 * job still runs; the system property can override it.
	 */
	private String defaultReading = System.getProperty("Synoptic.daq.default-reading", "Z:CACHE");

	/**
	 * Assigned only by getControlWidget; until then showMessage only logs.
	 */
	private DmqWarningPopup popup;

	private ReadingManager readingManager;
	private SettingManager settingManager;
	private DmqAclManager aclManager;

	// for logged data
	private DmqLoggedData loggedData;
	private Set<LoggedReadingChannel> loggedChannels = new HashSet<LoggedReadingChannel>();

	/**
	 * True from startInternal, if any logged channel exists, until the cached readings have been
	 * replayed; isDeliveryRequested makes sure loggedData is asked for delivery only once;
	 * cachedReadings holds {request, value, channel map} arrays.
	 */
	protected boolean isDeliveringLoggedData = false;
	protected boolean isDeliveryRequested = false;
	protected List<Object> cachedReadings = new LinkedList<Object>();

	/**
	 * Constructs an interface.
	 * 
	 * @param client
	 *            DAQ client, non-null
	 * @param exec
	 *            executor service, non-null
	 */
	DmqInterface(DaqClient client, ScheduledExecutorService exec) {
		assert client != null;
		assert exec != null;
		this.client = client;
		this.exec = exec;
	}

	@Override
	public Component getControlWidget() {
		DmqControlButton w = new DmqControlButton();
		w.setClient(client);
		// Each call replaces the popup, so messages go to the popup of the most recently created
		// widget.
		popup = new DmqWarningPopup(w);
		return w;
	}

	@Override
	public boolean isSettingEnabled() {
		return client.isSettingEnabled();
	}

	@Override
	protected synchronized void startInternal(Set<DaqChannel> channels) throws Exception {
		assert channels != null;

		Set<ReadingChannel> readingCs = new HashSet<ReadingChannel>();
		Set<SettingChannel> settingCs = new HashSet<SettingChannel>();
		Set<AclChannel> aclCs = new HashSet<AclChannel>();

		// Separate AclChannels from SettingChannels and ReadingChannels and
		// check if there are channels in readingCs
		for (DaqChannel channel : channels) {
			// A logged channel is also added to readingCs, so its request joins the live reading
			// job; channels that match no branch are ignored.
			if (channel instanceof LoggedReadingChannel) {
				isDeliveringLoggedData = true;
				loggedChannels.add((LoggedReadingChannel) channel);
				readingCs.add((ReadingChannel) channel);
			} else if (channel instanceof AclChannel) {
				aclCs.add((AclChannel) channel);
			} else if (channel instanceof ReadingChannel) {
				readingCs.add((ReadingChannel) channel);
			} else if (channel instanceof SettingChannel) {
				settingCs.add((SettingChannel) channel);
			}
		}

		try {
			if (isDeliveringLoggedData) {
				setupLoggedData();
			}
			// The flag tells ReadingManager to read defaultReading when only setting or ACL
			// channels are present.
			startReading(readingCs, !settingCs.isEmpty() || !aclCs.isEmpty());
			startSetting(settingCs);
			startAcl(aclCs);
		} catch (Exception e) {
			// Every stop method returns early when its manager is null, so a partial start is
			// undone before the exception is rethrown.
			stopInternal();
			throw e;
		}
	}

	@Override
	protected synchronized void stopInternal() {
		stopSetting();
		stopReading();
		cancelAclRequests();
		stopLoggedData();
	}

	// LoggedData
	private void setupLoggedData() throws Exception {

		// Fails if a previous start left loggedData set without stopLoggedData clearing it.
		if (loggedData != null) {
			throw new IllegalStateException("Logged Data already delivered");
		}
		loggedData = new DmqLoggedData(exec);
	}

	/**
	 * Every reading is first appended to the cache. Until loggedData reports completion, only the
	 * first call asks it to deliver for loggedChannels, and later calls only cache. Once it is
	 * complete, every cached reading is replayed in arrival order, with ReadingCallback's routing,
	 * and the flag is cleared so later callbacks deliver directly. Example: three readings arrive
	 * before completion and a fourth after it, which logs "Delivering 4 cached readings" and
	 * delivers all four.
	 */
	private synchronized void deliverLoggedData(final String request, final TimedNumber value, final Map<String, Set<ReadingChannel>> cmap)
			throws Exception {
		cachedReadings.add(new Object[] { request, value, cmap });
		if (loggedData.isCompleted()) {
			log.info("Delivering " + cachedReadings.size() + " cached readings. ");
			for (Object object : cachedReadings) {
				String request1 = (String) (((Object[]) object)[0]);
				TimedNumber value1 = (TimedNumber) (((Object[]) object)[1]);
				Map<String, Set<ReadingChannel>> cmap1 = (Map<String, Set<ReadingChannel>>) (((Object[]) object)[2]);
				try {
					if (request1 == null || "null".equals(request1)) {
						Iterator<Set<ReadingChannel>> iterator1 = cmap1.values().iterator();
						while (iterator1.hasNext()) {
							for (ReadingChannel channel : iterator1.next()) {
								channel.newData(value1);
							}
						}
					} else {
						Set<ReadingChannel> channels = cmap1.get(request1);
						if (channels == null) {
							log.warning("Unknown channel in the callback: " + request1);
						} else {
							for (DaqReadingChannel channel : channels) {
								channel.newData(value1);
							}
						}
					}
				} catch (Throwable e) {
					log.log(Level.WARNING, "Delivering Logged Readings failed", e);
				}
			}
			cachedReadings.clear();
			isDeliveringLoggedData = false;
		} else if (isDeliveryRequested == false) {
			isDeliveryRequested = true;
			loggedData.deliverLoggedData(loggedChannels);
		}
	}

	private void stopLoggedData() {

		// Every flag and the cache are reset, so the next start begins with no leftover logged
		// state.
		loggedChannels.clear();
		isDeliveringLoggedData = false;
		isDeliveryRequested = false;
		cachedReadings.clear();
		if (loggedData == null) {
			return;
		}

		loggedData = null;
	}

	private void startReading(Set<ReadingChannel> channels, boolean isActivated) throws Exception {

		if (readingManager != null) {
			throw new IllegalStateException("Reading already started");
		}
		// If start throws, the field stays set, and the stopInternal call in startInternal clears
		// it.
		readingManager = new ReadingManager(channels);
		readingManager.start(isActivated);
	}

	private void stopReading() {

		if (readingManager == null) {
			return;
		}

		readingManager.stop();
		readingManager = null;
	}

	private void startSetting(Set<SettingChannel> channels) throws Exception {

		if (settingManager != null) {
			throw new IllegalStateException("Setting already started");
		}

		settingManager = new SettingManager(channels);
		settingManager.start();

		// The listener is registered after start, so later enable or disable changes start or stop
		// the job.
		client.addSettingStateListener(settingManager);
	}

	private void stopSetting() {

		if (settingManager == null) {
			return;
		}

		// The listener is removed first, so once the manager is stopped no state change reaches
		// it.
		client.removeSettingStateListener(settingManager);
		settingManager.stop();
		settingManager = null;
	}

	private void startAcl(Set<AclChannel> channels) throws Exception {
		// aclManager is created only when there are ACL channels; otherwise it stays null and
		// cancelAclRequests does nothing.
		if (!channels.isEmpty()) {
			aclManager = new DmqAclManager(client, channels);
			// Passes the current setting state before registering for later changes.
			aclManager.enableSettings(isSettingEnabled());
			client.addSettingStateListener(aclManager);
		}
	}

	private void cancelAclRequests() {
		if (aclManager == null) {
			return;
		}

		client.removeSettingStateListener(aclManager);
		aclManager.cancelAllRequests();
		aclManager = null;
	}

	private void showMessage(String message) {
		// The field is read once into a local, so the null check and the call use the same popup.
		DmqWarningPopup p = popup;
		if (p != null) {
			p.showMessage(message);
		}
		log.info(message);
	}

	private void showSettingError(String request, DAQData.Reply.ErrorSample errorSample) {
		assert errorSample != null;
		showSettingError(request, errorSample.facilityCode, errorSample.errorNumber, errorSample.message);
	}

	private void showSettingError(String request, JobException e) {
		assert e != null;
		String m = e.getMessage();
		if (m == null) {
			m = e.getClass().getSimpleName();
		}
		showSettingError(request, e.getFacilityCode(), e.getErrorNumber(), m);
	}

	/**
	 * Example: request "X:REQ", facility 57, error -10 and message "bad" give "Setting Error «57
	 * -10»", then "X:REQ", a dash line and "bad" on separate lines.
	 */
	private void showSettingError(String request, int facilityCode, int errorNumber, String message) {
		StringBuilder b = new StringBuilder();
		b.append("Setting Error");
		b.append(' ');
		b.append('\u00AB');
		b.append(facilityCode);
		b.append(' ');
		b.append(errorNumber);
		b.append('\u00BB');
		if (request != null) {
			b.append('\n');
			b.append(request);
		}
		if (message != null) {
			b.append('\n');
			b.append("----------");
			b.append('\n');
			b.append(message);
		}
		showMessage(b.toString());
	}

	private void showSettingWarning(String request, String message) {
		StringBuilder b = new StringBuilder();
		b.append("Setting Warning");
		if (request != null) {
			b.append('\n');
			b.append(request);
		}
		if (message != null) {
			b.append('\n');
			b.append("----------");
			b.append('\n');
			b.append(message);
		}
		showMessage(b.toString());
	}

	private class ReadingManager {

		private final Set<ReadingChannel> channels;

		private ReadingJob job;

		ReadingManager(Set<ReadingChannel> channels) {
			assert channels != null;
			this.channels = channels;
		}

		/**
		 * With no reading channels, a job on defaultReading runs only when isActivated is set, and
		 * no callback is attached to it. Otherwise channels are grouped by data request, so each
		 * distinct request is read once and its replies go to every channel that shares it.
		 */
		synchronized void start(boolean isActivated) throws Exception {

			if (job != null) {
				throw new IllegalStateException("Reading job is already running");
			}

			if (channels.isEmpty()) {
				// start a reading job on the default request if there are
				// acl or setting channels but no reading channels
				if (isActivated) {
					job = client.createReadingJob(new HashSet<String>(Arrays.asList(defaultReading)));
					log.info("Started a reading job for ACL/SETTING Channels");
				} else {
					log.fine("There are no reading channels");
				}
				return;
			}

			// Example: channels A and B asking for "X:REQ" and C asking for "Y:REQ" give two map
			// entries and a job with two requests.
			Map<String, Set<ReadingChannel>> cmap = new HashMap<String, Set<ReadingChannel>>();
			for (ReadingChannel channel : channels) {
				String request = channel.getDataRequest();
				Set<ReadingChannel> set = cmap.get(request);
				if (set == null) {
					set = new HashSet<ReadingChannel>();
					cmap.put(request, set);
				}
				set.add(channel);
			}

			job = client.createReadingJob(cmap.keySet());
			DataCallback cb = new ReadingCallback(cmap);
			job.addDataCallback(cb);
			log.info("Started a reading job with " + cmap.size() + " item(s)");
		}

		synchronized void stop() {

			if (job == null) {
				return;
			}

			job.dispose();
			job = null;

			log.info("Reading job stopped");
		}
	}

	private class ReadingCallback implements DataCallback {

		private final TimedNumberFactory nfac = new TimedNumberFactory();
		private final Map<String, Set<ReadingChannel>> cmap;

		ReadingCallback(Map<String, Set<ReadingChannel>> cmap) {
			assert cmap != null;
			this.cmap = cmap;
		}

		@Override
		public void dataChanged(String request, DAQData.Reply reply) {
			try {
				TimedNumber value = nfac.toTimedNumber(reply);
				// check if it is delivering LoggedDataReadingChannels
				if (isDeliveringLoggedData) {
					// While logged delivery is pending, live readings are held in the cache
					// instead of going straight to channels.
					deliverLoggedData(request, value, cmap);
				} else if (request == null || "null".equals(request)) {
					Iterator<Set<ReadingChannel>> iterator = cmap.values().iterator();
					while (iterator.hasNext()) {
						for (ReadingChannel channel : iterator.next()) {
							channel.newData(value);
						}
					}
				} else {
					Set<ReadingChannel> channels = cmap.get(request);
					if (channels != null) {
						for (ReadingChannel channel : channels) {
							channel.newData(value);
						}
					} else {
						log.warning("Unknown channel in the callback: " + request);
					}
				}
			} catch (Throwable ignore) {
			}
		}
	}

	private class SettingManager implements SettingStateListener {

		private final Set<SettingChannel> channels;

		private SettingJob job;

		SettingManager(Set<SettingChannel> channels) {
			assert channels != null;
			this.channels = channels;
		}

		/**
		 * Returns without a job while setting is disabled on the client or there are no setting
		 * channels; settingStateChanged calls start again when setting is enabled. Requests are
		 * deduplicated into one job, but every channel gets its own handler, which is both its
		 * listener and a callback of that job.
		 */
		synchronized void start() throws Exception {

			if (job != null) {
				throw new IllegalStateException("Setting job is already running");
			}

			if (!client.isSettingEnabled()) {
				return;
			}

			if (channels.isEmpty()) {
				log.fine("There are no setting channels");
				return;
			}

			Set<String> requests = new HashSet<String>();
			for (SettingChannel channel : channels) {
				requests.add(channel.getDataRequest());
			}

			job = client.createSettingJob(requests);
			log.info("Started a setting job with " + requests.size() + " item(s)");

			for (SettingChannel channel : channels) {
				SettingHandler handler = new SettingHandler(channel, job);
				channel.setSettingListener(handler);
				job.addDataCallback(handler);
			}
		}

		/**
		 * Logs instead of throwing because it runs from the setting state listener.
		 */
		synchronized void startIfNotRunning() {

			if (job != null) {
				return;
			}

			try {
				start();
			} catch (Exception e) {
				log.log(Level.SEVERE, "Cannot start setting job", e);
			}
		}

		synchronized void stop() {

			if (job == null) {
				return;
			}

			// Listeners are detached before the job is disposed, so values written afterwards are
			// not sent to it.
			for (SettingChannel channel : channels) {
				channel.setSettingListener(null);
			}

			job.dispose();
			job = null;

			log.info("Setting job stopped");
		}

		@Override
		public void settingStateChanged(boolean newState) {
			if (newState) {
				log.fine("Setting enabled");
				startIfNotRunning();
			} else {
				log.fine("Setting disabled");
				stop();
			}

			// Listeners of the base class are notified after the job has been started or stopped.
			fireSettingStateChanged(newState);
		}
	}

	/**
	 * One handler per setting channel. newData converts the value, records it as the pending
	 * setting, schedules a check and sends it. Every handler is a callback on the shared job, so
	 * dataChanged drops replies for other requests. A negative error sample clears the pending
	 * setting and shows the error; any other reply acknowledges the setting if it is equal to it.
	 */
	private class SettingHandler implements SettingListener, DataCallback, Runnable {

		final SettingChannel channel;
		final String request;
		final SettingJob job;

		// setting acknowledgement
		DAQData.Reply lastSetting;
		long lastSettingTime;

		SettingHandler(SettingChannel channel, SettingJob job) {
			this.channel = channel;
			this.request = channel.getDataRequest();
			this.job = job;
		}

		@Override
		public void newData(TimedNumber value) {
			try {
				// Recorded before setData, so a reply that comes back quickly already finds the
				// pending setting.
				DAQData.Reply setting = TimedNumberFactory.toProto(value);
				cache(setting);
				job.setData(request, setting);
			} catch (JobException e) {
				showSettingError(request, e);
			} catch (Throwable e) {
				log.log(Level.SEVERE, "Setting callback failed", e);
			}
		}

		@Override
		public void dataChanged(String reqName, DAQData.Reply firstReply) {

			if (!request.equals(reqName)) {
				return;
			}

			if (firstReply instanceof DAQData.Reply.ErrorSample) {
				DAQData.Reply.ErrorSample s = (DAQData.Reply.ErrorSample) firstReply;
				// Error samples with a non-negative number are ignored and leave the setting
				// pending, so the unacknowledged warning can still fire.
				if (s.errorNumber < 0) {
					reset();
					showSettingError(reqName, s);
				}
				return;
			}

			acknowledge(firstReply);
		}

		/**
		 * Every call schedules its own check, and the refreshed lastSettingTime makes checks for
		 * replaced settings return early. Example: settings at t=0 and t=2000; the check at 3000
		 * sees dt=1000 and skips, and the check at 5000 sees dt=3000 and warns if the setting is
		 * still pending.
		 */
		private void cache(DAQData.Reply lastSetting) {
			synchronized (this) {
				this.lastSetting = lastSetting;
				lastSettingTime = System.currentTimeMillis();
			}
			exec.schedule(this, MAX_SETTING_ACK_TIME, TimeUnit.MILLISECONDS);
		}

		private void acknowledge(DAQData.Reply setting) {
			synchronized (this) {

				if (lastSetting == null) {
					return;
				}

				// Only a reply equal to the last sent setting acknowledges it; any other value
				// leaves it pending.
				if (!lastSetting.equals(setting)) {
					return;
				}

				lastSetting = null;
			}

			log.fine("Setting acknowledged");
		}

		private void reset() {
			synchronized (this) {
				lastSetting = null;
			}
		}

		@Override
		public void run() {
			// Warns only if a setting is still pending and at least MAX_SETTING_ACK_TIME has
			// passed since the latest one was recorded; the warning is shown outside the lock.
			synchronized (this) {

				if (lastSetting == null) {
					return;
				}

				long dt = System.currentTimeMillis() - lastSettingTime;
				if (dt < MAX_SETTING_ACK_TIME) {
					return;
				}
			}

			showSettingWarning(request, "Setting operation is not acknowledged.");
		}
	}
}
