/*
 * Writes one control file's full contents for a beam after the beam's control file list.
 * writeContent first runs the parent's list output and then wraps five sections in a controlfile
 * element, in this order: file header, trims, auxiliary channels, BPMs with their intensity
 * settings, and the response matrix. Each section looks up the beam by name and the file by the
 * integer "fileid" parameter, and each runs its own query on the "AUTOTU" database through the
 * "adbs" server. SQL errors from any section reach writeContent and are rethrown as
 * ServletException.
 */
package gov.velvetro.controls.webapps.autotunedb;

import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;

public class ControlFileServlet extends ControlFileIndexServlet
{
	static final long serialVersionUID = -5022416150980146089L;
	
	public ControlFileServlet ()
	{
		super();
	}
	
	/** 
	 * Return the CVS version string.
	 */
	@Override
	public String getServletInfo ()
	{
		return "$Id: ControlFileServlet.java,v 1.12 2022/02/01 20:47:52 cvsuser Exp $";
	}
	
	/**
	 * This method queries the database to get data to display in the 
	 * generated web page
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
			/* super.writeContent writes ControlFileIndex information */
			super.writeContent( os, parameters );
			// The detail element follows the parent's header and controlfiles list in the same
			// response.
			os.println ( "<controlfile>" );
				/* get param values */
				String 
				beam = parameters.get("beam");
				// A missing or non-numeric "fileid" throws NumberFormatException here. The catch
				// below handles only SQLException, so that exception passes out of the method.
				int
				fileId = Integer.valueOf(parameters.get("fileid"));
					/* Add autotune2_file information for selected file */
					writeFileHeader( os, beam, fileId );
					/* Add autotune2_trim rows for selected file */
					writeTrims	( os, beam, fileId );
					/* Add autotune2_aux rows for selected file */
					writeAuxs	( os, beam, fileId );
					/* Add autotune2_bpm rows for selected file */
					writeBpms	( os, beam, fileId );
					/* Add autotune2_matrix rows for selected file */
					writeMatrix	( os, beam, fileId );
			
