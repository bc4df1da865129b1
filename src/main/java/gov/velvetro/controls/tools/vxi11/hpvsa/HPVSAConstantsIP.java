package gov.velvetro.controls.tools.vxi11.hpvsa;

/**
 * HPVSAConstantsIP.java is a class defined with constants for communications with the Agilent scope.
 * 
 * This class is called as a static class, so there are only constant values in it
 */

public class HPVSAConstantsIP {
	/**
	 * These values repeat HPVSAConstants one for one and should stay equal to them.
	 */
	public static final int MINIMUM_STARTING_POINT = 1;  // minimum starting point for data acquisition
	public static final int MAXIMUM_LAST_POINT = 1001; // maximum last data point
	public static final int HORIZONTAL_RECORDLENGTH_1001 = 1001;  // request 1001 data points
	public static final int DATA_HEADER = 10;  // 10 characters max data header '#' + 1 byte size length + 1 byte length + 6 bytes length
	public static final char WAVEFORM_PREAMBLE_CHAR = '#';  // waveform # plus the 2 hex characters denoting the length of the data
	/**
	 * hpVSAGetSweepWaveform checks channels against HPVSAConstants, so a channel taken from this
	 * class is accepted only while both classes hold the same numbers.
	 */
	public static final int Channel_1 = 0;  // channel one designator number in VXI-11 command string
	public static final int Channel_2 = 1;  // channel two designator number in VXI-11 command string
}
