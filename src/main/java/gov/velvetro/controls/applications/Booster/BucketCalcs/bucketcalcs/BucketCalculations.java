package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;

/**
 * Holds the results of the last calcBucketDevices call in static fields, so every caller shares
 * one set of results and each call replaces them.
 */
public class BucketCalculations {

	final static public int TIME_INDEX       = 0;
	final static public int RF_SUM_INDEX     = 1;
	final static public int CHARGE_INDEX     = 2;
	final static public int SYN_PHASE_INDEX  = 3;
	final static public int SYN_FREQ_INDEX   = 4;
	final static public int BUCK_AREA_INDEX  = 5;
	final static public int BUNCH_LEN_INDEX  = 6;
	final static public int BEAM_EMIT_INDEX  = 7;
	final static public int BEAM_MOM_INDEX   = 8;

	private final static int NUMBER_BUCK_DEVICES = 9;               // I know I should call snap shot object to find this.
	/**
	 * Sized once, when the class loads. The RF, charge and bunch-length snapshots must not hold
	 * more samples than getMaxDataSamples() gave at that point, or the fill loops go out of
	 * bounds.
	 */
	private static double[][] bucket_devices = new double[NUMBER_BUCK_DEVICES][DataUtilities.getMaxDataSamples()];

	private static double bunch8gv  = 0.0;
	private static double lgemt8gv  = 0.0;
	private static double boochrge  = 0.0;
	private static double bunchrot  = 0.0;
	private static double lgemtrot  = 0.0;
	private static double bunchvar  = 0.0;
	private static double lgemtvar  = 0.0;

	// Useful numeric constants to have around

	private final static double SMALL_POSITIVE_VALUE    = 1.0e-10;
	private final static double TWO_PI                  = 2.0*Math.PI;
	private final static double C_LIGHT                 = 2.997925e8;     // meters/sec
	private final static double MPROTON_REST            = 938.2592;       // MeV
	private final static double KENERGY_INJ             = 400.0;          // MeV
	private final static double KENERGY_EXT             = 8000.0;         // MeV
	private final static double RFHARM_BOOSTER          = 84.0;           // RF Harmonic
	private final static double CIRCUM_BOOSTER          = 474.1919951328434;              // meters
	private final static double GAMMA_INJ               = 1 + (KENERGY_INJ/MPROTON_REST);
	private final static double GAMMA_EXT               = 1 + (KENERGY_EXT/MPROTON_REST);
	/**
	 * These literals equal 1 - 1/GAMMA^2 for the energies above (1 - 1/1.42632^2 = 0.50845).
	 * Update them whenever KENERGY_INJ, KENERGY_EXT or MPROTON_REST changes.
	 */
	private final static double BETA_INJ                = Math.sqrt(0.5084528439614446);   // sqrt(1 - 1/GAMMA_INJ^2)
	private final static double BETA_EXT                = Math.sqrt(0.9889810611256371);   // sqrt(1 - 1/GAMMA_EXT^2)
	/**
	 * Gives about 954.3 MeV/c at injection and about 8888.9 MeV/c at extraction.
	 */
	private final static double P_INJ                   = GAMMA_INJ*BETA_INJ*MPROTON_REST;
	private final static double P_EXT                   = GAMMA_EXT*BETA_EXT*MPROTON_REST;


	/**
	 * Method for returning momentum of the beam
	 * @param time -- the time for required momentum (ms)
	 * @return a momentum value (MeV/c)
	 */
	public static double momentum(double time) {
		// Phase of the 15 Hz cycle, with time in ms. At the BDot time cos = 1 and the result is
		// P_INJ. At BDot + 33.33 ms the phase is pi and the result is P_EXT.
		double actEx  = TWO_PI*(time - BucketCalcsVariables.getBDotTime())*0.001*15.0;  // 15 Hz ramp
		double energy = 0.5*(P_EXT + P_INJ) - (0.5*(P_EXT - P_INJ)*Math.cos(actEx));
		return energy;
	}


