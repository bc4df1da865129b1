/*
 * Builds a Gantt chart of recorded downtime for one machine over a window ending at the current
 * minute, and writes it to a PNG file. run defers to the base class, then calls updateChart only
 * when isChartUpdateTime is true; updateChart computes the window, builds a Swing panel with
 * getDownTimeLineChart and renders it with toImage. getDownTimeLineChart configures the plot first
 * and then lets addDownTimeData query the database, filling the shared dataset and setting the
 * custom renderer's per-bar colours. Bar colours are keyed by series row and item index, so they
 * depend on the order in which tasks are added.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.utils.IOUtils;

import gov.velvetro.controls.db.DbServer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.ui.RectangleInsets;

/**
 * Uses name, chartTitle, chartSize, chartFilePath and chartTimeSpan from the base class; the only
 * state of its own is the machine id.
 */
public class MIChartsDownTimeGanttChartThread extends MIChartsChartThread {
	private static final Logger logger			= Logger.getLogger(MIChartsDownTimeGanttChartThread.class.getName());
	/**
	 * Bound as the machine_id parameter of the downtime query.
	 */
	private Integer machine;
	public static final int DOWNTIME_TYPE_BEAM_INHIBITING		= 1;
	public static final int DOWNTIME_TYPE_NON_BEAM_INHIBITING	= 2;
	public static final int DOWNTIME_TYPE_OPPORTUNISTIC			= 3;
	public static final int DOWNTIME_TYPE_SCHEDULED				= 4;
	public static final int MACHINE_MAIN_INJECTOR					= 5;
	public static final int MACHINE_RECYCLER						= 6;
	
	/**
	 * Passes the line arrays and chart settings to the base class and keeps the machine id for the
	 * query.
	 */
	public MIChartsDownTimeGanttChartThread(String name, String chartTitle, Integer machine,
			int[] redLines, int[] yellowLines, int[] greenLines,
			Boolean verticalRedLines, Dimension chartSize,
			String chartFilePath, Long chartTimeSpan) {
		super(	name, chartTitle, redLines, yellowLines, greenLines,
				verticalRedLines, chartSize, chartFilePath, chartTimeSpan);
		this.machine = machine;
	}

	/**
	 * Convenience form with no red, yellow or green lines and horizontal red lines.
	 */
	public MIChartsDownTimeGanttChartThread(String name, String chartTitle, Integer machine,
			Dimension chartSize, String chartFilePath, Long chartTimeSpan) {
		this(	name, chartTitle, machine, null, null, null, false,
				chartSize, chartFilePath, chartTimeSpan);
	}
	
	/**
	 * The dataset starts empty and is filled only after the plot is configured, through the same
	 * object the chart holds. The chart panel is then wrapped under a title row.
	 */
	private JPanel getDownTimeLineChart(
			Dimension chartSize, Date windowStart, Date windowEnd) throws Exception, Error {
		
		// Get fresh dataset for chart.
		TaskSeriesCollection dataset = new TaskSeriesCollection();
		
		// This is the fallback format for spans over one week. The bounds are 604800000 ms (7
		// days), 86400000 ms (1 day) and 3600000 ms (1 hour). For example, a 2-day span
		// (172800000) selects "MM/dd HH:mm", and exactly one day selects "HH:mm".
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm");

		// Decide on date format depending on time range. Evaluate weekly, then daily, hourly, then every minute
		// Week
		if((windowEnd.getTime() - windowStart.getTime() <= 604800000L)
				&&	(windowEnd.getTime() - windowStart.getTime() > 86400000L)) {
			df = new SimpleDateFormat("MM/dd HH:mm");
		// Day
		}else if(windowEnd.getTime() - windowStart.getTime() <= 86400000L
				&&	(windowEnd.getTime() - windowStart.getTime() > 3600000L)) {
			df = new SimpleDateFormat("HH:mm");
		// Hour
		}else if(windowEnd.getTime() - windowStart.getTime() <= 3600000L) {
			df = new SimpleDateFormat("HH:mm:ss");
		}

		// The chart has no titles or axis labels, a legend, and no tooltips or URLs.
		JFreeChart gdChart = ChartFactory.createGanttChart(
				null, null, null, dataset, true, false, false);
		gdChart.setBackgroundPaint(Color.WHITE);
		gdChart.setTextAntiAlias(true);
		gdChart.setPadding(new RectangleInsets(0, 5, 10, 25));
		gdChart.getLegend().setItemFont(getMonoFont().deriveFont(12.0f));
		
		// The inner renderer class needs an enclosing instance, hence this.new.
		DownTimeGanttRenderer r = this.new DownTimeGanttRenderer();
		// Gives series 0, the only series added, a zero-width outline.
		r.setSeriesOutlineStroke(0, new BasicStroke(0f));
		
		// set up legend
		LegendItemCollection legendItemCollection = new LegendItemCollection();
		Rectangle shape = new Rectangle(10, 10);
		legendItemCollection.add(new LegendItem("Beam Inhibit Failure",
				null, null, null, shape, Color.RED));
		legendItemCollection.add(new LegendItem("Non-Beam Inhibit Failure",
				null, null, null, shape, Color.BLUE));
		legendItemCollection.add(new LegendItem("Opportunistic",
				null, null, null, shape, Color.GREEN));
		legendItemCollection.add(new LegendItem("Scheduled",
				null, null, null, shape, Color.YELLOW));
		
		// modify plot
		CategoryPlot plot = (CategoryPlot) gdChart.getPlot();
		
		// Shown when the query returns no rows, because the dataset then stays empty apart from an
		// empty series.
		plot.setNoDataMessage("No Downtime Recorded");
		plot.setNoDataMessageFont(getFont().deriveFont(Font.BOLD, 24.0f));
		plot.setNoDataMessagePaint(Color.RED);
		plot.setRenderer(r);
		plot.setOutlinePaint(Color.BLACK);
		plot.setOutlineVisible(true);
		
		plot.getDomainAxis().setTickLabelFont(getFont().deriveFont(Font.BOLD, 12.0f));
		plot.getDomainAxis().setTickMarksVisible(true);
		plot.getDomainAxis().setTickLabelPaint(Color.BLACK);
		plot.getDomainAxis().setTickMarkOutsideLength(5);
		plot.getDomainAxis().setAxisLinePaint(Color.BLACK);

		plot.setRangeGridlineStroke(new BasicStroke(1));
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);

