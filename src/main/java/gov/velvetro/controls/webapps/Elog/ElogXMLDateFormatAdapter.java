/*
 * Converts between a date-format pattern string and a SimpleDateFormat for JAXB, mapping null to
 * null in both directions.
 */
package gov.velvetro.controls.webapps.Elog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

class ElogXMLDateFormatAdapter extends XmlAdapter<String, DateFormat> {

	@Override
	public String marshal(DateFormat dateFormat) throws Exception {
		if (dateFormat == null)
			return null;
		// Any DateFormat that is not a SimpleDateFormat throws ClassCastException here.
		return ((SimpleDateFormat) dateFormat).toPattern();
	}

	@Override
	public DateFormat unmarshal(String dateFormat) throws Exception {
		if (dateFormat == null)
			return null;
		return new SimpleDateFormat(dateFormat);
	}
}
