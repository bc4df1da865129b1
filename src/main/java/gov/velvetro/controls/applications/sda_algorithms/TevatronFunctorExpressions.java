/*
 * Builds the named expressions that the repository evaluates for a collider shot and stores them
 * in the map returned by AlgorithmRepository.functorsMap(). Each entry is a small expression tree
 * made from SDAFUtils data lookups, FUtils arithmetic and time helpers, and CommonFunctors physics
 * calls. Later entries often use the result of earlier ones through
 * AlgorithmRepository.expressionCS(name). A key is either a plain name or a (name, (from, to))
 * Pair made by key(), so one quantity can have a date-ranged variant next to its default. main
 * only registers insertExpressions as a builder, and isMultiBatch must be set before that method
 * runs for the multi-batch block at its end to be added.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.storephysics.Particle;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.sda.Pair;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.Callable;

/**
*
*   Expressions for functors registered in the AlgorithmRepository
*
*/


public class TevatronFunctorExpressions
{
  /**
   * Private so the class cannot be instantiated; every member is static and is reached through the
   * class name or through the registration in main.
   */
  private TevatronFunctorExpressions()
  {}


  /**
   * Empties the shared map and fills it again from scratch, so repeated calls give the same
   * contents for the same isMultiBatch value. Date-ranged variants are put next to their
   * plain-name defaults. A date that fails to parse in the first two try blocks aborts the method
   * with a RuntimeException, and the entries already put stay in the map.
   */
  public static void insertExpressions()
  {
    // The returned instance is discarded, so only the call's side effects matter, and they take
    // place before functorsMap is read on the next line.
    AlgorithmRepository.getInstance();
    // Keys are Objects because two kinds share the map: plain String names and the Pair keys built
    // by key(). A Pair key never equals the String key with the same name, so a dated variant sits
    // next to its default instead of replacing it.
    Map<Object, Callable> fm = AlgorithmRepository.functorsMap();

    // Logs the flag and the map size before the clear below, so the size printed is what earlier
    // calls left behind.
    System.out.println("\r\n"+
                       " TevatronFunctor.insertExpressions()"+
                       " isMultiBatch = "+isMultiBatch+
                       " fm.size="+fm.size());
    // Clearing first makes every call start from an empty map. Without it, multi-batch entries
    // from a call made with isMultiBatch true would survive a later call made with it false.
    fm.clear();

    // These three strings are the case groups passed as the first argument of sdaCase and sdaData.
    // The step names used with them below, such as "HEP" or "Set up", must match those groups
    // exactly.
    String                shotCase  = "ColliderShot";
    String                pbarCase  = "PbarTransferShot";
    String                recCase   = "RecyclerShot";

    // Case functors built once and reused in many entries below. Other entries call sdaCase inline
    // with the same arguments instead, and both forms build the same kind of lookup.
    Functor   shotHEP       = SDAFUtils.sdaCase( shotCase, "HEP" );
    Functor   injectPbars   = SDAFUtils.sdaCase( shotCase, "Inject Pbars" );
    Functor   shotFlattop   = SDAFUtils.sdaCase( shotCase, "Flattop" );
    Functor   transferRR2MI = SDAFUtils.sdaCase( recCase, "Pbar Transfer Shot from RR to MI");

    // Start-time functors for three steps of "_shot_". hep_begin is also the start point of "Store
    // Length" and "True Store Length", so both lengths are measured from the start of HEP.
    Functor   proton_injection_time = SDAFUtils.caseStartTime("_shot_", "Inject Protons" );
    Functor   pbar_injection_time   = SDAFUtils.caseStartTime("_shot_", "Inject Pbars"  );
    Functor   hep_begin             = SDAFUtils.caseStartTime("_shot_", "HEP"           );


    // Shared Particle arguments for the physics calls, placed in the Comparable arrays next to the
    // shot string and a plane code.
    Particle            Proton      = new Particle("Proton");
    Particle            AntiProton  = new Particle("AntiProton");
    // HOR and VERT are handed unchanged to the TeVSupertable calls as the plane argument. The H
    // entries use HOR and the V entries use VERT, so swapping these two constants would swap every
    // horizontal and vertical result.
    Integer             HOR         = new Integer(1025);
    Integer             VERT        = new Integer(1026);
    // Arguments for MISBDdata. SBD_01 and SBD_04 feed the regular longitudinal entries. The X
    // variants feed the "Alt." entries, except in the date range built further down, which
    // switches the "Alt." keys back to the regular values.
    Integer             SBD_01      = 20010;
    Integer             SBD_04      = 20013;
    Integer             SBD_01X      = 20016;
    Integer             SBD_04X      = 20019;

    // Used to turn the boundary dates of the date-ranged keys into epoch milliseconds.
    // SimpleDateFormat uses the default time zone, so the same boundary gives a different
    // millisecond value on hosts in different zones. Several inputs below carry four-digit years;
    // this pattern still reads them as that literal year.
    SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yy");

    // shotStartTime and shotFinishTime and caseStartTime/FinishTime are built for "_shot_"
    fm.put( "Shot Start Time",  SDAFUtils.shotStartTime("MM/dd/yyyy HH:mm:ss", "_shot_") );
    // The three times registered here are the same functor objects built above, not new lookups.
    fm.put( "Inject Protons Time",  proton_injection_time );
    fm.put( "Inject Pbars Time",  pbar_injection_time );
    fm.put( "HEP Time",  hep_begin );
    // The finish of the whole "_shot_", unlike "True Store Length" below, which ends at the finish
    // of the HEP case.
    fm.put( "Shot Finish Time", SDAFUtils.shotFinishTime("_shot_") );
    // Start of HEP minus start of the "Proton Injection porch" step. The first argument is the
    // later time, so a normal shot gives a positive difference.
    fm.put( "Shot Setup Time",  FUtils.timeDiff(
        SDAFUtils.caseStartTime("_shot_", "HEP"),
        SDAFUtils.caseStartTime("_shot_", "Proton Injection porch")
    ));

    // Time from the HEP start to the finish of the whole shot, converted to hours and printed with
    // the pattern "#####.00". For example 17.5 hours shows as "17.50". Compare "True Store
    // Length", which stops at the HEP finish.
    fm.put( "Store Length",
              FUtils.formatTimeAsDoubleH(
                "#####.00",
                FUtils.timeDiff(
                  SDAFUtils.shotFinishTime("_shot_"),
                  hep_begin
                )
              )
    );

    // Delegates completely to CommonFunctors; only the shot placeholder is passed.
    fm.put( "How Store ended", CommonFunctors.storeFinishState("_shot_") );

    // Arguments alternate between a formatted value and a text: the Abort start time, the Pause
    // HEP start time, and the HEP duration, each followed by "no comment yet" or "need rebuild".
    // firstGoodStr receives all six in this order, so their order decides which candidate is tried
    // first.
    fm.put( "Auto Store Comment",
            CommonFunctors.firstGoodStr(
              FUtils.formatTimeAsDoubleH(
                 "#####.00",
                 SDAFUtils.caseStartTime("_shot_", "Abort")
              ), "no comment yet",
              FUtils.formatTimeAsDoubleH(
                 "#####.00",
                 SDAFUtils.caseStartTime("_shot_", "Pause HEP")
              ), "no comment yet",
              FUtils.formatTimeAsDoubleH(
                 "#####.00",
                 FUtils.timeDiff(
                   SDAFUtils.caseFinishTime( "_shot_", "HEP"),
                   SDAFUtils.caseStartTime( "_shot_", "HEP")
                 )
              ), "need rebuild"
            )
    );

    // A three-level selector on the two bunch counts. A positive product means both counts are
    // non-zero, giving "Mixed". Otherwise the recycler count and then the accumulator count are
    // tested on their own. With nrec = 0 and nacc = 4 the product is 0, the recycler test fails
    // and the accumulator test holds, giving "Acc. only". Two zero counts fall through to "Unknown
    // ?".
    fm.put( "Store Type",
    FUtils.selector(
        FUtils.lt(
            SDAFUtils.zero,
            FUtils.mult(
                CommonFunctors.nrecBunches(),
                CommonFunctors.naccBunches()
            )
        ),
        "Mixed",
        FUtils.selector(
            FUtils.lt(
                SDAFUtils.zero,
                CommonFunctors.nrecBunches()
            ),
            "Rec. only",
            FUtils.selector(
                FUtils.lt(
                    SDAFUtils.zero,
                    CommonFunctors.naccBunches()
                ),
                "Acc. only",
                "Unknown ?"
            )
        )
    )
    );


    // The three MCR luminosities take the last set of the HEP case; the initial luminosities below
    // take set one.
    fm.put( "MCR CDF Lum",            SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, SDAFUtils.lastSet, "C:IB0LUM") );
    fm.put( "MCR D0 Lum",             SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, SDAFUtils.lastSet, "C:ID0LUM") );
    fm.put( "MCR Avg Lum",            SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, SDAFUtils.lastSet, "C:IAVLUM") );
    // Same HEP case but set one with an extra zero argument, the first-set counterpart of the
    // lastSet readings above.
    fm.put( "CDF Initial Lum",        SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, AlgorithmRepository.one, "C:B0ILUM", SDAFUtils.zero ));
    // Reads C:D0ANLM in set one from index one through nBunches and wraps the result with
    // toBunchData, unlike the CDF initial luminosity above, which reads a single element. A
    // date-ranged key for this name is added near the end.
    fm.put( "D0 Initial Lum", CommonFunctors.toBunchData(SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, AlgorithmRepository.one, "C:D0ANLM",
                                                              AlgorithmRepository.one, AlgorithmRepository.nBunches ) ));
    // forLoop binds the string "bunch" as its loop variable. The same string is passed to
    // computeLumCDF inside the body, so the two must match for each pass to see its own index.
    // This loop runs 0 to 35, while most per-bunch loops below run 1 to 36.
    fm.put( "Calculated CDF initial Lum", CommonFunctors.toBunchData(
        FUtils.forLoop("bunch",0,35,
           CommonFunctors.storePhysicsCall(
            "TeVLuminosityComparison",
            new Comparable[]{"_shotString_"}, "computeLumCDF", "bunch"
         )
    ) ));

    // The D0 counterpart of the entry above, with the same loop bounds; only the method name
    // differs.
    fm.put( "Calculated D0 initial Lum", CommonFunctors.toBunchData(
        FUtils.forLoop("bunch",0,35,
           CommonFunctors.storePhysicsCall(
            "TeVLuminosityComparison",
            new Comparable[]{"_shotString_"}, "computeLumD0", "bunch"
         )
    ) ));

    // Applies the trapezoid rule over unit steps: the sum of all HEP sets minus half of the first
    // plus last set, times 0.6. For set values 2, 4 and 6 the sum is 12, half the two ends is 4,
    // giving 8, and 0.6 × 8 = 4.8. lastGood gives the last value and sumIgnoreErrors gives the
    // sum, so bad samples do not stop the total.
    fm.put(
        "Delivered Lum for CDF for this store", FUtils.mult(
            0.6,
            FUtils.sub(
                FUtils.sumIgnoreErrors(
                    SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, SDAFUtils.allSets, "C:B0ILUM",
                        SDAFUtils.zero
                    )
                ),
                FUtils.mult(
                    0.5,
                    FUtils.add(
                        SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, AlgorithmRepository.one, "C:B0ILUM",
                            SDAFUtils.zero
                        ), CommonFunctors.lastGood(
                            SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, SDAFUtils.allSets, "C:B0ILUM",
                                SDAFUtils.zero
                            )
                        )
                    )
                )
            )
        )
    );

    // The same trapezoid formula as the CDF entry, evaluated per bunch from one to nBunches, with
    // "bunch" as the last argument of each read. The dated variant near the end uses lastSet for
    // the end point where this one uses lastGood.
    fm.put(
        "Delivered Lum for D0 for this store", CommonFunctors.toBunchData(
            FUtils.forLoop("bunch", AlgorithmRepository.one.intValue(), AlgorithmRepository.nBunches.intValue(),
                FUtils.mult(
                    0.6,
                    FUtils.sub(
                        FUtils.sumIgnoreErrors(
                            SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, SDAFUtils.allSets, "C:D0ANLM",
                                "bunch"
                            )
                        ),
                        FUtils.mult(
                            0.5,
                            FUtils.add(
                                SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, AlgorithmRepository.one, "C:D0ANLM",
                                    "bunch"
                                ), CommonFunctors.lastGood(
                                    SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, SDAFUtils.allSets, "C:D0ANLM",
                                        "bunch"
                                    )
                                )
                            )
                        )
                    )
                )
            )
        )
    );

    // The fit window opens 5 minutes after HEP starts and closes at the earlier of the HEP finish
    // or 2h5m after the start, so it spans at most two hours. With HEP from 20:00 to 21:30 the
    // window is 20:05 to 21:30; if HEP runs past 22:05 the window ends at 22:05. The character
    // argument is 'C' here and 'Z' in the D0 entry.
    fm.put( "CDF Lum Lifetime",       CommonFunctors.osdaPhysicsCall(
      "LifeTimeFromD44",
      new Comparable[]{CommonFunctors.TRUE,
                       FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "5m" ),
                       FUtils.timeMin(
                         SDAFUtils.caseFinishTime( "_shot_", "HEP"),
                         FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "2h5m" )
                       ),
                       CommonFunctors.TRUE, new Character('C'), AlgorithmRepository.minusOne
      },
      "getLambda"
    ));

    // Identical to the CDF lifetime entry except for the character 'Z'.
    fm.put( "D0 Lum Lifetime",        CommonFunctors.osdaPhysicsCall(
      "LifeTimeFromD44",
      new Comparable[]{CommonFunctors.TRUE,
                       FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "5m" ),
                       FUtils.timeMin(
                         SDAFUtils.caseFinishTime( "_shot_", "HEP"),
                         FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "2h5m" )
                       ),
                       CommonFunctors.TRUE, new Character('Z'), AlgorithmRepository.minusOne
      },
      "getLambda"
    ));


    // Both end-of-HEP luminosities call TeVLuminosityComparison with the shot string as the only
    // constructor argument; only the method name differs.
    fm.put( "CDF Lum in the end of HEP", CommonFunctors.storePhysicsCall(
       "TeVLuminosityComparison", new Comparable[]{"_shotString_" }, "getLastCDFLum"
    ));
    fm.put( "D0 Lum in the end of HEP", CommonFunctors.storePhysicsCall(
       "TeVLuminosityComparison", new Comparable[]{"_shotString_" }, "getLastD0Lum"
    ));

    // Per-bunch results from 0 to 35 of computeLumCDFLast. The key texts of this entry and the
    // next are looked up by exact string, so any change must also be made wherever they are read.
    fm.put( "Calculated CDF Lum in the ned of HEP", CommonFunctors.toBunchData(
        FUtils.forLoop("bunch",0,35, CommonFunctors.storePhysicsCall(
           "TeVLuminosityComparison", new Comparable[]{"_shotString_" }, "computeLumCDFLast", "bunch"
        )
    )));
    fm.put( "Calculated D0 Lum in the ned of HEP", CommonFunctors.toBunchData(
        FUtils.forLoop("bunch",0,35, CommonFunctors.storePhysicsCall(
           "TeVLuminosityComparison", new Comparable[]{"_shotString_" }, "computeLumD0Last", "bunch"
        )
    )));

    // Takes the first value of A:IBEAMB in set one of the "Unstack pbars" step of the
    // PbarTransferShot group, read through the "_minus_shot_" placeholder rather than "_shot_".
    fm.put( "Start Accumulator Stack",  ////////// check this!!!
            CommonFunctors.first(
              SDAFUtils.sdaData(
                shotCase, "_minus_shot_",
                SDAFUtils.sdaCase( pbarCase, "Unstack pbars"),
                AlgorithmRepository.one,
                "A:IBEAMB"
              )
           )
    );
    // The first value of the "Recycler Before Transfer" entry; the link is only by name, so that
    // key must keep its exact text.
    fm.put( "Start Recycler Stash",  ////////// check this!!!
            CommonFunctors.first(
              AlgorithmRepository.expressionCS( "Recycler Before Transfer" )
            )
    );


    // Unstacked amount divided by starting stash, both resolved by name. For example 60 unstacked
    // out of a stash of 240 gives 0.25.
    fm.put( "Recycler Unstacking Fraction",
            FUtils.div(
              AlgorithmRepository.expressionCS( "Recycler Amount Unstacked" ),
              AlgorithmRepository.expressionCS( "Start Recycler Stash" )
            )
    );

    // Both transfer readings take all sets of R:BEAME4 at the RR-to-MI transfer. The last argument
    // is zero here and one in "Recycler After Transfer", which is all that tells the two apart.
    fm.put( "Recycler Before Transfer",
                    SDAFUtils.sdaData(
                        shotCase,
                        "_rec_shot_",
                        transferRR2MI,
                        SDAFUtils.allSets, "R:BEAME4",
                        SDAFUtils.zero
                    )
    );

    // The same read as "Recycler Before Transfer" but with one as the last argument.
    fm.put( "Recycler After Transfer",
                    SDAFUtils.sdaData(
                        shotCase,
                        "_rec_shot_",
                        transferRR2MI,
                        SDAFUtils.allSets,
                        "R:BEAME4",
                        AlgorithmRepository.one
                    )
    );

    // First value of the before-transfer series minus last value of the after-transfer series. For
    // example a before series starting at 300 and an after series ending at 180 gives 120.
    fm.put( "Recycler Amount Unstacked",
            FUtils.sub(
              CommonFunctors.first(AlgorithmRepository.expressionCS( "Recycler Before Transfer" )),
              CommonFunctors.last(AlgorithmRepository.expressionCS( "Recycler After Transfer" ))
            )
    );

    //
    // Recycler stash before and after transfer while the Rec. Intens. monitor was broken 30Jan2007 - 30Sep2007
    //
    try {
      // Start and end of the range in epoch milliseconds, parsed with dateParser. The two keys
      // built from this pair below replace the R:BEAME4 readings with R:BEAM and R:BEAMS readings
      // for shots in that range.
      Pair<Long,Long> recDcctBroken = new Pair<Long,Long>(
                                            dateParser.parse("01/30/07").getTime(),
                                            dateParser.parse("09/30/07").getTime()
                                      );
      // Puts the plain-name before-transfer entry again with the same expression. A second put
      // under an existing key replaces the stored value.
      fm.put( "Recycler Before Transfer",
                    SDAFUtils.sdaData(
                        shotCase,
                        "_rec_shot_",
                        transferRR2MI,
                        SDAFUtils.allSets, "R:BEAME4",
                        SDAFUtils.zero
                    )
      );

      // Ranged variant of the after-transfer reading that uses R:BEAM with no trailing index
      // argument.
      fm.put(
        new Pair( "Recycler After Transfer",  recDcctBroken),
                    SDAFUtils.sdaData(
                        shotCase,
                        "_rec_shot_",
                        transferRR2MI,
                        SDAFUtils.allSets,
                        "R:BEAM"
                    )
      );

      // Ranged variant of the before-transfer reading that uses R:BEAMS, also with no trailing
      // index.
      fm.put(
        new Pair( "Recycler Before Transfer",  recDcctBroken),
                    SDAFUtils.sdaData(
                        shotCase,
                        "_rec_shot_",
                        transferRR2MI,
                        SDAFUtils.allSets,
                        "R:BEAMS"
                    )
      );
    }
    catch( Exception exc ) {
      // A parse failure is wrapped in an unchecked exception, so insertExpressions stops here and
      // the entries put so far remain in the map.
      throw new RuntimeException( exc );
    }


    // add with a single argument combines the values of all sets of I:BEAMS at the RR-to-MI
    // transfer; the next entry averages the same read.
    fm.put( "RR pbars at MI, 8 GeV", FUtils.add( SDAFUtils.sdaData(shotCase, "_rec_shot_", transferRR2MI,
                                                   SDAFUtils.allSets, "I:BEAMS")
    ));
    // The average of the same series. "Pbar to MI transfer eff, avg" in its dated form scales this
    // by 9.
    fm.put( "RR pbars at MI, 8 GeV, average", FUtils.average( SDAFUtils.sdaData(shotCase, "_rec_shot_", transferRR2MI,
                                                   SDAFUtils.allSets, "I:BEAMS")
    ));


    // Combines all sets of I:AWGSUM in the "RR Accelerate Pbars in the MI" step, the same device
    // and step as "Pbar at MI, 150 GeV from Recycler".
    fm.put( "RR pbars at MI, 150 GeV, after coal.", FUtils.add( SDAFUtils.sdaData(shotCase, "_rec_shot_",
      SDAFUtils.sdaCase(recCase, "RR Accelerate Pbars in the MI"), SDAFUtils.allSets, "I:AWGSUM")
    ));


    // This quantity has only date-ranged keys and no plain-name default. Both ranges meet at the
    // same boundary, 02/01/05.
    try {
      // From epoch zero to the boundary, the value is T:SBDAIS in the last set of "Inject Pbars",
      // component zero.
      fm.put( new Pair( "SBD pbars at Tev, 150 GeV", new Pair( 0L, dateParser.parse("02/01/05").getTime())),
                    SDAFUtils.sdaData(shotCase, "_shot_", injectPbars,
                    SDAFUtils.lastSet, "T:SBDAIS", SDAFUtils.zero) );
      // From the boundary on, the value is the sum over transfers 1 to 9 of T:SBDAIS minus
      // T:SBASUM at the same transfer. For example transfer readings of 12 and 3 on every transfer
      // give 9 × 9 = 81.
      fm.put( new Pair( "SBD pbars at Tev, 150 GeV", new Pair( dateParser.parse("02/01/05").getTime(), Long.MAX_VALUE)),
              FUtils.add( FUtils.forLoop("transfer",1,9,
                    FUtils.sub(
                       SDAFUtils.sdaData(shotCase, "_shot_", injectPbars,
                           "transfer", "T:SBDAIS", SDAFUtils.zero),
                       SDAFUtils.sdaData(shotCase, "_shot_", injectPbars,
                           "transfer", "T:SBASUM", SDAFUtils.zero)
                    )
               )
               ));
    }
    catch( Exception exc ) {
      // As with the block above, a parse failure stops the method with an unchecked exception.
      throw new RuntimeException( exc );
    }




    // FBI pbar intensities at the last set of "Inject Pbars", indices one through nBunches,
    // wrapped as bunch data like the SBD entries that follow.
    fm.put( "FBI, pbars at Tev, 150 GeV", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", injectPbars,
                                                     SDAFUtils.lastSet, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));


    // The SBD pbar stage entries differ only in step name and set choice: lastSet for most steps,
    // set one for begin HEP and set zero for Flattop and Initiate Collisions.
    fm.put( "SBD, pbars at Before Ramp", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Before Ramp"),
                                                     SDAFUtils.lastSet, "T:SBDAIS", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));


    fm.put( "SBD, pbars at Squeeze", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Squeeze"),
                                                     SDAFUtils.lastSet, "T:SBDAIS", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));

    // Begin HEP reads set one where end HEP below reads lastSet, so the two bracket the HEP case.
    fm.put( "SBD, pbars at begin HEP", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                                     AlgorithmRepository.one, "T:SBDAIS", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));


    fm.put( "SBD, pbars at end HEP", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                                     SDAFUtils.lastSet, "T:SBDAIS", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));

    // Flattop uses set zero, unlike the proton Flattop entries below, which use lastSet.
    fm.put( "SBD, pbars at Flattop", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", shotFlattop,
                                                     SDAFUtils.zero, "T:SBDAIS", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));

    // Initiate Collisions also uses set zero for pbars; the proton SBD and FBI Initiate Collisions
    // entries use lastSet.
    fm.put( "SBD, pbars at Initiate Collisions", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Initiate Collisions"),
                                                     SDAFUtils.zero, "T:SBDAIS", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));



    // The key text here has no comma after "SBD", unlike its neighbours. "SBD pbars/bunch at
    // Remove Halo" and both effective-emittance entries look it up by exactly this text.
    fm.put( "SBD pbars at Remove Halo", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Remove Halo"),
                                                     SDAFUtils.lastSet, "T:SBDAIS", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));

    fm.put( "FBI, pbars at Remove Halo", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Remove Halo"),
                                                     SDAFUtils.lastSet, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));

    // Sum of the Remove Halo bunch data divided by the bunch count, which gives the mean per
    // bunch. For example a total of 3600 over 36 bunches gives 100.
    fm.put( "SBD pbars/bunch at Remove Halo", FUtils.div(CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "SBD pbars at Remove Halo" )),
                                   AlgorithmRepository.nBunches));

    // Reads component zero of C:FBIANG in the last Remove Halo set and divides it by nBunches,
    // instead of summing per-bunch data as the SBD entry above does.
    fm.put( "FBI, pbars/bunch at Remove Halo", FUtils.div(SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Remove Halo"),
                                                    SDAFUtils.lastSet, "C:FBIANG", SDAFUtils.zero), AlgorithmRepository.nBunches) );

    // Same shape as the other SBD pbar stages, at the last set of Pause HEP.
    fm.put( "SBD, pbars at Pause HEP", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Pause HEP"),
                                                     SDAFUtils.lastSet, "T:SBDAIS", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));


    // Per-set readings of G:TURN15 across all sets of the Booster-to-MI injection step, wrapped as
    // bunch data. The multi-batch variant at the end stores the raw reading without the wrap.
    fm.put( "Booster turns",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"), SDAFUtils.allSets, "G:TURN15"
)));

    // Same shape as "Booster turns" for G:BNCH15. That device is also one factor of the default "p
    // Booster intensity".
    fm.put( "Booster bunches",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"), SDAFUtils.allSets, "G:BNCH15"
)));

    // Main Booster ring intensity
    fm.put( "p Booster intensity",
      CommonFunctors.toBunchData(
        FUtils.forLoop( "bunch", 1, 36,
          FUtils.mult( 12.345679012345679,
            FUtils.mult(
              SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"),
                                                                                    "bunch", "B:CHGB15"),
              SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"),
                                                                               "bunch", "G:BNCH15")
            )
          )
      )
    ));

    // Stays null unless parsing succeeds. The resulting pair starts the I:852HLD form of "p
    // Booster intensity" and is open-ended at Long.MAX_VALUE.
    Pair<Long,Long> newBooster = null;
    // The four-digit year is read literally by the two-letter year pattern, so this boundary falls
    // in 2008.
    try { newBooster = new Pair<Long,Long>(dateParser.parse("08/11/2008").getTime(), Long.MAX_VALUE ); }
    catch( Exception neverHappend ) {}
    // Booster ring intensity from I:852HLD, since 08/11/2008
    fm.put( key("p Booster intensity", newBooster),
      CommonFunctors.toBunchData(
        FUtils.forLoop( "bunch", 1, 36,
          FUtils.mult( 1000.0,
            SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"),
                                                                               "bunch", "I:852HLD")
          )
        )
    ));



    // Per bunch from 1 to 36, I:BEAM at the Booster-to-MI step scaled by 1000.
    fm.put("p at MI, 8 GeV",
      CommonFunctors.toBunchData(
        FUtils.forLoop( "bunch", 1, 36,
          FUtils.mult( 1000.0,
            SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"),
                               "bunch", "I:BEAM")
          )
        )
      ));



    // All sets of I:P1IWG in the "Accelerate Protons in MI" step, wrapped as bunch data.
    // Multi-batch shots get a merged two-device variant at the end.
    fm.put( "p at MI, 150 GeV before coalescing",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Accelerate Protons in MI"), SDAFUtils.allSets, "I:P1IWG"
      )));

    // Component zero of T:PQNPI1 for each set from 1 to 36 of the "Inject Protons" step.
    fm.put( "p at MI, 150 GeV after coal",
      CommonFunctors.toBunchData(
        FUtils.forLoop("bunch", 1, 36,
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), "bunch", "T:PQNPI1", SDAFUtils.zero
        )
    )));

    // Passes the loop variable as both the set and the component, so pass n reads element n of set
    // n, the diagonal of the set-by-bunch table.
    fm.put( "SBD p at Tev injection",
      CommonFunctors.toBunchData(
        FUtils.forLoop("bunch", 1, 36,
          SDAFUtils.sdaData(
            shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), "bunch", "T:SBDPIS", "bunch"
      )
    )));

    // Fixes the set at nBunches and varies only the component, so all 36 values come from one set.
    fm.put( "FBI, p at Tev injection",
      CommonFunctors.toBunchData(
        FUtils.forLoop("bunch", 1, 36,
          SDAFUtils.sdaData(
            shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), AlgorithmRepository.nBunches, "C:FBIPNG", "bunch"
      )
    )));

    // The SBD proton stage entries read T:SBDPIS from index one through nBunches. Set one is used
    // for begin HEP and lastSet for every other step.
    fm.put( "SBD, protons at Pbar Injection porch",
                 CommonFunctors.toBunchData(
                   SDAFUtils.sdaData(shotCase, "_shot_",
                                    SDAFUtils.sdaCase(shotCase, "Pbar Injection porch" ),
                                    SDAFUtils.lastSet, "T:SBDPIS",
                                    AlgorithmRepository.one, AlgorithmRepository.nBunches
                  )
    ));

    fm.put( "SBD, protons at Pbar Injection",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars"),
                                                                               SDAFUtils.lastSet, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "SBD, protons at Before Ramp",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Before Ramp"),
                                                                               SDAFUtils.lastSet, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "SBD, protons at Squeeze",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Squeeze"),
                                                                               SDAFUtils.lastSet, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    // Begin HEP is the only proton SBD stage that reads set one.
    fm.put( "SBD, protons at begin HEP",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                                                               AlgorithmRepository.one, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    // End of HEP reads lastSet of the same case, so this entry and the previous one give the first
    // and last snapshot of HEP.
    fm.put( "SBD, protons at end HEP",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                                                               SDAFUtils.lastSet, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "SBD, protons at Flattop",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Flattop"),
                                                                               SDAFUtils.lastSet, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    // The FBI proton stages mirror the SBD ones with C:FBIPNG, using the same set choice per step.
    fm.put( "FBI, protons at Pbar Injection Porch",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Pbar Injection porch"),
                                                                               SDAFUtils.lastSet, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "FBI, protons at Pbar Injection",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars"),
                                                                               SDAFUtils.lastSet, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "FBI, protons at Before Ramp",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Before Ramp"),
                                                                               SDAFUtils.lastSet, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "FBI, protons at Initiate Collisions",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Initiate Collisions"),
                                                                               SDAFUtils.lastSet, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "FBI, protons at Squeeze",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Squeeze"),
                                                                               SDAFUtils.lastSet, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "FBI, protons at begin HEP",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                                                               AlgorithmRepository.one, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "FBI, protons at end HEP",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                                                               SDAFUtils.lastSet, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "FBI, protons at Flattop",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Flattop"),
                                                                               SDAFUtils.lastSet, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    // Unlike the pbar SBD Initiate Collisions entry, this one reads lastSet.
    fm.put( "SBD, protons at Initiate Collisions",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Initiate Collisions"),
                                                                               SDAFUtils.lastSet, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    // "p overall Booster->HEP" does not use this entry; it uses the FBI counterpart below. Both
    // effective-emittance entries look this key up by exact text.
    fm.put( "SBD p at Remove Halo",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Remove Halo"),
                                                                               SDAFUtils.lastSet, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));
    // Numerator of "p overall Booster->HEP", which looks it up by exactly this text.
    fm.put( "FBI p at Remove Halo",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Remove Halo"),
                                                                               SDAFUtils.lastSet, "C:FBIPNG",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    fm.put( "SBD, protons at Pause HEP",
      CommonFunctors.toBunchData(
        SDAFUtils.sdaData(
          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Pause HEP"),
                                                                               SDAFUtils.lastSet, "T:SBDPIS",
                                                                               AlgorithmRepository.one, AlgorithmRepository.nBunches
  )));

    // A single reading of T:BEAM in set one of HEP, with no index argument.
    fm.put( "DC Beam",  SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"), AlgorithmRepository.one, "T:BEAM") );
    // Unlike the luminosity lifetimes, this window starts at the HEP start itself, ends at most 2
    // hours later, and omits the leading TRUE flag. All sets are passed where the others pass
    // minusOne.
    fm.put( "DC Beam Lifetime", CommonFunctors.osdaPhysicsCall(
      "LifeTimeFromD44",
      new Comparable[]{SDAFUtils.caseStartTime( "_shot_", "HEP"),
                       FUtils.timeMin(
                         SDAFUtils.caseFinishTime( "_shot_", "HEP"),
                         FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "2h" )
                       ),
                       CommonFunctors.TRUE, new Character('B'), SDAFUtils.allSets
      },
      "getLambda"
    ));


    // The last set of R:EMHANM in the Recycler "Set up" step. From 10/01/07 a date-ranged key
    // replaces this value with the fixed text "N/A".
    fm.put( "Extracted Recycler Horizontal Emittance",
      SDAFUtils.sdaData(
        shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "Set up"),
        SDAFUtils.lastSet,
        "R:EMHANM"
    ));

    // Averages all sets of R:FWHEMI at index 36 during "Inject Pbars", using averageWONaN so that
    // NaN samples are left out rather than spoiling the mean.
    fm.put( "Rec FW Horizontal Emittance",
      FUtils.averageWONaN(
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars"),
                                                                                         SDAFUtils.allSets,
                                                                                         "R:FWHEMI", new Integer(36)
      )));
    // The MIEmittVarious entries pass TRUE for horizontal and FALSE for vertical as the second
    // constructor argument, next to the particle.
    fm.put( "Pbar H emitt, MI 8 GeV",
      CommonFunctors.storePhysicsCall(
         "MIEmittVarious",
         new Comparable[]{"_shotString_", CommonFunctors.TRUE, AntiProton}, "getItAt8GeV"
    ));
    fm.put( "Pbar H emitt, MI 150 GeV",
      CommonFunctors.storePhysicsCall( "MIEmittVarious", new Comparable[]{"_shotString_", CommonFunctors.TRUE, AntiProton}, "getIt150AfterCoalesced"));
    // The TeVSupertable emittance entries differ only in particle, plane constant and method name;
    // the step is chosen by the method, not by an SDA case.
    fm.put( "Pbar H emitt Tev 150, Before Ramp", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItBeforeRamp"
    ));
    fm.put( "Pbar H emitt Tev 980, Flattop", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItFlatTop"
    ));
    fm.put( "Pbar H emitt Remove Halo", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItRemoveHalo"
    ));


    // The vertical counterpart of the horizontal extracted emittance, also replaced with "N/A"
    // from 10/01/07.
    fm.put( "Extracted Recycler Vertical Emittance",
      SDAFUtils.sdaData(
        shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "Set up"),
        SDAFUtils.lastSet,
        "R:EMVANM"
    ));

    // The vertical counterpart of the FW horizontal average, also skipping NaN samples.
    fm.put( "Rec FW Vertical Emittance",
      FUtils.averageWONaN(
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars"),
                                                                                         SDAFUtils.allSets,
                                                                                         "R:FWVEMI", new Integer(36)
      )));

    // pre-mined emittances
    fm.put( "Premined Rec H Schottky Emitt",
      SDAFUtils.sdaData(
        shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "Set up"),
        SDAFUtils.zero,
        "R:EMITHA"
    ));

    // The premined readings all use set zero of the Recycler "Set up" step; the FW ones add the
    // index 36 used by the FW averages above.
    fm.put( "Premined Rec V Schottky Emitt",
      SDAFUtils.sdaData(
        shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "Set up"),
        SDAFUtils.zero,
        "R:EMITVA"
    ));

    // Same device and index as "Rec FW Horizontal Emittance", but a single set-zero reading from
    // the Recycler group instead of an average over the shot's injection sets.
    fm.put( "Premined Rec FW H Schottky Emitt",
      SDAFUtils.sdaData(
        shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "Set up"),
        SDAFUtils.zero,
        "R:FWHEMI", new Integer(36)
    ));
    fm.put( "Premined Rec FW V Schottky Emitt",
      SDAFUtils.sdaData(
        shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "Set up"),
        SDAFUtils.zero,
        "R:FWVEMI", new Integer(36)
    ));
    // ~pre-mined emittances

    fm.put( "Pbar V emitt, MI 8 GeV",
      CommonFunctors.storePhysicsCall(
         "MIEmittVarious", new Comparable[]{"_shotString_", CommonFunctors.FALSE, AntiProton}, "getItAt8GeV"
    ));
    // FALSE as the second argument selects the vertical reading, matching the key.
    fm.put( "Pbar V emitt, MI 150 GeV",
      CommonFunctors.storePhysicsCall( "MIEmittVarious", new Comparable[]{"_shotString_", CommonFunctors.FALSE, AntiProton}, "getIt150AfterCoalesced"));
    // The vertical entries pass VERT; otherwise each mirrors its horizontal counterpart.
    fm.put( "Pbar V emitt Tev 150, Before Ramp", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItBeforeRamp"
    ));
    fm.put( "Pbar V emitt Tev 980, Flattop", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItFlatTop"
    ));
    fm.put( "Pbar V emitt Remove Halo", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItRemoveHalo"
    ));
    // Squeeze, Initiate Collisions, Injection and Pause HEP emittances each come in an H and V
    // pair that differs only by the plane constant.
    fm.put( "Pbar V emitt at Squeeze", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItAtSqueeze"
    ));
    fm.put( "Pbar H emitt at Squeeze", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItAtSqueeze"
    ));
    fm.put( "Pbar V emitt at Initiate Collisions", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItAtInitiateCollisions"
    ));
    fm.put( "Pbar H emitt at Initiate Collisions", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItAtInitiateCollisions"
    ));
    fm.put( "Pbar V emitt at Injection", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItAtInjection"
    ));
    fm.put( "Pbar V emitt at Pause HEP", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItPauseHEP"
    ));
    fm.put( "Pbar H emitt at Pause HEP", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItPauseHEP"
    ));

    fm.put( "Pbar H emitt at Injection", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItAtInjection"
    ));

    // The proton emittance entries repeat the pbar set with Proton in place of AntiProton, plus
    // two steps the pbars lack: the Pbar Injection Porch and the end of Pbar Injection.
    fm.put( "P H emitt at Injection", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItAtInjection"
    ));

    // The Pbar Injection Porch step has only proton entries, in H here and V further down.
    fm.put( "P H emitt at Pbar Injection Porch",
      CommonFunctors.storePhysicsCall(
         "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItAtPbarInjectionPorch"
    ));

    fm.put( "P H emitt, MI 8 GeV",
      CommonFunctors.storePhysicsCall(
         "MIEmittVarious", new Comparable[]{"_shotString_", CommonFunctors.TRUE, Proton}, "getItAt8GeV"
    ));

    fm.put( "P H emitt, MI 150 GeV",
      CommonFunctors.storePhysicsCall( "MIEmittVarious", new Comparable[]{"_shotString_", CommonFunctors.TRUE, Proton}, "getIt150AfterCoalesced"));

    fm.put( "P H emitt Tev 150 Before Ramp", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItBeforeRamp"
    ));
    fm.put( "P H emitt Tev 980 Flattop", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItFlatTop"
    ));
    fm.put( "P H emitt Remove Halo", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItRemoveHalo"
    ));


    fm.put( "P V emitt, MI 8 GeV",
      CommonFunctors.storePhysicsCall( "MIEmittVarious", new Comparable[]{"_shotString_", CommonFunctors.FALSE, Proton}, "getItAt8GeV"
    ));

    fm.put( "P V emitt, MI 150 GeV",
      CommonFunctors.storePhysicsCall( "MIEmittVarious", new Comparable[]{"_shotString_", CommonFunctors.FALSE, Proton}, "getIt150AfterCoalesced"
    ));

    fm.put( "P V emitt Tev 150 Before Ramp", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItBeforeRamp"
    ));

    fm.put( "P V emitt Tev 980 Flattop", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItFlatTop"
    ));
    fm.put( "P V emitt Remove Halo", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItRemoveHalo"
    ));


    fm.put( "P V emitt at Squeeze", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItAtSqueeze"
    ));
    fm.put( "P H emitt at Squeeze", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItAtSqueeze"
    ));

    fm.put( "P V emitt at Initiate Collisions", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItAtInitiateCollisions"
    ));
    fm.put( "P H emitt at Initiate Collisions", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItAtInitiateCollisions"
    ));
    fm.put( "P V emitt at Pause HEP", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItPauseHEP"
    ));
    fm.put( "P H emitt at Pause HEP", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItPauseHEP"
    ));

    fm.put( "P V emitt at Injection", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItAtInjection"
    ));
    fm.put( "P V emitt at Pbar Injection Porch",
      CommonFunctors.storePhysicsCall(
         "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItAtPbarInjectionPorch"
    ));
    // getItAtCaseEnd takes the step name as an extra argument after the method name instead of
    // having the step in the method name.
    fm.put( "P V emitt at Pbar Injection", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItAtCaseEnd", "Inject Pbars"
    ));
    fm.put( "P H emitt at Pbar Injection", CommonFunctors.storePhysicsCall( "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItAtCaseEnd", "Inject Pbars"
    ));




    // Tries TeVSupertable first and falls back to TeVEmittVarious, whose two flags encode the
    // plane and the particle. Here TRUE, FALSE for pbar horizontal, matching the H pbar entries
    // that follow.
    fm.put( "Pbar H emitt at Remove Halo from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItFromSyncLiteRemoveHalo"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.TRUE, CommonFunctors.FALSE},
                                              "getItFromSyncLiteRemoveHalo")));


    fm.put( "Pbar H emitt at begin HEP from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItFromSyncLiteAtHEP"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.TRUE, CommonFunctors.FALSE},
                                              "getItFromSyncLiteAtHEP")));


    fm.put( "Pbar H emitt at end HEP from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItFromSyncLiteEndHEP"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.TRUE, CommonFunctors.FALSE},
                                              "getItFromSyncLiteEndHEP")));

    // The vertical pbar synchrotron-light entries pass FALSE, FALSE to the fallback.
    fm.put( "Pbar V emitt at Remove Halo from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItFromSyncLiteRemoveHalo"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.FALSE, CommonFunctors.FALSE},
                                              "getItFromSyncLiteRemoveHalo")));


    fm.put( "Pbar V emitt at begin HEP from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItFromSyncLiteAtHEP"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.FALSE, CommonFunctors.FALSE},
                                              "getItFromSyncLiteAtHEP")));


    fm.put( "Pbar V emitt at end HEP from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItFromSyncLiteEndHEP"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.FALSE, CommonFunctors.FALSE},
                                              "getItFromSyncLiteEndHEP")));

    // The proton synchrotron-light entries set the second fallback flag to TRUE: TRUE, TRUE for
    // horizontal and FALSE, TRUE for vertical below.
    fm.put( "P H emitt at Remove Halo from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItFromSyncLiteRemoveHalo"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.TRUE, CommonFunctors.TRUE},
                                              "getItFromSyncLiteRemoveHalo")));


    fm.put( "P H emitt at begin HEP from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItFromSyncLiteAtHEP"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.TRUE, CommonFunctors.TRUE},
                                              "getItFromSyncLiteAtHEP")));


    fm.put( "P H emitt at end HEP from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItFromSyncLiteEndHEP"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.TRUE, CommonFunctors.TRUE},
                                              "getItFromSyncLiteEndHEP")));

    fm.put( "P V emitt at Remove Halo from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItFromSyncLiteRemoveHalo"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.FALSE, CommonFunctors.TRUE},
                                              "getItFromSyncLiteRemoveHalo")));


    fm.put( "P V emitt at begin HEP from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItFromSyncLiteAtHEP"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.FALSE, CommonFunctors.TRUE},
                                              "getItFromSyncLiteAtHEP")));


    fm.put( "P V emitt at end HEP from SL",
            CommonFunctors.firstGood(
              CommonFunctors.storePhysicsCall(
                "TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItFromSyncLiteEndHEP"),
              CommonFunctors.storePhysicsCall("TeVEmittVarious",
                                              new Comparable[]{"_shotString_", CommonFunctors.FALSE, CommonFunctors.TRUE},
                                              "getItFromSyncLiteEndHEP")));

    // Each bunch's error is turned into the weight 1/error², so precise bunches count more. With
    // errors 2 and 1 and values 10 and 20, the weights are 0.25 and 1 and the result is (2.5 + 20)
    // / 1.25 = 18. Both loops must run over the same bunches so that each weight lines up with its
    // value.
    fm.put( "Pbar H emitt growth",
      CommonFunctors.weightedAverage(
        CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, FUtils.div(1.0, FUtils.sqr(CommonFunctors.osdaPhysicsCall("TeVSLLifesHEPFromD44",
          new Comparable[]{"_shotString_"}, "getPbarHorLifeError", "bunch"))))),
        CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, CommonFunctors.osdaPhysicsCall("TeVSLLifesHEPFromD44",
          new Comparable[]{"_shotString_"}, "getPbarHorLife", "bunch")))
               ));

    // Same weighting with the pbar vertical lifetime and its error.
    fm.put( "Pbar V emitt growth",
      CommonFunctors.weightedAverage(
        CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, FUtils.div(1.0, FUtils.sqr(CommonFunctors.osdaPhysicsCall("TeVSLLifesHEPFromD44",
          new Comparable[]{"_shotString_"}, "getPbarVertLifeError", "bunch"))))),
        CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, CommonFunctors.osdaPhysicsCall("TeVSLLifesHEPFromD44",
          new Comparable[]{"_shotString_"}, "getPbarVertLife", "bunch")))
               ));

    // Same weighting with the proton horizontal lifetime and its error.
    fm.put( "P H emitt growth",
      CommonFunctors.weightedAverage(
        CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, FUtils.div(1.0, FUtils.sqr(CommonFunctors.osdaPhysicsCall("TeVSLLifesHEPFromD44",
          new Comparable[]{"_shotString_"}, "getProtonHorLifeError", "bunch"))))),
        CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, CommonFunctors.osdaPhysicsCall("TeVSLLifesHEPFromD44",
          new Comparable[]{"_shotString_"}, "getProtonHorLife", "bunch")))
               ));


    // Same weighting with the proton vertical lifetime and its error.
    fm.put( "P V emitt growth",
      CommonFunctors.weightedAverage(
        CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, FUtils.div(1.0, FUtils.sqr(CommonFunctors.osdaPhysicsCall("TeVSLLifesHEPFromD44",
          new Comparable[]{"_shotString_"}, "getProtonVertLifeError", "bunch"))))),
        CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, CommonFunctors.osdaPhysicsCall("TeVSLLifesHEPFromD44",
          new Comparable[]{"_shotString_"}, "getProtonVertLife", "bunch")))
               ));


    // The four hourglass entries loop 1 to 36, while the computed luminosity entries loop 0 to 35.
    // The CDF and D0 effective-emittance entries below take the bunch average of the two begin-HEP
    // entries.
    fm.put( "Hourglass at CDF at begin HEP", CommonFunctors.toBunchData(
        FUtils.forLoop("bunch",1,36, CommonFunctors.storePhysicsCall( "TeVLuminosityComparison", new Comparable[]{"_shotString_" },
           "hourGlassFact", "bunch")
    )));


    fm.put( "Hourglass at CDF at end HEP", CommonFunctors.toBunchData(
       FUtils.forLoop("bunch",1,36, CommonFunctors.storePhysicsCall( "TeVLuminosityComparison", new Comparable[]{"_shotString_" },
           "hourGlassFactLast", "bunch")
    )));

    fm.put( "Hourglass at D0 at begin HEP", CommonFunctors.toBunchData(
        FUtils.forLoop("bunch",1,36, CommonFunctors.storePhysicsCall( "TeVLuminosityComparison", new Comparable[]{"_shotString_" },
           "hourGlassFactD0", "bunch")
    )));


    fm.put( "Hourglass at D0 at end HEP", CommonFunctors.toBunchData(
       FUtils.forLoop("bunch",1,36, CommonFunctors.storePhysicsCall( "TeVLuminosityComparison", new Comparable[]{"_shotString_" },
           "hourGlassFactLastD0", "bunch")
    )));


    // Numerator: 0.25 × 6 × 1e-8 × "TevatronF0" × "TevatronBetaGamma" × the mean hourglass factor
    // × the summed proton and pbar SBD intensities at Remove Halo. Denominator: π ×
    // "TevatronNumBunches" × "TevatronBetaStarCDF" × the summed CDF initial luminosity. The quoted
    // names go into the product unchanged.
    fm.put( "Effective Emittance from Luminosities for CDF",
      FUtils.div(
        FUtils.mult(
          new Object[]{
              new Double(0.25), new Double(6.0), new Double(1e-8),
              "TevatronF0", "TevatronBetaGamma",
              CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS( "Hourglass at CDF at begin HEP"  )),
              CommonFunctors.bunchDataSum( AlgorithmRepository.expressionCS( "SBD p at Remove Halo" )),
              CommonFunctors.bunchDataSum( AlgorithmRepository.expressionCS( "SBD pbars at Remove Halo" ))
          }
        ),
        FUtils.mult(
          new Object[]{
              FUtils.PI(), "TevatronNumBunches", "TevatronBetaStarCDF",
              CommonFunctors.bunchDataSum( AlgorithmRepository.expressionCS( "CDF Initial Lum" ))
          }
        )
      )
    );

    // The same formula as the CDF entry with the D0 hourglass factor, the D0 beta-star name and
    // the D0 initial luminosity.
    fm.put( "Effective Emittance from Luminosities for D0",
      FUtils.div(
        FUtils.mult(
          new Object[]{
              new Double(0.25), new Double(6.0), new Double(1e-8),
              "TevatronF0", "TevatronBetaGamma",
              CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS( "Hourglass at D0 at begin HEP"  )),
              CommonFunctors.bunchDataSum( AlgorithmRepository.expressionCS( "SBD p at Remove Halo" )),
              CommonFunctors.bunchDataSum( AlgorithmRepository.expressionCS( "SBD pbars at Remove Halo" ))
          }
        ),
        FUtils.mult(
          new Object[]{
             FUtils.PI(), "TevatronNumBunches", "TevatronBetaStarD0",
             CommonFunctors.bunchDataSum( AlgorithmRepository.expressionCS( "D0 Initial Lum" ))
          }
        )
      )
    );



    // Half the square root of the product of two sums: proton plus pbar vertical, times proton
    // plus pbar horizontal, each a bunch average limited to the window 0.0 to 75.0. With sums 36
    // and 25 the product is 900, its root 30, and the result 15.
    fm.put( "Effective Emittance from Emitances",
      FUtils.mult(
        0.5,
        FUtils.sqrt(
          FUtils.mult(
            FUtils.add(
              CommonFunctors.bunchDataAverage(
                CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, VERT}, "getItRemoveHalo"), 0.0, 75.0),
              CommonFunctors.bunchDataAverage(
                CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, VERT}, "getItRemoveHalo"), 0.0, 75.0)
            ),
                     // TODO : check window width
            FUtils.add(
              CommonFunctors.bunchDataAverage(
                CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, HOR}, "getItRemoveHalo"), 0.0, 75.0),
              CommonFunctors.bunchDataAverage(
                        // TODO : check window width
                CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, HOR}, "getItRemoveHalo"), 0.0, 75.0)
            )
          )
        )
      )
    );


    // A fixed set index of 4 instead of one of the named set selectors.
    fm.put( "Tev Pbar Recycler Longitudinal Emittance",
                    SDAFUtils.sdaData(
                        shotCase,
                        "_rec_shot_",
                        transferRR2MI,
                        Integer.valueOf(4),
                        "R:ELONGE"
                    )
    );

    // The MISBDdata entries pass the shot placeholder, a step name, the case group, a detector
    // constant and a particle. getSig gives the bunch length and getEmit the emittance.
    fm.put( "Pbar Bunch Length MI 8 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Pbars", shotCase, SBD_01, AntiProton}, "getSig")
    );

    // The same constructor arguments as the bunch length above; only the method differs.
    fm.put( "Pbar Longitudinal Emittance MI 8 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Pbars", shotCase, SBD_01, AntiProton}, "getEmit")
    );

    // The proton 8 GeV entries use the "Inject Protons: Booster to MI" step where the pbar ones
    // use "Inject Pbars".
    fm.put( "P Longitudinal Emittance MI 8 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Protons: Booster to MI", shotCase, SBD_01, Proton}, "getEmit")
    );

    // The 150 GeV entries switch to SBD_04.
    fm.put( "Pbar Longitudinal Emittance MI 150 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Pbars", shotCase, SBD_04, AntiProton}, "getEmit")
    );

    fm.put( "P Longitudinal Emittance MI 150 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Protons", shotCase, SBD_04, Proton}, "getEmit")
    );



    // Uses the same arguments as "Pbar Longitudinal Emittance MI 150 GeV" but calls getSig.
    fm.put( "Pbar Bunch Length before extraction MI 150 GeV",
      CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Pbars", shotCase, SBD_04, AntiProton}, "getSig")
    );


    // Per bunch from 1 to 36, T:SBDAWS in the last set of Before Ramp, with the bunch as the
    // component.
    fm.put( "Pbar Bunch Length TeV 150 GeV Before Ramp",
                 CommonFunctors.toBunchData(
                   FUtils.forLoop("bunch", 1, 36,
                     SDAFUtils.sdaData(shotCase, "_shot_",
                                       SDAFUtils.sdaCase(shotCase, "Before Ramp" ),
                                       SDAFUtils.lastSet, "T:SBDAWS",
                                       "bunch"
                 ))));


    fm.put( "Pbar Bunch Length TeV at Remove Halo",
                 CommonFunctors.toBunchData(
                   FUtils.forLoop("bunch", 1, 36,
                     SDAFUtils.sdaData(shotCase, "_shot_",
                         SDAFUtils.sdaCase(shotCase, "Remove Halo"),
                         SDAFUtils.lastSet, "T:SBDAWS",
                         "bunch"
                 ))));

    // The proton counterpart of the 150 GeV pbar bunch length, calling getSig with SBD_04.
    fm.put( "P Bunch Length MI after coalescing",
        CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Protons", shotCase, SBD_04, Proton},
           "getSig"
        )
    );

    // Takes the diagonal of the getWidth result and passes it through as bunch data. The
    // multi-batch variant builds the same quantity from T:SBDPWS readings instead.
    fm.put( "P Bunch Length TeV 150 GeV before helix opened",
                 CommonFunctors.toBunchData(
                     CommonFunctors.pass(
                       CommonFunctors.extractDiagonal(
                         CommonFunctors.osdaPhysicsCall( "SimplifiedTeVSBDdata",
                                                          new Comparable[]{"_shot_", "Inject Protons", shotCase, CommonFunctors.TRUE},
                                                          "getWidth"
                         )
                        )
                ) ));

    // The proton bunch lengths use T:SBDPWS in the same loop shape as the pbar T:SBDAWS entries.
    fm.put( "P Bunch Length TeV 150 GeV Before Ramp",
                 CommonFunctors.toBunchData(
                   FUtils.forLoop("bunch", 1, 36,
                     SDAFUtils.sdaData(shotCase, "_shot_",
                                       SDAFUtils.sdaCase(shotCase, "Before Ramp" ),
                                       SDAFUtils.lastSet, "T:SBDPWS",
                                       "bunch"
                 ))));

    fm.put( "P Bunch Length TeV at Remove Halo",
                 CommonFunctors.toBunchData(
                   FUtils.forLoop("bunch", 1, 36,
                     SDAFUtils.sdaData(shotCase, "_shot_",
                                       SDAFUtils.sdaCase(shotCase, "Remove Halo" ),
                                       SDAFUtils.lastSet, "T:SBDPWS",
                                       "bunch"
                 ))));

    // Covers the first two hours of HEP with no 5-minute offset and character 'L'. The leading
    // boolean is TRUE here and FALSE in the pbar entry, which is all that separates the two.
    fm.put( "P Bunch Growth", CommonFunctors.osdaPhysicsCall(
        "LifeTimeFromD44",
        new Comparable[]{CommonFunctors.TRUE,
                         SDAFUtils.caseStartTime( "_shot_", "HEP"),
                         FUtils.timeMin(
                           SDAFUtils.caseFinishTime( "_shot_", "HEP"),
                           FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "2h" )
                         ),
                         CommonFunctors.TRUE, new Character('L'), AlgorithmRepository.minusOne
        },
        "getLambda"
    ));

    // FALSE in the flag position separates this from the proton bunch growth entry.
    fm.put( "Pbar Bunch Growth", CommonFunctors.osdaPhysicsCall(
        "LifeTimeFromD44",
        new Comparable[]{CommonFunctors.TRUE,
                         SDAFUtils.caseStartTime( "_shot_", "HEP"),
                         FUtils.timeMin(
                           SDAFUtils.caseFinishTime( "_shot_", "HEP"),
                           FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "2h" )
                         ),
                         CommonFunctors.FALSE, new Character('L'), AlgorithmRepository.minusOne
        },
        "getLambda"
    ));


    // pbar longitudinal emittances

    fm.put( "Pbar L emitt at Injection",
            CommonFunctors.toBunchData(
                   FUtils.forLoop("bunch", AlgorithmRepository.one.intValue(), AlgorithmRepository.nBunches.intValue(),
                     SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars" ),
                                       SDAFUtils.pbarBunch2Set("bunch"), "T:SBDALS", "bunch"
            ))));


    // The injection entry just above picks a set per bunch with pbarBunch2Set. The stage entries
    // here read one set, index one through nBunches, choosing lastSet except for begin HEP, which
    // reads set one.
    fm.put( "Pbar L emitt at Flattop", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Flattop"), SDAFUtils.lastSet, "T:SBDALS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "Pbar L emitt Before Ramp", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Before Ramp"), SDAFUtils.lastSet, "T:SBDALS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "Pbar L emitt at Squeeze", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Squeeze"), SDAFUtils.lastSet, "T:SBDALS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "Pbar L emitt at Remove Halo", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Remove Halo"), SDAFUtils.lastSet, "T:SBDALS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    // The only pbar longitudinal stage that reads set one.
    fm.put( "Pbar L emitt at begin HEP", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "HEP"), AlgorithmRepository.one, "T:SBDALS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "Pbar L emitt at end HEP", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "HEP"), SDAFUtils.lastSet, "T:SBDALS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "Pbar L emitt at Initiate Collisions", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Initiate Collisions"), SDAFUtils.lastSet, "T:SBDALS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));


    // The loop variable is passed as the set and as both trailing arguments, which elsewhere carry
    // a first and last index (one, nBunches), so each pass reads one element from its own set.
    fm.put( "P L emitt at Injection",
            CommonFunctors.toBunchData(
                   FUtils.forLoop("set", AlgorithmRepository.one.intValue(), AlgorithmRepository.nBunches.intValue(),
                     SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons" ),
                                       "set", "T:SBDPLS", "set", "set"
            ))));

    // The proton longitudinal stages follow the pbar pattern: lastSet everywhere except set one
    // for begin HEP.
    fm.put( "P L emitt at Pbar Injection Porch", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Pbar Injection porch" ), SDAFUtils.lastSet, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));



    fm.put( "P L emitt at Pbar Injection", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Inject Pbars"), SDAFUtils.lastSet, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "P L emitt Before Ramp", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Before Ramp" ), SDAFUtils.lastSet, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "P L emitt at Flattop", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Flattop" ), SDAFUtils.lastSet, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "P L emitt at Squeeze", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Squeeze" ), SDAFUtils.lastSet, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "P L emitt at Initiate Collisions", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Initiate Collisions" ), SDAFUtils.lastSet, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "P L emitt at Remove Halo", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "Remove Halo" ), SDAFUtils.lastSet, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "P L emitt at begin HEP", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "HEP" ), AlgorithmRepository.one, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));

    fm.put( "P L emitt at end HEP", CommonFunctors.toBunchData(
        SDAFUtils.sdaData(shotCase, "_shot_",
          SDAFUtils.sdaCase(shotCase, "HEP" ), SDAFUtils.lastSet, "T:SBDPLS",
                                                                    AlgorithmRepository.one, AlgorithmRepository.nBunches )
    ));



    // Start of Before Ramp minus start of the Pbar Injection porch, in minutes with two decimals.
    fm.put( "Time on helix",
      FUtils.formatTimeAsDoubleM("#####.00",
        FUtils.timeDiff(
          SDAFUtils.caseStartTime("_shot_", "Before Ramp"),
          SDAFUtils.caseStartTime("_shot_", "Pbar Injection porch")
    )));



    // Inverse-variance weighting like the emittance growth entries. The bunch index goes inside
    // the constructor arguments here, not after the method name.
    fm.put( "Proton lifetime on helix",
            CommonFunctors.weightedAverage(
              CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, FUtils.div(1.0, FUtils.sqr(CommonFunctors.osdaPhysicsCall("ProtonLifeTimeAt150",
                new Comparable[]{"_shotString_", "bunch", CommonFunctors.TRUE}, "getErrorLinearLifetime"))))),
              CommonFunctors.pass(FUtils.forLoop("bunch",0, 35, CommonFunctors.osdaPhysicsCall("ProtonLifeTimeAt150",
                new Comparable[]{"_shotString_", "bunch", CommonFunctors.TRUE}, "getLinearLifetime")))
             ));


    // The pbar loops run 0 to 31, while the proton loop runs 0 to 35. Both loops must keep the
    // same bounds so that weights and values line up.
    fm.put( "Pbar lifetime on helix",
            CommonFunctors.weightedAverage(
              CommonFunctors.pass(FUtils.forLoop("bunch", 0, 31, FUtils.div(1.0, FUtils.sqr(CommonFunctors.osdaPhysicsCall("PbarLifeTimeAt150",
                      new Comparable[]{"_shotString_", "bunch"}, "getErrorLinearLifetime"))))),
              CommonFunctors.pass(FUtils.forLoop("bunch", 0, 31, CommonFunctors.osdaPhysicsCall("PbarLifeTimeAt150",
                      new Comparable[]{"_shotString_", "bunch"}, "getLinearLifetime")))
    ));

    // The same 5-minute-offset, two-hour window as the luminosity lifetimes, with character 'D'.
    // There is no leading TRUE, so the particle flag comes third.
    fm.put( "Proton lifetime, 1st 2 hours into store", CommonFunctors.osdaPhysicsCall(
        "LifeTimeFromD44",
        new Comparable[]{FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "5m" ),
                         FUtils.timeMin(
                           SDAFUtils.caseFinishTime( "_shot_", "HEP"),
                           FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "2h5m" )
                         ),
                         CommonFunctors.TRUE, new Character('D'), AlgorithmRepository.minusOne
        },
        "getLambda"
    ));

    // The particle flag is FALSE; otherwise identical to the proton lifetime.
    fm.put( "Pbar lifetime, 1st 2 hours into store", CommonFunctors.osdaPhysicsCall(
        "LifeTimeFromD44",
        new Comparable[]{FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "5m" ),
                         FUtils.timeMin(
                           SDAFUtils.caseFinishTime( "_shot_", "HEP"),
                           FUtils.timeAdd( SDAFUtils.caseStartTime( "_shot_", "HEP"), "2h5m" )
                         ),
                         CommonFunctors.FALSE, new Character('D'), AlgorithmRepository.minusOne
        },
        "getLambda"
    ));


    // The two "not lum" lifetimes pass FALSE in the constructor and a trailing zero after the
    // method name.
    fm.put( "Proton not lum lifetime, 1st 2 hours into store",
      CommonFunctors.osdaPhysicsCall("TeVLumLifesFromD44",
                                     new Comparable[]{"_shotString_", CommonFunctors.FALSE},
                                     "getProtonNLLife", SDAFUtils.zero )
    );


    fm.put( "Pbar not lum lifetime, 1st 2 hours into store",
      CommonFunctors.osdaPhysicsCall("TeVLumLifesFromD44",
                                     new Comparable[]{"_shotString_",  CommonFunctors.FALSE},
                                      "getPbarNLLife", SDAFUtils.zero )
    );


    // TODO : check "/\" spike
    Pair<Long,Long> noAccum = null;
    // The pair starts at 12/17/07 and is open-ended. From then on the two transfer-efficiency
    // entries use the forms that leave out the accumulator.
    try { noAccum = new Pair<Long,Long>(dateParser.parse("12/17/07").getTime(), Long.MAX_VALUE ); }
    catch( Exception neverHappend ) {}
    // Ten times the difference between the first A:IBEAMB reading of the unstack step and the last
    // A:IBEAM2 reading of the accumulator-to-MI transfer. For example 30 - 5 = 25 gives 250.
    fm.put( "Accumulator Amount Unstacked",
            FUtils.mult(
              10.0,
              FUtils.sub(
                CommonFunctors.first(
                  SDAFUtils.sdaData(
                    shotCase, "_minus_shot_",
                    SDAFUtils.sdaCase( pbarCase, "Unstack pbars"),
                    SDAFUtils.allSets,
                    "A:IBEAMB"
                  )
                ),
                SDAFUtils.sdaData(
                    shotCase, "_minus_shot_",
                    SDAFUtils.sdaCase( pbarCase, "Transfer pbars from Accum to MI"),
                    SDAFUtils.lastSet,
                    "A:IBEAM2" )
              )  // FUtils.sub
            )   // FUtils.mult
    );


    // Pbars at MI at 8 GeV over the combined recycler and accumulator unstacked amounts. nan2zero
    // turns a missing source into zero, so a shot with only one source still gets a ratio. The
    // leading 1.0 leaves the value unchanged.
    fm.put( "Pbar to MI transfer eff, avg",
    FUtils.mult(
      1.0,
      FUtils.div(
        AlgorithmRepository.expressionCS("RR pbars at MI, 8 GeV"),
        FUtils.add(
                        // TODO:Check this "/\"
          CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Recycler Amount Unstacked" )),
          CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Accumulator Amount Unstacked" ))
        )
      )
    ));

    // The dated form drops the accumulator. It divides 9 times the average RR reading by the
    // recycler amount: an average of 5 and 50 unstacked give 45 / 50 = 0.9.
    fm.put( key("Pbar to MI transfer eff, avg", noAccum),
                FUtils.div(FUtils.mult(
                            9.0,
                            CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "RR pbars at MI, 8 GeV, average" ))
                          ),
                          CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Recycler Amount Unstacked" ))
                )
    );


    // The accumulator share of pbars arriving at MI at 8 GeV, added over all sets of the transfer
    // step. It is combined with the recycler share in "Pbar at MI, 8 GeV" and in the sum
    // efficiency.
    fm.put( "Pbar at MI, 8 GeV from Accumulator", CommonFunctors.pass(FUtils.add(SDAFUtils.sdaData(
        shotCase, "_minus_shot_", SDAFUtils.sdaCase(pbarCase, "Transfer pbars from Accum to MI"), SDAFUtils.allSets, "I:BEAMS"))));

    // The same ratio as the avg form but with the accumulator transfer included in the numerator.
    // Each of the four terms is made NaN-free first.
    fm.put( "Pbar to MI transfer eff, sum",
            FUtils.div(
              FUtils.add(
                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Pbar at MI, 8 GeV from Accumulator")),
                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "RR pbars at MI, 8 GeV" ))
              ),
              FUtils.add(
                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Recycler Amount Unstacked" )),
                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Accumulator Amount Unstacked" ))
              )
            )
    );

    // The form for the noAccum range, using only the recycler numbers.
    fm.put( key("Pbar to MI transfer eff, sum", noAccum),
                            FUtils.div(
                                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("RR pbars at MI, 8 GeV")),
                                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Recycler Amount Unstacked" ))
                            )
    );



    // The mean of I:AWGSUM after acceleration over ten times the mean of I:BEAMS at transfer, both
    // over minusOne sets and skipping NaNs. For example 45 / (10 × 5) gives 0.9.
    fm.put( "Pbar MI accel Efficiency, avg",
    FUtils.div(
          FUtils.averageWONaN(
                    SDAFUtils.sdaData(shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "RR Accelerate Pbars in the MI"),
                      AlgorithmRepository.minusOne, "I:AWGSUM", SDAFUtils.zero
                    )),
          FUtils.mult(
            10.0,
              FUtils.averageWONaN(SDAFUtils.sdaData(shotCase, "_rec_shot_",
              SDAFUtils.sdaCase(recCase, "Pbar Transfer Shot from RR to MI"), AlgorithmRepository.minusOne, "I:BEAMS"
            ))
          )
    ));

    // 0.1 times the 150 GeV total over the 8 GeV total. Both names are defined just below; the
    // link is by name only.
    fm.put( "Pbar MI accel Efficiency, sum",
      FUtils.mult(
        0.1,
        FUtils.div(
          AlgorithmRepository.expressionCS("Pbar at MI, 150 GeV"),
          AlgorithmRepository.expressionCS("Pbar at MI, 8 GeV")
    )));

    // Accumulator plus recycler pbars at 8 GeV, each made NaN-free so one missing source counts as
    // zero.
    fm.put( "Pbar at MI, 8 GeV",
            FUtils.add(
                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Pbar at MI, 8 GeV from Accumulator" )),
                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "RR pbars at MI, 8 GeV" ))
    ));

    // Scaled by 10, while the recycler 150 GeV share below is not scaled.
    fm.put( "Pbar at MI, 150 GeV from Accumulator",  FUtils.mult( 10.0, FUtils.add(SDAFUtils.sdaData(
        shotCase, "_minus_shot_", SDAFUtils.sdaCase(pbarCase, "Transfer pbars from Accum to MI"), SDAFUtils.allSets, "I:BEAMS"))));
    // The same device and step as "RR pbars at MI, 150 GeV, after coal.", totalled over all sets.
    fm.put( "Pbar at MI, 150 GeV from Recycler",  FUtils.add( SDAFUtils.sdaData(
         shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "RR Accelerate Pbars in the MI"), SDAFUtils.allSets, "I:AWGSUM")));
    // The sum of the two 150 GeV shares. It is the denominator of both the sum acceleration and
    // the sum coalescing efficiency.
    fm.put( "Pbar at MI, 150 GeV",
            FUtils.add(
                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Pbar at MI, 150 GeV from Accumulator" )),
                CommonFunctors.nan2zero(AlgorithmRepository.expressionCS( "Pbar at MI, 150 GeV from Recycler" ))
    ));

    // The NaN-free average of I:ANGSUM after coalescing over the NaN-free average of I:AWGSUM
    // before it. For example 40 / 50 gives 0.8.
    fm.put( "Pbar MI coalescing Efficiency, avg",
      FUtils.div(
          AlgorithmRepository.expressionCS("Pbar at MI, after coalescing, avg"),
          FUtils.averageWONaN(
            SDAFUtils.sdaData(shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "RR Accelerate Pbars in the MI"),
                    SDAFUtils.allSets, "I:AWGSUM"
            )
    )));

    // The average form used by the coalescing efficiency above.
    fm.put( "Pbar at MI, after coalescing, avg",
        FUtils.averageWONaN(
           SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars"),
                             SDAFUtils.allSets, "I:ANGSUM")
    ));

    // The total form, used by the sum coalescing efficiency and as the denominator of the TeV
    // injection efficiency.
    fm.put( "Pbar at MI, after coalescing",
            FUtils.add(
              SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars"),
                                 SDAFUtils.allSets, "I:ANGSUM")
    ));


    // After-coalescing total over the combined 150 GeV total from both sources.
    fm.put( "Pbar MI coalescing Efficiency, sum",
      FUtils.div(
          AlgorithmRepository.expressionCS("Pbar at MI, after coalescing"),
          AlgorithmRepository.expressionCS("Pbar at MI, 150 GeV")
    ));


    // Picks the set for each bunch through pbarBunch2Set, so each bunch is read from its own
    // injection set.
    fm.put( "Pbar Intensity at Injection, FBI",
            CommonFunctors.toBunchData(
                   FUtils.forLoop("bunch", 1, 36,
                     SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars" ),
                                       SDAFUtils.pbarBunch2Set("bunch"), "C:FBIANG", "bunch"
            ))));


    // The same per-bunch set mapping as the FBI injection entry, for T:SBDAIS.
    fm.put( "Pbar Intensity at Injection, SBD",
            CommonFunctors.toBunchData(
                   FUtils.forLoop("bunch", 1, 36,
                     SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Pbars" ),
                                       SDAFUtils.pbarBunch2Set("bunch"), "T:SBDAIS", "bunch"
            ))));



    // Total FBI pbars in the Tevatron at injection over total pbars after MI coalescing. For
    // example 360 / 400 gives 0.9.
    fm.put( "Pbar TeV Injection Efficiency, FBI",
      FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Injection, FBI" )),
        AlgorithmRepository.expressionCS("Pbar at MI, after coalescing")
    ));

    // The FBI pbar stages use set zero at Flattop, Before Ramp, Squeeze, Initiate Collisions and
    // the injection porch, lastSet at Remove Halo and end HEP, and set one at begin HEP.
    fm.put( "Pbar Intensity at Flattop, FBI", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Flattop"),
                                                     SDAFUtils.zero, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));



    fm.put( "Pbar Intensity at Before Ramp, FBI", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Before Ramp"),
                                                     SDAFUtils.zero, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));


    fm.put( "Pbar Intensity at Squeeze, FBI", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Squeeze"),
                                                     SDAFUtils.zero, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));


    fm.put( "Pbar Intensity at Initiate Collisions, FBI", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Initiate Collisions"),
                                                     SDAFUtils.zero, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));


    // Remove Halo reads lastSet, unlike the set-zero stages before it.
    fm.put( "Pbar Intensity at Remove Halo, FBI", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Remove Halo"),
                                                     SDAFUtils.lastSet, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));



    fm.put( "Pbar Intensity at Pbar Injection Porch, FBI", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Pbar Injection porch"),
                                                     SDAFUtils.zero, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));

    // Begin HEP reads set one, and it is the numerator of "Pbar Efficiency overall Rec -> HEP".
    fm.put( "Pbar Intensity at begin HEP, FBI", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                                     AlgorithmRepository.one, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));

    fm.put( "Pbar Intensity at end HEP, FBI", CommonFunctors.toBunchData( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                                     SDAFUtils.lastSet, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches) ));


    // Flattop total over Before Ramp total. For example 340 / 360 gives 0.944.
    fm.put( "Pbar TeV Acceleration Efficiency, FBI",
      FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Flattop, FBI" )),
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Before Ramp, FBI" ))
    ));


    // Remove Halo total over Flattop total.
    fm.put( "Pbar TeV Remove Halo Efficiency, FBI",
      FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Remove Halo, FBI" )),
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Flattop, FBI" ))
    ));

    // Porch total over injection total, both from FBI bunch data.
    fm.put( "Pbar avg Efficiency at 150 on helix",
      FUtils.div(
          CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Pbar Injection Porch, FBI" )),
          CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Injection, FBI"  ))
    ));

    // Flattop total over the porch total.
    fm.put( "Pbar avg Accelertaion Efficiency Flattop / Pbar inj porch",
      FUtils.div(
          CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Flattop, FBI" )),
          CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Pbar Injection Porch, FBI"  ))
    ));


    // The Squeeze FBI total over the sum of C:ANGSUM component zero across minusOne sets of
    // Squeeze.
    fm.put( "Pbar Efficiency at Squeeze",
      FUtils.div(
          CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS( "Pbar Intensity at Squeeze, FBI" )),
          FUtils.add(SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Squeeze"),
                      AlgorithmRepository.minusOne, "C:ANGSUM", SDAFUtils.zero )
    )));


    // Begin-HEP FBI total over the recycler amount unstacked, times 0.1. For example 0.1 × 120 /
    // 60 gives 0.2.
    fm.put( "Pbar Efficiency overall Rec -> HEP",
      FUtils.mult(
        0.1,
        FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at begin HEP, FBI")),
        AlgorithmRepository.expressionCS("Recycler Amount Unstacked")
    )));

    // Per bunch from 1 to 36, I:P1IWG at the Booster-to-MI step. The same device at a later step
    // gives the 150 GeV entry below.
    fm.put( "p intensity at MI 8 GeV, FBI",
        CommonFunctors.toBunchData(
          FUtils.forLoop("bunch", 1, 36,
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"),
                                                                                          "bunch", "I:P1IWG"
    )))  );

    // The same device as the 8 GeV entry at the "Accelerate Protons in MI" step. This plain-name
    // entry is also the denominator of the coalescing efficiencies.
    fm.put( "p intensity at MI 150 GeV",
        CommonFunctors.toBunchData(
          FUtils.forLoop("bunch", 1, 36,
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Accelerate Protons in MI"),
                                                                                          "bunch", "I:P1IWG"
    )))  );

    // I:P1ING at "Inject Protons", the after-coalescing reading the efficiency entries below
    // divide by.
    fm.put( "p intensity at MI 150 GeV after coalescing",
        CommonFunctors.toBunchData(
          FUtils.forLoop("bunch", 1, 36,
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"),
                                                                                          "bunch", "I:P1ING"
    )))  );



    // Reads set "bunch" and component "bunch", the diagonal, like "SBD p at Tev injection". It is
    // the numerator of "p injection eff".
    fm.put( "FBI, p at Tev injection, bunch by bunch",
        CommonFunctors.toBunchData(
          FUtils.forLoop("bunch", 1, 36,
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"),
                                                                                          "bunch", "C:FBIPNG", "bunch"
    )))  );


    // MI 8 GeV total over Booster total. For example 400 / 500 gives 0.8.
    fm.put( "p Booster to MI transfer eff",
      FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 8 GeV, FBI")),
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p Booster intensity"))
    ));


    // 150 GeV total over 8 GeV total.
    fm.put( "p MI acceleration eff",
      FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV")),
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 8 GeV, FBI"))
    ));

    // The same pair as the sum form below but with bunch averages. The two differ only when some
    // bunches are missing from one side.
    fm.put( "p MI coalescing eff, avg",
      FUtils.div(
       CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing")),
       CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV"))
    ));

    // After-coalescing total over before-coalescing total.
    fm.put( "p MI coalescing eff, sum",
      FUtils.div(
       CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing")),
       CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV"))
    ));



    // Tevatron FBI injection total over MI after-coalescing total.
    fm.put( "p injection eff",
      FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, p at Tev injection, bunch by bunch")),
       CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing"))
    ));


    // C:PNGSUM over C:FBIPNG at the porch, both component zero of set zero.
    fm.put( "p avg eff at TeV 150 on helix",
      FUtils.div(
        SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Pbar Injection porch"),
                                                     SDAFUtils.zero, "C:PNGSUM", SDAFUtils.zero),
        SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Pbar Injection porch"),
                                                     SDAFUtils.zero, "C:FBIPNG", SDAFUtils.zero)
    ));

    // Flattop FBI bunch total over C:PNGSUM at the porch.
    fm.put( "p Tev accel. eff",
      FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at Flattop")),
        SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Pbar Injection porch"),
                                                     SDAFUtils.zero, "C:PNGSUM", SDAFUtils.zero)
    ));

    // Within Squeeze the order is FBIPNG over PNGSUM, the reverse of the porch entry above.
    fm.put( "p avg eff in Squeeze",
      FUtils.div(
        SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Squeeze"),
                                                     SDAFUtils.zero, "C:FBIPNG", SDAFUtils.zero),
        SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Squeeze"),
                                                     SDAFUtils.zero, "C:PNGSUM", SDAFUtils.zero)
    ));


    // FBI Remove Halo total over Booster total. The Booster intensity has date-ranged forms, so
    // which form feeds this entry depends on the shot date.
    fm.put( "p overall Booster->HEP",
      FUtils.div(
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI p at Remove Halo")),
        CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p Booster intensity"))
    ));




    // The Schottky entries pass two flags after the shot placeholder. The first is FALSE for the
    // Pbar entries and TRUE for the P ones; the second is TRUE for H and FALSE for V.
    fm.put( "Pbar H Tune at begin HEP", CommonFunctors.osdaPhysicsCall(
                                                          "TeV1p7GHZSchottkyAver1",
                                                          new Comparable[]{"_shot_", CommonFunctors.FALSE, CommonFunctors.TRUE}, "getTune"
    ));

    fm.put( "Pbar H Chromaticity at begin HEP", CommonFunctors.osdaPhysicsCall(
                                                          "TeV1p7GHZSchottkyAver1",
                                                          new Comparable[]{"_shot_", CommonFunctors.FALSE, CommonFunctors.TRUE}, "getChrom"
    ));

    fm.put( "Pbar V Tune at begin HEP", CommonFunctors.osdaPhysicsCall(
                                                          "TeV1p7GHZSchottkyAver1",
                                                          new Comparable[]{"_shot_", CommonFunctors.FALSE, CommonFunctors.FALSE}, "getTune"
    ));

    fm.put( "Pbar V Chromaticity at begin HEP", CommonFunctors.osdaPhysicsCall(
                                                          "TeV1p7GHZSchottkyAver1",
                                                          new Comparable[]{"_shot_", CommonFunctors.FALSE, CommonFunctors.FALSE}, "getChrom"
    ));


    // The proton block repeats the pbar one with the first flag set to TRUE.
    fm.put( "P H Tune at begin HEP", CommonFunctors.osdaPhysicsCall(
                                                          "TeV1p7GHZSchottkyAver1",
                                                          new Comparable[]{"_shot_", CommonFunctors.TRUE, CommonFunctors.TRUE}, "getTune"
    ));

    fm.put( "P H Chromaticity at begin HEP", CommonFunctors.osdaPhysicsCall(
                                                          "TeV1p7GHZSchottkyAver1",
                                                          new Comparable[]{"_shot_", CommonFunctors.TRUE, CommonFunctors.TRUE}, "getChrom"
    ));

    fm.put( "P V Tune at begin HEP", CommonFunctors.osdaPhysicsCall(
                                                          "TeV1p7GHZSchottkyAver1",
                                                          new Comparable[]{"_shot_", CommonFunctors.TRUE, CommonFunctors.FALSE}, "getTune"
    ));

    fm.put( "P V Chromaticity at begin HEP", CommonFunctors.osdaPhysicsCall(
                                                          "TeV1p7GHZSchottkyAver1",
                                                          new Comparable[]{"_shot_", CommonFunctors.TRUE, CommonFunctors.FALSE}, "getChrom"
    ));

    // The maximum over minusOne sets of HEP; each loss device has a max and a first-20 average
    // entry.
    fm.put( "CDF p losses, HEP, max among all sets",
            FUtils.max( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                           AlgorithmRepository.minusOne, "C:LOSTP") )
    );


    fm.put( "D0 p losses, HEP, max among all sets",
            FUtils.max( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                           AlgorithmRepository.minusOne, "C:D0PHTL") )
    );
    // Averages sets 1 to 20, bound to "setn", inside HEP. If HEP has fewer sets, the result
    // depends on what sdaData gives for the missing ones.
    fm.put( "CDF p losses, HEP, avg over first 20 sets",
            FUtils.average(
              FUtils.forLoop("setn", 1, 20,
                SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                  "setn", "C:LOSTP")
            ))
    );


    fm.put( "D0 p losses, HEP, avg over first 20 sets",
            FUtils.average(
              FUtils.forLoop("setn", 1, 20,
                SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                  "setn", "C:D0PHTL")
            ))
    );

    // The pbar loss entries mirror the proton ones with C:LOSTPB and C:D0AHTL.
    fm.put( "CDF pbar losses, HEP, max among all sets",
            FUtils.max( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                           AlgorithmRepository.minusOne, "C:LOSTPB") )
    );


    fm.put( "D0 pbar losses, HEP, max among all sets",
            FUtils.max( SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                           AlgorithmRepository.minusOne, "C:D0AHTL") )
    );
    // The same first-20 average for the CDF pbar device.
    fm.put( "CDF pbar losses, HEP, avg over first 20 sets",
            FUtils.average(
              FUtils.forLoop("setn", 1, 20,
                SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                  "setn", "C:LOSTPB")
            ))
    );


    fm.put( "D0 pbar losses, HEP, avg over first 20 sets",
            FUtils.average(
              FUtils.forLoop("setn", 1, 20,
                SDAFUtils.sdaData(shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
                                  "setn", "C:D0AHTL")
            ))
    );




    // The four environment readings take component zero of set one of HEP.
    fm.put( "D:OUTTMP at first HEP set",
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
              AlgorithmRepository.one, "D:OUTTMP",
              SDAFUtils.zero
    ));

    fm.put( "L:CBAR at first HEP set",
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
              AlgorithmRepository.one, "L:CBAR",
              SDAFUtils.zero
    ));

      fm.put( "G:DEWPNT at first HEP set",
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
              AlgorithmRepository.one, "G:DEWPNT",
              SDAFUtils.zero
    ));

      fm.put( "G:HUMID at first HEP set",
            SDAFUtils.sdaData(
              shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "HEP"),
              AlgorithmRepository.one, "G:HUMID",
              SDAFUtils.zero
    ));

    // The whole result comes from CommonFunctors given only the shot placeholder.
    fm.put( "lifetimes map",
            CommonFunctors.lifetimesFunctor("_shot_")
    );

    // A single component zero from the last Flattop set, unlike the per-bunch T:SBDAWS entries
    // above.
    fm.put( "Pbar Bunch length at Flattop",
                SDAFUtils.sdaData(
                  shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Flattop"),
                  SDAFUtils.lastSet, "T:SBDAWS",
                  SDAFUtils.zero
                )
    );

    fm.put( "P Bunch length at Flattop",
                    SDAFUtils.sdaData(
                      shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Flattop"),
                      SDAFUtils.lastSet, "T:SBDPWS",
                      SDAFUtils.zero
                    )
    );


    // Starts 10/01/07 and is open-ended; null if parsing fails.
    Pair<Long,Long> noShottky = null;
    try { noShottky = new Pair<Long,Long>(dateParser.parse("10/01/07").getTime(), Long.MAX_VALUE ); }
    catch( Exception neverHappend ) {}
    // From the range start, the two extracted Recycler emittances become the fixed text "N/A"
    // instead of a reading.
    fm.put( key("Extracted Recycler Horizontal Emittance", noShottky), CommonFunctors.pass("N/A")  );
    fm.put( key("Extracted Recycler Vertical Emittance", noShottky), CommonFunctors.pass("N/A")  );

    // This input carries a time after the date, but the pattern only covers month, day and year.
    Pair<Long,Long> newD0Lum = null;
    try { newD0Lum = new Pair<Long,Long>(dateParser.parse("12/13/2007 16:52:14").getTime(), Long.MAX_VALUE ); }
    catch( Exception neverHappend ) {}
    // The same expression as the default "D0 Initial Lum", placed under the dated key.
    fm.put( key("D0 Initial Lum", newD0Lum), CommonFunctors.toBunchData(
                          SDAFUtils.sdaData(shotCase, "_shot_", shotHEP, AlgorithmRepository.one, "C:D0ANLM",
                                                   AlgorithmRepository.one, AlgorithmRepository.nBunches ))
    );

    // Same trapezoid shape as the default, but with the end point from lastSet directly instead of
    // lastGood over all sets.
    fm.put( key("Delivered Lum for D0 for this store", newD0Lum),
       CommonFunctors.toBunchData( FUtils.forLoop( "bunch", AlgorithmRepository.one.intValue(), AlgorithmRepository.nBunches.intValue(),
                                             FUtils.mult(
                                                0.6,
                                                FUtils.sub(
                                                  FUtils.sumIgnoreErrors(SDAFUtils.sdaData(shotCase, "_shot_", shotHEP,
                                                                                SDAFUtils.allSets, "C:D0ANLM", "bunch")
                                                  ),
                                                  FUtils.mult(
                                                    0.5,
                                                    FUtils.add(
                                                      SDAFUtils.sdaData(shotCase, "_shot_", shotHEP,
                                                                        AlgorithmRepository.one, "C:D0ANLM", "bunch"
                                                      ),
                                                      SDAFUtils.sdaData(shotCase, "_shot_", shotHEP,
                                                                        SDAFUtils.lastSet, "C:D0ANLM", "bunch"
                                                      )
                                                    )
                                                  )
                                                )
                                             )
                                       )
       )
    );


    // The default "Alt." entries use the X detector constants. The dated keys built from
    // newEmitLong switch them back to SBD_01 and SBD_04.
    fm.put( "Alt. Pbar Longitudinal Emittance MI 8 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Pbars", shotCase, SBD_01X, AntiProton}, "getEmit")
    );

    fm.put( "Alt. P Longitudinal Emittance MI 8 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Protons: Booster to MI", shotCase, SBD_01X, Proton}, "getEmit")
    );

    fm.put( "Alt. Pbar Longitudinal Emittance MI 150 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Pbars", shotCase, SBD_04X, AntiProton}, "getEmit")
    );

    fm.put( "Alt. P Longitudinal Emittance MI 150 GeV",
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Protons", shotCase, SBD_04X, Proton}, "getEmit")
    );


    // HEP start to HEP finish in hours, unlike "Store Length", which ends at the finish of the
    // whole shot.
    fm.put( "True Store Length",
      FUtils.formatTimeAsDoubleH(
        "#####.00",
        FUtils.timeDiff(
          SDAFUtils.caseFinishTime("_shot_", "HEP"),
          hep_begin
        )
    ));

    // The last set of V:SHMINE in the Recycler "Set up" step.
    fm.put( "RR Mining Mode",
      SDAFUtils.sdaData(shotCase, "_rec_shot_", SDAFUtils.sdaCase(recCase, "Set up"), SDAFUtils.lastSet, "V:SHMINE")
     );


    // The class is named by its full text and reached by reflection, so renaming or moving that
    // class is not caught at compile time.
    fm.put( "Pbar RR Lifetime",
       CommonFunctors.reflectionCall("gov.velvetro.controls.applications.RecyclerPbarLost.RPLADataProcessor",
                              new Comparable[]{"_shotString_"}, "getLifetime" )
    );


    // The three IPM entries share class and arguments and differ only by method name.
    fm.put( "IPM Pbar Emittance Vertical",
    CommonFunctors.storePhysicsCall(
       "MIEmittFromSigma",
       new Comparable[]{"_shotString_", CommonFunctors.TRUE, AntiProton}, "getItAt8GeVIPMV")
    );


    fm.put( "IPM Pbar Emittance Horizontal 1",
    CommonFunctors.storePhysicsCall(
       "MIEmittFromSigma",
       new Comparable[]{"_shotString_", CommonFunctors.TRUE, AntiProton}, "getItAt8GeVIPMH1")
    );

    fm.put( "IPM Pbar Emittance Horizontal 2",
    CommonFunctors.storePhysicsCall(
       "MIEmittFromSigma",
       new Comparable[]{"_shotString_", CommonFunctors.TRUE, AntiProton}, "getItAt8GeVIPMH2")
    );


    // before 05/15/2008 the "Alt." longitudinal emittances use the regular SBD devices
    Pair<Long,Long> newEmitLong = null;
    // Runs from epoch zero to 05/15/2008, the reverse of the open-ended ranges elsewhere. The four
    // keys below use it to fall back to the regular detectors.
    try { newEmitLong = new Pair<Long,Long>( 0L, dateParser.parse("05/15/2008").getTime() ); }
    catch( Exception noEx ) {}
    // Before the boundary the "Alt." proton 8 GeV emittance is computed exactly as "P Longitudinal
    // Emittance MI 8 GeV".
    fm.put( key("Alt. P Longitudinal Emittance MI 8 GeV", newEmitLong),
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Protons: Booster to MI", shotCase, SBD_01, Proton}, "getEmit")
    );

    fm.put( key("Alt. Pbar Longitudinal Emittance MI 8 GeV", newEmitLong),
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Pbars", shotCase, SBD_01, AntiProton}, "getEmit")
    );

    fm.put( key("Alt. P Longitudinal Emittance MI 150 GeV", newEmitLong),
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Protons", shotCase, SBD_04, Proton}, "getEmit")
    );

    fm.put( key("Alt. Pbar Longitudinal Emittance MI 150 GeV", newEmitLong),
       CommonFunctors.storePhysicsCall("MISBDdata",
           new Comparable[]{"_shot_", "Inject Pbars", shotCase, SBD_04, AntiProton}, "getEmit")
    );

    // Starts 08/15/2008 and is open-ended. All dated keys in the block below use it.
    Pair<Long,Long> multiBatch = null;
    // Parsed whether or not the flag is set, though only the block below uses it.
    try { multiBatch = new Pair<Long,Long>( dateParser.parse("08/15/2008").getTime(), Long.MAX_VALUE ); }
    catch( Exception neverHappend ) {}

     // Read when insertExpressions runs, so the flag must be set before the registered builder is
     // called; a change made later has no effect until the map is rebuilt.
     if( isMultiBatch ) {
       // Raw all-set readings from the first and second devices, I:P1ING and I:P2ING. The dated
       // entries below combine the two.
       fm.put("p intensity at MI 150 GeV after coalescing, multiBatch",
         SDAFUtils.sdaData(
               shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"),
                SDAFUtils.allSets, "I:P1ING"
      ));

      fm.put("p intensity at MI 150 GeV after coalescing, newdevice",
         SDAFUtils.sdaData(
               shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"),
                SDAFUtils.allSets, "I:P2ING"
      ));

      // The multi-batch "after coalescing" value merges the two device vectors into one before the
      // bunch-data wrap.
      fm.put( key("p intensity at MI 150 GeV after coalescing", multiBatch),
        CommonFunctors.toBunchData(
           CommonFunctors.mergeVec( AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing, multiBatch"),
                                    AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing, newdevice")
        )));

      // The fourth numeric argument is 2 here, where the other four-argument loops in this block
      // pass 1. Each device thus yields one reading per odd bunch from 1 to 35.
      fm.put("p intensity at MI 150 GeV, multiBatch",
        FUtils.forLoop( "bunch", 1, 35, 2,
          SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Accelerate Protons in MI"),
                                                                           "bunch", "I:P1IWG")
      ));


      fm.put("p intensity at MI 150 GeV, newdevice",
        FUtils.forLoop( "bunch", 1, 35, 2,
          SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Accelerate Protons in MI"),
                                                                           "bunch", "I:P2IWG")
      ));

      // The dated plain-name value adds the two device loops directly, without the toBunchData
      // wrap the default uses.
      fm.put( key("p intensity at MI 150 GeV", multiBatch),
          FUtils.add( AlgorithmRepository.expressionCS("p intensity at MI 150 GeV, multiBatch"),
                                    AlgorithmRepository.expressionCS("p intensity at MI 150 GeV, newdevice")
       )
      );

      // Adds the two after-coalescing device readings, then divides their bunch average by that of
      // "p intensity at MI 150 GeV", which for dated shots is the two-device sum above.
      fm.put( key("p MI coalescing eff, avg", multiBatch),
        FUtils.div(
          CommonFunctors.bunchDataAverage(
             FUtils.add( AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing, multiBatch"),
                                      AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing, newdevice")
            )
          ),
          CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV"))
      ));


      // The sum form of the same ratio.
      fm.put( key("p MI coalescing eff, sum", multiBatch),
        FUtils.div(
          CommonFunctors.bunchDataSum(
             FUtils.add( AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing, multiBatch"),
                                      AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing, newdevice")
            )
          ),
          CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV"))
      ));



      // Raw all-set readings from the first device before coalescing; the next entry reads the
      // second one.
      fm.put( "p at MI, 150 GeV before coalescing, multiBatch",
          SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Accelerate Protons in MI"),
                                                                           SDAFUtils.allSets, "I:P1IWG")
      );


      fm.put("p at MI, 150 GeV before coalescing, newdevice",
          SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Accelerate Protons in MI"),
                                                                           SDAFUtils.allSets, "I:P2IWG")
      );
      // Merges the two before-coalescing device readings, like the after-coalescing entry.
      fm.put( key("p at MI, 150 GeV before coalescing", multiBatch),
        CommonFunctors.toBunchData(
           CommonFunctors.mergeVec( AlgorithmRepository.expressionCS("p at MI, 150 GeV before coalescing, multiBatch"),
                                    AlgorithmRepository.expressionCS("p at MI, 150 GeV before coalescing, newdevice")
        )));

      // Same odd-bunch loops as the 150 GeV device entries, at the Booster-to-MI step.
      fm.put("p intensity at MI 8 GeV, FBI, multiBatch",
        FUtils.forLoop( "bunch", 1, 35, 2,
          SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"),
                                                                           "bunch", "I:P1IWG")
      ));

      fm.put("p intensity at MI 8 GeV, FBI, newdevice",
        FUtils.forLoop( "bunch", 1, 35, 2,
          SDAFUtils.sdaData( shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"),
                                                                           "bunch", "I:P2IWG")
      ));


      // Injection efficiency with the two-device after-coalescing sum as the denominator.
      fm.put( key("p injection eff", multiBatch),
           FUtils.div(
             CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, p at Tev injection, bunch by bunch")),
                            CommonFunctors.bunchDataSum(FUtils.add(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing, multiBatch"),
                                                                 AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing, newdevice")
            ))
      ));

      // The two-device 8 GeV total over the Booster total.
      fm.put( key("p Booster to MI transfer eff", multiBatch),
           FUtils.div(
             CommonFunctors.bunchDataSum(FUtils.add(AlgorithmRepository.expressionCS("p intensity at MI 8 GeV, FBI, multiBatch"),
                                             AlgorithmRepository.expressionCS("p intensity at MI 8 GeV, FBI, newdevice"))
            ),
            CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p Booster intensity"))
      ));

      // The 150 GeV value over the two-device 8 GeV total.
      fm.put( key("p MI acceleration eff", multiBatch),
           FUtils.div(
             CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV")),
             CommonFunctors.bunchDataSum(FUtils.add(AlgorithmRepository.expressionCS("p intensity at MI 8 GeV, FBI, multiBatch"),
                                             AlgorithmRepository.expressionCS("p intensity at MI 8 GeV, FBI, newdevice"))
            )
      ));



      // Scales I:852HLD by 2000 where the single-batch dated form uses 1000. Its range overlaps
      // that form's range from 08/15/2008 on.
      fm.put( key("p Booster intensity", multiBatch),
        CommonFunctors.toBunchData(
          FUtils.forLoop("bunch",1,36,
            FUtils.mult( 2000.0,
              SDAFUtils.sdaData(
                 shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"), "bunch", "I:852HLD"
              )
            )
      )));

      // For each bunch, adds the first and second values of a per-bunch read that runs one through
      // nBunches.
      fm.put( key("FBI, p at Tev injection, bunch by bunch", multiBatch),
        CommonFunctors.toBunchData(
          FUtils.forLoop("bunch", 1, 36, 1,
            FUtils.add(CommonFunctors.first(SDAFUtils.sdaData(
                         shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), "bunch", "C:FBIPNG", "bunch", AlgorithmRepository.nBunches)
            ),
            CommonFunctors.second(SDAFUtils.sdaData(
                          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), "bunch", "C:FBIPNG", "bunch", AlgorithmRepository.nBunches)
          )))
      ));

      // The same first-plus-second pattern for the SBD reading.
      fm.put( key("SBD p at Tev injection", multiBatch),
        CommonFunctors.toBunchData(
          FUtils.forLoop("bunch", 1, 36, 1,
            FUtils.add(CommonFunctors.first(SDAFUtils.sdaData(
                         shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), "bunch", "T:SBDPIS", "bunch", AlgorithmRepository.nBunches)
            ),
            CommonFunctors.second(SDAFUtils.sdaData(
                          shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), "bunch", "T:SBDPIS", "bunch", AlgorithmRepository.nBunches)
          )))
      ));


      // Stored without toBunchData, unlike the default "Booster turns".
      fm.put( key("Booster turns", multiBatch),
          SDAFUtils.sdaData(
            shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"), SDAFUtils.allSets, "G:TURN15"
      ) );

      fm.put( key("Booster bunches", multiBatch),
          SDAFUtils.sdaData(
            shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons: Booster to MI"), SDAFUtils.allSets, "G:BNCH15"
      ) );


      // Fixes the set at 35, where the default form uses nBunches.
      fm.put( key("FBI, p at Tev injection", multiBatch),
        CommonFunctors.toBunchData(
          FUtils.forLoop("bunch", 1, 36,
            SDAFUtils.sdaData(
                 shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"),
                 new Integer(35), "C:FBIPNG", "bunch"
      ) )));

      // Same first-plus-second shape on T:SBDPWS, with nan2zero so a NaN sum becomes zero.
      fm.put( key("P Bunch Length TeV 150 GeV before helix opened", multiBatch),
                 CommonFunctors.toBunchData(
                   FUtils.forLoop("bunch", 1, 36, 1,
                     CommonFunctors.nan2zero(FUtils.add(
                       CommonFunctors.first(SDAFUtils.sdaData(
                         shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), "bunch", "T:SBDPWS",  "bunch", AlgorithmRepository.nBunches)
                       ),
                       CommonFunctors.second(SDAFUtils.sdaData(
                           shotCase, "_shot_", SDAFUtils.sdaCase(shotCase, "Inject Protons"), "bunch", "T:SBDPWS",  "bunch", AlgorithmRepository.nBunches)
                 )  ) )  )  ));

   } // if( isMultiBatch )


  }


   /**
    * Builds the composite key from a name and a date pair. The pair is stored as given, so a null
    * pair from a failed parse ends up inside the key.
    */
   public static Pair<String,Pair<Long,Long>> key( String name, Pair<Long,Long> dates )
   { return new Pair<String,Pair<Long,Long>>( name, dates ); }


   /**
    * Static and mutable, defaulting to false, so the multi-batch block is skipped unless some code
    * sets it before insertExpressions runs. It is also printed in the log line at the start of
    * that method.
    */
   public static boolean isMultiBatch = false;

   /**
    * Only registers the builder and does not run insertExpressions itself, so the map is filled
    * only when the repository invokes the registered method.
    */
   public static void main( String[] argv ) throws Exception {
     // Class and method are passed as text, so renaming either breaks the registration without a
     // compile error.
     AlgorithmRepository.registerBuilder("gov.velvetro.controls.applications.sda_algorithms.TevatronFunctorExpressions",
                                        "insertExpressions"
     );
   }

}
