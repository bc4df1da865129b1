/*
 * Per-bunch luminosity data built on the general per-bunch type. Every constructor passes true for
 * summing mode, so getSum is the meaningful aggregate. Each one then turns on the non-negative
 * check, so isValid rejects negative entries and they are left out of the sum.
 */
package gov.velvetro.controls.applications.storephysics;

public class BunchLuminosities extends BunchDataGeneral
{
 

    public BunchLuminosities()
    {
        super( Constants.getDefaultNumBunches(), true );
        setMustBePositive( true );
    }

    public BunchLuminosities( int ne )
    {
        super( ne, true );
        setMustBePositive( true );
    }
    
    public BunchLuminosities( double initialValue )
    {
        super( initialValue, true );
        setMustBePositive( true );
    }

    public BunchLuminosities( double initialValue, int ne )
    {
        super( initialValue, ne );
        // The (double, int) parent constructor also enables summing.
        setMustBePositive( true );
    }

    public BunchLuminosities( double[] d, int ne )
    {
        super( d, ne, true );
        setMustBePositive( true );
    }

    
    /*
     * basic test options
     */
    public static void main(String[] args) {
        // Repeats the parent's demo walk, indexed reads and then Pair iteration, on a luminosity
        // instance built from the shared test values.
        BunchDataGeneral me  = new BunchLuminosities(testData, 36);
        System.out.println("Using 'for' loop and integers:");
        for (int i = 0; i < me.length(); i++) {
            System.out.println("" + i + ": " + me.index(i));
        }
        System.out.println("Using iterators:");
        for (Pair p : me) {
            int index = p.index;
            double val = p.value;
            System.out.println("" + index + ": " + val);
        }
    }
}
