/*
 * Parses every string into a private CompositeName subclass, so names follow composite syntax with
 * '/' separators; the parser holds no state, so all instances are equal and share hash code 0.
 */
package gov.velvetro.controls.service.naming;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

class BaseNameParser implements NameParser {
	@Override
	public Name parse(String name) throws NamingException {
		return new BaseName(name);
	}
	
	@Override
	public int hashCode() {
		return 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof BaseNameParser;
	}

	private static class BaseName extends CompositeName {
		BaseName(String name) throws InvalidNameException {
			super(name);
		}
	}
}
