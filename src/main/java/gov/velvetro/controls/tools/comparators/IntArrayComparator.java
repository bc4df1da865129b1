package gov.velvetro.controls.tools.comparators;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders int arrays element by element. When one array is a prefix of the other, the shorter one
 * sorts first; arrays with the same elements are equal, so they can key sorted maps.
 */
public class IntArrayComparator
    implements Comparator<int[]>, Serializable
{
    public IntArrayComparator()
    { super() ; }
    public int compare( int[] a, int[] b )
    {
        for(int i = 0; i < a.length && i < b.length; i++)
        {
            if( a[i] < b[i] ) return -1 ;
            if( a[i] > b[i] ) return  1 ;
        }
        if( a.length < b.length ) return -1 ;
        if( a.length > b.length ) return  1 ;
        return 0 ;
    }
    public boolean equals( Object obj )
    { return obj instanceof IntArrayComparator ; }
    public int hashCode()
    { return IntArrayComparator.class.hashCode() ; }
}
