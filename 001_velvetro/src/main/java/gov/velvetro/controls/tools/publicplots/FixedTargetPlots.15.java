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
 * Holds daily proton totals and per-year preset tables for two beam lines, and draws one chart per
 * line. Both chart methods read these arrays as they stand, so nDays and mBnDays must not exceed
 * the lengths of their arrays.
 */
public class FixedTargetPlots {

    /**
     * Counts the entries in daysEntered and protons; only indexes 1 to nDays-1 are ever plotted.
     */
    private int nDays;
    private Date daysEntered[];
    private double protons[];
    private int mBnDays;
    private Date mBdaysEntered[];
    private double mBprotons[];

    // definitions of design and base presets for each year
    private String[][] designDate = new String[nYearsInArrays][53];
    /**
     * Each year row has 53 slots, and the preset loops walk all 53. Slot ilen here pairs with
     * designDate at the same indexes, which holds "MM/dd/yy" strings.
     */
    private double[][] desProtPerHour = new double[nYearsInArrays][53];
    private double[][] baseProtPerHour = new double[nYearsInArrays][53];
    private double[][] baseIntWeekProt = new double[nYearsInArrays][53];
    // MiniBooNE beam line
    private String[][] mBdesignDate = new String[nYearsInArrays][53];
    private double[][] mBdesProtPerHour = new double[nYearsInArrays][53];
    private double[][] mBbaseProtPerHour = new double[nYearsInArrays][53];
    private double[][] mBbaseIntWeekProt = new double[nYearsInArrays][53];

