/*
 * Carries the result of one Gaussian fit to a wire profile: an integer status code, the fitted
 * Gaussian, its offset, mean, peak, sigma and integral, error measures, and the time taken. Most
 * numeric results start as NaN and the status as pending, so a fit that was never filled in reads
 * as unset rather than as zero.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import org.apache.commons.math3.analysis.function.Gaussian;

public class MIWIRSWireFit {

	/**
	 * The codes are not declared in numeric order: pending is 0, success is 1 and the failure
	 * reasons take 2 to 6.
	 */
	public static final int FIT_STATUS_DOES_NOT_CONVERGE = 4;
	public static final int FIT_STATUS_MAXIMUM_ITERATIONS_EXCEEDED = 2;
	public static final int FIT_STATUS_MINIMUM_INTEGRAL_NOT_MET = 3;
	public static final int FIT_STATUS_INSUFFICIENT_OR_POOR_DATA = 6;
	public static final int FIT_STATUS_NOT_DONE = 5;
	public static final int FIT_STATUS_PENDING = 0;
	public static final int FIT_STATUS_SUCCESS = 1;

	/**
	 * Maps a status code to its display label. Any value outside the seven constants, for example
	 * 7 or -1, falls to the default branch and yields null.
	 */
	public static String getStatusString(int status) {
		switch (status) {
		case FIT_STATUS_DOES_NOT_CONVERGE:
			return "Does Not Converge";
		case FIT_STATUS_MAXIMUM_ITERATIONS_EXCEEDED:
			return "Maximum Iterations Exceeded";
		case FIT_STATUS_MINIMUM_INTEGRAL_NOT_MET:
			return "Minimum Integral Not Met";
		case FIT_STATUS_NOT_DONE:
			return "Not Done";
		case FIT_STATUS_PENDING:
			return "Pending";
		case FIT_STATUS_SUCCESS:
			return "Success";
		case FIT_STATUS_INSUFFICIENT_OR_POOR_DATA:
			return "Insufficient Or Poor Data";
		default:
			return null;
		}
	}

	private int status = FIT_STATUS_PENDING;
	private Gaussian gaussian;
	/**
	 * Unlike the other results, offset starts at 0 rather than NaN, and processingTime also starts
	 * at 0.
	 */
	private double offset;
	private double mean = Double.NaN;
	/**
	 * MIWIRSWirePlane.getBestFit compares this value between successful fits. Because any
	 * comparison with NaN is false, a NaN value never replaces a fit already picked there.
	 */
	private double normalizedRMSError = Double.NaN;
	private double peak = Double.NaN;
	private double rmsError = Double.NaN;
	private double sigma = Double.NaN;
	private double integral = Double.NaN;
	private double chiSquared = Double.NaN;
	private long processingTime = 0;

	public double getChiSquared() {
		return chiSquared;
	}

	public Gaussian getGaussian() {
		return gaussian;
	}

	public double getIntegral() {
		return integral;
	}

	public double getMean() {
		return mean;
	}

	public double getNormalizedRMSError() {
		return normalizedRMSError;
	}

	public double getOffset() {
		return offset;
	}

	public double getPeak() {
		return peak;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public double getRmsError() {
		return rmsError;
	}

	public double getSigma() {
		return sigma;
	}

	public int getStatus() {
		return status;
	}

	public void setChiSquared(double chiSquared) {
		this.chiSquared = chiSquared;
	}

	public void setGaussian(Gaussian gaussian) {
		this.gaussian = gaussian;
	}

	public void setIntegral(double integral) {
		this.integral = integral;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public void setNormalizedRMSError(double normalizedRMSError) {
		this.normalizedRMSError = normalizedRMSError;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public void setPeak(double peak) {
		this.peak = peak;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}

	public void setRmsError(double rmsError) {
		this.rmsError = rmsError;
	}

	public void setSigma(double sigma) {
		this.sigma = sigma;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
