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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Chart builder over per-store arrays that share one row index. Rows 0..iRow-1 are plotted, and
 * row 0 is shown in the title as the most recent store. The static row counters and fiscal-year
 * bounds are shared by every instance. The fy07 to fy11 bounds start as null and must be set
 * before either chart method runs, or the first compareTo against them throws
 * NullPointerException.
 */
public class AEMPlots  {
    private static int nRows, iRow;
    private Date[] storeStart;
    private Date[] storeEnd;
    private double [] avePeakLum;
    private double [] startPbars;
    private double[] sumIntLum;
    private double [] sumStoreHours;
    private int [] goodData;
    private Color fy07color = new Color(150, 75, 75);         // dark red
    private static Date fy07Start = null;
    private static Date fy07Stop = null;
    private Color fy08color = new Color(230, 150, 15);        // dark orange
    private static Date fy08Start = null;
    private static Date fy08Stop = null;
    private Color fy09color = new Color(126, 0, 252);         // dark violet
    private static Date fy09Start = null;
    private static Date fy09Stop = null;
    private Color fy10color = new Color(128, 0, 0);           // maroon
    private static Date fy10Start = null;
    private static Date fy10Stop = null;
    private Color fy11color = new Color(102, 102, 102);       // dark  gray
    private static Date fy11Start = null;
    private static Date fy11Stop = null;
    private String[] designDate11;
    private double[] desPeakLum11;
    private double[] desIntWeekLum11;
    private double[] baseIntWeekLum11;

    //
    // create a time plot of available Pbars by fiscal year
    //
    //
    public int createAvailablePbarsChart(String[] fileName) {
        // Parsed in the default time zone, so the fiscal-year bounds are local midnights.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
        Date fy02Start, fy02Stop;
        Date fy03Start, fy03Stop;
        Date fy05Start, fy05Stop, fy04Start, fy04Stop;
        Date fy06Start, fy06Stop;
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
        } catch (Exception e) { //Catches ParseException
            e.printStackTrace();
            return -1;
        }
        // Assign timeserie values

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

        // Walks from the highest row down, so points are added in reverse row order.
        for (int j = iRow - 1; j > -1; j--) {
            // Each year is half-open, with start inclusive and stop exclusive, so a store starting
            // exactly at midnight on October 1 falls in the new year.
            if (storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        // TimeSeries keyed by Second rejects a second point in the same second.
                        // The exception is swallowed, and the later duplicate is dropped.
                        seriesFY02Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY03Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY04Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY05Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY06Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY07Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY08Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY09Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY10Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY11Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        //
        //  find the maximum and the most recent available Pbars to display in the title

        double maxPbars = 0.0;
        // Taken without a NaN check. A NaN here is printed as DecimalFormat's NaN symbol, and an
        // empty array throws.
        double mostRecentPbars = startPbars[0];
        // maxPbars starts at 0.0, so if every value is NaN or negative the title shows .0
        for (int j = iRow - 1; j > -1; j--) {
            if (!Double.isNaN(startPbars[j])) {
                if (startPbars[j] > maxPbars) {
                    maxPbars = startPbars[j];
                }
            }
        }

        //
        //   Create the TimeSeriesCollection of the various Fiscal Year data
        final TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);


        // Insertion order fixes the series indices used by setSeriesPaint below: FY11 is 0 and
        // FY02 is 9. Reordering these calls recolours the years.
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        dataFYLum.addSeries(seriesFY02Lum);

        //
        // Create the time plot with dates and available Pbars
        //

        final DateAxis timeAxis = new DateAxis(" ");
        final NumberAxis valueAxis = new NumberAxis("Available Pbars (e10)");

        // The null renderer is replaced on the next line.
        final XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);

        // Shapes only. Points are not joined.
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

        // One decimal place: 123.456 prints as 123.5, and 0.0 prints as .0 because no integer
        // digit is required.
        final DecimalFormat df2 = new DecimalFormat("####.0;-####.0");
        String title = "Pbars available to the Collider  Max: " + df2.format(maxPbars) + " Most Recent:  " +
                df2.format(mostRecentPbars);

