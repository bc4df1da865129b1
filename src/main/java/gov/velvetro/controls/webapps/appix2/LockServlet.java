/*
 * Sets or releases a named lock for a session by calling a database function, then writes the
 * function's first result column back as plain text. Requests missing either the session id or the
 * name get an empty response. Any exception is swallowed, which also leaves the response empty.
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
 * Services for application data locking
 */
public class LockServlet extends HttpServlet
{
	private final static String lockSQL = "EXEC appdb.appadmin.af_set_lock {0}, \"{1}\" ";
	/**
	 * Both arguments are passed already quoted by DbServer.PQLQuote.
	 */
	private final static String lockSQL_P = "SELECT * FROM appadmin.af_set_lock  ( {0}, {1} ) ";
	private final static String releaseSQL = "EXEC appdb.appadmin.af_release_lock {0}, \"{1}\" ";
	/////////////////////////////////
	// PostgreSQL queries ///////////
	/////////////////////////////////
	private final static String releaseSQL_P = "SELECT * FROM appadmin.af_release_lock ( {0}, {1} ) ";

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		DbKeytab key = AppixKeytabPool.getKeytab( "appix/db/keytab" );
		String user = (key == null) ? null : key.getUserName();
		String pass = (key == null) ? null : key.getPassword();
		try
		{
			String sid = request.getParameter("session_id");
			String name = request.getParameter("name");
			// If either parameter is missing, nothing is written.
			if ( sid == null || name == null )
				return;
				
			// Only release=1 releases the lock; any other value, or none, requests the lock.
			String sql = MessageFormat.format(
				"1".equals(request.getParameter("release")) ?
					releaseSQL_P : lockSQL_P, DbServer.PQLQuote(sid), DbServer.PQLQuote(name));
			CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery( user, pass, sql );
			response.setContentType( "text/plain" );
			// The function is expected to return a row; if there is none, getString throws and the
			// catch leaves the body empty.
			rs.next();
			response.getWriter().print( rs.getString(1) );
		}
		catch (Exception e){}
	}
}
