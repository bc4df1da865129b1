/*
 * Builds the XML for the autotune database index page: it counts log headers per beam and state,
 * works out how many of them are past their purge age, lists running purge jobs, summarises past
 * purges and lists purge records and purge days. Without a "beam" request parameter, writeContent
 * calls each section writer in a fixed order. With one, it writes only the header. The section
 * writers read the "AUTOTU" database through the "adbs" server. Each wraps SQL errors in
 * ServletException. purgeTable_P gives the purge age for every beam and state pair, which both
 * writeStats and writePurgeTimes read.
 */
package gov.velvetro.controls.webapps.autotunedb;

import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Formatter;

import javax.servlet.ServletException;

public class BeamServlet extends AutotuneDbServlet
{
	static final long serialVersionUID = 8214051419704160581L;

	/**
	 * Same query shape as purgeTable_P, but against the apvdb and appdb tables instead of the
	 * autotu and postgres ones.
	 */
	private static final String purgeTable_S = 

			"SELECT c.beam_id, b.state_id, " +
			"ISNULL(a.prune_days, (SELECT purge_days FROM apvdb..autotune2_5log_purge_info AS d WHERE d.beam_id = c.beam_id)) AS purge_days " +
			"FROM apvdb..autotune2_5log_prune_info AS a RIGHT OUTER JOIN appdb..autotune2_states AS b " +
			"INNER JOIN appdb..autotune2_beam AS c " +
			"ON 1=1 " +
			"ON c.beam_id = a.beam_id " +
			"AND b.state_id = a.state_id ";

	/**
	 * The inner join "ON 1=1" pairs every beam with every state. The right outer join keeps each
	 * pair even when it has no per-state row, and ISNULL then falls back to the beam-wide
	 * purge_days from the correlated subquery.
	 */
	private static final String purgeTable_P = 

			"SELECT c.beam_id, b.state_id, " +
			"ISNULL(a.prune_days, (SELECT purge_days FROM autotu.v_autotune2_5log_purge_info AS d WHERE d.beam_id = c.beam_id)) AS purge_days " +
			"FROM autotu.v_autotune2_5log_purge_info AS a RIGHT OUTER JOIN postgres.autotune2_states AS b " +
			"INNER JOIN postgres.autotune2_beam AS c " +
			"ON 1=1 " +
			"ON c.beam_id = a.beam_id " +
			"AND b.state_id = a.state_id ";
	
	public BeamServlet ()
	{
	    super();
	}
	
	/** 
	 * Return the CVS version string.
	 */
	@Override
	public String getServletInfo ()
	{
		return "$Id: BeamServlet.java,v 1.11 2021/08/31 20:26:33 cvsuser Exp $";
	}

	/**
	 * By default servlets require a beam name and modtime as options.  This servlet
	 * does not require those options.  Overriding this method to return false indicates
	 * that no beam is needed.
	 * 
	 * @return false 
	 */
	@Override
	protected boolean needsBeam()
	{
		// Returning false lets a request with no beam reach writeContent, which then branches on
		// whether "beam" is present.
		return false;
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
		/* 
		 * Without a beam parameter, write the index page statistics.
		 */
		if ( parameters.get("beam")== null )
		{
		    // The index sections are written in this order, each as its own top-level element
		    // after the header marker.
		    os.println ( "<indexheader/>" );
			writeStats		( os );
			writeCron 		( os );
			writePurgeSummary( os );
			writePurgeRec	( os );
			writePurgeTimes	( os );
		}
		else
		{
		    // A request that names a beam gets only the header marker and no statistics.
		    os.println ( "<header/>" );
		}
	}
	
