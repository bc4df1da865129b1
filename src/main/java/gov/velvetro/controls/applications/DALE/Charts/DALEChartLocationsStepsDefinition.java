/*
 * Axis step definition that labels a position axis with the machine's location names instead of
 * numbers. The machine comes from the first survey of the chart that owns the scale when one is
 * available, otherwise from the constructor. update places major and minor steps at location
 * positions within the visible range, and thins out the major labels once thirty or more locations
 * are visible. computeLabel maps a coordinate to a location name through a per-coordinate cache.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.scale.ImageCategoryStepsDefinition;
import cern.jdve.utils.DoubleArray;

import gov.velvetro.controls.applications.DALE.DALELocation;
import gov.velvetro.controls.applications.DALE.DALEMachine;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Arrays;

public class DALEChartLocationsStepsDefinition extends ImageCategoryStepsDefinition
{
	private DALEMachine machine;

	public DALEChartLocationsStepsDefinition()
	{
		this(false);
	}

	public DALEChartLocationsStepsDefinition(DALEMachine machine)
	{
		this(machine, false);
	}

	public DALEChartLocationsStepsDefinition(DALEMachine machine, boolean roundToInt)
	{
		super(roundToInt);

		this.machine = machine;
	}

	public DALEChartLocationsStepsDefinition(boolean roundToInt)
	{
		super(roundToInt);
	}

	private DALEMachine getMachine()
	{
		// An instance attached to a scale re-reads the chart's first survey on every call, so the
		// constructor machine is used only when detached or before surveys are set.
		if (this.getScale() != null && ((DALEChart)this.getScale().getChart()).getSurveys() != null)
		{
			this.machine = ((DALEChart)this.getScale().getChart()).getSurveys()[0].getMachine();
		}
		return this.machine;
	}

	private int getMaxLabelWidth()
	{
		int maxWidth = 0;
		DALEMachine machine = this.getMachine();

		if (machine != null)
		{
			FontMetrics fm = this.getScale().getChart().getFontMetrics(this.getScale().getLabelFont());
			for (DALELocation location : machine.getLocations())
			{
				maxWidth = Math.max(maxWidth, fm.stringWidth(location.getName()));
			}
		}
		return maxWidth;
	}

	public int getDivisions()
	{
		int maxLabelWidth = this.getMaxLabelWidth();
		// Example: an 800-pixel chart whose widest label is 40 pixels gives 800 / 80 = 10
		// divisions; with no machine or a zero width it falls back to 5.
		int divisions = maxLabelWidth > 0 ? (this.getScale().getChart().getWidth() / (maxLabelWidth * 2)) : 0;

		return divisions > 0 ? divisions : 5;
	}

	@Override
	public void update()
	{
		// Rebuild the major and minor steps for the visible range
		DALEMachine machine = this.getMachine();
		if(machine != null)
		{
			DoubleArray steps = super.getSteps();
			// Steps are cleared only when a machine exists; without one the previous steps stay.
			steps.clear();
			DoubleArray subSteps = super.getSubSteps();
			subSteps.clear();

			Double minVisibleCoord = this.getScale().getAxis().getVisibleRange().getMin();
			Double maxVisibleCoord = this.getScale().getAxis().getVisibleRange().getMax();

			int minimumContinuousStepCount = 3;
			int continuityStepCount = 0;
			int greatestLabelSignificance = 0;

			// All of the machine's locations.
			ArrayList<DALELocation> locations = new ArrayList<DALELocation>(Arrays.asList(machine.getLocations()));
			int minVisibleCoordIndex = locations.indexOf(machine.getLocation(minVisibleCoord));
			int maxVisibleCoordIndex = locations.indexOf(machine.getLocation(maxVisibleCoord));

			// If either visible end maps to no known location, both step lists stay empty.
			if (minVisibleCoordIndex >= 0 && maxVisibleCoordIndex >= 0)
			{
				// Get the machine locations for the visible range.
				ArrayList<DALELocation> parsedLocations = new ArrayList<DALELocation>(Arrays.asList(Arrays.copyOfRange(machine.getLocations(),  minVisibleCoordIndex, maxVisibleCoordIndex + 1)));
				for (DALELocation location : parsedLocations)
				{
					int currentLabelSignificance = 0;

					// With fewer than 30 visible locations, every one becomes a major step and no
					// minor steps are made.
					if (parsedLocations.size() < 30)
					{
						steps.add(location.getPosition().doubleValue());
					}
					else
					{
						// With 30 or more, a location's significance is the integer in the first
						// one or two characters of its name (two when the chart is wider than 650
						// pixels), so names must start with digits here.
						currentLabelSignificance = Integer.parseInt(location.getName().substring(0, (this.getScale().getChart().getSize().width > 650 ? 2 : 1)));
						// A major step is considered only when significance rises above the last
						// accepted value, or at the last visible location.
						if (currentLabelSignificance > greatestLabelSignificance || parsedLocations.indexOf(location) == parsedLocations.size() - 1)
						{
							// It becomes major when at least three minor steps have passed since
							// the last major and the index check holds, or when it is the first or
							// last visible location.
							if (continuityStepCount >= minimumContinuousStepCount && parsedLocations.indexOf(location)+3 <= maxVisibleCoordIndex || parsedLocations.indexOf(location) == 0 || parsedLocations.indexOf(location) == parsedLocations.size() - 1)
							{
								steps.add(location.getPosition().doubleValue());

								continuityStepCount = 0;
							}
							else if (continuityStepCount < minimumContinuousStepCount)
							{
								// Demote the last major step to a minor step.
								double[] values = steps.toArray();
								if (values.length > 0)
								{
									// Re-adds all values except the last, which is moved to the
									// minor steps just below.
									steps.clear();
									steps.add(values, values.length - 1);
								}
								steps.add(location.getPosition().doubleValue());

								continuityStepCount = 0;

								if (values.length > 0)
								{
									subSteps.add(values[values.length - 1]);
								}
							}
							else
							{
								// There were enough minor steps but the index check failed, so
								// this location stays minor.
								subSteps.add(location.getPosition().doubleValue());

								continuityStepCount++;
							}
							greatestLabelSignificance = currentLabelSignificance;
						}
						else
						{
							subSteps.add(location.getPosition().doubleValue());

							continuityStepCount++;
						}
					}
				}
			}
		}
	}

	@Override
	public void setCategoryNames(String[] categoryNames)
	{
	}

	@Override
	public String computeLabel(double coord)
	{
		DALEMachine machine = this.getMachine();
		Double key = new Double(coord);

		// Labels are cached per exact coordinate value; with no machine and no cached label this
		// returns null.
		String label = this.getCachedLabel(key);
		if(machine != null && label == null)
		{
			// Update the label in the cache
			label = machine.getLocationName(coord);
			this.addLabelToCache(key, label);
		}
		return label;
	}
}
