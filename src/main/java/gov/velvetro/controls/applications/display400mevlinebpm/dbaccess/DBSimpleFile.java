package gov.velvetro.controls.applications.display400mevlinebpm.dbaccess;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Methods to read and write to the databases.
 */

public class DBSimpleFile implements DbServer.Constants {

  private static SimpleDateFormat simpleDateFormat  = new SimpleDateFormat ("d-MMM-yyyy HH:mm:ss");

  private String infoLabel;
  String [] tables;

  static public int BY_FILE = 1;
  static public int BY_DATE = 2;
  public static final Color darkGreen = new Color( 0, 100, 0 );
  Component parentComponent = null;

  /**
   * Construct a database product file  reader/writer.
   * @param infoLabel  a name for the data which is in the file . It is used in messages to the user
   * @param tables  the names of the databases associated with the file
   */
   public DBSimpleFile( String infoLabel, String[] tables ,Component parentComponent  ) {

    this.infoLabel = infoLabel;
    this.tables = tables;
    this.parentComponent = parentComponent;

  }

  /**
   * Read the contents of a file into an CacheedResultSet from each database
   * @param file the file number to be used on all databases
   * @return the CachedResultSet of the database or null if the file does not exist
   */
  public CachedResultSet[] readDB (  int file  ){
    if( file <= 0 )return null;
    CachedResultSet[] results = new CachedResultSet[tables.length];
    for( int i = 0; i < tables.length ; ++i ){

      try {
        results[i] = DbServer.getDbServer( "adbs" ).executeQuery("select * from "+ tables[i] +" where file = " + file  );
        if( results[i].size() <= 0 ){
          ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
          String msg = infoLabel + " File " + file + " does not exist";
          if( apw != null ) apw.warning( msg, Color.red );
          return null;
        }
        else if( results[i].size() > 1 ){
          ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
          String msg = infoLabel + " File " + file + " occurs more than once";
          if( apw != null ) apw.warning( msg, Color.red );
          return null;
        }
      } catch(SQLException sqle) {
        sqlErrorDisplay( sqle.getMessage() );
        return null;
      }
      results[i].first();
    }
    ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
    String msg = infoLabel + " File " + file + " read successfully";
    if( apw != null )  {
      if( apw != null )  apw.info( msg,darkGreen);
    }

    return results;
  }

  /**
   * Find out  if a file is protected .
   * @param file the file number
   * @return true if readonly status or an error occurs otherwise false
   */
  public boolean isDBProtected (  int file ){
    if( file <= 0 )return true;
    CachedResultSet results = null;
    try {
      results = DbServer.getDbServer( "adbs" ).executeQuery("select protected from "+ tables[0] +" where file = " + file);
      if( results.size() <= 0 ){
        return false;
      }
      else if( results.size() > 1 ){
        ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
        String msg = infoLabel + " File " + file + " occurs more than once";
        if( apw != null )  apw.warning( msg,Color.red );
        return true;
      }
    } catch(SQLException sqle) {
      sqlErrorDisplay( sqle.getMessage() );
      return true;
    }
    results.first();
    return results.getInt(1) != 0;
  }

  public boolean getBoolean(int i){
    if( Postgres.DO_POSTGRES) return i != 0;
    return i == 0;
  }
  public int getInteger(boolean val){
    if( Postgres.DO_POSTGRES){
    	if (val){
    		return 1;
    	}
      return 0;
    }
    else {
    	if (val){
    		return 0;
    	}
      return 1;
    }
  }
  /**
   * Get the title for a file
   * @param file the file number
   * @return the title
   */
  public String getDBTitle (  int file ){
    if( file <= 0 )return "";
    String queryStr = "select title from "+ tables[0] +" where file = " + file;
    CachedResultSet results = null;
    try {
      results = DbServer.getDbServer( "adbs" ).executeQuery(queryStr);
      if( results.size() <= 0 ){
        return "No such File";
      }
      else if( results.size() > 1 ){
        ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
        String msg = infoLabel + " File " + file + " occurs more than once";
        if( apw != null )  apw.warning( msg,Color.red );
        return "No Title---DataBase Error";
      }
    } catch(SQLException sqle) {
      sqlErrorDisplay( sqle.getMessage() );
      return "No Title---Database Error";
    }
    results.first();
    return results.getString(1);
  }

