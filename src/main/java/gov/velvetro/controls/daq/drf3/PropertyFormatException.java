/*
 * A RequestFormatException subtype that lets property format errors be thrown and caught on their
 * own. All four constructors pass the message and cause straight to the superclass.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.tools.drf3.RequestFormatException;

public class PropertyFormatException extends RequestFormatException {
    public PropertyFormatException() {
    }

    public PropertyFormatException(String message) {
        super(message);
    }

    public PropertyFormatException(Throwable cause) {
        super(cause);
    }

    public PropertyFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
