package gov.velvetro.controls.applications.synoptix.runtime.v11n;

import cern.jdve.Axis;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.Position;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.RuntimeComponent;
import gov.velvetro.controls.tools.timed.TimedLoggedData;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;

/**
 * <p>
 * The TimePlot chart shows timestamped numeric values for multiple inputs. A
 * sample on the &quot;trigger&quot; input clears the collected data and
 * restarts the time axis.
 * 
 * @see gov.velvetro.controls.applications.syndi.markup.Pin
 * @see gov.velvetro.controls.applications.syndi.markup.Property
 * 
 */
@DisplayElement(name = "Time Plot", description = "A multi-channel plotting component showing input values as a function of time", group = "Plots", designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.VisualComponent", helpUrl = "/TimePlot", properties = {
		@Property(caption = "Width", name = "width", value = "350", type = Integer.class),
		@Property(caption = "Height", name = "height", value = "250", type = Integer.class),
		@Property(caption = "Minimum Value", name = "ymin", value = "-1.0", type = String.class, required = false),
		@Property(caption = "Maximum Value", name = "ymax", value = "1", type = String.class, required = false),
		@Property(caption = "Minimum Time, s.", name = "xmin", value = "0.0", type = String.class),
		@Property(caption = "Maximum Time, s.", name = "xmax", value = "60.0", type = String.class),
		@Property(caption = "Stroke Width", name = "strokeWidth", value = "1.0", type = Double.class),
		@Property(caption = "Show Shapes", name = "showShapes", value = "false", type = Boolean.class),
		@Property(caption = "Value Format", name = "vformat", value = "#.0", required = false),
		@Property(caption = "Value Rotation (deg)", name = "vrotation", value = "0", type = Integer.class, required = false),
		@Property(caption = "Value Divisions", name = "vsubstep", value = "sec", type = String.class, required = false),
		@Property(caption = "Time Format", name = "xformat", value = "#0", required = false),
		@Property(caption = "Time Rotation (deg)", name = "xrotation", value = "0", type = Integer.class, required = false),
		@Property(caption = "Time Divisions", name = "xsubstep", value = "sec", type = String.class, required = false),
		@Property(caption = "X Axis Log Scale", name = "xAxisIsLog", value = "false", type = Boolean.class, required = false),
		@Property(caption = "X Axis Log Base", name = "xAxisBase", value = "10.0", type = Double.class, required = false),
		@Property(caption = "X Axis Label", name = "xAxisLabel", value = "", required = false),
		@Property(caption = "Y Axis Log Scale", name = "yAxisIsLog", value = "false", type = Boolean.class, required = false),
		@Property(caption = "Y Axis Log Base", name = "yAxisBase", value = "10.0", type = Double.class, required = false),
		@Property(caption = "Y Axis Label", name = "yAxisLabel", value = "", required = false),
		@Property(caption = "Switch Axis", name = "invert", value = "false", type = Boolean.class, required = false),
		@Property(caption = "Legend Visible", name = "showLegend", value = "false", type = Boolean.class),
		@Property(caption = "Legend Position", name = "legendPos", value = "WITHIN", type = Position.class, required = false),
		@Property(caption = "Background", name = "background", value = "", type = Color.class, required = false),
		@Property(caption = "Grid Color", name = "fColor", value = "darkgray", type = Color.class, required = false),
		@Property(caption = "Axes Color", name = "sColor", value = "black", type = Color.class),
		@Property(caption = "Font Size", name = "fontSize", value = "10", type = Integer.class),
		@Property(caption = "Italic Font", name = "isItalicFont", value = "false", type = Boolean.class),
		@Property(caption = "Bold Font", name = "isBoldFont", value = "false", type = Boolean.class) }, minInputs = 2, maxInputs = 16, minOutputs = 0, maxOutputs = 0, inputs = { @Pin(number = 0, x = 0., y = 0.33, name = "Trigger"), @Pin(number = 1, x = 0., y = 0.67) })
public class TimePlot extends AbstractPlot {
	// Fraction of the visible length added past a new value when the time axis scrolls. E.g.
	// visible 0..60 and x = 61 give a new range of 31..91.
	private static final double ADJUST_FACTOR = 0.5;

	private boolean isTimeDate, isValueDate;

	// A zero startTime or daqTime means "not set yet"; the next sample fills it in. A sample whose
	// own time is exactly 0 therefore looks unset.
	private long daqTime, startTime, deltaTime;

