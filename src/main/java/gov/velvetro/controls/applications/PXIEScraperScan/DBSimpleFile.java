package gov.velvetro.controls.applications.PXIEScraperScan;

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

public class DBSimpleFile  implements DbServer.Constants{
	
	private  static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	
	
	private String infoLabel;

	String [] tables;

	public static   int BY_FILE = 1;
	public static   int BY_DATE = 2;

	public DBSimpleFile(String  infoLabel, String [] tables,Component parentComponent){
		this.infoLabel = infoLabel;
		this.tables = tables;
		this.parentComponent = parentComponent;
	}


	
	   public static final  Color darkGreen =  new Color(0,100,0);

	    
	    /**
	     * Reads file "fileNumber" 
	     * @param fileNumber
	     * @return a CachedResultSet[] with one data set  for each table (see constructor) 
	     */
	    public  CachedResultSet [] readDB(int fileNumber  ){
		if(fileNumber <= 0 )return null;
		CachedResultSet cachedResultSet [] = new CachedResultSet[tables.length];
		for(int i = 0; i < tables.length; i++){

			try {
				cachedResultSet[i] = DbServer.getDbServer("adbs").executeQuery(
				"select * from " + tables[i] + " where file = " + fileNumber);

				if(cachedResultSet[i].size() <= 0){
					ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();
					String fs = infoLabel + " File " + fileNumber + " does not exist";
					if(mw != null)mw.warning(fs, Color.red);
					return null;
				}

				if(cachedResultSet[i].size() > 1){
					ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();
					String fs = infoLabel + " File " + fileNumber + " occurs more than once";
					if(mw != null)mw.warning(fs, Color.red);
					return null;
				}
			} catch (SQLException e) {
				sqlErrorDisplay(e.getMessage());
				return null;
			}

			cachedResultSet[i].first();

		}
		ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();
		String fs = infoLabel + " File " + fileNumber + " read successfully";

		if(mw != null && mw != null		){
			mw.info( fs,darkGreen);
		}
		return cachedResultSet;

	}

	Component parentComponent = null;





	/**
	 * Returns true if "fileNumber" is protected  
	 * @param fileNumber
	 * @return true if "fileNumber" is protected  
	 */
	public  boolean isDBProtected(int fileNumber ){

		if (fileNumber <= 0)return true;

		CachedResultSet cachedResultSet = null;

		try {
			cachedResultSet = DbServer.getDbServer("adbs").executeQuery(
			"select protected from " + tables[0] + " where file = " + fileNumber);

			if(cachedResultSet.size() <= 0){
				return false;
				
			}

			if(cachedResultSet.size() > 1){
				ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();
				String fs = infoLabel + " File " + fileNumber + " occurs more than once";
				if(mw != null)mw.warning(fs, Color.red);
				return true;
			}
		} catch (SQLException e) {
			sqlErrorDisplay(e.getMessage());
			return true;
		}

		cachedResultSet.first();
		
		return getBoolean(cachedResultSet.getInt(1)) ;

	}
	
	/**
	 * Returns the title recorded in table for file fileNumber
	 * @param fileNumber
	 * @return the title recorded in table for file fileNumber
	 */
	public  String  getDBTitle(int fileNumber ){

		if(fileNumber <= 0)return "";

		CachedResultSet cachedResultSet = null;


		String sql = "select title from "+tables[0]+" where file = " + fileNumber ;

		try {
			cachedResultSet = DbServer.getDbServer("adbs").executeQuery(sql );
			if(cachedResultSet.size() <= 0){
				return "No such File";
				
			}


			if(cachedResultSet.size() > 1){
				ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();
				String fs = infoLabel + " File " + fileNumber + " occurs more than once";
				if(mw != null)mw.warning(fs, Color.red);
				return "No Title---DataBase Error";
			}
		} catch (SQLException e) {
			sqlErrorDisplay(e.getMessage());
			return "No Title---Database Error";
		}

		cachedResultSet.first();
		return cachedResultSet.getString(1) ;

	}
	
