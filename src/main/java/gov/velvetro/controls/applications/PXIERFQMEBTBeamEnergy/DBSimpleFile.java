package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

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
 *   Class to provide access to database files with a file number and
 *    a title  with the same class. i.e Target Files, Monitor Files.
 *
 *   All internal database operations are public and can be used alone
 *   or with the provided user interface  as specified  by constructor parameters.
 *
 *     User interface operations can be performed without user verification to be
 *     used in non-interactive environments
 *
 */
          
public class DBSimpleFile implements  DbServer.Constants{

   private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("d-MMM-yyyy HH:mm:ss");
  
   private String infoLabel;                                                   // user messages 

   String   tables [];      // table names

   public static int BY_FILE=1;    // constants to select sort order
   public static int BY_DATE=2;         

   public static final Color darkGreen = new Color(0, 100, 0); 
  
   Component parentComponent= null;         
 
   /**
    *
    *  Constructor
    *
    *  @param infoLabel  String  descriptive label used in informational messages
    *
    *  @param tables     String []  Array of database table names.
    *                    The First table is used for message creation.
    *
    *   @param parentComponent   Parent component to be assigned for confirmation dialogs and
    *                            informational messages.  A null value can be used if a known parent
    *                            is not available   
    *
    */
   public   DBSimpleFile    (  String infoLabel,
                               String [] tables,
                               Component parentComponent
                            ){
        this.infoLabel = infoLabel;
        this.tables = tables;
        this.parentComponent = parentComponent;
     }



   /**
    *
    *   Read a numbered file from the database     
    *
    *
    *    @param  file  The number of the file to retrieve
    *
    *    @return  CachedResultSet []
    *                       An  array of CachedResultSet of length equal to number of tables  
    *                       null is returned if an error occurs.
    */

   public CachedResultSet [] readDB (int file) {

           
         CachedResultSet [] results;                    // results object
        
         ApplicationMessageWindow messageWindow;        // user message object
         String  message;                               // user message

     // basic parameter errors, bad request number

         if(file <= 0) {   
              return null;            
         }

         results = new CachedResultSet[tables.length];    // create return results array

// select records from each of the tables

         for(int i=0; i<tables.length; i++){              // loop for list of tables

           try{
            results[i]  = DbServer.getDbServer("adbs").executeQuery("select * from "+ tables[i]+" where file = "+file);

            if(results[i].size() <= 0) {
                   
                 messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();  // message for not found
                 message = (infoLabel+" File "+file+" does not exist" );
                 if(messageWindow != null)messageWindow.warning(message, Color.red);
                 return null;
            
              }
              if(results[i].size() > 1) {
                  messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();  // more than one message
                  message = (infoLabel+" File "+file+" occurs more than once" );
                  if(messageWindow != null)messageWindow.warning(message, Color.red);
                  return null;
               }
             }
             catch ( SQLException qrye ) {                             //  database error 
                sqlErrorDisplay(qrye.getMessage());                 // error messages and alarms
                 return null;   
              }
             results[i].first();                               // read must be positioned to first reccord
         }
         messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();        // read sucessful
         message = (infoLabel+" File "+file+" read successfully" );
         if(messageWindow != null){
            if(messageWindow != null)messageWindow.info(message, darkGreen);
         }
         return results; 
   }
   
/**
 *   Determine if the database file is protected for delete operation 
 *
 *   @param file The file number
 *
 *   @return  true   if the file is protected, the file number is not positive,
 *                   the file occurs more than once or a database error occurred
 *
 *            false  if the file is not protected or does not exist
 *
 */

