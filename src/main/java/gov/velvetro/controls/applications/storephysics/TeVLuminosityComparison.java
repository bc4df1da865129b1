/*
 * Compares the measured per-bunch luminosities at the CDF (B0) and D0 interaction points of one
 * store with luminosities and effective emittances computed from bunch intensities, transverse
 * emittances, proton bunch lengths and beta*. The constructor does all the data loading: it reads
 * emittances for a "first" and a "Last" snapshot, finds the first and the last usable HEP data
 * sets, and fills the per-bunch intensity, luminosity, lifetime and bunch-length arrays. Each
 * calculation then maps a proton bunch jb to its colliding antiproton bunch through
 * Constants.getPBarBunchNumber and reads either the first arrays or the Last arrays. Beta* is
 * fetched lazily by checkBetaStar the first time a calculation needs it. Most calculators return
 * NaN when inputs fail validity or range checks, and outRes2 writes a tab-separated per-bunch
 * report through Util1.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaphysics.Util1;

import java.text.NumberFormat;
import java.util.Iterator;

/**
 * State is filled once by the constructor. Afterwards the public methods only read it, except
 * checkBetaStar, which caches beta*, and setLattice.
 */
public class TeVLuminosityComparison {

public String theStore;
/**
 * Store handle used for variable lookups, the beta* lookup and every hourglass-factor call.
 */
private Store myStore;
private BunchLuminosities B0Lum=null;
private BunchLuminosities D0Lum=null;
/**
 * Raw luminosity data organised by set and element. Element 0 of a set is the value tested against
 * 0.5, and the per-bunch values start at element 1.
 */
protected Variable b0LumVar, d0LumVar;
private BunchDataGeneral NProtons = null;
private BunchDataGeneral NPbars = null;
/**
 * Proton arrays are indexed by proton bunch jb, and antiproton arrays by the antiproton index ia
 * from Constants.getPBarBunchNumber.
 */
private BunchData emProtVert,emProtHor,emPbarVert,emPbarHor;
private BunchData emProtVertLast,emProtHorLast,emPbarVertLast,emPbarHorLast;
private BunchDataGeneral bunchLengthProtons=null;
private BunchDataGeneral bunchLengthProtonsLast=null;
private final static int NUM_BUNCH = Constants.getDefaultNumBunches();
private double betaSt=0;
/**
 * Zero marks beta* as not yet fetched; checkBetaStar tests only the CDF value before filling both.
 */
private double betaStCDF=0;
private double betaStD0=0;
private double f0 = Constants.getDefaultTevatronF0();
private double twoPi = 2*Math.PI;
private double Energy  = Constants.getDefaultTevatronKE();
private double minValidBunchLength=.1;		//note: in ns!!!
private double maxValidBunchLength=5.;		//note: in ns!!!
private BunchLuminosities B0LumTheory=null;
private BunchLuminosities D0LumTheory=null;
private BunchDataGeneral NProtInjected=null;
private BunchDataGeneral NPbarInjected=null;
/**
 * One exponential-lifetime fit per bunch, built from the first numEarly HEP sets of the raw FBI
 * intensity variables.
 */
private SimpleLifeTime [] lifeProtHEP;
private SimpleLifeTime [] lifePbarHEP;
protected Util1 utilTmp=new Util1();
/**
 * Selects TeVBunchIntensities as the intensity source instead of the raw FBI variables. The
 * halving for stores below 1615 applies only to the raw path.
 */
private boolean  useSBDCorrected = true;
private BunchDataGeneral NProtonsLast = null;
private BunchDataGeneral NPbarsLast = null;
/**
 * These stay -1 and NaN when no HEP set has both CDF and D0 element-0 values above 0.5.
 */
private int lastHEPSet =-1;
private double lumCDFLast=Double.NaN, lumD0Last=Double.NaN;
private Detector Generic_H_FW;
private Detector Generic_V_FW;
private Particle Generic_PBAR;


public static final double effCross = 70;       //mb

/**
 * Emittances outside this inclusive range make checkEmittances throw, so computeLum and
 * computeEEFromEmittances return NaN.
 */
public static final double MinimumRealisticEmittance=0;		//realistic emittance range
public static final double MaximumRealisticEmittance=75;
private LatticeFunctionFactory _latticeFactory=new LatticeFunctionFactory();
protected gov.velvetro.controls.applications.storephysics.Debug _debug=new gov.velvetro.controls.applications.storephysics.Debug(4);

/**
 * When no HEP set after set 0 has a CDF element-0 value above 0.5, this returns early. The
 * luminosity, intensity, lifetime and bunch-length fields are then left null, and most calculators
 * fall into their NaN paths.
 */
public TeVLuminosityComparison(String aStore) {
   Generic_H_FW=new Detector(20002, 1025);
   Generic_V_FW=new Detector(20002, 1026);
   Generic_PBAR=new gov.velvetro.controls.applications.storephysics.Particle("PBar");

    //sets the limits for the emittances
   EmittanceData.setExtrema(MinimumRealisticEmittance,MaximumRealisticEmittance);
   theStore = aStore;
   myStore =new Store(aStore);
   Case cc,ccProtInject,ccPbarInject;
   if(true) {
     // For each particle, the TeVSupertable with key 1025 feeds the Hor fields and the one with
     // key 1026 feeds the Vert fields. getItRemoveHalo supplies the first values and getItPauseHEP
     // supplies the Last values.
     cc=new Case("ColliderShot","Remove Halo");
     TeVSupertable ts=new TeVSupertable(aStore,new Particle("Proton"),1025);
     emProtHor= ts.getItRemoveHalo();
     emProtHorLast= ts.getItPauseHEP();
     ts=new TeVSupertable(aStore,new Particle("Proton"),1026);
     emProtVert=ts.getItRemoveHalo();
     emProtVertLast= ts.getItPauseHEP();
     ts=new TeVSupertable(aStore,new Particle("AntiProton"),1025);
     emPbarHor= ts.getItRemoveHalo();
     emPbarHorLast= ts.getItPauseHEP();
     ts=new TeVSupertable(aStore,new Particle("AntiProton"),1026);
     emPbarVert= ts.getItRemoveHalo();
     emPbarVertLast= ts.getItPauseHEP();
   }
   // Collect the HEP data
   cc=new Case("ColliderShot","HEP");
   Variable tmp1=new Variable(cc,"C:B0ILUM");  
   Variable tmp1d0=null;
   // Stores numbered 5800 and up read D0 luminosity from C:D0ANLM, and older ones from C:D0ILUM.
   // Both go into d0LumVar.
   if(myStore.getNumber() >= 5800){
     tmp1d0=new Variable(cc, "C:D0ANLM");
   }else{
     tmp1d0 =new Variable(cc,"C:D0ILUM");  
   }   
   b0LumVar =  myStore.getValueOfVariable(tmp1);
   d0LumVar =  myStore.getValueOfVariable(tmp1d0);
   int nSets= b0LumVar.numSets();
   int iSSel=-1;
   int lastSel=-1;
   int iS;
   // Forward scan: iSSel is the first set with CDF element 0 above 0.5. For example, if sets 1 to
   // 3 hold 0, 0.2 and 3.1, iSSel becomes 3.
   for( iS=1; iS<nSets; iS++){   // skip set 0
    if(b0LumVar.getOneValueArrayInSet(iS,0) >.5){
      iSSel=iS;
      break;
    }
   }
   if(iSSel == -1) return;  // there is nothing to do here
   // Backward scan for the last set in which both CDF and D0 exceed 0.5. If none is found, lastSel
   // stays -1 even though iSSel was found.
   for( iS=nSets-1; iS>0; iS--){   // find the last HEP set
    if(b0LumVar.getOneValueArrayInSet(iS,0) >.5 ){
     if(d0LumVar.getOneValueArrayInSet(iS,0) >.5){
      lastSel=iS;
      lastHEPSet=iS;
      lumCDFLast=  b0LumVar.getOneValueArrayInSet(iS,0);
      lumD0Last=  d0LumVar.getOneValueArrayInSet(iS,0);
      break;
     }
    }
   }
   // Theory arrays start at 0 for every bunch. The measured arrays take element jb+1 of set iSSel
   // for bunch jb.
   B0LumTheory= new BunchLuminosities(0.,NUM_BUNCH);
   D0LumTheory= new BunchLuminosities(0.,NUM_BUNCH);
   B0Lum= new BunchLuminosities(NUM_BUNCH);
   D0Lum= new BunchLuminosities(NUM_BUNCH);
   for(int jb = 0; jb < NUM_BUNCH; jb++){
    B0Lum.setIndex(jb,(b0LumVar.getOneValueArrayInSet(iSSel,jb+1)));
    D0Lum.setIndex(jb,(d0LumVar.getOneValueArrayInSet(iSSel,jb+1)));
   }
// Collect the HEP Proton and pbar data
   Variable tmp2 = new Variable(cc,"C:FBIPNG");
   Variable tmp2b= new Variable(cc,"C:FBIPWG");
   Variable tmp3 = new Variable(cc,"C:FBIANG");
   Variable p1  = myStore.getValueOfVariable(tmp2);
   myStore.getValueOfVariable(tmp2b);
   Variable ap1 = myStore.getValueOfVariable(tmp3);
   NProtons =  new BunchDataGeneral(NUM_BUNCH) ;
   NPbars = new BunchDataGeneral(NUM_BUNCH) ;
   NProtonsLast =  new BunchDataGeneral(NUM_BUNCH) ;
   NPbarsLast = new BunchDataGeneral(NUM_BUNCH) ;
   NProtInjected =  new BunchDataGeneral(NUM_BUNCH);
   NPbarInjected = new BunchDataGeneral(NUM_BUNCH);
   
   NProtons.setMustBePositive(true);
   NPbars.setMustBePositive(true);
   NProtonsLast.setMustBePositive(true);
   NPbarsLast.setMustBePositive(true);
   NProtInjected.setMustBePositive(true);
   NPbarInjected.setMustBePositive(true);

    //vectors for tracking the lifetime at high energy
   lifeProtHEP=new SimpleLifeTime[NUM_BUNCH];
   lifePbarHEP=new SimpleLifeTime[NUM_BUNCH];
   // Injection cases. On the raw path, proton injection intensity is read from set 36 and
   // antiproton injection intensity from set 9.
   ccProtInject=new Case("ColliderShot","Inject Protons");
   ccPbarInject=new Case("ColliderShot","Inject Pbars");
   Variable t11=new Variable(ccProtInject,"C:FBIPNG");
   Variable t12=new Variable(ccPbarInject,"C:FBIANG");
   Variable FBIProtInject =  myStore.getValueOfVariable(t11);
   Variable FBIPbarInject = myStore.getValueOfVariable(t12);

   int [] setsPbarInject;
   if(true) {
       int [] pbsets={1,1,1,1,4,4,4,4,7,7,7,7,2,2,2,2,5,5,5,5,8,8,8,8,3,3,3,3,6,6,6,6,9,9,9,9};
       setsPbarInject=pbsets;
   }
	//vectors for tracking the lifetime at high energy at the beginning
	int numEarly=15;
	// numEarly is at most 15. For a variable with fewer sets it is set to the set count.
	if (numEarly>(p1.numSets()-1)) numEarly=p1.numSets();
	double [] timesEarly=new double[numEarly];
	double [] protEarly=new double [numEarly];
	double [] pbarEarly=new double [numEarly];

        // Reference time of set 1. The early sample times are hours after it, since milliseconds
        // are divided by 3,600,000.
        long t00=p1.getDateInASet(1);
	TeVBunchIntensities tevIntPbars=null;
	TeVBunchIntensities tevIntProtons=null;
	TeVBunchIntensities tevIntPbarsLast=null;
	TeVBunchIntensities tevIntProtonsLast=null;
	TeVBunchIntensities tevIntPbarsInj=null;
	TeVBunchIntensities tevIntProtonInj=null;

	// The HEP intensities use the first (iSSel) and last (lastSel) selected sets with the same
	// second argument. The injection intensities use fixed argument pairs for each particle.
	if(useSBDCorrected) {
           tevIntPbars =new TeVBunchIntensities(false,theStore,14,iSSel);
           tevIntProtons =new TeVBunchIntensities(true,theStore,14,iSSel);
           tevIntPbarsLast =new TeVBunchIntensities(false,theStore,14,lastSel);
           tevIntProtonsLast =new TeVBunchIntensities(true,theStore,14,lastSel);
           tevIntPbarsInj=new TeVBunchIntensities(false,theStore,6,9);
           tevIntProtonInj =new TeVBunchIntensities(true,theStore,4,36);
	}

_debug.pln(3,"Costructor mark 6 ");
   // HEP intensities are scaled by 1e9 on both paths. Injected intensities keep their raw scale,
   // which is why outRes2 prints them without dividing.
   for(int jb = 0; jb < NUM_BUNCH; jb++){
      if(!useSBDCorrected) NProtons.setIndex(jb, p1.getOneValueArrayInSet(iSSel,jb+1)*1.e9 );
      else NProtons.setIndex(jb, tevIntProtons.intensity(jb)*1.e9);
      if(!useSBDCorrected) NProtonsLast.setIndex(jb, p1.getOneValueArrayInSet(lastSel,jb+1)*1.e9 );
      else  NProtonsLast.setIndex(jb, tevIntProtonsLast.intensity(jb)*1.e9);
      if(!useSBDCorrected) _debug.pln(3,"jb="+jb+"\tnp="+p1.getOneValueArrayInSet(iSSel,jb+1)+"\tnplast="+p1.getOneValueArrayInSet(lastSel,jb+1) );
      else _debug.pln(3,"sbd, jb="+jb+"\tnp="+tevIntProtons.intensity(jb)+"\tnplast="+tevIntProtonsLast.intensity(jb) );
      // Only the raw FBI path halves intensities for stores below 1615. The corrected path is
      // taken as already right.
      if(!useSBDCorrected && Integer.parseInt(theStore)<1615 ) {
        NProtons.setIndex(jb, NProtons.index(jb)/2.);
        NProtonsLast.setIndex(jb, NProtonsLast.index(jb)/2.);
      }  

      if(!useSBDCorrected)  NPbars.setIndex(jb, ap1.getOneValueArrayInSet(iSSel,jb+1)*1.e9 );
      else  NPbars.setIndex(jb, tevIntPbars.intensity(jb)*1.e9);
 
      if(!useSBDCorrected) NPbarsLast.setIndex(jb, ap1.getOneValueArrayInSet(lastSel,jb+1)*1.e9 );
      else NPbarsLast.setIndex(jb, tevIntPbarsLast.intensity(jb)*1.e9);
     if(!useSBDCorrected) _debug.pln(3,"jb="+jb+"\tnpbar="+ap1.getOneValueArrayInSet(iSSel,jb+1)+"\tnpbarlast="+ap1.getOneValueArrayInSet(lastSel,jb+1) );
     else _debug.pln(3,"sbd, jb="+jb+"\tnpbar="+tevIntPbars.intensity(jb)+"\tnpbarlast="+tevIntPbarsLast.intensity(jb) );
     if(!useSBDCorrected) NProtInjected.setIndex(jb, FBIProtInject.getOneValueArrayInSet(36,jb+1));
     else NProtInjected.setIndex(jb, tevIntProtonInj.intensity(jb));
     if (!useSBDCorrected && Integer.parseInt(theStore)<1615) NProtInjected.setIndex(jb, NProtInjected.index(jb)/2.);
     if(!useSBDCorrected) NPbarInjected.setIndex(jb, FBIPbarInject.getOneValueArrayInSet(9,jb+1));
     else NPbarInjected.setIndex(jb, tevIntPbarsInj.intensity(jb));

	// Times are filled only for jb 0 because every bunch shares the same set dates. The intensity
	// samples come from the raw FBI variables whatever useSBDCorrected says.
	for(int isE=1;isE<numEarly+1;isE++) {
	    if (jb==0) timesEarly[isE-1]=(p1.getDateInASet(isE)-t00)/3600000.0;
	    protEarly[isE-1]=p1.getOneValueArrayInSet(isE,jb+1);
	    pbarEarly[isE-1]=ap1.getOneValueArrayInSet(isE,jb+1);
	}
	
	// The antiproton fit is filed under jb, which here is the antiproton position jb+1 in ap1.
	// outRes2 therefore looks it up with the antiproton index ia.
	lifeProtHEP[jb]=new SimpleLifeTime(protEarly,timesEarly,.02);
	lifePbarHEP[jb]=new SimpleLifeTime(pbarEarly,timesEarly,.02);
   }  // end fo loop over bunches
   bunchLengthProtons =  new BunchDataGeneral(NUM_BUNCH) ;
   bunchLengthProtonsLast =  new BunchDataGeneral(NUM_BUNCH) ;
   // A bunch length counts as valid only between 0.1 and 5 ns. The -1 bad-datum marker always
   // falls outside this window.
   bunchLengthProtons.setMinimumMeaningful(minValidBunchLength);
   bunchLengthProtons.setMaximumMeaningful(maxValidBunchLength);
   bunchLengthProtonsLast.setMinimumMeaningful(minValidBunchLength);
   bunchLengthProtonsLast.setMaximumMeaningful(maxValidBunchLength);
   bunchLengthProtons.setBadDatumMarker(-1.);
   bunchLengthProtonsLast.setBadDatumMarker(-1.);
   Variable tSBD;
   // Stores above 2149 take proton bunch lengths from T:SBDPWS, and older ones from T:SBDPSS.
   if (Integer.parseInt(theStore)>2149) tSBD = new Variable(cc,"T:SBDPWS");
   else tSBD = new Variable(cc,"T:SBDPSS");
   Variable SBDPr = myStore.getValueOfVariable(tSBD);
   for(int jb = 0; jb < NUM_BUNCH; jb++){
      // A null error means a good reading. Any error stores -1, so isValid rejects that bunch and
      // every hourglass-dependent result for it.
      if(  SBDPr.getError(iSSel,jb+1) == null)
          bunchLengthProtons.setIndex(jb,SBDPr.getOneValueArrayInSet(iSSel,jb+1));
      else  bunchLengthProtons.setIndex(jb,-1);

      if(  SBDPr.getError(lastSel,jb+1) == null)
        bunchLengthProtonsLast.setIndex(jb,SBDPr.getOneValueArrayInSet(lastSel,jb+1));
      else  bunchLengthProtonsLast.setIndex(jb,-1);
   }
   }

public void setLattice(LatticeFunctionFactory lf) {
    _latticeFactory=lf;
  }

/**
 * NaN when the constructor found no last HEP set.
 */
public double getLastCDFLum(){
  return lumCDFLast;
}
public double getLastD0Lum(){
  return lumD0Last;
}
/**
 * The boolean passed to TevatronCalculations.hourGlassFact selects CDF (true) or D0 (false). An
 * invalid bunch length gives NaN instead of a factor.
 */
public double hourGlassFact(int jb){
     if(bunchLengthProtons.isValid(jb) )
           return TevatronCalculations.hourGlassFact(bunchLengthProtons.index(jb),
                                true,myStore);
     else  return Double.NaN;
}

public double hourGlassFactLast(int jb){
     if(bunchLengthProtonsLast.isValid(jb) )
           return TevatronCalculations.hourGlassFact(bunchLengthProtonsLast.index(jb),
                                true,myStore);
     else       return Double.NaN;
}

public double hourGlassFactD0(int jb){
    if(bunchLengthProtons.isValid(jb) )
          return TevatronCalculations.hourGlassFact(bunchLengthProtons.index(jb),
                                 false,myStore);
    else  return Double.NaN ;
}

public double hourGlassFactLastD0(int jb){
     if(bunchLengthProtonsLast.isValid(jb) )
          return TevatronCalculations.hourGlassFact(bunchLengthProtonsLast.index(jb),
                                 false,myStore);
     else  return Double.NaN ;
}
/**
 * Measured CDF value from set iSSel, indexed by proton bunch.
 */
public double getMeasuredLumCDFInit(int jb){
      return (B0Lum.index(jb));
}

public double getMeasuredLumD0Init(int jb){
      return (D0Lum.index(jb));
}


/**
 * Static, so the debug header in getComputedLumCDF prints once per JVM, across every instance and
 * store. The shared formatter keeps the seven-digit setting.
 */
static boolean virgin=true;
static NumberFormat nf = NumberFormat.getInstance() ;
/**
 * first selects the remove-halo snapshot with set iSSel, and false selects the pause-HEP snapshot
 * with set lastSel. The cdf flag selects beta*, the antiproton partner and the hourglass variant.
 */
public double computeLum(int jb, boolean cdf, boolean first){
  checkBetaStar();
  double betaStar = (cdf)? betaStCDF:betaStD0;
  BunchData emPV,emPH,emAV,emAH;
  BunchDataGeneral pBunchLength,np,na;
  if(first){
    emPV=emProtVert;
    emPH=emProtHor;
    emAV=emPbarVert;
    emAH=emPbarHor;
    pBunchLength=bunchLengthProtons;
    np=NProtons;
    na=NPbars;
  }else{
    emPV=emProtVertLast;
    emPH=emProtHorLast;
    emAV=emPbarVertLast;
    emAH=emPbarHorLast;
    pBunchLength=bunchLengthProtonsLast;
    np=NProtonsLast;
    na=NPbarsLast;
  }
  try {
    checkEmittances(emPV,emPH,emAV,emAH,jb,pBunchLength,cdf);
    // Pbar bunch numbers are 1-based, so subtracting 1 gives the array index ia used by every
    // antiproton array.
    int ia =  Constants.getPBarBunchNumber(cdf, jb+1) - 1 ;
	    //computes the luminosity
	    double empv=emPV.index(jb);
	    double emph=emPH.index(jb);
	    double emav=emAV.index(ia);
	    double emah=emAH.index(ia);
    // No isValid test is needed here because checkEmittances has already rejected an invalid bunch
    // length.
    double hourGlassF = 
    TevatronCalculations.hourGlassFact(pBunchLength.index(jb),
                             cdf,myStore);

       // Luminosity falls as the square root of the product of the summed plane emittances. With
       // all four emittances at 20 the root is sqrt(40·40)=40, and doubling one plane sum divides
       // the result by sqrt 2.
       double Lum = hourGlassF*0.001*Constants.getDefaultTevatronF0()*
        np.index(jb)*1.e-18*na.index(ia)* 
	Constants.getDefaultTevatronBetaGamma()*6.0*1.e-5/
	(twoPi * betaStar*Math.sqrt( (emph+emah)*(empv+emav)) );
	return Lum;
	    }catch(Exception exc){
	        System.err.println("problem in computeLum "+jb+
	                    ((cdf)? " cdf" : " d0")+((first)? " first" : " last")+
	                     " store "+myStore.getName()+"\n"+exc);
	      return Double.NaN;
	    }
}
/**
 * The checks run in a fixed order: nulls, antiproton vertical validity, antiproton horizontal
 * validity, bunch length, then the four emittance ranges. The first failure decides the message.
 * Proton emittance validity is tested only through the range check.
 */
private void checkEmittances    (BunchData emPV,BunchData emPH,BunchData emAV,BunchData emAH,int jb,BunchDataGeneral pBunchLength,boolean cdf) throws Exception{

	if(emPV!=null&&emAV!=null&&emPH!=null&&emAH!=null) {
	     int ia =  Constants.getPBarBunchNumber(cdf, jb+1) - 1 ;
	     if(emAV.isValid(ia)){
		 if(emAH.isValid(ia)){
		     if(pBunchLength.isValid(jb)==true){
			 double empv=emPV.index(jb);
			 double emph=emPH.index(jb);
			 double emav=emAV.index(ia);
			 double emah=emAH.index(ia);
			 if( (empv<MinimumRealisticEmittance||empv>MaximumRealisticEmittance)
			     ||(emph<MinimumRealisticEmittance||emph>MaximumRealisticEmittance)
			     ||(emav<MinimumRealisticEmittance||emav>MaximumRealisticEmittance)
			     ||(emah<MinimumRealisticEmittance||emah>MaximumRealisticEmittance)){
			     throw new RuntimeException("one of the emPV, emPH, emAV, emAH out of range!");
			 }
		     }else{throw new RuntimeException("the pBunchLength is invalid!");}
		 }else{throw new RuntimeException("the emAH is invalid!");}
	     }else{throw new  RuntimeException("the emAV is invalid!");}
	}else{
	    throw new RuntimeException("one of the emPV, emPH, emAV, emAH is null!");
	}
    }

public double computeLumCDF(int jb){
  return computeLum(jb, true, true);
}

public double computeLumD0(int jb){
  return computeLum(jb, false, true);
}

public double computeLumCDFLast(int jb){
  return computeLum(jb, true, false);
}

public double computeLumD0Last(int jb){
  return computeLum(jb, false, false);
}

/**
 * Always uses the first snapshot, whatever the CDF or D0 flag; cdf only chooses the antiproton
 * partner.
 */
public double computeEEFromEmittances(int jb, boolean cdf){
  BunchData emPV,emPH,emAV,emAH;
  emPV=emProtVert;
  emPH=emProtHor;
  emAV=emPbarVert;
  emAH=emPbarHor;
  BunchDataGeneral pBunchLength=bunchLengthProtons;
  try {
    checkEmittances(emPV,emPH,emAV,emAH,jb,pBunchLength,cdf);
    int ia =  Constants.getPBarBunchNumber(cdf, jb+1) - 1 ;
    //computes effective emittance
    double ee,empv,emph,emav,emah;
    empv=emPV.index(jb);
    emph=emPH.index(jb);
    emav=emAV.index(ia);
    emah=emAH.index(ia);
    // For example, proton emittances of 20 and antiproton emittances of 10 in both planes give
    // 0.5·sqrt(30·30)=15.
    ee=0.5*Math.sqrt((empv+emav)*(emph+emah));
    return ee;
  }catch(Exception exc){
    System.err.println("problem in computeEEFromEmittances "+jb+
                                ((cdf)? " cdf" : " d0")+
                                 " store "+myStore.getName()+"\n"+exc);
    return Double.NaN;
  }
}

public double computeEEFromEmittancesCDF(int jb){
  return computeEEFromEmittances( jb, true);
}
public double computeEEFromEmittancesD0(int jb){
  return computeEEFromEmittances( jb, false);
}
/**
 * No emittance or bunch-length validity check is made. A zero measured luminosity yields an
 * infinite result rather than NaN.
 */
public double computeEEFromLuminosities(int jb, boolean cdf){
  BunchDataGeneral pBunchLength=bunchLengthProtons;
  BunchDataGeneral np=NProtons;
  BunchDataGeneral na=NPbars;

  BunchLuminosities lum= (cdf)?B0Lum:D0Lum;
  checkBetaStar();
  double betaStar = (cdf)? betaStCDF:betaStD0;
  try {
    int ia =  Constants.getPBarBunchNumber(cdf, jb+1) - 1 ;
    double hourGlassF =
    TevatronCalculations.hourGlassFact(pBunchLength.index(jb),
                             cdf,myStore);
    double Lum=lum.index(jb);		//measured luminosity
    double EE;
    //computes effective emittance
    EE=hourGlassF*0.001*Constants.getDefaultTevatronF0()*
        np.index(jb)*1.e-18*
        na.index(ia)*
       Constants.getDefaultTevatronBetaGamma()*6.0*1.e-5/
       (4* Math.PI * betaStar*Lum);
    return EE;
  }catch(Exception exc){
    System.err.println("problem in computeEEFromLuminosities "+jb+
                                ((cdf)? " cdf" : " d0")+
                                " store "+myStore.getName()+"\n"+exc);
    return Double.NaN;
  }
}

public double computeEEFromLuminositiesCDF(int jb){
  return computeEEFromLuminosities( jb, true);
}
public double computeEEFromLuminositiesD0(int jb){
  return computeEEFromLuminosities( jb, false);
}

