package gov.velvetro.controls.tools.timed;

/**
 * A timed string. The numeric views are those of TimedNaN.
 *
 * @see gov.velvetro.controls.tools.timed.TimedNaN
 */
public class TimedString extends TimedNaN {

    private static final long serialVersionUID = 1L;

    private final String value;

    /**
     * Constructor with current time.
     *
     * @param value the string
     */
    public TimedString(String value) {
        this(value, System.currentTimeMillis());
    }

    /**
     * Constructor with time.
     *
     * @param value the string
     * @param time time
     */
    public TimedString(String value, long time) {
        super(time);
        this.value = value;
    }

    @Override
    public TimedString derive(long time, String unit, Short hint) {
        return new TimedString(value, time);
    }

    @Override
    public String stringValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return (int) ((value == null ? 0 : value.hashCode()) ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof TimedString) && (((TimedString) object).time == time)
                && ((value == null) ? ((TimedString) object).value == null : value.equals(((TimedString) object).value));
    }
}
