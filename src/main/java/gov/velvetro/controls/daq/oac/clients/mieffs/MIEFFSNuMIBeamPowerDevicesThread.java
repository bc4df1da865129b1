/*
 * Reads one extraction-intensity device through a DAQ job tied to extractionSampleEvent and keeps
 * the readings from the last timeInterval. On each update event it publishes their sum, and a
 * power derived from that sum, to two reading devices. run starts the event callback first and
 * then the DAQ job. Readings arrive in handleDaqJobReading and are stored under the lock, while
 * handleEvent drives update, which prunes old readings and writes both devices under the same
 * lock. The other handleDaqJob methods only log job status. An interrupt of run removes the
 * callback and stops the job.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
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
import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

public class MIEFFSNuMIBeamPowerDevicesThread extends MIEFFSThread implements MIEFFSDaqJobControlListener, MIEFFSDaqJobReadingListener, MIEFFSEventListener {
	private final static Logger logger = Logger.getLogger(MIEFFSEfficiencyDevicesThread.class.getName());
	private static final long serialVersionUID = 1L;
	private DaqJob daqJob;
	private OpenAccessClientData powerReadingDevice;
	private OpenAccessClientData sumReadingDevice;
	/**
	 * Entries are keyed by event and reading time; put replaces the value of a key that compares
	 * equal, so such a reading is counted only once.
	 */
	private SortedMap<MIEFFSEvent, Double> eventExtractionIntensitiesMap = Collections.synchronizedSortedMap(new TreeMap<>());
	private String extractionIntensityDeviceName;
	protected String sumDeviceName;
	private ReentrantLock lock = new ReentrantLock();
	private DataEvent updateEvent;
	private DataEvent extractionSampleEvent;
	/**
	 * This is set only when startEventJobs registers a callback; cancelEventJobs uses null to tell
	 * that it never did.
	 */
	private MIEFFSEventCallback updateCallback;
	private String powerDeviceName;
	private Long timeInterval;

	public MIEFFSNuMIBeamPowerDevicesThread(String name, String sumDeviceName, String powerDeviceName, 
			String extractionIntensityDeviceName, Double d, DataEvent updateEvent, 
			DataEvent extractionSampleEvent, Long timeInterval) {
		super(name);
		this.extractionIntensityDeviceName = extractionIntensityDeviceName;
		this.sumDeviceName = sumDeviceName;
		this.powerDeviceName = powerDeviceName;
		this.timeInterval = timeInterval;
		sumReadingDevice = Mieffs.getDevice(this.sumDeviceName, 12);
		powerReadingDevice = Mieffs.getDevice(this.powerDeviceName, 12);
		this.updateEvent = updateEvent;
		this.extractionSampleEvent = extractionSampleEvent;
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
	public void handleDaqJobError(WhatDaq whatDaq, Integer errorCode) {
		logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.",
				whatDaq.getDeviceName(), 
				AcceleratorObject.getPropertyName(whatDaq.getPropertyIndex()),
				AcnetError.errorCodeToNumericText(errorCode.intValue())));
	}

	@Override
	public void handleDaqJobReading(WhatDaq whatDaq, Date date, DataEvent dataEvent, Double value, String text, Integer error, Integer destination) {
		try {
			lock.lock();
			// Readings from any other device are ignored, and the name comparison ignores case.
			if (extractionIntensityDeviceName.equalsIgnoreCase(whatDaq.getDeviceName())) {
				MIEFFSEvent event = new MIEFFSEvent(dataEvent, date);
				eventExtractionIntensitiesMap.put(event, value);
				logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S", whatDaq.getDeviceName(), value, text));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("An exception occured while trying to handle daqJob data in thread \"%1$s\"!", name), e);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void handleDaqJobRestarted() {
		logger.log(Level.INFO, "DaqJob restarted.");
	}

	@Override
	public void handleDaqJobRestartFailed(Throwable error) {
		logger.log(Level.SEVERE, "DaqJob failed to restart!", error);
	}

	@Override
	public void handleEvent(DataEvent triggerEvent, DataEvent dataEvent) {
		// Only the update event is observed here; the DAQ job sets when intensities are sampled.
		if (triggerEvent.equals(updateEvent)) {
			update(dataEvent.getDate());
		}
	}

	@Override
	public void run() {
		super.run();
		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
		try {
			// The callback is registered before the DAQ job starts. If either step throws anything
			// other than an interrupt, the failure is logged and nothing is cancelled.
			startEventJobs();
			startDaqJob();
			Thread.sleep(1000);
			while (!Thread.currentThread().isInterrupted()) {
				try {
					heartBeat++;
				} catch (Exception e) {
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), e);
					Thread.currentThread().interrupt();
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			cancelEventJobs();
			cancelDaqJob();
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}
	}
	
	protected void cancelDaqJob() {
		try {
			logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", name));
			daqJob.stop();
			// stillExists is checked after stop. If the job remains, or stop throws, the warning
			// below is logged and no retry is made.
			if (!daqJob.stillExists()) {
				logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job stopped.", name));
				return;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("An exception occured while trying to stop the \"%1$s\" thread daq job!", name), e);
		}
		logger.log(Level.WARNING, String.format("Thread \"%1$s\" daq job failed to stop!", name));
	}
	
	protected void cancelEventJobs() {
		// updateEvent is dereferenced only when updateCallback exists, which means it was non-null
		// and observed.
		if (updateCallback != null) updateEvent.deleteObserver(updateCallback);
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
	}
	
	protected void startDaqJob() throws AcnetException, RemoteException {
		DaqUser daqUser = DaqUser.get("MIEFFS");
		AcceleratorSource dataSource = new AcceleratorSource();
		DelegatingCallbackDisposition callbackDisposition = new DelegatingCallbackDisposition();
		// The item carries no callback of its own; the device added below carries
		// intensityDaqCallback, which passes readings to handleDaqJobReading.
		DelegatingAcceleratorDevicesItem primaryItem = new DelegatingAcceleratorDevicesItem((DaqDataCallback)null);
		MIEFFSDaqJobCallback controlCallback = new MIEFFSDaqJobCallback();
		// Job status changes reach this object's handleDaqJob methods through controlCallback.
		controlCallback.addControlListener(this);
		DaqJobControl daqJobControl = new DaqJobControl(controlCallback, controlCallback, null, true);

		MIEFFSDaqJobCallback intensityDaqCallback = new MIEFFSDaqJobCallback(
				extractionIntensityDeviceName, extractionSampleEvent, 0, 1);
		intensityDaqCallback.addReadingListener(this);
		primaryItem.addDevice(new DelegatingAcceleratorDeviceOnEvent(
				extractionIntensityDeviceName, 12, 0, 0, extractionSampleEvent, intensityDaqCallback));

		logger.log(Level.FINE, String.format("Thread \"%1$s\" starting daq job...", name));
		// The job is given an EmptyDataEvent; the only event tied to the reading is
		// extractionSampleEvent, passed with the device above.
		daqJob = new DaqJob(dataSource, callbackDisposition, primaryItem, new EmptyDataEvent(), daqUser, daqJobControl);
		daqJob.setLocalJob();
		daqJob.start();
		daqJob.waitForSetup();
		logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job started.", name));
	}

	protected void startEventJobs() {
		if (updateEvent != null && !(updateEvent instanceof EmptyDataEvent)) {
			updateCallback = new MIEFFSEventCallback(updateEvent);
			updateCallback.addListener(this);
			updateEvent.addObserver(updateCallback);
		}
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
	}

	protected void update(Date date) {
		try {
			lock.lock();
			// Until a full timeInterval has passed since the thread started, the window is
			// incomplete, so both devices get error OAFC_TOO_FEW_VALUES instead of values.
			if (date.getTime() - getStartDate().getTime() >= timeInterval) {
				Double sum = 0.0;
				// An empty map leaves sum at 0.0, so both devices are written with zero rather
				// than given an error.
				if (eventExtractionIntensitiesMap.size() > 0) {
					Iterator<Map.Entry<MIEFFSEvent, Double>> it = eventExtractionIntensitiesMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<MIEFFSEvent, Double> entry = it.next();
						MIEFFSEvent event = entry.getKey();
						// Readings strictly older than timeInterval are removed, so a reading
						// exactly timeInterval old still counts.
						if (date.getTime() - event.getDate().getTime() > timeInterval) {
							it.remove();
						} else {
							// Negative intensities add nothing: readings of 3.0, -1.0 and 2.0 give
							// a sum of 5.0.
							sum = sum + Math.max(entry.getValue(), 0.0);
						}
					}
				}
				// device data is stored little-endian
				byte[] bytes = new byte[4];
				// putFloat writes big-endian and the reverse flips the bytes into the device's
				// order; the power bytes below go through the same steps.
				ByteBuffer.wrap(bytes).putFloat(sum.floatValue());
				ArrayUtils.reverse(bytes);
				sumReadingDevice.setData(false, 0, 0, bytes, date, false);
				logger.log(Level.FINEST, String.format("%1$S %2$.6f", sumReadingDevice.getDevice().getDeviceName(), sum));
				
				// timeInterval is compared with millisecond differences, so dividing by 1000.0
				// gives seconds: a sum of 10.0 over 60000 ms gives 10.0 * 19.2 / 60 = 3.2.
				Double power = (sum * 19.2) / (timeInterval/1000.0);
				byte[] bytes2 = new byte[4];
				ByteBuffer.wrap(bytes2).putFloat(power.floatValue());
				ArrayUtils.reverse(bytes2);
				powerReadingDevice.setData(false, 0, 0, bytes2, date, false);
				logger.log(Level.FINEST, String.format("%1$S %2$.6f", powerReadingDevice.getDevice().getDeviceName(), power));
			} else {
				logger.log(Level.FINE, String.format("Not enough time has elapsed since start of thread to calculate an accurate sum and power."));
				sumReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
				powerReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
			}
		} catch (Exception e) {
			// A failure is only logged; this path sets no device error, so a sum written just
			// before it stays in place.
			logger.log(Level.SEVERE, String.format("Exception occured while trying to update sum and power devices in thread \"%1$s\".", name), e);
		} finally {
			lock.unlock();
		}
	}
}
