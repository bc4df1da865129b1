/*
 * Receives the image count and image of a completed multipart read, or its exception.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IMultipartImageReaderObserver {
	public void readMultipartImageComplete(int imageCount, TimeStampedBufferedImage image);
	public void readMultipartImageException(Exception e);
}
