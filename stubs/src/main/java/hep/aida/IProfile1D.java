/*
 * Stand-in for hep.aida.IProfile1D of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IProfile1D extends IManagedObject {
	String title();

	void setTitle(String title);

	IAxis axis();

	void fill(double x, double y);

	void fill(double x, double y, double weight);

	int entries();

	int binEntries(int index);

	double binHeight(int index);

	double binRms(int index);

	void reset();
}
