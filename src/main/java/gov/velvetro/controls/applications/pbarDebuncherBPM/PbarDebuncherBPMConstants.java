package gov.velvetro.controls.applications.pbarDebuncherBPM;

/**
 * This class contains a collection of constant definitions for the Debuncher BPM application.
 */

public class PbarDebuncherBPMConstants
{
	/**
	 * This constant defines the number of BPM detectors available for use in the array
	 */
	public static final int ALL_BPM_DETECTORS = 120;

	/**
	 * This constant defines the number of horizontal BPM detectors
	 */
	public static final int HORZ_BPM_DETECTORS = 60;

	/**
	 * This constant defines the number of vertical BPM detectors
	 */
	public static final int VERT_BPM_DETECTORS = 60;

	/**
	 * This constant defines the number of all BPM data arrays
	 */
	public static final int ALL_BPM_DATA_ARRAYS = 18;

	/**
	 * This constant defines the number of devices needed inside the DeBuncher BPM DAQ Job
	 */
	public static final int ALL_BPM_DAQ_JOB_DEVICES = 64;

	/**
	 * This constant defines number of detectors per sector
	 */
	public static final int BPM_DETECTORS_PER_SECTOR = 20;

	/**
	 * This constant defines the index of Debuncher BPM house No. 1
	 */
	public static final int BPM_HOUSE_ONE = 0;

	/**
	 * This constant defines the index of Debuncher BPM house No. 2
	 */
	public static final int BPM_HOUSE_TWO = 1;

	/**
	 * This constant defines the index of Debuncher BPM house No. 3
	 */
	public static final int BPM_HOUSE_THREE = 2;

	/**
	 * This constant defines the index of Debuncher BPM house No. 4
	 */
	public static final int BPM_HOUSE_FOUR = 3;

	/**
	 * This constant defines the index of Debuncher BPM house No. 5
	 */
	public static final int BPM_HOUSE_FIVE = 4;

	/**
	 * This constant defines the index of Debuncher BPM house No. 6
	 */
	public static final int BPM_HOUSE_SIX = 5;

	/**
	 * This constant defines the number of DeBuncher BPM houses
	 */
	public static final int DEBUNCHER_BPM_HOUSES_COUNT = 6;

	/**
	 * This constant defines how many horizontal movable quadrupoles there are
	 */
	public static final int HORIZONTAL_MOVABLE_QUADS = 15;

	/**
	 * This constant defines how many vertical movable quadrupoles there are
	 */
	public static final int VERTICAL_MOVABLE_QUADS = 24;

	/**
	 * This constant defines the disabling of the menus for testing
	 */
	public static final int DISABLE_MENUS_FOR_TESTING = 1;

	/**
	 * This constant defines the enabling of the menus for testing
	 */
	public static final int ENABLE_MENUS_FOR_TESTING = 2;

	/**
	 * This constant defines the disabling of the quad display menu
	 */
	public static final int DISABLE_QUAD_DISPLAY_MENU = 1;

	/**
	 * This constant defines the enabling of the quad display menu
	 */
	public static final int ENABLE_QUAD_DISPLAY_MENU = 2;

	/**
	 * This constant defines the scale factor for the position readings
	 */
	public static final double POSITION_SCALE_FACTOR = 0.274;

	

	/**
	 * This constant defines the number of movable quad data values
	 */
	public static final int BPM_MOVABLE_QUADS = 50;

	/**
	 * This constant defines the number of saved ACNET devices
	 */
	public static final int SAVED_ACNET_DEVICES = 10;


	/**
	 * This constant defines the number of devices needed inside the DeBuncher BPM Readings DAQ Job
	 */
	public static final int READINGS_DAQ_JOB_DEVICES = 18;

	/**
	 * This constant defines the number of devices needed inside the DeBuncher BPM Reading DAQ Job
	 */
	public static final int READING_DAQ_JOB_DEVICES = 42;

	/**
	 * This constant defines the number of devices needed inside the DeBuncher BPM Settings DAQ Job
	 */
	public static final int SETTINGS_DAQ_JOB_DEVICES = 4;

