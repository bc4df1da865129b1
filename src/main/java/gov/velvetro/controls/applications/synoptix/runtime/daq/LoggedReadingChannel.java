/*
 * Configures a reading channel tied to a data logger and a history span, both read from the
 * element's properties at init. Live values pass through newData only when the "Add Readings"
 * property is true. Otherwise incoming values are dropped, and the channel serves only its logger
 * name, history length and flag through its getters. The no-argument constructor forces no
 * property, so the request is used as parsed.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.DeviceName;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.synoptix.property.DataLoggerName;
import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Provides for device data acquisition and demultiplexing.
 */
@DisplayElement(name = "Logged Reading", description = "Acquires reading, setting, or basic status property (as a number) from a device and/or data logger", group = "Data Acquisition", icon = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAALElEQVR42mNgGDbgP5EYtwGEABUN+P+fCgZgGoJHIz5MDxfQIAxolA5GMgAAk0cR/QaVogEAAAAASUVORK5CYII=", designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.DaqComponent", helpUrl = "/LoggedReading",
                 properties = {
                         @Property(caption = "Width", name = "width", type = Integer.class, value = "60"),
                         @Property(caption = "Height", name = "height", type = Integer.class, value = "20"),
                         @Property(caption = "Data Request", name = "devName", type = DeviceName.class, value = "M:OUTTMP"),
                         @Property(caption = "Data Tag", name = "tag", type = String.class, value = "", required = false),
                         @Property(caption = "Data Logger", name = "dlogger", type = DataLoggerName.class, value = "Backup"),
                         @Property(caption = "Data History (sec)", name = "dhistory", type = Integer.class, value = "3600"),
                         @Property(caption = "Add Readings", name = "isrealtime", type = Boolean.class, value = "false")},
                 minInputs = 0, maxInputs = 0, minOutputs = 1, maxOutputs = 64,
                 outputs = {
                         @Pin(number = 1, x = 1.0, y = 0.5)})
public class LoggedReadingChannel extends ReadingChannel {
    // These fields are filled by init from the "dlogger", "dhistory" (in seconds, default 3600)
    // and "isrealtime" properties. They keep their Java defaults until init runs.
    private String dlogger;
    private int dhistory;
    private boolean isrealtime;

    public LoggedReadingChannel() {
        super();
    }

    public LoggedReadingChannel(gov.velvetro.controls.tools.drf2.Property prop) {
        super(prop);
    }

    @Override
    public void init(PropertyCollection props) throws Exception {
        // The base init runs first so the request is already parsed, which lets toString show it
        // in the error message below.
        super.init(props);
        try {
            dlogger = props.getValue(String.class, "dlogger");
            dhistory = props.getValue(Integer.class, "dhistory");
            isrealtime = props.getValue(Boolean.class, "isrealtime");
        } catch (IllegalArgumentException e) {
            // A property that fails to read with IllegalArgumentException is rethrown as a checked
            // Exception that keeps the original cause and names this channel, e.g. "... in
            // \"LoggedReadingChannel[req=...]\"".
            throw new Exception(e.getMessage() + " in \"" + this + "\"", e);
        }
    }

    @Override
    public void newData(TimedNumber tn) {
        // With isrealtime false, which is the default, live readings are discarded here.
        if (isRealtime())
            deliver(tn);
    }

    public String getDataLogger() {
        return dlogger;
    }

    public int getDataHistory() {
        return dhistory;
    }

    public boolean isRealtime() {
        return isrealtime;
    }
}
