/*
 * Converts objects and arrays to and from XML text with JAXB. Single objects are marshalled with a
 * context built from the object's runtime class and read back with one built from the requested
 * class. Arrays go through MITUNEXMLWrapper, which holds the elements as a list under a root
 * element name the caller chooses. Each call builds a fresh JAXBContext, so calls share no state.
 * sanitize stands apart: it rewrites bare ampersands in text, and none of the other methods here
 * call it.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.XML;

import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

public class MIWIRSXML {

	/**
	 * Returns null for a null object. Otherwise the context comes from obj.getClass(), so the
	 * runtime class rather than T must be marshallable as a root element, or marshal throws.
	 */
	public static <T> String marshal(T obj) throws JAXBException, IOException {
		String marshalled = null;
		if (obj != null) {
			JAXBContext context = JAXBContext
					.newInstance(obj.getClass());
			StringWriter writer = new StringWriter();
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(obj, writer);
			marshalled = writer.toString();
		}
		return marshalled;
	}

	/**
	 * Returns null unless the array is non-empty and elementname is non-empty. The elements are
	 * wrapped in a MITUNEXMLWrapper list and written under a root element named elementname, with
	 * no namespace. unmarshalArray ignores the root name, so it can read the result back.
	 */
	public static <T> String marshal(T[] objarr, String elementname) throws JAXBException, IOException {
		
		String marshalled = null;
		if (objarr != null && objarr.length > 0 && elementname != null && elementname.length() > 0 ) {
			
			// The array class is registered next to the wrapper so the context also knows the
			// element type held in the wrapper's list.
			JAXBContext context = JAXBContext.newInstance(
					MITUNEXMLWrapper.class,
					objarr.getClass());

			@SuppressWarnings("unchecked")
			JAXBElement<MITUNEXMLWrapper> root =
					new JAXBElement<MITUNEXMLWrapper>(
	        				new QName(elementname), 
	        				MITUNEXMLWrapper.class, 
	        				new MITUNEXMLWrapper(Arrays.asList(objarr)));
			
			StringWriter writer = new StringWriter();
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(root, writer);
			marshalled = writer.toString();
			
		}
		return marshalled;
	}

	/**
	 * Null passes through unchanged. For example, "AT&T" becomes "AT&amp;T", while "&lt;" is left
	 * as is.
	 */
	public static String sanitize(String contenttobesanitized) {
    	if (contenttobesanitized != null) {
        	// escape ampersands that do not already start an entity reference
        	contenttobesanitized = contenttobesanitized.replaceAll("&([^;&]+(?!(?:\\w|;)))", "&amp;$1");
    	}
    	return contenttobesanitized;
    }
    
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(InputStream inputStream, Class<T> cls) throws JAXBException, IOException {
		JAXBContext context = JAXBContext.newInstance(cls);
		Unmarshaller unmarshal = context.createUnmarshaller();
		if (inputStream != null) {
	    	return (T) unmarshal.unmarshal(inputStream);
		}    	
        return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(String xml, Class<T> cls) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(cls);
		Unmarshaller unmarshal = context.createUnmarshaller();
		if (xml != null && xml.length() > 0) {			
	    	return (T) unmarshal.unmarshal(new StringReader(xml));
		}    	
        return null;
	}

	/**
	 * Reads the wrapper whatever the root element is named, then copies its items into a new array
	 * of arrcls's type. An item that cannot be assigned to the component type makes Arrays.copyOf
	 * throw ArrayStoreException. For example, a wrapper holding three items gives a three-element
	 * array.
	 */
	public static <T> T[] unmarshalArray(InputStream inputstream, Class<T[]> arrcls) throws JAXBException, IOException {		
		JAXBContext context = JAXBContext.newInstance(MITUNEXMLWrapper.class, arrcls);
		Unmarshaller unmarshal = context.createUnmarshaller();
		if (inputstream != null) {
			JAXBElement<MITUNEXMLWrapper> wrapped= unmarshal.unmarshal(new StreamSource(inputstream), MITUNEXMLWrapper.class);
			MITUNEXMLWrapper wrapper = wrapped.getValue();		
			List<?> items = wrapper.getItems();			
			return Arrays.copyOf(items.toArray(), items.size(), arrcls);
		}    	
        return null;
	}

	/**
	 * The text in this parameter is parsed as XML, exactly like the stream version. Null or empty
	 * text yields null.
	 */
	public static <T> T[] unmarshalArray(String json, Class<T[]> arrcls) throws JAXBException {		
		JAXBContext context = JAXBContext.newInstance(MITUNEXMLWrapper.class, arrcls);
		Unmarshaller unmarshal = context.createUnmarshaller();
		if (json != null && json.length() > 0) {
			JAXBElement<MITUNEXMLWrapper> wrapped= unmarshal.unmarshal(new StreamSource(new StringReader(json)), MITUNEXMLWrapper.class);
			MITUNEXMLWrapper wrapper = wrapped.getValue();		
			List<?> items = wrapper.getItems();			
			return Arrays.copyOf(items.toArray(), items.size(), arrcls);
		}    	
        return null;
	}
}
