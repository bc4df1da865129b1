package gov.velvetro.controls.daq.oac.clients.mitune.Correction;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.daq.acquire.SettingsStateException;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEAverageData;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEData;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEDataThreadListener;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEventListener;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEInputDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEOutputDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread;
import gov.velvetro.controls.daq.oac.clients.mitune.RampDevices.RampDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.RampDevices.RampDevice453;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/**
 * 
 * Repeatedly calculates corrections and sends them to the
 * appropriate output devices if correction criteria are met.
 *
 */
public class MITUNEPIDCorrectionThread extends MITUNEThread implements MITUNEEventListener, MITUNEDataThreadListener
{	
	/**
	 * The maximum allowable length in time for ramps.
	 */
	protected static final double MAXIMUM_RAMP_TIME_LENGTH = 60;

	/**
	 * The logger for this thread.
	 */
	protected Logger logger;

	/**
	 * Reentrant lock for thread safety.
	 */
	protected ReentrantLock lock = new ReentrantLock();

	/**
	 *  The listeners to this thread.
	 */
	protected ArrayList<MITUNEPIDCorrectionThreadListener> listeners = new ArrayList<MITUNEPIDCorrectionThreadListener>();
	
	/**
	 * The setup.
	 */
	protected MITUNEControlSetup setup;

	/**
	 * The current corrections.
	 */
	private MITUNEPIDCorrection[] corrections;
	
	/**
	 * If true, the corrections will be sent to the output devices
	 */
	private boolean isSettingsEnabled;
	
	/**
	 * The devices for the setup.
	 */
	private MITUNEOutputDevice[] outputDevices;
	
	/**
	 * The ramp cards for the setup.
	 */
	private RampDevice[] outputDeviceRampCards;
	
	/**
	 * The inputs devices to process data from.
	 */
	private MITUNEInputDevice[] inputDevices;
	
	/**
	 * The data to process for corrections.
	 */
	private MITUNEData[] data;

	/**
	 * Constructor.
	 * 
	 * @param name The name of the thread.
	 * @param setup The setup.
	 * @throws RemoteException 
	 * @throws AcnetException 
	 * @throws Device.NoDeviceException 
	 * @throws SQLException 
	 */
	public MITUNEPIDCorrectionThread(String name, MITUNEControlSetup setup) throws AcnetException, RemoteException, SQLException, Device.NoDeviceException
	{
		// Call super class
		super(name);
		
		// Set up
		this.setup = setup;
		
		// Set up the logger
		logger = Logger.getLogger(String.format("%1$s_%2$d", MITUNEPIDCorrectionThread.class.getName(), this.setup.getId()));

		// Get input devices
		inputDevices = this.setup.getNonMaskedInputDevices();
		
		// Get output devices
		outputDevices = this.setup.getNonMaskedOutputDevices();
		
		// Set up corrections
		corrections = new MITUNEPIDCorrection[this.setup.getSampleEvents().length];
		
		// Initialize settings enable
		isSettingsEnabled = this.setup.isSettingsEnabled();
		
		// Loop over corrections
		for (int i = 0; i < corrections.length; i++)
		{
			// Set up errors
			double[] proportional = new double[inputDevices.length];
			double[] integral = new double[inputDevices.length];
			double[] derivative = new double[inputDevices.length];
			
			// Initialize to zero
			Arrays.fill(proportional, 0.0);
			Arrays.fill(integral, 0.0);
			Arrays.fill(derivative, 0.0);
			
			// Create correction
			corrections[i] = new MITUNEPIDCorrection();
			// Every sample event starts with zero errors, so the first cycle's derivative equals
			// its first error.
			corrections[i].setProportionalErrors(proportional);
			corrections[i].setIntegralErrors(integral);
			corrections[i].setDerivativeErrors(derivative);
		}
		
		// Loop over output devices
		ArrayList<RampDevice> list = new ArrayList<RampDevice>();
		// Collects one entry per output device, in output device order, with null for non-c453
		// devices. The cast fails with ClassCastException if the factory returns another RampDevice type.
		for (MITUNEOutputDevice device : outputDevices)
		{
			// Check if 453
			if (MITUNEOutputDevice.REFERENCE_SOURCE_CAMAC_c453.equals(device.getReferenceSource()))
				list.add((RampDevice453) RampDevice.createRampDevice(device.getAcnetDeviceName()));
			else
				list.add(null);
		}
		
		// Flatten ramp devices
		outputDeviceRampCards = list.toArray(new RampDevice[list.size()]);
	}

