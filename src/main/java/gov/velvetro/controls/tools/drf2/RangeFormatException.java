package gov.velvetro.controls.tools.drf2;

/**
 * Thrown when the range part of a data request is not syntactically valid.
 */

public class RangeFormatException extends RequestFormatException {

    public RangeFormatException() {}



    public RangeFormatException(String message) {
        super(message);
    }



    public RangeFormatException(Throwable cause) {
        super(cause);
    }



    public RangeFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
