/*
 * Converts a raw primary value to a common value by interpolating along one row of
 * table_primary_values and table_common_values, picked by the 1-based table number c0, and
 * converts back with a reverse search. The constructor stores the limits in an array that scale
 * and unscale pass to the static methods, where limits of 0.0 and 0.0 mean the row's own first and
 * last primary points. Interpolation is linear, or linear in log10 of the common values for
 * INTERPOLATE_EXP.
 */
package gov.velvetro.controls.acnet.scaling;

import java.util.Arrays;

/**
 * The Class TableInterpolation. Scales values by interpolating in the built-in tables.
 */
class TableInterpolation extends AbstractScaler<Double> implements ScalingTables {
    private final int c0;
    private final double low_lim;
    private final double upr_lim;

    private final InterpolationType it;
    /**
     * Holds low_lim and upr_lim in the two-element form the static methods take; both 0.0 selects
     * the table's own range.
     */
    private final double[] limits = { 0.0, 0.0 };

    TableInterpolation(final int c0, final double low_lim, final double upr_lim, final InterpolationType it) {
	super(Double.class);
	this.c0 = c0;
	this.low_lim = low_lim;
	this.upr_lim = upr_lim;
	limits[0] = low_lim;
	limits[1] = upr_lim;
	this.it = it;
    }

    // Getters section begin
    /**
     * Gets predefined table number.
     *
     * @return the table number as integer
     */
    public int getTableNumber() {
	return c0;
    }

    /**
     * Gets the interpolation type.
     *
     * @return the interpolation type
     */
    public InterpolationType getInterpolationType() {
	return it;
    }

    /**
     * Gets the table limits.
     *
     * @return the table limits
     */
    public double[] getTableLimits() {
	// Returns the same array that scale and unscale read, not a copy.
	return limits;
    }

    // Getters section end
    @Override
    public Double scale(final Number val) throws ScalingException {
	return interpolate_table(c0, limits, it, val.doubleValue());
    }

    @Override
    public Number unscale(final Double val) throws ScalingException {
	return reverse_interpolate_table(c0, limits, it, val);
    }

    @Override
    public int hashCode() {
	return hashCode(c0) ^ hashCode(low_lim) ^ hashCode(upr_lim) ^ it.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
	return other instanceof TableInterpolation && equals(((TableInterpolation) other).c0, c0)
		&& equals(((TableInterpolation) other).low_lim, low_lim)
		&& equals(((TableInterpolation) other).upr_lim, upr_lim) && ((TableInterpolation) other).it.equals(it);
    }

    @Override
    public String toString() {
	return "TableInterpolation[table #=" + c0 + ";table limits =" + Arrays.toString(limits) + "table type=" + it + "]";
    }

    // The table arrays table_primary_values[][] and table_common_values[][] are not passed
    // as args but are available in the class.
    static double interpolate_table(int table_number, double[] table_limits, //
	    InterpolationType type, double primary_value) throws ScalingException {
	// lu_tab_limits_entered: TRUE if function is called with table limits != 0
	boolean lu_tab_limits_entered;
	double[] tlim = new double[2];// 0 = low limit, 1 = upper limit

	double res;

	// Rows are numbered from 1, so table_number selects row table_number - 1; 0, negative numbers
	// and numbers past the last row are rejected.
	if (table_number > table_primary_values.length || table_number <= 0)
	    throw new ScalingException("interpolate_table: bad argument (table_number)");

	int lev = table_primary_values[table_number - 1].length; // levels
	double[] pri_ptr = table_primary_values[table_number - 1];
	double[] com_ptr = table_common_values[table_number - 1];
	// Limit check
	if (table_limits[0] == 0.0 && table_limits[1] == 0.0) {
	    tlim[0] = pri_ptr[0];
	    tlim[1] = pri_ptr[lev - 1];
	    lu_tab_limits_entered = false;
	} else {
	    tlim[0] = table_limits[0];
	    tlim[1] = table_limits[1];
	    lu_tab_limits_entered = true;
	}

	if ((primary_value < tlim[0]) || (primary_value > tlim[1]))
	    throw new ScalingException("interpolate_table: primary_value out of range (" + primary_value + ")");

	// Table exchange limits entered or not
	if (lu_tab_limits_entered) { // Table exchange limits with range check
	    boolean down = com_ptr[0] > com_ptr[lev - 1];

	    // Between a given limit and the table's end point the result clamps to that end's common
	    // value; with limits -5 to 20 on points 0 to 10, input -2 gives com_ptr[0].
	    if ((primary_value < pri_ptr[0]) && (primary_value >= tlim[0]))
		return (com_ptr[0]);

	    if ((primary_value > pri_ptr[lev - 1]) && (primary_value <= tlim[1]))
		return (com_ptr[lev - 1]);
	}

	// Default result if no level matches
	res = com_ptr[0];

	switch (type) {
	case INTERPOLATE_LINEAR:

	    // Scans from the top for the highest point not above the input and interpolates toward the
	    // next point; points 0 and 10 with common values 0 and 100 map 2.5 to 25.
	    for (int i = lev - 1; i >= 0; i--) { // Linear interpolation
		if (primary_value >= pri_ptr[i]) {
		    // An input equal to the last point has no next point, so the last common value is
		    // returned as is.
		    if (i == lev - 1) {
			res = com_ptr[i];
		    } else {
			res = com_ptr[i] + (primary_value - pri_ptr[i]) / (pri_ptr[i + 1] - pri_ptr[i])
				* (com_ptr[i + 1] - com_ptr[i]);
		    }
		    break;
		}
	    }

	    break;
	case INTERPOLATE_EXP:
	    for (int i = lev - 1; i >= 0; i--) { // Exponential interpolation
		if (primary_value >= pri_ptr[i]) {
		    if (i == lev - 1) {
			res = com_ptr[i];
		    } else {
			// Interpolates log10 of the common values and raises 10 to the result, so common
			// values must be positive; common 1 and 100 over points 0 and 10 map 5 to 10.
			res = Math.pow(10.0, (log10(com_ptr[i]) + (primary_value - pri_ptr[i]) / (pri_ptr[i + 1] - pri_ptr[i])
				* (log10(com_ptr[i + 1]) - log10(com_ptr[i]))));
		    }
		    break;
		}
	    }
	    break;
	default:
	    throw new ScalingException("interpolate_table: bad argument (type)");
	}

	return (res);

    }

