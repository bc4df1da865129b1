package gov.velvetro.controls.tools.drf2;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Contains methods for parsing unqualified device names
 * and for generating qualified device names.
 */

public final class DeviceParser {

    /**
     * A regular expression that is used to validate a device name.  Any
     * string that matches this pattern is a syntactically correct device
     * name.
     */

    private static final Pattern RE = Pattern.compile("(?i)[A-Z0][:?_|&@$~][A-Z0-9_:]{1,62}");

    /**
     * A map of qualifier characters, keyed by property, that is used to
     * qualify device names.
     */

    private static final Map<Property,Character> QUALIFIERS = new EnumMap<Property,Character>(Property.class) { {
        // Each property's character goes into position 2 of the name; READING's ':' matches the
        // canonical form that parse produces.
        put(Property.READING, Character.valueOf(':'));
        put(Property.SETTING, Character.valueOf('_'));
        put(Property.STATUS, Character.valueOf('|'));
        put(Property.CONTROL, Character.valueOf('&'));
        put(Property.ANALOG, Character.valueOf('@'));
        put(Property.DIGITAL, Character.valueOf('$'));
        put(Property.DESCRIPTION, Character.valueOf('~'));
    } };



    /**
     * Parses a device name and returns its canonical form.  If
     * <var>device</var> is not a syntactically correct device name, a
     * {@code DeviceFormatException} is thrown.  A <dfn>canonical</dfn>
     * device name is one that is unqualified but designated reading
     * property retrieval.  I.e., it will have the colon character ({@code :})
     * in position 2 (1 based).
     * 
     * @param device   the device name string.
     * 
     * @return the canonical form of the device name.
     * 
     * @throws DeviceFormatException if <var>device</var> is not a
     *         syntactically correct device name.
     * @throws NullPointerException  if <var>device</var> is {@code null}.
     */

    public static String parse(String device) throws DeviceFormatException {
        // Checked explicitly so a null device fails before the matcher is built.
        if (device == null) {
            throw new NullPointerException();
        }
        else if (!RE.matcher(device).matches()) {
            // A valid name is a letter or 0, then a qualifier character, then 1 to 62 letters,
            // digits, '_' or ':', so 3 to 64 characters, in either case.
            throw new DeviceFormatException("Invalid device: \"" + device + "\"");
        }
        else {
            char[] buffer = device.toCharArray();
            // Whatever qualifier was given is replaced with ':', so "Z_ABC" becomes "Z:ABC"; every
            // other character is kept as written.
            buffer[1] = ':';
            return new String(buffer);
        }
    }



    /**
     * Generates a device name that is qualified per the specified property.
     * The second character of <var>device</var> is replaced by the
     * qualifier character of the property.
     * 
     * @param device   the device name.
     * @param prop     the property, which cannot be {@code null}.
     * 
     * @return the qualified device name.
     * 
     * @throws NullPointerException     if at least one of <var>device</var> or
     *         <var>prop</var> is {@code null}.
     * @throws IllegalArgumentException if <var>device</var> contains fewer
     *         than three characters, or if <var>prop</var> is not one
     *         of {@link Property#READING}, {@link
     *         Property#STATUS}, {@link Property#CONTROL}, {@link
     *         Property#SETTING}, {@link Property#DESCRIPTION}, {@link
     *         Property#ANALOG} or {@link Property#DIGITAL}.
     */

    public static String getQualifiedDevice(String device, Property prop) {
        if ((device == null) || (prop == null)) {
            throw new NullPointerException();
        }
        else if (device.length() < 3) {
            // Only the length is checked here; any string of three or more characters is accepted
            // without syntax validation.
            throw new IllegalArgumentException("Invalid device");
        }
        else {
            Character qual = QUALIFIERS.get(prop);
            // A property with no entry in QUALIFIERS cannot qualify a name.
            if (qual == null) {
                throw new IllegalArgumentException("Invalid property");
            }
            char[] buffer = device.toCharArray();
            // E.g. "Z:ABC" with SETTING gives "Z_ABC".
            buffer[1] = qual.charValue();
            return new String(buffer);
        }
    }



    /**
     * Unaccessible constructor.  Ensures that this class cannot be
     * instantiated.
     */

    private DeviceParser() {}

}
