/*
 * Checked exception for an internal error; LogWriter logs it at SEVERE level.
 */
package gov.velvetro.controls.webapps.getdaq.web.errors;

public class InternalErrorException extends Exception {

    private static final long serialVersionUID = 182353479435981L;

    public InternalErrorException(String message) {
        super(message);
    }
}
