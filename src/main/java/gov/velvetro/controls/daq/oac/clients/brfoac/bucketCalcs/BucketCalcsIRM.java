package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

import gov.velvetro.controls.acnet.AcnetError;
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
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.DeviceReadings;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;

import java.util.Date;

/**
 * The Class BucketCalcsIRM.
 */
public class BucketCalcsIRM implements DataEventObserver, AfterSetObserver {
	/** The Constant X13_EVENT. */
	private static final int X13_EVENT = 0x13;
	
	/** The Constant X14_EVENT. */
	private static final int X14_EVENT = 0x14;
	
	/** The Constant X15_EVENT. */
	private static final int X15_EVENT = 0x15;
	
	/** The Constant X17_EVENT. */
	private static final int X17_EVENT = 0x17;
	
	/** The Constant X19_EVENT. */
	private static final int X19_EVENT = 0x19;
	
	/** The Constant X1C_EVENT. */
	private static final int X1C_EVENT = 0x1c;
	
	/** The Constant X1D_EVENT. */
	private static final int X1D_EVENT = 0x1d;
	
	/** The Constant RESET_EVENT. */
	private static final int RESET_EVENT = 0; // Reset event number

	/** The Constant BSTR_RESET_EVENT. */
	private static final int BSTR_RESET_EVENT = 18; // Beam start reset event
													// readout.

	/** The Constant BCALC_PARAMETERS. */
	private static final String BCALC_PARAMETERS = "B:BCPARM";
	
	/** The Constant BCALC_DIODES. */
	private static final String BCALC_DIODES = "B:BCDIOD";

	/** The Constant BCALC_DEVICES. */
	private static final String[] BCALC_DEVICES = {"B:IRMRFS[0:511]", "B:IRMCHG[0:511]", "B:IRMPDD[0:511]"};

	/** The Constant BUCKET_CALC_DEVICES. */
	private static final String[] BUCKET_CALC_DEVICES = {"B:CHRG8G", "B:BNCH8G", "B:LGEM8G", "B:BNCHRT", "B:LGEMRT",
			"B:BNCHVR", "B:LGEMVR"};

	/** The Constant BUCKET_CALC_ARRAY. */
	private static final String[] BUCKET_CALC_ARRAY = {"B:BCRFTM", "B:BCRFDT", "B:BCCGDT",
			"B:BCPHDT", "B:BCFQDT", "B:BCBADT", "B:BCBLDT", "B:BCBEDT",
			"B:BCBMDT"};

	/** The event time. */
	private static int eventTime; // Event time for data collection.

	/** The event count. */
	private static int eventCount; // Event counter to calculate, between reset
									// clock events, if we need to readout the dev.
	/** The update count. */
	private static int updateCount = 1; // Calc satatistic variables post calculations

	/** The updating params. */
	private static boolean updatingParams = false; // Flags indicating if were updating
													// params or calcs
	/** The updating calcs. */
	private static volatile boolean updatingCalcs = false;

	/** The this client. */
	private Brfoac thisClient = null; // Open access client variables
	
	/** The repository. */
	private OpenAccessClientDataRepository repository = null;
	
	/** The bcalc parameters setting. */
	private OpenAccessClientReadingSettingData bcalcParametersSetting = null;
	
	/** The bcalc diodes setting. */
	private OpenAccessClientReadingSettingData bcalcDiodesSetting = null;
	
	/** The bucket calc devices setting. */
	private OpenAccessClientReadingSettingData[] bucketCalcDevicesSetting = null;
	/**
	 * One setting per BUCKET_CALC_ARRAY name, in the same order. Element 0 of entry i receives
	 * BucketCalculations.get_bucketDevice(i).
	 */
	private OpenAccessClientReadingSettingData[] bucketCalcArraySetting = null;

	private ControlsDeviceList controlsList = null; // The ControlsDevice list
													// we will construct

	private DeviceReadings deviceReadings = null; // The ControlsDevice
													// readings object when
													// active.

	private ControlsDevice device = null;

	/**
	 * device1 to device3 always hold BCALC_DEVICES[0] to [2], refetched on each reading event.
	 */
	private ControlsDevice device1 = null;

	private ControlsDevice device2 = null;

	private ControlsDevice device3 = null;

	private BucketCalcsStatus statusDevice = null; // The BucketCalcsStatus

	/**
	 * Indexed like BCALC_DEVICES (RF, charge, PDD). Entries persist between events, but a stale
	 * entry is never used because any failed device blocks the calculation.
	 */
	private SnapShotData[] snapShotData = null; // As IRM data come in, lets keep
												// copies of the current snapshot
												// data.

