package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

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
* This class writes and reads files from a data base.   It is intended to be
* used by applications that need to write a set of measurement files to a database.
* <p>
* Each file consists of an integer file number (unique), a user assigned title,
* a date,  a protected status, and the measurement data (scalars and arrays)
* <p>
* The data is stored in one or more database tables.  Each table must contain
* a file number field (an integer).  Also, one of the tables (the first) is
* assumed to be the directory with the following columns,file (integer),
* sqldate   (a timestamp), title   (a varchar),  and protected  (an integer)
*<p>
* This class is capable of populating a dialog box that allows a user to select a file
* from the database.
* <p>
* This class does not write data, it only gathers it from the applciation using
* this class and sends it off to the database.  The calling application must build
* the data records, one string for each table, and separate the fields within a
* record with commas and separete the records with the file number.
*/
public class DBSimpleFile implements DbServer.Constants {


	//****************************************************************
	//**                Variables                                   **
	//****************************************************************

	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	//the information label is used with each display or error message to
	//clarify the context of the message
	private String infoLabel;

	//the name of the data base tables that this class will be using.
	//this should contain at the very least the directory table which
	//acts as a table of contents for the files returned from this class
	//the first table is the directory
	String[]  tables;

	//sort the files in ascending file number order
	public static int BY_FILE = 1;

	//sort the files in descending date order
	public static int BY_DATE = 2;

	//green display color, dark green
	public static final Color darkGreen = new Color(0,100,0);

	Component parentComponent = null;

	//****************************************************************
	//**                Constructors                                **
	//****************************************************************

	/**
	* the constuctor     .
	*@param information label for error messsage to identify the class or application
	*@param array of table names to be used
	*@param parent component for centering dialog boxes
	*																		*/
	public DBSimpleFile (String infoLabel, String[] tables, Component parentComponent)   {
		this.infoLabel = infoLabel;
		this.tables = tables;
		this.parentComponent = parentComponent;
	}




	//****************************************************************
	//**                      readDB                                **
	//**  Read the file from the data base.  This returns a ResultSet. *
	//****************************************************************
	/**
	* Reads array data from the data base.  This returns one ResultSet
	* per table, each containing the contents of the file.
	*
	*@param file number, (assumed to be greater than zero)
	*@return CachedResultSet[] containing the values in the file,
	*                          null on error or if the file does
	*			               not exists
	*																		*/
	public CachedResultSet [] readDB(int file ) {
		if (file <= 0) return null;

		//open the file specified for reading
		CachedResultSet[]  cachedResultSet = new CachedResultSet[tables.length];
		for (int i = 0; i < tables.length; i = i+1) {
			try {
				cachedResultSet[i] = DbServer.getDbServer("adbs").executeQuery(
					"select * from " + tables[i] + " where file = " + file);
				if (cachedResultSet[i].size() <= 0) {
					ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
					String message = infoLabel + " File " + file + " does not exist";
					if (amw!= null)  amw.warning(message, Color.red);
					return null;
				}
				if (cachedResultSet[i].size() > 1) {
					ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
					String message = infoLabel + " File " + file + " occurs more than once";
					if (amw!= null)  amw.warning(message, Color.red);
					return null;
				}
			} catch (SQLException err) {
				sqlErrorDisplay(err.getMessage());
				return null;
			}
			cachedResultSet[i].first();
		}

		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		String message = infoLabel + " File " + file + " read successfully";
		if (amw!= null) if (amw!= null)  amw.info(message, darkGreen);
		return cachedResultSet;
	}


