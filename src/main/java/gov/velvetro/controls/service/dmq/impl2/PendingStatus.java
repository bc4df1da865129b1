/*
 * Status for an operation still in progress: facility 72, error number 1, message Pending by
 * default.
 */
package gov.velvetro.controls.service.dmq.impl2;

public class PendingStatus implements DmqStatus {
    
    
    private final String message;
    
    
    public PendingStatus() { this("Pending"); }
    public PendingStatus(String message) { this.message = message; }
    

    @Override
    public int getFacilityCode() { return 72; }
    
    @Override
    public int getErrorNumber() { return 1; }
    
    @Override
    public String getMessage() { return message; }
    
    
}
