/*
 * Directory context for one entry below the root, holding the entry's full name and the root that
 * created it. lookup, listBindings and search each compose the caller's name with that full name
 * and delegate to the root. Environment calls go straight to the root's shared table. Two
 * instances are equal when their full names match. toString prints the class name, the full name
 * and the attributes, showing byte arrays as hex.
 */
package gov.velvetro.controls.service.naming;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class Subcontext extends NamingContext {
	private final RootContext root;
	private final String fullName;
	
	Subcontext(String name, Attributes attrs, RootContext root, String fullName) {
		super(name, attrs);
		
		// These checks run only when assertions are enabled; otherwise a null fullName surfaces
		// later in hashCode or equals.
		assert root != null;
		assert fullName != null;
		
		this.root = root;
		this.fullName = fullName;
	}
	
	RootContext getRoot() {
		return root;
	}
	
	@Override
	public Hashtable<String, Object> getEnvironment() {
		return root.getEnvironment();
	}

	@Override
	public Object addToEnvironment(String propName, Object propVal) {
		return root.addToEnvironment(propName, propVal);
	}

	@Override
	public Object removeFromEnvironment(String propName) {
		return root.removeFromEnvironment(propName);
	}

	@Override
	public Object lookup(String name) throws NamingException {
		if (name == null) {
			throw new NullPointerException();
		}
		
		// composeName uses this context's full name as the prefix, so the root always receives a
		// name relative to itself.
		return root.lookup(composeName(name, fullName));
	}

	@Override
	public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
		if (name == null) {
			throw new NullPointerException();
		}
		
		return root.listBindings(composeName(name, fullName));
	}

	@Override
	public NamingEnumeration<SearchResult> search(String name, String filter, SearchControls controls) throws NamingException {
		if (name == null | filter == null | controls == null) {
			throw new NullPointerException();
		}
		
		return root.search(composeName(name, fullName), filter, controls);
	}
	
	@Override
	public int hashCode() {
		return fullName.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Attributes are ignored, and a DeviceContext equals a Subcontext with the same full name,
		// since both pass instanceof Subcontext.
		return obj instanceof Subcontext && ((Subcontext) obj).fullName.equals(fullName);
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		
		sb.append(getClass().getSimpleName());
		sb.append("[fullName=");
		sb.append(fullName);
		sb.append(";attrs={");
		toString(attr, sb);
		sb.append("}]");
		
		return sb.toString();
	}
	
	/**
	 * Writes the attributes in enumeration order, separated by commas with no trailing comma.
	 */
	private static void toString(Attributes attrs, StringBuilder sb) {
		boolean n = true;
		final NamingEnumeration<? extends Attribute> enumerate = attrs.getAll();
		
		while (enumerate.hasMoreElements()) {
			if (n) {
				n = false;
			} else {
				sb.append(',');
			}
			
			toString(enumerate.nextElement(), sb);
		}
	}
	
	private static void toString(Attribute attr, StringBuilder sb) {
		final int size = attr.size();
		
		// An attribute with no values writes nothing, not even its ID.
		if (size == 0) {
			return;
		}
		
		sb.append(attr.getID());
		sb.append('=');
		
		// Only multi-valued attributes are wrapped in parentheses; for example, ID=a but ID=(a,b).
		if (size > 1) {
			sb.append('(');
		}
		
		boolean n = true;
		
		for (int i = 0; i < size; i += 1) {
			if (n) {
				n = false;
			} else {
				sb.append(',');
			}
			
			try {
				final Object val = attr.get(i);
				
				if (val instanceof String) {
					sb.append((String) val);
				} else if (val instanceof byte[]) {
					final byte[] bytes = (byte[]) val;
					
					for (byte c : bytes) {
						// Masking with 0xff turns negative bytes into 0 to 255, and values below
						// 0x10 get a leading zero, so every byte prints as two hex digits; for
						// example, 0x0A prints "0a" and -1 prints "ff".
						if ((c & 0xff) < 0x10) {
							sb.append('0');
						}
						sb.append(Integer.toHexString((c & 0xff)));
					}
				} else {
					sb.append(val);
				}
			} catch (NamingException e) {
				// won't need to worry
			}
		}
		
		if (size > 1) {
			sb.append(')');
		}
	}
}
