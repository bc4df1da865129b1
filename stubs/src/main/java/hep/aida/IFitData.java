/*
 * Stand-in for hep.aida.IFitData of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IFitData {
	void create1DConnection(IDataPointSet set, int xIndex, int valIndex);

	void create2DConnection(ICloud2D cloud, int xIndex, int yIndex);

	void create2DConnection(IDataPointSet set, int xIndex, int valIndex);

	void reset();

	int dimension();
}
