package gov.velvetro.controls.applications.PXIESlitScanner;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;

/**
* Simple database access class.  It stores, retrieves, and deletes
* one full set of data (several columns and rows) from one or more tables,
* keyed by the integer column called "file" in each table.
* Writing takes an array of SQL value strings (one for each table).
*/
public class DBSimpleFile implements DbServer.Constants {

	private static java.text.SimpleDateFormat simpleDateFormat;
	static {
		simpleDateFormat = new java.text.SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	}

	// label used in dialog boxes
	private String infoLabel;

	// database access
	String[] tables;

	// sorting types for file selection
	public static int BY_FILE = 1;
	public static int BY_DATE = 2; 

	// color used for info messages
	public static final java.awt.Color darkGreen = new java.awt.Color(0,100,0);

	// messatge dialog parents
	java.awt.Component parentComponent = null;

	// Constructor
	public DBSimpleFile (String label, String[] tables, java.awt.Component component) {
		infoLabel = label;
		this.tables = tables;
		parentComponent = component;
	}

	/** reads simple file data from the database into an array of resultSets */
	public CachedResultSet[] readDB ( int file)  {

		if ( file <= 0)
			return null;

		// get all the data for this file
		CachedResultSet[] db = new CachedResultSet[tables.length];
		for ( int i=0; i<tables.length; i++) {
			try {
				
				// select all rows matching the key
				db[i] = DbServer.getDbServer("adbs").executeQuery("select * from " + tables[i] + " where file = " + file);
				db[i] = ADBS.executeQuery("select * from " + tables[i] + " where file = " + file);
				
				// search for error conditions (missing or multiple entries of same key in table
				if (db[i].size() <= 0) {
					ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
					String message = infoLabel + " File " + file + " does not exist";
					if (messageWindow != null) 
						messageWindow.warning(message, java.awt.Color.red);
					return null;
				}
				if (db[i].size() > 1) { 
					ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
					String message = infoLabel + " File " + file + " occurs more than once";
					if (messageWindow != null) 
					messageWindow.warning(message, java.awt.Color.red);
					return null;
				}
			} catch (SQLException sqle) {
				sqlErrorDisplay(sqle.getMessage());
				return null;
			}
			db[i].first();	
		}
		
		// return the array of resultSet
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		String message = infoLabel + " File " + file + " read successfully";
		if (messageWindow != null) {
			if (messageWindow != null) 
			messageWindow.info(message, darkGreen);
		}
		return db;
	}

	// ------------------------------------------------------------
	// returns the Protection state of a given file (true if protected)
	// used to block deletes and overwrites
	public boolean isDBProtected(int file) { 
		if (file <= 0)
			return true;  // error
		
		CachedResultSet rs;
		try {
			rs = DbServer.getDbServer("adbs").executeQuery("select protected from " + tables[0] + " where file = " + file);
			if (rs.size() <= 0)
				return false;
			if (rs.size() > 1) {
				ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
				String message = infoLabel + " File " + file + " occurs more than once";
				if (messageWindow != null) 
					messageWindow.warning(message, java.awt.Color.red);
				return true;
			}
		} catch (SQLException sqle) {
			sqlErrorDisplay(sqle.getMessage());
			return true;
		}
		
		rs.first();
		return getBoolean(rs.getInt(1));
	}
	
	// ------------------------------------------------------------
	// returns the Title of a given file in the first table
	// used to display a name along with a file number number
	public String getDBTitle(int file) { 
		if (file <= 0)
			return "";
		String qry = "select title from " + tables[0] + " where file = " + file ;
		CachedResultSet rs;
		try {
			rs = DbServer.getDbServer("adbs").executeQuery(qry);
			if (rs.size() <= 0)
				return "No such File";
			if (rs.size() > 1) {
				ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
				String message = infoLabel + " File " + file + " occurs more than once";
				if (messageWindow != null) 
					messageWindow.warning(message, java.awt.Color.red);
				return "No Title---DataBase Error";
			}
		} catch (SQLException sqle) {
			sqlErrorDisplay(sqle.getMessage());
			return "No Title---Database Error";
		}
		rs.first();
		String title = rs.getString(1);
		return title;
	}
	
