package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;

import java.util.Date;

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

    @Test
    public void injectionBucketUsesTheRfFrequencyOf400MeVProtons() {
        // one sample at the BDot time (1964 us): no accelerating voltage, RF sum 1017 - 17 V offset
        double bdot = BucketCalcsVariables.getBDotTime();
        SnapShotData rf = new SnapShotData(), charge = new SnapShotData(), bunchLen = new SnapShotData();
        rf.setSnapShotData(new Date(), new long[]{1964}, new double[]{1017.0}, 1, 0);
        charge.setSnapShotData(new Date(), new long[]{1964}, new double[]{0.0}, 1, 0);
        bunchLen.setSnapShotData(new Date(), new long[]{1964}, new double[]{0.0}, 1, 0);
        BucketCalculations.calcBucketDevices(rf, charge, bunchLen);
        double p = BucketCalculations.momentum(bdot);
        double eta = BucketCalculations.eta(BucketCalculations.gamma(p),
                BucketCalculations.gamma_t(BucketCalcsVariables.getTransitionGateTime()));
        // 400 MeV protons (beta 0.713) at harmonic 84 of the Booster: 37.87 MHz
        double area = BucketCalculations.bucketArea(1000.0, 0.0, p, eta, 37.87);
        assertEquals(area, BucketCalculations.get_bucketDevice(BucketCalculations.BUCK_AREA_INDEX)[0], area * 1e-3);
    }
}
