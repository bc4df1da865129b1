/*
 * Receives each named offline image, or the exception raised while reading.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IOfflineImageReaderObserver {
	public void offlineImageUpdate(String name, TimeStampedBufferedImage tsbi);
	public void offlineImageException(Exception e);
}
