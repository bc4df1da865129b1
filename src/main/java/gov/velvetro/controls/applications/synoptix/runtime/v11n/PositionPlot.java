/*
 * Plots the position of a point whose X comes from conduit 1 and whose Y comes from conduit 2,
 * with an optional trace of recent positions. Each sample stores the latest value for its axis.
 * Once both values are present, a point is drawn only if neither is NaN and their timestamps lie
 * within 100 ms of each other; after drawing, both values are cleared, so the next point needs a
 * fresh X and a fresh Y. The trace data set is trimmed as it grows past histSize + 1 points, and
 * the point data set is trimmed toward the newest position. Logged data from either axis is merged
 * and, once both axes have delivered a batch, replayed pair by pair through the same per-sample
 * path.
 */
package gov.velvetro.controls.applications.synoptix.runtime.v11n;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.Marker;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.property.StringProperty;
import gov.velvetro.controls.applications.syndi.runtime.RuntimeComponent;
import gov.velvetro.controls.tools.timed.TimedLoggedData;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DisplayElement(
        name = "Position Plot",
        description = "A two-dimensional plot showing the position of a thing on a plane.",
        group = "Plots",
//#ifdef DESIGNER
        designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.VisualComponent",
        helpUrl = "/PositionPlot",
//#endif
        properties = {
                @Property(
                        name = "width",
                        caption = "Width",
                        value = "200",
                        type = Integer.class),
                @Property(
                        name = "height",
                        caption = "Height",
                        value = "180",
                        type = Integer.class),
                @Property(
                        name = "xmin",
                        caption = "Minimum X Value",
                        value = "-1.0",
                        type = Double.class),
                @Property(
                        name = "xmax",
                        caption = "Maximum X Value",
                        value = "1.0",
                        type = Double.class),
                @Property(
                        name = "ymin",
                        caption = "Minimum Y Value",
                        value = "-1.0",
                        type = Double.class),
                @Property(
                        name = "ymax",
                        caption = "Maximum Y Value",
                        value = "1.0",
                        type = Double.class),
                @Property(
                        name = "histSize",
                        caption = "Trace Length",
                        value = "5",
                        type = Integer.class),
                @Property(
                        name = "pColor",
                        caption = "Point Color",
                        required = false,
                        value = "red",
                        type = Color.class),
                @Property(
                        name = "tColor",
                        caption = "Trace Color",
                        required = false,
                        value = "steelblue",
                        type = Color.class),
                @Property(
                        name = "strokeWidth",
                        caption = "Stroke Width",
                        value = "1.0",
                        type = Double.class),
                @Property(
                        name = "showShapes",
                        caption = "Show Shapes",
                        value = "false",
                        type = Boolean.class),
                @Property(
                        name = "vformat",
                        caption = "Value Format",
                        required = false,
                        value = "#.0"),
                @Property(
                        name = "xAxisIsLog",
                        caption = "X Axis Log Scale",
                        required = false,
                        value = "false",
                        type = Boolean.class),
                @Property(
                        name = "xAxisBase",
                        caption = "X Axis Log Base",
                        required = false,
                        value = "10.0",
                        type = Double.class),
                @Property(
                        name = "xAxisLabel",
                        caption = "X Axis Label",
                        required = false,
                        value = ""),
                @Property(
                        name = "yAxisIsLog",
                        caption = "Y Axis Log Scale",
                        required = false,
                        value = "false",
                        type = Boolean.class),
                @Property(
                        name = "yAxisBase",
                        caption = "Y Axis Log Base",
                        required = false,
                        value = "10.0",
                        type = Double.class),
                @Property(
                        name = "yAxisLabel",
                        caption = "Y Axis Label",
                        required = false,
                        value = ""),
                @Property(
                        name = "background",
                        caption = "Background",
                        required = false,
                        value = "",
                        type = Color.class),
                @Property(
                        name = "fColor",
                        caption = "Grid Color",
                        required = false,
                        value = "darkgray",
                        type = Color.class),
                @Property(
                        name = "sColor",
                        caption = "Axes Color",
                        value = "black",
                        type = Color.class),
                @Property(
                        name = "fontSize",
                        caption = "Font Size",
                        value = "10",
                        type = Integer.class),
                @Property(
                        name = "isItalicFont",
                        caption = "Italic Font",
                        value = "false",
                        type = Boolean.class),
                @Property(
                        name = "isBoldFont",
                        caption = "Bold Font",
                        value = "false",
                        type = Boolean.class)
        },
        minInputs = 2,
        maxInputs = 2,
        minOutputs = 0,
        maxOutputs = 0,
        inputs = {
                @Pin(number = 1, name = "X", x = 0.0, y = 0.33),
                @Pin(number = 2, name = "Y", x = 0.0, y = 0.67),
        }
)
public class PositionPlot extends AbstractPlot {

