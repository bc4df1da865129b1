package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.clients.brfoac.Brfoac;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.DeviceSnapShot;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotDevice;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotDeviceList;

import java.util.Date;

/**
 * Snapshots the five BCALC_DEVICES on the reading clock event and writes the derived bucket
 * values. It also watches settings of the parameter and diode devices, which can change the
 * reading event and the calculation inputs.
 */
public class BucketCalcsSNAP implements DataEventObserver, AfterSetObserver {

	private static final int X13_EVENT = 0x13;
	private static final int X14_EVENT = 0x14;
	private static final int X15_EVENT = 0x15;
	private static final int X17_EVENT = 0x17;
	private static final int X19_EVENT = 0x19;
	private static final int X1C_EVENT = 0x1C;
	private static final int X1D_EVENT = 0x1D;

	private static final int RESET_EVENT = 0x00;
	private static final int BSTR_RESET_EVENT = 0x12;
	private static final String BCALC_PARAMETERS = "B:BCPARM";
	private static final String BCALC_DIODES = "B:BCDIOD";
	private static final String[] BCALC_DEVICES = { "B:RFSUM", "B:CHG0", "B:BLM181", "B:VXFREQ", "B:APG" };
	private static final int[] COLLECT_RATE = { 12, 12, 12, 12, 12 };
	private static final int[] COLLECT_INTERVAL = { 43, 43, 43, 43, 43 };
	private static final String[] BUCKET_CALC_DEVICES = { "B:CHRG8G",
														  "B:BNCH8G",
														  "B:LGEM8G",
														  "B:BNCHRT",
														  "B:LGEMRT",
														  "B:BNCHVR",
														  "B:LGEMVR" };
	private static final String[] BUCKET_CALC_ARRAY = { "B:BCRFTM",
														"B:BCRFDT",
														"B:BCCGDT",
														"B:BCPHDT",
														"B:BCFQDT",
														"B:BCBADT",
														"B:BCBLDT",
														"B:BCBEDT",
														"B:BCBMDT",
														"B:BCRFFQ",
														"B:BRFAND" };
	private static int eventTime = 0;
	private static int eventCount = 0;
	private static int updateCount = 1;
	private static volatile boolean updatingCalcs = false;
	private static boolean updatingParams = false;
	private static SnapShotDevice device = null;
	private static SnapShotDevice device1 = null;
	private static SnapShotDevice device2 = null;
	private static SnapShotDevice device3 = null;
	private static SnapShotDevice device4 = null;
	private static SnapShotDevice device5 = null;
	private static DeviceSnapShot snapShotReadings = null;
	private static SnapShotData[] snapShotData = null;
	private static SnapShotDeviceList snapShotList = null;

	private Brfoac thisClient = null;

	private OpenAccessClientReadingSettingData bcalcParametersSetting = null;
	private OpenAccessClientReadingSettingData bcalcDiodesSetting = null;
	private OpenAccessClientReadingSettingData[] bucketCalcDevicesSetting = null;
	private OpenAccessClientReadingSettingData[] bucketCalcArraySetting = null;
	private OpenAccessClientDataRepository repository = null;

	private BucketCalcsStatus statusDevice = null;

	private ClockEvent readingEvent = null;
	private ClockEvent resetEvent = null;
	private ClockEvent bstrResetEvent = null;

	private EventDataItem eventItems = null;

	// Debug output switches.
	private BucketCalcsEventBugs eventBugs			= new BucketCalcsEventBugs();
	private BucketCalcsReadSetBugs readSetBugs		= new BucketCalcsReadSetBugs();

	/**
	 * Class builder.
	 */
	public BucketCalcsSNAP() {
		thisClient = Brfoac.thisClient();
		softStart();
	}

