package gov.velvetro.controls.applications.display400mevlinebpm.plot;

/**
 * Settings of the history plots: how many pulses are shown, which pulse is the current one, how
 * many pulses are skipped between points, and the most time points kept.
 */
public class HistoryPlotOptions implements Cloneable {
	private int numPulses = 1;
	private int pulseNumber = 0;
	private int pulsesSkip = 0;
	private int maxTimePoints = 1000;

	public int getNumPulses() {
		return numPulses;
	}

	public void setNumPulses(int numPulses) {
		this.numPulses = numPulses;
	}

	public int getPulseNumber() {
		return pulseNumber;
	}

	public void setPulseNumber(int pulseNumber) {
		this.pulseNumber = pulseNumber;
	}

	public int getPulsesSkip() {
		return pulsesSkip;
	}

	public void setPulsesSkip(int pulsesSkip) {
		this.pulsesSkip = pulsesSkip;
	}

	public int getMaxTimePoints() {
		return maxTimePoints;
	}

	public void setMaxTimePoints(int maxTimePoints) {
		this.maxTimePoints = maxTimePoints;
	}

	// all fields are ints, so the shallow copy is complete
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException ex) {
			return null;
		}
	}
}
