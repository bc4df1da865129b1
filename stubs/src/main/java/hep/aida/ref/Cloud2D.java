/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * An unbinned list of weighted (x, y) entries.
 */
package hep.aida.ref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import hep.aida.ICloud2D;

public class Cloud2D implements ICloud2D, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private String title;
	private final List<double[]> entries = new ArrayList<double[]>();

	public Cloud2D(String name, String title) {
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
	public void fill(double x, double y) {
		fill(x, y, 1.0);
	}

	@Override
	public void fill(double x, double y, double weight) {
		// Entries are only appended, and this stub has no conversion to a histogram, which AIDA's
		// two-dimensional cloud offers.
		entries.add(new double[] { x, y, weight });
	}

	@Override
	public double valueX(int index) {
		return entries.get(index)[0];
	}

	@Override
	public double valueY(int index) {
		return entries.get(index)[1];
	}

	@Override
	public double weight(int index) {
		return entries.get(index)[2];
	}

	@Override
	public void reset() {
		entries.clear();
	}
}
