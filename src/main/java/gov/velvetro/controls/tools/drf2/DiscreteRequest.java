package gov.velvetro.controls.tools.drf2;

import java.util.regex.Matcher;

/**
 * An immutable discrete data request: one property (and field) of one
 * device, over a range, on an event.  Its string form is
 * 
 * <pre>DEVICE[.PROPERTY][RANGE][.FIELD][@EVENT]</pre>
 * 
 * e.g. {@code M:OUTTMP}, {@code M:OUTTMP@p,1000},
 * {@code Z:ACLTST[0:3]@I} or {@code M:OUTTMP.READING[0:3].RAW@p,1000}.
 * 
 * <ul><li>DEVICE: a device name; its second character, the qualifier,
 *         implies the property when none is given ({@code :} reading,
 *         {@code _} setting, {@code |} status, {@code &} control,
 *         {@code @} analog alarm, {@code $} digital alarm, {@code ~}
 *         description).  The device is kept in canonical form, with
 *         {@code :} as qualifier.
 *     <li>PROPERTY: a {@link Property} name or alias.  A name after the
 *         device that is no property is taken as the field
 *         ({@code M:OUTTMP.RAW}).
 *     <li>RANGE: see {@link Range}; default
 *         {@link DiscreteRequestSyntax#DEFAULT_RANGE}.
 *     <li>FIELD: a {@link Field} of the property; default
 *         {@link Field#getDefaultField(Property)}.
 *     <li>EVENT: see {@link Event}; default
 *         {@link DiscreteRequestSyntax#DEFAULT_EVENT}.</ul>
 */

public class DiscreteRequest extends DataRequest implements DiscreteRequestSyntax {

    private final String device;
    private final Property property;
    private final Range range;
    private final Field field;
    private final Event event;



    /**
     * Parses a discrete request string.
     * 
     * @param request   the request string.
     * 
     * @return the request.
     * 
     * @throws RequestFormatException if <var>request</var> is not a valid
     *         discrete request.
     * @throws NullPointerException   if <var>request</var> is {@code null}.
     */

    static DiscreteRequest parseDiscrete(String request) throws RequestFormatException {
        if (request == null) {
            throw new NullPointerException();
        }
        Matcher m = REQUEST_REGEX.matcher(request);

        if (!m.matches()) {
            throw new RequestFormatException("Invalid request: \"" + request + "\"");
        }

        String device = m.group(1);

        if (!DEVICE_REGEX.matcher(device).matches()) {
            throw new DeviceFormatException("Invalid device: \"" + device + "\"");
        }
        Property property = Property.fromQualifier(device.charAt(1));

        if (property == null) {
            throw new DeviceFormatException("Invalid device qualifier: \"" + device + "\"");
        }

        String fieldName = m.group(4);

        if (m.group(2) != null) {
            Property named = Property.find(m.group(2));

            if (named != null) {
                property = named;
            }
            else if (fieldName == null) {
                // "M:OUTTMP.RAW": the name is the field of the implied property
                fieldName = m.group(2);
            }
            else {
                throw new RequestFormatException("Invalid property: \"" + m.group(2) + "\" in \"" + request + "\"");
            }
        }

        Field field = (fieldName == null) ? Field.getDefaultField(property) : Field.parse(property, fieldName);
        Range range = Range.parse((m.group(3) == null) ? DEFAULT_RANGE : m.group(3));
        Event event = Event.parse((m.group(5) == null) ? DEFAULT_EVENT : m.group(5));

        return new DiscreteRequest(device, property, range, field, event);
    }



    /**
     * Returns the default field of a property.  This is simply an
     * invocation of {@link Field#getDefaultField(Property)}.
     */

    public static Field getDefaultField(Property property) {
        return Field.getDefaultField(property);
    }



    /**
     * Constructs a discrete request from its parts.
     * 
     * @param device     the device name, in any qualified form.
     * @param property   the property.
     * @param range      the range.
     * @param field      the field, or {@code null} for a property that has
     *                   none.
     * @param event      the event.
     * 
     * @throws DeviceFormatException if <var>device</var> is not a valid
     *         device name.
     * @throws NullPointerException  if any argument but <var>field</var>
     *         is {@code null}.
     */

    public DiscreteRequest(String device, Property property, Range range, Field field, Event event) throws DeviceFormatException {
        if ((property == null) || (range == null) || (event == null)) {
            throw new NullPointerException();
        }
        this.device = DeviceParser.parse(device);
        this.property = property;
        this.range = range;
        this.field = field;
        this.event = event;
    }



    /**
     * @return the device name in canonical form (qualifier {@code :}).
     */

    public String getDevice() {
        return device;
    }



    public Property getProperty() {
        return property;
    }



    public Range getRange() {
        return range;
    }



    /**
     * @return the field, or {@code null} if the property has none.
     */

    public Field getField() {
        return field;
    }



    public Event getEvent() {
        return event;
    }



    public int hashCode() {
        return device.toUpperCase().hashCode() ^ property.hashCode() ^ range.hashCode() ^
               ((field == null) ? 0 : field.hashCode()) ^ event.hashCode();
    }



    /**
     * Two requests are equal if their parts are; device names are
     * compared ignoring case.
     */

    public boolean equals(Object obj) {
        return (obj instanceof DiscreteRequest) &&
               ((DiscreteRequest) obj).device.equalsIgnoreCase(device) &&
               ((DiscreteRequest) obj).property == property &&
               ((DiscreteRequest) obj).range.equals(range) &&
               ((DiscreteRequest) obj).field == field &&
               ((DiscreteRequest) obj).event.equals(event);
    }



    /**
     * Returns the canonical string form, which parses back to an equal
     * request: {@code DEVICE.PROPERTY[RANGE].FIELD@EVENT}, e.g.
     * {@code M:OUTTMP.READING[0].SCALED@U}; {@code .FIELD} is left out
     * when the field is {@code null}.
     */

    public String toString() {
        return device + "." + property + range + ((field == null) ? "" : "." + field) + "@" + event;
    }

}
