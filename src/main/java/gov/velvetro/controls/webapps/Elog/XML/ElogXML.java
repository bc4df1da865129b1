package gov.velvetro.controls.webapps.Elog.XML;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
 * Static helpers that turn JAXB-annotated objects and arrays into indented XML text and back.
 * Unmarshalling goes through a StAX reader with external entities turned off.
 */
public class ElogXML
{
    /**
     * Marshal any given class object into an xml formatted string.
     * 
     * @param  object              Class to marshal. Must have @XmlRootElement annotation.
     * @return                     Xml formatted string or null if object was null.
     * @throws JAXBException
     * @throws IOException
     */
    public static <T> String marshal(T object) throws JAXBException, IOException
    {
        String XML = null;

        if(object != null)
        {
            // The context is built per call from the runtime class of the object, so the object's
            // actual class decides the mapping, not T.
            JAXBContext context = JAXBContext.newInstance(object.getClass());            
            final StringWriter writer = new StringWriter();
            final Marshaller m = context.createMarshaller();
            
            m.setProperty("jaxb.formatted.output", true);
            
            m.marshal(object, writer);            
            
            XML = writer.toString();
        }

        return XML;
    }

    /**
     * Marshals the array inside an ElogXMLWrapper whose root element is named wrapperName. Returns
     * null when the array is null or empty, or when wrapperName is null or empty.
     */
    public static <T>  String marshal(T[] objects, String wrapperName) throws JAXBException, IOException
    {
        String XML = null;
        
        if(objects != null && objects.length > 0 && wrapperName != null && wrapperName.length() > 0)
        {
            // The context needs both the wrapper and the array class so that the item type is
            // known when marshalling.
            JAXBContext context = JAXBContext.newInstance(ElogXMLWrapper.class, objects.getClass());

            // The JAXBElement supplies the root element name at run time, so one wrapper type
            // serves any wrapperName.
            JAXBElement<ElogXMLWrapper<T>> wrappedObject = new JAXBElement<ElogXMLWrapper<T>>(
                new QName(wrapperName), 
                (Class<ElogXMLWrapper<T>>) ((Class<?>) ElogXMLWrapper.class), 
                new ElogXMLWrapper<T>(Arrays.asList(objects)));
            
            final StringWriter writer = new StringWriter();
            final Marshaller m = context.createMarshaller();
            
            m.setProperty("jaxb.formatted.output", true);

            m.marshal(wrappedObject, writer);            
            
            XML = writer.toString();
        }
        
        return XML;
    }
    
    /**
     * Escapes bare ampersands. "a & b" becomes "a &amp; b" and "AT&T" becomes "AT&amp;T", while
     * "&amp;" and "&#60;" are left unchanged. The match is greedy up to the next ';' or '&', so
     * "&foo bar;" becomes "&amp;foo bar;". Null is returned as null.
     */
    public static String sanitize(String XML)
    {
        String pattern = "&([^;&]+(?!(?:\\w|;)))";

        if(XML != null)
        {
            XML = XML.replaceAll(pattern, "&amp;$1");
        }
        
        return XML;
    }

    // Reader that does not resolve external entities
    private static XMLStreamReader createReader(Source source) throws JAXBException
    {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        
        try
        {
            return factory.createXMLStreamReader(source);
        }
        catch (XMLStreamException e)
        {
            // Wrapped so that callers only have to handle JAXBException.
            throw new JAXBException(e);
        }
    }
    
    /**
     * Unmarshal an inputstream of xml data into a class of desired type.
     * 
     * @param  is                  InputStream containing xml formatted data.
     * @param  objectClass         Class used to unmarshal xml data.
     * @return                     Instance of class retrieved from inputstream or null if inputstream was null.
     * @throws JAXBException
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public static <T> T unmarshal(final InputStream is, Class<T> objectClass) throws JAXBException, IOException
    {
        T object = null;
        
        // The context is built before the null check, so a class JAXB cannot map throws even when
        // the stream is null.
        JAXBContext context = JAXBContext.newInstance(objectClass);
        final Unmarshaller unmarshaller = context.createUnmarshaller();
        
        // A null stream returns null. The stream is not closed here.
        if(is != null) object = (T) unmarshaller.unmarshal(createReader(new StreamSource(is)));

        return object;
    }

    @SuppressWarnings("unchecked")
    public static <T> T unmarshal(String XML, Class<T> objectClass) throws JAXBException
    {
        T object = null;

        JAXBContext context = JAXBContext.newInstance(objectClass);
        final Unmarshaller unmarshaller = context.createUnmarshaller();
        
        // An empty string is treated like null and returns null rather than a parse error.
        if (XML != null && XML.length() > 0)
        {
            final StringReader sr = new StringReader(XML);
            object = (T) unmarshaller.unmarshal(createReader(new StreamSource(sr)));
        }
        
        return object;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] unmarshalArray(final InputStream is, Class<T[]> arrayClass)
        throws JAXBException, IOException
    {
        T[] array = null;
        
        // The context must know the array class so the wrapper's items unmarshal to that element
        // type.
        JAXBContext context = JAXBContext.newInstance(ElogXMLWrapper.class, arrayClass);
        final Unmarshaller unmarshaller = context.createUnmarshaller();
        
        if(is != null)
        {
            final ElogXMLWrapper<T> wrapper = 
                unmarshaller.unmarshal(createReader(new StreamSource(is)), ElogXMLWrapper.class).getValue();
            // Copies into an array of the requested component type. Three items give a length-3
            // array, and an item of another type throws ArrayStoreException.
            array = Arrays.copyOf(wrapper.getItems().toArray(), wrapper.getItems().size(), arrayClass);
        }
        
        return array;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] unmarshalArray(String XML, Class<T[]> arrayClass) throws JAXBException
    {
        T[] array = null;
        
        JAXBContext context = JAXBContext.newInstance(ElogXMLWrapper.class, arrayClass);
        final Unmarshaller unmarshaller = context.createUnmarshaller();
        
        if (XML != null && XML.length() > 0)
        {
            final StringReader sr = new StringReader(XML);
            final ElogXMLWrapper<T> wrapper = 
                unmarshaller.unmarshal(createReader(new StreamSource(sr)), ElogXMLWrapper.class).getValue();
            array = Arrays.copyOf(wrapper.getItems().toArray(), wrapper.getItems().size(), arrayClass);
        }

        return array;
    }
}
