package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import cern.jdve.scale.ImageCategoryStepsDefinition;
import cern.jdve.utils.DoubleArray;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEPositionDevice;

import java.awt.FontMetrics;

/**
 * Implementation of StepsDefinition for MITUNE steering pages.
 * StepsDefinition provides information required to construct
 * NumericAxis. The information consists of numeric steps and
 * minor steps and coresponding relations.
 * 
 * @see StepsDefinition
 * @see Axis
 * @see Scale
 */
public class MITUNEClientOrbitChartLocationsStepsDefinition extends ImageCategoryStepsDefinition
{
	/**
	 * Position devices shown on the axis
	 */
	private MITUNEPositionDevice[] positionDevices;
	
	/**
	 * String representation of the position device locations
	 */
	private String[] locations;
	
	/**
	 * Constructor
	 * 
	 * @see StepsDefinition
	 * @see NumericAxis
	 */
	public MITUNEClientOrbitChartLocationsStepsDefinition()
	{
		this(new MITUNEPositionDevice[0], false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param entities Categories associated with the steps definition
	 * 
	 * @see StepsDefinition
	 * @see NumericAxis
	 */
	public MITUNEClientOrbitChartLocationsStepsDefinition(MITUNEPositionDevice[] entities)
	{
		this(entities, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param positionDevices Categories associated with the steps definition
	 * @param flipped Axis is flipped or not
	 * 
	 * @see StepsDefinition
	 * @see NumericAxis
	 */
	public MITUNEClientOrbitChartLocationsStepsDefinition(MITUNEPositionDevice[] positionDevices, boolean flipped)
	{
		super(flipped);

		this.positionDevices = positionDevices;
		
		locations = new String[this.positionDevices.length];
		// Each label is the last three characters of the ACNET device name. A name shorter than
		// three characters throws StringIndexOutOfBoundsException.
		for (int index = 0; index < this.positionDevices.length; index ++)
			locations[index] = this.positionDevices[index].getAcnetPositionDeviceName().substring(
					this.positionDevices[index].getAcnetPositionDeviceName().length() - 3, this.positionDevices[index].getAcnetPositionDeviceName().length());
	}
	
	/**
	 * Get maximum width of a label in the category
	 * 
	 * @return Maximum label width in pixels
	 */
	private int getMaxLabelWidth()
	{
		int result = 0;
		FontMetrics metrics = getScale().getChart().getFontMetrics(getScale().getLabelFont());

		for (String element : locations)
			result = Math.max(result, metrics.stringWidth(element));

		return result;		
	}

	/**
	 * Get divisions number for the scale
	 * 
	 * @return Number of divisions
	 */
	@Override
	public int getDivisions()
	{
		// Each division gets twice the widest label's width, so labels keep at least one
		// label-width of gap. For example, 800 px / (2 * 40 px) gives 10 divisions. A result of 0
		// on a narrow chart, or with no labels, falls back to 5.
		int w = getMaxLabelWidth();
		int result = w > 0 ? getScale().getChart().getWidth() / (w * 2) : 0;
		return result > 0 ? result : 5;
	}
	
	/**
	 * Update steps definition (called from the scale, not intended to be called directly by the developer)
	 */
	@Override
	public void update()
	{
		// The superclass step arrays are cleared and refilled in place on every update.
		DoubleArray rv = super.getSteps();
		
		rv.clear();
		DoubleArray minorSteps = super.getSubSteps();
		minorSteps.clear();

		Integer minIndex = (int) Math.floor(getScale().getAxis().getVisibleRange().getMin());
		Integer maxIndex = (int) Math.floor(getScale().getAxis().getVisibleRange().getMax());

		// With 25 or fewer categories every index is a major step. With more, a major step is
		// placed only where the location's leading digits increase.
		Integer categoryCount = Math.abs(maxIndex - minIndex);
		int minMinorsCount = 3, minorsCount = 0, previousName = 0;
		
		for (int index = minIndex; index <= maxIndex; index ++)
		{
			if (categoryCount <= 25)
				rv.add(index);
			else
			{
				// Charts wider than 750 px compare the first two label characters, narrower ones
				// only the first. Those characters must be digits or parseInt throws.
				int name = Integer.parseInt(locations[index].substring(0,
						getScale().getChart().getSize().width > 750 ? 2 : 1));

				// Has location moved forward, or is this the last index?
				if (name > previousName || index == maxIndex)
				{
					// A major step is kept at the first and last index. Elsewhere it needs at
					// least three minors since the previous major and at least three indices still
					// to come.
					if ((minorsCount >= minMinorsCount && index + minMinorsCount <= maxIndex) || index == minIndex || index == maxIndex)
					{
						rv.add(index);
						minorsCount = 0;
					}
					else
					{
						if (minorsCount < minMinorsCount)
						{
							// If the new major is too close to the previous one, the previous
							// major is moved to the minor steps and this index becomes the major.
							double[] majorSteps = rv.toArray();
							rv.clear();
							rv.add(majorSteps, majorSteps.length - 1);
							rv.add(index);
							minorsCount = 0;
							minorSteps.add(majorSteps[majorSteps.length - 1]);
						}
						else
						{
							minorSteps.add(index);
							minorsCount ++;
						}
					}

					previousName = name;
				}
				else
				{
					minorSteps.add(index);
					minorsCount ++;
				}
			}
		}
	}

	/**
	 * Overridden to intentionally implement empty method
	 * 
	 * @param titles Category titles
	 */
	@Override
	public void setCategoryNames(String[] titles)
	{}

	@Override
	public String computeLabel(double value)
	{
		Double doubleValue = new Double(value);
		String rv = getCachedLabel(doubleValue);
		// Labels are cached per value. Values outside 0 to locations.length - 1 get no label.
		// Fractional values are truncated, so 2.7 shows label 2.
		if(rv == null && value < locations.length && value >= 0)
		{
			rv = locations[Double.valueOf(value).intValue()];
			addLabelToCache(doubleValue, rv);
		}
		return rv;
	}
}
