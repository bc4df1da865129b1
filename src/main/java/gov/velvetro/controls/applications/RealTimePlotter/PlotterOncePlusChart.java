package gov.velvetro.controls.applications.RealTimePlotter;

import cern.jdve.data.ShiftingDataSet;
import cern.jdve.scale.TimeStepsDefinition;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/*************************************************************************************************************************************************************************************************************
 **
 ** PlotterOncePlusChart.java
 ** 
 ** Works on a PlotterChart.  Contains the functionality used to plot trace data used in "Once Plus" mode of operation
 **
 ************************************************************************************************************************************************************************************************************/

public class PlotterOncePlusChart implements PlotCallback
{
	private static final long serialVersionUID = 1L;
	
	private CompoundFTPItem item;
	
	private PlotterChart chart;	
	
	private DecimalFormat normalDecimalFormat = new DecimalFormat("#0.00");
	private DecimalFormat scientificDecimalFormat = new DecimalFormat("0.##E0");
	
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public SimpleDateFormat timeFormatSmall = new SimpleDateFormat("HH:mm:ss.SSS");
	
	private double startTime;
	
	/**
	 * Indexed by trace number, so a chart holds at most four traces. plotData sets an entry and
	 * ChartUpdater clears it on its next tick.
	 */
	public Boolean[] eventRepaintFlags = {false, false, false, false}; //Initialize false for unless triggered for repaint
	
	public PlotterOncePlusChart(PlotterChart tempChart)
	{
		chart = tempChart;
		
		/*************************************************************************************************************************************************************************************************************
		 ** Define the timestep subdivisions for the x scale axis
		 **************************************************************************************************************************************************************************************************************/
		
		TimeStepsDefinition xDef = new TimeStepsDefinition();
		xDef.setSubStepUnit(3600000L);// change subdivisions to every 1 hour
		
		chart.getXScale().setStepsDefinition(xDef);
		
		/*************************************************************************************************************************************************************************************************************
		 ** Define and assign the shifting data sets for each trace on the chart
		 **************************************************************************************************************************************************************************************************************/
	
		for (int i = 0; i < chart.traceHashMaps.length; i++)
		{
			 // The buffer holds plotTimeRangeMax * plotFrequency points, truncated to int; for
			 // example 60 * 10 gives 600. The cast unboxes, so plotTimeRangeMax must be stored as
			 // a Double.
			 ShiftingDataSet dataSet = new ShiftingDataSet(chart.traceHashMaps[i].get("traceDevice").toString(), (int) (((double) chart.plotHashMap.get("plotTimeRangeMax")) *
					 Double.parseDouble(chart.plotHashMap.get("plotFrequency").toString())), true);	
			 dataSet.setUsingXValues(true);
			 
			 chart.getRenderer(i).setDataSet(dataSet);
			 chart.dataSets[i] = dataSet;
		}
		
		/*************************************************************************************************************************************************************************************************************
		 ** Define the classes needed to create a trace collection
		 **************************************************************************************************************************************************************************************************************/
		
		DaqUser user = null;
		
		try
		{
			// If this fails, user stays null and is still passed to the DaqJob below.
			user = (DaqUser) ApplicationManager.getDaqUser();
		}
		catch(Exception e) { e.printStackTrace(); RealTimePlotter.plotterLogger.warning("Message: " + e.toString()); }
		
		AcceleratorSource source = new AcceleratorSource();
		
		DaqJobControl jobControl = new DaqJobControl();
		
		OnceImmediateEvent event = new OnceImmediateEvent();
		
		// The sampling rate is the same plotFrequency used to size each data set buffer.
		FTPScope snapshot = new FTPScope(Double.parseDouble(chart.plotHashMap.get("plotFrequency").toString()));
		
		item = new CompoundFTPItem();
		
		GenericPlotDisposition disposition = new GenericPlotDisposition();
		
		// Every FTPRequest built with this disposition reports back through plotData.
		disposition.establishCallback(this);
		
		/*************************************************************************************************************************************************************************************************************
		 ** Assign the user selected traces to the trace collection item and assign the unit labels to the chart legend
		 **************************************************************************************************************************************************************************************************************/
		
		for (int i = 0; i < chart.traceHashMaps.length; i++)
		{
			try
			{
				FTPRequest ftpTrace = new FTPRequest(chart.traceHashMaps[i].get("traceDevice").toString(), null, snapshot, disposition);
				item.addCompoundFTPItem(ftpTrace); //add the trace to the trace collection item
				
				// get(i) matches trace i only while every earlier add succeeded. plotData relies
				// on the same ordering.
				WhatDaq device = ((FTPRequest) item.getPlotRequests().get(i)).getDevice(); //get the unit label that corresponds to the trace
				
				// Column 3 of the legend holds units and column 2 holds the latest value.
				chart.plotterLegendTable.setValueAt(" " + device.getUnitsString(null).trim(), i, 3); //add the unit label to the legend table in the chart layered pane
			}
			catch (Exception ex) { ex.printStackTrace(); RealTimePlotter.plotterLogger.warning("Message: " + ex.toString());}
		}
		
		/*************************************************************************************************************************************************************************************************************
		 ** Create the trace collection with the user selected traces
		 **************************************************************************************************************************************************************************************************************/
		
		try
		{
			chart.daqJob = new DaqJob(source, new GenericPlotDisposition(), item, event, user, jobControl);
			chart.daqJob.start();
		}
		catch(Exception e) {e.printStackTrace(); RealTimePlotter.plotterLogger.warning("Message: " + e.toString());}
		
		/*************************************************************************************************************************************************************************************************************
		 ** Initialize the ChartUpdater
		 **************************************************************************************************************************************************************************************************************/
	
		ChartUpdater chartUpdater = new ChartUpdater();
		
		Timer timer = new Timer();
		// The first run comes after 1 s, then every 500 ms, on the Timer's own thread.
		timer.schedule(chartUpdater, 1000, 500);
		// Kept on the chart so the timer can be cancelled there.
		chart.updateTimer = timer;
	}
	
