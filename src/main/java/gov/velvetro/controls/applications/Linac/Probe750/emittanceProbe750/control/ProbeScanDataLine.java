/*
 * Holds one measurement: the probe position, the beam current and a copy of the wire values made
 * at construction.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control;

public class ProbeScanDataLine {
    private double probePosition, beamCurrent;
    private double [] wireValues;

    public ProbeScanDataLine(double pp, double bc, double [] wv) {
        probePosition = pp;
        beamCurrent = bc;
        wireValues = new double [wv.length];
        for(int i=0; i<numWires(); i++) {
            wireValues[i] = wv[i];
        }
    }
    public int numWires() {
        return wireValues.length;
    }

    public double getProbePosition() {
        return probePosition;
    }

    public double getBeamCurrent() {
        return beamCurrent;
    }

    /**
     * Returns the internal array, so a caller's writes change this row.
     */
    public double[] getWireValues() {
        return wireValues;
    }

}
