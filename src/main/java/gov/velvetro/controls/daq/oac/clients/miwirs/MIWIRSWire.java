/*
 * Turns a fixed 432-byte display buffer from a wire scanner into horizontal and vertical plane
 * readings, each holding wire values and Gaussian fits. deserialize checks the buffer size and
 * reads the position status. It then picks which planes to decode from the configured paddle plane
 * count and the beam position, and reads the status word and timestamp. deserializePlane reads one
 * channel's online fit and wire values and derives the online peak and error figures. When
 * enabled, it runs calculatePlaneOfflineFits, which chains a signal fit, a background fit on
 * off-peak wires and a background-corrected fit, each gated on the one before succeeding.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Date;

import org.apache.commons.math3.analysis.function.Gaussian;
import org.apache.commons.math3.exception.ConvergenceException;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.fitting.GaussianCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

/**
 * Holds one decoded reading: status word, timestamp, processing time, position status and one
 * plane object per direction. Instances are normally built by deserialize; the constructor only
 * stores the configuration.
 */
public class MIWIRSWire {
	
	/**
	 * Offsets are byte positions into the 432-byte display buffer. The timestamp is two 4-byte
	 * values, seconds at 410 and nanoseconds at 414, ending at byte 417.
	 */
	public final static int DISPLAY_BUFFER_DATE_NANOSECONDS_START_INDEX = 414;
	public final static int DISPLAY_BUFFER_DATE_SECONDS_START_INDEX = 410;
	/**
	 * The channel 0 constants match the generic layout below with index 0: fit fields start at 10
	 * and step by 4 (mean 10, sigma 14, integral 18, chi-squared 22), and wires start at 208.
	 */
	public final static int DISPLAY_BUFFER_CHANNEL_0_CHI_SQUARED_START_INDEX = 22;
	public final static int DISPLAY_BUFFER_CHANNEL_0_INTEGRAL_START_INDEX = 18;
	public final static int DISPLAY_BUFFER_CHANNEL_0_MEAN_WIRE_START_INDEX = 10;
	public final static int DISPLAY_BUFFER_CHANNEL_0_SIGMA_START_INDEX = 14;
	public final static int DISPLAY_BUFFER_CHANNEL_0_WIRES_START_INDEX = 208;

	public final static int DISPLAY_BUFFER_SIZE = 432;
	/**
	 * The status word is a 2-byte value at byte 8, stored low byte first.
	 */
	public final static int DISPLAY_BUFFER_STATUS_START_INDEX = 8;
	
	/**
	 * Channel 1 offsets equal the generic formula with index 1: 10 + 26 = 36 for the mean, and 208
	 * + 96 = 304 for the wires.
	 */
	public final static int DISPLAY_BUFFER_CHANNEL_1_CHI_SQUARED_START_INDEX = 48;
	public final static int DISPLAY_BUFFER_CHANNEL_1_INTENSITY_START_INDEX = 44;
	public final static int DISPLAY_BUFFER_CHANNEL_1_MEAN_WIRE_START_INDEX = 36;
	public final static int DISPLAY_BUFFER_CHANNEL_1_SIGMA_START_INDEX = 40;
	public final static int DISPLAY_BUFFER_CHANNEL_1_WIRES_START_INDEX = 304;

	/**
	 * deserializePlane finds a channel's fit block at 10 + index * 26 and adds these field
	 * offsets; each field is a 4-byte float. Wire data for a channel starts at 208 + index * 96,
	 * two bytes per wire.
	 */
	public final static int DISPLAY_BUFFER_CHANNELS_ONLINE_FITS_START_INDEX = 10;
	public final static int DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_SIZE = 26;
	public final static int DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_MEAN_OFFSET = 0;
	public final static int DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_SIGMA_OFFSET = 4;
	public final static int DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_INTEGRAL_OFFSET = 8;
	public final static int DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_CHI_SQUARED_OFFSET = 12;
	public final static int DISPLAY_BUFFER_CHANNELS_WIRES_START_INDEX = 208;
	public final static int DISPLAY_BUFFER_CHANNELS_WIRES_SIZE = 96;
	
	/**
	 * Raw status word from the display buffer, already byte-swapped by deserialize.
	 */
	private short status;
	
	/**
	 * Defaults to construction time; deserialize replaces it with the buffer timestamp.
	 */
	private Date date = new Date();

	private int dateNanoSeconds = 0;

	private int dateSeconds = 0;

	/**
	 * Milliseconds spent in deserialize, from entry until just before return, including any
	 * offline fits.
	 */
	private long processingTime = 0;
	
	/**
	 * deserialize never sets these flags; it takes plane positions from positionStatus instead, so
	 * they hold whatever a caller sets, false by default.
	 */
	private boolean isHorizontalPlaneIn;
	private boolean isVerticalPlaneIn;
	
