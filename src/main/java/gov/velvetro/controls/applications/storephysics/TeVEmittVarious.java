/*
 * Gathers per-bunch beam emittance figures and sync-light data for one store, one plane and one
 * particle species. Corrected-emittance collections are fetched per collider-shot case and cached
 * in one map. Sync-light sigma, momentum-spread and bunch-length combos are cached in a second
 * map, filled either from a case set in the store or from a time window of archived readings.
 * Public getters choose a case name, call a fill-and-get helper, then read the last set or a
 * chosen set, average sets, fit a line, or turn sync-light sigma into emittance. Several fields
 * hold timestamps and results between calls, so some getters depend on others having run first.
 * The static main runs selected checks for a store named on the command line.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaarchive.D44VarArkvReader;
import gov.velvetro.controls.applications.osdaphysics.Util1;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class TeVEmittVarious {
    /**
     * Static, so every instance and main share one debug level; each constructor call makes the
     * newest instance its owner.
     */
    protected static Debug dp = new Debug(0);

    public String theStoreName;
    private Store theStore;
    /**
     * Holds 1025 or 1026, as set by the constructor. It is passed to every Detector and tested to
     * enable the horizontal-only steps.
     */
    public int direction;
    public boolean isProton;
    public Particle particle;
    /**
     * Keyed by the bare case name for the default algorithm, or by the case name with the
     * algorithm number appended, e.g. "Squeeze" with alg 2 gives "Squeeze2".
     */
    private HashMap<String, TeVDataCollection> tevEmittanceCaseNameHash;
    /**
     * Keys are "caseName_setNumber" from the set-based fill (e.g. "HEP_2", "HEP_99999", "Remove
     * Halo_0"), or a bare name such as "Remove Halo" or "EndHEP" from the time-window fill.
     */
    private HashMap<String, SLCombo> tevSLEmittanceCaseNameHash;
    /**
     * Date.getTime() milliseconds of the last corrected Remove Halo set; 0 means not yet looked
     * up. Filled lazily by the Remove Halo sigma getter or by the lifetime method, whichever runs
     * first.
     */
    long timeRemoveHalo;
    /**
     * Both stay 0 until looked up. time2HEP, the date of set SLFirstSet of the HEP case, is only
     * ever zero-initialised by field default. timeLastHEP is the date of the last HEP set.
     */
    long timeLastHEP, time2HEP;

    /**
     * Chosen by the constructor from species, plane and store number. Any bracketed index range is
     * stripped before a store lookup but is passed whole to the archive reader.
     */
    String SLSigma_Name;
    String SLdpop_Name;
    String SBDdt_Name;
    String sbddt_Name;

    /**
     * Inclusive bounds on archived samples: sigma and bunch-length samples below 0 or above 6 are
     * left out of the per-bunch averages.
     */
    private static final double SL_SIGMA_MIN = 0.0;
    private static final double SL_SIGMA_MAX = 6.;
    private static final double SBD_DT_MIN = 0.;
    private static final double SBD_DT_MAX = 6.;

    /**
     * Stores numbered below this threshold read HEP sync-light from set 2 instead of set 1.
     */
    private static final int LAST_STORE_OF_NOVEMBER_2006 = 5099;

    /**
     * Set number of the HEP case used for sync-light. getSigmaSyncLiteAtHEP may raise it to 2, and
     * getItFromSyncLiteAtHEP builds its map key from it, so that key is only right after the
     * getter has run.
     */
    private int SLFirstSet = 1;
    /**
     * One lifetime per bunch, built together on first use. It is reset to null after any failed
     * fetch, so a later call tries again.
     */
    private gov.velvetro.controls.applications.osdaphysics.SimpleLifeTime[] EmittanceSyncLiteLifeHEP = null;


  private static String datePattern = "yyyy MM dd HHmm ss";
  /**
   * Used only by main to stamp its start and end lines.
   */
  private static SimpleDateFormat dateFmt = new SimpleDateFormat( datePattern );

  /**
   * Scientific notation with five decimals; myFormat also uses the pattern's length to pad NaN.
   */
  private static DecimalFormat fmt = new DecimalFormat("#.00000E0");


  /**
   * Builds the Store from its name and reads its number once to pick device names. Species and the
   * store-number threshold 2149 choose the bunch-length devices. The plane chooses the sigma
   * device, and only the horizontal plane gets a momentum-spread device.
   */
  public  TeVEmittVarious(String aStore, boolean isHorizontal, boolean isParticle){
    tevEmittanceCaseNameHash = new HashMap<String, TeVDataCollection>();
    tevSLEmittanceCaseNameHash = new HashMap<String, SLCombo>();

    theStoreName = aStore;
    theStore = new Store(theStoreName);
    int iStore = theStore.getNumber();
        // 1025: horizontal, 1026: vertical
        if(isHorizontal) direction = 1025; else direction = 1026;
    isProton = isParticle;
    if(isProton){
      particle = new Particle("PROTON");
    } else {
      particle = new Particle("ANTIPROTON");
    }

    if(isProton){
        if(iStore < 2149) {
          SBDdt_Name = "T:SBDPSS[1:36]";
          sbddt_Name = "T:SBDPSS";
        } else {
          SBDdt_Name = "T:SBDPWS[1:36]";
          sbddt_Name = "T:SBDPWS";
        }
        if(direction == 1025){
          SLSigma_Name = "T:SLPSH[0:35]";
          SLdpop_Name = "T:SBDPMS[0:35]";
        } else if(direction == 1026){
          SLSigma_Name = "T:SLPSV[0:35]";
          // A null momentum-spread name makes the set-based fill skip dp/p entirely, which later
          // forces the bunch-length emittance formula for this plane.
          SLdpop_Name = null;
        }
    } else {
        if(iStore < 2149) {
          SBDdt_Name = "T:SBDASS[1:36]";
          sbddt_Name = "T:SBDASS";
        } else {
          SBDdt_Name = "T:SBDAWS[1:36]";
          sbddt_Name = "T:SBDAWS";
        }
        if(direction == 1025){
          SLSigma_Name = "T:SLASH[0:35]";
          SLdpop_Name = "T:SBDAMS[0:35]";
        } else if(direction == 1026){
          SLSigma_Name = "T:SLASV[0:35]";
          SLdpop_Name = null;
        }
    }

    // time2HEP is not set here and relies on its default of 0.
    timeRemoveHalo = 0; //not filled/filling/computed yet
    timeLastHEP = 0;
    // Debug output is attributed to the most recently constructed instance.
    dp.setOwner(this);
  }

  /**
   * Fetches afresh on every call without checking the cache. On success it replaces any map entry
   * under the plain case name and returns that case's last corrected set; corrected sets are
   * numbered from 1, so the count is also the last index. A failed fetch or a RuntimeException
   * returns null and leaves any earlier map entry in place.
   */
  private BunchData fillAndOrGetItForACase(String cs){
    TeVDataCollection te = null;
      try {
         Case cc = new Case("ColliderShot", cs);
         te = new TeVDataCollection(theStore, cc,
                                    new Detector(20002,
                                                 direction
                                                 ),
                                    particle
                                   );
         boolean ok = te.fetchFrontEndDataForCorrectedEmittance();
         if(ok){
            te.generateCorrectedData();
            tevEmittanceCaseNameHash.put(cc.name, te);
         } else {
             printIt(" Could not get data for corrected emittance, at "+cc.name);
             return null;
         }
      } catch ( RuntimeException e ) {
         printIt(" "+e);
         e.printStackTrace();
         return null;
      }

     return te.getCorrectedData(te.getNumberOfCorrectedDataSets());
  }

  /**
   * Cached variant keyed by case name plus algorithm: a hit skips the fetch. It returns bunch jb's
   * value from the last corrected set, or -1.0 when the fetch fails or throws.
   */
  private double fillAndOrGetItForACase(String cs, int jb, int alg){
    TeVDataCollection te = null;
      if(!tevEmittanceCaseNameHash.containsKey(cs+alg)){
      try {
         Case cc = new Case("ColliderShot", cs);
         te = new TeVDataCollection(theStore, cc,
                                    new Detector(20002,
                                                 direction
                                                 ),
                                    particle
                                   );
         boolean ok = te.fetchFrontEndDataForCorrectedEmittance();
         if(ok){
            te.generateCorrectedData(alg);
            String ccAndAlg = cc.name+alg;
            tevEmittanceCaseNameHash.put(ccAndAlg, te);
         } else {
             printIt(" Could not get data for corrected emittance, at "+cc.name+" Bunch "+jb);
             return -1.0;
         }
      } catch ( RuntimeException e ) {
         printIt(" "+e);
         e.printStackTrace();
         return -1.;
      }
     } else {
         te = tevEmittanceCaseNameHash.get(cs+alg);
     }

     // On a cache hit no fetch runs, so this reads the collection stored by the first successful
     // call.
     return te.getCorrectedData(te.getNumberOfCorrectedDataSets()).index(jb);
  }

  /**
   * For each bunch jb it reads jb's value from one selection set: set jb+1 for protons, the table
   * value from Constants for pbars. If any bunch needs a set beyond the count, the whole result is
   * null and the partial values are discarded; e.g. with 3 sets, proton bunch 3 needs set 4 and
   * null is returned.
   */
  public BunchData getItAtInjection(){
    String caseName = null;
    if(isProton){
        caseName = "Inject Protons";
    } else {
        caseName = "Inject Pbars";
    }
    // The return value is ignored. The lookup below picks up the entry this call stored, or an
    // older one if the fetch failed.
    fillAndOrGetItForACase(caseName);
    TeVDataCollection emInj = tevEmittanceCaseNameHash.get(caseName);
    if(emInj==null) return null;

    EmittanceData em = new EmittanceData();
    int ns = emInj.getNumberOfCorrectedDataSets();
    int jb; int iSelectionSet = -1;
    for(jb=0; jb< Constants.getDefaultNumBunches(); jb++){
       if(isProton) iSelectionSet = jb + 1; else iSelectionSet = (Constants.getPbarBunchInjectionSet(jb));
       if(iSelectionSet > ns) return null;
       em.setIndex(jb,emInj.getCorrectedData(iSelectionSet).index(jb));
    }
    return em;
  }


  /**
   * Pbar instances delegate to getItDuringInjection. Proton instances average each bunch over
   * every Inject Pbars set 1..ns; e.g. three sets holding 2, 3 and 4 for a bunch give 3.
   */
  public BunchData getItDuringPbarInjection(){
      if(!isProton) return getItDuringInjection();

      String caseName = "Inject Pbars";
      fillAndOrGetItForACase(caseName);

      TeVDataCollection emPbarInj = tevEmittanceCaseNameHash.get(caseName);
      if(emPbarInj==null) return null;

      int ns = emPbarInj.getNumberOfCorrectedDataSets();
      if(ns < 1) return null;
      // Only the initial capacity; the placeholder added next puts set i at vector index i.
      Vector<BunchData> allSets = new Vector<BunchData>(ns);

      double aver; int i,j;

      EmittanceData retVal = new EmittanceData();
      allSets.add(new BunchData36());
      for(i=1; i<=ns; i++){
          allSets.add(i,emPbarInj.getCorrectedData(i));
      }
      for(i=0; i<Constants.getDefaultNumBunches(); i++) {
          aver = 0.0;
          for(j=1; j<=ns; j++) { aver += allSets.get(j).index(i); };
          retVal.setIndex(i,aver/ns);
      }

      return retVal;
  }

  /**
   * Averages each bunch from its selection set through the last set. For example, proton bunch 1
   * with 5 sets starts at set 2, so nDat is 4 and sets 2 to 5 are averaged. A selection set beyond
   * the count returns null for the whole result.
   */
  public BunchData getItDuringInjection(){
    String caseName = null;
    if(isProton){
        caseName = "Inject Protons";
    } else {
        caseName = "Inject Pbars";
    }
    fillAndOrGetItForACase(caseName);
    TeVDataCollection emInj = tevEmittanceCaseNameHash.get(caseName);
    if(emInj==null) return null;

    int ns = emInj.getNumberOfCorrectedDataSets();
    if(ns <= 0) return null;

    double aver; int jb,i;

    EmittanceData retVal = new EmittanceData();
    for(jb=0; jb< Constants.getDefaultNumBunches(); jb++){
       aver = 0.0;
       int iSelFirst = -1;
       if(isProton) iSelFirst = jb + 1; else iSelFirst = (Constants.getPbarBunchInjectionSet(jb));
       if(iSelFirst > ns) {return null;}
       int nDat = ns - iSelFirst + 1;
       if(nDat < 1) {return null;}
       for(i=iSelFirst; i<ns+1; i++) {
         aver += emInj.getCorrectedData(i).index(jb);
       }
       retVal.setIndex(jb, aver/nDat);
    }

    return retVal;
  }

   /**
    * Fits bunch jb's values from its selection set to the last set against elapsed hours since the
    * first of those sets, i.e. millisecond differences divided by 3,600,000. At least 3 points are
    * needed; e.g. sets taken at 0, 30 and 60 minutes give times 0, 0.5 and 1.0.
    */
   public gov.velvetro.controls.applications.osdaphysics.LinearFit getFitDuringInjection(int jb){
    String caseName = null;
    if(isProton){
        caseName = "Inject Protons";
    } else {
        caseName = "Inject Pbars";
    }
    fillAndOrGetItForACase(caseName);
    TeVDataCollection emInj = tevEmittanceCaseNameHash.get(caseName);
    if(emInj==null) return null;

    int ns = emInj.getNumberOfCorrectedDataSets();

    int iSelFirst = -1;
    if(isProton) iSelFirst = jb + 1; else iSelFirst = (Constants.getPbarBunchInjectionSet(jb));
    if(iSelFirst > ns) return null;
    int nDat = ns - iSelFirst + 1;
    if(nDat < 3) {
        printIt(" Not enough data points to do a linear fit, use earlier bunches ");
        return null;
    }
    double vals[] = new double[nDat];
    double times[] = new double[nDat];
    long t0 = emInj.getCorrectedData(iSelFirst).getDataDate().getTime();
    for(int i=iSelFirst; i<ns+1; i++) {
       int ik = i-iSelFirst;
       vals[ik] = emInj.getCorrectedData(i).index(jb);
       long dt = emInj.getCorrectedData(i).getDataDate().getTime()-t0;
       times[ik] = dt/3600000.;
    }
    return new gov.velvetro.controls.applications.osdaphysics.LinearFit(vals, times, 0.05);
  }


  /**
   * Always reads the pbar injection case, whatever the species of this instance.
   */
  public BunchData getItAtLastPbarInjection(){
    String caseName = "Inject Pbars";
    return fillAndOrGetItForACase(caseName);
  }

  public BunchData getItAtLastInjection(){
    String caseName = null;
    if(isProton){
        caseName = "Inject Protons";
    } else {
        caseName = "Inject Pbars";
    }
    return fillAndOrGetItForACase(caseName);
    }

  /**
   * Only proton instances have this case; pbar instances get null without any fetch.
   */
  public BunchData getItAtPbarInjectionPorch(){
    if(!isProton) return null;
    String caseName = "Pbar Injection porch";
    return fillAndOrGetItForACase(caseName);
  }

  public BunchData getItAtSqueeze(){
    String caseName = "Squeeze";
    return fillAndOrGetItForACase(caseName);
  }

  public BunchData getItAtInitiateCollisions(){
    String caseName = "Initiate Collisions";
    return fillAndOrGetItForACase(caseName);
  }

  public BunchData getItBeforeRamp(){
    String caseName = "Before Ramp";
    return fillAndOrGetItForACase(caseName);
  }

  public BunchData getItFlatTop(){
    String caseName = "Flattop";
    return fillAndOrGetItForACase(caseName);
  }



  public BunchData getItRemoveHalo(){
    String caseName = "Remove Halo";
    return fillAndOrGetItForACase(caseName);
  }

  public BunchData getItPauseHEP(){
    String caseName = "Pause HEP";
    return fillAndOrGetItForACase(caseName);
  }

  /**
   * Same fetch as the one-argument helper, but the result is read back from the map. If this fetch
   * fails, a collection stored earlier under the same name is still returned.
   */
  public BunchData getItAtCaseEnd(String caseName){
    fillAndOrGetItForACase(caseName);
    TeVDataCollection te = tevEmittanceCaseNameHash.get(caseName);
    if(te==null) return null;
    return te.getCorrectedData(te.getNumberOfCorrectedDataSets());
  }

  /**
   * Bunch 0 is passed only to drive the cached fill. The result is read back under the
   * case-plus-algorithm key that fill uses.
   */
  public BunchData getItAtCaseEnd(String caseName, int alg){
    fillAndOrGetItForACase(caseName,0,alg);
    String ccAndAlg = caseName+alg;
    TeVDataCollection te = tevEmittanceCaseNameHash.get(ccAndAlg);
    if(te==null) return null;
    return te.getCorrectedData(te.getNumberOfCorrectedDataSets());
  }

  /**
   * Reads the per-bunch bunch-length variable, by its name without an index range, from the last
   * corrected set of the case.
   */
  public BunchData getBunchLengthsAtCaseEnd(String caseName){
    fillAndOrGetItForACase(caseName);
    TeVDataCollection te = tevEmittanceCaseNameHash.get(caseName);
    if(te==null) return null;
    return te.getData(sbddt_Name,te.getNumberOfCorrectedDataSets());
  }

  /**
   * Holds sync-light sigma, bunch length, momentum spread and derived emittance for one case.
   * SLEmitt is filled lazily by the getItFromSyncLite getters. The start and end times are set
   * only by the time-window fill.
   */
  private class SLCombo {
    EmittanceData SLSigma = null;
    EmittanceData SBDBLength = null;
    EmittanceData SLEmitt = null;
    EmittanceData SLdpop = null;
    Date startTime, endTime;
    SLCombo(){
        startTime = null;
        endTime = null;
    }
  }
  
  // hash indexed by case name+set number 
  // the last fetched variables are kept and reused while case name and set number stay the same
  private String previousCaseName=null;
  private int  previousSetNumber=-1;
  /**
   * dpo is only assigned when a momentum-spread name exists, so it stays null for vertical
   * instances.
   */
  private Variable sl=null;
  private Variable dpo=null;

  /**
   * When the key is absent, it refetches the store variables if the case or set changed, then
   * builds a combo with sigma for the set and, when dpo exists, dp/p scaled by 1e-4. The combo is
   * cached under "caseName_setNumber". SBDBLength is not filled on this path.
   */
  private SLCombo fillAndOrGetSLAndSBDData(String caseName, int setNumber){
    SLCombo slc = null;
    String hashIndex = caseName+"_"+setNumber; 
    // if case or set number changed, refetch sl (and dpo if it has a name)
    // and update previousCaseName and previousSetNumber
    if(!tevSLEmittanceCaseNameHash.containsKey(hashIndex)){
       
        if (sl==null 
                || !caseName.equals(previousCaseName) 
                || setNumber!= previousSetNumber){
            previousCaseName = caseName;
            previousSetNumber = setNumber;
            
          sl= getTheVariableData(SLSigma_Name,caseName);
            if (SLdpop_Name!=null) 
                dpo= getTheVariableData(SLdpop_Name,caseName);
        }      

        // build a new slc, with explicit set number
        slc = new SLCombo();
        // Sigma keeps element 0, while dp/p below skips it, so bunch 0 reads element 1 of the dp/p
        // array.
        slc.SLSigma = getSigmaData(sl,false,setNumber);
dp.pln(3,"SL Sigma is: "+slc.SLSigma);
        
        if(dpo!=null){
            slc.SLdpop = getSigmaData(dpo,true,setNumber);
            // Each per-bunch value is multiplied by 0.0001 and written back at the same index;
            // e.g. a raw 100 becomes 0.01, the upper bound then passed to setMeaningful.
            Iterator sld = slc.SLdpop.iterator();
            Pair p;
            while(sld.hasNext()){
                p = (Pair) sld.next();
                slc.SLdpop.setIndex(p.index,p.value*0.0001); 
            }
            slc.SLdpop.setMeaningful(0.00,0.01);
        }
        tevSLEmittanceCaseNameHash.put(hashIndex, slc);
    }
    return slc;
  }// fillAndOrGetSLAndSBDData

  /**
   * 
   * @param var variable, possibly in sets
   * @param skipZero true to skip the first element of the array
   * @param setNum set to read if the variable is in sets
   * @return per-bunch data of the variable
   */
  private EmittanceData getSigmaData(Variable var, boolean skipZero, int setNum){
      EmittanceData eData = null;
      // An empty variable yields a result built from 0.0, still tagged with the device name,
      // rather than null.
      if(!var.isEmpty()){
            double[] val;
            if (var.isArrayInSets()){
                // check, if not in range, use last entered data
                if (setNum> (var.numSets()-1)) 
                    setNum = var.numSets()-1;
                // set 0 is read as set 1
                if ( setNum==0)
                    setNum = 1;
                val= var.getValsArrayInSets()[setNum];
            } else{
                // not in sets: use the plain array
                val= var.getValsArray();
            }
        
        eData = new EmittanceData();
        // Bunch jbb reads element jbb+skip, so the source array needs at least one more element
        // than the bunch count when skipping.
        int skip = (skipZero==true) ? 1:0;
        for(int jbb=0; jbb<Constants.getDefaultNumBunches(); jbb++){
            eData.setIndex(jbb,val[jbb+skip]);
        }
      }else {
          dp.pln(1,"Variable(set) "+ var.name+"("+setNum+") has not data in it!");
          eData = new EmittanceData(0.0D);
      }
      eData.setDevice(var.name);
      
      return eData;
  }
  
  /**
   * 
   * @param varName x[y:z] a vector indexed form y to z
   * @param caseName
   * @return var
   */
  private Variable getTheVariableData(String varName, String caseName){
        // Drops any bracketed index range, so "T:SLPSH[0:35]" is looked up as "T:SLPSH". The value
        // is then taken from the ColliderShot case through the store.
        int stopAtBracket = varName.indexOf("[");
        String nameForVariable = null;
        if(stopAtBracket<0) nameForVariable = varName;
        else nameForVariable = varName.substring(0,stopAtBracket);
        Variable caTime = new Variable(new Case("ColliderShot", caseName),nameForVariable);

        Variable var = theStore.getValueOfVariable(caTime);
       return var;
      }


  /**
   * Reads archived sigma over the window from startl for timeLengthMin minutes, first from
   * "Inst3", and from "Backup" only when the first read is empty. Any error, exception or empty
   * backup returns null before anything is cached. The combo is keyed by the bare case name, and a
   * cached key skips the fetch.
   */
  private SLCombo fillAndOrGetSLAndSBDData(String caseName, long startl, int timeLengthMin){
    SLCombo slc = null;
    EmittanceData SigmaSyncLite = new EmittanceData();    
    String vName;
    if(!tevSLEmittanceCaseNameHash.containsKey(caseName)){
      D44VarArkvReader SlData = new D44VarArkvReader();    
      vName = SLSigma_Name;

      Calendar aCalendar = Calendar.getInstance(); 
      Date start = new Date(startl);
      aCalendar.setTime(start);
                // E.g. a start time plus 2 minutes gives the window used for Remove Halo.
                aCalendar.add(Calendar.MINUTE, timeLengthMin);
      Date stop = aCalendar.getTime();

      try {
          SlData.fetchDataLumberOrServer(start,stop,vName, "Inst3"); 
          if(SlData.hasError()) {
              printIt(" Error in fetching D44 "+ vName+" around "+start.toString());
              return null;
          }
          if(SlData.isEmpty()){
              printIt(" No D44 data for "+ vName+" around "+ start.toString());
              SlData.fetchDataLumberOrServer(start,stop,vName, "Backup"); 
              if(SlData.hasError()) {
                  printIt(" Error in fetching D44 "+ vName+" from Backup around "+start.toString());
                  return null;
              }
              if(SlData.isEmpty()) return null;
          }
      } catch (Exception e1){
          printIt(" Error in fetching D44 "+ vName+" around "+start.toString());
          printIt(" Message = "+e1.getMessage());
          return null;
      } // catch 
        
      slc = new SLCombo(); 
      int nGDP; double v;
      for(int jbb=0; jbb<Constants.getDefaultNumBunches(); jbb++){
          double[] vals = SlData.getAllValues(jbb);
          nGDP = 0; v = 0;
          // Only samples inside [SL_SIGMA_MIN, SL_SIGMA_MAX] count; e.g. 1.2, 7.0 and 1.4 average
          // to 1.3. A bunch with no good sample is never set.
          for(int k = 0; k<vals.length; k++){
              if( (vals[k]<SL_SIGMA_MIN)
                  ||
                  (vals[k]>SL_SIGMA_MAX)
                            ) {
                  // out of range: skipped
              } else {
                  {nGDP++; v += vals[k];};
              }
          }
          if(nGDP != 0){
              SigmaSyncLite.setIndex(jbb,v/nGDP);
          }
      }
      slc.SLSigma = SigmaSyncLite;
      slc.startTime = start;
      slc.endTime = stop;
      dp.pln(1,"Fetched data for "+vName+" between " + start +" and "+stop+":\n"+slc.SLSigma);         
                
      // Cached before the bunch-length read, so if that read fails the method returns null while
      // this sigma-only combo stays in the map.
      tevSLEmittanceCaseNameHash.put(caseName,slc);

      // Only the horizontal plane also reads archived bunch length.
      if(direction==1025) {

        EmittanceData SBDBunchLength = new EmittanceData();    

         vName = SBDdt_Name;
      try {
          SlData.fetchDataLumberOrServer(start,stop,vName, "Inst3"); 
          if(SlData.hasError()) {
              printIt(" Error in fetching D44 "+ vName+" around "+start.toString());
              return null;
          }
          if(SlData.isEmpty()){
              printIt(" No D44 data for "+ vName+" around "+start.toString());
              SlData.fetchDataLumberOrServer(start,stop,vName, "Backup"); 
              if(SlData.hasError()) {
                  printIt(" Error in fetching D44 "+ vName+" from Backup around "+start.toString());
                  return null;
              }
              if(SlData.isEmpty()) return null;
          }
      } catch (Exception e2){
          printIt(" Error in fetching D44 "+ vName+" around "+start.toString());
          printIt(" Message ="+e2.getMessage());
          return null;
      }
        
        for(int jbb=0; jbb<Constants.getDefaultNumBunches(); jbb++){
          // Bunch-length channels are read one above the bunch number, matching the [1:36] range
          // of those names against the [0:35] range of sigma.
          double[] vals = SlData.getAllValues(jbb+1);
          nGDP = 0; v = 0;
          for(int k = 0; k<vals.length; k++){
              if(vals[k]>=SBD_DT_MIN && vals[k]<=SBD_DT_MAX){nGDP++; v += vals[k];}
          }
          if(nGDP != 0) SBDBunchLength.setIndex(jbb,v/nGDP);
        }
        
        slc.SBDBLength = SBDBunchLength;
      }// direction==HORIZONTAL   
        
    } 
    // Read from the map, so a key that was already present returns the cached combo.
    return tevSLEmittanceCaseNameHash.get(caseName);
  }

  private SLCombo slAtRemoveHalo = null;
  /**
   * Tries the stored Remove Halo set first (set 0, read as set 1). If that fails, it takes
   * timeRemoveHalo from the last corrected Remove Halo set and reads a 2-minute archive window
   * from there. The outcome is kept in the field, so later calls do no fetching.
   */
  public BunchData getSigmaSyncLiteAtRemoveHalo(){
      
    if(slAtRemoveHalo==null) {
        String caseName = "Remove Halo";
        slAtRemoveHalo = fillAndOrGetSLAndSBDData(caseName,0);
        
        if(slAtRemoveHalo==null){
          if(timeRemoveHalo==0){
              fillAndOrGetItForACase(caseName);
              TeVDataCollection te = tevEmittanceCaseNameHash.get(caseName);
              if(te!=null) timeRemoveHalo = te.getCorrectedData(te.getNumberOfCorrectedDataSets()).getDataDate().getTime();
          }
          printIt("Data for 'Remove Halo' of SL not avail from SDA database; trying data logger");
          if(timeRemoveHalo!=0) slAtRemoveHalo = fillAndOrGetSLAndSBDData(caseName,timeRemoveHalo, 2);
        } 
    } 
    
    // When every source failed, a placeholder built from 0. is cached, so later calls return it
    // without retrying.
    if(slAtRemoveHalo==null){
            slAtRemoveHalo = new SLCombo();
            slAtRemoveHalo.SLSigma = new EmittanceData(0.);
    }
    
    return slAtRemoveHalo.SLSigma;

  }

  public double getSigmaSyncLiteAtRemoveHalo(int jb){
    BunchData bd = getSigmaSyncLiteAtRemoveHalo();
    return bd.index(jb);
  }


  private SLCombo slSigmaAtHEP = null;
  /**
   * Uses set SLFirstSet of the HEP case. On failure it takes that set's date from the C:SET
   * variable and reads a 10-minute archive window starting there. The result, or a placeholder
   * built from 0., is cached in the field.
   */
  public BunchData getSigmaSyncLiteAtHEP(){
    if(slSigmaAtHEP==null){

        // This only ever raises the set to 2, so a later call cannot lower it again.
        if(theStore.getNumber() < LAST_STORE_OF_NOVEMBER_2006) SLFirstSet = 2;
        slSigmaAtHEP = fillAndOrGetSLAndSBDData("HEP",SLFirstSet);
        if(slSigmaAtHEP==null){
          printIt("Data for 'Begin HEP' of SL not avail from SDA database; trying data logger");
          if(time2HEP==0){
              Variable caTime = new Variable(new Case("ColliderShot","HEP"),"C:SET");
              Variable ca = theStore.getValueOfVariable(caTime);
              time2HEP = ca.getDateInASet(SLFirstSet);
          }
          slSigmaAtHEP = fillAndOrGetSLAndSBDData("HEP",time2HEP, 10);
        }
    } 
    if(slSigmaAtHEP==null) {
            slSigmaAtHEP = new SLCombo();
            slSigmaAtHEP.SLSigma = new EmittanceData(0.);
    } 
    return slSigmaAtHEP.SLSigma;

  }

  public double getSigmaSyncLiteAtHEP(int jb){
    BunchData bd = getSigmaSyncLiteAtHEP();
    return bd.index(jb);
  }


  private SLCombo slSigmaAtHEPEnd = null;
  /**
   * Asks for set 99999, which getSigmaData clamps to the last available HEP set. The fallback uses
   * the date of the last C:CASE set and is cached under "EndHEP".
   */
  public BunchData getSigmaSyncLiteAtEndHEP(){
    if(slSigmaAtHEPEnd==null) {
      slSigmaAtHEPEnd = fillAndOrGetSLAndSBDData("HEP",99999);
        if(slSigmaAtHEPEnd==null) {
          printIt("Data for 'End HEP' of SL not avail from SDA database; trying data logger");

          if(timeLastHEP==0) {
              Variable caTime = new Variable(new Case("ColliderShot","HEP"),"C:CASE");
              Variable ca2 = theStore.getValueOfVariable(caTime);
              timeLastHEP = ca2.getDateInASet(ca2.numSets());
          }
          // The window starts 660000 ms, i.e. 11 minutes, before the last HEP set date and lasts
          // 10 minutes, ending 1 minute before that date.
          slSigmaAtHEPEnd = fillAndOrGetSLAndSBDData("EndHEP",timeLastHEP-660000, 10);
        }
    }
    if(slSigmaAtHEPEnd==null) {
            slSigmaAtHEPEnd = new SLCombo();
            slSigmaAtHEPEnd.SLSigma = new EmittanceData(0.);
    } 
    return slSigmaAtHEPEnd.SLSigma;
  }

  public double getSigmaSyncLiteAtEndHEP(int jb){
    BunchData bd = getSigmaSyncLiteAtEndHEP();
    return bd.index(jb);
  }

  /**
   * Ensures the Remove Halo sigma has been fetched, then reads the combo under "Remove Halo_0",
   * the key the set-based path uses. Emittance is computed once and kept in the combo, so later
   * calls reuse it.
   */
  public BunchData getItFromSyncLiteRemoveHalo(){
    dp.println(3,"3.TeVEmittVarious.getItFromSyncLiteRemoveHalo");

    SLCombo slc = null;
    String caseName = "Remove Halo";
    if(!tevSLEmittanceCaseNameHash.containsKey(caseName)){
      getSigmaSyncLiteAtRemoveHalo();
    }
    // set index = 0 to tell it is single
    slc = tevSLEmittanceCaseNameHash.get(caseName+"_0");
    if(slc==null){
        return null;
    }

    if(slc.SLEmitt==null){
      Case cc2 = new Case("ColliderShot",caseName);
      TevatronCalculations aState = new TevatronCalculations(theStore,cc2, particle);
      // The dp/p formula runs only for horizontal combos that carry momentum spread; all others
      // use the formula that takes bunch length.
      if(slc.SLdpop!=null&&direction==1025) {
          slc.SLEmitt = aState.computeTeVHorizontalEmittanceSL(slc.SLSigma, slc.SLdpop,isProton);
      } else {
          slc.SLEmitt = aState.computeTeVEmittanceSLMDC(slc.SLSigma, slc.SBDBLength, direction, isProton);
      }
    }
    if(slc!=null && slc.SLEmitt != null){
      return slc.SLEmitt;
    }
    return null;
  }

  public BunchData getItFromSyncLiteAtHEP(){
    dp.println(2,"1.TeVEmittVarious.getItFromSyncLiteAtHEP");

    SLCombo slc = null;
    String caseName = "HEP";
    if(!tevSLEmittanceCaseNameHash.containsKey(caseName)){
      // Called for its side effect of filling the map and possibly raising SLFirstSet; the
      // returned bunch-0 value is discarded.
      getSigmaSyncLiteAtHEP(0);
    }
    // Must come after the call above, since the key depends on the current SLFirstSet.
    slc = tevSLEmittanceCaseNameHash.get(caseName+"_"+SLFirstSet);

    if(slc==null){       
        return null;
    }

    if(slc.SLEmitt==null){
      Case cc2 = new Case("ColliderShot",caseName);
      TevatronCalculations aState = new TevatronCalculations(theStore,cc2, particle);
      if(slc.SLdpop!=null&&direction==1025) {
          slc.SLEmitt = aState.computeTeVHorizontalEmittanceSL(slc.SLSigma, slc.SLdpop,isProton);
      } else {
          slc.SLEmitt = aState.computeTeVEmittanceSLMDC(slc.SLSigma, slc.SBDBLength, direction, isProton);
      }
    }
    if(slc!=null && slc.SLEmitt != null){
      return slc.SLEmitt;
    }
    return null;
  }

  public BunchData getItFromSyncLiteEndHEP(){
    dp.println(3,"2.TeVEmittVarious.getItFromSyncLiteEndHEP");

    SLCombo slc = null;
    // Matches the key the set-based fill uses when getSigmaSyncLiteAtEndHEP asks for set 99999.
    String caseName = "HEP_99999";
    if(!tevSLEmittanceCaseNameHash.containsKey(caseName)){
      getSigmaSyncLiteAtEndHEP();
    }
    slc = tevSLEmittanceCaseNameHash.get(caseName);
    if(slc==null){
        return null;
    }

    if(slc.SLEmitt==null){
      Case cc2 = new Case("ColliderShot","HEP");
      TevatronCalculations aState = new TevatronCalculations(theStore,cc2, particle);
      if(slc.SLdpop!=null&&direction==1025) {
          slc.SLEmitt = aState.computeTeVHorizontalEmittanceSL(slc.SLSigma, slc.SLdpop,isProton); 
      } else {
          slc.SLEmitt = aState.computeTeVEmittanceSLMDC(slc.SLSigma, slc.SBDBLength, direction, isProton); 
      }

    } 
      if(slc!=null  && slc.SLEmitt != null){
      return slc.SLEmitt;
    }
    return null;
  }