	private ClockEvent readingEvent = null; // The one clock event number we
											// will build data collection around.

	private ClockEvent resetEvent = null; // Reset clock event number..

	private ClockEvent bstrResetEvent = null; // Beam start reset event number..

	private EventDataItem eventItems = null; // The EventDataItem we will
												// observe to use to trigger bucket calcs.

	private BucketCalcsEventBugs eventBugs = new BucketCalcsEventBugs(); // Use
																			// this
																			// for
																			// testing
																			// with
																			// printlns

	private BucketCalcsReadSetBugs readSetBugs = new BucketCalcsReadSetBugs(); // Use
																				// this
																				// for
																				// testing
																				// with
																				// printlns

	/***********************************************
	 * Constructor for the Bucket Calculation class.
	 */
	public BucketCalcsIRM() {
		thisClient = Brfoac.thisClient();

		softStart();
	}

	/**
	 * **********************************************
	 * The following methods manage the IRM system device readings.
	 */

	/***********************************************
	 * This routine is called when the class is constructed. It steps through
	 * creating the "OpenAccessClientReadingSettingData" needed for devices
	 * updated by the class, and starts the data collection.
	 */
	private void softStart() {
		repository = thisClient.getClientRepository();

		thisClient.logEntry(" ======> BuckCalcs IRM Version Startup! <====== ", true);

		// Must run before getEventTime below. The 512 buckets per string passed next matches the
		// [0:511] range of each BCALC_DEVICES entry.
		BucketCalcsVariables.initTheVariables(); // Assign initial values to
													// data collection event
													// time, RF offset, RF
													// correction, injection
													// time, B-Dot time,
													// variable sample time, and
													// RF on time.

		DataUtilities.setDataUtilities(false, true, true, 512, 80.0); // Passing
																		// string
																		// number
																		// to
																		// convert,
																		// radian
																		// consideration,
																		// diode
																		// consideration,
																		// number
																		// of
																		// buckets
																		// per
																		// string,
																		// and
																		// peak
																		// voltage.

		eventTime = BucketCalcsVariables.getEventTime(); // Retrieve the event
															// number for
															// collection of IRM
															// data.

		resetEvent = new ClockEvent(RESET_EVENT);

		// 18 decimal is clock event 0x12.
		bstrResetEvent = new ClockEvent(BSTR_RESET_EVENT);

		// Must precede startDataCollection, which hands controlsList to the new DeviceReadings.
		initIRMdaq(); // Initialize the IRM daq and device readings.

		startDataCollection(eventTime); // Start the data collection on the
										// current IRM event.
	}

	/***********************************************
	 * The following code handles the IRM device daq...
	 */

	/***********************************************
	 * This routine sets up the setting data objects and the list of IRM
	 * devices to read.
	 */
	private void initIRMdaq() {
		String deviceName = "";

		// Drop this observer from the old setting object so a repeated init does not leave it
		// registered on the old one.
		if (bcalcParametersSetting != null) {
			bcalcParametersSetting.removeObserver(this);
		}

		// First get the parameter device setup and start observing it's state.
		deviceName = BCALC_PARAMETERS;
		bcalcParametersSetting = (OpenAccessClientReadingSettingData) repository.getClientData(deviceName, 13);
		bcalcParametersSetting.addObserver(this);

		if (bcalcDiodesSetting != null) {
			bcalcDiodesSetting.removeObserver(this);
		}

		// Now the diode array device...
		deviceName = BCALC_DIODES;
		bcalcDiodesSetting = (OpenAccessClientReadingSettingData) repository.getClientData(deviceName, 13);
		bcalcDiodesSetting.addObserver(this);

		bucketCalcDevicesSetting = new OpenAccessClientReadingSettingData[BUCKET_CALC_DEVICES.length];

		for (int i = 0; i < BUCKET_CALC_DEVICES.length; i++) {
			bucketCalcDevicesSetting[i] = (OpenAccessClientReadingSettingData) repository
					.getClientData(BUCKET_CALC_DEVICES[i], 13);
		}
		
		bucketCalcArraySetting = new OpenAccessClientReadingSettingData[BUCKET_CALC_ARRAY.length];

		for (int i = 0; i < BUCKET_CALC_ARRAY.length; i++) {
			bucketCalcArraySetting[i] = (OpenAccessClientReadingSettingData) repository
					.getClientData(BUCKET_CALC_ARRAY[i], 13);
		}

		// Then build the ControlsDeviceList from the String devices array.
		controlsList = new ControlsDeviceList(); // Create a new List.

		for (int k = 0; k < BCALC_DEVICES.length; k++) {
			controlsList.putDevice(BCALC_DEVICES[k]); // Store the devices in
														// the list.
		}

		snapShotData = new SnapShotData[BCALC_DEVICES.length];

		statusDevice = new BucketCalcsStatus(); // Construct the BucketCalcStatus
												// class for updating the status
												// of the Bucket Calc device
	}

