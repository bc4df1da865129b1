package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osdaphysics.TeVBunchIntensities;

import java.text.DecimalFormat;
import java.util.Date;

public class TevatronCalculations extends Tevatron {
	
	protected static Debug _debug = new Debug(0);
	private static final String T_SBDCOR = "T:SBDCOR" ;
	
	// range of meaningful emittance values
	private static final double MIN_VALID_EMITTANCE = 0.0;
	private static final double MAX_VALID_EMITTANCE = 75.0;  // in pi mm mrad
  
	private LatticeFunctionFactory myLFF = null;
	
	private static int deprecateCount = 0;
	
  /*
   * Flying wire detectors (horizontal values include dispersion)
   */
  static final Detector detectorE11H  = new Detector( 20003, 1025);
  static final Detector detectorE17H  = new Detector( 20004, 1025);
  static final Detector detectorE11V  = new Detector( 20003, 1026);

  /*
  	values for detectors at the synchrotron light monitors
   */
  static final Detector detectorSLProtonV  = new Detector(20014, 1026);
  static final Detector detectorSLPbarV    = new Detector(20015, 1026);
  static final Detector detectorSLProtonH  = new Detector(20014, 1025);
  static final Detector detectorSLPbarH    = new Detector(20015, 1025);

  protected static final DecimalFormat fmt  = new DecimalFormat("####0.###");
  protected static final DecimalFormat fmtE = new DecimalFormat("0.####E0");
	
/**
 * Argument-less constructor.
 * @deprecated
 */
  public TevatronCalculations(){
  	// Deprecated defaults: case ColliderShot 15, no store and no lattice factory. The compute
  	// methods dereference the factory, so it must first be set with setLaticeFactory.
  	super(new Case("ColliderShot", 15), (Store)null, new Particle(2));
  	usingDeprecated("argument-less constructor");
  }
  public TevatronCalculations(Case aCase, Particle aParticle ){
	 super(aCase, (Store)null, aParticle );
	 // No lattice factory is set by this constructor either.
	 usingDeprecated("case, particle constructor");
  }

  /**
   *  Constructs a TevatronCalculation object for a particular case,
   *  store and particle.
   */
  
  public TevatronCalculations(Store aStore, Case aCase, Particle aParticle ) {
  	super(aCase, aStore, aParticle);
      // _debug is static, so each construction makes the newest instance its owner for all
      // instances.
      _debug.setOwner(this);
      myLFF = new LatticeFunctionFactory(aStore, getAccelerator(), getCase());
  }
  
  
  /**
   *  Constructs a TevatronCalculation object for a particular case,
   *  store and particle.
   */
  public TevatronCalculations(AcceleratorState aState ) {
      // This constructor leaves the lattice factory null.
      super(aState.getCase(), aState.getStore(), aState.getParticle(), aState.getSet());
      _debug.setOwner(this);
  }
  
  
  // requires the lattice functions to work with
  public TevatronCalculations(Case aCase, Particle aParticle, LatticeFunctionFactory lff) {
      super(aCase, (Store)null, aParticle);
      myLFF = lff;
  }
  
  /**
   *  Constructs a TevatronCalculation object for a particular case,
   *  store and particle.
   */
  public TevatronCalculations(Store aStore, Case aCase, Particle aParticle, LatticeFunctionFactory lff) {
  	super(aCase, aStore, aParticle);
      _debug.setOwner(this);
      myLFF = lff;
  }
  
  /**
   *  Constructs a TevatronCalculation object for a particular case,
   *  store and particle.
   */
  public TevatronCalculations(AcceleratorState aState, LatticeFunctionFactory lff ) {
      super(aState.getCase(), aState.getStore(), aState.getParticle(), aState.getSet());
      _debug.setOwner(this);
      myLFF = lff;
  }

  
  /**
   * Replaces the factory used by every compute method on this instance.
   */
  public void setLaticeFactory(LatticeFunctionFactory lff) {
	  myLFF = lff;
  }
  
  public LatticeFunctionFactory getLatticeFactory() {
      return myLFF;
  }
  
  /**
   *	Returns a string indicating the particle and the
   *  base accelerator class.
   */
  @Override
public String toString(){
      return "Tevatron: " + super.toString() + " for " + getParticle().toString();
  }

  @Override
  public String toStringXML(){
	  usingDeprecated("toStringXML");
	  return "<tevcalcs>" + super.toStringXML() + getParticle().toStringXML();
  }

  /** 
   * Returns the names of type of detector, used in debugging and
   * exception messages.
   * @param dt the detector type.
   * @return An abbreviated name of the detector type.
   * 
   * @see Detector.getName(int)
   */
  public static String getDetectorName(int dt) {
	return Detector.getName(dt);
  }

  /** 
   * Returns the names of type of detector, used in debugging and
   * exception messages.
   * @param et the detector type.
   * @return An abbreviated name of the detector type.
   */
  public static String getEmittanceName(int et) {
	  usingDeprecated("getEmittanceName: use Detector.getName()");
	  return Detector.getName(et);
}

  public double calculatedpop( double dt) {
  	usingDeprecated("calculatedpop()");
    // NaN dt throws here, whereas calculateLongEmitt returns NaN for it. Callers must filter NaN
    // before calling.
    if( Double.isNaN( dt ) ){
    	IllegalArgumentException e = new IllegalArgumentException(" can not calculate dpop from dt " + dt);
        throw e;
    }
    int caseAlias = getCase().getCaseAlias();
    double dpop = Double.NaN;

    // Only case aliases 4..8 and 10..15 have coefficients. Any other alias leaves NaN and throws
    // below.
    if( caseAlias >= 4 && caseAlias <= 8 ){
    	// A cubic in dt in Horner form. For dt = 1 it gives 32.657 - 3.5269 + 0.13114 = 29.26124
    	// before scaling.
    	dpop = dt*(32.657 + dt*(-3.5269 + dt*(0.13114)) );
    } else if( caseAlias >= 10 && caseAlias <= 15 ){
      dpop = dt*(83.293 + dt*(-10.562 + dt*(0.8023)));
    }
    
    if (Double.isNaN(dpop)) {
    	IllegalArgumentException e = new IllegalArgumentException("No dpop parameters defined for this Case yet: " +
    			getCase().name + ", alias " + caseAlias + " dt " + dt);
        throw e;
    }
    // now the first determination of dpop is in units of seconds per 2 MHz.
    // divide by pop_0 to make it into a relative quantity
    dpop /= (getMomentum()*1000) ;
    return dpop;
  }

  public static double calculatedpop( double sigmaE11, double dispE11, double betaE11, double sigmaE17, double dispE17, double betaE17 ) { 
    // dphase = dpop * dispE11
    // dphase = dpop * dispE17 + dphiE11 - dphiE17
    // dphiE11 = stddev11 / sqrt( beta_E11 )
    // dphiE17 = stddev17 / sqrt( beta_E17 )
    double dpop2 = (sigmaE11*sigmaE11*betaE17 - sigmaE17*sigmaE17*betaE11)/(dispE11*dispE11*betaE17 - dispE17*dispE17*betaE11);
    
    // we can get negative results if we do not have precisely compatible input numbers (without long
    // series of multiplications as above).  If it is negative then just send back NaN.
    double dpop = Double.NaN;
    // Written as !(x < 0) so a zero result still gives 0 and a NaN stays NaN. A zero divisor gives
    // NaN or an infinity: +infinity comes back as infinity, and -infinity is negative and returns
    // NaN.
    if( !(dpop2 < 0.0) ){
	dpop =  Math.sqrt(dpop2)/1000;
    }
    
    return dpop;
  }

