/*
 * Callbacks that mirror FrontEndController's bgAcquire, bgOn and bgOff background commands.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IBackgroundToolObserver {
    public void bgAcquire();

    public void bgOn();

    public void bgOff();
}
