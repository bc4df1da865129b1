/*
 * Plots one value for each BPM name against a fixed position on a scatter chart, updating a single
 * data set in place as device readings arrive. getCallback returns the receiver: each reading is
 * matched to a slot by the first name the device string contains, then handed to the Swing event
 * thread. That thread stores either the raw value or, in rms mode, the running spread of that
 * slot's nonzero readings. The sums for each slot live in sumX, sumXSquared and numPoints, which
 * only that event thread changes. Both styles come from one base color through fade.
 */
package gov.velvetro.controls.applications.LinacBPM;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.data.YXDataSet;
import cern.jdve.event.DataSourceEvent;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.ScatterChartRenderer;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import javax.swing.SwingUtilities;

public class BPMChart extends Chart {
    
    private static final long serialVersionUID = -187847941249309698L;
    
    /**
     * This is the point count, not a time: once a slot's count has passed it, that slot's sums
     * restart on the next reading.
     */
    private static final double RESET_RMS_TIME = 2000;

    private static final int NUMDATASETS = 20;

    private static final Color defaultBackgroundColor = null;

    /**
     * Holds the one live data set, at index 0, that the callback updates in place.
     */
    private DefaultDataSource dataSource;

    private final Stroke pen1 = new BasicStroke(1.0f);

    private int numReadings;

    private Style[] styles;

    private ScatterChartRenderer renderer;

    private Color backgroundColor;

    private String yAxisTitle;

    protected double[] positionArray;

    private Style faded;

    private Style latest;

    private YXDataSet dataSet;

    private String[] names;

    private boolean rms;

    /**
     * Running sum of nonzero readings for each slot, indexed like names and positionArray.
     */
    double[] sumX;

    double[] sumXSquared;

    /**
     * Readings counted for each slot since the last reset, stored as double so it can divide
     * directly.
     */
    double[] numPoints;

    public BPMChart(double[] positionArray, String[] names, Color color, String xAxisTitle, String yAxisTitle) {
        this(positionArray, names, color, xAxisTitle, yAxisTitle, false);
    }

    public BPMChart(double[] positionArray, String[] names, Color color, String xAxisTitle, String yAxisTitle,
                    boolean rms) {
        super();
        dataSource = new DefaultDataSource();
        backgroundColor = defaultBackgroundColor;

        assert xAxisTitle != null && yAxisTitle != null;

        // positionArray fixes the number of slots. Names are indexed the same way, so it needs at
        // least as many entries as any matched index.
        numReadings = positionArray.length;

        this.yAxisTitle = yAxisTitle;
        this.positionArray = positionArray;
        this.names = names;
        this.rms = rms;
        sumX = new double[numReadings];
        sumXSquared = new double[numReadings];
        numPoints = new double[numReadings];
        faded = new Style(pen1, fade(color, .6), fade(color, .5));
        latest = new Style(pen1, color, color);
        styles = new Style[NUMDATASETS];
        for (int i = 0; i < NUMDATASETS - 1; i++) {
            styles[i] = faded;
        }
        styles[NUMDATASETS - 1] = latest;
        // Starts with one Y value for each position, all zero, so callback writes only replace
        // entries and never grow the set.
        dataSet = new YXDataSet(yAxisTitle, positionArray, new double[numReadings]);
        dataSource.addDataSet(0, dataSet);
        addInteractor(201);
        // Add an interactor that allows selection of single data points.
        DataPickerInteractor dataPickerInteractor = new DataPickerInteractor(true, true, false);
        dataPickerInteractor.getCursorCoordPane().getLabelRenderer().setBackground(fade(color, .80));
        dataPickerInteractor.getPointCoordPane().getLabelRenderer().setBackground(fade(color, .90));
        addInteractor(dataPickerInteractor);

        renderer = new ScatterChartRenderer(MarkerFactory.getMarker(1), 4);
        renderer.setDataSource(dataSource);
        addRenderer(0, renderer);
        getXScale().setTitle(xAxisTitle);
        getYScale(0).setTitle(yAxisTitle);
        // The area style is set only when backgroundColor is non-null; otherwise the chart keeps
        // its own background.
        if (backgroundColor != null) {
            renderer.getChart().getArea().setStyle(new Style(backgroundColor));
        }
        renderer.setStyle(0, latest);
    }