  public double calculateLongEmitt( double dt ) {
		usingDeprecated("calculateLongEmitt");
  	// NaN input yields NaN, but an unsupported case alias still throws below.
  	if( Double.isNaN(dt) ){
  	    return Double.NaN;
  	  }
  	 
  	  int caseAlias = getCase().getCaseAlias();
  	  double lEmitt = Double.NaN;
    
    if ((caseAlias >= 4) && (caseAlias <= 8)) {
	// A quartic for aliases 4..8. dt = 1 gives -1.1235 + 1.9281 - 0.49951 + 0.037512 = 0.342602.
	lEmitt  = dt*(-1.1235 + dt*(1.9281 + dt*( -0.49951 + dt*(0.037512) ) ) );
    } else if ((caseAlias >= 10) && (caseAlias <= 15)) {
	// A cubic for aliases 10..15. dt = 1 gives -0.36276 + 2.069 - 0.30744 = 1.3988.
	lEmitt  = dt*(-0.36276 + dt*( 2.069 + dt*(-0.30744) ) );
    } 
    
    if (Double.isNaN(lEmitt)) {
      IllegalArgumentException e = new IllegalArgumentException("No Longitudinal Emittances parameters defined for this" +
      		" Case yet.");
        throw e;
    }
    return lEmitt;
  }

  
  
private static void usingDeprecated(String string) {
	_debug.pln(3, "Using deprecated emittance calculation, " + string);
	// log the calling stack every 36th use
	if (deprecateCount%36 == 0) {
		Throwable t = new Throwable();
		StackTraceElement[] ste = t.getStackTrace();
		// Index 0 is this method's own frame, so printing starts at its caller.
		for (int j=1; j<ste.length; j++) {
			_debug.pln(3, ste[j].toString());
		}
	}
	deprecateCount++;
}

/**
   * Calculate the horizontal transverse emittance (2 sigma )from MDC().
   *
   * @param isAtE11 true for the E11 flying wire, false for E17.
   * @param sigXs beam size at the FW, in mm.
   * @param sigTs energy spread at the FW, in seconds / 2Mhz.
   * @return emittance values per bunch, in pi mm mrad, at the same scale as input sigXs.
   */
  public BunchData computeTeVHorizontalEmittanceMDC(boolean isAtE11, 
		  BunchData sigXs, BunchData sigTs) {
	  return computeTeVHorizontalEmittanceMDC(isAtE11, sigXs, sigTs, true);
  }
  public double[] computeTeVHorizontalEmittanceMDC(boolean isAtE11, double[] sigXs, double[] sigTs) {
	  BunchData bd = computeTeVHorizontalEmittanceMDC(isAtE11, new SpartanBunchData(sigXs), new SpartanBunchData(sigTs), true);
	  return bd.getRawDoubles();
  }
  
  /**
   * Calculate the horizontal transverse emittance (2 sigma )from MDC().
   *
   * @param isAtE11 true for the E11 flying wire, false for E17.
   * @param sigXs beam size at the FW, in mm.
   * @param sigTs energy spread at the FW, in seconds / 2Mhz.
   * @param smoothdt33 - should you average over the dt of bunch 33?
   * @return emittance values per bunch, in pi mm mrad, at the same scale as input sigXs.
   */
  public BunchData computeTeVHorizontalEmittanceMDC(boolean isAtE11,
		  											BunchData sigXs, BunchData sigTs, boolean smoothdt33) {
	  usingDeprecated("computeTeVHorizontalEmittanceMDC");
      _debug.pln(3, "in computeTeVHorizontalEmittanceMDC: sigXs={"+sigXs+"}, sigTs={"+sigTs+"}" );
      LatticeFunctions flyingWireLatticeFunctions = null;
      Detector detector = null;
      
      try {
    	  if (isAtE11) {
    		  detector = detectorE11H;
    	  } else {
    		  detector = detectorE17H;
    	  }
    	  flyingWireLatticeFunctions = getLatticeFactory().getLatticeFunctions(detector, this);
          double disp = flyingWireLatticeFunctions.getDispersionX();
          double beta = flyingWireLatticeFunctions.getBetaX();
          
          // cTerm1 = 6*betaGamma/beta turns a squared size into emittance, and cTerm2 = D^2*1e6
          // scales the dispersion part. Example: beta = 60 and betaGamma = 1000 give cTerm1 = 100,
          // so 1 mm with no dispersion part gives 100.
          double  cTerm1 = 6.0/beta * getBetaGamma();
          double  cTerm2 = disp*disp * 1.0e6;
          Class<? extends BunchData> c = sigXs.getClass();
          // The result has the same BunchData subclass as sigXs, so that class needs an accessible
          // no-argument constructor. Otherwise the catch below ends the process.
          BunchData bunchEmittanceValues = c.newInstance();
          bunchEmittanceValues.initialize(Double.NaN);
          bunchEmittanceValues.setDoAverage();
          double sgValuesE11sq, dpop;
          boolean smoothSBD = smoothdt33 && getParticle().equals("PBAR"); 
          double averagedt = 0.0, sigmadt = 0.0;
          if(smoothSBD){
          	// only find these if we are going to use them.
              averagedt = sigTs.getAverage();
              sigmadt = sigTs.getRMS();
              }
          _debug.pln(2,
  			" cData: nb, sgValuesE11, cTerm1, cTerm2, sbdpdt, dt, dpop, betaE11, dispE11, BeamEnergy(gamma), emittance");
          for (Pair p : sigXs) {
        	  int nb = p.index;
        	  double sigx = p.value;
        	  double dt = sigTs.index(nb);
              
              // Only index 32 (bunch 33) is smoothed, and only when its dt is more than 3 RMS from
              // the mean of sigTs. That mean and RMS include bunch 33 itself.
              if(nb == 32 && smoothSBD && Math.abs(dt-averagedt) > 3*sigmadt){
          		/*
          		 * bunch 33 (index 32): substitute the average dt value
          		 * if its dt is more than 3 sigma away from the average
          		 */
                  dt = averagedt; 
              }
              // Requires dt > 0 and a non-negative size. NaN fails both tests, so such bunches
              // keep NaN.
              if( ( dt > 0.0 ) && (sigx >= 0.0 )){  
            		sgValuesE11sq = (sigx*sigx);
            		dpop = calculatedpop( dt);
            	  	double val = (sgValuesE11sq-(dpop*dpop*cTerm2))*cTerm1;
            	  	bunchEmittanceValues.setIndex(nb, val);	
            	 		_debug.pln(2, nb + ", " + 
            	 						fmt.format(sigx) + ", " + 
            	 						fmt.format(cTerm1) + ", " + 
            	 						fmt.format(cTerm2) + ", " +                 	 							
            	 						fmt.format(dt) + ", " + fmtE.format(dt) + ", " +
            	 						fmtE.format(dpop) + ", " + 
            	 						fmt.format(beta) + ", " + 
            	 						fmt.format(disp) + ", " + 
            	 						fmt.format(getEnergy()) + "("+fmt.format(getGamma())+"), " + 
            	 						fmt.format(bunchEmittanceValues.index(nb) ));
               }
          }
          return bunchEmittanceValues;
	} catch (Exception e) {
		System.out.print("Exception in LatticeFunction generation (computeTeVHorizontalEmittanceMDC): "+e.toString()+"\n");
		e.printStackTrace();
		System.exit(1);
		return null;
	}
    
  }

	public double[] computeTeVHorizontalEmittanceMDC(boolean isAtE11, 
			 											double[] sigXs, double[] sigTs, boolean smoothdt33 ) {
		BunchData result = computeTeVHorizontalEmittanceMDC(isAtE11, new SpartanBunchData(sigXs), new SpartanBunchData(sigTs), smoothdt33);
		return result.getRawDoubles();
	}
  
  public double[] computeTeVHorizontalEmittanceMDC_dpop( boolean isAtE11, double[] sigXs, double[] dpop ) {
	  BunchData bd = computeTeVHorizontalEmittanceMDC_dpop( isAtE11, new SpartanBunchData(sigXs), new SpartanBunchData(dpop) );
	  // This wrapper returns getDoubles(), while the other double[] wrappers return
	  // getRawDoubles().
	  return bd.getDoubles();
  }
  /**
   * Calculate the horizontal transverse emittance (2 sigma )from MDC().
   *
   * @param isAtE11 true for the E11 flying wire, false for E17.
   * @param sigXs beam size at the FW.
   * @param dpop relative momentum spread at the FW.
   * @return emittance values per bunch, in pi mm mrad at the same scale as sigXs.
   */
  public BunchData computeTeVHorizontalEmittanceMDC_dpop( boolean isAtE11, 
		  												  BunchData sigXs, BunchData dpop ) {
    _debug.pln(3, "in computeTeVHorizontalEmittanceMDC_dpop" );
        LatticeFunctions flyingWireLatticeFunctions = null;
        Detector detector = null;
        
        try {
      	  if (isAtE11) {
      		  detector = detectorE11H;
      	  } else {
      		  detector = detectorE17H;
      	  }
      	  flyingWireLatticeFunctions = getLatticeFactory().getLatticeFunctions(detector, this);
            double disp = flyingWireLatticeFunctions.getDispersionX();
            double beta = flyingWireLatticeFunctions.getBetaX();
            
            double  cTerm1 = 6.0/beta * getBetaGamma();
            double  cTerm2 = disp*disp * 1.0e6;
            Class<? extends BunchData> c = sigXs.getClass();
            BunchData bunchEmittanceValues = c.newInstance();
            bunchEmittanceValues.initialize(Double.NaN);
            bunchEmittanceValues.setDoAverage();
            for (Pair p : sigXs) {
            	int nb = p.index;
            	double sigx = p.value;
            	double dt =dpop.index(nb);
    	    	// dpop is used as given, with no sign or validity check. A NaN in either input
    	    	// gives NaN for that bunch, and a negative dpop acts like a positive one because
    	    	// it is squared.
    	    	bunchEmittanceValues.setIndex (nb, (sigx*sigx-((dt*dt)*cTerm2))*cTerm1);
    		    _debug.pln(2, " cData: nb, sgValuesE11, cTerm1, cTerm2, dpop, betaE11, dispE11, BeamEnergy(Gamma), emittance "+
                        nb+", "+sigx+", "+cTerm1+", "+cTerm2+", "+dt+", "+beta+", "+disp+", "+
                        getEnergy()+"("+getGamma()+"), "+
                        			bunchEmittanceValues.index(nb));  
            }
            return bunchEmittanceValues;
	} catch (Exception e) {
		System.out.print("Exception in LatticeFunction generation (computeTeVHorizontalEmittanceMDC_dpop): "+e.toString()+"\n");
		e.printStackTrace();
		System.exit(1);
		return null;
	}
  }

