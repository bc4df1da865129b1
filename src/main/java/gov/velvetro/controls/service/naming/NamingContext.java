/*
 * Subclasses supply the stored name and attributes plus lookup, listBindings and search(String,
 * String, SearchControls); each Name overload calls toString() and hands off to its String form.
 * list is built from listBindings, getAttributes from the stored attributes or from lookup of the
 * named context, and the search with filter arguments from formatFilter followed by the string
 * search. Searches by matching attributes and schema access throw OperationNotSupportedException
 * like the writing operations, and close does nothing, so a context holds nothing to release.
 */
package gov.velvetro.controls.service.naming;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Read-only directory context: a name and its attributes. Subclasses resolve lookup, listBindings
 * and search by string name and keep the environment; every other reading operation is built on
 * those three, the Name forms are passed on as strings, and all writing operations are refused.
 */
public abstract class NamingContext implements DirContext {
	/**
	 * One parser instance shared by every context that keeps the default getNameParser().
	 */
	private static final NameParser NAME_PARSER = new BaseNameParser();
	
	/**
	 * The full name of this context; getNameInNamespace returns it.
	 */
	protected final String name;
	/**
	 * This context's own attributes; getAttributes("") hands out clones, so callers can't change
	 * them through that call.
	 */
	protected final Attributes attr;
	
	protected NamingContext(String name, Attributes attrs) {
		this.name = name;
		this.attr = attrs;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * The parser of the names below this context; subclasses with another syntax override it.
	 */
	protected NameParser getNameParser() {
		return NAME_PARSER;
	}
	
	@Override
	public abstract Object lookup(String name) throws NamingException;
	
	@Override
	public abstract NamingEnumeration<Binding> listBindings(String name) throws NamingException;
	
	@Override
	public abstract NamingEnumeration<SearchResult> search(String name, String filter, SearchControls cons) throws NamingException;
	
	@Override
	public Object lookup(Name name) throws NamingException {
		// The Name reaches the String form through its toString(), in the string syntax of that
		// Name.
		return lookup(name.toString());
	}
	
	@Override
	public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
		return listBindings(name.toString());
	}
	
	@Override
	public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
		// All bindings are read eagerly into a list; only each name and class name are kept, and
		// the bound objects are dropped.
		final NamingEnumeration<Binding> bindings = listBindings(name);
		final List<NameClassPair> pairs = new ArrayList<NameClassPair>();
		
