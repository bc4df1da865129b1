/*
 * Signals that something is not defined; a checked AcnetException built with no message, or with
 * one.
 */
package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.util.AcnetException;

public class NotDefinedException extends AcnetException {
    private static final long serialVersionUID = 1L;

    public NotDefinedException() {
        super();
    }

    public NotDefinedException(int errorCode) {
        super();
    }

    public NotDefinedException(String message) {
        super(message);
    }
}
