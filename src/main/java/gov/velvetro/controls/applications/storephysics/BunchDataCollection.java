/*
 * Collects bunch emittance data for one store, case, accelerator and detector, keeping raw and
 * corrected sets in two vectors whose element 0 is a placeholder, so set numbers 1..n index them
 * directly. Each public constructor records the state and detector, builds or adopts a
 * BunchDataHash, and calls verifyParametersAndInitialize, which adds the placeholders and may swap
 * the detector for one from DetectorFactory. fetchFrontEndDataForRawEmittance picks device names
 * through resolveVariable, which may first pin down the accelerator from the case. It then
 * registers and fetches them through the hash and copies or averages the resulting sets into the
 * raw holder. Subclasses supply defineAndRegisterEmittanceVariables and generateCorrectedData, and
 * the corrected accessors throw while emittanceDataCorrected is false.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osdaphysics.NoSetsForVariableException;

import java.util.Vector;

/**
 * <p>Title: BunchDataCollection</p>
 *
 * <p>Description: abstract routines to get the data with getEmittance.</p>
 */

public abstract class BunchDataCollection implements AcceleratorState {
    /**
     * Raw sets, with a placeholder at index 0 added at construction and set n at index n, so
     * getNumberOfRawDataSets is size minus one.
     */
    protected Vector<BunchData> rawEmittanceDataHolder = new Vector<BunchData>(1);
    /**
     * Corrected sets, laid out like the raw holder with a placeholder at index 0.
     */
    protected Vector<BunchData> correctedEmittanceDataHolder = new Vector<BunchData>(1);
    /**
     * Once fetchFrontEndDataForRawEmittance completes, this is true and later calls return false
     * at once without fetching again.
     */
    protected  boolean frontEndDataForRawEmittanceFetched = false;
    /**
     * Set by fetchFrontEndDataForCorrectedEmittance after its first run; later calls return false
     * without fetching.
     */
    protected  boolean frontEndDataForCorrectedEmittanceFetched = false;
    /**
     * While false, getCorrectedData throws and toString leaves out the corrected sets; no method
     * in this class assigns it true.
     */
    protected boolean emittanceDataCorrected = false;

 /**
  * Registers device names, fetches them and serves per-set data; the counting, lookup and fetch
  * methods here all delegate to it.
  */
 protected BunchDataHash _bdHash = null;

    protected Accelerator _accelerator = null;
    protected Store _store = null;
    protected Case _case = null;
    /**
     * Stays -1 unless setState or setSet assigns it; only the constructor taking an
     * AcceleratorState copies a set number.
     */
    protected int _set = -1;

    protected Detector _detector = null;
    protected static final String stringArray[] = null;
    /**
     * One static logger shared by every instance; the first two constructors point its owner at
     * the newest instance, and the first pln argument is the debug level.
     */
    protected static Debug _debug = new Debug(0);


    /**
     * BunchDataCollection
     *
     * @param aState AcceleratorState
     * @param aDetector Detector
     */

    public BunchDataCollection(AcceleratorState aState, Detector aDetector) {
        // Copies accelerator, store, case and set from aState before the hash is built from this,
        // so the collection already carries that state when it is handed over; aState must not be
        // null.
        setState(aState);
        _bdHash = new BunchDataHash(this);
        _debug.setOwner(this);
        _debug.pln(1,
                " constructor called for: State " + aState + "\n"
                       + " Detector: " +
                   aDetector ) ;
        // The detector must be assigned before verifyParametersAndInitialize, because
        // resolveDetector reads _detector and may replace it.
        _detector = aDetector;


           verifyParametersAndInitialize();

    }



