/*
 * Holds one named fit parameter with its unit and value, plus flags for whether it can be fitted
 * and whether it is frozen.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

// Helper class to encapsulate a beam size fit parameter.
public class BeamSizeFitParameter
{
    String                       label;
    String                       unit;
    double                       value;
    boolean                      fitable;
    boolean                      freeze;
    
    BeamSizeFitParameter(String labelIn, String unitIn, 
                         double valueIn, boolean fitableIn,
                         boolean freezeIn)
    {
        // A null label becomes "Unknown" and a null unit becomes an empty string, so both fields
        // are non-null after construction.
        if (labelIn == null) {
            labelIn = new String("Unknown");
        }
        label = new String(labelIn);
        if (unitIn == null) {
            unitIn = new String("");
        }
        unit = new String(unitIn);
        value = valueIn;
        fitable = fitableIn;
        freeze = freezeIn;
        // A parameter that cannot be fitted is frozen, whatever freezeIn says.
        if (fitable == false) {
            freeze = true;
        }
    }
}
