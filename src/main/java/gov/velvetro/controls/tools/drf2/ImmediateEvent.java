package gov.velvetro.controls.tools.drf2;

/**
 * Represents an immediate event specifier.  An immediate event triggers
 * data acquisition as soon as the request itself is processed.
 */

public class ImmediateEvent extends Event {

    /**
     * Parses an immediate event specifier, which is the string {@code I}
     * in either case.
     * 
     * @param event   the event string.
     * 
     * @return an {@code ImmediateEvent} corresponding to the string
     *         representation.
     * 
     * @throws EventFormatException if <var>event</var> is not {@code I}
     *         (ignoring case).
     */

    static ImmediateEvent parseImmediate(String event) throws EventFormatException {
        // The whole string must be "I" or "i"; anything longer, such as "I2", is rejected.
        if (!"I".equalsIgnoreCase(event)) {
            throw new EventFormatException("Invalid immediate event: \"" + event + "\"");
        }
        else {
            return new ImmediateEvent();
        }
    }



    public int hashCode() {
        // All instances are equal, so a single constant hash is consistent with equals.
        return 73;
    }



    public boolean equals(Object obj) {
        // Any ImmediateEvent equals any other.
        return obj instanceof ImmediateEvent;
    }



    public String toString() {
        // The output is always uppercase and parses back through parseImmediate.
        return "I";
    }

}