	private void writeStats ( PrintWriter os ) throws ServletException
	{	
		try
		{
			// Taken once, so every cutoff in the loop below is measured from the same instant.
			long millis = new Date().getTime ();
			StringBuilder statsQ =
				new StringBuilder (
			"SELECT c.beam_id, b.state_id, COUNT(*) AS \"num\" " +
				"FROM autotu.v_autotune2_5log_header2 AS a " +
					"INNER JOIN (postgres.autotune2_states AS b " +
					"INNER JOIN postgres.autotune2_beam AS c " +
					"ON 1=1) " +
						"ON c.beam_id = a.beam_id " +
						"AND b.state_id = a.state_id " );
			// Appended to both the total and the expired query, so both group and sort their rows
			// the same way; the loop that pairs their rows depends on this.
			String groupQ = (
				    "GROUP BY ALL c.beam_id, b.state_id " +
						" ORDER BY c.live DESC, " +
						"c.beam_name ASC, " +
						"b.state_id ASC" );
            // Collects one OR term per beam and state pair, each matching headers older than that
            // pair's purge age.
            StringBuilder expiredQ = new StringBuilder ();
            ResultSet 
            beams = DbServer.getDbServer ( "adbs" ).executeQuery 
                    ( 
                            "AUTOTU", 
                            purgeTable_P
                    );
            Formatter frm = new Formatter ( expiredQ );
            while (beams.next())
            {
                // Cutoff is now minus purge_days whole days; for example, 30 days subtracts 30 *
                // 1000 * 86400 = 2,592,000,000 ms. The long literals keep the product from
                // overflowing int.
                frm.format ( 
                    "c.beam_id=%d AND b.state_id=%d AND a.crtime_utc < '%s' OR ",
                    beams.getInt   ( "beam_id" ),
                    beams.getInt   ( "state_id" ),
                    dateToUtc   ( new Date( millis - beams.getInt( "purge_days" )* 1000L * 86400L ))
                    );
            }
		    os.println ( "<stats>" );
		    ResultSet 
            rs = DbServer.getDbServer ( "adbs" ).executeQuery 
                    ( 
                            "AUTOTU", 
                            statsQ + groupQ
                     );
		    // Each term ends in "OR ", so the closing "1=0" completes the expression without
		    // changing it. With no purge rows, the WHERE clause is just "1=0" and nothing is
		    // counted as expired.
		    ResultSet
            rs_exp = DbServer.getDbServer ( "adbs" ).executeQuery 
                            ( 
                                    "AUTOTU", 
                                    statsQ
                                    + "WHERE " + expiredQ 
                                    + "1=0 " 
                                    + groupQ
                             );

		    // -1 marks that no beamstats element is open yet; beam ids are taken to never be -1.
		    int lastBeamId = -1, beamId, stateId;
		    // Rows from the two queries are paired by position, not by matching ids, and the loop
		    // ends as soon as either result set runs out.
		    while ( rs.next() && rs_exp.next() )
		    {
		    	beamId = rs.getInt("beam_id");
		    	stateId = rs.getInt("state_id");
		    	// A new beamstats element opens each time the beam id changes from the previous
		    	// row. The ORDER BY on live and beam name keeps a beam's states together.
		    	if ( lastBeamId != beamId )
		    	{
		    		if ( lastBeamId != -1 )
		    			os.println ( "</beamstats>" );
					os.format ( "<beamstats beam-id='%d'>%n", beamId );
					lastBeamId = beamId;
		    	}
				os.format ( "<state state-id='%d'><count>%d</count><expired>%d</expired></state>%n", 
							stateId,
							rs.getInt("num"),  
                            rs_exp.getInt("num")
				);
		    }
		    // Closes the last element only if at least one row was written, so an empty result
		    // yields an empty stats element.
		    if ( lastBeamId != -1 )
		    	os.println ( "</beamstats>" );
		    os.println ( "</stats>" );
		}
		catch ( java.sql.SQLException exc )
		{
		    throw new ServletException ( exc );
		}
		
	}
	
	private void writeCron ( PrintWriter os ) throws ServletException
	{
		try
		{
			String sql;

			// Lists the rows of the purge-busy view, newest start time first.
			os.println ( "<cronjobs>" );
			sql =
				"SELECT started, pid, host " +
				"FROM autotu.v_autotune2_5log_purge_busy " +
				"ORDER BY started DESC";
			ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery("AUTOTU",  sql);
			while ( rs.next() )
			{
				os.format ( "<cronjob><start>%s</start><pid>%d</pid><host>%s</host></cronjob>%n",
							rs.getString("started"),
							rs.getInt("pid"),
							rs.getString("host")
						);
			}
			os.println ( "</cronjobs>" );
		}
		catch ( java.sql.SQLException exc )
		{
		    throw new ServletException ( exc );
		}
	}
	
