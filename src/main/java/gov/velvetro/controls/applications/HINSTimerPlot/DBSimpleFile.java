package gov.velvetro.controls.applications.HINSTimerPlot;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;

/** This class implements a file remote database simple when access. By simple is meant that
 * there are no linked tables and only a minimum of errors tests.
 * <pre>
 * 
 *  int  BY_FILE;               - file order
 *  int  BY_DATE;           -   date order
 *  public DBSimpleFile(String label, String[] tables);
 *  public CachedResultSet[] readDB(int file);
 *  public boolean isDBProtected(int file);
 *  public String getDBTitle(int file);
 *  public boolean deleteDB(int file, boolean confirm);
 *  public boolean changeDBProtection(int file, boolean protect);
 *  public boolean writeDB(int file, String[] idString, boolean confirm);
 *  public int selectFile(int sortBy, boolean verbose);
 *  public ArrayList<DBFileListEntry> createDBFileList(int sortBy, boolean verbose);
 *  public String formatDate(Date date);
 *  public String askTitle(String title);
 *</pre>
 *  Example:<br> 
*<pre> 
*     // Arrays of the table names associated with this configuration 
*     private String[] tables = {Constants.TIMER_SPECS, Constants.TIMER_DETAILS};
*     
*     
*  // Label string for messages
*  private final String infoLabel = "Timer syncronization configuration";
*
*  // Constructor
*  dBSimpleFile = new DBSimpleFile(infoLabel, tables);
*
  * // Create user oriented list of timer configuration files for selections
*  int selection = dBSimpleFile.selectFile(DBSimpleFile.BY_DATE, true);
*  if(selection < 0) return handleReturn;
*  
 * // Delete this file
 * dBSimpleFile.deleteDB(int file, boolean confirm);
 * 
 *   // Change Protect status  of this file
 * dBSimpleFile.changeDBProtection(int file, boolean protect);
 *
 *   | 
 * 
 * Note, when writing a file, there must be a string of field values for each of the tables of as set.  
 * The order of strings in the string array must correspond to the array of tables. Each field value
 * must be properly quoted and formatted. Generally it will look like --   ```int   ', '   'val', 0 ''
*<pre>
*
*	String fileString = Integer.toString(file);
 * 	StringBuffer sb = new StringBuffer();
 *  sb.append(fileString);
 *  sb.append(", '");
 *  sb.append(askTitle(getDBTitle(file)));
 *  sb.append("', sysdate()");
 *  sb.append(", ");
 * 	sb.append(getInteger(false));
 * 	String fileTitle = sb.toString();
 *  sb = new StringBuffer();
 *	sb.append(fileString);
 *  sb.append(", ");
 *  sb.append((String)acRate.getValue());
 *  sb.append(", ");
 *  sb.append(getInteger(acRateGood.isSelected()));
 *  sb.append(",'");
 *  sb.append((String)abRate.getValue());
 *  sb.append("', ");
 *  sb.append(getInteger(abRateGood.isSelected()));
 *  String commonData = sb.toString();
 *    // Array for writing operation to database
 *  final String[] idString = new String[tables.length];
 *  idString[0] = fileTitle;
 *  idString[1] = commonData;
 *  if (!dBSimpleFile.writeDB(file, idString, confirm)) return ;
 *</pre>  
 *<br>
 *
 */ 
public class DBSimpleFile  implements DbServer.Constants{

	private static SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	private String infoLabel;
	String[] tables;
	
	public static int BY_FILE = 1;
	public static int BY_DATE = 2;
	
 /** Construct DBSimpleFile for a given configuration and list of tables associated with the configuration file.
	 * @param label     A string used to identify the DBSimpleFile in messages.
	 * @param tables    A array of strings of the table names associated with this configuration.
	 */
	public DBSimpleFile( String label, String[] tables){
		this.infoLabel = label;
		this.tables = tables;	
	}
	/** Read a configuration file from the database.
	 * @param  file  File number.
	 * @return an array of ResultSets, one per table, containing the contents of this file.
	 */
	public CachedResultSet[] readDB(int file) {
		if(file <= 0) return null;	
		CachedResultSet[] result = new CachedResultSet[tables.length];
		for(int ii=0; ii < tables.length; ii++) {	
			try {
				result[ii] = ADBS.executeQuery("select * from "+tables[ii] +" where file = " + file);
				if(result[ii].size() <= 0) {
					ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
					String s = infoLabel + " File " + file+" does not exist";
					messageWindow.warning( s, Color.red);
					return null;
				}
				else if(result[ii].size() > 1){
					ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
					String s = infoLabel + " File " + file+" occurs more than once";
					messageWindow.warning( s, Color.red);
					return null;
				}	
			} catch (SQLException ex) {
				sqlErrorDisplay(ex.getMessage());
				return null;
			}
			result[ii].first();
		}
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		String s = infoLabel + " File " + file+" read successfully";
		messageWindow.info( s, ApplicationColor.DARK_GREEN);
		return result;
	}
	
