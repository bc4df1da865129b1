/*
 * Builds one output table per store (shot) number. The constructor turns a store list, a numeric
 * range looked up in finstrom.shot_mapping, or a single store into a sorted set. run() then takes
 * each store in ascending order and resolves its matching pbar and recycler aliases. It
 * substitutes them into the template from createTableStructure(), consolidates SDA variables and
 * evaluates the result. The result and the template's HTML are written to files named by the
 * subclass's getFName(). run() consumes the store set and then sets done, so a builder makes only
 * one pass.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

public abstract class RecTableBuilder
 extends TableBuilder
{
  /**
   * run() works on the values that FUtils.substituteVariable returns and never reassigns this
   * field, which getHtmlStructure() later writes out.
   */
  TableBuilder.HtmlTagFunctor tableStructure;

  abstract String getFName();
  abstract TableBuilder.HtmlTagFunctor createTableStructure();
  abstract TableBuilder.HtmlTagFunctor headerLine();

  /**
   * The TreeSet keeps stores ascending and collapses duplicates.
   */
  SortedSet<Integer> stores = new TreeSet<Integer>();


  String directory = null;

  String storeType = null;
  /**
   * Without '-', storestr is a list of integers split on commas, spaces, semicolons or tabs, and
   * bad tokens are skipped. For example "12, 15;12 x" gives {12, 15}. With '-' it is an inclusive
   * range resolved through the database. The base store stays 0 until run() assigns it.
   */
  RecTableBuilder(String storeType,String storestr,String dir)
  {
    super(0);
    this.directory = dir;
    this.storeType = storeType;
    this.tableStructure = createTableStructure();

    if (storestr.indexOf('-')<0)
    {
      StringTokenizer st = new StringTokenizer(storestr,", ;\t");
      while (st.hasMoreTokens())
      {
        try
        {
          Integer shot = new Integer(st.nextToken());
          stores.add(shot);
        }
        catch(Exception exc)
        {}
      }
    }
    else
    {
      try
      {
        // For example "100-105" gives start 100 and finish 105. A malformed end or a query error
        // is swallowed and leaves stores empty or partly filled.
        int start = Integer.parseInt(storestr.substring(0,storestr.indexOf('-')).trim());
        int finish = Integer.parseInt(storestr.substring(storestr.indexOf('-')+1).trim());
        ResultSet rs;

        // Pbar transfer and recycler types select their own alias and require the other alias to
        // be set and no collider alias. Any other type selects collider aliases in the range with
        // no extra condition.
        if ("PbarTransferShot".equals(storeType))
          rs = DbServer.Constants.BDBS.executeQuery("SELECT pbar_file_alias FROM finstrom.shot_mapping WHERE recycler_file_alias>0 AND collider_file_alias=0 " +
                                   "AND pbar_file_alias >=" + new Integer(start).toString() +
                                   " AND pbar_file_alias <=" + new Integer(finish).toString());
         else if ("RecyclerShot".equals(storeType))
          rs = DbServer.Constants.BDBS.executeQuery("SELECT recycler_file_alias FROM finstrom.shot_mapping WHERE pbar_file_alias>0 AND collider_file_alias=0 " +
                                   "AND recycler_file_alias >=" + new Integer(start).toString() +
                                   " AND recycler_file_alias <=" + new Integer(finish).toString());
          else
            rs = DbServer.Constants.BDBS.executeQuery("SELECT collider_file_alias FROM finstrom.shot_mapping " +
                                   "WHERE collider_file_alias >=" + new Integer(start).toString() +
                                   " AND collider_file_alias <=" + new Integer(finish).toString());

        while (rs.next())
          stores.add(new Integer(rs.getInt(1)));
        rs.close();
      }
      catch(Exception exc)
      {}
    }
  }

  RecTableBuilder(String storeType,int store,String dir)
  {
    super(store);
    this.directory = dir;
    stores.add(new Integer(store));
    this.storeType = storeType;
    this.tableStructure = createTableStructure();
  }

  public String getHtmlStructure()
  {
    return tableStructure.toHtml();
  }

  public String getStructure()
  {
    return tableStructure.toString();
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getName().replaceAll("gov.velvetro.controls.applications.acctables.",""));
    sb.append(", suppose to build ");
    sb.append(" for store ").append(store).append("\n");
    sb.append("Expression structure is:\n").append(getStructure()).append("\n");
    sb.append("Now: ").append(progress).append("\n");
    sb.append("Output file suppose to be created in directory ").append(directory).append("\n");
    if (done == true)
      sb.append("results are \n").append(results);
    return sb.toString();
  }

  public Object getResults()
  {
    return results;
  }

  static final Integer allSets = new Integer(-1);
  Object results = null;
  boolean done  = false;

  public boolean isDone()
  {
    return done;
  }

  /**
   * Helper for subclass getFName(). It adds a trailing separator to directory, updating the field,
   * and creates the directory if it is missing. It returns directory + prefix_storeType_store:
   * prefix "tbl", storeType "RecyclerShot", store 42 and directory "out" give
   * "out/tbl_RecyclerShot_42" when '/' is the separator.
   */
  public String getFName(String prefix)
  {
    String sep = File.separator;
    if (directory.endsWith(sep) == false)
      directory = directory+sep;

    File f = new File(directory);
    if (f.exists() == false)
      f.mkdirs();
    String fileName = prefix+"_"+storeType+"_";
    fileName = fileName + store;
    fileName = directory + fileName;
    return fileName;
  }

  public void run()
  {
    long start = System.currentTimeMillis();
    if (done == false)
    {
      Iterator<Integer> shots = stores.iterator();
      while (shots.hasNext())
      {
        clearVariables();
        clearInstances();
        store = shots.next().intValue();
        // Removing through the iterator drains the set, so a second run() call builds nothing and
        // only resets progress.
        shots.remove();
        setProgress("0% just started "+store);

        Integer pShot = null,prShot = null;
        String pShotStr = null,prShotStr = null;
        Integer realPbarShot,realRecShot;
        // For recycler shots the store is the recycler alias, the pbar alias is looked up, and
        // pShot is -store. Otherwise store 5000 gives pShot 5000, realRecShot = pts2rec(5000) and
        // prShot -1005000. An unmapped alias becomes -1.
        if (storeType.equals("RecyclerShot"))
        {
          realPbarShot = rec2pts(store);
          pShotStr = realPbarShot.toString();
          pShot = new Integer(-store);
          prShotStr = (prShot = new Integer(store)).toString();
          realRecShot = prShot;
        }
        else
        {
          pShotStr = (pShot = new Integer(store)).toString();
          realRecShot = pts2rec(store);
          prShotStr = realRecShot.toString();
          prShot = new Integer(-store-1000000);
          realPbarShot = pShot;
        }

        Functor thisTableStructure = tableStructure;
        thisTableStructure = FUtils.substituteVariable("_shot_type_",storeType,thisTableStructure);
        thisTableStructure = FUtils.substituteVariable("_pbar_shot_str",pShotStr,thisTableStructure);
        thisTableStructure = FUtils.substituteVariable("_rec_shot_str",prShotStr,thisTableStructure);
        thisTableStructure = FUtils.substituteVariable("_pbar_shot_",pShot,thisTableStructure);
        thisTableStructure = FUtils.substituteVariable("_rec_shot_",prShot,thisTableStructure);
        thisTableStructure = FUtils.substituteVariable("_real_pbar_shot_",realPbarShot,thisTableStructure);
        thisTableStructure = FUtils.substituteVariable("_real_rec_shot_",realRecShot,thisTableStructure);

        setProgress("1% expression prepared, consolidating SDA variables "+store);
        SDAFUtils.consolidate(thisTableStructure);
        setProgress("50% SDA variables consolidated, evaluating "+store);
        // results keeps only the latest store's value; earlier stores survive only in their saved
        // files.
        results = thisTableStructure.evaluate();
        setProgress("75% Everything is evaluated, saving "+store);
        saveResults();
        setProgress("100% Done "+store);
      }
    }
    done = true;
    setProgress("100% done "+((System.currentTimeMillis()-start)/1000));
  }


  /**
   * Writes results to getFName()+".html" and the structure to getFName()+"_struct.html". Any
   * existing file is first renamed with a _MM_dd_yyyy_HH_mm_ss suffix taken from one shared
   * timestamp. RuntimeExceptions are dropped silently and others only print, so run() goes on to
   * the next store either way.
   */
  void saveResults()
  {
    setProgress("99% writing output files to "+directory+" for "+store);
    SimpleDateFormat sdfxx = new SimpleDateFormat("_MM_dd_yyyy_HH_mm_ss");
    Date now = new Date();
    try
    {
      String fileName = getFName();
      String structureFName = fileName + "_struct.html";
      fileName = fileName + ".html";

      File f = new File(fileName);
      if (f.exists() == true)
        f.renameTo(new File(fileName + sdfxx.format(now)));

      FileOutputStream fos = new FileOutputStream(fileName);
      fos.write(results.toString().getBytes());
      fos.close();

      f = new File(structureFName);
      if (f.exists() == true)
        f.renameTo(new File(structureFName + sdfxx.format(now)));

      fos = new FileOutputStream(structureFName);
      fos.write(getHtmlStructure().getBytes());
      fos.close();
    }
    catch(RuntimeException re)
    {
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
    }
  }

  int pts2rec(int pts)
  {
    return findFA(pts,-1);
  }

  int rec2pts(int rec)
  {
    return findFA(-1,rec);
  }


  /**
   * When rec is -1 it maps pbar alias pts to its recycler alias; otherwise it maps recycler alias
   * rec to its pbar alias. It returns the first row's value, or -1 when no row matches or the
   * query fails. The finally block closes the result set on every path.
   */
  private int findFA(int pts,int rec)
  {
    ResultSet rs = null;
    try
    {
      if (rec == -1)
         rs = DbServer.Constants.BDBS.executeQuery("SELECT recycler_file_alias FROM finstrom.shot_mapping WHERE pbar_file_alias=" + pts);
      else
        rs = DbServer.Constants.BDBS.executeQuery("SELECT pbar_file_alias FROM finstrom.shot_mapping WHERE recycler_file_alias=" + rec);
      if (rs.next())
        return rs.getInt(1);
      else
        return -1;
    }
    catch(Exception ignore)
    {}
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch(Exception ignore)
        {}
        rs = null;
      }
    }
    return -1;
  }
}
