/*
 * Plots several array-valued input channels against one shared X scale. Conduit 0 carries that
 * scale. When a numeric array arrives there, it replaces the scale, and when the padded X range
 * changes, every channel's stored Y values are paired again with the new scale. Until the first
 * scale array arrives, the scale counts 0 to arraySize - 1. Each conduit from 1 upward replaces
 * its own data set with the incoming array, paired point by point with the scale; a scalar becomes
 * a single point at the first scale position. Logged data is merged across channels and, once the
 * merge is complete, replayed sample by sample through the same path.
 */
package gov.velvetro.controls.applications.synoptix.runtime.v11n;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.Position;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.RuntimeComponent;
import gov.velvetro.controls.tools.timed.TimedArray;
import gov.velvetro.controls.tools.timed.TimedLoggedData;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

@DisplayElement(
        name = "Array Plot",
        description = "A multi-channel plotting component showing input values packed in arrays",
        group = "Plots",
//#ifdef DESIGNER
        designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.VisualComponent",
        helpUrl = "/ArrayPlot",
//#endif
        properties = {
                @Property(
                        name = "width",
                        caption = "Width",
                        value = "350",
                        type = Integer.class),
                @Property(
                        name = "height",
                        caption = "Height",
                        value = "250",
                        type = Integer.class),
                @Property(
                        name = "ymin",
                        caption = "Minimum Value",
                        required = false,
                        value = "-1.0",
                        type = Double.class),
                @Property(
                        name = "ymax",
                        caption = "Maximum Value",
                        required = false,
                        value = "1",
                        type = Double.class),
                @Property(
                        name = "arrSize",
                        caption = "Array Size",
                        value = "1024",
                        type = Integer.class),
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
                        name = "xformat",
                        caption = "Time Format",
                        required = false,
                        value = "#0"),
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
                        name = "showLegend",
                        caption = "Legend Visible",
                        value = "false",
                        type = Boolean.class),
                @Property(
                        name = "legendPos",
                        caption = "Legend Position",
                        required = false,
                        value = "WITHIN",
                        type = Position.class),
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
        maxInputs = 16,
        minOutputs = 0,
        maxOutputs = 0,
        inputs = {
                        @Pin(number = 0, name = "X", x = 0.0, y = 0.33),
                        @Pin(number = 1, x = 0.0, y = 0.67),
        }
)
public class ArrayPlot extends AbstractPlot {

    /**
     * Defines the default number of array points.
     */
    private static final int DEFAULT_ARRAY_SIZE = 256;

    /**
     * Defines the X-range margins, as the fraction of the scale span.
     */
    private static final double RANGE_MARGIN = 0.005;

    /**
     * The size of the array.
     */
    private int arraySize;

    /**
     * Represents the scale.
     */
    private double[] scale;

    /**
     * Represents the scale source, if any.
     */
    private RuntimeComponent scaleSource;

    // Reads arrSize after super.init. If the property is absent, arraySize falls back to
    // DEFAULT_ARRAY_SIZE (256), and zero or negative values are replaced the same way. The
    // starting scale comes from InitialScale: with arraySize 4 the scale is [0, 1, 2, 3], dh is 3
    // × 0.005 = 0.015, and the X range becomes [-0.015, 3.015].
    @Override
    protected void init(PropertyCollection properties) throws Exception {
        super.init(properties);
        this.arraySize = properties.getValue(Integer.class, "arrSize", DEFAULT_ARRAY_SIZE);
        if (this.arraySize <= 0) {
            this.arraySize = DEFAULT_ARRAY_SIZE;
        }
        // Sets the initial scale (from 0 counting)
        setTimeScale(new InitialScale(this.arraySize), this.arraySize);
    }

    // Conduit 0 is kept in scaleSource and is never passed to the base class, so the base only
    // tracks data conduits 1 and up; getInput keeps the same split.
    @Override
    public void setInput(int conduit, RuntimeComponent source, int sourceConduit) {
        if (conduit == 0) {
            this.scaleSource = source;
        } else {
            super.setInput(conduit, source, sourceConduit);
        }
    }

    @Override
    public RuntimeComponent getInput(int index) {
        if (index == 0) {
            return this.scaleSource;
        }
        return super.getInput(index);
    }

    @Override
    public synchronized void offer(
            TimedNumber timedNumber,
            int conduit
    ) {
        // The cast selects the overload at compile time: logged data goes to the merging path, and
        // every other value goes to the per-sample path.
        if (timedNumber instanceof TimedLoggedData) {
            offerData((TimedLoggedData) timedNumber, conduit);
        } else {
            offerData(timedNumber, conduit);
        }
    }

