package gov.velvetro.controls.tools.drf3;

/**
 * An IllegalArgumentException thrown by the methods in the compatibility
 * DataRequestParser class when the format of a field is not valid.
 *
 */
public class FieldFormatException extends RequestFormatException {

    /**
     * Construct a {@code FieldFormatException} with {@code null} as
     * detail message.
     */
    public FieldFormatException() {
        // nothing to do
    }

    /**
     * Constructs a {@code FieldFormatException} with the specified
     * detail message. The error message string may later be retrieved
     * by the {@link Throwable#getMessage()} method of class
     * {@link Throwable}.
     * @param message the detail message.
     */
    public FieldFormatException(String message) {
        // A subclass of RequestFormatException, so a catch of that type or of
        // IllegalArgumentException also handles field errors.
        super(message);
    }

    /**
     * Constructs a {@code FieldFormatException} with the specified
     * cause and a detail message of (cause == null ? null : cause.toString())
     * (which typically contains the class and detail message of cause).
     * @param cause the cause.
     */
    public FieldFormatException(Throwable cause) {
        // The detail message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * Constructs a {@code FieldFormatException} with the specified
     * detail message and cause.
     * @param message the detail message.
     * @param cause the cause. A {@code null} value is permitted and
     * means that the cause is nonexistent or unknown.
     */
    public FieldFormatException(String message, Throwable cause) {
        // The message is kept as given; it is not derived from the cause.
        super(message, cause);
    }
}
