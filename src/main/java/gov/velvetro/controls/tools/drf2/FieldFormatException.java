package gov.velvetro.controls.tools.drf2;

/**
 * Thrown when the field part of a data request is not syntactically valid.
 */

public class FieldFormatException extends RequestFormatException {

    public FieldFormatException() {}



    public FieldFormatException(String message) {
        super(message);
    }



    public FieldFormatException(Throwable cause) {
        super(cause);
    }



    public FieldFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
