package gov.velvetro.controls.applications.linacWireScan;

// Kind of linac beam a scan was taken with; the fit records store the ordinal
public enum LinacBeamType {
	Normal, Chopped, Study;

	/**
	 * An index outside the constants gives Normal, so a stored record always shows a type.
	 */
	static LinacBeamType getLinacBeamType (int i) {
		if (i >= 0 && i < LinacBeamType.values ().length) return LinacBeamType.values ()[i];
		return Normal;
	}
}
