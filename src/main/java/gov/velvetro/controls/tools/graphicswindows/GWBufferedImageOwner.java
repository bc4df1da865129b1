package gov.velvetro.controls.tools.graphicswindows;

/**
 * This interface must be implemented by classes
 * that use the GWBufferedImage class and want to
 * get notified of changes to the image.
 *
 */
public interface GWBufferedImageOwner {
    /**
     * Called with the image after its contents change.
     */
    public void imageChanged(GWBufferedImage i);
}
