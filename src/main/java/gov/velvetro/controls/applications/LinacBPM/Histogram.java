package gov.velvetro.controls.applications.LinacBPM;

import java.util.Arrays;
import java.util.Random;

/**
 *
 *
 *  A class for histograms.  The number of bins is either given or derived
 *  from the range and the bin width provided in the constructor.
 *
 */
@SuppressWarnings({"CanBeFinal, FieldCanBeLocal"})
public class Histogram {

    private final int nBins;
    private final double low, high, delta;

    private int[] bins = null;

    private double valueSum = 0.0;
    private double valueSumSq = 0.0;

    private int overFlows = 0;
    private int underFlows = 0;

    private double[] abscissa = null;

    private String name = "A histogram";

    private boolean debug = false;

    /**
     * Creates a histogram with the given parameters and data.
     * 
     * @param low the lower range limit
     * @param high the upper range limit
     * @param delta the bin width
     * @param values data to be placed in the instanciated histogram
     */
    public Histogram(double low, double high, double delta, double[] values) {
        this(low, high,delta);
        setBinData(values);
    }

    /**
     * Constructs a histogram with the given limits and the given bin width.
     * The number of bins is set accordingly.  If the width does not divide the
     * range, then the last few values are counted as overflows.
     *
     * @param low the lower range limit
     * @param high the upper range limit
     * @param delta the bin width
     */
    public Histogram(double low, double high, double delta) {
        this.delta = delta;
        // Bin count is floor((high - low) / delta). E.g. 0..20 by 1 gives 20 bins. 0..10 by 3
        // gives 3 bins covering 0 to 9, so values from 9 up to 10 overflow. A delta larger than
        // the range gives 0 bins and throws.
        nBins = (int) Math.round(Math.floor((high - low)/ delta + 1.0E-12));
        if (nBins <= 0) {
            throw new NegativeArraySizeException("Non-positive number of bins!  low, high, delta="
                                                  + low + ", " + high + ", " + delta);
        }
        this.low = low;
        this.high = high;
        makeBins();
    }

    /**
     *
     * Construct a histogram with the given range limits and number of bins.
     * The bin width is then derived.
     *@param nBins number of bins
     * @param low lower limit of range
     * @param high upper limit of range
     */
    public Histogram(int nBins, double low, double high) {
        this.nBins = nBins;
        if (this.nBins <= 0) {
            throw new NegativeArraySizeException("Non-positive number of bins!  low, high, nb="
                                                  + low + ", " + high + ", " + nBins);
        }
        this.low = low;
        this.high = high;
        // Derived width, e.g. 10 bins over 0..5 gives 0.5.
        this.delta = (high - low) / ((double) nBins);
        makeBins();
    }


    private void makeBins() {
        bins = new int[nBins];
    }

    // A null array throws NullPointerException. Out-of-range values only bump the flow counters.
    private void setBinData(double[] values) {
        valueSumSq = 0.0;
        valueSum = 0.0;
        for (int j = 0; j < values.length; j++) {
            add(values[j]);
        }
    }

    @Override
    public String toString() {
        String result = "";
        for (int i = 0; i < nBins; i++) {
            result += "Bin " + i + " (" + getAbscissa()[i] + ")= " + bins[i] + "\n";
        }
        result += "underFlows= " + underFlows + ", overFlows=" + overFlows + "\n";
        result += "Mean = " + getMean() + ", RMS = " + getRMS();
        return result;
    }

    /** 
     * Returns a copy of internal <code>int[]</code> of the histogram counts.
     *
     * @return the histogram count data copy
     */
    public int[] getBins() {
        return Arrays.copyOf(bins, bins.length);
    }

    /** 
     * Safe array transfer.
     * 
     * @return array transfer copy
     */
    public double[] getBinsAsDouble() {
        double[] result = new double[bins.length];
        for (int i = 0; i < bins.length; i++) {
            result[i] = (double) bins[i];
        }
        return result;
    }

