/*
 * Parses an XML request listing collections by their fi and ci attributes and answers with each
 * collection echoed back, holding one device element per matching row in sda_data. Uncached
 * collections are queried in batches of up to 200 OR clauses, and their opening tags and device
 * elements are built in StringBuilders. A servlet-context map, shared by all requests to the same
 * servlet path and locked for the whole request, holds finished collections. New entries go into
 * that map only when their file is complete and started within the last three days. The response
 * lists the collections in request order, gzip-compressed.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SDAScalarsInCollections extends HttpServlet implements DbServer.Constants {

  /**
   * Shared by every request, so parsing is synchronized on it because a DocumentBuilder must not
   * be used concurrently. It stays null if the constructor could not create it.
   */
  private DocumentBuilder builder = null;

  /**
   * Writes diagnostics to standard output: the SQL text, row counts and device indices with no
   * known name.
   */
  public static void pt(String msg) {
    System.out.println(msg);
  }

  /**
   * Escapes the five XML-special characters so a request attribute can be copied back into a
   * double-quoted attribute; null becomes an empty string. Example: a"b becomes a&quot;b.
   */
  private static String escapeAttribute(String value) {
    if (value == null) {
      return "";
    }
    StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&apos;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Builds one non-validating, namespace-unaware parser per servlet instance. If configuration
   * fails, the stack trace is printed and builder stays null, so every later parse throws and is
   * reported as a ServletException.
   */
  public SDAScalarsInCollections() {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setValidating(false);
    dbf.setNamespaceAware(false);
    try {
      builder = dbf.newDocumentBuilder();
      // external entities resolve to nothing, so request XML cannot pull in local files or URLs
      builder.setEntityResolver(new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
    } catch (ParserConfigurationException neverHappend) {
      neverHappend.printStackTrace();
    }
  }

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException,
      ServletException {
    // GET is handled exactly like POST, so the XML is always read from the request body.
    doPost(req, resp);
  }

  /**
   * Shared across requests, so formatting is synchronized on it because SimpleDateFormat holds
   * mutable state.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");

  @SuppressWarnings("unchecked")
  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException,
      ServletException {
    try {
      ServletContext sc = getServletContext();
      long ts = System.currentTimeMillis();
      InputStream is = req.getInputStream();
      Document doc;
      synchronized (builder) {
        doc = builder.parse(is);
      }
      try {
        is.close();
      } catch (Exception exc1) {
      }

      // The map is stored under the servlet path plus "collections", so each mapping of this
      // servlet has its own map. The TreeMap comparator, not array identity, decides whether two
      // int[] keys match, which lets freshly built {fi, ci} arrays find existing entries.
      if (sc.getAttribute(req.getServletPath() + "collections") == null) {
        sc.setAttribute(req.getServletPath() + "collections", new TreeMap<int[], StringBuilder>(
            new IntArrayComparator()));
      }

      Map<int[], StringBuilder> collections = (Map<int[], StringBuilder>) sc.getAttribute(req
          .getServletPath() + "collections");
      // The lookups, queries, output and final clearing all run under the map's lock. A key
      // therefore looks the same when it is judged uncached and later when output is written.
      synchronized (collections) {
      // chIndex is where the next batch starts in the request's collection list, and -1 ends the
      // loop. al keeps every requested key in request order, duplicates included. fileIndexes
      // gathers the file indexes that may be cached.
      int chIndex = 0;
      NodeList colls = doc.getElementsByTagName("collection");
      SortedMap<int[], StringBuilder> devicesInCollection = new TreeMap<int[], StringBuilder>(
          new IntArrayComparator());
      List<int[]> al = new ArrayList<int[]>();
      Set<Integer> fileIndexes = new HashSet<Integer>();
      ResultSet rs = null;
        while (chIndex != -1) {
          // request 200 collections at a time
          StringBuffer sb = new StringBuffer(
              "SELECT DISTINCT file_index, collection_index, di, pi, length, offset FROM finstrom.sda_data WHERE ");
          Formatter fmt = new Formatter(sb);
          int amount = 200;
          Iterator iter = null;
          int idx;
          // amount counts down only for uncached collections, so a batch holds at most 200 clauses
          // but may scan past extra elements that are already cached. Example: 450 uncached
          // collections give batches starting at 0, 200 and 400, the last with 50 clauses.
          for (idx = chIndex; amount > 0 && idx < colls.getLength(); idx++) {
            Element col = (Element) colls.item(idx);
            int fi = Integer.parseInt(col.getAttribute("fi"));
            int ci = Integer.parseInt(col.getAttribute("ci"));
            fileIndexes.add(fi);
            int[] key = {fi, ci};
            al.add(key);
            if (collections.get(key) == null) {
              // The first clause has no leading OR because amount is still 200 when it is written.
              if (amount != 200) {
                sb.append(" OR ");
              }
              fmt.format("( file_index = %d AND collection_index = %d ) ", key[0], key[1]);
              // The opening tag repeats every attribute of the requested element, escaped. It is
              // left unclosed so device elements can be appended, and the closing tag is written
              // only at output time.
              StringBuilder newCol = new StringBuilder("<collection ");
              NamedNodeMap attributes = col.getAttributes();
              for (int idx2 = 0; idx2 < attributes.getLength(); idx2++) {
                newCol.append(attributes.item(idx2).getNodeName()).append("=\"").append(
                    escapeAttribute(attributes.item(idx2).getTextContent())).append("\" ");
              }
              newCol.append(">");
              devicesInCollection.put(key, newCol);
              amount--;
            }
          }
          chIndex = -1;
          if (idx < colls.getLength()) {
            chIndex = idx;
          }
          sb.append(" ORDER BY file_index, collection_index, di, pi");

          // A batch with no uncached collections sends no query. A failed query is printed, and
          // that batch's collections are still returned, with no device children.
          if (amount != 200) {
            try {
              rs = BDBS.executeQuery(sb.toString());
              pt("scalar sql = " + sb);
              pt("scalar rs.size = " + ((CachedResultSet) rs).size());
              String dname = "";
              int di;
              // Each row appends one device element to its collection's builder. Rows whose device
              // index has no known name are logged and left out.
              while (rs.next()) {
                int[] key = {rs.getInt(1), rs.getInt(2)};
                StringBuilder newCol = devicesInCollection.get(key);
                if (newCol == null) {
                  continue;
                }
                di = rs.getInt(3);
                try {
                  dname = DeviceNameIndex.deviceIndexToName(di).intern();
                } catch (Exception ex) {
                  pt("can not find device " + di);
                  continue;
                }

                newCol.append("<device di=\"").append(di).append("\" name=\"").append(
                    dname).append("\" pi=\"").append(rs.getInt(4)).append("\" len=\"")
                    .append(rs.getInt(5)).append("\" off=\"").append(rs.getInt(6))
                    .append("\"/>");
              }
            }
            // Catch block for database exceptions
            catch (Exception exc) {
              exc.printStackTrace();
            } finally {
              if (rs != null) {
                try {
                  rs.close();
                } catch (Exception ignore) {
                }
              }
              rs = null;
            }
          }
        }
      /*
       * drop file indexes that are incomplete or older than three days, so they are not cached
       */
      try {
        String cutoff;
        synchronized (sdf) {
          // 24*60*60*1000*3 is 259,200,000 ms (three days), which still fits in an int.
          cutoff = sdf.format(new Date(System.currentTimeMillis() -24*60*60*1000*3));
        }
        rs = BDBS.executeQuery(
            "SELECT DISTINCT file_index FROM finstrom.save_header WHERE incomplete=1 OR start_time < '" + cutoff + "'");
        // What remains in fileIndexes is only files that are complete and started after the
        // cutoff. A failure here is rethrown and aborts the request.
        while (rs.next())
          fileIndexes.remove(rs.getInt(1));
      } catch (Exception exc) {
        exc.printStackTrace();
        throw exc;
      } finally {
        if (rs != null) {
          try {
            rs.close();
          } catch (Exception ignore) {
          }
        }
        rs = null;
      }
      // Only newly built collections whose file index survived that filter enter the shared map.
      for (Map.Entry<int[], StringBuilder> me : devicesInCollection.entrySet())
        if (fileIndexes.contains(me.getKey()[0]))
          collections.put(me.getKey(), me.getValue());
      resp.setContentType("text/xml");
      // The body is gzip-compressed, and closing pw finishes the gzip stream.
      PrintWriter pw = new PrintWriter(new GZIPOutputStream(resp.getOutputStream()));
      pw.print("<scalars_request>");
      // Output follows request order. Each key is served from the shared map if present, otherwise
      // from this request's builders, which hold every key that was uncached, and gets its closing
      // tag here.
      for (int[] key : al) {
        if (collections.containsKey(key)) {
          pw.print(collections.get(key).toString());
        } else {
          pw.print(devicesInCollection.get(key).toString());
        }
        pw.print("</collection>");
      }
      pw.print("</scalars_request>");
      pw.close();
      // All working collections, the shared map included, are emptied before the lock is released.
      devicesInCollection.clear();
      collections.clear();
      fileIndexes.clear();
      al.clear();
      }
    } catch (Exception e) {
      // Any failure, including a parse error or the save_header query error, is printed and
      // rethrown as a ServletException.
      e.printStackTrace();
      throw new ServletException(e);
    }
  }

}
