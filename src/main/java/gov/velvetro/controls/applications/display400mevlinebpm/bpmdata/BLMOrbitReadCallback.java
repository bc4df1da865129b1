/*
 * Callback that receives a BLMOrbit along with the index of the updated PV.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

public interface BLMOrbitReadCallback
{
    public abstract void BLMOrbitDataUpdate( final BLMOrbit orbit,
                                             int updatedPvIndex );

}
