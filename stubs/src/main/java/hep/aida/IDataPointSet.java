/*
 * Stand-in for hep.aida.IDataPointSet of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IDataPointSet {
	IAnnotation annotation();

	String title();

	void setTitle(String title) throws IllegalArgumentException;

	int dimension();

	void clear();

	int size();

	IDataPoint point(int index);

	void setCoordinate(int coord, double[] values, double[] errors) throws IllegalArgumentException;

	void setCoordinate(int coord, double[] values, double[] errorsPlus, double[] errorsMinus) throws IllegalArgumentException;

	IDataPoint addPoint() throws RuntimeException;

	void addPoint(IDataPoint point) throws IllegalArgumentException;

	void removePoint(int index) throws IllegalArgumentException;

	double lowerExtent(int coord) throws IllegalArgumentException;

	double upperExtent(int coord) throws IllegalArgumentException;

	void scale(double factor) throws IllegalArgumentException;

	void scaleValues(double factor) throws IllegalArgumentException;

	void scaleErrors(double factor) throws IllegalArgumentException;
}
