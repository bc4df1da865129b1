/*
 * Callback that receives the ActiveFrontEnd holder; FrontEndReader implements it by reading
 * afe.get().
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IActiveFrontEndObserver {
	public void frontEndUpdate(ActiveFrontEnd afe);
}