	/**
	 * Method for calculating the RF frequency in MHz
	 * @param beta -- the beta value used for the RF frequency calculation.
	 * @return an RF frequency value in MHz
	 */
	public static double rfFreq(double beta) {
		// 8.4e-5 is RFHARM_BOOSTER (84) times 1e-6, which gives MHz. Example: beta 0.71306 gives
		// 37.87 MHz and beta 0.99448 gives 52.81 MHz.
		double freq = 8.4e-5*beta*C_LIGHT/CIRCUM_BOOSTER;     // RF harmonic scaled by 1e-6
		return freq;
	}


	/**
	 * Method for calculating the acceleration voltage of the Booster
	 * @param time the time to calculate for (ms)
	 * @return an accelration voltage value (mV).
	 */
	public static double accelVolts(double time) {
		double actEx = TWO_PI*(time - BucketCalcsVariables.getBDotTime())*0.001*15.0;  // 15 Hz ramp
		// Time derivative of momentum() multiplied by CIRCUM_BOOSTER/C_LIGHT. It is zero at both
		// ends of the ramp and peaks near 591 a quarter cycle in.
		double deltv = 1000.0*((P_EXT - P_INJ)*15.0*Math.PI*Math.sin(actEx))*CIRCUM_BOOSTER/C_LIGHT;
		return deltv;
	}


	/**
	 * method for calculating the beta value given momentum ( = gamma*beta)
	 * @param momentum the momentum at which beta is to be calculated
	 * @return a beta value:  beta = v/c
	 */
	public static double beta(double momentum) {
		// An input with magnitude below 1, including 0, makes the square root negative and returns
		// NaN.
		double temp = momentum*momentum;
		temp    = 1 - (1/temp);
		double beta = Math.sqrt(temp);
		return beta;
	}


	/**
	 * method for calculation the value of gamma given the momentum (gamma*beta)
	 * @param momentum the momentum of the particle (MeV/c)
	 * @return a value for gamma for the given momentum
	 */
	public static double gamma(double momentum) {
		double ltemp = MPROTON_REST*MPROTON_REST;
		double temp  = momentum*momentum;
		// Example: momentum 954.26 gives sqrt(954.26^2 + 938.26^2)/938.26 = 1.4263, which equals
		// GAMMA_INJ.
		double gam   = (Math.sqrt(temp + ltemp))/MPROTON_REST;
		return gam;
	}


	/**
	 * method for calculated gamma at a particular time
	 * @param time the time (msec)
	 * @return gamma a value for gamma at the specified time
	 */
	public static double gamma_t(double time) {
		double mom = momentum(time);
		return gamma(mom);
	}


	/**
	 * method for calculating the value of eta (slip)
	 * @param gamma the gamma value at which the slip is to be calculated
	 * @param gamma_t the value of gamma at which the transition gate is crossed
	 * @return eta (slip) value
	 */
	public static double eta(double gamma, double gamma_t) {

		// calculate eta
		double eta = (1.0/(gamma_t*gamma_t)) - (1.0/(gamma*gamma));
		// eta is divided into bucketArea and bucketHeight. Taking the magnitude and flooring it at
		// 1e-10 keeps those finite when gamma equals gamma_t.
		if (eta < 0.0) eta = -eta;
		if (eta < SMALL_POSITIVE_VALUE) {
			eta = SMALL_POSITIVE_VALUE;
		}
		return eta;
	}


