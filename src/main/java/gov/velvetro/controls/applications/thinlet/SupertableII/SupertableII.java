/*
 * Builds a desktop control page around the table widget "st". The table holds one row per shot and
 * numbered data columns, all read from the database, and the user can filter shots and columns,
 * edit cells and write the edits back. readColumnNames and readAllShots lay out the header row and
 * the checkbox panels; loadDataFromDB fills the rows; transpose swaps rows and columns; tabChange
 * hides deselected shots and columns. All data operations work on transposedBackupRows, which
 * keeps every row, including rows tabChange has taken out of the table. rebuild runs a
 * SupertableIIBuilder thread and polls it with a Timer, and the daemon checkbox repeats this on
 * its own for new shots.
 */
package gov.velvetro.controls.applications.thinlet.SupertableII;

import gov.velvetro.controls.applications.acctables.SdaAidaExport;
import gov.velvetro.controls.applications.acctables.SupertableIIBuilder;
import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import thinlet.FrameLauncher;

public class SupertableII extends CommonThinlet
{
  private static final long serialVersionUID = 1L;
  
   /** Shortcut for System.out.println. */
  public static final void pln( Object o )
  {
    System.out.println(o);
  }
  
  /**
   * Application-wide properties from ApplicationManager. They are null when initialisation in main
   * failed; then getPref always returns its default and savePref only prints a message.
   */
  private Properties props = null;
  
  public SupertableII( Properties p )
  {
    props = p;
    try
    {
      // The layout must be parsed and added before the steps below, because every later step looks
      // widgets up with find.
      add( parse("supertableII.xml") ); // parse the XML file
    }
    catch( Exception exc )
    {
      exc.printStackTrace();
    }
    
    loadPrefs();
    // readColumnNames creates the header row as row 0 of the table and fills the column
    // checkboxes; readAllShots fills the shot checkboxes. No cell data is loaded until
    // loadDataFromDB is called.
    readColumnNames();
    readAllShots();

    // A process running as the "console" user counts as logged in without Kerberos and gets the
    // same enabled controls that login() turns on.
    if( System.getProperty("user.name").equals("console") )
    {
      loggedIn = true;
      theUser = "console";
      for( int i = 0 ; i < disabledControls.length ; i++ )
        setBoolean( find(disabledControls[i]), "enabled", true );
      setBoolean( find("login"), "enabled", false );
    }
  }
  
  public static void main( String[] args )
  {
    Properties props = null;
    try
    {
      // Loading the class first means a missing framework fails here and is swallowed by the
      // catch. props then stays null and the page still starts.
      Class.forName("gov.velvetro.controls.framework.ApplicationManager");
      ApplicationManager.init(args);
      props = ApplicationManager.getProperties();
    }
    catch( Exception exc )
    {
      /* do nothing */
    }
    
    final SupertableII sdav = new SupertableII(props);
    // Opens a 1000x750 frame; closing the window destroys the page and ends the JVM.
    new FrameLauncher("SupertableII Control Page",sdav,1000,750)
    {
      private static final long serialVersionUID = 1L;
      public void windowClosing(WindowEvent e)
      {
        sdav.destroy();
        System.exit(0);
      }
    };
  }
  
  private JFileChooser chooser = null;
  
  /**
   * File chooser filter. Directories are always accepted so the user can move between folders.
   * Files match by a case-sensitive suffix test, so "DATA.XLS" is not listed by the ".xls" filter.
   */
  private static final class MyFilter extends FileFilter
  {
    private String ext = null;
    private String desc = null;
    public String getExt()
    {
      return ext;
    }
    MyFilter( String ext, String desc )
    {
      this.ext = ext;
      this.desc = desc;
    }
    public boolean accept( File f )
    {
      return f.isDirectory() || f.getName().endsWith(ext);
    }
    public String getDescription()
    {
      return desc;
    }
  }
  private MyFilter datFilter  = new MyFilter(".dat","Tab separated data files");
  private MyFilter xlsFilter  = new MyFilter(".xls","Tab separated Excel files");
  private MyFilter htmlFilter = new MyFilter(".html","HTML files");
  
  

  public Dimension getPreferredSize()
  {
    return new Dimension( 1000, 750 );
  }
  
  // ///////////////////////////////////////////////////////////////////////////
  //                              PREFERENCES
  //
  private void savePref( String pname, String pvalue )
  {
    // For a name p the key is the class name, a dot, then p. Backslashes in the value become
    // forward slashes, so "C:\tmp" is stored as "C:/tmp".
    if( pname == null || pvalue == null || props == null )
      pln("Have problems saving property " + pname + " with value " + pvalue );
    else
      props.setProperty( getClass().getName()+'.'+pname, pvalue.replace('\\','/') );
  }
  // If no value is stored -> return the default
  private String getPref( String pname, String def )
  {
    // Reads the same prefixed key that savePref writes; returns def when props is null or the key
    // is absent.
    String val = null;
    if( props != null )
      val = props.getProperty(getClass().getName()+'.'+pname);
    return val != null ? val : def;
  }
  
  private void loadPrefs()
  {
  }

  
  private String getText( String name )
  {
    // Returns null when no widget has this name, and setText below does nothing in that case.
    Object o = find(name);
    if( o == null )
      return null;
    return getString( o, "text" );
  }
  private void setText( String name, String txt )
  {
    Object o = find(name);
    if( o != null )
      setString( o, "text", txt );
  }

  
  /**
   * False means each table row is one shot and each column one numbered data column. True means
   * table rows are data columns and header columns are shots. Nearly every index calculation below
   * branches on this flag.
   */
  private boolean transposed = false;
 
  /**
   * Parsed the first time editCell runs and reused after that; apply(true) removes it from the
   * desktop but keeps the object.
   */
  private Object editCellDialog = null;
  
  public void editCell( Object cell )
  {
    if( editCellDialog == null )
    {
      try
      {
        editCellDialog = parse( "edit_cell.xml" );
      }
      catch( Exception exc )
      {
        pln("cannot find/parse edit_cell.xml");
        return;
      }
      setBoolean( editCellDialog, "resizable", true );
    }
    
    // Untransposed, the "shot" spinner indexes table rows and "column" indexes header columns;
    // transposed, the two swap. Each maximum is a count minus one, and the start value is 1 unless
    // only one row or column exists. Example: 5 table rows give a range of 0..4 starting at 1.
    if( !transposed )
    {
      setInteger( find( editCellDialog, "shot" ),   "maximum", getCount(find("st")) - 1 );
      setInteger( find( editCellDialog, "column" ), "maximum", getCount(getWidget(find("st"),"header")) - 1 );
      setString( find(editCellDialog,"shot"), "text", "" + ( getCount(find("st")) > 1 ? 1 : 0 ) );
      setString( find(editCellDialog,"column"), "text", "" + ( getCount(getWidget(find("st"),"header")) > 1 ? 1 : 0) );
    }
    else
    {
      setInteger( find( editCellDialog, "column" ), "maximum", getCount(find("st")) - 1 );
      setInteger( find( editCellDialog, "shot" ),   "maximum", getCount(getWidget(find("st"),"header")) - 1 );
      setString( find(editCellDialog,"column"), "text", "" + ( getCount(find("st")) > 1 ? 1 : 0 ) );
      setString( find(editCellDialog,"shot"), "text", "" + ( getCount(getWidget(find("st"),"header")) > 1 ? 1 : 0) );
    }
    setInteger( find( editCellDialog, "column" ), "minimum", 0 );
    populateECD();
    add( editCellDialog );
  }
  
  public void populateECD()
  {
    // r and c index the table as currently shown, so rows hidden by tabChange cannot be reached
    // from the dialog.
    int r; // row of the table where it is the selected cell
    int c; // column    
    
    if( !transposed )
    {
      r = Integer.parseInt( getString( find(editCellDialog,"shot"), "text" ) );
      c = Integer.parseInt( getString( find(editCellDialog,"column"), "text" ) );
      // Row 0 is the header row built by readColumnNames, so it has no shot number; any other row
      // holds its shot in cell 0. The column name is read from row 0 at the same column.
      if( r == 0 )
        setString( find(editCellDialog,"shot number"), "text", "headers" );
      else
        setString( find(editCellDialog,"shot number"), "text", 
                   getString( getItem(getItem(find("st"),r),0), "text" ));
      setString( find(editCellDialog,"column name"), "text",
                 getString( getItem(getItem(find("st"),0),c), "text" ));
    }
    else
    {
      r = Integer.parseInt( getString( find(editCellDialog,"column"), "text" ) );
      c = Integer.parseInt( getString( find(editCellDialog,"shot"), "text" ) );
      // Transposed, row 0 holds the shot numbers and column 0 holds the column names, so the roles
      // of r and c are mirrored.
      if( c == 0 )
        setString( find(editCellDialog,"shot number"), "text", "headers" );
      else
        setString( find(editCellDialog,"shot number"), "text", 
                   getString( getItem(getItem(find("st"),0),c), "text" ));
      setString( find(editCellDialog,"column name"), "text",
                 getString( getItem(getItem(find("st"),r),0), "text" ));
    }
    setString( find(editCellDialog,"text"), "text",
               getString( getItem(getItem(find("st"),r),c), "text" ));
    
    // Apply and OK stay disabled until enableECDButtons is called, so moving the spinners alone
    // never writes text back.
    setBoolean( find(editCellDialog,"apply"), "enabled", false );
    setBoolean( find(editCellDialog,"ok"), "enabled", false );
  }
  
