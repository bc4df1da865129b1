package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * The TeVLuminosityCmp2 component computes TeV luminosities at CDF and D0
 * from the HEP data of a store together with the Remove Halo emittances.
 */

public class TeVLuminosityCmp2 extends TeVEmittance {

    private String T_SBDPXS; // Sampled Bunch Display proton bunch lengths, chosen by store number
    private String T_SBDAXS; // Sampled Bunch Display antiproton bunch lengths, chosen by store number

    private static final int HORIZONTAL_FLYING_WIRE_DETECTOR = 20002; // used when creating TeVEmittance objects

    /** The TeV Instantaneous Luminosity at CDF (B0). */
    private static final String C_B0ILUM = "C:B0ILUM";
    /** The TeV Instantaneous Luminosity at D0. */
    private static final String C_D0ILUM = "C:D0ILUM";
    private static final String C_FBIPNG = "C:FBIPNG";
    private static final String C_FBIANG = "C:FBIANG";
    private static final String T_SBDPIS = "T:SBDPIS"; // Tev Sampled Bunch Display Protons Intensities for HEP
    private static final String T_SBDAIS = "T:SBDAIS"; // Tev Sampled Bunch Display Antiprotons Intensities for HEP
    private static final String T_SBDCLF = "T:SBDCLF";

    // the CDF effective cross-section for interactions
    public static final double effCross = 70.0;
    
    public static final boolean atCDF = true;


    private static final String ourName = "TeVLuminosityCmp2";

    /** The TeVLuminosityCmp2 constructor. */
    public TeVLuminosityCmp2(Store aStore, AccelerationState aState, int aDetector, int anEmittanceType) {
          super(aStore, aState, aDetector, anEmittanceType);
          verifyParametersAndInitialize();
    }
    
    /** Choose the Sampled Bunch Display bunch length devices for this store. */
    private void verifyParametersAndInitialize() {

        // Logic to determine which TeV Sampled Bunch Display devices to use.
        // Base it upon the StoreNumber.
        // If the storeNumber is greater than 2149, use "T:SBDPWS"/"T:SBDAWS",
        // otherwise "T:SBDPSS"/"T:SBDASS".

        if (Integer.parseInt(theStore.getName()) > 2149) {
            T_SBDPXS = "T:SBDPWS";
            T_SBDAXS = "T:SBDAWS";
        }
        else {
            T_SBDPXS = "T:SBDPSS";
            T_SBDAXS = "T:SBDASS";
        }
        
    } // end of verifyParametersAndInitialize()


    private static int debug = 0;
    protected static void printIt(String out) {
       // Every message is prefixed with the class name, since several components print to the same
       // console.
       System.out.println("From " +  ourName + ": " + out);
    }


    public void defineAndRegisterTeVFLumVariables() {
        // Initial capacity 10 with an increment of 1, so the nine names added below fit without
        // growing.
        Vector<String> lumVariables = new Vector<String>(10, 1);

        lumVariables.add(T_SBDPXS); //  sbd protons
        lumVariables.add(T_SBDAXS); //  sbd antiprotons

        lumVariables.add(C_B0ILUM); //  CDF (B0) instantaneous lumin.

        lumVariables.add(C_D0ILUM); //  D0 instantaneous lumin.
  
        lumVariables.add(C_FBIPNG);
        lumVariables.add(C_FBIANG);

        lumVariables.add(T_SBDPIS); //  Tev Sampled Bunch Display Protons Intensities
        lumVariables.add(T_SBDAIS); // Tev Sampled Bunch Display AntiProtons Intensities

        lumVariables.add(T_SBDCLF);

        // This must run before fetchAndProcessVariables, and only after the constructor has chosen
        // T_SBDPXS and T_SBDAXS, or null names would be registered.
        registerVariables(mainVariableHash, lumVariables, theCase); // register all luminosity variables

    } // end of defineAndRegisterTeVFLumVariables()