	/**
	 * method for calculating the alpha value of the RF buckets.
	 * @param radVolt total Voltage seen by the beam (mV)
	 * @param accVolt accelerating Voltage seen by the beam (mV)
	 * @return an alpha value (a unitless ratio
	 */
	public static double bucketAlpha(double radVolt, double accVolt) {

		// If both voltages are 0 the ratio is NaN: no branch matches and NaN is returned. If only
		// radVolt is 0 the ratio is infinite and the 0.0627 cap applies.
		double deltv = accVolt/radVolt;
		if (deltv < 0.0)  deltv = -deltv;
		if (deltv > 0.850) {
			return 0.0627;
		}
		double r1  = 1.0;
		double a2  = 0.0;
		double a1  = 0.0;
		if ((0.0 <= deltv) && (deltv <= 0.300)) {
			a2  = -1.1695;
			a1  =  1.3865;
		}
		if ((0.3 < deltv)  && (deltv <= 0.600)) {
			a2  = -0.8644;
			a1  =  0.3831;
		}
		if ((0.6 < deltv)  && (deltv <= 0.850)) {
			a2  = -0.6328;
			a1  = -0.0010;
		}
		// Example: a ratio of 0 gives 1.0 (stationary bucket). A ratio of 0.5 gives 0.5*(1 -
		// 0.4322 + 0.0958) = 0.332.
		double alph = (1.0 - deltv)*(r1 + (a2*deltv) + (a1*deltv*deltv));
		return alph;
	}


	/**
	 * method for calculating the beta value of the RF buckets.
	 * @param radVolt total Voltage seen by the beam (mV)
	 * @param accVolt accelerating Voltage seen by the beam (mV)
	 * @return a beta value (a unitless ratio
	 */
	public static double bucketBeta(double radVolt, double accVolt) {

		// Uses the same ratio edge cases as bucketAlpha. A ratio of 0 gives 1.0.
		double deltv = accVolt/radVolt;
		if (deltv < 0.0)  deltv = -deltv;
		if (deltv > 0.850) {
			return 0.223;
		}
		double r1  = 1.0;
		double a2  = 0.0;
		double a1  = 0.0;
		if ((0.0 <= deltv) && (deltv <= 0.650)) {
			a2  = -0.7703;
			a1  = -0.1227;
		}
		if ((0.65 < deltv)  && (deltv <= 0.850)) {
			a2  = -0.694;
			a1  = -0.2406;
		}
		double bet = r1 + (a2*deltv) + (a1*deltv*deltv);
		return bet;
	}


	/**
	 * method for returning an RF bucket half-length
	 * @param radVolt total Voltage seen by the beam (mV)
	 * @param accVolt accelerating Voltage seen by the beam (mV)
	 * @param rfFreq the frequency of the RF cavites in MHz
	 * @return bucket half-length in ns.
	 */
	public static double bucketLength(double radVolt, double accVolt, double rfFreq) {

		// The 1e-10 keeps a zero RF sum from dividing by zero. The clamp keeps the ratio at or
		// below 0.9.
		double deltv = accVolt/(radVolt + SMALL_POSITIVE_VALUE);
		if (deltv < 0.0)  deltv = -deltv;
		if (deltv > 0.9)  deltv =  0.9;
		// negFill is the arcsine in degrees and posFill is 180 minus it. maxTime is a phase in
		// degrees until the last step.
		double negFill = Math.asin(deltv);
		negFill = 180.0*negFill/Math.PI;
		double posFill = 180.0 - negFill;
		double b3 = 0.0;
		double b2 = 0.0;
		double b1 = 0.0;
		double b0 = 0.0;
		double maxTime = posFill;
		if ((0.0 <= deltv)  && (deltv <= 0.450)) {
			b2 = 25.809;
			b1 = -3.351;
			b0 =  7.050;
			maxTime = (b2 + b1*deltv + b0*deltv*deltv)*Math.sqrt(negFill) - 180.0;
		}
		if ((0.45 < deltv)  && (deltv <= 0.900)) {
			b2 = 25.761;
			b1 = -1.784;
			b0 = 3.717;
			maxTime = (b2 + b1*deltv + b0*deltv*deltv)*Math.sqrt(negFill) - 180.0;
		}
		if ((0.9 < deltv)  && (deltv <= 1.00)) {
			b3 = 1.0;
			b1 = -0.0657;
			b0 = 0.0677;
			maxTime = (b3 + b1*deltv + b0*deltv*deltv)*2.0*negFill - 90.0;
		}
		// Converts degrees to ns, since 1000/(360*MHz) is ns per degree. Example: a ratio of 0
		// gives (180 + 180)*1000/(360*37.87) = 26.4 ns.
		maxTime        = 1000.0*(posFill - maxTime)/(360.0*rfFreq);
		return maxTime;
	}


