package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedNumber;

// Interface provided by classes that register to handle camera list updates
public interface ICameraListObserver {

    /**
     * Each camera list value is passed with the front end it came from.
     */
    public void cameraListUpdate(FrontEnd fe, String property, TimedNumber tn);

    public void cameraListError(String property, int facilityCode, String message);
}
