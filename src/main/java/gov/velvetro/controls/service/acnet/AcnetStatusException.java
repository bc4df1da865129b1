package gov.velvetro.controls.service.acnet;

public class AcnetStatusException extends Exception {
    public final int status;

    public AcnetStatusException(int s) {
        this(s, null, null);
    }

    public AcnetStatusException(int s, String msg) {
        this(s, msg, null);
    }

    public AcnetStatusException(int s, Throwable t) {
        this(s, null, t);
    }

    public AcnetStatusException(int s, String msg, Throwable t) {
        // Shows the low 16 bits in hex, so -5375 prints as 0xeb01.
        super("AcnetStatus:" + String.format("0x%04x", s & 0xFFFF) +
                      (msg == null ? "" : " - " + msg), t);
        this.status = s;
    }
}