    /*
           constructor for subclasses, built from store,
           accelerator, case and detector
    */
  protected BunchDataCollection(Store aStore,
                                Accelerator anAccelerator,
                                Case aCase,
                                Detector aDetector) {

      // Only accelerator, store and case are taken here; the set number stays -1.
      setAccelerator( anAccelerator);
      setStore(aStore);
      setCase(aCase);


      _detector = aDetector;

      _bdHash = new BunchDataHash(this);
      _debug.setOwner(this);
      _debug.pln(5,
                 " constructor called for: Store= " + getStore() +
                 ", Case= " + getCase() +
                 ", Accelerator=" + getAccelerator() +
                 "\n" +
                 " Detector: " +    _detector
                   );

            // Adds the placeholders and resolves the detector, after the detector field is set
            // just above.
            verifyParametersAndInitialize();

}

/**BunchDataCollection
 *
 * @param bdh BunchDataHash
 * @param aDetector Detector
 */
public BunchDataCollection(BunchDataHash bdh, Detector aDetector) {
    // Adopts an existing hash instead of building one; store and case come from it, while the
    // accelerator stays null and the set stays -1 after this constructor.
    _bdHash = bdh;
    setStore(bdh.getStore());
    setCase(bdh.getCase());
    _debug.pln(5,
               " constructor called for: BunchDataHash "+ bdh +
               "\n" +
                " Detector: " + aDetector );
   _detector = aDetector;
  verifyParametersAndInitialize();
}

/**
 * Exists only to throw, so every instance has to go through one of the constructors above.
 */
protected BunchDataCollection() {
    throw new IllegalArgumentException("Do not use this constructor");
}
/**
 *
 * tries to get corrected data
 *
 * @return boolean true if some success false otherwise
 *
 */
public abstract boolean generateCorrectedData();
/**
 *
 * fetch variable staffs
 *
 */
protected abstract void defineAndRegisterEmittanceVariables();



/**setState
 *
 * @param aState AcceleratorState
 */
public void setState(AcceleratorState aState) {
    setAccelerator( aState.getAccelerator());
    setStore(aState.getStore());
    setCase(aState.getCase());
    setSet(aState.getSet());
 }


private void verifyParametersAndInitialize() {
    // element 0 of each holder is a placeholder; sets are numbered from 1
    rawEmittanceDataHolder.add(new EmittanceData() );
    correctedEmittanceDataHolder.add(new EmittanceData() );
    // Runs after both placeholders are in place, so a detector derived here never affects the
    // holder layout.
    resolveDetector();
}

/**
 *
 * @return String
 */
public String getAcceleratorName() {
    // Needs a non-null accelerator; getParticle and setParticle below depend on the same
    // precondition.
    return getAccelerator().getName();
}

/**
 *
 * @return Detector
 */
 public Detector getDetector() {
     return _detector;
 }


 public Accelerator getAccelerator() {
     return _accelerator;
 }

 public Case getCase() {
     return _case;
 }

 public Store getStore() {
     return _store;
 }

/**
 * Needs a non-null store; resolveTevatronVariable compares this number against the store range
 * table.
 */
public int getIntStore() {
    return _store.getNumber();
}

 public Particle getParticle() {
     return getAccelerator().getParticle();
 }
/**
 *
 * @param a Accelerator
 */
 public void setAccelerator(Accelerator a) {
     _accelerator = a;
 }
/**
 *
 * @param c Case
 */
 public void setCase(Case c) {
     _case = c;
 }
/**
 *
 * @param s Store
 */
 public void setStore(Store s) {
     _store = s;
 }
/**
 *
 * @param p Particle
 */
 public void setParticle(Particle p) {
     // Changes the particle on the accelerator object itself, because this class keeps no particle
     // of its own.
     getAccelerator().setParticle(p);
 }

  public int getSet() {
      return _set;
  }

  public void setSet(int s) {
      _set = s;
   }

  public String toString() {
      String retval = "BunchDataCollection: number of raw data sets " +
                      getNumberOfRawDataSets() + "\n";

 retval +=     "\t number of corrected data sets "  + getNumberOfCorrectedDataSets() +
                      "\n";

// Starts at 1 to skip the placeholder; the corrected loop below does the same.
for (int i = 1; i < rawEmittanceDataHolder.size(); i++ ){
 retval +=   "\t Raw set number "     + i + ": " + rawEmittanceDataHolder.get(i)  ;
}

// Corrected sets are printed only once the corrected flag is true, even if the holder already has
// entries.
if(emittanceDataCorrected){

 for (int i = 1; i < correctedEmittanceDataHolder.size(); i++ ){
 retval += "\tCorrected set number " + i + ": " + correctedEmittanceDataHolder.get(i) ;
 }
  retval += "\n";
}
retval += "\tMy BunchDataHash associate:\n" + getHash() + "\n";
      return retval;
  }


