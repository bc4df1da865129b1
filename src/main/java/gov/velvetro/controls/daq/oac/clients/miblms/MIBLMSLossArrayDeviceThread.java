/*
 * Gathers loss readings from a set of devices and copies them into the slots of one array device
 * when an update event fires. startDaqJob requests each loss device on every sample event and
 * routes each reply to handleDaqJobReading, which stores the loss and device index in the slot
 * fixed for that device. startEventJobs hooks update and reset events through MIBLMSEventCallback
 * into handleEvent, which calls updateDevice or resetDevice on the values gathered so far. run
 * starts both, ticks a heartbeat each second until interrupted, then tears both down.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIBLMSLossArrayDeviceThread extends MIBLMSThread implements
		MIBLMSDaqJobReadingListener, MIBLMSEventListener,
		MIBLMSDaqJobControlListener {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger
			.getLogger(MIBLMSLossArrayDeviceThread.class.getName());

	private DaqJob daqJob;

	private String lossArrayDeviceName;
	/**
	 * Filled slot by slot from readings; null until the first reading arrives, then sized to the
	 * count carried by that reading.
	 */
	private Integer[] lossDeviceIndices;
	private String[] lossDeviceNames;
	private Double[] losses;
	private ArrayList<DataEvent> resetEvents;
	private ArrayList<DataEvent> sampleEvents;
	private ArrayList<DataEvent> updateEvents;
	/**
	 * observedEvents and eventCallbacks are parallel lists: entry i of one is the event that entry
	 * i of the other observes, and cancelEventJobs relies on that pairing to detach them.
	 */
	private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();
	private ArrayList<MIBLMSEventCallback> eventCallbacks = new ArrayList<MIBLMSEventCallback>();

	protected OpenAccessClientData lossArrayReadingDevice;
	protected OpenAccessClientData lossArraySettingDevice;

	public MIBLMSLossArrayDeviceThread(String name, String[] lossDeviceNames,
			String lossArrayDeviceName, DataEvent[] sampleEvents,
			DataEvent[] updateEvents, DataEvent[] resetEvents) {
		super(name);
		this.lossDeviceNames = lossDeviceNames;
		this.lossArrayDeviceName = lossArrayDeviceName;
		// Null event arrays become empty lists, so later loops and contains checks need no null
		// test.
		this.sampleEvents = new ArrayList<DataEvent>(Arrays.asList(sampleEvents != null ? sampleEvents : new DataEvent[0]));
		this.updateEvents = new ArrayList<DataEvent>(Arrays.asList(updateEvents != null ? updateEvents : new DataEvent[0]));
		this.resetEvents = new ArrayList<DataEvent>(Arrays.asList(resetEvents != null ? resetEvents : new DataEvent[0]));

		/*
		 * These devices represent the reading and setting values of the single
		 * scalar array device that will be used to hold the aggregated losses.
		 */
		this.lossArrayReadingDevice = Miblms.getDevice(this.lossArrayDeviceName,
				12);
		this.lossArraySettingDevice = Miblms.getDevice(this.lossArrayDeviceName, 13);
	}
	
	/**
	 * Builds a new thread with the same name, devices and event lists; losses and indices gathered
	 * by the given thread are not carried over.
	 */
	public MIBLMSLossArrayDeviceThread(MIBLMSLossArrayDeviceThread thread) {
		this(thread.getName(), thread.getLossDeviceNames(), thread
				.getLossArrayDeviceName(), thread.getSampleEvents(), thread
				.getUpdateEvents(), thread.getResetEvents());
	}

	@Override
	public void handleDaqJobCompleted() {
		logger.log(Level.FINE, "DaqJob completed.");
	}

	@Override
	public void handleDaqJobConnectionLost() {
		logger.log(Level.WARNING, "DaqJob connection lost!");
	}

	@Override
	public void handleDaqJobConnectionReestablished() {
		logger.log(Level.INFO, "DaqJob connection re-established.");
	}

	@Override
	public void handleDaqJobError(WhatDaq daq, Integer errorCode) {
		logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.",
				daq.getDeviceName(), AcceleratorObject
						.getPropertyName(daq.getPropertyIndex()), AcnetError
						.errorCodeToNumericText(errorCode)));
	}

	@Override
	public void handleDaqJobReading(WhatDaq daq, Date timestamp,
			DataEvent replyEvent, Double loss, String classname, Integer index,
			Integer size) {
		// The size comes from the first reading; startDaqJob passes the number of loss devices as
		// size and the device's position as index. With several sample events, each device reports
		// once per event and later readings overwrite the same slot.
		if (this.lossDeviceIndices == null)
			this.lossDeviceIndices = new Integer[size];
		this.lossDeviceIndices[index] = daq.getDeviceIndex();
		
		if (this.losses == null)
			this.losses = new Double[size];
		this.losses[index] = loss;
		
		logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S",
				daq.getDeviceName(), loss, classname));
	}

	@Override
	public void handleDaqJobRestarted() {
		logger.log(Level.INFO, "DaqJob restarted.");
	}

	@Override
	public void handleDaqJobRestartFailed(Throwable t) {
		logger.log(Level.SEVERE, "DaqJob failed to restart!", t);
	}

	@Override
	public void handleEvent(DataEvent event, DataEvent triggerEvent) {
		// Update is tested first, so an event in both lists only updates; an event in neither list
		// is ignored.
		if (updateEvents.contains(event)) {
			this.updateDevice(triggerEvent.getDate());
			logger.log(Level.FINEST, "Update event detected.");
		} else if (resetEvents.contains(event)) {
			this.resetDevice(triggerEvent.getDate());
			logger.log(Level.FINEST, "Reset event detected.");
		}
	}

	@Override
	public void run() {
		super.run();

		logger.log(Level.INFO,
				String.format("Thread \"%1$s\" started.", this.name));
		try {
			// Event observers are registered before the data job starts. If either start throws
			// anything but an interruption, the failure is logged and the thread ends without
			// cancelling what was already started.
			this.startEventJobs();
			this.startDaqJob();

			Thread.sleep(1000);
			while (!Thread.currentThread().isInterrupted()) {
				try {
					this.heartBeat++;
				} catch (Exception e) {
					logger.log(
							Level.SEVERE,
							String.format(
									"Exception occured in thread \"%1$s\".",
									this.name), e);
					// Re-interrupting makes the next sleep throw InterruptedException, so an error
					// inside the loop still reaches the cleanup in the outer catch.
					Thread.currentThread().interrupt();
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			this.cancelEventJobs();
			this.cancelDaqJob();
			logger.log(Level.INFO,
					String.format("Thread \"%1$s\" interrupted.", this.name), e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format(
					"Thread \"%1$s\" failed to start.", this.name), e);
		}
	}

	private void resetDevice(Date timestamp) {
		try {
			// Clears every slot: the reading device gets 0.0 and the setting device keeps the
			// known device index, or 0 where none arrived. Index writes are skipped entirely
			// before any reading. An exception stops the loop and leaves later slots as they were.
			for (int i = 0; i < this.lossDeviceNames.length; i++) {
				((OpenAccessClientReadingSettingData) this.lossArrayReadingDevice)
						.putScaled(i, 0.0D);
				if (this.lossDeviceIndices != null)
					((OpenAccessClientReadingSettingData) this.lossArraySettingDevice)
							.putRaw(i,
									(this.lossDeviceIndices[i] != null ? this.lossDeviceIndices[i]
											: 0));
			}
		} catch (Exception e) {
			logger.log(
					Level.SEVERE,
					String
							.format(
									"Exception occured while trying to reset loss array device in thread \"%1$s\".",
									this.name), e);
		}
	}

	protected void cancelDaqJob() {
		try {
			logger.log(Level.FINE, String.format(
					"Thread \"%1$s\" stopping daq job...", this.name));
			// Success is logged only when the job no longer exists after stop; otherwise, or after
			// an exception, the failure warning below is logged.
			this.daqJob.stop();
			if (!this.daqJob.stillExists()) {
				logger.log(Level.FINE,
						String.format("Thread \"%1$s\" daq job stopped.",
								this.name));
				return;
			}
		} catch (Exception e) {
			logger
					.log(
							Level.SEVERE,
							String
									.format(
											"An exception occured while trying to stop the \"%1$s\" thread daq job!",
											this.name), e);
		}
		logger.log(Level.WARNING,
				String.format("Thread \"%1$s\" daq job failed to stop!",
						this.name));
	}

	protected void cancelEventJobs() {
		// Relies on the index pairing of the two lists; clearing them lets a later startEventJobs
		// begin from empty lists.
		for (int i = 0; i < this.eventCallbacks.size(); i++)
			this.observedEvents.get(i).deleteObserver(this.eventCallbacks.get(i));
		this.observedEvents.clear();
		this.eventCallbacks.clear();
		logger
				.log(Level.FINE, String.format(
						"Thread \"%1$s\" event jobs stopped.", this.name));
	}

	protected void startDaqJob() throws AcnetException, RemoteException {
        DaqUser user = DaqUser.get("MIBLMS");
        AcceleratorSource source = new AcceleratorSource();
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition();
        DelegatingAcceleratorDevicesItem specification = new DelegatingAcceleratorDevicesItem((DaqDataCallback) null);
        MIBLMSDaqJobCallback dataCallback = new MIBLMSDaqJobCallback();
        // The job-level callback reports connection, restart and error state to the handleDaqJob
        // methods of this thread.
        dataCallback.addControlListener(this);
        DaqJobControl control = new DaqJobControl(dataCallback, dataCallback, null, true);

        // Adds one item per sample event per loss device, each with a callback that knows the
        // device's slot i and the device count. For example, two sample events and three devices
        // give six items, with slots 0 to 2 each fed twice.
        for (DataEvent sampleEvent : sampleEvents) {
        	for (int i = 0; i < this.lossDeviceNames.length; i++) {
        		MIBLMSDaqJobCallback deviceDataCallback = new MIBLMSDaqJobCallback(this.lossDeviceNames[i], sampleEvent, i, this.lossDeviceNames.length);
        		deviceDataCallback.addReadingListener(this);
        		specification.addDevice(new DelegatingAcceleratorDeviceOnEvent(this.lossDeviceNames[i], 12, 0, 0, sampleEvent, deviceDataCallback));
			}	
        }

        logger.log(Level.FINE, String.format(
				"Thread \"%1$s\" starting daq job...", this.name));
        this.daqJob = new DaqJob(source, disposition, specification, new EmptyDataEvent(), user, control);
        this.daqJob.setLocalJob();
        this.daqJob.start();
        this.daqJob.waitForSetup();
		logger.log(Level.FINE, String.format(
				"Thread \"%1$s\" daq job started.", this.name));
	}

	protected void startEventJobs() {
		for (DataEvent event : this.updateEvents) {
			// Null and EmptyDataEvent entries are skipped; each remaining event gets its own
			// callback whose only listener is this thread.
			if ((event != null) && (!(event instanceof EmptyDataEvent))) {
				MIBLMSEventCallback callback = new MIBLMSEventCallback(event);
				callback.addListener(this);
				event.addObserver(callback);
				this.observedEvents.add(event);
				this.eventCallbacks.add(callback);
			}
		}
		for (DataEvent event : this.resetEvents) {
			if ((event != null) && (!(event instanceof EmptyDataEvent))) {
				MIBLMSEventCallback callback = new MIBLMSEventCallback(event);
				callback.addListener(this);
				event.addObserver(callback);
				this.observedEvents.add(event);
				this.eventCallbacks.add(callback);
			}
		}

		logger.log(Level.FINE, String.format(
				"Thread \"%1$s\" event jobs started.", this.name));
	}

	protected void updateDevice(Date timestamp) {
		try {
			// Nothing is written until at least one reading has allocated both arrays; slots still
			// without a reading are written as 0.0 with index 0.
			if ((this.losses != null) && (this.lossDeviceIndices != null))
				for (int i = 0; i < this.lossDeviceNames.length; i++) {
					((OpenAccessClientReadingSettingData) this.lossArrayReadingDevice)
							.putScaled(i,
									(this.losses[i] != null ? this.losses[i]
											: 0.0D));
					((OpenAccessClientReadingSettingData) this.lossArraySettingDevice)
							.putRaw(i, (this.lossDeviceIndices[i] != null
									? this.lossDeviceIndices[i] : 0));
				}
		} catch (Exception e) {
			logger
					.log(
							Level.SEVERE,
							String
									.format(
											"Exception occured while trying to update loss array device in thread \"%1$s\".",
											this.name), e);
		}
	}

	public String getLossArrayDeviceName() {
		return this.lossArrayDeviceName;
	}

	public Integer[] getLossDeviceIndices() {
		return this.lossDeviceIndices;
	}

	public String[] getLossDeviceNames() {
		return this.lossDeviceNames;
	}

	/**
	 * Event getters return new arrays copied from the lists, while getLossDeviceNames and
	 * getLossDeviceIndices return the arrays held by this thread.
	 */
	public DataEvent[] getResetEvents() {
		return this.resetEvents.toArray(new DataEvent[this.resetEvents.size()]);
	}

	public DataEvent[] getSampleEvents() {
		return this.sampleEvents.toArray(new DataEvent[this.sampleEvents.size()]);
	}

	public DataEvent[] getUpdateEvents() {
		return this.updateEvents.toArray(new DataEvent[this.updateEvents.size()]);
	}
}
