package gov.velvetro.controls.applications.ASTACameras;

/**
 * Thrown when a command or state change is not allowed in the current ImageToolState (for example
 * acquiring while not connected).
 */
public class StateException extends Exception {

	private static final long serialVersionUID = 1L;

	public StateException() {
		super("Invalid state change.");
	}

	public StateException(String message) {
		super(message);
	}
}
