/*
 * Computes PID corrections with Apache Commons Math matrices and records one correction step under
 * its date. calculateErrors subtracts corrections from measurements, and calculateAppliedErrors
 * scales errors by gains. calculatePIDDeltaCorrections adds the three applied error vectors and
 * maps the sum through the pseudo-inverse of a nominal matrix via calculateDeltaCorrections.
 * Instances hold the resulting arrays, convert to Java serialized bytes or XML, and compare, order
 * and hash by date alone.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

@XmlRootElement(name="pidCorrection")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEPIDCorrection implements Comparable<MITUNEPIDCorrection>, Serializable
{
    public final static int BYTE_SIZE_MAXIMUM = 10240;

    private static final long serialVersionUID = 1L;

    /**
     * The record's identity: equals, compareTo and hashCode look only at this field.
     */
    private Date date;

    /**
     * Arrays are stored by reference as given, and none is copied or checked for length.
     */
    private double[] deltaCorrections;
    private double[] derivativeAppliedErrors;
    private double[] derivativeErrors;
    private double[] integralAppliedErrors;
    private double[] integralErrors;
    private double[] proportionalAppliedErrors;
    private double[] proportionalErrors;
    private double[] sumCorrections;

    /**
     * Each error is multiplied by its own gain, so element i is errorMatrix[i] * gainsMatrix[i].
     * Example: errors {2, 3} and gains {0.5, 4} give {1.0, 12.0}.
     * With null gains, the same errors array is returned, not a copy.
     */
    public static double[] calculateAppliedErrors(final double[] errorMatrix,
                                                  final double[] gainsMatrix) {
        if (gainsMatrix != null) {
            // A diagonal matrix times a column gives the elementwise product; if the lengths
            // differ, Commons Math throws a dimension mismatch exception.
            RealMatrix gainRealMatrix = MatrixUtils.createRealDiagonalMatrix(gainsMatrix);
            RealMatrix errorRealMatrix = MatrixUtils.createColumnRealMatrix(errorMatrix);
            return gainRealMatrix.multiply(errorRealMatrix).getColumn(0);
        }
        else {
            return errorMatrix;
        }
    }

    // Multiplies the errors by the SVD pseudo-inverse of the sensitivities matrix
    public static double[] calculateDeltaCorrections(final double[] errorMatrix,
                                                     final double[][] sensitivitiesMatrix)
    {
        // For an m-by-n sensitivities matrix the pseudo-inverse is n-by-m, so the errors need
        // length m and the result has length n.
        RealMatrix sensitivitiesRealMatrix = MatrixUtils.createRealMatrix(sensitivitiesMatrix);
        SingularValueDecomposition svd = new SingularValueDecomposition(sensitivitiesRealMatrix);

        // Example: sensitivities {{2,0},{0,4}} invert to {{0.5,0},{0,0.25}}, which turns errors
        // {2,8} into {1,2}.
        RealMatrix inverseMatrix = svd.getSolver().getInverse();
        RealMatrix errorRealMatrix = MatrixUtils.createColumnRealMatrix(errorMatrix);

        return inverseMatrix.multiply(errorRealMatrix).getColumn(0);
    }
    public static double[] calculateErrors(final double[] correctionMatrix,
                                           final double[] measuredMatrix)
    {
        // Returns measured minus correction for each element; for example, measured {5,1} and
        // correction {3,2} give {2,-1}. Both arrays must have the same length.
        RealMatrix correctionRealMatrix = MatrixUtils.createColumnRealMatrix(correctionMatrix);
        RealMatrix measuredRealMatrix = MatrixUtils.createColumnRealMatrix(measuredMatrix);
        return measuredRealMatrix.subtract(correctionRealMatrix).getColumn(0);
    }

    /**
     * Returns four rows: row 0 holds the delta corrections, and rows 1 to 3 hold the proportional,
     * integral and derivative applied errors.
     */
    public static double[][] calculatePIDDeltaCorrections(final double[] proportionalErrorMatrix,
                                                          final double[] integralErrorMatrix,
                                                          final double[] derivativeErrorMatrix,
                                                          final double[] proportionalGainMatrix,
                                                          final double[] integralGainMatrix,
                                                          final double[] derivativeGainMatrix,
                                                          final double[][] nominalMatrix)
    {
        // Only the row count matters here, since all four rows are replaced below; rows 1 to 3
        // take the error length, and nominalMatrix must have at least one row.
        double[][] result = new double[4][nominalMatrix[0].length];

        // With a null gain array, the returned row is the caller's own error array, so later
        // writes to either one show in both.
        double[] proportionalErrorAppliedMatrix = MITUNEPIDCorrection.calculateAppliedErrors(proportionalErrorMatrix, proportionalGainMatrix);
        double[] integralErrorAppliedMatrix = MITUNEPIDCorrection.calculateAppliedErrors(integralErrorMatrix, integralGainMatrix);
        double[] derivativeErrorAppliedMatrix = MITUNEPIDCorrection.calculateAppliedErrors(derivativeErrorMatrix, derivativeGainMatrix);
        RealMatrix proportionalErrorAppliedRealMatrix = MatrixUtils.createColumnRealMatrix(proportionalErrorAppliedMatrix);
        RealMatrix integralErrorAppliedRealMatrix = MatrixUtils.createColumnRealMatrix(integralErrorAppliedMatrix);
        RealMatrix derivativeErrorAppliedRealMatrix = MatrixUtils.createColumnRealMatrix(derivativeErrorAppliedMatrix);

        // The three applied vectors are summed before a single pseudo-inverse: with an identity
        // nominal matrix, applied errors {1,0}, {0.5,1} and {0,1} give delta corrections {1.5,2}.
        result[0] = MITUNEPIDCorrection.calculateDeltaCorrections(proportionalErrorAppliedRealMatrix.add(integralErrorAppliedRealMatrix).add(derivativeErrorAppliedRealMatrix).getColumn(0), nominalMatrix);
        result[1] = proportionalErrorAppliedMatrix;
        result[2] = integralErrorAppliedMatrix;
        result[3] = derivativeErrorAppliedMatrix;

        return result;
    }

    public static MITUNEPIDCorrection deserialize(final byte[] buffer) throws IOException, ClassNotFoundException
    {
        // Reads back bytes written by serialize; a stream that holds another type fails the cast
        // with ClassCastException.
        try (ByteArrayInputStream bais = new ByteArrayInputStream(buffer)) {
            try (ObjectInputStream ois = new ObjectInputStream(bais)) {
                return (MITUNEPIDCorrection)ois.readObject();
            }
        }
    }

    public static byte[] serialize(final MITUNEPIDCorrection correction) throws IOException
    {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Closing the object stream before toByteArray flushes its buffered data into the byte
            // array.
            try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
                oos.writeObject(correction);
            }
            return baos.toByteArray();
        }
    }

    /**
     * Used by JAXB; every field starts null.
     */
    public MITUNEPIDCorrection()
    {
    }

    /**
     * The argument order differs from the field order: raw errors come first, then applied errors,
     * then delta and sum corrections.
     */
    public MITUNEPIDCorrection(final Date date
                             , final double[] proportionalErrors
                             , final double[] integralErrors
                             , final double[] derivativeErrors
                             , final double[] proportionalAppliedErrors
                             , final double[] integralAppliedErrors
                             , final double[] derivativeAppliedErrors
                             , final double[] deltaCorrections
                             , final double[] sumCorrections)
    {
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
     * Orders by date only, and both dates must be non-null.
     */
    @Override
    public int compareTo(MITUNEPIDCorrection pidCorrection)
    {
        return getDate().compareTo(pidCorrection.getDate());
    }

    @Override
    public boolean equals(final Object object)
    {
        // Two corrections with the same date are equal whatever their arrays hold; this record's
        // date must be non-null.
        if (object instanceof MITUNEPIDCorrection) {
            MITUNEPIDCorrection pidCorrection = (MITUNEPIDCorrection)object;
            return getDate().equals(pidCorrection.getDate());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Only the date is hashed, matching equals.
        return getDate() == null ? 0 : getDate().hashCode();
    }

    public double[] getDeltaCorrections()
    {
        return deltaCorrections;
    }

    public Date getDate()
    {
        return date;
    }

    public double[] getDerivativeAppliedErrors()
    {
        return derivativeAppliedErrors;
    }

    public double[] getDerivativeErrors()
    {
        return derivativeErrors;
    }

    public double[] getIntegralAppliedErrors()
    {
        return integralAppliedErrors;
    }

    public double[] getIntegralErrors()
    {
        return integralErrors;
    }

    public double[] getProportionalAppliedErrors()
    {
        return proportionalAppliedErrors;
    }

    public double[] getProportionalErrors()
    {
        return proportionalErrors;
    }

    public double[] getSumCorrections()
    {
        return sumCorrections;
    }

    public void setDeltaCorrections(final double[] deltaCorrections)
    {
        this.deltaCorrections = deltaCorrections;
    }

    /**
     * Changing the date changes equality and the hash, so do not change it while the record sits
     * in a hashed collection or sorted set.
     */
    public void setDate(final Date date)
    {
        this.date = date;
    }

    public void setDerivativeAppliedErrors(final double[] derivativeAppliedErrors)
    {
        this.derivativeAppliedErrors = derivativeAppliedErrors;
    }

    public void setDerivativeErrors(final double[] derivativeErrors)
    {
        this.derivativeErrors = derivativeErrors;
    }

    public void setIntegralAppliedErrors(final double[] integralAppliedErrors)
    {
        this.integralAppliedErrors = integralAppliedErrors;
    }

    public void setIntegralErrors(final double[] integralErrors)
    {
        this.integralErrors = integralErrors;
    }

    public void setProportionalAppliedErrors(final double[] proportionalAppliedErrors)
    {
        this.proportionalAppliedErrors = proportionalAppliedErrors;
    }

    public void setProportionalErrors(final double[] proportionalErrors)
    {
        this.proportionalErrors = proportionalErrors;
    }

    public void setSumCorrections(final double[] sumCorrections)
    {
        this.sumCorrections = sumCorrections;
    }
}
