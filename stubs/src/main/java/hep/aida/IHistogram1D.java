/*
 * Stand-in for hep.aida.IHistogram1D of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IHistogram1D extends IManagedObject {
	String title();

	void setTitle(String title);

	IAxis axis();

	void fill(double x);

	void fill(double x, double weight);

	int entries();

	double binHeight(int index);

	double binError(int index);

	double binMean(int index);

	int binEntries(int index);

	double maxBinHeight();

	double minBinHeight();

	double sumBinHeights();

	double mean();

	double rms();

	void reset();
}
