/*
 * Stores saved plot set-ups as rows of a user-files table keyed by user, group and file name, and
 * can also create, drop and grant access on that table. Each user-file method builds two SQL
 * strings in shared buffer fields. The first uses the three-part table name and plain quoted
 * literals. The second uses the two-part name and passes every value through Util.pQLQuote, and
 * only this second string is sent, to the server obtained as "adbs". The table-maintenance methods
 * instead send one command through ADBS, which comes from the implemented DbServer.Constants.
 * Query methods return the shared result field, and every SQLException is printed; the user-file
 * methods also pass it to RealTimePlotterTest.reportError.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
* Handles saving plot set-ups to a DBServer and restoring them.
*/

public class RTPDBAccess
implements DbServer.Constants
{
    /** Query result objects */
    private ResultSet result;

    /** Query and Command builders; the _p versions are the ones executed. **/
    private StringBuffer query, query_p;
    /**
     * These buffers are fields rebuilt by each call, so they hold only the last statement
     * assembled. The table-maintenance methods fill and execute command alone, while the user-file
     * methods fill both buffers and execute only command_p.
     */
    private StringBuffer command_p, command;
    
    /** UserName and password for authorization to do queries **/
    private String userName = "";
    /**
     * These credentials are passed only by addTable and removeTable; both start empty and nothing
     * in this class sets them. Methods with a parameter also named userName shadow this field, so
     * their statements use the caller's value, not the credential.
     */
    private String passWord = "";
    
    /**
     * This is the two-part table name that every executed user-file statement targets.
     */
    public String userFiles_p = "rtpuser.RTP_userFiles";
    public String userFiles = "appdb.rtpuser.RTP_userFiles";
    
	/**
	 * The table schema is stored as {name, SQL type} pairs in the form addTable takes. Its 69
	 * columns cover the file key, then the plot's colour, device, range, type, rate and four
	 * events, then six indexed slots (0 to 5) for each trace property, the same count as
	 * Constants.TRACE_LIMIT. The row order matches userFilesTableValues entry for entry, so the
	 * sample row can be inserted into a table built from this schema.
	 */
	public  String[][] userFilesTableColumns =
	{
		{"userName", "VARCHAR(100)"},
		{"groupName", "VARCHAR(100)"},
		{"fileName", "VARCHAR(100)"},
		{"plotColorRed", "tinyint"},
		{"plotColorGreen", "tinyint"},
		{"plotColorBlue", "tinyint"},
		{"plotDevice", "VARCHAR(12)"},
		{"plotRangeMin", "VARCHAR(100)"},
		{"plotRangeMax", "VARCHAR(100)"},
		{"plotType", "VARCHAR(12)"},
		{"plotRate", "VARCHAR(12)"},
		{"plotEvent0", "real"},
		{"plotEvent1", "real"},
		{"plotEvent2", "real"},
		{"plotEvent3", "real"},
		{"traceDevice0", "VARCHAR(12)"},
		{"traceDevice1", "VARCHAR(12)"},
		{"traceDevice2", "VARCHAR(12)"},
		{"traceDevice3", "VARCHAR(12)"},
		{"traceDevice4", "VARCHAR(12)"},
		{"traceDevice5", "VARCHAR(12)"},
		{"traceColorRed0", "tinyint"},
		{"traceColorRed1", "tinyint"},
		{"traceColorRed2", "tinyint"},
		{"traceColorRed3", "tinyint"},
		{"traceColorRed4", "tinyint"},
		{"traceColorRed5", "tinyint"},
		{"traceColorGreen0", "tinyint"},
		{"traceColorGreen1", "tinyint"},
		{"traceColorGreen2", "tinyint"},
		{"traceColorGreen3", "tinyint"},
		{"traceColorGreen4", "tinyint"},
		{"traceColorGreen5", "tinyint"},
		{"traceColorBlue0", "tinyint"},
		{"traceColorBlue1", "tinyint"},
		{"traceColorBlue2", "tinyint"},
		{"traceColorBlue3", "tinyint"},
		{"traceColorBlue4", "tinyint"},
		{"traceColorBlue5", "tinyint"},
		{"traceRangeMin0", "VARCHAR(100)"},
		{"traceRangeMin1", "VARCHAR(100)"},
		{"traceRangeMin2", "VARCHAR(100)"},
		{"traceRangeMin3", "VARCHAR(100)"},
		{"traceRangeMin4", "VARCHAR(100)"},
		{"traceRangeMin5", "VARCHAR(100)"},
		{"traceRangeMax0", "VARCHAR(100)"},
		{"traceRangeMax1", "VARCHAR(100)"},
		{"traceRangeMax2", "VARCHAR(100)"},
		{"traceRangeMax3", "VARCHAR(100)"},
		{"traceRangeMax4", "VARCHAR(100)"},
		{"traceRangeMax5", "VARCHAR(100)"},
		{"traceRangeType0", "VARCHAR(12)"},
		{"traceRangeType1", "VARCHAR(12)"},
		{"traceRangeType2", "VARCHAR(12)"},
		{"traceRangeType3", "VARCHAR(12)"},
		{"traceRangeType4", "VARCHAR(12)"},
		{"traceRangeType5", "VARCHAR(12)"},
		{"traceRenderer0", "VARCHAR(12)"},
		{"traceRenderer1", "VARCHAR(12)"},
		{"traceRenderer2", "VARCHAR(12)"},
		{"traceRenderer3", "VARCHAR(12)"},
		{"traceRenderer4", "VARCHAR(12)"},
		{"traceRenderer5", "VARCHAR(12)"},
		{"traceStrokeSize0", "tinyint"},
		{"traceStrokeSize1", "tinyint"},
		{"traceStrokeSize2", "tinyint"},
		{"traceStrokeSize3", "tinyint"},
		{"traceStrokeSize4", "tinyint"},
		{"traceStrokeSize5", "tinyint"}
	};
		
	/** Sample user file row values keyed by column name. **/
	public  Object[][] userFilesTableValues =
	{
		{"userName", "rtpuser"},
		{"groupName", "Recycler"},
		{"fileName", "Comfort"},
		{"plotColorRed", 0},
		{"plotColorGreen", 0},
		{"plotColorBlue", 0},
		{"plotDevice", "TIME"},
		{"plotRangeMin", "0.0"},
		{"plotRangeMax", "3600.0"},
		{"plotType", "ONCE+"},
		{"plotRate", "AUTO"},
		{"plotEvent0", 0},
		{"plotEvent1", 0},
		{"plotEvent2", 0},
		{"plotEvent3", 0},
		{"traceDevice0", "R:BEAM"},
		{"traceDevice1", "R:LEMITA"},
		{"traceDevice2", "R:EMITHA"},
		{"traceDevice3", "R:EMITVA"},
		{"traceDevice4", " "},
		{"traceDevice5", " "},
		{"traceColorRed0", 150},
		{"traceColorRed1", 250},
		{"traceColorRed2", 200},
		{"traceColorRed3", 150},
		{"traceColorRed4", 150},
		{"traceColorRed5", 150},
		{"traceColorGreen0", 200},
		{"traceColorGreen1", 0},
		{"traceColorGreen2", 0},
		{"traceColorGreen3", 100},
		{"traceColorGreen4", 100},
		{"traceColorGreen5", 100},
		{"traceColorBlue0", 140},
		{"traceColorBlue1", 25},
		{"traceColorBlue2", 0},
		{"traceColorBlue3", 100},
		{"traceColorBlue4", 100},
		{"traceColorBlue5", 100},
		{"traceRangeMin0", "0.0"},
		{"traceRangeMin1", "50.0"},
		{"traceRangeMin2", "0.0"},
		{"traceRangeMin3", "0.0"},
		{"traceRangeMin4", " "},
		{"traceRangeMin5", " "},
		{"traceRangeMax0", "500.0"},
		{"traceRangeMax1", "120.0"},
		{"traceRangeMax2", "12.0"},
		{"traceRangeMax3", "12.0"},
		{"traceRangeMax4", " "},
		{"traceRangeMax5", " "},
		{"traceRangeType0", "LINEAR"},
		{"traceRangeType1", "LINEAR"},
		{"traceRangeType2", "LINEAR"},
		{"traceRangeType3", "LINEAR"},
		{"traceRangeType4", "LINEAR"},
		{"traceRangeType5", "LINEAR"},
		{"traceRenderer0", "LINE"},
		{"traceRenderer1", "LINE"},
		{"traceRenderer2", "LINE"},
		{"traceRenderer3", "LINE"},
		{"traceRenderer4", "LINE"},
		{"traceRenderer5", "LINE"},
		{"traceStrokeSize0", 1},
		{"traceStrokeSize1", 1},
		{"traceStrokeSize2", 1},
		{"traceStrokeSize3", 1},
		{"traceStrokeSize4", 1},
		{"traceStrokeSize5", 1}
	};
	
    /**
     * Sends CREATE TABLE with the given name and column pairs, using the stored credentials.
     * Example: name t with {{"a","int"},{"b","real"}} yields "CREATE TABLE t
     * (\ta\tint,\tb\treal)". Each pair needs at least two entries, and an empty array leaves the
     * parenthesis unclosed.
     */
    public void addTable(String tableName, String[][] columns)
    {
		try{
			/** Assemble table creation command and process it. **/
			command = new StringBuffer("CREATE TABLE " + tableName + " (");
			
			for(int i = 0; i < columns.length; i++){
				// Every column but the last ends with a comma, and the last one closes the list,
				// so no trailing comma appears.
				if(i < columns.length - 1)
					command.append("\t" + columns[i][0] + "\t" + columns[i][1] + ",");
				else
					command.append("\t" + columns[i][0] + "\t" + columns[i][1] + ")");
			}
			
			System.out.println(command.toString());
			// Unlike the user-file methods, this goes through ADBS with credentials, and the table
			// name is inserted exactly as given.
			ADBS.execute(userName, passWord, command.toString());
			
		}catch(SQLException e){
			// Failures here are only printed and are not passed to
			// RealTimePlotterTest.reportError.
			e.printStackTrace();
		}
    }
    
    /**
     * Sends DROP TABLE for the given name through ADBS with the stored credentials; errors are
     * only printed.
     */
    public void removeTable(String tableName)
    {
		try{
			/** Assemble drop command and process it. **/
			command = new StringBuffer("DROP TABLE " + tableName);
			System.out.println(command.toString());
			ADBS.execute(userName, passWord, command.toString());
			
		}catch(SQLException e){
			e.printStackTrace();
		}
    }
    
    /**
     * Grants select, insert, update and delete on tableName to grantee. For example, t and u give
     * "GRANT SELECT,INSERT,UPDATE,DELETE ON t TO u".
     */
    public void setDBPrivelages(String tableName, String grantee)
    {
		try{
			/** Assemble grant command and process it. **/
			command = new StringBuffer("GRANT SELECT,INSERT,UPDATE,DELETE");
			command.append(" ON " + tableName);
			command.append(" TO " + grantee);
			// This call passes no credentials, unlike addTable and removeTable, and the statement
			// is not printed first.
			ADBS.execute( command.toString());
			
		}catch(SQLException e){
			e.printStackTrace();
		}
    }
    
    /**
     * Returns userName, groupName and fileName of every row, sorted by userName descending. Rows
     * belonging to one user come back in no set order.
     */
    public ResultSet getUserFilePaths()
    {
		try{
			/** Assemble query and perform it. **/
			query = new StringBuffer("SELECT ");
			// Only the three key columns are selected, which is enough to list saved set-ups
			// without loading their settings.
			query.append("userName, groupName, fileName");
			query.append(" FROM " + userFiles);
			query.append(" ORDER BY userName DESC");
			
			query_p = new StringBuffer("SELECT ");
			query_p.append("userName, groupName, fileName");
			query_p.append(" FROM " + userFiles_p);
			query_p.append(" ORDER BY userName DESC");
			
			result = DbServer.getDbServer("adbs").executeQuery(query_p.toString());
			
		}catch (SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file lookup error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
		
		// Because result is a field, an exception leaves it as the last query on this instance
		// stored, or null if none has run, and that value is what gets returned.
		return result;
    }
    
    /**
     * Fetches every column of the rows matching user, group and file name. The userName parameter
     * shadows the credential field.
     */
    public ResultSet getUserFile(String userName, String groupName, String fileName)
    {
		try{
			/** Assemble query and perform it. **/
			query = new StringBuffer("SELECT *");
			query.append(" FROM " + userFiles + " WHERE userName = '" + userName + "' AND groupName = '" + groupName +"' and fileName = '" + fileName + "'");
			
			query_p = new StringBuffer("SELECT *");
			// The executed string adds no quotes of its own and takes each literal from
			// Util.pQLQuote, whereas the string above wraps values in single quotes directly.
			query_p.append(" FROM " + userFiles_p + " WHERE userName = " + Util.pQLQuote(userName) + " AND groupName = " + Util.pQLQuote(groupName) +" and fileName = " + Util.pQLQuote(fileName));
			
			// A set-up that does not exist yields an empty ResultSet rather than an exception.
			result = DbServer.getDbServer("adbs").executeQuery(query_p.toString());

		}catch(SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file lookup error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
		
		return result;
    }
    
    /**
     * Inserts one row from {column, value} pairs such as userFilesTableValues, making two passes
     * over the same array. The first pass writes the column list, and the second writes the values
     * in matching order. Example: {{"fileName","Comfort"},{"plotColorRed",0}} gives the columns
     * "fileName, plotColorRed" and the values pQLQuote("Comfort") and 0.
     */
    public void addUserFile(Object[][] values)
    {
		try{
			/** Assemble insertion command and process it. **/
			command = new StringBuffer("INSERT INTO " + userFiles + " (");
			command_p = new StringBuffer("INSERT INTO " + userFiles_p + " (");
			
			for(int i = 0; i < values.length; i++){
				if(i < values.length - 1) {
					command_p.append(values[i][0] + ", ");
					command.append(values[i][0] + ", ");
				}
				else {
					// The last column closes the list and opens VALUES; break only ends a loop
					// that is already at its final index.
					command_p.append(values[i][0] + ") VALUES  (");
					command.append(values[i][0] + ")\tVALUES\t(");
					break;
				}
			}
			
			for(int i = 0; i < values.length; i++){
				// This prints once per column, so a 69-pair insert writes 69 lines before the
				// statement itself.
				System.out.println(" Column number: " + i);
				
				
				if(i < values.length - 1)
				{
					// Only String values are quoted. Integers and other objects are appended
					// through their toString, so the sample's 0 or 150 go in as bare numbers,
					// while " " goes in as a quoted space.
					if(values[i][1] instanceof String)
					{
						command_p.append(Util.pQLQuote(values[i][1].toString()) + ", ");
						command.append("\"" + values[i][1] + "\", ");
					}
					else
					{
						command_p.append(values[i][1] + ", ");
						command.append(values[i][1] + ", ");
					}
				}
				else
				{
					if(values[i][1] instanceof String)
					{
						command_p.append(Util.pQLQuote(values[i][1].toString()) + ")");
						command.append("\"" + values[i][1] + "\")");
					}
					else
					{
						command_p.append(values[i][1] + ")");
						command.append(values[i][1] + ")");
					}
					// The closing parenthesis ends the statement on the final pair.
					break;
				}
			}
			
			// Only the statement that is actually sent is printed.
			System.out.println(command_p.toString());
			DbServer.getDbServer("adbs").executeUpdate(command_p.toString());
		}catch(SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
    }
    
    /**
     * Deletes every row matching all three names; when nothing matches, no row is removed and no
     * error arises.
     */
    public void removeUserFile(String userName, String groupName, String fileName)
    {
		try{
			/** Assemble removal command and process it. **/
			command_p = new StringBuffer("DELETE FROM " + userFiles_p + " WHERE ");
			command_p.append("userName = " + Util.pQLQuote(userName));
			command_p.append(" AND ");
			command_p.append("groupName = " + Util.pQLQuote(groupName));
			command_p.append(" AND ");
			command_p.append("fileName = " + Util.pQLQuote(fileName));
			
			command = new StringBuffer("DELETE " + userFiles + " WHERE ");
			command.append("userName = '" + userName + "'");
			command.append(" AND ");
			command.append("groupName = '" + groupName + "'");
			command.append(" AND ");
			command.append("fileName = '" + fileName + "'");
			
			System.out.println(command_p.toString());
			DbServer.getDbServer("adbs").executeUpdate(command_p.toString());
		}catch(SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
    }
    
    /**
     * Deletes all set-ups of one group for one user, for example every file under rtpuser and
     * Recycler.
     */
    public void removeUserFileGroup(String userName, String groupName)
    {
		try{
			/** Assemble removal command and process it. **/
			command = new StringBuffer("DELETE " + userFiles + " WHERE ");
			command.append("userName = '" + userName + "'");
			command.append(" AND ");
			command.append("groupName = '" + groupName + "'");
			
			command_p = new StringBuffer("DELETE FROM " + userFiles_p + " WHERE ");
			command_p.append("userName = " + Util.pQLQuote(userName));
			command_p.append(" AND ");
			command_p.append("groupName = " + Util.pQLQuote(groupName));
			
			System.out.println(command_p.toString());
			DbServer.getDbServer("adbs").executeUpdate(command_p.toString());
		}catch(SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
    }
    
    /**
     * Deletes every row of the given user across all of that user's groups.
     */
    public void removeUserFileUser(String userName)
    {
		try{
			/** Assemble removal command and process it. **/
			command = new StringBuffer("DELETE " + userFiles + " WHERE ");
			command.append("userName = '" + userName + "'");
			
			command_p = new StringBuffer("DELETE FROM " + userFiles_p + " WHERE ");
			command_p.append("userName = " + Util.pQLQuote(userName));
			
			System.out.println(command_p.toString());
			DbServer.getDbServer("adbs").executeUpdate(command_p.toString());
		}catch(SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
    }
    
    /**
     * Returns userName once per row with no DISTINCT, so a user who saved three files appears
     * three times. Callers that need a unique list have to drop the repeats themselves.
     */
    public ResultSet getUserFileUsers()
    {
		try{
			/** Assemble query and perform it. **/
			query = new StringBuffer("SELECT userName");
			query.append(" FROM " + userFiles);
			
			query_p = new StringBuffer("SELECT userName");
			query_p.append(" FROM " + userFiles_p);
			
			result = DbServer.getDbServer("adbs").executeQuery(query_p.toString());
			
		}catch (SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file lookup error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
		
		return result;
    }
    
    /**
     * Returns groupName from every row of every user, with repeats and in no set order.
     */
    public ResultSet getUserFileGroups()
    {
		try{
			/** Assemble query and perform it. **/
			query = new StringBuffer("SELECT groupName");
			query.append(" FROM " + userFiles);
			
			query_p = new StringBuffer("SELECT groupName");
			query_p.append(" FROM " + userFiles_p);
			
			result = DbServer.getDbServer("adbs").executeQuery(query_p.toString());
			
		}catch (SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file lookup error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
		
		return result;
    }
    
    /**
     * Works like the no-argument version but keeps only one user's rows; a group still repeats
     * once for each file it holds.
     */
    public ResultSet getUserFileGroups(String userName)
    {
		try{
			/** Assemble query and perform it. **/
			query = new StringBuffer("SELECT groupName");
			query.append(" FROM " + userFiles + " WHERE userName = '" + userName + "'");
			
			query_p = new StringBuffer("SELECT groupName");
			query_p.append(" FROM " + userFiles_p + " WHERE userName = " + Util.pQLQuote(userName));
			
			result = DbServer.getDbServer("adbs").executeQuery(query_p.toString());
			
		}catch (SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file lookup error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
		
		return result;
    }
    
    /**
     * Moves every row of oldName to newName. If newName already has rows, the two sets merge, and
     * the column list given to addTable declares no key that would stop equal group and file names
     * from coexisting.
     */
    public void renameUserFileUser(String oldName, String newName)
    {
		try{
			/** Assemble update command and process it. **/
			command = new StringBuffer("UPDATE ");
			command.append(userFiles);
			command.append(" SET userName = '" + newName + "'");
			command.append(" WHERE ");
			command.append("userName = '" + oldName + "'");
			
			command_p = new StringBuffer("UPDATE ");
			command_p.append(userFiles_p);
			command_p.append(" SET userName = " + Util.pQLQuote(newName));
			command_p.append(" WHERE ");
			command_p.append("userName = " + Util.pQLQuote(oldName));
			
			// Unlike the delete methods, the rename methods do not print the statement before
			// running it.
			DbServer.getDbServer("adbs").executeUpdate(command_p.toString());
		}catch(SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
    }
    
    /**
     * Renames one group for one user only; the same group name under other users is left
     * untouched.
     */
    public void renameUserFileGroup(String userName, String oldGroupName, String newGroupName)
    {
		try{
			/** Assemble update command and process it. **/
			command = new StringBuffer("UPDATE ");
			command.append(userFiles);
			command.append(" SET groupName = '" + newGroupName + "'");
			command.append(" WHERE ");
			command.append("userName = '" + userName + "'");
			command.append(" AND ");
			command.append("groupName = '" + oldGroupName + "'");
			
			command_p = new StringBuffer("UPDATE ");
			command_p.append(userFiles_p);
			command_p.append(" SET groupName = " + Util.pQLQuote(newGroupName));
			command_p.append(" WHERE ");
			command_p.append("userName = " + Util.pQLQuote(userName));
			command_p.append(" AND ");
			command_p.append("groupName = " + Util.pQLQuote(oldGroupName));
			
			DbServer.getDbServer("adbs").executeUpdate(command_p.toString());
			
		}catch(SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
    }
   
    /**
     * Renames one file inside a user's group, and a row changes only when all three old keys
     * match.
     */
    public void renameUserFile(String userName, String groupName, String oldFileName, String newFileName)
    {
		try{
			/** Assemble update command and process it. **/
			command = new StringBuffer("UPDATE ");
			command.append(userFiles);
			command.append(" SET fileName = '" + newFileName + "'");
			command.append(" WHERE ");
			command.append("userName = '" + userName + "'");
			command.append(" AND ");
			command.append("groupName = '" + groupName + "'");
			command.append(" AND ");
			command.append("fileName = '" + oldFileName + "'");
			
			command_p = new StringBuffer("UPDATE ");
			command_p.append(userFiles_p);
			command_p.append(" SET fileName = " + Util.pQLQuote(newFileName));
			command_p.append(" WHERE ");
			command_p.append("userName = " + Util.pQLQuote(userName));
			command_p.append(" AND ");
			command_p.append("groupName = " + Util.pQLQuote(groupName));
			command_p.append(" AND ");
			command_p.append("fileName = " + Util.pQLQuote(oldFileName));
			
			DbServer.getDbServer("adbs").executeUpdate(command_p.toString());
		}catch(SQLException e){
			e.printStackTrace();
			
			/** Report the possible user file error. */
			RealTimePlotterTest.reportError(e, null, null, true, false);
		}
    }
}
