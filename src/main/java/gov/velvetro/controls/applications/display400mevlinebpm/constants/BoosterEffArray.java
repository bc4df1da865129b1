/*
 * Builds ten booster efficiency elements with device type "BEFF", every one at z 5000 and fourth
 * argument 0, from parallel name and generic-name arrays.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BoosterEffArray extends LineElementArray {
    protected static double [] beffz = {5000,5000,5000,5000,5000,
        5000,5000,5000,5000,5000};
    private static String[] beffname = {"BOOEFF","BEFF13","BEFF14","BEFF15","BEFF16",
        "BEFF17","BEFF19","BEFF1A","BEFF1C","BEFF1D"};
    private static String[] genericName = {"10","13","14","15","16","17",
        "19","1A","1C","1D"};

    public BoosterEffArray() {
    }
    protected void addLineElements() {
        // Bounded by beffz.length, so both name arrays need at least as many entries.
        for (int i = 0; i < beffz.length; i++) {
            addLineElement( new LineElement("BEFF",beffname[i], beffz[i], 0, genericName[i]) );
        }
    }
}
