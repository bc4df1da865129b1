package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BucketCalculationsTest {

    @Test
    public void rampRunsFromInjectionToExtractionEnergy() {
        double bdot = BucketCalcsVariables.getBDotTime();
        // 400 MeV and 8 GeV kinetic energy of a proton: gamma = 1 + T/938.2592
        assertEquals(1.42632, BucketCalculations.gamma(BucketCalculations.momentum(bdot)), 1e-5);
        assertEquals(9.52643, BucketCalculations.gamma(BucketCalculations.momentum(bdot + 1000.0 / 30.0)), 1e-5);
        // no acceleration at the ends of the 15 Hz ramp
        assertEquals(0.0, BucketCalculations.accelVolts(bdot), 1e-9);
    }

    @Test
    public void stationaryBucketSpansOneRfPeriod() {
        double f = 37.87;
        // half-length in ns of a bucket with no accelerating voltage: 1000/f
        assertEquals(1000.0 / f, BucketCalculations.bucketLength(1000.0, 0.0, f), 1e-6);
        double area = BucketCalculations.bucketArea(1000.0, 0.0, 954.26, 0.1, f);
        assertEquals(Math.sqrt(954.26e6 * 1.0e6 / (2 * Math.PI * 84 * 0.1)) * 8.0 / (Math.PI * f * 1.0e6), area, 1e-12);
        // a bunch as long as the bucket fills it
        assertEquals(1.0016 * area, BucketCalculations.bucketLengthToArea(13.2, 13.2, area), 1e-12);
    }
}
