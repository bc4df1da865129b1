/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * Fitters by method ("Chi2", "LS") and engine name; options are accepted and not used.
 */
package hep.aida.ref;

import hep.aida.IFitData;
import hep.aida.IFitFactory;
import hep.aida.IFitter;

public class FitFactory implements IFitFactory {
	@Override
	public IFitData createFitData() {
		return new FitData();
	}

	@Override
	public IFitter createFitter() {
		return new Fitter(null, null);
	}

	@Override
	public IFitter createFitter(String fitMethod) {
		return new Fitter(fitMethod, null);
	}

	@Override
	public IFitter createFitter(String fitMethod, String engine) {
		return new Fitter(fitMethod, engine);
	}

	@Override
	public IFitter createFitter(String fitMethod, String engine, String options) {
		return new Fitter(fitMethod, engine);
	}
}
