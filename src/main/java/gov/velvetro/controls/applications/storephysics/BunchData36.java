/*
 * Stores 36 per-bunch values and keeps either their sum or their average plus RMS. One 38-slot
 * array holds the result in slot 0, the bunch values in slots 1 to 36 and the RMS in slot 37;
 * index and setIndex shift a 0-based bunch index by OFFSET. Setters mark the cached result stale.
 * The getters then recompute it lazily through calcSum or calcAves, counting only the entries
 * isValid accepts.
 */
package gov.velvetro.controls.applications.storephysics;

public class BunchData36 extends BunchDataBase
{
    /**
     * Slot 0 holds the sum in sum mode and the average in average mode.
     */
    protected final int SUM = 0;
    protected final int NUMENTRIES = 36;
    protected final int RMS = 37;
    protected final int TOTAL_NUMENTRIES = 38;

    protected final int OFFSET = 1;

    /**
     * Its length of 38 matches size(), and getDoubles hands this array out directly.
     */
    protected double _data[] = new double[TOTAL_NUMENTRIES];

    public BunchData36()
    {
    }
    
    public BunchData36(boolean doSum)
    {
        super(doSum);
    }

    public BunchData36(double initialValue)
    {
        initialize(initialValue);
    }

    public BunchData36(double initialValues, boolean doSum)
    {
        super(doSum);
        initialize(initialValues);
    }

    public BunchData36(boolean doSum, AcceleratorState as)
    {
        super(doSum, as);
    }

    public BunchData36(AcceleratorState as)
    {
        super(as);
    }

    public BunchData36(double[] d)
    {
        setData(d);
    }

    public BunchData36(double[] d, boolean doSum)
    {
        super(doSum);
        setData(d);
    }

    public BunchData36(double[] d, boolean doSum, AcceleratorState as)
    {
        super(doSum, as);
        setData(d);
    }

    public BunchData36(BunchData d)
    {
        setData(d);
        // setData has already copied the source's state, date and device; this line assigns the
        // same state again.
        _myState = d.getAcceleratorState();
    }

    /**
     * Averages the valid entries and takes the RMS as the square root of the mean of squares minus
     * the squared mean. Example: valid values 1, 2, 3 give an average of 2, and 14/3 − 4 ≈ 0.667,
     * so the RMS is about 0.816. If no entry is valid, the average and RMS keep their previous
     * values.
     */
    protected void calcAves()
    {
        double sum=0.0, sumsq=0.0, numGood=0.0;
        //add them up and find bad data
        for (int i=0; i<NUMENTRIES; i++)
        {
            if (isValid(i))
            {
                numGood += 1.0;
                sum += _data[i+OFFSET];
                sumsq += Math.pow(_data[i+OFFSET],2.0);
            }
        }

        if (numGood > 0.0)
        {
            double ave = _data[SUM] = sum / numGood;
            double arg = sumsq/numGood - ave*ave;
            // Rounding can push the variance slightly below zero; the RMS is then stored as -1.0.
            if (arg >= 0.0) _data[RMS] = Math.sqrt( arg );
            else _data[RMS] = -1.0;
        }

        _needsCalc = false;
    }

    protected void calcSum()
    {
        double sum=0.0;
        //add them up
        for (int i=0; i<NUMENTRIES; i++)
        {
            if (isValid(i)) sum += _data[i+OFFSET];
        }

        _data[SUM] = sum;

        _needsCalc = false;
    }

    public int length()
    {
        return NUMENTRIES;
    }

    public int size()
    {
        return TOTAL_NUMENTRIES;
    }

    public double index(int i)
    {
        // There is no bounds check: i = -1 reads the result slot, i = 36 reads the RMS slot, and
        // anything further out throws ArrayIndexOutOfBoundsException.
        return _data[i+OFFSET];
    }

    /** Return true for every datum in range that is not NaN and != badDatumMarker;
    * if set, the datum must also lie within the meaningful min/max
    * and, when mustBePositive is on, be at least zero.
    */
    public boolean isValid(int i)
    {
        // The range test comes first, so an out-of-range index returns false before the array is
        // read. The min and max limits apply only when they are not NaN.
        boolean retval = ( i>=0 && i<NUMENTRIES &&
                !Double.isNaN(_data[i+OFFSET]) &&
                _data[i+OFFSET] != _badDatumMarker );
        if (retval)
        {
            if (!Double.isNaN(_minimumMeaningful)) retval &= (_data[i+OFFSET] >= _minimumMeaningful);
            if (!Double.isNaN(_maximumMeaningful)) retval &= (_data[i+OFFSET] <= _maximumMeaningful);
            if (_mustBePositive) retval &= (_data[i+OFFSET]>=0.0);
        }
        return retval;
    }


    public void setIndex(int i, double d)
    {
        _data[i+OFFSET] = d;
        _needsCalc = true;
        // Only writes to bunch 0 with a non-NaN value are tagged in the history, each with an
        // increasing change count.
        if (i==0 && !Double.isNaN(d)) tagHistory("Values changed ([" + i + "]= " + d + ") " + (changeCount++));
    }

    public double getAverage()
    {
        // Sum mode keeps no average, so the bad-datum marker comes back instead; it is NaN by
        // default.
        if (_sum) return _badDatumMarker;
        if (_needsCalc) calcAves();
        return _data[SUM];
    }

    public double getSum()
    {
        if (_sum)
        {
            if (_needsCalc) calcSum();
            return _data[SUM];
        }
        else return _badDatumMarker;
    }

    /**
     * In sum mode calcAves never runs here, so slot 37 keeps whatever was last stored there.
     */
    public double getRMS()
    {
        if (!_sum)
        {
            if (_needsCalc) calcAves();
        }
        return _data[RMS];
    }

    private int changeCount = 0;

    public double[] getDoubles()
    {
        return _data;
    }

    /**
     * Copies slots 1 to 36 into a new array, so the caller gets the bunch values without the
     * result and RMS and can change them freely.
     */
    public double[] getRawDoubles()
    {
        double[] shiftedData = new double[NUMENTRIES];
        System.arraycopy(_data, OFFSET, shiftedData, 0, NUMENTRIES);
        return shiftedData;
    }

    /**
     * The NaN entries sit at indexes 6, 12 and 22. The integer loop in main prints them, while the
     * iterator loop skips them.
     */
    public static double[] testData = {
        1,2,3,4,5,6,Double.NaN,8,9,10.101,11.1111,12120000,Double.NaN,14,15,
        16,17,18,19,20.020202,21,22,Double.NaN,24,25,26,27.0,28,29,30,31.313131,32,0.00033,340000000000.0,35,36};

    public static void main(String[] args)
    {
        BunchData36 me = new BunchData36(testData);
        System.out.println("Using 'for' loop and integers:");
        for (int i=0; i<me.length(); i++)
        {
            System.out.println("" + i + ": " + me.index(i));
        }

        System.out.println("Using iterators:");
        for (Pair p : me)
        {
            int index = p.index;
            double val = p.value;
            System.out.println("" + index + ": " + val);
        }
    }
}
