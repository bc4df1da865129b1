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
 * Builds fiscal-year Booster beam charts from two kinds of data. One is per-entry totals: the
 * first bdays elements of bdaysEntered and bprotons. The other is weekly design and base tables
 * indexed [year][week].
 */
public class FixedTargetPlots
{
    private int bdays;
    private Date bdaysEntered[];
    private double bprotons[];

    /**
     * Each table has one row per year index and 53 weekly slots. bdesignDate holds each week's
     * date as an MM/dd/yy string and lines up by index with the four value tables.
     */
    private String              bdesignDate[][] = new String[nYearsInArrays][53];
    private double bdesProtPerHour[][] = new double[nYearsInArrays][53];
    private double bbaseProtPerHour[][] = new double[nYearsInArrays][53];
    private double bdesIntWeekProt[][] = new double[nYearsInArrays][53];
    private double bbaseIntWeekProt[][] = new double[nYearsInArrays][53];

    // Colors are linked to fiscal year so that the colors on the various
    // plots will be consistent for a given fiscal year.

    private Color fy07color = new Color(150,  75,  75);
    private Color fy08color = new Color(230, 150,  15);
    private Color fy09color = new Color( 126,   0, 252);
    private Color fy10color = new Color(128,   0,   0);
    private Color fy11color = new Color(102, 102, 102);
    private Color fy12color = new Color( 14, 254,  20);
    private Color fy13color = new Color(241,  41,  20);
    private Color fy14color = new Color(41,  21, 240);
    private Color fy15color = new Color( 5, 144,  32);
    private Color fy16color = new Color(19, 19, 19);
    private Color fy17color = new Color(255, 133, 255);
    private Color fy18color = new Color(150,  81,  23);
    private Color fy19color = new Color(174, 174, 174);
    private Color fy20color = new Color(142, 250,   0);
    private Color fy21color = new Color(255,   0,  27);
    private Color fy22color = new Color( 4,   4, 243);
    private Color fy23color = new Color(41, 123,  27);

