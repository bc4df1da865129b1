package gov.velvetro.controls.applications.syndi.property;

/**
 * Thrown when a property value cannot be set from the given text.
 */
@SuppressWarnings("serial")
public class PropertyException extends Exception {
	public PropertyException(String message) {
		super(message);
	}
}
