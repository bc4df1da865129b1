/*
 * Mutable bean holding an event's clock event number, date, delay and virtual delay, which JAXB
 * binds through its getter and setter pairs.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.XML;

import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLIntegerHexAdapter;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class MIWIRSXMLAdaptedEvent {

	/**
	 * Boxed types let each field stay null when its element is absent.
	 */
	private Integer clockEventNumber;
	private Date date;
    private Long delay;
    private Long virtualDelay;
	
	
	/**
	 * The annotation sits on the getter, so JAXB binds the clock event number through
	 * MITUNEXMLIntegerHexAdapter instead of as a plain integer.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLIntegerHexAdapter.class)
	public Integer getClockEventNumber() {
		return clockEventNumber;
	}	
	public Date getDate() {
		return date;
	}	

	public Long getDelay() {
		return delay;
	}

	public Long getVirtualDelay() {
		return virtualDelay;
	}
	public void setClockEventNumber(Integer clockEventNumber) {
		this.clockEventNumber = clockEventNumber;
	}
	public void setDate(Date date) {
		this.date = date;
	}

	public void setDelay(Long delay) {
		this.delay = delay;
	}

	public void setVirtualDelay(Long virtualDelay) {
		this.virtualDelay = virtualDelay;
	}

}
