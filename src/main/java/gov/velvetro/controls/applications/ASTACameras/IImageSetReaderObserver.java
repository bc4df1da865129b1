/*
 * Receives either the ImageSet that was read or the failure; HttpImageSetReader passes itself as
 * the source.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IImageSetReaderObserver {
	public void imageSetUpdate(ImageSet set, Object source);
	public void imageSetException(Exception e, Object source);
}
