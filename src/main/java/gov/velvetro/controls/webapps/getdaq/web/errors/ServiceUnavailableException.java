/*
 * Checked exception for a service outage; LogWriter logs it at WARNING level with its stack.
 */
package gov.velvetro.controls.webapps.getdaq.web.errors;

public class ServiceUnavailableException extends Exception {

    private static final long serialVersionUID = 474248257224571599L;

    public ServiceUnavailableException(String message) {
        super(message);
    }
}
