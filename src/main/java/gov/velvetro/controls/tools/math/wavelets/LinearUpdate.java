/*
 * Linear update step: each even gains a quarter of the two odds around it, and inverse subtracts
 * the same sums, as odds are not changed here.
 */
package gov.velvetro.controls.tools.math.wavelets;

public class LinearUpdate implements Operator1D
	{
	final static double K = 0.25;
	public String description()
		{
		return "even(i)+=0.25*(odd(i-1)+odd(i))";
		}
	public String toString()
		{
		return "Linear update operator";
		}

	public void direct(Split1D d)
		{
		int L = d.numberOfElements();
		int j;
		if (L < 2) return;

		d.evenPlus(0, K * d.getOdd(0));
		for (j = 1; j < L - 1; j++)
			d.evenPlus(j, K * (d.getOdd(j - 1) + d.getOdd(j)));
		// The first even sees only odd(0) at 0.25, while the last takes 0.5 of odd(L-1) in place
		// of a missing right neighbour.
		d.evenPlus(L - 1, K*d.getOdd(L-2) + 0.5*d.getOdd(L-1));
		}
	public void inverse(Split1D d) 
		{
		int L = d.numberOfElements();
		int j;
		if (L < 2) return;
		d.evenMinus(0, K * d.getOdd(0));
		for (j = 1; j < L - 1; j++)
			d.evenMinus(j, K * (d.getOdd(j - 1) + d.getOdd(j)));
		d.evenMinus(L - 1, K*d.getOdd(L-2) + 0.5*d.getOdd(L-1));
		}
	}
