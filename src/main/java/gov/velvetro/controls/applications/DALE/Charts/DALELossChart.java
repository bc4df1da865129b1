/*
 * Plots, for every loaded survey, the low and high loss readings of each entry against a chosen x
 * axis: location along the machine, wheel revolution, time since the survey date or absolute time.
 * Y values are raw counts or calibrated loss, optionally normalized to a distance, a time or both
 * through a dialog this chart owns; applying the dialog re-titles the y axis and recomputes. Each
 * x value keeps only its largest reading, and the enabled traces (low, high and difference) are
 * handed to the renderer together. A popup item opens a projection chart for the newest survey at
 * the clicked x value.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.utils.DoublePoint;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class DALELossChart extends DALEChart
{
	/*Version ID used for Serilization.*/
	private static final long serialVersionUID				= 1L;
			
	/**
	 * Created along with the chart and kept for its whole life, so normalization settings persist
	 * between openings of the dialog and every update reads them.
	 */
	private DALELossChartNormalizationDialog normalizationDialog		= new DALELossChartNormalizationDialog((JControlsFrame)SwingUtilities.getWindowAncestor(this));

			
	public DALELossChart(Boolean isLogarithmic)
	{
		normalizationDialog.getApplyButton().addActionListener(this);
		normalizationDialog.getApplyButton().setActionCommand("APPLY_NORMALIZATION");
		
		// Inserted at popup index 2; its command is handled in actionPerformed.
		JMenuItem menuItem = new JMenuItem("Projection...");
		menuItem.setActionCommand("SHOW_PROJECTION_DIALOG");
		menuItem.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
		menuItem.addActionListener(this);
		super.popupMenu.add(menuItem, 2);
		// Only the low trace is enabled at first; update skips the high and difference traces
		// until they are added.
		addTrace(TRACE_LOSS_LOW);
		this.setRendererType(1);
		this.setXScaleUnit(0);
		this.setYScaleUnit(6);
		
		if(isLogarithmic)(this.getYScale()).setLogarithmic(10.0);
	}

	protected void update()
	{
		if(getSurveys() != null && getSurveys().length > 0)
		{
			ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
			
			// Each survey gets its own maps and data sets, so points from different surveys never
			// merge, even at equal x.
			for(DALESurvey currentSurvey : this.getSurveys())
			{
				// Keyed by x, these maps sort the points by x for plotting and collapse entries
				// that share an x into one point.
				TreeMap<Double,Double> lowLossByX  = new TreeMap<Double,Double>();
				TreeMap<Double,Double> highLossByX = new TreeMap<Double,Double>();
				
				DefaultDataSet lowLossDataSet  = new DefaultDataSet(String.format("%1$s Loss (Low)", currentSurvey.toString()));
				DefaultDataSet highLossDataSet = new DefaultDataSet(String.format("%1$s Loss (High)", currentSurvey.toString()));
				
				for(DALEEntry entry : currentSurvey.getEntries())
				{
					// X stays 0.0 for any unit not handled below; every entry then lands on one
					// point, which keeps the largest loss.
					Double xValue =0.0;
					Double lowYValue =0.0;
					Double highYValue =0.0;
					
					// Units 0 and 8 plot location, wrapped past either end using the first
					// survey's machine bounds for every survey; units 2 to 5 plot time since the
					// survey date, so an entry 90,000 ms after it lands at 90 in unit 2 and at 1.5
					// in unit 3; unit 1 plots absolute epoch milliseconds.
					if(this.getXScaleUnit() == 0 || this.getXScaleUnit() == 8)
					{
						// Location along the machine, wrapped around at its ends
						if(currentSurvey.getIsCounterClockWise())
						{
							xValue = currentSurvey.getStartLocation().getPosition() +(entry.getWheelRevolution().doubleValue() *currentSurvey.getConfiguration().getWheelCircumfrence());
							
							if(xValue > this.getSurveys()[0].getMachine().getMaxLocationPosition())	xValue = Math.abs(this.getSurveys()[0].getMachine().getMaxLocationPosition() - xValue);
						}
						else 
						{
							xValue = currentSurvey.getStartLocation().getPosition() -(entry.getWheelRevolution().doubleValue() *currentSurvey.getConfiguration().getWheelCircumfrence());
							
							if(xValue < this.getSurveys()[0].getMachine().getMinLocationPosition())	xValue = this.getSurveys()[0].getMachine().getMaxLocationPosition() - Math.abs(this.getSurveys()[0].getMachine().getMinLocationPosition() - xValue);
						}
					}
					else if(this.getXScaleUnit() == 6)
					{
						// Unit 6 plots the raw wheel revolution count, without circumference or
						// start position applied.
						xValue = entry.getWheelRevolution().doubleValue();
					}
					else if(this.getXScaleUnit() == 2)		xValue = (double)(entry.getDate().getTime() - currentSurvey.getDate().getTime()) / 1000;
					else if(this.getXScaleUnit() == 3)		xValue = (double)(entry.getDate().getTime() - currentSurvey.getDate().getTime()) / (1000*60);
					else if(this.getXScaleUnit() == 4)		xValue = (double)(entry.getDate().getTime() - currentSurvey.getDate().getTime()) / (1000*60*60);
					else if(this.getXScaleUnit() == 5)		xValue = (double)(entry.getDate().getTime() - currentSurvey.getDate().getTime()) / (1000*60*60*24);
					else if(this.getXScaleUnit() == 1)		xValue = (double)entry.getDate().getTime();

					// Y unit 0 works in counts per second. When both normalizations are on,
					// distance normalization runs first, using the linear or squared function the
					// dialog selects, and its result is then time-normalized to the dialog's time.
					if(this.getYScaleUnit() == 0)
					{
						if(normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
						{
							if(normalizationDialog.isDistanceNormalizeFunctionLinear())
							{							
								lowYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), currentSurvey.getLossDistanceNormalized(entry.getLossCountsPerSecond(), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
								
								highYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), currentSurvey.getLossDistanceNormalized(entry.getLossCountsPerSecondHigh(), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
							}
							else
							{	
								lowYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), currentSurvey.getLossDistanceSquaredNormalized(entry.getLossCountsPerSecond(), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
								
								highYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), currentSurvey.getLossDistanceSquaredNormalized(entry.getLossCountsPerSecondHigh(), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
							}
						}
						else if(normalizationDialog.doTimeNormalize() && !normalizationDialog.doDistanceNormalize())
						{
							lowYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), entry.getLossCountsPerSecond(), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
							highYValue =currentSurvey.getLossTimeNormalized(entry.getDate(), entry.getLossCountsPerSecondHigh(), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
						}
						else if(!normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
						{
							if(normalizationDialog.isDistanceNormalizeFunctionLinear())
							{
								lowYValue = currentSurvey.getLossDistanceNormalized(entry.getLossCountsPerSecond(), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit());
								
								highYValue	= currentSurvey.getLossDistanceNormalized(entry.getLossCountsPerSecondHigh(), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit());
							}
							else
							{	
								lowYValue = currentSurvey.getLossDistanceSquaredNormalized(entry.getLossCountsPerSecond(), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit());
								
								highYValue	= currentSurvey.getLossDistanceSquaredNormalized(entry.getLossCountsPerSecondHigh(), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit());
							}
						}
						else
						{
							// With no normalization selected, the raw low and high counts are
							// plotted.
							lowYValue = entry.getLossCountsPerSecond().doubleValue();
							highYValue = entry.getLossCountsPerSecondHigh().doubleValue();
						}
					}
					else if(this.getYScaleUnit() == 6)
					{
						// Unit 6 follows the same four cases, but the normalized cases start from
						// the entry's millirem-per-hour value at the configured calibration, while
						// the unnormalized case multiplies counts by the calibration directly; any
						// other y unit leaves both values at 0.
						if(normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
						{
							if(normalizationDialog.isDistanceNormalizeFunctionLinear())
							{							
								lowYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), currentSurvey.getLossDistanceNormalized(entry.getLossMilliRemPerHour(currentSurvey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
								
								highYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), currentSurvey.getLossDistanceNormalized(entry.getLossMilliRemPerHourHigh(currentSurvey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
							}
							else
							{	
								lowYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), currentSurvey.getLossDistanceSquaredNormalized(entry.getLossMilliRemPerHour(currentSurvey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
								
								highYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), currentSurvey.getLossDistanceSquaredNormalized(entry.getLossMilliRemPerHourHigh(currentSurvey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
							}
						}
						else if(normalizationDialog.doTimeNormalize() && !normalizationDialog.doDistanceNormalize())
						{
							lowYValue = currentSurvey.getLossTimeNormalized(entry.getDate(), entry.getLossMilliRemPerHour(currentSurvey.getConfiguration().getLossCalibration()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
							highYValue =currentSurvey.getLossTimeNormalized(entry.getDate(), entry.getLossMilliRemPerHourHigh(currentSurvey.getConfiguration().getLossCalibration()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
						}
						else if(!normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
						{
							if(normalizationDialog.isDistanceNormalizeFunctionLinear())
							{
								lowYValue = currentSurvey.getLossDistanceNormalized(entry.getLossMilliRemPerHour(currentSurvey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit());
								
								highYValue	= currentSurvey.getLossDistanceNormalized(entry.getLossMilliRemPerHourHigh(currentSurvey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit());
							}
							else
							{	
								lowYValue = currentSurvey.getLossDistanceSquaredNormalized(entry.getLossMilliRemPerHour(currentSurvey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit());
								
								highYValue	= currentSurvey.getLossDistanceSquaredNormalized(entry.getLossMilliRemPerHourHigh(currentSurvey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit());
							}
						}
						else
						{
							lowYValue = entry.getLossCountsPerSecond() * currentSurvey.getConfiguration().getLossCalibration();
							highYValue = entry.getLossCountsPerSecondHigh() * currentSurvey.getConfiguration().getLossCalibration();
						}
					}
					// Keep the highest loss seen for each x value
					if(lowLossByX.get(xValue) != null) lowYValue = Math.max(lowYValue, lowLossByX.get(xValue));
					// Low and high maxima are kept separately, so one x point may combine the low
					// reading of one entry with the high reading of another.
					if(highLossByX.get(xValue) != null) highYValue = Math.max(highYValue, highLossByX.get(xValue));
					
					// Each entry writes the same x into both maps, so they always share one key
					// set; the difference trace below relies on this to find a high value for
					// every low key.
					lowLossByX.put(xValue, lowYValue);
					highLossByX.put(xValue, highYValue);
				}
				
				// TreeMap iteration is ascending, so the data sets receive their points in
				// increasing x order.
				for(Double key: lowLossByX.keySet())
				{
					lowLossDataSet.add(key, lowLossByX.get(key));
				}
				for(Double key: highLossByX.keySet())
				{
					highLossDataSet.add(key, highLossByX.get(key));
				}
				
				// For each survey, data sets are appended in low, high, difference order, and only
				// for traces that are enabled.
				if(this.getTraces().contains(TRACE_LOSS_LOW))
				{
					dataSets.add(lowLossDataSet);
				}
				if(this.getTraces().contains(TRACE_LOSS_HIGH))
				{
					dataSets.add(highLossDataSet);
				}
				if(this.getTraces().contains(TRACE_LOSS_DIFFERENCE))
				{
					DefaultDataSet overlayLossDataSet = new DefaultDataSet(String.format("%1$s Loss (High - Low)", currentSurvey.toString()));
					for(Double key: lowLossByX.keySet())
					{
						// This is the difference of the per-x maxima; for example, high 7 and low
						// 4 at one x give 3.
						overlayLossDataSet.add(key, highLossByX.get(key) - lowLossByX.get(key));
					}
					
					dataSets.add(overlayLossDataSet);
				}
			}
			// All surveys' data sets replace the renderer's data in one call; with no surveys the
			// method returns before this line, so the previous data stay on screen.
			getRenderer().getDataSource().setDataSets(dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		}
	}
	
	public void actionPerformed(ActionEvent event)
	{
		// Base commands are handled first; the two commands below belong to this chart.
		super.actionPerformed(event);
		
		if("APPLY_NORMALIZATION".equalsIgnoreCase(event.getActionCommand()))
		{
			// Re-applying the current unit rebuilds the y title with the new normalization suffix
			// before the points are recomputed.
			this.setYScaleUnit(this.getYScaleUnit());
			this.update();
		}
		else if("SHOW_PROJECTION_DIALOG".equalsIgnoreCase(event.getActionCommand()))
		{
			showLossProjectionDialog();
		}
	}

	public void showLossProjectionDialog()
	{
		// The popup point is converted to data coordinates, and its x becomes the projection
		// position whatever the current x unit is.
		DoublePoint dataPoint = this.getCoordinateSystem().toData(popupMenuPoint);
		
		if(this instanceof DALELossChart)
		{
			DALESurvey newestSurvey = null;
			// Picks the newest survey by date; the strict comparison keeps the earlier array entry
			// on a tie, and an empty survey array leaves it null.
			for(DALESurvey currentSurvey : this.getSurveys())
			{
				if(newestSurvey == null) newestSurvey = currentSurvey;
				if(currentSurvey.getDate().compareTo(newestSurvey.getDate()) > 0) newestSurvey = currentSurvey;
			}
			// A window of 3.0 covers ±1.5 around the clicked x; the span 30×24×60×60×1000 =
			// 2,592,000,000 ms is thirty days, and the long literals keep the product from
			// overflowing int.
			DALELocationLossProjectionChart chart = new DALELocationLossProjectionChart(false, dataPoint.getX(), 3.0, 30l*24l*60l*60l*1000l);
			chart.setSurvey(newestSurvey);
			
			// The chart is wrapped in a panel sized 800×450 and shown in a new dialog that is not
			// tied to this chart's window.
			DALEChartPanel chartPanel = new DALEChartPanel(chart);
			chartPanel.setPreferredSize(new Dimension(800,450));
	
			JDialog projectionDialog = new JDialog();
			// The title joins the application title and version read from the application
			// properties.
			projectionDialog.setTitle(String.format("%1$s v%2$s : Projection", 
					ApplicationManager.getProperties().getProperty("application.title"), 
					ApplicationManager.getProperties().getProperty("application.version")));
			projectionDialog.setContentPane(chartPanel);
			projectionDialog.pack();
			projectionDialog.setLocationRelativeTo(this);
			projectionDialog.setVisible(true);
		}
	}

	public void showNormalizationDialog()
	{
		this.normalizationDialog.setLocationRelativeTo(this);
		this.normalizationDialog.setVisible(true);
	}
	
	public void setYScaleUnit(int index)
	{
		// The base call sets the unit first; the title it leaves is then extended with the active
		// normalization targets.
		super.setYScaleUnit(index); 

	    if(normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
		{
	    	// For example, time 2.0 with unit Hours and distance 1.0 with unit Feet append " (At
	    	// 2.0 Hours And 1.0 Feet)"; with neither normalization on, the title stays as the base
	    	// call set it.
	    	this.getYScale().setTitle(String.format("%1$s (At %2$.1f %3$s And %4$.1f %5$s)", this.getYScale().getTitle(), normalizationDialog.getTime(), normalizationDialog.getTimeUnit(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()));
		}
		else if(normalizationDialog.doTimeNormalize() && !normalizationDialog.doDistanceNormalize())
		{
			this.getYScale().setTitle(String.format("%1$s (At %2$.1f %3$s)", this.getYScale().getTitle(), normalizationDialog.getTime(), normalizationDialog.getTimeUnit()));
		}
		else if(!normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
		{
			this.getYScale().setTitle(String.format("%1$s (At %2$.1f %3$s)", this.getYScale().getTitle(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()));
		}
	}
}
