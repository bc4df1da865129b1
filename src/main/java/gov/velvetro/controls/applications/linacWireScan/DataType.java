package gov.velvetro.controls.applications.linacWireScan;

// Purpose of the scan data written with a fit; the fit records store the ordinal
public enum DataType {
	Normal, Study, Test;

	/**
	 * An index outside the constants gives Normal, so a stored record always shows a type.
	 */
	static DataType getDataType (int i) {
		if (i >= 0 && i < DataType.values ().length) return DataType.values ()[i];
		return Normal;
	}
}