			os.println ( "</controlfile>" );
		}
		catch ( java.sql.SQLException exc )
		{
		    throw new ServletException ( exc );
		}
	}
	
	/**
	 * 
	 * @param os Where output will be written.
	 * @throws java.sql.SQLException as declared by JDBC routines called within (executeQuery).
	 */
	private void writeFileHeader( PrintWriter os, String beam, int fileId ) throws java.sql.SQLException
	{
			String sql;
			
			// The nested RIGHT JOINs keep every row of the inner join of file, user, averager and
			// beam, and attach optional data to each. A matching row in autotune2_deleted makes
			// deleted true. The file being the beam's active_file makes active true. A missing
			// caution becomes an empty string.
			sql = String.format(
					"SELECT a.file_id, a.filename, a.crtime, b.user_name, " +
					"a.dataevent, coalesce(e.file_id, 0)::boolean AS deleted, c.averager_name, a.cut, " +
					"coalesce(f.active_file, 0)::boolean AS active, " +
					"a.autogen, a.parent_file_id, " +
					"COALESCE(g.caution, '') AS caution " +
					"FROM postgres.autotune2_caution g " +
					"RIGHT JOIN postgres.autotune2_beam f " +
					"RIGHT JOIN postgres.autotune2_deleted e " +
					"RIGHT JOIN postgres.autotune2_beam d " +
					"JOIN postgres.autotune2_averager c " +
					"JOIN postgres.autotune2_user b " +
					"JOIN postgres.autotune2_file a ON a.user_id = b.user_id " +
					"ON a.averager_id = c.averager_id " +
					"ON a.beam_id = d.beam_id " +
					"ON a.file_id = e.file_id AND a.beam_id = e.beam_id " +
					"ON a.file_id = f.active_file AND a.beam_id = f.beam_id " +
					"ON a.file_id = g.file_id AND a.beam_id = g.beam_id " +
					"WHERE a.file_id = %d AND d.beam_name = %s",
					fileId, 
					DbServer.PQLQuote(beam)
					);
			ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery("AUTOTU",  sql);
			// Each row matching both the file id and the beam name is written; normally that is
			// one fileheader.
			while ( rs.next() )
			{
				os.format ( "<fileheader>" +
						"<id>%d</id>" +
						"<name>%s</name>" +
						"<crtime>%tF %<tT</crtime>" +
						"<creator>%s</creator>" +
						"<event>%s</event>" +
						"<deleted>%d</deleted>" +
						"<averager><name>%s</name><cut>%f</cut></averager>" +
						"<active>%d</active>" +
						"<autogen>%d</autogen>" +
						"<parent>%d</parent>" +
						"<caution>%s</caution>" +
						"</fileheader>%n",
						rs.getInt("file_id"),
						escapeXml ( rs.getString("filename") ),
						rs.getTimestamp("crtime"),
						escapeXml ( rs.getString("user_name") ),
						escapeXml ( rs.getString("dataevent") ),
						rs.getBoolean("deleted")? 1 : 0,
						escapeXml ( rs.getString("averager_name") ),
						rs.getDouble("cut"),
						rs.getBoolean("active")? 1 : 0,
						rs.getBoolean("autogen")? 1 : 0,
						rs.getInt("parent_file_id"),
						escapeXml ( rs.getString("caution") )
					);
			}
	}

	/**
	 * 
	 * @param os
	 * @throws java.sql.SQLException
	 */
	private void writeTrims( PrintWriter os, String beam, int fileId ) throws java.sql.SQLException
	{
		    String sql;
			// The trims element is always written, and is empty when the file has no trims.
			os.println ( "<trims>" );
			// Rows come out in trim_id order.
			sql = String.format(
						"SELECT a.trim_name, a.property, a.length, a.offset, a.limit, a.orientation " +
						"FROM postgres.autotune2_beam AS b " +
							"INNER JOIN postgres.autotune2_trim AS a " +
								"ON a.beam_id = b.beam_id " +
						"WHERE a.file_id = %d " +
							"AND b.beam_name = %s " +
						"ORDER BY a.trim_id",
						fileId, 
						DbServer.PQLQuote ( beam )
					);
			ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery("AUTOTU",  sql);
			while ( rs.next() )
			{
				os.format ( "<trim>" +
						"<name>%s</name>" +
						"<property>%d</property>" +
						"<length>%d</length>" +
						"<offset>%d</offset>" +
						"<limit>%s</limit>" +
						"<orientation>%s</orientation>" +
					"</trim>%n",
						rs.getString("trim_name"),
						rs.getInt("property"),
						rs.getInt("length"),
						rs.getInt("offset"),
						formatDouble ( rs.getDouble("limit") ),
						rs.getString("orientation")
					);
			}
			os.println ( "</trims>" );
	}
	
	/**
	 * 
	 * @param os
	 * @throws java.sql.SQLException
	 */
	private void writeAuxs( PrintWriter os, String beam, int fileId ) throws java.sql.SQLException
	{
		String sql;
			
		sql = String.format (
						"SELECT a.aux_name, a.property, a.length, a.offset, a.lowerlimit, a.upperlimit " +
						"FROM postgres.autotune2_beam AS b " +
							"INNER JOIN postgres.autotune2_aux AS a " +
								"ON a.beam_id = b.beam_id " +
						"WHERE a.file_id = %d " +
							"AND b.beam_name = %s " +
						"ORDER BY a.aux_id",
						fileId, 
						DbServer.PQLQuote ( beam ) 
					);
		ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery("AUTOTU",  sql);
		// Unlike trims and BPMs, the auxs element is written only when at least one row exists.
		// The do-while handles the first row, already fetched by this test.
		if ( rs.next() )
		{
			os.println ( "<auxs>" );
				do
				{
					os.format ( "<aux>" +
										"<name>%s</name>" +
										"<property>%d</property>" +
										"<length>%d</length>" +
										"<offset>%d</offset>" +
										"<lowerlimit>%s</lowerlimit>" +
										"<upperlimit>%s</upperlimit>" +
									"</aux>%n",
							rs.getString("aux_name"),
							rs.getInt("property"),
							rs.getInt("length"),
							rs.getInt("offset"),
							formatDouble ( rs.getDouble("lowerlimit") ),
							formatDouble ( rs.getDouble("upperlimit") )
							);
				}
				while ( rs.next() );
			os.println ( "</auxs>" );
		}
	}
		
	/**
	 * 
	 * @param os
	 * @throws java.sql.SQLException
	 */
	private void writeBpms( PrintWriter os, String beam, int fileId ) throws SQLException
	{
		String sql;

		// The inner join with autotune2_intensity on file, beam and bpm id leaves out any BPM
		// without an intensity row, and ties each BPM to its intensity channel fields.
		sql = String.format(
						"SELECT b.bpm_name, b.property, b.length, b.offset, b.nominal, b.tolerance, b.limit, b.converge, b.orientation, " +
						"a.bpm_iname, a.iproperty, a.ilength, a.ioffset, a.ilimit " +
						"FROM postgres.autotune2_beam AS c " +
							"INNER JOIN postgres.autotune2_bpm AS b " +
								"INNER JOIN postgres.autotune2_intensity AS a " +
								"ON b.file_id = a.file_id " +
									"AND b.beam_id = a.beam_id " +
									"AND b.bpm_id = a.bpm_id " +
								"ON b.beam_id = c.beam_id " +
						"WHERE b.file_id = %d " +
							"AND c.beam_name = %s " +
						"ORDER BY b.bpm_id",
						fileId, 
						DbServer.PQLQuote ( beam )
					);
		ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery("AUTOTU",  sql);
		// Like trims, the bpms element is always written, even when empty.
		os.println ( "<bpms>" );
		while ( rs.next ( ))
		{
			os.format( 	"<bpm>" +
						"<name>%s</name>" +
						"<property>%d</property>" +
						"<length>%d</length>" +
						"<offset>%d</offset>" +
						"<nominal>%s</nominal>" +
						"<tolerance>%s</tolerance>" +
						"<limit>%s</limit>" +
						"<converge>%s</converge>" +
						"<orientation>%s</orientation>" +
						"<iname>%s</iname>" +
						"<iproperty>%d</iproperty>" +
						"<ilength>%d</ilength>" +
						"<ioffset>%d</ioffset>" +
						"<ilimit>%s</ilimit>" +
					"</bpm>%n",
						rs.getString("bpm_name"),
						rs.getInt("property"),
						rs.getInt("length"),
						rs.getInt("offset"),
						formatDouble ( rs.getDouble("nominal") ),
						formatDouble ( rs.getDouble("tolerance") ),
						formatDouble ( rs.getDouble("limit") ),
						formatDouble ( rs.getDouble("converge") ),
						rs.getString("orientation"),
						rs.getString("bpm_iname"),
						rs.getInt("iproperty"),
						rs.getInt("ilength"),
						rs.getInt("ioffset"),
						formatDouble ( rs.getDouble("ilimit")	)
					);
		}
		os.println ( "</bpms>" );
   }
	
	/**
	 * 
	 * @param os
	 * @throws java.sql.SQLException
	 */
	private void writeMatrix ( PrintWriter os, String beam, int fileId ) throws SQLException
	{
		String sql;

		sql = String.format (
						"SELECT a.bpm_id, a.trim_id, a.mm_amp " +
						"FROM postgres.autotune2_beam AS b " +
							"INNER JOIN postgres.autotune2_matrix AS a " +
								"ON a.beam_id = b.beam_id " +
						"WHERE a.file_id = %d " +
							"AND b.beam_name = %s",
					fileId, 
					DbServer.PQLQuote ( beam )
					);
		ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery("AUTOTU",  sql);
		// Each matrix cell is added by its BPM and trim ids, so the query needs no ORDER BY.
		Matrix m = new Matrix();
		while ( rs.next() )
		{
			m.add ( 
					rs.getInt ( "bpm_id" ), rs.getInt ( "trim_id" ), 
					rs.getDouble ( "mm_amp" ) 
			);
		}
		os.println ( "<matrix>" );
		// Each array from toArray becomes one row element, with its values written as col elements
		// through formatDouble.
		for ( double[] i : m.toArray() )
		{
			os.print ( "<row>" );
			for ( double j : i )
			{
				os.format ( 
						"<col>%s</col>", 
						formatDouble ( j )
				);
			}
			os.println ( "</row>" );
		}
		os.println ( "</matrix>" );
	}
}
