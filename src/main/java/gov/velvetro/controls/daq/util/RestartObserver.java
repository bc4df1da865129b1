package gov.velvetro.controls.daq.util;

/**
 * DAE Observer interface for restarts.
 * @see gov.velvetro.controls.daq.util.EngineRestart#addObserver
 */
public interface RestartObserver {

    /**
     * Called to ask if engine restart should be refused.
     * 
     * @return true if restart is to be refused.
     */
    public boolean isRestartRefused();    
    
}
