/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 */
package hep.aida.ref;

import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;

public class DataPointSetFactory implements IDataPointSetFactory {
	private final Tree tree;

	public DataPointSetFactory(Tree tree) {
		this.tree = tree;
	}

	@Override
	public IDataPointSet create(String path, String title, int dimension) {
		return tree.add(path, new DataPointSet(Tree.leaf(path), title, dimension));
	}
}
