/*
 * Draws the current DALE survey for one DALEMachine into the shared chart panel. updateChart
 * clears the panel and adds the same title and update-time strip as the booster chart. It then
 * fills a DALELossChart from DALEDataBase.getCurrentSurvey and styles its axes, grid, plot area
 * and legend. Finally it places the chart below the title and lets the base class write the PNG.
 * No time span is passed to the base class; the survey alone supplies the data.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import cern.jdve.Style;

import gov.velvetro.controls.applications.DALE.Charts.DALELossChart;
import gov.velvetro.controls.applications.DALE.DALEMachine;
import gov.velvetro.controls.applications.DALE.DALESurvey;
import gov.velvetro.controls.applications.DALE.DataBase.DALEDataBase;
import gov.velvetro.controls.webapps.MICharts.MIChartsChartFactory;
import gov.velvetro.controls.webapps.MICharts.MIChartsNoHeaderLegend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MIChartsDALELossChartThread extends MIChartsChartThread
{
	private static final Logger logger = Logger.getLogger(MIChartsDALELossChartThread.class.getName());

	private DALEMachine		machine;

	public MIChartsDALELossChartThread(String name, String chartFilePath, int chartUpdateDays[], int chartUpdateHours[], int chartUpdateMinutes[], Boolean runOnStart, Dimension chartSize,
			String chartTitle, DALEMachine machine)
	{
		// chartTimeSpan is left null, and this class never reads it.
		super(name, chartFilePath, chartUpdateDays, chartUpdateHours, chartUpdateMinutes, runOnStart, chartSize, chartTitle, null);

		this.machine = machine;
	}

	public MIChartsDALELossChartThread(String name, String chartFilePath, Dimension chartSize, String chartTitle, DALEMachine machine)
	{
		// Without schedule lists, the base check updates on every run.
		this(name, chartFilePath, null, null, null, false, chartSize, chartTitle, machine);
	}

	@Override
	protected void updateChart() throws Exception, Error
	{
		logger.log(Level.INFO, "Updating chart...");

		getChartPanel().removeAll();

		JLabel titleLabel = new JLabel(chartTitle);
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setOpaque(false);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 16f));
		titleLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
		getChartPanel().add(titleLabel, new Point(0, 0));

		// The time shown is taken when the label is built, before the survey is loaded.
		JLabel timeLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
		timeLabel.setVerticalAlignment(SwingConstants.CENTER);
		timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		timeLabel.setOpaque(false);
		timeLabel.setForeground(Color.BLACK);
		timeLabel.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
		timeLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
		timeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
		getChartPanel().add(timeLabel, new Point(0, 0));

		DALELossChart dalePanel = new DALELossChart(false);
		// Adjusting stays on for the whole configuration and is switched off only after the legend
		// is set.
		dalePanel.setAdjusting(true);
		DALESurvey survey = DALEDataBase.getCurrentSurvey(machine);
		// When no survey is found, the chart is still drawn and written, just without survey data.
		if (survey != null)
			dalePanel.setSurvey(survey);
		// The height is the panel height less the 35-pixel title strip, matching the offset where
		// the chart is added.
		dalePanel.setSize(new Dimension(getChartPanel().getSize().width, getChartPanel().getSize().height - titleLabel.getSize().height));
		dalePanel.setFont(MIChartsChartFactory.getFont());
		dalePanel.setAntiAliasing(true);
		dalePanel.setAntiAliasingText(true);
		dalePanel.setDoubleBuffered(false);

		dalePanel.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		dalePanel.getXScale().getTitleRenderer().setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 12f));
		dalePanel.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		dalePanel.getXScale().getLabelRenderer().setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 12f));
		dalePanel.getXGrid().setDrawOrder(2);
		dalePanel.getXGrid().setMajorColor(Color.LIGHT_GRAY);

		dalePanel.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		dalePanel.getYScale(0).getTitleRenderer().setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 12f));
		dalePanel.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		dalePanel.getYScale(0).getLabelRenderer().setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 12f));

		// Insets run top, left, bottom, right, in pixels.
		dalePanel.getArea().setMargins(new Insets(5, 65, 50, 25));
		dalePanel.getArea().setBackground(Color.WHITE);
		dalePanel.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));

		MIChartsNoHeaderLegend legend = new MIChartsNoHeaderLegend();
		// The legend uses the monospaced factory font, unlike the rest of the chart.
		legend.setFont(MIChartsChartFactory.getMonoFont().deriveFont(12f));
		legend.setSymbolSize(10);
		dalePanel.setLegend(legend, "Floating");
		dalePanel.setLegendVisible(true);
		dalePanel.setAdjusting(false);

		getChartPanel().add(dalePanel, new Point(0, titleLabel.getSize().height));

		// Called last so the written image includes the title, the time and the survey chart.
		super.updateChart();
	}
}
