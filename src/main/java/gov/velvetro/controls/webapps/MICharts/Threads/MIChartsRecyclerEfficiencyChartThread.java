/*
 * Rebuilds a dashboard panel on each update with three rows of charts, each pairing a time chart
 * with two histograms drawn from the same data logger requests. The inherited updateChart cycle
 * drives it: updateChart clears the shared chart panel, adds a centered title and a right-aligned
 * timestamp in a 35-pixel strip, then lays out nine charts in a grid below before handing control
 * back to the base implementation. All charts cover the same window, from chartTimeSpan before the
 * update time up to that time, so the rows stay aligned in time.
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

public class MIChartsRecyclerEfficiencyChartThread extends MIChartsChartThread {

    private static final Logger logger = Logger.getLogger(MIChartsRecyclerEfficiencyChartThread.class.getName());

    /**
     * Passes every argument unchanged to the base chart thread, which holds the title, interval,
     * panel size, logger address and time span that updateChart reads.
     */
    public MIChartsRecyclerEfficiencyChartThread(String chartTitle, String updateInterval, int[] chartsWidth, int[] chartsHeight, int[] chartsPosX, Boolean dummyData, Dimension size, String loggerUrlAddress, Long chartTimeSpan) {
        super(chartTitle, updateInterval, chartsWidth, chartsHeight, chartsPosX, dummyData, size, loggerUrlAddress, chartTimeSpan);
    }

    public MIChartsRecyclerEfficiencyChartThread(String chartTitle, String updateInterval, Dimension size, String loggerUrlAddress, Long chartTimeSpan) {
        // Leaves the per-chart width, height and x-position arrays null and dummyData false,
        // forwarding the rest to the full constructor.
        this(chartTitle, updateInterval, null, null, null, false, size, loggerUrlAddress, chartTimeSpan);
    }

    /**
     * Builds the whole panel in one pass and declares Exception and Error, so a failure from the
     * chart factory or the base call reaches the caller unhandled. Every size and position comes
     * from the panel size read at call time, so a panel shorter than the 35-pixel strip gives
     * negative row heights, e.g. a height of 20 gives (20 - 35) / 3 = -5.
     */
    protected void updateChart() throws Exception, Error {
        JLabel chartTitleLabel, chartTimestampLabel;
        Chart chart11, chart12, chart13;
        Chart chart21, chart22, chart23;
        Chart chart31, chart32, chart33;

        logger.log(Level.INFO, "Updating chart...");
        // Drops the components added by the previous update; without this each refresh would stack
        // another title, timestamp and nine charts onto the old ones.
        getChartPanel().removeAll();

        Date currentDate = new Date();
        // Window start is chartTimeSpan milliseconds before now, e.g. a span of 3600000 covers the
        // last hour; these same two Date objects go to all nine charts.
        Date startDate = new Date(currentDate.getTime() - chartTimeSpan);
        // create chart title textlabel
        chartTitleLabel = new JLabel(chartTitle);
        chartTitleLabel.setVerticalAlignment(SwingConstants.CENTER);
        chartTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        chartTitleLabel.setOpaque(false);
        chartTitleLabel.setForeground(Color.BLACK);
        chartTitleLabel.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 16f));
        // This label's 35-pixel height is reused below as the top offset and is subtracted from
        // the panel height before that height is split into three rows.
        chartTitleLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
        getChartPanel().add(chartTitleLabel, new Point(0, 0));

        // create timestamp textlabel
        chartTimestampLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", currentDate));
        // The format above indexes the single currentDate argument with 1$ in every field, giving
        // month/day/four-digit year followed by 24-hour hours, minutes and seconds.
        chartTimestampLabel.setVerticalAlignment(SwingConstants.CENTER);
        chartTimestampLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        chartTimestampLabel.setOpaque(false);
        chartTimestampLabel.setForeground(Color.BLACK);
        chartTimestampLabel.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
        chartTimestampLabel.setSize(new Dimension(getChartPanel().getSize().width, 35));
        // Both labels span the full width at the same point, so the title stays centered while
        // this right-aligned text shares the strip; the 25-pixel empty right border keeps it off
        // the panel edge.
        chartTimestampLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
        getChartPanel().add(chartTimestampLabel, new Point(0, 0));

        /* E2 Intensity and Efficiency Charts */

        // time chart
        chart11 = MIChartsChartFactory.createTimeChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:SE2853", "Rcycl2", "E,E2,E,460"), new MIChartsDataLoggerRequest("R:EFFE2", "Rcycl2", "E,E6,E,200") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[0].darker(), MIChartsChartFactory.getDefaultColors()[0]), new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[1].darker(), MIChartsChartFactory.getDefaultColors()[1]) }, new Integer[] { 0, 1 }, new String[] { "Intensity (E12)", "Efficiency (%)" }, new DataRange[] { new DataRange(0, 10), new DataRange(85, 105) }, new Long[] { 300000L, 300000L }, new Integer[] { 0, 0 }, new Integer[] { 1, 1 }, new Double[] { 1d, 1d }, startDate, currentDate, new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        // First-row grid math: for a 1200 by 635 panel each row is (635 - 35) / 3 = 200 high, the
        // time chart is 1200 / 2 = 600 wide at x 0, and the row starts at y 35, just under the
        // labels. Its two series use colors 0 and 1, which the two histograms to its right reuse
        // for the same requests.
        getChartPanel().add(chart11, new Point(0, chartTitleLabel.getSize().height));
        // histogram chart
        chart12 = MIChartsChartFactory.createHistogramChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:SE2853", "Rcycl2", "E,E2,E,460") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[0].darker(), MIChartsChartFactory.getDefaultColors()[0]) }, "Intensity (E12)", new DataRange(0, 10), new DataRange(1, 1e6), true, 0.1d, new DataRange(0.1, 10), startDate, currentDate, new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        // Quarter-width histogram of the first request only, at x = W / 2; in the example it is
        // 300 wide at x 600.
        getChartPanel().add(chart12, new Point(getChartPanel().getSize().width / 2, chartTitleLabel.getSize().height));
        // histogram chart
        chart13 = MIChartsChartFactory.createHistogramChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:EFFE2", "Rcycl2", "E,E6,E,200") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[1].darker(), MIChartsChartFactory.getDefaultColors()[1]) }, "Efficiency (%)", new DataRange(85, 105), new DataRange(1, 1e6), true, 0.2d, new DataRange(85, 105), startDate, currentDate, new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        // Last quarter at x = 3 * W / 4, e.g. 900 for a 1200-wide panel; multiplying before
        // dividing keeps the remainder of W / 4 from being tripled.
        getChartPanel().add(chart13, new Point(3 * getChartPanel().getSize().width / 4, chartTitleLabel.getSize().height));

        /* E3 Intensity and Efficiency Charts */

        // time chart
        chart21 = MIChartsChartFactory.createTimeChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:SE3853", "Rcycl2", "E,E3,E,820"), new MIChartsDataLoggerRequest("R:EFFE3", "Rcycl2", "E,E6,E,200") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[7].darker(), MIChartsChartFactory.getDefaultColors()[7]), new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[4].darker(), MIChartsChartFactory.getDefaultColors()[4]) }, new Integer[] { 0, 1 }, new String[] { "Intensity (E12)", "Efficiency (%)" }, new DataRange[] { new DataRange(0, 75), new DataRange(85, 105) }, new Long[] { 300000L, 300000L }, new Integer[] { 0, 0 }, new Integer[] { 1, 1 }, new Double[] { 1d, 1d }, startDate, currentDate, new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        // Second row starts one row height below the first, at (H - 35) / 3 + 35, which is 235 in
        // the 635-high example. It uses colors 7 and 4 and a wider intensity range than the other
        // two rows, again shared with its histograms.
        getChartPanel().add(chart21, new Point(0, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3 + chartTitleLabel.getSize().height));
        // histogram chart
        chart22 = MIChartsChartFactory.createHistogramChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:SE3853", "Rcycl2", "E,E3,E,820") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[7].darker(), MIChartsChartFactory.getDefaultColors()[7]) }, "Intensity (E12)", new DataRange(0, 75), new DataRange(1, 1e6), true, 1d, new DataRange(0.5, 75), startDate, currentDate, new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        getChartPanel().add(chart22, new Point(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3 + chartTitleLabel.getSize().height));
        // histogram chart
        chart23 = MIChartsChartFactory.createHistogramChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:EFFE3", "Rcycl2", "E,E6,E,200") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[4].darker(), MIChartsChartFactory.getDefaultColors()[4]) }, "Efficiency (%)", new DataRange(85, 105), new DataRange(1, 1e6), true, 0.2d, new DataRange(85, 105), startDate, currentDate, new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        getChartPanel().add(chart23, new Point(3 * getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3 + chartTitleLabel.getSize().height));

        /* E9 Intensity and Efficiency Charts */

        // time chart
        chart31 = MIChartsChartFactory.createTimeChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:SE9853", "Rcycl2", "E,E9,E,133"), new MIChartsDataLoggerRequest("R:EFFE9", "Rcycl2", "E,E6,E,200") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[5].darker(), MIChartsChartFactory.getDefaultColors()[5]), new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6]) }, new Integer[] { 0, 1 }, new String[] { "Intensity (E12)", "Efficiency (%)" }, new DataRange[] { new DataRange(0, 10), new DataRange(85, 105) }, new Long[] { 300000L, 300000L }, new Integer[] { 0, 0 }, new Integer[] { 1, 1 }, new Double[] { 1d, 1d }, startDate, currentDate, new Dimension(getChartPanel().getSize().width / 2, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        // Third row sits at 2 * (H - 35) / 3 + 35, computed with a single division, so it can land
        // a pixel below two stacked rows, e.g. H = 640 gives rows 201 high but this row at 438
        // rather than 437.
        getChartPanel().add(chart31, new Point(0, 2 * (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3 + chartTitleLabel.getSize().height));
        // histogram chart
        chart32 = MIChartsChartFactory.createHistogramChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:SE9853", "Rcycl2", "E,E9,E,133") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[5].darker(), MIChartsChartFactory.getDefaultColors()[5]) }, "Intensity (E12)", new DataRange(0, 10), new DataRange(1, 1e6), true, 0.1d, new DataRange(0.1, 10), startDate, currentDate, new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        getChartPanel().add(chart32, new Point(getChartPanel().getSize().width / 2, 2 * (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3 + chartTitleLabel.getSize().height));
        // histogram chart
        chart33 = MIChartsChartFactory.createHistogramChart(new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:EFFE9", "Rcycl2", "E,E6,E,200") }, new Style[] { new Style(new BasicStroke(1f), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6]) }, "Efficiency (%)", new DataRange(85, 105), new DataRange(1, 1e6), true, 0.2d, new DataRange(85, 105), startDate, currentDate, new Dimension(getChartPanel().getSize().width / 4, (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3));
        getChartPanel().add(chart33, new Point(3 * getChartPanel().getSize().width / 4, 2 * (getChartPanel().getSize().height - chartTitleLabel.getSize().height) / 3 + chartTitleLabel.getSize().height));

        // Runs the base update only after all eleven components are on the panel, so whatever it
        // does with the panel sees the finished layout.
        super.updateChart();
    }

}
