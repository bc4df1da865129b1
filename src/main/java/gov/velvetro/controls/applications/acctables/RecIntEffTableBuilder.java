/*
 * Builds an HTML report of pbar transfers from the accumulator through the MI into the Recycler
 * ring, reading per-set device values from two SDA shot records (RecyclerShot and
 * PbarTransferShot) and composing every cell from functors. A public factory or main creates the
 * builder for a store type and store identifier. createTableStructure embeds headerLine and lays
 * out three tables: per-stage accumulator readings with step and cumulative efficiencies, per-set
 * Recycler readings with sums and averages, and a first-set-to-last-set summary. Recycler stash
 * readings come either from R:BEAME0 elements or from R:BEAMS and R:BEAM, chosen by whether the
 * pbar shot number is below 4938. RecEff and recEff add a ratio computed over consecutive sets.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;

import static gov.velvetro.controls.tools.functors.FUtils.add;
import static gov.velvetro.controls.tools.functors.FUtils.average;
import static gov.velvetro.controls.tools.functors.FUtils.div;
import static gov.velvetro.controls.tools.functors.FUtils.lt;
import static gov.velvetro.controls.tools.functors.FUtils.mult;
import static gov.velvetro.controls.tools.functors.FUtils.selector;
import static gov.velvetro.controls.tools.functors.FUtils.sub;
import static gov.velvetro.controls.tools.functors.SDAFUtils.sdaCase;
import static gov.velvetro.controls.tools.functors.SDAFUtils.sdaData;

import java.util.LinkedList;

/**
 * This class provides information on efficiencies of injection from accumulator to the Recycler ring.
 * It uses two sdas - RecyclerShot and PbarTransferShot.
 */
public class RecIntEffTableBuilder extends RecTableBuilder {


   /**
    * Keeps the store identifier as text and hands all three values to RecTableBuilder.
    * Construction is private, so outside callers go through startBuildingTable.
    */
   private  RecIntEffTableBuilder(String storeType, String storestr, String dir) {
     super(storeType, storestr, dir);
   }
   /**
    * Same as the string form but for a numeric store identifier, which goes to the matching int
    * constructor of RecTableBuilder.
    */
   private  RecIntEffTableBuilder(String storeType, int store, String dir) {
     super(storeType, store, dir);
   }

     /**
      * Delegates to the inherited getFName overload with the fixed tag "acc2rec", so every output
      * name from this builder uses that tag.
      */
     String getFName() {
        return getFName("acc2rec");
    }

