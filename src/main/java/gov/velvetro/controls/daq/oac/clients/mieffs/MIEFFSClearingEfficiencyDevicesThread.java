/*
 * Computes an efficiency ratio and an intensity difference from two intensity readings and
 * publishes them to open-access client devices. A DaqJob started by run delivers each injection
 * and extraction reading to handleDaqJobReading, which files it by event and date in one of two
 * sorted maps. Event callbacks that list this object as their listener call handleEvent, which
 * dispatches to arm, disarm, update and reset. arm clears both maps and opens the acceptance
 * window. update divides the latest extraction reading by the latest injection reading and writes
 * the ratio and the difference as four-byte floats, while reset and every failed check mark the
 * outputs pending. run must register the event observers and start the job before its heartbeat
 * loop, and interrupting the thread stops both.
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
 * Runs as its own thread and also serves as the job-control, reading and trigger-event listener,
 * so its methods are entered from the job and event callback threads as well as from run.
 */
public class MIEFFSClearingEfficiencyDevicesThread 
	extends MIEFFSThread
	implements MIEFFSDaqJobControlListener, MIEFFSDaqJobReadingListener, MIEFFSEventListener {

	private Logger logger;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Error code placed on both output devices whenever no fresh result exists: at construction,
	 * on a reset while disarmed, and when update lacks data or the injection is below threshold.
	 */
	private static final int OAFC_PEND = 0x131;
	
	private DaqJob daqJob;
	
	/**
	 * The name of the device to write differences to.
	 */
	private String differenceDeviceName;

	/**
	 * Both are looked up in the constructor from non-null names and written by every update that
	 * passes its checks.
	 */
	private OpenAccessClientData differenceReadingDevice;
	private OpenAccessClientData efficiencyReadingDevice;
	
	/**
	 * Extraction scope sample intensity by event.
	 */
	private SortedMap<MIEFFSEvent, Double> eventExtractionIntensitiesMap =
		Collections.synchronizedSortedMap(new TreeMap<MIEFFSEvent, Double>());

	/**
	 * Injection scope sample intensity by event.
	 */
	private SortedMap<MIEFFSEvent, Double> eventInjectionIntensitiesMap =
		Collections.synchronizedSortedMap(new TreeMap<MIEFFSEvent, Double>());

	/**
	 * The name of the device to get extraction intensities from.
	 */
	private String extractionIntensityDeviceName;
	
	/**
	 * The name of the device to write efficiencies to.
	 */
	protected String efficiencyDeviceName;
	
	/**
	 * The name of the device to write generic differences to.
	 */
	private String genericDifferenceDeviceName;

	/**
	 * Stay null when the generic difference name is null; update tests the name, not these fields,
	 * before touching them.
	 */
	private OpenAccessClientData genericDifferenceReadingDevice;
	private OpenAccessClientData genericDifferenceSettingDevice;

	/**
	 * The name of the device to write generic efficiencies to.
	 */
	private String genericEfficiencyDeviceName;
	/**
	 * Stay null when the generic efficiency name is null; the setting handle is cast to
	 * OpenAccessClientReadingSettingData in update.
	 */
	private OpenAccessClientData genericEfficiencyReadingDevice;
	private OpenAccessClientData genericEfficiencySettingDevice;
	
	/**
	 * The name of the device to get injection intensities from.
	 */
	private String injectionIntensityDeviceName;
	
	/**
	 * Time in milliseconds after which CancelArmThread disarms the system.
	 */
	private Long maximumTimeSinceArm;
	
	/**
	 * Inclusive lower bound: update computes only when the latest injection intensity is at least
	 * this value.
	 */
	private Double minimumInjectionIntensity;

	/**
	 * Serialises storing readings, update and reset against each other, so update reads both maps
	 * as one consistent snapshot.
	 */
	private ReentrantLock lock = new ReentrantLock();
	
	private DataEvent armEvent;
	private DataEvent resetEvent;
	private DataEvent updateEvent;
	private DataEvent injectionSampleEvent;
	private DataEvent extractionSampleEvent;
	/**
	 * Set by arm, cleared by disarm; while false, readings are still accepted if their date lies
	 * strictly between armDate and disarmDate.
	 */
	private boolean isArmed;
	/**
	 * Both dates start at construction time and are nearly equal, so before the first arm any
	 * reading date is either at or before armDate or at or after disarmDate, and every reading is
	 * dropped.
	 */
	private Date armDate = new Date();
	private Date disarmDate = new Date();
	private DataEvent disarmEvent;
	/**
	 * Parallel lists filled in pairs by startEventJobs, so index i of observedEvents is the event
	 * that eventCallbacks entry i observes; cancelEventJobs depends on that pairing.
	 */
	private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();
	private ArrayList<MIEFFSEventCallback> eventCallbacks = new ArrayList<MIEFFSEventCallback>();
	
	/*******************************************************************************************************************
	 ********************************************** Public Sector ******************************************************
	 *******************************************************************************************************************
	 */

	public MIEFFSClearingEfficiencyDevicesThread(
		String threadName,
		String efficiencyDeviceName,
		String genericEfficiencyDeviceName,
		String differenceDeviceName,
		String differenceGenericDeviceName,
		String injectionIntensityDeviceName,
		String extractionIntensityDeviceName,
		DataEvent armEvent,
		DataEvent disarmEvent,
		DataEvent resetEvent,
		DataEvent updateEvent,
		DataEvent injectionSampleEvent,
		DataEvent extractionSampleEvent,
		Double minimumInjectionIntensity) {
		super(threadName);

		// One logger per instance, named by the class name plus the upper-cased efficiency device
		// name, so several instances can be told apart in the log.
		logger = Logger.getLogger(
			String.format(
				"%1$s_%2$S",
				MIEFFSClearingEfficiencyDevicesThread.class.getName(),
				efficiencyDeviceName));

		this.injectionIntensityDeviceName = injectionIntensityDeviceName;
		this.extractionIntensityDeviceName = extractionIntensityDeviceName;
		this.efficiencyDeviceName = efficiencyDeviceName;
		this.genericEfficiencyDeviceName = genericEfficiencyDeviceName; // Can be null.
		this.differenceDeviceName = differenceDeviceName;
		this.genericDifferenceDeviceName = differenceGenericDeviceName; // Can be null.

		// Index 12 is used for every reading handle and 13 for the generic setting handles; the
		// generic pairs are looked up only when their names are given.
		efficiencyReadingDevice = Mieffs.getDevice(this.efficiencyDeviceName, 12);
		differenceReadingDevice = Mieffs.getDevice(this.differenceDeviceName, 12);
		if (this.genericEfficiencyDeviceName != null) {
			genericEfficiencyReadingDevice = Mieffs.getDevice(this.genericEfficiencyDeviceName, 12);
			genericEfficiencySettingDevice = Mieffs.getDevice(this.genericEfficiencyDeviceName, 13);
		}

		if (this.genericDifferenceDeviceName != null) {
			genericDifferenceReadingDevice = Mieffs.getDevice(this.genericDifferenceDeviceName, 12);
			genericDifferenceSettingDevice = Mieffs.getDevice(this.genericDifferenceDeviceName, 13);
		}
		
		this.armEvent = armEvent;
		this.disarmEvent = disarmEvent;
		this.resetEvent = resetEvent;
		this.updateEvent = updateEvent;
		this.injectionSampleEvent = injectionSampleEvent;
		this.extractionSampleEvent = extractionSampleEvent;
		this.minimumInjectionIntensity = minimumInjectionIntensity;
		

		// Outputs start pending with alarms ignored on the efficiency device until the first
		// successful update.
		efficiencyReadingDevice.setDeviceError(OAFC_PEND);
		differenceReadingDevice.setDeviceError(OAFC_PEND);
		efficiencyReadingDevice.setIgnoreAlarmCondition(true);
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
	public void handleDaqJobError(
		WhatDaq daq,
		Integer errorCode) {
		
		logger.log(Level.WARNING, String.format(
			"Acnet error %1$S %2$S <%3$S>.",
			daq.getDeviceName(),
			AcceleratorObject.getPropertyName(daq.getPropertyIndex()),
			AcnetError.errorCodeToNumericText(errorCode)));
	}

	@Override
	public void handleDaqJobReading(
		WhatDaq daq,
		Date date,
		DataEvent event,
		Double intensity,
		String text,
		Integer status,
		Integer referenceCount) {

		try {
			lock.lock();
			logger.log(Level.FINEST, String.format(
				"%1$S %2$.6f %3$S",
				daq.getDeviceName(),
				intensity,
				text));
	
			// Drops a reading only when disarmed and dated outside the last armed window. Example:
			// armed at 10:00:00.000 and disarmed at 10:00:02.000, a reading dated 10:00:01.500
			// that arrives after the disarm is still stored, but one dated 10:00:02.000 is
			// dropped.
			if (!isArmed && (date.compareTo(armDate) <= 0 || date.compareTo(disarmDate) >= 0)) {
				logger.log(Level.FINE, String.format(
					"The system is not armed at %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL for event %2$S.",
					date,
					event.toTerseString()));
			} else if (injectionIntensityDeviceName.equalsIgnoreCase(daq.getDeviceName())) {
				// The device name match ignores case and injection is tested first. A reading with
				// the same event and date as an earlier one replaces its intensity, and readings
				// from any other device are ignored.
				MIEFFSEvent mieffsEvent = new MIEFFSEvent(event, date);
				eventInjectionIntensitiesMap.put(mieffsEvent, intensity);
			} else if (extractionIntensityDeviceName.equalsIgnoreCase(daq.getDeviceName())) {
				MIEFFSEvent mieffsEvent = new MIEFFSEvent(event, date);
				eventExtractionIntensitiesMap.put(mieffsEvent, intensity);
			}
		} catch(Exception e) {
			// Exceptions are logged, not rethrown, so one bad reading does not disturb the job's
			// callback thread.
			logger.log(Level.SEVERE, String.format(
				"An exception occured while trying to handle daqJob data in thread \"%1$s\"!",
				name), e);
		} finally {
			lock.unlock();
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
	public void handleEvent(DataEvent triggerEvent, DataEvent dataEvent) {
		// Separate ifs, not else-if: if one trigger matches several configured events, each
		// matching action runs in the order arm, disarm, update, reset.
		if (triggerEvent.equals(armEvent)){
			arm(dataEvent.getDate());
		}
		if (triggerEvent.equals(disarmEvent)){
			disarm(dataEvent.getDate());
		}
		if (triggerEvent.equals(updateEvent)){
			update(dataEvent.getDate());
		}
		if (triggerEvent.equals(resetEvent)) {
			reset(dataEvent.getDate());
		}
	}

	/**
	 * The run method for running this thread.
	 */
	@Override
	public void run() {
		// Inherited start-up runs first; event observers are then attached before the DaqJob is
		// started.
		super.run();
		
		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
		
		try {
			startEventJobs();
			startDaqJob();			
			
			// Wait here while other threads are created and the data jobs are started.
			Thread.sleep(1000);
			
			// This is main thread loop.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// Each pass of the one-second loop only advances heartBeat; the readings and
					// events are handled on the callback threads.
					heartBeat++;
				} catch (Exception e) {
					logger.log(Level.SEVERE, String.format(
						"Exception occured in thread \"%1$s\".",
						name), e);
					// Setting the interrupt flag makes the next Thread.sleep throw at once, so the
					// loop leaves through the InterruptedException branch and cleans up.
					Thread.currentThread().interrupt();
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) { // Thrown by Thread.sleep(1000) above if thread is interrupted.
			// Observers are removed before the job is stopped, so no update or reset is triggered
			// while the job shuts down.
			cancelEventJobs();
			cancelDaqJob();
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);			
		} catch (Exception e) {
			// Exceptions from starting the event jobs or the DaqJob end here, where they are only
			// logged.
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);			
		} 
	}
		
	/*******************************************************************************************************************
	******************************************** Protected Sector ******************************************************
	*******************************************************************************************************************
	*/

	protected void cancelDaqJob() {
		try {
			logger.log(
				Level.FINE,
				String.format("Thread \"%1$s\" stopping daq job...", name));
			// Success is judged by stillExists afterwards. A job that still exists, or any
			// exception (including daqJob never having been created), falls through to the warning
			// below.
			daqJob.stop();
			if (!daqJob.stillExists()) {
				logger.log(
					Level.FINE,
					String.format("Thread \"%1$s\" daq job stopped.", name));
				return;
			}
		} catch (Exception e) {
			logger.log(
				Level.SEVERE,
				String.format("An exception occured while trying to stop the \"%1$s\" thread daq job!", name),
				e);
		}
		logger.log(
			Level.WARNING,
			String.format("Thread \"%1$s\" daq job failed to stop!", name));
	}

	protected void cancelEventJobs() {		
		// Walks both lists by the same index, then empties them so a later startEventJobs begins
		// with fresh pairs.
		for (int i = 0; i < eventCallbacks.size(); i++)
			observedEvents.get(i).deleteObserver(eventCallbacks.get(i));
		observedEvents.clear();
		eventCallbacks.clear();
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
	}
	
	protected void reset(Date date) {
		try {
			lock.lock();
			logger.log(Level.FINE, String.format(
				"Reset event seen at %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL.",
				date));
			// Marks the outputs pending only while disarmed; while armed, the last published
			// values stay in place.
			if (!isArmed) {
				efficiencyReadingDevice.setDeviceError(OAFC_PEND);
				differenceReadingDevice.setDeviceError(OAFC_PEND);
				efficiencyReadingDevice.setIgnoreAlarmCondition(true);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format(
				"Exception occured while trying to reset in thread \"%1$s\".", name), e);
		} finally {
			lock.unlock();
		}
	}
	
	protected void startDaqJob() throws AcnetException, RemoteException {

		// The item gets no callback of its own (null); readings flow through the per-device
		// callbacks added below, each of which reports back to this object.
		DaqUser user = DaqUser.get("MIEFFS");
		AcceleratorSource source = new AcceleratorSource();
		DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition();
		DelegatingAcceleratorDevicesItem item = new DelegatingAcceleratorDevicesItem((DaqDataCallback)null);
		
		/*******************************************************************************************************************
		********************************** DaqJobCallback Created As Control Listener ******************************************
		*******************************************************************************************************************
		*/
		MIEFFSDaqJobCallback controlCallback = new MIEFFSDaqJobCallback();
		controlCallback.addControlListener(this);
		// The same callback object fills two constructor arguments, and its only listener is this
		// object, which receives connection, restart and error notices.
		DaqJobControl control = new DaqJobControl(controlCallback, controlCallback, null, true);
		
		/*******************************************************************************************************************
		****************************** DaqJobCallback Created As Reading Listener **********************************************
		**************************************** For Injection Intensity Device ***********************************************
		*******************************************************************************************************************
		*/
		MIEFFSDaqJobCallback injectionDaqJobCallback = new MIEFFSDaqJobCallback(injectionIntensityDeviceName, injectionSampleEvent, 0, 1);
		// Each intensity device is sampled on its own sample event, while the job itself is given
		// an EmptyDataEvent.
		injectionDaqJobCallback.addReadingListener(this);
		item.addDevice(
			new DelegatingAcceleratorDeviceOnEvent(
				injectionIntensityDeviceName,
				12,
				0, 
				0,
				injectionSampleEvent,
				injectionDaqJobCallback));

		/*******************************************************************************************************************
		******************** DaqJobCallback Created As Reading Listener ****************************************************
		******************************* For Extraction Intensity Device ***************************************************
		*******************************************************************************************************************
		*/
		MIEFFSDaqJobCallback extractionDaqJobCallback = new MIEFFSDaqJobCallback(extractionIntensityDeviceName, extractionSampleEvent, 0, 1);
		extractionDaqJobCallback.addReadingListener(this);
		item.addDevice(
			new DelegatingAcceleratorDeviceOnEvent(
				extractionIntensityDeviceName,
				12,
				0, 
				0,
				extractionSampleEvent,
				extractionDaqJobCallback));

		logger.log(
			Level.FINE,
			String.format(
				"Thread \"%1$s\" starting daq job...",
				name));
				
		daqJob = new DaqJob(
			source,
			disposition,
			item,
			new EmptyDataEvent(),
			user,
			control);
		daqJob.setLocalJob();
		daqJob.start();
		// The started message is logged only after waitForSetup returns; exceptions from the job
		// propagate to run.
		daqJob.waitForSetup();
		
		logger.log(
			Level.FINE,
			String.format(
				"Thread \"%1$s\" daq job started.",
				name));
				
	}

	protected void startEventJobs() {
		
		// A null or EmptyDataEvent trigger is skipped, so unused triggers register no observer and
		// add no pair to the lists.
		if (armEvent != null && !(armEvent instanceof EmptyDataEvent)) {
			MIEFFSEventCallback eventCallback = new MIEFFSEventCallback(armEvent);
			eventCallback.addListener(this);
			armEvent.addObserver(eventCallback);
			observedEvents.add(armEvent);
			eventCallbacks.add(eventCallback);
		}
		
		if (disarmEvent != null && !(disarmEvent instanceof EmptyDataEvent)) {
			MIEFFSEventCallback eventCallback = new MIEFFSEventCallback(disarmEvent);
			eventCallback.addListener(this);
			disarmEvent.addObserver(eventCallback);
			observedEvents.add(disarmEvent);
			eventCallbacks.add(eventCallback);
		}
		
		if (updateEvent != null && !(updateEvent instanceof EmptyDataEvent)) {
			MIEFFSEventCallback eventCallback = new MIEFFSEventCallback(updateEvent);
			eventCallback.addListener(this);
			updateEvent.addObserver(eventCallback);
			observedEvents.add(updateEvent);
			eventCallbacks.add(eventCallback);
		}
		
		if (resetEvent != null && !(resetEvent instanceof EmptyDataEvent)) {
			MIEFFSEventCallback eventCallback = new MIEFFSEventCallback(resetEvent);
			eventCallback.addListener(this);
			resetEvent.addObserver(eventCallback);
			observedEvents.add(resetEvent);
			eventCallbacks.add(eventCallback);
		}

		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
	}
	
	protected void arm(Date armDate) {
		isArmed = true;
		this.armDate = armDate;
		// Clearing on arm means update only ever sees readings taken since the latest arm, or in
		// the window after it.
		eventInjectionIntensitiesMap.clear();
		eventExtractionIntensitiesMap.clear();
		logger.log(Level.FINE, String.format(
			"Arm event seen at %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL.",
			armDate));
	}

	protected void disarm(Date disarmDate) {
		isArmed = false;
		// The maps are kept, so an update after disarm still publishes the last armed cycle's
		// readings.
		this.disarmDate = disarmDate;
		logger.log(Level.FINE, String.format(
			"Disarm event seen at %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL.",
			disarmDate));
	}
	
	protected void update(Date date) {
		try {
			lock.lock();
			logger.log(Level.FINE, String.format(
				"Update event seen at %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL.",
				date));
	
			// The maps are never cleared here, so repeated updates with no new readings republish
			// the same result.
			if (eventInjectionIntensitiesMap.size() > 0
				&& eventExtractionIntensitiesMap.size() > 0) {
		
				// lastKey is the greatest MIEFFSEvent in the map's sort order, that is, the most
				// recent sample of each kind.
				MIEFFSEvent injectionEvent = eventInjectionIntensitiesMap.lastKey();
				MIEFFSEvent extractionEvent = eventExtractionIntensitiesMap.lastKey();
				
				Double injectionIntensity = eventInjectionIntensitiesMap.get(injectionEvent);
				Double extractionIntensity = eventExtractionIntensitiesMap.get(extractionEvent);
					
				// Equal keys pass. An injection ordered after the extraction marks both outputs
				// with error OAFC_TOO_FEW_VALUES and leaves the alarm-ignore flag as it was.
				if (injectionEvent.compareTo(extractionEvent) <= 0) { // Make sure events didn't happen backwards.
			
					// Example: with a threshold of 1.0e11 and an injection of 5.0e10, the else
					// branch marks the outputs pending.
					if (injectionIntensity >= minimumInjectionIntensity) {			
						// Example: injection 2.0e12 and extraction 1.9e12 give an efficiency of
						// 0.95 and, below, a difference of 1.0e11.
						Double efficiency = extractionIntensity / injectionIntensity;
						byte[] efficiencyBytes = new byte[4];
						ByteBuffer.wrap(efficiencyBytes).putFloat(efficiency.floatValue());
						// ByteBuffer writes big-endian by default, so reversing gives
						// little-endian bytes: 1.0f becomes 3F 80 00 00, then 00 00 80 3F.
						ArrayUtils.reverse(efficiencyBytes);
						// The value is stamped with the extraction sample's date, not the update
						// time.
						efficiencyReadingDevice.setData(false, 0, 0, efficiencyBytes, extractionEvent.getDate(), false);
						if (genericEfficiencyDeviceName != null) {
							// The generic reading receives the same bytes, and the setting handle
							// records the index of the specific efficiency device the value came
							// from.
							genericEfficiencyReadingDevice.setData(false, 0, 0, efficiencyBytes, extractionEvent.getDate(), false);
							((OpenAccessClientReadingSettingData)genericEfficiencySettingDevice).putRaw(0, efficiencyReadingDevice.getDevice().getDeviceIndex());
						}
						// Alarms are re-enabled only on the efficiency device after a real value;
						// the difference device's alarm flag is never changed here.
						efficiencyReadingDevice.setIgnoreAlarmCondition(false);
						logger.log(Level.FINEST, String.format(
							"%1$S %2$.6f",
							efficiencyReadingDevice.getDevice().getDeviceName(),
							efficiency));

						// The difference is injection minus extraction, so beam lost between the
						// samples gives a positive value.
						Double difference = injectionIntensity - extractionIntensity;
						byte[] differenceBytes = new byte[4];
						ByteBuffer.wrap(differenceBytes).putFloat(difference.floatValue());
						ArrayUtils.reverse(differenceBytes);	
						differenceReadingDevice.setData(false, 0, 0, differenceBytes, extractionEvent.getDate(), false);
						if (genericDifferenceDeviceName != null) {
							genericDifferenceReadingDevice.setData(false, 0, 0, differenceBytes, extractionEvent.getDate(), false);
							((OpenAccessClientReadingSettingData)genericDifferenceSettingDevice).putRaw(0, differenceReadingDevice.getDevice().getDeviceIndex());
						}
						logger.log(Level.FINEST, String.format(
							"%1$S %2$.6f",
							differenceReadingDevice.getDevice().getDeviceName(),
							difference));
					} else {
						logger.log(Level.FINE, String.format(
							"Injection intensity is below threshold intensity to calculate an efficiency. %1$.2f < %2$.2f",
							injectionIntensity,
							minimumInjectionIntensity));
						// Same pending state as at construction and on reset, so the outputs look
						// alike whatever kept the value from being produced.
						efficiencyReadingDevice.setDeviceError(OAFC_PEND);
						differenceReadingDevice.setDeviceError(OAFC_PEND);
						efficiencyReadingDevice.setIgnoreAlarmCondition(true);						
					}
				} else {
					logger.log(Level.WARNING, String.format(
						"The injection event did not occur before the extraction event. %1$S > %2$S",
						injectionEvent,
						extractionEvent));
					// Unlike the other failure paths, this one leaves the efficiency device's
					// alarm flag as it was.
					efficiencyReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
					differenceReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
				}
			} else {
				logger.log(Level.FINE, String.format(
					"Not enough events to calculate an efficiency. Injection event count: %1$d, Extraction event count %2$d.",
					eventInjectionIntensitiesMap.size(),
					eventExtractionIntensitiesMap.size()));
				efficiencyReadingDevice.setDeviceError(OAFC_PEND);
				differenceReadingDevice.setDeviceError(OAFC_PEND);
				efficiencyReadingDevice.setIgnoreAlarmCondition(true);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format(
				"Exception occured while trying to update efficiency device in thread \"%1$s\".",
				name), e);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Sleeps for maximumTimeSinceArm milliseconds, then clears isArmed without updating
	 * disarmDate, so the reading window check afterwards still uses the previous disarmDate.
	 */
	private class CancelArmThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.currentThread();
				Thread.sleep(maximumTimeSinceArm);
				if (isArmed) {
					isArmed = false;
				}
			} catch (InterruptedException e) {
				// An interrupt only prints the trace and leaves the arm state unchanged.
				e.printStackTrace();
			}			
		}		
	}
}