	/**
	 * Deletes a file from the database
	 * @param fileNumber : The file to be deleted
	 * @param confirm : If true, ask the user for confirmation
	 * @return true if delete worked (or not tried because file does not exist
	 */
	public  boolean  deleteDB(int fileNumber, boolean confirm ){
		if (fileNumber <= 0)return false;//nothng to delete
		String title = getDBTitle(fileNumber);
						 

		if(isDBProtected(fileNumber)){
			String s = infoLabel + " File " + fileNumber + "(" + title + ") is protected and cannot be deleted";

			ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();

			if(mw != null)
				mw.warning(s,Color.red);
			return false;

		}

		if(confirm){
			String message = "Delete " + infoLabel + "  File " + fileNumber + "(" + title + ")?";
			Object[] options = {"CONFIRM","CANCEL"}   ;

			int opt = JOptionPane.showOptionDialog( parentComponent, message, 
					"Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null,options,options[1] );

			if(opt  != JOptionPane.YES_OPTION)return false;


		}



		for(int i = 0; i < tables.length; i ++){

			try {
				DbServer.getDbServer("adbs").executeUpdate("delete from " + tables[i] + " where file  = " + fileNumber);
			} catch (SQLException e) {
				sqlErrorDisplay(e.getMessage());
				return false;
			}

		}


		if(confirm){

			ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();
			String	fs = infoLabel + " File " + fileNumber + " deleted successfully";
			if(mw != null){
				mw.info(fs, darkGreen);
			}

		}
		return true;

	}




	/**
	 * Sets or resets protection for current file
	 * @param fileNumber
	 * @param protect
	 * @return false if the file number is invalid or the update failed, true otherwise
	 */
	public  boolean  changeDBProtection(int fileNumber, boolean protect  ){
		if (fileNumber <= 0)return false;
		String title = getDBTitle(fileNumber);

		String sprotect, sprotect1;
		int iprotect;

		if(protect){sprotect = "Protect"; sprotect1 = " protected"; iprotect=1;} else {
			sprotect = "Unprotect"; sprotect1 = " unprotected";iprotect = 0;
		}

		String message = sprotect+" " + infoLabel + "  File " + fileNumber + "(" + title + ")?";
		Object[] options = {"CONFIRM","CANCEL"}   ;

		int opt = JOptionPane.showOptionDialog( parentComponent, message, 
				"Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null,options,options[1] );

		if(opt  != JOptionPane.YES_OPTION)return true;

		String cmd = "UPDATE " + tables[0] + " SET protected = " + iprotect + " where file = " +
		fileNumber;
		try {
			DbServer.getDbServer("adbs").executeUpdate(cmd);
		} catch (SQLException e) {
			sqlErrorDisplay(e.getMessage());
			return false;
		}
		ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();

		String	s = infoLabel + " File " + fileNumber +sprotect1+ " successfully";

		if(mw != null){
			mw.info( s, darkGreen);
		}
		return true;


	}


	/**
	 * Writes values in table
	 * @param fileNumber
	 * @param values: array of same size as tables, one row value per table
	 * 		Must be in same order as  the table's columns
	 * @return true if update successful
	 */
	public boolean  writeDB(int fileNumber , String [] values ){
		return writeDB( fileNumber,   values,   true  );
	}
	

	/**
	 * Writes values in table
	 * @param fileNumber
	 * @param values: array of same size as tables, one row value per table
	 * 		Must be in same order as  the table's columns
	 * @param confirm: if true ask for user confirmation before writing
	 * @return true on success
	 */
	public boolean  writeDB(int fileNumber , String [] values ,boolean confirm ){
		if(fileNumber <= 0)return false;	

		if(confirm){

			String message = "Write " + infoLabel + "  File " + fileNumber + "?";
			Object[] options = {"CONFIRM","CANCEL"}   ;

			int opt = JOptionPane.showOptionDialog( parentComponent, message, 
					"Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null,options,options[1] );

			if(opt  != JOptionPane.YES_OPTION)return false;

		}
		
		boolean yes  = !isDBProtected(fileNumber);
		
		if(!yes){
			ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();

			if(mw != null)mw.warning(infoLabel + " File " + fileNumber + "(" + getDBTitle(fileNumber) + ") is protected and cannot be deleted",Color.red);
			String	s = infoLabel + " File  " + fileNumber +" Not Written";

			if(mw != null){
				mw.warning( s, Color.red);
			}

			return false;
		}

		// The old rows are deleted and the new ones inserted in one transaction, so a failed insert keeps the old file.
		Connection connection = null;
		try {
			connection = DbServer.getDbServer("adbs").getConnection();
			connection.setAutoCommit(false);
			for(int i = 0; i < tables.length; i ++)
				connection.createStatement().executeUpdate("delete from " + tables[i] + " where file  = " + fileNumber);

			for(int i = 0; i <tables.length; i ++){
				StringBuffer cmd = new StringBuffer( "INSERT INTO " + tables[i] + " VALUES ( " );

				cmd.append(values[i]);


				cmd.append(  " )"  );
				try {
					connection.createStatement().executeUpdate(cmd.toString());
				} catch (SQLException e) {
					
					System.out.println(cmd);
					throw e;

				}
			}
			connection.commit();
		} catch (SQLException e) {
			sqlErrorDisplay(e.getMessage());
			try { if(connection != null) connection.rollback(); } catch (SQLException e1) {}
			return false;
		} finally {
			try { if(connection != null) connection.close(); } catch (SQLException e) {}
		}



		String	s = infoLabel + " File " + fileNumber +  " written successfully";
		ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();
		if(mw != null){
			mw.info(s, darkGreen);
		}
		return true;
	}

	/**
	 * Lets the user pick a file from a list
	 * 
	 * @return the file selected by the user (or 0 for none)
	 */
	public int selectFile(int sort, boolean first ){
		ArrayList<DBFileListEntry> dblist = createDBFileList(sort, first);

		Object [] ol = dblist.toArray();


		DBFileListEntry de=(DBFileListEntry) JOptionPane.showInputDialog(
				parentComponent,
				"Select a File",
				"File Selection",
				JOptionPane.QUESTION_MESSAGE,
				null,
				ol,
				ol[0] );

		if(de == null)return 0;

		return de.getFile();


	}
	/**
	 * Used in the selectFile method to show choices to user
	 * @param sort
	 * @param first
	 * @return An Arraylist<DBFileListEntry> of file from the database 
	 */
	public ArrayList<DBFileListEntry>  createDBFileList(int sort, boolean first ){
		ArrayList<DBFileListEntry> dbfileList = new ArrayList<DBFileListEntry>();


		dbfileList.add( new DBFileListEntry(0));


		String ord ;
		if (sort == BY_DATE){
			ord = "sqldate DESC";

		} else{
			ord = "file";
		}

		String cmd = "select * from " + tables[0] + " ORDER BY " + ord;

		CachedResultSet cachedResultSet = null;

		try {

			cachedResultSet = DbServer.getDbServer("adbs").executeQuery(cmd);

			int nrow = cachedResultSet.size();			

			if(nrow <= 0 ){				
				if(first)dbfileList.add(new DBFileListEntry(1));				
				return dbfileList;    // Nothing is in the database so return the trivial DBFileList
			}
		
		} catch (SQLException e) {

			sqlErrorDisplay(e.getMessage());

			return dbfileList;

		}

		 cachedResultSet.first();

		 int max = -1;
		 int min = 200000000;


			int [] files = new int[cachedResultSet.size()];

		

		for(int i = 0; i < cachedResultSet.size() ;i++ ){

			int file = cachedResultSet.getInt("file");

			files[i] = file;
			if(file > max)max = file;
			if(file < min)min = file;

			Timestamp  date = cachedResultSet.getTimestamp("sqldate");	

			String title = cachedResultSet.getString("title");

			boolean protectedf =  ( cachedResultSet.getInt("protected") != 0);
			dbfileList.add(new DBFileListEntry( file ,title, date, protectedf));		
			cachedResultSet.next();

		}

		if(!first)return dbfileList;

		// Offer the unused file numbers below the maximum, then the next one after it
		boolean tf[] = new boolean[max];

		Arrays.fill(tf, false);

		for(int i = 0; i < files.length ; i++)
			tf[files[i] - 1] = true;
		
		for(int i = 0; i < tf.length ; i++)
			if(!tf[i])dbfileList.add(new DBFileListEntry(i + 1) );


		dbfileList.add(new DBFileListEntry(max+1));		
		


		return dbfileList;

	}
	
	
	/**
	 * Puts date in simpleDateFormat
	 * @param date
	 * @return the string result 
	 */
	public String formatDate(Date date){		
		return simpleDateFormat.format(date);
	}
	/**
	 * Asks user for title of file  
	 * @param initialTitle
	 * @return the  title entered by user
	 */
	public String askTitle(String initialTitle){		
		if(initialTitle == null)initialTitle = "";
					
		return (String)JOptionPane.showInputDialog(
                parentComponent,
                "What is the title of the File?",
                "File Title",
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                initialTitle );
	}

	/**
	 * Writes the error message and a header to the ApplicationMessageWindow, if there is one.
	 * @param message
	 */
	private void  sqlErrorDisplay(String message){
			ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();

			String	s = infoLabel + " Database error   " + message;

			if(mw != null){
				mw.warning(s, Color.red);
			}

	}


	class DBFileListEntry{
		private  int file = 0;
		private String title = "";

		private Date date = new Date();
		private boolean protectedb = false;
		private 	 boolean exist = false;

		private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

		DBFileListEntry( int special){
			this.file = special;
		}
		DBFileListEntry( int file,String title, Date date, boolean protectedee  ){
			this.file = file;
			this.title = title;
			this.date = date;
			this.protectedb = protectedee;
			exist = true;
		}

		int getFile(){
			return file;
		}
		public String toString(){
			StringBuffer sb = new StringBuffer("");
			sb.append("<html><font face=\"Monospaced\">");

			if(file <= 0){

				String dots = (char)160 + "NONE";

				char [] c = new char[55];
				Arrays.fill(c,(char)160 );
				sb.append(dots + new String(c));				

				sb.append("</font></html>");

				return sb.toString();

			}

			String dbnumberstring = Integer.toString(file);


			if(dbnumberstring.length() < 5 ){
				char [] c = new char[5- dbnumberstring.length()];
				Arrays.fill(c,(char)160 );
				dbnumberstring = new String(c) + dbnumberstring ;			
			}
			sb.append(dbnumberstring);

			if(!exist ){

				char [] c = new char[55];
				Arrays.fill(c,(char)160 );
				sb.append(new String(c));
				sb.append("</font></html>");

				return sb.toString();
			}

			sb.append((char) 160);
			sb.append((char) 160);



			char[] tcc = title.toCharArray();
			for(int j = 0; j < tcc.length; j++)if(tcc[j] == 32)tcc[j] = (char)160;

			String ttitle = new String(tcc);
			if(ttitle.length() < 32){ 

				char [] c = new char[32 - ttitle.length()];
				Arrays.fill(c,(char)160 );
				String sss = new String(c);			

				ttitle  = ttitle + sss ;


			}  else
				if(ttitle.length() > 32){
					ttitle = ttitle.substring(0,32);
				}


			sb.append(ttitle);		
			sb.append((char) 160);
			sb.append((char) 160);				

			sb.append(simpleDateFormat.format(date));	
			sb.append((char) 160);
			sb.append((char) 160);				
			if(protectedb)
				sb.append("Protected  ");
			else
				sb.append("Unprotected");
			sb.append("</font></html>");
			return sb.toString();
		}

	}
	
	public boolean getBoolean(int i){
		if( i == 0) return false;
		else
			return true;
	}
	public int getInteger(boolean b){
		if(b)return 1; else return 0;
	}


}
