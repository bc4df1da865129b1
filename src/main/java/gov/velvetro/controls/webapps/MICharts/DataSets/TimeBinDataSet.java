/*
 * Aggregates timestamped values into fixed time bins across a range, giving one y value per bin
 * for a time chart. The constructor lays out the bin start times and fills every y slot with NaN.
 * add scales each in-range value, updates the whole-range count, sum, minimum and maximum, and
 * buffers the value while its bin is current. When a value falls in a different bin, the buffer is
 * reduced by the statistic chosen by displayType, written to the previous bin's slot and emptied.
 * So a bin's y value appears only once a later value has moved on to another bin.
 */
package gov.velvetro.controls.webapps.MICharts.DataSets;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.utils.DataRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;

public class TimeBinDataSet extends DefaultDataSet
{	
	private Integer count						= 0;
	private Double sum 							= 0d;
	private Double minimum						= Double.NaN;
	private Double maximum						= Double.NaN;
	private Date minimumDate;
	private Date maximumDate;
	public static final int DISPLAY_MEAN		= 0;
	public static final int DISPLAY_MEDIAN	= 1;
	public static final int DISPLAY_MIN		= 2;
	public static final int DISPLAY_MAX		= 3;
	public static final int DISPLAY_SUM		= 4;
	public static final int DISPLAY_STD		= 5;
	public static final int DISPLAY_STDP		= 6;
	
	/**
	 * Values of the bin being filled, in arrival order; equal values each count in every
	 * aggregate.
	 */
	private final List<Double> binData	= Collections.synchronizedList(new ArrayList<Double>());
	private Double[] xValues;
	private Double[] yValues;
	private Integer binCount;
	private Double binSize;
	private DataRange binRange;
	private Double valueScaling;
	private int displayType;
	
	/**
	 * Index of the bin whose values are in binData. Because it starts at 0, a first value in
	 * another bin writes the empty buffer's result into slot 0: NaN for mean, median, minimum,
	 * maximum and the deviations, but 0 for sum.
	 */
	private int  previousBinIndex = 0;
	
	public TimeBinDataSet(String legend, Double binSize, Double valueScaling, DataRange binRange, int displayType)
	{
		super(legend);
		
		this.binSize = binSize;
		this.binRange = binRange;		
		// Example: a range length of 10000 with binSize 3000 gives ceil(3.33) = 4 bins, starting
		// at min, min+3000, min+6000 and min+9000.
		this.binCount = (int)Math.ceil(binRange.getLength() / this.binSize);
		this.valueScaling = valueScaling;
		this.displayType = displayType;
		
		this.xValues = new Double[binCount];
		
		for (int i = 0; i < binCount; i++)
		{
			xValues[i] = getBinValue(i);
		}
		
		this.yValues = new Double[binCount];
		// NaN marks bins with no result yet; the line renderer breaks its polyline at them.
		Arrays.fill(yValues, Double.NaN);
	}
	
	private Integer getBinIndex(Date date)
	{
		Double value = getBinValue(date);
		
		// The time is floored to a multiple of binSize from the range minimum, then turned into an
		// index: min 1000, binSize 2500, date 6200 gives 6000, so index 2.
		return (int)Math.round((value - binRange.getMin()) / binSize);
	}
	
	private double getBinValue(Date date)
	{		
		// Floors the offset from the range minimum, not the raw time, so bin edges line up with
		// min rather than with multiples of binSize.
		return binRange.getMin() + Math.floor((date.getTime() - binRange.getMin()) / binSize) * binSize; 
	}
	
	private double getBinValue(int binIndex)
	{		
		return binRange.getMin() + (binIndex * binSize); 
	}
	