        final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            // Writes the same 600x400 PNG to every name. The first failure returns -1, and files
            // after it are not written.
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        // 0 on success, -1 if the bound parsing or any file write failed.
        return 0;

    }


    //
    // create a weekly integrated luminosity history plot over fiscal years
    //
    //
        public int createFYIntLuminosityPerWeekChart(String[] fileName) {
            SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
            Date dDate;
            Date fy02Start, fy02Stop;
            Date fy03Start, fy03Stop;
            Date fy05Start, fy05Stop, fy04Start, fy04Stop;
            Date fy06Start, fy06Stop;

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
            } catch (Exception e) { //Catches ParseException
                e.printStackTrace();
                return -1;
            }
    // Assign timeserie values

            XYSeries seriesFY11Lum = new XYSeries("Fiscal Year 11 ");
            XYSeries seriesFY10Lum = new XYSeries("Fiscal Year 10 ");
            XYSeries seriesFY09Lum = new XYSeries("Fiscal Year 09 ");
            XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
            XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
            XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");
            XYSeries seriesFY05Lum = new XYSeries("Fiscal Year 05 ");
            XYSeries seriesFY04Lum = new XYSeries("Fiscal Year 04 ");
            XYSeries seriesFY03Lum = new XYSeries("Fiscal Year 03 ");
            XYSeries seriesFY02Lum = new XYSeries("Fiscal Year 02 ");

            // Sized by nRows but filled up to iRow, so iRow must not exceed nRows.
            double[] lumperHour = new double[nRows];
            double[] lumperWeek = new double[nRows];
            double[] storeHoursperWeek = new double[nRows];

            double sEnd1, sEnd2, dTime, Fy11Days, days5stores;
            int iOff = 5;    // use the difference from 5 stores to remove spikes
            //
            // find the luminosity per hour between the stores.
            // use the 5 store difference to remove the spikes
            //
            for (int j = 0; j < iRow; j++) {
                // The lookahead reads rows up to iRow-1+iOff, so goodData, sumIntLum,
                // sumStoreHours, storeEnd and storeStart need at least iRow+5 entries. Equal
                // store-hour sums five rows apart divide by zero and give an infinite or NaN rate.
                // Rows failing this check keep 0.0 in lumperWeek and are still plotted below,
                // because that filter tests avePeakLum.
                if (goodData[j] == 1 && goodData[j + iOff] == 1) {
                    lumperHour[j] = (sumIntLum[j] - sumIntLum[j + iOff]) / (sumStoreHours[j] - sumStoreHours[j + iOff]);
                    //
                    //  Find the store hours per week by finding the difference in days between
                    //  store end and start iOff stores apart and finding the store hours for that interval
                    //
                    sEnd1 = storeEnd[j].getTime();
                    // The interval runs from the start of store j+iOff-1 to the end of store j,
                    // covering the five stores j..j+4 whose hours the difference spans.
                    sEnd2 = storeStart[j + iOff - 1].getTime();
                    // 86400000 ms per day. For example, 60 store hours over a 3.5-day span gives
                    // 60 / 3.5 * 7 = 120 hours per week. With 2000 per hour, lumperWeek is 2000 *
                    // 120 / 1000 = 240.
                    days5stores = (sEnd1 - sEnd2) / 86400000.;
                    storeHoursperWeek[j] = -(sumStoreHours[j] - sumStoreHours[j + iOff]) / (days5stores) * 7.;
                    lumperWeek[j] = lumperHour[j] * storeHoursperWeek[j] / 1000.;
                }
            }
            //
            //   add the weekly luminosity against days into each fiscal year
            //
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0) {
                    // Rows are selected by avePeakLum, not by whether lumperWeek was computed.
                    if (!Double.isNaN(avePeakLum[j])) {
                        // The x value is days since that year's October 1. A store starting at
                        // local midnight on 01/01/2004 gives 92. Where daylight saving applies,
                        // the hour shift adds a fraction of a day.
                        dTime = storeStart[j].getTime() - fy04Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY04Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy03Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY03Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy02Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY02Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy05Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY05Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy06Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY06Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy07Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY07Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy08Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY08Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy09Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY09Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy10Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY10Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy11Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY11Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            //
            //
            //   FY11 design and base estimates on weekly basis
            //
            //  find the incremental value of design projections from the integrated sums
            int nDesign = desPeakLum11.length;
            double[] desLum = new double[nDesign];
            double[] desInvestLum = new double[nDesign];
            double[] baseLum = new double[nDesign];
            double[] baseInvestLum = new double[nDesign];

                         //
            //  find the difference for all week projections for incremental number (total-previous total)
            //
            desLum[0] = desIntWeekLum11[0];
            baseLum[0] = baseIntWeekLum11[0];
            for (int i = 1; i < nDesign; i++) {
                desLum[i] = desIntWeekLum11[i] - desIntWeekLum11[i - 1];
                baseLum[i] = baseIntWeekLum11[i] - baseIntWeekLum11[i - 1];
            }
            XYSeries seriesDesignLum = new XYSeries("Design");
            XYSeries seriesBaseLum = new XYSeries("Base");

            for (int i = 0; i < nDesign; i++) {
                try {
                    // "yy" resolves the century to within 80 years before and 20 years after the
                    // time the format object was created. A date that fails to parse prints a
                    // trace, and only that week is skipped.
                    dDate = dFormat2.parse(designDate11[i]);
                    Date today = new Date();
                    // Design dates are measured from the FY11 start so they overlay every year on
                    // the same days-since-October-1 axis.
                    dTime = dDate.getTime() - fy11Start.getTime();
                    Fy11Days = dTime / 86400000.;

                    seriesDesignLum.add(Fy11Days, desLum[i]);
                    seriesBaseLum.add(Fy11Days, baseLum[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //
            //   Create the XYSeriesCollection of the various Fiscal Year data and of the design and base data
            final XYSeriesCollection dataFYLum = new XYSeriesCollection(seriesFY11Lum);
            // Same order as the paints below. FY11 is index 0 of dataset 0.
            dataFYLum.addSeries(seriesFY10Lum);
            dataFYLum.addSeries(seriesFY09Lum);
            dataFYLum.addSeries(seriesFY08Lum);
            dataFYLum.addSeries(seriesFY07Lum);
            dataFYLum.addSeries(seriesFY06Lum);
            dataFYLum.addSeries(seriesFY05Lum);
            dataFYLum.addSeries(seriesFY04Lum);
            dataFYLum.addSeries(seriesFY03Lum);
            dataFYLum.addSeries(seriesFY02Lum);

            final XYSeriesCollection desFYLum = new XYSeriesCollection(seriesDesignLum);
            desFYLum.addSeries(seriesBaseLum);

            //
            // Create the plot with days, weekly integrated luminosity and the design and base data
            //
            final ValueAxis timeAxis = new NumberAxis("Days since October 1 ");
            final NumberAxis valueAxis = new NumberAxis("Weekly Integrated Luminosity (1/pb)");

            final XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);

            intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
            // Lines only, for the design and base curves.
            XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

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
            rend2.setSeriesPaint(0, Color.red);
            rend2.setSeriesPaint(1, Color.blue);

            // Dataset 1 has its own renderer, so its series 0 and 1 are coloured by rend2 and not
            // by the fiscal-year paints of dataset 0.
            intLumPlot.setDataset(1, desFYLum);
            intLumPlot.setRenderer(1, rend2);

            final JFreeChart chart = new JFreeChart("Weekly Integrated Luminosity (1/pb)",
                    JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);


            try {

                for (int i = 0; i < fileName.length; i++) {
                    File file = new File(fileName[i]);
                    FileOutputStream fos = new FileOutputStream(file);
                    ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
            // 0 on success, -1 if the bound parsing or any file write failed. A bad design date
            // does not change the result.
            return 0;

        }


}
