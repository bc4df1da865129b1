/*
 * Renders one autotune log, chosen by beam name and UTC creation time, as an XML document.
 * writeContent writes a header element, then a logfile element whose children come from five
 * database queries run in a fixed order. Each section method runs its own query on the adbs server
 * against AUTOTU, filters by the same beam and crtime values, and writes rows straight to the
 * shared PrintWriter. Numbers pass through the two parseDouble overloads, which wrap each one in
 * an element holding a plain decimal value attribute and a formatDouble body. The matrix section
 * first gathers sparse rows into a Matrix and then prints them as a dense grid.
 */
package gov.velvetro.controls.webapps.autotunedb;

import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.servlet.ServletException;

public class LogFileServlet extends AutotuneDbServlet
  {
    static final long serialVersionUID = 3001467716208285824L;

    public String getServletInfo()
      {
        return "$Id: LogFileServlet.java,v 1.13 2022/02/01 20:47:52 jdoe Exp $";
      }

    /**
     * Reads beam and crtime from the request and passes them unchanged to every section; either is
     * null if absent. Sections are written in the order trims, auxs, bpms, matrix after the file
     * header, and anything printed before a failure stays in the output. ParseException and
     * SQLException are both rethrown wrapped in ServletException.
     */
    protected void writeContent(PrintWriter out, Parameters pm) throws ServletException
      {
        try
          {
            String selectedBeam = pm.get("beam");
            String crtime = pm.get("crtime");

            out.println("<header/>");
            out.println("<logfile>");
            {
                writeFileHeader(out, selectedBeam, crtime);
                writeTrims(out, selectedBeam, crtime);
                writeAuxs(out, selectedBeam, crtime);
                writeBpms(out, selectedBeam, crtime);
                writeMatrix(out, selectedBeam, crtime);
            }
            out.println("</logfile>");
          }
        catch (ParseException e)
          {
            throw new ServletException(e);
          }
        catch (SQLException e)
          {
            throw new ServletException(e);
          }
      }

    /**
     * Writes one fileheader element per matching row, so a lookup that matches nothing writes no
     * header at all. The deleted and active flags come from outer-joined tables: coalesce turns a
     * missing match into 0, which casts to false, and all three booleans are printed as 1 or 0.
     * crtime prints as yyyy-MM-dd HH:mm:ss, while localtime comes from utcToDate on the crtime_utc
     * string and adds milliseconds and a zone offset such as -0600.
     */
    private void writeFileHeader(PrintWriter out, String selectedBeam, String crtime) throws SQLException, ParseException
      {
              ResultSet results = DbServer.getDbServer("adbs").executeQuery("AUTOTU", String.format("SELECT a.file_id, a.filename, a.crtime, b.user_name, a.dataevent, coalesce(e.file_id, 0)::boolean AS deleted, c.averager_name, a.cut, coalesce(f.active_file, 0)::boolean AS active, a.autogen, a.parent_file_id, coalesce(g.caution, '') AS caution, h.crtime_utc, h.state_id FROM autotu.v_autotune2_5log_header2 h JOIN postgres.autotune2_caution g RIGHT JOIN postgres.autotune2_beam f RIGHT JOIN postgres.autotune2_deleted e RIGHT JOIN postgres.autotune2_beam d JOIN postgres.autotune2_averager c JOIN postgres.autotune2_user b JOIN postgres.autotune2_file a ON a.user_id = b.user_id ON a.averager_id = c.averager_id ON a.beam_id = d.beam_id ON a.file_id = e.file_id AND a.beam_id = e.beam_id ON a.file_id = f.active_file AND a.beam_id = f.beam_id ON a.file_id = g.file_id AND a.beam_id = g.beam_id ON a.beam_id = h.beam_id AND a.file_id = h.file_id WHERE d.beam_name = %s AND h.crtime_utc = %s", DbServer.PQLQuote(selectedBeam), DbServer.PQLQuote(crtime)));
              while (results.next())
                {
                        out.format("<fileheader><id>%d</id><name>%s</name><crtime>%tF %<tT</crtime><creator>%s</creator><event>%s</event><deleted>%d</deleted><averager><name>%s</name><cut>%f</cut></averager><active>%d</active><autogen>%d</autogen><parent>%d</parent><caution>%s</caution><localtime>%tF %<tT.%<tL%<tz</localtime><state>%d</state></fileheader>%n",
                                results.getInt("file_id"),
                                escapeXml(results.getString("filename")),
                                results.getTimestamp("crtime"),
                                escapeXml(results.getString("user_name")),
                                escapeXml(results.getString("dataevent")),
                                (results.getBoolean("deleted") ? 1:0),
                                escapeXml(results.getString("averager_name")),
                                results.getDouble("cut"),
                                (results.getBoolean("active") ? 1:0),
                                (results.getBoolean("autogen") ? 1:0),
                                results.getInt("parent_file_id"),
                                escapeXml(results.getString("caution")),
                                utcToDate(results.getString("crtime_utc")),
                                results.getInt("state_id")
                            );
                }
      }

    /**
     * Writes a trims element, even when it is empty, with one trim per row in trim_id order. Each
     * trim's configuration row is inner-joined to two logged values matched on beam and
     * crtime_utc, so a trim missing either value is left out. The limit column goes through the
     * Double overload, while reading and setting arrive as strings and fall back to raw text when
     * they are not numeric.
     */
    private void writeTrims(PrintWriter out, String selectedBeam, String crtime) throws SQLException
      {
              // trim readings are logged as device 300 + trim id, settings as 400 + trim id
              ResultSet results = DbServer.getDbServer("adbs").executeQuery("AUTOTU", String.format("SELECT a.trim_name, a.property, a.length, a.offset, a.limit, a.orientation, d.value AS reading, e.value AS setting FROM autotu.v_autotune2_5log_data2 AS e INNER JOIN autotu.v_autotune2_5log_data2 AS d INNER JOIN autotu.v_autotune2_5log_header2 AS c INNER JOIN postgres.autotune2_beam AS b INNER JOIN postgres.autotune2_trim AS a ON a.beam_id = b.beam_id ON a.beam_id = c.beam_id AND a.file_id = c.file_id ON c.beam_id = d.beam_id AND c.crtime_utc = d.crtime_utc AND d.device_id = 300 + a.trim_id ON c.beam_id = e.beam_id AND c.crtime_utc = e.crtime_utc AND e.device_id = 400 + a.trim_id WHERE c.crtime_utc = %s AND b.beam_name = %s ORDER BY a.trim_id", DbServer.PQLQuote(crtime), DbServer.PQLQuote(selectedBeam)));
              out.println("<trims>");
              while (results.next())
                {
                    out.format("<trim><name>%s</name><property>%d</property><length>%d</length><offset>%d</offset>%s<orientation>%s</orientation>%s%s</trim>%n",
                            results.getString("trim_name"),
                            results.getInt("property"),
                            results.getInt("length"),
                            results.getInt("offset"),
                            parseDouble("limit", results.getDouble("limit")),
                            results.getString("orientation"),
                            parseDouble("reading", results.getString("reading")),
                            parseDouble("setting", results.getString("setting"))
                        );
                }
              out.println("</trims>");
      }


    /**
     * Unlike trims and bpms, the auxs wrapper is printed only when the first next() finds a row,
     * so an empty result writes no auxs element at all. The do-while then writes that first row
     * before advancing the cursor.
     */
    private void writeAuxs(PrintWriter out, String selectedBeam, String crtime) throws SQLException
      {
              ResultSet results = DbServer.getDbServer("adbs").executeQuery("AUTOTU", String.format("SELECT a.aux_name, a.property, a.length, a.offset, a.lowerlimit, a.upperlimit, d.value AS reading FROM autotu.v_autotune2_5log_data2 AS d INNER JOIN autotu.v_autotune2_5log_header2 AS c INNER JOIN postgres.autotune2_beam AS b INNER JOIN postgres.autotune2_aux AS a ON a.beam_id = b.beam_id ON a.beam_id = c.beam_id AND a.file_id = c.file_id ON c.beam_id = d.beam_id AND c.crtime_utc = d.crtime_utc AND d.device_id = 500 + a.aux_id WHERE c.crtime_utc = %s AND b.beam_name = %s ORDER BY a.aux_id", DbServer.PQLQuote(crtime), DbServer.PQLQuote(selectedBeam)));
              if (results.next())
                {
                    out.println("<auxs>");
                    do
                      {
                          out.format("<aux><name>%s</name><property>%d</property><length>%d</length><offset>%d</offset>%s%s%s</aux>%n",
                                results.getString("aux_name"),
                                results.getInt("property"),
                                results.getInt("length"),
                                results.getInt("offset"),
                                parseDouble("lowerlimit", results.getDouble("lowerlimit")),
                                parseDouble("upperlimit", results.getDouble("upperlimit")),
                                parseDouble("reading", results.getString("reading"))
                            );
                      } while (results.next());
                    out.println("</auxs>");
                }
      }


    /**
     * Each bpm row is inner-joined to its intensity configuration by file, beam and bpm id, and to
     * two logged values: reading at device_id 100 + bpm_id and ireading at 200 + bpm_id. A bpm
     * lacking any of these is dropped. Configuration numbers use the Double overload and logged
     * values use the String overload.
     */
    private void writeBpms(PrintWriter out, String selectedBeam, String crtime) throws SQLException
      {
                out.println("<bpms>");
              ResultSet results = DbServer.getDbServer("adbs").executeQuery("AUTOTU", String.format("SELECT b.bpm_name, b.property, b.length, b.offset, b.nominal, b.tolerance, b.limit, b.converge, b.orientation, a.bpm_iname, a.iproperty, a.ilength, a.ioffset, a.ilimit, e.value AS reading, f.value AS ireading FROM autotu.v_autotune2_5log_data2 AS f INNER JOIN autotu.v_autotune2_5log_data2 AS e INNER JOIN autotu.v_autotune2_5log_header2 AS d INNER JOIN postgres.autotune2_beam AS c INNER JOIN postgres.autotune2_bpm AS b INNER JOIN postgres.autotune2_intensity AS a ON b.file_id = a.file_id AND b.beam_id = a.beam_id AND b.bpm_id = a.bpm_id ON b.beam_id = c.beam_id ON b.beam_id = d.beam_id AND b.file_id = d.file_id ON d.beam_id = e.beam_id AND d.crtime_utc = e.crtime_utc AND e.device_id = 100 + b.bpm_id ON d.beam_id = f.beam_id AND d.crtime_utc = f.crtime_utc AND f.device_id = 200 + a.bpm_id WHERE d.crtime_utc = %s AND c.beam_name = %s ORDER BY b.bpm_id", DbServer.PQLQuote(crtime), DbServer.PQLQuote(selectedBeam)));
              while (results.next())
                {
                    out.format("<bpm><name>%s</name><property>%d</property><length>%d</length><offset>%d</offset>%s%s%s%s<orientation>%s</orientation><iname>%s</iname><iproperty>%d</iproperty><ilength>%d</ilength><ioffset>%d</ioffset>%s%s%s</bpm>%n",
                            results.getString("bpm_name"),
                            results.getInt("property"),
                            results.getInt("length"),
                            results.getInt("offset"),
                            parseDouble("nominal", results.getDouble("nominal")),
                            parseDouble("tolerance", results.getDouble("tolerance")),
                            parseDouble("limit", results.getDouble("limit")),
                            parseDouble("converge", results.getDouble("converge")),
                            results.getString("orientation"),
                            results.getString("bpm_iname"),
                            results.getInt("iproperty"),
                            results.getInt("ilength"),
                            results.getInt("ioffset"),
                            parseDouble("ilimit", results.getDouble("ilimit")),
                            parseDouble("reading", results.getString("reading")),
                            parseDouble("ireading", results.getString("ireading"))
                        );
                }
              out.println("</bpms>");
      }


    /**
     * Cells are keyed by bpm_id as the row and trim_id as the column. The query has no ORDER BY,
     * which matters only if an index pair repeats; the later row then wins in toArray. With no
     * rows, an empty matrix element is written. Example: entries (bpm 1, trim 0, 0.5) and (bpm 0,
     * trim 2, 1.5) give a 3 by 3 grid with those two cells set and the other seven printed as
     * formatDouble(0).
     */
    private void writeMatrix(PrintWriter out, String selectedBeam, String crtime) throws SQLException
      {
              ResultSet results = DbServer.getDbServer("adbs").executeQuery("AUTOTU", String.format("SELECT c.bpm_id, c.trim_id, c.mm_amp FROM postgres.autotune2_matrix AS c INNER JOIN postgres.autotune2_beam AS b INNER JOIN autotu.v_autotune2_5log_header2 AS a ON a.beam_id = b.beam_id ON c.beam_id = a.beam_id AND c.file_id = a.file_id WHERE a.crtime_utc = %s AND b.beam_name = %s ", DbServer.PQLQuote(crtime), DbServer.PQLQuote(selectedBeam)));
              Matrix matrix = new Matrix();
              while (results.next())
                    matrix.add(results.getInt("bpm_id"), results.getInt("trim_id"), results.getDouble("mm_amp"));
                out.println("<matrix>");
                for (double[] row : matrix.toArray())
                  {
                    out.print("<row>");
                    for (double val : row)
                        out.format("<col>%s</col>", formatDouble(val));
                    out.println("</row>");
                  }
                out.println("</matrix>");
      }


    /**
     * Prints the full decimal expansion with no exponent or grouping, using the default locale's
     * symbols. The 0.# pattern drops a zero fraction, and the 340-digit cap keeps even the
     * smallest doubles from rounding to 0. Example: 2.0 gives 2, 1.25 gives 1.25, and 1e-7 gives
     * 0.0000001.
     */
    private static String formatSimpleDouble(double val)
            {
              NumberFormat fmt = new DecimalFormat("0.#");        
                fmt.setMaximumFractionDigits(340);
                return fmt.format(val);
            }

    /**
     * The %1$s reuses name for the closing tag. Example: name limit with 2.0 gives a limit element
     * with value attribute 2 and formatDouble(2.0) as its body. Primitive doubles from getDouble
     * are boxed to reach this overload, and a NULL column read by getDouble arrives here as 0.
     */
    private static String parseDouble(String name, Double val)
            {
                return String.format("<%s value='%s'>%s</%1$s>", name, formatSimpleDouble(val), formatDouble(val));
            }

    // non-numeric values are written through unchanged
    private static String parseDouble(String name, String val)
            {
                try
                  {
                    // A numeric string such as 1.50 is parsed and delegated, so its value
                    // attribute shows 1.5. Text such as n/a throws NumberFormatException and ends
                    // up as the body of an element with no value attribute.
                    return parseDouble(name, Double.valueOf(val));
                  }
                catch (NumberFormatException e)
                  {
                    return String.format("<%s>%s</%1$s>", name, val);
                  }
            }


  }