	/**
	 * public method for returning an RF bucket area
	 * @param radVolt the total RF energy (see SYN_FREQ_INDEX) (mV)
	 * @param accVolt the accelerating voltage (mV)
	 * @param momentum momentum of the particle (MeV/c)
	 * @param eta a local slip value (used to calculated bucket heights)
	 * @param rfFreq the RF cavity frequency (MHz)
	 * @return bucket area (eV- sec)
	 */
	public static double bucketArea(double radVolt, double accVolt, double momentum, double eta, double rfFreq) {

		// bucketHeight repeats this same square-root term, so keep the two in step.
		double bucArea = Math.sqrt(momentum*1.0e6*radVolt*1000.0/(TWO_PI*RFHARM_BOOSTER*eta))*8.0/(Math.PI*rfFreq*1.0e6);
		// bucketAlpha is 1.0 with no accelerating voltage and falls as accVolt/radVolt rises.
		bucArea = bucArea*bucketAlpha(radVolt, accVolt);
		return bucArea;
	}


	/**
	 * public method for returning an RF bucket half-height
	 * @param radVolt the total RF energy (see SYN_FREQ_INDEX) (mV)
	 * @param accVolt the accelerating voltage (mV)
	 * @param momentum momentum of the particle (MeV/c)
	 * @param eta a local slip value (used to calculated bucket heights)
	 * @param rfFreq the RF cavity frequency (MHz)
	 * @return bucket height (dimensionless)
	 */
	public static double bucketHeight(double radVolt, double accVolt, double momentum, double eta, double rfFreq) {

		double bucHeight = Math.sqrt(momentum*1.0e6*radVolt*1000.0/(TWO_PI*RFHARM_BOOSTER*eta))*8.0/(Math.PI*rfFreq*1.0e6);
		bucHeight        = bucHeight*bucketBeta(radVolt, accVolt)/8.0;
		bucHeight        = bucHeight*1.0e-6*TWO_PI*RFHARM_BOOSTER*C_LIGHT/CIRCUM_BOOSTER;
		return bucHeight;
	}


	/**
	 * method for converting a bunch length into a beam emittance
	 * @param bucketLength the measured bunch length
	 * @param bucketHalfLength the RF bucket half-length
	 * @param bucketArea (eV - sec)
	 * @return beam emittance (eV - sec)
	 */
	public static double bucketLengthToArea(double bucketLength, double bucketHalfLength, double bucketArea) {

		double a2     = 1.8259;
		double a1     = 0.6196;
		double a0     = 0.1229;
		double a3     = -1.5668;
		// The coefficients a0..a3 multiply x^1..x^4, where x = length/half-length. Example: x = 1
		// gives 1.0016 times bucketArea, x = 0.5 gives 0.347 times, and x = 0 gives 0. A zero
		// half-length gives an infinite or NaN result.
		double deltv  = bucketLength/bucketHalfLength;
		double area   = 0.0;
		double denom  = deltv;
		area         += a0*denom;
		denom        *= deltv;
		area         += a1*denom;
		denom        *= deltv;
		area         += a2*denom;
		denom        *= deltv;
		area         += a3*denom;
		area         *= bucketArea;
		return area;
	}


	/**
	 * method for converting a bunch length into a beam height
	 * @param bucketLength the measured bunch length
	 * @param bucketHalfLength the RF bucket half-length
	 * @param bucketHeight (dimensionless)
	 * @return beam height (dimensionless)
	 */
	public static double bucketLengthToHeight(double bucketLength, double bucketHalfLength, double bucketHeight) {

		double a2     = 0.4164;
		double a1     = -0.2524;
		double a0     = 1.3296;
		double a3     = -0.4934;
		// Example: x = 1 gives 1.0002 times bucketHeight.
		double deltv  = bucketLength/bucketHalfLength;
		double height = 0.0;
		double denom  = deltv;
		height       += a0*denom;
		denom        *= deltv;
		height       += a1*denom;
		denom        *= deltv;
		height       += a2*denom;
		denom        *= deltv;
		height       += a3*denom;
		height       *= bucketHeight;
		return height;
	}


