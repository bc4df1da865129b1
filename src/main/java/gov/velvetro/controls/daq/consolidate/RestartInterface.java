/*
 * Contract for any object that can perform a restart action.
 */
package gov.velvetro.controls.daq.consolidate;

public interface RestartInterface {
    
    public void restart();
    
}
