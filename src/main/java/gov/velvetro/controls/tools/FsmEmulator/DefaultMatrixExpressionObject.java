/*
 * Holds a value of any number of dimensions as a flat array of doubles, plus an optional attached
 * object. The flat length is the product of the dimensions: setDimension changes only the shape,
 * and expandObject then reallocates and fills the values.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;

public class DefaultMatrixExpressionObject implements Serializable,ExpressionObject
{
	private  int		numberOfDimensions;
	private  int		dimension[];
	private  double		objectValues[];
	private  Object		object				= null;

	/**
	 * Leaves the dimensions and values unset until setDimension and expandObject run.
	 */
	public  DefaultMatrixExpressionObject()
  { super();}
	public  DefaultMatrixExpressionObject(int dim[], double value[])
  {
		super();
		// The dimensions are copied, so later changes to the caller's array do not reach this
		// object.
		this.dimension = dim.clone();
		this.numberOfDimensions = this.dimension.length;
		expandObject(value);
  }
	public  DefaultMatrixExpressionObject(int dim[], double value[], Object object)
  {
		super();
		this.dimension = dim.clone();
		this.numberOfDimensions = this.dimension.length;
		this.object = object;
		expandObject(value);
  }

    /**
     * Copies the dimensions and values but shares the attached object; any exception is printed
     * and null is returned.
     */
    public Object clone()
  {
		try 
		{
	  		DefaultMatrixExpressionObject expressionObject = (DefaultMatrixExpressionObject)super.clone();
	  		  	  	  	  	  expressionObject.dimension	 = dimension.clone();
	  		  	  	  	  	  expressionObject.objectValues= objectValues.clone();
	  		  	  	  	  	  expressionObject.object 		 = object;
		return expressionObject;
		} catch (Exception e) { System.out.println("Cloning Matrix Object " + e);}
		return(null);
  }

	public int[] getDimension()
  {
		return(dimension.clone());
	}
	public void setDimension(int nDim[])
  {
		// Values keep their old length until expandObject runs, as the parser does right after
		// this call.
		numberOfDimensions = nDim.length;
		dimension = nDim.clone();
  }

	public void expandObject(double values[])
  {
		int i,nDimension=1;

		// Dimensions {2,3} give 6 values, {} gives 1 and {0,0} gives none; values must hold at
		// least that many or the copy throws.
		for(i=0;i < numberOfDimensions;i++) nDimension *= dimension[i];

		objectValues = new double[nDimension];

		for(i=0;i < objectValues.length;i++) objectValues[i] = values[i];
  }

	public double[] compressObject()
  {
		int i,nDimension=1;

		for(i=0;i < numberOfDimensions;i++) nDimension *= dimension[i];

		double values[] = new double[nDimension];

		for(i=0;i < values.length;i++) values[i] = objectValues[i];

		return(values);
  }

	public Object getObject()
  {
		return(object);
  }
	public void setObject(Object object)
  {
		this.object = object;
  }
}
