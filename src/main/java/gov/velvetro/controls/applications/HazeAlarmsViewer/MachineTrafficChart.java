/*
 * Draws a bar chart of alarm postings per hour over the last 24 hours, with data fetched from a
 * web service. It shows one series for each of up to max_problems devices listed by the service
 * and one series for overall traffic. Setup runs once in a background worker: it builds the
 * renderers, loads data through UpdateDataSets and configures the axes. A Swing timer then repeats
 * UpdateDataSets every five minutes in another worker, which puts new data sets on the renderers
 * already on the chart. Each series is built from cumulative counts over 1 to 24 hours,
 * differenced into per-hour bars.
 */
package gov.velvetro.controls.applications.HazeAlarmsViewer;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.Timer;

public class MachineTrafficChart extends Chart implements ActionListener {
    private SimpleDateFormat DateOutFormat = new SimpleDateFormat("dd-MMM-yyyy-HH:mm");

    private DateFormat DateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");

    /**
     * Per-hour counts, with one row per device slot and one column per hour (0 is the oldest hour,
     * 23 the newest). It is reallocated on each update and filled row by row in ascending order,
     * because stacking row k reads rows 0 to k.
     */
    private double ProblemAlarmTrafficData[][];
    /**
     * Total alarm count for the 24 hours. It is left null when a request fails, which tells
     * UpdateDataSets to keep the old data.
     */
    private Integer AlarmsSum;
    private TrafficData[] ProblemTrafficData;

    /**
     * Read in setup to size the device array and choose the colors, so it must be set before
     * construction; a larger value afterwards would index past the array.
     */
    public static Integer max_problems = 3;
    /**
     * Device filter put into the request URLs; when it is empty, the overall series comes from a
     * single request over all alarms.
     */
    public static String machine = "";
    public static Timer RefreshAlarmsTrafficTimer;
    private BarChartRenderer AlarmsTraffic;

    private Integer Flag;
    public static Chart chart;

    public MachineTrafficChart() {

        // Fires actionPerformed on the event thread every 300000 ms (five minutes), first five
        // minutes after construction.
        RefreshAlarmsTrafficTimer = new Timer(300000, this);
        RefreshAlarmsTrafficTimer.setInitialDelay(300000);
        RefreshAlarmsTrafficTimer.setRepeats(true);
        RefreshAlarmsTrafficTimer.start();
        System.out.println("AlarmsTraffic initialized.");

        // Setup makes network requests, so it runs off the event thread, and done() redraws on the
        // event thread.
        SwingWorker<Void, Void> Worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                AlarmTrafficChartSetup();
                return null;
            }

