/*
 * Checked exception for a field that failed to parse or validate, optionally carrying the
 * exception behind the failure.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

public class ModelParseException extends Exception {
    static final long serialVersionUID = 9075908943863079553L;

    public ModelParseException(String message, Exception reason) {
        super(message, reason);
    }

    public ModelParseException(String message) {
        super(message);
    }

    /**
     * Casts the cause to Exception; it is null when the exception was built with only a message.
     */
    public Exception getReason() {
        return (Exception) getCause();
    }
}
