/*
 * Builds a dashboard of nine charts in a three-row grid below a title and an update-time label,
 * covering a fixed time window that ends at the moment of each update. updateChart clears the
 * chart panel, creates each chart through MIChartsChartFactory from MIChartsDataLoggerRequest
 * objects, and places it at a pixel position derived from the panel's current size. Each row pairs
 * one time chart, showing an intensity series against one or two efficiency series, with two
 * histograms of the same requests. The histograms reuse the time chart's colour indices, so a
 * series looks alike in all three. The base class's updateChart runs last, after every component
 * is in place.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.utils.DataRange;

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
 * Supplies only the chart content; chartTitle and chartTimeSpan, read in updateChart, are not
 * declared here and so come from the base class.
 */
public class MIChartsMainInjectorEfficiencyChartThread extends MIChartsChartThread
{

	/**
	 * Class-specific logger; updateChart logs at INFO once per call.
	 */
	private static final Logger logger = Logger.getLogger(MIChartsMainInjectorEfficiencyChartThread.class.getName());

	/**
	 * Passes every argument straight to the base class, with no checks here on the layout, spacing
	 * or alignment arrays.
	 */
	public MIChartsMainInjectorEfficiencyChartThread(String chartThreadID, String chartTitle, int[] chartLayout, int[] chartSpacing, int[] chartAlignment, Boolean chartSharp, Dimension chartDim, String chartOutputFile, Long chartTimeSpan)
	{
		super(chartThreadID, chartTitle, chartLayout, chartSpacing, chartAlignment, chartSharp, chartDim, chartOutputFile, chartTimeSpan);
	}

	/**
	 * Shorthand constructor: passes null for the layout, spacing and alignment arrays and false
	 * for the sharp flag, which autoboxes to Boolean.FALSE.
	 */
	public MIChartsMainInjectorEfficiencyChartThread(String chartThreadID, String chartTitle, Dimension chartDim, String chartOutputFile, Long chartTimeSpan)
	{
		this(chartThreadID, chartTitle, null, null, null, false, chartDim, chartOutputFile, chartTimeSpan);
	}