	/**
	 * Defines the BPM test Generator's position mode
	 */
	public static final int TEST_GENERATOR_POSITION_MODE = 0x01;

	/**
	 * Defines the BPM test Generator's intensity mode
	 */
	public static final int TEST_GENERATOR_INTENSITY_MODE = 0x02;
	

	/**
	 * Defines the BPM test Generator setting to indicate that the mux is off
	 */
	public static final double TEST_GENERATOR_MUX_OFF = 255.0;

	/**
	 * Defines the BPM test Generator's BPM alive value
	 */
	public static final double TEST_GENERATOR_BPM_ALIVE_VALUE = 1000.0;

	/**
	 * Defines the lower limit of the BPM test Generator's alive range
	 */
	public static final double TEST_GENERATOR_BPM_ALIVE_LOWER_LIMIT = -48.0;

	/**
	 * Defines the upper limit of the BPM test Generator's alive range
	 */
	public static final double TEST_GENERATOR_BPM_ALIVE_UPPER_LIMIT = -43.0;

	/**
	 * Defines the first intensity constant of the BPM test Generator
	 */
	public static final double TEST_GENERATOR_INT_CONSTANT_ONE = -22.2;

	/**
	 * Defines the second intensity constant of the BPM test Generator
	 */
	public static final double TEST_GENERATOR_INT_CONSTANT_TWO = 0.0236;

	/**
	 * Defines the maximum allowable value for the position slope coefficient
	 */
	public static final double TEST_GENERATOR_POS_SLOPE_MAX = 0.495;

	/**
	 * Defines the minimum allowable value for the position slope coefficient
	 */
	public static final double TEST_GENERATOR_POS_SLOPE_MIN = 0.415;

	/**
	 * Defines the maximum allowable value for the position intercept coefficient
	 */
	public static final double TEST_GENERATOR_POS_INTERCEPT_MAX = 8.0;

	/**
	 * Defines the minimum allowable value for the position intercept coefficient
	 */
	public static final double TEST_GENERATOR_POS_INTERCEPT_MIN = -8.0;

	/**
	 * Defines the inhibit state for the BPM initialization parameters
	 */
	public static final int BPM_INITALIZATION_PARAMETERS_INHIBIT = 0x01;

	/**
	 * Defines the total number of inhibits for the BPM initialization parameters
	 */
	public static final int BPM_INITALIZATION_PARAMETERS_INHIBIT_TOTALS = 24;

	/**
	 * Defines the warning state for the BPM initialization parameters
	 */
	public static final int BPM_INITALIZATION_PARAMETERS_WARNING = 0x02;

	/**
	 * Defines the total number of warnings for the BPM initialization parameters
	 */
	public static final int BPM_INITALIZATION_PARAMETERS_WARNING_TOTALS = 24;


	/**
	 * Enable or disable the extreme verbosity of this class.
	 */
	private static boolean classBugs = false;

	/**
	 * This method can be used to set the extreme verbosity mode for this class
	 * @param onOff if set to true the bugs are ON, to stop bugs set to false
	 */
	public static void setClassBugs(boolean onOff) {classBugs = onOff;}

	/**
	 * This method can be used to retrieve the class's ultra-verbose mode's status
	 * @return The method will return true if the bug output is currently turned on
	 */
	public static boolean isClassBugs() {return classBugs;}

	/**
	 * This method allows you to get the name and unique hash code of this object as a String
	 * Format: <PACKAGE>.<CLASS_NAME>@<UNIQUE_HASH_NUMBER>
	 * @return Returns the complete name and unique hashcode of the object as a String
	 */
	public String toString() {
		// Calling getClass().getName() will return the class name, convert hashcode to hex as well
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}

	//DeBuncher BPM IDs	
	
	public static final int D_BPMAP1 = 0;
	/**
	 * Each ID list runs from 0 with no gaps, so the last ID in a list plus one equals the size of
	 * that list. Adding or removing an entry means renumbering every ID after it and checking the
	 * matching count constant.
	 */
	public static final int D_BPMAP2 = 1;
	public static final int D_BPMAP3 = 2;
	public static final int D_BPMAP4 = 3;
	public static final int D_BPMAP5 = 4;
	public static final int D_BPMAP6 = 5;
	
