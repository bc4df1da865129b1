package gov.velvetro.controls.tools.timed;

/**
 * A timed datum that is not a number: the numeric views give NaN (0 for the integer views,
 * false for booleanValue). Base of the errors, strings and structured readings.
 *
 * @see gov.velvetro.controls.tools.timed.TimedNumber
 */
public class TimedNaN extends TimedNumber {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor with current time.
     */
    public TimedNaN() {
        this(System.currentTimeMillis());
    }

    /**
     * Constructor with time.
     *
     * @param time time
     */
    public TimedNaN(long time) {
        super(time, null, null);
    }

    @Override
    public TimedNaN derive(long time, String unit, Short hint) {
        return new TimedNaN(time);
    }

    @Override
    public int intValue() {
        return 0;
    }

    @Override
    public long longValue() {
        return 0L;
    }

    @Override
    public float floatValue() {
        return Float.NaN;
    }

    @Override
    public double doubleValue() {
        return Double.NaN;
    }

    @Override
    public boolean booleanValue() {
        return false;
    }

    @Override
    public String stringValue() {
        return "NaN";
    }

    @Override
    public int hashCode() {
        return (int) (time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        return (object != null) && (object.getClass() == TimedNaN.class) && (((TimedNaN) object).time == time);
    }
}
