package gov.velvetro.controls.daq.util;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.items.fermidata.ScaledData;

import java.io.IOException;

/**
 * An <code>AcnetException</code> object encapsulates an Acnet error
 * condition as a standard <code>Throwable</code>.
 * 
 */
public class AcnetException extends IOException 
    implements ScaledData {

    private static final long serialVersionUID = 1L;

    private static final int ERRFAC_ACNET = 1;
    
    public static final int ACNET_NOSUCH = -6143;
    
    /** The AcnetErrorCode to be represented by this AcnetException. */
    public final int errorCode;

    /**
     * Creates an AcnetException with error code 0.
     */
    public AcnetException() {
        // Every constructor without an int argument sets errorCode to 0.
        errorCode = 0;
    }

    /**
     * @param cause the cause of the AcnetException
     */
    public AcnetException(Throwable cause) {
        super(cause);
        errorCode = 0;
    }

    /**
     * @param errorCode the AcnetErrorCode to be represented by this AcnetException
     */
    public AcnetException(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @param errorCode the AcnetErrorCode to be represented by this AcnetException
     * @param cause the cause of the AcnetException
     */
    public AcnetException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * @param message detailed message for this AcnetException
     */
    public AcnetException(String message) {
        super(message);
        errorCode = 0;
    }

    /**
     * @param message detailed message for this AcnetException
     * @param cause the cause of the AcnetException
     */
    public AcnetException(String message, Throwable cause) {
        super(message, cause);
        errorCode = 0;
    }

    @Override
    public String getMessage() {
        // With no message, the text for errorCode alone is returned. Otherwise the message is
        // followed by a CR-LF and that text. Constructors without a code leave errorCode 0, so the
        // text shown is then the one for code 0.
        String message = super.getMessage();
        if (message == null) {
            return AcnetError.getText(errorCode);
        }
        return message + "\r\nAcnetErrorMessage:" + AcnetError.getText(errorCode);
    }
}
