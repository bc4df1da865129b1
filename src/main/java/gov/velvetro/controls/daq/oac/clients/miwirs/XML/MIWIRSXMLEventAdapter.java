/*
 * Maps between MITUNEEvent and MITUNEXMLAdaptedEvent, so JAXB writes and reads events as the
 * adapted bean. Clock event number, delay, virtual delay and date are copied field by field.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.XML;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLAdaptedEvent;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MIWIRSXMLEventAdapter extends XmlAdapter<MITUNEXMLAdaptedEvent, MITUNEEvent> {

	@Override
	public MITUNEEvent unmarshal(MITUNEXMLAdaptedEvent v) throws Exception {		
		// The event constructor takes its values in the order clock event number, delay, virtual
		// delay, date. v is used without a null check.
		return new MITUNEEvent(v.getClockEventNumber(), v.getDelay(), v.getVirtualDelay(), v.getDate());
	}

	@Override
	public MITUNEXMLAdaptedEvent marshal(MITUNEEvent v) throws Exception {
		if (v != null) {
			MITUNEXMLAdaptedEvent aevent = new MITUNEXMLAdaptedEvent();
			aevent.setClockEventNumber(v.getClockEventNumber());
			aevent.setDelay(v.getDelay());
			aevent.setVirtualDelay(v.getVirtualDelay());
			aevent.setDate(v.getDate());
			return aevent;
		}
		// A null event maps to a null bean.
		return null;
	}

}
