/*
 * Builds an HTML page of per-bunch beam emittances for collider stores. The page has four 36-bunch
 * tables (proton and pbar, each in the horizontal and vertical planes) and a fifth table of values
 * read straight from saved OAC devices. createTableStructure describes the whole page once as a
 * functor tree, with placeholder strings such as "_shot_" and "_shotString_" wherever the store
 * matters. run starts from tableStructure for each queued store and works in a fixed order: clear
 * shared variables, substitute the placeholders, consolidate the sdaData requests, evaluate into
 * results, then save. E17EmittanceFunctor fetches corrected emittances for its rows, and
 * FmtFunctor formats the bunch numbers.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.storephysics.Detector;
import gov.velvetro.controls.applications.storephysics.Particle;
import gov.velvetro.controls.applications.storephysics.TeVDataCollection;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import static gov.velvetro.controls.tools.functors.FUtils.average;
import static gov.velvetro.controls.tools.functors.FUtils.averageWONaN;
import static gov.velvetro.controls.tools.functors.FUtils.evaluateArguments;
import static gov.velvetro.controls.tools.functors.FUtils.forLoop;
import static gov.velvetro.controls.tools.functors.FUtils.foreach;
import static gov.velvetro.controls.tools.functors.SDAFUtils.consolidate;
import static gov.velvetro.controls.tools.functors.SDAFUtils.sdaCase;
import static gov.velvetro.controls.tools.functors.SDAFUtils.sdaData;

/**
 *
 * RecTableBuilder that creates the Bunch by Bunch Emittances html File.
 */
public class BunchByBunchEmittancesBuilder extends RecTableBuilder {
    /**
     * Method that determines the head-line (used in other tables as well), with pointer to shot.
     * @see RecTableBuilder#headerLine()
     */
    HtmlTagFunctor headerLine() {
        // "_shotString_" is a placeholder, not text. run() substitutes the store number as a
        // string before evaluation, so the heading shows the store.
        return htmlTag("h2", new Object[]{"&nbsp;Bunch by Bunch Emittances, Shot:", "_shotString_"});
    }

    /**
     * Integer constant 9
     */
    public static final Integer nine = new Integer(9),
    /**
     * Integer constant 36
     */
    nBunches = new Integer(36);
    
    /**
     * HOR appears in every horizontal-table TeVSupertable call and VERT in every vertical one; the
     * values are passed as given. The E17 functor builds its Detector with 1025, the same value as
     * HOR, whatever the row.
     */
    private static Integer HOR = new Integer(1025),
    VERT = new Integer(1026);
    /**
     * Built once and shared by every row of every store. proton goes into the proton tables and
     * pbar into the pbar tables, in the MIEmittVarious, TeVSupertable and E17 calls.
     */
    private static Particle proton = new Particle("PROTON"),
    pbar = new Particle("ANTIPROTON");
    /**
     * Horizontal and Proton are the same TRUE, and Vertical and Pbar are the same FALSE. Only the
     * position in each storePhysicsCall argument list decides which meaning applies, so swapping
     * one alias for its twin changes nothing at run time.
     */
    private static CBool Horizontal = TRUE,
    Vertical = FALSE,
    Proton = TRUE,
    Pbar = FALSE;
    