  public void apply()
  {
    apply(false);
  }
  
  public void ok()
  {
    apply(true);
  }
  
  private void apply( boolean close )
  {
    // The trimmed text goes into the cell at the spinner position, using the same row and column
    // mapping as populateECD.
    String str = getString( find(editCellDialog,"text"), "text" ).trim();
    int r;
    int c;
    if( !transposed )
    {
      r = Integer.parseInt( getString( find(editCellDialog,"shot"), "text" ) );
      c = Integer.parseInt( getString( find(editCellDialog,"column"), "text" ) );
    }
    else
    {
      r = Integer.parseInt( getString( find(editCellDialog,"column"), "text" ) );
      c = Integer.parseInt( getString( find(editCellDialog,"shot"), "text" ) );
    }
    Object cell = getItem(getItem(find("st"),r),c);
    setString( cell, "text", str );
    // The red foreground and the "modified" property mark the cell for saveAllModified; the save
    // button is enabled below.
    setColor( cell, "foreground", Color.red ); // mark that I changed this cell
    putProperty( cell, "modified", Boolean.TRUE );
    // Cells outside row 0 also get "user_modified" and the udcColor background. saveAllModified
    // then writes them to the usr_ table, and putResultsIntoTable never overwrites their text.
    if( r != 0 )
    {
      putProperty( cell, "user_modified", Boolean.TRUE );
      setColor( cell, "background", udcColor );
    }
    
    setBoolean( find(editCellDialog,"apply"), "enabled", false );
    setBoolean( find(editCellDialog,"ok"), "enabled", false );
    setBoolean( find("save all table"), "enabled", true );
    
    if( close )
      remove( editCellDialog );
  }
  
  public void enableECDButtons()
  {
    setBoolean( find(editCellDialog,"apply"), "enabled", true );
    setBoolean( find(editCellDialog,"ok"), "enabled", true );
  }
  
  public void incFontSize()
  {
    // Every widget's own font grows by 2 points, then the page's default font grows by the same
    // amount.
    recChangeFontSize(getDesktop(),+2);
    Font f = getFont();
    setFont( f.deriveFont((float)(f.getSize()+2)) );
  }
  public void decFontSize()
  {
    recChangeFontSize(getDesktop(),-2);
    Font f = getFont();
    setFont( f.deriveFont((float)(f.getSize()-2)) );
  }
  /**
   * Walks the widget tree depth-first and resizes each widget that has an explicit font; widgets
   * without one are left alone. A table's header is not among its items, so it is visited
   * separately.
   */
  public void recChangeFontSize( Object o, int delta )
  {
    if( o == null ) return;
    Font f = (Font)get( o, "font" );
    if( f != null )
      setFont( o, f.deriveFont( (float)(f.getSize() + delta) ) );
    if( getClass(o).equals( "table" ) )
      recChangeFontSize( getWidget(o,"header"), delta );
    Object[] items = getItems( o );
    if( items != null )
    for( int i = 0 ; i < items.length ; i++ )
    {
      recChangeFontSize( items[i], delta );
    } 
  }
  
  /**
   * Rows with shot=-1 in the main table hold column names, one per column number. For each such
   * row this adds a header column 150 wide, a header-row cell named "h col N" with the text "N
   * name", and a checkbox with the same text in the "columns" panel, all styled like the "load st"
   * button.
   */
  private void readColumnNames()
  {
    ResultSet rs = null;
    Object header = getWidget( find("st"), "header" );
    // This row becomes row 0 of the table: the header row that later code addresses as index 0 and
    // saves under shot -1.
    Object row = create("row");
    add( find("st"), row );
    Object panel = find("columns");
    setBoolean( panel, "scrollable", true );
    Font f = (Font)get( find("load st"), "font" );
    Color color = (Color)get( find("load st"), "foreground" );
    try
    {
      rs = DbServer.Constants.ADBS.executeQuery(
"SELECT column, cell FROM stadmin.new_sda_supertable_II WHERE shot=-1 ORDER BY column" );
      while( rs.next() )
      {
        int coln = rs.getInt(1);
        String colname = rs.getString(2);
        Object col = create("column");
        setInteger( col, "width", 150 );
        add( header, col );
        Object cell = create("cell");
        setString( cell, "text", "" + coln + ' ' + colname );
        setString( cell, "name", "h col " + coln );
        setFont( cell, f );
        setColor( cell, "foreground", color );
        add( row, cell );
        Object check = create("checkbox");
        setString( check, "text", "" + coln + ' ' + colname );
        setString( check, "name", "check " + coln );
        setFont( check, f );
        setColor( check, "foreground", color );
        setBoolean( check, "selected", true );
        // Column 0 holds the shot number, so its checkbox stays selected and disabled; readColumns
        // forces columns[0] to true in any case.
        setBoolean( check, "enabled", coln != 0 );
        add( panel, check );
      }
    }
    catch( Exception exc )
    { exc.printStackTrace(); }
    finally
    {
      if( rs != null )
        try{ rs.close(); rs = null; }catch(Exception exc){}
    }
    
    // At this point the only row is the header row; it becomes the initial full row set.
    if( !transposed )
      transposedBackupRows = getItems( find("st") );
  }
  
  /**
   * Maps a shot number as text, without the '#', to whether that shot is shown. The map outlives
   * readAllShots reloads, so selections survive a save. tabChange reads it to hide rows or to zero
   * header widths.
   */
  private Map<String,Boolean> presentShots = null;
  public void setPresentShot( String checkName, boolean b )
  {
    // Checkbox names are "#" plus the shot, so substring(1) drops the '#': "#1234" becomes key
    // "1234".
    presentShots.put( checkName.substring(1).trim(), b ? Boolean.TRUE : Boolean.FALSE );
  }
  
  public void readRestOfShots()
  {
    if( presentShots == null ) return;
  }
  
  /**
   * Rebuilds the shot checkbox panel from the distinct shots above -1, newest first; selectLastN
   * relies on that order. A shot seen for the first time defaults to shown, and a known shot keeps
   * its stored flag.
   */
  public void readAllShots()
  {
    ResultSet rs = null;
    Font f = (Font)get( find("login"), "font" );
    Color color = (Color)get( find("login"), "foreground" );
    Object panel = find("shots panel");
    removeAll( panel );
    if( presentShots == null )
      presentShots = new TreeMap<String,Boolean>();
    try
    {
      rs = DbServer.Constants.ADBS.executeQuery(
      "SELECT DISTINCT shot FROM stadmin.new_sda_supertable_II WHERE shot>-1 ORDER BY shot DESC" );
      while( rs.next() )
      {
        int shot = rs.getInt(1);
        String shotsStr = Integer.toString(shot);
        Object check = create("checkbox");
        setString( check, "text", "#" + shot );
        setString( check, "name", "#" + shot );
        setFont( check, f );
        setColor( check, "foreground", color );
        setInteger( check, "weightx", 1 ); 
        // Each checkbox's action passes its own name and state to setPresentShot, keeping
        // presentShots in step with clicks.
        setMethod( check, "action", "setPresentShot( this.name, this.selected )", check, this );
        if( !presentShots.containsKey(shotsStr) )
          presentShots.put( shotsStr, Boolean.TRUE );
        setBoolean( check, "selected", presentShots.get(shotsStr) );
        add( panel, check );
      }
    }
    catch( Exception exc )
    { exc.printStackTrace(); }
    finally
    {
      if( rs != null )
        try{ rs.close(); rs = null; }catch(Exception exc){}
    }
  }
  
