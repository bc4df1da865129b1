/*
 * Answers a GET with an XML list of saved files for one owner, filtered by query parameters on
 * index, alias and time. doGet binds the owner as a statement parameter and formats the other
 * limits into the SQL. It collects rows newest index first, flags repeated aliases as old, and
 * writes the shots document, gzip-compressed when asked. xmlEscape prepares title and comment text
 * for attributes.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shot List servlet
 */
public class SDAShotList extends HttpServlet implements DbServer.Constants {

  /**
   * Only its pattern is used; each request copies it into its own formatter because
   * SimpleDateFormat is not thread-safe. The quote characters in the pattern make each date a
   * quoted SQL literal and a double-quoted XML attribute value.
   */
  protected static SimpleDateFormat sdf = new SimpleDateFormat("\"MM/dd/yyyy HH:mm:ss\"");

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException,
      ServletException {
    SimpleDateFormat sdf = new SimpleDateFormat(SDAShotList.sdf.toPattern());
    // Absent parameters leave bounds open: extreme int values, t1 at the epoch and t2 at the
    // current time. A malformed number throws NumberFormatException out of the method.
    int last = Integer.MAX_VALUE;
    int famin = Integer.MIN_VALUE;
    int fimin = Integer.MIN_VALUE;
    int famax = Integer.MAX_VALUE;
    int fimax = Integer.MAX_VALUE;
    long t1 = 0;
    long t2 = System.currentTimeMillis();
    boolean test = "true".equalsIgnoreCase(req.getParameter("test"));
    boolean zip = "true".equalsIgnoreCase(req.getParameter("zip"));
    boolean showNotCompleted = "true".equalsIgnoreCase(req.getParameter("show_not_completed"));

    if (req.getParameter("last") != null) {
      last = Integer.parseInt(req.getParameter("last"));
    }
    if (req.getParameter("famin") != null) {
      famin = Integer.parseInt(req.getParameter("famin"));
    }
    if (req.getParameter("famax") != null) {
      famax = Integer.parseInt(req.getParameter("famax"));
    }
    if (req.getParameter("fimin") != null) {
      fimin = Integer.parseInt(req.getParameter("fimin"));
    }
    if (req.getParameter("fimax") != null) {
      fimax = Integer.parseInt(req.getParameter("fimax"));
    }
    if (req.getParameter("t1") != null) {
      t1 = Long.parseLong(req.getParameter("t1"));
    }
    if (req.getParameter("t2") != null && req.getParameter("t2").length() > 0) {
      t2 = Long.parseLong(req.getParameter("t2"));
    }

    String owner = "ColliderShot";
    if (req.getParameter("owner") != null) {
      owner = req.getParameter("owner");
    }

    StringBuffer sb = new StringBuffer(
        "SELECT DISTINCT file_index, file_alias, start_time, stop_time, title, comment3 FROM finstrom.save_header WHERE owner like ? AND start_time>=");
    sb.append(sdf.format(new Date(t1)));
    // Unless show_not_completed is true, stop_time must be at or before t2, and by SQL null rules
    // this also excludes rows whose stop_time is null.
    if (!showNotCompleted) {
      sb.append(" AND stop_time<=").append(sdf.format(new Date(t2)));
    }
    sb.append(" AND file_index>=").append(fimin).append(" AND file_index<=").append(fimax);
    sb.append(" AND file_alias>=").append(famin).append(" AND file_alias<=").append(famax);
    // Without test=true, aliases of 10 or less are left out.
    if (!test) {
      sb.append(" AND file_alias>10");
    }
    sb.append(" ORDER BY file_index DESC");

    ArrayList shots = new ArrayList();
    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = BDBS.getConnection();
      stmt = conn.prepareStatement(sb.toString());
      stmt.setString(1, owner);
      rs = stmt.executeQuery();
      // The size check admits one row past last: with last=5, up to six shots are kept.
      while (rs.next() && shots.size() <= last) {
        // The stop time may be null. The seventh slot holds the old flag, which stays false until
        // the alias pass below.
        shots.add(new Object[]{
            new Integer(rs.getInt(1)),
            new Integer(rs.getInt(2)),
            new Date(rs.getTimestamp(3).getTime()),
            (rs.getTimestamp(4) != null) ? new Date(rs.getTimestamp(4).getTime()) : null,
            rs.getString(5), rs.getString(6), new Boolean(false)});
      }
    } catch (SQLException sqlexc) {
      // A query failure is printed, and an empty or partial shot list is still written.
      sqlexc.printStackTrace();
    } finally {
      if (rs != null)
        try {
          rs.close();
        } catch (Exception ignore) {
        }
      rs = null;

      if (stmt != null)
        try {
          stmt.close();
        } catch (Exception ignore) {
        }
      stmt = null;

      if (conn != null)
        try {
          conn.close();
        } catch (Exception ignore) {
        }
      conn = null;
    }
    // Rows arrive in descending file index, so the first row with an alias is the newest and every
    // later row with it is flagged old. Example: alias 42 at indices 900 and 850 flags 850.
    HashSet hs = new HashSet();
    for (int i = 0; i < shots.size(); i++) {
      Object[] arr = (Object[]) shots.get(i);
      if (hs.contains(arr[1])) {
        arr[6] = new Boolean(true);
      }
      hs.add(arr[1]);
    }

    hs.clear();
    OutputStream os = resp.getOutputStream();
    if (zip) {
      os = new GZIPOutputStream(os);
    }
    PrintWriter pw = new PrintWriter(os);
    pw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

    pw.write("<shots>\n");
    for (int i = 0; i < shots.size(); i++) {
      Object[] arr = (Object[]) shots.get(i);
      sb = new StringBuffer("    <shot file_index='");
      sb.append(arr[0]).append("' file_alias='").append(arr[1]);
      // start and stop get no added quotes because the formatter already wraps them in double
      // quotes. stop is omitted when the row has none.
      sb.append("' start=").append(sdf.format((Date) arr[2]));
      if (arr[3] != null) {
        sb.append(" stop=").append(sdf.format((Date) arr[3]));
      }
      // A null title or comment makes xmlEscape return null, which StringBuffer appends as the
      // text null.
      sb.append(" title='").append(xmlEscape(arr[4])).append("' type='").append(xmlEscape(arr[5])).append("' old='").append(arr[6]).append("'/>\n");
      pw.write(sb.toString());
    }
    pw.write("</shots>\n");
    pw.close();
  }

  /**
   * Replaces the five XML-special characters with entities so the text fits inside a single-quoted
   * attribute.
   */
  private static String xmlEscape(Object o) {
    if (o == null) {
      return null;
    }
    String s = o.toString();
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '\'': out.append("&apos;"); break;
        case '"': out.append("&quot;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

}
