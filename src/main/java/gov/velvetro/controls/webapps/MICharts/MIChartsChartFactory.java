/*
 * Builds charts for two views, a time series with one or more y-axes and a histogram, and fills
 * them with data fetched synchronously from a data logger. Each builder styles the chart, then for
 * each request creates one renderer and dataset and calls addDataLoggerData. That method runs a
 * blocking acquisition job whose callback pushes samples into the dataset. Fonts are loaded lazily
 * into static fields and shared by every chart. The static daeName is read during each fetch, so
 * setDaeName must be called before building charts if a named user is needed.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.scale.LogarithmicStepsDefinition;
import cern.jdve.utils.DataRange;
import cern.jdve.utils.DoubleArray;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.webapps.MICharts.DataSets.HistogramDataSet;
import gov.velvetro.controls.webapps.MICharts.DataSets.TimeBinDataSet;
import gov.velvetro.controls.webapps.MICharts.Renderers.HistogramChartRenderer;
import gov.velvetro.controls.webapps.MICharts.Renderers.TimeBinChartRenderer;
import gov.velvetro.controls.webapps.MICharts.StepsDefinitions.MidnightTimeStepsDefinition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;

public abstract class MIChartsChartFactory {
	
	/**
	 * Cached proportional font, null until getFont first runs; because it is public, a value
	 * assigned from outside is returned as is.
	 */
	public static Font FONT;
	/**
	 * Cached monospaced font used for legends and the histogram annotation, filled lazily by
	 * getMonoFont.
	 */
	public static Font MONO_FONT;
	/**
	 * Palette taken from a throwaway Chart when the class loads, so it matches the library's own
	 * default series colors.
	 */
	private static Color[] defaultColors = new Chart().getDefaultColors();
	private static final Logger logger = Logger.getLogger(MIChartsChartFactory.class.getName());
	/**
	 * Name passed to DaqUser.get when no application manager is initialized; null selects the
	 * overload without a name.
	 */
	private static String daeName;
		
	/**
	 * Convenience form with no histogram arrays, so every request is drawn as scatter points.
	 */
	public static Chart createTimeChart(final MIChartsDataLoggerRequest[] dataLoggerRequests, final Style[] dataLoggerRequestStyles, final Integer[] dataLoggerRequestYAxis, final String[] yAxisTitles, final DataRange[] yAxisRanges, final Date beginDate, final Date endDate, final Dimension size) throws Exception, Error {
		return createTimeChart(dataLoggerRequests, dataLoggerRequestStyles, dataLoggerRequestYAxis, yAxisTitles, yAxisRanges, null, null, null, null, beginDate, endDate, size);
	}
	
	/**
	 * Loads the font once, trying three sources in turn: the classpath resource, then a fixed file
	 * on disk, then the platform SansSerif at 12 points. Each failure is logged as a warning and
	 * falls through to the next source. A font from createFont has a size of 1 point, so callers
	 * derive a size before use.
	 */
	public static Font getFont() {
		if (FONT == null) {
			try (InputStream fontStream = MIChartsChartFactory.class.getResourceAsStream("Fonts/Roboto-Regular.ttf")) {
				// getResourceAsStream returns null rather than throwing when the resource is
				// absent, so this turns that case into an IOException to reach the fallback path.
				if (fontStream == null) throw new IOException("Roboto-Regular.ttf resource not found.");
				FONT = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			}
			catch (FontFormatException|IOException ex) {
				logger.log(Level.WARNING, String.format("Font %1$s not found in local classpath.", "Roboto-Regular.ttf"));
				File fontFile = new File("/usr/local/dae/gov/velvetro/controls/webapps/MICharts/Fonts/Roboto-Regular.ttf");
				try (FileInputStream fs = new FileInputStream(fontFile)) {
					FONT = Font.createFont(Font.TRUETYPE_FONT, fs);
				}
				catch (FontFormatException|IOException ex2) {
					logger.log(Level.WARNING, String.format("Font %1$s not found in local file system. Loading OS SANS SERIF font.", "Roboto-Regular.ttf"));
					FONT = new Font("SansSerif", Font.PLAIN, 12);
				}
			}
		}
		else {
			logger.log(Level.FINEST, String.format("Font is already loaded."));
		}
		return FONT;
	}
	
	public static Color[] getDefaultColors() {
		return defaultColors;
	}
	
	/**
	 * Same three-step fallback as getFont, for the monospaced face, cached in MONO_FONT.
	 */
	public static Font getMonoFont() {
		if (MONO_FONT == null) {
			try (InputStream fontStream = MIChartsChartFactory.class.getResourceAsStream("Fonts/RobotoMono-Regular.ttf")) {
				if (fontStream == null) throw new IOException("RobotoMono-Regular.ttf resource not found.");
				MONO_FONT = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			}
			catch (FontFormatException|IOException ex) {
				logger.log(Level.WARNING, String.format("Font %1$s not found in local classpath.", "RobotoMono-Regular.ttf"));
				File fontFile = new File("/usr/local/dae/gov/velvetro/controls/webapps/MICharts/Fonts/RobotoMono-Regular.ttf");
				try (FileInputStream fs = new FileInputStream(fontFile)) {
					MONO_FONT = Font.createFont(Font.TRUETYPE_FONT, fs);
				}
				catch (FontFormatException|IOException ex2) {
					logger.log(Level.WARNING, String.format("Font %1$s not found in local file system. Loading OS SANS SERIF font.", "RobotoMono-Regular.ttf"));
					MONO_FONT = new Font("SansSerif", Font.PLAIN, 12);
				}
			}
		}
		else {
			logger.log(Level.FINEST, String.format("Mono font is already loaded."));
		}
		return MONO_FONT;
	}
	
	/**
	 * Builds a time-series chart whose x-axis spans beginDate to endDate. The styles, y-axis index
	 * and four histogram arrays are indexed by request and need an entry for every request.
	 * yAxisTitles and yAxisRanges are indexed by y-axis number instead. A request with a nonzero
	 * bin size is drawn as time bins, otherwise as scatter points. Data is fetched one request at
	 * a time, and the call returns only after every job finishes.
	 */
	public static Chart createTimeChart(final MIChartsDataLoggerRequest[] dataLoggerRequests, final Style[] dataLoggerRequestStyles, final Integer[] dataLoggerRequestYAxis, final String[] yAxisTitles, final DataRange[] yAxisRanges, final Long[] dataLoggerRequestHistogramBinSizes, final Integer[] dataLoggerRequestHistogramNumberOfBins, final Integer[] dataLoggerRequestHistogramBinIncrements, final Double[] dataLoggerRequestHistogramBinScaleFactors, final Date beginDate, final Date endDate, final Dimension size) throws Exception, Error {
		Chart tsChart = new Chart();
		// Holds back redraws while the chart is configured; released just before returning.
		tsChart.setAdjusting(true);
		tsChart.setFont(getFont().deriveFont(Font.BOLD, 12));
		tsChart.setAntiAliasing(true);
		tsChart.setAntiAliasingText(true);
		tsChart.setDoubleBuffered(false);
		tsChart.setSize(size);
		tsChart.setBorder(javax.swing.BorderFactory.createEmptyBorder());
		
		//Decorate the x-axis in general.
		tsChart.getXScale().setTitle("Date");
		tsChart.getXScale().setStepsDefinition(new MidnightTimeStepsDefinition());
		tsChart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		tsChart.getXScale().getTitleRenderer().setFont(getFont().deriveFont(Font.BOLD, 12));
		tsChart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		tsChart.getXScale().getLabelRenderer().setFont(getFont().deriveFont(Font.BOLD, 12));
		// Dates are plotted as epoch milliseconds, so the axis range uses getTime of both dates.
		tsChart.getXAxis().setRange(beginDate.getTime(), endDate.getTime());
		tsChart.getXGrid().setDrawOrder(2);
		tsChart.getXGrid().setMajorColor(Color.LIGHT_GRAY);
		
		//Set up the background and border for the tsChart.
		tsChart.getArea().setBackground(Color.WHITE);
		tsChart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
		
		//Set up the legend display
		MIChartsNoHeaderLegend dataLoggerRequestLegend = new MIChartsNoHeaderLegend();
		dataLoggerRequestLegend.setFont(getMonoFont().deriveFont(11.5f));
		dataLoggerRequestLegend.setSymbolSize(10);
		tsChart.setLegend(dataLoggerRequestLegend, "Floating");
		tsChart.setLegendVisible(true);
		
		//Decorate the y-axis.
		tsChart.getYGrid(0).setDrawOrder(2);
		tsChart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);
		
		//Now, add datasets (if there are any) to the tsChart
		if (dataLoggerRequests != null) {
			for (int requestNumber = 0; requestNumber < dataLoggerRequests.length; requestNumber++) {
				// Only one axis is added per request, so axis indices must appear in order. A
				// request naming axis 2 while only one axis exists adds a single axis and leaves
				// index 2 missing.
				if (dataLoggerRequestYAxis[requestNumber] >= tsChart.getYAxisCount() ) {
					tsChart.addYAxis(true, false);
				}
				// A null bin-size array or a zero bin size selects plain scatter points.
				if (dataLoggerRequestHistogramBinSizes != null && dataLoggerRequestHistogramBinSizes[requestNumber] != 0) {
					final TimeBinChartRenderer timeBinChartRenderer = new TimeBinChartRenderer(MarkerFactory.getMarker(2), dataLoggerRequestHistogramNumberOfBins[requestNumber]);
					timeBinChartRenderer.setMarkerSize(3);
					timeBinChartRenderer.setStyle(0, dataLoggerRequestStyles[requestNumber]);
					// The label holds the device in upper case, the logger, and the event with
					// ",TRUE" and ",FALSE" removed and upper-cased, then the bin width in minutes.
					// A bin size of 300000 ms gives 300000 / 60 / 1000 = 5, shown as "5min Bin".
					timeBinChartRenderer.setDataSet(new TimeBinDataSet(String.format("%1$S (%2$s %3$S : %4$.0fmin Bin)",
							dataLoggerRequests[requestNumber].getDevice(), dataLoggerRequests[requestNumber].getLogger(), dataLoggerRequests[requestNumber].getEvent().replaceAll(",TRUE|,FALSE", ""), 
							(double) dataLoggerRequestHistogramBinSizes[requestNumber] / 60.0 / 1000.0), dataLoggerRequestHistogramBinSizes[requestNumber].doubleValue(), dataLoggerRequestHistogramBinScaleFactors[requestNumber], new DataRange(beginDate.getTime(), endDate.getTime()), dataLoggerRequestHistogramBinIncrements[requestNumber]));
					timeBinChartRenderer.setVisibleInLegend(true);
					tsChart.addRenderer(dataLoggerRequestYAxis[requestNumber], timeBinChartRenderer);
				}
				else {
					final ScatterChartRenderer scatterChartRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
					scatterChartRenderer.setMarkerSize(5);
					scatterChartRenderer.setStyle(0, dataLoggerRequestStyles[requestNumber]);
					scatterChartRenderer.setDataSet(new DefaultDataSet(String.format("%1$S (%2$s %3$S)", dataLoggerRequests[requestNumber].getDevice(), dataLoggerRequests[requestNumber].getLogger(), dataLoggerRequests[requestNumber].getEvent().replaceAll(",TRUE|,FALSE", ""))));
					scatterChartRenderer.setVisibleInLegend(true);
					tsChart.addRenderer(dataLoggerRequestYAxis[requestNumber], scatterChartRenderer);
				}
				// Title and range come from the per-axis arrays through the request's axis index,
				// so requests sharing an axis set them again with the same values.
				tsChart.getYScale(dataLoggerRequestYAxis[requestNumber]).setTitle(yAxisTitles[dataLoggerRequestYAxis[requestNumber]]);
				tsChart.getYScale(dataLoggerRequestYAxis[requestNumber]).getTitleRenderer().setFont(getFont().deriveFont(Font.BOLD, 13));
				tsChart.getYScale(dataLoggerRequestYAxis[requestNumber]).getLabelRenderer().setForeground(Color.BLACK);
				tsChart.getYScale(dataLoggerRequestYAxis[requestNumber]).getLabelRenderer().setFont(getFont().deriveFont(Font.BOLD, 12));
				tsChart.getYAxis(dataLoggerRequestYAxis[requestNumber]).setRange(yAxisRanges[dataLoggerRequestYAxis[requestNumber]]);
				tsChart.getYAxis(dataLoggerRequestYAxis[requestNumber]).setVisibleRange(yAxisRanges[dataLoggerRequestYAxis[requestNumber]]);
				// Blocks until the logger job for this request completes, filling dataset 0 of the
				// renderer at index requestNumber.
				addDataLoggerData(tsChart, requestNumber, 0, dataLoggerRequests[requestNumber], beginDate, endDate);
			}
		}
		//Set up the margins for the tsChart. Take into account the number of y-axes. Each extra y-axis adds 60 to the right side margin.
		tsChart.getArea().setMargins(new Insets(10, 55, 50, 10+((tsChart.getYAxisCount() >= 2) ? (60*(tsChart.getYAxisCount()-1))-10 : 0)));
		
		tsChart.setAdjusting(false);
		
		return tsChart;
	}
	
	/**
	 * Runs one data logger retrieval and waits for it, filling dataset dataLoggerRequestDataSet of
	 * the renderer at index dataLoggerRequest. The request object is modified: its start and end
	 * dates are overwritten with the given range. The dataset stays in adjusting mode during the
	 * fetch, so the callback's additions are batched, and is released after the job is stopped.
	 */
	private static void addDataLoggerData(Chart tsChart, final Integer dataLoggerRequest, final Integer dataLoggerRequestDataSet, final MIChartsDataLoggerRequest dataLoggerRequestData, final Date beginDate, final Date endDate) throws Exception, Error {
		((DefaultDataSet)tsChart.getRenderer(dataLoggerRequest).getDataSource().getDataSet(dataLoggerRequestDataSet)).setAdjusting(true);
		dataLoggerRequestData.setStartDate(beginDate);
		dataLoggerRequestData.setEndDate(endDate);
		// The acquisition user is the application manager's user if one is initialized; otherwise
		// it is one named for this class, with daeName when set.
		final DaqUser daqUser = (ApplicationManager.isInitialized() ? (DaqUser) ApplicationManager.getDaqUser(true) : ((daeName != null) ? DaqUser.get("MIChartsChartFactory", daeName) : DaqUser.get("MIChartsChartFactory")));
		final DataLoggerSource dataLoggerSource = new DataLoggerSource(dataLoggerRequestData.getLogger());
		// The callback is handed the target dataset, so returned samples land there.
		final MIChartsDataLoggerCallback dataLoggerCallback = new MIChartsDataLoggerCallback((DefaultDataSet)tsChart.getRenderer(dataLoggerRequest).getDataSource().getDataSet(dataLoggerRequestDataSet));
		final DelegatingCallbackDisposition callbackDisposition = new DelegatingCallbackDisposition(dataLoggerCallback);
		final DataLoggerPlotRequest dataLoggerPlotRequest = new DataLoggerPlotRequest(dataLoggerRequestData.getDevice(), null);
		final DaqJobControl daqJobControl = new DaqJobControl(null, null, null, false);
		// The event string is passed whole, including any ",TRUE" or ",FALSE" suffix that the
		// chart labels strip.
		final LoggerRetrievalEvent dataLoggerRetrievalEvent = new LoggerRetrievalEvent(beginDate, endDate, false, 0, 0, 0, -1, dataLoggerRequestData.getEvent().toString());
		final DataLoggerRetrievalItem dataLoggerRetrievalItem = new DataLoggerRetrievalItem();
		dataLoggerRetrievalItem.add(dataLoggerPlotRequest);
		final DaqJob daqJob = new DaqJob(dataLoggerSource, callbackDisposition, dataLoggerRetrievalItem, dataLoggerRetrievalEvent, daqUser, daqJobControl);
		/*
		 * Wait for the DaqJob to be set up.
		 */
		daqJob.waitForSetup();
		// The job is started only after setup has finished.
		daqJob.start();
		/*
		 * Wait for all data to be returned from the data logger.
		 */
		daqJob.waitForCompletion();
		// The job is stopped and its references cleared before the dataset leaves adjusting mode.
		daqJob.stop();
		daqJob.clearReferences();
		((DefaultDataSet)tsChart.getRenderer(dataLoggerRequest).getDataSource().getDataSet(dataLoggerRequestDataSet)).setAdjusting(false);
		logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.", dataLoggerRequestData.getDevice(), dataLoggerRequestData.getLogger(), dataLoggerRequestData.getEvent()));
	}
	
	/**
	 * Builds a histogram chart with one filled series per request, all on the single y-axis,
	 * binned by histogramBinSize over dataRange. yAxisLogarithmic is unboxed, so it must be
	 * non-null. The passed-in style objects are modified by switching fill on. Each series' mean
	 * and count are appended to a floating annotation after its data arrives, so the annotation
	 * rows follow request order.
	 */
	public static Chart createHistogramChart(final MIChartsDataLoggerRequest[] dataLoggerRequests, final Style[] dataLoggerRequestStyles, final String xAxisTitle, final DataRange xAxisRange, final DataRange yAxisRange, final Boolean yAxisLogarithmic, final Double histogramBinSize, final DataRange dataRange, final Date beginDate, final Date endDate, final Dimension size) throws Exception, Error {
		Chart hChart = new Chart();
		// One dataset per request, kept so the mean and count can be read after loading; the
		// length is zero when there are no requests.
		HistogramDataSet[] histogramDataSets = new HistogramDataSet[(dataLoggerRequests != null) ? dataLoggerRequests.length : 0];
		hChart.setAdjusting(true);
		hChart.setFont(getFont().deriveFont(12f).deriveFont(Font.BOLD));
		hChart.setAntiAliasing(true);
		hChart.setAntiAliasingText(true);
		hChart.setDoubleBuffered(false);
		hChart.setSize(size);
		hChart.setBorder(javax.swing.BorderFactory.createEmptyBorder());

		//Decorate the x-axis in general.
		hChart.getXScale().setTitle(xAxisTitle);
		hChart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		hChart.getXScale().getTitleRenderer().setFont(getFont().deriveFont(Font.BOLD, 12));
		hChart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		hChart.getXScale().getLabelRenderer().setFont(getFont().deriveFont(Font.BOLD, 12));
		hChart.getXAxis().setRange(xAxisRange);
		hChart.getXGrid().setDrawOrder(2);
		hChart.getXGrid().setMajorColor(Color.LIGHT_GRAY);
		
		//Decorate the y-axis in general.
		hChart.getYScale().getTitleRenderer().setForeground(Color.BLACK);
		hChart.getYScale().getTitleRenderer().setFont(getFont().deriveFont(Font.BOLD, 12));
		hChart.getYScale().getLabelRenderer().setForeground(Color.BLACK);
		hChart.getYScale().getLabelRenderer().setFont(getFont().deriveFont(Font.BOLD, 12));
		if (yAxisLogarithmic) {
			hChart.getYScale().setLogarithmic(10.0);
			// Base-10 log scale with labels like "1E3": step 1000 formats as "1E+03", and removing
			// "+0" leaves "1E3". Labels are cached per step value, so each is formatted once.
			hChart.getYScale().setStepsDefinition(new LogarithmicStepsDefinition() {
				public String computeLabel(double step) {
					Double stepValue = new Double(step);
					String stepsLabel = getCachedLabel(stepValue);
					if (stepsLabel == null) {
						stepsLabel = String.format("%1$1.0E", step).replaceAll("\\+0", "");
						addLabelToCache(stepValue, stepsLabel);
					}
					return stepsLabel;
				}
				@Override
				public DoubleArray getSteps() {
					//For large ranges, label only every second decade.
					if (yAxisRange.getMax() >= 1.0E+08) {
						DoubleArray steps = new DoubleArray();
						for (int j = 0; j <= Math.log10(yAxisRange.getMax()); j=j+2) {
							steps.add(Math.pow(10, j));
						}
						return steps;
					}
					else {
						return super.getSteps();
					}
				}
				// No minor ticks on the log scale.
				public DoubleArray getSubSteps() {
					return new DoubleArray();
				}
			});
		}
		else {
			// Linear scale labelled in scientific form with only "+" removed, so 1000 shows as
			// "1E03" and 0.01 as "1E-02".
			hChart.getYScale().setStepsDefinition(new DefaultStepsDefinition() {
				public String computeLabel(double step) {
					Double stepValue = new Double(step);
					String stepsLabel = getCachedLabel(stepValue);
					if (stepsLabel == null) {
						stepsLabel = String.format("%1$1.0E", step).replaceAll("\\+", "");
						addLabelToCache(stepValue, stepsLabel);
					}
					return stepsLabel;
				}
			});
		}
		hChart.getYAxis().setRange(yAxisRange);
		hChart.getYAxis().setVisibleRange(yAxisRange);
		hChart.getYGrid().setDrawOrder(2);
		hChart.getYGrid().setMajorColor(Color.LIGHT_GRAY);
		
		//Set up the margins for the hChart.
		hChart.getArea().setMargins(new Insets(10, 40, 50, 10));
		
		//Set up the background and border for the hChart.
		hChart.getArea().setBackground(Color.WHITE);
		hChart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));

		//Set up the legend display
		MIChartsNoHeaderLegend dataLoggerRequestLegend = new MIChartsNoHeaderLegend();
		dataLoggerRequestLegend.setFont(getMonoFont().deriveFont(11.5f));
		dataLoggerRequestLegend.setSymbolSize(10);
		hChart.setLegend(dataLoggerRequestLegend, "Floating");
		hChart.setLegendVisible(true);
		
		//Set up an annotation to display the mean and count values, then add it to the histogram.
		final ChartAnnotation chartAnnotation = new ChartAnnotation(String.format(" %1$-6s %2$-5s ", "Mean", "Count"), hChart.getSize().width-55, 5D, false);
		chartAnnotation.getLabelRenderer().setHorizontalAlignment(4);
		chartAnnotation.getLabelRenderer().setVerticalAlignment(1);
		chartAnnotation.getLabelRenderer().setTextAlignment(2);
		chartAnnotation.getLabelRenderer().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(0,0,4,0)));
		chartAnnotation.getLabelRenderer().setBackground(new Color(255, 255, 196, 128));
		chartAnnotation.getLabelRenderer().setFont(getMonoFont().deriveFont(12f));
		hChart.addDecoration(chartAnnotation);
		
		//Now, add the datasets (if there are any).
		if (dataLoggerRequests != null) {
			for (int requestNumber = 0; requestNumber < dataLoggerRequests.length; requestNumber++) {
				histogramDataSets[requestNumber] = new HistogramDataSet(String.format("%1$S (%2$s %3$S)", dataLoggerRequests[requestNumber].getDevice(), dataLoggerRequests[requestNumber].getLogger(), dataLoggerRequests[requestNumber].getEvent().replaceAll(",TRUE|,FALSE", "")), histogramBinSize, dataRange);
				final HistogramChartRenderer histogramChartRenderer = new HistogramChartRenderer();
				dataLoggerRequestStyles[requestNumber].setFillOn(true);
				histogramChartRenderer.setStyle(0, dataLoggerRequestStyles[requestNumber]);
				histogramChartRenderer.setDataSet(histogramDataSets[requestNumber]);
				hChart.addRenderer(0, histogramChartRenderer);
				// The renderer just added is the last one, so its index is the renderer count
				// minus one.
				addDataLoggerData(hChart, hChart.getRenderersCount()-1, 0, dataLoggerRequests[requestNumber], beginDate, endDate);
				//Add to the annotation with the current means and counts.
				chartAnnotation.setText(chartAnnotation.getText()+"\n"+String.format(" %1$-6.2f %2$-5.2G ", histogramDataSets[requestNumber].getMean(), histogramDataSets[requestNumber].getCount().doubleValue()).replaceAll("\\+0", ""));
			}
		}
		
		hChart.setAdjusting(false);
		
		return hChart;
	}
	
	/**
	 * Instance accessor over the shared static name set by setDaeName.
	 */
	public String getDaeName() {
		return daeName;
	}

	/**
	 * Sets the name used by all later acquisitions from every chart.
	 */
	public static void setDaeName(String inDaeName) {
		daeName = inDaeName;
	}
	
}
