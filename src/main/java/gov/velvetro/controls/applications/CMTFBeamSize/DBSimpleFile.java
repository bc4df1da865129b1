package gov.velvetro.controls.applications.CMTFBeamSize;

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
*  This class is the interface between the GUI and a simple file database.
*/

public class DBSimpleFile implements DbServer.Constants {

private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
private String infoLabel;
String [] tables;
public static int BY_FILE = 1;
public static int BY_DATE = 2;
public static final Color darkGreen = new Color (0,100,0);

Component parentComponent = null;

/**
*  Constructor.
*   @param  infoLabel  - A string identifying the file type.
*   @param  tables  - SQL tables to be read to build a file.
*   @param  parentComp  - Parent component for dialogs.
*/
public DBSimpleFile (String infoLabel, String [] tables, Component parentComp) {
this.infoLabel = infoLabel;
this.tables = tables;
this.parentComponent = parentComp;
}



/**
* Read one file from the database.  This function will read the database
*    for all the elements of one file and return a CachedResultSet for each table,
*    positioned on its first row, if the selected file is unique in the tables,
*    otherwise null.
*/
public CachedResultSet [] readDB (int file) {
if (file <=0) return null;
CachedResultSet [] rs = new CachedResultSet [tables.length];
for (int i=0; i<tables.length; i++) {
  try {
  rs[i] = DbServer.getDbServer("adbs").executeQuery ("select * from " + tables[i] + " where file = " + file);
  if (rs[i].size()<=0) {
    ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
    String warn = infoLabel + " File " + file +" does not exist";
    if (amw != null) amw.warning (warn,  Color.red);
    return null;
  }
  if (rs[i].size()>1) {
    ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
    String warn = infoLabel + " File " + file +" occurs more than once";
    if (amw != null) amw.warning (warn,  Color.red);
    return null;
  }
}
catch (SQLException  ex) {
  sqlErrorDisplay (ex.getMessage());
  return null;
}
rs[i].first();
}

ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
String info = infoLabel + " File " + file +" read successfully";
if (amw != null) {
if (amw != null) amw.info(info, darkGreen);
}
return rs;
}

/**
* Query from the databases if the protected column in true (1) or false (0).
* Return True if protected otherwise false.
*/
public boolean isDBProtected (int file) {
if (file <=0) return true;
CachedResultSet rs;
try {
rs = DbServer.getDbServer("adbs").executeQuery ("select protected from " + tables[0] + " where file = " + file);
if (rs.size()<=0) return false;
if (rs.size()>1) {
  ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
  String warn = infoLabel + " File " + file +" occurs more than once";
  if (amw != null) amw.warning (warn, Color.red);
  return true;
}
}
catch (SQLException  ex) {
  sqlErrorDisplay (ex.getMessage());
  return true;
}
rs.first();
return (getBoolean (rs.getInt(1)));
}

/**
* Read the title form the databases.
*/
public String getDBTitle (int file) {
if (file <=0) return "";
String squery = "select title from " + tables[0] + " where file = " + file;
CachedResultSet rs;
try {
rs = DbServer.getDbServer("adbs").executeQuery (squery);
if (rs.size()<=0) return "No such File";
if (rs.size()>1) {
  ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
  String warn = infoLabel + " File " + file +" occurs more than once";
  if (amw != null) amw.warning (warn,  Color.red);
  return "No Title---DataBase Error";
}
}
catch (SQLException  ex) {
  sqlErrorDisplay (ex.getMessage());
  return "No Title---Database Error";
}
rs.first();
return  rs.getString(1);
}

/**
* Delete a file from the database.  A protected file is not deleted.
*   If askPermission is true, get permission from the user.
*/
public boolean deleteDB (int file,  boolean askPermission) {
if (file <=0) return false;
String title = getDBTitle (file);
if (isDBProtected (file)) {
  String warn = infoLabel + " File "+ file + "("+title+")"+ " is protected and cannot be deleted";
  ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
  if (amw != null) amw.warning (warn, Color.red);
  return false;
}

if (askPermission) {
  String question = "Delete "+ infoLabel + "  File "+ + file + "("+title+")"+"?";
  final Object[] options = {"CONFIRM", "CANCEL"};
  int response = JOptionPane.showOptionDialog (parentComponent, question, "Confirm",
         JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
         options, options[1]);
  if (response != 0) return false;
}


for (int i=0; i< tables.length; i++) {
  try {
  DbServer.getDbServer("adbs").executeUpdate ("delete from " + tables[i] + " where file  = " + file);
  }
  catch (SQLException  ex) {
    sqlErrorDisplay (ex.getMessage());
    return false;
  }
}
if (askPermission) {
  ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
  String info = infoLabel + " File " + file +" deleted successfully";
  if (amw != null) {
    if (amw != null) amw.info(info, darkGreen);
  }
}
return true;
}

/**
* Changes the protection of a file in the database after asking the user.
*/
public boolean changeDBProtection (int file, boolean protect) {
if (file <=0) return false;
String title = getDBTitle (file);
String operation;
String message;
int value;
if (protect) {
  operation = "Protect"; message = " protected"; value = 1;
}
else {
  operation = "Unprotect"; message = " unprotected"; value = 0;
}
String question = operation + " "+ infoLabel + "  File "+ file + "("+title+")"+"?";
final Object[] options = {"CONFIRM", "CANCEL"};
int response = JOptionPane.showOptionDialog (parentComponent, question, "Confirm",
         JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
         options, options[1]);
if (response != 0) return true;

try {
String sql = "UPDATE " + tables[0] + " SET protected = " + value + " where file = " + file;
DbServer.getDbServer("adbs").executeUpdate (sql);
}
catch (SQLException  ex) {
    sqlErrorDisplay (ex.getMessage());
    return false;
}
ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
String info = infoLabel + " File " + file +message+ " successfully";
if (amw != null) amw.info(info, darkGreen);
return true;

}

/**
*  Create a file in the database and ask permission.
*/
public boolean writeDB (int file,  String [] values) {
return writeDB (file, values, true);
}


/**
*  Create a file in the database without asking if askPermission is false,
*     otherwise ask permission to write the file.
* The argument values is an array of strings each of which is one or more
*"," separated values
*  suitable for the values () clause of an SQL "insert" statemant.
* delete any other versions of this file.
*/
public boolean writeDB (int file,  String [] values, boolean askPermission) {
if (file<=0) return false;
if (askPermission) {
  final Object[] options = {"CONFIRM", "CANCEL"};
  String question = "Write "+ infoLabel + "  File " + file +"?";
  int response = JOptionPane.showOptionDialog (parentComponent, question, "Confirm",
         JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
         options, options[1]);
  if (response != 0) return false;
}
//  A protected file is not overwritten
if (isDBProtected (file)) {
  ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
  if (amw != null) amw.warning (infoLabel + " File "+ file + "("+getDBTitle (file)+")"+ " is protected and cannot be deleted", Color.red);
  String warn = infoLabel + " File  " + file + " Not Written";
  if (amw != null) amw.warning (warn,  Color.red);
  return false;
}

//  Delete any previous file with this name and create the file's rows in the database,
//  in one transaction, so a failed insert keeps the previous file
//  The value strings must be in the same order as the tables

Connection connection = null;
try {
connection = DbServer.getDbServer("adbs").getConnection();
connection.setAutoCommit (false);
for (int i=0; i< tables.length; i++)
  connection.createStatement().executeUpdate ("delete from " + tables[i] + " where file  = " + file);

for (int i=0; i< tables.length; i++) {
  StringBuffer sb = new StringBuffer ("INSERT INTO " + tables[i] + " VALUES ( ");
  sb.append (values[i]);
  sb.append (" )");
  try {
  connection.createStatement().executeUpdate (sb.toString());
  }
  catch (SQLException  ex) {
    System.out.println(sb);
    throw ex;
  }
}
connection.commit();
}
catch (SQLException  ex) {
  sqlErrorDisplay (ex.getMessage());
  try { if (connection != null) connection.rollback(); } catch (SQLException e) {}
  return false;
}
finally {
  try { if (connection != null) connection.close(); } catch (SQLException  ex) {}
}

String info = infoLabel + " File " + file +" written successfully";
ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
if (amw != null) amw.info(info, darkGreen);
return true;
}

/**
* This function displays the database file names and asks the user to select
*    one.  Return the file number or zero if none is selected.
*    The sort type is BY_FILE or BY_DATE.  If shoGap is true show gap entries.
*/
public int selectFile (int sortType, boolean shoGap) {
ArrayList<DBFileListEntry> fileList = createDBFileList (sortType, shoGap);
Object o[] = fileList.toArray();
DBFileListEntry dbfle = (DBFileListEntry)JOptionPane.showInputDialog(parentComponent,  "Select a File",
  "File Selection", JOptionPane.QUESTION_MESSAGE, null, o, o[0]);
if (dbfle == null) return 0;
return dbfle.getFile();
}


/**
* Create a list of all files in the database suitable for display in
*     the JOptionPane.
*/
public ArrayList<DBFileListEntry> createDBFileList (int sortType, boolean showGap) {
ArrayList<DBFileListEntry> fl = new ArrayList<DBFileListEntry> ();
fl.add (new  DBFileListEntry(0));
String order;
if (sortType == BY_DATE) {
  order = "sqldate DESC";
}
else {
  order = "file";
}
String squery = "select * from " + tables[0] + " ORDER BY " + order;
CachedResultSet rs;
try {
rs = DbServer.getDbServer("adbs").executeQuery (squery);
if (rs.size()<=0) {
  if (showGap) fl.add (new  DBFileListEntry(1));
  return fl;
}
}
catch (SQLException  ex) {
  sqlErrorDisplay (ex.getMessage());
  return fl;
}
rs.first();
int high = -1;
int low = 200000000;
int [] fileIndex = new int [rs.size()];
for (int i = 0; i<rs.size(); i++) {
  int file = rs.getInt("file");
  fileIndex[i] = file;
  if (file > high) high = file;
  if (file < low) low = file;
  Timestamp t = rs.getTimestamp("sqldate");
  String title = rs.getString ("title");
  boolean prot = true;
  if (rs.getInt("protected") == 0) prot = false;
  fl.add (new  DBFileListEntry(file, title, t, prot));
  rs.next();
}
if (!showGap) return fl;
boolean [] gapArray = new boolean [high];
Arrays.fill (gapArray, false);
for (int i=0; i< fileIndex.length; i++) {
  gapArray [fileIndex[i]-1] = true;
}
for (int i=0; i< gapArray.length; i++) {
  if (!gapArray[i]) fl.add (new  DBFileListEntry(i+1));
}
fl.add (new  DBFileListEntry(high+1));
return fl;
}

/**
* Store the file name with the file title and creation date for easy viewing.
*/
class DBFileListEntry {
private int file = 0;
private String title = "";
private Date date = new Date();
private boolean protectedb = false;
private boolean exist = false;
private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

DBFileListEntry (int file) {
this.file = file;
}

DBFileListEntry (int file, String title, Date date, boolean protectedb) {
this.file = file;
this.title = title;
this.date = date;
this.protectedb = protectedb;
this.exist = true;
}

int getFile () {
return file;
}

public String toString () {
StringBuffer sb = new StringBuffer ("");
sb.append ("<html><font face=\"Monospaced\">");
if (file<=0) {
  String s = "\u00a0NONE";
  char [] ca = new char [55];
  Arrays.fill (ca, '\u00a0');
  sb.append (s+new String (ca));
  sb.append("</font></html>");
  return sb.toString();
}

String fs = Integer.toString (file);
if (fs.length()<5) {
    char [] pc= new char [5-fs.length()];
    Arrays.fill (pc, '\u00a0');
    fs = new String(pc)+  fs;
}
sb.append  (fs);
if (!exist) {
   char [] ca = new char [55];
   Arrays.fill (ca, '\u00a0');
   sb.append (new String (ca));
   sb.append("</font></html>");
   return sb.toString();
}
sb.append ("\u00a0\u00a0");
char [] ca = title.toCharArray();
for (int i=0; i<ca.length; i++) {
  if (ca[i] == ' ') ca[i] = '\u00a0' ;
}
String t = new String (ca);
if (t.length() < 32) {
    char [] pc= new char [32-t.length()];
    Arrays.fill (pc, '\u00a0');
    t = t +new String(pc);
}
else if (t.length() > 32) {
    t = t.substring (0, 32);
}
sb.append  (t);
sb.append ("\u00a0\u00a0");
sb.append (simpleDateFormat.format(date));
sb.append ("\u00a0\u00a0");
if (protectedb) {
  sb.append ("Protected  ");
}
else {
  sb.append ("Unprotected");
}
sb.append("</font></html>");
return sb.toString();
}
}

/**
* Convert to Boolean because different data base have different definitions.
*   This function avoids obscurity at every this operation is done.
*/
public boolean getBoolean (int bi) {
if (bi == 0) { return false; }
else { return true; }
}

/**
* Convert to int because different data base have different definitions.
*   This function avoids obscurity at every this operation is done.
*/
public int getInteger (boolean bi) {
if (bi) { return 1; }
else { return 0; }
}



public String askTitle (String lastTitle) {
if (lastTitle == null) lastTitle = "";
String titleInput = (String) JOptionPane.showInputDialog (parentComponent, "What is the title of the File?", "File Title", JOptionPane.QUESTION_MESSAGE, null,null, lastTitle);
return titleInput;
}

public String formatDate (Date d) {
return simpleDateFormat.format(d);
}



private void sqlErrorDisplay (String msg) {
ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
String warn = infoLabel + " Database error   " + msg;
if (amw != null) amw.warning (warn,  Color.red);
}
}
