package gov.velvetro.controls.tools.expressions;

/**
 * Supplies the numeric values of the variables an Expression names, and the functions it calls.
 */
public interface Context {

    /**
     * @return the value of the variable, or NaN when the context does not know it
     */
    public double getValue(String name);

    public void setValue(String name, double value);

    /**
     * A function called with one argument, as in "sqrt(A)".
     */
    public double computeFunction(String name, double arg);

    /**
     * A function called with no argument or with several, as in "max(A,B,C)".
     */
    public double computeMFunction(String name, double[] args);
}
