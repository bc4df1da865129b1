/*
 * Answers HTTP GET requests for data-logger values by turning request parameters into a
 * "get_request" JDOM element that holds t1t2 time windows and dev names. Time windows come either
 * from a t1/t2 pair or from shot specifications resolved against save_header rows in shots2times.
 * Device names are expanded by array ranges, case numbers or names and sets, and duplicates are
 * removed before any data is fetched. For html and text output every device is fetched over every
 * window into a SmartTable keyed by millisecond timestamp and printed as rows or columns. For xml
 * output the raw values are attached under each dev element instead. Each DaqJob is started and
 * waited on before the next begins, so the index or element set on a shared callback before a job
 * is the one that job writes into.
 */
package gov.velvetro.controls.webapps.SDADataLogger;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;
import gov.velvetro.controls.tools.primitiveCollections.LongArrayList;
import gov.velvetro.controls.webapps.D44.DataLoggerPlotterServlet;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Uses DbServer.Constants, through which the unqualified BDBS used in shots2times is resolved.
 */
public class SDADLPServlet extends HttpServlet implements DbServer.Constants {
    /**
     * Initialize global variables
     */
    public void init(ServletConfig config) throws ServletException {
	super.init(config);
    }

    /**
     * Clean up resources
     */
    public void destroy() {
    }
    
    /**
     * A token made only of digits, taken as a single file alias, for example "42".
     */
    private static Pattern pNumber = Pattern.compile("^(\\d+)$", Pattern.CASE_INSENSITIVE);
    /**
     * A token of the form "a-b" with optional whitespace around the dash, for example "12 - 15",
     * taken as an inclusive alias range.
     */
    private static Pattern pInterval = Pattern.compile("^(\\d+)\\s*-\\s*(\\d+)$", Pattern.CASE_INSENSITIVE);
    /**
     * A token "last" or "last N" in any case, for example "LAST 3"; a bare "last" means one save.
     */
    private static Pattern pLast = Pattern.compile("^last\\s*(\\d+)?$", Pattern.CASE_INSENSITIVE);

    /**
     * Turns a comma-separated shot list into an array of long[2] {startMillis, stopMillis}
     * windows. It returns null when shots is null, when no token is usable, or when nothing is
     * collected. The node "PBSDA" (any case) switches the owner filter to "PbarTransferShot".
     * Tokens that match none of the three patterns are counted in errors and otherwise ignored.
     */
    private static Object[] shots2times(String shots, String node) {
    	String owner = "ColliderShot";
    	if ("PBSDA".equalsIgnoreCase(node)) owner = "PbarTransferShot";
    	
    	if (shots == null) return null;
    	StringTokenizer st = new StringTokenizer(shots, ",");
    	StringBuffer sql = new StringBuffer("SELECT start_time, stop_time ")
        	.append(" FROM finstrom.save_header WHERE owner like '")
        	.append(owner)
        	.append("' AND (");
    	
    	// Holds N from the most recent "last" token, so a later "last" overrides an earlier one; 0
    	// means no "last" was given.
    	int last = 0;
    	int errors = 0;
    	boolean notFirst = false;
    	while (st.hasMoreTokens()) {
	        String tok = st.nextToken().trim();
	        Matcher mLast = pLast.matcher(tok);
	        if (mLast.matches()) {
	            last = (mLast.group(1) == null) ? 1 : Integer.parseInt(mLast.group(1)); // default of "last" is "last 1";
		} else {
	            Matcher mInterval = pInterval.matcher(tok);
	            if (mInterval.matches()) {
		        	int fa1 = Integer.parseInt(mInterval.group(1));
		        	int fa2 = Integer.parseInt(mInterval.group(2));
		        	// Alias conditions are joined with OR inside the parenthesis opened above; for
		        	// example "3-5" adds "(file_alias >= 3 AND file_alias <= 5)".
		        	if (notFirst) sql.append(" OR ");
		        	if (fa1 <= fa2) sql.append("(file_alias >= ").append(fa1).append(" AND file_alias <= ").append(fa2).append(')');
		        	notFirst = true;
	            } else {
	        		Matcher mNumber = pNumber.matcher(tok);
			        if (mNumber.matches()) {
				        int fa = Integer.parseInt(mNumber.group(1));
				        if (notFirst) sql.append(" OR ");
				        sql.append("file_alias = ").append(fa);
				        notFirst = true;
			        } else 
			        	errors++;
	            }
		}
	    }
    	// Neither a "last" count nor any alias condition was parsed, so there is nothing to query.
    	if (last == 0 && !notFirst) return null;
    	List results = new ArrayList();

    	if (last != 0) {
    		try {
    			// Rows come back newest first by file_index, so reading the first N rows yields
    			// the last N saves.
    			ResultSet rs = BDBS.executeQuery("SELECT DISTINCT start_time, stop_time, file_alias, file_index FROM finstrom.save_header WHERE owner like '" + owner + "' ORDER BY file_index DESC");
    			// Starting at the extremes lets the first row set both ends; the N saves are
    			// merged into one span. For example, rows (100,200) and (50,120) give {50,200}.
    			long res[] = new long[]{Long.MAX_VALUE, Long.MIN_VALUE};
    			while (last > 0 && rs.next()) {
    				Timestamp date2 = rs.getTimestamp(2);
    				Timestamp date1 = rs.getTimestamp(1);
    				long lower = date1.getTime();
    				// A null stop_time is treated as the current time, so a save without a stop
    				// time extends to now.
    				long upper = date2 == null ? System.currentTimeMillis() : date2.getTime();
    				if (lower < res[0]) res[0] = lower;
    				if (upper > res[1]) res[1] = upper;
    				
    				last--;
    			}
    			// The merged span is added once, whatever the row count; with no rows it stays
    			// {Long.MAX_VALUE, Long.MIN_VALUE}.
    			results.add(res);
    		} catch (SQLException exc) {
    			exc.printStackTrace();
    		}
    	}

    	if (notFirst) {
    		try {
    			// Closes the parenthesis opened after "AND (". Unlike the "last" case, each
    			// matching row becomes its own window.
    			String sqlstr = sql.append(')').toString();
    			ResultSet rs = BDBS.executeQuery(sqlstr);
    			while (rs.next()) {
    				Timestamp date2 = rs.getTimestamp(2);
    				Timestamp date1 = rs.getTimestamp(1);
    				results.add(new long[]{date1.getTime(), date2 == null ? System.currentTimeMillis() : date2.getTime()});
    			}
    		} catch (SQLException exc) {
    				exc.printStackTrace();
    		}
    	}
    	// The merged "last" span, if any, comes first, followed by one window per alias row.
    	if (results.size() > 0) return results.toArray();
    	return null;
    }
    
