package gov.velvetro.controls.applications.linacWireScan;

// Ion source of the scanned beam; the fit records store the ordinal
public enum LinacSourceType {
	HMinus, IMinus;

	/**
	 * An index outside the constants gives HMinus, the same default a record without a source gets.
	 */
	static LinacSourceType getLinacSourceType (int i) {
		if (i >= 0 && i < LinacSourceType.values ().length) return LinacSourceType.values ()[i];
		return HMinus;
	}
}
