package gov.velvetro.controls.applications.BestOfCollider;

import java.util.TreeMap;

/** ExpFunctor applies an evaluation rule to a set of named data.*/

public interface ExpFunctor {
    /** Application of this method evaluates whatever expression desired*/
    public void evaluate();

    /** Applying a functor to an input set of values named by string identifiers produces computed output.
     * If the compute method of this functor uses identifiers not in the input TreeMap, an exception is thrown.
     * @param values An input TreeMap of (String named) Double values*/
    public double compute(TreeMap<String,Double> values) throws Exception;
}
