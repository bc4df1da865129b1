/*
 * Computes the ratio of extraction to injection intensity, and their difference, from two
 * event-sampled readings, and publishes both as float bytes on reading devices. run subscribes to
 * the arm, update and reset events and then starts a DAQ job whose two per-device callbacks feed
 * handleDaqJobReading. It then keeps a heartbeat until interrupted, when both subscriptions are
 * cancelled. Readings are stored only while armed, in two sorted maps keyed by event and date.
 * update uses the last entry of each map, and reset empties both maps and disarms. Reading, update
 * and reset work on the maps and the armed flag while holding one lock.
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
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Polls for real-time MI injection and extraction intensities to update efficiency devices.
 */
public class MIEFFSTestEfficiencyDevicesThread extends MIEFFSThread implements MIEFFSDaqJobControlListener, MIEFFSDaqJobReadingListener, MIEFFSEventListener {

	private final static Logger logger = Logger.getLogger(MIEFFSEfficiencyDevicesThread.class.getName());

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Acnet daqJob object.
	 */
	private DaqJob daqJob;

	private String differenceDeviceName;

	private OpenAccessClientData differenceReadingDevice;


	private OpenAccessClientData efficiencyReadingDevice;

	/**
	 * Sorted by MIEFFSEvent's own ordering, so lastKey in update picks the greatest key. A reading
	 * whose key equals an existing one replaces its value instead of adding an entry.
	 */
	private SortedMap<MIEFFSEvent, Double> eventExtractionIntensitiesMap = Collections.synchronizedSortedMap(new TreeMap<MIEFFSEvent, Double>());
	
	private SortedMap<MIEFFSEvent, Double> eventInjectionIntensitiesMap = Collections.synchronizedSortedMap(new TreeMap<MIEFFSEvent, Double>());
	
	private String extractionIntensityDeviceName;

	/**
	 * Acnet device to update with computed efficiency.
	 */
	protected String efficiencyDeviceName;

	private String genericDifferenceDeviceName;

	private OpenAccessClientData genericDifferenceReadingDevice;

	private OpenAccessClientData genericDifferenceSettingDevice;

	private String genericEfficiencyDeviceName;

	/**
	 * Generic efficiency reading device.
	 */
	private OpenAccessClientData genericEfficiencyReadingDevice;

	/**
	 * Generic efficiency setting device.
	 */
	private OpenAccessClientData genericEfficiencySettingDevice;

	/**
	 * Acnet device used to acquire real-time MI injection intensity data.
	 */
	private String injectionIntensityDeviceName;

	/**
	 * Milliseconds that CancelArmThread sleeps before clearing isArmed; it is unboxed there, so it
	 * must not be null when that runnable runs.
	 */
	private Long maximumTimeSinceArm;

	/**
	 * update computes only when the latest injection intensity is greater than or equal to this
	 * value; otherwise it sets an error on both main reading devices.
	 */
	private Double minimumInjectionIntensity;

	/**
	 * Held by handleDaqJobReading, update and reset, so a reading cannot be stored while update
	 * reads the maps or reset clears them.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private DataEvent armEvent;
	private DataEvent resetEvent;
	private DataEvent updateEvent;
	private DataEvent injectionSampleEvent;
	private DataEvent extractionSampleEvent;
	/**
	 * Parallel to eventCallbacks: index i holds the event that callback i observes. startEventJobs
	 * appends to both lists together, and cancelEventJobs relies on that pairing.
	 */
	private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();
	private ArrayList<MIEFFSEventCallback> eventCallbacks = new ArrayList<MIEFFSEventCallback>();
	/**
	 * Set by arm; cleared by reset and by CancelArmThread. While false, incoming readings are
	 * dropped and update does nothing.
	 */
	private boolean isArmed;

