/*
 * Denoises a coefficient array by zeroing entries whose magnitude falls below a threshold. The
 * threshold is either given by the caller or estimated from a robust noise level taken from the
 * upper half of the array. Index 0 is always copied through unchanged. universal chains sigmaMAD
 * and then threshold, and writes a hard-thresholded result and a soft-shrunk result into
 * caller-supplied arrays.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.wavelets;

import java.util.Arrays;

public class Threshold {
    public static void absolute(double[] signal, double threshold, double[] output) {
        int length = signal.length;
        // signal must have at least one element. Element 0 bypasses the test and is kept as is.
        output[0] = signal[0];
        for (int i=1; i<length; i++) {
            // The comparison is strict, so a value whose magnitude equals the threshold is kept.
            // The sign of threshold is ignored.
            if (Math.abs(signal[i]) < Math.abs(threshold)) {
                output[i] = 0;
            } else {
                output[i] = signal[i];
            }
        }
    }

    public static void universal(double[] signal, double[] softOutput, double[] softOffsetOutput) {
        //both output arrays are of 'signal' length
        double[] thresholds = new double[2];
        int length = signal.length;

        // The noise estimate uses the full array, but the threshold formula is fed half its
        // length. For example, a 16-element signal gives threshold(8, sigma).
        threshold(length/2, sigmaMAD(signal), thresholds);
        double th1 = thresholds[0];
        double th2 = thresholds[1];

        softOutput[0] = softOffsetOutput[0] = signal[0];
        for (int i=1; i<length; i++) {
            if (Math.abs(signal[i]) < th1) {
                softOutput[i] = 0; 
            } else {
                softOutput[i] = signal[i];
            }

            if (Math.abs(signal[i]) < th2) {
                softOffsetOutput[i] = 0;
            } else {
                // Soft shrinkage pulls each survivor toward zero by th2 and keeps its sign. For
                // example, -5 with th2 = 2 becomes -3.
                softOffsetOutput[i] = Math.signum(signal[i]) * (Math.abs(signal[i]) - th2);
            }
        }
    }

    /**
     * Returns 1.48258 times the median absolute deviation of data[length/2..length-1], sorting
     * copies of the values. For example, an upper half of {1,2,3,4} has median 2.5, deviations
     * {0.5,0.5,1.5,1.5} with median 1.0, and the result is 1.48258.
     */
    private static double sigmaMAD(double[] data) {
        
        double temp1[] = null, temp2[] =  null;
        int length = data.length;
        int length12 = length/2;
        double[] firstHalf = new double[length/2];

        // copy the upper half of the coefficients
        for (int i=length12; i<length; i++) {
            firstHalf[i-length12] = data[i];
        }

        java.util.Arrays.sort(firstHalf);

        int length1 = firstHalf.length;
        double median = 0.0;
        if (length1 % 2 == 0) {
            median = (firstHalf[length1/2 -1] + firstHalf[length1/2])/2;
        } else {
            median = firstHalf[length1/2];
        }

        double[] absdata = new double[length/2];
        for (int i=0; i<length/2; i++) {
            absdata[i] = Math.abs(firstHalf[i] - median);
        }

        java.util.Arrays.sort(absdata);
        length1 = absdata.length;
        median = 0;
        if (length1 % 2 == 0) {
            median = (absdata[length1/2 -1] + absdata[length1/2])/2;
        } else {
            median = absdata[length1/2];
        }

        double val = 1.48258 * median;
        return val;
        
    }

    private static void threshold(int length, double sigma, double[] output) {
        // Both slots get the same value. For example, length 8 gives sqrt(ln 8) ≈ 1.442 times
        // sigma.
        output[0] = output[1] = Math.sqrt(Math.log(length)) * sigma;
    }


}
