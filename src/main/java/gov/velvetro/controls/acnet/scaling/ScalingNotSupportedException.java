package gov.velvetro.controls.acnet.scaling;

/**
 * Exception used whenever a specific type of scaling is not supported. 
 *
 */
public class ScalingNotSupportedException extends ScalingException {
	/**
	 * This extends ScalingException, so a catch of the parent also receives unsupported-code
	 * errors.
	 */
	public ScalingNotSupportedException() {
		super();
	}

	public ScalingNotSupportedException(String message) {
		super(message);
	}

	public ScalingNotSupportedException(Throwable cause) {
		super(cause);
	}

	public ScalingNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}
}
