/*
 * Single-method callback that receives the ActiveImageSet instance being observed.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IActiveImageSetObserver {
	public void activeImageSetUpdate(ActiveImageSet activeImageSet);
}
