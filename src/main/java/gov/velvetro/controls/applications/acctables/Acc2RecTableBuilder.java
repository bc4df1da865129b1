/*
 * Builds a table of per-shot antiproton transfer measurements from stored shot data, saves it
 * transposed into the shots.acc2rec database table, and renders the stored entries back as HTML.
 * createTableStructure assembles a tree of functors. Each tr in that tree later becomes one
 * database column, and the td cells under it become rows: first the summary cell, then the cells
 * produced from the per-set vectors. saveResults parses the rendered HTML with a regular
 * expression and writes title entries keyed by -1 plus one entry per row and column. htmlTable and
 * aHtmlTable read those entries back ordered by shot, transfer and column. Some rows also ask a
 * datalogger service over HTTP when a state variable took a given value, and the noDataLogger flag
 * switches those lookups off.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.controls.tools.functors.TimedNumber;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Table content comes only from createTableStructure; the file-name and header-line hooks throw,
 * so callers must not use them with this builder.
 */
public class Acc2RecTableBuilder extends RecTableBuilder {

    /**
     * Concatenated into the SQL text of every statement here rather than bound, since JDBC cannot
     * bind a table name as a parameter.
     */
    public static String tableName() { return "shots.acc2rec"; }

    /**
     * Throws on every call; this builder has no file name of its own.
     */
    @Override
    public String getFName() { throw new RuntimeException("not needed!"); }

    /**
     * Functor whose result is a list holding its first argument once per element of the second
     * argument's evaluated array. This lets label and filler cells come out with the same count as
     * a per-set data row. Example: if the length source evaluates to three sets, repeat("&nbsp;",
     * source) yields three copies of "&nbsp;". A zero-length source gives an empty list.
     */
    private static class Repeat extends AbstractFunctor {

        Repeat(final String f1, final Functor srcLength) {

            // The base gets the name Repeat and an empty argument list; the two arguments are
            // appended next, and evaluate reads them by position 0 and 1.
            super("Repeat", new LinkedList());

            // Position 0: the value to repeat, stored as given.
            addArgument(f1);
            // Position 1: the functor whose evaluated length fixes the count.
            addArgument(srcLength);
        }

        @Override
        public Object evaluate() {

            // Evaluated once, before the loop, so every slot receives the same result.
            final Object o1 = FUtils.evaluateArgument(getArgument(0));
            // Only the length of this result is used; its values are never read.
            final Object o2 = FUtils.evaluateArgument(getArgument(1));
            // TableBuilder.getArr turns the evaluated source into an array, and its length alone
            // sets how many copies are made.
            final int l = TableBuilder.getArr(o2).length;
            final List retval = new ArrayList<>(l);
            // Each slot holds the same object reference, not a copy of it.
            for(int i = 0; i < l; i++) retval.add(o1);
            return retval;
        }
    }

    /**
     * Factory used by createTableStructure for repeated labels and blank filler cells.
     */
    public static Functor repeat(final String f1, final Functor srcLength) { return new Repeat(f1, srcLength); }

    /**
     * Like getFName, throws on every call.
     */
    @Override
    public HtmlTagFunctor headerLine() { throw new RuntimeException("not needed!"); }

