/*
 * Callback that receives a BPMOrbit, the index of the updated PV and the total number of updated
 * PVs.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

public interface BPMOrbitReadCallback
{
    public abstract void BPMOrbitDataUpdate( final BPMOrbit orbit,
                                             int updatedPvIndex,
                                             int totalUpdatedPvs );

}