   /**
    * Returns the borderless three-row table shown above the detailed tables. Stack size is
    * A:IBEAM1 at the first unstack set and A:IBEAM2 at the last. Stash size is read from the
    * Recycler record at the first and last set. The efficiency row relates the stash gain to the
    * stack loss. Each number is passed through twoDecimals, and the stash and efficiency values
    * are also wrapped in nan2zero.
    */
   HtmlTagFunctor headerLine() {
     // Selects the pbar transfer step from MI to RR within the RecyclerShot record. Every stash
     // value in this header is read from it, using "_rec_shot_" as the shot key.
     Functor recCase          = sdaCase("RecyclerShot",   "Pbar Transfer Shot from MI to RR" );
     // Selects the unstack step of the PbarTransferShot record, keyed by "_pbar_shot_". The same
     // "_pbar_shot_" value also drives the 4938 comparison that decides which Recycler devices
     // supply the stash values.
     Functor unstackCase      = sdaCase("PbarTransferShot", "Unstack Pbars for RR");

     // Efficiency is 100 * (final stash - initial stash) / (initial stack - final stack). Example:
     // the stash grows from 50 to 68 (gain 18) and the stack falls from 100 to 80 (loss 20),
     // giving 100*18/20 = 90.00 %. Below shot 4938 the stash is element 1 minus element 0 of
     // R:BEAME0; otherwise it is R:BEAM at the last set minus R:BEAMS at the first. An unchanged
     // stack makes the denominator zero, and double division then yields NaN or infinity instead
     // of throwing.
     return
     htmlTag("table",
             new String[] {"style", "border:hidden"},
             htmlTag("tr",
             htmlTag("td", "Accumulator to Recycler Summary"),
             htmlTag("td", "Pbar Transfer Shot: ", "_pbar_shot_str", "Recycler Shot: ", "_rec_shot_str"),
             htmlTag("td", "Initial Stack size:"),
             htmlTag("td", twoDecimals(sdaData("_shot_type_", "_pbar_shot_", unstackCase, one, "A:IBEAM1")), " E10"),
             htmlTag("td", "Initial Stash size:"),
             htmlTag("td", twoDecimals(nan2zero(selector(lt("_pbar_shot_",4938),
                                                         sdaData("_shot_type_", "_rec_shot_", recCase, one,"R:BEAME0", zero),
                                                         sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAMS", zero)))),
                       " E10") ),
             htmlTag("tr",
             htmlTag("td", ""),
             htmlTag("td", ""),
             htmlTag("td", "Final Stack size:"),
             htmlTag("td", twoDecimals(sdaData("_shot_type_", "_pbar_shot_", unstackCase, lastSet, "A:IBEAM2")), " E10"),
             htmlTag("td", "Final Stash size:"),
             htmlTag("td", twoDecimals(nan2zero(selector(lt("_pbar_shot_",4938),
                                               sdaData("_shot_type_", "_rec_shot_", recCase, lastSet,"R:BEAME0", one),
                                               sdaData("_shot_type_", "_rec_shot_", recCase, lastSet,"R:BEAM", zero)))),
                      " E10") ),
             htmlTag("tr",
             htmlTag("td", ""),
             htmlTag("td", ""),
             htmlTag("td", "Efficiency:"),
             htmlTag("td", twoDecimals(nan2zero(mult(100.,
                                                     div(selector(lt("_pbar_shot_",4938),
                                                                  sub(sdaData("_shot_type_", "_rec_shot_", recCase, lastSet,"R:BEAME0", one),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAME0", zero)),
                                                                  sub(sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAM", zero),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAMS", zero))),
                                                         sub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, one, "A:IBEAM1"),
                                                             sdaData("_shot_type_", "_pbar_shot_", unstackCase, lastSet, "A:IBEAM2")))))), " %"),
             htmlTag("td", ""),
             htmlTag("td", "") )
           );

    }


   /**
    * Assembles the whole page in one expression. The head holds the title; the body holds a
    * heading, headerLine's table, then the Accumulator View, Recycler View and Summary tables
    * separated by line breaks, and a generation stamp from curDateFunctor. Each case functor is
    * built once here and shared by every sdaData call that refers to it. Per-set columns come from
    * eHtmlTag over allSets vectors, while the summary and average cells hold single values. The
    * Units columns show either E10 or %.
    */
   HtmlTagFunctor createTableStructure() {

     // The Recycler View and Summary tables read every device from this case, keyed by
     // "_rec_shot_". That includes the accumulator's A:IBEAM1/A:IBEAM2 and the MI's I:BEAMS and
     // I:BEAM6. In the Accumulator View, only the R: rows come from this case. The Loss between
     // xfers row puts an empty cell before its recDiff values.
     Functor recCase          = sdaCase("RecyclerShot",   "Pbar Transfer Shot from MI to RR" );
     // Supplies A:IBEAM1 and A:IBEAM2 to the Accumulator View. Their per-set difference, shown as
     // the Acc. Delta row, is the denominator of every cumulative efficiency there. Example: 100
     // before and 80 after gives a delta of 20. A D:TOR910 reading of 19 then shows 95 % in both
     // its step and cumulative columns, because both divide by that same delta.
     Functor unstackCase      = sdaCase("PbarTransferShot", "Unstack Pbars for RR");
     // Supplies D:TOR910, M:TOR105, I:TRF16D, I:TR714D, I:TR702D, I:TR521D and I:BEAMS, and each
     // row's step efficiency divides by the row above it. The I:TRF16D and three I:TR rows are
     // displayed multiplied by 100. Their ratios against unscaled values therefore use 10000, and
     // ratios between two such rows use 100. For I:BEAMS over I:TR521D the factors cancel:
     // I:TR521D 0.5 (shown as 50) and I:BEAMS 49 give 49/0.5 = 98 % with no multiplier.
     Functor transCase        = sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR");

      // Recycler rows and the Summary share one rule. Below pbar shot 4938, the pre- and
      // post-transfer stash are elements 0 and 1 of R:BEAME0; otherwise they are element 0 of
      // R:BEAMS and of R:BEAM. Every stash gain, loss or efficiency repeats that selector. Example
      // for the Summary: A:IBEAM1 is 100 at the first set, A:IBEAM2 is 80 at the last, and the
      // stash rises from 50 to 68. It then shows 20 unstacked, 18 received and 90 % efficiency.
      // Green cells hold totals from add.
      return

  htmlTag("html",
    htmlTag("head",
      htmlTag("title", "Accumulator to Recycler Transfer Table for RecShot ", "_rec_shot_str", " and PbarTransferShot ", "_pbar_shot_str" ),
        "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://styles.example/controls/public/jstyle.css\"/>"
    ),

    htmlTag("body",
            new String[] {"style","color:navy;font-size:16;font-weight:bold"},
        htmlTag("h2", "Accumulator to Recycler Transfer Table - Units E10"),
        headerLine(),
        htmlTag("br"),
           htmlTag("table",
                   new String[] {"border", "1", "cellpadding","4" },
           htmlTag("caption", "Accumulator View"),

           htmlTag("tr",
                    htmlTag("th", "Stages\\Sets"),
                    eHtmlTag("th",
                             new String[] {"style","font-size: 10pt;"},
                             x(new Object[]{"Intensity E10", "Step Eff. %", "Cum. Eff. %"},
                               sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1")), 4),
                    eHtmlTag("th",
                              new Object[]{"Intensity E10", "Step Eff. %", "Cum. Eff. %", "Average"},4)),
           htmlTag("tr",
                    htmlTag("td", "A:IBEAM1"),
                    eHtmlTag("td",
                              shuffleIn(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"), ".", "."), 3)),

           htmlTag("tr",
                   htmlTag("td", "A:IBEAM2"),
                   eHtmlTag("td",
                             shuffleIn(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2"), ".", "."), 3)),
           htmlTag("tr",
                   htmlTag("td", "Acc. Delta"),
                   eHtmlTag("td",
                             shuffleIn(vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                              sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2")), ".", "."), 3)),

                     htmlTag("tr",
                   htmlTag("td", "D:TOR910"),
                   eHtmlTag("td",
                             shuffleIn(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "D:TOR910"),
                                       multVec(100., vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "D:TOR910"),
                                                           vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                                  sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2")))),
                                       multVec(100., vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "D:TOR910"),
                                                             vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                                    sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2"))))), 3)),
           htmlTag("tr",
                   htmlTag("td", "M:TOR105"),
                   eHtmlTag("td",
                             shuffleIn(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "M:TOR105"),
                                       multVec(100., vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "M:TOR105"),
                                                            sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "D:TOR910"))),
                                       multVec(100., vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "M:TOR105"),
                                                           vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                                  sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2")))) ), 3)),
            htmlTag("tr",
                    htmlTag("td", "I:TRF16D"),
                    eHtmlTag("td",
                             shuffleIn(multVec(100.,sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TRF16D")),
                                        multVec(10000.,vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TRF16D"),
                                                             sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "M:TOR105"))),
                                       multVec(10000.,vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TRF16D"),
                                                             vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                                    sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2"))))),

                             3)),
           htmlTag("tr",
                    htmlTag("td", "I:TR714D"),
                    eHtmlTag("td",
                             shuffleIn(multVec(100., sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR714D")),
                                        multVec(100., vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR714D"),
                                                           sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TRF16D"))),
                                       multVec(10000.,vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR714D"),
                                                             vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                                    sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2"))))),
                            3)),
           htmlTag("tr",
                    htmlTag("td", "I:TR702D"),
                    eHtmlTag("td",
                             shuffleIn(multVec(100.,sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR702D")),
                                       multVec(100.,vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR702D"),
                                                           sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR714D"))),
                                       multVec(10000.,vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR702D"),
                                                            vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                                   sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2"))))),
                              3)),
           htmlTag("tr",
                    htmlTag("td", "I:TR521D"),
                    eHtmlTag("td",
                             shuffleIn(multVec(100.,sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR521D")),
                                        multVec(100.,vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR521D"),
                                                           sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR702D"))),
                                       multVec(10000.,vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR521D"),
                                                            vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                                   sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2"))))),
                            3)),
           htmlTag("tr",
                    htmlTag("td", "I:BEAMS"),
                    eHtmlTag("td",
                             shuffleIn(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:BEAMS"),
                                        vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:BEAMS"),
                                              sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:TR521D")),
                                       multVec(100., vecDiv(sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:BEAMS"),
                                                            vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                                   sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2"))))),
                            3)),
           htmlTag("tr",
                    htmlTag("td", "R:BEAMS (R:BEAME0[0])"),
                    eHtmlTag("td",
                             shuffleIn(selector(lt("_pbar_shot_", 4938),
                                       sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero),
                                       sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero)),
                            ".", "."), 3 )),
           htmlTag("tr",
                    htmlTag("td", "R:BEAM (R:BEAME0[1])"),
                    eHtmlTag("td",
                              shuffleIn(selector(lt("_pbar_shot_", 4938),
                                        sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                        sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero)),
                               ".", "."), 3)),
           htmlTag("tr",
                    htmlTag("td", "Rec. Delta"),
                    eHtmlTag("td",
                             shuffleIn(selector(lt("_pbar_shot_", 4938),
                                        vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                               sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)),
                                        vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                               sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero))),
                                        multVec(100.,
                                        vecDiv(selector(lt("_pbar_shot_", 4938),
                                                vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                                       sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)),
                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero))),
                                               sdaData("_shot_type_", "_pbar_shot_", transCase, allSets, "I:BEAMS"))),

                                        multVec(100.,
                                        vecDiv(selector(lt("_pbar_shot_", 4938),
                                                vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)),
                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero))),
                                         vecSub(sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM1"),
                                                sdaData("_shot_type_", "_pbar_shot_", unstackCase, allSets, "A:IBEAM2")))) ),

                                              3))
          ),
          htmlTag("br"),
          htmlTag("table",
             new String[]{"border", "1", "cellpadding","4"},
               htmlTag("caption", "Recycler View"),
               htmlTag("tr",
                         htmlTag("th", "Description" ),
                         eHtmlTag("th",
                                  new String[]{"style", "font-size: 10pt;"},
                                  x(new Object[]{""},
                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1")),2),
                         eHtmlTag("th", "<span style='color:green'>Sum</span> / Average"),
                         eHtmlTag("th", "Units") ),
                      htmlTag("tr",
                             htmlTag("td", new String[]{"align","left" }, "A:IBEAMB sampled on $91 (A:IBEAM1)"),
                             eHtmlTag("td",
                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1")),
                             htmlTag("td", "&nbsp;"),
                             htmlTag("td", "E10")),
                      htmlTag("tr",
                             htmlTag("td", new String[]{"align","left" }, "A:IBEAMB sampled on $94 (A:IBEAM2)"),
                             eHtmlTag("td",
                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"A:IBEAM2")),
                             htmlTag("td", "&nbsp;"),
                             htmlTag("td", "E10")),
                      htmlTag("tr",
                             htmlTag("td", new String[]{"align","left" }, "MI DCCT SMALL BEAM (I:BEAMS)"),
                             eHtmlTag("td",
                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAMS")),
                             htmlTag("td",new String[]{"style","color:green"},  add(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAMS"))),
                             htmlTag("td", "E10")),
                      htmlTag("tr",
                             htmlTag("td", new String[]{"align","left" }, "I:BEAM6"),
                             eHtmlTag("td",
                                       multVec(100., sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6"))),
                             htmlTag("td", "&nbsp;"),
                             htmlTag("td", "E10")),

                       htmlTag("tr",
                             htmlTag("td", new String[]{"align","left" }, "R:BEAMS (R:BEAME0[0]) pre xfer"),
                             eHtmlTag("td",
                                      selector(lt("_pbar_shot_", 4938),
                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAME0", zero),
                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero))),
                             htmlTag("td", "&nbsp;"),
                             htmlTag("td", "E10")),
                      htmlTag("tr",
                            htmlTag("td", new String[]{"align","left" }, "R:BEAM (R:BEAME0[1]) post xfer"),
                             eHtmlTag("td",
                                       selector(lt("_pbar_shot_", 4938),
                                                sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                                sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero ))),
                             htmlTag("td", "&nbsp;"),
                             htmlTag("td", "E10")),
                       htmlTag("tr",
                             htmlTag("td",new String[]{"align","left" }, "Accumulator to MI Transfer Efficiency at Injection"),
                              eHtmlTag("td",
                                       multVec(100.,
                                               vecDiv(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAMS"),
                                                      vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"A:IBEAM1"),
                                                             sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"A:IBEAM2")))) ),
                              htmlTag("td",
                                      average(multVec(100.,
                                         vecDiv(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAMS"),
                                         vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"A:IBEAM1"),
                                                sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"A:IBEAM2"))) ))),
                              htmlTag("td", "%")),
                      htmlTag("tr",
                             htmlTag("td",new String[]{"align","left" }, "MI Efficiency"),
                              eHtmlTag("td",
                                       multVec(10000.,
                                               vecDiv(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAM6"),
                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAMS")) )),
                              htmlTag("td",
                                      average(multVec(10000.,
                                         vecDiv(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAM6"),
                                                     sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAMS")) ))),
                              htmlTag("td", "%")),
                       htmlTag("tr",
                             htmlTag("td",new String[]{"align","left" }, "MI to RR Transfer Efficiency"),
                              eHtmlTag("td",
                                       multVec(100.,
                                               vecDiv(selector(lt("_pbar_shot_", 4938),
                                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAME0", zero)),
                                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAM", zero),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAMS", zero))),
                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"I:BEAMS"))) ),
                              htmlTag("td",
                                      average(multVec(100.,
                                               vecDiv(selector(lt("_pbar_shot_", 4938),
                                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)),
                                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero))),
                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS")) ))),
                            htmlTag("td", "%")),
                      htmlTag("tr",
                             htmlTag("td",new String[]{"align","left" }, "Accumulator to Recycler transfer eff"),
                              eHtmlTag("td",
                                       multVec(100.,
                                               vecDiv(selector(lt("_pbar_shot_", 4938),
                                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAME0", zero)),
                                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAM", zero),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAMS", zero))),
                                                      vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"A:IBEAM1"),
                                                             sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"A:IBEAM2"))) ) ),
                              htmlTag("td",
                                      average(multVec(100.,
                                               vecDiv(selector(lt("_pbar_shot_", 4938),
                                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)),
                                                               vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                                                      sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero))),
                                                      vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1"),
                                                             sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM2") ))) ) ),
                              htmlTag("td", "%")),
                      htmlTag("tr",
                             htmlTag("td",new String[]{"align","left" }, "Pbars unstacked (transfer)"),
                              eHtmlTag("td",
                                        vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1"),
                                               sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM2")) ),
                              htmlTag("td",new String[]{"style","color:green"},
                                      add(vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1"),
                                                 sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"A:IBEAM2")) ) ),

                              htmlTag("td", "E10")),
                     htmlTag("tr",
                             htmlTag("td",new String[]{"align","left" }, "Fractional xfer loss in MI"),
                              eHtmlTag("td",
                                        vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS"),
                                                multVec(100., sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6")))),
                              htmlTag("td",new String[]{"style","color:green"},
                                      add(vecSub(sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS"),
                                                 multVec(100., sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6")))) ),
                              htmlTag("td", "E10")),
                       htmlTag("tr",
                             htmlTag("td",new String[]{"align","left" }, "Loss between xfers in RR"),
                             htmlTag("td","&nbsp;"),
                             eHtmlTag("td",selector(lt("_pbar_shot_", 4938),
                                                    recDiff(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAME0", zero),
                                                            sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAME0", one)),
                                                    recDiff(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAMS",  zero),
                                                            sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAM", zero))) ),
                             htmlTag("td", new String[]{"style","color:green"},
                                    add(selector(lt("_pbar_shot_", 4938),
                                                    recDiff(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAME0", zero),
                                                            sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAME0", one)),
                                                    recDiff(sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAMS",  zero),
                                                            sdaData("_shot_type_", "_rec_shot_", recCase, allSets,"R:BEAM", zero))) )),
                             htmlTag("td", "E10"))
                    ),

       htmlTag("br"),
       htmlTag("table",
             new String[]{"border", "1", "cellpadding","4"},
             htmlTag("caption", "Summary"),
             htmlTag("tr",
                     htmlTag("th", "Description"),
                     htmlTag("th", "Value"),
                     htmlTag("th", "Units"),
                     htmlTag("th", "Comments")),

              htmlTag("tr",
                      htmlTag("td", new String[]{"align", "left"}, "Pbars unstacked (beg-end) "),
                      htmlTag("td", sub(sdaData("_shot_type_", "_rec_shot_", recCase, one,"A:IBEAM1"),
                                        sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "A:IBEAM2"))),
                      htmlTag("td", "E10 "),
                      htmlTag("td", "A:IBEAM1 @ First Set - A:IBEAM2 @ Last Set")
                     ),
              htmlTag("tr",
                      htmlTag("td", new String[]{"align", "left"}, "Pbars received by RR (beg-end)"),
                      htmlTag("td", selector(lt("_pbar_shot_", 4938),
                                             sub(sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAME0", one),
                                                 sdaData("_shot_type_", "_rec_shot_", recCase, one,  "R:BEAME0", zero)),
                                             sub(sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAM", zero),
                                                 sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAMS", zero)) ) ),
                      htmlTag("td", "E10 "),
                      htmlTag("td", "R:BEAME0[1] @ Last Set - R:BEAME0[0] @ First Set")
                      ),
             htmlTag("tr",
                      htmlTag("td", new String[]{"align", "left"}, "Total transfer efficency (beg-end)"),
                      htmlTag("td", mult(100.,
                                         div(selector(lt("_pbar_shot_", 4938),
                                                      sub(sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAME0", one),
                                                          sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAME0", zero)),
                                                      sub(sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAM", zero),
                                                          sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAMS", zero)) ),
                                              sub(sdaData("_shot_type_", "_rec_shot_", recCase, one, "A:IBEAM1"),
                                                  sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "A:IBEAM2"))))),
                      htmlTag("td", "% "),
                      htmlTag("td", "Pbars received by RR / Pbars unstacked")
                     )
                ),
       htmlTag("p",   "Generated on ", curDateFunctor())
       )  //body
       );  //html
      }

      /**
       * Factory needed because the constructors are private. It only constructs the builder,
       * keeping the store identifier as text, and reads no data itself.
       */
      public static RecIntEffTableBuilder startBuildingTable( String storeType, String store, String directory) {
      return new RecIntEffTableBuilder(storeType, store, directory);

     }
      /**
       * Numeric counterpart of the factory above; the store number goes to the int constructor.
       */
      public static RecIntEffTableBuilder startBuildingTable( String storeType, int store, String directory) {
      return new RecIntEffTableBuilder(storeType, store, directory);

    }

/** Custom functor computing the recycler efficiency between consecutive sets. */
  private static class RecEff extends AbstractFunctor {
     /**
      * Takes two functors whose evaluated results are per-set sequences. They are stored as
      * arguments 0 and 1 in that order, which evaluate relies on: f1 supplies the d1 terms and f2
      * the d2 terms.
      */
     RecEff(Functor f1, Functor f2) {
      // Registers the functor under the name "RecEff" with an empty argument list, which the two
      // addArgument calls then fill.
      super("RecEff", new LinkedList());
      addArgument(f1);
      addArgument(f2);
    }
    /**
     * Evaluates both arguments, turns them into double arrays of equal length n, and returns n-1
     * ratios, one per pair of consecutive sets. Entry i is (d2[i]-d1[i+1])/(d2[i]-d1[i]). Example:
     * d1 = {10, 14} and d2 = {15, 19} give (15-14)/(15-10) = 0.2.
     */
    public Object evaluate() {
      // Arguments are fetched by position, so index 0 is the f1 given to the constructor.
      Object o1 = FUtils.evaluateArgument( getArgument(0));
      Object o2 = FUtils.evaluateArgument( getArgument(1));
      // Converts each evaluated result to a double array so the arithmetic below works on plain
      // arrays.
      double[] d1 = TableBuilder.getArr( o1 );
      double[] d2 = TableBuilder.getArr( o2 );
      // Mismatched lengths stop evaluation with a RuntimeException that names both lengths, since
      // the formula pairs elements across the two arrays by index.
      if( d1.length != d2.length) throw new RuntimeException("different length of args: "+d1.length+", "+d2.length);
      // One entry fewer than the input, because each ratio also needs set i+1. A single set yields
      // an empty array. Two empty arrays pass the length check but make this allocation throw
      // NegativeArraySizeException.
      double[] res = new double[d1.length-1];
      for( int i = 0; i < res.length; i++) {
         // If d2[i] equals d1[i], the double division yields infinity or NaN rather than throwing,
         // and that value goes into the result unchanged.
         res[i] = (d2[i]-d1[i+1])/(d2[i]-d1[i]);
      }
      // Returned as a plain double[] of length n-1.
      return res;
    }
  }

/** Create a functor for calculating recycler throughput.
 * @param f1 first functor
 * @param f2 second functor
 * @return functor, which calculates (f2[i] - f1[i+1]) / (f2[i] - f1[i]) for consecutive sets.
 */
   public static Functor recEff( Functor f1, Functor f2) {
     // Only wraps the two functors; nothing is computed until evaluate is called, and the argument
     // order matters as described for the constructor.
     return new RecEff( f1, f2 );
   }


  /** Main method.
   * @param argv String arguments
   */
   public static void main(String[] argv) {
      // example:
       RecIntEffTableBuilder builder =
       new RecIntEffTableBuilder( "PbarTransferShot", 4483, "/home/operator/acc2rec");
       // run is inherited from RecTableBuilder; the example builder uses the PbarTransferShot
       // store type and store number 4483.
       builder.run();
       // Ends the JVM with status 0 as soon as run returns, even if other non-daemon threads are
       // still alive.
       System.exit(0);
    }

}
