/*
 * Walks a set of class names, handing each to a visitor.
 */
package gov.velvetro.controls.tools.java.ClassnameIterator;

public interface ClassnameIterator
{
	public void iterate(ClassnameVisitor visitor) throws Throwable;
}