 public boolean isDBProtected (int file) {

        if(file <= 0) return true;
       
        CachedResultSet result;                    // results object
      
        ApplicationMessageWindow messageWindow;        // user message object
        String  message;                               // user message

        try{
        	result = DbServer.getDbServer("adbs").executeQuery("select protected from "+ tables[0]+" where file = "+file);
            if(result.size() <= 0)return false;               // no file return not protected   
            if(result.size() > 1) {                           // if more than one then report error and return protected          
                messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();  
                message = (infoLabel+" File "+file+" occurs more than once" );
                if(messageWindow != null)messageWindow.warning(message, Color.red);
                return true;
              }
         }
         catch (SQLException qrye) {
              sqlErrorDisplay(qrye.getMessage()); 
              return true;  // report error and return protected                          
         } 

         result.first();                                       
         return (result.getInt(1) != 0)? true : false;     // returns procted                                 
   }
/**
 *   Get the database file title
 *
 *   @param file The file number
 *
 *   @return  The file title from the data base.
 *
 *            Error condition returns 'DataBase Error' or No such file
 *
 */

   public String getDBTitle( int file){

       if(file <= 0)return "";

       CachedResultSet result;                    // results object
      
       ApplicationMessageWindow messageWindow;        // user message object
       String  message;                               // user message

       String qry = "select title from "+ tables[0]+" where file = "+file;

       try{
    	   
    	     result = DbServer.getDbServer("adbs").executeQuery(qry);
             if(result.size() <= 0)return "No such File";                // attempt to query a file that does not exist   
             if(result.size() > 1) {                                     // more than one report error              
                messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();  
                message = (infoLabel+" File "+file+" occurs more than once" );
                if(messageWindow != null)messageWindow.warning(message, Color.red);
                return "No Title---DataBase Error";
              }

         }
         catch (SQLException qrye) {
                  sqlErrorDisplay(qrye.getMessage()); 
                  return "No Title---Database Error";  // report error and return error condition                          
         }
         result.first(); 
         return  result.getString(1);  
    }
 
 /**
 *
 *  Delete a numbered file from the target database
 *
 *   Locked ( protected ) files cannot be deleted
 *    
 *   @param file  The file number to be deleted
 *
 *   @param userverify
 *              true ---- give a confirmation dialog
 *
 *              false --- no dialog issued to confirm delete
 *
 *   @return true   if success
 *
 *           false  for error or reject condition
 *
 */

   public boolean deleteDB (int file, boolean userverify){

 
       if(file <= 0) {   
            return false;  
       }
        
// confirm  Modification

        String title = getDBTitle( file);                      // get current target title
        
      if(isDBProtected(file)) {                                // file is locked
           
        String msg =  infoLabel +" File " +file + "("+title+") is protected and cannot be deleted";
        ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();  
            if(messageWindow != null)messageWindow.warning(msg, Color.red);
            return false;                       
       } 
      
    if(userverify) {
        String message =  "Delete " +infoLabel+"  File " +file + "("+title+")?";
 
        Object[] selectionValues = {"CONFIRM",  "CANCEL"};           // select which action
        int n = JOptionPane.showOptionDialog( parentComponent,message,
          "Confirm",  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
             null, selectionValues, selectionValues[1]);
    
         if(n != JOptionPane.YES_OPTION)return false;
      }
     for (int i=0; i<tables.length; i++) {                 // for all tables   

           try{ 
                     DbServer.getDbServer("adbs").executeUpdate("delete from "+tables[i]+" where file  = "+file);
                  
            }
         catch (SQLException qrye) {                             //  database error 
                sqlErrorDisplay(qrye.getMessage());                 // error messages and alarms
                return false;   
              }
         }
         if(userverify) {
           ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();  
           String message = (infoLabel+" File "+file+" deleted successfully" );
           if(messageWindow != null)messageWindow.info(message, darkGreen);
         }
         return true;
   }

/**
 *
 *  Change the file protection of datebase file.
 *
 *   Locked files cannot be deleted
 *    @param file    The file number to be locked
 *
 *    @param action  true  --- protection turned on
 *
 *                   false --- protection turned off
 *
 *    @return true   if success or reject
 *
 *            false  for error
 *
 */

