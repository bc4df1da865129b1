/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * A value with its plus and minus errors.
 */
package hep.aida.ref;

import java.io.Serializable;

import hep.aida.IMeasurement;

public class Measurement implements IMeasurement, Serializable {
	private static final long serialVersionUID = 1L;
	private double value;
	private double errorPlus;
	private double errorMinus;

	@Override
	public double value() {
		return value;
	}

	@Override
	public double errorPlus() {
		return errorPlus;
	}

	@Override
	public double errorMinus() {
		return errorMinus;
	}

	@Override
	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public void setErrorPlus(double errorPlus) {
		this.errorPlus = errorPlus;
	}

	@Override
	public void setErrorMinus(double errorMinus) {
		this.errorMinus = errorMinus;
	}
}