	/** Test if a configuration file is protected.
	 * @param  file  File number.
	 * @return true if the configuration is protected.
	 */
	public boolean isDBProtected(int file) {
		if(file <= 0) return true;
		CachedResultSet resultHeader = null;
		try {
			resultHeader = ADBS.executeQuery("select protected from "+tables[0] +" where file = " + file);
			if(resultHeader.size() <= 0){
				return false;
			}
			else if(resultHeader.size() > 1){
				ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
				String s = infoLabel + " File " + file+" occurs more than once";
				messageWindow.warning( s, Color.red);
				return true;
			}	
		} catch (SQLException ex) {
			sqlErrorDisplay(ex.getMessage());
			return true;
		}
		resultHeader.first();
		int protectedi = resultHeader.getInt(1);
		return getBoolean(protectedi);	
	}
		
	/** Get configuration file title string from the database.
	 * @param  file  File number.
	 * @return File title string.
	 */
	public  String getDBTitle(int file  ) {
		if(file <= 0) return "";
		String select = "select title from "+tables[0] +" where file = " + file;
		CachedResultSet resultHeader = null;
		try {
			resultHeader = ADBS.executeQuery(select);
			if(resultHeader.size() <= 0) return "No such File";
			else if(resultHeader.size() > 1){
				ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
				String s = infoLabel + " File " + file+" occurs more than once";
				messageWindow.warning( s, Color.red);
				return "No Title---DataBase Error";
			}	
		} catch (SQLException ex) {
			sqlErrorDisplay(ex.getMessage());
			return "No Title---Database Error";
		}
		resultHeader.first();
		String titlel = resultHeader.getString(1);	
		return titlel;
	}
	
