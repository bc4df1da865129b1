/*
 * Job error with the system error status, used for failures that match no narrower type; the
 * message defaults when none is given.
 */
package gov.velvetro.controls.service.dmq.impl2;

public class DmqSystemException extends DmqException {
	public DmqSystemException() {
		this("System Error");
	}
	
	public DmqSystemException(Throwable cause) {
		this("System Error", cause);
	}
	
	public DmqSystemException(String msg) {
		this(msg, null);
	}
	
	public DmqSystemException(String msg, Throwable cause) {
		super(STATUS_SYSTEM_ERROR, msg, cause);
	}
}
