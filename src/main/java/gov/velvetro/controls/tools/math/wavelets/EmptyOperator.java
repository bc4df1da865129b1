/*
 * A do-nothing operator: direct and inverse leave the Split1D untouched, so it can sit in any
 * CompositeOperator without changing results.
 */
package gov.velvetro.controls.tools.math.wavelets;

public class EmptyOperator implements Operator1D
    {
    public EmptyOperator() { }
    public String description()
        {
        return "It do nothing. Sometimes was useful to have such operator.";
        }

    public String toString()
        {
        return "Empty operator";
        }

    public void direct(Split1D d)
        {
        }

    public void inverse(Split1D d)
        {
        }

    }