	private MIWIRSWireConfiguration configuration;
	/**
	 * Start as empty planes so the getters do not return null; deserialize replaces only the
	 * planes it decodes.
	 */
	private MIWIRSWirePlane horizontalPlane = new MIWIRSWirePlane();
	private MIWIRSWirePlane verticalPlane = new MIWIRSWirePlane();
	/**
	 * Null until deserialize or a caller sets it.
	 */
	private MIWIRSWirePositionStatus positionStatus;
	
	public MIWIRSWire(MIWIRSWireConfiguration configuration) {
		this.configuration = configuration;
	}
	
	public MIWIRSWireConfiguration getConfiguration() {
		return configuration;
	}
	
	/**
	 * Samples a Gaussian at wireCount evenly spaced positions over [0, sampleSize) and returns {x,
	 * y}. The step is sampleSize / wireCount, so with equal values, as every caller in this class
	 * passes, x runs 0, 1, ..., wireCount - 1; with sampleSize 96 and wireCount 48 it runs 0, 2,
	 * ..., 94. A null Gaussian yields two zero-filled arrays of length wireCount.
	 */
	public static double[][] calculateGaussianValues(Gaussian gaussian, int sampleSize, double wireSpacing, double horizontalPlaneWiresMidpoint, int wireCount, boolean includeZeroOrigin, boolean normalized) {
		double[] x = new double[wireCount];
		double[] y = new double[wireCount];
		
		if (gaussian != null) {
			double measurement = 0.0;

			// Either bound stops the loop, so rounding in the accumulated position can neither
			// overrun the arrays nor sample past sampleSize; any unfilled slots stay 0.0.
			for (double position = 0.0; position < sampleSize && measurement < wireCount; position += (double)sampleSize / (double)wireCount, measurement += 1.0) {
				if (includeZeroOrigin) {
					// With includeZeroOrigin, x is shifted so the midpoint wire sits at zero:
					// midpoint 23.5 and spacing 2 subtract 47 from each position. The Gaussian is
					// still evaluated at the unshifted position.
					x[(int)measurement] = position - (horizontalPlaneWiresMidpoint * wireSpacing);
				} else {
					x[(int)measurement] = position;
				}
				
				// Scales so a value of 32767 maps to 10.0; for example 16383.5 becomes 5.0.
				if (normalized) {
					y[(int)measurement] = (gaussian.value(position) / 32767.0) * 10.0;
				} else {
					y[(int)measurement] = gaussian.value(position);
				}
			}
		}
		
        return new double[][]{ x, y };
	}
	
	/**
	 * Evaluates two Gaussians on the same grid, adds their y values index by index and takes x
	 * from the first. If either Gaussian is null, both returned arrays are zeros.
	 */
	public static double[][] calculateGaussiansCombinedValues(Gaussian gaussian1, Gaussian gaussian2, int sampleSize, double wireSpacing, double verticalPlaneWiresMidpoint, int wireCount, boolean includeZeroOrigin, boolean normalized) {
		double[] x = new double[wireCount];
		double[] y = new double[wireCount];
		
		if (gaussian1 != null && gaussian2 != null) {
			double[][] data1 = MIWIRSWire.calculateGaussianValues(gaussian1, sampleSize, wireSpacing, verticalPlaneWiresMidpoint, wireCount, includeZeroOrigin, normalized);
			double[][] data2 = MIWIRSWire.calculateGaussianValues(gaussian2, sampleSize, wireSpacing, verticalPlaneWiresMidpoint, wireCount, includeZeroOrigin, normalized);

			x = data1[0];
			
			for (int measurement = 0; measurement < wireCount; measurement++) {
				y[measurement] = data1[1][measurement] + data2[1][measurement];
			} 
		}
		
        return new double[][]{ x, y };
	}	
	
	/**
	 * Sums y[i] - yOffset over every element; null gives 0.0. The offsets passed in this class are
	 * zero or negative, so subtracting raises the values: y {1, 2, 3} with offset -1 sums to 9.
	 */
	private static double calculateIntegral(double[] y, double yOffset) {
		double integral = 0.0;
		
		if (y != null) {
			for (int measurement = 0; measurement < y.length; measurement++) {
				integral += y[measurement] - yOffset;
			}
		}
		
		return integral;
	}	
	
	/**
	 * Returns the largest element, or NaN for null or empty input. Double.equals treats NaN as
	 * equal to NaN, so the first element seeds the scan. A NaN element makes Math.max return NaN,
	 * so the element after it starts the scan again.
	 */
	private static double calculateMax(double[] y) {
		Double max = Double.NaN;
		
		if (y != null) {
			for (int measurement = 0; measurement < y.length; measurement++) {	
				if (max.equals(Double.NaN)) {
					max = y[measurement];
				} else {
					max  = Math.max(max, y[measurement]);
				}
			}
		}
		
		return max;
	}
	
	/**
	 * Same scan as calculateMax but for the smallest element, with the same NaN and empty-input
	 * behavior.
	 */
	private static double calculateMin(double[] y) {
		Double min = Double.NaN;
		
		if (y != null) {
			for (int measurement = 0; measurement < y.length; measurement++) {
				if (min.equals(Double.NaN)) {
					min = y[measurement];
				} else {
					min = Math.min(min, y[measurement]);
				}
			}
		}
		
		return min;
	}
	
