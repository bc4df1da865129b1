/*
 * Plots light readings for each loaded survey, either raw or as a moving mean, against wheel
 * position or against revolution count. update builds one data set per survey and gives them all
 * to the renderer. It builds nothing for X units other than those two. The Y unit decides whether
 * each point is the reading itself or the mean of recent readings kept in a sliding window.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class DALELightChart extends DALEChart
{
	private static final long serialVersionUID = 1L;
	
	public DALELightChart()
	{
		super();
		
		super.setRendererType(1);
		super.setXScaleUnit(0);
		super.setYScaleUnit(1);
	}
	
	@Override
	protected void update()
	{
		// Without surveys the renderer is not touched.
		if(super.getSurveys()==null)
			return;
		if(super.getSurveys().length<=0)
			return;
		
		if(super.getXScaleUnit()==0)
		{
			ArrayList<DataSet> dataSets=new ArrayList<DataSet>();
			for(DALESurvey survey: super.getSurveys())
			{
				DefaultDataSet dataSet=new DefaultDataSet(String.format("%1$s Light", survey.toString()));
				// Position points go through a TreeMap, so they are sorted by X and a repeated X
				// keeps only the last value.
				TreeMap<Double,Double> entries=new TreeMap<Double,Double>();
				// One window per survey, so the moving mean never mixes readings from different
				// surveys.
				DescriptiveStatistics dataWindow=new DescriptiveStatistics();
				
				for(DALEEntry entry: survey.getEntries())
				{
					Double xValue=0.0;
					
					if(survey.getIsCounterClockWise())
					{
						xValue=survey.getStartLocation().getPosition()+(entry.getWheelRevolution().doubleValue()*survey.getConfiguration().getWheelCircumfrence());
						// Positions wrap at the first survey's machine limits. For example, 120
						// past a maximum of 110 becomes 10.
						if(xValue>super.getSurveys()[0].getMachine().getMaxLocationPosition())
							xValue=Math.abs(super.getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue()-xValue);
					}
					else
					{
						xValue=survey.getStartLocation().getPosition()-(entry.getWheelRevolution().doubleValue()*survey.getConfiguration().getWheelCircumfrence());
						if(xValue<super.getSurveys()[0].getMachine().getMinLocationPosition())
							xValue=super.getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue()-Math.abs(super.getSurveys()[0].getMachine().getMinLocationPosition().doubleValue()-xValue);
					}
						
					if(super.getYScaleUnit()==1)
						entries.put(xValue, entry.getLight());
					else if(super.getYScaleUnit()==10)
					{
						// Over position the mean covers up to the last 60 readings. Before 60
						// readings arrive it averages all of them: after readings 4, 6 and 8 the
						// mean is 6.
						dataWindow.setWindowSize(60);
						dataWindow.addValue(entry.getLight());
						entries.put(xValue, dataWindow.getMean());
					}
				}
			
				for(Double xValue: entries.keySet())
					dataSet.add(xValue.doubleValue(), entries.get(xValue).doubleValue());
				dataSets.add(dataSet);
			}
			super.getRenderer().getDataSource().setDataSets(dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		}
		
		else if(super.getXScaleUnit()==6)
		{
			ArrayList<DataSet> dataSets=new ArrayList<DataSet>();
			for(DALESurvey survey: super.getSurveys())
			{
				DefaultDataSet dataSet=new DefaultDataSet(String.format("%1$s Light", survey.toString()));
				DescriptiveStatistics dataWindow=new DescriptiveStatistics();
				
				for(DALEEntry entry: survey.getEntries())
				{
					// Revolution points go straight into the data set, unsorted and with
					// duplicates kept, and the revolution count is truncated to an int.
					if(super.getYScaleUnit()==1)
						dataSet.add(entry.getWheelRevolution().intValue(), entry.getLight().doubleValue());
					else if(super.getYScaleUnit()==10)
					{
						// Over revolutions the window is 10 readings wide. After 12 readings, the
						// mean is that of readings 3 through 12.
						dataWindow.setWindowSize(10);
						dataWindow.addValue(entry.getLight());
						dataSet.add(entry.getWheelRevolution().intValue(), dataWindow.getMean());
					}
				}
			
				dataSets.add(dataSet);
			}
			super.getRenderer().getDataSource().setDataSets(dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		}
	}
}