  /**
   * Moves every cell object from (r,c) to (c,r) instead of copying it. transposedBackupRows is the
   * source, so hidden rows are transposed too. One header column is made per old row. In
   * transposed mode the first is 200 wide with blank text and the others take the row's cell 0,
   * the shot number; going back, every column is 150 wide.
   */
  public void transpose()
  {
    transposed = !transposed;
    Object header = getWidget( find("st"), "header" );
    removeAll( header );
    // The backup array is read before removeAll, so the row objects stay reachable after the table
    // is emptied.
    Object [] rows = transposedBackupRows;
    removeAll( find("st") );
    for( int r = 0 ; r < rows.length ; r++ )
    {
      Object[] cells = getItems( rows[r] );
      removeAll( rows[r] );
      Object col = create("column");
      if( r == 0 && transposed )
      {
        setInteger( col, "width", 200 );
        setString( col, "text", " " );
      }
      else if( !transposed )
        setInteger( col, "width", 150 );
      if( r != 0 && transposed )
        setString( col, "text", getString(cells[0],"text") );
      add( header, col );
      for( int c = 0 ; c < cells.length ; c++ )
      {
        Object row;
        // New row c is created the first time an old row has that many cells; for example, a
        // header row of 20 cells creates 20 new rows.
        if( getCount(find("st")) <= c )
        {
          row = create("row");
          add( find("st"), row );
        }
        else
        {
          row = getItem( find("st"), c );
        }
        // Pads with empty cells so cell c of old row r lands at index r even when earlier old rows
        // were shorter. Example: if old rows 0..2 had 3 cells and old row 3 has 5, new rows 3 and
        // 4 are created while r is 3, each gets 3 blanks, then the cell goes to index 3.
        while( getCount(row) < r )
          add( row, create("cell") );
        add( row, cells[c] );
      }
    }
    // tabChange indexes columns in transposed mode, so the array must exist before the call below.
    if( transposed && columns == null )
      columns = new boolean[getCount(find("columns"))];
    // All rows of the new orientation are in the table at this moment and become the full row set;
    // tabChange then applies the shot and column filters to it.
    transposedBackupRows = getItems( find("st") );
    tabChange();
  }
  
  /**
   * Walks every backed-up row, not only the visible ones. Each cell carrying "modified" queues a
   * delete and an insert for the same (shot, column) key, so the insert replaces any stored value.
   * Cells with "user_modified" go to the usr_ table and all others to the new_ table.
   */
  public void saveAllModified()
  {
    // update and delete point at whichever statement pair the current cell uses.
    PreparedStatement update = null;
    PreparedStatement delete = null;
    PreparedStatement uDelete = null;
    PreparedStatement uUpdate = null;
    PreparedStatement nDelete = null;
    PreparedStatement nUpdate = null;
    Connection conn = null;
    Color color = (Color)get( find("load st"), "foreground" );
    Set<Integer> mcols = new HashSet<Integer>();
    try
    {
      conn = DbServer.Constants.ADBS.getConnection();
      nDelete = conn.prepareStatement(
        "DELETE FROM stadmin.new_sda_supertable_II WHERE shot=? AND column=?" );
      nUpdate = conn.prepareStatement(
        "INSERT INTO stadmin.new_sda_supertable_II VALUES (?,?,?)" );
      uDelete = conn.prepareStatement(
        "DELETE FROM stadmin.usr_sda_supertable_II WHERE shot=? AND column=?" );
      uUpdate = conn.prepareStatement(
        "INSERT INTO stadmin.usr_sda_supertable_II VALUES (?,?,?)" );
      Object table = find("st");
      int rcnt = transposedBackupRows.length;
      int uCount = 0;
      int nCount = 0;
      for( int r = 0 ; r < rcnt ; r++ )
      {
        Object row = transposedBackupRows[r];
        Object[] cells = getItems(row);
        for( int c = 0 ; c < cells.length ; c++ )
        {
          Object cell = cells[c];
          if( getProperty( cell, "modified" ) != null )
          {
             if( getProperty( cell, "user_modified" ) != null )
             {
               update = uUpdate;
               delete = uDelete;
               uCount++;
             }
             else
             {
               update = nUpdate;
               delete = nDelete;
               nCount++;
             }
            // Untransposed, the shot is the row's cell 0 and the column is c; transposed, the shot
            // is row 0's cell at c and the column is r. The header row or column maps to shot -1,
            // where column names are kept. Example: a transposed cell at r=7, c=3, with "1234" in
            // row 0 cell 3, is saved as shot 1234, column 7.
            if( !transposed )
            {
              update.setInt( 1, r==0 ? -1 : Integer.parseInt(
                                getString(getItem(row,0),"text") ));
              update.setInt( 2, c );
              delete.setInt( 1, r==0 ? -1 : Integer.parseInt(
                                getString(getItem(row,0),"text") ));
              delete.setInt( 2, c );
              // mcols records which data columns changed, for the integral check after the
              // connection is closed.
              mcols.add( new Integer(c) );
            }
            else
            {
              update.setInt( 1, c==0 ? -1 : Integer.parseInt(
                                getString(getItem(getItem(table,0),c),"text") ));
              update.setInt( 2, r );
              delete.setInt( 1, c==0 ? -1 : Integer.parseInt(
                                getString(getItem(getItem(table,0),c),"text") ));
              delete.setInt( 2, r );
              mcols.add( new Integer(r) );
            }
            
            String str = getString( cell, "text" ).trim();
            // readColumnNames shows names as "N name", so the leading number and spaces are
            // stripped before saving: "7 Length" is stored as "Length".
            if( (transposed && c==0) ||
                (!transposed && r==0 && Character.isDigit(str.charAt(0))) )
              str = str.replaceFirst( "^\\d+\\s+", "" );
            update.setString( 3, str );
            // Flags and colour are reset as soon as the cell is queued, before the batch actually
            // runs.
            putProperty( cell, "modified", null );
            setColor( cell, "foreground", color ); // mark that all changes saved
            delete.addBatch();
            update.addBatch();
          }
        }
        // Batches are flushed after any row that leaves more than five queued pairs, and leftovers
        // are flushed after the loop. Deletes run before inserts each time, keeping the
        // delete-then-insert order for every key.
        if( uCount > 5 )
        {
          uDelete.executeBatch();
          uUpdate.executeBatch();
          uCount = 0;
        }
        if( nCount > 5 )
        {
          nDelete.executeBatch();
          nUpdate.executeBatch();
          nCount = 0;
        }
      }
      if( uCount > 0 )
      {
        uDelete.executeBatch();
        uUpdate.executeBatch();
        uCount = 0;
      }
      if( nCount > 0 )
      {
        nDelete.executeBatch();
        nUpdate.executeBatch();
        nCount = 0;
      }
      setBoolean( find("save all table"), "enabled", false );
      // Reloads the shot checkboxes so that newly saved shots appear.
      readAllShots();
    }
    catch( Exception exc )
    {
      exc.printStackTrace();
    }
    finally
    {
      if( delete != null )
        try{ delete.close(); delete = null; }catch(Exception exc){ delete = null; }
      if( update != null )
        try{ update.close(); update = null; }catch(Exception exc){ update = null; }
      if( conn != null )
        try{ conn.close(); conn = null; }catch(Exception exc){ conn = null; }
    }
    // A change in column 18 or 19 makes SupertableIIBuilder recompute integrals. exportAsAida runs
    // afterwards whether or not the save threw.
    if( mcols.contains(new Integer(18)) ||
        mcols.contains(new Integer(19)) )
      SupertableIIBuilder.getWholeTableBuilder(0).recomputeIntegrals();
    
    exportAsAida();
  }
  
