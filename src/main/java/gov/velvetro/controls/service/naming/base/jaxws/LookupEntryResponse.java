/*
 * JAXB wrapper for the lookupEntry reply; its return element, in no namespace, holds the single
 * Entry from NamingProvider.lookupEntry.
 */
package gov.velvetro.controls.service.naming.base.jaxws;

import gov.velvetro.controls.service.naming.base.Entry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "lookupEntryResponse", namespace = "urn:fnal.gov:controls")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lookupEntryResponse", namespace = "urn:fnal.gov:controls")
public class LookupEntryResponse
{
    /**
     * Field access binds this field directly; since return is reserved in Java, the field is
     * _return under the element name return.
     */
    @XmlElement(name = "return", namespace = "")
    private Entry _return;

    public LookupEntryResponse()
    {
    }

    public Entry getReturn()
    {
        return this._return;
    }

    public void setReturn( Entry _return )
    {
        this._return = _return;
    }
}
