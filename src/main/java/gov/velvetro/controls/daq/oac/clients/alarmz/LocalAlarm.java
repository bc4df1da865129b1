/*
 * An alarm that is posted for a number of minutes and clears itself once that deadline passes,
 * checked whenever the periodic scan in Alarmz calls update.
 */
package gov.velvetro.controls.daq.oac.clients.alarmz;

import java.io.Serializable;
import java.util.Date;

class LocalAlarm
 extends Alarm
 implements Serializable
{
    private static final long serialVersionUID = 1L;

    Date clearTime = null;

    public LocalAlarm(String deviceName)
    {
        super(deviceName);
    }

    /**
     * Keeps the deadline and, when one is set, posts the copy again.
     */
    public LocalAlarm(LocalAlarm localAlarm)
    {
        super(localAlarm.deviceName);
        this.clearTime = localAlarm.clearTime;

        if (clearTime != null)
            this.post();
    }

    public void post(int minutes)
    {
        post();

        // Example: 5 minutes puts the deadline 300000 ms ahead. The product is int math, so above
        // 35791 minutes it wraps negative; such a value, like zero or negative input, gives a
        // deadline that the next update clears.
        clearTime = new Date(System.currentTimeMillis()
            + (minutes * 60 * 1000));
    }

    @Override
    public void clear()
    {
        super.clear();

        clearTime = null;
    }

    public void update()
    {
        if (clearTime != null)
        {
            if (clearTime.getTime() - System.currentTimeMillis() <= 0)
                clear();
        }
    }

    @Override
    public String toString()
    {
        return ("L" + (inAlarm ? "A" : "."))
            + " " + deviceName + " clearTime: " + clearTime;
    }
}
