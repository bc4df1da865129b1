/*
 * Builds one line data set per loaded survey, plotting heat index readings against an X quantity
 * chosen by the current X scale unit, then hands the sets to the renderer and repaints. For each
 * entry, update derives X from wheel position, revolution count, time since the survey date or raw
 * entry time, and derives Y from the heat index. Points are gathered in a sorted map and copied
 * out in ascending X order. The constructor sets the default units, and update reads them again on
 * every call.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.util.ArrayList;
import java.util.TreeMap;

public class DALEHeatIndexChart extends DALEChart
{
	private static final long serialVersionUID = 1L;
	
	public DALEHeatIndexChart(Boolean logarithmicScale)
	{
		super();
		
		super.setRendererType(1);
		super.setXScaleUnit(0);
		super.setYScaleUnit(11);
		
		// A logarithmic Y scale uses base 10. Otherwise the scale keeps whatever DALEChart gives
		// it.
		if(logarithmicScale)
			super.getYScale().setLogarithmic(10);
	}
	
	@Override
	protected void update()
	{
		// With no surveys loaded, the renderer keeps the data sets it already had.
		if(super.getSurveys()==null)
			return;
		if(super.getSurveys().length<=0)
			return;
		
		ArrayList<DataSet> dataSets=new ArrayList<DataSet>();
		for(DALESurvey survey: super.getSurveys())
		{
			// The TreeMap sorts points by X and keeps one point per X, so when two entries land on
			// the same X, the later entry's value wins.
			TreeMap<Double,Double> values=new TreeMap<Double,Double>();
			DefaultDataSet dataSet=new DefaultDataSet(String.format("%1$s Heat Index", survey.toString()));
			
			for(DALEEntry entry: survey.getEntries())
			{
				// Both values start at 0.0. An unmatched X unit therefore puts every point at X 0,
				// and an entry with no heat index plots as 0.
				Double xValue=0.0,yValue=0.0;
				if(super.getXScaleUnit()==0 || super.getXScaleUnit()==8)
				{
					if(survey.getIsCounterClockWise())
					{
						xValue=survey.getStartLocation().getPosition()+(entry.getWheelRevolution().doubleValue()*survey.getConfiguration().getWheelCircumfrence());
						// Wrapping uses the first survey's machine limits for every survey. For
						// example, start 100, 10 revolutions and circumference 2 give X = 120;
						// with a maximum of 110 this becomes |110 - 120| = 10.
						if(xValue>super.getSurveys()[0].getMachine().getMaxLocationPosition())
							xValue=Math.abs(super.getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue()-xValue);
					}
					else
					{
						xValue=survey.getStartLocation().getPosition()-(entry.getWheelRevolution().doubleValue()*survey.getConfiguration().getWheelCircumfrence());
						// Clockwise wrap example: start 5, 10 revolutions, circumference 1 and
						// limits 0 to 110 give X = -5, which becomes 110 - |0 - (-5)| = 105.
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
			
				if(entry.getHeatIndex()!=null)
				{
					// Fahrenheit to Celsius
					if(super.getYScaleUnit()==12)
						yValue=(entry.getHeatIndex()-32.0)*0.555;
					else if(super.getYScaleUnit()==11)
						yValue=entry.getHeatIndex().doubleValue();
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
		// The Y axis is pinned to start at 0, while its upper end follows the data.
		super.getYAxis().setAutoMin(false);
		super.getYAxis().setAutoMax(true);
		super.getYAxis().setMin(0.0);
		super.getYAxis().setVisibleMin(0.0);
		super.getYAxis().setAutoVisibleRange(true);
		
		super.repaintChart(true);
	}
}
