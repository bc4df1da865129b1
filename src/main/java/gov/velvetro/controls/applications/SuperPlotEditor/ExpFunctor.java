/*
 * Contract for expressions that are parsed once, then computed from named values.
 */
package gov.velvetro.controls.applications.SuperPlotEditor;

import java.util.TreeMap;

public interface ExpFunctor
{
    public  void evaluate();
    public  double compute(TreeMap<String, Double> valTree) throws Exception;
}