	// ------------------------------------------------------------
	// deletes the full file data from the DB (if it exists and not protected)
	// Sometimes you don't need a confirmation dialog
	public boolean deleteDB(int file, boolean confirm) {
		if (file <= 0)
			return false;
		
	
		// check for delete protection to prevent protected data from being deleted
		String title = getDBTitle(file);
		if(isDBProtected(file)) {
			String message = infoLabel+ " File " + file + "(" + title + ") is protected and cannot be deleted";
			ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
			if (messageWindow != null) 
				messageWindow.warning(message, java.awt.Color.red);
			return false;
		}
		
		// for user initiated deletes: user chooses to confirm or cancel
		if (confirm) {
			String message = "Delete " + infoLabel + "  File " + file + "(" + title + ")?";
			Object[] options = {"CONFIRM", "CANCEL"};
			int n = JOptionPane.showOptionDialog(	parentComponent, 
					message,
					"Confirm",
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE,
					null, options, options[1]);
			if (n != 0) 
				return false;
		}
		
		// delete the data from all the tables
		for (int t=0; t<tables.length; t++) {
			try {
				DbServer.getDbServer("adbs").executeUpdate("delete from " + tables[t] + " where file  = " + file);
			} catch (java.sql.SQLException e) {
				sqlErrorDisplay(e.getMessage() );
				return false;
			}
		}
		
		// message on successful delete and return true
		if (confirm) {
			ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
			String message = infoLabel + " File " + file + " deleted successfully";
			if (messageWindow != null) 
				messageWindow.info(message, darkGreen);
		}
		return true;
	}

	// ------------------------------------------------------------
	// Change the protection status (protect:true) unprotect:false) of the data in the DB
	public boolean changeDBProtection(int file, boolean protect ) {
		if (file <= 0)
			return false;
		
		// set protection
		int prot=0;
		String protString = "";
		String actionString = "";
		if (protect) {
			protString = " protected";
			actionString = "Protect ";
			prot=1;
		} else {
			protString = " unprotected";
			actionString = "Unprotect ";
		}
		
		String title = getDBTitle(file);
		String message = actionString + infoLabel + "  File " + file + "(" + title + ")?";
		Object[] options = {"CONFIRM", "CANCEL"};
		int n = JOptionPane.showOptionDialog(	parentComponent, 
				message,
				"Confirm",
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE,
				null, options, options[1]);
		if (n == 0) {
			String qry = "UPDATE " + tables[0] + " SET protected = " + prot + " where file = " + file;
			try {
				DbServer.getDbServer("adbs").executeUpdate(qry);
			}  catch (SQLException sqle) {
				sqlErrorDisplay(sqle.getMessage() );
				return false;
			}
			ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
			message = infoLabel + " File " + file + protString + " successfully";
			if (messageWindow != null) 
				messageWindow.info(message, darkGreen);
		}
		return true;
	}

