/*
 * Leaf of the SQL condition tree: the prepared condition text is appended unchanged.
 */
package gov.velvetro.controls.service.naming.server;

/**
 * Atomic expression.
 */

class AtomicFilter implements DbFilter
{
    private final String expr;

    AtomicFilter( String expr )
    {
        this.expr = expr;
    }

    public void appendTo( StringBuilder sb )
    {
        sb.append( expr );
    }
}
