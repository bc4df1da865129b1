package gov.velvetro.controls.applications.PXIESlitScanner;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Container for communication between GUI and scan collection thread.
 */
public class DataScanCommunication {

	
	// large value
	static double secondSlitSetBad = 1.0E9; 

	
	// a data structure for data collection
	ArrayList<Hashtable<String,DAQDataPoint>> dataList = null;
	
	// countdown device name of data
	String countDownDevice = null;
	// value observed not zero
	boolean observedNonZero = false;
	// value observed to be finish zero
	boolean observedFinishZero = false;
	// actual second slit setting used
	double secondSlitSet = secondSlitSetBad;
	
	
	
	
}
