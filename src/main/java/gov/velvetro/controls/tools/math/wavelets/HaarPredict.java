/*
 * Haar predict step: each odd sample loses the even sample at the same index, so even 3 and odd 5
 * leave odd 2, and inverse adds the even back.
 */
package gov.velvetro.controls.tools.math.wavelets;

public class HaarPredict implements Operator1D
	{
	public String description()
		{
		return "odd(i)-=even(i)";
		}

    public String toString()
		{
		return "Haar predict operator";
		}


	public void direct(Split1D d)
		{
		int L = d.numberOfElements();
		for (int i = 0; i < L; i++)
			d.oddMinus(i, d.getEven(i));
		}

	public void inverse(Split1D d)
		{
		int L = d.numberOfElements();
		for (int i = 0; i < L; i++)
			d.oddPlus(i, d.getEven(i));
		}

	}
