/*
 * Computes an extraction-to-injection ratio and an injection-minus-extraction difference from two
 * intensity devices, and publishes each as a 4-byte float. run first registers observers on the
 * update and reset events, then starts a DAQ job that samples both intensity devices on their own
 * sample events. Readings arrive in handleDaqJobReading and are stored in two sorted maps keyed by
 * MIEFFSEvent. A reset event records its date and clears both maps; an update event takes the
 * latest entry from each map and writes to the efficiency and difference devices, plus the generic
 * devices when named. Both maps are shared between the reading and event callbacks and are guarded
 * by their own monitors.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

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

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIEFFSEfficiencyDevicesThread extends MIEFFSThread implements
		MIEFFSDaqJobControlListener, MIEFFSDaqJobReadingListener,
		MIEFFSEventListener {
	private static final Logger logger = Logger
			.getLogger(MIEFFSEfficiencyDevicesThread.class.getName());

	private static final long serialVersionUID = 1L;

	private DaqJob daqJob;

	private String differenceDeviceName;

	private OpenAccessClientData differenceReadingDevice;

	private OpenAccessClientData efficiencyReadingDevice;

	/**
	 * Map of extraction intensities.
	 */
	private SortedMap<MIEFFSEvent, Double> eventExtractionIntensitiesMap = Collections
			.synchronizedSortedMap(new TreeMap<MIEFFSEvent, Double>());

	/**
	 * Map of injections intensities.
	 */
	private SortedMap<MIEFFSEvent, Double> eventInjectionIntensitiesMap = Collections
			.synchronizedSortedMap(new TreeMap<MIEFFSEvent, Double>());

	/**
	 * Used only in the constructor to look up efficiencyReadingDevice.
	 */
	protected String efficiencyDeviceName;

	private String extractionIntensityDeviceName;

	private DataEvent extractionSampleEvent;

	private String genericDifferenceDeviceName;

	private OpenAccessClientData genericDifferenceReadingDevice;

	private OpenAccessClientData genericDifferenceSettingDevice;

	private String genericEfficiencyDeviceName;

	private OpenAccessClientData genericEfficiencyReadingDevice;

	private OpenAccessClientData genericEfficiencySettingDevice;

	private String injectionIntensityDeviceName;

	private DataEvent injectionSampleEvent;

	/**
	 * Compared against the difference of two Date.getTime values, so it is in milliseconds.
	 */
	private Long maximumTimeSinceReset;

	/**
	 * Injection readings below this bound produce no efficiency or difference output.
	 */
	private Double minimumInjectionIntensity;

	/**
	 * Stays null until the first reset event, and updateDevices publishes nothing until then.
	 */
	private Date resetDate;

	private DataEvent resetEvent;

	private Date updateDate;

	private DataEvent updateEvent;

	/**
	 * Parallel to eventCallbacks: index i here is the event that the observer at index i is
	 * attached to. startEventJobs fills both together and cancelEventJobs empties both.
	 */
	private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();

	private ArrayList<MIEFFSEventCallback> eventCallbacks = new ArrayList<MIEFFSEventCallback>();

	public MIEFFSEfficiencyDevicesThread(String name,
			String efficiencyDeviceName, String differenceDeviceName,
			String injectionIntensityDeviceName,
			String extractionIntensityDeviceName, DataEvent resetEvent,
			DataEvent updateEvent, DataEvent injectionSampleEvent,
			DataEvent extractionSampleEvent, Long maximumTimeSinceReset,
			Double minimumInjectionIntensity) {
		// Passing null generic names means no generic devices are looked up, and updateDevices
		// skips them.
		this(name, efficiencyDeviceName, null, differenceDeviceName, null,
				injectionIntensityDeviceName, extractionIntensityDeviceName,
				resetEvent, updateEvent, injectionSampleEvent,
				extractionSampleEvent, maximumTimeSinceReset,
				minimumInjectionIntensity);
	}

	public MIEFFSEfficiencyDevicesThread(String name,
			String efficiencyDeviceName, String genericEfficiencyDeviceName,
			String differenceDeviceName, String genericDifferenceDeviceName,
			String injectionIntensityDeviceName,
			String extractionIntensityDeviceName, DataEvent resetEvent,
			DataEvent updateEvent, DataEvent injectionSampleEvent,
			DataEvent extractionSampleEvent, Long maximumTimeSinceReset,
			Double minimumInjectionIntensity) {
		super(name);

		this.injectionIntensityDeviceName = injectionIntensityDeviceName;
		this.extractionIntensityDeviceName = extractionIntensityDeviceName;
		this.efficiencyDeviceName = efficiencyDeviceName;
		this.genericEfficiencyDeviceName = genericEfficiencyDeviceName;
		this.differenceDeviceName = differenceDeviceName;
		this.genericDifferenceDeviceName = genericDifferenceDeviceName;

		// The devices are looked up once here and the same handles are reused on every update.
		efficiencyReadingDevice = Mieffs.getDevice(this.efficiencyDeviceName,
				12);
		differenceReadingDevice = Mieffs.getDevice(this.differenceDeviceName,
				12);

		// The generic handles stay null when the name is null. updateDevices tests the name rather
		// than the handle, so the name and its handles must stay in step.
		if (this.genericEfficiencyDeviceName != null) {
			genericEfficiencyReadingDevice = Mieffs.getDevice(
					this.genericEfficiencyDeviceName, 12);
			genericEfficiencySettingDevice = Mieffs.getDevice(
					this.genericEfficiencyDeviceName, 13);
		}

		if (this.genericDifferenceDeviceName != null) {
			genericDifferenceReadingDevice = Mieffs.getDevice(
					this.genericDifferenceDeviceName, 12);
			genericDifferenceSettingDevice = Mieffs.getDevice(
					this.genericDifferenceDeviceName, 13);
		}

		this.injectionSampleEvent = injectionSampleEvent;
		this.extractionSampleEvent = extractionSampleEvent;
		this.resetEvent = resetEvent;
		this.updateEvent = updateEvent;
		this.maximumTimeSinceReset = maximumTimeSinceReset;
		this.minimumInjectionIntensity = minimumInjectionIntensity;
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
		// %S upper-cases each argument, so the device and property names are logged in capitals.
		logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.",
				daq.getDeviceName(), AcceleratorObject.getPropertyName(daq
						.getPropertyIndex()), AcnetError
						.errorCodeToNumericText(errorCode.intValue())));
	}

	@Override
	public void handleDaqJobReading(WhatDaq daq, Date date, DataEvent event,
			Double intensity, String units, Integer status, Integer cycle) {
		// The device names are compared case-insensitively, and readings from any other device are
		// ignored. Both intensity names must be non-null, or this call throws.
		if (injectionIntensityDeviceName.equalsIgnoreCase(daq.getDeviceName())) {
			synchronized (eventInjectionIntensitiesMap) {
				// The TreeMap finds keys through compareTo, which returns 0 for events that match
				// within the tolerance in MIEFFSEvent.equals. A matching reading therefore
				// overwrites the earlier value instead of adding an entry. For example, two clock
				// readings 40 ms apart with the same clock and delay share one key.
				MIEFFSEvent intensityEvent = new MIEFFSEvent(event, date);

				eventInjectionIntensitiesMap.put(intensityEvent, intensity);

				logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S",
						daq.getDeviceName(), intensity, units));
			}
		} else if (extractionIntensityDeviceName.equalsIgnoreCase(daq
				.getDeviceName())) {
			synchronized (eventExtractionIntensitiesMap) {
				MIEFFSEvent intensityEvent = new MIEFFSEvent(event, date);

				eventExtractionIntensitiesMap.put(intensityEvent, intensity);

				logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S",
						daq.getDeviceName(), intensity, units));
			}
		}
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
	public void handleEvent(DataEvent firedEvent, DataEvent thisEvent) {
		// The two checks are independent. If the update and reset events are equal, the update is
		// published from the current data first, and then the maps are cleared.
		if (firedEvent.equals(updateEvent)) {
			updateDevices(thisEvent.getDate());
		}

		if (firedEvent.equals(resetEvent)) {
			resetDevices(thisEvent.getDate());
		}
	}

	@Override
	public void run() {
		super.run();

		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

		try {
			// Observers are registered before the DAQ job starts. Any exception other than
			// InterruptedException skips the loop and is logged as a failure to start.
			startEventJobs();
			startDaqJob();

			Thread.sleep(1000);

			// The loop only advances the inherited heart beat. All measurement work happens in the
			// callbacks, and the loop just keeps the thread alive until it is interrupted.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// Maintain a heart beat.
					heartBeat++;
				} catch (Exception exception) {
					logger.log(Level.SEVERE, String.format(
							"Exception occured in thread \"%1$s\".", name),
							exception);

					// Just in case
					Thread.currentThread().interrupt();
				}

				Thread.sleep(1000);
			}
		} catch (InterruptedException interruptedException) {
			// Observers and the job are released only on this interrupted path.
			cancelEventJobs();
			cancelDaqJob();

			logger.log(Level.INFO, String.format(
					"Thread \"%1$s\" interrupted.", name),
					interruptedException);
		} catch (Exception exception) {
			logger.log(Level.SEVERE, String.format(
					"Thread \"%1$s\" failed to start.", name), exception);
		}
	}

	protected void cancelDaqJob() {
		// Stop daq job
		try {
			logger.log(Level.FINE, String.format(
					"Thread \"%1$s\" stopping daq job...", name));

			// Success is judged by stillExists afterward. If the job still exists, or if stop
			// throws, execution falls through to the warning below.
			daqJob.stop();

			if (!daqJob.stillExists()) {
				logger.log(Level.FINE, String.format(
						"Thread \"%1$s\" daq job stopped.", name));
				return;
			}
		} catch (Exception exception) {
			logger.log(Level.SEVERE, String.format(
					"An exception occured while trying to stop the \"%1$s\" thread daq job!",
					name), exception);
		}

		logger.log(Level.WARNING, String.format(
				"Thread \"%1$s\" daq job failed to stop!", name));
	}

	protected void cancelEventJobs() {
		// Relies on observedEvents and eventCallbacks having equal length and matching order.
		for (int i = 0; i < eventCallbacks.size(); i++)
			observedEvents.get(i).deleteObserver(eventCallbacks.get(i));
		observedEvents.clear();
		eventCallbacks.clear();
		logger.log(Level.FINE, String.format(
				"Thread \"%1$s\" event jobs stopped.", name));
	}

	protected void resetDevices(Date resetDate) {
		// The reset date is stored before the maps are cleared. Both locks are taken in the same
		// order as in updateDevices, injection first and then extraction, so the two methods
		// cannot each hold one lock while waiting for the other.
		this.resetDate = resetDate;

		try {
			synchronized (eventInjectionIntensitiesMap) {
				synchronized (eventExtractionIntensitiesMap) {
					eventInjectionIntensitiesMap.clear();
					eventExtractionIntensitiesMap.clear();
				}
			}
		} catch (Exception exception) {
			logger.log(Level.SEVERE, String.format(
					"Exception occured while trying to reset loss sum device in thread \"%1$s\".",
					name), exception);
		}
	}

	protected void startDaqJob() throws AcnetException, RemoteException {
		DaqUser user = DaqUser.get("MIEFFS");
		AcceleratorSource source = new AcceleratorSource();
		DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition();

		DelegatingAcceleratorDevicesItem item;
		// The item itself gets no data callback, because each device added below carries its own
		// callback.
		item = new DelegatingAcceleratorDevicesItem(
				(DaqDataCallback) null);

		MIEFFSDaqJobCallback callback = new MIEFFSDaqJobCallback();
		// This object is registered as the control listener, so job-level notifications reach the
		// handleDaqJob methods above.
		callback.addControlListener(this);

		DaqJobControl control = new DaqJobControl(callback, callback, null,
				true);

		// Add injection intensity device
		MIEFFSDaqJobCallback injectionCallback = new MIEFFSDaqJobCallback(
				injectionIntensityDeviceName, injectionSampleEvent, 0, 1);
		// Registering as reading listener routes each injection sample into handleDaqJobReading.
		injectionCallback.addReadingListener(this);

		item.addDevice(new DelegatingAcceleratorDeviceOnEvent(
				injectionIntensityDeviceName, 12, 0, 0,
				injectionSampleEvent, injectionCallback));

		// Add extraction intensity device
		MIEFFSDaqJobCallback extractionCallback = new MIEFFSDaqJobCallback(
				extractionIntensityDeviceName, extractionSampleEvent, 0, 1);
		extractionCallback.addReadingListener(this);

		item.addDevice(new DelegatingAcceleratorDeviceOnEvent(
				extractionIntensityDeviceName, 12, 0, 0,
				extractionSampleEvent, extractionCallback));

		logger.log(Level.FINE,
				String.format("Thread \"%1$s\" starting daq job...", name));

		// The job event is empty because each device is sampled on its own event.
		daqJob = new DaqJob(source, disposition, item, new EmptyDataEvent(),
				user, control);

		daqJob.setLocalJob();
		daqJob.start();
		daqJob.waitForSetup();

		logger.log(Level.FINE,
				String.format("Thread \"%1$s\" daq job started.", name));

	}

	protected void startEventJobs() {
		// A null or empty update event registers no observer, so updateDevices is never triggered.
		// The reset check below works the same way for resetDevices.
		if ((updateEvent != null)
				&& !(updateEvent instanceof EmptyDataEvent)) {
			MIEFFSEventCallback eventObserver = new MIEFFSEventCallback(
					updateEvent);
			eventObserver.addListener(this);

			updateEvent.addObserver(eventObserver);
			observedEvents.add(updateEvent);
			eventCallbacks.add(eventObserver);
		}

		if ((resetEvent != null)
				&& !(resetEvent instanceof EmptyDataEvent)) {
			MIEFFSEventCallback eventObserver = new MIEFFSEventCallback(
					resetEvent);
			eventObserver.addListener(this);

			resetEvent.addObserver(eventObserver);
			observedEvents.add(resetEvent);
			eventCallbacks.add(eventObserver);
		}

		logger.log(Level.FINE,
				String.format("Thread \"%1$s\" event jobs started.", name));
	}

	protected void updateDevices(Date updateDate) {
		this.updateDate = updateDate;

		try {
			synchronized (eventInjectionIntensitiesMap) {
				synchronized (eventExtractionIntensitiesMap) {
					// Requires at least one reset since start, and at least one reading in each
					// map.
					if ((resetDate != null)
							&& (eventInjectionIntensitiesMap.size() > 0)
							&& (eventExtractionIntensitiesMap.size() > 0)) {
						// lastKey gives the latest reading, because the keys are ordered by date.
						MIEFFSEvent lastInjectionEvent = eventInjectionIntensitiesMap
								.lastKey();
						MIEFFSEvent lastExtractionEvent = eventExtractionIntensitiesMap
								.lastKey();

						Double injectionIntensity = eventInjectionIntensitiesMap
								.get(lastInjectionEvent);
						Double extractionIntensity = eventExtractionIntensitiesMap
								.get(lastExtractionEvent);

						// Milliseconds since the last reset.
						Long elapsed = this.updateDate.getTime()
								- resetDate.getTime();

						// Output is written only if the latest injection is not later than the
						// latest extraction (a match within tolerance counts), the injection
						// reaches the minimum, and the reset is recent enough. For example,
						// injection 100 and extraction 95 give an efficiency of 0.95 and a
						// difference of 5.
						if ((lastInjectionEvent
								.compareTo(lastExtractionEvent) <= 0)
								&& (injectionIntensity >= minimumInjectionIntensity)
								&& (elapsed <= maximumTimeSinceReset)) {

							Double efficiency = extractionIntensity
									/ injectionIntensity;

							// ByteBuffer writes in big-endian order by default, so the four bytes
							// hold the float with the most significant byte first.
							byte[] efficiencyArray = new byte[4];

							ByteBuffer.wrap(efficiencyArray).putFloat(
									efficiency.floatValue());

							// The value is stamped with the date of the extraction reading, not
							// the update date.
							efficiencyReadingDevice.setData(false,
									0, 0,
									efficiencyArray, lastExtractionEvent
											.getDate(), false);

							// The generic device receives the same bytes. Its setting is then
							// given the index of the efficiency device through putRaw.
							if (genericEfficiencyDeviceName != null) {
								genericEfficiencyReadingDevice.setData(false,
										0, 0,
										efficiencyArray, lastExtractionEvent
												.getDate(), false);

								((OpenAccessClientReadingSettingData) (genericEfficiencySettingDevice))
										.putRaw(0, efficiencyReadingDevice.getDevice().getDeviceIndex());

							}

							logger.log(
									Level.FINEST,
									String.format("%1$S %2$.6f",
											efficiencyReadingDevice.getDevice()
													.getDeviceName(),
											efficiency));

							// Uses the same latest pair and the same guards as the efficiency
							// above.
							Double difference = injectionIntensity
									- extractionIntensity;

							byte[] differenceArray = new byte[4];

							ByteBuffer.wrap(differenceArray).putFloat(
									difference.floatValue());

							// The difference is stamped with the extraction date, the same as the
							// efficiency.
							differenceReadingDevice.setData(false,
									0, 0,
									differenceArray, lastExtractionEvent
											.getDate(), false);

							if (genericDifferenceDeviceName != null) {
								genericDifferenceReadingDevice.setData(false,
										0, 0,
										differenceArray, lastExtractionEvent
												.getDate(), false);

								((OpenAccessClientReadingSettingData) (genericDifferenceSettingDevice))
										.putRaw(0,
												differenceReadingDevice
														.getDevice()
														.getDeviceIndex());

							}

							logger.log(
									Level.FINEST,
									String.format("%1$S %2$.6f",
											differenceReadingDevice.getDevice()
													.getDeviceName(),
											difference));
						} else {
							logger.log(Level.FINEST, String.format(
									"Time too great after reset event %1$d",
									elapsed));
						}
					}
				}
			}
		} catch (Exception exception) {
			// Any failure during publishing is logged. The maps are never modified here, so the
			// next update retries with the same data.
			logger.log(Level.SEVERE, String
					.format("Exception occured while trying to update efficiency device in thread \"%1$s\".",
							name), exception);
		}
	}
}