    /**
     * Method that creates the table structure, (via functor tree)
     * as similar as possible to the actual structure of the Table
     * @see RecTableBuilder#createTableStructure()
     */
    HtmlTagFunctor createTableStructure() {
	// The Recycler rows in the pbar tables fill the rest of their row with these. 1 description +
	// 1 combined cell + 37 dots = 39 cells, matching the 39-column header; the extra dot stands in
	// for the weighted-average column.
	String[] dots37 = new String[37];
	// A new String array starts filled with nulls, so without this fill the Recycler cells would
	// hold null instead of ".". The one array is shared by both Recycler rows, so a change to it
	// shows in both pbar tables.
	Arrays.fill(dots37, ".");
	// Rows come in three kinds. Navy rows bind a storePhysicsCall to a tempVariable name and use
	// that name in three cells: bunchDataAverage with 0. and 75., weightedAverage against an
	// intensity device ("C:FBIPNG" in proton tables, "C:FBIANG" in pbar tables), and
	// bunchDataDoubles for the bunch cells; some print "." instead of a weighted value. E17 rows
	// do the same through e17Emittance but call bunchDataAverage without 0. and 75. OAC rows read
	// one device: the call with one and nBunches feeds the average and the bunch cells, and the
	// call with zero fills the weighted column.
	return
	    htmlTag("html", new Object[]{
		htmlTag("head", new Object[]{
			htmlTag("title", new Object[]{"Bunch by Bunch Emittances, Shot ", "_shotString_"}),
			"<link rel=\"stylesheet\" type=\"text/css\" href=\"http://www-bd.lab.example/controls/public/jstyle.css\"/>"
		    }),
		htmlTag("body", new String[]{"style", "color:navy;font-size:16;font-weight:bold"}, new Object[]{
			headerLine(),
			// ------------------------------------------------------------------------------------------------
			htmlTag("div", new Object[]{
				htmlTag("table", new String[]{"border", "1", "cellpadding", "4"}, new Object[]{
					htmlTag("tbody", new Object[]{

						// ------------------------------------------------------------------------------------------------
						// Proton Horizontal Table
						// ------------------------------------------------------------------------------------------------
						htmlTag("tr", htmlTag("th", new String[]{"colspan", "39", "align", "left"}, 
								      		    "Proton Horizontal Emittances - Units pi-mm-mrad")),
						htmlTag("tr", new Object[]{
							htmlTag("th", "Description / Bunch"),
							htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average"),
							htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average, weigthed with Intensity"),
							eHtmlTag("th", new String[]{"style", "font-size: 10pt;"}, 
								 forLoop("bunch", 1, 36, fmt("0", "bunch")))
						    }),
						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "MI 8 GeV"),
							htmlTag("td", 
                                                            bunchDataAverage(tempVariable("PHMI8", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Proton, proton}, "getItAt8GeV")), 0., 75.)),
							htmlTag("td", "."),
							eHtmlTag("td", 
                                                            bunchDataDoubles(tempVariable("PHMI8", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Proton, proton}, "getItAt8GeV")))),
						    }),
						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "MI 150 GeV, After Coalesced"),
							htmlTag("td", bunchDataAverage(tempVariable("PHMI150", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Proton, proton}, "getIt150AfterCoalesced")), 0., 75.)),
							htmlTag("td", "."),
							eHtmlTag("td", bunchDataDoubles(tempVariable("PHMI150", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Proton, proton}, "getIt150AfterCoalesced")))),
						    }),
						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Proton Injection"),
							htmlTag("td", 
                                                            bunchDataAverage(tempVariable("PHIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtInjection")), 0., 75.)),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Protons"), lastSet, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtInjection"))))),
							eHtmlTag("td",
                                                            bunchDataDoubles(tempVariable("PHIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtInjection")))),
						    }),
						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Pbar Injection Porch"),
							htmlTag("td", 
                                                            bunchDataAverage(tempVariable("PHPIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtPbarInjectionPorch")), 0., 75.)),
							htmlTag("td", "."),
							eHtmlTag("td",
								 bunchDataDoubles(tempVariable("PHPIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtPbarInjectionPorch")))),
						    }),
						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Tev 150 GeV, Before Ramp"),
							htmlTag("td", 
                                                            bunchDataAverage(tempVariable("PHBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItBeforeRamp")), 0., 75.)),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItBeforeRamp"))))),
							eHtmlTag("td",
								 bunchDataDoubles(tempVariable("PHBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItBeforeRamp")))),
						    }),

						htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Tev 150 GeV, Before Ramp, OAC"),
							htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PHEMIT", one, nBunches))),
							htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PHEMIT", zero)),
							eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PHEMIT", one, nBunches)),
						    }),

						htmlTag("tr", new String[]{"style", "color: darkred;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "E17, Tev 150 GeV, Before Ramp"),
							htmlTag("td",	bunchDataAverage(tempVariable("PHBRE17", e17Emittance("_shotString_", "Before Ramp", proton)))),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHBRE17", e17Emittance("_shotString_", "Before Ramp", proton))))),
							eHtmlTag("td", 
								 bunchDataDoubles(tempVariable("PHBRE17", e17Emittance("_shotString_", "Before Ramp", proton)))),
						    }),
						htmlTag("tr", new String[]{"style", "color: orange;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "E17 Tev 150 GeV, Before Ramp, OAC"),
							htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PEEMIT", one, nBunches))),
							htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PEEMIT", zero)),
							eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PEEMIT", one, nBunches)),
						    }),

						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Flattop"),
							htmlTag("td", bunchDataAverage(tempVariable("PHF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItFlatTop")), 0., 75.)),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItFlatTop"))))),
							eHtmlTag("td",
								 bunchDataDoubles(tempVariable("PHF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItFlatTop")))),
						    }),

						htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Flattop, OAC"),
							htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PHEMIT", one, nBunches))),
							htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PHEMIT", zero)),
							eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PHEMIT", one, nBunches)),
						    }),

						htmlTag("tr", new String[]{"style", "color: darkred;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "E17, Flattop"),
							htmlTag("td", bunchDataAverage(tempVariable("PHFE17", e17Emittance("_shotString_", "Flattop", proton)))),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHFE17", e17Emittance("_shotString_", "Flattop", proton))))),
							eHtmlTag("td", 
								 bunchDataDoubles(tempVariable("PHFE17", e17Emittance("_shotString_", "Flattop", proton)))),
						    }),
						htmlTag("tr", new String[]{"style", "color: orange;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "E17 Flattop, OAC"),
							htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PEEMIT", one, nBunches))),
							htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PEEMIT", zero)),
							eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PEEMIT", one, nBunches)),
						    }),

						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Squeeze"),
							htmlTag("td", bunchDataAverage(tempVariable("PHS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtSqueeze")), 0., 75.)),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Squeeze"), minusOne, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtSqueeze"))))),
							eHtmlTag("td",
								 bunchDataDoubles(tempVariable("PHS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtSqueeze")))),
						    }),
						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Initiate Collisions"),
							htmlTag("td", 
                                                            bunchDataAverage(tempVariable("PHIC", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtInitiateCollisions")), 0., 75.)),
							htmlTag("td", "."),
							eHtmlTag("td",
								 bunchDataDoubles(tempVariable("PHIC", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItAtInitiateCollisions")))),
						    }),

						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Remove Halo"),
							htmlTag("td",
                                                            bunchDataAverage(tempVariable("PHRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItRemoveHalo")), 0., 75.)),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItRemoveHalo"))))),
							eHtmlTag("td",
								 bunchDataDoubles(tempVariable("PHRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItRemoveHalo")))),
						    }),

						htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Remove Halo, OAC"),
							htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PHEMIT", one, nBunches))),
							htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PHEMIT", zero)),
							eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PHEMIT", one, nBunches)),
						    }),

						htmlTag("tr", new String[]{"style", "color: darkred;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "E17, Remove Halo"),
							htmlTag("td",	bunchDataAverage(tempVariable("PHRHE17", e17Emittance("_shotString_", "Remove Halo", proton)))),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHRHE17", e17Emittance("_shotString_", "Remove Halo", proton))))),
							eHtmlTag("td", 
								 bunchDataDoubles(tempVariable("PHRHE17", e17Emittance("_shotString_", "Remove Halo", proton)))),
						    }),

						htmlTag("tr", new String[]{"style", "color: orange;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "E17 Remove Halo, OAC"),
							htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PEEMIT", one, nBunches))),
							htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PEEMIT", zero)),
							eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PEEMIT", one, nBunches)),
						    }),

						htmlTag("tr", new String[]{"style", "color: black;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "Begin of HEP, Sync. Light"),
							htmlTag("td", bunchDataAverage(tempVariable("PHBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Proton, Horizontal}, "getItFromSyncLiteAtHEP")), 0., 75.)),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), Integer.valueOf(1), "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Proton, Horizontal}, "getItFromSyncLiteAtHEP"))))),
							eHtmlTag("td",
								 bunchDataDoubles(tempVariable("PHBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Proton, Horizontal}, "getItFromSyncLiteAtHEP")))),
						    }),
						htmlTag("tr", new String[]{"style", "color: black;"}, new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "End of HEP, Sync. Light"),
							htmlTag("td", bunchDataAverage(tempVariable("PHEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Proton, Horizontal}, "getItFromSyncLiteEndHEP")), 0., 75.)),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), lastSet, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Proton, Horizontal}, "getItFromSyncLiteEndHEP"))))),
							eHtmlTag("td", 
								 bunchDataDoubles(tempVariable("PHEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Proton, Horizontal}, "getItFromSyncLiteEndHEP")))),
						    }),
						htmlTag("tr", new Object[]{
							htmlTag("td", new String[]{"align", "left"}, "End of HEP, FW"),
							htmlTag("td", bunchDataAverage(tempVariable("PHEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItPauseHEP")), 0., 75.)),
							htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), lastSet, "C:FBIPNG", one, nBunches),
									  bunchDataDoubles(tempVariable("PHEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItPauseHEP"))))),
							eHtmlTag("td",
								 bunchDataDoubles(tempVariable("PHEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, HOR}, "getItPauseHEP")))),
						    }),
						// ------------------------------------------------------------------------------------------------

					    }),
						htmlTag("tbody", new Object[]{
							// ------------------------------------------------------------------------------------------------
							// Proton Vertical Table
							// ------------------------------------------------------------------------------------------------
							htmlTag("tr", htmlTag("th", new String[]{"colspan", "39", "align", "left"}, 
									      "Proton Vertical Emittances - Units pi-mm-mrad")),
							htmlTag("tr", new Object[]{
								htmlTag("th", "Description / Bunch"),
								htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average"),
								htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average, weigthed with Intensity"),
								eHtmlTag("th", new String[]{"style", "font-size: 10pt;"}, 
									 forLoop("bunch", 1, 36, fmt("0", "bunch")))
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "MI 8 GeV"),
								htmlTag("td", bunchDataAverage(tempVariable("PVMI8", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Pbar, proton}, "getItAt8GeV")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td", bunchDataDoubles(tempVariable("PVMI8", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Pbar, proton}, "getItAt8GeV")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "MI 150 GeV, After Coalesced"),
								htmlTag("td", bunchDataAverage(tempVariable("PVMI150", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Pbar, proton}, "getIt150AfterCoalesced")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td", bunchDataDoubles(tempVariable("PVMI150", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Pbar, proton}, "getIt150AfterCoalesced")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Proton Injection"),
								htmlTag("td", bunchDataAverage(tempVariable("PVIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtInjection")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Protons"), lastSet, "C:FBIPNG", one, nBunches),
										  bunchDataDoubles(tempVariable("PVIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtInjection"))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("PVIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtInjection")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Pbar Injection Porch"),
								htmlTag("td", bunchDataAverage(tempVariable("PVPIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtPbarInjectionPorch")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("PVPIP", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtPbarInjectionPorch")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Tev 150 GeV, before Ramp"),
								htmlTag("td", 
                                                            bunchDataAverage(tempVariable("PVBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItBeforeRamp")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "C:FBIPNG", one, nBunches),
										  bunchDataDoubles(tempVariable("PVBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItBeforeRamp"))))),
								eHtmlTag("td",
                                                                    bunchDataDoubles(tempVariable("PVBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItBeforeRamp")))),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Tev 150 GeV, Before Ramp, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PVEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PVEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:PVEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Flattop"),
								htmlTag("td", bunchDataAverage(tempVariable("PVF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItFlatTop")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIPNG", one, nBunches),
										  bunchDataDoubles(tempVariable("PVF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItFlatTop"))))),
								eHtmlTag("td",
                                                                    bunchDataDoubles(tempVariable("PVF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItFlatTop")))),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Flattop, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PVEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PVEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:PVEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Squeeze"),
								htmlTag("td", bunchDataAverage(tempVariable("PVS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtSqueeze")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Squeeze"), minusOne, "C:FBIPNG", one, nBunches),
										  bunchDataDoubles(tempVariable("PVS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtSqueeze"))))),
								eHtmlTag("td",
                                                                    bunchDataDoubles(tempVariable("PVS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtSqueeze")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Initiate Collisions"),
								htmlTag("td", bunchDataAverage(tempVariable("PVIC", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtInitiateCollisions")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td", 
									 bunchDataDoubles(tempVariable("PVIC", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItAtInitiateCollisions")))),
							    }),

							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Remove Halo"),
								htmlTag("td", bunchDataAverage(tempVariable("PVRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItRemoveHalo")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "C:FBIPNG", one, nBunches),
										  bunchDataDoubles(tempVariable("PVRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItRemoveHalo"))))),
								eHtmlTag("td",
                                                                    bunchDataDoubles(tempVariable("PVRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItRemoveHalo")))),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Remove Halo, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PVEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PVEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:PVEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new String[]{"style", "color: black;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Begin of HEP, Sync. Light"),
								htmlTag("td", bunchDataAverage(tempVariable("PVBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Horizontal}, "getItFromSyncLiteAtHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), Integer.valueOf(1), "C:FBIPNG", one, nBunches),
										  bunchDataDoubles(tempVariable("PVBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Horizontal}, "getItFromSyncLiteAtHEP"))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("PVBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Horizontal}, "getItFromSyncLiteAtHEP")))),
							    }),
							htmlTag("tr", new String[]{"style", "color: black;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "End of HEP, Sync. Light"),
								htmlTag("td", bunchDataAverage(tempVariable("PVEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Horizontal}, "getItFromSyncLiteEndHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), lastSet, "C:FBIPNG", one, nBunches),
										  bunchDataDoubles(tempVariable("PVEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Horizontal}, "getItFromSyncLiteEndHEP"))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("PVEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Horizontal}, "getItFromSyncLiteEndHEP")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "End of HEP, FW"),
								htmlTag("td", bunchDataAverage(tempVariable("PVEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItPauseHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), lastSet, "C:FBIPNG", one, nBunches),
										  bunchDataDoubles(tempVariable("PVEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItPauseHEP"))))),
								eHtmlTag("td", 
									 bunchDataDoubles(tempVariable("PVEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", proton, VERT}, "getItPauseHEP")))),
							    }),
							// ------------------------------------------------------------------------------------------------

						    }),
						htmlTag("tbody", new Object[]{
							// ------------------------------------------------------------------------------------------------
							// Pbar Horizontal Table
							// ------------------------------------------------------------------------------------------------
							htmlTag("tr", htmlTag("th", new String[]{"colspan", "39", "align", "left"}, 
									      "Pbar Horizontal Emittances - Units pi-mm-mrad")),
							htmlTag("tr", new Object[]{
								htmlTag("th", "Description / Bunch"),
								htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average"),
								htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average, weigthed with Intensity"),
								eHtmlTag("th", new String[]{"style", "font-size: 10pt;"}, 
									 forLoop("bunch", 1, 36, fmt("0", "bunch")))
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Recycler, Schottky [FW]"),
								htmlTag("td", new Object[]{
									  oneDecimal(sdaData("ColliderShot", "_rec_shot_", sdaCase("RecyclerShot", "Set up"), lastSet, "R:EMVANM")),
									  "[",
									  oneDecimal(averageWONaN(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), minusOne, "R:FWVEMI", nBunches))),
									  "]"
								    }),
								eHtmlTag("td", new String[]{"style", "font-size: 10pt;"}, dots37),
							    }),

							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "MI 8 GeV"),
								htmlTag("td", bunchDataAverage(tempVariable("AHMI8", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Horizontal, pbar}, "getItAt8GeV")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td",	bunchDataDoubles(tempVariable("AHMI8", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Horizontal, pbar}, "getItAt8GeV")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "MI 150 GeV, After Coalesced"),
								htmlTag("td", bunchDataAverage(tempVariable("AHMI150", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Horizontal, pbar}, "getIt150AfterCoalesced")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AHMI150", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Horizontal, pbar}, "getIt150AfterCoalesced")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Pbar Injection"),
								htmlTag("td", bunchDataAverage(tempVariable("AHIPb", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItAtInjection")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), lastSet, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHIPb", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItAtInjection"))))),
								eHtmlTag("td",
                                                                    bunchDataDoubles(tempVariable("AHIPb", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItAtInjection")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Tev 150 GeV, before Ramp"),
								htmlTag("td", bunchDataAverage(tempVariable("AHBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItBeforeRamp")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItBeforeRamp"))))),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AHBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItBeforeRamp")))),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Tev 150 GeV, Before Ramp, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AHEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AHEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AHEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkred;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "E17, Tev 150 GeV, Before Ramp"),
								htmlTag("td",	bunchDataAverage(tempVariable("AHBRE17", e17Emittance("_shotString_", "Before Ramp", pbar)))),
								htmlTag("td", weightedAverage(
									  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHBRE17", e17Emittance("_shotString_", "Before Ramp", pbar))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("AHBRE17", e17Emittance("_shotString_", "Before Ramp", pbar)))),
							    }),
							htmlTag("tr", new String[]{"style", "color: orange;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "E17 Tev 150 GeV, Before Ramp, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AEEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AEEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AEEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Flattop"),
								htmlTag("td", bunchDataAverage(tempVariable("AHF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItFlatTop")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItFlatTop"))))),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AHF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItFlatTop")))),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Flattop, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AHEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AHEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AHEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkred;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "E17, Flattop"),
								htmlTag("td",	bunchDataAverage(tempVariable("AHFE17", e17Emittance("_shotString_", "Flattop", pbar)))),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHFE17", e17Emittance("_shotString_", "Flattop", pbar))))),
								eHtmlTag("td",	bunchDataDoubles(tempVariable("AHFE17", e17Emittance("_shotString_", "Flattop", pbar)))),
							    }),
							htmlTag("tr", new String[]{"style", "color: orange;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "E17 Flattop, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AEEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AEEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AEEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Squeeze"),
								htmlTag("td", bunchDataAverage(tempVariable("AHS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItAtSqueeze")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Squeeze"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItAtSqueeze"))))),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AHS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItAtSqueeze")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Initiate Collisions"),
								htmlTag("td", bunchDataAverage(tempVariable("AHIC", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItAtInitiateCollisions")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td",
								    bunchDataDoubles(tempVariable("AHIC", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItAtInitiateCollisions")))),
							    }),

							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Remove Halo"),
								htmlTag("td", bunchDataAverage(tempVariable("AHRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItRemoveHalo")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItRemoveHalo"))))),
								eHtmlTag("td",
                                                                    bunchDataDoubles(tempVariable("AHRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItRemoveHalo")))),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Remove Halo, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AHEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AHEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AHEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new String[]{"style", "color: darkred;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "E17, Remove Halo"),
								htmlTag("td",	bunchDataAverage(tempVariable("AHRHE17", e17Emittance("_shotString_", "Remove Halo", pbar)))),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHRHE17", e17Emittance("_shotString_", "Remove Halo", pbar))))),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AHRHE17", e17Emittance("_shotString_", "Remove Halo", pbar)))),
							    }),

							htmlTag("tr", new String[]{"style", "color: orange;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "E17, Remove Halo, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AEEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AEEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AEEMIT", one, nBunches)),
							    }),


							htmlTag("tr", new String[]{"style", "color: black;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Begin of HEP, Sync. Light"),
								htmlTag("td", bunchDataAverage(tempVariable("AHBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Horizontal, Pbar}, "getItFromSyncLiteAtHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), Integer.valueOf(1), "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Horizontal, Pbar}, "getItFromSyncLiteAtHEP"))))),
								eHtmlTag("td",	bunchDataDoubles(tempVariable("AHBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Horizontal, Pbar}, "getItFromSyncLiteAtHEP")))),
							    }),
							htmlTag("tr", new String[]{"style", "color: black;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "End of HEP, Sync. Light"),
								htmlTag("td", bunchDataAverage(tempVariable("AHEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Horizontal, Pbar}, "getItFromSyncLiteEndHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), lastSet, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Horizontal, Pbar}, "getItFromSyncLiteEndHEP"))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("AHEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Horizontal, Pbar}, "getItFromSyncLiteEndHEP")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "End of HEP, FW"),
								htmlTag("td", bunchDataAverage(tempVariable("AHEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItPauseHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), lastSet, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AHEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItPauseHEP"))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("AHEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, HOR}, "getItPauseHEP")))),
							    }),
							// ------------------------------------------------------------------------------------------------

						    }),
						htmlTag("tbody", new Object[]{
							// ------------------------------------------------------------------------------------------------
							// Pbar Vertical Table
							// ------------------------------------------------------------------------------------------------
							htmlTag("tr", htmlTag("th", new String[]{"colspan", "39", "align", "left"}, 
									      "Pbar Vertical Emittances - Units pi-mm-mrad")),
							htmlTag("tr", new Object[]{
								htmlTag("th", "Description / Bunch"),
								htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average"),
								htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average, weigthed with Intensity"),
								eHtmlTag("th", new String[]{"style", "font-size: 10pt;"}, 
									 forLoop("bunch", 1, 36, fmt("0", "bunch")))
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Recycler, Schottky [FW]"),
								htmlTag("td", new Object[]{
									  oneDecimal(sdaData("ColliderShot", "_rec_shot_", sdaCase("RecyclerShot", "Set up"), lastSet, "R:EMVANM")),
									  "[",
									  oneDecimal(averageWONaN(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), minusOne, "R:FWVEMI", nBunches))),
									  "]",
								    }),
								eHtmlTag("td", new String[]{"style", "font-size: 10pt;"}, dots37),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "MI 8 GeV"),
								htmlTag("td", bunchDataAverage(tempVariable("AVMI8", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Pbar, pbar}, "getItAt8GeV")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AVMI8", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Pbar, pbar}, "getItAt8GeV")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "MI 150 GeV, After Coalesced"),
								htmlTag("td", bunchDataAverage(tempVariable("AVMI150", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Pbar, pbar}, "getIt150AfterCoalesced")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AVMI150", storePhysicsCall("MIEmittVarious", new Comparable[]{"_shotString_", Pbar, pbar}, "getIt150AfterCoalesced")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Pbar Injection"),
								htmlTag("td", bunchDataAverage(tempVariable("AVIPb", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItAtInjection")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Inject Pbars"), lastSet, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AVIPb", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItAtInjection"))))),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AVIPb", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItAtInjection")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Tev 150 GeV, before Ramp"),
								htmlTag("td", bunchDataAverage(tempVariable("AVBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItBeforeRamp")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AVBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItBeforeRamp"))))),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AVBR", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItBeforeRamp")))),
							    }),
							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Tev 150 GeV, Before Ramp, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AVEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AVEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Before Ramp"), minusOne, "T:AVEMIT", one, nBunches)),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Flattop"),
								htmlTag("td", bunchDataAverage(tempVariable("AVF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItFlatTop")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AVF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItFlatTop"))))),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AVF", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItFlatTop")))),
							    }),
							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Flattop, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AVEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AVEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Flattop"), minusOne, "T:AVEMIT", one, nBunches)),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Squeeze"),
								htmlTag("td", bunchDataAverage(tempVariable("AVS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItAtSqueeze")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Squeeze"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AVS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItAtSqueeze"))))),
								eHtmlTag("td", bunchDataDoubles(tempVariable("AVS", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItAtSqueeze")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Initiate Collisions"),
								htmlTag("td", bunchDataAverage(tempVariable("AVIC", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItAtInitiateCollisions")), 0., 75.)),
								htmlTag("td", "."),
								eHtmlTag("td",
                                                                    bunchDataDoubles(tempVariable("AVIC", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItAtInitiateCollisions")))),
							    }),

							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Remove Halo"),
								htmlTag("td", bunchDataAverage(tempVariable("AVRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItRemoveHalo")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AVRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItRemoveHalo"))))),
								eHtmlTag("td",
                                                                    bunchDataDoubles(tempVariable("AVRH", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItRemoveHalo")))),
							    }),
							htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Remove Halo, OAC"),
								htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AVEMIT", one, nBunches))),
								htmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AVEMIT", zero)),
								eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "Remove Halo"), minusOne, "T:AVEMIT", one, nBunches)),
							    }),

							htmlTag("tr", new String[]{"style", "color: black;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "Begin of HEP, Sync. Light"),
								htmlTag("td", bunchDataAverage(tempVariable("AVBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Pbar}, "getItFromSyncLiteAtHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), Integer.valueOf(1), "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AVBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Pbar}, "getItFromSyncLiteAtHEP"))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("AVBH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Pbar}, "getItFromSyncLiteAtHEP")))),
							    }),
							htmlTag("tr", new String[]{"style", "color: black;"}, new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "End of HEP, Sync. Light"),
								htmlTag("td", bunchDataAverage(tempVariable("AVEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Pbar}, "getItFromSyncLiteEndHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), lastSet, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AVEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Pbar}, "getItFromSyncLiteEndHEP"))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("AVEH", storePhysicsCall("TeVEmittVarious", new Comparable[]{"_shotString_", Vertical, Pbar}, "getItFromSyncLiteEndHEP")))),
							    }),
							htmlTag("tr", new Object[]{
								htmlTag("td", new String[]{"align", "left"}, "End of HEP, FW"),
								htmlTag("td", bunchDataAverage(tempVariable("AVEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItPauseHEP")), 0., 75.)),
								htmlTag("td", weightedAverage(
										  sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "HEP"), lastSet, "C:FBIANG", one, nBunches),
										  bunchDataDoubles(tempVariable("AVEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItPauseHEP"))))),
								eHtmlTag("td",
									 bunchDataDoubles(tempVariable("AVEHFW", storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", pbar, VERT}, "getItPauseHEP")))),
							    }),
							// ------------------------------------------------------------------------------------------------

						    }),
						// ------------------------------------------------------------------------------------------------
						// SDA Table
						// ------------------------------------------------------------------------------------------------
						htmlTag("tbody", new Object[]{
							htmlTag("tr", htmlTag("th", new String[]{"colspan", "39", "align", "left"}, 
									      "Values, saved by OAC and used in Calculations")),
							htmlTag("tr", new Object[]{
								htmlTag("th", "Description / Bunch"),
								htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average"),
								htmlTag("th", new String[]{"style", "font-size: 10pt;"}, "Average, weigthed with Intensity"),
								eHtmlTag("th", new String[]{"style", "font-size: 10pt;"}, 
									 forLoop("bunch", 1, 36, fmt("0", "bunch")))
							    }),
							foreach("the case", 
								new Object[]{"Before Ramp", "Flattop", "Remove Halo"}, 
								htmlTag("tbody", 
									new Object[]{
										foreach("device", 
											new Object[]{"T:SBDPMS", "T:SBDAMS", "T:SBDPWS", "T:SBDAWS"},
											htmlTag("span", 
												htmlTag("tr", new Object[]{
														htmlTag("td", new String[]{"align", "left"}, new Object[]{"device", ", ", "the case"}),
														htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "the case"), minusOne, "device", one, nBunches))),
														htmlTag("td", weightedAverage(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "the case"), minusOne, "C:FBIANG", one, nBunches),
																	      sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "the case"), minusOne, "device", one, nBunches))),
														eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "the case"), minusOne, "device", one, nBunches)),
													
													}))
										    ),
										foreach("OAC device", 
											new Object[]{"T:PBLCP", "T:ABLCP", "T:PMOMSP", "T:AMOMSP"},
											htmlTag("span", 
												htmlTag("tr", new String[]{"style", "color: darkgreen;"}, new Object[]{
														htmlTag("td", new String[]{"align", "left"}, new Object[]{"OAC device", ", ", "the case"}),
														htmlTag("td", average(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "the case"), minusOne, "OAC device", one, nBunches))),
														htmlTag("td", weightedAverage(sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "the case"), minusOne, "C:FBIANG", one, nBunches),
																	      sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "the case"), minusOne, "OAC device", one, nBunches))),
														eHtmlTag("td", sdaData("ColliderShot", "_shot_", sdaCase("ColliderShot", "the case"), minusOne, "OAC device", one, nBunches)),
													
													}))
										    ),							
									})
							    )

						    }),
						// ------------------------------------------------------------------------------------------------
					    }),
					// ------------------------------------------------------------------------------------------------

				
					    
			    // ------------------------------------------------------------------------------------------------
			    // ------------------------------------------------------------------------------------------------
				htmlTag("p", new Object[]{
					"Generated on ",
					curDateFunctor()
				    }),
				    htmlTag("p", new String[]{"style", "font-size:small;color:darkred"}, new Object[]{
					    "Scary E17 Dark red and Orange lines added at Halloween 2006"
					}),
					    htmlTag("p", new String[]{"style", "font-size:small;color:navy"}, new Object[]{
						    "Now using TeVSupertable for computation of normal (navy) values - Morrow-Quill Algorithm for dP/P and latest Lattice."
						})
				
			}),
		    // ------------------------------------------------------------------------------------------------					    

		}),
	    });
    }

    /**
     * Functor behind e17Emittance. Its arguments by position are 0 = store name, 1 = case name, 2
     * = particle. On a failed fetch or a RuntimeException it returns a message String instead of
     * data, and that string is what the cell receives.
     */
    private static class E17EmittanceFunctor extends AbstractFunctor {
	E17EmittanceFunctor() {
	    // Starts with an empty list. e17Emittance appends three arguments in the order evaluate
	    // reads them, so that order has to stay in step with the indexes 0, 1, 2.
	    super("E17Emittance", new LinkedList());
	}
	/**
	 * Returns either whatever getCorrectedData produces or a String message, so a cell built on
	 * this functor may receive text instead of numbers. The arguments are taken with getArgument
	 * as they sit in the list; evaluate calls no evaluateArguments, unlike FmtFunctor, so a
	 * functor placed in the list would reach toString without being evaluated.
	 */
	public Object evaluate() {
	    // Arguments 0 and 1 are turned into text before the try. A null store or case name
	    // therefore throws NullPointerException out of evaluate instead of producing the message.
	    String theStoreName = getArgument(0).toString();
	    String caseName = getArgument(1).toString();
	    // Declared outside the try so the return below can use it. That return is reached only
	    // when the try finished without returning, so it is never null there.
	    TeVDataCollection te = null;
	    // Everything that talks to the data collection sits inside this try, from building the
	    // Particle through generateCorrectedData. A RuntimeException from any of those steps
	    // therefore ends in the message and not in an exception thrown out of evaluate.
	    try {
		// A Particle is used as is; any other value is turned into one through its text. A null
		// here throws NullPointerException inside the try and ends in the catch message.
		Object opa = getArgument(2);
		// For example, the String "PROTON" would become new Particle("PROTON"), built from the
		// same text as the shared proton field. The shown callers always pass the Particle fields
		// themselves, so they take the first branch.
		Particle particle = opa instanceof Particle ? (Particle)opa 
		                                            : new Particle(opa.toString());
	    
		// The case is always looked up under "ColliderShot"; only the case name varies, such as
		// "Before Ramp", "Flattop" or "Remove Halo".
		Case cc = new Case("ColliderShot", caseName);
		// The Detector arguments are fixed, so the same detector is used for both particles and
		// every case. All shown callers are rows of the horizontal tables.
		te = new TeVDataCollection(new Store(theStoreName),  
						       cc,
						       new Detector(20004, 1025),
		    	  				       particle);
		// The fetch has to succeed before generateCorrectedData. On false the method stops here,
		// and generateCorrectedData is never called.
		boolean ok = te.fetchFrontEndDataForCorrectedEmittance();
		// This message takes the case name from the Case object, while the catch below uses the
		// raw argument.
		if(!ok) return "Could not get data for corrected emittance, at " + cc.name;
		// Its result is not kept. evaluate reads the corrected data back from te after the try, so
		// this call has to finish first; if it throws, the catch returns the message and te is
		// never read.
		te.generateCorrectedData();
	    } catch (RuntimeException e) {
		// The stack trace goes to standard error and the rest of the table is still built; only
		// this cell shows the message.
		e.printStackTrace();
		// Only RuntimeException is caught here; Errors pass through and stop the evaluation.
		return "Could not get data for corrected emittance, at " + caseName;
	    }
	    // This line is outside the try, so a RuntimeException from getCorrectedData or
	    // getNumberOfCorrectedDataSets is not turned into a message and reaches the caller of
	    // evaluate. The count of corrected data sets is what gets passed as the argument.
	    return te.getCorrectedData(te.getNumberOfCorrectedDataSets());
	}
    }

    /**
     * Manufactures functor that does the E17 corrected Emmittance calculation and returns its results.
     * @param store store
     * @param caseName name of Case
     * @param particle proton or anti-proton
     */
    public static Functor e17Emittance(String store, String caseName, Particle particle) {
	// Each call makes a new functor, so no two rows share one. Callers wrap it in tempVariable so
	// a row's average and bunch cells use one name.
	Functor f = new E17EmittanceFunctor();
	// Argument 0. Every shown caller passes the placeholder "_shotString_", which becomes the
	// store number as text only when run substitutes it; evaluate then builds the Store from it
	// through toString.
	f.addArgument(store);
	// Argument 1. The case names match the sdaCase names in the same rows, such as "Flattop", so
	// the E17 values and the intensities in that row's weighted column come from cases with the
	// same name.
	f.addArgument(caseName);
	// Argument 2. The tables pass the shared proton or pbar field, which evaluate uses as is.
	f.addArgument(particle);
	// The functor comes back unevaluated. Nothing is fetched until run evaluates the tree, and
	// that happens once for each store.
	return f;
    }
    
    /**
     * Returns its argument list without evaluating it, which is how evaluation of the wrapped
     * expression is put off.
     */
    private static class IdFunctor extends AbstractFunctor {
	/**
	 * Holds a single expression and hands it back inside its argument list when evaluated.
	 */
	IdFunctor(Object f1) {
	    super("Id", new LinkedList());
	    // The wrapped expression is the only argument.
	    addArgument(f1);
	}
	public Object evaluate() {
	    // Unlike FmtFunctor, nothing is evaluated first, so a functor inside the list comes back
	    // unevaluated.
	    return getArguments();
	}
    }

    /**
     * Manufactures functor that delays evalutaion of expression,
     * specified by its argument.
     */
    public static Functor id(Object o) {
	// Each call makes a new IdFunctor. Evaluating it gives the argument list, not o itself, so
	// id(x) evaluates to a one-element List holding x, and x is evaluated only if whoever receives
	// that list evaluates it.
	return new IdFunctor(o);
    }

    /**
     * Evaluates its arguments and joins them with ", ". Numbers go through the DecimalFormat
     * pattern and anything else through toString. The bunch headers use fmt("0", "bunch"), so
     * bunch 7 prints as "7" and 7.0 also prints as "7". With the pattern "0.0", 3.14159 prints
     * "3.1"; arguments 1 and "x" with pattern "0" give "1, x".
     */
    private static class FmtFunctor extends AbstractFunctor {
	/**
	 * Built once per functor from the pattern. DecimalFormat is not synchronized, so one functor
	 * must not be evaluated from several threads at once.
	 */
	DecimalFormat df = null;
	/**
	 * Only the DecimalFormat built from the pattern is kept, not the pattern string. The
	 * constructor stores one expression, so evaluate formats the argument list that holds this
	 * expression.
	 */
	FmtFunctor(String fmt, Object f1) {
	    super("Fmt", new LinkedList());
	    // f1 becomes argument 0, the value evaluate formats. In the bunch headers it is the loop
	    // variable name "bunch".
	    addArgument(f1);
	    // An invalid pattern throws IllegalArgumentException here, when the table structure is
	    // built, not later at evaluation.
	    df = new DecimalFormat(fmt);
	}
	/**
	 * The result is always a String, even for numeric input, so cells built from fmt hold text and
	 * not numbers.
	 */
	public Object evaluate() {
	    // The loop below reads getArguments() after this call, so what it formats is whatever
	    // evaluateArguments leaves in that list.
	    evaluateArguments(getArguments());
	    StringBuilder res = new StringBuilder();
	    List<Object> args = getArguments();
	    // A ListIterator lets the loop ask hasNext after each item, which decides whether a
	    // separator follows it.
	    ListIterator<Object> liter = args.listIterator();
	    while(liter.hasNext()) {
		Object o = liter.next();
		// Any Number is formatted through doubleValue, so Integer and Double values follow the
		// same pattern. A null argument reaches toString on the next branch and throws
		// NullPointerException.
		if(o instanceof Number) 
		    res.append(df.format(((Number)o).doubleValue()));
		else res.append(o.toString());
		// The separator goes only between items, so a single argument gives no comma and an empty
		// list gives "".
		if(liter.hasNext()) res.append(", ");
	    }
	    // DecimalFormat rounds half-even by default, so with the header pattern "0" the value 12
	    // prints "12", 12.5 prints "12" and 13.5 prints "14". A single integer argument therefore
	    // yields just its digits.
	    return res.toString();
	}
    }

    /**
     * Manufactures a functor that formats values produced
     * by functors specified by its arguments. Format is a DecimalFormat string.
     * @see java.text.DecimalFormat
     */
    public static Functor fmt(String format, Object o) {
	// The pattern is compiled when the functor is made, and the single expression o is its only
	// argument.
	return new FmtFunctor(format, o);
    }
    

    /**
     * The source name "ColliderShot" is fixed for this table; only the store and the output
     * directory vary. The constructor is private, so outside code gets a builder through
     * startBuildingTable.
     */
    private BunchByBunchEmittancesBuilder(String str, String dir) {
	// The first argument to the base constructor is the source name. str is the store as text and
	// dir the output directory; how the base class keeps or queues the store is decided there.
	super("ColliderShot", str, dir);
    }

    /**
     * Same as above, with the store given as a number.
     */
    private BunchByBunchEmittancesBuilder(int n, String dir) {
	// n is the store number. main passes 5136 this way.
	super("ColliderShot", n, dir);
    }
    /**
     * Base name of the output file. How it becomes a full file name is left to getFName(String).
     */
    String getFName() {
	// Every store's file is built from this one base name through getFName(String).
	return getFName("bunch_by_bunch_emittances");
    }

    /**
     * Store given as text.
     */
    public static BunchByBunchEmittancesBuilder startBuildingTable(String store, String directory) {
	// Returns a new builder each time; nothing is shared between builders except the static
	// fields.
	return new BunchByBunchEmittancesBuilder(store, directory);
    }
    
    /**
     * Store given as a number.
     */
    public static BunchByBunchEmittancesBuilder startBuildingTable(int store, String directory) {
	// Returns a new builder each time, like the String form.
	return new BunchByBunchEmittancesBuilder(store, directory);
    }
    
    /**
     * Builds and saves a table for every queued store, once each.
     */
    public void run() {
	// Taken before the done check, so the closing message reports elapsed time even when no table
	// is built.
	long start = System.currentTimeMillis();
	// done becomes true only after the loop. If an evaluation throws, done stays false and the
	// stores not yet taken stay queued.
	if(!done) {
	    // Stores leave the queue through shots.remove(), the iterator's own removal. For the
	    // standard java.util collections, removing through the collection itself during this loop
	    // would make the next iterator call throw ConcurrentModificationException.
	    Iterator<Integer> shots = stores.iterator();
	    // One pass per queued store. Each pass builds, evaluates and saves a complete page before
	    // it takes the next store, so pages are written one at a time in queue order.
	    while(shots.hasNext()) {
		// The same tempVariable names, such as "PHMI8", are bound again for every store. Variables
		// and instances are cleared before the next store is set up so nothing tied to those names
		// carries over.
		clearVariables();
		clearInstances();
		// The Integer from the queue is unboxed into the store field, which later feeds
		// Integer.toString(store) and the negated forms. A null entry in stores would throw
		// NullPointerException here, after the previous store's variables were already cleared.
		store  = shots.next();
		// The store is removed before its table is built, so a store whose evaluation throws is
		// dropped, not retried on a later run.
		shots.remove();
		// Every progress message ends with the store number, so messages from different stores can
		// be told apart.
		setProgress("0% just started " + store);
		// Each store's tree is derived from tableStructure by the four substitutions below, each
		// feeding the next. The placeholders are filled in only here, never while the structure is
		// built.
		Functor thisTableStructure  = tableStructure;
		// The Integer form goes to the sdaData calls. Store 5136 gives 5136.
		thisTableStructure = FUtils.substituteVariable("_shot_",  new Integer(store), thisTableStructure);
		// Store 5136 gives -5136.
		thisTableStructure = FUtils.substituteVariable("_minus_shot_",  new Integer(-store), thisTableStructure);
		// Example: store 5136 gives -5136 - 1000000 = -1005136. The Recycler rows read this value
		// together with the case "RecyclerShot" "Set up".
		thisTableStructure = FUtils.substituteVariable("_rec_shot_",  new Integer(-store-1000000), thisTableStructure);
		// The string form is the one storePhysicsCall and e17Emittance receive, since they take
		// the store as text. Store 5136 gives "5136".
		thisTableStructure = FUtils.substituteVariable("_shotString_", Integer.toString(store), thisTableStructure);
		// The percentages are fixed labels for each stage, not measured amounts of work.
		setProgress("1% expression prepared, consolidating SDA variables " + store);
		// Runs after every placeholder is replaced, so it sees real shot numbers in every sdaData
		// call. It also runs before evaluate; the progress messages count it as the first half of
		// the work.
		consolidate(thisTableStructure);
		// Reaching this message means consolidate returned; a failure there leaves the message at
		// 1% for this store.
		setProgress("50% SDA variables consolidated, evaluating " + store);
		// results is a single field that each store overwrites, so saveResults has to run before
		// the next iteration.
		results = thisTableStructure.evaluate();
		// Evaluation has filled results with the finished tree for this store.
		setProgress("75% Everything is evaluated, saving " + store);
		// Writes results for the current store while store still holds its number. It has to come
		// before the loop clears variables and overwrites results for the next store.
		saveResults();
		// Marks the end of this store only; the loop may still have more stores to take.
		setProgress("100% Done " + store);
	    }
	}
	// Set even when the queue was empty, so any later call to run() skips the loop.
	done = true;
	// Elapsed time in whole seconds by integer division; 2500 ms shows as 2.
	setProgress("100% done " + (System.currentTimeMillis() - start)/1000);
    }

    /**
     * Builds the table for store 5136 into the directory given here.
     */
    public static void main(String[] argv) {
	// Uses the private int constructor, which main can reach because it sits in the same class.
	// 5136 is passed as the store and the absolute path as the output directory.
	BunchByBunchEmittancesBuilder builder = new BunchByBunchEmittancesBuilder(5136, "/home/mkestrel/bunch_by_bunch_emittances");
	// run handles whatever stores the constructor queued and then sets done, so a second run on
	// this builder would build nothing.
	builder.run();
	// Ends the JVM after run() returns, along with any threads still alive.
	System.exit(0);
    }
}
