/*
 * Describes an HTML report, in E10 intensity units, of one Pbar transfer from the accumulator
 * stack to the recycler stash. The report is a tree of HtmlTagFunctor nodes. createTableStructure
 * is its root and nests a title, the summary table from headerLine, a per-stage table and a
 * "Generated on" paragraph. Every displayed number is an expression built from SDAFUtils.sdaData
 * lookups, keyed by shot type and case name, combined with FUtils scalar arithmetic or the
 * vecSub/vecDiv/multVec vector helpers. Instances come only through startBuildingTable or main,
 * and getFName gives the inherited machinery the "acc2rec" name.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.SDAFUtils;

/**
 * Adds only the accumulator-to-recycler layout and file name to RecTableBuilder; storage selection
 * and running stay in the superclass.
 */
public class Rec1TableBuilder extends RecTableBuilder {
	
	/**
	 * Private, so callers must go through startBuildingTable; the store is given by name here and
	 * forwarded unchanged to the superclass.
	 */
	private Rec1TableBuilder(String storeType, String storestr, String dir) {
		super(storeType, storestr, dir);
	}
	/**
	 * Same as the String form but with a numeric store, matching the int overload of
	 * startBuildingTable and the literal used by main.
	 */
	private Rec1TableBuilder(String storeType, int store, String dir) {
		super(storeType, store, dir);
	}

	/**
	 * Overrides the no-argument form by delegating to the one-argument superclass overload with
	 * "acc2rec", so all names the base class derives share that stem.
	 */
	@Override
	String getFName(){
		return getFName("acc2rec");
	}

