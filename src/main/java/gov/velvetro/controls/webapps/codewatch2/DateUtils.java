/*
 * Formats dates either with a SimpleDateFormat pattern or in verbal form; if formatting throws,
 * for example on an invalid pattern, each method falls back to Date.toString().
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.tools.dateUtils.VerbalDateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils // Utility class
{
    public static String simpleFormat(String format, Date date)
    {
        try
        {
            return new SimpleDateFormat(format).format(date);
        }
        catch (Exception e)
        {
            return date.toString();
        }
    }

    public static String verbalFormat(Date date)
    {
        try
        {
            return new VerbalDateFormat().format(date);
        }
        catch (Exception e)
        {
            return date.toString();
        }
    }
}
