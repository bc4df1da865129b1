/*
 * Tracks a round beam (beta 10 m, alpha 0, emittance 1e-6 in both planes) with
 * BeamLine.transportBeam through a drift, a quad and a zero-angle bend. The widths are checked
 * against closed-form optics. The list that comes back holds the starting PhaseSpace and then one
 * per element, each with its station. A further test sets the normalized emittance before the
 * momentum.
 */
package gov.velvetro.controls.applications.beamline;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class BeamLineTest {

    /** The beam as BeamLineDBUtility loads it, carried through a drift and a quad as SimpleOptics plots it. */
    private static PhaseSpace beam() {
        PhaseSpace beam = new PhaseSpace();
        beam.setTwiss(10.0, 0.0, 10.0, 0.0);
        beam.setDispersion(0.0, 0.0, 0.0, 0.0);
        beam.setEmittancePhysical(1.0e-6, 1.0e-6);
        beam.setDeltaP(0.0);
        beam.setMass(0.938272);
        beam.setMomentum(8.889);
        beam.initializeSigma();
        return beam;
    }

    @Test
    public void driftGrowsTheBeamAsBetaOfS() {
        BeamLine line = new BeamLine("test", 0.938272, 8.0);
        line.add(new Drift("D1", 10.0));
        List<PhaseSpace> sigmas = line.transportBeam(beam());
        // The list holds one entry for the start and one for each element, so a single drift gives
        // 2.
        assertEquals(2, sigmas.size());
        // The width is sqrt(emittance * beta) = sqrt(1e-6 * 10) = sqrt(1e-5).
        assertEquals(Math.sqrt(1.0e-5), sigmas.get(0).getWidthX(), 1e-12);
        // beta(s) = beta0 + s^2/beta0 = 10 + 100/10 = 20 m
        assertEquals(Math.sqrt(2.0e-5), sigmas.get(1).getWidthX(), 1e-12);
        assertEquals(10.0, sigmas.get(1).getStation(), 0.0);
    }

    @Test
    public void normalizedEmittanceSetBeforeMomentumIsKept() {
        PhaseSpace beam = new PhaseSpace();
        beam.setTwiss(10.0, 0.0, 10.0, 0.0);
        double norm = 6 * 1.0e-6 * 8.889 / 0.938272;
        beam.setEmittanceNormalized(norm, norm);
        beam.setMomentum(8.889);
        // Setting the momentum afterwards leaves the stored normalized value exactly as it was.
        assertEquals(norm, beam.getEmittanceXNormalized(), 0.0);
        assertEquals(Math.sqrt(1.0e-5), beam.getWidthX(), 1e-12);
    }

    @Test
    public void quadFocusesOnePlaneAndDefocusesTheOther() {
        BeamLine line = new BeamLine("test", 0.938272, 8.0);
        line.add(new Quad("Q1", 1.0, 0.5));
        List<PhaseSpace> sigmas = line.transportBeam(beam());
        PhaseSpace end = sigmas.get(1);
        // The phase advance over the unit length is sqrt(0.5). The focusing plane uses cos and
        // sin, and the defocusing plane uses cosh and sinh.
        double k = Math.sqrt(0.5);
        double cx = Math.cos(k), sx = Math.sin(k) / k;
        double ch = Math.cosh(k), sh = Math.sinh(k) / k;
        // sigma11 = eps (C^2 beta + S^2 gamma), gamma = 0.1
        assertEquals(Math.sqrt(1.0e-6 * (cx * cx * 10 + sx * sx * 0.1)), end.getWidthX(), 1e-12);
        assertEquals(Math.sqrt(1.0e-6 * (ch * ch * 10 + sh * sh * 0.1)), end.getWidthY(), 1e-12);
    }

    @Test
    public void bendAtZeroAngleIsADrift() {
        BeamLine line = new BeamLine("test", 0.938272, 8.0);
        line.add(new RBend("B1", 10.0, 0.0));
        PhaseSpace end = line.transportBeam(beam()).get(1);
        // A 10 m bend at zero angle gives the same width as the 10 m drift: beta grows to 20 m, so
        // the width is sqrt(2e-5).
        assertEquals(Math.sqrt(2.0e-5), end.getWidthX(), 1e-12);
        assertEquals(10.0, end.getStation(), 0.0);
    }
}
