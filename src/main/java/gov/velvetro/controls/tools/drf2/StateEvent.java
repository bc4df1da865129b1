package gov.velvetro.controls.tools.drf2;

import java.util.regex.Matcher;

/**
 * A state event specifier: {@code S,device,value,delay,expression}, e.g.
 * {@code S,V:PING,0,0,*}.  The event occurs when the state
 * <var>device</var> (a name, or a device index) takes a value that
 * satisfies <var>expression</var> against <var>value</var>; the
 * expression is one of {@code =}, {@code !=}, {@code *} (any value),
 * {@code >}, {@code <}, {@code <=} or {@code >=}.  <var>delay</var> is in
 * milliseconds.
 */

public class StateEvent extends Event {

    private final String device;
    private final int deviceIndex;
    private final int value;
    private final long delay;
    private final String expression;



    /**
     * Parses a state event specifier.
     * 
     * @throws EventFormatException if <var>spec</var> is not a valid state
     *         event.
     */

    static StateEvent parseState(String spec) throws EventFormatException {
        Matcher m = DiscreteRequestSyntax.S_EVENT_REGEX.matcher(spec);

        if (!m.matches()) {
            throw new EventFormatException("Invalid state event: \"" + spec + "\"");
        }
        try {
            int value = Integer.parseInt(m.group(3));
            long delay = Long.parseLong(m.group(4));

            if (m.group(1) != null) {
                return new StateEvent(null, Integer.parseInt(m.group(1)), value, delay, m.group(5));
            }
            return new StateEvent(m.group(2), -1, value, delay, m.group(5));
        }
        catch (NumberFormatException e) {
            throw new EventFormatException("Invalid state event: \"" + spec + "\"", e);
        }
    }



    /**
     * Constructs a state event on the named state device.
     */

    public StateEvent(String device, int value, long delay, String expression) {
        this(device, -1, value, delay, expression);
        if (device == null) {
            throw new NullPointerException();
        }
    }



    /**
     * Constructs a state event on the state device of the specified
     * index.
     */

    public StateEvent(int deviceIndex, int value, long delay, String expression) {
        this(null, deviceIndex, value, delay, expression);
    }



    private StateEvent(String device, int deviceIndex, int value, long delay, String expression) {
        if (expression == null) {
            throw new NullPointerException();
        }
        this.device = device;
        this.deviceIndex = deviceIndex;
        this.value = value;
        this.delay = delay;
        this.expression = expression;
    }



    /**
     * @return the state device name, or {@code null} if the device was
     *         given by index.
     */

    public String getDevice() {
        return device;
    }



    /**
     * @return the state device index, or -1 if the device was given by
     *         name.
     */

    public int getDeviceIndex() {
        return deviceIndex;
    }



    /**
     * @return the state value the expression compares against.
     */

    public int getValue() {
        return value;
    }



    /**
     * @return the delay after the state change, in milliseconds.
     */

    public long getDelay() {
        return delay;
    }



    /**
     * @return the comparison: {@code =}, {@code !=}, {@code *}, {@code >},
     *         {@code <}, {@code <=} or {@code >=}.
     */

    public String getExpression() {
        return expression;
    }



    public int hashCode() {
        return toString().toUpperCase().hashCode();
    }



    public boolean equals(Object obj) {
        return (obj instanceof StateEvent) &&
               ((device == null) ? ((StateEvent) obj).device == null : device.equalsIgnoreCase(((StateEvent) obj).device)) &&
               ((StateEvent) obj).deviceIndex == deviceIndex &&
               ((StateEvent) obj).value == value &&
               ((StateEvent) obj).delay == delay &&
               ((StateEvent) obj).expression.equals(expression);
    }



    /**
     * Returns e.g. {@code S,V:PING,0,0,*}.
     */

    public String toString() {
        return "S," + ((device == null) ? String.valueOf(deviceIndex) : device) + "," + value + "," + delay + "," + expression;
    }

}