  /**
   * One flag per checkbox in the "columns" panel, indexed by column number; readColumns fills it
   * and sets index 0 to true.
   */
  private boolean[] columns = null;
  /**
   * Every row in the current orientation, with row 0 the header row. tabChange hides rows by
   * removing them from the table, so the load, save, transpose and result code read and write this
   * array instead of the table.
   */
  private Object[] transposedBackupRows = null;
  /**
   * Background for cells whose text comes from, or will go to, the usr_ table. Color(int) ignores
   * the top byte.
   */
  private Color udcColor = new Color( 0x00A0FFF8 );
  /**
   * Tab 0 rebuilds the visible table from transposedBackupRows, tab 3 reloads the view tree, and
   * other tabs do nothing.
   */
  public void tabChange()
  {
    // Now, if I am in the details tab ( after clicking on columns checkboxes )
    // I just do nothing -- the details will be shown during rebuild.
    // However, if I am in the table tab, the table will change dinamically
    // to adjust to the changes in the details table.
    Object st = find("st");
    switch( getInteger( find("tpane"), "selected" ) )
    {
      case 0:
      {
        readColumns();
        // Transposed, table rows are data columns, so rows are filtered by columns[]. Header
        // columns are shots: a deselected shot gets width 0, any other gets the width of header
        // column 0.
        if( transposed )
        {
          removeAll( st );
          add( st, transposedBackupRows[0] );
          // The bound is columns.length, so a backup row beyond the number of column checkboxes is
          // never shown.
          for( int i = 1 ; i < columns.length ; i++ )
            if( columns[i] )
              add( st, transposedBackupRows[i] );
          Object header = getWidget( st, "header" );
          // The header is detached while widths change and re-attached after a zero-width column
          // is appended at the end. putResultsIntoTable starts its search at count-2 to skip that
          // trailing column.
          remove( header );
          for( int i = 1 ; i < getCount(header) ; i++ )
          {
            Object col = getItem(header,i);
            String shot = getString( col, "text" );
            boolean toZero = shot != null && presentShots.containsKey(shot) &&
                             presentShots.get(shot) == Boolean.FALSE;
            if( toZero )
              setInteger( col, "width", 0 );
            else
              setInteger( col, "width", getInteger(getItem(header,0),"width") );
          }
          Object col = create("column");
          setInteger( col, "width", 0 );
          add( header, col );
          add( st, header );
        }
        else
        {
          // Untransposed, rows of deselected shots stay out of the table and unchecked columns get
          // width 0. A shot missing from presentShots is shown.
          removeAll( st );
          add( st, transposedBackupRows[0] );
          for( int i = 1 ; i < transposedBackupRows.length ; i++ )
            {
              String shot = getString( getItem(transposedBackupRows[i],0),
                                           "text" );
              boolean notInclude = shot != null && presentShots.containsKey(shot) &&
                                   presentShots.get(shot) == Boolean.FALSE;
              if( !notInclude )
                add( st, transposedBackupRows[i] );
            }
          Object header = getWidget( st, "header" );
          remove( header );
          for( int i = 1 ; i < columns.length ; i++ )
          {
            Object col = getItem(header,i);
            if( columns[i] )
              setInteger( col, "width", getInteger(getItem(header,0),"width") );
            else
              setInteger( col, "width", 0 );
          }
          Object col = create("column");
          setInteger( col, "width", 0 );
          add( header, col );
          add( st, header );
        }
      }
      break;
      case 3:
        // The view tree is cleared and refilled from readURL each time this tab is selected.
        removeAll(find("view tree"));
        buildTree( find("view tree") );
      break;
      default:
      break;
    } // switch
    
  }
  
  /**
   * Copies checkbox states into columns, creating the array at the panel size the first time.
   * Column 0 is always on.
   */
  private void readColumns()
  {
    if( columns == null ) columns = new boolean[getCount(find("columns"))];
    columns[0] = true;
    for( int i = 1 ; i < columns.length ; i++ )
      columns[i] = getBoolean( getItem(find("columns"),i), "selected");
  }
  
  
  /**
   * First collects user overrides keyed by {shot, column}. Then it clears the data rows and
   * refills them from the new_ table in shot-descending, column-ascending order. A cell with an
   * override takes the override text, udcColor and "user_modified".
   */
  public void loadDataFromDB()
  {
    ResultSet rs = null;
    // The loop below reuses one key array whose contents change per record. A TreeMap finds
    // entries through its comparator, so matches depend on IntArrayComparator, not on array
    // identity.
    Map<int[],String> userDefinedCells = new TreeMap<int[],String>( new IntArrayComparator() );
    try
    {
      rs = DbServer.Constants.ADBS.executeQuery(
         "SELECT shot, column, cell FROM stadmin.usr_sda_supertable_II WHERE shot>0 ORDER BY shot DESC, column" );
      // Override text is trimmed; double quotes and tabs become spaces and commas become dots, so
      // "3,5" reads as "3.5". A failure reading the user table is ignored and leaves no overrides.
      while( rs.next() )
        userDefinedCells.put( new int[]{rs.getInt(1),rs.getInt(2)},
                              rs.getString(3).trim().replace('"',' ').replace(',','.').replace('\t',' ') );
      rs.close();
      rs = null;
    }
    catch( Exception exc )
    {
    }
    finally
    {
      if( rs != null )
        try{ rs.close(); }catch(Exception exc){}
      rs = null;
    }
    
    // Untransposed, only row 0, the header row, is kept. Transposed, each backup row keeps cell 0,
    // its name, and the shot header columns are cleared.
    if( !transposed )
      for( int i = getCount(find("st"))-1 ; i > 0 ; i-- )
        remove( getItem( find("st"), i ) );
    else
    {
      for( int i = 0 ; i < transposedBackupRows.length ; i++ )
        for( int j = getCount(transposedBackupRows[i])-1 ; j > 0 ; j-- )
          remove( getItem( transposedBackupRows[i], j ));
      Object header = getWidget( find("st"), "header" );
      for( int i = getCount(header); i > 0 ; i-- )
        remove( getItem( header, i ) );
    }
    
    Connection conn = null;
    Statement st = null;
    try
    {
      conn = DbServer.Constants.ADBS.getConnection();
      st = conn.createStatement();
      rs = st.executeQuery(
        "SELECT shot, column, cell FROM stadmin.new_sda_supertable_II WHERE shot >-1 ORDER BY shot DESC, column ASC" );
      int nshot;
      int shot = -1;
      int col;
      int[] key = {0,0};
      boolean udc = false;
      Object row = null;
      while( rs.next() )
      {
        nshot = key[0] = rs.getInt(1);
        col = key[1] = rs.getInt(2);
        String str =  rs.getString(3);
        udc = userDefinedCells.containsKey(key);
        if( udc )
          str = userDefinedCells.get(key);
        Object cell = create("cell");
        setString( cell, "text", str );
        if( udc )
        {
          setColor( cell, "background", udcColor );
          putProperty( cell, "user_modified", Boolean.TRUE );
        }
        if( !transposed )
        {
          // A new row starts whenever the shot changes; the query order groups each shot's cells
          // together.
          if( nshot != shot || row == null )
          {
            row = create("row");
            add( find("st"), row );
            shot = nshot;
          }
          // Pads so each cell lands at its column index: a row holding 3 cells that receives
          // column 5 gets blanks at 3 and 4. Missing database entries show as empty cells.
          if( col > 0 )
            while( getCount(row) < col ) add( row, create("cell") );
          add( row, cell );
        }
        else
        {
          // Transposed, each shot starts a header column titled with the shot number. The cell is
          // appended to the backup row of its column number, so cells line up under headers by
          // order of arrival.
          if( nshot != shot || row == null )
          {
            row = create("column");
            add( getWidget(find("st"),"header"), row );
            setString( row, "text", "" + nshot );
            shot = nshot;
          }
          add( transposedBackupRows[col], cell );
        }
      }
      // Freshly loaded data has nothing to save.
      setBoolean( find("save all table"), "enabled", false );
    }
    catch( Exception exc ) { exc.printStackTrace(); }
    finally
    {
      try{ if( rs != null ) rs.close(); } catch( Exception exc ) {}
      rs = null;
      try{ if( st != null ) st.close(); } catch( Exception exc ) {}
      st = null;
      try{ if( conn != null ) conn.close(); } catch( Exception exc ) {}
      conn = null;
    }
    // Transposed, the backup rows were filled in place; untransposed, the new table rows become
    // the full row set.
    if( !transposed )
      transposedBackupRows = getItems( find("st") );
    tabChange();
  }
  
  /**
   * Set by rebuild; cleared by the polling task when the build ends, or by stopBuilding.
   */
  private SupertableIIBuilder builder = null;
  private Object progress = null;
  public void rebuild()
  {
    rebuild(false);
  }