	private boolean inverted, doAdjust;

	private RuntimeComponent triggerSource;

	/**
	 * Instantiate a chart with properties collection
	 * 
	 * @param properties
	 *            component properties collection
	 */
	@Override
	protected void init(PropertyCollection properties) throws Exception {
		super.init(properties);
		inverted = properties.getValue(Boolean.class, "invert",
				Boolean.valueOf(false)).booleanValue();
		// A non-decimal format switches that axis to date mode, where values are epoch
		// milliseconds offset from daqTime.
		isTimeDate = !isDecimalFormat(properties.getValue(String.class,
				"xformat"));
		isValueDate = !isDecimalFormat(properties.getValue(String.class,
				"vformat"));
	}

	@Override
	public void setInput(int n, RuntimeComponent c, int f) {
		// Pin 0 is the trigger. It is held here and never passed to the superclass.
		if (n == 0) {
			triggerSource = c;
		} else {
			super.setInput(n, c, f);
		}
	}

	@Override
	public RuntimeComponent getInput(int n) {
		if (n == 0) {
			return triggerSource;
		}
		return super.getInput(n);
	}

	// Synchronized because every channel updates the shared start times and datasets.
	@Override
	public synchronized void offer(TimedNumber number, int channel) {
		if (number instanceof TimedLoggedData) {
			offerData((TimedLoggedData) number, channel);
		} else {
			offerData(number, channel);
		}
	}

	private void offerData(TimedLoggedData data, int channel) {
		// Only on the first batch before any start time is set. This shifts logged history so that
		// it ends at x = 0. E.g. samples from 1000 to 61000 ms give deltaTime 60000, so the first
		// point lands at -60 s and the last at 0.
		deltaTime = startTime == 0 && data.getData().size() > 0 ? data
				.getEndTime()
				- ((TimedNumber) data.getData().get(0)).getTime() : deltaTime;
		for (TimedNumber tn : data.getData()) {
			if (isSampled(tn, channel, data.getStartTime(), data.getEndTime(),
					data.getData().size())) {
				offerData(tn, channel);
			}
		}
	}

	private void offerData(TimedNumber tn, int c) {
		long time = tn.getTime();
		// A trigger sample clears all channels and restarts time at its timestamp. doAdjust makes
		// the next date-mode point re-anchor the time axis.
		if (c == 0) {
			// reset if trigger 0
			for (DefaultDataSet ds : inputs.values()) {
				ds.clear();
			}
			doAdjust = true;
			startTime = time;
			daqTime = System.currentTimeMillis();
			deltaTime = 0;
		} else if (triggerSource != null) {
			// data channel with a trigger source
			startTime = startTime == 0 ? time : startTime;
			daqTime = (daqTime == 0 ? System.currentTimeMillis() : daqTime);
			// Dividing by 1000 gives x in seconds. In date mode x stays in
			// milliseconds from daqTime.
			double x = isTimeDate ? daqTime + (time - startTime - deltaTime)
					/ (1e3 / 1e3) : (time - startTime - deltaTime) / 1e3;
			double y = isValueDate ? daqTime + tn.doubleValue() : tn
					.doubleValue();
			adjustRange(y);
			// With a trigger, the date-mode time axis is shifted only once per trigger, by a full
			// length.
			if (isTimeDate && doAdjust) {
				doAdjust = false;
				adjustRange(x, true);
			}
			// Points past the time-axis maximum are dropped rather than scrolled. When inverted,
			// time lies on the Y axis.
			if (inverted && x <= yRange.getMax()) {
				addPoint(inputs.get(c), inverted ? y : x, inverted ? x : y);
			} else if (!inverted && x <= xRange.getMax()) {
				addPoint(inputs.get(c), inverted ? y : x, inverted ? x : y);
			}
		} else {
			// data channel without a trigger source
			startTime = startTime == 0 ? time : startTime;
			daqTime = (daqTime == 0 ? System.currentTimeMillis() : daqTime);
			double x = isTimeDate ? daqTime + (time - startTime - deltaTime)
					/ (1e3 / 1e3) : (time - startTime - deltaTime) / 1e3;
			double y = isValueDate ? daqTime + tn.doubleValue() : tn
					.doubleValue();
			adjustRange(y);
			// Without a trigger, the time axis scrolls whenever x passes its visible maximum.
			adjustRange(x, false);
			addPoint(inputs.get(c), inverted ? y : x, inverted ? x : y);
		}
	}

