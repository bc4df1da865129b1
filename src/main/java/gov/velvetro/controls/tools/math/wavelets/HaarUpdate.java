/*
 * Haar update step: each even gains half the matching odd, so even 3 with predicted odd 2 becomes
 * 4, the pair's average; inverse subtracts the same amount.
 */
package gov.velvetro.controls.tools.math.wavelets;

public class HaarUpdate implements Operator1D
	{
	public String description()
		{
		return "even(i) += 0.5*odd(i)";
		}
	   public String toString()
		{
		return "Haar update operator";
		}
		
	public void direct(Split1D d)
		{
		int L = d.numberOfElements();
		for (int i = 0; i < L; i++)
			d.evenPlus(i, 0.5 * d.getOdd(i));
		}
	public void inverse(Split1D d)
		{
		int L = d.numberOfElements();
		for (int i = 0; i < L; i++)
			d.evenMinus(i, 0.5 * d.getOdd(i));
		}
	}