	/**
	 * softStart the class
	 */
	private void softStart() {
		// Initialize access to the repository
		repository = thisClient.getClientRepository();
		thisClient.logEntry(" ======> BuckCalcs SnapShot Version Startup!" + 
				" <======  kmorgan modification", true);
		// Set the data utilities class defaults
		BucketCalcsVariables.initTheVariables();

		// Both steps must stay in this order: the variables are initialized first and eventTime is
		// read from them. The reset events must exist before startDataCollection registers them.
		DataUtilities.setDataUtilities(false, true, true, 516, 83.0);
		eventTime = BucketCalcsVariables.getEventTime();

		resetEvent = new ClockEvent(RESET_EVENT);
		bstrResetEvent = new ClockEvent(BSTR_RESET_EVENT);
		initSNAPdaq();
		startDataCollection(eventTime);
	}

	/**
	 * Initialize the SNAP DAQ and setting structures.
	 */
	private void initSNAPdaq() {
		// Get our Bucket Calculations Parameter settings
		if (bcalcParametersSetting != null)
			bcalcParametersSetting.removeObserver(this);
		bcalcParametersSetting = (OpenAccessClientReadingSettingData) repository
				.getClientData(BCALC_PARAMETERS, 13);
		bcalcParametersSetting.addObserver(this);

		// Get our Bucket Calculations Diode settings
		if (bcalcDiodesSetting != null)
			bcalcDiodesSetting.removeObserver(this);
		bcalcDiodesSetting = (OpenAccessClientReadingSettingData) repository
				.getClientData(BCALC_DIODES, 13);
		bcalcDiodesSetting.addObserver(this);

		// Get our Bucket Calc device settings
		bucketCalcDevicesSetting = new OpenAccessClientReadingSettingData[BUCKET_CALC_DEVICES.length];
		// The array order must match the putScaled indices 0..6 in updateCalcs.
		for (int i = 0; i < BUCKET_CALC_DEVICES.length; i++) 
			bucketCalcDevicesSetting[i] = (OpenAccessClientReadingSettingData) repository
					.getClientData(BUCKET_CALC_DEVICES[i], 13);

		bucketCalcArraySetting = new OpenAccessClientReadingSettingData[BUCKET_CALC_ARRAY.length];	
		// The order must match get_bucketDevice(i) in updateCalcs.
		for (int i = 0; i < BUCKET_CALC_ARRAY.length; i++)
			bucketCalcArraySetting[i] = (OpenAccessClientReadingSettingData) repository
					.getClientData(BUCKET_CALC_ARRAY[i], 13);

		// Get the bucket calculation devices to SnapShot.
		snapShotList = new SnapShotDeviceList();
		// The order sets the snapShotData index and the argument order of calcBucketDevices.
		// COLLECT_RATE and COLLECT_INTERVAL are parallel to BCALC_DEVICES and need the same
		// length.
		for (int i = 0; i < BCALC_DEVICES.length; i++) 
			snapShotList.putDevice(BCALC_DEVICES[i], COLLECT_RATE[i], COLLECT_INTERVAL[i]);
		snapShotData = new SnapShotData[BCALC_DEVICES.length];	

		// Get our status device
		statusDevice = new BucketCalcsStatus();
	}

	/**
	 * Start the data collection.
	 * @param eventNumber the event number to start collecting on.
	 */
	private void startDataCollection(int eventNumber) {
		// Stop any existing data collection
		stopReading();
		thisClient.logEntry("Data collection event now: 0x" + 
				Integer.toHexString(eventNumber), true);
		thisClient.logEntry("Current transition gate time is: " +
				BucketCalcsVariables.getTransitionGateTime() + 
				" mS", true);
		readingEvent = new ClockEvent(eventNumber);
		// Clearing eventCount lets the first reading event after a restart be processed.
		updateCount = 1;
		eventCount = 0;
		startReading();
	}

	/**
	 * Start reading the properties.
	 */
	private void startReading() {

		if (snapShotReadings == null) {
			snapShotReadings = new DeviceSnapShot(snapShotList, readingEvent);
			snapShotReadings.setLocalDaq();
			snapShotReadings.startDaq();
		}

		initObserverEvents();
	}

