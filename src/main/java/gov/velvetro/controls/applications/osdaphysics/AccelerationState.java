/*
 * Builds the context for one case and one accelerator code: case, optional store, particle type
 * and total beam energy. It uses that context to compute per-bunch beam quantities: momentum
 * spread (dpop), transverse, longitudinal and coupled emittances, effective emittances, hourglass
 * factors and luminosities. Every constructor ends in resolveAccelerator, which turns the codes 0
 * and 30006 into a concrete code from the case owner and alias, or throws. The emittance methods
 * pass `this` to LatticeFunctionFactory to get dispersion and beta for a detector and plane.
 * deriveLatticeFunctions holds tabulated values keyed on accelerator, case alias and store number.
 * Most compute methods catch any exception, print it and return null or a default-filled array;
 * the static generators work only on the arrays and bunch-data objects passed in.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.DebugPrint;
import gov.velvetro.controls.applications.osda.Store;

/**
 * Instances are mutable through the setters, and calculateTeVCoupledEmit1E11/2E11 write into
 * per-instance arrays, so one instance should not be shared by callers that compute concurrently.
 */
public class AccelerationState implements AcceleratorCaseStore {

	private static final String ourName = "AccelerationState";
  	/**
  	 * Levels above 1 print the detector list and luminosity progress; levels above 2 also print
  	 * each bunch's formula inputs, lattice functions and a stack trace from the horizontal
  	 * flying-wire routine.
  	 */
  	private static int debug = 0; // change to print debugging statements

	/**
	 * Variable name given to the bunch data built by generateIntensityCorrection.
	 */
	private static final String T_SBDCOR = "T:SBDCOR";
	
	public static final int STORE_SINCE_SBDXMS_IS_USED = 3326;
	public static final int STORE_SINCE_AVERAGE_SIGMA_IS_USED = 2190;
	public static final int STORE_SINCE_SBDXWS_IS_USED = 2149;
	public static final int STORE_BEFORE_SBDXWS_IS_AVERAGED_FOR_BUNCH_33 = 3240;
	public static final int STORE_SINCE_TSL_OFFSET_IS_ONE = 3564;
	
	public static final int[] STORE_RANGES_WHERE_E17_IS_USED = {3148, 3325};
	
	/**
	 * Inclusive bounds applied by generateEffectiveEmittances and generateComputedLuminosities: a
	 * value below 0 or above 75 makes that bunch NEGATIVE_INFINITY. A NaN passes both comparisons,
	 * because every comparison with NaN is false, so it flows into the result as NaN.
	 */
	private static final double MIN_VALID_EMITTANCE = 0;
	private static final double MAX_VALID_EMITTANCE = 75;

    protected Case theCase;
    protected Store theStore;
    /**
     * Stays -1 without a store; otherwise it is the store name parsed as a decimal int.
     * deriveLatticeFunctions compares it against 3080 and 3487, and -1 falls into the
     * outside-that-range branch.
     */
    protected int theIntStore;

	/**
	 * Codes 0 and 30006 are resolved to a concrete code by resolveAccelerator; every emittance
	 * formula here is written for 30011.
	 */
	protected int theAccelerator;
	
	protected boolean isProton;
	
	/**
	 * Kinetic energy from Constants plus the proton mass, fixed at construction; gamma in every
	 * emittance term is derived from it.
	 */
	protected double theBeamEnergy;

	// Constructors

	public AccelerationState (Case aCase, int anAccelerator, boolean aProton) {
		// No store is given, so theIntStore stays -1 and deriveLatticeFunctions uses its
		// outside-the-store-range values. theCase and isProton must be set before
		// resolveAccelerator, which reads both. The beam energy is computed from anAccelerator as
		// passed, before resolution changes it.
		this.theStore = null;
		this.theIntStore = -1;
		this.theCase = aCase;
		this.theAccelerator = anAccelerator;
		this.isProton = aProton;
		this.theBeamEnergy = getCaseBeamEnergy (aCase, anAccelerator);
		resolveAccelerator ();
	}

	public AccelerationState (Store aStore, Case aCase, int anAccelerator, boolean aProton) {
		this.theStore = aStore;
		this.theIntStore = -1;
		// Integer.parseInt throws NumberFormatException if the store name is not a plain decimal
		// integer, so construction fails for such stores.
		if (theStore != null) {
            this.theIntStore = Integer.parseInt (theStore.getName ());
		}
		this.theCase = aCase;
		this.theAccelerator = anAccelerator;
		this.isProton = aProton;
		this.theBeamEnergy = getCaseBeamEnergy (aCase, anAccelerator);
		resolveAccelerator ();
	}

	/**
	 * Takes case, accelerator and particle from aState, but store and store number from aStore.
	 * Since aState's accelerator is normally already resolved, the closing resolveAccelerator call
	 * usually returns at once.
	 */
	public AccelerationState (Store aStore, AccelerationState aState) {
        this.theStore = aStore;
		this.theIntStore = -1;
		if (theStore != null) {
            this.theIntStore = Integer.parseInt (theStore.getName ());
		}
		// The Case reference is shared with aState, not duplicated, so setCase on one state does
		// not affect the other.
		this.theCase = aState.getCase();
		this.theAccelerator = aState.getAccelerator();
		this.isProton = aState.isProton;
		this.theBeamEnergy = getCaseBeamEnergy(aState.getCase(), aState.getAccelerator ());
		resolveAccelerator ();
	}

	/**
	 * Also used inside exception messages, including from resolveAccelerator before resolution has
	 * succeeded, so the accelerator name shown can be that of code 0 or 30006.
	 */
	public String toString () {
		StringBuffer text = new StringBuffer (1000);
		text.append ("AccelerationState " + theCase.getOwner() + " Case " + theCase.getCaseAlias() + " " + theCase.name);
		if (isProton) {
			text.append (" for protons");
		} else {
			text.append (" for antiprotons");
		}
		text.append (" in: " + getAcceleratorName ());
		return text.toString ();
	}
	
	// Inquiry

	public Case getCase () {
		return theCase;
	}

	public int getAccelerator () {
		return theAccelerator;
	}
	
	public String getAcceleratorName () {
		return Accelerator.getName (theAccelerator);
	}

	public String getParticleName () {
		return Accelerator.getParticleName (isProton);
	}

	public String isProtonName () {
		return Accelerator.getParticleName (isProton);
	}

	public static String getAcceleratorName (int at) {
		return Accelerator.getName (at);
	}

	public static String getDetectorName (int dt) {
		return Detector.getName (dt);
	}

	/**
	 * Emittance type codes such as 1025 and 1026 are named through Detector, the same lookup
	 * deriveLatticeFunctions uses for them.
	 */
	public static String getEmittanceName (int et) {
		return Detector.getName (et);
	}

	public String isProtonName (boolean isp) {
	    return Accelerator.getParticleName (isp);
	}
   
	private static void fillNameHashes() {
	}
	
	public boolean isProton () {
		return isProton;
	}
	
	public double getBeamEnergy () {
		return theBeamEnergy;
	}

	/**
	 * Maps a zero-based TeV bunch index to its one-based injection set: each run of four
	 * consecutive bunches shares one set. For example, bunches 12 to 15 map to set 2, and bunch 13
	 * returns 2.
	 */
	private static int[] pbarBunchInjectionSets = {
		// MI Set
		 1, 1, 1, 1, // 0 - 3
		 4, 4, 4, 4, // 4 - 7
		 7, 7, 7, 7, // 8 - 11
		 2, 2, 2, 2, // 12 - 15
		 5, 5, 5, 5, // 16 - 19
		 8, 8, 8, 8, // 20 - 23
		 3, 3, 3, 3, // 24 - 27
		 6, 6, 6, 6, // 28 - 31
		 9, 9, 9, 9  // 32 - 35
	};
	
	/**
	 * Inverse of the table above, indexed by set number minus one, giving the first of the set's
	 * four bunches. Set 2 is at index 1, which gives 12, matching bunches 12 to 15 above.
	 */
	private static int[] pbarInjectionSetBunches = {
		// first bunch in Master Injector set
		0, 
		12,
		24,
		4,
		16,
		28,
		8,
		20,
		32,
	};

