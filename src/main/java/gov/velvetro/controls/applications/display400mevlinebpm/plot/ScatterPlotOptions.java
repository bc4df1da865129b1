/*
 * Holds the on/off switches for a scatter plot display: which parts to draw, and which orbit data
 * to plot or list. Every setter stores its value and then notifies each registered ChangeListener.
 * clone copies the flags but gives the copy an empty listener list. equals compares all fifteen
 * flags and ignores the listeners.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ScatterPlotOptions implements Cloneable {
	/**
	 * The six drawing flags start true; the orbit plot, loss bar display and list flags start
	 * false.
	 */
	private boolean plotScatterPlot = true;
	private boolean plotAxis = true;
	private boolean plotTarget = true;
	private boolean plotAperature = true;
	private boolean plotBorder = true;
	private boolean plotBLMAxis = true;	
	private boolean plotHorzOrbit = false;
	private boolean plotVertOrbit = false;
	private boolean plotIntensityOrbit = false;
	private boolean plotLossOrbit = false;
	private boolean plotLossBarDisplay = false;
	private boolean listHorzOrbit = false;
	private boolean listVertOrbit = false;
	private boolean listIntensityOrbit = false;
	private boolean listLossOrbit = false;
	/**
	 * Protected, so subclasses can reach it. clone replaces it, so a copy never notifies the
	 * original's listeners.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	
	public boolean getPlotScatterPlot() {
		return plotScatterPlot;
	}
	
	/**
	 * Each setter fires even when the new value equals the old one, so listeners cannot assume
	 * anything actually changed.
	 */
	public void setPlotScatterPlot(boolean plotScatterPlot) {
		this.plotScatterPlot = plotScatterPlot;
		fireStateChanged();
	}
	
	public boolean getPlotAxis() {
		return plotAxis;
	}
	
	public void setPlotAxis(boolean plotAxis) {
		this.plotAxis = plotAxis;
		fireStateChanged();
	}
	
	public boolean getPlotTarget() {
		return plotTarget;
	}
	
	public void setPlotTarget(boolean plotTarget) {
		this.plotTarget = plotTarget;
		fireStateChanged();
	}
	
	public boolean getPlotAperature() {
		return plotAperature;
	}
	
	public void setPlotAperature(boolean plotAperature) {
		this.plotAperature = plotAperature;
		fireStateChanged();
	}
	
	public boolean getPlotBorder() {
		return plotBorder;
	}
	
	public void setPlotBorder(boolean plotBorder) {
		this.plotBorder = plotBorder;
		fireStateChanged();
	}
	
	public boolean getPlotBLMAxis() {
		return plotBLMAxis;
	}
	
	public void setPlotBLMAxis(boolean plotBLMAxis) {
		this.plotBLMAxis = plotBLMAxis;
		fireStateChanged();
	}
	
	public boolean getPlotHorzOrbit() {
		return plotHorzOrbit;
	}
	
	public void setPlotHorzOrbit(boolean plotHorzOrbit) {
		this.plotHorzOrbit = plotHorzOrbit;
		fireStateChanged();
	}
	
	public boolean getPlotVertOrbit() {
		return plotVertOrbit;
	}
	
	public void setPlotVertOrbit(boolean plotVertOrbit) {
		this.plotVertOrbit = plotVertOrbit;
		fireStateChanged();
	}
	
	public boolean getPlotIntensityOrbit() {
		return plotIntensityOrbit;
	}
	
	public void setPlotIntensityOrbit(boolean plotIntensityOrbit) {
		this.plotIntensityOrbit = plotIntensityOrbit;
		fireStateChanged();
	}
	
	public boolean getPlotLossOrbit() {
		return plotLossOrbit;
	}
	
	public void setPlotLossOrbit(boolean plotLossOrbit) {
		this.plotLossOrbit = plotLossOrbit;
		fireStateChanged();
	}

	public boolean getPlotLossBarDisplay() {
		return plotLossBarDisplay;
	}
	
	public void setPlotLossBarDisplay(boolean plotLossBarDisplay) {
		this.plotLossBarDisplay = plotLossBarDisplay;
		fireStateChanged();
	}

	public boolean getListHorzOrbit() {
		return listHorzOrbit;
	}
	
	public void setListHorzOrbit(boolean listHorzOrbit) {
		this.listHorzOrbit = listHorzOrbit;
		fireStateChanged();
	}
	
	public boolean getListVertOrbit() {
		return listVertOrbit;
	}
	
	public void setListVertOrbit(boolean listVertOrbit) {
		this.listVertOrbit = listVertOrbit;
		fireStateChanged();
	}
	
	public boolean getListIntensityOrbit() {
		return listIntensityOrbit;
	}
	
	public void setListIntensityOrbit(boolean listIntensityOrbit) {
		this.listIntensityOrbit = listIntensityOrbit;
		fireStateChanged();
	}
	
	public boolean getListLossOrbit() {
		return listLossOrbit;
	}
	
	public void setListLossOrbit(boolean listLossOrbit) {
		this.listLossOrbit = listLossOrbit;
		fireStateChanged();
	}

	
	public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
	
	public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

	/**
	 * EventListenerList stores class and listener pairs in one flat array, so the loop steps by
	 * two from the last pair back to the first, checking the class at i and casting the listener
	 * at i+1. For example, with two listeners the array has length 4 and i takes the values 2 then
	 * 0, so the newest listener is told first. Each listener gets its own event.
	 */
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i] == ChangeListener.class) {
				ChangeEvent changeEvent = new ChangeEvent(this);
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}
		}
	}
	
	/**
	 * super.clone copies all the boolean fields. The class implements Cloneable, so Object.clone
	 * does not throw here and the null return is not reached.
	 */
	public Object clone() {
		try {
			ScatterPlotOptions clonedObject = (ScatterPlotOptions)super.clone();
			clonedObject.listenerList = new EventListenerList();  //do not clone listenerList
			
			return clonedObject;
		} 
		catch(CloneNotSupportedException ex)  {
		   return null;  
		}
	}
	
	/**
	 * A constant hash keeps equal objects at equal hashes, as equals requires, but it puts every
	 * instance in the same hash bucket.
	 */
	public int hashCode() {
		return 1;
	}
	
	/**
	 * Listeners are not compared, so a clone equals its source until one of the flags is changed.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ScatterPlotOptions))
			return false;
		
		ScatterPlotOptions tmp = (ScatterPlotOptions)o;
		
		if (tmp.plotScatterPlot != plotScatterPlot)
			return false;
		if (tmp.plotAxis != plotAxis)
			return false;
		if (tmp.plotTarget != plotTarget)
			return false;
		if (tmp.plotAperature != plotAperature)
			return false;
		if (tmp.plotBorder != plotBorder)
			return false;
		if (tmp.plotBLMAxis != plotBLMAxis)
			return false;
		if (tmp.plotHorzOrbit != plotHorzOrbit)
			return false;
		if (tmp.plotVertOrbit != plotVertOrbit)
			return false;
		if (tmp.plotIntensityOrbit != plotIntensityOrbit)
			return false;
		if (tmp.plotLossOrbit != plotLossOrbit)
			return false;
		if (tmp.plotLossBarDisplay != plotLossBarDisplay)
			return false;
		if (tmp.listHorzOrbit != listHorzOrbit)
			return false;
		if (tmp.listVertOrbit != listVertOrbit)
			return false;
		if (tmp.listIntensityOrbit != listIntensityOrbit)
			return false;
		if (tmp.listLossOrbit != listLossOrbit)
			return false;
		
		return true;
	}
}
