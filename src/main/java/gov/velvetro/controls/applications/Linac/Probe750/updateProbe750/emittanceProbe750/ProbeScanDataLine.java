/*
 * One recorded scan point, holding the probe position, the beam current and its own copy of the
 * wire values, taken at construction.
 */
package gov.velvetro.controls.applications.Linac.Probe750.updateProbe750.emittanceProbe750;

public class ProbeScanDataLine {

	private double probePosition;
	private double beamCurrent;
	private double[] wireValues;
	
	public ProbeScanDataLine(double probePosition, double beamCurrent, double[] wireValues) {

		this.probePosition = probePosition;
		this.beamCurrent = beamCurrent;
		this.wireValues = new double[wireValues.length];
		for (int i = 0; i < this.numWires(); i++) {
			this.wireValues[i] = wireValues[i];
		}
		
	}

	public int numWires() {
		return this.wireValues.length;
	}
	
	public double getProbePosition() {
		return probePosition;
	}
	public double getBeamCurrent() {
		return beamCurrent;
	}
	/**
	 * Returns the stored array itself, so writes through it change this line.
	 */
	public double[] getWireValues() {
		return wireValues;
	}
	
	
	
}
