/*
 * Holds the current region of interest, null when none, and pushes every set or clear to attached
 * observers, which read the new value back through get.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.util.ArrayList;

public class ActiveROI {
	private ArrayList<IActiveROIObserver> _observers = new ArrayList<IActiveROIObserver>();
	RegionOfInterest _roi = null;
	
	public ActiveROI() {
	}
	public void attach(IActiveROIObserver o) {
		_observers.add(o);
	}
	public void clear() {
		_roi = null;
		_notify();
	}
	public RegionOfInterest get() { return _roi; }
	private void _notify() {
		for(IActiveROIObserver o : _observers) {
			o.activeROIUpdate(this);
		}
	}
	public void set(RegionOfInterest roi) {
		_roi = roi;
		_notify();
	}
}