/**
 * Builds a tab-separated table with one row per bunch in the Remove Halo result. Each row holds
 * the corrected values at Remove Halo and Pause HEP with their ratio, then the sync-light values
 * with their ratio, then the store name. The result is written to a text file named by species and
 * plane.
 */
public void resOutBlowUpHEP(){
  String text = " Bunch ";
  text = text + "\t FW-RM \t FW-End \t R-FW \t SL-RM \t SL-End \t R-Sl ";
  text = text + " \t Store \n";
  NumberFormat nf = NumberFormat.getNumberInstance();
  nf.setMaximumFractionDigits(3);
  BunchData eeRM = getItRemoveHalo();
  BunchData eeEnd = getItPauseHEP();
  BunchData eeRMSL = getItFromSyncLiteRemoveHalo();
  BunchData eeEndSL = getItFromSyncLiteEndHEP();
  // With no Remove Halo data the loop never runs and only the header is written.
  Iterator i = (eeRM!=null) ? eeRM.iterator() : null;
  int jb; Pair p;
  while(i!=null && i.hasNext()){
    p = (Pair)i.next();
    jb = p.index;
    // The three corrected-emittance columns are appended only when Pause HEP has a valid value for
    // the bunch; ratios are end over start.
    if(eeEnd!=null && eeEnd.isValid(jb)){
      text = text + " " + jb;
      text =   text + "\t " + (nf.format(eeRM.index(jb)));
      text = text + "\t " + (nf.format(eeEnd.index(jb)));
      text = text + "\t " + (nf.format(eeEnd.index(jb)/eeRM.index(jb)));
    }
    // Invalid sync-light values print as "-", as does the ratio unless both ends are valid.
    if(!eeRMSL.isValid(jb)) text = text + "\t - ";
    else 
      text = text + "\t " + (nf.format(eeRMSL.index(jb)));
    if(!eeEndSL.isValid(jb)) text = text + "\t - ";
    else 
      text = text + "\t " + (nf.format(eeEndSL.index(jb)));
    if(eeRMSL.isValid(jb) && eeEndSL.isValid(jb))
      text = text + "\t " + (nf.format(eeEndSL.index(jb)/eeRMSL.index(jb)));
    else 
      text = text + "\t - ";

    text = text + " \t "+ theStoreName;
    text = text + "\n ";
  }
   String dirPath = "C:\\SDA\\data8\\TeVEmittVarious\\";
   String file00 = "Pr-V-v1-" + theStoreName + ".txt";
   // E.g. a proton horizontal instance for store "1234" writes "Pr-H-v1-1234.txt"; pbar names
   // start with "Ap".
   if(direction!=1026) file00 = "Pr-H-v1-" + theStoreName + ".txt";
   if(!isProton) {
                file00 = "Ap-V-v1-" + theStoreName + ".txt";
                if(direction!=1026) file00 = "Ap-H-v1-" + theStoreName + ".txt";
   }
   Util1 utilTmp =
          new Util1();
   utilTmp.spitItOut(dirPath, file00, text);
}

  /**
   * On first call it builds lifetimes for all bunches from archived emittance read from "Inst1".
   * The window starts 2 minutes after timeRemoveHalo and runs 120 minutes. Each later call returns
   * the cached entry for bunch jb, which is null for a bunch with no good samples.
   */
  public gov.velvetro.controls.applications.osdaphysics.SimpleLifeTime getSimpleSyncLightHEPEmittanceLifeTime(int jb){

// print-D44 format
  DecimalFormat dFd = new DecimalFormat("####0.0000;-###0.0000");

  int iDataPoint;
  if(EmittanceSyncLiteLifeHEP == null){
  EmittanceSyncLiteLifeHEP = new gov.velvetro.controls.applications.osdaphysics.SimpleLifeTime[Constants.getDefaultNumBunches()];
  
  D44VarArkvReader SlHEPEmittanceData;
  SlHEPEmittanceData = new D44VarArkvReader();
                int nMinStart = 2;
                // Looks up the Remove Halo time here if no earlier call has set it; without the
                // case, nothing is cached and null is returned.
                if(timeRemoveHalo==0){
                    dp.pln(1,"timeRemoveHalo==null @ getSigmaSyncLiteAtRemoveHalo");
                    String caseName = "Remove Halo";
                    fillAndOrGetItForACase(caseName);
                    TeVDataCollection te = tevEmittanceCaseNameHash.get(caseName);
                    if(te==null){
                        EmittanceSyncLiteLifeHEP = null;
                        return null;
                    }
                    timeRemoveHalo = te.getCorrectedData(te.getNumberOfCorrectedDataSets()).getDataDate().getTime();
                }
                Date start = new Date(timeRemoveHalo);
                Calendar aCalendar = Calendar.getInstance();
                aCalendar.setTime(start);
                aCalendar.add(Calendar.MINUTE, nMinStart);
                start = aCalendar.getTime();
dp.pln(2," Start Time = "+start);
                int nMinLength = 120;
                aCalendar.add(Calendar.MINUTE, nMinLength);
                Date stop = aCalendar.getTime();

  // The device depends on species and plane; the horizontal names override the vertical defaults
  // set just above.
  String vName = "T:SLPEY[0:35]";
  if(!isProton) vName = "T:SLAEY[0:35]";
  if(direction==1025){
      if(isProton) vName = "T:SLPEX[0:35]";
      else vName = "T:SLAEX[0:35]";
  }

  try {
          SlHEPEmittanceData.fetchDataLumberOrServer(start,stop,vName, "Inst1"); 
      } catch (Exception e1){
          printIt(" Error in fetching D44 "+ vName+" around "+start);
          printIt(" Message = "+e1.getMessage());
          EmittanceSyncLiteLifeHEP = null;
          return null;
      } 
      if(SlHEPEmittanceData.hasError()) {
          printIt(" SlHEPEmittanceData has Error in fetching D44 "+ vName+" around "+start);
          EmittanceSyncLiteLifeHEP = null;
          return null;
      }
      if(SlHEPEmittanceData.isEmpty()) {
          printIt(" No D44 data for "+ vName+" around "+start);
          EmittanceSyncLiteLifeHEP = null;
          return null;
      }
      for(int jbb=0; jbb<Constants.getDefaultNumBunches(); jbb++){
          double[] EmittanceValues = SlHEPEmittanceData.getAllValues(jbb);
          long[]      TimeValues = SlHEPEmittanceData.getAllTimes(jbb);
          int nAllDataPoints = TimeValues.length;
dp.pln(2," Bunch, Number of      SL data Points "+ jbb +" "+ nAllDataPoints);
          double[] EmittanceSyncLiteHEP = new double[nAllDataPoints];
          long[] TimesSyncLiteHEP = new long[nAllDataPoints];
          int nGoodDataPoints = 0;
          EmittanceSyncLiteLifeHEP[jbb] = null;
        
          for(iDataPoint=0; iDataPoint < nAllDataPoints; iDataPoint++){
            if(dp.shouldPrint(5)&& iDataPoint<10) printIt(" Bunch, Time and value of SL data Point "+ jbb +" "+ iDataPoint + " "+TimeValues[iDataPoint] + " "+ dFd.format(EmittanceValues[iDataPoint]));
            // Negative samples are dropped; zero and NaN are kept, since comparisons with NaN are
            // false.
            if(!(EmittanceValues[iDataPoint]<0)){
              EmittanceSyncLiteHEP[nGoodDataPoints]=EmittanceValues[iDataPoint];
              TimesSyncLiteHEP[nGoodDataPoints]=TimeValues[iDataPoint];
              nGoodDataPoints++;
            }
          }
dp.pln(2," Bunch, Number of good SL data Points "+ jbb +" "+ nGoodDataPoints);          
          if(nGoodDataPoints==0){
            EmittanceSyncLiteLifeHEP[jbb]=null;
          } else {
           double[] GoodEmittanceSyncLiteHEP = new double[nGoodDataPoints];
           double[] GoodTimesSyncLiteHEP = new double[nGoodDataPoints];
            System.arraycopy(EmittanceSyncLiteHEP, 0, GoodEmittanceSyncLiteHEP, 0, nGoodDataPoints);
          for(iDataPoint=0; iDataPoint<nGoodDataPoints; iDataPoint++){
            // Times become offsets from the first good sample divided by 3600.0; e.g. raw times
            // 1000 and 4600 give 0 and 1.0.
            GoodTimesSyncLiteHEP[iDataPoint]=((double)(TimesSyncLiteHEP[iDataPoint]-TimesSyncLiteHEP[0]))/3600.0;
            }
            EmittanceSyncLiteLifeHEP[jbb] = new gov.velvetro.controls.applications.osdaphysics.SimpleLifeTime(GoodEmittanceSyncLiteHEP, GoodTimesSyncLiteHEP,0.06, true);
          }
        }
    }
  return EmittanceSyncLiteLifeHEP[jb];
  }


