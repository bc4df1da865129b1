/*
 * Turns an object into a reflective snapshot of its field values, either as a JDOM document or as
 * indented, Java-like text. The public entry points build the document with getFields, which
 * handles arrays, maps, collections and declared fields and recurses through addField. Boxed
 * numbers, strings, dates and primitives become Value text, and other objects become nested Field
 * elements. One visitedObjects map per call records each expanded object under a name, so a repeat
 * prints as a reference instead of looping. docToTextString then reads the document back, and
 * formatFieldsToTextString recurses over the Field elements to print braces and indentation.
 */
package gov.velvetro.controls.tools.debug;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Debug {
	static final String endOfLine = System.getProperty("line.separator");
	/**
	 * Used only as a set through containsKey, and every value is null. A type listed here is
	 * written as its toString text instead of being expanded into fields.
	 */
	static HashMap<Class, Object> primitiveClasses = new HashMap<Class, Object>();
	/**
	 * Element and attribute names of the document; docToTextString only formats a document whose
	 * root is named docRootElement.
	 */
	static final String docRootElement = "Object";
	static final String docFieldElement = "Field";
	static final String docValueElement = "Value";
	static final String docNameAttr = "name";
	static final String docTypeAttr = "type";
	static final String docModifiersAttr = "modifiers";
	/**
	 * One indent unit, shared by the XML outputter and the text formatter.
	 */
	static final String indentStr = "    ";
	
	static {
        primitiveClasses.put(Character.TYPE, null);
        primitiveClasses.put(Byte.TYPE, null );
        primitiveClasses.put(Short.TYPE, null );
        primitiveClasses.put(Integer.TYPE, null);
        primitiveClasses.put(Long.TYPE, null   );
        primitiveClasses.put(Float.TYPE, null  );
        primitiveClasses.put(Double.TYPE, null );
        primitiveClasses.put(Boolean.TYPE, null);
        primitiveClasses.put(Character.class, null);
        primitiveClasses.put(Byte.class, null );
        primitiveClasses.put(Short.class, null );
        primitiveClasses.put(Integer.class, null);
        primitiveClasses.put(Long.class, null   );
        primitiveClasses.put(Float.class, null  );
        primitiveClasses.put(Double.class, null );
        primitiveClasses.put(Boolean.class, null);
        primitiveClasses.put(String.class, null );
        primitiveClasses.put(java.util.Date.class, null );
	}
	
	/**
	 * The text overloads differ only in which of label and filter they pass. A null label leaves
	 * the root unnamed, and a null filter admits every field not already skipped for other
	 * reasons.
	 */
	public static String toString(Object obj, FieldFilter filter) {
		Document doc = getFields(obj, null, filter);
		return docToTextString(doc);
	}
	
	public static String toString(Object obj) {
		Document doc = getFields(obj, null, null);
		return docToTextString(doc);
	}
	
	public static String toString(Object obj, String label) {
		Document doc = getFields(obj, label, null);
		return docToTextString(doc);
	}
	
	/**
	 * The XML overloads write the same document the text form reads, indented four spaces with new
	 * lines; an IOException from the writer or stream goes to the caller.
	 */
	public static void toXML(Object obj, FieldFilter filter, Writer writer) throws IOException {
		Document doc = getFields(obj, null, filter);
		XMLOutputter outputter = new XMLOutputter(indentStr, true);
		outputter.output(doc, writer);
	}
	
	public static void toXML(Object obj, String label, FieldFilter filter, OutputStream stream) throws IOException {
		Document doc = getFields(obj, label, filter);
		XMLOutputter outputter = new XMLOutputter(indentStr, true);
		outputter.output(doc, stream);
	}
	
	public static void toXML(Object obj, String label, Writer writer) throws IOException {
		Document doc = getFields(obj, label, null);
		XMLOutputter outputter = new XMLOutputter(indentStr, true);
		outputter.output(doc, writer);
	}
	
	public static void toXML(Object obj, String label, OutputStream stream) throws IOException {
		Document doc = getFields(obj, label, null);
		XMLOutputter outputter = new XMLOutputter(indentStr, true);
		outputter.output(doc, stream);
	}
	
	/**
	 * Builds a root Object element with type and optional name attributes, then fills its
	 * children. A null obj gives a root with at most a name, which the text form prints as null.
	 */
	public static Document getFields(Object obj, String label, FieldFilter filter) {
		Element rootElement = new Element(docRootElement);
		Document doc = new Document(rootElement);
		HashMap<Object, String> visitedObjects = new HashMap<Object, String>();
		
		// Reading an instance field with a null object throws, and that field is skipped without
		// notice; the label is not written as a name in this case.
		if (obj instanceof Class) {
			Class cls = (Class) obj;
			// a Class argument reports its fields without an instance (static values only)
			Object cls_obj = null;
			
			rootElement.setAttribute(docTypeAttr, cls.getName());

			getFields(rootElement, cls, cls_obj, label, visitedObjects, filter);
        } 
		else
		if (obj != null) {
			rootElement.setAttribute(docTypeAttr, obj.getClass().getName());
			// The root is recorded before descending, so a field pointing back to it prints as a
			// reference to its label, or to rootObject when unlabelled.
			if (label != null) {
				rootElement.setAttribute(docNameAttr, label);
    			visitedObjects.put(obj, label);
			}
			else {
				visitedObjects.put(obj, "rootObject");
			}

			getFields(rootElement, obj.getClass(), obj, label, visitedObjects, filter);
		}
		else
		if (label != null) {
			rootElement.setAttribute(docNameAttr, label);
		}
		
		return doc;
	}
	
	/**
	 * Returns an empty string unless the root element is named Object.
	 */
	public static String docToTextString(Document doc) {
		Element rootElement = doc.getRootElement();
		StringBuffer strbuf = new StringBuffer();
		if (rootElement != null && rootElement.getName().equals(docRootElement)) {
			formatFieldsToTextString(rootElement, strbuf, true);
		}
		
		return strbuf.toString();
	}
	
	/**
	 * Fills parentElement from one object by its runtime kind, checked in the order array, Map,
	 * Collection, plain object, so a class that is both a Map and a Collection takes the Map path.
	 * Returns the entry count, or for plain objects the number of declared fields including
	 * skipped ones; any exception escaping the walk is printed and gives 0.
	 */
	static int getFields(Element parentElement, Class cls, Object obj, String label, 
			HashMap<Object, String> visitedObjects, FieldFilter filter) {
		try {
			int numFields = 0;

			if (cls.isArray()) {
				// Replaces the element's type attribute with the form built by getArrayCompName;
				// for example, an int[] of length 3 gives int[3].
				parentElement.setAttribute(docTypeAttr, getArrayCompName(obj));
				Class compCls = getArrayType(obj);
				numFields = addArray(parentElement, label, 
						compCls.isPrimitive() ? compCls : null, 
					    obj, "", visitedObjects, filter);
			} 
			else
			if (Map.class.isAssignableFrom(cls)) {
				numFields = addMap(parentElement, (Map)obj, visitedObjects, filter);
			} 
			else
			if (Collection.class.isAssignableFrom(cls)) {
				numFields = addCollection(parentElement, (Collection<Object>)obj, visitedObjects, filter);
			} 
			else
			{
				// Only fields declared on cls itself are read; superclass fields are not reported.
				Field fields[] = cls.getDeclaredFields();
				// Made accessible so that private fields can be read; otherwise Field.get on them
				// would throw.
				AccessibleObject.setAccessible(fields, true);
				for (int ii = 0; ii < fields.length; ii++) {
					// Synthetic class$ fields and every final field, static or not, are skipped
					// before the filter sees them.
					if (fields[ii].getName().startsWith("class$") ||
						Modifier.isFinal(fields[ii].getModifiers())
					) {
						continue;
					}
					
					// The filter receives obj, which is null when the root was a Class.
					if (filter != null && !filter.fieldFilter(fields[ii], obj)) {
						continue;
					}

					try {
						Object fobj = fields[ii].get(obj);
						addField(parentElement, 
								fields[ii].getName(), 
								fields[ii].getModifiers(), 
								fields[ii].getType(), 
								fobj, obj, visitedObjects, filter);
					} 
					catch (Exception fe) {
						// fields that cannot be read are skipped
					}
				}
				numFields = fields.length;
			}
			return numFields;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	/**
	 * A null value adds no Value child, and the text form then prints null.
	 */
	static void addFieldValue(Element elem, Object fobj) {
		if (fobj != null) {
			Element valElem = new Element(docValueElement);
			elem.addContent(valElem);
			valElem.setText(fobj.toString());
		}
	}

	/**
	 * Only the outermost dimension's length is written, in the last bracket pair; inner pairs stay
	 * empty because obj is cleared after the first pass. Example: an int[][] of length 2 gives
	 * [2], then [][2], then int[][2].
	 */
	static String getArrayCompName(Object obj) {
		Class cls = obj.getClass();
		StringBuffer strbuf = new StringBuffer("");

    	while (cls.isArray()) {
    		strbuf.insert(0, "]");
    		if (obj != null) {
    			strbuf.insert(0, Array.getLength(obj));
    		}
    		strbuf.insert(0, "[");

    		cls = cls.getComponentType();
    		obj = null;
		}
		strbuf.insert(0, cls.getName());

		return strbuf.toString(); 
	}
	
	/**
	 * Returns the innermost component class, for example String for String[][], or null for a null
	 * array.
	 */
	static Class getArrayType(Object obj) {
		if (obj != null) {
			Class cls = obj.getClass();
			while (cls.isArray()) {
				cls = cls.getComponentType();
			}
			return cls;
		}
		return null;
	}

	/**
	 * Writes each element as a Field directly under parentElement, named label plus index, such as
	 * z[0] and z[1]. Nested arrays are flattened into the same parent, with their index strings
	 * passed down as labelExt. A null element is typed with the innermost component class. Returns
	 * the outer length, or 0 for an empty or null array.
	 */
	static int addArray(Element parentElement, 
			String label, 
			Class compType, 
		    Object obj, 
		    String labelExt, 
		    HashMap visitedObjects, 
		    FieldFilter filter) {

		if (obj != null) {
			int length = Array.getLength(obj);
			if (length > 0) {
				for (int ii = 0; ii < length; ii++) {
					Class  cls  = null;
					Object eobj = Array.get(obj, ii);
					if (eobj != null) {
						cls = eobj.getClass();
					}
					else {
						cls = getArrayType(obj);
					}
					String indexStr = "[" + ii + "]" + labelExt;
					if (eobj != null && eobj.getClass().isArray()) {
						addArray(parentElement, label, compType, eobj, indexStr, visitedObjects, filter);
					}
					else {
						addField(parentElement, (label != null?label:"") + indexStr, 0, cls, eobj, obj, visitedObjects, filter);
					}
				}
			}	
			return length;
		}

		return 0;
	}

	/**
	 * Each entry becomes two Fields, key(n) and value(n), with n counted from 1 and each typed by
	 * its runtime class, or by Object when null. An empty map gets a Value of {} so that it prints
	 * as {} instead of null.
	 */
	static int addMap(Element parentElement, 
			Map map, 
		    HashMap<Object, String> visitedObjects, 
		    FieldFilter filter) {

		int ii = 0;
		for (Object key: map.keySet()) {
			Object entry = map.get(key);
			ii++;
			addField(parentElement, "key("+ii+")", 0, key != null ? key.getClass() : Object.class, key, map, visitedObjects, filter);
			addField(parentElement, "value("+ii+")", 0, entry != null ? entry.getClass() : Object.class, entry, map, visitedObjects, filter);
		}
		if (ii == 0) {
			addFieldValue(parentElement, "{}");
		}
		return ii;
	}

	/**
	 * Elements become Fields named (element n), with n counted from 1 in iterator order; an empty
	 * collection gets a Value of {}, as with maps.
	 */
	static int addCollection(Element parentElement, 
			Collection<Object> c, 
		    HashMap<Object, String> visitedObjects, 
		    FieldFilter filter) {
		int ii = 0;
		Iterator it = c.iterator();
		while (it.hasNext()) {
			ii++;
			Object entry = it.next();
			addField(parentElement, "(element " + ii + ")", 0, entry != null ? entry.getClass() : Object.class, entry, c, visitedObjects, filter);
		}
		if (ii == 0) {
			addFieldValue(parentElement, "{}");
		}
		return ii;
	}
	
	/**
	 * Appends one Field element, then either writes the value as text or expands it. Array, map
	 * and collection entries pass modifiers 0, which gives an empty string and so no modifiers
	 * attribute.
	 */
	static void addField(Element parentElement, 
			String fieldName, 
			int    modifiers, 
			Class  fieldCls, 
			Object fieldObj, 
			Object parentObj, 
			HashMap<Object, String> visitedObjects,
			FieldFilter filter) {
	
	    Element  elem     = new Element(docFieldElement);
	    elem.setAttribute(docTypeAttr, fieldCls.getName());
	    elem.setAttribute(docNameAttr, fieldName);
	    String   modifier = Modifier.toString(modifiers);
	    if (modifier.length() > 0) {
	    	elem.setAttribute(docModifiersAttr, modifier);
	    }
	    
	    parentElement.addContent(elem);

	    // A null value of these types gets no Value child and later prints as null. A value of
	    // these types held in a field of a wider type is written the same way.
	    if (primitiveClasses.containsKey(fieldCls)
	    		|| (fieldObj != null && primitiveClasses.containsKey(fieldObj.getClass()))) {
			addFieldValue(elem, fieldObj);
		}
		else
		if (fieldObj != null) {
			// An object already in visitedObjects is not expanded again. If it is the parent
			// itself it prints as this; otherwise it prints as a reference to the name it was
			// first recorded under, which keeps cycles from recursing forever.
			String objName = visitedObjects.get(fieldObj);
			if (objName != null) {
				String objVal = fieldObj == parentObj ? "this" : "{circular reference to " + objName + "}";
				addFieldValue(elem, objVal);
			}
			else {
				// Recorded before descending, so that references back to it from inside are
				// caught.
				visitedObjects.put(fieldObj, fieldName);
				getFields(elem, fieldObj.getClass(), fieldObj, fieldName, visitedObjects, filter);
			}
		} 
	}

	/**
	 * Counts Element ancestors: the root gives 0, and each Field gives one more than its parent;
	 * the result sets the indent and is checked against the depth cap.
	 */
	static int getFieldDepth(Element elem) {
		int depth = 0;
		Element parent = elem.getParent();
		
		while (parent != null) {
			depth++;
			parent = parent.getParent();			
		}
		
		return depth;
	}
	
	/**
	 * The do-while appends indentStr indent+1 times, so depth 0 still indents by one unit.
	 */
	static void indent(int indent, StringBuffer strbuf) {
		do {
			strbuf.append(indentStr);
		}
		while (indent-- > 0);
	}
	
	/**
	 * Drops the package, so java.lang.String gives String; a name without a dot, such as int, is
	 * returned whole.
	 */
	static String getShortClassName(String className) {
		int lastDotIndex = className.lastIndexOf(".");
		return className.substring(lastDotIndex+1);
	}
	
	/**
	 * Prints each Field child on a line as modifiers, short type, name = value;. At depth 0 it
	 * first writes the root line: type, name and an opening brace, or = null; when there are no
	 * children.
	 */
	static void formatFieldsToTextString(Element parentElement, StringBuffer strbuf, boolean showTypes) {
		List children = parentElement.getChildren(docFieldElement);
        Iterator iterator = children.iterator();	
        int fieldDepth = getFieldDepth(parentElement);
        boolean foundChildren = iterator.hasNext();
        // Past depth 10 nothing is printed for these children, but the caller has already written
        // the opening brace and still writes the closing one, so deeper objects show as empty
        // braces.
        if (fieldDepth > 10) {
            return;
        }
        
        if (fieldDepth == 0) {
        	Attribute rootElemType = parentElement.getAttribute(docTypeAttr);
        	if (rootElemType != null) {
        		strbuf.append(getShortClassName(rootElemType.getValue()));
        		strbuf.append(' ');
        	}
        	Attribute rootElemName = parentElement.getAttribute(docNameAttr);
        	if (rootElemName != null) {
        		strbuf.append(rootElemName.getValue());
        		strbuf.append(' ');
        	}
        	
        	// With no name, the root line is just the type followed by null, with no = and no ;.
        	if (!foundChildren) {
        		if (rootElemName != null) {
        			strbuf.append('=');
        			strbuf.append(' ');
        		}
        		strbuf.append("null");
        		if (rootElemName != null) {
        			strbuf.append(';');
        		}
        	}
        	else {
        		strbuf.append("{");
        	}
        	strbuf.append(endOfLine);
        }
        
        while (iterator.hasNext()) {
            Element elem = (Element) iterator.next();
            indent(fieldDepth, strbuf);

            Attribute elemType = elem.getAttribute(docTypeAttr);
            Attribute elemName = elem.getAttribute(docNameAttr);
            Attribute elemMods = elem.getAttribute(docModifiersAttr);

            if (showTypes) {
            	if (elemMods != null) {
            		String modStr = elemMods.getValue();
            		strbuf.append(modStr);
            		if (modStr.length() > 0) {
            			strbuf.append(" ");
            		}
            	}
            	if (elemType != null) {
            		strbuf.append(getShortClassName(elemType.getValue())); 
            		strbuf.append(" ");
            	}
            }
            
            strbuf.append(elemName != null ? elemName.getValue() : "");
            strbuf.append(" = ");

            Element valElem;
            Element fldElem;
            // A Value child takes precedence over nested fields. The value is quoted when the
            // declared type name ends in String, so a String field s holding ab prints as String s
            // = "ab";.
            if ((valElem = elem.getChild(docValueElement)) != null) {
            	boolean isString = elemType.getValue().endsWith("String");
            	if (isString) strbuf.append("\"");
            	strbuf.append(valElem.getText());
            	if (isString) strbuf.append("\"");
            	strbuf.append(";");
                strbuf.append(endOfLine);
            }
            else
            if ((fldElem = elem.getChild(docFieldElement)) != null) {
            	// Nested fields are indented one unit deeper, and the closing brace goes at this
            	// field's own indent.
            	strbuf.append("{");
                strbuf.append(endOfLine);
                formatFieldsToTextString(elem, strbuf, showTypes);
                indent(fieldDepth, strbuf);
            	strbuf.append("};");
                strbuf.append(endOfLine);
            }
            else {
                // Reached for a null reference, and also for a non-null object none of whose
                // fields were written.
                strbuf.append("null;");
                strbuf.append(endOfLine);
            }
        }
        
        if (fieldDepth == 0 && foundChildren) {
        	strbuf.append("};");
            strbuf.append(endOfLine);
        }
	}
	
	/**
	 * Sample with a null array, a plain int and a filled array.
	 */
	static class Test2 {
		int x[] = null;
		int y;
		int z[] = {1,2,3};
		public Test2(int y) {
			this.y = y;
		}
	}
	
	/**
	 * Sample covering a static non-final field, a null String, a nested object, a Date written as
	 * text, and two lists of boxed values.
	 */
	static class Test {
		int  x = 1;
		static String str = "a_string";
		String testNull;
    	Test2 t2 = new Test2(99);
    	Date   date = new Date();
		ArrayList<Comparable> al = new ArrayList<Comparable>();
		LinkedList<Comparable> ll;
		public Test() {
			al.add(new Integer(1));
			al.add(new Long(2L));
			al.add(new Float(3));
			al.add(new Boolean(true));
			
			ll = new LinkedList<Comparable>();
			ll.add(new Integer(10));
			ll.add(new Long(11L));
			ll.add(new Float(12));
			ll.add(new Boolean(false));
		}
	}
    
	/**
	 * Prints a Test2 to standard output, first as text and then as XML with the root named Test2.
	 */
	public static void main(String args[]) {
    	try {
    		Object obj[] = new Object[3];
    		
    		
    		obj[1] = new Long(34);
    		
    		System.out.println(Debug.toString(new Test2(0)));
    		Debug.toXML(new Test2(0), "Test2", System.out);
    	} 
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
}
