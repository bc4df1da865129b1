/*
 * Sends basic control settings to a device. A string sample is sent unchanged inside a
 * SettingHolder. Any other reply is first reduced to an int, either from a BasicControlSample
 * command or through toInteger, and then sent boxed inside a SettingHolder.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;

class ControlSetter extends AbstractSetter {
    ControlSetter(final AcceleratorDevice device, final Field field) throws IllegalArgumentException {
        super(device, field);

        // Only a null field is accepted; any field qualifier is rejected at construction, so
        // setData never has to handle one.
        if (field != null) {
            throw new IllegalArgumentException("Unsupported field: " + field);
        }
    }

    @Override
    public void setData(final DAQData.Reply reply) throws Exception {
        if (reply instanceof DAQData.Reply.StringSample) {
            final String value = ((DAQData.Reply.StringSample) reply).value;

            super.device.setting(new SettingHolder(value));
        } else {
            final int value = getRawValue(reply);

            super.device.setting(new SettingHolder(Integer.valueOf(value)));
        }
    }

    private static int getRawValue(final DAQData.Reply reply) {
        // Dispatches on the runtime type and casts to reach the enum overload; every other reply
        // goes to toInteger.
        if (reply instanceof DAQData.Reply.BasicControlSample) {
            return getRawValue((DAQData.Reply.BasicControlSample) reply);
        } else {
            return toInteger(reply);
        }
    }

    private static int getRawValue(final DAQData.Reply.BasicControlSample reply) {
        // Codes 0 to 6 follow the order Reset, On, Off, Positive, Negative, Ramp, DC. Changing a
        // returned number changes the command value the device receives.
        switch (reply.value) {
            case Reset:
                return 0;
            case On:
                return 1;
            case Off:
                return 2;
            case Positive:
                return 3;
            case Negative:
                return 4;
            case Ramp:
                return 5;
            case DC:
                return 6;
            default:
                throw new IllegalArgumentException("Unsupported command");
        }
    }
}
