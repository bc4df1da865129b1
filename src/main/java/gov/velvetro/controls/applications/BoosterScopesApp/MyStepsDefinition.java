/*
 * Computes the major and minor tick positions and the tick labels for one chart scale, acting as a
 * steps definition for the cern.jdve axis classes. update() is the entry point. It either maps a
 * master scale's ticks onto this axis through screen coordinates, or it picks a step unit from the
 * range length. In that case it coarsens the unit along a 1, 2, 5 cycle until the labels fit the
 * plot rectangle, then lays out eleven major steps from the axis minimum plus any minor steps. The
 * chosen unit also selects one of three number formats, and because the base class caches labels
 * and units, a change of format clears the label cache.
 */
package gov.velvetro.controls.applications.BoosterScopesApp;

import cern.jdve.CoordinateSystem;
import cern.jdve.Scale;
import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.utils.DataRange;
import cern.jdve.utils.DoubleArray;

import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MyStepsDefinition extends DefaultStepsDefinition
{
    /**
     * Property names passed to firePropertyChange by the setters below, each fired with a null old
     * value.
     */
    public final static String    PROPERTY_NUMBER_FORMAT    = "numberFormat";
    public final static String    PROPERTY_AUTO_STEP_UNIT   = "autoStepUnit";
    public final static String    PROPERTY_AUTO_SUB_STEP_UNIT = "autoSubStepUnit";
    public final static String    PROPERTY_STEP_UNIT        = "stepUnit";
    public final static String    PROPERTY_SUB_STEP_UNIT    = "subStepUnit";

    private static final  DecimalFormatSymbols   SYMBOLS   =   new DecimalFormatSymbols(Locale.US);
    /**
     * Scientific format for very large or very small ranges, a two-decimal default, and a
     * six-decimal format for small ranges; adjustNumberFormat switches between them.
     */
    private static final  DecimalFormat          FORMAT_1  =   new DecimalFormat("0.######E0", SYMBOLS);
    private static final  DecimalFormat          FORMAT_2  =   new DecimalFormat("#.##", SYMBOLS);
    private static final  DecimalFormat          FORMAT_3  =   new DecimalFormat("#.######", SYMBOLS);

    /**
     * Formats labels and sets the rounding precision; it stays automatic until setNumberFormat is
     * called.
     */
    private NumberFormat          numberFormat             = FORMAT_2;
    private boolean               autoNumberFormat         = true;
    private boolean               autoStepUnit             = true;
    private boolean               autoSubStepUnit          = true;
    private double                stepUnit                 = 0;
    private double                subStepUnit              = 0;
    private int                   subStepCount             = 0;
    private DoubleArray           steps;
    private final DoubleArray     subSteps;

    /**
     * Mantissa of the current step unit (1, 2 or 5). computeDefaultStepUnit sets it and
     * computeStepUnit(double) advances it to walk the 1, 2, 5 sequence.
     */
    private int                   unitMod                  = 0;
    /**
     * When set, major steps are copied from this scale instead of being computed; update(Scale)
     * sets it and can clear it with null.
     */
    private Scale                 masterScale;


    public MyStepsDefinition()
    {
	steps    =  new DoubleArray();
	subSteps =  new DoubleArray();

	numberFormat = FORMAT_2;
    }


    public NumberFormat getNumberFormat()
    {
	return numberFormat;
    }

    /**
     * Fixing a format turns off automatic switching and drops cached labels that were made with
     * the old format.
     */
    public void setNumberFormat(NumberFormat numberFormat)
    {
	this.numberFormat = numberFormat;
	autoNumberFormat = false;
	clearLabelsCache();
	firePropertyChange(PROPERTY_NUMBER_FORMAT, null, numberFormat);
    }


    public boolean isAutoStepUnit()
    {
	return autoStepUnit;
    }

    public void setAutoStepUnit(boolean autoStepUnit)
    {
	this.autoStepUnit = autoStepUnit;
	firePropertyChange(PROPERTY_AUTO_STEP_UNIT, null, autoStepUnit);
    }


    public boolean isAutoSubStepUnit()
    {
	return autoSubStepUnit;
    }

    public void setAutoSubStepUnit(boolean autoSubStepUnit)
    {
	this.autoSubStepUnit = autoSubStepUnit;
	firePropertyChange(PROPERTY_AUTO_SUB_STEP_UNIT, null, autoSubStepUnit);
    }


    public double getStepUnit()
    {
	return stepUnit;
    }

    /**
     * Stores the unit and disables automatic computation, so later update() calls lay steps out
     * with this value.
     */
    public void setStepUnit(double unit)
    {
	setupStepUnit(unit);
	setAutoStepUnit(false);
	firePropertyChange(PROPERTY_STEP_UNIT, null, new Double(stepUnit));
    }


    public double getSubStepUnit()
    {
	return subStepUnit;
    }

    public void setSubStepUnit(double unit)
    {
	setupSubStepUnit(unit);
	setAutoSubStepUnit(false);
	firePropertyChange(PROPERTY_SUB_STEP_UNIT, null, new Double(subStepUnit));
    }

    public int getSubStepCount()
    {
	return subStepCount;
    }

    /**
     * Disables automatic minor units; when no positive minor unit is set, computeSubStepsArray
     * derives the unit as stepUnit divided by this count.
     */
    public void setSubStepCount(int count)
    {
	setupSubStepCount(count);
	setAutoSubStepUnit(false);
    }


    /**
     * Labels are cached by value in the base class, so each value is formatted once per number
     * format.
     */
    public String computeLabel(double value)
    {
	Double doubleValue =  new Double (value);
	String label       =  getCachedLabel(doubleValue);

	if (label == null)
	{
	    label = numberFormat.format(value);
	    addLabelToCache(doubleValue, label);
	}

	return label;
    }

    /**
     * Rounds to two more decimals than the label format shows: with the two-decimal default the
     * factor is 10^4, so 1.234567 becomes 1.2346.
     */
    public double round(double x)
    {
	int precision  =  numberFormat.getMaximumFractionDigits() + 2;
	double   factor = Math.pow(10, precision);

	return Math.round(x * factor) / factor;
    }

    public DoubleArray getSteps()
    {
	return steps;
    }

    public DoubleArray getSubSteps()
    {
	return subSteps;
    }


    /**
     * Does nothing until the scale and its axis exist. In automatic mode the minor unit is always
     * 0, so no minor steps appear unless a unit or count has been set.
     */
    public void update()
    {
        if (getScale() == null || getScale().getAxis() == null)
            return;

        if (masterScale != null)
            steps = computeStepsArrayFromMasterScale();
	else 
	{
	    if (isAutoStepUnit())
		setupStepUnit(computeStepUnit());

	    if (isAutoSubStepUnit())
		setupSubStepUnit(computeSubStepUnit());

	    steps = computeStepsArray(stepUnit);

	    computeSubStepsArray();
	}
    }


    public void update(Scale masterScale)
    {
        this.masterScale = masterScale;

	update();
    }


    private void setupStepUnit(double stepUnit)
    {
	this.stepUnit = stepUnit;
    }

    private void setupSubStepUnit(double subStepUnit)
    {
	this.subStepUnit = subStepUnit;
	// Number of minor ticks between two major ones: a step of 1 and a minor unit of 0.25 give 3.
	this.subStepCount = (this.subStepUnit == 0) ? 
		0 : 
		 (int)(stepUnit / this.subStepUnit) - 1;
    }

    private void setupSubStepCount(int subStepCount)
    {
	this.subStepCount = subStepCount;
    }

    /**
     * Picks a unit from the decade of the range length. Length 300 gives exponent 2 and modulance
     * 3, so the unit is 50 with unitMod 5. Length 0.03 gives exponent -2 and modulance 3, so the
     * unit is 0.005. Length 3 takes the exponent-0 branch and gives 0.5. A zero length yields 0,
     * which later means no steps.
     */
    private double computeDefaultStepUnit()
    {
	double length    = getRange().getLength();
	if (length == 0)
	{
	    return 0;
	}

	double exponent  = Math.floor(Math.log(Math.abs(length))/Math.log(10));

	if (autoNumberFormat)
	{
	    adjustNumberFormat((int) exponent);
	}

	if (exponent == 0)
	{
	    if (length <= 2)
	    {
	        unitMod = 2;
		return 2./10;
	    }
	    else if (length <= 5)
	    {
	        unitMod = 5;
		return 5./10;
	    }
	    else
	    {
	        unitMod = 1;
		return 1;
	    }
	}

	double scale     = Math.pow(10, exponent);

	double modulance = length/scale;

	if (exponent < 0)
	{
	    if (modulance <= 1)
	    {
	        unitMod = 2;
		return 2*scale / 10;
	    }
	    if (modulance <= 5)
	    {
	        unitMod = 5;
		return 5*scale / 10;
	    }
	    else
	    {
	        unitMod = 1;
		return scale;
	    }
	}

	if (modulance < 1)
	{
	    unitMod = 1;
	    return scale/10;
	}

	if (modulance < 2)
	{
	    unitMod = 2;
	    return 2*scale/10;
	}

	if (modulance < 5)
	{
	    unitMod = 5;
	    return 5*scale/10;
	}

	unitMod = 1;
	return scale;
    }


    private double computeSubStepUnit()
    {
        return 0;
    }

    protected boolean isXScale()
    {
        return getScale().getAxis().isXAxis();
    }

    /**
     * Units are cached by range length alone, so two ranges with equal length but different
     * positions share a unit.
     */
    private double computeStepUnit()
    {
	Double   len  =  new Double (getRange().getLength());
	Double   xw   =  getCachedUnit(len);
	if (xw != null)
	{
	    return xw;
	}

	double   w    = 0;
	if (isXScale())
	{
	    w = computeXStepUnit();
	}
	else
	{
	    w = computeYStepUnit();
	}

	addUnitToCache(len, w);
	return w;
    }

    /**
     * Starts from the default unit and coarsens it while the labels of the laid-out steps are
     * wider than the plot; if a single step still does not fit, the unit becomes 0.
     */
    private double computeXStepUnit()
    {
	double   w  =  computeDefaultStepUnit();

	Rectangle  rect   = getPlotRect();
	if (rect != null && w != 0)
	{
	    int        width  = rect.width;
	    DoubleArray  steps   = computeStepsArray(w);
	    int        length = computeTotalStepLabelsWidth(steps);
	    while (length > width && steps.getSize() > 1)
	    {
		w    = computeStepUnit(w);
		steps = computeStepsArray(w);
		length = computeTotalStepLabelsWidth(steps);
	    }
	    if (steps.getSize() <= 1 && length > width)
	    {
		w = 0;
	    }
	}


	return w;
    }


    /**
     * Same as the X version but measured against the plot height, and only when the plot has a
     * positive size.
     */
    private double computeYStepUnit()
    {
	double   w = computeDefaultStepUnit();

	Rectangle  rect   =  getPlotRect();
	if (rect != null && rect.height > 0 && rect.width > 0)
	{
	    int        height = rect.height;
	    DoubleArray  steps  = computeStepsArray(w);
	    int        length = computeTotalStepLabelsHeight(steps);
	    while (length > height && steps.getSize() > 1)
	    {
		w    = computeStepUnit(w);
		steps = computeStepsArray(w);
		length = computeTotalStepLabelsHeight(steps);
	    }
	    if (steps.getSize() <= 1 && length > height)
	    {
		w = 0;
	    }
	}

	return w;
    }


    /**
     * Walks 1, 2, 5 within each decade: from 50 with unitMod 5, the next units are 100, 200 and
     * 500.
     */
    private double computeStepUnit(double w)
    {
	if (unitMod == 1)
	{
	    unitMod = 2;
	    return 2 * w;
	}
	if (unitMod == 2)
	{
	    unitMod = 5;
	    return w / 2 * 5;
	}
	unitMod = 1;
	return 2 * w;
    }


    /**
     * Converts the master ticks to pixels with the master axis's coordinate system and back to
     * data with this axis's, so both axes tick at the same screen heights. An undefined range on
     * either axis yields no steps.
     */
    private DoubleArray computeStepsArrayFromMasterScale()
    {
	assert masterScale != null;
        DoubleArray masterSteps           =  masterScale.getStepsDefinition().getSteps();
        int          masterAxisIndex      =  getAxisIndex(masterScale.getAxis());
        CoordinateSystem masterCoordinateSystem = getScale().getChart().getCoordinateSystem(masterAxisIndex);

        if (!masterScale.getAxis().getRange().isDefined() || !getScale().getAxis().getRange().isDefined())
            return new DoubleArray(0);

        int[] masterDisplayValues =  masterCoordinateSystem.yToDisplay(masterSteps);

        int      axisIndex = getAxisIndex(masterScale.getAxis());
        CoordinateSystem  coordinateSystem = getScale().getChart().getCoordinateSystem(getAxisIndex(getScale().getAxis()));

        return coordinateSystem.yToData(masterDisplayValues, false);
    }


    /**
     * Refills and returns the shared steps field, so callers hold the same array that getSteps
     * returns. A zero unit leaves it empty. Otherwise it holds the axis minimum and ten more
     * values each w apart, eleven in all, whether or not they fall inside the range.
     */
    private DoubleArray computeStepsArray(double w)
    {
        // Accelerator special code changes
        // reset the ScopeApp max limit to 10 major steps.
        //
        steps.empty();
	if (w == 0)
	{
	    return steps;
	}

        double   leftValue  = getScale().getAxis().getMin();
        steps.add(leftValue);
	for (int i = 1; i < 11; i++)
	{
	    steps.add( steps.get(i-1) + w );
	}

	return steps;
    }


    /**
     * Fills minor steps in three parts. First come the ticks from the range minimum, rounded up to
     * a multiple of the minor unit, up to the first major step. Next come the ticks between
     * consecutive majors, and last the ticks after the final major up to the range maximum.
     * Example: last major 10, maximum 10.6 and minor unit 0.25 give 10.25 and 10.5.
     */
    private void computeSubStepsArray()
    {
	subSteps.empty();

	if (steps.getSize() > 0 && (subStepUnit > 0 || subStepCount > 0))
	{
	    if (subStepUnit > 0)
	    {
		// Here the count is intervals per major step, so the inner loop below adds count-1 ticks:
		// a step of 1 and a minor unit of 0.25 give 4, and the loop adds 0.25, 0.5 and 0.75.
		subStepCount = subStepUnit == 0 ?  0 : (int)(stepUnit / subStepUnit);
	    }
	    else
	    {
		subStepUnit = stepUnit/(double)subStepCount;
	    }

	    int   i, size     =  steps.getSize();
	    DataRange range    =  getRange();
	    double  s        =  range.getMax();

	    double  leftValue  =  range.getMin();
	    int   count       =  (int)((steps.get(0) - leftValue) / subStepUnit);
	    leftValue = Math.ceil(leftValue/subStepUnit) * subStepUnit;
	    for (i=0; i<count; ++i)
	    {
		subSteps.add(leftValue + subStepUnit * i);
	    }

	    for (i=0; i<size-1; ++i)
	    {
		for (int j=1; j<subStepCount; ++j)
		{
		    subSteps.add(steps.get(i) + subStepUnit * (double)j);
		}
	    }

	    leftValue = steps.get(steps.getSize()-1);
	    count = (int)((s - leftValue) / subStepUnit);
	    for (i=1; i<=count; ++i)
	    {
		subSteps.add(leftValue + subStepUnit * i);
	    }
	}
    }

    /**
     * Uses scientific notation above exponent 4 or below -4, six decimals from -4 to -2, and two
     * decimals otherwise; cached labels are cleared only when the format actually changes.
     */
    private void adjustNumberFormat(int exponent)
    {
	NumberFormat  format = numberFormat;

	if (exponent > 0)
	{
	    if (exponent > 4)
	    {
		numberFormat = FORMAT_1;
	    }
	    else
	    {
		numberFormat = FORMAT_2;
	    }
	}
	else if (exponent < -4)
	{
	    numberFormat = FORMAT_1;
	}
	else if (exponent < -1)
	{
	    numberFormat = FORMAT_3;
        }
        else
        {
	    numberFormat = FORMAT_2;
	}

	if (format != numberFormat)
	{
	    clearLabelsCache();
	}
    }
}