	/*************************************************************************************************************************************************************************************************************
	 ** Updates the scale tag labels and repaints the chart if need be
	 **************************************************************************************************************************************************************************************************************/
	
	private class ChartUpdater extends TimerTask
	{
		/**
		 * These fields persist between runs. xMin and xRange keep their last values when no trace
		 * has data.
		 */
		private double yValue, yMax, yMin, yRange;
		private int yCount;
	
		private double xRange, xMax, xMin;
		
		public void run() 
		{
			if (!chart.pausePlot)
			{
				// Counting down leaves yCount holding trace 0's count. The window shift below
				// pairs it with dataSets[0].
				for (int i = (chart.dataSets.length - 1); i >= 0; i--)
				{
					yCount = chart.dataSets[i].getDataCount();
					
					if (chart.dataSets[i].getDataCount() > 0)
					{
						//Getting the current y value for the trace 
						
						yValue = chart.dataSets[i].getY(chart.dataSets[i].getDataCount() - 1);
						
						//Gets relevant information about the y scale
						
						yMax = chart.getYScale(i).getAxis().getVisibleRange().getMax();
						// The five tag labels step a quarter of the range down from yMax. For
						// example, yMax 10 and range 8 give 10, 8, 6, 4, 2.
						yMin = chart.getYScale(i).getAxis().getVisibleRange().getMin();
						yRange = chart.getYScale(i).getAxis().getVisibleRange().getLength();
						
						//Gets relevant information about the x scale
						 
						xMax = chart.getXScale().getAxis().getVisibleRange().getMax();
						xMin = chart.getXScale().getAxis().getVisibleRange().getMin();
						xRange = chart.getXScale().getAxis().getVisibleRange().getLength();
						
						/*************************************************************************************************************************************************************************************************************
						 ** Checking if elements of each trace have a data point that is outside of the visible range
						 **************************************************************************************************************************************************************************************************************/
						
						if(eventRepaintFlags[i] == true)
						{
							eventRepaintFlags[i] = false;//reset the repaint flag for each trace
							chart.setRedrawAll(true); //Repaints the chart in which case all traces will be shown in their entirety
						}
						
						/*************************************************************************************************************************************************************************************************************
						 ** Updates the y-axis tag labels
						 **************************************************************************************************************************************************************************************************************/
						
						for (int yConvert = 0; yConvert < 5; yConvert++) 
						{	
			       			if (yMax - yConvert*(yRange*.25) >= 0) //Positive
			       			{
			       				// Values from 0.01 up to 100000, and exactly 0, use "#0.00".
			       				// Anything else uses "0.##E0", so 0.005 shows as 5E-3 and 250000
			       				// as 2.5E5.
			       				if (yMax - yConvert*(yRange*.25) >= .01 && yMax - yConvert*(yRange*.25) < 100000 || yMax - yConvert*(yRange*.25) == 0) //Normal format
			       				{
			       					chart.layeredPane.plotterYScaleLabels[yConvert][i].setText("  " + normalDecimalFormat.format( yMax - yConvert*(yRange*.25)));
			       				}
			       				else //Scientific format
			       				{
			       					chart.layeredPane.plotterYScaleLabels[yConvert][i].setText("  " + scientificDecimalFormat.format( yMax - yConvert*(yRange*.25)));
			       				}
			       			}
			       			else //Negative
			       			{
			       				// This mirrors the positive rule, so -0.005 shows as -5E-3.
			       				if (yMax - yConvert*(yRange*.25) <= -.01 && yMax - yConvert*(yRange*.25) > -100000) //Normal format
			       				{
			       					chart.layeredPane.plotterYScaleLabels[yConvert][i].setText("  " + normalDecimalFormat.format( yMax - yConvert*(yRange*.25)));
			       				}
			       				else //Scientific format
			       				{
			       					chart.layeredPane.plotterYScaleLabels[yConvert][i].setText("  " + scientificDecimalFormat.format( yMax - yConvert*(yRange*.25)));
			       				}
			       			}	
						}
						
		       			/*************************************************************************************************************************************************************************************************************
		      			 ** Updates the chart legend panel with the y values
		      			 **************************************************************************************************************************************************************************************************************/
		       			
						if (yValue >= 0) //Positive
		       			{
		       				if (yValue >= .01 && yValue < 100000 || yValue == 0) //Normal format
		       				{
		       					chart.plotterLegendTable.setValueAt(" " + normalDecimalFormat.format( yValue), i, 2);
		       				}
		       				else //Scientific format
		       				{
		       					chart.plotterLegendTable.setValueAt(" " + scientificDecimalFormat.format( yValue), i, 2);
		       				}
		       			}
		       			else //Negative
		       			{
		       				if (yValue <= -.01 && yValue > -100000) //Normal format
		       				{
		       					chart.plotterLegendTable.setValueAt(" " + normalDecimalFormat.format( yValue), i, 2);
		       				}
		       				else //Scientific format
		       				{
		       					chart.plotterLegendTable.setValueAt(" " + scientificDecimalFormat.format( yValue), i, 2);
		       				}
		       			}
					}
				}	
					/*************************************************************************************************************************************************************************************************************
					 ** Updates the x-axis tag labels
					 **************************************************************************************************************************************************************************************************************/
					
				for (int i = 0; i < 5; i++) //5 is the number of labels on the x axis
				{
					// The axis values are milliseconds, which DateFormat formats as a Date when
					// given a Number. Windows of 5000 ms or less add fractional seconds.
					if (xRange > 5000) //if time range is greater than 5 seconds
					{
						if (i == 0) //first label
						{
							chart.layeredPane.plotterXScaleLabels[i].setText(" "  + timeFormat.format(xMin)); //Slight offset needed for the first tag so the full time stamp fits
						}
						else
						{
							// Labels sit a quarter of the window apart. For example, a 60000 ms
							// window puts them every 15000 ms.
							chart.layeredPane.plotterXScaleLabels[i].setText(timeFormat.format(xMin + i*(xRange*.25)));
						}
					}
					else
					{
						if (i == 0) //first label
						{
							chart.layeredPane.plotterXScaleLabels[i].setText(" "  + timeFormatSmall.format(xMin)); //Slight offset needed for the first tag so the full time stamp fits
						}
						else
						{
							chart.layeredPane.plotterXScaleLabels[i].setText(timeFormatSmall.format(xMin + i*(xRange*.25)));
						}
					}
				}
			}
			
            // This check runs outside the pause test. When trace 0's newest x reaches the axis
            // maximum, the full range slides forward by a quarter. For example, 0 to 60000 becomes
            // 15000 to 75000.
            if((yCount > 0) && (chart.dataSets[0].getX(chart.dataSets[0].getDataCount() - 1) >= chart.getXAxis().getMax()))  
            { 
            	chart.getXAxis().setRange(chart.getXAxis().getMin() + (chart.getXAxis().getRange().getLength()*.25), chart.getXAxis().getMax() + (chart.getXAxis().getRange().getLength()*.25)); 
	            	
	            if(!chart.pausePlot)
	            {
	            	// While paused, only the full range moves, and the visible range the user is
	            	// viewing stays put.
	            	chart.getXAxis().setVisibleRange(chart.getXAxis().getMin(), chart.getXAxis().getMax());
	            }
	            
	            // Auto ranging is turned off so it cannot undo the manual shift.
	            chart.getXAxis().setAutoRange(false);
	            chart.getXAxis().setAutoVisibleRange(false); //This allows you to manually set a range for the visible data 
		    }
		}
	}
	
