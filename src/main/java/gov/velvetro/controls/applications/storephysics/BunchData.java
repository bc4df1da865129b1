package gov.velvetro.controls.applications.storephysics;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Per-bunch values. Iterating yields only the entries that pass isValid.
 */
public interface BunchData extends Iterable<Pair> {

    /**
     * Number of bunch entries, e.g. 36 in BunchData36.
     */
    public int length();
    /**
     * Length of the getDoubles array, which also holds the average or sum and the rms, e.g. 38 for
     * 36 entries.
     */
    public int size();

    public double index(int i);
    public boolean isValid(int i);
    public void setIndex(int i, double d);

    public void setData(BunchData bd1, BunchData bd2);
    public void setBadDatumMarker(double d);
    public void setMustBePositive(boolean m);
    public boolean mustBePositive();
    public void setDoAverage();
    public void setDoSum();

    public void initialize(double d);
    public void multiplyBy(double d);

    /**
     * In BunchData36 this returns the bad datum marker in sum mode, and getSum returns it in
     * average mode.
     */
    public double getAverage();
    public double getSum();
    public double getRMS();
    public double[] getDoubles();
    /**
     * Holds only the length() entries, without the average, sum or rms.
     */
    public double[] getRawDoubles();

    public void setValues(BunchData vals);

    public String getDevice();
    public void setDevice(String d);
    public Date getDataDate();
    public void setDataDate(Date d);
    public String getHistory();
    public AcceleratorState getAcceleratorState();
    public void setAcceleratorState(AcceleratorState as);
    public Comparator getComparatorSets();
    public Comparator getComparatorStore();
    public Comparator getComparatorCase();

    /** Use this one like you always use the Iterator interface:
    *<pre>
    *       BunchData b =...
    *       for (Iterator<Pair> i=b.iterator(); i.hasNext(); )
    *       {
    *           Pair p = i.next();
    *           int index = p.index;
    *           double val = p.value;
    *           ...
    *       }
    *</pre>
    * Or, use the shortcut Java syntax,
    *<pre>
    *       BunchData b =...
    *       for (Pair p : b)
    *       {
    *           int index = p.index;
    *           double value = p.value;
    *           ...
    *       }
    *</pre>
    */
    public interface BunchDataIterator extends Iterator<Pair>
    {
        public boolean hasNext();   //skips over invalid entries
        public Pair next();
        public void remove();
    }
    
}
