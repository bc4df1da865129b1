/*
 * Builds the Accumulator to Recycler transfer summary page for a pair of shots as a tree of tag
 * functors. getStructure assembles a title with a stylesheet link, a header table naming both
 * shots, a per-transfer Pbar View table, a Summary table and a generation date. Most Pbar View
 * rows come from the rLine overloads, which resolve an expression name through expressionAcc2Rec
 * and add a summary cell and a units cell. loneLine and effLine are further public row builders of
 * the same kind, and getInstance returns a statically held instance.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import static gov.velvetro.controls.applications.sda_algorithms.AlgorithmRepository.expressionAcc2Rec;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.*;
import static gov.velvetro.controls.tools.functors.FUtils.add;
import static gov.velvetro.controls.tools.functors.FUtils.mult;

import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;

import java.io.IOException;

public class XIBuilder extends FrameworkHtmlTableBuilder
{
    /**
     * Private, so the only instances are the shared static one and the local one in main.
     */
    private XIBuilder() {}
    
    @Override
    public String getDirectory()  { return "/export/users/html_write/acc2rec/"; }
    
    @Override
    public String getPrefix()  { return "acc2rec_PbarTransferShot"; }
    
    
    /**
     * Builds one labelled row whose cells come from shuffleIn over a single expression with the
     * separators "." and ".", passing 3 to eHtmlTag as effLine does.
     */
    public static HtmlTagFunctor loneLine(String rowName,String[] attrs, String exprName)
    {
      return htmlTag("tr", attrs,
                  
                 new Object[]{ th(rowName),
                    
             eHtmlTag("td",  shuffleIn(expressionAcc2Rec(exprName), ".", "."), 3)

        });         

    }
    
    /**
     * Delegates with every scale factor set to 1.0.
     */
    public static HtmlTagFunctor effLine(String rowName,String[] attrs, String exprName, String stepName, String globName)
    {
          return effLine(rowName, attrs, exprName,  stepName, globName, 1.0, 1.0, 1.0);
    }
            
    /**
     * Feeds shuffleIn three vectors per row. The first is the expression scaled by k; the other
     * two are the expression divided by the step expression and by the global expression, scaled
     * by 100.0 times ks and 100.0 times kg. With the default factors the three scales are 1.0,
     * 100.0 and 100.0, and passing ks of 0.01 gives the step column a scale of 1.0.
     */
    public static HtmlTagFunctor effLine(String rowName,String[] attrs, String exprName, String stepName, String globName, double k, double ks, double kg)
    {
      return htmlTag("tr", attrs,
                  
                 new Object[]{ th(rowName),
                     
            eHtmlTag("td", 
                     shuffleIn(  
                             multVec(k, expressionAcc2Rec(exprName)),
                             multVec(100.0*ks, vecDiv(expressionAcc2Rec(exprName), expressionAcc2Rec(stepName)) ), 
                             multVec(100.0*kg, vecDiv(expressionAcc2Rec(exprName), expressionAcc2Rec(globName))) ) ,3)

        });         

    }
    
    
    
    /**
     * A borderless one-row table: the left cell holds the page label, the right cell the Pbar
     * transfer and Recycler shot strings, each after its own caption.
     */
    static HtmlTagFunctor headerLine()
    {
        
          return htmlTag("table", new String[]{"style",  "border:hidden"},
                  
                  new Object[]{htmlTag("tr", 

             htmlTag("td", "Accumulator to Recycler Summary &nbsp;&nbsp;&nbsp;"),

             htmlTag("td", "Pbar Transfer Shot: ",   "_pbar_shot_str" , "Recycler Shot: ", "_rec_shot_str") )

        
        });            
    }
    
    
    /**
     * The rLine overloads all narrow to the five-argument form. This one leaves the summary cell
     * empty by passing 0, the String forms resolve names through expressionAcc2Rec, and the
     * Functor form without units defaults them to E10. The form taking a name, a selector and
     * units passes units straight through, so it and the five-argument form are the only ones that
     * can print something other than E10.
     */
    public static HtmlTagFunctor  rLine(String rowName,String[] attrs, String exprName)
    { return rLine(rowName, attrs, exprName, 0);   }
    
    public static HtmlTagFunctor  rLine(String rowName,String[] attrs, String exprName, int what)
    {      return rLine(rowName, attrs, expressionAcc2Rec(exprName), what); }
    
    public static HtmlTagFunctor  rLine(String rowName,String[] attrs, String exprName, int what, String units)
    {      return rLine(rowName, attrs, expressionAcc2Rec(exprName), what, units); }

    public static HtmlTagFunctor  rLine(String rowName,String[] attrs, Functor expr, int what)
    { return rLine(rowName, attrs, expr, what, "E10"); }
    
   // what: 0 = empty summary cell, 1 = sum over sets, otherwise average over sets
   public static HtmlTagFunctor  rLine(String rowName, String[] attrs, Functor expr, int what, String units)
   {
        
        // Four cells per row: a left-aligned label, the per-set cells from eHtmlTag, the summary
        // cell and the units. The same expr functor feeds both the per-set cells and the summary.
        // So with a selector of 1 the green cell is add over the values shown beside it, and the
        // efficiency rows, which pass 2, get FUtils.average of them.
        return htmlTag("tr", attrs, 

                 new Object[]{ htmlTag("td", new String[]{"align", "left"}, rowName), 
                               eHtmlTag("td",  expr),
                               ((what == 0) ? td("&nbsp;") : ((what == 1) ? htmlTag("td", new String[]{"style",  "color:green"}, add(expr) ) : htmlTag("td", FUtils.average(expr)  ))),
                        td(units)     });     
   }
    
    
    
    /**
     * The Pbar View header row follows rLine's layout: a description column, 10pt per-transfer
     * headings from formatEach over Xfer Number, a Sum / Average column with Sum in green, and
     * Units. The Loss between xfers in RR row is written inline with a blank cell after the label,
     * then per-set cells and a green add, both over recDiff of the Xfer Rec Before and Rec After
     * expressions. In the Summary table the total efficiency goes through mult with 100.0 to sit
     * beside its % unit.
     */
    @Override
    public HtmlTagFunctor getStructure()  { return htmlTag("html",

                    htmlTag("head",        

                       htmlTag("title", "Accumulator to Recycler Transfer Table for RecShot ", "_rec_shot_str", " and PbarTransferShot ", "_pbar_shot_str"),
                       "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://styles.example/controls/public/jstyle.css\"/>"),

      htmlTag("body",  new String[]{"style",  "color:navy;font-size:16;font-weight:bold"},

              new Object[]{




                    htmlTag("h2", "Accumulator to Recycler Transfer Table - Units E10"),
                    headerLine(),

                     htmlTag("br"),        


              htmlTag("table", new String[]{"border", "1", "cellpadding", "4"},

                  new Object[]{ htmlTag("caption", "Pbar View"), 
                     
                       
              htmlTag("tr", greenishBackground,

                   new Object[]{th("Description"), 
                                           

                            eHtmlTag("th", new String[]{"style",  "font-size: 10pt;"}, new Object[]{ formatEach("Transfer #0", expressionAcc2Rec("Xfer Number")) }),                          
                            th("<span style='color:green'>Sum</span> / Average"), 
                            th("Units")                                  }),        


                        rLine("A:IBEAMB sampled on $91 (A:BEAM7)", whiteBackground, "Rec View, Acc Before"),

                        rLine("A:IBEAMB sampled on $94 (A:BEAM9)", greenishBackground, "Rec View, Acc After"), 

                        rLine("Pbars unstacked (transfer)", whiteBackground, "Rec View, Acc. Delta", 1), 


                        rLine("MI DCCT SMALL BEAM (I:BEAM2D[0])",  greenishBackground, "Rec View, MI DCCT SMALL BEAM", 1),

                        rLine("I:BEAM2D[5]", whiteBackground,  "Rec View, MI Before Extraction", 0), 

                        rLine("R:BEAMS (R:BEAME0[0]) pre xfer", greenishBackground, "Xfer, Rec Before"),


                        rLine("R:BEAM (R:BEAME0[1]) post xfer", whiteBackground,    "Xfer, Rec After"),

                        rLine("Rec. Delta", greenishBackground,  "Xfer, Rec. Delta", 1),




                        rLine("Accumulator to MI Transfer Efficiency at Injection", whiteBackground,  "Accumulator to MI Transfer Efficiency at Injection", 2, "%"),
                        
                        rLine("MI Efficiency", greenishBackground,     "Transfer, MI Efficiency", 2, "%"),
                        
                        rLine("MI to RR Transfer Efficiency", whiteBackground,         "MI to RR Transfer Efficiency", 2, "%"),
                        
                        rLine("Accumulator to Recycler transfer eff", greenishBackground, "Acc to RR Transfer Efficiency", 2, "%"),


                        rLine("Fractional xfer loss in MI",  whiteBackground, "Fractional xfer loss in MI", 1),


                        htmlTag("tr", greenishBackground,

                        new Object[]{ htmlTag("td", new String[]{"align", "left"}, "Loss between xfers in RR"), 
                                       htmlTag("td", "&nbsp;"),
                 eHtmlTag("td",  recDiff(expressionAcc2Rec("Xfer, Rec Before"), expressionAcc2Rec("Xfer, Rec After"))),
                              htmlTag("td", new String[]{"style",  "color:green"},add(recDiff(expressionAcc2Rec("Xfer, Rec Before"), expressionAcc2Rec("Xfer, Rec After")))  ), 
                              td("E10")  }),



                  })
             ,  
                  
                  
                  
                  
          
                  htmlTag("table", new String[]{"border", "1", "cellpadding", "4"},

                   new Object[]{ htmlTag("caption", "Summary"), 
                     
                   htmlTag("tr", greenishBackground,

                   new Object[]{ th("Description"), th("Value"), th("Units"), th("Comments") }      ),           
 


                      htmlTag("tr",  whiteBackground,  new Object[]{ td("Pbars unstacked (sum) "), td(add(expressionAcc2Rec("Rec View, Acc. Delta"))), td("E10"),  td( "(A:BEAM7 - A:BEAM9) Sum over Sets")}),

                    htmlTag("tr",  greenishBackground, new Object[]{ td("Pbars received by RR (beg-end) "), td(expressionAcc2Rec("Pbars received by RR (beg-end)")), td("E10"), td("R:BEAME0[1] @ Last Set - R:BEAME0[0] @ First Set")}),
                  
                  
                    htmlTag("tr",  whiteBackground,         new Object[]{ td("Total transfer efficency "), td(mult(100.0, expressionAcc2Rec("Total transfer efficency (sum)")) ), 
                                        td("%"), 
                              td( "Pbars received by RR / Pbars unstacked")
                                                                               }),



              }),         htmlTag("p", "Generated on ", curDate()) 



                 
                 
          }) );       
       

    }

    /**
     * Initialized with the class, so getInstance returns it from the first call on.
     */
    private static XIBuilder builder = new XIBuilder();

      public static XIBuilder getInstance() {
        return builder;
    }
    
     /**
      * Test entry point: for each shot in a fixed list, here only 7446, saves the page under a
      * local test directory rather than getDirectory, using getPrefix.
      */
     public static void main(String[] args) throws IOException, InterruptedException 
     {
          XIBuilder ib = new XIBuilder(); 
          
          for(int shot : new int[]{7446})
              save("/home/devuser/framework_tests/acc2rec",  ib.getPrefix(), shot, ib.computeHtml(shot), ib.getHtmlStructure(shot) );

          
          // Forces the JVM to end after saving, even with other non-daemon threads still running.
          System.exit(0);
      }

    
    
}
