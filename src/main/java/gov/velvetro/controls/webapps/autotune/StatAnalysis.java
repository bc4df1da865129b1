/*
 * Keeps running statistics over a stream of doubles without storing the values. add updates min,
 * max, count, sum and sum of squares, and the accessors derive the mean and both deviations from
 * those totals.
 */
package gov.velvetro.controls.webapps.autotune;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StatAnalysis {

	private static final NumberFormat format = new DecimalFormat("0.####");
	
	private double min = 0.0;
	private double max = 0.0;
	private double sum = 0.0;
	private double sumSq = 0.0;
	private int count = 0;

	public StatAnalysis() {}
	
	public void add(double v) {
		// The first value sets both min and max, so the initial 0.0 fields are never compared as
		// data.
		if ( ++count == 1 ) {
			min = max = v;
		} else {
			min = v < min ? v : min;
			max = v > max ? v : max;
		}
		sum += v; sumSq += v * v;
	}

	public int count() {
		return count;
	}

	public double min() {
		return min;
	}

	public double max() {
		return max;
	}

	public double mean() {
		return sum / count;
	}
	
	public double sampleDev() {
		// Uses the n-1 divisor. With one value it computes 0/0 and gives NaN, and with none, mean
		// is NaN as well.
		return Math.sqrt((sumSq - ((sum * sum) / count)) / (count - 1));
	}
	
	public double stdDev() {
		return Math.sqrt((sumSq - ((sum * sum) / count)) / count);
	}
	
    public String toString() {
    	return (
    			count + ": " +
    			format.format(min) + " " +
    			format.format(mean()) + " " +
    			format.format(max) + " " +
    			format.format(stdDev())
    	);
    }
}
