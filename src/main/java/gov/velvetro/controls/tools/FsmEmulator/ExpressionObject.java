/*
 * Declares a cloneable, serializable value that flattens to a double array and back, carries an
 * int-array dimension and wraps an arbitrary Object.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;

public interface ExpressionObject extends Cloneable, Serializable
{
    public void expandObject(double[] data);
    public double[] compressObject();

    public int[] getDimension();
    public void setDimension(int[] size);

    public Object getObject();
    public void setObject(Object object);
    
    public Object clone();
}
