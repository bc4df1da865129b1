package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedNumber;

// interface for observing camera station updates
// ----------------------------------------------------------------------------

public interface ICameraStationObserver {
	
	// called at every update from the camera station
    public void camStationUpdate(FrontEnd fe, String name, TimedNumber tn);

    // called at every update from the camera station's error field
    public void camStationError(String name, int facilityCode, String message);
}
