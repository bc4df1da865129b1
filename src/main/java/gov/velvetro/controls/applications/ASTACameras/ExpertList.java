/*
 * Answers whether a user name is in the expert table read from the database, loading the list on
 * first query. getInstance hands out one shared instance. isExpert loads lazily and returns false
 * when the query throws.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.ArrayList;

public class ExpertList 
{
	private static final String SELECT_ALL = "SELECT username FROM appdb.camowner.image_tool_expert";
	private static final String P_SELECT_ALL = "SELECT username FROM camowner.image_tool_expert";
	private ArrayList<String> _experts = null;
	private static ExpertList _instance = null;
	
	public static ExpertList getInstance()
	{
		if ( _instance == null ) _instance = new ExpertList();
		return _instance;
	}
	
	public boolean isExpert(String username)
	{
		if ( _experts == null ) 
		{
			try {
				this.load();
			} catch ( SQLException e ) {
				e.printStackTrace();
				return false;
			}
		}
		
		return (_experts.contains(username));
	}
	
	public void load() throws SQLException
	{
		// The list is assigned before the query, so after a failed load isExpert finds an empty
		// list and does not query again.
		_experts = new ArrayList<String>();
		
		// Takes the first column of every row from the adbs server, using the query without the
		// appdb prefix.
		CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(P_SELECT_ALL);
		while ( rs.next() ) _experts.add(rs.getString(1));
	}
}
