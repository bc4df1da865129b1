/*
 * Serves statistics charts as PNG images, or forwards to the statistics page when the request path
 * names no chart. doGet merges request parameters into a StatisticsBean kept in the HTTP session,
 * then picks a chart builder by servlet path and streams the image it returns. Each builder splits
 * the date range into a number of calendar steps, queries Elog once per step through
 * CachedResultSet, and fills JFreeChart XY series that are drawn on one plot with one or more
 * range axes. The plain charts pass only an upper bound for each step, while the rate charts pass
 * the window between two consecutive steps. The only mutable state shared across requests is the
 * date formatter built in init.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.db.CachedResultSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.RangeType;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.Rotation;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

/**
 * One servlet instance answers all mapped chart paths; the builders keep their data in locals, so
 * concurrent requests share only largeDateFormat and the logger.
 */
public class StatisticsServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	/**
	 * Written to only from init and destroy.
	 */
	private final Logger logger = Logger.getLogger(StatisticsServlet.class.getName());
	/**
	 * Built once in init and shared by every request thread; SimpleDateFormat keeps mutable state
	 * while formatting, so each use locks on it (see formatInterval).
	 */
	private SimpleDateFormat largeDateFormat;

	@Override
	public void init(ServletConfig servletConfig) throws ServletException
	{
		// Must run first: the base class stores the config so getServletConfig and
		// getServletContext work afterwards.
		super.init(servletConfig);
		// The pattern comes from the web application's context parameter largeDateFormat; if that
		// parameter is absent the constructor receives null and throws, so initialisation fails.
		largeDateFormat = new SimpleDateFormat(servletConfig.getServletContext().getInitParameter("largeDateFormat"));
		logger.info("Initialized.");
	}

	@Override
	public void destroy()
	{
		// Only logs; the class holds no resource that needs releasing.
		super.destroy();
		logger.info("Destroyed.");
	}

	/**
	 * Builds the chart subtitle as "( start, end )", with both timestamps in the configured
	 * pattern; the lock serialises threads because the shared formatter is not thread-safe.
	 */
	private String formatInterval(Timestamp startDate, Timestamp endDate)
	{
		synchronized (largeDateFormat) {
			return "( " + largeDateFormat.format(startDate) + ", " + largeDateFormat.format(endDate) + " )";
		}
	}

	/**
	 * Writes a 500 by 300 PNG of a 3D pie chart drawn from three fixed values that sum to 100; the
	 * request is not read.
	 */
	private void getEntriesPieChart(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		DefaultPieDataset dataset = new DefaultPieDataset();
		dataset.setValue("Linux", 29);
		dataset.setValue("Mac", 20);
		dataset.setValue("Windows", 51);
		// Legend and tooltips on, URL generation off.
		JFreeChart chart = ChartFactory.createPieChart3D("OS Systems", dataset, true, true, false);
		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		// The first slice starts at 290 degrees and slices are laid clockwise; an alpha of 0.5
		// draws them semi-transparent.
		plot.setStartAngle(290);
		plot.setDirection(Rotation.CLOCKWISE);
		plot.setForegroundAlpha(0.5f);
		response.setContentType("image/png");
		ImageIO.write(chart.createBufferedImage(500, 300), "png", response.getOutputStream());
	}

	/**
	 * Each chart parameter that is present and not blank replaces the value held in the session
	 * bean; otherwise the bean's stored value is kept, so a later request needs to name only what
	 * changes. Bad numbers throw NumberFormatException and badly formed timestamps throw
	 * IllegalArgumentException, and neither is caught here.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, NumberFormatException
	{
		StatisticsBean statisticsBean;
		// Reuses the bean from an earlier request in this session or starts a new one; getSession
		// creates a session when none exists yet.
		statisticsBean = request.getSession().getAttribute("statisticsBean") != null ? (StatisticsBean) request.getSession().getAttribute("statisticsBean") : new StatisticsBean();
		try {
			// Timestamp.valueOf accepts only the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...];
			// a date without a time part is rejected.
			Timestamp startDate = ((request.getParameter("startDate") != null && request.getParameter("startDate").trim().length() > 0) ? Timestamp.valueOf(request.getParameter("startDate")) : statisticsBean.getStartDate());
			statisticsBean.setStartDate(startDate);
			Timestamp endDate = ((request.getParameter("endDate") != null && request.getParameter("endDate").trim().length() > 0) ? Timestamp.valueOf(request.getParameter("endDate")) : statisticsBean.getEndDate());
			statisticsBean.setEndDate(endDate);
			String chartType = ((request.getParameter("chartType") != null && request.getParameter("chartType").trim().length() > 0) ? request.getParameter("chartType") : statisticsBean.getChartType());
			statisticsBean.setChartType(chartType);
			// Width and height become the pixel size of the rendered PNG.
			Integer chartWidth = ((request.getParameter("chartWidth") != null && request.getParameter("chartWidth").trim().length() > 0) ? Integer.parseInt(request.getParameter("chartWidth")) : statisticsBean.getChartWidth());
			statisticsBean.setChartWidth(chartWidth);
			Integer chartHeight = ((request.getParameter("chartHeight") != null && request.getParameter("chartHeight").trim().length() > 0) ? Integer.parseInt(request.getParameter("chartHeight")) : statisticsBean.getChartHeight());
			statisticsBean.setChartHeight(chartHeight);
			// chartType and chartResolution are only stored in the bean; none of the branches
			// below reads them.
			String chartResolution = ((request.getParameter("chartResolution") != null && request.getParameter("chartResolution").trim().length() > 0) ? request.getParameter("chartResolution") : statisticsBean.getChartResolution());
			statisticsBean.setChartResolution(chartResolution);
			// Saved before any drawing, so the merged values persist even when a chart query fails
			// further down.
			request.getSession().setAttribute("statisticsBean", statisticsBean);
			// The servlet path selects the chart and is compared without regard to case; any path
			// not listed forwards to the JSP with the bean already in the session.
			if (request.getServletPath().equalsIgnoreCase("/getEntriesChart")) {
				response.setContentType("image/png");
				// The content type is set before the image is written because headers must precede
				// the body bytes.
				ImageIO.write(getEntriesChart(statisticsBean.getStartDate(), statisticsBean.getEndDate(), statisticsBean.getChartWidth(), statisticsBean.getChartHeight()), "png", response.getOutputStream());
			} else if (request.getServletPath().equalsIgnoreCase("/getEntriesRatesChart")) {
				response.setContentType("image/png");
				ImageIO.write(getEntriesRatesChart(statisticsBean.getStartDate(), statisticsBean.getEndDate(), statisticsBean.getChartWidth(), statisticsBean.getChartHeight()), "png", response.getOutputStream());
			} else if (request.getServletPath().equalsIgnoreCase("/getCommentsChart")) {
				response.setContentType("image/png");
			} else if (request.getServletPath().equalsIgnoreCase("/getFilesChart")) {
				response.setContentType("image/png");
				ImageIO.write(getFilesChart(statisticsBean.getStartDate(), statisticsBean.getEndDate(), statisticsBean.getChartWidth(), statisticsBean.getChartHeight()), "png", response.getOutputStream());
			} else if (request.getServletPath().equalsIgnoreCase("/getFilesRatesChart")) {
				response.setContentType("image/png");
				ImageIO.write(getFilesRatesChart(statisticsBean.getStartDate(), statisticsBean.getEndDate(), statisticsBean.getChartWidth(), statisticsBean.getChartHeight()), "png", response.getOutputStream());
			} else {
				request.getRequestDispatcher("/WEB-INF/statistics.jsp").forward(request, response);
			}
		} catch (SQLException e) {
			// The trace goes to standard error and to the response body, then the status is set to
			// 500; the same three steps repeat for each caught type.
			e.printStackTrace();
			e.printStackTrace(response.getWriter());
			response.setStatus(500);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			e.printStackTrace(response.getWriter());
			response.setStatus(500);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
			e.printStackTrace(response.getWriter());
			response.setStatus(500);
		}
		return;
	}

	/**
	 * Plots, at each step from startDate, the entries statistics Elog returns for a null start
	 * bound and the step's time as end bound. Entry count goes on the left axis, average text size
	 * on a right axis in chars, and four percentages on a second right axis fixed to 0 to 105.
	 */
	private BufferedImage getEntriesChart(Timestamp startDate, Timestamp endDate, Integer width, Integer height) throws IOException, SQLException
	{
		// Declare datasets.
		XYSeriesCollection dataset = null;
		XYSeriesCollection dataset1 = null;
		XYSeriesCollection dataset2 = null;
		// Calculate dates interval.
		int minutes = (Minutes.minutesBetween(new DateTime(startDate), new DateTime(endDate))).getMinutes();
		int hours = (Hours.hoursBetween(new DateTime(startDate), new DateTime(endDate))).getHours();
		int days = (Days.daysBetween(new DateTime(startDate), new DateTime(endDate))).getDays();
		int weeks = (Weeks.weeksBetween(new DateTime(startDate), new DateTime(endDate))).getWeeks();
		int months = (Months.monthsBetween(new DateTime(startDate), new DateTime(endDate))).getMonths();
		int years = (Years.yearsBetween(new DateTime(startDate), new DateTime(endDate))).getYears();
		int timeAdd, timeInc;
		// Takes the coarsest unit that fits: 12 years gives 13 yearly points, 5 years gives
		// months=60 and 61 monthly points, 1 year gives months=12, so weeks=52 and 53 weekly
		// points, and 3 days gives 4 daily points.
		if (years >= 10) {
			timeAdd = Calendar.YEAR;
			timeInc = years;
		} else if (years >= 2) {
			timeAdd = Calendar.MONTH;
			timeInc = months;
		} else if (months > 6) {
			timeAdd = Calendar.WEEK_OF_YEAR;
			timeInc = weeks;
		} else if (weeks >= 1) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
		} else if (days >= 2) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
		} else if (hours > 1) {
			timeAdd = Calendar.HOUR;
			timeInc = hours;
		} else {
			timeAdd = Calendar.MINUTE;
			timeInc = minutes;
		}
		// Fetching data.
		// Entries Series Rates.
		XYSeries entriesCountRateSeries = new XYSeries("Entries");
		XYSeries entriesTotalTextSizeRateSeries = new XYSeries("Total Text Size");
		XYSeries entriesAverageTextSizeRateSeries = new XYSeries("Average Text Size");
		XYSeries entriesImportantPercentageRateSeries = new XYSeries("Important %");
		XYSeries entriesModifiedPercentageRateSeries = new XYSeries("Modified %");
		XYSeries entriesCommentsPercentageRateSeries = new XYSeries("Comments %");
		XYSeries entriesFilesPercentageRateSeries = new XYSeries("Files %");
		// i runs from 0 to timeInc inclusive, so the first point sits on startDate and the last on
		// startDate plus timeInc units, at or just before endDate because the counts were
		// truncated.
		for (int i = 0; i <= timeInc; i++) {
			// Each step is offset from startDate in one call rather than chained from the previous
			// step, so month-end clamping does not accumulate: from the 31st, adding 2 months at
			// once lands on the 31st, while adding 1 twice would stop on the 28th.
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(startDate);
			endCalendar.add(timeAdd, i);
			// Only the first row is read; a step that returns no row adds no point, and the line
			// then joins the neighbouring points.
			CachedResultSet rs = Elog.getEntriesStatistics(null, new Timestamp(endCalendar.getTimeInMillis()));
			// Get records of Entries Statistics.
			if (rs.next()) {
				Integer entriesCountRate = rs.getInt("count");
				// Every series is keyed by the step time in milliseconds, which the DateAxis shows
				// as a date.
				entriesCountRateSeries.add(endCalendar.getTimeInMillis(), entriesCountRate);
				Integer entriesTotalTextSizeRate = rs.getInt("total_text_size");
				entriesTotalTextSizeRateSeries.add(endCalendar.getTimeInMillis(), entriesTotalTextSizeRate);
				Double entriesAverageTextSizeRate = rs.getDouble("average_text_size");
				entriesAverageTextSizeRateSeries.add(endCalendar.getTimeInMillis(), entriesAverageTextSizeRate);
				Double entriesImportantPercentageRate = rs.getDouble("important_percentage");
				entriesImportantPercentageRateSeries.add(endCalendar.getTimeInMillis(), entriesImportantPercentageRate);
				Double entriesModifiedPercentageRate = rs.getDouble("modified_percentage");
				entriesModifiedPercentageRateSeries.add(endCalendar.getTimeInMillis(), entriesModifiedPercentageRate);
				Double entriesCommentsPercentageRate = rs.getDouble("comments_percentage");
				entriesCommentsPercentageRateSeries.add(endCalendar.getTimeInMillis(), entriesCommentsPercentageRate);
				Double entriesFilesPercentageRate = rs.getDouble("files_percentage");
				entriesFilesPercentageRateSeries.add(endCalendar.getTimeInMillis(), entriesFilesPercentageRate);
			}
		}
		// Plotting chart.
		dataset = new XYSeriesCollection();
		dataset1 = new XYSeriesCollection();
		dataset2 = new XYSeriesCollection();
		// The factory's axis labels are blank because both axes are replaced just below; legend
		// on, tooltips and URLs off.
		JFreeChart chart = ChartFactory.createXYLineChart("Entries", "", "", dataset, PlotOrientation.VERTICAL, true, false, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot xyplot = chart.getXYPlot();
		xyplot.setBackgroundPaint(Color.WHITE);
		// FORWARD draws dataset 0 first and dataset 2 last, so the percentage lines paint over the
		// count line.
		xyplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		// Setup domain axis.
		DateAxis domainAxis = new DateAxis("Date");
		domainAxis.setAutoRange(true);
		// Zero margins make the first and last points touch the plot edges.
		domainAxis.setUpperMargin(0.00);
		domainAxis.setLowerMargin(0.0);
		xyplot.setDomainAxis(domainAxis);
		// Setup range axis dataset0 - Entries Count Rates.
		NumberAxis rangeAxis = new NumberAxis("Entries");
		rangeAxis.setAutoRange(true);
		// Excluding zero lets the auto range start near the smallest count, so small changes
		// between steps stay visible; POSITIVE keeps the range from going below zero, and ###.##
		// shows at most two decimals without grouping, so 1234.567 reads 1234.57.
		rangeAxis.setAutoRangeIncludesZero(false);
		rangeAxis.setRangeType(RangeType.POSITIVE);
		rangeAxis.setNumberFormatOverride(new DecimalFormat("###.##"));
		xyplot.setRangeAxis(rangeAxis);
		// Setup range axis dataset1 - Entries Average Text Size Rates.
		NumberAxis rangeAxis1 = new NumberAxis("Chars");
		rangeAxis1.setAutoRange(true);
		rangeAxis1.setAutoRangeIncludesZero(true);
		rangeAxis1.setRangeType(RangeType.POSITIVE);
		rangeAxis1.setNumberFormatOverride(new DecimalFormat("###.##"));
		xyplot.setRangeAxis(1, rangeAxis1);
		// Both extra axes are placed on the right of the plot.
		xyplot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
		// Setup range axis dataset2 - Entries Important/Modified/Comments/Files Percentage Rates.
		NumberAxis rangeAxis2 = new NumberAxis("Percentage");
		rangeAxis2.setAutoRange(false);
		// Fixed rather than automatic: every percentage series shares a 0 to 105 scale, so a value
		// of 100 stays below the top edge.
		rangeAxis2.setRange(0.00, 105.00);
		xyplot.setRangeAxis(2, rangeAxis2);
		xyplot.setRangeAxisLocation(2, AxisLocation.BOTTOM_OR_RIGHT);
		// Add entries rates data to default collection.
		dataset.addSeries(entriesCountRateSeries);
		xyplot.setDataset(0, dataset);
		// Add entries average text size rates data to collection 1.
		dataset1.addSeries(entriesAverageTextSizeRateSeries);
		xyplot.setDataset(1, dataset1);
		// Without this mapping dataset 1 would be scaled against the count axis.
		xyplot.mapDatasetToRangeAxis(1, 1);
		// Add important/modified/comments/files percentage rates data to collection 2.
		dataset2.addSeries(entriesImportantPercentageRateSeries);
		dataset2.addSeries(entriesModifiedPercentageRateSeries);
		dataset2.addSeries(entriesCommentsPercentageRateSeries);
		dataset2.addSeries(entriesFilesPercentageRateSeries);
		// The series indices set on rr2 below follow this add order: 0 important, 1 modified, 2
		// comments, 3 files; reordering these calls changes which colour and stroke each series
		// receives.
		xyplot.setDataset(2, dataset2);
		xyplot.mapDatasetToRangeAxis(2, 2);
		// Set main title.
		Font titleFont = new Font("Arial", Font.BOLD, 16);
		TextTitle title = new TextTitle("Entries", titleFont);
		chart.setTitle(title);
		// Set dates interval label.
		Font subTitleFont = new Font("Arial", Font.PLAIN, 12);
		TextTitle subtitle = new TextTitle(formatInterval(startDate, endDate), subTitleFont);
		chart.addSubtitle(subtitle);
		// Configure default renderer (entries rates line chart).
		XYLineAndShapeRenderer rr = new XYLineAndShapeRenderer();
		rr.setSeriesPaint(0, Color.RED);
		xyplot.setRenderer(0, rr);
		// Configure dataset 1 renderer (entries average text size rates line chart).
		XYStepRenderer rr1 = new XYStepRenderer();
		// Dashed stroke 1.1 wide; the one-element dash array gives dashes and gaps of 5 units
		// each.
		rr1.setSeriesStroke(0, new BasicStroke(1.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 5 }, 0));
		rr1.setSeriesLinesVisible(0, true);
		rr1.setSeriesShapesVisible(0, false);
		rr1.setSeriesPaint(0, Color.BLUE);
		xyplot.setRenderer(1, rr1);
		// Configure dataset 2 renderer (entries important/modified/comments/files percentage rates line chart).
		XYStepRenderer rr2 = new XYStepRenderer();
		// Important percentage rates.
		rr2.setSeriesLinesVisible(0, true);
		rr2.setSeriesShapesVisible(0, true);
		rr2.setSeriesPaint(0, Color.GREEN);
		// Modified percentage rates.
		rr2.setSeriesLinesVisible(1, true);
		rr2.setSeriesShapesVisible(1, true);
		// Modified shares red with the count line, and files shares green with important; the
		// dashed stroke is what sets each apart.
		rr2.setSeriesPaint(1, Color.RED);
		rr2.setSeriesStroke(1, new BasicStroke(1.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 5 }, 0));
		// Comments percentage rates.
		rr2.setSeriesLinesVisible(2, true);
		rr2.setSeriesShapesVisible(2, true);
		rr2.setSeriesPaint(2, Color.BLUE);
		// Files percentage rates.
		rr2.setSeriesLinesVisible(3, true);
		rr2.setSeriesShapesVisible(3, true);
		rr2.setSeriesPaint(3, Color.GREEN);
		rr2.setSeriesStroke(3, new BasicStroke(1.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 5 }, 0));
		xyplot.setRenderer(2, rr2);
		// Return buffered image.
		return chart.createBufferedImage(width, height);
	}

	/**
	 * Same step scheme as getEntriesChart, but each point comes from the window between step i and
	 * step i+1 and is plotted at the window start, so it shows activity per unit rather than
	 * values up to a time. timeStr names the unit in each legend label, for example Entries/Day,
	 * and every dataset is drawn with a step renderer.
	 */
	private BufferedImage getEntriesRatesChart(Timestamp startDate, Timestamp endDate, Integer width, Integer height) throws IOException, SQLException
	{
		// Declare datasets.
		XYSeriesCollection dataset = null;
		XYSeriesCollection dataset1 = null;
		XYSeriesCollection dataset2 = null;
		String timeStr;
		// Calculate dates interval.
		int minutes = (Minutes.minutesBetween(new DateTime(startDate), new DateTime(endDate))).getMinutes();
		int hours = (Hours.hoursBetween(new DateTime(startDate), new DateTime(endDate))).getHours();
		int days = (Days.daysBetween(new DateTime(startDate), new DateTime(endDate))).getDays();
		int weeks = (Weeks.weeksBetween(new DateTime(startDate), new DateTime(endDate))).getWeeks();
		int months = (Months.monthsBetween(new DateTime(startDate), new DateTime(endDate))).getMonths();
		int years = (Years.yearsBetween(new DateTime(startDate), new DateTime(endDate))).getYears();
		int timeAdd, timeInc;
		if (years >= 10) {
			timeAdd = Calendar.YEAR;
			timeInc = years;
			// The unit label rides along with the chosen step so legends read per year, month,
			// week, day, hour or minute.
			timeStr = "Year";
		} else if (years >= 2) {
			timeAdd = Calendar.MONTH;
			timeInc = months;
			timeStr = "Month";
		} else if (months > 6) {
			timeAdd = Calendar.WEEK_OF_YEAR;
			timeInc = weeks;
			timeStr = "Week";
		} else if (weeks >= 1) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
			timeStr = "Day";
		} else if (days >= 2) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
			timeStr = "Day";
		} else if (hours > 1) {
			timeAdd = Calendar.HOUR;
			timeInc = hours;
			timeStr = "Hour";
		} else {
			timeAdd = Calendar.MINUTE;
			timeInc = minutes;
			timeStr = "Minute";
		}
		// Fetching data.
		// Entries Series Rates.
		XYSeries entriesCountRateSeries = new XYSeries("Entries/" + timeStr);
		XYSeries entriesTotalTextSizeRateSeries = new XYSeries("Total Text Size/" + timeStr);
		XYSeries entriesAverageTextSizeRateSeries = new XYSeries("Average Text Size/" + timeStr);
		XYSeries entriesImportantPercentageRateSeries = new XYSeries("Important %/" + timeStr);
		XYSeries entriesModifiedPercentageRateSeries = new XYSeries("Modified %/" + timeStr);
		XYSeries entriesCommentsPercentageRateSeries = new XYSeries("Comments %/" + timeStr);
		XYSeries entriesFilesPercentageRateSeries = new XYSeries("Files %/" + timeStr);
		// Gives timeInc+1 windows: for a 3-day range, 4 daily windows from start+0d to start+1d up
		// to start+3d to start+4d, so the last window extends one unit past the truncated count
		// and can reach beyond endDate.
		for (int i = 0; i <= timeInc; i++) {
			// Both window ends are offset from startDate rather than chained, so adjacent windows
			// share exactly the same boundary instant.
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(startDate);
			endCalendar.add(timeAdd, i + 1);
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(startDate);
			startCalendar.add(timeAdd, i);
			CachedResultSet rs = Elog.getEntriesStatistics(new Timestamp(startCalendar.getTimeInMillis()), new Timestamp(endCalendar.getTimeInMillis()));
			// Get records of Entries Statistics.
			if (rs.next()) {
				Integer entriesCountRate = rs.getInt("count");
				// Points are keyed by the window start, matching the step renderer, which draws
				// each value flat from its x until the next point.
				entriesCountRateSeries.add(startCalendar.getTimeInMillis(), entriesCountRate);
				Integer entriesTotalTextSizeRate = rs.getInt("total_text_size");
				entriesTotalTextSizeRateSeries.add(startCalendar.getTimeInMillis(), entriesTotalTextSizeRate);
				Double entriesAverageTextSizeRate = rs.getDouble("average_text_size");
				entriesAverageTextSizeRateSeries.add(startCalendar.getTimeInMillis(), entriesAverageTextSizeRate);
				Double entriesImportantPercentageRate = rs.getDouble("important_percentage");
				entriesImportantPercentageRateSeries.add(startCalendar.getTimeInMillis(), entriesImportantPercentageRate);
				Double entriesModifiedPercentageRate = rs.getDouble("modified_percentage");
				entriesModifiedPercentageRateSeries.add(startCalendar.getTimeInMillis(), entriesModifiedPercentageRate);
				Double entriesCommentsPercentageRate = rs.getDouble("comments_percentage");
				entriesCommentsPercentageRateSeries.add(startCalendar.getTimeInMillis(), entriesCommentsPercentageRate);
				Double entriesFilesPercentageRate = rs.getDouble("files_percentage");
				entriesFilesPercentageRateSeries.add(startCalendar.getTimeInMillis(), entriesFilesPercentageRate);
			}
		}
		// Plotting chart.
		dataset = new XYSeriesCollection();
		dataset1 = new XYSeriesCollection();
		dataset2 = new XYSeriesCollection();
		JFreeChart chart = ChartFactory.createXYLineChart("Entries Rates", "", "", dataset, PlotOrientation.VERTICAL, true, false, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot xyplot = chart.getXYPlot();
		xyplot.setBackgroundPaint(Color.WHITE);
		xyplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		// Setup domain axis.
		DateAxis domainAxis = new DateAxis("Date");
		domainAxis.setAutoRange(true);
		domainAxis.setUpperMargin(0.00);
		domainAxis.setLowerMargin(0.0);
		xyplot.setDomainAxis(domainAxis);
		// Setup range axis dataset0 - Entries Count Rates.
		NumberAxis rangeAxis = new NumberAxis("Entries");
		rangeAxis.setAutoRange(true);
		// Unlike the plain chart, this axis includes zero, so a window with no entries sits on the
		// baseline.
		rangeAxis.setAutoRangeIncludesZero(true);
		rangeAxis.setRangeType(RangeType.POSITIVE);
		rangeAxis.setNumberFormatOverride(new DecimalFormat("###.##"));
		xyplot.setRangeAxis(rangeAxis);
		// Setup range axis dataset1 - Entries Average Text Size Rates.
		NumberAxis rangeAxis1 = new NumberAxis("Chars");
		rangeAxis1.setAutoRange(true);
		rangeAxis1.setAutoRangeIncludesZero(true);
		rangeAxis1.setRangeType(RangeType.POSITIVE);
		rangeAxis1.setNumberFormatOverride(new DecimalFormat("###.##"));
		xyplot.setRangeAxis(1, rangeAxis1);
		xyplot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
		// Setup range axis dataset2 - Entries Important/Modified/Comments/Files Percentage Rates.
		NumberAxis rangeAxis2 = new NumberAxis("Percentage");
		rangeAxis2.setAutoRange(false);
		rangeAxis2.setRange(0.00, 105.00);
		xyplot.setRangeAxis(2, rangeAxis2);
		xyplot.setRangeAxisLocation(2, AxisLocation.BOTTOM_OR_RIGHT);
		// Add entries rates data to default collection.
		dataset.addSeries(entriesCountRateSeries);
		xyplot.setDataset(0, dataset);
		// Add entries average text size rates data to collection 1.
		dataset1.addSeries(entriesAverageTextSizeRateSeries);
		xyplot.setDataset(1, dataset1);
		xyplot.mapDatasetToRangeAxis(1, 1);
		// Add important/modified/comments/files percentage rates data to collection 2.
		dataset2.addSeries(entriesImportantPercentageRateSeries);
		dataset2.addSeries(entriesModifiedPercentageRateSeries);
		dataset2.addSeries(entriesCommentsPercentageRateSeries);
		dataset2.addSeries(entriesFilesPercentageRateSeries);
		xyplot.setDataset(2, dataset2);
		xyplot.mapDatasetToRangeAxis(2, 2);
		// Set main title.
		Font titleFont = new Font("Arial", Font.BOLD, 16);
		TextTitle title = new TextTitle("Entries Rates", titleFont);
		chart.setTitle(title);
		// Set dates interval label.
		Font subTitleFont = new Font("Arial", Font.PLAIN, 12);
		TextTitle subtitle = new TextTitle(formatInterval(startDate, endDate), subTitleFont);
		chart.addSubtitle(subtitle);
		// Configure default renderer (entries rates line chart).
		XYStepRenderer rr = new XYStepRenderer();
		// Step lines for counts too, since each value covers a whole window.
		rr.setSeriesPaint(0, Color.RED);
		xyplot.setRenderer(0, rr);
		// Configure dataset 1 renderer (entries average text size rates line chart).
		XYStepRenderer rr1 = new XYStepRenderer();
		rr1.setSeriesStroke(0, new BasicStroke(1.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 5 }, 0));
		rr1.setSeriesLinesVisible(0, true);
		rr1.setSeriesShapesVisible(0, false);
		rr1.setSeriesPaint(0, Color.BLUE);
		xyplot.setRenderer(1, rr1);
		// Configure dataset 2 renderer (entries important/modified/comments/files percentage rates line chart).
		XYStepRenderer rr2 = new XYStepRenderer();
		// Important percentage rates.
		rr2.setSeriesLinesVisible(0, true);
		rr2.setSeriesShapesVisible(0, true);
		rr2.setSeriesPaint(0, Color.GREEN);
		// Modified percentage rates.
		rr2.setSeriesLinesVisible(1, true);
		rr2.setSeriesShapesVisible(1, true);
		rr2.setSeriesPaint(1, Color.RED);
		rr2.setSeriesStroke(1, new BasicStroke(1.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 5 }, 0));
		// Comments percentage rates.
		rr2.setSeriesLinesVisible(2, true);
		rr2.setSeriesShapesVisible(2, true);
		rr2.setSeriesPaint(2, Color.BLUE);
		// Files percentage rates.
		rr2.setSeriesLinesVisible(3, true);
		rr2.setSeriesShapesVisible(3, true);
		rr2.setSeriesPaint(3, Color.GREEN);
		rr2.setSeriesStroke(3, new BasicStroke(1.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 5 }, 0));
		xyplot.setRenderer(2, rr2);
		// Return buffered image.
		return chart.createBufferedImage(width, height);
	}

	/**
	 * Builds a bar chart with one series per log, each holding that log's percentage per window,
	 * using the same step and window scheme as the rate charts. Series are created from the log
	 * names in the first window's result, and later windows supply values by row position.
	 */
	@SuppressWarnings("unused")
	private BufferedImage getEntriesLogsChart(Timestamp startDate, Timestamp endDate, Integer width, Integer height) throws IOException, SQLException
	{
		// Declare dataset.
		XYSeriesCollection dataset = null;
		String timeStr;
		// Calculate dates interval.
		int minutes = (Minutes.minutesBetween(new DateTime(startDate), new DateTime(endDate))).getMinutes();
		int hours = (Hours.hoursBetween(new DateTime(startDate), new DateTime(endDate))).getHours();
		int days = (Days.daysBetween(new DateTime(startDate), new DateTime(endDate))).getDays();
		int weeks = (Weeks.weeksBetween(new DateTime(startDate), new DateTime(endDate))).getWeeks();
		int months = (Months.monthsBetween(new DateTime(startDate), new DateTime(endDate))).getMonths();
		int years = (Years.yearsBetween(new DateTime(startDate), new DateTime(endDate))).getYears();
		int timeAdd, timeInc;
		if (years >= 10) {
			timeAdd = Calendar.YEAR;
			timeInc = years;
			timeStr = "Year";
		} else if (years >= 2) {
			timeAdd = Calendar.MONTH;
			timeInc = months;
			timeStr = "Month";
		} else if (months > 6) {
			timeAdd = Calendar.WEEK_OF_YEAR;
			timeInc = weeks;
			timeStr = "Week";
		} else if (weeks >= 1) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
			timeStr = "Day";
		} else if (days >= 2) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
			timeStr = "Day";
		} else if (hours > 1) {
			timeAdd = Calendar.HOUR;
			timeInc = hours;
			timeStr = "Hour";
		} else {
			timeAdd = Calendar.MINUTE;
			timeInc = minutes;
			timeStr = "Minute";
		}
		// Fetching data.
		dataset = new XYSeriesCollection();
		for (int i = 0; i <= timeInc; i++) {
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(startDate);
			endCalendar.add(timeAdd, i + 1);
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(startDate);
			startCalendar.add(timeAdd, i);
			CachedResultSet rs = Elog.getEntriesLogsStatistics(new Timestamp(startCalendar.getTimeInMillis()), new Timestamp(endCalendar.getTimeInMillis()));
			// Get records of Entries Log Statistics.
			String[] logNames = rs.toArray("log_name", new String[rs.getRowCount()]);
			BigDecimal[] logPercentages = rs.toArray("log_percentage", new BigDecimal[rs.getRowCount()]);
			// Series are created only from the first window, so a log that appears only in a later
			// window gets no series.
			if (i == 0) {
				for (String logName : logNames) {
					dataset.addSeries(new XYSeries(logName + " %/" + timeStr));
				}
			}
			// Values are matched to series by position, so each window must return its logs in the
			// same order and at least as many rows as the first; a shorter result would index past
			// the end of logPercentages.
			for (int x = 0; x < dataset.getSeriesCount(); x++) {
				dataset.getSeries(x).add(startCalendar.getTimeInMillis(), logPercentages[x]);
			}
		}
		// Plotting chart.
		JFreeChart chart = ChartFactory.createXYLineChart("Entries Logs", "", "", dataset, PlotOrientation.VERTICAL, true, false, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot xyplot = chart.getXYPlot();
		xyplot.setBackgroundPaint(Color.WHITE);
		xyplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		xyplot.setDataset(0, dataset);
		// Setup domain axis.
		DateAxis domainAxis = new DateAxis("Date");
		domainAxis.setAutoRange(true);
		domainAxis.setUpperMargin(0.00);
		domainAxis.setLowerMargin(0.0);
		xyplot.setDomainAxis(domainAxis);
		// Setup range axis.
		NumberAxis rangeAxis = new NumberAxis("Percentage");
		rangeAxis.setAutoRange(false);
		// All log percentages share a fixed 0 to 105 scale, so 100 stays below the top edge.
		rangeAxis.setRange(0.00, 105.00);
		xyplot.setRangeAxis(rangeAxis);
		// Set main title.
		Font titleFont = new Font("Arial", Font.BOLD, 16);
		TextTitle title = new TextTitle("Entries Logs", titleFont);
		chart.setTitle(title);
		// Set dates interval label.
		Font subTitleFont = new Font("Arial", Font.PLAIN, 12);
		TextTitle subtitle = new TextTitle(formatInterval(startDate, endDate), subTitleFont);
		chart.addSubtitle(subtitle);
		// Configure default renderer (entries logs bar chart).
		XYBarRenderer rr = new XYBarRenderer();
		xyplot.setRenderer(0, rr);
		// Return buffered image.
		return chart.createBufferedImage(width, height);
	}

	/**
	 * Per-window file statistics: count on the left axis and total size in MB on a right axis,
	 * both as step lines; steps and windows are chosen as in getEntriesRatesChart.
	 */
	private BufferedImage getFilesRatesChart(Timestamp startDate, Timestamp endDate, Integer width, Integer height) throws IOException, SQLException
	{
		// Declare datasets.
		XYSeriesCollection dataset = null;
		XYSeriesCollection dataset1 = null;
		String timeStr;
		// Calculate dates interval.
		int minutes = (Minutes.minutesBetween(new DateTime(startDate), new DateTime(endDate))).getMinutes();
		int hours = (Hours.hoursBetween(new DateTime(startDate), new DateTime(endDate))).getHours();
		int days = (Days.daysBetween(new DateTime(startDate), new DateTime(endDate))).getDays();
		int weeks = (Weeks.weeksBetween(new DateTime(startDate), new DateTime(endDate))).getWeeks();
		int months = (Months.monthsBetween(new DateTime(startDate), new DateTime(endDate))).getMonths();
		int years = (Years.yearsBetween(new DateTime(startDate), new DateTime(endDate))).getYears();
		int timeAdd, timeInc;
		if (years >= 10) {
			timeAdd = Calendar.YEAR;
			timeInc = years;
			timeStr = "Year";
		} else if (years >= 2) {
			timeAdd = Calendar.MONTH;
			timeInc = months;
			timeStr = "Month";
		} else if (months > 6) {
			timeAdd = Calendar.WEEK_OF_YEAR;
			timeInc = weeks;
			timeStr = "Week";
		} else if (weeks >= 1) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
			timeStr = "Day";
		} else if (days >= 2) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
			timeStr = "Day";
		} else if (hours > 1) {
			timeAdd = Calendar.HOUR;
			timeInc = hours;
			timeStr = "Hour";
		} else {
			timeAdd = Calendar.MINUTE;
			timeInc = minutes;
			timeStr = "Minute";
		}
		// Fetching data.
		// Files Series Rates.
		XYSeries fileCountRateSeries = new XYSeries("Files/" + timeStr);
		XYSeries fileAverageSizeRateSeries = new XYSeries("Average File Size/" + timeStr);
		XYSeries fileTotalSizeRateSeries = new XYSeries("Total File Size/" + timeStr);
		for (int i = 0; i <= timeInc; i++) {
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(startDate);
			endCalendar.add(timeAdd, i + 1);
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(startDate);
			startCalendar.add(timeAdd, i);
			// Each window runs from step i to step i+1, both offset from startDate, and only its
			// first row is read.
			CachedResultSet rs = Elog.getFilesStatistics(new Timestamp(startCalendar.getTimeInMillis()), new Timestamp(endCalendar.getTimeInMillis()));
			if (rs.next()) {
				Integer fileCountRate = rs.getInt("count");
				fileCountRateSeries.add(startCalendar.getTimeInMillis(), fileCountRate);
				// Scales the size by 1024 squared, 1,048,576, to match the MB axis, so 5,242,880
				// becomes 5.0; the int product is far from overflow and the double division keeps
				// fractions.
				Double fileAverageSizeRate = rs.getDouble("average_file_size") / (1024 * 1024);
				fileAverageSizeRateSeries.add(startCalendar.getTimeInMillis(), fileAverageSizeRate);
				Double fileTotalSizeRate = rs.getDouble("total_file_size") / (1024 * 1024);
				fileTotalSizeRateSeries.add(startCalendar.getTimeInMillis(), fileTotalSizeRate);
			}
		}
		// Plotting chart.
		dataset = new XYSeriesCollection();
		dataset1 = new XYSeriesCollection();
		JFreeChart chart = ChartFactory.createXYLineChart("Files Rates", "", "", dataset, PlotOrientation.VERTICAL, true, false, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot xyplot = chart.getXYPlot();
		xyplot.setBackgroundPaint(Color.WHITE);
		xyplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		// Setup domain axis.
		DateAxis domainAxis = new DateAxis("Date");
		domainAxis.setAutoRange(true);
		domainAxis.setUpperMargin(0.00);
		domainAxis.setLowerMargin(0.0);
		xyplot.setDomainAxis(domainAxis);
		// Setup range axis dataset0 - Files Count Rates.
		NumberAxis rangeAxis = new NumberAxis("Files");
		rangeAxis.setAutoRange(true);
		// Includes zero so an empty window shows as a count of 0 on the baseline.
		rangeAxis.setAutoRangeIncludesZero(true);
		rangeAxis.setRangeType(RangeType.POSITIVE);
		rangeAxis.setNumberFormatOverride(new DecimalFormat("###.##"));
		xyplot.setRangeAxis(rangeAxis);
		// Setup range axis dataset1 - Files Total Size Rates.
		NumberAxis rangeAxis1 = new NumberAxis("MB");
		rangeAxis1.setAutoRange(true);
		rangeAxis1.setAutoRangeIncludesZero(true);
		rangeAxis1.setRangeType(RangeType.POSITIVE);
		rangeAxis1.setNumberFormatOverride(new DecimalFormat("###.##"));
		xyplot.setRangeAxis(1, rangeAxis1);
		xyplot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
		// Add file count rates data to default collection.
		dataset.addSeries(fileCountRateSeries);
		xyplot.setDataset(0, dataset);
		// Add total file size rates data to collection 1.
		dataset1.addSeries(fileTotalSizeRateSeries);
		xyplot.setDataset(1, dataset1);
		// Total size is drawn against the MB axis on the right rather than the file count axis.
		xyplot.mapDatasetToRangeAxis(1, 1);
		// Set main title.
		Font titleFont = new Font("Arial", Font.BOLD, 16);
		TextTitle title = new TextTitle("Files Rates", titleFont);
		chart.setTitle(title);
		// Set dates interval label.
		Font subTitleFont = new Font("Arial", Font.PLAIN, 12);
		TextTitle subtitle = new TextTitle(formatInterval(startDate, endDate), subTitleFont);
		chart.addSubtitle(subtitle);
		// Configure default renderer (file count rates line chart).
		XYStepRenderer rr = new XYStepRenderer();
		rr.setSeriesPaint(0, Color.RED);
		xyplot.setRenderer(0, rr);
		// Configure dataset 1 renderer (files total size rates line chart).
		XYStepRenderer rr1 = new XYStepRenderer();
		rr1.setSeriesStroke(0, new BasicStroke(1.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 5 }, 0));
		rr1.setSeriesLinesVisible(0, true);
		rr1.setSeriesShapesVisible(0, false);
		rr1.setSeriesPaint(0, Color.BLUE);
		xyplot.setRenderer(1, rr1);
		// Return buffered image.
		return chart.createBufferedImage(width, height);
	}

	/**
	 * Like getFilesRatesChart, but each point is the file statistics Elog returns for a null start
	 * bound and the step's time as end bound, plotted at that time. The count uses a
	 * line-and-shape renderer, and both axes exclude zero from their auto range.
	 */
	private BufferedImage getFilesChart(Timestamp startDate, Timestamp endDate, Integer width, Integer height) throws IOException, SQLException
	{
		// Declare datasets.
		XYSeriesCollection dataset = null;
		XYSeriesCollection dataset1 = null;
		// Calculate dates interval.
		int minutes = (Minutes.minutesBetween(new DateTime(startDate), new DateTime(endDate))).getMinutes();
		int hours = (Hours.hoursBetween(new DateTime(startDate), new DateTime(endDate))).getHours();
		int days = (Days.daysBetween(new DateTime(startDate), new DateTime(endDate))).getDays();
		int weeks = (Weeks.weeksBetween(new DateTime(startDate), new DateTime(endDate))).getWeeks();
		int months = (Months.monthsBetween(new DateTime(startDate), new DateTime(endDate))).getMonths();
		int years = (Years.yearsBetween(new DateTime(startDate), new DateTime(endDate))).getYears();
		int timeAdd, timeInc;
		if (years >= 10) {
			timeAdd = Calendar.YEAR;
			timeInc = years;
		} else if (years >= 2) {
			timeAdd = Calendar.MONTH;
			timeInc = months;
		} else if (months > 6) {
			timeAdd = Calendar.WEEK_OF_YEAR;
			timeInc = weeks;
		} else if (weeks >= 1) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
		} else if (days >= 2) {
			timeAdd = Calendar.DAY_OF_MONTH;
			timeInc = days;
		} else if (hours > 1) {
			timeAdd = Calendar.HOUR;
			timeInc = hours;
		} else {
			timeAdd = Calendar.MINUTE;
			timeInc = minutes;
		}
		// Fetching data.
		// Files Series.
		XYSeries fileCountRateSeries = new XYSeries("Files");
		XYSeries fileAverageSizeRateSeries = new XYSeries("Average File Size");
		XYSeries fileTotalSizeRateSeries = new XYSeries("Total File Size");
		for (int i = 0; i <= timeInc; i++) {
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(startDate);
			// With i=0 the first point falls exactly on startDate, and the last lies at or before
			// endDate.
			endCalendar.add(timeAdd, i);
			CachedResultSet rs = Elog.getFilesStatistics(null, new Timestamp(endCalendar.getTimeInMillis()));
			if (rs.next()) {
				Integer fileCountRate = rs.getInt("count");
				fileCountRateSeries.add(endCalendar.getTimeInMillis(), fileCountRate);
				Double fileAverageSizeRate = rs.getDouble("average_file_size") / (1024 * 1024);
				fileAverageSizeRateSeries.add(endCalendar.getTimeInMillis(), fileAverageSizeRate);
				Double fileTotalSizeRate = rs.getDouble("total_file_size") / (1024 * 1024);
				fileTotalSizeRateSeries.add(endCalendar.getTimeInMillis(), fileTotalSizeRate);
			}
		}
		// Plotting chart.
		dataset = new XYSeriesCollection();
		dataset1 = new XYSeriesCollection();
		JFreeChart chart = ChartFactory.createXYLineChart("Files", "", "", dataset, PlotOrientation.VERTICAL, true, false, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot xyplot = chart.getXYPlot();
		xyplot.setBackgroundPaint(Color.WHITE);
		xyplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		// Setup domain axis.
		DateAxis domainAxis = new DateAxis("Date");
		domainAxis.setAutoRange(true);
		domainAxis.setUpperMargin(0.00);
		domainAxis.setLowerMargin(0.0);
		xyplot.setDomainAxis(domainAxis);
		// Setup range axis dataset0 - Files Count.
		NumberAxis rangeAxis = new NumberAxis("Files");
		rangeAxis.setAutoRange(true);
		// Excluding zero lets both axes start near their smallest values, so changes between steps
		// stay visible.
		rangeAxis.setAutoRangeIncludesZero(false);
		rangeAxis.setRangeType(RangeType.POSITIVE);
		rangeAxis.setNumberFormatOverride(new DecimalFormat("###.##"));
		xyplot.setRangeAxis(rangeAxis);
		// Setup range axis dataset1 - Files Total Size.
		NumberAxis rangeAxis1 = new NumberAxis("MB");
		rangeAxis1.setAutoRange(true);
		rangeAxis1.setAutoRangeIncludesZero(false);
		rangeAxis1.setRangeType(RangeType.POSITIVE);
		rangeAxis1.setNumberFormatOverride(new DecimalFormat("###.##"));
		xyplot.setRangeAxis(1, rangeAxis1);
		xyplot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
		// Add file count data to default collection.
		dataset.addSeries(fileCountRateSeries);
		xyplot.setDataset(0, dataset);
		// Add total file size data to collection 1.
		dataset1.addSeries(fileTotalSizeRateSeries);
		xyplot.setDataset(1, dataset1);
		// Total size is scaled against the MB axis on the right.
		xyplot.mapDatasetToRangeAxis(1, 1);
		// Set main title.
		Font titleFont = new Font("Arial", Font.BOLD, 16);
		TextTitle title = new TextTitle("Files", titleFont);
		chart.setTitle(title);
		// Set dates interval label.
		Font subTitleFont = new Font("Arial", Font.PLAIN, 12);
		TextTitle subtitle = new TextTitle(formatInterval(startDate, endDate), subTitleFont);
		chart.addSubtitle(subtitle);
		// Configure default renderer (file count line chart).
		XYLineAndShapeRenderer rr = new XYLineAndShapeRenderer();
		rr.setSeriesPaint(0, Color.RED);
		xyplot.setRenderer(0, rr);
		// Configure dataset 1 renderer (total file size line chart).
		XYStepRenderer rr1 = new XYStepRenderer();
		rr1.setSeriesStroke(0, new BasicStroke(1.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[] { 5 }, 0));
		rr1.setSeriesLinesVisible(0, true);
		rr1.setSeriesShapesVisible(0, false);
		rr1.setSeriesPaint(0, Color.BLUE);
		xyplot.setRenderer(1, rr1);
		// Return buffered image.
		return chart.createBufferedImage(width, height);
	}

	/**
	 * Builds a query string from whichever arguments are set, each value URL-encoded as UTF-8;
	 * with only a chart type of bar it returns ?regex=bar, and with nothing set it returns ./.
	 * Timestamp.toString gives the form Timestamp.valueOf reads back, with the space encoded as +
	 * and colons as %3A.
	 */
	private String createURL(Timestamp startDate, Timestamp endDate, String chartType) throws UnsupportedEncodingException
	{
		StringBuilder url = new StringBuilder();
		if (startDate != null) {
			url.append("&startDate=" + URLEncoder.encode(startDate.toString(), "UTF-8"));
		}
		if (endDate != null) {
			url.append("&endDate=" + URLEncoder.encode(endDate.toString(), "UTF-8"));
		}
		if (chartType != null && chartType.length() > 0) {
			url.append("&regex=" + URLEncoder.encode(chartType, "UTF-8"));
		}
		// Every pair starts with '&', so replaceFirst removes only the leading separator before
		// '?' is prefixed.
		return (url.length() > 0 ? "?" + url.toString().replaceFirst("\\&", "") : "./");
	}
}
