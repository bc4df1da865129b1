/*
 * Checked exception naming both classes of an edge whose addition would close a cycle; the message
 * shows both names.
 */
package gov.velvetro.controls.tools.java.typegraph;

public class WouldCycleException extends Exception
{
    private Class from;
    private Class to;

    WouldCycleException(Class from, Class to)
    {
        super("(from=" + from.getName() + ",to=" + to.getName() + ")");
        this.from = from;
        this.to = to;
    }
}
