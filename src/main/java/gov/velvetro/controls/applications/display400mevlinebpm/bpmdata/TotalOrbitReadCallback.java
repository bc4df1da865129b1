/*
 * Callback contract that hands an implementer a TotalOrbit together with an integer type code.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

public interface TotalOrbitReadCallback {
    public void totalOrbitDataUpdate(TotalOrbit orbit, int type);
}
