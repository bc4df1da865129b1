/*
 * Builds an HTML page of recomputed beam emittances for one collider shot as a tree of
 * CommonFunctors tag functors, which can either be rendered as structure or evaluated against shot
 * data. getStructure assembles the page: a one-row header table, then a main table whose first row
 * names seven columns and whose other rows each hold a stage label and six cells, with the row
 * backgrounds alternating. Most stage cells come from stdTreatment, which chains an expression
 * lookup, a per-bunch reduction, nan2zero, rounding and a progressEB label. computeHtml first
 * checks the shot's multibatch marker and reloads the shared expression sets when the mode has
 * changed, then evaluates a newly built tree. getHtmlStructure instead substitutes the shot number
 * into the tree, unrolls it and renders it without evaluation.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.IOException;

/**
 * Subclass of FrameworkHtmlTableBuilder that supplies the page tree, the output directory and the
 * prefix, and overrides both the structural and the evaluated rendering.
 */
public class EBuilder extends FrameworkHtmlTableBuilder {

    /**
     * Private, so code outside this class gets the shared instance from getInstance, while main in
     * this class still calls it directly.
     */
    private EBuilder() {
    }

    /**
     * Returns a new functor tree on each call. The order of the table's children is the row order
     * on the page, and backgrounds alternate greenish and white starting with the column-name row,
     * so inserting a row means swapping the colors of every row below it to keep the stripes.
     */
    @Override
    public CommonFunctors.HtmlTagFunctor getStructure() {
        return CommonFunctors.htmlTag("html", 
                         CommonFunctors.htmlTag("body", new String[] {"style", "background:white;color:navy;font-size:16;font-weight:bold"},
                                          new Object[] {                                             
                                          CommonFunctors.htmlTag("h2", "Recomputed Emittances Table"),                                                 
                                          headerLine(),
                                           CommonFunctors.htmlTag("table", new String[] { "border", "1"},
                                                new Object[] {
                                                    columnNames(CommonFunctors.greenishBackground),
                                                    rec(CommonFunctors.whiteBackground),
                                                    rec25(CommonFunctors.greenishBackground),
                                                    mi825(CommonFunctors.whiteBackground),
                                                    mi8Row(CommonFunctors.greenishBackground),
                                                    mi150Row(CommonFunctors.whiteBackground),
                                                    protonInjectionRow(CommonFunctors.greenishBackground),
                                                    pbarInjectionPorchRow(CommonFunctors.whiteBackground),
                                                    pbarInjectionRow(CommonFunctors.greenishBackground),
                                                    beforeRampRow(CommonFunctors.whiteBackground),
                                                    flattopRow(CommonFunctors.greenishBackground),
                                                    squeezeRow(CommonFunctors.whiteBackground),
                                                    icRow(CommonFunctors.greenishBackground),
                                                    removeHaloRow(CommonFunctors.whiteBackground),
                                                    beginOfHEPRow(CommonFunctors.greenishBackground),
                                                    endOfHEPRow(CommonFunctors.whiteBackground),
                                                    effectiveEmittancesRow(CommonFunctors.greenishBackground),
                                                    lumRow(CommonFunctors.whiteBackground)
                                                }),
                                            CommonFunctors.htmlTag("a", new String[] {"href",
                                                    "http://docs.example/SDA_Viewer/MinitableDescriptions/EffectiveEmittancies.html"}, "See how effective emittancies are computed"),
                                            CommonFunctors.htmlTag("p", "Generated on ", CommonFunctors.curDate())
                                               }));
    }
    /**
     * Reduces the named expression's bunch data with bunchDataAverageWOZeros, applies nan2zero and
     * then oneDecimal, and hands the result to progressEB under the same name. In the stage rows,
     * this overload is used only for the longitudinal cells.
     */
    private static Functor stdTreatment(String stdName) {
        return progressEB(stdName, CommonFunctors.oneDecimal(CommonFunctors.nan2zero(CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS(stdName)))));
    }
    /**
     * Same chain as the overload above, but the reduction is bunchDataAverage with the lowLim and
     * hiLim bounds. Every transverse (V and H) cell in the stage rows passes 0.0 and 75. here,
     * including the bracketed values.
     */
    private static Functor stdTreatment(String stdName, double lowLim, double hiLim ) {
        return progressEB(stdName, CommonFunctors.oneDecimal(CommonFunctors.nan2zero(CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS(stdName), lowLim, hiLim))));
    }
    /**
     * Each stage row has a th label plus six cells in the column order of columnNames: proton V,
     * H, L, then pbar V, H, L. Counted case by case, every row of the main table has seven cells.
     * In this row, both longitudinal cells read the "Alt." expressions.
     */
    private static CommonFunctors.HtmlTagFunctor mi8Row(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("MI 8 GeV - 53 MHz"), 
                        CommonFunctors.td(stdTreatment("P V emitt, MI 8 GeV", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt, MI 8 GeV", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("Alt. P Longitudinal Emittance MI 8 GeV")),
                        CommonFunctors.td(stdTreatment("Pbar V emitt, MI 8 GeV", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("Pbar H emitt, MI 8 GeV", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("Alt. Pbar Longitudinal Emittance MI 8 GeV"))});
    }
    /**
     * Mirrors mi8Row cell for cell, with the same bounds, and differs only in the expression names
     * for the 150 GeV stage.
     */
    private static CommonFunctors.HtmlTagFunctor mi150Row(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("MI 150 GeV"), 
                                CommonFunctors.td(stdTreatment("P V emitt, MI 150 GeV", 0.0, 75.)),
                                CommonFunctors.td(stdTreatment("P H emitt, MI 150 GeV", 0.0, 75.)),
                                CommonFunctors.td(stdTreatment("Alt. P Longitudinal Emittance MI 150 GeV")), 
                                CommonFunctors.td(stdTreatment("Pbar V emitt, MI 150 GeV", 0.0, 75.)), 
                                CommonFunctors.td(stdTreatment("Pbar H emitt, MI 150 GeV", 0.0, 75.)),
                                CommonFunctors.td(stdTreatment("Alt. Pbar Longitudinal Emittance MI 150 GeV"))                           
                });
    }
    /**
     * Only the proton columns carry data at this stage. The three pbar cells hold "." so the row
     * still spans all seven columns.
     */
    private static CommonFunctors.HtmlTagFunctor protonInjectionRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Proton Injection"), 
                        CommonFunctors.td(stdTreatment("P V emitt at Injection", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt at Injection", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("P L emitt at Injection")), 
                        CommonFunctors.td("."), 
                        CommonFunctors.td("."),
                        CommonFunctors.td(".")                     
                });
    }
    /**
     * Same shape as protonInjectionRow: proton values from the porch expressions, and "." in the
     * three pbar cells.
     */
    private static CommonFunctors.HtmlTagFunctor pbarInjectionPorchRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Pbar Injection Porch"), 
                        CommonFunctors.td(stdTreatment("P V emitt at Pbar Injection Porch", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt at Pbar Injection Porch", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("P L emitt at Pbar Injection Porch")), 
                        CommonFunctors.td("."), 
                        CommonFunctors.td("."),
                        CommonFunctors.td(".")                      
                });
    }
    /**
     * First stage row in which both beams are filled. The proton cells use names ending "at Pbar
     * Injection", while the pbar cells use "at Injection".
     */
    private static CommonFunctors.HtmlTagFunctor pbarInjectionRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Pbar Injection"), 
                        CommonFunctors.td(stdTreatment("P V emitt at Pbar Injection", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt at Pbar Injection", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("P L emitt at Pbar Injection")), 
                        CommonFunctors.td(stdTreatment("Pbar V emitt at Injection", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("Pbar H emitt at Injection", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("Pbar L emitt at Injection"))                       
                });
    }    
    /**
     * The names are passed verbatim to expressionCS, so the comma that appears in the pbar
     * transverse names but not in the proton ones is part of each key and must be kept as written.
     */
    private static CommonFunctors.HtmlTagFunctor beforeRampRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Before Ramp"), 
                        CommonFunctors.td(stdTreatment("P V emitt Tev 150 Before Ramp", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt Tev 150 Before Ramp", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("P L emitt Before Ramp")), 
                        CommonFunctors.td(stdTreatment("Pbar V emitt Tev 150, Before Ramp", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("Pbar H emitt Tev 150, Before Ramp", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("Pbar L emitt Before Ramp"))
                        
                });
    }
    /**
     * Has the same comma difference between the proton and pbar transverse names as beforeRampRow,
     * and the longitudinal names use "at Flattop" rather than the energy wording.
     */
    private static CommonFunctors.HtmlTagFunctor flattopRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Flattop"), 
                        CommonFunctors.td(stdTreatment("P V emitt Tev 980 Flattop", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt Tev 980 Flattop", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("P L emitt at Flattop")), 
                        CommonFunctors.td(stdTreatment("Pbar V emitt Tev 980, Flattop", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("Pbar H emitt Tev 980, Flattop", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("Pbar L emitt at Flattop"))
                        
                });
    }
    /**
     * Every cell of this row uses an "at Squeeze" name, and the transverse ones take the usual 0
     * to 75 bounds.
     */
    private static CommonFunctors.HtmlTagFunctor squeezeRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Squeeze"), 
                        CommonFunctors.td(stdTreatment("P V emitt at Squeeze", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt at Squeeze", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("P L emitt at Squeeze")), 
                        CommonFunctors.td(stdTreatment("Pbar V emitt at Squeeze", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("Pbar H emitt at Squeeze", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("Pbar L emitt at Squeeze"))
                        
                });
    }    
    /**
     * Uses the same "at <stage>" naming as squeezeRow and differs from it only in the stage text.
     */
    private static CommonFunctors.HtmlTagFunctor icRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Initiate Collisions"), 
                        CommonFunctors.td(stdTreatment("P V emitt at Initiate Collisions", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt at Initiate Collisions", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("P L emitt at Initiate Collisions")), 
                        CommonFunctors.td(stdTreatment("Pbar V emitt at Initiate Collisions", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("Pbar H emitt at Initiate Collisions", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("Pbar L emitt at Initiate Collisions"))
                        
                });
    }    
    /**
     * Each transverse cell shows two values in one td: first the "Remove Halo" expression, then in
     * brackets the "from SL" expression, matching the "FW [Sync lite]" label. The longitudinal
     * cells hold a single value.
     */
    private static CommonFunctors.HtmlTagFunctor removeHaloRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Remove Halo - FW [Sync lite]"), 
                        CommonFunctors.htmlTag("td", stdTreatment("P V emitt Remove Halo", 0.0, 75.), "[", stdTreatment("P V emitt at Remove Halo from SL", 0.0, 75.),"]"),
                        CommonFunctors.htmlTag("td", stdTreatment("P H emitt Remove Halo", 0.0, 75.), "[", stdTreatment("P H emitt at Remove Halo from SL", 0.0, 75.),"]"), 
                        CommonFunctors.td(stdTreatment("P L emitt at Remove Halo")), 
                        CommonFunctors.htmlTag("td", stdTreatment("Pbar V emitt Remove Halo", 0.0, 75.), "[", stdTreatment("Pbar V emitt at Remove Halo from SL", 0.0, 75.),"]"),
                        CommonFunctors.htmlTag("td", stdTreatment("Pbar H emitt Remove Halo", 0.0, 75.), "[", stdTreatment("Pbar H emitt at Remove Halo from SL", 0.0, 75.),"]"), 
                        CommonFunctors.td(stdTreatment("Pbar L emitt at Remove Halo"))
                       
                });
    }    
    /**
     * The transverse cells here use only the "from SL" expressions, one value per cell, while the
     * longitudinal names carry no such suffix.
     */
    private static CommonFunctors.HtmlTagFunctor beginOfHEPRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Begin HEP Sync lite"), 
                        CommonFunctors.td(stdTreatment("P V emitt at begin HEP from SL", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("P H emitt at begin HEP from SL", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("P L emitt at begin HEP")), 
                        CommonFunctors.td(stdTreatment("Pbar V emitt at begin HEP from SL", 0.0, 75.)),
                        CommonFunctors.td(stdTreatment("Pbar H emitt at begin HEP from SL", 0.0, 75.)), 
                        CommonFunctors.td(stdTreatment("Pbar L emitt at begin HEP"))
                        
                });
    }    
    /**
     * Paired like removeHaloRow: the unbracketed value comes from the "at Pause HEP" expressions
     * and the bracketed one from "at end HEP from SL". The longitudinal cells use "at end HEP".
     */
    private static CommonFunctors.HtmlTagFunctor endOfHEPRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("End of HEP - FW [Sync lite]"), 
                        CommonFunctors.htmlTag("td", stdTreatment("P V emitt at Pause HEP", 0.0, 75.), "[", stdTreatment("P V emitt at end HEP from SL", 0.0, 75.),"]"),
                        CommonFunctors.htmlTag("td", stdTreatment("P H emitt at Pause HEP", 0.0, 75.), "[", stdTreatment("P H emitt at end HEP from SL", 0.0, 75.),"]"), 
                        CommonFunctors.td(stdTreatment("P L emitt at end HEP")), 
                        CommonFunctors.htmlTag("td", stdTreatment("Pbar V emitt at Pause HEP", 0.0, 75.), "[", stdTreatment("Pbar V emitt at end HEP from SL", 0.0, 75.),"]"),
                        CommonFunctors.htmlTag("td", stdTreatment("Pbar H emitt at Pause HEP", 0.0, 75.), "[", stdTreatment("Pbar H emitt at end HEP from SL", 0.0, 75.),"]"), 
                        CommonFunctors.td(stdTreatment("Pbar L emitt at end HEP"))
                        
                });
    }    
    
    /**
     * A separate one-row table placed above the main table, so its cells do not follow the
     * seven-column layout. The shot cell holds the literal token _shotString_, and both sizes are
     * formatted with twoDecimals and followed by the text " E10".
     */
    private static CommonFunctors.HtmlTagFunctor headerLine() {
        return CommonFunctors.htmlTag("table", 
                CommonFunctors.htmlTag("tr", 
                        
                        CommonFunctors.htmlTag("td", "Shot Summary"),
                        CommonFunctors.htmlTag("td", "_shotString_" ),
                        CommonFunctors.htmlTag("td", AlgorithmRepository.expressionCS("Shot Start Time")),
                        CommonFunctors.htmlTag("td", "Initial Stack size:"),
                        CommonFunctors.htmlTag("td", CommonFunctors.twoDecimals(AlgorithmRepository.expressionCS("Start Accumulator Stack")),  " E10"),
                        CommonFunctors.htmlTag("td", "Initial Stash size:"),
                        CommonFunctors.htmlTag("td", CommonFunctors.twoDecimals(AlgorithmRepository.expressionCS("Start Recycler Stash")), " E10")));
    }

    /**
     * Values in this row skip stdTreatment. Each is a single expression passed through nan2zero
     * and oneDecimal, with no per-bunch reduction and no progressEB label. The proton columns are
     * ".", and the pbar V and H cells show the Schottky value followed by the FW value in
     * brackets.
     */
    private static CommonFunctors.HtmlTagFunctor rec(String[] background) {
        return CommonFunctors.htmlTag("tr", background, (Object) new Object[] {
                CommonFunctors.th("Recycler premined - Schottky [FW]"),
                CommonFunctors.td("."), CommonFunctors.td("."), CommonFunctors.td("."),
               CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Premined Rec V Schottky Emitt"))),
                 "[", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Premined Rec FW V Schottky Emitt"))), "]"),
                 CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Premined Rec H Schottky Emitt"))), 
                         "[",
                         CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Premined Rec FW H Schottky Emitt"))),
                         "]"),
                 CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Tev Pbar Recycler Longitudinal Emittance"))))
                }
                );
    }
    /**
     * The pbar V and H cells show FW emittances only. The longitudinal cell averages R:LNGEMT
     * readings with FUtils.averageWONaN over a forLoop that binds the variable named "set" between
     * 1 and 9. Each reading comes from sdaData on the RecyclerShot case for the transfer to MI,
     * with the token _rec_shot_ as its second argument.
     */
    private static CommonFunctors.HtmlTagFunctor rec25(String[] background) {
        return CommonFunctors.htmlTag("tr", background, (Object) new Object[] {
                CommonFunctors.th("Recycler - 2.5 MHz (extracted)"),
                CommonFunctors.td("."), CommonFunctors.td("."), CommonFunctors.td("."),
               CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Rec FW Vertical Emittance")))),
                 CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Rec FW Horizontal Emittance")))),
                 CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(
                         FUtils.averageWONaN(
                                FUtils.forLoop("set", 1, 9,
                                        SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                                        SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                                        "set","R:LNGEMT",1,4))
                                )))
                }
                );
    }

    /**
     * Only the pbar longitudinal cell has data, and the other five are ".". That cell averages
     * I:SBD00X readings over the same "set" loop, from the Inject Pbars case, with the _shot_
     * token that getHtmlStructure replaces by the shot number.
     */
    private static CommonFunctors.HtmlTagFunctor mi825(String[] background) {
        return CommonFunctors.htmlTag("tr", background, (Object) new Object[] {
                CommonFunctors.th("MI 8 GeV - 2.5 MHz"),
                CommonFunctors.td("."), CommonFunctors.td("."), CommonFunctors.td("."),
               CommonFunctors.td("."), CommonFunctors.td("."),
               CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(
                       FUtils.averageWONaN(
                               FUtils.forLoop("set", 1, 9,
                                       SDAFUtils.sdaData("ColliderShot", "_shot_",
                                            SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                                            "set","I:SBD00X", SDAFUtils.zero))
                      )))
                }
                );
    }
    /**
     * Luminosities use bunchDataSum instead of an average and are formatted with twoDecimals. Each
     * value is followed by a cell holding its unit text and experiment, so these cells do not line
     * up with the emittance column headers.
     */
    private static CommonFunctors.HtmlTagFunctor lumRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Initial Lumosity"), 
                        CommonFunctors.htmlTag("td", progressEB("Initial Lumosity, CDF",
                                CommonFunctors.twoDecimals(CommonFunctors.nan2zero(CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("CDF Initial Lum"))))
                                )),
                        CommonFunctors.htmlTag("td",  "E30, CDF"), 
                        CommonFunctors.td("."),
                        CommonFunctors.htmlTag("td", progressEB("Initial Lumosity, D0",
                                CommonFunctors.twoDecimals(CommonFunctors.nan2zero(CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("D0 Initial Lum"))))
                                )),
                        CommonFunctors.htmlTag("td", "E30, DZero"), 
                        CommonFunctors.td(".")                     
                });
    }    
    /**
     * Defines the seven columns that every row of the main table fills: the stage label, then
     * proton V, H, L and pbar V, H, L, each header giving its unit.
     */
    private static CommonFunctors.HtmlTagFunctor columnNames(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                new Object[] {
                        CommonFunctors.th("Tevatron Shot Stage"),
                        CommonFunctors.th("Proton Vertical" 
                                + " pi-mm-mr"), CommonFunctors.th("Proton Horizontal pi-mm-mr"),
                        CommonFunctors.th("Proton Longitudinal eV-sec"),
                        CommonFunctors.th("Pbar Vertical pi-mm-mr"), CommonFunctors.th("Pbar Horizontal pi-mm-mr"),
                        CommonFunctors.th("Pbar Longitudinal eV-sec") });
    }  

    /**
     * Puts three effective emittances, for CDF, for D0 and from the emittances, in the first three
     * data columns. Each is prefixed by its label and a non-breaking-space entity, and the last
     * three cells are ".".
     */
    private static CommonFunctors.HtmlTagFunctor effectiveEmittancesRow(String[] background) {
        return CommonFunctors.htmlTag("tr", background,
                (Object) new Object[] {
                        CommonFunctors.th("Eff. Emittance from Luminosities CDF, D0, emittancies"), 
                        CommonFunctors.htmlTag("td", "CDF &nbsp;", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Effective Emittance from Luminosities for CDF")))),
                        CommonFunctors.htmlTag("td", "D0 &nbsp;",  CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Effective Emittance from Luminosities for D0")))), 
                        CommonFunctors.htmlTag("td", "From Emitt. &nbsp;",  CommonFunctors.oneDecimal(CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Effective Emittance from Emitances")))),
                        CommonFunctors.td("."), 
                        CommonFunctors.td("."),
                        CommonFunctors.td(".")                     
                });
    }
    /**
     * Renders the unevaluated tree: the _shot_ token is replaced by the shot number, the tree is
     * unrolled, and toHtml produces the markup. Unlike computeHtml, it runs no multibatch check
     * and reloads no expressions.
     */
    @Override
    public String getHtmlStructure(int shot) {

        CommonFunctors.HtmlTagFunctor f = getStructure();
         f = (CommonFunctors.HtmlTagFunctor) FUtils. substituteVariable("_shot_", new Integer(shot), f);
        f = (CommonFunctors.HtmlTagFunctor) FUtils.unrollEverything(f);
        return f.toHtml();
    }

    /**
     * Evaluates the page for one shot after making sure the shared expression sets match the
     * shot's multibatch mode. Expressions are reinserted only when the mode changes, so a run of
     * shots in the same mode reloads them at most once.
     */
    @Override
    public String computeHtml(int shot) {

        // The firewall setting is off only around the T:PXORD lookup and any reinsertion, and is
        // switched back on before the page is built and evaluated.
        Utilities.setInsideFireWall(false);
        // Reads T:PXORD from the Inject Protons case of this shot's store. The value from set 1 is
        // both logged and tested below.
        Variable v = VariableHash.getTheVariableData("T:PXORD", new Store(shot),  new Case("ColliderShot", "Inject Protons"));
         pln("\r\n shot " + shot + " ebuilder is multibatch " + v.getOneValueInSets(1) );
        // a T:PXORD value of 18 marks a multibatch shot; reload the expressions when the mode changes
        if(v.getOneValueInSets(1) != 18){
            // Example: if the flag is true and the marker is 5, the flag becomes false and both
            // expression sets are reinserted. Had the flag already been false, nothing would run.
            if(TevatronFunctorExpressions.isMultiBatch){
                TevatronFunctorExpressions.isMultiBatch = false;
                TevatronFunctorExpressions.insertExpressions();
                TransferFunctorExpressions.insertExpressions();
            }
        } else {
            // Mirror case: a marker of 18 with the flag false sets it true, then reinserts both
            // sets. isMultiBatch is static, so the mode persists across calls and across builder
            // instances.
            if(!TevatronFunctorExpressions.isMultiBatch){
                TevatronFunctorExpressions.isMultiBatch = true;
                TevatronFunctorExpressions.insertExpressions();
                TransferFunctorExpressions.insertExpressions();
            }
        }
        Utilities.setInsideFireWall(true);
        
        
        // A new tree is built after any reload, then prepareFunctorCS readies it for this shot
        // before evaluate returns the page text.
        CommonFunctors.HtmlTagFunctor f = getStructure();
         f = (CommonFunctors.HtmlTagFunctor) prepareFunctorCS(f, shot);
        return (String) f.evaluate();
    }

    /**
     * getDirectory returns the same path from its own literal and does not read this field.
     */
    public String dir = "/export/users/html_write/ShotSummary/";

    @Override
    public String getDirectory() {
        return "/export/users/html_write/ShotSummary/";
    }

    @Override
    public String getPrefix() {
        return "";
    }

    /**
     * Created when the class initializes. getInstance and progressEB both use this instance, even
     * while main works on its own.
     */
    private static EBuilder builder = new EBuilder();

    public static EBuilder getInstance() {
        return builder;
    }
    
    /**
     * Lets the static row builders reach progressPass, an instance method, through the shared
     * builder, labelling each value functor with the given name.
     */
    static Functor progressEB(String what, Functor f) { return getInstance().progressPass(what, f); } 
    /**
     * Prints straight to standard output; computeHtml logs through pln instead.
     */
    public static void pl(String msg) {
        System.out.println(msg);
    }
   

    /**
     * Runs the builder over the shot numbers in the array and saves both renderings for each one.
     * Adding numbers to the array processes more shots in one run.
     */
    public static void main(String[] args) throws IOException {
        EBuilder eb = new EBuilder();
        for (int shot : new int []
       {6727 } 
             ) {
            // Java evaluates arguments left to right, so for each shot computeHtml, with its
            // multibatch check and possible reload, runs before getHtmlStructure.
            save("/home/sdauser/framework_tests/emittances", "emittances", shot, eb.computeHtml(shot), eb.getHtmlStructure(shot));
        }
        // Ends the JVM once every shot has been saved, whatever other threads are still running.
        System.exit(0);
        
     }
}
