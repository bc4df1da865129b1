package gov.velvetro.controls.tools.timed;

/**
 * A timed error status in place of a reading: facility code, error number and message.
 * The numeric views are those of TimedNaN.
 *
 * @see gov.velvetro.controls.tools.timed.TimedNaN
 */
public class TimedError extends TimedNaN {

    private static final long serialVersionUID = 1L;

    private final int facilityCode;
    private final int errorNumber;
    private final String message;

    /**
     * Constructor with current time and no message.
     *
     * @param facilityCode facility code
     * @param errorNumber error number
     */
    public TimedError(int facilityCode, int errorNumber) {
        this(facilityCode, errorNumber, null, System.currentTimeMillis());
    }

    /**
     * Constructor with message and time.
     *
     * @param facilityCode facility code
     * @param errorNumber error number
     * @param message message, may be null
     * @param time time
     */
    public TimedError(int facilityCode, int errorNumber, String message, long time) {
        super(time);
        this.facilityCode = facilityCode;
        this.errorNumber = errorNumber;
        this.message = message;
    }

    @Override
    public TimedError derive(long time, String unit, Short hint) {
        return new TimedError(facilityCode, errorNumber, message, time);
    }

    public int getFacilityCode() {
        return facilityCode;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    /**
     * The message, or "[facility error]" when none was given.
     */
    public String getMessage() {
        return (message != null) ? message : "[" + facilityCode + " " + errorNumber + "]";
    }

    @Override
    public String stringValue() {
        return getMessage();
    }

    @Override
    public int hashCode() {
        return (int) ((facilityCode << 16) ^ errorNumber ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        // The message is not compared.
        return (object instanceof TimedError) && (((TimedError) object).facilityCode == facilityCode)
                && (((TimedError) object).errorNumber == errorNumber) && (((TimedError) object).time == time);
    }
}