            @Override
            public void done() {
                repaint();
                validate();
            }
        };
        Worker.execute();

    }

    public void AlarmTrafficChartSetup() {

        AlarmsTraffic = new BarChartRenderer();

        // Sized once from max_problems; GenerateProblemAlarms fills each slot and keeps its
        // renderer across refreshes.
        ProblemTrafficData = new TrafficData[max_problems];

        // Flag is 0 for the first load and 1 for a timer refresh; it is only printed.
        Flag = 0;

        UpdateDataSets();

        setLegendVisible(true);

        TimeStepsDefinition time_step = new TimeStepsDefinition();
        time_step.setSubStepUnit(3600 * 1000);// an hour in milliseconds
        getXScale().setStepsDefinition(time_step);

        getYAxis(0).setMin(0.0);
        getYScale(0).setTitle("Alarm Postings");
        getYScale(0).getTitleRenderer().setRotation(90.);
        getYScale(0).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 12));

        getYScale(0).setVisible(true);

        getArea().setStyle(new Style(Color.BLACK, Color.WHITE));

        // Four colors for the four renderers added below: the overall one plus three device ones.
        if (max_problems == 3)
            setDefaultColors(new Color[] { Color.LIGHT_GRAY, Color.YELLOW, Color.BLUE, Color.RED });

        getXScale().setLabelRotation(45.);

        setAntiAliasingText(true);
        setAntiAliasing(true);

        addInteractor(207);
        addRenderer(0, AlarmsTraffic);

        // Every slot holds a renderer here even if a fetch failed, because GenerateProblemAlarms
        // creates the renderers before any request.
        for (Integer i = max_problems - 1; i >= 0; i--) {
            addRenderer(ProblemTrafficData[i].trafficRenderer);
        }

    }

    /**
     * Fetches the device list and the total, then rebuilds each device's data set and the overall
     * one on the existing renderers; if the fetch fails it returns without touching them.
     */
    private void UpdateDataSets() {

        int intValue_all;

        GenerateProblemAlarms();
        if (AlarmsSum == null)
            return; // no data this time; the chart keeps what it shows

        // Must exist before the loop below, which writes each device's row through
        // GenerateProblemAlarmTrafficY.
        ProblemAlarmTrafficData = new double[max_problems][24];

        double[] x = GenerateAlarmTrafficX();

        // Ascending order matters, because the call for slot i stacks on rows 0 to i-1 filled by
        // earlier passes. A slot with no name keeps zero bars and a zero row.
        for (Integer i = 0; i < max_problems; i++) {
            ProblemTrafficData[i].y = new double[24];
            ProblemTrafficData[i].x = new double[24];
            ProblemTrafficData[i].x = x;
            if (ProblemTrafficData[i].name != null) // the service may list fewer devices than max_problems
                ProblemTrafficData[i].y = GenerateProblemAlarmTrafficY(i + 1);
            ProblemTrafficData[i].dataSet = new DefaultDataSet(
                    ProblemTrafficData[i].name + ": " + ProblemTrafficData[i].counts, ProblemTrafficData[i].x,
                    ProblemTrafficData[i].y);
            ProblemTrafficData[i].trafficRenderer.setDataSet(ProblemTrafficData[i].dataSet);

        }

        // The overall label shows the total minus the listed counts, e.g. a total of 500 with
        // counts 120, 80 and 40 gives "All Other Alarms: 260"; slots with no count are skipped.
        intValue_all = AlarmsSum;

        for (Integer j = 0; j < max_problems; j++) {
            if (ProblemTrafficData[j].counts != null)
                intValue_all = intValue_all - ProblemTrafficData[j].counts;
        }

        AlarmsTraffic.setDataSet(
                new DefaultDataSet("All Other Alarms: " + intValue_all, GenerateAlarmTrafficX(), GenerateAlarmTrafficY()));

    }

    /**
     * Replaces each slot with fresh TrafficData, then reads up to max_problems device lines and
     * the 24-hour total. AlarmsSum is assigned only after both requests, so an IOException leaves
     * it null; a failure in the first request skips the second.
     */
    private void GenerateProblemAlarms() {

        System.out.println("Generating Problem Alarms... " + Flag);

        for (Integer i = 0; i < max_problems; i++) {
            // The renderer already added to the chart is kept so that it receives the new data.
            TrafficData previous = ProblemTrafficData[i];
            ProblemTrafficData[i] = new TrafficData();
            ProblemTrafficData[i].trafficRenderer = (previous != null) ? previous.trafficRenderer : new BarChartRenderer();
        }
        System.out.println("traffic data initialized");

        AlarmsSum = null;
        try {

            URLConnection problem_connection = new URL(
                    "https://controls.example/cgi-bin/acl.pl?acl=alarm_log/interval=24hr/max_count=" + max_problems
                            + "/device=" + machine + "%")
                    .openConnection();
            BufferedReader in_problem_top = new BufferedReader(new InputStreamReader(problem_connection.getInputStream()));
            String inputLine_problem_top = "";

            // each line: device name in columns 0-14, alarm count in columns 16-27
            for (Integer j = 0; j < max_problems; j++) {

                // If there are fewer lines than max_problems, the remaining slots keep a null name
                // and count.
                inputLine_problem_top = in_problem_top.readLine();
                if (inputLine_problem_top == null)
                    break;
                ProblemTrafficData[j].name = inputLine_problem_top.substring(0, 15).replaceAll("\\s", "");
                ProblemTrafficData[j].counts = Integer
                        .parseInt(inputLine_problem_top.substring(16, 28).replaceAll("\\s", ""));

            }

            URLConnection all_alarms_connection = new URL(
                    "https://controls.example/cgi-bin/acl.pl?acl=alarm_log/interval=24hr/count_only/device=" + machine
                            + "%")
                    .openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(all_alarms_connection.getInputStream()));
            String inputLine = in.readLine();

            // A fixed 36-character suffix is cut off, and the rest must be the integer count.
            AlarmsSum = Integer.parseInt(inputLine.substring(0, inputLine.length() - 36));

        }

        catch (FileNotFoundException fnf) {

            fnf.printStackTrace();

        }

        catch (IOException io) {

            io.printStackTrace();

        }
    }

    /**
     * Takes a 1-based slot j and fetches that device's counts over the last 1 to 24 hours in one
     * request. It writes per-hour counts into row j-1 and returns bar heights stacked on rows 0 to
     * j-2.
     */
    private double[] GenerateProblemAlarmTrafficY(int j) {

        Vector<String> path = new Vector<String>();

        path.setSize(24);
        double y[] = new double[24];
        double y_temp = 0;

        try {

            URLConnection problem_connection = new URL(
                    "https://controls.example/cgi-bin/acl.pl?acl=alarm_log/interval=1hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=2hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=3hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=4hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=5hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=6hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=7hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=8hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=9hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=10hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=11hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=12hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=13hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=14hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=15hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=16hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=17hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=18hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=19hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=20hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=21hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=22hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=23hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";alarm_log/interval=24hr/counts_only+"
                            + ProblemTrafficData[j - 1].name + ";")
                    .openConnection();

            BufferedReader in_problem = new BufferedReader(new InputStreamReader(problem_connection.getInputStream()));
            // Lines arrive in interval order, 1hr to 24hr, and are stored from index 23 down, so
            // path[i] holds the count for the last 24-i hours; a 35-character suffix is cut from
            // each.
            for (Integer k = 24; k >= 1; k--) {
                String inputLine_problem = new String(in_problem.readLine());
                path.set(k - 1, inputLine_problem.substring(0, inputLine_problem.length() - 35));

            }
        }

        catch (FileNotFoundException fnf) {

            fnf.printStackTrace();

        }

        catch (IOException io) {

            io.printStackTrace();

        }

        // the counts are cumulative over growing intervals; turn them into per-hour counts
        for (Integer i = 23; i >= 0; i--) {

            try {
                // Subtracts the counts already given to newer hours. Example: cumulative counts of
                // 5, 8 and 10 for 1, 2 and 3 hours give 5 at index 23, 3 at index 22 and 2 at
                // index 21.
                ProblemAlarmTrafficData[j - 1][i] = Double.parseDouble(path.get(i)) - y_temp;

            }

            catch (NumberFormatException | NullPointerException no) {

                // A missing value counts as zero, and because y_temp is unchanged the next older
                // hour absorbs both hours: if the 2-hour value is missing, index 21 gets 10-5=5.
                ProblemAlarmTrafficData[j - 1][i] = 0;
            }

            y_temp += ProblemAlarmTrafficData[j - 1][i];
        }

        double sum = 0;

        // stack this problem's bar on top of the ones before it
        for (Integer i = 23; i >= 0; i--) {

            // An hour in which this device has no alarms gets no bar, even if earlier devices have
            // some.
            if (ProblemAlarmTrafficData[j - 1][i] == 0)
                y[i] = 0;

            else {
                // Example for j=3: rows 0, 1 and 2 holding 4, 3 and 2 at hour i give a height of
                // 9.
                for (Integer k = 0; k < j; k++) {
                    sum += ProblemAlarmTrafficData[k][i];
                }

                y[i] = sum;
                sum = 0;
            }

        }
        return y;
    }

    /**
     * Returns 24 epoch-millisecond times one hour apart, from 24 hours before now to one hour
     * before now: t[0]=now-86400000 and t[23]=now-3600000.
     */
    private double[] GenerateAlarmTrafficX() {
        long millisec_hour = 3600 * 1000;
        long millisec_now = System.currentTimeMillis();
        long oneday = millisec_hour * 24;
        long startDate = millisec_now - oneday;
        double t[] = new double[24];

        for (Integer i = 0; i < 24; i++) {
            t[i] = startDate + (i * millisec_hour);
        }

        return t;

    }

    /**
     * Builds the overall per-hour series. It fetches counts for the last 24 down to 1 hours, so
     * path[i] holds the last 24-i hours, then takes differences between neighbours.
     */
    public double[] GenerateAlarmTrafficY() {

        Vector<String> path = new Vector<String>();
        path.setSize(24);
        double y[] = new double[24];

        // Without a device filter, one request returns all 24 intervals, longest first, stored
        // from index 0 up. With a filter, each interval is a separate request, so an IOException
        // loses only that index.
        if ("".equals(machine)) {

            try {

                URLConnection alarm_connection = new URL(
                        "https://controls.example/cgi-bin/acl.pl?acl=alarm_log/count_only/interval=24hr;alarm_log/count_only/interval=23hr;alarm_log/count_only/interval=22hr;alarm_log/count_only/interval=21hr;alarm_log/count_only/interval=20hr;alarm_log/count_only/interval=19hr;alarm_log/count_only/interval=18hr;alarm_log/count_only/interval=17hr;alarm_log/count_only/interval=16hr;alarm_log/count_only/interval=15hr;alarm_log/count_only/interval=14hr;alarm_log/count_only/interval=13hr;alarm_log/count_only/interval=12hr;alarm_log/count_only/interval=11hr;alarm_log/count_only/interval=10hr;alarm_log/count_only/interval=9hr;alarm_log/count_only/interval=8hr;alarm_log/count_only/interval=7hr;alarm_log/count_only/interval=6hr;alarm_log/count_only/interval=5hr;alarm_log/count_only/interval=4hr;alarm_log/count_only/interval=3hr;alarm_log/count_only/interval=2hr;alarm_log/count_only/interval=1hr;")
                        .openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(alarm_connection.getInputStream()));

                for (Integer i = 24; i >= 1; i--) {
                    String inputLine = new String(in.readLine());
                    path.set(24 - i, inputLine.substring(0, inputLine.length() - 36));

                }

            }

            catch (FileNotFoundException fnf) {

                fnf.printStackTrace();

            }

            catch (IOException io) {

                io.printStackTrace();

            }
        }

        else {

            for (Integer j = 24; j >= 1; j--) {

                try {
                    URLConnection problem_connection = new URL(
                            "https://controls.example/cgi-bin/acl.pl?acl=alarm_log/count_only/interval=" + j + "hr/device="
                                    + machine + "%")
                            .openConnection();
                    BufferedReader in_problem = new BufferedReader(
                            new InputStreamReader(problem_connection.getInputStream()));
                    String inputLine_problem = new String(in_problem.readLine());

                    path.set(24 - j, inputLine_problem.substring(0, inputLine_problem.length() - 36));

                }

                catch (FileNotFoundException fnf) {

                    fnf.printStackTrace();

                }

                catch (IOException io) {

                    io.printStackTrace();

                }

            }
        }

        // An hour is zero when its own value or the next newer value is missing, so a gap does not
        // carry into other hours. Example: 300 for 24 hours and 290 for 23 hours give y[0]=10.
        for (Integer i = 23; i >= 0; i--) {

            if (path.get(i) == null || (i < 23 && path.get(i + 1) == null)) {
                y[i] = 0; // a failed request leaves its hour empty
            }

            else if (i == 23) {
                y[i] = Double.parseDouble(path.get(i));
            }

            else {
                y[i] = Double.parseDouble(path.get(i)) - Double.parseDouble(path.get(i + 1));
            }

        }

        return y;

    }

    /**
     * Timer callback on the event thread. The update runs in a worker, and done() redraws on the
     * event thread after the new data sets are in place.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        SwingWorker<Void, Void> Worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                Flag = 1;
                UpdateDataSets();
                return null;
            }

            @Override
            public void done() {
                MachineTrafficChart.super.repaintChart(true);
                MachineTrafficChart.super.validate();
            }

        };
        Worker.execute();

    }

}
