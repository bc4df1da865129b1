/*
 * Loads and saves a horizontal and a vertical aperture profile as one numbered file in the
 * database, through a DBSimpleFile helper, and keeps the header fields (file number, date, title,
 * protection flag) of the last file read or written. readDB takes three result sets in the order
 * header, horizontal, vertical, copies the header columns into fields and fills the two
 * PlaneAperature objects with 50 z, lower and upper values each. writeDB goes the other way: it
 * asks for a title, builds one comma-separated row string per table and hands the three strings to
 * dbFile. The remaining methods pass a file number straight to dbFile and leave this object's
 * fields alone.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import gov.velvetro.controls.applications.display400mevlinebpm.MainPanel;
import gov.velvetro.controls.applications.display400mevlinebpm.dbaccess.DBSimpleFile;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Date;

/**
 * <p>Title: Aperature</p>
 * <p>Description: Aperature Data from DB</p>
 */

public class Aperature implements DbServer.Constants {
	//From Database
	private PlaneAperature horzAperature = new PlaneAperature();
	private PlaneAperature vertAperature = new PlaneAperature();
	int file = 0;
	Date date = new Date();
	String title ="default";
	boolean protectedb = false;
	
        private static final String DBInfoLabel = "Aperature";
        private static final String[] DBTables = { "appdb.marsh.java400mevaperatureheader","appdb.marsh.java400mevaperaturehorz","appdb.marsh.java400mevaperaturevert"};
	/**
	 * Tables given to dbFile; their order (header, horizontal, vertical) must match the result
	 * indexes read in readDB and the table_inserts order built in writeDB.
	 */
	private static final String[] P_DBTables = {"marshw.java400mevaperatureheader","marshw.java400mevaperaturehorz","marshw.java400mevaperaturevert"};
	private DBSimpleFile dbFile = new DBSimpleFile(DBInfoLabel, P_DBTables, MainPanel.mainPanelStatic);
	/**
	 * Points per plane array; the column offsets in readDB and the row length written by writeDB
	 * both depend on it.
	 */
	private static int DBARRAYSIZE = 50;