	/***********************************************
	 * If we have a new eventTime we must restart the data collection, so here
	 * we go...
	 */
	private void startDataCollection(int eventNumber) {
		// stopReading sleeps 2 s. Through updateCalcs and updateParams this blocks inside the
		// event and setting callbacks.
		stopReading();

		thisClient.logEntry("Data collection event now: 0x" + Integer.toHexString(eventNumber), true);

		thisClient.logEntry("Current transition gate time is: " + BucketCalcsVariables.getTransitionGateTime() + " mS",
				true);

		readingEvent = new ClockEvent(eventNumber);

		// Static counter, shared by all instances despite the this prefix.
		this.updateCount = 1; // For now, well always reset the statistics each
								// time we restart.

		eventCount = 0;

		startReading();
	}

	/***********************************************
	 * Launch a device readings object first time through..
	 */
	private void startReading() {
		// stopReading always nulls deviceReadings first, so after a restart a new reader is always
		// built here.
		if (deviceReadings == null) {
			deviceReadings = new DeviceReadings(controlsList, readingEvent); // Passing
																				// the
																				// list
																				// of
																				// devices
																				// and
																				// event
																				// number.

			deviceReadings.setLocalDaq(); // Set the DAQ to be local. This must
											// be done BEFORE execution of the
											// startDaq
											// method.

			deviceReadings.startDaq(); // Initialize the data collection.
		}

		initObserverEvents(); // Start observing the reset event, and the IRM
								// data collection event.
	}

	/***********************************************
	 * Here is where we tell the eventItems variable what events we want to
	 * observe...
	 */
	private void initObserverEvents() {
		// A new item on each start; stopReading has already stopped and dropped the previous one.
		eventItems = new EventDataItem();

		eventItems.add(resetEvent, this);

		eventItems.add(bstrResetEvent, this); // Observe the 0x12 event also.

		eventItems.add(readingEvent, this);

		eventItems.startObserving(new AcceleratorSource(), 0);
	}

	/***********************************************
	 * Stop all data collection and initialize variables.
	 */
	private void stopReading() {
		if (eventItems != null) {
			eventItems.stopObserving();

			eventItems = null;
		}

		if (deviceReadings != null) {
			deviceReadings.stopDaq();

			deviceReadings = null;
		}

		try {
			Thread.sleep(2000); // Sleep for a couple of seconds waiting for any
								// data items to complete.
		} catch (Exception x) {
		}
	}

	/***********************************************
	 * Update the event...
	 */
	public void update(DataEvent oldE, DataEvent newE) {
		// Only clock events are registered in initObserverEvents, so the cast holds.
		int eventNumber = ((ClockEvent) newE).getClockEventNumber();

		if (eventBugs.isClassBugs()) {
			if (eventNumber == eventTime) {
				System.out.println("====>>>>\t0x" + Integer.toHexString(eventNumber) + "\t"
						+ (double) ((ClockEvent) newE).timeInSuperCycle() / 1000000.0);
			} else {
				System.out.println("TICK....\t0x" + Integer.toHexString(eventNumber) + "\t"
						+ (double) ((ClockEvent) newE).timeInSuperCycle() / 1000000.0);
			}
		}

		updateBucketCalcs(eventNumber);
	}

