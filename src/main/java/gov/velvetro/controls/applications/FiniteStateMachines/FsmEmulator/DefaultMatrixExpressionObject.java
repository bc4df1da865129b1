/*
 * Holds a value of any shape as a dimension array plus a flat double array whose length is the
 * product of the dimensions, so {2, 2} holds four values.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class DefaultMatrixExpressionObject implements Serializable, ExpressionObject
{
	private static final long serialVersionUID = 1L;
	private int 	numberOfDimensions;
	private int[] 	dimension;
	private double[]	objectValues;
	
	public DefaultMatrixExpressionObject()
	{
	}
	
	public DefaultMatrixExpressionObject(int dimension[], double values[])
	{
		this.dimension = dimension;
		this.numberOfDimensions = this.dimension.length;
		expandObject(values);
	}
	
	/**
	 * Object.clone copies fields shallowly, so a clone shares both arrays until setDimension or
	 * expandObject replaces them.
	 */
	public Object clone()
	{
		try {
			return (DefaultMatrixExpressionObject) super.clone();
		}
		catch(Exception e) {
			System.out.println(e);
		}
		return null;
	}
	
	/**
	 * Rebuilds the value array from the current dimension and copies the first n values, so values
	 * must hold at least n; with no dimensions n is 1.
	 */
	public void expandObject(double values[])
	{
		int	n = 1;
		for (int i = 0; i < this.numberOfDimensions; ++i)
			n *= this.dimension[i];
		this.objectValues = new double[n];
		for (int i = 0; i < n; ++i)
			this.objectValues[i] = values[i];
		return;
	}
	
	
	public double[] compressObject()
	{
		int	n = 1;
		for (int i = 0; i < this.numberOfDimensions; ++i)
			n *= this.dimension[i];
		double[] values = new double[n];	
		for (int i = 0; i < n; ++i)
			values[i] = this.objectValues[i];
		return values;
	}
	
	public int[] getDimension() { return this.dimension; };
	public void setDimension(int[] dimension) { this.numberOfDimensions = dimension.length; this.dimension = dimension; };
}
