package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.clients.brfoac.Brfoac;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.DeviceReadings;

public class BucketCalcsVariables {

    // -----------------------------------------------------------------------
    //                             VARIABLES
    // -----------------------------------------------------------------------

    /* when true, event_time is taken from the readings */
    private static boolean use_event = true;

    /* thresholds for bucket device graphs */

    public static double RFSUM_THRESHOLD = 100.;
    public static double RFFRQ_THRESHOLD = 37.;
    public static double RFAPG_THRESHOLD = 3.5;
    public static double CHARGE_THRESHOLD = .4;
    public static double DIODE_THRESHOLD1 = .025;
    public static double DIODE_THRESHOLD2 = .01;

    /*
     * the maximum expected # of data readings for one bucket device
     */
    private static int max_data_samples = 3000;

    /* u:event number for the Rf Bucket Calcs */
    private static int event_time = 29;

    private static double bdot_time = 1.964;
    private static double inj_time = 2.004;
    private static double ext_time = 35.5;
    /**
     * ext_time must be declared above this line, because static fields initialize in textual
     * order. The default gives 35.5 - 1 = 34.5.
     */
    private static double bunchRot_time = (ext_time - 1.);
    private static double varSample_time = bunchRot_time;

    /* Transition Gate time */
    private static double transGate_time = 18.94;

    private static double rfOn_time = 1.;
    /**
     * RF off defaults to the extraction time until B_RGWTHE is read, which is in msec and divided
     * by 1000.
     */
    private static double rfOff_time = ext_time;

    /* Fit Parameters for Voltage to RF */
    private static double rfOffset_volts = 17.0; /* B_B122DT[1] */
    private static double rfCorrection_factor = 1.0; /* B_B122DT[2] */

    /* Fit Parameters for Calculation of Diode Intensity */
    private static double[] diode_array = { 0.1036, 3.3958, -9.0649, 22.896,
	    -25.913, 10.757, 1.050 };

    // -----------------------------------------------------------------------
    // DEVICE LISTS FOR TIMINGS, FCP PARAMETERS, AND PLOT THRESHOLDS
    // -----------------------------------------------------------------------

    /* event numbers and their matching transition gate timing devices */
    private static int[] transGateEvents = { 19, 20, 21, 23, 25, 28, 29 };
    private static String[] transGateDevices = { "B_TTRX13", "B_TTRX14",
	    "B_TTRX15", "B_TTRX17", "B_TTRX19", "B_TTRX1C", "B_TTRX1D" };

    /* Mls:B122DT device timings and parameters */
    private static String[] cacheDevices = { "B_B122DT[0]", /* u:event number */
	    "B_B122DT[4]", /* bdot_time */
	    "B_B122DT[3]", /* inj_time */
	    "B_MIEXTR", /*
			 * Extraction Time (in msec, 320 msec added)
			 */
	    "B_BRON", /*
				 * Start of Bunch Rotation (in msec, 120 msec added)
				 */
	    "B_B122DT[33]", /* variable sample time */
	    "B_B122DT[1]", /* RF offset volts */
	    "B_B122DT[2]", /* RF correction factor */
	    "B_B122DT[26:32]", /* diode fit parameters */
	    "B_RGWTHE" /* RF off time (in msec) */
    };

    /*
     * BRFOAC device parameters and diode fits
     */
    private static String bcalcParameters = "B:BCPARM";
    private static String bcalcDiodes = "B:BCDIOD";

    /* used for getting one reading at a time */
    private static DataEvent event;
    private static ControlsDeviceList variablesList;

    // -----------------------------------------------------------------------
    // GETTER/SETTER VARIABLE METHODS
    // -----------------------------------------------------------------------

    public static int getMaxDataSamples() {
	return max_data_samples;
    }

    // returns the u:event number for the Rf Bucket Calcs
    public static int getEventTime() {
	return event_time;
    }

    // sets the u:event number and updates the transition gate time
    public static void setEventTime(double time) {
	// The cast truncates toward zero, so 29.7 selects event 29.
	event_time = (int) time;
	// Needs getFromCACHEOAC to have run first, since it reads from the list and event built there.
	// The gate reading is in msec and is divided by 1000, so 18940 gives 18.94.
	transGate_time = Double.parseDouble(variablesList.getDevice(
		transGateDevices[transGateTimeIndex(event_time)])
		.getDeviceReading(event).toString()) / 1000;
    }

    public static double getBDotTime() {
	return bdot_time;
    }

    public static void setBDotTime(double bdot_time) {
	BucketCalcsVariables.bdot_time = bdot_time;
    }

    public static double getInjTime() {
	return inj_time;
    }

    public static void setInjTime(double inj_time) {
	BucketCalcsVariables.inj_time = inj_time;
    }

    public static double getExtTime() {
	return ext_time;
    }

    public static double getBunchRotTime() {
	return bunchRot_time;
    }

    public static double getVariableSampleTime() {
	return varSample_time;
    }

