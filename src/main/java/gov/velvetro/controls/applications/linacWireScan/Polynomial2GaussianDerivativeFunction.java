/*
 * Implements a Commons Math univariate function whose value is a constant, plus a term
 * proportional to x, plus the x-derivative of a Gaussian. The five parameters are fixed at
 * construction, given either one by one or as a five-element array.
 */
package gov.velvetro.controls.applications.linacWireScan;

import java.io.Serializable;

import org.apache.commons.math.analysis.UnivariateRealFunction;
import org.apache.commons.math.exception.DimensionMismatchException;
import org.apache.commons.math.exception.NullArgumentException;
import org.apache.commons.math.exception.ZeroException;
import org.apache.commons.math.exception.util.LocalizedFormats;

public class Polynomial2GaussianDerivativeFunction implements UnivariateRealFunction,
Serializable {
	private static final long serialVersionUID = -6500229089670174766L;
	private final double constant;
	private final double linear;
	private final double amplitude;
	private final double center;
	/**
	 * Stored squared, since value() uses only sigma squared; the sign of sigma is lost.
	 */
	private final double sigmaSquared;

	public Polynomial2GaussianDerivativeFunction (double constant, double linear,
		double amplitude,
		double center,
		double sigma) throws ZeroException {
		// A zero sigma is rejected, so the divisions by sigmaSquared in value() have a nonzero
		// divisor.
		if (sigma == 0.0) {
			throw new ZeroException();
		} else {
			this.constant = constant;
			this.linear = linear;
			this.amplitude = amplitude;
			this.center = center;
			this.sigmaSquared = sigma*sigma;
		}
	}

	/* 
	* array[0] = constant
	* array[1] = linear coeffecient
	* array[2] = Gaussian Amplitiude
	* array[3] = Gaussian Mean
	* array[4] = Gaussian STD
	 */
	public Polynomial2GaussianDerivativeFunction(double[] array)
	throws NullArgumentException,
	DimensionMismatchException,
	ZeroException {
		if (array == null) {
			throw new NullArgumentException(LocalizedFormats.INPUT_ARRAY);
		} else if (array.length != 5) {
			// Any length other than five is rejected, reporting the expected and actual sizes.
			throw new DimensionMismatchException(5, array.length);
		} else if (array[2] == 0.0) {
			throw new ZeroException();
		} else {
			this.constant = array[0];
			this.linear = array[1];
			this.amplitude = array[2];
			this.center = array[3];
			this.sigmaSquared = array[4] * array[4];
		}
	}

	 /* (non-Javadoc)
	 * @see org.apache.commons.math.analysis.UnivariateRealFunction#value(double)
	 */
	public double value(double x)  {
		double delta = x - this.center;
		// The Gaussian term is -amplitude/sigma² · delta · exp(-delta²/(2σ²)), the derivative of
		// amplitude·exp(-delta²/(2σ²)); at x = center it vanishes, leaving constant +
		// 2·linear·center.
		return constant + 2. * linear * x + -this.amplitude/this.sigmaSquared * delta * Math.exp(-(delta*delta)/(2.0 *sigmaSquared));
	}
}
