package gov.velvetro.controls.applications.PXIEWireScan;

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

/**This is the database server for simple files, that is those with one field
 * "file" and it is unique
 */
public class DBSimpleFile implements DbServer.Constants
{
/**These files contains one or more tables that have a single field named
 * "file" and this field is unique
 */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("d-MMM-yyyy HH:mm:ss");
    private String infoLabel;
    String[] tables;
    
    public static int BY_FILE=1;//constants to describe sorting of file list
    public static int BY_DATE=2;//constants to describe sorting of file list
    
    public static final Color darkGreen= new Color (0,100,0); 
    
    Component parentComponent = null;//component to be parent of any pop ups from this class
//      tables[0]: must have fields "file", "sqldate", "title" and "protected"
//      the other tables must have a non zero "file"
    
/**Constructor
 * @param infoLabel label used in the messages of this class
 * @param tables an array of strings with the names of tables with a single field of "file" that is unique
 * @param p parent component of any pop ups
 **/
    public DBSimpleFile(String infoLabel, String[] tables, Component p)
    {
      this.infoLabel=infoLabel;

        this.tables=tables;
        parentComponent = p;
    }
//*****************************************************************
    
/**Read the data for a file number from the data base and return result sets
 * One result set for each table of data.
 * @param file The file number
 * @return Array of CachedResulSet
 */
    public CachedResultSet[] readDB(int file)
    {      
	if (file<= 0)return null;
        
        CachedResultSet[] rs = new CachedResultSet[tables.length];  
        
	for (int i=0; i<tables.length; i++)
        {
	    try
            {    
	      rs[i]= DbServer.getDbServer ("adbs").executeQuery ("select * from "+tables[i]+" where file = "+file);
              
	      if (rs[i].size() <= 0)
              {
                  ApplicationMessageWindow messageWindow= ApplicationMessageWindow.getApplicationMessageWindow();
                  String mess = infoLabel+" File "+file+ " does not exist";  
                  if(messageWindow !=null)messageWindow.warning (mess, Color.red);
	          return null;
	      }
              
	      if (rs[i].size() > 1) 
              {
                   ApplicationMessageWindow messageWindow= ApplicationMessageWindow.getApplicationMessageWindow();
	           String mess = infoLabel+" File "+file+ " occurs more than once";  
                   if(messageWindow !=null)messageWindow.warning (mess, Color.red);
	           return null;
	      }
              
	    } catch (SQLException e)
            {
	     sqlErrorDisplay (e.getMessage());
	     return null;
	    }
	    
	    rs[i].first();
	}     
        
        ApplicationMessageWindow messageWindow= ApplicationMessageWindow.getApplicationMessageWindow();
        String mess = infoLabel+" File "+file+ " read successfully";
        if(messageWindow !=null)
        {
         if(messageWindow !=null)messageWindow.info (mess,darkGreen);
        }
        return rs;
    }


//********************************************************************
    
/**Is a file in the data base protected
 * @param file The file number
 * @return TRUE if the file is protected
 */
    public boolean isDBProtected(int file)
    {
      if (file<= 0)return true;//just go away
        
      CachedResultSet rs;
      try
      {        
	rs= DbServer.getDbServer ("adbs").executeQuery ("select protected from "+tables[0]+" where file = "+file);
        
        if (rs.size() <= 0)return false;//a file that does not exist is not protected

	if (rs.size() > 1) 
        {
             ApplicationMessageWindow messageWindow= ApplicationMessageWindow.getApplicationMessageWindow();
             String mess = infoLabel+" File "+file+ " occurs more than once";  
             if(messageWindow !=null)messageWindow.warning (mess, Color.red);
	     return true;
	}
	    
      } catch (SQLException e)
      {
	sqlErrorDisplay (e.getMessage());
	return true;
      }
	    
      rs.first();
        
      return (rs.getInt(1) == 0) ? false: true;
    }

//********************************************************************
    
/**Return the file title
 * @param file The file number
 * @return file title, blank if the file number is not positive, a message if the file does not exist or some other problem.
 */
    public String getDBTitle(int file)
    {
      if (file<= 0)return "";//just go away
        
     CachedResultSet rs;
     
     String query="select title from "+tables[0]+" where file = "+file;//get the title from the first table
     		
       try
       {        
	 rs= DbServer.getDbServer ("adbs").executeQuery (query);
        
	 if (rs.size() <= 0)return "No such File";
        
	 if (rs.size() > 1) 
         {
             ApplicationMessageWindow messageWindow= ApplicationMessageWindow.getApplicationMessageWindow();
             String mess = infoLabel+" File "+file+ " occurs more than once";  
             if(messageWindow !=null)messageWindow.warning (mess, Color.red);
	     return "No Title---DataBase Error";
	 }
	    
      } catch (SQLException e)
      {
	sqlErrorDisplay (e.getMessage());
	return "No Title---Database Error";
      }
	    
      rs.first();
      return rs.getString(1);
    }