  /**
   * Calculate the transverse TeV emittance (2 sigma) of protons or 
   * 	antiprotons , SL devices, using MDC() method.
   *
   * @param sigDs beam size at the SL.
   * @param sigTs sbd value in seconds
   * @param direction 1025 for horizontal, 1026 for vertical
   * @param isProton true for protons, false for antiprotons
   * @return emittance values per bunch in pi mm mrad, or null for an unknown direction.
   * @see StoreSynchLite
   */
  public EmittanceData computeTeVEmittanceSLMDC(BunchData sigDs, BunchData sigTs, int direction, boolean isProton ) {
      // 1025 selects the horizontal and 1026 the vertical calculation, matching the second
      // Detector argument above. Any other value returns null.
      if( direction == 1025 ) {
    	  return computeTeVHorizontalEmittanceSLMDC(sigDs, sigTs, isProton);
      } else if(direction == 1026) {
    	  return computeTeVVerticalEmittanceSLMDC(sigDs, isProton);
      }
      return null;
  }

  /**
   * Calculate the horizontal transverse emittance (2 sigma )from SLMDC().
   *
   * @param sigXs beam size at the SL.
   * @param sigTs dt value at the SL, in seconds.
   * @param isProton true for protons, false for antiprotons
   * @return emittance values per bunch, in pi mm mrad.
   */
  public EmittanceData computeTeVHorizontalEmittanceSLMDC(
          BunchData sigXs, BunchData sigTs, boolean isProton ){
	  usingDeprecated("computeTeVHorizontalEmittanceSLMDC");
	  
	  _debug.pln(3, "in computeTeVHorizontalEmittanceSLMDC");
      LatticeFunctions syncLightLatticeFunctions = null;
      try {
    	  if (isProton) {
  	    	syncLightLatticeFunctions = getLatticeFactory().getLatticeFunctions(detectorSLProtonH, this);
    	  } else {
    		syncLightLatticeFunctions = getLatticeFactory().getLatticeFunctions(detectorSLPbarH, this);
    	  }
    	  _debug.pln(2, " Sync Lite Lattice Functions: " + syncLightLatticeFunctions);
          double disp = syncLightLatticeFunctions.getDispersionX();
          double beta = syncLightLatticeFunctions.getBetaX();
          
          double  cTerm1 = 6.0/beta * getBetaGamma();
          double  cTerm2 = disp*disp * 1.0e6;
          EmittanceData bunchEmittanceValues = new EmittanceData(Double.NaN);
          bunchEmittanceValues.setDoAverage();
          double  sgValuesSLsq, deltaP;
          _debug.pln(2, " SLMDC:"+"nb\t"+
          				"sgValuesSLsq\t"+
          				"cTerm1\t"+
          				"cTerm2\t"+
          				"sigTs\t"+
          				"dpop\t"+
          				"betaE11\t"+
          				"dispE11\t"+
          				"BeamEnergy\t"+
          				"emittance\n\t");
          // The bunch count comes from Constants.getDefaultNumBunches(), not from the inputs.
          for (int nb =0; nb<Constants.getDefaultNumBunches(); nb++){
              if( sigTs.isValid( nb ) && ( sigTs.index( nb ) > 0.0 ) 
              		&& sigXs.isValid( nb ) && (sigXs.index( nb ) >= 0.0 )){
              	sgValuesSLsq = sigXs.index( nb )*sigXs.index( nb );
              	// An unsupported case alias throws here. Unlike the flying wire MDC methods, the
              	// catch below returns null instead of exiting.
              	deltaP = calculatedpop(  sigTs.index( nb ) );
                  
                bunchEmittanceValues.setIndex (nb, (sgValuesSLsq-(deltaP*deltaP*cTerm2))*cTerm1);
                _debug.pln(2, nb+"\t"+
                				sgValuesSLsq+"\t"+
                				cTerm1+"\t"+
                				cTerm2+"\t"+
                				sigTs.index( nb )+"\t"+
                				deltaP+"\t"+
                				beta+"\t"+
                				disp+"\t"+
                				getEnergy()+"\t"+
                				bunchEmittanceValues.index(nb));
              }
          }
          return bunchEmittanceValues;
		} catch (Exception e) {
			System.out.print("Exception caugth in LatticeFunction creation: "+e.toString()+"\n");
			e.printStackTrace();
			return null;
		}
  }
  
  public EmittanceData computeTeVHorizontalEmittanceSL( BunchData sigXs, BunchData dpops, boolean isProton ){
        _debug.pln(3, "in computeTeVHorizontalEmittanceSL");
        _debug.pln(3, "\nsigXs: '"+sigXs+"'\ndpops: '"+dpops+"'");
        LatticeFunctions syncLightLatticeFunctions = null;
        try {
      	  if (isProton) {
    	    	syncLightLatticeFunctions = getLatticeFactory().getLatticeFunctions(detectorSLProtonH, this);
      	  } else {
      		syncLightLatticeFunctions = getLatticeFactory().getLatticeFunctions(detectorSLPbarH, this);
      	  }
      	  _debug.pln(2, " Sync Lite Lattice Functions: "+syncLightLatticeFunctions );
            double disp = syncLightLatticeFunctions.getDispersionX();
            double beta = syncLightLatticeFunctions.getBetaX();
            
            double  cTerm1 = 6.0/beta * getBetaGamma();
            double  cTerm2 = disp*disp * 1.0e6;
            EmittanceData bunchEmittanceValues = new EmittanceData(Double.NaN);
            bunchEmittanceValues.setDoAverage();
            double  sgValuesSLsq, deltaP;
            _debug.pln(2, "SLMDC: nb\t" +
            			  "sgValuesSLsq\t" +
            			  "cTerm1\t" +
            			  "cTerm2\t" +
            			  "dpop\t" +
            			  "betaE11\t" +
            			  "dispE11\t" +
            			  "BeamEnergy\t" +
            			  "emittance\n\t");
            for (int nb =0; nb<Constants.getDefaultNumBunches(); nb++){
              // Only validity is checked, so negative sizes or dpops are used as they stand.
              if( dpops.isValid( nb ) && (   sigXs.isValid( nb ) ) ){
            	sgValuesSLsq = sigXs.index( nb )*sigXs.index( nb );
                deltaP =  dpops.index( nb );
                  
    	    	bunchEmittanceValues.setIndex (nb, (sgValuesSLsq-(deltaP*deltaP*cTerm2))*cTerm1);
    	    	_debug.pln(2, nb+"\t"+
    	    				   sigXs.index(nb)+"\t"+
    	    				   cTerm1+"\t"+
    	    				   cTerm2+"\t"+
    	    				   dpops.index(nb)+"\t"+
    	    				   beta+"\t"+
    	    				   disp+"\t"+
    	    				   getEnergy()+"\t"+
    	    				   bunchEmittanceValues.index(nb));
    	    	}
            }
          return bunchEmittanceValues;
	} catch (Exception e) {
		System.out.print("Exception caugth in LatticeFunction creation: "+e.toString()+"\n");
		e.printStackTrace();
		return null;
	}

  }

