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
 * Builds PNG charts of pulses delivered to NuMI over one fiscal-year window. The day arrays
 * (daysEntered, nPulses, nBeamPulses, protons) are parallel and indexed by day for nDays entries;
 * the per-year tables are indexed [fy][week] with 53 weeks.
 */
public class FixedTargetPlots {
    private int nDays;
    private Date[] daysEntered;
    private int[] nPulses;
    private int[] nBeamPulses;
    private double[] protons;

    /**
     * designDate holds week dates as MM/dd/yy text. A blank or malformed entry makes that week's
     * parse throw, and that week is skipped with a printed stack trace.
     */
    private String designDate[][] = new String[nYearsInArrays][53];
    private double desProtPerHour[][] = new double[nYearsInArrays][53];
    private double baseProtPerHour[][] = new double[nYearsInArrays][53];
    private double baseIntWeekProt[][] = new double[nYearsInArrays][53];

    /**
     * Series 0 paint for each fy index. Each name follows the year its window ends in, so fy 2
     * (10/01/2006 to 10/01/2007) uses fy07color.
     */
    private Color fy07color = new Color(150, 75, 75);
    private Color fy08color = new Color(230, 150, 15);
    private Color fy09color = new Color(126, 0, 252);
    private Color fy10color = new Color(128, 0, 0);

    private Color fy11color = new Color(102, 102, 102);
    private Color fy12color = new Color(14, 254, 20);
    private Color fy13color = new Color(241, 41, 20);
    private Color fy14color = new Color(41, 21, 240);
    private Color fy15color = new Color(5, 144, 32);

    private Color fy16color = new Color(19, 19, 19);
    private Color fy17color = new Color(255, 133, 255);
    private Color fy18color = new Color(150, 81, 23);
    private Color fy19color = new Color(174, 174, 174);

    private Color fy20color = new Color(142, 250, 0);
    private Color fy21color = new Color(255, 0, 27);
    private Color fy22color = new Color(4, 4, 243);
    private Color fy23color = new Color(41, 123, 27);

    /**
     * Writes the daily pulse chart to every path in fname. It returns 0 on success and -1 if the
     * window dates cannot be parsed or any write fails. Files written before a failure stay on
     * disk. Failures at single points are only printed.
     */
    public int createFY05DailyPulsesToNuMIChart(String[] fname, int fy,
                                                int includeAll) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat formatterW = new SimpleDateFormat("MM/dd/yy");
        Date date1;
        Date date2;
        try {
            // fy 0, and any fy outside 1..18, keeps the 10/01/2004 window. Each fy n moves the
            // window to 10/01/(2004+n).
            date1 = sourceFormat.parse("10/01/2004");
            date2 = sourceFormat.parse("10/01/2005");
            

            if (fy == 1) {
                date1 = sourceFormat.parse("10/01/2005");
                date2 = sourceFormat.parse("10/01/2006");
            }

            if (fy == 2) {
                date1 = sourceFormat.parse("10/01/2006");
                date2 = sourceFormat.parse("10/01/2007");
            }

            if (fy == 3) {
                date1 = sourceFormat.parse("10/01/2007");
                date2 = sourceFormat.parse("10/01/2008");
            }

            if (fy == 4) {
                date1 = sourceFormat.parse("10/01/2008");
                date2 = sourceFormat.parse("10/01/2009");
            }

            if (fy == 5) {
                date1 = sourceFormat.parse("10/01/2009");
                date2 = sourceFormat.parse("10/01/2010");
            }

            if (fy == 6) {
                date1 = sourceFormat.parse("10/01/2010");
                date2 = sourceFormat.parse("10/01/2011");
            }

            if (fy == 7) {
                date1 = sourceFormat.parse("10/01/2011");
                date2 = sourceFormat.parse("10/01/2012");
            }

            if (fy == 8) {
                date1 = sourceFormat.parse("10/01/2012");
                date2 = sourceFormat.parse("10/01/2013");
            }

            if (fy == 9) {
                date1 = sourceFormat.parse("10/01/2013");
                date2 = sourceFormat.parse("10/01/2014");
            }

            if (fy == 10) {
                date1 = sourceFormat.parse("10/01/2014");
                date2 = sourceFormat.parse("10/01/2015");
            }

            if (fy == 11) {
                date1 = sourceFormat.parse("10/01/2015");
                date2 = sourceFormat.parse("10/01/2016");
            }

            if (fy == 12) {
                date1 = sourceFormat.parse("10/01/2016");
                date2 = sourceFormat.parse("10/01/2017");
            }

            if (fy == 13) {
                date1 = sourceFormat.parse("10/01/2017");
                date2 = sourceFormat.parse("10/01/2018");
            }

            if (fy == 14) {
                date1 = sourceFormat.parse("10/01/2018");
                date2 = sourceFormat.parse("10/01/2019");
            }
            if (fy == 15) {
                date1 = sourceFormat.parse("10/01/2019");
                date2 = sourceFormat.parse("10/01/2020");
            }
            
            if (fy == 16) {
                date1 = sourceFormat.parse("10/01/2020");
                date2 = sourceFormat.parse("10/01/2021");
            }
            
            if (fy == 17) {
                date1 = sourceFormat.parse("10/01/2021");
                date2 = sourceFormat.parse("10/01/2022");
            }
            
            if (fy == 18) {
                date1 = sourceFormat.parse("10/01/2022");
                date2 = sourceFormat.parse("10/01/2023");
            }
 
        } catch (Exception ee) {
            ee.printStackTrace();
            return -1;
        }

