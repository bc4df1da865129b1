/*
 * Plots air-quality readings from each survey as one line per survey, against either a track
 * position or the raw wheel-revolution count. The constructor picks polyline drawing, the location
 * axis and arbitrary units. After that, setSurveys or either scale-unit setter in DALEChart runs
 * update, which rebuilds the data sets from the survey entries and hands them to the renderer's
 * shared data source. Positions are folded into the first survey's machine range, and the
 * minute-average unit plots a rolling mean instead of raw readings.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class DALEAirQualityChart extends DALEChart
{
	private static final long serialVersionUID = 1L;
	public DALEAirQualityChart()
	{
		super();
		
		this.setRendererType(DALEChart.RENDERER_TYPE_POLYLINE);
		this.setXScaleUnit(DALEChart.X_SCALE_UNIT_LOCATION);
		this.setYScaleUnit(DALEChart.Y_SCALE_UNIT_ARBITRARY_UNITS);		
	}
	
	@Override
	protected void update()
	{
		// A null or empty survey array leaves the previously plotted data sets in place.
		if (this.getSurveys() != null && this.getSurveys().length > 0)
		{				
			if (this.getXScaleUnit() == DALEChart.X_SCALE_UNIT_LOCATION)
			{
				ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
				
				for (DALESurvey survey : this.getSurveys())
				{				
					DefaultDataSet dataSet = new DefaultDataSet(String.format("%1$s Air Quality", survey.toString()));
									
					// Keys are positions, so points come out in ascending position order; an entry
					// landing on an already-used position replaces the earlier reading.
					TreeMap<Double, Double> values = new TreeMap<Double, Double>();		
					
					DescriptiveStatistics statistics = new DescriptiveStatistics();
										
					for (DALEEntry e : survey.getEntries())
					{
						Double posInMeters = 0.0;
						
						if (survey.getIsCounterClockWise())
						{
							// Counter-clockwise surveys count forward from the start: a start of
							// 100 m and 12 revolutions of a 2.5 m wheel gives 130 m.
							posInMeters = (survey.getStartLocation().getPosition() + ((e.getWheelRevolution() * survey.getConfiguration().getWheelCircumfrence())));
							
							// The limits come from the first survey's machine, for every survey in
							// the array.
							if (posInMeters > this.getSurveys()[0].getMachine().getMaxLocationPosition())
							{
								posInMeters = Math.abs(this.getSurveys()[0].getMachine().getMaxLocationPosition() - posInMeters);
							}
						}
						else
						{
							posInMeters = (survey.getStartLocation().getPosition() - ((e.getWheelRevolution() * survey.getConfiguration().getWheelCircumfrence())));
							
							if (posInMeters < this.getSurveys()[0].getMachine().getMinLocationPosition())
							{
								// Positions below the minimum wrap to the top end: with min 0, max
								// 1000 and a raw position of -50 this gives 1000 - 50 = 950.
								posInMeters = this.getSurveys()[0].getMachine().getMaxLocationPosition() - Math.abs(this.getSurveys()[0].getMachine().getMinLocationPosition() - posInMeters);
							}					
						}
						
						// Y Scale Unit
						if (this.getYScaleUnit() == DALEChart.Y_SCALE_UNIT_ARBITRARY_UNITS)
						{
							values.put(posInMeters, e.getAirQuality());
						}
						else if (this.getYScaleUnit() == DALEChart.Y_SCALE_UNIT_ARBITRARY_UNITS_MINUTE_AVERAGE)
						{
							statistics.setWindowSize(60);  // Rolling mean over the last 60 entries
							statistics.addValue(e.getAirQuality());						
							
							// The mean follows the order of entries in the survey, not position
							// order, and is stored against the current entry's position.
							values.put(posInMeters, statistics.getMean());
						}
					}
								
					// Only the two arbitrary-unit Y modes fill values; under any other Y unit the
					// data set stays empty but is still added.
					for (Double sourceValue : values.keySet())
					{						
						dataSet.add(sourceValue.doubleValue(), values.get(sourceValue).doubleValue());
					}
					
					dataSets.add(dataSet);					
				}
				
				// One data set per survey, in survey order, replaces whatever the data source held
				// before.
				this.getRenderer().getDataSource().setDataSets(dataSets.toArray(new DefaultDataSet[dataSets.size()]));
			}
			else if (this.getXScaleUnit() == DALEChart.X_SCALE_UNIT_WHEEL_REVOLUTIONS)
			{				
				ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
								
				for (DALESurvey survey : this.getSurveys())
				{				
					DefaultDataSet dataSet = new DefaultDataSet(String.format("%1$s Air Quality", survey.toString()));					
									
					DescriptiveStatistics statistics = new DescriptiveStatistics();	
										
					for (DALEEntry e : survey.getEntries())
					{		
						// Y Scale Unit
						if (this.getYScaleUnit() == DALEChart.Y_SCALE_UNIT_ARBITRARY_UNITS)
						{
							// Revolutions are truncated to whole numbers, and points are added in
							// entry order with no sorting or merging of equal x values.
							dataSet.add(e.getWheelRevolution().intValue(), e.getAirQuality().doubleValue());
						}
						else if (this.getYScaleUnit() == DALEChart.Y_SCALE_UNIT_ARBITRARY_UNITS_MINUTE_AVERAGE)
						{
							statistics.setWindowSize(10);  // Rolling mean over the last 10 entries
							statistics.addValue(e.getAirQuality());						
							
							dataSet.add(e.getWheelRevolution().intValue(), statistics.getMean());
						}						
					}					
					
					dataSets.add(dataSet);					
				}
				
				this.getRenderer().getDataSource().setDataSets(dataSets.toArray(new DefaultDataSet[dataSets.size()]));
			}		
		}		
	}
}