  /**
   *
   * fetch some uniquely identified variable groups
   *
   * @return boolean   true on sucess, false otherwise
   */
  public boolean fetchFrontEndDataForCorrectedEmittance() {
      boolean ok = false;
       // A repeat call returns false, so false can mean either already fetched or a failed fetch.
       if (frontEndDataForCorrectedEmittanceFetched)
        return ok;
      // The subclass registers its variables with the hash before the hash fetches and processes
      // them.
      defineAndRegisterEmittanceVariables();
       ok =   getHash().fetchAndProcessVariables();
       _debug.pln(5, "fetchFrontEndDataForCorrectedEmittance(): hash is: [[[ " +
                  getHash() +  " ]]]");
       // Set whatever the fetch returned, so a failed fetch is not tried again by later calls.
       frontEndDataForCorrectedEmittanceFetched = true;
      return ok;
        }



/**
 *
 * @param s String
 * @return int
 */
public int getNumberOfSets(String s) {
    return getHash().getNumberOfSets(s);
}
/**
 *
 * @param i int
 * @return String
 */
public String getVariableString(int   i) {
    return getHash().getVariableString(i);
}

/**
 *
 * register variables with the hash
 * with the aCase
 * @param aCase Case
 */

public void registerVariables(Case aCase){
    getHash().registerVariables(aCase);
}

/**
 *
 * @param s String
 * @param set int
 * @return BunchData
 */

public BunchData getData(String s, int set){
    return  getHash().getData(s, set);
}

/**
 *
 * @param d BunchData
 */

public void addRawData(BunchData d) {
    // Appends, so the new data's set number is the holder size before the call; with only the
    // placeholder present it becomes set 1.
    rawEmittanceDataHolder.add(d);
}
/**
 *
 * @param d BunchData
 */

public void addCorrectedData(BunchData d) {
    correctedEmittanceDataHolder.add(d);
}
/**
 *
 * @param setNumber int
 * @return BunchData
 */

 public BunchData getRawSet(int setNumber){
       // Matches on each element's own accelerator-state set number rather than on its position,
       // checks every element starting at the placeholder, returns the first match and returns
       // null if none matches.
       for(int i = 0; i < rawEmittanceDataHolder.size();  i++){
      BunchData bd = rawEmittanceDataHolder.get(i);
       if( bd.getAcceleratorState().getSet() ==  setNumber)
           return bd;
       }

      return null;
}




/**
 * @param setNumber int
 * @return BunchData
 */
public BunchData getCorrectedSet(int setNumber) {
    for (int i = 0; i < correctedEmittanceDataHolder.size(); i++) {
        BunchData bd = correctedEmittanceDataHolder.get(i);
        if (bd.getAcceleratorState().getSet() == setNumber)
            return bd;
    }
    return null;
}


/**
 *
 * set the detector for this bunch data
 *
 *
 */