	/**
	 * Constructor
	 * @param name Thread name.
	 * @param efficiencyDeviceName Acnet device to write computed efficiency.
	 * @param genericEfficiencyDeviceName Generic efficiency device, or null.
	 * @param differenceDeviceName Acnet device to write computed intensity difference.
	 * @param genericDifferenceDeviceName Generic difference device, or null.
	 * @param injectionIntensityDeviceName Device read for injection intensity.
	 * @param extractionIntensityDeviceName Device read for extraction intensity.
	 * @param armEvent Event that arms the system.
	 * @param resetEvent Event used to clear injection and extraction readings.
	 * @param updateEvent Event that triggers computing efficiency and difference.
	 * @param injectionSampleEvent Event on which the injection intensity is sampled.
	 * @param extractionSampleEvent Event on which the extraction intensity is sampled.
	 * @param maximumTimeSinceArm Maximum time in milliseconds the system stays armed.
	 * @param minimumInjectionIntensity Minimum injection intensity needed to compute an efficiency.
	 */
	public MIEFFSTestEfficiencyDevicesThread(
			String name, 
			String efficiencyDeviceName, 
			String genericEfficiencyDeviceName, 
			String differenceDeviceName, 
			String genericDifferenceDeviceName,
			String injectionIntensityDeviceName, 
			String extractionIntensityDeviceName,
			DataEvent armEvent,
			DataEvent resetEvent, 
			DataEvent updateEvent, 
			DataEvent injectionSampleEvent,
			DataEvent extractionSampleEvent,
			Long maximumTimeSinceArm, 
			Double minimumInjectionIntensity
			) {
		
		super(name);
			
		this.injectionIntensityDeviceName = injectionIntensityDeviceName;
		this.extractionIntensityDeviceName = extractionIntensityDeviceName;
		this.efficiencyDeviceName = efficiencyDeviceName;
		this.genericEfficiencyDeviceName = genericEfficiencyDeviceName;
		this.differenceDeviceName = differenceDeviceName;
		this.genericDifferenceDeviceName = genericDifferenceDeviceName;

		// Both main devices are required: they are dereferenced below and in update, while the
		// generic ones are fetched only when their names are non-null.
		this.efficiencyReadingDevice = Mieffs.getDevice(this.efficiencyDeviceName, 12);
		this.differenceReadingDevice = Mieffs.getDevice(this.differenceDeviceName, 12);
		
		if (this.genericEfficiencyDeviceName != null) {
			this.genericEfficiencyReadingDevice = Mieffs.getDevice(this.genericEfficiencyDeviceName, 12);
			// The same generic name is fetched a second time with code 13; update uses that copy
			// through putRaw.
			this.genericEfficiencySettingDevice = Mieffs.getDevice(this.genericEfficiencyDeviceName, 13);	
		}
		
		if (this.genericDifferenceDeviceName != null) {
			this.genericDifferenceReadingDevice = Mieffs.getDevice(this.genericDifferenceDeviceName, 12);
			this.genericDifferenceSettingDevice = Mieffs.getDevice(this.genericDifferenceDeviceName, 13);	
		}
		
		this.armEvent = armEvent;
		this.resetEvent = resetEvent;
		this.updateEvent = updateEvent;
		this.injectionSampleEvent = injectionSampleEvent;
		this.extractionSampleEvent = extractionSampleEvent;
		this.maximumTimeSinceArm = maximumTimeSinceArm;
		this.minimumInjectionIntensity = minimumInjectionIntensity;
		
		// Both outputs start in the error state and keep it until the first successful update
		// writes data.
		this.efficiencyReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
		this.differenceReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);

