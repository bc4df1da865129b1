/*
 * Checks the frequencies FindPeaks derives from the extrema of a sampled curve, written into the
 * array f. A steadily rising ramp gives zero from both calcFrequencies and freqCalculation.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.utilities;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

public class FindPeaksTest {

    @Test
    public void aRampGivesNoFrequencies() {
        // a ramp: its foot and its top are the only two extrema
        double[] y = { 0, 1, 2, 3, 4, 4 };
        Point2D.Double[] points = new Point2D.Double[y.length];
        for (int i = 0; i < y.length; i++) points[i] = new Point2D.Double(i, y[i]);
        Point2D.Double[] f = new Point2D.Double[y.length];
        FindPeaks.calcFrequencies(1.0, points, f);
        assertEquals(0.0, f[3].y, 0.0);
        FindPeaks.freqCalculation(1.0, points, f);
        assertEquals(0.0, f[3].y, 0.0);
    }

    @Test
    public void nodesNearBothEndsGetTheirFrequency() {
        // extrema at 0, 2, 4, 6: one peak-to-peak distance of 4 samples, its node at 4
        double[] y = { 0, 1, 2, 1, 0, 1, 2, 2 };
        Point2D.Double[] points = new Point2D.Double[y.length];
        for (int i = 0; i < y.length; i++) points[i] = new Point2D.Double(i, y[i]);
        Point2D.Double[] f = new Point2D.Double[y.length];
        FindPeaks.calcFrequencies(8.0, points, f);
        // The node of the span from extremum 2 to extremum 6, at sample 4, is stored in f[0].x.
        assertEquals(4.0, f[0].x, 0.0);
        // The expected value is 8 divided by the 4-sample distance and by 21, about 0.0952.
        assertEquals(8.0 / 4 / 21, f[0].y, 1e-12);
    }
}