	/**
	 * Initialize the observers and start observing.
	 */
	private void initObserverEvents() {
		eventItems = new EventDataItem();
		eventItems.add(resetEvent, this);
		eventItems.add(bstrResetEvent, this);
		eventItems.add(readingEvent, this);

		// This replaces eventItems, so stopObserving must already have run on the previous one.
		eventItems.startObserving(new AcceleratorSource(), 0L);
	}

	/**
	 * Stop reading properties.
	 */
	private void stopReading() {

		if (eventItems != null) {
			eventItems.stopObserving();
			eventItems = null;
		}
		if (snapShotReadings != null) {
			snapShotReadings.stopDaq();
			snapShotReadings = null;
		}

		// This blocks the caller for 2 s, and an interruption is ignored. Calls from updateCalcs
		// and updateParams hold their busy flag during the wait.
		try {Thread.sleep(2000);} catch (Exception e) { }
	}

	/**
	 * The interface method called from the event observer to send the updates.
	 * @param data The data event (not used)
	 * @param event The clock event that caused the call
	 */
	@Override
	public void update(DataEvent data, DataEvent event) { 

		// The cast relies on only ClockEvents being registered in initObserverEvents.
		int clockEventNumber = ((ClockEvent) event).getClockEventNumber();

		if (BucketCalcsEventBugs.isClassBugs()) {
			if (clockEventNumber == eventTime)
				System.out.println("====>>>>\t0x" + 
						Integer.toHexString(clockEventNumber) +
						"\t" + ((ClockEvent)event).timeInSuperCycle()/1.0E6);
			else
				System.out.println("TICK....\t0x" + 
						Integer.toHexString(clockEventNumber) +
						"\t" + ((ClockEvent)event).timeInSuperCycle()/1.0E6);
		}

		updateBucketCalcs(clockEventNumber);
	}

	/**
	 * Take care of the Bucket Calculations event updating.
	 * @param eventNumber The clock event number to process.
	 */
	private void updateBucketCalcs(int eventNumber) {

		// A reset event 0x00 only resets updateCount. A BSTR reset clears eventCount, so the next
		// reading event is processed again. A listed tick acts only when it equals eventTime. An
		// eventTime outside the listed ticks never triggers a calculation.
		switch (eventNumber) {
		case RESET_EVENT:
			// We had to receive an injection reset event.
			updateCount = 1;
			break;
		case BSTR_RESET_EVENT:
			// We had to receive a BSTR reset event
			if (eventCount != 0)
				eventCount = 0;
			break;
		case X13_EVENT:
		case X14_EVENT:
		case X15_EVENT:
		case X17_EVENT:
		case X19_EVENT:
		case X1C_EVENT:
		case X1D_EVENT:
			if (eventNumber == eventTime) {
				// Calculations and parameter updates exclude each other through these static
				// flags. An event that arrives while either flag is set is dropped.
				if (!updatingCalcs && !updatingParams) {
					updatingCalcs = true;

					device1 = snapShotList.getDevice(BCALC_DEVICES[0]);
					device2 = snapShotList.getDevice(BCALC_DEVICES[1]);
					device3 = snapShotList.getDevice(BCALC_DEVICES[2]);
					device4 = snapShotList.getDevice(BCALC_DEVICES[3]);
					device5 = snapShotList.getDevice(BCALC_DEVICES[4]);

					// Waits up to 10 x 300 ms = 3 s for all five devices. If retries reach 0, no
					// calculation runs. Data that appears only after the tenth sleep is also
					// skipped, because retries is then 0.
					int retries = 10;
					// Just take the first request for multiple events after gate before
					// the next BSTR event.
					if (eventCount == 0) {
						while ((!device1.hasNewSnapShotData() || 
								!device2.hasNewSnapShotData() ||
								!device3.hasNewSnapShotData() || 
								!device4.hasNewSnapShotData() ||
								!device5.hasNewSnapShotData()) && retries > 0) {
							try {
								Thread.sleep(300);
								retries--;
							} catch (InterruptedException e) { e.printStackTrace(); }
						}
						if (retries > 0) {
							updateCalcs();
							updateCount++;
						}
					}

					// This is counted even when the calculation was skipped. Later reading events
					// before the next BSTR reset are then ignored.
					eventCount++;					
					updatingCalcs = false;
				} else
					return;
			}
			break;
		}
	}

