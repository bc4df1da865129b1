/*
 * Stand-in for hep.aida.IPlotterStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IPlotterStyle extends IBaseStyle {
	IDataStyle dataStyle();

	IAxisStyle xAxisStyle();

	IAxisStyle yAxisStyle();

	ITitleStyle titleStyle();
}
