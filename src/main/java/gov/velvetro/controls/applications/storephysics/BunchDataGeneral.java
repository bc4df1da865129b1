/*
 * Holds per-bunch double values in one array with a slot on each side: slot 0 holds the sum or the
 * average, slots 1 to NUMENTRIES hold the entries, and the last slot holds the RMS. setIndex and
 * the inherited setData and initialize write entries and leave the aggregates stale. getAverage,
 * getSum and getRMS then recompute them on demand through calcAves or calcSum, depending on the
 * summing flag, counting only entries that pass isValid. setNumEntries must run before any data is
 * stored, because it replaces the array.
 */
package gov.velvetro.controls.applications.storephysics;

public class BunchDataGeneral extends BunchDataBase
{
    /**
     * Starts at the platform's default bunch count; RMS and TOTAL_NUMENTRIES are derived from it
     * here and again in setNumEntries, so all three must change together.
     */
    protected int NUMENTRIES = Constants.getDefaultNumBunches();
    protected int SUM = 0;
    protected int RMS = NUMENTRIES + 1;
    protected int TOTAL_NUMENTRIES = NUMENTRIES + 2;
    /**
     * Entry i lives at _data[i + 1], which leaves slot 0 free for the sum or average.
     */
    protected int OFFSET = 1;
    
    
    protected double[] _data = null;
    
    public BunchDataGeneral()
    {
        setNumEntries( NUMENTRIES );
    }
    
    public BunchDataGeneral( int ne )
    {
        setNumEntries( ne );
    }

    public BunchDataGeneral( double initialValues, boolean doSum )
    {
        super( doSum );
        // Sizing comes first because setNumEntries allocates a fresh array; values stored before
        // it would be discarded, and the constructors that take arrays keep the same order.
        setNumEntries( NUMENTRIES );
        initialize( initialValues );
    }

    public BunchDataGeneral( double initialValues, int ns )
    {
        super( true );
        setNumEntries( ns );
        initialize( initialValues );
    }
    
    public BunchDataGeneral( boolean doSum, AcceleratorState as )
    {
        super( doSum, as );
        setNumEntries( NUMENTRIES );
    }
    public BunchDataGeneral( AcceleratorState as )
    {
        super( as );
        setNumEntries( NUMENTRIES );
    }
    
    public BunchDataGeneral( double[] d, int numEntries )
    {
        setNumEntries( numEntries );
        setData( d );
    }
        
    public BunchDataGeneral( double[] d, int numEntries, boolean doSum )
    {
        super( doSum );
        setNumEntries( numEntries );
        setData( d );
    }
    public BunchDataGeneral( double[] d, int numEntries, boolean doSum, AcceleratorState as )
    {
        super( doSum, as );
        setNumEntries( numEntries );
        setData( d );
    }
    public BunchDataGeneral( BunchData d )
    {
        // Copies the length, values and accelerator state of another BunchData; sizing again
        // precedes the copy.
        setNumEntries( d.length() );
        setData( d );
        
        _myState = d.getAcceleratorState();
        
    }
    
    public void setNumEntries( int ne ) 
    {
        // sanity check
        if( ( ne <= 0 ) || ( ne >= 1e9 ) ) 
        {
            throw new ArithmeticException( "NumEntries must be realistic! " + ne );
        }
        NUMENTRIES = ne;
        RMS = NUMENTRIES + 1;
        TOTAL_NUMENTRIES = NUMENTRIES + 2;
        OFFSET = 1;
        // Any earlier contents, the aggregates included, are dropped here; 36 entries give a
        // 38-slot array with RMS at slot 37.
        _data = new double[ TOTAL_NUMENTRIES ];
        
    }
    
    /**
     * Mean and RMS over valid entries, with RMS as the square root of the mean of the squares
     * minus the square of the mean. Example: valid entries 1, 2 and 3 give a mean of 2 and 14/3 -
     * 4 = 0.667, so RMS is about 0.816.
     */
    protected void calcAves() 
    {
        double sum = 0;
        double sumsq = 0;
        double numGood = 0.;
        
        // accumulate over the valid entries only
        for( int i = 0; i < NUMENTRIES; i++ ) 
        {
            if( isValid( i ) ) 
            {
                numGood += 1.;
                sum += _data[ i + OFFSET ];
                sumsq += Math.pow( ( _data[ i + OFFSET ] ), 2 );
            }
        }
        
        // sanity - can only change average if there's a 'good' value in there
        if( numGood > 0. ) 
        {
            // simple average
            double ave = _data[ SUM ] = sum / numGood;
              
            // 2nd order 'mean of the squares' - 'square of the mean'
            double arg = ( sumsq / numGood - ave * ave );
            
            if( arg >= 0. ) 
            {
                _data[ RMS ] = Math.sqrt( arg );
            } 
            else 
            {
                // Rounding can push the difference just below zero when the values are nearly
                // equal; -1 flags that case instead of letting sqrt return NaN.
                _data[ RMS ] = -1;
            }  
           
            tagHistory( "Average recalculated" );
        }
        
        // we have calculated the average, regardless of anything
        _needsCalc = false;
    }
    
