/*
 * Stand-in for hep.aida.IDataPoint of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IDataPoint {
	int dimension();

	IMeasurement coordinate(int coord);
}
