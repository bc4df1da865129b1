/*
 * Called once per class name; what it throws propagates out.
 */
package gov.velvetro.controls.tools.java.ClassnameIterator;

public interface ClassnameVisitor
{
	void visit(String classname) throws Throwable;
}
