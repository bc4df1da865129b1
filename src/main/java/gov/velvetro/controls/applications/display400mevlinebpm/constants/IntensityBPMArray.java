/*
 * Lists the intensity bpms as BPMElements of kind "intensity". Most sit at the same positions as
 * horizontal bpms; for example, Q1INT is at 0.446, like HPQ1.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

/**
 * Array of intensity bpm elements
 */
public class IntensityBPMArray extends LineElementArray {
    public IntensityBPMArray() {
        super();
    }

    /**
     * @see LineElement
     */
    protected void addLineElements() {
        // DesiredPositions keeps no values for these names. Its getOrbit gives the intensity orbit
        // all zeros, one per entry of the intensity array.
        addLineElement(new BPMElement("intensity", 2, "Q1INT",     0.446, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "LAMINT",    7.157, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "Q3INT",     9.791, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "Q5INT",    18.426, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "Q6INT",    23.148, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "Q8INT",    30.033, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "Q11INT",   39.154, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "Q13INT",   48.746, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "Q16INT",   57.428, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "L1DINT",   66.07430, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "S24INT",   68.50000, 0, 0));
        addLineElement(new BPMElement("intensity", 2, "L1UINT",   69.50000, 0, 3));
        return;
    }
}