    /**Delete a file from the database
     * @param file File to be deleted
     * @param confirm If true a confirmation window will be opened for the user to confirm the action
     * @return TRUE if the file was deleted, FALSE if there was a problem.
     * 
     */
    public boolean deleteDB(int file, boolean confirm)
    {
	  if (file <= 0)return false; //can't delete zero

    //get the file title before deleting for confirm window
	String filetitle=getDBTitle(file);
        
  	if(isDBProtected(file))
        {
  		String mess=infoLabel+" File "+file+"("+filetitle+") is protected and cannot be deleted";
  	        ApplicationMessageWindow messageWindow= 
                  ApplicationMessageWindow.getApplicationMessageWindow();
                if(messageWindow !=null)messageWindow.warning(mess, Color.red);
  		return false;
  	}
        
  	if (confirm)
        {//open a confirmation window
	    String mess = "Delete "+infoLabel+"  File "+file+"("+filetitle+")?";  
	    Object[] options = {"CONFIRM", "CANCEL"};
	    
            if(JOptionPane.showOptionDialog(parentComponent, mess, "Confirm", 
		JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
		null, options, options[1]) != 0)return false;
	}
	
    	for (int i=0; i<tables.length; i++)
        {
    	    try { DbServer.getDbServer("adbs"). executeUpdate ("delete from "+tables [i]+" where file  = "+file); } 
    	    catch (SQLException e)
            {
    	      sqlErrorDisplay (e.getMessage());
    	      return false;
    	    }
    	}
    	
	if(confirm)
        {
            ApplicationMessageWindow messageWindow= 
              ApplicationMessageWindow.getApplicationMessageWindow();
            String mess = infoLabel+" File "+file+ " deleted successfully";
            if(messageWindow !=null)messageWindow.info (mess, darkGreen);
	}  	
  	return true;
    }
    
    //*****************************************************************
    
    
    /**Protect or unprotect the file
     * @param file The file
     * @param protect If true the file with be protected, if false, unprotected
     * @return TRUE if the update succeeded (even if the action was canceled), false if some problem
     */
    public boolean changeDBProtection(int file, boolean protect)
    {
	
	if (file<= 0)return false; //can't do zero
	
	//get the title for the confirm window
	String filetitle=getDBTitle(file);
		
	String changestring;
	String changeString2;
	int protectedState; //what its to be
    	
    	if(protect)
        {
            changestring="Protect";
            changeString2= " protected";
            protectedState=1;
        } else 
        {
            changestring="Unprotect";
            changeString2=" unprotected";
            protectedState=0;
	}
	
    	String mess = changestring+" "+infoLabel+"  File "+file+"("+filetitle+")?";  
	Object[] options = {"CONFIRM", "CANCEL"};
	
        if (JOptionPane.showOptionDialog(parentComponent, mess, "Confirm",
	    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
	    null, options, options[1])!=0)return true;//user canceled; return TRUE
    	    
    	String sql="UPDATE "+tables[0]+" SET protected = "+protectedState+" where file = "+file;
    	try 
        { DbServer.getDbServer("adbs"). executeUpdate (sql); }
        
        catch (SQLException e)
        {
          sqlErrorDisplay (e.getMessage());
          return false;
        }
        
        ApplicationMessageWindow messageWindow= 
          ApplicationMessageWindow.getApplicationMessageWindow();
        
        mess = infoLabel+" File "+file+ changeString2+" successfully";
        
        if(messageWindow !=null)
        {
            if(messageWindow !=null)messageWindow.info (mess, darkGreen);
        }
      return true;       
    }


///*****************************************************************
//INTERFACE TO ADBS
///*****************************************************************

    /**Write a simple file into the database
     * @param file This is the file number to be used
     * @param changes An array of string with the values of the changedData field for each of the tables
     * @return TRUE if the file was written to the database, FALSE if it was not written
     */
       
    public boolean writeDB(int file, String[] changes)
    {
      return writeDB ( file, changes, true);
    }
    
    
    
