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
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds integrated luminosity charts for the fiscal years and writes them
 * out as PNG files.
 */
public class AEMPlots {

    /**
     * nRows sets the length of the work arrays in each chart method, and iRow bounds the loops
     * over stores.
     */
    private static int	nRows;
    private static int  iRow;

    private Date [] storeStart;
    private Date [] storeEnd;

    private double [] storeAveLum;
    private double [] sumIntLum;
    private double [] sumStoreHours;
    private int    [] goodData;

    private static SimpleDateFormat dFormat;

    private Color fy07color = new Color(150,75,75);
    private static Date fy07Start = null;
    private static Date fy07Stop = null;

    private Color fy08color = new Color(230,150,15);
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
     * Returns 0 on success and -1 when date parsing or file writing fails.
     */
    public int createIntLuminosityInYearChart(String [] fileName) {

        // This local shadows the static dFormat, so this method works even when the static field
        // is unset.
        final SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yy");

        // Arrays are sized by nRows while loops run to iRow, so iRow must not exceed nRows.
        double [] lumLastYear = new double[nRows];

        Date fy02Start = null;
        Date fy02Stop = null;
        Date fy03Start = null;
        Date fy03Stop = null;
        Date fy04Start = null;
        Date fy04Stop = null;
        Date fy05Start = null;
        Date fy05Stop = null;
        Date fy06Start = null;
        Date fy06Stop = null;


        try {
            // The dates are parsed in the default time zone, so each boundary is local midnight. A
            // parse failure makes the method return -1 before any chart is built.
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop  = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop  = dFormat.parse("10/01/2005");
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop  = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("10/01/2002");
            fy03Stop  = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop  = dFormat.parse("10/01/2002");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // The trailing spaces in the names are part of the legend text. They also keep each key
        // distinct inside the collection.
        TimeSeries seriesFY11Lum   = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Lum   = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Lum   = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Lum   = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Lum   = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Lum   = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Lum   = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Lum   = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Lum   = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Lum   = new TimeSeries("Fiscal Year 02", Second.class);

        // For each store, sum the luminosity of the stores within the preceding 365 days
        for (int i = 0; i < iRow; i++) {

            long storeTime = storeStart[i].getTime();
            // The product is built in two steps because 60*60*24*365*1000 in int arithmetic would
            // overflow; 31,536,000 fits in an int, and multiplying the long by 1000 gives
            // 31,536,000,000 ms. A leap year is not counted.
            long yearAgo   = 60*60*24*365;
            yearAgo = yearAgo * 1000;
            long oneYearTime = storeTime - yearAgo;


            Date oneYearAgo = new Date (oneYearTime );

            lumLastYear[i] = 0.0;
            // Higher indices hold earlier stores. The loop scans toward older stores and stops at
            // the first store that began before the one-year mark. If no such store exists,
            // lumLastYear[i] stays 0.
            for (int j = i + 1;  j < iRow; j++) {
                if(storeStart[j].before(oneYearAgo)) {
                        // This is the difference of running sums, divided by 1000 to match the
                        // 1/pb axis. sumIntLum is read at j+1, which requires at least j+2
                        // entries.
                        lumLastYear[i] = (sumIntLum[j+1] - sumIntLum[i])/1000.;
                        // Setting j to iRow ends the scan after the first match.
                        j = iRow;
                }

            }

        }

        // Fill the 10 series with the data
        for (int j = iRow-1; j > -1; j--) {
            // Each fiscal year is the half-open range [Oct 1, next Oct 1). Stores with a NaN
            // average luminosity are left out. Iterating from iRow-1 down to 0 adds points oldest
            // first.
            if((storeStart[j].compareTo(fy02Start) >= 0) && (storeStart[j].compareTo(fy02Stop) < 0)
                     &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                // TimeSeries.add throws when a second store starts in the same second. The empty
                // catch drops that duplicate and keeps the first one added.
                seriesFY02Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy03Start) >= 0) && (storeStart[j].compareTo(fy03Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY03Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy04Start) >= 0) && (storeStart[j].compareTo(fy04Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY04Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy05Start) >= 0) && (storeStart[j].compareTo(fy05Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY05Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy06Start) >= 0) && (storeStart[j].compareTo(fy06Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY06Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            // fy07Start through fy11Stop are static and must be set before this call.
            // Date.compareTo with a null argument throws NullPointerException, and that exception
            // is not caught here.
            if((storeStart[j].compareTo(fy07Start) >= 0) && (storeStart[j].compareTo(fy07Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY07Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy08Start) >= 0) && (storeStart[j].compareTo(fy08Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY08Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy09Start) >= 0) && (storeStart[j].compareTo(fy09Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j]))) {
                try {
                seriesFY09Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy10Start) >= 0) && (storeStart[j].compareTo(fy10Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY10Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy11Start) >= 0) && (storeStart[j].compareTo(fy11Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY11Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }


        // Add the 10 series dataset  together with the plot to the chart
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        // Series index follows insertion order: FY11 is index 0 and FY02 is index 9.
        // setSeriesPaint below colors by index, so the two lists must stay in the same order.
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        dataFYLum.addSeries(seriesFY02Lum);

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Integrated Luminosity in a Year(1/pb)");

        // The renderer is passed as null and set on the next line, so no default renderer is used.
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis,null);
        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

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

        JFreeChart chart = new JFreeChart("Integrated Luminosity in Previous Year", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            // Every name receives the same 600x400 PNG. On any failure the method returns -1, and
            // files written before the failure remain on disk.
            for (int i = 0; i < fileName.length; i++) {
            File file = new File(fileName[i]);
            FileOutputStream fos = new FileOutputStream(file);
            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }


    /**
     * The weekly figure for each store averages five consecutive stores and projects them to seven
     * days. Returns 0 on success and -1 on failure.
     */
    public int createIntLuminosityPerWeekChart(String [] fileName) {

        final SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yy");

        Date fy02Start = null;
        Date fy02Stop = null;
        Date fy03Start = null;
        Date fy03Stop = null;
        Date fy04Start = null;
        Date fy04Stop = null;
        Date fy05Start = null;
        Date fy05Stop = null;
        Date fy06Start = null;
        Date fy06Stop = null;


        try {
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop  = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop  = dFormat.parse("10/01/2005");
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop  = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("10/01/2002");
            fy03Stop  = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop  = dFormat.parse("10/01/2002");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFY11Lum   = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Lum   = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Lum   = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Lum   = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Lum   = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Lum   = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Lum   = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Lum   = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Lum   = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Lum   = new TimeSeries("Fiscal Year 02", Second.class);

        double[] lumperHour = new double[nRows];
        double[] lumperWeek = new double[nRows];
        double[] storeHoursperWeek = new double[nRows];


        // Weekly rates averaged over the last 5 stores
        int iOff = 5;
        for (int j = 0;  j < iRow; j++) {

            // This reads five entries past j, so goodData, sumIntLum, sumStoreHours and storeStart
            // must hold at least iRow + 5 entries. A point is computed only when both ends of the
            // five-store window are flagged 1; otherwise it stays 0.
            if(goodData[j] == 1 && goodData[j+iOff] == 1) {

                // This is the luminosity per store hour over stores j..j+4. Both differences have
                // the same sign, so the ratio is positive. If the hours difference is zero, the
                // double division yields NaN or Infinity rather than throwing.
                lumperHour[j]  = (sumIntLum[j]   - sumIntLum[j+iOff])/(sumStoreHours[j] - sumStoreHours[j+iOff]);

                long sEnd1 = storeEnd[j].getTime();
                // The span runs from the start of store j+4 to the end of store j, so it covers
                // all five stores.
                long sEnd2 = storeStart[j+iOff-1].getTime();

                // Milliseconds are converted to days. For example, 302,400,000 ms gives 3.5 days.
                double days5stores = ((double) (sEnd1 - sEnd2))/86400000.;

                // The negation makes the hours positive only when the running sums grow with the
                // index. For example, 60 hours over 3.5 days gives 17.14 hours per day, and line
                // 345 turns that into 120 per week.
                storeHoursperWeek[j] =  -(sumStoreHours[j] - sumStoreHours[j+iOff])/days5stores;                 

                storeHoursperWeek[j] =  storeHoursperWeek[j]*7.;

                // The rate times the weekly hours gives luminosity per week. For example, 2.5 per
                // hour times 120 hours is 300, and dividing by 1000 gives 0.3 on the 1/pb axis.
                lumperWeek[j]  = lumperHour[j]*storeHoursperWeek[j]/1000.;
            }

        }

        // Fill the 10 series with the data
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy02Start) >= 0) && (storeStart[j].compareTo(fy02Stop) < 0)
                     &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY02Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy03Start) >= 0) && (storeStart[j].compareTo(fy03Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY03Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy04Start) >= 0) && (storeStart[j].compareTo(fy04Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY04Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy05Start) >= 0) && (storeStart[j].compareTo(fy05Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY05Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy06Start) >= 0) && (storeStart[j].compareTo(fy06Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY06Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy07Start) >= 0) && (storeStart[j].compareTo(fy07Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY07Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy08Start) >= 0) && (storeStart[j].compareTo(fy08Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY08Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy09Start) >= 0) && (storeStart[j].compareTo(fy09Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j]))) {
                try {
                seriesFY09Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy10Start) >= 0) && (storeStart[j].compareTo(fy10Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY10Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy11Start) >= 0) && (storeStart[j].compareTo(fy11Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY11Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }


        // Add the 10 series dataset  together with the plot to the chart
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

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis,null);
        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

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

