/*
 * Clock event with a date and an optional virtual delay, used as the data queue's map key and as
 * the payload handed to listeners. Equality accepts timestamps within a small window, and
 * compareTo builds on it, so that window also decides when two events share one queue entry.
 * Ordering of unequal events falls back to the date. The class binds to XML as an event element
 * and round-trips through Java serialization.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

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
public class MITUNEEvent extends ClockEvent implements Comparable<MITUNEEvent>,Serializable {
	private static final long serialVersionUID = 1L;
	
	private Long virtualDelay;
	
	@XmlJavaTypeAdapter(MITUNEXMLDateAdapter.class)
	private Date date;
	
	public MITUNEEvent(Integer clockEventNumber,Long delay) {
		this(clockEventNumber,delay,null,null);
	}
	
	public MITUNEEvent(Integer clockEventNumber,Long delay,Date date) {
		this(clockEventNumber,delay,null,date);
	}
	
	public MITUNEEvent(Integer clockEventNumber,Long delay,Long virtualDelay) {
		this(clockEventNumber,delay,virtualDelay,null);
	}
	
	public MITUNEEvent(Integer clockEventNumber,Long delay,Long virtualDelay,Date date) {
		super(clockEventNumber,true,delay);
		this.virtualDelay = virtualDelay;
		this.date = date;
	}
	public MITUNEEvent(MITUNEEvent event) {
		// The copy always gets an explicit virtual delay, since getVirtualDelay falls back to the
		// delay, and it shares the same Date object.
		this(event.getClockEventNumber(),event.getDelay(),event.getVirtualDelay(),event.getDate());
	}
	
	public static MITUNEEvent deserialize(byte[] data) throws IOException, ClassNotFoundException {
		try(ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
			try(ObjectInputStream ois = new ObjectInputStream(bis)) {
				return (MITUNEEvent)ois.readObject();
			}
		}
	}
	
	public static byte[] serialize(MITUNEEvent event) throws IOException {
		try(ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			try(ObjectOutputStream oos = new ObjectOutputStream(bos)) {
				oos.writeObject(event);
			}
			// The object stream is closed before toByteArray so its buffered bytes are written
			// out.
			return bos.toByteArray();
		}
	}
	
	@Override
	public int compareTo(MITUNEEvent clockEvent) {
		// Equal events compare as 0; otherwise both dates must be set, or compareTo on a null date
		// throws NullPointerException.
		if(equals(clockEvent))
			return 0;
		return getDate().compareTo(clockEvent.getDate());
	}
	
	@Override
	public boolean equals(Object object) {
		if(object instanceof MITUNEEvent) {
			MITUNEEvent event = (MITUNEEvent)object;
			// With both dates set, events match when their virtual dates are under 66 ms apart
			// (1000/15 in integer arithmetic) and delay and event number agree; otherwise only
			// delay and event number are compared.
			if(getDate() != null && event.getDate() != null)
				return (Math.abs(getVirtualDate().getTime()-event.getVirtualDate().getTime()) < 1000/15) && 
					    getDelay() == event.getDelay() && getClockEventNumber() == event.getClockEventNumber();
			else
				return getDelay() == event.getDelay() && getClockEventNumber() == event.getClockEventNumber();
		}
		return false;
	}
	
	@Override
	public int getClockEventNumber() {
		return super.getClockEventNumber();
	}
	
	@Override
	public Date getDate() {
		return date;
	}
	
	@Override
	public long getDelay() {
		return super.getDelay();
	}
	
	public Date getVirtualDate() {
		// Shifts the inherited timestamp back by the delay minus the virtual delay: timestamp
		// 10000 ms, delay 500 and virtual delay 200 give 9700 ms.
		if(this.virtualDelay != null)
			return new Date(timestamp.getTime()-(getDelay()-getVirtualDelay()));
		return getDate();
	}
	public Long getVirtualDelay() {
		if(this.virtualDelay != null)
			return this.virtualDelay;
		return getDelay();
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	@Override
	public String toString() {
		// getVirtualDelay never returns null, so a set date yields the virtual date and virtual
		// delay, and otherwise only number and virtual delay appear; event 255 with delay 10 and
		// no date prints E,FF,E,10.
		if(getVirtualDelay() != null && getDate() != null)
			return String.format("E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",getVirtualDate(),getClockEventNumber(),getVirtualDelay());
		else if(getVirtualDelay() == null && getDate() != null)
			return String.format("E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",getDate(),getClockEventNumber(),getDelay());
		else if(getVirtualDelay() != null && getDate() == null)
			return String.format("E,%1$X,E,%2$d",getClockEventNumber(),getVirtualDelay());
		return String.format("E,%1$X,E,%2$d",getClockEventNumber(),getDelay());
	}
}