  /**
   * Volatile because it is set by whichever thread calls rebuild, cleared by the rebuild Timer
   * thread and read by the daemon Timer thread.
   */
  private volatile boolean rebuilding = false;
  /**
   * Reads the shot list from "stores", expands ranges, and starts a SupertableIIBuilder for those
   * shots and the selected columns. bool turns on the builder's join mode and, once results
   * arrive, the AIDA file export.
   */
  public void rebuild( final boolean bool )
  {
    String stores = getString( find("stores"), "text" ).trim();
    if( stores.length() == 0 )
    {
      messageBox( "Nothing to rebuild!" );
      return;
    }
    
    // tabChange brings the table in line with current filters; readColumns then fills columns even
    // when another tab is selected.
    tabChange();
    readColumns();
    Set<Integer> cols = new TreeSet<Integer>();
    for( int i = 0 ; i < columns.length ; i++ )
      if( columns[i] )
        cols.add( new Integer(i) );
    
    // Ranges are expanded only when a '-' appears after the first character. A range keeps only
    // shots present in the shot panel, while a single value passes as typed. Example:
    // "100-103,200" with panel shots 101 and 103 gives "101,103,200"; cnt shows whether a trailing
    // comma must be removed.
    if( stores.indexOf('-') > 0 )
    {
      int cnt = 0;
      TreeSet<Integer> ts = new TreeSet<Integer>();
      Object panel = find("shots panel");
      for( int i = getCount(panel)-1 ; i >= 0 ; i-- )
      {
        Object check = getItem(panel,i);
        // Checkbox names are "#" plus the shot, so the set holds every shot number offered in the
        // panel.
        ts.add( new Integer(getString(check,"name").substring(1).trim()) );
      }
      StringTokenizer st = new StringTokenizer( stores, "," );
      StringBuffer sb = new StringBuffer();
      while( st.hasMoreTokens() )
      {
        String s = st.nextToken().trim();
        StringTokenizer st1 = new StringTokenizer( s, "-" );
        String store1 = st1.nextToken();
        String store2 = st1.hasMoreTokens() ? st1.nextToken() : null;
        if( store2 == null )
        {
          sb.append( store1 ).append(',');
          cnt++;
          continue;
        }
        for( int i = Integer.parseInt(store1) ; i <= Integer.parseInt(store2) ; i++ )
        {
          if( ts.contains( new Integer(i) ) )
          {
            sb.append(i).append(',');
            cnt++;
          }
        }
      }
      ts.clear();
      if( cnt > 0 )
        sb.deleteCharAt(sb.length()-1);
      stores = sb.toString();
    }
    
    builder = SupertableIIBuilder.getWholeTableBuilder(stores,cols);
    builder.setJoin(bool);
    builder.start();
    
    rebuilding = true;
    
    if( progress == null )
    {
      try
      {
        progress = parse("progress.xml");
      }
      catch( Exception ignore )
      {}
    }
    if( progress != null )
      add( progress );
    
    // A daemon timer polls every second and refreshes the progress text from the builder.
    final Timer t = new Timer( true );
    t.schedule( new TimerTask()
    {
      public void run()
      {
        if( progress != null && builder != null )
          setString( find(progress,"text"), "text", builder.getProgress() );
        // Once the builder thread ends, its results go into the table, and with bool set the AIDA
        // export writes into dir if that directory exists. Timer, dialog and flag are cleaned up
        // after the try, even when the results step throws, e.g. when stopBuilding already set
        // builder to null.
        if( builder == null || !builder.isAlive() )
        {
          try
          {
            putResultsIntoTable( builder.getResults() );
            if( bool )
            {
              File d = new File( dir );
              if( d.exists() )
                SdaAidaExport.main( new String[]{"new_st_II",dir+"/supertableII.aida"} );
            }
          }
          catch( Exception exc )
          {
            exc.printStackTrace();
          }
          
          builder = null;
          try{ t.cancel(); }catch(Exception ignore){}

          if( progress != null )
            remove( progress );
          
          rebuilding = false;
        }
      }
    },1000,1000);
  }
  /**
   * Each result row is a shot number followed by values by column index. Only non-blank values are
   * written, never into cells flagged "user_modified"; written cells turn red and get "modified".
   * A failure on one result row is printed and the loop moves on. The save button is enabled only
   * when logged in.
   */
  private void putResultsIntoTable( String[][] results )
  {
    long start = System.currentTimeMillis();
    if( results == null )
    {
      messageBox("null results");
      return;
    }
     
    for( int i = 0 ; i < results.length ; i++ )
    {
      try
      {
        int theShot = Integer.parseInt(results[i][0]);
      
        if( !transposed )
        {
          // look for the correct row -- fast, but more ugly code..
          Object row = null;
          // Searches the full row set from the end down to row 1 for the row whose cell 0 equals
          // the shot.
          if( transposedBackupRows != null )
            for( int r = transposedBackupRows.length-1 ; r >= 1 ; r-- )
            {
              row = transposedBackupRows[r];
              if( results[i][0].equals( getString( getItem(row,0), "text" )) )
                break;
              row = null;
            }
          // For a new shot, the row goes into the visible table just below the lowest row whose
          // shot is greater, keeping the shots in descending order, or at index 1 when no shot is
          // greater. Example: with rows 300, 200, 100, shot 150 first finds a greater shot at r=2
          // (200), so the row goes to index 3. addBackupRow places it in the full row set the same
          // way.
          if( row == null ) // if not found ( normally impossible :-) create
          {
            row = create("row");
            boolean add = true;
            Object cell = create("cell");
            setString( cell, "text", results[i][0] );
            setColor( cell, "foreground", Color.red ); // mark that I changed this cell
            putProperty( cell, "modified", Boolean.TRUE );
            add( row, cell );
            Object st = find("st");
            for( int r = getCount(st)-1 ; r >= 1 ; r-- )
            {
              Object r1 = getItem(st,r);
              int aShot = Integer.parseInt(getString(getItem(r1,0),"text"));
              if( theShot < aShot )
              {
                add( st, row, r + 1 );
                add = false;
                break;
              }
            }
            if( add )
              add( st, row, 1 );
            addBackupRow( row, theShot );
          }
          
          Object cell = null;
          for( int j = 1 ; j < results[i].length ; j++ )
          {
            // Rows are padded so index j exists even when the stored row is shorter than the
            // result.
            cell = null;
            while( getCount(row) <= j ) add( row, create("cell") );
            if( results[i][j] != null && results[i][j].trim().length() > 0 )
            {
              cell = getItem(row,j);
              if( getProperty( cell, "user_modified" ) == null )
              {
                setString( cell, "text", results[i][j] );
                setColor( cell, "foreground", Color.red ); // mark that I changed this cell
                putProperty( cell, "modified", Boolean.TRUE );
              }
            }
          }
          // Covers results arriving before any rows were stored.
          if( transposedBackupRows == null )
            transposedBackupRows = getItems( find("st") );
        }
        else
        {
          // look for a section
          Object h = getWidget(find("st"),"header");
          // Transposed, shots are header columns. count-2 skips the zero-width column that
          // tabChange appends. Column 0 holds names, so the search stops at 1, and ending at 0
          // means the shot was not found.
          int c = getCount(h) - 2;
          boolean add = false;
          for( ; c >= 1 ; c-- )
          {
            if( results[i][0].equals( getString( getItem(h,c), "text" )) )
              break;
          }
          if( c == 0 ) // if not found ( normally impossible :-) create
          {
            add = true;
            // The new column goes right after the rightmost row-0 cell whose shot is larger,
            // keeping the shots descending from left to right; when none is larger it goes to
            // position 1. Each backup row then gets a new cell at c.
            for( c = getCount(h) - 2 ; c >= 1 ; c-- )
              if( getItem(find("st"),0) != null &&
                  getItem(getItem(find("st"),0),c) != null )
              {
                int aShot = Integer.parseInt(getString(getItem(getItem(find("st"),0),c),"text"));
                if( aShot > theShot )
                {
                  c++;
                  break;
                }
              }
            if( c < 1 ) c = 1;
            Object col = create("column");
            setString( col, "text", "" + theShot );
            add( h, col, c );
          }
          
          Object cell = null;
          for( int j = 0 ; j < results[i].length ; j++ )
          {
            if( add )
            {
              cell = create("cell");
              add( transposedBackupRows[j], cell, c );
            }
            else
            {
              cell = getItem( transposedBackupRows[j], c );
            }
            if( getProperty( cell, "user_modified" ) == null )
            {
              // Creates the cell when the backup row is too short to have one at c.
              if( cell == null )
              {
                cell = create("cell");
                add( transposedBackupRows[j], cell, c );
              }
              if( results[i][j] != null && results[i][j].trim().length() > 0 )
              {
                setString( cell, "text", results[i][j] );
                setColor( cell, "foreground", Color.red ); // mark that I changed this cell
                putProperty( cell, "modified", Boolean.TRUE );
              }
            }
          }
        }
      }
      catch( Exception exc )
      {
        exc.printStackTrace();
        pln( " -- " + results[i][0] + " -- " );
      }
    }
    // Results mark cells modified, but only a logged-in user may push them to the database.
    setBoolean( find("save all table"), "enabled", loggedIn );
    pln("putResultsIntoTable took " + (System.currentTimeMillis()-start) + " milliseconds" );
  }
  
  /**
   * Inserts into transposedBackupRows after index 0, at the first position whose shot is not
   * greater than theShot. Example: header, 300, 200, 100 with theShot 150 stops at index 3. Does
   * nothing before any rows are stored.
   */
  private void addBackupRow( Object row, int theShot )
  {
    if( transposedBackupRows == null )
      return;
    List<Object> l = new ArrayList<Object>( Arrays.asList(transposedBackupRows) );
    int r = 1;
    while( r < l.size() &&
           Integer.parseInt(getString(getItem(l.get(r),0),"text")) > theShot )
      r++;
    l.add( Math.min(r, l.size()), row );
    transposedBackupRows = l.toArray();
  }
  
  public void selectAllColumns()
  {
    setAllCheckBoxes(true);
  }
  public void deselectAllColumns()
  {
    setAllCheckBoxes(false);
  }
  /**
   * Index 0 is skipped, so the shot column stays selected; the change shows at the next tabChange.
   */
  private void setAllCheckBoxes( boolean f )
  {
    for( int i = getCount(find("columns")) - 1 ; i >= 1 ; i-- )
      setBoolean( getItem(find("columns"),i), "selected", f );
  }
  
