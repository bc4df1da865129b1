/*
 * Authentication failure that carries only a message, passed on to ElogSecurityException.
 */
package gov.velvetro.controls.webapps.Elog;

public class ElogAuthenticationException extends ElogSecurityException {
	public ElogAuthenticationException(String message) {
		super(message);
	}
}
