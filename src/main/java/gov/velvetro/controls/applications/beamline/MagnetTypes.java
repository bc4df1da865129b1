package gov.velvetro.controls.applications.beamline;

/**
 * This class lists the magnet types that are available and their fixed machine length.
 * Types without a known length are given a length of -1.
 */
public class MagnetTypes {
	
	/**
	 * These are parallel arrays: each length sits at the same index as its type name, and the
	 * arrays must stay the same size. A value of -1 marks no fixed length.
	 */
	private static String[] rbendTypes = {"ebp", "rpb", "b2", "leph", "lepv"};
	private static double[] rbendLengths = {3.048, 3.048, -1, -1, -1};
	private static String[] quadTypes = {"mq", "mqa", "mrq", "3q120", "3q60", "iq84", "iq52"};
	private static double[] quadLengths = {2.000, -1, 1.0668, 3.048, 1.524, 2.1336, 1.3208};
	

	public MagnetTypes() {

	}

	public static String[] getRBendTypes() {
		return rbendTypes;
	}
	
	public static String[] getQuadTypes() {
		return quadTypes;
	}
	
	/**
	 * Length of magnet in meters, or -1 if the type is unknown or has no fixed length.
	 */
	public static double getLength(String magnetType) {
		double length = -1;
		
		for (int ii=0; ii<rbendTypes.length; ii++) {
			if (magnetType.equalsIgnoreCase(rbendTypes[ii])) {
				length = rbendLengths[ii];
				break;
			}			
		}
		
		// An rbend match returns here. Matching ignores case, so "MQ" gives 2.0.
		if (length > 0) return length;
		
		for (int ii=0; ii<quadTypes.length; ii++) {
			if (magnetType.equalsIgnoreCase(quadTypes[ii])) {
				length = quadLengths[ii];
				break;
			}			
		}
		
		return length;  // in meters
	}
	
}
