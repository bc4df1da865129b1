package gov.velvetro.controls.daq.callback;

/**
 * GenericCallback serves as a single interface which extends all callback interfaces used for
 * scheduling data for delivery.  If a scheduler's client provides an object to be used for all
 * these forms of callback, then the client needs only provide an object which implements
 * <code>GenericCallback</code> and would then be guaranteed that all of the methods in the
 * other interfaces are implemented.
 * 
 *
 */
public interface GenericCallback 
extends DaqCallback, ReadingCallback, SettingCallback, AnalogAlarmCallback,
        DigitalAlarmCallback, DigitalStatusCallback, SettingCompleteCallback {
}