  /**
   * Returns emittance, in pi mm mrad, of the vertical MDC measurement
   * at the E11 flying wire.
   * <br>
   * Calculate the vertical transverse emittance (2 sigma )from MDC();
   *
   * @param sigYs beam size.
   * @return emittance values per bunch in pi mm mrad, same scale as sigYs.
   */
  public BunchData computeTeVVerticalEmittanceMDC( BunchData sigYs) {
      _debug.pln(3, "in computeTeVVerticalEmittanceMDC");
      
      _debug.pln(2, "Device name="+sigYs.toString());
      
      try {
    	  LatticeFunctions flyingWireLatticeFunctions = getLatticeFactory().getLatticeFunctions(detectorE11V, this);
    	    double beta = flyingWireLatticeFunctions.getBetaY();
    	    double cTerm1 = 6.0/beta * getBetaGamma();
    	    
    	    Class<? extends BunchData> c = sigYs.getClass();
    	    BunchData bunchEmittanceValues = c.newInstance();
    	    bunchEmittanceValues.initialize( Double.NaN);
    	    bunchEmittanceValues.setDoAverage();
    	    double  sgValuesE11sq;
    	    _debug.pln(2, "VE MDC: "+"nb\tsigma\tcTerm1\tbeta\tBeamEnergy\temittance\n\t");
    	    // Loops over the output's length, which comes from the input's class, not over the
    	    // default bunch count.
    	    for (int nb =0; nb<bunchEmittanceValues.length(); nb++){
    	    	if (sigYs.isValid(nb) && (sigYs.index(nb) >= 0.0)) {
    	    		sgValuesE11sq = sigYs.index(nb)*sigYs.index(nb);
    	    		// The vertical plane has no dispersion term: emittance is
    	    		// sigma^2*6*betaGamma/beta.
    	    		bunchEmittanceValues.setIndex(nb, sgValuesE11sq*cTerm1 );
    	    		_debug.pln(2, nb+"\t"+sigYs.index(nb)+"\t"+cTerm1+"\t"+beta+"\t"+getEnergy()+"\t"+bunchEmittanceValues.index(nb));  	    		
    	    	}
    	    }

    	    return bunchEmittanceValues;
      } catch (Exception e) {
          System.out.print( "Exception in LatticeFunction creation (computeTeVVerticalEmittanceMDC): "+e.toString());
          e.printStackTrace();	
          // Any failure ends the JVM with exit status 1.
          System.exit(1);
          return null;
      }
  }
  public double[] computeTeVVerticalEmittanceMDC( double[] sigYs) {
	  BunchData retval = computeTeVVerticalEmittanceMDC(new SpartanBunchData(sigYs));
	  return retval.getRawDoubles();
  }  
  
/**
   * Returns emittance, in pi mm mrad of the vertical SLMDC measurement
   * at the synchrotron light monitor.
   * <br>
   * Calculate the vertical transverse emittance (2 sigma )from SLMDC();
   *
   * @param sigYs beam size.
   * @param isProton true for protons, false for antiprotons
   * @return emittance values per bunch in pi mm mrad, same scale as sigYs.
   */
  public EmittanceData computeTeVVerticalEmittanceSLMDC( BunchData sigYs, boolean isProton) {
      _debug.pln(3, "in computeTeVVerticalEmittanceSLMDC");
      
      LatticeFunctions syncLightLatticeFunctions = null;
      try {
    	  if (isProton) {
  	    	syncLightLatticeFunctions = getLatticeFactory().getLatticeFunctions(detectorSLProtonV, this);
    	  } else {
    		syncLightLatticeFunctions = getLatticeFactory().getLatticeFunctions(detectorSLPbarV, this);
    	  }
    	    double beta = syncLightLatticeFunctions.getBetaY();
    	    double cTerm1 = 6.0/beta * getBetaGamma();
    	    
    	    Class<? extends BunchData> c = sigYs.getClass();
    	    BunchData bunchEmittanceValues = c.newInstance();
    	    bunchEmittanceValues.initialize( Double.NaN);    	    
    	    bunchEmittanceValues.setDoAverage();
    	    double  sgValuesE11sq;
    	    _debug.pln(2, "SLMDC: "+"nb\tsigYs\tcTerm1\tbeta\tBeamEnergy\temittance\n\t");
    	    for (int nb =0; nb<Constants.getDefaultNumBunches(); nb++){
    	    	if (sigYs.isValid(nb) && sigYs.index(nb) >= 0.0) {
    	    		sgValuesE11sq = sigYs.index(nb)*sigYs.index(nb);
    	    		bunchEmittanceValues.setIndex(nb, sgValuesE11sq*cTerm1 );
    	    		_debug.pln(2,nb+"\t"+sigYs.index(nb)+"\t"+cTerm1+"\t"+beta+"\t"+getEnergy()+"\t"+bunchEmittanceValues.index(nb));  	    		
    	    	}
    	    }

    	    // The work is done in an instance of sigYs's class and wrapped into an EmittanceData
    	    // on return.
    	    return new EmittanceData(bunchEmittanceValues);
      } catch (Exception e) {
          System.out.print( "Exception caught in Lattice Function creation: "+e.toString()+"\n");
          e.printStackTrace();	
          return null;
      }
  }

  public BunchData computeTeVHorizontalEmittanceE11E17(BunchData sigXE11s, BunchData sigXE17s) {
      _debug.pln(3, "in computeTeVHorizontalEmittanceE11E17: sigXE11s={"+sigXE11s+"}, sigXE17s={"+sigXE17s+"}" );
      LatticeFunctions flyingWireLatticeFunctionsAtE11 = null;
      LatticeFunctions flyingWireLatticeFunctionsAtE17 = null;
      
      
      try {
    	  flyingWireLatticeFunctionsAtE11 = getLatticeFactory().getLatticeFunctions(detectorE11H, this);
    	  flyingWireLatticeFunctionsAtE17 = getLatticeFactory().getLatticeFunctions(detectorE17H, this);
    	  double dispE11 = flyingWireLatticeFunctionsAtE11.getDispersionX();
          double betaE11 = flyingWireLatticeFunctionsAtE11.getBetaX();
          double dispE17 = flyingWireLatticeFunctionsAtE17.getDispersionX();
          double betaE17 = flyingWireLatticeFunctionsAtE17.getBetaX();
          
          double  cTerm1 = 6.0/betaE11 * getBetaGamma();
          double  cTerm2 = dispE11*dispE11 * 1.0e6;
          Class<? extends BunchData> c = sigXE11s.getClass();
          BunchData bunchEmittanceValues = c.newInstance();
          bunchEmittanceValues.initialize(Double.NaN);
          bunchEmittanceValues.setDoAverage();
          double deltaP;
          for(int nb = 0; nb < Constants.getDefaultNumBunches(); nb++ ){
              if( sigXE11s.isValid( nb ) && (   sigXE17s.isValid( nb ) ) ){
              	// Each bunch gets its own dpop from the two wires. When that solution is negative,
              	// dpop and hence the emittance are NaN.
              	deltaP = calculatedpop(sigXE11s.index( nb ), dispE11, betaE11, sigXE17s.index(nb), dispE17, betaE17);
              	bunchEmittanceValues.setIndex(nb, (sigXE11s.index(nb) * sigXE11s.index(nb) -
              													 ((deltaP * deltaP) * cTerm2)) * cTerm1);	
              }
          }
          return bunchEmittanceValues;
      } catch (Exception e) {
		// Every failure returns null without logging, and the double[] overload below then throws
		// NullPointerException.
		return null;
      }
  }
  public double[] computeTeVHorizontalEmittanceE11E17(double[] sigXE11s, double[] sigXE17s) {
	  BunchData retval = computeTeVHorizontalEmittanceE11E17(new SpartanBunchData(sigXE11s), new SpartanBunchData(sigXE17s));
	  return retval.getRawDoubles();
  }

  /**
   * Returns emittance, in pi mm mrad, of the vertical MDC measurement at E 11.
   * @param sigYs beam size.
   * @return emittance values per bunch.
   */
  public BunchData computeTeVVerticalEmittanceE11( BunchData sigYs ){
      _debug.pln(3, "in computeTeVVerticalEmittanceE11");
      LatticeFunctions flyingWireLatticeFunctionsAtE11 = null;

      try {
    	  Class<? extends BunchData> c = sigYs.getClass();
    	    BunchData bunchEmittanceValues = c.newInstance();
    	    bunchEmittanceValues.initialize( Double.NaN);
    	    bunchEmittanceValues.setDoAverage();
			flyingWireLatticeFunctionsAtE11 = getLatticeFactory().getLatticeFunctions(detectorE11V,
					this.getCase(), this);
			_debug.pln(2, "Vertical lattice fucntions at E11: "+flyingWireLatticeFunctionsAtE11);
		
			double betaE11 = flyingWireLatticeFunctionsAtE11.getBetaY();
			
		    double cTerm1 = 6.0/betaE11 * getBetaGamma();
		    double sgValuesE11sq;

			// Unlike computeTeVVerticalEmittanceMDC, negative sizes are accepted here and square
			// to positive emittances.
			for (int theBunch = 0; theBunch < Constants.getDefaultNumBunches(); theBunch++) {
				if (sigYs.isValid(theBunch)) {
		            sgValuesE11sq = sigYs.index(theBunch)*sigYs.index(theBunch);
		    		bunchEmittanceValues.setIndex(theBunch, sgValuesE11sq*cTerm1 );
				}	
			}
		    return bunchEmittanceValues;
        }
   catch (Exception e) {
    System.out.print("Exception caught: " + e.toString());
    e.printStackTrace();
    return null;
    }
}
  public double[] computeTeVVerticalEmittanceE11(double[] sigYs ){
	  BunchData retval = computeTeVVerticalEmittanceE11(new SpartanBunchData(sigYs));
	  return retval.getRawDoubles();
  }

