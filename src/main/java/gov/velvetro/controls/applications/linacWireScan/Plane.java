package gov.velvetro.controls.applications.linacWireScan;

// Plane of a wire; the ordinal is the column of the wire's intensity and position devices
// (X, Y, U) and is what the fit records store
public enum Plane {
	Horz, Vert, U;

	/**
	 * An index outside 0..2 gives null, so a device column the wire does not have has no plane.
	 */
	static Plane getPlane (int i) {
		if (i >= 0 && i < Plane.values ().length) return Plane.values ()[i];
		return null;
	}
}
