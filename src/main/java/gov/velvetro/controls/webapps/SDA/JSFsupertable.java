/*
 * JSF backing bean that builds a table of string rows, one per shot, from cell rows of the
 * supertable and then overlays user corrections on it. The render flags, set by valueChanged or by
 * the actions, choose the filter mode: latest shots, date range, numeric range, text search or the
 * correction table alone. Each loader returns the main result set and stores the matching
 * correction rows in usrRs, which createWholeTable reads afterwards. wholeTable is cached, and
 * setting it to null makes getWholeTable rebuild it. Column titles must be loaded before a table
 * is built, because each row's width is the number of titles.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

public class JSFsupertable  implements DbServer.Constants, Serializable
{
  public static boolean classBugs = true;

  /**
   * When above zero, the latest-shots query only looks at shots below this number.
   */
  int maxStore = 0;
  /**
   * Number of distinct shots the latest-shots query fetches.
   */
  int lastStores = 30;
  ArrayList<String[]> wholeTable = null;
  ArrayList<Object> columnTitles = null;
  /**
   * Correction rows fetched with the main query; createWholeTable applies them after building the
   * rows.
   */
  CachedResultSet     usrRs = null;
  
  /**
   * Formats numeric cells to three decimals.
   */
  DecimalFormat df3 = new DecimalFormat("#######.000");
  String searchString, beginDate, endDate;
  double maxValue, minValue;
  /**
   * Column the filters search in; -1 means no filter column, which is the latest-shots mode.
   */
  int columnSelection = -1;
  
  boolean renderDate = false;
  boolean renderNumber = false;
  boolean renderString = false;
  boolean renderLast = true;
  private boolean renderCorrection = false;
  
  public boolean isRenderCorrection() { return renderCorrection; }
  public boolean isRenderDate() { return renderDate; }
  public boolean isRenderNumber() { return renderNumber; }
  public boolean isRenderString() { return renderString; }
  public boolean isRenderLast() { return renderLast; }
  
  
  /**
   * Maps the chosen column to one filter mode. Columns 1-5 and 205 are treated as dates, 7-9 as
   * text and -1 as latest shots. Any other value, such as 6 or 12, is treated as numeric.
   */
  public void valueChanged(ValueChangeEvent evt)
  {
      columnSelection = (Integer)evt.getNewValue();
      pt("select new value = " + columnSelection);
      renderCorrection = false;
      if( (columnSelection>=1 && columnSelection <=5) ||
          columnSelection==205 ) {
          renderDate = true;
          renderNumber = false;
          renderString = false;
          renderLast = false;
      }
      else if ( columnSelection>=7 && columnSelection <=9 ) {
          renderString = true;
          renderDate = false;
          renderNumber = false;
          renderLast = false;
      }
      else if(columnSelection ==-1) {
          renderLast = true;
          renderString = false;
          renderDate = false;
          renderNumber = false;
      }
      else {
          renderLast = false;
          renderString = false;
          renderDate = false;
          renderNumber = true;
      }
  }
  
  public void setColumnSelection(int ss)
  {
      columnSelection = ss;
  }
  public int getColumnSelection() { return columnSelection; }
  
  public void setMaxValue(double dd)
  {
      if( maxValue != dd) maxValue = dd;
  }
  
  public void setMinValue(double dd)
  {
      if( minValue != dd) minValue = dd;
  }
  public void setSearchString(String ss)
  {
      // The String setters compare by reference, so an equal but distinct string is still
      // assigned.
      if(searchString != ss)searchString = ss;
  }
  
  public String getSearchString()
  {
      return searchString;
  }
  
  public double getMinValue()  {  return minValue; }
  public double getMaxValue()  {  return maxValue;}
  
  public void setBeginDate(String ss)
  {
      if(beginDate != ss) beginDate = ss;
  }
  
  public String getBeginDate()  { return beginDate; }
  
  
 public void setEndDate(String ss)
  {
      if(endDate != ss )endDate = ss;
  }
  
  public String getEndDate()  { return endDate; }
  /**
   * MAX_SHOTS caps the rows a table can hold. MAX_CELLS caps the rows a filtered query returns
   * through "top".
   */
  public static int MAX_SHOTS = 500;
  public static int MAX_CELLS = 108500;
  
  /**
   * Titles come from rows whose shot is -1, with each row's cell giving one title.
   */
  private String titleSql = "select * from appdb.sdaowner.new_sda_supertable_IV where shot=-1" ;
  public void setMaxStore(int m)
  {
      if(maxStore != m) {
        maxStore = m;
        wholeTable = null;
      }
  }
     
  public int getMaxStore() { return maxStore; }
  public int getLastStores() { return lastStores; }
      
  /**
   * A change is accepted only if the new or the current value is below MAX_SHOTS. From 30, a
   * change to 800 is accepted because 30 < 500, but a later change from 800 to 900 is ignored.
   */
  public void setLastStores(int s) 
  {
      if( lastStores !=s && ( s<MAX_SHOTS || lastStores < MAX_SHOTS ) ) {
          lastStores = s;
          wholeTable = null;
      }
  }

  public ArrayList<Object> getColumnTitles() 
  {
      if(columnTitles ==null)
          loadTitles();
      return columnTitles;
  }


  private void loadTitles()
  {
      try {
          CachedResultSet rs = ADBS.executeQuery(titleSql);
          columnTitles = new ArrayList<Object>();
          String cell = "";
          int i=0;
          while (rs.next()) {
             cell = rs.getString("cell");
             columnTitles.add(cell);
          }
      } catch(Exception ex) { ex.printStackTrace(); }
  }

 
  /**
   * Works in two steps. It first finds the newest lastStores distinct shots, then fetches every
   * cell of the shot range they span. With lastStores 30 and shots 1000 down to 971, both queries
   * cover 971..1000. Returns null when no shot is found.
   */
  private CachedResultSet loadLaststores()
  {
      pt("reloadWholeTable() ");
      String sql = "";
      if (maxStore > 0) {
        sql = "select distinct top " + lastStores + " shot from "+
                "appdb.sdaowner.new_sda_supertable_iv"+" where shot<" + maxStore +
                " order by shot desc";
      }
      else {
        sql = "select distinct top " + lastStores + " shot from "+
                "appdb.sdaowner.new_sda_supertable_iv"+ " order by shot desc";
      }
      CachedResultSet rs = null;
      try {
          rs = ADBS.executeQuery(sql);
          if(rs == null || !rs.next() ) {
              return null;
          }
              
          // Rows are ordered by shot descending, so the first row holds the highest shot and the
          // last row the lowest.
          int maxs = rs.getInt("shot");
          rs.last();
          int mins  = rs.getInt("shot");
          pt("get last min_shot " + mins + ", max_shot " + maxs);

          sql = "select * from " + "appdb.sdaowner.new_sda_supertable_iv" + " where shot>=" +
                         mins +" and shot<=" + maxs + " order by shot desc";
          rs = ADBS.executeQuery(sql);
          
          String usrSql = "select * from "+  "appdb.sdaowner.usr_sda_supertable_iv"+
                        " where shot>=" +
                         mins +" and shot<=" + maxs + " order by shot desc";
  
          usrRs = ADBS.executeQuery(usrSql);
          
          pt("usr_rs sql = " + usrSql );
          pt("get usr_rs.size=" + usrRs.size());
          
      } catch (Exception ex) {
          ex.printStackTrace();
      }  
    
      return rs;
  }

 

  
   /**
    * Rows must arrive ordered by shot, as every loader requests, and a new entry starts each time
    * the shot changes. Column numbers index straight into an array sized to the title count.
    * Returns null without touching wholeTable when rs is null, so the previous table stays.
    */
   public ArrayList<String[]> createWholeTable(CachedResultSet rs)
   {
      if(rs==null) return null;
      int shot = -2;
      int column =0;
      String cell = null;
      String[] entry = null;
      
      wholeTable = new ArrayList<String[]>();
      while(rs.next()) {
          
          if( rs.getInt("shot") !=shot) {
              shot = rs.getInt("shot");
              // Limits the result to MAX_SHOTS rows. When the 501st shot appears, 499 rows are
              // stored, the loop stops, and the pending 500th row is added after the loop.
              if(wholeTable.size() ==MAX_SHOTS-1 ) break;
              if(entry!=null) wholeTable.add(entry);
              entry = new String[columnTitles.size()];
              // Only in correction mode does slot 0 get the shot number. Otherwise slot 0 is
              // filled only by a column-0 cell.
              if(renderCorrection)
                    entry[0] = ""+shot;

          }
              
          column = rs.getInt("column");
          cell = rs.getString("cell");
          if(cell.startsWith("NaN") ) cell = "0.0";
          // Columns 10 and above, except 205, are numeric: "3.14159" becomes "3.142", and text
          // that does not parse is kept as is.
          if( column >=10 && column !=205 ) {
              try {
                  double d = Double.parseDouble(cell);
                  entry[column] = df3.format(d);
              } catch(Exception ex) {
                  entry[column] = cell;
              }
              
          }
          else
              entry[column] = cell;
      
      }
      if(entry != null) wholeTable.add(entry);
      rs.close();
      rs = null;
      
      // apply user corrections on top of the matching shot rows
      int index = 0;
      // For each correction row, rows whose slot 0 equals its shot get the corrected cell. index
      // moves to the last match, so later scans start there, which relies on both sets being
      // ordered by shot descending.
      while( usrRs !=null && usrRs.next() ) {
          shot = usrRs.getInt("shot");
          column =  usrRs.getInt("column");
          cell = usrRs.getString("cell");
          for( int i=index; i<wholeTable.size(); i++ ) {
              String[] col = wholeTable.get(i);
              if( col[0]!=null && Integer.parseInt(col[0]) == shot ) {
                  index = i;
                  col[column] = cell;
              }
              
          }
          
      }

      return wholeTable;
  }
 
  /**
   * Loads the titles first so that createWholeTable can size its rows, and turns a lastStores of 0
   * back into 30.
   */
  public CachedResultSet loadLast()
  {
      if(columnTitles ==null ) loadTitles();
      CachedResultSet rs = null;
      
      if(lastStores == 0) lastStores  = 30;
      rs = loadLaststores();
      
      return rs;
 
  }
 
  /**
   * Restores the starting state; the next getWholeTable call reloads the latest 30 shots.
   */
  public void clearAction(ActionEvent evt)
  {
      pt("clear action");
      maxStore = 0;
      lastStores = 30;
      wholeTable =null;
      maxValue = 0.0;
      minValue = 0.0;
      beginDate = "";
      endDate = "";
      searchString = "";
      renderLast = true;
      renderDate = false;
      renderNumber = false;
      renderString = false;
      renderCorrection = false;
      columnSelection = -1;
      
      
  }

 
  public ArrayList getWholeTable()
  {
      pt("getWholeTable() begindate=" + beginDate + "  enddate=" + endDate);
      if(wholeTable==null) {
          CachedResultSet rs = loadLast();
          wholeTable = createWholeTable(rs);
      }
     
     return wholeTable;
      
  }
  /**
   * Logs the request parameters, then runs the query for whichever render flag is set, checking
   * them in the order date, number, text, latest. The rebuilt table replaces the cached one unless
   * the query returned null.
   */
  public void reloadAction(ActionEvent evt) 
  {
    pt("\r\n\r\n ------------------------ reload new3");
    
    Map paramMap
          = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
    
    Iterator it = paramMap.keySet().iterator();

    while(it.hasNext()) {
        Object key = it.next();
        pt("key=" + key +" \t value=" + paramMap.get(key));
    }
           
    CachedResultSet rs = null;
    if (renderDate) {
        rs = reloadByDate();
        createWholeTable(rs);
    }
    else if(renderNumber) {
        rs = reloadByNumber();
        createWholeTable(rs);
    }
    else if(renderString) {
        rs = reloadByString();
        createWholeTable(rs);
    }
    else if( renderLast) {
        rs = loadLast();
        createWholeTable(rs);
    }
    
    return ;
  }
  
  /**
   * Shows the correction table by itself. Clearing usrRs stops corrections being laid over
   * themselves, and renderCorrection makes slot 0 hold each row's shot.
   */
  public void loadCorrectionAction(ActionEvent evt)
  {
      pt("\r\n ---------------------- load correction");
      renderCorrection = true;
      renderLast = false;
      renderDate = false;
      renderString = false;
      renderNumber = false;
           
      CachedResultSet rs = null;
        
      rs = reloadCorrection();
      usrRs = null;
      createWholeTable(rs);

  }
  
  private CachedResultSet reloadCorrection()
  {
      String usrSql = "select * from "+  "appdb.sdaowner.usr_sda_supertable_IV"+
                            " order by shot desc, column";
      CachedResultSet rs = null;
      try {
          rs = ADBS.executeQuery(usrSql);
      } catch (Exception ex) { ex.printStackTrace(); }
      return rs;
      
  }
  
  /**
   * Self-join: alias a picks shots whose cell in the chosen column converts to a datetime strictly
   * between the two dates, and alias b returns every cell of those shots. The correction query
   * applies the same shot filter.
   */
  private CachedResultSet reloadByDate()
  {
      pt( "\r\n reloadByString()");
      
      try {
          String sql = "select top "+MAX_CELLS+" b.* from " + "appdb.sdaowner.new_sda_supertable_IV" + " a, "+
       "appdb.sdaowner.new_sda_supertable_iv" + " b where a.shot>0 and soundex(a.cell)='0000' and a.column="  
               + columnSelection + 
          " and convert(datetime,a.cell) > '" + escapeSql(beginDate) + "' and convert(datetime,a.cell)<'" + 
                  escapeSql(endDate) + "' and a.shot=b.shot order by b.shot desc,b.column";
          String usrSql = "select * from " + "appdb.sdaowner.usr_sda_supertable_IV" + 
                " where shot in (select shot from " +  "appdb.sdaowner.new_sda_supertable_IV" +
                " where soundex(cell)='0000' and column=" + columnSelection + 
                " and convert(datetime,cell) > '" + escapeSql(beginDate) + "' and convert(datetime,cell) < '" +
                 escapeSql(endDate) + "' and shot>0) order by shot desc, column";
          pt( "\r\n sql = " + sql );
          pt( "\r\n usrSql = " + usrSql );
          CachedResultSet rs = ADBS.executeQuery(sql);
          usrRs = ADBS.executeQuery(usrSql);
         return rs;
    } catch (Exception ex) { ex.printStackTrace(); }
    return null;
      
  }
  
  private CachedResultSet reloadByNumber()
  {
      pt("\r\n reloadByNumber()");
      try {
          // Cells containing a comma are excluded before the numeric(10,2) conversion. Both bounds
          // are strict, so after clearAction sets both to 0 no shot matches.
          String sql = "select top "+MAX_CELLS+" b.* from " +"appdb.sdaowner.new_sda_supertable_IV" + " a, " +
                "appdb.sdaowner.new_sda_supertable_iv"+" b " +
                "where soundex(a.cell)='0000' and a.cell not like '%,%' and " +
                " a.column=" + columnSelection+
                " and convert(numeric(10,2),a.cell) > " + minValue + 
                " and convert(numeric(10,2),a.cell) < "+ maxValue + 
                " and a.shot>0 "+
                " and a.shot=b.shot order by b.shot desc,b.column";
         pt("\r\n sql = " + sql);
         
         String usrSql = "select * from " + "appdb.sdaowner.usr_sda_supertable_IV" +  " where shot "+
                " in (select shot from " + "appdb.sdaowner.new_sda_supertable_IV" +" where" +
                " soundex(cell)='0000' and cell not like '%,%' and " +
                " column=" + columnSelection + " and" +
                " convert(numeric(10,2),cell) > " + minValue + " and" +
                " convert(numeric(10,2),cell) < " + maxValue + " and shot>0 " +
                " ) order by shot desc, column";
        pt("\r\n usrSql = " + usrSql);
        CachedResultSet rs = ADBS.executeQuery(sql);
        usrRs = ADBS.executeQuery(usrSql);
        return rs;
       
    } catch (Exception ex) { ex.printStackTrace();}
    return null;
  }
  
  private CachedResultSet reloadByString()
  {
      pt("\r\n reloadByString()");
      
      try {
          // Matches the search text anywhere in the chosen column's cell, then returns all cells
          // of the matching shots.
          String sql = "select top "+MAX_CELLS+" b.* from " + "appdb.sdaowner.new_sda_supertable_IV" + " a, " +
                "appdb.sdaowner.new_sda_supertable_iv" + " b " +
                "where a.cell like '%" + escapeSql(searchString) + 
                "%' and  a.column=" + columnSelection + " and" +
                " a.shot>0 " + 
                " and a.shot=b.shot order by b.shot desc, b.column";
         pt("\r\n sql = " + sql);
         
         String usrSql = "select * from " + "appdb.sdaowner.usr_sda_supertable_IV" + " where shot "+
                " in (select shot from " +  "appdb.sdaowner.new_sda_supertable_IV" + " where cell" +
                " like '%" + escapeSql(searchString) + "%' and  column=" + columnSelection + " and" +
                " shot>0 ) order by shot desc, column";
         pt("\r\n usrSql = " + usrSql);
         
         CachedResultSet rs = ADBS.executeQuery(sql);
         usrRs = ADBS.executeQuery(usrSql);
         return rs;
       
        
      } catch (Exception ex) { ex.printStackTrace();}
    return null;
  }
  
  // doubles single quotes so user text stays inside its SQL string literal
  private static String escapeSql(String s)
  {
      // Null is returned unchanged, so concatenating it into the SQL yields the text null.
      return s == null ? null : s.replace("'", "''");
  }

 
  /**
   * Writes the message to standard output.
   */
  public static void pt(String msg) {System.out.println(msg);}
  
 

}
