package gov.velvetro.controls.tools.publicplots;
import hep.aida.ITuple;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds the public luminosity PNG charts from per-store arrays. Entries 0 to iRow-1 of
 * storeStart, storeEnd, endReason, storeAveLum and storeNumber must be filled and non-null. When
 * iRow is 0, no stores are read.
 */
public class AEMPlots {

    /**
     * These statics are shared by every instance, while the per-store arrays belong to each
     * instance.
     */
    private static ITuple superTuple;
    private static int iRow = 0;
    private static boolean testing = true;
    private static String outputPath = "/export/engines/files/pplot/";

    // collider vectors
    private Date storeStart[];
    private Date storeEnd[];
    private String endReason[];
    private double storeAveLum[];
    private int storeNumber[];

    // integrated luminosity table number
    private static int whichTable = 0;

    // colors and fiscal year bounds
    private Color fy07color = new Color(150, 75, 75);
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
     * createWeekIntegratedLuminosityChart
     *
     * build the last week integrated luminosity chart
     *
     */
    public int createWeekIntegratedLuminosityChart(String fileName[]) {

        // create local integrated luminosity table and build it
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat fFormat = new SimpleDateFormat("MM/dd/yy");
        Calendar now = Calendar.getInstance();
        // Today at 07:00 local time, built with the deprecated Date constructor. The year is
        // offset by 1900, and the month is 0-based in both Calendar and Date, so it passes through
        // unchanged.
        Date weekStop = new Date(now.get(Calendar.YEAR) - 1900,
        now.get(Calendar.MONTH),
        now.get(Calendar.DAY_OF_MONTH),
        7, 0);
        // 604800000 ms is 7 days × 86400 s × 1000, so the window is the seven days ending today at
        // 07:00.
        Date weekStart = new Date(weekStop.getTime() - 604800000L);
        LocalIntegratedLuminosity lumTable;
        // When testing, the tables path is relative to the working directory. Otherwise it is
        // placed under outputPath.
        if (testing) {
            lumTable = new LocalIntegratedLuminosity("testing/tables/", "",
            weekStart, weekStop);
        }
        else {
            lumTable = new LocalIntegratedLuminosity(outputPath + "testing/tables/", "",
            weekStart, weekStop);
        }
        lumTable.buildLuminosity();
        JFreeChart chart = lumTable.getChart();

        // fix the y axis bounds
        XYPlot locPlot = (XYPlot)chart.getPlot();
        double locMax = locPlot.getDataRange(locPlot.getRangeAxis()
        ).getUpperBound();
        // This leaves 3.0 units of headroom above the highest plotted value so text placed near
        // the top stays inside the plot.
        locPlot.getRangeAxis().setUpperBound(locMax+3.0);

        // add text annotations
        double endLum = 2.0;
        // Only stores whose end falls in [weekStart, weekStop) are labelled, walking the rows from
        // last to first.
        for (int j = iRow-1; j > -1; j--) {
            if ((storeEnd[j].compareTo(weekStart) >= 0) &&
            (storeEnd[j].compareTo(weekStop) < 0)) {
                double fracPiece = 1.0;
                // adjust for store starting before weekStart
                if (storeStart[j].compareTo(weekStart) < 0) {
                    long storeLen = storeEnd[j].getTime() -
                    storeStart[j].getTime();
                    long inWeek = storeEnd[j].getTime() -
                    weekStart.getTime();
                    fracPiece = (double)inWeek/(double)storeLen;
                }
                // endLum starts at 2.0 and grows by each labelled store's share. Each end reason
                // is drawn 1.0 below its store-number label.
                endLum += (fracPiece*storeAveLum[j]/1000);
                XYAnnotation textNote = new XYTextAnnotation(endReason[j],
                storeEnd[j].getTime(), endLum - 1.0);
                locPlot.addAnnotation(textNote);
                String storeN = "Store " + storeNumber[j];
                textNote = new XYTextAnnotation(storeN,
                storeEnd[j].getTime(), endLum);
                locPlot.addAnnotation(textNote);
            }
        }
        try {
            // Every name gets the same 600x400 PNG. The first failure returns -1, and any files
            // written before it are left in place.
            for (int i = 0; i < fileName.length; i++) {
                // write chart
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * createWeekCDFIntegratedLuminosityChart
     *
     * This creates the CDF integrated luminosity chart for the
     * last week.
     *
     */
    public int createWeekCDFIntegratedLuminosityChart(String fileName[]) {
        // create CDF integrated luminosity table and build it
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat fFormat = new SimpleDateFormat("MM/dd/yy");
        Calendar now = Calendar.getInstance();
        // This uses the same 07:00-today, seven-day window as the local chart.
        Date weekStop = new Date(now.get(Calendar.YEAR) - 1900,
        now.get(Calendar.MONTH),
        now.get(Calendar.DAY_OF_MONTH),
        7, 0);
        Date weekStart = new Date(weekStop.getTime() - 604800000L);
        CDFIntegratedLuminosity lumTable;
        // When testing, the CDF tables path is relative. Otherwise it is placed under outputPath.
        if (testing) {
            lumTable = new CDFIntegratedLuminosity("testing/CDFtables/", "",
            weekStart, weekStop);
        }
        else {
            lumTable = new CDFIntegratedLuminosity(outputPath + "testing/CDFtables/", "",
            weekStart, weekStop);
        }
        lumTable.buildLuminosity();
        JFreeChart chart = lumTable.getChart();

        // fix the y axis bounds
        XYPlot locPlot = (XYPlot)chart.getPlot();
        double locMax = locPlot.getDataRange(locPlot.getRangeAxis()
        ).getUpperBound();
        // As in the local chart, this adds 3.0 of headroom for the annotations.
        locPlot.getRangeAxis().setUpperBound(locMax+3.0);

        // add text annotations
        double endLum = 2.0;
        for (int j = iRow-1; j > -1; j--) {
            if ((storeEnd[j].compareTo(weekStart) >= 0) &&
            (storeEnd[j].compareTo(weekStop) < 0)) {
                double fracPiece = 1.0;
                // adjust for store starting before weekStart
                if (storeStart[j].compareTo(weekStart) < 0) {
                    long storeLen = storeEnd[j].getTime() -
                    storeStart[j].getTime();
                    long inWeek = storeEnd[j].getTime() -
                    weekStart.getTime();
                    fracPiece = (double)inWeek/(double)storeLen;
                }
                endLum += (fracPiece*storeAveLum[j]/1000);
                XYAnnotation textNote = new XYTextAnnotation(endReason[j],
                storeEnd[j].getTime(), endLum - 1.0);
                locPlot.addAnnotation(textNote);
                String storeN = "Store " + storeNumber[j];
                textNote = new XYTextAnnotation(storeN,
                storeEnd[j].getTime(), endLum);
                locPlot.addAnnotation(textNote);
            }
        }
        try {
            // As in the local chart, the same PNG goes to every name and the method stops with -1
            // on the first failure.
            for (int i = 0; i < fileName.length; i++) {
                // write chart
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * createIntegratedLuminosityChart
     *
     * build the integrated luminosity chart
     *
     */
    public int createIntegratedLuminosityChart(String fileName[]) {

        // column numbers
        int colDateStart = 1;
        int colCDFIntLum = 0;

        // build CDFIntLum column name
        if (whichTable == 0) {
            superTuple.findColumn(
            "CDF_integrated_lum_for_this_store_nb-1");
        }
        else if (whichTable == 1) {
            colCDFIntLum = 18;
        }
        else if (whichTable == 2) {
            colCDFIntLum = 18;
        }

        // build formatters
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat fFormat = new SimpleDateFormat("MM/dd/yy");
        Date fy06Start;
        Date fy06Stop;
        Date fy05Start;
        Date fy05Stop;
        Date fy04Start;
        Date fy04Stop;
        Date fy03Start;
        Date fy03Stop;
        Date fy02Start;
        Date fy02Stop;
        try {
            // Each fiscal year runs from Oct 1 of the prior year, inclusive, to Oct 1, exclusive.
            // A store that starts exactly at midnight on Oct 1 counts toward the later year.
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop = dFormat.parse("10/01/2005");
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("10/01/2002");
            fy03Stop = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop = dFormat.parse("10/01/2002");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // time series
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

        // get integrated luminosity series, skipping NaN values
        double cdfIntLum = 0.0;
        cdfIntLum = 0.0;
        // cdfIntLum is never reset between fiscal years, so each year's series starts from the
        // previous year's total and the title shows the grand total. The loops must therefore run
        // from FY02 up to FY11 in this order.
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy02Start) >= 0 &&
            storeStart[j].compareTo(fy02Stop) < 0) {
                // NaN rows are skipped so a single missing value does not turn the running total,
                // and every later point and the title, into NaN.
                if (!Double.isNaN(storeAveLum[j])) {
                    // The value is divided by 1000 before it is added, for example 2500 adds 2.5
                    // to the total.
                    cdfIntLum += (storeAveLum[j]/1000);
                    // TimeSeries.add throws when two stores start in the same second. The point is
                    // dropped, but its luminosity has already been added to cdfIntLum, so later
                    // points and the title still include it.
                    try {
                        seriesFY02Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy03Start) >= 0 &&
            storeStart[j].compareTo(fy03Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY03Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy04Start) >= 0 &&
            storeStart[j].compareTo(fy04Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY04Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy05Start) >= 0 &&
            storeStart[j].compareTo(fy05Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY05Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy06Start) >= 0 &&
            storeStart[j].compareTo(fy06Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY06Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            // fy07Start through fy11Stop start out null, and compareTo on a null Date throws. All
            // of them must be set before this method runs.
            if (storeStart[j].compareTo(fy07Start) >= 0 &&
            storeStart[j].compareTo(fy07Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY07Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy08Start) >= 0 &&
            storeStart[j].compareTo(fy08Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY08Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy09Start) >= 0 &&
            storeStart[j].compareTo(fy09Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY09Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy10Start) >= 0 &&
            storeStart[j].compareTo(fy10Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY10Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy11Start) >= 0 &&
            storeStart[j].compareTo(fy11Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY11Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        // The collection constructor supplies series 0, FY11, and each addSeries appends the next
        // index.
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        dataFYLum.addSeries(seriesFY02Lum);

        // build the chart
        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        // Renderer type 1 is StandardXYItemRenderer.SHAPES, so each store is drawn as a point with
        // no connecting line.
        intLumPlot.setRenderer(new StandardXYItemRenderer(
        1, new StandardXYToolTipGenerator()));
        // The paint indices follow the order series were added to dataFYLum: 0 is FY11 and 9 is
        // FY02. Adding or reordering a series means renumbering these calls.
        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        intLumPlot.getRenderer().setSeriesPaint(9, Color.green);
        new Rectangle2D.Double(-3.0, -3.0, 2.0, 2.0);
        // Two decimals with no forced integer digit, so 1234.5 gives "1234.50" and 0.5 gives
        // ".50".
        DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
        String title = "Integrated Luminosity " + df2.format(cdfIntLum) +
        " (1/pb)";
        JFreeChart chart = new JFreeChart(title,
        JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            for (int i = 0; i < fileName.length; i++) {
                // write chart
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

}
