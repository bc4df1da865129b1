/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 */
package hep.aida.ref;

import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.IPlotterStyle;
import hep.aida.ref.plotter.Plotter;

public class PlotterFactory implements IPlotterFactory {
	@Override
	public IPlotter create() {
		return new Plotter("");
	}

	@Override
	public IPlotter create(String name) {
		return new Plotter(name);
	}

	@Override
	public IPlotterStyle createPlotterStyle() {
		return new Style();
	}
}