  protected void resolveDetector() {
  // Only DEFAULT_DETECTOR, FLYING_WIRE and SBD are reconsidered; any other detector is kept as
  // given.
  if (!_detector.equals( "DEFAULT_DETECTOR")  &&
    !_detector.equals("FLYING_WIRE") &&
    !_detector.equals("SBD"))
    return;



// An SBD on TEVATRON and a flying wire on any MI accelerator are kept. Everything else that
// reaches the end, including every DEFAULT_DETECTOR, is replaced by DetectorFactory using the
// current plane; for example, an SBD on an MI accelerator is replaced.
if (_detector.equals( "SBD"))
    if ( getAccelerator().equals("TEVATRON"))
        return;

if (_detector.equals( "FLYING_WIRE"))
    if ( getAccelerator().isMI())
        return;

      int theEmittanceType = _detector.getPlane();
      _detector = DetectorFactory.deriveDetector(this, theEmittanceType);
}
/**
 *
 *  Resolve accelerator
 */

protected void resolveAccelerator() {
    // Maps the case owner and alias to a concrete accelerator id, keeping the current particle.
    // For example, a ColliderShot with alias 7 on DEFAULT_ACCELERATOR becomes accelerator 30011
    // with no particle check.
    int caseAlias = getCase().getCaseAlias();
    String caseOwner = getCase().getOwner();
     Particle particle = getAccelerator().getParticle();
     boolean isProton = particle.isProton();

    if (getAccelerator().equals( "DEFAULT_ACCELERATOR")) {
        // Aliases 26 and 28 are excluded so they fall to their own branches below. Alias 4 needs a
        // proton, and aliases 1 to 3 or 15 and up leave the accelerator unchanged, which the final
        // check turns into an exception.
        if (caseOwner.equals("ColliderShot") && caseAlias != 26 && caseAlias != 28) {
            if (caseAlias == 4) {
                if ( !isProton)
                    throw new IllegalArgumentException(
                            "Not a proton in case " + getCase());
                setAccelerator(new Accelerator(30011, particle));
            }
            else if (caseAlias > 4 && caseAlias < 15) {
                setAccelerator(new Accelerator(30011, particle));
            }
        }
        else if (caseOwner.equals("PbarTransferShot") && caseAlias == 3) {
            // A PbarTransferShot with alias 3 maps to 30005 whatever the particle.
            setAccelerator(new Accelerator(30005, particle));
        }

        else if (caseOwner.equals("PbarTransferShot") && caseAlias == 3) {
            if ( isProton)
                throw new IllegalArgumentException(
                        "Not a pbar in case " + getCase());

            setAccelerator(new Accelerator(30005, particle));

        }
        else if (caseOwner.equals("ColliderShot") && caseAlias == 26) {
            if ( !isProton)
                throw new IllegalArgumentException(
                        "Not a proton in case " + getCase());
           // Alias 26 maps to 30007 and alias 28 to 30009 on this path; both need a proton.
           setAccelerator(new Accelerator(30007, particle));
        }
        else if (caseOwner.equals("ColliderShot") && caseAlias == 28) {
            if ( !isProton)
                throw new IllegalArgumentException(
                        "Not a proton in case " + getCase());
           setAccelerator(new Accelerator(30009, particle));
        }
    }
        else if (getAccelerator().equals( "MAIN_INJECTOR")) {
 // A generic MAIN_INJECTOR is resolved by alias: 26 maps to 30007, 28 to 30008 and 4 to 30010,
 // each needing a proton, and 6 maps to 30007 with no particle check.
 if (caseOwner.equals("ColliderShot") && caseAlias == 26) {
            if ( !isProton)
                throw new IllegalArgumentException(
                        "Not a proton in case " + getCase());
           setAccelerator(new Accelerator(30007, particle));
        }
        else if (caseOwner.equals("ColliderShot") && caseAlias == 28) {
            if ( !isProton)
                throw new IllegalArgumentException(
                        "Not a proton in case " + getCase());
           setAccelerator(new Accelerator(30008, particle));
        }
        else if (caseOwner.equals("ColliderShot") && caseAlias == 4) {
          if ( !isProton)
                throw new IllegalArgumentException(
                        "Not a proton in case " + getCase());
           setAccelerator(new Accelerator(30010, particle));

        }
      else if (caseOwner.equals("ColliderShot") && caseAlias == 6) {
           setAccelerator(new Accelerator(30007, particle));
       }

}




     // Any case not matched above leaves a generic accelerator in place, which ends here. For
     // example, a ColliderShot with alias 2 on DEFAULT_ACCELERATOR throws.
     if (getAccelerator().equals( "DEFAULT_ACCELERATOR") ||
         getAccelerator().equals("MAIN_INJECTOR"))
         throw new  IllegalArgumentException(
                                              "Could not resolve Accelerator for " +
                                               this);
}

/**
 *
 *  This is resolving variables for different accelerators
 */
 protected void resolveVariable() {
     // Only DEFAULT_ACCELERATOR triggers resolution, so the branches below see a concrete
     // accelerator. If no branch matches, no device name is added, and the raw fetch then throws
     // because there are zero devices.
     if (getAccelerator().equals("DEFAULT_ACCELERATOR")) {
         resolveAccelerator();
     }

     if (getAccelerator().equals("TEVATRON")) {

         resolveTevatronVariable();
        }

     else if (getAccelerator().equals("TRANSFER_LINE")) {
         resolveTransferLineVariable();
        }
     else if (getAccelerator().equals("ACCUMULATOR")) {
         resolveAccumulatorVariable();
          }

     else  if (getAccelerator().isMI()) {
         resolveMIVariable();
      }

          }

/**
 * The raw fetch accepts only one or two unique devices and throws on any other count.
 */
public int numUniqueDevices() {
    return getHash().getNumUniqueVariables();
}





/**
 * This is resolving Accumulator Variable

 */
protected void resolveAccumulatorVariable() {
    // Adds one device name for the horizontal or vertical plane; a longitudinal detector adds
    // nothing here.
    if (!getAccelerator().equals( "ACCUMULATOR"))
        throw new IllegalArgumentException("Not ACCUMULATOR");
       if (_detector.isHorizontal()) {
        getHash().addUniqueString("A:EMT3HN");
      }
      else if (_detector.isVertical()) {
        getHash().addUniqueString("A:EMT3VN");
      }

}


/**
 * This is resolving Transfer Line Variable

 */

