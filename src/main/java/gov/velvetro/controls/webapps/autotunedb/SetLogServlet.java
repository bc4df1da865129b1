/*
 * Lists the setting log entries of one named device as XML, newest first, and supplies the
 * escapeXml helper applied to the text columns. writeContent reads the tall and device parameters,
 * opens a setting-logs element, runs one query on the adbs server and writes one setting-log
 * element per row. needsBeam returns false, so this servlet does not use a beam.
 */
package gov.velvetro.controls.webapps.autotunedb;

import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;

public class SetLogServlet extends AutotuneDbServlet
  {
	static final long serialVersionUID = -7576205756910411002L;

    public String getServletInfo()
      {
        return "$Id: SetLogServlet.java,v 1.10 2021/08/31 20:26:33 jdoe Exp $";
      }

    protected boolean needsBeam()
      {
        return false;
      }

    protected void writeContent(PrintWriter out, Parameters pm) throws ServletException
      {
        try
          {
            String tall = pm.get("tall");
            String device = pm.get("device");

                // The presence of tall alone selects the tall format, so tall= with no value still
                // adds format='tall'.
                String format = (tall == null ? "":" format='tall'");        
                out.format("<setting-logs%s device='%s'>%n", format, escapeXml(device));
                
                // The right outer joins keep each log row even when no console user or application
                // matches, leaving those columns NULL. The device, property description and
                // property joins are inner, so a row without its device or property is dropped.
                // getInt reads a NULL numeric column as 0.
                ResultSet results = DbServer.getDbServer("adbs").executeQuery("AUTOTU", String.format("SELECT a.TIME_STAMP, d.name, e.reference_name, a.DATA_LENGTH, f.def_size, a.DATA_OFFSET, a.DATA, a.CONSOLE, a.INDEX_PAGE, c.app_title, a.ENGINE_NODE, a.DESKTOP_NAME, b.full_name, b.phone_ext, a.USER_LOCAL_ACCOUNT_NAME,a.TASK, a.STATUS FROM accdb.property AS f INNER JOIN accdb.property_descr AS e INNER JOIN accdb.device AS d INNER JOIN kroe.application AS c RIGHT OUTER JOIN accdb.console_user AS b RIGHT OUTER JOIN kroe.v_SETSDB AS a ON a.CONSOLE_USER_ID = b.console_user_id ON a.APPLICATION_ID = c.app_id ON a.DI = d.di ON a.PI = e.pi ON a.DI = f.di AND a.PI = f.pi WHERE d.name=%s ORDER BY a.TIME_STAMP DESC", DbServer.PQLQuote(device)));
                while (results.next())
                  {
                        // TIME_STAMP prints as yyyy-MM-dd HH:mm:ss. DATA_LENGTH, DATA_OFFSET,
                        // def_size and DATA fill length, offset, def-size and data, in the same
                        // order as the tags.
                        out.format("<setting-log><time>%tF %<tT</time><name>%s</name><property>%s</property><length>%d</length><offset>%d</offset><def-size>%d</def-size><data>%d</data><console>%s</console><index-page>%s</index-page><app-title>%s</app-title><engine-node>%s</engine-node><desktop-name>%s</desktop-name><user>%s</user><phone-ext>%s</phone-ext><local-account>%s</local-account><task>%s</task><status>%d</status></setting-log>%n",
                                results.getTimestamp("TIME_STAMP"),
                                escapeXml(results.getString("name")),
                                escapeXml(results.getString("reference_name")),
                                results.getInt("DATA_LENGTH"),
                                results.getInt("DATA_OFFSET"),
                                results.getInt("def_size"),
                                results.getInt("DATA"),
                                escapeXml(results.getString("CONSOLE")),
                                escapeXml(results.getString("INDEX_PAGE")),
                                escapeXml(results.getString("app_title")),
                                escapeXml(results.getString("ENGINE_NODE")),
                                escapeXml(results.getString("DESKTOP_NAME")),
                                escapeXml(results.getString("full_name")),
                                escapeXml(results.getString("phone_ext")),
                                escapeXml(results.getString("USER_LOCAL_ACCOUNT_NAME")),
                                escapeXml(results.getString("TASK")),
                                results.getInt("STATUS")
                            );
              }
                out.println("</setting-logs>");
	        }
        catch (SQLException e)
          {
    	    throw new ServletException(e);
          }
      }

    /**
     * Replaces the five XML-predefined characters and copies everything else. For example, a<b&'c'
     * becomes a&lt;b&amp;&apos;c&apos;. null gives null.
     */
    protected static String escapeXml(String s)
      {
        if (s == null)
            return null;
        // The builder starts at the input length and grows as entities replace characters; an &
        // alone becomes five characters.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i)
          {
            char c = s.charAt(i);
            switch (c)
              {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
              }
          }
        return sb.toString();
      }

  }
