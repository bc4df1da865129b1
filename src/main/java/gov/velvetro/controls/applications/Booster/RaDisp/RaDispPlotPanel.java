/*
 * Draws a bar chart of radiation monitor readings, one bar per device, refreshed by a Swing timer.
 * Construction builds the chart, registers a fixed table of devices and creates the data
 * acquisition from the stored reading time. startReading starts both the acquisition and the
 * timer; each start after the first rereads the reading time and plot settings from
 * ApplicationParameters. On each tick the timer copies any new device reading into the dataset,
 * which redraws the chart.
 */
package gov.velvetro.controls.applications.Booster.RaDisp;

import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings.DeviceReadings;
import gov.velvetro.controls.daq.events.DataEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;

public class RaDispPlotPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/*
	 * SECONDS multiplier to convert seconds to milliseconds
	 */
	private static double SECONDS = 1000;

	// Timer that copies new device readings into the dataset
	private DataGenerator dataGenerator=new DataGenerator();

	/*
	 * Application properties;
	 */
	private boolean initialization;
	/**
	 * In milliseconds; a stored 2.5 seconds becomes 2500. It is still 0 when the dataGenerator
	 * field initializer runs.
	 */
	private int readingTime;
	private double maxPlotLimit;
	private boolean logPlot;
	/**
	 * Its getters are called without an isDefined check, so the application manager must already
	 * be initialized, as RaDisp.main does before building the panel.
	 */
	private ApplicationParameters appParameters = new ApplicationParameters();

	//JFreeChart objects;
	private DefaultCategoryDataset dataset;
	private CategoryPlot plot;
	private ValueAxis axis;
	private LogarithmicAxis logAxis;

	private ControlsDeviceList controlsList;
	private DataEvent readingEvent;
	private DeviceReadings deviceReadings;

	/*
	 * Constructor
	 */
	public RaDispPlotPanel()
	{
		super(new BorderLayout());
		// initPlot applies the plot settings and initReading the reading time; setting the flag
		// last lets the first startReading skip reloading values just read.
		initPlot();
		initReading();
		initialization = true;
	}
	
	private void initPlot()
	{
		// create a dataset...
		dataset = new DefaultCategoryDataset();

		// Create Plot
		JFreeChart chart = ChartFactory.createBarChart(
				"Booster RAD Monitors",      	// chart title
				null,                               // domain axis label
				"loss in mRem",                    	// Y-axis label
				dataset,                            // data
				PlotOrientation.VERTICAL,           // orientation
				false,                              // include legend
				false,                              // tooltips?
				false                               // URLs?
		);

		plot = chart.getCategoryPlot();
		axis = plot.getRangeAxis();
		// Created once so setPlotParameters can switch between it and the chart's linear axis,
		// which is kept in axis.
		logAxis=new LogarithmicAxis("loss in mRem");
		// Vertical labels with no outer margins let all device categories fit across the width.
		plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		plot.getDomainAxis().setTickLabelInsets(new RectangleInsets(8,2,2,2));
		plot.getDomainAxis().setLowerMargin(0);
		plot.getDomainAxis().setUpperMargin(0);


		// set the bar and background colors for the chart...
		plot.getRenderer().setSeriesPaint(0,Color.yellow);
		plot.setBackgroundPaint(Color.black);
		chart.setBackgroundPaint(Color.lightGray);

		// create and add the chart panel...
		ChartPanel panel = new ChartPanel(chart,true);
		panel.setDoubleBuffered(false);
		this.add(panel);
		setPlotParameters();
	}

	private void initReading()
	{
		String[][] deviceNames={ 
				{"G:RA0238","Long  O1"},
				{"G:RA0239","Short O1"},
				{"G:RA0240","Long  O2"},
				{"G:RA0241","Short O2"},
				{"G:RA0242","Long  O3"},
				{"G:RA0243","Short O3"},
				{"G:RA0244","Long  O4"},
				{"G:RA0245","Short O4"},
				{"G:RA0246","Long  O5"},
				{"G:RA0247","Short O5"},
				{"G:RA0248","Long  O6"},
				{"G:RA0249","Short O6"},
				{"G:RA0192","Long  O7"},
				{"G:RA0193","Short O7"},
				{"G:RA0194","Long  O8"},
				{"G:RA0195","Short O8"},
				{"G:RA0196","Long  O9"},
				{"G:RA0197","Short O9"},
				{"G:RA0198","Long  10"},
				{"G:RA0199","Short 10"},
				{"G:RA0200","Long  11"},
				{"G:RA0201","Short 11"},
				{"G:RA0202","Long  12"},
				{"G:RA0203","Short 12"},
				{"G:RA0209","Long  13"},
				{"G:RA0210","Short 13"},
				{"G:RA0211","Long  14"},
				{"G:RA0212","Short 14"},
				{"G:RA0213","Long  15"},
				{"G:RA0214","Short 15"},
				{"G:RA0215","Long  16"},
				{"G:RA0216","Short 16"},
				{"G:RA0217","Long  17"},
				{"G:RA0218","Short 17"},
				{"G:RA0224","Long  18"},
				{"G:RA0225","Short 18"},
				{"G:RA0226","Long  19"},
				{"G:RA0227","Short 19"},
				{"G:RA0228","Long  20"},
				{"G:RA0229","Short 20"},
				{"G:RA0230","Long  21"},
				{"G:RA0231","Short 21"},
				{"G:RA0232","Long  22"},
				{"G:RA0233","Short 22"},
				{"G:RA0234","Long  23"},
				{"G:RA0235","Short 23"},
				{"G:RA0236","Long  24"},
				{"G:RA0237","Short 24"},
				{"G:RA0219","8GeV L13"},
				{"G:RA0250"," MI8 #1 "},
				{"G:RA0251"," MI8 #2 "},
				{"G:RA0252"," MI8 #3 "},
				};
		// Each row pairs a device name with its display label; the label becomes the bar's
		// category.
		controlsList=new ControlsDeviceList();
		for(int i=0;i<deviceNames.length;i++)
			controlsList.putDevice(deviceNames[i][0], deviceNames[i][1]);
		// Creates readingEvent and deviceReadings, which startReading and the timer use.
		setReadingTime();
	}

	/*
	 * Start reading and plotting device data;
	 */
	public void startReading()
	{
		// After a stop, the acquisition is rebuilt with the current reading time and the axis
		// settings are reapplied, so changes from the settings dialog take effect.
		if(!initialization)
		{
			setReadingTime();
			setPlotParameters();
		}
		else
		{
			initialization=false;
		}
		deviceReadings.startDaq();
		// The timer's first tick comes one second after start.
		dataGenerator.start();
	}	

	/*
	 * Stop reading and plotting device data;
	 */
	public void stopReading()
	{
		deviceReadings.stopDaq();
		dataGenerator.stop();
	}

	/*
	 * Read reading time from the application properties file;
	 * Set up new DataEvent;
	 */
	public void setReadingTime()
	{
		// Fractions of a millisecond are dropped by the int cast, so 0.0005 seconds gives 0.
		readingTime=(int) (appParameters.getParameterReadingTime()*SECONDS);  
		readingEvent=DeviceReadings.getDataEvent("p,"+readingTime+",true");
		deviceReadings=new DeviceReadings(controlsList, readingEvent);
		// Timer ticks follow the acquisition period.
		dataGenerator.setDelay(readingTime);
	}

	/*
	 * Read plot parameters from the application properties;
	 * Set up plot parameters;
	 */
	public void setPlotParameters()
	{
		maxPlotLimit=appParameters.getParameterMaxPlotLimit();
		logPlot=appParameters.getParameterLogPlot();
		if(logPlot)
			plot.setRangeAxis(logAxis);
		else
			plot.setRangeAxis(axis);
		// Applied after the axis swap, so the ceiling is set on whichever axis is active; setting
		// a bound also switches off auto-ranging.
		plot.getRangeAxis().setUpperBound(maxPlotLimit);
	}

	class DataGenerator extends Timer implements ActionListener {

		private static final long serialVersionUID = 1L;
        ControlsDevice device;
		DataGenerator()
		{
			// readingTime is still 0 here; setReadingTime sets the real delay through setDelay.
			super(readingTime,null);
			setInitialDelay((int)RaDispPlotPanel.SECONDS);
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event)
		{
			for(Iterator devicesIterator=controlsList.iterator();devicesIterator.hasNext();)
			{
	            Map.Entry entry=(Map.Entry)devicesIterator.next();
	            device=(ControlsDevice)entry.getValue();
	            // Devices with no new reading for this event keep their previous bar value.
	            if(device.hasNewDeviceReading(readingEvent))
	            {            	
	            	// The reading is parsed from its string form, so it must print as a number;
	            	// using the device label as the column replaces that bar's value, adding the
	            	// column on first use.
	            	dataset.setValue(new Double(device.getDeviceReading(readingEvent).toString()).doubleValue(),"",device.getDeviceAppSpecificDesc());
	            }
			}
		}
	} 
}
