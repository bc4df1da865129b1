/*
 * Defines an IOException that carries the HTTP response code of a failed request, so callers can
 * react to the status and not only to a message.
 */
package gov.velvetro.controls.applications.IFBeamCheck;

import java.io.IOException;

public class HttpException extends IOException {
	private final int respCode;
	
	public HttpException(final int respCode)  {
		// The message is left null when only the code is known.
		this(respCode, null);
	}
	
	public HttpException(final int respCode, final String message) {
		super(message);
		this.respCode = respCode;
	}
	
	public int getResponseCode() {
		return respCode;
	}

}
