/*
 * Builds one line data set per loaded survey, plotting humidity against an X quantity picked by
 * the current X scale unit, then passes every set to the renderer and repaints. For each entry,
 * update converts wheel revolutions, or the entry time relative to the survey date, into X. Y is
 * the raw humidity, and only when the Y unit is the one the constructor sets. A sorted map orders
 * the points by X before they are copied into each data set.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.util.ArrayList;
import java.util.TreeMap;

public class DALEHumidityChart extends DALEChart
{
	private static final long serialVersionUID = 1L;
	
	public DALEHumidityChart(Boolean logarithmicScale)
	{
		super();
		
		super.setRendererType(1);
		super.setXScaleUnit(0);
		super.setYScaleUnit(13);
		
		// Base 10 is used when a logarithmic Y scale is requested.
		if(logarithmicScale)
			super.getYScale().setLogarithmic(10);
	}
	
	@Override
	protected void update()
	{
		// Returning early leaves the previously shown data sets in place.
		if(super.getSurveys()==null)
			return;
		if(super.getSurveys().length<=0)
			return;
		
		ArrayList<DataSet> dataSets=new ArrayList<DataSet>();
		for(DALESurvey survey: super.getSurveys())
		{
			// Keyed by X, so the points come out in ascending order, and a later entry at the same
			// X overwrites an earlier one.
			TreeMap<Double,Double> values=new TreeMap<Double,Double>();
			DefaultDataSet dataSet=new DefaultDataSet(String.format("%1$s Humidity", survey.toString()));
			
			for(DALEEntry entry: survey.getEntries())
			{
				// Any Y unit other than the default leaves Y at 0.0 for every point, and a missing
				// humidity reading also plots as 0.
				Double xValue=0.0,yValue=0.0;
				if(super.getXScaleUnit()==0 || super.getXScaleUnit()==8)
				{
					if(survey.getIsCounterClockWise())
					{
						xValue=survey.getStartLocation().getPosition()+(entry.getWheelRevolution().doubleValue()*survey.getConfiguration().getWheelCircumfrence());
						// The limits come from the first survey's machine even when this survey is
						// a different one. For example, 120 against a maximum of 110 wraps to 10.
						if(xValue>super.getSurveys()[0].getMachine().getMaxLocationPosition())
							xValue=Math.abs(super.getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue()-xValue);
					}
					else
					{
						xValue=survey.getStartLocation().getPosition()-(entry.getWheelRevolution().doubleValue()*survey.getConfiguration().getWheelCircumfrence());
						// Going below the minimum wraps down from the maximum. For example, -5
						// with limits 0 to 110 becomes 105.
						if(xValue<super.getSurveys()[0].getMachine().getMinLocationPosition())
							xValue=super.getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue()-Math.abs(super.getSurveys()[0].getMachine().getMinLocationPosition().doubleValue()-xValue);
					}
				}

				else if(super.getXScaleUnit()==6)
					xValue=entry.getWheelRevolution().doubleValue(); 
				else if(super.getXScaleUnit()==2)
					xValue=((entry.getDate().getTime()-survey.getDate().getTime())/1000.0);
				else if(super.getXScaleUnit()==3)
					xValue=((entry.getDate().getTime()-survey.getDate().getTime())/(1000.0*60.0));
				else if(super.getXScaleUnit()==4)
					xValue=((entry.getDate().getTime()-survey.getDate().getTime())/(1000.0*60.0*60.0));
				else if(super.getXScaleUnit()==5)
					xValue=((entry.getDate().getTime()-survey.getDate().getTime())/(1000.0*60.0*60.0*24.0));
				else if(super.getXScaleUnit()==1)
					xValue=(double) entry.getDate().getTime();
			
				if(entry.getHumidity()!=null)
				{
					if(super.getYScaleUnit()==13)
						yValue=entry.getHumidity().doubleValue();
				}
				
				values.put(xValue, yValue);
			}
			
			for(Double xValue: values.keySet())
				dataSet.add(xValue.doubleValue(), values.get(xValue).doubleValue());
			dataSets.add(dataSet);
		}
		
		super.getRenderer().getDataSource().setDataSets(dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		
		super.getXAxis().setAutoRange(true);
		super.getXAxis().setAutoVisibleRange(true);
		// Y starts fixed at 0 and only the maximum auto-scales.
		super.getYAxis().setAutoMin(false);
		super.getYAxis().setAutoMax(true);
		super.getYAxis().setMin(0.0);
		super.getYAxis().setVisibleMin(0.0);
		super.getYAxis().setAutoVisibleRange(true);
		
		super.repaintChart(true);
	}
}
