/*
 * Keeps exactly 36 per-bunch values as ints, laid out like the general type: slot 0 holds the
 * truncated sum or average, slots 1 to 36 the entries, and slot 37 the truncated RMS.
 * Full-precision aggregates are kept separately in _aveSum and _rms, which the getters return.
 * setData computes aggregates at once, while setIndex and initialize only mark them stale, so
 * getAverage, getSum or getRMS recompute them on demand. No history is kept.
 */
package gov.velvetro.controls.applications.storephysics;

public class BunchDataI36 extends BunchDataBase
{
    
    private final int SUM = 0;
    private final int NUMENTRIES = 36;
    private final int RMS = NUMENTRIES + 1;
    private final int TOTAL_NUMENTRIES = NUMENTRIES + 2;
    private final int OFFSET = 1;
    
    /**
     * The recalculation flag read by every getter in this class.
     */
    private boolean _needsCalc = true;
    
    private int[] _data = new int[ TOTAL_NUMENTRIES ];

    /**
     * Holds the sum in summing mode or the average otherwise, at full precision before it is
     * truncated into slot 0.
     */
    private double _aveSum = 0.0;
    private double _rms = 0.0;
    /**
     * An entry equal to -1 counts as invalid in isValid.
     */
    protected int _badDatumMarker = -1;
    
    public BunchDataI36()
    {
    }

    public BunchDataI36( boolean doSum )
    {
        super( doSum );
    }
    
    public BunchDataI36( int initialValue )
    {
        super( initialValue );
    }

    public BunchDataI36( int initialValues, boolean doSum )
    {
        super( initialValues, doSum );
    }

    public BunchDataI36( BunchDataI36 initialValues )
    {
        this( initialValues, true );
    }
    
    /**
     * Each value goes through setIndex, which marks the aggregates stale, so they are computed on
     * first read under the doSum setting applied after the loop.
     */
    public BunchDataI36( BunchDataI36 initialValues, boolean doSum )
    {
        for( int i = 0; i < this.length(); i++ )
        {
            setIndex( i, initialValues.index( i ) );
        }
        _sum = doSum;
    }

    public BunchDataI36( int[] d )
    {
        _sum = false;
        setData( d );
    }

        
    public BunchDataI36( int[] d, boolean doSum )
    {
        _sum = doSum;
        setData( d );
    }
    
    /**
     * Copies the first 36 values into slots 1 to 36 and computes the matching aggregate right
     * away, so _sum must already be set, as both array constructors do first.
     */
    public void setData( int[] d )
    {
        // sanity check
        if( d.length < this.length() )
        {
            System.out.println( "BunchDataBase.setData(double []): Cannot copy" );
        }
        
        for( int i = 0; i < this.length(); i++ )
        {
            _data[ i + 1 ] = d[ i ];
        }
        
        if( _sum )
        {
            calcSum();
        }
        else
        {
            calcAves();
        }
    }

    public void initialize( double initialValue )
    {
        // The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
        int init = (int) initialValue;
        
        for( int i = 0; i < NUMENTRIES; i++ )
        {
            _data[ i + 1 ] = init;
        }
        _needsCalc = true;
    }
    
    public void initialize( int initialValue )
    {
        for( int i = 0; i < NUMENTRIES; i++ )
        {
            _data[ i + 1 ] = initialValue;
        }
        _needsCalc = true;
    }
    
