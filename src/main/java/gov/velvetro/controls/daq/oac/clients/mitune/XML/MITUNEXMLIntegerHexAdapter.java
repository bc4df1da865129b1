/*
 * Writes an Integer as uppercase hex of at least two digits and reads hex text back, giving null
 * for null or unparsable text.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MITUNEXMLIntegerHexAdapter extends XmlAdapter<String, Integer> {

	@Override
	public String marshal(Integer a) throws Exception {
		if (a == null) {
			return null;
		}
		
		// For example 10 becomes "0A" and 255 "FF"; -1 becomes "FFFFFFFF", which parseInt rejects,
		// so it reads back as null.
		return String.format("%1$02X", a);
	}

	@Override
	public Integer unmarshal(String a) {
		if (a == null) {
			return null;
		}
	
		try {
			return Integer.parseInt(a,16);
		} catch (NumberFormatException e) {}
		
		return null;
	}

}