 protected void resolveTransferLineVariable() {
  if (!getAccelerator().equals( "TRANSFER_LINE"))
              throw new IllegalArgumentException("Not a TRANSFER_LINE");
      if (_detector.isHorizontal()) {
          getHash().addUniqueString("X:EMITHN");
      }
      else if (_detector.isVertical()) {
          getHash().addUniqueString("X:EMITVN");
      }

      }


/**
 * This is resolving Tevatron Variable
 */
protected void resolveTevatronVariable(){
    if (!getAccelerator().equals( "TEVATRON"))
                       throw new IllegalArgumentException("Not TEVATRON");

    // Only these detector names are accepted on TEVATRON; anything else throws before any device
    // name is added.
    if (!_detector.equals( "DEFAULT_DETECTOR") &&
        !_detector.equals("SYNC_LIGHT") &&
        !_detector.equals("FLYING_WIRE")&&
        !_detector.equals("FLYING_WIRE_E11") &&
               !_detector.equals("FLYING_WIRE_E17")&&
        !_detector.equals("SBD"))
                 throw new IllegalArgumentException(
                     "Not a TEVATRON detector " + _detector);

boolean isProton = getAccelerator().getParticle().isProton();
if (_detector.isHorizontal()) {

    // SBD is allowed only for the longitudinal plane; the vertical branch below applies the same
    // rule.
    if (_detector.equals("SBD"))
        throw new IllegalArgumentException(
                "SBD detector requested for non longitudinal emittance");
    /////////////
    // First setup default detectors.  Then reset them if necessary.
    ////////////////
    if (_detector.equals( "DEFAULT_DETECTOR") ||
    _detector.equals("FLYING_WIRE")) {
  // A generic flying wire becomes detector 20003 and then becomes 20004 if the store lies in a
  // listed range. The table holds half-open [start, end) pairs read two at a time; for a
  // hypothetical pair {100, 200}, store 150 matches and store 200 does not.
  _detector = new Detector(20003, _detector.getPlane());

  int  iStore= getIntStore();
  // on the applicable Store ranges  use  E17
  for( int ind  = 0; ind <  Constants.STORE_RANGES_WHERE_E17_IS_USED.length; ind += 2 ){
      if(iStore >= Constants.STORE_RANGES_WHERE_E17_IS_USED[ind]
        &&
          iStore < Constants.STORE_RANGES_WHERE_E17_IS_USED[ind+1])
        _detector = new Detector(20004, _detector.getPlane());


  }
  }



// The device name depends on the resolved detector and the particle, with P names for protons and
// A names otherwise.
if(_detector.equals("FLYING_WIRE_E11"))
    if(isProton)
          getHash().addUniqueString("T:WHEP00");
    else
        getHash().addUniqueString("T:WHEA00");

  // This else belongs to the E17 test, so SYNC_LIGHT is checked only when the detector is not E17.
  if(_detector.equals("FLYING_WIRE_E17"))
    if(isProton)
            getHash().addUniqueString("T:WHEP17");
       else
           getHash().addUniqueString("T:WHEA17");
 else    if (      _detector.equals("SYNC_LIGHT")) {
     if(isProton)
     getHash().addUniqueString("T:SLPEX");
     else
       getHash().addUniqueString("T:SLAEX");
 }

   }




else if (_detector.isVertical()) {
    // The vertical plane has no store range check; a generic detector always becomes 20003.
    if (_detector.equals("SBD"))
        throw new IllegalArgumentException(
                "SBD detector requested for non longitudinal emittance");
/////////////
// First setup default detectors.  Then reset them if necessary.
////////////////
    if (_detector.equals( "DEFAULT_DETECTOR") ||
  _detector.equals("FLYING_WIRE"))
    _detector = new Detector(20003, _detector.getPlane());

if(_detector.equals("FLYING_WIRE_E11"))
    if(isProton)
          getHash().addUniqueString("T:WVEP00");
    else
        getHash().addUniqueString("T:WVEA00");
 else    if (      _detector.equals("SYNC_LIGHT")) {
     if(isProton)
     getHash().addUniqueString("T:SLPEY");
     else
     getHash().addUniqueString("T:SLAEY");}

  }
else if (_detector.isLongitudinal()) {
  // A longitudinal default becomes 20009 and must then be an SBD, or the check below throws.
  if (_detector.equals( "DEFAULT_DETECTOR")) {
  _detector = new Detector(20009, _detector.getPlane());
  }
   if (!_detector.equals("SBD"))
    throw new IllegalArgumentException(
        "non SBD detector requested for longitudinal emittance");

   if(isProton)
      getHash().addUniqueString("T:SBDPES");
       else
         getHash().addUniqueString("T:SBDAES");


  }

   }


   /**
    *
    * This is resolving MI Variable
    */

