/*
 * Plots logged history for a list of device names as coloured polylines on one time chart, with
 * one trace and one Y axis per device. The constructor styles the time axis and starts one
 * background SwingWorker per device. Each worker fetches the device's logger lines and a units
 * reply over HTTP. Its done step, on the Swing event thread, parses the lines into
 * epoch-millisecond times and numeric values and attaches the trace. Traces, Devices and
 * TraceColorsArray are parallel arrays indexed by device position; workers finish in any order,
 * and devices without usable history are named in the header instead.
 */
package gov.velvetro.controls.applications.HazeAlarmsViewer;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.event.PointsSelectionEvent;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class AlarmsLJChart extends Chart implements ChartInteractionListener {

    public static Chart chart;


    private SimpleDateFormat DateOutFormat = new SimpleDateFormat("dd-MMM-yyyy-HH:mm");
    /**
     * Pattern of the timestamp at the start of each logger line; it spans 24 characters, which the
     * fixed offsets in FormatTime and FormatData rely on.
     */
    private DateFormat DateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");

    public int AlarmsLJInstances = 0;
    public String AlarmsLJInstancesNames;

    public DecimalFormat DecimalFormat;
    public PolylineChartRenderer LJAlarm;
    public SwingWorker CreateChart;
    public double[] FormatedTime;
    /**
     * One renderer per device, at the same index as in Devices and TraceColorsArray.
     */
    public PolylineChartRenderer[] Traces;
    public String[] Devices;
    /**
     * Must be at least as long as Devices, since done picks the stroke colour by the device index.
     */
    private Color[] TraceColorsArray;
    /**
     * Both are pasted verbatim into the logger request URL.
     */
    private String StartTime, EndTime;


    /**
     * Empty device names still get a renderer and a worker, but they fetch nothing and add no
     * header message.
     */
    public AlarmsLJChart(String[] Devices, Color[] TraceColors, String StartTime, String EndTime) {
        super();
        this.StartTime = StartTime;
        this.EndTime = EndTime;
        this.TraceColorsArray = TraceColors;
        this.Devices = Devices;
        this.Traces = new PolylineChartRenderer[Devices.length];

        System.out.println("AlarmsLJChart initialized.");

        this.DecimalFormat = new DecimalFormat("#0.000");

        TimeStepsDefinition tsd = new TimeStepsDefinition();
        // 3600000 ms is one hour, so the time axis places its sub-steps on hour boundaries.
        tsd.setSubStepUnit(3600000L);

        this.getXScale().setStepsDefinition(tsd);
        this.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
        this.getXScale().setLabelRotation(45);

        this.setAntiAliasingText(true);
        this.setAntiAliasing(true);


        this.addInteractor(201);
        this.addInteractor(207);

        this.getLegend().setTitle("Data");
        this.setHeaderText("");

        // Each renderer is created just before its worker starts, so done can always style
        // Traces[index].
        for (int i = 0; i < Devices.length; i++) {
            Traces[i] = new PolylineChartRenderer(MarkerFactory.getMarker(2));
            UpdateChart(i);
        }
    }


    /**
     * Fetches and plots one device asynchronously; the index selects the device, its colour and
     * its renderer, and the trace is added to the chart only when the worker's done step runs.
     */
    public void UpdateChart(final int index) {
        (new SwingWorker<Vector<String>, Void>() {
            private String Units;
            public Vector<String> doInBackground() throws Exception {
                Vector<String> Data = new Vector<String>();
                String Data_Line = new String();
                Units = new String();
                // compareTo("") is positive for any non-empty string, so this check only excludes
                // empty names.
                if (Devices[index] != null && Devices[index].compareTo("") > 0 && Devices[index].length() > 0) {
                    try {
                        URL LoggerURL = new URL("https://data-portal.example/cgi-bin/acl.pl?acl=logger_get/min_delta=1s/start='" + EndTime + "'/end='" + StartTime + "'+" + Devices[index]);
                        System.out.println(LoggerURL);

                        URLConnection LoggerConn = LoggerURL.openConnection();

                        // The whole reply body is kept line by line; each line is expected to hold
                        // a timestamp followed by a value, and done parses these later.
                        BufferedReader LoggerBR = new BufferedReader(new InputStreamReader(LoggerConn.getInputStream()));

                        URL UnitsURL = new URL("https://data-portal.example/cgi-bin/acl.pl?acl=read/units+" + Devices[index]);
                        URLConnection UnitsConn = UnitsURL.openConnection();
                        BufferedReader UnitsBR = new BufferedReader(new InputStreamReader(UnitsConn.getInputStream()));


                        int i = 0;
                        while ((Data_Line = LoggerBR.readLine()) != null) {

                            Data.add(Data_Line);

                            i++;
                        }
                        // The units are the last four characters of the reply line
                        Units = UnitsBR.readLine();
                        // An empty reply gives an empty axis title, and a reply shorter than four
                        // characters is kept whole.
                        if (Units == null) {
                            Units = "";
                        } else if (Units.length() >= 4) {
                            Units = Units.substring(Units.length() - 4, Units.length());
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                return Data;
            }

            // If get() fails, LData stays empty and the not-datalogged branch below handles it.
            public void done() {

                Vector<String> LData = new Vector<String>();
                try {
                    LData = (new Vector<String>(get()));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                double[] Time = new double[LData.size()];
                double[] Data = FormatData(LData);
                // A trace is only drawn with at least two lines; for example, a reply of exactly
                // one line has size 1 and is reported in the header instead.
                if (LData.size() > 1) {
                    // A later arrival adds an axis while the chart has fewer axes than there are
                    // devices. It appends its renderer at the end and styles the axis at renderer
                    // count minus one, the position just filled. For example, with two renderers
                    // already present, the new one lands at position 2 and axis 2 is styled.
                    if (getRenderersCount() > 0) {
                        Traces[index].setStyle(0, new Style(new BasicStroke(1f), TraceColorsArray[index], null));
                        if (Devices.length > getYAxisCount()) {
                            addYAxis(true, false);
                        }
                        addRenderer(getRenderersCount(), Traces[index]);

                        getYScale(getRenderersCount() - 1).setAxisVisible(true);
                        getYScale(getRenderersCount() - 1).setVisible(true);
                        getYScale(getRenderersCount() - 1).getTitleRenderer().setRotation(90);
                        getYScale(getRenderersCount() -
                                1).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 12));
                        getYScale(getRenderersCount() - 1).setVisible(true);
                        getYScale(getRenderersCount() - 1).setLabelOffset(5);

                        Traces[index].setDataSet(new DefaultDataSet(Devices[index],
                                FormatTime(LData), Data));

                        getYScale(getRenderersCount() -
                                1).setForegroundColor(Traces[index].getStyle(0).getStrokeColor());
                        getYScale(getRenderersCount() -
                                1).getLabelRenderer().setForeground(Traces[index].getStyle(0).getStrokeColor());

                        getYScale(getRenderersCount() - 1).setTitle(" " + Units + " ");
                        // Ties this axis to axis 0, which belongs to whichever device delivered
                        // data first.
                        getYAxis(getRenderersCount() - 1).synchronizeWith(getYAxis(0), false);
                    }
                    else if (getRenderersCount() == 0) {
                        Traces[index].setStyle(0, new Style(new BasicStroke(1f), TraceColorsArray[index], null));
                        addRenderer(Traces[index]);

                        getYScale(0).setAxisVisible(true);
                        getYScale(0).setVisible(true);
                        getYScale(0).getTitleRenderer().setRotation(90);
                        getYScale(0).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 12));
                        getYScale(0).setVisible(true);
                        Traces[index].setDataSet(new DefaultDataSet(Devices[index],
                                FormatTime(LData), Data));

                        getYScale(0).setForegroundColor(Traces[index].getStyle(0).getStrokeColor());
                        getYScale(0).getLabelRenderer().setForeground(Traces[index].getStyle(0).getStrokeColor());

                        getYScale(0).setTitle(" " + Units + " ");
                    }

                    double max = Double.NEGATIVE_INFINITY;
                    for (int i = 0; i < Data.length; i++) {
                        if (Data[i] > max) {
                            max = Data[i];
                        }
                    }

                    double min = Double.POSITIVE_INFINITY;
                    for (int i = Data.length - 1; i >= 0; i--) {
                        if (Data[i] < min) {
                            min = Data[i];
                        }
                    }

                    double sum = 0;
                    for (int i = 0; i < Data.length; i++) {
                        sum += Data[i];
                    }
                }
                else {
                    // The message is prepended, so reports from several devices accumulate with
                    // the newest first; the header is then shown at a fixed height of 50.
                    if (Devices[index].length() > 0) {
                        setHeaderText(Devices[index] + " is not datalogged. " + getHeaderText());
                        getHeader().
                                setPreferredSize(new Dimension(getWidth(), 50));
                        getHeader().setVisible(true);
                    }
                }
            }
        }).execute();
    }

    // Each logger line holds a 25-character timestamp followed by the value
    public double[] FormatData(Vector<String> Data) {
        // Values start at index 25, right after the 24-character timestamp and one separator. A
        // line that fails to parse leaves 0.0 in its slot, and the array keeps the input's length
        // so it stays aligned with FormatTime.
        double[] NewData = new double[Data.size()];
        int ii = 0;
        for (int i = 0; i < NewData.length; i++) {
            try {
                NewData[i] = Double.parseDouble(Data.get(i).substring(25, Data.get(i).length()));
                ii = i;
            } catch (Exception e) {
                System.out.println("Error: " + e + " at index " + ii + " ");
                System.out.println("Data length: " + NewData.length);
            }
        }
        return NewData;
    }

    public double[] FormatTime(Vector<String> Data) {
        // Parses the first 25 characters of each line into epoch milliseconds, stored as a double,
        // to serve as the trace's X values. The parse stops after the 24-character pattern, so the
        // trailing separator is ignored. A line shorter than 25 characters, or one that fails to
        // parse, is printed and leaves 0.0.
        double[] NewData = new double[Data.size()];
        Timestamp LLTime = null;
        for (int i = 0; i < Data.size(); i++) {
            try {
                LLTime = new Timestamp(DateFormat.parse(Data.get(i).substring(0, 25)).getTime());
                NewData[i] = LLTime.getTime();
            } catch (Exception e) {
                System.out.println("Error: " + e + " at index " + i + " ");
                System.out.println("Data length: " + NewData.length);
                System.out.println(Data.get(i));

            }
        }
        return NewData;
    }


    /**
     * Only writes a fixed message to standard output; the other two listener callbacks do nothing.
     */
    public void selectionChanged(PointsSelectionEvent event) {
        System.out.println("Hi");
    }


    public void propertyChange(PropertyChangeEvent event) {
    }


    public void interactionPerformed(ChartInteractionEvent event) {
    }
}
