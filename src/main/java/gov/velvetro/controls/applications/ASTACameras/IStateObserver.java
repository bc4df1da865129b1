/*
 * One callback for each ImageToolState dimension (communication, control, DAQ and user mode), each
 * receiving that dimension's enum value.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IStateObserver {
	public void commStateUpdate (ImageToolState.CommState commState);

	public void ctrlStateUpdate (ImageToolState.CtrlState ctrlState);
	
	public void daqStateUpdate (ImageToolState.DAQState daqState);
	
	public void userModeUpdate (ImageToolState.UserMode userMode);
}
