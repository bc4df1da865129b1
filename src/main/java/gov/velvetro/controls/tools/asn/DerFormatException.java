/*
 * Signals malformed DER input, catchable as any other IOException.
 */
package gov.velvetro.controls.tools.asn;

import java.io.IOException;

public class DerFormatException extends IOException {
	public DerFormatException() {
		super();
	}

	public DerFormatException(String message) {
		super(message);
	}
}