    private void offerData(TimedLoggedData timedNumber, int conduit) {
        // Logged data arriving on scale conduit 0 is dropped; only data channels are merged.
        if (conduit != 0) {
            this.mergedData = timedNumber.merge(this.mergedData, timedNumber.getData());
            // Until the merge reports completion, the merged lists keep growing across calls.
            if (this.isMergeCompleted()) {
                // The k-th merged list (counted from 0) is replayed on conduit k + 1, so the list
                // order must follow the data conduit order.
                int channel = 1;
                for (List<TimedNumber> ld : this.mergedData) {
                    for (TimedNumber td : ld) {
                        // isSampled decides for each sample, from the batch's time window and the
                        // list length, whether it is forwarded. Forwarded samples have static type
                        // TimedNumber, so they take the per-sample overload.
                        if (isSampled(td, channel, timedNumber.getStartTime(), timedNumber.getEndTime(), ld.size())) {
                            offerData(td, channel);
                        }
                    }
                    channel++;
                }
                // Clearing after the replay makes the next merge start from empty.
                this.mergedData.clear();
            }
        }
    }

    // Per-sample path. Conduit 0 may rebuild the scale; any other conduit overwrites that
    // channel's data set, using the current scale as X values.
    private void offerData(TimedNumber timedNumber, int conduit) {
        if (conduit == 0) {
            // Only arrays change the scale; scalar values on conduit 0 are ignored.
            if (timedNumber instanceof TimedArray) {
                TimedArray arr = (TimedArray) timedNumber;
                setTimeScale(arr.iterator(), arr.getArraySize());
            }
        }
        else {
            DefaultDataSet dataSet = inputs.get(conduit);
            // Conduits that have no data set in inputs are ignored.
            if (dataSet != null) {
                // Each new value replaces the channel's entire content rather than appending to
                // it.
                dataSet.clear();
                if (timedNumber instanceof TimedArray) {
                    TimedArray arr = (TimedArray) timedNumber;
                    Iterator<?> it = arr.iterator();
                    // Gets the total number of consumable points
                    final int N = Math.min(scale.length, arr.getArraySize());
                    final double[] y = new double[N];
                    for (int j = 0; j < N; ++j) {
                        Object obj = it.next();
                        // Non-numeric elements become NaN, so each value keeps its position
                        // relative to the scale.
                        y[j] = obj instanceof Number ? ((Number) obj).doubleValue() : Double.NaN;
                    }
                    dataSet.set(scale, y, N);
                } else {
                    // A scalar sample is drawn as one point at the first scale position.
                    dataSet.add(scale[0], timedNumber.doubleValue());
                }
            }
        }
    }


    // Fills the scale from the first min(arraySize, size) values of the iterator, so the iterator
    // must yield at least that many values; hasNext is never checked. When N is 0 the method
    // returns early and keeps the previous scale.
    private void setTimeScale(
            Iterator<?> iterator,
            int size
    ) {
        final int N = Math.min(arraySize, size);
        if (N == 0) {
            return;
        }
        this.scale = new double[N];
        double xmin = Double.POSITIVE_INFINITY;
        double xmax = Double.NEGATIVE_INFINITY;
        for (int j = 0; j < N; ++j) {
            Object val = iterator.next();
            // NaN values are stored in the scale. Comparisons with NaN are false, so a NaN never
            // becomes xmin or xmax.
            double x = (val instanceof Number) ? ((Number) val).doubleValue() : Double.NaN;
            if (x < xmin) {
                xmin = x;
            }
            if (x > xmax) {
                xmax = x;
            }

            scale[j] = x;
        }

        // The range is padded on both sides by half a percent of its span. For values from 10 to
        // 20, dh is 0.05 and the range becomes [9.95, 20.05].
        final double dh = (xmax - xmin) * RANGE_MARGIN;

        final DataRange range = new DataRange(xmin - dh, xmax + dh);
        // By this point the scale field has already been replaced. If the padded range equals the
        // current xRange, the existing data sets keep their old X values, and only later samples
        // use the new scale.
        if (range.equals(xRange)) {
            return;
        }

        setXRange(range);

        // Each channel's existing points are paired again with the new scale, so they move to the
        // new X positions without waiting for new data.
        for (DefaultDataSet set : inputs.values()) {
            rescale(set);
        }
    }

    // Reads the Y values first, then clears the data set and pairs the values with the current
    // scale, cut to the shorter of the two. A 4-point scale with 6 stored Y values keeps the first
    // 4.
    private void rescale(DefaultDataSet dataSet) {
        final double[] dy = dataSet.getYValues();
        dataSet.clear();
        dataSet.set(scale, dy, Math.min(scale.length, dy.length));
    }

    // Yields 0, 1, …, length - 1 as the default scale used before any scale array arrives. next
    // does not check hasNext, so it keeps counting past length if called again.
    private class InitialScale implements Iterator<Integer> {
        final int length;
        int count = 0;

        public InitialScale(int length) {
            this.length = length;
        }

        @Override
        public boolean hasNext() {
            return this.count < this.length;
        }

        @Override
        public Integer next() {
            return this.count++;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