/**
 * Writes straight to standard output with a fixed prefix, whatever the debug level.
 */
protected static void printIt( String out ){
    System.out.println("From TeVEmittVarious : "+out);
}

    /**
     * NaN is padded to the pattern's length: the pattern "#.00000E0" has 9 characters, so "NaN"
     * gets 6 spaces. Formatted values of 3 characters or fewer are replaced by "Funny: " and the
     * raw value.
     */
    private static String myFormat(double val) {
        if (Double.isNaN(val)) {
            String retval = "NaN";
            for (int i = 3; i < fmt.toPattern().length(); i++) {
                retval += " ";
            }
            return retval;
        }
        String retval = fmt.format(val);
        return retval.length() > 3 ? retval : "Funny: " + val;
    }

    /**
     * Prints six values per line, each flagged "X" when invalid and prefixed by the index of its
     * first bunch, e.g. "0" then "6". The bunch lines print at level 0, while the header and the
     * average print at level 3.
     */
    private static void dumpData(BunchData val, String string) {
        dp.pln(3, "--------------------------------------------------------------" + string);
        if (val == null) {
            dp.pln(3, " No data for " + string);
        } else {
            String line = "";
            for (int bn = 0; bn < val.length(); bn++) {
                line += "\t" + myFormat(val.index(bn));
                line += val.isValid(bn) ? " " : "X";
                if (bn % 6 == 5) {
                    dp.pln(0, "" + (bn - 5) + " " + line);
                    line = "";
                }
            }
            dp.pln(3, "Ave:\t" + myFormat(val.getAverage()));
        }
    }

        
 /**
  * args[0] is the store name. Debug levels are raised for this class and several collaborators,
  * then each entry of testColumns runs its matching case.
  */
 public static void  main(String args[]) {
     Utilities.setInsideFireWall(false);
     EmittanceData.setExtrema(0., 75.);
     
     // Each entry selects one case of the switch below; only 99907, proton vertical at injection,
     // is listed.
     int[] testColumns = {
         99907,
     };

    Utilities.setInsideFireWall(false);
    EmittanceData.setExtrema(0.,75.);

    Store ourStore = new Store(args[0]);
    dp.setLevel(4);
    TeVDataCollection.dp.setLevel(2);
    BunchDataHash._debug.setLevel(2);
    TevatronCalculations._debug.setLevel(4);

    dp.pln(0, " Store " + args[0] + "   at   " + dateFmt.format(new Date()));
    dp.pln(0, "Initialized store " + ourStore.getNumber());

    for (int column : testColumns) {
        TeVEmittVarious t1;
        BunchData val;
        switch (column) {
            
            case 86:
                t1 = new TeVEmittVarious(args[0], true, false);
                val = t1.getItFromSyncLiteRemoveHalo();
                dumpData(val, column + ": getItFromSyncLiteRemoveHalo Antiproton Horizontal");
                break;
            case 87:
                t1 = new TeVEmittVarious(args[0], true, false);
                val = t1.getItFromSyncLiteAtHEP();
                dumpData(val, column + ": getItFromSyncLiteAtHEP Antiproton Horizontal");
                break;
            case 88:
                t1 = new TeVEmittVarious(args[0], true, false);
                val = t1.getItFromSyncLiteEndHEP();
                dumpData(val, column + ": getItFromSyncLiteEndHEP Antiproton Horizontal");
                break;
            case 94:
                t1 = new TeVEmittVarious(args[0], true, true);
                val = t1.getItFromSyncLiteEndHEP();
                dumpData(val, column + ": getItFromSyncLiteEndHEP Antiproton Horizontal");
                break;

            case 99901:
                t1 = new TeVEmittVarious(args[0], true, false);
                val = t1.getItAtInjection();
                dumpData(val, column + ": getItAtInjection Antiproton Horizontal");
                break;
            case 99902:
                t1 = new TeVEmittVarious(args[0], true, true);
                val = t1.getItAtPbarInjectionPorch();
                dumpData(val, column + ": getItAtPbarInjectionPorch Proton Horizontal");
                break;
            case 99903:
                t1 = new TeVEmittVarious(args[0], false, false);
                val = t1.getItAtInjection();
                dumpData(val, column + ": getItAtInjection Antiproton Vertical");
                break;
            case 99904:
                t1 = new TeVEmittVarious(args[0], false, true);
                val = t1.getItAtPbarInjectionPorch();
                dumpData(val, column + ": getItAtPbarInjectionPorch Proton Vertical");
                break;
            case 99905:
                t1 = new TeVEmittVarious(args[0], false, true);
                val = t1.getItDuringPbarInjection();
                dumpData(val, column + ": getItDuringPbarInjection Proton Vertical");
                break;
            case 99906:
                t1 = new TeVEmittVarious(args[0], true, true);
                val = t1.getItDuringPbarInjection();
                dumpData(val, column + ": getItDuringPbarInjection Proton Horizontal");
                break;
            case 99907:
                t1 = new TeVEmittVarious(args[0], false, true);
                val = t1.getItAtInjection();
                dumpData(val, column + ": getItAtInjection Proton Vertical");
                break;
            // These columns are accepted but run nothing.
            case 69:
            case 72:
            case 75:
            case 100:
            case 101:
            case 102:
            case 105:
            case 106:
            case 107:
                break;
            default:
                dp.pln(0, "Have not implemented test calculation for column " + column);
                break;
        }
    }
    

    

    dp.pln(0, "\n\nStore " + ourStore.getNumber() + " End.\n" + dateFmt.format(new Date()));
}
}
