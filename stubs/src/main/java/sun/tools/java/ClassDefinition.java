/*
 * Stand-in for sun.tools.java.ClassDefinition, an internal class of the old JDK compiler tools
 * (removed from the JDK, served by no registry): what is known of a class, here its name and
 * the source file it was compiled from.
 */
package sun.tools.java;

public abstract class ClassDefinition {
	private final Identifier name;
	private final Object source;

	protected ClassDefinition(Identifier name, Object source) {
		this.name = name;
		this.source = source;
	}

	/** The source file name recorded for the class (a String), or null when none is recorded. */
	public Object getSource() {
		return source;
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