	/**
	 * Rebuilds the whole panel on each call rather than updating existing charts, so all nine
	 * charts are requested from the factory again every time. Any exception from the factory
	 * propagates to the caller and skips super.updateChart.
	 */
	protected void updateChart() throws Exception, Error
	{
		logger.log(Level.INFO, "Updating chart...");

    	// Drops the components from the previous call first; without this, every update would
    	// stack another eleven components on top of the old ones.
    	getChartPanel().removeAll();

    	// One instant is taken and shared by every chart and by the update label, so all nine
    	// charts cover exactly the same window.
    	Date endDate = new Date();
    	// The window is chartTimeSpan milliseconds long, since Date.getTime is in milliseconds; a
    	// null chartTimeSpan throws NullPointerException here on unboxing.
    	Date startDate = new Date(endDate.getTime() - chartTimeSpan);

    	JLabel chartTitleLabel = new JLabel(chartTitle);
    	chartTitleLabel.setVerticalAlignment(SwingConstants.CENTER);
    	chartTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    	chartTitleLabel.setOpaque(false);
    	chartTitleLabel.setForeground(Color.black);
    	chartTitleLabel.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 16));
    	// Every later row height and position calculation reads this height of 35 back through
    	// chartTitleLabel.getSize().height.
    	chartTitleLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
    	// Both labels are added at the same point and span the full panel width; the title is
    	// centred and the update label is right-aligned, so their text does not collide.
    	getChartPanel().add(chartTitleLabel, new Point(0, 0));

    	// Prints the update instant as month/day/year, followed by a 24-hour hours:minutes:seconds
    	// time.
    	JLabel chartUpdateDateLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS",  endDate));
    	chartUpdateDateLabel.setVerticalAlignment(SwingConstants.CENTER);
    	chartUpdateDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	chartUpdateDateLabel.setOpaque(false);
    	chartUpdateDateLabel.setForeground(Color.black);
    	chartUpdateDateLabel.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
    	chartUpdateDateLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
       	// The 25-pixel right inset keeps the right-aligned text off the panel's right edge.
       	chartUpdateDateLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
    	getChartPanel().add(chartUpdateDateLabel, new Point(0, 0));

    	// Top row, left half: three requests share one time chart, and each per-request array
    	// holds three entries in request order. The {0, 1, 1} entries take the values 0 and 1,
    	// which match the positions of the two axis titles and two ranges, so the first series
    	// sits with "Intensity (E12)" and the other two with "Efficiency (%)". The size is half
    	// the panel width by one third of the height left below the title; a 1200 by 935 panel
    	// gives 600 by 300.
    	Chart swydBeamvsEffTimeChart = MIChartsChartFactory.createTimeChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:BEAMSY", "Swyd", "E,36,E,2000"),
    			new MIChartsDataLoggerRequest("I:EFF20", "Minj2", "E,26,E,200"),
    			new MIChartsDataLoggerRequest("I:EFF21", "Minj2", "E,26,E,200")
	   		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[0].darker(), MIChartsChartFactory.getDefaultColors()[0]),
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[1].darker(), MIChartsChartFactory.getDefaultColors()[1]),
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[2].darker(), MIChartsChartFactory.getDefaultColors()[2])
    		},
    		new Integer[] { 0, 1, 1 },
    		new String[] { "Intensity (E12)", "Efficiency (%)" },
    		new DataRange[] { new DataRange(0.0, 10.0), new DataRange(85.0, 105.0) },
            new Long[] { 300000L, 300000L, 300000L },
    		new Integer[] { 0, 0, 0 },
    		new Integer[] { 1, 1, 1 },
            new Double[] { 1.0, 1.0, 1.0 },
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	// Row one starts directly under the title, at y = 35.
    	getChartPanel().add(swydBeamvsEffTimeChart, new Point(0, chartTitleLabel.getSize().height));

    	// Histogram of the time chart's first request, with the same colour index 0 and the same 0
    	// to 10 range as that chart's intensity axis; it takes a quarter of the width, 300 pixels
    	// in the example.
    	Chart swydBeamHistChart = MIChartsChartFactory.createHistogramChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:BEAMSY", "Swyd", "E,36,E,2000")
    		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[0].darker(), MIChartsChartFactory.getDefaultColors()[0]),
    		},
			"Intensity (E12)",
    		new DataRange(0.0, 10.0),
    		new DataRange(1.0, 1000000.0),
    		true,
    		0.1,
    		new DataRange(0.1, 10.0),
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	// Placed at x = width / 2, right of the time chart; 600 in the example.
    	getChartPanel().add(swydBeamHistChart, new Point(getChartPanel().getSize().width / 2, chartTitleLabel.getSize().height));

    	// One histogram holds both efficiency requests from the top time chart, keeping their
    	// colour indices 1 and 2.
    	Chart swydEffHistChart = MIChartsChartFactory.createHistogramChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:EFF20", "Minj2", "E,26,E,200"),
    			new MIChartsDataLoggerRequest("I:EFF21", "Minj2", "E,26,E,200")
    		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[1].darker(), MIChartsChartFactory.getDefaultColors()[1]),
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[2], MIChartsChartFactory.getDefaultColors()[2])
    		},
			"Efficiency (%)",
    		new DataRange(85.0, 105.0),
    		new DataRange(1.0, 1000000.0),
    		true,
    		0.2,
    		new DataRange(0.0, 105.0),
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	// Last quarter of the row, at x = 3 * width / 4, which is 900 in the example. Multiplying
    	// before dividing changes the integer result: a width of 1202 gives 901 rather than 3 *
    	// 300 = 900.
    	getChartPanel().add(swydEffHistChart, new Point(3 * getChartPanel().getSize().width / 4, chartTitleLabel.getSize().height));

    	// Second row repeats the top row's pattern with one intensity and one efficiency request,
    	// so the per-request arrays have two entries and the axis indices are {0, 1}; the
    	// intensity range widens to 0 to 75.
    	Chart numiBeamvsEffTimeChart = MIChartsChartFactory.createTimeChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:BEAM", "Numi", "E,23,H,1050"),
    			new MIChartsDataLoggerRequest("I:EFF23", "Minj2", "E,26,E,200")
	   		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[7].darker(), MIChartsChartFactory.getDefaultColors()[7]),
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[4].darker(), MIChartsChartFactory.getDefaultColors()[4])
    		},
    		new Integer[] { 0, 1 },
    		new String[] { "Intensity (E12)", "Efficiency (%)" },
    		new DataRange[] { new DataRange(0.0, 75.0), new DataRange(85.0, 105.0) },
            new Long[] { 300000L, 300000L },
    		new Integer[] { 0, 0 },
    		new Integer[] { 1, 1 },
            new Double[] { 1.0, 1.0 },
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	// Row two starts one row height below row one: 35 + (935 - 35) / 3 = 335 in the example.
    	getChartPanel().add(numiBeamvsEffTimeChart, new Point(0, ((getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3) + chartTitleLabel.getSize().height));

    	// Intensity histogram for the second row, sharing colour index 7 and the 0 to 75 range
    	// with its time chart.
    	Chart numiBeamHistChart = MIChartsChartFactory.createHistogramChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:BEAM", "Numi", "E,23,H,1050")
    		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[7].darker(), MIChartsChartFactory.getDefaultColors()[7])
    		},
			"Intensity (E12)",
    		new DataRange(0.0, 75.0),
    		new DataRange(1.0, 1000000.0),
    		true,
    		1.0,
    		new DataRange(0.5, 75.0),
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	getChartPanel().add(numiBeamHistChart, new Point(getChartPanel().getSize().width / 2, ((getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3) + chartTitleLabel.getSize().height));

    	// Efficiency histogram for the second row, sharing colour index 4 with its time chart.
    	Chart numiEffHistChart = MIChartsChartFactory.createHistogramChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:EFF23", "Minj2", "E,26,E,200")
    		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[4].darker(), MIChartsChartFactory.getDefaultColors()[4])
    		},
			"Efficiency (%)",
    		new DataRange(85.0, 105.0),
    		new DataRange(1.0, 1000000.0),
    		true,
    		0.2,
    		new DataRange(0.0, 105.0),
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	getChartPanel().add(numiEffHistChart, new Point(3 * getChartPanel().getSize().width / 4, ((getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3) + chartTitleLabel.getSize().height));

       	// Third row follows the same two-request pattern as the second, with colour indices 5 and
       	// 6.
       	Chart minjBeamvsEffTimeChart = MIChartsChartFactory.createTimeChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:BEAM", "Minj2", "E,2A,E,720"),
    			new MIChartsDataLoggerRequest("I:EFF2A", "Minj2", "E,26,E,200")
	   		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[5].darker(), MIChartsChartFactory.getDefaultColors()[5]),
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6])
    		},
    		new Integer[] { 0, 1 },
    		new String[] { "Intensity (E12)", "Efficiency (%)" },
    		new DataRange[] { new DataRange(0.0, 75.0), new DataRange(85.0, 105.0) },
            new Long[] { 300000L, 300000L },
    		new Integer[] { 0, 0 },
    		new Integer[] { 1, 1 },
            new Double[] { 1.0, 1.0 },
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	// Row three's offset computes 2 * (height - 35) before dividing by 3, so it can land one
    	// pixel below the end of row two. With height 337, rows are 100 high, row two ends at 235
    	// and row three starts at 236.
    	getChartPanel().add(minjBeamvsEffTimeChart, new Point(0, (2 * (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3) + chartTitleLabel.getSize().height));

    	// Intensity histogram for the third row, sharing colour index 5 and the 0 to 75 range with
    	// its time chart.
    	Chart minjBeamHistChart = MIChartsChartFactory.createHistogramChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:BEAM", "Minj2", "E,2A,E,720")
    		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[5].darker(), MIChartsChartFactory.getDefaultColors()[5])
    		},
			"Intensity (E12)",
    		new DataRange(0.0, 75.0),
    		new DataRange(1.0, 1000000.0),
    		true,
    		1.0,
    		new DataRange(0.5, 75.0),
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	getChartPanel().add(minjBeamHistChart, new Point(getChartPanel().getSize().width / 2, (2 * (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3) + chartTitleLabel.getSize().height));

    	// Efficiency histogram for the third row, sharing colour index 6 with its time chart.
    	Chart minjEffHistChart = MIChartsChartFactory.createHistogramChart(
    		new MIChartsDataLoggerRequest[] {
    			new MIChartsDataLoggerRequest("I:EFF2A", "Minj2", "E,26,E,200")
    		},
    		new Style[] {
    			new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6])
    		},
			"Efficiency (%)",
    		new DataRange(85.0, 105.0),
    		new DataRange(1.0, 1000000.0),
    		true,
    		0.2,
    		new DataRange(0.0, 105.0),
    		startDate,
    		endDate,
    		new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
    	getChartPanel().add(minjEffHistChart, new Point(3 * getChartPanel().getSize().width / 4, (2 * (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3) + chartTitleLabel.getSize().height));

    	// Called only after all eleven components are on the panel, so the base class sees the
    	// finished layout.
    	super.updateChart();
	}
}
