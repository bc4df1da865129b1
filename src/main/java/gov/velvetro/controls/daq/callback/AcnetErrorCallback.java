package gov.velvetro.controls.daq.callback;

/**
 * Receives ACNET error statuses reported against a subject object.
 */
public interface AcnetErrorCallback {

    /**
     * Reports an ACNET error status for the given subject.
     * 
     * @param subject - the object the error relates to
     * @param errorStatus - the error status
     */
    void acnetError(Object subject, int errorStatus);
}
