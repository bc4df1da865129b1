/*
 * Writes dates with Date.toString and parses strings by trying several fixed patterns in turn.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.XML;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MIWIRSXMLDateAdapter extends XmlAdapter<String, Date>{
	
	/**
	 * Patterns are tried in this order and the first one that parses wins. The last one matches
	 * the layout Date.toString produces, so marshalled values read back.
	 */
	private String[] dateFormats = new String[] {
		"yyyy-MM-dd HH:mm:ss.S",
		"MM-dd-yyyy HH:mm:ss.S",
		"MM/dd/yyyy HH:mm:ss.S",
		"MM/dd/yyyy HH:mm:ss",
		"EEE MMM dd HH:mm:ss zzz yyyy"
	};
	
	@Override
	public String marshal(Date date) throws Exception {
		if (date == null) {
			return null;
		}
		return date.toString();
	}

	@Override
	public Date unmarshal(String datestr) {
		for	(String format : dateFormats) {
			try {
				SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
				// Strict parsing rejects out-of-range fields instead of rolling them over. A
				// mismatched pattern therefore fails and the next one is tried.
				df.setLenient(false);
				return new Date(df.parse(datestr).getTime());
			} catch (Exception e) {
				// try the next format
			}
		}
		// Reached when no pattern parses. Null input also ends here, because its
		// NullPointerException is caught like any other parse error.
		return null;
	}

}
