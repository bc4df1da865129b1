/*
 * Holds the integer constants shared by the calculator: style indexes, bit indexes into the
 * controlFlags BitSet, operating-mode codes and array slot indexes. The groups reuse the same
 * small numbers, so a value only has meaning together with the structure it indexes.
 */
package gov.velvetro.controls.applications.pbarperformancecalculator;

//=====================================================================
  public final class PbarPerformanceCalculatorConstants                  
//=====================================================================
{
//The colors 
public static final int RED         = 0; 
/**
 * Indexes into the color style array built in setPanels, where 0 is bold italic red and 4 is plain
 * black.
 */
public static final int BLUE        = 1; 
public static final int GREEN       = 2; 
public static final int YELLOW      = 3; 
public static final int BLACK       = 4;
//User choices
public static final int ONE_HOUR_PUSHED        = 0; 
/**
 * Bit indexes in controlFlags for the chosen duration. The frame keeps at most one of
 * ONE_HOUR_PUSHED through ONE_WEEK_PUSHED set, and ONE_WEEK_PUSHED is the start-up choice.
 */
public static final int FOUR_HOUR_PUSHED       = 1;
public static final int EIGHT_HOUR_PUSHED      = 2;
public static final int TWELVE_HOUR_PUSHED     = 3;
public static final int ONE_DAY_PUSHED         = 4;
public static final int THREE_DAY_PUSHED       = 5;
public static final int ONE_WEEK_PUSHED        = 6;
/**
 * The Calculate handler clears START_TIME_SET on every press.
 */
public static final int START_TIME_SET         = 7;
public static final int STOP_TIME_SET          = 8;
//sequencer states
public static final int SHOT                                = 9;
/**
 * Numbering continues from 9, after the user-choice bits, so the two groups never share an index.
 * The highest value, 25, fits within the 31 bits that initProgram sizes controlFlags for.
 */
public static final int IBEAM_FAILED                        = 10; 
public static final int TR105B_FAILED                       = 11;
public static final int SHOTNUM_FAILED                      = 12;
public static final int APSMOD_FAILED                       = 13;
public static final int IBEAM_FAILED_RESULTS                = 14; 
public static final int TR105B_FAILED_RESULTS               = 15;
public static final int SHOTNUM_FAILED_RESULTS              = 16;
public static final int APSMOD_FAILED_RESULTS               = 17;
public static final int SOMETHING_FAILED_RESULTS            = 18;
public static final int START_STOP_SHOT_MODE                = 19;
public static final int SHOT_MODE                           = 20;
public static final int RBEAM_FAILED                        = 21;
public static final int RBEAM_FAILED_RESULTS                = 22;
public static final int COMING_OUT_OF_OTHERS_MODE           = 23;
public static final int IBEAM7_GREATER_THAN_IBEAM9          = 24;
public static final int IBEAM9_GREATER_THAN_IBEAM7          = 25;
//*****************
//Operating modes.
//*****************
public static final int SHUTDOWN_MODE               = 1;
/**
 * Mode codes start at 1 and form a separate numbering that overlaps the bit indexes above, so a
 * mode code must not be used as a flag bit.
 */
public static final int ACCESS_MODE                 = 2;
public static final int FAILURE_MODE                = 3;
public static final int REPAIR_MODE                 = 4;
public static final int RECOVERY_MODE               = 5;
public static final int STANDBY_MODE                = 6;
public static final int STACKING_MODE               = 7;
public static final int REVERSE_PROTON_MODE         = 8;
public static final int SHOTS_TO_THE_TEV_MODE       = 9; 
public static final int DECELERATION_MODE           = 10;
public static final int STORE_MODE                  = 11; 
public static final int SHOTS_TO_THE_RECYCLER_MODE  = 12;      
public static final int STUDIES_MODE                = 13;
public static final int ANOTHER_STUDIES_MODE        = 14;
public static final int STARTED_IN_STACKING_MODE    = 15;
public static final int QUICK_XFER_STUDY	    = 16;
public static final int ONE_SHOT_BLT		    = 17;
public static final int ONE_SHOT_TBT		    = 18;
public static final int ONE_SHOT_XFER		    = 19;
public static final int ONE_SHOT_COMPLETE	    = 20;
//*****************
//Array elements
//*****************
//For diagBuffArray
public static final int MODE                 	= 0;
/**
 * Slots 0 to 17 of diagBuffArray, so that array needs at least 18 elements.
 */
public static final int START_TIME           	= 1;
public static final int STOP_TIME            	= 2;
public static final int DURATION             	= 3;
public static final int A_START_SIZE         	= 4;
public static final int A_END_SIZE           	= 5;
public static final int PBARS_STACKED        	= 6;
public static final int STACKING_RATE        	= 7;
public static final int PULSES               	= 8;
public static final int PULSES_WITH_BEAM	 	= 9;
public static final int FRAC_PULSES          	= 10;
public static final int CORR_TIME_STACKING   	= 11;
public static final int CORR_STACKING_RATE   	= 12;
public static final int R_START_SIZE         	= 13;
public static final int R_END_SIZE           	= 14;
public static final int PBARS_SENT           	= 15;
public static final int XFERS                	= 16;
public static final int EFF                  	= 17;
//For displayBuffarray
public static final int DISPLAYED_DURATION      = 1;
/**
 * displayBuffarray indexes begin at 1; no constant names slot 0.
 */
public static final int DISPLAYED_PBARS_STACKED = 2;
public static final int DISPLAYED_STACKING_RATE = 3;
public static final int DISPLAYED_PBARS_SENT    = 4;
public static final int DISPLAYED_XFERS         = 5;
public static final int DISPLAYED_EFF           = 6; 
//ACNET devices
public final int ALL_ACNET_DEVICE_COUNT   =15;
//
//=====================================================================    
}//End of class
