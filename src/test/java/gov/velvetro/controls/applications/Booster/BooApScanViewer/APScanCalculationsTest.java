package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class APScanCalculationsTest {

    private static final double[] X = { 0.0, 10.0, 20.0 };
    private static final double[] Y = { -5.0, 5.0 };
    // intensity in percent, [x][y]
    private static final double[][] Z = { { 0.0, 20.0 }, { 40.0, 100.0 }, { 5.0, 60.0 } };

    @Test
    public void interpolationKeepsGridPointsAndFillsBetween() {
        APScanInterpolate in = new APScanInterpolate(5, X, Y, Z);
        assertEquals(11, in.xBins());
        assertEquals(6, in.yBins());
        assertArrayEquals(new double[] { 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20 }, in.getXvals(), 1e-12);
        assertEquals(100.0, in.scanData(5, 5), 1e-12);        // grid point (10, 5)
        assertEquals(40.0, in.scanData(5, 0), 1e-12);         // grid point (10, -5)
        assertEquals(20.0, in.scanData(0, 5), 1e-12);
        // 2/5 of the way from (0,-5)=0 to (10,-5)=40 gives 16
        assertEquals(16.0, in.scanData(2, 0), 1e-12);
        // below the cut the value is 0
        assertEquals(0.0, in.scanDataCut(20, 2, 0), 1e-12);
        assertEquals(100.0, in.scanDataCut(20, 5, 5), 1e-12);
    }

    @Test
    public void oneInterpolationPointGivesTheGridBack() {
        APScanInterpolate in = new APScanInterpolate(1, X, Y, Z);
        assertEquals(3, in.xBins());
        assertEquals(2, in.yBins());
        assertEquals(60.0, in.scanData(2, 1), 1e-12);
    }

    @Test
    public void statisticsOfTheRegionAboveTheCut() {
        // cut 30 keeps (10,-5)=40, (10,5)=100, (20,5)=60
        APScanStatistics s = new APScanStatistics(true, 30, X, Y, Z);
        assertEquals(10.0, s.getXLowerBound(), 1e-12);
        assertEquals(20.0, s.getXUpperBound(), 1e-12);
        assertEquals(-5.0, s.getYLowerBound(), 1e-12);
        assertEquals(5.0, s.getYUpperBound(), 1e-12);
        assertEquals(10.0, s.getXAperture(), 1e-12);
        assertEquals(10.0, s.getYAperture(), 1e-12);
        assertEquals((40 * 10 + 100 * 10 + 60 * 20) / 200.0, s.getXCenter(), 1e-12);
        assertEquals((40 * -5 + 100 * 5 + 60 * 5) / 200.0, s.getYCenter(), 1e-12);
        assertEquals(25.0 / APScanStatistics.BETA_X_LONG, s.getXAcceptance(), 1e-12);
        assertEquals(25.0 / APScanStatistics.BETA_Y_LONG, s.getYAcceptance(), 1e-12);
        APScanStatistics shortSection = new APScanStatistics(false, 30, X, Y, Z);
        assertEquals(25.0 / APScanStatistics.BETA_X_SHORT, shortSection.getXAcceptance(), 1e-12);
    }
}
