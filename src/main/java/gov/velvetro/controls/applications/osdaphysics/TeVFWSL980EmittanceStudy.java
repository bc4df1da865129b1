/*
 * Computes and tabulates collider emittance study data, store by store, from flying-wire and SBD
 * front-end variables. For each store and each of two cases, "Initiate Collisions" and "Remove
 * Halo", main builds four study instances: proton or antiproton, crossed with emittance type 1025
 * or 1026. Each instance runs defineAndRegisterVariables, then
 * fetchFrontEndDataForCorrectedEmittance, then fetchAndProcessVariables, then
 * generateCorrectedData. The static generate methods then turn the fetched per-set arrays into
 * derived EmittanceData arrays. Every array is indexed by set number from 1, with slot 0 left as
 * an empty placeholder, so the table loops can use one set index for raw, corrected and derived
 * data alike.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.Vector;

/**
 *  A class to study 980 vertical and horizontal emittance data with
 *  flying wire.
 **/
public class TeVFWSL980EmittanceStudy extends TeVEmittance
{
  /**
   * Passed as the detector to every instance that main creates, for type 1026 as well as type
   * 1025.
   */
  private final static int HORIZONTAL_FLYING_WIRE_DETECTOR=20002;

  /**
   * Prefix that printIt puts on every console message.
   */
  private final static String ourName="TeVFWSL980EmittanceStudy";

  /**
   * Passes all arguments straight to TeVEmittance, which keeps the store, state, detector and
   * emittance type used by the inherited fetch and correction methods.
   */
  public TeVFWSL980EmittanceStudy(Store aStore, AccelerationState aState,
                                  int aDetector, int anEmittanceType)
  {
     super(aStore, aState, aDetector, anEmittanceType);
  }

  /**
   * Gates the progress messages in main: messages guarded by debug>-1 print at the default of 0,
   * while those guarded by debug>0 print only if this is raised to 1 or more.
   */
  private static int debug=0;

  /**
   * Writes to standard output in the form "From TeVFWSL980EmittanceStudy: " followed by the
   * message.
   */
  protected static void printIt(String out)
  {System.out.println("From " + ourName +": " + out);}

