/*
 * Builds the recomputed-intensities report for one collider shot as a tree of HTML tag functors.
 * The tree holds a header row, an FBI-based table of proton and pbar intensities per shot stage,
 * and an SBD-based table for the later stages. Each stage row fetches named expressions from
 * AlgorithmRepository through the pInt, pbarInt, sbdPInt and sbdPbarInt selectors, and turns them
 * into step and cumulative efficiencies as percentage ratios. computeHtml first switches the
 * shared TevatronFunctorExpressions multibatch flag to match the shot, then builds, prepares and
 * evaluates the tree. getHtmlStructure instead substitutes the shot number and renders the
 * structure without evaluating it.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;

import java.io.IOException;

/**
 * Supplies the page structure, output directory and prefix that FrameworkHtmlTableBuilder asks
 * for. Every piece of the table is built by a static method that returns a fresh functor on each
 * call.
 */
public class IBuilder extends FrameworkHtmlTableBuilder {
    /**
     * Private, so outside code uses the shared instance from getInstance; main, inside this class,
     * still creates its own.
     */
    private IBuilder() {
        /* empty */
    }
    
    /**
     * Row labels indexed by shot stage number. Both tables read indices 1 to 13, since SBD rows
     * subtract 100 first, so row never reads index 0. Labels are emitted into HTML as they stand,
     * line-break tag included.
     */
    final static String[] names = 
    {
        "",
        "MI 8GeV",
        "MI 150 GeV,<br/> before coalescing",
        "MI Coalescing",
        
        "Inject Protons",
        "Pbar Injection porch",
        "Inject Pbars",
        
        "Before Ramp",
        "Flattop",
        "Squeeze",
        "Initiate Collisions",
        "Remove Halo",
        "Begin HEP",
        "End HEP"
    };
    
    /**
     * Assembles the whole page; the tree is only evaluated later, in computeHtml. Row backgrounds
     * alternate green and white by hand, so adding or removing a row means flipping every
     * background after it. In the FBI table, stages 1 to 13 sit between the booster and
     * amount-unstacked rows and the luminosity and setup rows. The SBD table passes 104 to 113,
     * which row maps to stages 4 to 13 with SBD data sources.
     */
    @Override
    public CommonFunctors.HtmlTagFunctor getStructure() {
        return CommonFunctors.htmlTag("html", CommonFunctors.htmlTag("body", new String[] {"style", "background:white;color:navy;font-size:16;font-weight:bold"},
                                                       new Object[] {
                                                           CommonFunctors.htmlTag("h2","Recomputed Intensities Table"), 
                                                           headerLine(),
                                                           CommonFunctors.htmlTag("h2", new String[] {"align", "center"}, "FBI-based table (Main)"),
                                                           CommonFunctors.htmlTag("table", new String[] {"border", "1"},
                                                                        new Object[] {
                                                                            columnNames(CommonFunctors.whiteBackground),
                                                                            booster(CommonFunctors.greenishBackground),
                                                                            rec(CommonFunctors.whiteBackground),
                                                                            row(1, CommonFunctors.greenishBackground),
                                                                            row(2, CommonFunctors.whiteBackground),
                                                                            row(3, CommonFunctors.greenishBackground),
                                                                            row(4, CommonFunctors.whiteBackground),
                                                                            row(5, CommonFunctors.greenishBackground),
                                                                            row(6, CommonFunctors.whiteBackground),
                                                                            row(7, CommonFunctors.greenishBackground),
                                                                            row(8, CommonFunctors.whiteBackground),
                                                                            row(9, CommonFunctors.greenishBackground),
                                                                            row(10, CommonFunctors.whiteBackground),
                                                                            row(11, CommonFunctors.greenishBackground),
                                                                            row(12, CommonFunctors.whiteBackground),
                                                                            row(13, CommonFunctors.greenishBackground),
                                                                            lumRow(CommonFunctors.whiteBackground),
                                                                            shotSetupRow(CommonFunctors.greenishBackground)
                                                                        }),
                                                            CommonFunctors.htmlTag("h2", new String[] {"align", "center"}, "SBD-based table"),
                                                            CommonFunctors.htmlTag("table", new String[] {"border", "1"},
                                                                             new Object[] {
                                                                                 columnNames(CommonFunctors.greenishBackground),
                                                                                 row(104, CommonFunctors.whiteBackground),
                                                                                 row(105, CommonFunctors.greenishBackground),
                                                                                 row(106, CommonFunctors.whiteBackground),
                                                                                 row(107, CommonFunctors.greenishBackground),
                                                                                 row(108, CommonFunctors.whiteBackground),
                                                                                 row(109, CommonFunctors.greenishBackground),
                                                                                 row(110, CommonFunctors.whiteBackground),
                                                                                 row(111, CommonFunctors.greenishBackground),
                                                                                 row(112, CommonFunctors.whiteBackground),
                                                                                 row(113, CommonFunctors.greenishBackground),
                                                                                 
                                                                             }),
                                                            CommonFunctors.htmlTag("p", "Generated on ", CommonFunctors.curDate())
                                                         
                                                       }));
    }
    
