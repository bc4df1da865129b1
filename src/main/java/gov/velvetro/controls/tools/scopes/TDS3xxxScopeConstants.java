/*
 * Collects fixed values for scope control as public static final fields: point and record-length
 * limits, numeric channel codes, position and scale ranges, and upper-case keyword strings. It has
 * no methods and no state that changes, so any code can read these directly.
 */
package gov.velvetro.controls.tools.scopes;

public class TDS3xxxScopeConstants {

	/**
	 * Point numbering starts at 1 rather than 0, and the upper bound of 10000 equals the longer of
	 * the two record lengths below.
	 */
	public static final int MINIMUM_STARTING_POINT = 1;

	public static final int MAXIMUM_LAST_POINT = 10000;

	public static final int HORIZONTAL_RECORDLENGTH_500 = 500;
	
	public static final int HORIZONTAL_RECORDLENGTH_10000 = 10000;
	
	public static final int DATA_HEADER = 10;
	
	public static final char WAVEFORM_PREAMBLE_CHAR = '#';

	// Channel selection
	public static final int CH1 = 1;
	public static final int CH2 = 2;
	public static final int CH3 = 3;
	public static final int CH4 = 4;
	/**
	 * The reference codes continue right after the channel codes: 1 to 4 are channels, 5 to 8 are
	 * references and 9 is MATH.
	 */
	public static final int REF1 = 5;
	public static final int REF2 = 6;
	public static final int REF3 = 7;
	public static final int REF4 = 8;
	public static final int MATH = 9;
	
	public static final int CHANNEL_2_TYPE = 2;
	public static final int CHANNEL_4_TYPE = 4;
	
	/**
	 * A symmetric range of width 8.0 centred on zero.
	 */
	public static final double POSITION_MIN = -4.0;
	public static final double POSITION_MAX = 4.0;
	
	public static final double TIME_BASE_RANGE_1 = 1.0;
	public static final double TIME_BASE_RANGE_2 = 2.0;
	public static final double TIME_BASE_RANGE_4 = 4.0;
	
	/**
	 * The lower bound is 1e-9, ten orders of magnitude below the upper bound of 10.0.
	 */
	public static final double SCALE_MIN = 0.000000001;
	public static final double SCALE_MAX = 10.0;

	/**
	 * Each keyword is built with new String, so it is a separate object from the equal literal.
	 * Compare these with equals, because == against a literal such as "AC" yields false.
	 */
	public static final String TWENTY = new String("TWENTY");
    public static final String ONEFIFTY = new String("ONEFIFTY");
	public static final String FULL = new String("FULL");
	public static final String AC = new String("AC");
	public static final String DC = new String("DC"); 
	public static final String GND = new String("GND"); 
	public static final String FIFTY = new String("FIFTY"); 
	public static final String MEG = new String("MEG"); 
	public static final String CHANNEL = new String("CHANNEL"); 
	public static final String AUXILIARY = new String("AUXILIARY"); 
	public static final String EXT = new String("EXT"); 
	public static final String EXT10 = new String("EXT10"); 
	public static final String LINE = new String("LINE"); 
	public static final String VERTICAL = new String("VERTICAL");
	public static final String EDGE = new String("EDGE"); 
	public static final String HFREG = new String("HFREG"); 
	public static final String LFREG = new String("LFREG"); 
	public static final String NOISEREG = new String("NOISEREG"); 
	public static final String RISE = new String("RISE"); 
	public static final String FALL = new String("FALL"); 
	public static final String ECL = new String("ECL"); 
	public static final String TTL = new String("TTL"); 
	public static final String VALUE = new String("VALUE"); 
	public static final String AUTO = new String("AUTO"); 
	public static final String NORMAL = new String("NORMAL");
}
