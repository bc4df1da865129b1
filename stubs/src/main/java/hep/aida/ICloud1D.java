/*
 * Stand-in for hep.aida.ICloud1D of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ICloud1D extends IManagedObject {
	String title();

	void setTitle(String title);

	int entries();

	void fill(double x);

	void fill(double x, double weight);

	double value(int index);

	double weight(int index);

	void reset();

	double lowerEdge();

	double upperEdge();

	IHistogram1D histogram();

	void convert(int bins, double lowerEdge, double upperEdge);
}
