/*
 * Base JNDI directory context for the top of the naming tree. Subclasses supply lookupEntry and
 * listEntries from NamingProvider. lookup, listBindings and search call them with entry names and
 * wrap each returned Entry as a DeviceContext when its full name is in the device namespace, or as
 * a plain Subcontext otherwise. Provider exceptions become NamingException subclasses that carry
 * only the original exception's toString text. The environment table lives here, and Subcontext
 * forwards its environment calls to it, so every context made from one root shares it.
 */
package gov.velvetro.controls.service.naming;

import gov.velvetro.controls.service.naming.base.Entry;
import gov.velvetro.controls.service.naming.base.EntryName;
import gov.velvetro.controls.service.naming.base.NameBinding;
import gov.velvetro.controls.service.naming.base.Namespace;
import gov.velvetro.controls.service.naming.base.NamingProvider;
import gov.velvetro.controls.service.naming.base.NotFoundException;
import gov.velvetro.controls.service.naming.base.ProviderException;
import gov.velvetro.controls.tools.rfc2254.FilterException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public abstract class RootContext extends NamingContext implements NamingProvider {
	/**
	 * getEnvironment returns this table itself, not a copy, so changes callers make to the
	 * returned table show up everywhere.
	 */
	private final Hashtable<String, Object> env = new Hashtable<String, Object>();
	
	protected RootContext() {
		super("", new BasicAttributes());
	}
	
	/**
	 * Copies only String keys from the given environment; entries with any other key type are
	 * dropped without notice.
	 */
	protected RootContext(Hashtable<?, ?> environment) {
		this();
		
		for (Map.Entry<?, ?> e : environment.entrySet()) {
			final Object key = e.getKey();
			
			if (key instanceof String) {
				addToEnvironment((String) key, e.getValue());
			}
		}
	}
	
	@Override
	public Hashtable<String, Object> getEnvironment() {
		return env;
	}
	
	@Override
	public Object addToEnvironment(String propName, Object propVal) {
		return env.put(propName, propVal);
	}
	
	@Override
	public Object removeFromEnvironment(String propName) {
		return env.remove(propName);
	}
	
	@Override
	public Object lookup(String name) throws NamingException {
		// An empty name returns this root; a null name throws NullPointerException from isEmpty.
		if (name.isEmpty()) {
			return this;
		}
		
		try {
			// Each lookup builds a new context object; two lookups of the same entry compare equal
			// through Subcontext.equals on the full name.
			return createSubcontext(lookupEntry(name));
		} catch (NotFoundException e) {
			throw new NameNotFoundException(e.toString());
		} catch (ProviderException e) {
			throw new NamingException(e.toString());
		}
	}
	
	@Override
	public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
		if (name == null) {
			throw new NullPointerException();
		}
		
		try {
			// No filter is passed for a plain listing; search passes the caller's filter string
			// instead.
			final List<NameBinding> rawList = listEntries(name, null);
			final List<Binding> bindList = new ArrayList<Binding>(rawList.size());
			
			for (final NameBinding e : rawList) {
				bindList.add(new Binding(e.getName(), createSubcontext(e.getEntry())));
			}
			
			return new CollectionEnum<Binding>(bindList);
		} catch (FilterException e) {
			throw new InvalidSearchFilterException(e.toString());
		} catch (NotFoundException e) {
			throw new NameNotFoundException(e.toString());
		} catch (ProviderException e) {
			throw new NamingException(e.toString());
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(String name, String filter, SearchControls controls) throws NamingException {
		if (name == null | filter == null | controls == null) {
			throw new NullPointerException();
		}
		
		// Only one-level searches are allowed; a default SearchControls passes because its scope
		// is ONELEVEL_SCOPE. No other setting in controls, such as count or time limits, is read.
		if (controls.getSearchScope() != SearchControls.ONELEVEL_SCOPE) {
			throw new InvalidSearchControlsException("Unsupported search scope");
		}
		
		try {
			final List<NameBinding> rawList = listEntries(name, filter);
			final List<SearchResult> bindList = new ArrayList<SearchResult>(rawList.size());
			
			for (final NameBinding e : rawList) {
				// The entry's attributes are converted twice: once inside createSubcontext and
				// once for the SearchResult, giving two separate Attributes objects.
				bindList.add(new SearchResult(e.getName(), createSubcontext(e.getEntry()), createAttributes(e.getEntry().getAttributes())));
			}
			
			return new CollectionEnum<SearchResult>(bindList);
		} catch (FilterException e) {
			throw new InvalidSearchFilterException(e.toString());
		} catch (NotFoundException e) {
			throw new NameNotFoundException(e.toString());
		} catch (ProviderException e) {
			throw new NamingException(e.toString());
		}
	}
	
	/**
	 * Chooses the context class from the entry's full name. An entry whose full name is in
	 * Namespace.DEVICE gets a DeviceContext; any other entry gets a Subcontext. Both keep a
	 * reference to this root.
	 */
	private DirContext createSubcontext(Entry entry) {
		final String fullName = entry.getFullName();
		
		if (EntryName.inNamespace(fullName, Namespace.DEVICE)) {
			return new DeviceContext(entry.getName(), createAttributes(entry.getAttributes()), this, fullName);
		}
		
		return new Subcontext(entry.getName(), createAttributes(entry.getAttributes()), this, fullName);
	}
	
	/**
	 * Each map key becomes a single-valued attribute. BasicAttributes built with the no-argument
	 * constructor treats attribute IDs as case-sensitive.
	 */
	private static Attributes createAttributes(Map<String, Object> map) {
		final Attributes attr = new BasicAttributes();
		
		for (Map.Entry<String, Object> e : map.entrySet()) {
			attr.put(e.getKey(), e.getValue());
		}
		
		return attr;
	}
}