  public BunchData computeTeVLongitudinalEmittance(BunchData sigT) {
  
    try {
      Class<? extends BunchData> c = sigT.getClass();
      BunchData bunchEmittanceValues = c.newInstance();
      bunchEmittanceValues.initialize(Double.NaN);
      bunchEmittanceValues.setDoAverage();
    	for (int nb =0; nb<bunchEmittanceValues.length(); nb++){
			if (sigT.isValid(nb) ) {
				// calculateLongEmitt throws for an unsupported case alias. The catch below then
				// makes the whole result null, not just this bunch.
				bunchEmittanceValues.setIndex(nb, calculateLongEmitt( sigT.index(nb))) ;	
			}
		}
    	return bunchEmittanceValues;
    } catch( Exception e ){
    	System.out.print("Exception caught: "+e.toString());
    	e.printStackTrace();
    	return null;
    }
  }
  
	/**
	 * Calculate the transverse emittance from the beam size and dpop
	 * using the lattice functions at the given detector.
	 * @param aDetector the detector; its plane selects the lattice functions
	 * @param beamSize
	 * @param dpop
	 * @return emittance values per bunch, in pi mm mrad
	 */

    public BunchData computeTeVTransverseEmittance( Detector aDetector, BunchData beamSize,  BunchData dpop ) {
    	LatticeFunctions detLatticeFunctions = null ;

    	_debug.pln( 3, "in computeTeVTransverseEmittance: beamSize={"+beamSize+"}, dpop={"+dpop+"}" ); 
        // This lattice lookup is outside the try, so its exceptions propagate to the caller.
        detLatticeFunctions = getLatticeFactory().getLatticeFunctions(aDetector, this);
        double disp = detLatticeFunctions.getDispersionX();
        double beta = detLatticeFunctions.getBetaX();
        
        // A vertical detector takes the Y dispersion and beta. Otherwise the X values read above
        // are kept.
        if( aDetector.isVertical()){
        	disp = detLatticeFunctions.getDispersionY();
        	beta = detLatticeFunctions.getBetaY();
        }
        	
        double  cTerm1 = 6.0/beta * getBetaGamma();
        double  cTerm2 = disp*disp * 1.0e6;
        
        BunchData bunchEmittanceValues = null;
		try {
			Class<? extends BunchData> c = beamSize.getClass();
	  		bunchEmittanceValues = c.newInstance();
		} catch (InstantiationException e) {
			System.out.print("computeTeVTransverseEmittance: "+e.toString()+"\n");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			System.out.print("computeTeVTransverseEmittance: "+e.toString()+"\n");
			e.printStackTrace();
		}
	    
		
  		// If instantiation failed above, bunchEmittanceValues is still null and this line throws
  		// NullPointerException.
  		bunchEmittanceValues.initialize(Double.NaN);
		bunchEmittanceValues.setDoAverage();
		_debug.pln(2, "\tnb, sigma, cTerm1, cTerm2, dpop, betaE11, dispE11, BeamEnergy (Gamma), emittance");
		int numValid = 0;	
		for (int nb = 0; nb < bunchEmittanceValues.length(); ++nb) {
			
			if (  ( dpop.isValid( nb ) && (dpop.index( nb ) > 0.0 ) ) &&
				  ( beamSize.isValid( nb ) && ( beamSize.index( nb ) >= 0.0 ) ) ){ 
				++numValid;
				double beamSizeSq = (beamSize.index(nb)*beamSize.index(nb)); // in mm^2
			    bunchEmittanceValues.setIndex(nb, 
			    		( beamSizeSq  - dpop.index(nb)*dpop.index(nb)*cTerm2/1.0e8 )*cTerm1 ); // in pi mm mrad
		    _debug.pln(2, "\t"+nb+", "+
		    			  fmt.format(beamSize.index( nb ) )+", "+
		                  fmt.format( cTerm1 )+", "+
		                  fmt.format( cTerm2 )+", "+
		                  fmt.format( dpop.index(nb ))+", "+
		                  fmt.format( beta )+", "+
		                  fmt.format( disp )+", "+
		                  fmt.format( getEnergy() ) + "("+fmt.format( getGamma() ) +"), " +
		                  fmt.format( bunchEmittanceValues.index( nb )));
		  }
		}
	    return bunchEmittanceValues; 
    }

public BunchData computeTeVHorizontalEmittanceLikeFrontEnd( BunchData sigXE11s, BunchData sigXE17s ) {
    _debug.pln(3, "in computeTeVHorizontalEmittanceLikeFrontEnd");
    // Sets the process-wide default kinetic energy to 989. This persists for every later user of
    // Constants, not just this call.
    Constants.setDefaultTevatronKE(989.);
    BunchData emittance = null;
    try {
	Class<? extends BunchData> c = sigXE11s.getClass();
	emittance = c.newInstance();
    } catch( Exception e ) {
    	_debug.pln(0, "Exception: "+e.toString());
    	e.printStackTrace();
    	// Instantiation failure ends the process with exit status 1.
    	System.exit(1);
    }
    emittance.initialize(Double.NaN);
    emittance.setDoAverage();
    	    
    // The lattice lookups are outside any try, so their exceptions reach the caller.
    LatticeFunctions flyingWireLatticeFunctionsE11 = getLatticeFactory().getLatticeFunctions(detectorE11H, this);
    LatticeFunctions flyingWireLatticeFunctionsE17 = getLatticeFactory().getLatticeFunctions(detectorE17H, this);
    double dispE11 = flyingWireLatticeFunctionsE11.getDispersionX();
    double dispE17 = flyingWireLatticeFunctionsE17.getDispersionX();
    double dispE11SQ = dispE11*dispE11;
    double dispE17SQ = dispE17*dispE17;
    double betaE11 = flyingWireLatticeFunctionsE11.getBetaX();
    double betaE17 = flyingWireLatticeFunctionsE17.getBetaX();
    // Two wires with different dispersion let dpop drop out. From sigma^2 = eps*beta/(6*betaGamma)
    // + dpop^2*D^2 at E11 and E17, eps = 6*betaGamma*(s11^2*D17^2 - s17^2*D11^2)/(D17^2*betaE11 -
    // D11^2*betaE17). When D11^2/betaE11 equals D17^2/betaE17 the divisor is zero, and every bunch
    // becomes infinite or NaN.
    double scale = (6.0 * getBetaGamma()/((dispE17SQ*betaE11 - dispE11SQ*betaE17)));
    for(int bn=0; bn<emittance.length(); ++bn) {
	if( sigXE11s.isValid( bn ) && (   sigXE17s.isValid( bn ) ) ){
	    emittance.setIndex( bn, (Math.pow(sigXE11s.index(bn),2)*dispE17SQ - Math.pow(sigXE17s.index(bn),2)*dispE11SQ)*scale );
	}
    }
    return emittance;
  }

public double[] computeTeVHorizontalEmittanceLikeFrontEnd( double[] sigXE11s, double[] sigXE17s ) {
	BunchData retval = computeTeVHorizontalEmittanceLikeFrontEnd(new SpartanBunchData(sigXE11s), new SpartanBunchData(sigXE17s));
	return retval.getRawDoubles();
}

/**
 * Transforms flying wire data at E11 and E17 into dpop data.
 *
 * @param   sigXE11s beam size data at the E11 flying wire.
 * @param   sigXE17s beam size data at the E17 flying wire.
 * @return  dpop values per bunch, or null if the inputs differ in length.
 */

public BunchData calculateDPoPLikeFrontEnd(BunchData sigXE11s , BunchData sigXE17s ) {
    _debug.pln(3, "in computeDPoPLikeFrontEnd");
    // The same process-wide kinetic energy default is set here, before the length check, so it
    // changes even when null is returned.
    Constants.setDefaultTevatronKE(989.);
    
    // Inputs of different lengths return null, and the double[] overload below then throws
    // NullPointerException.
    if (sigXE11s.length() != sigXE17s.length()) {
    	return null;
    }
    BunchData emittance = null;
    try {
	Class<? extends BunchData> c = sigXE11s.getClass();
	emittance = c.newInstance();
    } catch( Exception e ) {
    	_debug.pln(0, "Exception: "+e.toString());
    	e.printStackTrace();
    	System.exit(1);
    }
    emittance.initialize(Double.NaN);
    emittance.setDoAverage();
    LatticeFunctions flyingWireLatticeFunctionsE11 = getLatticeFactory().getLatticeFunctions(detectorE11H, this);
    LatticeFunctions flyingWireLatticeFunctionsE17 = getLatticeFactory().getLatticeFunctions(detectorE17H, this);
    double dispE11 = flyingWireLatticeFunctionsE11.getDispersionX();
    double dispE17 = flyingWireLatticeFunctionsE17.getDispersionX();
    double dispE11SQ = dispE11*dispE11;
    double dispE17SQ = dispE17*dispE17;
    double betaE11 = flyingWireLatticeFunctionsE11.getBetaX();
    double betaE17 = flyingWireLatticeFunctionsE17.getBetaX();
    // The same two-wire system is solved for dpop instead: (s17^2*betaE11 - s11^2*betaE17) over
    // (D17^2*betaE11 - D11^2*betaE17), with an extra factor of 1000 in the divisor.
    double scale = (1000.0 * ((dispE17SQ*betaE11 - dispE11SQ*betaE17)));
    for(int bn=0; bn<emittance.length(); ++bn) {
    	if( sigXE11s.isValid( bn ) && (   sigXE17s.isValid( bn ) ) ){
    		double arg = (Math.pow(sigXE17s.index(bn),2)*betaE11 - Math.pow(sigXE11s.index(bn),2)*betaE17)/scale;
    		// A non-positive argument is stored without the root. A negative entry therefore marks
    		// a bunch whose two wire sizes give no real solution, and zero is stored as 0.
    		if (arg > 0.0) {
    			emittance.setIndex(bn, Math.sqrt(arg));
    		} else {
    			emittance.setIndex(bn, arg);
    		}
    	}
    }
    return emittance;
  }
  public double[] calculateDPoPLikeFrontEnd(double[] sigXE11s , double[] sigXE17s ) {
	  BunchData retval =  calculateDPoPLikeFrontEnd(new SpartanBunchData(sigXE11s), new SpartanBunchData(sigXE17s));
	  return retval.getRawDoubles();
  }  

