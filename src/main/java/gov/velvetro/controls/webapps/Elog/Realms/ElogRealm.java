/*
 * Logs each directory login attempt and its outcome around the JNDIRealm check, and returns the
 * superclass's Principal unchanged.
 */
package gov.velvetro.controls.webapps.Elog.Realms;

import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.catalina.realm.JNDIRealm;

public class ElogRealm extends JNDIRealm {
	
	private final static Logger logger = Logger.getLogger(ElogRealm.class.getName());
	
    /**
     * The superclass returns null when the directory rejects the user. The failure line then
     * records the requested username, while success logs the principal's own name.
     */
    @Override
	public Principal authenticate(DirContext context,
            String username,
            String credentials) throws NamingException {
        logger.log(Level.INFO, String.format("Authenticating %1$s...",username));
        Principal principal = super.authenticate(context, username, credentials);
        if(principal != null) {
            logger.log(Level.INFO, String.format("Authenticated %1$s.", principal.getName()));
        } else {
            logger.log(Level.INFO, String.format("Authentication for %1$s failed.", username));
        }
        return principal;
    }

}
