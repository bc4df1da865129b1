/*
 * Stand-in for hep.aida.IAnalysisFactory of the AIDA 3 analysis interfaces (not served by any registry).
 * The entry point: create() gives the stand-in implementation in hep.aida.ref.
 */
package hep.aida;

public abstract class IAnalysisFactory {
	public static IAnalysisFactory create() {
		return new hep.aida.ref.AnalysisFactory();
	}

	public abstract ITreeFactory createTreeFactory();

	public abstract IHistogramFactory createHistogramFactory(ITree tree);

	public abstract IDataPointSetFactory createDataPointSetFactory(ITree tree);

	public abstract ITupleFactory createTupleFactory(ITree tree);

	public abstract IFunctionFactory createFunctionFactory(ITree tree);

	public abstract IFitFactory createFitFactory();

	public abstract IPlotterFactory createPlotterFactory();
}