	// ------------------------------------------------------------
	// write the data into the given file.
	// with confirmation
	public boolean writeDB(int fileNumber, String[] SQLInsertValues ) {
		return writeDB(fileNumber, SQLInsertValues, true);
	}
	// with optional GUI user confirmation dialog
	public boolean writeDB(int fileNumber, String[] SQLInsertValues, boolean confirm ) {

		if (fileNumber <= 0)
			return false;
		
		
		// Write only overwrites if
		// the file is not protected and the user acknowledges
		if (confirm) {
			String message = "Write " + infoLabel + "  File " + fileNumber + "?";
			Object[] options = {"CONFIRM", "CANCEL"};
			int n = JOptionPane.showOptionDialog(	parentComponent, 
					message,
					"Confirm",
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE,
					null, options, options[1]);
			if (n != 0) 
				return false;
		}
		
		// a protected old file is not overwritten
		if (isDBProtected(fileNumber)) {
			ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
			if (messageWindow != null) 
				messageWindow.warning(infoLabel+ " File " + fileNumber + "(" + getDBTitle(fileNumber) + ") is protected and cannot be deleted", java.awt.Color.red);
			String message = infoLabel + " File  " + fileNumber + " Not Written";
			if (messageWindow != null) 
				messageWindow.warning(message, java.awt.Color.red);
			return false;
		}

		// delete the old file and write all the tables in one transaction, so a failed insert keeps the old file
		Connection connection = null;
		try {
			connection = DbServer.getDbServer("adbs").getConnection();
			connection.setAutoCommit(false);
			for (int t=0; t<tables.length; t++)
				connection.createStatement().executeUpdate("delete from " + tables[t] + " where file  = " + fileNumber);

			for (int t=0; t<tables.length; t++) {
				StringBuffer qry = new StringBuffer("INSERT INTO " + tables[t] + " VALUES ( ");
				qry.append(SQLInsertValues[t]);
				qry.append(" )");

				//execute the query
				try {
					connection.createStatement().executeUpdate(qry.toString());
				} catch (SQLException sqle) {
					System.out.println(qry);
					throw sqle;
				}
			}
			connection.commit();
		} catch (SQLException sqle) {
			sqlErrorDisplay(sqle.getMessage() );
			try { if (connection != null) connection.rollback(); } catch (SQLException e) {}
			return false;
		} finally {
			try { if (connection != null) connection.close(); } catch (SQLException sqle) {}
		}
		// report message if write successful
		String message = infoLabel + " File " + fileNumber + " written successfully";
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		if (messageWindow != null) 
			messageWindow.info(message, darkGreen);

		return true;
	}
	
	// ------------------------------------------------------------
	// Calls a GUI that shows the list of available files in Scan data file shelf
	// returns int file selection or 0 if no select. 
	// NOTE!!!! File numbers for a GUI shelf run from 1 to MaxFiles
	public int selectFile(int sortType, boolean newFile ) {
		ArrayList<DBFileListEntry> filenames = createDBFileList(sortType, newFile);
		Object[] selectList = filenames.toArray();
		Object initialSelection = selectList[0];
        DBFileListEntry myChoice = (DBFileListEntry) JOptionPane.showInputDialog(
        			parentComponent,
                     "Select a File",
                     "File Selection",
                     JOptionPane.QUESTION_MESSAGE,
                     null,
                     selectList,
                     initialSelection);
        if (myChoice == null)
            return 0;
        int file = myChoice.getFile();
        return file;
	}
	
	// ------------------------------------------------------------
	// Create a list detailing all the files
	public ArrayList<DBFileListEntry> createDBFileList ( int sortType, boolean newEntry) {

		ArrayList<DBFileListEntry> dbList= new ArrayList<DBFileListEntry>();
		dbList.add(new DBFileListEntry(0));
		String orderby;
		if (sortType == BY_DATE) {
			orderby = "sqldate DESC";
		} else {
			orderby = "file";
		}
		CachedResultSet rs;

		// read the "file" list from the database
		String qry = "select * from " + tables[0] + " ORDER BY " + orderby;
		try {
			rs =  DbServer.getDbServer("adbs").executeQuery(qry);
			if (rs.size() <= 0) {
				if (newEntry) {
					dbList.add(new DBFileListEntry(1));
				}
				return dbList;
			}   // no data entered yet
		} catch (SQLException sqle) {
			sqlErrorDisplay(sqle.getMessage());
			return dbList;
		}
		

		// step through list
		rs.first();
		int maxFile = -1;
		int minFile = 200000000;
		int[] existFile = new int[rs.size()];
		for ( int f=0; f<existFile.length; f++) {
			
			
			int fileNumber = rs.getInt("file");
			existFile[f] = fileNumber;
			if (fileNumber > maxFile) maxFile = fileNumber;
			if (fileNumber < minFile) minFile = fileNumber;
			java.sql.Timestamp sqlDate = rs.getTimestamp("sqldate");
			String title = rs.getString("title");
			boolean protect = getBoolean(rs.getInt("protected"));
			dbList.add(new DBFileListEntry(fileNumber, title,sqlDate, protect));
			rs.next();			
		}
		if (newEntry == false)
			return dbList;
		
		// One can start a new file using a number, but if a gap exsists fill it
		boolean[] nf = new boolean[maxFile];
		Arrays.fill(nf, false);
		for ( int f=0; f<existFile.length; f++) {
			nf[existFile[f]-1] = true;
		}
		for ( int f=0; f<nf.length; f++) {
			if (nf[f] == false) {
				dbList.add(new DBFileListEntry(f+1));
			}
		}
		
		// add highest file + 1 to the list
		dbList.add(new DBFileListEntry(maxFile+1));

		return dbList;
	}

