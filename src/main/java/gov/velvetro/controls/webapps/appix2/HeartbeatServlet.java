/*
 * Tracks running application sessions through POST requests. A request without session_id starts a
 * session through a database function and writes the new id back. A request with session_id
 * records a heartbeat, or ends the session when the dead parameter is present. Every exception is
 * swallowed, so failures reach the client as an empty response.
 */
package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.dbquery.AppixKeytabPool;
import gov.velvetro.controls.webapps.dbquery.DbKeytab;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Services for application tracking
 * @ServletPackage gov.velvetro.controls.webapps.appix2
 * @ServletComponent HeartbeatServlet
 */
public class HeartbeatServlet extends HttpServlet
{
	private final static String startSQL =
		"EXEC appdb.appadmin.af_app_started {0}, \"{1}\", \"{2}\", \"{3}\" ";
	private final static String checkSQL =
		"UPDATE appdb.appadmin.af_heartbeat SET check_time=getdate() "+
		"WHERE id={0} AND end_time is null";
	private final static String endSQL =
		"UPDATE appdb.appadmin.af_heartbeat SET end_time=getdate() "+
		"WHERE id={0} AND end_time is null";

	/////////////////////////////////
	// PostgreSQL queries ///////////
	/////////////////////////////////
	private final static String startSQL_P =
		"SELECT * FROM  appadmin.af_app_started ( {0}, {1}, {2}, {3} ) ";
	/**
	 * The end_time is null condition makes heartbeats for an ended session update nothing.
	 */
	private final static String checkSQL_P =
		"UPDATE appadmin.af_heartbeat SET check_time=CURRENT_TIMESTAMP(3) "+
		"WHERE id={0} AND end_time is null";
	/**
	 * A session can be ended only once; later calls match no row.
	 */
	private final static String endSQL_P =
		"UPDATE appadmin.af_heartbeat SET end_time=CURRENT_TIMESTAMP(3) "+
		"WHERE id={0} AND end_time is null";
	/////////////////////////////////
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		DbKeytab key = AppixKeytabPool.getKeytab( "appix/db/keytab" );
		String user = (key == null) ? null : key.getUserName();
		String pass = (key == null) ? null : key.getPassword();
		try
		{
			String sessionId = request.getParameter("session_id");
			// A missing session_id means the caller is starting a new session.
			if ( sessionId == null )
			{
				String hostAddress = request.getHeader("X-Forwarded-For");  
				if( hostAddress == null )
					hostAddress = request.getRemoteAddr();
				
				String apprefId = request.getParameter("appref_id");
				// Only appref_id is checked for null; when it is missing, MessageFormat writes the
				// bare word null as the first argument.
				CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery( user,pass,
					MessageFormat.format( startSQL_P, 
						apprefId == null ? null : DbServer.PQLQuote(apprefId),
						DbServer.PQLQuote(request.getParameter("version")),
						DbServer.PQLQuote(request.getParameter("user")),
						DbServer.PQLQuote(hostAddress) ));
				// The first column of the first returned row is taken as the new session id; with
				// no row, the response body stays empty.
				if ( rs.next() )
					sessionId = rs.getString(1);
				if ( sessionId != null )
				{
					response.setContentType( "text/html" );
					response.getWriter().print(sessionId);
				}
			}
			else
			{
				String sql;
				// Any value of dead, even an empty one, ends the session.
				if ( request.getParameter("dead") == null )
					sql = MessageFormat.format( checkSQL_P, DbServer.PQLQuote( sessionId ) );
				else
					sql = MessageFormat.format( endSQL_P, DbServer.PQLQuote( sessionId ) );
				DbServer.getDbServer("adbs").executeUpdate( user,pass, sql );
			}
		}
		catch (Exception e){}
	}
}