	/**
	 * Builds the three-row summary table. The stack side reads the "Unstack Pbars for RR" case of
	 * the Pbar shot: initial size is A:IBEAM1 of set one, final size is A:IBEAM2 of lastSet. The
	 * stash side reads R:BEAME0 of the "Pbar Transfer Shot from MI to RR" recycler case, element
	 * zero of set one before and element one of lastSet after. Efficiency is 100 × (stash gain) /
	 * (stack loss). For example, a stash going from 20 to 65 and a stack from 100 to 50 gives 100
	 * × 45 / 50 = 90 %.
	 */
	HtmlTagFunctor headerLine(){
		// Stash values and efficiency pass through nan2zero before twoDecimals, stack values do
		// not. "_pbar_shot_str" and "_rec_shot_str" are plain entries in the second cell's content
		// array, next to their labels. Rows two and three pad their first two cells with empty td
		// tags so the figures line up under the first row's columns.
		return htmlTag("table", new Object[]{
			htmlTag("tr", new Object[]{
				htmlTag("td","Accumulator to Recycler Summary"),
				htmlTag("td", new Object[]{"Pbar Transfer Shot: ", "_pbar_shot_str", "Recycler Shot: ", "_rec_shot_str"}),
				htmlTag("td","Initial Stack size:"),
				htmlTag("td", new Object[]{
					twoDecimals(
						SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), one,"A:IBEAM1")
					)
					," E10"}),
				htmlTag("td","Initial Stash size:"),
				htmlTag("td", new Object[]{
					twoDecimals(
						nan2zero(
							SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), one,"R:BEAME0", zero)
						)
					)
					," E10"})
			}),
			htmlTag("tr", new Object[]{
				htmlTag("td",""),
				htmlTag("td",""),
				htmlTag("td","Final Stack size:"),
				htmlTag("td", new Object[]{
					twoDecimals(
						SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), lastSet,"A:IBEAM2")
					)
					," E10"}),
				htmlTag("td","Final Stash size:"),
				htmlTag("td", new Object[]{
					twoDecimals(
						nan2zero(
							SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), lastSet,"R:BEAME0", one)
						)
					),
					" E10"})
			}),
			htmlTag("tr", new Object[]{
				htmlTag("td",""),
				htmlTag("td",""),
				htmlTag("td","Efficiency:"),
				htmlTag("td", new Object[]{
					twoDecimals(
						nan2zero(
							FUtils.mult(100.0,
								FUtils.div(
									FUtils.sub(
										SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), lastSet,"R:BEAME0", one),
										SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), one,"R:BEAME0", zero)
									),
									FUtils.sub(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), one,"A:IBEAM1"),
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), lastSet,"A:IBEAM2")
									)
								)
							)
						)
					)
					," %"}),
				htmlTag("td",""),
				htmlTag("td","")
			})
		});
	}
	/**
	 * Assembles the full page. The bordered table has one row per measuring stage, in beam order:
	 * accumulator readings, toroids, the I: devices, then the recycler readings. Each row is a
	 * label cell followed by eHtmlTag over a shuffleIn of three vectors across all sets. These are
	 * intensity, step efficiency relative to the previous stage and cumulative efficiency relative
	 * to the accumulator loss A:IBEAM1 − A:IBEAM2. The header labels follow that same triple
	 * order. Rows that only report raw readings pass "." for both ratio columns.
	 */
	HtmlTagFunctor createTableStructure(){
		// The body style sets navy bold text for everything inside. Every ratio row divides by a
		// vector produced by the same sdaData call pattern, so a stage only lines up set by set if
		// each lookup returns its sets in matching order. D:TOR910 has no earlier toroid, so its
		// step and cumulative columns are both TOR910 / (IBEAM1 − IBEAM2). For example, 45 over a
		// loss of 50 gives 90 % in both. M:TOR105 steps against D:TOR910. I:TRF16D and I:TR714D
		// are displayed multiplied by 100. A ratio with one such ×100 quantity as numerator and an
		// unscaled one as denominator uses 10000: TRF16D over TOR105 and each cumulative column.
		// TR714D over TRF16D has both sides from unscaled lookups, so it uses 100. The Rec. Delta
		// row is R:BEAME0 element one minus element zero. Its step divides by I:BEAMS and its
		// cumulative divides by the accumulator loss.
		return htmlTag("html",
			htmlTag("body", new String[]{"style","color:navy;font-size:16;font-weight:bold"}, new Object[]{
				htmlTag("h2","Accumulator to Recycler Transfer Table - Units E10"),
				headerLine(),
				htmlTag("table", new String[]{"border","1"}, new Object[]{
					htmlTag("tr", new Object[]{
						htmlTag("td","Stages\\Sets"),
						eHtmlTag("td",
							x(new Object[]{"Intensity E10", "Step Eff. %", "Cum. Eff. %"},
								SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1")),
							4),
						eHtmlTag("td",
							new Object[]{"Intensity E10", "Step Eff. %", "Cum. Eff. %",
							"Average"},
							4)
					}),

					htmlTag("tr", new Object[]{
						htmlTag("td","A:IBEAM1"),
						eHtmlTag("td",
							shuffleIn(
								SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
								".","."
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","A:IBEAM2"),
						eHtmlTag("td",
								shuffleIn(
								SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2"),
								".","."
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","Acc. Delta"),
						eHtmlTag("td",
							shuffleIn(
								vecSub(
									SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
									SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
								),
								".","."
							),
							3)
					}),

					htmlTag("tr", new Object[]{
						htmlTag("td","D:TOR910"),
						eHtmlTag("td",
							shuffleIn(
								SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"D:TOR910"),
								multVec(100.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"D:TOR910"),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								),
								multVec(100.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"D:TOR910"),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								)
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","M:TOR105"),
						eHtmlTag("td",
							shuffleIn(
								SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"M:TOR105"),
								multVec(100.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"M:TOR105"),
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"D:TOR910")
									)
								),
								multVec(100.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"M:TOR105"),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								)
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","I:TRF16D"),
						eHtmlTag("td",
							shuffleIn(
									multVec(100.0,
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TRF16D")
									),
									multVec(10000.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TRF16D"),
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"M:TOR105")
									)
								),
								multVec(10000.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TRF16D"),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								)
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","I:TR714D"),
						eHtmlTag("td",
							shuffleIn(
									multVec(100.0,
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR714D")
									),
									multVec(100.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR714D"),
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TRF16D")
									)
								),
								multVec(10000.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR714D"),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								)
							),
							3)
					}),


					htmlTag("tr", new Object[]{
						htmlTag("td","I:TR702D"),
						eHtmlTag("td",
							shuffleIn(
									multVec(100.0,
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR702D")
									),
									multVec(100.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR702D"),
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR714D")
									)
								),
								multVec(10000.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR702D"),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								)
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","I:TR521D"),
						eHtmlTag("td",
							shuffleIn(
									multVec(100.0,
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR521D")
									),
									multVec(100.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR521D"),
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR702D")
									)
								),
								multVec(10000.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR521D"),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								)
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","I:BEAMS"),
						eHtmlTag("td",
							shuffleIn(
									SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:BEAMS"),
									vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:BEAMS"),
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:TR521D")
									),
									multVec(100.0,
										vecDiv(
										SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:BEAMS"),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								)
							),
							3)
					}),

					htmlTag("tr", new Object[]{
						htmlTag("td","R:BEAME0[0]"),
						eHtmlTag("td",
							shuffleIn(
								SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), allSets,"R:BEAME0", zero),
								".","."
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","R:BEAME0[1]"),
						eHtmlTag("td",
							shuffleIn(
									SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), allSets,"R:BEAME0", one),
								".","."
							),
							3)
					}),
					htmlTag("tr", new Object[]{
						htmlTag("td","Rec. Delta"),
						eHtmlTag("td",
							shuffleIn(
								vecSub(
									SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), allSets,"R:BEAME0", one),
									SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), allSets,"R:BEAME0", zero)
								),
									multVec(100.0,
										vecDiv(
											vecSub(
												SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), allSets,"R:BEAME0", one),
												SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), allSets,"R:BEAME0", zero)
											),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets,"I:BEAMS")
									)
								),
								multVec(100.0,
										vecDiv(
											vecSub(
												SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), allSets,"R:BEAME0", one),
												SDAFUtils.sdaData("_shot_type_","_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), allSets,"R:BEAME0", zero)
											),
										vecSub(
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM1"),
											SDAFUtils.sdaData("_shot_type_","_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"), allSets,"A:IBEAM2")
										)
									)
								)
							),
							3)
					})
				}),
			htmlTag("p", new Object[]{"Generated on ", curDateFunctor()})
		}));
	}

	/**
	 * Factory for a store named by string; the only way outside this class to obtain an instance,
	 * since both constructors are private.
	 */
	public static Rec1TableBuilder startBuildingTable(
								String storeType, String store,String dir){
		return new Rec1TableBuilder(storeType, store, dir);
	}
	/**
	 * Integer-store counterpart of the factory above; both overloads return a fresh builder on
	 * each call and keep no shared state.
	 */
	public static Rec1TableBuilder startBuildingTable(
								String storeType, int store,String dir){
		return new Rec1TableBuilder(storeType, store, dir);
	}
	
	
	
	/**
	 * Command-line entry that produces one report for a fixed shot type, store and output
	 * directory; argv is ignored.
	 */
	public static void main(String argv[]){
		// Uses the int constructor directly, which is allowed here because main belongs to the
		// same class.
		Rec1TableBuilder 
			builder = new Rec1TableBuilder("PbarTransferShot", 4191, "/home/operator/acc2rec");
		// run is inherited, since this class defines none; all evaluation and writing of the
		// report happens inside that call.
		builder.run();
		// Ends the JVM explicitly so that any non-daemon threads still alive after run cannot keep
		// the process from exiting; the status is 0 whenever run returns normally.
		System.exit(0);
	}	
	
}
