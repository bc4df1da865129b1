/*
 * Rebuilds a permit chart on each update: it clears the panel, adds a centered title and a
 * right-aligned update time, then builds a chart with a time axis and a two-level Tripped/Ready
 * axis. For each logger request, a red boolean renderer is added and a blocking logger job is run;
 * its callback pulls one bit out of each logged value, plots it and records how long each trip
 * lasted. Once that job completes, the callback's statistic getters feed a text annotation. Those
 * getters share the callback's trip list and close a trip still open at the last sample, so they
 * are only read after the job has finished.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.renderer.BooleanChartRenderer;
import cern.jdve.scale.CategoryStepsDefinition;
import cern.jdve.scale.TimeStepsDefinition;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.webapps.MICharts.MIChartsChartFactory;
import gov.velvetro.controls.webapps.MICharts.MIChartsDataLoggerRequest;
import gov.velvetro.controls.webapps.MICharts.MIChartsNoHeaderLegend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;

/**
 * The <code>MIChartsPermitLineChartThread</code> class builds the Chart
 * component of a <code>ChartPanel</code> for a permit chart.
 */
public class MIChartsPermitLineChartThread extends MIChartsChartThread
{

	private static final Logger logger = Logger.getLogger(MIChartsPermitLineChartThread.class.getName());

	/**
	 * A <code>MIChartsPermitLineChartThread</code> has several queries to the
	 * data logger to use as data for the chart.
	 */
	private MIChartsDataLoggerRequest[] dataLoggerRequests;

	/**
	 * Stores the request array as given; a null array yields a chart with axes but no data
	 * renderers.
	 */
	public MIChartsPermitLineChartThread(String chartName, String chartTitle, int[] position, int[] size,
			int[] chartMargins, Boolean backgroundColor, Dimension padding, String chartPage, Long chartTimeSpan,
			MIChartsDataLoggerRequest[] dataLoggerRequests)
	{
		super(chartName, chartTitle, position, size, chartMargins, backgroundColor, padding, chartPage, chartTimeSpan);

		this.dataLoggerRequests = dataLoggerRequests;
	}

	public MIChartsPermitLineChartThread(String chartName, String chartTitle, Dimension padding, String chartPage,
			Long chartTimeSpan, MIChartsDataLoggerRequest[] dataLoggerRequests)
	{
		// Leaves position, size and margins null and the background flag false, deferring to how
		// the superclass treats them.
		this(chartName, chartTitle, null, null, null, false, padding, chartPage, chartTimeSpan, dataLoggerRequests);
	}

