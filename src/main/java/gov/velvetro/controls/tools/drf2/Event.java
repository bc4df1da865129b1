package gov.velvetro.controls.tools.drf2;

import java.io.Serializable;

/**
 * This is an abstract base class for events.  Five subclasses are
 * supported: {@link ImmediateEvent}, {@link PeriodicEvent}, {@link
 * StateEvent}, {@link ClockEvent} and {@link DefaultEvent}.
 * Appropriate instances of objects are obtained via invocations of
 * the {@link #parse(String)} method.
 */

public abstract class Event implements Serializable {

    /**
     * Parses an event specifier contained in the specified <var>event</var>
     * string.  If the specified string is not syntactically correct, an
     * {@code EventFormatException} is thrown.  The first character of the
     * string selects the kind of event:
     * 
     * <ul><li>{@code I} for an {@link ImmediateEvent}.
     *     <li>{@code E} for a {@link ClockEvent}.
     *     <li>{@code S} for a {@link StateEvent}.
     *     <li>{@code P} or {@code Q} for a {@link PeriodicEvent}.
     *     <li>{@code U} for a {@link DefaultEvent}.</ul>
     * 
     * @param event   the event specifier string.
     * 
     * @return the event, which will be an instance of the appropriate
     *         sublass.
     * 
     * @throws EventFormatException if <var>event</var> is syntactically
     *         invalid or encodes an illegal value.
     * @throws NullPointerException if <var>event</var> is {@code null}.
     */

    public static Event parse(String event) throws EventFormatException {
        // Null is rejected explicitly rather than reported as a format error.
        if (event == null) {
            throw new NullPointerException();
        }
        else if (event.length() > 0) {
            // The first character selects the subclass in either case; that subclass's parser then
            // validates the whole string.
            switch (event.charAt(0)) {
                case 'i':
                case 'I': {
                    return ImmediateEvent.parseImmediate(event);
                }
                case 's':
                case 'S': {
                    return StateEvent.parseState(event);
                }
                case 'p':
                case 'P':
                case 'q':
                case 'Q': {
                    return PeriodicEvent.parsePeriodic(event);
                }
                case 'u':
                case 'U': {
                    return DefaultEvent.parseDefault(event);
                }
                case 'e':
                case 'E': {
                    return ClockEvent.parseClock(event);
                }
                // An unrecognised first character leaves the switch and falls through to the
                // throw.
                default:
            }
        }
        // Reached only for an empty string or an unrecognised first character; every matched case
        // returns or throws inside its parser.
        throw new EventFormatException("Invalid event: \"" + event + "\"");
    }



    /**
     * Invoked by subclass constructors.
     */

    protected Event() {}

}
