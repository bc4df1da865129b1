/*
 * Draws a Gantt chart of downtime entries for one machine over a trailing time window, inside the
 * chart panel shared with MIChartsChartThread. updateChart clears that panel, adds a title label
 * and an update-time label, and sets up a JFreeChart Gantt chart with a fixed four-colour legend
 * and a time axis pinned to the window. It then calls addDownTimeData, which queries the downtime
 * database for the machine, clips each entry to the window, merges entries that share a
 * description into one row, and records each row's colour in the custom renderer. The chart is
 * then embedded below the title and the superclass update runs. The renderer must already be on
 * the plot before rows are added, because colours are keyed by each row's index in the series.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.MICharts.MIChartsChartFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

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

public class MIChartsDownTimeGanttChartThread extends MIChartsChartThread {
	public static final int DOWNTIME_TYPE_BEAM_INHIBITING = 1;
	public static final int DOWNTIME_TYPE_NON_BEAM_INHIBITING = 2;
	public static final int DOWNTIME_TYPE_OPPORTUNISTIC = 3;
	public static final int DOWNTIME_TYPE_SCHEDULED = 4;
	
	public static final int MACHINE_MAIN_INJECTOR = 5;
	public static final int MACHINE_RECYCLER = 6;
	
	private static final Logger logger = Logger.getLogger(MIChartsDownTimeGanttChartThread.class.getName());
	
	/**
	 * Machine id bound as the first query parameter, so each instance charts a single machine.
	 */
	private Integer machine;
	
	public MIChartsDownTimeGanttChartThread(String chartTitle,String chartSubtitle, Integer machine, int[] chartTerms,int[] chartWidths,int[] chartHeights,Boolean chartShowLegend, Dimension chartSize, String chartFooter, Long chartTimeSpan) {
		super(chartTitle, chartSubtitle, chartTerms, chartWidths, chartHeights, chartShowLegend, chartSize, chartFooter, chartTimeSpan);
		this.machine = machine;
	}
	/**
	 * Convenience constructor that passes null term, width and height arrays and a false legend
	 * flag to the full constructor.
	 */
	public MIChartsDownTimeGanttChartThread(String chartTitle,String chartSubtitle, Integer machine, Dimension chartSize, String chartFooter, Long chartTimeSpan) {
		this(chartTitle, chartSubtitle, machine, null, null, null, false, chartSize, chartFooter, chartTimeSpan);
	}
	@Override
	protected void updateChart() throws Exception, Error {
		logger.log(Level.INFO,"Updating chart...");
		
		// Clearing first stops the labels and chart panels of earlier refreshes from piling up in
		// the shared panel.
		getChartPanel().removeAll();
		
		Date currentTime = new Date();
		// The window is the last chartTimeSpan milliseconds; for example, a span of 86400000
		// charts the last 24 hours ending now.
		Date startTime = new Date(currentTime.getTime() - super.chartTimeSpan);
		
		JLabel titleLabel = new JLabel(super.chartTitle);
		titleLabel.setVerticalAlignment(JLabel.CENTER);
		titleLabel.setHorizontalAlignment(JLabel.CENTER);
		titleLabel.setOpaque(false);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD,16));
		// This 35-pixel height is reused below to push the chart down and to shrink its drawing
		// height.
		titleLabel.setSize(new Dimension(super.chartPanel.getSize().width,35));
		super.getChartPanel().add(titleLabel,new Point(0,0));
		
		// The 1$ index reuses the single currentTime argument for every field, giving
		// month/day/four-digit-year followed by 24-hour time with seconds.
		JLabel updateLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS",currentTime));
		updateLabel.setVerticalAlignment(JLabel.CENTER);
		updateLabel.setHorizontalAlignment(JLabel.RIGHT);
		updateLabel.setOpaque(false);
		updateLabel.setForeground(Color.BLACK);
		updateLabel.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
		updateLabel.setSize(new Dimension(super.chartPanel.getSize().width,35));
		updateLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,25));
		super.getChartPanel().add(updateLabel,new Point(0,0));

		JFreeChart chart;
		TaskSeriesCollection dataset = new TaskSeriesCollection();
		
		SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
		// The tick format depends on the window length: 604800000 ms is seven days, 86400000 is
		// one day and 3600000 is one hour. A window longer than a week keeps the year, a week or
		// less drops it, a day or less shows only HH:mm, and an hour or less adds seconds; a
		// one-week span therefore gets "MM/dd HH:mm".
		if((currentTime.getTime() - startTime.getTime()) <= 604800000  && (currentTime.getTime() - startTime.getTime()) > 86400000) {
			displayFormat = new SimpleDateFormat("MM/dd HH:mm");
		}
		else if((currentTime.getTime() - startTime.getTime()) <= 86400000 && (currentTime.getTime() - startTime.getTime()) > 3600000) {
			displayFormat = new SimpleDateFormat("HH:mm");
		}
		else if((currentTime.getTime() - startTime.getTime()) <= 3600000) {
			displayFormat = new SimpleDateFormat("HH:mm:ss");
		}
		
		// The dataset is still empty here and is filled in place by addDownTimeData; the arguments
		// turn the legend on and tooltips and URLs off.
		chart = ChartFactory.createGanttChart(null,null,null,dataset,true,false,false);
		chart.setBackgroundPaint(Color.WHITE);
		chart.setTextAntiAlias(true);
		chart.setPadding(new RectangleInsets(0.0,5.0,10.0,25.0));
		chart.getLegend().setItemFont(MIChartsChartFactory.getMonoFont().deriveFont(12f));
		DownTimeGanttRenderer renderer = new DownTimeGanttRenderer();
		// Series 0 is the only series ever added, so a zero-width outline applies to every bar.
		renderer.setSeriesOutlineStroke(0, new BasicStroke(0.0f));
		
		// A fixed legend replaces the generated one, which could only name the single "Downtime"
		// series; these four colours must match the ones addDownTimeData assigns by type name.
		LegendItemCollection legendItems = new LegendItemCollection();
		Rectangle square = new Rectangle(10,10);
		legendItems.add(new LegendItem("Beam Inhibit Failure",null,null,null,square,Color.RED));
		legendItems.add(new LegendItem("Non-Beam Inhibit Failure",null,null,null,square,Color.BLUE));
		legendItems.add(new LegendItem("Opportunistic",null,null,null,square,Color.GREEN));
		legendItems.add(new LegendItem("Scheduled",null,null,null,square,Color.YELLOW));
		
		
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setNoDataMessage("No Downtime Recorded");
		plot.setNoDataMessageFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD,24f));
		plot.setNoDataMessagePaint(Color.RED);
		plot.setRenderer(renderer);
		plot.setOutlinePaint(Color.BLACK);
		plot.setOutlineVisible(true);
		plot.getDomainAxis().setTickLabelFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD,12f));
		plot.getDomainAxis().setTickMarksVisible(true);
		plot.getDomainAxis().setTickLabelPaint(Color.BLACK);
		plot.getDomainAxis().setTickMarkOutsideLength(5f);
		plot.getDomainAxis().setAxisLinePaint(Color.BLACK);
		plot.setRangeGridlineStroke(new BasicStroke(1.0f));
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		// In a Gantt chart the range axis is the time axis, so this puts the dates along the
		// bottom.
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
		plot.getRangeAxis().setTickLabelFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD,12f));
		plot.getRangeAxis().setTickMarkPaint(Color.BLACK);
		plot.getRangeAxis().setTickMarkOutsideLength(5f);
		plot.getRangeAxis().setAxisLinePaint(Color.BLACK);
		// createGanttChart gives a DateAxis as the range axis, which the casts below rely on;
		// auto-range is off and the range is pinned to the window, so bars clipped to that window
		// reach its edges exactly.
		plot.getRangeAxis().setLabel("Date");
		plot.getRangeAxis().setLabelInsets(new RectangleInsets(0,0,0,0));
		plot.getRangeAxis().setLabelFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD,12f));
		((DateAxis) plot.getRangeAxis()).setAutoRange(false);
		((DateAxis) plot.getRangeAxis()).setRange(startTime,currentTime);
		((DateAxis) plot.getRangeAxis()).setDateFormatOverride(displayFormat);
		plot.setFixedLegendItems(legendItems);
		
		// The query runs on the calling thread, and any database exception propagates out of
		// updateChart after the labels have already been added.
		addDownTimeData(chart,renderer,dataset,machine,startTime,currentTime);
		
		JPanel innerPanel = new JPanel(new BorderLayout(0,0));
		innerPanel.setBackground(Color.WHITE);
		innerPanel.setBorder(BorderFactory.createEmptyBorder(10,50,0,15));
		innerPanel.add(titleLabel,BorderLayout.CENTER);
		innerPanel.add(updateLabel,BorderLayout.EAST);
		
		// The preferred and minimum draw sizes are zero, the maximum draw size is the chart size
		// less the title height, and the six false flags turn off buffering, the properties, save
		// and print menu items, zooming and tooltips.
		ChartPanel chartPanel = new ChartPanel(chart,0,0,0,0,super.chartSize.width,super.chartSize.height - titleLabel.getSize().height,false,false,false,false,false,false);
		chartPanel.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
		chartPanel.setSize(new Dimension(getChartPanel().getSize().width,getChartPanel().getSize().height - titleLabel.getSize().height));
		// Placed directly under the title label, at y = 35.
		getChartPanel().add(chartPanel,new Point(0,titleLabel.getSize().height));
		
		super.updateChart();
	}
	
	private void addDownTimeData(JFreeChart chart,DownTimeGanttRenderer renderer, TaskSeriesCollection dataset,Integer machine, Date startTime,Date endTime) throws Exception,Error {
		// The connection is closed in the finally block whether the query succeeds or throws.
		Connection connection = DbServer.getDbServer("adbs").getConnection();
		try {
			// Entries qualify if they start inside the window, end inside it, or start before it and
			// end after it or are still open; parameters 2, 4 and 6 bind the window start, 3, 5 and 7
			// the window end and 8 the open end date. The ascending start_date order is
			// what lets the merge below keep the first entry's start.
			PreparedStatement stmt = connection.prepareStatement("SELECT dtowner.acc_dwtime_entries.entry_id, machine_name, system_name, type_name, dtowner.acc_dwtime_types.type_id, text, start_date, end_date FROM dtowner.acc_dwtime_entries INNER JOIN dtowner.acc_dwtime_entries_times_types ON dtowner.acc_dwtime_entries_times_types.entry_id = dtowner.acc_dwtime_entries.entry_id INNER JOIN dtowner.acc_dwtime_entries_machines ON dtowner.acc_dwtime_entries_machines.entry_id = dtowner.acc_dwtime_entries.entry_id INNER JOIN dtowner.acc_dwtime_entries_systems ON dtowner.acc_dwtime_entries_systems.entry_id = dtowner.acc_dwtime_entries.entry_id INNER JOIN dtowner.acc_dwtime_machines ON dtowner.acc_dwtime_machines.machine_id = dtowner.acc_dwtime_entries_machines.machine_id INNER JOIN dtowner.acc_dwtime_systems ON dtowner.acc_dwtime_systems.system_id = dtowner.acc_dwtime_entries_systems.system_id INNER JOIN dtowner.acc_dwtime_types ON dtowner.acc_dwtime_types.type_id = dtowner.acc_dwtime_entries_times_types.type_id WHERE dtowner.acc_dwtime_entries_machines.machine_id = ? AND ((start_date >= ? AND start_date < ?) OR (end_date > ? AND end_date <= ?) OR (start_date < ? AND (end_date > ? OR end_date = ?))) ORDER BY start_date ASC",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			stmt.setInt(1,machine);
			stmt.setTimestamp(2,new Timestamp(startTime.getTime()));
			stmt.setTimestamp(3,new Timestamp(endTime.getTime()));
			stmt.setTimestamp(4,new Timestamp(startTime.getTime()));
			stmt.setTimestamp(5,new Timestamp(endTime.getTime()));
			stmt.setTimestamp(6,new Timestamp(startTime.getTime()));
			stmt.setTimestamp(7,new Timestamp(endTime.getTime()));
			// Timestamp.valueOf reads this in the local time zone; the same value is compared
			// again when clipping end dates, so both must stay identical.
			stmt.setTimestamp(8,Timestamp.valueOf("1970-01-01 00:00:00.0"));
			ResultSet rs = stmt.executeQuery();
			
			// Every row lives in this one series, which is why row index 0 is used in every
			// setItemPaint call.
			TaskSeries series = new TaskSeries("Downtime");
			while(rs.next()) {
				Boolean found = false;
				Timestamp rsStartTime;
				Timestamp rsEndTime;
				String rsTypeName = rs.getString("type_name").trim();
				Task task;
				
				// Clip the entry to the charted window; an epoch end date is treated as still ongoing
				rsStartTime = (rs.getTimestamp("start_date").getTime() >= startTime.getTime()) ? rs.getTimestamp("start_date") : new Timestamp(startTime.getTime());
				// Example: with a window of 10:00 to 11:00, an entry from 09:30 with the sentinel
				// end becomes a bar from 10:00 to 11:00, and an entry from 10:15 to 10:20 is kept
				// unchanged.
				rsEndTime = ((rs.getTimestamp("end_date").getTime() != Timestamp.valueOf("1970-01-01 00:00:00.0").getTime()) && (rs.getTimestamp("end_date").getTime() <= endTime.getTime())) ? rs.getTimestamp("end_date") : new Timestamp(endTime.getTime());
				task = new Task(rs.getString("text").trim(),rsStartTime,rsEndTime);
				
				// Entries with the same description are merged into one row as subtasks
				for(int i = 0; i < series.getTasks().size(); i++) {
					Task existingTask = (Task) series.getTasks().get(i);
					if(existingTask.getDescription().equalsIgnoreCase(task.getDescription()) == true) {
						// The row keeps its first start, which is the earliest because of the
						// query order, and takes this entry's clipped end. For example,
						// 10:05–10:10 followed by 10:40–10:50 gives a row spanning 10:05–10:50.
						existingTask.setDuration(new SimpleTimePeriod(existingTask.getDuration().getStart(),task.getDuration().getEnd()));
						// A completion of 1.0 makes the renderer shade the subtask as fully
						// complete.
						task.setPercentComplete(1.0);
						existingTask.addSubtask(task);
						found = true;
						break;
					}
				}
				
				// Only a new description gets a colour, at item index count − 1 just after the
				// add. A merged row keeps the colour of its first entry's type, whatever the types
				// of later entries.
				if(found == false) {
					series.add(task);
					if("Beam Inhibit Failure".equalsIgnoreCase(rsTypeName) == true) {
						renderer.setItemPaint(0,series.getItemCount() - 1,Color.RED);
					}
					else if("Non-Beam Inhibit Failure".equalsIgnoreCase(rsTypeName) == true) {
						renderer.setItemPaint(0,series.getItemCount() - 1,Color.BLUE);
					}
					else if("Opportunistic".equalsIgnoreCase(rsTypeName) == true) {
						renderer.setItemPaint(0,series.getItemCount() - 1,Color.GREEN);
					}
					else if("Scheduled".equalsIgnoreCase(rsTypeName) == true) {
						renderer.setItemPaint(0,series.getItemCount() - 1,Color.YELLOW);
					}
					else {
						// An unrecognised type name is printed to standard output, and that row
						// falls back to the renderer's default series paint.
						System.out.println(rsTypeName);
					}
				}
			}
			
			// Adding the finished series in one step gives the chart all rows at once, with the
			// colours already recorded.
			dataset.add(series);
		}
		finally {
			connection.close();
		}
	}
	
	/**
	 * GanttRenderer subclass that lets single bars override the series paint, because the base
	 * class colours by series and this chart has only one series.
	 */
	private class DownTimeGanttRenderer extends GanttRenderer {
	    /**
	     * Point serves as a (row, column) key with value equality, so a new Point built at lookup
	     * time finds the stored entry.
	     */
	    private HashMap<Point,Paint> pointColorMap = new HashMap<Point,Paint>();
	    
		@Override
		public Paint getItemPaint(int row, int column) {
	    	Paint paint;
	    	Point p = new Point(row,column);
	    	
	    	if(pointColorMap.containsKey(p)) {
	    		paint = pointColorMap.get(p);
			}
			else {
	    		paint = super.getItemPaint(row,column);
	    	}
	    	
	    	return paint;
		}
	    
	    /**
	     * A later call for the same row and column replaces the earlier paint.
	     */
	    public void setItemPaint(int row, int column, Paint paint) {
	      pointColorMap.put(new Point(row,column),paint);
	    }
	}
}
