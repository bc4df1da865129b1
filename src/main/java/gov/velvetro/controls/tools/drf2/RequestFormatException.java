package gov.velvetro.controls.tools.drf2;

/**
 * Thrown when a data request string, or one of its parts, is not
 * syntactically valid.
 * 
 * <p>It extends the DRF3 exception of the same name, so a handler for
 * either catches the errors of both request formats.  Like that class it
 * is an unchecked {@link IllegalArgumentException}.
 */

public class RequestFormatException extends gov.velvetro.controls.tools.drf3.RequestFormatException {

    public RequestFormatException() {}



    public RequestFormatException(String message) {
        super(message);
    }



    public RequestFormatException(Throwable cause) {
        super(cause);
    }



    public RequestFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
