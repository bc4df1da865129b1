/*
 * Builds and splits full names of the form NAMESPACE/name, where the text before the first '/'
 * names a Namespace and the rest is the entry name. The empty string is the root, with no
 * namespace and no name. Instances are immutable and equal only when their full-name text is
 * equal.
 */
package gov.velvetro.controls.service.naming.base;

public class EntryName
{
    public static String createFullName( Namespace ns,
                                         String name )
        throws NotFoundException
    {
        return createFullName( ns == null ? "" : ns.toString(), name );
    }

    public static String createFullName( String ns,
                                         String name )
        throws NotFoundException
    {
        if ( ns.isEmpty() )
        {
            if ( !name.isEmpty() )
            {
                throw new NotFoundException( "Illegal name" );
            }
            
            return "";
        }
        
        // The namespace text may not contain the delimiter, so parse can split at the first '/';
        // DEVICE with Z:ABC gives DEVICE/Z:ABC, and DEVICE with an empty name gives DEVICE.
        if ( ns.indexOf( NAMESPACE_DELIMITER ) != -1 )
        {
            throw new NotFoundException( "Invalid namespace" );
        }
        
        return name.isEmpty() ? ns : ns + NAMESPACE_DELIMITER + name;
    }

    public static EntryName parse( String fullName )
        throws NotFoundException
    {
        int index = fullName.indexOf( NAMESPACE_DELIMITER );
        
        // Without a '/' the whole text is the namespace: device parses to DEVICE with an empty
        // name, and the empty string parses to the root with a null namespace.
        if ( index == -1 )
        {
            return new EntryName( Namespace.parse( fullName ), "", fullName );
        }
        
        return new EntryName( Namespace.parse( fullName.substring( 0, index ) ), fullName.substring( index + 1), fullName );
    }
    
    public static boolean inNamespace( String fullName, Namespace ns )
    {
        return fullName.startsWith( ns.toString() + NAMESPACE_DELIMITER );
    }

    private static final char NAMESPACE_DELIMITER = '/';

    private final Namespace ns;
    private final String name;
    private final String fullName;

    // Constructors --------------------------------------------------------------------------------------------------
    
    private EntryName( Namespace ns, String name, String fullName )
    {
        super();
        
        this.ns = ns;
        this.name = name;
        this.fullName = fullName;
    }

    public Namespace getNamespace()
    {
        return ns;
    }

    public String getName()
    {
        return name;
    }
    
    public String getFullName()
    {
        return fullName;
    }
    
    @Override
    public int hashCode()
    {
        return fullName.hashCode();
    }

    @Override
    public boolean equals( Object o )
    {
        // The text is kept as given, so device/X and DEVICE/X are unequal although both parse to
        // the same namespace.
        return o instanceof EntryName && ( ( EntryName )o ).fullName.equals( fullName );
    }
    
    @Override
    public String toString()
    {
        return fullName;
    }
}
