/*
 * Single-method callback that receives the ActiveImage instance being observed.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IActiveImageObserver {
	public void activeImageUpdate(ActiveImage active);
}
