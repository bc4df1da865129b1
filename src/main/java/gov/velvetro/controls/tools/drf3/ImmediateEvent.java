package gov.velvetro.controls.tools.drf3;

/**
 * An event specifier used to indicate an immediate (unsolicited)
 * update of the data. This event specifier is thus used only to
 * create a one-time or immediate update request.
 *
 */
public class ImmediateEvent extends Event {

    /**
     * Parse a string to obtain the corresponding {@code ImmediateEvent}
     * object.
     * @param spec the immediate event specification.
     * @return the parsed event object.
     * @throws EventFormatException if the specification does not match
     * an immediate event occurrence.
     */
    static ImmediateEvent parseImmediate(String spec)
            throws EventFormatException {

        // The whole string must be exactly "I" in either case; "I2" or "Immediate" is rejected.
        if ("I".equalsIgnoreCase(spec)) {
            return new ImmediateEvent();
        }

        throw new EventFormatException("Invalid immediate event: \"" + spec
                + '\"');
    }

    /**
     * Construct an {@code ImmediateEvent} object.
     */
    public ImmediateEvent() {
        // nothing to do
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // All ImmediateEvent instances are equal, so a constant hash keeps hashCode consistent
        // with equals.
        return 'I';
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ImmediateEvent;
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public String toString() {
        // The same letter that parseImmediate accepts, so the text form parses back to an equal
        // event.
        return "I";
    }
}
