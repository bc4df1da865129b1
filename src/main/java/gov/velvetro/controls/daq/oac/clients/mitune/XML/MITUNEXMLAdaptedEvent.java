/*
 * XML form of a MITUNEEvent with four nullable fields. The clock event number is written as hex
 * text through MITUNEXMLIntegerHexAdapter and the date through MITUNEXMLDateAdapter, while both
 * delays stay plain numbers; the adapters sit on the getters, so JAXB binds these as properties.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class MITUNEXMLAdaptedEvent {
	private Integer clockEventNumber;
	private Date date;
	private Long delay;
	private Long virtualDelay;

	@XmlJavaTypeAdapter(MITUNEXMLIntegerHexAdapter.class)
	public Integer getClockEventNumber() {
		return clockEventNumber;
	}

	@XmlJavaTypeAdapter(MITUNEXMLDateAdapter.class)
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
