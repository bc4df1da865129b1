/*
 * Success status: facility 72, error number 0, message Ok unless one is given.
 */
package gov.velvetro.controls.service.dmq.impl2;

public class OkStatus implements DmqStatus {
    
    private final String message;
    
    public OkStatus() { this("Ok"); }
    public OkStatus(String message) { this.message = message; }
    
    @Override public int getFacilityCode() { return 72; }
    @Override public int getErrorNumber() { return 0; }
    @Override public String getMessage() { return message; }

}
