/*
 * JAXB adapter between XML text and Date: marshal writes the date's default toString form, and
 * unmarshal parses strictly against a fixed list of US-locale patterns.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MITUNEXMLDateAdapter extends XmlAdapter<String, Date> {
	/**
	 * The last pattern matches Date.toString output, so marshalled values parse back, losing
	 * milliseconds.
	 */
	private String[] dateFormats = {"yyyy-MM-dd HH:mm:ss.S","MM-dd-yyyy HH:mm:ss.S","MM/dd/yyyy HH:mm:ss.S","MM/dd/yyyy HH:mm:ss","EEE MMM dd HH:mm:ss zzz yyyy"};
	
	@Override
	public String marshal(Date val) throws Exception {
		if (val == null) {
			return null;
		}
		
		return val.toString();
	}

	/**
	 * Tries each pattern in order and keeps the first that parses; null or text matching none
	 * gives null.
	 */
	@Override
	public Date unmarshal(String val) {
		Date date = null;
		
		for (String dateFormat : dateFormats) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them over.
				format.setLenient(false);
				date = new Date(format.parse(val).getTime());
				break;
			} catch (Exception e) {
				continue;
			}
		}
		
		return date;
	}

}