  /**
   * Interrupts the builder and drops the reference. The polling task sees builder null on its next
   * tick and finishes its cleanup; the progress dialog is removed here directly.
   */
  public void stopBuilding()
  {
    if( builder != null )
    {
      try
      {
        builder.interrupt();
      }
      catch( Exception exc )
      {}
      finally
      {
        builder = null;
      }
    }
    remove(progress);
  }
  
  public void selectAllShots()
  {
    setAllShots(true);
  }
  public void deselectAllShots()
  {
    setAllShots(false);
  }
  private void setAllShots( boolean b )
  {
    Object panel = find("shots panel");
    for( int i = getCount(panel)-1 ; i >= 0 ; i-- )
    {
      Object check = getItem(panel,i);
      setBoolean( check, "selected", b );
      // Keeps presentShots in step, using the checkbox text minus its '#'.
      presentShots.put( getString( check, "text" ).substring(1),
                        b ? Boolean.TRUE : Boolean.FALSE );
    }
  }
  
  
  public void selectShotIntervals()
  {
    setShotIntervals(true);
  }
  
  public void deselectShotIntervals()
  {
    setShotIntervals(false);
  }
  /**
   * Reads "shots interval" as comma-separated numbers or a-b ranges and turns them into checkbox
   * names. A reversed range is swapped and an unparsable range is skipped. Example: "5-3,8"
   * affects "#3", "#4", "#5" and "#8".
   */
  private void setShotIntervals( boolean b )
  {
    TreeSet ts = new TreeSet();
    StringTokenizer intervals = new StringTokenizer( getString(find("shots interval"),"text"), ",");
    while( intervals.hasMoreTokens() )
    {
      StringTokenizer shots = new StringTokenizer( intervals.nextToken(), "-" );
      String start = shots.nextToken().trim();
      if( start.length() == 0 )
        continue;
      // A single value is not parsed, so it affects a checkbox only if "#" plus the text matches
      // the name exactly.
      if( !shots.hasMoreTokens() )
      {
        ts.add( "#" + start );
      }
      else
      {
        String  stop = shots.nextToken().trim();
        try
        {
          int s = Integer.parseInt(start);
          int f = Integer.parseInt(stop);
          if( s > f )
          {
            int t = s;
            s = f;
            f = t;
          }
          for( int i=s ; i <= f ; i++ )
            ts.add( "#" + i );
        }
        catch( Exception ignore ){}
      }
    }
    Object panel = find("shots panel");
    for( int i = getCount(panel)-1 ; i >= 0 ; i-- )
    {
      Object check = getItem(panel,i);
      if( ts.contains(getString(check,"name")) )
      {
        setBoolean( check, "selected", b );
        presentShots.put( getString( check, "text" ).substring(1),
                          b ? Boolean.TRUE : Boolean.FALSE );
      }
    }
    ts.clear();
  }
  
  /**
   * The panel lists the newest shot first, so the first N checkboxes are the latest shots. N is
   * capped at the panel size, 0 or less does nothing, and a non-numeric entry throws
   * NumberFormatException. Other checkboxes keep their state.
   */
  public void selectLastN()
  {
    int N = Integer.parseInt( getString(find("N last shots"),"text") );
    if( N <= 0 )
      return;
    Object panel = find("shots panel");
    N = Math.min( N, getCount(panel) );
    
    for( int i = 0 ; i < N ; i++ )
    {
      Object check = getItem(panel,i);
      setBoolean( check, "selected", true );
      presentShots.put( getString( check, "text" ).substring(1), Boolean.TRUE );
    }
  }
  
  public void selectColIntervals()
  {
    setColIntervals(true);
  }
  
  public void deselectColIntervals()
  {
    setColIntervals(false);
  }
  /**
   * Same interval syntax as for shots, but matched against checkbox positions: "2-4" toggles the
   * checkboxes at indices 2, 3 and 4. Index 0 is never touched.
   */
  private void setColIntervals( boolean b )
  {
    TreeSet<String> ts = new TreeSet<String>();
    StringTokenizer intervals = new StringTokenizer( getString(find("col interval"),"text"), ",");
    while( intervals.hasMoreTokens() )
    {
      StringTokenizer shots = new StringTokenizer( intervals.nextToken(), "-" );
      String start = shots.nextToken().trim();
      if( start.length() == 0 )
        continue;
      if( !shots.hasMoreTokens() )
      {
        ts.add( start );
      }
      else
      {
        String  stop = shots.nextToken().trim();
        try
        {
          int s = Integer.parseInt(start);
          int f = Integer.parseInt(stop);
          if( s > f )
          {
            int t = s;
            s = f;
            f = t;
          }
          for( int i=s ; i <= f ; i++ )
            ts.add( "" + i );
        }
        catch( Exception ignore ){}
      }
    }
    Object panel = find("columns");
    for( int i = getCount(panel)-1 ; i > 0 ; i-- )
    {
      Object check = getItem(panel,i);
      if( ts.contains("" +  i) )
      {
        setBoolean( check, "selected", b );
        presentShots.put( getString( check, "text" ).substring(1),
                          b ? Boolean.TRUE : Boolean.FALSE );
      }
    }
    ts.clear();
  }
  
  
  /**
   * Writes the visible table as tab-separated text in a file named .xls. Rows removed by tabChange
   * are not written. Column 0 is always written, other columns only when their header width is
   * non-zero, which is how tabChange hides them.
   */
  public void exportAsExcel()
  {
    if( chooser == null )
      chooser = new JFileChooser();
    chooser.setFileFilter(xlsFilter);
    int returnVal = chooser.showSaveDialog(getParent());
    if( returnVal != JFileChooser.APPROVE_OPTION)
      return;
    String fname = chooser.getSelectedFile().getAbsolutePath();
    if( !fname.endsWith(".xls") )
      fname += ".xls";
    try
    {
      FileOutputStream fos = new FileOutputStream(fname);
      StringBuffer sb;
      
      Object st = find("st");
      Object h = getWidget( st, "header" );
      // A zero header width means tabChange hid the column.
      boolean[] cols = new boolean[getCount(h)];
      for( int i = 0 ; i < cols.length ; i++ )
        cols[i] = getInteger(getItem(h,i),"width") != 0;
      
      for( int r = 0; r < getCount(st) ; r++ )
      {
        sb = new StringBuffer();
        Object row = getItem(st,r);
        for( int c = 0 ; c < getCount(row) ; c++ )
        {
          if( c == 0 )
            sb.append( getString(getItem(row,0),"text") );
          else if( cols[c] )
            sb.append('\t').append( getString(getItem(row,c),"text") );
        }
        sb.append('\n');
        fos.write( sb.toString().getBytes() );
      }
      fos.close();
    }
    catch( Exception exc )
    {
      exc.printStackTrace();
      messageBox("Exception during saving!");
    }
  }
  
  
  /**
   * Writes the visible rows as an HTML table with every column, including zero-width ones.
   */
  public void exportAsHtml()
  {
    if( chooser == null )
      chooser = new JFileChooser();
    chooser.setFileFilter(htmlFilter);
    int returnVal = chooser.showSaveDialog(getParent());
    if( returnVal != JFileChooser.APPROVE_OPTION)
      return;
    String fname = chooser.getSelectedFile().getAbsolutePath();
    if( !fname.endsWith(".html") )
      fname += ".html";
    try
    {
      FileOutputStream fos = new FileOutputStream(fname);
      StringBuffer sb;
      
      Object st = find("st");
      Object h = getWidget( st, "header" );
      boolean[] cols = new boolean[getCount(h)];
      for( int i = 0 ; i < cols.length ; i++ )
        cols[i] = getInteger(getItem(h,i),"width") != 0;
      
      fos.write( "<html><body><table>\n".getBytes() );
      for( int r = 0; r < getCount(st) ; r++ )
      {
        sb = new StringBuffer("<tr");
        // Even rows, starting with the header row, get a light background.
        if( r % 2 == 0 )
          sb.append(" bgcolor=\"#F0F0F8\">");
        else
          sb.append(">");
          
        Object row = getItem(st,r);
        for( int c = 0 ; c < getCount(row) ; c++ )
        {
          sb.append("<td>").append( getString(getItem(row,c),"text") ).append("</td>");
        }
        sb.append("</tr>\n");
        fos.write( sb.toString().getBytes() );
      }
      fos.write( "</table></body></html>\n".getBytes() );
      fos.close();
    }
    catch( Exception exc )
    {
      exc.printStackTrace();
      messageBox("Exception during saving!");
    }
  }
  
  /**
   * Shows a message that the export has started on the server; saveAllModified calls this after
   * each save.
   */
  public void exportAsAida()
  {
    try
    {
      messageBox( "export to http://webserver.example/javaapplications/xml_write/supertable_II/supertableII.aida\nstarted on the server!" );
    }
    catch( Exception exc )
    {
      exc.printStackTrace();
      messageBox("unsuccessful ...");
    }
  }
  
