/*
 * Builds a test chart of 500 points covering the last five hours (30 × 10 × 60 × 1000 = 18,000,000
 * ms). Each value is the previous one plus a random amount, so the curve only rises.
 */
package gov.velvetro.controls.applications.LinacBPM;

import java.awt.Color;

public class TestChart
extends ChartWrapper {

    private static final long serialVersionUID = -7669400742006321729L;

    public TestChart(String title) {
        super(title);

        long[] x = new long[500];
        double[] y = new double[x.length];
        
        long endTime = System.currentTimeMillis();
        long startTime = endTime - 30 * 10 * 60 * 1000L;
        double lastValue = Math.random();

        for (int i = 0; i < x.length; i++) {
            // The step is 18,000,000 / 500 = 36,000 ms, so the last point falls 36 seconds before
            // endTime.
            x[i] = startTime + i * (endTime - startTime) / x.length;
            // Math.random returns a value in [0, 1), so each y is at least the previous one.
            y[i] = lastValue + Math.random();
            lastValue = y[i];
            
        }

        addData("Test Random Data",
                x, y,
                Color.green, 2,
                1, -5, 5);
        
    }

}