   public boolean   changeDBProtection ( int file, boolean action){
     
       if(file <= 0) {  
            return false;          
       }
       String title = getDBTitle( file);                      // get current target title
       String qryBuff; 

          String qual;                                             // confirmation dialog strings
          String state;
          int selectnew;
          if(action){
             qual = "Protect";
             state = " protected";
             selectnew = 1;
          } else {
             qual = "Unprotect";
             state =" unprotected";
             selectnew = 0;
          } 
          String message =  qual +" " +infoLabel+"  File " +file + "("+title+")?";
 
          Object[] selectionValues = {"CONFIRM", "CANCEL"};           // select which action
          int n = JOptionPane.showOptionDialog( parentComponent,message,
              "Confirm",  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
               null, selectionValues, selectionValues[1]);
    
           if(n != JOptionPane.YES_OPTION)return true;
      
            qryBuff =  "UPDATE "+tables[0]+" SET protected = "+selectnew+" where file = "+file; 
           
          
            try {
                 DbServer.getDbServer("adbs").executeUpdate(qryBuff);   
                 }
              catch (SQLException qrye) {
                 sqlErrorDisplay(qrye.getMessage());
                 return false;
              }

         ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();  
         message = (infoLabel+" File "+file+state+" successfully" );
         if(messageWindow != null)messageWindow.info(message, darkGreen);
         return true;
    }
        
  /**
   *
   *  Write a target file to the database
   *
   *    This is a convenience method for a call for writeDB with userverify=true
   *
   *    @param file      File number to write to
   *
   *    @param values    String []  Table data in the form of a series of comma separated values
   *
   *    @see  writeDB  
   *
   *
   */

  public boolean writeDB(int file, String[] values ){

       return writeDB( file, values, true);      // default to user verify
  }

  /**
   *
   * Write a target file to the data base.
   *
   * Any old file is deleted first; a protected file is not written
   *
   * @param file     File number to write to
   *
   * @param values    String []  Table data in the form of a series of comma separated values
   *
   * @param userverify  boolean  true ---- print confirmation dialog
   *
   *                            false -----no confirmation dialog
   *
   * @return   true     The file was written successfuly
   *
   *           false    An error occurred  
   *
   */

  public boolean writeDB(int file, String[] values, boolean userverify){

        StringBuffer qryBuff = null;   

        if(file <= 0) {  
             return false;          
        }

// confirm  Modification
    
        if(userverify) {

            String message =  "Write " +infoLabel+"  File " +file +"?";
 
            Object[] selectionValues = {"CONFIRM", "CANCEL"};          // select which action
            int n = JOptionPane.showOptionDialog( parentComponent,message,
               "Confirm",  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                   null, selectionValues, selectionValues[1]);

           if(n != JOptionPane.YES_OPTION)return false;  
       }
 
       if(isDBProtected(file)) {                             // a protected file is not overwritten
             ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();       
             if(messageWindow != null)messageWindow.warning(infoLabel +" File " +file + "("+getDBTitle(file)+") is protected and cannot be deleted", Color.red);
             String message = (infoLabel+" File  " +file + " Not Written");
             if(messageWindow != null)messageWindow.warning(message, Color.red);
             return false;
        }
       
       Connection connection = null;                         // first delete old rows then write, in one transaction
       try{                                                  // so a failed insert keeps the old file
          connection = DbServer.getDbServer("adbs").getConnection();
          connection.setAutoCommit(false);
          for (int i=0; i<tables.length; i++)                // for all tables   
               connection.createStatement().executeUpdate("delete from "+tables[i]+" where file  = "+file);

          for (int i=0; i<tables.length; i++) {                 // for all tables   
             qryBuff = new StringBuffer("INSERT INTO "+tables[i]+" VALUES ( ");  // generate insert quary
              qryBuff.append( values[i]) ;
              qryBuff.append( " )") ;

                   try{
                        connection.createStatement().executeUpdate(qryBuff.toString());
                     }
                    catch (SQLException qrye) {                             //  database error 
                         System.out.println(qryBuff);
                          throw qrye;
                      }
               }
          connection.commit();
         }
        catch (SQLException qrye) {                             //  database error 
             sqlErrorDisplay(qrye.getMessage());                 // error messages and alarms
             try{ if(connection != null)connection.rollback(); } catch (SQLException e) {}   // the old file is kept
             return false;   
         }
        finally {
             try{ if(connection != null)connection.close(); } catch (SQLException qrye) {}
         }
        

             String message = (infoLabel+" File "+file+" written successfully" );
             ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
             if(messageWindow != null)messageWindow.info(message, darkGreen);
             return true;
            
    }
/**
 *
 *  Display a select file dialog
 *
 *
 *  @param sortmode   DBSimpleFile.BY_FILE
 *                    DBSimpleFile.BY_DATE
 *
 *  @param showNew  Also show the next new file number to be assigned
 *
 *  @return File number selected
 */

