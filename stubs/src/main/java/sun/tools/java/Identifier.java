/*
 * Stand-in for sun.tools.java.Identifier, an internal class of the old JDK compiler tools (removed
 * from the JDK, served by no registry): a name, one shared instance per string.
 */
package sun.tools.java;

import java.util.concurrent.ConcurrentHashMap;

public final class Identifier {
	private static final ConcurrentHashMap<String, Identifier> NAMES = new ConcurrentHashMap<>();

	private final String name;

	private Identifier(String name) {
		this.name = name;
	}

	/** The identifier of the given name. */
	public static Identifier lookup(String name) {
		return NAMES.computeIfAbsent(name, Identifier::new);
	}

	@Override
	public String toString() {
		return name;
	}
}