  /*
//for these functions the following rules are applied:
//1. the luminosities B0Lum,D0Lum are valid
//2. the overlap fraction, intensities NPbars, NProtons and bunch lengths are strictly valid; if any of these conditions fails, the result is set to NaN
  */
public double getComputedLumCDF(int jb){
// Only the vertical emittances and the bunch length are validity-checked. Horizontal emittances
// enter unchecked.
try{
    if(emProtVert==null) return Double.NaN;		//something is wrong
    if(!emProtVert.isValid(jb) )
	 return Double.NaN;		//something is wrong
    int ia =  Constants.getPBarBunchNumber(true, jb+1) - 1 ;
    if(!emPbarVert.isValid(ia) )
	return Double.NaN;		//something is wrong
    if(!bunchLengthProtons.isValid(jb))
	return Double.NaN;		//something is wrong
	
	// Prints the column header once, on the first call in the JVM, and fixes the shared formatter
	// at seven fraction digits.
	if(virgin){
		_debug.pln(3,  "jb\tePV\teAV\thgf\tlum\tePH\tsigmaPx\teAH\tsigmaAx\tsigmaPy\tsigmaAy");
		nf.setMaximumFractionDigits(7);
		virgin=false;
	    }
        double ePV,eAV,ePH,eAH,lum,sigmaPx,sigmaAx,sigmaPy,sigmaAy,hgf;
	    //luminosity from the beam sizes at the interaction point
    ePV=emProtVert.index(jb);
    eAV=emPbarVert.index(ia);
    hgf=hourGlassFact(jb);
    // Numerator only. Dividing by the summed squared beam sizes below completes the luminosity.
    lum=f0*hgf*IntensSqAtB0(jb)*1.e-30/twoPi;
_debug.pln(3,  "f0\t"+nf.format(f0)+"\tIntensSqAtB0\t"+IntensSqAtB0(jb)+"\tjb\t"+jb);
    ePH=emProtHor.index(jb);
    eAH=emPbarHor.index(ia);
    // getSigmaSqIP returns squared rms sizes, so sums of squares are what combine colliding beams.
    sigmaPx=getSigmaSqIP(ePH,true);
    sigmaAx=getSigmaSqIP(eAH,true);
    sigmaPy=getSigmaSqIP(ePV,true);
    sigmaAy=getSigmaSqIP(eAV,true);
_debug.pln(3,  nf.format(jb)+"\t"+nf.format(ePV)+"\t"+nf.format(eAV)+"\t"+nf.format(hgf)+"\t"+nf.format(lum)+"\t"+nf.format(ePH)+"\t"+nf.format(sigmaPx)+"\t"+nf.format(eAH)+"\t"+nf.format(sigmaAx)+"\t"+nf.format(sigmaPy)+"\t"+nf.format(sigmaAy) );
    // For example, if all four squared sizes equal s, the divisor is sqrt(2s·2s)=2s.
    lum/=Math.sqrt( (sigmaPx+sigmaAx)*(sigmaPy+sigmaAy) );

        return lum;
    }catch(Exception exc){
      exc.printStackTrace();
        return Double.NaN;
    }
}
/**
 * Unlike getComputedLumCDF, this uses an emittance window of 5 to 75 on the vertical planes and
 * has no try block, so exceptions reach the caller.
 */
public double getComputedLumCDFLast(int jb){
  if(emProtVertLast==null) return Double.NaN;
  double ePV=emProtVertLast.index(jb);
  if((ePV<5) || (ePV>75)) return Double.NaN;		//something is wrong
	 int ia =  Constants.getPBarBunchNumber(true, jb+1) - 1 ;
	 double eAV=emPbarVertLast.index(ia);
	 if((eAV<5) || (eAV>75)) return Double.NaN;	//something is wrong
	 if(!bunchLengthProtonsLast.isValid(jb))
	     return Double.NaN;		//something is wrong
        double Lum;
            //luminosity from the beam sizes at the interaction point
        double ePH=emProtHorLast.index(jb);
        double eAH=emPbarHorLast.index(ia);
        Lum=f0*hourGlassFactLast(jb)*IntensSqAtB0Last(jb)*1.e-30/twoPi;
        double sigmaPx=getSigmaSqIP(ePH,true);
        double sigmaAx=getSigmaSqIP(eAH,true);
        double sigmaPy=getSigmaSqIP(ePV,true);
        double sigmaAy=getSigmaSqIP(eAV,true);

        Lum/=Math.sqrt( (sigmaPx+sigmaAx)*(sigmaPy+sigmaAy) );
        return Lum;
}
/**
 * D0 variant: the antiproton partner is mapped with false, and the squared sizes use D0 beta*.
 */
public double getComputedLumD0(int jb){
    try{
    if(emProtVert==null) return Double.NaN;		//something is wrong
        double ePV=emProtVert.index(jb);
	if((ePV<5) || (ePV>75)) return Double.NaN;	//something is wrong
	 int ia =  Constants.getPBarBunchNumber(false, jb+1) - 1 ;
	 double eAV=emPbarVert.index(ia);
	 if((eAV<5) || (eAV>75)) return Double.NaN;	//something is wrong
	 if(!bunchLengthProtons.isValid(jb))
             return Double.NaN;		//something is wrong

double Lum;
            //luminosity from the beam sizes at the interaction point
        double ePH=emProtHor.index(jb);
        double eAH=emPbarHor.index(ia);
        Lum=f0*hourGlassFactD0(jb)*IntensSqAtD0(jb)*1.e-30/twoPi;
        double sigmaPx=getSigmaSqIP(ePH,false);
        double sigmaAx=getSigmaSqIP(eAH,false);
        double sigmaPy=getSigmaSqIP(ePV,false);
        double sigmaAy=getSigmaSqIP(eAV,false);

        Lum/=Math.sqrt( (sigmaPx+sigmaAx)*(sigmaPy+sigmaAy) );
        return Lum;
    }catch(Exception exp){
      exp.printStackTrace();
        return Double.NaN;
    }
}

/**
 * Last-snapshot D0 variant with the same 5 to 75 vertical window. It has no exception handling.
 */
public double getComputedLumD0Last(int jb){
  if(emProtVertLast==null) return Double.NaN;
 double ePV=emProtVertLast.index(jb);
 if((ePV<5) || (ePV>75)) return Double.NaN;		//something is wrong
	 int ia =  Constants.getPBarBunchNumber(false, jb+1) - 1 ;
	 double eAV=emPbarVertLast.index(ia);
	 if((eAV<5) || (eAV>75)) return Double.NaN;	//something is wrong
	 if(!bunchLengthProtonsLast.isValid(jb))
	     return Double.NaN;		//something is wrong
        double Lum;
            //luminosity from the beam sizes at the interaction point
        double ePH=emProtHorLast.index(jb);
        double eAH=emPbarHorLast.index(ia);
        Lum=f0*hourGlassFactLastD0(jb)*IntensSqAtD0Last(jb)*1.e-30/twoPi;
        double sigmaPx=getSigmaSqIP(ePH,false);
        double sigmaAx=getSigmaSqIP(eAH,false);
        double sigmaPy=getSigmaSqIP(ePV,false);
        double sigmaAy=getSigmaSqIP(eAV,false);

        Lum/=Math.sqrt( (sigmaPx+sigmaAx)*(sigmaPy+sigmaAy) );
        return Lum;
}

/**
 * Returns -1, not NaN, on a rejected input. Only the vertical plane enters.
 */
private double getAlphaEmittPbar(int jb){
    double ePV=emProtVert.index(jb);
    if(ePV<5||ePV>75) return -1.;
    int ia =  Constants.getPBarBunchNumber(true, jb+1) - 1 ;
    double eAV=emPbarVert.index(ia);
    if(eAV<5||eAV>75) return -1.;
    if(!bunchLengthProtons.isValid(jb))   return -1.;
    double lumM=B0Lum.index(jb);
    double lumT=getComputedLumCDF(jb);
    double sigmaP,sigmaA;
    double alpha;
    sigmaP=getSigmaSqIP(ePV,true);
    sigmaA=getSigmaSqIP(eAV,true);
    // Solves (σP+α·σA)/(σP+σA)=lumT/lumM for α, the factor that must multiply the antiproton
    // squared size to reconcile theory with measurement. For example, with σA=σP and a ratio of
    // 1.5, α=(2·1.5−1)/1=2.
    alpha=( (1+sigmaA/sigmaP)*(lumT/lumM)-1)*(sigmaP/sigmaA);
    return alpha;
}

/**
 * If all four emittances equal ε, getComputedLumCDF reduces to 1e4·Lc/(ε·betaStCDF). Solving that
 * for the measured B0 luminosity gives this ε: the single emittance that reproduces the
 * measurement.
 */
public double getEmittEffective(int jb){
    checkBetaStar();
    double Lc=3*f0*hourGlassFact(jb)*IntensSqAtB0(jb)*1.e-30/twoPi;
    Lc*=(Energy/0.938);    //scales by energy over proton mass
    double epsilEff=1.e4*Lc/(B0Lum.index(jb)*betaStCDF);
    return epsilEff;
}

/**
 * Product of the first-snapshot proton intensity of bunch protonBunch and that of its CDF
 * antiproton partner, both already scaled by 1e9.
 */
private double IntensSqAtB0(int protonBunch){
    //Intensity product for a collision at B0
    int ip=protonBunch;
    double pr =NProtons.index(ip);
    int ia =  Constants.getPBarBunchNumber(true, protonBunch+1) - 1 ;
    double pbr=NPbars.index(ia);
_debug.pln(3,"proton bunch\t"+ip+"\tproton intensity\t"+pr+"\tpbar bunch\t"+ia+"\tpbar intensity\t"+pbr);    
    return pr*pbr;
}

private double IntensSqAtD0(int protonBunch){
    //Intensity product for a collision at D0
    int ip=protonBunch;
    double pr =NProtons.index(ip);
    int ia =  Constants.getPBarBunchNumber(false, protonBunch+1) - 1 ;
    double pbr=NPbars.index(ia);
    return pr*pbr;
}


private double IntensSqAtB0Last(int protonBunch){
    //Intensity product for a collision at B0
    int ip=protonBunch;
    double pr =NProtonsLast.index(ip);
    int ia =  Constants.getPBarBunchNumber(true, protonBunch+1) - 1 ;
    double pbr=NPbarsLast.index(ia);
    return pr*pbr;
}

private double IntensSqAtD0Last(int protonBunch){
    //Intensity product for a collision at D0
    int ip=protonBunch;
    double pr =NProtonsLast.index(ip);
    int ia =  Constants.getPBarBunchNumber(false, protonBunch+1) - 1 ;
    double pbr=NPbarsLast.index(ia);
    return pr*pbr;
}


public double horizontalProtonEmittance(int jb){
    return emProtHor.index(jb);
}

public double verticalProtonEmittance(int jb){
return emProtVert.index(jb);
}

public double horizontalPbarEmittance(int jb){
return emPbarHor.index(jb);
}

public double verticalPbarEmittance(int jb){
return emPbarVert.index(jb);
}

/**
 * The index is an antiproton index, matching how the fits were filed in the constructor.
 */
public double getPbarLife(int jb){
    if(lifePbarHEP==null)return Double.NaN;
    if(lifePbarHEP[jb]==null) return Double.NaN;
    return lifePbarHEP[jb].getLambda();
}

public double getProtonLife(int jb){
    if(lifeProtHEP==null) return Double.NaN;
    if(lifeProtHEP[jb]==null) return Double.NaN;
    return lifeProtHEP[jb].getLambda();
}

// This is to differentiate between Life from the pbar burn rate and
// Life from the proton burn rate

public double getPbarLifeFromBurnRate(int jb){
   // The initial antiproton count comes from the early lifetime fit, and the 1e9 factor restores
   // the scaled intensity.
   double n0 = lifePbarHEP[jb].getInt0(); // Initial pbar #
   // The CDF partner proton is 24 bunches back and the D0 partner 12 back, wrapped at 36. For
   // example, jb=5 pairs with proton 17 at CDF and proton 29 at D0.
   int iProtonCDF = jb - 24;
   if(iProtonCDF < 0)iProtonCDF = iProtonCDF + 36;
   double rateCDF = 70000*B0Lum.index(iProtonCDF)*3600; // pbar conversions/hour
   int iProtonD0 = jb - 12;
   if(iProtonD0 < 0)iProtonD0 = iProtonD0 + 36 ;
   double rateD0 = 70000*D0Lum.index(iProtonD0)*3600;
   return 1.e9*n0/(rateCDF + rateD0); //hours out 
}

/**
 * Uses the same index jb for both detectors because the luminosity arrays are indexed by proton
 * bunch.
 */
public double getProtonLifeFromBurnRate(int jb){
   double n0 = lifeProtHEP[jb].getInt0(); // Initial proton #
   double rateCDF = 70000*B0Lum.index(jb)*3600; // pbar conversions/hour
   double rateD0 = 70000*D0Lum.index(jb)*3600;
   return 1.e9*n0/(rateCDF + rateD0);
}

//And just to round out the set ...

public double getProtonIntensityRM(int jb){
   // Undoes the 1e9 scaling applied in the constructor.
   return NProtons.index(jb)/1.e9;
}

/**
 * Indexed by antiproton array index, not by proton bunch.
 */
public double getPbarIntensityRM(int jb){
   return NPbars.index(jb)/1.e9;
}
 
/**
 * For example, with ε=18, beta*=30 and Energy/0.938=1000: 18·1e-4·30/6000=9e-6.
 */
private double getSigmaSqIP(double epsil, boolean atCDF){
    checkBetaStar();
    if(atCDF)return epsil*1.e-4*betaStCDF/(6*(Energy/0.938));
    else return epsil*1.e-4*betaStD0/(6*(Energy/0.938));
}

