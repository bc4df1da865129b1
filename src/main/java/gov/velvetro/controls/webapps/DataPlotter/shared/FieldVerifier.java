package gov.velvetro.controls.webapps.DataPlotter.shared;

/**
 * Checks the input of the RPC service. It is in the shared package, so the GWT client can run the
 * same check before it calls the server.
 */
public class FieldVerifier {

	/**
	 * A valid name is at least 4 characters long; null is not valid.
	 */
	public static boolean isValidName(String name) {
		if (name == null) {
			return false;
		}
		return name.length() > 3;
	}
}
