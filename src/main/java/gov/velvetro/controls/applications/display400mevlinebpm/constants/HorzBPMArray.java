/*
 * Lists the horizontal bpms, each as a BPMElement of kind "horz" added by addLineElements. The
 * names are keys for the desired positions. Names missing from the DesiredPositions default table,
 * such as HPQ14 and HPINJ, start at a desired position of 0 when that table is built over this
 * list.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

/**
 * Array of horizontal bpm elements
 */
public class HorzBPMArray extends LineElementArray {
    public HorzBPMArray() {
        super();
    }

    /**
     * @see LineElement
     */
    protected void addLineElements() {
        // List order is row order in the desired position table. Names must differ because desired
        // positions are kept in a map keyed by name, so a repeated name would share one value.
        addLineElement(new BPMElement("horz", 2, "HPQ1",     0.446, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ2",     5.126, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPLAM",    7.157, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ3",     9.791, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ4",    13.917, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ5",    18.426, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ6",    23.148, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ7",    25.888, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ8",    30.033, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ9",    35.972, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ10",   37.580, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ12",   41.542, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPDEB",   46.321, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ13",   48.746, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ14",   52.710, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ15",   54.141, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ16",   57.428, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPQ17",   59.062, 0, 0));
        addLineElement(new BPMElement("horz", 2, "HPINJ",   63.054380, 0, 0));
        addLineElement(new BPMElement("horz", 3, "HPFOIL",  65.68850, 0, 0));
        addLineElement(new BPMElement("horz", 3, "HPL1D",   66.07430, 0, 0));
        addLineElement(new BPMElement("horz", 3, "HPS01",   69.90000, 0, 0));
        addLineElement(new BPMElement("horz", 4, "HPL1U",   71.00000, 0, 0));
        addLineElement(new BPMElement("horz", 4, "HPS24",   72.00000, 0, 0));
        return;
    }
}