  public void copyWholeTable()
  {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection ss = new StringSelection(getCVSAll(false));
    cb.setContents( ss, ss );
  }
  public void copySelectedRows()
  {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection ss = new StringSelection(getCVSAll(true));
    cb.setContents( ss, ss );
  }
  /**
   * Same tab-separated layout as exportAsExcel, over all table rows or only the selected ones; the
   * callers put the string on the system clipboard as plain text.
   */
  private String getCVSAll( boolean selected )
  {
    Object st = find("st");
    Object h = getWidget( st, "header" );
    boolean[] cols = new boolean[getCount(h)];
    for( int i = 0 ; i < cols.length ; i++ )
      cols[i] = getInteger(getItem(h,i),"width") != 0;
      
    StringBuffer sb = new StringBuffer();
    Object[] rows = selected ? getSelectedItems(st) : getItems(st);
    for( int r = 0; r < rows.length ; r++ )
    {
      Object row = rows[r];
      for( int c = 0 ; c < getCount(row) ; c++ )
      {
        if( c == 0 )
          sb.append( getString(getItem(row,0),"text") );
        else if( cols[c] )
          sb.append('\t').append( getString(getItem(row,c),"text") );
      }
      sb.append('\n');
    }
    return sb.toString();
  }
  
  /**
   * Chosen once when the class loads: an os.name containing "indows" after its first character,
   * such as "Windows", selects the network share path, otherwise the Unix path is used.
   * rebuild(true) exports there only if the directory exists.
   */
  private static final String dir = System.getProperty("os.name").indexOf("indows") > 0 ?
      "\\\\fileserver.example\\java_users\\xml_write\\supertable_II" :
      "/export/users/xml_write/supertable_II";
  private Timer timer = null;
  /**
   * Rebuilds all columns for the shot returned by getLatestHEP1 when it is positive; the shot is
   * passed as a string.
   */
  public void checkAndStartLatestHEP1()
  {
    int store = getLatestHEP1();
    if( store > 0 )
      startRebuildAllColumns( Arrays.asList(new Object[]{""+store}) );
  }
  
  /**
   * Same pattern as above, with the shot passed as an Integer.
   */
  public void checkAndStartHepAfter3Hours()
  {
    int store = getHepAfter3Hours();
    if( store > 0 )
    {
      List<Object> stores = new LinkedList<Object>();
      stores.add( new Integer(store) );
      startRebuildAllColumns(stores);
    }
  }

 
  /**
   * Rebuilds every shot found by getAllLatestNotBuild in a single run.
   */
  public void checkAndStart()
  {
    List<Object> stores = getAllLatestNotBuild();
    if( stores.size() > 0 )
      startRebuildAllColumns(stores);
    stores.clear();
  }
  
  /**
   * Takes the newest shot that has a column 7 entry in the main table.
   */
  public int getHepAfter3Hours()
  {
    int lastBuildStore = -1;
    String cell = null;
    try
    {
      ResultSet rs = DbServer.Constants.ADBS.executeQuery(
        "SELECT shot, cell FROM stadmin.new_sda_supertable_II WHERE column = 7 ORDER BY shot DESC" );
      if( rs.next() )
      {
        lastBuildStore = rs.getInt(1);
        cell = rs.getString(2).replace(',','.');
      }
      rs.close();
    }
    catch( SQLException sqlexc )
    {
      return -1;
    }
    // Proceeds only when the column 7 value, read with a comma as the decimal point, is at most
    // 2.9: "2,5" continues and "3,0" stops.
    if( cell == null || Double.parseDouble(cell) > 2.9 )
      return -1;
    
    if( lastBuildStore == -1 )
        return -1;
    // Returns that same shot only if the second database lists it as an incomplete header matching
    // the title pattern with data in collection 14, set 18; any miss or SQL error gives -1.
    try
    {
      ResultSet rs = DbServer.Constants.BDBS.executeQuery(
"SELECT DISTINCT B.file_alias, B.file_index FROM sdaowner.shot_mapping A, sdaowner.save_header B WHERE A.collider_file_alias=B.file_alias AND B.owner like 'ColliderShot' AND B.file_alias="
+ lastBuildStore +
" AND B.title like '____4_6_______4%' AND B.incomplete=1");
      if( !rs.next() )
      {
        rs.close();
        return -1;
      }
      int aShot = rs.getInt(1);
      int fi = rs.getInt(2);
      rs.close();
      
      rs = DbServer.Constants.BDBS.executeQuery(
"SELECT DISTINCT file_index FROM sdaowner.sda_data WHERE file_index="+fi
+" AND collection_alias=14 AND set_alias=18");
      if( !rs.next() )
      {
        rs.close();
        return -1;
      }
      rs.close();
      
      return aShot;
    }
    catch( SQLException sqlexc )
    {
      return -1;
    }
  }
  
  /**
   * Takes the highest shot in the main table and returns the first alias above it that the second
   * database lists as an incomplete header matching the title pattern, provided that alias has any
   * data in collection 14; otherwise returns -1. Only the first returned candidate is checked.
   */
  public int getLatestHEP1()
  {
    int lastBuildStore = -1;
    try
    {
      ResultSet rs = DbServer.Constants.ADBS.executeQuery(
        "SELECT max(shot) FROM stadmin.new_sda_supertable_II" );
      if( rs.next() )
        lastBuildStore = rs.getInt(1);
      rs.close();
    }
    catch( SQLException sqlexc )
    {
      return -1;
    }
    
    if( lastBuildStore == -1 )
        return -1;
    try
    {
      ResultSet rs = DbServer.Constants.BDBS.executeQuery(
"SELECT DISTINCT B.file_alias, B.file_index FROM sdaowner.shot_mapping A, sdaowner.save_header B WHERE A.collider_file_alias=B.file_alias AND B.owner like 'ColliderShot' AND B.file_alias>"
+ lastBuildStore +
" AND B.title like '____4_6_______4%' AND B.incomplete=1");
      if( !rs.next() )
      {
        rs.close();
        return -1;
      }
      int aShot = rs.getInt(1);
      int fi = rs.getInt(2);
      rs.close();
      
      rs = DbServer.Constants.BDBS.executeQuery(
"SELECT DISTINCT file_index FROM sdaowner.sda_data WHERE file_index="+fi
+" AND collection_alias=14");
      if( !rs.next() )
      {
        rs.close();
        return -1;
      }
      rs.close();
      
      return aShot;
    }
    catch( SQLException sqlexc )
    {
      return -1;
    }
  }
  
  /**
   * The last built shot is the highest one whose column 9 is not 'need rebuild'. Returns every
   * complete (incomplete=0) alias above it that matches the title pattern and stopped before the
   * cutoff. On an error it returns whatever was collected, possibly nothing.
   */
  public List<Object> getAllLatestNotBuild()
  {
    List<Object> l = new ArrayList<Object>();
    
    int lastBuildStore = -1;
    try
    {
      ResultSet rs = DbServer.Constants.ADBS.executeQuery(
        "SELECT max(shot) FROM stadmin.new_sda_supertable_II WHERE column=9 AND NOT cell like 'need rebuild'" );
      if( rs.next() )
        lastBuildStore = rs.getInt(1);
      rs.close();
    }
    catch( SQLException sqlexc )
    {
      return l;
    }
    
    if( lastBuildStore == -1 )
        return l;
    // The cutoff is 20 minutes before now, formatted as MM/dd/yyyy HH:mm:ss for comparison with
    // stop_time; at 14:30:00 it is 14:10:00 on the same day.
    Date nowMinus10 = new Date( System.currentTimeMillis() - 20 * 60 * 1000 );
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    
    try
    {
      ResultSet rs = DbServer.Constants.BDBS.executeQuery(
"SELECT DISTINCT A.collider_file_alias FROM sdaowner.shot_mapping A, sdaowner.save_header B WHERE A.collider_file_alias=B.file_alias AND B.owner like 'ColliderShot' AND B.incomplete=0 AND B.file_alias>"
+ lastBuildStore +
" AND B.title like '____4_6_______4%' AND B.stop_time<'"+sdf.format(nowMinus10)+"'");
      while( rs.next() )
      {
        // A row that cannot be read is skipped and the others are still collected.
        try
        {
          l.add( new Integer(rs.getInt(1)) );
        }
        catch( SQLException sqlexc )
        {}
      }
      rs.close();
      return l;
    }
    catch( SQLException sqlexc )
    {
      return l;
    }
  }
  
