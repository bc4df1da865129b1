/*
 * Writes a date format as its pattern string and builds a new one from a pattern, passing null
 * through in both directions.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.XML;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MIWIRSXMLDateFormatAdapter extends XmlAdapter<String, DateFormat>{
	@Override
	public String marshal(DateFormat v) throws Exception {
		if (v == null) {
			return null;
		}
        // Only SimpleDateFormat instances can be written; any other DateFormat throws
        // ClassCastException.
        return ((SimpleDateFormat) v).toPattern();
	}

	@Override
	public DateFormat unmarshal(String v) throws Exception {
		if (v == null) {
			return null;
		}
        // Uses the default locale; a malformed pattern throws IllegalArgumentException.
        return new SimpleDateFormat(v);
	}
}