    /**
     * Draws cumulative protons through the Booster for one fiscal year, over the design and base
     * weekly curves, and writes it as a 600 × 400 PNG to each path in fn. Returns 0 once all files
     * are written and -1 on a failure. A single bad point or week is printed and skipped and does
     * not change the result.
     */
    public int createFY05IntegratedBeamThroughBoosterChart(String fn[], int year, int futureWeeksFlag){
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");

        Date beginTime = null;
        Date endTime = null;
        try{
            // Year 0, and any value other than 1 to 18, gives FY05, from Oct 1 2004 to Oct 1 2005.
            // Year n runs from Oct 1 of 2004 + n to Oct 1 of 2005 + n. The start is inclusive and
            // the end exclusive. Dates are parsed as midnight in the default time zone.
            beginTime = sdf.parse("10/01/2004");
            endTime = sdf.parse("10/01/2005");
            if (year == 1){
                beginTime = sdf.parse("10/01/2005");
                endTime = sdf.parse("10/01/2006");
            }
            if (year == 2){
                beginTime = sdf.parse("10/01/2006");
                endTime = sdf.parse("10/01/2007");
            }
            if (year == 3){
                beginTime = sdf.parse("10/01/2007");
                endTime = sdf.parse("10/01/2008");
            }
            if (year == 4){
                beginTime = sdf.parse("10/01/2008");
                endTime = sdf.parse("10/01/2009");
            }
            if (year == 5){
                beginTime = sdf.parse("10/01/2009");
                endTime = sdf.parse("10/01/2010");
            }
            if (year == 6){
                beginTime = sdf.parse("10/01/2010");
                endTime = sdf.parse("10/01/2011");
            }
            if (year == 7){
                beginTime = sdf.parse("10/01/2011");
                endTime = sdf.parse("10/01/2012");
            }
            if (year == 8){
                beginTime = sdf.parse("10/01/2012");
                endTime = sdf.parse("10/01/2013");
            }
            if (year == 9){
                beginTime = sdf.parse("10/01/2013");
                endTime = sdf.parse("10/01/2014");
            }
            if (year == 10){
                beginTime = sdf.parse("10/01/2014");
                endTime = sdf.parse("10/01/2015");
            }
            if (year == 11){
                beginTime = sdf.parse("10/01/2015");
                endTime = sdf.parse("10/01/2016");
            }
            if (year == 12){
                beginTime = sdf.parse("10/01/2016");
                endTime = sdf.parse("10/01/2017");
            }
            if (year == 13){
                beginTime = sdf.parse("10/01/2017");
                endTime = sdf.parse("10/01/2018");
            }
            if (year == 14){
                beginTime = sdf.parse("10/01/2018");
                endTime = sdf.parse("10/01/2019");
            }
            if (year == 15){
                beginTime = sdf.parse("10/01/2019");
                endTime = sdf.parse("10/01/2020");
            }
            if (year == 16){
                beginTime = sdf.parse("10/01/2020");
                endTime = sdf.parse("10/01/2021");
            }
            if (year == 17){
                beginTime = sdf.parse("10/01/2021");
                endTime = sdf.parse("10/01/2022");
            }
            if (year == 18){
                beginTime = sdf.parse("10/01/2022");
                endTime = sdf.parse("10/01/2023");
            }
        }catch(Exception e){
            e.printStackTrace();
            // The date strings are fixed literals, so this path is reached only if parsing those
            // literals fails.
            return -1;
        }

        // Year n is labelled FY(05 + n). The dates above, the colors and the chart title below
        // must map each year the same way.
        TimeSeries h = new TimeSeries("Fiscal Year 05 Integrated Booster Beam", Second.class);
        if (year == 1)h = new TimeSeries("Fiscal Year 06 Integrated Booster Beam", Second.class);
        if (year == 2)h = new TimeSeries("Fiscal Year 07 Integrated Booster Beam", Second.class);
        if (year == 3)h = new TimeSeries("Fiscal Year 08 Integrated Booster Beam", Second.class);
        if (year == 4)h = new TimeSeries("Fiscal Year 09 Integrated Booster Beam", Second.class);
        if (year == 5)h = new TimeSeries("Fiscal Year 10 Integrated Booster Beam", Second.class);
        if (year == 6)h = new TimeSeries("Fiscal Year 11 Integrated Booster Beam", Second.class);
        if (year == 7)h = new TimeSeries("Fiscal Year 12 Integrated Booster Beam", Second.class);
        if (year == 8)h = new TimeSeries("Fiscal Year 13 Integrated Booster Beam", Second.class);
        if (year == 9)h = new TimeSeries("Fiscal Year 14 Integrated Booster Beam", Second.class);
        if (year == 10)h = new TimeSeries("Fiscal Year 15 Integrated Booster Beam", Second.class);
        if (year == 11)h = new TimeSeries("Fiscal Year 16 Integrated Booster Beam", Second.class);
        if (year == 12)h = new TimeSeries("Fiscal Year 17 Integrated Booster Beam", Second.class);
        if (year == 13)h = new TimeSeries("Fiscal Year 18 Integrated Booster Beam", Second.class);
        if (year == 14)h = new TimeSeries("Fiscal Year 19 Integrated Booster Beam", Second.class);
        if (year == 15)h = new TimeSeries("Fiscal Year 20 Integrated Booster Beam", Second.class);
        if (year == 16)h = new TimeSeries("Fiscal Year 21 Integrated Booster Beam", Second.class);
        if (year == 17)h = new TimeSeries("Fiscal Year 22 Integrated Booster Beam", Second.class);
        if (year == 18)h = new TimeSeries("Fiscal Year 23 Integrated Booster Beam", Second.class);

        double runningTotal = 0.0;
        // Index 0 is never read. Entries 1 to bdays - 1 are scanned, so both arrays must hold at
        // least bdays elements.
        for(int i=1; i<bdays; i++){
            if((bdaysEntered[i].compareTo(beginTime) >= 0) && (bdaysEntered[i].compareTo(endTime) < 0)){
                // The total starts at zero on each call and sums only entries inside the chosen
                // fiscal year, in array order.
                runningTotal = runningTotal + bprotons[i];
                try{
                    // Adding a second timestamp already in the series throws, so that point is
                    // dropped and its stack trace printed. Its protons still stay in runningTotal,
                    // so every later point includes them.
                    h.add(new Second(bdaysEntered[i]),runningTotal/1.0E6);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        // Every row is allocated with 53 columns, so this is 53 for any year. A year outside 0 to
        // nYearsInArrays - 1 throws ArrayIndexOutOfBoundsException here, and it leaves the method
        // uncaught.
        int intendedLength = bbaseIntWeekProt[year].length;

        TimeSeries g = new TimeSeries("Design", Second.class);
        TimeSeries baseTS = new TimeSeries("Base", Second.class);
        for(int i=0; i<intendedLength; i++){
            try{
                // Week dates are parsed as MM/dd/yy. SimpleDateFormat places a two-digit year
                // within 80 years before and 20 years after the moment the format was created. A
                // null or unparseable entry throws; the catch below skips only that week.
                Date curWeek = sdf2.parse(bdesignDate[year][i]);
                // 604800000 ms is 7 × 24 × 3600 × 1000, one week. Design and base weeks are drawn
                // only up to one week past now, unless futureWeeksFlag is 1, which draws every
                // week of the year.
                Date today = new Date();
                // curWeek.compareTo(today+1WeekInMilliSeconds) produces a value which is:
                // negative if curWeek occurs before today+1Week
                // positive if curWeek occurs after today+1Week
                // zero if curWeek is exactly equal to today+1Week
                if((curWeek.compareTo(new Date(today.getTime()+604800000L))<0)||(futureWeeksFlag==1)){
                    g.add(new Second(curWeek),bdesIntWeekProt[year][i]/1.0E6);
                    baseTS.add(new Second(curWeek),bbaseIntWeekProt[year][i]/1.0E6);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        TimeSeriesCollection ts = new TimeSeriesCollection(h);
        TimeSeriesCollection tsWeek = new TimeSeriesCollection(g);
        tsWeek.addSeries(baseTS);

        final DateAxis xAxis = new DateAxis(" ");
        // Plotted values are divided by 1.0E6 so this axis reads in 1e18. A stored running total
        // of 3.5E6 plots as 3.5.
        final NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
        final XYPlot plot = new XYPlot(ts,xAxis,yAxis,null);

        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
               new StandardXYToolTipGenerator()));

        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

        // Year 0 is dark gray and year 1 magenta. Year n from 2 up uses fy(05 + n)color, so a
        // fiscal year has the same color on both charts.
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (year == 1)plot.getRenderer().setSeriesPaint(0, Color.magenta);
        if (year == 2)plot.getRenderer().setSeriesPaint(0, fy07color);
        if (year == 3)plot.getRenderer().setSeriesPaint(0, fy08color);
        if (year == 4)plot.getRenderer().setSeriesPaint(0, fy09color);
        if (year == 5)plot.getRenderer().setSeriesPaint(0, fy10color);
        if (year == 6)plot.getRenderer().setSeriesPaint(0, fy11color);
        if (year == 7)plot.getRenderer().setSeriesPaint(0, fy12color);
        if (year == 8)plot.getRenderer().setSeriesPaint(0, fy13color);
        if (year == 9)plot.getRenderer().setSeriesPaint(0, fy14color);
        if (year == 10)plot.getRenderer().setSeriesPaint(0, fy15color);
        if (year == 11)plot.getRenderer().setSeriesPaint(0, fy16color);
        if (year == 12)plot.getRenderer().setSeriesPaint(0, fy17color);
        if (year == 13)plot.getRenderer().setSeriesPaint(0, fy18color);
        if (year == 14)plot.getRenderer().setSeriesPaint(0, fy19color);
        if (year == 15)plot.getRenderer().setSeriesPaint(0, fy20color);
        if (year == 16)plot.getRenderer().setSeriesPaint(0, fy21color);
        if (year == 17)plot.getRenderer().setSeriesPaint(0, fy22color);
        if (year == 18)plot.getRenderer().setSeriesPaint(0, fy23color);
        // Series indexes follow the order they were added to tsWeek: 0 is Design (red) and 1 is
        // Base (blue).
        renderer2.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(1, Color.blue);

        // Dataset 0, the per-entry data, is drawn as markers only. Dataset 1, the weekly design
        // and base curves, is drawn as lines with its own renderer.
        plot.setDataset(1,tsWeek);
        plot.setRenderer(1,renderer2);

        JFreeChart chart = new JFreeChart("FY05 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 1)chart = new JFreeChart("FY06 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 2)chart = new JFreeChart("FY07 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 3)chart = new JFreeChart("FY08 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 4)chart = new JFreeChart("FY09 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 5)chart = new JFreeChart("FY10 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 6)chart = new JFreeChart("FY11 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 7)chart = new JFreeChart("FY12 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 8)chart = new JFreeChart("FY13 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 9)chart = new JFreeChart("FY14 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 10)chart = new JFreeChart("FY15 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 11)chart = new JFreeChart("FY16 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 12)chart = new JFreeChart("FY17 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 13)chart = new JFreeChart("FY18 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 14)chart = new JFreeChart("FY19 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 15)chart = new JFreeChart("FY20 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 16)chart = new JFreeChart("FY21 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 17)chart = new JFreeChart("FY22 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 18)chart = new JFreeChart("FY23 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            // The same chart is written to every path in fn, and an empty array writes nothing and
            // returns 0. The first failing write returns -1; files before it are already written
            // and later ones are not tried.
            for(int i=0; i<fn.length; i++) {
                final File fb = new File(fn[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(fb), chart, 600, 400);
            }
            return 0;
        }catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Draws average protons per hour through the Booster for each entry in one fiscal year, over
     * the design and base weekly per-hour curves. Output, return values and the year mapping are
     * the same as for the integrated chart. Design and base weeks are always limited to one week
     * past now.
     */
    public int createFY05DailyBeamThroughBoosterChart(String fn[], int year){
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");

        Date beginTime = null;
        Date endTime = null;
        try{
            beginTime = sdf.parse("10/01/2004");
            endTime = sdf.parse("10/01/2005");
            if (year == 1){
                beginTime = sdf.parse("10/01/2005");
                endTime = sdf.parse("10/01/2006");
            }
            if (year == 2){
                beginTime = sdf.parse("10/01/2006");
                endTime = sdf.parse("10/01/2007");
            }
            if (year == 3){
                beginTime = sdf.parse("10/01/2007");
                endTime = sdf.parse("10/01/2008");
            }
            if (year == 4){
                beginTime = sdf.parse("10/01/2008");
                endTime = sdf.parse("10/01/2009");
            }
            if (year == 5){
                beginTime = sdf.parse("10/01/2009");
                endTime = sdf.parse("10/01/2010");
            }
            if (year == 6){
                beginTime = sdf.parse("10/01/2010");
                endTime = sdf.parse("10/01/2011");
            }
            if (year == 7){
                beginTime = sdf.parse("10/01/2011");
                endTime = sdf.parse("10/01/2012");
            }
            if (year == 8){
                beginTime = sdf.parse("10/01/2012");
                endTime = sdf.parse("10/01/2013");
            }
            if (year == 9){
                beginTime = sdf.parse("10/01/2013");
                endTime = sdf.parse("10/01/2014");
            }
            if (year == 10){
                beginTime = sdf.parse("10/01/2014");
                endTime = sdf.parse("10/01/2015");
            }
            if (year == 11){
                beginTime = sdf.parse("10/01/2015");
                endTime = sdf.parse("10/01/2016");
            }
            if (year == 12){
                beginTime = sdf.parse("10/01/2016");
                endTime = sdf.parse("10/01/2017");
            }
            if (year == 13){
                beginTime = sdf.parse("10/01/2017");
                endTime = sdf.parse("10/01/2018");
            }
            if (year == 14){
                beginTime = sdf.parse("10/01/2018");
                endTime = sdf.parse("10/01/2019");
            }
            if (year == 15){
                beginTime = sdf.parse("10/01/2019");
                endTime = sdf.parse("10/01/2020");
            }
            if (year == 16){
                beginTime = sdf.parse("10/01/2020");
                endTime = sdf.parse("10/01/2021");
            }
            if (year == 17){
                beginTime = sdf.parse("10/01/2021");
                endTime = sdf.parse("10/01/2022");
            }
            if (year == 18){
                beginTime = sdf.parse("10/01/2022");
                endTime = sdf.parse("10/01/2023");
            }
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }

        // Each entry gives one point at its own timestamp. Values are not accumulated here, unlike
        // the integrated chart.
        TimeSeries h = new TimeSeries("Protons/hour through Booster", Second.class);
        for(int i=1; i<bdays; i++){
            if((bdaysEntered[i].compareTo(beginTime) >= 0) && (bdaysEntered[i].compareTo(endTime) < 0)){
                try{
                    // Each entry is divided by 24 and then by 1000 to suit the 1e15 axis. A stored
                    // 48000 plots as 48000 / 1000 / 24 = 2.0.
                    h.add(new Second(bdaysEntered[i]),bprotons[i]/1000.0/24.0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        int intendedLength = bbaseIntWeekProt[year].length;

        TimeSeries g = new TimeSeries("Design", Second.class);
        TimeSeries baseTS = new TimeSeries("Base", Second.class);
        for(int i=0; i<intendedLength; i++){
            try{
                Date curWeek = sdf2.parse(bdesignDate[year][i]);
                // Unlike the integrated chart, there is no flag here: weeks more than one week
                // past now are always left off.
                Date today = new Date();
                // curWeek.compareTo(today+1WeekInMilliSeconds) produces a value which is:
                // negative if curWeek occurs before today+1Week
                // positive if curWeek occurs after today+1Week
                // zero if curWeek is exactly equal to today+1Week
                if(curWeek.compareTo(new Date(today.getTime()+604800000L))<0){
                    // The per-hour design and base values take only the 1000 divisor, with no
                    // division by 24.
                    g.add(new Second(curWeek),bdesProtPerHour[year][i]/1000.0);
                    baseTS.add(new Second(curWeek),bbaseProtPerHour[year][i]/1000.0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        TimeSeriesCollection ts = new TimeSeriesCollection(h);
        TimeSeriesCollection tsWeek = new TimeSeriesCollection(g);
        tsWeek.addSeries(baseTS);

        final DateAxis xAxis = new DateAxis(" ");
        final NumberAxis yAxis = new NumberAxis("Protons Per Hour (1e15)");
        final XYPlot plot = new XYPlot(ts,xAxis,yAxis,null);

        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
               new StandardXYToolTipGenerator()));

        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (year == 1)plot.getRenderer().setSeriesPaint(0, Color.magenta);
        if (year == 2)plot.getRenderer().setSeriesPaint(0, fy07color);
        if (year == 3)plot.getRenderer().setSeriesPaint(0, fy08color);
        if (year == 4)plot.getRenderer().setSeriesPaint(0, fy09color);
        if (year == 5)plot.getRenderer().setSeriesPaint(0, fy10color);
        if (year == 6)plot.getRenderer().setSeriesPaint(0, fy11color);
        if (year == 7)plot.getRenderer().setSeriesPaint(0, fy12color);
        if (year == 8)plot.getRenderer().setSeriesPaint(0, fy13color);
        if (year == 9)plot.getRenderer().setSeriesPaint(0, fy14color);
        if (year == 10)plot.getRenderer().setSeriesPaint(0, fy15color);
        if (year == 11)plot.getRenderer().setSeriesPaint(0, fy16color);
        if (year == 12)plot.getRenderer().setSeriesPaint(0, fy17color);
        if (year == 13)plot.getRenderer().setSeriesPaint(0, fy18color);
        if (year == 14)plot.getRenderer().setSeriesPaint(0, fy19color);
        if (year == 15)plot.getRenderer().setSeriesPaint(0, fy20color);
        if (year == 16)plot.getRenderer().setSeriesPaint(0, fy21color);
        if (year == 17)plot.getRenderer().setSeriesPaint(0, fy22color);
        if (year == 18)plot.getRenderer().setSeriesPaint(0, fy23color);

        renderer2.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(1, Color.blue);

        plot.setDataset(1,tsWeek);
        plot.setRenderer(1,renderer2);

        // The title is the same for every year, and only the series color tells fiscal years
        // apart.
        JFreeChart chart = new JFreeChart("Average Protons/Hour through Booster", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            for(int i=0; i<fn.length; i++) {
                final File fb = new File(fn[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(fb), chart, 600, 400);
            }
            return 0;
        }catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