    public static void setVariableSampleTime(double varSample_time) {
	BucketCalcsVariables.varSample_time = varSample_time;
    }

    public static double getTransitionGateTime() {
	return transGate_time;
    }

    public static double getRFOffSetVolts() {
	return rfOffset_volts;
    }

    public static void setRFOffSetVolts(double rfOffset_volts) {
	BucketCalcsVariables.rfOffset_volts = rfOffset_volts;
    }

    public static double getRFCorrectionFactor() {
	return rfCorrection_factor;
    }

    public static void setRFCorrectionFactor(double rfCorrection_factor) {
	BucketCalcsVariables.rfCorrection_factor = rfCorrection_factor;
    }

    public static double getRFOffTime() {
	return rfOff_time;
    }

    public static double getRFOnTime() {
	return rfOn_time;
    }

    public static void setRFOnTime(double rfOn_time) {
	BucketCalcsVariables.rfOn_time = rfOn_time;
    }

    /**
     * This returns the stored array itself, so a caller that writes into it changes the fit used
     * by every reader.
     */
    public static double[] getDiodeArray() {
	return diode_array;
    }

    public static void setDiodeArray(double[] diodes) {
	// This copies exactly diode_array.length values, so diodes needs at least 7 entries. The
	// stored array keeps its identity, and callers holding it see the change.
	System.arraycopy(diodes, 0, diode_array, 0,
		BucketCalcsVariables.diode_array.length);
    }

    // -----------------------------------------------------------------------
    // METHOD THAT READS THE VARIABLES AND TIMINGS FROM MLS
    // -----------------------------------------------------------------------

    /**
     * Reads the parameters from the BRFOAC, then the timings from CACHE.
     */
    public static void initTheVariables() {
	// The order matters. With readAll false, the event number comes only from the BRFOAC
	// parameters, and the CACHE read then uses it to choose the transition gate device.
	getFromBRFOAC();
	getFromCACHEOAC(false);
    }

    /**
     * Returns the index of the transition gate device for the given event
     * number.
     * 
     */
    private static int transGateTimeIndex(int eventNumber) {
	int index;
	for (index = 0; index < transGateEvents.length; index++)
	    if (transGateEvents[index] == eventNumber)
		break;

	/* If eventNumber not found => Use index 1 */
	if (index == transGateEvents.length)
	    index = 1;

	return index;
    }

