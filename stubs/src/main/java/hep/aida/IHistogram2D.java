/*
 * Stand-in for hep.aida.IHistogram2D of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IHistogram2D extends IManagedObject {
	String title();

	void setTitle(String title);

	IAxis xAxis();

	IAxis yAxis();

	void fill(double x, double y);

	void fill(double x, double y, double weight);

	int entries();

	double binHeight(int indexX, int indexY);

	void reset();
}