	private void writePurgeTimes ( PrintWriter os ) throws ServletException
	{
		try
		{
			os.println ( "<purges>" );
			// Reads the same beam and state purge ages used for the expired counts. The query has
			// no ORDER BY, so beams are grouped into purgebeam elements in whatever row order the
			// database returns.
			ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery ("AUTOTU",  purgeTable_P );
			int lastBeamId = -1, beamId;
			while ( rs.next() )
			{
		    	beamId = rs.getInt("beam_id");
		    	if ( lastBeamId != beamId )
		    	{
		    		if ( lastBeamId != -1 )
		    			os.println ( "</purgebeam>" );
					os.format ( "<purgebeam beam-id='%d'>%n", beamId );
					lastBeamId = beamId;
		    	}
				os.format ( "<purgestate state-id='%d'><purgeday>%d</purgeday></purgestate>%n", 
							rs.getInt("state_id"), 
							rs.getInt("purge_days") 
							);
			}
			if ( lastBeamId != -1 )
		    	os.println ( "</purgebeam>" );
			os.println ( "</purges>" );
		}
		catch ( java.sql.SQLException exc )
		{
		    throw new ServletException ( exc );
		}
	}

	private void writePurgeSummary ( PrintWriter os ) throws ServletException
	{
		try
		{
			os.println ( "<purgesummary>" );
			// dev is the population standard deviation computed as sqrt(mean of squares minus
			// square of mean); for example, counts 2 and 4 give sqrt(10 - 9) = 1.
			ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery 
					(
							"AUTOTU", 
							"SELECT COUNT(*) AS \"n\", " +
							"MAX(num) AS \"max\", " +
							"AVG( CAST(num AS FLOAT)) AS \"mean\", " +
							"MIN(num) AS \"min\", " +
							"SQRT(AVG( power(num,2)) - power(AVG(num) ,2 )) AS \"dev\" " +
							"FROM autotu.v_autotune2_5log_purge_rec"
					);
			// An aggregate with no GROUP BY returns exactly one row. On an empty view COUNT is 0
			// and the NULL aggregates read back as 0.
			while ( rs.next() )
			{
				os.format ( "<purgestat><name>%s</name><n>%d</n><min>%d</min><mean>%.4f</mean><max>%d</max><dev>%.4f</dev></purgestat>%n", 
						"count", 
						rs.getInt("n"), 
						rs.getInt("min"), 
						rs.getFloat("mean"), 
						rs.getInt("max"), 
						rs.getFloat("dev")
		    		);
			}
			// Purges that removed nothing are left out of the duration statistics.
			rs = DbServer.getDbServer ( "adbs" ).executeQuery 
					(
							"AUTOTU", 
							"SELECT COUNT(*) AS \"n\", " +
							"MAX(duration) AS \"max\", " +
							"AVG(CAST (duration AS FLOAT)) AS \"mean\", " +
							"MIN(duration) AS \"min\", " +
							"SQRT(AVG( power(duration,2)) - power(AVG(CAST(duration AS FLOAT)) , 2)) AS \"dev\"  " +
							"FROM autotu.v_autotune2_5log_purge_rec " +
							"WHERE num > 0"
					);
			while ( rs.next() )
			{
				os.format ( "<purgestat><name>%s</name><n>%d</n><min>%d</min><mean>%.4f</mean><max>%d</max><dev>%.4f</dev></purgestat>%n", 
						"seconds", 
						rs.getInt("n"), 
						rs.getInt("min"), 
						rs.getFloat("mean"), 
						rs.getInt("max"), 
						rs.getFloat("dev")
		    		);
			}
			os.println ( "</purgesummary>" );
		}
		catch ( java.sql.SQLException exc )
		{
		    throw new ServletException ( exc );
		}
	}

	private void writePurgeRec ( PrintWriter os ) throws ServletException
	{
		try
		{
			os.println ( "<purgerecords>" );
			// One record per past purge, newest first.
			ResultSet rs = DbServer.getDbServer ( "adbs" ).executeQuery 
					(
							"AUTOTU", 
							"SELECT purgetime, num, duration FROM autotu.v_autotune2_5log_purge_rec " +
							"ORDER BY purgetime DESC"
					);
			while ( rs.next() )
			{
				os.format ( "<purgerecord><time>%s</time><count>%d</count><seconds>%d</seconds></purgerecord>%n", 
						rs.getString("purgetime"), 
						rs.getInt("num"), 
						rs.getInt("duration")
					);
			}
			os.println ( "</purgerecords>" );
		}
		catch ( java.sql.SQLException exc )
		{
		    throw new ServletException ( exc );
		}
	}
}