    /**Write a simple file into the database
     * @param file This is the file number to be used
     * @param changes An array of string with the values of the changedData field for each of the tables
     * @param confirm If TRUE a confirmation dialog will be opened to allow user to conform or cancel
     * @return TRUE if the file was written to the database, FALSE if it was not written
     */
    public boolean writeDB(int file, String[] changes, boolean confirm)
    {
      if (file <= 0) return false;
      
      if(confirm)
      {//open a confirm dialog
	    String mess = "Write "+infoLabel+"  File "+file+"?";  
	    Object[] options = {"CONFIRM", "CANCEL"};
	    
            if(JOptionPane.showOptionDialog(parentComponent, mess, "Confirm", 
		JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
		null, options, options[1])!= 0)return false;
	}
	
      if (isDBProtected(file))
      {
          ApplicationMessageWindow messageWindow= 
            ApplicationMessageWindow.getApplicationMessageWindow();
          if(messageWindow !=null)messageWindow.warning(infoLabel+" File "+file+"("+getDBTitle(file)+") is protected and cannot be deleted", Color.red);
          String mess = infoLabel+" File  "+file + " Not Written";
          if(messageWindow !=null)messageWindow.warning (mess, Color.red);
          return false;
      }
       
      //the old rows are deleted and the new ones inserted in one transaction, so a failed insert keeps the old file
      Connection connection = null;
      try
      {
        connection = DbServer.getDbServer("adbs").getConnection();
        connection.setAutoCommit(false);
        for (int i=0; i<tables.length; i++)
          connection.createStatement().executeUpdate ("delete from "+tables [i]+" where file  = "+file);

        for (int i=0; i<tables.length; i++)
        {    
           StringBuffer sql = new StringBuffer("INSERT INTO "+tables[i]+" VALUES ( ");
        
           sql. append(changes[i] );
           sql.append(" )");
	     
	   try 
           { connection.createStatement().executeUpdate (sql.toString()); }
	 
           catch (SQLException e)
           {
             System.out.println(sql);
             throw e;
           }
        }
        connection.commit();
      }
      catch (SQLException e)
      {
        sqlErrorDisplay (e.getMessage());
        try { if (connection != null) connection.rollback(); } catch (SQLException e1) {}
        return false;
      }
      finally
      {
        try { if (connection != null) connection.close(); } catch (SQLException e) {}
      }
      
        String mess = infoLabel+" File "+file+ " written successfully";
        ApplicationMessageWindow messageWindow= 
          ApplicationMessageWindow.getApplicationMessageWindow();
        if(messageWindow !=null)messageWindow.info (mess, darkGreen);
      return true;
    }
    
//**************************************************************************
    
/**Create a box to select a file
 * @param by Constant for sort by
 * @param addnew If TRUE a "New" enty will be included
 * @return the selected file number, 0 if none was selected
 */       
    public  int selectFile(int by, boolean addnew)
    {
	ArrayList<DBFileListEntry> filelist = createDBFileList(by, addnew);
        
        Object[] array = filelist.toArray();
	
        DBFileListEntry d = (DBFileListEntry)JOptionPane.showInputDialog(
                 parentComponent,
                 "Select a File",
                 "File Selection",
                 JOptionPane.QUESTION_MESSAGE,
                 null,
                 array,
                 array[0]);
	
	if (d==null)return 0;    
	return d.getFile(); 
    }
    
///*****************************************************************
    
/**Query the database to make an ArrayList with information on the 
 * files in the data base to display in the file selection box.
 * @param by Sort by the file number or the the data of file creation. BY_FILE or BY_DATE
 * @param addNew If TRUE allow selection of a new file
 * @return the file list
 */
    public ArrayList<DBFileListEntry> createDBFileList(int by, boolean addNew)
    {
	ArrayList<DBFileListEntry> filelist = new ArrayList<DBFileListEntry>();
	filelist.add(new DBFileListEntry(0));
	
	String orderby = "";
	if (by == BY_DATE)orderby="sqldate DESC";
	else              orderby="file"; //sort by file
        
      String query="select * from "+tables[0]+" ORDER BY "+orderby;//get the entries from the first table
      
      CachedResultSet rs;
      
      try
      {  
	  rs= DbServer.getDbServer("adbs").executeQuery (query); 
        
          if (rs.size() <= 0)
          {
              if(addNew)filelist.add(new DBFileListEntry(1));
	      return filelist;
          }
      } catch (SQLException e)
      {
	sqlErrorDisplay (e.getMessage());
	return filelist;
      }
	    
       rs.first();
       
       int minfile = 200000000;
       int maxfile = -1;
       int[] files= new int[rs.size()];//array of file number read   
       
        //read the files
       for(int k=0; k<rs.size(); k++)
       {//loop over the entries
	    int file = rs.getInt("file");
        files[k]=file;//save file number to mark used
        
        if(file>maxfile)maxfile=file;//find max file number
        if(file<minfile)minfile=file;//find min file number
        
        Timestamp t = rs.getTimestamp("sqldate");
        
	    String title = rs.getString("title");
            
	    boolean p = (rs.getInt("protected") == 0)? false: true;
	    
	    filelist.add(new DBFileListEntry(file, title, t, p));
	    rs.next();
        }
       
       if(!addNew)return filelist;//by here we must have found  a file and can quit
        
	boolean[] used = new boolean[maxfile];//array of booleans to signal file is used
        
	Arrays.fill(used, false);
        
        //mark all the used files
	for (int k = 0; k < files.length; k++)used[files[k]-1]=true;
        
	for (int k = 0; k < used.length; k++) 
        {//file numbers below the maximum that were never used, starting at 1
	  if (!used[k])filelist.add(new DBFileListEntry(k+1));
	}
        
        //add one for a new file at the end
        filelist.add(new DBFileListEntry(maxfile+1));
        
	return filelist;
    }
    

//*****************************************************************************************
    
/**Entry of the file selection box, formatted as a line of fixed width columns */
    class DBFileListEntry
    { 
      private int file = 0;//The file number
      private String title="";//The title, not used for the "New" enrty
      private Date date=new Date();//Date the file was written, not used for the "New" enrty
      private boolean protectedb=false;//Protected status, not used for the "New" enrty
      private boolean exist = false;//if true this is not a "New" entry
      private SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss");  
      
