package gov.velvetro.controls.tools.drf2;

/**
 * Thrown when the event part of a data request is not syntactically valid.
 */

public class EventFormatException extends RequestFormatException {

    public EventFormatException() {}



    public EventFormatException(String message) {
        super(message);
    }



    public EventFormatException(Throwable cause) {
        super(cause);
    }



    public EventFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
