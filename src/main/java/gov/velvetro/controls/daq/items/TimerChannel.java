/*
 * Reads and sets an accelerator timer channel: its delay, an event list held on a sibling device,
 * and its digital status. The client side starts a DaqJob with this object as its item and
 * receives results in objectCallback. processRequest, called with an ObjectScheduler and an
 * ObjectRMI, looks up the sibling device in the database, collects three readings through
 * TimerChannelDisposition and passes the filled object to the RMI callback. objectCallback copies
 * that object's fields into the client instance, flags what changed and queues a notification to
 * the optional TimerChannelUpdateInterface; jobCompleting holds the client job open until queued
 * notifications have run. setDelay and setEvents write settings through separate synchronous jobs.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.callback.TimerChannelUpdateInterface;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class TimerChannel extends ObjectItem implements
		Serializable, ObjectCallbackInterface,
		DataEventObserver, SettingCompleteCallback, DaqJobCompleting,
		ObjectRMIObject {
	/* Class Constants */
	private static final long serialVersionUID = 1L;

	/* Class Variables */
	private static transient boolean classBugs = false;

	/**
	 * One DaqUser shared by the engine-side and setting jobs of every instance, created on first
	 * use by getTimerChannelUser.
	 */
	private static transient DaqUser timerChannelUser = null;

	/* Persistent Data fields */
	private String timerName;

	/**
	 * Filled by the disposition's setting callback during a collection, and copied from the
	 * received object in objectCallback.
	 */
	private double timerDelay = 0.0;

	/**
	 * The error fields hold the status code of their reading; any nonzero value makes the channel
	 * troubled and is shown in getTrouble masked to 16 bits.
	 */
	private int timerDelayError = 0;

	/**
	 * Name of the database sibling of the timer device; both the event-list reading and setEvents
	 * address this device.
	 */
	private String referenceEventsName;

	private Exception collectionException = null;

	private int numTimerEvents = 0;

	/**
	 * Each entry is 0..255; null when nothing was read or the count byte was zero or negative.
	 */
	private int[] timerEvents = null;

	private int referenceEventsError = 0;

	private BasicStatus timerStatus = null;

	private BasicStatusScaling timerStatusScaling = null;

	private WhatDaq timerStatusWhatDaq = null;

	private int timerStatusError = 0;

	/**
	 * Created on first use by getUnscaledDelay or setUnscaledDelay and then reused.
	 */
	private ReadSetScaling delayScaling = null;

	/* Transient Data fields */
	private transient boolean firstCollection = true;

	/**
	 * Starts true so getTrouble reports a problem until a collection arrives with no errors and no
	 * exception.
	 */
	private transient boolean troubled = true;

	/**
	 * The changed flags are recomputed by every non-null objectCallback and passed unchanged to
	 * the update interface.
	 */
	private transient boolean changedDelay = false;

	private transient boolean changedEvents = false;

	private transient boolean changedStatus = false;

	private transient Date lastCollectionTime = null;

	/**
	 * A one-shot event used only to run update, which delivers the changed flags to the update
	 * interface.
	 */
	private transient DataEvent callbackEvent = null;

	/**
	 * Set by any objectCallback, even a null one; cleared by end so getTrouble can tell a missing
	 * result from a failed one.
	 */
	private transient boolean dataReady = false;

	private transient DataSource dataSource;

	private transient DataEvent dataEvent;

	private transient TimerChannelUpdateInterface updateInterface = null;

	/**
	 * clientJob runs on the client through begin; engineJob is the collection started by
	 * processRequest.
	 */
	private transient DaqJob clientJob = null;

	private transient DaqJob engineJob = null;

	private transient ObjectRMI callback = null;

	private transient int settingError = 0;

	/**
	 * Ensures this object registers only once as a completing observer of clientJob.
	 */
	private transient boolean jobCompletingObserver = false;

	/**
	 * Volatile so the spin loop in jobCompleting sees decrements made by update on another thread.
	 */
	private transient volatile int callbacksQueued = 0; /*
												 * number of timerChannel
												 * callbacks queued
												 */

	private transient ObjectScheduler objectScheduler = null;

	/*
	 * in the full constructor, the last three parameters are optional and
	 * can be null
	 */
	public TimerChannel(String timerName) {
		// Defaults apply: an AcceleratorSource, a one-shot event and no update interface.
		this(timerName, null, null, null);
	}

	/**
	 * Null arguments are replaced with defaults, and begin runs immediately, so with a one-shot
	 * event the constructor blocks until the first result has arrived.
	 */
	public TimerChannel(String timerName, DataSource dataSource,
			DataEvent dataEvent, TimerChannelUpdateInterface updateInterface) {
		super(31);
		this.timerName = timerName;
		this.dataSource = dataSource;
		if (this.dataSource == null)
			this.dataSource = new AcceleratorSource();
		this.dataEvent = dataEvent;
		if (this.dataEvent == null)
			this.dataEvent = new OnceImmediateEvent();
		this.updateInterface = updateInterface;
		callbackEvent = new OnceImmediateEvent();
		begin();
	}

	/**
	 * Stops any running client job before starting a new one. For a one-shot event it waits, so
	 * objectCallback has already run when begin returns.
	 */
	public void begin() {
		try {
			if (clientJob != null)
				clientJob.stop();
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			clientJob = new DaqJob(dataSource, new MonitorChangeDisposition(),
					this, dataEvent, DaqUser.get(), control);
			clientJob.start();
			if (dataEvent instanceof OnceImmediateEvent) {
				clientJob.waitForCompletion();
			}
		} catch (Exception e) {
			// A failed start is reported like a failed collection: objectCallback(null) sets
			// troubled and dataReady.
			collectionException = e;
			System.out.println(toString() + ", jobStart: " + e);
			e.printStackTrace();
			objectCallback(null);
		}
	}

	public void end() {
		try {
			if (clientJob != null)
				clientJob.stop();
			clientJob = null;
			// Resetting these makes getTrouble report "data not ready" until begin delivers a new
			// result.
			dataReady = false;
			troubled = true;
		} catch (Exception e) {
			System.out.println(toString() + ", jobStop: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * The scheduler and callback are kept in fields because TimerChannelDisposition uses them
	 * after the job ends.
	 */
	public void processRequest(ObjectScheduler objectScheduler, ObjectRMI callback) {
		this.objectScheduler = objectScheduler;
		this.callback = callback;
		collectionException = null;
		try {
			String query;
			if (engineJob != null)
				engineJob.stop();
			// Only next_sib_di is used; its device becomes referenceEventsName.
			query = "SELECT prev_sib_di, next_sib_di FROM accdb.device WHERE name = "
					+ DbServer.PQLQuote(timerName);
			// If the query fails, siblingDi stays 0 and the exception is kept, but the job is
			// still started with index 0 for the third device.
			int siblingDi = 0;
			try {
				siblingDi = ((Integer) DbServer.getDbServer("adbs")
						.executeQuery(query).get(0, "next_sib_di")).intValue();
				if (classBugs)
					System.out.println(toString() + ", sibling di: "
							+ siblingDi);
				referenceEventsName = DeviceNameIndex
						.deviceIndexToName(siblingDi);
			} catch (SQLException e) {
				collectionException = e;
				System.out.println(query + " " + this + " " + e);
			}
			DaqJobControl control = new DaqJobControl(null, null, null, false);
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			item.setUseDefaultLength(false);
			// Three readings go into one job: the timer's properties 13 and 4, and property 13 of
			// the sibling, which holds the event list.
			item.addDevice(new AcceleratorDevice(timerName, 13, 0, 0));
			item.addDevice(new AcceleratorDevice(timerName, 4, 0, 0));
			item.addDevice(new AcceleratorDevice(siblingDi, 13, 0, 0));
			engineJob = new DaqJob(objectScheduler.getSource(),
					new TimerChannel.TimerChannelDisposition(this, classBugs),
					item, objectScheduler.getEvent(), getTimerChannelUser(),
					control);
			// The disposition receives `this`, so readings land in this instance's fields before
			// it is passed to the callback.
			engineJob.setLocalJob();
			engineJob.start();
		} catch (Exception e) {
			collectionException = e;
			System.out.println(toString() + ", jobStart: " + e);
			e.printStackTrace();
			// null is pushed to the callback and the scheduler is advanced.
			new TimerChannelDisposition(null, classBugs).receiveDataComplete();
		}
	}

	/**
	 * Any stop failure is ignored, and true is returned in every case.
	 */
	public boolean cancelRequest(boolean mayInterrupt, int reason) {
		try {
			if (engineJob != null)
				engineJob.stop();
		} catch (Exception e) { }
		return true;
	}

	/**
	 * Receives either null, meaning the collection failed, or a TimerChannel copy whose persistent
	 * fields are copied in here. On the first call every part is marked changed.
	 */
	public void objectCallback(Object object) {
		if (classBugs)
			System.out.println("Client callback " + object);
		dataReady = true;
		if (object == null)
			troubled = true;
		else {
			TimerChannel theTimerChannel = (TimerChannel) object;
			if (classBugs)
				System.out.println("my delay " + timerDelay
						+ ", his delay " + theTimerChannel.timerDelay);
			// Example: the stored delay is 5.0 and the received delay is 5.5, so 5.5 is copied and
			// changedDelay is true.
			if (firstCollection || (timerDelay != theTimerChannel.timerDelay)
					|| (timerDelayError != theTimerChannel.timerDelayError)) {
				timerDelay = theTimerChannel.timerDelay;
				timerDelayError = theTimerChannel.timerDelayError;
				changedDelay = true;
			} else
				changedDelay = false;
			// The reference name is taken only once, from the first result.
			if (firstCollection)
				referenceEventsName = theTimerChannel.referenceEventsName;
			collectionException = theTimerChannel.collectionException;
			if (firstCollection
					|| (numTimerEvents != theTimerChannel.numTimerEvents)
					|| (referenceEventsError != theTimerChannel.referenceEventsError)) {
				numTimerEvents = theTimerChannel.numTimerEvents;
				referenceEventsError = theTimerChannel.referenceEventsError;
				timerEvents = theTimerChannel.timerEvents;
				changedEvents = true;
			} else
				changedEvents = false;
			if (classBugs) {
				for (int ii = 0; ii < numTimerEvents; ii++)
					System.out.println("my event = $"
							+ Integer.toHexString(timerEvents[ii]));
				for (int ii = 0; ii < numTimerEvents; ii++)
					System.out
							.println("his event = $"
									+ Integer
											.toHexString(theTimerChannel.timerEvents[ii]));
			}
			if (classBugs)
				System.out.println("changedEvents = " + changedEvents);
			// When the count and error match, the arrays are compared entry by entry; the first
			// difference replaces the whole array.
			if (!changedEvents && (timerEvents != null)
					&& (theTimerChannel.timerEvents != null))
				for (int ii = 0; ii < numTimerEvents; ii++) {
					if (timerEvents[ii] != theTimerChannel.timerEvents[ii]) {
						timerEvents = theTimerChannel.timerEvents;
						changedEvents = true;
						break; /* count one change only */
					}
				}
			// Statuses are compared by their toString text; a null status compares as "null".
			if (!firstCollection
					&& (timerStatusError == theTimerChannel.timerStatusError)
					&& String.valueOf(timerStatus).equals(String.valueOf(theTimerChannel.timerStatus)))
				changedStatus = false;
			else {
				timerStatus = theTimerChannel.timerStatus;
				timerStatusWhatDaq = theTimerChannel.timerStatusWhatDaq;
				// The scaling is taken from the received status WhatDaq, and isOn later uses it to
				// read the status.
				timerStatusScaling = (BasicStatusScaling) timerStatusWhatDaq
						.getScaling();
				timerStatusError = theTimerChannel.timerStatusError;
				if ((timerStatus != null) && (timerStatus.getWhatDaq() == null))
					timerStatus.setWhatDaq(timerStatusWhatDaq);
				changedStatus = true;
			}
			if (classBugs)
				System.out.println("changedStatus = " + changedStatus);
			lastCollectionTime = new Date();
			if (classBugs)
				System.out.println("TimerChannel, timerDelay: " + timerDelay
						+ ", err: "
						+ Integer.toHexString(timerDelayError & 0xFFFF)
						+ ", eventsName: " + referenceEventsName
						+ ", numEvents: " + numTimerEvents + ", err: "
						+ Integer.toHexString(referenceEventsError & 0xFFFF)
						+ ", sts: " + timerStatus + ", err: "
						+ Integer.toHexString(timerStatusError & 0xFFFF));
			// Any read error or any exception marks the channel troubled; only a result with all
			// of them clear makes it untroubled.
			if ((collectionException != null) || (timerDelayError != 0)
					|| (referenceEventsError != 0) || (timerStatusError != 0))
				troubled = true;
			else
				troubled = false;
		}
		firstCollection = false;
		// Notifications are queued only when an update interface was given. Each one raises
		// callbacksQueued, and update lowers it again.
		if (updateInterface != null) {
			if (!jobCompletingObserver) {
				clientJob.addJobCompletingObserver(this);
				jobCompletingObserver = true;
			}
			addCallbacksQueued(1);
			callbackEvent.addObserver(this);
		}
	}

	/**
	 * Events other than callbackEvent are ignored, so only queued notifications reach the
	 * interface.
	 */
	public void update(DataEvent sender, DataEvent arg) {
		if (sender == callbackEvent) { // ignore other event updates
			updateInterface.timerChannelUpdate(this, troubled, changedDelay,
					changedEvents, changedStatus);
			addCallbacksQueued(-1);
		}
	}

	private void addCallbacksQueued(int delta) {
		// The lock is on the class, so all instances serialize their counter updates on one
		// monitor.
		synchronized (TimerChannel.class) {
			callbacksQueued += delta;
		}
	}

	/**
	 * Yields in a loop until every queued update has run, so the job does not finish while
	 * notifications are still pending.
	 */
	public void jobCompleting(DaqJob daqJob, int reason) {
		while (callbacksQueued > 0)
			Thread.yield();
	}

	public String getName() {
		return timerName;
	}

	public String getReferenceEventsName() {
		return referenceEventsName;
	}

	/**
	 * Returns null when there is no trouble. Example: a timerDelayError of -1 is shown as
	 * "0xffff".
	 */
	public String getTrouble() {
		if (!troubled)
			return null;
		StringBuffer trouble = new StringBuffer();
		trouble.append("Trouble collecting " + toString());
		if (!dataReady)
			trouble
					.append(", data not ready; wait for callback or call begin() if end() canceled job");
		else {
			if (timerDelayError != 0)
				trouble
						.append(", error collecting timer delay: 0x"
								+ Integer.toHexString(timerDelayError & 0xFFFF));
			if (referenceEventsError != 0)
				trouble.append(", error collecting reference events: 0x"
						+ Integer.toHexString(referenceEventsError & 0XFFFF));
			if (timerStatusError != 0)
				trouble
						.append(", error collecting timer status: 0x"
								+ Integer.toHexString(timerStatusError & 0XFFFF));
			if (collectionException != null)
				trouble.append(", collectionException: " + collectionException);
		}
		return trouble.toString();
	}

	public int[] getReferenceEvents() {
		return timerEvents;
	}

	public BasicStatus getStatus() {
		return timerStatus;
	}

	/**
	 * Synchronized and static, so concurrent first calls still create only one user.
	 */
	public static synchronized DaqUser getTimerChannelUser() { // shared DaqUser
		if (timerChannelUser == null)
			timerChannelUser = DaqUser.get();
		return timerChannelUser;
	}

	public String toString() {
		StringBuffer meStr = new StringBuffer();
		meStr.append("TimerChannel: " + timerName);
		return meStr.toString();
	}

	/**
	 * Only one-shot channels are collected again; a job on a repeating event keeps running on its
	 * own.
	 */
	public void updateData() {
		if (dataEvent instanceof OnceImmediateEvent)
			begin();
	}

	public static void setClassBugs(boolean bugs) {
		classBugs = bugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Non-static inner class, so unqualified fields such as timerEvents and referenceEventsName
	 * belong to the enclosing TimerChannel.
	 */
	class TimerChannelDisposition extends MonitorChangeDisposition implements
			ReceiveData {
		private static final long serialVersionUID = 6632825945965785247L;

		/**
		 * The object passed to the RMI callback; null in the failure path of processRequest.
		 */
		TimerChannel timerChannel;

		boolean innerBugs;

		public TimerChannelDisposition(TimerChannel timerChannel,
				boolean innerBugs) {
			super(false);
			this.timerChannel = timerChannel;
			this.innerBugs = innerBugs;
		}

		/**
		 * Handles only the sibling's property-13 list itself and passes every other reading to the
		 * parent's receiveData.
		 */
		public void receiveData(WhatDaq whatDaq, int dataLength, int error,
				int offset, byte[] buf, Date collectionTime,
				CollectionContext collectionContext, boolean globalFlag) {
			if (innerBugs)
				System.out.println("TimerChannel, receiveData " + whatDaq);
			if ((whatDaq.getPropertyIndex() == 13)
					&& (referenceEventsName != null)
					&& whatDaq.getDeviceName().equals(
							referenceEventsName.trim())) { /* event list */
				referenceEventsError = error;
				timerEvents = null;
				if (buf != null) {
					// Byte 0 is the event count. A byte of 0x80 or more is negative in Java, so no
					// array is built.
					numTimerEvents = buf[offset];
					// Example: a count of 20 with a length of 16 is cut to 15, leaving room for
					// the count byte.
					if (numTimerEvents > whatDaq.getLength()) {
						System.out.println("TimerChannel, limiting " + whatDaq
								+ " timers to " + (whatDaq.getLength() - 1)
								+ " from " + numTimerEvents);
						numTimerEvents = whatDaq.getLength() - 1;
					}
					if (numTimerEvents > 0) {
						timerEvents = new int[numTimerEvents];
						for (int ii = 0; ii < numTimerEvents; ii++) {
							try {
								// Event bytes are masked to 0..255, matching the 0xFF mask
								// setEvents applies when writing.
								timerEvents[ii] = buf[offset + ii + 1] & 0xFF;
								if (innerBugs)
									System.out.println("event = $"
											+ Integer
													.toHexString(timerEvents[ii]));
							} catch (Exception e) {
								System.out.println("TimerChannel, "
										+ "numTimerEvents: " + numTimerEvents
										+ ", ii: " + ii + ", offset: " + offset
										+ ", data.len: " + buf.length);
								System.out.println(whatDaq.toString());
								e.printStackTrace();
							}
						}
					}
				}
				// super is used because this class overrides completionCheck with an empty body.
				super.completionCheck(0);
			} else
				super.receiveData(whatDaq, dataLength, error, offset, buf,
						collectionTime, collectionContext, globalFlag);
		}

		/**
		 * Records the delay value and its status for the result object.
		 */
		public void setting(WhatDaq whatDaq, int dataLength, int ioStatus,
				Date setTime, CollectionContext collectionContext, double value) {
			if (innerBugs)
				System.out.println("TimerChannel.setting " + whatDaq + ", "
						+ value);
			timerDelayError = ioStatus;
			timerDelay = value;
			super.completionCheck(1);
		}

		public void digitalStatus(WhatDaq whatDaq, int dataLength, int ioStatus,
				Date collectionTime, CollectionContext collectionContext,
				Object value) {
			if (innerBugs)
				System.out.println("TimerChannel.digitalStatus " + whatDaq
						+ ", " + value);
			timerStatusError = ioStatus;
			timerStatus = (BasicStatus) value;
			timerStatusWhatDaq = whatDaq;
			super.completionCheck(2);
		}

		/**
		 * Empty, so completion checks dispatched through this object do nothing; only the explicit
		 * super calls above reach the parent's logic.
		 */
		public void completionCheck(int reason) {
		}

		/**
		 * Both completion paths first send the object to the callback and then tell the scheduler,
		 * so a callback failure still advances the scheduler.
		 */
		public void receiveDataRepetitiveComplete() {
			if (innerBugs)
				System.out.println("TimerChannel receiveDataRepetitiveComplete");
			objectCallback();
			objectScheduler.dispositionRepetitiveComplete();
		}

		public void receiveDataComplete() {
			if (innerBugs)
				System.out.println("TimerChannel receiveDataComplete");
			objectCallback();
			objectScheduler.dispositionComplete();
		}

		/**
		 * Exceptions from the RMI call are printed and swallowed.
		 */
		public void objectCallback() {
			try {
				if (callback != null)
					callback.objectCallbackRMI(timerChannel);
				else if (innerBugs)
					System.out.println("ObjectCallbackDisposition: object = '"
							+ timerChannel + "'");
			} catch (Exception e) {
				System.out.println("TimerChannel rmi callback " + e);
			}
		}

	}

	public double getDelay() {
		return timerDelay;
	}

	/**
	 * Converts the current delay to raw units with the scaling for property 12. On failure it
	 * returns 0 and keeps the exception in collectionException.
	 */
	public int getUnscaledDelay() {
		int sf = 0;
		try {
			if (delayScaling == null)
				delayScaling = new ReadSetScaling(timerName, 12);
			sf = delayScaling.unscale(new Double(timerDelay));
		} catch (Exception e) {
			collectionException = e;
			System.out.println(toString() + ", jobStart: " + e);
			e.printStackTrace();
		}
		return sf;
	}

	public int setDelay(double delay) { /* synchronous */
		int error;
		// Holding this object's monitor keeps a second setting from overwriting settingError
		// before it is read.
		synchronized (this) {
			try {
				UserSettingSource settingDataSource = new UserSettingSource(
						this);
				AcceleratorDisposition disposition = new AcceleratorDisposition();
				disposition.enableSettings(true);
				AcceleratorDevicesItem item = new AcceleratorDevicesItem();
				// The scaled delay is written to the timer's property 13.
				SettingHolder setting = new SettingHolder(new Double(delay));
				item.addDevice(new AcceleratorDevice(timerName, 13, 0, 0,
						setting));
				DaqJobControl control = new DaqJobControl(null, null, null,
						true);
				DaqJob settingDaqJob = new DaqJob(settingDataSource, disposition,
						item, new OnceImmediateEvent(), getTimerChannelUser(),
						control);
				settingDaqJob.start();
				settingDaqJob.waitForCompletion();
			} catch (Exception e) {
				System.out.println(toString() + ", jobSetting: " + e);
				e.printStackTrace();
				// -1 marks a failure to run the job, as distinct from a device status.
				settingError = -1;
			}
			// Otherwise this is the status that settingComplete stored during the job.
			error = settingError;
		}
		return error;
	}

	public int setUnscaledDelay(int sf) {
		Double delay = null;
		try {
			if (delayScaling == null)
				delayScaling = new ReadSetScaling(timerName, 12);
			// Converts raw units back to a delay with the same property-12 scaling, then writes it
			// through setDelay.
			delay = (Double) delayScaling.scale(sf);
		} catch (AcnetException aE) {
			System.out.println(aE);
		}
		return setDelay(delay.doubleValue());
	}

	/**
	 * Called during a setting job built with this object as its source; it stores the device
	 * status for the waiting setter.
	 */
	public void settingComplete(WhatDaq whatDaq, int dataLength, int ioStatus,
			Date setTime, CollectionContext collectionContext) {
		settingError = ioStatus;
		if (classBugs)
			System.out.println(toString() + ", settingComplete: "
					+ Integer.toHexString(ioStatus & 0xFFFF));
	}

	/**
	 * Writes the event list to the sibling device in the same layout receiveData reads.
	 */
	public int setEvents(int[] events) { /* synchronous */
		int error;
		synchronized (this) {
			try {
				UserSettingSource settingDataSource = new UserSettingSource(
						this);
				AcceleratorDisposition disposition = new AcceleratorDisposition();
				disposition.enableSettings(true);
				AcceleratorDevicesItem item = new AcceleratorDevicesItem();
				// Example: events {0x0F, 0x1D} become [2, 0x0F, 0x1D, 0xFF, …]. Null events give a
				// count of 0, and more than 15 events throw inside the try, so -1 is returned.
				byte[] eventsBuffer = new byte[16];
				eventsBuffer[0] = 0;
				for (int i = 1; i < eventsBuffer.length; i++)
					eventsBuffer[i] = (byte) 0xFF;
				if (events != null) {
					eventsBuffer[0] = (byte) events.length;
					for (int i = 0; i < events.length; i++)
						eventsBuffer[i + 1] = (byte) (events[i] & 0xFF);
				}
				SettingHolder setting = new SettingHolder(eventsBuffer);
				// Raw bytes are written as they are, without scaling.
				item.unscaleSettings(false);
				item.addDevice(new AcceleratorDevice(referenceEventsName,
						13, 16, 0, setting));
				DaqJobControl control = new DaqJobControl(null, null, null,
						true);
				DaqJob settingDaqJob = new DaqJob(settingDataSource, disposition,
						item, new OnceImmediateEvent(), getTimerChannelUser(),
						control);
				settingDaqJob.start();
				settingDaqJob.waitForCompletion();
			} catch (Exception e) {
				System.out.println(toString() + ", jobSetting: " + e);
				e.printStackTrace();
				settingError = -1;
			}
			error = settingError;
		}
		return error;
	}

	/**
	 * Unboxes the vector into an int array and delegates to the array form.
	 */
	public int setEvents(Vector<Integer> events) {
		Object[] eventsValues = events.toArray();
		int[] intEvents = new int[eventsValues.length];
		for (int ii = 0; ii < intEvents.length; ii++)
			intEvents[ii] = ((Integer) eventsValues[ii]).intValue();
		return setEvents(intEvents);
	}

	/**
	 * Delegates to the collected status object and returns its result code.
	 */
	public int timerOn(boolean onOff) {
		return timerStatus.setOn(onOff);
	}

	public boolean isOn() {
		// false unless a collection delivered a status and its scaling.
		return (timerStatus != null) && (timerStatusScaling != null)
				&& timerStatusScaling.isOn(timerStatus.getRawInt());
	}

	/**
	 * Accepts at most one argument, the engine name, and falls back to the default name when none
	 * is given.
	 */
	public static void main(String[] args) {
		String engineName = "daq-engine.example";
		if (args.length > 1) {
			System.out.println("Usage: java TimerChannel <engine name>");
			System.out.println("\tDefault engine = " + engineName);
			System.exit(0);
		}
		if (args.length < 1)
			args = new String[] { engineName };
		System.out.println("Using engine = " + args[0]);
		new DaqUser(System.getProperty("user.name"), args[0]);
		// Blocks until the first collection ends, because the default event is one-shot.
		TimerChannel timerChannel = new TimerChannel("t:mtnpd0");
		System.out.println("created " + timerChannel);
		
		timerChannel.timerOn(true);
		System.out.println("timer control");
		System.exit(1);
	}
}
