/*
 * Maps MITUNEEvent to and from MITUNEXMLAdaptedEvent field by field, copying clock event number,
 * delay, virtual delay and date.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MITUNEXMLEventAdapter extends XmlAdapter<MITUNEXMLAdaptedEvent, MITUNEEvent> {

	@Override
	public MITUNEEvent unmarshal(MITUNEXMLAdaptedEvent v) throws Exception {
		// v must not be null; constructor arguments go in the order clock event number, delay,
		// virtual delay, date.
		return new MITUNEEvent(v.getClockEventNumber(), v.getDelay(), v.getVirtualDelay(), v.getDate());
	}

	@Override
	public MITUNEXMLAdaptedEvent marshal(MITUNEEvent v) throws Exception {
		if (v == null) {
			return null;
		}
		
		MITUNEXMLAdaptedEvent result = new MITUNEXMLAdaptedEvent();
		result.setClockEventNumber(v.getClockEventNumber());
		result.setDelay(v.getDelay());
		result.setVirtualDelay(v.getVirtualDelay());
		result.setDate(v.getDate());
		
		return result;
	}

}
