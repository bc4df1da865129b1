/*
 * Single callback that takes x and y coordinates plus an integer dev.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IPositionListener {
    public void updatePosition(int x, int y, int dev);
}
