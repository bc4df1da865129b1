/*
 * JAXB wrapper for a lookupEntry request; its name element, in no namespace, carries the full name
 * that NamingProvider.lookupEntry receives as its name parameter.
 */
package gov.velvetro.controls.service.naming.base.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "lookupEntry", namespace = "urn:fnal.gov:controls")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lookupEntry", namespace = "urn:fnal.gov:controls")
public class LookupEntry
{
    @XmlElement(name = "name", namespace = "")
    private String name;

    /**
     * JAXB needs this no-argument constructor to create the wrapper before it fills the field.
     */
    public LookupEntry()
    {
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }
}
