/*
 * Rebuilds a monitoring dashboard on each refresh: updateChart clears the chart panel, adds a
 * title and an "Updated" timestamp strip, then lays out nine charts in three rows covering
 * intensity, efficiency and loss. Each row has a time chart in the left half and two histograms in
 * the remaining quarters. All charts cover the same window, from now minus the inherited
 * chartTimeSpan up to now. Every size and position comes from the panel's current size, read
 * through getChartPanel(), so the panel must already be sized before a refresh. The superclass's
 * updateChart runs last, after every component has been added.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.webapps.MICharts.DataSets.TimeBinDataSet;
import gov.velvetro.controls.webapps.MICharts.MIChartsChartFactory;
import gov.velvetro.controls.webapps.MICharts.MIChartsDataLoggerRequest;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A chart thread whose layout and data requests are fixed in updateChart rather than driven by the
 * constructor's axis arrays.
 */
public class MIChartsSwitchyardPeformanceChartThread
	extends MIChartsChartThread {
	
	private static final Logger logger = Logger.getLogger(MIChartsSwitchyardPeformanceChartThread.class.getName());
	
	/**
	 * Passes every argument straight to the superclass; this class adds no state of its own.
	 */
	public MIChartsSwitchyardPeformanceChartThread(String name, String title, int[] xArray, int[] yArray, int[] zArray, Boolean dataIsNumerical, Dimension size, String szWatchPv, Long updateInteval) {
		super(name, title, xArray, yArray, zArray, dataIsNumerical, size, szWatchPv, updateInteval);
	}
	
	/**
	 * Convenience form with null x/y/z arrays and dataIsNumerical false; updateChart here never
	 * reads those arrays, since every request is built inline.
	 */
	public MIChartsSwitchyardPeformanceChartThread(String name, String title, Dimension size, String szWatchPv, Long updateInteval) {
		this(name, title, null, null, null, false, size, szWatchPv, updateInteval);
	}
	
	/**
	 * Called by the superclass refresh cycle; any exception from data loading or chart creation
	 * propagates to the caller before super.updateChart() is reached.
	 */
	@Override
	protected void updateChart() throws Exception, Error {
		logger.log(Level.INFO, "Updating chart...");
		// Each refresh rebuilds the panel from scratch; without this, old labels and charts would
		// stay underneath the new ones.
		getChartPanel().removeAll();
		
		Date dateNow = new Date();
		// Both dates are taken once so that all nine charts and the timestamp label share exactly
		// the same window.
		Date dateStart = new Date(dateNow.getTime() - this.chartTimeSpan);

		JLabel labelTop = new JLabel(chartTitle);
		labelTop.setVerticalAlignment(SwingConstants.CENTER);
		labelTop.setHorizontalAlignment(SwingConstants.CENTER);
		labelTop.setOpaque(false);
		labelTop.setForeground(Color.BLACK);
		labelTop.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 16));
		// The 35-pixel height of this label is reused below as the top offset for every chart row.
		labelTop.setSize(new Dimension(getChartPanel().getSize().width, 35));
		// The Point is passed as the layout constraint, so the title occupies a full-width strip
		// at the panel origin.
		getChartPanel().add(labelTop, new Point(0, 0));
		
		// Shows month/day/year followed by a 24-hour time, all taken from the same dateNow used as
		// the charts' end time.
		JLabel labelUpdate = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", dateNow));
		labelUpdate.setVerticalAlignment(SwingConstants.CENTER);
		labelUpdate.setHorizontalAlignment(SwingConstants.RIGHT);
		labelUpdate.setOpaque(false);
		labelUpdate.setForeground(Color.BLACK);
		labelUpdate.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
		labelUpdate.setSize(new Dimension(getChartPanel().getSize().width, 35));
		// Shares the title's strip at the origin; the title is centred, while this text is
		// right-aligned and kept 25 pixels in from the right edge so the two do not collide.
		labelUpdate.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
		getChartPanel().add(labelUpdate, new Point(0, 0));
	
		//
		//	Main Switchyard Populaton
		//
		Chart chartPn = MIChartsChartFactory.createTimeChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("I:BEAMSY", "Swyd", "E,36,E,2000"),
					new MIChartsDataLoggerRequest("B:TOR800", "BClk", "E,13,E,38"),
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[0].darker(), MIChartsChartFactory.getDefaultColors()[0]),
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[9].darker(), MIChartsChartFactory.getDefaultColors()[9]),
				},
				new Integer[]{0, 0},
				new String[]{"Intensity (E12)"},
				new DataRange[]{
					new DataRange(0.0, 10.0)
				},
				new Long[]{
					300000l,
					1800000l
				},
				new Integer[]{0, 0},
				new Integer[]{1, 1},
				new Double[]{1.0, 1.0},
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// The annotation starts with empty text and is positioned from the chart's preferred width
		// minus 120 and 5.0, placing the summary box near the chart's top-right.
		ChartAnnotation ca = new ChartAnnotation("", chartPn.getPreferredSize().width - 120, 5.0, false);
		ca.getLabelRenderer().setHorizontalAlignment(SwingConstants.RIGHT);
		ca.getLabelRenderer().setVerticalAlignment(SwingConstants.TOP);
		ca.getLabelRenderer().setTextAlignment(SwingConstants.LEFT);
		ca.getLabelRenderer().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(0, 0, 4, 0)));
		ca.getLabelRenderer().setBackground(new Color(255, 255, 196, 128));
		ca.getLabelRenderer().setFont(MIChartsChartFactory.getMonoFont().deriveFont(12f));
		// Reads dataset 0 of renderer 0, which is the I:BEAMSY request because it is first in the
		// request array; the cast assumes the factory built a TimeBinDataSet. The sum is scaled by
		// 1e12, while the maximum is not scaled. The replaceAll strips the exponent sign and its
		// leading zero: a sum of 1.5e-7 gives 150000, which %3.3G formats as "1.50E+05" and which
		// then becomes "1.50E5".
		ca.setText(ca.getText() + String.format(
				" %1$S Sum: %2$3.3G\n %1$S Max: %3$.2f",
				"I:BEAMSY",
				((TimeBinDataSet)chartPn.getRenderer(0).getDataSource().getDataSet(0)).getSum() * 1e12,
				((TimeBinDataSet)chartPn.getRenderer(0).getDataSource().getDataSet(0)).getMaximum()
		).replaceAll("\\+0|\\+", ""));
		// The annotation is attached only after its text is complete.
		chartPn.addDecoration(ca);
		// Top-left cell: half the panel width, starting just below the 35-pixel title strip. For
		// an 800-pixel-high panel, each row is (800-35)/3 = 255 pixels high.
		getChartPanel().add(chartPn, new Point(0, labelTop.getSize().height));
		// Histogram of the same I:BEAMSY request and colour as the first series in the time chart
		// beside it, with the same 0 to 10 intensity range.
		Chart chartPnHist = MIChartsChartFactory.createHistogramChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("I:BEAMSY", "Swyd", "E,36,E,2000")
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[0].darker(), MIChartsChartFactory.getDefaultColors()[0])
				},
				"Intensity (E12)",
				new DataRange(0.0, 10.0),
				new DataRange(1.0, 1e6),
				true,
				0.1,
				new DataRange(0.1, 10.0),
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// Third column starts at half the panel width and is a quarter wide; for a 1200-pixel
		// panel that is x=600 with width 300.
		getChartPanel().add(chartPnHist, new Point(getChartPanel().getSize().width / 2, labelTop.getSize().height));
		
		// Histogram of the B:TOR800 series alone, matching its colour (index 9) in the intensity
		// time chart; its count range reaches 1e8 rather than 1e6.
		Chart chartBunch = MIChartsChartFactory.createHistogramChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("B:TOR800", "BClk", "E,13,E,38")
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[9].darker(), MIChartsChartFactory.getDefaultColors()[9])
				},
				"Intensity (E12)",
				new DataRange(0.0, 10.0),
				new DataRange(1.0, 1e8),
				true,
				0.1,
				new DataRange(0.1, 10.0),
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// Fourth column at three quarters of the width; for a 1200-pixel panel that is x=900,
		// filling the last 300 pixels.
		getChartPanel().add(chartBunch, new Point(3 * getChartPanel().getSize().width / 4, labelTop.getSize().height));

		//
		//	Efficency
		//
		Chart chartEff = MIChartsChartFactory.createTimeChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("R:EFFE2", "Rcycl2", "E,E6,E,200"),
					new MIChartsDataLoggerRequest("I:EFF20", "Minj2", "E,26,E,200"),
					new MIChartsDataLoggerRequest("I:EFF21", "Minj2", "E,26,E,200"),
					new MIChartsDataLoggerRequest("I:EFFSY", "Swyd", "E,36,E,2000"),
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[7].darker(), MIChartsChartFactory.getDefaultColors()[7]),
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[9].darker(), MIChartsChartFactory.getDefaultColors()[9]),
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[1].darker(), MIChartsChartFactory.getDefaultColors()[1]),
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[11].darker(), MIChartsChartFactory.getDefaultColors()[11]),
				},
				new Integer[]{0, 0, 0, 0},
				new String[]{"Efficiency (%)"},
				new DataRange[]{
					new DataRange(85.0, 105.0)
				},
				new Long[]{
					300000l,
					300000l,
					300000l,
					300000l,
				},
				new Integer[]{0, 0, 0, 0},
				new Integer[]{1, 1, 1, 1},
				new Double[]{1.0, 1.0, 1.0, 1.0},
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// The second row starts one row height below the title strip; for an 800-pixel panel that
		// is 35 + 255 = 290.
		getChartPanel().add(chartEff, new Point(0, labelTop.getSize().height + (getChartPanel().getSize().height - labelTop.getSize().height) / 3));

		
		// Histogram of only the R:EFFE2 efficiency series, using colour index 7 to match its line
		// in the efficiency time chart.
		Chart chartEffHist = MIChartsChartFactory.createHistogramChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("R:EFFE2", "Rcycl2", "E,E6,E,200")
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[7].darker(), MIChartsChartFactory.getDefaultColors()[7])
				},
				"Efficiency (%)",
				new DataRange(85.0, 105.0),
				new DataRange(1.0, 1e6),
				true,
				0.2,
				new DataRange(0.0, 105.0),
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// Same column as the intensity histogram above, one row lower.
		getChartPanel().add(chartEffHist, new Point(getChartPanel().getSize().width / 2, labelTop.getSize().height + (getChartPanel().getSize().height - labelTop.getSize().height) / 3));

		// Both injection efficiency series share this histogram. Their colours (11 and 13) differ
		// from the ones the time chart uses for I:EFF20 and I:EFF21 (9 and 1).
		Chart chartEffHist2 = MIChartsChartFactory.createHistogramChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("I:EFF20", "Minj2", "E,26,E,200"),
					new MIChartsDataLoggerRequest("I:EFF21", "Minj2", "E,26,E,200")
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[11].darker(), MIChartsChartFactory.getDefaultColors()[11]),
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[13].darker(), MIChartsChartFactory.getDefaultColors()[13])
				},
				"Efficiency (%)",
				new DataRange(85.0, 105.0),
				new DataRange(1.0, 1e6),
				true,
				0.2,
				new DataRange(0.0, 105.0),
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// Right-hand cell of the efficiency row.
		getChartPanel().add(chartEffHist2, new Point(3 * getChartPanel().getSize().width / 4, labelTop.getSize().height + (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		
		//
		//	Radiation Loss
		//
		Chart chartLoss = MIChartsChartFactory.createTimeChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("R:LXSUME2", "Rcycl2", "P,60000,TRUE"),
					new MIChartsDataLoggerRequest("I:LXSUM20", "MInj", "P,60000,TRUE"),
					new MIChartsDataLoggerRequest("I:LXSUM21", "MInj", "P,60000,TRUE")
					
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6]),
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[12].darker(), MIChartsChartFactory.getDefaultColors()[12]),
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[13].darker(), MIChartsChartFactory.getDefaultColors()[13])
				},
				new Integer[]{0, 1, 1},
				new String[]{"Loss (Rad)", "Loss (Rad)"},
				new DataRange[]{
					new DataRange(0.0, 1.0),
					new DataRange(0.0, 25.0),
					new DataRange(0.0, 25.0)
				},
				new Long[]{
					60000l,
					60000l,
					60000l
				},
				new Integer[]{0, 0, 0},
				new Integer[]{1, 1, 1},
				new Double[]{1.0, 1.0, 1.0},
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// In the third row's offset, the height is multiplied by 2 before dividing by 3; for an
		// 800-pixel panel that gives 35 + 1530/3 = 545.
		getChartPanel().add(chartLoss, new Point(0, labelTop.getSize().height + 2 * (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		
		// Histogram of the R:LXSUME2 loss alone, over a narrower 0 to 0.2 range and with a much
		// finer 0.001 value than the other histograms.
		Chart chartLossHist = MIChartsChartFactory.createHistogramChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("R:LXSUME2", "Rcycl2", "P,60000,TRUE")
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6])
				},
				"Loss (Rad)",
				new DataRange(0.0, 0.2),
				new DataRange(1.0, 1e5),
				true,
				0.001,
				new DataRange(0.01, 10.0),
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// Middle cell of the loss row.
		getChartPanel().add(chartLossHist, new Point(getChartPanel().getSize().width / 2, labelTop.getSize().height + 2 * (getChartPanel().getSize().height - labelTop.getSize().height) / 3));

		// Combines the two injection loss series, with colours 12 and 13 matching their lines in
		// the loss time chart, over a 0 to 25 range.
		Chart chartLossHist2 = MIChartsChartFactory.createHistogramChart(
				new MIChartsDataLoggerRequest[]{
					new MIChartsDataLoggerRequest("I:LXSUM20", "MInj", "P,60000,TRUE"),
					new MIChartsDataLoggerRequest("I:LXSUM21", "MInj", "P,60000,TRUE")
				},
				new Style[]{
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[12].darker(), MIChartsChartFactory.getDefaultColors()[12]),
					new Style(new BasicStroke(1), MIChartsChartFactory.getDefaultColors()[13].darker(), MIChartsChartFactory.getDefaultColors()[13])
				},
				"Loss (Rad)",
				new DataRange(0.0, 25.0),
				new DataRange(1.0, 1e5),
				true,
				0.25,
				new DataRange(0.1, 50.0),
				dateStart,
				dateNow,
				new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		// Bottom-right cell, completing the three-by-three grid of time chart, histogram and
		// histogram.
		getChartPanel().add(chartLossHist2, new Point(3 * getChartPanel().getSize().width / 4, labelTop.getSize().height + 2 * (getChartPanel().getSize().height - labelTop.getSize().height) / 3));
		
		// Runs only after all labels and charts are on the panel, so whatever the superclass does
		// next sees the fully rebuilt layout.
		super.updateChart();
	}
	
}