  // emittance type 1025 is horizontal, 1026 is vertical
  public void defineAndRegisterVariables()
  {
     Vector<String> TeVVariables;
     // Initial capacity 15 with growth step 5; the proton horizontal list reaches 23 names, so the
     // vector grows while it is being filled.
     TeVVariables =  new Vector<String>(15,5);
     // Chooses the name list from the inherited isProton and theEmittanceType fields. For any type
     // other than 1025 or 1026, neither inner branch runs and only the name added after the
     // branches is registered.
     if( isProton) {
       if( theEmittanceType == 1025) {
        // The horizontal lists include the SBD bunch-length names and the sigma names that main
        // later reads through getData, so only a type 1025 instance can supply SBD data.
        TeVVariables.add("T:FWEPAM"); 
        TeVVariables.add("T:FWEPCE");
        TeVVariables.add("T:FWEPFT");
        TeVVariables.add("T:FWEPSG");
        TeVVariables.add("T:FWHPAM");
        TeVVariables.add("T:FWHPCE");
        TeVVariables.add("T:FWHPFT");
        TeVVariables.add("T:FWHPSG");
        TeVVariables.add("T:SBDPCS");
        TeVVariables.add("T:SBDPDS");
        TeVVariables.add("T:SBDPES");
        TeVVariables.add("T:SBDPIS");
        TeVVariables.add("T:SBDPPS");
        TeVVariables.add("T:SBDPSS");
        TeVVariables.add("T:SBDPWS");
        TeVVariables.add("T:SLPFH");
        TeVVariables.add("T:SLPCH");
        TeVVariables.add("T:SLPAH");
        TeVVariables.add("T:SLPSH");
        TeVVariables.add("T:SLPEX");
        TeVVariables.add("T:WEEP00");
        TeVVariables.add("T:FWFRSH");
       }
       else if(  theEmittanceType == 1026) {
        // The vertical lists register no SBD names, which is why main takes SBD data for vertical
        // SL emittances from the matching horizontal instance.
        TeVVariables.add("T:FWVPAM"); 
        TeVVariables.add("T:FWVPCE");
        TeVVariables.add("T:FWVPFT");
        TeVVariables.add("T:FWVPSG");
        TeVVariables.add("T:SLPFV");
        TeVVariables.add("T:SLPCV");
        TeVVariables.add("T:SLPAV");
        TeVVariables.add("T:SLPSV");
        TeVVariables.add("T:SLPEY");
       }
     }
     else {
       if( theEmittanceType == 1025) {
        TeVVariables.add("T:FWEAAM");
        TeVVariables.add("T:FWEACE");
        TeVVariables.add("T:FWEAFT");
        TeVVariables.add("T:FWEASG");
        TeVVariables.add("T:FWHAAM");
        TeVVariables.add("T:FWHACE");
        TeVVariables.add("T:FWHAFT");
        TeVVariables.add("T:FWHASG");
        TeVVariables.add("T:SBDACS");
        TeVVariables.add("T:SBDADS");
        TeVVariables.add("T:SBDAES");
        TeVVariables.add("T:SBDAIS");
        TeVVariables.add("T:SBDAPS");
        TeVVariables.add("T:SBDASS");
        TeVVariables.add("T:SBDAWS");
        TeVVariables.add("T:WEEA00");
        TeVVariables.add("T:SLAFH");
        TeVVariables.add("T:SLACH");
        TeVVariables.add("T:SLAAH");
        TeVVariables.add("T:SLASH");
        TeVVariables.add("T:SLAEX");
       }
       else if(  theEmittanceType == 1026) {
        TeVVariables.add("T:FWVAAM");
        TeVVariables.add("T:FWVACE");
        TeVVariables.add("T:FWVAFT");
        TeVVariables.add("T:FWVASG");
        TeVVariables.add("T:SLAFV");
        TeVVariables.add("T:SLACV");
        TeVVariables.add("T:SLAAV");
        TeVVariables.add("T:SLASV");
        TeVVariables.add("T:SLAEY");
       }
     }    
     // Added for every beam and type, so even an unmatched type registers exactly one variable.
     TeVVariables.add("T:SBDCLF");

    // Registers the list under the inherited mainVariableHash and theCase. main always calls this
    // before any fetch method on the same instance.
    registerVariables( mainVariableHash, TeVVariables, theCase);

  }
  /**
   *  Generate array of calculated dp/p data from the SBD bunch lengths.
   *  The first element is an empty EmittanceData with no values.
   */
  public static EmittanceData[] generateCalculateddpop( AccelerationState theState,
                                                 EmittanceData[] 
                                                    SBDBunchLengths)
  {
    // ns counts the input slots including the empty slot 0, so the output keeps the same length
    // and set indexing.
    int ns=Array.getLength(SBDBunchLengths);
    // Capacity ns+1 with step 1 is room enough for the ns entries actually added.
    Vector<EmittanceData> DataHolder = new Vector<EmittanceData>(ns+1, 1);
    EmittanceData dpop =new EmittanceData();
    // Slot 0 is an empty EmittanceData, keeping output index nsn aligned with input index nsn.
    DataHolder.add(dpop);
    String dpopVariableName = "T:SBDPPS_C";
    // Reads element 1, so the input needs at least two entries. The antiproton name is chosen when
    // "ASS" or "AWS" occurs after position 0: "T:SBDAWS" has "AWS" at index 5 and gives
    // "T:SBDAPS_C", while "T:SBDPWS" matches neither and keeps "T:SBDPPS_C".
    if( SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("ASS")>0
      || SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("AWS")>0) {
      dpopVariableName = "T:SBDAPS_C";
    }
    // Starts at 1 to skip the input's placeholder slot.
    for(int nsn=1; nsn<ns; nsn++) {
      dpop=new EmittanceData();
      dpop.setOSDAVariableName(dpopVariableName);
      // Set number and date come from the bunch-length entry, so each derived entry lines up with
      // its source set in the tables.
      dpop.setSetNumber( SBDBunchLengths[nsn].getSetNumber());
      dpop.setDate( SBDBunchLengths[nsn].getDate());
      // compute the values
      double[] sigTs = SBDBunchLengths[nsn].getBunchDataValues();
      // Always sized to the default bunch count, so sigTs must hold at least that many values.
      double[] dpopValues = new double[Constants.getDefaultNumBunches()];
      for(int nb=0; nb<Constants.getDefaultNumBunches(); nb++) {
        // Starts each bunch as NaN and replaces it only for a strictly positive bunch length. A
        // length of 0, a negative length or NaN stays NaN; a length of 2.0 becomes
        // theState.calculatedpop(2.0).
        dpopValues[nb] = Double.NaN;
        if(sigTs[nb] > 0.) dpopValues[nb] = theState.calculatedpop(sigTs[nb]);
      }
      dpop.setBunchDataValues(dpopValues);

      DataHolder.add(dpop);
    }

    // Converts through the inherited emittanceDataArray to give a typed EmittanceData array.
    return DataHolder.toArray(emittanceDataArray);
  }

