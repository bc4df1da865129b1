/*
 * Reads a device's basic status and splits it into five boolean outputs. The constructor forces
 * the status property, so a plain reading request is requalified at init. newData then unpacks
 * each status sample into on, positive, ready, remote and ramp. getDataTag labels those outputs
 * with the device name plus the flag's name, using the same indices as delivery.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.DeviceName;
import gov.velvetro.controls.tools.timed.TimedBasicStatus;
import gov.velvetro.controls.tools.timed.TimedBoolean;
import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Provides for device data acquisition and demultiplexing.
 */
@DisplayElement(name = "Basic Status", description = "Acquires basic status from an ACNET device", group = "Data Acquisition", icon = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAARElEQVR42mNgGDbgP5EYtwGEANEGXBcUBGNcBoDkcBqATSM2A7AZguICZADTgA3jDANCXsDpAlz+JzoMKIoFStPBSAYAylQDk5/1hIcAAAAASUVORK5CYII=", designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.DaqComponent", helpUrl = "/BasicStatus",
                 properties = {
                         @Property(caption = "Width", name = "width", type = Integer.class, value = "60"),
                         @Property(caption = "Height", name = "height", type = Integer.class, value = "140"),
                         @Property(caption = "Data Request", name = "devName", type = DeviceName.class, value = "M|OUTTMP"),
                         @Property(caption = "Data Tag", name = "tag", value = "", required = false)},
                 minInputs = 0, maxInputs = 0, minOutputs = 5, maxOutputs = 5,
                 outputs = {
                         @Pin(number = 0, x = 1.0, y = 0.17, name = "On"),
                         @Pin(number = 1, x = 1.0, y = 0.33, name = "Positive"),
                         @Pin(number = 2, x = 1.0, y = 0.5, name = "Ready"),
                         @Pin(number = 3, x = 1.0, y = 0.67, name = "Remote"),
                         @Pin(number = 4, x = 1.0, y = 0.83, name = "Ramp")})
public class StatusReadingChannel extends ReadingChannel {
    // These output indices run from 0 to 4 and match the pin numbers in the annotation.
    public static final int OPTION_ON = 0;
    public static final int OPTION_POSITIVE = 1;
    public static final int OPTION_READY = 2;
    public static final int OPTION_REMOTE = 3;
    public static final int OPTION_RAMP = 4;

    public StatusReadingChannel() {
        // The default request "M|OUTTMP" has no ':' at its second character, so it is not
        // requalified and keeps the property it parses to.
        super(gov.velvetro.controls.tools.drf2.Property.STATUS);
    }

    @Override
    public void newData(TimedNumber tn) {
        // Anything other than a basic status sample is ignored, so no output changes.
        if (!(tn instanceof TimedBasicStatus))
            return;
        TimedBasicStatus bs = (TimedBasicStatus) tn;
        // Each flag is unboxed from its wrapper and stamped with the sample's time, so all five
        // outputs share one timestamp.
        deliver(new TimedBoolean(bs.isOn().booleanValue(), bs.getTime()), OPTION_ON);
        deliver(new TimedBoolean(bs.isPositive().booleanValue(), bs.getTime()), OPTION_POSITIVE);
        deliver(new TimedBoolean(bs.isReady().booleanValue(), bs.getTime()), OPTION_READY);
        deliver(new TimedBoolean(bs.isRemote().booleanValue(), bs.getTime()), OPTION_REMOTE);
        deliver(new TimedBoolean(bs.isRamp().booleanValue(), bs.getTime()), OPTION_RAMP);
    }

    @Override
    public String getDataTag(int i) {
        switch (i) {
            case OPTION_ON:
                // Tags build on the device name taken from the parsed request; for example, output
                // 2 of device D is labelled "D Ready".
                return super.getDefaultDataTag() + " On";
            case OPTION_POSITIVE:
                return super.getDefaultDataTag() + " Positive";
            case OPTION_READY:
                return super.getDefaultDataTag() + " Ready";
            case OPTION_REMOTE:
                return super.getDefaultDataTag() + " Remote";
            case OPTION_RAMP:
                return super.getDefaultDataTag() + " Ramp";
            // An unknown index yields null.
            default:
                return null;
        }
    }
}