		while (bindings.hasMore()) {
			final Binding b = bindings.next();
			pairs.add(new NameClassPair(b.getName(), b.getClassName()));
		}
		return new CollectionEnum<NameClassPair>(pairs);
	}
	
	@Override
	public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
		return list(name.toString());
	}
	
	@Override
	public Object lookupLink(String name) throws NamingException {
		// There are no links: a link name is an ordinary name.
		return lookup(name);
	}
	
	@Override
	public Object lookupLink(Name name) throws NamingException {
		return lookup(name);
	}
	
	@Override
	public Attributes getAttributes(String name) throws NamingException {
		// An empty name means this context itself; any other name must look up to a DirContext,
		// else the cast throws ClassCastException, and that context is asked for its own
		// attributes.
		if (name.isEmpty()) {
			return (Attributes) attr.clone();
		}
		return ((DirContext) lookup(name)).getAttributes("");
	}
	
	@Override
	public Attributes getAttributes(Name name) throws NamingException {
		return getAttributes(name.toString());
	}
	
	@Override
	public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
		final Attributes all = getAttributes(name);
		
		// A null id array means all attributes; ids with no attribute are skipped, so an empty
		// array gives an empty set.
		if (attrIds == null) {
			return all;
		}
		
		// The copy keeps the source's case-ignore setting, so lookups in it behave the same way.
		final Attributes some = new javax.naming.directory.BasicAttributes(all.isCaseIgnored());
		for (String id : attrIds) {
			if (all.get(id) != null) {
				some.put(all.get(id));
			}
		}
		return some;
	}
	
	@Override
	public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
		return getAttributes(name.toString(), attrIds);
	}
	
	@Override
	public NamingEnumeration<SearchResult> search(Name name, String filter, SearchControls cons) throws NamingException {
		return search(name.toString(), filter, cons);
	}
	
	@Override
	public NamingEnumeration<SearchResult> search(String name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
		// Arguments are put into the filter first, then the plain string search runs.
		return search(name, formatFilter(filterExpr, filterArgs), cons);
	}
	
	/**
	 * Puts each argument in place of its "{i}" in the filter, escaped as RFC 2254 asks ('*', '(',
	 * ')', '\\' and NUL become \\2a, \\28, \\29, \\5c and \\00).
	 */
	private static String formatFilter(String filterExpr, Object[] filterArgs) throws NamingException {
		// Trace: filter "(cn={0})" with argument "a*b" copies "(cn=", finds the "}" for the brace,
		// parses 0, appends a, \2a and b, skips past "}", then copies ")", giving "(cn=a\2ab)".
		final StringBuilder sb = new StringBuilder();
		int i = 0;
		
		while (i < filterExpr.length()) {
			final char c = filterExpr.charAt(i);
			// Only a '{' with a '}' somewhere after it starts a reference; a lone '{' or '}' is
			// copied as it stands.
			final int close = (c == '{') ? filterExpr.indexOf('}', i) : -1;
			
			if (close < 0) {
				sb.append(c);
				i += 1;
				continue;
			}
			
			final int arg;
			try {
				// The text between the braces must parse as an int: "{x}" or "{}" throws
				// InvalidSearchFilterException, and a negative number fails the range check below.
				arg = Integer.parseInt(filterExpr.substring(i + 1, close));
			} catch (NumberFormatException e) {
				throw new javax.naming.directory.InvalidSearchFilterException("Invalid argument reference in " + filterExpr);
			}
			// Any reference with null arguments, or an index past the end, throws; for example
			// "{2}" with two arguments.
			if (filterArgs == null || arg < 0 || arg >= filterArgs.length) {
				throw new javax.naming.directory.InvalidSearchFilterException("Missing argument " + arg);
			}
			// String.valueOf writes a null argument as the text null.
			for (char a : String.valueOf(filterArgs[arg]).toCharArray()) {
				switch (a) {
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\\': sb.append("\\5c"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(a);
				}
			}
			// Scanning resumes after the closing brace, so the reference itself is never copied
			// into the output.
			i = close + 1;
		}
		return sb.toString();
	}
	
	@Override
	public NamingEnumeration<SearchResult> search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
		return search(name.toString(), filterExpr, filterArgs, cons);
	}
	
	@Override
	public NamingEnumeration<SearchResult> search(String name, Attributes matchingAttributes) throws NamingException {
		// Only string filters are searched; matching by an attribute set is refused in every form.
		throw new OperationNotSupportedException();
	}
	
	@Override
	public NamingEnumeration<SearchResult> search(Name name, Attributes matchingAttributes) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public NamingEnumeration<SearchResult> search(String name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public NamingEnumeration<SearchResult> search(Name name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public NameParser getNameParser(String name) throws NamingException {
		// The name is not looked at: every name gets this context's parser.
		return getNameParser();
	}
	
	@Override
	public NameParser getNameParser(Name name) throws NamingException {
		return getNameParser();
	}
	
	/**
	 * Joins prefix and name with '/', the separator of full names; an empty side gives the other.
	 */
	@Override
	public String composeName(String name, String prefix) throws NamingException {
		// For example name "B" with prefix "A" gives "A/B"; a null or empty prefix gives "B", and
		// an empty name gives "A".
		if (prefix == null || prefix.isEmpty()) {
			return name;
		}
		if (name.isEmpty()) {
			return prefix;
		}
		return prefix + '/' + name;
	}
	
	@Override
	public Name composeName(Name name, Name prefix) throws NamingException {
		// The prefix is cloned so the caller's Name is left unchanged; addAll then appends the
		// components of name.
		return ((Name) prefix.clone()).addAll(name);
	}
	
	@Override
	public String getNameInNamespace() throws NamingException {
		// The stored full name, as given to the constructor.
		return name;
	}
	
	/**
	 * Nothing to release.
	 */
	@Override
	public void close() throws NamingException {
	}
	
	// Writing operations: the directory is read-only.
	
	@Override
	public void bind(String name, Object obj) throws NamingException {
		// Every bind, rebind, unbind, rename and subcontext call below throws without reading its
		// arguments.
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void bind(Name name, Object obj) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void bind(String name, Object obj, Attributes attrs) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void rebind(String name, Object obj) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void rebind(Name name, Object obj) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void unbind(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void unbind(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void rename(String oldName, String newName) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void rename(Name oldName, Name newName) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void destroySubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void destroySubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public Context createSubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public Context createSubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void modifyAttributes(String name, int modOp, Attributes attrs) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void modifyAttributes(Name name, int modOp, Attributes attrs) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public DirContext getSchema(String name) throws NamingException {
		// Schema access is not offered.
		throw new OperationNotSupportedException();
	}
	
	@Override
	public DirContext getSchema(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public DirContext getSchemaClassDefinition(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}
	
	@Override
	public DirContext getSchemaClassDefinition(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}
}
