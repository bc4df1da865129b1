package gov.velvetro.controls.applications.syndi.runtime;

/**
 * Thrown when a display element cannot be built from its XML description.
 */
@SuppressWarnings("serial")
public class DisplayFormatException extends Exception {
	public DisplayFormatException(String message) {
		super(message);
	}

	public DisplayFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
