package gov.velvetro.controls.applications.Booster.IRMArrayPlot.wavelets;

import java.util.Arrays;

/**
 * 
 * Threshold.java
 *
 * This file contains static helper methods to perfrom
 * absolute thresholding, hard thresholding
 * and soft thresholding of data sets.
 * Below is a more in depth explanation.
 *
 * 1.) Absolute Thresholding:
 * zeroes all elements with magnitude less than
 * a user specified threshold.
 *
 * 2.) Hard Universal Thresholding:
 * zeroes all elements with magnitude less than
 * threshold t computed by the
 * following formula:
 *
 * t = sigma * SQRT(log(N / 2))
 *
 * 3.) Soft Universal Thresholding:
 * zeroes all elements with magnitude less than
 * the same threshold t, and shrinks the magnitude
 * of the rest by an amount equal to t.
 *
 * sigma is estimated from the median absolute deviation
 * of the second half of the data set.
 * The zeroth element is never thresholded.
 * 
 */
public class Threshold 
{
    
    /**
     * ABSOLUTE THRESHOLD:
     * =================
     * zeroes all elements
     * with magnitude less
     * than a specified
     * threshold.
     * returns
     * thresholdData
     **/
    public static void absolute(double data[], 
				double threshold,
				double thresholdData[])
    {
	
	int iSize = data.length;
	
	double fTempThreshold = threshold;
	
	// data must hold at least one element, and thresholdData must be at least data.length long.
	thresholdData[0] = data[0];
	
	for (int iji = 1; iji < iSize; iji++)
	    {	
		// The threshold's sign is ignored, and a magnitude equal to it is kept.
		if (Math.abs(data[iji]) < Math.abs(fTempThreshold))
		    {
			thresholdData[iji] = 0.0f;
		    }
		else
		    {
			thresholdData[iji] = data[iji];
		    }
	    }
	
    }
    
    /**
     * UNIVERSAL THRESHOLD(S):
     * =====================
     * computes threshold level from the
     * MAD estimate of sigma.
     * returns:
     * hardThresholdData
     * softThresholdData
     */
    public static void universal(double data[],
				 double hardThresholdData[],
				 double softThresholdData[])
    {
	double dataSigma;
	int iSize = data.length;
	/* Compute sigma using the median absolute deviation,
	   aka MAD */
	double thresholds[] = new double[2];
	dataSigma = sigmaMAD(data);
	// Both outputs use t = sigma * sqrt(ln(iSize/2)). For example, 2048 points give sqrt(ln 1024)
	// ≈ 2.63 times sigma. Two points give ln 1 = 0, so nothing is zeroed.
	threshold(iSize/2, dataSigma, thresholds); 
	double fTempThreshold1 = thresholds[0];
	double fTempThreshold2 = thresholds[1];
	/* The zeroth element is not thresholded
	   but passed through */

	hardThresholdData[0] = data[0];
	// Both output arrays must be at least data.length long.
	softThresholdData[0] = data[0];
	
	/* Go through the remaning elements and do
	   the prescribe thresholding */
	for (int iji = 1; iji < iSize; iji++)
	    {
		/* Calculate hard threshold data */
		if (Math.abs(data[iji]) < fTempThreshold1)
		    {
			hardThresholdData[iji] = 0.0f;
		    }
		else
		    {
			hardThresholdData[iji] = data[iji];
		    }
		/* Calculate soft threshold data */
		if (Math.abs(data[iji]) < fTempThreshold2)
		    {
			softThresholdData[iji] = 0.0f;
		    }
		else
		    {
			// Surviving values move toward zero by t and keep their sign, so a magnitude of
			// exactly t becomes 0.
			softThresholdData[iji] = Math.signum(data[iji]) *
			    (Math.abs(data[iji]) - fTempThreshold2);
		    }
	    }/* end for */
    }
    
    private static double sigmaMAD(double vector[])
    {
	/* Use the second half of the data to estimate the standard deviation
	   from the median absolute deviation (MAD) */
	double floatArray[] = null;
	
	int iSize = vector.length;
	// vector.length must be even and at least 2. An odd length puts one more element in the upper
	// half than floatArray holds, and a length below 2 leaves no median to read.
	int iNewSize = iSize / 2;

 	floatArray = new double[iNewSize];
	
	double dMedian, dMAD;
	
	/* Pull out the second half of the data set
	   and sort it in ascending order */
	
	for (int iji = iNewSize; iji < iSize; iji++)
	    {
		floatArray[iji-iNewSize] = vector[iji];
	    }
	Arrays.sort(floatArray);
	
	/* Find the median, ie middle value */
	if ((iNewSize % 2) == 0) /* even elements */
	    {
		// Example: upper half 1,5,2,8 sorts to 1,2,5,8 with median 3.5. The deviations
		// 2.5,1.5,1.5,4.5 then give a MAD of 2.0.
		dMedian = (floatArray[iNewSize / 2 - 1] + 
			   floatArray[iNewSize/2]) / 2.0f;
	    }
	else
	    {
		dMedian = floatArray[iNewSize/2];
	    }
	/* Find the median of the absolute values of the deviations,
	   ie the MAD */
	
	for (int iji = 0; iji < iNewSize; iji++)
	    {
		floatArray[iji] = Math.abs(floatArray[iji] - dMedian);
	    }
	Arrays.sort(floatArray);
	
	// The value returned is 1.48258 times this median deviation, so a MAD of
	// 2.0 gives about 2.97.
	if ((iNewSize % 2) == 0)
	    {
		dMAD = (floatArray[iNewSize/2-1] + floatArray[iNewSize/2]) /
		    2.0f;
	    }
	else
	    {
		dMAD = floatArray[iNewSize/2];
	    }
	
	/* scale MAD to get sigma */
	return 1.48258 * dMAD;
    }
    
    private static void threshold(int iSize,
				  double fSigma,
				  double pfOut[])
    {
	pfOut[0] = pfOut[1] = Math.sqrt(Math.log((double)iSize)) * fSigma;
    }
}
