/*
 * Defines two registered orientation constants, HOR and VERT, each keyed in the shared
 * EnumeratedConstants registry by the class name, '#' and its letter.
 */
package gov.velvetro.controls.webapps.autotune;

/**
 * Represents the device's orientation (H or V)
 */
public class Orientation extends EnumeratedConstants
{
    static final long serialVersionUID = -4849117964493011616L;

    public static final Orientation HOR = new Orientation('H');
    public static final Orientation VERT = new Orientation('V');

    /**
     * Transient is enough here because readResolve swaps a deserialized copy for the registered
     * instance, which still holds the letter.
     */
    private final transient char orientation;

    private Orientation(final char orientation)
    {
        super(Orientation.class.getName() + "#" + orientation);
        this.orientation = orientation;
    }

    @Override
    public String toString()
    {
        return String.valueOf(this.orientation);
    }

    public static Orientation getOrientation(final char orientation)
    {
        // The letter is upper-cased, so 'v' finds VERT; an unknown letter makes getInstance throw
        // IllegalArgumentException.
        return (Orientation)getInstance(Orientation.class.getName() + "#" + Character.toUpperCase(orientation));
    }

    public static Orientation getOrientation(final String orientation)
    {
        // Uses only the first character; an empty string throws StringIndexOutOfBoundsException.
        return getOrientation(orientation.charAt(0));
    }
}
