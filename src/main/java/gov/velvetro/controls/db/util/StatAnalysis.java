package gov.velvetro.controls.db.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StatAnalysis {
    private double min = Double.MAX_VALUE;
    private double max = -Double.MAX_VALUE;
    private double sum = 0;
    private double sumSq = 0;
    private int count = 0;
    
    /**
     * Default Stat constructor.
     * 
     * @param values initial data values (in arbitrary units t)
     */
    public StatAnalysis(double... values) {
        for (double x : values)
            add(x);
    }
    
    /**
     * Add data value.
     */
    public void add(double x) {
        min = (x < min) ? x : min;
        max = (x > max) ? x : max;
        sum += x;
        sumSq += x * x;
        count++;
    }
    
    /**
     * Return number of data values.
     */
    public int count() {
        return count;
    }
    
    /**
     * Return minimum data value (return value has units t).
     */
    public double min() {
        return min;
    }
    
    /**
     * Return maximum data value (return value has units t).
     */
    public double max() {
        return max;
    }

    /**
     * Return mean ( return value has units t).
     */
    public double mean() {
        return sum / count;
    }
    
    /**
     * Return sample standard deviation (return value has units t).
     */
    public double sampleDev() {
        return Math.sqrt((sumSq - (sum * sum) / count) / (count - 1));
    }
    
    /**
     * Return actual standard deviation.
     */
    public double stdDev() {
        return Math.sqrt((sumSq - (sum * sum) / count) / count);
    }
        
    /**
     * Return a formatted string containing stat data.
     */
    @Override
    public String toString(){
        NumberFormat decimal = new DecimalFormat("0.####"); 
        NumberFormat percent = new DecimalFormat("0.#");
        return new StringBuilder("  N: ").append(count()).append('\n').
            append("min: ").append(decimal.format(min())).append('\n').
            append("avg: ").append(decimal.format(mean())).append('\n').
            append("max: ").append(decimal.format(max())).append('\n').
            append("dev: ").append(decimal.format(stdDev())).append('\n').
            append("RSD: ").append(percent.format(100 * Math.abs(stdDev() / mean()))).append('%').
            toString();
    }
}
