/*
 * Job error with the security violation status; the constructors default the message to a fixed
 * text and attach any given cause.
 */
package gov.velvetro.controls.service.dmq.impl2;

public class DmqSecurityException extends DmqException {
	public DmqSecurityException() {
		this("Security Violation");
	}
	
	public DmqSecurityException(Throwable cause) {
		this("Security Violation", cause);
	}
	
	public DmqSecurityException(String msg) {
		this(msg, null);
	}
	
	public DmqSecurityException(String msg, Throwable cause) {
		super(STATUS_SECURITY_VIOLATION, msg, cause);
	}
}
