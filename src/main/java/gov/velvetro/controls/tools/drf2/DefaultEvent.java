package gov.velvetro.controls.tools.drf2;

/**
 * The default event specifier, {@code U}: data are acquired on the
 * default event of the device.  It is the event of a request that gives
 * none.
 */

public class DefaultEvent extends Event {

    /**
     * Parses a default event specifier, which is the string {@code U} in
     * either case.
     * 
     * @throws EventFormatException if <var>event</var> is not {@code U}.
     */

    static DefaultEvent parseDefault(String event) throws EventFormatException {
        if (!"U".equalsIgnoreCase(event)) {
            throw new EventFormatException("Invalid default event: \"" + event + "\"");
        }
        else {
            return new DefaultEvent();
        }
    }



    public DefaultEvent() {}



    public int hashCode() {
        return 85;
    }



    public boolean equals(Object obj) {
        return obj instanceof DefaultEvent;
    }



    public String toString() {
        return "U";
    }

}
