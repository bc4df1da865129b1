/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * Fixed-width bins between two edges. Index -2 is underflow, -1 overflow (AIDA's convention).
 */
package hep.aida.ref;

import java.io.Serializable;

import hep.aida.IAxis;

public class Axis implements IAxis, Serializable {
	private static final long serialVersionUID = 1L;
	public static final int UNDERFLOW_BIN = -2;
	public static final int OVERFLOW_BIN = -1;
	private final int bins;
	private final double lower;
	private final double upper;

	public Axis(int bins, double lower, double upper) {
		if (bins < 1 || !(upper > lower))
			throw new IllegalArgumentException("Bad axis: " + bins + " bins from " + lower + " to " + upper);
		this.bins = bins;
		this.lower = lower;
		this.upper = upper;
	}

	@Override
	public int bins() {
		return bins;
	}

	@Override
	public double lowerEdge() {
		return lower;
	}

	@Override
	public double upperEdge() {
		return upper;
	}

	private double width() {
		return (upper - lower) / bins;
	}

	@Override
	public double binLowerEdge(int index) {
		return index == UNDERFLOW_BIN ? Double.NEGATIVE_INFINITY : index == OVERFLOW_BIN ? upper : lower + index * width();
	}

	@Override
	public double binUpperEdge(int index) {
		return index == UNDERFLOW_BIN ? lower : index == OVERFLOW_BIN ? Double.POSITIVE_INFINITY : lower + (index + 1) * width();
	}

	@Override
	public double binCenter(int index) {
		return lower + (index + 0.5) * width();
	}

	@Override
	public int coordToIndex(double coord) {
		if (coord < lower)
			return UNDERFLOW_BIN;
		if (coord >= upper)
			return OVERFLOW_BIN;
		return Math.min(bins - 1, (int) ((coord - lower) / width()));
	}

	/** Position in a storage array of bins + 2: underflow first, overflow last. */
	int slot(int index) {
		return index == UNDERFLOW_BIN ? 0 : index == OVERFLOW_BIN ? bins + 1 : index + 1;
	}
}