	/**
	 * Returns the minimum if it is below zero, else 0.0: y with minimum -3 gives -3, and all
	 * non-negative y gives 0. Empty or null y gives NaN, because Math.min passes NaN through.
	 */
	private static double calculateNegativeOffset(double[] y) {
		return Math.min(0.0, calculateMin(y));
	}
	
	/**
	 * Divides RMS error by the data range: rms 2 over range 50 gives 0.04. A negative or NaN range
	 * gives NaN; a zero range gives infinity, or NaN when the error is also zero.
	 */
	private static double calculateNormalizedRMSError(double rmsError, double range) {
		return range >= 0.0 ? rmsError / range : Double.NaN;
	}
	
	/**
	 * Runs up to three chained offline Gaussian fits for one plane and stores each result and
	 * status on the plane's fit objects. The signal fit runs once the integral test passes. The
	 * background fit needs that fit to succeed and background correction to be enabled, and the
	 * corrected fit needs the background fit to succeed. Fit failures of the three caught kinds
	 * become status codes, so only other exceptions leave this method.
	 */
	private static void calculatePlaneOfflineFits(MIWIRSWirePlaneConfiguration configuration, MIWIRSWirePlane plane) throws ArithmeticException {		
		// If the pedestal-corrected wire sum is below the configured minimum, no fit is attempted
		// and all three fits get FIT_STATUS_MINIMUM_INTEGRAL_NOT_MET.
		if (MIWIRSWire.calculateIntegral(plane.getWirePedestalCorrectedValues(), 0.0) < configuration.getMinimumOfflineFitsIntegral()) {
			plane.getOfflineFit().setStatus(MIWIRSWireFit.FIT_STATUS_MINIMUM_INTEGRAL_NOT_MET);
			plane.getOfflineBackgroundFit().setStatus(MIWIRSWireFit.FIT_STATUS_MINIMUM_INTEGRAL_NOT_MET);
			plane.getOfflineBackgroundCorrectedFit().setStatus(MIWIRSWireFit.FIT_STATUS_MINIMUM_INTEGRAL_NOT_MET);
		} else {	
			// Every stage's processing time is measured from this single start, so the background
			// and corrected times include the earlier stages.
			final Date startDate = new Date();

			double[] y = plane.getWireValues();
			double[] offlineFitData = new double[configuration.getWireCount()];
			double[] offlineBackgroundFitData = new double[configuration.getWireCount()];
			double[] offlineBackgroundCorrectedFitData = new double[configuration.getWireCount()];	
			
			// The fits use pedestal-corrected values only when correction is enabled; the integral
			// gate above always uses them.
			if (configuration.isPedestalCorrectionEnabled()) {
				y = plane.getWirePedestalCorrectedValues();
			}
			
			// If the wires have y values less than zero, raise all of them up so they all sit atop zero on the y axis.
			final double zeroYOffset = MIWIRSWire.calculateNegativeOffset(y);
			 
			WeightedObservedPoints weightedObservedPoints;
			GaussianCurveFitter gaussianCurveFitter;
			
			// The online fit seeds the solver only when its peak, mean and sigma are all nonzero;
			// otherwise GaussianCurveFitter derives its own start guess from the points.
			if (plane.getOnlineFit().getPeak() != 0.0 && plane.getOnlineFit().getMean() != 0.0 && plane.getOnlineFit().getSigma() != 0.0) {
				gaussianCurveFitter = GaussianCurveFitter.create().withStartPoint(new double[] { 
										plane.getOnlineFit().getPeak(), 
										plane.getOnlineFit().getMean(), 
										plane.getOnlineFit().getSigma() })
										.withMaxIterations(configuration.getMaximumOfflineFitsIterations());
			} else {
				gaussianCurveFitter = GaussianCurveFitter.create().withMaxIterations(configuration.getMaximumOfflineFitsIterations());
			}
			
			weightedObservedPoints = new WeightedObservedPoints();
		
			// x is the 0-based wire index and every point has weight 1; y is shifted by
			// -zeroYOffset so the lowest value is at least zero.
			for (int measurement = 0; measurement < configuration.getWireCount(); measurement++) {
				weightedObservedPoints.add(1.0, measurement, y[measurement] - zeroYOffset);
			}
			
			try {	
				// parameters holds norm, mean and sigma in that order, the same order Gaussian's
				// constructor takes.
				double[] parameters = gaussianCurveFitter.fit(weightedObservedPoints.toList());	
				
				Gaussian gaussianFit = new Gaussian(parameters[0], parameters[1], parameters[2]);
				
				// Sampling with sampleSize equal to wireCount gives the fitted value at each wire
				// index, matching the x values fitted above.
				offlineFitData = calculateGaussianValues(gaussianFit, configuration.getWireCount(), configuration.getWireSpacing(), configuration.getWiresCenter(), configuration.getWireCount(), false, false)[1];
				
				plane.getOfflineFit().setGaussian(gaussianFit);
				// The integral sums each fit value minus zeroYOffset. The RMS error compares the
				// fit with y as chosen above, and the normalized error divides by the fit's own
				// max minus min.
				plane.getOfflineFit().setIntegral(MIWIRSWire.calculateIntegral(offlineFitData, zeroYOffset));	
				plane.getOfflineFit().setPeak(parameters[0]);
				plane.getOfflineFit().setMean(parameters[1]);
				plane.getOfflineFit().setSigma(parameters[2]);
				plane.getOfflineFit().setRmsError(MIWIRSWire.calculateRMSError(y, offlineFitData));
				plane.getOfflineFit().setNormalizedRMSError(MIWIRSWire.calculateNormalizedRMSError(plane.getOfflineFit().getRmsError(), MIWIRSWire.calculateMax(offlineFitData) - MIWIRSWire.calculateMin(offlineFitData)));
				plane.getOfflineFit().setStatus(MIWIRSWireFit.FIT_STATUS_SUCCESS);
			} catch (TooManyIterationsException exception) {
				plane.getOfflineFit().setStatus(MIWIRSWireFit.FIT_STATUS_MAXIMUM_ITERATIONS_EXCEEDED);
			} catch (ConvergenceException exception) {
				plane.getOfflineFit().setStatus(MIWIRSWireFit.FIT_STATUS_DOES_NOT_CONVERGE);
			} catch (NotStrictlyPositiveException exception) {			
				plane.getOfflineFit().setStatus(MIWIRSWireFit.FIT_STATUS_INSUFFICIENT_OR_POOR_DATA);
			} finally {
				// finally runs on success and on each caught failure, so the time is recorded in
				// both cases.
				plane.getOfflineFit().setProcessingTime(new Date().getTime() - startDate.getTime());
			}	
			
			// If we were able to successfully calculate an offline fit and the background fit correction is enabled...
			if (configuration.isOfflineFitsBackgroundCorrectionEnabled() && plane.getOfflineFit().getStatus() == MIWIRSWireFit.FIT_STATUS_SUCCESS) {
				// The background fit starts from norm zeroYOffset, which is zero or negative, and
				// the signal fit's mean and sigma.
				gaussianCurveFitter = GaussianCurveFitter.create().withStartPoint(new double[] { 
									  zeroYOffset,
									  plane.getOfflineFit().getMean(), 
									  plane.getOfflineFit().getSigma() })
									  .withMaxIterations(configuration.getMaximumOfflineFitsIterations());
				
				double[] backgroundY = new double[configuration.getWireCount()];
				weightedObservedPoints = new WeightedObservedPoints();
				
				// Copy all wires that are """sufficiently""" off-peak...
				for (int measurement = 0; measurement < configuration.getWireCount(); measurement++) {
					// Wires outside [floor(mean - k*sigma), ceil(mean + k*sigma)] count as
					// background, with k the configured cutoff. For mean 20.3, sigma 2 and k 3 the
					// window is 14 to 27, so wires 0-13 and 28 onward are fitted and 14-27 are NaN
					// in backgroundY.
					if (measurement < Math.floor(plane.getOfflineFit().getMean() - (configuration.getMinimumOfflineBackgroundFitSigmaCutoff() * plane.getOfflineFit().getSigma())) ||
						measurement > Math.ceil(plane.getOfflineFit().getMean() + (configuration.getMinimumOfflineBackgroundFitSigmaCutoff() * plane.getOfflineFit().getSigma()))) {  
						// Background points use y without the zeroYOffset shift.
						weightedObservedPoints.add(1.0, measurement, y[measurement]);
						backgroundY[measurement] = y[measurement];
					} else {
						backgroundY[measurement] = Double.NaN;
					}
				}
				
				try {
					double[] parameters = gaussianCurveFitter.fit(weightedObservedPoints.toList());	
					
					Gaussian gaussian = new Gaussian(parameters[0], parameters[1], parameters[2]);
					
					offlineBackgroundFitData = calculateGaussianValues(gaussian, configuration.getWireCount(), configuration.getWireSpacing(), configuration.getWiresCenter(), configuration.getWireCount(), false, false)[1];
					
					plane.getOfflineBackgroundFit().setGaussian(gaussian);
					plane.getOfflineBackgroundFit().setIntegral(MIWIRSWire.calculateIntegral(offlineBackgroundFitData, zeroYOffset));	
					plane.getOfflineBackgroundFit().setPeak(parameters[0]);
					plane.getOfflineBackgroundFit().setMean(parameters[1]);
					plane.getOfflineBackgroundFit().setSigma(parameters[2]);
					// calculateRMSError skips backgroundY's NaN slots, so the error covers only
					// the off-peak wires, though it still divides by the full wire count.
					plane.getOfflineBackgroundFit().setRmsError(MIWIRSWire.calculateRMSError(backgroundY, offlineBackgroundFitData));
					plane.getOfflineBackgroundFit().setNormalizedRMSError(MIWIRSWire.calculateNormalizedRMSError(plane.getOfflineBackgroundFit().getRmsError(), MIWIRSWire.calculateMax(offlineBackgroundFitData) - MIWIRSWire.calculateMin(offlineBackgroundFitData)));
					plane.getOfflineBackgroundFit().setStatus(MIWIRSWireFit.FIT_STATUS_SUCCESS);
				} catch (TooManyIterationsException exception) {
					plane.getOfflineBackgroundFit().setStatus(MIWIRSWireFit.FIT_STATUS_MAXIMUM_ITERATIONS_EXCEEDED);
				} catch (ConvergenceException exception) {
					plane.getOfflineBackgroundFit().setStatus(MIWIRSWireFit.FIT_STATUS_DOES_NOT_CONVERGE);
				} catch (NotStrictlyPositiveException exception) {			
					plane.getOfflineBackgroundFit().setStatus(MIWIRSWireFit.FIT_STATUS_INSUFFICIENT_OR_POOR_DATA);
				} finally {
					plane.getOfflineBackgroundFit().setProcessingTime(new Date().getTime() - startDate.getTime());
				}	
				
				if (plane.getOfflineBackgroundFit().getStatus() == MIWIRSWireFit.FIT_STATUS_SUCCESS) { 
					// Reached only after a successful background fit; this fitter has no start
					// point.
					gaussianCurveFitter = GaussianCurveFitter.create().withMaxIterations(configuration.getMaximumOfflineFitsIterations());	 
					
					weightedObservedPoints = new WeightedObservedPoints();		
				
					for (int measurement = 0; measurement < configuration.getWireCount(); measurement++) {
						// The corrected fit is made to the signal curve minus the background
						// curve, not to the measured wires, and has no start point.
						weightedObservedPoints.add(1.0, measurement, offlineFitData[measurement] - offlineBackgroundFitData[measurement]);
					}		

					try {
						double[] parameters = gaussianCurveFitter.fit(weightedObservedPoints.toList());	
						
						Gaussian gaussian = new Gaussian(parameters[0], parameters[1], parameters[2]);
						
						offlineBackgroundCorrectedFitData = calculateGaussianValues(gaussian, configuration.getWireCount(), configuration.getWireSpacing(), configuration.getWiresCenter(), configuration.getWireCount(), false, false)[1];
						
						plane.getOfflineBackgroundCorrectedFit().setIntegral(MIWIRSWire.calculateIntegral(offlineBackgroundCorrectedFitData, zeroYOffset));	
						// Only the peak is shifted back by zeroYOffset; the integral and RMS error
						// are computed as in the other stages, the error against y.
						plane.getOfflineBackgroundCorrectedFit().setPeak(parameters[0] + zeroYOffset);
						plane.getOfflineBackgroundCorrectedFit().setMean(parameters[1]);
						plane.getOfflineBackgroundCorrectedFit().setSigma(parameters[2]);
						plane.getOfflineBackgroundCorrectedFit().setRmsError(MIWIRSWire.calculateRMSError(y, offlineBackgroundCorrectedFitData));
						plane.getOfflineBackgroundCorrectedFit().setNormalizedRMSError(MIWIRSWire.calculateNormalizedRMSError(plane.getOfflineBackgroundCorrectedFit().getRmsError(), MIWIRSWire.calculateMax(offlineBackgroundCorrectedFitData) - MIWIRSWire.calculateMin(offlineBackgroundCorrectedFitData)));
						plane.getOfflineBackgroundCorrectedFit().setStatus(MIWIRSWireFit.FIT_STATUS_SUCCESS);
					} catch (TooManyIterationsException exception) {			
						plane.getOfflineBackgroundCorrectedFit().setStatus(MIWIRSWireFit.FIT_STATUS_MAXIMUM_ITERATIONS_EXCEEDED);
					} catch (ConvergenceException exception) {
						plane.getOfflineBackgroundCorrectedFit().setStatus(MIWIRSWireFit.FIT_STATUS_DOES_NOT_CONVERGE);
					} catch (NotStrictlyPositiveException exception) {			
						plane.getOfflineBackgroundCorrectedFit().setStatus(MIWIRSWireFit.FIT_STATUS_INSUFFICIENT_OR_POOR_DATA);
					} finally {
						plane.getOfflineBackgroundCorrectedFit().setProcessingTime(new Date().getTime() - startDate.getTime());
					}					
				} else {
					// FIT_STATUS_NOT_DONE marks a fit that was not run because it is disabled or an
					// earlier stage did not reach FIT_STATUS_SUCCESS.
					plane.getOfflineBackgroundCorrectedFit().setStatus(MIWIRSWireFit.FIT_STATUS_NOT_DONE);
				}
			} else {
				// Reached when background correction is disabled or the signal fit did not
				// succeed.
				plane.getOfflineBackgroundFit().setStatus(MIWIRSWireFit.FIT_STATUS_NOT_DONE);
				plane.getOfflineBackgroundCorrectedFit().setStatus(MIWIRSWireFit.FIT_STATUS_NOT_DONE);
			}
		}
	}
	