	/**
	 * No range check: an index outside 0 to 35 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getPbarBunchInjectionSet (int nTeVBunch) {
		return pbarBunchInjectionSets [nTeVBunch];
	}

	/**
	 * nMISet is one-based. For set 4, index 3 holds 4, so the result is {4, 5, 6, 7}. Set 0 or
	 * anything above 9 throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] getPbarInjectionSetBunches (int nMISet) {
		int bunchesPerBunch = 4;
		int[] TeVBunches = new int[bunchesPerBunch];
		for (int nb = 0; nb < bunchesPerBunch; nb++) {
			TeVBunches[nb] = pbarInjectionSetBunches [nMISet - 1] + nb;
		}
		return TeVBunches;
	}

	/**
	 * Total energy as kinetic energy plus proton mass; the same mass is used for protons and
	 * antiprotons.
	 */
	public static double getCaseBeamEnergy (Case aCase, int anAccelerator) {
		return Constants.getKE (aCase, anAccelerator) + Constants.getProtonMass ();
	}
	//-------------
    public double calculatedpop(double dt){
		if(theAccelerator != 30011){
				IllegalArgumentException e = new IllegalArgumentException(
					"No dpop parameters defined for this Accelerator yet: " + getAcceleratorName());
				throw e;
		}
		if ( Double.isNaN(dt)) {
				IllegalArgumentException e = new IllegalArgumentException(
					" can not calculate dpop from dt " + dt);
				throw e;
		}
		
		int caseAlias=theCase.getCaseAlias();
		double momentum=SpecialRelativity.momentum(theBeamEnergy,Constants.getProtonMass());
		double dpop = Double.NaN;
		// The non-short-circuit & evaluates both int comparisons; for these operands the result is
		// the same as &&.
		if ( (caseAlias >=4) & (caseAlias <=8)) {	
						
			// Horner form of 32.657 dt - 3.5269 dt^2 + 0.13114 dt^3. For dt = 1.5: 1.5*0.13114 =
			// 0.19671; -3.5269 + 0.19671 = -3.33019; times 1.5 gives -4.99529; 32.657 - 4.99529 =
			// 27.6617; times 1.5 gives about 41.49, before division by momentum.
			dpop = dt*(32.657+dt*(-3.5269+ dt*0.13114));
 		
		} else if ( ((caseAlias >=10) & (caseAlias <=15)) 
		) {	


			dpop = dt*(83.293 +dt*(-10.562+dt*0.8023));
		}

		if ( Double.isNaN(dpop) ) {
				IllegalArgumentException e = new IllegalArgumentException(
					"No dpop parameters defined for this Case yet: " + theCase.name + ", alias "+ caseAlias + " dt " + dt);
				throw e;
		}
		
		// Scaling is applied after the NaN check, so an unmatched alias always throws and never
		// returns a scaled NaN.
		dpop=dpop/(momentum*1.0e3);
		
		return dpop;
    }
    
    /**
     * Solves for dpop from beam sizes at two locations, assuming sigma^2 = emittance*beta +
     * D^2*dpop^2 at both with a shared emittance. Eliminating the emittance gives dpop^2 = (s11^2
     * b17 - s17^2 b11)/(D11^2 b17 - D17^2 b11). No input check is made, so equal D^2/beta ratios
     * at both locations make the denominator zero and yield infinity or NaN.
     */
    public static double calculatedpop(double sigmaE11, 
					        		   double dispE11, 
					        		   double betaE11, 
					        		   double sigmaE17, 
					        		   double dispE17, 
					        		   double betaE17) {

		double dpop2 = (sigmaE11*sigmaE11*betaE17 
						- sigmaE17*sigmaE17*betaE11)
						/(dispE11*dispE11*betaE17 - dispE17*dispE17*betaE11);
		double dpop = Double.NaN;
		// Noisy sizes can make the difference slightly negative; NaN is returned instead of taking
		// the root of a negative number, and each caller's formula then yields NaN for that bunch.
		if (dpop2 < 0) {
			return dpop; // can get small negative numbers, better warn
		}
			
		// Example: a numerator of 4 over a denominator of 1e6 gives dpop2 = 4e-6, a root of 2e-3,
		// and 2e-6 after division by 1e3.
		dpop = StrictMath.sqrt (dpop2)/1E3;
		return dpop;
	} // calculatedpop
    
	/**
	 * Longitudinal emittance calculated from the bunch length.
	 * @param dt the bunch length
	 * @return the computed longitudinal emittance, or NaN if dt is NaN
	 * @throws IllegalArgumentException if there is no formula for this accelerator or case
	 */
	public double calculateLongEmitt(double dt){
		
		// This NaN check comes before the accelerator check, so a NaN bunch length returns NaN
		// even for accelerators that would otherwise throw.
		if (Double.isNaN(dt)){
			return Double.NaN;
		}
		if(theAccelerator != 30011){
				IllegalArgumentException e = new IllegalArgumentException(
					"No Longitudinal Emittances  parameters defined for this Accelerator yet.");
				throw e;
		}
		// Same alias ranges as calculatedpop, but the polynomial result is returned without any
		// division by momentum.
		int caseAlias=theCase.getCaseAlias();
		double momentum=SpecialRelativity.momentum(theBeamEnergy,Constants.getProtonMass());
		double lEmitt = Double.NaN;
		if ( (caseAlias >=4) & (caseAlias <=8)) {	
			// Quartic in dt for aliases 4 to 8, written in Horner form; aliases 10 to 15 use the
			// cubic below.
			lEmitt = dt*(-1.1235+(dt*(1.9281+dt*(-.49951+.037512*dt))));
 		} else if ( ((caseAlias >=10) & (caseAlias <=15)) 
		) {	
			lEmitt = dt*(-.36276 + dt*(2.069+dt*(-.30744)));
		}
		if ( Double.isNaN(lEmitt) ) {
				IllegalArgumentException e = new IllegalArgumentException(
					"No Longitudinal Emittances parameters defined for this Case yet.");
				throw e;
		}
		return lEmitt;		
	}

	/**
	 * Only the codes 0 and 30006 are acted on; every other code is taken as final. Code 0 is
	 * mapped through case owner and alias, and 30006 through a smaller table. Some aliases also
	 * require a proton (or, for PbarTransferShot alias 3, an antiproton) and throw otherwise. Any
	 * combination not listed, such as ColliderShot alias 7, leaves the code unresolved and reaches
	 * the throw at the end.
	 */
	protected void resolveAccelerator () {
		if (this.theAccelerator != 0 &&
		    this.theAccelerator != 30006) {
			return;
		}
		int caseAlias = theCase.getCaseAlias();
		String caseOwner = theCase.getOwner();
		// Branch order matters: for a repeated owner/alias pair, the first matching else-if wins.
		if (this.theAccelerator == 0) {
				if (caseOwner.equals("ColliderShot") && caseAlias == 4) {
				if (!isProton) {
					IllegalArgumentException e = new IllegalArgumentException(
						"Not a proton in case " + theCase.name + " " + caseAlias);
					throw e;
				}
				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 5) {
				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 6) {
				theAccelerator = 30011;
			} else if (caseOwner.equals("PbarTransferShot") && caseAlias == 3) {
				if (isProton) {
					IllegalArgumentException e = new IllegalArgumentException(
						"Not a pbar in case " + theCase.name + " " + caseAlias);
					throw e;
				}
				theAccelerator = 30005;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 8) {
				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 9) {
				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 10) {
				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 11) {
				theAccelerator = 30011;
			}else if (caseOwner.equals("ColliderShot") && caseAlias == 12) {

				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 13) {
				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 14) {

				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 15) {
				theAccelerator = 30011;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 26) {
				if (!isProton) {
					IllegalArgumentException e = new IllegalArgumentException(
						"Not a proton in case " + theCase.name + " " + caseAlias);
					throw e;
				}
				theAccelerator = 30007;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 28) {
				if (!isProton) {
					IllegalArgumentException e = new IllegalArgumentException(
						"Not a proton in case " + theCase.name + " " + caseAlias);
					throw e;
				}
				theAccelerator = 30009;
			} else if (caseOwner.equals("PbarTransferShot") && caseAlias == 3) {
				theAccelerator = 30005;
			}
		} else if (this.theAccelerator == 30006) {
				if (caseOwner.equals("ColliderShot") && caseAlias == 26) {
				if (!isProton) {
					IllegalArgumentException e = new IllegalArgumentException(
						"Not a proton in case " + theCase.name + " " + caseAlias);
					throw e;
				}
				theAccelerator = 30007;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 28) {
				if (!isProton) {
					IllegalArgumentException e = new IllegalArgumentException(
						"Not a proton in case " + theCase.name + " " + caseAlias);
					throw e;
				}
				theAccelerator = 30008;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 4) {
				if (!isProton) {
					IllegalArgumentException e = new IllegalArgumentException(
							"Not a proton in case " + theCase.name + " " + caseAlias);
					throw e;
				}
				theAccelerator = 30010;
			} else if (caseOwner.equals("ColliderShot") && caseAlias == 6) {
                	theAccelerator = 30007;
			}
		}
		// Shared failure point for both tables; the message embeds toString, which needs theCase
		// to be non-null.
		if (this.theAccelerator == 0 ||
		    this.theAccelerator == 30006) {
			IllegalArgumentException e = new IllegalArgumentException(
				"Could not resolve Accelerator for " + this);
			throw e;
		}
	}	

