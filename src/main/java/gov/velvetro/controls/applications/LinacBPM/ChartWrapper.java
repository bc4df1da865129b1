/*
 * Builds a panel around one time chart. Each addData call adds a data set with its own
 * matching-colored Y axis and picks a polyline, bar or scatter renderer by a type code. Sizes are
 * static and shared by every instance, so setSizes must run before showComponents. showComponents
 * sets the preferred sizes and wraps the chart in a DataView, inside a DVView, inside a DataViewer
 * added to this panel. The static background color, if set, is applied to the chart area each time
 * a data set is added.
 */
package gov.velvetro.controls.applications.LinacBPM;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.YXDataSet;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Stroke;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;

/**
 * Panel holding a time chart with one Y axis per added data set.
 */

public class ChartWrapper extends JPanel {
    private static final long serialVersionUID = -3621112460805404085L;

    private static final Font MyFont = new Font("Dialog", Font.PLAIN, 10);

    private Chart timePlot;

    private Color dataColor = Color.blue;

    private final Stroke pen1 = new BasicStroke(1.0f);

    /**
     * Index of the next Y axis; it increases after each addData, so axis k belongs to the k-th
     * data set added.
     */
    private int axisNum = 0;

    private DateFormat dateFormat = new java.text.SimpleDateFormat("MM/dd HH:mm");

    private String dataTitle;

    private static Color backgroundColor = null;

    /**
     * Shared by all instances and zero until setSizes runs, so charts shown before then get zero
     * width.
     */
    private static int widthChart1;
    private static int widthChart2;
    private static int heightCharts = 0;

    public ChartWrapper(String dataTitle) {
        super();
        timePlot = new Chart();
        this.dataTitle = dataTitle;

        // The interactors are skipped in a headless environment, so the chart can still be built
        // there without a display.
        if (!GraphicsEnvironment.isHeadless()) {
            // Interactors are only added when a display is available.
            timePlot.addInteractor(201);
            timePlot.addInteractor(207);
        }
    }

    public static void setSizes(int widthChart1, int widthChart2, int heightCharts) {
        ChartWrapper.widthChart1 = widthChart1;
        ChartWrapper.widthChart2 = widthChart2;
        ChartWrapper.heightCharts = heightCharts;
    }

    public void showComponents() {
        timePlot.setPreferredSize(new Dimension(widthChart1, heightCharts));

        // Wrap the chart in a DataView, put that into a DVView and show it in a DataViewer:
        DataView dataView = new DataView(timePlot);
        dataView.setName(dataTitle + " values");

        DVView dataViewVector = new DVView("name");
        dataViewVector.addDataView(dataView);
        dataView.setName(dataTitle + " hist");
        dataViewVector.addDataView(dataView);

        DataViewer dataViewer = new DataViewer();
        dataViewer.addView(dataViewVector);
        // The viewer is as wide as both chart widths combined, while the chart itself gets only
        // the first width.
        dataViewer.setPreferredSize(new Dimension(widthChart1 + widthChart2, heightCharts));
        add(dataViewer);
    }

    public void addData(String name, long[] x, double[] y, Color color, int markerType, int rendererType) {
        YXDataSet timeDataSet = new YXDataSet(name);
        // Walks x, so y must be at least as long as x. Each long time is widened to the data set's
        // double X value.
        for (int i = 0; i < x.length; i++) {
            timeDataSet.add(x[i], y[i]);
        }
        ChartRenderer timeChartRenderer = null;
        // Code 1 gives a polyline, 4 gives full-width bars, and any other code gives a size-5
        // scatter marker of markerType, which is used only in that case.
        switch (rendererType) {
            case 1:
                timeChartRenderer = new PolylineChartRenderer();
                break;

            case 4:
                timeChartRenderer = new BarChartRenderer();
                ((BarChartRenderer) timeChartRenderer).setWidthPercent(100.0);
                break;

            default:
                timeChartRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(markerType), 5);
        }
        // The line is drawn in a darker shade and the fill in the given color.
        timeChartRenderer.setStyle(0, new Style(pen1, color.darker(), color));
        timeChartRenderer.setDataSet(timeDataSet);

        // Rebuilt from red, green and blue only, so the axis color is fully opaque even if the
        // data color is translucent.
        Color timeAxisColor = new Color(color.getRed(), color.getGreen(), color.getBlue());
        // Each call adds a new Y axis before the renderer is attached at axisNum, keeping axes and
        // data sets paired.
        timePlot.addYAxis(true, false);
        timePlot.addRenderer(axisNum, timeChartRenderer);
        timePlot.getYScale(axisNum).setLabelFont(MyFont);
        timePlot.getYScale(axisNum).setTitle(name); // axis name
        timePlot.getYScale(axisNum).setTitleColor(timeAxisColor);
        timePlot.getYScale(axisNum).setForegroundColor(timeAxisColor);
        timePlot.getYScale(axisNum).getLabelRenderer().setForeground(timeAxisColor);
        if (backgroundColor != null) {
            timeChartRenderer.getChart().getArea().setStyle(new Style(backgroundColor));
        }

        axisNum++;
    }

    public void addData(String name, long[] x, double[] y, Color color, int markerType, int rendererType,
                        double ymin, double ymax) {
        addData(name, x, y, color, markerType, rendererType);
        // axisNum has already been incremented, so axisNum - 1 is the axis just created for this
        // data.
        timePlot.getYAxis(axisNum - 1).setRange(ymin, ymax);
    }

    /**
     * Returns the timePlot.
     * 
     * @return Chart
     */
    public Chart getTimeChart() {
        return timePlot;
    }

    public Color getDataColor() {
        return dataColor;
    }

    /**
     * @param color
     */
    public void setDataColor(Color color) {
        dataColor = color;
    }

    public void setLimits(double min, double max) {
        // Sets only the chart's default Y axis, not any axis added later by addData.
        timePlot.getYAxis().setRange(min, max);
    }

    /**
     * @return DateFormat
     */
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the dateFormat.
     * 
     * @param dateFormat The dateFormat to set
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * @return Color
     */
    public static Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets the backgroundColor.
     * 
     * @param backgroundColor The color to set
     */
    public static void setBackgroundColor(Color backgroundColor) {
        // Static, so it applies to every instance, but only to data sets added after it is set.
        ChartWrapper.backgroundColor = backgroundColor;
    }

}
