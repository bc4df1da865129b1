package gov.velvetro.controls.applications.tel2bpm.constants;

/**
 * Physical constants in CGS and MeV units, plus tag strings for command nodes.
 */
public class Constants {
	
	/**
	 * Centimetres per second, consistent with ElRad in centimetres.
	 */
	public static final double	cSpeed			= 2.99792458E10;					// speed
																					// of
																					// light
	public static final double ElMass = 0.510998902;							//electron mass in MeV
	public static final double ElRad = 2.817940285e-13; 				// classical electron radius in cm
	public static final int	ROUND_DEPTH		= 13;								// the
																					// depth
																					// of
																					// rounding
																					// for
																					// calculated
																					// matrix
	public static final int	BUFFER_SAVE_DEPTH	= 100;								// parameter's
																					// buffer
	public static final double hPlank	= 6.58211889*Math.pow(10.,-22.);//plank const in MeV*sec
	/**
	 * The dots keep 55./48. in floating point; 55/48 in int arithmetic would be 1. The units work
	 * out as cm times MeV·s over MeV times (cm/s)^2, which is cm^3/s; the value is about 2.16e-13.
	 */
	public static final double CL = 55./48./Math.sqrt(3)*ElRad*hPlank/ElMass*cSpeed*cSpeed;		//Ultra relatistic limit
	public static final double MINIMAL_SIGMA = 0.0001;							//min sigma value		
	
	// ---------------------------------Command nodes names
	public static final String	ELEMENTS		= "ELEMENTS";						// the
																					// elements
																					// branch
	public static final String	CORRECTORS		= "CORRECTORS";					// the
																					// correctors
																					// branch
	public static final String	TYPE_FOR_DUBL_ID= "Duplicate";						// constant
																					// to
																					// set
																					// ~
																					// element
																					// at
																					// each
																					// interaction
																					// point
	public static final String	LENGTH	= "L";								// tag
																					// for
																					// length
																					// which
																					// is
																					// allways
																					// first
																					// one
	public static final String	STEP			= "Step";							// id
																					// for
																					// set
																					// paraties
																					// sequence
																					// action
	public static final String	DELIMITER		= ":";								// delimeter
																					// between
																					// name
																					// and
																					// property
																					// (
																					// type
																					// id
																					// and
																					// value
	public static final String	CURRENT_STEP	= "StepI";							// type
																					// id
																					// for
																					// set
																					// 
	public static final String	PARAMETER_STEP	= "StepP";							// type
																					// of
																					// command
																					// accordingly
																					// decrease
																					// or
																					// increase
																					// motion
	public static final String	CALIBRATION		= "Calibr";							// tag
																					// for
																					// calibration
																					// property
	public static final double	DELTA_FOR_NUM_D	= 0.0001;							// numeric
																					// differentiation
																					// parameter
	public static final String PARAM_TO_VARY_TOKEN = "$";						//marker symbol to identify modificate elemnts
	

}