	/**
	 * Adds/updates all of the current <code>Chart</code> data
	 * 
	 * @throws Error
	 * @throws Exception
	 */
	@Override
	protected void updateChart() throws Exception, Error
	{
		logger.log(Level.INFO, "Updating chart...");

		// Clears the labels and chart from the previous update so repeated updates do not stack
		// components on the panel.
		getChartPanel().removeAll();

		Date currentDate = new Date();
		Date startDate = new Date(currentDate.getTime() - chartTimeSpan);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");

		// The difference equals chartTimeSpan in milliseconds: over one hour and up to seven days
		// drops the year, over one hour and up to one day shows only hours and minutes, and one
		// hour or less adds seconds. For example a 7,200,000 ms span picks "HH:mm", while spans
		// over seven days keep the full default format.
		if (((currentDate.getTime() - startDate.getTime()) <= 604800000)
				&& ((currentDate.getTime() - startDate.getTime()) > 86400000))
			dateFormat = new SimpleDateFormat("MM/dd HH:mm");
		else if (((currentDate.getTime() - startDate.getTime()) <= 86400000) && ((currentDate.getTime() - startDate.getTime()) > 3600000))
			dateFormat = new SimpleDateFormat("HH:mm");
		else if ((currentDate.getTime() - startDate.getTime()) <= 3600000) dateFormat = new SimpleDateFormat("HH:mm:ss");

		// add title to chartPanel
		JLabel chartTitleLabel = new JLabel(chartTitle);
		chartTitleLabel.setVerticalAlignment(JLabel.CENTER);
		chartTitleLabel.setHorizontalAlignment(JLabel.CENTER);
		chartTitleLabel.setOpaque(false);
		chartTitleLabel.setForeground(Color.BLACK);
		chartTitleLabel.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 16.0f));
		// The title's 35 pixel height is also subtracted from the chart height and used as the
		// chart's vertical offset below.
		chartTitleLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
		getChartPanel().add(chartTitleLabel, new Point(0, 0));

		// add last update time to chartPanel
		JLabel chartLastUpdateTimeLabel = new JLabel(
				String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", currentDate));
		chartLastUpdateTimeLabel.setVerticalAlignment(JLabel.CENTER);
		chartLastUpdateTimeLabel.setHorizontalAlignment(JLabel.RIGHT);
		chartLastUpdateTimeLabel.setOpaque(false);
		chartLastUpdateTimeLabel.setForeground(Color.BLACK);
		chartLastUpdateTimeLabel.setFont(MIChartsChartFactory.getFont().deriveFont(12.0f));
		chartLastUpdateTimeLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
		chartLastUpdateTimeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
		// Both labels sit at the origin in the same 35 pixel band; the right alignment plus a 25
		// pixel right border keeps the timestamp clear of the centered title.
		getChartPanel().add(chartLastUpdateTimeLabel, new Point(0, 0));

		// create and add chart to chartPanel
		Chart chart = new Chart();
		// Kept adjusting while axes, legend and renderers are configured, and released only after
		// every request has been loaded.
		chart.setAdjusting(true);

		TimeStepsDefinition timeSteps = new TimeStepsDefinition();
		timeSteps.setDateFormat(dateFormat);

		// Fills the panel below the title label, matching the offset the chart is added at.
		chart.setSize(new Dimension(getChartPanel().getSize().width, getChartPanel().getSize().height
				- chartTitleLabel.getSize().height));
		chart.setFont(MIChartsChartFactory.getFont());

		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setDoubleBuffered(false);

		chart.addYAxis(true, false);

		chart.getXScale().setTitle("Date");
		chart.getXScale().setStepsDefinition(timeSteps);
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 12.0f));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 12.0f));

		// The axis is in epoch milliseconds, the same units the callback produces by dividing
		// logger timestamps by 1000.
		chart.getXAxis().setRange(startDate.getTime(), currentDate.getTime());

		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);

		CategoryStepsDefinition definition = new CategoryStepsDefinition() {
			@Override
			public String computeLabel(double value)
			{
				// Only a value of exactly zero reads as Tripped; every other tick value is labeled
				// Ready.
				if (value == 0)
					return "Tripped";
				else
					return "Ready";
			}
		};

		definition.setStepBetweenCategory(false);
		// Category order follows the bit values, index 0 for Tripped and 1 for Ready.
		definition.setCategoryNames(new String[] { "Tripped", "Ready" });

		chart.getYScale(0).setTitle("Permit");
		chart.getYScale(0).setStepUnit(1.0, 0.0);
		chart.getYScale(0).setCategory(true);
		chart.getYScale(0).setStepsDefinition(definition);
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 12.0f));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 12.0f));

		// A half-step margin on each side keeps the 0 and 1 levels off the plot edges.
		chart.getYAxis(0).setRange(-0.5, 1.5);
		chart.getYAxis(0).setAutoVisibleRange(true);

		chart.getYGrid(0).setDrawOrder(2);
		chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);
		chart.getYGrid(0).setVisible(false);

		chart.getArea().setMargins(new Insets(5, 85, 50, 25));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));

		MIChartsNoHeaderLegend legend = new MIChartsNoHeaderLegend();
		legend.setFont(MIChartsChartFactory.getMonoFont().deriveFont(12.0f));
		legend.setSymbolSize(10);
		chart.setLegend(legend, "Floating");
		chart.setLegendVisible(true);

		if (dataLoggerRequests != null)
		{
			// Each request gets its own renderer on the first Y axis, all drawn in the same red
			// style.
			for (int rendererIndex = 0; rendererIndex < dataLoggerRequests.length; rendererIndex++)
			{
				BooleanChartRenderer chartRenderer = new BooleanChartRenderer();

				// The data set starts named after the device; addDataLoggerData replaces this with
				// a longer name including logger, event and bit.
				chartRenderer.setDataSet(new DefaultDataSet(dataLoggerRequests[rendererIndex].getDevice()));
				chartRenderer.setStyle(0, new Style(new BasicStroke(1.5f), Color.RED, Color.RED));

				chart.addRenderer(0, chartRenderer);

				// Passes the index of the renderer just added; the call blocks until that
				// request's job finishes, so requests load one after another.
				addDataLoggerData(chart, chart.getRenderersCount() - 1, 0, dataLoggerRequests[rendererIndex], startDate,
						currentDate);
			}
		}

		chart.setAdjusting(false);

		getChartPanel().add(chart, new Point(0, chartTitleLabel.getSize().height));

		// Called only after the new chart is on the panel.
		super.updateChart();
	}

	/**
	 * Fills in a <code>Chart</code>'s renderer's DataSet with data from the data
	 * logger
	 * 
	 * @param chart
	 *           <code>Chart</code> containing the renderer
	 * @param rendererIndex
	 *           index of the renderer
	 * @param dataSetIndex
	 *           index of the DataSet
	 * @param request
	 *           <code>MIChartsDataLoggerRequest</code> to be queried for the data
	 * @param startDate
	 *           <code>Chart</code> start <code>Date</code>
	 * @param endDate
	 *           <code>Chart</code> end <code>Date</code>
	 * @throws Exception
	 * @throws Error
	 */
	private void addDataLoggerData(Chart chart, Integer rendererIndex, Integer dataSetIndex, MIChartsDataLoggerRequest request,
			Date startDate, Date endDate) throws Exception, Error
	{
		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex))
				.setName(String.format("%1$S (%2$s %3$S Bit %4$d)", request.getDevice(), request.getLogger(), request.getEvent(),
						request.getBitIndex()));

		// The request keeps the window because the callback's percentage getter reads these dates
		// back.
		request.setStartDate(startDate);
		request.setEndDate(endDate);

		DaqUser user = null;
		// Uses the application's DAQ user when the framework is running, otherwise a standalone
		// user.
		if (ApplicationManager.isInitialized())
			user = (DaqUser) ApplicationManager.getDaqUser(true);
		else
			user = new DaqUser("MIChartsChartFactory");

		DataLoggerSource dataLoggerSource = new DataLoggerSource(request.getLogger());
		// The callback writes points straight into the renderer's data set identified by these
		// indexes.
		DataLoggerCallback dataLoggerCallback = new DataLoggerCallback(chart, rendererIndex, dataSetIndex, request);
		DelegatingCallbackDisposition dataLoggerDisposition = new DelegatingCallbackDisposition(dataLoggerCallback);
		DataLoggerPlotRequest dataLoggerPlotRequest = new DataLoggerPlotRequest(request.getDevice(), null);
		DaqJobControl dataLoggerJobControl = new DaqJobControl(dataLoggerCallback, null, null, true);
		LoggerRetrievalEvent dataLoggerRetrievalEvent = new LoggerRetrievalEvent(startDate, endDate, false, 0, 0, 0, -1, request.getEvent().toString());

		DataLoggerRetrievalItem dataLoggerRetrievalItem = new DataLoggerRetrievalItem();
		dataLoggerRetrievalItem.add(dataLoggerPlotRequest);

		DaqJob job = new DaqJob(dataLoggerSource, dataLoggerDisposition, dataLoggerRetrievalItem, dataLoggerRetrievalEvent,
				user, dataLoggerJobControl);
		// Setup must finish before the job is started.
		job.waitForSetup();
		job.start();
		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex))
				.setAdjusting(true);
		// Blocks until all logger data has reached the callback; the statistics below depend on
		// that.
		job.waitForCompletion();
		job.stop();
		job.clearReferences();

		// Placed 120 pixels in from the chart's right edge, near the top.
		ChartAnnotation permitTimesAnnotation = new ChartAnnotation("",
				chart.getSize().width - 120, 5.0, false);
		permitTimesAnnotation.getLabelRenderer().setHorizontalAlignment(JLabel.RIGHT);
		permitTimesAnnotation.getLabelRenderer().setVerticalAlignment(JLabel.NORTH);
		permitTimesAnnotation.getLabelRenderer().setTextAlignment(JLabel.LEFT);
		permitTimesAnnotation.getLabelRenderer().setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
						BorderFactory.createEmptyBorder(0, 0, 4, 0)));
		permitTimesAnnotation.getLabelRenderer().setBackground(new Color(255, 255, 196, 128));
		permitTimesAnnotation.getLabelRenderer().setFont(MIChartsChartFactory.getMonoFont().deriveFont(12.0f));
		// Trip lengths are kept in seconds, so sums, averages, medians and maxima are divided by
		// 60 for minutes while the percentage is not. The count is read first, so it is the getter
		// that closes a trip still open at the last sample.
		permitTimesAnnotation.setText((String.format("  Trips: %1$d\n"
				+ "  Sum: %2$.2f m\n"
				+ "  Percentage: %3$.2f %%\n"
				+ "  Average: %4$.2f m\n"
				+ "  Median: %5$.2f m\n"
				+ "  Maximum: %6$.2f m", dataLoggerCallback.getPermitDownTimesCount(),
				dataLoggerCallback.getTotalPermitDownTime() / 60, dataLoggerCallback.getPercentagePermitDownTime(),
				dataLoggerCallback.getAveragePermitDownTime() / 60, dataLoggerCallback.getMedianPermitDownTime() / 60, dataLoggerCallback.getMaximumPermitDownTime() / 60)));
		chart.addDecoration(permitTimesAnnotation);

		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex))
				.setAdjusting(false);

		logger.log(
				Level.INFO,
				String.format("%1$S (%2$s %3$S) data logger job complete.", request.getDevice(), request.getLogger(),
						request.getEvent()));
	}

	/**
	 * <code>DataLoggerCallback</code> holds all of the data returned from the data
	 * logger.
	 */
	private class DataLoggerCallback implements PlotCallback, DaqJobCompletion
	{

		private Chart chart;
		private Integer rendererIndex;
		private Integer dataSetIndex;

		/**
		 * Lengths of completed trips in seconds, in arrival order until a getter sorts them.
		 */
		private ArrayList<Double> permitDownTimeLengths = new ArrayList<Double>();

		/**
		 * Time the current trip started; set whenever a 0 follows a 1 or starts the data.
		 */
		private Date permitDownDate = null;
		private Date currentPermitDate = null;

		/**
		 * Null until the first sample, so a first sample of 0 counts as the start of a trip.
		 */
		private Double previousPermit = null;
		private Double currentPermit = null;

		private MIChartsDataLoggerRequest dataLoggerRequest;

		DataLoggerCallback(Chart chart, Integer rendererIndex, Integer dataSetIndex,
				MIChartsDataLoggerRequest dataLoggerRequest)
		{
			this.chart = chart;
			this.rendererIndex = rendererIndex;
			this.dataSetIndex = dataSetIndex;
			this.dataLoggerRequest = dataLoggerRequest;
		}

		@Override
		public void plotData(Object context, Date targetDate, CollectionContext collectionContext, int status,
				int collectionMode, long[] timeStamps, short[] cycles, double[] values)
		{
			try
			{
				// Zero status means data; any other status is logged as an ACNET error using the
				// device from the context.
				if (status == 0)
				{
					// A batch with missing arrays or mismatched lengths is skipped without
					// logging.
					if (values != null && timeStamps != null && values.length == timeStamps.length)
						for (int valueIndex = 0; valueIndex < values.length; valueIndex++)
						{
							// The value is truncated to an int and rendered as binary left-padded
							// to 16 digits; reversing the string puts bit 0 first, so the
							// substring picks the requested bit. For example 5.0 gives
							// "0000000000000101", reversed "1010000000000000", and bit index 2
							// yields 1.0.
							ByteBuffer buffer = ByteBuffer.allocate(4);
							buffer.putInt(Double.valueOf(values[valueIndex]).intValue());

							String binaryString = StringUtils.leftPad(Integer.toBinaryString(buffer.getInt(0)), 16, "0");

							currentPermit = Double
									.valueOf(new StringBuilder(binaryString).reverse().substring(
											dataLoggerRequest.getBitIndex(), (dataLoggerRequest.getBitIndex() + 1)));
							// Raw timestamps are divided by 1000 to get epoch milliseconds for
							// both the date and the plotted x value.
							currentPermitDate = new Date(timeStamps[valueIndex] / 1000);

							chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)
									.add(timeStamps[valueIndex] / 1000, currentPermit);

							// A 0 after a 1 or at the start opens a trip; a 1 after a 0 closes it.
							// For example down at 10,000 ms and up again at 70,000 ms records 60.0
							// seconds.
							if ((currentPermit == 0.0d) && ((previousPermit == null) || (previousPermit == 1.0d)))
								permitDownDate = currentPermitDate;
							else if ((currentPermit == 1.0d) && (previousPermit != null) && (previousPermit == 0.0d))
								permitDownTimeLengths.add(Double.valueOf((currentPermitDate.getTime() - permitDownDate.getTime()) / 1000.0));

							// Repeated equal values leave the trip state unchanged.
							previousPermit = currentPermit;
						}
				} else
					logger.log(Level.WARNING,
							String.format("Acnet error: %1$S <%2$S> %3$s.", ((WhatDaq) context).getDeviceName(),
									AcnetError.errorCodeToNumericText(status), AcnetError.errorCodeToText(status)));
			}
			catch (Exception e)
			{
				// An exception stops processing the rest of this batch; earlier points stay
				// plotted.
				logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", e);
				e.printStackTrace();
			}
		}

		/**
		 * @return median length of permit trip times
		 */
		public Double getMedianPermitDownTime()
		{
			// A trip still open at the last sample is closed at that sample's time; clearing
			// currentPermit makes sure only one getter adds it.
			if ((currentPermit != null) && (currentPermit == 0.0d))
			{
				currentPermit = null;
				permitDownTimeLengths.add(Double.valueOf((currentPermitDate.getTime() - permitDownDate.getTime()) / 1000.0));
			}

			Collections.sort(permitDownTimeLengths);

			// An odd count returns the middle length; an even count averages the two middle ones,
			// so 30, 60, 90 and 120 seconds give 75. An empty list gives NaN.
			if (permitDownTimeLengths.size() > 0)
				if ((permitDownTimeLengths.size() % 2) == 1)
					return permitDownTimeLengths.get(permitDownTimeLengths.size() / 2);
				else
					return ((permitDownTimeLengths.get((permitDownTimeLengths.size() / 2) - 1) + permitDownTimeLengths
							.get(permitDownTimeLengths.size() / 2)) / 2);
			else
				return Double.NaN;
		}

		/**
		 * @return average length of permit trip times
		 */
		public Double getAveragePermitDownTime()
		{
			// The size is checked before getTotalPermitDownTime can close an open trip, so this
			// relies on an earlier getter having done so, as the count getter does in
			// addDataLoggerData.
			if (permitDownTimeLengths.size() > 0)
				return (getTotalPermitDownTime() / permitDownTimeLengths.size());
			else
				return Double.NaN;
		}

		/**
		 * @return sum of permit trip times
		 */
		public Double getTotalPermitDownTime()
		{
			// Closes an open trip the same way as the other getters before summing.
			if ((currentPermit != null) && (currentPermit == 0.0d))
			{
				currentPermit = null;
				permitDownTimeLengths.add(Double.valueOf((currentPermitDate.getTime() - permitDownDate.getTime()) / 1000.0));
			}

			Collections.sort(permitDownTimeLengths);
			Double totalPermitDownTime = Double.valueOf(0);

			for (Double permitDownTime : permitDownTimeLengths)
				totalPermitDownTime += permitDownTime;

			return totalPermitDownTime;
		}

		/**
		 * @return percentage of time permit was down
		 */
		public Double getPercentagePermitDownTime()
		{
			// Window length in whole seconds, from the dates addDataLoggerData set on the request.
			// For example 4,320 seconds down in an 86,400 second window gives 5.0 percent.
			Double scanTimeLength = Double.valueOf(
					((this.dataLoggerRequest.getEndDate().getTime() - this.dataLoggerRequest.getStartDate().getTime()) / 1000));

			return ((getTotalPermitDownTime() / scanTimeLength)) * 100.0d;
		}

		/**
		 * @return maximum length of permit trip times
		 */
		public Double getMaximumPermitDownTime()
		{
			// After sorting, the maximum is the last element; an empty list gives NaN.
			if ((currentPermit != null) && (currentPermit == 0.0d))
			{
				currentPermit = null;
				permitDownTimeLengths.add(Double.valueOf((currentPermitDate.getTime() - permitDownDate.getTime()) / 1000.0));
			}

			Collections.sort(permitDownTimeLengths);

			if (permitDownTimeLengths.size() > 0)
				return permitDownTimeLengths.get(permitDownTimeLengths.size() - 1);
			else
				return Double.NaN;

		}

		/**
		 * @return number of permit trips
		 */
		public Integer getPermitDownTimesCount()
		{
			if ((currentPermit != null) && (currentPermit == 0.0d))
			{
				currentPermit = null;
				permitDownTimeLengths.add(Double.valueOf((currentPermitDate.getTime() - permitDownDate.getTime()) / 1000.0));
			}

			// Counts completed trips plus any open trip just closed above.
			return permitDownTimeLengths.size();
		}

		/**
		 * Nothing is done here; addDataLoggerData waits on the job itself.
		 */
		@Override
		public void jobCompleted(DaqJob context, int acnetTaskStatus)
		{

		}
	}

	@Override
	protected boolean isChartUpdateTime()
	{
		// Defers the timing decision to the superclass and only adds a log entry when an update is
		// due.
		boolean isChartUpdateTime = super.isChartUpdateTime();

		if (isChartUpdateTime)
		{
			logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", name));
		}

		return isChartUpdateTime;
	}
}
