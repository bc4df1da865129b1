/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * A point: one measurement per coordinate.
 */
package hep.aida.ref;

import java.io.Serializable;

import hep.aida.IDataPoint;
import hep.aida.IMeasurement;

public class DataPoint implements IDataPoint, Serializable {
	private static final long serialVersionUID = 1L;
	private final Measurement[] coordinates;

	public DataPoint(int dimension) {
		coordinates = new Measurement[dimension];
		for (int i = 0; i < dimension; i++)
			coordinates[i] = new Measurement();
	}

	@Override
	public int dimension() {
		return coordinates.length;
	}

	@Override
	public IMeasurement coordinate(int coord) {
		return coordinates[coord];
	}
}
