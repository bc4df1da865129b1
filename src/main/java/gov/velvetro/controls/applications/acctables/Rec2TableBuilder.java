/*
 * Builds an HTML report, as a tree of tag functors, that lists accumulator-to-Recycler antiproton
 * transfer readings for each transfer set and derives efficiencies and losses from them.
 * createTableStructure nests head, title, a main table, a summary table and a timestamp paragraph,
 * and every data cell is a functor over SDA data for a single case. The main table shows per-set
 * vectors with a green sum or an average beside them. The summary table compares first-set and
 * last-set readings. RecEff supplies the per-set loss between consecutive Recycler transfers, and
 * instances come only from the static factories or main, since both constructors are private.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.util.LinkedList;

public class Rec2TableBuilder extends RecTableBuilder
{
  /**
   * Passes the store given as a string straight to the superclass; the int overload below differs
   * only in the store's type.
   */
  private Rec2TableBuilder(String storeType, String storestr, String dir)
  {
    super(storeType, storestr, dir);
  }  
  private Rec2TableBuilder(String storeType, int store, String dir)
  {
    super(storeType, store, dir);
  }  
  
  /**
   * Supplies "acc2rec" as the base name to the inherited getFName.
   */
  public String getFName() { return getFName("acc2rec");  }
    
  /**
   * Labels alternate with the tokens _pbar_shot_str and _rec_shot_str. The page title repeats the
   * same tokens, so renaming one means renaming it in both places.
   */
  HtmlTagFunctor headerLine() 
  { return htmlTag("p",  
                   new Object[] { "&nbsp;Pbar Transfer Shot:", "_pbar_shot_str", 
                   "&nbsp;Recycler Shot:", "_rec_shot_str" });
  }
  
  HtmlTagFunctor createTableStructure()
  {
    // Every sdaData call in both tables uses this case together with "_shot_type_" and
    // "_rec_shot_", so all figures on the page come from the "RecyclerShot" case.
    final Functor aCase = SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR");
    // Each main-table row must keep the header's column order: description, per-set values,
    // Sum/Average, units. The green cells hold FUtils.add sums and the plain ones hold
    // FUtils.average results. The per-set cell and its average are built from two separate but
    // identical functor trees, so a change to one formula has to be copied into the other.
    return htmlTag("html", new Object[]
    {
      htmlTag("head", new Object[]
      {
        htmlTag("title", new Object[] { "Accumulator to Recycler Transfer Table 2 for RecShot ", "_rec_shot_str",
                                        " and PbarTransferShot ", "_pbar_shot_str"} ), 
        "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://www-bd.example/controls/public/jstyle.css\"/>"
	    }),
      htmlTag("body", new String[] { "style", "color:navy;font-size:16;font-weight:bold"},
      new Object[]
      {
        htmlTag("div", 
        new Object[]
        {
          htmlTag("h2", "Accumulator to Recycler Transfer Table 2  - Units E10"),
          headerLine(),      
          htmlTag("table", new String[] { "border", "1", "cellpadding", "4" }, new Object[] {            
    
            htmlTag("tr", new Object[] 
            {
              htmlTag("th", "Description"),
              eHtmlTag("th", new String[] { "style", "font-size: 10pt;"}, 
                 x(new Object[] { "" }, SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1")), 2),
              eHtmlTag("th", "<span style='color:green'>Sum</span> / Average"),
              eHtmlTag("th", "Units")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "A:IBEAMB sampled on $91 (A:IBEAM1)"),
              eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1")),
              htmlTag("td", "&nbsp;"), 
              htmlTag("td", "E10")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "A:IBEAMB sampled on $94 (A:IBEAM2)"),
              eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2")),
              htmlTag("td", "&nbsp;"), 
              htmlTag("td", "E10")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "MI DCCT SMALL BEAM (I:BEAMS)"),
              eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAMS")),
              htmlTag("td", new String[] { "style", "color:green" }, 
                FUtils.add(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAMS"))),
              htmlTag("td", "E10")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "I:BEAM6"),            
              eHtmlTag("td", multVec(100.0, SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAM6"))),
              htmlTag("td", "&nbsp;"), 
              htmlTag("td", "E10"),
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "R:BEAME0[0] pre xfer"),
              eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", zero)),
              htmlTag("td", "&nbsp;"), 
              htmlTag("td", "E10")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "R:BEAME0[1] post xfer"),
              eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", one)),
              htmlTag("td", "&nbsp;"), 
              htmlTag("td", "E10")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Accumulator to MI Transfer Efficiency at Injection"),
              eHtmlTag("td", multVec(100.0, 
                                     vecDiv(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAMS"),
                                        vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1"),
                                               SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2"))))),
              htmlTag("td", FUtils.average(multVec(100.0, 
                                     vecDiv(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAMS"),
                                        vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1"),
                                               SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2")))))),
              htmlTag("td", "%")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Accumulator to MI Transfer Efficiency at Extraction"),
              eHtmlTag("td", multVec(10000.0, 
                                     vecDiv(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAM6"),
                                       vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1"),
                                              SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2"))))),             
              htmlTag("td", FUtils.average(multVec(10000.0, 
                                     vecDiv(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAM6"),
                                       vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1"),
                                              SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2")))))),             
              htmlTag("td", "%")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "MI to RR Transfer Efficiency"),
              eHtmlTag("td", multVec(100.0, 
                                     vecDiv(vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", one),
                                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", zero)),
                                     SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAMS")))),
              htmlTag("td", FUtils.average(multVec(100.0, 
                                     vecDiv(vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", one),
                                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", zero)),
                                     SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAMS"))))),
              htmlTag("td", "%")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Accumulator to Recycler transfer eff"),
              eHtmlTag("td", multVec(100.0, 
                                     vecDiv(vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", one),
                                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", zero)),
                                  vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1"),
                                         SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2"))))),
              htmlTag("td", FUtils.average(multVec(100.0, 
                                     vecDiv(vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", one),
                                                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", zero)),
                                    vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1"),
                                           SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2")))))),
              htmlTag("td", "%")
            }),
            
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Pbars unstacked (transfer)"),
              eHtmlTag("td", 
                       vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1"),
                              SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2"))),
              htmlTag("td", new String[] { "style", "color:green" }, 
                FUtils.add(vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM1"),
                                  SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "A:IBEAM2")))),
              htmlTag("td", "E10")
            }),
            
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Fractional xfer lost in MI"),              
              eHtmlTag("td", vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAMS"),
                                    multVec(100.0, SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAM6")))),
              htmlTag("td", new String[] { "style", "color:green" }, 
                FUtils.add(vecSub(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAMS"),
                                  multVec(100.0, SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "I:BEAM6"))))),
              htmlTag("td", "E10")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Fraction xfer lost between xfers in RR"),
              htmlTag("td", "&nbsp;"), 
              eHtmlTag("td", recEff( 
                 SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", zero),
                 SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, allSets, "R:BEAME0", one))), 
              htmlTag("td", "&nbsp;"), htmlTag("td", "&nbsp;")
            })
            
          }), // Table
          
  
          htmlTag("br"),
          htmlTag("table", new String[] { "border", "1", "cellpadding", "4" }, new Object[]
          {
            htmlTag("caption", "Summary"),
            htmlTag("tr", new Object[] 
            {
              htmlTag("th", "Description"),
              htmlTag("th", "Value"),
              htmlTag("th", "Units"),
              htmlTag("th", "Comments")
            }),
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Pbars unstacked (beg-end) "),              
              htmlTag("td", FUtils.sub(    
                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, one, "A:IBEAM1"),
                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, lastSet, "A:IBEAM2"))),
              htmlTag("td", "E10 "),
              htmlTag("td", "A:IBEAM1 @ First Set - A:IBEAM2 @ Last Set")
            }),
      
            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Pbars received by RR (beg-end)"),              
              htmlTag("td", FUtils.sub(
                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, lastSet, "R:BEAME0", one),
                SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, one, "R:BEAME0", zero))),
              htmlTag("td", "E10 "),
              htmlTag("td", "R:BEAME0[1] @ Last Set - R:BEAME0[0] @ First Set")
            }),

            htmlTag("tr", new Object[] 
            {
              htmlTag("td", new String[] { "align", "left" }, "Total transfer efficency (beg-end)"),
              htmlTag("td", FUtils.mult(100.0,
                 FUtils.div(FUtils.sub(
                      SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, lastSet, "R:BEAME0", one),
                      SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, one, "R:BEAME0", zero)),
                      FUtils.sub(
                        SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, one, "A:IBEAM1"),
                        SDAFUtils.sdaData("_shot_type_", "_rec_shot_", aCase, lastSet, "A:IBEAM2"))))),
              htmlTag("td", "% "),
              htmlTag("td", "Pbars received by RR / Pbars unstacked")
            })  
          }),
          htmlTag("p", new Object[] {  "Generated on ", curDateFunctor()})
        })
      })
    });
  }
  
  /**
   * Functor giving, for each set i except the last, the share of set i's Recycler gain that is
   * gone by the time the next set starts.
   */
  private static class RecEff extends AbstractFunctor
  {
    /**
     * Argument order matters, because evaluate reads argument 0 as the pre-transfer vector and
     * argument 1 as the post-transfer vector.
     */
    RecEff(Functor f1, Functor f2)
    {
      super("RecEff", new LinkedList());
      addArgument(f1);
      addArgument(f2);
    }
    public Object evaluate()
    {
      Object o1 =  FUtils.evaluateArgument(getArgument(0));
      Object o2 =  FUtils.evaluateArgument(getArgument(1));
      
      // Both evaluated arguments are turned into double arrays by TableBuilder.getArr before any
      // arithmetic.
      double[] d1 = TableBuilder.getArr(o1);
      double[] d2 = TableBuilder.getArr(o2);
      
      // The two vectors must have the same length, because index i in each must refer to the same
      // set.
      if(d1.length != d2.length)
        throw new RuntimeException("different length of args: "+d1.length+", "+d2.length);
      
      // The result is one shorter than the inputs. One set gives an empty array, and zero sets
      // makes the length −1, so array creation throws NegativeArraySizeException.
      double[] res = new double[d1.length-1];
      // Decay from the post value of set i to the pre value of set i+1, over the gain in set i.
      // With pre = {10, 19.5} and post = {20, 30}, res[0] = (20 − 19.5) / (20 − 10) = 0.05. A set
      // with no gain divides by zero and gives NaN or infinity under double arithmetic.
      for(int i=0; i<res.length; i++) res[i] = (d2[i]-d1[i+1])/(d2[i]-d1[i]);
      
      return res;
    }
  }
  /**
   * Wraps the RecEff construction so table code can nest it like other functor helpers, with pre
   * first and post second.
   */
  public static Functor recEff(Functor f1, Functor f2) {  return new RecEff(f1, f2); }
  
  /**
   * The constructors are private, so these factories are the only way to get an instance from
   * outside the class.
   */
  static public Rec2TableBuilder startBuildingTable(String storeType, String store, String dir)
  { return new Rec2TableBuilder(storeType, store, dir); }
  static public Rec2TableBuilder startBuildingTable(String storeType, int store, String dir)
  { return new Rec2TableBuilder(storeType, store, dir); }
  
   /**
    * Builds a table for one fixed store and output directory, runs it, then exits the JVM.
    */
   public static void main(String[] argv)
   {
     Rec2TableBuilder  builder = 
       new Rec2TableBuilder("RecyclerShot", 1477, "/home/builder/acc2rec_2");

     builder.run();
     // Exits with status 0 once run returns, which also ends any threads still running.
     System.exit(0);
  }

}
