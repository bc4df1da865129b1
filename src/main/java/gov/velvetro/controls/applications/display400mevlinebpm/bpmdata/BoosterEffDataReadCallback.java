/*
 * Callback that receives a BoosterEffData along with the index of the updated PV.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

public interface BoosterEffDataReadCallback
{
    public abstract void BoosterEffDataDataUpdate( final BoosterEffData effModel,
                                             int updatedPvIndex );

}