  /**
   *  Generate array of collider horizontal emittances from E17 flying wire
   *  sigma data and SBD bunch lengths.
   * @param theState The AccelerationState instance.
   * @param sgDataE17 The E17 flying wire sigma data.
   * @param SBDBunchLengths The SBD bunch length data.
   *
   * @return Array of Collider horizontal emittance data instances.
   */
  public static EmittanceData[] generateFWE17HorizontalEmittanceData( AccelerationState theState,
                                                   EmittanceData[] sgDataE17,
                                                   EmittanceData[] 
                                                      SBDBunchLengths)
  {
   // compute the values
   int ns=Array.getLength(SBDBunchLengths);
   Vector<EmittanceData> DataHolder = new Vector<EmittanceData>(ns+1, 1);
   EmittanceData horFWE17Emittance = new EmittanceData();
   // Slot 0 is again an empty placeholder, so the result lines up with both input arrays by set
   // index.
   DataHolder.add(horFWE17Emittance);
   
   // Uses the same "ASS"/"AWS" test on element 1 of the SBD data as generateCalculateddpop,
   // picking the antiproton name on a match.
   String emVariableName = "T:WHEP17_CSBD";
   if( SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("ASS")>0
    || SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("AWS")>0) {
     emVariableName = "T:WHEA17_CSBD";
   }
    // The loop bound comes from the SBD array alone, so sgDataE17 must have at least as many
    // entries. The two arrays are read in parallel at the same index nsn.
    for(int nsn=1; nsn<ns; nsn++) {
        horFWE17Emittance =new EmittanceData();
        horFWE17Emittance.setOSDAVariableName( emVariableName);
        horFWE17Emittance.setSetNumber( SBDBunchLengths[nsn].getSetNumber());
        horFWE17Emittance.setDate( SBDBunchLengths[nsn].getDate());
        double[] sgValuesE17 =sgDataE17[nsn].getBunchDataValues();
        double[] sbdpssValues =SBDBunchLengths[nsn].getBunchDataValues();

	// The result array from computeTeVHorizontalEmittanceMDC becomes this set's bunch values
	// unchanged; false is passed as its first argument on every call.
	double[] bunchEmittanceValues = 
                    theState.computeTeVHorizontalEmittanceMDC(false, 
                                   sgValuesE17, sbdpssValues);
        horFWE17Emittance.setBunchDataValues(bunchEmittanceValues);
        DataHolder.add(horFWE17Emittance);
     }
    return DataHolder.toArray(emittanceDataArray);
  }