	/**
	 * Re-resolves first, so a state whose accelerator was reset to 0 or 30006 via setAccelerator
	 * is resolved again before detectors are chosen. The result lists detector codes for the
	 * emittance type: 1025 horizontal, 1026 vertical, 1027 a third type. null is returned when no
	 * branch matches.
	 */
	public int[] deriveDetector (int anEmittanceType) {
		int[] detectors = null;
		resolveAccelerator ();
		
		// horizontal
		if (anEmittanceType == 1025){
			// 30007 to 30010 inclusive form one contiguous group that uses the single detector
			// 20002.
			if ((theAccelerator >= 30007 & theAccelerator <= 30010) ) {
				detectors = new int[1];
				detectors[0] = 20002;
				
			} else if ((theAccelerator == 30011) & theCase.getCaseAlias()!=14) {
				detectors = new int[2];
				detectors[0] = 20002;
				detectors[1] = 20001;
				
			} else if ((theAccelerator == 30011) & theCase.getCaseAlias()==14) {
				detectors = new int[1];
				detectors[0] = 20001;
			} else if ((theAccelerator == 30005) || theAccelerator == 30013) {		
				detectors = new int[1];
				detectors[0] = 0;
			}
		}
		
		// vertical
		if (anEmittanceType == 1026){
			if ((theAccelerator >= 30007 & theAccelerator <= 30010) ) {
				detectors = new int[1];
				detectors[0] = 20002;
				
			} else if ((theAccelerator == 30011) & theCase.getCaseAlias()!=14) {
				detectors = new int[2];
				detectors[0] = 20003;
				detectors[1] = 20001;
				
			} else if ((theAccelerator == 30011) & theCase.getCaseAlias()==14) {
				detectors = new int[1];
				detectors[0] = 20001;
			} else if ((theAccelerator == 30005) || theAccelerator == 30013) {		
				detectors = new int[1];
				detectors[0] = 0;
			}
		} else if ( anEmittanceType == 1027 ) {
			if (theAccelerator == 30007) {
				detectors = new int[1];
				detectors[0] = 20010;	
			
			} else if (theAccelerator == 30008) {
				detectors = new int[1];
				detectors[0] = 20011;
				
			} else if (theAccelerator == 30009) {
				detectors = new int[1];
				detectors[0] = 20012;
			} else if (theAccelerator == 30010) {
				detectors = new int[1];
				detectors[0] = 20013;
			} else if (theAccelerator == 30011) {
				// Only the first slot is assigned; the second keeps Java's default value of 0.
				detectors = new int[2];
				detectors[0] = 20009;	
			}
		}
		
		if(detectors == null){
			Exception e = new IllegalArgumentException("No detector defined for this State, yet. " + this);
		}
		
		if ( debug > 1 ) {
			printIt ("detectors ");
			for (int jd = 0; jd < detectors.length; jd++) {
				printIt (jd + " " + detectors[jd]);
			}
		}	

		
		return detectors;
		
	} // deriveDetector


//DETECTOR EMITTANCE ROUTINES	
	
	public double [] computeTeVHorizontalEmittanceMDC
	  ( boolean isAtE11, double[] sigXs, double[] sigTs) {
		// Antiproton bunch 33 smoothing is on by default.
		return computeTeVHorizontalEmittanceMDC(isAtE11, sigXs , sigTs, true);  
	}
		
	
    /**
     * Per-bunch emittance = (sigX^2 - dpop^2 * D^2 * 1e6) * 6*gamma/beta, with D and beta taken
     * from lattice location 20003 when isAtE11 is true and 20004 otherwise. dpop comes from the
     * bunch length via calculatedpop. Any exception, including calculatedpop rejecting the case
     * alias, is printed and turns the whole result into null.
     */
    public double [] computeTeVHorizontalEmittanceMDC
		(boolean isAtE11, double[] sigXs, double[] sigTs, boolean smoothdt33) {
			
		LatticeFunctions flyingWireLatticeFunctions = null;
		double dispE11,betaE11;
		try {
			if (isAtE11) {
				flyingWireLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
				20003, 1025, this);
			} else {
				flyingWireLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
				20004, 1025, this);
			}
			dispE11=flyingWireLatticeFunctions.getDispersion();
			betaE11=flyingWireLatticeFunctions.getBeta();
			
			// For example, with beta 83.5 from the alias 4 to 10 table, 6/83.5 = 0.07186, which is
			// then multiplied by gamma for the beam energy.
			final double cTerm1 = (6. / betaE11) * SpecialRelativity.gamma(getBeamEnergy(),
					 		   Constants.getProtonMass());
			final double cTerm2 = dispE11 * dispE11 * 1.0E6; //raise unit from m^2 to mm^2
			double[] bunchEmittanceValues = new double[Constants.getDefaultNumBunches()];
			
			// For antiprotons with smoothing on, bunch 33's dt is replaced by the
			// average dt when it lies more than three sigma away from it.

			double sumdt = 0;	// sum of dt's
			double sumdt2 = 0;	// sum of dt's squared
			double ngb = 0;	//number of good bunches
			double averagedt = 0;	// average dt
			double sigmadt = 0; // one sigma of dt's
			boolean smoothSBD = false;
			// Smoothing applies only to antiprotons, so protons never have bunch 33 replaced,
			// whatever smoothdt33 is.
			smoothSBD = smoothdt33 && !isProton;
			
			if ( smoothSBD ) {
			
			for (int ii=0; ii < Constants.getDefaultNumBunches(); ii++) {

					// Only finite, positive bunch lengths count toward the mean and spread; NaN,
					// zero, negative and infinite values are skipped.
					double e = sigTs[ii];
					if (Double.isNaN(e)||e <= 0.
						||
 						Double.isInfinite(e)) {
							continue;
					}
					sumdt += e;
					sumdt2+=e*e;
					ngb+= 1;					
				}
				if ( ngb > 0) {
					averagedt = sumdt/ngb;
				} else { 
					// With no good bunches the mean is -infinity. abs(dt - mean) is then
					// +infinity, which beats 3*sigma, so bunch 33 gets dt = -infinity and fails
					// the dt > 0 test, giving NaN.
					averagedt = Double.NEGATIVE_INFINITY;
				}
				
				if ( ngb > 1) {
					// Sample standard deviation from running sums. For dts 1, 2 and 3: sum 6, sum
					// of squares 14, mean 2, (14 - 3*4)/2 = 1, so sigma is 1.
					sigmadt = StrictMath.sqrt( (sumdt2 - ngb*averagedt*averagedt)/
							(ngb - 1.0));
				} else {
					// With exactly one good bunch, 3*sigma is -infinity, so any finite bunch 33
					// length differs "by more" and is replaced by that single good value.
					sigmadt = Double.NEGATIVE_INFINITY;
				}	
			}
			if (debug > 2) {
				Exception e = new Exception ();
				e.printStackTrace();
			}
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				int deb = debug;
				if (debug > 2) {
					printIt ( " cData: nb, sgValuesE11, cTerm1, cTerm2, sbdpdt, sbddtfxd, dpop, betaE11, dispE11, BeamEnergy, emittance ");
				}
				bunchEmittanceValues[nb] = Double.NaN;
				double dt;
				dt=sigTs[nb];
				// Index 32 is bunch 33 in one-based numbering; only this bunch is ever smoothed.
				if ( (nb == 32) && smoothSBD) {
					if ( StrictMath.abs(dt - averagedt) > (3.0*sigmadt) ) {
						dt = averagedt; 
					}
				}
				// dt must be strictly positive and the size non-negative; a NaN in either fails
				// the test and leaves NaN for that bunch.
				if ( dt > 0. && sigXs[nb] >= 0. ) { 
					double sgValuesE11sq = sigXs[nb] * sigXs[nb];	
					double dpop;
					dpop=calculatedpop(dt);
					bunchEmittanceValues[nb] = (sgValuesE11sq - dpop*dpop*cTerm2) *cTerm1;
					if (debug > 2) {
						printIt ("\t" +nb + ", " + sigXs[nb] + ", " + cTerm1 + ", " 
										    + cTerm2 + ", "  + sigTs[nb] + ", " + dt + ", " 
											+ dpop + ", " + betaE11 + ", " + dispE11  
											+ ", " + getBeamEnergy() + ", "+bunchEmittanceValues[nb]);  
									}
				}
				debug = deb;
			} // for loop over nb

			return bunchEmittanceValues;
		} catch (Exception e) {
			System.out.print("Exception in LatticeFunction generation: " + e.toString()+"\n");
	       	e.printStackTrace();


		}
		
		return null;
	} // compute TeVHorizontalEmittance
	
	/**
	 * Same formula as the bunch-length variant, but with caller-supplied dpop per bunch, so no
	 * case-alias restriction and no dt filtering applies. A NaN in dpop gives NaN for that bunch,
	 * and only a negative or NaN size is skipped.
	 */
	public double [] computeTeVHorizontalEmittanceMDC_dpop
	  ( boolean isAtE11, double[] sigXs, double[] dpop ) {
			
		LatticeFunctions flyingWireLatticeFunctions = null;
		double dispE11,betaE11;
		try {
			if (isAtE11) {
				flyingWireLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
				20003, 1025, this);
			} else {
				flyingWireLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
				20004, 1025, this);
			}
			dispE11=flyingWireLatticeFunctions.getDispersion();
			betaE11=flyingWireLatticeFunctions.getBeta();
			
			final double cTerm1 = (6. / betaE11) * SpecialRelativity.gamma(getBeamEnergy(),
					 		   Constants.getProtonMass());
			final double cTerm2 = dispE11 * dispE11 * 1.0E6; //raise unit from m^2 to mm^2
			double[] bunchEmittanceValues = new double[Constants.getDefaultNumBunches()];
				
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				bunchEmittanceValues[nb] = Double.NaN;
				if ( sigXs[nb] >= 0. ) { 
					double sgValuesE11sq = sigXs[nb] * sigXs[nb];	
					bunchEmittanceValues[nb] = (sgValuesE11sq - dpop[nb]*dpop[nb]
					                               *cTerm2) *cTerm1;
					if (debug > 2) {
						printIt (" cData: nb, sgValuesE11, cTerm1, cTerm2, dpop, betaE11, dispE11, BeamEnergy, emittance "
								 +nb + ", " + sigXs[nb] + ", " + cTerm1 + ", " 
										    + cTerm2 + ", "  + dpop + ", " + betaE11 + ", " + dispE11  
											+ ", " + getBeamEnergy() + ", "+bunchEmittanceValues[nb]);  
									}
				}
				
			} // for loop over nb

			return bunchEmittanceValues;
		} catch (Exception e) {
			System.out.print("Exception in LatticeFunction generation: " + e.toString()+"\n");
	       	e.printStackTrace();


		}
		
		return null;
	} // computeTeVHorizontalEmittanceMDC_dpop
	
	/**
	 * Dispatches on plane code: 1025 horizontal (needs bunch lengths for dpop), 1026 vertical (no
	 * dispersion term). Any other code returns null. The isProton argument hides the field and
	 * chooses the lattice location.
	 */
	public double [] computeTeVEmittanceSLMDC(
			double [] sigDs, double [] sigTs, int direction, boolean isProton) {
	    if (direction==1025) {
			return computeTeVHorizontalEmittanceSLMDC(sigDs, sigTs, isProton);
		} else if (direction==1026) { 
			return computeTeVVerticalEmittanceSLMDC(sigDs, isProton); 
		} else {
			return null; 
		}		
	} // computeTeVEmittanceSLMDC
	
	
	/**
	 * Synchrotron-light version of the horizontal formula: lattice location 20014 for protons and
	 * 20015 otherwise, chosen by the argument rather than the state's own particle type.
	 */
	public double [] computeTeVHorizontalEmittanceSLMDC
	  ( double[] sigXs, double[] sigTs, boolean isProton ) {
		LatticeFunctions syncLightLatticeFunctions = null;
		double dispC11,betaC11;
		try {
			if (isProton) {
				syncLightLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
					20014, 1025, this);
			} else {
				syncLightLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
					20015, 1025, this);
			}
			if (debug > 2) printIt(" c11lf "+syncLightLatticeFunctions);
			dispC11 = syncLightLatticeFunctions.getDispersion();
			betaC11 = syncLightLatticeFunctions.getBeta();
			
			final double cTerm1 = (6. / betaC11) * SpecialRelativity.gamma(getBeamEnergy(),
					 		   Constants.getProtonMass());
			final double cTerm2 = dispC11 * dispC11 * 1.0E6; //raise unit from m^2 to mm^2;
			double[] bunchEmittanceValues = new double[Constants.getDefaultNumBunches()];
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				bunchEmittanceValues[nb] = Double.NaN;
				if (sigTs[nb] > 0. && sigXs[nb] >= 0.) {
					double sgValuesE11sq = sigXs[nb] * sigXs[nb];
     				double dpop;
					dpop=calculatedpop(sigTs[nb]);
					bunchEmittanceValues[nb] = (sgValuesE11sq - dpop*dpop*cTerm2) *cTerm1;
					if (debug > 2) {
						printIt ( " cData: nb, sgValuesC11, cTerm1, cTerm2, sbdpss, dpop, betaC11, dispC11, BeamEnergy, emittance "
						+ nb + ", " + sigXs[nb] + ", " + cTerm1 + ", " 
								    + cTerm2 + ", "  + sigTs[nb] + ", " + dpop + ", " 
									+ betaC11 + ", " + dispC11 + ", " 
									+ getBeamEnergy() + ", " + bunchEmittanceValues[nb]);  
					}
				}
			}
			return bunchEmittanceValues;
		} catch (Exception e) {
			System.out.print("Exception caugth in LatticeFunction creation: " + e.toString()+"\n");
	       	e.printStackTrace();
		}
		return null;
	} // compute TeVHorizontalEmittance

