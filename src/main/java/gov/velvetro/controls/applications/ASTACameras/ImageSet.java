/*
 * Abstract indexed collection of time-stamped images with file names, a size, and removal by
 * index.
 */
package gov.velvetro.controls.applications.ASTACameras;

public abstract class ImageSet{
    public abstract TimeStampedBufferedImage get(int index) throws Exception;
    public abstract String getFileName(int index) throws Exception;
    public abstract int size();
    public abstract void remove(int index);
}
