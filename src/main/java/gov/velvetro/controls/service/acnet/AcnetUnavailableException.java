package gov.velvetro.controls.service.acnet;

public class AcnetUnavailableException extends AcnetStatusException implements
                                                                   AcnetConstants {
    public AcnetUnavailableException() {
        // Always carries ACNET_SYS as its status.
        super(ACNET_SYS);
    }
}
