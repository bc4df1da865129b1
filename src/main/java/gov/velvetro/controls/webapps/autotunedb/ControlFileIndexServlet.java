/*
 * Writes the XML list of control files for the requested beam, one controlentry per row returned
 * by the database function postgres.autotune2_getindex_new. The header marker and the controlfiles
 * element come first, and SQL errors are rethrown as ServletException. ControlFileServlet calls
 * this method to put the same list ahead of a single file's details.
 */
package gov.velvetro.controls.webapps.autotunedb;

import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.ServletException;

public class ControlFileIndexServlet extends AutotuneDbServlet
{
	static final long serialVersionUID = -2619831905265453012L;

	public ControlFileIndexServlet ()
	{
		super();
	}

	/** 
	 * Return the CVS version string.
	 */
	@Override
	public String getServletInfo ()
	{
		return "$Id: ControlFileIndexServlet.java,v 1.10 2021/08/31 20:26:33 cvsuser Exp $";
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
			String sql, beam = parameters.get("beam");
			// Only the presence of "deleted" counts, whatever its value; it adds an attribute to
			// the list element and does not change the query.
			boolean deleted = ( parameters.get("deleted") != null );
			// The beam name passes through PQLQuote before being spliced in as the function
			// argument.
			sql = 
					"SELECT * FROM  postgres.autotune2_getindex_new ( " + DbServer.PQLQuote( beam ) + " )";
			ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery("AUTOTU",  sql);
			os.println ( "<header/>" );
			// With the flag set the element opens as <controlfiles deleted='1'>, otherwise as
			// plain <controlfiles>.
			os.format ( "<controlfiles%s>%n", deleted ? " deleted='1'" : "" );
			while ( rs.next() )
			{
				// "%tF %<tT" prints the creation timestamp as an ISO date, a space, then the time,
				// with "%<" reusing the same argument. Boolean columns are written as 1 or 0, and
				// text columns go through escapeXml.
				os.format ( "<controlentry>" +
						"<id>%d</id>" +
						"<name>%s</name>" +
						"<crtime>%tF %<tT</crtime>" +
						"<creator>%s</creator>" +
						"<event>%s</event>" +
						"<deleted>%d</deleted>" +
						"<averager><name>%s</name>" +
						"<cut>%f</cut></averager>" +
						"<active>%d</active>" +
						"<autogen>%d</autogen>" +
						"<parent>%d</parent>" +
						"<caution>%s</caution>" +
					"</controlentry>%n",
						rs.getInt("file_id"),
						escapeXml( rs.getString("filename") ),
						rs.getTimestamp("crtime"),
						escapeXml( rs.getString("user_name") ),
						escapeXml( rs.getString("dataevent") ),
						rs.getBoolean("deleted")? 1 : 0,
						escapeXml( rs.getString("averager_name") ),
						rs.getDouble("cut"),
						rs.getBoolean("active")? 1 : 0,
						rs.getBoolean("autogen")? 1 : 0,
						rs.getInt("parent_file_id"),
						escapeXml( rs.getString("caution") ) );
			}
			os.println ( "</controlfiles>" );
		}
		catch ( java.sql.SQLException exc )
		{
		    throw new ServletException ( exc );
		}
	}
}