    /**
     * Returns the bin value of the bin into which <code>value</code> falls.
     * <code>IllegalArgumentException</code> is thrown if <code>value</code> is
     * outside the histogram data range.
     * 
     * @param value to be examined
     * @return the appropriate bin value
     */
    public double getBin(double value) {
        // Bins are half-open [low + i*delta, low + (i+1)*delta), so value == high (when delta
        // divides the range) is outside and throws.
        long index = Math.round(Math.floor((value - low)/ delta)  + 1.0E-12);
        if (index < 0 || index >= nBins) {
            throw new IllegalArgumentException("Value " + value +
                                               " is outside the range " + low + " to " + high);
        }
        return bins[(int) index];
    }

    /**
     * The abscissa used in the plots of this histogram.  Each entry is the
     * upper edge of its bin, so the first entry is <code>low + delta</code>.
     *
     * @return the abscissa used in plotting
     */
    public double[] getAbscissa() {
        // Built once and then cached. The same array is returned each time, not a copy.
        if (abscissa == null) {
            abscissa = new double[nBins];
            double val = low;
            for (int i = 0, index = 0; i < nBins ; i++) {
                // Each entry is the bin's upper edge, e.g. low 0, delta 1 gives 1, 2, ..., 20.
                val += delta;
                abscissa[index++] = val;
            }
        }
        return abscissa;
    }

    public boolean add(double value) {
        // Returns true only when the value lands in a bin. Only those values feed the sums, so
        // mean and RMS ignore under- and overflows.
        long index = Math.round(Math.floor((value - low)/ delta)  + 1.0E-12);
        if (index < 0) {
            underFlows++;
            pln("Underflow: " + value);
        } else if (index >= nBins) {
            overFlows++;
            pln("OVERflow: " + value + ", low=" + low +", nBins=" + nBins);
        } else {
            bins[(int) index]++;
            valueSum += value;
            valueSumSq += (value*value);
            return true;
        }
        return false;
    }

    public int getOverFlows() {
        return overFlows;
    }

    public int getUnderFlows() {
        return underFlows;
    }

    /** 
     * Returns the number of entries in the histogram.
     *
     * @return the count of values loaded into the histogram
     */
    public double getSum() {
        // Counts in-range entries only. When there are none it is 0 and getMean() returns NaN.
        double sum = 0.0;
        for (int i = 0; i < nBins; i++) {
            sum += ((double) bins[i]);
        }
        return sum;
    }

    /**
     * Computes the mean from the histogram.
     * 
     * @return the value of the histogram mean
     */
    public double getMean() {
        return valueSum / getSum(); 
    }

    /**
     * Computes the RMS from the histogram
     * @return the value of the histogram RMS
     */
    public double getRMS() {
        double norm = getSum();
        // Variance as mean of squares minus square of mean. Rounding can push it slightly below
        // zero, which is clamped to 0. A NaN from an empty histogram also fails the test and gives
        // 0.
        double rmsSq = (valueSumSq / norm) - (getMean()*getMean());
        if (rmsSq >= 0.0) {
            return Math.sqrt(rmsSq);
        } else {
            return 0.0;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Resets the histogram, disgarding all data.
     */
    public void reset() {

        overFlows = 0;
        underFlows = 0;

        valueSumSq = 0.0;
        valueSum = 0.0;

        // Bin layout, name and the abscissa cache are kept. Only counts and sums are cleared.
        for (int i = 0; i < bins.length; i++) {
            bins[i] = 0;
        }
    }

    private void pln(String string) {
        if (debug) { System.out.println(name + ": " + string); }
    }

    public static void main(String[] args) {
        // -2 lands below low and is counted as an underflow.
        double[] inData = new double[]{1, 2, 2, 2, 3, 3, 4, 5, 6, 8, 9, 10, 12, 1, 5, -2};
        double range = 20;
        Histogram hist = new Histogram(0, range, 1, inData);
        Random random = new Random();
        for (int i = 0; i < 100; i++) {
            hist.add(range*random.nextDouble());
        }
        System.out.println(hist.toString());
        System.out.println(Arrays.toString(hist.getAbscissa()));
        System.out.println(Arrays.toString(hist.getBinsAsDouble()));

    }

}
