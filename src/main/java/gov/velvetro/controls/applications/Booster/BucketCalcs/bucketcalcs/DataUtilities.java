/*
 * Conditions booster snapshot waveforms for bucket calculations: it filters IRM arrays with a
 * wavelet transform, rebases and resamples snapshot times onto an evenly spaced grid, and rebuilds
 * RF, charge and diode traces against cycle times read from BucketCalcsVariables. All methods are
 * static and share two scratch arrays, new_points and new_times, which grow to maxDataSamples on
 * demand and are passed into the SnapShotData results built here. Each public method that fills
 * them sizes them first, and the package-level generate, fixUp and synthesize helpers assume that
 * has already happened. The flags set by setDataUtilities choose which path
 * fixUpData(SnapShotData) takes.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import gov.velvetro.controls.applications.Booster.BucketCalcs.wavelets.Threshold;
import gov.velvetro.controls.applications.Booster.BucketCalcs.wavelets.WaveletTransform1D;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;

import java.util.Date;

public class DataUtilities {

    /**
     * Absolute threshold applied to the wavelet coefficients of B:IRMRFS data before the inverse
     * transform.
     */
    private static final double RF_NOISE_THRESHOLD = 24.0;
    /**
     * Coefficient threshold for the peak-diode signal, used both for B:IRMPDD and in
     * extractOscillations.
     */
    private static final double PEAK_DIODE_NOISE_THRESHOLD = 0.033;
    /**
     * Path flags for fixUpData(SnapShotData): expand_timebase takes precedence over
     * average_points, and synthesize adds uniform resampling after whichever path runs.
     */
    private static boolean expand_timebase = false;
    private static boolean average_points = true;
    private static boolean synthesize = true;
    /**
     * Spacing of every synthesized time grid, in the units of the snapshot time arrays; the
     * generate methods divide it by 1000 and later scale back by 1000.
     */
    private static double delta_time = 100.0;
    /**
     * Upper bound on the samples kept, and the minimum length of the scratch arrays;
     * setDataUtilities can change it, and the next call that allocates grows the arrays to match.
     */
    private static int maxDataSamples = BucketCalcsVariables.getMaxDataSamples();
    /**
     * Gates the wavelet stages in fixUpIRMData only; extractOscillations transforms whether or not
     * it is set.
     */
    private static boolean waveletFilter = true;
    /**
     * Shared output buffers reused across calls; they are only replaced by longer arrays and never
     * shrunk.
     */
    private static double[] new_points = null;
    private static long[] new_times = null;

    public static double getDeltaTime() {
        return delta_time;
    }

    public static int getMaxDataSamples() {
        return maxDataSamples;
    }

    /**
     * Replaces all five settings at once; a larger maxDataSamples reaches the buffers on the next
     * allocating call.
     */
    public static void setDataUtilities(boolean expand_t, boolean avg_pts, boolean synth_wave, int maxDataSamps, double delta_t) {
        expand_timebase = expand_t;
        average_points = avg_pts;
        synthesize = synth_wave;
        maxDataSamples = maxDataSamps;
        delta_time = delta_t;
    }

    /**
     * Returns a SnapShotData with times k*delta_time and, depending on the device, filtered
     * values. A null array yields an empty SnapShotData rather than null. B:IRMCHG passes through,
     * B:IRMRFS and B:IRMPDD are denoised, and any other name is copied unchanged.
     */
    public static SnapShotData fixUpIRMData(String irm, Date timeStamp, double[] data_points) {

        SnapShotData fixedData;
        double[] twk_points;
        int s;

        fixedData = new SnapShotData();

        if (data_points == null) {
            return fixedData;
        }

        s = data_points.length;
        if (new_points == null || new_points.length < maxDataSamples) {
            new_points = new double[maxDataSamples];
        }
        if (new_times == null || new_times.length < maxDataSamples) {
            new_times = new long[maxDataSamples];
        }

        // Works on a copy, so the caller's array keeps its raw values.
        twk_points = data_points.clone();

        if (waveletFilter) {
            // pwtset(16) runs before any wavetrans1D call below.
            WaveletTransform1D.pwtset(16);
        }

        if (irm.equals("B:IRMCHG")) {
            // charge data is used unfiltered
        } else if (irm.equals("B:IRMRFS")) {
            if (waveletFilter) {
                // Forward transform, apply the absolute threshold in place, blank one fixed
                // coefficient band, then invert to rebuild the trace.
                WaveletTransform1D.wavetrans1D(twk_points, s, 1);
                Threshold.absolute(twk_points, RF_NOISE_THRESHOLD, twk_points);
                for (int i = 392; i <= 472; i++) {
                    twk_points[i] = 0.0;
                }
                WaveletTransform1D.wavetrans1D(twk_points, s, -1);
            }
        } else if (irm.equals("B:IRMPDD")) {
            if (waveletFilter) {
                WaveletTransform1D.wavetrans1D(twk_points, s, 1);
                Threshold.absolute(twk_points, PEAK_DIODE_NOISE_THRESHOLD, twk_points);
                // Three fixed coefficient bands are blanked for the peak-diode signal, against one
                // band for the RF signal.
                for (int i = 80; i <= 112; i++) {
                    twk_points[i] = 0.0;
                }
                for (int i = 176; i <= 208; i++) {
                    twk_points[i] = 0.0;
                }
                for (int i = 368; i <= 480; i++) {
                    twk_points[i] = 0.0;
                }
                WaveletTransform1D.wavetrans1D(twk_points, s, -1);
            }
        }

        for (int k = 0; k < s; k++) {
            // The snapshot's own times are ignored and an even grid is built instead; for example,
            // delta_time 100 gives 0, 100, 200 and so on.
            new_times[k] = (long) (((double) k) * delta_time);
            if (irm.equals("B:IRMRFS")) {
                // Only B:IRMRFS values are shifted by the constant 52.71.
                new_points[k] = twk_points[k] - 52.71;
            } else {
                new_points[k] = twk_points[k];
            }
        }

        // The error field is set to 0 and the sample count to the input length.
        fixedData.setSnapShotData(timeStamp,
                new_times,
                new_points,
                s,
                0);

        return fixedData;
    }

    /**
     * Returns null unless both snapshots are present; otherwise it delegates to the array
     * overload.
     */
    public static double[] extractOscillations(SnapShotData sdByte,
            SnapShotData sdDiode) {

        double[] oscillations = null;

        if (sdByte != null && sdDiode != null) {
            oscillations = extractOscillations(sdByte.getSnapShotValues(),
                    sdDiode.getSnapShotValues());
        }

        return oscillations;

    }

    /**
     * Extracts a band-limited part of the diode signal and divides it sample by sample by
     * d_points_Byte, returning null if either array is null.
     */
    public static double[] extractOscillations(double[] d_points_Byte,
            double[] data_points) {

        double[] oscPoints = null;
        double[] oscFilter;
        int ii;

        if (d_points_Byte != null && data_points != null) {

            // ii is the shorter of the byte-array length and maxDataSamples, and it sets the
            // transform length for both passes.
            ii = (d_points_Byte.length <= maxDataSamples) ? d_points_Byte.length : maxDataSamples;

            if (new_points == null
                    || new_points.length < maxDataSamples) {
                new_points = new double[maxDataSamples];
            }
            if (new_times == null
                    || new_times.length < maxDataSamples) {
                new_times = new long[maxDataSamples];
            }

            WaveletTransform1D.pwtset(16);

            oscFilter = data_points.clone();
            // oscPoints starts as all zeros, so after the copy below only coefficients 368 to 480
            // reach the inverse transform.
            oscPoints = new double[ii];

            WaveletTransform1D.wavetrans1D(oscFilter, ii, 1);
            Threshold.absolute(oscFilter, PEAK_DIODE_NOISE_THRESHOLD, oscFilter);

            for (int k = 368; k <= 480; k++) {
                oscPoints[k] = oscFilter[k];
            }

            WaveletTransform1D.wavetrans1D(oscPoints, ii, -1);

            for (int k = 0; k < ii; k++) {
                // Dividing only where the byte value exceeds 0.5 keeps small divisors out. For
                // example, an oscillation of 0.02 over a byte value of 2.0 gives 0.01, while a
                // byte value of 0.3 gives 0.
                if (d_points_Byte[k] > 0.5) {
                    new_points[k] = oscPoints[k] / d_points_Byte[k];
                } else {
                    new_points[k] = 0;
                }
            }

            // Returns the shared new_points buffer itself, whose length is maxDataSamples; only
            // its first ii entries come from this call.
            oscPoints = new_points;

        }

        return oscPoints;
    }

    /**
     * Rebases the snapshot times so the first sample sits at 0, truncates to maxDataSamples, then
     * rebuilds the trace with the generator chosen by byteName. Any name other than B:RFSUM,
     * B:CHG0 or B:BLM181 returns null. This call also sizes the scratch arrays that the generators
     * write into.
     */
    public static SnapShotData fixUpData(String byteName,
            SnapShotData data) {

        int size;
        SnapShotData fixedData = null;

        if (data == null) {
            return fixedData;
        }

        /*
         *** Allocate memory as required ***
         */
        if (new_points == null || new_points.length < maxDataSamples) {
            new_points = new double[maxDataSamples];
        }
        if (new_times == null || new_times.length < maxDataSamples) {
            new_times = new long[maxDataSamples];
        }

        /*
         *** Truncate data if over maximum **
         */
        size = (data.getSnapShotSamples() <= maxDataSamples) ? data.getSnapShotSamples() : maxDataSamples;

        double[] old_points = data.getSnapShotValues();
        long[] old_times = data.getSnapShotTimes();

        for (int i = 0; i < size; i++) {
            // For example, times 5000, 5100 and 5200 become 0, 100 and 200.
            new_times[i] = old_times[i] - old_times[0];
        }

        fixedData = new SnapShotData();

        // The rebased times go into new_times, but the values still come from the snapshot's own
        // array.
        fixedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                old_points,
                size,
                data.getSnapShotError());

        if (byteName.equals("B:RFSUM")) {
            fixedData = generateRFWaveForm(fixedData);
        } else if (byteName.equals("B:CHG0")) {
            fixedData = generateChargeWaveForm(fixedData);
        } else if (byteName.equals("B:BLM181")) {
            fixedData = generateDiodeWaveForm(fixedData);
        } else {
            fixedData = null;
        }

        return fixedData;
    }

    /**
     * Maps RF-sum samples onto cycle time. The first and last samples at or above 100 mark RF on
     * and RF off. A line through those two indices gives the time of each index, and each point of
     * an even output grid is filled by inverting that line to find its source sample. It writes
     * into new_points and new_times, so it must follow a call that sized them.
     */
    static SnapShotData generateRFWaveForm(SnapShotData data) {

        int x0;
        double x1;
        double m;
        double c;
        double rfOnTime;
        double rfOffTime;
        double time;
        int seconds;
        int size;
        int i_start;
        int i_end;
        double[] s_points;

        SnapShotData generatedData = null;

        size = data.getSnapShotSamples();
        s_points = data.getSnapShotValues();

        i_start = 0;
        i_end = size - 1;

        rfOnTime = BucketCalcsVariables.getRFOnTime();
        rfOffTime = BucketCalcsVariables.getRFOffTime();

        // Scans inward from both ends for the first and last samples at or above 100.
        while (i_start < size && s_points[i_start] < 100.) {
            ++i_start;
        }
        while (i_end > 0 && s_points[i_end] < 100.) {
            --i_end;
        }

        //
        //   compute slope & intercept from points where rf on & off
        //

        if (i_start >= i_end) {
            // With no on/off pair found, the output is all zeros on a plain k*delta_time grid.
            for (int i = 0; i < size; i++) {
                new_points[i] = 0.;
                new_times[i] = (long) (((double) i) * delta_time);
            }
        } else {
            // For example, rfOnTime 2, rfOffTime 12, i_start 0 and i_end 100 give m 0.1 and c 2,
            // so index n sits at time 0.1n + 2.
            m = (rfOffTime - rfOnTime) / ((double) (i_end - i_start));
            c = rfOffTime - m * ((double) i_end);

            for (int i = 0; i < size; i++) {
                seconds = i;
                time = ((double) seconds) * (delta_time / 1000.0);
                // Inverts the line. With delta_time 100, i = 30 gives time 3.0 and x1 = (3 -
                // 2)/0.1 = 10, so the value comes from source sample 10; indices outside 0..size-1
                // give 0.
                x1 = (time - c) / m;
                x0 = (int) x1;
                if ((x0 >= 0) && (x0 < size)) {
                    new_points[i] = s_points[x0];
                } else {
                    new_points[i] = 0;
                }
                // 1000 * time equals i * delta_time up to truncation, so this grid matches the one
                // in the zero-fill branch.
                new_times[i] = (long) (1000.0 * time);
            }
        }

        generatedData = new SnapShotData();

        generatedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                new_points,
                size,
                data.getSnapShotError());

        return generatedData;
    }

    /**
     * Uses the same inverse-line resampling as generateRFWaveForm, but the edges are the first and
     * last charge samples at or above 0.4, anchored to injTime and extTime.
     */
    static SnapShotData generateChargeWaveForm(SnapShotData data) {

        int x0;
        double x1;
        double m;
        double c;
        double injTime;
        double extTime;
        double time;
        int seconds;
        int size;
        int i_start;
        int i_end;
        double[] s_points;

        //
        //   recompute x_axis
        //

        SnapShotData generatedData = null;

        size = data.getSnapShotSamples();

        s_points = data.getSnapShotValues();

        i_start = 0;
        i_end = size - 1;

        injTime = BucketCalcsVariables.getInjTime();
        extTime = BucketCalcsVariables.getExtTime();

        while (i_start < size && s_points[i_start] < 0.4) {
            ++i_start;
        }

        while (i_end > 0 && s_points[i_end] < 0.4) {
            --i_end;
        }

        if (i_start >= i_end) {
            for (int i = 0; i < size; i++) {
                new_points[i] = 0.;
                new_times[i] = (long) (((double) i) * delta_time);
            }
        } else {
            m = (extTime - injTime) / ((double) (i_end - i_start));
            c = extTime - m * ((double) (i_end));

            for (int i = 0; i < size; i++) {
                seconds = i;
                time = ((double) seconds) * (delta_time / 1000.0);
                x1 = (time - c) / m;
                x0 = (int) x1;
                if ((x0 >= 0) && (x0 < size)) {
                    new_points[i] = s_points[x0];
                } else {
                    new_points[i] = 0;
                }
                new_times[i] = (long) (1000.0 * time);
            }
        }

        generatedData = new SnapShotData();

        generatedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                new_points,
                size,
                data.getSnapShotError());

        return generatedData;
    }

    /**
     * Applies the same resampling to the diode trace, anchored to rfOnTime and extTime. The start
     * is searched only within the first 40 samples, and the end is a falling edge found by a
     * pattern rather than by a single threshold.
     */
    static SnapShotData generateDiodeWaveForm(SnapShotData data) {

        int x0;
        double x1;
        double m;
        double c;
        double rfOnTime;
        double extTime;
        double time;
        int seconds;
        int size;
        int i_start;
        int i_end;
        double[] s_points;

        SnapShotData generatedData = null;

        size = data.getSnapShotSamples();
        s_points = data.getSnapShotValues();

        i_start = 0;
        // Starting at size - 2 keeps i_end + 1 inside the array during the edge test.
        i_end = size - 2;

        rfOnTime = BucketCalcsVariables.getRFOnTime();
        extTime = BucketCalcsVariables.getExtTime();

        // If the first 40 samples are all below 0.025, i_start stops at 40.
        while (i_start < 40 && s_points[i_start] < 0.025) {
            ++i_start;
        }

        //
        //   look for end of waveform
        //
        boolean stop_looking = false;
        // Walks down until two samples above 0.01 are followed by two below it, which leaves i_end
        // on the first low sample. The i_end > 3 guard keeps i_end - 2 in range, and if no such
        // edge is found, i_end ends at 3.
        while (i_end > 3 && !stop_looking) {
            if (
             (s_points[i_end] < 0.01)
             && (s_points[i_end + 1] < 0.01)
             && (s_points[i_end - 1] > 0.01)
             && (s_points[i_end - 2] > 0.01)
             ) {
                    stop_looking = true;
                } else {
                    --i_end;
                }
        }

        //
        //   compute slope & intercept from points where rf on & off
        //

        if (i_start >= i_end) {
            for (int i = 0; i < size; i++) {
                new_points[i] = 0.;
                new_times[i] = (long) (((double) i) * delta_time);
            }
        } else {
            m = (extTime - rfOnTime) / ((double) (i_end - i_start));
            c = extTime - m * ((double) i_end);

            for (int i = 0; i < size; i++) {
                seconds = i;
                time = ((double) seconds) * (delta_time / 1000.0);
                x1 = (time - c) / m;
                x0 = (int) x1;
                if ((x0 >= 0) && (x0 < size)) {
                    new_points[i] = s_points[x0];
                } else {
                    new_points[i] = 0;
                }
                new_times[i] = (long) (1000.0 * time);
            }
        }

        generatedData = new SnapShotData();

        generatedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                new_points,
                size,
                data.getSnapShotError());

        return generatedData;
    }

    /**
     * Returns null for null input. Otherwise it rebases the times to start at 0, truncates to
     * maxDataSamples and regularizes the timebase: fixUpTimes when expand_timebase is set,
     * otherwise fixUpPointsAverage or fixUpPointsMaximum according to average_points. Each of
     * these may finish with synthesizeWaveForm.
     */
    public static SnapShotData fixUpData(SnapShotData data) {

        int size;
        SnapShotData fixedData = null;

        if (data == null) {
            return fixedData;
        }

        /*
         *** Allocate memory as required ***
         */
        if (new_points == null || new_points.length < maxDataSamples) {
            new_points = new double[maxDataSamples];
        }
        if (new_times == null || new_times.length < maxDataSamples) {
            new_times = new long[maxDataSamples];
        }

        /*
         *** Truncate data if over maximum **
         */
        size = (data.getSnapShotSamples() <= maxDataSamples) ? data.getSnapShotSamples() : maxDataSamples;

        double[] old_points = data.getSnapShotValues();
        long[] old_times = data.getSnapShotTimes();

        for (int i = 0; i < size; i++) {
            new_times[i] = old_times[i] - old_times[0];
        }

        fixedData = new SnapShotData();

        fixedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                old_points,
                size,
                data.getSnapShotError());

        if (expand_timebase) {
            fixedData = fixUpTimes(fixedData);
        } else if (average_points) {
            fixedData = fixUpPointsAverage(fixedData);
        } else {
            fixedData = fixUpPointsMaximum(fixedData);
        }

        return fixedData;
    }

    /**
     * Replaces the sample times with m*index + c from a regression, turning jittered or repeated
     * timestamps into an evenly increasing sequence; the values are kept as they are.
     */
    static SnapShotData fixUpTimes(SnapShotData data) {

        double sumx, sumy, sumxy, sumx2;
        double Dy, Dx, m, c, time;
        int seconds;
        int a_start;
        int a_end;
        int size;

        double[] s_points;
        long[] s_times;
        SnapShotData fixedData = null;

        size = data.getSnapShotSamples();
        s_points = data.getSnapShotValues();
        s_times = data.getSnapShotTimes();

        // For example, size 8 fits indices 2 to 5, so n = a_end - a_start = 4. The fit needs at
        // least two indices, which holds from size 3 up.
        a_start = size / 4;
        a_end = 3 * size / 4;

        sumx = sumy = sumxy = sumx2 = 0.;

        // least-squares fit of time against sample index over the middle half
        for (int k = a_start; k < a_end; k++) {
            seconds = k;
            // Times are divided by 1000 for the fit and multiplied back by 1000 when written.
            time = ((double) s_times[k]) / 1000.0;
            Dx = (double) seconds;
            Dy = time;
            sumx += Dx;
            sumy += Dy;
            sumxy += Dx * Dy;
            sumx2 += Dx * Dx;
        }

        // Least-squares slope and intercept: m = (n*Sxy - Sx*Sy)/(n*Sxx - Sx^2) and c = (Sy -
        // m*Sx)/n.
        m = (a_end - a_start) * sumxy - sumx * sumy;
        m /= (a_end - a_start) * sumx2 - sumx * sumx;

        c = sumy - m * sumx;
        c /= (a_end - a_start);

        for (int i = 0; i < size; i++) {
            seconds = i;
            // The fit is extrapolated over every index, including the outer quarters that it did
            // not use.
            time = m * ((double) seconds) + c;
            new_times[i] = (long) (time * 1000.0);
        }

        fixedData = new SnapShotData();

        fixedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                s_points,
                size,
                data.getSnapShotError());

        if (synthesize) {
            fixedData = synthesizeWaveForm(fixedData);
        }

        return fixedData;
    }

    /**
     * Merges each sample whose time is not greater than the previous sample's time into the
     * current point, keeping the largest value and clamping negatives to 0. For example, times 0,
     * 0, 100 with values 1, 3, 2 give points 3 and 2 at times 0 and 100.
     */
    static SnapShotData fixUpPointsMaximum(SnapShotData data) {

        long nt, ot;
        double py, max;
        int npn, size;
        double[] s_points;
        long[] s_times;
        SnapShotData fixedData = null;

        size = data.getSnapShotSamples();
        s_points = data.getSnapShotValues();
        s_times = data.getSnapShotTimes();

        // The -999999 sentinel makes the first sample, whose rebased time is 0, open the first
        // bucket, so npn is valid before any merge.
        nt = -999999;
        py = -999999.0;
        npn = -1;
        max = 0.0;

        for (int i = 0; i < size; i++) {
            max = py;
            ot = nt;
            py = s_points[i];
            nt = s_times[i];

            if (py < 0.) {
                py = 0;
            }
            if (nt > ot) {
                ++npn;
                new_points[npn] = py;
                new_times[npn] = nt;
            } else {
                if (py > new_points[npn]) {
                    new_points[npn] = py;
                }
            }
        }

        // npn was the last index written; incrementing it turns it into the point count.
        ++npn;

        fixedData = new SnapShotData();

        fixedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                new_points,
                npn,
                data.getSnapShotError());

        if (synthesize) {
            fixedData = synthesizeWaveForm(fixedData);
        }

        return fixedData;
    }

    /**
     * Uses the same bucketing as fixUpPointsMaximum, but each bucket holds the running mean of its
     * positive values, and zeros, including clamped negatives, do not count. For example, times 0,
     * 0, 0 with values 2, -1, 4 give 2 (tot 1), skip the clamped 0, then give (2*1 + 4)/2 = 3.
     */
    static SnapShotData fixUpPointsAverage(SnapShotData data) {

        long nt, ot;
        double py, tot;
        int npn, size;
        double[] s_points;
        long[] s_times;
        SnapShotData fixedData = null;

        size = data.getSnapShotSamples();
        s_points = data.getSnapShotValues();
        s_times = data.getSnapShotTimes();

        nt = -999999;
        py = -999999.0;
        npn = -1;
        tot = 0.0;

        for (int i = 0; i < size; i++) {
            ot = nt;
            nt = s_times[i];
            py = s_points[i];

            if (py < 0.) {
                py = 0;
            }

            if (nt > ot) {
                ++npn;
                new_points[npn] = py;
                new_times[npn] = nt;
                // tot is 0 when the opening value is 0, so the first later positive value replaces
                // it outright: (0*0 + py)/1.
                if (py > 0.) {
                    tot = 1.;
                } else {
                    tot = 0.;
                }
            } else {
                if (py > 0.) {
                    new_points[npn] = (new_points[npn] * tot + py) / (tot + 1.);
                    ++tot;
                }
            }
        }

        ++npn;

        fixedData = new SnapShotData();

        fixedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                new_points,
                npn,
                data.getSnapShotError());

        if (synthesize) {
            fixedData = synthesizeWaveForm(fixedData);
        }

        return fixedData;
    }

    /**
     * Finds the segment index i with x[i] <= t <= x[i+1], starting at i_start so that a rising t
     * never rescans earlier segments. When t lies before x[i_start] or after the final x, it
     * returns the last index, which the caller treats as out of range.
     */
    static int findInterval(int i_start, double t, Profile sp) {

        int nt = sp.x.length - 1;

        //  check end conditions
        if (t < sp.x[i_start] || t > sp.x[nt]) {
            return nt;
        }

        while (i_start < nt && (!(t >= sp.x[i_start]) || !(t <= sp.x[i_start + 1]))) {
            if (i_start < nt) {
                ++i_start;
            } else {
                break;
            }
        }

        return i_start;
    }

    /**
     * Resamples a trace onto the even grid 0, delta_time, 2*delta_time and so on, up to its last
     * sample time, interpolating linearly between neighbouring samples. Grid points that fall
     * outside the sampled span are set to 0.
     */
    static SnapShotData synthesizeWaveForm(SnapShotData data) {

        double x;
        int j_start;
        int interval;
        int last;
        double x0, x1;
        int size;
        double[] s_points;
        long[] s_times;
        Profile sp;
        SnapShotData fixedData = null;

        size = (data.getSnapShotSamples() <= maxDataSamples)
                ? data.getSnapShotSamples()
                : maxDataSamples;

        s_points = data.getSnapShotValues();
        s_times = data.getSnapShotTimes();

        sp = new Profile(size);

        last = size - 1;

        double m = 0.0;
        double c = 0.0;
        x1 = 0.0;

        // piecewise linear segments between consecutive samples
        for (int i = 0; i < last; i++) {
            // Each segment stores its start time with a slope and intercept in absolute time, so
            // the value at x is simply m*x + c.
            x0 = s_times[i];
            x1 = s_times[i + 1];
            m = (s_points[i + 1] - s_points[i]) / (x1 - x0);
            c = s_points[i] - m * x0;

            sp.x[i] = x0;
            sp.m[i] = m;
            sp.c[i] = c;
        }

        // The last entry repeats the final segment with x set to the final time, closing the range
        // that findInterval checks against.
        sp.x[last] = x1;
        sp.m[last] = m;
        sp.c[last] = c;

        // For example, a last time of 1000 and delta_time 100 give 11 grid points from 0 to 1000,
        // capped at maxDataSamples.
        size = ((int) (x1 / delta_time)) + 1;

        if (size > maxDataSamples) {
            size = maxDataSamples;
        }

        x = 0.0;
        j_start = 0;

        // All input has already been read into the Profile, so this loop can overwrite new_points
        // and new_times even when the input came from them.
        for (int j = 0; j < size; j++) {
            interval = findInterval(j_start, x, sp);
            if (interval >= last) {
                new_points[j] = 0.0;
            } else {
                new_points[j] = sp.m[interval] * x + sp.c[interval];
                // Keeping j_start at the last hit lets the next, larger x continue the search from
                // there.
                j_start = interval;
            }
            new_times[j] = (long) x;
            x += delta_time;
        }

        fixedData = new SnapShotData();

        fixedData.setSnapShotData(data.getSnapShotTimeStamp(),
                new_times,
                new_points,
                size,
                data.getSnapShotError());

        return fixedData;
    }
}