   protected void resolveMIVariable() {


   if (!getAccelerator().isMI())
       throw new IllegalArgumentException(
           "Invalid argument combination; not MI " +
           getAcceleratorName());

boolean isProton = getAccelerator().getParticle().isProton();

   if (_detector.isHorizontal()) {
// The horizontal plane needs an MI detector, while the vertical branch accepts the default or any
// flying wire.
if (!_detector.isMIDetector())
          throw new IllegalArgumentException(
              "Non MI flying wire device requested for " +
              getAccelerator() + ": " + _detector);

     // A generic flying wire on MAIN_INJECTOR_8GEV registers two devices, 02 and 04, and the BC,
     // AC and BT variants get 03 and 05; these are the pairs the raw fetch averages.
     if   (   getAccelerator().equals("MAIN_INJECTOR_8GEV") &&
            (_detector.equals( "FLYING_WIRE")
                      ||_detector.equals( "DEFAULT_DETECTOR") ))
     {
      if(isProton)
           getHash().addUniqueString("I:WHEP02");
       else
           getHash().addUniqueString("I:WHEA02");

      if(isProton)
           getHash().addUniqueString("I:WHEP04");
       else
           getHash().addUniqueString("I:WHEA04");

     }

     if  (    ( getAccelerator().equals("MAIN_INJECTOR_8GEV_BC")
             || getAccelerator().equals("MAIN_INJECTOR_8GEV_AC")
             || getAccelerator().equals("MAIN_INJECTOR_8GEV_BT"))
             &&

            ( (_detector.equals( "FLYING_WIRE"))
            ||(_detector.equals( "DEFAULT_DETECTOR")))) {
        if(isProton)
           getHash().addUniqueString("I:WHEP03");
       else
           getHash().addUniqueString("I:WHEA03");

      if(isProton)
           getHash().addUniqueString("I:WHEP05");
       else
           getHash().addUniqueString("I:WHEA05");


}


   // A specific wire detector adds only its own device, which leads to the single-device path of
   // the raw fetch.
   if (_detector.equals( "FLYING_WIRE_02")) {
       if(isProton)
        getHash().addUniqueString("I:WHEP02");
    else
         getHash().addUniqueString("I:WHEA02");
   }

   if (_detector.equals( "FLYING_WIRE_03"))
     if(isProton)
        getHash().addUniqueString("I:WHEP03");
    else
         getHash().addUniqueString("I:WHEA03");




   if (_detector.equals( "FLYING_WIRE_04")) {
     if(isProton)
        getHash().addUniqueString("I:WHEP04");
    else
          getHash().addUniqueString("I:WHEA04");
    }
  if (_detector.equals( "FLYING_WIRE_05")) {
     if(isProton)
        getHash().addUniqueString("I:WHEP05");
    else
        getHash().addUniqueString("I:WHEA05");
  }

}
else if (_detector.isVertical()) {
if (!_detector.equals( "DEFAULT_DETECTOR") && !_detector.isAFlyingWire())
          throw new IllegalArgumentException(
              "Non MI flying wire device requested");

     if   (   getAccelerator().equals("MAIN_INJECTOR_8GEV") &&
            (_detector.equals( "FLYING_WIRE")
                      ||_detector.equals( "DEFAULT_DETECTOR") ))
     {
      if(isProton)
           getHash().addUniqueString("I:WVEP02");
       else
           getHash().addUniqueString("I:WVEA02");

      if(isProton)
           getHash().addUniqueString("I:WVEP04");
       else
           getHash().addUniqueString("I:WVEA04");




     }

      // In the vertical plane every MI accelerator other than MAIN_INJECTOR_8GEV gets the 03 and
      // 05 pair, not just the three listed variants.
      if  (    getAccelerator().isMI() && !getAccelerator().equals("MAIN_INJECTOR_8GEV") &&

            ( (_detector.equals( "FLYING_WIRE"))
            ||(_detector.equals( "DEFAULT_DETECTOR")))) {

        if(isProton)
           getHash().addUniqueString("I:WVEP03");
       else
           getHash().addUniqueString("I:WVEA03");



      if(isProton)
           getHash().addUniqueString("I:WVEP05");
       else
           getHash().addUniqueString("I:WVEA05");




}



   if (_detector.equals( "FLYING_WIRE_02")){

      if(isProton)
           getHash().addUniqueString("I:WVEP02");
       else
           getHash().addUniqueString("I:WVEA02");
   }


   if (_detector.equals( "FLYING_WIRE_03")) {
    if(isProton)
           getHash().addUniqueString("I:WVEP03");
       else
           getHash().addUniqueString("I:WVEA03");
   }


   if (_detector.equals( "FLYING_WIRE_04")) {
   if(isProton)
           getHash().addUniqueString("I:WVEP04");
       else
           getHash().addUniqueString("I:WVEA04");

   }

  if (_detector.equals( "FLYING_WIRE_05")) {
  if(isProton)
           getHash().addUniqueString("I:WVEP05");
       else
           getHash().addUniqueString("I:WVEA05");
  }


}

else if (_detector.isLongitudinal()) {
   // A default longitudinal detector becomes 20012. Only SBD_01 through SBD_04 add a device, so
   // any other SBD name adds nothing and the fetch later throws.
   if (!_detector.equals( "DEFAULT_DETECTOR") &&
           !_detector.isSBD())
          throw new IllegalArgumentException(
              "Invalid kind of detector: " + getDetector());
 if (_detector.equals( "DEFAULT_DETECTOR")) {
_detector = new Detector(20012, _detector.getPlane());
   }

    if (_detector.equals( "SBD_01"))
           getHash().addUniqueString("I:SBD01E");
     else if (_detector.equals( "SBD_02"))
           getHash().addUniqueString("I:SBD02E");
     else    if (_detector.equals( "SBD_03"))
           getHash().addUniqueString("I:SBD03E");
     else   if (_detector.equals( "SBD_04"))
           getHash().addUniqueString("I:SBD04E");

   }
  }



/**
 *
 * @param set int
 * @return BunchData
 */
public BunchData getRawData(int set) {
    // Set n sits at index n because of the placeholder, and set 0 is rejected. With three sets the
    // size is 4, so set 3 is returned and set 4 throws.
    if (getNumberOfRawDataSets() < set || set == 0)
        throw new IndexOutOfBoundsException("No such set: " + set);
    int offset = set;
    return  rawEmittanceDataHolder.get(offset);
}
/**
 *
 * @return BunchData
 */
public BunchData[] getRawData() {
    if (getNumberOfRawDataSets() <= 0)
        throw new IndexOutOfBoundsException("No sets");
    // The returned array covers the whole holder, placeholder included, so three sets give length
    // 4 with element 0 the placeholder; its runtime type is EmittanceData[], so every element must
    // be an EmittanceData or toArray throws ArrayStoreException.
    BunchData[] emittanceDataArray = new EmittanceData[1];
    return  rawEmittanceDataHolder.toArray(
            emittanceDataArray);
}

/**
 *
 * @param set int
 * @return BunchData
 */

public BunchData getCorrectedData(int set) {

    if (getNumberOfCorrectedDataSets() < set || set == 0)
              throw new IndexOutOfBoundsException("No such set: " + set);

    // Checked after the bounds test, so a valid set number still throws until the corrected flag
    // is true.
    if (!emittanceDataCorrected)
          throw new IndexOutOfBoundsException(
                   "No corrected data");
    return  correctedEmittanceDataHolder.get(set);
}


/**
 *
 * @return BunchData
 */
public BunchData[] getCorrectedData() {
    if (getNumberOfCorrectedDataSets() <= 0)
        throw new IndexOutOfBoundsException("No sets");

    if (!emittanceDataCorrected)
              throw new IndexOutOfBoundsException(
                       "No corrected data");

    // Like the raw array, this includes the placeholder at index 0 and needs every element to be
    // an EmittanceData.
    BunchData[] emittanceDataArray = new EmittanceData[1];
    return  correctedEmittanceDataHolder.toArray(
            emittanceDataArray);
}

/**
 *
 *  return   total
 * number of  sets
 *
 * @return int
 */
public int getNumberOfRawDataSets() {
    // Minus one for the placeholder, so a new collection reports 0.
    return  rawEmittanceDataHolder.size()-1;
}
/**
 *
 * return  total
 * number of  sets
 * @return int
 */
public int getNumberOfCorrectedDataSets() {
   _debug.pln(12, " number Of Corrected Sets "+
   ( correctedEmittanceDataHolder.size() -1));
   return  correctedEmittanceDataHolder.size()- 1;
}

/**
 *
 * @return int
 */
  public int getNumberOfSets() {
     return  getNumberOfRawDataSets();
  }

/**
 *
 * @param set int
 * @return long
 */
public long getSetDate(int set) {
    // Goes through getRawData, so an invalid set number throws IndexOutOfBoundsException.
    return  getRawData(set).getDataDate().getTime();
}

public BunchDataHash getHash(){
    return _bdHash;
}

public boolean fetchFrontEndData(){
     return fetchFrontEndDataForRawEmittance();
 }