    static double reverse_interpolate_table(int table_number, //
	    double[] table_limits, //
	    InterpolationType type, //
	    double common_value //
    ) throws ScalingException {
	double[] tlim = new double[2];
	double res = 0.0;

	if (table_number > table_primary_values.length || table_number <= 0)
	    throw new ScalingException("reverse_interpolate_table: bad argument (table_number)");

	int lev = table_primary_values[table_number - 1].length; // levels
	double[] pri_ptr = table_primary_values[table_number - 1];
	double[] com_ptr = table_common_values[table_number - 1];

	// A first common value above the last marks a descending table; the range check then treats
	// the last value as the minimum and the first as the maximum.
	boolean down = com_ptr[0] > com_ptr[lev - 1];
	if (down) {
	    if ((common_value < com_ptr[lev - 1]) || (common_value > com_ptr[0]))
		throw new ScalingException("reverse_interpolate_table: common value out of range");
	} else {
	    if ((common_value < com_ptr[0]) || (common_value > com_ptr[lev - 1]))
		throw new ScalingException("reverse_interpolate_table: common value out of range");
	}

	// Set limits
	if (table_limits[0] == 0.0 && table_limits[1] == 0.0) {
	    tlim[0] = pri_ptr[0];
	    tlim[1] = pri_ptr[lev - 1];
	} else {
	    tlim[0] = table_limits[0];
	    tlim[1] = table_limits[1];
	}

	double result = pri_ptr[0]; //In case we don't find anything
	switch (type) {
	case INTERPOLATE_LINEAR:
	    if (down) {
		// Scans a descending table from the start for the first common value not above the input
		// and interpolates back from the previous point; common 100 and 0 over points 0 and 10 map
		// 25 to 7.5.
		for (int i = 0; i < lev; i++) { // Linear interpolation, go down
		    if (common_value >= com_ptr[i]) {
			if (i == 0) {
			    result = pri_ptr[i];
			} else {
			    result = pri_ptr[i - 1] + //
				    (com_ptr[i - 1] - common_value) / (com_ptr[i - 1] - com_ptr[i]) * //
					    (pri_ptr[i] - pri_ptr[i - 1]);
			}
			break;
		    }
		}
	    } else { // UP
		// Mirrors the forward linear search, so common 0 and 100 over points 0 and 10 map 25 back
		// to 2.5.
		for (int i = lev - 1; i >= 0; i--) { // Linear interpolation, go up
		    if (common_value >= com_ptr[i]) {
			if (i == lev - 1) {
			    result = pri_ptr[i];
			} else {
			    result = pri_ptr[i] + //
				    (common_value - com_ptr[i]) / (com_ptr[i + 1] - com_ptr[i]) * //
					    (pri_ptr[i + 1] - pri_ptr[i]);
			}
			break;
		    }
		}
	    }
	    break;
	case INTERPOLATE_EXP:
	    // Same searches as the linear case, but the fraction is taken between log10 of the common
	    // values, reversing the forward INTERPOLATE_EXP mapping.
	    if (down) {
		for (int i = 0; i < lev; i++) { // Exponential interpolation, go down
		    if (common_value >= com_ptr[i]) {
			if (i == 0) {
			    result = pri_ptr[i];
			} else {
			    result = pri_ptr[i - 1] + //
				    (log10(com_ptr[i - 1]) - log10(common_value)) / (log10(com_ptr[i - 1]) - log10(com_ptr[i])) * //
					    (pri_ptr[i] - pri_ptr[i - 1]);
			}
			break;
		    }
		}
	    } else { // Up
		for (int i = lev - 1; i >= 0; i--) { // Exponential interpolation, go up
		    if (common_value >= com_ptr[i]) {
			if (i == lev - 1) {
			    result = pri_ptr[i];
			} else {
			    result = pri_ptr[i] + //
				    (log10(common_value) - log10(com_ptr[i])) / (log10(com_ptr[i + 1]) - log10(com_ptr[i])) * //
					    (pri_ptr[i + 1] - pri_ptr[i]);
			}
			break;
		    }
		}
	    }
	    break;
	default:
	    break;
	}

	return (result);
    }

    /**
     * Base-10 logarithm as a ratio of natural logarithms; zero gives negative infinity and a
     * negative input gives NaN.
     */
    static double log10(final double d) {
	return Math.log(d) / Math.log(10.0);
    }

}
