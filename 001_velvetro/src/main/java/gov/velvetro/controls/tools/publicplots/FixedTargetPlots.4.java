package gov.velvetro.controls.tools.publicplots;
import hep.aida.ITuple;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
 * Extends daily beam tuples from logged devices and draws integrated beam-to-NuMI charts per
 * fiscal year against design and base curves.
 */
public class FixedTargetPlots {

    private int nDays;

    /**
     * Parallel to protons. Only the first nDays entries are read.
     */
    private Date daysEntered[]; //days entered

    private double protons[];

    /**
     * Indexed [year][slot], with the year numbered as in the chart method (0 is fiscal year 05)
     * and 53 slots. The dates are parsed there as MM/dd/yy.
     */
    private String designDate[][] = new String[nYearsInArrays][53];

    private double desIntWeekProt[][] = new double[nYearsInArrays][53];

    private double baseIntWeekProt[][] = new double[nYearsInArrays][53];

    private static SimpleDateFormat dFormat;

    /**
     * The col fields are column indices into the tuples passed to the update methods.
     */
    private int colDate;

    private int colPulses;

    private int colBeamPulses;

    private int colProtons;

    private int colPeakIntensity;

    private int colProtInj;

    private int colBestHour;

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

    // maximum number of days fetched in one update
    private int looperLimit = 60;

