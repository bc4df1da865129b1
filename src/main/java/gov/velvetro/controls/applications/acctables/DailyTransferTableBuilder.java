/*
 * Builds an HTML table, an AIDA tuple file and a PNG plot of running totals of two per-transfer
 * beam readings: the A:IBEAM1 minus A:IBEAM2 difference and I:BEAMS. The constructor turns a
 * period keyword plus a time (or a shot number) into a time window and a base file name, then
 * loads the interval tree for that window into interval. run calls collectData, which fills
 * transfersData with cumulative values keyed by time; it then prepares the files, and output
 * writes the rows, fills the tuple and hands it to plot. The steps share interval, baseFileName,
 * transfersData and the AIDA fields, so they must run in this order, and every file lands under
 * the static outputDir.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.controls.tools.functors.TimedNumber;
import gov.velvetro.sda.db.fnal.SdaLightManager;
import gov.velvetro.sda.osda.SdaTimeInterval;

import hep.aida.IAnalysisFactory;
import hep.aida.ICloud2D;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IHistogramFactory;
import hep.aida.IPlotter;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;
import hep.aida.ref.plotter.Plotter;

import java.io.File;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class DailyTransferTableBuilder extends TableBuilder
{
   /**
    * Used only by main to parse a full date and time.
    */
   private static SimpleDateFormat sdfParseWhole = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
   /**
    * Formats the window's start and stop dates in the HTML title and heading.
    */
   private static SimpleDateFormat sdfParser = new SimpleDateFormat("MM/dd/yyyy");

   /**
    * Date patterns used only to build baseFileName.
    */
   private static SimpleDateFormat sdf_  = new SimpleDateFormat("MM_dd_yyyy");
   private static SimpleDateFormat sdf__  = new SimpleDateFormat("MM_dd_yyyy__HH_mm_ss");

   /**
    * Formats the time column of the HTML table.
    */
   private static SimpleDateFormat sdf       = new SimpleDateFormat("MMM-dd HH:mm");
   /**
    * The three formats below build plot titles for week, month and day windows.
    */
   private static SimpleDateFormat sdfWeekComment = new SimpleDateFormat("MMM-dd");
   private static SimpleDateFormat sdfMonthComment = new SimpleDateFormat("MMM yyyy");
   private static SimpleDateFormat sdfDayComment = new SimpleDateFormat("dd MMM yyyy");
   /**
    * Pads the one-based month to two digits in monthly file names.
    */
   private static DecimalFormat df02 = new DecimalFormat("00");
   /**
    * Shows the totals with three decimals in cloud titles and plot legends.
    */
   DecimalFormat df = new DecimalFormat("#######.000");
   DecimalFormat df1 = new DecimalFormat("#######");
      
   static Functor unstackCase = SDAFUtils.sdaCase("PbarTransferShot", "Unstack Pbars for RR");
   static Functor transCase = SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR");
   static final int unstackCaseNumber = 6;
   /**
    * collectData keeps only leaves whose getCase() equals this value.
    */
   static final int transCaseNumber = 7;
   
   /**
    * The Acc->MI value of one transfer is the IBEAM1 minus IBEAM2 difference under the unstack
    * case; _pbar_shot_ and _set_ stay as variables that collectData fills per leaf.
    */
   Functor acc2miTemplate = FUtils.sub(  
            SDAFUtils.sdaData("PbarTransferShot", "_pbar_shot_", unstackCase, "_set_", "A:IBEAM1"),
            SDAFUtils.sdaData("PbarTransferShot", "_pbar_shot_", unstackCase, "_set_", "A:IBEAM2"));       
   Functor mi2rrTemplate =  SDAFUtils.sdaData("PbarTransferShot", "_pbar_shot_", transCase, "_set_", "I:BEAMS");  
   
   SdaTimeInterval interval = null;
   SdaTimeInterval colliderInterval = null;
   /**
    * Shared stem of the .html, .aida and .png names and the source of the plot title.
    */
   String baseFileName = "";
   
   /**
    * The shot number travels as the long time argument and is cast back to int in the by-shot
    * branch.
    */
   public DailyTransferTableBuilder(int shot)
   {
      this("by-shot", shot);
   }
   
   public DailyTransferTableBuilder(String what, Date d)
   {        
      this(what, d.getTime());
   }
   /**
    * Array positions match the switch cases in the main constructor, so the order must not change.
    */
   private static String[] whats = {"last 24 houres", "daily", "weekly", "by-shot", "custom", "monthly"};
   public DailyTransferTableBuilder(String what)
   {      
      this(what, System.currentTimeMillis());
   }
   
   /**
    * Passing t twice means monthly reads its month from t and custom gets a zero-length window.
    */
   public DailyTransferTableBuilder(String what, long t)
   {
      this(what, t, t);
   }  
   
   /**
    * what must be non-null because it is lowercased. An unknown keyword falls back to index 2,
    * weekly. For by-shot, t is a shot number, and if no window is found both ends stay -1.
    */
   public DailyTransferTableBuilder(String what, long t, long tf)
   {
      SdaLightManager man = new SdaLightManager();
      long t1=-1;
      long t2=-1;
      what = what.toLowerCase();
      int idx = 2;
      for(int i=0; i<whats.length; i++)
      {
         if(whats[i].equals(what))
         {
            idx = i;
            break;
         }
      }
      
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(t);
      switch(idx)
      {
      case 0:  // "last 24 houres",
         t2 = t;
         // 24*3600*1000 = 86,400,000 fits in an int, so the int product does not overflow.
         t1 = t2 - 24*3600*1000;
         // The start is named with its time of day and the end only with its date.
         baseFileName = "24houres_" + sdf__.format(new Date(t1)) +"_"+ sdf_.format(new Date(t2));
         break;
      case 1: // "daily"
         // The window is the whole calendar day before t: a t one second after midnight of day D
         // gives t1 = midnight of D-1 and t2 = midnight of D, named after D-1.
         c.add(Calendar.DAY_OF_YEAR, -1);
         c.set(c.HOUR_OF_DAY, 0);
         c.set(c.MINUTE, 0);
         c.set(c.SECOND, 0);
         c.set(c.MILLISECOND, 0);
         t1 = c.getTimeInMillis();
         t2 = t1 + 24*3600*1000;
         baseFileName = "day_" + sdf_.format(new Date(t1));
         break;
      case 2:  //"weekly",
         c.set(c.HOUR_OF_DAY, 0);
         c.set(c.MINUTE, 0);
         c.set(c.SECOND, 0);
         c.set(c.MILLISECOND, 0);
         // Week number and week-based year are read after the time is cleared, so the Sunday found
         // below is at midnight.
         int week = c.get(c.WEEK_OF_YEAR);
         int year = c.getWeekYear();
         // The window starts on the Sunday of t's week, in the year that week belongs to.
         c.setWeekDate(year, week, Calendar.SUNDAY);
         t1 = c.getTimeInMillis();
         // The window spans exactly one week from that Sunday.
         c.add(c.WEEK_OF_YEAR, 1);
         t2 = c.getTimeInMillis();
         baseFileName = "week_" + week +"_" + year;
         break;
      case 3: // "by-shot",
         baseFileName = "collider_shot_"+(int)t;
         int theShot = (int)t;
         try{
            // Looks at the 25 shots up to and including theShot; the filter array is passed as is.
            SdaTimeInterval collInt = man.getSdaTimeIntervalFilteredFromTo("ColliderShot", theShot-25, theShot, new int[]{-1,-1,6,1});
            List<SdaTimeInterval> l = collInt.getLeafs();
            if( l.size() > 0)
            {
               t2 = -1;
               t1 = -1;
               for(int i=l.size()-1; i>=0; i--) // starting at the most recent interval
               {
                  SdaTimeInterval transfer = l.get(i);
                  if(transfer.isValid())
                  {
                     // Each valid leaf of theShot overwrites t2, so t2 ends as the start of the
                     // earliest such leaf seen before the loop stops.
                     if(transfer.getShot() == theShot)
                     {
                        // known time t2, it comes from the collider shot
                        t2 = transfer.getStart(); // the stop is yet unknown
                     }
                     else
                     {
                        // The first valid leaf of another shot, counting from the end, gives t1,
                        // and the loop stops there.
                        if(t1 == -1)
                        {
                           // first one (the last is the latest in the list)
                           t1 = transfer.getStart();
                           break;
                        }
                     }                  
                  }
               }
            }
         }
         catch(Exception exc)
         {
            // On failure t1 and t2 stay -1, and that window is still passed to the query below.
            exc.printStackTrace();
         }
         break;
      case 4: //"custom",
         // Orders the bounds: t=500 and tf=200 give t1=200 and t2=500.
         if(t > tf)
         {
            long ttt = t;
            t = tf;
            tf = ttt;
         }
         baseFileName = "custom_" + sdf__.format(new Date(t)) + "___" + sdf__.format(new Date(tf));
         t2 =  tf;
         t1 = t;
         break;
      case 5: //"monthly",
         // Monthly reads the month from tf, which equals t for every constructor except the
         // three-argument one.
         c.setTimeInMillis(tf);
         c.set(c.HOUR_OF_DAY, 0);
         c.set(c.MINUTE, 0);
         c.set(c.SECOND, 0);
         c.set(c.MILLISECOND, 0);
         // Calendar.MONTH is zero-based, so 1 is added; March gives "03".
         baseFileName = "month_"+df02.format(c.get(Calendar.MONTH) + 1)+"_"+c.get(Calendar.YEAR);
         c.set(c.DAY_OF_MONTH, 1);
         t1 = c.getTimeInMillis();
         c.add(c.MONTH, 1);
         // A month still in progress ends at the current time.
         t2 = Math.min(c.getTimeInMillis(), System.currentTimeMillis());
         break;
      }
      // Applies to every branch, so no window ends in the future.
      if(t2 > System.currentTimeMillis()) t2 = System.currentTimeMillis();
      try{
         // If this query fails, interval stays null and collectData will throw inside run, where
         // the exception is caught.
         interval =  man.getSdaTimeInterval(t1, t2, new int[]{3});         
      }
      catch(Exception exc)
      {
         exc.printStackTrace();         
      }
   }     
   
   private SortedMap<Double, Double> acc2miData = new TreeMap<Double, Double>();
   private SortedMap<Double, Double> mi2rrData = new TreeMap<Double, Double>();
   /**
    * Key is the transfer time in whole or half seconds; the value is {Acc->MI, MI->RR}, turned
    * into running totals at the end of collectData.
    */
   private SortedMap<Double, double[]> transfersData = new TreeMap<Double, double[]>();
   /**
    * Turns each matching leaf into a functor pair, evaluates the pairs after one consolidation
    * pass, and stores cumulative per-transfer values in transfersData.
    */
   private void collectData()
   {
      transfersData.clear();
      List<SdaTimeInterval> allSets = interval.getLeafs();
      List transfersFList = new ArrayList();
      // Argument order fixes the array indices below: 0 is Acc->MI and 1 is MI->RR.
      Functor transferTemplate = new FUtils.Placeholder("a transfer", new Object[]{acc2miTemplate, mi2rrTemplate});
      for(SdaTimeInterval set: allSets)
      {
         if(!set.isValid()) continue;
         if(set.getCase() != transCaseNumber) continue;
         pln(set.getShot()+" "+set.getSet());         
         // Substitutes the leaf's shot, then its set, into a fresh copy of the two-value template.
         Functor candidate = FUtils.substituteVariable("_set_", new Integer(set.getSet()), 
                                    FUtils.substituteVariable("_pbar_shot_", new Integer(set.getShot()), transferTemplate));
           transfersFList.add(candidate);
      }
      Functor all =  new FUtils.Placeholder("whole", transfersFList);   
      pln("before consolidation ");
      long ts = System.currentTimeMillis();
      // Called once on a placeholder holding every candidate, before any of them is evaluated.
      SDAFUtils.consolidate(all);
      pln("consolidation took "+(System.currentTimeMillis() - ts));
      {
         for(Object d:transfersFList)
         {
            // Two slots, one per template argument.
            double[] trData = new double[2];  
            double tstamp = Double.NaN;
            Functor placeholder = (Functor)d;                 
               for(int i=0; i<placeholder.nArguments(); i++)
               {
                  Object data = placeholder.getArgument(i);
                  if(data instanceof Functor) 
                  {
                     data = ((Functor)data).evaluate(); 
                  }
                  // A missing reading or a NaN reading stores 0 and adds nothing to the timestamp.
                  if(data instanceof TimedNumber && !Double.isNaN(((TimedNumber)data).doubleValue()))
                  {
                     // The first valid time is used as is; a second one is averaged in. Times of
                     // 1000 s and 1003 s give 1001.5.
                     if(Double.isNaN(tstamp))
                        tstamp = roughly(((TimedNumber)data).time());
                     else
                        tstamp = (tstamp + roughly(((TimedNumber)data).time()))*.5;
                     trData[i] = ((TimedNumber)data).doubleValue();
                  } 
                  else
                  {
                     trData[i] = 0.;
                  }
               }            
               // A transfer with no valid reading is dropped, and one whose timestamp equals an
               // earlier key replaces that entry.
               if(!Double.isNaN(tstamp))  
               {                                                        
                  transfersData.put(tstamp, trData);
               }
               else pln("tstamp is NaN");
         }       
         // turn per-transfer values into running totals
         double[] prev = new double[]{0.,0.};
         // Walks the map in ascending time and adds the previous row to each row in place:
         // {5,4},{3,2} become {5,4},{8,6}.
         for(double[] data: transfersData.values())
         {
            for(int i=0; i <data.length; i++)
            {
               data[i] += prev[i];
            }
            // prev points at the row just updated, which already holds the sum so far.
            prev = data;
         }
         transfersFList.clear();
         transfersFList = null;
      }
   }
   /**
    * Long division drops the milliseconds before widening: 1234567 ms gives 1234.0.
    */
   private double roughly(long ts)
   {
      return ts/1000;
   }
   

  /**
   * These stay null until createAida succeeds; output and plot test tree for null before touching
   * the AIDA output.
   */
  private ITuple tuple = null;
   private ITree tree = null;
   private IAnalysisFactory af=null;
   private ITupleFactory tf = null;
   
   private void createAida(File dir)throws Exception{
       af = IAnalysisFactory.create();
       // The tree is stored as XML next to the HTML page, opened writable and created new.
       tree = af.createTreeFactory().create(dir.getAbsolutePath()+File.separator+baseFileName+".aida", "xml", false, true); 
       tf = af.createTupleFactory(tree);
        // Column order matches the fill indices 0, 1 and 2 in output.
        tuple = tf.create("Integrated_Intensities", "Integrated Acc=>MI and MI=>RR Tables", "double seconds, acc2mi, mi2rr", ""); 
   }
   /**
    * Reads interval's dates, so interval must be non-null. The AIDA link and image use relative
    * names, so they resolve only because all three files share one directory.
    */
   private void writeHtmlHeaders(PrintStream ps, boolean hasTuple) throws Exception
   {        
       ps.printf("<html><head><title>Integrated Transfer Intensities for %s to %s</title></head><body>",
               sdfParser.format(interval.getStartDate()), sdfParser.format(interval.getStopDate()));        
       ps.printf("<p><h2>Integrated Transfer Intensities for %s to %s</h2></p>", sdfParser.format(interval.getStartDate()), sdfParser.format(interval.getStopDate()));
       if(hasTuple)
           ps.printf("<p><a href='%s.aida'>AIDA file</a></p><p><img src='%s.png'/></p>", baseFileName, baseFileName); 
       ps.print("<p><small>Generated on "+new Date()+"</small></p>\n");
       // Four header columns, matching each row that output writes.
       ps.print("<table><tr><th>&nbsp;Time&nbsp;</th><th>&nbsp;Time (hours)&nbsp;</th><th>&nbsp;Acc->MI&nbsp;</th><th>&nbsp;MI->RR&nbsp;</th></tr>");
   } 
   
   /**
    * Creates outputDir if needed and moves an existing page of the same name to a .html~ backup
    * before returning the .html path.
    */
   private File ensureOutputFile() throws Exception
   {        
       File dir = new File(outputDir);
       if(!dir.exists())
       {
           dir.mkdirs();   
       }        
       File f = new File(dir, baseFileName+".html");
       if(f.exists())
           {
           f.renameTo(new File(dir, baseFileName+".html~"));
           f = new File(dir, baseFileName+".html");        
       }
       return f;
   }
   /**
    * Writes one table row per transfer and fills the tuple with the same cumulative values, then
    * commits the tree and plots it. Rows alternate style through chet.
    */
   private void output(File dir, PrintStream ps, ITuple tup, SortedMap<Double, double[]> transfersData) throws Exception
   {
      boolean chet=true;      
      long t1=interval.getStart();
      long t2 =interval.getStop();
      long curtime = t1;
      
      double sumAcc2Mi=0, sumMi2Rr=0;
      double prevAcc2Mi=0, prevMi2Rr=0;
                 
      if(chet)
         ps.print("<tr><td>");
      else
         ps.print("<tr style='background:#CCC'><td>");
      chet = !chet;
      // The first row marks the window start with 0 hours and zero totals.
      double hours = (curtime-t1)/3600.e3;
      double sec = (curtime-t1)/1.e3;
      ps.printf("%s</td><td>%8.3f</td><td>%8.3f</td><td>%8.3f</td></tr>",  sdf.format(new Date(curtime)), hours, 0., 0.);
      pln("headers written");
      for(Map.Entry<Double, double[]>me: transfersData.entrySet())
      {
         // Keys are seconds; longValue drops a .5 before converting to milliseconds.
         long ts = me.getKey().longValue() * 1000;
         double vals[] = me.getValue();
         // On the first entry curtime jumps to its time, so the check below skips only entries
         // before the window start.
         if(curtime==t1) curtime = ts; // first entry
         
         if(ts < curtime || ts < t1) continue;
         // Hours since window start: ts = t1 + 5,400,000 ms gives 1.500.
         hours = (ts-t1)/3600.e3;
         if(chet)
            ps.print("<tr>");
         else
            ps.print("<tr style='background:#FFFFFF'>");
         chet = !chet;
         ps.printf("<td>%s</td><td>%8.3f</td><td>%8.3f</td><td>%8.3f</td></tr>", sdf.format(new Date(ts)), hours, vals[0], vals[1] );                 
         if(tup != null) 
         {                
            tup.fill(0, me.getKey().doubleValue());
            // After the loop these hold the last cumulative values, which are the window totals
            // shown in the legends.
            tup.fill(1, sumAcc2Mi=vals[0]);
            tup.fill(2, sumMi2Rr=vals[1]);
            tup.addRow();
         }
         curtime = ts;
      }
      pln("data file almoust written, AIDA file almoust filled");
      ps.print("</table></body></html>");
      // Committing here stores the tuple before plot projects it.
      if(tree != null)
             tree.commit();

      // now tup is filled with data and can be plotted
      
      
      if(tree != null) plot(tup, sumAcc2Mi, sumMi2Rr, dir);

   }
   /**
    * Projects the tuple into two time-versus-total clouds, copies them into data point sets, plots
    * both in one region and writes the PNG, then commits and closes the tree.
    */
   private void plot(ITuple tup, double sumAcc2Mi, double sumMi2Rr, File dir) throws Exception
   {
	   // Underscores become spaces so the "week ", "month " and "day " prefixes can be tested
	   // below.
	   String title = baseFileName.replace('_', ' ');      
       long t1=interval.getStart();
       long t2 =interval.getStop();
       if(tree != null)
       {      
           try
           {
               IHistogramFactory hf = af.createHistogramFactory(tree);
               IDataPointSetFactory dpsf = af.createDataPointSetFactory(tree);        
    
               ICloud2D cloud1 =null, cloud2 = null;
               {
                   cloud1 =  hf.createCloud2D("cdf", "Acc -> MI "+df.format(sumAcc2Mi));
                   tup.project(cloud1, tf.createEvaluator("seconds"), tf.createEvaluator("acc2mi"));
                   cloud2 = hf.createCloud2D("d0", "MI -> RR "+df.format(sumMi2Rr));
                   tup.project(cloud2, tf.createEvaluator("seconds"), tf.createEvaluator("mi2rr"));
               }
               // No plot or PNG is made unless both series have entries; the HTML still links the
               // image.
               if(cloud2.entries() != 0 && cloud1.entries() != 0)
                {
                IPlotter plotter = af.createPlotterFactory().create("Intensities, 1E9");
                plotter.createRegion();
                IPlotterStyle regionStyle = plotter.region(0).style();
                regionStyle.setParameter("showStatisticsBox","false");
    
                // Week titles get a date range added; month and day titles are replaced by the
                // window's midpoint, computed as t1/2 + t2/2.
                if(title.startsWith("week "))
                	title += " ("+sdfWeekComment.format(new Date(t1))+"  "+sdfWeekComment.format(new Date(t2))+")";
                else if(title.startsWith("month "))
                	title = sdfMonthComment.format(new Date(t1/2 + t2/2));
                else if(title.startsWith("day "))
                    title = "day, "+ sdfDayComment.format(new Date(t1/2 + t2/2));
                plotter.region(0).setTitle(title);
                regionStyle.yAxisStyle().setLabel("intensity");
                regionStyle.xAxisStyle().setLabel("date / time");        
                regionStyle.xAxisStyle().setParameter("type", "date");
                setStyle(regionStyle);
                
                // Each cloud is copied point by point into a two-dimensional set so it can be
                // drawn with its own style.
                IDataPointSet dps1 = dpsf.create("acc2mi_dps", "Acc -> MI "+df.format(sumAcc2Mi), 2);
                for (int i = 0; i <  cloud1.entries(); i++) {
                   dps1.addPoint();
                   dps1.point(i).coordinate(0).setValue(cloud1.valueX(i));
                   dps1.point(i).coordinate(1).setValue(cloud1.valueY(i));
                } 
                
                IDataPointSet dps2 = dpsf.create("mi2rr_dps", "MI -> RR "+df.format(sumMi2Rr), 2);
                for(int i=0; i< cloud2.entries(); i++)
                {
                    dps2.addPoint();
                    dps2.point(i).coordinate(0).setValue(cloud2.valueX(i));
                    dps2.point(i).coordinate(1).setValue(cloud2.valueY(i));
                
                }
                
                IPlotterStyle style1 = af.createPlotterFactory().createPlotterStyle();
                setupPlotterStyle(style1, "Red");
                IPlotterStyle style2 = af.createPlotterFactory().createPlotterStyle();
                setupPlotterStyle(style2, "Blue");
                
                plotter.region(0).plot(dps1, style1);
                plotter.region(0).plot(dps2, style2);
                // When the process user name starts with "nobody", user.home and java.io.tmpdir
                // are overridden before the image is written.
                if(System.getProperty("user.name").startsWith("nobody"))
                {
                	System.setProperty("user.home", "/export/users/html_write/Transfers");
                	System.setProperty("java.io.tmpdir", "/tmp");
                }
                Properties p = new Properties();
                p.setProperty("plotWidth", "800");
                p.setProperty("plotHeight", "600");
                // A write failure prints the target path and stack trace; the method goes on.
                try{
                	((Plotter)plotter).writeToFile(dir.getAbsolutePath()+File.separator+baseFileName+".png", "PNG");
                }
                catch(Exception exp)
                {
                	pln(dir.getAbsolutePath()+File.separator+baseFileName+".png");
                	exp.printStackTrace();
                }
                }
            }
            catch(Exception exc)
            {
                exc.printStackTrace();               
            }
        }
        // Runs even if plotting failed, so the tree is always committed and closed here.
        if(tree != null)
        {
            tree.commit();
            tree.close();
        }
    }

    /**
     * Returns the value at key, or else the value at the next larger key if it lies less than 240
     * away, or else 0. Keys {100, 500}: key 300 gives the value at 500, and key 600 gives 0.
     */
    private double closests(SortedMap<Double, Double> map, Double key)
    {
        if(!map.containsKey(key))
        {
            SortedMap<Double, Double> map1 = map.tailMap(key);
            if(map1.size()==0) return 0;
            Double k1 = map1.firstKey();
            if(k1-key < 4*60)
            {
                return map.get(k1).doubleValue();
            }
            else
            {
                return 0;
            }    
        }
        else
        {
            return map.get(key).doubleValue();
        }        
    }
    /**
     * Runs the whole pipeline on the calling thread. Any exception is printed and ends the run,
     * and isRunning is still reset.
     */
    public void run()
    {
        isRunning = true;        
        try
        {
            setProgress("collecting Data");
            collectData();            
            setProgress("create Aida file and HTML table");
            File f = ensureOutputFile();
            File dir = f.getParentFile();
            // The page is written to the path from ensureOutputFile; createAida then puts the
            // .aida file in the same directory.
            PrintStream ps = new PrintStream(f);
            createAida(dir);            
            
            writeHtmlHeaders(ps, tuple != null); // AIDA link and plot image included if tuple != null
            setProgress("Plotting");
            output(dir, ps, tuple, transfersData);
            // The map is set to null here, so a second run on the same instance throws in
            // collectData and only prints the error.
            transfersData.clear();
            transfersData = null;
            // plot has already committed and closed the tree; this commits and closes it again,
            // then clears the fields.
            if(tree != null) 
                {
                tree.commit();
                tree.close();
                tuple = null;
                tree = null;
            }
            setProgress("Completed");
        }   
        catch(Exception error)
        {
            error.printStackTrace();            
        }
        isRunning = false;
    }
    private boolean isRunning = false;
    /**
     * Also returns true before run has started.
     */
    public boolean isDone()
    {
        return !isRunning;
    }
    private String title = null;
    
    /**
     * Shared fonts, colours and marker settings for the plot region; plot calls it after setting
     * the axis labels.
     */
    static void setStyle(IPlotterStyle regionStyle)
    {
        regionStyle.titleStyle().textStyle().setFontSize(16);
        regionStyle.titleStyle().textStyle().setColor("orange");
        regionStyle.xAxisStyle().labelStyle().setFontSize(12);
        regionStyle.xAxisStyle().labelStyle().setItalic(true);
        regionStyle.xAxisStyle().labelStyle().setColor("black");
        regionStyle.xAxisStyle().tickLabelStyle().setFontSize(10);
        regionStyle.xAxisStyle().tickLabelStyle().setBold(true);
        regionStyle.xAxisStyle().tickLabelStyle().setColor("blue");
        regionStyle.yAxisStyle().labelStyle().setFontSize(12);
        regionStyle.yAxisStyle().labelStyle().setItalic(true);
        regionStyle.yAxisStyle().labelStyle().setColor("brown");
        regionStyle.yAxisStyle().tickLabelStyle().setFontSize(10);
        regionStyle.yAxisStyle().tickLabelStyle().setBold(true);
        regionStyle.yAxisStyle().tickLabelStyle().setColor("green");
        regionStyle.dataStyle().markerStyle().setParameter("size", "2");
        regionStyle.dataStyle().markerStyle().setParameter("shape", "0");
        regionStyle.setParameter("legendFontSize", "8");        

    }
    /**
     * Static, so setOutputDir changes the directory for every instance.
     */
    private static String outputDir =  "/export/users/html_write/Transfers";
   
    public static void setOutputDir(String dir)
    {
        outputDir = dir;   
    }
    /**
     * Returns the shared directory; the argument is not read.
     */
    public static String getOutputDir(String dir)
    {
        return outputDir;
    }

    /**
     * Draws one series in the given colour with solid, one-pixel lines joining its points.
     */
    public void setupPlotterStyle(IPlotterStyle style, String color)
    {
        style.dataStyle().markerStyle().setParameter("color",color);
        style.dataStyle().setParameter("connectDataPoints", "true");
        style.dataStyle().lineStyle().setLineType("solid");
        style.dataStyle().lineStyle().setThickness(1);
        style.dataStyle().setParameter("lineBetweenPointsColor", color);
    }

    
	/**
	 * Builds the daily table for the day before the parsed time, runs it on the main thread, then
	 * exits the JVM.
	 */
	public static void main(String[] args) throws Exception
	{
        // test!
        setOutputDir("/home/someuser/Transfers");
        DailyTransferTableBuilder dttb = new DailyTransferTableBuilder("daily",
                 sdfParseWhole.parse("04/02/2007 00:00:01").getTime());
        dttb.run();
        System.exit(0);
	}

}
