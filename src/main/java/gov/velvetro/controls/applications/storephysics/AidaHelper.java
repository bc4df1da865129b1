/*
 * Lazily builds one shared set of AIDA analysis factories and exposes them through public static
 * fields. The first getMe call creates the instance and then makes one tree. The data-point-set,
 * function and tuple factories are built on that tree, while the fit and plotter factories take no
 * tree. The static fields stay null until that first call.
 */
package gov.velvetro.controls.applications.storephysics;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitFactory;
import hep.aida.IFunctionFactory;
import hep.aida.IPlotterFactory;
import hep.aida.ITree;
import hep.aida.ITupleFactory;

public class AidaHelper
{
    private static AidaHelper _me = null;

    public static IAnalysisFactory analysisFactory = null;
    public static ITree tree = null;
    public static IDataPointSetFactory DPSetFactory = null;
    public static IFunctionFactory functionFactory = null;
    public static IFitFactory fitFactory = null;
    public static ITupleFactory tupleFactory = null;
    public static IPlotterFactory plotterFactory = null;

    private AidaHelper()
    {
    }

    /**
     * Only the first call runs initializeAIDA; every later call returns the cached instance.
     */
    public static AidaHelper getMe()
    {
        if (_me==null)
        {
            _me = new AidaHelper();
            initializeAIDA();
        }
        return _me;
    }

    private static void initializeAIDA()
    {
        analysisFactory = IAnalysisFactory.create();
        // Every tree-bound factory below receives this one tree, so the objects they create are
        // held in the same tree.
        tree = analysisFactory.createTreeFactory().create();
        DPSetFactory = analysisFactory.createDataPointSetFactory( tree );
        functionFactory = analysisFactory.createFunctionFactory( tree );
        fitFactory = analysisFactory.createFitFactory();
        tupleFactory = analysisFactory.createTupleFactory( tree );
        plotterFactory = analysisFactory.createPlotterFactory();
    }

    public static void main(String[] args)
    {
        getMe();
        System.out.println( analysisFactory );
        new AidaHelper();
    }
}
