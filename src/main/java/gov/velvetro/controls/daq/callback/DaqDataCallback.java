/*
 * Empty marker type that the data callback interfaces extend.
 */
package gov.velvetro.controls.daq.callback;

public interface DaqDataCallback {
    
}
