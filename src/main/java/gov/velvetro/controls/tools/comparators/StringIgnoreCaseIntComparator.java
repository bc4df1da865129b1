/*
 * Orders Object[] rows by a String in slot 0, ignoring case, and breaks ties with an Integer in
 * slot 1.
 */
package gov.velvetro.controls.tools.comparators;

import java.util.Comparator;

public class StringIgnoreCaseIntComparator
    implements Comparator
{
    public int compare( Object a, Object b )
    {
        int rc = 0 ;
        // Arguments that are not arrays, or whose slots 0 and 1 are not a String and an Integer,
        // give 0 and so tie with everything.
        if( a instanceof Object[] && b instanceof Object[] )
        {
            Object aa[] = (Object[]) a ;
            Object ab[] = (Object[]) b ;
            if( aa[0] instanceof String && ab[0] instanceof String &&
                aa[1] instanceof Integer && ab[1] instanceof Integer )
            {
                rc = ((String)aa[0]).compareToIgnoreCase( (String) ab[0] ) ;
                if( rc == 0 )
                    rc = ( (Integer) aa[1] ).compareTo( (Integer) ab[1] ) ;
            }
        }
        return rc ;
    }
    public boolean equals( Object other )
    { return other instanceof StringIgnoreCaseIntComparator ; }
}
