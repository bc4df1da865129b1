/*
 * Callbacks for live data from a FrontEnd: a timestamped image, plus per-property analysis values,
 * histogram arrays and parameters. An error callback carries the property, facility code and
 * message.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

public interface ILiveImageObserver {
	
	public void liveImageUpdate(FrontEnd fe, TimeStampedBufferedImage tsbi);
    public void liveAnalysisUpdate(FrontEnd fe, String property, TimedNumber tn);
    public void liveHistogramUpdate(FrontEnd fe, String property, TimedDoubleArray tda);
    public void liveParameterUpdate(FrontEnd fe, String property, TimedDouble td);
    public void liveImageError(FrontEnd fe, String property, int facilityCode, String message);
}
