/*
 * Defines per-store table columns as expression trees keyed by column number, on top of the ones
 * inherited from SupertableIIBuilder, and evaluates them for one or many shot numbers into rows of
 * formatted strings. The static factories fill flags (the chosen columns) and shots (a sorted set
 * of shot numbers), and the constructor builds structure through the overridden getStructure.
 * addTeVSupertable can then replace columns 109 to 120 in that map. compute substitutes per-shot
 * variables and machine constants into the trees, runs SDAFUtils.consolidate over them, and only
 * then evaluates each store. main shows the full call order and prints the selected columns as
 * tab-separated text.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.applications.storephysics.Particle;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDADataGetter;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import static gov.velvetro.controls.tools.functors.FUtils.*;
import static gov.velvetro.controls.tools.functors.SDAFUtils.*;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Column definitions live in a SortedMap from column number to a Comparable expression. This class
 * only adds or replaces entries and overrides compute; flags, shots, run and the result handling
 * come from the parent.
 */
public class SupertableIIIBuilder extends SupertableIIBuilder {

  /**
   * Shared particle objects passed as the particle argument of the storePhysicsCall expressions
   * below, so every column built here refers to these two instances.
   */
  static Particle Proton = new Particle("Proton");
  static Particle AntiProton = new Particle("AntiProton");

    /**
     * Because getStructure is overridden, this assignment gets the merged map: the parent's
     * columns plus the ones put here. Every builder made by the factories therefore has its full
     * column map before flags or shots are set.
     */
    SupertableIIIBuilder() {
	structure = getStructure();
    }

    /**
     * Builder for a single shot with every column flag from getCompleteSet. The shot is boxed into
     * a fresh TreeSet, so later compute calls see a one-element sorted set.
     */
    public static SupertableIIIBuilder getWholeTableBuilderIII(int shot) {
	SupertableIIIBuilder sb = new SupertableIIIBuilder();
	sb.flags = getCompleteSet();
	sb.shots = new TreeSet();
	sb.shots.add(new Integer(shot));
	return sb;
    }

    /**
     * Parses shot numbers separated by spaces, commas or tabs, e.g. "5221, 5222\t5223" gives
     * {5221, 5222, 5223}. The TreeSet sorts the shots and drops duplicates. A token that is not an
     * integer makes new Integer throw NumberFormatException, and an empty string yields an empty
     * set.
     */
    public static SupertableIIIBuilder getWholeTableBuilderIII(String shots) {
	SupertableIIIBuilder sb = new SupertableIIIBuilder();
	sb.flags = getCompleteSet();
	sb.shots = new TreeSet();
	StringTokenizer st = new StringTokenizer(shots," ,\t");
	while (st.hasMoreTokens()) {
	    sb.shots.add(new Integer(st.nextToken()));
	}
	return sb;
    }

    /**
     * Same shot parsing as the one-argument string factory, but the selected columns come from
     * getFlagsSet applied to f instead of the complete set.
     */
    public static SupertableIIIBuilder getWholeTableBuilderIII(String shots, String f) {
	SupertableIIIBuilder sb = new SupertableIIIBuilder();
	sb.flags = getFlagsSet(f);
	sb.shots = new TreeSet();
	StringTokenizer st = new StringTokenizer(shots," ,\t");
	while (st.hasMoreTokens()) {
	    sb.shots.add(new Integer(st.nextToken()));
	}
	return sb;
    }

    /**
     * Takes the selected columns as a set of column numbers. Copying it into a new HashSet means
     * later changes to fl do not alter the builder's flags.
     */
    public static SupertableIIIBuilder getWholeTableBuilderIII(String shots, Set<Integer> fl) {
	SupertableIIIBuilder sb = new SupertableIIIBuilder();
	sb.flags = new HashSet(fl);
	sb.shots = new TreeSet();
	StringTokenizer st = new StringTokenizer(shots," ,\t");
	while (st.hasMoreTokens()) {
	    sb.shots.add(new Integer(st.nextToken()));
	}
	return sb;
    }

    /**
     * Single-shot builder limited to the columns in getBeginHEPSet.
     */
    public static SupertableIIIBuilder getBeginHEPTableBuilderIII(int shot) {
	SupertableIIIBuilder sb = new SupertableIIIBuilder();
	sb.flags = getBeginHEPSet();
	sb.shots = new TreeSet();
	sb.shots.add(new Integer(shot));
	return sb;
    }

    /**
     * Runs the builder for one shot with a hand-picked column set, swaps in the
     * TeVSupertable-based columns 109 to 120, and prints the results to standard output.
     */
    public static void main(String argv[])  throws IOException {
	Set<Integer> fl = new HashSet<Integer>();
	fl.add(zero);  // number of consecutive PbarOnly stores
	fl.add(new Integer(69));
	fl.add(new Integer(72));
	fl.add(new Integer(75));

	fl.add(new Integer(86));
	fl.add(new Integer(89));
	fl.add(new Integer(92));

	fl.add(new Integer(95));

	// General info
	fl.add(new Integer(100));
	fl.add(new Integer(101));
	fl.add(new Integer(102));
	fl.add(new Integer(105));
	fl.add(new Integer(106));
	fl.add(new Integer(107));
	fl.add(new Integer(108));
	fl.add(new Integer(127));


	// Shot list in the format the string factories accept; more shots can be added with commas or
	// spaces.
	String shots = "5221";

	// The order matters: the factory builds structure, and addTeVSupertable then mutates and
	// returns that map. Assigning the result back keeps the builder's field pointing at the
	// updated definitions before run is called.
	SupertableIIIBuilder sb = SupertableIIIBuilder.getWholeTableBuilderIII(shots, fl);
	sb.setJoin(false);
	sb.structure = sb.addTeVSupertable(sb.structure);
	sb.run();
	String results[][] = sb.getResults();
	StringBuffer aRow = new StringBuffer();
	// Header row: column 0 is always printed, and other columns only when their number is in fl.
	// With the set above and nColumns above 127, the header reads 0, 69, 72, 75, 86 and so on,
	// separated by tabs.
	for (int i = 0; i < nColumns; i++) {
	    if (i != 0 && !fl.contains(new Integer(i)))
		continue;
	    if (i != 0) aRow.append('\t');
	    aRow.append(i);
	}
	aRow.append('\n');
	// Each result row is filtered by the same rule as the header, so values line up under their
	// column numbers. Each results[j] must therefore hold at least nColumns entries.
	for (int j = 0; j < results.length; j++) {
	    for (int i = 0; i < nColumns; i++) {
		if (i != 0 && !fl.contains(new Integer(i)))
		    continue;
		if (i != 0) aRow.append('\t');
		aRow.append(results[j][i]);
	    }
	    aRow.append('\n');
	}
	pln(aRow.toString());
	// System.exit ends the JVM right after printing, whatever other threads are still running.
	System.exit(0);

    }

