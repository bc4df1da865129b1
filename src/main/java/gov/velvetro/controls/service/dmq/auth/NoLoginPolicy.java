/*
 * Login policy for running without authentication: it reports no principal name and refuses every
 * request for a GSS context with FailedLoginException.
 */
package gov.velvetro.controls.service.dmq.auth;

import gov.velvetro.controls.service.dmq.LoginPolicy;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;

import org.ietf.jgss.GSSContext;

public class NoLoginPolicy implements LoginPolicy {

	public NoLoginPolicy() {
		// nop
	}

	public String getPrincipalName(final Subject subject) {
		return null;
	}

	public GSSContext getGSSContext(final Subject subject) throws FailedLoginException {
		throw new FailedLoginException();
	}

}
