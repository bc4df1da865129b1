package gov.velvetro.controls.applications.syndi.property;

import gov.velvetro.controls.tools.svgtools.SVGColorMap;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The properties of one display element, read from the
 * <code>&lt;property name="..." value="..."/&gt;</code> children of its XML
 * element and given out converted to the type the caller asks for.
 */
public class PropertyCollection {
	private static final SVGColorMap SVG_COLORS = new SVGColorMap();

	/** Property texts by key. */
	private final Map<String, String> values = new HashMap<String, String>();

	/**
	 * Reads the properties of a display element.
	 *
	 * @param element the XML element of the display element.
	 * @return the collection of its properties.
	 */
	public static PropertyCollection create(Element element) {
		final PropertyCollection pc = new PropertyCollection();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "property".equals(((Element) n).getTagName())) {
				final Element e = (Element) n;
				pc.values.put(e.getAttribute("name"), e.getAttribute("value"));
			}
		}
		return pc;
	}

	/** Adds a property, replacing any of the same key. */
	public void add(ComponentProperty<?> property) {
		values.put(property.getKey(), property.getValueAsString());
	}

	/**
	 * Returns the value of a property, or <code>null</code> when it is not given
	 * or empty.
	 */
	public <T> T getValue(Class<T> type, String key) {
		return getValue(type, key, null);
	}

	/**
	 * Returns the value of a property, or the default when it is not given or
	 * empty.
	 *
	 * @throws IllegalArgumentException if the text does not convert to the type.
	 */
	public <T> T getValue(Class<T> type, String key, T defaultValue) {
		final String text = values.get(key);
		if (text == null || text.isEmpty()) {
			return defaultValue;
		}
		return type.cast(convert(type, text));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Class<?> type, String text) {
		final String s = text.trim();
		if (type == String.class) {
			return text;
		} else if (type == Integer.class) {
			return Integer.valueOf(s);
		} else if (type == Double.class) {
			return Double.valueOf(s);
		} else if (type == Boolean.class) {
			return Boolean.valueOf(s);
		} else if (type == Long.class) {
			return Long.valueOf(s);
		} else if (type == Float.class) {
			return Float.valueOf(s);
		} else if (type == Color.class) {
			return parseColor(s);
		} else if (type.isEnum()) {
			return Enum.valueOf((Class) type, s.toUpperCase());
		}
		try {
			return type.getConstructor(String.class).newInstance(s);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot convert '" + text + "' to " + type.getName(), e);
		}
	}

	/** Parses "#rrggbb" (or any integer form), an SVG colour name or an AWT colour name. */
	private static Color parseColor(String s) {
		if (s.startsWith("#") || Character.isDigit(s.charAt(0))) {
			return Color.decode(s);
		}
		final Object svg = SVG_COLORS.get(s.toLowerCase());
		if (svg instanceof Color) {
			return (Color) svg;
		}
		try {
			final Field f = Color.class.getField(s.toUpperCase());
			if (f.getType() == Color.class) {
				return (Color) f.get(null);
			}
		} catch (Exception e) {
			// not an AWT colour name either
		}
		throw new IllegalArgumentException("Unknown color: " + s);
	}
}
