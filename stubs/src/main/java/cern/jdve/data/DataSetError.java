/*
 * Stand-in for cern.jdve.data.DataSetError of the JDVE charting library (not served by any registry).
 * A data set whose points carry negative and positive errors in x and/or y.
 */
package cern.jdve.data;

public interface DataSetError {
	enum ErrorType {
		X, Y, XY
	}

	ErrorType getErrorType();

	double getXErrorNegative(int index);

	double getXErrorPositive(int index);

	double getYErrorNegative(int index);

	double getYErrorPositive(int index);
}