    /** The type of the trace points' marker. */
    private static final int MARKER = 2;

    /** The time tolerance in which maximum time shift is allowed - 100ms. */
    private static final long XY_TIME_TOLERANCE = 100L; // in millis


    /** The input components by conduit. */
    private final Map<Integer, RuntimeComponent> inpComps = new HashMap<Integer, RuntimeComponent>();

    /** The {@code DataSet} that holds trace data (the polyline). */
    private DataSet traceDataSet;

    /** The {@code DataSet} that holds the point data (the last sample). */
    private DataSet pointDataSet;

    /** The last X sample. */
    private TimedNumber lastX;

    /** The last Y sample. */
    private TimedNumber lastY;

    /** The size of the history (the amount of historical points to be presented on the plot). */
    private int histSize;

    /**
     * Constructs instance with X-axis auto-scaling enabled.
     */
    public PositionPlot() {
        // Set in the constructor, so the flag is already in place when init and the base
        // initialization run.
        this.xAxisAutoScale = true;
    }

    @Override
    protected void init(PropertyCollection properties) throws Exception {
        // The value format is also registered under xformat before super.init runs, so the base
        // initialization finds it; this element declares no xformat property of its own. If
        // vformat is absent, no xformat is added.
        String vformat = properties.getValue(String.class, "vformat");
        if (vformat != null) {
            properties.add(new StringProperty("xformat", "xformat", true, vformat));
        }
        super.init(properties);
        // Gets the size of the history list (the number of last np-points)
        histSize = properties.getValue(Integer.class, "histSize", 0);
        if (histSize < 0) {
            histSize = 0;
        }
        // strokeWidth and showShapes are inherited fields, used here only after super.init has
        // run.
        BasicStroke stroke = new BasicStroke((float) strokeWidth);
        Marker marker = MarkerFactory.getMarker(MARKER);
        // The trace layer exists only when tColor is set. Otherwise traceDataSet is null, and
        // offerData skips the trace.
        Color color = properties.getValue(Color.class, "tColor");
        if (color != null) {
            traceDataSet = new DefaultDataSet("T");
            ChartRenderer renderer;
            // A zero stroke width draws the trace as markers only. Any other width draws a
            // polyline, with markers only when showShapes is true.
            if (strokeWidth == 0.0) {
                renderer = new ScatterChartRenderer(marker);
            } else {
                renderer = showShapes ? new PolylineChartRenderer(marker) : new PolylineChartRenderer();
            }
            renderer.setStyle(0, new Style(stroke, color, color));
            renderer.setDataSet(traceDataSet);
            chart.addRenderer(renderer);
        }
        else {
            traceDataSet = null;
        }
        // The point layer exists only when pColor is set. Otherwise pointDataSet stays null, and
        // offerData skips it.
        color = properties.getValue(Color.class, "pColor");
        if (color != null) {
            pointDataSet = new DefaultDataSet("P");
            ChartRenderer renderer = new ScatterChartRenderer(marker);
            renderer.setStyle(0, new Style(stroke, color, color));
            renderer.setDataSet(pointDataSet);
            chart.addRenderer(renderer);
        }
    }

    // Every conduit is stored here, including conduits other than 1 and 2, and the base class is
    // bypassed; getInput returns null for a conduit that was never set.
    @Override
    public void setInput(int conduit, RuntimeComponent source, int sourceConduit) {
        inpComps.put(conduit, source);

    }