    /**
     * Appends one row per whole day, from the last row's date up to today. Each row carries the
     * day's reading count, beam-pulse count, summed protons, peak and calcBestHour. Returns the
     * same tuple.
     */
    ITuple updateStackTuple(ITuple tuple) {
        int ii = 0, jj;
        int nn = tuple.rows();
        Date end = null, d = null, today = null;
        double scale = 1.0;
        String s = null;
        int pulsesOverThreshold = 0;
        int totalToroidData = 0;
        tuple.start(); // move to last row of tuple
        tuple.next();
        // Moves the cursor to the last row. Its date column is where fetching resumes, so the
        // tuple must already hold at least one row whose date parses with dFormat.
        tuple.setRow(nn - 1);
        String dayString = tuple.getString(colDate);
        try {
            d = dFormat.parse(dayString);

        } catch (Exception e) {
            e.printStackTrace();
            return tuple;
        }

        Calendar c1 = Calendar.getInstance();
        // today is local midnight, and the Date constructor takes years since 1900. Only whole
        // days that ended before today are fetched, so the current partial day is never written.
        today = new Date(c1.get(Calendar.YEAR) - 1900, c1.get(Calendar.MONTH), c1.get(Calendar.DATE), 0,
            0);
        while (d.compareTo(today) < 0) {

            ii++;

            // At most looperLimit days are appended per call. A longer backlog is finished by
            // later calls, since each call resumes from the last row.
            if (ii > looperLimit) {
                return tuple;
            }

            System.out.println("compareTo = " + d.compareTo(today) + " " + ii + " " + d + " "
                    + today);

            Calendar c2 = Calendar.getInstance();

            c2.setTime(d);
            // Adding 1 to the day of month relies on Date normalizing overflow. For example, 01/31
            // becomes 02/01 and 12/31 becomes 01/01 of the next year.
            end = new Date(c2.get(Calendar.YEAR) - 1900, c2.get(Calendar.MONTH),
                    c2.get(Calendar.DATE) + 1, 0, 0);
            MyD44Variable tor = new MyD44Variable();

            double tmpDbl[];

            try {
                Date switchMovement = dFormat.parse("03/22/2018");
                Date endMovement = dFormat.parse("04/03/2018");
                // The device depends on the day. Before 03/22/2018 it is M:TOR109 at scale 1.0.
                // From then until before 04/03/2018 it is M:TOR107 scaled by 1.6. After that it is
                // D:G2POT[0] at scale 1.0. The trailing argument is passed through as given.
                if (d.compareTo(switchMovement) < 0) {
                    scale = 1.0;
                    System.out.println("fetching Muon data M:Tor109 " + d + " " + end + " " + today);
                    tor.fetchOnLineData(d, end, "M:TOR109", "Backup", "e,81,e,500");
                } else if ((d.compareTo(switchMovement) >= 0) && (d.compareTo(endMovement) < 0)) {
                    scale = 1.6;
                    System.out.println("fetching Muon data M:Tor107 " + d + " " + end + " " + today);
                    tor.fetchOnLineData(d, end, "M:TOR107", "Muon2", "e,F6,e,8");
                } else {
                    scale = 1.0;
                    System.out.println("fetching Muon data D:G2POT[0] " + d + " " + end + " " + today);
                    tor.fetchOnLineData(d, end, "D:G2POT[0]", "Muon4", "e,93,e,100");
                }

                tmpDbl = tor.getAllValues(0);
                double pulses[] = tmpDbl;
                int numPulses = pulses.length;
                double minCurrentPulse = 0.1;
                double lastCurrentPulse = 0;
                double sumAllPulses = 0, sumPulsesOverThreshold = 0;
                pulsesOverThreshold = 0;
                totalToroidData = 0;
                int x1 = 0;
                int x2 = 0;
                double prot = 0, peakInt = 0;
                // readings in this date range are zeroed
                Date dStart = dFormat.parse("08/21/2021");
                Date dStop = dFormat.parse("09/29/2021");
                for (jj = 0; jj < numPulses; jj++) {
                    totalToroidData++;
                    // Days from 08/21/2021 up to but not including 09/29/2021 are still fetched,
                    // but every reading is zeroed. Their rows keep the reading count in colPulses
                    // while protons, beam pulses and peak are 0.
                    if ((d.compareTo(dStart) >= 0) && (d.compareTo(dStop) < 0)) {
                        pulses[jj] = 0.0;
                    }
                    // A reading above 0.1 that equals the previous counted reading is a repeat. It
                    // goes only into x2 and sumPulsesOverThreshold, never into prot. A reading of
                    // exactly 0.1 falls into neither branch.
                    if ((pulses[jj] > minCurrentPulse) && (pulses[jj] == lastCurrentPulse)) {
                        x2++;
                        sumPulsesOverThreshold += (scale * pulses[jj]);
                    }

                    // Example with scale 1.0 and readings 0.0, 2.0, 2.0, 3.0: sumAllPulses is 5.0,
                    // pulsesOverThreshold is 2, totalToroidData is 4 and peakInt is 3.0.
                    if ((pulses[jj] > minCurrentPulse) && (pulses[jj] != lastCurrentPulse)) {
                        if (pulses[jj] > peakInt) {
                            peakInt = scale * pulses[jj];
                        }

                        lastCurrentPulse = pulses[jj];
                        sumAllPulses += (scale * pulses[jj]);
                        pulsesOverThreshold++;
                    }

                    else if (pulses[jj] < minCurrentPulse) {
                        x1++;
                    }
                }

                double yearHour = calcBestHour(tor);
                prot = sumAllPulses;

                // The row is stamped with end, the next midnight, not with d. The next call
                // resumes from the last row's date, so it starts exactly where this day's fetch
                // stopped, with no gap and no overlap.
                s = dFormat.format(end);
                tuple.fill(colDate, s);
                tuple.fill(colPulses, totalToroidData);
                tuple.fill(colBeamPulses, pulsesOverThreshold);
                tuple.fill(colProtons, prot);
                tuple.fill(colPeakIntensity, peakInt);
                tuple.fill(colBestHour, yearHour);
                tuple.addRow();
            }

            catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failure in getting data for " + d);
                s = dFormat.format(end);
                tuple.fill(colDate, s);
                tuple.fill(colPulses, 0);
                tuple.fill(colBeamPulses, 0);
                tuple.fill(colProtons, 0.0);
                tuple.fill(colPeakIntensity, 0.0);
                tuple.fill(colBestHour, 0.0);
                tuple.addRow();
            }
            // Advances to the next day. d must move forward every pass, or the loop would only end
            // through looperLimit.
            d = end;

        } //while

