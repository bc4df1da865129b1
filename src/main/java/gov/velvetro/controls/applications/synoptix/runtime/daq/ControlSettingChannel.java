/*
 * Turns a trigger on one of seven input pins into a basic control command for a device's CONTROL
 * property. Only the pin index matters; the value offered is ignored. The chosen command is
 * wrapped in a TimedBasicControl and passed to the base SettingChannel's offer on index 0. An
 * unknown index is logged at info level and nothing is sent.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.DeviceName;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedBasicControl;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.logging.Logger;

/**
 * Writes basic control commands to a device; each input pin triggers
 * its own command.
 * 
 */
@DisplayElement(
    // user attributes
    name = "Basic Control",
    description = "Writes to the Basic Control property",
    group = "Data Acquisition",
    // formatting attributes
    icon = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQAgMAAABinRfyAAAADFBMVEX///8AAADXERH///9CLIYAAAAAAXRSTlMAQObYZgAAADlJREFUeNpjYEABjKIO/9ewcK36uoaFYQMrA9N/fwYGJoY/31YwMbBwRTAxbmRgYGEI+ApRx4AFAABLeg1mcKqA8gAAAABJRU5ErkJggg==",
    designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.DaqComponent",
    helpUrl = "/BasicControl",
    // component attributes
    properties = {
        @Property(name = "width", caption = "Width", type = Integer.class, value = "60"),
        @Property(name = "height", caption = "Height", type = Integer.class, value = "160"),
        @Property(name = "devName", caption = "Data Request", type = DeviceName.class, value = "Z&CACHE")
    },
    minInputs = 7,
    maxInputs = 7,
    minOutputs = 0,
    maxOutputs = 0,
    inputs = {
        @Pin(number = 0, x = 0.00d, y = 0.125d, name = "Reset"),
        @Pin(number = 1, x = 0.00d, y = 0.250d, name = "On"),
        @Pin(number = 2, x = 0.00d, y = 0.375d, name = "Off"),
        @Pin(number = 3, x = 0.00d, y = 0.500d, name = "Positive"),
        @Pin(number = 4, x = 0.00d, y = 0.625d, name = "Negative"),
        @Pin(number = 5, x = 0.00d, y = 0.750d, name = "Ramp"),
        @Pin(number = 6, x = 0.00d, y = 0.875d, name = "DC"),
    })
public class ControlSettingChannel extends SettingChannel {

    // Each constant equals the number of the input pin it names, so the pin index can be passed
    // straight to getControlCommand.
    public static final int OPTION_RESET = 0;
    public static final int OPTION_ON = 1;
    public static final int OPTION_OFF = 2;
    public static final int OPTION_POSITIVE = 3;
    public static final int OPTION_NEGATIVE = 4;
    public static final int OPTION_RAMP = 5;
    public static final int OPTION_DC = 6;

    private static final Logger log = Logger.getLogger(ControlSettingChannel.class.getName());

    public ControlSettingChannel() {
        // Selects the CONTROL property, so the base channel writes to basic control rather than to
        // a setting value.
        super(gov.velvetro.controls.tools.drf2.Property.CONTROL);
    }

    // Any value on a pin triggers it, e.g. a value of 0 or 1 on pin 2 sends Off alike.
    @Override
    public void offer(final TimedNumber value, final int output) {
        try {
            final DAQData.BasicControl basicControl = getControlCommand(output);
            // The base class always receives index 0, whatever pin fired.
            super.offer(new TimedBasicControl(basicControl), 0);
        }
        catch (IllegalArgumentException e) {
            // Any IllegalArgumentException is logged and swallowed here, including one thrown by
            // super.offer, not only the unsupported-index case.
            ControlSettingChannel.log.info(e.getMessage());
        }
    }

    // Maps a pin index to its command; an index outside 0 to 6 throws with the index in the
    // message.
    private DAQData.BasicControl getControlCommand(final int output) {
        switch (output) {
            case OPTION_RESET:
                return DAQData.BasicControl.Reset;
            case OPTION_ON:
                return DAQData.BasicControl.On;
            case OPTION_OFF:
                return DAQData.BasicControl.Off;
            case OPTION_POSITIVE:
                return DAQData.BasicControl.Positive;
            case OPTION_NEGATIVE:
                return DAQData.BasicControl.Negative;
            case OPTION_RAMP:
                return DAQData.BasicControl.Ramp;
            case OPTION_DC:
                return DAQData.BasicControl.DC;
            default:
                throw new IllegalArgumentException("Unsupported input index: " + output);
        }
    }
}
