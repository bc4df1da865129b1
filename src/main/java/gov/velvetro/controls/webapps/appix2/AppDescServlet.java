/*
 * Answers a lookup of an application by its executable name and type codes, writing key=value
 * lines as plain text. The first query finds the application reference and its descriptive fields.
 * If that query finds a row, a second query ORs together the writable permission masks for that
 * reference. If no row matches, the caller is recorded as an unknown application with a derived
 * launch type and its client address, and the reply body stays empty. Any exception becomes an
 * HTTP 500 carrying the exception message.
 */
package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.dbquery.AppixKeytabPool;
import gov.velvetro.controls.webapps.dbquery.DbKeytab;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Returns the APPIX description of an application; unknown applications are registered.
 * Possible arguments: exec, type
 * @ServletPackage gov.velvetro.controls.webapps.appix2
 * @ServletComponent AppDescServlet
 */
public class AppDescServlet extends HttpServlet
{
	private final static String SQL0 =
		"SELECT p.id, p.reftype_id, a.id, a.name,  ltrim( a.description ), "+
		"ltrim( a.help_url ), u2.name "+
		"FROM appdb.appadmin.af_appref p, appdb.appadmin.af_app a, appdb.appadmin.af_usr2list0 u2 "+ 
		"WHERE p.void = \"0\" and a.void=\"0\"" +
		" and a.zpage_id=null and " +
		" p.app_id = a.id and  a.iddb_usr_id = u2.id and "+
		" p.reference=\"{0}\" and  p.reftype_id in ({1})";
				  
	private final static String SQL1 =
		"SELECT c.vms_mask FROM appdb.appadmin.af_perm2 p, appdb.appadmin.af_cls2 c "+
		"WHERE p.appref_id={0} and p.cls2_id = c.id and c.vms_mask != null and p.isWritable=\"1\"";

	private final static String SQL2 =
		"INSERT INTO appdb.appadmin.af_alien( main_class, app_type, host_address ) "+
		"VALUES (\"{0}\",\"{1}\",\"{2}\")";

	/////////////////////////////////
	// PostgreSQL queries ///////////
	/////////////////////////////////
	private final static String SQL0_P =
		"SELECT p.id, p.reftype_id, a.id, a.name,  ltrim( a.description ), "+
		"ltrim( a.help_url ), u2.name "+
		"FROM appadmin.af_appref p, appadmin.af_app a, appadmin.af_usr2list0 u2 "+ 
		"WHERE p.void = $q$0$q$ and a.void=$q$0$q$" +
		" and a.zpage_id IS null and " +
		" p.app_id = a.id and  a.iddb_usr_id = u2.id and "+
		" p.reference={0} and  p.reftype_id in ({1})";
				  
	/**
	 * Placeholder {0} receives the appref id exactly as read from the first query, without
	 * quoting; only masks of writable permissions are selected.
	 */
	private final static String SQL1_P =
		"SELECT c.vms_mask FROM appadmin.af_perm2 p, appadmin.af_cls2 c "+
		"WHERE p.appref_id={0} and p.cls2_id = c.id and c.vms_mask IS NOT null and p.isWritable=$q$1$q$";

	/**
	 * All three values arrive already passed through DbServer.PQLQuote, so the template carries no
	 * quotes of its own.
	 */
	private final static String SQL2_P =
		"INSERT INTO appadmin.af_alien( main_class, app_type, host_address ) "+
		"VALUES ( {0}, {1}, {2} )";


	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// The keytab credentials are passed only to the insert below; both lookups use the
		// executeQuery overload without them.
		DbKeytab key = AppixKeytabPool.getKeytab( "appix/db/keytab" );
		String user = (key == null) ? null : key.getUserName();
		String pass = (key == null) ? null : key.getPassword();
		response.setContentType( "text/plain" );
		PrintWriter out = response.getWriter();
		String name = request.getParameter("exec");
		String[] typeArg = request.getParameterValues("type");
		String types = null;
		String quotedTypes = null;
		// Repeated type parameters are joined, e.g. type=0&type=2 gives types "0,2" and a
		// comma-separated list of the two quoted values for the IN clause; with no type parameter
		// both stay null and MessageFormat renders the IN list as (null), which matches no row.
		for ( int i = 0; typeArg != null && i < typeArg.length; i++ )
		{
			types = (types == null ? "" : types + ",") + typeArg[ i ];
			quotedTypes = (quotedTypes == null ? "" : quotedTypes + ",") + DbServer.PQLQuote( typeArg[ i ] );
		}
		
		// The proxy header, if present, is stored as sent; otherwise the socket's peer address is
		// used.
		String hostAddress = request.getHeader("X-Forwarded-For");  
		if( hostAddress == null )
			hostAddress = request.getRemoteAddr();

		try
		{
			Properties prop = new Properties();
			String app_id = null;
			CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(
				MessageFormat.format( SQL0_P, DbServer.PQLQuote( name ) , quotedTypes ));
				
			// Only the first matching row is used.
			if (rs.next())
			{
				app_id = rs.getString(1);
				prop.put("prg_id", app_id);
				prop.put("reftype_id", rs.getString(2));
				prop.put("app_id", rs.getString(3));
				prop.put("app_name",rs.getString(4));
				String desc = rs.getString(5);
				prop.put("app_desc",(desc == null)?"":desc);
				desc = rs.getString(6);
				prop.put("help_url",(desc == null)?"":desc);
				prop.put("keeper",rs.getString(7));
				// email is always reported empty.
				prop.put("email","");
			}
			else
			{
				// The search uses the joined string, so any "0" wins: "0,2" gives STDALONE, "2"
				// gives JWS, and "10" also gives STDALONE because it contains "0"; a string with
				// neither is stored unchanged, e.g. "3".
				String tp = (types == null) ? "" : types;
				if( tp.indexOf("0") > -1 )
					tp = "STDALONE";
				else if( tp.indexOf("1") > -1 || tp.indexOf("2") > -1 )
					tp = "JWS";

				DbServer.getDbServer("adbs").executeUpdate(	user, pass,
					MessageFormat.format( SQL2_P, DbServer.PQLQuote(name), DbServer.PQLQuote(tp), DbServer.PQLQuote(hostAddress) ) );
			}
			// app_id is set only in the found branch, so after a registration the reply body is
			// empty.
			if( app_id != null )
			{
				rs = DbServer.getDbServer("adbs").executeQuery(
					MessageFormat.format( SQL1_P, app_id ) );
				// Masks are ORed, e.g. rows 0x1 and 0x4 give 5, written as "5"; with no rows the
				// mask stays 0 and "0" is written.
				int verbs = 0;
				while(rs.next())
					verbs |= rs.getInt(1);
				prop.put("usr_mask",Integer.toHexString(verbs));
			}
			// Properties is a Hashtable, so the lines come out in hash order, not in the order
			// they were put.
			Enumeration e = prop.keys();
			while (e.hasMoreElements())
			{
				String n = (String)e.nextElement();
				out.println(n+"="+prop.getProperty(n));
			}
		}
		catch (Exception ex)
		{
			response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage() );
		}
	}
}