    /**
     * Builds the whole table as one htmlTag tree. Each tr has a title attribute, a plain td with a
     * summary value (an average, a total or a single-set value), and then an eHtmlTag td fed by a
     * per-set vector. saveResults reads the first three tr elements as pbar shot, rec shot and
     * transfer number, so their order must stay. The summary cell of the third tr is the text
     * Average, which fails number parsing and so marks the summary row with tag a.
     */
    @Override
    public HtmlTagFunctor createTableStructure() {

        // recCase supplies the recycler-shot data for every row keyed by _rec_shot_. The rows
        // keyed by _pbar_shot_ use one of the two transfer-shot cases below. All three are built
        // once here and shared by the rows that refer to them, except the MI 8 horizontal summary,
        // which builds its case inline with the same arguments.
        final Functor recCase = SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR");
        // Source for the accumulator emittance rows, the FW rows, the MI 8 emittance rows, the
        // toroid rows and the 95% longitudinal emittance row.
        final Functor fromAccum2MI4RR = SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"); 
        // Used only for A:IBEAM1 minus A:IBEAM2: in the unstacked-pbar row, and as the denominator
        // of the D:TOR910 step and M:TOR105 cumulative efficiency rows.
        final Functor unstack4RR = SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR"); 

        // Efficiency rows multiply a ratio by 100 to give percent. Example for Acc to MI: I:BEAMS
        // 45 over A:IBEAM1 100 minus A:IBEAM2 50 gives 90. MI Efficiency uses 10000 because other
        // rows scale I:BEAM6 by 100 before comparing it with I:BEAMS, so the extra 100 puts both
        // on one scale. The Acc average emittance is 0.5 times the beta-gamma constant times (H
        // plus V): with H 2 and V 4 it gives 3 times the constant. Rows comparing recycler
        // intensity before and after a transfer use the lt test on _pbar_shot_ against 4938 to
        // choose between the R:BEAME0 elements and the R:BEAMS/R:BEAM pair.
        final HtmlTagFunctor tag = htmlTag("table", new Object[] {
            htmlTag("tr", new String[]{"title", "Pbar Transfer Shot #"}, new Object[] {
                htmlTag("td", "_pbar_shot_str"),
                eHtmlTag("td", repeat("_pbar_shot_str", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1")))
            }),
            htmlTag("tr", new String[]{"title", "Recycler Shot #"}, new Object[] {
                htmlTag("td", "_rec_shot_str"),
                eHtmlTag("td", repeat("_rec_shot_str", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1")))
            }),
            htmlTag("tr", new String[]{"title", "Transfer #"}, new Object[] {
                htmlTag("td", "Average"),
                eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:SET"))
            }),
            htmlTag("tr", new String[]{"title", "Transfer Time"}, new Object[] {
                htmlTag("td", FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:SET"))),
                eHtmlTag("td", timeFormatEach("MM/dd/yyyy HH:mm:ss", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:SET")))
            }),
            htmlTag("tr", new String[]{"title", "Acc Horizontal Emittance"}, new Object[] {
                htmlTag("td", FUtils.average (multVec(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:EMT3HN")))),
                eHtmlTag("td", multVec(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:EMT3HN")))
            }),
            htmlTag("tr", new String[]{"title", "Acc Vertical Emittance"}, new Object[] {
                htmlTag("td", FUtils.average (multVec(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:EMT3VN")))),
                eHtmlTag("td", multVec(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:EMT3VN")))
            }),
            htmlTag("tr", new String[]{"title", "Acc Average (H&amp;V) Emittance"}, new Object[] {
                htmlTag("td", FUtils.mult(FUtils.constant("0.5*AccBetaGamma", 0.5*Constants.getAccumulatorCoreBetaGamma()), FUtils.add(FUtils.average(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:EMT3HN")),(FUtils.average(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:EMT3VN")))))),
                eHtmlTag("td", multVec(FUtils.constant("0.5*AccBetaGamma", 0.5*Constants.getAccumulatorCoreBetaGamma()), addVec(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:EMT3HN"),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:EMT3VN"))))
            }),
            htmlTag("tr", new String[]{"title", "Acc Longitudinal Emittance"}, new Object[] {
                htmlTag("td", FUtils.average (SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE4"))),
                eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE4"))
            }),
            htmlTag("tr", new String[]{"title", "Rec Vertical Emittance"}, new Object[] {
                htmlTag("td", FUtils.average (SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:EMVANM"))),
                eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:EMVANM"))
            }),
            htmlTag("tr", new String[]{"title", "Rec Vertical Emittance (FW)"}, new Object[] {
                htmlTag("td", FUtils.average (SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "R:FWVEMI", new Integer(36)))),
                eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "R:FWVEMI", new Integer(36)))
            }),
            htmlTag("tr", new String[]{"title", "Rec Horizontal Emittance"}, new Object[] {
                htmlTag("td", FUtils.average (SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:EMHANM"))),
                eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:EMHANM"))
            }),
            htmlTag("tr", new String[]{"title", "Rec Horizontal Emittance (FW)"}, new Object[] {
                htmlTag("td", FUtils.average (SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "R:FWHEMI", new Integer(36)))),
                eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "R:FWHEMI", new Integer(36)))
            }),
            htmlTag("tr", new String[]{"title", "Rec Longitudinal Emittance"}, new Object[] {
                htmlTag("td", FUtils.average(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:LNGEMT", zero))),
                	eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:LNGEMT", zero))
                }),
                htmlTag("tr", new String[]{"title", "MI 8 Vertical Emittance"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(0.125, vecSum(vecSum(
                	                    vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA02", new Integer(180)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA02", new Integer(181))),
                	                    vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA02", new Integer(182)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA02", new Integer(183)))),
                	                vecSum(vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA04", new Integer(252)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA04", new Integer(253))),
                	                      vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA04", new Integer(254)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA04", new Integer(255)))))))),  
                    eHtmlTag("td", multVec(0.125, vecSum(vecSum(
                	                    vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA02", new Integer(180)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA02", new Integer(181))),
                	                    vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA02", new Integer(182)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA02", new Integer(183)))),
                	                vecSum(vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA04", new Integer(252)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA04", new Integer(253))),
                	                      vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA04", new Integer(254)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WVEA04", new Integer(255))))))),
                    		}),		
		    htmlTag("tr", new String[]{"title", "MI 8 Horizontal Emittance"}, new Object[] {
                    htmlTag("td", FUtils.average (multVec(0.125, vecSum(vecSum(
                                vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "I:WHEA02", new Integer(180)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "I:WHEA02", new Integer(181))),
                                vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "I:WHEA02", new Integer(182)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "I:WHEA02", new Integer(183)))),
                            vecSum(vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "I:WHEA04", new Integer(252)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "I:WHEA04", new Integer(253))),
                                  vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "I:WHEA04", new Integer(254)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "I:WHEA04", new Integer(255)))))))),
                    eHtmlTag("td", multVec(0.25, vecSum(vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WHEA02", new Integer(180)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WHEA02", new Integer(181))),
                            vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WHEA02", new Integer(182)), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "I:WHEA02", new Integer(183))))))
                            }),
			htmlTag("tr", new String[]{"title", "MI 8 Longitudinal Emittance"}, new Object[] { 
			    htmlTag("td",FUtils.average(
					    multVec(.25, matSum(FUtils.forLoop("AE", 1, 4, SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:SBD00E", "AE")))  
							       )
					    )
					       )
						    ,
						    eHtmlTag("td",
								    multVec(.25, matSum(FUtils.forLoop("AE", 1, 4, SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:SBD00E", "AE")))
									   )
									        )
										    }),
                		    htmlTag("tr", new String[]{"title", "Acc to MI Efficiency"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(
                            100., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS"),
                            vecSub(
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1"),
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM2")
                                 ))
			    ))),
                    eHtmlTag("td", multVec(
                            100., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS"),
                            vecSub(
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1"),
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM2")
                                )
			    ))),
                }),
                htmlTag("tr", new String[]{"title", "MI Efficiency"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(
                            10000., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6"),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS")))
                        )),
                    eHtmlTag("td", multVec(
                            10000., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6"),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS")))
                        )
                }),
                htmlTag("tr", new String[]{"title", "MI to RR Transfer Efficiency"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(
                            100., vecDiv(
                                FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), vecSub(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),                          
			    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)), vecSub(   
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero)  
                                 )),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS")))
                        )),
                    eHtmlTag("td", multVec(
                            100., vecDiv(
                                FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), vecSub(   
                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)), vecSub(   
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero) 

                                  )),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS")))
                        )
                }),
                htmlTag("tr", new String[]{"title", "Acc to Rec Transfer Efficiency"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(
                            100., vecDiv(
                                    FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), vecSub(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)), vecSub(
                                    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero)
                                 )), vecSub(
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1"),
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM2")
                                 ))
                            ))),
                    eHtmlTag("td", multVec(
                            100., vecDiv(
                                FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), vecSub(
                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)), vecSub(
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero)
                                 )), vecSub(
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1"),
                                   SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM2")
                                 ))
                        ))
                }),
                htmlTag("tr", new String[]{"title", "A:IBEAMB sampled on $91 (A:IBEAM1), E10"}, new Object[] {
                    htmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "A:IBEAM1")),
                    eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1"))
                }),
                htmlTag("tr", new String[]{"title", "A:IBEAMB sampled on $94 (A:IBEAM2), E10"}, new Object[] {
                    htmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "A:IBEAM2")),
                    eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM2"))
                }),
                htmlTag("tr", new String[]{"title", "R:BEAMS (R:BEAME0[0]) pre xfer E10"}, new Object[] {
                   htmlTag("td", FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAME0", zero), SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAMS", zero))),
			eHtmlTag("td", FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero), SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero)))
                   }),
		  htmlTag("tr", new String[]{"title", "R:BEAM  (R:BEAME0[1]) post xfer, E10"}, new Object[] {
		  htmlTag("td", FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAME0", one), SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAM", zero))),
			eHtmlTag("td", FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one), SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero)))
                  }),
		  htmlTag("tr", new String[]{"title", "Unstacked Pbars (Acc. Delta), E10"}, new Object[] {
                    htmlTag("td", FUtils.add(vecSub(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM1"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM2")))),
                    eHtmlTag("td", vecSub(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM1"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM2")))
                }),
                htmlTag("tr", new String[]{"title", "Pbars received by RR (Rec. Delta), E10"}, new Object[] {
                    htmlTag("td", FUtils.add(FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), vecSub(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)), vecSub(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero))))),
		    eHtmlTag("td", FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), vecSub(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero)), vecSub(
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero),
                            SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero))))
                }),
                htmlTag("tr", new String[]{"title", "MI DCCT SMALL BEAM (I:BEAMS), E10"}, new Object[] {
                    htmlTag("td", FUtils.add(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS"))),
                    eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS"))
                }),
                htmlTag("tr", new String[]{"title", "MI Before Extraction (I:BEAM6), E10"}, new Object[] {
                    htmlTag("td", FUtils.mult(100., FUtils.add(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6")))),
                    eHtmlTag("td", multVec(100., SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6")))
                }),
                htmlTag("tr", new String[]{"title", "Fractional xfer loss in MI, E10"}, new Object[] {
                    htmlTag("td", FUtils.add(vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS"),
                            multVec(100., SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6"))))),
                    eHtmlTag("td", vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAMS"),
                            multVec(100., SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "I:BEAM6"))))
                }),
                htmlTag("tr", new String[]{"title", "Loss between xfers in RR, E10"}, new Object[] {
                		    htmlTag("td", FUtils.add(FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), recDiff(
                        	    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero),     
                        	    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one)), recDiff( // post..
                        	    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero), //pre..
                	    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero))))), htmlTag("td", "&nbsp;"),
                	    eHtmlTag("td", FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)), recDiff(
                	    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", zero),     
                	    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAME0", one)), recDiff(
                	    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAMS", zero), //pre..
                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:BEAM", zero)))) 
       }),
                htmlTag("tr", new String[]{"title", "D:TOR910 Step Efficiency"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(100., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "D:TOR910"),
                            vecSub(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM1"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM2"))
                        )))),
                    eHtmlTag("td", multVec(100., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "D:TOR910"),
                            vecSub(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM1"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM2"))
                        )))
                }),
                htmlTag("tr", new String[]{"title", "M:TOR105 Step Efficiency"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(100., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "M:TOR105"),
                            SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "D:TOR910")
                        )))),
                    eHtmlTag("td", multVec(100., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "M:TOR105"),
                            SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "D:TOR910")
                        )))
                }),
                htmlTag("tr", new String[]{"title", "M:TOR105 Cum. Efficiency"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(100., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "M:TOR105"),
                            vecSub(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM1"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM2"))
                        )))),
                    eHtmlTag("td", multVec(100., vecDiv(
                            SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "M:TOR105"),
                            vecSub(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM1"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", unstack4RR, allSets, "A:IBEAM2"))
                        )))
                }),
                htmlTag("tr", new String[]{"title", "Delay between transfers, sec"}, new Object[] {
                    htmlTag("td", FUtils.mult(0.001, FUtils.sub(
                                dataLoggerStateVariableBecomeAfter("V:APSMOD", 7., 0.5,
                                        timeExtract(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:FILE"))),
                                tempVariable("apsmod12",
                                dataLoggerStateVariableBecomeBefore("V:APSMOD", 12., 0.5,
                                        timeExtract(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:FILE")))))
                            )),
                    htmlTag("td", FUtils.mult(0.001, FUtils.sub(
                                timeExtract(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:FILE")),
                                tempVariable("apsmod12",
                    dataLoggerStateVariableBecomeBefore("V:APSMOD", 12., 0.5,
                    timeExtract(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:FILE"))))))),
                    eHtmlTag("td", recDiff(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "R:SETTIM")))
                }),
                htmlTag("tr", new String[]{"title", "Total transfer efficency (beg-end)"}, new Object[] {
                    htmlTag("td", FUtils.mult(100., FUtils.div(
                                FUtils.selector(FUtils.lt("_pbar_shot_", Integer.valueOf(4938)),
                                FUtils.sub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAME0", one),
                                    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAME0", zero)),
                                FUtils.sub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "R:BEAM", zero),
                                    SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:BEAMS", zero))),
                            FUtils.sub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "A:IBEAM1"),
                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, lastSet, "A:IBEAM2"))
                                                      )
				)
					 ),
                    eHtmlTag("td", repeat("&nbsp;", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1")))
                }),
                htmlTag("tr", new String[]{"title", "Stacking time, sec"}, new Object[] {
                    htmlTag("td", FUtils.mult(.001, FUtils.sub(
                                tempVariable("apsmod12",
                                dataLoggerStateVariableBecomeBefore("V:APSMOD", 12., 0.5,
                                                                    timeExtract(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:FILE")))),
                                dataLoggerStateVariableBecomeLongBefore("V:APSMOD", 7., 0.5,
                                                                    timeExtract(FUtils.sub(
                                tempVariable("apsmod12",
                             dataLoggerStateVariableBecomeBefore("V:APSMOD", 12., 0.5,
                                                                 timeExtract(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, one, "R:FILE")))),
                                FUtils.constant("Minute", 60000.0)
                                                                                     ) )
                                                       )
						)
					 )),
                    eHtmlTag("td", repeat("&nbsp;", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", recCase, allSets, "A:IBEAM1")))
                }),
                htmlTag("tr", new String[]{"title", "Acc Longitudinal Emittance 95%"}, new Object[] {
                    htmlTag("td", FUtils.average(multVec(0.25, 
                            addVec(addVec(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE951"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE952")),
                                addVec(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE953"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE954")))))),
                    eHtmlTag("td", multVec(0.25, 
                            addVec(addVec(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE951"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE952")),
                                   addVec(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE953"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", fromAccum2MI4RR, allSets, "A:LE954"))))
                        )
                })
            });
        // Runs over the finished tree before it is returned, so the df of each tag nested under
        // tag arguments is cleared before any evaluation by the caller.
        traverse(tag);
        return tag;
    }

    /**
     * When set, every DataLoggerFunctor returns the text DataLogger disabled instead of a time.
     * The delay and stacking-time cells then get that text as an operand.
     */
    private boolean noDataLogger = false;

    /**
     * One-way switch; nothing in this class sets the flag back to false.
     */
    public void setNoDataLogger() { noDataLogger = true; }

    /**
     * Formats a time-like value with the SimpleDateFormat pattern held as argument 0, or each
     * element of a collection recursively; argument 1 is the expression to evaluate. A blank
     * pattern falls back to Date.toString for timed values and dates, and to seconds text for
     * plain numbers.
     */
    private static class TimeFormatter extends AbstractFunctor {

        /**
         * Default pattern HH:mm:ss.
         */
        public TimeFormatter(Object expr) { this("HH:mm:ss", expr); }

        public TimeFormatter(final String format, Object expr) {

            // Registered under the name TimeExtractor, the same name TimeExtract uses.
            super("TimeExtractor", new LinkedList());
            addArgument(format);
            addArgument(expr);
        }

        /**
         * TimedNumber is tested before Number, so a TimedNumber is formatted by its time() whether
         * or not it is also a Number. Unknown types give the text cannot format time instead of an
         * exception.
         */
        public Object formatValue(Object o) {

            if(o instanceof TimedNumber) {
                // A blank or whitespace-only pattern falls back to Date.toString, which uses the
                // default time zone.
                if(getArgument(0).toString().trim().length() == 0) return new Date(((TimedNumber)o).time()).toString();
                // A new SimpleDateFormat is built for each value, with the pattern re-read from
                // argument 0 each time.
                final SimpleDateFormat sdf = new SimpleDateFormat(getArgument(0).toString());
                return sdf.format(new Date(((TimedNumber)o).time()));
            }
            else if(o instanceof Date) {
                if(getArgument(0).toString().trim().length() == 0) return o.toString();
                final SimpleDateFormat sdf = new SimpleDateFormat(getArgument(0).toString());
                return sdf.format((Date)o);
            }
            else if(o instanceof Number) {
                // With a blank pattern a number is read as milliseconds and printed as seconds:
                // 2000 becomes 2.0 sec.
                if(getArgument(0).toString().trim().length() == 0) return ((Number)o).doubleValue()*0.001+" sec";
                final SimpleDateFormat sdf = new SimpleDateFormat(getArgument(0).toString());
                // With a pattern, the number is taken as epoch milliseconds, and longValue drops
                // any fraction.
                return sdf.format(new Date(((Number)o).longValue()));
            }
            else if(o instanceof Collection) {
                // Elements are formatted one by one, in iteration order, into a new list; nested
                // collections recurse, and elements of unknown type become the error text.
                final List retval = new ArrayList();
                for(Iterator iter = ((Collection)o).iterator(); iter.hasNext();)
                retval.add(formatValue(iter.next()));
                return retval;
            }
            else return "cannot format time";
        }

        /**
         * Only argument 1 is evaluated; the pattern in argument 0 is used as stored, through
         * toString.
         */
        @Override
        public Object evaluate() { return formatValue(FUtils.evaluateArgument(getArgument(1)));}
    }

    /**
     * Per-set time cells use this, so a vector of set times comes out as a list of formatted
     * strings.
     */
    public static Functor timeFormatEach(final String format, final Functor f) { return new TimeFormatter(format, f); }

    /**
     * Reduces a TimedNumber, Date or Number to a Long of milliseconds. Anything else, such as a
     * collection or an error string, gives null. The datalogger functors take this as the time
     * that bounds their search window.
     */
    private static class TimeExtract extends AbstractFunctor {

        public TimeExtract(Object expr) {

            super("TimeExtractor", new LinkedList());
            addArgument(expr);
        }

        @Override
        public Object evaluate() {

            final Object o = FUtils.evaluateArgument(getArgument(0));
            // A TimedNumber yields its time() and a Date its getTime(); a plain Number is
            // truncated by longValue, so 1234.9 gives 1234.
            if(o instanceof TimedNumber) return new Long(((TimedNumber)o).time());
            else if(o instanceof Date) return new Long(((Date)o).getTime());
            else if(o instanceof Number) return new Long(((Number)o).longValue());
            else return null;
        }
    }

    /**
     * Wraps an expression so its result can serve as a millisecond time in arithmetic and
     * datalogger lookups.
     */
    public static Functor timeExtract(final Functor f) { return new TimeExtract(f); }

    /**
     * Places the search window before or after the given time.
     */
    private static enum DataLoggerFunctorOps { BECOME_BEFORE, BECOME_AFTER; }

    /**
     * Inner, not static, so evaluate can read the enclosing builder's noDataLogger flag. The
     * arguments, by position, are device name, target value, tolerance, and the time that bounds
     * the search window.
     */
    private class DataLoggerFunctor extends AbstractFunctor {

        /**
         * Fixed at construction; evaluate turns it into the factor below.
         */
        private DataLoggerFunctorOps op;
        /**
         * 0 for BECOME_BEFORE and set to 1 by evaluate for BECOME_AFTER; it shifts the window to
         * end or start at the given time.
         */
        long factor = 0;
        /**
         * Window length in hours: 3 unless a factory changes it, as the long-before factory does
         * with 28.
         */
        long houres = 3; 

        DataLoggerFunctor(DataLoggerFunctorOps _op) {

            // The op name goes into the functor name, so the two directions are told apart by
            // name.
            super("DataLoggerFunctor_" + _op, new LinkedList());
            op = _op;
        }

        @Override
        public Object evaluate() {

            // Checked before the arguments are evaluated, so a disabled logger also skips
            // evaluating the time expression.
            if(noDataLogger) return "DataLogger disabled";
            // Argument 3 is added as a Functor, so the Number cast below needs this call to have
            // left its evaluated value in the argument list.
            FUtils.evaluateArguments(getArguments());
            // Diagnostic output of the evaluated arguments.
            TableBuilder.pln(getArguments());
            switch(op) {
                // factor is a field, so this assignment persists between calls; op never changes
                // after construction, so each call sets the same value.
                case BECOME_AFTER: { factor = 1; break; }
                case BECOME_BEFORE: { break; }
                default: return null;
            }

            // Argument 0 was added as a String by the factory.
            final String devName = (String)getArgument(0);
            final Number n = (Number)getArgument(1);
            final Number prec = (Number)getArgument(2);
            // uLimit is the end of a before-window or the start of an after-window. A null time,
            // which timeExtract gives for an unrecognized value, throws NullPointerException at
            // longValue below.
            final Number uLimit = (Number)getArgument(3);
            TableBuilder.pln(devName + ", " + n + ", " + prec + ", " + uLimit);
            // The logger name State and the event text null are passed as fixed query values. The
            // Long holds the matched time in epoch milliseconds, or 0 when nothing matched.
            return new Long(
                    timeWhenDataLoggerVariableBecomeVal(devName, "State", "null", n.doubleValue(),
                                                        prec.doubleValue(),
                                                        uLimit.longValue())
                );
        }

        /**
         * Streams samples of devName from the datalogger over the window t1 to t2. Returns the
         * start time of the final run of samples within prec of value, or 0 when no data arrived
         * or the last sample seen did not match.
         */
        public long timeWhenDataLoggerVariableBecomeVal(final String devName, final String logger, final String evt, final double value, final double prec, final long uLimit) {

            // Example with 3 hours (10,800,000 ms) and a given time U: BECOME_BEFORE (factor 0)
            // gives t1 = U - 10,800,000 and t2 = U, and BECOME_AFTER (factor 1) gives t1 = U and
            // t2 = U + 10,800,000. Every operand is long, so 28 hours (100,800,000 ms) is computed
            // without int overflow.
            final long t1 = uLimit - (1 - factor)*houres*60*60*1000;
            final long t2 = uLimit + factor*houres*60*60*1000;
            // Starting eqTime just below neTime makes the first matching sample count as the start
            // of a match run.
            long eqTime = t1 - 1;
            long neTime = t1;
            ObjectInputStream ois = null;
            boolean nodata = true;
            int old = 0;

            try {
                // Builds the binary export request for the window t1 to t2 for one device, logger
                // and event.
                URL url = new URL("http://datalogger-host.example/D44/binary?start=" + t1 + "&finish=" + t2 + "&devices=" + devName + "&loggers=" + logger + "&events=" + evt);

                // The response is read as gzip-compressed Java serialization. resolveClass accepts
                // only the class names of double[] and long[]; any other class descriptor, or a
                // proxy, raises InvalidClassException. That exception ends reading through the
                // general catch below, keeping what was already scanned.
                ois = new ObjectInputStream(new GZIPInputStream(url.openStream())) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        final String name = desc.getName();
                        if(!"[D".equals(name) && !"[J".equals(name))
                            throw new InvalidClassException(name, "unexpected type in datalogger stream");
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("proxy", "unexpected type in datalogger stream");
                    }
                };
                // Each block is an int, which is discarded, then a double[] of values and a long[]
                // of timestamps. Blocks repeat until the stream ends, and EOFException is the
                // normal way out of this loop.
                while(true) {
                    ois.readInt();
                    final double[] rawdata = (double[])ois.readObject();
                    final long[] ms = (long[])ois.readObject();
                    // Any complete block counts as data, even one whose arrays are empty.
                    nodata = false;
                    long ts = 0;

                    // values and timestamps arrive delta-encoded
                    for(int j = 0; j < rawdata.length; j++) {
                        // Decoding restarts with each block, so the first entry of every block is
                        // taken as absolute.
                        if(j != 0) {
                            rawdata[j] +=rawdata[j-1];
                            ms[j] +=ms[j-1];
                        }
                        ts = ms[j];
                        // Trace with target 7 and samples non-matching at 100, matching at 200 and
                        // 300, non-matching at 400 and matching at 500: neTime becomes 100, eqTime
                        // 200; 300 leaves eqTime alone because it is not below neTime; neTime
                        // becomes 400, then eqTime 500. The result is 500, when the value last
                        // became 7.
                        if(Math.abs(rawdata[j] - value) <= prec) {
                            if(eqTime < neTime) eqTime = ts;
                        } 
                        else {
                            // neTime keeps the latest non-matching timestamp, and later matches
                            // compare against it to decide whether a new run begins.
                            if(neTime < ts) neTime = ts;
                        }          
                    }
                }
            } 
            catch(EOFException exc) { }
            catch(Exception exc) { exc.printStackTrace(); }
            finally {
                // Closing is best effort; a failure while closing is swallowed.
                if(ois != null) { 
                    try { ois.close(); } 
                    catch(Exception eee) {} 
                }
                ois = null;
            }
            // 0 serves as the no-answer value here.
            if(nodata) return 0l;
            // A non-match later than the last run start means the value did not hold at the end of
            // the data, so the answer is also 0.
            if(neTime > eqTime) return 0l;
            else return eqTime;
        }
    }

    /**
     * Same search as dataLoggerStateVariableBecomeBefore, but over the 28 hours ending at the
     * given time instead of 3. Arguments are added in the order evaluate reads them: name, value,
     * tolerance, time.
     */
    public Functor dataLoggerStateVariableBecomeLongBefore(final String varName, final double value, final double precision, final Functor fTime) {

        final DataLoggerFunctor f = new DataLoggerFunctor(DataLoggerFunctorOps.BECOME_BEFORE);
        // Set before any evaluation; the window formula reads it on each call.
        f.houres = 28;
        f.addArgument(varName);
        f.addArgument(new Double(value));
        f.addArgument(new Double(precision));
        f.addArgument(fTime);
        return f;
    }

    /**
     * Searches the 3 hours ending at the time produced by fTime.
     */
    public Functor dataLoggerStateVariableBecomeBefore(final String varName, final double value, final double precision, final Functor fTime) {

        final Functor f = new DataLoggerFunctor(DataLoggerFunctorOps.BECOME_BEFORE);
        f.addArgument(varName);
        f.addArgument(new Double(value));
        f.addArgument(new Double(precision));
        f.addArgument(fTime);
        return f;
    }

    /**
     * Searches the 3 hours starting at the time produced by fTime.
     */
    public Functor dataLoggerStateVariableBecomeAfter(final String varName, final double value, final double precision, final Functor fTime) {

        final Functor f = new DataLoggerFunctor(DataLoggerFunctorOps.BECOME_AFTER);
        f.addArgument(varName);
        f.addArgument(new Double(value));
        f.addArgument(new Double(precision));
        f.addArgument(fTime);
        return f;
    }

    /**
     * Clears df on the given tag and then recurses into each argument that is itself an
     * HtmlTagFunctor. Tags reachable only through other functor kinds are not visited, and the
     * recursion depth follows the nesting of the tree.
     */
    public void traverse(HtmlTagFunctor f) {

	f.setDF(null);
	for(Object o : f.getArguments()) 
	    if(o instanceof HtmlTagFunctor)
		traverse((HtmlTagFunctor)o);
    }

    /**
     * Package-private; code outside the package goes through getBuilder. A single numeric store is
     * handed to the matching superclass constructor.
     */
    Acc2RecTableBuilder(final String storeType, final int store) { super(storeType, store, ""); }

    /**
     * Same, for a store list given as a string.
     */
    Acc2RecTableBuilder(final String storeType, final String stores) { super(storeType, stores, ""); }

    public static Acc2RecTableBuilder getBuilder(final String storeType, final int store) { return new Acc2RecTableBuilder(storeType, store); }

    public static Acc2RecTableBuilder getBuilder(final String storeType, final String stores) { return new Acc2RecTableBuilder(storeType, stores); }

    /**
     * True, the default, makes saveResults write to the database; false makes it print the HTML to
     * standard output instead.
     */
    boolean write2db = true;

    /**
     * The join flag maps straight onto write2db.
     */
    public void setJoin(boolean join) { write2db = join; }

    /**
     * Group 1 matches a tr opening tag with a single-quoted title, captured as group 2. Group 3
     * matches a td with at least one character of content, captured as group 4. find() returns
     * them in document order, which saveResults relies on to tie each cell to the tr before it.
     */
    static Pattern tableParser = Pattern.compile("(<tr\\s+?title='(.+?)'>)|(<td>(.+?)</td>)");

    /**
     * Turns the rendered results into database entries. Each tr becomes a column index and each td
     * under it a row index, so the HTML rows are transposed.
     */
    @Override
    void saveResults() {

        if(!write2db) {
            // Print-only branch: the results are wrapped in a minimal HTML page and nothing is
            // written to the database.
            System.out.println("<html><body>");
            System.out.println(results);
            System.out.println("</body></html>");
        } else {
            // Line breaks and br tags are removed first, because the regex dot does not match
            // newlines and a cell spanning lines would otherwise be missed.
            final String res = results.toString().replaceAll("<br/>", "").replace('\n', ' ');
            // Keys are int[]{row, col}. A TreeMap with SupertableIIBuilder.IntArrayComparator is
            // used because arrays use identity for equals and hashCode, so a HashMap could not
            // find entries through the reused key array below.
            final Map<int[], String> data = new TreeMap<>(new SupertableIIBuilder.IntArrayComparator());
            final Map<Integer, String> titles = new TreeMap<>();
            Matcher m = tableParser.matcher(res);
            // Starts at -1 so the first tr becomes column 0.
            int col = -1;
            int row = 0;
            int rowSize = 0;
            while(m.find()) {
                if(m.group(1) != null) {
                    // Each tr restarts the row count, and its cells then fill rows 0, 1, 2 and so
                    // on of that column.
                    row = 0;
                    col++;
                    titles.put(col, m.group(2).trim());
                } else if(m.group(3) != null) {
                    data.put(new int[]{row, col}, m.group(4).trim());
                    row++;
                }
                // rowSize ends as the largest cell count of any column. Example: a column with one
                // summary cell and three per-set cells gives rowSize 4.
                if(row > rowSize) rowSize = row;
            }

            Connection conn = null;
            PreparedStatement st = null;
            PreparedStatement del = null;
            try {
                conn = DbServer.Constants.ADBS.getConnection();

                // The deletes match only pbar_shot and column, so one delete removes every
                // transfer of that shot in that column. Each delete batch runs before the insert
                // batch it pairs with, which keeps the new rows from being removed.
                del = conn.prepareStatement("DELETE FROM " + tableName() + " WHERE pbar_shot=? AND column=?");
                // Values bind by position as pbar_shot, rec_shot, transfer, column, cell text and
                // tag, the column names the delete and the later queries use.
                st = conn.prepareStatement("INSERT INTO " + tableName() + " VALUES(?,?,?,?,?,?)");
                // Title entries: each title is stored with pbar_shot, rec_shot and transfer all -1
                // and tag t, replacing the previous title for that column. Readers fetch them by
                // binding -1 as both range bounds.
                for(Map.Entry<Integer, String> me : titles.entrySet()) {
                    del.setInt(1, -1);
                    del.setInt(2, me.getKey());

                    st.setInt(1, -1);
                    st.setInt(2, -1);
                    st.setInt(3, -1);
                    st.setInt(4, me.getKey());
                    st.setString(5, me.getValue());
                    st.setString(6, "t");
                    st.addBatch();
                    del.addBatch();
                }
                del.executeBatch();
                st.executeBatch();

                // One key array is reused for every lookup; the TreeMap compares by content, so
                // changing its elements between lookups finds the right cell.
                final int[] key = new int[] {0, 0};
                for(row = 0; row < rowSize; row++) {

                    String tag;

                    key[0] = row;
                    key[1] = 0;
                    // Default tag u marks a per-set row.
                    tag = "u";
                    System.out.println("'"+data.get(key)+"'");
                    // Column 0 holds the pbar shot and column 1 the rec shot. A missing or
                    // non-integer cell throws here and ends the save through the outer catch,
                    // after the title batches have already run.
                    final int pbarShot = Integer.parseInt(data.get(key));
                    key[1] = 1;
                    final int recShot = Integer.parseInt(data.get(key));
                    int transfer;
                    try {
                        key[1] = 2;
                        // Column 2 holds the transfer number, and a decimal text such as 3.0 is
                        // truncated to 3. Text that does not parse, such as the Average label of
                        // the summary row, gives transfer 0 and tag a.
                        transfer = (int)Double.parseDouble(data.get(key));
                    } catch(Exception exc) { transfer = 0; tag = "a"; }
                    // The final row is tagged l, replacing either a or u.
                    if(row == rowSize - 1) tag = "l";
                    // Every row writes titles.size() cells; a column with fewer cells than this
                    // row gets the placeholder _ here.
                    for(col = 0; col < titles.size(); col++) {
                        key[1] = col;
                        del.setInt(1, pbarShot);
                        del.setInt(2, col);

                        st.setInt(1, pbarShot);
                        st.setInt(2, recShot);
                        st.setInt(3, transfer);
                        st.setInt(4, col);
                        st.setString(5, data.containsKey(key) ? data.get(key) : "_");
                        st.setString(6, tag);
                        st.addBatch();
                        del.addBatch();
                    }
                }
                // Runs once after all rows, with the deletes first, so a delete for one row never
                // removes the inserts for another row of the same shot.
                del.executeBatch();
                st.executeBatch();
            }
            catch(Exception missARow) {
                // Any failure, whether SQL or parsing, is printed and not rethrown.
                missARow.printStackTrace();

            } finally {
                // Statement and connection are closed best effort, and close failures are ignored.
                if(st != null) {

                    try {

                        st.close();
                        st = null;

                    } catch(Exception ignore) { }
                }

                if(conn != null) {

                    try {

                        conn.close();
                        conn = null;

                    } catch(Exception ignore) { }
                }
            }
        }
    }

    /**
     * Finds the newest cnt shots from summary entries (transfer 0, column 0) and renders that
     * pbar_shot range. Example: shots 120, 118, 115 and 110 with cnt 3 give finishShot 120 and
     * startShot 115. A cnt of 0 or less never reaches zero in the countdown, so every shot is
     * used. With no shots both bounds stay -1, which selects only the title entries.
     */
    public static String htmlTable(int cnt) {

        int startShot = -1;
        int finishShot = -1;
        try {

            // Descending order makes the first row the newest shot.
            final ResultSet rs = DbServer.Constants.ADBS.executeQuery("SELECT pbar_shot FROM " + tableName() + " WHERE transfer=0 AND column=0 ORDER BY pbar_shot DESC");
            while(rs.next()) {

                final int pbShot = rs.getInt(1);
                if(finishShot == -1) finishShot = pbShot;
                startShot = pbShot;
                // Pre-decrement: the loop stops right after the cnt-th shot.
                if(--cnt == 0) break;
            }
            rs.close();

        } catch(Exception missARow) {

            missARow.printStackTrace();
        }
        return htmlTable("PbarTransferShot", startShot, finishShot, new DecimalFormat("#########.000"));
    }

    /**
     * Full range from 0 upward, which leaves the -1 title entries out of the body query.
     */
    public static String htmlTable() { return htmlTable("PbarTransferShot", 0, Integer.MAX_VALUE, new DecimalFormat("#########.000")); }

    /**
     * Renders stored entries as an HTML table: a header line from the -1 title entries, then one
     * tr per stored row, with a new tr begun whenever a column-0 entry arrives. The ORDER BY (shot
     * descending, transfer ascending, column ascending) puts column 0 first in each row and the
     * transfer-0 summary row ahead of higher transfer numbers.
     */
    public static String htmlTable(String storeType, int startShot, int finishShot, DecimalFormat df) {

        final StringBuilder table = new StringBuilder("<table id='acc2rec_html_table' cellpadding='4' border='1'>\n");
        Connection conn = null;
        PreparedStatement st = null;

        try {

            conn = DbServer.Constants.ADBS.getConnection();

            // A storeType of PbarTransferShot, in any letter case, filters and sorts on pbar_shot;
            // any other value uses rec_shot.
            st = conn.prepareStatement("SELECT column, cell, tag FROM " + tableName() + ("PbarTransferShot".equalsIgnoreCase(storeType) ? 
										      " WHERE pbar_shot>=? and pbar_shot<=? ORDER BY pbar_shot DESC, transfer ASC, column ASC" : 
										      " WHERE rec_shot>=? and rec_shot<=? ORDER BY rec_shot DESC, transfer ASC, column ASC"));
            // Binding -1 to both bounds returns just the title entries saved with shot -1.
            st.setInt(1, -1);
            st.setInt(2, -1);
            ResultSet rs = st.executeQuery();

            // The leading cell lines up with the empty first td of each body row.
            table.append("<theader><tr><td>.</td>");
            while(rs.next()) {

                // coln carries the column index next to each title.
                table.append("<th coln='").append(rs.getInt(1)).append("'>").append(rs.getString(2)).append("</th>");
            }
            rs.close();
            table.append("</tr></theader>\n");

            st.setInt(1, startShot);
            st.setInt(2, finishShot);
            rs = st.executeQuery();

            boolean open = false;
            boolean tbodyOpen = false;
            while(rs.next()) {
                final int col = rs.getInt(1);
                final String cell = rs.getString(2);
                String tag = rs.getString(3);
                // A column-0 entry starts a new row. The previous tr is closed, and before a
                // summary row (tag a) the open tbody is closed too. A summary row then opens a
                // tbody named after the shot number held in this cell.
                if(col == 0) {

                    if(open) {

                        table.append("</tr>\n");
                        if("a".equals(tag) && tbodyOpen) {
                            table.append("</tbody>\n");
                        }
                    }

                    if("a".equals(tag)) {
                        table.append("<tbody id='rows_of_").append(cell).append("'>\n");
                        tbodyOpen = true;
                    }
                    open = true;
                    if("l".equals(tag)) tag = "u";
                    table.append("<tr><td></td>");
                }

                // Columns 0 to 2 hold shot and transfer numbers and are shown as stored. From
                // column 3 on, numeric text is reformatted with df; for example 12.34567 with
                // #########.000 gives 12.346.
                if(df != null && col >= 3) { // it is a cell of data..

                    // N/A passes through without parsing.
                    if(cell.equals("N/A")) { table.append("<td>N/A</td>"); }
                    else {
                        try {

                            final double d = Double.parseDouble(cell);
                            table.append("<td>").append(df.format(d)).append("</td>");

                        } catch(Exception exc) {

                            // Unparseable text beginning with java.lang. is shown as error; other
                            // text is shown as stored.
                            if(cell.startsWith("java.lang.")) {
                                table.append("<td>error</td>");
                            } else {
                                table.append("<td>").append(cell).append("</td>");
                            }
                        }
                    }
                } else { // cell of text

                    table.append("<td>").append(cell).append("</td>");
                }
            }
            // Closes the last row and its tbody, which the loop only closes when the next row
            // starts.
            if(open) {
                table.append("</tr>\n");
                if(tbodyOpen)
                    table.append("</tbody>\n");
            }
            rs.close();

        } catch(Exception missARow) {

            // Failures are printed, and whatever was built so far is still returned, closed by the
            // final table tag.
            missARow.printStackTrace();

        } finally {
            if(st != null) {
                try {
                    st.close();
                    st = null;
                } catch(Exception ignore) { }
            }
            if(conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch(Exception ignore) { }
            }
        }
        table.append("</table>");
        return table.toString();
    }

    /**
     * Same shot-range selection as htmlTable(int), rendered with summary rows only.
     */
    public static String averHtmlTable(int cnt) {

        int startShot = -1;
        int finishShot = -1;
        try {

            final ResultSet rs = DbServer.Constants.ADBS.executeQuery("SELECT pbar_shot FROM " + tableName() + " WHERE transfer=0 AND column=0 ORDER BY pbar_shot DESC");
            while(rs.next()) {

                final int pbShot = rs.getInt(1);
                if(finishShot == -1) finishShot = pbShot;
                startShot = pbShot;
                if(--cnt == 0) break;
            }
            rs.close();

        } catch(Exception missARow) {

            missARow.printStackTrace();
        }
        return aHtmlTable("PbarTransferShot", startShot, finishShot, new DecimalFormat("#########.000"), true);
    }

    /**
     * Summary rows of every shot from 0 upward.
     */
    public static String averHtmlTable() { return aHtmlTable("PbarTransferShot", 0, Integer.MAX_VALUE, new DecimalFormat("#########.000"), true); }

    /**
     * All per-set rows of one pbar shot, without summary rows or the header line.
     */
    public static String setsHtmlTable(int shot) { return aHtmlTable("PbarTransferShot", shot, shot, new DecimalFormat("#########.000"), false); }

    /**
     * Like the four-argument htmlTable, but filtered by tag. In averaged mode it keeps title (t)
     * and summary (a) entries. Otherwise it keeps title entries and every entry whose tag is not
     * a, that is the u and l per-set rows.
     */
    public static String aHtmlTable(String storeType, int startShot, int finishShot, DecimalFormat df, boolean averaged) {

        final StringBuilder table = new StringBuilder("<table id='acc2rec_html_table' cellpadding='4' border='1'>\n");
        Connection conn = null;
        PreparedStatement st = null;

        try {

            conn = DbServer.Constants.ADBS.getConnection();

            // Builds either (tag='t' OR tag='a') or (tag='t' OR tag<>'a'), followed by the same
            // shot range and ordering as htmlTable.
            st = conn.prepareStatement("SELECT column, cell, tag FROM " + tableName() + " WHERE (tag='t' OR tag" + (averaged ? "=" : "<>") + ("PbarTransferShot".equalsIgnoreCase(storeType) ? 
														      "'a') AND pbar_shot>=? AND pbar_shot<=? ORDER BY pbar_shot DESC, transfer ASC, column ASC" : 
														      "'a') AND rec_shot>=?  AND rec_shot<=?  ORDER BY rec_shot  DESC, transfer ASC, column ASC"));

            // Header line only in averaged mode; per-set output starts directly with body rows.
            if(averaged) {

                st.setInt(1, -1);
                st.setInt(2, -1);
                ResultSet rs = st.executeQuery();

                table.append("<theader><tr><td>.</td>");
                while(rs.next()) {

                    table.append("<th coln='").append(rs.getInt(1)).append("'>").append(rs.getString(2)).append("</th>");
                }
                rs.close();
                table.append("</tr></theader>\n");
            }

            // The same statement is reused with the real shot range after the header pass.
            st.setInt(1, startShot);
            st.setInt(2, finishShot);
            final ResultSet rs = st.executeQuery();

            boolean open = false;
            boolean tbodyOpen = false;
            while(rs.next()) {
                final int col = rs.getInt(1);
                final String cell = rs.getString(2);
                String tag = rs.getString(3);
                // In averaged output every body row has tag a, so each opens its own tbody and
                // closes the one before. Per-set rows carry no a tag and get no tbody.
                if(col == 0) {

                    if(open) {

                        table.append("</tr>\n");
                        if("a".equals(tag) && tbodyOpen) {
                            table.append("</tbody>\n");
                        }
                    }

                    if("a".equals(tag)) {
                        table.append("<tbody id='rows_of_").append(cell).append("'>\n");
                        tbodyOpen = true;
                    }
                    open = true;
                    if("l".equals(tag)) tag = "u";
                    table.append("<tr><td></td>");
                }

                if(df != null && col >= 3) { // it is a cell of data..

                    if(cell.equals("N/A")) { table.append("<td>N/A</td>"); }
                    else {
                        try {

                            final double d = Double.parseDouble(cell);
                            table.append("<td>").append(df.format(d)).append("</td>");

                        } catch(Exception exc) {

                            if(cell.startsWith("java.lang.")) {
                                table.append("<td>error</td>");
                            } else {
                                table.append("<td>").append(cell).append("</td>");
                            }
                        }
                    }
                } else { // cell of text

                    table.append("<td>").append(cell).append("</td>");
                }
            }
            // Closes the last row and any open tbody, as in htmlTable.
            if(open) {

                table.append("</tr>\n");
                if(tbodyOpen)
                    table.append("</tbody>\n");
            }
            rs.close();

        } catch(Exception missARow) {

            missARow.printStackTrace();

        } finally {

            if(st != null) {

                try {

                    st.close();
                    st = null;

                } catch(Exception ignore) { }
            }

            if(conn != null) {

                try {

                    conn.close();
                    conn = null;

                } catch(Exception ignore) { }
            }
        }
        table.append("</table>");
        return table.toString();
    }

    /**
     * Off by default; setAidaExport turns it on.
     */
    boolean aidaExport = false;

    public void setAidaExport(final boolean enabled) { aidaExport = enabled; }

    /**
     * Runs the inherited build first. The export step follows only after it returns and only when
     * enabled, and export failures are printed, not rethrown.
     */
    @Override
    public void run() {

        super.run();
        if(aidaExport) {

            try {

                // Export is invoked through another class's main with the name acc2rec and an
                // output file path.
                SdaAidaExport.main(new String[]{"acc2rec", "/export/users/xml_write/acc2rec/acc2rec.aida"});

            } catch(Exception ioExc) { ioExc.printStackTrace(); }
        }
    }

    /**
     * Builds the table for a fixed store list, prints the HTML instead of saving it, skips export,
     * and ends the JVM with status 0.
     */
    public static void main(String[] argv) {

        Acc2RecTableBuilder builder = getBuilder("PbarTransferShot", "5736");
        builder.setJoin(false);
        builder.setAidaExport(false);
        builder.run();
        System.exit(0);
    }
}
