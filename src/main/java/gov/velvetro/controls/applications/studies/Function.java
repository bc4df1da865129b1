/*
 * Models a real function over [start, end] with an optional step count; subclasses supply values
 * by overriding `value()`. `getMax()`, `getMin()` and `checkInterval()` each walk from start
 * toward end, calling `value(double)` at each point. The increment is (end - start) / steps, or 1
 * when steps is NO_STEPS. `getNormalizedPoint()` maps an integer point number onto that same grid.
 */
package gov.velvetro.controls.applications.studies;

import java.io.FileOutputStream;

public class Function implements XMLWriter {
    /**
     * Sentinel for "no step count", which makes the walkers advance by 1.
     */
    protected static final int NO_STEPS = -1;

    private String name;
    private double start, end;
    private int steps;

    public Function() {
	name = "";
	start = 0.0;
	end = 1.0;
	steps = NO_STEPS;
    }

    /**
     * Leaves `steps` at Java's default 0 rather than NO_STEPS, so `hasSteps()` returns true for
     * objects built here.
     */
    public Function(String aName, double aStart, double anEnd) {
	name = aName;
	start = aStart;
	end = anEnd;
    }

    public String getName() {
	return name;
    }

    public double getStart() {
	return start;
    }

    public double getEnd() {
	return end;
    }

    public int getSteps() {
	return steps;
    }

    public void setName(String aName) {
	name = aName;
    }

    public void setStart(double aStart) {
	start = aStart;
    }

    public void setEnd(double anEnd) {
	end = anEnd;
    }

    public void setSteps(int numSteps) {
	steps = numSteps;
    }

    public boolean hasSteps() {
	return steps != NO_STEPS;
    }

    @Override
    public String toString() {
	String functionString = "Name: " + name + "\n";
	functionString += "Start: " + start + "\n";
	functionString += "End: " + end + "\n";
	return functionString;
    }

    /**
     * The interval walkers in this class call only `value(double)`, not this overload.
     */
    public Double value(int point) throws Exception {
	// default value, meant to be overridden by subclasses
	return new Double(1.0);
    }

    public Double value(double point) throws Exception {
	// default value, meant to be overridden by subclasses
	return new Double(2.0);
    }

    public double getMax() {
	// Returned unchanged if every value is below -100000 or the first evaluation throws. With
	// steps 4 over [0, 2], the step is 0.5 and points 0, 0.5, 1, 1.5 and 2 are checked.
	double max = -100000;
	double step;
	if (hasSteps()) {
	    step = (end - start) / (double) steps;
	}
	else {
	    step = 1;
	}
	double point = start;
	try {
	    while (point <= end) {
		Double value = value(point);
		if (value > max) {
		    max = value;
		}
		point = point + step;
		// A zero step, e.g. start equal to end with steps set, would loop forever; the break
		// evaluates start once.
		if (step == 0) {
		    break;
		}
	    }
	}
	catch (Exception e) {
	    // An exception stops the scan, and the maximum found so far is returned.
	    Log.warning("Failed to find max(f(x))");
	}
	return max;
    }

    public double getMin() {
	// Mirror of `getMax()`: returned as is if no smaller value is found.
	double min = 100000;
	double step;
	if (hasSteps()) {
	    step = (end - start) / (double) steps;
	}
	else {
	    step = 1;
	}
	double point = start;
	try {
	    while (point <= end) {
		Double value = value(point);
		if (value < min) {
		    min = value;
		}
		point = point + step;
		if (step == 0) {
		    break;
		}
	    }
	}
	catch (Exception e) {
	    Log.warning("Failed to find min(f(x))");
	}
	return min;
    }

    public double getNormalizedPoint(int aPoint) {
	// maps a point number onto the [start, end] interval when steps are defined
	double point;
	if (hasSteps()) {
	    // With start 0, end 10 and steps 5, the increment is 2, so point 3 maps to 6.
	    point = ((getEnd() - getStart()) / (double) getSteps()) * aPoint;
	    point += getStart();
	}
	else {
	    point = aPoint;
	}
	return point;
    }

    public boolean checkDomain(int steps) {
	// Uses the given step count instead of the field, leaving the field unchanged.
	return checkInterval(start, end, ((end - start) / steps));

    }

    public boolean checkDomain() {
	if (hasSteps()) {
	    Log.debug("Checking function domain");
	    Log.debug("Start = " + start + "; End = " + end + "; Steps = " + steps + "; Increment = "
		    + (end - start) / (double) steps);
	    return checkInterval(start, end, ((end - start) / (double) steps));
	}
	else {
	    // Without steps, [0, 1] is checked at points 0 and 1 only.
	    return checkInterval(start, end, 1.0d);
	}
    }

    /**
     * Returns false for a reversed interval or at the first point where value() throws. A step of
     * zero evaluates aStart once; a negative step never passes anEnd.
     */
    public boolean checkInterval(double aStart, double anEnd, double step) {
	// make sure all functions are well defined in the interval
	if (anEnd < aStart) {
	    return false;
	}
	double point = aStart;
	try {
	    while (point <= anEnd) {
		Double val = value(point);
		// Values are only logged; the result depends solely on whether `value()` throws.
		Log.debug("f(" + point + ") = " + val);
		point = point + step;
		if (step == 0) {
		    break;
		}
	    }
	}
	catch (Exception e) {
	    Log.warning("Failed to evaluate function for $N = " + point);
	    return false;
	}
	return true;
    }

    /**
     *   Subclasses with an expression override this method
     */
    public String getExpression() {
	return "";
    }

    @Override
    public boolean writeXML(FileOutputStream output) {
	// The base class writes nothing and reports failure.
	return false;
    }
}
