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
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds fiscal-year beam charts from daily totals and weekly design/base tables and writes each
 * one as a 600x400 PNG. Every method returns 0 on success and -1 if a fixed date fails to parse or
 * a file write fails; a single bad point is printed and skipped without changing the return value.
 */
public class FixedTargetPlots {

    /**
     * Count of usable daily entries. The loops read indices 1 to sDays-1 of sdaysEntered and
     * sprotons, so both arrays need at least sDays elements, all non-null in that range. A null
     * date throws outside any try block.
     */
    private int sDays;
    private Date[] sdaysEntered;
    private double[] sprotons;

    /**
     * Weekly tables indexed [FY][week]. Each has 53 columns, so a fiscal year can hold a weekly
     * point for every week it touches. FY must be below nYearsInArrays, or the .length lookup
     * throws before any point is added.
     */
    private String[][] sdesignDate = new String[nYearsInArrays][53];
    private double[][] sdesProtPerHour = new double[nYearsInArrays][53];
    private double[][] sbaseProtPerHour = new double[nYearsInArrays][53];
    private double[][] sdesIntWeekProt = new double[nYearsInArrays][53];
    private double[][] sbaseIntWeekProt = new double[nYearsInArrays][53];

    /**
     * Each fyNNcolor is chosen by the FY index that maps to that fiscal year, e.g. FY == 2 uses
     * fy07color.
     */
    private Color fy07color = new Color(150, 75, 75);
    private Color fy08color = new Color(230, 150, 15);
    private Color fy09color = new Color(126, 0, 252);
    private Color fy10color = new Color(128, 0, 0);
    private Color fy11color = new Color(102, 102, 102);
    private Color fy12color = new Color(14, 254, 20);
    private Color fy13color = new Color(241, 41, 20);
    private Color fy18color = new Color(150, 81, 23);
    private Color fy19color = new Color(174, 174, 174);
    private Color fy20color = new Color(142, 250, 0);
    private Color fy21color = new Color(255, 0, 27);
    private Color fy22color = new Color(4, 4, 243);
    private Color fy23color = new Color(41, 123, 27);

