/*
 * Turns a digital alarm block read from a device into six separate outputs on a display element.
 * The constructor forces the digital property onto the inherited request handling, so a plain
 * reading request is requalified during init. Each incoming value is then split by newData into
 * the nominal value, the mask and four flags. getDataTag names the outputs by the same indices
 * that delivery uses.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.DeviceName;
import gov.velvetro.controls.tools.timed.TimedBoolean;
import gov.velvetro.controls.tools.timed.TimedDigitalAlarm;
import gov.velvetro.controls.tools.timed.TimedInteger;
import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Provides for device data acquisition and demultiplexing.
 */
@DisplayElement(name = "Digital Alarm", description = "Acquires digital alarm block from an ACNET device", group = "Data Acquisition", icon = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQAgMAAABinRfyAAAADFBMVEX///8AAAAAfwD///+DsFNBAAAAAXRSTlMAQObYZgAAADhJREFUeNpjYEABjKIO/9ewcK36uoaZX1GZjYmRh0GBiYFhGweQ8PrB9P8LwwMmxgCGBrA6BiwAAAnrDJM8PIWiAAAAAElFTkSuQmCC", designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.DaqComponent", helpUrl = "/DigitalAlarm",
                 properties = {
                         @Property(caption = "Width", name = "width", type = Integer.class, value = "60"),
                         @Property(caption = "Height", name = "height", type = Integer.class, value = "140"),
                         @Property(caption = "Data Request", name = "devName", type = DeviceName.class, value = "Z$CACHE")},
                 minInputs = 0, maxInputs = 0, minOutputs = 6, maxOutputs = 6,
                 outputs = {
                         @Pin(number = 0, x = 1.0, y = 0.14, name = "Nominal"),
                         @Pin(number = 1, x = 1.0, y = 0.29, name = "Mask"),
                         @Pin(number = 2, x = 1.0, y = 0.43, name = "AlarmEnbl"),
                         @Pin(number = 3, x = 1.0, y = 0.57, name = "Alarm"),
                         @Pin(number = 4, x = 1.0, y = 0.71, name = "AbortInhb"),
                         @Pin(number = 5, x = 1.0, y = 0.86, name = "Abort")})
public class DigitalAlarmReadingChannel extends ReadingChannel {
    // These output indices run from 0 to 5 and match the pin numbers declared in the annotation;
    // both newData and getDataTag rely on that mapping.
    public static final int OPTION_NOMINAL = 0;
    public static final int OPTION_MASK = 1;
    public static final int OPTION_ALARM_ENBL = 2;
    public static final int OPTION_ALARM = 3;
    public static final int OPTION_ABORT_INHB = 4;
    public static final int OPTION_ABORT = 5;

    // The forced digital property applies only to a request that has ':' as its second character
    // and parses as a reading, which is rewritten to ask for the digital property. The default
    // "Z$CACHE" has no ':' there, so it is kept as parsed.
    public DigitalAlarmReadingChannel() {
        super(gov.velvetro.controls.tools.drf2.Property.DIGITAL);
    }

    @Override
    public void newData(TimedNumber tn) {
        // A value that is not an alarm block is not dropped but passed on whole through the
        // single-argument deliver.
        if (tn instanceof TimedDigitalAlarm)
            newData((TimedDigitalAlarm) tn);
        else
            deliver(tn);
    }

    private void newData(TimedDigitalAlarm tn) {
        // All six outputs carry the sample's own timestamp, so a consumer can line up the parts of
        // one block. The two integers go out first, then the four flags in pin order.
        deliver(new TimedInteger(tn.getNominal(), tn.getTime()), OPTION_NOMINAL);
        deliver(new TimedInteger(tn.getMask(), tn.getTime()), OPTION_MASK);
        deliver(new TimedBoolean(tn.isAlarmEnable(), tn.getTime()), OPTION_ALARM_ENBL);
        deliver(new TimedBoolean(tn.isAlarmStatus(), tn.getTime()), OPTION_ALARM);
        deliver(new TimedBoolean(tn.isAbortInhibit(), tn.getTime()), OPTION_ABORT_INHB);
        deliver(new TimedBoolean(tn.isAbort(), tn.getTime()), OPTION_ABORT);
    }

    @Override
    public String getDataTag(int i) {
        switch (i) {
            case OPTION_NOMINAL:
                return "Nominal";
            case OPTION_MASK:
                return "Mask";
            case OPTION_ALARM_ENBL:
                return "AlarmEnbl";
            case OPTION_ALARM:
                return "Alarm";
            case OPTION_ABORT_INHB:
                return "AbortInhb";
            case OPTION_ABORT:
                return "Abort";
            // An index outside 0..5 has no tag and yields null.
            default:
                return null;
        }
    }
}
