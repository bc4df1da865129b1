package gov.velvetro.controls.tools.drf3;

/**
 * An event specifier used to indicate that the default action should
 * be taken when acquiring the data.
 *
 */
public class DefaultEvent extends Event {

    /**
     * Parse a string to obtain the corresponding {@code DefaultEvent}
     * object.
     * @param spec the default event specification.
     * @return the parsed default event object.
     * @throws EventFormatException if the specification does not match
     * a default event occurrence.
     */
    static DefaultEvent parseDefault(String spec)
            throws EventFormatException {

        // The whole string must be "U" or "u"; trailing text is rejected, unlike ClockType, which
        // reads only the first character.
        if ("U".equalsIgnoreCase(spec)) {
            return new DefaultEvent();
        }

        throw new EventFormatException("Invalid default event: \"" + spec
                + '\"');
    }

    /**
     * Construct a {@code DefaultEvent} object.
     */
    public DefaultEvent() {
        // nothing to do
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // All DefaultEvent instances are equal, so a constant hash keeps hashCode consistent with
        // equals.
        return 'U';
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultEvent;
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public String toString() {
        // The same letter that parseDefault accepts, so the text form parses back to an equal
        // event.
        return "U";
    }
}
