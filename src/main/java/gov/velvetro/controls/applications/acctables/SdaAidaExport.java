/*
 * Exports accelerator tables into AIDA tuples and tab-separated files, with main choosing one
 * export from the first argument and writing to the path in the second. Most exports read a header
 * row (shot or pbar_shot -1, or a fetched XML page) to build column names, give each column a
 * double, int or String type, and then fill a tuple in the shared static tree from rows ordered
 * newest shot first. The split helper relies on nColumns, which the header readers set, so a
 * header read must come before any split. The minitable export parses HTML files with a shared SAX
 * parser. The bad_acc2rec export bypasses the tree and writes AIDA XML and six spreadsheet files
 * by hand.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.sda_algorithms.XSTBuilder;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Exports SDA supertables, minitables, level data and Acc2Rec transfer
 * tables into AIDA files (and, for some exports, tab separated files).
 */
public class SdaAidaExport implements DbServer.Constants{
  private static void pln(Object o) { System.out.println(o); }
  /**
   * Printed before main throws for too few arguments or for an export type it cannot match.
   */
  private static String help = "This utility can have several parameters:\n"+
    "Examples of usage:\n"+
    "SdaAidaExport supertable <full_filename_with_extension>\n"+
    "SdaAidaExport minitables <full_filename_with_extension>\n"+
    "SdaAidaExport new_st_II <full_filename_with_extension>\n";
  /**
   * The position of each name here is the case number of main's switch, so inserting or reordering
   * entries changes which export runs; main lower-cases the argument before the lookup, so entries
   * must stay lower case.
   */
  private static List<String> exportTypes = Arrays.asList(
    new String[] { "supertable", "minitables", "levels", "levelstsv",
      "new_st_ii", "top10init", "top10cdfinit", "top10deliv",
      "top10cdfdeliv", "acc2rec", "new_st_iv", "bad_acc2rec"});

  /**
   * Shared by every tuple export: main opens it on argv[1], and acc2rec, _fillSupertable and
   * topNSTII call commit on it directly, so it must be open while they run.
   */
  static ITree tree = null;

  public static void main(String[] argv) throws IOException{
    // Start time for the duration message printed at the end.
    long t0 = System.currentTimeMillis();
    // Both the export type and a file path are required, even for exports that write plain text.
    if (argv.length < 2){
      pln(help);
      throw new RuntimeException("So, I need parameters!");
    }
    IAnalysisFactory af = IAnalysisFactory.create();
    // An unknown name gives -1 from indexOf, which matches no case, so it reaches the default
    // branch, which prints the help and throws.
    int index = exportTypes.indexOf(argv[0].toLowerCase());
    if (index >= exportTypes.size()){
      pln(help);
      throw new RuntimeException("So, I need correct parameters!");
    }
    try{
      // Opens an XML-format tree at argv[1], not read-only and created new; any failure is
      // swallowed and leaves tree null.
      tree = af.createTreeFactory().create(argv[1], "xml", false, true);
      tree.setOverwrite(true);
    }
    catch(Throwable th){
    }
    // With no tree there is no tuple factory, so exports that call tf.create need the tree to have
    // opened.
    ITupleFactory tf = tree!=null? af.createTupleFactory(tree) : null;
    switch(index){
      case 0:
        fillSupertable(tf);
        break;
      case 1:
        fillAllMinitables(tf);
        break;
      case 2:
        fillAllLevels(tf);
        break;
      case 3:
        // Writes plain text and returns before the commit and close at the end of main.
        saveLevelsTSV(argv[1]);
        return;
      case 4:
        // Writes three trees in turn: the full supertable II at argv[1], then the top 10 shots by
        // the InitialCDF column and the top 10 by the DeliveredCDF column. Each tree is committed
        // and closed before the static field is reassigned, because topNSTII commits whichever
        // tree the field holds.
        fillSupertableII(tf);
        tree.commit();
        tree.close();
        tree = null;
        // For argv[1] "/x/supertableII.aida" this gives "/x/stII_top10ilum.aida"; if the path does
        // not contain "supertableII", the same path is used again.
        tree = af.createTreeFactory().
          create(argv[1].replaceAll("supertableII", "stII_top10ilum"), "xml", false, true);
        tf = af.createTupleFactory(tree);
        topNSTII(tf, Criterium.InitialCDF, 10);

        tree.commit();
        tree.close();
        tree = null;
        tree = af.createTreeFactory().
          create(argv[1].replaceAll("supertableII", "stII_top10dlum"), "xml", false, true);
        tf = af.createTupleFactory(tree);
        topNSTII(tf, Criterium.DeliveredCDF, 10);

        tree.commit();
        tree.close();
        tree = null;
        // Copies five spreadsheet and AIDA files from the web server to fixed local paths; saveURL
        // reports its own failures, so one failed copy does not stop the others. tree is already
        // null here, so the closing block of main does nothing.
        saveURL("http://sda-web.example/SDAMisc/new_supertableII.xls",
          "/export/engines/files/SupertableExport/supertableII.xls");
        saveURL("http://sda-web.example/SDAMisc/new_supertableII_10.xls",
          "/export/engines/files/SupertableExport/supertableII_10.xls");
        saveURL("http://sda-web.example/SDAMisc/new_supertableII_top10ilum.xls",
          "/export/engines/files/SupertableExport/supertableII_top10ilum.xls");
        saveURL("http://sda-web.example/SDAMisc/new_supertableII_top10dlum.xls",
          "/export/engines/files/SupertableExport/supertableII_top10dlum.xls");
        saveURL("http://sda-web.example/javaapplications/xml_write/supertable_II/supertableII.aida",
          "/export/engines/files/SupertableExport/supertableII.aida");
        break;
      case 5:
      case 6:
        // Returns before the closing block of main, so the tree is committed only by topNSTII
        // itself and is not closed here.
        topNSTII(tf, Criterium.InitialCDF, 10);
        return;
      case 7:
      case 8:
        topNSTII(tf, Criterium.DeliveredCDF, 10);
        return;
      case 9:
        // Fills the acc2rec tuple, then writes six tab-separated files named by replacing ".aida":
        // all rows, the first 10 shots, tag 'a' only, tag 'a' for the first 10 shots, other tags
        // only, and other tags for the first 10 shots.
        acc2rec(tf);
        acc2recExcel(argv[1].replaceAll("\\.aida", ".xls"));
        acc2recExcel(argv[1].replaceAll("\\.aida", "_10.xls"), 10);
        acc2recExcel(argv[1].replaceAll("\\.aida", "_aver.xls"), true);
        acc2recExcel(argv[1].replaceAll("\\.aida", "_aver_10.xls"), 10, 1);
        acc2recExcel(argv[1].replaceAll("\\.aida", "_woaver.xls"), -1, 2);
        acc2recExcel(argv[1].replaceAll("\\.aida", "_woaver_10.xls"), 10, 2);
        break;
      case 10:
        // The IV table uses its own header and column types; the tree is closed here and set to
        // null, so the closing block of main skips it.
        fillSupertableIV(tf);
        tree.commit();
        tree.close();
        tree = null;
        break;
      case 11:
        // badAcc2Rec writes its own gzip-compressed AIDA XML to the same path, so the tree is
        // closed first and the hand-written file then replaces what the commit wrote.
        if (tree != null){
          tree.commit();
          tree.close();
          tree = null;
        }
        badAcc2Rec(argv[1]);
        break;
      default:
        pln(help);
        throw new RuntimeException("cannot understand what you are asking for :'"+argv[0]+"'");
    }
    // Cases 0, 1, 2 and 9 break with the tree still open, and it is committed and closed here.
    if (tree != null){
      tree.commit();
      tree.close();
    }
    pln("Export to ITuples took "+(System.currentTimeMillis()-t0)+" ms");
  }

  /**
   * Group 1 captures the name attribute and group 2 the numeric n attribute of a <line> element,
   * and name must come before n within the same text line.
   */
  private static Pattern headersPattern = Pattern.compile("<line[^>]+name=\"([^\"]+)\"[^>]+n=\"(\\d+)\"");
  /**
   * Minitable files are named by 3 to 5 digits plus ".html", e.g. "1234.html"; "12.html" and
   * "123456.html" are skipped.
   */
  private static Pattern miniTablePattern = Pattern.compile("^\\d{3,5}\\.html$");
  /**
   * Set by each header reader to the number of header names; split sizes its array from it.
   */
  private static int nColumns = 0;

