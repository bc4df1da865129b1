/*
 * Rebuilds, on each refresh, a panel of charts covering the chartTimeSpan milliseconds up to now.
 * A header band 35 pixels high holds a centered title and a right-aligned update timestamp. Below
 * it, four equal rows each hold a time chart on the left half and two histograms in the right
 * quarters. The histograms re-request devices already plotted in their row's time chart. Every
 * chart comes from MIChartsChartFactory with the same begin and end dates, two time charts get a
 * text annotation computed from their first data set, and the superclass updateChart runs once the
 * panel is filled.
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
 * Performance chart thread for NuMI beam.
 */

public class MIChartsNuMIPeformanceChartThread extends MIChartsChartThread {

    /**
     * Shared by all instances; updateChart logs each rebuild through it at INFO level.
     */
    private static final Logger logger = Logger.getLogger(MIChartsNuMIPeformanceChartThread.class.getName());

    /**
     * Passes every setting straight to the superclass; chartTimeSpan later sets how far back from
     * now each chart in updateChart reaches.
     */
    public MIChartsNuMIPeformanceChartThread(final String configFileFullPath,
                final String chartID, final int[] refreshIntervalS,
                final int[] timeFrameToProcessS, final int[] timeFrameToPlotS,
                final Boolean resetDataAtMidnight,
                final Dimension chartPanelSize, final String imageFilenameFullPath,
                Long chartTimeSpan) {
        super(configFileFullPath, chartID, refreshIntervalS, timeFrameToProcessS,
        timeFrameToPlotS, resetDataAtMidnight, chartPanelSize,
                imageFilenameFullPath, chartTimeSpan);
    }

    /**
     * Leaves the refresh, process and plot interval arrays null and midnight reset off, so only
     * panel size, image path and time span are set here.
     */
    public MIChartsNuMIPeformanceChartThread(final String configFileFullPath,
                final String chartID, final Dimension chartPanelSize,
                final String imageFilenameFullPath, Long chartTimeSpan) {
        super(configFileFullPath, chartID, null, null, null, false, chartPanelSize,
                imageFilenameFullPath, chartTimeSpan);
    }

