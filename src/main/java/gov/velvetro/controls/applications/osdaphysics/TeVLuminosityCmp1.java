/*
 * Reconstructs per-bunch collider luminosities for one store at two interaction points (CDF and
 * D0) from beam measurements, and compares them with the luminosities the store recorded. The
 * constructor reads everything up front from the Store: emittances at two collider steps, recorded
 * luminosities, proton and pbar bunch intensities, injected intensities, early-HEP lifetime fits
 * and bunch lengths. It caches them in per-bunch arrays of 36 entries. The getters then combine
 * those cached arrays with no further store access. outRes2 gathers measured and computed values
 * into one tab-separated table per bunch and writes it to a file; main runs that sequence for one
 * or more store numbers.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.text.NumberFormat;
import java.util.Random;

public class TeVLuminosityCmp1 {

  public String theStore;
  private Store myStore;
  private double[] B0Lum;
  private double[] D0Lum;
  protected Variable b0LumVar;
  protected Variable d0LumVar;
  private double[] NProtons;
  private double[] NPbars;
  private TeVEmittance emProtVert;
  private TeVEmittance emProtHor;
  private TeVEmittance emPbarVert;
  private TeVEmittance emPbarHor;
  private TeVEmittance emProtVertLast;
  private TeVEmittance emProtHorLast;
  private TeVEmittance emPbarVertLast;
  private TeVEmittance emPbarHorLast;
  private double[] bunchLengthProtons;
  private double[] bunchLengthProtonsLast;
  private final static int numBunch = 36;
  /**
   * Beta star from Constants' no-argument default; only getEmittEffective uses it, while the
   * luminosity and sigma code asks Constants.getDefaultBetaStar with a CDF/D0 flag.
   */
  private final static double betaSt = Constants.getDefaultBetaStar();
  private double f0 = Constants.getDefaultTevatronF0();
  private double twoPi = 2.0 * Math.PI;
  /**
   * Total energy (kinetic plus proton mass); Energy / 0.938 is the scale factor divided out in
   * getSigmaSqIP and multiplied in getEmittEffective.
   */
  private double Energy = Constants.getDefaultTevatronKE() + Constants.getProtonMass();
  /**
   * Bunch lengths read outside [minValidBunchLength, maxValidBunchLength] are replaced by -1,
   * which the luminosity methods treat as missing.
   */
  private double minValidBunchLength = 0.1;
  private double maxValidBunchLength = 5.;
  private double B0LumTheory[];
  private double D0LumTheory[];
  private double[] NProtInjected; // injected proton bunches
  private double[] NPbarInjected; // injected pbar bunches
  private SimpleLifeTime[] lifeProtHEP;
  private SimpleLifeTime[] lifePbarHEP;
  protected Util1 utilTmp = new Util1();
  private boolean useSBDCorrected = true;
  private Random aRand;
  private double NProtonsLast[];
  private double NPbarsLast[];
  /**
   * Set index and luminosities of the last HEP set where both experiments exceed 0.5; they stay -1
   * and NaN if no such set exists.
   */
  private int lastHEPSet = -1;
  private double lumCDFLast = Double.NaN;
  private double lumD0Last = Double.NaN;
  public final static double effCross = 70.;

  /**
   * Raises any RuntimeException from the Remove Halo emittance reads, so a store without those
   * emittances yields no object at all. Pause HEP failures only null the matching pair of Last
   * emittances. If no HEP set has CDF luminosity above 0.5, it returns early and leaves the
   * luminosity, intensity and bunch-length arrays null.
   */
  public TeVLuminosityCmp1(String aStore) {
    theStore = aStore;
    myStore = new gov.velvetro.controls.applications.osda.Store(aStore);
    Case removeHaloCase = new Case("ColliderShot", "Remove Halo");

    // Protons
    aRand = new Random();
    // The boolean passed to AccelerationState (and to the six-argument TeVEmittance constructor
    // below) selects protons when true and pbars when false; 1025 and 1026 select the horizontal
    // and vertical planes respectively.
    AccelerationState aState = new AccelerationState(removeHaloCase, 30011, true);
    try {
      emProtHor = new TeVEmittance(myStore, aState, 20002, 1025);
      boolean ok = emProtHor.fetchFrontEndDataForCorrectedEmittance();
      emProtHor.generateCorrectedData();
      emProtVert = new TeVEmittance(myStore, aState, 20002, 1026);
      ok = emProtVert.fetchFrontEndDataForCorrectedEmittance();
      emProtVert.generateCorrectedData();
    } catch (RuntimeException e) {
      printIt("Proton Emittances " + e);
      e.printStackTrace();
      throw e;
    }
    // Pbar
    aState = new AccelerationState(removeHaloCase, 30011, false);
    try {
      emPbarHor = new TeVEmittance(myStore, aState, 20002, 1025);
      boolean ok = emPbarHor.fetchFrontEndDataForCorrectedEmittance();
      emPbarHor.generateCorrectedData();
      emPbarVert = new TeVEmittance(myStore, aState, 20002, 1026);
      ok = emPbarVert.fetchFrontEndDataForCorrectedEmittance();
      emPbarVert.generateCorrectedData();
    } catch (RuntimeException e) {
      printIt("AntiProton Emittances " + e);
      e.printStackTrace();
      throw e;
    }

    Case hepCase = new Case("ColliderShot", "Pause HEP");
    Variable caseStatus = new Variable(hepCase, "C:CASE"); //case state descriptor
    Variable caseStatusValue = myStore.getValueOfVariable(caseStatus);
    // The Last emittances are only attempted when the Pause HEP case status reads without error;
    // otherwise all four stay null and every ...Last luminosity returns NaN.
    if (caseStatusValue.hasError() == false) {
      try {
        emProtHorLast = new TeVEmittance(myStore, hepCase, 30011, 20002, 1025, true);
        boolean ok = emProtHorLast.fetchFrontEndDataForCorrectedEmittance();
        emProtHorLast.generateCorrectedData();
        emProtVertLast = new TeVEmittance(myStore, hepCase, 30011, 20002, 1026, true);
        ok = emProtVertLast.fetchFrontEndDataForCorrectedEmittance();
        emProtVertLast.generateCorrectedData();
      } catch ( RuntimeException e ) {
        printIt("Proton Emittances " + e);
        emProtHorLast = null;
        emProtVertLast = null;
      }
      try {
        emPbarHorLast = new TeVEmittance(myStore, hepCase, 30011, 20002, 1025, false);
        boolean ok = emPbarHorLast.fetchFrontEndDataForCorrectedEmittance();
        emPbarHorLast.generateCorrectedData();
        emPbarVertLast = new TeVEmittance(myStore, hepCase, 30011, 20002, 1026, false);
        ok = emPbarVertLast.fetchFrontEndDataForCorrectedEmittance();
        emPbarVertLast.generateCorrectedData();
      } catch ( RuntimeException e ) {
        printIt("AntiProton Emittances " + e);
        emPbarVertLast = null;
        emPbarHorLast = null;
      }
    }




    hepCase = new Case("ColliderShot", "HEP");
    Variable b0LumRef = new Variable(hepCase, "C:B0ILUM"); //CDF lum by bunches
    Variable d0LumRef = new Variable(hepCase, "C:D0ILUM"); //D0 lum by bunches
    b0LumVar = myStore.getValueOfVariable(b0LumRef);
    d0LumVar = myStore.getValueOfVariable(d0LumRef);
    int nSets = b0LumVar.numSets();
    int iSSel = -1;
    int lastSel = -1;
    // Searches from set 1 upward for the first set whose CDF luminosity exceeds 0.5; set 0 is
    // never chosen. That set, iSSel, becomes the "initial" snapshot used for B0Lum, D0Lum,
    // intensities and bunch lengths.
    for (int iS = 1; iS < nSets; iS++) {
      if (b0LumVar.getOneValueArrayInSet(iS, 0) > 0.5) {
        iSSel = iS;
        break;
      }
    }
    if (iSSel == -1) {
      return;
    }
    // Scans backward for the latest set in which both CDF and D0 exceed 0.5; it supplies the
    // "Last" intensities and bunch lengths and the values returned by getLastCDFLum and
    // getLastD0Lum.
    for (int iS = nSets - 1; iS > 0; iS--) {
      if (b0LumVar.getOneValueArrayInSet(iS, 0) > 0.5 && d0LumVar.getOneValueArrayInSet(iS, 0) > 0.5) {
        // last set with luminosity at both experiments
        lastSel = iS;
        lastHEPSet = iS;
        lumCDFLast = b0LumVar.getOneValueArrayInSet(iS, 0);
        lumD0Last = d0LumVar.getOneValueArrayInSet(iS, 0);
        break;
      }
    }

    B0Lum = new double[numBunch];
    D0Lum = new double[numBunch];
    // Element 0 of each set is skipped: the selection above tests it as a total, and bunches 0..35
    // come from elements 1..36.
    for (int jb = 0; jb < numBunch; jb++) {
      B0Lum[jb] = b0LumVar.getOneValueArrayInSet(iSSel, jb + 1);
      D0Lum[jb] = d0LumVar.getOneValueArrayInSet(iSSel, jb + 1);
    }
    Variable protNgRef = new Variable(hepCase, "C:FBIPNG"); // Tevatron proton g intensities
    Variable protWgRef = new Variable(hepCase, "C:FBIPWG"); // Tevatron proton w intensities
    Variable pbarAngRef = new Variable(hepCase, "C:FBIANG"); // Tevatron pbar g  intensities
    Variable protonIntensities = myStore.getValueOfVariable(protNgRef);
    // The result of this read is not stored anywhere.
    myStore.getValueOfVariable(protWgRef);
    Variable pbarIntensities = myStore.getValueOfVariable(pbarAngRef);

    // Proton and Pbar intensities
    NProtons = new double[numBunch];
    NPbars = new double[numBunch];
    NProtonsLast = new double[numBunch];
    NPbarsLast = new double[numBunch];
    NProtInjected = new double[numBunch];
    NPbarInjected = new double[numBunch];
    lifeProtHEP = new SimpleLifeTime[numBunch];
    lifePbarHEP = new SimpleLifeTime[numBunch];

    Case ccProtInject = new Case("ColliderShot", "Inject Protons");
    Case ccPbarInject = new Case("ColliderShot", "Inject Pbars");
    Variable protInjectRef = new Variable(ccProtInject, "C:FBIPNG");
    Variable pbarInjectRef = new Variable(ccPbarInject, "C:FBIANG");
    Variable FBIProtInject = myStore.getValueOfVariable(protInjectRef);
    Variable FBIPbarInject = myStore.getValueOfVariable(pbarInjectRef);
    // get proton, pbar lifetime
    int numEarly = 15;
    // The lifetime fit uses at most 15 early sets, numbered from 1, so a variable with only k sets
    // gives k-1 points; with 16 or more sets exactly sets 1..15 are used.
    if (numEarly > protonIntensities.numSets() - 1) {
      numEarly = protonIntensities.numSets() - 1;
    }
    double[] timesEarly = new double[numEarly];
    double[] protEarly = new double[numEarly];
    double[] pbarEarly = new double[numEarly];
    long firstDate = protonIntensities.getDateInASet(1);

    TeVBunchIntensities tevIntPbars = null;
    TeVBunchIntensities tevIntProtons = null;
    TeVBunchIntensities tevIntPbarsLast = null;
    TeVBunchIntensities tevIntProtonsLast = null;
    TeVBunchIntensities tevIntPbarsInj = null;
    TeVBunchIntensities tevIntProtonInj = null;
    // When useSBDCorrected is set, intensities come from TeVBunchIntensities for the initial and
    // last sets and for fixed injection sets. Otherwise the raw array values are multiplied by
    // 1e9, and stores below 1615 are halved.
    if (useSBDCorrected) {
      tevIntPbars = new TeVBunchIntensities(false, theStore, 14, iSSel);
      tevIntProtons = new TeVBunchIntensities(true, theStore, 14, iSSel);
      tevIntPbarsLast = new TeVBunchIntensities(false, theStore, 14, lastSel);
      tevIntProtonsLast = new TeVBunchIntensities(true, theStore, 14, lastSel);
      tevIntPbarsInj = new TeVBunchIntensities(false, theStore, 6, 9);
      tevIntProtonInj = new TeVBunchIntensities(true,theStore,4,36);
    }

    for (int jb = 0; jb < numBunch; jb++) {
      if (!useSBDCorrected) {
        NProtons[jb] = protonIntensities.getOneValueArrayInSet(iSSel, jb + 1) * 1e9;
        NProtonsLast[jb] = protonIntensities.getOneValueArrayInSet(lastSel, jb + 1) * 1e9;
      } else {
        NProtons[jb] = tevIntProtons.intensity(jb) * 1e9;
        NProtonsLast[jb] = tevIntProtonsLast.intensity(jb) * 1e9;
      }
      // Integer.parseInt throws NumberFormatException if the store name is not numeric.
      if (!useSBDCorrected && Integer.parseInt(theStore) < 1615) {
        // stores before 1615 are halved
        NProtons[jb] /= 2.;
        NProtonsLast[jb] /= 2.;
      }

      if (!useSBDCorrected) {
        NPbars[jb] = pbarIntensities.getOneValueArrayInSet(iSSel, jb + 1) * 1e9;
        NPbarsLast[jb] = pbarIntensities.getOneValueArrayInSet(lastSel, jb + 1) * 1e9;
      } else {
        NPbars[jb] = tevIntPbars.intensity(jb) * 1e9;
        NPbarsLast[jb] = tevIntPbarsLast.intensity(jb) * 1e9;
      }
      // Injection data
      if (!useSBDCorrected) {
        // Injected intensities are not multiplied by 1e9 here, unlike NProtons and NPbars, so they
        // stay in the units of their source.
        NProtInjected[jb] = FBIProtInject.getOneValueArrayInSet(36, jb + 1);
      } else {
        NProtInjected[jb] = tevIntProtonInj.intensity(jb);
      }
      if (!useSBDCorrected && Integer.parseInt(theStore) < 1615) {
        // stores before 1615 are halved
        NProtInjected[jb] /= 2.;
      }
      if (!useSBDCorrected) {
        NPbarInjected[jb] = FBIPbarInject.getOneValueArrayInSet(9, jb + 1);
      } else {
        NPbarInjected[jb] = tevIntPbarsInj.intensity(jb);
      }

      // Times are taken from the proton variable and filled only while jb is 0, because every
      // bunch shares the same set dates. The same timesEarly array is then reused for every
      // bunch's fit.
      for (int isE = 1; isE < numEarly + 1; isE++) {
        if (jb == 0) {
          timesEarly[isE - 1] = (protonIntensities.getDateInASet(isE) - firstDate) / 3600000.; // hours from start
        }
        protEarly[isE - 1] = protonIntensities.getOneValueArrayInSet(isE, jb + 1);
        pbarEarly[isE - 1] = pbarIntensities.getOneValueArrayInSet(isE, jb + 1);
      }
      // protEarly and pbarEarly are overwritten for every bunch after these constructor calls, so
      // each SimpleLifeTime must finish its use of the arrays inside its constructor.
      lifeProtHEP[jb] = new SimpleLifeTime(protEarly, timesEarly, 0.02);
      lifePbarHEP[jb] = new SimpleLifeTime(pbarEarly, timesEarly, 0.02);
    }
    // bunch length
    bunchLengthProtons = new double[numBunch];
    bunchLengthProtonsLast = new double[numBunch];
    Variable bunchLengthRef;
    // Stores numbered above 2149 read bunch length from T:SBDPWS, older ones from T:SBDPSS; for
    // example store 3148 uses T:SBDPWS.
    if (Integer.parseInt(theStore) > 2149) {
      bunchLengthRef = new Variable(hepCase, "T:SBDPWS");
    } else {
      bunchLengthRef = new Variable(hepCase, "T:SBDPSS");
    }
    Variable bunchLengthVar = myStore.getValueOfVariable(bunchLengthRef);
    for (int jb = 0; jb < numBunch; jb++) {
      // A per-element error or an out-of-range value both mark the bunch with -1, which makes
      // getComputedLumCDF and getComputedLumD0 (or their Last forms) return NaN for that bunch.
      if (bunchLengthVar.getError(iSSel, jb + 1) == null) {
        bunchLengthProtons[jb] = bunchLengthVar.getOneValueArrayInSet(iSSel, jb + 1);
        if (bunchLengthProtons[jb] < minValidBunchLength || bunchLengthProtons[jb] > maxValidBunchLength) {
          bunchLengthProtons[jb] = -1.;
        }
      } else {
        bunchLengthProtons[jb] = -1.;
      }
      if (bunchLengthVar.getError(lastSel, jb + 1) == null) {
        bunchLengthProtonsLast[jb] = bunchLengthVar.getOneValueArrayInSet(lastSel, jb + 1);
        if (bunchLengthProtonsLast[jb] < minValidBunchLength || bunchLengthProtonsLast[jb] > maxValidBunchLength) {
          bunchLengthProtonsLast[jb] = -1.;
        }
      } else {
        bunchLengthProtonsLast[jb] = -1.;
      }
    }


  }

  public double getLastCDFLum() {
    return lumCDFLast;
  }

  public double getLastD0Lum() {
    return lumD0Last;
  }

  /**
   * The true flag selects the CDF form of AccelerationState.hourGlassFact; the D0 variants pass
   * false. An invalid bunch length is passed through as -1.
   */
  public double hourGlassFact(int jb) {
    return AccelerationState.hourGlassFact(bunchLengthProtons[jb], true);
  }

  public double hourGlassFactLast(int jb) {
    return AccelerationState.hourGlassFact(bunchLengthProtonsLast[jb], true);
  }

  public double hourGlassFactD0(int jb) {
    return AccelerationState.hourGlassFact(bunchLengthProtons[jb], false);
  }

  public double hourGlassFactLastD0(int jb) {
    return AccelerationState.hourGlassFact(bunchLengthProtonsLast[jb], false);
  }

  public double getMeasuredLumCDFInit(int jb) {
    return B0Lum[jb];
  }

  public double getMeasuredLumD0Init(int jb) {
    return D0Lum[jb];
  }

  /**
   * Returns NaN when the vertical emittances are missing, fall outside [5, 75], or the bunch
   * length is invalid. Any exception is printed and also turned into NaN. Otherwise it returns
   * f0·H·Np·Na·1e-30 / (2π·sqrt((σpx²+σax²)(σpy²+σay²))), with each σ² from getSigmaSqIP using the
   * CDF beta star.
   */
  public double getComputedLumCDF(int jb) {
    try {
      if (emProtVert == null) {
        return Double.NaN;
      }
      int ns = emProtVert.getNumberOfCorrectedDataSets();
      if (ns < 1) {
        return Double.NaN;
      }
      // Reads the corrected data set at position ns, the count reported just above.
      double ePV = emProtVert.getCorrectedData()[ns].getBunchEmittanceValue(jb);
      if (ePV < 5. || ePV > 75.) {
        return Double.NaN;
      }
      // The pbar partner at CDF is the proton bunch index plus 24, wrapped modulo 36; for example,
      // proton bunch 15 gives 39, which wraps to pbar 3.
      int ia = jb + 24; // CDF
      if (ia > numBunch - 1) {
        ia -= numBunch;
      }
      double eAV = emPbarVert.getCorrectedData()[ns].getBunchEmittanceValue(ia);
      if (eAV < 5. || eAV > 75.) {
        return Double.NaN;
      }
      if (bunchLengthProtons[jb] < 0.) {
        return Double.NaN;
      }
      double lum = f0 * hourGlassFact(jb) * IntensSqAtB0(jb) * 1.e-30 / twoPi;
      // compute sigmas
      double ePH = emProtHor.getCorrectedData()[ns].getBunchEmittanceValue(jb);
      double sigmaPx = getSigmaSqIP(ePH, Constants.getDefaultBetaStar(true));

      double eAH = emPbarHor.getCorrectedData()[ns].getBunchEmittanceValue(ia);
      double sigmaAx = getSigmaSqIP(eAH, Constants.getDefaultBetaStar(true));

      double sigmaPy = getSigmaSqIP(ePV, Constants.getDefaultBetaStar(true));
      double sigmaAy = getSigmaSqIP(eAV, Constants.getDefaultBetaStar(true));
      lum /= Math.sqrt((sigmaPx + sigmaAx) * (sigmaPy + sigmaAy));
      return lum;
    } catch ( Exception exc ) {
      exc.printStackTrace();
      return Double.NaN;
    }
  }

  /**
   * Same formula as getComputedLumCDF, but it uses the Pause HEP emittances and the last-set
   * intensities and bunch lengths. It has no catch, so exceptions reach the caller. The pbar
   * partner here comes from getPBarBunchNumber rather than the +24 shift.
   */
  public double getComputedLumCDFLast(int jb) {
    if (emProtVertLast == null) {
      return Double.NaN;
    }
    int ns = emProtVertLast.getNumberOfCorrectedDataSets();
    if (ns < 1) {
      return Double.NaN;
    }
    double ePV = emProtVertLast.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    if (ePV < 5. || ePV > 75.) {
      return Double.NaN;
    }
    // getPBarBunchNumber works with 1-based bunch numbers, hence the +1 going in and the -1 coming
    // out.
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(true, jb + 1) - 1;
    double eAV = emPbarVertLast.getCorrectedData()[ns].getBunchEmittanceValue(ia);
    if (eAV < 5. || eAV > 75.) {
      return Double.NaN;
    }
    if (bunchLengthProtonsLast[jb] < 0.) {
      return Double.NaN;
    }
    double lum = f0 * hourGlassFactLast(jb) * IntensSqAtB0Last(jb) * 1.e-30 / twoPi;
    // compute sigmas
    // proton
    double ePH = emProtHorLast.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    double sigmaPx = getSigmaSqIP(ePH, Constants.getDefaultBetaStar(true));
    // pbar
    double eAH = emPbarHorLast.getCorrectedData()[ns].getBunchEmittanceValue(ia);
    double sigmaAx = getSigmaSqIP(eAH, Constants.getDefaultBetaStar(true));
    // proton vert.
    double sigmaPy = getSigmaSqIP(ePV, Constants.getDefaultBetaStar(true));
    // pbar vert.
    double sigmaAy = getSigmaSqIP(eAV, Constants.getDefaultBetaStar(true));
    lum /= Math.sqrt((sigmaPx + sigmaAx) * (sigmaPy + sigmaAy));
    return lum;
  }

  /**
   * D0 counterpart of getComputedLumCDF: the pbar partner comes from getPBarBunchNumber with
   * false, and both the hourglass factor and beta star use the D0 (false) variants.
   */
  public double getComputedLumD0(int jb) {
    try {
      if (emProtVert == null) {
        return Double.NaN;
      }
      int ns = emProtVert.getNumberOfCorrectedDataSets();
      if (ns < 1) {
        return Double.NaN;
      }
      double ePV = emProtVert.getCorrectedData()[ns].getBunchEmittanceValue(jb);
      if (ePV < 5. || ePV > 75.) {
        return Double.NaN;
      }
      int ia = OSDAVariable36BunchData.getPBarBunchNumber(false, jb + 1) - 1;
      double eAV = emPbarVert.getCorrectedData()[ns].getBunchEmittanceValue(ia);
      if (eAV < 5. || eAV > 75.) {
        return Double.NaN;
      }
      if (bunchLengthProtons[jb] < 0.) {
        return Double.NaN;
      }
      double lum = f0 * hourGlassFactD0(jb) * IntensSqAtD0(jb) * 1.e-30 / twoPi;
      // compute sigmas
      double ePH = emProtHor.getCorrectedData()[ns].getBunchEmittanceValue(jb);
      double sigmaPx = getSigmaSqIP(ePH, Constants.getDefaultBetaStar(false));
      double sigmaPy = getSigmaSqIP(ePV, Constants.getDefaultBetaStar(false));
      double eAH = emPbarHor.getCorrectedData()[ns].getBunchEmittanceValue(ia);
      double sigmaAx = getSigmaSqIP(eAH, Constants.getDefaultBetaStar(false));
      double sigmaAy = getSigmaSqIP(eAV, Constants.getDefaultBetaStar(false));
      lum /= Math.sqrt((sigmaPx + sigmaAx) * (sigmaPy + sigmaAy));
      return lum;
    } catch ( Exception exp ) {
      exp.printStackTrace();
      return Double.NaN;
    }
  }

  /**
   * D0 counterpart of getComputedLumCDFLast, built from Pause HEP emittances, last-set intensities
   * and last bunch lengths; exceptions are not caught.
   */
  public double getComputedLumD0Last(int jb) {
    if (emProtVertLast == null) {
      return Double.NaN;
    }
    int ns = emProtVertLast.getNumberOfCorrectedDataSets();
    if (ns < 1) {
      return Double.NaN;
    }
    double ePV = emProtVertLast.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    if (ePV < 5. || ePV > 75.) {
      return Double.NaN;
    }
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(false, jb + 1) - 1;
    double eAV = emPbarVertLast.getCorrectedData()[ns].getBunchEmittanceValue(ia);
    if (eAV < 5. || eAV > 75.) {
      return Double.NaN;
    }
    if (bunchLengthProtonsLast[jb] < 0.) {
      return Double.NaN;
    }
    double lum = f0 * hourGlassFactLastD0(jb) * IntensSqAtD0Last(jb) * 1.e-30 / twoPi;
    // compute sigmas
    // proton
    double ePH = emProtHorLast.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    double sigmaPx = getSigmaSqIP(ePH, Constants.getDefaultBetaStar(false));
    // pbar
    double eAH = emPbarHorLast.getCorrectedData()[ns].getBunchEmittanceValue(ia);
    double sigmaAx = getSigmaSqIP(eAH, Constants.getDefaultBetaStar(false));
    // proton vert.
    double sigmaPy = getSigmaSqIP(ePV, Constants.getDefaultBetaStar(false));
    // pbar vert.
    double sigmaAy = getSigmaSqIP(eAV, Constants.getDefaultBetaStar(false));
    lum /= Math.sqrt((sigmaPx + sigmaAx) * (sigmaPy + sigmaAy));
    return lum;
  }

  // pbar / proton emittance ratio from measured vs. computed CDF luminosity
  private  double getAlphaEmittPbar(int jb) {
    int ns = emProtVert.getNumberOfCorrectedDataSets();
    if (ns < 1) {
      return 0.;
    }
    double ePV = emProtVert.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    if (ePV < 5. || ePV > 75.) {
      return -1.;
    }
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(true, jb + 1) - 1;
    double eAV = emPbarVert.getCorrectedData()[ns].getBunchEmittanceValue(ia);
    if (eAV < 5. || eAV > 75.) {
      return -1.;
    }
    if (bunchLengthProtons[jb] < 0.) {
      return -1.;
    }
    double lumM = B0Lum[jb];
    // This calls getComputedLumCDF, which uses the +24 partner, while eAV above uses
    // getPBarBunchNumber(true, ...).
    double lumT = getComputedLumCDF(jb);
    double sigmaP = getSigmaSqIP(ePV, Constants.getDefaultBetaStar(true));
    double sigmaA = getSigmaSqIP(eAV, Constants.getDefaultBetaStar(true));
    double alpha = ((1 + sigmaA / sigmaP) * (lumT / lumM) - 1) * sigmaP / sigmaA;
    return alpha;
  }

  /**
   * Inverts the luminosity formula with one emittance ε shared by all four planes. All σ² are
   * equal, so the denominator is 2σ² = 2·ε·1e-4·β/(6·γ), with γ = Energy/0.938. Solving L =
   * f0·H·NpNa·1e-30/(2π·2σ²) for ε gives 1e4·3·γ·f0·H·NpNa·1e-30/(2π·L·β), which is what the next
   * three lines compute. No range checks are done, so a zero B0Lum gives an infinite or NaN
   * result.
   */
  public double getEmittEffective(int jb) {
    double lc = 3. * f0 * hourGlassFact(jb) * IntensSqAtB0(jb) * 1.e-30 / twoPi;
    lc *= (Energy / 0.938);
    // effective
    double epsilEff = 10000. * lc / (B0Lum[jb] * betaSt);
    return epsilEff;
  }

  /**
   * Product of the proton bunch intensity and its CDF pbar partner's intensity, found through
   * getPBarBunchNumber(true, ...); both arrays already include the 1e9 factor.
   */
  private double IntensSqAtB0(int protonBunch) {
    int ip = protonBunch;
    double pr = NProtons[ip];
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(true, protonBunch + 1) - 1;
    double pbr = NPbars[ia];
    return pr * pbr;
  }

  /**
   * Same product, but with the D0 partner (getPBarBunchNumber with false).
   */
  private double IntensSqAtD0(int protonBunch) {
    int ip = protonBunch;
    double pr = NProtons[ip];
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(false, protonBunch + 1) - 1;
    double pbr = NPbars[ia];
    return pr * pbr;
  }

  /**
   * Last-set version of IntensSqAtB0, read from NProtonsLast and NPbarsLast.
   */
  private double IntensSqAtB0Last(int protonBunch) {
    int ip = protonBunch;
    double pr = NProtonsLast[ip];
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(true, protonBunch + 1) - 1;
    double pbr = NPbarsLast[ia];
    return pr * pbr;
  }

  /**
   * Last-set version of IntensSqAtD0.
   */
  private double IntensSqAtD0Last(int protonBunch) {
    int ip = protonBunch;
    double pr = NProtonsLast[ip];
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(false, protonBunch + 1) - 1;
    double pbr = NPbarsLast[ia];
    return pr * pbr;
  }

    /**
     * These four accessors return the last corrected Remove Halo emittance for the given bunch
     * without range checks or null handling.
     */
    public double horizontalProtonEmittance(int jb) {
        int ns = emProtHor.getNumberOfCorrectedDataSets();
        return emProtHor.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    }

    public double verticalProtonEmittance(int jb) {
        int ns = emProtVert.getNumberOfCorrectedDataSets();
        return emProtVert.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    }

    public double horizontalPbarEmittance(int jb) {
        int ns = emPbarHor.getNumberOfCorrectedDataSets();
        return emPbarHor.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    }

    public double verticalPbarEmittance(int jb) {
        int ns = emPbarVert.getNumberOfCorrectedDataSets();
        return emPbarVert.getCorrectedData()[ns].getBunchEmittanceValue(jb);
    }

  /**
   * Returns NaN before the lifetime arrays exist (the constructor returned early) or when the
   * bunch has no fit; otherwise it returns the fitted lambda.
   */
  public double getPbarLife(int jb) {
    if (lifePbarHEP == null) {
      return Double.NaN;
    }
    if (lifePbarHEP[jb] == null) {
      return Double.NaN;
    }
    return lifePbarHEP[jb].getLambda();
  }

  public double getProtonLife(int jb) {
    if (lifeProtHEP == null) {
      return Double.NaN;
    }
    if (lifeProtHEP[jb] == null) {
      return Double.NaN;
    }
    return lifeProtHEP[jb].getLambda();
  }

  /**
   * Pbar lifetime implied by collisions alone: the fitted starting intensity, times 1e9, divided
   * by the hourly burn at both experiments. Pbar bunch jb meets proton bunch jb−24 at CDF and
   * jb−12 at D0, wrapped into 0..35. For example, pbar 5 takes B0Lum[17] and D0Lum[29].
   */
  public double getPbarLifeFromBurnRate(int jb) {
    double n0 = lifePbarHEP[jb].getInt0();
    int iProtonCDF = jb - 24;
    if (iProtonCDF < 0) {
      iProtonCDF += 36;
    }
    // The 70000 factor plays the role of a cross section, and the 3600 scales the luminosity rate
    // to per hour.
    double rateCDF = 70000. * B0Lum[iProtonCDF] * 3600.;
    int iProtonD0 = jb - 12;
    if (iProtonD0 < 0) {
      iProtonD0 += 36;
    }
    double rateD0 = 70000. * D0Lum[iProtonD0] * 3600.;
    return 1.e9 * n0 / (rateCDF + rateD0);
  }

  /**
   * Proton version: a proton bunch's own index is used directly for both B0Lum and D0Lum.
   */
  public double getProtonLifeFromBurnRate(int jb) {
    double n0 = lifeProtHEP[jb].getInt0();
    double rateCDF = 70000. * B0Lum[jb] * 3600.;
    double rateD0 = 70000. * D0Lum[jb] * 3600.;
    return 1.e9 * n0 / (rateCDF + rateD0);
  }

  public double getProtonIntensityRM(int jb) {
    return NProtons[jb] / 1.e9; // in units 1.e9
  }

  public double getPbarIntensityRM(int jb) {
    return NPbars[jb] / 1.e9; // in units 1.e9
  }

  /**
   * Squared transverse beam size at the interaction point: emittance × 1e-4 × beta star / (6 ×
   * Energy/0.938). It is linear in both emittance and beta star, so doubling the emittance doubles
   * σ².
   */
  private double getSigmaSqIP(double epsil, double betaStar) {
    return epsil * .0001 * betaStar / (6. * (Energy / 0.938));
  }


  /**
   * Does nothing when the constructor found no luminosity set. Otherwise it fills the predicted
   * arrays, builds a header and one tab-separated row per bunch, and writes the text through
   * utilTmp. The pbar columns use the +24 partner index ia.
   */
  public void outRes2() {
    if (B0Lum == null) {
      return;
    }
    // predicted luminosities per bunch
    B0LumTheory = new double[numBunch];
    D0LumTheory = new double[numBunch];
    for (int jb = 0; jb < numBunch; jb++) {
      B0LumTheory[jb] = getComputedLumCDF(jb);
      D0LumTheory[jb] = getComputedLumD0(jb);
    }
    String text;
    text = "Bunch ";
    text += "\t ProtAver \t ProtInjAver ";
    text += "\t EpsilPV  \t EpsilPH \t EpsilAV \t EpsilAH  ";
    text += "\t SigmaPV  \t SigmaPH \t SigmaAV \t SigmaAH  ";
    text += "\t Na \t Np \t bunchLength \t hourGlassFact";
    text += "\t LumCDF \t LumPredCDF \t LumD0 \t LumPredD0 \t RPredoExp \t alphaPbEmit \t EpsillEff";
    text += "\t NPrInj \t NPaInj";
    text += "\t pbLife \t spblife \t pbDisap \t pbLoss";
    text += "\t prLife \t sprlife \t prDisap \t prLoss \t interRate";
    text += "\t ProtonLifeBurnRate \t ProtonLifeBurnRate";
    text += " \t BunchFl ";
    text += " \t Store \n";
    NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(3);
    NumberFormat nf5 = NumberFormat.getNumberInstance();
    nf5.setMaximumFractionDigits(5);
    double LumT = 0.;
    double NPrInjT = 0.;
    double NPaInjT = 0.;

    for (int jb = 0; jb < numBunch; jb++) {
      // Also computes total recorded CDF luminosity and total injected intensities; only the
      // averages below are written out.
      LumT += B0Lum[jb];
      NPrInjT += NProtInjected[jb];
      NPaInjT += NPbarInjected[jb];
    }

    double AverProt = 0.;
    for (int jb = 0; jb < numBunch; jb++) {
      AverProt += NProtons[jb] / 1.e9;
    }
    AverProt /= (double) numBunch;
    double AverProtInj = 0.;
    for (int jb = 0; jb < numBunch; jb++) {
      AverProtInj += NProtInjected[jb];
    }
    AverProtInj /= (double) numBunch;
    // The data-set count is read once from the horizontal proton emittance and then used to index
    // all four emittance objects for every bunch.
    int ns = emProtHor.getNumberOfCorrectedDataSets();
    for (int jb = 0; jb < numBunch; jb++) {
      // Only negative predictions are skipped; a NaN prediction is not < 0, so bunches with
      // invalid data still get a row.
      if (B0LumTheory[jb] < 0) {
        continue;// not used bunches out of the table
      }
      text += " " + jb;

      text += "\t " + nf.format(AverProt);
      text += "\t " + nf.format(AverProtInj);

      int ia = jb + 24;
      if (ia > numBunch - 1) {
        ia -= numBunch;
      }
      double ePV = emProtVert.getCorrectedData()[ns].getBunchEmittanceValue(jb);
      double eAV = emPbarVert.getCorrectedData()[ns].getBunchEmittanceValue(ia);
      double ePH = emProtHor.getCorrectedData()[ns].getBunchEmittanceValue(jb);
      double eAH = emPbarHor.getCorrectedData()[ns].getBunchEmittanceValue(ia);
      text += "\t" + nf.format(ePV);
      text += "\t" + nf.format(ePH);
      text += "\t" + nf.format(eAV);
      text += "\t" + nf.format(eAH);
      // Beam sizes are printed as 10000 × sqrt(σ²), using the CDF beta star for all four planes.
      text += "\t" + nf.format(10000. * Math.sqrt(getSigmaSqIP(ePV, Constants.getDefaultBetaStar(true))));
      text += "\t" + nf.format(10000. * Math.sqrt(getSigmaSqIP(ePH, Constants.getDefaultBetaStar(true))));
      text += "\t" + nf.format(10000. * Math.sqrt(getSigmaSqIP(eAV, Constants.getDefaultBetaStar(true))));
      text += "\t" + nf.format(10000. * Math.sqrt(getSigmaSqIP(eAH, Constants.getDefaultBetaStar(true))));

      double nppa = NPbars[ia] / 1.e9;
      double nppr = NProtons[jb] / 1.e9;
      text += "\t" + nf.format(nppa);
      text += "\t" + nf.format(nppr);
      text += "\t" + nf.format(bunchLengthProtons[jb]);
      text += "\t" + nf.format(bunchLengthProtonsLast[jb]);
      text += "\t" + nf.format(hourGlassFact(jb));
      text += "\t" + nf.format(hourGlassFactLast(jb));
      text += "\t" + nf.format(B0Lum[jb]);
      text += "\t" + nf.format(B0LumTheory[jb]);
      text += "\t" + nf.format(D0Lum[jb]);
      text += "\t" + nf.format(D0LumTheory[jb]);
      text += "\t" + nf.format(B0LumTheory[jb] / B0Lum[jb]);
      text += "\t" + nf.format(getAlphaEmittPbar(jb));
      text += "\t" + nf.format(getEmittEffective(jb));
      text += "\t" + nf.format(NProtInjected[jb]);
      text += "\t" + nf.format(NPbarInjected[ia]);
      // The lifetime fit of the partner pbar bunch ia is used. A chi-square above 5000 replaces
      // the lifetime columns with blank tab cells, and the proton lifetime columns are skipped
      // too.
      double chisq = lifePbarHEP[ia].getChiSq();
      double pblife = lifePbarHEP[ia].getLambda();
      if (chisq > 5000.) {
        text += "\t\t\t\t\t\t\t\t\t";
      } else {
        // Lifetimes above 1000 are printed as 999 and sigmas above 999 are capped at 999, which
        // keeps huge or unbounded fits from swamping the table.
        if (pblife > 1000.) {
          pblife = 999.;
        }
        text += "\t " + nf.format(pblife);
        double sigl = lifePbarHEP[ia].getSigLambda();
        if (sigl > 999.) {
          sigl = 999.;
        }
        text += "\t " + nf.format(sigl);
        // Disappearance rate per hour is intensity divided by lifetime; for example, 50 (×1e9) at
        // a 25-hour lifetime is 2 per hour, and the loss columns then subtract interRate from it.
        double pbDis = nppa / pblife;
        text += "\t " + nf.format(pbDis);  //per hour
        // Interaction rate per hour scaled from the recorded CDF luminosity; the division by 3.6
        // in the columns that use it is applied to each printed rate.
        double interRate = 252000. * B0Lum[jb] * 1000. * 2. * 1.e-9; //per hour
        text += "\t " + nf5.format((pbDis - interRate) / 3.6);
        double prlife = lifeProtHEP[jb].getLambda();
        if (prlife > 1000.) {
          prlife = 999.;
        }
        text += "\t " + nf.format(prlife);
        sigl = lifeProtHEP[jb].getSigLambda();
        if (sigl > 999.) {
          sigl = 999.;
        }
        text += "\t " + nf.format(sigl);
        double prDis = nppr / prlife;
        text += "\t " + nf5.format(prDis / 3.6);
        text += "\t " + nf5.format((prDis - interRate) / 3.6);
        text += "\t " + nf5.format(interRate / 3.6);
        text += "\t " + nf5.format(getProtonLifeFromBurnRate(jb));
        // Passes the pbar partner index ia, so the burn-rate lookup maps it back through the -24
        // and -12 shifts.
        text += "\t " + nf5.format(getPbarLifeFromBurnRate(ia));
      }

      // Bunch flag: 1 for bunches 0, 12 and 24, 3 for bunches 11, 23 and 35, and 2 for every other
      // bunch.
      if (jb == 0 || jb == 12 || jb == 24) {
        text += "\t 1."; // bunch flag

      } else if (jb == 11 || jb == 23 || jb == 35) {
        text += "\t 3.";
      } else {
        text += "\t 2.";
      }

      text += "\t " + theStore;

      text += "\n";
    }

    String dirPath = "TeVLuminosityCmp1_test_";
    String fileOO = "Lv2c" + theStore + ".txt";
    // The output name is Lv3e<store>.txt when SBD-corrected intensities were used and
    // Lv2c<store>.txt otherwise, for example Lv3e3148.txt.
    if (useSBDCorrected) {
      fileOO = "Lv3e" + theStore + ".txt";
    }
    utilTmp.spitItOut(dirPath, fileOO, text);

  }

  protected static void printIt(String out) {
    System.out.println("From TeVLuminosityCmp1 : " + out);
  }

  /**
   * With exactly one argument it analyses that store number. With any other argument count it
   * loops over the fixed store list, building each analysis and writing its table. A constructor
   * exception for one store ends the loop.
   */
  public static void main(String[] args) {
    Utilities.setInsideFireWall(true);
    if (args.length == 1) {
      System.out.println(" TeVLuminosityCmp1 Analysis of store " + args[0]);
      TeVLuminosityCmp1 l1 = new TeVLuminosityCmp1(args[0]);
      l1.outRes2();
    } else {
      int[] iGoodStores = { 3148 };


      int nStB = iGoodStores.length;
      for (int ist = 0; ist < iGoodStores.length; ist++) {
        String goodStore = new Integer(iGoodStores[ist]).toString();
        System.out.println(" TeVLuminosityCmp1 Analysis of store " + goodStore);
        TeVLuminosityCmp1 l1 = new TeVLuminosityCmp1(goodStore);
        l1.outRes2();
      }
    }
  }
}
