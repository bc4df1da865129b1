package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds fiscal-year stacking and protons-on-target charts from per-store arrays; each chart is
 * written as a PNG. Index j means the same store in storeStart, storeAveLum, stackParams and
 * stackEffs.
 */
public class AEMPlots {

    /**
     * Number of filled rows in the per-store arrays. Every loop reads indices iRow-1 down to 0, so
     * each array must hold at least iRow entries and storeStart[0..iRow-1] must not be null.
     */
    private static int iRow = 0;

    private Date[] storeStart = null;

    private double[] storeAveLum = null;

    /**
     * Read through the public field dmtor109avg when building the protons-on-target chart.
     */
    private static StackingParameters[] stackParams = null;

    private static stackingEfficiency[] stackEffs = null;

    private Color fy07color = new Color(150, 75, 75);

    /**
     * FY07 to FY11 bounds start as null and must be set before either chart method runs.
     * compareTo(null) throws NullPointerException outside any catch, so a null bound aborts the
     * method.
     */
    private static Date fy07Start = null;

    private static Date fy07Stop = null;

    private Color fy08color = new Color(230, 150, 15);

    private static Date fy08Start = null;

    private static Date fy08Stop = null;

    private Color fy09color = new Color(126, 0, 252);

    private static Date fy09Start = null;

    private static Date fy09Stop = null;

    private Color fy10color = new Color(128, 0, 0);

    private static Date fy10Start = null;

    private static Date fy10Stop = null;

    private Color fy11color = new Color(102, 102, 102);

    private static Date fy11Start = null;

    private static Date fy11Stop = null;