        return tuple;
    }

    /**
     * Appends one row per whole day from three Booster devices. No scale is applied. colPulses,
     * colPeakIntensity and colBestHour are not filled on either path.
     */
    ITuple updateBoosterTuple(ITuple tuple) {
        int ii = 0, jj;
        int nn = tuple.rows();
        Date end = null, d = null, today = null;
        String s = null;
        int nn1, nn2;
        int totalToroidData = 0;
        double nProtons = 0;
        double nProtonsInj = 0;
        double nBeamPulses = 0;
        double pkInt33 = 0, pkInt39 = 0;
        MyD44Variable lmcsum33 = null, lmcsum39 = null, lmcsce16 = null;
        tuple.start(); // move to last row of tuple
        tuple.next();
        tuple.setRow(nn - 1);
        String dayString = tuple.getString(colDate);
        try {
            d = dFormat.parse(dayString);

        } catch (Exception e) {
            e.printStackTrace();
            return tuple;
        }

        Calendar c1 = Calendar.getInstance();
        today = new Date(c1.get(Calendar.YEAR) - 1900, c1.get(Calendar.MONTH), c1.get(Calendar.DATE), 0,
            0);
        while (d.compareTo(today) < 0) {

            ii++;

            if (ii > looperLimit) {
                return tuple;
            }

            System.out.println("compareTo = " + d.compareTo(today) + " " + ii + " " + d + " "
                    + today);

            Calendar c2 = Calendar.getInstance();

            c2.setTime(d);

            end = new Date(c2.get(Calendar.YEAR) - 1900, c2.get(Calendar.MONTH),
                    c2.get(Calendar.DATE) + 1, 0, 0);

            lmcsum33 = new MyD44Variable();
            lmcsum39 = new MyD44Variable();
            lmcsce16 = new MyD44Variable();

            double tmpDbl33[], tmpDbl39[], tmpDbl16[];

            try {
                System.out.println("fetching Booster data B:LMCSUM[33] " + d + " " + end + " " + today);
                lmcsum33.fetchOnLineData(d, end, "B:LMCSUM[33]", "BLM");
                tmpDbl33 = lmcsum33.getAllValues(0);
                pkInt33 = 0;
                nn1 = tmpDbl33.length;
                double minCurrentPulse = 0.1;
                double lastMaxCurrentPulse = 0;
                nProtons = 0;
                nProtonsInj = 0;
                nBeamPulses = 0;
                totalToroidData = 0;
                for (jj = 0; jj < nn1; jj++) {
                    totalToroidData++;
                    if ((tmpDbl33[jj] > minCurrentPulse)
                            && (tmpDbl33[jj] != lastMaxCurrentPulse)) {
                        if (tmpDbl33[jj] > pkInt33) {
                            pkInt33 = tmpDbl33[jj];
                        }
                        lastMaxCurrentPulse = tmpDbl33[jj];
                        nProtons += tmpDbl33[jj];
                    }

                }
                System.out.println("fetching Booster data B:LMCSUM[39] " + d + " " + end + " " + today);
                lmcsum39.fetchOnLineData(d, end, "B:LMCSUM[39]", "BLM");
                tmpDbl39 = lmcsum39.getAllValues(0);
                pkInt39 = 0;
                nn2 = tmpDbl39.length;
                for (jj = 0; jj < nn2; jj++) {
                    // lastMaxCurrentPulse is not reset after the B:LMCSUM[33] pass. A first [39]
                    // reading equal to the last kept [33] value is treated as a repeat and left
                    // out of nProtonsInj.
                    if ((tmpDbl39[jj] > minCurrentPulse)
                            && (tmpDbl39[jj] != lastMaxCurrentPulse)) {
                        if (tmpDbl39[jj] > pkInt39) {
                            pkInt39 = tmpDbl39[jj];
                        }
                        lastMaxCurrentPulse = tmpDbl39[jj];
                        nProtonsInj += tmpDbl39[jj];
                    }

                }
                System.out.println("fetching Booster data B:LMSCE[16] " + d + " " + end + " " + today);
                lmcsce16.fetchOnLineData(d, end, "B:LMSCE[16]", "BLM");
                tmpDbl16 = lmcsce16.getAllValues(0);

                // Every B:LMSCE[16] reading is added with no threshold or repeat check, so
                // nBeamPulses is a plain sum.
                for (double l : tmpDbl16) {
                    nBeamPulses += l;
                }

                s = dFormat.format(end);
                tuple.fill(colDate, s);
                tuple.fill(colBeamPulses, nBeamPulses);
                tuple.fill(colProtons, nProtons);
                tuple.fill(colProtInj, nProtonsInj);

                tuple.addRow();
                System.out.println(d + " " + end + " BeamPulses " + nBeamPulses + " nProtonsInj "
                        + nProtonsInj + " nProtons " + nProtons);
            }

            catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failure in getting data for " + d);
                s = dFormat.format(end);
                tuple.fill(colDate, s);
                tuple.fill(colBeamPulses, 0);
                tuple.fill(colProtons, 0.0);
                tuple.fill(colProtInj, 0.0);
                tuple.addRow();
            }
            d = end;

        } //while

        return tuple;
    }

    //---------------------------
    public int createFY05IntegratedBeamToNuMIChart(String fileNames[], int year, int fullYearMode) {
        // year 0 is fiscal year 05, from 10/01/2004 up to but not including 10/01/2005. year n
        // covers the year starting 10/01 of 2004+n, up to 18. Any other year keeps the year-0
        // dates, title and color. Returns -1 if the dates cannot be parsed or a file cannot be
        // written, and 0 otherwise.
        TimeSeries dataT;
        TimeSeries dataS;
        TimeSeries designT;
        Date start = null, end = null, now = null, then = null;

        SimpleDateFormat longFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat shortFormat = new SimpleDateFormat("MM/dd/yy");
        double integ = 0.0;
        int ii, jj;
        try {
            start = longFormat.parse("10/01/2004");
            end = longFormat.parse("10/01/2005");
            if (year == 1) {
                start = longFormat.parse("10/01/2005");
                end = longFormat.parse("10/01/2006");
            }
            if (year == 2) {
                start = longFormat.parse("10/01/2006");
                end = longFormat.parse("10/01/2007");
            }
            if (year == 3) {
                start = longFormat.parse("10/01/2007");
                end = longFormat.parse("10/01/2008");
            }
            if (year == 4) {
                start = longFormat.parse("10/01/2008");
                end = longFormat.parse("10/01/2009");
            }
            if (year == 5) {
                start = longFormat.parse("10/01/2009");
                end = longFormat.parse("10/01/2010");
            }
            if (year == 6) {
                start = longFormat.parse("10/01/2010");
                end = longFormat.parse("10/01/2011");
            }
            if (year == 7) {
                start = longFormat.parse("10/01/2011");
                end = longFormat.parse("10/01/2012");
            }
            if (year == 8) {
                start = longFormat.parse("10/01/2012");
                end = longFormat.parse("10/01/2013");
            }
            if (year == 9) {
                start = longFormat.parse("10/01/2013");
                end = longFormat.parse("10/01/2014");
            }
            if (year == 10) {
                start = longFormat.parse("10/01/2014");
                end = longFormat.parse("10/01/2015");
            }
            if (year == 11) {
                start = longFormat.parse("10/01/2015");
                end = longFormat.parse("10/01/2016");
            }
            if (year == 12) {
                start = longFormat.parse("10/01/2016");
                end = longFormat.parse("10/01/2017");
            }
            if (year == 13) {
                start = longFormat.parse("10/01/2017");
                end = longFormat.parse("10/01/2018");
            }
            if (year == 14) {
                start = longFormat.parse("10/01/2018");
                end = longFormat.parse("10/01/2019");
            }
            if (year == 15) {
                start = longFormat.parse("10/01/2019");
                end = longFormat.parse("10/01/2020");
            }
            if (year == 16) {
                start = longFormat.parse("10/01/2020");
                end = longFormat.parse("10/01/2021");
            }
            if (year == 17) {
                start = longFormat.parse("10/01/2021");
                end = longFormat.parse("10/01/2022");
            }
            if (year == 18) {
                start = longFormat.parse("10/01/2022");
                end = longFormat.parse("10/01/2023");
            }
        } //try
        catch (Exception e) {
            e.printStackTrace();
            return (-1);
        }

        dataS = new TimeSeries("Fiscal Year 05 Integrated Beam to NuMI", Second.class);
        if (year == 1) {
            dataS = new TimeSeries("Fiscal Year 06 Integrated Beam to NuMI", Second.class);
        }
        if (year == 2) {
            dataS = new TimeSeries("Fiscal Year 07 Integrated Beam to NuMI", Second.class);
        }
        if (year == 3) {
            dataS = new TimeSeries("Fiscal Year 08 Integrated Beam to NuMI", Second.class);
        }
        if (year == 4) {
            dataS = new TimeSeries("Fiscal Year 09 Integrated Beam to NuMI", Second.class);
        }
        if (year == 5) {
            dataS = new TimeSeries("Fiscal Year 10 Integrated Beam to NuMI", Second.class);
        }
        if (year == 6) {
            dataS = new TimeSeries("Fiscal Year 11 Integrated Beam to NuMI", Second.class);
        }
        if (year == 7) {
            dataS = new TimeSeries("Fiscal Year 12 Integrated Beam to NuMI", Second.class);
        }
        if (year == 8) {
            dataS = new TimeSeries("Fiscal Year 13 Integrated Beam to NuMI", Second.class);
        }
        if (year == 9) {
            dataS = new TimeSeries("Fiscal Year 14 Integrated Beam to NuMI", Second.class);
        }
        if (year == 10) {
            dataS = new TimeSeries("Fiscal Year 15 Integrated Beam to NuMI", Second.class);
        }
        if (year == 11) {
            dataS = new TimeSeries("Fiscal Year 16 Integrated Beam to NuMI", Second.class);
        }
        if (year == 12) {
            dataS = new TimeSeries("Fiscal Year 17 Integrated Beam to NuMI", Second.class);
        }
        if (year == 13) {
            dataS = new TimeSeries("Fiscal Year 18 Integrated Beam to NuMI", Second.class);
        }
        if (year == 14) {
            dataS = new TimeSeries("Fiscal Year 19 Integrated Beam to NuMI", Second.class);
        }
        if (year == 15) {
            dataS = new TimeSeries("Fiscal Year 20 Integrated Beam to NuMI", Second.class);
        }
        if (year == 16) {
            dataS = new TimeSeries("Fiscal Year 21 Integrated Beam to NuMI", Second.class);
        }
        if (year == 17) {
            dataS = new TimeSeries("Fiscal Year 22 Integrated Beam to NuMI", Second.class);
        }
        if (year == 18) {
            dataS = new TimeSeries("Fiscal Year 23 Integrated Beam to NuMI", Second.class);
        }
        integ = 0.0;
        // Index 0 of daysEntered and protons is never summed. Only days inside [start, end) are
        // counted.
        for (ii = 1; ii < nDays; ++ii) {
            if ((daysEntered[ii].compareTo(start) >= 0) && (daysEntered[ii].compareTo(end) < 0)) {
                integ += protons[ii];
                try {
                    // Running total divided by 1e6 to match the 1e18 axis, so protons[] values are
                    // in units of 1e12. For example, daily values of 2e6 and 3e6 plot as 2 and
                    // then 5. TimeSeries.add rejects a second entry for the same Second. That
                    // exception is printed and the point skipped, but its protons stay in integ.
                    dataS.add(new Second(daysEntered[ii]), integ / 1000000L);
                } //try
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int ndes = baseIntWeekProt[year].length;

        designT = new TimeSeries("Design", Second.class);
        dataT = new TimeSeries("Base", Second.class);

        for (ii = 0; ii < ndes; ++ii) {
            System.out.println(designDate[year][ii] + " " + desIntWeekProt[year][ii] + " " + ii + " "
                    + ndes);
            try {
                // A slot whose designDate does not parse is printed and skipped. The remaining
                // slots are still plotted.
                Date d = shortFormat.parse(designDate[year][ii]);
                System.out.println("Design: " + d + " " + designDate[year][ii]);

                now = new Date();
                long fR = 7L;
                // Without full-year mode 1, design and base points are drawn only for dates
                // earlier than one week from now.
                then = new Date(now.getTime() + fR * 24 * 3600L * 1000L);
                // Full-year mode 2 draws only two points, at slots 0 and ndes-3, both at the
                // slot-51 totals. This gives flat design and base lines at the year-end values.
                if (fullYearMode == 2) // for the full year charts
                {
                    if ((ii == 0) || (ii == ndes - 3)) {
                        System.out.println("full year == 2 " + designDate[year][ii] + " "
                                + desIntWeekProt[year][51]);
                        designT.add(new Second(d), desIntWeekProt[year][51] / 1000000L);
                        dataT.add(new Second(d), baseIntWeekProt[year][51] / 1000000L);
                    }

                } else if ((d.compareTo(then) < 0) || (fullYearMode == 1)) {
                    System.out.println("FYnn Time " + designDate[year][ii] + " "
                            + desIntWeekProt[year][ii]);
                    designT.add(new Second(d), desIntWeekProt[year][ii] / 1000000L);

                    dataT.add(new Second(d), baseIntWeekProt[year][ii] / 1000000L);
                }
            } //try
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dataset 0 holds only the measured running total, drawn as shapes. Dataset 1 holds design
        // as series 0 (red) and base as series 1 (blue). The addSeries order fixes which color
        // each gets.
        TimeSeriesCollection dataSeries = new TimeSeriesCollection(dataS);
        TimeSeriesCollection designSeries = new TimeSeriesCollection(designT);
        designSeries.addSeries(dataT);

        DateAxis xAxis = new DateAxis(" ");

        NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");

        XYPlot plot = new XYPlot(dataSeries, xAxis, yAxis, null);

        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));

        XYItemRenderer lineAndPoints = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());

        // Years 0 and 1 use stock colors. Year n from 2 on uses the field named for fiscal year
        // 05+n.
        Color fullSeriesColor = Color.darkGray;
        if (year == 1) {
            fullSeriesColor = Color.magenta;
        }
        if (year == 2) {
            fullSeriesColor = fy07color;
        }
        if (year == 3) {
            fullSeriesColor = fy08color;
        }
        if (year == 4) {
            fullSeriesColor = fy09color;
        }
        if (year == 5) {
            fullSeriesColor = fy10color;
        }
        if (year == 6) {
            fullSeriesColor = fy11color;
        }
        if (year == 7) {
            fullSeriesColor = fy12color;
        }
        if (year == 8) {
            fullSeriesColor = fy13color;
        }
        if (year == 9) {
            fullSeriesColor = fy14color;
        }
        if (year == 10) {
            fullSeriesColor = fy15color;
        }
        if (year == 11) {
            fullSeriesColor = fy16color;
        }
        if (year == 12) {
            fullSeriesColor = fy17color;
        }
        if (year == 13) {
            fullSeriesColor = fy18color;
        }
        if (year == 14) {
            fullSeriesColor = fy19color;
        }
        if (year == 15) {
            fullSeriesColor = fy20color;
        }
        if (year == 16) {
            fullSeriesColor = fy21color;
        }
        if (year == 17) {
            fullSeriesColor = fy22color;
        }
        if (year == 18) {
            fullSeriesColor = fy23color;
        }

        plot.getRenderer().setSeriesPaint(0, fullSeriesColor);

        lineAndPoints.setSeriesPaint(0, Color.red);
        lineAndPoints.setSeriesPaint(1, Color.blue);

        plot.setDataset(1, designSeries);
        plot.setRenderer(1, lineAndPoints);

        JFreeChart chart = new JFreeChart("FY05 Integrated Beam to NuMI",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        if (year == 1) {
            chart = new JFreeChart("FY06 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 2) {
            chart = new JFreeChart("FY07 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 3) {
            chart = new JFreeChart("FY08 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 4) {
            chart = new JFreeChart("FY09 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 5) {
            chart = new JFreeChart("FY10 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 6) {
            chart = new JFreeChart("FY11 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 7) {
            chart = new JFreeChart("FY12 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 8) {
            chart = new JFreeChart("FY13 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 9) {
            chart = new JFreeChart("FY14 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 10) {
            chart = new JFreeChart("FY15 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 11) {
            chart = new JFreeChart("FY16 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 12) {
            chart = new JFreeChart("FY17 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 13) {
            chart = new JFreeChart("FY18 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 14) {
            chart = new JFreeChart("FY19 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 15) {
            chart = new JFreeChart("FY20 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 16) {
            chart = new JFreeChart("FY21 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 17) {
            chart = new JFreeChart("FY22 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 18) {
            chart = new JFreeChart("FY23 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }

        try {
            FileOutputStream out = null;
            // The same 600x400 PNG is written to every name. The first write failure stops the
            // remaining files and returns -1.
            for (jj = 0; jj < fileNames.length; ++jj) {
                File f = new File(fileNames[jj]);
                out = new FileOutputStream(f);
                ChartUtilities.writeChartAsPNG(out, chart, 600, 400);
            }
        }

        //try
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }
} //FixedTargetPlots