 /**
  * Calculate horizontal coupled Emittance of first mode
   * @param sigX horizontal beam sizes at E11
   * @param sigY vertical beam sizes at E11
   * @param dpop apparent dpop
   * @return coupled emittances at E11 (arbitrary units)
   */
 public BunchData  calculateTeVCoupledEmit1E11(BunchData sigX, BunchData sigY, BunchData dpop) {
    _debug.pln(3, "in calculateTeVCoupledEmit1E11");
    BunchData emit1 = null;
    try {
    LatticeFunctions latFunc = getLatticeFactory().getLatticeFunctions(detectorE11H, this);
    Class<? extends BunchData> cs = sigX.getClass();
    emit1 = cs.newInstance();
    emit1.initialize(Double.NaN);
    emit1.setDoAverage();
    double a = latFunc.getBetaX1();
    double b = latFunc.getBetaX2();
    double d = latFunc.getBetaY1();
    double e = latFunc.getBetaY2();
    double dispX = latFunc.getDispersionX();
    double dispY = latFunc.getDispersionY();
    
    for (int bn=0; bn < emit1.length(); bn++) {
		// Only sigX and sigY are checked for validity. dpop is read as given for the same bunch.
		if( sigX.isValid( bn ) && (   sigY.isValid( bn ) ) ){
			double c = Math.pow(sigX.index(bn),2) - dispX * Math.pow(dpop.index(bn),2);
		    double f = Math.pow(sigY.index(bn),2) - dispY * Math.pow(dpop.index(bn),2);
		    double denom = a*e - b*d;
		    // A singular 2x2 beta matrix leaves the bunch at NaN instead of dividing by zero.
		    if (denom != 0) {
		    	// Both modes solve a*e1 + b*e2 = c and d*e1 + e*e2 = f by Cramer's rule. This line
		    	// is e1 = (e*c - b*f)/(a*e - b*d).
		    	emit1.setIndex(bn, ((e*c-b*f)/(denom)));
		    }
		    
		}
    }
    } catch( Exception e ) {
    	_debug.pln(0, "Exception: "+e.toString());
    	e.printStackTrace();
    	System.exit(1);
    }
    return emit1;
  }
  
  public double[]  calculateTeVCoupledEmit1E11(double[] sigX, double[] sigY, double[] dpop) {
	  BunchData retval = calculateTeVCoupledEmit1E11(new SpartanBunchData(sigX), new SpartanBunchData(sigY), new SpartanBunchData(dpop));
	  return retval.getRawDoubles();
  }
 /**
  * Calculate horizontal coupled Emittance of second mode
   * @param sigX horizontal beam sizes at E11
   * @param sigY vertical beam sizes at E11
   * @param dpop apparent dpop
   * @return coupled emittances at E11 (arbitrary units)
   */
  public BunchData  calculateTeVCoupledEmit2E11(BunchData sigX, BunchData sigY, BunchData dpop) {
	_debug.pln(3, "In calculateTeVCoupledEmit2E11");
	BunchData emit2 = null;
	try { 
	LatticeFunctions latFunc = getLatticeFactory().getLatticeFunctions(detectorE11H, this);
	Class<? extends BunchData> cs = sigX.getClass();
	emit2 = cs.newInstance();
	emit2.initialize(Double.NaN);
	emit2.setDoAverage();
	double a = latFunc.getBetaX1();
	double b = latFunc.getBetaX2();
	double d = latFunc.getBetaY1();
	double e = latFunc.getBetaY2();
	double dispX = latFunc.getDispersionX();
	double dispY = latFunc.getDispersionY();
	
	for (int bn=0; bn < Constants.getDefaultNumBunches(); bn++) {
		if( sigX.isValid( bn ) && (   sigY.isValid( bn ) ) ){
			double c = Math.pow(sigX.index(bn),2) - dispX * Math.pow(dpop.index(bn),2);
		    double f = Math.pow(sigY.index(bn),2) - dispY * Math.pow(dpop.index(bn),2);
		    double denom = a*e - b*d;
		    if (denom != 0) {
		    	// This is the second Cramer's rule component, e2 = (a*f - d*c)/(a*e - b*d), with
		    	// the same c and f as the first mode.
		    	emit2.setIndex(bn, (-d*c+a*f)/(denom) );
		    }
		}
	}
	
	} catch( Exception e ) {
		_debug.pln(0, "Exception: "+e.toString());
		e.printStackTrace();
		System.exit(1);
	}
    return emit2;
  }
  public double[] calculateTeVCoupledEmit2E11(double[] sigX, double[] sigY, double[] dpop) {
	  BunchData retval = calculateTeVCoupledEmit2E11(new SpartanBunchData(sigX), new SpartanBunchData(sigY), new SpartanBunchData(dpop));
	  return retval.getRawDoubles();
  }


  /**
   * Gets the Intensity Correction BunchData36 for the specified store.
   * 
   * @param aStore		the store.
   * @return BunchData36	Data object for the correction factors.
   */
  
  public static BunchData generateIntensityCorrection(Store aStore) {
  	
  	BunchData36 bunchIntensityCorrection = new BunchData36();
  	bunchIntensityCorrection.setDevice(T_SBDCOR);
  	
      TeVBunchIntensities tbi = new TeVBunchIntensities(aStore.getNumber()) ;
      // The factors come from TeVBunchIntensities for this store number. The returned object
      // carries device T:SBDCOR and holds them as its values.
      BunchData36 bunchIntensityCorrectionValues = new BunchData36(tbi.SBDCorrFactor);
      bunchIntensityCorrectionValues.setDoAverage();
	 bunchIntensityCorrection.setValues(bunchIntensityCorrectionValues);
      
      return bunchIntensityCorrection;
  }
  
  /**
   * Combines proton and antiproton emittances into the effective emittances
   * of the colliding bunches.
   * 
   * D0EFFEM
   * - at D0 (atCDF false)
   * B0EFFEM
   * - at CDF (atCDF true)
   * 
   * @param nsn store number
   * @param protonHorizEmit proton horizontal emittances
   * @param protonVertEmit proton vertical emittances
   * @param antiprotonHorizEmit antiproton horizontal emittances
   * @param antiprotonVertEmit antiproton vertical emittances
   * @param bunchLuminosities supplies the data date
   * @param atCDF true if CDF, false if D0
   * @return EmittanceData effective emittances per bunch
   */
  
