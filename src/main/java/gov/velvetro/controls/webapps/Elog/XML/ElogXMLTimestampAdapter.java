package gov.velvetro.controls.webapps.Elog.XML;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ElogXMLTimestampAdapter extends XmlAdapter<String, Timestamp>
{
    /**
     * Tried in order and the first one that parses wins. parse accepts a leading match, so the
     * pattern with milliseconds must come before the one without or the fraction would be dropped.
     */
    private String[] dateFormats = new String[] 
    { 
            "yyyy-MM-dd HH:mm:ss.S", 
            "MM-dd-yyyy HH:mm:ss.S", 
            "MM/dd/yyyy HH:mm:ss.S", 
            "MM/dd/yyyy HH:mm:ss" 
    };

    /* (non-Javadoc)
     * @see javax.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
     */
    @Override
    public String marshal(Timestamp timestamp) throws Exception
    {

        if (timestamp == null) return null;

        // Timestamp.toString gives the yyyy-MM-dd HH:mm:ss form, which Timestamp.valueOf reads
        // back.
        return timestamp.toString();
    }

    /* (non-Javadoc)
     * @see javax.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object)
     */
    @Override
    public Timestamp unmarshal(String dateString)
    {
        Timestamp date = null;

        try
        {
            // Reads the fraction as a decimal, so ".5" is half a second.
            return Timestamp.valueOf(dateString);
        }
        catch (Exception e)
        {
            // fall back to the patterns
        }

        for (String format : dateFormats)
        {
            try
            {
                // SimpleDateFormat is not thread-safe, so a new instance is made for each attempt.
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                sdf.setLenient(false);
                date = new Timestamp(sdf.parse(dateString).getTime());
                return date;
            }
            catch (Exception e)
            {
                // try the next format
            }
        }

        // Reached only when no pattern parsed, including null input. Every parse exception is
        // swallowed, so the result is null.
        return date;
    }
}