    /**
     * Fetches beta* at CDF and D0 for the store on first use.
     */
private void checkBetaStar(){
    // Lazy fetch. If the CDF value returned were 0, both lookups would repeat on every call.
    if(betaStCDF==0.){
	betaStCDF=Constants.getBetaStar(true,myStore);
	betaStD0=Constants.getBetaStar(false,myStore);
    } 
}

/**
 * Does nothing when the constructor returned early. Otherwise it builds one line per colliding
 * bunch and writes it through Util1.spitItOut.
 */
public void outRes2(){
    if(B0Lum==null) return;
    String text="Bunch ";
    text+="\t ProtAver \t ProtInjAver ";
    text+="\t EpsilPV  \t EpsilPH \t EpsilAV \t EpsilAH  ";
    text+="\t SigmaPV  \t SigmaPH \t SigmaAV \t SigmaAH  ";
    text+="\t Na \t Np \t bunchLength \t hourGlassFact";
    text+="\t LumCDF \t LumPredCDF \t LumD0 \t LumPredD0 \t RPredoExp \t alphaPbEmit \t EpsillEff";
    text+="\t NPrInj \t NPaInj";
    text+="\t pbLife \t spblife \t pbDisap \t pbLoss";
    text+="\t prLife \t sprlife \t prDisap \t prLoss \t interRate";
    text+="\t ProtonLifeBurnRate \t ProtonLifeBurnRate";
    text+=" \t BunchFl ";
    text+=" \t Store \n";
    NumberFormat nf = NumberFormat.getNumberInstance() ;
    nf.setMaximumFractionDigits(3);
    NumberFormat nf5 = NumberFormat.getNumberInstance() ;
    nf5.setMaximumFractionDigits(5);
    double LumT=0;
    double NPrInjT=0;
    double NPaInjT=0;
    Iterator<Pair> ii= B0Lum.iterator();
    while (ii.hasNext()){
      Pair p=ii.next();
      double lum=p.value;
      int jb=p.index;
      LumT+=lum; // total lumi
      NPrInjT+=NProtInjected.index(jb); // total pr inject
      NPaInjT+=NPbarInjected.index(jb); // total pbar inject
    }
    
    // Divides by a fixed 36 rather than NUM_BUNCH.
    double AverProt =0.;
    for(int jb=0; jb<NUM_BUNCH; jb++){  //Loop over accelerator bunches
      AverProt+=NProtons.index(jb)/1.e9;
    }
    AverProt/=36.;
    double AverProtInj =0.;
    for(int jb=0; jb<NUM_BUNCH; jb++){
      AverProtInj+=NProtInjected.index(jb);
    }
    AverProtInj/=36.;
    for(int jb=0; jb<NUM_BUNCH; jb++){  //Loop over accelerator bunches
        // A negative theory value skips the bunch. Theory arrays start at 0, so such bunches are
        // printed.
        if(B0LumTheory.index(jb)<0.) continue; //No need to print bunches that do not collide (this will use CDF bunch numbering)
        else{
            text+=" "+jb;
            text+="\t "+nf.format(AverProt);
            text+="\t "+nf.format(AverProtInj);
            // For example, jb=20 gives 44, which wraps to antiproton index 8.
            int ia=  jb + 24 ;       //  here the PBars have not the CDF numbering! but they are in order, starting at zero
	    if(ia>NUM_BUNCH-1) ia-=NUM_BUNCH;  // now they have the same relationship as the CDF collisions do!
            double ePV,eAV,ePH,eAH;
            ePV=emProtVert.index(jb);
            eAV=emPbarVert.index(ia);
            ePH=emProtHor.index(jb);
            eAH=emPbarHor.index(ia);
            text+="\t"+nf.format(ePV);
            text+="\t"+nf.format(ePH);
            text+="\t"+nf.format(eAV);
            text+="\t"+nf.format(eAH);
            // Converts each squared size to an rms size scaled by 10000 for printing.
            text+="\t"+nf.format(10000*Math.sqrt(getSigmaSqIP(ePV,true)));
            text+="\t"+nf.format(10000*Math.sqrt(getSigmaSqIP(ePH,true)));
            text+="\t"+nf.format(10000*Math.sqrt(getSigmaSqIP(eAV,true)));
            text+="\t"+nf.format(10000*Math.sqrt(getSigmaSqIP(eAH,true)));
            double nppa=NPbars.index(ia);
            nppa/=1.e9;
            double nppr=NProtons.index(jb);
            nppr/=1.e9;
            text+= "\t"+nf.format(nppa);
            text+= "\t"+nf.format(nppr);
            text+="\t"+nf.format(bunchLengthProtons.index(jb));
            text+="\t"+nf.format(bunchLengthProtonsLast.index(jb));
            text+="\t"+nf.format(hourGlassFact(jb));
            text+="\t"+nf.format(hourGlassFactLast(jb));
            text+="\t"+nf.format(B0Lum.index(jb));
            text+="\t"+nf.format(B0LumTheory.index(jb));
            text+="\t"+nf.format(D0Lum.index(jb));
            text+="\t"+nf.format(D0LumTheory.index(jb));
            // Ratio of predicted to measured CDF luminosity.
            text+="\t"+nf.format(B0LumTheory.index(jb)/B0Lum.index(jb));
            text+="\t"+nf.format(getAlphaEmittPbar(jb));
            text+="\t"+nf.format(getEmittEffective(jb));
            text+="\t"+nf.format(NProtInjected.index(jb));
            text+="\t"+nf.format(NPbarInjected.index(ia));
            // The antiproton lifetime fit is looked up with the antiproton index ia.
            double chisq=lifePbarHEP[ia].getChiSq();
            double pblife=lifePbarHEP[ia].getLambda();

              double interRate=252000.*B0Lum.index(jb)*1000.*2.*1.e-9;

            // Fits with chi-square above 5000 print nine empty columns instead of the lifetime
            // block.
            if(chisq >5000){
                text+="\t\t\t\t\t\t\t\t\t";
            }else{
                // Lifetimes above 1000 and their errors above 999 are printed as 999 to keep the
                // columns readable.
                if(pblife >1000) pblife=999;
                text+="\t "+nf.format(pblife);		//this is in hours
                double sigl=lifePbarHEP[ia].getSigLambda();
                if(sigl >999) sigl=999;
                text+="\t "+nf.format(sigl);
                // Disappearance rate is intensity over lifetime. The loss column subtracts
                // interRate and divides by 3.6.
                double pbDis=nppa/pblife;
                text+="\t "+nf.format(pbDis);
                text+="\t "+nf5.format(
		        ((pbDis-interRate)/3.6));
                double prlife=lifeProtHEP[jb].getLambda();
                if(prlife >1000) prlife=999;
                text+="\t "+nf.format(prlife);
                sigl=lifeProtHEP[jb].getSigLambda();
                if(sigl >999) sigl=999;
                text+="\t "+nf.format(sigl);
                double prDis=nppr/prlife;
                text+="\t "+nf5.format((prDis/3.6));
                text+="\t "+nf5.format(( (prDis-interRate)/3.6));
                text+="\t "+nf5.format((interRate/3.6));
	   	text+="\t "+nf5.format(getProtonLifeFromBurnRate(jb));
	   	text+="\t "+nf5.format(getPbarLifeFromBurnRate(ia));
            }
            // Flags position within each twelve-bunch run: 1 for bunches 0, 12 and 24, 3 for 11,
            // 23 and 35, and 2 for the rest.
            if((jb==0)||(jb==12)||(jb==24)) {
                text+="\t 1.";
            } else if ((jb==11)||(jb==23)||(jb==35)) {
                   text+="\t 3.";
            } else {
               text+="\t 2.";
            }
            text+="\t "+theStore;
            text+="\n";
        }
        }
        String str="TeVLuminosityComparison_";
        String strOO="Lv2c"+theStore+".txt";
        // The output name prefix shows the intensity source: Lv3e for corrected intensities, Lv2c
        // for raw.
        if(useSBDCorrected) strOO="Lv3e"+theStore+".txt";
        utilTmp.spitItOut(str,strOO,text);
    }