	/*************************************************************************************************************************************************************************************************************
	 ** Gets the requested data from FTP and plots it on the chart
	 **************************************************************************************************************************************************************************************************************/
	
	public void plotData(Object request, Date schedRequestTime, CollectionContext reply, int status,
			int numPnts, long[] timeStamps, short[] rawYValues, double[] calY)
	{
		try
		{
			// Only status 0 is plotted. Callbacks that arrive after the job ends are dropped.
			if (status == 0 && chart.daqJob.stillExists())
			{
				int deviceNumberInHashMapArray = 0;
				
				WhatDaq device = ((FTPRequest) request).getDevice();
				
				for (int i = 0; i < chart.dataSets.length; i++) 
				{
					//Cross compares the devices requested with those on the chart to determine what data set to plot to
					
					if (((FTPRequest) item.getPlotRequests().get(i)).getDevice() == device)
					{	
						deviceNumberInHashMapArray = i;
						break;
					}
					else if (((FTPRequest) item.getPlotRequests().get(i)).getDevice() != device && i == chart.dataSets.length - 1)
					{
						System.out.println("OncePlusChart: Device doesn't match!");
					}
				}
				
				//Scaling the time stamps down by 1000 for the chart's time axis
				
				double[] times = new double[numPnts];
				calY = Arrays.copyOf(calY, numPnts);
				
				// Only the first numPnts entries are converted. timeStamps and calY must each hold
				// at least numPnts values.
				for (int i = 0; i < numPnts; i++)
				{
					times[i] = timeStamps[i] / 1000.0; //converting timestamps to the graph's time format
				}
				
				/*************************************************************************************************************************************************************************************************************
				 ** Repaints the chart if any data point of a given trace lies outside the visible range
				 **************************************************************************************************************************************************************************************************************/
				
				if (chart.getYScale(deviceNumberInHashMapArray).getAxis().isAutoVisibleRange())
				{
					// Any point at or beyond the y axis limits marks the trace for a full redraw.
					// This applies only while that axis auto-fits its visible range.
					for (int i = 0; i < numPnts; i++)
					{
						if (calY[i] >= chart.getYScale(deviceNumberInHashMapArray).getAxis().getMax() || calY[i] <= chart.getYScale(deviceNumberInHashMapArray).getAxis().getMin())
						{
							eventRepaintFlags[deviceNumberInHashMapArray] = true;
						}
					}
				}
				
				/*************************************************************************************************************************************************************************************************************
				 ** Trace data is added to the data sets and plotted on the chart
				 **************************************************************************************************************************************************************************************************************/
				
				if((chart.dataSets[deviceNumberInHashMapArray].getDataCount() == 0))
				{
					// A trace's first batch anchors the x window at its first timestamp. With
					// plotTimeRangeMax 60, the window spans startTime to startTime + 60000. This
					// runs for whichever trace is still empty, so a later trace's first batch
					// re-anchors the window.
					startTime = times[0]; 
					chart.getXAxis().setRange(startTime, startTime + ((double) chart.plotHashMap.get("plotTimeRangeMax") * 1000));
					chart.getXAxis().setVisibleRange(startTime, startTime + ((double) chart.plotHashMap.get("plotTimeRangeMax") * 1000));
					chart.getXAxis().setAutoRange(false);
					chart.getXAxis().setAutoVisibleRange(false);
					chart.dataSets[deviceNumberInHashMapArray].add(times, calY);
				}
				else if ((chart.dataSets[deviceNumberInHashMapArray].getDataCount() >= 1))
				{			
					chart.dataSets[deviceNumberInHashMapArray].add(times, calY);
				}
			}
			else 
			{
				if (status != 0)
				{
					// The status is printed in hex.
					System.out.println(Integer.toHexString(status));
					RealTimePlotter.plotterLogger.warning("Message: " + Integer.toHexString(status));
				}
				else if(chart.daqJob.stillExists() == false)
				{
					System.out.println("Jobs don't match up!");
				}
			}
				
		}
		catch (AcnetException e) {e.printStackTrace();}
	}
}
