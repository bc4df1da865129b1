/*
 * Receives a batch of device readings in one update call.
 */
package gov.velvetro.controls.applications.LinacBPM;

public interface CallbackListener {
    public void update(DeviceTimedNumber[] pvs);
}