  /**
   * Matches "name[off:count]". For example "B:X[2:3]" gives base "B:X", offset 2 and count 3,
   * which unroll to B:X[2], B:X[3] and B:X[4].
   */
  private static Pattern pArrayInterval = Pattern.compile("(^.+)\\[(\\d+):(\\d+)\\]$", Pattern.CASE_INSENSITIVE);

  /**
   * Builds the request element from parameters, expands device names, removes repeats, then
   * fetches and writes the chosen format. The whenFormat and how parameters are dereferenced
   * directly, so both must be present.
   */
  protected final void doGet(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {
	Element req = new Element("get_request");
	// Any value other than "shots" takes the t1/t2 path.
	if (request.getParameter("whenFormat").equalsIgnoreCase("shots")) {
		Object[] t1t2s = shots2times(request.getParameter("shots"), request.getParameter("dlNode"));
		// A null result means the shot text produced no window, and the request fails.
		if (t1t2s == null) throw new ServletException("Shots format is wrong. shots='" + request.getAttribute("shots") + "'");
		
		// One t1t2 child per window; every device is later fetched over every window.
		for (int i=0; i<t1t2s.length; i++) {
			Element t1t2 = new Element("t1t2");
			t1t2.setAttribute("t1", Long.toString(((long[])t1t2s[i])[0]));
			t1t2.setAttribute("t2", Long.toString(((long[])t1t2s[i])[1]));
			req.addContent(t1t2);
		}
	} else {
		// parseCouple's result is used as a two-element {t1, t2} pair, and null aborts the
		// request.
		long _t1t2[] = TimeUtils.parseCouple(request.getParameter("t1"), request.getParameter("t2"));
		if (_t1t2 == null) throw new ServletException("Time format is wrong. t1='" + request.getAttribute("t1") + "' and t2='" + request.getAttribute("t2") + "'");
		Element t1t2 = new Element("t1t2");
		t1t2.setAttribute("t1", Long.toString(_t1t2[0]));
		t1t2.setAttribute("t2", Long.toString(_t1t2[1]));
		req.addContent(t1t2);
	}

	// Entries are read by the same index i as caseNumbers_, caseNames_ and sets_ below; null
	// entries are skipped, so the array may have gaps.
	String devices[] = DataLoggerPlotterServlet.getStringArray(request.getParameterMap(), "device_(\\d+)", 1);
	// Prepare the table of additional fields
	List additional = new ArrayList();
	
	// With showFinal, ",F" is appended to every device name, additional ones included.
	boolean needFinal = "true".equalsIgnoreCase(request.getParameter("showFinal"));
	// additionalParameters, additionalDevices and pbarAdditionalDevices are parallel by index. For
	// example showCase=true adds C:CASE, or A:CASE when dlNode is PBSDA.
	for (int i = 0; i < additionalParameters.length; i++) {
	    if ("true".equalsIgnoreCase(request.getParameter(additionalParameters[i]))) {
			if ("PBSDA".equalsIgnoreCase(request.getParameter("dlNode")))
				additional.add(pbarAdditionalDevices[i] + (needFinal ? ",F" : ""));
			else
				additional.add(additionalDevices[i] + (needFinal ? ",F" : ""));
	    }
	}
	
	String casesNum[] = DataLoggerPlotterServlet.getStringArray(request.getParameterMap(), "caseNumbers_(\\d+)", 1);
	String casesNam[] = DataLoggerPlotterServlet.getStringArray(request.getParameterMap(), "caseNames_(\\d+)", 1);
	String[] sets = DataLoggerPlotterServlet.getStringArray(request.getParameterMap(), "sets_(\\d+)", 1);
	
	for (int i = 0; i < devices.length; i++) {
	    if (devices[i] != null) {
			// Braces are accepted in place of brackets, so "X{0:4}" is read as "X[0:4]".
			devices[i] = devices[i].replace('{','[').replace('}',']');
			// check if the device name represent an array with members enclosed into []:
			// if yes, then either extend it or create an array;
			// if no, create array of 1 element
			Matcher mArrayInterval = pArrayInterval.matcher(devices[i]);
			Object[] unrolled;
			if (mArrayInterval.matches()) {
			    List res = new ArrayList();
			    int off = Integer.parseInt(mArrayInterval.group(2));
			    // The third number is a count, not an upper bound: end is exclusive and equals off
			    // plus count.
			    int end = off + Integer.parseInt(mArrayInterval.group(3));
				for (int j = off; j < end; j++) {
				    res.add(mArrayInterval.group(1) + '[' + j + ']' + (needFinal ? ",F" : ""));
				}
				unrolled = res.toArray();
			} else {
			    unrolled = new Object[] {devices[i] + (needFinal ? ",F" : "")};
			}
			
			// The additional devices are appended after each device's own names, so they repeat
			// once per device until removeRepeats drops the copies.
			List l = new ArrayList(Arrays.asList(unrolled));
			l.addAll(additional);
			unrolled = l.toArray();
			l.clear();
			l = null;
			
			// Case numbers for this index take precedence over case names.
			if (casesNum != null && casesNum.length > i && casesNum[i] != null) {
			    // "-1", "all" or "*" anywhere in the case string means no case filter; the names
			    // stay unsuffixed and sets are ignored.
			    if (casesNum[i].indexOf("-1") < 0 && casesNum[i].indexOf("all") < 0 && casesNum[i].indexOf("*") < 0) {
					// Crosses names with cases, for example ["D"] and "1,2" give "D,1" and "D,2";
					// sets then cross again, so "D,1" with set 5 gives "D,1,5". A null from unroll
					// leaves the names as they were.
					Object[] un = unroll(unrolled, casesNum[i]);
					if (un != null) {
						unrolled = un;
						if (sets != null && sets.length > i && sets[i] != null) {
						    un = unroll(unrolled, sets[i]);
						    if (un != null) unrolled = un;
						}
					}
			    }
			} else if (casesNam != null && casesNam.length > 0) {
			    // Without case numbers, the case name is appended as-is to every name, then sets
			    // are crossed in the same way.
			    for (int j=0; j<unrolled.length; j++) unrolled[j] = unrolled[j].toString() + "," + casesNam[i];
				if (sets != null && sets.length > i && sets[i] != null) {
				    Object[] un = unroll(unrolled, sets[i]);
				    if (un != null) unrolled = un;
				}
			}

			for (int j=0; j<unrolled.length; j++) {
			    Element dev = new Element("dev");
			    dev.setAttribute("name", unrolled[j].toString());
			    req.addContent(dev);
			}
	    }
	}
	
	if ("true".equalsIgnoreCase(request.getParameter("showTime")))
	    req.setAttribute("show_time", "true");
	req.setAttribute("out_format", request.getParameter("how"));
	req.setAttribute("orientation", request.getParameter("orientation"));
	if (request.getParameter("dlNode") != null)
		req.setAttribute("dlNode", request.getParameter("dlNode"));
	// Removing duplicates before fetching means each name is fetched once and gets exactly one
	// table column.
	removeRepeats(req);
	
	// time to write out the final result;
	ServletOutputStream sos = response.getOutputStream();
	// The value of how is lowercased only for this membership test; the branches below compare it
	// case-insensitively.
	if (needTable.contains(request.getParameter("how").toLowerCase())) {
		SmartTable table = getTable(req);
		boolean needTime = "true".equalsIgnoreCase(request.getParameter("showTime"));
		// "rows" prints one line per device across time; anything else prints one line per
		// timestamp.
		boolean rows = "rows".equalsIgnoreCase(request.getParameter("orientation"));
		if ("html".equalsIgnoreCase(request.getParameter("how"))) {
			if (rows) outputHTMLTableAsRows(table, sos, needTime);
			else outputHTMLTableAsColumns(table, sos, needTime);
		} else if ("text".equalsIgnoreCase(request.getParameter("how"))) {
			response.setContentType("text/plain");
			if (rows) outputTextTableAsRows(table, sos, needTime);
			else outputTextTableAsColumns(table, sos, needTime);
		} else if ("svg".equalsIgnoreCase(request.getParameter("how"))) {
			response.setContentType("image/svg+xml");
		}
	} else if ("xml".equalsIgnoreCase(request.getParameter("how"))) {
		// getIt fills req in place with value children under each dev element before it is
		// serialized.
		getIt(req);
		response.setContentType("text/xml");
		XMLOutputter xmlout = new XMLOutputter();
		xmlout.output(new Document(req), sos);
	}
	// Closing the servlet output stream ends the response for every format.
	sos.close();
}

  /**
   * Output formats that go through a SmartTable rather than the XML path.
   */
  private static Set needTable = new HashSet(Arrays.asList(new String[]{"html", "text", "svg"}));

  /**
   * Returns null unchanged and replaces the five HTML-special characters, so device names display
   * as text. For example "A<B" becomes "A&lt;B".
   */
  private static String escapeHtml(String s) {
    if (s == null) return s;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /** outputs the table in text row form */
  public void outputTextTableAsRows(SmartTable st, ServletOutputStream sos, boolean needTime) throws IOException {
    // The keys are sorted ascending, so each row runs forward in time.
    LongArrayList lal = st.getSortedKeys();
    if (needTime) {
        sos.print(" , ");
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");
        for (int i=0; i<lal.size(); i++) {
        	// Timestamps are printed only for keys that still have a row, matching the value cells
        	// below.
        	long myKey = lal.get(i);
            	Date d = new Date(myKey);
            	double[] data = st.get(myKey);
            	if (data != null) {
            		sos.print(sdf.format(d));
            		if (i < lal.size()-1) sos.print(", ");
            	}
        }
        sos.println();
    }
    
    // Row i reads data[i] because SmartTable columns follow devNames order, which is the same
    // order getTable uses when assigning indexes.
    for (int i = 0; i < st.devNames.size(); i++) {
        Element el = (Element)st.devNames.get(i);
        sos.print(el.getAttributeValue("name"));
        sos.print(", ");
    
        for (int j = 0; j < lal.size(); j++) {
		long myKey = lal.get(j);
            	double[] data = st.get(myKey);
            	if (data != null) {
			// A missing sample prints " , ", while a value prints its number followed by ", "
			// unless it is in the last column.
			if (Double.isNaN(data[i]))
			    sos.print(" , ");
        	    else {
			       	sos.print(data[i]);
			       	if (j < lal.size() - 1) sos.print(", ");
        		}
		}
        }
        sos.println();
    }
    sos.println();
}
  /** outputs the table in HTML row form */
public void outputHTMLTableAsRows(SmartTable st, ServletOutputStream sos, boolean needTime) throws IOException {
		// A null table, which getTable returns after an exception, prints a message instead of a
		// table.
		if (st == null) { 
			sos.println("<h2>Nothing found!</h2>");
			return;
		}
    sos.println("<table cellpadding=\"0\" cellspacing=\"2\" border=\"0\">");

    LongArrayList lal = st.getSortedKeys();
		if (needTime) {
		    sos.println("<tr bgcolor=\"#ededf\"><th>&nbsp;</th>");
		    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");
		    for (int i=0; i<lal.size(); i++) {
			    long myKey = lal.get(i);
			    Date d = new Date(myKey);
			    double[] data = st.get(myKey);
			    if (data != null) {
				    sos.print("<th>");
				    sos.print(sdf.format(d));
				    sos.println("</th>");
			    }
		    }
		    sos.println("</tr>");
		}

		for (int i = 0; i < st.devNames.size(); i++) {
		    Element el = (Element)st.devNames.get(i);
		    // Odd-numbered device rows get a shaded background.
		    if (i%2 == 1)
		    sos.print("<tr bgcolor=\"#ededf\"><td>");
		    else
			sos.print("<tr><td>");
		    sos.print(escapeHtml(el.getAttributeValue("name")));
		    sos.println("</td>");
		
		    for (int j = 0; j < lal.size(); j++) {
			long myKey = lal.get(j);
		    	double[] data = st.get(myKey);
		    	if (data != null) {
		    		if (Double.isNaN(data[i])) {
						sos.println("<td>&nbsp;</td>");
					} else {
						sos.print("<td>");
						sos.print(data[i]);
						sos.println("</td>");
						}
		    	}
	 	}
			sos.println("</tr>");
		}
		sos.println("</table>");
}
  /** outputs the table in HTML column form */
public void outputHTMLTableAsColumns(SmartTable st, ServletOutputStream sos, boolean needTime) throws IOException {
  sos.println("<table cellpadding=\"0\" cellspacing=\"2\" border=\"0\"><tr bgcolor=\"#ededf\">");
  if (needTime) {
      sos.println("<th>Time</th>");
  }
  for (int i = 0; i < st.devNames.size(); i++) {
      Element el = (Element)st.devNames.get(i);
      sos.print("<th>");
      sos.print(escapeHtml(el.getAttributeValue("name")));
      sos.println("</th>");
  }
  sos.println("</tr>");
  
  LongArrayList lal = st.getSortedKeys();
  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");
  for (int i = 0; i < lal.size(); i++) {
      long myKey = lal.get(i);
      Date d = new Date(myKey);
      double[] data = st.get(myKey);
      if (data != null) {
          // Shading follows the key's position in the sorted list.
          if (i%2 == 1)
          sos.print("<tr bgcolor=\"#ededf\">");
          else
          sos.print("<tr>");
          if (needTime) {
              sos.print("<td>");
              sos.print(sdf.format(d));
              sos.println("</td>");
          }
          // data.length equals the device count fixed when the table was built, so the cells line
          // up with the header.
          for (int j = 0; j < data.length; j++) {
	    	if (Double.isNaN(data[j]))
			sos.println("<td>&nbsp;</td>");
            else {     
             	sos.print("<td>");
             	sos.print(data[j]);
             	sos.println("</td>");
          	}
          }
          sos.println("</tr>");
      }
  }
  sos.println("</table>");
}

/** outputs the table in text column form */
public void outputTextTableAsColumns(SmartTable st, ServletOutputStream sos, boolean needTime) throws IOException {
  if (needTime) {
      sos.print("Time, ");
  }
  for (int i = 0; i < st.devNames.size(); i++) {
      Element el = (Element)st.devNames.get(i);
      sos.print(el.getAttributeValue("name"));
      if (i != st.devNames.size() - 1) {
	  sos.print(", ");
      }
  }
  sos.println();
  LongArrayList lal = st.getSortedKeys();
  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");
  for (int i = 0; i < lal.size(); i++) {
      long myKey = lal.get(i);
      Date d = new Date(myKey);
      double[] data = st.get(myKey);
      if (data != null) {
          if (needTime) {
              sos.print(sdf.format(d));
              sos.print(", ");
          }
          for (int j = 0; j < data.length; j++) {
		if (Double.isNaN(data[j]))
		    sos.print(" , ");
                else {
                	sos.print(data[j]);
			if (j < data.length - 1)
			    sos.print(", ");
                }
          }
          sos.println();
      }
  }
}

/**
 * Removes later dev children whose trimmed, uppercased name equals an earlier one, keeping the
 * first. For example "b:x" followed by " B:X" drops the second. Removal goes through the iterator
 * of the live child list. Every dev must have a name attribute.
 */
public void removeRepeats(Element root) {
	HashSet hs = new HashSet();

	Iterator iter = root.getChildren("dev").iterator();
	while (iter.hasNext()) {
	    Element el = (Element)iter.next();
		if (hs.contains(el.getAttributeValue("name").toUpperCase().trim())) { iter.remove(); } else {hs.add(el.getAttributeValue("name").toUpperCase().trim()); }
	}

	hs.clear();
    }
    /**
     * Callback for the xml path: each sample becomes a value child of the element set last through
     * setCurrentElement, which must be called before any job runs. The error code is not checked.
     */
    public static class SDADLPServletDisposition implements PlotCallback {
          private transient Element cur;

      public void plotData(Object request, Date timestamp, CollectionContext context,
			       int error, int numberPoints, long[] microSecs, short[] nanoSecs, double[] values) {
          for (int i = 0; i < numberPoints; i++) {
              Element val = new Element("value");
              // Microseconds become milliseconds with a fraction, for example 1500 becomes "1.5".
              val.setAttribute("ts", Double.toString(microSecs[i]*.001));
              val.setText(Double.toString(values[i]));
            cur.addContent(val);
          }
      }

      public void setCurrentElement(Element el) {cur = el; }
    }
    /**
     * Callback for the table path: it stores each sample in column index of the shared table and
     * ignores deliveries with a nonzero error.
     */
    public static class SDADLPTableDisposition implements PlotCallback {
          private transient SmartTable table;
          private transient int index;

      public void plotData(Object request, Date timestamp, CollectionContext context,
			       int error, int numberPoints, long[] microSecs, short[] nanoSecs, double[] values) {
	  if (error != 0) return;
          for (int i = 0; i < numberPoints; i++) {
              // Integer division turns microseconds into whole milliseconds, for example 1999
              // becomes 1, so samples within the same millisecond share a row and the later value
              // overwrites the earlier one.
              table.put(index, microSecs[i]/1000, values[i]);
          }
      }

      public SDADLPTableDisposition(SmartTable t) {table = t;  }
      public void setCurrentIndex(int i) {index = i; }
    }
    
    
/**
 * Fetches every dev over every t1t2 window and appends the values under that dev element,
 * returning el, or null after printing any exception. One callback is shared. Its element is
 * switched per device, and every job is waited on before the next starts, so all windows for a
 * device land under that device's element.
 */
private Element getIt(Element el) {
    long start = System.currentTimeMillis();
    Set resultsOfThisType = new HashSet();
    Map devicesByName = new HashMap();
	Map devicesByShortName = new HashMap();

    try {
		List timeEvents = new ArrayList();
		Iterator times = el.getChildren("t1t2").iterator();
		while (times.hasNext()) {
			Element t1t2 = (Element)times.next();
			timeEvents.add(new LoggerRetrievalEvent(new Date(t1t2.getAttribute("t1").getLongValue()), new Date(t1t2.getAttribute("t2").getLongValue())));
		}
    
		DataLoggerSource dls = new DataLoggerSource(el.getAttributeValue("dlNode"));
		SDADLPServletDisposition myDisp = new SDADLPServletDisposition();
		GenericPlotDisposition genericPD = new GenericPlotDisposition();
		genericPD.establishCallback(myDisp);
    
		Iterator devs = el.getChildren("dev").iterator();
		while (devs.hasNext()) {
			Element dev = (Element) devs.next();
			myDisp.setCurrentElement(dev);
			DataLoggerPlotRequest dlpr = new DataLoggerPlotRequest(dev.getAttributeValue("name"), genericPD);
			Iterator events = timeEvents.iterator();
			while (events.hasNext()) {
				DataEvent de = (DataEvent)events.next();
				DaqJob dj = new DaqJob(dls, genericPD, dlpr, de, getUser(), new DaqJobControl(null,null,null,true));
				dj.start();
				dj.waitForCompletion();
			}
		}
		System.out.println("Time taken by 'getIt' " + (System.currentTimeMillis() - start)*0.001 + " seconds");
		return el;
    } catch (Exception exc) {
		exc.printStackTrace();
    }
    return null;
}

/**
 * Fills a SmartTable like getTable, but builds a new source, callback and disposition for every
 * device and window pair. It then drops the rows that hold no real data.
 */
private SmartTable getTableAlt(Element el) {
    long start = System.currentTimeMillis();
    
    try {
		SmartTable st = new SmartTable(el.getChildren("dev"));
    
		int index = 0;
		Iterator devs = el.getChildren("dev").iterator();
		while (devs.hasNext()) {
			Element dev = (Element) devs.next();
			Iterator times = el.getChildren("t1t2").iterator();
			while (times.hasNext()) {
    			Element t1t2 = (Element)times.next();
    			DataEvent de = new LoggerRetrievalEvent(new Date(t1t2.getAttribute("t1").getLongValue()), new Date(t1t2.getAttribute("t2").getLongValue()));
    			DataLoggerSource dls = new DataLoggerSource(el.getAttributeValue("dlNode"));
    			SDADLPTableDisposition myDisp = new SDADLPTableDisposition(st);
    			GenericPlotDisposition genericPD = new GenericPlotDisposition();
    			genericPD.establishCallback(myDisp);
    			myDisp.setCurrentIndex(index);
    			DataLoggerPlotRequest dlpr = new DataLoggerPlotRequest(dev.getAttributeValue("name"), genericPD);
				DaqJob dj = new DaqJob(dls, genericPD, dlpr, de, getUser(), new DaqJobControl(null,null,null,true));
				dj.start();
				dj.waitForCompletion();
			}
			index++;
		}
		long cleanTime = System.currentTimeMillis();
		st.cleanTable();
		System.out.println("Time taken by 'cleanTable' " + (System.currentTimeMillis() - cleanTime)*0.001 + " seconds");
		System.out.println("Time taken by 'getSmartTable' " + (System.currentTimeMillis() - start)*0.001 + " seconds");
		return st;
    } catch (Exception exc) {
		exc.printStackTrace();
    }
    return null;
}

/**
 * Builds a SmartTable with one column per dev child, fetching each device over every window with a
 * single shared callback. The column index advances once per device, matching devNames order. At
 * the end, rows without real data are dropped. It returns null after printing any exception.
 */
private SmartTable getTable(Element el) {
    long start = System.currentTimeMillis();
    Set resultsOfThisType = new HashSet();
    Map devicesByName = new HashMap();
    Map devicesByShortName = new HashMap();

    try {
		List timeEvents = new ArrayList();
		Iterator times = el.getChildren("t1t2").iterator();
		while (times.hasNext()) {
			Element t1t2 = (Element)times.next();
			System.out.println("t1 & t2 are" + new Date(t1t2.getAttribute("t1").getLongValue()) + " " + new Date(t1t2.getAttribute("t2").getLongValue()));
			timeEvents.add(new LoggerRetrievalEvent(new Date(t1t2.getAttribute("t1").getLongValue()), new Date(t1t2.getAttribute("t2").getLongValue())));
		}
    
		DataLoggerSource dls = new DataLoggerSource(el.getAttributeValue("dlNode"));
		// Columns are fixed here from the current dev list, so removeRepeats must already have
		// run.
		SmartTable st = new SmartTable(el.getChildren("dev"));
		SDADLPTableDisposition myDisp = new SDADLPTableDisposition(st);
		GenericPlotDisposition genericPD = new GenericPlotDisposition();
		genericPD.establishCallback(myDisp);
    
		int index = 0;
		Iterator devs = el.getChildren("dev").iterator();
		while (devs.hasNext()) {
			Element dev = (Element)devs.next();
			// The index is set before that device's jobs start, and waitForCompletion keeps it
			// from changing while a job is still delivering.
			myDisp.setCurrentIndex(index);
			DataLoggerPlotRequest dlpr = new DataLoggerPlotRequest(dev.getAttributeValue("name"), genericPD);
	    
			Iterator events = timeEvents.iterator();
			while (events.hasNext()) {
				DataEvent de = (DataEvent)events.next();
				DaqJob dj = new DaqJob(dls, genericPD, dlpr, de, getUser(), new DaqJobControl(null,null,null,true));
				dj.start();
				dj.waitForCompletion();
	    	}
			index++;
		}
		long cleanTime = System.currentTimeMillis();
		// Drops the timestamps where only bookkeeping devices have values.
		st.cleanTable();
		System.out.println("Time taken by 'cleanTable' " + (System.currentTimeMillis() - cleanTime)*0.001 + " seconds");
		System.out.println("Time taken by 'getSmartTable' " + (System.currentTimeMillis() - start)*0.001 + " seconds");
		return st;
    } catch (Exception exc) {
		exc.printStackTrace();
    }
    return null;
}
    
    /**
     * The three arrays are parallel: entry i of additionalParameters selects entry i of the C: or
     * A: device list.
     */
    private static String[] additionalParameters = new String[]{"showShot", "showCase", "showSet", "showFileIndex", "showCollectionIndex", "showGood", "showRepeat"};
    private static String[] additionalDevices = new String[]{"C:FILE", "C:CASE", "C:SET", "C:FINDEX", "C:CINDEX", "C:GOOD", "C:REPEAT"};
    private static String[] pbarAdditionalDevices = new String[]{"A:FILE", "A:CASE", "A:SET", "A:FINDEX", "A:CINDEX", "A:GOOD", "A:REPEAT"};

      /**
       * Forms the cross product of names and the integer tokens of suffix, split on spaces and
       * commas, token-major. For example [A,B] with "1 2" gives A,1 B,1 A,2 B,2. It returns null
       * if any token is not an integer or if there are no tokens.
       */
      private static Object[] unroll(Object dev[], String suffix) {
	List results = new ArrayList();
	try {
                StringTokenizer st = new StringTokenizer(suffix, " ,");
    	while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			// every token must be an integer, otherwise the whole suffix is rejected
			Integer i = new Integer(tok);
			for (int j=0; j<dev.length; j++) results.add(dev[j] + "," + tok);
			}
	} catch (Exception exc) {return null;}
	
	if (results.size() > 0) return results.toArray();
	return null;
      }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
    throw new ServletException("Operation is not implemented");
    }