        JFreeChart chart = new JFreeChart("5x Average Integrated Luminosity per Week", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            for (int i = 0; i < fileName.length; i++) {
            File file = new File(fileName[i]);
            FileOutputStream fos = new FileOutputStream(file);
            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }


    /**
     * dStart and dStop must match the static dFormat pattern. Returns 0 on success and -1 on
     * failure.
     */
    public int createIntegratedLuminosityAndStoreHoursPerWeekChart(String [] fileName, String dStart, String dStop ) {

        TimeSeries seriesIntLum   = new TimeSeries("Integrated Luminosity (1/pb) per week", Second.class);
        TimeSeries seriesStoreHours   = new TimeSeries("Store Hours per week", Second.class);

        double[] lumperHour = new double[nRows];
        double[] lumperWeek = new double[nRows];
        double[] storeHoursperWeek = new double[nRows];

        Date dateStart = new Date();
        Date dateStop  = new Date();


        try {
            // This uses the static dFormat, not a local. If it is null, the resulting
            // NullPointerException is caught and the method returns -1.
            dateStart = dFormat.parse(dStart);
            dateStop  = dFormat.parse(dStop);
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // Weekly rates averaged over the last 5 stores, within the requested dates
        int iOff = 5;
        for (int j = 0;  j < iRow; j++) {

            // The requested window is [dStart, dStop). Stores outside it, or without valid data at
            // both ends, add no point.
            if((storeStart[j].compareTo(dateStart) >= 0) && (storeStart[j].compareTo(dateStop) < 0) ) {
                if(goodData[j] == 1 && goodData[j+iOff] == 1) {

                    lumperHour[j]  = (sumIntLum[j]   - sumIntLum[j+iOff])/(sumStoreHours[j] - sumStoreHours[j+iOff]);

                    long sEnd1 = storeEnd[j].getTime();
                    long sEnd2 = storeStart[j+iOff-1].getTime();

                    double days5stores = ((double) (sEnd1 - sEnd2))/86400000.;

                    storeHoursperWeek[j] =  -(sumStoreHours[j] - sumStoreHours[j+iOff])/days5stores;

                    storeHoursperWeek[j] =  storeHoursperWeek[j]*7.;

                    // Unlike the other weekly chart, lumperWeek is kept in the unscaled unit here.
                    // The division by 1000 happens only when the point is added.
                    lumperWeek[j]  = lumperHour[j]*storeHoursperWeek[j];

                    seriesIntLum.add(new Second(storeStart[j]), lumperWeek[j]/1000.);
                    seriesStoreHours.add(new Second(storeStart[j]), storeHoursperWeek[j]);
                }

            }

        }


        TimeSeriesCollection dataIntLum = new TimeSeriesCollection(seriesIntLum);

        TimeSeriesCollection dataStoreHours = new TimeSeriesCollection(seriesStoreHours);



        ValueAxis timeAxis = new DateAxis("  ");
        NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb) per week");
        NumberAxis value2Axis = new NumberAxis("Store Hours per week");


        XYPlot intLumPlot = new XYPlot(dataIntLum, timeAxis, valueAxis,null);

        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator() );

        // The store hours dataset is index 1, drawn with its own renderer and mapped to the second
        // range axis. This keeps the hours from sharing a scale with luminosity.
        intLumPlot.setRangeAxis(1, value2Axis);
        intLumPlot.setDataset(1, dataStoreHours);
        intLumPlot.setRenderer(1, rend2);
        intLumPlot.mapDatasetToRangeAxis(1, 1);


        JFreeChart chart = new JFreeChart("Integrated Luminosity and Store Hours per week", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }

}
