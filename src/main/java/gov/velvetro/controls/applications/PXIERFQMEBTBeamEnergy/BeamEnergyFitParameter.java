/*
 * Holds one named fit parameter: its unit, its value, and flags saying whether it can be fitted
 * and whether it is held fixed.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

public class BeamEnergyFitParameter {

    String label;
    String unit;
    double value;
    boolean fitable;
    boolean freeze;

    BeamEnergyFitParameter(String label, String unit, double value, boolean fitable, boolean freeze) {
        // A null label becomes "Unknown" and a null unit becomes empty.
        if (label == null) 
            label = "Unknown";
        this.label = new String(label);
        if (unit == null)
            unit = "";
        this.unit = new String(unit);
        this.value = value;
        this.fitable = fitable;
        this.freeze = freeze;
        // A parameter that cannot be fitted is always frozen, whatever freeze was passed.
        if (fitable == false)
            this.freeze = true;
    }

} // end class BeamEnergyFitParameter
