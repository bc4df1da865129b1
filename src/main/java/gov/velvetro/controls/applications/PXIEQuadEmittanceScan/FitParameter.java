/*
 * Holds one labelled, unit-tagged value with flags for whether it may be fitted or frozen. The
 * constructor normalizes the flags so that a parameter that cannot be fitted is always frozen.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

public class FitParameter {
	String label;
	String unit;
	double value;
	boolean fitable;
	boolean freezeable;
	boolean freeze;
	boolean inputParameter;
	
	/**
	 * Marks the parameter as an input; results use the seven-argument form with false.
	 */
	FitParameter(String label, String unit, double value, boolean fitable, boolean freezeable, boolean freeze) {
		this(label, unit, value, fitable, freezeable, freeze, true);
	}
	
	FitParameter(String label, String unit, double value, boolean fitable, boolean freezeable, boolean freeze, boolean inputParameter) {
		// A null label becomes "Unknown" and a null unit becomes empty, so both fields are never
		// null.
		if( label == null) {
			label = "Unknown";
		}
		this.label = new String(label);
		if(unit == null) {
			unit = "";
		}
		this.unit = new String(unit);
		this.value = value;
		this.fitable = fitable;
		this.freezeable = freezeable;
		this.freeze = freeze;
		// When fitable is false, freeze is forced true. When it is fitable but not freezeable,
		// freeze is forced false. Otherwise the given freeze value is kept.
		if( !fitable ) {
			this.freeze = true;
		}
		if( fitable && !freezeable ) {
			this.freeze = false;
		}
		this.inputParameter = inputParameter;
	}

}