    /**
     * Gets the CACHE values from MLS. The parameters and diode fits are read
     * only when readAll is set.
     * 
     */
    private static void getFromCACHEOAC(boolean readAll) {
	// The list and event are replaced on every call, and setEventTime always reads from the most
	// recent pair.
	variablesList = new ControlsDeviceList();
	event = DeviceReadings.getDataEvent("u");

	/* get individual timings and parameters reading */
	for (int i = 0; i < cacheDevices.length; i++)
	    variablesList.putDevice(cacheDevices[i]);
	// All seven gate devices are read, not just the current one, so setEventTime can later switch
	// events without starting a new acquisition.
	for (int i = 0; i < transGateDevices.length; i++)
	    variablesList.putDevice(transGateDevices[i]);
	DeviceReadings readings = new DeviceReadings(variablesList, event);

	/* run in local mode */
	readings.setLocalDaq();
	readings.startDaq();

	/* also read the parameters and diode fits */
	if (readAll) {
	    /* get u:event device */
	    if (use_event) {
		ControlsDevice eventDevice = variablesList
			.getDevice(cacheDevices[0]);
		// Each of these loops spins with no timeout. The method returns only after every device it
		// waits on has delivered a new reading for this event.
		while (!eventDevice.hasNewDeviceReading(event)) {
		    Thread.yield();
		}
		// This runs before the gate device is chosen below, so the freshly read event number picks
		// the gate timing.
		event_time = (int) Double.parseDouble(eventDevice
			.getDeviceReading(event).toString());
	    }

	    /* get RF offset volts */
	    ControlsDevice rfOffsetDevice = variablesList
		    .getDevice(cacheDevices[6]);
	    while (!rfOffsetDevice.hasNewDeviceReading(event)) {
		Thread.yield();
	    }
	    rfOffset_volts = Double.parseDouble(rfOffsetDevice
		    .getDeviceReading(event).toString());

	    /* get RF correction factor */
	    ControlsDevice rfCorrectionDevice = variablesList
		    .getDevice(cacheDevices[7]);
	    while (!rfCorrectionDevice.hasNewDeviceReading(event)) {
		Thread.yield();
	    }
	    rfCorrection_factor = Double.parseDouble(rfCorrectionDevice
		    .getDeviceReading(event).toString());

	    /* get injection time */
	    ControlsDevice injDevice = variablesList
		    .getDevice(cacheDevices[2]);
	    while (!injDevice.hasNewDeviceReading(event)) {
		Thread.yield();
	    }
	    inj_time = Double.parseDouble(injDevice.getDeviceReading(event)
		    .toString());

	    /* get bdot time */
	    ControlsDevice bdotDevice = variablesList
		    .getDevice(cacheDevices[1]);
	    while (!bdotDevice.hasNewDeviceReading(event)) {
		Thread.yield();
	    }
	    bdot_time = Double.parseDouble(bdotDevice.getDeviceReading(event)
		    .toString());

	    /* get variable sample time */
	    ControlsDevice varSampleDevice = variablesList
		    .getDevice(cacheDevices[5]);
	    while (!varSampleDevice.hasNewDeviceReading(event)) {
		Thread.yield();
	    }
	    varSample_time = Double.parseDouble(varSampleDevice
		    .getDeviceReading(event).toString());

	    /* get diode fits */
	    ControlsDevice diodeDevice = variablesList
		    .getDevice(cacheDevices[8]);
	    while (!diodeDevice.hasNewDeviceReading(event)) {
		Thread.yield();
	    }

	    // The reading must be an array of at least diode_array.length (7) elements of a type that
	    // can be stored into double[], or arraycopy throws.
	    System.arraycopy(diodeDevice.getDeviceReading(event),
		    0, diode_array, 0, diode_array.length);
	}

	/* reading eject/extraction time in msec */
	ControlsDevice extDevice = variablesList
		.getDevice(cacheDevices[3]);
	while (!extDevice.hasNewDeviceReading(event)) {
	    Thread.yield();
	}
	// This converts msec to seconds after adding the 320 msec offset, so 35180 gives (35180 + 320)
	// / 1000 = 35.5.
	ext_time = (Double.parseDouble(extDevice.getDeviceReading(event)
		.toString()) + 320.) / 1000.;

	/* get Start of Bunch Rotation */
	ControlsDevice bunchRotDevice = variablesList
		.getDevice(cacheDevices[4]);
	while (!bunchRotDevice.hasNewDeviceReading(event)) {
	    Thread.yield();
	}
	// This uses a 120 msec offset, so 34380 gives 34.5 s.
	bunchRot_time = ((Double.parseDouble(bunchRotDevice.getDeviceReading(
		event).toString()) + 120.) / 1000.);

	/* get RF off time */
	ControlsDevice rfOffDevice = variablesList
		.getDevice(cacheDevices[9]);
	while (!rfOffDevice.hasNewDeviceReading(event)) {
	    Thread.yield();
	}
	rfOff_time = Double.parseDouble(rfOffDevice.getDeviceReading(event)
		.toString()) / 1000.;

	/* get transition gate time */
	ControlsDevice transGateDevice = variablesList
		.getDevice(transGateDevices[transGateTimeIndex(event_time)]);
	while (!transGateDevice.hasNewDeviceReading(event)) {
	    Thread.yield();
	}
	transGate_time = Double.parseDouble(transGateDevice
		.getDeviceReading(event).toString()) / 1000.;

	readings.stopDaq();
    }

    /**
     * Gets the parameters and diode fits from the BRFOAC.
     */
    private static void getFromBRFOAC() {

	OpenAccessClientDataRepository clientRepository = Brfoac.thisClient()
		.getClientRepository();
	OpenAccessClientReadingSettingData paramData = (OpenAccessClientReadingSettingData) clientRepository
		.getClientData(bcalcParameters, 13);
	OpenAccessClientReadingSettingData diodeData = (OpenAccessClientReadingSettingData) clientRepository
		.getClientData(bcalcDiodes, 13);

	WhatDaq paramDaq = paramData.getDevice();
	// maxLength / defaultLength is the element count, so 56 bytes of 8-byte values give 7 entries.
	double[] paramValues = new double[paramDaq.getMaxLength()
		/ paramDaq.getDefaultLength()];
	WhatDaq diodeDaq = diodeData.getDevice();
	double[] diodeValues = new double[diodeDaq.getMaxLength()
		/ diodeDaq.getDefaultLength()];

	// If getScaled throws partway, nothing is assigned and the current values are kept.
	try {
	    for (int i = 0; i < paramValues.length; i++) {
		paramValues[i] = paramData.getScaled(i);
	    }
	    for (int i = 0; i < diodeValues.length; i++) {
		diodeValues[i] = diodeData.getScaled(i);
	    }
	} catch (Exception e) {
	    System.out.println("Exception occurred in getFromBRFOAC! "
		    + e.getMessage());
	    return;
	}

	if (use_event)
	    event_time = (int) paramValues[0];
	// paramValues needs at least 7 entries, or the indexing below throws.
	rfOffset_volts = paramValues[1];
	rfCorrection_factor = paramValues[2];
	inj_time = paramValues[3];
	bdot_time = paramValues[4];
	varSample_time = paramValues[5];
	rfOn_time = paramValues[6];

	// diodeValues may hold at most diode_array.length (7) entries. A longer device array would
	// index past the end of diode_array.
	for (int i = 0; i < diodeValues.length; i++) {
	    diode_array[i] = diodeValues[i];
	}
    }

} // end of public class BucketCalcsVariables
