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
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class FixedTargetPlots {
    private String[][] sydesignDate = new String[nYearsInArrays][53];
    private double[][] sydesIntWeekCycles = new double[nYearsInArrays][53];
    private double[][] sybaseIntWeekCycles = new double[nYearsInArrays][53];
    private String[] utDate = new String[366];
    private double[] num20Time = new double[366];
    private double[] utnPulses = new double[366];
    private double[] utnBeamPulses = new double[366];
    private int uptimeDays = 0;
    private static DecimalFormat df = new DecimalFormat("####.000;-####.000");
    private Color fy24color = new Color(87,87,87);

    public int createSYCyclesChart(String outputFiles[],  Date startDate, Date endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String s;
        Date ds;
        Date df;

        double v=0.0;

        double pulses=0.0;
        double designPulses=0.0;
        double targetPulses=0.0;
        double basePulses=0.0;

        TimeSeries timeSeries1, timeSeries2, timeSeries6, timeSeries7;


        timeSeries1 = new TimeSeries("SY120 Cycles", Second.class);
        timeSeries2 = new TimeSeries("SY120 Cycles with Beam", Second.class);
        timeSeries6 = new TimeSeries("Design", Second.class);
        timeSeries7 = new TimeSeries("Base", Second.class);


        // Sums grow before the date is parsed. If a day's date fails to parse, its pulses still
        // count toward later points even though that day gets no point.
        for (int jo = 0; jo < uptimeDays; jo++) {
            try {
                System.out.println("j = " + jo + " utDate = " + utDate[jo] + " num20Time " + num20Time[jo] + " utnPulses " + utnPulses[jo] + " utnBeamPulses " + utnBeamPulses[jo]);
                pulses += utnPulses[jo];
                designPulses += utnBeamPulses[jo];
                // Only days 68 through 242 of the run add to the target and base lines, at 767 and
                // 537 per day. After day 100 the target is 33 × 767 = 25311 and the base is 33 ×
                // 537 = 17721.
                if ((jo>67) && (jo < 243)) {
                    targetPulses += 767;
                    basePulses += 537;
                }
                v = pulses;
                s  = utDate[jo];
                // This local Date df hides the static DecimalFormat df for the rest of this
                // method.
                df = sdf.parse(s);
                timeSeries1.add(new Second(df), v);
                v = designPulses;
                timeSeries2.add(new Second(df), v);
                v = targetPulses;
                timeSeries6.add(new Second(df), v);
                v = basePulses;
                timeSeries7.add(new Second(df), v);
            } catch (Exception wat) {
                wat.printStackTrace();
            }
        }

        TimeSeries timeSeries3,
                timeSeries4;
        timeSeries3 = new TimeSeries("Design", Second.class);
        timeSeries4 = new TimeSeries("Base", Second.class);
        int fy = 18;
        // The rows hold 53 weeks, so nw is 53. Index 18 requires nYearsInArrays to be above 18.
        int nw = sybaseIntWeekCycles[fy].length;
        // Print out info to the log file.
        sdf = new SimpleDateFormat("MM/dd/yy");
        for (int i=0; i<nw; i++) {
            System.out.println(sydesignDate[fy][i] + " " + sydesIntWeekCycles[fy][i] + " " + i + " " + nw);
            try {
                ds = sdf.parse(sydesignDate[fy][i]);
                System.out.println("Design: " + ds + " " + sydesignDate[fy][i]);
                Date today = new Date();
                // 604800000 ms is 7 × 24 × 3600 × 1000, one week ahead of now.
                Date weekLater = new Date(today.getTime() + 604800000L);
                int fullyear=1;
                if (fullyear == 2) {
                    if ((i == 0) || (i == nw - 3)) {
                        System.out.println("full year == 2 " + sydesignDate[fy][i] + " " + sydesIntWeekCycles[fy][51]);
                        timeSeries3.add(new Second(ds), sydesIntWeekCycles[fy][51]);
                        timeSeries4.add(new Second(ds), sybaseIntWeekCycles[fy][51]);
                    }
                } else if ((ds.compareTo(weekLater)) < 0 || (fullyear == 1)) {
                    System.out.println("FY24 Time " + sydesignDate[fy][i] + " " + sydesIntWeekCycles[fy][i]);
                    timeSeries3.add(new Second(ds), sydesIntWeekCycles[fy][i]);
                    timeSeries4.add(new Second(ds), sybaseIntWeekCycles[fy][i]);

                }
            } catch (Exception wat) {
                    wat.printStackTrace();
            }
        }
        // The order in which series are added sets their paint index: 0 is cycles with beam, 1 is
        // design, 2 is base.
        TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection(timeSeries2);
        timeSeriesCollection.addSeries(timeSeries3);
        timeSeriesCollection.addSeries(timeSeries4);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis rangeAxis = new NumberAxis("SY120 Cycles");

        XYPlot xyPlot = new XYPlot(timeSeriesCollection, domainAxis, rangeAxis, null);

        xyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
        xyPlot.getRenderer().setSeriesPaint(0, fy24color);
        xyPlot.getRenderer().setSeriesPaint(1, Color.red);
        xyPlot.getRenderer().setSeriesPaint(2, Color.blue);


        JFreeChart jFreeChart = new JFreeChart("Switchyard 120 Cycles",
                JFreeChart.DEFAULT_TITLE_FONT,
                xyPlot,
                true);


        try {
            // 0 is returned only if every file is written. A failure part way leaves the earlier
            // files written and returns -1.
            for (int i = 0; i < outputFiles.length; i++) {
                File outputFile;
                outputFile = new File(outputFiles[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), jFreeChart, 600, 400);
            }
                return 0;
            } catch (Exception wat) {
                wat.printStackTrace();
            }
            return -1;
    }
    public int createWeeklyBoosterChart(String[] outputFiles, Date startDate, Date endDate) {
        Date g;

        System.out.println("Making weekly booster chart");


        Date st = startDate;
        Date ed = endDate;

        TimeSeries timeSeries1, timeSeries2, timeSeries3;


        timeSeries1 = new TimeSeries("Injected Beam", Second.class);
        timeSeries2 = new TimeSeries("8 GeV Beam", Second.class);
        timeSeries3 = new TimeSeries("Efficiency", Second.class);

        SimpleDateFormat shorter = new SimpleDateFormat("MM/dd/yy");

        final double qThresh = 0.1;

        double LMCSUM33 = 0.0, LMCSUM39= 0.0, LMCSUM33Prev = 0.0, LMCSUM39Prev = 0.0, effTotal = 0.0;

        MyD44Variable myD44SWVars0, myD44SWVars1;

        myD44SWVars0 = new MyD44Variable();
        myD44SWVars1 = new MyD44Variable();
        try {
            System.out.println("fetching Booster data B:LMCSUM[33] " + st + " " + ed);
            myD44SWVars1.fetchOnLineData(st, ed, "B:LMCSUM[33]", "BLM");
            System.out.println("fetching Booster data B:LMCSUM[39] " + st + " " + ed);
            myD44SWVars0.fetchOnLineData(st, ed, "B:LMCSUM[39]", "BLM");
            double[] lmc_33, lmc_39;
            int i, nLMC33;
            lmc_33 = myD44SWVars1.getAllValues(0);
            lmc_39 = myD44SWVars0.getAllValues(0);
            nLMC33 = lmc_33.length;


            // lmc_39 is read with the lmc_33 count. If it is shorter, the outer catch ends the
            // loop and the chart is drawn from the points gathered so far.
            for (i = 0; i < nLMC33; i++) {
                // Verification of LMC33.
                if (lmc_33[i] > qThresh) { // Verify that it is a reasonable value for valid injection.
                    // A reading equal to the previous accepted one is treated as a repeat and
                    // counted once. A true repeat of the same value is skipped too.
                    if (lmc_33[i] != LMCSUM33Prev) {
                        LMCSUM33Prev = lmc_33[i];
                        LMCSUM33 += lmc_33[i];
                    }
                }

                // Verification of LMC39.
                if (lmc_39[i] > qThresh) { // Verify that it is a reasonable value for valid injection.
                    if (lmc_39[i] != LMCSUM39Prev) {
                        LMCSUM39Prev = lmc_39[i];
                        LMCSUM39 += lmc_39[i];
                    }
                }
                // Efficiency stays 0 until some injected beam has been summed, which avoids
                // dividing by zero.
                if (LMCSUM39 > 0.0) {
                    effTotal = LMCSUM33 / LMCSUM39;
                } else {
                    effTotal = 0.0;
                }

                // getTime returns seconds, and Date needs milliseconds.
                g = new Date(myD44SWVars1.getTime(i) * 1000L);
                try {
                    // At one-second resolution, TimeSeries.add throws on a second that already
                    // holds a value. Later samples in the same second are dropped by the empty
                    // catch.
                    timeSeries1.add(    new Second(g), LMCSUM39/1.0E7);
                } catch (Exception ignored) {}
                try {
                    timeSeries2.add(    new Second(g), LMCSUM33/1.0E7);
                } catch (Exception ignored) {}

                try {
                    timeSeries3.add(    new Second(g), effTotal*100);
                } catch (Exception ignored) {}
            }
        } catch (Exception wat) {
                wat.printStackTrace();
        }


        TimeSeriesCollection timeSeriesCollection0 = new TimeSeriesCollection(timeSeries1);
        TimeSeriesCollection timeSeriesCollection3 = new TimeSeriesCollection(timeSeries3);

        timeSeriesCollection0.addSeries(timeSeries2);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis rangeAxis0 = new NumberAxis("Booster Beam (1e19)");
        NumberAxis rangeAxis3 = new NumberAxis("Integrated Efficiency");

        rangeAxis3.setUpperBound(95.);
        rangeAxis3.setLowerBound(75.);

        XYPlot xyPlot = new XYPlot(timeSeriesCollection0, domainAxis, rangeAxis0, null);
        xyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));

        StandardXYItemRenderer r3 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

        // Efficiency goes on a second range axis fixed at 75 to 95. Points outside that band fall
        // off the plot.
        xyPlot.setRangeAxis(1,rangeAxis3);
        xyPlot.setDataset(1, timeSeriesCollection3);
        xyPlot.setRenderer(1,r3);
        xyPlot.mapDatasetToRangeAxis(1,1);


        // The static df prints three decimals, e.g. 25000000 / 1e7 prints as 2.500.
        JFreeChart jFreeChart = new JFreeChart("Booster Performance " + shorter.format(startDate) + " to " + shorter.format(endDate) + " " + df.format(LMCSUM33/1.e7) + " e19 protons",
                JFreeChart.DEFAULT_TITLE_FONT,
                xyPlot,
                true);

        try {
            for (int i = 0; i < outputFiles.length; i++) {
                File outputFile;
                outputFile = new File(outputFiles[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), jFreeChart, 600, 400);
            }
            return  0;
        } catch (Exception wat) {
            wat.printStackTrace();
        }
        return -1;
    }
    // Largest number of protons accumulated within any one-hour window.
    private double calcBestHour(MyD44Variable adiBooster) {
        double[] intensitySeries;
        long[] times;
        int i;
        double qThresh = 0.1;
        int ps = 0;
        double protonTotalsBOO [];
        int nExposuresBOO;
        int index;
        intensitySeries = adiBooster.getAllValues(ps);
        nExposuresBOO = intensitySeries.length;
        protonTotalsBOO = new double[nExposuresBOO];
        double hourly[] = new double[nExposuresBOO];
        times = adiBooster.getAllTimes(ps);
        // At least one sample is required. The first sample seeds the running total without the
        // threshold check.
        protonTotalsBOO[0] = intensitySeries[0];

        for (i = 1; i < nExposuresBOO; ++i) {
            if (intensitySeries[i] > qThresh)  {
                // A sample with the same timestamp as the one before adds nothing, so a duplicated
                // reading is not counted twice.
                if (times[i] != times[i-1]){
                    protonTotalsBOO[i] = protonTotalsBOO[i - 1] + intensitySeries[i];  // Update the total
                } else {
                    protonTotalsBOO[i] = protonTotalsBOO[i - 1];  // no update of the total
                }
            } else {
                protonTotalsBOO[i] = protonTotalsBOO[i-1];
            }
        }
        // With a single sample this sentinel is returned. With two or more, the zeroed hourly
        // entries make the result at least 0.
        double bestHour = -100000.;
        for (i = 1; i < nExposuresBOO; ++i) {
                hourly[i] = 0;
            // Windows are measured only once more than an hour of data exists after the first
            // sample. The start time is converted from seconds to milliseconds for the lookup.
            if ((adiBooster.getTime(i)-adiBooster.getTime(0)) > 3600.0) {
                index = adiBooster.getIndexNearTime(ps, (adiBooster.getTime(i)-3600L) * 1000L, i);
                hourly[i] = protonTotalsBOO[i]-protonTotalsBOO[index];
             }
            if (hourly[i] > bestHour) bestHour = hourly[i];

        }
        return bestHour;
    }
}