	//****************************************************************
	//**                       isDBProtected                        **
	//**     This checks the scan in the data base for protection   **
	//**     Returns true on error or if the scan is protected      **
	//****************************************************************
	/**
	* Checks to see if the file is protected.
	*
	*@param file:  the name of the file to be written
	*@return true  on error or if the scan is protected from deletion
	*																		*/
	public boolean isDBProtected(int file) {
		if (file <= 0) return true;

		//check to see if the directory contains the file
		String request = "select protected from " + tables[0] + " where file = " + file;
		CachedResultSet set;
		try {
			set =  DbServer.getDbServer("adbs").executeQuery(request);
			if (set.size() <= 0) return false;

			if (set.size() > 1) {
				ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
				String message = infoLabel + " File " + file + " occurs more than once";
				if (amw!= null)  amw.warning(message, Color.red);
				return true;
			}
		} catch (SQLException err) {
			sqlErrorDisplay(err.getMessage());
			return true;
		}

		//return the contents of the protected flag
		set.first();
		return (set.getInt(1) != 0);

	}

	//****************************************************************
	//**                     getDBTitle                             **
	//**   		This extracts the scan title from the directory    **
	//** Returns "No such File" if the file is not in the data base.**
	//** Title is "Database Error" on cached result set error.      **
	//****************************************************************
	/**
	* Returns the title of  file
	*@param scan to be used
	*@return title or an empty string for file number not possitive
	*																		*/
	public String getDBTitle (int file) {
		if (file <= 0) return "";

		//check to see if the directory contains the file
		String request = "select title from " + tables[0] + " where file = " + file;
		CachedResultSet set;
		try {
			set =  DbServer.getDbServer("adbs").executeQuery(request);
			if (set.size() <= 0) return "No such File";
			if (set.size() > 1) {
				ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
				String message = infoLabel + " File " + file + " occurs more than once";
				if (amw!= null)  amw.warning(message, Color.red);
				return "No Title---DataBase Error";
			}
		} catch (SQLException err) {
			sqlErrorDisplay(err.getMessage());
			return "No Title---Database Error";
		}
		set.first();
		return set.getString(1);
	}

