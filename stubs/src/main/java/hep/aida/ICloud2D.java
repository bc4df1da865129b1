/*
 * Stand-in for hep.aida.ICloud2D of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ICloud2D extends IManagedObject {
	String title();

	void setTitle(String title);

	int entries();

	void fill(double x, double y);

	void fill(double x, double y, double weight);

	double valueX(int index);

	double valueY(int index);

	double weight(int index);

	void reset();
}