      DBFileListEntry(int file) 
      {
	  this.file = file;
      }
      
      DBFileListEntry(int file, String title, Date date, boolean protectedb) 
      {
	  this.file = file;
	  this.title = title; 
	  this.date = date; 
	  this.protectedb = protectedb;
	  exist = true;
      }
      
      int getFile(){return file;}//return the file number
      
      @Override
      public String toString() 
      {
          StringBuffer sb = new StringBuffer("");
          
          sb.append("<html><font face=\"Monospaced\">");

          if (file<=0)
          {
              String string ="\u00A0NONE";
              char[] cx=new char[55];
              Arrays.fill(cx, '\u00A0');
              sb.append(string+new String(cx));
              sb.append("</font></html>");  
              return sb.toString();
          }
             
          String column = Integer.toString(file);

          if (column.length() < 5) 
          {
              char[] cx=new char[5-column.length()];
              Arrays.fill(cx, '\u00A0');
              column = new String(cx)+column;
          }

          sb.append(column);
          
          if (!exist) 
          {//non existent file
              char[] cx=new char[55];
              Arrays.fill(cx, '\u00A0');
              sb.append(new String(cx));
              sb.append("</font></html>");  
              return sb.toString();
          }   
              
          sb.append("\u00A0\u00A0");
           
	  char[] cx=title.toCharArray();
	  
          for (int i=0; i<cx. length; i++)
          {
            if(cx[i] == ' ')cx[i]= '\u00A0';//unic code for nonbreaking space
          }
          
	  column = new String(cx);
           
          if (column.length() < 32) 
          {
              char[] cy=new char[32-column.length()];
              Arrays.fill(cy, '\u00A0');
              column = column+new String(cy);
          } else if (column.length() > 32) column = column.substring (0, 32);
          
          sb.append(column);
              
          sb.append("\u00A0\u00A0");
          sb.append(simpleDateFormat.format (date));
          sb.append("\u00A0\u00A0");
          
          if(protectedb)sb.append("Protected  ");
              
          else sb.append("Unprotected");
          
          sb.append("</font></html>");
          
          return sb.toString();
      }
    }//end class DBFileListEntry
    
//*****************************************************************************************
    
/**Format a date
 * @param d the date to be formatted
 * @return the formatted date
 */    
    public String formatDate(Date d)
    {
         return simpleDateFormat.format (d);
    }

//*****************************************************************************************

/**ask user what the title is and return that title
 * @param title The title to be displayed in the title box as a suggestion
 * @return The title of the file
 */
   public String askTitle(String title)
   {
     if (title == null)title="";
     
     String inputValue=(String)JOptionPane.showInputDialog(parentComponent, 
       "What is the title of the File?",
       "File Title",
       JOptionPane.QUESTION_MESSAGE,
       null,//can be icon
       null,//catchy set of selection titles if any
       title);
       
    return  inputValue;
  }
   
//********************************************************   
   private void sqlErrorDisplay(String message)
   {
       ApplicationMessageWindow messageWindow= 
           ApplicationMessageWindow.getApplicationMessageWindow();
        
       String mess = infoLabel+" Database error   "+message;
       if(messageWindow !=null)messageWindow.warning (mess, Color.red);
   }

//**Convert int to boolean *************************
public boolean getBoolean(int i)
{
    boolean L= (i==0)?false:true;
    return L;
}

//**Convert boolean to int*************************
public int getInteger(boolean L)
{
    int i = L?1:0;
    return i;
}

}//end class DBSimpleFile
