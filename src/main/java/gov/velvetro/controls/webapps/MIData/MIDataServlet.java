/*
 * Serves accelerator data over HTTP GET, choosing a handler by the ending of the request URI. The
 * four tune and chromaticity handlers each build a complete XML string from the "midata" database
 * on "adbs" and return it, and doGet writes that string out. The two down-time handlers share
 * getDownTimes, which queries the default "adbs" connection and writes XML straight to the
 * response writer. Every handler opens its own connection and closes it in a finally block, so no
 * database state carries over between requests. Any exception a handler throws is caught in doGet.
 */
package gov.velvetro.controls.webapps.MIData;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MIDataServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	public MIDataServlet()
	{
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try {
			// Matching is by suffix only, so any path prefix works, for example
			// "/app/x/mi/get/tunes". A URI that matches none of the six endings writes no body and
			// sets no status here.
			if (request.getRequestURI().endsWith("/mi/get/tunes")) {
				response.setContentType("application/xml");
				response.getWriter().write(getMITunes(request));
			}
			else if (request.getRequestURI().endsWith("/rr/get/tunes")) {
				response.setContentType("application/xml");
				response.getWriter().write(getRRTunes(request));
			}
			else if (request.getRequestURI().endsWith("/mi/get/chroms")) {
				response.setContentType("application/xml");
				response.getWriter().write(getMIChroms(request));
			}
			else if (request.getRequestURI().endsWith("/rr/get/chroms")) {
				response.setContentType("application/xml");
				response.getWriter().write(getRRChroms(request));
			}
			else if (request.getRequestURI().endsWith("/mi/get/downTimes"))
				getMainInjectorDownTimes(request, response);
			else if (request.getRequestURI().endsWith("/rr/get/downTimes"))
				getRecyclerDownTimes(request, response);
		}
		catch (Exception e) {
			// The stack trace becomes the response body. For the four string endpoints the content
			// type has already been set to application/xml by the time the handler throws.
			e.printStackTrace(response.getWriter());
		}
	}

	/**
	 * startDate and endDate must be in Timestamp.valueOf form, "yyyy-[m]m-[d]d hh:mm:ss[.f...]". A
	 * missing or malformed value throws IllegalArgumentException before any connection is opened,
	 * so nothing is left to close.
	 */
	private void getDownTimes(String machine, HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException
	{
		String dataType = request.getParameter("dataType");
		Timestamp startDate = Timestamp.valueOf(request.getParameter("startDate"));
		Timestamp endDate = Timestamp.valueOf(request.getParameter("endDate"));

		// Unlike the tune and chromaticity handlers, this calls getConnection with no database
		// name.
		Connection con = DbServer.getDbServer("adbs").getConnection();
		try {
			// The scroll-insensitive type is needed so the rows can be counted with last() and
			// then rewound. An entry is returned only if it lies wholly inside the window, so an
			// entry that starts before startDate or ends after endDate is dropped.
			PreparedStatement ps = con.prepareStatement(
				"SELECT dwuser.acc_dwtime_entries.entry_id, machine_name, system_name, type_name, text, start_date, end_date " +
				"FROM dwuser.acc_dwtime_entries " +
				"INNER JOIN dwuser.acc_dwtime_entries_times_types " +
				"ON dwuser.acc_dwtime_entries_times_types.entry_id = dwuser.acc_dwtime_entries.entry_id " +
				"INNER JOIN dwuser.acc_dwtime_entries_machines    " +
				"ON dwuser.acc_dwtime_entries_machines.entry_id = dwuser.acc_dwtime_entries.entry_id " +
				"INNER JOIN dwuser.acc_dwtime_entries_systems     " +
				"ON dwuser.acc_dwtime_entries_systems.entry_id = dwuser.acc_dwtime_entries.entry_id " +
				"INNER JOIN dwuser.acc_dwtime_machines   " +
				"ON dwuser.acc_dwtime_machines.machine_id = dwuser.acc_dwtime_entries_machines.machine_id " +
				"INNER JOIN dwuser.acc_dwtime_systems    " +
				"ON dwuser.acc_dwtime_systems.system_id = dwuser.acc_dwtime_entries_systems.system_id " +
				"INNER JOIN dwuser.acc_dwtime_types      " +
				"ON dwuser.acc_dwtime_types.type_id = dwuser.acc_dwtime_entries_times_types.type_id " +
				"WHERE machine_name = ? AND start_date >= ? AND end_date <= ?",
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// Any label other than "Main Injector", compared without case, maps to RECYCLER. The
			// two callers pass only "Main Injector" and "Recycler".
			ps.setString(1, "Main Injector".equalsIgnoreCase(machine) ? "MAINJECT" : "RECYCLER");
			ps.setTimestamp(2, startDate);
			ps.setTimestamp(3, endDate);

			ResultSet rs = ps.executeQuery();

			// A missing dataType defaults to XML. "JSON" sets status 200 and writes no body, and
			// any other value writes nothing at all.
			if (dataType == null || "XML".equalsIgnoreCase(dataType)) {
				// The row count comes from the cursor position at the last row. On an empty result
				// last() returns false and getRow() gives 0, so entryCount is 0 and the loop below
				// does not run.
				rs.last();
				int entryCount = rs.getRow();
				rs.beforeFirst();

				response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				// The machine attribute echoes the caller's label, for example "Main Injector",
				// not the database code. The dates use Timestamp.toString format.
				response.getWriter().write(String.format("<downTimes machine=\"%1$s\" startDate=\"%2$s\" endDate=\"%3$s\" entryCount=\"%4$d\">", machine, startDate, endDate, entryCount));

				while(rs.next()) {
					response.getWriter().write("<downTime>");
					response.getWriter().write(String.format("<entryId>%1$d</entryId>", rs.getInt("entry_id")));
					// A NULL in any of the four trimmed columns makes trim() throw a
					// NullPointerException, which ends in doGet's catch after part of the XML has
					// already been written.
					response.getWriter().write(String.format("<machineName>%1$s</machineName>", rs.getString("machine_name").trim()));
					response.getWriter().write(String.format("<systemName>%1$s</systemName>", rs.getString("system_name").trim()));
					response.getWriter().write(String.format("<typeName>%1$s</typeName>", rs.getString("type_name").trim()));
					response.getWriter().write(String.format("<text>%1$s</text>", rs.getString("text").trim()));
					response.getWriter().write(String.format("<startDate>%1$s</startDate>", rs.getTimestamp("start_date")));
					response.getWriter().write(String.format("<endDate>%1$s</endDate>", rs.getTimestamp("end_date")));
					response.getWriter().write("</downTime>");
				}

				response.getWriter().write("</downTimes>");
				response.setStatus(HttpServletResponse.SC_OK);
			}
			else if ("JSON".equalsIgnoreCase(dataType)) {
				response.setStatus(HttpServletResponse.SC_OK);
			}
		}
		finally {
			con.close();
		}
	}

	private void getMainInjectorDownTimes(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException
	{
		getDownTimes("Main Injector", request, response);
	}

	private void getRecyclerDownTimes(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException
	{
		getDownTimes("Recycler", request, response);
	}

	private String getMITunes(HttpServletRequest request) throws SQLException
	{
		final String dbName = "midata";
		final String dbHost = "adbs";
		final Integer table_id = 2;

		Integer cycle_id = null;
		Integer ramp_id = null;
		Integer file_id = null;

		// cycleId is parsed as hexadecimal, so "1d" becomes 29, while rampId is parsed as decimal.
		// If either parameter is missing, parseInt receives null and throws NumberFormatException.
		cycle_id = Integer.parseInt(request.getParameter("cycleId"), 16);
		ramp_id = Integer.parseInt(request.getParameter("rampId"));

		StringBuilder builder = new StringBuilder();

		Connection con = DbServer.getDbServer(dbHost).getConnection(dbName);
		try {
			// This finds the fid from the latest date_sent for this table, cycle and ramp. If
			// several rows share that latest date, only the first row returned is used.
			PreparedStatement ps = con.prepareStatement(
				"SELECT fid, num_slots FROM miuser.i2_tables_1 WHERE tid=? AND tclk=? AND rid=? AND date_sent=(SELECT MAX(date_sent) FROM miuser.i2_tables_1 WHERE tid=? AND tclk=? AND rid=?)");

			ps.setInt(1, table_id);
			ps.setInt(2, cycle_id);
			ps.setInt(3, ramp_id);
			ps.setInt(4, table_id);
			ps.setInt(5, cycle_id);
			ps.setInt(6, ramp_id);

			ResultSet rs = ps.executeQuery();

			// When no header row matches, builder stays empty and an empty string is returned, so
			// doGet writes an empty application/xml body.
			if (rs.next()) {
				file_id = rs.getInt("fid");
				Integer num_slots = rs.getInt("num_slots");

				ps = con.prepareStatement("SELECT * FROM miuser.i2_tables_1 WHERE tid=? AND tclk=? AND rid=? AND fid=?");

				ps.setInt(1, table_id);
				ps.setInt(2, cycle_id);
				ps.setInt(3, ramp_id);
				ps.setInt(4, file_id);

				rs = ps.executeQuery();

				builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				// The date attribute is the server's current time, not date_sent. cycleId is
				// echoed back as lowercase hexadecimal without leading zeros, so the input "001D"
				// comes back as "1d".
				builder.append("<tunes machine=\"MI\" date=\"" + new Timestamp(new Date().getTime()).toString() + "\" cycleId=\"" + Integer.toHexString(cycle_id) + "\" rampId=\"" + ramp_id + "\" fileId=\"" + file_id + "\">");

				// Only the first row of the second query is read.
				if (rs.next()) {
					// Each slot takes four consecutive columns, so slot i reads F(4i+1) to
					// F(4i+4). With num_slots=2, the first slot reads F1–F4 and the second reads
					// F5–F8.
					int idx = 1;
					for (int i = 0; i < num_slots; i++) {
						double time = rs.getDouble("F" + idx++);
						double energy = rs.getDouble("F" + idx++);
						double hTune = rs.getDouble("F" + idx++);
						double vTune = rs.getDouble("F" + idx++);

						builder.append("<tune>");
						builder.append("<time>" + time + "</time>");
						builder.append("<energy>" + energy + "</energy>");
						builder.append("<hTune>" + hTune + "</hTune>");
						builder.append("<vTune>" + vTune + "</vTune>");
						builder.append("</tune>");
					}
				}

				builder.append("</tunes>");
			}

			return builder.toString();
		}
		finally {
			con.close();
		}
	}

	/**
	 * Works the same way as getMITunes, but reads table 3 and names the last two values per slot
	 * hChrom and vChrom.
	 */
	private String getMIChroms(HttpServletRequest request) throws SQLException
	{
		final String dbName = "midata";
		final String dbHost = "adbs";
		final Integer table_id = 3;

		Integer cycle_id = null;
		Integer ramp_id = null;
		Integer file_id = null;

		cycle_id = Integer.parseInt(request.getParameter("cycleId"), 16);
		// The ramp is fixed at 0, and no rampId parameter is read.
		ramp_id = 0;

		StringBuilder builder = new StringBuilder();

		Connection con = DbServer.getDbServer(dbHost).getConnection(dbName);
		try {
			PreparedStatement ps = con.prepareStatement(
				"SELECT fid, num_slots FROM miuser.i2_tables_1 WHERE tid=? AND tclk=? AND rid=? AND date_sent=(SELECT MAX(date_sent) FROM miuser.i2_tables_1 WHERE tid=? AND tclk=? AND rid=?)");

			ps.setInt(1, table_id);
			ps.setInt(2, cycle_id);
			ps.setInt(3, ramp_id);
			ps.setInt(4, table_id);
			ps.setInt(5, cycle_id);
			ps.setInt(6, ramp_id);

			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				file_id = rs.getInt("fid");
				Integer num_slots = rs.getInt("num_slots");

				ps = con.prepareStatement("SELECT * FROM miuser.i2_tables_1 WHERE tid=? AND tclk=? AND rid=? AND fid=?");

				ps.setInt(1, table_id);
				ps.setInt(2, cycle_id);
				ps.setInt(3, ramp_id);
				ps.setInt(4, file_id);

				rs = ps.executeQuery();

				builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				builder.append("<chroms machine=\"MI\" date=\"" + new Timestamp(new Date().getTime()).toString() + "\" cycleId=\"" + Integer.toHexString(cycle_id) + "\" rampId=\"" + ramp_id + "\" fileId=\"" + file_id + "\">");

				if (rs.next()) {
					int idx = 1;
					for (int i = 0; i < num_slots; i++) {
						double time = rs.getDouble("F" + idx++);
						double energy = rs.getDouble("F" + idx++);
						double hChrom = rs.getDouble("F" + idx++);
						double vChrom = rs.getDouble("F" + idx++);

						builder.append("<chrom>");
						builder.append("<time>" + time + "</time>");
						builder.append("<energy>" + energy + "</energy>");
						builder.append("<hChrom>" + hChrom + "</hChrom>");
						builder.append("<vChrom>" + vChrom + "</vChrom>");
						builder.append("</chrom>");
					}
				}

				builder.append("</chroms>");
			}

			return builder.toString();
		}
		finally {
			con.close();
		}
	}

	private String getRRTunes(HttpServletRequest request) throws SQLException
	{
		final String dbName = "midata";
		final String dbHost = "adbs";
		final Integer tableId = 1;

		Integer cycleId = null;
		Integer fileId = null;
		Integer slotId = null;

		cycleId = Integer.parseInt(request.getParameter("cycleId"), 16);
		Double bareQH = Double.valueOf(0.0);
		Double bareQV = Double.valueOf(0.0);

		StringBuilder builder = new StringBuilder();

		Connection con = DbServer.getDbServer(dbHost).getConnection(dbName);
		try {
			// The bare tunes come from the first row of this table. If the table is empty, no
			// further query runs and an empty string is returned.
			PreparedStatement ps = con.prepareStatement("SELECT bare_q_h, bare_q_v FROM miuser.pa4208_tune_pars");

			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				bareQH = rs.getDouble("bare_q_h");
				bareQV = rs.getDouble("bare_q_v");

				ps = con.prepareStatement("SELECT fid FROM miuser.pa4208_q_hdr WHERE tid=? AND cyc=? AND date_sent=(SELECT MAX(date_sent) FROM miuser.pa4208_q_hdr WHERE tid=? AND cyc=?)");

				ps.setInt(1, tableId);
				ps.setInt(2, cycleId);
				ps.setInt(3, tableId);
				ps.setInt(4, cycleId);

				rs = ps.executeQuery();

				if (rs.next()) {
					fileId = rs.getInt("fid");
					// The slot key packs three values into one int. For example, tableId 1,
					// cycleId 0x1d (29) and fileId 3 give 1000000 + 2900 + 3 = 1002903. The parts
					// stay distinct only while fileId is below 100 and cycleId is below 10000.
					slotId = tableId * 1000000 + cycleId * 100 + fileId;

					ps = con.prepareStatement("SELECT * FROM miuser.pa4208_q_slot WHERE id=?");

					ps.setInt(1, slotId);

					rs = ps.executeQuery();

					builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					builder.append("<tunes machine=\"RR\" date=\"" + new Timestamp(new Date().getTime()).toString() + "\" cycleId=\"" + Integer.toHexString(cycleId) + "\" fileId=\"" + fileId + "\">");

					// Each slot row is one point, and the rows come in database order because the
					// query has no ORDER BY.
					while (rs.next()) {
						Double dTime = rs.getDouble("x");
						Double dHTune = rs.getDouble("y1");
						Double dVTune = rs.getDouble("y2");
						// The absolute tune is the bare tune plus the stored delta, for example
						// 0.42 + 0.01 = 0.43. Both the absolute tune and the delta are emitted.
						Double hTune = bareQH + dHTune;
						Double vTune = bareQV + dVTune;

						builder.append("<tune>");
						builder.append("<dTime>" + dTime + "</dTime>");
						builder.append("<hTune>" + hTune + "</hTune>");
						builder.append("<dHTune>" + dHTune + "</dHTune>");
						builder.append("<vTune>" + vTune + "</vTune>");
						builder.append("<dVTune>" + dVTune + "</dVTune>");
						builder.append("</tune>");
					}

					builder.append("</tunes>");
				}
			}

			return builder.toString();
		}
		finally {
			con.close();
		}
	}

	/**
	 * Follows the same header-then-slot lookup as getRRTunes, with table 11 and no bare-tune
	 * query. y1 and y2 are emitted as they are.
	 */
	private String getRRChroms(HttpServletRequest request) throws SQLException
	{
		final String dbName = "midata";
		final String dbHost = "adbs";
		final Integer tableId = 11;

		Integer cycleId = null;
		Integer fileId = null;
		Integer slotId = null;

		cycleId = Integer.parseInt(request.getParameter("cycleId"), 16);

		StringBuilder builder = new StringBuilder();

		Connection con = DbServer.getDbServer(dbHost).getConnection(dbName);
		try {
			PreparedStatement ps = con.prepareStatement("SELECT fid FROM miuser.pa4208_q_hdr WHERE tid=? AND cyc=? AND date_sent=(SELECT MAX(date_sent) FROM miuser.pa4208_q_hdr WHERE tid=? AND cyc=?)");

			ps.setInt(1, tableId);
			ps.setInt(2, cycleId);
			ps.setInt(3, tableId);
			ps.setInt(4, cycleId);

			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				fileId = rs.getInt("fid");
				// For example, tableId 11, cycleId 29 and fileId 3 give 11000000 + 2900 + 3 =
				// 11002903.
				slotId = tableId * 1000000 + cycleId * 100 + fileId;

				ps = con.prepareStatement("SELECT * FROM miuser.pa4208_q_slot WHERE id=?");

				ps.setInt(1, slotId);

				rs = ps.executeQuery();

				builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				builder.append("<chroms machine=\"RR\" date=\"" + new Timestamp(new Date().getTime()).toString() + "\" cycleId=\"" + Integer.toHexString(cycleId) + "\" fileId=\"" + fileId + "\">");

				while (rs.next()) {
					Double dTime = rs.getDouble("x");
					Double hChrom = rs.getDouble("y1");
					Double vChrom = rs.getDouble("y2");

					builder.append("<chrom>");
					builder.append("<dTime>" + dTime + "</dTime>");
					builder.append("<hChrom>" + hChrom + "</hChrom>");
					builder.append("<vChrom>" + vChrom + "</vChrom>");
					builder.append("</chrom>");
				}

				builder.append("</chroms>");
			}

			return builder.toString();
		}
		finally {
			con.close();
		}
	}
}