    /**
     * Keeps hue and brightness and replaces saturation with the given factor, so 0 gives a gray of
     * the same brightness and 1 gives full color.
     */
    static Color fade(Color c, double desaturateFactor) {
        int red = c.getRed();
        int green = c.getGreen();
        int blue = c.getBlue();
        float[] hsbvals = new float[3];
        Color.RGBtoHSB(red, green, blue, hsbvals);
        int rgb = Color.HSBtoRGB(hsbvals[0], (float) desaturateFactor, hsbvals[2]);
        return new Color(rgb);
    }

    public TimedNumberCallback getCallback() {
        return new TimedNumberCallback() {

            @Override
            public void dataChanged(final String device, final TimedNumber val) {
                // Error readings are dropped before anything is queued, so they never change the
                // chart or the sums.
                if (val instanceof TimedError) {
                    return;
                }

                // We have to use invokeLater because TimedNumberCallback objects are generated by threads that are
                // separate from the Java awt thread.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        int position = 0;
                        // The first name contained in the device string wins, so a name that is a
                        // substring of a later one must come after it to be reached.
                        for (; position < names.length && !device.contains(names[position]); position++) {
                            // Find the index of the name that matches this device.
                        }
                        if (position == names.length) {
                            // The device matches none of the names:
                            return;
                        }
                        double value = val.doubleValue();
                        if (rms) {
                            // Zero readings are skipped in rms mode, so they neither count nor
                            // move the plotted value.
                            if (value != 0) {
                                // The comparison uses the count before incrementing, so readings 1
                                // to 2001 build up. The next reading resets the count to 1 and
                                // clears the sums, so that reading starts a fresh run.
                                if (numPoints[position]++ > RESET_RMS_TIME) {
                                    numPoints[position] = 1.0;
                                    sumX[position] = sumXSquared[position] = 0.0;
                                }
                                sumX[position] += value;
                                sumXSquared[position] += value * value;
                                // This is the square root of the mean square minus the square of
                                // the mean, which is the spread about the mean. For example,
                                // readings 1 and 3 give sqrt(10/2 - 4/4) = 1.
                                double rms = Math
                                    .sqrt(sumXSquared[position] / numPoints[position]
                                          - sumX[position]
                                          * sumX[position]
                                          / (numPoints[position] * numPoints[position]));
                                dataSet.set(position, positionArray[position], rms);
                            }
                        } else {
                            dataSet.set(position, positionArray[position], value);
                        }
                    }

                });
            }
        };
    }

    protected void pln(String s) {
        System.out.println(getClass().getSimpleName() + ": " + s);
    }

    // Currently, NOT used:
    private void oldFadingDataSetThing(TimedDoubleArray[] td) {
        YXDataSet dataSet = new YXDataSet(yAxisTitle, positionArray, new double[numReadings]);
        for (int i = 0; i < td.length; i++) {
            if (td[i] != null) {
                dataSet.set(i, positionArray[i], td[i].doubleValue());
            }
        }
        dataSource.setAdjusting(true);
        // Keeps at most NUMDATASETS sets by dropping the oldest. Only the newest set gets the
        // latest style, and earlier ones are faded.
        if (dataSource.getDataSetsCount() >= NUMDATASETS) {
            dataSource.removeDataSet(0);
            dataSource.addDataSet(dataSource.getDataSetsCount(), dataSet);
            renderer.setStyles(styles);
        } else {
            dataSource.addDataSet(dataSource.getDataSetsCount(), dataSet);
            for (int i = 0; i < dataSource.getDataSetsCount() - 1; i++) {
                renderer.setStyle(i, faded);
            }
            renderer.setStyle(dataSource.getDataSetsCount() - 1, latest);
        }
        // Adjusting is switched off before the single event is fired, so listeners redraw once for
        // the whole change.
        dataSource.setAdjusting(false);
        dataSource.fireDataSourceEvent(new DataSourceEvent(dataSource, 1));
    }

    public void setLimits(double min, double max) {
        getYAxis().setRange(min, max);
    }
}
