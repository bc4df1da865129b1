package gov.velvetro.controls.tools.drf2;

/**
 * Superseded by {@link DataRequest} class.
 * 
 * @deprecated Parsing methods have moved into the classes whose
 *             instances they produce.  Wrapper methods have been
 *             retained here.
 */

@Deprecated
public final class DataRequestParser {

    /**
     * Parses a data request.
     * 
     * <p>This method is simply an invocation of
     * {@link DataRequest#parse(String)}.
     * 
     * @param request   the data request string.
     * 
     * @throws RequestFormatException if the request format is syntactically
     *         incorrect.
     * 
     * @see DataRequest
     */

    public static DataRequest parse(String request) throws RequestFormatException {
        // Kept for existing callers; each method here forwards unchanged, so results and
        // exceptions are those of the target method.
        return DataRequest.parse(request);
    }



    /**
     * Returns the unqualified but canonical form of a device name.
     * 
     * <p>This method is simply an invocation of
     * {@link DeviceParser#parse(String)}.
     * 
     * @param device     the device name.
     * 
     * @return the canonical form of the device name.
     * 
     * @throws RequestFormatException if the device name is syntactically
     *         invalid.
     * @throws NullPointerException   if <var>device</var> is {@code null}.
     */

    public static String getCanonicalDevice(String device) throws RequestFormatException {
        // The result has ':' as its second character whatever qualifier was given.
        return DeviceParser.parse(device);
    }



    /**
     * Parses a property indicator.
     * 
     * <p>This method is simply an invocation of
     * {@link Property#parse(String)}.
     * 
     * @param prop   the property indicator.
     * 
     * @return the property.
     * 
     * @throws RequestFormatException if <var>prop</var> is not a valid
     *         property indicator.
     */

    public static Property parseProperty(String prop) throws RequestFormatException {
        // Same result and exceptions as Property.parse.
        return Property.parse(prop);
    }



    /**
     * Parses a range.
     * 
     * <p>This method is simply an invocation of {@link Range#parse(String)}.
     * 
     * @param range   the range string.
     * 
     * @return the range.
     * 
     * @throws RequestFormatException if <var>range</var> is syntactically
     *         invalid.
     * 
     * @see FullRange
     */

    public static Range parseRange(String range) throws RequestFormatException {
        // Same result and exceptions as Range.parse.
        return Range.parse(range);
    }



    /**
     * Parses a field specifier.
     * 
     * <p>This method is simply an invocation of {@link Field#parse(String)}.
     * 
     * @param field   the field specifier.
     * 
     * @return the resulting field.
     * 
     * @throws RequestFormatException if <var>field</var> is not a valid
     *         field specifier.
     * 
     * @see Field
     */

    public static Field parseField(String field) throws RequestFormatException {
        // Same result and exceptions as Field.parse.
        return Field.parse(field);
    }



    /**
     * Parses an event specifier string.
     * 
     * <p>The first character of the specifier selects the kind of event:
     * 
     * <ul><li>{@code I} for an {@link ImmediateEvent}.
     *     <li>{@code P} or {@code Q} for a {@link PeriodicEvent}.
     *     <li>{@code S} for a {@link StateEvent}.
     *     <li>{@code E} for a {@link ClockEvent}.
     *     <li>{@code U} for a {@link DefaultEvent}.</ul>
     * 
     * <p>This method is simply an invocation of {@link Event#parse(String)}.
     * 
     * @param event   the event specifier string.
     * 
     * @return the event.
     * 
     * @throws RequestFormatException if <var>event</var> is syntactically
     *         invalid.
     * @throws NullPointerException   if <var>event</var> is {@code null}.
     */

    public static Event parseEvent(String event) throws RequestFormatException {
        // A null event gives NullPointerException, not a format exception.
        return Event.parse(event);
    }



    /**
     * Returns a qualified device string. 
     * 
     * <p>This method is simply an invocation of
     * {@link DeviceParser#getQualifiedDevice(String,Property)}.
     * 
     * @param device   the device name.
     * @param prop     the desired property.  Valid values
     *                 are {@link Property#READING}, {@link
     *                 Property#SETTING}, {@link
     *                 Property#CONTROL}, {@link Property#STATUS},
     *                 {@link Property#DESCRIPTION}, {@link
     *                 Property#ANALOG} and {@link Property#DIGITAL}.
     * 
     * @return the qualified device string.
     * 
     * @throws NullPointerException     if <var>device</var> or <var>prop</var>
     *         is {@code null}.
     * @throws IllegalArgumentException if <var>device</var> contains fewer
     *         than three characters, or if <var>prop</var> is not one of
     *         the valid values.
     */

    public static String getQualifiedDevice(String device, Property prop) {
        // Unlike getCanonicalDevice, the name is not checked against the device syntax; only its
        // length and the property are checked.
        return DeviceParser.getQualifiedDevice(device, prop);
    }



    /**
     * All members are static, so instances are never needed.
     */
    private DataRequestParser() {}

}