	/***********************************************
	 * First see if this event is the only one we are looking for to perform the
	 * bucket calculations.
	 */
	private void updateBucketCalcs(int printFlag)
	{
		// printFlag is the clock event number. Calculations run only for the seven listed events,
		// and only when one equals eventTime. Any other eventTime value never triggers a
		// calculation.
		switch (printFlag) {
		case RESET_EVENT:
			updateCount = 1;
			break;
			
		case BSTR_RESET_EVENT:
			// Re-arms the calculation. Only the first reading event after each 0x12 sees
			// eventCount 0.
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
			if (printFlag == eventTime) {
				// Static flags keep a parameter update and a calculation from overlapping. An
				// event arriving during either is dropped, not queued.
				if (updatingCalcs || updatingParams)
					return;

				updatingCalcs = true;

				device1 = controlsList.getDevice(BCALC_DEVICES[0]);
				device2 = controlsList.getDevice(BCALC_DEVICES[1]);
				device3 = controlsList.getDevice(BCALC_DEVICES[2]);

				// Waits up to 10 x 100 ms, about 1 s, for all three devices to report new
				// readings. An interrupt does not use up a retry.
				int retries = 10;

				if (eventCount == 0) {
					while ((!device1.hasNewDeviceReading(readingEvent)) || (!device2.hasNewDeviceReading(readingEvent))
							|| (!device3.hasNewDeviceReading(readingEvent))) {
						if (retries > 0) {
							try {
								Thread.sleep(100);
								retries--;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							break;
						}
					}

	
					// updateCalcs runs only if the loop ended with retries left. Otherwise this
					// cycle is skipped until the next 0x12.
					if (retries > 0) {
					    updateCalcs();
					    this.updateCount++;
					}
				}

				// Incremented even when the calculation was skipped, so later reading events in
				// the same cycle do nothing.
				eventCount++;
				updatingCalcs = false;
			}
		}
	}

	/***********************************************
	 * We have the event number. Now go out to the device object and get the
	 * readings, and calculate.
	 */
	private void updateCalcs()
	{
		// errFlag turns 1 if any device lacks a new reading or reports an error. deviceError keeps
		// only the last device that had a new reading.
		int errFlag = 0;
		int deviceError = 0;

		for (int i = 0; i < BCALC_DEVICES.length; i++) {
			device = controlsList.getDevice(BCALC_DEVICES[i]);

			if (device.hasNewDeviceReading(readingEvent)) {
				if (eventBugs.isClassBugs()) {
					System.out.println("Process Reading data  " + this.updateCount);
				}

				// Zero means a good reading. Only then is the snapshot replaced.
				if ((deviceError = device.getDeviceReadError(readingEvent)) == 0) {
					snapShotData[i] = DataUtilities.fixUpIRMData(device.getDeviceName(),
							device.getDeviceTimeStamp(readingEvent), (double[]) device.getDeviceReading(readingEvent));

					errFlag |= 0;
				} else {
					// Only negative codes are logged and restart collection. Positive codes only
					// block the calculation.
					if (deviceError < 0) {
						try {
							String errorText = AcnetError.errorCodeToText(deviceError);

							thisClient.logEntry(" Reading " + device.getDeviceName() + ", ACNET Error " + deviceError
									+ ": " + errorText, true);
						} catch (Exception x) {
							thisClient.logEntry(" Reading data error code: " + deviceError, true);
						}

						if (deviceError != 0) {
							thisClient.logEntry("Will restart data collection on this error...", true);
							// The restart sleeps 2 s and zeroes eventCount and updateCount, which
							// the caller then increments. The loop continues with the remaining
							// devices.
							startDataCollection(eventTime); // Retry the data
															// collection
						}
					}

					errFlag |= 1;
				}
			} else {
				errFlag |= 1;
			}
		}

		// The status device is written on every call, so a clean pass clears an earlier ACNET
		// error.
		if (deviceError < 0) {
			statusDevice.updateACNETError(deviceError); // Write the latest
														// ACNET error message to
														// the device.
		} else {
			statusDevice.updateACNETError(0);
		}

		// Cleared before the writes below. The catch sets it again if any write fails.
		statusDevice.clearDeviceSetStatus();

		// Now pass the double data from the RF, DIODE arrays etc must finally be
		// passed to the static Data.

		if (errFlag == 0) {
			// Argument order must match BCALC_DEVICES: RF, charge, then PDD.
			BucketCalculations.calcBucketDevices(snapShotData[0], snapShotData[1], snapShotData[2]);

			try {
				// Index i follows BUCKET_CALC_DEVICES order (CHRG8G, BNCH8G, LGEM8G, BNCHRT,
				// LGEMRT, BNCHVR, LGEMVR). Reordering either side mismatches values and devices.
				bucketCalcDevicesSetting[0].putScaled(BucketCalculations.get_boochrge());

				bucketCalcDevicesSetting[1].putScaled(BucketCalculations.get_bunch8gv());

				bucketCalcDevicesSetting[2].putScaled(BucketCalculations.get_lgemt8gv());

				bucketCalcDevicesSetting[3].putScaled(BucketCalculations.get_bunchrot());

				bucketCalcDevicesSetting[4].putScaled(BucketCalculations.get_lgemtrot());

				bucketCalcDevicesSetting[5].putScaled(BucketCalculations.get_bunchvar());

				bucketCalcDevicesSetting[6].putScaled(BucketCalculations.get_lgemtvar());
				
				for (int i = 0; i < bucketCalcArraySetting.length; i++) {
					bucketCalcArraySetting[i].putScaled(0, BucketCalculations.get_bucketDevice(i));
				}
			} catch (Exception x) {
				thisClient.logEntry("Error setting Bucket Calculation devices!", true);
				statusDevice.setDeviceSetStatus();
			}
		}
	}

	/**
	 * **********************************************
	 * After the Setting data callback is called, we need to handle the data
	 * update to the Bucket Calc parameters, or the Diode parameters.
	 * 
	 */
	public int afterSettingData(OpenAccessClientData client, WhatDaq what, int err, int knobIndex, byte[] data,
			Date timeStamp) {
		String deviceName = "";
		int defaultLength = 0;
		int maxLength = 0;
		int numberOfElements = 0;

		// A setting arriving during a calculation waits for it to end. One arriving during another
		// update is not processed; because updateParams rereads every element, the next accepted
		// setting picks up all pending values.
		while (updatingCalcs) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if ((updatingParams) || (updatingCalcs))
			return err; // If we're already updating, return and noop this.

		updatingParams = true;

		if (err == 0) {
			defaultLength = what.getDefaultLength(); // Get the length of this
														// type of data.

			maxLength = what.getMaxLength(); // Get the maximum length of this
												// device.

			deviceName = what.getDeviceName(); // Get the device name

			// Bytes to elements: knobIndex 16 with defaultLength 8 gives element 2. A
			// defaultLength of 0 throws ArithmeticException. elementNumber is only printed; all
			// elements are reread.
			int elementNumber = knobIndex / defaultLength; // knobIndex is in
															// bytes. Need the
															// element number.

			numberOfElements = maxLength / defaultLength;

			if (readSetBugs.isClassBugs()) {
				System.out.println(
						"Update element " + elementNumber + " of " + numberOfElements + " elements for device "
								+ deviceName);
			}

			// Other device names are ignored, but the flag below is still cleared.
			if (deviceName.equals(BCALC_PARAMETERS)) {
				updateParams(numberOfElements);
			} else if (deviceName.equals(BCALC_DIODES)) {
				updateDiodes(numberOfElements);
			}
		}

		updatingParams = false;

		return err;
	}

    /***********************************************
     * Handle any writes to the Bucket Calc parameter settings.
     */
    private void updateParams(int numberOfElements)
    {
        int i = 0;
        double data = 0.0;
        
        try 
        {
            // Element i maps to cases 0 to 6. Elements past 6 are read and ignored. A read failure
            // stops the loop and keeps the values already applied.
            for (i = 0; i < numberOfElements; i++)
            {
                // Get the double value of the input element data.
                
                data = bcalcParametersSetting.getScaled(i);
                
                if (readSetBugs.isClassBugs())
                {
                	System.out.println("Bucket Calc parameter device element " + i + " new value = " + data);
                }
                
                switch(i)
                {
                case 0:
                	
                    // Event time arrives as a double and is read back through getEventTime as an
                    // int, which the comparison below uses.
                    BucketCalcsVariables.setEventTime(data);
                    break;
                    
                case 1:
                    BucketCalcsVariables.setRFOffSetVolts(data);
                    break;
                    
                case 2:
                    BucketCalcsVariables.setRFCorrectionFactor(data);
                    break;
                    
                case 3:
                    BucketCalcsVariables.setInjTime(data);
                    break;
                    
                case 4:
                    BucketCalcsVariables.setBDotTime(data);
                    break;
                    
                case 5:
                    BucketCalcsVariables.setVariableSampleTime(data);
                    break;
                    
                case 6:
                    BucketCalcsVariables.setRFOnTime(data);
                    break;
                }
            }
        }
        catch (Exception x)
        {
            thisClient.logEntry("Error reading Bucket Calc Parameter device!", true);
        }
        
        // We don't restart the data collection unless the event time changes.
        
        if (eventTime != BucketCalcsVariables.getEventTime())
        {
            eventTime = BucketCalcsVariables.getEventTime();
            
            startDataCollection(eventTime);
        }
    }
    
    /***********************************************
     * handle any writes to the diode settings.
     */
    private void updateDiodes(int numberOfElements)
    {
        int i = 0;
        // If a read fails partway, the remaining entries stay 0.0 and the array is stored anyway.
        double data[] = new double[numberOfElements];
        
        try
        {
            for (i = 0; i < numberOfElements; i++)
            {
                // Get the double value of the diode parameter element data.
                
                data[i] = bcalcDiodesSetting.getScaled(i);
                
                if (readSetBugs.isClassBugs())
                {
                    System.out.println("Diode parameter device element " + i + " new value = " + data[i]);
                }
            }
        }
        catch (Exception x)
        {
            thisClient.logEntry("Error reading Diode Parameter device!", true);
        }
        
        BucketCalcsVariables.setDiodeArray(data);
    }
}
