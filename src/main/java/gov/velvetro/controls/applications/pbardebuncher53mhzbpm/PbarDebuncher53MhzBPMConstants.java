/*
 * Defines the 53 MHz constants as static fields on a subclass of the base debuncher BPM constants,
 * so both sets are reachable through one class name. It holds integer IDs for detectors, beams and
 * logging types, plus device and array counts. The instance part is only a package-private
 * constructor and a toString override.
 */
package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.applications.pbarDebuncherBPM.PbarDebuncherBPMConstants;

public class PbarDebuncher53MhzBPMConstants extends PbarDebuncherBPMConstants 
{
	public static final int ALL_53MHZ_BPM_DAQ_JOB_DEVICES               	= 58;
	public static final int ALL_53MHZ_BPM_DATA_ARRAYS              			= 12;
	public static final int ALL_53MHZ_SAVED_ACNET_DEVICES              		= 10;
	public final static double POSITION_SCALE_FACTOR_53MHZ = 1.0;
	public static final int TOTAL_DETECTORS_PER_PLANE                     	= 60;
	public static final int HORIZONTAL_PLANE                              	= 1;
	public static final int VERTICAL_PLANE                                	= 2;
	
	//-------------------------------------------------
	// detector IDs.
	public static final int D_BPMP10                              			= 0;
	/**
	 * The twelve detector IDs run without gaps from 0 through 11, matching
	 * ALL_53MHZ_BPM_DATA_ARRAYS and ALL_53MHZ_READINGS_DAQ_JOB_DEVICES, both 12.
	 */
	public static final int D_BPMP20                              			= 1;
	public static final int D_BPMP30                              			= 2;
	public static final int D_BPMP40                              			= 3;
	public static final int D_BPMP50                              			= 4;
	public static final int D_BPMP60                              			= 5;

	/**
	 * The I-series IDs carry on from the P-series, so D_BPMI10 is 6 rather than restarting at 0.
	 */
	public static final int D_BPMI10                              			= 6;
	public static final int D_BPMI20                              			= 7;
	public static final int D_BPMI30                              			= 8;
	public static final int D_BPMI40                              			= 9;
	public static final int D_BPMI50                              			= 10;
	public static final int D_BPMI60                              			= 11;
	
	
	//-------------------------------------------------
	// beams IDs.
	public static final int D_BEAM3                              			= 0;
	/**
	 * Beam IDs are numbered on their own from 0, so the value 0 stands for both D_BEAM3 and
	 * D_BPMP10.
	 */
	public static final int D_BEAM4                              			= 1;
	public static final int D_BEAM5                              			= 2;
	

	//-------------------------------------------------
	public static final int D_724TOR                             			= 42;
	public static final int ALL_53MHZ_READINGS_DAQ_JOB_DEVICES            	= 12;
	/**
	 * This is 43, while the near-identical ALL_53MHZ_READINGS_DAQ_JOB_DEVICES above is 12.
	 */
	public static final int ALL_53MHZ_READING_DAQ_JOB_DEVICES             	= 43;
	public static final int ALL_53MHZ_SETTINGS_DAQ_JOB_DEVICES            	= 3;
	
	public final static double D_724TOR_THRESHOLD							= 1.0;

	//-------------------------------------------------
	// logging types.
	public static final int POSITION_AND_NO_QUADS                         	= 1;
	public static final int POSITION_AND_QUAD_STANDS_POSITION             	= 2;
	public static final int POSITION_AND_ADJUSTED_QUAD_POSITION           	= 3;
	public static final int POSITION_AND_BOTH_ADJUSTED_AND_QUAD_POSITION  	= 4;

	/**
	 * This has the same value, 4, as POSITION_AND_BOTH_ADJUSTED_AND_QUAD_POSITION, so a plain int
	 * comparison cannot tell them apart.
	 */
	public static final int QUAD_DATA_PLOTTING                            	= 4;
	
	PbarDebuncher53MhzBPMConstants() {}

	public String toString()
	{
		// Builds the same text as Object.toString: the class name, '@', then the hash code in hex,
		// so a hash of 255 gives "...@ff".
		return getClass().getName() + '@' + Integer.toHexString( hashCode() );
	}
}