	/**
	 * Each group of six follows the one before. An ID is six times the group position plus its
	 * suffix minus one, e.g. D_BPMAI3 is 6 + 2 = 8.
	 */
	public static final int D_BPMAI1 = 6;
	public static final int D_BPMAI2 = 7;
	public static final int D_BPMAI3 = 8;
	public static final int D_BPMAI4 = 9;
	public static final int D_BPMAI5 = 10;
	public static final int D_BPMAI6 = 11;
	
	/**
	 * D_BPMAD6 = 17 closes this list of 18 IDs, the same count as ALL_BPM_DATA_ARRAYS and
	 * READINGS_DAQ_JOB_DEVICES.
	 */
	public static final int D_BPMAD1 = 12;
	public static final int D_BPMAD2 = 13;
	public static final int D_BPMAD3 = 14;
	public static final int D_BPMAD4 = 15;
	public static final int D_BPMAD5 = 16;
	public static final int D_BPMAD6 = 17;
	
	/**
	 * A separate list that starts again at 0, so these values repeat those of D_BPMAP1 to
	 * D_BPMAP4. They only mean something within their own list. Its four IDs match
	 * SETTINGS_DAQ_JOB_DEVICES.
	 */
	public static final int D_BPMGA1 = 0;
	public static final int D_BPMFI1 = 1;
	public static final int D_BPMTI1 = 2;
	public static final int D_BPMPS1 = 3;
		
	/**
	 * Another list restarting at 0 and running to D_BFIELD = 41. Its 42 IDs match
	 * READING_DAQ_JOB_DEVICES. Blank lines group the names by the digit that follows their leading
	 * letters, while the values keep counting across groups.
	 */
	public static final int D_MH1Q3 = 0;
	public static final int D_MH1Q5 = 1;
	public static final int D_MV1Q8 = 2;
	public static final int D_MH1Q11 = 3;
	public static final int D_MH1Q17 = 4;

	public static final int D_MV2Q0 = 5;
	public static final int D_MH2Q17 = 6;
	public static final int D_MV2Q14 = 7;
	public static final int D_MV2Q10 = 8;
	public static final int D_MVD2Q4 = 9;
	public static final int D_MV2Q2 = 10;

	public static final int D_MVD3Q4 = 11;
	public static final int D_MV3Q6 = 12;
	public static final int D_MH3Q9 = 13;
	public static final int D_MV3Q12 = 14;
	public static final int D_MH3Q17 = 15;
	
	public static final int D_MV4Q0 = 16;
	public static final int D_MH4Q17 = 17;
	public static final int D_MV4Q14 = 18;
	public static final int D_MV4Q10 = 19;
	public static final int D_MH4Q9 = 20;
	public static final int D_MVD4Q8 = 21;
	
	public static final int D_MH5Q3 = 22;
	public static final int D_MV5Q4 = 23;
	public static final int D_MV5Q6 = 24;
	public static final int D_MH5Q9 = 25;
	public static final int D_MV5Q12 = 26;
	public static final int D_MH5Q17 = 27;
	
	public static final int D_MV6Q0 = 28;
	public static final int D_MH6Q17 = 29;
	public static final int D_MV6Q14 = 30;
	public static final int D_MS6Q12 = 31;
	public static final int D_MH6Q7 = 32;
	public static final int D_MHD6Q5 = 33;
	public static final int D_MVD6Q4 = 34;
	public static final int D_MV6Q2 = 35;
	
	/**
	 * These three and the three below continue from 36, right after the 36 names above (0 to 35).
	 */
	public static final int D_R3LLAM = 36;
	public static final int D_R3HLFB = 37;
	public static final int D_R3LLFR = 38;
	
	public static final int D_IBEAM = 39;
	public static final int D_IB = 40;
	public static final int D_BFIELD = 41;


}
