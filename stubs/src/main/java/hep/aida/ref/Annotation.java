/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * Key/value notes attached to an object.
 */
package hep.aida.ref;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import hep.aida.IAnnotation;

public class Annotation implements IAnnotation, Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, String> items = new LinkedHashMap<String, String>();

	@Override
	public void addItem(String key, String value) {
		items.put(key, value);
	}

	@Override
	public String value(String key) {
		return items.get(key);
	}

	@Override
	public int size() {
		return items.size();
	}
}