    /**
     * One-row table holding the shot label, the literal token _shotString_ emitted as written, and
     * the shot start time. It also holds the starting accumulator stack and recycler stash, each
     * shown with two decimals and followed by the E10 unit text.
     */
    private static CommonFunctors.HtmlTagFunctor headerLine() {
        return CommonFunctors.htmlTag("table", 
                        CommonFunctors.htmlTag("tr", 
                                CommonFunctors.htmlTag("td", "Shot Summary"), 
                                CommonFunctors.htmlTag("td", "_shotString_"),
                                CommonFunctors.htmlTag("td", AlgorithmRepository.expressionCS("Shot Start Time")),
                                CommonFunctors.htmlTag("td", "Initial Stack size:"),
                                CommonFunctors.htmlTag("td", CommonFunctors.twoDecimals(AlgorithmRepository.expressionCS("Start Accumulator Stack")), " E10"),
                                CommonFunctors.htmlTag("td", "Initial Stash size:"),
                                CommonFunctors.htmlTag("td", CommonFunctors.twoDecimals(AlgorithmRepository.expressionCS("Start Recycler Stash")), " E10")
                              )
                                
                            
                        );
    }
    
    /**
     * Top FBI row. Only the proton intensity column gets a value, the booster sum from pInt(0),
     * which is also the denominator of every proton cumulative efficiency in row. The other six
     * cells are dot placeholders, so the row keeps the seven columns of columnNames.
     */
    private static CommonFunctors.HtmlTagFunctor booster(String[] background) {
        Functor booster = pInt(0);
        return CommonFunctors.htmlTag("tr", background, 
                       (Object) new Object[] {
                            CommonFunctors.th("Booster"),
                            CommonFunctors.td(CommonFunctors.noDecimals(CommonFunctors.nan2zero(booster))),
                            CommonFunctors.td("."),
                            CommonFunctors.td("."),
                            CommonFunctors.td("."),
                            CommonFunctors.td("."),
                            CommonFunctors.td(".")
                       }
           );
    }
    
