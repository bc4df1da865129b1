package gov.velvetro.controls.webapps.Elog.XML;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;

/**
 * Carries a list of JAXB objects under a root element of any name (given by the JAXBElement that
 * wraps it), so arrays can be marshalled and read back. Each item keeps its own root element.
 */
public class ElogXMLWrapper<T>
{
    private List<T> items;

    public ElogXMLWrapper()
    {
        items = new ArrayList<T>();
    }

    public ElogXMLWrapper(List<T> items)
    {
        this.items = items;
    }

    @XmlAnyElement(lax = true)
    public List<T> getItems()
    {
        return items;
    }
}
