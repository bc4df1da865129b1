/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * A 1D histogram: sums of weights and entries per bin, with underflow and overflow.
 */
package hep.aida.ref;

import java.io.Serializable;

import hep.aida.IAxis;
import hep.aida.IHistogram1D;

public class Histogram1D implements IHistogram1D, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private String title;
	private final Axis axis;
	private final double[] heights;
	private final int[] counts;
	private final double[] sumW2;
	private final double[] sumWXBin;
	private double sumWX;
	private double sumWX2;
	private double sumW;

	public Histogram1D(String name, String title, int bins, double lower, double upper) {
		this.name = name;
		this.title = title;
		axis = new Axis(bins, lower, upper);
		heights = new double[bins + 2];
		counts = new int[bins + 2];
		sumW2 = new double[bins + 2];
		sumWXBin = new double[bins + 2];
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
	public void fill(double x) {
		fill(x, 1.0);
	}

	@Override
	public void fill(double x, double weight) {
		int i = axis.coordToIndex(x);
		heights[axis.slot(i)] += weight;
		counts[axis.slot(i)]++;
		sumW2[axis.slot(i)] += weight * weight;
		sumWXBin[axis.slot(i)] += weight * x;
		if (i >= 0) {
			sumW += weight;
			sumWX += weight * x;
			sumWX2 += weight * x * x;
		}
	}

	/** Entries in the bins (not counting underflow and overflow). */
	@Override
	public int entries() {
		int n = 0;
		for (int i = 1; i <= axis.bins(); i++)
			n += counts[i];
		return n;
	}

	@Override
	public double binHeight(int index) {
		return heights[axis.slot(index)];
	}

	/** Square root of the sum of the squared weights of the bin. */
	@Override
	public double binError(int index) {
		return Math.sqrt(sumW2[axis.slot(index)]);
	}

	/** Weighted mean of the x values filled in the bin (its centre when empty). */
	@Override
	public double binMean(int index) {
		int s = axis.slot(index);
		return heights[s] == 0 ? axis.binCenter(index) : sumWXBin[s] / heights[s];
	}

	@Override
	public int binEntries(int index) {
		return counts[axis.slot(index)];
	}

	@Override
	public double maxBinHeight() {
		double m = Double.NEGATIVE_INFINITY;
		for (int i = 1; i <= axis.bins(); i++)
			m = Math.max(m, heights[i]);
		return m;
	}

	@Override
	public double minBinHeight() {
		double m = Double.POSITIVE_INFINITY;
		for (int i = 1; i <= axis.bins(); i++)
			m = Math.min(m, heights[i]);
		return m;
	}

	@Override
	public double sumBinHeights() {
		double s = 0;
		for (int i = 1; i <= axis.bins(); i++)
			s += heights[i];
		return s;
	}

	@Override
	public double mean() {
		return sumWX / sumW;
	}

	@Override
	public double rms() {
		double m = mean();
		return Math.sqrt(Math.max(0, sumWX2 / sumW - m * m));
	}

	@Override
	public void reset() {
		java.util.Arrays.fill(heights, 0);
		java.util.Arrays.fill(counts, 0);
		java.util.Arrays.fill(sumW2, 0);
		java.util.Arrays.fill(sumWXBin, 0);
		sumW = sumWX = sumWX2 = 0;
	}
}
