/*
 * Wraps one digital alarm block with a millisecond timestamp and is itself a digital alarm block,
 * passing nominal, mask, the four flags and both try counters straight to the wrapped block. The
 * constructor rejects null, so the pass-through getters need no null check. derive reuses the same
 * block with a new time, and equality uses the block's equals together with the time.
 */
package gov.velvetro.controls.tools.timed;

public class TimedDigitalAlarm extends TimedNaN implements DigitalAlarmBlock
{
    private final DigitalAlarmBlock value;

    public TimedDigitalAlarm(final DigitalAlarmBlock value)
    {
        this(value, System.currentTimeMillis());
    }
    
    public TimedDigitalAlarm(final DigitalAlarmBlock value, final long time)
    {
        super(time);
        
        if (value == null)
            throw new NullPointerException();
        
        this.value = value;
    }

    /**
     * Only the time changes; unit and status are not used.
     */
    @Override
    public TimedDigitalAlarm derive(final long time, final String unit, final Short status)
    {
        return new TimedDigitalAlarm(value, time);
    }
    
    /**
     * Returns the wrapped block itself.
     */
    public DigitalAlarmBlock digitalAlarmValue()
    {
        return value;
    }

    @Override
    public int getNominal()
    {
        return value.getNominal();
    }

    @Override
    public int getMask()
    {
        return value.getMask();
    }

    @Override
    public boolean isAlarmEnable()
    {
        return value.isAlarmEnable();
    }

    @Override
    public boolean isAlarmStatus()
    {
        return value.isAlarmStatus();
    }

    @Override
    public boolean isAbort()
    {
        return value.isAbort();
    }

    @Override
    public boolean isAbortInhibit()
    {
        return value.isAbortInhibit();
    }

    @Override
    public int getTriesNeeded()
    {
        return value.getTriesNeeded();
    }

    @Override
    public int getTriesNow()
    {
        return value.getTriesNow();
    }

    /**
     * Uses the wrapped block's own toString.
     */
    @Override
    public String stringValue()
    {
        return value.toString();
    }
    
    @Override
    public int hashCode()
    {
        return (int)(value.hashCode() ^ time ^ (time >>> 32));
    }
    
    /**
     * Requires the same time and wrapped blocks that are equal by their equals method, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object other)
    {
        return (other instanceof TimedDigitalAlarm)
                && ((TimedDigitalAlarm)other).value.equals(value)
                && ((TimedDigitalAlarm)other).time == time;
    }
}
