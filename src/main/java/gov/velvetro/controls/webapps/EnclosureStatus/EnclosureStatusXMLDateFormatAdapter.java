/*
 * Lets JAXB convert between a date pattern string and a SimpleDateFormat, passing nulls through
 * unchanged. Marshalling any other DateFormat subclass throws ClassCastException.
 */
package gov.velvetro.controls.webapps.EnclosureStatus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

class EnclosureStatusXMLDateFormatAdapter extends XmlAdapter<String, DateFormat> {

    @Override
    public String marshal(DateFormat df) throws Exception {
        return (df == null ? null : ((SimpleDateFormat)df).toPattern());
    }

    @Override
    public DateFormat unmarshal(String str) throws Exception {
        return (str == null ? null : new SimpleDateFormat(str));
    }
}
