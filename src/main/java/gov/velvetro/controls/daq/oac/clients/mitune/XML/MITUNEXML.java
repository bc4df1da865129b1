/*
 * Static helpers that turn JAXB-bound objects and arrays into formatted XML strings and back,
 * building a new JAXBContext on every call. Single objects use their runtime class and turn null
 * into null. Arrays travel as a MITUNEXMLWrapper list under a caller-chosen root element name, and
 * unmarshalArray reads that wrapper back and copies its items into an array of the requested type.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

public class MITUNEXML {
	
	public static <T> String marshal(T o) throws JAXBException, IOException {
		if (o == null) {
			return null;
		}
		
		JAXBContext context = JAXBContext.newInstance(o.getClass());
		StringWriter stringWriter = new StringWriter();
		
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.marshal(o, stringWriter);
        
		return stringWriter.toString();
    }
	
	/**
	 * A null or empty array or element name gives null; otherwise the items go in a wrapper
	 * written under a root named elementName, e.g. "devices" gives a <devices> root.
	 */
	public static <T> String marshal(T[] array, String elementName) throws JAXBException, IOException {
		if (array == null || array.length <= 0 || elementName == null || elementName.length() <= 0) {
			return null;
		}
		
		JAXBContext context = JAXBContext.newInstance(MITUNEXMLWrapper.class,array.getClass());
		// The double cast through Class<?> is needed because Java has no class literal for the
		// generic MITUNEXMLWrapper<T>.
		JAXBElement<MITUNEXMLWrapper<T>> element = new JAXBElement<MITUNEXMLWrapper<T>>(new QName(elementName),(Class<MITUNEXMLWrapper<T>>)(Class<?>)MITUNEXMLWrapper.class,new MITUNEXMLWrapper<T>(Arrays.asList(array)));
		StringWriter stringWriter = new StringWriter();
	
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.marshal(element, stringWriter);
		
		return stringWriter.toString();
	}
	
	/**
	 * Escapes an ampersand that does not start an entity, e.g. "R&D" becomes "R&amp;D" while
	 * "&lt;" is left alone; null stays null.
	 */
	public static String sanitize(String str) {
		if (str != null) {
			// The run after the ampersand stops before any ';' or '&' and must not be followed by
			// a word character or ';', so "&lt;" fails at every length while "&D" at the end
			// matches.
			Pattern lonelyAmpersand = Pattern.compile("&([^;&]+(?!(?:\\w|;)))");
			str = lonelyAmpersand.matcher(str).replaceAll("&amp;$1");
		}
		return str;
	}
	
	/**
	 * Only null input gives null, unlike the String overload, and the context for c is still built
	 * first.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(InputStream i, Class<T> c) throws JAXBException, IOException {
		JAXBContext context = JAXBContext.newInstance(c);
		Unmarshaller u = context.createUnmarshaller();
		
		if (i != null) {
			return (T)u.unmarshal(i);
		}
	
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(String str, Class<T> c) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(c);
		Unmarshaller u = context.createUnmarshaller();
		
		if (str != null && str.length() > 0) {
			return (T)u.unmarshal(new StringReader(str));
		}
	
		return null;
	}
	
	/**
	 * Reads the wrapper by declared type, so the root element's name is not checked; an item that
	 * is not of c's component type makes Arrays.copyOf throw ArrayStoreException.
	 */
	public static<T> T[] unmarshalArray(InputStream i, Class<T[]> c) throws JAXBException, IOException {
		if (i != null) {
			JAXBContext context = JAXBContext.newInstance(MITUNEXMLWrapper.class,c);
			Unmarshaller u = context.createUnmarshaller();
			MITUNEXMLWrapper<T> wrapper = u.unmarshal(new StreamSource(i),(Class<MITUNEXMLWrapper<T>>)(Class<?>)MITUNEXMLWrapper.class).getValue();
			
			return Arrays.copyOf(wrapper.getItems().toArray(), wrapper.getItems().size(), c);
		}
		
		return null;
	}
	
	public static<T> T[] unmarshalArray(String str,Class<T[]> c) throws JAXBException {
		if (str != null && str.length() > 0) {
			JAXBContext jc = JAXBContext.newInstance(MITUNEXMLWrapper.class,c);
			Unmarshaller u = jc.createUnmarshaller();
			MITUNEXMLWrapper<T> wrapper = u.unmarshal(new StreamSource(new StringReader(str)),(Class<MITUNEXMLWrapper<T>>)(Class<?>)MITUNEXMLWrapper.class).getValue();
			
			return Arrays.copyOf(wrapper.getItems().toArray(), wrapper.getItems().size(), c);
		}
		
		return null;
	}
}