    public String getServletInfo() {
	return "servlet to return data from Data Logger Node CBSDA";
    }

    private static DaqUser user = null;
    /**
     * Creates the DaqUser lazily, once per class, and shares it across requests; synchronization
     * stops two requests from each creating one.
     */
    private static synchronized DaqUser getUser() {
	if (user == null) user = new DaqUser();
	return user;
    }
    /**
     * Maps each millisecond timestamp to a row with one double per device in devNames order, where
     * NaN marks a missing sample.
     */
    private static class SmartTable {
        private List devNames;
        private Map ordTable;
		private int arrLength;

        public SmartTable(List names) {
            devNames = new ArrayList(names);
            ordTable = new HashMap();
			arrLength = devNames.size();
        }

	/**
	 * The first sample at a time creates a NaN-filled row. For example, with three devices on an
	 * empty table, put(1, 1000, 2.5) gives {NaN, 2.5, NaN}; the same device and time again
	 * overwrites.
	 */
	public void put(int device, long time, double value) {
		double[] data = (double[])ordTable.get(new Long(time));
		if (data == null) {
		    data = new double[arrLength];
		    Arrays.fill(data, Double.NaN);
		    ordTable.put(new Long(time), data);
		}
		data[device] = value;
	}
	/**
	 * Returns a sorted copy of the keys, so cleanTable can remove map entries while walking it.
	 */
	public LongArrayList getSortedKeys() {
	    LongArrayList lal = new LongArrayList(ordTable.size());
	    for (Iterator iter = ordTable.keySet().iterator(); iter.hasNext();)
		lal.add(((Long)iter.next()).longValue());
	    lal.sort();
	    return lal;
	}
	public double[] get(long key) {
		return (double[])ordTable.get(new Long(key));
	}
	/**
	 * Holds the bookkeeping device names. The comparator treats two names as equal when one is a
	 * prefix of the other after trimming and uppercasing, so suffixed forms such as "C:CASE,1" or
	 * "C:FILE,F" are also found.
	 */
	private static Set names = new TreeSet(new Comparator() {
			public boolean equals(Object obj) {return false; }
			public int compare(Object o1, Object o2) {
			    String s1 = o1.toString().toUpperCase().trim(); 
			    String s2 = o2.toString().toUpperCase().trim(); 
			    if (s1.startsWith(s2) || s2.startsWith(s1)) return 0;
			    if (s1.equalsIgnoreCase(s2)) return 0;
			    return s1.compareTo(s2);
			}
		});
	static {
		names.addAll(Arrays.asList(additionalDevices));
		names.addAll(Arrays.asList(pbarAdditionalDevices));
		names.addAll(Arrays.asList(new String[]{"C:UFILE", "C:SETTIM", "C:ARMTIM", "C:DISTIM", "C:ENDTIM", "C:DAQTIM", "C:SNPTIM", "C:FTPTIM", "C:MODE"}));
	}
	/**
	 * Marks as real each column whose name is not matched in names, meaning a data device rather
	 * than a bookkeeping one.
	 */
	public boolean[] getReal() {
		boolean real[] = new boolean[arrLength];
		for (int i=0; i<arrLength; i++)
			real[i] = !names.contains(((Element)devNames.get(i)).getAttributeValue("name").toUpperCase());
		return real;
	}
	/**
	 * Removes every timestamp whose real columns are all NaN; the inner loop stops at the first
	 * real value. For example, with columns [X, C:CASE], row {NaN, 3} is removed and {1.2, NaN} is
	 * kept. If no column is real, flag stays true and every row goes.
	 */
	public void cleanTable() {
		boolean[] real = getReal();
		LongArrayList lal = getSortedKeys();
	for (int i=0; i<lal.size(); i++) {
	    double[] arr = get(lal.get(i));
			boolean flag = true;
	    if (arr != null) {
				for (int j=0; flag && j<arrLength; j++)
	            if (real[j]) flag = Double.isNaN(arr[j]);
	    } else {
            System.out.println("return null for " + lal.get(i));
        }
			if (flag) ordTable.remove(new Long(lal.get(i)));
		}
	}
    }
/**
 * Parsed once per servlet instance and then reused whatever tname is passed later.
 */
private transient Document template = null;
/**
 * Reads tname relative to the web application's real root path and returns a clone that the caller
 * can edit, or null if parsing fails.
 */
private Document getTemplate(String tname) {
    if (template == null) {
	String path = getServletContext().getRealPath("/");
	SAXBuilder builder = new SAXBuilder();
	try {
	    FileInputStream fis = new FileInputStream(path + tname);
	    template = builder.build(fis);
	    fis.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }
    return (Document)template.clone();
}
    
    /**
     * Lays labels out four per line in 200 by 20 cells; nJobs 5 gives x 200 and y 40. The id
     * devName_0 is the prefix used later for that device's y-label ids.
     */
    private Element getSVGLabel(int nJobs, String devName, String nodeName, String color) {
	Element label = new Element("text");
	label.setAttribute("width", "200");
	label.setAttribute("height", "20");
	label.setAttribute("x", "" + 200 * (nJobs % 4));
	label.setAttribute("y", "" + 20 * (1 + nJobs / 4));
	label.setAttribute("style", "fill:" + color + ";font-size:14;stroke:" + color);
	label.addContent(devName + " (" + nodeName + ")");
	label.setAttribute("id", devName + "_0"); // important!
	label.setAttribute("onclick", "label_click('" + devName + "')");   // and here because we use names instead of ids when looking for the devices
	return label;
    }

    /**
     * The id devName_1 pairs this path with the devName_0 label.
     */
    private Element getTrace(String devName, String color) {
	Element trace = new Element("path");
	trace.setAttribute("style", "stroke:" + color + ";stroke-width:1;fill:none");
	trace.setAttribute("id", devName + "_1");   // and here because we use names instead of ids when looking for the devices
	return trace;
    }
    
    /**
     * Writes indented XML through gzip; closing the gzip stream writes its trailer and also closes
     * sos.
     */
    private void sendSVG(Document doc, ServletOutputStream sos) throws IOException, ServletException {
	XMLOutputter outputter = new XMLOutputter();
	outputter.setTextNormalize(true);
	outputter.setIndent(true);
	outputter.setIndentSize(4);
	outputter.setNewlines(true);
	GZIPOutputStream gzip = new GZIPOutputStream(sos);
	outputter.output(doc, gzip);
	gzip.close();
    }
    /**
     * Chooses the time-axis format from the span. For example, 30 minutes gives "mm:ss" and 2 days
     * gives "MM/dd HH:mm".
     */
    private static SimpleDateFormat getDateFormat(long t0, long t1) {
	if (t1 - t0 < 5* 60*1000) return new SimpleDateFormat("ss(SSS)");
	if (t1 - t0 < 60* 60*1000) return new SimpleDateFormat("mm:ss");
	if (t1 - t0 < 24* 60*60*1000) return new SimpleDateFormat("HH:mm");
	if (t1 - t0 < 3* 24*60*60*1000) return new SimpleDateFormat("MM/dd HH:mm");
	return new SimpleDateFormat("MM/dd/yy");
    }
 /**
  * Colors are assigned by device index modulo the nine entries.
  */
 static String[] colors = new String[]{"black", "yellowgreen", "royalblue", "firebrick", "seagreen", "brown", "navy", "purple", "gold"};
    /**
     * Fills a clone of template.svg with five time labels, per-device names, y labels and path
     * data. lal.get(0) requires a non-empty table. The x labels sit at t0 + (t1-t0)*i/4 for i from
     * 0 to 4.
     */
    private void outputTableAsSVG(SmartTable st, ServletOutputStream sos) {
	LongArrayList lal = st.getSortedKeys();
	long t0 = lal.get(0), t1 = lal.get(lal.size()-1);
	Document doc = getTemplate("template.svg");
	GeneralUtils.findById(doc, "xLabels");
	SimpleDateFormat sdf = getDateFormat(t0, t1);       
	for (int i=0; i<5; i++) {
	    GeneralUtils.findById(doc, "XL"+i).addContent(sdf.format(new Date(t0 + (t1-t0)*i/4)));
	}
	GeneralUtils.findById(doc, "StartTime").addContent("start time: " + sdf.format(new Date(t0)));
	GeneralUtils.findById(doc, "FinishTime").addContent("finish time: " + sdf.format(new Date(t1)));
	Element nameLabels = GeneralUtils.findById(doc, "traceNames");
	Element yLabels = GeneralUtils.findById(doc, "yLabels");
	Element plotArea = GeneralUtils.findById(doc, "plotArea");
	for (int i = 0; i < st.devNames.size(); i++) {
	    String name = ((Element)st.devNames.get(i)).getAttributeValue("name");
	    String color = colors[i%colors.length];
	    Element nameLabel = getSVGLabel(st.devNames.size(), name, "CBSDA", colors[i%colors.length]);
	    nameLabels.addContent(nameLabel);
	    Element trace = getTrace(name, color);
	    StringBuffer sb = new StringBuffer(77);	    
	    int count = 0;
	    double min = Double.POSITIVE_INFINITY;
	    double max = Double.NEGATIVE_INFINITY;

	    // Finds the range over non-NaN samples only; y labels and scaling both depend on it.
	    for (int j = 0; j < lal.size(); j++) {
		double val = st.get(lal.get(j))[i];
		if (!Double.isNaN(val)) {
		    if (val < min) min = val;
		    if (val > max) max = val;
		}
	    }
	    long tprev = t0;
	    double valPrev = Double.NaN;
	    // delta is 1/800 of the range, so k = 1/delta stretches the full range to 800 units. For
	    // example, min 0 and max 8 give delta 0.01, and the value 8 maps to 800.
	    double delta = .00125*(max-min);
	    DecimalFormat df = getDecimalFormat(new double[]{min, max});
	    for (int j=0; j<5; j++) {
		Element lab = new Element("text");
		// Labels alternate around each tick: i=1 moves 14 down, i=2 moves 14 up, and i=3 moves 28
		// down, so traces do not overprint.
		int sign = i%2 == 0 ? 1 : -1;
		int shift = i/2 + (i%2== 0 ? 0 : 1);

		lab.setAttribute("x", "" + (0));
		lab.setAttribute("y", "" + (600 - 150*j - sign * shift*14));
		// The five labels mark min, the quarters of the range, and max.
		double v = min + .25*(max-min)*j;
		lab.addContent(df.format(v));
		lab.setAttribute("style", "fill:" + color + ";font-size:12;stroke:" + color);
		lab.setAttribute("id", nameLabel.getAttributeValue("id") + "_" + j); // important!
		yLabels.addContent(lab);
	    }
	    double k = 1/delta;
	    for (int j = 0; j < lal.size(); j++) {
		long t = lal.get(j);
		double val = st.get(t)[i];
		if (!Double.isNaN(val)) {
		    if (count != 0) {
			sb.append('l').append(t-tprev).append((val-valPrev)*k);
		    } else {
			sb.append(t-tprev).append((val-min)*k);
		    }
		    // Three vertical moves of delta, -2*delta and delta sum to zero, so the pen ends back
		    // at the point.
		    sb.append('v').append(delta).append('v').append(-2*delta).append('v').append(delta);
		}
	    }
	    trace.setAttribute("p", sb.toString());
	    plotArea.addContent(trace);
	}
    }
    
    /**
     * Picks a pattern from the range and the magnitudes: near-zero values use scientific notation,
     * large values or ranges between 10 and 100 use integers, and everything else uses two
     * decimals. For example {0, 50} gives "####0" and {0, 5} gives "####0.00". Grouping is turned
     * off, so no thousands separators appear.
     */
    private DecimalFormat getDecimalFormat(double[] extr) {
	double diff = extr[1]-extr[0];
	DecimalFormat df;
	if (diff < .00001 && Math.abs(extr[0]) < .00001 && Math.abs(extr[1]) < .00001) {
	    df = new DecimalFormat("0.00E0#");
	} else if (diff > 1000 && (Math.abs(extr[0]) > 1000 || Math.abs(extr[1]) > 1000)) {
	    df = new DecimalFormat("####0");
	} else if (diff < 100 && diff > 10) {
	    df = new DecimalFormat("####0");
	} else {
	    df = new DecimalFormat("####0.00");
	}
	df.setGroupingUsed(false);
	return df;
    }
}