  public static EmittanceData generateEffectiveEmittances(int nsn,
		  EmittanceData protonHorizEmit, EmittanceData protonVertEmit,
		  EmittanceData antiprotonHorizEmit, EmittanceData antiprotonVertEmit,
		  BunchData36 bunchLuminosities, boolean atCDF){
	  
	    	EmittanceData effectiveEmittance = new EmittanceData();
	    	// setMeaningful is applied to the caller's four input objects as well. They keep the
	    	// 0..75 pi mm mrad range after this returns.
	    	protonHorizEmit.setMeaningful(MIN_VALID_EMITTANCE, MAX_VALID_EMITTANCE);
	    	protonVertEmit.setMeaningful(MIN_VALID_EMITTANCE, MAX_VALID_EMITTANCE);
	    	antiprotonHorizEmit.setMeaningful(MIN_VALID_EMITTANCE, MAX_VALID_EMITTANCE);
	    	antiprotonVertEmit.setMeaningful(MIN_VALID_EMITTANCE, MAX_VALID_EMITTANCE);
	    	effectiveEmittance.setMeaningful(MIN_VALID_EMITTANCE, MAX_VALID_EMITTANCE);
	    	// The device name defaults to B0EFFEM and is replaced below for D0.
	    	effectiveEmittance.setDevice("B0EFFEM");

			if (!atCDF){
				effectiveEmittance.setDevice("D0EFFEM");
			}
			effectiveEmittance.setDataDate(bunchLuminosities.getDataDate());
			int nBunch;
	    	
			for (nBunch = 0; nBunch < effectiveEmittance.length(); nBunch++){

	    		if( protonHorizEmit.isValid( nBunch ) && ( protonVertEmit.isValid( nBunch ) ) ){

	    			// Proton bunch n collides with the antiproton bunch given by
	    			// getPBarBunchNumber, and that pairing depends on atCDF.
	    			final int nBunchA = Constants.getPBarBunchNumber(atCDF, nBunch);
	    			if (antiprotonHorizEmit.isValid(nBunchA) && (antiprotonVertEmit.isValid(nBunchA) )) {
	    				double arg1 = protonHorizEmit.index(nBunch) + antiprotonHorizEmit.index(nBunchA);
	    				double arg2 = protonVertEmit.index(nBunch) + antiprotonVertEmit.index(nBunchA);
	    				// The geometric mean of the summed emittances. Example: horizontal 20+20
	    				// and vertical 10+30 give sqrt(40*40) = 40.
	    				effectiveEmittance.setIndex(nBunch, Math.sqrt(arg1*arg2));
	    			}

	    		}
	    	}
	    	return effectiveEmittance;
	    }
  
  public static EmittanceData generateComputedEffectiveEmittances(int nsn, BunchData numProtons, 
		  									  BunchData numAntiprotons, BunchData hourGlassFactor,
		  									  BunchData bunchLuminosities,
		  									  boolean atCDF, Store myStore){
      	EmittanceData effectiveEmittance = new EmittanceData();
			effectiveEmittance.setDevice("B0EFFEM_CALC");
			if (!atCDF){
				effectiveEmittance.setDevice("D0EFFEM_CALC");
			}
			effectiveEmittance.setDataDate(bunchLuminosities.getDataDate());
			// This inverts the luminosity formula of generateComputedLuminosities: eps =
			// 3e-8*f0*betaGamma*H*NP*NA/(pi*betaStar*L). A zero luminosity gives infinity.
			double effEmStart = 1.0e-8 * 3.0 *
			   Constants.getDefaultTevatronF0()*Constants.getDefaultTevatronBetaGamma();
			// This uses the store-dependent beta star. generateComputedLuminosities uses
			// getDefaultBetaStar, so the two invert each other only when those agree.
			effEmStart /= (Math.PI * Constants.getBetaStar(atCDF, myStore));
	    	// Iterates the luminosity pairs. Intensities and hourglass factors are read with no
	    	// validity check, and the antiproton count comes from the mapped bunch.
	    	for (Pair p : bunchLuminosities) {
	    		final int nBunch = p.index;
	    		final double lum = p.value;
	    		final int nBunchA = Constants.getPBarBunchNumber(atCDF, nBunch);
	    		final double NP = numProtons.index(nBunch);
	    		final double NA = numAntiprotons.index(nBunchA);
	    		final double effEm = effEmStart*hourGlassFactor.index(nBunch)*NP*NA / lum;
	    		effectiveEmittance.setIndex(nBunch, effEm);
    		}
	    	return effectiveEmittance;
  }

  
  public static double hourGlassFact(double bunchLength, boolean atCDF, Store myStore){
  	double sigO2beta;
  	
  	// A negative length returns NEGATIVE_INFINITY as a marker. NaN is not negative, so it falls
  	// through and yields NaN.
  	if (bunchLength < 0.0)
  		return Double.NEGATIVE_INFINITY;
  	
  	
  	// Scales the bunch length by the speed of light in m/s and by 1e7, then divides by beta star
  	// for this interaction point and store.
  	sigO2beta = bunchLength * 2.99792458e8 / 1.0e7;
  	sigO2beta /= Constants.getBetaStar(atCDF, myStore);
  	
  	// H = (1 + 1.32*r^2)^(-1/3). Example: r = 1 gives 2.32^(-1/3) ≈ 0.755, and r = 0 gives 1, so
  	// finite lengths always give values in (0, 1].
  	double fact = Math.pow((1.0 + 1.32 * sigO2beta * sigO2beta), -(1.0/3.0));

  	return fact;
  }
    
 public static BunchData computeHourGlassFactors(int nsn, BunchData SBDProtonBunchLengths,
		 										 BunchData SBDAntiProtonBunchLengths,
		 										 boolean atCDF,
		 										 Store aStore) {

		BunchData hourGlassFactors = null;
		try {
			Class<? extends BunchData> c = SBDProtonBunchLengths.getClass();
			hourGlassFactors = c.newInstance();

			if (atCDF) {
				hourGlassFactors.setDevice("C:B0HOUR_GLAS");
			} else {
				hourGlassFactors.setDevice("C:D0HOUR_GLAS");
			}
			hourGlassFactors.setDataDate(SBDProtonBunchLengths.getDataDate());
			int nBunch = 0;

			double bunchLength;
			// Bunches come from the proton data. Antiproton lengths are read at the bunch that
			// getPBarBunchNumber pairs with each proton bunch.
			for (Pair p : SBDProtonBunchLengths) {
				nBunch = p.index;
				final double protonVal = p.value;
				final int nBunchA = Constants.getPBarBunchNumber(atCDF, nBunch);
				// mean of the squared proton and antiproton bunch lengths
			    double arg = (SBDProtonBunchLengths.index(nBunch) * protonVal
			    		  + SBDAntiProtonBunchLengths.index(nBunchA)
			    		   * SBDAntiProtonBunchLengths.index(nBunchA))/2.0;
			    // Example: proton 2 and antiproton 4 give sqrt((4+16)/2) ≈ 3.162. A non-positive
			    // mean leaves NaN, which hourGlassFact turns into a NaN factor.
			    bunchLength = Double.NaN;
				if (arg > 0.0) {
					bunchLength = Math.sqrt(arg);
				}
		        hourGlassFactors.setIndex(nBunch, hourGlassFact(bunchLength, atCDF, aStore));
			}
		} catch(Exception e ) {
			_debug.pln(0, "Exception caught: "+e);
			e.printStackTrace();
			// Any failure ends the process with exit status 1.
			System.exit(1);
		}

		return hourGlassFactors;
	}
		
		
 

  /**
   *  
   * Shifts the antiproton bunch values in order to reflect proper bunches
   * for overlapping antiprotons and protons.   
   * 
   * @param nsn store number
   * @param antiProtonBunchVariable antiproton values per bunch
   * @param atCDF true if CDF, false if D0
   * @return BunchData - shifted values
   */
 
