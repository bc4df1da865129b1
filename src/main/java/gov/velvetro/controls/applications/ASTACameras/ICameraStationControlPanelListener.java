/*
 * Listener for front end and station selection, for saving a station, and for camera configuration
 * with FrontEndController.configureCamera's parameters.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface ICameraStationControlPanelListener {
    public void cameraStationSelected(CameraStation cs);
    public void frontendSelected(FrontEnd fe);
	public void configureCamera(String pixelMode, double shutter, double gain, double binX, double binY, String triggerMode) ;
	public void saveCamera(CameraStation cs);
}