  /**
   * Builds per-set emittances from sigma data and SBD bunch lengths, choosing horizontal or
   * vertical computation by anEmittanceType and the output name by beam and type. Slot 0 of the
   * result is an empty placeholder, as in the other generators.
   */
  public static EmittanceData[] generateSLEmittanceData( AccelerationState theState,
                                                   int anEmittanceType,
                                                   EmittanceData[] sgDataC11,
                                                   EmittanceData[] 
                                                      SBDBunchLengths)
  {
   // compute the values
   int ns=Array.getLength(SBDBunchLengths);
   Vector<EmittanceData> DataHolder = new Vector<EmittanceData>(ns+1, 1);
   EmittanceData horSLC11Emittance = new EmittanceData();
   DataHolder.add(horSLC11Emittance);
   
   // Stays null when anEmittanceType is neither 1025 nor 1026, so every output entry then gets a
   // null variable name.
   String emVariableName=null;
   if( theState.isProton() && (anEmittanceType==1025) ) {
     emVariableName = "T:SLPEX_CSBD";
   }
   else if( !theState.isProton() && (anEmittanceType==1025) ) {
     emVariableName = "T:SLAEX_CSBD";
   }
   else if( theState.isProton() && (anEmittanceType==1026) ) {
     emVariableName = "T:SLPEY_CSBD";
   }
   else if( !theState.isProton() && (anEmittanceType==1026) ) {
     emVariableName = "T:SLAEY_CSBD";
   }
    // The loop bound comes from SBDBunchLengths, so sgDataC11 must have at least as many entries.
    for(int nsn=1; nsn<ns; nsn++) {
        horSLC11Emittance =new EmittanceData();
        horSLC11Emittance.setOSDAVariableName( emVariableName);
        // Set number and date come from the SBD entry even for type 1026, where main passes the
        // horizontal instance's SBD data.
        horSLC11Emittance.setSetNumber( SBDBunchLengths[nsn].getSetNumber());
        horSLC11Emittance.setDate( SBDBunchLengths[nsn].getDate());
        double[] sgValuesC11 =sgDataC11[nsn].getBunchDataValues();
        double[] sbdpssValues =SBDBunchLengths[nsn].getBunchDataValues();

	// Stays null for an unmatched type, so each entry then gets null bunch values.
	double[] bunchEmittanceValues = null;
     // Both 1025 branches make the same call, and so do both 1026 branches, because the beam is
     // passed as theState.isProton(). Type 1025 uses the sigma values and the SBD bunch lengths;
     // type 1026 uses the sigma values only.
     if( theState.isProton() && (anEmittanceType==1025) ) {
         bunchEmittanceValues = 
                    theState.computeTeVHorizontalEmittanceSLMDC(
                                   sgValuesC11, sbdpssValues, theState.isProton());
       }
       else if( !theState.isProton() && (anEmittanceType==1025) ) {
         bunchEmittanceValues = 
                    theState.computeTeVHorizontalEmittanceSLMDC(
                                   sgValuesC11, sbdpssValues, theState.isProton());
       }
       else if( theState.isProton() && (anEmittanceType==1026) ) {
         bunchEmittanceValues = 
           theState.computeTeVVerticalEmittanceSLMDC(sgValuesC11, theState.isProton());
       }
       else if( !theState.isProton() && (anEmittanceType==1026) ) {
         bunchEmittanceValues = 
           theState.computeTeVVerticalEmittanceSLMDC(sgValuesC11, theState.isProton());
       }
       horSLC11Emittance.setBunchDataValues(bunchEmittanceValues);
        DataHolder.add(horSLC11Emittance);
     }
    return DataHolder.toArray(emittanceDataArray);
  }

