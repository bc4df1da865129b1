/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * A 1D profile: per x bin, the weighted mean (height) and RMS of the y values.
 */
package hep.aida.ref;

import java.io.Serializable;

import hep.aida.IAxis;
import hep.aida.IProfile1D;

public class Profile1D implements IProfile1D, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private String title;
	private final Axis axis;
	private final double[] sumW;
	private final double[] sumWY;
	private final double[] sumWY2;
	private final int[] counts;

	public Profile1D(String name, String title, int bins, double lower, double upper) {
		this.name = name;
		this.title = title;
		axis = new Axis(bins, lower, upper);
		sumW = new double[bins + 2];
		sumWY = new double[bins + 2];
		sumWY2 = new double[bins + 2];
		counts = new int[bins + 2];
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public IAxis axis() {
		return axis;
	}

	@Override
	public void fill(double x, double y) {
		fill(x, y, 1.0);
	}

	@Override
	public void fill(double x, double y, double weight) {
		int s = axis.slot(axis.coordToIndex(x));
		sumW[s] += weight;
		sumWY[s] += weight * y;
		sumWY2[s] += weight * y * y;
		counts[s]++;
	}

	@Override
	public int entries() {
		int n = 0;
		for (int i = 1; i <= axis.bins(); i++)
			n += counts[i];
		return n;
	}

	@Override
	public int binEntries(int index) {
		return counts[axis.slot(index)];
	}

	@Override
	public double binHeight(int index) {
		int s = axis.slot(index);
		return sumW[s] == 0 ? 0 : sumWY[s] / sumW[s];
	}

	@Override
	public double binRms(int index) {
		int s = axis.slot(index);
		if (sumW[s] == 0)
			return 0;
		double m = sumWY[s] / sumW[s];
		return Math.sqrt(Math.max(0, sumWY2[s] / sumW[s] - m * m));
	}

	@Override
	public void reset() {
		java.util.Arrays.fill(sumW, 0);
		java.util.Arrays.fill(sumWY, 0);
		java.util.Arrays.fill(sumWY2, 0);
		java.util.Arrays.fill(counts, 0);
	}
}
