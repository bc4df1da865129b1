/*
 * Joins child conditions with one operator, AND or OR, into a parenthesised group, letting each
 * child write its own text; for example a, b, c under AND give (a AND b AND c).
 */
package gov.velvetro.controls.service.naming.server;

import java.util.List;

/**
 * Compound expression (and, or).
 */

class CompositeFilter implements DbFilter
{
    private final List<DbFilter> filters;
    private final String oper;

    CompositeFilter( List<DbFilter> filters, String oper )
    {
        this.filters = filters;
        this.oper = oper;
    }

    public void appendTo( StringBuilder sb )
    {
        // An empty group writes the always-true 1 = 1 for either operator, keeping the query
        // valid.
        if ( filters.isEmpty() )
        {
            sb.append( "1 = 1" );
            
            return;
        }
        
        sb.append( '(' );
        
        boolean flag = true;

        for ( DbFilter filter : filters )
        {
            if ( flag )
            {
                flag = false;
            }
            else
            {
                sb.append( ' ' ).append( oper ).append( ' ' );
            }
            
            filter.appendTo( sb );
        }
        
        sb.append( ')' );
    }
}
