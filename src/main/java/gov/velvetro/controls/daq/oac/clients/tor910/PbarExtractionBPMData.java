package gov.velvetro.controls.daq.oac.clients.tor910;

import gov.velvetro.controls.daq.oac.OpenAccessClientLog;

/**
 * Simple container for the 8GeV Bpm data
 * 
 * @see PbarExtractionBPMDataBase
 * @see Tor910
 */
public final class PbarExtractionBPMData
{

	// all ACNET device values are to be saved here
	/** a_shtNum a double */
	public double a_shtnum;

	/** a_apshot a double */
	public double a_apshot;

	/** a_extrti a double */
	public double a_extrti;

	/** a_extrtf a double */
	public double a_extrtf;

	/** a_extith a double */
	public double a_extith;

	/**
	 * Number of 8GeV Bpm detectors, each with a position and an intensity
	 * device
	 */
	public static int ALL_8GEV_BPM_DETECTORS = 69;

	/** double [][] positionValues */
	public double[][] positionValues = (double[][]) null;

	/** double [][] intensityValues */
	public double[][] intensityValues = (double[][]) null;

	/** double [] avgPositionValues */
	public double[] avgPositionValues = (double[]) null;

	/** double [] avgIntensityValues */
	public double[] avgIntensityValues = (double[]) null;

	/** double [] rmsValues */
	public double[] rmsValues = (double[]) null;

	/** int [][] positionsValidation */
	public int[][] positionsValidation = (int[][]) null;

	/** clientLog is used to pass status/error info to main Starter display */
	private OpenAccessClientLog clientLog = null;

	/** debugging */
	private static boolean classBugs = false;

	/**
	 * Constructor that sets up bpm data arrays based on the given a_shtNum.
	 * 
	 * @param a_shtNum
	 * @param log
	 */
	public PbarExtractionBPMData(final double a_shtNum,
			final OpenAccessClientLog log)
	{
		this.a_shtnum = a_shtNum;
		clientLog = log;
		// a_shtnum must be set before this call because the array sizes are read from it. The
		// arrays are sized only here, so changing a_shtnum later does not resize them.
		setupDataArrays();
		if (classBugs)
		{
			// When classBugs is on, log must not be null, or this call throws.
			clientLog
					.updateReport("PbarExtractionBPMData() constructor called with a a_shtnum of: "
							+ (int) a_shtnum);
		}
	}

	/**
	 * Defines all array sizes based on a_shtNum
	 * 
	 */
	private void setupDataArrays()
	{
		if (classBugs)
		{
			clientLog
					.updateReport("PbarExtractionBPMData.setupDataArrays() called using a value of: "
							+ (int) a_shtnum + " for array initialization");
		}

		// There is one row per detector and one column per shot, with a_shtnum truncated to int.
		// For example, 5.9 gives 69 x 5 arrays and 0 gives empty rows. A negative value throws
		// NegativeArraySizeException.
		positionValues = new double[ALL_8GEV_BPM_DETECTORS][(int) a_shtnum];
		intensityValues = new double[ALL_8GEV_BPM_DETECTORS][(int) a_shtnum];
		avgPositionValues = new double[ALL_8GEV_BPM_DETECTORS];
		avgIntensityValues = new double[ALL_8GEV_BPM_DETECTORS];
		rmsValues = new double[ALL_8GEV_BPM_DETECTORS];
		positionsValidation = new int[ALL_8GEV_BPM_DETECTORS][(int) a_shtnum];
	} // setupDataArrays end

	/**
	 * Get classBugs attribute
	 * 
	 */
	public static boolean isClassBugs()
	{
		return classBugs;
	}

	/**
	 * Set classBugs attribute
	 */
	public static void setClassBugs(boolean onOff)
	{
		classBugs = onOff;
	}

} // PbarExtractionBPMData class end
