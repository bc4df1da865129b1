/*
 * DMQ error meaning a login is required, with a default message and an optional cause.
 */
package gov.velvetro.controls.service.dmq.impl2;

public class LoginRequiredException extends DmqException {
    
    public LoginRequiredException() { this("Login Required"); }

    public LoginRequiredException(Throwable cause) { this("Login Required", cause); }

    public LoginRequiredException(String message) { this(message, null); }

    public LoginRequiredException(String message, Throwable cause) {
        // Carries error code -97 to DmqException.
        super(-97, message, cause);
    }
    
}
