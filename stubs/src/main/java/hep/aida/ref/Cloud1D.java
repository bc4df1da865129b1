/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * An unbinned list of weighted values.
 */
package hep.aida.ref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import hep.aida.ICloud1D;
import hep.aida.IHistogram1D;

public class Cloud1D implements ICloud1D, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private String title;
	private final List<double[]> entries = new ArrayList<double[]>();

	public Cloud1D(String name, String title) {
		this.name = name;
		this.title = title;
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
	public int entries() {
		return entries.size();
	}

	@Override
	public void fill(double x) {
		fill(x, 1.0);
	}

	@Override
	public void fill(double x, double weight) {
		entries.add(new double[] { x, weight });
	}

	@Override
	public double value(int index) {
		return entries.get(index)[0];
	}

	@Override
	public double weight(int index) {
		return entries.get(index)[1];
	}

	@Override
	public double lowerEdge() {
		double m = Double.NaN;
		for (double[] e : entries)
			m = Double.isNaN(m) ? e[0] : Math.min(m, e[0]);
		return m;
	}

	@Override
	public double upperEdge() {
		double m = Double.NaN;
		for (double[] e : entries)
			m = Double.isNaN(m) ? e[0] : Math.max(m, e[0]);
		return m;
	}

	private int bins = 50;
	private double binLower = Double.NaN;
	private double binUpper = Double.NaN;

	/** Sets the binning of histogram(). */
	@Override
	public void convert(int bins, double lowerEdge, double upperEdge) {
		// Only the binning is stored here and the entries stay in the cloud, unlike AIDA, where
		// convert turns the cloud into an internal histogram.
		this.bins = bins;
		binLower = lowerEdge;
		binUpper = upperEdge;
	}

	/** The entries binned as set by convert (default: 50 bins between the lower and upper edges). */
	@Override
	public IHistogram1D histogram() {
		if (!Double.isNaN(binLower)) {
			// Each call builds a new histogram from the entries, where AIDA returns the cloud's
			// one internal histogram.
			Histogram1D h = new Histogram1D(name, title, bins, binLower, binUpper);
			for (double[] e : entries)
				h.fill(e[0], e[1]);
			return h;
		}
		double lo = lowerEdge(), hi = upperEdge();
		if (Double.isNaN(lo) || hi <= lo) {
			lo = Double.isNaN(lo) ? 0 : lo - 0.5;
			hi = lo + 1;
		}
		Histogram1D h = new Histogram1D(name, title, 50, lo, Math.nextUp(hi));
		for (double[] e : entries)
			h.fill(e[0], e[1]);
		return h;
	}

	@Override
	public void reset() {
		entries.clear();
	}
}
