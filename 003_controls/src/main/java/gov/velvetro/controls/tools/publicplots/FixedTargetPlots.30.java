package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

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
 * Builds two PNG charts from a daily counts file that grows by one row per fetched day. Both chart
 * methods read the same arrays, and only createNumiPowerAndUptimeChart fills them.
 */
public class FixedTargetPlots {

    private static boolean testing;

    private int nDays;
    private Date[] daysEntered;
    private double[] beam7days;
    /**
     * These arrays are indexed by row of the counts file, so at most 366 rows fit.
     */
    private String[] utDate = new String[366];        //store the beam data
    private double[] num21Time = new double[366];     //E21 opening in hours
    private double[] num20Time = new double[366];      //E20 opening in hours
    private double[] utnPulses = new double[366];   //Sy pulse count
    private double[] utnBeamPulses = new double[366]; //beam pulses in sy
    private int uptimeDays = 0;

    private Date fy21Start;
    private Date fy21Stop;
    private Color fy23color = new Color(41, 123, 27);
    /**
     * This list is static, so all instances share it. It is flat, holding seven strings per day in
     * file column order, and each call to createNumiPowerAndUptimeChart resets it.
     */
    private static ArrayList dataList;

    // make a 7 day running uptime, E20 and E21 time plot plus a 7 day average power plot,
    // updating the stored daily counts up to d1.
    public int createNumiPowerAndUptimeChart(String[] pathName,
                                             Date d0, Date d1) {


        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date1 = new Date();
        Date date2 = new Date();
        Date date2a = new Date();

        dataList = new ArrayList();
        uptimeDays = 0;


        try {

            File upA = new File("/export/engines/files/FixedTargetPlots/upTimeSY_counts.txt");

            // In testing mode the same file name is resolved against the working directory.
            if (testing) {
                upA = new File("upTimeSY_counts.txt");
            }

            // each line: date, uptime hours, uptime minutes, E20 count, E21 count, pulses, beam pulses
            FileReader fReader4 = new FileReader(upA);
            int b = 0;
            char buf[] = new char[1];
            String s1 = "";
            String s = " ";
            int nr = 0;

            int idx = 0;
            String tStamp = new String("0");
            String tUnstable = new String("0");
            String d21 = new String("0");
            String d20 = new String("0");
            String d20P = new String("0");
            String d21P = new String("0");
            String dbeamP = new String("0");

            String msg = new String();
            while ((b = fReader4.read(buf)) != -1) {
                nr++;
                String msg1 = new String(buf);
                // A field ends at a tab, and the seventh field ends at \n, \r or \0. A last line
                // with no line end is never added.
                switch (idx) {
                    case 0:
                        if (msg1.equals("\t")) {
                            tStamp = s1;
                            idx = 1;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;
                    case 1:
                        if (msg1.equals("\t")) {
                            d21 = s1;
                            idx = 2;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;
                    case 2:
                        if (msg1.equals("\t")) {
                            d20 = s1;
                            idx = 3;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;

                    case 3:
                        if (msg1.equals("\t")) {
                            d21P = s1;
                            idx = 4;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;

                    case 4:
                        if (msg1.equals("\t")) {
                            d20P = s1;
                            idx = 5;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;
                    case 5:
                        if (msg1.equals("\t")) {
                            dbeamP = s1;
                            idx = 6;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;

                    case 6:
                        if (msg1.equals("\n") || msg1.equals("\0") || msg1.equals("\r")) {
                            tUnstable = s1;
                            // Only the order of these adds matters. The second column is stored in
                            // d21, but it is read back and written out as the uptime value.
                            dataList.add(tStamp);
                            dataList.add(d21);
                            dataList.add(d20);
                            dataList.add(d21P);
                            dataList.add(d20P);
                            dataList.add(dbeamP);
                            dataList.add(tUnstable);
                            System.out.println("next list element" + tStamp + " " + d21 + " " + d20 + " " +
                                    d21P + " " + d20P + " " + dbeamP + " " + tUnstable);
                            // After reading, date2a holds the last row's date, and fetching
                            // resumes from it. An empty or unreadable file leaves date2a at the
                            // current time.
                            date2a = dateFormat.parse(tStamp);
                            uptimeDays++;
                            s1 = new String("");
                            idx = 0;
                            break;
                        }
                        s1 += msg1;
                        break;

                }

            }
            fReader4.close();
        } catch (Exception e) {
            System.out.println("Unable to read upTimeSY_counts, check file");
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date2a);
        // This is midnight of the last stored day. The Date constructor takes the year minus 1900
        // and a zero-based month.
        Date date1b = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0);

        try {
            // Each pass covers one day, from date1b midnight to date1c midnight, and labels the
            // row with date1c. For example, if the last row is 03/05/2021, the pass fetches 03/05
            // 00:00 to 03/06 00:00 and stores the row as 03/06/2021.
            while (date1b.compareTo(d1) < 0) {
                // go to url, grab uptime, put info into dataList

                cal.setTime(date1b);
                String dateS = " ";

                // Calendar months are zero-based, hence the +1. In the query, %2F, %3A and +
                // encode "/", ":" and a space.
                String urlS = "https://beamstatus.example/cgi-mcr/dtx.pl?up_only=yes&from="
                        + (cal.get(Calendar.MONTH) + 1) + "%2F" +
                        cal.get(Calendar.DATE) + "%2F" + cal.get(Calendar.YEAR) + "+00%3A00%3A00";

                urlS = urlS + "&DBquery=DBread&query=downtime&to=";

                // Moving cal one day ahead gives both the "to" date and date1c.
                cal.add(Calendar.DATE, 1);

                urlS += (cal.get(Calendar.MONTH) + 1) + "%2F" +
                        cal.get(Calendar.DATE) + "%2F" + cal.get(Calendar.YEAR) + "+00%3A00%3A00";


                System.out.println(urlS);
                Date date1c = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0);


                String txt = new String();

                URLConnection urlConn = (new URL(urlS)).openConnection();
                int ret;
                if (urlConn instanceof HttpURLConnection) {
                    HttpURLConnection urlC3 = (HttpURLConnection) urlConn;
                    urlC3.connect();
                    ret = urlC3.getResponseCode();
                    System.out.println("Response: " + ret);
                    System.out.println(urlC3.toString());

                    // getInputStream throws on an HTTP error status. That ends the whole loop
                    // through the outer catch, and rows written by earlier passes stay in the
                    // file.
                    InputStream connStr = urlC3.getInputStream();

                    int val = -1;
                    while ((val = connStr.read()) != -1) {
                        txt += (char) val;
                    }
                    System.out.println(txt);

                    connStr.close();

                    // parse out uptime

                    int upTindex = txt.indexOf("uptime = ");
                    int upTindex2 = txt.indexOf(" out of");
                    int upTindex3 = txt.indexOf(" minutes <br>");
                    double num20 = 0.;
                    try {
                        MyD44Variable variableImpl0 = new MyD44Variable();
                        variableImpl0.fetchOnLineData(date1b, date1c, "G:E20TOT", "EventC");
                        double[] list0 = variableImpl0.getAllValues(0);
                        int len = list0.length;
                        System.out.println("tor0Len = " + len + " " + date1b + " " + date1c);
                        if (len > 0) {
                            // The total is read as a running counter, and the count includes both
                            // ends. Readings from 1000 to 1240 give 241 events. No readings gives
                            // 0.
                            num20 = list0[len - 1] - list0[0] + 1;
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    double num21 = 0.;
                    try {
                        MyD44Variable variableImpl0 = new MyD44Variable();
                        variableImpl0.fetchOnLineData(date1b, date1c, "G:E21TOT", "EventC");
                        double[] list0 = variableImpl0.getAllValues(0);
                        int len = list0.length;
                        System.out.println("tor1Len = " + len + " " + date1b + " " + date1c);
                        if (len > 0) {
                            num21 = list0[len - 1] - list0[0] + 1;
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }


                    double numPulses = 0.;
                    double numBeamPOSV = 0.;
                    try {
                        MyD44Variable variableImpl0 = new MyD44Variable();
                        variableImpl0.fetchOnLineData(date1b, date1c, "I:BEAMSY", "Swyd");
                        double[] list0 = variableImpl0.getAllValues(0);
                        int len = list0.length;
                        System.out.println("tor0Len = " + len + " " + date1b + " " + date1c);
                        // numPulses counts every sample. numBeamPOSV counts only samples above
                        // .01.
                        if (len > 0) {
                            numPulses = (double) len;
                            //calculate number pulses with beam
                            double numBeam = 0.;
                            for (int ii = 0; ii < len; ii++) {
                                if (list0[ii] > .01) numBeam = numBeam + 1.;
                            }
                            numBeamPOSV = numBeam;
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    // When the page has no "uptime = ", the day is stored with "0" in both uptime
                    // columns.
                    if (upTindex < 0) {
                        dataList.add(dateFormat.format(date1c));
                        dataList.add("0");
                        dataList.add("0");
                        dataList.add(Double.toString(num20));
                        dataList.add(Double.toString(num21));
                        dataList.add(Double.toString(numPulses));
                        dataList.add(Double.toString(numBeamPOSV));
                        date1b = date1c;

                    } else {
                        // 9 is the length of "uptime = ". The minutes start 8 characters after "
                        // out of", which skips those 7 characters plus one more.
                        char[] result = new char[upTindex2 - upTindex - 9];
                        txt.getChars(upTindex + 9, upTindex2, result, 0);
                        System.out.println(txt + " " + upTindex3 + " " + upTindex2);
                        char[] result2 = new char[upTindex3 - upTindex2 - 8];
                        txt.getChars(upTindex2 + 8, upTindex3, result2, 0);


                        dataList.add(dateFormat.format(date1c));
                        String dummy = new String("0");
                        // The uptime value is kept only if it is shorter than 5 characters,
                        // otherwise it is stored as "0". For "uptime = 1380 out of", the gap is
                        // 13, so "1380" is kept.
                        if ((upTindex2 - upTindex) < 14) {
                            dummy = new String(result, 0, upTindex2 - upTindex - 9);
                        } else {
                            dummy = new String("0");
                        }
                        dataList.add(dummy);  // hours of uptime
                        dummy = new String(result2, 0, upTindex3 - upTindex2 - 8);
                        dataList.add(dummy); // minutes of uptime
                        dataList.add(Double.toString(num20));  //E20 count
                        dataList.add(Double.toString(num21)); //E21 count
                        dataList.add(Double.toString(numPulses));
                        dataList.add(Double.toString(numBeamPOSV));

                        date1b = date1c;

                        uptimeDays++;
                    }
                }

                // The whole file is rewritten from dataList after every fetched day, not appended.
                File oj = new File("/export/engines/files/FixedTargetPlots/upTimeSY_counts.txt");

                if (testing) {
                    oj = new File("upTimeSY_counts.txt");
                }

                FileWriter fWriterB = new FileWriter(oj);
                System.out.println("writing out upTime_counts.txt");
                Iterator list = dataList.iterator();

                // This assumes dataList holds whole groups of seven. A partial group makes next()
                // throw.
                while (list.hasNext()) {
                    String dummy = (String) list.next();
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();                // E20 count
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();     // E21 count
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();    //numPulses with and without beam
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();    // numPulses with beam
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\n", 0, 1);

                }
                fWriterB.flush();

                fWriterB.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two arrays are sized by uptimeDays, and the loop below indexes them by row.
        int[] utHours = new int[uptimeDays];
        int[] utMin = new int[uptimeDays];

        // seconds per event, converted to hours below
        double thoursPulse20 = 5.533333333333333;
        double thoursPulse21 = 5.866666666666667;

        int ii = 0;
        System.out.println("uptimeDays = " + uptimeDays);

        Iterator list = dataList.iterator();
        while (list.hasNext()) {

            utDate[ii] = (String) list.next();
            System.out.println(utDate[ii]);
            String dummy = (String) list.next();
            utHours[ii] = new Integer(dummy).intValue();

            String dummy2a = (String) list.next();
            Integer z3 = new Integer(dummy2a);
            String dummy3 = (String) list.next();
            Double z1 = new Double(dummy3);
            // Example: 600 E20 events × 5.5333 s / 3600 = 0.922 hours.
            num20Time[ii] = (thoursPulse20 / 3600.) * z1.doubleValue();

            String dummy4 = (String) list.next();
            Double z2 = new Double(dummy4);
            num21Time[ii] = (thoursPulse21 / 3600.) * z2.doubleValue();


            String dummy5 = (String) list.next(); //number of pulses with/without beam
            Double z5 = new Double(dummy5);
            utnPulses[ii] = z5.doubleValue();

            String dummy6 = (String) list.next(); //number of pulses with beam
            Double z6 = new Double(dummy6);
            utnBeamPulses[ii] = z6.doubleValue();


            utMin[ii] = z3.intValue();
            ii++;
        }


        int[] utTot = new int[ii];
        double[] utTot20 = new double[ii];
        double[] utTot21 = new double[ii];
        // The first seven running sums are filled directly, so at least seven rows are needed.
        utTot[0] = utHours[0];
        utTot[1] = utTot[0] + utHours[1];
        utTot[2] = utTot[1] + utHours[2];
        utTot[3] = utTot[2] + utHours[3];
        utTot[4] = utTot[3] + utHours[4];
        utTot[5] = utTot[4] + utHours[5];
        utTot[6] = utTot[5] + utHours[6];

        utTot20[0] = num20Time[0];
        utTot20[1] = utTot20[0] + num20Time[1];
        utTot20[2] = utTot20[1] + num20Time[2];
        utTot20[3] = utTot20[2] + num20Time[3];
        utTot20[4] = utTot20[3] + num20Time[4];
        utTot20[5] = utTot20[4] + num20Time[5];
        utTot20[6] = utTot20[5] + num20Time[6];

        utTot21[0] = num21Time[0];
        utTot21[1] = utTot21[0] + num21Time[1];
        utTot21[2] = utTot21[1] + num21Time[2];
        utTot21[3] = utTot21[2] + num21Time[3];
        utTot21[4] = utTot21[3] + num21Time[4];
        utTot21[5] = utTot21[4] + num21Time[5];
        utTot21[6] = utTot21[5] + num21Time[6];

        // 7 day running sums
        for (int i = 7; i < uptimeDays; i++) {
            // Each sum is a window of seven days ending at day i. Day i is added and day i-7 drops
            // out, so day 7 covers days 1 to 7.
            utTot[i] = utTot[i - 1] + utHours[i] - utHours[i - 7];
            utTot20[i] = utTot20[i - 1] + num20Time[i] - num20Time[i - 7];
            utTot21[i] = utTot21[i - 1] + num21Time[i] - num21Time[i - 7];
        }



        TimeSeries ts1 = new TimeSeries("Uptime (hours)", Second.class);
        TimeSeries ts20 = new TimeSeries("$20 Time (hours)", Second.class);
        TimeSeries ts21 = new TimeSeries("$21 Time (hours)", Second.class);
        TimeSeries ts2 = new TimeSeries("Power (kW)", Second.class);

        for (int i = 0; i < uptimeDays; i++) {
            try {

                System.out.println(utDate[i] + " " + utTot[i] + " " + (double) utTot[i] / 60.);

                // The second column is divided by 60 here and plotted against an hours axis that
                // runs to 168 (7 × 24), so utTot is summed as minutes.
                ts1.add(new Second(dateFormat.parse(utDate[i])), (double) utTot[i] / 60.);
                ts20.add(new Second(dateFormat.parse(utDate[i])), (double) utTot20[i]);
                ts21.add(new Second(dateFormat.parse(utDate[i])), (double) utTot21[i]);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //write the beam power


        for (int i = 0; i < nDays; i++) {

            // A power point is drawn only for days from fy21Start (inclusive) to fy21Stop
            // (exclusive) whose Date exactly equals a stored midnight date.
            if (daysEntered[i].compareTo(fy21Start) >= 0 &&
                    daysEntered[i].compareTo(fy21Stop) < 0) {

                for (int j = 0; j < uptimeDays; j++) {


                    try {


                        if (daysEntered[i].compareTo(dateFormat.parse(utDate[j])) == 0) {
                            double tempPow2 = 0.;
                            // When the uptime is zero, the power is plotted as 0 and no division
                            // happens. The divisor utTot × 60 converts minutes to seconds.
                            if (utTot[j] > 0) {
                                tempPow2 = (beam7days[i]) * 120 * 1.6 / 10 / (utTot[j] * 60);
                            }
                            ts2.add(new Second(daysEntered[i]), tempPow2);

                        }

                    } catch (Exception f) {
                        f.printStackTrace();
                    }

                }
            }
        }


        TimeSeriesCollection dataset = new TimeSeriesCollection(ts1);
        dataset.addSeries(ts20);
        dataset.addSeries(ts21);

        TimeSeriesCollection dataset2 = new TimeSeriesCollection(ts2);


        DateAxis xAxis = new DateAxis(" ");


        NumberAxis yAxis = new NumberAxis("7 Day Running Uptime (Hours)");
        NumberAxis pAxis = new NumberAxis("7 Day Average Power (kW)");

        XYPlot xyPlot = new XYPlot(dataset, xAxis, yAxis, null);

        StandardXYToolTipGenerator toolTipGenerator = new
                StandardXYToolTipGenerator();
        StandardXYItemRenderer renderer = new
                StandardXYItemRenderer(
                StandardXYItemRenderer.SHAPES,
                toolTipGenerator);
        xyPlot.setRenderer(renderer);

        yAxis.setLowerBound(0);
        yAxis.setUpperBound(168);


        pAxis.setLowerBound(0);
        pAxis.setUpperBound(756);


        StandardXYToolTipGenerator toolTipGenerator2 = new
                StandardXYToolTipGenerator();
        XYItemRenderer renderer2 = new StandardXYItemRenderer(
                StandardXYItemRenderer.SHAPES,
                toolTipGenerator2);

        xyPlot.setRangeAxis(1, pAxis);
        xyPlot.setDataset(1, dataset2);
        xyPlot.setRenderer(1, renderer2);
        renderer2.setSeriesPaint(0, fy23color);
        xyPlot.mapDatasetToRangeAxis(1, 1);  //apply second dataset to range axis 1

        JFreeChart chart = new JFreeChart("NuMI Performance Metric",
                JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);


        try {
            // The method returns 0 after every path is written and -1 at the first failure. Images
            // already written stay in place.
            for (int i = 0; i < pathName.length; i++) {
                File anImage = new File(pathName[i]);
                FileOutputStream fout = new FileOutputStream(anImage);
                ChartUtilities.writeChartAsPNG(fout, chart, 600, 400);
            }
            return (0);
        } catch (Exception e) {
            e.printStackTrace();
            return (-1);
        }
    }

    /**
     * Plots daily and cumulative SY120 time and beam-pulse percentages. It reads the arrays and
     * uptimeDays left by createNumiPowerAndUptimeChart, so with uptimeDays at 0 the chart is
     * empty.
     */
    public int createSYFractionaltimeChart(String[] pathName, Date startDate, Date endDate) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date1 = new Date();
        Date date2 = new Date();
        Date date3 = new Date();
        double bucketTime = 0.;
        double numPulses = 0.;
        double numBeamPOSV = 0.;


        TimeSeries ts1 = new TimeSeries("SY120 %age", Second.class);
        TimeSeries ts1a = new TimeSeries("Integral SY120 %age", Second.class);
        TimeSeries ts3 = new TimeSeries("%Pulses with Beam", Second.class);
        TimeSeries ts3a = new TimeSeries("Integral %Pulses with Beam", Second.class);

        for (int i = 0; i < uptimeDays; i++) {

            try {

                // bucketTime is the cumulative E20 plus E21 hours up to and including day i.
                bucketTime += num20Time[i] + num21Time[i];

                numPulses = numPulses + utnPulses[i];
                numBeamPOSV = numBeamPOSV + utnBeamPulses[i];

                // For example, 6 hours on day 1 gives 25%. If day 2 brings the total to 18 hours,
                // the integral is 18 / 48 = 37.5%.
                ts1.add(new Second(dateFormat.parse(utDate[i])), 100. * (num20Time[i] + num21Time[i]) / (24.));
                ts1a.add(new Second(dateFormat.parse(utDate[i])), 100. * (bucketTime) / (24. * (i + 1)));
                // A day with zero pulses gives 0/0, which is NaN for that point.
                ts3.add(new Second(dateFormat.parse(utDate[i])), 100. * (utnBeamPulses[i]) / (utnPulses[i]));
                ts3a.add(new Second(dateFormat.parse(utDate[i])), 100. * numBeamPOSV / numPulses);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        TimeSeriesCollection dataset = new TimeSeriesCollection(ts1);
        TimeSeriesCollection dataset1a = new TimeSeriesCollection(ts1a);


        dataset.addSeries(ts3);
        dataset1a.addSeries(ts3a);


        DateAxis xAxis = new DateAxis(" ");

        NumberAxis yAxis = new NumberAxis("Percentage");

        XYPlot xyPlot = new XYPlot(dataset, xAxis, yAxis, null);

        StandardXYToolTipGenerator toolTipGenerator = new
                StandardXYToolTipGenerator();
        StandardXYItemRenderer renderer = new
                StandardXYItemRenderer(
                StandardXYItemRenderer.SHAPES,
                toolTipGenerator);

        xyPlot.setRenderer(renderer);

        yAxis.setLowerBound(0);
        yAxis.setUpperBound(100);

        StandardXYToolTipGenerator toolTipGenerator2 = new
                StandardXYToolTipGenerator();
        XYItemRenderer renderer2 = new StandardXYItemRenderer(
                StandardXYItemRenderer.LINES,
                toolTipGenerator2);

        // No range axis is mapped for dataset 1, so the integral series share the 0 to 100 axis.
        // Series 0 is the SY120 integral and series 1 is the pulse integral.
        xyPlot.setDataset(1, dataset1a);
        xyPlot.setRenderer(1, renderer2);
        renderer2.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(1, Color.blue);


        JFreeChart chart = new JFreeChart("Switchyard 120 Percentage Measures",
                JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);


        try {
            for (int i = 0; i < pathName.length; i++) {
                File anImage = new File(pathName[i]);
                FileOutputStream fout = new FileOutputStream(anImage);
                ChartUtilities.writeChartAsPNG(fout, chart, 600, 400);
            }
            return (0);
        } catch (Exception e) {
            e.printStackTrace();
            return (-1);
        }
    }

}