	public void add(Date x, Double y)
	{
		if (binRange.contains(x.getTime()))
		{
			// Scaling happens before any statistic, so all totals, extremes and bin results are in
			// scaled units.
			y = y * valueScaling;
			count++;
			sum += y;
			
			// Double.equals treats NaN as equal to NaN, unlike ==, so the first value always
			// becomes both the minimum and the maximum.
			if (minimum.equals(Double.NaN) || y < minimum)
			{
				minimum=y;
				this.minimumDate = x;
			}
			if (maximum.equals(Double.NaN) || y > maximum)
			{
				maximum=y;
				this.maximumDate = x;
			}
			
			Integer thisBinIndex =  getBinIndex(x);
			
			// An unknown displayType leaves the slot untouched, but the buffer is still cleared.
			if ( thisBinIndex != previousBinIndex)
			{
				//Store data point into an array of dataset rendered.
				if ( displayType == DISPLAY_MEAN)
				{
					yValues[previousBinIndex] = getBinMean();
				}
				else if ( displayType == DISPLAY_MEDIAN)
				{
					yValues[previousBinIndex] = getBinMedian();
				}
				else if ( displayType == DISPLAY_MIN)
				{
					yValues[previousBinIndex] = getBinMin();
				}
				else if ( displayType == DISPLAY_MAX)
				{
					yValues[previousBinIndex] = getBinMax();
				}
				else if ( displayType == DISPLAY_SUM)
				{
					yValues[previousBinIndex] = getBinSum();
				}
				else if ( displayType == DISPLAY_STD)
				{
					yValues[previousBinIndex] = getBinSTD();
				}
				else if ( displayType == DISPLAY_STDP)
				{
					yValues[previousBinIndex] = getBinSTDP();
				}
				
				previousBinIndex = thisBinIndex;
				binData.clear();
			}
			binData.add(y);
		}
	}
	
	private Double getBinSum()
	{
		Double binSum = 0d;
		
		for (Double value : binData)
		{
			binSum += value;
		}
		
		return binSum;
	}
	
	private Double getBinMax()
	{
		Double max = Double.NaN;
		
		for (Double value : binData)
		{
			// Math.max would keep the NaN start value, so take the first value as is.
			max = max.isNaN() ? value : Math.max(max, value);
		}
		
		return max;
	}
	
	private Double getBinMin()
	{
		Double min = Double.NaN;
		
		for (Double value : binData)
		{
			// Math.min would keep the NaN start value, so take the first value as is.
			min = min.isNaN() ? value : Math.min(min, value);
		}
		
		return min;
	}
	
	private Double getBinMedian()
	{
		Double median = Double.NaN;
		
		if ( binData.size() > 1 )
		{
			Double[] sorted = binData.toArray(new Double[binData.size()]);
			Arrays.sort(sorted);
			// For an even count this takes the upper of the two middle values: sorted [1, 2, 3, 4]
			// gives index 2, so value 3. A bin with a single value keeps NaN.
			median = sorted[binData.size()/2]; 
		}
		
		return median;
	}
	
	private Double getBinMean()
	{
		return getBinSum() / binData.size();
	}
	
	private Double getBinSTD()
	{
		Double mean = getBinMean();
		Double deviationSum = 0d;
		
		for (Double point : binData)
		{
			deviationSum += Math.pow((point - mean), 2);
		}
			
		// Divides by the number of values, so this is the population deviation.
		return Math.sqrt((deviationSum / binData.size()));
	}
	
	private Double getBinSTDP()
	{
		Double mean = getBinMean();
		Double deviationSum = 0d;
		
		for (Double point : binData)
		{
			// Each deviation is taken as a percentage of the bin mean: values 9 and 11 have mean
			// 10 and deviations -10 and 10, whose squares average 100, so the result is 10.
			deviationSum += Math.pow(((point - mean)/mean * 100.0), 2);
		}
			
		return Math.sqrt((deviationSum / binData.size()));
	}
	
	public Date getMaximumDate()
	{
		return maximumDate;
	}
	
	public Date getMinimumDate()
	{
		return minimumDate;
	}

	
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#getYValues()
	 */
	@Override
	public double[] getYValues()
	{		
		return ArrayUtils.toPrimitive(yValues);
	}
	
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#getXValues()
	 */
	@Override
	public double[] getXValues()
	{
		return ArrayUtils.toPrimitive(xValues);
	}
	
	/* (non-Javadoc)
	 * @see cern.jdve.data.DefaultDataSet#getDataCount()
	 */
	@Override
	public int getDataCount()
	{
		return binCount;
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
	
	public double getMean()
	{
		// Covers the whole range in scaled units; with no values it is 0.0 / 0, which is NaN.
		return getSum() / getCount();
	}
	
	public double getSum()
	{
		return sum;
	}
	
	public Integer getCount()
	{
		return count;
	}
	
	public Double getMinimum()
	{
		return minimum;
	}
	
	public Double getMaximum()
	{
		return maximum;
	}

	public Double getBinSize()
	{
		return binSize;
	}
	
	public void setBinSize(Double binSize)
	{
		// Only later bin indices change; binCount and the bin start times stay as the constructor
		// built them.
		this.binSize = binSize;
	}
}
