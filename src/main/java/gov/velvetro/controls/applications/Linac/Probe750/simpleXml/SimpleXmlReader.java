package gov.velvetro.controls.applications.Linac.Probe750.simpleXml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Small reader over an xml document. A reader holds a list of tags: the file's root tag, or the
 * tags found by tagsByName. attribute reads from the first tag of the list, and tag(i) gives a
 * reader on the i-th tag alone.
 */
public class SimpleXmlReader
{
    private final List<Element> tags;

    /**
     * Reads the file and holds its root tag.
     */
    public SimpleXmlReader(String filePath) throws SimpleXmlException
    {
        tags = new ArrayList<Element>();
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            tags.add(factory.newDocumentBuilder().parse(new File(filePath)).getDocumentElement());
        }
        catch (Exception e)
        {
            throw new SimpleXmlException("cannot read xml file " + filePath, e);
        }
    }

    private SimpleXmlReader(List<Element> tags)
    {
        this.tags = tags;
    }

    /**
     * All tags of the given name below the tags of this reader, in document order.
     */
    public SimpleXmlReader tagsByName(String name)
    {
        List<Element> found = new ArrayList<Element>();
        for (Element tag : tags)
        {
            NodeList list = tag.getElementsByTagName(name);
            for (int i = 0; i < list.getLength(); i++)
            {
                Node node = list.item(i);
                if (node instanceof Element) found.add((Element) node);
            }
        }
        return new SimpleXmlReader(found);
    }

    /**
     * Number of tags this reader holds.
     */
    public int numChildTags()
    {
        return tags.size();
    }

    /**
     * A reader on the i-th tag of this reader.
     */
    public SimpleXmlReader tag(int i)
    {
        List<Element> one = new ArrayList<Element>();
        one.add(tags.get(i));
        return new SimpleXmlReader(one);
    }

    /**
     * Value of the named attribute of the first tag; a missing tag or attribute throws.
     */
    public String attribute(String name) throws SimpleXmlException
    {
        if (tags.isEmpty()) throw new SimpleXmlException("no tag to read attribute " + name + " from");
        Element tag = tags.get(0);
        if (!tag.hasAttribute(name))
            throw new SimpleXmlException("tag " + tag.getTagName() + " has no attribute " + name);
        return tag.getAttribute(name);
    }
}
