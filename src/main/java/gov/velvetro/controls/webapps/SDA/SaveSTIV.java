/*
 * Saves edited cells of the IV supertable from a PUT body of text lines, one cell per line, in a
 * single database transaction. A "frozen" first line sends the writes to the usr_ table; any other
 * first line sends them to the new_ table. Each matching line replaces the row for its shot and
 * column. After a commit, integrals are recomputed if any column in recountSet was written, and
 * the exporter page is requested. Any database failure rolls back and answers 500.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.applications.acctables.SupertableIVBuilder;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveSTIV extends HttpServlet {

    public static void  pln(Object o) {
        System.out.println(o);
    }

    // shot=-1, column=6, newdata="0"
   static final Pattern p = Pattern.compile("^shot=(-?\\d+),\\s+column=(\\d+),\\s+newdata=\"([^\"]+)\"\\s*$");

    /**
     * Columns 18 to 22; writing to any of them sets needRecount, which triggers the integral
     * recompute after the commit.
     */
    static final Set recountSet = Collections.unmodifiableSet(
         new HashSet(Arrays.asList(
             new Integer[] {
                 new Integer(18),
                 new Integer(19),
                 new Integer(20),
                 new Integer(21),
                 new Integer(22)
             }
         ))
             );

    public void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

      System.out.println("doPut IV!");

      LineNumberReader lnr = new LineNumberReader(new InputStreamReader(req.getInputStream()));

      boolean frozen = false;

      PreparedStatement ps = null;
      PreparedStatement del = null;
      Connection conn = null;

      boolean needRecount = false;
      boolean failed = false;

      String line = null;
      try {
          conn = DbServer.Constants.ADBS.getConnection();
          // With auto-commit off, every delete and insert from the body commits together or is
          // rolled back together.
          conn.setAutoCommit(false);
          while (  (line=lnr.readLine()) != null ) {
              if ( (line=line.trim()).length() == 0 )
                continue;

              // ps is still null only on the first non-blank line, so "frozen" selects the usr_
              // table only there; a later "frozen" line is skipped by the check further down.
              if ( ps == null && line.equals("frozen") ) {

                  ps = conn.prepareStatement("INSERT INTO sdaowner.usr_sda_supertable_IV VALUES(?,?,?)");

                  del = conn.prepareStatement("DELETE FROM sdaowner.usr_sda_supertable_IV WHERE shot=? AND column=?");

              }
              else {
                  if ( ps == null ) {

                      // Any other first line selects the new_ table, and that same line is still
                      // parsed as data below.
                      ps = conn.prepareStatement("INSERT INTO sdaowner.new_sda_supertable_IV VALUES(?,?,?)");

                      del = conn.prepareStatement("DELETE FROM sdaowner.new_sda_supertable_IV WHERE shot=? AND column=?");

                  }

                  if ( ! line.equals("frozen") && line.length() > 0 ) {
                      Matcher m = p.matcher(line);
                      // Lines that do not match the pattern are ignored without error.
                      if ( m.matches() ) {
                          int shot = Integer.parseInt(m.group(1));
                          int column = Integer.parseInt(m.group(2));
                          String content = m.group(3); // note a string, we have strings not numbers in the data
                          // The delete followed by the insert replaces any existing value for this
                          // shot and column.
                          del.setInt(1, shot);
                          del.setInt(2, column);
                          del.executeUpdate();

                          ps.setInt(1, shot);
                          ps.setInt(2, column);
                          ps.setString(3, content);
                          ps.executeUpdate();
                          if ( recountSet.contains(new Integer(column)) ) {
                              needRecount = true;
                          }
                      }
                  }
              }
          }
          conn.commit();
      }
      catch (Exception exc) {
          exc.printStackTrace();
          failed = true;
          if ( conn != null ) {
              try {
                  conn.rollback();
              }
              catch (Exception ignore) {
              }
          }
      }
      finally {
          if ( ps != null ) {
              try {
                  ps.close();
              }
              catch (Exception ignore) {
              }
              ps = null;
          }
          if ( del != null ) {
              try {
                  del.close();
              }
              catch (Exception ignore) {
              }
              del = null;
          }
          if ( conn != null ) {
              try {
                  // Auto-commit is turned back on before the connection is closed.
                  conn.setAutoCommit(true);
                  conn.close();
              }
              catch (Exception ignore) {
              }
              conn = null;
          }
      }

      // After a failure nothing was committed, so the recount and the export request are skipped.
      if ( failed ) {
          resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
          return;
      }

      if (  needRecount ) {
          SupertableIVBuilder.staticRecomputeIntegrals();
      }

            // request the exporter page
            try {
                // The exporter page is requested only after a successful commit; if the request
                // fails it is only logged, and the reply is still 200.
                URL url = new URL("http://sda-viewers.example/SDAViewersServlets/st_aida_exporter_IV.jsp");
                url.getContent();
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }

      resp.setStatus(200);

      }
  }
