/*
 * Adapts a collection to NamingEnumeration by taking its iterator once at construction; the
 * element and has-more methods delegate to that iterator, and close does nothing.
 */
package gov.velvetro.controls.service.naming;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

class CollectionEnum<T> implements NamingEnumeration<T> {
	private final Iterator<? extends T> iter;

	CollectionEnum(Collection<? extends T> coll) {
		iter = coll.iterator();
	}
	
	@Override
	public T next() {
		return iter.next();
	}

	@Override
	public T nextElement() {
		return next();
	}

	@Override
	public boolean hasMore() {
		return iter != null && iter.hasNext();
	}	

	@Override
	public boolean hasMoreElements() {
		return hasMore();
	}

	@Override
	public void close() throws NamingException {
	}
}
