/*
 * Stores a DateFormat in XML as its SimpleDateFormat pattern and rebuilds a new SimpleDateFormat
 * from that pattern on read; null passes through both ways.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MITUNEXMLDateFormatAdapter extends XmlAdapter<String, DateFormat> {

	@Override
	public String marshal(DateFormat a) throws Exception {
		if (a == null) {
			return null;
		}
		
		// A DateFormat that is not a SimpleDateFormat makes this cast throw ClassCastException.
		return ((SimpleDateFormat)a).toPattern();
	}

	@Override
	public DateFormat unmarshal(String a) throws Exception {
		if (a == null) {
			return null;
		}
		
		return new SimpleDateFormat(a);
	}

}
