/*
 * A data source for one request string that reading jobs subscribe to and leave.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

public interface Servant {
    
    String getDataRequest();
    
    void register(SimulatedReadingJob job);
    
    void unregister(SimulatedReadingJob job);
}
