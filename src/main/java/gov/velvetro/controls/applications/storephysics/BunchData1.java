/*
 * Holds a single value as bunch data: the length is 1, and both the average and the sum are that
 * value, with an RMS of 0. Index arguments are mostly ignored: index returns the one value for any
 * i, while isValid and setIndex act only on index 0.
 */
package gov.velvetro.controls.applications.storephysics;

public class BunchData1 extends BunchDataBase
{
    /**
     * Reused by every getDoubles call and laid out as value, value, 0, which matches size() of 3.
     */
    private double[] data = new double[3];
    private double _theDatum;

    /**
     * Only the first element is kept; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public BunchData1(double[] d)
    {
        _theDatum = d[0];
    }

    public BunchData1(double d)
    {
        _theDatum = d;
    }

    public BunchData1(double[] d, boolean doSum)
    {
        super(doSum);
        _theDatum = d[0];
    }

    public BunchData1(double[] d, boolean doSum, AcceleratorState as)
    {
        super(doSum, as);
        _theDatum = d[0];
    }

    public String getHistory() { return ""; }

    public int length() { return 1; }

    public int size() { return 3; }

    public void setAverage() {}

    public void setSum() {}

    public void initialize(double d) { _theDatum = d; }

    /**
     * False for any index other than 0, so the base iterator stops after one element.
     */
    public boolean isValid(int i)
    {
        return (i==0 &&
                !Double.isNaN(_theDatum) &&
                _badDatumMarker != _theDatum);
    }

    public double index(int i)
    {
        return _theDatum;
    }

    public void setIndex(int i, double d)
    {
        if (i==0) _theDatum = d;
    }

    public double getAverage()
    {
        return _theDatum;
    }

    public double getSum()
    {
        return _theDatum;
    }


    protected void calcSum()
    {
    }

    protected void calcAves()
    {
    }

    public double getRMS()
    {
        return 0.0;
    }

    /**
     * Returns the same array on each call, so a caller holding an earlier result sees it
     * overwritten.
     */
    public double[] getDoubles()
    {
        data[0] = data[1] = _theDatum;
        data[2] = 0.0;
        return data;
    }

    public double[] getRawDoubles()
    {
        double[] raw = new double[1];
        raw[0] = _theDatum;
        return raw;
    }

}
