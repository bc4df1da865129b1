package gov.velvetro.controls.tools.expressionsplus.data;

import java.io.Serializable;

/**
 * This class provides a mechanism for passing individual data, including timestamp and
 * error status, between various actors.
 *
 */
public class MatrixData implements Serializable {

	/**
	 * Time that the data was acquired.
	 */
	private long time;

	/**
	 * Number of rows in the matrix.
	 */
	private int nRows;

	/**
	 * Number of columns in the matrix.
	 */
	private int nCols;

	/**
	 * Error code indicating a connection or data retrieve situation.
	 *
	 */
	private int errorCode;

	/**
	 * Error message or reason text.
	 *
	 */
	private String errorText;

	/**
	 * The actual data.
	 *
	 */
	private double[] data;

	/**
	 * Return a matrix whose elements hold their own row-major index.
	 *
	 * @param m Rows in matrix.
	 * @param n Columns in matrix.
	 * @return A new MatrixData instance compatible with the given dimensions.
	 *
	 */
	public static MatrixData buildMatrix(final int m, final int n) {
		// Element i holds the value i in row-major order, so a 2x3 matrix holds 0..5 and row 1,
		// column 0 holds 3.
		final double[] data = new double[m * n];
		for (int i = 0; i < data.length; ++i) {
			data[i] = i;
		}
		// Error code 0 gives an empty error text.
		return buildMatrix(m, n, data, 0, null);
	}

	/**
	 * Build a matrix with an error code and a reference.
	 *
	 * @param m Rows in matrix.
	 * @param n Columns in matrix.
	 * @param d Data in "row major order."
	 * @param errCode Error code.
	 * @param reference Reference to an arbitrary object.
	 * @return A data object.
	 *
	 */
	public static MatrixData buildMatrix(final int m, final int n, final double[] d, final int errCode, final Object reference) {
		return new MatrixData(m, n, d, errCode, reference);
	}

	/**
	 * In this case, you provide a new size for an existing data object.
	 *
	 * @param m New row count.
	 * @param n New column count.
	 * @param orig Existing data used to seed data values.
	 * @return A new MatrixData instance compatible with the given dimensions and values.
	 *
	 */
	public static MatrixData buildMatrix(final int m, final int n, final MatrixData orig) {
		// The new array always has exactly m*n elements, whatever the size of orig.
		final double[] d = new double[m * n];
		// Only as many leading values as fit are copied. Resizing a 1x3 [a,b,c] to 2x2 gives
		// [a,b,c,0]; shrinking drops the tail.
		final int len = Math.min(d.length, orig.data().length);
		System.arraycopy(orig.data(), 0, d, 0, len);
		// Unlike the other factories, this keeps the original time, error code, error text and
		// reference instead of the current time.
		return new MatrixData(m, n, orig.getTime(), d, orig.errorCode(), orig.errorText(), orig.reference());
	}

	/**
	 * Generate a data object containing vector data.
	 *
	 * @param d Arbitrary data.
	 *
	 * @return A data object.
	 *
	 */
	public static MatrixData buildVector(final double[] d) {
		// This builds a d.length x 1 column vector. The array is stored as given, so later writes
		// to d show through data().
		return new MatrixData(d.length, 1, d, 0, null);
	}

	/**
	 * Generate an object containing error text and error code.
	 *
	 * @param errCode Corresponding error code.
	 * @param errText Corresponding error message.
	 * @return A new MatrixData instance to be used in case of errors.
	 *
	 */
	public static MatrixData buildError(final int errCode, final String errText) {
		// An error object still holds one zero value in a 1x1 matrix, so data() is never empty for
		// it.
		return new MatrixData(1, 1, System.currentTimeMillis(), new double[1], errCode, errText, null);
	}

	/**
	 * A reference to any object being passed around.
	 *
	 */
	private transient Object reference;

	/**
	 * Simple ctor; the time is the current time and the error text depends on the error code.
	 *
	 * @param m
	 * @param n
	 * @param d
	 * @param errCode
	 * @param ref
	 */
	public MatrixData(final int m, final int n, final double[] d, final int errCode, final Object ref) {
		// A nonzero code with no text of its own gets a fixed placeholder message.
		this(m, n, System.currentTimeMillis(), d, errCode, (errCode == 0) ? "" : "Uninitialized data", ref);
	}

	/**
	 * Ctor.
	 *
	 * @param m
	 * @param n
	 * @param millis
	 * @param d
	 * @param errCode
	 * @param errText
	 * @param ref
	 */
	public MatrixData(final int m, final int n, final long millis, final double[] d, final int errCode, final String errText, final Object ref) {
		super();
		// This check runs only when assertions are enabled; otherwise mismatched sizes are stored
		// as given.
		assert(n * m == d.length);
		 nRows = m;
		 nCols = n;
		time = millis;
		data = d;
		errorCode = errCode;
		errorText = errText;
		// The reference is transient, so it is null after deserialization.
		reference = ref;
	}

	/**
	 * @param m Row count.
	 * @param n Column count.
	 * @param millis
	 * @param d Data to seed this matrix.
	 * @param errCode Error code associated with the data.
	 * @param errText Error text associated with the data.
	 * @param ref Reference to another object.
	 */
	public void assign(final int m, final int n, final long millis, final double[] d, final int errCode, final String errText, final Object ref) {
		 // This replaces every field in place with no size check. Callers must keep m*n equal to
		 // d.length themselves.
		 nRows = m;
		 nCols = n;
		time = millis;
		data = d;
		errorCode = errCode;
		errorText = errText;
		reference = ref;
	}

	/**
	 * @return The number of matrix rows.
	 */
	public int nRows() {
		return nRows;
	}

	/**
	 * @return The number of matrix columns.
	 */
	public int nCols() {
		return nCols;
	}

	/**
	 * @return The acquisition time.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @return The data.
	 */
	public double[] data() {
		return data;
	}

	/**
	 * @return An error code associated with creation of this data.
	 */
	public int errorCode() {
		return errorCode;
	}

	/**
	 * @return An error message associated with creation of this data.
	 */
	public String errorText() {
		return errorText;
	}

	/**
	 * @return A reference to an arbitrary object.
	 */
	public Object reference() {
		return reference;
	}

	/**
	 * @param cannedMessage An error message to place in the data.
	 */
	public void setErrorText(final String cannedMessage) {
		errorText = cannedMessage;
	}
}
