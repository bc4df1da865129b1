package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Represent the plot limits
 * at 400 MeV line BPM
 */
public class PlotLimits400Mev implements Cloneable {

	// limits for the horizontal axis in position plot
	private double horzMin;
	private double horzMax;

	// limits for the vertical axis in position plot
	private double vertMin;
	private double vertMax;

	// limits for the intensity plot
	private double intensityMin;
	private double intensityMax;

	// limits for the loss plot
	private double lossMin;
	private double lossMax;

	// max for the loss bar plot
	private double lossBarDisplayMax;

	// limits for the Time Plot graphs
	private double timePlotTimeMin;
	private double timePlotTimeMax;
	
	// limits for the Booster Efficiency Plot graphs
	private double boosterEffPlotMin;
	private double boosterEffPlotMax;
	
	/**
	 * List that keeps track of the registered listeners
	 */
	protected EventListenerList listenerList;

	/**
	 * Constructor
	 */
	public PlotLimits400Mev() {
		// default values
		horzMin = -40.0;
		horzMax = 40.0;
		vertMin = -40.0;
		vertMax = 40.0;
		intensityMin = -1.0;
		intensityMax = 1.0;
		lossMin = 0.0;
		lossMax = 0.1;
		lossBarDisplayMax = 1.0;
		timePlotTimeMin = 0.0;
		timePlotTimeMax = 21.6;
		boosterEffPlotMin = 50.0;
		boosterEffPlotMax = 100.0;
 
		listenerList = new EventListenerList();
	}

	/**
	 * Get horz min
	 * @return
	 */
	public double getHorzMin() {
		return horzMin;
	}

	/**
	 * Set horz min
	 * @param min horz min
	 */
	public void setHorzMin( double min) {
		horzMin = min;
		fireStateChanged();
	}

	/**
	 * Get horz max
	 * @return
	 */
	public double getHorzMax() {
		return horzMax;
	}

	/**
	 * Set horz max
	 * @param max horz max
	 */
	public void setHorzMax( double max) {
		horzMax = max;
		fireStateChanged();
	}

	/**
	 * Get vert min
	 * @return
	 */
	public double getVertMin() {
		return vertMin;
	}

	/**
	 * Set vert min
	 * @param min vert min
	 */
	public void setVertMin( double min) {
		vertMin = min;
		fireStateChanged();
	}

	/**
	 * Get vert max
	 * @return
	 */
	public double getVertMax() {
		return vertMax;
	}

	/**
	 * Set vert max
	 * @param max vert max
	 */
	public void setVertMax( double max) {
		vertMax = max;
		fireStateChanged();
	}

	/**
	 * Get intensity min
	 * @return intensity min
	 */
	public double getIntensityMin() {
		return intensityMin;
	}

	/**
	 * Set intensity min
	 * @param min intensity min
	 */
	public void setIntensityMin( double min) {
		intensityMin = min;
		fireStateChanged();
	}

	/**
	 * Get intensity max
	 * @return intensity max
	 */
	public double getIntensityMax() {
		return intensityMax;
	}

	/**
	 * Set intensity max
	 * @param max intensity max
	 */
	public void setIntensityMax( double max) {
		intensityMax = max;
		fireStateChanged();
	}

	/**
	 * Get loss min
	 * @return loss min
	 */
	public double getLossMin() {
		return lossMin;
	}

	/**
	 * Set loss min
	 * @param min loss min
	 */
	public void setLossMin( double min) {
		lossMin = min;
		fireStateChanged();
	}

	/**
	 * Get loss max
	 * @return loss max
	 */
	public double getLossMax() {
		return lossMax;
	}

	/**
	 * Set loss max
	 * @param max loss max
	 */
	public void setLossMax( double max) {
		lossMax = max;
		fireStateChanged();
	}

	/**
	 * Get loss bar display max
	 * @return loss bar display max
	 */
	public double getLossBarDisplayMax() {
		return lossBarDisplayMax;
	}

	/**
	 * Set loss bar plot max
	 * @param max loss bar plot max
	 */
	public void setLossBarDisplayMax( double max) {
		lossBarDisplayMax = max;
		fireStateChanged();
	}

	/**
	 * Get min for Time Plot time axis
	 * @return min axis value
	 */
	public double getTimePlotTimeMin() {
		return timePlotTimeMin;
	}