  /**
   * Delete contents of a file from the databases
   * @param file the file number
   * @param interactive if true a dialogue box pops up to ask confirmation of the delete operation . deleteDB( 0) has no effect
   * @return false if the file is protected, the user cancels or an SQL error occurs otherwise true
   */
  public boolean deleteDB (  int file , boolean interactive){
    if( file <= 0 )return false;
    String title = getDBTitle (  file );
    if( isDBProtected (  file ) ){
      String msg = infoLabel + " File " + file + "(" + title + ") is protected and cannot be deleted";
      ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
      if( apw != null )  apw.warning( msg,Color.red );
      return false;
    }
    if( interactive ){
      String s =   "Delete "+ infoLabel +"  File " + file + "(" + title + ")?";
      Object[] options = { "CONFIRM", "CANCEL" };
      int res = JOptionPane.showOptionDialog( parentComponent,s , "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, options,  options [1]);
      if( res != 0 )                  return false;
    }
    for( int i = 0; i < tables.length ; ++i ){

      try {
        DbServer.getDbServer( "adbs" ).executeUpdate("delete from "+tables[i] +" where file  = " + file  );
      } catch(SQLException sqle) {
        sqlErrorDisplay( sqle.getMessage() );
        return false;
      }
    }
    if( interactive ) {
      ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
      String msg = infoLabel+ " File " + file + " deleted successfully";
      if( apw != null )  apw.info( msg ,darkGreen);
    }
    return true;
  }

  /**
   * Protect or unprotect a file in the databases after asking the user for confirmation
   * @param file the file number
   * @param protectit true if the file is to be protected otherwise unprotected
   * @return false if the file number is not positive or an SQL error occurs otherwise true
   */
  public boolean changeDBProtection (  int file ,boolean protectit){
    if( file <= 0 )return false;

    String title = getDBTitle (  file );

    String keyword;
    String whatmsg;
    int doit;
    if( protectit ) {
      keyword = "Protect";
      whatmsg = " protected";
      doit = 1;
    }
    else {
      keyword = "Unprotect";
      whatmsg = " unprotected";
      doit = 0;
    }

    String s =   keyword +" "+ infoLabel +"  File " + file + "(" + title + ")?";
    Object[] options = { "CONFIRM", "CANCEL" };
    int res = JOptionPane.showOptionDialog( parentComponent,s , "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, options,  options [1]);
    if( res != 0 )                  return true;

    String update = "UPDATE " + tables[0]+ " SET protected = " + doit +  " where file = " +  file    ;
    try {
      DbServer.getDbServer( "adbs" ).executeUpdate( update );
    } catch(SQLException sqle) {
      sqlErrorDisplay( sqle.getMessage() );
      return false;
    }

    ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
    String msg = infoLabel + " File "  + file  + whatmsg + " successfully";
    if( apw != null )  apw.info( msg ,darkGreen);

    return true;
  }

  /**
   * Write the data to the  databases. The data must have been correctly entered from the user's point of view. Only SQL errors are considered.
   * @param file the file number
   * @param data the data to be written
   * @return false if the file  is protected or an SQL error occurs otherwise true
   * @see #writeDB(  int, String[],boolean )
   */
  public boolean writeDB (  int file , String[] data  ){
    return  writeDB (  file ,data,true);
  }

  /**
   * Write the data to the  databases. The data must have been correctly entered from the user's point of view. Only SQL errors are considered.
   * @param file the file number
   * @param data the data to be written
   * @param interactive if true a dialogue box pops up to ask confirmation of the write operation . This cannot be used
   * to force the deletion of protected data
   * @return false if the file  is protected or an SQL error occurs otherwise true
   */
  public boolean writeDB (  int file , String[] data , boolean interactive  ){

    if( file <= 0 )return false;
    if( interactive  ){
      String s =   "Write "+ infoLabel +"  File " + file + "?";
      Object[] options = { "CONFIRM", "CANCEL" };
      int res = JOptionPane.showOptionDialog( parentComponent,s , "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, options,  options [1]);
      if( res != 0 ) return false;
    }
    if( isDBProtected (  file ) ) {
      ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
      if( apw != null ) apw.warning( infoLabel + " File " + file + "(" + getDBTitle (  file ) + ") is protected and cannot be deleted",Color.red );
      String msg = infoLabel +" File  "+ file+ " Not Written";
      if( apw != null ) apw.warning( msg,Color.red );
      return false;
    }
    // The old rows are deleted and the new ones inserted in one transaction, so a failed insert keeps the old file.
    Connection connection = null;
    try {
      connection = DbServer.getDbServer( "adbs" ).getConnection();
      connection.setAutoCommit( false );
      for( int i = 0; i < tables.length ; ++i )
        connection.createStatement().executeUpdate( "delete from "+tables[i] +" where file  = " + file );

      for( int i = 0; i < tables.length ; ++i ){
        StringBuffer mod = new StringBuffer("INSERT INTO "+tables[i]  + " VALUES ( ");
        mod.append(data[i]);
        mod.append(" )");
        try {
      	  connection.createStatement().executeUpdate( mod.toString() );
        } catch(SQLException sqle) {
          System.out.println(mod);
          throw sqle;
        }
      }
      connection.commit();
    } catch(SQLException sqle) {
      sqlErrorDisplay( sqle.getMessage() );
      try { if( connection != null ) connection.rollback(); } catch(SQLException e) {}
      return false;
    } finally {
      try { if( connection != null ) connection.close(); } catch(SQLException sqle) {}
    }
    String msg = infoLabel+ " File " + file + " written successfully";
    ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
    if( apw != null )  apw.info( msg ,darkGreen);
    return true;
  }

  /**
   * Select a file from the main file database table
   * @param sortBy an integer sepccifying whether to display file numbers sorted by number or by date
   * @param ASCII true if a new file option is to be added to the display
   * @return the file number, or 0 if "none of the above" is chosen or the dialog is cancelled
   */
  public int selectFile( int sortBy, boolean ASCII ){
    ArrayList<DBFileListEntry> fileList = createDBFileList( sortBy,ASCII );
    Object[] selections = fileList.toArray();
    DBFileListEntry file = (DBFileListEntry)JOptionPane.showInputDialog(
                             parentComponent,
                             "Select a File",
                             "File Selection",
                             JOptionPane.QUESTION_MESSAGE,
                             null,
                             selections,
                             selections[0]);
    if( file == null ) return  0;
    return  file.getFile();
  }

  /**
   * Create a list of existing file numbers to be displayed
   * @param sortBy an integer specifying whether to display file numbers sorted by number or by date
   * @param includeNew true if a new file option is to be added to the display
   * @return the list of files
   */

  public ArrayList<DBFileListEntry> createDBFileList( int sortBy,boolean includeNew)
  {

    ArrayList<DBFileListEntry> fileList = new ArrayList<DBFileListEntry>();
    fileList.add(new DBFileListEntry(  0     ));

    if( sortBy == BY_DATE  ) sortBy = 0;    else sortBy = 1;

    String orderField[] = {"sqldate DESC","file"};

    String queryStr = "select * from "+ tables[0] + " ORDER BY "+orderField[sortBy];
    CachedResultSet results = null;
    try {
      results = DbServer.getDbServer( "adbs" ).executeQuery(queryStr);
      if( results.size() <= 0 ) {
        if( includeNew) {
          fileList.add(new DBFileListEntry(  1  ));
        }
        return fileList;
      }
    } catch(SQLException sqle) {

      sqlErrorDisplay( sqle.getMessage() );
      return fileList;
    }

    results.first();
    Timestamp date;
    boolean protectit;
    String title;
    int file = 0;
    int hfile = -1;
    int lfile = 200000000;
    int[] fileArray = new int[results.size()];
    for( int i = 0; i < results.size() ; ++i ){
      file = results.getInt("file");
      fileArray[i] = file;
      if( file > hfile ) hfile = file;
      if( file < lfile ) lfile = file;
      date = results.getTimestamp("sqldate");
      title = results.getString("title");
      protectit = (results.getInt("protected") != 0);

      fileList.add(new DBFileListEntry( file,title,date,protectit ));
      results.next();
    }
    if( !includeNew ) return fileList;
    // offer the unused file numbers below the highest one, then the next one after it
    boolean[] exist = new boolean[hfile];
    Arrays.fill(exist,false);
    for( int i = 0 ; i < fileArray.length; ++i) exist[fileArray[i]-1] = true;
    for( int i = 0 ; i < exist.length; ++i) {
      if(! exist[i])fileList.add(new DBFileListEntry( i+1  ));
    }
    fileList.add(new DBFileListEntry( hfile + 1   ));
    return fileList;
  }

  class DBFileListEntry {
    private  int file         = 0;
    private  String title     = "";
    private  Date date        = new Date();
    private  boolean protectedb = false;
    private  boolean exist      = false;
    private SimpleDateFormat simpleDateFormat  = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss");
    DBFileListEntry( int file) {
      this.file = file;
    }
    DBFileListEntry( int file,String title,
                     Date date, boolean protectedb) {
      this.file = file;
      this.title = title;
      this.date = date;
      this.protectedb = protectedb;
      exist = true;
    }
    int getFile( ){
      return file;
    }
    public String toString() {
      StringBuffer sb = new StringBuffer("");
      sb.append("<html><font face=\"Monospaced\">");
      if( file <= 0 ){
        String s = "\u00a0"+"NONE";
        char[] c = new char[55];
        Arrays.fill(c,'\u00a0');
        sb.append(s + new String(c));
        sb.append("</font></html>");
        return sb.toString();
      }
      String s = Integer.toString( file );
      if( s.length() < 5 ) {
        char[] c = new char[5-s.length()];
        Arrays.fill(c,'\u00a0');
        s = new String(c) + s;
      }
      sb.append(s);
      if( !exist  ) {
        char[] c = new char[55];
        Arrays.fill(c,'\u00a0');
        sb.append( new String(c));
        sb.append("</font></html>");
        return sb.toString();
      }

      sb.append("\u00a0\u00a0");
      char[] c = title.toCharArray();
      for( int i = 0; i < c.length; ++i ) {
        if( c[i] == ' ' ) c[i] = '\u00a0';
      }
      s = new String(c);
      if( s.length() < 32 ) {
        c = new char[32-s.length()];
        Arrays.fill(c,'\u00a0');
        s = s + new String(c);
      }
      else if( s.length() > 32) {
        s = s.substring(0,32);
      }
      sb.append(s);
      sb.append("\u00a0\u00a0");
      sb.append(simpleDateFormat.format(date));
      sb.append("\u00a0\u00a0");
      if( protectedb )sb.append("Protected  ");
      else            sb.append("Unprotected");
      sb.append("</font></html>");
      return sb.toString();
    }
  }
  public String formatDate( Date date){
    return simpleDateFormat.format(date);
  }
  public String askTitle( String oldTitle ){
    if( oldTitle == null ) oldTitle = "";
    String s = (String)JOptionPane.showInputDialog(
                 parentComponent,
                 "What is the title of the File?",
                 "File Title",
                 JOptionPane.QUESTION_MESSAGE,
                 null,
                 null,
                 oldTitle);
    return s;

  }
  //report an sql error to the user
  private void sqlErrorDisplay( String msg ){
    ApplicationMessageWindow apw = ApplicationMessageWindow.getApplicationMessageWindow();
    String errmsg = infoLabel +" Database error "+"  "+msg;
    if( apw != null )     apw.warning( errmsg        ,Color.red );
  }
}
