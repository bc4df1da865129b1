/*
 * Builds a JFreeChart time-series chart of up to ten named devices and fills it once, at
 * construction, from two sources: each device's logged history from a logger retrieval event and
 * its current reading from a data event. initPlot creates one TimeSeries per non-null name in the
 * first ten slots and lays out the chart. plotData then adds points to those same series, so it
 * must run after initPlot or it would hit null series. Nothing in this class adds points after
 * construction.
 */
package gov.velvetro.controls.applications.Booster.HumidityTracker;

import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsLogger.LoggerDevice;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsLogger.LoggerDeviceList;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class HumidityTrackerPlotPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private DataEvent readingEvent;
	private ControlsDeviceList readingList;
	private ControlsDevice readDevice;
	private LoggerRetrievalEvent loggerEvent;
	private LoggerDeviceList loggerList;
	private LoggerDevice logDevice;
	private String[] deviceList;
	/**
	 * Ten slots: devices past index 9 get no series and are skipped by both loops, and a null name
	 * leaves its slot null.
	 */
	private TimeSeries[] series = {null, null, null, null, null, null, null, null, null, null};
	
	/**
	 * This is the only constructor. It builds the chart and plots the logged
	 *    history and the current reading of each named device.
	 */
	public HumidityTrackerPlotPanel(String[] list, LoggerDeviceList logList,
			LoggerRetrievalEvent logEvent, ControlsDeviceList deviceList,
			DataEvent event)
	{
		super(new BorderLayout());		
		// The panel keeps its own copy of the name array, so later changes to the caller's array
		// cannot shift which series a name belongs to.
		this.deviceList = list.clone();
		this.loggerList = logList;
		this.loggerEvent = logEvent;
		this.readingList = deviceList;
		this.readingEvent = event;
		initPlot();
		plotData();
	}
		
	//plot initialization
	private void initPlot() {
		//have to define some graphic stuff in order for JFreeChart to be happy
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for ( int j = 0; j < deviceList.length; j++) {
			if ((j < series.length) && (deviceList[j] != null)) {
				series[j] = new TimeSeries(deviceList[j], Millisecond.class);
				dataset.addSeries(series[j]);
			}
		}
		DateAxis domainAxis = new DateAxis("Time");
		NumberAxis rangeAxis = new NumberAxis("Temperature / Humidity");
		StandardXYItemRenderer renderer = new StandardXYItemRenderer();
		XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
		plot.setBackgroundPaint(Color.black);
		domainAxis.setDateFormatOverride(new SimpleDateFormat("MM/dd/yy HH:mm"));
		domainAxis.setAutoRange(true);
		// Leaves 1% of the time range as padding on each side of the plotted data.
		domainAxis.setLowerMargin(0.01);
		domainAxis.setUpperMargin(0.01);
		domainAxis.setTickLabelsVisible(true);
		// The value axis fits the data instead of stretching down to zero.
		rangeAxis.setAutoRangeIncludesZero(false);
		renderer.setBaseShapesVisible(true);
		renderer.setShapesFilled(true);
		JFreeChart chart = new JFreeChart(
				"Booster Tunnel Temperature & Humidity", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		chart.setBackgroundPaint(Color.lightGray);
		ChartPanel cPanel = new ChartPanel(chart, true);
		cPanel.setDoubleBuffered(false);
		// With BorderLayout, add without a constraint puts the chart in the center.
		add(cPanel);
	}
	
	// get the data we want to display and stuff it into the ChartPanel
	private void plotData() {
		for ( int i = 0; i < deviceList.length; i++) {
			if ((i < series.length) && (deviceList[i] != null)) {
				logDevice = loggerList.getDevice(deviceList[i]);
				// A device with no logged values for this event is still given its current reading
				// below.
				if (logDevice.hasTimeValue(loggerEvent)) {
					long[] tempTime = (long[])logDevice.getLoggerTime(loggerEvent);
					double[] tempValue = (double[])logDevice.getLoggerValue(loggerEvent);
					for (int j = 0; j < tempValue.length; j++) {
						// Logger times are divided by 1000 before use as Date milliseconds, e.g. a
						// logger time of 5,000,000 becomes Date(5,000).
						Date tempDate = new Date((tempTime[j]/1000));
						// TimeSeries keeps items ordered by period and rejects a second value for
						// the same millisecond with a SeriesException, so two samples within one
						// millisecond end the plotting with that exception.
						series[i].add(new Millisecond(tempDate), tempValue[j]);
					}
				}
				readDevice = readingList.getDevice(deviceList[i]);
                Date devicetimestamp = readDevice.getDeviceTimeStamp(readingEvent);
                // The reading is converted through its string form, so a reading whose text is not
                // a number throws NumberFormatException.
                Double dReading = new Double(
                		readDevice.getDeviceReading(readingEvent).toString());
                // If this timestamp falls on the same millisecond as a logged point, add throws as
                // described above.
                series[i].add(new Millisecond(devicetimestamp), dReading.doubleValue());				
			}
		}
	}
}
