/*
 * Runs a batch study over a fixed range of Tevatron stores, comparing measured per-bunch
 * luminosities with values computed from beam intensities, bunch lengths and flying-wire
 * emittances. For each store, a TeVLuminosityCmp3 instance registers and fetches the luminosity,
 * intensity and bunch-length variables for the HEP case, and picks a set near the end of that
 * data. Four TeVEmittance instances then produce corrected proton and antiproton emittances for
 * the Pause HEP case. Static AccelerationState helpers combine these into hourglass factors,
 * computed luminosities and effective emittances for both interaction points. The results are
 * appended to one column-wise table file, and stores with too little data or too long a gap
 * between the HEP and Pause HEP measurements are skipped.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 *
 * <p>Title: TeVLuminosityCmp3.java</p>
 * <p>Description: Evaluate data, compute and save TeV luminosity parameters for a range of stores.
 * This class is an extension of the TeVEmittance class.
 * An optional scaling by intensity may be performed
 * to correct for possible non-optimized intensity values. It is used in the computation of luminosity
 * parameters. </p>
 */

public class TeVLuminosityCmp3 extends TeVEmittance{
    /**
     * Kept as instance fields rather than constants because the name depends on the store, so the
     * static main reads it through tl; it is null until the constructor has run
     * verifyParametersAndInitialize.
     */
    private String T_SBDPXS;

    private String T_SBDAXS;


    // The two bunch length variable names above depend on the store number;
    // they are set in verifyParametersAndInitialize.

    private static final int    HORIZONTAL_FLYING_WIRE_DETECTOR  = 20004;
/**
  * C:B0ILUM.
  */
    private static final String C_B0ILUM    = "C:B0ILUM";

/**
  * C:D0ILUM.
  */
    private static final String C_D0ILUM    = "C:D0ILUM";

 /**
  * C:FBIPNG.
  */
    private static final String C_FBIPNG    = "C:FBIPNG";

 /**
  * C:FBIANG.
  */
    private static final String C_FBIANG    = "C:FBIANG";

/**
  * T:SBDPIS.
  */
    private static final String T_SBDPIS    = "T:SBDPIS";

 /**
  * T:SBDAIS.
  */
    private static final String T_SBDAIS    = "T:SBDAIS";


 /**
  * T:SBDCLF.
  */
    private static final String T_SBDCLF    = "T:SBDCLF";

 /**
  * Effective cross section at CDF.
  */
   public static final double effCross = 70.0;

 /**
  * Detector selection flag: true for CDF, false for DZero.
  */
   public static final boolean atCDF = true;

    private static final String ourName = "TeVLuminosityCmp3";

    /**
     * Calls super first and verifyParametersAndInitialize second. The second step reads the
     * inherited theStore, so the bunch-length names exist only after the superclass constructor
     * has completed.
     */
    public TeVLuminosityCmp3(  Store aStore, AccelerationState aState, int aDetector, int anEmittanceType){
        super( aStore, aState, aDetector, anEmittanceType);
        verifyParametersAndInitialize();
    }

    /**
     * Picks the bunch-length variable names from the numeric store name. For example, store "3100"
     * gives 3100 > 2149, so the WS names are used, while "2149" is not greater and gets the SS
     * names. A store name that is not an integer makes parseInt throw NumberFormatException, which
     * main's RuntimeException handler reports before moving on to the next store.
     */
    private void verifyParametersAndInitialize(  ){
        // Stores after 2149 use the T:SBDPWS / T:SBDAWS variables
        if ( Integer.parseInt( theStore.getName() ) > 2149) {
         T_SBDPXS = "T:SBDPWS";
         T_SBDAXS = "T:SBDAWS";
        } else {
         T_SBDPXS = "T:SBDPSS";
         T_SBDAXS = "T:SBDASS";
        }
    }

  //**********************************************
    private static int debug = 0;
  /**
   * Prints an output line.
   * @param out - the line to be printed.
   */
    protected static void printIt( String out ){
        // Prefixes every message with the class name so output from this study can be told apart
        // from messages printed by the superclass.
        System.out.println( "From " + ourName + ": " + out );
    }

