/*
 * Checked exception for a bad request; LogWriter logs it at INFO level.
 */
package gov.velvetro.controls.webapps.getdaq.web.errors;

public class BadRequestException extends Exception {

    private static final long serialVersionUID = 158112409163659983L;

    public BadRequestException(String message) {
        super(message);
    }
}
