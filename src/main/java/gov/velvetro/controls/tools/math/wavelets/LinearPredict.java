/*
 * Linear predict step: each odd loses the mean of the two evens around it, and inverse adds the
 * same amounts back, since evens are not changed here; fewer than two elements are left as they
 * are.
 */
package gov.velvetro.controls.tools.math.wavelets;

public class LinearPredict implements Operator1D
	{
	public String description()
		{
		return "odd(i)-= 0.5*(even(i)+even(i+1))";
		}
   public String toString()
		{
		return "Linear predict operator";
		}
	
	public void direct(Split1D d)
		{
		int L = d.numberOfElements() - 1;
		int j;
		if (L < 1)
			return;
		d.oddMinus(0, .5 * (d.getEven(0) + d.getEven(1)));
		for (j = 1; j < L; j++)
			d.oddMinus(j, .5 * (d.getEven(j) + d.getEven(j + 1)));
		// The last odd has no even to its right, so 2*even(L)-even(L-1) stands in for one: evens 1
		// and 2 give 0.5*(3*2-1) = 2.5.
		if (L != 0)
			d.oddMinus(L, .5 * (3 * d.getEven(L) - d.getEven(L - 1)));
		}
	public void inverse(Split1D d) 
		{
		int L = d.numberOfElements() - 1;
		int j;
		if (L < 1)
			return;
		d.oddPlus(0, .5 * (d.getEven(0) + d.getEven(1)));
		for (j = 1; j < L; j++)
			d.oddPlus(j, .5 * (d.getEven(j) + d.getEven(j + 1)));
		if (L != 0)
			d.oddPlus(L, .5*(3*d.getEven(L) - d.getEven(L-1)));
		}
	}