	/**
	 * Set min for Time Plot time axis
	 * @param min: min axis value
	 */
	public void setTimePlotTimeMin( double min) {
		timePlotTimeMin = min;
		fireStateChanged();
	}

	/**
	 * Get max for Time Plot time axis
	 * @return max axis value
	 */
	public double getTimePlotTimeMax() {
		return timePlotTimeMax;
	}

	/**
	 * Set max for Time Plot time axis
	 * @param max: max axis value
	 */
	public void setTimePlotTimeMax( double max) {
		timePlotTimeMax = max;
		fireStateChanged();
	}

	public double getBoosterEffPlotMin() {
		return boosterEffPlotMin;
	}

	public void setBoosterEffPlotMin(double boosterEffPlotMin) {
		this.boosterEffPlotMin = boosterEffPlotMin;
		fireStateChanged();
	}

	public double getBoosterEffPlotMax() {
		return boosterEffPlotMax;
	}

	public void setBoosterEffPlotMax(double boosterEffPlotMax) {
		this.boosterEffPlotMax = boosterEffPlotMax;
		fireStateChanged();
	}

	/**
	 * Adds a listener to the list that's notified each time a change to the option occurs.
	 * 
	 * @param listener the ChangeListener
	 */
	public void addChangeListener( ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * Removes all occurrences of a listener from the list that's notified each time a change to the option
	 * occurs.
	 * 
	 * @param listener the ChangeListener
	 */
	public void removeChangeListener( ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Send a ChangeEvent, whose source is this PlotLimits400Mev, to each listener that has
	 * registered with this PlotLimits400Mev. The event is fired every time the PlotLimits400Mev is modified.
	 */
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those that are
		// interested in this event
		for ( int i = listeners.length - 2; i >= 0; i -= 2) {
			if ( listeners[i] == ChangeListener.class) {
				// A fresh event is built for each matching listener.
				ChangeEvent changeEvent = new ChangeEvent( this);
				((ChangeListener) listeners[i + 1]).stateChanged( changeEvent);
			}
		}
	}

	public Object clone() {
		try {
			// Every field is a primitive double, so the shallow copy duplicates all limits.
			PlotLimits400Mev newObject = (PlotLimits400Mev) super.clone();
			// The clone gets its own empty listener list. Changes to it do not notify the
			// original's listeners, and the reverse also holds.
			newObject.listenerList = new EventListenerList();
			return newObject;
		}
		catch ( CloneNotSupportedException e) {
			// Not reached, since this class implements Cloneable. Callers would otherwise get
			// null.
			return null;
		} // won't happen
	}

	/**
	 * A constant hash stays consistent with equals, which compares mutable fields. The cost is
	 * that all instances share one hash bucket.
	 */
	public int hashCode() {
		return 1;
	}

	public boolean equals( Object obj) {
		if ( !(obj instanceof PlotLimits400Mev)) {
			return false;
		}
		PlotLimits400Mev plotOpts = (PlotLimits400Mev) obj;
		// Doubles are compared with !=. A NaN limit therefore makes an object unequal to itself,
		// while 0.0 and -0.0 compare equal.
		if ( plotOpts.horzMin != this.horzMin) {
			return false;
		}
		if ( plotOpts.horzMax != this.horzMax) {
			return false;
		}
		if ( plotOpts.vertMin != this.vertMin) {
			return false;
		}
		if ( plotOpts.vertMax != this.vertMax) {
			return false;
		}
		if ( plotOpts.intensityMin != this.intensityMin) {
			return false;
		}
		if ( plotOpts.intensityMax != this.intensityMax) {
			return false;
		}
		if ( plotOpts.lossMin != this.lossMin) {
			return false;
		}
		if ( plotOpts.lossMax != this.lossMax) {
			return false;
		}
		if ( plotOpts.lossBarDisplayMax != this.lossBarDisplayMax) {
			return false;
		}
		if ( plotOpts.timePlotTimeMin != this.timePlotTimeMin) {
			return false;
		}
		if ( plotOpts.timePlotTimeMax != this.timePlotTimeMax) {
			return false;
		}
		if ( plotOpts.boosterEffPlotMin != this.boosterEffPlotMin) {
			return false;
		}
		if ( plotOpts.boosterEffPlotMax != this.boosterEffPlotMax) {
			return false;
		}
		return true;
	}
}
