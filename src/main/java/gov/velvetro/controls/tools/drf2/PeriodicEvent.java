package gov.velvetro.controls.tools.drf2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A periodic event specifier: {@code P[,period[,immediate]]} or
 * {@code Q[,period[,immediate]]}, e.g. {@code P,1000}, {@code p,1s,f} or
 * {@code P,15H,TRUE}.
 * 
 * <p>{@code P} asks for every value at each period (continuous);
 * {@code Q} for values only when they change.  The period is a
 * {@link TimeFreq} and defaults to {@link DiscreteRequestSyntax#DEFAULT_PERIOD}
 * milliseconds; <var>immediate</var> ({@code T}, {@code TRUE}, {@code F} or
 * {@code FALSE}) tells whether the first value is taken at once, and
 * defaults to {@link DiscreteRequestSyntax#DEFAULT_IMMEDIATE}.
 */

public class PeriodicEvent extends Event {

    private static final Pattern RE = Pattern.compile("(?i)([PQ])(?:,([^,]+)(?:,(T|TRUE|F|FALSE))?)?");

    private final boolean continuous;
    private final TimeFreq period;
    private final boolean immediate;



    /**
     * Parses a periodic event specifier.
     * 
     * @throws EventFormatException if <var>event</var> is not a valid
     *         periodic event.
     */

    static PeriodicEvent parsePeriodic(String event) throws EventFormatException {
        Matcher m = RE.matcher(event);

        if (!m.matches()) {
            throw new EventFormatException("Invalid periodic event: \"" + event + "\"");
        }
        boolean continuous = Character.toUpperCase(m.group(1).charAt(0)) == 'P';
        TimeFreq period = (m.group(2) == null) ? new TimeFreq(DiscreteRequestSyntax.DEFAULT_PERIOD) : TimeFreq.parse(m.group(2));
        boolean immediate = (m.group(3) == null) ? DiscreteRequestSyntax.DEFAULT_IMMEDIATE : Character.toUpperCase(m.group(3).charAt(0)) == 'T';

        return new PeriodicEvent(continuous, period, immediate);
    }



    /**
     * Constructs a periodic event.
     * 
     * @param continuous   {@code true} for every value ({@code P}),
     *                     {@code false} for changed values only ({@code Q}).
     * @param period       the period.
     * @param immediate    {@code true} to take the first value at once.
     */

    public PeriodicEvent(boolean continuous, TimeFreq period, boolean immediate) {
        if (period == null) {
            throw new NullPointerException();
        }
        this.continuous = continuous;
        this.period = period;
        this.immediate = immediate;
    }



    /**
     * Constructs a continuous periodic event of <var>millis</var>
     * milliseconds.
     */

    public PeriodicEvent(long millis, boolean immediate) {
        this(true, new TimeFreq(millis), immediate);
    }



    /**
     * @return the period.
     */

    public TimeFreq getPeriodValue() {
        return period;
    }



    /**
     * @return the period in milliseconds.
     */

    public long getPeriod() {
        return period.getTimeMillis();
    }



    /**
     * @return {@code true} if every value is reported ({@code P}),
     *         {@code false} if only changed values are ({@code Q}).
     */

    public boolean inContinuous() {
        return continuous;
    }



    /**
     * @return {@code true} if the first value is taken at once.
     */

    public boolean isImmediate() {
        return immediate;
    }



    public int hashCode() {
        return period.hashCode() ^ (continuous ? 1 : 0) ^ (immediate ? 2 : 0);
    }



    public boolean equals(Object obj) {
        return (obj instanceof PeriodicEvent) &&
               ((PeriodicEvent) obj).continuous == continuous &&
               ((PeriodicEvent) obj).immediate == immediate &&
               ((PeriodicEvent) obj).period.equals(period);
    }



    /**
     * Returns e.g. {@code P,1000,TRUE} or {@code Q,15H,FALSE}.
     */

    public String toString() {
        return (continuous ? "P," : "Q,") + period + (immediate ? ",TRUE" : ",FALSE");
    }

}
