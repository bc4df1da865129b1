package gov.velvetro.controls.tools.publicplots;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds PNG charts from parallel per-store arrays indexed by row, with iRow as the row count.
 * Each method returns 0 on success and -1 on a parse or write failure.
 */
public class AEMPlots {
	
    private static int nRows;
    private static int iRow;
    private Date storeStart[]; 
    private Date storeEnd[];
    private Date shotSetupStart[];
    private double startPbars[];
    private double endPbars[];
    private double sumStoreHours[];
    private double sumStartPbars[];
    private double sumEndPbars[];
    private int goodData[];
    private static SimpleDateFormat dFormat;
    private Color fy07color = new Color(150,75,75);
    static private Date fy07Start = null;
    static private Date fy07Stop = null;
    private Color fy08color = new Color(230,150,15);
    private static Date fy08Start = null;
    private static Date fy08Stop = null;
    private Color fy09color = new Color(126,0,252);
    private static Date fy09Start = null;
    private static Date fy09Stop = null;
    private Color fy10color = new Color(128,0,0);
    private static Date fy10Start = null;
    private static Date fy10Stop = null;
    private Color fy11color = new Color(102,102,102);
    private static Date fy11Start = null;
    private static Date fy11Stop = null;

    /**
     * Plots two series: the ten-store sliding average of store hours per week, and a running
     * average from the last qualifying row, less fixed down days.
     */
    public int createFYAverageStoreHoursPerWeekChart(String[] fileName, String dStart, String dStop) {
        TimeSeries seriesAveStoreHours = new TimeSeries("10X Average Store Hours per week", Second.class);
        TimeSeries seriesFYAveStoreHours = new TimeSeries ("FY Average Store Hours per week", Second.class);
        double FYstoreHoursperWeek[] = new double[nRows]; 
        double storeHoursperWeek[] = new double[nRows]; 

        Date dateStart = new Date();
        Date dateStop = new Date();
        Date fy06downEnd = new Date();
        Date fy06end = new Date();
        Date fy07downEnd = new Date();
        Date fy07end = new Date();
        Date fy08downEnd = new Date();
        Date fy08end = new Date();
        Date fy09downEnd = new Date();
        Date fy09end = new Date();
        Date fy10downEnd = new Date();
        Date fy10end = new Date();
        int iOff, iOffFYBegin;
        try {
            // The literals below rely on the static dFormat using the MM/dd/yyyy pattern. Any
            // parse failure returns -1 before a chart is built.
            dateStart = dFormat.parse(dStart);
            dateStop = dFormat.parse(dStop);
            fy06downEnd = dFormat.parse("06/12/2006");
            fy06end = dFormat.parse("10/01/2006");
            fy07downEnd = dFormat.parse("08/06/2007");
            fy07end = dFormat.parse("10/01/2007");
            fy08downEnd = dFormat.parse("08/24/2007");
            fy08end = dFormat.parse("10/01/2007");
            fy09downEnd = dFormat.parse("09/10/2009");
            fy09end = dFormat.parse("10/01/2009");
            fy10downEnd = dFormat.parse("08/15/2010");
            fy10end = dFormat.parse("10/01/2010");
            
            iOff = 10;
            iOffFYBegin = 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        for (int j = 0; j < iRow; j++ ) {
            // A row qualifies only if storeStart is in the half-open window [dStart, dStop) and
            // both this row and the row iOff further on are flagged good. goodData, storeEnd,
            // storeStart and sumStoreHours must therefore reach index j + 10 for every qualifying
            // j.
            if (((storeStart[j].compareTo(dateStart) >= 0) && storeStart[j].compareTo(dateStop) < 0) == true
                     && goodData[j] == 1 && goodData[j+iOff] == 1) {
                long  sEnd1 = storeEnd[j].getTime();
                long  sEnd2 = storeStart[j+iOff-1].getTime();
                // This is the span in days from storeStart of row j+9 to storeEnd of row j,
                // covering ten stores. The next line takes sumStoreHours[j+10] minus
                // sumStoreHours[j]. For example, 400 store hours over a 35-day span gives 400 / 35
                // * 7 = 80 hours per week.
                double days5stores = (sEnd1 - sEnd2) / (24*3600*1000.0);
                storeHoursperWeek[j] = -(sumStoreHours[j] - sumStoreHours[j+iOff]) / days5stores * 7.0;
                seriesAveStoreHours.add(new Second(storeStart[j]), storeHoursperWeek[j]);
                // This ends as the last qualifying index, which the second loop uses as the fixed
                // starting row.
                iOffFYBegin = j;
            }
        }
        for (int j = 0; j < iRow; j++ ) {
            if (((storeStart[j].compareTo(dateStart) >= 0) && storeStart[j].compareTo(dateStop) < 0) == true
                    && goodData[j] == 1) {
                long  sEnd1 = storeEnd[j].getTime();
                long  sEnd2 = storeStart[iOffFYBegin].getTime();
                // The span runs from the fixed starting row up to this row. Each point is the
                // average of everything since that row, not a sliding window.
                double days5stores = (sEnd1 - sEnd2) / (24*3600*1000.0);
                // leave out the down days of each fiscal year
                if ((storeStart[j].compareTo(fy06downEnd) >= 0) && (storeStart[j].compareTo(fy06end) < 0) == true) {
                    days5stores -= 105;
                }
                if ((storeStart[j].compareTo(fy07downEnd) >= 0) && (storeStart[j].compareTo(fy07end) < 0) == true) {
                    days5stores -= 61;
                }
                if ((storeStart[j].compareTo(fy08downEnd) >= 0) && (storeStart[j].compareTo(fy08end) < 0) == true) {
                    days5stores -= 0;
                }
                if ((storeStart[j].compareTo(fy09downEnd) >= 0) && (storeStart[j].compareTo(fy09end) < 0) == true) {
                    days5stores -= 87;
                }
                if ((storeStart[j].compareTo(fy10downEnd) >= 0) && (storeStart[j].compareTo(fy10end) < 0) == true) {
                    days5stores -= 28;
                }
                FYstoreHoursperWeek[j] = -(sumStoreHours[j] - sumStoreHours[iOffFYBegin]) / days5stores * 7.0;
                seriesFYAveStoreHours.add(new Second(storeStart[j]), FYstoreHoursperWeek[j]);
            }
        }
        TimeSeriesCollection dataFYStoreHours = new TimeSeriesCollection(seriesFYAveStoreHours);
        dataFYStoreHours.addSeries(seriesAveStoreHours);
        ValueAxis timeAxis = new DateAxis("  ");
        NumberAxis valueAxis = new NumberAxis("Store Hours per week");
        XYPlot storeHoursPlot = new XYPlot(dataFYStoreHours, timeAxis, valueAxis, null);
        storeHoursPlot.setRenderer(new StandardXYItemRenderer(1,
                new StandardXYToolTipGenerator()));

        // Rows outside the window, or not flagged good, keep 0.0. The title therefore falls back
        // to row 1 when row 0 was skipped, and nRows must be at least 2 for that fallback.
        DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
        String title = "FY Average Store Hours per week " + df2.format(FYstoreHoursperWeek[0]);
        if (0.0 == FYstoreHoursperWeek[0]) title = "FY Average Store Hours per week " + df2.format(FYstoreHoursperWeek[1]);
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, storeHoursPlot, true);
        try {
            // The same 600x400 PNG is written to every path. An empty array writes nothing and
            // still returns 0. A failure on one path returns -1, after earlier files were already
            // written.
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
       } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Plots each store's pbar accumulation rate as lines, with ten-store averages as shapes, in
     * one series per fiscal year.
     */
    public int createAveragePbarAccumulationRateChart(String[] fileName, String dStart, String dStop) {
        // This local format shadows the static dFormat, so dStart and dStop must be MM/dd/yyyy.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat tFormat = new SimpleDateFormat("MM/dd/yy");
        Date fy06Start, fy06Stop;
        Date fy05Start, fy05Stop;
        Date fy04Start, fy04Stop;
        Date fy03Start, fy03Stop;
        Date fy02Start, fy02Stop;
        
        try {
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

       } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02", Second.class);

        TimeSeries seriesFY11Ave = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Ave = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Ave = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Ave = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Ave = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Ave = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Ave = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Ave = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Ave = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Ave = new TimeSeries("Fiscal Year 02", Second.class);
        Date dateStart = new Date();
        Date dateStop = new Date();
        boolean include02 = false;
        boolean include03 = false;
        boolean include04 = false;
        boolean include05 = false;
        boolean include06 = false;
        boolean include07 = false;
        boolean include08 = false;
        boolean include09 = false;
        boolean include10 = false;
        boolean include11 = false;
      
        try {
            dateStart = dFormat.parse(dStart);
            dateStop = dFormat.parse(dStop);
            int iOff = 5;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // The loop stops one short of iRow because each row reads storeStart and endPbars of row
        // j+1.
        for (int j = 0; j < iRow-1; j++ ) {
            double aveRate = 0.0;
            double ave5xRate = 0.0;
            int sOff = 10;
            boolean includeit = false;
            if (((storeStart[j].compareTo(dateStart) >= 0) && storeStart[j].compareTo(dateStop) < 0) == true
                    ) {
                long  sSetup = shotSetupStart[j].getTime();
                long  sStore = storeStart[j+1].getTime();
                double dTime = (sSetup - sStore) / (3600*1000.0);
                // The rate runs from the end of the previous store (row j+1) to shot setup of row
                // j, in e10 per hour. For example, startPbars 200 and endPbars[j+1] 20, twelve
                // hours apart, give 15.
                aveRate = (startPbars[j] - endPbars[j+1]) / dTime;
                includeit = true;
                // This reaches ten rows further on. Near the end of the arrays the index fails:
                // the trace is printed and ave5xRate stays 0.0, while the single-store point is
                // still plotted.
                try {
                sStore = storeStart[j+sOff].getTime();
                double dTime2 = (sSetup - sStore) / (3600*1000.0);
                // This is the pbars gained over ten stores, divided by the hours from storeStart
                // of row j+10 to this row's shot setup.
                ave5xRate = (sumStartPbars[j+sOff] - sumStartPbars[j] - (sumEndPbars[j+1] - sumEndPbars[j+1+sOff])) / dTime2;
                } catch (Exception e) { e.printStackTrace(); } 
            }
            // Each fiscal year is the half-open range from 1 October to the next 1 October. The
            // FY02 to FY06 bounds are local; FY07 to FY11 come from the static fields. The empty
            // catch drops any point TimeSeries rejects, such as a second store starting in the
            // same second.
            if (((storeStart[j].compareTo(fy02Start) >= 0) && storeStart[j].compareTo(fy02Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY02Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY02Ave.add(new Second(storeStart[j]), ave5xRate);
                     include02 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy03Start) >= 0) && storeStart[j].compareTo(fy03Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY03Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY03Ave.add(new Second(storeStart[j]), ave5xRate);
                     include03 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy04Start) >= 0) && storeStart[j].compareTo(fy04Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY04Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY04Ave.add(new Second(storeStart[j]), ave5xRate);
                     include04 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy05Start) >= 0) && storeStart[j].compareTo(fy05Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY05Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY05Ave.add(new Second(storeStart[j]), ave5xRate);
                     include05 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy06Start) >= 0) && storeStart[j].compareTo(fy06Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY06Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY06Ave.add(new Second(storeStart[j]), ave5xRate);
                     include06 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy07Start) >= 0) && storeStart[j].compareTo(fy07Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY07Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY07Ave.add(new Second(storeStart[j]), ave5xRate);
                     include07 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy08Start) >= 0) && storeStart[j].compareTo(fy08Stop) < 0) == true
                    && includeit == true) {
                try {
                    seriesFY08Lum.add(new Second(storeStart[j]), aveRate);
                    seriesFY08Ave.add(new Second(storeStart[j]), ave5xRate);
                    include08 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy09Start) >= 0) && storeStart[j].compareTo(fy09Stop) < 0) == true
                    && includeit == true) {
                try {
                    seriesFY09Lum.add(new Second(storeStart[j]), aveRate);
                    seriesFY09Ave.add(new Second(storeStart[j]), ave5xRate);
                    include09 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy10Start) >= 0) && storeStart[j].compareTo(fy10Stop) < 0) == true
                    && includeit == true) {
                try {
                    seriesFY10Lum.add(new Second(storeStart[j]), aveRate);
                    seriesFY10Ave.add(new Second(storeStart[j]), ave5xRate);
                    include10 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy11Start) >= 0) && storeStart[j].compareTo(fy11Stop) < 0) == true
                    && includeit == true) {
                try {
                    seriesFY11Lum.add(new Second(storeStart[j]), aveRate);
                    seriesFY11Ave.add(new Second(storeStart[j]), ave5xRate);
                    include11 = true;
                } catch (Exception e) {
                }
            }
        }
        // FY11 is always series 0, even when it has no points. Older years follow newest first,
        // and only if they have points.
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        if (include10 == true) dataFYLum.addSeries(seriesFY10Lum) ;
        if (include09 == true) dataFYLum.addSeries(seriesFY09Lum) ;
        if (include08 == true) dataFYLum.addSeries(seriesFY08Lum) ;
        if (include07 == true) dataFYLum.addSeries(seriesFY07Lum) ;
        if (include06 == true) dataFYLum.addSeries(seriesFY06Lum) ;
        if (include05 == true) dataFYLum.addSeries(seriesFY05Lum) ;
        if (include04 == true) dataFYLum.addSeries(seriesFY04Lum) ;
        if (include03 == true) dataFYLum.addSeries(seriesFY03Lum) ;
        if (include02 == true) dataFYLum.addSeries(seriesFY02Lum) ;
        TimeSeriesCollection dataFYAve = new TimeSeriesCollection(seriesFY11Ave);
        if (include10 == true) dataFYAve.addSeries(seriesFY10Ave) ;
        if (include09 == true) dataFYAve.addSeries(seriesFY09Ave) ;
        if (include08 == true) dataFYAve.addSeries(seriesFY08Ave) ;
        if (include07 == true) dataFYAve.addSeries(seriesFY07Ave) ;
        if (include06 == true) dataFYAve.addSeries(seriesFY06Ave) ;
        if (include05 == true) dataFYAve.addSeries(seriesFY05Ave) ;
        if (include04 == true) dataFYAve.addSeries(seriesFY04Ave) ;
        if (include03 == true) dataFYAve.addSeries(seriesFY03Ave) ;
        if (include02 == true) dataFYAve.addSeries(seriesFY02Ave) ;
        ValueAxis timeAxis = new DateAxis("  ");
        NumberAxis valueAxis = new NumberAxis("Average Accumulation Rate (e10/hour)");
        XYPlot peakLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        peakLumPlot.setRenderer(new StandardXYItemRenderer(1,
                new StandardXYToolTipGenerator()));
        // Style 3 draws shapes and lines, while the primary renderer's style 1 draws lines only.
        XYItemRenderer rend2 = new StandardXYItemRenderer(3, new StandardXYToolTipGenerator());
        // The bottom of the axis is fixed at zero, so negative rates fall below the visible range.
        valueAxis.setLowerBound(0.0);
        // Paints are set by series position, not by year. FY11 is always series 0, but older years
        // are added only when they have points, so a missing year moves every older year up one
        // slot and onto that slot's colour. For example, with FY10 empty, FY09 becomes series 1
        // and is drawn in fy10color.
        peakLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        peakLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        peakLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        peakLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        peakLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        peakLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        peakLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        peakLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        peakLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        peakLumPlot.getRenderer().setSeriesPaint(9, Color.green);
        // When FY02 has points, series 0 (FY11) is hidden on the primary renderer. Its dataset 1
        // shapes stay visible.
        if (include02 == true) peakLumPlot.getRenderer(0).setSeriesVisible(Boolean.FALSE);

        // This uses the same slot-to-colour map as the primary renderer. dataFYAve is built with
        // the same include flags in the same order, so each year's shapes match the colour of its
        // line.
        rend2.setSeriesPaint(0, fy11color);
        rend2.setSeriesPaint(1, fy10color);
        rend2.setSeriesPaint(2, fy09color);
        rend2.setSeriesPaint(3, fy08color);
        rend2.setSeriesPaint(4, fy07color);
        rend2.setSeriesPaint(5, Color.magenta);
        rend2.setSeriesPaint(6, Color.darkGray);
        rend2.setSeriesPaint(7, Color.red);
        rend2.setSeriesPaint(8, Color.blue);
        rend2.setSeriesPaint(9, Color.green);
        // These series are hidden from the legend so each fiscal year is listed once, from the
        // primary dataset.
        rend2.setSeriesVisibleInLegend(0, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(1, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(2, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(3, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(4, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(5, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(6, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(7, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(8, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(9, Boolean.FALSE);

        peakLumPlot.setDataset(1, dataFYAve);
        peakLumPlot.setRenderer(1, rend2);
        JFreeChart chart = new JFreeChart("Average Pbar Accumulation Rate", JFreeChart.DEFAULT_TITLE_FONT, peakLumPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;            
       } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }        
    }
    
}