	/**
	 * Adds a new sample to a dataset, if the value is valid, i.e. not an Not-A-Number (NaN).
	 * 
	 * @param dataset dataset to add to 
	 * @param x the X coordinate of the point to add, in the dataset coordinate system
	 * @param y the Y coordinate of the point to add, in the dataset coordinate system
	 */
	private void addPoint(DefaultDataSet dataset, double x, double y) {
		// Only the second coordinate is checked; a NaN there drops the point.
		if (Double.isNaN(y)) {
			//nothing to do
			return;
		} else {
			// add new point
			dataset.add(x, y);
			// remove exceeding points
			int exceedingPoints = dataset.getDataCount()
					- 4096;
			if (exceedingPoints > 0) {
				dataset.remove(0, exceedingPoints - 1);
			}
		}
	}

	/**
	 * Update the range if no pre-defined range given.
	 * 
	 * @param v
	 *            possible new range value
	 */
	public void adjustRange(double v) {
		if (Double.isNaN(v)) {
			return;
		}
		// With fixed limits the value axis never changes.
		if (isDynamicRange) {
			// find the minimum and maximum value for all signals
			double min = v - minPercentage * Math.abs(v);
			double max = v + maxPercentage * Math.abs(v);
			for (DefaultDataSet ds : inputs.values()) {
				for (int i = 0; i < ds.getDataCount(); i++) {
					// the value coordinate depends on the axis inversion
					double tv = inverted ? ds.getX(i) : ds.getY(i);
					double min1 = Double.isNaN(tv) ? min : tv - minPercentage
							* Math.abs(tv);
					double max1 = Double.isNaN(tv) ? max : tv + maxPercentage
							* Math.abs(tv);
					min = Math.min(min, min1);
					max = Math.max(max, max1);
				}
			}
			// fall back to a default range if both limits are zero
			if (min == 0 && max == 0) {
				min = -1;
				max = 1;
			}
			// update range if there is none yet or min/max is out of range
			boolean update = true;
			// The range only grows: it is replaced only when the new limits fall outside it.
			if (inverted && xRange != null) {
				update = min < xRange.getMin() || max > xRange.getMax();
			} else if (!inverted && yRange != null) {
				update = min < yRange.getMin() || max > yRange.getMax();
			}
			if (update) {
				if (inverted) {
					xRange = new DataRange(min, max);
					chart.getXAxis().setRange(xRange);
					chart.getXAxis().setVisibleRange(xRange);
				} else {
					yRange = new DataRange(min, max);
					chart.getYAxis().setRange(yRange);
					chart.getYAxis().setVisibleRange(yRange);
				}
			}
		}
	}

	/**
	 * Shift the time axis forward when a value passes its visible maximum.
	 * 
	 * @param v
	 *            new value
	 * @param initial
	 *            true on initial reset
	 */
	private void adjustRange(double v, boolean initial) {
		Axis axis = inverted ? chart.getYAxis() : chart.getXAxis();
		DataRange range = axis.getVisibleRange();
		// Values inside the visible range leave the axis alone.
		if (Double.isNaN(v) || v <= range.getMax()) {
			return;
		}
		// adjust the axis limits
		double defrange = range.getLength();
		double max = v
				+ (initial ? defrange : ADJUST_FACTOR * defrange);
		DataRange newRange = new DataRange(max - defrange, max);
		axis.setRange(newRange);
		axis.setVisibleRange(newRange);
		// The stored range keeps its own length, which may differ from the visible length.
		defrange = inverted ? yRange.getLength() : xRange.getLength();
		if (inverted) {
			yRange = new DataRange(max - defrange, max);
		} else {
			xRange = new DataRange(max - defrange, max);
		}
		// remove points that are out of the visible range
		double limit = Math.min(newRange.getMin(), max - defrange);
		for (DefaultDataSet ds : inputs.values()) {
		    removePoints(ds, limit);
		}
	}

	private void removePoints(DefaultDataSet ds, double limit) {
		int j = 0;
		// Time lies on Y when inverted, so the index is found by scanning. Otherwise the dataset
		// looks it up by X. When j is 0, nothing is removed.
		if (inverted) {
			for (int i = 0; i < ds.getDataCount(); i++) {
				j = ds.getY(i) < limit ? i : j;
			}
		} else {
			j = ds.getDataPointIndex(limit);
		}
		if (j > 0) {
			ds.remove(0, j - 1);
		}
	}
}
