/*
 * Stand-in for hep.aida.IAxis of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IAxis {
	int bins();

	double lowerEdge();

	double upperEdge();

	double binLowerEdge(int index);

	double binUpperEdge(int index);

	double binCenter(int index);

	int coordToIndex(double coord);
}
