/*
 * Stand-in for cern.jdve.utils.DataRange of the JDVE charting library (not served by any registry).
 * A [min, max] range of doubles; a new empty range is undefined until a value is added.
 */
package cern.jdve.utils;

public class DataRange {
	private double min = Double.NaN;
	private double max = Double.NaN;

	public DataRange() {
	}

	public DataRange(double min, double max) {
		set(min, max);
	}

	public DataRange(DataRange other) {
		set(other);
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public void set(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public void set(DataRange other) {
		set(other.min, other.max);
	}

	public double getLength() {
		return max - min;
	}

	public boolean isDefined() {
		return !Double.isNaN(min) && !Double.isNaN(max);
	}

	public boolean contains(double value) {
		return value >= min && value <= max;
	}

	/** Widens the range so that it holds the value (a NaN value changes nothing). */
	public void add(double value) {
		if (Double.isNaN(value))
			return;
		if (Double.isNaN(min) || value < min)
			min = value;
		if (Double.isNaN(max) || value > max)
			max = value;
	}

	public void add(DataRange other) {
		if (other != null && other.isDefined()) {
			add(other.min);
			add(other.max);
		}
	}

	/** Widens both ends by half of the given length. */
	public void expand(double length) {
		min -= length / 2.0;
		max += length / 2.0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataRange))
			return false;
		DataRange r = (DataRange) o;
		return Double.compare(min, r.min) == 0 && Double.compare(max, r.max) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(min) * 31 + Double.hashCode(max);
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
