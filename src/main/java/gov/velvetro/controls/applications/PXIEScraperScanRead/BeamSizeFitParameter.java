/*
 * Holds one fit parameter with its label, unit, value, and flags for whether it can be fitted and
 * whether it is held fixed.
 */
package gov.velvetro.controls.applications.PXIEScraperScanRead;

public class BeamSizeFitParameter {
	
	String label;
	String unit;
	double value;
	boolean fitable;
	boolean freeze;

	/**
	 * A null label becomes "Unknown" and a null unit becomes empty; a parameter that is not
	 * fitable always ends up frozen, whatever freeze says.
	 */
	BeamSizeFitParameter(String label, String unit, double value, boolean fitable, boolean freeze) {
		if (label == null) {
			label = "Unknown";
		}
		this.label = new String(label);
		if (unit == null) {
			unit = "";
		}
		this.unit = new String(unit);
		this.value = value;
		this.fitable = fitable;	
		this.freeze = freeze;
		if (!fitable) {
			this.freeze = true;
		}
	}

}