	/**
	 * Root-mean-square difference between y and fitValues. Pairs where either value is NaN add
	 * nothing, yet the sum is still divided by the full length: with four wires, two NaN and
	 * squared differences 1 and 9, the result is sqrt(10 / 4), about 1.58. Null inputs or unequal
	 * lengths give NaN, and empty arrays give NaN from 0 / 0.
	 */
	private static double calculateRMSError(double[] y, double[] fitValues) {
		double rmsError = Double.NaN;
		
		if (y != null && fitValues != null && y.length == fitValues.length) {
			double rmsErrorSum = 0.0;
					
			for (int measurement = 0; measurement < y.length; measurement++) {		
				if (!Double.valueOf(y[measurement]).equals(Double.NaN) && !Double.valueOf(fitValues[measurement]).equals(Double.NaN)) {
					rmsErrorSum += Math.pow(y[measurement] - fitValues[measurement], 2.0);
				}
			}
			
			rmsError = Math.sqrt(rmsErrorSum / (double)y.length);
		}
		
		return rmsError;
	}
	
	/**
	 * Builds a wire from one display buffer and the separate position data. displayBufferData must
	 * be exactly DISPLAY_BUFFER_SIZE bytes, else IllegalArgumentException is thrown;
	 * AcnetException can come from the position status decode. Planes that are not decoded keep
	 * their empty defaults.
	 */
	public static MIWIRSWire deserialize(MIWIRSWireConfiguration configuration, byte[] displayBufferData, byte[] data) throws AcnetException {
		final Date startDate = new Date();
		
		if (displayBufferData != null && displayBufferData.length == MIWIRSWire.DISPLAY_BUFFER_SIZE) {
			ByteBuffer displayBuffer = ByteBuffer.wrap(displayBufferData);
		
			MIWIRSWire wire = new MIWIRSWire(configuration);
			
			// Position status is read first because the zero-paddle case uses it to choose a
			// plane.
			wire.setPositionStatus(MIWIRSWirePositionStatus.deserialize(data, configuration.getWirePositionDeviceName()));
			
			// If there are no wire paddles online... 
			if (configuration.getWirePaddlePlaneCount() == 0) {
				// If the horizontal plane is in...
				if (wire.getPositionStatus().isHorizontalPlaneInBeam()) {
					// Horizontal takes precedence: when both planes report in beam, only the
					// horizontal one is decoded.
					wire.setHorizontalPlane(MIWIRSWire.deserializePlane(configuration.getHorizontalPlaneConfiguration(), displayBufferData));	
				// Else, if the vertical plane is in...
				} else if (wire.getPositionStatus().isVerticalPlaneInBeam()) {
					wire.setVerticalPlane(MIWIRSWire.deserializePlane(configuration.getVerticalPlaneConfiguration(), displayBufferData));	
				}
			// Else, if there is one wire paddle online... 
			} else if (configuration.getWirePaddlePlaneCount() == 1) {
				// With one paddle both planes are decoded from the same buffer; any paddle count
				// other than 0 or 1 decodes neither plane.
				wire.setHorizontalPlane(MIWIRSWire.deserializePlane(configuration.getHorizontalPlaneConfiguration(), displayBufferData));	
				wire.setVerticalPlane(MIWIRSWire.deserializePlane(configuration.getVerticalPlaneConfiguration(), displayBufferData));	
			} 
			
			// ByteBuffer reads big-endian, so reverseBytes turns the low-byte-first word into its
			// value: bytes 0x34 0x12 give 0x1234.
			wire.setStatus(Short.reverseBytes(displayBuffer.getShort(MIWIRSWire.DISPLAY_BUFFER_STATUS_START_INDEX)));

			
			// Each 4-byte value is stored high word first, each 16-bit word low byte first.
			// Swapping every byte pair rebuilds two big-endian ints, seconds then nanoseconds, for
			// the IntBuffer view below; stored bytes 00 00 0A 00 decode to 10.
			byte[] dateData = new byte[] {
				displayBufferData[DISPLAY_BUFFER_DATE_SECONDS_START_INDEX + 1],
				displayBufferData[DISPLAY_BUFFER_DATE_SECONDS_START_INDEX + 0],
				displayBufferData[DISPLAY_BUFFER_DATE_SECONDS_START_INDEX + 3],
				displayBufferData[DISPLAY_BUFFER_DATE_SECONDS_START_INDEX + 2],
				displayBufferData[DISPLAY_BUFFER_DATE_SECONDS_START_INDEX + 5],
				displayBufferData[DISPLAY_BUFFER_DATE_SECONDS_START_INDEX + 4],
				displayBufferData[DISPLAY_BUFFER_DATE_SECONDS_START_INDEX + 7],
				displayBufferData[DISPLAY_BUFFER_DATE_SECONDS_START_INDEX + 6]
			};
			
			ByteBuffer dateBuffer = ByteBuffer.wrap(dateData);
			IntBuffer intBuffer = dateBuffer.asIntBuffer();
			
			wire.setDateSeconds(intBuffer.get());
			
			wire.setDateNanoSeconds(intBuffer.get());

			// Milliseconds are seconds * 1000 plus nanoseconds / 1,000,000 in long arithmetic: 10
			// s and 2,500,000 ns give 10002 ms, and any part below a millisecond is dropped.
			wire.setDate(new Date(wire.getDateSeconds() * 1000L + wire.getDateNanoSeconds()/ 1000000L));
					              
			wire.setProcessingTime(new Date().getTime() - startDate.getTime());		
			
			return wire;
		}
		
		// Reached for a null buffer or any length other than DISPLAY_BUFFER_SIZE.
		throw new IllegalArgumentException(String.format("Display buffer data must not be null and most be of size %1$d bytes.", DISPLAY_BUFFER_SIZE));
	}
	
