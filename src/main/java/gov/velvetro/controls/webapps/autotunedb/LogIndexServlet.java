/*
 * Lists the autotune log files of one beam as XML, paged by UTC creation time around a start
 * instant. writeContent reads beam, count, reverse and start, then writes a logfiles element whose
 * attributes carry the page size and a back-navigation flag. It emits one logentry per row of a
 * single query, newest first. setHeaders asks clients to reload the list every 600 seconds.
 */
package gov.velvetro.controls.webapps.autotunedb;

import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class LogIndexServlet extends AutotuneDbServlet
  {
	static final long serialVersionUID = -880967497588281391L;

    public String getServletInfo()
      {
        return "$Id: LogIndexServlet.java,v 1.13 2022/02/01 20:47:52 jdoe Exp $";
      }

    protected void writeContent(PrintWriter out, Parameters pm) throws ServletException
      {
	    try
        {            
          String selectedBeam = pm.get("beam");
          int count = Integer.valueOf(pm.get("count", "1000"));
          boolean reverse = Boolean.valueOf(pm.get("reverse", "false"));
          // disableBack is 1 only when the start parameter is absent. An empty start= still counts
          // as present, yet start then falls back to the current time, because the defaulting get
          // treats an empty value as missing.
          boolean disableBack = pm.get("start") == null;
          String start = pm.get("start", dateToUtc(new Date()));

                out.println("<header/>");
                out.format("<logfiles count='%d' disableBack='%d'>%n", count, (disableBack ? 1:0));
              // reverse switches the comparison to >= and takes the count entries nearest after start;
              // the outer sort still lists them newest first.
              ResultSet results = DbServer.getDbServer("adbs").executeQuery("AUTOTU", String.format("SELECT * FROM (SELECT a.file_id, (SELECT filename FROM postgres.autotune2_file WHERE beam_id = a.beam_id AND file_id = a.file_id) AS filename, a.crtime AS crtime_utc, a.state_id FROM autotu.v_autotune2_5log_header2 a JOIN postgres.autotune2_beam b ON a.beam_id = b.beam_id WHERE b.beam_name = %s AND a.crtime %s %s ORDER BY a.crtime %s LIMIT %d) t ORDER BY crtime_utc DESC", DbServer.PQLQuote(selectedBeam), (reverse ? ">=":"<="), DbServer.PQLQuote(start), (reverse ? "ASC":"DESC"), count));
              while (results.next())
                {
                  // The raw crtime_utc string is written as crtime and is also parsed by utcToDate
                  // for the localtime element.
                  String crtimeUtc = results.getString("crtime_utc");
                    out.format("<logentry><id>%d</id><name>%s</name><crtime>%s</crtime><localtime>%tF %<tT.%<tL%<tz</localtime><state>%d</state></logentry>%n",
                            results.getInt("file_id"),
                            escapeXml(results.getString("filename")),
                        crtimeUtc,
                            utcToDate(crtimeUtc),
                            results.getInt("state_id")
                        );
            }
                out.println("</logfiles>");
	        }
        catch(ParseException e)
          {
            throw new ServletException(e);
          }
        catch (SQLException e)
          {
    	    throw new ServletException(e);
          }
      }

    protected void setHeaders(HttpServletResponse response)
      {
        response.setHeader("Refresh", "600");
      }

  }