	/**
	 * Update the bucket calculations.
	 */
	private void updateCalcs() {
		// Any bit in errorFlags blocks the calculation. acnetError ends up holding the code of the
		// last device that had new data.
		int errorFlags = 0;	
		int acnetError = 0;

		for (int i = 0; i < BCALC_DEVICES.length; i++) {
			device = snapShotList.getDevice(BCALC_DEVICES[i]);
			if (device.hasNewSnapShotData()) {
				if (BucketCalcsEventBugs.isClassBugs()) {
					System.out.println("Process SnapShot data  " + updateCount);
				}
				if ((acnetError = device.getSnapShotError()) == 0) {
					snapShotData[i] = DataUtilities.fixUpData(device
							.getDeviceName(), device.getSnapShotData());
					errorFlags |= 0;
				} else {
					if (acnetError < 0) { // ACNET error
						try {
							String s = AcnetError.errorCodeToText(acnetError);
							thisClient.logEntry(" SnapShot " + device.getDeviceName() 
									+ ", ACNET Error " + acnetError + ": " + s, true);
						} catch (Exception e) {
							thisClient.logEntry(" SnapShot data error code: " 
									+ acnetError, true);
						}
						// These are the codes BucketCalcsStatus maps to its timeout and FTP bits.
						// The restart happens inside the loop, and the remaining devices are still
						// checked afterwards.
						if (acnetError == AcnetErrors.FTP_BUMPED || acnetError == AcnetErrors.ACNET_UTIME || acnetError == AcnetErrors.FTP_NOCHAN) {
							thisClient.logEntry("Will restart data collection on this error...", true);
							startDataCollection(eventTime);
						}
					}
					errorFlags |= 1;
				}
			} else
				errorFlags |= 1;
		}

		// Only negative codes reach the status device. A positive error code reports 0 but still
		// blocks the calculation.
		if (acnetError < 0)	
			statusDevice.updateACNETError(acnetError);
		else
			statusDevice.updateACNETError(0);
		// This bit is cleared on every pass and is set again only when a put below throws.
		statusDevice.clearDeviceSetStatus();

		// errorFlags being 0 means all five snapShotData entries were refreshed in this pass.
		if (errorFlags == 0) {
			BucketCalculations.calcBucketDevices(snapShotData[0], snapShotData[1],
					snapShotData[2], snapShotData[3], snapShotData[4]);
			try {
				bucketCalcDevicesSetting[0].putScaled(BucketCalculations.get_boochrge());
				bucketCalcDevicesSetting[1].putScaled(BucketCalculations.get_bunch8gv());
				bucketCalcDevicesSetting[2].putScaled(BucketCalculations.get_lgemt8gv());
				bucketCalcDevicesSetting[3].putScaled(BucketCalculations.get_bunchrot());
				bucketCalcDevicesSetting[4].putScaled(BucketCalculations.get_lgemtrot());
				bucketCalcDevicesSetting[5].putScaled(BucketCalculations.get_bunchvar());
				bucketCalcDevicesSetting[6].putScaled(BucketCalculations.get_lgemtvar());

				// Each array device receives only element 0.
				for (int i = 0; i < bucketCalcArraySetting.length; i++)
					bucketCalcArraySetting[i].putScaled(0,
							BucketCalculations.get_bucketDevice(i));
			} catch (Exception e) {
				thisClient.logEntry("Error setting Bucket Calculation devices!", true);
				statusDevice.setDeviceSetStatus();
			}
		}
	}

