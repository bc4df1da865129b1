/*
 * Compares any two objects by their toString text after trimming and upper-casing, so " abc" and
 * "ABC " tie.
 */
package gov.velvetro.controls.tools.comparators;

import java.util.Comparator;

public class IgnoreCaseComparator
    implements Comparator
{
    public int compare( Object a, Object b )
    {
        return a.toString().trim().toUpperCase().compareTo( 
                    b.toString().trim().toUpperCase() ) ;
    }
    public boolean equals( Object other )
    { return other instanceof IgnoreCaseComparator ; }
}