	/**
	 * A file number of zero or less keeps the defaults (file 0, current date, title "default",
	 * unprotected); a positive one is read at once, and a failed read is ignored here.
	 */
	public Aperature(int file) {
		if (file > 0) {
			readDB(file);
		}
	}
	public PlaneAperature getHorz() {
		return horzAperature;
	}
	public PlaneAperature getVert() {
		return vertAperature;
	}
	public int getDBFileNumber() {
		return file;
	}
	public Date getDBDate() {
		return date;
	}
	public String getDBTitle() {
		return title;
	}
	public boolean getDBProtected() {
		return protectedb;
	}
	public boolean readDB(int file) {

		CachedResultSet []results = dbFile.readDB(file);
		// A null result means nothing was read, so every field keeps its earlier value.
		if (results == null) {
			return false;
		}
	        CachedResultSet myHeader = results[0];
	        CachedResultSet horzRes = results[1];
		CachedResultSet vertRes = results[2];
		//get header stuff
		this.file = myHeader.getInt(1);
		date = myHeader.getTimestamp(2);
		title = myHeader.getString(3);
		int tmpProtect = myHeader.getInt(4);
		// Any non-zero flag counts as protected.
		if (tmpProtect == 0) {
			protectedb = false;
		} else {
			protectedb = true;
		}
		//Pull values from resultsets into appropriate arrays
		double []hz = new double[DBARRAYSIZE];
		double []hl = new double[DBARRAYSIZE];
		double []hu = new double[DBARRAYSIZE];
		double []vz = new double[DBARRAYSIZE];
		double []vl = new double[DBARRAYSIZE];
		double []vu = new double[DBARRAYSIZE];
		for(int i = 0; i < DBARRAYSIZE; i++) {
			// Column 1 is skipped; z values sit in columns 2..51, lower in 52..101 and upper in
			// 102..151, e.g. i = 0 reads columns 2, 52 and 102.
			int j = i+2;
			hz[i] = horzRes.getDouble(j);
			hl[i] = horzRes.getDouble(j+DBARRAYSIZE);
			hu[i] = horzRes.getDouble(j+2*DBARRAYSIZE);
			vz[i] = vertRes.getDouble(j);
			vl[i] = vertRes.getDouble(j+DBARRAYSIZE);
			vu[i] = vertRes.getDouble(j+2*DBARRAYSIZE);
		}
		horzAperature.setAperatureArrays(hz,hl,hu);
		vertAperature.setAperatureArrays(vz,vl,vu);
		return true;
	}
	public boolean isDBProtected(int file) {
		return dbFile.isDBProtected(file);
	}
	public String getDBTitle(int file) {
		return dbFile.getDBTitle(file);
	}
	public boolean deleteDB(int file,boolean updateID) {
		return dbFile.deleteDB(file,updateID);
	}
	public boolean changeDBProtection(int file,boolean protect) {
		return dbFile.changeDBProtection(file,protect);
	}
	public boolean writeDB(int file) {
		// Non-positive file numbers are rejected before the title prompt.
		if(file <= 0) {
			return false;
		}
		String myTitle = dbFile.askTitle(title);
		// A null title stops the write with nothing stored.
		if (myTitle == null) {
			return false;
		}
		//Format strings for each db table, write to db
		StringBuffer header = new StringBuffer();
		StringBuffer hString = new StringBuffer();
		StringBuffer vString = new StringBuffer();
		//Format arrays in single line for each table with appropriate delimeters
		hString.append(file + " , ");
		vString.append(file + " , ");
		String delim = " , ";
		for (int i = 0; i < DBARRAYSIZE; i++) {
			double temp = horzAperature.getZ(i);
			String tmpString = Double.toString(temp);
			hString.append(tmpString);
			temp = vertAperature.getZ(i);
			tmpString = Double.toString(temp);
			vString.append(tmpString);
			hString.append(delim);
			vString.append(delim);
		}
		for (int i =0; i < DBARRAYSIZE; i++) {
			double temp = horzAperature.getLower(i);
			String tmpString = Double.toString(temp);
			hString.append(tmpString);
			temp = vertAperature.getLower(i);
			tmpString = Double.toString(temp);
			vString.append(tmpString);
			hString.append(delim);
			vString.append(delim);
		}
		for (int i = 0; i < DBARRAYSIZE; i++) {
			int tmp = i+1;
			// On the last upper value (i = 49, tmp = 50) the delimiter becomes two spaces, so the
			// row has no trailing comma.
			if(tmp >= DBARRAYSIZE) {
				delim = "  ";
			}
			double temp = horzAperature.getUpper(i);
			String tmpString = Double.toString(temp);
			hString.append(tmpString);
			temp = vertAperature.getUpper(i);
			tmpString = Double.toString(temp);
			vString.append(tmpString);
			hString.append(delim);
			vString.append(delim);
		}
		// Files are always written unprotected, so protectedb ends up false after a successful
		// write.
		int protec = 0;
		Date newDate = new Date();
		//Uses delimeter " , " to separate fields. 
		//Makes "table insert" string for each database.
		header.append(file + " , ");
		header.append(DbServer.PQLQuote(dbFile.formatDate(newDate)) + " , ");
		header.append(DbServer.PQLQuote(myTitle) + " , ");
		header.append(Integer.toString(protec));
		String[] table_inserts = null;
		table_inserts = new String[P_DBTables.length];
		table_inserts[0] = header.toString();
		table_inserts[1] = hString.toString();
		table_inserts[2] = vString.toString();

		// Fields change only after dbFile reports success, so a failed write leaves the previous
		// header state in place.
		if (dbFile.writeDB(file,table_inserts) == false) {
			return false;
		} else {
			this.file = file;
			date = newDate;
			protectedb = ( protec == 0 ? false : true );
			title = myTitle;
			return true;
		}

	}
	public int selectFile(int file,boolean url) {
		return dbFile.selectFile(file,url);
	}
}