    /**
     * An int widened to double is never NaN, so each of the 36 entries is counted, invalid ones
     * included. Example: if every entry is 5, the average is 5 and the difference is 25 - 25 = 0,
     * so RMS is 0.
     */
    protected void calcAves()
    {
        double sum = 0;
        double sumsq = 0;
        double numGood = 0.;
        
        // accumulate over all non-NaN entries regardless of quality
        for( int i = 0; i < NUMENTRIES; i++ )
        {
            if( !Double.isNaN( _data[ i + 1 ] ) )
            {
                numGood += 1.;
                sum += _data[ i + 1 ];
                sumsq += Math.pow( ( _data[ i + 1 ] ), 2 );
            }
        }
        
        // sanity - can only change average if there's a 'good' value in there
        if( numGood > 0. )
        {
            // simple average
            _aveSum = sum / numGood;
            // Slot 0 keeps only the truncated average: an average of 2.5 stores 2, while _aveSum
            // keeps 2.5.
            _data[ 0 ] = (int)_aveSum;
            
            // 2nd order 'mean of the squares' - 'square of the mean'
            double arg = ( sumsq / numGood - _aveSum * _aveSum );
            
            if( arg >= 0. )
            {
                _rms = Math.sqrt( arg );
            }
            else
            {
                _rms = -1;
            }  
            // Slot 37 is the RMS slot, which holds the truncated RMS.
            _data[ 37 ] =(int) _rms;
        }
        
        // we have calculated the average, regardless of anything
        _needsCalc = false;
    }

    protected void calcSum()
    {
        // sum of all the non-NaN values
        double sum = 0;
        for( int i = 0; i < NUMENTRIES; i++ )
        {
            if( !Double.isNaN( _data[ i + 1 ] ) )
            {
                sum += _data[ i + 1 ];
            }
        }
        
        // The sum shares _aveSum with the average, and _rms is left as it was.
        _aveSum = sum;
        _data[ 0 ] = (int)_aveSum;
        
        _needsCalc = false;
    }
    
    /**
     * no history is kept for this type
     *
     * @return always an empty string
     */
    public String getHistory()
    {
        return "";
    }

    public int length()
    {
        return NUMENTRIES;
    }

    
    public int size()
    {
        return TOTAL_NUMENTRIES;
    }
    
    public double index( int i )
    {
        return (double)_data[ i + 1 ];
    }
    
    
    public boolean isValid( int i )
    {
        boolean retval = ( i >= 0) 
            && ( i < NUMENTRIES ) 
            && ( _data[ i + 1 ] !=  _badDatumMarker );
        
        if( retval )
        {
            // When positivity is required the check returns at once, so the minimum and maximum
            // limits are not consulted in that mode.
            if ( mustBePositive() )
            {
                return ( _data[ i + 1 ] >= 0 );
            }
        
            else
            {
                if( ! Double.isNaN( _minimumMeaningful ) )
                {
                    retval &= ( _data[ i + 1 ] >= _minimumMeaningful );
                }
                if( ! Double.isNaN( _maximumMeaningful ) )
                {
                    retval &= ( _data[ i + 1 ] <= _maximumMeaningful );
                }
            }
        }
        return retval;
    }
    
    
    public void setIndex(int i, double d) 
    {
        // Fractions are dropped on store, so 3.7 is kept as 3; unlike the general type, no history
        // entry is made.
        _data[i + 1] = (int)d;
        
        _needsCalc = true;
    }
    
    public double getAverage() 
    {
        if( _sum ) 
        {
            // Summing mode has no average and signals that with NaN rather than with the marker
            // value.
            return Double.NaN;
        } 
        else 
        {
            
            if( _needsCalc ) 
            {
                calcAves();
            }
            
            return _aveSum;
        }
    }
   
    public double getSum() 
    {
        
        if( _sum ) 
        {
            if( _needsCalc ) 
            {
                calcSum();
            }
            return _aveSum;
        } 
        else 
        {
        
            return Double.NaN;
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
        
        return _rms;
    }
    
   
    public double[] getDoubles() 
    {
        // A fresh copy that includes both aggregate slots, so the aggregates appear here only in
        // truncated form.
        double[] doubleData = new double[ TOTAL_NUMENTRIES ];
        for( int i = 0; i < TOTAL_NUMENTRIES; i++ )
        {
            doubleData[ i ] = (double)_data[ i ];
        }
        return doubleData;
    }
    public double[] getRawDoubles()
    {
        double[] doubleData = new double[ NUMENTRIES ];
        for( int i = 0; i < NUMENTRIES; i++ )
        {
            doubleData[ i ] = (double)_data[ i + 1 ];
        }
        return doubleData;
    }
    
}
