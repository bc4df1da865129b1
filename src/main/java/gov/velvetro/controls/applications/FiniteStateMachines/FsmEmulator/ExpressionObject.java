/*
 * Value the parser handles: a dimension array with flat double values, cloned from a prototype.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

public interface ExpressionObject extends Cloneable {
	void expandObject(double[] values);
	double[] compressObject();
	int[] getDimension();
	 void setDimension(int[] dimension);
	public Object clone();
}