	/**
	 * Decodes the channel chosen by the plane configuration's wire channel index into a new plane.
	 * It then derives the online fit's peak, Gaussian and errors, and optionally runs the offline
	 * fits. It wraps its own ByteBuffer, so moving the position here does not disturb the one in
	 * deserialize.
	 */
	private static MIWIRSWirePlane deserializePlane(MIWIRSWirePlaneConfiguration configuration, byte[] displayBufferData) {
		ByteBuffer displayBuffer = ByteBuffer.wrap(displayBufferData);
	
		MIWIRSWirePlane plane = new MIWIRSWirePlane();
	
		byte[] valuesData = new byte[4];
		// Channel 0's fit block starts at 10, channel 1's at 36.
		int channelOnlineFitDataStart = MIWIRSWire.DISPLAY_BUFFER_CHANNELS_ONLINE_FITS_START_INDEX + (configuration.getWireChannelIndex() * MIWIRSWire.DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_SIZE);
		
		displayBuffer.position(channelOnlineFitDataStart + MIWIRSWire.DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_MEAN_OFFSET);
		
		displayBuffer.get(valuesData, 0, 4);
		
		// Each float is stored as two 16-bit words, high word first, each low byte first, so bytes
		// are reassembled in order 1, 0, 3, 2 to form the IEEE bits; 1.0f (0x3F800000) is stored
		// as 80 3F 00 00. Only the mean is then reduced by 1.0; the offline fitter's x values are
		// 0-based wire indices and it takes this mean as a start point.
		plane.getOnlineFit().setMean(Float.intBitsToFloat(((valuesData[1] & 0xFF) << 24) | 
				  									      ((valuesData[0] & 0xFF) << 16) | 
				  									      ((valuesData[3] & 0xFF) << 8)  | 
				   									       (valuesData[2] & 0xFF)) - 1.000f);	
				
		displayBuffer.position(channelOnlineFitDataStart + MIWIRSWire.DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_SIGMA_OFFSET);
		
		displayBuffer.get(valuesData, 0, 4);
		
		plane.getOnlineFit().setSigma(Float.intBitsToFloat(((valuesData[1] & 0xFF) << 24) | 
  									                       ((valuesData[0] & 0xFF) << 16) | 
  									                       ((valuesData[3] & 0xFF) << 8)  | 
   									                       ((valuesData[2] & 0xFF))));	
		
		displayBuffer.position(channelOnlineFitDataStart + MIWIRSWire.DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_INTEGRAL_OFFSET);
		
		displayBuffer.get(valuesData, 0, 4);
		
		plane.getOnlineFit().setIntegral(Float.intBitsToFloat(((valuesData[1] & 0xFF) << 24) | 
					                                          ((valuesData[0] & 0xFF) << 16) | 
					                                          ((valuesData[3] & 0xFF) << 8)  | 
					                                           (valuesData[2] & 0xFF)));	
		
		displayBuffer.position(channelOnlineFitDataStart + MIWIRSWire.DISPLAY_BUFFER_CHANNELS_ONLINE_FIT_CHI_SQUARED_OFFSET);
		
		displayBuffer.get(valuesData, 0, 4);
		
		plane.getOnlineFit().setChiSquared(Float.intBitsToFloat(((valuesData[1] & 0xFF) << 24) | 
					                                            ((valuesData[0] & 0xFF) << 16) | 
					                                            ((valuesData[3] & 0xFF) << 8)  |
					                                             (valuesData[2] & 0xFF)));	

		// Moves to the channel's wire block, 208 for channel 0 and 304 for channel 1; wireCount
		// two-byte values are read in sequence from there.
		displayBuffer.position(MIWIRSWire.DISPLAY_BUFFER_CHANNELS_WIRES_START_INDEX + (configuration.getWireChannelIndex() * MIWIRSWire.DISPLAY_BUFFER_CHANNELS_WIRES_SIZE));
		
		double[] y = new double[configuration.getWireCount()];
		double[] ye = new double[y.length];
		
		for (int measurement = 0; measurement < y.length; measurement++) {
            // Each wire word is stored bit-inverted and low byte first: the big-endian read is
            // XORed with 0xFFFF, then byte-swapped. Bytes FE FF read as 0xFEFF, invert to 0x0100
            // and swap to 1; the result is a signed short.
            short value = Short.reverseBytes((short)(displayBuffer.getShort() ^ 0xFFFF));
            
			y[measurement] = value;
			// Pedestals are indexed by wire, so the configured pedestal array needs at least
			// wireCount entries.
			ye[measurement] = y[measurement] - configuration.getWirePedestals()[measurement];
		}		

		plane.setWireValues(y);
		plane.setWirePedestalCorrectedValues(ye);
			
		// The online fit peak is not part of the online fit data in the display buffer.  Calculate it from the peak integral.
		plane.getOnlineFit().setPeak(plane.getOnlineFit().getIntegral() != 0.0 ? plane.getOnlineFit().getIntegral() / (plane.getOnlineFit().getSigma() * Math.sqrt(2.0 * Math.PI)) : 0.0);
		
		// The Gaussian and its errors are built only when integral, mean and sigma are all
		// nonzero; otherwise they keep the plane's defaults. The peak set above is integral /
		// (sigma * sqrt(2π)), so integral 250.66 with sigma 10 gives a peak near 10.
		if (plane.getOnlineFit().getIntegral() != 0.0 && plane.getOnlineFit().getMean() != 0.0 && plane.getOnlineFit().getSigma() != 0.0) {
			plane.getOnlineFit().setGaussian(new Gaussian(plane.getOnlineFit().getPeak(), plane.getOnlineFit().getMean(), plane.getOnlineFit().getSigma()));
			// The online RMS error compares pedestal-corrected wires with the Gaussian at each
			// wire index. Its normalization uses the range of the wire data rather than the range
			// of the curve.
			plane.getOnlineFit().setRmsError(MIWIRSWire.calculateRMSError(plane.getWirePedestalCorrectedValues(), MIWIRSWire.calculateGaussianValues(plane.getOnlineFit().getGaussian(), configuration.getWireCount(), configuration.getWireSpacing(), configuration.getWiresCenter(), configuration.getWireCount(), false, false)[1]));
			plane.getOnlineFit().setNormalizedRMSError(MIWIRSWire.calculateNormalizedRMSError(plane.getOnlineFit().getRmsError(), MIWIRSWire.calculateMax(plane.getWirePedestalCorrectedValues()) - MIWIRSWire.calculateMin(plane.getWirePedestalCorrectedValues())));
		}
		
		// Offline fits run after the online fit is filled in, since they take its peak, mean and
		// sigma as a start point.
		if (configuration.isOfflineFitsEnabled()) {
			MIWIRSWire.calculatePlaneOfflineFits(configuration, plane);
		}
		
		return plane;
	}