 /**
  *
  * @return String
  */

 protected String  getClassName(){
 String objName = this.getClass().getName();
  // Keeps the text after the last dot; with no dot, lastIndexOf gives -1 and the whole name is
  // kept.
  String className = objName.substring(objName.lastIndexOf(".") + 1);
  return  className;
  }




	/**
	*
	* fetch some uniquely identified groups of variables
	*
	*	@return boolean
	*/


	public boolean fetchFrontEndDataForRawEmittance()
	{

	  boolean ok = false;
	 // A repeat call returns false without fetching, as in the corrected fetch.
	 if(frontEndDataForRawEmittanceFetched  ) return ok;


	    _debug.pln(3, "In GetEmittance : the Accelerator: " +
	    getAccelerator() +
	                   " theDetector: " + _detector);

	   // init variables to get
	   resolveVariable();

	   // Zero device names means the accelerator and detector combination was not resolved, so it
	   // is reported before anything is registered.
	   if (numUniqueDevices() == 0)
	       throw new IllegalArgumentException(
	          "No variables to fetch for " +
	           getAccelerator() + ", " + getDetector() + ", " + getCase());

	      // Registration with the case has to come before fetchAndProcessVariables, which works on
	      // the registered names.
	      registerVariables( getCase());

ok = getHash().fetchAndProcessVariables( );

	      // Two devices must form a 02 and 04 pair or a 03 and 05 pair, in either order, matched
	      // on the last two characters; for example, I:WHEP02 with I:WHEP04 passes.
	      if (  numUniqueDevices() == 2) {
	         String avn1 = getVariableString(0);
	         int avn1l = avn1.length();
	         _debug.pln(5, " variable 1 " + avn1);
	         String avn2 = getVariableString(1);
	         _debug.pln(5,
	                        " variable 2 " + avn2);

	         if (! (avn1.substring(avn1l - 2).equals("02") &&
	                avn2.substring(avn1l - 2).equals("04")) &&
	             !(avn2.substring(avn1l - 2).equals("02") &&
	               avn1.substring(avn1l - 2).equals("04")) &&
	             !(avn1.substring(avn1l - 2).equals("03") &&
	               avn2.substring(avn1l - 2).equals("05")) &&
	             !(avn2.substring(avn1l - 2).equals("03") &&
	               avn1.substring(avn1l - 2).equals("05")))
	             throw new IllegalArgumentException(
	             " Unexpected variables " + avn1 + "," + avn2);

	         int nsvn1 = getNumberOfSets(avn1);
	         int nsvn2 = getNumberOfSets(avn2);


	       // When both devices have sets, the hash averages them into the raw holder, and each set
	       // from 1 to the first device's count is relabelled with the first device name.
	       if (nsvn1 > 0 && nsvn2 > 0) {

	                getHash().averageTwoDataHolders(rawEmittanceDataHolder,
	                                 avn1,
	                                 avn1, avn2);

	                int fsn = getHash().getNumberOfSets(avn1);
	                for (int nsn = 1; nsn <= fsn; nsn++) {
	                    BunchData tmpe = getRawData( nsn);
	                    tmpe.setDevice(avn1);
	                    rawEmittanceDataHolder.setElementAt(tmpe,
	                                                    nsn);
	                }
	            }

	        else {
	                // When only one device has sets, its sets are copied; if neither has any, the
	                // first variable is named in the exception.
	                String variableWithSets = avn1;
	                if (nsvn1 == 0) {
	                    variableWithSets = avn2;
	                }
	                int fsn = getNumberOfSets(variableWithSets);
	                if (fsn < 1)
	                    throw new NoSetsForVariableException(
	                    "No sets for " + variableWithSets);
	                for (int nsn = 1; nsn <= fsn; nsn++) {
	                    rawEmittanceDataHolder.add(getData(
	                       variableWithSets,
	                        nsn));
	                }
	            }
	        }

	else if (numUniqueDevices() == 1) {
	   String avn1 = getVariableString(0);
	   // A single device with no sets throws, so a successful fetch always leaves at least one raw
	   // set.
	   int fsn = getNumberOfSets(avn1);
	   if(fsn<1)  throw new NoSetsForVariableException(
	               "No sets for " + avn1);

	      for (int nsn = 1; nsn <= fsn; nsn++) {
	       rawEmittanceDataHolder.add(getData(avn1, nsn));
	            }

	   }
	        else
	            throw new IllegalArgumentException(
	          " Inconsistent number of raw emittance variables " +
	         numUniqueDevices());

	_debug.pln(3, " rawEmittanceDataHolder.size() "
	   + rawEmittanceDataHolder.size() + "\n"
	   + " getNumberOfRawDataSets()      " +
	   getNumberOfRawDataSets());

       // Reached only without an exception, so a call that throws leaves the flag false and can be
       // repeated.
       frontEndDataForRawEmittanceFetched = true;

	return
	ok;

	}

}
