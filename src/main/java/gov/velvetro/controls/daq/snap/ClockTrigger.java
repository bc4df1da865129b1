/*
 * Describes a snapshot trigger that arms on up to eight clock events plus a delay. The events fill
 * a fixed array padded with NULL_EVENT, and a negative delay forces immediate arming. The trigger
 * turns into and back from a "trig=e,<hex events>,<delay>" string, and builds its list of
 * ClockEvent objects only once, on first request.
 */
package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class ClockTrigger implements Trigger, Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;
    public static final int NUM_ARM_EVENTS = 8;
    /**
     * Marks an empty slot, so an event code of 0xff can never take part in arming.
     */
    public static final byte NULL_EVENT = (byte) 0xff;

    private byte[] armEvents;
    private int armDelay;
    private boolean armImmediately;

    /**
     * Transient, so it is null again after deserialization and getArmingEvents rebuilds it.
     */
    private transient List<DataEvent> armingEvents = null;

    public ClockTrigger()
    {
        this(null, 0, true);
    }

    public ClockTrigger(byte firstEvent, int delay)
    {
        armEvents = new byte[NUM_ARM_EVENTS];

        for (int i = 0; i < NUM_ARM_EVENTS; i++)
            armEvents[i] = NULL_EVENT;

        // The flag stays false here unless the delay is negative.
        armEvents[0] = firstEvent;
        armDelay = delay;

        if (armDelay < 0)
            armImmediately = true;
    }

    public ClockTrigger(byte[] armEvents, int delay)
    {
        this(armEvents, delay, false);
    }

    public ClockTrigger(String reconstruction_string) throws AcnetException
    {
        this(null, 0, false);

        int ntokens = 0;
        String[] tokens = new String[NUM_ARM_EVENTS + 1];

        try {
            // For "trig=e,2,8f,5" the tokenizer walks "e,2,8f,5"; the leading "e" is dropped on
            // the next line.
            StringTokenizer st = new StringTokenizer(reconstruction_string.substring("trig=".length()), ",", false);

            st.nextToken();

            while (st.hasMoreTokens())
                tokens[ntokens++] = st.nextToken();

            //
            // last token is delay.
            //

            ntokens--;

            // With tokens "2","8f","5", ntokens drops from 3 to 2, so armDelay is 5 * 1000 = 5000
            // and the events become 0x02 and 0x8f. More than eight event tokens overruns tokens,
            // and that ends in the AcnetException below.
            armDelay = Integer.parseInt(tokens[ntokens], 10) * 1000;

            if (armDelay < 0)
                armImmediately = true;

            for (int i = 0; i < ntokens; i++) {
                armEvents[i] = (byte) Integer.parseInt(tokens[i], 16);
            }
        }
        catch (Exception e) {
            System.out.println("ClockTrigger.reconstructionString, " + reconstruction_string);
            e.printStackTrace();
            throw new AcnetException("ClockTrigger.reconstructionString, " + reconstruction_string, e);
        }
    }

    public ClockTrigger(byte[] events, int delay, boolean armImm)
    {
        armEvents = new byte[NUM_ARM_EVENTS];

        // Copies at most eight events; a shorter or null array is padded with NULL_EVENT and extra
        // entries are ignored.
        for (int i = 0; i < NUM_ARM_EVENTS; i++) {
            if ((events == null) || (events.length <= i))
                armEvents[i] = NULL_EVENT;
            else
                armEvents[i] = events[i];
        }

        armDelay = delay;
        armImmediately = armImm;

        if (armDelay < 0)
            armImmediately = true;
    }

    public boolean equals(Object obj)
    {
        if ((obj == null) || !(obj instanceof ClockTrigger))
            return (false);

        ClockTrigger clock = (ClockTrigger) obj;

        if (clock.armDelay != armDelay)
            return (false);

        if (clock.armImmediately != armImmediately)
            return (false);

        // All eight slots are compared, padding included.
        for (int i = 0; i < NUM_ARM_EVENTS; i++)
            if (clock.armEvents[i] != armEvents[i])
                return (false);

        return (true);
    }

    public Object clone()
    {
        ClockTrigger trig;

        try {
            // The copy shares the same armEvents array and any cached armingEvents list with the
            // original.
            trig = (ClockTrigger) super.clone();
        }
        catch (CloneNotSupportedException e) {
            System.out.println("Cannot clone ClockTrigger" + e);
            return (null);
        }

        return (trig);
    }

    public String toString()
    {
        return (getArmEvents());
    }

    public List<DataEvent> getArmingEvents()
    {
        if (armingEvents == null) {
            armingEvents = new LinkedList<>();

            // Whole thousands of armDelay, truncated, so 5999 gives 5; immediate arming overrides
            // this with 0.
            int delay = armDelay / 1000;

            if (armImmediately)
                delay = 0;

            for (int i = 0; i < NUM_ARM_EVENTS; i++)
                if (armEvents[i] != NULL_EVENT) {
                    // Masking with 0xff maps the signed byte to 0..255, so (byte) 0x8f becomes 143
                    // rather than -113.
                    ClockEvent cevt = new ClockEvent((armEvents[i] & 0xff), true, delay, true);
                    armingEvents.add(cevt);
                }
        }

        return (armingEvents);
    }

    public boolean isArmImmediately()
    {
        return (armImmediately);
    }

    public int getArmDelay()
    {
        return (armDelay);
    }

    protected byte[] getArmingEventArray()
    {
        return (armEvents);
    }

    public String getArmEvents()
    {
        String res = "e,";

        for (int i = 0; i < NUM_ARM_EVENTS; i++)
            if (armEvents[i] != NULL_EVENT)
                res += Integer.toHexString((armEvents[i] & 0xff)) + ",";

        return (res);
    }

    public String getReconstructionString()
    {
        // Only whole thousands of the delay survive a trip through this string and the string
        // constructor.
        return ("trig=" + getArmEvents() + (armDelay / 1000));
    }

    public String getOldReconstructionString()
    {
        String res = "0x";

        for (int i = 0; i < NUM_ARM_EVENTS; i++)
            if (armEvents[i] != NULL_EVENT)
                res += Integer.toHexString((armEvents[i] & 0xff)) + ",";

        // Holds the raw delay: events 0x02, 0x8f and delay 5000 give "0x2,8f,5000".
        return (res + armDelay);
    }
}