    /**
     * Derives every size from the panel's current size: chart height is (H - 35) / 4, time charts
     * are W / 2 wide and histograms W / 4. For a 1200x835 panel, rows are 200 high at y = 35, 235,
     * 435 and 635, and columns start at x = 0, 600 and 900. If the panel has no real size yet,
     * these dimensions come out zero or negative. Any exception from the factory calls leaves the
     * panel partly rebuilt.
     */
    @Override
    protected void updateChart() throws Exception, Error {

        logger.log(Level.INFO, "Updating chart...");

        // Drops the previous refresh's components; without this, each update would stack new
        // labels and charts over the old ones.
        getChartPanel().removeAll();

        // Both bounds are computed once, so every chart and the timestamp label share one window;
        // a span of 86400000 ms plots the 24 hours ending now.
        Date end = new Date(), begin = new Date(end.getTime() - chartTimeSpan);
        JLabel title;

        title = new JLabel(chartTitle);
        title.setVerticalAlignment(SwingConstants.CENTER);
        title.setHorizontalAlignment(SwingConstants.CENTER);
        title.setOpaque(false);
        title.setForeground(Color.BLACK);
        title.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 16));
        // This 35-pixel height defines the header band; every later chart position adds
        // title.getSize().height to skip it.
        title.setSize(new Dimension(getChartPanel().getSize().width, 35));
        getChartPanel().add(title, new Point(0, 0));

        // The title variable is reused for the timestamp label, which is also 35 high, so the
        // layout below still reads 35. The format prints end as two-digit month and day,
        // four-digit year and 24-hour time.
        title = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", end));
        title.setVerticalAlignment(SwingConstants.CENTER);
        title.setHorizontalAlignment(SwingConstants.RIGHT);
        title.setOpaque(false);
        title.setForeground(Color.BLACK);
        title.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
        title.setSize(new Dimension(getChartPanel().getSize().width, 35));
        // A 25-pixel right inset keeps the right-aligned timestamp off the panel edge while it
        // shares the header origin with the centered title.
        title.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
        getChartPanel().add(title, new Point(0, 0));

        c = null;
        // The axis index array {0, 1, 1} puts E:TOR101 on the first axis and both B:TOR800
        // requests on the second, matching the two axis labels and the 0-80 and 0-8 ranges. The
        // Long entries are per-series spans of 5 minutes for the first series and 30 minutes for
        // the others.
        Chart c = MIChartsChartFactory.createTimeChart( // 1st row
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("E:TOR101", "Ctrls", "E,A9,E,500"),
                new MIChartsDataLoggerRequest("B:TOR800", "BClk", "E,15,E,38"),
                new MIChartsDataLoggerRequest("B:TOR800", "BClk", "E,19,E,38")
            }, new Style[] {
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[0].darker(), MIChartsChartFactory.getDefaultColors()[0]),
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[9].darker(), MIChartsChartFactory.getDefaultColors()[9]),
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[1].darker(), MIChartsChartFactory.getDefaultColors()[1])
        }, new Integer[] {0, 1, 1}, new String[] {"Intensity (E12)", "Intensity (E12)"}, new DataRange[] {
            new DataRange(0.0, 80.0), new DataRange(0.0, 8.0)
        }, new Long[] {5 * 60 * 1000L, 30 * 60 * 1000L, 30 * 60 * 1000L}, new Integer[] {0, 0, 0}, new Integer[] {1, 1, 1}, new Double[] {1.0, 1.0, 1.0}, begin, end, new Dimension(getChartPanel().getSize().width / 2,
                (getChartPanel().getSize().height - title.getSize().height) / 4));

        // Anchored 120 pixels left of the chart's right edge and 5 below its top; it starts with
        // empty text, so setText below supplies all content.
        ChartAnnotation ca = new ChartAnnotation("", c.getSize().width - 120, 5, false);
        ca.getLabelRenderer().setHorizontalAlignment(SwingConstants.RIGHT);
        ca.getLabelRenderer().setVerticalAlignment(SwingConstants.TOP);
        ca.getLabelRenderer().setTextAlignment(SwingConstants.LEFT);
        ca.getLabelRenderer().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(0, 0, 4, 0)));
        // Pale yellow at alpha 128 gives a half-transparent box, so the plot stays visible under
        // the text.
        ca.getLabelRenderer().setBackground(new Color(255, 255, 196, 128));
        // A monospaced font keeps both values in one column, since the Sum and Max prefixes have
        // equal length.
        ca.getLabelRenderer().setFont(MIChartsChartFactory.getMonoFont().deriveFont(12f));
        // Reads renderer 0's first data set as E:TOR101, so the factory must put that request
        // there, or the cast fails or the label is wrong. The sum is scaled by 1e12 because the
        // axis is in units of E12, and %S uppercases the name. %3.3G keeps three significant
        // digits in exponent form for large sums, and replaceAll strips '+0' and '+': 4.56E+14
        // becomes 4.56E14 and 7.89E+05 becomes 7.89E5.
        ca.setText(ca.getText() + String.format(" %1$S Sum: %2$3.3G \n %1$S Max: %3$.2f ", "E:TOR101",
                ((TimeBinDataSet) c.getRenderer(0).getDataSource().getDataSet(0)).getSum() * 1.0e12, 
                ((TimeBinDataSet) c.getRenderer(0).getDataSource().getDataSet(0)).getMaximum()).replaceAll("\\+0|\\+", ""));
        c.addDecoration(ca);
        // Placed at the left edge, just under the 35-pixel header.
        getChartPanel().add(c, new Point(0, title.getSize().height));

        // Uses the same request, color index 0 and 0-80 range as E:TOR101 in the time chart, so
        // both views of that device match.
        c = MIChartsChartFactory.createHistogramChart(
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("E:TOR101", "Ctrls", "E,A9,E,500"),
            }, new Style[] {
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[0].darker(), MIChartsChartFactory.getDefaultColors()[0]),
            }, "Intensity (E12)", new DataRange(0.0, 80.0), new DataRange(1.0, 1e6), true, 1.0, new DataRange(0.5, 80.0), begin, end, new Dimension(getChartPanel().getSize().width / 4,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // Occupies the third quarter of the width in the first row.
        getChartPanel().add(c, new Point(getChartPanel().getSize().width / 2, title.getSize().height));

        // Both B:TOR800 requests keep color indices 9 and 1 and the 0-8 range from the time
        // chart's second axis.
        c = MIChartsChartFactory.createHistogramChart(
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("B:TOR800", "BClk", "E,15,E,38"),
                new MIChartsDataLoggerRequest("B:TOR800", "BClk", "E,19,E,38"),
            }, new Style[] {
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[9].darker(), MIChartsChartFactory.getDefaultColors()[9]),
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[1].darker(), MIChartsChartFactory.getDefaultColors()[1])
            }, "Intensity (E12)", new DataRange(0.0, 8.0), new DataRange(1, 1e8), true, 0.1, new DataRange(0.1, 8.0), begin, end, new Dimension(getChartPanel().getSize().width / 4,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // The last quarter column starts at 3 * W / 4; for W = 1200 that is x = 900.
        getChartPanel().add(c, new Point(3 * getChartPanel().getSize().width / 4, title.getSize().height));

        // All three efficiency series sit on axis 0 with a single label, each with the same 90-106
        // range and 5-minute span.
        c = MIChartsChartFactory.createTimeChart( // 2nd row
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("R:EFFE3", "Rcycl2", "E,E6,E,200"), // EFFE3
                new MIChartsDataLoggerRequest("I:EFF2A", "Minj2", "E,26,E,200"), // EFF2A
                new MIChartsDataLoggerRequest("I:EFF23", "Minj2", "E,26,E,200") // EFF23
            }, new Style[] {
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[7].darker(), MIChartsChartFactory.getDefaultColors()[7]),
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[9].darker(), MIChartsChartFactory.getDefaultColors()[9]),
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[1].darker(), MIChartsChartFactory.getDefaultColors()[1])
        }, new Integer[] {0, 0, 0}, new String[] {"Efficiency (%)"}, new DataRange[] {
            new DataRange(90.0, 106.0), new DataRange(90.0, 106.0), new DataRange(90.0, 106.0)
        }, new Long[] {5 * 60 * 1000L, 5 * 60 * 1000L, 5 * 60 * 1000L}, new Integer[] {0, 0, 0}, new Integer[] {1, 1, 1}, new Double[] {1.0, 1.0, 1.0}, begin, end, new Dimension(getChartPanel().getSize().width / 2,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // Row 2 starts one chart height below the header; for H = 835 that is 35 + 200 = 235.
        getChartPanel().add(c, new Point(0, title.getSize().height + (getChartPanel().getSize().height - title.getSize().height) / 4));

        // Histogram of R:EFFE3 alone, with its time chart color index 7 and the same 90-106 range.
        c = MIChartsChartFactory.createHistogramChart(
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("R:EFFE3", "Rcycl2", "E,E6,E,200") // EFFE3
            }, new Style[] {
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[7].darker(), MIChartsChartFactory.getDefaultColors()[7]),
            }, "Efficiency (%)", new DataRange(90.0, 106.0), new DataRange(1, 1e6), true, 0.2, new DataRange(0.0, 106.0), begin, end, new Dimension(getChartPanel().getSize().width / 4,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        getChartPanel().add(c, new Point(getChartPanel().getSize().width / 2, title.getSize().height + (getChartPanel().getSize().height - title.getSize().height) / 4));

        // The two I: efficiency requests get color indices 11 and 13 here rather than the 9 and 1
        // used in the time chart.
        c = MIChartsChartFactory.createHistogramChart(
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("I:EFF2A", "Minj2", "E,26,E,200"), // EFF2A
                new MIChartsDataLoggerRequest("I:EFF23", "Minj2", "E,26,E,200") // EFF23
            }, new Style[] {
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[11].darker(), MIChartsChartFactory.getDefaultColors()[11]),
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[13].darker(), MIChartsChartFactory.getDefaultColors()[13]),
            }, "Efficiency (%)", new DataRange(90.0, 106.0), new DataRange(1, 1e6), true, 0.2, new DataRange(0.0, 106.0), begin, end, new Dimension(getChartPanel().getSize().width / 4,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // Same row offset as the time chart to its left, in the last quarter column.
        getChartPanel().add(c, new Point(3 * getChartPanel().getSize().width / 4, title.getSize().height + (getChartPanel().getSize().height - title.getSize().height) / 4));
        
        // Loss sums for three devices, all on axis 0 with a 0-2 range; their request specs take
        // the P form rather than the E form used above.
        c = MIChartsChartFactory.createTimeChart( // 3rd row
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("R:LXSUME3", "Rcycl2", "P,60000,TRUE"), // LXSUME3
                new MIChartsDataLoggerRequest("I:LXSUM2A", "MInj", "P,60000,TRUE"), // LXSUM2A
                new MIChartsDataLoggerRequest("I:LXSUM23", "MInj", "P,60000,TRUE"), // LXSUM23
            }, new Style[] {
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6]),
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[12].darker(), MIChartsChartFactory.getDefaultColors()[12]),
            new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[3].darker(), MIChartsChartFactory.getDefaultColors()[3]),
        }, new Integer[] {0, 0, 0}, new String[] {"Loss (Rad)"}, new DataRange[] {
            new DataRange(0.0, 2.0), new DataRange(0.0, 2.0), new DataRange(0.0, 2.0)
        }, new Long[] {5 * 60 * 1000L, 5 * 60 * 1000L, 5 * 60 * 1000L}, new Integer[] {0, 0, 0}, new Integer[] {1, 1, 1}, new Double[] {1.0, 1.0, 1.0}, begin, end, new Dimension(getChartPanel().getSize().width / 2,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // This offset is computed as (H - 35) / 2, not as twice the row height, so with H - 35 =
        // 802 it is 401 while a row is 200 high.
        getChartPanel().add(c, new Point(0, title.getSize().height + (getChartPanel().getSize().height - title.getSize().height) / 2));

        // The histogram for R:LXSUME3 reuses color index 6 from the time chart.
        c = MIChartsChartFactory.createHistogramChart(
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("R:LXSUME3", "Rcycl2", "P,60000,TRUE"), // LXSUME3
            }, new Style[] {
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6])
            }, "Loss (Rad)", new DataRange(0.0, 2.0), new DataRange(1, 1e5), true, 0.025, new DataRange(0.1, 10.0), begin, end, new Dimension(getChartPanel().getSize().width / 4,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // Third-quarter column of the third row.
        getChartPanel().add(c, new Point(getChartPanel().getSize().width / 2, title.getSize().height + (getChartPanel().getSize().height - title.getSize().height) / 2));

        // Both I: loss devices keep color indices 12 and 3 from the time chart.
        c = MIChartsChartFactory.createHistogramChart(
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("I:LXSUM2A", "MInj", "P,60000,TRUE"), // LXSUM2A
                new MIChartsDataLoggerRequest("I:LXSUM23", "MInj", "P,60000,TRUE"), // LXSUM23
            }, new Style[] {
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[12].darker(), MIChartsChartFactory.getDefaultColors()[12]),
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[3].darker(), MIChartsChartFactory.getDefaultColors()[3])
            }, "Loss (Rad)",  new DataRange(0.0, 2.0), new DataRange(1, 1e5), true, 0.025, new DataRange(0.1, 10.0), begin, end, new Dimension(getChartPanel().getSize().width / 4,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // Last-quarter column of the third row.
        getChartPanel().add(c, new Point(3 * getChartPanel().getSize().width / 4, title.getSize().height + (getChartPanel().getSize().height - title.getSize().height) / 2));
        
        // Power goes on axis 0 and spacing on axis 1. The Double array scales power by 1e-3, which
        // matches the MW label, and leaves spacing at 1.0. Both series use 2-pixel strokes with
        // undarkened colors.
        c = MIChartsChartFactory.createTimeChart( // 4th row
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("I:NPWR1H", "Minj2", "P,1000,TRUE"), // 1hr mean power
                new MIChartsDataLoggerRequest("I:NMA51H", "Minj2", "P,1000,TRUE") // 1hr mean $A5 spacing
            }, new Style[] {
            new Style(new BasicStroke(2.0f), MIChartsChartFactory.getDefaultColors()[4], MIChartsChartFactory.getDefaultColors()[4]),
            new Style(new BasicStroke(2.0f), MIChartsChartFactory.getDefaultColors()[6], MIChartsChartFactory.getDefaultColors()[6]),
        }, new Integer[] {0, 1}, new String[] {"1hr Mean Power (MW)", "1hr Mean $A5 Spacing (S)"}, new DataRange[] {
            new DataRange(0.0, 1.0), new DataRange(1.0, 2.0)
        }, new Long[] {5 * 60 * 1000L, 60 * 1000L}, new Integer[] {1, 1}, new Integer[] {1, 1}, new Double[] {1e-3, 1.0}, begin, end, new Dimension(getChartPanel().getSize().width / 2,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // Same placement and styling as the first-row annotation, rebuilt from scratch for this
        // chart.
        ca = new ChartAnnotation("", c.getSize().width - 120, 5, false);
        ca.getLabelRenderer().setHorizontalAlignment(SwingConstants.RIGHT);
        ca.getLabelRenderer().setVerticalAlignment(SwingConstants.TOP);
        ca.getLabelRenderer().setTextAlignment(SwingConstants.LEFT);
        ca.getLabelRenderer().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(0, 0, 4, 0)));
        ca.getLabelRenderer().setBackground(new Color(255, 255, 196, 128));
        ca.getLabelRenderer().setFont(MIChartsChartFactory.getMonoFont().deriveFont(12f));
        // Prints the peak of I:NPWR1H and when it occurred. Multiplying by 1e3 turns the MW value
        // back into kW, per the inline note, so a maximum of 0.72 prints as 720.00 kW. No '+'
        // stripping is needed here, since neither field uses exponent form.
        ca.setText(ca.getText() + String.format(" %1$S Max: %2$.2f kW\n %1$S Max Date: %3$tm/%3$td/%3$tY %3$tH:%3$tM:%3$tS ",
                "I:NPWR1H",
                ((TimeBinDataSet) c.getRenderer(0).getDataSource().getDataSet(0)).getMaximum() * 1e3, // MW to kW
                ((TimeBinDataSet) c.getRenderer(0).getDataSource().getDataSet(0)).getMaximumDate()));
        c.addDecoration(ca);
        // The fourth row starts at 35 + 3 * (H - 35) / 4; for H = 835 that is 635.
        getChartPanel().add(c, new Point(0, title.getSize().height + 3 * (getChartPanel().getSize().height - title.getSize().height) / 4));

        // This call passes no scale factor and labels its 0-1000 range in kW, matching the 1e3
        // conversion in the annotation above.
        c = MIChartsChartFactory.createHistogramChart(
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("I:NPWR1H", "Minj2", "P,1000,TRUE"), // 1hr mean power
            }, new Style[] {
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[4].darker(), MIChartsChartFactory.getDefaultColors()[4])
            }, "1hr Mean Power (kW)", new DataRange(0.0, 1000.0), new DataRange(1.0, 1e6), true, 5.0, new DataRange(0.0, 1000.0), begin, end, new Dimension(getChartPanel().getSize().width / 4,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // Third-quarter column of the fourth row.
        getChartPanel().add(c, new Point(getChartPanel().getSize().width / 2, title.getSize().height + 3 * (getChartPanel().getSize().height - title.getSize().height) / 4));
        
        // The histogram's 0-5 range is wider than the time chart's 1-2 spacing axis.
        c = MIChartsChartFactory.createHistogramChart(
            new MIChartsDataLoggerRequest[] {
                new MIChartsDataLoggerRequest("I:NMA51H", "Minj2", "P,1000,TRUE"), // 1hr mean $A5 spacing
            }, new Style[] {
                new Style(new BasicStroke(1.0f), MIChartsChartFactory.getDefaultColors()[6].darker(), MIChartsChartFactory.getDefaultColors()[6])
            }, "1hr Mean $A5 Spacing (S)",  new DataRange(0.0, 5.0), new DataRange(1, 1e6), true, 0.05, new DataRange(0.0, 15.0), begin, end, new Dimension(getChartPanel().getSize().width / 4,
                (getChartPanel().getSize().height - title.getSize().height) / 4));
        // Last chart, in the bottom-right quarter.
        getChartPanel().add(c, new Point(3 * getChartPanel().getSize().width / 4, title.getSize().height + 3 * (getChartPanel().getSize().height - title.getSize().height) / 4));
                
        // Runs only after every component is added, so the superclass step works on the finished
        // panel.
        super.updateChart();

    }

}