	//****************************************************************
	//**                         deleteDB                           **
	//** Checks to see if the file is protected against deleteion   **
	//** return true if scan has been deleted. also displays        **
	//** an appropraite message to the message window               **
	//****************************************************************
	/**
	* Deletes a file  from Data Base (this deletes it from all tables specified)
	*
	*@param file number
	*@param true to confirm before deleting
	*@return true if scan has been deleted. Returns false on database error,
	*		or if scan is protected or if scan number less than or equal to zero.
	*																		*/
	public boolean deleteDB(int file, boolean confirm) {
		if (file <= 0) return false;
		String title = getDBTitle(file);
		if (isDBProtected(file)) {
			String message = infoLabel + " File " + file + "(" + title + ") is protected and cannot be deleted";
			ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
			if (amw!= null)  amw.warning(message, Color.red);
			return false;
		}
		if (confirm) {
			String s0 = "Delete " + infoLabel + "  File " +  file + "(" + title + ")?";
			Object[] options = {"CONFIRM", "CANCEL"};
			int n = JOptionPane.showOptionDialog(parentComponent, s0, "Confirm",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			if (n != JOptionPane.YES_OPTION) return false;
		}

		//delete the file from the data base tables
		for (int i = 0; i < tables.length; i = i +1) {
			try {
				DbServer.getDbServer("adbs").executeUpdate("delete from " + tables[i] +" where file "+" = " + file);
			} catch (SQLException err) {
				sqlErrorDisplay(err.getMessage());
				return false;
			}
		}

		if (confirm) {
			String message = infoLabel + " File "  + file + " deleted successfully";
			ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
			if (amw!= null)  amw.info(message, darkGreen);
		}
		return true;
	}


	//****************************************************************
	//**               changeDBProtection                           **
	//** Change the protection on the data base                     **
	//****************************************************************
	/**
	* Changes the protection of file
	*@param file number
	*@param new protection status:   true = protect,  false = unprotect
	*@return true on success or if user canceled false otherwise
	*																		*/
	public boolean changeDBProtection(int file, boolean protect) {
		if (file <= 0) return false;
		String title = getDBTitle(file);
		//choose the message
		String s0;
		String s1;
		int value;
		if (protect) {
			s0 = "Protect";
			s1 = " protected";
			value = 1;
		} else {
			s0 = "Unprotect";
			s1 = " unprotected";
			value = 0;
		}
		s0 = s0 + " " + infoLabel + "  File " +  file + "(" + title + ")?";
		Object[] options = {"CONFIRM", "CANCEL"};
		int n = JOptionPane.showOptionDialog(parentComponent, s0, "Confirm",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		if (n != JOptionPane.YES_OPTION) return true;

		//change protection in the directory
		String request = "UPDATE " + tables[0] + " SET protected = " + value + " where file = " + file;
		try {
			DbServer.getDbServer("adbs").executeUpdate(request);
		}  catch (SQLException err) {
			sqlErrorDisplay(err.getMessage());
			return false;
		}

		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		String message = infoLabel + " File "  + file + s1+ " successfully";
		if (amw!= null)  amw.info(message, darkGreen);
		return true;
	}


	//****************************************************************
	//**                         writeDB                            **
	//** Writes the file  to the data base                          **
	//** return true if scan has been written. also  displays        **
	//** an appropraite message to the message window.              **
	//** Returns false on database error.                           **
	//****************************************************************
	/**
	* Writes the file  to the data base
	*
	*@param the file number
	*@param values to be written. One element contains the data for one table, one element
	*       must be supplied for each table
	*@return true if write succeeded,  false
	*   if scan is protected or if scan number less than or equal to zero,
	*   or if the write failed
	*																		*/
	public boolean writeDB(int file, String[]values) {return writeDB( file, values, true);}

	/**
	* Writes the file  to the data base
	*
	*@param file number
	*@param values to be written. One element contains the data for one table, one element
	*       must be supplied for each table
	*@param true to pop up a confirmation dialog box
	*@return true if write succeeded,  false
	*   if scan is protected or if scan number less than or equal to zero,
	*   or if the write failed
	*																		*/
	public boolean writeDB(int file, String[] values, boolean confirm) {
		if (file <= 0) return false;

		if (confirm) {
			String s0 = "Write " + infoLabel + "  File " +  file + "?";
			Object[] options = {"CONFIRM", "CANCEL"};
			int n = JOptionPane.showOptionDialog(parentComponent, s0, "Confirm",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			if (n != JOptionPane.YES_OPTION) return false;
		}
		if (isDBProtected(file)) {
			ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
			if (amw!= null) amw.warning(infoLabel + " File " + file + "(" + getDBTitle(file) + ") is protected and cannot be deleted", Color.red);
			String message = infoLabel + " File  " + file + " Not Written";
			if (amw!= null) amw.warning(message, Color.red);
			return false;
		}

		//delete the file if it exists and write it to each table specified, in one transaction,
		//so a failed insert keeps the old file
		Connection connection = null;
		try {
			connection = DbServer.getDbServer("adbs").getConnection();
			connection.setAutoCommit(false);
			for (int i = 0; i < tables.length; i = i +1)
				connection.createStatement().executeUpdate("delete from " + tables[i] +" where file "+" = " + file);

			for (int i = 0 ; i < tables.length; i = i + 1) {
				StringBuffer request = new StringBuffer("INSERT INTO " +  tables[i] + " VALUES ( ");
				request.append(values[i]);
				request.append(" )");
				try {
					connection.createStatement().executeUpdate(request.toString());
				}  catch (SQLException err) {
					System.out.println(request);
					throw err;
				}
			}
			connection.commit();
		}  catch (SQLException err) {
			sqlErrorDisplay(err.getMessage());
			try { if (connection != null) connection.rollback(); } catch (SQLException e) {}
			return false;
		} finally {
			try { if (connection != null) connection.close(); } catch (SQLException err) {}
		}

		String message = infoLabel + " File " + file + " written successfully";
		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		if (amw!= null)  amw.info(message, darkGreen);
		return true;
	}



	//****************************************************************
	//**                    Get Boolean                             **
	//** Extracts a boolean from a data base integer                **
	//****************************************************************
	/**
	* Extracts a boolean from a data base integer.
	*@param int from data base
	*@return boolean equivalent, zero false, non zero true
	*																		*/
	public boolean getBoolean(int value) {
		if (value != 0) return true;
		return false;
	}


	//****************************************************************
	//**                      getInteger                            **
	//** Turns a boolean into a integer for the data base           **
	//****************************************************************
	/**
	* Turns a boolean into a integer for the data base.
	*@param boolean from the appllication
	*@return integer for the data base,  true one, false zero
	*																		*/
	public int getInteger(boolean self) {
		if (self) return 1;
		return 0;
	}


	//****************************************************************
	//**                      selectFile                            **
	//** Opens an input dialog which lists all the files in the data *
	//** base and allows the user to select one                     **
	//****************************************************************
	/**
	* Opens an input dialog which lists all the files in the data
	* base and allows the user to select one.
	*
	* @param sort code, BY_FILE sort by file number insending order,
	*        BY_DATE sort by descending date order.  Any other value is the same as
	*        BY_FILE
	* @param true to include unused files in the list
	*@return file number. 0 = no file specified (user pressed cancel)
	*																		*/
	public int selectFile(int sortBy, boolean includeUnused) {
		Object[] possibilities = createDBFileList(sortBy, includeUnused).toArray();
		Object selected = JOptionPane.showInputDialog(parentComponent, "Select a File",
			"File Selection",JOptionPane.QUESTION_MESSAGE,null,possibilities,possibilities[0]);
		if (selected ==  null) return 0;
		DBFileListEntry entry = (DBFileListEntry)selected;
		return entry.getFile();
	}

	//the format used to list the files on the input dialog box
	class DBFileListEntry {
		private int file = 0;
		private String title = "";
		private Date date = new Date();
		private boolean protectedb = false;
		private boolean exist = false;
		private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

		DBFileListEntry(int file) {this.file = file;}
		DBFileListEntry(int file, String title, Date date, boolean protectedb) {
			this.file = file;
			this.title = title;
			this.date = date;
			this.protectedb = protectedb;
			exist = true;
		}
		int getFile() {return file;}

		public String toString() {
			StringBuffer buff = new StringBuffer("");

			//choose a monospaced font
			buff.append("<html><font face=\"Monospaced\">");
			//check for nonexistant file
			if (file <= 0) {
				char[] fill;
				String tit = "\u00a0NONE";

				//fill out the data with spaces, the first 5 are for the file number
				fill = new char[55];
				Arrays.fill(fill, (char)160);
				buff.append(tit + new String(fill));
				buff.append("</font></html>");
				return buff.toString();
			}

			//add the file number
			String t0 = Integer.toString(file);
			if (t0.length() < 5 ) {
				char[] fill = new char[5 - t0.length()];
				Arrays.fill(fill, (char)160);
				t0 = new String(fill) + t0;
			}
			buff.append(t0);

			//check for non-existant file number
			if (!exist) {
				char[] fill = new char[55];
				Arrays.fill(fill, (char)160);
				buff.append(new String(fill));
				buff.append("</font></html>");
				return buff.toString();
			}

			//add a title, expand blanks to the unicode nonbreaking space character
			String t1;
			buff.append("\u00a0\u00a0");

			//pad or truncate the title to thirty two characters
			char[] chars = title.toCharArray();
			for (int i =0; i < chars.length; i = i+1) {
				if (chars[i] == ' ') chars[i] = (char)160;
			}
			t1 = new String(chars);
			if (t1.length() < 32) {
				char[] fill = new char[32 - t1.length()];
				Arrays.fill(fill, (char)160);
				t1 = t1 + new String(fill);
			} else if (t1.length() > 32) {
				t1 = t1.substring(0,32);
			}

			buff.append(t1);

			//add the date
			buff.append("\u00a0\u00a0");
			buff.append(simpleDateFormat.format(date));

			//add the protected status
			buff.append("\u00a0\u00a0");
			if (protectedb) buff.append("Protected  ");
			else buff.append("Unprotected");

			//close off the monospace font
			buff.append("</font></html>");
			return buff.toString();
		}


	}


	public String formatDate(Date date) {
		return simpleDateFormat.format(date);
	}


	//****************************************************************
	//**     createDBFileList                                       **
	//** create the selcted initial diretory  combo box for         **
	//** file selection                                             **
	//****************************************************************
	/**
	* Creates a list of files in the order specified by the sort code.
	*
	* @param sort code, BY_FILE sort by file number insending order,
	*        2 sort by descending date order.  Any other value is the same as
	*        BY_FILE
	* @param true to include un-used files in the list
	*@return ArrayList of filenumbers
	*																		*/
	public ArrayList<DBFileListEntry> createDBFileList(int sortBy, boolean includeUnused) {
		ArrayList<DBFileListEntry> fileList = new ArrayList<DBFileListEntry>();
		fileList.add(new DBFileListEntry(0));

		String order;
		if (sortBy == BY_DATE) {
			order = "sqldate DESC";
		} else {
			order = "file";
		}
		String request = "select * from " + tables[0] + " ORDER BY " + order;
		CachedResultSet set;
		try {
			set =  DbServer.getDbServer("adbs").executeQuery(request);
			if (set.size() <= 0) {
				if (includeUnused) fileList.add(new DBFileListEntry(1));
				return fileList;
			}
		} catch (SQLException err) {
			sqlErrorDisplay(err.getMessage());
			return fileList;
		}
		set.first();

		//create an array of existing file numbers, used only if unused
		//files are wanted in the list
		int maxFile = -1;
		int minFile = 200000000;
		int[] existingFiles = new int[set.size()];

		//add all the existing files to the array list
		for (int i = 0; i < set.size(); i = i+1) {
			int file = set.getInt("file");
			existingFiles[i] = file;
			if (file > maxFile) maxFile = file;
			if (file < minFile) minFile = file;
			Timestamp date = set.getTimestamp("sqldate");
			String title = set.getString("title");
			boolean protectedb = (set.getInt("protected") != 0);
			fileList.add(new DBFileListEntry(file, title, date, protectedb));
			set.next();
		}
		if (!includeUnused) return fileList;

		//create a boolean array representing the file status
		boolean[] fileMask = new boolean[maxFile];
		Arrays.fill(fileMask,false);
		for (int i = 0; i < existingFiles.length; i = i + 1) fileMask[existingFiles[i]-1] = true;

		//add every unused file number below the highest to the list
		for ( int i = 0; i < fileMask.length; i = i + 1)  {
			if (!fileMask[i]) fileList.add(new DBFileListEntry(i+1));
		}

		//put the file number after the highest existing one at the end of the list
		fileList.add(new DBFileListEntry(maxFile+1));

		return fileList;
	}



	//****************************************************************
	//**                     askTitle                               **
	//** Opens an input dialog for the title input, defaults to the *
	//** current title                                              **
	//****************************************************************
	/**
	* Opens a dialog box requsting the title of a file.
	*
	*@param default title
	*@return the title entered by the user
	*																		*/
	public String askTitle (String title) {
		if (title == null) title = "";
		String selected  =(String) JOptionPane.showInputDialog(parentComponent, "What is the title of the File?",
			"File Title", JOptionPane.QUESTION_MESSAGE, null, null, title);
		return selected;
	}


	//****************************************************************
	//**           sqlErrorDisplay                                  **
	//**   Displays a database error on message window              **
	//****************************************************************
	//local method to display database errors
	private void sqlErrorDisplay( String errorMessage) {
		ApplicationMessageWindow amw = ApplicationMessageWindow.getApplicationMessageWindow();
		String message = infoLabel + " Database error   " + errorMessage;
		if (amw!= null)  amw.warning(message, Color.red);
	}
}
