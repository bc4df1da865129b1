/*
 * Writes sign-in and sign-out events at INFO level to a logger named after this class, using the
 * principal's name.
 */
package gov.velvetro.controls.kerberos.login;

import java.security.Principal;
import java.util.logging.Logger;

public class UserLog {
    
    private final Logger log = Logger.getLogger(UserLog.class.getName());
    
    public void signIn(Principal principal) {
        log.info("User signed in: "+principal.getName());
    }
    
    public void signOut(Principal principal) {
        log.info("User signed out: "+principal.getName());
    }
}
