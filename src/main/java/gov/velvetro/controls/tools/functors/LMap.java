/*
 * A HashMap whose every key maps to an ArrayList. put appends to the key's list, creating the list
 * on first use, and putList appends each element of a list in order.
 */
package gov.velvetro.controls.tools.functors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
	 * HashMap of lists: put adds the value to the List
	 * stored under the key.
	 */
	public class LMap extends HashMap {
		@SuppressWarnings("unchecked")
		public Iterator iterator(Object key) {
			Object l = get(key);
			// Returns null, not an empty iterator, for a key that was never put.
			return l != null ? ((List)l).iterator() : null;
		}
		
		@SuppressWarnings("unchecked")
		public void putList(Object key, List newl) {
		    Iterator i = newl.iterator();
		    while(i.hasNext())
		        put(key, i.next());
		}
		
		@SuppressWarnings("unchecked")
        public Object put(Object key, Object value) {
			List l;
		
			if(containsKey(key))
				l = (ArrayList)get(key);
			else {
				l = new ArrayList();
				super.put(key, l);
			}
			
			l.add(value);
			((ArrayList)l).trimToSize();
			// Returns the whole list for the key, not the previous value that HashMap.put would
			// return.
			return l;
		}
	}
