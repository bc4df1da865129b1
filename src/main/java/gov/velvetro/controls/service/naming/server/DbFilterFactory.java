/*
 * Turns search-filter parse results into DbFilter SQL conditions for one set of attributes. Each
 * attribute name is looked up in the supplied map to get its column name and Java type; values are
 * unescaped and quoted before they enter the SQL text, and values with '*' become SIMILAR TO
 * patterns that use '#' as escape character. And, or and not conditions wrap children that are
 * already built.
 */
package gov.velvetro.controls.service.naming.server;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.rfc2254.FilterException;
import gov.velvetro.controls.tools.rfc2254.FilterFactory;
import gov.velvetro.controls.tools.rfc2254.SearchStringParser;

import java.util.List;
import java.util.Map;

/**
 * RFC2254 filter factory<br>
 * Note: any SQL string specific code MUST be handled here
 */

class DbFilterFactory implements FilterFactory<DbFilter>
{
    private static final char ESCAPE = '#';
    
    private final Map<String, Field> fields;

    DbFilterFactory( Map<String, Field> fields )
    {
        this.fields = fields;
    }
    
    /**
     * An attribute name missing from the map raises FilterException before any SQL text is
     * produced.
     */
    private Field lookup( String attrName )
        throws FilterException
    {
        Field field = fields.get( attrName );
        
        if ( field == null )
        {
            throw new FilterException( "Illegal attribute: " + attrName );
        }
        
        return field;
    }
    
    public DbFilter createEqualFilter( String attrName, String stringValue )
        throws FilterException
    {
        // Any '*' switches to a pattern match; otherwise an exact = comparison is built.
        if ( stringValue.indexOf( '*' ) != -1 )
        {
            return createLikeFilter( attrName, stringValue );
        }
        
        return createAtomicFilter( attrName, stringValue, "=" );
    }

    private DbFilter createLikeFilter( String attrName, String stringValue )
        throws FilterException
    {
        // Metacharacters are escaped before each '*' becomes '%', so Z:A_* turns into Z:A#_% and
        // the underscore stays literal while the '%' matches any text.
        return createAtomicFilter( attrName, escape( stringValue ).replaceAll( "\\*", "%" ), "SIMILAR TO" );
    }
    
    public DbFilter createApproxFilter( String attrName, String value )
        throws FilterException
    {
        return createEqualFilter( attrName, value );
    }

    public DbFilter createGreaterFilter( String attrName, String value )
        throws FilterException
    {
        return createAtomicFilter( attrName, value, ">" );
    }

    public DbFilter createLessFilter( String attrName, String value )
        throws FilterException
    {
        return createAtomicFilter( attrName, value, "<" );
    }
    
    private DbFilter createAtomicFilter( String attrName, String value, String oper )
        throws FilterException
    {
        Field field = lookup( attrName );

        String arg = SearchStringParser.unescape( value );
        
        if ( field.getType() == String.class )
        {
            // Any \2a or \2A sequence still present is turned into an asterisk only here, after
            // the wildcard conversion in createLikeFilter, so it never becomes '%'.
            arg = DbServer.PQLQuote( arg.replaceAll( "\\\\2[aA]", "*" ) );
        }
        else
        {
            // Non-string values are quoted as well so they cannot inject SQL
            arg = DbServer.PQLQuote( arg );
        }
        
        // Pattern matching is limited to string columns; a '*' value for an Integer column raises
        // FilterException.
        if ( "LIKE".equals( oper ) || "SIMILAR TO".equals( oper ) )
        {
            if ( field.getType() != String.class )
            {
                throw new FilterException( "Wildcards not allowed for " + attrName );
            }
            
            // The ESCAPE clause names the same '#' that escape inserted, so #_ is read as a
            // literal underscore.
            return new AtomicFilter( field.getName() + " " + oper + " " + arg + " ESCAPE '" + ESCAPE + "'" );
        }
        
        return new AtomicFilter( field.getName() + " " + oper + " " + arg );
    }

    public DbFilter createAndFilter( List<DbFilter> filters )
    {
        return new CompositeFilter( filters, "AND" );
    }

    public DbFilter createOrFilter( List<DbFilter> filters )
    {
        return new CompositeFilter( filters, "OR" );
    }

    public DbFilter createNotFilter( DbFilter filter )
    {
        return new NegationFilter( filter );
    }

    /**
     * Prefixes each SIMILAR TO metacharacter and '#' itself with '#', leaving other characters as
     * they are; 50%(x) becomes 50#%#(x#).
     */
    public static String escape( String s )
    {
        StringBuilder sb = new StringBuilder();

        for ( char c : s.toCharArray() )
        {
            if ( c == '%' || c == '_' || c == '[' || c == ']' || c == '^' || c == ESCAPE
                || c == '|' || c == '+' || c == '?' || c == '(' || c == ')' || c == '{' || c == '}' )
            {
                sb.append( ESCAPE ); // Escape
            }

            sb.append( c );
        }

        return sb.toString();
    }
}
