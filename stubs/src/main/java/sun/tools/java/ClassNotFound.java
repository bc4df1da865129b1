/*
 * Stand-in for sun.tools.java.ClassNotFound, an internal class of the old JDK compiler tools
 * (removed from the JDK, served by no registry): no class file was found for a class name.
 */
package sun.tools.java;

public class ClassNotFound extends Exception {
	private static final long serialVersionUID = 1L;

	public ClassNotFound(Identifier name) {
		super(String.valueOf(name));
	}
}