    /**
     * Must be called after construction, because the first two names come from
     * verifyParametersAndInitialize; it registers nine variable names in total under theCase.
     */
    public void defineAndRegisterTeVFLumVariables(){

        // Initial capacity 10 holds all nine names without resizing; the increment of 1 only
        // matters if more are added.
        Vector<String> lumVariables = new Vector<String>( 10, 1);
/**
 * T:SBDPWS or T:SBDPSS
 */
        lumVariables.add( T_SBDPXS );
/**
 * T:SBDAWS or T:SBDASS
 */
        lumVariables.add( T_SBDAXS );
/**
 * C:B0ILUM Luminosity
 */
        lumVariables.add( C_B0ILUM );
/**
 * C:D0ILUM Luminosity
 */
        lumVariables.add( C_D0ILUM );
/**
 * C:FBIPNG
 */
        lumVariables.add( C_FBIPNG );
/**
 * C:FBIANG
 */
        lumVariables.add( C_FBIANG );
/**
 * T:SBDPIS SBD proton beam intensity
 */
        lumVariables.add( T_SBDPIS );
/**
 * T:SBDAIS SBD antiproton beam intensity
 */
        lumVariables.add( T_SBDAIS );
/**
 * T:SBDCLF
 */
        lumVariables.add( T_SBDCLF );

        // Registers the list into the inherited mainVariableHash for the current case, which is
        // what fetchAndProcessVariables later reads from.
        registerVariables( mainVariableHash, lumVariables, theCase); // Register luminosity variables

    }

