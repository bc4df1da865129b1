/*
 * Base for the fixed element lists. A subclass fills the list through addLineElement inside
 * addLineElements, and the constructor then trims and sorts it by position, so get, iterator and
 * toArray all see line order.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public abstract class LineElementArray {
	private ArrayList<LineElement> lineElements;
	
	public LineElementArray() {
		lineElements = new ArrayList<LineElement>();
		// This subclass hook runs inside the superclass constructor, before subclass instance
		// initializers, so subclasses must supply their data from static fields.
		addLineElements();
		lineElements.trimToSize();
		Collections.sort(lineElements);
	}
	
	public Iterator<LineElement> iterator() {
		return lineElements.iterator();
	}
	
	public int size() {
		return lineElements.size();
	}
	
	public Object[] toArray() {
		return lineElements.toArray();
	}
	
	public LineElement get(int index) {
		return lineElements.get(index);
	}
	
	/**
	 * Returns the first element in position order whose name equals the argument, found by a
	 * linear scan; a null or unknown name yields null.
	 */
	public LineElement getFromName(String name) {
		LineElement lineElement = null;
		
		if (name == null) return null;
		
		for (int i=0; i < size(); i++) {
			lineElement = get(i);
			if (name.equals(lineElement.getName())) return lineElement;			
		}
		
		return null;
	}
	
	public LineElement getFromGenericName(String genericName) {
		LineElement lineElement = null;
		
		if (genericName == null) return null;
		
		for (int i=0; i < size(); i++) {
			lineElement = get(i);
			if (genericName.equals(lineElement.getGenericName())) return lineElement;			
		}
		
		return null;
	}
	
	protected void addLineElement(LineElement device) {
		lineElements.add(device);
	}
	
	protected abstract void addLineElements();
}
