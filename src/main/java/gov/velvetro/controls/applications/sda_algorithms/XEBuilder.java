/*
 * Builds an HTML page of transfer emittances for one pbar transfer shot as a nested tree of tag
 * functors. getStructure supplies a heading and a table with one column per transfer and rows for
 * the Acc, MI 8 and Rec emittances in each plane. Below the table come a generation date and a
 * progress marker. Cell contents come from named expressions looked up through expressionAcc2Rec,
 * and the progress marker reaches the builder through the statically held shared instance.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import static gov.velvetro.controls.applications.sda_algorithms.AlgorithmRepository.expressionAcc2Rec;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.*;

import gov.velvetro.controls.tools.functors.Functor;

import java.io.IOException;

public class XEBuilder extends FrameworkHtmlTableBuilder
{
    /**
     * Private, so instances are created only inside this class: the static shared builder and the
     * local one in main.
     */
    private XEBuilder() {}
    
    /**
     * Fixed output folder for published pages; main does not use it and writes to a test folder
     * instead.
     */
    @Override
    public String getDirectory()  { return "/export/users/html_write/acc2rec_emitt/"; }
    
    @Override
    public String getPrefix()  { return "emitt_acc2rec_PbarTransferShot"; }
    
    /**
     * Rows alternate greenishBackground and whiteBackground, starting green on the header row. The
     * header row yields per-transfer headings from formatEach over the Xfer Number expression.
     * Each data row pairs a th label with eHtmlTag over one emittance expression and passes 1 as
     * an extra argument that the header cell does not get. Labels and expression names differ in
     * places: the MI 8 Longitudinal row reads the Alt. MI 8 Longitudinal expression, and both Rec
     * transverse rows read the FW variants.
     */
    @Override
    public HtmlTagFunctor getStructure()  { return htmlTag("html",
            
        htmlTag("body", new String[]{"style", "color:navy;font-size:16;font-weight:bold" },

           new Object[]{

        htmlTag("h2", "Accumulator to Recycler Transfer Emittances Table "),
              htmlTag("h2", "PbarTransferShot ",   "_pbar_shot_str"),

        htmlTag("table", new String[]{"border", "1"},


             new Object[]{

              htmlTag("tr", greenishBackground,

                   new Object[]{th("Stages \\ Sets"),
                                           

                            eHtmlTag("th",  formatEach("Transfer #0", expressionAcc2Rec("Xfer Number"))),                          
                                                                     })
                        ,
                        
              htmlTag("tr", whiteBackground,

                   new Object[]{th("Acc. Vertical"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, Acc Vertical"), 1),                          
                                                                     })
                        ,
                     
                        
              htmlTag("tr", greenishBackground,

                   new Object[]{th("MI 8 Vertical"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, MI 8 Vertical"), 1),                          
                                                                     })
                        ,
                     
                        
              htmlTag("tr", whiteBackground,

                   new Object[]{th("Rec. Vertical"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, Rec Vertical, FW"), 1),                          
                                                                     })
                        ,
                     
                        
              htmlTag("tr", greenishBackground,

                   new Object[]{th("Acc. Horizontal"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, Acc Horizontal"), 1),                          
                                                                     })
                        ,
                     
                        
              htmlTag("tr", whiteBackground,

                   new Object[]{th("MI 8 Horizontal"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, MI 8 Horizontal"), 1),                          
                                                                     })
                        ,
                     
                        
              htmlTag("tr", greenishBackground,

                   new Object[]{th("Rec. Horizontal"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, Rec Horizontal, FW"), 1),                          
                                                                     })
                        ,
                     
                        
              htmlTag("tr", whiteBackground,

                   new Object[]{th("Acc. Longitudinal"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, Acc Longitudinal"), 1),                          
                                                                     })
                        ,
                     
                        
              htmlTag("tr", greenishBackground,

                   new Object[]{th("MI 8 Longitudinal"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, Alt. MI 8 Longitudinal"), 1),                          
                                                                     })
                        ,
                     
                        
              htmlTag("tr", whiteBackground,

                   new Object[]{th("Rec. Longitudinal"),
                                           

                            eHtmlTag("td",  expressionAcc2Rec("Xfer Emittance, Rec Longitudinal"), 1),                          
                                                                     })
                        ,
                     
                        
             }) ,     
                
             htmlTag("p", "Generated on ", curDate()),

             progressXEB("Accumulator to Recycler Transfer Emittances Table finished", "")



           }) );


    }

    /**
     * Created during class initialization, so it exists before getInstance or progressXEB can run.
     */
    private static XEBuilder builder = new XEBuilder();

    public static XEBuilder getInstance() {
        return builder;
    }
    
     /**
      * Delegates to progressPass on the shared instance, not on the builder whose getStructure is
      * running, so the builder made in main still reports progress through this one.
      */
     static Functor progressXEB(String what, Object f)  { return getInstance().progressPass(what, f); }
     
     
     /**
      * Test entry point: for each shot in a fixed list, here only 9290, saves the page into a
      * local test directory rather than getDirectory.
      */
     public static void main(String[] args) throws IOException, InterruptedException 
     {
          XEBuilder eb = new XEBuilder(); 
          
          // computeHtml and getHtmlStructure are both called for the same shot and handed to save
          // together with the prefix.
          for(int shot : new int[]{9290})
              save("/home/devuser/framework_tests/acc2rec_emittances",  eb.getPrefix(), shot, eb.computeHtml(shot), eb.getHtmlStructure(shot) );

          
          // Ends the JVM once saving returns, even if other non-daemon threads are still alive.
          System.exit(0);
      }

    
}
