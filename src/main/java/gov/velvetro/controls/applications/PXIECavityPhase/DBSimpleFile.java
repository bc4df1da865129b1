/*
 * Keeps numbered files as rows spread over several tables on the "adbs" database server, each
 * table keyed by a file column. readDB loads one row per table, writeDB replaces those rows in one
 * transaction, and deleteDB removes them; tables[0] also holds the title, protected flag and
 * sqldate that getDBTitle, isDBProtected, changeDBProtection and the file list read. Writes and
 * deletes check protection before changing anything and can ask for confirmation in dialogs owned
 * by parentComponent. Results go to the application message window when one exists, and failures
 * end in a false, null or placeholder return instead of an exception. selectFile shows the entries
 * built by createDBFileList, each rendered by DBFileListEntry.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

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

public class DBSimpleFile implements DbServer.Constants
{
    /**
     * Shared by formatDate; list entries use their own pattern with a two-digit day.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("d-MMM-yyyy HH:mm:ss");
  /**
   * Prefix of every message and dialog text, naming the kind of file.
   */
  private String infoLabel;
  /**
   * Every table is queried by the file column; only tables[0] is read for protected, title and
   * sqldate.
   */
  String tables[];
  /**
   * Sort selectors for createDBFileList; any value other than BY_DATE sorts by file number.
   */
  public static int BY_FILE = 1;
  public static int BY_DATE = 2;
  public static final Color darkGreen = new Color (0,100,0);
  Component parentComponent = null;

  public DBSimpleFile (String infoLabel, String[] tables, Component parentComponent)
  {
    this.infoLabel = infoLabel;
    this.tables = tables;
    this.parentComponent = parentComponent;
  }

  /**
   * Returns one result set per table, in the order of tables, each already on its single row. A
   * file number of zero or below, a table with no row or more than one row, or an SQL error gives
   * null, and the loop stops at the first such table.
   */
  public CachedResultSet[] readDB (int file)
  {
    if (file <= 0) return null;
    ApplicationMessageWindow win;
    String message;
    CachedResultSet[] resultSets = new CachedResultSet[tables.length];

    for (int i=0; i<tables.length; i++)
    {
      try
        {
          resultSets[i] = DbServer.getDbServer("adbs").executeQuery ("select * from " + tables[i] + " where file = " + file);
          if (resultSets[i].size() <= 0)
          {
            win = ApplicationMessageWindow.getApplicationMessageWindow();
            message = infoLabel + " File " + file + " does not exist";
            if (win != null) win.warning (message,Color.red);
            return null;
          }
          else if (resultSets[i].size() > 1)
          {
            win = ApplicationMessageWindow.getApplicationMessageWindow();
            message = infoLabel + " File " + file + " occurs more than once";
            if (win != null) win.warning (message,Color.red);
            return null;
          }
        }
      catch (SQLException ex)
      {
        sqlErrorDisplay (ex.getMessage());
        return null;
      }
      // Puts the cursor on the only row, so callers can read columns without moving it.
      resultSets[i].first();
    }

    win = ApplicationMessageWindow.getApplicationMessageWindow();
    message = infoLabel + " File " + file + " read successfully";
    if (win != null && win != null) win.info (message, darkGreen);
    return resultSets;
  }

  /**
   * A missing file counts as unprotected, but a duplicate row, an SQL error or a number of zero or
   * below counts as protected, which blocks writes and deletes.
   */
  public boolean isDBProtected (int file)
  {
    if (file <= 0) return true;
    CachedResultSet resultSet;
    ApplicationMessageWindow win;
    String message;
    try
     {
        resultSet = DbServer.getDbServer("adbs").executeQuery ("select protected from " + tables[0] + " where file = " + file);
        if (resultSet.size() <= 0) return false;
        else if (resultSet.size() > 1)
        {
          win = ApplicationMessageWindow.getApplicationMessageWindow();
          message = infoLabel + " File " + file + " occurs more than once";
          if (win != null) win.warning (message,Color.red);
          return true;
        }
      }
    catch (SQLException ex)
    {
      sqlErrorDisplay (ex.getMessage());
      return true;
    }
    resultSet.first();
    // Any nonzero value in the protected column means protected.
    return resultSet.getInt(1) == 0 ? false:true;
  }

  /**
   * Never returns null for a found row's absence: a missing file gives "No such File" and
   * duplicates or SQL errors give a "No Title" text, so the result can go straight into messages.
   */
  public String getDBTitle (int file)
  {
    if (file <= 0) return "";
    CachedResultSet resultSet;
    String querie;
    ApplicationMessageWindow win;
    String message;
    querie = "select title from " + tables[0] + " where file = " + file;
    try
    {
       resultSet = DbServer.getDbServer("adbs").executeQuery(querie);
       if (resultSet.size() <= 0) return "No such File";
       if (resultSet.size() > 1)
       {
         win = ApplicationMessageWindow.getApplicationMessageWindow();
         message = infoLabel + " File " + file + " occurs more than once";
         if (win != null) win.warning (message,Color.red);
         return "No Title---DataBase Error";
       }
     }
     catch (SQLException ex)
     {
       sqlErrorDisplay (ex.getMessage());
       return ("No Title---Database Error");
     }
     resultSet.first();
     return (resultSet.getString (1));
  }

  public boolean deleteDB (int file, boolean askConfirmation)
  {
    int i;
    ApplicationMessageWindow win;
    String title;
    String message;
    String actionName;

    if (file <= 0) return false;
    // The title is fetched before anything else so that the protection warning and the
    // confirmation text can show it.
    title = getDBTitle(file);
    if (isDBProtected (file))
    {
      message = infoLabel + " File " + file + "(" + title + ") is protected and cannot be deleted";
      win = ApplicationMessageWindow.getApplicationMessageWindow();
      if (win != null) win.warning (message,Color.red);
      return false;
    }

    if (askConfirmation)
    {
      actionName = "Delete ";
      message = actionName + infoLabel + "  File " + file + "(" + title + ")?";
      Object[] options =  {"CONFIRM","CANCEL"} ;
      // CANCEL is the default button; only CONFIRM returns 0, so cancelling or closing the dialog
      // returns false.
      int n = JOptionPane.showOptionDialog (parentComponent,message, "Confirm", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
      if (n != 0) return false;
    }

    // Each table gets its own delete statement, and the loop stops at the first SQL error with
    // false.
    for (i=0; i<tables.length; i++)
    {
      try
      {
        DbServer.getDbServer("adbs").executeUpdate ("delete from " + tables[i] + " where file  = " + file);
      }
      catch (SQLException ex)
      {
        sqlErrorDisplay (ex.getMessage());
        return false;
      }
   }

    // Without confirmation the delete is silent on success.
    if (askConfirmation)
    {
      win = ApplicationMessageWindow.getApplicationMessageWindow();
      message = infoLabel + " File " + file + " deleted successfully";
      if (win != null) win.info (message,darkGreen);
    }
    return true;
  }

  /**
   * Returns false only for a number of zero or below or an SQL error; a cancelled dialog returns
   * true with nothing changed. The dialog is always shown.
   */
  public boolean changeDBProtection (int file, boolean protect)
  {
    String title;
    String message;
    int n;
    String actionName;
    String actionName2;
    int prot;
    ApplicationMessageWindow win;
    String querie;

    if (file <= 0) return false;
    title = getDBTitle(file);
    if (protect)
    {
      actionName = "Protect";
      actionName2 = " protected";
      prot = 1;
    }
    else
    {
      actionName = "Unprotect";
      actionName2 = " unprotected";
      prot = 0;
    }
    message = actionName + " " + infoLabel + "  File " + file + "(" + title + ")?";
    Object[] options =  {"CONFIRM","CANCEL"} ;
    n = JOptionPane.showOptionDialog (parentComponent,message, "Confirm", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
    if (n != 0) return true;

    // Only tables[0] carries the protected column, so one update changes the flag.
    querie = "UPDATE " + tables[0] + " SET protected = " + prot + " where file = " + file;


    try
     {
       DbServer.getDbServer("adbs").executeUpdate (querie);
     }
     catch (SQLException ex)
     {
        sqlErrorDisplay (ex.getMessage());
        return false;
     }


    win = ApplicationMessageWindow.getApplicationMessageWindow();
    message = infoLabel + " File " + file + actionName2 + " successfully";
    if (win != null) win.info (message, darkGreen);
    return true;
  }

  /**
   * Same as the three-argument form with a confirmation dialog before writing.
   */
  public boolean writeDB (int file, String[] values)
  {
    return writeDB (file, values, true);
  }

  // values must be in the correct form for negative sql values etc. For example "-13,4,-11.34,'This is a string'"
  public boolean writeDB (int file, String[] values, boolean askNumber)
  {

    boolean status;
    StringBuffer querie;
    int i;
    Object[] options;
    String message;
    String actionName;
    ApplicationMessageWindow win;

    // values[i] becomes the body of the INSERT for tables[i], so values needs at least one entry
    // per table; each entry is placed between the parentheses as written.
    if (file <= 0) return false;
    if (askNumber)
    {
      actionName = "Write ";
      message = actionName + infoLabel + "  File " + file + "?";
      options =  new Object[] {"CONFIRM","CANCEL"} ;
      int n = JOptionPane.showOptionDialog (parentComponent,message, "Confirm", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
      if (n != 0) return false;
    }

    // Protection is checked only after the user confirmed, so a protected file still shows the
    // confirmation first.
    status = !isDBProtected (file);
    if (!status)
    {
      win = ApplicationMessageWindow.getApplicationMessageWindow();
      if (win != null) win.warning (infoLabel + " File " + file + "(" + getDBTitle(file) + ") is protected and cannot be deleted",Color.red);
      message = infoLabel + " File  " + file + " Not Written";
      if (win != null) win.warning (message,Color.red);
      return false;
    }

    Connection connection = null;
    try
    {
      // The old rows are deleted and the new ones inserted in one transaction, so a failed insert keeps the old file.
      connection = DbServer.getDbServer("adbs").getConnection();
      connection.setAutoCommit (false);
      // All deletes run before any insert, so a file number already present in a table is replaced
      // and not duplicated.
      for (i=0; i<tables.length; i++)
        connection.createStatement().executeUpdate ("delete from " + tables[i] + " where file  = " + file);

      for (i=0; i<tables.length; i++)
      {

        querie = new StringBuffer ("INSERT INTO " + tables[i] + " VALUES ( ");
        querie.append(values[i]);
        querie.append(" )");
        try
        {
          connection.createStatement().executeUpdate (querie.toString());

         }
         catch (SQLException ex)
         {
           // The failing statement is printed and the exception rethrown so the outer catch
           // reports it and rolls back.
           System.out.println (querie);
           throw ex;
         }
      }
      connection.commit();
    }
    catch (SQLException ex)
    {
      sqlErrorDisplay (ex.getMessage());
      try { if (connection != null) connection.rollback(); } catch (SQLException e) {}
      return false;
    }
    finally
    {
      // Runs on success and on failure, closing the connection taken above.
      try { if (connection != null) connection.close(); } catch (SQLException ex) {}
    }

    message = infoLabel + " File " + file + " written successfully";
    win = ApplicationMessageWindow.getApplicationMessageWindow();
    if (win != null) win.info (message,darkGreen);
    return true;
  }

  /**
   * Returns 0 when the dialog is cancelled or the NONE entry is chosen; picking a gap entry
   * returns that unused number.
   */
  public int selectFile (int sortBY, boolean includeGaps)
  {
    ArrayList list;
    Object[] options;

    list = createDBFileList (sortBY, includeGaps);
    options = list.toArray();
    // options[0] is the NONE entry, which createDBFileList always adds first, so the array is
    // never empty.
    DBFileListEntry entry = (DBFileListEntry) JOptionPane.showInputDialog (parentComponent, "Select a File", "File Selection",JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    if (entry == null) return 0;
    return entry.getFile();
  }

  /**
   * Builds NONE first, then one entry per row of tables[0] in query order, then, with includeGaps,
   * every missing number below the highest and one past the highest. Example: files 1, 2 and 4
   * give NONE, 1, 2, 4, then gaps 3 and 5. An SQL error returns only NONE; an empty table returns
   * NONE plus entry 1 when gaps are asked for.
   */
  public ArrayList<DBFileListEntry> createDBFileList (int sort, boolean includeGaps)
  {
    ArrayList<DBFileListEntry> list;
    CachedResultSet resultSet;
    String querie;
    boolean[] fileExists;
    int[] fileList;

    // add the none entry
    list = new ArrayList<DBFileListEntry>();
    list.add (new DBFileListEntry (0));

    // form querie based upon sort value
    if (sort == BY_DATE) querie = "select * from " + tables[0] + " ORDER BY sqldate DESC";
    else                       querie = "select * from " + tables[0] + " ORDER BY file";

    try
    {
       resultSet = DbServer.getDbServer("adbs").executeQuery(querie);
       if (resultSet.size() <= 0)
      {
        if (includeGaps) list.add (new DBFileListEntry (1));
        return list;
      }
   }
   catch (SQLException ex)
   {
     sqlErrorDisplay (ex.getMessage());
     return list;
   }
   resultSet.first();

   // get all the files
   int maxFile = -1;
   int minFile = 200000000;
   int file;
   fileList = new int[resultSet.size()];
   // Reads the current row, then next() moves on, so the cursor must start at the first row.
   for (int i=0; i<resultSet.size(); i++)
   {
      file = resultSet.getInt("file");
      fileList[i] = file;
      if (file > maxFile) maxFile = file;
      if (file < minFile) minFile = file;
      Timestamp sqlDate = resultSet.getTimestamp("sqldate");
      String title = resultSet.getString ("title");
      boolean prot = resultSet.getInt ("protected") == 0 ? false : true;
      list.add (new DBFileListEntry (file, title, sqlDate, prot));
      resultSet.next();
   }
   if (!includeGaps) return list;

   // Slot k stands for file k+1; for files 1, 2 and 4 the array has length 4 and slot 2 stays
   // false.
   fileExists = new boolean[maxFile];
   Arrays.fill (fileExists, false);
   for (int i=0; i< fileList.length; i++) fileExists[fileList[i]-1] = true;
   for (int i=0; i< fileExists.length; i++)
   {
       if (!fileExists[i]) list.add (new DBFileListEntry (i+1));
   }
   // One past the highest number is offered as the place for a new file.
   list.add (new DBFileListEntry (maxFile+1));
   return list;
  }

  public String formatDate (java.util.Date date)
  {
     return simpleDateFormat.format (date);
  }

  /**
   * Returns whatever the user typed, or null when the dialog is cancelled; a null start title
   * shows an empty field.
   */
  public String askTitle (String initialTitle)
  {
     if (initialTitle == null) initialTitle = "";
     return (String) JOptionPane.showInputDialog (parentComponent, "What is the title of the File?",  "File Title",JOptionPane.QUESTION_MESSAGE, null, null, initialTitle);
  }

  /**
   * Shows the SQL message in red after the label; nothing is shown when there is no message
   * window.
   */
  private void sqlErrorDisplay (String message)
  {
     ApplicationMessageWindow win;
     message = infoLabel + " Database error   " + message;
     win = ApplicationMessageWindow.getApplicationMessageWindow();
     if (win != null) win.warning (message,Color.red);
   }

  /**
   * One choice in the selection dialog: file 0 or below is NONE, exist false marks a gap number
   * with no row, and the four-argument constructor marks a stored file.
   */
  class DBFileListEntry
  {
    private int file = 0;
    private String title = "";
    private Date date = new Date();
    private boolean protectedb = false;
    private boolean exist = false;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss");


    DBFileListEntry (int file)
    {
      this.file = file;
    }


    DBFileListEntry (int file, String title, Date date, boolean protect)
    {
      this.file = file;
      this.title = title;
      this.date = date;
      this.protectedb = protect;
      exist = true;
    }

    int getFile() {return file;}

    /**
     * Builds HTML in a monospaced font with non-breaking spaces, because HTML rendering would
     * collapse ordinary spaces and break the column layout.
     */
    public String toString()
    {
      String fileS;
      char chars[];
      int i;
      String title20;
      StringBuffer entry = new StringBuffer("");

      entry.append ("<html><font face=\"Monospaced\">");

      if (file <= 0) // must be a none entry
      {
        // NONE and gap entries are padded with 55 non-breaking spaces.
        fileS = "\u00a0" + "NONE";
        chars = new char[55];
        Arrays.fill(chars,'\u00a0');
        fileS = fileS + new String (chars);
        entry.append (fileS);
        entry.append ("</font></html>");
        return entry.toString();
      }

      fileS = Integer.toString (file);
      // Right-aligns the number in five columns; for 42, three padding spaces come before "42".
      // Longer numbers are not padded.
      if (fileS.length() < 5)
      {
        chars = new char[5   -  fileS.length()];
        Arrays.fill(chars,'\u00a0');
        fileS = new String (chars) + fileS;
      }
      entry.append (fileS);

      if (!exist) // must be a gap entry
      {
        chars = new char[55];
        Arrays.fill(chars,'\u00a0');
        entry.append (new String (chars));
        entry.append ("</font></html>");
        return entry.toString();
      }

      entry.append ("\u00a0\u00a0");

      // Spaces inside the title become non-breaking so HTML keeps them.
      chars = title.toCharArray();
      for (i=0; i<chars.length; i++)
      {
         if (chars[i] == ' ') chars[i] = '\u00a0';
      }
      title20 = new String (chars);
      // The title column is exactly 32 characters, padded or cut.
      if (title20.length() < 32)
      {
         chars = new char[32-title20.length()];
         Arrays.fill(chars,'\u00a0');
         title20 = title20 + new String (chars);
       }
       else if (title20.length() > 32) title20 = title20.substring (0,32);
       entry.append (title20);


      entry.append ("\u00a0\u00a0");
      entry.append (simpleDateFormat.format (date));

      entry.append ("\u00a0\u00a0");
      // The two trailing spaces make "Protected  " as long as "Unprotected", eleven characters
      // each.
      if (protectedb) entry.append ("Protected  ");
      else                   entry.append ("Unprotected");

      entry.append ("</font></html>");
      return entry.toString();

    }
  }

  /**
   * Maps the protected column value to a flag; any nonzero value gives true.
   */
  public boolean getBoolean (int prot)
  {
     if (prot == 0) return false;
     return true;
   }
   /**
    * Turns the flag back into the 1 or 0 stored in the protected column.
    */
   public int getInteger (boolean prot)
   {
     if (prot) return 1;
     return 0;
   }

}
