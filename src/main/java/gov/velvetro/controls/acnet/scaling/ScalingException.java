/*
 * Checked exception for scaling failures; ScalingNotSupportedException extends it, so catching
 * ScalingException also handles unsupported codes.
 */
package gov.velvetro.controls.acnet.scaling;

/**
 * General Scaling Exception.
 */
public class ScalingException extends Exception {

    public ScalingException() {
        super();
    }

    public ScalingException(String message) {
        super(message);
    }

    public ScalingException(Throwable cause) {
        super(cause);
    }

    public ScalingException(String message, Throwable cause) {
        super(message, cause);
    }
}
