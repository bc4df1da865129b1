/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * The data of a fit taken from a cloud or a data point set: x from one coordinate, the value
 * (with its error) from another.
 */
package hep.aida.ref;

import hep.aida.ICloud2D;
import hep.aida.IDataPointSet;
import hep.aida.IFitData;

public class FitData implements IFitData {
	private DataPointSet points;

	@Override
	public void create1DConnection(IDataPointSet set, int xIndex, int valIndex) {
		create2DConnection(set, xIndex, valIndex);
	}

	@Override
	public void create2DConnection(ICloud2D cloud, int xIndex, int yIndex) {
		points = new DataPointSet("fitData", "fitData", 2);
		for (int i = 0; i < cloud.entries(); i++) {
			double[] v = { cloud.valueX(i), cloud.valueY(i) };
			hep.aida.IDataPoint p = points.addPoint();
			p.coordinate(0).setValue(v[xIndex]);
			p.coordinate(1).setValue(v[yIndex]);
		}
	}

	@Override
	public void create2DConnection(IDataPointSet set, int xIndex, int valIndex) {
		points = new DataPointSet("fitData", "fitData", 2);
		for (int i = 0; i < set.size(); i++) {
			hep.aida.IDataPoint p = points.addPoint(), q = set.point(i);
			p.coordinate(0).setValue(q.coordinate(xIndex).value());
			p.coordinate(1).setValue(q.coordinate(valIndex).value());
			p.coordinate(1).setErrorPlus(q.coordinate(valIndex).errorPlus());
			p.coordinate(1).setErrorMinus(q.coordinate(valIndex).errorMinus());
		}
	}

	DataPointSet points() {
		if (points == null)
			throw new IllegalStateException("Fit data has no connection");
		return points;
	}

	@Override
	public void reset() {
		points = null;
	}

	@Override
	public int dimension() {
		return points == null ? 0 : 1;
	}
}
