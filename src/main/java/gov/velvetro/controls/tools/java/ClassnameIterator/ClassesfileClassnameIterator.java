/*
 * Passes each line of the reader to the visitor, trimmed of surrounding whitespace, until end of
 * stream; a blank line arrives as an empty string.
 */
package gov.velvetro.controls.tools.java.ClassnameIterator;

import java.io.BufferedReader;

public class ClassesfileClassnameIterator implements ClassnameIterator
{
    private BufferedReader classnamesIn = null;

    public ClassesfileClassnameIterator(BufferedReader classnamesIn)
    {
	this.classnamesIn = classnamesIn;
    }

    public void iterate(ClassnameVisitor visitor) throws Throwable
    {
	String line;
	while((line=classnamesIn.readLine())!=null)
	{
	    visitor.visit(line.trim());
	}
    }
}