  /**
   * Joins the stores with commas, so [101, 102] gives "101,102"; before the first next()
   * hasPrevious is false, so no leading comma is written. It then selects every column checkbox,
   * refreshes, switches to transposed orientation and starts rebuild(true).
   */
  public void startRebuildAllColumns( List<Object> stores )
  {
    StringBuffer sb = new StringBuffer();
    for( ListIterator<Object> iter = stores.listIterator() ; iter.hasNext() ; )
    {
      if( iter.hasPrevious() )
        sb.append(",");
      sb.append( iter.next() );
    }
    setString( find("stores"), "text", sb.toString() );
    
    for( int i = 0 ; i < getCount( find("columns") ) ; i++ )
      setBoolean( getItem(find("columns"),i), "selected", true );
    tabChange();
    if( !transposed )
      transpose();
    rebuild(true);
  }
  
  /**
   * Unchecking cancels the timer. Checking starts a timer that runs the three checks every second.
   */
  public void daemon()
  {
    boolean start = getBoolean( find("daemon"), "selected" );
    if( !start && timer != null )
    {
      timer.cancel();
      timer = null;
    }
    else if( !start && timer != null )
    {
      messageBox("internal error - timer is null!");
    }
    else if( start )
    {
      timer = new Timer();
      timer.schedule( new TimerTask()
                      {
                        public void run()
                        {
                          // rebuild sets the flag before it returns, so once one check starts a
                          // build the later checks in the same tick are skipped.
                          if( !rebuilding )
                            checkAndStart();
                          if( !rebuilding )
                            checkAndStartLatestHEP1();
                          if( !rebuilding )
                            checkAndStartHepAfter3Hours();
                        }
                      }, 1000, 1000 );
    }
  }
  
  
  //                   PARSING XML FOR THE VIEW TREE
  Object node = null;
  /**
   * The target widget while buildTree runs and null otherwise, so the XML callbacks ignore
   * elements from any other parse.
   */
  Object parsingTree = null;
  /**
   * Each element becomes a tree node whose text is the "name" attribute and whose widget name is
   * the "url" attribute, which loadView later opens. Elements other than "dir" get the property
   * dir=false. node tracks the current parent, so nested elements become nested nodes.
   */
  public void startElement( String name, Hashtable attibutelist )
  {
    if( parsingTree == null )
      return;
    Object curNode = create("node");
    setString( curNode, "text", (String)attibutelist.get("name") );
    setString( curNode, "name", (String)attibutelist.get("url") );
    if( !"dir".equals(name) )
      putProperty( curNode, "dir", "false" );
    if( node != null )
      add( node, curNode );
    else
      add( parsingTree, curNode );
    node = curNode;
  }
  private StringBuffer accum = null;
  final static String readURL = "http://webserver.example/SDA_Viewer/stviewsII";
  final static String saveURL = "http://webserver.example/SDA_Viewer/save_stviewsII";
  /**
   * Text is collected only while accum is non-null.
   */
  public void characters(String text)
  {
    if( accum != null )
      accum.append(text);
  }
  /**
   * Steps back up to the parent node as each element closes.
   */
  public void endElement()
  {
    if( parsingTree == null )
      return;
    if( node != null )
      node = getParent( node );
  }
  
  /**
   * Encodes the column checkbox states as hex, four checkboxes per digit, with the first in the
   * high bit. Example: on, off, on, on builds 1011, i.e. "b". The XML is PUT to saveURL under the
   * user name and the view name, with ".xml" added if missing, and the view tree is reloaded.
   */
  public void saveCurrentView()
  {
    try
    {
      String fname = getString( find("view_name"), "text" );
      if( fname.trim().length() == 0 )
      {
        messageBox( "type in the name of the view, please!" );
        return;
      }
      StringBuffer columns = new StringBuffer("<view>\n");
      int buf = 0;
      int cnt = 0;
      for( int i = 0 ; i < getCount( find("columns") ) ; i++ )
      {
        if( getBoolean( getItem(find("columns"),i), "selected" ) )
          buf |= 1;
        if( ++cnt == 4 )
        {
          columns.append(Integer.toHexString(buf));
          cnt = 0;
          buf = 0;
        }
        else
        {
          buf <<= 1;
        }
      }
      if( cnt != 0 )
      {
        // A leftover group is shifted so its first checkbox still sits in the high bit: one
        // selected leftover gives "8".
        buf <<= 3-cnt;
        columns.append(Integer.toHexString(buf));
      }
      columns.append("\n</view>");
      
      StringBuffer sb = new StringBuffer( saveURL );
      sb.append( "?url=" ).append( "http://webserver.example/javaapplications/xml_write/supertable_II/" );
      sb.append( System.getProperty("user.name") ).append('/').append( fname );
      if( !fname.endsWith(".xml") ) sb.append( ".xml" );
      URL url = new URL( sb.toString() );
      pln(sb.toString());
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setRequestMethod( "PUT" );
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.connect();
      OutputStream os = conn.getOutputStream();
      os.write( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes() );
      os.write( columns.toString().getBytes() );
      os.close();
      // Prints whether the server answered 200; the view tree is reloaded either way.
      System.out.println( conn.getResponseCode() == 200 );
      removeAll(find("view tree"));
      buildTree( find("view tree") );
    }
    catch( Exception exc )
    {
      exc.printStackTrace();
      messageBox( "View not saved!" );
    }
  }
  /**
   * Opens the URL stored as the selected node's name and decodes the first meaningful line as the
   * hex mask that saveCurrentView writes. Columns beyond the end of the string keep their state,
   * and the table tab is selected afterwards.
   */
  public void loadView()
  {
    try
    {
      Object tree  = find("view tree");
      if( tree == null )
      {
        messageBox( "View not loaded!" );
        return;
      }
      Object sel = getSelectedItem(tree);
      if( sel == null )
      {
        messageBox( "View not loaded!" );
        return;
      }
      LineNumberReader lnr = new LineNumberReader(
                             new InputStreamReader(
                             new URL( getString(sel,"name") ).openStream() ) );
      String st = null;
      do
      {
        st = lnr.readLine();
        if( st == null ) break;
        // Stripping tags turns "<view>" lines and the XML declaration into empty lines, which the
        // loop condition skips along with '#' lines.
        st = st.trim().replaceAll( "<[^>]+>", "" );
      }
      while(st.startsWith("<") || st.length()==0 || st.startsWith("#"));
      lnr.close();
      if( st == null || st.trim().length() == 0 )
      {
        messageBox( "View not loaded!" );
        return;
      }
      
      // Digit k sets checkboxes 4k to 4k+3, from its high bit down: "b" sets them on, off, on, on.
      for( int i = 0 ; i < getCount( find("columns") ) && i < st.length()*4 ; i+=4 )
      {
        int b =Integer.parseInt( "" + st.charAt(i/4), 16 );
        for( int j = 0 ; j < 4 && (i+j) < getCount(find("columns"))  ; j++ )
          setBoolean( getItem(find("columns"), i+j), "selected", (b << j & 8) != 0 );
      }
    }
    catch( IOException ioe )
    {
      ioe.printStackTrace();
      messageBox( "View not loaded!" );
      return;
    }
    setInteger( find("tpane"), "selected", 0 );
    messageBox( "View sucessfuly loaded!!!" );
  }
  /**
   * parseXML calls startElement, characters and endElement while parsingTree points at the tree.
   * An error reading the URL is ignored, leaving the tree empty or partly filled.
   */
  public void buildTree( Object node )
  {
    parsingTree = node;
    try
    {
      InputStream is = new URL( readURL ).openStream();
      parseXML( is );
      is.close();
    }
    catch( Exception exc )
    {}
    finally
    {
      parsingTree = null;
    }
  }
  
  
  // SECURITY
  private boolean loggedIn = false;
  private String theUser = null;
  /**
   * Widgets that stay disabled until login() succeeds or the process runs as the "console" user.
   */
  private String[] disabledControls =
  {
    "save all table", // save to DB button, cannot be pushed normally
    "daemon",      // daemon checkbox
    "rebuild",     // rebuild button
    "save view"    // save current columns view
  };
  /**
   * The Kerberos login uses the user's existing credentials. On success the realm is stripped from
   * the principal ("user@REALM" gives "user"), the protected controls are enabled and the login
   * button is disabled. Any failure shows the kinit hint.
   */
  public void login()
  {
    KerberosLoginContext clc = KerberosLoginContext.getInstance();
    try
    {
      clc.login();
      try
      {
        loggedIn = true;
        theUser = clc.getPrincipal().getName().replaceAll( "@.+$", "" );
        for( int i = 0 ; i < disabledControls.length ; i++ )
          setBoolean( find(disabledControls[i]), "enabled", true );
        setBoolean( find("login"), "enabled", false );
        messageBox( "Login sucessful!!!" );
      }
      finally
      {
        // The context logs out at once; only loggedIn and the enabled controls record that the
        // login succeeded.
        clc.logout();
      }
    }
    catch( Exception exc)
    {
      messageBox( "Login unsuccessful!\nRun kinit or leash32 first!" );
    }
  }
  
}
