/*
 * Reads a magnet-move file into kick data and checks the closed orbit BoosterOrbit computes
 * against the standard closed-orbit sum. It also checks that move and BPM files whose last line
 * has no line break are read in full. Each file is a temporary one, deleted in finally once
 * parsed, whether or not parsing succeeds.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class BoosterOrbitTest {

    @Test
    public void horizontalMoveOfOneMagnetKicksTheOrbit() throws Exception {
        // move file line: move, period, magnet, end, correction (mm), mode (1 = horizontal)
        File moves = File.createTempFile("moves", ".txt");
        try (FileWriter w = new FileWriter(moves)) {
            w.write("C one move\n1 5 1 1 2.0 1\n");
        }
        MagnetData kicks;
        try {
            kicks = new MagnetData(Period.HORIZONTAL, moves.getPath());
        } finally {
            moves.delete();
        }
        // Period 5 lands in row 4, and the 2.0 mm correction is stored as 0.002; the magnet
        // displacement is half of that, 0.001.
        assertEquals(0.002, kicks.bpmCorrection[4][Period.LONG], 1e-15);
        assertEquals(0.001, kicks.magnetDisplacement[4][0], 1e-15);
        Period booster = new Period(Period.HORIZONTAL);
        // There is one kick entry for each segment of element 1.
        assertEquals(booster.elements[1].numberSegments, kicks.kickEntries);
        assertEquals(4, kicks.kickPeriod[0]);
        assertEquals(1, kicks.kickElement[0]);

        // as main does: the closed orbit for the tune 6.75
        Twiss twiss = new Twiss(Period.HORIZONTAL, 6.75);
        BoosterOrbit orbit = new BoosterOrbit(twiss, kicks);
        double sum = 0;
        for (int k = 0; k < kicks.kickEntries; k++) {
            // The closed orbit at kick 0 sums theta_k·sqrt(beta_0·beta_k)·cos(|psi_k − psi_0| −
            // πQ) and divides by 2·sin(πQ), with Q = 6.75.
            sum += kicks.kickAngle[k] * Math.sqrt(twiss.betaArray[4][1][0] * twiss.betaArray[4][1][k])
                    * Math.cos(Math.abs(twiss.psiArray[4][1][k] - twiss.psiArray[4][1][0]) - Math.PI * 6.75);
        }
        assertEquals(sum / (2 * Math.sin(Math.PI * 6.75)), orbit.orbitDisplacement[4][1][0], 1e-12);
        // Requiring a non-zero orbit keeps the comparison above from passing with both sides zero.
        assertTrue(orbit.orbitDisplacement[4][1][0] != 0.0);
    }

    @Test
    public void lastMoveWithoutLineBreakIsRead() throws Exception {
        File moves = File.createTempFile("moves", ".txt");
        try (FileWriter w = new FileWriter(moves)) {
            w.write("1 5 1 1 2.0 1");
        }
        MagnetData kicks;
        try {
            kicks = new MagnetData(Period.HORIZONTAL, moves.getPath());
        } finally {
            moves.delete();
        }
        assertEquals(0.002, kicks.bpmCorrection[4][Period.LONG], 1e-15);
    }

    @Test
    public void lastBpmValueWithoutLineBreakIsRead() throws Exception {
        File orbit = File.createTempFile("orbit", ".txt");
        try (FileWriter w = new FileWriter(orbit)) {
            for (int i = 1; i < 96; i++) {
                w.write(i + "\n");
            }
            // The 96th value has no line break after it; it must still be read, and it lands at
            // bpmData[1][1][23].
            w.write("96");
        }
        BPMData bpm;
        try {
            bpm = new BPMData(orbit.getPath());
        } finally {
            orbit.delete();
        }
        assertEquals(96.0, bpm.bpmData[1][1][23], 0.0);
    }
}
