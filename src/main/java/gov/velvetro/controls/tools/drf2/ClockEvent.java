package gov.velvetro.controls.tools.drf2;

import gov.velvetro.controls.tools.drf3.ClockType;

import java.util.regex.Matcher;

/**
 * A clock event specifier: {@code E,event[,type[,delay]]}, e.g.
 * {@code E,0F} or {@code e,f,h,0}.  <var>event</var> is the clock event
 * number in hexadecimal, <var>type</var> the {@link ClockType}
 * ({@code H}, {@code S} or {@code E}; default
 * {@link DiscreteRequestSyntax#DEFAULT_CLOCK_TYPE}) and <var>delay</var>
 * the delay after the event in milliseconds (default
 * {@link DiscreteRequestSyntax#DEFAULT_DELAY}).
 */

public class ClockEvent extends Event {

    private final int event;
    private final ClockType type;
    private final long delay;



    /**
     * Parses a clock event specifier.
     * 
     * @throws EventFormatException if <var>spec</var> is not a valid clock
     *         event.
     */

    static ClockEvent parseClock(String spec) throws EventFormatException {
        Matcher m = DiscreteRequestSyntax.E_EVENT_REGEX.matcher(spec);

        if (!m.matches()) {
            throw new EventFormatException("Invalid clock event: \"" + spec + "\"");
        }
        try {
            int event = Integer.parseInt(m.group(1), 16);
            ClockType type = (m.group(2) == null) ? DiscreteRequestSyntax.DEFAULT_CLOCK_TYPE : ClockType.parse(m.group(2));
            long delay = (m.group(3) == null) ? DiscreteRequestSyntax.DEFAULT_DELAY : Long.parseLong(m.group(3));

            return new ClockEvent(event, type, delay);
        }
        catch (IllegalArgumentException e) {
            throw new EventFormatException("Invalid clock event: \"" + spec + "\"", e);
        }
    }



    /**
     * Constructs a clock event.
     * 
     * @param event   the clock event number.
     * @param type    the clock type.
     * @param delay   the delay after the event, in milliseconds.
     */

    public ClockEvent(int event, ClockType type, long delay) {
        if (type == null) {
            throw new NullPointerException();
        }
        else if (event < 0 || delay < 0) {
            throw new IllegalArgumentException();
        }
        this.event = event;
        this.type = type;
        this.delay = delay;
    }



    /**
     * @return the clock event number.
     */

    public int getEventNumber() {
        return event;
    }



    /**
     * @return the clock type.
     */

    public ClockType getClockType() {
        return type;
    }



    /**
     * @return the delay after the event, in milliseconds.
     */

    public long getDelay() {
        return delay;
    }



    public int hashCode() {
        return event ^ type.hashCode() ^ Long.valueOf(delay).hashCode();
    }



    public boolean equals(Object obj) {
        return (obj instanceof ClockEvent) &&
               ((ClockEvent) obj).event == event &&
               ((ClockEvent) obj).type == type &&
               ((ClockEvent) obj).delay == delay;
    }



    /**
     * Returns e.g. {@code E,F,E,0}.
     */

    public String toString() {
        return "E," + Integer.toHexString(event).toUpperCase() + "," + type + "," + delay;
    }

}