    /**
     * Constructs a plot showing the corrected average stacking rate per
     * fiscal year and writes it as a PNG image to each of the given files.
     * 
     * @param fileName the files to write the chart to
     * @return 0 on success, -1 on failure
     */
    public int createCorrAveStackingChart(String[] fileName) {
        Date fy05Start = null;
        Date fy05Stop = null;
        Date fy04Start = null;
        Date fy04Stop = null;
        Date fy03Start = null;
        Date fy03Stop = null;
        Date fy02Start = null;
        Date fy02Stop = null;
        Date fy06Start = null;
        Date fy06Stop = null;
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sFormat = new SimpleDateFormat("MM/dd/yy");
        try {
            // Bounds are local midnight in the default time zone. Each year is a half-open range
            // [start, stop), so a store starting exactly on 10/01 belongs to the later year.
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop = dFormat.parse("10/01/2005");
            // FY04 starts on 05/24/2004 here, not on 10/01/2003 as in createAvePoTChart, so FY04
            // stores before that date are left out of this chart.
            fy04Start = dFormat.parse("05/24/2004");
            fy04Stop = dFormat.parse("10/01/2004");
            // FY03 and FY02 bounds are parsed but unused in this method; FY03 starts on
            // 03/29/2003, not in October.
            fy03Start = dFormat.parse("03/29/2003");
            fy03Stop = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop = dFormat.parse("10/01/2002");
        } catch (Exception e) {
            // A parse failure returns -1 before any series is built or any file is touched.
            e.printStackTrace();
            return -1;
        }
        TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",
                Second.class);
        TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",
                Second.class);
        TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",
                Second.class);
        TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",
                Second.class);
        TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",
                Second.class);
        TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",
                Second.class);
        TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ",
                Second.class);
        TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04",
                Second.class);
        TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03",
                Second.class);
        TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02",
                Second.class);
        // A store is plotted only if its average luminosity is not NaN, even though the plotted
        // value is the corrected stacking rate. The loop direction does not affect the result,
        // because TimeSeries keeps its items ordered by period.
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy04Start) >= 0
                    && storeStart[j].compareTo(fy04Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                // Any exception skips just this store. This includes the SeriesException that
                // TimeSeries raises when two stores fall in the same second, so only the first one
                // visited in that second is kept.
                try {
                    seriesFY04Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy05Start) >= 0
                    && storeStart[j].compareTo(fy05Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY05Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy06Start) >= 0
                    && storeStart[j].compareTo(fy06Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY06Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy07Start) >= 0
                    && storeStart[j].compareTo(fy07Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY07Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy08Start) >= 0
                    && storeStart[j].compareTo(fy08Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY08Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy09Start) >= 0
                    && storeStart[j].compareTo(fy09Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY09Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy10Start) >= 0
                    && storeStart[j].compareTo(fy10Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY10Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy11Start) >= 0
                    && storeStart[j].compareTo(fy11Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY11Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        // The order of addition sets the series index: 0 is FY11, 7 is FY04. The setSeriesPaint
        // calls below depend on this order. FY03 and FY02 are not added, so they never appear.
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        // create the plot
        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis(
                "Corrected Average Stacking Rate (mA/hour)");
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        // Renderer type 1 draws shapes only, so each store is a separate marker with no connecting
        // line.
        intLumPlot.setRenderer(new StandardXYItemRenderer(
                1, new StandardXYToolTipGenerator()));
        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        // FY06, FY05 and FY04 have no color field and use fixed AWT colors instead.
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        JFreeChart chart = new JFreeChart("Corrected Average Stacking Rate",
                JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
        try {
            // Each name gets its own 600x400 PNG. An empty array writes nothing and still returns
            // 0.
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // The finally block closes the stream even when writing fails.
                    ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
                } finally {
                    fos.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The first failing file stops the loop. Files before it are already written, and the
            // files after it are not.
            return -1;
        }
        return 0;
    }

    /**
     * Constructs a plot showing average protons on target per fiscal year and
     * writes it as a PNG image to each of the given files.
     * 
     * @param fileName the files to write the chart to
     * @return 0 on success, -1 on failure
     */
    public int createAvePoTChart(String[] fileName) {
        Date fy05Start = null;
        Date fy05Stop = null;
        Date fy04Start = null;
        Date fy04Stop = null;
        Date fy03Start = null;
        Date fy03Stop = null;
        Date fy02Start = null;
        Date fy02Stop = null;
        Date fy06Start = null;
        Date fy06Stop = null;
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sFormat = new SimpleDateFormat("MM/dd/yy");
        try {
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop = dFormat.parse("10/01/2005");
            // Here FY04 covers the full year from 10/01/2003, unlike in
            // createCorrAveStackingChart.
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("03/29/2003");
            fy03Stop = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop = dFormat.parse("10/01/2002");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",
                Second.class);
        TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",
                Second.class);
        TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",
                Second.class);
        TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",
                Second.class);
        TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",
                Second.class);
        TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",
                Second.class);
        TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ",
                Second.class);
        TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04",
                Second.class);
        TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03",
                Second.class);
        TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02",
                Second.class);
        // As in the other chart, the filter checks storeAveLum for NaN, not the plotted
        // dmtor109avg. A NaN in dmtor109avg is therefore still added.
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy02Start) >= 0
                    && storeStart[j].compareTo(fy02Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                // Swallowing exceptions drops stores that share a second with one already added. A
                // null stackParams[j] is also skipped this way.
                try {
                    seriesFY02Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy03Start) >= 0
                    && storeStart[j].compareTo(fy03Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY03Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy04Start) >= 0
                    && storeStart[j].compareTo(fy04Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY04Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy05Start) >= 0
                    && storeStart[j].compareTo(fy05Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY05Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy06Start) >= 0
                    && storeStart[j].compareTo(fy06Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY06Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy07Start) >= 0
                    && storeStart[j].compareTo(fy07Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY07Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy08Start) >= 0
                    && storeStart[j].compareTo(fy08Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY08Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy09Start) >= 0
                    && storeStart[j].compareTo(fy09Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY09Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy10Start) >= 0
                    && storeStart[j].compareTo(fy10Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY10Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy11Start) >= 0
                    && storeStart[j].compareTo(fy11Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY11Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        // Series index 0 is FY11 and index 8 is FY03. FY02 is filled above but never added, so it
        // is not drawn.
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        // create the plot
        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Average Protons on Target (e12)");
        // Setting fixed bounds turns off auto-range, so values outside 0 to 10 are drawn out of
        // view instead of widening the axis.
        valueAxis.setLowerBound(0.0d);
        valueAxis.setUpperBound(10.0d);
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        intLumPlot.setRenderer(new StandardXYItemRenderer(
                1, new StandardXYToolTipGenerator()));
        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        // Index 8 is FY03. This color only applies because this method adds a ninth series.
        intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        JFreeChart chart = new JFreeChart("Average Protons on Target",
                JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                java.io.File file = new java.io.File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
                } finally {
                    fos.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

}
