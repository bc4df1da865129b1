/*
 * Models a clock event that carries an optional date and an optional virtual delay, and converts
 * it to and from Java serialized bytes and XML. Two dated events count as equal when their virtual
 * dates are less than 66 ms apart and their delay and event number match. Ordering otherwise
 * follows the date. The virtual delay shifts the inherited timestamp to give a virtual date, and
 * toString prints these virtual values.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLDateAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="event")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEEvent extends ClockEvent implements Comparable<MITUNEEvent>, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when no virtual delay was given; getVirtualDelay then reports the plain delay instead.
     */
    private Long virtualDelay;

    /**
     * Under field access JAXB reads this field directly and converts it through the adapter, not
     * through a getter.
     */
    @XmlJavaTypeAdapter(value=MITUNEXMLDateAdapter.class)
    private Date date;

    public static MITUNEEvent deserialize(final byte[] buffer) throws IOException, ClassNotFoundException
    {
        // Reads back bytes written by serialize; a stream that holds another type fails the cast
        // with ClassCastException.
        try (ByteArrayInputStream bais = new ByteArrayInputStream(buffer)) {
            try (ObjectInputStream ois = new ObjectInputStream(bais)) {
                return (MITUNEEvent)ois.readObject();
            }
        }
    }

    public static byte[] serialize(final MITUNEEvent eventsPage) throws IOException
    {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // The object stream is closed before toByteArray so that its buffered data is flushed
            // into the byte array first.
            try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
                oos.writeObject(eventsPage);
            }
            return baos.toByteArray();
        }
    }

    public MITUNEEvent(final Integer clockEventNumber, final Long delay)
    {
        this(clockEventNumber, delay, (Date)null);
    }
    public MITUNEEvent(final Integer clockEventNumber, final Long delay, final Date date)
    {
        this(clockEventNumber, delay, null, date);
    }
    public MITUNEEvent(final Integer clockEventNumber, final Long delay, final Long virtualDelay)
    {
        this(clockEventNumber, delay, virtualDelay, null);
    }
    /**
     * The other constructors all funnel here, and an omitted virtual delay or date stays null.
     */
    public MITUNEEvent(final Integer clockEventNumber, final Long delay, final Long virtualDelay, final Date date)
    {
        super(clockEventNumber, true, delay);
        this.virtualDelay = virtualDelay;
        this.date = date;
    }
    public MITUNEEvent(final MITUNEEvent event)
    {
        // getVirtualDelay falls back to the delay, so a copy of an event without a virtual delay
        // stores one equal to its delay.
        this(Integer.valueOf(event.getClockEventNumber()), Long.valueOf(event.getDelay()), event.getVirtualDelay(), event.getDate());
    }

    @Override
    public int compareTo(final MITUNEEvent event)
    {
        // Equal events compare as 0 even when their dates differ by up to 65 ms; in every other
        // case both dates must be non-null.
        if (equals(event)) {
            return 0;
        }

        return getDate().compareTo(event.getDate());
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object instanceof MITUNEEvent) {
            MITUNEEvent event = (MITUNEEvent)object;
            if (getDate() != null && event.getDate() != null) {
                long timeMillisDifference = Math.abs(getVirtualDate().getTime() - event.getVirtualDate().getTime());
                // For example, virtual dates of 1000 and 1065 ms pass this check, while 1000 and
                // 1066 ms fall through to false.
                if (timeMillisDifference < 66) {
                    return getDelay() == event.getDelay() &&
                       getClockEventNumber() == event.getClockEventNumber();
                }
            }
            else {
                // If either date is null, only the delay and the event number decide.
                return getDelay() == event.getDelay() &&
                       getClockEventNumber() == event.getClockEventNumber();
            }
        }
        return false;
    }

    @Override
    public int getClockEventNumber()
    {
        return super.getClockEventNumber();
    }

    @Override
    public Date getDate()
    {
        return date;
    }

    @Override
    public long getDelay()
    {
        return super.getDelay();
    }

    public Date getVirtualDate()
    {
        if (virtualDelay != null) {
            // Subtracts the delay in excess of the virtual delay from the inherited timestamp, in
            // milliseconds: a timestamp of 10000 ms, delay 500 and virtual delay 200 give 10000 −
            // 300 = 9700 ms.
            return new Date(timestamp.getTime() - (getDelay() - getVirtualDelay()));
        }
        else {
            return getDate();
        }
    }

    public Long getVirtualDelay()
    {
        if (virtualDelay != null) {
            return virtualDelay;
        }
        return getDelay();
    }

    public void setDate(final Date date)
    {
        this.date = date;
    }

    @Override
    public String toString()
    {
        // Prints the event number in hex and the delay in decimal, followed by the date to the
        // millisecond when one is set; for example, number 29 with virtual delay 500 gives
        // "E,1D,E,500 (...)".
        if (getVirtualDelay() != null && getDate() != null) {
            return String.format("E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)", getVirtualDate(), getClockEventNumber(), getVirtualDelay());
        }
        else if (getVirtualDelay() == null && getDate() != null) {
            return String.format("E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)", getDate(), getClockEventNumber(), getDelay());
        }
        else if (getVirtualDelay() != null && getDate() == null) {
            return String.format("E,%1$X,E,%2$d", getClockEventNumber(), getVirtualDelay());
        }
        else {
            return String.format("E,%1$X,E,%2$d", getClockEventNumber(), getDelay());
        }
    }
}
