/*
 * Feeds 1 to 10 into PointStatistics. The squared deviations from the mean 5.5 sum to 82.5, so the
 * sample deviation is sqrt(82.5 / 9). After reset, the mean and the deviation read 0.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PointStatisticsTest {

    @Test
    public void runningMomentsOfOneToTen() {
        PointStatistics s = new PointStatistics();
        for (int i = 1; i <= 10; i++) {
            s.addPoint(i);
        }
        assertEquals(10, s.getNumber().intValue());
        assertEquals(5.5, s.getAverage(), 1e-12);
        assertEquals(Math.sqrt(82.5 / 9), s.getStdDev(), 1e-12);
        // The cubed deviations cancel for a set that is symmetric about its mean.
        assertEquals(0.0, s.getCubeSum(), 1e-9);
        s.reset();
        assertEquals(0.0, s.getAverage(), 0.0);
        assertEquals(0.0, s.getStdDev(), 0.0);
    }
}
