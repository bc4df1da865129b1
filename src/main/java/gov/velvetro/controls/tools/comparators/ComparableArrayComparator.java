/*
 * Orders arrays of Comparable element by element, and a shorter array comes first when it is a
 * prefix of the other. The Object overload casts both arguments, delegates to the typed overload
 * and negates the result when direction is false. getComparator hands out one of two lazily
 * created shared instances.
 */
package gov.velvetro.controls.tools.comparators;

import java.util.Comparator;

public class ComparableArrayComparator
    implements Comparator
{
    /**
     * True means ascending; the boolean constructor stores the negation of its inverse flag.
     */
    private boolean direction ;
    public ComparableArrayComparator()
    {
        super() ;
        direction = true ;
    }
    public ComparableArrayComparator( boolean inverse )
    {
        super() ;
        this.direction = !inverse ;
    }
    public int compare( Object a, Object b )
    {
        int rc = compare( (Comparable[]) a , (Comparable[]) b ) ;
        return ( direction ) ? rc : -rc ;
    }
    public boolean equals( Object obj )
    {
        // Equality depends only on direction, so the shared natural instance equals any new
        // ComparableArrayComparator().
        return obj instanceof ComparableArrayComparator
            && ((ComparableArrayComparator)obj).direction == this.direction ;
    }
    /**
     * Stops at the first unequal pair, e.g. {1,2} vs {1,3} is decided by the second element, while
     * {1,2} vs {1,2,0} ties on the shared part and returns -1 on length.
     */
    public int compare( Comparable[] a, Comparable[] b )
    {
        int i, rc ;
        for(rc = 0, i = 0; i < a.length && i < b.length && rc == 0; i++)
            rc = a[i].compareTo( b[i] ) ;
        if( rc == 0 )
        {
            if( a.length < b.length ) return -1 ;
            if( a.length > b.length ) return  1 ;
            return 0 ;
        }
        return rc ;
    }
    
    private static ComparableArrayComparator natural = null ;
    private static ComparableArrayComparator inverse = null ;
    
    /**
     * This passes true, so the no-argument form returns the inverse (descending) instance.
     */
    public static Comparator getComparator()
    { return getComparator( true ) ; }
    public static Comparator getComparator( boolean useInverse )
    {
        if( useInverse && inverse == null )
            inverse = new ComparableArrayComparator( true ) ;
        if( !useInverse && natural == null )
            natural  = new ComparableArrayComparator() ;
        return (useInverse) ? inverse : natural ;
    }
}
