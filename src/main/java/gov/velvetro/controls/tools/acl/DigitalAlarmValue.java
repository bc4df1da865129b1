/*
 * Exposes a digital alarm scaling as the named states alarming, good and bypassed for the is-test.
 * With a null scaling the table stays empty, so is(Value) raises InvalidOpException.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

class DigitalAlarmValue extends DeviceValue {
    private static final long serialVersionUID = 1L;

    public DigitalAlarmValue(Token t, DigitalAlarmScaling scaling, ErrorValue e) {
        super(t, e);

        if (scaling != null) {
			state.put("alarming", new BooleanValue(t, scaling.isBadStatus()));
			state.put("good", new BooleanValue(t, !scaling.isBadStatus()));
			state.put("bypassed", new BooleanValue(t, !scaling.isActiveStatus()));
        }
    }

    public int dataType() {
        return 12;
    }

}