	/**
	 * Calculates the bucket devices from the RF, charge and bunch length snap shots.
	 */
	public static void calcBucketDevices(SnapShotData rfSnapShot, SnapShotData chargeSnapShot, SnapShotData bunchLenSnapShot) {

		// Have a look at the current cycle  and reset variables
		int maxSamples = DataUtilities.getMaxDataSamples();
		// Every row is cleared first so that samples past this cycle's counts, and rows written
		// only when charge is present, do not keep the previous cycle's values.
		for (int i = 0; i < NUMBER_BUCK_DEVICES; ++i) {
			for (int j = 0; j < maxSamples; ++j) {
				bucket_devices[i][j] = 0.0;
			}
		}

		// times rounded to whole samples; the calculation window is widened by 2 samples on each side
		double delta_time   = 1000.0/DataUtilities.getDeltaTime();
		// Example: delta_time 10 and injection time 1.37 give (13 - 2)/10 = 1.1.
		double injectTime   = (((int)(delta_time*BucketCalcsVariables.getInjTime())) - 2)/delta_time;
		double extractTime  = (((int)(delta_time*BucketCalcsVariables.getExtTime())) + 2)/delta_time;
		double rotate_time  = ((int)(delta_time*BucketCalcsVariables.getBunchRotTime()))/delta_time;
		double vari_time    = ((int)(delta_time*BucketCalcsVariables.getVariableSampleTime()))/delta_time;

		double offSet       = BucketCalcsVariables.getRFOffSetVolts();
		double correction   = BucketCalcsVariables.getRFCorrectionFactor();
		double[] chargeC    = BucketCalcsVariables.getDiodeArray();

		int rfNumSamples        = rfSnapShot.getSnapShotSamples();
		long[] rfSnapTime       = rfSnapShot.getSnapShotTimes();
		double[] rfSnapValue    = rfSnapShot.getSnapShotValues();
		int chargeNumSamples    = chargeSnapShot.getSnapShotSamples();
		double[] chargeValue    = chargeSnapShot.getSnapShotValues();
		int bunchLenNumSamples  = bunchLenSnapShot.getSnapShotSamples();
		double[] bunchLenValue  = bunchLenSnapShot.getSnapShotValues();

		// The physics loop reads all three snapshots at each index, so it stops at the shortest
		// one.
		int minSamples = Math.min(rfNumSamples, Math.min(chargeNumSamples, bunchLenNumSamples));

		// Fill in RF devices
		for (int i = 0; i < rfNumSamples; ++i) {
			// Divided by 1e3 so the row is in the same units as the window times and
			// momentum(time).
			bucket_devices[TIME_INDEX][i] = rfSnapTime[i]/1.0e3;
			double voltage = rfSnapValue[i];
			voltage = (voltage - offSet)*correction;                 // correct RF energy signals
			// A negative corrected RF sum would feed a square root and an arcsine below, so it is
			// replaced with a tiny positive value.
			if (voltage < 0.0) {
				voltage = SMALL_POSITIVE_VALUE;
			}
			bucket_devices[RF_SUM_INDEX][i] = voltage;
		}

		// See if any charge is present in booster cycle
		boolean charge_present = false;
		int k = 0;
		// The first sample above 0.400 ends the scan. The last sample is never tested.
		while ((k < (chargeNumSamples - 1)) && (charge_present == false)) {
			if (chargeValue[k] > 0.400) charge_present = true;
			k++;
		}
		if (charge_present == true) {
			for (int i = 0; i < chargeNumSamples; ++i) {
				bucket_devices[CHARGE_INDEX][i] = chargeValue[i];
			}
			for (int i = 0; i < bunchLenNumSamples; ++i) {
				bucket_devices[BUNCH_LEN_INDEX][i] = bunchLenValue[i];
			}
		}
		double gammaT = gamma_t(BucketCalcsVariables.getTransitionGateTime());

		// Now calculate those parameters that depend explicitly on RF energy
		// calculate the quantities for the devices which depend on time, charge, and gamma_transition gate.
		for (int i = 0; i < minSamples; ++i) {
			double time      = bucket_devices[TIME_INDEX][i];
			// This holds the corrected RF sum, which is passed on as radVolt.
			double momentum  = bucket_devices[RF_SUM_INDEX][i];
			if ((injectTime <= time) && (time <= extractTime)) {
				double accVolts     = accelVolts(time);                  // acceleration voltage
				double momentum_t   = momentum(time);                   //  momentum at this time
				double gamma_c      = gamma(momentum_t);                //  gamma at current energy
				double eta          = eta(gamma_c, gammaT);             // eta and slip
				double beta         = beta(gamma_c);                    // beta from gamma at current energy
				double rfFreq       = rfFreq(beta);                     // RF frequency
				double bunchLen     = bucketLength(momentum, accVolts, rfFreq);        // Bucket length ~ 1/2 width but has units of time.
				double bunchHeight  = bucketHeight(momentum, accVolts, momentum_t, eta, rfFreq);
				double bucketArea   = bucketArea(momentum, accVolts, momentum_t, eta, rfFreq);
				// The ratio must lie within [-1, 1]. Otherwise asin returns NaN, and NaN flows
				// into SYN_PHASE and SYN_FREQ.
				double actEx        = Math.asin(accVolts/momentum);
				bucket_devices[BUCK_AREA_INDEX][i] = bucketArea;
				bucket_devices[SYN_PHASE_INDEX][i] = (180.0/(Math.PI))*actEx;
				// eta() is always positive and the range of asin keeps cos non-negative, so temp
				// stays non-negative when the inputs are positive.
				double temp = (rfFreq*rfFreq*eta*momentum*1.0e-3)/(TWO_PI*RFHARM_BOOSTER*beta*momentum_t);
				temp = temp*Math.cos(actEx);
				bucket_devices[SYN_FREQ_INDEX][i]  = Math.sqrt(temp)*1.0e3;
				if (charge_present == true) {
					double cal_part = 0.0;
					double deltChrg    = 1.0;
					// chargeC needs at least 7 entries: indices 0..5 are polynomial coefficients
					// in the raw bunch-length signal, and index 6 is the overall scale.
					for (int j = 0; j < 6; j++) {
						cal_part += chargeC[j]*deltChrg;                // diode calibration polynomial
						deltChrg *= bucket_devices[BUNCH_LEN_INDEX][i];
					}
					double diodeValue = chargeC[6]*cal_part;
					diodeValue = bucket_devices[CHARGE_INDEX][i]/(diodeValue + SMALL_POSITIVE_VALUE);
					// The raw signal at index i is replaced here, after the polynomial has used
					// it. Samples outside the window, or at or past minSamples, keep the raw
					// signal.
					bucket_devices[BUNCH_LEN_INDEX][i] = diodeValue;
					bucket_devices[BEAM_EMIT_INDEX][i] = bucketLengthToArea(diodeValue, bunchLen, bucketArea);
					bucket_devices[BEAM_MOM_INDEX][i]  = 2.0*bucketLengthToHeight(diodeValue, bunchLen, bunchHeight);
				}
			}
		}

		// Now we need to construct the BOOY8GV, etc.
		double nSum = 0.0;
		if ((charge_present != true) || (rfNumSamples < 2)
				|| (bucket_devices[TIME_INDEX][rfNumSamples - 1] < 35.0)
				|| (bucket_devices[TIME_INDEX][rfNumSamples - 1] <= Math.max(rotate_time, vari_time))) {
			// A value of -1 marks every summary as not available for this cycle.
			bunch8gv = -1.0;
			lgemt8gv = -1.0;
			boochrge = -1.0;
			bunchrot = -1.0;
			lgemtrot = -1.0;
			bunchvar = -1.0;
			lgemtvar = -1.0;
		} else {
			boochrge = 0.0;
			lgemt8gv = 0.0;
			bunch8gv = 0.0;
			nSum     = 0.0;
			int minpoint = 0;
			// minpoint is the first sample at or after 34.0 and maxpoint the first at or after
			// 35.0, and both ends are averaged. The TIME row must be ascending and must reach
			// 35.0, or m runs past the end.
			while ((minpoint < bucket_devices[TIME_INDEX].length) && (bucket_devices[TIME_INDEX][minpoint] < 34.0)) {
				minpoint++;
			}
			int maxpoint = 0;
			while ((maxpoint < bucket_devices[TIME_INDEX].length) && (bucket_devices[TIME_INDEX][maxpoint] < 35.0)) {
				maxpoint++;
			}
			for (int m = minpoint; m <= maxpoint; ++m) {
				bunch8gv += bucket_devices[BUNCH_LEN_INDEX][m];
				lgemt8gv += bucket_devices[BEAM_EMIT_INDEX][m];
				boochrge += bucket_devices[CHARGE_INDEX][m];
				nSum++;
			}
			bunch8gv /= nSum;
			lgemt8gv /= nSum;
			boochrge /= nSum;
			// Interpolate values at the bunch rotation and variable sample times
			k = 0;
			while ((k < bucket_devices[TIME_INDEX].length) && (bucket_devices[TIME_INDEX][k] < rotate_time)) {
				k++;
			}
			// k is the first sample at or after the grid-rounded time. The exact time is projected
			// from k toward k+1. Example: samples at 20.0 and 20.1 with a rotation time of 20.04
			// give v[k] + 0.4*(v[k+1] - v[k]). Index k+1 must exist and its time must differ from
			// time[k].
			double xFrac = BucketCalcsVariables.getBunchRotTime() - bucket_devices[TIME_INDEX][k];
			double dX    = (bucket_devices[TIME_INDEX][k+1] - bucket_devices[TIME_INDEX][k]);
			double slope = (bucket_devices[BUNCH_LEN_INDEX][k+1] - bucket_devices[BUNCH_LEN_INDEX][k])/dX;
			bunchrot     = bucket_devices[BUNCH_LEN_INDEX][k] + xFrac*slope;
			slope        = (bucket_devices[BEAM_EMIT_INDEX][k+1] - bucket_devices[BEAM_EMIT_INDEX][k])/dX;
			lgemtrot     = bucket_devices[BEAM_EMIT_INDEX][k] + xFrac*slope;
			k = 0;
			while ((k < bucket_devices[TIME_INDEX].length) && (bucket_devices[TIME_INDEX][k] < vari_time)) {
				k++;
			}
			xFrac    = BucketCalcsVariables.getVariableSampleTime() - bucket_devices[TIME_INDEX][k];
			dX       = bucket_devices[TIME_INDEX][k+1] - bucket_devices[TIME_INDEX][k];
			slope    = (bucket_devices[BUNCH_LEN_INDEX][k+1] - bucket_devices[BUNCH_LEN_INDEX][k])/dX;
			bunchvar = bucket_devices[BUNCH_LEN_INDEX][k] + xFrac*slope;
			slope    = (bucket_devices[BEAM_EMIT_INDEX][k+1] - bucket_devices[BEAM_EMIT_INDEX][k])/dX;
			lgemtvar = bucket_devices[BEAM_EMIT_INDEX][k] + xFrac*slope;
		}
	}


	public static double get_bunch8gv()  {
		return bunch8gv;
	}


	public static double get_lgemt8gv()  {
		return lgemt8gv;
	}


	public static double get_boochrge()  {
		return boochrge;
	}


	public static double get_bunchrot()  {
		return bunchrot;
	}


	public static double get_lgemtrot()  {
		return lgemtrot;
	}


	public static double get_bunchvar()  {
		return bunchvar;
	}


	public static double get_lgemtvar()  {
		return lgemtvar;
	}


	/**
	 * Returns the internal row itself. The next calcBucketDevices call overwrites it, and any
	 * change a caller makes to it is visible here.
	 */
	public static double[] get_bucketDevice(int index) {
		return bucket_devices[index];
	}
}
