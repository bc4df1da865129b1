package gov.velvetro.controls.service.dmq;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * The LoginPolicy interface encapsulates login-related information, such as default principal name and security context.
 * 
 */
public interface LoginPolicy
{
    /**
     * The principal name to use for the given Subject.
     */
    String getPrincipalName(Subject subject);

    /**
     * Builds the security context for the Subject. It may fail on login or GSS errors.
     */
    GSSContext getGSSContext(Subject subject) throws LoginException, GSSException;
}
