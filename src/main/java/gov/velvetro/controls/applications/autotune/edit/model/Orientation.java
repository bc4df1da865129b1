/*
 * Defines two orientation values, HOR keyed "H" and VERT keyed "V". They are exposed through the
 * Constants interface and looked up through EnumeratedConstants.getInstance with an uppercased
 * one-letter key.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.applications.autotune.EnumeratedConstants;

public class Orientation extends EnumeratedConstants {
    static final long serialVersionUID = -5441188969192588707L;

    public interface Constants {
        Orientation HOR = Orientation.HOR;
        Orientation VERT = Orientation.VERT;
    }

    private static final Orientation HOR = new Orientation('H', 0);
    private static final Orientation VERT = new Orientation('V', 1);
    /**
     * The hash code is fixed per instance, 0 for HOR and 1 for VERT, rather than derived from the
     * character.
     */
    private final transient int hashCode;
    private final transient char orientation;

    private Orientation(char orientation, int hashCode) {
        super(String.valueOf(orientation));
        this.orientation = orientation;
        this.hashCode = hashCode;
    }

    public int hashCode() {
        return hashCode;
    }

    public String toString() {
        return "" + orientation;
    }

    /**
     * The character is uppercased before lookup, so 'v' and 'V' share the key "V".
     */
    public static Orientation getOrientation(char c) {
        return (Orientation) getInstance(
                Orientation.class,
                String.valueOf(c).toUpperCase()
        );
    }

    public static Orientation getOrientation(Character c) {
        return getOrientation(c.charValue());
    }

    /**
     * Only the first character is used, so "Vertical" and "V" give the same result; an empty
     * string throws StringIndexOutOfBoundsException.
     */
    public static Orientation getOrientation(String s) {
        return getOrientation(s.charAt(0));
    }

    /**
     * Turns the byte into a one-character string using the platform default charset, then follows
     * the String path.
     */
    public static Orientation getOrientation(byte b) {
        return getOrientation(new String(new byte[]{b}));
    }
}