  public static BunchData generateShiftedAntiProtonBunches(int nsn,
		  BunchData antiProtonBunchVariable,
		  boolean atCDF){
	  BunchData shiftedAntiProtonBunchVariable = null;
	  try {
  		Class<? extends BunchData> c = antiProtonBunchVariable.getClass();
  		shiftedAntiProtonBunchVariable = c.newInstance();
  		if (atCDF){
  			shiftedAntiProtonBunchVariable.setDevice("C:SBDAWS_B0");
  		} else {
  			shiftedAntiProtonBunchVariable.setDevice("C:SBDAWS_D0");
  		}
  		shiftedAntiProtonBunchVariable.setDataDate(antiProtonBunchVariable.getDataDate());
			
  		for (int nBunch = 0; nBunch < Constants.getDefaultNumBunches(); nBunch++){

  			final int nBunchA = Constants.getPBarBunchNumber(atCDF, nBunch);
		    // Output slot n holds the antiproton value at getPBarBunchNumber(atCDF, n), so both
		    // species can afterwards be indexed by proton bunch number.
		    shiftedAntiProtonBunchVariable.setIndex(nBunch, antiProtonBunchVariable.index(nBunchA));

  		}

  	 
  	} catch( Exception e ){
  		_debug.pln(0, "Exception caught: "+e);
  		e.printStackTrace();
  		System.exit(1);
  	}
	  return shiftedAntiProtonBunchVariable; 
  }
  
  
  /**
   * Compute the bunch luminosity from intensities, hour glass factors and emittances.
   * @param nsn store number
   * @param protons intensity of protons per bunch
   * @param antiProtons intensity of antiprotons per bunch
   * @param hourGlassFactor hour glass factor per bunch
   * @param protonHorizEmit proton horizontal emittances
   * @param protonVertEmit proton vertical emittances
   * @param antiprotonHorizEmit antiproton horizontal emittances
   * @param antiprotonVertEmit antiproton vertical emittances
   * @param bunchLuminosities measured luminosities, supply device name and data date
   * @param atCDF true if CDF, false if D0
   * @return the computed bunch luminosities
   */
  
public static BunchData generateComputedLuminosities(int nsn,
		BunchData protons, BunchData antiProtons, BunchData hourGlassFactor,
		BunchData protonHorizEmit, BunchData protonVertEmit,
		BunchData antiprotonHorizEmit, BunchData antiprotonVertEmit,
		BunchData bunchLuminosities, boolean atCDF) {
	  
			BunchData bunchLuminosity = null;
			int numberOfGoodBunches = 0;
			double NP;
			double NA;
			double eAH;
			double eAV;
			double ePH;
			double ePV;
			try {
		        Class<? extends BunchData> c = protons.getClass();
		        bunchLuminosity = c.newInstance();
				// The output device name is the measured device name with _CALC appended.
				bunchLuminosity.setDevice(bunchLuminosities.getDevice()+"_CALC");
		  		bunchLuminosity.setDataDate(bunchLuminosities.getDataDate());
		  		
		  		for (Pair p : protons) {
		  			final int nBunch = p.index;
		  			final double protonVal = p.value;
		  			NP = protonVal;
		  			// A bunch missing any of these inputs is skipped and never set in the output.
		  			// The output is not initialized to NaN here.
		  			if (!hourGlassFactor.isValid(nBunch)
		  					|| !protonHorizEmit.isValid(nBunch) || !protonVertEmit.isValid(nBunch) ) {
		  				continue;
		  			}
		  			ePH = protonHorizEmit.index(nBunch);
		  			ePV = protonVertEmit.index(nBunch);
		  			final int nBunchA = Constants.getPBarBunchNumber(atCDF, nBunch);
		  			if( antiprotonHorizEmit.isValid( nBunchA ) && (antiprotonVertEmit.isValid( nBunchA ) ) &&
		  					antiProtons.isValid(nBunchA) && bunchLuminosities.isValid(nBunchA) ){
	
		  				eAH = antiprotonHorizEmit.index(nBunchA);
		  				eAV = antiprotonVertEmit.index(nBunchA);
		  				NA = antiProtons.index(nBunchA);
		  				
		  				// L = 3e-8*f0*NP*NA*betaGamma*H/(pi*betaStar*sqrt((ePH+eAH)*(ePV+eAV))).
		  				// With summed emittances of 40 and 40, the root term divides by 40.
		  				double lum = 1.0e-8 * Constants.getDefaultTevatronF0() * NP * NA * 3.0 * Constants.getDefaultTevatronBetaGamma();
		  				lum *= hourGlassFactor.index(nBunch);
		  				lum /= ( Math.PI * Constants.getDefaultBetaStar(atCDF));
				  		double bigRootEmit = Math.sqrt((ePH + eAH)*(ePV + eAV));
		  		
		  				lum /= bigRootEmit;
		  		
		  				bunchLuminosity.setIndex(nBunch, lum);	
						++numberOfGoodBunches;		  				
		  			}
		  		}
			} catch( Exception e ){
				_debug.pln(0, "Exception caught: "+e);
		  		e.printStackTrace();
		  		// Any failure, including instantiation of the protons' class, returns null.
		  		return (BunchData)null;
			}		
			  
	  	return bunchLuminosity;	
		}

  private static final double[] sigmas = new double[] { 
  	0.929296397677721,0.857953811387659,0.363773993487609,0.293438332710998,
  	0.872502664465248,0.817719656493850,0.534668094382450,0.338969768298817,
  	0.422425388815473,0.0835120268754963,0.579561015607208,0.574686206867661,
  	0.593247242069072,0.796895809553249,0.745093352234559,0.789833274757363,
  	0.456377420546065,0.957339162588170,0.641941448970510,0.131162006947314,
  	0.737399260580691,0.00897329189005802,0.827008343104946,0.948593416233187,
  	0.618605076728475,0.276903682212208,0.244314461342679,0.289258469264986,
  	0.695125091507908,0.667730613524625,0.462892256382300,0.603033596170626,
  	0.165305793056749,0.849416682873738,0.158156235955868,0.501595821670954
  	};

  private static final double[] sigmasE17 = new double[] {   0.538733497568504,0.0591891711551114,
  	0.603000671175447,0.575418206720265,0.543922921305313,0.967423734939061,
  	0.513695541905999,0.751022418536273,0.905084757824088,0.275602253445641,
  	0.940509892317817,0.781761110052209,0.0137028945909954,0.496727640123723,
  	0.637825291909845,0.339220338821285,0.0708833739343540,0.0675172366891559,
  	0.858412697509674,0.839225579825332,0.984350836204516,0.515484855558086,
  	0.565750349349084,0.846344185276529,0.459313436105933,0.198230526466716,
  	0.274572671020092,0.00566950128044397,0.0437031005638353,0.592095778469528,
  	0.770454359178810,0.127506768084622,0.0209464645055313,0.907822177423981,
  	0.467401115710128,0.329484891818602};
  
  private static double[] realSigma = new double[] {
  		0.47206157450,
  	    0.47206157450,
  	    0.48264566060,
  	    0.49305585030,
  	    0.50710332390,
  	    0.50908219810,
  	    0.52456212040,
  	    0.52626407150,
  	    0.53944242000,
  	    0.54127264020,
  	    0.47206157450,
  	    0.47206157450,
  	    0.48264566060,
  	    0.49305585030,
  	    0.50710332390,
  	    0.50908219810,
  	    0.52456212040,
  	    0.52626407150,
  	    0.53944242000,
  	    0.54127264020,
  	    0.47206157450,
  	    0.47206157450,
  	    0.48264566060,
  	    0.49305585030,
  	    0.50710332390,
  	    0.50908219810,
  	    0.52456212040,
  	    0.52626407150,
  	    0.53944242000,
  	    0.54127264020,
  	    0.47206157450,
  	    0.47206157450,
  	    0.48264566060,
  	    0.49305585030,
  	    0.50710332390,
  	    0.50710332390
  	    };

  
  /**
   * Convenience routine to allow direct testing of computation.
   */
public static final void main( String[] argv ) {
    
	// argv[0] is the case alias and is required. argv[1], when present, selects a timing mode
	// instead of the single vertical test.
	Case aCase= new Case("ColliderShot",Integer.parseInt(argv[0]));
	Store aStore = new Store(Store.lastStore());
    boolean simple = true;
    int numIterations = 0;
    if (argv.length > 1) {
    	simple = false;
    	numIterations = Integer.parseInt(argv[1]);
    }
    
    	TevatronCalculations ac = new TevatronCalculations(aStore, aCase, new Particle("PROTON"));

    if (simple) {
    	  BunchData vert = ac.computeTeVVerticalEmittanceE11(new BunchData36(realSigma));
        _debug.println(2, "Vert: " + vert );
        // Only the first 10 bunches are printed.
        for (int i=0; i < 10; ++i) {
        	System.out.print("" + i + ": " + vert.index(i) + "\n");
        }
        System.exit(0);
    } else {
        // A positive even count runs the double[] overloads that many times, and a positive odd
        // count only prints its start line. Zero or a negative count runs the BunchData overloads
        // |n| times.
        if (numIterations > 0) {
            if (numIterations%2 == 0) {
                System.out.println("Start convertedarrays at " + new Date());

                for (int iteration=0; iteration<numIterations; iteration++) {
                        ac.computeTeVVerticalEmittanceE11(sigmas);
                        ac.computeTeVHorizontalEmittanceLikeFrontEnd(sigmas, sigmasE17);
                        ac.computeTeVHorizontalEmittanceE11E17(sigmas, sigmasE17);
                }
            } else {
                System.out.println("Start simplearrays at " + new Date());
            }
        } else {
            numIterations = -numIterations;
            SpartanBunchData sigBD = new SpartanBunchData(sigmas);
            SpartanBunchData sigE17BD = new SpartanBunchData(sigmasE17);
            System.out.println("Start at BD " + new Date());
            for (int iteration=0; iteration<numIterations; iteration++) {
            	ac.computeTeVVerticalEmittanceE11(sigBD);
            	ac.computeTeVHorizontalEmittanceLikeFrontEnd(sigBD, sigE17BD);
            	ac.computeTeVHorizontalEmittanceE11E17(sigBD, sigE17BD);
            }
        }
        System.out.println("Finish at " + new Date());
    }
  }
}
