/*
 * Reads the ANALOG property of a device and splits each analog alarm block it receives into eight
 * outputs. Minimum, maximum, nominal and tolerance go out as doubles. Alarm enable, alarm status,
 * abort inhibit and abort go out as booleans. Each is stamped with the block's time. Values that
 * are not alarm blocks are passed on whole through the base class's single-argument deliver.
 * getDataTag names each output with the same label as its pin.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.DeviceName;
import gov.velvetro.controls.tools.timed.TimedAnalogAlarm;
import gov.velvetro.controls.tools.timed.TimedBoolean;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Variant AnalogAlarmReadingChannel
 * 
 */
@DisplayElement(
    // user attributes
    name = "Analog Alarm",
    description = "Acquires analog alarm block from an ACNET device",
    group = "Data Acquisition",
    // formatting attributes
    icon = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQAgMAAABinRfyAAAADFBMVEX///8AAACmDLD////v9XU3AAAAAXRSTlMAQObYZgAAADlJREFUeNpjYEABjKIO/9ewcK36uoZZQEGZjem/D4MCEwPDNg4mhg1eP5gYAhgeMDGyMDSA1TFgAQAhWAySIhQl9wAAAABJRU5ErkJggg==",
    designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.DaqComponent",
    helpUrl = "/AnalogAlarm",
    // component attributes
    properties = {
        @Property(name = "width", caption = "Width", type = Integer.class, value = "60"),
        @Property(name = "height", caption = "Height", type = Integer.class, value = "180"),
        @Property(name = "devName", caption = "Data Request", type = DeviceName.class, value = "Z@CACHE")
    },
    minInputs = 0,
    maxInputs = 0,
    minOutputs = 8,
    maxOutputs = 8,
    outputs = {
            @Pin(number = 0, x = 1.00d, y = 0.11d, name = "Minimum"),
            @Pin(number = 1, x = 1.00d, y = 0.22d, name = "Maximum"),
            @Pin(number = 2, x = 1.00d, y = 0.33d, name = "Nominal"),
            @Pin(number = 3, x = 1.00d, y = 0.44d, name = "Tolerance"),
            @Pin(number = 4, x = 1.00d, y = 0.56d, name = "AlarmEnbl"),
            @Pin(number = 5, x = 1.00d, y = 0.67d, name = "Alarm"),
            @Pin(number = 6, x = 1.00d, y = 0.78d, name = "AbortInhb"),
            @Pin(number = 7, x = 1.00d, y = 0.89d, name = "Abort")
    })
public class AnalogAlarmReadingChannel extends ReadingChannel {

    // Each constant equals the number of the output pin in the annotation, and getDataTag maps it
    // to that pin's name.
    public static final int OPTION_MINIMUM = 0;
    public static final int OPTION_MAXIMUM = 1;
    public static final int OPTION_NOMINAL = 2;
    public static final int OPTION_TOLERANCE = 3;
    public static final int OPTION_ALARM_ENBL = 4;
    public static final int OPTION_ALARM = 5;
    public static final int OPTION_ABORT_INHB = 6;
    public static final int OPTION_ABORT = 7;

    public AnalogAlarmReadingChannel() {
        // Selects the ANALOG property, so the base channel requests the alarm block rather than
        // the reading.
        super(gov.velvetro.controls.tools.drf2.Property.ANALOG);
    }

    @Override
    public void newData(TimedNumber newValue) {
        // Dispatches to the private overload; any other TimedNumber, such as an error, skips the
        // split.
        if (newValue instanceof TimedAnalogAlarm) {
            newData((TimedAnalogAlarm) newValue);
        }
        else {
            deliver(newValue);
        }
    }

    // All eight values share the block's timestamp and are sent in output order 0 to 7.
    private void newData(final TimedAnalogAlarm aanalogAlarmData) {
        deliver(new TimedDouble(aanalogAlarmData.getMinimum(), aanalogAlarmData.getTime()), OPTION_MINIMUM);
        deliver(new TimedDouble(aanalogAlarmData.getMaximum(), aanalogAlarmData.getTime()), OPTION_MAXIMUM);
        deliver(new TimedDouble(aanalogAlarmData.getNominal(), aanalogAlarmData.getTime()), OPTION_NOMINAL);
        deliver(new TimedDouble(aanalogAlarmData.getTolerance(), aanalogAlarmData.getTime()), OPTION_TOLERANCE);
        // The four flags become TimedBoolean values, and the four limits above are TimedDouble
        // values.
        deliver(new TimedBoolean(aanalogAlarmData.isAlarmEnable(), aanalogAlarmData.getTime()), OPTION_ALARM_ENBL);
        deliver(new TimedBoolean(aanalogAlarmData.isAlarmStatus(), aanalogAlarmData.getTime()), OPTION_ALARM);
        deliver(new TimedBoolean(aanalogAlarmData.isAbortInhibit(), aanalogAlarmData.getTime()), OPTION_ABORT_INHB);
        deliver(new TimedBoolean(aanalogAlarmData.isAbort(), aanalogAlarmData.getTime()), OPTION_ABORT);
    }

    // Maps an output index to its pin label, e.g. 4 gives "AlarmEnbl"; an index outside 0 to 7
    // gives null.
    @Override
    public String getDataTag(int output) {
        switch (output) {
            case OPTION_MINIMUM:
                return "Minimum";
            case OPTION_MAXIMUM:
                return "Maximum";
            case OPTION_NOMINAL:
                return "Nominal";
            case OPTION_TOLERANCE:
                return "Tolerance";
            case OPTION_ALARM_ENBL:
                return "AlarmEnbl";
            case OPTION_ALARM:
                return "Alarm";
            case OPTION_ABORT_INHB:
                return "AbortInhb";
            case OPTION_ABORT:
                return "Abort";
            default:
                return null;
        }
    }
}
