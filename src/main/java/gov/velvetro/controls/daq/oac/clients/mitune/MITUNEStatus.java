/*
 * Holds a service's runtime state: a rolling log of the most recent 50 messages, the start date,
 * restart and settings flags, and counts of enabled control setups. The whole object moves as
 * Java-serialized bytes through serialize and deserialize. The date goes to XML through an
 * adapter. The two flags are also packed into bit positions 1 and 16, which getStatus and
 * setStatus exchange as bytes and getStatusInteger returns as an int.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLDateAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "status")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEStatus implements Serializable
{
    private static final long serialVersionUID = 1L;
    public static final int BYTE_SIZE_MAXIMUM = 20480;
    /**
     * Fixed at 50 slots with the newest entry at index 0; slots that have not been filled yet stay
     * null.
     */
    private String[] logger = new String[50];
    @XmlJavaTypeAdapter(MITUNEXMLDateAdapter.class)
    private Date startDate;
    private boolean isRestarting = false;
    private boolean isSettingsEnabled = true;
    private int enabledControlSetupCount = 0;
    private int settingsEnabledControlSetupCount = 0;

    public static MITUNEStatus deserialize(byte[] data) throws IOException, ClassNotFoundException
    {
        try (ByteArrayInputStream input = new ByteArrayInputStream(data))
        {
            try (ObjectInputStream objectIn = new ObjectInputStream(input))
            {
                // The cast fails with ClassCastException if the bytes hold an object of another
                // type.
                return (MITUNEStatus) objectIn.readObject();
            }
        }
    }

    public static byte[] serialize(MITUNEStatus object) throws IOException
    {

        try (ByteArrayOutputStream output = new ByteArrayOutputStream())
        {
            try (ObjectOutputStream objectOut = new ObjectOutputStream(output))
            {
                objectOut.writeObject(object);
            }

            return output.toByteArray();
        }
    }

    public synchronized void addLoggerMessage(final Date date, final String message)
    {
        // A new array is filled and then swapped in, so an array a caller already got from
        // getLogger is never changed underneath it.
        final String[] logger = new String[this.logger.length];

        // Each entry moves down one slot, from index 48 to 49 and so on down to 0 to 1; the old
        // entry at index 49 is dropped.
        for (int i = this.logger.length - 1; i > 0; i--)
            logger[i] = this.logger[i - 1];

        // Prefixes the message with the date as year-month-day hour:minute:second.millisecond.
        logger[0] = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %2$s", date, message);
        this.setLogger(logger);
    }

    public String[] getLogger()
    {
        return this.logger;
    }

    public Date getStartDate()
    {
        return this.startDate;
    }

    public byte[] getStatus()
    {
        // The 32 only sets the initial size. toByteArray trims after the highest set bit, so with
        // both flags false the result is empty. With only settings enabled it is the single byte
        // 0x02. With restarting set it has three bytes, the third being 0x01.
        final BitSet bitSet = new BitSet(32);
        bitSet.set(1, this.isSettingsEnabled);
        bitSet.set(16, this.isRestarting);
        return bitSet.toByteArray();
    }

    public void setStatus(final byte[] bytes)
    {
        // Bytes are read little-endian, and bits past the end of the array read as false, so an
        // empty or one-byte array clears isRestarting.
        final BitSet bitSet = BitSet.valueOf(bytes);
        this.isSettingsEnabled = bitSet.get(1);
        this.isRestarting = bitSet.get(16);
    }

    public int getStatusInteger()
    {
        // Rebuilds the packed flags as an int: settings enabled gives 2, restarting gives 65536,
        // both give 65538.
        final BitSet bitSet = BitSet.valueOf(this.getStatus());
        int status = 0;

        for (int i = 0; i < 32; i++)
        {
            if (bitSet.get(i))
                status |= 1 << i;
        }

        return status;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setIsSettingsEnabled(Boolean isSettingsEnabled)
    {
        this.isSettingsEnabled = isSettingsEnabled;
    }

    public void setLogger(String[] logger)
    {
        this.logger = logger;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public boolean isRestarting()
    {
        return this.isRestarting;
    }

    public void setIsRestarting(boolean isRestarting)
    {
        this.isRestarting = isRestarting;
    }

    public int getEnabledControlSetupCount()
    {
        return this.enabledControlSetupCount;
    }

    public void setEnabledControlSetupCount(int enabledControlSetupCount)
    {
        this.enabledControlSetupCount = enabledControlSetupCount;
    }

    public int getSettingsEnabledControlSetupCount()
    {
        return this.settingsEnabledControlSetupCount;
    }

    public void setSettingsEnabledControlSetupCount(int settingsEnabledControlSetupCount)
    {
        this.settingsEnabledControlSetupCount = settingsEnabledControlSetupCount;
    }

    public boolean isSettingsEnabled()
    {
        return isSettingsEnabled;
    }

}