		// In this Gantt plot the range axis is the date axis, so bars run horizontally along the
		// bottom.
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
		plot.getRangeAxis().setTickLabelFont(getFont().deriveFont(Font.BOLD, 12.0f));
		plot.getRangeAxis().setTickMarkPaint(Color.BLACK);
		plot.getRangeAxis().setTickMarkOutsideLength(5);
		plot.getRangeAxis().setAxisLinePaint(Color.BLACK);
		plot.getRangeAxis().setLabel("Date");
		plot.getRangeAxis().setLabelInsets(new RectangleInsets(0, 0, 0, 0));
		plot.getRangeAxis().setLabelFont(getFont().deriveFont(Font.BOLD, 12.0f));
		((DateAxis)plot.getRangeAxis()).setAutoRange(false);
		((DateAxis)plot.getRangeAxis()).setRange(windowStart, windowEnd);
		((DateAxis)plot.getRangeAxis()).setDateFormatOverride(df);

		plot.setFixedLegendItems(legendItemCollection);
		
		// Runs after setRenderer, so the colours written into r are the ones the plot uses.
		addDownTimeData(gdChart, r, dataset, machine, windowStart, windowEnd);

        // The timestamp records when the panel was built, not when the data was queried.
        JLabel lastUpdated = new JLabel(
        		String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
        lastUpdated.setHorizontalAlignment(SwingConstants.RIGHT);
        lastUpdated.setForeground(Color.BLACK);
        lastUpdated.setFont(getFont().deriveFont(12.0f));

        JLabel header = new JLabel(
				String.format("%1$s", chartTitle));
        header.setHorizontalAlignment(SwingConstants.CENTER);
        header.setForeground(Color.BLACK);
        header.setFont(getFont().deriveFont(Font.BOLD, 16.0f));

		// The title row has the header centred and the update time on the right.
		JPanel thisChart = new JPanel(new BorderLayout(0,0));
		thisChart.setBackground(Color.WHITE);
		thisChart.setBorder(BorderFactory.createEmptyBorder(10, 50, 0, 25));
		thisChart.add(header, BorderLayout.CENTER);
		thisChart.add(lastUpdated, BorderLayout.EAST);
		
		// The panel has zero preferred and minimum draw sizes, a maximum draw size of chartSize,
		// no buffer, and no properties, save, print, zoom or tooltip features.
		ChartPanel chartPanel = new ChartPanel(gdChart, 0, 0, 0, 0, 
				chartSize.width, chartSize.height, false, false, false, false, false, false);
		chartPanel.setFont(getFont().deriveFont(12.0f));
		
		JPanel chartContainer = new JPanel(new BorderLayout(0, 0));
		// The preferred size matches the configured chart size. The title row sits north of the
		// chart.
		chartContainer.setPreferredSize(chartSize);
		chartContainer.add(chartPanel, BorderLayout.CENTER);
		chartContainer.add(thisChart, BorderLayout.NORTH);
		
		return chartContainer;
	}
	@Override
	public void run() {
		try {
			super.run();
			
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", name));
			if(isChartUpdateTime()) {
				updateChart();
			}
			setIsComplete(true);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, 
					String.format("Throwable occured in thread \"%1$s\".", name), e);
			e.printStackTrace();
		}
	}
	
	@Override
	protected void updateChart() throws Exception, Error {
		Calendar calendar = Calendar.getInstance();
		
		FileOutputStream outputStream;
		JPanel chart;
		calendar.setTime(new Date());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date windowEnd = calendar.getTime();
		Date windowStart = new Date(windowEnd.getTime() - chartTimeSpan);
		chart = getDownTimeLineChart(chartSize, windowStart, windowEnd);
		// The file is opened only after the chart is built, so a failed query leaves the existing
		// image untouched. The stream is closed in the finally block even if rendering throws.
		outputStream = new FileOutputStream(new File(chartFilePath));
		try {
			toImage(chart, outputStream, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO, 
					String.format("Chart image written to file: '%1$s'.", chartFilePath));
		} finally {
			outputStream.close();
		}
	}
	
	/**
	 * Reads every downtime entry overlapping the window and adds them as one TaskSeries. The
	 * connection is closed in the finally block whether or not the query succeeds.
	 */
	private void addDownTimeData(JFreeChart chart, DownTimeGanttRenderer r,
			TaskSeriesCollection dataset, Integer machine, Date fromDate, Date toDate) throws Exception, Error {
		Connection connection;
		
		connection = DbServer.ADBS.getConnection();
		try {			
			PreparedStatement getDownTime = connection.prepareStatement(
				"SELECT appdb.dtowner.acc_dwtime_entries.entry_id, machine_name, system_name, " +
						"type_name, appdb.dtowner.acc_dwtime_types.type_id, text, start_date, end_date " +
				"FROM appdb.dtowner.acc_dwtime_entries " +
				"INNER JOIN appdb.dtowner.acc_dwtime_entries_times_types " +
					"ON appdb.dtowner.acc_dwtime_entries_times_types.entry_id = " +
					"appdb.dtowner.acc_dwtime_entries.entry_id " +
				"INNER JOIN appdb.dtowner.acc_dwtime_entries_machines " +
					"ON appdb.dtowner.acc_dwtime_entries_machines.entry_id = " +
					"appdb.dtowner.acc_dwtime_entries.entry_id " +
				"INNER JOIN appdb.dtowner.acc_dwtime_entries_systems " +
					"ON appdb.dtowner.acc_dwtime_entries_systems.entry_id = " +
					"appdb.dtowner.acc_dwtime_entries.entry_id " +
				"INNER JOIN appdb.dtowner.acc_dwtime_machines " +
					"ON appdb.dtowner.acc_dwtime_machines.machine_id = " +
					"appdb.dtowner.acc_dwtime_entries_machines.machine_id " +
				"INNER JOIN appdb.dtowner.acc_dwtime_systems " +
					"ON appdb.dtowner.acc_dwtime_systems.system_id = " +
					"appdb.dtowner.acc_dwtime_entries_systems.system_id " +
				"INNER JOIN appdb.dtowner.acc_dwtime_types " +
					"ON appdb.dtowner.acc_dwtime_types.type_id = " +
					"appdb.dtowner.acc_dwtime_entries_times_types.type_id " +
				"WHERE appdb.dtowner.acc_dwtime_entries_machines.machine_id = ? " +
					"AND ((start_date >= ? AND start_date < ?) " +
							"OR (end_date > ? AND end_date <= ?) " +
							"OR (start_date < ? AND (end_date > ? OR end_date = ?))) " +
				"ORDER BY start_date ASC", 
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// The window bounds are bound three times. A row matches if it starts in [from, to), ends
			// in (from, to], or starts before from and ends after to or still has the placeholder end.
			getDownTime.setInt(1, machine);
			getDownTime.setTimestamp(2, new Timestamp(fromDate.getTime()));
			getDownTime.setTimestamp(3, new Timestamp(toDate.getTime()));
			getDownTime.setTimestamp(4, new Timestamp(fromDate.getTime()));
			getDownTime.setTimestamp(5, new Timestamp(toDate.getTime()));
			getDownTime.setTimestamp(6, new Timestamp(fromDate.getTime()));
			getDownTime.setTimestamp(7, new Timestamp(toDate.getTime()));
			// Timestamp.valueOf reads this text in the JVM's default time zone. The same value is
			// used below to recognise an entry with no end.
			getDownTime.setTimestamp(8, Timestamp.valueOf("1970-01-01 00:00:00.0"));
			ResultSet dtResult = getDownTime.executeQuery();
			
			TaskSeries s1;
			s1 = new TaskSeries("Downtime");
			
			while(dtResult.next()) {
				Timestamp startDate, endDate;
				String descr;
				Task t;
				Boolean added = false;
				descr = dtResult.getString("type_name").trim();
				// Starts before the window are clipped to it. For example, an entry starting at
				// 08:00 in a window from 10:00 is drawn from 10:00.
				startDate = (dtResult.getTimestamp("start_date").getTime() >= fromDate.getTime())
									? dtResult.getTimestamp("start_date")
									: new Timestamp(fromDate.getTime());
				// An end equal to the placeholder, or later than the window end, is drawn to the
				// window end. This keeps bars for open entries reaching the right edge.
				endDate = ((dtResult.getTimestamp("end_date").getTime() 
						 != Timestamp.valueOf("1970-01-01 00:00:00.0").getTime())
						&& (dtResult.getTimestamp("end_date").getTime() <= toDate.getTime()))
									? dtResult.getTimestamp("end_date")
									: new Timestamp(toDate.getTime());
				// The bar label is the entry's text column; type_name is used only to pick the
				// colour.
				t = new Task(dtResult.getString("text").trim(), startDate, endDate);
				
				// Determine if we can collapse sequentially marked downtimes
				for(int i = 0; i < s1.getTasks().size(); i++) {
					Task task = (Task) s1.getTasks().get(i);
					if(task.getDescription().equalsIgnoreCase(t.getDescription())) {
						// Extend the time range;
						task.setDuration(
								new SimpleTimePeriod(
										task.getDuration().getStart(),
										t.getDuration().getEnd()));
						// Marks the merged entry as fully complete before attaching it to the
						// existing bar.
						t.setPercentComplete(1.0);
						task.addSubtask(t);
						added = true;
						break;
					}
				}
				
				// If we didn't find a sequential downtime, add it to the list
				if(!added) {
					s1.add(t);
					
					// The new task's column is getItemCount() - 1, and its row is 0 because only
					// one series exists. Unmatched type names are printed to standard output and
					// fall back to the renderer's default paint.
					if("Beam Inhibit Failure".equalsIgnoreCase(descr))
						r.setItemPaint(0, s1.getItemCount() - 1, Color.RED);
					else if("Non-Beam Inhibit Failure".equalsIgnoreCase(descr))
						r.setItemPaint(0, s1.getItemCount() - 1, Color.BLUE);
					else if("Opportunistic".equalsIgnoreCase(descr))
						r.setItemPaint(0, s1.getItemCount() - 1, Color.GREEN);
					else if("Scheduled".equalsIgnoreCase(descr))
						r.setItemPaint(0, s1.getItemCount() - 1, Color.YELLOW);
					else System.out.println(descr);
				}
			}
			// The series is added only once all rows are read.
			dataset.add(s1);
		} finally {
			connection.close();
		}
	}
	
	/**
	 * Overrides colour lookup per bar instead of per series, which the base renderer would
	 * otherwise use.
	 */
	private class DownTimeGanttRenderer extends GanttRenderer {

		/**
		 * Keyed by (row, column). Point compares by coordinates, so a fresh Point finds an earlier
		 * entry.
		 */
		private HashMap<Point, Paint> m = new HashMap<Point, Paint>();
		
		@Override
		public Paint getItemPaint(int row, int column) {
			Paint p;
			
			if (m.containsKey(new Point(row, column))) {
				p = m.get(new Point(row, column));
			} else {
				p = super.getItemPaint(row, column);
			}
			
			return p;
		}
		
		public void setItemPaint(int row, int col,  Paint paint) {
			m.put(new Point(row, col), paint);
		}
	}
	
	@Override
	protected boolean isChartUpdateTime() {
		boolean chartUpdateTime = super.isChartUpdateTime();
		if(chartUpdateTime) {
			logger.log(Level.INFO, 
					String.format("Is %1$s Thread chart update time.", name));
		}
		return chartUpdateTime;
	}
}
