/*
 * Maps a BasicStatus to eleven named boolean states for the is-test, mostly in complementary
 * pairs: on/off, ready/tripped, remote/local and positive/negative. ramping and ramp are the same
 * flag, and dc is its opposite. With a null status the table stays empty, so is(Value) raises
 * InvalidOpException and is(String) returns false.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.scaling.BasicStatus;

class DigitalStatusValue extends DeviceValue {
    private static final long serialVersionUID = 1L;

    public DigitalStatusValue(Token t, BasicStatus status, ErrorValue e) {
        super(t, e);

        if (status != null) {
            state.put("on", new BooleanValue(t, status.isOn()));
            state.put("off", new BooleanValue(t, !status.isOn()));
            state.put("ready", new BooleanValue(t, status.isReady()));
            state.put("tripped", new BooleanValue(t, !status.isReady()));
            state.put("remote", new BooleanValue(t, status.isRemote()));
            state.put("local", new BooleanValue(t, !status.isRemote()));
            state.put("positive", new BooleanValue(t, status.isPositive()));
            state.put("negative", new BooleanValue(t, !status.isPositive()));
            state.put("ramping", new BooleanValue(t, status.isRamp()));
            state.put("ramp", new BooleanValue(t, status.isRamp()));
            state.put("dc", new BooleanValue(t, !status.isRamp()));
        }
    }

    public int dataType() {
        return 13;
    }

}
