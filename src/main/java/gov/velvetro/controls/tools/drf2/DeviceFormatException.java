package gov.velvetro.controls.tools.drf2;

/**
 * Thrown when the device part of a data request is not syntactically valid.
 */

public class DeviceFormatException extends RequestFormatException {

    public DeviceFormatException() {}



    public DeviceFormatException(String message) {
        super(message);
    }



    public DeviceFormatException(Throwable cause) {
        super(cause);
    }



    public DeviceFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
