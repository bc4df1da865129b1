/*
 * Single-method callback that receives the ActiveROI instance being observed.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IActiveROIObserver {
	public void activeROIUpdate(ActiveROI activeROI);
}