        TimeSeries pulsesS = new TimeSeries("Pulses to NuMI", Second.class);
        TimeSeries pulsesSb = new TimeSeries("Beam Pulses to NuMI",
                                             Second.class);

        double lastComplete = 0;
        // Index 0 is never plotted, because the loop starts at 1.
        for (int i = 1; i < nDays; i++) {

            // The window is half-open, so a day exactly on date2 belongs to the next year.
            if ((daysEntered[i].compareTo(date1) >= 0)
                && (daysEntered[i].compareTo(date2) < 0)) {
                // TimeSeries.add throws on a second value for the same Second. The catch prints
                // it, drops that day, and keeps the loop going.
                try {
                    pulsesS.add(new Second(daysEntered[i]), nPulses[i]);
                    pulsesSb.add(new Second(daysEntered[i]), nBeamPulses[i]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        // All rows are allocated with 53 slots, so this always walks 53 weeks, including unfilled
        // trailing ones.
        int nWeeks = baseIntWeekProt[fy].length;
        TimeSeries d1 = new TimeSeries("Design", Second.class);
        TimeSeries d2 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < nWeeks; i++) {

            try {
                Date dd = formatterW.parse(designDate[fy][i]);

                Date t1 = new Date();
                // t2 is one week ahead of now: 3600 * 24 * 7 * 1000 = 604,800,000 ms.
                Date t2 = new Date(t1.getTime() + 3600L * 24L * 7L * 1000L);
                double desPulses = 44434.285714285725;

                // ramp-up over the first weeks of the year
                if (i <= 5)
                    desPulses = 0;
                // Each ramp step is a quarter of the full rate. For example, 44434.2857 * 0.25 =
                // 11108.57, and 0.5 and 0.75 give the other two values.
                if (i == 6)
                    desPulses = 11108.571428571431;
                if (i == 7)
                    desPulses = 22217.142857142862;
                if (i == 8)
                    desPulses = 33325.71428571429;

                // Weeks up to a week from now are always drawn. Later weeks are drawn only when
                // includeAll is 1.
                if ((dd.compareTo(t2) < 0) || (includeAll == 1)) {
                    d1.add(new Second(dd), desPulses);
                    // The Base line is fixed at 70% of Design. For example, 0.70 * 44434.29 =
                    // 31104.0.
                    d2.add(new Second(dd), 0.70 * desPulses);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // add the data to the time series...
        TimeSeriesCollection dataset = new TimeSeriesCollection(pulsesS);
        dataset.addSeries(pulsesSb);
        TimeSeriesCollection designDataset = new TimeSeriesCollection(d1);
        designDataset.addSeries(d2);

        DateAxis domain = new DateAxis(" ");
        NumberAxis range = new NumberAxis("Beam Pulses");
        // The renderer passed here is null, so plot.getRenderer() can only be used after
        // setRenderer on line 222.
        XYPlot plot = new XYPlot(dataset, domain, range, null);
        // setup the renderer...
        XYItemRenderer renderer1 = new StandardXYItemRenderer(
            StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
        // Index 0 (measured data) is drawn as points only. Index 1 (design and base) uses the
        // LINES renderer created next.
        plot.setRenderer(renderer1);
        XYItemRenderer renderer = new StandardXYItemRenderer(
            StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        // Only series 0 gets a per-year color. Series 1, beam pulses, keeps the renderer's default
        // paint.
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);

        if (fy == 1)
            plot.getRenderer().setSeriesPaint(0, Color.magenta);

        if (fy == 2)
            plot.getRenderer().setSeriesPaint(0, fy07color);

        if (fy == 3)
            plot.getRenderer().setSeriesPaint(0, fy08color);

        if (fy == 4)
            plot.getRenderer().setSeriesPaint(0, fy09color);

        if (fy == 5)
            plot.getRenderer().setSeriesPaint(0, fy10color);

        if (fy == 6)
            plot.getRenderer().setSeriesPaint(0, fy11color);

        if (fy == 7)
            plot.getRenderer().setSeriesPaint(0, fy12color);

        if (fy == 8)
            plot.getRenderer().setSeriesPaint(0, fy13color);

        if (fy == 9)
            plot.getRenderer().setSeriesPaint(0, fy14color);

        if (fy == 10)
            plot.getRenderer().setSeriesPaint(0, fy15color);

        if (fy == 11)
            plot.getRenderer().setSeriesPaint(0, fy16color);

        if (fy == 12)
            plot.getRenderer().setSeriesPaint(0, fy17color);

        if (fy == 13)
            plot.getRenderer().setSeriesPaint(0, fy18color);

        if (fy == 14)
            plot.getRenderer().setSeriesPaint(0, fy19color);
        if (fy == 15)
            plot.getRenderer().setSeriesPaint(0, fy20color);
        
        if (fy == 16)
            plot.getRenderer().setSeriesPaint(0, fy21color);
        
        if (fy == 17)
            plot.getRenderer().setSeriesPaint(0, fy22color);
        
        if (fy == 18)
            plot.getRenderer().setSeriesPaint(0, fy23color);
        
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        // The design dataset must be attached at index 1 so it pairs with the LINES renderer at
        // the same index.
        plot.setDataset(1, designDataset);
        plot.setRenderer(1, renderer);
        JFreeChart jfc = new JFreeChart("Daily Pulses to NuMI",
                                        JFreeChart.DEFAULT_TITLE_FONT,
                                        plot,
                                        true);
        try {
            // The same chart is written to every name at 600x400.
            for (int j = 0; j < fname.length; j++) {
                File timeChartFile = new File(fname[j]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(
                                                   timeChartFile),
                                               jfc, 600, 400);
            }

        } catch (Exception io) {
            io.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Writes the average protons-per-pulse chart to every path in fname. Its window, week table,
     * return codes and output follow the daily chart.
     */
    public int createFY05AvePulsesToNuMIChart(String[] fname, int fy,
                                              int includeAll) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat formatterW = new SimpleDateFormat("MM/dd/yy");
        Date date1;
        Date date2;
        try {
            date1 = sourceFormat.parse("10/01/2004");
            date2 = sourceFormat.parse("10/01/2005");
            

            if (fy == 1) {
                date1 = sourceFormat.parse("10/01/2005");
                date2 = sourceFormat.parse("10/01/2006");
            }

            if (fy == 2) {
                date1 = sourceFormat.parse("10/01/2006");
                date2 = sourceFormat.parse("10/01/2007");
            }

            if (fy == 3) {
                date1 = sourceFormat.parse("10/01/2007");
                date2 = sourceFormat.parse("10/01/2008");
            }

            if (fy == 4) {
                date1 = sourceFormat.parse("10/01/2008");
                date2 = sourceFormat.parse("10/01/2009");
            }

            if (fy == 5) {
                date1 = sourceFormat.parse("10/01/2009");
                date2 = sourceFormat.parse("10/01/2010");
            }

            if (fy == 6) {
                date1 = sourceFormat.parse("10/01/2010");
                date2 = sourceFormat.parse("10/01/2011");
            }

            if (fy == 7) {
                date1 = sourceFormat.parse("10/01/2011");
                date2 = sourceFormat.parse("10/01/2012");
            }

            if (fy == 8) {
                date1 = sourceFormat.parse("10/01/2012");
                date2 = sourceFormat.parse("10/01/2013");
            }

            if (fy == 9) {
                date1 = sourceFormat.parse("10/01/2013");
                date2 = sourceFormat.parse("10/01/2014");
            }

            if (fy == 10) {
                date1 = sourceFormat.parse("10/01/2014");
                date2 = sourceFormat.parse("10/01/2015");
            }

            if (fy == 11) {
                date1 = sourceFormat.parse("10/01/2015");
                date2 = sourceFormat.parse("10/01/2016");
            }

            if (fy == 12) {
                date1 = sourceFormat.parse("10/01/2016");
                date2 = sourceFormat.parse("10/01/2017");
            }

            if (fy == 13) {
                date1 = sourceFormat.parse("10/01/2017");
                date2 = sourceFormat.parse("10/01/2018");
            }

            if (fy == 14) {
                date1 = sourceFormat.parse("10/01/2018");
                date2 = sourceFormat.parse("10/01/2019");
            }
            
            if (fy == 15) {
                date1 = sourceFormat.parse("10/01/2019");
                date2 = sourceFormat.parse("10/01/2020");
            }
            
            if (fy == 16) {
                date1 = sourceFormat.parse("10/01/2020");
                date2 = sourceFormat.parse("10/01/2021");
            }
            
            if (fy == 17) {
                date1 = sourceFormat.parse("10/01/2021");
                date2 = sourceFormat.parse("10/01/2022");
            }
            
            if (fy == 18) {
                date1 = sourceFormat.parse("10/01/2022");
                date2 = sourceFormat.parse("10/01/2023");
            }
 
        } catch (Exception ee) {
            ee.printStackTrace();
            return -1;
        }

        TimeSeries pulsesS = new TimeSeries("Pulses to NuMI", Second.class);
        TimeSeries pulsesSb = new TimeSeries("Beam Pulses to NuMI",
                                             Second.class);

        double lastComplete = 0;
        // Index 0 is skipped here as well.
        for (int i = 1; i < nDays; i++) {

            if ((daysEntered[i].compareTo(date1) >= 0)
                && (daysEntered[i].compareTo(date2) < 0)) {
                // Days with no beam pulses are left out rather than divided by zero.
                if (nBeamPulses[i] > 0) {
                    try {
                        // Protons per beam pulse. For example, 3.0e13 protons over 1000 beam
                        // pulses plots 3.0e10.
                        pulsesS.add(new Second(daysEntered[i]),
                                    (protons[i] / nBeamPulses[i]));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        int nWeeks = baseIntWeekProt[fy].length;
        TimeSeries d1 = new TimeSeries("Design", Second.class);
        TimeSeries d2 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < nWeeks; i++) {

            try {
                Date dd = formatterW.parse(designDate[fy][i]);

                Date t1 = new Date();
                Date t2 = new Date(t1.getTime() + 3600L * 24L * 7L * 1000L);
                // This uses the same full rate and quarter-step ramp as the daily chart.
                double desPulses = 44434.285714285725;

                // ramp-up over the first weeks of the year
                if (i <= 5)
                    desPulses = 0;
                if (i == 6)
                    desPulses = 11108.571428571431;
                if (i == 7)
                    desPulses = 22217.142857142862;
                if (i == 8)
                    desPulses = 33325.71428571429;

                // Under includeAll, weeks with a design rate of 0 (weeks 0 to 5) are kept out of
                // the future part.
                if ((dd.compareTo(t2) < 0)
                    || ((includeAll == 1) && (desPulses > 0))) {
                    // An hourly rate times 24 gives a daily total, which is then divided by the
                    // day's design pulses. For example, 1.0e12 * 24 / 44434.29 is about 5.4e8 per
                    // pulse.
                    d1.add(new Second(dd),
                           (desProtPerHour[fy][i] / desPulses) * 24.0);
                    d2.add(new Second(dd),
                           (baseProtPerHour[fy][i] / desPulses) * 24.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // add the data to the time series...
        TimeSeriesCollection dataset = new TimeSeriesCollection(pulsesS);

        // Only pulsesS is in the measured dataset. Series 0 is the average intensity.
        TimeSeriesCollection designDataset = new TimeSeriesCollection(d1);
        designDataset.addSeries(d2);

        DateAxis domain = new DateAxis(" ");
        NumberAxis range = new NumberAxis("Beam Pulses");
        XYPlot plot = new XYPlot(dataset, domain, range, null);
        // setup the renderer...
        XYItemRenderer renderer1 = new StandardXYItemRenderer(
            StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
        // The plot was built with a null renderer, so this must come before any getRenderer()
        // call.
        plot.setRenderer(renderer1);
        XYItemRenderer renderer = new StandardXYItemRenderer(
            StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        // fy 0 and any fy without a case below keep dark gray.
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);

        if (fy == 1)
            plot.getRenderer().setSeriesPaint(0, Color.magenta);


        if (fy == 2)
            plot.getRenderer().setSeriesPaint(0, fy07color);

        if (fy == 3)
            plot.getRenderer().setSeriesPaint(0, fy08color);

        if (fy == 4)
            plot.getRenderer().setSeriesPaint(0, fy09color);

        if (fy == 5)
            plot.getRenderer().setSeriesPaint(0, fy10color);

        if (fy == 6)
            plot.getRenderer().setSeriesPaint(0, fy11color);

        if (fy == 7)
            plot.getRenderer().setSeriesPaint(0, fy12color);

        if (fy == 8)
            plot.getRenderer().setSeriesPaint(0, fy13color);

        if (fy == 9)
            plot.getRenderer().setSeriesPaint(0, fy14color);

        if (fy == 10)
            plot.getRenderer().setSeriesPaint(0, fy15color);

        if (fy == 11)
            plot.getRenderer().setSeriesPaint(0, fy16color);

        if (fy == 12)
            plot.getRenderer().setSeriesPaint(0, fy17color);

        if (fy == 13)
            plot.getRenderer().setSeriesPaint(0, fy18color);

        if (fy == 14)
            plot.getRenderer().setSeriesPaint(0, fy19color);
        if (fy == 15)
            plot.getRenderer().setSeriesPaint(0, fy20color);
        
        if (fy == 16)
            plot.getRenderer().setSeriesPaint(0, fy21color);
        
        if (fy == 17)
            plot.getRenderer().setSeriesPaint(0, fy22color);
        
        if (fy == 18)
            plot.getRenderer().setSeriesPaint(0, fy23color);
        
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);

        JFreeChart jfc = new JFreeChart("Average Pulse Intensity to NuMI",
                                        JFreeChart.DEFAULT_TITLE_FONT,
                                        plot,
                                        true);
        try {
            // Each path gets an identical 600x400 PNG. The first failure stops the loop and
            // returns -1.
            for (int j = 0; j < fname.length; j++) {
                File timeChartFile = new File(fname[j]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(
                                                   timeChartFile),
                                               jfc, 600, 400);
            }

        } catch (Exception io) {
            io.printStackTrace();
            return -1;
        }
        return 0;
    }

}
