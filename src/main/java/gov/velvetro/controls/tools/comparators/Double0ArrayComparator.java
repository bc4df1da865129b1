/*
 * Orders double arrays by element 0 only, treating two values that differ by less than precision
 * as equal.
 */
package gov.velvetro.controls.tools.comparators;

import java.io.Serializable;
import java.util.Comparator;

public class Double0ArrayComparator
    implements Comparator, Serializable
{
    public Double0ArrayComparator()
    { super() ; }
    public Double0ArrayComparator( double precision )
    {
        super() ;
        this.precision = precision ; 
    }
    /**
     * Default tolerance; with it {1.0} and {1.0000000005} compare as 0.
     */
    double precision = 1.0E-9d ;
    public void setPrecision( double precision )
    { this.precision = precision ; }
    public double getPrecision()
    { return this.precision ; }
    public int compare( Object obj0, Object obj1 )
    {
        double[] a = (double[]) obj0 ;
        double[] b = (double[]) obj1 ;
        if( Math.abs(a[0]-b[0]) < precision ) return 0 ;
        if( a[0] < b[0] ) return -1 ;
        if( a[0] > b[0] ) return  1 ;
        return 0 ;
    }
    /**
     * Ignores precision, so instances with different tolerances are equal.
     */
    public boolean equals( Object obj )
    { return obj instanceof Double0ArrayComparator ; }
}
