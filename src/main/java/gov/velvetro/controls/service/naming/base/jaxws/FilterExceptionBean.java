/*
 * JAXB bean that carries a filter error through SOAP as a FilterException element holding the
 * error offset and the message, written in that order.
 */
package gov.velvetro.controls.service.naming.base.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "FilterException", namespace = "urn:fnal.gov:controls")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FilterException", namespace = "urn:fnal.gov:controls", propOrder =
{ "errorOffset", "message" })
public class FilterExceptionBean
{
    // With field access JAXB reads and writes these two fields directly, not through the getters
    // and setters.
    private int errorOffset;
    private String message;

    public FilterExceptionBean()
    {
    }

    public int getErrorOffset()
    {
        return errorOffset;
    }

    public void setErrorOffset( int errorOffset )
    {
        this.errorOffset = errorOffset;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }
}
