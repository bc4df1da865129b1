/*
 * Converts a sampled Y(X) series into a magnitude spectrum in decibels against a frequency axis in
 * hertz. It cuts the sample count to a power of two, runs FourierTransforms.rdft on the Y array in
 * place, turns the packed result into harmonic magnitudes, scales them so the largest is 0 dB, and
 * builds the X axis from the sample span.
 */
package gov.velvetro.controls.tools.math.functionals;

import gov.velvetro.controls.tools.math.FourierTransforms;

public class RealDiscreteFourierTransformPowerInDB extends FunctionalAdapter {
    /**
     * Transformation for Spectral Data
     *
     * @param data data to transformedy, i.e. y = f(x)
     */
    @Override
    public void transform(Basic1DData data) {
        double max, min, x;
        int n = data.data[1].length;
        int intPow = 0;

        // Counts the bits of the length, so 1 << (intPow-1) is the largest power of two not above
        // it; 200 samples give 128.
        while ((n != 0) && (intPow < 32)) {
            n >>= 1;
            intPow++;
        }
        n = (1 << (intPow - 1));

        if (n < data.data[1].length) {
            System.out.println("Truncate number to " + n + " (was " + data.data[1].length + ")");
        }
        int m = n + 2;
        // rdft overwrites data[1] in place, so the original Y values are gone from here on; only
        // the first n are passed.
        FourierTransforms.rdft(n, 1, data.data[1]);

        double newData[] = new double[m / 2];
        double[] xScale = new double[m / 2];

        newData[0] = Math.sqrt(data.data[1][0] * data.data[1][0]);
        max = newData[0];
        min = newData[0];

        // The result is read as packed pairs: slots 2i and 2i+1 are the real and imaginary parts
        // of harmonic i, and slot 0 is the zero-frequency term.
        for (int i = 1; i < n / 2; i++) {
            newData[i] = Math.sqrt(data.data[1][2 * i] * data.data[1][2 * i] + data.data[1][2 * i + 1] * data.data[1][2 * i + 1]);
            if (newData[i] > max) {
                max = newData[i];
            }
            if (newData[i] < min) {
                min = newData[i];
            }
            // max is tracked on linear magnitudes and logged once below.
            newData[i] = Math.log(newData[i]);
        }
        x = Math.sqrt(data.data[1][1] * data.data[1][1]); //highest harmonic, stored at n / 2
        newData[0] = Math.log(newData[0]);

        if (x > max) {
            max = x;
        }
        if (x < min) {
            min = x;
        }
        newData[n / 2] = Math.log(x);

        max = Math.log(max);
        min = Math.log(min / 2.) - max;

        for (int i = 0; i < m / 2; i++) {
            // Subtracting ln(max) and multiplying by 20/ln 10 gives dB relative to the peak, so
            // the largest harmonic is 0 dB; a zero magnitude gives -Infinity.
            newData[i] = 20 * (newData[i] - max) / Math.log(10.);
        }
        x = data.data[0][n - 1] - data.data[0][0];
        // Scaling the span by 0.001 gives seconds when X is in milliseconds; X 0..127 gives 0.127
        // s and a step of about 7.87 Hz.
        x *= 0.001;     //Sec
        x = 1. / x;     //1./sec == Hz
        for (int i = 0; i < m / 2; i++) {
            xScale[i] = i * x;

        }

        data.data[0] = xScale;
        data.data[1] = newData;
        data.xData = xScale;
        data.yData = newData;
        data.unitsX = "Hertz";
        data.unitsY = "dB";

        if (getNext() != null) {
            getNext().transform(data);
        }
    }

    @Override
    public String getXUnits(String unitsX) {
        return "Hertz";
    }

    @Override
    public String getYUnits(String unitsY) {
        return "dB";
    }

    /**
     * Demo: one period of cos+sin over N samples 1 ms apart, given and printed as (x, y) pairs,
     * four values per line.
     */
    public static void main(String[] args) {
        // Without an argument the demo uses 128 samples.
        int N = 128;
        if (args.length < 1) {
        } else {
            N = new Integer(args[0]);
        }

        double[] array = new double[2 * N];
        double step = 2 * Math.PI / N;

        for (int i = 0; i < N; i++) {
            array[2 * i] = i;
            array[2 * i + 1] = Math.cos(i * step) + Math.sin(i * step);
        }
        RealDiscreteFourierTransformPowerInDB dft = new RealDiscreteFourierTransformPowerInDB();
        double[] res = dft.transform(array);
        for (int i = 0; i < res.length; i += 4) {
            for (int j = 0; j < 4 && i + j < res.length; j++) {
                System.out.print("" + res[i + j] + "  ");
            }
            System.out.println();
        }

    }

    @Override
    public String toString() {
        return "Real Discrete Fourier Transform in dB";
    }
}