    /** Main program to run the TevLuminosity HEP calculations followed by the Remove Halo emittances.
     * Computes the CDF and D0 values for a range of stores and appends them to a table file.
     */
    public static void main(String[] args) throws IOException {
      Utilities.setInsideFireWall(false);
      int firstStore = 3516;
      int lastStore  = 3532;

      boolean tableHeader = true; // for the first time

      // scale the Sampled Bunch Display intensities by the store's correction factors
      boolean correctIntensity = true;
      // With the defaults this gives "3516_3532_lum_study_v681117". Every store in the range
      // prints to this one file.
      String tableFile = Integer.toString(firstStore) + "_" + Integer.toString(lastStore) + "_lum_study_v681117";
      
      for (int istore = firstStore; istore <= lastStore; istore++) {
          Store aStore = new Store(istore);

          aStore.debug = false;

          printIt(" Store:     " + aStore.getName() + "      " + sdFormat.format(new Date()));
          Case    ccHep = new Case("ColliderShot", "HEP");
          AccelerationState hepState = new AccelerationState(ccHep, 30011, true);

          try {
      
              // HEP luminosity data comes from this object. Emittances come from separate Remove
              // Halo objects built below.
              TeVLuminosityCmp2 tl = new TeVLuminosityCmp2(aStore, hepState, 20001, 1025);

              tl.defineAndRegisterTeVFLumVariables();

              // Collect and process the data that we need.
              tl.fetchAndProcessVariables();
              printIt(" After HEP            " + sdFormat.format(new Date()));
              int ns = tl.getNumberOfSets(C_B0ILUM);
              // Having at least one set guarantees that set 1, used below, exists. With none, the
              // store adds nothing to the table.
              if (ns < 1) {
                  printIt("To few B0ILUM HEP sets in store " + istore + ", skipping store");
                  continue; // for (OK, bail if too few sets)
              }

              // we want to process just the first set for each variable.
              int firstSet = 1;

                OSDAVariable36BunchData B0BunchLuminosities = tl.getData(C_B0ILUM, firstSet); // B0CDF
                OSDAVariable36BunchData D0BunchLuminosities = tl.getData(C_D0ILUM, firstSet);


                OSDAVariable36BunchData numberOfProtons = tl.getData(T_SBDPIS, firstSet); // Sampled Bunch Display Protons
                OSDAVariable36BunchData numberOfAntiProtons = tl.getData(T_SBDAIS, firstSet);

                // get and use the corresponding Sampled Bunch Display Correction Factors
                OSDAVariable36BunchData sbdCorrectionFactor = AccelerationState.generateIntensityCorrection(aStore);
                if (correctIntensity) {
                    double[] bunchSBDCorrectionFactor = sbdCorrectionFactor.getBunchDataValues();
                    double[] bunchNumberOfProtons  = numberOfProtons.getBunchDataValues();       //p's
                    double[] bunchNumberOfAntiProtons = numberOfAntiProtons.getBunchDataValues(); //p-bars



                    // Every array indexed here must hold at least Constants.getDefaultNumBunches()
                    // entries. A shorter one throws ArrayIndexOutOfBoundsException, which is
                    // caught as a RuntimeException below, and the whole store is skipped.
                    for (int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch++) {
                      // The corrected values are written back into the arrays returned by
                      // getBunchDataValues. The luminosity and effective-emittance steps below
                      // fetch numberOfProtons and numberOfAntiProtons again through
                      // getBunchDataValues, so they use the corrected intensities only if those
                      // calls return the same arrays.
                      bunchNumberOfProtons[nTeVBunch]       = bunchNumberOfProtons[nTeVBunch] * bunchSBDCorrectionFactor[nTeVBunch];
                      bunchNumberOfAntiProtons[nTeVBunch]   = bunchNumberOfAntiProtons[nTeVBunch] * bunchSBDCorrectionFactor[nTeVBunch];
                    }
                } // end of if (correctIntensity)


                // Sampled Bunch Display bunch lengths
                OSDAVariable36BunchData SBDProtonBunchLengths     = tl.getData(tl.T_SBDPXS, firstSet);
                OSDAVariable36BunchData SBDAntiProtonBunchLengths = tl.getData(tl.T_SBDAXS, firstSet);


                // We now look for the Halo Removal Case.
                Case    ccRemoveHalo = new Case("ColliderShot", "Remove Halo"); // Remove Halo
                AccelerationState rhPState = new AccelerationState(ccRemoveHalo, 30011, true);


      
                TeVEmittance emProtonHor = new TeVEmittance(aStore, rhPState, HORIZONTAL_FLYING_WIRE_DETECTOR, 1025);
                emProtonHor.generateCorrectedData();
                printIt(" After Remove Halo hp " + sdFormat.format(new Date()));
        
                // Same detector constant as the horizontal object; only the last argument differs.
                TeVEmittance emProtonVer = new TeVEmittance(aStore, rhPState, HORIZONTAL_FLYING_WIRE_DETECTOR, 1026);
                emProtonVer.generateCorrectedData();
                printIt(" After Remove Halo hv " + sdFormat.format(new Date()));

                // Same case and 30011 as the proton state, differing only in the boolean flag.
                AccelerationState rhAState = new AccelerationState(ccRemoveHalo, 30011, false);
      
                TeVEmittance emAntiprotonHor = new TeVEmittance(aStore, rhAState, HORIZONTAL_FLYING_WIRE_DETECTOR, 1025);
                emAntiprotonHor.generateCorrectedData();
                // debug is 0, so this prints only when debug is raised above 3.
                if (debug > 3) printIt(" AntiProton Horizontal Emittance " + emAntiprotonHor);
                printIt(" After Remove Halo ha " + sdFormat.format(new Date()));
        
                TeVEmittance emAntiprotonVer = new TeVEmittance(aStore, rhAState, HORIZONTAL_FLYING_WIRE_DETECTOR, 1026);
                emAntiprotonVer.generateCorrectedData();
                printIt(" After Remove Halo va " + sdFormat.format(new Date()));

                // The set count of the antiproton vertical emittance is used as the set index for
                // all four emittance objects. The other three are assumed to have at least that
                // many corrected sets.
                int lastSet = emAntiprotonVer.getNumberOfCorrectedDataSets(); // use the same set for all emittance components
                if (lastSet < 1) {
                  // Stores without Remove Halo emittances are skipped after the HEP fetch, so none
                  // of their rows reach the table.
                  printIt("To few emittance Remove Halo sets in store " + istore + ", skipping store");
                  continue; // for (OK, bail if too few sets)
                }

                printIt(" After All Emittance instantiations and generations " + sdFormat.format(new Date()));

                // get and collect the components to compute Instantaneous Luminosity.
                EmittanceData protonHorizontalBunchEmittances = emProtonHor.getCorrectedData(lastSet);
                EmittanceData protonVerticalBunchEmittances = emProtonVer.getCorrectedData(lastSet);

                EmittanceData antiprotonHorizontalBunchEmittances = emAntiprotonHor.getCorrectedData(lastSet);
                EmittanceData antiprotonVerticalBunchEmittances = emAntiprotonVer.getCorrectedData(lastSet);

                double[] protonHorizontalBunchEmittancesValues = protonHorizontalBunchEmittances.getBunchEmittanceValues();
                double[] protonVerticalBunchEmittancesValues = protonVerticalBunchEmittances.getBunchEmittanceValues();

                double[] antiprotonHorizontalBunchEmittancesValues = antiprotonHorizontalBunchEmittances.getBunchEmittanceValues();
                double[] antiprotonVerticalBunchEmittancesValues = antiprotonVerticalBunchEmittances.getBunchEmittanceValues();

                // Compute HourGlass Factors.
                // A factory routine is used to produce a OSDAVariable36BunchData i.e. A bunch quantity table,
                //     that provides a name and 36 bunch values.

                OSDAVariable36BunchData computedCDFHourGlassFactors = AccelerationState.computeHourGlassFactors(lastSet, SBDProtonBunchLengths, SBDAntiProtonBunchLengths, true);
                // The final boolean selects CDF (true) or D0 (false), matching atCDF. The same
                // flag is passed to each generate call below.
                OSDAVariable36BunchData computedD0HourGlassFactors = AccelerationState.computeHourGlassFactors(lastSet, SBDProtonBunchLengths, SBDAntiProtonBunchLengths, false);

                // Compute Luminosities at CDF and D0 from the bunch intensities,
                // the hour glass factors and the emittance values.


                double[] numberOfProtonsValues = numberOfProtons.getBunchDataValues(); //p's
                double[] numberOfAntiProtonsValues = numberOfAntiProtons.getBunchDataValues(); //p-bars

                double[] computedCDFHourGlassFactorsValues = computedCDFHourGlassFactors.getBunchDataValues();
                double[] computedD0HourGlassFactorsValues = computedD0HourGlassFactors.getBunchDataValues();

                // The measured bunch luminosities for the same interaction point are passed
                // alongside the computed inputs. The CDF call pairs with B0ILUM and the D0 call
                // with D0ILUM.
                OSDAVariable36BunchData computedCDFLuminosities = AccelerationState.generateComputedLuminosities(lastSet,
                        numberOfProtonsValues,
                        numberOfAntiProtonsValues,
                        computedCDFHourGlassFactorsValues,
                        protonHorizontalBunchEmittancesValues,
                        protonVerticalBunchEmittancesValues,
                        antiprotonHorizontalBunchEmittancesValues,
                        antiprotonVerticalBunchEmittancesValues,
                        B0BunchLuminosities,
                        true); 

                OSDAVariable36BunchData computedD0Luminosities = AccelerationState.generateComputedLuminosities(lastSet,
                        numberOfProtonsValues,
                        numberOfAntiProtonsValues,
                        computedD0HourGlassFactorsValues,
                        protonHorizontalBunchEmittancesValues,
                        protonVerticalBunchEmittancesValues,
                        antiprotonHorizontalBunchEmittancesValues,
                        antiprotonVerticalBunchEmittancesValues,
                        D0BunchLuminosities,
                        false);

                   // Effective Emittances:
                   EmittanceData effectiveCDFEmittances = AccelerationState.generateEffectiveEmittances(lastSet,
                    protonHorizontalBunchEmittancesValues, protonVerticalBunchEmittancesValues,
                    antiprotonHorizontalBunchEmittancesValues, antiprotonVerticalBunchEmittancesValues,
                    B0BunchLuminosities,
                    true); 

                   EmittanceData effectiveD0Emittances = AccelerationState.generateEffectiveEmittances(lastSet,
                    protonHorizontalBunchEmittancesValues, protonVerticalBunchEmittancesValues,
                    antiprotonHorizontalBunchEmittancesValues, antiprotonVerticalBunchEmittancesValues,
                    D0BunchLuminosities,
                    false);

                    // effective emittances computed without the measured emittances
                   EmittanceData computedEffectiveCDFEmittances = AccelerationState.generateComputedEffectiveEmittances(
                    lastSet,                        
                    numberOfProtonsValues,
                    numberOfAntiProtonsValues,
                    computedCDFHourGlassFactorsValues,
                    B0BunchLuminosities,                  // B0ILUM measured value
                    true); 

                   EmittanceData computedEffectiveD0Emittances = AccelerationState.generateComputedEffectiveEmittances(lastSet,
                    numberOfProtonsValues,
                    numberOfAntiProtonsValues,
                    computedD0HourGlassFactorsValues,
                    D0BunchLuminosities,                   // D0ILUM measured value
                    false);

                // Finally the resultant table.
                ColumnWiseOSDAVariableTable table = new ColumnWiseOSDAVariableTable(tl.theStoreName, tl.theCaseAlias, tableHeader);
                // The header is written only for the first store that gets this far. A store
                // skipped earlier by continue or by an exception does not use it up.
                if (tableHeader) tableHeader = false;

                // Appends set 1 of every registered variable, the same set read above with
                // firstSet.
                table.appendAllVariablesToTable(tl.mainVariableDataHolderHash, 1, true);
                table.appendTable(computedCDFHourGlassFactors, false);
                table.appendTable(computedCDFLuminosities, false);
                table.appendTable(computedD0HourGlassFactors, false);
                table.appendTable(computedD0Luminosities, false);


                table.appendTable(protonHorizontalBunchEmittances, false);
                table.appendTable(protonVerticalBunchEmittances, false);

                table.appendTable(antiprotonHorizontalBunchEmittances, false);
                table.appendTable(antiprotonVerticalBunchEmittances, false);

                table.appendTable(effectiveCDFEmittances, false);
                table.appendTable(effectiveD0Emittances, false);

                table.appendTable(computedEffectiveCDFEmittances, false);
                table.appendTable(computedEffectiveD0Emittances, false);
                
                table.appendTable(sbdCorrectionFactor, false);
                
                // Each store prints separately to the same tableFile. Only the first one carries
                // the header.
                table.printTable(tableFile);

          }
          catch (NoSuchStoreException e) {
              // Per-store failures are reported and the loop moves on to the next store.
              printIt(" " + e);
          }
          catch (NoSuchCaseException e) {
              printIt(" " + e);
              e.printStackTrace();
          }
          catch (NoSetsForVariableException e) {
              printIt(" " + e);
          }
          catch (RuntimeException e) {
              // This also catches NumberFormatException from the store name and index errors from
              // the bunch loops, so one bad store does not stop the run.
              printIt(" " + e);
              e.printStackTrace();

          }

     }
    }


} // end of TeVLuminosityCmp2.class
