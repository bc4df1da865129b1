package gov.velvetro.controls.service.dmq.impl2;

/**
 * Status is STATUS_INVALID_REQUEST. The fixed default message is used when none is given.
 */
public class InvalidRequestException extends DmqException {
	public InvalidRequestException() {
		this("Invalid Request");
	}
	
	public InvalidRequestException(Throwable cause) {
		this("Invalid Request", cause);
	}
	
	public InvalidRequestException(String msg) {
		this(msg, null);
	}
	
	public InvalidRequestException(String msg, Throwable cause) {
		super(STATUS_INVALID_REQUEST, msg, cause);
	}
}
