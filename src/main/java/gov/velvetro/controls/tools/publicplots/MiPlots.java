/*
 * Builds time-series charts and writes each one to a PNG file of 800 by 600 pixels. The
 * constructor runs init, which picks the output folder and sets the shared time windows; the
 * create methods only work after that: the previous midnight-to-midnight day, the seven days
 * ending at the latest midnight, and a span starting on the most recent October 1. Each create
 * method fetches samples through the single mesonVariable, turns their second-based times into
 * FixedMillisecond points, and sets up one plot whose datasets, range axes and renderers share
 * index numbers. The two meson test methods also count samples into weekly or daily buckets and
 * put the totals in subtitles. Each create method catches its own exceptions, so main runs all
 * five in turn even if one fails.
 */
package gov.velvetro.controls.tools.publicplots;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class MiPlots
{

    /**
     * Read only by init, so changing it after construction has no effect until init runs again.
     */
    private static boolean isTest = false;
    private String testingPath = "c:/temp/";
    private final String finalPath = "/export/engines/files/FixedTargetPlots/today/";
    /**
     * Previous-day window used by createMw1semPlot and createF_NM3IONdaily; stop is the latest
     * midnight and start is one day earlier.
     */
    private Date start, stop;
    /**
     * Seven-day window used by createMesonTestPlot; weekStop is the same Date object as stop.
     */
    private Date weekStart, weekStop;
    private String filePath = "";
    /**
     * Gates every console message written through pt.
     */
    public static boolean classBugs = true;
    /**
     * Shared by the daily and weekly axes and by the subtitle text.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm");
    /**
     * One digit before the point, three after, and an exponent; for example 0.00042 prints as
     * 4.200E-4.
     */
    public static DecimalFormat df1 = new DecimalFormat("0.000E0");
    /**
     * Reused for every fetch, so each method reads values and times right after its fetch, before
     * it starts the next one.
     */
    public MyD44Variable mesonVariable;
    /**
     * Static, so each new instance recomputes it in init and the value is shared across all
     * instances.
     */
    public static Date fiscalYearFrom;

    public MiPlots()
    {
        init();
    }

    /**
     * Must run before any create method, because they read filePath, mesonVariable and the dates
     * set here.
     */
    public void init()
    {
        pt("init()");

        if (isTest)
        {
            filePath = testingPath;
        }
        else
        {
            filePath = finalPath;
        }

        mesonVariable = new MyD44Variable();

        GregorianCalendar cal = new GregorianCalendar();

        // Hour, minute and second are zeroed on the current time, so stop is the latest midnight;
        // the millisecond field is left as it was.
        cal.set(cal.HOUR_OF_DAY, 0);
        cal.set(cal.MINUTE, 0);
        cal.set(cal.SECOND, 0);
        stop = cal.getTime();

        // The same calendar moves back step by step, so each later date builds on the one before.
        cal.add(cal.DAY_OF_YEAR, -1);
        start = cal.getTime();

        weekStop = stop;
        // The calendar already sits one day back, so six more days put weekStart seven days before
        // weekStop.
        cal.add(cal.DAY_OF_YEAR, -6);
        weekStart = cal.getTime();

        // Moves to October 1 in the year of the calendar's current date, which is seven days
        // before stop.
        cal.set(cal.MONTH, cal.OCTOBER);
        cal.set(cal.DAY_OF_MONTH, 1);
        // If that October 1 falls after stop, the previous year's is used. For a stop in March the
        // same year's October is still ahead, so the date moves back a year; for a stop in
        // November it stays.
        if (cal.getTime().after(stop))
        {
            cal.add(cal.YEAR, -1);
        }
        fiscalYearFrom = cal.getTime();

        pt("start: " + start + "\t stop: " + stop);
        pt("start: " + start.getTime() + "\t stop: " + stop.getTime());
        pt("week start: " + weekStart + "\t week stop: " + weekStop);
        pt("ficalYearFrom" + fiscalYearFrom);
    }

    /**
     * Plots the raw samples from fiscalYearFrom to stop and, on a second axis, per-week counts of
     * all samples and of samples with beam. It writes F_MTEST_FISCAL.png.
     */
    public void createFiscalMesonTestPlot()
    {
        pt("createFiscal MesonTestPlot");
        try
        {
            String d44Nam = "F:MTEST";
            int pulseCount = 0, totalPulseCount = 0, totalBeamCount = 0, weekPulseCount = 0;
            double totalBeamSum = 0;
            // Bucket boundary in seconds, the same unit as the fetched times: one week (604800 s)
            // after fiscalYearFrom.
            long longWeekStop = fiscalYearFrom.getTime() / 1000 + 7 * 24 * 3600;
            mesonVariable.fetchOnLineData(fiscalYearFrom, stop, d44Nam, "Swyd", "e,36,s,200");
            double[] values = mesonVariable.getAllValues(0);
            long[] time1 = mesonVariable.getAllTimes(0);
            pt("values.len=" + values.length + " time1.len=" + time1.length);
            TimeSeries series1 = new TimeSeries(d44Nam, FixedMillisecond.class);
            TimeSeries pulsecount = new TimeSeries("Total Pulse Count (within week)", FixedMillisecond.class);
            TimeSeries weekChangeCount = new TimeSeries("Total Pulse with Beam (within week)", FixedMillisecond.class);

            // Moves the first boundary forward until it is at or after the first sample. For
            // example, with the first sample ten days after fiscalYearFrom, the boundary goes from
            // day 7 to day 14.
            while (time1[0] > longWeekStop)
            {
                longWeekStop += 7 * 24 * 3600;    // advance to the week after the first week
            }

            // Each sample is added to the raw series and to the beam sum before any bucket
            // handling.
            for (int i = 0; i < values.length; i++)
            {
                series1.add(new FixedMillisecond(time1[i] * 1000), values[i]);

                totalBeamSum += values[i];

                // The current sample reaches the boundary, so the finished bucket's counts are
                // plotted at the boundary time and both counters restart. Each sample moves the
                // boundary forward by at most one week.
                if (time1[i] >= longWeekStop)
                {
                    pulsecount.add(new FixedMillisecond(longWeekStop * 1000), pulseCount);
                    pulseCount = 0;
                    weekChangeCount.add(new FixedMillisecond(longWeekStop * 1000), weekPulseCount);
                    longWeekStop += 7 * 24 * 3600;
                    weekPulseCount = 0;
                }
                pulseCount++;
                totalPulseCount++;
                // Counts a sample as having beam when it is above 100, its index is 3 or more, and
                // it differs from both of the two samples before it. For example, 150, 150, 150,
                // 200 counts the 200 but not a second 200 after it.
                if (values[i] > 100 && i > 2 && (values[i] != values[i - 1]) && values[i] != values[i - 2])
                {
                    totalBeamCount++;
                    weekPulseCount++;
                }
            }
            pt("totalBeamCount = " + totalBeamCount);
            // The last partial bucket never crosses a boundary inside the loop, so it is added
            // here at the next boundary.
            pulsecount.add(new FixedMillisecond(longWeekStop * 1000), pulseCount);
            weekChangeCount.add(new FixedMillisecond(longWeekStop * 1000), weekPulseCount);
            TimeSeriesCollection tsc = new TimeSeriesCollection(series1);
            TimeSeriesCollection pulseCollection = new TimeSeriesCollection(pulsecount);
            TimeSeriesCollection changeCollection = new TimeSeriesCollection(weekChangeCount);

            // No dataset is passed here; all three datasets are attached to the plot below. The
            // flags turn on the legend and turn off tooltips and URLs.
            JFreeChart loggerChart = ChartFactory.createTimeSeriesChart("Meson Test Beam and Pulse (Fiscal Year)",
                    "DateTime", null, null, true, false, false);

            String s = d44Nam + " from " + sdf.format(fiscalYearFrom) + " to " + sdf.format(stop);
            loggerChart.addSubtitle(new TextTitle(s));

            String s1 = "Total Pulse: " + totalPulseCount + ",  Total Pulse with Beam: " + totalBeamCount;
            loggerChart.addSubtitle(new TextTitle(s1));
            // The average divides the sum over every sample by the number of beam samples only; a
            // sum of 3000 over 10 such samples shows 3.000E2.
            String s2 = "Total Beam Sum: " + df1.format(totalBeamSum) + ",  Average Beam per Pulse: " + df1.format(totalBeamSum / (double) totalBeamCount);
            loggerChart.addSubtitle(new TextTitle(s2));

            XYPlot plot = (XYPlot) loggerChart.getPlot();
            DateAxis xAxis = (DateAxis) plot.getDomainAxis();
            xAxis.setDateFormatOverride(sdf);
            // The axis runs to the last boundary rather than stop, so the final bucket point,
            // plotted at that boundary, is inside the range.
            xAxis.setRange(fiscalYearFrom, new Date(longWeekStop * 1000));
            NumberAxis rangeAxis1 = new NumberAxis(d44Nam);
            rangeAxis1.setNumberFormatOverride(df1);
            NumberAxis rangeAxis2 = new NumberAxis("Pulse Count");
            rangeAxis2.setAutoRangeIncludesZero(true);
            plot.setRangeAxis(0, rangeAxis1);
            plot.setRangeAxis(1, rangeAxis2);
            plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
            plot.setDataset(0, tsc);
            plot.setDataset(1, pulseCollection);
            plot.setDataset(2, changeCollection);
            // The raw samples use the left axis; both count series share axis 1, labelled Pulse
            // Count.
            plot.mapDatasetToRangeAxis(0, 0);
            plot.mapDatasetToRangeAxis(1, 1);
            plot.mapDatasetToRangeAxis(2, 1);

            XYDotRenderer renderer1 = new XYDotRenderer();
            renderer1.setDotHeight(4);
            renderer1.setDotWidth(4);
            pt("dot height = " + renderer1.getDotHeight() + " width=" + renderer1.getDotWidth());
            plot.setRenderer(0, renderer1);

            XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
            // Bucket totals are drawn as separate shapes, with no connecting lines.
            renderer2.setShapesVisible(true);
            renderer2.setLinesVisible(false);
            plot.setRenderer(1, renderer2);

            XYLineAndShapeRenderer renderer3 = new XYLineAndShapeRenderer();
            renderer3.setShapesVisible(true);
            renderer3.setLinesVisible(false);
            plot.setRenderer(2, renderer3);

            // Any failure here, or earlier, ends in the catch below, so no PNG is written for this
            // chart.
            ChartUtilities.saveChartAsPNG(new File(filePath + "F_MTEST_FISCAL.png"), loggerChart, 800, 600);
            pt("done create f:mtest fiscal");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does the same work as the fiscal version over weekStart to weekStop, but with one-day
     * buckets, and writes F_MTEST_DAILY.png.
     */
    public void createMesonTestPlot()
    {
        pt("createMesonTestPlot");
        try
        {
            String d44Nam = "F:MTEST";
            int pulseCount = 0, totalPulseCount = 0, totalBeamCount = 0, weekPulseCount = 0;
            double totalBeamSum = 0;
            // First daily boundary in seconds: 86400 s after weekStart.
            long longWeekStop = weekStart.getTime() / 1000 + 24 * 3600;
            mesonVariable.fetchOnLineData(weekStart, weekStop, d44Nam, "Swyd", "e,36,s,200");
            double[] values = mesonVariable.getAllValues(0);
            long[] time1 = mesonVariable.getAllTimes(0);
            pt("values.len=" + values.length + " time1.len=" + time1.length);
            TimeSeries series1 = new TimeSeries(d44Nam, FixedMillisecond.class);
            TimeSeries pulsecount = new TimeSeries("Total Pulse Count (within day)", FixedMillisecond.class);
            TimeSeries weekChangeCount = new TimeSeries("Total Pulse with Beam (within day)", FixedMillisecond.class);

            // Moves the first boundary forward by whole days until it is at or after the first
            // sample time.
            while (time1[0] > longWeekStop)
            {
                longWeekStop += 24 * 3600;    // advance to the day after the first day
            }

            for (int i = 0; i < values.length; i++)
            {
                series1.add(new FixedMillisecond(time1[i] * 1000), values[i]);

                totalBeamSum += values[i];

                // Same bucket rule as the fiscal version, with a one-day step.
                if (time1[i] >= longWeekStop)
                {
                    pulsecount.add(new FixedMillisecond(longWeekStop * 1000), pulseCount);
                    pulseCount = 0;
                    weekChangeCount.add(new FixedMillisecond(longWeekStop * 1000), weekPulseCount);
                    longWeekStop += 24 * 3600;
                    weekPulseCount = 0;
                }
                pulseCount++;
                totalPulseCount++;
                if (values[i] > 100 && i > 2 && (values[i] != values[i - 1]) && values[i] != values[i - 2])
                {
                    totalBeamCount++;
                    weekPulseCount++;
                }
            }
            pt("totalBeamCount = " + totalBeamCount);
            // This closing bucket is plotted at a boundary that can be past weekStop, while the
            // axis below ends at weekStop.
            pulsecount.add(new FixedMillisecond(longWeekStop * 1000), pulseCount);
            weekChangeCount.add(new FixedMillisecond(longWeekStop * 1000), weekPulseCount);
            TimeSeriesCollection tsc = new TimeSeriesCollection(series1);
            TimeSeriesCollection pulseCollection = new TimeSeriesCollection(pulsecount);
            TimeSeriesCollection changeCollection = new TimeSeriesCollection(weekChangeCount);

            JFreeChart loggerChart = ChartFactory.createTimeSeriesChart("Meson Test Beam and Pulse",
                    "DateTime", null, null, true, false, false);

            String s = d44Nam + " from " + sdf.format(weekStart) + " to " + sdf.format(weekStop);
            loggerChart.addSubtitle(new TextTitle(s));

            String s1 = "Total Pulse: " + totalPulseCount + ",  Total Pulse with Beam: " + totalBeamCount;
            loggerChart.addSubtitle(new TextTitle(s1));
            String s2 = "Total Beam Sum: " + df1.format(totalBeamSum) + ",  Average Beam per Pulse: " + df1.format(totalBeamSum / (double) totalBeamCount);
            loggerChart.addSubtitle(new TextTitle(s2));

            XYPlot plot = (XYPlot) loggerChart.getPlot();
            DateAxis xAxis = (DateAxis) plot.getDomainAxis();
            xAxis.setDateFormatOverride(sdf);
            // The axis is fixed to the seven-day window, unlike the fiscal chart, which stretches
            // to its last boundary.
            xAxis.setRange(weekStart, weekStop);
            NumberAxis rangeAxis1 = new NumberAxis(d44Nam);
            rangeAxis1.setNumberFormatOverride(df1);
            NumberAxis rangeAxis2 = new NumberAxis("Pulse Count");
            rangeAxis2.setAutoRangeIncludesZero(true);
            plot.setRangeAxis(0, rangeAxis1);
            plot.setRangeAxis(1, rangeAxis2);
            plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
            plot.setDataset(0, tsc);
            plot.setDataset(1, pulseCollection);
            plot.setDataset(2, changeCollection);
            plot.mapDatasetToRangeAxis(0, 0);
            plot.mapDatasetToRangeAxis(1, 1);
            plot.mapDatasetToRangeAxis(2, 1);

            XYDotRenderer renderer1 = new XYDotRenderer();
            renderer1.setDotHeight(4);
            renderer1.setDotWidth(4);
            pt("dot height = " + renderer1.getDotHeight() + " width=" + renderer1.getDotWidth());
            plot.setRenderer(0, renderer1);

            XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
            renderer2.setShapesVisible(true);
            renderer2.setLinesVisible(false);
            plot.setRenderer(1, renderer2);

            XYLineAndShapeRenderer renderer3 = new XYLineAndShapeRenderer();
            renderer3.setShapesVisible(true);
            renderer3.setLinesVisible(false);
            plot.setRenderer(2, renderer3);

            ChartUtilities.saveChartAsPNG(new File(filePath + "F_MTEST_DAILY.png"), loggerChart, 800, 600);
            pt("done create f:mtest daily");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Plots F:MW1SEM and F:MC6IC on separate axes from fiscalYearFrom until now and writes
     * F_MW1SEM_year.png.
     */
    public void createMw1semFiscal()
    {
        try
        {
            // These locals hide the start and stop fields inside this method only.
            Date start = fiscalYearFrom;
            // The current instant, not midnight, so this span ends later than the other charts.
            Date stop = new Date();

            mesonVariable.fetchOnLineData(start, stop, "F:MW1SEM", "ArkIv");
            double[] values = mesonVariable.getAllValues(0);
            long[] time1 = mesonVariable.getAllTimes(0);
            pt("1.get F:MW1SEM data leng=" + values.length + " time=" + time1[0] + " value=" + values[0]);
            TimeSeries series1 = new TimeSeries("F:MW1SEM", FixedMillisecond.class);
            for (int i = 0; i < values.length; i++)
            {
                series1.add(new FixedMillisecond(time1[i] * 1000), values[i]);
            }

            // The second fetch reuses mesonVariable, which is why the first signal's arrays are
            // taken out before this call.
            mesonVariable.fetchOnLineData(start, stop, "F:MC6IC", "ArkIv");
            double[] mc6ic = mesonVariable.getAllValues(0);
            long[] time2 = mesonVariable.getAllTimes(0);
            pt("2.get F:MCI6C data lenth=" + mc6ic.length);
            TimeSeries series2 = new TimeSeries("F:MC6IC", FixedMillisecond.class);
            for (int i = 0; i < mc6ic.length; i++)
            {
                series2.add(new FixedMillisecond(time2[i] * 1000), mc6ic[i]);
            }

            TimeSeriesCollection tsc = new TimeSeriesCollection(series1);
            TimeSeriesCollection tsc2 = new TimeSeriesCollection(series2);

            JFreeChart loggerChart = ChartFactory.createTimeSeriesChart("Fiscal Year 2012 Meson Test Plot",
                    "Date", null, null, true, false, false);

            String s = start.toString() + " -- " + stop.toString();
            loggerChart.addSubtitle(new TextTitle(s));

            XYPlot plot = (XYPlot) loggerChart.getPlot();
            // A date-only format is used for a span of up to a year, instead of the shared minute
            // format.
            SimpleDateFormat mySwf = new SimpleDateFormat("MM/dd/yyyy");
            DateAxis xAxis = (DateAxis) plot.getDomainAxis();
            xAxis.setDateFormatOverride(mySwf);
            xAxis.setRange(start, stop);

            NumberAxis rangeAxis1 = new NumberAxis("F:MW1SEM");
            NumberAxis rangeAxis2 = new NumberAxis("F:MC6IC");
            // Zero is left out of the auto range, so each axis fits its own data's spread.
            rangeAxis1.setAutoRangeIncludesZero(false);
            rangeAxis2.setAutoRangeIncludesZero(false);
            rangeAxis1.setNumberFormatOverride(df1);
            rangeAxis2.setNumberFormatOverride(df1);
            plot.setRangeAxis(0, rangeAxis1);
            plot.setRangeAxis(1, rangeAxis2);
            plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
            plot.setDataset(0, tsc);
            plot.setDataset(1, tsc2);
            plot.mapDatasetToRangeAxis(0, 0);
            plot.mapDatasetToRangeAxis(1, 1);

            XYDotRenderer renderer1 = new XYDotRenderer();
            renderer1.setDotHeight(4);
            renderer1.setDotWidth(4);

            XYDotRenderer renderer2 = new XYDotRenderer();
            renderer2.setDotHeight(4);
            renderer2.setDotWidth(4);
            plot.setRenderer(0, renderer1);
            plot.setRenderer(1, renderer2);

            ChartUtilities.saveChartAsPNG(new File(filePath + "F_MW1SEM_year.png"), loggerChart, 800, 600);
            pt("done, reate fical_year chart");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Plots F:MW1SEM and F:MC6IC over the previous day on separate axes and writes F_MW1SEM.png.
     */
    public void createMw1semPlot()
    {
        try
        {
            pt("get data for F:MW1SEM from " + start + " to " + stop);
            mesonVariable.fetchOnLineData(start, stop, "F:MW1SEM", "ArkIv");
            double[] values = mesonVariable.getAllValues(0);
            long[] time1 = mesonVariable.getAllTimes(0);
            pt("1.get F:MW1SEM data leng=" + values.length + " time=" + time1[0] + " value=" + values[0]);
            TimeSeries series1 = new TimeSeries("F:MW1SEM", FixedMillisecond.class);
            for (int i = 0; i < values.length; i++)
            {
                series1.add(new FixedMillisecond(time1[i] * 1000), values[i]);
            }

            // time1 is reused for the second signal's times once the first series is built.
            mesonVariable.fetchOnLineData(start, stop, "F:MC6IC", "ArkIv");
            TimeSeries series2 = new TimeSeries("F:MC6IC", FixedMillisecond.class);
            double[] mc6ic = mesonVariable.getAllValues(0);
            time1 = mesonVariable.getAllTimes(0);
            // The first sample is printed only when the second fetch returned data, so an empty
            // result still prints its length.
            pt("2.get F:MC6IC data leng=" + mc6ic.length + (mc6ic.length > 0 ? " time=" + time1[0] + " value=" + mc6ic[0] : ""));
            for (int i = 0; i < mc6ic.length; i++)
            {
                series2.add(new FixedMillisecond(time1[i] * 1000), mc6ic[i]);
            }

            TimeSeriesCollection tsc = new TimeSeriesCollection(series1);
            TimeSeriesCollection tsc2 = new TimeSeriesCollection(series2);

            // Same two-axis layout as the fiscal chart, except that tooltips are turned on.
            JFreeChart loggerChart = ChartFactory.createTimeSeriesChart("Meson Test (F:MW1SEM) and Meson Center (F:MC6IC)",
                    "DateTime", null, null, true, true, false);

            String s = start.toString() + " -- " + stop.toString();
            loggerChart.addSubtitle(new TextTitle(s));

            XYPlot plot = (XYPlot) loggerChart.getPlot();
            DateAxis xAxis = (DateAxis) plot.getDomainAxis();
            xAxis.setDateFormatOverride(sdf);
            xAxis.setRange(start, stop);

            NumberAxis rangeAxis1 = new NumberAxis("F:MW1SEM");
            NumberAxis rangeAxis2 = new NumberAxis("F:MC6IC");
            rangeAxis1.setAutoRangeIncludesZero(false);
            rangeAxis2.setAutoRangeIncludesZero(false);
            rangeAxis1.setNumberFormatOverride(df1);
            rangeAxis2.setNumberFormatOverride(df1);
            plot.setRangeAxis(0, rangeAxis1);
            plot.setRangeAxis(1, rangeAxis2);
            plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
            plot.setDataset(0, tsc);
            plot.setDataset(1, tsc2);
            plot.mapDatasetToRangeAxis(0, 0);
            plot.mapDatasetToRangeAxis(1, 1);

            XYDotRenderer renderer1 = new XYDotRenderer();
            renderer1.setDotHeight(4);
            renderer1.setDotWidth(4);

            XYDotRenderer renderer2 = new XYDotRenderer();
            renderer2.setDotHeight(4);
            renderer2.setDotWidth(4);
            plot.setRenderer(0, renderer1);
            plot.setRenderer(1, renderer2);

            ChartUtilities.saveChartAsPNG(new File(filePath + "F_MW1SEM.png"), loggerChart, 800, 600);
            pt("done create ngg file");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Printed only when an exception was caught.
            pt("end createLoggerChart()");
        }
    }

    /**
     * Plots the previous day of F:NM3ION as dots and writes F_NM3ION_DAILY.png.
     */
    public void createF_NM3IONdaily()
    {
        pt("create daily plot for F:NM3ION from FixTr e,36,s,0");
        try
        {
            String d44Nam = "F:NM3ION";
            // This fetch uses the five-argument form, like the meson test methods, with its own
            // source and settings string.
            mesonVariable.fetchOnLineData(start, stop, d44Nam, "FixTr", "e,36,s,0");
            double[] values = mesonVariable.getAllValues(0);
            long[] time1 = mesonVariable.getAllTimes(0);
            pt("get f:nm3ion value.len=" + values.length + " time.len=" + time1.length);
            TimeSeries series1 = new TimeSeries(d44Nam, FixedMillisecond.class);

            for (int i = 0; i < values.length; i++)
            {
                series1.add(new FixedMillisecond(time1[i] * 1000), values[i]);
            }

            TimeSeriesCollection ngg_tsc = new TimeSeriesCollection(series1);

            // Unlike the two-signal charts, the dataset is passed straight to the factory, so it
            // sits at index 0 with the factory's axis and renderer.
            JFreeChart loggerChart = ChartFactory.createTimeSeriesChart("Seaquest Test: Protons in NM3 Ion Chamber",
                    "DateTime", "NM3 Ion Chamber Proton (F:NM3ION)", ngg_tsc, true, false, false);

            String s = start.toString() + " -- " + stop.toString();
            loggerChart.addSubtitle(new TextTitle(s));

            XYPlot plot = (XYPlot) loggerChart.getPlot();
            DateAxis xAxis = (DateAxis) plot.getDomainAxis();
            xAxis.setDateFormatOverride(sdf);
            xAxis.setRange(start, stop);

            NumberAxis rangeAxis1 = new NumberAxis("F:NM3ION");
            rangeAxis1.setAutoRangeIncludesZero(false);
            rangeAxis1.setNumberFormatOverride(df1);
            // This replaces the factory's range axis, so the chart shows the label F:NM3ION
            // instead of the one given to the factory.
            plot.setRangeAxis(rangeAxis1);

            XYDotRenderer renderer1 = new XYDotRenderer();
            renderer1.setDotHeight(4);
            renderer1.setDotWidth(4);
            plot.setRenderer(renderer1);

            ChartUtilities.saveChartAsPNG(new File(filePath + "F_NM3ION_DAILY.png"), loggerChart, 800, 600);
            pt("done create F_NM3_ION_DAILY.png");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prints only while classBugs is true; every method here logs through it.
     */
    public static void pt(String s)
    {
        if (classBugs)
        {
            System.out.println(s);
        }
    }

    /**
     * Builds one instance, so init runs once, then writes the five charts in order; each create
     * method handles its own errors.
     */
    public static void main(String[] args)
    {
        MiPlots mp = new MiPlots();
        mp.createMw1semPlot();
        mp.createMw1semFiscal();
        mp.createMesonTestPlot();
        mp.createFiscalMesonTestPlot();
        mp.createF_NM3IONdaily();
        // Ends the JVM once every chart has been attempted.
        System.exit(0);
    }
}