  /**
   * Fetches the supertable XML page and returns its header names in ascending n order, or null on
   * any read or connection failure. A repeated n keeps the last name read, and gaps close up: n
   * values 0, 2 and 5 become positions 0, 1 and 2.
   */
  private static String[] headers(){
    TreeMap<Integer, String> names = new TreeMap<Integer, String>();
    try{
      URL u = new URL("http://sda-web.example/javaapplications/xml_write/sda_reports/supertable.xml");
      BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream()));
      Matcher m;
      // Reads until readLine returns null; one text line may hold several <line> elements, and all
      // of them are collected.
      for(String line = null; ; ){
        line = br.readLine();
        if(line != null){
          m = headersPattern.matcher(line);
          while(m.find()){
            names.put(new Integer(m.group(2)), m.group(1));
          }
        }
        else break;
      }
      // A failed close is ignored because every name has already been read.
      try{ br.close(); } catch(Exception exc){}
    }
    catch(Exception exc){
      return null;
    }
    int i;
    nColumns = names.size();
    String[] result = new String[nColumns];
    for(i=0; i<result.length; i++){
      if(names.size() > 0){
        // Taking firstKey each time empties the map in ascending n order.
        result[i] = names.remove(names.firstKey());
      }
      else{
        result[i] = "col "+Integer.toString(i);
      }
    }
    return result;
  }

  private static String[] headersII(){
    return _headers(false);
  }

  private static String[] headersIV(){
    return _headers(true);
  }

  /**
   * Reads the header row (shot -1) of the II or IV table and returns cell texts ordered by column
   * number, or null after printing the stack trace. Names are packed by position, so columns 0, 1
   * and 3 give an array of three with column 3's name at index 2.
   */
  private static String[] _headers(boolean four){
    TreeMap<Integer, String> names = new TreeMap<Integer, String>();
    ResultSet rs = null;
    try{
      rs = ADBS.executeQuery("SELECT column, cell FROM sda_owner.new_sda_supertable_"+
        (four? "IV" : "II")+
        " WHERE shot=-1");
      while(rs.next()){
        // The column value is read as text and parsed; a non-numeric column throws and makes the
        // whole header read return null.
        names.put(new Integer(rs.getString(1)), rs.getString(2));
      }
    }
    catch(Exception exc){
      exc.printStackTrace();
      return null;
    }
    finally{
      if(rs != null){
        try{ rs.close(); } catch(Exception ignore){}
      }
    }
    int i;
    nColumns = names.size();
    String[] result = new String[nColumns];
    for(i=0; i<result.length; i++){
      if(names.size() > 0){
        result[i] = names.remove(names.firstKey());
      }
      else{
        result[i] = "col "+Integer.toString(i);
      }
    }
    return result;
  }

  /**
   * Splits a comma-separated row into exactly nColumns fields, padding with "" and dropping extra
   * tokens. StringTokenizer skips empty fields, so "1,,3" gives "1", "3", "", … and every value
   * after an empty field moves one place left.
   */
  final static String[] split(String csv){
    String[] arr = new String[nColumns];
    Arrays.fill(arr, "");
    StringTokenizer st = new StringTokenizer(csv, ",");
    for(int i=0; st.hasMoreTokens() && i<arr.length; i++){
      arr[i] = st.nextToken();
    }
    return arr;
  }

  /**
   * Builds the whole original supertable: names from the XML header, then one tuple row per
   * database row, newest shot first. Columns 9, 26 and 27 come from the comment, cdf_lum and
   * d0_lum database columns rather than from the CSV text, and column 28 is the mean of 26 and 27.
   */
  private static void fillSupertable(ITupleFactory tf){
    String[] names = headers();
    if(names == null || names.length == 0){
      throw new RuntimeException("cannot read header information for supertable");
    }
    int i;
    for (i=0; i<names.length; i++){
      // For example "Store #" becomes "Store _Number" and then "Store__Number".
      names[i] = names[i].replaceAll("#", "_Number").replace(' ', '_').replace('\t', '_');
    }
    Class[] colClasses = new Class[names.length];
    Arrays.fill(colClasses, double.class);
    Class strClass = null;
    try{
      // The result is String.class, and the type checks below compare against it by identity.
      strClass = Class.forName("java.lang.String");
    }
    catch (Exception cls){
      cls.printStackTrace();
      System.exit(1);
    }
    // Column 0 is int, columns 1 to 6, 8 and 9 are String, and all others stay double. Index 9
    // here and row[27] below need at least 28 header names, or an ArrayIndexOutOfBoundsException
    // is raised.
    colClasses[0]=int.class;
    colClasses[9]=strClass;
    colClasses[8]=strClass;
    colClasses[6]=strClass;
    colClasses[5]=strClass;
    colClasses[4]=strClass;
    colClasses[3]=strClass;
    colClasses[2]=strClass;
    colClasses[1]=strClass;
    ITuple tuple = tf.create("supertable", "Whole SDA Supertable", names, colClasses);
    ResultSet rs = null;
    String[] row;
    double c26=Double.NaN, c27=Double.NaN;
    try{
      rs = ADBS.executeQuery("SELECT shot, row, comment, cdf_lum, d0_lum "+
        "FROM sda_owner.sda_supertable ORDER BY shot DESC");
      // Clears any rows the tuple already holds before filling.
      tuple.reset();
      while(rs.next()){
        rs.getInt(1);
        String csvRow = rs.getString(2);
        // A shot whose row text is null gets no tuple row.
        if (csvRow == null) continue;
        row = split(csvRow);
        if (row == null) continue;
        row[9] = rs.getString(3);
        row[26] = Double.toString(rs.getDouble(4));
        row[27] = Double.toString(rs.getDouble(5));
        // The fixed columns 9, 26, 27 and 28 are tested before the column type, so their database
        // values replace whatever the CSV text holds there.
        for(i=0; i<row.length && i<nColumns; i++){
          if(i==9){
            tuple.fill(9, rs.getString(3));
          }
          else if(i==26){
            // c26 and c27 keep this row's values; column 28 comes later in the same loop, so its
            // average uses the current row, e.g. 3.0 and 5.0 give 4.0.
            tuple.fill(26, c26=rs.getDouble(4));
          }
          else if(i==27){
            tuple.fill(27, c27=rs.getDouble(5));
          }
          else if(i==28){
            tuple.fill(28, .5*(c27+c26));
          }
          else if (colClasses[i] == int.class){
            // A non-numeric shot text throws, and the catch below turns it into a RuntimeException
            // that ends the export.
            tuple.fill(i, Integer.parseInt(row[i]));
          }
          else if (colClasses[i] == strClass){
            tuple.fill(i, row[i]);
          }
          else if("?".equals(row[i].trim())){
            tuple.fill(i, Double.NaN);
          }
          else{
            try{
              tuple.fill(i, Double.parseDouble(row[i]));
            }
            catch(Exception e1){
              tuple.fill(i, Double.NaN);
            }
          }
        }
        tuple.addRow();
      }
    }
    catch(Exception exc){
      // Any database or parse failure ends the export; rows already added stay in the tuple.
      throw new RuntimeException(exc);
    }
    finally{
      try{
        if(rs != null) rs.close();
      }
      catch(Exception ignore){}
    }
  }

  private static void fillSupertableII(ITupleFactory tf){
    _fillSupertable(tf, false);
  }

  private static void fillSupertableIV(ITupleFactory tf){
    _fillSupertable(tf, true);
  }

  /**
   * Shared by supertable II and IV: reads the header from the database, cleans the names into
   * identifiers, fills one row per shot from the cell-per-row table, and uses a user-entered cell
   * in place of the stored one where one exists for the same shot and column.
   */
  private static void _fillSupertable(ITupleFactory tf, boolean four){
    String[] names = four ? headersIV() : headersII();
    if(names == null || names.length == 0){
      throw new RuntimeException("cannot read header information for supertable");
    }
    int i;
    for (i=0; i<names.length; i++){
      // Names not starting with '#' get a "C<index>_" prefix; an empty name makes charAt throw.
      // For example "Rate (x)" at index 13 becomes "C13_Rate (x)", then "C13_Rate__x_", and
      // finally "C13_Rate_x_" after the collapse below.
      if(names[i].charAt(0) != '#') names[i] = "C"+Integer.toString(i)+"_"+names[i];
      names[i] = names[i].
        replaceAll("#", "_Number").
        replace(' ', '_').
        replace('\t', '_').
        replace('(', '_').replace(')', '_');
      // "->" is replaced before '-' becomes '_', so "A->B" gives "A_to_B" rather than "A__>B".
      names[i] = names[i].
        replaceAll("/", "_over_").
        replaceAll("\\+", "_plus_").
        replaceAll("->", "_to_").
        replace(',', '_').
        replace('-', '_').
        replace('.', '_');
      // Collapses runs of underscores made by the replacements above into one.
      names[i] = names[i].replaceAll("_+", "_");
    }
    Class[] colClasses = new Class[names.length];
    Arrays.fill(colClasses, double.class);
    Class strClass = null;
    try{
      strClass = Class.forName("java.lang.String");
    }
    catch (Exception cls){
      cls.printStackTrace();
      System.exit(1);
    }
    // Table IV keeps column 0 as double and makes column 7 a String, while table II makes column 0
    // an int and column 6 a String; both need at least 10 header names.
    if(four){
      colClasses[9]=strClass;
      colClasses[8]=strClass;
      colClasses[7]=strClass;
      colClasses[5]=strClass;
      colClasses[4]=strClass;
      colClasses[3]=strClass;
      colClasses[2]=strClass;
      colClasses[1]=strClass;
    }
    else{
      colClasses[0]=int.class;
      colClasses[9]=strClass;
      colClasses[8]=strClass;
      colClasses[6]=strClass;
      colClasses[5]=strClass;
      colClasses[4]=strClass;
      colClasses[3]=strClass;
      colClasses[2]=strClass;
      colClasses[1]=strClass;
    }
    // The tuple is named "supertableII" or "supertableIV", with a title to match.
    ITuple tuple = tf.create("supertable"+(four? "IV" : "II"), "Whole SDA Supertable"+(four? "IV" : "II"), names, colClasses);

    ResultSet rs = null;
    // Lookups go through IntArrayComparator rather than through equals on the arrays, which lets
    // one reused key array find entries stored under other arrays.
    Map<int[], String> userDefinedCells = new TreeMap<int[], String>(new IntArrayComparator());
    // Failure to read user cells is ignored, so the export then uses only the stored cells.
    try{
      rs = ADBS.executeQuery("SELECT shot, column, cell "+
        "FROM sda_owner.usr_sda_supertable_"+(four ? "IV" : "II")+
        " WHERE shot>0 ORDER BY shot DESC, column");
      while(rs.next()){
        // User text is trimmed, double quotes and tabs become spaces, and commas become dots.
        userDefinedCells.put(new int[]{rs.getInt(1), rs.getInt(2)},
          rs.getString(3).trim().replace('"',' ').replace(',', '.').replace('\t',' '));
      }
    }
    catch(Exception exc){
    }
    finally{
      if(rs != null){
        try{
          rs.close();
        }
        catch(Exception ignore){}
      }
      rs = null;
    }
    Connection conn = null;
    Statement state = null;
    try{
      // The main query runs on its own connection and statement, and the finally block closes
      // them.
      conn = ADBS.getConnection();
      state = conn.createStatement();
      rs = state.executeQuery("SELECT shot, column, cell "+
        "FROM sda_owner.new_sda_supertable_"+(four ? "IV" : "II")+
        " WHERE shot>0 ORDER BY shot DESC, column ASC");
      // oldShot -1 means no row has started yet; the query only returns shots above 0, so -1 never
      // equals a real shot.
      int curShot, oldShot=-1;
      int counter=0, col;
      String cell;
      double val;
      tuple.start();
      // This one array is refilled for each database row and only used for lookups; the map stores
      // its own arrays.
      int[] key = new int[]{0, 0};
      while(rs.next()){
        curShot = key[0] = rs.getInt(1);
        col = key[1] = rs.getInt(2);
        // Only a diagnostic print; processing goes on to the fill below.
        if(col > names.length) pln("col="+col);
        cell = rs.getString(3);
        if(userDefinedCells.containsKey(key)){
          cell = userDefinedCells.get(key);
        }
        // Rows come ordered by shot, so all cells of a shot are consecutive, and a change of shot
        // closes the previous shot's row.
        if (oldShot != -1 && oldShot != curShot){
          counter++;
          tuple.addRow();
        }
        oldShot = curShot;
        // A decimal comma becomes a dot, so "1,5" parses as 1.5.
        cell = cell.replace(',', '.').trim();
        if (colClasses[col] == strClass){
          tuple.fill(col, cell);
        }
        else if (colClasses[col] == int.class){
          // A non-numeric int cell throws and is rethrown below, ending the export.
          tuple.fill(col, Integer.parseInt(cell));
        }
        else{
          // Cells that do not parse as double are stored as NaN.
          val=Double.NaN;
          try{
            val = Double.parseDouble(cell);
          }
          catch(Exception exc){}
          tuple.fill(col, val);
        }
      }
      // Adds the last shot's row; this also runs when the query returned no rows.
      tuple.addRow();
      tree.commit();
      rs.close();
    }
    catch(Exception exc){
      throw new RuntimeException(exc);
    }
    finally{
      try{
        if(rs != null) rs.close();
      }
      catch(Exception ignore){}
      try{
        if(state != null) state.close();
      }
      catch(Exception ignore){}
      try{
        if(conn != null) conn.close();
      }
      catch(Exception ignore){}
    }
  }

  /**
   * Builds the Acc2Rec transfer tuple from the table named by XSTBuilder. The header row
   * (pbar_shot -1) gives names "Number_<column>_<text>"; data rows come by pbar_shot descending,
   * then transfer and column ascending, and each record starts at a column-0 cell holding the pbar
   * shot number. Records whose shot is 0 or below are skipped, and columns missing from a record
   * get empty, 0 or NaN values.
   */
  private static void acc2rec(ITupleFactory tf){
    String theTable = XSTBuilder.getInstance().getTable();
    Connection conn = null;
    PreparedStatement st = null;
    ResultSet rs;
    boolean firstRow = true;
    try{
      conn = ADBS.getConnection();
      st = conn.prepareStatement(
        "SELECT column, cell FROM "+theTable+" WHERE pbar_shot = -1 ORDER BY column ASC");
      ArrayList<String> al = new ArrayList<String>();
      rs = st.executeQuery();
      while(rs.next()){
        // For example column 4 with text "Bunch #" gives "Number_4_Bunch #", which the cleanup
        // below turns into "Number_4_Bunch_Number".
        al.add("Number_"+rs.getInt(1)+"_" + rs.getString(2));
      }
      rs.close();
      Class[] colClasses = new Class[al.size()];
      Arrays.fill(colClasses, double.class);
      Class strClass = null;
      try {
        strClass = Class.forName("java.lang.String");
      }
      catch (Exception cls) {
        cls.printStackTrace();
        System.exit(1);
      }
      // Index 39 requires at least 40 header columns, or an exception is raised that the catch
      // below prints.
      colClasses[0]=int.class;
      colClasses[1]=double.class;
      colClasses[2]=strClass;
      colClasses[3]=strClass;
      colClasses[39]=strClass;
      String[] names = new String[al.size()];
      for(int i=0; i<al.size(); i++){
        names[i] = al.get(i);
      }
      int i;
      for (i=0; i<names.length; i++){
        names[i] = names[i].replaceAll("#", "_Number").replace(' ', '_').replace('\t', '_').replace('(', '_').replace(')', '_');
        names[i] = names[i].replaceAll("/", "_over_").replaceAll("\\+", "_plus_").replaceAll("->", "_to_").replace(',', '_').replace('-', '_').replace('.', '_');
        // "&amp;" in header text becomes "_and_", "%" becomes "_percent", and "$" is dropped, so
        // names stay usable as column identifiers.
        names[i] = names[i].replaceAll("_+", "_").replaceAll("%", "_percent").replaceAll("\\$", "").replaceAll("&amp;", "_and_");
      }
      // Prints the cleaned names to standard output.
      System.out.println(Arrays.toString(names));
      ITuple tuple = tf.create("acc2rec", "Acc2Rec_Transfer_Table", names, colClasses);
      tuple.start();
      st = conn.prepareStatement(
        "SELECT column, cell FROM "+theTable+" WHERE pbar_shot>0 ORDER BY pbar_shot DESC, transfer ASC, column ASC");
      rs = st.executeQuery();
      HashSet<Integer> hset = new HashSet<Integer>();
      for(i=0; i<names.length; i++){
        hset.add(i);
      }
      String cell;
      // oldcol is the last column filled in the current record, so skipped columns can be padded
      // before the next fill.
      int col, pbarShot=-1, cnt=0, oldcol=-1;
      boolean ignore=false;
      double val;
      while(rs.next()){
        col = rs.getInt(1);
        cell = rs.getString(2).trim();
        // A column-0 cell starts a new record, and its cell is the pbar shot number.
        if(col == 0){
          try{
            // A cell that does not parse leaves pbarShot unchanged; it is reset to -1 only after a
            // row is closed.
            pbarShot = Integer.parseInt(cell);
          }
          catch(Exception exc){}
          // ignore stays set for every cell of this record until the next column-0 cell.
          ignore = pbarShot<=0;
          if (ignore) continue;
          // For each kept record after the first, the previous record is padded to its last column
          // and added as a row.
          if(!firstRow){
            fillMissingColumns(tuple, names.length, oldcol, colClasses, strClass);
            tuple.addRow();
            pbarShot=-1;
            oldcol=-1;
          }
          else firstRow=false;
        }
        if (ignore) continue;
        cell = cell.replace(',', '.');
        // Pads the gap before this column; for example oldcol 3 and col 6 fill columns 4 and 5
        // with defaults.
        fillMissingColumns(tuple, col, oldcol, colClasses, strClass);
        oldcol = col;
        if (colClasses[col] == strClass){
          tuple.fill(col, cell);
        }
        else if(colClasses[col] == int.class){
          tuple.fill(col, Integer.parseInt(cell));
        }
        else{
          val=Double.NaN;
          try{
            val = Double.parseDouble(cell);
          }
          catch(Exception exc){}
          tuple.fill(col, val);
        }
      }
      // Pads and adds the last record's row.
      fillMissingColumns(tuple, names.length, oldcol, colClasses, strClass);
      tuple.addRow();
      tree.commit();
      rs.close();
    }
    catch(Exception missARow){
      missARow.printStackTrace();
    }
    finally{
      if(st != null){ try{ st.close(); st=null; } catch(Exception ignore){} }
      if(conn != null){ try{ conn.close(); conn=null; } catch(Exception ignore){} }
    }
  }

  /**
   * Produces the same Acc2Rec data as acc2rec and the six spreadsheet variants in one pass,
   * writing AIDA XML by hand into a gzip stream at fname. The transfer value of each column-0 row
   * marks a record as an average (transfer 0) or not, and this selects which spreadsheet files
   * receive the record.
   */
  private static void badAcc2Rec(String fname){
    String theTable = XSTBuilder.getInstance().getTable();
    Connection conn = null;
    PreparedStatement st = null;
    ResultSet rs;
    boolean firstRow = true;
    PrintWriter pw = null;
    PrintWriter[] excelFiles = null;
    boolean[] needsRow = null;
    try{
      // The XML goes to fname itself, compressed, and the six tab files take their names from
      // fname with ".aida" replaced.
      pw = new PrintWriter(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(fname))));
      PrintWriter xlsPW = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fname.replaceAll("\\.aida", ".xls"))));
      PrintWriter xlsPW10 = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fname.replaceAll("\\.aida", "_10.xls"))));
      PrintWriter xlsPWAver = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fname.replaceAll("\\.aida", "_aver.xls"))));
      PrintWriter xlsPWAver10 = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fname.replaceAll("\\.aida", "_aver_10.xls"))));
      PrintWriter xlsPWwoAver = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fname.replaceAll("\\.aida", "_woaver.xls"))));
      PrintWriter xlsPWwoAver10 = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fname.replaceAll("\\.aida", "_woaver_10.xls"))));
      // Writer order is fixed: 0 all records, 1 first 10, 2 averages, 3 averages of the first 10,
      // 4 non-averages, 5 non-averages of the first 10; needsRow uses the same indexes.
      excelFiles = new PrintWriter[]{xlsPW, xlsPW10, xlsPWAver, xlsPWAver10, xlsPWwoAver, xlsPWwoAver10};
      needsRow = new boolean[]{true, true, true, true, true, true};
      // The XML prologue and tuple header are written before the database is read.
      pw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
      pw.println("<!DOCTYPE aida SYSTEM \"http://aida.freehep.org/schemas/3.2.1/aida.dtd\">");
      pw.println("<aida version=\"3.2.1\">");
      pw.println("  <implementation version=\"1.1\" package=\"FreeHEP\"/>");
      pw.println("  <tuple name=\"acc2rec\" path=\"/\" title=\"Acc2Rec_Transfer_Table\">");
      pw.println("    <annotation>");
      pw.println("      <item key=\"Title\" value=\"\" sticky=\"true\"/>");
      pw.println("    </annotation>");
      conn = ADBS.getConnection();
      st = conn.prepareStatement(
        "SELECT column, cell FROM "+theTable+" WHERE pbar_shot = -1 ORDER BY column ASC");
      ArrayList<String> al = new ArrayList<String>();
      rs = st.executeQuery();
      while(rs.next()){
        al.add("Number_"+rs.getInt(1)+"_" + rs.getString(2));
      }
      rs.close();
      Class[] colClasses = new Class[al.size()];
      Arrays.fill(colClasses, double.class);
      Class strClass = null;
      try {
        strClass = Class.forName("java.lang.String");
      }
      catch (Exception cls) {
        cls.printStackTrace();
        System.exit(1);
      }
      colClasses[0]=int.class;
      colClasses[1]=double.class;
      colClasses[2]=strClass;
      colClasses[3]=strClass;
      colClasses[39]=strClass;
      String[] names = new String[al.size()];
      for(int i=0; i<al.size(); i++){
        names[i] = al.get(i);
      }
      int i;
      for (i=0; i<names.length; i++){
        for(PrintWriter p : excelFiles){
          // Spreadsheet headers use the raw header text, numbered from 1, e.g. "Column 1 <name>"
          // followed by a tab.
          p.printf("Column %d %s\t", i+1, names[i]);
        }
        names[i] = names[i].replaceAll("#", "_Number").
          replace(' ', '_').
          replace('\t', '_').
          replace('(', '_').replace(')', '_');
        names[i] = names[i].replaceAll("/", "_over_").
          replaceAll("\\+", "_plus_").
          replaceAll("->", "_to_").
          replace(',', '_').
          replace('-', '_').
          replace('.', '_');
        names[i] = names[i].replaceAll("_+", "_").
          replaceAll("%", "_percent").
          replaceAll("\\$", "").
          replaceAll("&amp;", "_and_");
      }
      for(PrintWriter p : excelFiles){
        p.print("\n");
      }

      // Counts records whose transfer is 0; the "first 10" files are closed once it passes 10.
      int shotCounter = 0;
      boolean isAverage = true;
      pw.println("      <columns>");
      for (i=0; i<names.length; i++){
        // Each column's XML type is "double", "int" or "string" by its class, in the same order as
        // the tuple columns.
        pw.printf("        <column name=\"%s\" type=\"%s\" />\n",
          names[i], (colClasses[i] == double.class ? "double" :
          (colClasses[i] == int.class ? "int" : "string")));
      }
      pw.println("      </columns>");
      pw.println("      <rows>");
      st = conn.prepareStatement(
        "SELECT column, cell, transfer FROM "+theTable+" WHERE pbar_shot>0 ORDER BY pbar_shot DESC, transfer ASC, column ASC");
      rs = st.executeQuery();
      HashSet<Integer> hset = new HashSet<Integer>();
      for(i=0; i<names.length; i++){
        hset.add(i);
      }
      String cell;
      int col, transfer, pbarShot=-1, cnt=0, oldcol=-1;
      boolean ignore=false;
      double val;
      while(rs.next()){
        col = rs.getInt(1);
        transfer = rs.getInt(3);
        // Double quotes become spaces so they do not end the value attribute of an entry early.
        cell = rs.getString(2).trim().replaceAll("\"", " ");
        if(col == 0){
          try{
            pbarShot = Integer.parseInt(cell);
          }
          catch(Exception exc){}
          ignore = pbarShot<=0;
          if (ignore) continue;
          // isAverage is set from the transfer value of this record's column-0 row.
          isAverage = transfer == 0;
          if (isAverage) shotCounter++;
          // The previous record is closed before needsRow is recomputed below, so its row end goes
          // to the same files that took its cells.
          if(!firstRow){
            fillMissingColumns(pw, excelFiles, needsRow, names.length, oldcol, colClasses, strClass);
            pw.println("    </row>");
            outputExcel(excelFiles, needsRow, "\n");
            pbarShot=-1;
            oldcol=-1;
          }
          else firstRow=false;
          pw.println("    <row>");
          // The three "first 10" writers are closed and set to null at the start of the record
          // that brings shotCounter to 11. needsRow then keeps them out of every later row.
          if (excelFiles[1] != null && shotCounter >10){
            if (excelFiles[1] != null){ excelFiles[1].close(); excelFiles[1] = null; }
            if (excelFiles[3] != null) { excelFiles[3].close(); excelFiles[3] = null; }
            if (excelFiles[5] != null) { excelFiles[5].close(); excelFiles[5] = null; }
          }
          // Only open writers take the new record; files 2 and 3 then keep only averages and files
          // 4 and 5 only other records. For example a transfer 0 record among the first 10 goes to
          // files 0 to 3, and a transfer 2 record goes to files 0, 1, 4 and 5.
          for(i=0; i<needsRow.length; i++){
            needsRow[i] = excelFiles[i] != null;
          }
          needsRow[2] &= isAverage;
          needsRow[3] &= isAverage;
          needsRow[4] &= !isAverage;
          needsRow[5] &= !isAverage;
        }
        if (ignore) continue;
        cell = cell.replace(',', '.');
        fillMissingColumns(pw, excelFiles, needsRow, col, oldcol, colClasses, strClass);
        oldcol = col;
        // The cell is written to the selected spreadsheets before the XML entry, with a tab after
        // it.
        outputExcel(excelFiles, needsRow, cell);
        if (colClasses[col] == strClass){
          pw.printf("        <entry value=\"%s\"/>\n", cell);
        }
        else if(colClasses[col] == int.class){
          pw.printf("        <entry value=\"%d\"/>\n", Integer.parseInt(cell));
        }
        else{
          val=Double.NaN;
          try{
            val = Double.parseDouble(cell);
            // %f prints six decimals, so 1.5 is written as "1.500000".
            pw.printf("        <entry value=\"%f\"/>\n", val);
          }
          catch(Exception exc){
            pw.printf("        <entry value=\"NaN\"/>\n");
          }
        }
      }
      // Pads and closes the last record in the XML; the spreadsheet files get no final newline.
      fillMissingColumns(pw, excelFiles, needsRow, names.length, oldcol, colClasses, strClass);
      pw.println("      </row>");
      pw.println("    </rows>");
      pw.println("  </tuple>");
      pw.println("</aida>");
    }
    catch(Exception missARow){
      missARow.printStackTrace();
    }
    finally{
      if(st != null){ try{ st.close(); st=null; } catch(Exception ignore){} }
      if(conn != null){ try{ conn.close(); conn=null; } catch(Exception ignore){} }
      // pw is closed inside its own try, so a null pw or a close failure does not stop the
      // spreadsheet files from closing.
      try{ pw.close(); } catch(Exception ignore){};
      if(excelFiles != null){
        for(PrintWriter p : excelFiles){
          if(p != null) try{ p.close(); } catch(Exception ignore){}
        }
      }
    }
  }

  /**
   * Fills columns is+1 to shouldBe-1 with "" for String, 0 for int and NaN for double. For example
   * shouldBe 6 and is 3 fill columns 4 and 5; when is is at least shouldBe-1, nothing is filled.
   */
  private static void fillMissingColumns(ITuple tuple, int shouldBe,
    int is, Class[] colClasses, Class strClass){
    while (shouldBe - is > 1){
      is++;
      if (colClasses[is] == strClass){
        tuple.fill(is, "");
      }
      else if(colClasses[is] == int.class){
        tuple.fill(is, 0);
      }
      else{
        tuple.fill(is, Double.NaN);
      }
    }
  }

  /**
   * Same padding as the tuple version, writing XML entries and one empty spreadsheet cell for each
   * missing column.
   */
  private static void fillMissingColumns(PrintWriter pw, PrintWriter [] excelFiles, boolean[] needs, int shouldBe,
    int is, Class[] colClasses, Class strClass){
    while (shouldBe - is > 1){
      is++;
      outputExcel(excelFiles, needs, "");
      if (colClasses[is] == strClass){
        pw.println("        <entry value=\"\"/>");
      }
      else if(colClasses[is] == int.class){
        pw.println("        <entry value=\"0\"/>");
      }
      else{
        pw.println("        <entry value=\"NaN\"/>");
      }
    }
  }

  /**
   * Writes a cell followed by a tab to each selected open writer; the string "\n" is written alone
   * as a row end, with no tab.
   */
  private static void outputExcel(PrintWriter[] excelFiles, boolean[] needs, String cell){
    for(int i=0; i<needs.length; i++){
      if(needs[i] && excelFiles[i] != null){
        if (cell.equals("\n")){
          try{ excelFiles[i].print(cell); }
          catch (Exception report){ report.printStackTrace(); }
        }
        else{
          try{ excelFiles[i].print(cell+"\t"); }
          catch (Exception report){ report.printStackTrace(); }
        }
      }
    }
  }

  private static void acc2recExcel(String file){
    // All rows and no shot limit.
    acc2recExcel(file, -1, 0);
  }

  private static void acc2recExcel(String file, int cnt){
    // All rows, limited to cnt shots.
    acc2recExcel(file, cnt, 0);
  }

  private static void acc2recExcel(String file, boolean aver){
    // true keeps only tag 'a' rows; false keeps all rows.
    acc2recExcel(file, -1, aver ? 1: 0);
  }

  /**
   * aver selects the rows: 0 means all, 1 means only tag 'a', 2 means every other tag. cnt is
   * decreased at each new shot number, and the loop stops at the column-0 cell where it reaches
   * -1, before writing that cell. The default of -1 drops below -1 at once and never reaches it.
   */
  private static void acc2recExcel(String file, int cnt, int aver){
    // The whole file is built in memory and written after the connection is closed.
    StringBuilder table = new StringBuilder();
    Connection conn = null;
    PreparedStatement st = null;
    ResultSet rs;
    int counter=0;
    try{
      conn = ADBS.getConnection();
      st = conn.prepareStatement("SELECT column, cell FROM "+
        Acc2RecTableBuilder.tableName()+" WHERE pbar_shot < 0 ORDER BY column ASC");
      rs = st.executeQuery();
      while (rs.next()){
        table.append("\"Column "+(rs.getInt(1)+1) + " " + rs.getString(2)).append("\"\t");
      }
      rs.close();
      String cell, prevShot;
      // aver 0 keeps all rows ordered by transfer; 1 keeps tag 'a' rows ordered by tag; 2 keeps
      // the other tags ordered by transfer.
      switch(aver){
        case 0:
          st = conn.prepareStatement("SELECT column, cell FROM "+ Acc2RecTableBuilder.tableName()+
            " WHERE pbar_shot>0 ORDER BY pbar_shot DESC, transfer ASC, column ASC");
          break;
        case 1:
          st = conn.prepareStatement("SELECT column, cell FROM "+ Acc2RecTableBuilder.tableName()+
            " WHERE pbar_shot>0 AND tag='a' ORDER BY pbar_shot DESC, tag ASC, column ASC");
          break;
        case 2:
          st = conn.prepareStatement("SELECT column, cell FROM "+
            Acc2RecTableBuilder.tableName()+
            " WHERE pbar_shot>0 AND tag<>'a' ORDER BY pbar_shot DESC, transfer ASC, column ASC");
          break;
      }
      rs = st.executeQuery();
      prevShot = null;
      int col;
      while (rs.next()){
        col = rs.getInt(1);
        cell = rs.getString(2);
        // Every column-0 cell starts a new line, but cnt only drops when the shot changes, so all
        // transfers of a counted shot are kept. With cnt 10 the tenth shot brings cnt to 0 and the
        // eleventh to -1, so exactly 10 shots are written.
        if(col == 0){
          if(!cell.equals(prevShot)){
            prevShot = cell;
            cnt--;
          }
          // The newline before each record also ends the header line.
          table.append('\n');
          if(cnt == -1) break;
        }
        table.append(cell).append('\t');
      }
      rs.close();
    }
    catch(Exception missARow){
      missARow.printStackTrace();
    }
    finally{
      if(st != null){ try{ st.close(); st=null; } catch(Exception ignore){} }
      if(conn != null){ try{ conn.close(); conn=null; } catch(Exception ignore){} }
    }
    // Bytes use the platform default charset; write errors are ignored.
    try{
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(table.toString().getBytes());
      fos.close();
    }
    catch(Exception exc){
    }
  }



  /**
   * Each constant holds a supertable II column index that topNSTII ranks shots by; getFName and
   * getDescription build the same text from the constant, which serves as the tuple name and
   * title.
   */
  public enum Criterium{
    
    InitialMCRCDF(10),
    InitialCDF(13),
    DeliveredCDF(18),
    InitialMCRD0(11),
    InitialD0(14),
    DeliveredD0(19),
    InitialMCRAverage(12),
    InitialAverage(15);

    /**
     * Stores the column index that topNSTII passes to its queries.
     */
    Criterium(int column){
      this.column = column;
    }
    
    private int column = -1;
    public int getColumn() {
      return column;
    }

    /**
     * The prefix comes from the first switch and the detector or average part from the second; for
     * example InitialMCRD0 gives "Initial_MCR_D0" and DeliveredCDF gives "Delivered_CDF".
     */
    public String getFName(){
      StringBuilder ret = new StringBuilder();
      switch(this){
        case InitialMCRCDF:
        case InitialMCRD0:
        case InitialMCRAverage:
          ret.append("Initial_MCR_");
          break;
        case InitialCDF:
        case InitialD0:
        case InitialAverage:
          ret.append("Initial_");
          break;
        case DeliveredCDF:
        case DeliveredD0:
          ret.append("Delivered_");
          break;
      }
      switch(this){
        case InitialMCRCDF:
        case InitialCDF:
        case DeliveredCDF:
          ret.append("CDF");
          break;
        case InitialMCRD0:
        case InitialD0:
        case DeliveredD0:
          ret.append("D0");
          break;
        case InitialMCRAverage:
        case InitialAverage:
          ret.append("Average");
          break;
      }
      return ret.toString();
    }

    /**
     * Builds the same text as getFName; topNSTII uses it as the tuple title.
     */
    public String getDescription(){
      StringBuilder ret = new StringBuilder();
      switch(this){
        case InitialMCRCDF:
        case InitialMCRD0:
        case InitialMCRAverage:
          ret.append("Initial_MCR_");
          break;
        case InitialCDF:
        case InitialD0:
        case InitialAverage:
          ret.append("Initial_");
          break;
        case DeliveredCDF:
        case DeliveredD0:
          ret.append("Delivered_");
          break;
      }
      switch(this){
        case InitialMCRCDF:
        case InitialCDF:
        case DeliveredCDF:
          ret.append("CDF");
          break;
        case InitialMCRD0:
        case InitialD0:
        case DeliveredD0:
          ret.append("D0");
          break;
        case InitialMCRAverage:
        case InitialAverage:
          ret.append("Average");
          break;
      }
      return ret.toString();
    }
  };

  /**
   * Ranks supertable II shots by the value in the criterion's column, keeps the howMany highest,
   * and fills one tuple row per kept shot in the same way as _fillSupertable, including
   * user-entered cell values. The tuple is named after the criterion, and the static tree is
   * committed at the end.
   */
  private static void topNSTII(ITupleFactory tf, Criterium crit, int howMany){
    String[] names = headersII();
    if(names == null || names.length == 0){
      throw new RuntimeException("cannot read header information for supertable");
    }
    int i;
    for (i=0; i<names.length; i++){
      // Same name cleanup and "C<index>_" prefix as _fillSupertable, so the column names match
      // those of the full supertable II.
      if(names[i].charAt(0) != '#') names[i] = "C"+Integer.toString(i)+"_"+names[i];
      names[i] = names[i].replaceAll("#", "_Number").replace(' ', '_').replace('\t', '_').replace('(', '_').replace(')', '_');
      names[i] = names[i].replaceAll("/", "_over_").replaceAll("\\+", "_plus_").replaceAll("->", "_to_");
      names[i] = names[i].replace(',', '_').replace('-', '_').replace('.', '_').replaceAll("_+", "_");
    }
    Class[] colClasses = new Class[names.length];
    Arrays.fill(colClasses, double.class);
    Class strClass = null;
    try{
      strClass = Class.forName("java.lang.String");
    }
    catch (Exception cls){
      cls.printStackTrace();
      System.exit(1);
    }
    // Same column types as supertable II, which needs at least 10 header names.
    colClasses[0]=int.class;
    colClasses[9]=strClass;
    colClasses[8]=strClass;
    colClasses[6]=strClass;
    colClasses[5]=strClass;
    colClasses[4]=strClass;
    colClasses[3]=strClass;
    colClasses[2]=strClass;
    colClasses[1]=strClass;
    ITuple tuple = tf.create(crit.getFName(), crit.getDescription(), names, colClasses);

    ResultSet rs = null;
    int column = crit.getColumn();

    // luminosity of each shot; a user-defined value replaces the stored one
    final Map<Integer, Double> shot2lum = new TreeMap<Integer, Double>();
    try{
      // Stored values are read first and user values second, so for the same shot the second put
      // replaces the first.
      rs = ADBS.executeQuery("SELECT shot, cell "+
        "FROM sda_owner.new_sda_supertable_II"+
        " WHERE shot>0 AND column="+column);
      while(rs.next()){
        Double lum;
        try{
          // Quotes and tabs become spaces and a decimal comma becomes a dot, so " 1,25 " parses as
          // 1.25; values that do not parse, NaN and infinities are left out of the ranking.
          lum = new Double(rs.getString(2).replace('"',' ').replace(',', '.').replace('\t',' ').trim());
          if(!Double.isNaN(lum) && !Double.isInfinite(lum)) shot2lum.put(rs.getInt(1), lum);
        }
        catch(Exception ignore){
        }
      }
      rs.close();
      rs = ADBS.executeQuery("SELECT shot, cell "+
        "FROM sda_owner.usr_sda_supertable_II"+
        " WHERE shot>0 AND column="+column);
      while(rs.next()){
        Double lum;
        try{
          lum = new Double(rs.getString(2).replace('"',' ').replace(',', '.').replace('\t',' ').trim());
          if(!Double.isNaN(lum) && !Double.isInfinite(lum)) shot2lum.put(rs.getInt(1), lum);
        }
        catch(Exception ignore){
        }
      }
    }
    catch(Exception exc){
    }
    finally{
      if(rs != null){
        try{
          rs.close();
        }
        catch(Exception ignore){}
      }
      rs = null;
    }
    // shots ordered by descending luminosity
    List<Integer> lum2shot = new ArrayList<Integer>(shot2lum.keySet());
    // Sorts by descending value; the keys start in ascending shot order and the sort is stable, so
    // equal values keep lower shots first.
    Collections.sort(lum2shot, new Comparator<Integer>(){
        public int compare(Integer a, Integer b){
          return shot2lum.get(b).compareTo(shot2lum.get(a));
        }
      });
    StringBuilder shots = new StringBuilder();
    // Joins the first howMany shots with commas and no trailing comma, for example 3 shots give
    // "5,9,2". With no shots the list is NULL, which matches no shot.
    for(int shot : lum2shot){
      if(shots.length() > 0) shots.append(',');
      shots.append(shot);
      // howMany of 0 or less never reaches 0 here, so every ranked shot is kept.
      if(--howMany == 0) break;
    }
    if(shots.length() == 0) shots.append("NULL");
    Map<int[], String> userDefinedCells = new TreeMap<int[], String>(new IntArrayComparator());
    try{
      rs = ADBS.executeQuery("SELECT shot, column, cell "+
        "FROM sda_owner.usr_sda_supertable_II"+
        " WHERE shot in ("+shots+") ORDER BY shot DESC, column");
      while(rs.next()){
        userDefinedCells.put(new int[]{rs.getInt(1), rs.getInt(2)},
          rs.getString(3).trim().replace('"',' ').replace(',', '.').replace('\t',' '));
      }
    }
    catch(Exception exc){
      // do nothing
    }
    finally{
      if(rs != null){
        try{
          rs.close();
        }
        catch(Exception ignore){}
      }
      rs = null;
    }
    try{
      rs = ADBS.executeQuery("SELECT shot, column, cell "+
        "FROM sda_owner.new_sda_supertable_II"+
        " WHERE shot in ("+shots+") ORDER BY shot DESC, column ASC");
      // Clears earlier rows so the tuple holds only the selected shots.
      tuple.reset();
      int curShot, oldShot=-1;
      int counter=0, col;
      String cell;
      double val;
      int[] key = new int[]{0, 0};
      while(rs.next()){
        curShot = key[0] = rs.getInt(1);
        col = key[1] = rs.getInt(2);
        if(col > names.length) pln("col="+col);
        cell = rs.getString(3);
        if(userDefinedCells.containsKey(key)){
          cell = userDefinedCells.get(key);
        }
        // Cells arrive grouped by shot, so a change of shot closes the previous shot's row.
        if (oldShot != -1 && oldShot != curShot){
          counter++;
          tuple.addRow();
        }
        oldShot = curShot;
        // A decimal comma becomes a dot before parsing, as in the full supertable export.
        cell = cell.replace(',', '.').trim();
        if (colClasses[col] == strClass){
          tuple.fill(col, cell);
        }
        else if (colClasses[col] == int.class){
          tuple.fill(col, Integer.parseInt(cell));
        }
        else{
          val=Double.NaN;
          try{
            val = Double.parseDouble(cell);
          }
          catch(Exception exc){}
          tuple.fill(col, val);
        }
      }
      // Unlike _fillSupertable, no row is added when the query returned nothing.
      if (oldShot != -1) tuple.addRow();
      tree.commit();
    }
    catch(Exception exc){
      throw new RuntimeException(exc);
    }
    finally{
      try{
        if(rs != null) rs.close();
      }
      catch(Exception ignore){}
    }
  }




  /**
   * Chosen by whether the OS name contains "indows" after its first character, as in "Windows 10";
   * otherwise the Unix path is used.
   */
  private static String dir = System.getProperty("os.name").
    indexOf("indows") > 0? "\\\\fileserver.example\\java_users\\html_write\\ShotSummary"
    : "/export/users/html_write/ShotSummary";
  /**
   * Column description for the minitable tuple: column 0 is the int store number, columns 1 to 5
   * are floats, and columns 6 to 20 are nested tuples of six floats each, in the order listed.
   * fillMTRow fills by these indexes, so reordering entries changes where values land.
   */
  private static String mtColString =
    "int Store_Number; " +
    "float Initial_Stack_Size, " +
    "Initial_Luminosity_CDF, " +
    "Initial_Luminocity_D0, " +
    "EffectiveEmittance_from_Lum, " +
    "EffectiveEmittance_from_Emitt; " +
    "ITuple Accumulator          = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple MI_8_Gev             = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple MI_150_GEV           = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Proton_Injection     = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Pbar_Injection_Porch = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Pbar_Injection       = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Before_Ramp          = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Flattop              = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Squeeze              = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Initiate_Collisions  = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Remove_Halo_FW       = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Remove_Halo_SL       = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple Begin_of_HEP_SL      = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple End_of_HEP_FW        = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }; " +
    "ITuple End_of_HEP_SL        = { float P_Vertical, P_Horizontal, P_Longitudinal, Pbar_Vertical, Pbar_Horizontal, Pbar_Longitudinal }";

  private static void fillAllMinitables(ITupleFactory tf) throws IOException{
    // Keeps only names matching miniTablePattern in the minitable directory.
    String[] fnames = new File(dir).list(new FilenameFilter(){
        public boolean accept(File directory, String fname){
          Matcher m = miniTablePattern.matcher(fname);
          return m.matches();
        }
      });
    Arrays.sort(fnames, new Comparator(){
        public int compare(Object o1, Object o2){
          // Strips the five characters of ".html" and compares the numbers, so "999.html" sorts
          // before "1000.html", although string order would put it after.
          return Integer.parseInt(o1.toString().substring(0, o1.toString().length()-5))-
            Integer.parseInt(o2.toString().substring(0, o2.toString().length()-5));
        }
        public boolean equals(Object o){ return false; }
      });
    // One row is added per file, in numeric file order.
    ITuple mtable = tf.create("minitable", "Recomputed Emittances Table", mtColString);
    for(int i=0; i<fnames.length; i++){
      fillMTRow(mtable, dir+File.separator+fnames[i]);
    }
  }

  /**
   * Created on first use and reused for every file; files are parsed one after another.
   */
  private static SAXParserFactory saxF = null;
  private static SAXParser parser = null;

  private static void fillMTRow(final ITuple table, String fname) throws IOException {
    if (saxF == null){
      saxF = SAXParserFactory.newInstance();
    }
    if (parser == null){
      try{
        parser = saxF.newSAXParser();
      }
      catch(Exception exp){
        throw new RuntimeException(exp);
      }
    }
    try{
      // The handler counts tables, rows within the current table and cells within the current row,
      // and collects the text of each td cell; on the closing td it maps the cell by these counts
      // to a tuple column.
      parser.parse(new File(fname), new DefaultHandler(){
          int tcount=0, rcount=0, ccount=0;
          StringBuffer sb = null;

          public void characters(char[] ch, int start, int length){
            // sb is only set inside a td, so text outside cells is dropped.
            if(sb != null) sb.append(ch, start, length);
          }

          public void endDocument(){
            // The row for this file is added when the document ends, even if some cells were not
            // found.
            table.addRow();
          }

          public void startDocument(){
            ccount = rcount = tcount = 0;
            sb = null;
          }

          public void startElement(String uri, String localName, String qName, Attributes attributes){
            if("table".equalsIgnoreCase(qName)){
              tcount++;
              // A new table restarts the row and cell counts, and a new row restarts the cell
              // count.
              ccount=rcount=0;
            }
            else if ("tr".equalsIgnoreCase(qName)){
              rcount++;
              ccount=0;
            }
            else if("td".equalsIgnoreCase(qName)){
              ccount++;
              sb = new StringBuffer();
            }
          }

          public void endElement(String uri, String localName, String qName){
            if("td".equalsIgnoreCase(qName)){
              String data = sb.toString().trim();
              sb = null;
              StringTokenizer st;
              ITuple tp;
              float v;
              // In the first table, cell 2 holds the store number (column 0) and cell 5 the value
              // for column 1.
              if(tcount == 1 ){
                if(ccount == 2){
                  // A store number that does not parse throws; parse wraps it in a
                  // RuntimeException and the whole export stops.
                  table.fill(0, Integer.parseInt(data));
                }
                else if(ccount == 5){
                  try{
                    table.fill(1, Float.parseFloat(data));
                  }
                  catch(Exception exc){
                    table.fill(1, Float.NaN);
                  }
                }
              }
              else if (tcount == 2){
                if (rcount == 16){
                  if(ccount == 1){
                    // Row 16 cell 1 holds two values, the second in parentheses: "1.2 (3.4)" gives
                    // 1.2 for column 4 and 3.4 for column 5.
                    st = new StringTokenizer(data, "()");
                    try{
                      v = Float.parseFloat(st.nextToken().trim());
                      table.fill(4, v);
                    }
                    catch(Exception exc){
                      table.fill(4, Float.NaN);
                    }
                    try{
                      v = Float.parseFloat(st.nextToken().trim());
                      table.fill(5, v);
                    }
                    catch(Exception exc){
                      table.fill(5, Float.NaN);
                    }
                  }
                }
                else if (rcount == 17){
                  if(ccount == 1){
                    try{
                      v = Float.parseFloat(data);
                      table.fill(2, v);
                    }
                    catch(Exception exc){
                      table.fill(2, Float.NaN);
                    }
                  }
                  if(ccount == 3){
                    try{
                      v = Float.parseFloat(data);
                      table.fill(3, v);
                    }
                    catch(Exception exc){
                      table.fill(3, Float.NaN);
                    }
                  }
                }
                else if ((rcount > 1 && rcount < 13 && rcount !=4) || rcount == 14){
                  // Rows 2 to 15 except 4 map in order onto the nested tuples: rows 2 and 3 to 6
                  // and 7, rows 5 to 12 to 8 to 15, row 14 to 18, and rows 13 and 15 to the pairs
                  // 16/17 and 19/20 below.
                  tp = (rcount<4) ? table.getTuple(5+rcount-1 ) : (rcount != 14 ? table.getTuple(5+rcount-2) : table.getTuple(18));
                  try{
                    v = Float.parseFloat(data);
                    // Cell n goes to nested column n-1, and the sixth cell completes the nested
                    // row.
                    tp.fill(ccount-1, v);
                  }
                  catch(Exception exc){
                    tp.fill(ccount-1, Float.NaN);
                  }
                  if(ccount == 6) tp.addRow();
                }
                else if (rcount == 13 || rcount == 15){
                  ITuple fw = (rcount == 13 ? table.getTuple(16) : table.getTuple(19));
                  ITuple sl = (rcount == 13 ? table.getTuple(17) : table.getTuple(20));
                  // Each cell holds two values, the second in brackets: "1.0 [2.0]" gives 1.0 for
                  // the first tuple and 2.0 for the second.
                  st = new StringTokenizer(data, "[]");
                  try{
                    v = Float.parseFloat(st.nextToken().trim());
                    fw.fill(ccount-1, v);
                  }
                  catch(Exception exc){
                    fw.fill(ccount-1, Float.NaN);
                  }
                  try{
                    v = Float.parseFloat(st.nextToken().trim());
                    sl.fill(ccount-1, v);
                  }
                  catch(Exception exc){
                    sl.fill(ccount-1, Float.NaN);
                  }
                  if(ccount == 6){
                    fw.addRow();
                    sl.addRow();
                  }
                }
              }
            }
          }
        });
    }
    catch(Exception exc){
      throw new RuntimeException(exc);
    }
  }

  private static String levelDir = "c:\\TevHLS";
  /**
   * Column description for the level tuple: a long timestamp, a time string, then 25 HLSLEV, 25
   * HLSCEL and 3 HLSPRE floats, the same names and order as the header that saveLevelsTSV writes.
   */
  private static String levColString =
    "long timestampMS; "+
    "string time; "+
    "float G:HLSLEV[0], "+
    "G:HLSLEV[1],  "+
    "G:HLSLEV[2],  "+
    "G:HLSLEV[3],  "+
    "G:HLSLEV[4],  "+
    "G:HLSLEV[5],  "+
    "G:HLSLEV[6],  "+
    "G:HLSLEV[7],  "+
    "G:HLSLEV[8], "+
    "G:HLSLEV[9],  "+
    "G:HLSLEV[10], "+
    "G:HLSLEV[11], "+
    "G:HLSLEV[12], "+
    "G:HLSLEV[13], "+
    "G:HLSLEV[14], "+
    "G:HLSLEV[15], "+
    "G:HLSLEV[16],"+
    "G:HLSLEV[17], "+
    "G:HLSLEV[18], "+
    "G:HLSLEV[19], "+
    "G:HLSLEV[20], "+
    "G:HLSLEV[21], "+
    "G:HLSLEV[22], "+
    "G:HLSLEV[23], "+
    "G:HLSLEV[24],"+
    "G:HLSCEL[0], "+
    "G:HLSCEL[1],  "+
    "G:HLSCEL[2],  "+
    "G:HLSCEL[3],  "+
    "G:HLSCEL[4],  "+
    "G:HLSCEL[5],  "+
    "G:HLSCEL[6],  "+
    "G:HLSCEL[7],  "+
    "G:HLSCEL[8], "+
    "G:HLSCEL[9],  "+
    "G:HLSCEL[10], "+
    "G:HLSCEL[11], "+
    "G:HLSCEL[12], "+
    "G:HLSCEL[13], "+
    "G:HLSCEL[14], "+
    "G:HLSCEL[15], "+
    "G:HLSCEL[16],"+
    "G:HLSCEL[17], "+
    "G:HLSCEL[18], "+
    "G:HLSCEL[19], "+
    "G:HLSCEL[20], "+
    "G:HLSCEL[21], "+
    "G:HLSCEL[22], "+
    "G:HLSCEL[23], "+
    "G:HLSCEL[24],"+
    "G:HLSPRE[0], "+
    "G:HLSPRE[1],  "+
    "G:HLSPRE[2]";

  private static void fillAllLevels(ITupleFactory tf) throws IOException{
    // Takes every ".lev" file in the level directory.
    File[] files = new File(levelDir).listFiles(new FilenameFilter(){
        public boolean accept(File directory, String fname){
          return fname.endsWith(".lev");
        }
      });
    // Orders files by last-modified time, oldest first.
    Arrays.sort(files, new Comparator(){
        public int compare(Object o1, Object o2){
          File f1 = (File)o1, f2 = (File)o2;
          return new Long(f1.lastModified()).compareTo(new Long(f2.lastModified()));
        }
        public boolean equals(Object o){ return false; }
      });
    ITuple mtable = tf.create("HLS Data", "Horizontal Level System - level, temperature (Deg C), Pressure", levColString);
    for(int i=0; i<files.length; i++){
      fillLevels(mtable, files[i]);
    }
  }

  private static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");

  private static void fillLevels(ITuple it, final File f){
  }

  /**
   * Writes a tab-separated header, "Time" followed by 25, 25 and 3 channel names, each ending with
   * a tab, then appends each ".lev" file's data oldest first.
   */
  private static void saveLevelsTSV(String fname) throws IOException{
    FileOutputStream fos = new FileOutputStream(new File(fname));
    File[] files = new File(levelDir).listFiles(new FilenameFilter(){
        public boolean accept(File directory, String fname){
          return fname.endsWith(".lev");
        }
      });
    Arrays.sort(files, new Comparator(){
        public int compare(Object o1, Object o2){
          File f1 = (File)o1, f2 = (File)o2;
          return new Long(f1.lastModified()).compareTo(new Long(f2.lastModified()));
        }
        public boolean equals(Object o){ return false; }
      });
    StringBuffer sb = new StringBuffer();
    sb.append("Time\t");
    for(int i=0; i<25; i++){
      sb.append("G:HLSLEV[").append(i).append("]\t");
    }
    for(int i=0; i<25; i++){
      sb.append("G:HLSCEL[").append(i).append("]\t");
    }
    for(int i=0; i<3; i++){
      sb.append("G:HLSPRE[").append(i).append("]\t");
    }
    sb.append('\n');
    // The header is flushed before any file's data is written.
    fos.write(sb.toString().getBytes());
    fos.flush();
    sb=null;
    for(int i=0; i<files.length; i++){
      saveLevels(fos, files[i]);
    }
    fos.close();
  }

  private static void saveLevels(OutputStream os, final File f){
  }

  /**
   * Copies a web resource to a local file line by line, trimming each line and ending it with
   * "\n", so line endings and leading or trailing spaces are not kept. Any failure prints a stack
   * trace and leaves whatever was written so far.
   */
  private static void saveURL(String urlStr, String filename){
    URL url;
    LineNumberReader lnr = null;
    FileOutputStream fos = null;
    try{
      url = new URL(urlStr);
      lnr = new LineNumberReader(new InputStreamReader(url.openStream()));
      fos = new FileOutputStream(filename);
      String line = null;
      do{
        line = lnr.readLine();
        if (line != null){
          fos.write((line.trim()+"\n").getBytes());
        }
      }while(line != null);
    }
    catch(Exception exc){
      exc.printStackTrace();
    }
    finally{
      // Both streams are closed in finally, and each close failure is ignored separately.
      if(fos != null){
        try{
          fos.close();
          fos = null;
        }
        catch(Exception exc){
          fos = null;
        }
      }
      if(lnr != null){
        try{
          lnr.close();
          lnr = null;
        }
        catch(Exception exc){
          lnr = null;
        }
      }
    }
  }
}
