/*
 * Keeps running minimum, maximum, sum, sum of squares and count, so any number of values can be
 * summarised without storing them. The mean and both deviations are derived from these totals only
 * when asked. For example, adding 2 and 4 gives sum 6, sumSq 20 and count 2, so mean is 3, stdDev
 * is sqrt((20 - 36/2) / 2) = 1 and sampleDev is sqrt(2 / 1) ≈ 1.414.
 */
package gov.velvetro.controls.applications.autotune;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StatAnalysis
{
	private static final NumberFormat format = new DecimalFormat("0.####");
	
	/**
	 * The starting values lose to any real value on the first add; with no values added, min and
	 * max keep these extremes.
	 */
	private double min = Double.MAX_VALUE;
	private double max = -Double.MAX_VALUE;
	
	private double sum = 0.0;
	private double sumSq = 0.0;
	
	private int count = 0;
	
	public void add(double val)
	{
		min = (val < min ? val : min);
		max = (val > max ? val : max);
		
		sum += val;
		sumSq += val * val;
		
		++count;
	}
	
	public int count()
	{
		return count;
	}
	
	public double min()
	{
		return min;
	}
	
	public double max()
	{
		return max;
	}
	
	public double mean()
	{
		// With count 0 this is 0.0 / 0.0, so it returns NaN.
		return sum / (double)count;
	}
	
	public double sampleDev()
	{
		// Divides by count - 1 (the sample form); a single value gives 0 / 0 and so NaN.
		return Math.sqrt((sumSq - (sum * sum) / count) / (count - 1));
	}
	
	public double stdDev()
	{
		return Math.sqrt((sumSq - (sum * sum) / count) / count);
	}
	
	public String toString()
	{
		// Prints "count: min mean max stdDev", each number to at most four decimals.
		return count() + ": " + format.format(min()) + " " + 
			format.format(mean()) + " " +
			format.format(max()) + " " + format.format(stdDev());
	}
	
	public static void main(String... args)
	{
		StatAnalysis sa = new StatAnalysis();
		
		for(String arg : args)
		{
			sa.add(Double.parseDouble(arg));
		}
		
		System.out.println(sa);
	}
}
