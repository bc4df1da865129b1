package gov.velvetro.controls.tools.drf3;

import java.io.Serializable;

/**
 * Event is the base class for all types of events used by DRF3.
 *
 */
public abstract class Event implements Serializable {

    /**
     * Parse a string to obtain the corresponding {@code Event}
     * object.
     * @param spec the event specification.
     * @return the parsed event object.
     * @throws NullPointerException if {@code spec} is {@code null}.
     * @throws EventFormatException if the specification does not match
     * a supported DRF3 event.
     */
    public static Event parse(String spec) throws EventFormatException {

        // Tested before the length check so that null gives a NullPointerException, not an
        // EventFormatException.
        if (spec == null) {
            throw new NullPointerException();
        }

        // The first letter, in either case, picks the subclass; that parser then checks the whole
        // string and throws its own EventFormatException. Both P and Q pick the periodic parser.
        if (spec.length() > 0) {
            switch (spec.charAt(0)) {
                case 'I':
                case 'i':
                    return ImmediateEvent.parseImmediate(spec);
                case 'S':
                case 's':
                    return StateEvent.parseState(spec);
                case 'P':
                case 'Q':
                case 'p':
                case 'q':
                    return PeriodicEvent.parsePeriodic(spec);
                case 'E':
                case 'e':
                    return ClockEvent.parseClock(spec);
                case 'N':
                case 'n':
                    return NeverEvent.parseNever(spec);
                case 'U':
                case 'u':
                    return DefaultEvent.parseDefault(spec);
            }
        }

        // Reached for an empty string or an unknown leading letter.
        throw new EventFormatException("Invalid event: \"" + spec + '\"');
    }

    /**
     * Construct an {@code Event} object. This method is for use by
     * subclasses so it is declared protected.
     */
    protected Event() {
        // nothing to do
    }
}
