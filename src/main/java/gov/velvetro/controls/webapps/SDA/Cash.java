/*
 * Keeps clones of complete collection elements keyed by their fi and ci attributes, and hands back
 * a fresh clone on lookup. Both public methods lock on the instance, and each store or hit moves
 * the key to the end of the insertion-ordered map.
 */
package gov.velvetro.controls.webapps.SDA;

import java.util.LinkedHashMap;

import org.jdom.Element;

public class Cash {
	private LinkedHashMap hm;
	public Cash (int max) {
		// max is only the initial capacity of the map.
		hm = new LinkedHashMap (max);
	}
	private String computeKey (Element el) {
		if (!"collection".equals (el.getName ())) 
			throw new IllegalArgumentException ("element should be collection");
		StringBuffer keybuf = new StringBuffer ();
		// Example key: fi="12" and ci="3" give "12;3".
		keybuf.append (el.getAttributeValue ("fi")).append (';').append (el.getAttributeValue ("ci"));
		return keybuf.toString ();
	}
	public synchronized void putIntoCash (Element el) {
		if (!"true".equals (el.getAttributeValue ("complete"))) 
			throw new IllegalArgumentException ("element should be complete collection");
		final String key = computeKey (el);
		if (hm.containsKey (key)) {
			hm.remove (key);
		}
		hm.put (key, el.clone ());
	}
	public synchronized Element check (Element el) {
		final String key = computeKey (el);
		if (!hm.containsKey (key)) return null; 
		Element elFromCash = (Element) hm.remove (key);
		hm.put (key, elFromCash);
		try {
			el = (Element) elFromCash.clone ();
			// The returned copy drops the complete flag, so handing it straight back to
			// putIntoCash throws.
			el.removeAttribute ("complete");
			return el;
		} catch (Exception exc) {
			hm.remove (key);
			return null;
		}
	}
}
