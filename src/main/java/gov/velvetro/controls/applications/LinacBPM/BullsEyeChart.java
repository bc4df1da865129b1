/*
 * Draws X/Y position pairs on a scatter chart over a circle centred on the origin. Every received
 * point stays in a faded history set, and the most recent point alone sits in a full-color set.
 * The callback collects an X and a Y reading under a shared lock. Once both are present, it posts
 * a Swing task that appends the pair to the history, replaces the latest point and resets both to
 * NaN, so the next pair starts fresh.
 */
package gov.velvetro.controls.applications.LinacBPM;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.data.YXDataSet;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import javax.swing.SwingUtilities;

public class BullsEyeChart extends Chart {

    private static final long serialVersionUID = 3976071920011492242L;

    /**
     * Index 0 gets the faded style for the history set and index 1 the full-color style for the
     * latest point, matching the order in which the sets are added.
     */
    private static final int NUMDATASETS = 2;

    protected YXDataSet oldDataSet;

    protected YXDataSet newDataSet;

    private Color color;

    private final Stroke pen1 = new BasicStroke(1.0f);

    private Style faded;
    private Style latest;
    private Style[] styles;

    private String title;
    String xLabel;
    String yLabel;

    public BullsEyeChart(double diameterFactor, Color color, String title, String xLabel, String yLabel) {
        super(true);
        assert xLabel != null && yLabel != null;
        assert diameterFactor >0;
        assert color != null;

        this.title = title;
        this.color = color;
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        DefaultDataSource dataSource = new DefaultDataSource();

        faded = new Style(pen1, BPMChart.fade(this.color, .3), BPMChart.fade(this.color, .2));
        latest = new Style(pen1, this.color, this.color);
        styles = new Style[NUMDATASETS];
        for (int i = 0; i < NUMDATASETS - 1; i++) {
            styles[i] = faded;
        }
        styles[NUMDATASETS - 1] = latest;

        oldDataSet = new YXDataSet(this.title + " old");
        newDataSet = new YXDataSet(this.title);
        ChartRenderer renderer = new ScatterChartRenderer(MarkerFactory.getMarker(1), 4);
        // The order matters: styles are assigned by index, so the history set must come first and
        // the latest set second.
        dataSource.addDataSet(oldDataSet);
        dataSource.addDataSet(newDataSet);

        renderer.setDataSource(dataSource);
        renderer.setStyles(styles);
        addRenderer(renderer);

        // Draw the circle:
        double[] x = new double[200];
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            // 200 steps of 2π/200 trace a closed circle whose radius is diameterFactor, starting
            // at the top (sin 0, cos 0).
            double t = 2 * Math.PI * i / x.length;
            x[i] = diameterFactor * Math.sin(t);
            y[i] = diameterFactor * Math.cos(t);
        }
        ChartRenderer cr = new PolylineChartRenderer();
        cr.setDataSet(new DefaultDataSet("Circle", x, y));
        addRenderer(cr);
        addInteractor(201);
        DataPickerInteractor dataPickerInteractor = new DataPickerInteractor(true, true, false);
        dataPickerInteractor.getCursorCoordPane().getLabelRenderer().setBackground(BPMChart.fade(this.color, .20));
        dataPickerInteractor.getPointCoordPane().getLabelRenderer().setBackground(BPMChart.fade(this.color, .30));
        addInteractor(dataPickerInteractor);
        getXScale().setTitle(this.xLabel);
        getYScale(0).setTitle(this.yLabel);
    }

    /**
     * Only the history is cleared; the latest point stays until the next pair arrives.
     */
    public void clear() {
        oldDataSet.clear();
    }

    public void setLimits(double min0, double max0, double min1, double max1) {
        getXScale().getAxis().setRange(min0, max0);
        getYScale().getAxis().setRange(min1, max1);
    }

    public TimedNumberCallback getCallback() {
        return new TimedNumberCallback() {
            // NaN marks an axis with no reading yet in the current pair.
            double x = Double.NaN;
            double y = Double.NaN;
            // Shared by the callback thread and the Swing task, so x and y are read and reset
            // together.
            Object syncer = new Object();

            @Override
            public void dataChanged(final String device, final TimedNumber val) {
                if (val instanceof TimedError) {
                    return;
                }
                synchronized (syncer) {
                    // The device is checked against xLabel first, so a name containing both labels
                    // counts as X.
                    if (device.contains(xLabel)) {
                        x = val.doubleValue();
                    } else if (device.contains(yLabel)) {
                        y = val.doubleValue();
                    } else {
                        // The device is neither the X nor the Y reading:
                        return;
                    }

                    // A new X replaces an earlier unpaired X, so only the latest reading of each
                    // axis is paired.
                    if (!Double.isNaN(x) && !Double.isNaN(y)) {
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                synchronized (syncer) {
                                    // We have to use invokeLater because TimedNumberCallback objects are generated by
                                    // threads that are separate from the Java awt thread.
                                    oldDataSet.add(x, y);
                                    // Clearing before adding keeps exactly one point in the latest
                                    // set.
                                    newDataSet.clear();
                                    newDataSet.add(x, y);
                                    // Resetting both under the same lock means the next task waits
                                    // for a fresh X and a fresh Y.
                                    y = Double.NaN;
                                    x = Double.NaN;
                                }
                            }
                        });
                    }
                }
            }
        };
    }

}
