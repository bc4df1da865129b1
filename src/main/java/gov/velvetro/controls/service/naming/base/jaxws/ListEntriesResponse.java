/*
 * JAXB wrapper for the document-style listEntries reply; its one return element, in no namespace,
 * holds the bindings from NamingProvider.listEntries.
 */
package gov.velvetro.controls.service.naming.base.jaxws;

import gov.velvetro.controls.service.naming.base.NameBinding;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "listEntriesResponse", namespace = "urn:fnal.gov:controls")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listEntriesResponse", namespace = "urn:fnal.gov:controls")
public class ListEntriesResponse
{
    /**
     * return is a reserved word in Java, so the field is named _return while the XML element keeps
     * the name return; the list is stored as given.
     */
    @XmlElement(name = "return", namespace = "")
    private List<NameBinding> _return;

    public ListEntriesResponse()
    {
    }

    public List<NameBinding> getReturn()
    {
        return this._return;
    }

    public void setReturn( List<NameBinding> _return )
    {
        this._return = _return;
    }
}
