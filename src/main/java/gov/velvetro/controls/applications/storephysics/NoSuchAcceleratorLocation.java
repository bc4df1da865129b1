package gov.velvetro.controls.applications.storephysics;

/** Exception class for Accelerator Location-Undefined specification errors */
public class NoSuchAcceleratorLocation extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 *  Constructor with message string
	 */
	public NoSuchAcceleratorLocation(String why) {
		// The reason follows the fixed text with no separator, and every message ends in a
		// newline.
		super("Accelerator Location Undefined" + why + "\n");
	}

	/**
	 *  Constructor without message string
	 */
	public NoSuchAcceleratorLocation() {
		super("Accelerator Location Undefined" + "\n");
	}

}
