package gov.velvetro.controls.daq.oac.clients.mitune.Correction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * One PID correction cycle: the raw and gain-applied error terms, the resulting delta corrections
 * and the running sums. Ordering and equality use only the date, so two corrections with the same
 * date count as the same entry whatever their arrays hold.
 */
@XmlRootElement(name = "pidCorrection")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEPIDCorrection implements Comparable<MITUNEPIDCorrection>, Serializable {
	/**
	 * Maximum byte size when serializing
	 */
	public static final int BYTE_SIZE_MAXIMUM = 10240;

	/**
	 * Serializable version ID number
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Classes accepted when deserializing
	 */
	private static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config
			.createFilter("gov.velvetro.controls.daq.oac.clients.mitune.**;java.**;!*");

	private Date date;
	private double[] deltaCorrections;
	private double[] derivativeAppliedErrors;
	private double[] derivativeErrors;
	private double[] integralAppliedErrors;
	private double[] integralErrors;
	private double[] proportionalAppliedErrors;
	private double[] proportionalErrors;
	private double[] sumCorrections;

	/**
	 * MITUNE PID correction constructor requiring no arguments.
	 */
	public MITUNEPIDCorrection() {

	}

	/**
	 * MITUNE PID correction constructor with arguments.
	 * 
	 * @param date
	 *            {@code (Date)} MITUNE PID correction {@code Date}
	 * @param proportionalErrors
	 *            {@code (double[])} proportional errors of the MITUNE PID correction.
	 * @param integralErrors
	 *            {@code (double[])} integral errors of the MITUNE PID correction.
	 * @param derivativeErrors
	 *            {@code (double[])} derivative errors of the MITUNE PID correction.
	 * @param proportionalAppliedErrors
	 *            {@code (double[])} proportional applied errors of the MITUNE PID correction.
	 * @param integralAppliedErrors
	 *            {@code (double[])} integral applied errors of the MITUNE PID correction.
	 * @param derivativeAppliedErrors
	 *            {@code (double[])} derivative applied errors of the MITUNE PID correction.
	 * @param deltaCorrections
	 *            {@code (double[])} delta corrections of the MITUNE PID correction.
	 * @param sumCorrections
	 *            {@code (double[])} sum corrections of the MITUNE PID correction.
	 */
	public MITUNEPIDCorrection(final Date date, final double[] proportionalErrors, final double[] integralErrors,
			final double[] derivativeErrors, final double[] proportionalAppliedErrors,
			final double[] integralAppliedErrors, final double[] derivativeAppliedErrors,
			final double[] deltaCorrections, final double[] sumCorrections) {
		// Arrays are stored by reference, so later changes the caller makes to them show up in
		// this correction.
		this.date = date;
		this.proportionalErrors = proportionalErrors;
		this.integralErrors = integralErrors;
		this.derivativeErrors = derivativeErrors;
		this.proportionalAppliedErrors = proportionalAppliedErrors;
		this.integralAppliedErrors = integralAppliedErrors;
		this.derivativeAppliedErrors = derivativeAppliedErrors;
		this.deltaCorrections = deltaCorrections;
		this.sumCorrections = sumCorrections;
	}

	/**
	 * Calculate applied errors.
	 * 
	 * @param errors
	 *            {@code (double[])} errors from input and validation values.
	 * @param gains
	 *            {@code (double[])} gains for PID correction.
	 * @return errors multiplied with their corresponding gain, or the errors unchanged when no gains are given.
	 */
	public static double[] calculateAppliedErrors(final double[] errors, final double[] gains) {
		// With null gains the input array itself is returned, not a new one, so the applied and
		// raw error arrays then share storage.
		if (gains != null) {
			final RealMatrix gainsMatrix = MatrixUtils.createRealDiagonalMatrix(gains);
			return gainsMatrix.multiply(MatrixUtils.createColumnRealMatrix(errors)).getColumn(0);
		} else {
			return errors;
		}
	}

	/**
	 * Calculate delta corrections.
	 * 
	 * @param errors
	 *            {@code (double[])} errors from input and validation values.
	 * @param couplings
	 *            {@code (double[][])} couplings array.
	 * @return pseudo-inverse of the couplings multiplied with the errors.
	 */
	public static double[] calculateDeltaCorrections(final double[] errors, final double[][] couplings) {
		// The couplings must be a non-empty rectangular array; the matrix library rejects empty or
		// ragged rows.
		final RealMatrix couplingsMatrix = MatrixUtils.createRealMatrix(couplings);
		// The SVD solver's inverse is the pseudo-inverse, so the couplings need not be square or
		// full rank. The errors length must equal the couplings row count, and the result has one
		// entry per couplings column. For example, 3x2 couplings give a 2x3 inverse, and 3 errors
		// give 2 corrections.
		return new SingularValueDecomposition(couplingsMatrix).getSolver().getInverse()
				.multiply(MatrixUtils.createColumnRealMatrix(errors)).getColumn(0);
	}

	/**
	 * Calculate errors.
	 * 
	 * @param inputValues
	 *            {@code (double[])} input values from DAQ job.
	 * @param validationValues
	 *            {@code (double[])} validation values from DAQ job.
	 * @return errors between input and validation values.
	 */
	public static double[] calculateErrors(final double[] inputValues, final double[] validationValues) {
		// Both arrays must have the same length, or the subtraction throws a dimension mismatch.
		final RealMatrix inputErrorsMatrix = MatrixUtils.createColumnRealMatrix(inputValues);
		// The error is validation minus input, so it is positive when validation is higher. For
		// example, input {1, 2} and validation {3, 1} give {2, -1}.
		return MatrixUtils.createColumnRealMatrix(validationValues).subtract(inputErrorsMatrix).getColumn(0);
	}

	/**
	 * Calculate proportional, integral and derivative PID correction terms.
	 * 
	 * @param proportionalErrors
	 *            {@code (double[])} proportional errors.
	 * @param integralErrors
	 *            {@code (double[])} integral errors.
	 * @param derivativeErrors
	 *            {@code (double[])} derivative errors.
	 * @param proportionalGains
	 *            {@code (double[])} proportional gains.
	 * @param integralGains
	 *            {@code (double[])} integral gains.
	 * @param derivativeGains
	 *            {@code (double[])} derivative gains.
	 * @param couplings
	 *            {@code (double[][])} couplings array.
	 * @return corrections {@code (double[][])} with delta corrections and their proportional, integral and derivative terms.
	 */
	public static double[][] calculatePIDDeltaCorrections(final double[] proportionalErrors,
			final double[] integralErrors, final double[] derivativeErrors, final double[] proportionalGains,
			final double[] integralGains, final double[] derivativeGains, final double[][] couplings) {
		// Create PID corrections array
		final double[][] corrections = new double[4][couplings[0].length];

		// Calculate individual PID terms
		final double[] proportionalApplied = calculateAppliedErrors(proportionalErrors, proportionalGains);
		// A term with null gains passes its errors through unchanged, so a missing gain set does
		// not zero that term.
		final double[] integralApplied = calculateAppliedErrors(integralErrors, integralGains);
		final double[] derivativeApplied = calculateAppliedErrors(derivativeErrors, derivativeGains);

		// Create PID column vector matrices
		final RealMatrix proportionalMatrix = MatrixUtils.createColumnRealMatrix(proportionalApplied);
		// The three applied vectors must have the same length, or the additions below throw.
		final RealMatrix integralMatrix = MatrixUtils.createColumnRealMatrix(integralApplied);
		final RealMatrix derivativeMatrix = MatrixUtils.createColumnRealMatrix(derivativeApplied);

		// Sum PID terms and calculate PID corrections
		corrections[0] = calculateDeltaCorrections(proportionalMatrix.add(integralMatrix).add(derivativeMatrix).getColumn(0), couplings);

		// Add individual PID terms to array
		corrections[1] = proportionalApplied;
		// Rows 1 to 3 are the applied arrays themselves, not copies, and have one entry per error.
		// Row 0 has one entry per couplings column, so the rows can differ in length.
		corrections[2] = integralApplied;
		corrections[3] = derivativeApplied;

		// Return PID corrections
		return corrections;
	}

	/**
	 * Deserialize a byte array to a MITUNE PID correction.
	 * 
	 * @param bytes
	 *            {@code (byte[])} serialized byte array.
	 * @return MITUNE PID correction deserialized from the byte array.
	 * @throws IOException
	 *             thrown when unable to open, read or close object input stream.
	 * @throws ClassNotFoundException
	 *             thrown when unable to deserialize object.
	 */
	public static MITUNEPIDCorrection deserialize(final byte[] bytes) throws IOException, ClassNotFoundException {
		// Both streams close on every path, including when reading or the cast fails.
		try (ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes)) {
			try (ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream)) {
				// The filter must be set before readObject. It admits classes under this package
				// tree and java.*, and rejects the rest before they are built.
				objectInputStream.setObjectInputFilter(CLASS_FILTER);
				// A stream holding another admitted type passes the filter but throws
				// ClassCastException here.
				return (MITUNEPIDCorrection) objectInputStream.readObject();
			}
		}
	}

	/**
	 * Serialize a MITUNE PID correction to a byte array.
	 * 
	 * @param correction
	 *            {@code (MITUNEPIDCorrection)} MITUNE PID correction.
	 * @return serialized byte array.
	 * @throws IOException
	 *             thrown when unable to open, write or close object output stream.
	 */
	public static byte[] serialize(MITUNEPIDCorrection correction) throws IOException {
		// The byte stream closes even if writing fails.
		try (ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream()) {
			try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream)) {
				objectOutputStream.writeObject(correction);
			}
			// The bytes are taken only after the object stream has closed and flushed. Taken
			// inside the inner block, they could miss buffered data.
			return byteOutputStream.toByteArray();
		}
	}

	@Override
	public int compareTo(MITUNEPIDCorrection correction) {
		// This orders by date, oldest first. A null date on either side throws
		// NullPointerException.
		return getDate().compareTo(correction.getDate());
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MITUNEPIDCorrection) {
			final MITUNEPIDCorrection correction = (MITUNEPIDCorrection) object;
			// Only the date is compared. A null date on this object throws NullPointerException.
			return getDate().equals(correction.getDate());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Only the date is hashed, matching equals.
		return getDate() == null ? 0 : getDate().hashCode();
	}

	/**
	 * Get MITUNE PID delta corrections.
	 * 
	 * @return MITUNE PID delta corrections.
	 */
	public double[] getDeltaCorrections() {
		// This getter and the others hand out the stored array, so changes made through it alter
		// this correction.
		return deltaCorrections;
	}

	/**
	 * Get MITUNE PID correction {@code Date}.
	 * 
	 * @return MITUNE PID correction {@code Date}.
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Get MITUNE PID correction derivative applied errors.
	 * 
	 * @return MITUNE PID correction derivative applied errors.
	 */
	public double[] getDerivativeAppliedErrors() {
		return derivativeAppliedErrors;
	}

	/**
	 * Get MITUNE PID correction derivative errors.
	 * 
	 * @return MITUNE PID correction derivative errors.
	 */
	public double[] getDerivativeErrors() {
		return derivativeErrors;
	}

	/**
	 * Get MITUNE PID correction integral applied errors.
	 * 
	 * @return MITUNE PID correction integral applied errors.
	 */
	public double[] getIntegralAppliedErrors() {
		return integralAppliedErrors;
	}

	/**
	 * Get MITUNE PID correction integral errors.
	 * 
	 * @return MITUNE PID correction integral errors.
	 */
	public double[] getIntegralErrors() {
		return integralErrors;
	}

	/**
	 * Get MITUNE PID correction proportional applied errors.
	 * 
	 * @return MITUNE PID correction proportional applied errors.
	 */
	public double[] getProportionalAppliedErrors() {
		return proportionalAppliedErrors;
	}

	/**
	 * Get MITUNE PID correction proportional errors.
	 * 
	 * @return MITUNE PID correction proportional errors.
	 */
	public double[] getProportionalErrors() {
		return proportionalErrors;
	}

	/**
	 * Get MITUNE PID correction sum corrections.
	 * 
	 * @return MITUNE PID correction sum corrections.
	 */
	public double[] getSumCorrections() {
		return sumCorrections;
	}

	/**
	 * Set MITUNE PID correction delta corrections.
	 * 
	 * @param deltaCorrections
	 *            {@code (double[])} delta corrections to set.
	 */
	public void setDeltaCorrections(final double[] deltaCorrections) {
		this.deltaCorrections = deltaCorrections;
	}

	/**
	 * Set MITUNE PID correction {@code Date}.
	 * 
	 * @param date
	 *            {@code (Date)} date to set.
	 */
	public void setDate(final Date date) {
		this.date = date;
	}

	/**
	 * Set MITUNE PID correction derivative applied errors.
	 * 
	 * @param derivativeAppliedErrors
	 *            {@code (double[])} derivative applied errors to set.
	 */
	public void setDerivativeAppliedErrors(final double[] derivativeAppliedErrors) {
		this.derivativeAppliedErrors = derivativeAppliedErrors;
	}

	/**
	 * Set MITUNE PID correction derivative errors.
	 * 
	 * @param derivativeErrors
	 *            {@code (double[])} derivative errors to set.
	 */
	public void setDerivativeErrors(final double[] derivativeErrors) {
		this.derivativeErrors = derivativeErrors;
	}

	/**
	 * Set MITUNE PID correction integral applied errors.
	 * 
	 * @param integralAppliedErrors
	 *            {@code (double[])} integral applied errors to set.
	 */
	public void setIntegralAppliedErrors(final double[] integralAppliedErrors) {
		this.integralAppliedErrors = integralAppliedErrors;
	}

	/**
	 * Set MITUNE PID correction integral errors.
	 * 
	 * @param integralErrors
	 *            {@code (double[])} integral errors to set.
	 */
	public void setIntegralErrors(final double[] integralErrors) {
		this.integralErrors = integralErrors;
	}

	/**
	 * Set MITUNE PID correction proportional applied errors.
	 * 
	 * @param proportionalAppliedErrors
	 *            {@code (double[])} proportional applied errors to set.
	 */
	public void setProportionalAppliedErrors(final double[] proportionalAppliedErrors) {
		this.proportionalAppliedErrors = proportionalAppliedErrors;
	}

	/**
	 * Set MITUNE PID correction proportional errors.
	 * 
	 * @param proportionalErrors
	 *            {@code (double[])} proportional errors to set.
	 */
	public void setProportionalErrors(final double[] proportionalErrors) {
		this.proportionalErrors = proportionalErrors;
	}

	/**
	 * Set MITUNE PID correction sum corrections.
	 * 
	 * @param sumCorrections
	 *            {@code (double[])} sum corrections to set.
	 */
	public void setSumCorrections(final double[] sumCorrections) {
		this.sumCorrections = sumCorrections;
	}
}