    //*****************************************************************************************************************
    // Integrated protons to Pbar for one fiscal year, with design and base curves.
    //*****************************************************************************************************************
    public int createFY05IntegratedBeamToPbarChart(String[] fullFileName, int FY, int gimmeSeven) {
        XYPlot plot;
        TimeSeriesCollection xydataset1;
        TimeSeriesCollection xydataset2;
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateformat2 = new SimpleDateFormat("MM/dd/yy");
        // 86400000 * 7 = 604,800,000 is computed in int and fits. A span of 25 days or more would
        // overflow before widening to long.
        long weeksMilliseconds = 86400000 * 7;
        Date nowInMillisecondsDate;
        Date nowWeeksInMillisecondsDate;
        Date designDate2 = null;

        Date startDate;
        Date endDate;
        try {
            startDate = dateformat.parse("10/01/2004");
            endDate = dateformat.parse("10/01/2005");
            if (FY == 1) {
                startDate = dateformat.parse("10/01/2005");
                endDate = dateformat.parse("10/01/2006");
            }
            if (FY == 2) {
                startDate = dateformat.parse("10/01/2006");
                endDate = dateformat.parse("10/01/2007");
            }
            if (FY == 3) {
                startDate = dateformat.parse("10/01/2007");
                endDate = dateformat.parse("10/01/2008");
            }
            if (FY == 4) {
                startDate = dateformat.parse("10/01/2008");
                endDate = dateformat.parse("10/01/2009");
            }
            if (FY == 5) {
                startDate = dateformat.parse("10/01/2009");
                endDate = dateformat.parse("10/01/2010");
            }
            if (FY == 6) {
                startDate = dateformat.parse("10/01/2010");
                endDate = dateformat.parse("10/01/2011");
            }
            if (FY == 7) {
                startDate = dateformat.parse("10/01/2011");
                endDate = dateformat.parse("10/01/2012");
            }
            if (FY == 8) {
                startDate = dateformat.parse("10/01/2012");
                endDate = dateformat.parse("10/01/2013");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries series2 = new TimeSeries("Fiscal Year 05 Integrated Beam to Pbar", Second.class);
        if (FY == 1) {
            series2 = new TimeSeries("Fiscal Year 06 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 2) {
            series2 = new TimeSeries("Fiscal Year 07 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 3) {
            series2 = new TimeSeries("Fiscal Year 08 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 4) {
            series2 = new TimeSeries("Fiscal Year 09 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 5) {
            series2 = new TimeSeries("Fiscal Year 10 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 6) {
            series2 = new TimeSeries("Fiscal Year 11 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 7) {
            series2 = new TimeSeries("Fiscal Year 12 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 8) {
            series2 = new TimeSeries("Fiscal Year 13 Integrated Beam to Pbar", Second.class);
        }

        // The running total is kept in the same units as sprotons. Dividing by 1e6 matches the
        // 1e18 axis, so a total of 2,500,000 plots as 2.5.
        double runningTotal = 0;
        // Index 0 is never read. The date window is half-open, so a day stamped exactly at endDate
        // goes to the next year.
        for (int i = 1; i < sDays; i++) {
            if ((sdaysEntered[i].compareTo(startDate) >= 0) && (sdaysEntered[i].compareTo(endDate) < 0)) {
                runningTotal += sprotons[i];
                // TimeSeries.add throws on a second entry for the same Second. That point is
                // dropped, but its protons stay in runningTotal and appear in the next point.
                try {
                    series2.add(new Second(sdaysEntered[i]), runningTotal / 1000000.);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int sbaseIntWeekProtLength = sbaseIntWeekProt[FY].length;
        TimeSeries series4 = new TimeSeries("Design", Second.class);
        TimeSeries series5 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < sbaseIntWeekProtLength; i++) {
            try {
                // The two-digit year is resolved by SimpleDateFormat's century rule. A null or
                // unparsable entry throws here, is printed, and only that week is skipped.
                designDate2 = dateformat2.parse(sdesignDate[FY][i]);
                nowInMillisecondsDate = new Date();
                // The cutoff is now plus seven days, recomputed on each pass.
                nowWeeksInMillisecondsDate = new Date(nowInMillisecondsDate.getTime() + weeksMilliseconds);
                // only points up to a week ahead, unless the whole year is requested
                if (designDate2.compareTo(nowWeeksInMillisecondsDate) < 0 || gimmeSeven == 1) {
                    // Design and base use the same date and the same 1e6 scaling as the measured
                    // total, so all three curves share one axis.
                    series4.add(new Second(designDate2), (double) sdesIntWeekProt[FY][i] / 1000000.0);
                    series5.add(new Second(designDate2), (double) sbaseIntWeekProt[FY][i] / 1000000.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        xydataset1 = new TimeSeriesCollection(series2);
        xydataset2 = new TimeSeriesCollection(series4);
        // Design is added first, so it is series 0 (red) and Base is series 1 (blue).
        xydataset2.addSeries(series5);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis numberAxis = new NumberAxis("Integrated Protons (1e18)");
        // The null renderer is replaced on the next line. Dataset 0 draws measured points as
        // shapes, and dataset 1 draws design/base as lines.
        plot = new XYPlot(xydataset1, domainAxis, numberAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (FY == 1) {
            plot.getRenderer().setSeriesPaint(0, Color.magenta);
        }
        if (FY == 2) {
            plot.getRenderer().setSeriesPaint(0, fy07color);
        }
        if (FY == 3) {
            plot.getRenderer().setSeriesPaint(0, fy08color);
        }
        if (FY == 4) {
            plot.getRenderer().setSeriesPaint(0, fy09color);
        }
        if (FY == 5) {
            plot.getRenderer().setSeriesPaint(0, fy10color);
        }
        if (FY == 6) {
            plot.getRenderer().setSeriesPaint(0, fy11color);
        }
        if (FY == 7) {
            plot.getRenderer().setSeriesPaint(0, fy12color);
        }
        if (FY == 8) {
            plot.getRenderer().setSeriesPaint(0, fy13color);
        }
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        // Putting design/base on a second dataset lets them use line rendering while sharing the
        // date and number axes.
        plot.setDataset(1, xydataset2);
        plot.setRenderer(1, renderer);

        // create and write the chart
        JFreeChart chart = new JFreeChart("FY05 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (FY == 1) {
            chart = new JFreeChart("FY06 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 2) {
            chart = new JFreeChart("FY07 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 3) {
            chart = new JFreeChart("FY08 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 4) {
            chart = new JFreeChart("FY09 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 5) {
            chart = new JFreeChart("FY10 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 6) {
            chart = new JFreeChart("FY11 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 7) {
            chart = new JFreeChart("FY12 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 8) {
            chart = new JFreeChart("FY13 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }

        // Files are written in order. On the first failure the method returns -1; earlier files
        // stay written and later ones are not attempted. An empty name array writes nothing and
        // returns 0.
        try {
            // write chart as png for each file name
            for (int i = 0; i < fullFileName.length; i++) {
                File file1 = new File(fullFileName[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file1), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    //*****************************************************************************************************************
    // Muon Campus daily protons per hour.
    //*****************************************************************************************************************
    public int createFY05DailyBeamToMuonChart(String[] fullFileName, int FY) {
        XYPlot plot;
        TimeSeriesCollection xydataset1;
        TimeSeriesCollection xydataset2;
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateformat2 = new SimpleDateFormat("MM/dd/yy");
        long weeksMilliseconds = 86400000 * 7;
        Date nowInMillisecondsDate;
        Date nowWeeksInMillisecondsDate;
        Date designDate2 = null;

        Date startDate;
        Date endDate;
        try {
            startDate = dateformat.parse("10/01/2017");
            endDate = dateformat.parse("10/01/2018");
            if (FY == 13) {
                startDate = dateformat.parse("10/01/2017");
                endDate = dateformat.parse("10/01/2018");
            }
            if (FY == 14) {
                startDate = dateformat.parse("10/01/2018");
                endDate = dateformat.parse("10/01/2019");
            }
            if (FY == 15) {
                startDate = dateformat.parse("10/01/2019");
                endDate = dateformat.parse("10/01/2020");
            }
            if (FY == 16) {
                startDate = dateformat.parse("10/01/2020");
                endDate = dateformat.parse("10/01/2021");
            }
            if (FY == 17) {
                startDate = dateformat.parse("10/01/2021");
                endDate = dateformat.parse("10/01/2022");
            }
            if (FY == 18) {
                startDate = dateformat.parse("10/01/2022");
                endDate = dateformat.parse("10/01/2023");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries series2 = new TimeSeries("Protons/hour to Muon", Second.class);

        double runningTotal = 0;
        // Each day is plotted separately, with no running sum.
        for (int i = 1; i < sDays; i++) {
            if ((sdaysEntered[i].compareTo(startDate) >= 0) && (sdaysEntered[i].compareTo(endDate) < 0)) {
                try {
                    // The daily total is divided by 1000 for the 1e15 axis and then by 24 for a
                    // per-hour rate. For example, 48000 plots as 2.0.
                    double newProtonsPerHour = ((double) sprotons[i] / 1000.) / 24.;
                    series2.add(new Second(sdaysEntered[i]), newProtonsPerHour);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int sbaseIntWeekProtLength = sbaseIntWeekProt[FY].length;
        TimeSeries series4 = new TimeSeries("Design", Second.class);
        TimeSeries series5 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < sbaseIntWeekProtLength; i++) {
            try {
                designDate2 = dateformat2.parse(sdesignDate[FY][i]);
                nowInMillisecondsDate = new Date();
                nowWeeksInMillisecondsDate = new Date(nowInMillisecondsDate.getTime() + weeksMilliseconds);
                // only points up to a week ahead
                if (designDate2.compareTo(nowWeeksInMillisecondsDate) < 0) {
                    // Uses the per-hour tables, not the integrated ones, with the same /1000
                    // scaling as the measured points.
                    series4.add(new Second(designDate2), (double) sdesProtPerHour[FY][i] / 1000.);
                    series5.add(new Second(designDate2), (double) sbaseProtPerHour[FY][i] / 1000.);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        xydataset1 = new TimeSeriesCollection(series2);
        xydataset2 = new TimeSeriesCollection(series4);
        xydataset2.addSeries(series5);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis numberAxis = new NumberAxis("Protons Per Hour (1e15)");

        plot = new XYPlot(xydataset1, domainAxis, numberAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (FY == 13) {
            plot.getRenderer().setSeriesPaint(0, fy18color);
        }
        if (FY == 14) {
            plot.getRenderer().setSeriesPaint(0, fy19color);
        }
        if (FY == 15) {
            plot.getRenderer().setSeriesPaint(0, fy20color);
        }
        if (FY == 16) {
            plot.getRenderer().setSeriesPaint(0, fy21color);
        }
        if (FY == 17) {
            plot.getRenderer().setSeriesPaint(0, fy22color);
        }
        if (FY == 18) {
            plot.getRenderer().setSeriesPaint(0, fy23color);
        }
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        plot.setDataset(1, xydataset2);
        plot.setRenderer(1, renderer);

        // create and write the chart
        JFreeChart chart = new JFreeChart("Average Protons/Hour to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            // write chart as png for each file name
            for (int i = 0; i < fullFileName.length; i++) {
                File file1 = new File(fullFileName[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file1), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    //*****************************************************************************************************************
    // Integrated protons to Muon for one fiscal year, with design and base curves.
    //*****************************************************************************************************************
    public int createFY05IntegratedBeamToMuonChart(String[] fullFileName, int FY, int gimmeSeven) {
        XYPlot plot;
        TimeSeriesCollection xydataset1;
        TimeSeriesCollection xydataset2;
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateformat2 = new SimpleDateFormat("MM/dd/yy");
        long weeksMilliseconds = 86400000 * 7;
        Date nowInMillisecondsDate;
        Date nowWeeksInMillisecondsDate;
        Date designDate2 = null;

        Date startDate;
        Date endDate;
        try {
            startDate = dateformat.parse("10/01/2017");
            endDate = dateformat.parse("10/01/2018");
            if (FY == 13) {
                startDate = dateformat.parse("10/01/2017");
                endDate = dateformat.parse("10/01/2018");
            }
            if (FY == 14) {
                startDate = dateformat.parse("10/01/2018");
                endDate = dateformat.parse("10/01/2019");
            }
            if (FY == 15) {
                startDate = dateformat.parse("10/01/2019");
                endDate = dateformat.parse("10/01/2020");
            }
            if (FY == 16) {
                startDate = dateformat.parse("10/01/2020");
                endDate = dateformat.parse("10/01/2021");
            }
            if (FY == 17) {
                startDate = dateformat.parse("10/01/2021");
                endDate = dateformat.parse("10/01/2022");
            }
            if (FY == 18) {
                startDate = dateformat.parse("10/01/2022");
                endDate = dateformat.parse("10/01/2023");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries series2 = new TimeSeries("Fiscal Year 18 Integrated Beam to Muon", Second.class);
        if (FY == 13) {
            series2 = new TimeSeries("Fiscal Year 18 Integrated Beam to Muon", Second.class);
        }
        if (FY == 14) {
            series2 = new TimeSeries("Fiscal Year 19 Integrated Beam to Muon", Second.class);
        }
        if (FY == 15) {
            series2 = new TimeSeries("Fiscal Year 20 Integrated Beam to Muon", Second.class);
        }
        if (FY == 16) {
            series2 = new TimeSeries("Fiscal Year 21 Integrated Beam to Muon", Second.class);
        }
        if (FY == 17) {
            series2 = new TimeSeries("Fiscal Year 22 Integrated Beam to Muon", Second.class);
        }
        if (FY == 18) {
            series2 = new TimeSeries("Fiscal Year 23 Integrated Beam to Muon", Second.class);
        }


        // The sum and scaling match the Pbar chart: daily sprotons add up, and dividing by 1e6
        // gives the 1e18 axis value.
        double runningTotal = 0;
        for (int i = 1; i < sDays; i++) {
            if ((sdaysEntered[i].compareTo(startDate) >= 0) && (sdaysEntered[i].compareTo(endDate) < 0)) {
                runningTotal += sprotons[i];
                // A duplicate timestamp drops the point, but its protons are still carried in
                // runningTotal.
                try {
                    series2.add(new Second(sdaysEntered[i]), runningTotal / 1000000.);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int sbaseIntWeekProtLength = sbaseIntWeekProt[FY].length;
        TimeSeries series4 = new TimeSeries("Design", Second.class);
        TimeSeries series5 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < sbaseIntWeekProtLength; i++) {
            try {
                // A null or unparsable design date skips only that week.
                designDate2 = dateformat2.parse(sdesignDate[FY][i]);
                nowInMillisecondsDate = new Date();
                nowWeeksInMillisecondsDate = new Date(nowInMillisecondsDate.getTime() + weeksMilliseconds);
                // only points up to a week ahead, unless the whole year is requested
                if (designDate2.compareTo(nowWeeksInMillisecondsDate) < 0 || gimmeSeven == 1) {
                    series4.add(new Second(designDate2), (double) sdesIntWeekProt[FY][i] / 1000000.0);
                    series5.add(new Second(designDate2), (double) sbaseIntWeekProt[FY][i] / 1000000.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        xydataset1 = new TimeSeriesCollection(series2);
        // Design is series 0 (red) and Base is series 1 (blue) in the line renderer.
        xydataset2 = new TimeSeriesCollection(series4);
        xydataset2.addSeries(series5);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis numberAxis = new NumberAxis("Integrated Protons (1e18)");
        plot = new XYPlot(xydataset1, domainAxis, numberAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (FY == 13) {
            plot.getRenderer().setSeriesPaint(0, fy18color);
        }
        if (FY == 14) {
            plot.getRenderer().setSeriesPaint(0, fy19color);
        }
        if (FY == 15) {
            plot.getRenderer().setSeriesPaint(0, fy20color);
        }
        if (FY == 16) {
            plot.getRenderer().setSeriesPaint(0, fy21color);
        }
        if (FY == 17) {
            plot.getRenderer().setSeriesPaint(0, fy22color);
        }
        if (FY == 18) {
            plot.getRenderer().setSeriesPaint(0, fy23color);
        }
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        plot.setDataset(1, xydataset2);
        plot.setRenderer(1, renderer);

        // create and write the chart
        JFreeChart chart = new JFreeChart("FY18 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (FY == 13) {
            chart = new JFreeChart("FY18 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 14) {
            chart = new JFreeChart("FY19 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 15) {
            chart = new JFreeChart("FY20 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 16) {
            chart = new JFreeChart("FY21 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 17) {
            chart = new JFreeChart("FY22 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 18) {
            chart = new JFreeChart("FY23 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        // Stops at the first failed write and returns -1. Files already written are left in place.
        try {
            // write chart as png for each file name
            for (int i = 0; i < fullFileName.length; i++) {
                File file1 = new File(fullFileName[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file1), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

}
