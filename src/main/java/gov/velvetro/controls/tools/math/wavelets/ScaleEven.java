/*
 * Multiplies every even sample by a factor, and in inverse by its reciprocal; the BSpline chains
 * use 2.0 and the Averaged chains 0.5.
 */
package gov.velvetro.controls.tools.math.wavelets;

public class ScaleEven implements Operator1D
    {
    double factor = 1.0;
    public String toString()
        {
        return "Scale Even";
        }
    public String description()
        {
        return "even(i) *= " + factor;
        }
    public void setFactor(double factor)
        {
        this.factor = factor;
        }
    public double getFactor()
        {
        return factor;
        }
        
    public ScaleEven(double factor)
        {
        this.factor = factor;
        }
	public void direct(Split1D d)
        {
        int N = d.numberOfElements();
        for (int i = 0; i < N; i++)
            d.evenMult(i, factor);
        }
        
	public void inverse(Split1D d)
        {
        int N = d.numberOfElements();
        // A factor of 2 gives f = 0.5. A factor of 0 gives an infinite f, and calling setFactor
        // between direct and inverse changes which factor inverse undoes.
        double f = 1.0 / factor;
        for (int i = 0; i < N; i++)
            d.evenMult(i, f);
        }
    }
