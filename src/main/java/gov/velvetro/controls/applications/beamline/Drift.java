/*
 * Models a field-free drift of length ll as two equal half-length transfer matrices, recomputed
 * whenever the length changes.
 */
package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

public class Drift extends Element
{
	
	private double ll;
	
	public Drift(String name, double ll)
	{
		super(name, GROUP_DRIFT);
		this.ll = ll;
		calculateTransportMatrix();
	}
	
	public void setLength(double ll)
	{
		this.ll = ll;
		calculateTransportMatrix();
	}
	
	public double getLength()
	{
		return ll;
	}
	
	@Override
	public void calculateTransportMatrix()
	{
		// Each half uses l = ll/2, so step's M2 times M1 gives the full drift: for ll = 2 each
		// half has 1 at (0,1) and (2,3), and the product has 2.
		double l = ll/2;
		//  code to calculate TransportMatrix 
		M1 = Matrix.identity(6, 6);
		M1.set(0,1,l);
		M1.set(2,3,l);
		M2 = M1;
		pathlength = ll;
		notifyElementChange();
	}
	
	@Override
	public Element duplicateElement()
	{
		Element e = new gov.velvetro.controls.applications.beamline.Drift(getName(), getLength());
		e.duplicateParameters(this);
		return e;
	}
}
