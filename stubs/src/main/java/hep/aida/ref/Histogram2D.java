/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * A 2D histogram: sums of weights per (x, y) bin, underflow and overflow included.
 */
package hep.aida.ref;

import java.io.Serializable;

import hep.aida.IAxis;
import hep.aida.IHistogram2D;

public class Histogram2D implements IHistogram2D, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private String title;
	private final Axis xAxis;
	private final Axis yAxis;
	private final double[][] heights;
	private int entries;

	public Histogram2D(String name, String title, int bx, double x0, double x1, int by, double y0, double y1) {
		this.name = name;
		this.title = title;
		xAxis = new Axis(bx, x0, x1);
		yAxis = new Axis(by, y0, y1);
		heights = new double[bx + 2][by + 2];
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
	public IAxis xAxis() {
		return xAxis;
	}

	@Override
	public IAxis yAxis() {
		return yAxis;
	}

	@Override
	public void fill(double x, double y) {
		fill(x, y, 1.0);
	}

	@Override
	public void fill(double x, double y, double weight) {
		int i = xAxis.coordToIndex(x), j = yAxis.coordToIndex(y);
		heights[xAxis.slot(i)][yAxis.slot(j)] += weight;
		if (i >= 0 && j >= 0)
			entries++;
	}

	@Override
	public int entries() {
		return entries;
	}

	@Override
	public double binHeight(int ix, int iy) {
		return heights[xAxis.slot(ix)][yAxis.slot(iy)];
	}

	@Override
	public void reset() {
		for (double[] row : heights)
			java.util.Arrays.fill(row, 0);
		entries = 0;
	}
}
