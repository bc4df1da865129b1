/*
 * Stand-in for hep.aida.IPlotterRegion of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IPlotterRegion {
	void plot(Object data);

	void plot(Object data, String options);

	void plot(Object data, IPlotterStyle style);

	void plot(Object data, IPlotterStyle style, String options);

	void remove(Object data);

	void clear();

	IPlotterStyle style();

	void setStyle(IPlotterStyle style);

	void setTitle(String title);

	String title();

	void setXLimits(double min, double max);

	void setYLimits(double min, double max);

	boolean setParameter(String parameter, String value);
}
