package gov.velvetro.controls.tools.drf3;

/**
 * An IllegalArgumentException thrown by the methods in the DRF3 objects
 * when the format of the request is not valid.
 *
 */
public class RequestFormatException extends IllegalArgumentException {

    /**
     * Construct a {@code RequestFormatException} with {@code null} as
     * detail message.
     */
    public RequestFormatException() {
        // nothing to do
    }

    /**
     * Constructs a {@code RequestFormatException} with the specified
     * detail message. The error message string may later be retrieved
     * by the {@link Throwable#getMessage()} method of class
     * {@link Throwable}.
     * @param message the detail message.
     */
    public RequestFormatException(String message) {
        // Extends IllegalArgumentException, so it is unchecked; every format exception in this
        // package derives from it and can be caught together.
        super(message);
    }

    /**
     * Constructs a {@code RequestFormatException} with the specified
     * cause and a detail message of (cause == null ? null : cause.toString())
     * (which typically contains the class and detail message of cause).
     * @param cause the cause.
     */
    public RequestFormatException(Throwable cause) {
        // The detail message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * Constructs a {@code RequestFormatException} with the specified
     * detail message and cause.
     * @param message the detail message.
     * @param cause the cause. A {@code null} value is permitted and
     * means that the cause is nonexistent or unknown.
     */
    public RequestFormatException(String message, Throwable cause) {
        // The message is kept as given; it is not derived from the cause.
        super(message, cause);
    }
}