    /**
     * Starts from the parent's map and puts entries by column number. A put on an existing key
     * replaces the inherited definition, and a new key adds a column. Before returning, it sets
     * structColumns and wraps most entries so NaN becomes zero, so anything put after this method
     * returns misses that wrapping.
     */
    @Override
    public SortedMap<Integer,Comparable> getStructure() {
	SortedMap<Integer,Comparable> al = super.getStructure();
	// Columns 16, 17, 28 and 29 use storePhysicsSum on TeVLuminosityComparison, and 26 and 27 use
	// storePhysicsCall. "_shotString_" is a placeholder that compute replaces with the store
	// number as a string.
	al.put(new Integer(16), storePhysicsSum("TeVLuminosityComparison", new Comparable[]{"_shotString_"},
						"computeLumCDF"));
	al.put(new Integer(17), storePhysicsSum("TeVLuminosityComparison", new Comparable[]{"_shotString_"},
						"computeLumD0"));
	al.put(new Integer(26), storePhysicsCall("TeVLuminosityComparison", new Comparable[]{"_shotString_"},
						"getLastCDFLum"));
	al.put(new Integer(27), storePhysicsCall("TeVLuminosityComparison", new Comparable[]{"_shotString_"},
						"getLastD0Lum"));
	al.put(new Integer(28), storePhysicsSum("TeVLuminosityComparison", new Comparable[]{"_shotString_"},
						"computeLumCDFLast"));
	al.put(new Integer(29), storePhysicsSum("TeVLuminosityComparison", new Comparable[]{"_shotString_"},
						"computeLumD0Last"));
	// The inherited definition of column 30 is read before it is overwritten so it can become the
	// first branch of the selector. Reading it after the put would return the new selector instead
	// of the parent's definition. The condition compares the shot with 5201, and the other branch
	// reads R:BEAMS from the Recycler shot case, keyed by _rec_shot_ rather than _shot_.
	Comparable old = al.get(new Integer(30));
	al.put(new Integer(30),  
	       selector(lt("_shot_", new Integer(5201)), 
			old,
			sdaData("ColliderShot",
				"_rec_shot_",
				sdaCase("RecyclerShot",
					"Pbar Transfer Shot from RR to MI"),
				one,
				"R:BEAMS",
				zero)));
	// Column 31 uses the same pattern. Its new branch is (R:BEAMS read with index one minus R:BEAM
	// read with lastSet) divided by that same R:BEAMS value, e.g. 100 and 80 give (100 - 80) / 100
	// = 0.2.
	old = al.get(new Integer(31));
	al.put(new Integer(31),  
	       selector(lt("_shot_", new Integer(5201)), 
			old,
			div(  sub(sdaData("ColliderShot",
					  "_rec_shot_",
					  sdaCase("RecyclerShot",
						  "Pbar Transfer Shot from RR to MI"),
					  one,
					  "R:BEAMS",
					  zero),
				  sdaData("ColliderShot",
					  "_rec_shot_",
					  sdaCase("RecyclerShot",
						  "Pbar Transfer Shot from RR to MI"),
					  lastSet,
					  "R:BEAM",
					  zero)),
			    sdaData("ColliderShot",
				    "_rec_shot_",
				    sdaCase("RecyclerShot",
					    "Pbar Transfer Shot from RR to MI"),
				    one,
				    "R:BEAMS",
				    zero))));
	// Column 32 keeps only the difference from column 31, e.g. 100 - 80 = 20, again with the
	// inherited definition as the selector's first branch.
	old = al.get(new Integer(32));
	al.put(new Integer(32),  
	       selector(lt("_shot_", new Integer(5201)), 
			old,
			sub(sdaData("ColliderShot",
				    "_rec_shot_",
				    sdaCase("RecyclerShot",
					    "Pbar Transfer Shot from RR to MI"),
				    one,
				    "R:BEAMS",
				    zero),
			    sdaData("ColliderShot",
				    "_rec_shot_",
				    sdaCase("RecyclerShot",
					    "Pbar Transfer Shot from RR to MI"),
				    lastSet,
				    "R:BEAM",
				    zero))));



	// Antiproton MIEmittVarious columns: 63 to 68 pass TRUE as the bHideBad argument and 80 to 85
	// pass FALSE. Within each group of three, the first uses the unweighted
	// ignore2TransfersBunchDataAverage, and the next two use the weighted form with recBunches and
	// then accBunches as weights.
	al.put(new Integer(63),
	       ignore2TransfersBunchDataAverage(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  AntiProton},         // bHideBad, particle
				 "getItAt8GeV")));  
	al.put(new Integer(64),
	       ignore2TransfersBunchDataAverageW(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  AntiProton},         // bHideBad, particle
				 "getItAt8GeV"),
		recBunches()));  
	al.put(new Integer(65),
	       ignore2TransfersBunchDataAverageW(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  AntiProton},         // bHideBad, particle
				 "getItAt8GeV"),
		accBunches()));  

	// Same three variants as 63 to 65, but calling getIt150AfterCoalesced instead of getItAt8GeV.
	al.put(new Integer(66),
	       ignore2TransfersBunchDataAverage(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  AntiProton},         // bHideBad, particle
				 "getIt150AfterCoalesced")));  

	al.put(new Integer(67),
	       ignore2TransfersBunchDataAverageW(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  AntiProton},         // bHideBad, particle
				 "getIt150AfterCoalesced"),
		recBunches()));  
	al.put(new Integer(68),
	       ignore2TransfersBunchDataAverageW(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  AntiProton},         // bHideBad, particle
				 "getIt150AfterCoalesced"),
		accBunches()));  

	// Same six definitions as 63 to 68, with bHideBad set to FALSE.
	al.put(new Integer(80),
	       ignore2TransfersBunchDataAverage(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  AntiProton},         // bHideBad, particle
				 "getItAt8GeV")));  
	al.put(new Integer(81),
	       ignore2TransfersBunchDataAverageW(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  AntiProton},         // bHideBad, particle
				 "getItAt8GeV"),
		recBunches()));  
	al.put(new Integer(82),
	       ignore2TransfersBunchDataAverageW(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  AntiProton},         // bHideBad, particle
				 "getItAt8GeV"),
		accBunches()));  

	al.put(new Integer(83),
	       ignore2TransfersBunchDataAverage(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  AntiProton},         // bHideBad, particle
				 "getIt150AfterCoalesced")));  

	al.put(new Integer(84),
	       ignore2TransfersBunchDataAverageW(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  AntiProton},         // bHideBad, particle
				 "getIt150AfterCoalesced"),
		recBunches()));  
	al.put(new Integer(85),
	       ignore2TransfersBunchDataAverageW(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  AntiProton},         // bHideBad, particle
				 "getIt150AfterCoalesced"),
		accBunches()));  

	// Antiproton TeVSupertable columns from 69 to 94 come in triples: plain bunchDataAverage, then
	// weightedAverage over recBunches, then over accBunches, all with the same 0. and 75.
	// arguments. 69 to 77 pass the HOR plane code and 86 to 94 the VERT one.
	al.put(new Integer(69),
	       bunchDataAverage(storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  HOR},         // particle, plane
						 "getItBeforeRamp"), 
				0., 75.));  
	al.put(new Integer(70),
	       weightedAverage(recBunches(),
			       bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  HOR},         // particle, plane
						 "getItBeforeRamp")),
			       0., 75.));
	al.put(new Integer(71),
	       weightedAverage(accBunches(),
			       bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  HOR},         // particle, plane
						 "getItBeforeRamp")),
			       0., 75.));
	al.put(new Integer(72),
	       bunchDataAverage(storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  HOR},         // particle, plane
						 "getItFlatTop"),
				0., 75.));  
	al.put(new Integer(73),
	       weightedAverage(recBunches(),
			       bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  HOR},         // particle, plane
						 "getItFlatTop")),
			       0., 75.));
	al.put(new Integer(74),
	       weightedAverage(accBunches(),
			       bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  HOR},         // particle, plane
						 "getItFlatTop")),
			       0., 75.));
	// tempVariable names this expression PbarHEmittRH. Columns 95 and 127 build a tempVariable of
	// the same name around the same inner expression, so a change here must be repeated there to
	// keep all three identical.
	al.put(new Integer(75), tempVariable("PbarHEmittRH",
					     bunchDataAverage(storePhysicsCall("TeVSupertable", 
									       new Comparable[]{"_shotString_",
												AntiProton,
												HOR},         // particle, plane
									       "getItRemoveHalo"),
							      0., 75.)));  
	// PbarHRecEmittRH is rebuilt with the same expression in column 96, as PbarHAccEmittRH below
	// is in column 97.
	al.put(new Integer(76), 
		tempVariable("PbarHRecEmittRH",
			     weightedAverage(recBunches(),
					     bunchDataDoubles(
					      storePhysicsCall("TeVSupertable", 
							       new Comparable[]{"_shotString_",
										AntiProton,
										HOR},         // particle, plane
							       "getItRemoveHalo")),
					     0., 75.)));
	al.put(new Integer(77),
		tempVariable("PbarHAccEmittRH",
			     weightedAverage(accBunches(),
					     bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  HOR},         // particle, plane
						 "getItRemoveHalo")),
					     0., 75.)));
	al.put(new Integer(86),
	       bunchDataAverage(storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  VERT},         // particle, plane
						 "getItBeforeRamp"),
				0., 75.));  
	al.put(new Integer(87),
	       weightedAverage(recBunches(),
			       bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  VERT},         // particle, plane
						 "getItBeforeRamp")),
			       0., 75.));
	al.put(new Integer(88),
	       weightedAverage(accBunches(),
			       bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  VERT},         // particle, plane
						 "getItBeforeRamp")),
			       0., 75.));
	al.put(new Integer(89),
	       bunchDataAverage(storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  VERT},         // particle, plane
						 "getItFlatTop"),
			       0., 75.));  
	al.put(new Integer(90),
	       weightedAverage(recBunches(),
			       bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  VERT},         // particle, plane
						 "getItFlatTop")),
			       0., 75.));
	al.put(new Integer(91),
	       weightedAverage(accBunches(),
			       bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  VERT},         // particle, plane
						 "getItFlatTop")),
			       0., 75.));
	// PbarVEmittRH is built again, identically, in columns 95 and 127. PbarVRecEmittRH and
	// PbarVAccEmittRH below recur in columns 96 and 97.
	al.put(new Integer(92), 
	       tempVariable("PbarVEmittRH",
			    bunchDataAverage(storePhysicsCall("TeVSupertable", 
							      new Comparable[]{"_shotString_",
									       AntiProton,
									       VERT},         // particle, plane
							      "getItRemoveHalo"), 
					     0., 75.)));  
	al.put(new Integer(93),
		tempVariable("PbarVRecEmittRH",
			     weightedAverage(recBunches(),
					     bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  VERT},         // particle, plane
						 "getItRemoveHalo")),
					     0., 75.)));
	al.put(new Integer(94),
		tempVariable("PbarVAccEmittRH",
			     weightedAverage(accBunches(),
					     bunchDataDoubles(
				storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  AntiProton,
								  VERT},         // particle, plane
						 "getItRemoveHalo")),
					     0., 75.)));

	// Column 95 combines the horizontal and vertical halo-removed antiproton values, the same
	// expressions as columns 75 and 92, through FUtils.average.
	al.put(new Integer(95),
	       FUtils.average(tempVariable("PbarHEmittRH",
					   bunchDataAverage(storePhysicsCall("TeVSupertable", 
									     new Comparable[]{"_shotString_",
											      AntiProton,
											      HOR},         // particle, plane
									     "getItRemoveHalo"), 
							    0., 75.)),
			      tempVariable("PbarVEmittRH",
					   bunchDataAverage(storePhysicsCall("TeVSupertable", 
									     new Comparable[]{"_shotString_",
											      AntiProton,
											      VERT},         // particle, plane
									     "getItRemoveHalo"), 
							    0., 75.))));

	// Column 96 averages the recBunches-weighted horizontal and vertical values of columns 76 and
	// 93. Column 97 does the same for the accBunches-weighted ones of 77 and 94.
	al.put(new Integer(96),
	       FUtils.average(tempVariable("PbarHRecEmittRH",
					   weightedAverage(recBunches(),
							   bunchDataDoubles(
					 storePhysicsCall("TeVSupertable", 
							  new Comparable[]{"_shotString_",
									   AntiProton,
									   HOR},         // particle, plane
							  "getItRemoveHalo")),
							   0., 75.)),
			      tempVariable("PbarVRecEmittRH",
					   weightedAverage(recBunches(),
							   bunchDataDoubles(
					 storePhysicsCall("TeVSupertable", 
							  new Comparable[]{"_shotString_",
									   AntiProton,
									   VERT},         // particle, plane
							  "getItRemoveHalo")),
							   0., 75.))));
	
	al.put(new Integer(97),
	       FUtils.average(tempVariable("PbarHAccEmittRH",
					   weightedAverage(accBunches(),
							   bunchDataDoubles(
					 storePhysicsCall("TeVSupertable", 
							  new Comparable[]{"_shotString_",
									   AntiProton,
									   HOR},         // particle, plane
							  "getItRemoveHalo")),
							   0., 75.)),
			      tempVariable("PbarVAccEmittRH",
					   weightedAverage(accBunches(),
							   bunchDataDoubles(
					 storePhysicsCall("TeVSupertable", 
							  new Comparable[]{"_shotString_",
									   AntiProton,
									   VERT},         // particle, plane
							  "getItRemoveHalo")),
							   0., 75.))));

	// Proton MIEmittVarious columns use plain bunchDataAverage, with no ignore2Transfers wrapper
	// and no weights: 98 and 99 pass bHideBad TRUE, 103 and 104 pass FALSE.
	al.put(new Integer(98),
	       bunchDataAverage(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  Proton},         // bHideBad, particle
				 "getItAt8GeV")));  

	al.put(new Integer(99),
	       bunchDataAverage(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  Proton},         // bHideBad, particle
				 "getIt150AfterCoalesced")));  

	al.put(new Integer(103),
	       bunchDataAverage(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  Proton},         // bHideBad, particle
				 "getItAt8GeV")));  

	al.put(new Integer(104),
	       bunchDataAverage(
		storePhysicsCall("MIEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  Proton},         // bHideBad, particle
				 "getIt150AfterCoalesced")));  

	// Proton TeVSupertable columns: 100 to 102 use HOR and 105 to 107 use VERT. Columns 102 and
	// 107 are named PHEmittRH and PVEmittRH for reuse in columns 108 and 127.
	al.put(new Integer(100),
	       bunchDataAverage(storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  Proton,
								  HOR},         // particle, plane
						 "getItBeforeRamp"), 
				0., 75.));  
	al.put(new Integer(101),
	       bunchDataAverage(storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  Proton,
								  HOR},         // particle, plane
						 "getItFlatTop"), 
				0., 75.));  
	al.put(new Integer(102), tempVariable("PHEmittRH",
					      bunchDataAverage(storePhysicsCall("TeVSupertable", 
								new Comparable[]{"_shotString_",
										 Proton,
										 HOR},         // particle, plane
								"getItRemoveHalo"), 
							       0., 75.)));  

	al.put(new Integer(105),
	       bunchDataAverage(storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  Proton,
								  VERT},         // particle, plane
						 "getItBeforeRamp"), 
				0., 75.));  
	al.put(new Integer(106),
	       bunchDataAverage(storePhysicsCall("TeVSupertable", 
						 new Comparable[]{"_shotString_",
								  Proton,
								  VERT},         // particle, plane
						 "getItFlatTop"), 
				0., 75.));  
	al.put(new Integer(107), tempVariable("PVEmittRH",
					      bunchDataAverage(storePhysicsCall("TeVSupertable", 
								new Comparable[]{"_shotString_",
										 Proton,
										 VERT},         // particle, plane
								"getItRemoveHalo"), 
							       0., 75.)));  
	// Column 108 combines the two proton halo-removed values of columns 102 and 107 through
	// FUtils.average, repeating their tempVariable definitions.
	al.put(new Integer(108), 
	       FUtils.average(tempVariable("PHEmittRH",
					     bunchDataAverage(storePhysicsCall("TeVSupertable", 
							       new Comparable[]{"_shotString_",
										Proton,
										HOR},         // particle, plane
							       "getItRemoveHalo"), 
					 0., 75.)),
			      tempVariable("PVEmittRH",
					   bunchDataAverage(storePhysicsCall("TeVSupertable", 
						     new Comparable[]{"_shotString_",
								      Proton,
								      VERT},         // particle, plane
						     "getItRemoveHalo"), 
				 0., 75.))));

	// Columns 109 to 120 call TeVEmittVarious with two booleans: 109 to 111 pass TRUE, FALSE; 112
	// to 114 pass FALSE, FALSE; 115 to 117 pass TRUE, TRUE; 118 to 120 pass FALSE, TRUE. Each
	// group reads RemoveHalo, AtHEP and EndHEP in that order. addTeVSupertable replaces all
	// twelve.
	al.put(new Integer(109),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  FALSE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteRemoveHalo"),
		0., 75.));  

	al.put(new Integer(110),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  FALSE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteAtHEP"),
		0., 75.));  

	al.put(new Integer(111),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  FALSE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteEndHEP"),
		0., 75.));  

	al.put(new Integer(112),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  FALSE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteRemoveHalo"),
		0., 75.));  

	al.put(new Integer(113),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  FALSE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteAtHEP"),
		0., 75.));  

	al.put(new Integer(114),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  FALSE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteEndHEP"),
		0., 75.));

	al.put(new Integer(115),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  TRUE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteRemoveHalo"),
		0., 75.));  

	al.put(new Integer(116),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  TRUE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteAtHEP"),
		0., 75.));  

	al.put(new Integer(117),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  TRUE,
						  TRUE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteEndHEP"),
		0., 75.));  

	al.put(new Integer(118),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  TRUE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteRemoveHalo"),
		0., 75.));  

	al.put(new Integer(119),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  TRUE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteAtHEP"),
		0., 75.));  

	al.put(new Integer(120),
	       bunchDataAverage(
		storePhysicsCall("TeVEmittVarious", 
				 new Comparable[]{"_shotString_",
						  FALSE,
						  TRUE},         // bHideBad, bEn150, bProton
				 "getItFromSyncLiteEndHEP"),
		0., 75.));

	/* temp variables averages */
	// Hour Glass Factor at START of HEP

	al.put(new Integer(125), tempVariable("HourGlassFact", 
			     storePhysicsAverage("TeVLuminosityComparison", 
						 new Comparable[]{"_shotString_"},
						 "hourGlassFact")));  
	// Column 126 divides 0.25 × 6 × 1e-8 (together 1.5e-8) × F0 × betaGamma × hour glass factor ×
	// T:SBDPIS × T:SBDAIS, both read at Remove Halo from the last set, by π × number of bunches ×
	// CDF beta star × C:B0ILUM at HEP. The quoted Tevatron names are variables that compute fills
	// from Constants, so the column only evaluates after those substitutions. The HourGlassFact
	// tempVariable matches the one in column 125.
	al.put(new Integer(126), 
	       div(mult(new Double(0.25),
			new Double(6.),
			new Double(1.e-8),
			"TevatronF0",
			"TevatronBetaGamma",
			tempVariable("HourGlassFact",  
				     storePhysicsAverage("TeVLuminosityComparison", 
							 new Comparable[]{"_shotString_"},
							 "hourGlassFact")),
			sdaData("ColliderShot",
				"_shot_",
				"Remove Halo",
				lastSet,
				"T:SBDPIS",
				zero),
			sdaData("ColliderShot",
				"_shot_",
				"Remove Halo",
				lastSet,
				"T:SBDAIS",
				zero)
			),
		    mult(PI(),
			 "TevatronNumBunches",
			 "TevatronBetaStarCDF",
			 sdaData("ColliderShot",
				 "_shot_",
				 "HEP",
				 one,
				 "C:B0ILUM",
				 zero))
	       ));  

	// Benchmark
	al.put(new Integer(127),
	       mult(0.5,
		    sqrt(mult(add(tempVariable("PVEmittRH",
					 bunchDataAverage(storePhysicsCall("TeVSupertable", 
									   new Comparable[]{"_shotString_",
											    Proton,
											    VERT},    // particle, plane
									   "getItRemoveHalo"),
							    0., 75.)),
				  tempVariable("PbarVEmittRH",
					       bunchDataAverage(storePhysicsCall("TeVSupertable", 
										 new Comparable[]{"_shotString_",
												  AntiProton,
												  VERT},   // particle, plane
										 "getItRemoveHalo"), 
								0., 75.))),
			     add(tempVariable("PHEmittRH",
					 bunchDataAverage(storePhysicsCall("TeVSupertable", 
									   new Comparable[]{"_shotString_",
											    Proton,
											    HOR},    // particle, plane
									   "getItRemoveHalo"), 
							    0., 75.)),
				 tempVariable("PbarHEmittRH",
					      bunchDataAverage(storePhysicsCall("TeVSupertable", 
										new Comparable[]{"_shotString_",
												 AntiProton,
												 HOR},   // particle, plane
										"getItRemoveHalo"), 
							       0., 75.)))))));
	/* temporary variables */
	al.put(new Integer(215), tempVariable("HourGlassFactLast", 
			     storePhysicsAverage("TeVLuminosityComparison", 
						 new Comparable[]{"_shotString_"},
						 "hourGlassFactLast")));  

	// Keys 225 and 226 hold the D0 hour glass factors. The HourGlassFactD0 of 225 is rebuilt
	// identically inside the D0 formula of column 227.
	al.put(new Integer(225), tempVariable("HourGlassFactD0", 
			     storePhysicsAverage("TeVLuminosityComparison", 
						 new Comparable[]{"_shotString_"},
						 "hourGlassFactD0")));  
	al.put(new Integer(226), tempVariable("HourGlassFactLastD0", 
			     storePhysicsAverage("TeVLuminosityComparison", 
						 new Comparable[]{"_shotString_"},
						 "hourGlassFactLastD0")));  
	// Same structure as column 126, with the D0 hour glass factor, TevatronBetaStarD0 and C:D0FZTL
	// at HEP in the denominator.
	al.put(new Integer(227),  // D0
	       div(mult(new Double(0.25),
			new Double(6.),
			new Double(1.e-8),
			"TevatronF0",
			"TevatronBetaGamma",
			tempVariable("HourGlassFactD0",  
				     storePhysicsAverage("TeVLuminosityComparison", 
							 new Comparable[]{"_shotString_"},
							 "hourGlassFactD0")),
			sdaData("ColliderShot",
				"_shot_",
				"Remove Halo",
				lastSet,
				"T:SBDPIS",
				zero),
			sdaData("ColliderShot",
				"_shot_",
				"Remove Halo",
				lastSet,
				"T:SBDAIS",
				zero)
			),
		    mult(PI(),
			 "TevatronNumBunches",
			 "TevatronBetaStarD0",
			 sdaData("ColliderShot",
				 "_shot_",
				 "HEP",
				 one,
				 "C:D0FZTL")
			 ))
	       );
	// Columns 228 to 231 each read one device at the HEP case of the collider shot, with index one
	// and trailing argument zero.
	al.put(new Integer(228),  // OUTDOOR TEMP
	       sdaData("ColliderShot",
		       "_shot_",
		       sdaCase("ColliderShot", 
			       "HEP"),
		       one,
		       "D:OUTTMP",
		       zero));
	al.put(new Integer(229),
	       sdaData("ColliderShot",
		       "_shot_",
		       sdaCase("ColliderShot", 
			       "HEP"),
		       one,
		       "L:CBAR",
		       zero));
	al.put(new Integer(230),  // DEWPOINT
	       sdaData("ColliderShot",
		       "_shot_",
		       sdaCase("ColliderShot", 
			       "HEP"),
		       one,
		       "G:DEWPNT",
		       zero));
	al.put(new Integer(231),	// HUMIDITY
	       sdaData("ColliderShot",
		       "_shot_",
		       sdaCase("ColliderShot", 
			       "HEP"),
		       one,
		       "G:HUMID",
		       zero));

	// Columns 232 and 233 read the Inject Pbars case with minusOne and 36 as arguments, and wrap
	// the result in averageWONaN.
	al.put(new Integer(232),	// TRANS TUNE
	       averageWONaN(sdaData("ColliderShot",
			      "_shot_",
			      sdaCase("ColliderShot", 
				      "Inject Pbars"),
			      minusOne,
			      "R:FWHEMI",
			      new Integer(36))));
	al.put(new Integer(233),	// VERT TUNE
	       averageWONaN(sdaData("ColliderShot",
			      "_shot_",
			      sdaCase("ColliderShot", 
				      "Inject Pbars"),
			      minusOne,
			      "R:FWVEMI",
			      new Integer(36))));
	// For column 42, ge pairs the condition shot ≥ 3954 with a first branch that adds up T:SBDAIS
	// minus T:SBASUM over transfers 1 to 9, using the loop variable "transfer" as the set index.
	// The second branch is T:SBDAIS read from the last set.
	al.put(new Integer(42), 
	       selector(ge("_shot_", new Double(3954.)), 
			add(forLoop("transfer", 1, 9, 
				    sub(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), "transfer" , "T:SBDAIS", zero), 
					sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), "transfer" , "T:SBASUM", zero)))),
			sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), lastSet , "T:SBDAIS", zero)));
	// Columns 43 and 44 weight the same per-transfer differences by recTransfers and accTransfers.
	// Their second branches instead weight last-set T:SBDAIS read with the extra arguments one and
	// nBunches by recBunches and accBunches.
	al.put(new Integer(43), 
	       selector(ge("_shot_", new Double(3954.)), 
			weightedSum(recTransfers(),
				    forLoop("transfer", 1, 9, 
					    sub(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), "transfer" , "T:SBDAIS", zero), 
						sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), "transfer" , "T:SBASUM", zero)))),
			weightedSum(recBunches(),   
				      sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), lastSet , "T:SBDAIS", one, nBunches))
			));
	al.put(new Integer(44), 
	       selector(ge("_shot_", new Double(3954.)), 
			weightedSum(accTransfers(),
				    forLoop("transfer", 1, 9, 
					    sub(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), "transfer" , "T:SBDAIS", zero), 
						sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), "transfer" , "T:SBASUM", zero)))),
			weightedSum(accBunches(),   
				      sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), lastSet , "T:SBDAIS", one, nBunches))
			));
	// Columns 45 to 50 read T:SBDAIS at Remove Halo. 45 is the total and 46 and 47 the rec- and
	// acc-weighted sums. 48 to 50 divide these by nBunches, nrecBunches and naccBunches, e.g. a
	// total of 9000 over 36 bunches gives 250.
	al.put(new Integer(45), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet, "T:SBDAIS", zero));
	al.put(new Integer(46), weightedSum(recBunches(),   
					      sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet , "T:SBDAIS", one, nBunches)));
	al.put(new Integer(47), weightedSum(accBunches(),   
					      sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet , "T:SBDAIS", one, nBunches)));
	al.put(new Integer(48), div(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet, "T:SBDAIS", zero), nBunches));
	al.put(new Integer(49), div(weightedSum(recBunches(),   
						sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet , "T:SBDAIS", one, nBunches)), 
				    nrecBunches()));
	al.put(new Integer(50), div(weightedSum(accBunches(),   
						sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet , "T:SBDAIS", one, nBunches)), 
				    naccBunches()));
	// Column 56 adds up T:SBDPIS over transfers 1 to 36 at Inject Protons, passing the loop
	// variable both as the set index and as the last two arguments.
	al.put(new Integer(56), add(forLoop("transfer", 1, 36,
					    sdaData("ColliderShot", 
						    "_shot_",
						    sdaCase("ColliderShot", "Inject Protons"),
						    "transfer",
						    "T:SBDPIS",
						    "transfer",
						    "transfer"))));
	// Columns 57 and 58 are the Remove Halo T:SBDPIS total and that total divided by nBunches.
	al.put(new Integer(57), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet, "T:SBDPIS", zero));
	al.put(new Integer(58), div(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet, "T:SBDPIS", zero), nBunches));
	// Columns 234 to 245 repeat the T:SBDAIS pattern for C:FBIANG and C:FBIPNG. Column 234 reads
	// set index nine at Inject Pbars, and column 243 reads set nBunches at Inject Protons.
	al.put(new Integer(234), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), nine , "C:FBIANG", zero));
	al.put(new Integer(235), weightedSum(recBunches(),   
					     sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), lastSet , "C:FBIANG", one, nBunches)));
	al.put(new Integer(236), weightedSum(accBunches(),   
					      sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), lastSet , "C:FBIANG", one, nBunches)));
	al.put(new Integer(237), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet, "C:FBIANG", zero));
	al.put(new Integer(238), weightedSum(recBunches(),   
						sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet , "C:FBIANG", one, nBunches)));
	al.put(new Integer(239), weightedSum(accBunches(),   
						sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet , "C:FBIANG", one, nBunches)));
	al.put(new Integer(240), div(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet, "C:FBIANG", zero), nBunches));
	al.put(new Integer(241), div(weightedSum(recBunches(),   
						sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet , "C:FBIANG", one, nBunches)), 
				     nrecBunches()));
	al.put(new Integer(242), div(weightedSum(accBunches(),   
						sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet , "C:FBIANG", one, nBunches)), 
				     naccBunches()));
	al.put(new Integer(243), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Protons"), nBunches , "C:FBIPNG", zero));
	al.put(new Integer(244), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet, "C:FBIPNG", zero));
	al.put(new Integer(245), div(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), lastSet, "C:FBIPNG", zero), nBunches));
	// Synchronization
	al.put(new Integer(246), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), lastSet, "T:SBDAIS", zero));
	// Columns 247 to 251 read last-set T:SBDAIS and T:SBDPIS at Initiate Collisions, Pause HEP and
	// Flattop, completing the pairs started by column 246.
	al.put(new Integer(247), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Initiate Collisions"), lastSet, "T:SBDAIS", zero));
	al.put(new Integer(248), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Pause HEP"), lastSet, "T:SBDAIS", zero));
	al.put(new Integer(249), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), lastSet, "T:SBDPIS", zero));
	al.put(new Integer(250), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Initiate Collisions"), lastSet, "T:SBDPIS", zero));
	al.put(new Integer(251), sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Pause HEP"), lastSet, "T:SBDPIS", zero));

	// structColumns is one past the highest key, e.g. 252 when 251 is the largest column.
	// addTeVSupertable only replaces existing keys, so it does not change this count.
	structColumns = al.lastKey().intValue()+1;
	// remove all NaNs:
	Iterator iter = al.entrySet().iterator();
	while ( iter.hasNext() ) {
	    Map.Entry me = (Map.Entry)iter.next();
	    Integer key = (Integer)me.getKey();
	    // Keys below 10 keep their definitions unchanged, and every other entry is replaced by
	    // nan2zero around it. Entries put later, as in addTeVSupertable, are not wrapped.
	    if (key.intValue() < 10) continue;
	    me.setValue(nan2zero(me.getValue()));
	}
	return al;
    }

    /**
     * Plane arguments for the TeVSupertable calls: HOR in the horizontal columns and VERT in the
     * vertical ones.
     */
    private static Integer HOR = new Integer(1025);
    private static Integer VERT = new Integer(1026);

    /**
     * Replaces columns 109 to 120 with TeVSupertable calls grouped by particle and plane:
     * antiproton HOR, antiproton VERT, proton HOR, proton VERT, each reading RemoveHalo, AtHEP and
     * EndHEP. It mutates the given map in place and returns it. Because the NaN pass in
     * getStructure has already run, these twelve entries are not wrapped in nan2zero.
     */
    public SortedMap<Integer,Comparable> addTeVSupertable(SortedMap<Integer,Comparable> al) {

	al.put(new Integer(109),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  AntiProton,
						  HOR},         // particle, plane
				 "getItFromSyncLiteRemoveHalo"),
		0., 75.));  

	al.put(new Integer(110),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  AntiProton,
						  HOR},         // particle, plane
				 "getItFromSyncLiteAtHEP"),
		0., 75.));  

	al.put(new Integer(111),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  AntiProton,
						  HOR},         // particle, plane
				 "getItFromSyncLiteEndHEP"),
		0., 75.));  

	// Vertical 112-114
	al.put(new Integer(112),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  AntiProton,
						  VERT},         // particle, plane
				 "getItFromSyncLiteRemoveHalo"),
		0., 75.));  

	al.put(new Integer(113),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  AntiProton,
						  VERT},         // particle, plane
				 "getItFromSyncLiteAtHEP"),
		0., 75.));  

	al.put(new Integer(114),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  AntiProton,
						  VERT},         // particle, plane
				 "getItFromSyncLiteEndHEP"),
		0., 75.));
	// Protons HORIZONTAL 115-117
	al.put(new Integer(115),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  Proton,
						  HOR},         // particle, plane
				 "getItFromSyncLiteRemoveHalo"),
		0., 75.));  

	al.put(new Integer(116),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  Proton,
						  HOR},         // particle, plane
				 "getItFromSyncLiteAtHEP"),
		0., 75.));  

	al.put(new Integer(117),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  Proton,
						  HOR},         // particle, plane
				 "getItFromSyncLiteEndHEP"),
		0., 75.));
	// Protons vertical 118-120
	al.put(new Integer(118),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  Proton,
						  VERT},         // particle, plane
				 "getItFromSyncLiteRemoveHalo"),
		0., 75.));  

	al.put(new Integer(119),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  Proton,
						  VERT},         // particle, plane
				 "getItFromSyncLiteAtHEP"),
		0., 75.));  

	al.put(new Integer(120),
	       bunchDataAverage(
		storePhysicsCall("TeVSupertable", 
				 new Comparable[]{"_shotString_",
						  Proton,
						  VERT},         // particle, plane
				 "getItFromSyncLiteEndHEP"),
		0., 75.));

	return al;
    }



    /**
     * Evaluates the selected columns for one store into formatted strings. The pattern
     * "#######.000" gives three decimals with no forced integer digit, e.g. 12.3456 becomes
     * "12.346" and 0.5 becomes ".500". For store 5221, _minus_shot_ becomes -5221 and _rec_shot_
     * becomes -5221 - 1000000 = -1005221.
     */
    @Override
    public String[] compute(int store, Set<Integer> what, SortedMap<Integer,Comparable> structure) {
	setProgress("Start to work with "+store);
	msec = new long[nColumns];
	Functor f = new FormattedList(new DecimalFormat("#######.000"),
					      structure, what);
	f = substituteVariable("_shot_", new Integer(store), f);
	f = substituteVariable("_minus_shot_", new Integer(-store), f);
	f = substituteVariable("_rec_shot_", new Integer(-store-1000000), f);
	f = substituteVariable("_shotString_", Integer.toString(store), f);
	// Store is built from the decimal store string and passed to getBetaStar for both beta star
	// values. Here a failure in getBetaStar propagates to the caller, unlike in the batch version.
	Store st = new Store(""+store);
	// Constants
	f = substituteVariable("TevatronBetaGamma", new Double(Constants.getDefaultTevatronBetaGamma()), f);
	f = substituteVariable("TevatronF0", new Double(Constants.getDefaultTevatronF0()), f);
	f = substituteVariable("TevatronNumBunches", new Double(Constants.getDefaultNumBunches()), f);
	f = substituteVariable("TevatronBetaStarD0", new Double(Constants.getBetaStar(false, st)), f);
	f = substituteVariable("TevatronBetaStarCDF", new Double(Constants.getBetaStar(true, st)), f);
	setProgress("Consolidating SDA data for store "+store);
	// clearTimeHash, consolidate and evaluate run in that order, after every substitution, so
	// consolidate sees concrete values. The evaluate result is cast to String[].
	SDADataGetter.clearTimeHash();
	SDAFUtils.consolidate(f);
	return (String[])f.evaluate();
    }

    /**
     * Builds one substituted tree per store from a single GroupingEvaluation, consolidates all of
     * them in one pass, then evaluates the stores one at a time in ascending order. Returns null
     * with write2db set to false if interrupted at the start, after building the trees or after
     * consolidation. Otherwise ret[i] holds the row for the i-th smallest store.
     */
    @Override
    public String[][] compute(SortedSet<Integer> stores, Set<Integer> what, SortedMap<Integer,Comparable> structure) {
	if (interrupted()) {
	    write2db = false;
	    return null;
	}
	msec = new long[nColumns];
	// originalF is the shared template, and each store's substitution chain starts from it. Its
	// format argument is null here, whereas the single-store compute uses a FormattedList with a
	// DecimalFormat.
	Functor originalF = new GroupingEvaluation(null,
						  structure, what);
	// Rows start as empty arrays and are replaced by the evaluate results. lStores keeps the
	// stores in the same sorted order as l, so index i matches in the progress messages.
	String ret[][] = new String[stores.size()][0];

	List<Functor> l = new ArrayList<Functor>(stores.size());
	List<Integer> lStores = new ArrayList<Integer>(stores);

	for (Iterator iter=stores.iterator(); iter.hasNext(); ) {
	    int store = ((Integer)iter.next()).intValue();
	    Functor f = substituteVariable("_shot_", new Integer(store), originalF);
	    f = substituteVariable("_minus_shot_", new Integer(-store), f);
	    f = substituteVariable("_rec_shot_", new Integer(-store-1000000), f);
	    f = substituteVariable("_shotString_", Integer.toString(store), f);
	    Store st = new Store(""+store);
	    // Constants
	    f = substituteVariable("TevatronBetaGamma", new Double(Constants.getDefaultTevatronBetaGamma()), f);
	    f = substituteVariable("TevatronF0", new Double(Constants.getDefaultTevatronF0()), f);
	    f = substituteVariable("TevatronNumBunches", new Double(Constants.getDefaultNumBunches()), f);
	    // A failure in getBetaStar is caught and ignored here. That store's tree keeps
	    // TevatronBetaStarD0 or TevatronBetaStarCDF unsubstituted, and the batch is not aborted.
	    try {
		f = substituteVariable("TevatronBetaStarD0", new Double(Constants.getBetaStar(false, st)), f);
	    }
	    catch (Exception ignore) {
	    }
	    try {
		f = substituteVariable("TevatronBetaStarCDF", new Double(Constants.getBetaStar(true, st)), f);
	    }
	    catch (Exception ignore) {
	    }
	    l.add(f);
	}
	if (interrupted()) {
	    write2db = false;
	    return null;
	}
	setProgress("Consolidating SDA data for stores "+stores);
	long t0 = System.currentTimeMillis();
	SDADataGetter.clearTimeHash();
	// Placeholder wraps the list so that a single consolidate call covers the trees of all stores.
	SDAFUtils.consolidate(new FUtils.Placeholder("dumb", l));
	if (interrupted()) {
	    write2db = false;
	    return null;
	}
	// The consolidation time is measured from just before clearTimeHash and printed only when
	// verbose is set.
	if (verbose) pln("Consolidation tooks "+(System.currentTimeMillis()-t0)+" ms");
	for (int i=0; i < l.size(); i++) {
	    // msec is zeroed so each store's timings start from zero. After each evaluation,
	    // clearVariables, clearInstances and System.gc run before the next store.
	    Arrays.fill(msec, 0);
	    setProgress("Start to work with "+lStores.get(i));
	    ret[i] = (String[])l.get(i).evaluate();
	    clearVariables();  // to save memory
	    clearInstances();
	    System.gc();
	}
	// Both lists are cleared only after every row has been copied into ret.
	l.clear();
	lStores.clear();

	return ret;
    }
}
