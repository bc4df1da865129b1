/*
 * Checked exception with an optional message; the no-argument constructor leaves the message null.
 */
package gov.velvetro.controls.applications.D80;

public class NoDevicePropertyException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoDevicePropertyException() {
        super();
    }

    public NoDevicePropertyException(String msg) {
        super(msg);
    }
}
