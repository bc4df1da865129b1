/*
 * Builds the booster performance image. Each updateChart clears the shared panel and lays a
 * centred title and a right-aligned update time in a 35-pixel top strip. It then asks
 * MIChartsChartFactory for a time chart covering the last chartTimeSpan milliseconds and places it
 * under the title. Finally it hands off to the base class, which writes the panel as a PNG. The
 * base class run method decides when updateChart is called.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.webapps.MICharts.DataSets.TimeBinDataSet;
import gov.velvetro.controls.webapps.MICharts.MIChartsChartFactory;
import gov.velvetro.controls.webapps.MICharts.MIChartsDataLoggerRequest;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MIChartsBoosterPerformanceChartThread extends MIChartsChartThread
{
	private static final Logger logger = Logger.getLogger(MIChartsBoosterPerformanceChartThread.class.getName());

	public MIChartsBoosterPerformanceChartThread(String name, String chartFilePath, int chartUpdateDays[], int chartUpdateHours[], int chartUpdateMinutes[], Boolean runOnStart, Dimension chartSize,
			String chartTitle, Long chartTimeSpan)
	{
		super(name, chartFilePath, chartUpdateDays, chartUpdateHours, chartUpdateMinutes, runOnStart, chartSize, chartTitle, chartTimeSpan);
	}

	/**
	 * With no day, hour or minute lists, the base schedule check returns true on every run.
	 */
	public MIChartsBoosterPerformanceChartThread(String name, String chartFilePath, Dimension chartSize, String chartTitle, Long chartTimeSpan)
	{
		super(name, chartFilePath, null, null, null, false, chartSize, chartTitle, chartTimeSpan);
	}

	@Override
	protected void updateChart() throws Exception, Error
	{
		logger.log(Level.INFO, "Updating chart...");

		// Removing the earlier components keeps each image from stacking on top of the previous
		// one.
		getChartPanel().removeAll();
		Date time = new Date();
		// The window ends now and starts chartTimeSpan milliseconds earlier; a span of 86400000
		// covers the last 24 hours.
		Date startTime = new Date(time.getTime() - chartTimeSpan);

		JLabel titleLabel = new JLabel(chartTitle);
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setOpaque(false);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 16f));
		titleLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
		getChartPanel().add(titleLabel, new Point(0, 0));
		
		JLabel timeLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", time));
		timeLabel.setVerticalAlignment(SwingConstants.CENTER);
		timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		timeLabel.setOpaque(false);
		timeLabel.setForeground(Color.BLACK);
		timeLabel.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
		timeLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
		timeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
		// Both labels sit at the origin with the same width and height. Their alignment and the
		// 25-pixel right border keep the two texts apart.
		getChartPanel().add(timeLabel, new Point(0, 0));

		// Entry i of the request, style, Long, second and third Integer, and Double arrays all
		// belong to request i. The first Integer array holds the values 0, 1 and 2, matching the
		// three titles and three ranges. Only the last request gets 600000 instead of 1800000, 1
		// instead of 0 and 0.01 instead of 1. The chart height is the panel height less the
		// 35-pixel title.
		Chart chart = MIChartsChartFactory
				.createTimeChart(
						new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("B:CHGB15", "BClk", "E,15,E,38"), new MIChartsDataLoggerRequest("B:CHGB1D", "MBoon", "E,1D,E,40"),
								new MIChartsDataLoggerRequest("B:CHGB1C", "Bstr2", "E,1C,S,10"), new MIChartsDataLoggerRequest("B:CHGB13", "BClk", "E,13,E,25"),
								new MIChartsDataLoggerRequest("B:BOOEFF", "Bstr", "E,10,E,0"), new MIChartsDataLoggerRequest("B:BLCHG0", "Safty", "P,60000,TRUE") }, new Style[] {
								new Style(new BasicStroke(1f), Color.RED.darker(), Color.RED), new Style(new BasicStroke(1f), Color.BLUE.darker(), Color.BLUE),
								new Style(new BasicStroke(1f), Color.GREEN.darker(), Color.GREEN), new Style(new BasicStroke(1f), Color.ORANGE.darker(), Color.ORANGE),
								new Style(new BasicStroke(1f), Color.CYAN.darker(), Color.CYAN), new Style(new BasicStroke(1f), Color.MAGENTA.darker(), Color.MAGENTA) },
						new Integer[] { 0, 0, 0, 0, 1, 2 }, new String[] { "Protons/Event (E12)", "Efficiency (%)", "Intensity (E17/Hr)" }, new DataRange[] { new DataRange(0, 6),
								new DataRange(90, 100), new DataRange(0, 6) }, new Long[] { 1800000l, 1800000l, 1800000l, 1800000l, 1800000l, 600000l }, new Integer[] { 0, 0, 0, 0, 0,
								1 }, new Integer[] { 1, 1, 1, 1, 1, 1 }, new Double[] { 1d, 1d, 1d, 1d, 1d, 0.01d }, startTime, time, new Dimension(getChartPanel().getSize().width, getChartPanel()
								.getSize().height - titleLabel.getSize().height));

		// Prints the Y values of the first data set of the last renderer. The cast throws
		// ClassCastException if that set is not a TimeBinDataSet.
		System.out.println(Arrays.toString(((TimeBinDataSet)chart.getRenderers()[chart
                           		                            				.getRenderers().length - 1].getDataSource().getDataSet(0)).getYValues()));
		
		getChartPanel().add(chart, new Point(0, titleLabel.getSize().height));

		// Must come last, since the written image holds only components already added.
		super.updateChart();
	}
}