	/**
	 * The interface method called from the SetDaq object. This is the
	 * method called that after the data has been set for item request
	 * and before the new data is put back into the repository for the
	 * device.
	 * @param data - The RepositoryData object to add.
	 * @param dae - The DAQ to add.
	 * @param status - The write ACNET status.
	 * @param bcount - offset from start of data.
	 * @param user - The request struct data array.
	 * @param stampTime - The timestamp for the data.
	 * @return int Status of operation.
	 */
	@Override
	public int afterSettingData(OpenAccessClientData data, WhatDaq dae,
			int status, int bcount, byte[] user, Date stampTime) {

		// Wait for calcs being done before updating the parameters.
		while (updatingCalcs) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (!updatingParams && !updatingCalcs) {
			updatingParams = true;

			// A non-zero write status skips the update. The status is always returned unchanged.
			if (status == 0) {
				int defaultLength = dae.getDefaultLength();
				int maxLength = dae.getMaxLength();
				String deviceName = dae.getDeviceName();
				// For example, bcount 8 with defaultLength 4 gives element 2, and maxLength 28
				// gives 7 elements. defaultLength must be non-zero. Element is used only for debug
				// output, because the whole array is reread.
				int element = bcount/defaultLength;
				int elementCount = maxLength/defaultLength;

				if (BucketCalcsReadSetBugs.isClassBugs()) { 
					System.out.println("Update element " + element + " of " + elementCount + 
							" elements for device " + deviceName);
				}

				if (deviceName.equals(BCALC_PARAMETERS))
					updateParams(elementCount);
				else if (deviceName.equals(BCALC_DIODES))
					updateDiodes(elementCount);
			}
			updatingParams = false;

		} else
			return status;

		return status;
	}

	/**
	 * Update the Bucket Calculation data parameters.
	 * @param elementCount The number of elements in the array
	 */
	private void updateParams(int elementCount) {
		double value = 0.0;

		try {
			// Every element is reread, whatever element was written. Indices above 6 are read but
			// ignored. An exception stops the loop, and the values read before it stay applied.
			for (int i = 0; i < elementCount; i++) {
				value = bcalcParametersSetting.getScaled(i);

				if (BucketCalcsReadSetBugs.isClassBugs()) { 
					System.out.println("Bucket Calc parameter device element " + i +
							" new value = " + value);
				}

				switch (i) {
				// Tick number for calculations.
				case 0:
					BucketCalcsVariables.setEventTime(value);
					break;
					// Offset voltage for calculations.
				case 1:
					BucketCalcsVariables.setRFOffSetVolts(value);
					break;
					// Correction factor for RF.
				case 2:
					BucketCalcsVariables.setRFCorrectionFactor(value);
					break;
					// Pre-injection window for calculations.
				case 3:
					BucketCalcsVariables.setInjTime(value);
					break;
					// Bucket delay.
				case 4:
					BucketCalcsVariables.setBDotTime(value);
					break;
					// Delay from injection for variable sampling window.
				case 5:
					BucketCalcsVariables.setVariableSampleTime(value);
					break;
					// Sampling window for RF on
				case 6:
					BucketCalcsVariables.setRFOnTime(value);
					break;
				}
			}	
		} catch (Exception e) {
			thisClient.logEntry("Error reading Bucket Calc Parameter device!", true);
		}

		// Collection restarts only when the tick changed. updatingParams stays true across the
		// restart's 2 s sleep.
		if (eventTime != BucketCalcsVariables.getEventTime()) {
			eventTime = BucketCalcsVariables.getEventTime();
			startDataCollection(eventTime);
		}
	}

	/**
	 * Update the Diode data parameters.
	 * @param elementCount The number of elements in the array
	 */
	private void updateDiodes(int elementCount) {
		// If a read throws, the remaining entries stay 0.0 and the array is still stored.
		double[] diodeArray = new double[elementCount];

		try {
			for (int i = 0; i < elementCount; i++) {
				diodeArray[i] = bcalcDiodesSetting.getScaled(i);
				if (BucketCalcsReadSetBugs.isClassBugs()) { 
					System.out.println("Diode parameter device element " + i + 
							" new value = " + diodeArray[i]);
				}
			}
		} catch (Exception e) {
			thisClient.logEntry("Error reading Diode Parameter device!", true);
		}
		BucketCalcsVariables.setDiodeArray(diodeArray);
	}
}