    /**
     * Used in summing mode; it refreshes only slot 0 and leaves the stored RMS untouched.
     */
    protected void calcSum() {
        // sum of all the valid values
        double sum = 0;
        for( int i = 0; i < NUMENTRIES; i++ ) 
        {
            if( isValid( i ) ) 
            {
                sum += _data[ i + OFFSET ];
            }
        }
        
        tagHistory( "Sum recalculated" );
        _data[ SUM ] = sum;
        _needsCalc = false;
    }
    
    public int length()
    {
        return NUMENTRIES;
    }

    
    public int size()
    {
        // Equals TOTAL_NUMENTRIES: the entries plus the two aggregate slots.
        return NUMENTRIES + 2;
    }
    

    public double index( int i )
    {
        // No range check here; -1 and length() would land on the aggregate slots, so callers stay
        // within 0 to length() - 1.
        return _data[ i + OFFSET ];
    }
    
    
    public boolean isValid( int i )
    {
        // The range test comes first so that short-circuiting keeps out-of-range indexes away from
        // the array; the optional limits below apply only when they are not NaN.
        boolean retval = ( i >= 0) 
            && ( i < NUMENTRIES ) 
            && ( !Double.isNaN( _data[ i + OFFSET ] ) ) 
            && ( _data[ i + OFFSET ] !=  _badDatumMarker );
        
        if( retval )
        {
            if( ! Double.isNaN( _minimumMeaningful ) )
            {
                retval &= ( _data[ i + OFFSET ] >= _minimumMeaningful );
            }
            if( ! Double.isNaN( _maximumMeaningful ) )
            {
                retval &= ( _data[ i + OFFSET ] <= _maximumMeaningful );
            }
            if( _mustBePositive )
            {
                retval &= ( _data[ i + OFFSET ] >= 0. );
            }
        }
        return retval;
    }
    
    
    public void setIndex(int i, double d) 
    {
        _data[i + OFFSET] = d;
        
        _needsCalc = true;
        
        // the history is only tagged when index 0 is stored,
        //   so filling the whole array does not flood it
        if( ( i == 0 ) && ( !Double.isNaN( d ) ) ) 
        {
            tagHistory( "Values changed" );
        }
        
    }
    
    /**
     * Summing mode has no average and returns the bad-datum marker; otherwise slot 0 is recomputed
     * if any entry changed since the last pass.
     */
    public double getAverage() 
    {
        if( _sum ) 
        {
            return _badDatumMarker;
        } 
        else 
        {
            
            if( _needsCalc ) 
            {
                calcAves();
            }
            
            return _data[ SUM ];
        }
    }
   
    /**
     * Mirror of getAverage: only summing mode yields a real value.
     */
    public double getSum() 
    {
        
        if( _sum ) 
        {
            if( _needsCalc ) 
            {
                calcSum();
            }
            return _data[ SUM ];
        } 
        else 
        {
        
            return _badDatumMarker;
        }
    }
    
    public double getRMS() 
    {
        // summed data keeps whatever RMS is stored
        if( !_sum ) 
        {
        
            if( _needsCalc ) 
            {
                calcAves();
            }
        }
        
        return _data[ RMS ] ;
    }
    
   
    public double[] getDoubles() 
    {
        // Returns the live backing array with both aggregate slots, so writes through it do not
        // set the recalculation flag.
        return _data;
    }
    
    
    public double[] getRawDoubles()
    {
        double[] shiftedData = new double[ NUMENTRIES ];
        // Starts past slot 0 and copies exactly the entries, leaving both aggregates out.
        System.arraycopy( _data, 1, shiftedData, 0, NUMENTRIES );
        return shiftedData;
        
    }
    
    /*
     * basic test options
     */
    public static double[] testData = new double[] { 
        1., 2., 3., 4., 5., 6., Double.NaN, 8.,        
        9., 10.101, 11.1111, 12120000., Double.NaN, 14., 
        15., 16., -17., 18.,  19., 20.020202 , 21., 22., 
       Double.NaN, 24., 25., 26., 27., 28., 29.,30.,
       31.313131, 32., 0.00033, 3.4e11, 35., -36.};

    public static void main(String[] args) {
        // Exercises both access paths, indexed reads and iteration over Pair, on the 36 test
        // values, which include NaNs, negatives and outliers.
        BunchDataGeneral me  = new BunchDataGeneral(testData, 36);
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