    /**
     * Second FBI row. It puts the recycler amount unstacked, pbarInt(0) already scaled by ten, in
     * the pbar intensity column, wrapped in a progress pass labelled Amount unstacked. The same
     * value is the denominator of every pbar cumulative efficiency in row.
     */
    private static CommonFunctors.HtmlTagFunctor rec(String[] background) {
        Object recInt = pbarInt(0);
        return CommonFunctors.htmlTag("tr", background, 
                       (Object) new Object[] {
                            CommonFunctors.th("Amount unstacked"),
                            CommonFunctors.td("."),
                            CommonFunctors.td("."),
                            CommonFunctors.td("."),
                            CommonFunctors.htmlTag("td", progressIB("Amount unstacked", CommonFunctors.noDecimals(CommonFunctors.nan2zero(recInt)))),
                            CommonFunctors.td("."),
                            CommonFunctors.td(".")
                       }
           );
    }
    
    
    /**
     * Builds one stage row: n below 100 selects FBI data for stage n, while n of 100 or more
     * selects SBD data for stage n minus 100. Proton step efficiency is 100 times this stage over
     * the previous one, and cumulative efficiency is 100 times this stage over the booster sum.
     * The pbar columns do the same against the previous pbar stage and the unstacked amount.
     * Example: 250 protons here, 260 at the previous stage and 300 at the booster give 100*250/260
     * and 100*250/300, shown with one decimal as 96.2 and 83.3.
     */
    private static CommonFunctors.HtmlTagFunctor row(int n, String[] background) {
        Object recInt = pbarInt(0);
        Object booster = pInt(0);
        
        Object pbarInt, pbarIntPrev, pInt, pIntPrev;
        boolean sbd = false;
        
        // rows numbered from 100 up belong to the SBD-based table
        if(n < 100) {
            pbarInt = pbarInt(n);
            // Stage 6 compares its pbars with stage 3, skipping stages 4 and 5, whose pbar cells
            // this method replaces with dots.
            pbarIntPrev = (n == 6) ? pbarInt(3) : pbarInt(n-1);
            pInt = pInt(n);
            // For stage 1 the previous proton value is pInt(0), the booster sum, and the previous
            // pbar value is pbarInt(0), the unstacked amount, so row 1's step and cumulative
            // efficiencies come out equal.
            pIntPrev = pInt(n-1);
        } else {
            // Strips the SBD offset so that n indexes names and the sbd selectors the same way as
            // an FBI stage; row(107), for example, becomes stage 7.
            n -= 100;
            sbd = true;
            pbarInt = sbdPbarInt(n);
            // SBD pbar values exist from stage 6 on. Stages above 6 compare with the previous SBD
            // stage. Stage 6, and the hidden stages 4 and 5, fall back to the FBI pbar value after
            // coalescing, pbarInt(3).
            pbarIntPrev = (n > 6) ? sbdPbarInt(n-1) : pbarInt(3); 
            pInt = sbdPInt(n);
            // sbdPInt has nothing below stage 4, so the first SBD stage, 4, compares against the
            // FBI stage 3 proton sum, pInt(3). Every later stage uses the previous SBD stage.
            pIntPrev = (n != 4) ? sbdPInt(n-1) : pInt(n-1);
        }
        
        // Cells follow the columnNames order. The pbar intensity and both pbar efficiencies become
        // dots for SBD stages below 6 and for FBI stages 4 and 5. For example, row(105) has sbd
        // true and n 5, so all three are dots. The last entry is a progress pass labelled with the
        // stage name plus done.
        return CommonFunctors.htmlTag("tr", background, 
                       (Object) new Object[] {
                            CommonFunctors.th(names[n]),
                            CommonFunctors.htmlTag("td", CommonFunctors.noDecimals(CommonFunctors.nan2zero(pInt))),
                            CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(FUtils.mult(100.0, FUtils.div(pInt, pIntPrev))))),
                            CommonFunctors.htmlTag("td", CommonFunctors.oneDecimal(CommonFunctors.nan2zero(FUtils.mult(100.0, FUtils.div(pInt, booster))))),
                            
                            (sbd && n < 6) || (!sbd && (n == 5 || n == 4)) ? CommonFunctors.td(".") :  CommonFunctors.td(CommonFunctors.noDecimals(CommonFunctors.nan2zero(pbarInt))),
                            (sbd && n < 6) || (!sbd && (n == 5 || n == 4)) ? CommonFunctors.td(".") : CommonFunctors.td(CommonFunctors.oneDecimal(CommonFunctors.nan2zero(FUtils.mult(100.0, FUtils.div(pbarInt, pbarIntPrev))))),
                            (sbd && n < 6) || (!sbd && (n == 5 || n == 4)) ? CommonFunctors.td(".") : CommonFunctors.td(CommonFunctors.oneDecimal(CommonFunctors.nan2zero(FUtils.mult(100.0, FUtils.div(pbarInt, recInt))))),
                                            
                            progressIB(names[n] + " done", "")
                       }
            );
    }
    
    
    /**
     * Luminosity row: the bunch sums of the CDF and D0 initial luminosity expressions, each with
     * two decimals and followed by a cell holding the unit and detector name. The two value cells
     * sit under the proton and pbar intensity headers.
     */
    private static CommonFunctors.HtmlTagFunctor lumRow(String[] background) {
        pInt(0);
        return CommonFunctors.htmlTag("tr", background,
                        (Object) new Object[] {
                            CommonFunctors.th("Initial Lumosity"),
                            CommonFunctors.htmlTag("td", CommonFunctors.twoDecimals(CommonFunctors.nan2zero(CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("CDF Initial Lum"))))),
                            CommonFunctors.htmlTag("td", "E30, CDF"),
                            CommonFunctors.td("."),
                            CommonFunctors.htmlTag("td", CommonFunctors.twoDecimals(CommonFunctors.nan2zero(CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("D0 Initial Lum"))))),
                            CommonFunctors.htmlTag("td", "E30, DZero"),
                            CommonFunctors.td(".")
                        }
            
                    );
    }
    
    /**
     * Setup time row: the Shot Setup Time expression formatted through formatTimeAsDoubleM with
     * the #####.00 pattern, then a min unit cell and dot placeholders.
     */
    private static CommonFunctors.HtmlTagFunctor shotSetupRow(String[] background) {
        pInt(0);
        return CommonFunctors.htmlTag("tr", background,
                        (Object) new Object[] {
                            CommonFunctors.th("Shot Setup Time"),
                            CommonFunctors.htmlTag("td", FUtils.formatTimeAsDoubleM("#####.00", AlgorithmRepository.expressionCS("Shot Setup Time"))),
                            CommonFunctors.htmlTag("td", "min"),
                            CommonFunctors.td("."),
                            CommonFunctors.td("."),
                            CommonFunctors.td("."),
                            CommonFunctors.td(".")
                        }
            
                    );
    }
    
    /**
     * Seven-cell header shared by both tables. Every data row must give its cells in this order:
     * stage name, proton intensity, proton step and cumulative efficiency, pbar intensity, pbar
     * step and cumulative efficiency.
     */
    private static CommonFunctors.HtmlTagFunctor columnNames(String[] rb) {
        return CommonFunctors.htmlTag("tr", rb,
                            new Object[] {
                                CommonFunctors.htmlTag("th", "Tevatron Shot Stage"),
                                CommonFunctors.htmlTag("th", "Proton Intensity [E9]"),
                                CommonFunctors.htmlTag("th", "Step Efficiency [%]"),
                                CommonFunctors.htmlTag("th", "Cumulative Efficiency [%]"),
                                CommonFunctors.htmlTag("th", "Pbar Intensity [E9]"),
                                CommonFunctors.htmlTag("th", "Step Efficiency [%]"),
                                CommonFunctors.htmlTag("th", "Cumulative Efficiency [%]")
                            }
                          );
    }
    
    
    /**
     * Selects the FBI pbar expression for a stage, and any stage outside 0 to 13 gives null. It
     * returns Object rather than Functor because stage 4 is the plain string dot. Stages 5 to 13
     * are bunch sums, while stages 0 to 3 use the expression directly.
     */
    private static Object pbarInt(int i) {
        switch(i) {
            // Stages 0 and 1 are multiplied by ten, so a stored 35 becomes 350 both in the table
            // and in every pbar cumulative efficiency that divides by stage 0.
            case 0:
                return FUtils.mult(10.0, AlgorithmRepository.expressionCS("Recycler Amount Unstacked"));
            case 1:
                return FUtils.mult(10.0, AlgorithmRepository.expressionCS("RR pbars at MI, 8 GeV"));
            case 2:
                return AlgorithmRepository.expressionCS("RR pbars at MI, 150 GeV, after coal.");
            case 3:
                return AlgorithmRepository.expressionCS("Pbar at MI, after coalescing");
            case 4:
                return ".";
            case 5:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Pbar Injection Porch, FBI"));
            case 6:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Injection, FBI"));
            case 7:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Before Ramp, FBI"));
            case 8:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Flattop, FBI"));
            case 9:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Squeeze, FBI"));
            case 10:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Initiate Collisions, FBI"));
            case 11:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Remove Halo, FBI"));
            case 12:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at begin HEP, FBI"));
            case 13:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at end HEP, FBI"));
            default:
                return null;
        }
    }
    
    /**
     * Selects the FBI proton expression for stages 0 to 13, each summed over bunches with
     * bunchDataSum, and any other stage gives null. Stage 0, the booster, is the
     * cumulative-efficiency denominator used by row.
     */
    private static Functor pInt(int i) {
        switch(i) {
            case 0:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p Booster intensity"));
            case 1:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p at MI, 8 GeV"));
            case 2:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV"));
            case 3:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing"));
            case 4:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, p at Tev injection, bunch by bunch"));
            case 5:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at Pbar Injection Porch"));
            case 6:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at Pbar Injection"));
            case 7:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at Before Ramp"));
            case 8:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at Flattop"));
            case 9:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at Squeeze"));
            case 10:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at Initiate Collisions"));
            case 11:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI p at Remove Halo"));
            case 12:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at begin HEP"));
            case 13:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, protons at end HEP"));
            default:
                return null;
        }
    }
    
    /**
     * SBD pbar expressions exist only for stages 6 to 13. Stages 4 and 5 return a dot and anything
     * else returns null, which matches row hiding SBD pbar cells below stage 6.
     */
    private static Object sbdPbarInt(int i) {
        switch(i) {
            case 4:
                return ".";
            case 5:
                return ".";
            case 6:
                return  CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Injection, SBD"));
            case 7:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Before Ramp"));
            case 8:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Flattop"));
            case 9:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Squeeze"));
            case 10:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Initiate Collisions"));
            case 11:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD pbars at Remove Halo"));
            case 12:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at begin HEP"));
            case 13:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at end HEP"));
            default:
                return null;
        }
    }
    
    /**
     * SBD proton expressions cover only stages 4 to 13 and return null elsewhere, so row turns to
     * the FBI selector for the stage before 4.
     */
    private static Functor sbdPInt(int i) {
        switch(i) {
            case 4:
                return  CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD p at Tev injection"));
            case 5:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pbar Injection porch"));
                
            case 6:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pbar Injection"));
            case 7:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Before Ramp"));
            case 8:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Flattop"));
            case 9:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Squeeze"));
            case 10:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Initiate Collisions"));
            case 11:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD p at Remove Halo"));
            case 12:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at begin HEP"));
            case 13:
                return CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at end HEP"));
            default:
                return null;
        }
    }
    
    /**
     * Produces the page structure rather than its values. The _shot_ variable in the tree is
     * replaced by the shot number, the tree is unrolled, and the result is rendered with toHtml
     * without calling evaluate.
     */
    @Override
    public String getHtmlStructure(int shot) {
        CommonFunctors.HtmlTagFunctor f = getStructure();
        f = (CommonFunctors.HtmlTagFunctor)FUtils.substituteVariable("_shot_", new Integer(shot), f);
        f = (CommonFunctors.HtmlTagFunctor)FUtils.unrollEverything(f);
        return f.toHtml();
    }
    
    /**
     * Evaluates the report for one shot. The T:PXORD value is read with setInsideFireWall false,
     * and any expression reinsertion happens before getStructure is called. Only after that is the
     * tree built with the flag true, prepared for the shot and evaluated.
     */
    @Override
    public String computeHtml(int shot) {
      // update variables
      Utilities.setInsideFireWall(false);
      // Reads T:PXORD for this shot at the Inject Protons case of ColliderShot; its value in set 1
      // picks the mode below.
      Variable v = VariableHash.getTheVariableData("T:PXORD", 
              new Store(shot), new Case("ColliderShot", "Inject Protons"));
      pln("\r\n shot " + shot + " ibuilder is multibatch " + v.getOneValueInSets(1));
      // A value of exactly 18.0 selects multibatch, and anything else selects single. Both
      // expression sets are reinserted only when the shared static flag actually changes. For
      // example, a flag of false with 18.0 sets it true and reinserts, while a flag of false with
      // 12.0 does nothing. The flag is static, so it carries over to the next shot processed in
      // the same run.
      if(v.getOneValueInSets(1) != 18.0) {
        if(TevatronFunctorExpressions.isMultiBatch) {
            TevatronFunctorExpressions.isMultiBatch = false;
            TevatronFunctorExpressions.insertExpressions();
            TransferFunctorExpressions.insertExpressions();
        }
      } else {
        if(!TevatronFunctorExpressions.isMultiBatch) {
            TevatronFunctorExpressions.isMultiBatch = true;
            TevatronFunctorExpressions.insertExpressions();
            TransferFunctorExpressions.insertExpressions();
        }
      }        
  
        
      // Set back to true before the structure is built and evaluated.
      Utilities.setInsideFireWall(true);  
        CommonFunctors.HtmlTagFunctor f = getStructure();
        // prepareFunctorCS from the base builder ties the tree to this shot. The evaluated result
        // is cast to String, so the root must evaluate to one or a ClassCastException follows.
        f = (CommonFunctors.HtmlTagFunctor)prepareFunctorCS(f, shot);
        return (String)f.evaluate();
    }
    
    /**
     * Fixed output directory reported to the base builder.
     */
    @Override
    public String getDirectory() {
        return "/export/users/html_write/RecomputedIntensities/";
    }
    
    /**
     * Prefix string intensity, the same prefix main passes to save.
     */
    @Override
    public String getPrefix() {
        return "intensity";
    }
   
    /**
     * Created eagerly when the class loads; the static progressIB goes through this one instance
     * for every row.
     */
    private static IBuilder builder = new IBuilder();
    
    public static IBuilder getInstance() {
        return builder;
    }
    
    /**
     * Wraps f in the shared instance's progressPass under the label what. row passes an empty
     * string, while rec passes the formatted unstacked amount.
     */
    static Functor progressIB(String what, Object f) {
        return getInstance().progressPass(what, f);
    }

    
    /**
     * For each listed shot, computes both the evaluated HTML and the structure HTML, then hands
     * them to save with a local directory and the intensity prefix.
     */
    public static void main(String[] args) throws IOException {
        IBuilder ib = new IBuilder();
        int[] shots = 
        {
            7815
        };
        
        
        for(int shot: shots) {
            save("/home/jdoe/framework_tests/intensity", "intensity", shot, ib.computeHtml(shot),  ib.getHtmlStructure(shot));
        }
        
        // Exits the JVM once every shot has been saved, including any non-daemon threads still
        // running.
        System.exit(0);
        
    }
}
