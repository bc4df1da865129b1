/*
 * Holds the numeric codes and limits used by the debuncher component centering code: two groups of
 * step codes, machine plane selectors, component numbers, attenuation values, a loss monitor count
 * limit, motor movement settings, menu codes and event kinds. Values are unique only inside their
 * own group. For example, GET_D_IBEAM, GET_PBAR_V_APSMOD and VERT_SCHOTTKY are all 1, so a bare
 * value cannot show which group it came from.
 */
package gov.velvetro.controls.applications.pbardebunchercomponentcentering;

/**
 *	Pbar debuncher component centering constants.
 */
public final class PbarDebuncherComponentCenteringConstants
{
	//	Get initial beam position constants.
	
	public final static int GET_D_IBEAM					=	1;
    /**
     * After the first code, each heating or motor step is followed by its completion code, one
     * higher; for example HEAT_BEAM_VERTICALLY is 2 and HEAT_BEAM_VERTICALLY_COMPLETE is 3, giving
     * the range 1 to 7.
     */
    public final static int HEAT_BEAM_VERTICALLY		=	2;
    public final static int HEAT_BEAM_VERTICALLY_COMPLETE	=	3;
    public final static int HEAT_BEAM_HORIZONTALLY		=	4;
    public final static int HEAT_BEAM_HORIZONTALLY_COMPLETE	=	5;
    public final static int GET_MOTOR_INITIAL_POSITION	=	6;
    public final static int GET_MOTOR_INITIAL_POSITION_COMPLETE	=	7;
    
    //	Wait for number of counts in the specified loss monitor constants.
    
    public final static int GET_PBAR_V_APSMOD			=	1;
    /**
     * These restart at 1 and run to 4, so they overlap the initial beam position codes above and
     * cannot be told apart from them by value alone.
     */
    public final static int WAIT_FOR_83_EVENT			=	2;
    public final static int WAIT_FOR_M_TOR109			=	3;
    public final static int WAIT_FOR_D_BPI10D			=	4;
	
    // Beam machine plane constants.
    
    public final static int VERT_UPSTREAM			=	0;
    /**
     * Unlike the other groups, plane codes start at 0. Codes 0 to 2 are vertical and 3 to 5 are
     * horizontal, and the order upstream, downstream, both repeats in each half.
     */
    public final static int VERT_DOWNSTREAM			=	1;
    public final static int VERT_BOTH				=	2;
    public final static int HORIZ_UPSTREAM			=	3;
    public final static int HORIZ_DOWNSTREAM		=	4;
    public final static int HORIZ_BOTH				=	5;
    
    //	Pbar debuncher component number constants.
    
    public final static int VERT_SCHOTTKY			=	1;
    public final static int HORIZ_SCHOTTKY			=	2;
    public final static int TANK_103				=	3;
    public final static int TANK_104				=	4;
    public final static int TANK_105				=	5;
    public final static int TANK_106				=	6;
    public final static int VERT_DAMPER_PICKUP		=	7;
    public final static int TANK_204				=	8;
    public final static int TANK_203				=	9;
    public final static int TANK_202				=	10;
    public final static int TANK_201				=	11;
    public final static int TANK_303				=	12;
    public final static int TANK_304				=	13;
    public final static int TANK_305				=	14;
    public final static int TANK_306				=	15;
    public final static int ISEP					=	16;
    public final static int IKIK					=	17;
    public final static int EKIK					=	18;
    public final static int ESEP					=	19;
    public final static int TANK_604				=	20;
    public final static int TANK_603				=	21;
    public final static int TANK_602				=	22;
    public final static int TANK_601				=	23;
    /**
     * This last number, 24, has no component names array and no entry in the names class's label
     * list.
     */
    public final static int TEST_LOSS_MONITORS		=	24;
    
    //	Attenuation constants.
    
    public final static double D_DPVATT				=	3.75;
    public final static double D_DPHATT				=	0.75;
    
    // Loss monitor constants.
    
    public final static double MAX_LOSS_MONITOR_COUNTS		=	5000.0;
    
    // Component motor movement constants.
    
    public final static int MAX_COMPONENT_MOTORS	=	6;
    /**
     * MAX_COMPONENT_MOTORS above is 6, which matches the six motor name slots in each component
     * array of the names class: three vertical and three horizontal. MOTOR_POSITION_ERROR below
     * has the same 0.1 value as this step.
     */
    public final static double MOTOR_MOVEMENT_STEP_VALUE	=	0.1;
    /**
     * The direction codes are 1 and 2, not +1 and -1, so they cannot be multiplied by the step
     * value to give a signed move.
     */
    public final static int POSITIVE_MOTOR_MOTION	=	1;
    public final static int NEGATIVE_MOTOR_MOTION	=	2;
    public final static double WAIT_TIME_FOR_STEPS	=	0.5;
    public final static double WAIT_TIME_FOR_MILLIMETERS_SLOW		=	3000.0;	
    public final static double WAIT_TIME_FOR_MILLIMETERS_FAST		=	200.0;
    public final static double MOTOR_POSITION_ERROR	=	0.1;
    
    // Disable or enable menu constants.
    
    public final static int DISABLE_MENUS_FOR_COMPONENT_CENTERING	=	1;
    public final static int ENABLE_MENUS_FOR_COMPONENT_CENTERING	=	2;
    public final static int DISABLE_MENUS_FOR_LOSS_MONITORS			=	3;
    public final static int DISABLE_MENUS_FOR_STACKING				=	4;
    
    
    // Event switch constants.
    
    public final static int ONE_TIME_EVENT	=	1;
    /**
     * The two event kinds are 1 and 2, so a value of zero matches neither.
     */
    public final static int DELTA_TIME_EVENT	=	2;
}