	// -------------------------------------------------------------
	// Friendly time String for display
	public String formatDate ( Date date) {

		return simpleDateFormat.format(date);
	}

	// -------------------------------------------------------------
	// queries the user for the a file title
	// an existing title may be provided as edit paramaters
	public String askTitle (String defTitle) {
		String title;
		if ( defTitle == null)
				defTitle = "";
		title = (String)JOptionPane.showInputDialog(
				parentComponent,
                "What is the title of the File?",
                "File Title",
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                defTitle);
		return title;
	}

	// -------------------------------------------------------------
	// file list entry for display
	class DBFileListEntry {
		private int file = 0;
		private String title = "";
		private java.util.Date date = new Date();
		private boolean protectedb = false;
		private boolean exist = false;

		private SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

		DBFileListEntry(int fileNumber) {
			file = fileNumber;
			exist = false;
		}
		DBFileListEntry(int fileNumber, String title, java.util.Date date, boolean prot) {
			file = fileNumber;
			this.title = title;
			this.date = date;
			protectedb = prot;
			exist = true;
		}

		int getFile() {
			return file;
		}


		@Override
		public String toString() {

			// build string version of the entry
			StringBuffer buffer = new StringBuffer("");

			// fixed length field of num
			buffer.append("<html><font face=\"Monospaced\">");
			if (file <= 0) {
				String fillFN = "\u00a0NONE";
				char[] temp = new char[55];
				Arrays.fill(temp, '\u00a0');
				fillFN = fillFN + new String(temp);
				buffer.append(fillFN);
				buffer.append("</font></html>");
				return buffer.toString();
			}
			String fileNum = Integer.toString(file);
			if (fileNum.length() < 5) {
				char[] temp = new char[5-fileNum.length()];
				Arrays.fill(temp, '\u00a0');
				fileNum = new String(temp) + fileNum;
			}
			buffer.append(fileNum);

			// if the file is not in the database, finish the string here
			if (!exist) {
				String fillFN = "";
				char[] temp = new char[55];
				Arrays.fill(temp, '\u00a0');
				fillFN = fillFN + new String(temp);
				buffer.append(fillFN);
				buffer.append("</font></html>");
				return buffer.toString();
			}


			// fixed length field of title
			buffer.append("\u00a0\u00a0");
			char[] titleChars = title.toCharArray();
			for ( int i=0; i<titleChars.length; i++) {
				if (titleChars[i] == ' ')
					titleChars[i] = '\u00a0';
			}
			String fillTitle = new String(titleChars);
			if (fillTitle.length() < 32) {
				char[] temp = new char[32-fillTitle.length()];
				Arrays.fill(temp, '\u00a0');
				fillTitle = fillTitle + new String(temp);
			} else if (fillTitle.length() > 32)  {
				fillTitle = fillTitle.substring(0, 32);
			}
			buffer.append(fillTitle);

			// time/date
			buffer.append("\u00a0\u00a0");
			buffer.append(simpleDateFormat.format(date));

			// if protected
			buffer.append("\u00a0\u00a0");
			if (protectedb)
				buffer.append("Protected  ");
			else
				buffer.append("Unprotected");

			buffer.append("</font></html>");
			return buffer.toString();
		}
	}


	// -------------------------------------------------------------
	// display SQL error message
	private void sqlErrorDisplay(String errorMessage) {
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		String message = infoLabel + " Database error   " + errorMessage;
		if (messageWindow != null) 
			messageWindow.warning(message, java.awt.Color.red);
	}
	
	// -------------------------------------------------------------
	// convert integer from SQL to Boolean
	public boolean getBoolean(int i) {
		return (i!= 0);
	}
	
	// -------------------------------------------------------------
	// convert boolean to 1 or 0 to SQL
	public int getInteger(boolean b) {
		if (b) return 1;
		else return 0;
	}
}
