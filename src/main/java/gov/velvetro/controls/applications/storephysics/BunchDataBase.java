/*
 * Shared machinery for fixed-length per-bunch data: validity rules, sum-versus-average mode, bulk
 * loading from arrays or other BunchData, comparators over the attached AcceleratorState, a text
 * history and iteration over valid entries. Subclasses supply the storage through length, index,
 * setIndex and isValid, and the result math through calcSum and calcAves. Each setter that can
 * change the result sets _needsCalc, and subclass getters recompute only when it is set, so any
 * new mutator must set it too.
 */
package gov.velvetro.controls.applications.storephysics;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public abstract class BunchDataBase implements BunchData
{
    protected static Debug _debug = new Debug(0);

    /**
     * True means the subclass keeps a sum; false means it keeps an average and RMS.
     */
    protected boolean _sum = false;
    protected boolean _needsCalc = true;
    protected Date _date = null;
    protected String _device = null;

    /**
     * A value equal to this marker counts as invalid; BunchData36 also returns it from getAverage
     * or getSum when that result does not fit the current mode.
     */
    protected double _badDatumMarker = Double.NaN;
    protected boolean _mustBePositive = false;
    /**
     * NaN means no bound; the subclass checks for NaN before applying either limit.
     */
    protected double _minimumMeaningful = Double.NaN;
    protected double _maximumMeaningful = Double.NaN;

    protected String _history = null;
    /**
     * Static, so one switch controls stack traces in the history of every instance.
     */
    protected static boolean _showTraceInTheHistory = false;

    protected AcceleratorState _myState = null;

    public static void setShowTrace(boolean s)
    {
        _showTraceInTheHistory = s;
    }

    public BunchDataBase()
    {
        otherStuff();
    }

    public BunchDataBase(boolean doSum)
    {
        _sum = doSum;
        otherStuff();
    }

    public BunchDataBase(double initialValue)
    {
        initialize(initialValue);
        otherStuff();
    }

    public BunchDataBase(double initialValues, boolean doSum)
    {
        initialize(initialValues);
        _sum = doSum;
        otherStuff();
    }

    public BunchDataBase(boolean doSum, AcceleratorState as)
    {
        _sum = doSum;
        setAcceleratorState(as);
        otherStuff();
    }

    public BunchDataBase(AcceleratorState as)
    {
        setAcceleratorState(as);
        otherStuff();
    }

    /**
     * Runs at the end of each constructor: it records a stack trace if tracing is on, then passes
     * this object to the shared _debug's setOwner.
     */
    private void otherStuff()
    {
        addStack();
        _debug.setOwner(this);
    }

    protected abstract void calcSum();
    protected abstract void calcAves();

    public void setMustBePositive(boolean m)
    {
        // Only a real change marks the cached result stale.
        if (_mustBePositive != m) _needsCalc = true;
        _mustBePositive = m;
    }

    public boolean mustBePositive()
    {
        return _mustBePositive;
    }

    public void initialize(double initialValue)
    {
        // Goes through setIndex for each bunch, so a subclass that logs writes, as BunchData36
        // does for index 0, sees each one.
        for (int i=0; i<length(); i++) setIndex(i,initialValue);
        _needsCalc = true;
    }

    public void multiplyBy(double multiplier)
    {
        for (int i=0; i<length(); i++) setIndex(i,index(i)*multiplier);
        _needsCalc = true;
    }

    public void setAcceleratorState(AcceleratorState as)
    {
        _myState = as;
    }

    public AcceleratorState getAcceleratorState()
    {
        return _myState;
    }

    public void setData(BunchData d)
    {
        // Date, device and accelerator state come from d. A longer source is accepted and only its
        // first length() entries are copied, while a shorter one throws IllegalArgumentException.
        setDataDate(d.getDataDate());
        setDevice(d.getDevice());
        setAcceleratorState(d.getAcceleratorState());
        if (d.length() < length())
            throw new IllegalArgumentException("Cannot copy because lengths do not match: " + length() + " versus " + d.length());
        for (int i=0; i<length(); i++) setIndex(i, d.index(i));
        _needsCalc = true;
    }

    public void setData(double[] d)
    {
        // Accepts three array shapes: exactly length() values; length()+1 values, where d[0] is
        // skipped; or 2×length() values, whose halves are merged entry by entry. Any other length
        // throws. Unlike the other loaders, this one recomputes the result immediately.
        if (d.length == length())
        {
            for (int i=0; i<length(); i++) setIndex(i,d[i]);
        }
        else if (d.length-1 == length())
        {
            for (int i=0; i<length(); i++) setIndex(i,d[i+1]);
        }
        else if (d.length == 2*length())
        {
            //combine the first and second halves entry by entry
            for (int i=0; i<length(); i++)
            {
                double v1 = d[i];
                double v2 = d[length()+i];
                // Two non-NaN values are averaged and a lone NaN is ignored. With length 36,
                // d[0]=2 and d[36]=4 give 3, while d[0]=NaN and d[36]=5 give 5.
                if (!Double.isNaN(v1) && !Double.isNaN(v2)) setIndex(i, (v1+v2)/2.0);
                else if (!Double.isNaN(v1) && Double.isNaN(v2)) setIndex(i, v1);
                else if (Double.isNaN(v1) && !Double.isNaN(v2)) setIndex(i, v2);
                else setIndex(i,Double.NaN);
            }
        }
        else throw new IllegalArgumentException(
                    "Cannot copy because lengths do not match: BunchData of length" +
                    length() + ", versus array of length " +
                    d.length);
        if (_sum) calcSum(); else calcAves();
    }

    /** Average both BunchData entry by entry (NaN unless both are valid) when
    * their lengths match this one; or, if their lengths add up to this one, append the second to the first. */
    public void setData(BunchData b1, BunchData b2)
    {
        if (b1.length()==b2.length() && b1.length() == length())
        {
            for (int i=0; i<b1.length(); i++)
            {
                if (b1.isValid(i) && b2.isValid(i)) setIndex(i, (b1.index(i)+b2.index(i))/2.0);
                else setIndex(i,Double.NaN);
            }
        }
        else if (b1.length() + b2.length() == length())
        {
            //append b2 to b1
            for (int i=0; i<length(); i++)
            {
                // With length 36 and two inputs of length 18, index 20 takes b2.index(2).
                if (i < b1.length()) setIndex(i,b1.index(i));
                else setIndex(i,b2.index(i-b1.length()));
            }
        }
        // Runs even when neither length case matched and no value was written.
        _needsCalc = true;
    }

    /**
     * Orders BunchData by one field of their AcceleratorState: 0 selects the set, 1 the case
     * alias, and any other value the integer store number. Both objects need a non-null state,
     * with the case or store present when that field is selected.
     */
    public class BunchDataComparer implements Comparator
    {
        private int _which;

        public BunchDataComparer(int which)
        {
            _which = which;
        }

        public int compare(Object o1, Object o2)
        {
            // Objects equal by their own equals compare as 0 before any type check.
            if (o1.equals(o2)) return 0;
            if (!(o1 instanceof BunchData) || !(o2 instanceof BunchData)) throw new IllegalArgumentException();

            BunchData bd1 = (BunchData) o1;
            BunchData bd2 = (BunchData) o2;

            AcceleratorState as1 = bd1.getAcceleratorState();
            AcceleratorState as2 = bd2.getAcceleratorState();

            switch (_which)
            {
                case 0: //sets
                    if (as1.getSet() < as2.getSet()) return -1;
                    else if (as1.getSet() > as2.getSet()) return 1;
                    return 0;

                case 1: //case
                    if (as1.getCase().getCaseAlias() < as2.getCase().getCaseAlias()) return -1;
                    else if (as1.getCase().getCaseAlias() > as2.getCase().getCaseAlias()) return 1;
                    return 0;

                default:    //store
                    if (as1.getIntStore() < as2.getIntStore()) return -1;
                    else if (as1.getIntStore() > as2.getIntStore()) return 1;
                    return 0;
            }
        }//end compare

        /**
         * Compares the given BunchData's selected field with the same field of the enclosing
         * BunchDataBase's state, not with another comparator; a non-BunchData argument throws
         * IllegalArgumentException.
         */
        public boolean equals(Object o)
        {
            if (!(o instanceof BunchData)) throw new IllegalArgumentException();

            AcceleratorState as = ((BunchData)o).getAcceleratorState();
            switch (_which)
            {
                case 0: //sets
                    return as.getSet()==BunchDataBase.this.getAcceleratorState().getSet();
                case 1: //case
                    return as.getCase().getCaseAlias() == BunchDataBase.this.getAcceleratorState().getCase().getCaseAlias();
                default:    //store
                    return as.getIntStore()==BunchDataBase.this.getAcceleratorState().getIntStore();
            }
        }//end equals

    }//end class BunchDataComparer

    /**
     * Each call builds a new comparer bound to this instance; only the comparer's equals reads
     * that instance.
     */
    public Comparator getComparatorSets()
    {
        return new BunchDataComparer(0);
    }

    public Comparator getComparatorStore()
    {
        return new BunchDataComparer(2);
    }

    public Comparator getComparatorCase()
    {
        return new BunchDataComparer(1);
    }

    /** Data below this minimum is treated as invalid. */
    public void setMinimumMeaningful(double d)
    {
        _minimumMeaningful = d;
        _needsCalc = true;
    }

    /** Data above this maximum is treated as invalid. */
    public void setMaximumMeaningful(double d)
    {
        _maximumMeaningful = d;
        _needsCalc = true;
    }

    /** Sets both the min and the max; data outside [min, max] is treated as invalid.
    * The max has to be bigger than the min, otherwise nothing changes. */
    public void setMeaningful(double min, double max)
    {
        // An inverted or empty range is reported on standard output and leaves both bounds
        // unchanged.
        if (max<=min)
        {
            System.out.println("BunchDataBase.setMeangingful(" + min +", " + max + "): The 'max' has to be bigger than the 'min'");
            return;
        }
        _minimumMeaningful = min;
        _maximumMeaningful = max;

        _needsCalc = true;
    }

    public void setBadDatumMarker(double d)
    {
        if (_badDatumMarker != d) _needsCalc = true;
        _badDatumMarker = d;
    }

    public void setDoAverage()
    {
        // Switching modes marks the result stale only when the mode really changes.
        if (_sum) _needsCalc = true;
        _sum = false;
    }

    public void setDoSum()
    {
        if (!_sum) _needsCalc = true;
        _sum = true;
    }

	public void setValues(BunchData vals)
	{
		// A length mismatch is ignored silently, unlike setData, which throws.
		if (vals.length()==length())
		{
			for (int i=0; i<length(); i++) setIndex(i, vals.index(i));
			_needsCalc = true;
		}
	}

    public void setDataDate(Date d)
    {
        _date = d;
    }

    public Date getDataDate()
    {
        return _date;
    }

    public void setDevice(String d)
    {
        _device = d;
    }

    public String getDevice()
    {
        return _device;
    }

    public void addToHistory(String s)
    {
        // Strings are concatenated onto _history with no separator; tagHistory is the variant that
        // adds a newline.
        _history = _history+s;
    }

    public void addToHistory(StackTraceElement[] ste)
    {
        _history = _history+(" StackTrace:\n");
        for (int i=0; i<ste.length; i++) _history = _history + ("\t" + ste[i].toString() + "\n");
    }

    protected void tagHistory(String s)
    {
        _history = _history + s + "\n";
        addStack();
    }

    private void addStack()
    {
        // Only when tracing is on, a new Throwable captures the current stack and appends it
        // without its innermost frames.
        if (_showTraceInTheHistory)
        {
            Throwable t = new Throwable();
            StackTraceElement[] ste = t.getStackTrace();
            StackTraceElement[] shorter = new StackTraceElement[ste.length-2]; //skip addStack() and its caller
            for (int i=2; i<ste.length;i++) shorter[i-2] = ste[i];
            addToHistory(shorter);
        }
    }

    public String getHistory()
    {
        return _history;
    }

    public String toStringXML()
    {
        return "Not implemented";
    }

    public String toString()
    {
        // Values print in scientific notation with up to four fraction digits, e.g. 12120000 as
        // 1.212E7, six values per line.
        DecimalFormat dFd = new DecimalFormat("0.####E0");
        String retval = "Name=" + getDevice() + "\n";

        if (_myState!=null)
        {
            retval = retval + "State information:";
            if (_myState.getAccelerator()!=null) retval = retval + " Accelerator " + _myState.getAccelerator().toString();
            if (_myState.getStore()!=null) retval = retval + ", store " + _myState.getStore().getNumber();
            if (_myState.getCase()!=null) retval = retval + ", Case " + _myState.getCase().getOwner()+"/"+_myState.getCase().getCaseAlias();
            // A negative set number is left out of the description.
            if (_myState.getSet() >= 0) retval = retval + ", set " + _myState.getSet();
            retval = retval + ".\n";
        }

        retval = retval + "Values:";
        for (int i=0; i<length(); i++)
        {
            if (i%6==0) retval = retval + "\n";
            retval = retval + "(" + i +") " + dFd.format(index(i)) + ", ";
        }
        if (_sum) retval = retval + "\nSum = " + getSum();
        else retval = retval + "\nAve = " + getAverage() + ", rms = " + getRMS();

        retval = retval + "\n";
        // The history block is added only when tracing is on and some history has been recorded.
        if (_showTraceInTheHistory && _history != null) retval = retval + "***** History of " + this.hashCode() + " ****\n" + _history + "\n*** end History " + this.hashCode() + "***\n";
        return retval;
    }

    /**
     * Walks the valid indexes only: hasNext moves past invalid ones, and next returns the current
     * position, then advances. next does not skip anything itself, so call hasNext before each
     * next.
     */
    public class BunchDataIteratorBase implements BunchData.BunchDataIterator
    {
        protected int _nextIndex = 0;
        public BunchDataIteratorBase()
        {
            _nextIndex = 0;
        }

        public Pair next()
        {
            int i = _nextIndex++;
            return new Pair(i,index(i));
        }

        public boolean hasNext()
        {
            // The loop stops at length(), where both shown subclasses' isValid returns false, so
            // iteration ends there.
            while (!isValid(_nextIndex) && _nextIndex < length())
            { _nextIndex++; }
            return isValid(_nextIndex);
        }

        public void remove()
        {
            throw new UnsupportedOperationException("BunchData elements cannot be removed.");
        }
    }

    public Iterator<Pair> iterator()
    {
        return new BunchDataIteratorBase();
    }

}