    @Override
    public RuntimeComponent getInput(int index) {
        return inpComps.get(index);
    }

    @Override
    public synchronized void offer(
            TimedNumber timedNumber,
            int conduit
    ) {
        if (timedNumber instanceof TimedLoggedData) {
            offerData((TimedLoggedData) timedNumber, conduit);
        } else {
            offerData(timedNumber, conduit);
        }
    }

    // Logged path. Conduits other than 1 and 2 are dropped before merging. Here lastX and lastY
    // only record that each axis has delivered a batch.
    private void offerData(TimedLoggedData timedNumber, int conduit) {
        switch (conduit) {
            case 1:
                this.lastX = timedNumber;
                break;
            case 2:
                this.lastY = timedNumber;
                break;
            default:
                return;
        }
        this.mergedData = timedNumber.merge(this.mergedData, timedNumber.getData());
        // Replay waits until both axes have delivered; the merged lists accumulate until then.
        if (this.lastX == null || this.lastY == null) {
            return;
        }
        // Both fields are cleared before the replay, because the per-sample overload reuses them
        // to pair values and would otherwise find the logged batch objects in them.
        this.lastY = this.lastX = null;
        // The loop bound is the first list's size, and both lists are indexed by j, so the Y list
        // must be at least as long. For each j, X is offered before Y, so each pair completes on
        // its Y sample.
        int size = this.mergedData.get(0).size();
        for (int j = 0; j < size; ++j) {
            for (int i = 0; i < 2; ++i) {
                List<TimedNumber> list = this.mergedData.get(i);
                // A sample that isSampled rejects leaves the other axis waiting; that axis can
                // then pair with a later value.
                if (isSampled(list.get(j), i + 1, timedNumber.getStartTime(), timedNumber.getEndTime(), size)) {
                    offerData(list.get(j), i + 1);
                }
            }
        }
        // Clearing starts the next logged batch from an empty merge.
        this.mergedData.clear();
    }

    // Per-sample path. It stores the value for its axis and plots only when both axes hold a
    // usable, timely pair.
    private void offerData(TimedNumber timedNumber, int conduit) {
        switch (conduit) {
            case 1:
                this.lastX = timedNumber;
                break;
            case 2:
                this.lastY = timedNumber;
                break;
            default:
                return;
        }
        if (this.lastX == null || this.lastY == null) {
            return;
        }
        // Absolute values of the two timestamps are compared, and their difference is checked
        // against XY_TIME_TOLERANCE.
        final long tx = Math.abs(this.lastX.getTime());
        final long ty = Math.abs(this.lastY.getTime());
        final double x = this.lastX.doubleValue();
        final double y = this.lastY.doubleValue();
        // Returning here leaves both stored values in place, so the next sample on either axis
        // replaces its side and the pair is checked again.
        if (Double.isNaN(x) || Double.isNaN(y)) {
            return;
        }
        // Example: X at 1000 ms and Y at 1150 ms differ by 150, which exceeds 100, so nothing is
        // drawn. A new Y at 1050 ms differs by 50, and the pair is plotted.
        if (Math.abs(tx - ty) > XY_TIME_TOLERANCE) {
            // XY set is outdated (untimely)
            return;
        }
        if (this.traceDataSet != null) {
            this.traceDataSet.add(x, y);
            // With histSize 5, the seventh point gives toRemove = 7 - 5 - 1 = 1 and calls
            // remove(0, 0). The sixth point gives 0, and nothing is removed.
            int toRemove = this.traceDataSet.getDataCount() - this.histSize - 1;
            if (toRemove > 0) {
                this.traceDataSet.remove(0, toRemove - 1);
            }
        }
        if (this.pointDataSet != null) {
            this.pointDataSet.add(x, y);
            // After a second point is added, toRemove is 1 and remove(0, 0) is called, trimming
            // from the front of the set.
            int toRemove = this.pointDataSet.getDataCount() - 1;
            if (toRemove > 0) {
                this.pointDataSet.remove(0, toRemove - 1);
            }
        }
        // Clearing both values means every plotted point needs a new X and a new Y; repeated
        // samples on one axis only overwrite its stored value.
        this.lastX = this.lastY = null;
    }
}
