/*
 * Data callback interface that adds a no-argument ping method.
 */
package gov.velvetro.controls.daq.callback;

public interface DaqCallback extends DaqDataCallback {
    
    void ping();
}
