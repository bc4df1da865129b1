/*
 * Builds the line's dipoles from three parallel static tables, position, name and length, all read
 * at the same index.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class DipoleArray extends LineElementArray {
    private static double[] dipolez = {2.583, 7.157, 10.358, 11.445, 15.563, 34.945, 49.813, 51.394};
    private static String[] dipolename = {"CHOP", "LAMB", "MV0", "MH1", "MV1", "MV2", "MH2-1", "MH2-2"};
    private static double[] dipolelength = {1.43, 0.85, 0.508, 1.2, 1.1, 1.1, 1.2, 1.2};

    public DipoleArray() {
        super();
    }

    protected void addLineElements() {
        // The loop is bounded by dipolez, so dipolename and dipolelength need at least as many
        // entries, or the array access throws.
        for (int i=0; i<dipolez.length; i++)
            addLineElement(new LineElement("dipole", dipolename[i], dipolez[i], dipolelength[i]));
        return;
    }
}
