package gov.velvetro.controls.webapps.autotunedb;

import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class CurrentUsersServlet extends AutotuneDbServlet
{
	static final long serialVersionUID = 327480011684841606L;

	public CurrentUsersServlet ()
	{
		super ();
	}

	/** 
	 * The CVS version string.
	 */
	@Override
	public String getServletInfo ()
	{
		return "$Id: CurrentUsersServlet.java,v 1.11 2021/08/31 20:26:33 cvsuser Exp $";
	}
	
	/**
	 * 
	 * @param os as declared by the java servlet api.
	 * @param parameters  as declared by the java servlet api.
	 * @throws ServletException  as declared by the java servlet api.
	 */
	@Override
	protected void writeContent ( PrintWriter os, Parameters parameters ) throws ServletException
	{
		try
		{
			os.println ( "<header/>" );
			os.println ( "<users>" );
			String sql;
			// The closing parenthesis is appended to the quoted beam, so %s receives both and
			// completes the function call.
			sql = String.format( 
					"SELECT * FROM  postgres.autotune2_getlogin2_new ( %s",
					DbServer.PQLQuote ( parameters.get("beam") ) + " )"
					);
			ResultSet rs = DbServer.getDbServer( "adbs" ).executeQuery( "AUTOTU", sql );
			while ( rs.next() )
			{
					// Null name and phone become empty strings, so the text "null" never reaches
					// the output.
					String fullName = rs.getString ( "full_name" );
					String phoneExt = rs.getString ( "phone_ext" );
					os.format ( "<user>" + 
									"<name>%s</name>" + 
									"<location>%s</location>" +
									"<admin>%d</admin>" +
									"<login>%tF %<tT</login>" +
									"<realname>%s</realname>" +
									"<phone>%s</phone>" +
								"</user>%n", 
								escapeXml( rs.getString("user_name") ), 
								escapeXml( rs.getString("location") ),
								rs.getBoolean("admin")? 1 : 0,
								rs.getTimestamp("crtime"),
								(( fullName == null )? "" : escapeXml( fullName )), 
								(( phoneExt == null )? "" : escapeXml( phoneExt ))
					);
			}
			os.println ( "</users>" );
		}
		catch ( java.sql.SQLException exc )
		{
		    throw new ServletException ( exc );
		}
	}
	
	/**
	 * This function
	 * Setups HTML headers before sending HTML
	 * @param response http response data structure.
	 */
	@Override
	protected void setHeaders (HttpServletResponse response)
	{
		// Asks the browser to reload the page every 300 seconds, keeping the login list current.
		response.setHeader ("Refresh", "300");
	}
}