    /**
     * These colors are used only for the actual-data series, for year indexes 2 to 18.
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
     * Writes the same NuMI power chart to every path given. Returns 0 on success, or -1 if a date
     * fails to parse or any image write fails.
     */
    public int createDailyPowerToNuMIChart(String[] imageFilePaths, int yearInTenYearCycle) {
        int errorCode = 0;

        SimpleDateFormat dayHrsFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat weekFormat = new SimpleDateFormat("MM/dd/yy");
        Date axisBegDate;
        Date axisEndDate;

        try {
            // dates for actual data to be plotted depending on which FY
            // (yearInTenYearCycle 0 is FY05, 1 is FY06 ... 18 is FY23)
            axisBegDate = dayHrsFormat.parse("10/01/2004");
            axisEndDate = dayHrsFormat.parse("10/01/2005");
            if (yearInTenYearCycle == 1) {
                axisBegDate = dayHrsFormat.parse("10/01/2005");
                axisEndDate = dayHrsFormat.parse("10/01/2006");
            }
            if (yearInTenYearCycle == 2) {
                axisBegDate = dayHrsFormat.parse("10/01/2006");
                axisEndDate = dayHrsFormat.parse("10/01/2007");
            }
            if (yearInTenYearCycle == 3) {
                axisBegDate = dayHrsFormat.parse("10/01/2007");
                axisEndDate = dayHrsFormat.parse("10/01/2008");
            }
            if (yearInTenYearCycle == 4) {
                axisBegDate = dayHrsFormat.parse("10/01/2008");
                axisEndDate = dayHrsFormat.parse("10/01/2009");
            }
            if (yearInTenYearCycle == 5) {
                axisBegDate = dayHrsFormat.parse("10/01/2009");
                axisEndDate = dayHrsFormat.parse("10/01/2010");
            }
            if (yearInTenYearCycle == 6) {
                axisBegDate = dayHrsFormat.parse("10/01/2010");
                axisEndDate = dayHrsFormat.parse("10/01/2011");
            }
            if (yearInTenYearCycle == 7) {
                axisBegDate = dayHrsFormat.parse("10/01/2011");
                axisEndDate = dayHrsFormat.parse("10/01/2012");
            }
            if (yearInTenYearCycle == 8) {
                axisBegDate = dayHrsFormat.parse("10/01/2012");
                axisEndDate = dayHrsFormat.parse("10/01/2013");
            }
            if (yearInTenYearCycle == 9) {
                axisBegDate = dayHrsFormat.parse("10/01/2013");
                axisEndDate = dayHrsFormat.parse("10/01/2014");
            }
            if (yearInTenYearCycle == 10) {
                axisBegDate = dayHrsFormat.parse("10/01/2014");
                axisEndDate = dayHrsFormat.parse("10/01/2015");
            }
            if (yearInTenYearCycle == 11) {
                axisBegDate = dayHrsFormat.parse("10/01/2015");
                axisEndDate = dayHrsFormat.parse("10/01/2016");
            }
            if (yearInTenYearCycle == 12) {
                axisBegDate = dayHrsFormat.parse("10/01/2016");
                axisEndDate = dayHrsFormat.parse("10/01/2017");
            }
            if (yearInTenYearCycle == 13) {
                axisBegDate = dayHrsFormat.parse("10/01/2017");
                axisEndDate = dayHrsFormat.parse("10/01/2018");
            }
            if (yearInTenYearCycle == 14) {
                axisBegDate = dayHrsFormat.parse("10/01/2018");
                axisEndDate = dayHrsFormat.parse("10/01/2019");
            }
            if (yearInTenYearCycle == 15) {
                axisBegDate = dayHrsFormat.parse("10/01/2019");
                axisEndDate = dayHrsFormat.parse("10/01/2020");
            }
            if (yearInTenYearCycle == 16) {
                axisBegDate = dayHrsFormat.parse("10/01/2020");
                axisEndDate = dayHrsFormat.parse("10/01/2021");
            }
            if (yearInTenYearCycle == 17) {
                axisBegDate = dayHrsFormat.parse("10/01/2021");
                axisEndDate = dayHrsFormat.parse("10/01/2022");
            }
            if (yearInTenYearCycle == 18) {
                axisBegDate = dayHrsFormat.parse("10/01/2022");
                axisEndDate = dayHrsFormat.parse("10/01/2023");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns before any file is written.
            errorCode = -1;
            return errorCode;
        }

        TimeSeries seriesDaily = new TimeSeries("Ave Power (kW) to NuMI", Second.class);
        double protonsToSyst = 0.0;
        // Index 0 is skipped.
        for (int in = 1; in < this.nDays; in++) {
            // The window is half open: the begin date is included and the end date is excluded.
            if (daysEntered[in].compareTo(axisBegDate) >= 0) {
                if (daysEntered[in].compareTo(axisEndDate) < 0) {
                    try {
                        // Converts a daily total to average kW. /86400 gives a rate per second,
                        // and the remaining factors multiply to 19.2. Example: 86400 for a day
                        // gives 1 per second, which plots as 19.2 kW.
                        seriesDaily.add(new Second(daysEntered[in]), (protons[in] / 86400.0) * 1.6e-7 * 120. * .001 *
                                1000000000.0);
                    } catch (Exception e) {
                        // TimeSeries.add throws on a second entry for the same Second, so a
                        // duplicate day is logged and dropped while the loop continues.
                        e.printStackTrace();
                    }
                }
            }
        }

        /* series for the base and design presets, plotted up to one week from now
        */
        int length = baseIntWeekProt[yearInTenYearCycle].length;
        TimeSeries seriesMI_design = new TimeSeries("Design", Second.class);
        TimeSeries seriesMI_base = new TimeSeries("Base", Second.class);
        for (int ilen = 0; ilen < length; ilen++) {
            Date plotPoint;
            try {
                // A null or malformed date string throws, and only that slot is skipped. The
                // two-digit year is resolved by SimpleDateFormat's default century window.
                plotPoint = weekFormat.parse(designDate[yearInTenYearCycle][ilen]);
                Date rightnow = new Date();
                // 7 * 86400000 = 604,800,000 still fits in an int. Past 24 days the int product
                // would overflow before widening, for example 25 days gives 2,160,000,000.
                Date week = new Date(rightnow.getTime() + 7 * 86400000);
                // Presets dated a week or more ahead of now are left out, so the lines stop short
                // of the future.
                if (plotPoint.compareTo(week) < 0) {
                    // Same factor as the daily data, but per hour. Example: 3600 per hour plots as
                    // 19.2 kW.
                    seriesMI_design.add(new Second(plotPoint), (desProtPerHour[yearInTenYearCycle][ilen] / 3600.0) * 1.6e-7 * 120. * .001 * 1000000000.0);
                    seriesMI_base.add(new Second(plotPoint), (baseProtPerHour[yearInTenYearCycle][ilen] / 3600.0) * 1.6e-7 * 120. * .001 * 1000000000.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* Now build the datasets and add the series objects from above.
        * The actual data is plotted on index 0, the design and base presets on index 1.
        */

        TimeSeriesCollection collectionActualData = new TimeSeriesCollection(seriesDaily);
        // Series order fixes the colors: design is series 0 (red) and base is series 1 (blue).
        TimeSeriesCollection collectionMainInjectorDesignBase = new TimeSeriesCollection(seriesMI_design);
        collectionMainInjectorDesignBase.addSeries(seriesMI_base);

        /* Setup the time axis.
        */
        String axisLabel = " ";
        DateAxis timeAxis = new DateAxis(axisLabel);

        /* We have gathered and organized all the data and generated axis.  Now we generate the chart using the data
        * and then generate the png graphics files.
        */
        NumberAxis rangeAxis1 = new NumberAxis("Average Power (kW)");
        // The renderer is left null here and set on the next line.
        XYPlot tempplot1 = new XYPlot(collectionActualData, timeAxis, rangeAxis1, null);

        tempplot1.setRenderer(new org.jfree.chart.renderer.xy.StandardXYItemRenderer(org.jfree.chart.renderer.xy.StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // renderer for the design and base presets
        XYItemRenderer r2 = new org.jfree.chart.renderer.xy.StandardXYItemRenderer(org.jfree.chart.renderer.xy.StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());
        // Dark gray stays for index 0 and any value not matched below; index 1 uses magenta.
        tempplot1.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (yearInTenYearCycle == 1) {
            tempplot1.getRenderer().setSeriesPaint(0, Color.magenta);
        }
        if (yearInTenYearCycle == 2) {
            tempplot1.getRenderer().setSeriesPaint(0, fy07color);
        }
        if (yearInTenYearCycle == 3) {
            tempplot1.getRenderer().setSeriesPaint(0, fy08color);
        }
        if (yearInTenYearCycle == 4) {
            tempplot1.getRenderer().setSeriesPaint(0, fy09color);
        }
        if (yearInTenYearCycle == 5) {
            tempplot1.getRenderer().setSeriesPaint(0, fy10color);
        }

        if (yearInTenYearCycle == 6) {
            tempplot1.getRenderer().setSeriesPaint(0, fy11color);
        }
        if (yearInTenYearCycle == 7) {
            tempplot1.getRenderer().setSeriesPaint(0, fy12color);
        }
        if (yearInTenYearCycle == 8) {
            tempplot1.getRenderer().setSeriesPaint(0, fy13color);
        }
        if (yearInTenYearCycle == 9) {
            tempplot1.getRenderer().setSeriesPaint(0, fy14color);
        }
        if (yearInTenYearCycle == 10) {
            tempplot1.getRenderer().setSeriesPaint(0, fy15color);
        }
        if (yearInTenYearCycle == 11) {
            tempplot1.getRenderer().setSeriesPaint(0, fy16color);
        }
        if (yearInTenYearCycle == 12) {
            tempplot1.getRenderer().setSeriesPaint(0, fy17color);
        }
        if (yearInTenYearCycle == 13) {
            tempplot1.getRenderer().setSeriesPaint(0, fy18color);
        }
        if (yearInTenYearCycle == 14) {
            tempplot1.getRenderer().setSeriesPaint(0, fy19color);
        }
        if (yearInTenYearCycle == 15) {
            tempplot1.getRenderer().setSeriesPaint(0, fy20color);
        }
        if (yearInTenYearCycle == 16) {
            tempplot1.getRenderer().setSeriesPaint(0, fy21color);
        }
        if (yearInTenYearCycle == 17) {
            tempplot1.getRenderer().setSeriesPaint(0, fy22color);
        }
        if (yearInTenYearCycle == 18) {
            tempplot1.getRenderer().setSeriesPaint(0, fy23color);
        }
        r2.setSeriesPaint(0, Color.red);
        r2.setSeriesPaint(1, Color.blue);

        // Dataset 1 has no axis of its own, so the presets share the time axis and the kW axis of
        // the actual data.
        tempplot1.setDataset(1, collectionMainInjectorDesignBase);
        tempplot1.setRenderer(1, r2);

        // The final true turns on the legend, which lists the actual, design and base series.
        JFreeChart tempBigChart = new JFreeChart("Average Power to NuMI", JFreeChart.DEFAULT_TITLE_FONT, tempplot1, true);

        try {
            // A failure on one path stops the remaining paths, but files already written stay. An
            // empty array writes nothing and returns 0. A null array is caught here and returns
            // -1.
            for (int ii = 0; ii < imageFilePaths.length; ii++) {
                File imageFile = new File(imageFilePaths[ii]);
                // try-with-resources closes the stream even when the PNG write throws.
                try (FileOutputStream imageOut = new FileOutputStream(imageFile)) {
                    // Every copy is 600 by 400 pixels.
                    ChartUtilities.writeChartAsPNG(imageOut, tempBigChart, 600, 400);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
        }
        return errorCode;
    }


    /* set up the begin and end dates for the actual data to be plotted.  The design and base
     * presets are taken care of in the generation of the chart
     */
    public int createFY05DailyBeamToMBoonChart(String[] imageFilePaths, int yearInTenYearCycle) {
        // Same flow as the NuMI chart, with the mB arrays and protons per hour instead of power.
        // Returns 0, or -1 on a date-parse or write failure.
        int errorCode = 0;

        SimpleDateFormat dayHrsFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat weekFormat = new SimpleDateFormat("MM/dd/yy");
        Date axisBegDate;
        Date axisEndDate;
        try {
            // dates for actual data to be plotted depending on which FY
            // (yearInTenYearCycle 0 is FY05, 1 is FY06 ... 18 is FY23)
            axisBegDate = dayHrsFormat.parse("10/01/2004");
            // Any yearInTenYearCycle other than 1 to 18 keeps the FY05 window.
            axisEndDate = dayHrsFormat.parse("10/01/2005");

            if (yearInTenYearCycle == 1) {
                axisBegDate = dayHrsFormat.parse("10/01/2005");
                axisEndDate = dayHrsFormat.parse("10/01/2006");
            }
            if (yearInTenYearCycle == 2) {
                axisBegDate = dayHrsFormat.parse("10/01/2006");
                axisEndDate = dayHrsFormat.parse("10/01/2007");
            }
            if (yearInTenYearCycle == 3) {
                axisBegDate = dayHrsFormat.parse("10/01/2007");
                axisEndDate = dayHrsFormat.parse("10/01/2008");
            }
            if (yearInTenYearCycle == 4) {
                axisBegDate = dayHrsFormat.parse("10/01/2008");
                axisEndDate = dayHrsFormat.parse("10/01/2009");
            }
            if (yearInTenYearCycle == 5) {
                axisBegDate = dayHrsFormat.parse("10/01/2009");
                axisEndDate = dayHrsFormat.parse("10/01/2010");
            }
            if (yearInTenYearCycle == 6) {
                axisBegDate = dayHrsFormat.parse("10/01/2010");
                axisEndDate = dayHrsFormat.parse("10/01/2011");
            }
            if (yearInTenYearCycle == 7) {
                axisBegDate = dayHrsFormat.parse("10/01/2011");
                axisEndDate = dayHrsFormat.parse("10/01/2012");
            }
            if (yearInTenYearCycle == 8) {
                axisBegDate = dayHrsFormat.parse("10/01/2012");
                axisEndDate = dayHrsFormat.parse("10/01/2013");
            }
            if (yearInTenYearCycle == 9) {
                axisBegDate = dayHrsFormat.parse("10/01/2013");
                axisEndDate = dayHrsFormat.parse("10/01/2014");
            }
            if (yearInTenYearCycle == 10) {
                axisBegDate = dayHrsFormat.parse("10/01/2014");
                axisEndDate = dayHrsFormat.parse("10/01/2015");
            }
            if (yearInTenYearCycle == 11) {
                axisBegDate = dayHrsFormat.parse("10/01/2015");
                axisEndDate = dayHrsFormat.parse("10/01/2016");
            }
            if (yearInTenYearCycle == 12) {
                axisBegDate = dayHrsFormat.parse("10/01/2016");
                axisEndDate = dayHrsFormat.parse("10/01/2017");
            }
            if (yearInTenYearCycle == 13) {
                axisBegDate = dayHrsFormat.parse("10/01/2017");
                axisEndDate = dayHrsFormat.parse("10/01/2018");
            }
            if (yearInTenYearCycle == 14) {
                axisBegDate = dayHrsFormat.parse("10/01/2018");
                axisEndDate = dayHrsFormat.parse("10/01/2019");
            }
            if (yearInTenYearCycle == 15) {
                axisBegDate = dayHrsFormat.parse("10/01/2019");
                axisEndDate = dayHrsFormat.parse("10/01/2020");
            }
            if (yearInTenYearCycle == 16) {
                axisBegDate = dayHrsFormat.parse("10/01/2020");
                axisEndDate = dayHrsFormat.parse("10/01/2021");
            }
            if (yearInTenYearCycle == 17) {
                axisBegDate = dayHrsFormat.parse("10/01/2021");
                axisEndDate = dayHrsFormat.parse("10/01/2022");
            }
            if (yearInTenYearCycle == 18) {
                axisBegDate = dayHrsFormat.parse("10/01/2022");
                axisEndDate = dayHrsFormat.parse("10/01/2023");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns before any file is written.
            errorCode = -1;
            return errorCode;
        }

        TimeSeries seriesDaily =
                new TimeSeries("Protons/hour to Booster Neutrino Beam", Second.class);
        double protonsToSyst = 0.0;
        // Index 0 is skipped and only indexes below mBnDays are read, within the half-open date
        // window.
        for (int in = 1; in < this.mBnDays; in++) {
            if (mBdaysEntered[in].compareTo(axisBegDate) >= 0) {
                if (mBdaysEntered[in].compareTo(axisEndDate) < 0) {
                    try {
                        seriesDaily.add(new Second(mBdaysEntered[in]),
                                (mBprotons[in] / 1000.0) / 24.0);
                    } catch (Exception e) {
                        // A duplicate Second makes add throw; that day is logged and dropped.
                        e.printStackTrace();
                    }
                }
            }
        }

		/* series for the base and design presets, plotted up to one week from now */
        int length = mBbaseIntWeekProt[yearInTenYearCycle].length;
        TimeSeries seriesMI_design = new TimeSeries("Design", Second.class);
        TimeSeries seriesMI_base = new TimeSeries("Base", Second.class);
        for (int ilen = 0; ilen < length; ilen++) {
            Date plotPoint;
            try {
                // A null or malformed string skips only that slot.
                plotPoint = weekFormat.parse(mBdesignDate[yearInTenYearCycle][ilen]);
                Date rightnow = new Date();
                // 604,800,000 ms still fits in an int.
                Date week = new Date(rightnow.getTime() + 7 * 86400000);
                if (plotPoint.compareTo(week) < 0) {
                    // Preset values are already per hour, so they are only divided by 1000 to
                    // match the daily series.
                    seriesMI_design.add(new Second(plotPoint), mBdesProtPerHour[yearInTenYearCycle][ilen] / 1000.0);
                    seriesMI_base.add(new Second(plotPoint), mBbaseProtPerHour[yearInTenYearCycle][ilen] / 1000.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* Now build the datasets and add the series objects from above.
        * The actual data is plotted on index 0, the design and base presets on index 1.
        */


        TimeSeriesCollection collectionActualData = new TimeSeriesCollection(seriesDaily);
        TimeSeriesCollection collectionMainInjectorDesignBase = new TimeSeriesCollection(seriesMI_design);
        collectionMainInjectorDesignBase.addSeries(seriesMI_base);

        /* Setup the time axis.
        */
        String axisLabel = " ";
        DateAxis timeAxis = new DateAxis(axisLabel);

        /* We have gathered and organized all the data and generated axis.  Now we generate the chart using the data
        * and then generate the png graphics files.
        */
        NumberAxis rangeAxis1 = new NumberAxis("Protons Per Hour (1e15)");
        XYPlot tempplot1 = new XYPlot(collectionActualData, timeAxis, rangeAxis1, null);

        tempplot1.setRenderer(new org.jfree.chart.renderer.xy.StandardXYItemRenderer(org.jfree.chart.renderer.xy.StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        XYItemRenderer r2 = new org.jfree.chart.renderer.xy.StandardXYItemRenderer(org.jfree.chart.renderer.xy.StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

        // Dark gray stays for index 0 and any unmatched value.
        tempplot1.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (yearInTenYearCycle == 1) {
            tempplot1.getRenderer().setSeriesPaint(0, Color.magenta);
        }
        if (yearInTenYearCycle == 2) {
            tempplot1.getRenderer().setSeriesPaint(0, fy07color);
        }
        if (yearInTenYearCycle == 3) {
            tempplot1.getRenderer().setSeriesPaint(0, fy08color);
        }
        if (yearInTenYearCycle == 4) {
            tempplot1.getRenderer().setSeriesPaint(0, fy09color);
        }
        if (yearInTenYearCycle == 5) {
            tempplot1.getRenderer().setSeriesPaint(0, fy10color);
        }

        if (yearInTenYearCycle == 6) {
            tempplot1.getRenderer().setSeriesPaint(0, fy11color);
        }
        if (yearInTenYearCycle == 7) {
            tempplot1.getRenderer().setSeriesPaint(0, fy12color);
        }
        if (yearInTenYearCycle == 8) {
            tempplot1.getRenderer().setSeriesPaint(0, fy13color);
        }
        if (yearInTenYearCycle == 9) {
            tempplot1.getRenderer().setSeriesPaint(0, fy14color);
        }
        if (yearInTenYearCycle == 10) {
            tempplot1.getRenderer().setSeriesPaint(0, fy15color);
        }
        if (yearInTenYearCycle == 11) {
            tempplot1.getRenderer().setSeriesPaint(0, fy16color);
        }
        if (yearInTenYearCycle == 12) {
            tempplot1.getRenderer().setSeriesPaint(0, fy17color);
        }
        if (yearInTenYearCycle == 13) {
            tempplot1.getRenderer().setSeriesPaint(0, fy18color);
        }
        if (yearInTenYearCycle == 14) {
            tempplot1.getRenderer().setSeriesPaint(0, fy19color);
        }
        if (yearInTenYearCycle == 15) {
            tempplot1.getRenderer().setSeriesPaint(0, fy20color);
        }
        if (yearInTenYearCycle == 16) {
            tempplot1.getRenderer().setSeriesPaint(0, fy21color);
        }
        if (yearInTenYearCycle == 17) {
            tempplot1.getRenderer().setSeriesPaint(0, fy22color);
        }
        if (yearInTenYearCycle == 18) {
            tempplot1.getRenderer().setSeriesPaint(0, fy23color);
        }


        r2.setSeriesPaint(0, Color.red);
        r2.setSeriesPaint(1, Color.blue);
        // The presets share the protons-per-hour axis of the actual data.
        tempplot1.setDataset(1, collectionMainInjectorDesignBase);
        tempplot1.setRenderer(1, r2);
        JFreeChart tempBigChart = new JFreeChart("Average Protons/Hour to Booster Neutrino Beam",
                JFreeChart.DEFAULT_TITLE_FONT, tempplot1, true);

        try {
            // One failing path stops the rest and returns -1; files already written remain.
            for (int ii = 0; ii < imageFilePaths.length; ii++) {
                File imageFile = new File(imageFilePaths[ii]);
                try (FileOutputStream imageOut = new FileOutputStream(imageFile)) {
                    ChartUtilities.writeChartAsPNG(imageOut, tempBigChart, 600, 400);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
        }
        return errorCode;
    }



}
