/*
 * Serves a web page for searching job records in a MySQL database by joining the connections and
 * jobDescriptions tables. A GET with no query in the session, or with the query string
 * "showquery", draws the search form. A POST builds a Query from the form, runs it when the action
 * is "Query", and stores it in the session; later GETs with ?i=n page through that stored query's
 * result set. Query turns the form values into SQL, executeQuery runs it over one shared
 * connection with reconnect and retry, and the Field subclasses map display names to columns and
 * format each cell.
 */
package gov.velvetro.controls.webapps.enginestats;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EngineStatsMainServlet extends HttpServlet {

   private static final long serialVersionUID = 1L;

   /**
    * Number of sort selects drawn on the form. Query still keeps every posted sort name that
    * matches a known field, whatever the count.
    */
   static final int SORT_COUNT = 4;
   /**
    * Number of include rows drawn on the form; each row is a field select plus a regex text box.
    */
   static final int INCLUDE_COUNT = 4;
   static final int EXCLUDE_COUNT = 4;
   /**
    * Rows shown per result page: showQueryResults starts at row pageNo * 100 + 1 and prints at
    * most this many. Query.pageSize starts at this value when pageCount is computed.
    */
   static final int RESULT_PAGE_SIZE = 100;
   /**
    * Every paged query ends in "limit 0,1000", so totalCount and the page links cover at most 1000
    * rows, which is 10 pages of 100.
    */
   static final int MAX_RESULT_SIZE = 1000;


   /**
    * One static connection shared by all requests and sessions. executeQuery creates it on first
    * use and replaces it when it stops answering. getDbConnection raises getConnectionCount on
    * every call, including calls that fail.
    */
   static Connection dbCon = null;
   static int getConnectionCount = 0;
   /**
    * Text appended to "jdbc:mysql:" to form the connection URL. init sets it from the DbPath init
    * parameter, or to a local enginestats database when that parameter is absent.
    */
   static String dbPath;

   static final String docType = "<!DOCTYPE HTML PUBLIC \"-//W3C/DTD HTML 4.0//EN\" "
                               + "\"http://www.w3c.org/TR/REC-html40/strict.dtd\">";

   /**
    * Writes parsed dates back into the T1 and T2 inputs. SimpleDateFormat is not thread-safe and
    * the servlet instance serves many request threads, so formatDate is synchronized.
    */
   SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy H:mm");

   /**
    * parseDate tries these in order, and the first one that parses wins. SimpleDateFormat.parse
    * accepts a matching prefix and ignores trailing text, so the most specific patterns must come
    * first. For example, "3/4/21 9:30" fails the seconds pattern and is taken by "M/d/yy H:mm". If
    * "M/d/yy" came first, it would match and the time would be lost.
    */
   SimpleDateFormat[] dateInputFormats ={
                                          new SimpleDateFormat("M/d/yy H:mm:ss"),
                                          new SimpleDateFormat("M/d/yy H:mm"),
                                          new SimpleDateFormat("M/d/yy"),
                                          new SimpleDateFormat("H:mm:ss"),
                                          new SimpleDateFormat("M/d"),
                                          new SimpleDateFormat("H:mm"),
                                          new SimpleDateFormat("M")
                                        };

   /**
    * Every field the form and the results can use. The first argument is the option value and
    * table header, the second is the SQL column, and the third groups the options in each select;
    * the order here is the option order. The date columns hold epoch milliseconds: DateField reads
    * them with getLong, and the T1/T2 filter compares startTime with Date.getTime().
    */
   static final Field[] fields = {
                                   new StringField("Login Name", "loginName", 1),
                                   new StringField("Name", "name", 1),
                                   new StringField("Service Name", "serviceName", 1),
                                   new StringField("Jobs Started Count", "jobsStarted", 2),
                                   new StringField("Jobs Ended Count", "jobsEnded", 2),
                                   new DateField("Connect Time", "connectTime", 3, new SimpleDateFormat("M/d/yy H:mm:ss")),
                                   new DateField("Disconnect Time", "disConnectTime", 3, new SimpleDateFormat("M/d/yy H:mm:ss")),
                                   new StringField("Engine", "engine", 4),
                                   new StringField("Scheduler", "scheduler", 4),
                                   new StringField("Source", "source", 4),
                                   new StringField("Disposition", "disposition", 4),
                                   new StringField("Item", "item", 4),
                                   new StringField("Event", "event", 4),
                                   new DateField("Job Start Time", "startTime", 5, new SimpleDateFormat("M/d/yy H:mm:ss")),
                                   new DateField("Job End Time", "endTime", 5, new SimpleDateFormat("M/d/yy H:mm:ss"))
                                 };

   /**
    * Keys are the display names, which are also the option values fieldSelect writes. Query looks
    * up each posted name here and drops any name that is not a known field.
    */
   HashMap<String,Field> fieldsMap = new HashMap();


   @Override
   public void init() throws ServletException
   {
      dbPath = getInitParameter("DbPath");
      if(dbPath == null)
         dbPath = "//localhost/enginestats";
      try {
         // Loading the driver class lets DriverManager resolve jdbc:mysql: URLs. If it fails, init
         // throws and the servlet does not start.
         Class.forName("org.gjt.mm.mysql.Driver");
      } catch(Exception x) {
         throw new ServletException("Unable to load MySQL JDBC driver", x);
      }

      // Filled once at startup; Query reads it on every request and never changes it.
      for(int i = 0; i < fields.length; i++)
         fieldsMap.put(fields[i].getName(), fields[i]);

   }

   /**
     Handles the HTTP <code>GET</code> method.
     @param request servlet request
     @param response servlet response
     */
   @Override
   public void doGet(HttpServletRequest request, HttpServletResponse response)
   throws java.io.IOException, ServletException
   {
      ServletOutputStream out = response.getOutputStream();
      HttpSession session = request.getSession();

      // This is the Query that doPost last stored, together with its open result set. Paging
      // therefore reuses the rows already fetched and does not run the SQL again.
      Query query = (Query)session.getAttribute("query");

      response.setContentType("text/html");
      out.println(docType);

      out.println("<html>");
      out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\">");
      out.println("<script language=\"JavaScript\" src=\"enginestats.js\"></script>");
      // The form is shown when the session holds no query, or when the query string is exactly
      // "showquery", which is the link printed above the results. The form is prefilled from the
      // stored query.
      if((query == null) || ("showquery".equals(request.getQueryString()))) {
         out.println("<title>Engine Stats</title>");
         showQueryForm(request, response, query);
      } else {
         out.println("<title>Engine Stats - Query Results</title>");
         // A missing or non-numeric "i" leaves page 0. Other values are clamped to the stored
         // pageCount; for example, i=12 with 3 pages becomes page 2.
         int pageNo = 0;
         try {
            pageNo = Integer.parseInt(request.getParameter("i"));
            if(pageNo < 0)
               pageNo = 0;
            if(pageNo >= query.pageCount)
               pageNo = query.pageCount - 1;
         } catch (Exception x) {
         }
         showQueryResults(request, response, query, pageNo);
      }
      System.out.println("doGet done");
   }

   /**
     Handles the HTTP <code>POST</code> method.
     @param request servlet request
     @param response servlet response
     */
   public void doPost( HttpServletRequest request, HttpServletResponse response) 
   throws java.io.IOException, ServletException
   {

      ServletOutputStream out = response.getOutputStream();
      HttpSession session = request.getSession();

      // Every POST builds a new Query from the form. It replaces the session query below even when
      // a date fails to parse, so a later GET with ?showquery shows the rejected input.
      Query query = new Query(request, response);

      response.setContentType("text/html");
      out.println(docType);

      out.println("<html>");
      out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\">");
      out.println("<script language=\"JavaScript\" src=\"enginestats.js\"></script>");
      out.println("<title>Engine Stats - Query Results</title>");
      out.println("<p>");

      // A non-empty T1 that parseDate could not read leaves t1 null. That case prints an error and
      // the query is not run. T1 is checked before T2, so only one date error is shown.
      if((query.t1Str != null) && (!query.t1Str.equals("")) && (query.t1 == null)) {
         out.println("<p>");
         out.println("<div class=\"error\">");
         out.println("Invalid T1 input");
         out.println("</div>");
      } else if((query.t2Str != null) && (!query.t2Str.equals("")) && (query.t2 == null)) {
         out.println("<p>");
         out.println("<div class=\"error\">");
         out.println("Invalid T2 input");
         out.println("</div>");
      } else if (("Query").equals(request.getParameter("action"))) {
         showQueryResults(request, response, query, 0);
      } 

      out.println("</html>");
      // Closing the statement behind the previous query's result set releases its cursor before
      // the session drops that Query. Close errors are ignored. The old query has a result only if
      // it was run.
      Object oldQuery = session.getAttribute("query");
      if((oldQuery instanceof Query) && (((Query)oldQuery).result != null)) {
         try {
            ((Query)oldQuery).result.getStatement().close();
         } catch (SQLException x) {
         }
      }
      session.setAttribute("query", query);

      System.out.println("doPost done");

   }

   /**
    * Writes the search form prefilled from the query. When the session has no query, one is built
    * from the current request, so the display_fields cookie supplies the default field choices.
    * The form has no action attribute, so it posts to this same URL, in a new window.
    */
   void showQueryForm(HttpServletRequest request, HttpServletResponse response, Query query) throws java.io.IOException
   {

      System.out.println("showQueryForm()");

      ServletOutputStream out = response.getOutputStream();

      if(query == null)
         query = new Query(request, response);

      out.println("<div class=\"query\">");
      out.println("<form name=\"params\" method=\"post\" target=\"_blank\">");
      out.println("<table cellspacing=\"0\" cellpadding=\"3\" border=\"0\">");

      //Node Name
      out.println("<tr>");
      out.println("<td class=\"\">Node&nbsp;Name:</td>");
      out.println("<td><select name=\"node\">");
      out.println("<option value=\"\">");
      // The node options are the distinct engine values in connections. The blank first option
      // posts an empty node, which getSql treats as no node filter.
      ArrayList nodes = getNodes();
      for(int i = 0; i < nodes.size(); i++) {
         String node = (String)nodes.get(i);
         out.println("<option " + (node.equals(query.node) ? "selected" : "") + " value=\"" + htmlEscape(node) + "\">" + htmlEscape(node));
      }
      out.println("</tr>");
      //T1
      out.println("<tr>");
      out.println("<td>T1:</td>");
      out.print("<td><input size=\"35\" maxlength=\"50\" value=\"");
      // Shows the parsed date in dateFormat when T1 parsed; otherwise shows the raw text, so a
      // rejected entry can be corrected.
      if(query.t1 != null)
         out.print(formatDate(query.t1));
      else if(query.t1Str != null)
         out.print(htmlEscape(query.t1Str));
      out.println("\" name=\"t1\" type=\"text\">&nbsp;<span class=\"field-desc\">(mm/dd/yy hh:mm)&nbsp;</span></td>");
      out.println("</tr>");
      //T2
      out.println("<tr>");
      out.println("<td>T2:</td>");
      out.print("<td><input size=\"35\" maxlength=\"50\" value=\"");
      // Same rule as T1: the parsed date is shown if present, otherwise the raw text.
      if(query.t2 != null)
         out.print(formatDate(query.t2));
      else if(query.t2Str != null)
         out.print(htmlEscape(query.t2Str));
      out.println("\" name=\"t2\" type=\"text\">&nbsp;<span class=\"field-desc\">(mm/dd/yy hh:mm)&nbsp;</span></td>");
      out.println("</tr>");

      //Display fields
      out.println("<tr>");
      out.println("<td>Fields:</td>");
      out.println("<td>");
      // Draws one select per entry in fields, each preset to the display field at the same
      // position. The rest get null, which selects nothing, so the browser shows the leading blank
      // option.
      for(int i = 0; i < fields.length; i++) {
         fieldSelect(out, "fields", (i < query.displayFields.length) ? query.displayFields[i].getName() : null);
      }
      out.println("<input type=\"button\" value=\"Clear\" onclick=\"clearElements(3,15)\">");
      out.println("</td>");
      out.println("</tr>");

      //Sort
      out.println("<tr>");
      out.println("<td>Sort By:</td>");
      out.println("<td>");
      // Sort selects are filled the same way; a blank choice posts an empty name, which Query
      // drops.
      for(int i = 0; i < SORT_COUNT; i++) {
         fieldSelect(out, "sort", (i < query.sortFields.length) ? query.sortFields[i].getName() : null);
      }
      out.println("<input type=\"button\" value=\"Clear\" onclick=\"clearElements(19,15)\">");
      out.println("</td>");
      out.println("</tr>");

      //Includes
      out.println("<tr>");
      out.println("<td>Includes:</td>");
      out.println("<td>");
      // Posting "and" joins the include conditions with and; any other value joins them with or
      // (see getSql).
      out.println("<select name=\"include-logic\">");
      out.println("<option " + (("or".equals(query.includeLogic)) ? "selected" : "") + " value=\"or\">Include if any condition is met</option>");
      out.println("<option " + (("and".equals(query.includeLogic)) ? "selected" : "") + " value=\"and\">Include if all conditions are met</option>");
      out.println("</select>");
      for(int i = 0; i < INCLUDE_COUNT; i++) {
         out.println("<div class=\"include\">");
         // Rows post the parallel arrays include-field and include-text, which Query pairs by
         // position.
         fieldSelect(out, "include-field", (i < query.includeFields.length) ? query.includeFields[i].getName() : null);
         out.print("<input size=\"50\" maxlength=\"80\" value=\"");
         if(i < query.includeText.length)
            out.print(htmlEscape(query.includeText[i]));
         out.println("\" name=\"include-text\" type=\"text\">");
         out.println("</div>");
      }
      out.println("</td>");
      out.println("</tr>");

      //Excludes
      out.println("<tr>");
      out.println("<td>Excludes:</td>");
      out.println("<td>");
      // Posting "and" excludes a row only when all its conditions match; any other value excludes
      // it when any condition matches.
      out.println("<select name=\"exclude-logic\">");
      out.println("<option " + (("or".equals(query.excludeLogic)) ? "selected" : "") + " value=\"or\">Exclude if any condition is met</option>");
      out.println("<option " + (("and".equals(query.excludeLogic)) ? "selected" : "") + " value=\"and\">Exclude if all conditions are met</option>");
      out.println("</select>");
      for(int i = 0; i < INCLUDE_COUNT; i++) {
         out.println("<div class=\"exclude\">");
         // Exclude rows post exclude-field and exclude-text, which are paired by position like the
         // includes.
         fieldSelect(out, "exclude-field", (i < query.excludeFields.length) ? query.excludeFields[i].getName() : null);
         out.print("<input size=\"50\" maxlength=\"80\" value=\"");
         if(i < query.excludeText.length)
            out.print(htmlEscape(query.excludeText[i]));
         out.println("\" name=\"exclude-text\" type=\"text\">");
         out.println("</div>");
      }
      out.println("</td>");
      out.println("</tr>");


      out.println("<tr>");
      out.println("<td colspan=\"2\"><input value=\"Query\" name=\"action\" type=\"submit\">&nbsp;</td>");
      out.println("</tr>");

      out.println("</td></select>");

      out.println("</table>");
      out.println("</div>");

   }

   /**
    * Writes a bar of page links ?i=n, zero-based in the URL and shown one-based, followed by the
    * total record count. The links are GETs, so doGet pages through the session query. For
    * example, with 3 pages and pageNo 1 the bar reads <<Previous 1 [2] 3 Next>>.
    */
   void showPageSelect(HttpServletRequest request, ServletOutputStream out, Query query, int pageNo) throws java.io.IOException
   {
      out.println("<table class=\"pagesel\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" width=\"100%\">");
      out.println("<tr>");
      out.println("<td>");
      out.println("<div class=\"pagesel\">");
      out.println("Result Page:&nbsp;");
      if(pageNo > 0)
         out.println("<a href=\"" + request.getRequestURI() + "?i=" + (pageNo - 1) + "\">&lt;&lt;Previous</a>&nbsp;");
      for(int j = 0; j < query.pageCount; j++) {
         out.println("&nbsp;");
         if(j == pageNo)
            out.println("<span class=\"selpageno\">" + (j+1) + "</span>");
         else
            out.println("<a href=\"" + request.getRequestURI() + "?i=" + j + "\">" + (j+1) + "</a>");
      }
      if(pageNo + 1 < query.pageCount)
         out.println("&nbsp;<a href=\"" + request.getRequestURI() + "?i=" + (pageNo + 1) + "\">Next&gt;&gt;</a>");
      out.println("</div>");
      out.println("</td>");
      out.println("<td>");
      out.println("<div class=\"rec-found\">");
      out.println(query.totalCount + " records found");
      out.println("</div>");
      out.println("</td>");
      out.println("</tr>");
      out.println("</table>");

   }

   /**
    * Prints the SQL text, a page bar, a table of up to 100 rows, and a second page bar.
    * getResultSet runs the SQL only the first time for a given Query; later pages move the same
    * result set.
    */
   void showQueryResults(HttpServletRequest request, HttpServletResponse response, Query query, int pageNo) throws java.io.IOException
   {
      ServletOutputStream out = response.getOutputStream();

      out.println("<p>");

      out.println("<div class=\"sql\">");
      // Any non-negative pageNo produces the same SQL, because pageNo only decides whether the
      // limit clause is added.
      out.println(htmlEscape(query.getSql(pageNo)));
      out.println("<br><a href=\"?showquery\">Show Query Form</a>");
      out.println("</div>");

      try {
         // This must run before showPageSelect, because getResultSet sets the totalCount and
         // pageCount that the bar prints.
         ResultSet rs = query.getResultSet();

         showPageSelect(request, out, query, pageNo);

         boolean odd = false;
         out.println("<div class=\"data-table\">");
         out.println("<table class=\"data\" cellpadding=\"3\" cellspacing=\"2\" border=\"0\">");
         out.println("<tr class=\"header\">");
         for(int i = 0; i < query.displayFields.length; i++) {
            if(query.displayFields[i] != null)
               out.println("<th>" + query.displayFields[i].getName() + "</th>");
         }
         out.println("</tr>");

         // absolute is 1-based, so page 2 starts at row 201. The do-while reads the current row
         // before calling next(). next() is evaluated before the count test, and after 100 rows
         // the loop stops.
         rs.absolute((pageNo * RESULT_PAGE_SIZE) + 1);
         int i = 0;
         do {
            out.println("<tr class=\"" + (odd ? "odd" : "even") + "\">");
            for(int j = 0; j < query.displayFields.length; j++) {
               if(query.displayFields[j] != null) {
                  String value = query.displayFields[j].getValue(rs);
                  out.println("<td>" + ((value != null) ? htmlEscape(value) : "") + "</td>");
               }
            }
            out.println("</tr>");
            odd = !odd;
            ++i;
         } while((rs.next()) && (i < RESULT_PAGE_SIZE));

         out.println("</table>");
         out.println("</div>");

      } catch(Throwable x) {
         out.println("<div class=\"error\">");
         out.println(htmlEscape(x.toString()));
         out.println("</div>");


      }

      showPageSelect(request, out, query, pageNo);

   }

   /**
    * Writes one select that lists every field, with the display name as both option value and
    * text. The option whose name equals selected is marked selected; a null selected matches none.
    */
   void fieldSelect(ServletOutputStream out, String name, String selected) throws java.io.IOException
   {
      int lastGroup = -1;

      out.println("<select name=\"" + name + "\">");

      for(int j = 0; j < fields.length; j++) {
         // blank option separates field groups
         if(fields[j].getGroupId() != lastGroup) {
            lastGroup = fields[j].getGroupId();
            // A separator option has no value, so choosing it posts its empty text, which Query
            // drops as an unknown name.
            out.println("<option>");
         }
         out.print("<option ");
         if(fields[j].getName().equals(selected))
            out.print(" selected ");
         out.println("value=\"" + fields[j].getName() + "\">" + fields[j].getName());
      }

      out.println("</select>");
   }

   /**
    * Returns the sorted, distinct engine names from connections. On any error it prints the trace
    * and returns the names read so far, so the form still renders. Closing the statement in
    * finally also closes its result set.
    */
   ArrayList<String> getNodes()
   {
      ArrayList<String> nodes = new ArrayList();
      ResultSet rs = null;
      try {
         rs = executeQuery("select distinct engine from connections order by engine");
         while(rs.next()) {
            nodes.add(rs.getString(1));
         }
      } catch (Exception x) {
         x.printStackTrace();
      } finally {
         try {
            if(rs != null)
               rs.getStatement().close();
         } catch (SQLException x) {
         }
      }
      return nodes;
   }

   ResultSet executeQuery(String query) throws SQLException
   {
      // Uses the default of 5 retries, which allows up to 6 attempts.
      return executeQuery(query, 5);
   }

   // On failure reconnects and retries until the retry count is used up
   ResultSet executeQuery(String query, int retry) throws SQLException
   {

      // A connection that no longer answers is closed and reopened before the retry count is
      // checked; a live one is kept. With retry 5 that allows up to 6 attempts. If reconnecting
      // itself throws, that exception ends the loop at once.
      while(true) {
         try {
            if(dbCon == null)
               dbCon = getDbConnection();
            // Each call creates a new Statement. Callers release it through
            // getResultSet().getStatement().close(), as getNodes and doPost do.
            Statement stmt = dbCon.createStatement();
            return stmt.executeQuery(query);
         } catch (SQLException x) {
            if((dbCon == null) || !dbCon.isValid(5)) {
               try {
                  if(dbCon != null)
                     dbCon.close();
               } catch (SQLException y) {
               }
               dbCon = getDbConnection();
            }
            // The exception rethrown is the one from running the statement. Errors from closing
            // the old connection are discarded.
            if(retry-- <= 0)
               throw x;
         }
      }

   }

   /**
    * Builds the URL as "jdbc:mysql:" followed by dbPath and connects with a fixed user name. The
    * counter is raised before connecting, so failed attempts are counted too.
    */
   Connection getDbConnection() throws SQLException
   {
      ++getConnectionCount;
      return DriverManager.getConnection("jdbc:mysql:" + dbPath, "enginestats", "DB_PASSWORD_PLACEHOLDER");
   }

   // Escapes a value for use inside a single-quoted SQL string literal
   static String sqlEscape(String str)
   {
      if(str == null)
         return null;
      // Backslashes are doubled first, so the backslashes added before quotes are not doubled
      // again. For example, O'Brien becomes O\'Brien.
      return str.replace("\\", "\\\\").replace("'", "\\'");
   }

   // Encodes a plain text value for output in HTML content or attributes
   private static String htmlEscape(String str)
   {
      if(str == null)
         return null;
      // Escapes one character at a time; for example, a<b & "c" becomes a&lt;b &amp;
      // &quot;c&quot;.
      StringBuilder sb = new StringBuilder(str.length());
      for(int i = 0; i < str.length(); i++) {
         char c = str.charAt(i);
         switch(c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   private synchronized String formatDate(Date date)
   {
      return dateFormat.format(date);
   }

   /**
    * Returns the first successful parse among dateInputFormats, or null when none matches. A null
    * str also gives null, because parse throws and the exception is caught. Synchronized because
    * the format objects are shared and not thread-safe.
    */
   synchronized Date parseDate(String str)
   {
      for(int i = 0; i < dateInputFormats.length; i++) {
         try {
            Date date = dateInputFormats[i].parse(str);
            // The pattern shows which fields came from the input. Any field the pattern lacks is
            // left at its 1970-01-01 default until the lines below replace it.
            String datePattern = dateInputFormats[i].toPattern();
            System.out.println("Date matched pattern: " + datePattern);
            Calendar c = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            c.setTime(date);
            now.setTime(new Date());
            // fill in the parts the pattern does not contain from the current date
            if(datePattern.indexOf("yy") == -1)
               c.set(Calendar.YEAR, now.get(Calendar.YEAR));
            // Example: "9:30" matches H:mm and is replaced with today's year, day and month,
            // giving today at 9:30. "3" matches M and gives March of this year, on today's day of
            // month, at midnight.
            if(datePattern.indexOf("d") == -1)
               c.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
            if(datePattern.indexOf("M") == -1)
               c.set(Calendar.MONTH, now.get(Calendar.MONTH));
            System.out.println("Date value: " + c.getTime());
            return c.getTime();
         } catch (Exception x) {
         }
      }
      return null;
   }

   /**
    * Holds one search: the form values, the SQL built from them, and, once run, the result set
    * with its totalCount and pageCount. After the constructor, all five Field and String arrays
    * are non-null, possibly empty, and getSql relies on that.
    */
   class Query
   {
      String node = null;
      Date t1 = null;
      Date t2 = null;
      Field[] displayFields = null;
      Field[] sortFields = null;
      Field[] includeFields =  null;
      String includeLogic = null;
      String[] includeText = null;
      Field[] excludeFields = null;
      String excludeLogic = null;
      String[] excludeText = null;
      String t1Str = null;
      String t2Str = null;
      /**
       * Set by getResultSet on the first call and reused for paging. doPost closes its statement
       * when a newer query replaces this one in the session.
       */
      ResultSet result = null;
      int totalCount;
      int pageNo = -1;
      /**
       * Used only to work out pageCount; the "pagesize" parameter replaces it when the value is
       * numeric.
       */
      int pageSize = RESULT_PAGE_SIZE;
      int pageCount;

      public Query(HttpServletRequest request, HttpServletResponse response)
      {
         node = request.getParameter("node");
         t1Str = request.getParameter("t1");
         t2Str = request.getParameter("t2");
         String pageSizeStr = request.getParameter("pagesize");
         Cookies cookies = new Cookies(request);

         // t1 and t2 are null when the input is missing, empty or unparseable; doPost tells these
         // cases apart by also checking t1Str and t2Str.
         t1 = parseDate(t1Str);
         t2 = parseDate(t2Str);

         // A missing or non-numeric pagesize keeps the default.
         try {
            pageSize = Integer.parseInt(pageSizeStr);
         } catch (Exception x) {
         }

         ArrayList list = new ArrayList();

         //Display Fields
         String[] fieldNames = request.getParameterValues("fields");
         // When the form sends "fields", the choice is saved as "|Name|Name|" (URL-encoded: names
         // hold spaces, which a cookie value cannot) in a long-lived cookie. Without it, for
         // example when the form is first shown from a GET, the list is rebuilt from that cookie.
         // Names not in fieldsMap are skipped and duplicates are kept.
         if(fieldNames != null) {
            StringBuffer cookie = new StringBuffer("|");
            Field field;
            for(int i = 0; i < fieldNames.length; i++) {
               if((field = fieldsMap.get(fieldNames[i])) != null) {
                  list.add(field);
                  cookie.append(field.getName());
                  cookie.append("|");
               }
            }
            Cookie c = new Cookie("display_fields", URLEncoder.encode(cookie.toString(), StandardCharsets.UTF_8));
            c.setMaxAge(Integer.MAX_VALUE);
            response.addCookie(c);
         } else {
            Cookie cookie = cookies.getCookie("display_fields");
            if(cookie != null) {
               StringTokenizer cookieTokens = new StringTokenizer(URLDecoder.decode(cookie.getValue(), StandardCharsets.UTF_8), "|");
               Field field;
               while(cookieTokens.hasMoreTokens()) {
                  if((field = fieldsMap.get(cookieTokens.nextToken())) != null)
                     list.add(field);
               }
            }
         }
         displayFields = (Field[])list.toArray(new Field[list.size()]);

         list.clear();

         //Sort Fields
         fieldNames = request.getParameterValues("sort");
         // Unknown names, including the blank option, are dropped. sortFields keeps the chosen
         // fields in form order, with duplicates.
         if(fieldNames != null) {
            Field field;
            for(int i = 0; i < fieldNames.length; i++) {
               System.out.println("sort: " + fieldNames[i]);
               if((field = fieldsMap.get(fieldNames[i])) != null)
                  list.add(field);
            }
         } else {
            System.out.println("sort is null");
         }
         sortFields = (Field[])list.toArray(new Field[list.size()]);

         //Includes
         includeLogic = request.getParameter("include-logic");
         list.clear();
         fieldNames = request.getParameterValues("include-field");
         if(fieldNames != null) {
            Field field;
            for(int i = 0; i < fieldNames.length; i++) {
               if((field = fieldsMap.get(fieldNames[i])) != null) {
                  list.add(field);
               }
            }
         }
         includeFields = (Field[])list.toArray(new Field[list.size()]);
         //Includes text
         list.clear();
         // A text is kept only when the include-field at the same position is a known field, so
         // includeFields[k] and includeText[k] stay paired. For example, fields [Engine, "", Item]
         // with texts [a, b, c] give fields [Engine, Item] and texts [a, c].
         includeText = request.getParameterValues("include-text");
         if(includeText != null) {
            for(int i = 0; i < includeText.length; i++) {
               if((fieldNames != null) && (i < fieldNames.length) && (fieldsMap.get(fieldNames[i]) != null))
                  list.add(includeText[i]);
            }
         }
         includeText = (String[])list.toArray(new String[list.size()]);

         //Excludes
         excludeLogic = request.getParameter("exclude-logic");
         list.clear();
         fieldNames = request.getParameterValues("exclude-field");
         if(fieldNames != null) {
            Field field;
            for(int i = 0; i < fieldNames.length; i++) {
               if((field = fieldsMap.get(fieldNames[i])) != null) {
                  list.add(field);
               }
            }
         }
         excludeFields = (Field[])list.toArray(new Field[list.size()]);
         //Excludes text
         list.clear();
         // fieldNames now holds exclude-field, so the same position rule pairs excludeFields with
         // excludeText.
         excludeText = request.getParameterValues("exclude-text");
         if(excludeText != null) {
            for(int i = 0; i < excludeText.length; i++) {
               if((fieldNames != null) && (i < fieldNames.length) && (fieldsMap.get(fieldNames[i]) != null))
                  list.add(excludeText[i]);
            }
         }
         excludeText = (String[])list.toArray(new String[list.size()]);

      }

      public String getSql(int pageNo)
      {
         return getSql("select *", pageNo);
      }

      /**
       * Passing -1 leaves out the limit clause, so the count covers every matching row.
       */
      public String getCountSql()
      {
         return getSql("select count(*)", -1);
      }

      /**
       * Joins the optional node, time, include and exclude conditions with " and ", always adds
       * the join condition, then adds order by and limit. For example, node n1 and sort Item give:
       * select * from connections,jobDescriptions where (jobDescriptions.engine = 'n1') and
       * (connections.engine = jobDescriptions.engine) and (connections.circularEntry =
       * jobDescriptions.connectionId) order by item limit 0,1000.
       */
      private String getSql(String start, int pageNo)
      {
         StringBuffer where = new StringBuffer();
         StringBuffer order = new StringBuffer();
         StringBuffer limit = new StringBuffer();
         StringBuffer q = new StringBuffer();

         if((node != null) && (!node.equals(""))) {
            where.append(" (jobDescriptions.engine = '");
            where.append(sqlEscape(node));
            where.append("') and (connections.engine = jobDescriptions.engine) ");
         }
         // t1 and t2 compare against startTime as epoch milliseconds, so T1 and T2 bound the job
         // start only.
         if(t1 != null) {
            if(where.length() > 0)
               where.append(" and ");
            where.append(" (startTime >= ");
            where.append(t1.getTime());
            where.append(")");
         }
         if(t2 != null) {
            if(where.length() > 0)
               where.append(" and ");
            where.append(" (startTime <= ");
            where.append(t2.getTime());
            where.append(")");
         }

         // groupStart records the length before " and (", so the whole group is cut off if every
         // text is empty. condStart marks where the conditions begin, so a joiner goes only
         // between conditions. For example, texts "", x, y for Engine, Item, Item with or give
         // ((item REGEXP 'x')or(item REGEXP 'y')).
         if(includeFields.length > 0) {
            int groupStart = where.length();
            if(where.length() > 0)
               where.append(" and ");
            where.append("(");
            int condStart = where.length();
            for(int i = 0; i < includeFields.length; i++) {
               if(i < includeText.length) {
                  if(!"".equals(includeText[i])) {
                     if(where.length() > condStart) {
                        where.append("and".equals(includeLogic) ? "and" : "or");
                     }
                     where.append("(");
                     where.append(includeFields[i].getTableColumnName());
                     where.append(" REGEXP '");
                     where.append(sqlEscape(includeText[i]));
                     where.append("')");
                  }
               }
            }
            if(where.length() == condStart)
               where.setLength(groupStart);
            else
               where.append(")");
         }

         // Same shape as the includes, wrapped in "not (...)". With or, a row is dropped when any
         // regex matches; with and, only when all of them match.
         if(excludeFields.length > 0) {
            int groupStart = where.length();
            if(where.length() > 0)
               where.append(" and ");
            where.append(" not ");
            where.append("(");
            int condStart = where.length();
            for(int i = 0; i < excludeFields.length; i++) {
               if(i < excludeText.length) {
                  if(!"".equals(excludeText[i])) {
                     if(where.length() > condStart) {
                        where.append("and".equals(excludeLogic) ? "and" : "or");
                     }
                     where.append("(");
                     where.append(excludeFields[i].getTableColumnName());
                     where.append(" REGEXP '");
                     where.append(sqlEscape(excludeText[i]));
                     where.append("')");
                  }
               }
            }
            if(where.length() == condStart)
               where.setLength(groupStart);
            else
               where.append(")");
         }

         // The join condition is always added, so the where clause is never empty. Without it, the
         // two tables in the from list would form a cross product.
         if(where.length() > 0)
            where.append(" and ");
         where.append(" (connections.circularEntry = jobDescriptions.connectionId)");

         if(sortFields.length > 0) {
            order.append("order by ");
            for(int i = 0; i < sortFields.length; i++) {
               if(i > 0)
                  order.append(", ");
               order.append(sortFields[i].getTableColumnName());
            }
         }

         // Paging is done on the result set in showQueryResults, not in SQL, so every page uses
         // the same limit 0,1000.
         if(pageNo >= 0) {
            limit.append("limit 0,");
            limit.append(MAX_RESULT_SIZE);
         }

         q.append(start);
         q.append(" from connections,jobDescriptions");
         if(where.length() > 0) {
            q.append(" where ");
            q.append(where);
            q.append(' ');
         }
         q.append(order);
         q.append(' ');
         q.append(limit);

         return q.toString();
      }

      /**
       * Runs the query once and caches the result. Moving to the last row makes getRow return the
       * row count, which the limit caps at 1000. pageCount rounds up: 250 rows with pageSize 100
       * gives 2 full pages plus 1, so 3. On an empty result, last() finds no row and getRow
       * returns 0, so both counts are 0.
       */
      public ResultSet getResultSet() throws Exception
      {
         if(result == null) {
            result = executeQuery(getSql(0));
            result.last();
            totalCount = result.getRow();
            pageCount = totalCount / pageSize; 
            if(totalCount % pageSize > 0)
               pageCount++;
         }
         return result;
      }
   }

   /**
    * Indexes the request's cookies by name; when a name repeats, the later cookie wins. If the
    * request has no cookies, getCookies returns null and the map stays empty.
    */
   class Cookies {
      HashMap<String,Cookie> cookies = new HashMap();

      public Cookie getCookie(String name)
      {
         return cookies.get(name);
      }

      public Cookies(HttpServletRequest request)
      {
         Cookie[] cks = request.getCookies();
         if(cks != null) 
            for(int i = 0; i < cks.length; i++)
               cookies.put(cks[i].getName(), cks[i]);
      }
   }

   /**
    * Ties a display name to a SQL column and a group id. The name is used in the form and the
    * headers, the column in SQL and when reading rows, and the group id lets fieldSelect insert
    * blank separators. Subclasses decide how a cell value is read and formatted.
    */
   static abstract class Field {
      String name;
      String tableColumnName;
      int groupId;

      public Field(String name, String tableColumnName, int groupId)
      {
         this.name = name;
         this.tableColumnName = tableColumnName;
         this.groupId = groupId;
      }

      public abstract String getValue(ResultSet rs) throws SQLException;

      public String getTableColumnName()
      {
         return tableColumnName;
      }

      public String getName()
      {
         return name;
      }

      public int getGroupId()
      {
         return groupId;
      }
   }

   static class StringField extends Field {
      public StringField(String name, String tableColumnName, int groupId)
      {
         super(name, tableColumnName, groupId);
      }
      @Override
      public String getValue(ResultSet rs) throws SQLException
      {
         // Reads the cell as text by column name; SQL NULL comes back as null, which
         // showQueryResults prints as an empty cell.
         return rs.getString(tableColumnName);
      }
   }

   static class IntField extends Field {
      public IntField(String name, String tableColumnName, int groupId)
      {
         super(name, tableColumnName, groupId);
      }
      @Override
      public String getValue(ResultSet rs) throws SQLException
      {
         return rs.getString(tableColumnName);
      }
   }

   /**
    * The column holds epoch milliseconds. getLong returns 0 for SQL NULL, so both 0 and NULL show
    * as an empty cell.
    */
   static class DateField extends Field {
      SimpleDateFormat dateFormat;

      public DateField(String name, String tableColumnName, int groupId, SimpleDateFormat dateFormat)
      {
         super(name, tableColumnName, groupId);
         this.dateFormat = dateFormat;
      }

      @Override
      public synchronized String getValue(ResultSet rs) throws SQLException
      {
         long ld = rs.getLong(tableColumnName);
         return (ld == 0) ? null : dateFormat.format(new Date(ld));
      }
   }


}
