/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * The factories of this stand-in; the object factories put what they make in the given tree.
 */
package hep.aida.ref;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitFactory;
import hep.aida.IFunctionFactory;
import hep.aida.IHistogramFactory;
import hep.aida.IPlotterFactory;
import hep.aida.ITree;
import hep.aida.ITreeFactory;
import hep.aida.ITupleFactory;

public class AnalysisFactory extends IAnalysisFactory {
	@Override
	public ITreeFactory createTreeFactory() {
		return new TreeFactory();
	}

	@Override
	public IHistogramFactory createHistogramFactory(ITree tree) {
		return new HistogramFactory((Tree) tree);
	}

	@Override
	public IDataPointSetFactory createDataPointSetFactory(ITree tree) {
		return new DataPointSetFactory((Tree) tree);
	}

	@Override
	public ITupleFactory createTupleFactory(ITree tree) {
		return new TupleFactory((Tree) tree);
	}

	@Override
	public IFunctionFactory createFunctionFactory(ITree tree) {
		return new FunctionFactory();
	}

	@Override
	public IFitFactory createFitFactory() {
		return new FitFactory();
	}

	@Override
	public IPlotterFactory createPlotterFactory() {
		return new PlotterFactory();
	}
}
