package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

/**
 * Zero-length rotation of the coordinate frame about the beam axis by an angle in radians: x
 * mixes with y and x' with y', as in the roll matrix of RBend. The rotation is applied whole in
 * M1, so the accumulated matrix at the middle already holds it.
 */
public class SRot extends Element
{
	private double angle;

	public SRot(String name, double angle)
	{
		super(name, GROUP_SROT);
		this.angle = angle;
		calculateTransportMatrix();
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
		calculateTransportMatrix();
	}

	public double getAngle()
	{
		return angle;
	}

	@Override
	public void calculateTransportMatrix()
	{
		M1 = Matrix.identity(6, 6);
		M1.set(0, 0, Math.cos(angle));
		M1.set(0, 2, Math.sin(angle));
		M1.set(1, 1, Math.cos(angle));
		M1.set(1, 3, Math.sin(angle));
		M1.set(2, 0, -1.0 * Math.sin(angle));
		M1.set(2, 2, Math.cos(angle));
		M1.set(3, 1, -1.0 * Math.sin(angle));
		M1.set(3, 3, Math.cos(angle));
		M2 = Matrix.identity(6, 6);
		pathlength = 0.0;
		notifyElementChange();
	}

	@Override
	public Element duplicateElement()
	{
		Element e = new SRot(getName(), getAngle());
		e.duplicateParameters(this);
		return e;
	}
}
