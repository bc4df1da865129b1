/*
 * Lets JAXB write a DateFormat field as its pattern string and read it back as a new
 * SimpleDateFormat; null passes through as null in both directions.
 */
package gov.velvetro.controls.webapps.Elog.XML;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ElogXMLDateFormatAdapter extends XmlAdapter<String, DateFormat>
{

    /* (non-Javadoc)
     * @see javax.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
     */
    @Override
    public String marshal(DateFormat dateFormat) throws Exception
    {
        if(dateFormat == null) return null;
        
        // Marshalling expects a SimpleDateFormat, since only that subclass exposes its pattern.
        return ((SimpleDateFormat)dateFormat).toPattern();
    }

    /* (non-Javadoc)
     * @see javax.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object)
     */
    @Override
    public DateFormat unmarshal(String dateFormatString) throws Exception
    {
        if(dateFormatString == null) return null;
        
        return new SimpleDateFormat(dateFormatString);
    }
}