	/**
	 * Millisecond timestamp that deserialize builds from dateSeconds and dateNanoSeconds.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Nanosecond field as read from the buffer, not reduced to milliseconds.
	 */
	public int getDateNanoSeconds() {
		return dateNanoSeconds;
	}

	public void setDateNanoSeconds(int dateNanoSeconds) {
		this.dateNanoSeconds = dateNanoSeconds;
	}

	public int getDateSeconds() {
		return dateSeconds;
	}

	public void setDateSeconds(int dateSeconds) {
		this.dateSeconds = dateSeconds;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	/**
	 * Returns an empty plane when deserialize did not decode this direction.
	 */
	public MIWIRSWirePlane getHorizontalPlane() {
		return horizontalPlane;
	}

	public void setHorizontalPlane(MIWIRSWirePlane horizontalPlane) {
		this.horizontalPlane = horizontalPlane;
	}

	public MIWIRSWirePlane getVerticalPlane() {
		return verticalPlane;
	}

	public void setVerticalPlane(MIWIRSWirePlane verticalPlane) {
		this.verticalPlane = verticalPlane;
	}

	public boolean isHorizontalPlaneIn() {
		return isHorizontalPlaneIn;
	}

	public void setHorizontalPlaneIn(boolean isHorizontalPlaneIn) {
		this.isHorizontalPlaneIn = isHorizontalPlaneIn;
	}

	public boolean isVerticalPlaneIn() {
		return isVerticalPlaneIn;
	}

	public void setVerticalPlaneIn(boolean isVerticalPlaneIn) {
		this.isVerticalPlaneIn = isVerticalPlaneIn;
	}

	public MIWIRSWirePositionStatus getPositionStatus() {
		return positionStatus;
	}

	public void setPositionStatus(MIWIRSWirePositionStatus positionStatus) {
		this.positionStatus = positionStatus;
	}
}
