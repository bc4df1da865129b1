package gov.velvetro.controls.tools.drf3;

/**
 * An event specifier used to indicate that the data set should never
 * be updated for periodic or clock events. This event specifier then
 * causes the data set to be initially acquired but never updated if
 * "periodic" or "clock" events are specified. Note that a never event
 * is effectively equivalent to having an immediate event.
 *
 */
public class NeverEvent extends Event {

    /**
     * Parse a string to obtain the corresponding {@code NeverEvent}
     * object.
     * @param spec the never event specification.
     * @return the parsed event object.
     * @throws EventFormatException if the specification does not match
     * a never event occurrence.
     */
    static NeverEvent parseNever(String spec) throws EventFormatException {

        // The whole string must be exactly "N" in either case; any trailing text is rejected.
        if ("N".equalsIgnoreCase(spec)) {
            return new NeverEvent();
        }

        throw new EventFormatException("Invalid never event: \"" + spec
                + '\"');
    }

    /**
     * Construct a {@code NeverEvent} object.
     */
    public NeverEvent() {
        // nothing to do
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // All NeverEvent instances are equal, so a constant hash keeps hashCode consistent with
        // equals.
        return 'N';
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NeverEvent;
    }

    /**
     *        {@inheritDoc}
     */
    @Override
    public String toString() {
        // The same letter that parseNever accepts, so the text form parses back to an equal event.
        return "N";
    }
}