	/** Delete a configuration file from the DataBase.
	 * @param  file     File number.
	 * @param  confirm  Confirm with dialog window if true.
	 * @return  True if deletion successful.
	 */
	public   boolean deleteDB(int file, boolean confirm) {
		if(file <= 0) return false;
		String titlel = getDBTitle(file);
		if(isDBProtected(file)) {
			String s = infoLabel + " File " + file+"("+titlel+") is protected and cannot be deleted";
			ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
			messageWindow.warning( s, Color.red);
			return false;
		}
		if(confirm){
			String message = "Delete " + infoLabel +"  File " + file+"("+titlel+")?";
			Object[] options = {"CONFIRM","CANCEL"};
			int n = JOptionPane.showOptionDialog(MainPanel.mainPanelStatic, message,"Confirm",JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
			if(n  != JOptionPane.YES_OPTION) return false;
		}
		for(int ii=0; ii<tables.length ; ii++){
			try {
				ADBS.executeUpdate("delete from "+tables[ii] +" where file  = " +file);
			} catch (SQLException ex) {
				sqlErrorDisplay(ex.getMessage());
				return false;
			}
		}
		if(confirm) {
			ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
			String s = infoLabel + " File " + file+" deleted successfully";
			messageWindow.info( s, ApplicationColor.DARK_GREEN);
		}	
		return true;
	}
			
	/** Change a configuration file's protect in the DataBase.
	 * @param  file  File number.
	 * @param  protectin   Protect status  of this file.
	 * @return  True if insertion successful.
	 */
	public  boolean changeDBProtection(int file, boolean protectin) {
		if(file <= 0) return false;
		String titlel = getDBTitle(file);
		String protecteds;
		String protectedexits;
		int protectedi;
		if(protectin) {
			protecteds = "Protect";
			protectedexits = " protected";
			protectedi = getInteger(true);
		}	
		else {
			protecteds = "Unprotect";
			protectedexits = " unprotected";
			protectedi = getInteger(false);	
		}
		String message = protecteds+" "+infoLabel +"  File " + file+"("+titlel+")?";
		Object[] options = {"CONFIRM","CANCEL"};
		int n = JOptionPane.showOptionDialog(MainPanel.mainPanelStatic, message,"Confirm",JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
		if(n  != JOptionPane.YES_OPTION) return true;
			
		String command = "UPDATE " + tables[0] + " SET protected = "+protectedi + " where file = "  +file;			
		try {
			ADBS.executeUpdate(command);
			} catch (SQLException ex) {
				sqlErrorDisplay(ex.getMessage());
			return false;
		}
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
			String s = infoLabel +" File " + file+protectedexits+" successfully";
			messageWindow.info( s, ApplicationColor.DARK_GREEN);
		return  true;
	}	

	/** Write configuration file to Database.
	 * @param  file  File number.
	 * @param  valString   String array containing the comma separated values to be entered into the database.
	 * @return  True if insertion successful.
	 */
	public boolean writeDB(int file, String[] valString) {
		return writeDB(file,valString,true);
	}
	
	/** Write configuration file to Database.
	 * @param  file  File number.
	 * @param  valString   String array containing the comma separated values to be entered into the database.
	 * @param  confirm  Confirm with dialog window if true.
  * @return  True if insertion successful.
	 */
	public boolean writeDB(int file, String[] valString, boolean confirm) {
		if(file <= 0) return false;
			
		if(confirm) {
			String message = "Write " + infoLabel +"  File " + file+"?";
			Object[] options = {"CONFIRM","CANCEL"};
			int n = JOptionPane.showOptionDialog(MainPanel.mainPanelStatic, message,"Confirm",JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
			if(n  != JOptionPane.YES_OPTION) return false;
		}
		
		if(isDBProtected(file)){
			ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
			messageWindow.warning( infoLabel + " File " + file+"("+getDBTitle(file)+") is protected and cannot be deleted", Color.red);
			String s = infoLabel +" File  " + file+" Not Written";
			messageWindow.warning( s,Color.red);
			return false;
		}	
		// The old rows are deleted and the new ones inserted in one transaction, so a failed insert keeps the old file.
		Connection connection = null;
		try {
			connection = ADBS.getConnection();
			connection.setAutoCommit(false);
			for(int ii=0; ii<tables.length ; ii++)
				connection.createStatement().executeUpdate("delete from "+tables[ii] +" where file  = " +file);
			for(int ii=0; ii<tables.length ; ii++){
				StringBuffer insert = new StringBuffer("INSERT INTO " + tables[ii] + " VALUES ( ");
				insert.append(valString[ii]);
				insert.append(" )");
				try {
					connection.createStatement().executeUpdate(insert.toString());
				} catch (SQLException ex) {
					System.out.println(insert);
					throw ex;
				}
			}
			connection.commit();
		} catch (SQLException ex) {
			sqlErrorDisplay(ex.getMessage());
			try { if(connection != null) connection.rollback(); } catch (SQLException e) {}
			return false;
		} finally {
			try { if(connection != null) connection.close(); } catch (SQLException ex) {}
		}
		String s = infoLabel +" File " + file+" written successfully";
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		messageWindow.info( s,ApplicationColor.DARK_GREEN);
		return true;
	}	

	/** Select a configuration file to be read from the data base.
	 * Brings up a dialog window with a list of files to be selected from.
	 * @param  sortBy  Specifies by which variable the list is sorted.
	 * <pre>
	 *  int  BY_FILE;               - file order
	 *  int  BY_DATE;           -   date order
	 * </pre>
	 * @param  verbose     Includes missing files and create new file option in the list.
	 * @return  File  number selected; otherwise zero is a return representing NONE.
	 */
	public int  selectFile(int sortBy, boolean verbose){
		ArrayList<DBFileListEntry> list = createDBFileList( sortBy,verbose);
		Object[] oa = list.toArray();
		DBFileListEntry sel = (DBFileListEntry)JOptionPane.showInputDialog(MainPanel.mainPanelStatic,
			"Select a File",
			"File Selection",
			JOptionPane.QUESTION_MESSAGE,
			null,
			oa,
			oa[0]);
		if(sel == null) return 0; 
		return  sel.getFile();
	}
	/** Create a list of configuration file selections.
	 * Creates an array selection list for a makePopupMenu.
	 * @param  sortBy  Specifies by which variable the list is sorted.
	 * <pre>
	 *  int  BY_FILE;               - file order
	 *  int  BY_DATE;           -   date order
	 * </pre>
	 * @param  verbose     Includes missing files and a create new file option in the list.
	 * @return  A DBFileListEntry array-list for a makePopupMenu.
  */
	public  ArrayList<DBFileListEntry> createDBFileList(int sortBy, boolean verbose){
		ArrayList<DBFileListEntry> list = new ArrayList<DBFileListEntry>();
		list.add(new DBFileListEntry(0));
		String byString;
		if(sortBy == BY_DATE) byString = "sqldate DESC";
		else byString = "file";
		String select = "select * from "+tables[0] +" ORDER BY "+byString;
		CachedResultSet resultHeader = null;
		try {
			resultHeader = ADBS.executeQuery(select);
			if(resultHeader.size() <= 0){
				if(verbose) list.add(new DBFileListEntry(1));
				return list;
			}
			} catch (SQLException ex) {
				sqlErrorDisplay(ex.getMessage());
			return list;
		}
		resultHeader.first();
		int filemax = -1;
		int filemin = 200000000;
		int filel;
		Date datel;
		String titlel;
		int protectedi;
		boolean protectedl;
	
		int[] filelist= new int[resultHeader.size()];
		for(int ii = 0; ii < filelist.length; ii++){
			filel = resultHeader.getInt("file");
			filelist[ii] = filel;
			if(filel > filemax) filemax = filel;
			if(filel < filemin) filemin = filel;
			datel = resultHeader.getTimestamp("sqldate");
			titlel = resultHeader.getString("title");
			protectedi = resultHeader.getInt("protected");
			protectedl = getBoolean(protectedi);
			list.add(new DBFileListEntry(filel, titlel,datel,protectedl));
			resultHeader.next();
		}
		if(!verbose) return list;
		boolean[] fileexist = new boolean[filemax];
		Arrays.fill(fileexist, false);
		for(int ii = 0; ii < filelist.length; ii++){
			fileexist[filelist[ii]-1] = true;
		}
		for(int ii=0; ii <fileexist.length; ii++){
			if(!fileexist[ii]) {
				list.add(new DBFileListEntry(ii+1));
				
			}
		}
		list.add(new DBFileListEntry(filemax+1));
		return list;
	}
	
	class DBFileListEntry {
		private int file = 0;
		private String title = "";
		private Date date = new Date();
		private boolean protectedb = false;
		private boolean exist = false;
		private SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			
		// Used to construct a  non-existent file
		DBFileListEntry(int fileNumber){
			file = fileNumber;
		}
			
		// Used to create a list  existing files
		DBFileListEntry(int fileNumber, String title, Date date, boolean protectedb){
			file = fileNumber;
			this.title = title;
			this.date = date;
			this.protectedb = protectedb;
			exist = true;
		}
		int getFile(){
			return file;
		}
		
		@Override
		public String toString(){
			StringBuffer sb = new StringBuffer("");
			sb.append("<html><font face=\"Monospaced\">"); 
			if(file <= 0) {
				String s = "\u00A0NONE";
				char[] chara = new char[55];
				Arrays.fill(chara,'\u00A0');
				s += new String(chara);
				sb.append(s);
				sb.append("</font></html>");
				return sb.toString();
			}

			String s = Integer.toString(file);
			if(s.length() < 5){
				char[] chara = new char[5-s.length()];
				Arrays.fill(chara,'\u00A0');
				s = new String(chara) + s;
			}
				
			sb.append(s);
			if(!exist) {
				char[] chara = new char[55];
				Arrays.fill(chara,'\u00A0');
				sb.append(new String(chara));
				sb.append("</font></html>");
				return sb.toString();
			}	
			sb.append("\u00A0\u00A0");	
				
			s = title;
			char[] chara = s.toCharArray();
				
			for(int ii = 0; ii < chara.length; ii++){
				if(chara[ii] == ' ' ) chara[ii] = '\u00A0';
			}
			s = new String(chara);

			if(s.length() < 32){
				chara = new char[32-s.length()];
				Arrays.fill(chara,'\u00A0');
				s += new String(chara);
			}
			else if(s.length() > 32) s = s.substring(0,32);
				
			sb.append(s);
			sb.append("\u00A0\u00A0");	
			sb.append(simpleDateFormat.format(date));
			sb.append("\u00A0\u00A0");	

			if (protectedb) sb.append("Protected  ");
			else sb.append("Unprotected");
			sb.append("</font></html>");	
			return sb.toString();
		}
	}
		
	/** Converts standard Java style date to type used in database.
	 * @param  date   Standard Java day
	 * @return  String containing date used in database.
  */
	public String formatDate(Date date){
		return simpleDateFormat.format(date);
	}
	
	/** Creates a dialog window requesting a title for a configuration file.
	 * @param title   Title input string.
	 * @return String containing title used in database.
  */
	public String askTitle(String title){
		if(title == null) title = "";
		String titlel = (String)JOptionPane.showInputDialog(MainPanel.mainPanelStatic,
				"What is the title of the File?",
				"File Title",
				JOptionPane.QUESTION_MESSAGE,
				null,
				null,
				title);		
		return titlel;
	}

	/** Deliver SQL error messages
	 * @param message Error Message.
  */
	private void sqlErrorDisplay(String message){
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		String s = infoLabel +" Database error   " + message;
		messageWindow.warning(s, Color.red);
	}
	
	/** Returns a boolean for an integer.
  @param i Integer
  @return true if i != 0
  */
	public boolean getBoolean(int i){
		return (i != 0);
	}
	
  /** Returns a Integer for boolean.
  @param b Boolean
  @return Integer 1 if true, 0 if false
  */
	public int getInteger(boolean b){
		if(b) return 1;
		else return 0;
	}	
	
}
