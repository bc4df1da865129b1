/*
 * Counts values into fixed-width bins for a histogram chart. add floors each in-range value to its
 * bin's lower edge and increments that bin's count in a sorted map, and it also keeps a running
 * sum and count for the mean. The chart reads the bins through getXValues and getYValues, which
 * walk the same sorted map, so the edge at each index lines up with its count. getX and getY by
 * index return NaN.
 */
package gov.velvetro.controls.webapps.MICharts.DataSets;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.utils.DataRange;

import java.util.Collections;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

public class HistogramDataSet extends DefaultDataSet
{
	private Double sum 							= 0d;
	private Integer count						= 0;
	/**
	 * Keys are bin lower edges and values are counts stored as doubles; the tree keeps the keys
	 * ascending.
	 */
	private final SortedMap<Double,Double> binData	= Collections.synchronizedSortedMap(new TreeMap<Double,Double>());
	private Double binSize;
	private DataRange binRange;
	
	public HistogramDataSet(String legend, Double binSize, DataRange binRange)
	{
		super(legend);
		
		this.binSize = binSize;
		this.binRange = binRange;	
	}
	
	public void add(Date key, Double value)
	{
		// Both ends of the range are inclusive, and the Date key is not used, so only the value
		// decides the bin.
		if (value >= binRange.getMin() && value <= binRange.getMax())
		{
			sum += value;
			count++;
			
			// Example: binSize 0.5 and value 1.7 give floor(3.4) * 0.5 = 1.5; value -0.2 gives
			// floor(-0.4) * 0.5 = -0.5.
			Double binKey = Math.floor(value / binSize) * binSize;
			Double binCountValue = binData.get(binKey);
			
			if (binCountValue == null || binCountValue.equals(Double.NaN))
			{
				binCountValue = 0d;
			}
	
			binCountValue = binCountValue.doubleValue() + 1;
			binData.put(binKey, binCountValue);
		}
	}
	
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#getXValues()
	 */
	@Override
	public double[] getXValues()
	{
		return ArrayUtils.toPrimitive(binData.keySet().toArray(new Double[binData.size()]));
	}
	
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#getYValues()
	 */
	@Override
	public double[] getYValues()
	{		
		return ArrayUtils.toPrimitive(binData.values().toArray(new Double[binData.size()]));
	}
	
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#getDataCount()
	 */
	@Override
	public int getDataCount()
	{
		return binData.size();
	}
	
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#getX(int)
	 */
	@Override
	public double getX(int i)
	{
		return Double.NaN;
	}
	
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#getY(int)
	 */
	@Override
	public double getY(int i)
	{
		return Double.NaN;
	}
	
	public Integer getCount()
	{
		return count;
	}
	
	public Double getMean()
	{
		// With no values this is 0.0 / 0, which is NaN.
		return sum / count;
	}
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#clear()
	 */
	@Override
	public void clear()
	{
		binData.clear();
		sum = 0d;
		count = 0;
		super.clear();
	}

	public Double getBinSize()
	{
		return binSize;
	}
	
	/**
	 * Only values added afterwards use the new size; keys already in the map stay as they were.
	 */
	public void setBinSize(Double binSize)
	{
		this.binSize = binSize;
	}

	/**
	 * Looks up the exact bin edge, so a value that is not an edge, or an empty bin, gives null.
	 */
	public Double getY(Double index)
	{
		return binData.get(index);
	}
}
