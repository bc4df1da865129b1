/*
 * Checked exception carrying an ACNET status code; sendCommand throws it when an ack reports a
 * nonzero status.
 */
package gov.velvetro.controls.acnet;

class AcnetStatusException extends Exception {
    private static final long serialVersionUID = 1L;
    
    int status;
    
    public AcnetStatusException(int status) {
        this.status = status;
    }

    /**
     * Negative codes print as two's complement hex, e.g. -6911 gives "Acnet Status:
     * -6911(0xffffe501)".
     */
    public String getMessage() {
        return "Acnet Status: "+status+"(0x"+Integer.toHexString(status)+")";
    }
    
    /* return the Acnet Status as an error code. */
    public int getAcnetError() {
        return status;
    }
}