     public int selectFile(int sortmode, boolean showNew){

       ArrayList<DBFileListEntry> filest =  createDBFileList( sortmode, showNew);        
       Object[] ft = filest.toArray();                         
       DBFileListEntry returnValue = (DBFileListEntry) JOptionPane.showInputDialog(
                      parentComponent,
                      "Select a File",
                      "File Selection",
                      JOptionPane.QUESTION_MESSAGE,
                      null,                                               // icon
                      ft, 
                      ft[0]);
    

       if(returnValue == null)return 0;       // check aginst fiel value of zero
         return returnValue.getFile();        // get file number from inner class

     }

 /**
  *
  *   Create a database file pull down information table
  *
  *
  */
  class DBFileListEntry {

      private int   file = 0 ;
      private  String title = "";
      private  java.util.Date date = new java.util.Date();
      private  boolean protectedb = false;
      private boolean exist = false;
      private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

      /**
       * Constructor for create a default new  entry 
       *
       */
      DBFileListEntry(int file){

        this.file = file;    

      }

       /**
       *
       * Constructor
       *
       * @param file   int  create and DBFileListEntry form a DB entry
       *
       * @param title  String    
       *
       * @param date   Date  entry date
       *
       * @param protectedb  boolean  true ---- file is protected
       *
       */

      DBFileListEntry ( int file,
                                 String title,
                                 Date   date,
                                 boolean protectedb){

          this.file = file;     
          this.title =  title; 
          this.date = date;
          this.protectedb = protectedb; 
          this.exist = true;     

      }

      /**
       *
       *  get the file number
       *
       *  @return int  file number
       *
       */
       int  getFile(){

           return file;
       }
      
   
      @Override
      public String  toString() {

           StringBuffer buff = new StringBuffer("");

           buff.append("<html><font face=\"Monospaced\">");

// if no exist

          if(file <= 0) {   
            String out = "\u00a0NONE";                                          // no such entry
            char fb [] = new char[55];
            Arrays.fill(fb,'\u00a0');
            out += new String(fb);
            buff.append(out);
            buff.append("</font></html>");
            return buff.toString();
           }
// Not Exist

          String out = Integer.toString(file);                                 
           if(out.length() < 5) {
               char fb [] = new char [5-out.length()];
               Arrays.fill(fb,'\u00a0');
               out = new String(fb)+out ;
            }
            buff.append(out);

            if(!exist) {                                                         // null entry   
               char fb [] = new char[55];
               Arrays.fill(fb,'\u00a0');
               buff.append(new String(fb));
               buff.append("</font></html>");
               return buff.toString();      

             }
             buff.append("\u00a0\u00a0");                                     // two spaces
             
            char [] titlechar = title.toCharArray();
            for(int i=0; i<titlechar.length; i++) if(titlechar[i] == ' ')titlechar[i] = '\u00a0'; 
             out = new String(titlechar);    
                        
             if(out.length() < 32) {
                char fb [] = new char[32-out.length()];
                Arrays.fill(fb,'\u00a0');
                out  += new String(fb);                                         // pad out character spaces
             } else if(out.length() > 32) {
                out = out.substring(0,32);                                       // truncate by character
            }
             buff.append(out);
  
             buff.append("\u00a0\u00a0");
             buff.append(simpleDateFormat.format(date));
             buff.append("\u00a0\u00a0");
             if(protectedb) {
                buff.append("Protected  ");
             } else {
                buff.append("Unprotected");
             }
             buff.append("</font></html>");
             return buff.toString(); 

         }

   }
 
