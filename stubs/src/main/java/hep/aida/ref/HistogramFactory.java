/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 */
package hep.aida.ref;

import hep.aida.ICloud1D;
import hep.aida.ICloud2D;
import hep.aida.IHistogram1D;
import hep.aida.IHistogram2D;
import hep.aida.IHistogramFactory;
import hep.aida.IProfile1D;

public class HistogramFactory implements IHistogramFactory {
	private final Tree tree;

	public HistogramFactory(Tree tree) {
		this.tree = tree;
	}

	@Override
	public ICloud1D createCloud1D(String path) {
		return tree.add(path, new Cloud1D(Tree.leaf(path), Tree.leaf(path)));
	}

	@Override
	public ICloud1D createCloud1D(String path, String title) {
		return tree.add(path, new Cloud1D(Tree.leaf(path), title));
	}

	/** nMax (entries kept before AIDA would bin the cloud) and options are not used here. */
	@Override
	public ICloud1D createCloud1D(String path, String title, int nMax, String options) {
		return createCloud1D(path, title);
	}

	@Override
	public ICloud2D createCloud2D(String path) {
		return createCloud2D(path, Tree.leaf(path));
	}

	@Override
	public ICloud2D createCloud2D(String path, String title) {
		return tree.add(path, new Cloud2D(Tree.leaf(path), title));
	}

	@Override
	public IHistogram1D createHistogram1D(String path, int bins, double lower, double upper) {
		return createHistogram1D(path, Tree.leaf(path), bins, lower, upper);
	}

	@Override
	public IHistogram1D createHistogram1D(String path, String title, int bins, double lower, double upper) {
		return tree.add(path, new Histogram1D(Tree.leaf(path), title, bins, lower, upper));
	}

	@Override
	public IHistogram2D createHistogram2D(String path, int bx, double x0, double x1, int by, double y0, double y1) {
		return tree.add(path, new Histogram2D(Tree.leaf(path), Tree.leaf(path), bx, x0, x1, by, y0, y1));
	}

	@Override
	public IProfile1D createProfile1D(String path, int bins, double lower, double upper) {
		return createProfile1D(path, Tree.leaf(path), bins, lower, upper);
	}

	@Override
	public IProfile1D createProfile1D(String path, String title, int bins, double lower, double upper) {
		return tree.add(path, new Profile1D(Tree.leaf(path), title, bins, lower, upper));
	}
}
