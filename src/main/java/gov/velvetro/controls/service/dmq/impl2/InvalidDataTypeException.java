/*
 * Job error carrying the invalid data type status, with a default message and optional cause, as
 * in the other exception types.
 */
package gov.velvetro.controls.service.dmq.impl2;

public class InvalidDataTypeException extends DmqException {
	public InvalidDataTypeException() {
		this("Invalid Data Type");
	}
	
	public InvalidDataTypeException(Throwable cause) {
		this("Invalid Data Type", cause);
	}
	
	public InvalidDataTypeException(String msg) {
		this(msg, null);
	}
	
	public InvalidDataTypeException(String msg, Throwable cause) {
		super(INVALID_DATA_TYPE, msg, cause);
	}
}
