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
 * Builds PNG charts of daily uptime, $20/$21 beam time and pulse counts. The numbers are kept in a
 * tab-separated file that is extended by one row per day.
 */
public class FixedTargetPlots {
    private static boolean testing;

    private int nDays;
    private Date[] daysEntered;
    private double[] beam7days;

    private String[] utDate = new String[366];
    private double[] num21Time = new double[366];
    private double[] num20Time = new double[366];
    private double[] utnPulses = new double[366];
    private double[] utnBeamPulses = new double[366];
    private int uptimeDays = 0;
    private Date fy21Start;
    private Date fy21Stop;

    private Color fy23color = new Color( 41, 123, 27);

    private static ArrayList dataList;


    // Reads the stored daily uptime and pulse counts, adds the days still missing up to stop,
    // rewrites the file and plots the 7 day running uptime together with the NuMI beam power.
    public int createNumiPowerAndUptimeChart(String[] diskFileName,
                                                   Date start, Date stop) {
        SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yyyy");

        Date downTime = new Date();
        Date upTime = new Date();
        Date done = new Date();

        // Going to determine what days are already in the flat file for uptime.
        dataList = new ArrayList();
        uptimeDays = 0;
        try {
            File upTime_countsFile = new File("/export/engines/files/FixedTargetPlots/upTimeSY_counts.txt");

            if(testing) upTime_countsFile  = new File("upTimeSY_counts.txt");

            FileReader dataFile = new FileReader(upTime_countsFile);
            char[] number7 = new char[1];
            String data = "";
            String delimiter = " ";
            int token = 0;
            int index =0;
            int index2 = 0;
            String numStr = new String("0");
            String numMins= new String("0");
            String num20Str= new String("0");
            String num21Str= new String("0");
            String utnPulsesStr= new String("0");
            String utnBeamPulsesStr= new String("0");
            String readinIn;
            String upTimeStr = new String();

            // The file is read one character at a time. Each row holds seven tab-separated fields,
            // and the last field ends at "\n", "\r" or "\0". The writer below ends rows with "\n"
            // only, which matches this reader.
            while ((token = dataFile.read(number7)) != -1) {
                index++;
                readinIn = new String(number7);

                switch(index2) {
                    case 0 : if(readinIn.equals("\t")) {
                        upTimeStr = data;
                        index2 = 1;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 1 : if(readinIn.equals("\t")) {
                        numStr = data;
                        index2 = 2;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 2 : if(readinIn.equals("\t")) {
                        numMins = data;
                        index2 = 3;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 3 : if(readinIn.equals("\t")) {
                        num20Str = data;
                        index2 = 4;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 4 : if(readinIn.equals("\t")) {
                        num21Str = data;
                        index2 = 5;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 5 : if(readinIn.equals("\t")) {
                        utnPulsesStr = data;
                        index2 = 6;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;

                    // Only a complete seventh field adds the row to dataList. The list therefore
                    // always grows by seven strings per row, which both iterators below rely on.
                    case 6 : if(readinIn.equals("\n") || readinIn.equals("\0")
                            || readinIn.equals("\r")) {
                        utnBeamPulsesStr = data;
                        dataList.add(upTimeStr);
                        dataList.add(numStr);
                        dataList.add(numMins);
                        dataList.add(num20Str);
                        dataList.add(num21Str);
                        dataList.add(utnPulsesStr);
                        dataList.add(utnBeamPulsesStr);
                        System.out.println("next list element" + upTimeStr + " " +
                                numStr + " " + numMins + " " + num20Str + " " + num21Str + " " +
                                utnPulsesStr + " " + utnBeamPulsesStr);
                        // downTime ends as the date of the last row. A date that fails to parse
                        // throws, and the rest of the file is not read.
                        downTime = sdf.parse(upTimeStr);
                        uptimeDays++;
                        data = new String("");
                        index2 = 0;
                    } else {
                        data = data + readinIn;
                    };
                    break;


                }
            };
            dataFile.close();
        }
        catch(Exception e) {
            System.out.println("Unable to read upTimeSY_counts, check file");
            e.printStackTrace();
        };


        Calendar kpiTime = Calendar.getInstance();
        kpiTime.setTime(downTime);
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. This is midnight of the
        // last stored date, or of today if no row was read. Rows are dated by the end of the day
        // they cover, so fetching resumes with the next day and no day is repeated.
        done = new Date(kpiTime.get(1)-1900,
                kpiTime.get(2), kpiTime.get(5), 0, 0);

        try {
            // Now I need to collect data starting with done time
            while (done.compareTo(stop) < 0) {
                kpiTime.setTime(done);

                String kpiStr = " ";
                String upTimes = "https://downtime.example/cgi-mcr/dtx.pl?up_only=yes&from=" +
                        (kpiTime.get(2)+1) + "%2F" + kpiTime.get(5) +
                        "%2F" + kpiTime.get(1) + "+00%3A00%3A00";

                kpiStr = upTimes + "&DBquery=DBread&query=downtime&to=";
                kpiTime.add(Calendar.DATE, 1);

                upTimes = kpiStr + (kpiTime.get(2)+1) + "%2F" +
                        kpiTime.get(5) + "%2F" + kpiTime.get(1) + "+00%3A00%3A00";

                System.out.println(upTimes);

                Date endTime = new Date(kpiTime.get(1)-1900,
                        kpiTime.get(2), kpiTime.get(5), 0, 0);

                String webDat = new String();
                URL myURL = new URL(upTimes);

                URLConnection myURLConnection = myURL.openConnection();
                if(myURLConnection instanceof HttpURLConnection) {
                    HttpURLConnection myHttpURLConnection = (HttpURLConnection)myURLConnection;
                    myHttpURLConnection.connect();
                    int res = myHttpURLConnection.getResponseCode();
                    System.out.println("Response: " + res);
                    System.out.println(myHttpURLConnection.toString());
                    InputStream in = myHttpURLConnection.getInputStream();
                    int it;
                    while ((it = in.read()) != -1) {
                        webDat = webDat + (char)it;
                    }
                    System.out.println(webDat);
                    in.close();
                    // "uptime = " is 9 characters, so the number starts at upTimeStarts + 9. The
                    // minutes value starts 8 characters after " out of".
                    int upTimeStarts = webDat.indexOf("uptime = ");
                    int outOf = webDat.indexOf(" out of");
                    int theRest = webDat.indexOf(" minutes <br>");

                    double tormt0 = 0.0;
                    double tormt1 = 0.0;

                    double SY120Pulses = 0.0;
                    double upTimeOnePulse = 0.0;

                    // Each fetch has its own try block, so a failed fetch leaves that count at 0.0
                    // and the day is still stored.
                    try {
                        MyD44Variable myd44 = new MyD44Variable();
                        myd44.fetchOnLineData(done, endTime, "G:E20TOT", "EventC");
                        double tor0[] = myd44.getAllValues(0);
                        int tor0Len = tor0.length;
                        System.out.println("tor0Len = " + tor0Len + " " + done + " " + endTime);
                        // This is the change in a running total over the day, counting both ends.
                        // For example, first 100 and last 149 give 50.
                        if (tor0Len > 0) tormt0 += (tor0[tor0Len-1] - tor0[0] +1);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    };

                    try {
                        MyD44Variable myd44 = new MyD44Variable();
                        myd44.fetchOnLineData(done, endTime, "G:E21TOT", "EventC");
                        double tor1[] = myd44.getAllValues(0);
                        int tor1Len = tor1.length;
                        System.out.println("tor1Len = " + tor1Len + " " + done + " " + endTime);
                        if (tor1Len > 0) tormt1 += (tor1[tor1Len-1] - tor1[0] +1);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    };

                    try {
                        MyD44Variable myd44 = new MyD44Variable();
                        myd44.fetchOnLineData(done, endTime, "I:BEAMSY", "Swyd");
                        double tor1[] = myd44.getAllValues(0);
                        int tor1Len = tor1.length;
                        System.out.println("tor0Len = " + tor1Len + " " + done + " " + endTime);
                        // The number of samples counts every pulse. upTimeOnePulse counts only
                        // samples above 0.01.
                        SY120Pulses = tor1Len;
                        for(int i=0; i<tor1Len; i++) {
                            if(tor1[i] > 0.01) upTimeOnePulse++;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    };

                    // If the page has no "uptime = ", the day is still stored, with "0" in both
                    // uptime fields.
                    if(upTimeStarts < 0) {
                        dataList.add(sdf.format(endTime));
                        dataList.add("0");
                        dataList.add("0");
                        dataList.add(Double.toString(tormt0));
                        dataList.add(Double.toString(tormt1));
                        dataList.add(Double.toString(SY120Pulses));
                        dataList.add(Double.toString(upTimeOnePulse));
                        done = endTime;
                    }
                    else {
                        char[] numChars = new char[outOf - upTimeStarts - 9];
                        webDat.getChars(upTimeStarts + 9, outOf, numChars, 0);
                        System.out.println(webDat + " " + theRest +" "
                                + outOf );
                        char[] numMinsChars = new char[theRest - outOf - 8];
                        webDat.getChars(outOf + 8, theRest, numMinsChars, 0);
                        dataList.add(sdf.format(endTime));
                        String numStr = new String("0");
                        // The uptime text is kept only if it is at most 4 characters. For "uptime
                        // = 1234 out of", outOf - upTimeStarts is 13, which gives length 4.
                        // Anything longer is stored as "0".
                        if ((outOf - upTimeStarts) < 14) {
                            numStr = new String(numChars, 0, outOf - upTimeStarts - 9);
                        } else {
                            numStr = new String("0");
                        };
                        dataList.add(numStr);
                        String numMinsStr = new String(numMinsChars, 0, theRest - outOf - 8);
                        dataList.add(numMinsStr);
                        dataList.add(Double.toString(tormt0));
                        dataList.add(Double.toString(tormt1));
                        dataList.add(Double.toString(SY120Pulses));
                        dataList.add(Double.toString(upTimeOnePulse));
                        done = endTime;
                        uptimeDays++;
                    }
                };
                // Now I need to write to file upTimeSY_counts.txt
                File upTime_countsFile = new File("/export/engines/files/FixedTargetPlots/upTimeSY_counts.txt");

                if(testing) upTime_countsFile  = new File("upTimeSY_counts.txt");

                FileWriter upTimeFile = new FileWriter(upTime_countsFile);
                System.out.println("writing out upTime_counts.txt");
                for (Iterator iter = dataList.iterator(); iter.hasNext();) {
                    String upTimeStr = (String)iter.next();
                    upTimeFile.write(upTimeStr, 0, upTimeStr.length());
                    upTimeFile.write("\t", 0, 1);
                    String numStr = (String)iter.next();
                    upTimeFile.write(numStr, 0, numStr.length());
                    upTimeFile.write("\t", 0, 1);
                    String numMins = (String)iter.next();
                    upTimeFile.write(numMins, 0, numMins.length());
                    upTimeFile.write("\t", 0, 1);
                    String num20Str = (String)iter.next();
                    upTimeFile.write(num20Str, 0, num20Str.length());
                    upTimeFile.write("\t", 0, 1);
                    String num21Str = (String)iter.next();
                    upTimeFile.write(num21Str, 0, num21Str.length());
                    upTimeFile.write("\t", 0, 1);
                    String utnPulsesStr = (String)iter.next();
                    upTimeFile.write(utnPulsesStr, 0, utnPulsesStr.length());
                    upTimeFile.write("\t", 0, 1);
                    String utnBeamPulsesStr = (String)iter.next();
                    upTimeFile.write(utnBeamPulsesStr, 0, utnBeamPulsesStr.length());
                    upTimeFile.write("\n", 0, 1);
                }
                upTimeFile.flush();
                upTimeFile.close();
             }
        } catch (Exception e) {
            e.printStackTrace();
        };

        // Sized by uptimeDays, while the loop below runs over every row in dataList.
        int[] t = new int[uptimeDays];
        int[] v = new int[uptimeDays];
        // seconds per $20 and $21 event, used to turn event counts into hours
        double factor21 = (352.0/60.);
        double factor20 = (332.0/60.);
        int nEntries = 0;

        System.out.println("uptimeDays = " + uptimeDays);
        for (Iterator iter = dataList.iterator(); iter.hasNext(); ){
            // The second field goes into t and drives the uptime sums. The third goes into v.
            // utDate and the day arrays hold at most 366 rows.
            utDate[nEntries] = (String)iter.next();
            System.out.println(utDate[nEntries]);
            String upTimeDays = (String)iter.next();
            t[nEntries] = new Integer(upTimeDays).intValue();
            String numStr = (String)iter.next();
            int totalMinutes = new Integer(numStr).intValue();
            String num20Str = (String)iter.next();
            double kom = new Double(num20Str).doubleValue();
            num20Time[nEntries] = (factor20/3600.0)*kom;
            String num21Str = (String)iter.next();
            kom = new Double(num21Str).doubleValue();
            num21Time[nEntries] = (factor21/3600.0)*kom;
            String utnPulsesStr = (String)iter.next();
            kom = new Double(utnPulsesStr).doubleValue();
            utnPulses[nEntries] = kom;
            String utnBeamPulsesStr = (String)iter.next();
            kom = new Double(utnBeamPulsesStr).doubleValue();
            utnBeamPulses[nEntries] = kom;
            v[nEntries] = totalMinutes;
            nEntries++;

        }
        // Now gotta get the 7 day running uptime
        int[] summ = new int[nEntries];
        double[] spill7Data = new double[nEntries];
        double[] spillOne7Data = new double[nEntries];
        // The first seven entries are plain cumulative sums, which needs at least seven rows. From
        // row 7 on, the oldest day is subtracted to keep a 7-day window.
        spill7Data[0] = num20Time[0];
        spill7Data[1] = spill7Data[0] + num20Time[1];
        spill7Data[2] = spill7Data[1] + num20Time[2];
        spill7Data[3] = spill7Data[2] + num20Time[3];
        spill7Data[4] = spill7Data[3] + num20Time[4];
        spill7Data[5] = spill7Data[4] + num20Time[5];
        spill7Data[6] = spill7Data[5] + num20Time[6];

        spillOne7Data[0] = num21Time[0];
        spillOne7Data[1] = spillOne7Data[0] + num21Time[1];
        spillOne7Data[2] = spillOne7Data[1] + num21Time[2];
        spillOne7Data[3] = spillOne7Data[2] + num21Time[3];
        spillOne7Data[4] = spillOne7Data[3] + num21Time[4];
        spillOne7Data[5] = spillOne7Data[4] + num21Time[5];
        spillOne7Data[6] = spillOne7Data[5] + num21Time[6];

        summ[0] = t[0];
        summ[1] = t[1] + summ[0];
        summ[2] = t[2] + summ[1];
        summ[3] = t[3] + summ[2];
        summ[4] = t[4] + summ[3];
        summ[5] = t[5] + summ[4];
        summ[6] = t[6] + summ[5];
        for(int i=7; i<uptimeDays; i++) {
            // This is a sliding window: add day i, drop day i-7. For example, summ[7] = summ[6] +
            // t[7] - t[0].
            summ[i] = summ[i-1] + t[i] - t[i-7];
            spill7Data[i] = spill7Data[i-1] + num20Time[i] - num20Time[i-7];
            spillOne7Data[i] = spillOne7Data[i-1] + num21Time[i] -
                    num21Time[i-7];
        };
        TimeSeries uptimeServer = new TimeSeries("Uptime (hours)", Second.class);
        TimeSeries upTimeSyData = new TimeSeries("$20 Time (hours)", Second.class);
        TimeSeries upTimeSy120Data = new TimeSeries("$21 Time (hours)", Second.class);
        TimeSeries numiPower = new TimeSeries("Power (kW)", Second.class);
        for(int i=0; i<uptimeDays; i++) {
            try {
                System.out.println(utDate[i] + " " + summ[i] + " " + (double)(summ[i])/60.0);
                // summ is in minutes, so dividing by 60 gives hours. The left axis tops out at 7 ×
                // 24 = 168 hours, a full week.
                uptimeServer.add(new Second(sdf.parse(utDate[i])),(double)(summ[i])/60.0);
                upTimeSyData.add(new Second(sdf.parse(utDate[i])),spill7Data[i]);
                upTimeSy120Data.add(new Second(sdf.parse(utDate[i])),spillOne7Data[i]);
            }
            catch (Exception e)
            {e.printStackTrace();};
        };
        for(int day=0; day<nDays; day++) {

            // Only days in [fy21Start, fy21Stop) that exactly match a stored date are plotted.
            // Both sides are midnight dates parsed as MM/dd/yyyy.
            if(daysEntered[day].compareTo(fy21Start) >= 0 &&
                    daysEntered[day].compareTo(fy21Stop) < 0) {
                for(int j=0; j< uptimeDays; j++) {
                    try {
                        if(daysEntered[day].compareTo(sdf.parse(utDate[j])) == 0) {
                            double power = 0.0;
                            // With zero uptime in the window, the power is plotted as 0 instead of
                            // being divided by zero. summ[j] × 60 turns minutes into seconds.
                            if(summ[j] > 0 ) {
                                power = (double)(beam7days[day]*120.0*1.6/10.0/(((double)(summ[j]*60))));
                            };
                            numiPower.add(new Second(daysEntered[day]), power);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        TimeSeriesCollection dataSet = new TimeSeriesCollection(uptimeServer);
        dataSet.addSeries(upTimeSyData);
        dataSet.addSeries(upTimeSy120Data);
        TimeSeriesCollection dataSet3 = new TimeSeriesCollection(numiPower);
        DateAxis graphX = new DateAxis(" ");
        NumberAxis graphY2 = new NumberAxis("7 Day Running Uptime (Hours)");
        NumberAxis graphY3 = new NumberAxis("7 Day Average Power (kW)");
        XYPlot thePlot = new XYPlot( dataSet, graphX, graphY2, null);
        thePlot.setRenderer(
                new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                        new StandardXYToolTipGenerator()));
        graphY2.setLowerBound(0);
        graphY2.setUpperBound(7*24.0);
        graphY3.setLowerBound(0);
        // The right axis spans 0 to 7 × 24 × 4.5 = 756 kW.
        graphY3.setUpperBound(7*24*4.5);
        XYItemRenderer renderer1 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator());
        thePlot.setRangeAxis(1, graphY3);
        thePlot.setDataset(1,(dataSet3));
        thePlot.setRenderer(1, renderer1);
        renderer1.setSeriesPaint(0, fy23color);
        // Dataset 1 (power) is drawn against range axis 1 and keeps its own scale.
        thePlot.mapDatasetToRangeAxis(1, 1);
        JFreeChart thePlotChart =  new JFreeChart("NuMI Performance Metric",
                JFreeChart.DEFAULT_TITLE_FONT, thePlot, true );

        // The same chart is written to every path. The first failure returns -1, and the remaining
        // paths are skipped.
        for (int index = 0; index < diskFileName.length; index++) {
            try {
                File outFile = new File(diskFileName[index]);
                FileOutputStream fileOut = new FileOutputStream(outFile);
                ChartUtilities.writeChartAsPNG(fileOut, thePlotChart, 600, 400);
            }
            catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }





    // Calculate and write fractional live time for each day.
    public int createSYFractionaltimeChart(String[] diskFileName,
                                                 Date start, Date stop) {
        SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yyyy");

        Date downTime = new Date();
        Date upTime = new Date();
        Date done = new Date();
        double sumHours = 0.0;
        double sumPulses = 0.0;
        double sumBeamPulses = 0.0;
        TimeSeries upTimeSy120 = new TimeSeries("SY120 %age", Second.class);
        TimeSeries upTimeSy120IntegralSum = new TimeSeries("Integral SY120 %age", Second.class);
        TimeSeries pulsesData = new TimeSeries("%Pulses with Beam", Second.class);
        TimeSeries pulsesIntegralData = new TimeSeries("Integral %Pulses with Beam", Second.class);


        for(int i=0; i<uptimeDays; i++) {
            try {
                sumHours += num20Time[i] + num21Time[i];
                sumPulses += utnPulses[i];
                sumBeamPulses += utnBeamPulses[i];
                // This is the share of a 24-hour day with $20 or $21 time. For example, 12 h gives
                // 50%.
                upTimeSy120.add(new Second(sdf.parse(utDate[i])),100.0*(num20Time[i] + num21Time[i])/24.0);
                // This is the running average over the first i+1 days. For example, 30 h over 2
                // days gives 62.5%.
                upTimeSy120IntegralSum.add(new Second(sdf.parse(utDate[i])),100.0*sumHours/(24.0*(i+1)));

                // A day with zero pulses gives NaN or infinity here, not an exception.
                pulsesData.add(new Second(sdf.parse(utDate[i])),100.0*utnBeamPulses[i]/utnPulses[i]);
                pulsesIntegralData.add(new Second(sdf.parse(utDate[i])),100.0*sumBeamPulses/sumPulses);
            }
            catch (Exception e) {
                e.printStackTrace();
            };
        };
        TimeSeriesCollection sy120Data = new TimeSeriesCollection(upTimeSy120);
        TimeSeriesCollection sy120IntegralData = new TimeSeriesCollection(upTimeSy120IntegralSum);

        sy120Data.addSeries(pulsesData);

        sy120IntegralData.addSeries(pulsesIntegralData);

        DateAxis graphX = new DateAxis(" ");
        NumberAxis graphY2 = new NumberAxis("Percentage");

        XYPlot thePlot = new XYPlot(sy120Data, graphX, graphY2, null);

        thePlot.setRenderer(
                new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                        new StandardXYToolTipGenerator()));
        graphY2.setLowerBound(0);
        graphY2.setUpperBound(100);

        XYItemRenderer renderer1 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());

        // Dataset 1 holds the cumulative series. It is drawn as lines on the same 0 to 100 axis,
        // red for the uptime integral and blue for the pulse integral.
        thePlot.setDataset(1,(sy120IntegralData));
        thePlot.setRenderer(1, renderer1);
        renderer1.setSeriesPaint(0, Color.red);
        renderer1.setSeriesPaint(1, Color.blue);
        JFreeChart thePlotChart =  new JFreeChart("Switchyard 120 Percentage Measures",
                JFreeChart.DEFAULT_TITLE_FONT, thePlot, true );

        for (int index = 0; index < diskFileName.length; index++) {
            try {
                File outFile = new File(diskFileName[index]);
                FileOutputStream fileOut = new FileOutputStream(outFile);
                ChartUtilities.writeChartAsPNG(fileOut, thePlotChart, 600, 400);
            }
            catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }





}
