/*
 * Stand-in for hep.aida.IPlotter of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IPlotter {
	IPlotterRegion createRegion();

	IPlotterRegion createRegion(double x, double y, double width, double height);

	void createRegions(int columns, int rows);

	void createRegions(int columns, int rows, int index);

	IPlotterRegion region(int index);

	IPlotterRegion currentRegion();

	int numberOfRegions();

	void destroyRegions();

	void clearRegions();

	void setTitle(String title);

	IPlotterStyle style();

	void setStyle(IPlotterStyle style);

	boolean setParameter(String parameter, String value);

	String[] availableParameters();

	void show();

	void hide();

	void writeToFile(String fileName) throws java.io.IOException;

	void writeToFile(String fileName, String type) throws java.io.IOException;
}