 /**
  *
  *  Generate a sorted DBFileList list
  *
  * @param sortmode  BY_FILE  ---- sort by file number
  *
  *                  BY_DATE  ---- sort by date
  *
  * @param showNew    Also show the next unused file numbers
  *
  * @return ArrayList<DBFileListEntry>  Array List of sorted file entries for
  *                               a graphical user interface file selection.
  *
  */

  public ArrayList<DBFileListEntry> createDBFileList(int sortmode, boolean showNew){
		
    ArrayList<DBFileListEntry> filest =  new ArrayList<DBFileListEntry>();

    filest.add(new DBFileListEntry(0) );                         // add the "none"  file for null select list
            
    int file = 0;

     StringBuffer qry = new StringBuffer("");
     qry.append("select * from ");
     qry.append(tables[0]);
     qry.append(" ORDER BY ");
     
     if(sortmode == BY_DATE)                                           // select sort order
          qry.append("sqldate DESC");
       else
          qry.append("file"); 
     CachedResultSet results;
         
      try{
         results = DbServer.getDbServer("adbs").executeQuery(qry.toString());
         if(results.size() <= 0) {                                     // no entries then add first file
            if(showNew)  filest.add(new DBFileListEntry(1) );
            return filest;
         }
        }
        catch (SQLException qrye) {                                  // error return list with only the "none" entry
          sqlErrorDisplay(qrye.getMessage());
          return filest;
        }
       
        results.first();
        int maxfile = -1;                                              // used to turn on highest entry if file numbers are shown
        int minfile = 200000000;
        int [] entries =  new int[results.size()];
        

        for(file =0; file< results.size(); file++){
             
             int ufile = results.getInt("file");                      // unpack entry
             entries[file] = ufile;
             if(ufile > maxfile) maxfile = ufile;                     // get min and max for optional unused files used to book new target 
             if(ufile < minfile) minfile = ufile;
             Timestamp date = results.getTimestamp("sqldate");
             String title = results.getString("title");
             boolean prot = (results.getInt("protected") != 0) ;   // expand protect bit
             filest.add( new   DBFileListEntry(ufile, title, date, prot));                   // add to sorted arraylist
            
             results.next();
          }
           if(!showNew)return filest;
          
// scan for open entries and add to list  other than maximum entry
      
           boolean [] scan = new boolean[maxfile];       // find non used entries to see if open 
           Arrays.fill(scan, false);
           for(int z=0; z<entries.length; z++) { scan[(entries[z]-1)] = true; }
           for(int z=0; z< scan.length; z++) {
                if(!scan[z]) {
                   filest.add(new DBFileListEntry(z+1) );   
                }
           }
        filest.add(new DBFileListEntry(maxfile+1) );     // add next target file
        return  filest;
     }
           
    /**
     *
     *  Get date string human readable format  
     *
       @param date     java.util.Date date value
     *
       @return   String date in readeable format d-MMM-yyyy HH:mm:ss
     */

    public  String formatDate( java.util.Date date){
         return simpleDateFormat.format( date);
     }
 
    /**
     *
     * ask the title file
     *
     * @param title  Initial title to present on user dialog
     *
     * @return title
     *
     *  A null return title indicates that the ENTER button was not hit.
     *    
     *  The user can select an empty title "" via the enter button.
     */

    public String askTitle(String title){
        if(title == null )title="";
        return (String) JOptionPane.showInputDialog(
                parentComponent,
                "What is the title of the File?",
                "File Title",
                JOptionPane.QUESTION_MESSAGE,
                null,                                                        // icon
                null,
                 title);                        
    }

    
   /**
    *
    * shared SQL error print and message
    *
    *  @param  errorText   error text from sql exception
    */
   private void  sqlErrorDisplay(String errorText) {

       ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
       String message = (infoLabel+" Database error   " +errorText );
       if(messageWindow != null) messageWindow.warning(message, Color.red);
    }

    public boolean getBoolean(int value) {
        return value != 0;
    }

    public int getInteger(boolean value) {
        if (value) {
            return 1;
        }
        return 0;
    }
       
}
