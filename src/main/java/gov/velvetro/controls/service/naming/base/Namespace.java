/*
 * Fixed set of top-level namespaces; parse uppercases the text before matching, returns null for
 * the empty root text and throws NotFoundException for anything unknown.
 */
package gov.velvetro.controls.service.naming.base;

public enum Namespace
{
    DEVICE, NODE;

    public static Namespace parse( String s )
        throws NotFoundException
    {
        if ( s.isEmpty() )
        {
            return null; // Root
        }
        
        try
        {
            return valueOf( s.toUpperCase() );
        }
        catch ( IllegalArgumentException e )
        {
            throw new NotFoundException( "Invalid namespace: " + s );
        }
    }
}
