/*
 * Argument-free callbacks for the begin, end, next, previous and remove actions on an image set.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IImageSetControlPanelObserver {
	public void imageSetControlBegin();
	public void imageSetControlEnd();
	public void imageSetControlNext();
	public void imageSetControlPrev();
	public void imageSetControlRemove();
}
