package gov.velvetro.controls.tools.drf3;

import gov.velvetro.controls.tools.drf2.DiscreteRequestSyntax;

import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * A discrete DRF3 data request: a device, an optional property and field,
 * a range and an event.  Its string form is
 * 
 * <pre>DEVICE[.PROPERTY][RANGE][.FIELD][@EVENT]</pre>
 * 
 * e.g. {@code M:OUTTMP.READING[0:3].RAW@p,1000}.  DRF3 does not
 * interpret the device, property or field names: they are kept as
 * written, and a missing property or field is {@code null}; the range
 * defaults to {@code [0]} and the event to {@link DefaultEvent}.
 */
public class DiscreteRequest extends DataRequest {

    private final String device;
    private final String[] fields;
    private final Range range;
    private final Event event;

    /**
     * Parse a string to obtain the corresponding discrete request.
     * @param request the request string.
     * @return the discrete request.
     * @throws NullPointerException if {@code request} is {@code null}.
     * @throws RequestFormatException if {@code request} does not have
     * valid format.
     */
    static DiscreteRequest parseDiscrete(String request)
            throws RequestFormatException {

        if (request == null) {
            throw new NullPointerException();
        }

        final Matcher m = DiscreteRequestSyntax.REQUEST_REGEX.matcher(request);

        if (!m.matches()) {
            throw new RequestFormatException("Invalid request: \""
                    + request + '\"');
        }

        final Range range = Range.parse(m.group(3) == null
                ? DiscreteRequestSyntax.DEFAULT_RANGE : m.group(3));
        final Event event = Event.parse(m.group(5) == null
                ? DiscreteRequestSyntax.DEFAULT_EVENT : m.group(5));

        return new DiscreteRequest(DeviceParser.parse(m.group(1)),
                m.group(2), range, m.group(4), event);
    }

    /**
     * Construct a {@code DiscreteRequest} from its parts.
     * @param device the device name.
     * @param property the property, or {@code null} for none.
     * @param range the range.
     * @param field the field, or {@code null} for none.
     * @param event the event.
     * @throws NullPointerException if {@code device}, {@code range} or
     * {@code event} is {@code null}.
     */
    public DiscreteRequest(String device, String property, Range range,
            String field, Event event) {

        if (device == null || range == null || event == null) {
            throw new NullPointerException();
        }
        this.device = device;
        this.fields = new String[] { property, field };
        this.range = range;
        this.event = event;
    }

    /**
     * Get the device name of the request.
     * @return the device name, as written.
     */
    public String getDevice() {
        return device;
    }

    /**
     * Get the property and field of the request, in that order; either
     * may be {@code null}.
     * @return a two-element array: property, field.
     */
    public String[] getFields() {
        return fields.clone();
    }

    /**
     * Get the property of the request.
     * @return the property, or {@code null} if none was given.
     */
    public String getProperty() {
        return fields[0];
    }

    /**
     * Get the field of the request.
     * @return the field, or {@code null} if none was given.
     */
    public String getField() {
        return fields[1];
    }

    /**
     * Get the range of the request.
     * @return the range.
     */
    public Range getRange() {
        return range;
    }

    /**
     * Get the event of the request.
     * @return the event.
     */
    public Event getEvent() {
        return event;
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return device.hashCode() ^ Arrays.hashCode(fields) ^ range.hashCode()
                ^ event.hashCode();
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DiscreteRequest
                && ((DiscreteRequest)o).device.equals(device)
                && Arrays.equals(((DiscreteRequest)o).fields, fields)
                && ((DiscreteRequest)o).range.equals(range)
                && ((DiscreteRequest)o).event.equals(event);
    }

    /**
     * Returns the string form, which parses back to an equal request.
     */
    @Override
    public String toString() {
        return device + (fields[0] == null ? "" : "." + fields[0]) + range
                + (fields[1] == null ? "" : "." + fields[1]) + '@' + event;
    }
}
