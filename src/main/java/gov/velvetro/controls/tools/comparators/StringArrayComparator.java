package gov.velvetro.controls.tools.comparators;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders String arrays element by element in natural String order; a null element sorts before
 * any String. When one array is a prefix of the other, the shorter one sorts first.
 */
public class StringArrayComparator
    implements Comparator<String[]>, Serializable
{
    public StringArrayComparator()
    { super() ; }
    public int compare( String[] a, String[] b )
    {
        int rc ;
        for(int i = 0; i < a.length && i < b.length; i++)
        {
            if( a[i] == b[i] ) continue ;
            if( a[i] == null ) return -1 ;
            if( b[i] == null ) return  1 ;
            rc = a[i].compareTo( b[i] ) ;
            if( rc != 0 ) return rc ;
        }
        if( a.length < b.length ) return -1 ;
        if( a.length > b.length ) return  1 ;
        return 0 ;
    }
    public boolean equals( Object obj )
    { return obj instanceof StringArrayComparator ; }
    public int hashCode()
    { return StringArrayComparator.class.hashCode() ; }
}