//for MDC
		
	public double [] computeTeVVerticalEmittanceMDC(final double[] sigYs  ) {
		try {
			LatticeFunctions flyingWireLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
				20003, 1026, this);
			double betaE11;
			betaE11 = flyingWireLatticeFunctions.getBeta();
			final double cTerm1 = (6. / betaE11) * SpecialRelativity.gamma(getBeamEnergy(),
					 Constants.getProtonMass());
			double[] bunchEmittanceValues = new double[Constants.getDefaultNumBunches()];
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				bunchEmittanceValues[nb] = Double.NaN;
				if (sigYs[nb] >= 0. ) {
					double sgValuesE11sq = sigYs[nb] * sigYs[nb];
					bunchEmittanceValues[nb] = sgValuesE11sq  *cTerm1;
					if (debug > 2) {
						printIt ( " cData: nb, sgValuesE11, cTerm1, betaE11, BeamEnergy "
							+ nb + ", " + sigYs[nb]  + ", " + cTerm1 + ", " 
									    + betaE11 + ", " + getBeamEnergy());  
					}
				}
			}
			return bunchEmittanceValues;
		} catch (Exception e) {
			System.out.print("Exception in LatticeFunction creation: " + e.toString());
			return null;
		}
	} // compute TeVVerticalEmittance

	/**
	 * Same vertical formula with synchrotron-light lattice values: 20014 for protons, 20015
	 * otherwise.
	 */
	public double [] computeTeVVerticalEmittanceSLMDC ( double[] sigYs, boolean isProton ) {  
		LatticeFunctions syncLightLatticeFunctions = null;
		double betaC11;
		try {
	        if (isProton) {
				syncLightLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
					20014, 1026, this);
			} else {
				syncLightLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(
					20015, 1026, this);
			}
			betaC11 = syncLightLatticeFunctions.getBeta();
			final double cTerm1 = (6. / betaC11) * SpecialRelativity.gamma(getBeamEnergy(),
					 		   Constants.getProtonMass());
			double[] bunchEmittanceValues = new double[Constants.getDefaultNumBunches()];
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				bunchEmittanceValues[nb] = Double.NaN;
				if (sigYs[nb] >= 0. ) {
					double sgValuesE11sq = sigYs[nb] * sigYs[nb];
					bunchEmittanceValues[nb] = sgValuesE11sq * cTerm1;
					if (debug > 2) {
						printIt ( " cData: nb, sgValuesC11, cTerm1, betaC11, BeamEnergy "
							+ nb + ", " + sigYs[nb] + ", "
									    + cTerm1 + ", " +  betaC11 + ", " + getBeamEnergy());  
					}
				}
			}
			return bunchEmittanceValues;
		} catch (Exception e) {
			System.out.print("Exception caught in Lattice Function creation: " + e.toString()+"\n");
	       	e.printStackTrace();
		}
		return null;
	} // compute TeVVerticalEmittance

	/**
	 * Derives dpop per bunch from the sizes at both flying-wire locations, then applies the E11
	 * formula. No inputs are filtered, so a bunch whose dpop2 is negative ends as NaN. Exceptions
	 * are swallowed silently and give null.
	 */
	public double [] computeTeVHorizontalEmittanceE11E17
	  ( final double[] sigXE11s, final double[] sigXE17s) {
			
		LatticeFunctions flyingWireLatticeFunctionsAtE11 = null;
		LatticeFunctions flyingWireLatticeFunctionsAtE17 = null;
		
		final int caseAlias = theCase.getCaseAlias();
		double dispE11,dispE17,betaE11,betaE17;
		try {
			flyingWireLatticeFunctionsAtE11 = LatticeFunctionFactory.getLatticeFunctions(
				20003, 1025, this);
			flyingWireLatticeFunctionsAtE17 = LatticeFunctionFactory.getLatticeFunctions(
				20004, 1025, this);
				
			dispE11=flyingWireLatticeFunctionsAtE11.getDispersion();
			betaE11=flyingWireLatticeFunctionsAtE11.getBeta();
			dispE17=flyingWireLatticeFunctionsAtE17.getDispersion();
			betaE17=flyingWireLatticeFunctionsAtE17.getBeta();
			
			final double cTerm1 = (6. / betaE11) * SpecialRelativity.gamma(getBeamEnergy(),
					 		   Constants.getProtonMass());
			final double cTerm2 = dispE11*dispE11 * 1.0E6; //raise unit from m^2 to mm^2
			double[] bunchEmittanceValues = new double[Constants.getDefaultNumBunches()];
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				
				double dpop = calculatedpop(sigXE11s[nb], dispE11, betaE11,
				            				  sigXE17s[nb], dispE17, betaE17);
				bunchEmittanceValues[nb] = (sigXE11s[nb] * sigXE11s[nb] 
				                                  - dpop*dpop*cTerm2) *cTerm1;
				if (debug > 2) {
					printIt ( "cData: nb, sgE11, cTerm1, cTerm2, dpop, betaE11, dispE11, betaE17, dispE17, emittance\n "
											    + nb + ", " + sigXE11s[nb] + ", " 
												+ cTerm1 + ", " + cTerm2 + ", "
												+ dpop + ", " + betaE11 + ", "
												+ dispE11 + ", " + betaE17 + ", "
												+ dispE17 + ", " + bunchEmittanceValues[nb]);  
				}									
			}
			return bunchEmittanceValues;
		} catch (Exception e) {

			return null;
		}
		
	} // compute TeVHorizontalEmittanceE11E17
	
	/**
	 * The array is allocated outside the try, so on an exception the caller gets it back partly
	 * filled, with unreached entries left at 0, rather than null. Negative sizes are not rejected,
	 * since squaring hides the sign.
	 */
	public double [] computeTeVVerticalEmittanceE11(final double[] sigYs){
	    
		LatticeFunctions flyingWireLatticeFunctionsAtE11 = null;
        double bunchEmittanceValues[] = new double[Constants.getDefaultNumBunches()];
		try {
			flyingWireLatticeFunctionsAtE11=
			 LatticeFunctionFactory.getLatticeFunctions(20003,	1026, this);
			double betaE11=0.0;
			
			betaE11=flyingWireLatticeFunctionsAtE11.getBeta();
			final double cTerm1 = (6. / betaE11) * SpecialRelativity.gamma(getBeamEnergy(),
					 		   Constants.getProtonMass());
			
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				bunchEmittanceValues[nb] = Double.NaN;
				double sgValuesE11sq = sigYs[nb] * sigYs[nb];
				bunchEmittanceValues[nb] = sgValuesE11sq  *cTerm1;
				if (debug > 2) {
					printIt ( " cData: nb, sgValuesE11, cTerm1, betaE11, BeamEnergy "
						+ nb + ", " + sigYs[nb]  + ", " + cTerm1 + ", " 
							    + betaE11 + ", " + getBeamEnergy());  
				}
			}
		} catch (Exception e) {
			System.out.print("Exception caught: "+ e.toString());
			e.printStackTrace();
		}
	    return bunchEmittanceValues;
	}//computeTeVVerticalEmittanceE11
	
	/**
	 * calculateLongEmitt is not guarded here, so its IllegalArgumentException for an unsupported
	 * accelerator or alias propagates to the caller instead of yielding null. NaN bunch lengths
	 * give NaN entries.
	 */
	public double [] computeTeVLongitudinalEmittance(final double[] sigT){

        double bunchEmittanceValues[] = new double[Constants.getDefaultNumBunches()];
				
		for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
			bunchEmittanceValues[nb] = Double.NaN;
			bunchEmittanceValues[nb] = calculateLongEmitt(sigT[nb]);
			if (debug > 2) {
				printIt (" cData: nb, sigT, longEmit, BeamEnergy " + nb + ", " 
										    + sigT[nb] + ", " + bunchEmittanceValues[nb]
										    + ", " + getBeamEnergy());
			}
		}
    return bunchEmittanceValues;
	}

	/*
	  Emittance is computed from the beam size squared by the formula
	  emittance = 6 * gamma / beta * (Beam Size^2 - dpop^2 * disp^2 * 1e6 / 1e8)
	  for each bunch with a positive dpop and a non-negative beam size.
	*/
	public double [] computeTeVTransverseEmittance
	  ( int aDetector, int anEmittanceType, double[] beamSize, double[] dpop) {			
		LatticeFunctions detLatticeFunctions = null;
		double disp,beta;
		try {
			detLatticeFunctions = LatticeFunctionFactory.getLatticeFunctions(aDetector, 
			                                  anEmittanceType,
											 this);
			if (debug > 2) {
				printIt (Detector.getName(aDetector) + " " + 
										Detector.getName(anEmittanceType) + " " +detLatticeFunctions);
			}

			disp = detLatticeFunctions.getDispersion();
			beta = detLatticeFunctions.getBeta();
            
			final double cTerm1 = (6. / beta) 
			                 * SpecialRelativity.gamma(getBeamEnergy(),Constants.getProtonMass());
			final double cTerm2 = (disp * disp) * 1.0E6; //raise unit from m^2 to mm^2
			double[] bunchEmittanceValues = new double[Constants.getDefaultNumBunches()];
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				bunchEmittanceValues[nb] = Double.NaN;
				if (dpop[nb] > 0. && beamSize[nb] >= 0.) {
					double beamSizeSq = beamSize[nb] * beamSize[nb];
					bunchEmittanceValues[nb] = (beamSizeSq - dpop[nb] * dpop[nb] * cTerm2 /1e8) * cTerm1;	
					if (debug > 2) {
						printIt (" cData: nb, detector, beamSize, cTerm1, cTerm2, dpop, beta, disp, BeamEnergy, emittance "
								+nb + ", " + Detector.getName(aDetector)+", "+beamSize[nb] + ", " + cTerm1 + ", " 
										    + cTerm2 + ", "  + dpop + ", " + beta + ", " + disp + ", " 
											+ getBeamEnergy() + ", " + bunchEmittanceValues[nb]);  
					}		
				}
			}
			return bunchEmittanceValues;
		} catch (Exception e) {
			System.out.print("Exception caught during Lattice Function creation: " + e.toString()+"\n");
	       	e.printStackTrace();
		}
		return null;
	
	} // computeTeVTransverseExmittance

	/*
	  Horizontal emittance computed from the E11 and E17 beam sizes,
	  calculated to match the front end data.
	*/
	public double [] computeTeVHorizontalEmittanceLikeFrontEnd
	  ( final double[] sigXE11s, final double[] sigXE17s) {			
        double[] emittance = new double[Constants.getDefaultNumBunches()];
		try {
			LatticeFunctions flyingWireLatticeFunctionsE11 = LatticeFunctionFactory.getLatticeFunctions(
							20003, 1025, this);
			LatticeFunctions flyingWireLatticeFunctionsE17 = LatticeFunctionFactory.getLatticeFunctions(
								20004, 1025, this);
			// Prints both lattice functions to standard output on every call, whatever the debug
			// level.
			System.out.println(flyingWireLatticeFunctionsE11);
			System.out.println(flyingWireLatticeFunctionsE17);
			double dispE11=flyingWireLatticeFunctionsE11.getDispersion();
			double dispE17=flyingWireLatticeFunctionsE17.getDispersion();
			double dispE11SQ = dispE11 * dispE11;
			double dispE17SQ = dispE17 * dispE17; 
			double betaE11=flyingWireLatticeFunctionsE11.getBeta();
			double betaE17=flyingWireLatticeFunctionsE17.getBeta();
            double scale = 6*SpecialRelativity.gamma(getBeamEnergy(),
        				   Constants.getProtonMass()) / (dispE17SQ*betaE11 - dispE11SQ*betaE17);
        	System.out.println("Other vals:"+dispE11+", "+dispE17+", "+scale);
        	for(int bn = 0; bn < Constants.getDefaultNumBunches(); bn++) {
        		emittance[bn] = (StrictMath.pow(sigXE11s[bn],2)*dispE17SQ
        		                 - StrictMath.pow(sigXE17s[bn],2)*dispE11SQ)
        					  *scale;
        	}
        } catch (Exception e) {
        	DebugPrint.print(Integer.MIN_VALUE, 
        					 (Object)this, 
					 "Exception: "+e.toString());
        }
		return emittance;
	} // computeTeVHorizontalEmittanceLikeFrontEnd

	/*
	  Calculated to match the front end data,
	  by computing dpop from the beam sizes squared, then taking the sqrt and multiplying by a factor.
	*/
	public double [] calculateDPoPLikeFrontEnd
	  ( final double[] sigXE11s, final double[] sigXE17s) {			
        double[] emittance = new double[Constants.getDefaultNumBunches()];
		try {
			LatticeFunctions flyingWireLatticeFunctionsE11 = LatticeFunctionFactory.getLatticeFunctions(
							20003, 1025, this);
			LatticeFunctions flyingWireLatticeFunctionsE17 = LatticeFunctionFactory.getLatticeFunctions(
								20004, 1025, this);
			double dispE11=flyingWireLatticeFunctionsE11.getDispersion();
			double dispE17=flyingWireLatticeFunctionsE17.getDispersion();
			double dispE11SQ = dispE11 * dispE11;
			double dispE17SQ = dispE17 * dispE17; 
			double betaE11=flyingWireLatticeFunctionsE11.getBeta();
			double betaE17=flyingWireLatticeFunctionsE17.getBeta();
            double scale = ((dispE17SQ*betaE11 - dispE11SQ*betaE17));
        	for(int bn = 0; bn < Constants.getDefaultNumBunches(); bn++) {
				double arg = (Math.pow(sigXE17s[bn],2)*betaE11 - Math.pow(sigXE11s[bn],2)*betaE17) / scale;
				// A non-positive arg is returned as 10*arg instead of a root, so a zero or
				// negative result marks a bunch whose sizes gave no real dpop. On exception
				// entries stay 0.
				if (arg > 0) {
        			emittance[bn] = 10 * Math.sqrt(arg);
				} else {
					emittance[bn] = 10 * arg;
				}
        	}
        } catch (Exception e) {
        	DebugPrint.print(Integer.MIN_VALUE, 
        					 (Object)this, 
					 "Exception: "+e.toString());
        }
		return emittance;
	} // calculateDPoPLikeFrontEnd

	/**
	 * Per-instance buffers reused on every call: each call overwrites and returns the same array,
	 * so a result kept from an earlier call changes on the next one.
	 */
	private double[] emit1 = new double[Constants.getDefaultNumBunches()];
	private double[] emit2 = new double[Constants.getDefaultNumBunches()];
	/*
	 * Computes the first coupled emittance (eigenemittance) for each bunch
	 * from the horizontal and vertical bunch sizes and the dpops.
	 * @return the computed eigenemittances for the TeV bunches, or null if
	 * the lattice functions could not be obtained.
	 */
	public double[] calculateTeVCoupledEmit1E11(double[] sigX, double[] sigY, double[] dpop){
		try {
			LatticeFunctions latFunc = LatticeFunctionFactory.getLatticeFunctions(
				20003, 1025, theCase, 30011, theStore);
			double a=latFunc.getBeta1H();
			double b=latFunc.getBeta2H();
			double d=latFunc.getBeta1V();
			double e=latFunc.getBeta2V();
			double dispX=latFunc.getDispersionH();
			double dispY=latFunc.getDispersionV();

			double c,f,denom;
			for(int bn=0;bn<Constants.getDefaultNumBunches();bn++){
				// The H and V dispersions multiply dpop^2 as returned by the lattice functions,
				// without squaring or a unit factor.
				c=Math.pow(sigX[bn],2)-(dispX*Math.pow(dpop[bn],2));
				f=Math.pow(sigY[bn],2)-(dispY*Math.pow(dpop[bn],2));
				denom=((a*e)-(b*d));
				// A singular lattice matrix gives NaN for the bunch instead of a division by zero.
				if(denom!=0){
					emit1[bn]=((e*c-b*f)/denom);
				} else {
					emit1[bn] = Double.NaN;
				}

			}
		} catch (Exception e) {
			return null;
		}
		return emit1;
	}

	/*
	 * Computes the second coupled emittance (eigenemittance) for each bunch
	 * from the horizontal and vertical bunch sizes and the dpops.
	 * @return the computed eigenemittances for the TeV bunches, or null if
	 * the lattice functions could not be obtained.
	 */
	public double[] calculateTeVCoupledEmit2E11(double[] sigX, double[] sigY, double[] dpop){
		try {
			LatticeFunctions latFunc = LatticeFunctionFactory.getLatticeFunctions(
				20003, 1025, theCase, 30011, theStore);
			double a=latFunc.getBeta1H();
			double b=latFunc.getBeta2H();
			double d=latFunc.getBeta1V();
			double e=latFunc.getBeta2V();
			double dispX=latFunc.getDispersionH();
			double dispY=latFunc.getDispersionV();

			double c,f,denom;
			for(int bn=0;bn<Constants.getDefaultNumBunches();bn++){
				c=Math.pow(sigX[bn],2)-(dispX*Math.pow(dpop[bn],2));
				f=Math.pow(sigY[bn],2)-(dispY*Math.pow(dpop[bn],2));
				denom=((a*e)-(b*d));
				if(denom!=0){
					emit2[bn]=((-d*c+a*f)/denom);
				} else {
					emit2[bn] = Double.NaN;
				}

			}
		} catch (Exception e) {
			return null;
		}
		return emit2;
	}

	/**
	 * Tabulated lattice values, only for accelerator 30011, keyed on case alias, detector and
	 * plane. Any unlisted combination, such as vertical at 20004 or alias 16, throws
	 * IllegalArgumentException.
	 */
	public LatticeFunctions deriveLatticeFunctions (int aDetector, int anEmittanceType) {
		if (debug > 2) {
			printIt (" deriveLatticeFunctions called " + 
									Detector.getName(aDetector) + ", " + Detector.getName(anEmittanceType));
		}
		LatticeFunctions latticeFunctions = null;
		if (theAccelerator == 30011) {
			int caseAlias = theCase.getCaseAlias();
			if (caseAlias >= 4 && caseAlias <= 10) {
				if (aDetector == 20003) {
					if (anEmittanceType == 1025) {
					    latticeFunctions = new LatticeFunctions (83.5, 2.83);
					} else if (anEmittanceType == 1026) {
						latticeFunctions = new LatticeFunctions (84.5, -0.09);
					}
				} else if (aDetector == 20004) {	
					if (anEmittanceType == 1025) {
                        latticeFunctions = new LatticeFunctions (62.5, 4.58);
					}
				} else if (aDetector == 20014) {
					if (anEmittanceType == 1025) {
						latticeFunctions = new LatticeFunctions (49.614, 1.93);
					} else if (anEmittanceType == 1026) {
					    latticeFunctions = new LatticeFunctions (108.202, -.243);
					}
				} else if (aDetector == 20015) {  
					if (anEmittanceType == 1025) {
						latticeFunctions = new LatticeFunctions (31.921, 1.477);
					} else if (anEmittanceType == 1026) {
					    latticeFunctions = new LatticeFunctions (100.878, -.256);
					}
				}
			} else if (caseAlias >= 11 && caseAlias <= 15) {

				// Aliases 11 to 15 at locations 20003 and 20004 depend on the store: numbers from
				// 3080 up to but not including 3487 use the first constants. Every other number,
				// including -1 when the state has no store, uses the second.
				int COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080=3080;
				int COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487=3487;
				if (aDetector == 20003) {
					if (anEmittanceType == 1025) {
						if(theIntStore >= COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 &&
								theIntStore < COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487 ){ 
							latticeFunctions = new LatticeFunctions (62.892, 2.3669);
						} else {
							latticeFunctions = new LatticeFunctions (80.161, 2.03);
						}
					} else if (anEmittanceType == 1026) {
						if(theIntStore >= COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 &&
								theIntStore < COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487){
							 
							latticeFunctions = new LatticeFunctions (97.715, 0.058691);
							} else {
							latticeFunctions = new LatticeFunctions (80.804, .039);
						}
					}
				} else if (aDetector == 20004) {
					if (anEmittanceType == 1025) {
						if(theIntStore >= COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 &&
								theIntStore < COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487){
							 
							latticeFunctions = new LatticeFunctions (67.31, 5.28612);
								} else {
							latticeFunctions = new LatticeFunctions (68.157, 5.278);
						}
					}
				} else if (aDetector == 20014) {
					if (anEmittanceType == 1025) {
						latticeFunctions = new LatticeFunctions (50.005, 1.517);
					} else if (anEmittanceType == 1026) {
						latticeFunctions = new LatticeFunctions (107.862, -.082);
					}
				} else if (aDetector == 20015) {  
					if (anEmittanceType == 1025) {
						latticeFunctions = new LatticeFunctions (34.04, 1.182);
					} else if (anEmittanceType == 1026) {
						latticeFunctions = new LatticeFunctions (101.648, -.045);
					}
				}
			}
		}
		
		if (latticeFunctions == null){
			IllegalArgumentException e = new IllegalArgumentException(
				"No LatticeFunctions defined for " + this + " and " + 
				Detector.getName (aDetector) + ", yet.");
			throw e;
		}
		if (debug > 2) {
			printIt (" lf " + latticeFunctions);
		}
		return latticeFunctions;
	} 
	
	/**
	 * Every bunch gets the same SBDCorrFactor from a TeVBunchIntensities built for the store
	 * number parsed from the store name. A non-numeric name throws NumberFormatException.
	 */
	public static OSDAVariable36BunchData generateIntensityCorrection (Store aStore) {
		
		OSDAVariable36BunchData bunchIntensityCorrection = new OSDAVariable36BunchData ();
		
		bunchIntensityCorrection.setOSDAVariableName(T_SBDCOR);

		TeVBunchIntensities tbi =
		    new TeVBunchIntensities (Integer.parseInt (aStore.getName ()));

		double[] bunchIntensityCorrectionValues = new double[Constants.getDefaultNumBunches()];

		for(int nBunch=0; nBunch<Constants.getDefaultNumBunches();nBunch++){	
			bunchIntensityCorrectionValues[nBunch] = tbi.SBDCorrFactor;
		}
		bunchIntensityCorrection.setBunchDataValues(bunchIntensityCorrectionValues);
		
		return bunchIntensityCorrection;
	}
	
	/**
	 * The effective emittance per bunch is sqrt((ePH+eAH)*(ePV+eAV)). Proton arrays are indexed by
	 * bunch, and antiproton arrays by the paired index from getPBarBunchNumber. With all four at
	 * 20: sqrt(40*40) = 40. Any value outside [0, 75] marks the bunch NEGATIVE_INFINITY.
	 * bunchLuminosities supplies only the date.
	 */
	public static EmittanceData generateEffectiveEmittances(int nsn,
		 double[] protonHorizontalBunchEmittancesValues,
		 double[] protonVerticalBunchEmittancesValues, 
		 double[] antiprotonHorizontalBunchEmittancesValues,
		 double[] antiprotonVerticalBunchEmittancesValues,
		 OSDAVariable36BunchData bunchLuminosities,
		 boolean atCDF) {
		 	
		EmittanceData bunchEffectiveEmittance = new EmittanceData();
		bunchEffectiveEmittance.setOSDAVariableName("B0EFFEM");
		// Overwrites the name just set, so exactly one of the two names remains depending on
		// atCDF.
		if(!atCDF){
			bunchEffectiveEmittance.setOSDAVariableName("D0EFFEM");
		}
		bunchEffectiveEmittance.setSetNumber(nsn);
		bunchEffectiveEmittance.setDate(bunchLuminosities.getDate());
	 	double[] computedEffectiveEmittanceValues = new double[Constants.getDefaultNumBunches()];
	 	for (int nBunch = 0; nBunch < Constants.getDefaultNumBunches(); nBunch++) {
			// protons
			double ePH = protonHorizontalBunchEmittancesValues[nBunch];
			if ( ePH < MIN_VALID_EMITTANCE) { // negative emittance value indicates missing data
				computedEffectiveEmittanceValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			}
			if (ePH > MAX_VALID_EMITTANCE) {
				computedEffectiveEmittanceValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			} 
			double ePV = protonVerticalBunchEmittancesValues[nBunch];
			if ( ePV < MIN_VALID_EMITTANCE) { // negative emittance value indicates missing data
				computedEffectiveEmittanceValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			}
			if (ePV > MAX_VALID_EMITTANCE) {
				computedEffectiveEmittanceValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			} 
			// antiprotons
			int nBunchA = OSDAVariable36BunchData.getPBarBunchNumber(atCDF, nBunch);
			double eAH = antiprotonHorizontalBunchEmittancesValues[nBunchA];
			if ( eAH < MIN_VALID_EMITTANCE) { // negative emittance value indicates missing data
				computedEffectiveEmittanceValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			}
			if (eAH > MAX_VALID_EMITTANCE) {
				computedEffectiveEmittanceValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			} 
			double eAV = antiprotonVerticalBunchEmittancesValues[nBunchA];
			if ( eAV < MIN_VALID_EMITTANCE) { // negative emittance value indicates missing data
				computedEffectiveEmittanceValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			}
			if (eAV > MAX_VALID_EMITTANCE) {
				computedEffectiveEmittanceValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			} 
			
			computedEffectiveEmittanceValues[nBunch] = StrictMath.sqrt((ePH+eAH)*(ePV+eAV));
		}
		bunchEffectiveEmittance.setBunchDataValues(computedEffectiveEmittanceValues);
		return bunchEffectiveEmittance;
	}

	/**
	 * Solves the luminosity formula of generateComputedLuminosities for the effective emittance,
	 * using measured luminosity in place of the emittance term. Nothing is range-checked, so a
	 * zero luminosity gives infinity and a NaN input gives NaN.
	 */
	public static EmittanceData generateComputedEffectiveEmittances(int nsn,
		 double[] numberOfProtonsValues, 
		 double[] numberOfAntiProtonsValues,
		 double[] HourGlassFactorValues,
		 OSDAVariable36BunchData bunchLuminosities,
		 boolean atCDF) {

		double[] bunchLuminosityValues = bunchLuminosities.getBunchDataValues();
		EmittanceData bunchEffectiveEmittance = new EmittanceData();
		double[] computedEffectiveEmittanceValues = new double[Constants.getDefaultNumBunches()];

		bunchEffectiveEmittance.setOSDAVariableName("B0EFFEM_CALC");
		if(!atCDF){
			bunchEffectiveEmittance.setOSDAVariableName("D0EFFEM_CALC");
		}
		bunchEffectiveEmittance.setSetNumber(nsn);
		bunchEffectiveEmittance.setDate(bunchLuminosities.getDate());
		for (int nBunch = 0; nBunch < Constants.getDefaultNumBunches(); ++nBunch) {
			int nBunchA = OSDAVariable36BunchData.getPBarBunchNumber(atCDF, nBunch);
			double NP = numberOfProtonsValues[nBunch];
			double NA = numberOfAntiProtonsValues[nBunchA];
			double effEm = 1.e-8*Constants.getDefaultTevatronF0()
				* NP * NA * 3.* Constants.getDefaultTevatronBetaGamma();
			effEm *= HourGlassFactorValues[nBunch];
			effEm /= Math.PI*Constants.getDefaultBetaStar(atCDF);
			effEm /= bunchLuminosityValues[nBunch];
			computedEffectiveEmittanceValues[nBunch] = effEm; 
		}
		bunchEffectiveEmittance.setBunchDataValues(computedEffectiveEmittanceValues);
		return bunchEffectiveEmittance;
	}

	/**
	 * Returns (1 + 1.32*(s/beta*)^2)^(-1/3) with s = 29.98 * bunchLength. When s/beta* = 1:
	 * 2.32^(-1/3) is about 0.755. Zero length returns 1; a negative length returns -infinity. NaN
	 * fails the sign test and comes back as NaN.
	 */
	public static double hourGlassFact ( double bunchLength, boolean atCDF) {

		if ( bunchLength < 0.) {
			return Double.NEGATIVE_INFINITY;
		}
		double sigOBeta = bunchLength*29.98;
		sigOBeta/=Constants.getDefaultBetaStar(atCDF);
		double fact = Math.pow(1.+1.32*sigOBeta*sigOBeta,-1.0/3.0); 
		return fact; 

	} // hourGlassFact 

	/**
	 * Combines each proton bunch length with its paired antiproton length as an rms,
	 * sqrt((p^2+a^2)/2); lengths 1 and 7 give sqrt(25) = 5. The result of sqrt is never negative,
	 * so only NaN, never the negative branch of hourGlassFact, can come through.
	 */
	public static OSDAVariable36BunchData computeHourGlassFactors(int nsn,
		 OSDAVariable36BunchData SBDProtonBunchLengths,
		 OSDAVariable36BunchData SBDAntiProtonBunchLengths,
		 boolean atCDF) {

		double[] SBDProtonBunchLengthsValues = SBDProtonBunchLengths.getBunchDataValues();
		double[] SBDAntiProtonBunchLengthsValues = SBDAntiProtonBunchLengths.getBunchDataValues();
		OSDAVariable36BunchData hourGlassFactors = new OSDAVariable36BunchData();
		if(atCDF){
			hourGlassFactors.setOSDAVariableName("C:B0HOUR_GLAS");
		}else{
			hourGlassFactors.setOSDAVariableName("C:D0HOUR_GLAS");
		}
		hourGlassFactors.setSetNumber(nsn);
		hourGlassFactors.setDate(SBDProtonBunchLengths.getDate());
		double[] hourGlassFactorsValues = new double[Constants.getDefaultNumBunches()];
		for (int nBunch = 0; nBunch < Constants.getDefaultNumBunches(); nBunch++) {
			int nBunchA = OSDAVariable36BunchData.getPBarBunchNumber(atCDF, nBunch);
			double bunchLength = StrictMath.sqrt( 
				(SBDProtonBunchLengthsValues[nBunch]*SBDProtonBunchLengthsValues[nBunch]
					+SBDAntiProtonBunchLengthsValues[nBunchA]*SBDAntiProtonBunchLengthsValues[nBunchA])/2.);
			hourGlassFactorsValues[nBunch] = hourGlassFact(bunchLength, atCDF);
		}
		hourGlassFactors.setBunchDataValues(hourGlassFactorsValues);
		return hourGlassFactors;
	}

	/**
	 * Reorders antiproton values so that index nBunch holds the antiproton bunch paired with
	 * proton bunch nBunch, the same pairing the luminosity and emittance generators use
	 * internally.
	 */
	public static OSDAVariable36BunchData generateShiftedAntiProtonBunches(int nsn,
		 OSDAVariable36BunchData antiProtonBunchVariable, boolean atCDF) {
		 	
		double[] antiProtonBunchVariableValues = antiProtonBunchVariable.getBunchDataValues();
		OSDAVariable36BunchData shiftedAntiProtonBunchVariable = new OSDAVariable36BunchData();
		if(atCDF){
			shiftedAntiProtonBunchVariable.setOSDAVariableName("C:SBDAWS_B0");
		}else{
			shiftedAntiProtonBunchVariable.setOSDAVariableName("C:SBDAWS_D0");
		}
		shiftedAntiProtonBunchVariable.setSetNumber(nsn);
		shiftedAntiProtonBunchVariable.setDate(antiProtonBunchVariable.getDate());
		double[] shiftedAntiProtonBunchVariableValues = new double[Constants.getDefaultNumBunches()];
		for (int nBunch = 0; nBunch < Constants.getDefaultNumBunches(); ++nBunch) {
			int nBunchA = OSDAVariable36BunchData.getPBarBunchNumber(atCDF, nBunch);
			shiftedAntiProtonBunchVariableValues[nBunch] = antiProtonBunchVariableValues[nBunchA]; 
		}
		shiftedAntiProtonBunchVariable.setBunchDataValues(shiftedAntiProtonBunchVariableValues);
		return shiftedAntiProtonBunchVariable;
	}

	/**
	 * Luminosity per bunch pair = 1e-8*F0*NP*NA*3*betaGamma*H / (pi*beta*) /
	 * sqrt((ePH+eAH)*(ePV+eAV)). Bunches whose emittances fall outside [0, 75] become
	 * NEGATIVE_INFINITY and are not counted. The output name is the input variable's name with
	 * "_CALC" appended.
	 */
	public static OSDAVariable36BunchData generateComputedLuminosities(int nsn,
		 double[] numberOfProtonsValues, 
		 double[] numberOfAntiProtonsValues,
		 double[] HourGlassFactorValues,
		 double[] protonHorizontalBunchEmittancesValues,
		 double[] protonVerticalBunchEmittancesValues, 
		 double[] antiprotonHorizontalBunchEmittancesValues,
		 double[] antiprotonVerticalBunchEmittancesValues,
		 OSDAVariable36BunchData bunchLuminosities,
		 boolean atCDF) {
		 	
		OSDAVariable36BunchData bunchLuminosity = new OSDAVariable36BunchData();
		bunchLuminosity.setOSDAVariableName(bunchLuminosities.getOSDAVariableName()+"_CALC");
		bunchLuminosity.setSetNumber(nsn);
		bunchLuminosity.setDate(bunchLuminosities.getDate());
	 	double[] computedBunchLuminosityValues = new double[Constants.getDefaultNumBunches()];
	 	// Count of pairs that passed validation; it is only printed at debug levels above 1.
	 	int numberOfGoodBunches = 0;
	 	for (int nBunch = 0; nBunch < Constants.getDefaultNumBunches(); nBunch++) {
	 		if(debug > 1) printIt("Computing CDF "+atCDF+" luminosities. Bunch: "+nBunch);
			// protons
			double ePH = protonHorizontalBunchEmittancesValues[nBunch];
			if ( ePH < MIN_VALID_EMITTANCE) { // negative emittance value indicates missing data
				if(debug > 2) printIt("ePH outside range "+ePH);
				computedBunchLuminosityValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			}
			if (ePH > MAX_VALID_EMITTANCE) {
				if(debug > 2) printIt("ePH outside range "+ePH);
				computedBunchLuminosityValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			} 
			double ePV = protonVerticalBunchEmittancesValues[nBunch];
			if ( ePV < MIN_VALID_EMITTANCE) { // negative emittance value indicates missing data
				if(debug > 2) printIt("ePV outside range "+ePV);
				computedBunchLuminosityValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			}
			if (ePV > MAX_VALID_EMITTANCE) {
				if(debug > 2) printIt("ePV outside range "+ePV);
				computedBunchLuminosityValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			} 
			// antiprotons
			int nBunchA = OSDAVariable36BunchData.getPBarBunchNumber(atCDF, nBunch);
			double eAH = antiprotonHorizontalBunchEmittancesValues[nBunchA];
			if ( eAH < MIN_VALID_EMITTANCE) { // negative emittance value indicates missing data
				if(debug > 2) printIt("eAH outside range "+eAH+ "for bunch "+nBunchA);
				computedBunchLuminosityValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			}
			if (eAH > MAX_VALID_EMITTANCE) {
				if(debug > 2) printIt("eAH outside range "+eAH+ "for bunch "+nBunchA);
				computedBunchLuminosityValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			} 
			double eAV = antiprotonVerticalBunchEmittancesValues[nBunchA];
			if ( eAV < MIN_VALID_EMITTANCE) { // negative emittance value indicates missing data
				if(debug > 2) printIt("eAV outside range "+ eAV+"for bunch "+nBunchA);
				computedBunchLuminosityValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			}
			if (eAV > MAX_VALID_EMITTANCE) {
				if(debug > 2) printIt("eAV outside range "+ eAV+"for bunch "+nBunchA);
				computedBunchLuminosityValues[nBunch] = Double.NEGATIVE_INFINITY;			
				continue;
			} 
			
			double NP = numberOfProtonsValues[nBunch];
			double NA = numberOfAntiProtonsValues[nBunchA];
			double lum = 1.e-8*Constants.getDefaultTevatronF0()
				* NP * NA * 3.* Constants.getDefaultTevatronBetaGamma();
			lum *= HourGlassFactorValues[nBunch];
			lum /= Math.PI*Constants.getDefaultBetaStar(atCDF);
			// Emittances of exactly 0 pass validation, so if all four are 0 this divides by zero
			// and gives infinity for the bunch.
			lum /= StrictMath.sqrt((ePH+eAH)*(ePV+eAV));
			computedBunchLuminosityValues[nBunch] = lum; 
			if(debug > 1) printIt("bunch pair luminosity "+nBunch+" "+nBunchA+" "+lum);
			numberOfGoodBunches++;
		}
		if(debug > 1) printIt("number of good bunch pair luminosities "+numberOfGoodBunches 
										  +" cdf? "+atCDF);
		bunchLuminosity.setBunchDataValues(computedBunchLuminosityValues);
		return bunchLuminosity;
	}
	
	protected static void printIt (String out) {
		System.out.println ("From AccelerationState: " + out);
	}

	/**
     * Get the store of this state.
     * @return The store.
     */
    public Store getStore () {
        return this.theStore;
    }

    /**
     * Reads the number from the Store object instead of theIntStore, so a state built without a
     * store throws NullPointerException here.
     */
    public int getIntStore () {
        return this.theStore.getNumber ();
    }

    /**
     * Neither re-resolves the accelerator nor recomputes the beam energy; only deriveDetector
     * resolves again, and only for 0 or 30006.
     */
    public void setAccelerator (int a) {
        this.theAccelerator = a;
    }

    public void setCase (Case c) {
        this.theCase = c;
    }

    /**
     * theIntStore is not updated, so deriveLatticeFunctions keeps choosing values by the store
     * number taken at construction.
     */
    public void setStore (Store s) {
        this.theStore = s;
    }
        
  /**
   * Sample antiproton... rather, sample per-bunch transverse sizes for 36 bunches, read only by
   * main.
   */
  private static final double[] sigmas = {0.5070049166679382, 0.5072151124477386, 0.5181802809238434, 0.5541702508926392
, 0.4494151473045349, 0.44848209619522095, 0.4650646299123764,
 0.4524145871400833, 0.4545859098434448, 0.4498695433139801, 
0.4564024657011032, 0.4597109854221344, 0.5101388394832611, 0.5026430636644363, 
0.5020725727081299, 0.5223461389541626, 0.517722874879837, 0.49590571224689484, 0.4876198470592499, 
0.49233004450798035, 0.4495708495378494, 0.45218947529792786, 0.45850954949855804, 0.44696788489818573, 0.40600618720054626, 0.4093877524137497, 0.411160945892334, 0.40375079214572906, 0.4602922648191452, 0.4547044038772583, 0.46219193935394287, 0.45673082768917084, 0.49439847469329834, 0.47330594062805176, 0.466696560382843,0.4900904893875122};

  /**
   * Sample per-bunch lengths for 36 bunches, paired index by index with sigmas in main.
   */
  private static final double[] dts = {1.5847243070602417, 1.5824964046478271, 1.6159138679504395,
 1.511771559715271, 1.4114603996276855, 1.4322251081466675, 1.4548616409301758
, 1.4145315885543823, 1.4014993906021118, 1.4257146120071411, 1.4476360082626343,
 1.4131479263305664, 1.5711332559585571, 1.5703001022338867, 1.6118298768997192
, 1.5429998636245728, 1.5730196237564087, 1.5664221048355103, 1.606750249862671, 
1.5410152673721313, 1.447748064994812, 1.4575613737106323, 1.4585567712783813, 
1.4010347127914429, 1.4567316770553589, 1.4182727336883545, 1.416961669921875, 
1.3420482873916626, 1.4282195568084717, 1.4160621166229248, 1.4499560594558716, 1.4203546047210693,
 1.6218385696411133, 1.6109318733215332, 1.632886290550232,1.5062246322631836};

	/**
	 * argv[0] is parsed as the case alias. The accelerator is given as 30011, so
	 * resolveAccelerator returns without changing it, and the store is null, so theIntStore is -1.
	 */
	public static final void main (String [] argv) {
		Case aCase = new Case ("ColliderShot", Integer.parseInt (argv [0]));
		Store aStore = null;
		int plane = 1025;
		AccelerationState ac = new AccelerationState (aStore, aCase, 30011, true);
		// Written after construction, so it replaces the energy from Constants in every gamma that
		// follows.
		ac.theBeamEnergy = 980.0;
		// Smoothing is off, so the dts are used as given. The call throws NullPointerException in
		// the loop below if the lattice or dpop step fails and null is returned.
		double[] answer = ac.computeTeVHorizontalEmittanceMDC (true, sigmas, dts, false);
		double sum = 0.0;
		for (int i = 0; i < 36; ++i) {
			sum += answer[i];
			System.out.println (""+i+": "+answer[i]);
		}
		// A NaN in any bunch makes the average NaN, because the sum includes every entry.
		System.out.println ("Average: "+sum/36);
	}

} // end of class AccelerationState
