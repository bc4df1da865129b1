package gov.velvetro.controls.tools.drf3;

/**
 * An IllegalArgumentException thrown by the methods in the compatibility
 * DataRequestParser class when the format of a device is not valid. Note
 * that this exception is reported only when a structurally invalid device
 * is encountered and not when a valid device is not found otherwise.
 *
 */
public class DeviceFormatException extends RequestFormatException {

    /**
     * Construct a {@code DeviceFormatException} with {@code null} as
     * detail message.
     */
    public DeviceFormatException() {
        // nothing to do
    }

    /**
     * Constructs a {@code DeviceFormatException} with the specified
     * detail message. The error message string may later be retrieved
     * by the {@link Throwable#getMessage()} method of class
     * {@link Throwable}.
     * @param message the detail message.
     */
    public DeviceFormatException(String message) {
        // Being a RequestFormatException, and so an unchecked IllegalArgumentException, it can be
        // caught by either general type.
        super(message);
    }

    /**
     * Constructs a {@code DeviceFormatException} with the specified
     * cause and a detail message of (cause == null ? null : cause.toString())
     * (which typically contains the class and detail message of cause).
     * @param cause the cause.
     */
    public DeviceFormatException(Throwable cause) {
        // The detail message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * Constructs a {@code DeviceFormatException} with the specified
     * detail message and cause.
     * @param message the detail message.
     * @param cause the cause. A {@code null} value is permitted and
     * means that the cause is nonexistent or unknown.
     */
    public DeviceFormatException(String message, Throwable cause) {
        // The message is kept as given; it is not derived from the cause.
        super(message, cause);
    }
}