    /**
     * Main method that evaluates data for a range of stores.
     * It takes no parameters. The parameters have to
     * be hard-coded in the procedure.
     */
    public static void main( String [] args )  throws IOException  {

        // Timing diagnostics
            long timeHEPSet = 0;
            // Both times are declared outside the store loop and are overwritten for each store
            // that gets far enough to read them.
            long timePauseHEP = 0;

 // Access data from outside the firewall
           Utilities.setInsideFireWall( false  );


// Define the range of stores to include
        int firstStore =  3050;
        // The range is inclusive at both ends, so 3050 to 3293 covers 244 stores.
        int  lastStore =  3293;

        // Only the first table written carries a header; later stores append to the same file
        // without one.
        boolean  tableHeader = true;

        // When true, the per-bunch proton and antiproton intensities are scaled by the SBD
        // correction factor before they are used in the computed luminosities.
        boolean correctIntensity = true;

        // Every store writes to this one file name, built from the range, for example
        // "3050_3293_lum_pause_hep_study_v681117".
        String tableFile =  Integer.toString(firstStore) + "_" + Integer.toString(lastStore) +
                        "_lum_pause_hep_study_v681117";


        // Each iteration handles one store on its own; a continue or a caught exception moves
        // straight on to the next store number.
        for (int istore = firstStore; istore <= lastStore; istore ++) {

            Store aStore = new Store( istore );

            // Silences the Store object's own diagnostic output for this batch run.
            aStore.debug = false;

            printIt( " Store:     " + aStore.getName() + "      " + sdFormat.format( new Date())  );
 // &&&&&&&&&&&&&&&&&&&&&&&&&&
            Case ccHep = new Case("ColliderShot", "HEP" );
            // The HEP state uses 30011 with the boolean true, the same pairing used for the proton
            // Pause HEP state further down.
            AccelerationState hepState = new AccelerationState(ccHep, 30011 ,
                          true);

 // Create luminosity instance for the HEP case
            try {
                    // Uses detector 20001 and emittance type 1025; this instance is used only for
                    // fetching luminosity and intensity data, not for its own emittances.
                    TeVLuminosityCmp3 tl = new TeVLuminosityCmp3( aStore, hepState,
                                                           20001,
                                                           1025);


                // Define and register luminosity variables
                       tl.defineAndRegisterTeVFLumVariables(); 

                // Fetch data for all defined variables

                       tl.fetchAndProcessVariables();

                        // The timestamps printed around each stage act as a rough timing log of
                        // how long each fetch takes.
                        printIt( " After HEP            " + sdFormat.format( new Date())  );

                        // The B0ILUM set count decides whether the store is usable and which set
                        // index the rest of the HEP data is read from.
                        int ns = tl.getNumberOfSets( "C:B0ILUM" );
                        if ( ns < 1 ){
                            // A store with no B0ILUM sets is skipped before any emittance work is
                            // done.
                            printIt( "To few B0ILUM HEP sets in store " + istore + ", skipping store" );

                            continue;   // skip this shot
                        }

                            int setsToSkipAtTheEnd = 3; //Sets to skip at the end of the HEP data
                            // Reads the set three before the count. For example, with ns = 10 the
                            // luminosities, intensities and bunch lengths all come from set 7.
                            int theHEPSet = ns - 3;
                            OSDAVariable36BunchData B0BunchLuminosities = tl.getData("C:B0ILUM", theHEPSet);
                            OSDAVariable36BunchData D0BunchLuminosities = tl.getData("C:D0ILUM", theHEPSet);
                            // The HEP time reference is the date of set theHEPSet + 3, which
                            // equals ns. With ns = 10 that is set 10, not the set 7 the data come
                            // from.
                            timeHEPSet = tl.getData("C:B0ILUM", theHEPSet + 3).getDate();

                            // Intensities are read from the same set as the luminosities so that
                            // each bunch's values belong to one moment.
                            OSDAVariable36BunchData numberOfProtons = tl.getData( T_SBDPIS, theHEPSet);

                            OSDAVariable36BunchData numberOfAntiProtons = tl.getData( T_SBDAIS, theHEPSet);

                            // Computed from the store alone and generated whether or not
                            // correctIntensity is set; it is also written to the table at the end.
                            OSDAVariable36BunchData sbdCorrectionFactor = AccelerationState.generateIntensityCorrection( aStore);

                            if (correctIntensity ) {
                            // Correct intensities for SBD values
                                double[] bunchSBDCorrectionFactor = sbdCorrectionFactor.getBunchDataValues();
                                double[] bunchNumberOfProtons = numberOfProtons.getBunchDataValues();
                                double[] bunchNumberOfAntiProtons = numberOfAntiProtons.getBunchDataValues();
                                // Multiplies bunch by bunch over Constants.getDefaultNumBunches()
                                // entries. The factor and intensity arrays must hold at least that
                                // many values.
                                for (int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch ++){
                                    // Protons and antiprotons in the same bunch slot share one
                                    // correction factor.
                                    bunchNumberOfProtons[ nTeVBunch ] *= bunchSBDCorrectionFactor[ nTeVBunch];
                                    bunchNumberOfAntiProtons[ nTeVBunch ] *= bunchSBDCorrectionFactor[ nTeVBunch];
                                }

                            }

                            // These use the store-dependent names chosen in the constructor, so
                            // stores above 2149 read the WS variables and earlier stores the SS
                            // variables.
                            OSDAVariable36BunchData SBDProtonBunchLengths = tl.getData( tl.T_SBDPXS, theHEPSet);
                            OSDAVariable36BunchData SBDAntiProtonBunchLengths = tl.getData( tl.T_SBDAXS, theHEPSet);

                            // Emittances come from the Pause HEP case rather than HEP. The time
                            // check below ties them to the HEP data.
                            Case ccPauseHEP = new Case("ColliderShot", "Pause HEP" );
                            // The true flag gives the state used for the two proton emittance
                            // instances; rhAState below uses false for the antiprotons.
                            AccelerationState rhPState = new AccelerationState(ccPauseHEP,
                                                   30011 ,
                                                              true);

 // Create emittance instance for Horizontal Proton Beam
                          TeVEmittance emProtonHor = new TeVEmittance( aStore, rhPState,
                                                           HORIZONTAL_FLYING_WIRE_DETECTOR,
                                                           1025);
                          // Each emittance instance must generate its corrected data before
                          // getCorrectedData is called on it.
                          emProtonHor.generateCorrectedData();
                          printIt( " After Pause HEP hp   " + sdFormat.format( new Date())  );

 // Create emittance instance for Vertical Proton Beam
                          TeVEmittance emProtonVer = new TeVEmittance( aStore, rhPState,
                                                           20002,
                                                           1026);
                           // Vertical instances use detector 20002 and emittance type 1026, while
                           // the horizontal ones use HORIZONTAL_FLYING_WIRE_DETECTOR and 1025.
                           emProtonVer.generateCorrectedData();
                           printIt( " After Pause HEP hv   " + sdFormat.format( new Date())  );

                  // create emittance instance for Horizontal Antiproton beam
                          AccelerationState rhAState = new AccelerationState(ccPauseHEP,
                                                   30011 ,
                                                              false);

                          // Same detector and type as the proton horizontal instance, differing
                          // only in the antiproton acceleration state.
                          TeVEmittance emAntiprotonHor = new TeVEmittance( aStore, rhAState,
                                                           HORIZONTAL_FLYING_WIRE_DETECTOR,
                                                           1025);
                          emAntiprotonHor.generateCorrectedData();
                          // This dump is printed only when the static debug level is raised above
                          // 3 from its default of 0.
                          if (debug > 3 ) {
                             printIt(" AntiProton Horizontal Emittance " + emAntiprotonHor.toString() );
                          }
                          printIt( " After Pause HEP ha   " + sdFormat.format( new Date())  );

                  // create emittance instance for Vertical Antiproton beam
                          TeVEmittance emAntiprotonVer = new TeVEmittance( aStore, rhAState,
                                                           20002,
                                                           1026);

                           emAntiprotonVer.generateCorrectedData();
                           printIt( " After Pause HEP va   " + sdFormat.format( new Date())  );

                        // The set count of the antiproton vertical instance alone becomes the
                        // index used to read corrected data from all four emittance instances.
                        int lastPauseHEPSet = emAntiprotonVer.getNumberOfCorrectedDataSets();
                        
                        // With no corrected Pause HEP sets the store cannot be evaluated, so it is
                        // skipped.
                        if ( lastPauseHEPSet < 1){
                            printIt( "To few emittance Pause HEP sets in store " + istore + ", skipping store" );
                            continue;   // skip this shot
                        } else {
                            printIt( " After All Emittance instantiations and generations " + sdFormat.format( new Date()) );
                        }                   

                        // All four emittances are read at the same index lastPauseHEPSet, which is
                        // also passed to every computation below.
                        EmittanceData protonHorizontalBunchEmittances = emProtonHor.getCorrectedData( lastPauseHEPSet );
                        EmittanceData protonVerticalBunchEmittances = emProtonVer.getCorrectedData( lastPauseHEPSet);
                        EmittanceData antiprotonHorizontalBunchEmittances = emAntiprotonHor.getCorrectedData( lastPauseHEPSet);
                        EmittanceData antiprotonVerticalBunchEmittances = emAntiprotonVer.getCorrectedData( lastPauseHEPSet);

                        // For diagnostics: measure time difference between  "after HEP " and "Pause HEP" measurements
                        timePauseHEP = emProtonHor.getCorrectedData( lastPauseHEPSet ).getDate();

                        // Converts milliseconds to minutes. For example, a 240000 ms gap gives 4.0
                        // minutes and the store is rejected, while 150000 ms gives 2.5 and the
                        // store is kept. A Pause HEP time earlier than the HEP time gives a
                        // negative value, which passes the check.
                        double timeDifferenceInMin = (timePauseHEP - timeHEPSet)/60000.0;
                        printIt( " timePauseHEP,  timeHEPSet " + sdFormat.format( new Date( timePauseHEP)) + ", " + sdFormat.format( new Date(timeHEPSet)) );
                        if ( timeDifferenceInMin > 3){
                              // Stores whose Pause HEP emittances were taken more than 3 minutes
                              // after the HEP reference time are excluded, since the two sets of
                              // measurements would not describe the same beam state.
                              printIt( " End of store studies for " + timeDifferenceInMin + " min? Rejecting Store " + tl.theStore.getName() );
                              continue;  // reject store
                        }

                        // Plain per-bunch arrays are extracted because the AccelerationState
                        // helpers take double arrays for intensities, hourglass factors and
                        // emittances.
                        double[] protonHorizontalBunchEmittancesValues = protonHorizontalBunchEmittances.getBunchEmittanceValues();
                        double[] protonVerticalBunchEmittancesValues =  protonVerticalBunchEmittances.getBunchEmittanceValues();
                        double[] antiprotonHorizontalBunchEmittancesValues = antiprotonHorizontalBunchEmittances.getBunchEmittanceValues();
                        double[] antiprotonVerticalBunchEmittancesValues =  antiprotonVerticalBunchEmittances.getBunchEmittanceValues();

                 // Now calculate luminosities and emittances of effective beams
                            OSDAVariable36BunchData computedCDFHourGlassFactors  =
                                     AccelerationState.computeHourGlassFactors(lastPauseHEPSet,
                                                                               SBDProtonBunchLengths,
                                                                               SBDAntiProtonBunchLengths ,
                                                                               true);
                            // The same bunch lengths are used for both interaction points. The
                            // trailing true or false selects the point and is paired with B0ILUM
                            // or D0ILUM data respectively in the calls below.
                            OSDAVariable36BunchData computedD0HourGlassFactors  =
                                     AccelerationState.computeHourGlassFactors(lastPauseHEPSet,
                                                                               SBDProtonBunchLengths,
                                                                               SBDAntiProtonBunchLengths ,
                                                                               false);

                            // Reread here for the luminosity calls after the optional correction
                            // step above.
                            double[] numberOfProtonsValues = numberOfProtons.getBunchDataValues();
                            double[] numberOfAntiProtonsValues = numberOfAntiProtons.getBunchDataValues();
                            double[] computedCDFHourGlassFactorsValues = computedCDFHourGlassFactors.getBunchDataValues();
                            double[] computedD0HourGlassFactorsValues = computedD0HourGlassFactors.getBunchDataValues();

                            // Combines intensities, the CDF hourglass factors and all four
                            // emittances, with the measured B0 luminosities passed alongside for
                            // the B0 point.
                            OSDAVariable36BunchData computedCDFLuminosities =
                                      AccelerationState.generateComputedLuminosities( lastPauseHEPSet,
                                                                                numberOfProtonsValues,
                                                                                numberOfAntiProtonsValues,
                                                                                computedCDFHourGlassFactorsValues,
                                                                                protonHorizontalBunchEmittancesValues,
                                                                                protonVerticalBunchEmittancesValues,
                                                                                antiprotonHorizontalBunchEmittancesValues,
                                                                                antiprotonVerticalBunchEmittancesValues,
                                                                                B0BunchLuminosities,
                                                                                true);
                            // Identical inputs to the CDF call except for the D0 hourglass
                            // factors, the D0ILUM measurements and the false flag.
                            OSDAVariable36BunchData computedD0Luminosities =
                                      AccelerationState.generateComputedLuminosities( lastPauseHEPSet,
                                                                                numberOfProtonsValues,
                                                                                numberOfAntiProtonsValues,
                                                                                computedD0HourGlassFactorsValues,
                                                                                protonHorizontalBunchEmittancesValues,
                                                                                protonVerticalBunchEmittancesValues,
                                                                                antiprotonHorizontalBunchEmittancesValues,
                                                                                antiprotonVerticalBunchEmittancesValues,
                                                                                D0BunchLuminosities,
                                                                                false);

                            // Effective emittances are derived from the measured emittances
                            // together with the measured luminosities of each point.
                            EmittanceData effectiveCDFEmittances =
                                      AccelerationState.generateEffectiveEmittances( lastPauseHEPSet,
                                                                                protonHorizontalBunchEmittancesValues,
                                                                                protonVerticalBunchEmittancesValues,
                                                                                antiprotonHorizontalBunchEmittancesValues,
                                                                                antiprotonVerticalBunchEmittancesValues,
                                                                                B0BunchLuminosities,
                                                                                true);
                            EmittanceData effectiveD0Emittances =
                                      AccelerationState.generateEffectiveEmittances( lastPauseHEPSet,
                                                                                protonHorizontalBunchEmittancesValues,
                                                                                protonVerticalBunchEmittancesValues,
                                                                                antiprotonHorizontalBunchEmittancesValues,
                                                                                antiprotonVerticalBunchEmittancesValues,
                                                                                D0BunchLuminosities,
                                                                                false);

                            // This variant takes intensities and hourglass factors instead of
                            // emittances, giving a second estimate to compare with the
                            // emittance-based values.
                            EmittanceData computedEffectiveCDFEmittances =
                                      AccelerationState.generateComputedEffectiveEmittances( lastPauseHEPSet,
                                                                                numberOfProtonsValues,
                                                                                numberOfAntiProtonsValues,
                                                                                computedCDFHourGlassFactorsValues,
                                                                                B0BunchLuminosities,
                                                                                true);

                            EmittanceData computedEffectiveD0Emittances =
                                      AccelerationState.generateComputedEffectiveEmittances( lastPauseHEPSet,
                                                                                numberOfProtonsValues,
                                                                                numberOfAntiProtonsValues,
                                                                                computedD0HourGlassFactorsValues,
                                                                                D0BunchLuminosities,
                                                                                false);

                        // Save all variables to a file

/**
 * Produces output Column-wise
 */
                            ColumnWiseOSDAVariableTable table =
                                      new ColumnWiseOSDAVariableTable( tl.theStoreName, tl.theCaseAlias,
                                                    tableHeader);
                            // Cleared after the first table is constructed, so a store skipped
                            // earlier in the range does not use up the header.
                            if (tableHeader ) tableHeader = false;

                            // The registered HEP variables are appended for the same set theHEPSet
                            // that the HEP data came from; the true flag differs from the false
                            // used by every later append.
                            table.appendAllVariablesToTable( tl.mainVariableDataHolderHash,
                                                             theHEPSet, true );
                            // The remaining appends add each derived quantity as further columns
                            // in this fixed order, which sets the column layout of the output
                            // file.
                            table.appendTable( computedCDFHourGlassFactors , false);                            
                            table.appendTable( computedCDFLuminosities , false);
                            table.appendTable( computedD0HourGlassFactors , false);
                            table.appendTable( computedD0Luminosities , false);
                            table.appendTable( protonHorizontalBunchEmittances , false);
                            table.appendTable( protonVerticalBunchEmittances , false);
                            table.appendTable( antiprotonHorizontalBunchEmittances , false);
                            table.appendTable( antiprotonVerticalBunchEmittances , false);
                            table.appendTable( effectiveCDFEmittances , false);
                            table.appendTable( effectiveD0Emittances , false);
                            table.appendTable( computedEffectiveCDFEmittances , false);
                            table.appendTable( computedEffectiveD0Emittances , false);
                            // The correction factor is written even when correctIntensity is
                            // false, so the file records it either way.
                            table.appendTable( sbdCorrectionFactor , false);
                            // Writes this store's rows to the shared file named by tableFile.
                            table.printTable( tableFile);

                    } catch ( NoSuchStoreException e ) {
                            // A missing store is reported in one line and the loop goes on to the
                            // next store number.
                            printIt( " " + e );  // skip shot
                    } catch ( NoSuchCaseException e ) {
                            // Case errors also print a stack trace in addition to the one-line
                            // message.
                            printIt( " " + e );  // skip shot
                            e.printStackTrace();
                    } catch ( NoSetsForVariableException e ) {
                            // A variable with no data sets is reported and the store is skipped.
                            printIt( " " + e );  // skip shot
                    } catch ( RuntimeException e ) {
                            // Catches runtime failures such as a non-numeric store name or an
                            // out-of-range set index, so one bad store does not stop the rest of
                            // the range.
                            printIt( " " + e );  // skip shot
                            e.printStackTrace();
                    }

                }

            }
}
