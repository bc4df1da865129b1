/*
 * Declares a signal split into even and odd halves that the operators read and change in place by
 * index. The operators here use only numberOfElements, getEven, getOdd and the plus, minus and
 * mult methods. They index both halves from 0 to numberOfElements minus one, so each half must
 * hold that many entries.
 */
package gov.velvetro.controls.tools.math.wavelets;

public interface Split1D
	{
	public int numberOfElements();
	public double get(int i);
	public void set(int i, double value);
	
	public double getEven(int i);
	public void setEven(int i, double value);
	public void evenPlus(int i, double value);
	public void evenMinus(int i, double value);
	public void evenMult(int i, double value);
	public void evenDiv(int i, double value);
	
	public double getOdd(int i);
	public void setOdd(int i, double value);
	public void oddPlus(int i, double value);
	public void oddMinus(int i, double value);
	public void oddMult(int i, double value);
	public void oddDiv(int i, double value);
	
	public int getLevel();
	public int getTotalLength(); 	

	public Split1D merge();
	public boolean canMerge();
	public Split1D split();
	public boolean canSplit();
	
	public boolean getForce();
	public void setForce(boolean f);
	
	public double[] toArray();
	public double[] evenToArray();
	public double[] oddToArray();
	public double[] currentToArray();
	}
