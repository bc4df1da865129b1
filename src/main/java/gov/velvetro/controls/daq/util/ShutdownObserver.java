package gov.velvetro.controls.daq.util;

/**
 * DAE Observer interface for shutdowns.
 */
public interface ShutdownObserver {

    /**
     * Called when DAE shutdown is in progress.
     * @param reason shutdown reason.
     */
    public void engineShutdown(String reason);
    
}
