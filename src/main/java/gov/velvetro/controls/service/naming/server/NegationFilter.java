/*
 * Wraps one condition as (NOT condition); the outer parentheses keep it a single term when nested
 * in a group.
 */
package gov.velvetro.controls.service.naming.server;

/**
 * Negated expression.
 */

class NegationFilter implements DbFilter
{
    private final DbFilter filter;

    NegationFilter( DbFilter filter )
    {
        this.filter = filter;
    }

    public void appendTo( StringBuilder sb )
    {
        sb.append( "(NOT " );
        
        filter.appendTo( sb );
        
        sb.append( ')' );
    }
}
