/*
 * Contract for an in-place step with direct and inverse passes on a Split1D.
 */
package gov.velvetro.controls.tools.math.wavelets;

public interface Operator1D
	{
	public void direct(Split1D d);
	public void inverse(Split1D d);
    public String toString();
    public String description();
	}