		logger.setLevel(Level.FINE);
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
		logger.log(Level.WARNING, 
				String.format(
						"Acnet error %1$S %2$S <%3$S>.", 
						daq.getDeviceName(), 
						AcceleratorObject.getPropertyName(daq.getPropertyIndex()),
						AcnetError.errorCodeToNumericText(errorCode.intValue())
				)
		);
	}

	@Override
	public void handleDaqJobReading(
			WhatDaq daq, 
			Date date,
			DataEvent event, 
			Double intensity, 
			String text, 
			Integer status,
			Integer flags) {
		
		try {
			
			// Taken inside the try, so the finally releases it even when storing or logging fails.
			this.lock.lock();
			
			if (this.isArmed) {
				

				// Names are compared case-insensitively, and readings from any other device are
				// ignored. Each reading is keyed by its event and timestamp.
				if (this.injectionIntensityDeviceName.equalsIgnoreCase(daq.getDeviceName())) {
				
					final MIEFFSEvent mieffsEvent = new MIEFFSEvent(event, date);
					this.eventInjectionIntensitiesMap.put(mieffsEvent, intensity);
					
					logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S", daq.getDeviceName(), intensity, text));

				} else if (this.extractionIntensityDeviceName.equalsIgnoreCase(daq.getDeviceName())) { 
					
					final MIEFFSEvent mieffsEvent = new MIEFFSEvent(event, date);
					this.eventExtractionIntensitiesMap.put(mieffsEvent, intensity);
					
					logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S", daq.getDeviceName(), intensity, text));
				}
			
			} else {
				
				logger.log(Level.FINE, String.format("The system is not armed."));

			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("An exception occured while trying to handle daqJob data in thread \"%1$s\"!", this.name), e);
		} finally {
			this.lock.unlock();
		}
	}

	
	@Override
	public void handleDaqJobRestarted() {
		logger.log(Level.INFO, "DaqJob restarted.");
	}

	@Override
	public void handleDaqJobRestartFailed(Throwable e) {
		logger.log(Level.SEVERE, "DaqJob failed to restart!", e);
	}




	@Override
	public void handleEvent(DataEvent event, DataEvent eventData) {
	
		// These are separate ifs, not else-ifs: an event equal to more than one role triggers each
		// matching action, in the order arm, update, reset.
		if (event.equals(this.armEvent)) {
			arm(eventData.getDate());
		}
		if (event.equals(this.updateEvent)) {
			update(eventData.getDate());
		}
		if (event.equals(this.resetEvent)) {
			reset(eventData.getDate());
		}
	}


	@Override
	public void run() {
	
		// The base run names the current thread and records the start date before any subscription
		// is made.
		super.run();
		
		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", this.name));
					
		try {
				
			// Subscribe to the arm, update and reset events.
			startEventJobs();
		
			// Subscribe to Acnet devices for intensity readings.
			startDaqJob();										

			// Start looping...
			Thread.sleep(1000);
			while (!Thread.currentThread().isInterrupted()) {		
				try {
					// The loop does no work other than advancing the heartbeat once a second,
					// which lets the base class report that the thread is alive.
					++this.heartBeat;
				} catch (Exception e) {
					
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", this.name), e);
					Thread.currentThread().interrupt();
				}
									
				Thread.sleep(1000);						
			} 
		} catch (InterruptedException e) {
			
			// Cleanup runs only on interruption. Any other exception, including one thrown during
			// startup, is logged and ends run without cancelling anything.
			cancelEventJobs();
			cancelDaqJob();
			
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", this.name) , e);
			
		} catch (Exception e) {
			
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", this.name), e);
		}
	}
	

	/**
	 * Stops the DAQ job and checks that it no longer exists. Falling through to the final warning
	 * covers both a job that still exists and an exception, such as daqJob being null when
	 * startDaqJob never completed.
	 */
	protected void cancelDaqJob() {
		
		try {
			
			logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", this.name)); 

			// Stop the daq job.
			this.daqJob.stop();
		
			if (!this.daqJob.stillExists()) {
				logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job stopped.", this.name)); 
				return;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("An exception occured while trying to stop the \"%1$s\" thread daq job!", this.name), e);
		}

		logger.log(Level.WARNING, String.format("Thread \"%1$s\" daq job failed to stop!", this.name)); 
	}



	protected void cancelEventJobs() {
		// Removes each callback from the event at the same index, then empties both lists so a
		// later startEventJobs begins unpaired-free.
		for (int i = 0; i < eventCallbacks.size(); i++)
			observedEvents.get(i).deleteObserver(eventCallbacks.get(i));
		observedEvents.clear();
		eventCallbacks.clear();
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", this.name));
	}



	/**
	 * Clears the collected injection and extraction readings and disarms the system.
	 * @param date Date associated with reset. 
	 */
	protected void reset(Date date) {
		
		try {
			
			this.lock.lock();
			
			// Both maps are emptied, so the next update needs new injection and extraction
			// readings taken after the next arm.
			this.eventInjectionIntensitiesMap.clear();
			this.eventExtractionIntensitiesMap.clear();

			this.isArmed = false;

		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Exception occured while trying to reset in thread \"%1$s\".", this.name), e);
		} finally {
			this.lock.unlock();
		}
	}

	
	protected void startDaqJob() throws AcnetException, RemoteException {
		
		// Builds one job with a control callback that reports job state to this thread, plus one
		// reading callback per intensity device. Each device is sampled on its own event.
		final DaqUser user = DaqUser.get("MIEFFS");
		final AcceleratorSource source = new AcceleratorSource();
		final DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition();
		final DelegatingAcceleratorDevicesItem item = new DelegatingAcceleratorDevicesItem((DaqDataCallback)null);
		final MIEFFSDaqJobCallback callback = new MIEFFSDaqJobCallback();	
		callback.addControlListener(this);
				
		final DaqJobControl control = new DaqJobControl(callback, callback, null, true);
	
		MIEFFSDaqJobCallback intensityCallback;
	
		intensityCallback = new MIEFFSDaqJobCallback(injectionIntensityDeviceName, injectionSampleEvent, 0, 1);
		intensityCallback.addReadingListener(this);
		
		item.addDevice(new DelegatingAcceleratorDeviceOnEvent(
				injectionIntensityDeviceName, 
				12, 
				0, 
				0, 
				injectionSampleEvent, 
				intensityCallback
		));

		intensityCallback = new MIEFFSDaqJobCallback(extractionIntensityDeviceName, extractionSampleEvent, 0, 1);
		intensityCallback.addReadingListener(this);
		
		item.addDevice(new DelegatingAcceleratorDeviceOnEvent(
				extractionIntensityDeviceName, 
				12, 
				0, 
				0, 
				extractionSampleEvent, 
				intensityCallback
		));

		logger.log(Level.FINE, String.format("Thread \"%1$s\" starting daq job...", this.name)); 

		// waitForSetup blocks until the job is set up, so run enters its heartbeat loop only after
		// the subscriptions are in place.
		this.daqJob = new DaqJob(source, disposition, item, new EmptyDataEvent(), user, control);
		this.daqJob.setLocalJob();
		this.daqJob.start();
		this.daqJob.waitForSetup();
		
		logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job started.", this.name));
	}
	
	
	protected void startEventJobs()
	{
		// Register this thread as listener for each configured, non-empty event.

		MIEFFSEventCallback callback;
		
		// A role that is null or an EmptyDataEvent is not observed, so the matching arm, update or
		// reset action never fires.
		if (armEvent != null && !(armEvent instanceof EmptyDataEvent)) {
			callback = new MIEFFSEventCallback(armEvent);
			callback.addListener(this);					
			armEvent.addObserver(callback);
			observedEvents.add(armEvent);
			eventCallbacks.add(callback);
		}

		if (updateEvent != null && !(updateEvent instanceof EmptyDataEvent)) {
			callback = new MIEFFSEventCallback(updateEvent);
			callback.addListener(this);					
			updateEvent.addObserver(callback);
			observedEvents.add(updateEvent);
			eventCallbacks.add(callback);
		}

		if (resetEvent != null && !(resetEvent instanceof EmptyDataEvent)) {
			callback = new MIEFFSEventCallback(resetEvent);
			callback.addListener(this);					
			resetEvent.addObserver(callback);
			observedEvents.add(resetEvent);
			eventCallbacks.add(callback);
		}

		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", this.name));
	}


	protected void arm(Date date) {
		
		// Sets the flag without taking the lock; the date argument is only passed in.
		this.isArmed = true;
		
		logger.log(Level.FINEST, String.format("The system is armed."));
	}



	
    protected void update(Date date) {
		
		try {

			this.lock.lock();
		
			// Only the last injection and last extraction readings are used. The maps are not
			// cleared here, so later updates reuse the same pair until reset or until new readings
			// arrive.
			if (this.isArmed) {
				
				if (this.eventInjectionIntensitiesMap.size() > 0 && this.eventExtractionIntensitiesMap.size() > 0) {
					
					final MIEFFSEvent injectionEvent = this.eventInjectionIntensitiesMap.lastKey();
					final MIEFFSEvent extractionEvent = this.eventExtractionIntensitiesMap.lastKey();
					
					final Double injectionIntensity = eventInjectionIntensitiesMap.get(injectionEvent);
					final Double extractionIntensity = eventExtractionIntensitiesMap.get(extractionEvent);
			
					// The pair is used only when the injection key orders at or before the
					// extraction key. Otherwise both main devices get the too-few-values error.
					if (injectionEvent.compareTo(extractionEvent) <= 0) {
				
						if (injectionIntensity >= minimumInjectionIntensity) {
							
							// Example: injection 2.0e12 and extraction 1.8e12 with a threshold of
							// 1.0e12 give an efficiency of 0.9 and a difference of 2.0e11.
							Double efficiency = extractionIntensity / injectionIntensity;
							
							final byte[] efficiencyBytes = new byte[4];
							// ByteBuffer writes the float big-endian; reversing the four bytes
							// gives little-endian IEEE-754 order for setData.
							ByteBuffer.wrap(efficiencyBytes).putFloat(efficiency.floatValue());
							ArrayUtils.reverse(efficiencyBytes);

							// Timestamped with the extraction event's date, not the update event's
							// date.
							this.efficiencyReadingDevice.setData(false, 0, 0, efficiencyBytes, extractionEvent.getDate(), false);
				
							if (this.genericEfficiencyDeviceName != null) {
								// The generic reading device gets the same bytes, and its setting
								// device receives the main device's index.
								this.genericEfficiencyReadingDevice.setData(false, 0, 0, efficiencyBytes, extractionEvent.getDate(), false);
								((OpenAccessClientReadingSettingData)this.genericEfficiencySettingDevice).putRaw(0, this.efficiencyReadingDevice.getDevice().getDeviceIndex());	
							}

							logger.log(Level.FINEST, String.format("%1$S %2$.6f", this.efficiencyReadingDevice.getDevice().getDeviceName(), efficiency));
							
							Double difference = injectionIntensity - extractionIntensity;

							final byte[] differenceBytes = new byte[4];
							// Same float encoding and byte reversal as the efficiency value; a
							// loss gives a positive difference.
							ByteBuffer.wrap(differenceBytes).putFloat(difference.floatValue());
							ArrayUtils.reverse(differenceBytes);
							
							this.differenceReadingDevice.setData(false, 0, 0, differenceBytes, extractionEvent.getDate(), false);
				
							if (this.genericDifferenceDeviceName != null) {
								this.genericDifferenceReadingDevice.setData(false, 0, 0, differenceBytes, extractionEvent.getDate(), false);
								((OpenAccessClientReadingSettingData)this.genericDifferenceSettingDevice).putRaw(0, this.differenceReadingDevice.getDevice().getDeviceIndex());	
							}
							
							logger.log(Level.FINEST, String.format("%1$S %2$.6f", this.differenceReadingDevice.getDevice().getDeviceName(), difference));

						} else {
					
							logger.log(Level.FINE, String.format("Injection intensity is below threshold intensity to calculate an efficiency. %1$.2f < %2$.2f", injectionIntensity, minimumInjectionIntensity));
							// Only the two main devices are set to error on these failure paths;
							// the generic devices keep their last data.
							this.efficiencyReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
							this.differenceReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
						}				
			
					} else {
				
						logger.log(Level.FINE, String.format("The injection event did not occur before the extraction event. %1$S > %2$S", injectionEvent, extractionEvent));
						this.efficiencyReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
						this.differenceReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
					}
					
				} else {

					logger.log(Level.FINE, String.format("Not enough events to calculate an efficiency. Injection event count: %1$d, Extraction event count %2$d.", this.eventInjectionIntensitiesMap.size(), this.eventExtractionIntensitiesMap.size()));
					this.efficiencyReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
					this.differenceReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
				}

			} else {
				
				logger.log(Level.FINE, String.format("The system is not armed."));
			}				
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Exception occured while trying to update efficiency device in thread \"%1$s\".", this.name), e);
		} finally {
			lock.unlock();
		}
	}
	

	
	
    /**
	 * Waits for the maximum time since arm and then disarms the system.
	 */
	private class CancelArmThread implements Runnable {
		
		
		@Override
		public void run() {
						
			try {
				// Sleeps the whole arm window and then disarms, regardless of whether an update or
				// reset happened in between.
				Thread.currentThread().sleep(maximumTimeSinceArm);
				
				if (isArmed) {
					isArmed = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	

}
