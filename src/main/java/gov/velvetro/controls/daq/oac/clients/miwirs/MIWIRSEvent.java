package gov.velvetro.controls.daq.oac.clients.miwirs;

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

/**
 * This class stores MI clock event information.
 */
@XmlRootElement( name="event" )
@XmlAccessorType( XmlAccessType.FIELD )
public class MIWIRSEvent extends ClockEvent implements Comparable<MIWIRSEvent>, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * When this is null, the event's delay is used as its virtual delay.
	 */
	private Long virtualDelay;
	@XmlJavaTypeAdapter( MITUNEXMLDateAdapter.class )
	private Date date;
	
	public MIWIRSEvent(Integer clockEventNumber, Long delay) {
		this(clockEventNumber, delay, null, null);
	}
	public MIWIRSEvent(Integer clockEventNumber, Long delay, Date date) {
		this(clockEventNumber, delay, null, date);
	}
	public MIWIRSEvent(Integer clockEventNumber, Long delay, Long virtualDelay) {
		this(clockEventNumber, delay, virtualDelay, null);
	}
	/**
	 * All the other constructors end here; date and virtualDelay may each be null.
	 */
	public MIWIRSEvent(Integer clockEventNumber, Long delay, Long virtualDelay, Date date) {
		super(clockEventNumber, true, delay);
		
		this.virtualDelay = virtualDelay;
		this.date = date;
	}
	/**
	 * The copy always has a virtual delay, because getVirtualDelay falls back to the delay. Its
	 * getVirtualDate is then worked out from timestamp even when the source had no virtual delay.
	 */
	public MIWIRSEvent(MIWIRSEvent event) {
		this(event.getClockEventNumber(), event.getDelay(), event.getVirtualDelay(), event.getDate());
	}
	
	public static MIWIRSEvent deserialize(final byte[] bytes) throws IOException, ClassNotFoundException {
		MIWIRSEvent event;
		
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes)) {
			try (ObjectInputStream objectStream = new ObjectInputStream(byteArrayInputStream)) {
				event = (MIWIRSEvent)(objectStream.readObject());
			}
		}
		
		return event;
	}
	public static byte[] serialize(final MIWIRSEvent event) throws IOException {
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
			try (ObjectOutputStream objectStream = new ObjectOutputStream(byteArrayOutputStream)) {
				objectStream.writeObject(event);
			}
			
			return byteArrayOutputStream.toByteArray();
		}
	}

	/**
	 * Equal events give 0; otherwise the order is by date alone. A null argument, or a null date
	 * on either side, throws NullPointerException.
	 */
	@Override
	public int compareTo(final MIWIRSEvent event) {
		if ( equals(event) ) {
			return 0;
		}
		
		return getDate().compareTo(event.getDate());
	}
	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof MIWIRSEvent ) {
			MIWIRSEvent event = (MIWIRSEvent)obj;
			
			// If either side has no date, only the delay and the event number decide equality.
			if ( getDate() == null || event.getDate() == null ) {
				return ( 
						getDelay() == event.getDelay() &&
						getClockEventNumber()== event.getClockEventNumber()
				);
			} else {
				// Dated events also match only if their virtual times lie within 66 of each other.
				return ( 
						Math.abs(getVirtualDate().getTime() - event.getVirtualDate().getTime()) < 66 &&
						getDelay() == event.getDelay() &&
						getClockEventNumber() == event.getClockEventNumber()
				);
			}
		}
		
		return false;
	}

	/**
	 * Gets the MI clock event number.
	 * 
	 * @return the event number
	 */
	@Override
	public int getClockEventNumber() {
		return super.getClockEventNumber();
	}
	/**
	 * Gets the date of the event.
	 * 
	 * @return the date
	 */
	@Override
	public Date getDate() {
		return date;
	}
	/**
	 * Gets the event's delay time.
	 * 
	 * @return delay
	 */
	@Override
	public long getDelay() {
		return super.getDelay();
	}
	/**
	 * Gets the virtual time of the event, shifted by the difference between the delay and the virtual delay.
	 * 
	 * @return the virtual time
	 */
	public Date getVirtualDate() {
		// This uses the inherited timestamp, not date. For example, a delay of 500 and a virtual
		// delay of 200 give timestamp minus 300 ms.
		if ( virtualDelay != null ) {
			return new Date(
					timestamp.getTime() - (getDelay() - getVirtualDelay())
			);
		} else {
			return getDate();
		}
	}
	/**
	 * Gets the event's virtual delay time, or the delay if no virtual delay is set.
	 * 
	 * @return virtual delay
	 */
	public Long getVirtualDelay() {
		// This never returns null, because the long delay is boxed when no virtual delay is set.
		if ( virtualDelay != null ) {
			return virtualDelay;
		} else {
			return getDelay();
		}
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	/**
	 * Prints a representation of the event to a string.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		// The event number prints in hexadecimal. For example, event 41 with virtual delay 1000
		// gives "E,29,E,1000".
		if ( getVirtualDelay() != null && getDate() != null ) {
			return String.format("E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)", getVirtualDate(), getClockEventNumber(), getVirtualDelay());
		} else if ( getVirtualDelay() == null && getDate() != null ) {
			return String.format("E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)", getDate(), getClockEventNumber(), getDelay());
		} else if ( getVirtualDelay() != null && getDate() == null ) {
			return String.format("E,%1$X,E,%2$d", getClockEventNumber(), getVirtualDelay());
		} else {
			return String.format("E,%1$X,E,%2$d", getClockEventNumber(), getDelay());
		}
	}
}
