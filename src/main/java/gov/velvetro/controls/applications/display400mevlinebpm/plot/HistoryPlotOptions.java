package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings of the history plots: how many pulses are shown, which pulse is the current one, how
 * many pulses are skipped between points, and the most time points kept.
 */
public class HistoryPlotOptions implements Cloneable {
	private int numPulses = 1;
	private int pulseNumber = 0;
	private int pulsesSkip = 0;
	private int maxTimePoints = 1000;
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) l.stateChanged(e);
	}

	public int getNumPulses() {
		return numPulses;
	}

	public void setNumPulses(int numPulses) {
		this.numPulses = numPulses;
		fireStateChanged();
	}

	public int getPulseNumber() {
		return pulseNumber;
	}

	public void setPulseNumber(int pulseNumber) {
		this.pulseNumber = pulseNumber;
		fireStateChanged();
	}

	public int getPulsesSkip() {
		return pulsesSkip;
	}

	public void setPulsesSkip(int pulsesSkip) {
		this.pulsesSkip = pulsesSkip;
		fireStateChanged();
	}

	public int getMaxTimePoints() {
		return maxTimePoints;
	}

	public void setMaxTimePoints(int maxTimePoints) {
		this.maxTimePoints = maxTimePoints;
		fireStateChanged();
	}

	// the int fields are copied; the clone starts with its own empty listener list
	public Object clone() {
		try {
			HistoryPlotOptions copy = (HistoryPlotOptions) super.clone();
			copy.listeners = new ArrayList<ChangeListener>();
			return copy;
		}
		catch (CloneNotSupportedException ex) {
			return null;
		}
	}
}