 protected static void printIt(String out){
    System.out.println("From TeVLuminosityComparison : "+out);
  }

/**
 * Command-line store numbers replace the default list. Each store is loaded fresh, and its summed
 * computed luminosities at CDF and D0 are printed.
 */
public static void main(String args[]) {
    Utilities.setInsideFireWall(true);
    BunchDataBase.setShowTrace(true);
    boolean calculateOnlyColumn16=false, calculateOnlyColumn72=true;
    String [] stores = {"4395","4446","4395"};
    if(args.length>0) {
	stores=args;
    }
    StringBuffer sb=new StringBuffer("");
    for(int i=0;i<stores.length;i++) {
	TeVLuminosityComparison cl=new TeVLuminosityComparison(stores[i]);
	double c16=0.0; double c17=0.0;
	// A single NaN bunch makes that store's sum NaN.
	for(int bunch=0;bunch<=35;bunch++) {
	    c16+=cl.computeLumCDF(bunch); c17+=cl.computeLumD0(bunch);
        }
	sb.append(stores[i]).append("\t").append(c16).append("\t").append(c17).append('\n');
    }
    System.err.flush();
    System.out.println(sb.toString());
    System.out.println(" TeVLuminosityComparison: Done");
    // Exits explicitly once the results are printed.
    System.exit(0);
}

}