  /**
   * Runs the whole study over a fixed range of stores and writes every result to one table file.
   * Errors in one store are reported and the loop moves on to the next store.
   */
  public static void main(String[] args)
     throws IOException
  {
   // Both ends are included by the loop below.
   int firstStore = 3326;
   int lastStore  = 3553;
   if (debug>-1) printIt("Starting on        "+sdFormat.format(new Date()));
   int istore;

   ColumnWiseOSDAVariableTable  table=null;
   // Declared outside the store loop, so only the first table of the entire run is created with a
   // header.
   boolean tableHeader=true;
   boolean printSetNumber=true;
   // For 3326 and 3553 the name begins "3326_3553_", followed by the fixed suffix.
   String tableFile = Integer.toString(firstStore) + "_" 
                      + Integer.toString(lastStore) + "_" 
                      + "980emitt_study_v591117";
   Utilities.setInsideFireWall(false);
   // Each store gets a new Store and new study instances; only table, tableHeader and
   // printSetNumber carry over between stores.
   for (istore=firstStore ; istore<=lastStore; istore++) {
    Store aStore=new Store(istore);
    aStore.debug = false;
    printIt("Store:     " + aStore.getName()+"   "+sdFormat.format(new Date()));

    // One try covers all work for a store, so an exception skips the rest of that store, including
    // its tables, and the loop goes on.
    try{
      // Keys for the SBD bunch-length data, one for protons and one for antiprotons. They pass the
      // "AWS" test in the generators only in the antiproton case.
      String sbdpdt = "T:SBDPWS";
      String sbdadt = "T:SBDAWS";

      //#############################################################################
      //###################### Initiate Collisions ##################################	    
      Case ccInitiateCollisions=new Case("ColliderShot", "Initiate Collisions");
      //###################### Proton InitiateCollisions ############################
      AccelerationState icPState = new AccelerationState(ccInitiateCollisions, 
                                                                         30011, true);
      // Proton type 1025 at Initiate Collisions; this instance also supplies the proton SBD data
      // for the vertical SL calculation below.
      TeVFWSL980EmittanceStudy emProtonHorIC=
            new TeVFWSL980EmittanceStudy(aStore, icPState, 
                                            HORIZONTAL_FLYING_WIRE_DETECTOR, 1025);
      if (debug>0) printIt("After " + ccInitiateCollisions.name+ " hp instantiation "+sdFormat.format(new Date()));
      // This call order is followed for every instance: register the variables, fetch front-end
      // data, fetch and process the variables, then generate corrected data. getData and
      // getCorrectedData are read only after that.
      emProtonHorIC.defineAndRegisterVariables();
      if (debug>0) printIt("After " + ccInitiateCollisions.name+ " hp defineAndRegisterVariables "+sdFormat.format(new Date()));

      emProtonHorIC.fetchFrontEndDataForCorrectedEmittance();
      
      emProtonHorIC.fetchAndProcessVariables();
      if (debug>0) printIt("After " + ccInitiateCollisions.name+ " hp fetchAndProcessVariables "+sdFormat.format(new Date()));
      emProtonHorIC.generateCorrectedData();
      if (debug>0) printIt("After " + ccInitiateCollisions.name+ " hp generateCorrectedData "+sdFormat.format(new Date()));
      // Derived arrays keep slot 0 empty and match getData's set indexing, which the table loops
      // depend on.
      EmittanceData[] dpopPIC =     generateCalculateddpop( icPState,
                                                  emProtonHorIC.getData( sbdpdt));
      if (debug>0) printIt("After " + ccInitiateCollisions.name+ " hp generateCalculateddpop "+sdFormat.format(new Date()));
      //  Following E17 calculation uses the MDC technique.
      EmittanceData[] E17hPemIC =     generateFWE17HorizontalEmittanceData( icPState,
                                                  emProtonHorIC.getData( "T:FWEPSG"), 
                                                  emProtonHorIC.getData( sbdpdt));
      if (debug>0) printIt("After " + ccInitiateCollisions.name+ " hp generateFWE17HorizontalEmittanceData "+sdFormat.format(new Date()));
      EmittanceData[] SLhPemIC =      generateSLEmittanceData( icPState, 1025,
                                                  emProtonHorIC.getData( "T:SLPSH"), 
                                                  emProtonHorIC.getData( sbdpdt));
      if (debug>0) printIt("After " + ccInitiateCollisions.name+ " hp generateSLEmittanceData "+sdFormat.format(new Date()));
      if (debug>-1) printIt("After " + ccInitiateCollisions.name+ " hp "  +sdFormat.format(new Date()));     

      TeVFWSL980EmittanceStudy emProtonVerIC =
            new TeVFWSL980EmittanceStudy(aStore, icPState, 
                                            HORIZONTAL_FLYING_WIRE_DETECTOR, 1026);
      emProtonVerIC.defineAndRegisterVariables();
      emProtonVerIC.fetchFrontEndDataForCorrectedEmittance();
      emProtonVerIC.fetchAndProcessVariables();
      emProtonVerIC.generateCorrectedData();
      // The SBD argument comes from emProtonHorIC, since the type 1026 instance registers no SBD
      // variable.
      EmittanceData[] SLvPemIC = generateSLEmittanceData( icPState, 1026,
                                                   emProtonVerIC.getData( "T:SLPSV"), 
                                                   emProtonHorIC.getData( sbdpdt));
      if (debug>-1) printIt("After " + ccInitiateCollisions.name+ " vp "  +sdFormat.format(new Date()));     

      //###################### Antiproton InitiateCollisions ########################
      AccelerationState icAState = new AccelerationState(ccInitiateCollisions, 
                                                                         30011, false);
      TeVFWSL980EmittanceStudy emAntiprotonHorIC = 
            new TeVFWSL980EmittanceStudy(aStore, icAState, 
                                            HORIZONTAL_FLYING_WIRE_DETECTOR, 1025);
      emAntiprotonHorIC.defineAndRegisterVariables();
      emAntiprotonHorIC.fetchFrontEndDataForCorrectedEmittance();
      emAntiprotonHorIC.fetchAndProcessVariables();
      emAntiprotonHorIC.generateCorrectedData();
      EmittanceData[] dpopAIC =     generateCalculateddpop( icAState,
                                                  emAntiprotonHorIC.getData( sbdadt));
      //  Following E17 calculation uses the MDC technique.
      EmittanceData[] E17hAemIC =     generateFWE17HorizontalEmittanceData( icAState,
                                                  emAntiprotonHorIC.getData( "T:FWEASG"), 
                                                  emAntiprotonHorIC.getData( sbdadt));
      EmittanceData[] SLhAemIC =      generateSLEmittanceData( icAState, 1025,
                                                  emAntiprotonHorIC.getData( "T:SLASH"), 
                                                  emAntiprotonHorIC.getData( sbdadt));
      if (debug>-1) printIt("After " + ccInitiateCollisions.name+ " ha "  +sdFormat.format(new Date()));     
      
      TeVFWSL980EmittanceStudy emAntiprotonVerIC = 
            new TeVFWSL980EmittanceStudy(aStore, icAState, 
                                            HORIZONTAL_FLYING_WIRE_DETECTOR, 1026);
      emAntiprotonVerIC.defineAndRegisterVariables();
      emAntiprotonVerIC.fetchFrontEndDataForCorrectedEmittance();
      emAntiprotonVerIC.fetchAndProcessVariables();
      emAntiprotonVerIC.generateCorrectedData();
      // Uses emAntiprotonHorIC's SBD data, for the same reason as the proton vertical calculation.
      EmittanceData[] SLvAemIC =      generateSLEmittanceData( icAState, 1026,
                                                  emAntiprotonVerIC.getData( "T:SLASV"), 
                                                  emAntiprotonHorIC.getData( sbdadt));
      if (debug>-1) printIt("After " + ccInitiateCollisions.name+ " va "  +sdFormat.format(new Date()));     
      //##############################################################################
      //######################                Create Table ##########################
      int lastICSet=emAntiprotonHorIC.getNumberOfCorrectedDataSets();
      // Triggers when there are no corrected sets. The continue goes to the next store before any
      // table for this store is written.
      if( lastICSet < 1) {
        printIt("To few emittance "+ ccInitiateCollisions.name+" sets in store "+istore+", skicping store");
        continue;
      }
        
      //#############################################################################
      //###################### Remove Halo ##################################	    
      //###################### Calculate emittance at Remove Halo ###################
      Case ccRemoveHalo=new Case("ColliderShot", "Remove Halo");
      // Repeats the same four-instance sequence for the "Remove Halo" case, building new states
      // and instances for it.
      AccelerationState rhPState = new AccelerationState(ccRemoveHalo, 
                                                                         30011, true);
      TeVFWSL980EmittanceStudy emProtonHorRH = 
            new TeVFWSL980EmittanceStudy(aStore, rhPState, 
                                            HORIZONTAL_FLYING_WIRE_DETECTOR, 1025);
      emProtonHorRH.defineAndRegisterVariables();
      emProtonHorRH.fetchFrontEndDataForCorrectedEmittance();
      emProtonHorRH.fetchAndProcessVariables();
      emProtonHorRH.generateCorrectedData();
      EmittanceData[] dpopPRH =     generateCalculateddpop( rhPState,
                                                  emProtonHorRH.getData( sbdpdt));
      //  Following E17 calculation uses the MDC technique.
      EmittanceData[] E17hPemRH =     generateFWE17HorizontalEmittanceData( rhPState,
                                                  emProtonHorRH.getData( "T:FWEPSG"), 
                                                  emProtonHorRH.getData( sbdpdt));
      EmittanceData[] SLhPemRH =      generateSLEmittanceData( rhPState, 1025,
                                                  emProtonHorRH.getData( "T:SLPSH"), 
                                                  emProtonHorRH.getData( sbdpdt));
      if (debug>-1) printIt("After " + ccRemoveHalo.name+ " hp "  +sdFormat.format(new Date()));     

      TeVFWSL980EmittanceStudy emProtonVerRH = 
            new TeVFWSL980EmittanceStudy(aStore, rhPState, 
                                            HORIZONTAL_FLYING_WIRE_DETECTOR, 1026);
      emProtonVerRH.defineAndRegisterVariables();
      emProtonVerRH.fetchFrontEndDataForCorrectedEmittance();
      emProtonVerRH.fetchAndProcessVariables();
      emProtonVerRH.generateCorrectedData();
      EmittanceData[] SLvPemRH = generateSLEmittanceData( rhPState, 1026,
                                                  emProtonVerRH.getData( "T:SLPSV"), 
                                                  emProtonHorRH.getData( sbdpdt));
      if (debug>-1) printIt("After " + ccRemoveHalo.name+ " vp "  +sdFormat.format(new Date()));     
 
      AccelerationState rhAState = new AccelerationState(ccRemoveHalo, 
                                                                         30011, false);
      TeVFWSL980EmittanceStudy emAntiprotonHorRH = 
            new TeVFWSL980EmittanceStudy(aStore, rhAState, 
                                            HORIZONTAL_FLYING_WIRE_DETECTOR, 1025);
      emAntiprotonHorRH.defineAndRegisterVariables();
      emAntiprotonHorRH.fetchFrontEndDataForCorrectedEmittance();
      emAntiprotonHorRH.fetchAndProcessVariables();
      emAntiprotonHorRH.generateCorrectedData();
      EmittanceData[] dpopARH =     generateCalculateddpop( rhAState,
                                                  emAntiprotonHorRH.getData( sbdadt));
      //  Following E17 calculation uses the MDC technique.
      EmittanceData[] E17hAemRH =     generateFWE17HorizontalEmittanceData( rhAState,
                                                  emAntiprotonHorRH.getData( "T:FWEASG"), 
                                                  emAntiprotonHorRH.getData( sbdadt));
      EmittanceData[] SLhAemRH =      generateSLEmittanceData( rhAState, 1025,
                                                  emAntiprotonHorRH.getData( "T:SLASH"), 
                                                  emAntiprotonHorRH.getData( sbdadt));
      if (debug>-1) printIt("After " + ccRemoveHalo.name+ " ha "  +sdFormat.format(new Date()));     

      
      TeVFWSL980EmittanceStudy emAntiprotonVerRH = 
            new TeVFWSL980EmittanceStudy(aStore, rhAState, 
                                            HORIZONTAL_FLYING_WIRE_DETECTOR, 1026);
      emAntiprotonVerRH.defineAndRegisterVariables();
      emAntiprotonVerRH.fetchFrontEndDataForCorrectedEmittance();
      emAntiprotonVerRH.fetchAndProcessVariables();
      emAntiprotonVerRH.generateCorrectedData();
      EmittanceData[] SLvAemRH =      generateSLEmittanceData( rhAState, 1026,
                                                  emAntiprotonVerRH.getData( "T:SLASV"), 
                                                  emAntiprotonHorRH.getData( sbdadt));
      if (debug>-1) printIt("After " + ccRemoveHalo.name+ " va "  +sdFormat.format(new Date()));     
      //##############################################################################
      //######################                Create Table ##########################
      int lastRHSet=emAntiprotonHorRH.getNumberOfCorrectedDataSets();

      // This check runs before any printing, so skipping here also discards the Initiate
      // Collisions results already computed for this store.
      if( lastRHSet < 1) {
        printIt("To few emittance "+ ccRemoveHalo.name+" sets in store "+istore+", skipping store");
        continue;
      }
      if (debug>-1) printIt("After All Emittance instantiations and generations "  +sdFormat.format(new Date()));     

      
      // Set indices run from 1 to lastICSet, matching slot 0 being empty in the derived arrays;
      // every array read here needs at least lastICSet+1 entries.
      for(int iSet=1; iSet<=lastICSet; iSet++)
      {
        // create new table for new set
        table = new ColumnWiseOSDAVariableTable(emProtonHorIC.theStoreName,
                                               emProtonHorIC.theCaseAlias, tableHeader);

        // Clears the shared flag after the first table, so later sets and stores are written
        // without a header.
        if(tableHeader) tableHeader=false;

        // first date will be date of horizontal data for proton at IC
        table.appendAllVariablesToTable( emProtonHorIC, iSet, printSetNumber);

        // Columns follow a fixed order: proton horizontal raw, corrected, dp/p, E17 and SL; proton
        // vertical raw, corrected and SL; then the same groups for antiprotons.
        table.appendTable(emProtonHorIC.getCorrectedData(iSet), false);
        
        table.appendTable( dpopPIC[iSet], false);
        table.appendTable( E17hPemIC[iSet], false);
        table.appendTable( SLhPemIC[iSet], false);

        table.appendAllVariablesToTable( emProtonVerIC, iSet, false);

        table.appendTable(emProtonVerIC.getCorrectedData(iSet), false);
        
        table.appendTable( SLvPemIC[iSet], false);

        table.appendAllVariablesToTable( emAntiprotonHorIC, iSet, false);

        table.appendTable(emAntiprotonHorIC.getCorrectedData(iSet), false);
        
        table.appendTable( dpopAIC[iSet], false);
        table.appendTable( E17hAemIC[iSet], false);
        table.appendTable( SLhAemIC[iSet], false);

        table.appendAllVariablesToTable( emAntiprotonVerIC, iSet, false);

        table.appendTable(emAntiprotonVerIC.getCorrectedData(iSet), false);
        
        table.appendTable( SLvAemIC[iSet], false);

        // Each set's table is written to the same tableFile, in set order, after all its columns
        // are appended.
        table.printTable(tableFile);
      }

      // Same layout as the Initiate Collisions loop, using the Remove Halo arrays and lastRHSet.
      for(int iSet=1; iSet<=lastRHSet; iSet++)
      {
        table = new ColumnWiseOSDAVariableTable(emProtonHorRH.theStoreName,
                                               emProtonHorRH.theCaseAlias, tableHeader);

        // first date will be date of horizontal data for proton at RH
        table.appendAllVariablesToTable( emProtonHorRH, iSet, printSetNumber);

        table.appendTable(emProtonHorRH.getCorrectedData(iSet), false);
        
        table.appendTable( dpopPRH[iSet], false);
        table.appendTable( E17hPemRH[iSet], false);
        table.appendTable( SLhPemRH[iSet], false);

        table.appendAllVariablesToTable( emProtonVerRH, iSet, false);

        table.appendTable(emProtonVerRH.getCorrectedData(iSet), false);
        
        table.appendTable( SLvPemRH[iSet], false);

        table.appendAllVariablesToTable( emAntiprotonHorRH, iSet, false);

        table.appendTable(emAntiprotonHorRH.getCorrectedData(iSet), false);
        
        table.appendTable( dpopARH[iSet], false);
        table.appendTable( E17hAemRH[iSet], false);
        table.appendTable( SLhAemRH[iSet], false);

        table.appendAllVariablesToTable( emAntiprotonVerRH, iSet, false);

        table.appendTable(emAntiprotonVerRH.getCorrectedData(iSet), false);
        
        table.appendTable( SLvAemRH[iSet], false);

        // Written to the same tableFile as the Initiate Collisions tables, after them for each
        // store.
        table.printTable(tableFile);
      }
    } catch (NoSuchStoreException e)
    { printIt(" " + e); }
      catch (NoSuchCaseException e)
    { printIt(" " + e); e.printStackTrace(); }
      catch (NoSetsForVariableException e)
    { printIt(" " + e); }
      catch (RuntimeException e)
    { printIt(" " +  e);  e.printStackTrace();  }	

   }

   // Prints at the default debug level of 0 after the last store is done.
   if (debug>-1) printIt("Ending   on        "+sdFormat.format(new Date()));

  }
}