	/**
	 * Add a listener.
	 * @param listener The listener to add.
	 */
	public void addListener(MITUNEPIDCorrectionThreadListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Corrects to the input data.
	 * 
	 * Sends settings to devices and notifies listeners of the correction data.
	 * @param event The event that triggered the correction. 
	 * @throws Exception 
	 * @throws Error 
	 * @throws AcnetException 
	 * @throws IOException 
	 * @throws SettingsStateException 
	 */
	protected void correct(MITUNEEvent event) throws SettingsStateException, IOException, AcnetException, Exception, Error
	{
		// Declare corrections as in tolerance
		boolean inTolerance = true;
		
		// Listener callbacks run while the lock is held. The lock is reentrant, so a listener that
		// calls back into this object on the same thread does not block itself.
		try
		{
			// Lock
			lock.lock();

			// Notify listeners
			logger.log(Level.FINEST, "Starting correction settings.");
			for (MITUNEPIDCorrectionThreadListener listener : listeners)
				listener.handleCorrectionEvent(this, event);

			// Check correction frequency
			for (MITUNEPIDCorrection correction : corrections)
			{
				// Check if correction rate is less than maximum allowed correction rate
				if (correction.getDate() != null && new Date().getTime() - correction.getDate().getTime() < setup.getMaximumCorrectionRate())
				{
					// Log rate exceeded
					logger.log(Level.FINE, "Not enough time between corrections");
					
					// Notify listeners
					for (MITUNEPIDCorrectionThreadListener listener : listeners)
					{
						// One sample event corrected too recently aborts the whole cycle.
						// Correction dates stay null until ramps are actually sent, so this check
						// never blocks before the first send.
						listener.handleStatus(this, "Not enough time between corrections");
						listener.handleIsCorrectionRateExceeded(this, true);
					}
					
					// Return
					return;
				}
			}
			
			// Notify listeners maximum correction rate isn't exceeded
			for (MITUNEPIDCorrectionThreadListener listener : listeners)
			{
				// Reached only when no sample event's last sent correction falls inside the
				// maximum correction rate window (milliseconds).
				listener.handleIsCorrectionRateExceeded(this, false);
			}
			
			// Check data
			if (data != null && data.length != 0)
			{
				// Notify correction data is present
				for (MITUNEPIDCorrectionThreadListener listener : listeners)
				{
					// Update status
					listener.handleIsCorrectionDataPresent(this, true);
					listener.handleStatus(this, "Correction pending...");
					
					// Notify listeners able to correct
					listener.handleIsCorrectionPending(this, true);
				}

				// Set up for updating ramp tables
				double[][][] ftTables = new double[outputDevices.length][][];
				// Each device's table has one row per output point as [interval in seconds,
				// value]. With 3 delays it has 8 rows: row 0 is the initial hold at 0, rows 1–6
				// are value/hold pairs, and row 7 returns to 0.
				double[][][] rampTables = new double[outputDevices.length][setup.getRampCardFTableDelays().length * 2 + 2][2];
				
				// Loop over corrections
				for (int i = 0; i < setup.getSampleEvents().length; i++)
				{
					// Calculate errors
					double[] errors = new double[setup.getNonMaskedNominals()[i].length];
					
					// Get previous iteration's errors
					double[] proportionalErrors = corrections[i].getProportionalErrors();
					double[] integralErrors = corrections[i].getIntegralErrors();
					double[] derivativeErrors = corrections[i].getDerivativeErrors();
					
					// Check data set is present and valid
					if (data[i] != null && data[i].isValid())
					{
						// Calculate errors
						errors = MITUNEPIDCorrection.calculateErrors(data[i].getInputValues(), setup.getNonMaskedNominals()[i]);
					}
					else
					{
						// Log missing or invalid data
						logger.log(Level.FINE, String.format("Data for sample event %1$S is missing or invalid, settings are not allowed.", setup.getSampleEvents()[i]));
						
						// Notify listeners that data is missing or invalid
						for (MITUNEPIDCorrectionThreadListener listener : listeners)
						{
							// The zeroed errors still pass through the PID update below:
							// proportional becomes 0, integral is unchanged and derivative becomes
							// minus the previous proportional error.
							listener.handleStatus(this, String.format("Data for sample event %1$S is missing or invalid, settings are not allowed.", setup.getSampleEvents()[i]));
						}
						
						// Fill errors with 0
						Arrays.fill(errors, 0.0);
						inTolerance = false;
					}
						
					// Calculate new errors
					for (int j = 0; j < errors.length; j++)
					{
						// Calculate
						derivativeErrors[j] = errors[j] - proportionalErrors[j];
						// Derivative must be taken before proportional is overwritten. Example:
						// previous proportional 0.5, new error 0.8 gives derivative 0.3, integral
						// grows by 0.8 and proportional becomes 0.8.
						integralErrors[j] += errors[j];
						proportionalErrors[j] = errors[j];
					}

					// Obtain PID correction 
					double[][] pidDeltas = MITUNEPIDCorrection.calculatePIDDeltaCorrections(proportionalErrors, integralErrors, derivativeErrors,
							setup.getNonMaskedProportionalGains(), setup.getNonMaskedIntegralGains(), setup.getNonMaskedDerivativeGains(),
							setup.getNonMaskedCorrectionMatrix());

					// Set data
					corrections[i].setProportionalErrors(proportionalErrors);
					corrections[i].setIntegralErrors(integralErrors);
					corrections[i].setDerivativeErrors(derivativeErrors);
					corrections[i].setDeltaCorrections(pidDeltas[0]);
					// Sums restart as zeros each cycle, one slot per delta. Each device's slot is
					// filled below only when its ramp function exists.
					corrections[i].setSumCorrections(new double[pidDeltas[0].length]);
					corrections[i].setProportionalAppliedErrors(pidDeltas[1]);
					corrections[i].setIntegralAppliedErrors(pidDeltas[2]);
					corrections[i].setDerivativeAppliedErrors(pidDeltas[3]);
				}

				// Set up interpolator
				LinearInterpolator interpolator = new LinearInterpolator();

				// Loop over devices
				for (int i = 0; i < outputDevices.length; i++)
				{
					// Get the current device and ramp, for easy reference 
					MITUNEOutputDevice device = outputDevices[ i ];
					// Ramp cards are indexed like output devices; the constructor stores null for
					// non-c453 devices.
					RampDevice         ramp   = outputDeviceRampCards[ i ];

					// Log
					logger.log(Level.FINEST, String.format("Calculating ramp for %1$S...", device.getAcnetDeviceName()));

					// Switch based on type
					if (ramp instanceof RampDevice453)
					{
						// Cast to 453
						RampDevice453 ramp453 = (RampDevice453) ramp;
						
						// Check f(t) percentage
						if (setup.getRampCardFTablePercentage() > 0.0)
						{
							// Get f(t) table
							ftTables[i] = ramp453.getFtScaledTable(setup.getRampCardFTableIndex());

							// Build logging string
							String existingRamp = "Existing ramp:";
							for (int j = 0; j < ftTables[i].length; j++)
							{
								// Append line to string
								existingRamp = existingRamp + "\n" + String.format("[%1$8.3f, %2$8.3f]", ftTables[i][j][0], ftTables[i][j][1]);
							}

							// Log
							logger.log(Level.FINEST, existingRamp);

							// Declare interpolation function
							PolynomialSplineFunction function = null;
							
							// Check ramp table
							if (ftTables[i] != null)
							{
								// Declare data sets
								double[] scaledTimes = new double[64];
								// Holds at most 64 f(t) points. Slots past the table's length keep
								// 0.
								double[] scaledValues = new double[64];
								
								// Initialize to 0
								Arrays.fill(scaledTimes, 0.0);
								Arrays.fill(scaledValues, 0.0);
								
								// Get event data
								int[] clockEvents = ramp453.getClockEvents(setup.getRampCardInteruptLevel());
								// Stays 0 when the scale factor index is not positive, which sends
								// the table to the flat zero branch below.
								double scaleFactor = 0.0;

								// Check scale factor index
								if (setup.getRampCardFTableScaleFactorIndex() > 0)
									scaleFactor = ramp453.getScaleFactor(setup.getRampCardFTableScaleFactorIndex());
									
								// Log
								logger.log(Level.FINEST, String.format("Ramp events: %1$S", Arrays.toString(clockEvents)));
								logger.log(Level.FINEST, String.format("Scale factor index: %1$d", setup.getRampCardFTableScaleFactorIndex()));
								logger.log(Level.FINEST, String.format("Scale factor value: %1$8.3f", scaleFactor));

								// Check if clock events are present and scale factor is not 0
								if (Math.abs(scaleFactor) > 0.0 && 
									clockEvents != null && 
									clockEvents.length > 0)
								{
									// Extract only as many points as there are steps in the f(t) table
									// Scale points and densify time table
									for (int j = 0; j < ftTables[ i ].length; j++)
									{
										// Fill table
										scaledTimes[j] = ftTables[i][j][0];
										// Only values are scaled. Times stay as the table's
										// per-step intervals until summed below.
										scaledValues[j] = ftTables[i][j][1] * scaleFactor;
									}
									
									// Check if there's more than one point in time table
									if (scaledTimes.length >= 2)
									{
										// Loop over times
										for (int j = 1; j < ftTables[i].length; j++)
										{
											// Densify points
											scaledTimes[j] += scaledTimes[j - 1];
											
											// Check if hit steady state
											if (scaledTimes[j] == scaledTimes[j - 1])
											{
												// Truncate arrays
												scaledTimes = Arrays.copyOfRange(scaledTimes, 0, j + 1);
												// The running sum turns intervals into absolute
												// times. A zero interval repeats the previous time
												// and ends the ramp. Example: intervals 0.5, 0.5, 0
												// give 0.5, 1.0, 1.0. Three points are kept, and the
												// last becomes 60 s holding the previous value, so
												// times stay strictly increasing as
												// LinearInterpolator requires.
												scaledValues = Arrays.copyOfRange(scaledValues, 0, j + 1);
												
												// End array with maximum ramp time and current value
												scaledTimes[j] = MAXIMUM_RAMP_TIME_LENGTH;
												scaledValues[j] = scaledValues[j - 1];
												
												// Break from loop
												break;
											}
										}										
									}
									else
									{
										// Widen array
										scaledTimes = Arrays.copyOf(scaledTimes, 2);
										scaledValues = Arrays.copyOf(scaledValues, 2);
										
										// End array with maximum ramp time and current value
										scaledTimes[1] = MAXIMUM_RAMP_TIME_LENGTH;
										scaledValues[1] = scaledValues[0];
									}
								}
								else
								{
									// Widen arrays
									scaledTimes = Arrays.copyOf(scaledTimes, 2);
									scaledValues = Arrays.copyOf(scaledValues, 2);
									
									// Set to maximum ramp time and 0 deflection
									scaledTimes[0] = 0.0;
									// Without clock events or a scale factor, the function is 0
									// from 0 to 60 s, so only the delta corrections end up in the
									// table.
									scaledTimes[1] = MAXIMUM_RAMP_TIME_LENGTH;
								}
									
								// Interpolate a function
								function = interpolator.interpolate(scaledTimes, scaledValues);
							}

							// Convert existing table function to current values
							if (function != null)
							{
								// Calculate corrected f(t) table
								String interpolatedRamp = "Interpolated ramp:";
								// Delays are in milliseconds and are divided by 1000 to match the
								// function's seconds. A delay outside the knot range makes the
								// spline throw OutOfRangeException.
								for (int j = 0; j < setup.getRampCardFTableDelays().length; j++)
								{
									// Evaluate existing table and add current correction
									double value = function.value(setup.getRampCardFTableDelays()[j] / 1000.0);
									
									// Add corrections
									double[] sumCorrections = corrections[j].getSumCorrections();
									// Delay j is paired with sample event j's correction, so there
									// must be no more delays than sample events. Example: function
									// 2.0 at 0.1 s plus delta 0.3 stores 2.3 for device i.
									sumCorrections[i] = value + corrections[j].getDeltaCorrections()[i];
									corrections[j].setSumCorrections(sumCorrections);
									
									// Build logging string
									interpolatedRamp = interpolatedRamp + "\n" + String.format("[%1$8.2f, %2$8.2f]", setup.getRampCardFTableDelays()[j] / 1000.0, value);
								}

								// Log
								logger.log(Level.FINEST, interpolatedRamp);
							}
							else
							{
								// Log
								logger.log(Level.FINEST, "Interpolated ramp function is null.");
							}
							
							// Loop over ramp table
							for (int j = 0; j < rampTables[i].length; j++)
							{
								
								// Check if first point
								if (j == 0)
								{
									// Initial hold from 0 to the first output value
									rampTables[ i ][0][0] = Math.max(1.0 / ramp453.getScaledUpdateFrequency(), setup.getRampCardFTableInitialDelay() / 1000.0); 
									// The first interval is at least one card update period.
									// Example: 1000 Hz and a 5 ms initial delay give max(0.001,
									// 0.005) = 0.005 s at value 0.
									rampTables[ i ][0][1] = 0.0;
								}
								// Check if last point
								else if (j == rampTables[i].length - 1)
								{
									// Return to 0 at the ramp down delay
									rampTables[ i ][j][0] = (setup.getRampCardFTableDelaysRampDownDelay() / 1000.0) - (setup.getRampCardFTableDelaysHold() / 1000.0); 
									rampTables[ i ][j][1] = 0.0;
								}
								// Check if second point
								else if (j == 1)
								{
									// Initial hold the first output value numerically equal to the initial delay
									rampTables[ i ][1][0] = (setup.getRampCardFTableDelays()[ 0 ] / 1000.0) - Math.max(1.0 / ramp453.getScaledUpdateFrequency(), setup.getRampCardFTableInitialDelay() / 1000.0);
									// Row 2 is the hold following row 1. It copies row 1's value
									// below, so the output stays flat for the hold time.
									rampTables[ i ][2][0] = setup.getRampCardFTableDelaysHold() / 1000.0;
									
									// Check if there's a correction for this value
									if (function != null && function.isValidPoint(setup.getRampCardFTableDelays()[ 0 ] / 1000.0))
									{
										// Corrected value
										double value = function.value(setup.getRampCardFTableDelays()[ 0 ] / 1000.0);
										// The existing ramp value plus this cycle's delta for
										// sample event 0.
										rampTables[ i ][1][1] = value + corrections[ 0 ].getDeltaCorrections()[ i ];
									}
									else
									{
										// With no usable f(t) function at this time, only the
										// delta is written.
										rampTables[ i ][1][1] = corrections[ 0 ].getDeltaCorrections()[ i ];
									}
									
									// Append hold
									rampTables[ i ][2][1] = rampTables[ i ][1][1];
								}
								// Check if point is odd
								else if (j % 2 != 0)
								{
									// Hold corrections
									rampTables[ i ][j][0] = (setup.getRampCardFTableDelays()[(int) Math.ceil(j / 2.0) - 1] / 1000.0) - (setup.getRampCardFTableDelays()[(int) Math.ceil(j / 2.0) - 2] / 1000.0) - (setup.getRampCardFTableDelaysHold() / 1000.0);
									// Even row j+1 is filled here as the hold after row j, which
									// is why the loop only sets rows directly for j = 0, j = 1,
									// odd j and the last row.
									rampTables[ i ][j + 1][0] = setup.getRampCardFTableDelaysHold() / 1000.0;
									
									// Check if there's a correction for this value
									if (function != null && function.isValidPoint(setup.getRampCardFTableDelays()[(int) Math.ceil(j / 2.0) - 1] / 1000.0))
									{
										// Corrected value
										double value = function.value(setup.getRampCardFTableDelays()[(int) Math.ceil(j / 2.0) - 1] / 1000.0);
										
										rampTables[ i ][j][1] = value + corrections[(int) Math.ceil(j / 2.0) - 1].getDeltaCorrections()[i];
									}
									else
									{
										rampTables[ i ][j][1] = corrections[(int) Math.ceil(j / 2.0) - 1].getDeltaCorrections()[i];
									}

									// Append hold
									rampTables[ i ][j + 1][1] = rampTables[ i ][j][1];
								}
							}				

							// Build log
							String newRamp = "New ramp:";
							for (int j = 0; j < rampTables[i].length; j++)
							{
								newRamp = newRamp + "\n" + String.format("[%1$8.3f, %2$8.3f]", rampTables[i][j][0], rampTables[i][j][1]);
							}
							
							// Check if the new ramp value is in bounds for the devices
							Double[] settingRange = calculateOutputDeviceSettingRange(data, corrections, i);
							// A null range, meaning no sample had both data and a correction,
							// skips the bounds check. Once inTolerance is false it stays false for
							// the remaining devices.
							if ( settingRange != null &&
								 (settingRange[0] < outputDevices[i].getMinimumValue() || settingRange[1] > outputDevices[i].getMaximumValue()) )
							{
								// Log
								logger.log(Level.FINE, String.format("%1$S suggested setting is out of range. [%2$.2f < Min: %3$.2f Max: %4$.2f < %5$.2f].", 
										outputDevices[i].getAcnetDeviceName(), outputDevices[i].getMinimumValue(), settingRange[0], settingRange[1], outputDevices[i].getMaximumValue()));
								
								// Mark out of tolerance
								inTolerance = false;
								
								// Notify listeners of dangerous range
								for (MITUNEPIDCorrectionThreadListener listener : listeners)
								{
									listener.handleStatus(this, String.format("%1$S suggested setting is out of range. [%2$.2f < Min: %3$.2f Max: %4$.2f < %5$.2f].", 
											outputDevices[i].getAcnetDeviceName(), outputDevices[i].getMinimumValue(), settingRange[0], settingRange[1], outputDevices[i].getMaximumValue()));
								}
							}
							
							// Check if the new ramp value is in rate for the devices
							Double[] rateRange = calculateOutputDeviceSettingRateRange(rampTables[i]);
							// The table always has at least two rows, so neither bound is null
							// here. Rates are value change per second of interval.
							if (rateRange[0] < outputDevices[i].getMinimumReferenceRate() || rateRange[1] > outputDevices[i].getMaximumReferenceRate())
							{
								// Log
								logger.log(Level.FINE, String.format("%1$S suggested setting rate is out of range. [%2$.2f < Min: %3$.2f Max: %4$.2f < %5$.2f].", 
										outputDevices[i].getAcnetDeviceName(), outputDevices[i].getMinimumReferenceRate(), rateRange[0], rateRange[1], outputDevices[i].getMaximumReferenceRate()));
								
								// Mark out of tolerance
								inTolerance = false;
								
								// Notify listeners of rate range
								for (MITUNEPIDCorrectionThreadListener listener : listeners)
								{
									listener.handleStatus(this, String.format("%1$S suggested setting rate is out of range. [%2$.2f < Min: %3$.2f Max: %4$.2f < %5$.2f].", 
											outputDevices[i].getAcnetDeviceName(), outputDevices[i].getMinimumReferenceRate(), rateRange[0], rateRange[1], outputDevices[i].getMaximumReferenceRate()));
								}
							}
							
							// Notify listeners of range status
							for (MITUNEPIDCorrectionThreadListener listener : listeners)
							{
								// Sent after each device with the cumulative flag, so within one
								// cycle it can only change from true to false.
								listener.handleIsCorrectionInTolerance(this, inTolerance);
							}

							// Log
							logger.log(Level.FINEST, newRamp);
						}
					}
				}

				// Send ramps if settings are enabled and corrections are in tolerance
				if (isSettingsEnabled && inTolerance)
				{
					// Log
					logger.log(Level.FINEST, "Sending out ramps...");
					
					// Loop over devices to send ramps
					for (int i = 0; i < outputDevices.length; i++)
					{
						// Get the current device and ramp, for easy reference 
						MITUNEOutputDevice device = outputDevices[ i ];
						RampDevice         ramp   = outputDeviceRampCards[ i ];

						// Log
						logger.log(Level.FINEST, String.format("Sending ramp for %1$S...", device.getAcnetDeviceName()));

						// Switch based on type
						if (ramp instanceof RampDevice453)
						{
							// Check f(t) percentage
							if (setup.getRampCardFTablePercentage() > 0.0)
							{
								// Set data
								ramp.setFtScaledTable(setup.getRampCardFTableIndex(), rampTables[i]);
							}
						}
					}
					
					// Log
					logger.log(Level.FINEST, "Notifying listeners of corrections...");
					
					// Update timestamp
					for (int i = 0; i < corrections.length; i++)
					{
						// Set date
						corrections[i].setDate(new Date());
					}
					
					// Notify listeners of corrections
					for (MITUNEPIDCorrectionThreadListener listener : listeners)
					
					{
						// Send corrections
						listener.handleCorrections(this, corrections);
					}

					// Notify listeners of status
					for (MITUNEPIDCorrectionThreadListener listener : listeners)
					
					{
						// Update status
						listener.handleStatus(this, "Corrections sent");
					}
					
					// Clear data
					data = null;
				}
				else if (!isSettingsEnabled && inTolerance)
				{
					// Log
					logger.log(Level.FINEST, "Settings are disabled.");
					// Data is cleared only after a send, so when nothing is sent the next
					// correction event reuses the same averages.
					for (MITUNEPIDCorrectionThreadListener listener : listeners)
					{
						listener.handleStatus(this, "Settings are disabled.");
					}

				}
				else if (isSettingsEnabled && !inTolerance)
				{
					// Log
					logger.log(Level.FINEST, "Settings aborted due to corrections out of tolerance.");
					
					// Notify listeners of error status
					for (MITUNEPIDCorrectionThreadListener listener : listeners)
					{
						// Out-of-tolerance with settings enabled counts as an error. When settings
						// are only disabled, listeners get a status message instead.
						listener.handleError(this, "Settings aborted due to corrections out of tolerance.");	
					}
				}
				else if (!isSettingsEnabled && !inTolerance)
				{
					// Log
					logger.log(Level.FINEST, "Settings are disabled and corrections are out of tolerance.");

					// Notify listeners of error status
					for (MITUNEPIDCorrectionThreadListener listener : listeners)
					{
						listener.handleError(this, "Settings are disabled and corrections are out of tolerance.");	
					}
				}

				// Check if not settings enable or not in tolerance
				if (!isSettingsEnabled || !inTolerance)
				{
					// Log
					logger.log(Level.FINEST, "Notifying listeners of suggested corrections...");

					// Notify listeners of suggested corrections
					for (MITUNEPIDCorrectionThreadListener listener : listeners)
					{
						// Send suggested corrections
						listener.handleSuggestedCorrections(this, corrections);
					}
					
					// Logging message
					logger.log(Level.FINEST, "Clearing integral and derivative errors...");

					// Clear integral and derivate errors
					for (MITUNEPIDCorrection correction : corrections)
					{
						// Get errors
						double[] integralErrors = correction.getIntegralErrors();
						double[] derivativeErrors = correction.getDerivativeErrors();
						
						// Set to 0.0
						for (int i = 0; i < integralErrors.length; i++)
						{
							// When nothing is sent, integral and derivative restart from zero so
							// unsent cycles do not accumulate. Proportional is kept so the next
							// derivative is taken against it. Suggestions reach listeners before
							// this clearing.
							integralErrors[i] = 0.0;
							derivativeErrors[i] = 0.0;
						}
						
						// Set errors back into corrections
						correction.setIntegralErrors(integralErrors);
						correction.setDerivativeErrors(derivativeErrors);
					}

				}
				
				// Notify listeners of error status
				for (MITUNEPIDCorrectionThreadListener listener : listeners)
				{
					// Update status
					listener.handleIsCorrectionInError(this, false);
				}
				
				// Log
				logger.log(Level.FINEST, "Done with correction settings.");

			}
			else
			{
				// Log
				logger.log(Level.FINE, "There is not enough recent data to calculate and send corrections.");
				
				// Notify listeners that there's no correction data
				for (MITUNEPIDCorrectionThreadListener listener : listeners)
				{
					// Update status
					listener.handleStatus(this, "There is not enough recent data to calculate and send corrections.");
					listener.handleIsCorrectionDataPresent(this, false);
				}
			}
		}
		catch (Exception e)
		{
			// Log 
			logger.log(Level.WARNING, "An Exception has occured while attemping corrections!", e);
			
			// Notify listeners of error
			for (MITUNEPIDCorrectionThreadListener listener : listeners)
			{
				// Update status and error
				listener.handleError(this, e.getMessage());
				// Every Exception and Error is reported to listeners here and not rethrown, so the
				// error flag is raised and the unlock in finally still runs.
				listener.handleIsCorrectionInError(this, true);
			}
		}
		catch (Error e)
		{
			// Log 
			logger.log(Level.WARNING, "An Error has occured while attemping corrections!", e);
			
			// Notify listeners of error
			for (MITUNEPIDCorrectionThreadListener listener : listeners)
			{
				// Update status and error
				listener.handleError(this, e.getMessage());
				// Same reporting as for exceptions, so an Error also leaves the thread alive to
				// handle the next event.
				listener.handleIsCorrectionInError(this, true);
			}
		}
		finally
		{
			// Unlock
			lock.unlock();
			
			// Notify listeners corrections have finished
			for (MITUNEPIDCorrectionThreadListener listener : listeners)
			{
				// Runs on every exit, including the early return for the correction rate and any
				// caught failure, so listeners always see the pending flag cleared.
				listener.handleIsCorrectionPending(this, false);
			}
		}
	}

	/**
	 * Determines the range at which the device will be set, given the conditions of the offsets.
	 * 
	 *  <b>Note:</b> excludes getting the preceeding values from devices and only relies on the data collected from averaging.
	 *  
	 *  <b>Note:</b> Offsets are <b>not</b> accounted for, since they are static over time.
	 * @param datas The data from the samples events.
	 * @param corrections The corrections to apply, for the same number of events as those associated with data.
	 * @param i The index of the output device to calculate the range for.
	 * @return The range at which the device would be set when applying the given corrections.
	 */
	private Double[] calculateOutputDeviceSettingRange(MITUNEData[] datas, MITUNEPIDCorrection[] corrections, int i)
	{
		// Declare variables
		Double min = null;
		// The output range is each sample's averaged output value plus its delta for device i.
		// Offsets are not included. Example: output 1.2 with delta −0.1 gives 1.1. Returns null
		// when no sample had both data and a correction.
		Double max = null;
		
		// Loop through data
		for (int j = 0; j < datas.length; j++)
		{
			// Check null status
			if (corrections[j] != null && datas[j] != null)
			{
				// Get current range data
				double output = datas[j].getOutputValues()[i] + corrections[j].getDeltaCorrections()[i];
				
				// Check if values yet to be set
				if (min != null && max != null)
				{
					// Update range
					min = Math.min(min, output);
					max = Math.max(max, output);
				}
				else
				{
					// Set min and max
					min = output;
					max = output;
				}
			}
		}
		
		// Return null if no data processed
		if (min == null || max == null)
			return null;

		// Return array of minimum and maximum
		return new Double[] { min, max };
	}
	
	/**
	 * Determines the range at which the device will behave, given the conditions of the offsets.
	 * 
	 *  <b>Note:</b> Offsets are <b>not</b> accounted for, since they are static over time.
	 * @param rates The f(t) points being added to the scaled reference (FT3<i>d</i>).
	 * @return The range at which the device will be when reading the given f(t) table.
	 */
	private Double[] calculateOutputDeviceSettingRateRange(double[][] rates)
	{
		// Declare variables
		Double min = null;
		// Column 0 is the interval and column 1 the value. Row 0's change is measured from 0.
		// Example: rows [0.005, 0] and [0.095, 2.3] give rates 0 and about 24.2. With an empty
		// table both entries are null.
		Double max = null;
		double interval;
		double rate;
		
		// Loop through data
		for (int i = 0; i < rates.length; i++)
		{
			// Get interval
			interval = rates[i][0];
			rate = i == 0 ? rates[i][1] : rates[i][1] - rates[i - 1][1];
			
			// Get average rate for current interval
			rate = rate / interval;
			
			// Check null status
			if (min != null && max != null)
			{
				// Calculate ranges
				min = Math.min(min, rate);
				max = Math.max(max, rate);
			}
			else
			{
				// Set to first point
				min = rate;
				max = rate;
			}
		}
		
		// Return array of minimum and maximum
		return new Double[] { min, max };
	}

	/**
	 * Getter for the listeners.
	 * @return The listeners.
	 */
	public MITUNEPIDCorrectionThreadListener[] getListeners()
	{
		// Returns a new array, so callers iterating it are not affected by later add or remove
		// calls.
		return listeners.toArray(new MITUNEPIDCorrectionThreadListener[listeners.size()]);
	}

	/**
	 * Getter for the setup.
	 * @return The setup.
	 */
	public MITUNEControlSetup getSetup()
	{
		return setup;
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEDataThreadListener#handleAverageData(gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread, gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEAverageData[])
	 */
	@Override
	public void handleAverageData(MITUNEThread thread, MITUNEAverageData[] data)
	{
		// The correction cycle holds the same lock, so new averages replace the data only between
		// cycles.
		try
		{
			// Lock
			lock.lock();
			
			// Set data
			this.data = data;
		}
		finally
		{
			// Unlock
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEDataThreadListener#handleIsDataInTolerance(gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread, boolean)
	 */
	@Override
	public void handleIsDataInTolerance(MITUNEThread thread, boolean inTolerance)
	{
		try
		{
			// Lock
			lock.lock();
			
			// Nothing
		}
		finally
		{
			// Unlock
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEventListener#handleEvent(gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent, gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent)
	 */
	@Override
	public void handleEvent(final MITUNEEvent observed, final MITUNEEvent event)
	{
		// Log
		logger.log(Level.FINE, String.format("Event %1$S seen.", event));
		
		// Check event
		if (observed.equals(setup.getCorrectionEvent()))
		{
			// correct() runs on the thread delivering the event, not in this thread's run loop.
			// Only the configured correction event triggers it.
			try
			{
				// Adjust current corrections
				correct(event);
			}
			catch (Exception | Error e)
			{
				// Log
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Getter for the isSettingsEnabled field.
	 * @return isSettingsEnabled
	 */
	public boolean isSettingsEnabled()
	{
		return isSettingsEnabled;
	}
	
	/**
	 * Removes the listener.
	 * @param listener The listener to remove.
	 */
	public void removeListener(MITUNEDataThreadListener listener)
	{
		listeners.remove(listener);
	}
	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread#run()
	 */
	@Override
	public void run()
	{
		// Start thread
		super.run();
		
		// The loop only sleeps. All corrections happen in event callbacks registered by
		// startEventJobs. An interrupt ends the loop, and finally always unregisters and reports
		// finished.
		try
		{
			// Start jobs
			startEventJobs();
			
			// Loop while running
			while (!Thread.currentThread().isInterrupted())
			{
				// Sleep for throttle time
				Thread.sleep(this.getThrottleTime());
			}
		}
		catch (InterruptedException e)
		{
			// Log
			logger.log(Level.FINEST, String.format("Thread \"%1$s\" interrupted.", name), e);
		}
		catch (Exception e)
		{
			// Log
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}
		finally
		{
			// Stop jobs
			stopEventJobs();

			// Notify listeners the thread has finished
			for (MITUNEPIDCorrectionThreadListener listener : listeners)
			{
				// Send finished
				listener.handleFinished(this);
			}
		}
	}

	/**
	 * Sets the settings enable flag.
	 * @param isSettingsEnabled If true, the thread will send corrections.
	 */
	public void setIsSettingsEnabled(boolean isSettingsEnabled)
	{
		// Takes the lock so a change waits for any running correction cycle and applies from the
		// next one.
		try
		{
			// Lock
			lock.lock();
			
			// Set enable
			this.isSettingsEnabled = isSettingsEnabled;
		}
		finally
		{
			// Unlock
			lock.unlock();
		}
	}

	/**
	 * Starts the thread jobs.
	 */
	protected void startEventJobs()
	{
		// Check if correction event set
		if (setup.getCorrectionEvent() != null)
			setup.getCorrectionEvent().addObserver(this);
	}

	/**
	 * Stops the thread jobs.
	 */
	protected void stopEventJobs()
	{
		// Check if correction event set
		if (setup.getCorrectionEvent() != null)
			setup.getCorrectionEvent().deleteObserver(this);
	}

	/**
	 * Sets initial ramp values to 0.
	 * @throws RemoteException 
	 * @throws AcnetException 
	 */
	public void zeroCorrections() throws AcnetException, RemoteException
	{
		try
		{
			// Lock
			lock.lock();
			
			// Loop over ramp cards
			for (RampDevice ramp : outputDeviceRampCards)
			{
				// Switch based on type
				if (ramp instanceof RampDevice453)
				{
					// Build 0 table
					double[][] table = new double[64][2];
					
					// Set values
					for (int i = 0; i < table.length; i++)
					{
						table[i][0] = 0.0;
						table[i][1] = 0.0;
					}
					
					// Written only under the same f(t) percentage condition used when sending
					// ramps, as a 64-row all-zero table.
					if ( setup.getRampCardFTablePercentage() > 0.0 )
						ramp.setFtScaledTable( setup.getRampCardFTableIndex(), table );
				}
			}
		}
		finally
		{
			// Unlock
			lock.unlock();
		}
	}
}
