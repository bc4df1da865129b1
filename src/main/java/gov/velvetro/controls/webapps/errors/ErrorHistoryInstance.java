/*
 * Serves error-history pages as HTML. setupParameters reads the request into the sp fields, and
 * processGet then picks a page from the type parameter; every page method reads those fields, so
 * setupParameters must run first. Day, minutes and set pages show either a per-class summary
 * table, built from a grouped SQL query, or, when a class is given, a text listing through
 * ErrorListQuery whose columns and sort come from the fields and order parameters. Process-status
 * and task-list pages instead run a one-shot data acquisition job and render the object it
 * returns. Each page writes to out between one docHeader and one matching docFooter.
 */
package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ObjectCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.errors.ClientReport;
import gov.velvetro.controls.daq.errors.ErrorEntry;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.ErrorListItem;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.tools.dateUtils.TimeUtils;
import gov.velvetro.controls.webapps.HttpServletRequestInstance;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the parsed parameters of the request it was built with. Output goes to the out stream,
 * servletURL, query and sendError, none of which is declared in this class, so they come from
 * HttpServletRequestInstance.
 */
class ErrorHistoryInstance extends HttpServletRequestInstance
{
    /**
     * Used as-is when the fields or order parameter is missing. defaultReport compares these
     * arrays by identity, so a request that spells out the same list, for example
     * fields=0,1,2,3,4,5,6,7,8,9,10,11,12, gets a new array and is not treated as the default
     * report.
     */
    final static int defaultReportFields[] = {0,1,2,3,4,5,6,7,8,9,10,11,12};
    final static int defaultOrder[] = {2,4,0};

    /**
     * getDateFromParam lowercases the parameter before looking it up here, so "Mon" and "MON"
     * match as well as "mon".
     */
    final static HashMap<String,Integer> daysOfWeekMap = new HashMap<String,Integer>(7);
    
    /**
     * SimpleDateFormat keeps parse state and is not thread-safe; these are instance fields, so
     * each instance has its own copies.
     */
    final SimpleDateFormat timeFormat                   = new SimpleDateFormat("HH:mm");
    final SimpleDateFormat dateFormat                   = new SimpleDateFormat("EEEE, MMM d, yyyy");
    final SimpleDateFormat dateParameterFormat          = new SimpleDateFormat("MM-dd-yyyy");

    String spType;          // summary parameter type
    Date   spDate;          // summary parameter date instance
    /**
     * Stays 0 when the parameter is missing or not a number, and createMinutesErrorDoc rejects
     * anything that is not above zero.
     */
    int    spMinutes;       // summary parameter minutes
    String spClass;         // summary parameter error class
    int    spError;         // summary parameter error code number
    int    spSet;           // summary parameter data set number
    int    spGroup;         // summary parameter group index
    int    spFields[];      // list of fields to be displayed
    int    spOrder[];       // list of fields that order will determined by

    /**
     * True only when neither fields nor order was supplied. The list page then adds a heading and
     * subtotal for each error code, a grand total and an error-description table.
     */
    boolean defaultReport;  // used to determine if default summary report or not

    /**
     * Filled once in the static block. Its order fixes the row order of the summary table, and
     * validateClass falls back to its first entry.
     */
    static String classNames[];
    
    static
    {
        daysOfWeekMap.put("mon",new Integer(Calendar.MONDAY));
        daysOfWeekMap.put("tue",new Integer(Calendar.TUESDAY));
        daysOfWeekMap.put("wed",new Integer(Calendar.WEDNESDAY));
        daysOfWeekMap.put("thu",new Integer(Calendar.THURSDAY));
        daysOfWeekMap.put("fri",new Integer(Calendar.FRIDAY));
        daysOfWeekMap.put("sat",new Integer(Calendar.SATURDAY));
        daysOfWeekMap.put("sun",new Integer(Calendar.SUNDAY));

        classNames    = ErrorEntry.getClassNames();

    }


    public ErrorHistoryInstance(HttpServlet servlet, HttpServletRequest request,HttpServletResponse response)
    {
        super(servlet,request,response);
    }

    /**
     * Matches exactly and with case, so a name that differs only in case also falls back to the
     * first class name. An unknown name therefore never reaches a query. This needs a non-null cn
     * and at least one class name.
     */
    private String validateClass(String cn)
    {
        String[] classNames = ErrorHistoryInstance.classNames;
        
        for(String class_name:classNames)
                if (cn.equals(class_name))
                        return cn;
        return classNames[0]; // default to the first class
    }

    /**
     * Only the first value of each parameter is used. Numeric parameters become 0 when missing or
     * malformed, so minutes=abc gives 0 and then "Invalid request". spDate is null when the date
     * is missing or cannot be parsed. spClass is null only when no class was given, and that null
     * is what makes the page methods choose the summary over the list.
     */
    void setupParameters()
    {

        String tmp[] = request.getParameterValues("type");
        spType = (tmp == null ? "" : tmp[0]);

        tmp = request.getParameterValues("date");
        spDate = (tmp == null ? null : getDateFromParam(tmp[0]));

        tmp = request.getParameterValues("minutes");
        spMinutes = (tmp == null ? 0 : parseInt(tmp[0],0));

        tmp = request.getParameterValues("class");
        spClass = (tmp == null ? null : validateClass(tmp[0]));

        tmp = request.getParameterValues("error");
        spError = (tmp == null ? 0 : parseInt(tmp[0],0));

        tmp = request.getParameterValues("set");
        spSet = (tmp == null ? 0 : parseInt(tmp[0],0));

        tmp = request.getParameterValues("group");
        spGroup = (tmp == null ? 0 : parseInt(tmp[0],0));

        tmp = request.getParameterValues("fields");
        spFields =  (tmp==null ? defaultReportFields:getIntArrayParam(tmp[0]));

        tmp = request.getParameterValues("order");
        spOrder =  (tmp==null ? defaultOrder:getIntArrayParam(tmp[0]));

        // Reference comparison is deliberate: it is true only if both arrays came from the
        // defaults above and not from parsing.
        defaultReport = (spFields==defaultReportFields && spOrder==defaultOrder);

    }


    /**
     * Splits on commas and quietly drops any token that is not an integer. StringTokenizer skips
     * empty tokens, so "4,,x,0" gives {4,0}. A token with a space, such as " 4", fails to parse
     * and is dropped. An input with no valid numbers gives an empty array.
     */
    int[] getIntArrayParam(String param)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
	StringTokenizer tokens = new StringTokenizer(param,",");
	while(tokens.hasMoreTokens())
        {
            try
            { list.add(new Integer(tokens.nextToken())); }
            catch(Exception e)
            { }
        }

        int array[] = new int[list.size()];
        for(int i=0;i<array.length;++i)
            array[i] = list.get(i);

        return array;
    }


    /**
     * The type is matched without regard to case. A missing type (read as "") or any unknown type
     * shows the links page.
     */
    public void processGet()throws IOException,ServletException
    {
        setupParameters();

        if (spType.equalsIgnoreCase("day"))
            createDayErrorDoc();
        else
        if (spType.equalsIgnoreCase("minutes"))
            createMinutesErrorDoc();
        else
        if (spType.equalsIgnoreCase("set"))
            createErrorSetDoc();
        else
        if (spType.equalsIgnoreCase("procstatus"))
            createErrorProcessStatsDoc();
        else
        if (spType.equalsIgnoreCase("tasklist"))
            createTaskListDoc();
        else
            createErrorLinksDoc();
    }


    void createErrorLinksDoc()
    {
        docHeader("Acnet Errors");
        out.println("<h4>");

        out.println("<a href=\"BigSaveSummary\">Big Save</a><br>");
        out.println("<a href=\"ColliderShotSummary\">Collider Shot</a><br>");
        out.println("<a href=\"PbarTransferShotSummary\">Pbar Transfer</a><br>");
        out.println("<a href=\"RecyclerShotSummary\">Recycler Shot</a><br>");

        // Inside an href the ampersand is written as &amp;, which browsers turn back into & when
        // they follow the link.
        out.println("<p><a href=\"ErrorHistory?type=day&amp;date=today\">Today</a><br>");
        out.println("<a href=\"ErrorHistory?type=day&amp;date=yesterday\">Yesterday</a><br>");
        out.println("<a href=\"ErrorHistory?type=minutes&amp;minutes=10\">Last 10 minutes</a><br>");
        out.println("<a href=\"ErrorHistory?type=minutes&amp;minutes=30\">Last 30 minutes</a><br>");
        out.println("<a href=\"ErrorHistory?type=minutes&amp;minutes=60\">Last 60 minutes</a><br>");
        out.println("<p><a href=\"ErrorHistory?type=day&amp;date=mon\">Monday</a><br>");
        out.println("<a href=\"ErrorHistory?type=day&amp;date=tue\">Tuesday</a><br>");
        out.println("<a href=\"ErrorHistory?type=day&amp;date=wed\">Wednesday</a><br>");
        out.println("<a href=\"ErrorHistory?type=day&amp;date=thu\">Thursday</a><br>");
        out.println("<a href=\"ErrorHistory?type=day&amp;date=fri\">Friday</a><br>");
        out.println("<a href=\"ErrorHistory?type=day&amp;date=sat\">Saturday</a><br>");
        out.println("<a href=\"ErrorHistory?type=day&amp;date=sun\">Sunday</a><br>");

        out.println("</h4>");
        docFooter("Acnet Errors");

    
    }






    /**
     * Keeps only the last object the job delivers. getErrorItem reads it only after
     * waitForCompletion returns, and the value may be data or an Exception.
     */
    class ObjectCallback implements ObjectCallbackInterface
    {
        Object theObject = null;

        public void objectCallback(Object object)
        {
            theObject = object;
        }
    }


    /**
     * Runs one immediate acquisition of ErrorListItem(subitem) and waits for it. Here subitem 0
     * feeds the process-status page and 1 feeds the task list. On a delivered or thrown exception
     * it sends a 500 and returns null, so callers check the result type and write nothing more.
     */
    Object getErrorItem(int subitem) throws IOException
    {
            ObjectCallback sink = new ObjectCallback();
            DaqUser user = new DaqUser("errors-servlet", OpenAccessHost.getClient("Errorz").getOperationalNodeName());

            DaqJob job = new DaqJob(new AcceleratorSource(), 
                        new ObjectCallbackDisposition(sink), new ErrorListItem(subitem), 
                        new OnceImmediateEvent(), user, new DaqJobControl(null,null,null,false));
            
            try
            {
                job.start();
                job.waitForCompletion();
            
                // A failure can come back as an Exception object through the callback rather than
                // being thrown, so it is checked here too.
                if (sink.theObject instanceof Exception)
                {
                    sendError(500,((Exception)sink.theObject).getMessage());
                    sink.theObject = null;
                }
            }
            catch(Exception exception)
            {
                System.out.println("Exception = " + exception);
                sendError(500,exception.getMessage());
                sink.theObject = null;
            }

            // Reached after success and after a caught failure alike, because the catch does not
            // rethrow.
            user.disconnectDataAcquisitionServer();

            return sink.theObject;

    }





    /**
     * Writes a page only when the job returned a String. After a failure sendError has already
     * answered and the result is null; any other result type gives no page body.
     */
    void createErrorProcessStatsDoc()  throws IOException
    {
        Object sink = getErrorItem(0);

        if(sink instanceof String)
        {
                docHeader("Acnet Errors","Process Status");
                out.println("<body class=\"stats\">");
                out.println("<pre>");
                out.println((String)sink);
                docFooter("Acnet Errors","Process Status");
        }
    }


    /**
     * Renders the ClientReport array as a table, one row per report. The node name is printed only
     * on the first row of a run of equal node names; later rows of the run get a blank cell.
     */
    void createTaskListDoc()  throws IOException
    {
        String lastNode = "";

        Object sink = getErrorItem(1);

        if(sink instanceof ClientReport[])
        {
                ClientReport[] array = (ClientReport[])sink;


                out.println("<html>");
                out.println("<head>");
                out.println("<title>Acnet Errors</title>");
                out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.controls.example/controls/stylesheets/acneterrors.css\">");
                out.println("</head>");
                out.println("<body>");
                docHeader("Acnet Errors","Task List");

                out.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
                out.print("<tr class=\"header\">");
                out.print("<th>Node</th>");
                out.print("<th>Task</th>");
                out.print("<th >Up Time</th>");
                out.print("<th class=\"right\">Age (Secs)</th>");
                out.print("<th class=\"right\">Total Skipped</th>");
                out.print("<th class=\"right\">Total Skipped</th>");
                out.println("</tr>");

                if (array.length>0)
                {
                        int longestNodeName = 0;
                        int totalSkipped = 0;

                        for(int i=0;i<array.length;++i)
                        { 
                                ClientReport entry = array[i];

                                String strNodeName = "&nbsp;";

                                // longestNodeName counts node runs, and its low bit picks the
                                // shading. For nodes A, A, B the count goes 1, 1, 2, giving odd,
                                // odd, even. A node that comes back after another node starts a
                                // new run.
                                if (!lastNode.equals(entry.getNodeName()))
                                {
                                        lastNode = strNodeName = entry.getNodeName();
                                        ++longestNodeName;
                                }

                                out.print("<tr class=" + (((longestNodeName & 1) > 0) ? "\"odd\"" : "\"even\"") + ">");
                                out.print("<td><b>" +  strNodeName + "</td>");
                                out.print("<td nowrap>" + entry.getTaskName() + "</td>");
                                out.print("<td nowrap>" + entry.getTaskUpTime() + "</td>");
                                out.print("<td class=\"number\">" + entry.getAge() + "</td>");
                                out.print("<td class=\"number\">0</td>");
                                out.println("</tr>");

                        }
                        out.println("<tr colspan=\"12\"><td height=\"12\"></tr>");


                        out.print("<tr class=\"total\">");
                        out.print("<td colspan=\"11\">&nbsp;</td>");
                        out.print("<td class=\"total\">" + totalSkipped + "</td>");
                        out.println("</tr>");
                }
                else
                    out.println("<tr><td class=\"no-errors\" nowrap colspan=\"12\">No errors found</td></td>");


                out.println("</table>");
                docFooter("Acnet Errors","Task List");
                out.println("</body>");
                out.println("</html>");

        }


    }




    /**
     * Needs a resolved spDate, otherwise it answers "Invalid request". Any failure is logged and
     * answered with a 500 that names only the exception class.
     */
    void createDayErrorDoc() throws IOException,ServletException
    {
        if (spDate != null)
        {
            try
            {
                String dateStr = dateFormat.format(spDate);
                if (spClass != null)
                {
                    // The back link re-encodes the raw date parameter, such as "mon", not the
                    // resolved date, so following it works out the relative day again.
                    String link = servletURL + "?type=day&date=" + URLEncoder.encode(request.getParameterValues("date")[0], "UTF-8");
                    createErrorListTextDoc(new ErrorListQuery(spDate,spClass,spError),spClass + ": " + dateStr,link);
                }
                else
                {
                        ErrorSummary array[] = getErrorSummary(spDate);
                        createErrorSummaryDoc(array,dateStr);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                sendError(500,exception.getClass().getName());
            }
        } else
            sendError(500,"Invalid request");


    }



    /**
     * The label is singular for one minute: 1 gives "Last minute" and 30 gives "Last 30 minutes".
     */
    void createMinutesErrorDoc() throws IOException
    {
        if (spMinutes>0)
        {
            try
            {
                String label = "Last " + (spMinutes>1 ? (spMinutes + " minutes") : "minute");
                if (spClass != null)
                {
                    String link = servletURL + "?type=minutes&minutes=" + spMinutes;
                    createErrorListTextDoc(new ErrorListQuery(spMinutes,spClass,spError),spClass + ": " + label,link);
                }
                else
                {
                        ErrorSummary array[] = getErrorSummary(spMinutes);
                        createErrorSummaryDoc(array,label);
                    }
            }
            catch(Exception exception)
            {
                sendError(500,exception.getClass().getName());
            }
        } else
            sendError(500,"Invalid request");


    }



    /**
     * Needs a set above zero. The page label comes from SavedDataSource built on the group index,
     * and if that lookup fails the label falls back to "File Index: " plus the group.
     */
    void createErrorSetDoc() throws IOException
    {
        if (spSet>0)
        {
            try
            {
                String label;

                // This inner try keeps a failed label lookup from stopping the page; only errors
                // in the query or rendering reach the outer 500.
                try
                {
                    SavedDataSource ds = new SavedDataSource(spGroup);                 
                    label = ds.getFileAlias() + " - " + ds.getTitle() + "<br>" +
                        dateFormat.format(ds.getStartTime()) + " " + timeFormat.format(ds.getStartTime());

                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                    label = "File Index: " + spGroup;
                }
        
                if (spClass != null)
                {
                        String link = servletURL + "?type=set&set=" + spSet;
                        createErrorListTextDoc(new ErrorListQuery(spSet,spGroup,spClass,spError),spClass + ": " + label,link);
                }
                else
                {
                        ErrorSummary array[] = getErrorSummary(spSet,spGroup);
                        createErrorSummaryDoc(array,label);
                }
            }
            catch(Exception exception)
            {
                sendError(500,exception.getClass().getName());
            }
            
        } else
            sendError(500,"Invalid request");


    }



    /**
     * Adds grouping separators for the default locale, so 1234567 becomes "1,234,567" where the
     * comma is the separator.
     */
    String fmt(int val)
    {
        return String.format("%,d",val);
    }


    /**
     * Escapes the five HTML-special characters and passes null through; "a&b" becomes "a&amp;b".
     * This lets the query string sit inside an href, with parameters appended as "&amp;".
     */
    private static String encodeAttribute(String value)
    {
        if (value == null)
            return null;

        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ++i)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }




    /**
     * Writes one block of rows per class in classNames order, shaded by the parity of the class
     * index. The first row of a block carries the class link and later rows leave that cell blank.
     * A subtotal row is added only when a class has more than one error, and a class with no
     * errors gets a single row of zeros.
     */
    void createErrorSummaryDoc(ErrorSummary summary[],String title) throws IOException
    {

        int grandErrorCount = 0;
        int grandRepCount = 0;
        // The current query string is escaped so its & become &amp;, which matches the
        // "&amp;class=" and "&amp;error=" appended below.
        String url = servletURL + "?" + encodeAttribute(query);

        docHeader("Acnet Errors Summary",title);

        out.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
        out.print("<tr class=\"header\">");
        out.print("<th>Class</th>");
        out.print("<th colspan=2>Error</th>");
        out.print("<th class=\"right\">Total Entries</th>");
        out.print("<th class=\"right\">Total Errors</th>");
        out.println("</tr>");

        for(int i=0;i < summary.length ;++i)
        {
            ErrorSummaryEntry array[] = summary[i].getErrors();
            int classErrorCount = 0;
            int classRepCount = 0;

            String errorClassURL = url + "&amp;class=" + summary[i].getErrorClass();

            // Check to see if array has zero elements, if so, just ouput class line.
            if (array.length > 0)
            {
                for(int j=0;j<array.length;++j)
                {
                    out.print("<tr class=" + (((i & 1) > 0) ? "\"odd\"" : "\"even\"") + ">");

                    if (j==0)
                        out.print("<td><a href=\"" + errorClassURL + "\">" + summary[i].getErrorClass() + "</a></td>");
                    else
                        out.print("<td>&nbsp;</td>");

                    out.print("<td>");

                    out.print("<a href=\"" + errorClassURL + "&amp;error=" + array[j].getError() + "\">");

                    out.print(array[j].getErrorCodeText() + "</a></td>");
                    out.print("<td>" + array[j].getErrorNumericText() + "</td>");
                    out.print("<td class=\"number\">" + fmt(array[j].getEntryCount()) + "</td>");
                    out.print("<td class=\"number\">" + fmt(array[j].getErrorCount()) + "</td>");
                    out.println("</tr>");
            
                }

                // The totals come from the summary object, not from adding up the printed rows.
                // For a class with 3 entries and 5 errors and another with 2 and 2, the total row
                // shows 5 and 7.
                classErrorCount += summary[i].getTotalErrors();
                classRepCount += summary[i].getTotalEntries();

                if (array.length>1)
                {
                    out.print("<tr class=" + (((i & 1) > 0) ? "\"odd\"" : "\"even\"") + ">");
                    out.print("<td colspan=\"3\">" + "&nbsp;" + "</td>");
                    out.print("<td class=\"subtotal\">" + fmt(summary[i].getTotalEntries()) + "</td>");
                    out.print("<td class=\"subtotal\">" + fmt(summary[i].getTotalErrors()) + "</td>");
                    out.println("</tr>");
                }
            } else // array.length == 0
            {
                out.print("<tr class=" + (((i & 1) > 0) ? "\"odd\"" : "\"even\"") + ">");
                out.print("<td><a href=\"" + errorClassURL + "\">" + summary[i].getErrorClass() + "</td>");
                out.print("<td>" + "&nbsp;" + "</td>");         // empty cell
                out.print("<td>" + "&nbsp;" + "</td>");
                out.print("<td class=\"number\">0</td>");
                out.print("<td class=\"number\">0</td>");
                out.println("</tr>");
        
            }

            grandErrorCount += classErrorCount;
            grandRepCount   += classRepCount;
        }
        out.println("<tr><td height=\"12\"></tr>");

        out.print("<tr class=\"total\">");
        out.print("<td><a href=\"" + url + "&amp;class=all\">All</a><br>");
        out.print("<td colspan=\"2\">&nbsp;</td>");
        out.print("<td class=\"total\">" + fmt(grandRepCount) + "</td>");
        out.print("<td class=\"total\">" + fmt(grandErrorCount) + "</td>");
        out.println("</tr>");

        out.println("</table>");

        out.println("<p><hr><p>");
        out.println("<b>Other Report Listings</b><p>");
        out.println("<table width=\"60%\" cellspacing=\"2\" cellpadding=\"1\" border=\"1\">");
        out.println("<tr><th>Fields</th><th>Sorted By</th></tr>");
        // This link gives explicit fields and order, so the list it opens has defaultReport false:
        // no per-error headings, subtotals or description table.
        out.println("<tr><td><a href=\"" + url + "&amp;class=all&amp;fields=0,1,2,4,5,3&amp;order=4,0\">Device Name, Property, FrontEnd, Location, Module</a></td><td>Front End, Device Name</td>");
        out.println("</table><p>");

        docFooter("Acnet Errors Summary",title);
    }


    /**
     * query.query(spOrder) runs the search, printHeader writes the column headings, and each
     * next() row is written with printFields. The count of every row is added to errorCount and
     * grandTotal. Any exception, even after part of the page is written, is logged and rethrown as
     * ServletException.
     */
    void createErrorListTextDoc(ErrorListQuery query,String title,String backURL) throws ServletException
    {
        LineBuffer line = new LineBuffer();
        int errorCount = 0;
        int grandTotal = 0;
        // -1 means no error group has started yet, so no subtotal is printed before the first
        // heading.
        int lastError  = -1;

        int shade=0;
        int shadeGroup = 0;

        ArrayList<AcnetError> defaultErrorSummary = new ArrayList<AcnetError>();

        docHeader("Acnet Errors List", title, backURL,"Back to Error Summary");

        out.println("<pre>");


        try
        {
            query.query(spOrder);
            out.print("<span class=\"header\">");
            query.printHeader(spFields,out);
            out.println("</span>");
            out.println("");

            while(query.next())
            {
                AcnetError errorInstance = AcnetError.getInstance(query.error);
                // In the default report each change of error code closes the previous group with
                // its subtotal, records the new error for the description table and prints a
                // heading. shadeGroup is reset so each group starts a new block of three rows, but
                // shade itself carries over.
                if (lastError != errorInstance.getErrorCode() && defaultReport)
                {
                    shadeGroup = 0;

                    defaultErrorSummary.add(errorInstance);
                    if (lastError != -1)
                    {
                        out.print("<span class=\"subtotal\">");
                        line.print(fmt(errorCount),154,1);
                        out.print(line.getLine());
                        out.println("</span>");
                        out.println("");
                        errorCount = 0;
                    }
                    lastError = errorInstance.getErrorCode();
                    // The heading anchor is named by the numeric code and links to the text anchor
                    // in the description table. Description rows are named by text and link back
                    // to "#" plus the code, so the two point at each other.
                    out.println("<b><a href=\"" + servletURL + "?" + encodeAttribute(this.query) + "#" + AcnetError.errorCodeToText(lastError) + "\" name=\"" +  lastError + "\">" + AcnetError.errorCodeToText(lastError) + "</a></b>");
                }

                // The class is chosen before shade is updated, so rows 1 to 3 are "odd", rows 4 to
                // 6 "even", and so on.
                out.print("<span class=\"" + (shade != 0 ? "even" : "odd") + "\">");

                // alternate shading every three lines
                if (++shadeGroup == 3)
                {
                    shadeGroup = 0;
                    shade = shade == 0 ? 1 : 0;
                }
                query.printFields(spFields,out);
                out.println("</span>");
                errorCount += query.count;
                grandTotal += query.count;

            }

            // Closes the last group and adds the grand total. With no rows at all, both print 0.
            if (defaultReport)
            {
                out.print("<span class=\"subtotal\">");
                line.print(fmt(errorCount),154,1);
                out.print(line.getLine());
                out.println("</span>");
                out.println("");

                out.print("<span class=\"total\">");
                line.print(fmt(grandTotal),154,1);
                out.print(line.getLine());
                out.println("</span>");
                out.println("");
            }


        }
        catch (Exception e)
        { 
            e.printStackTrace();
            throw new ServletException(e);
        }

        out.println("</pre>");

        if (defaultReport)
        {
            out.println("<p><table class=\"error-desc-table\" width=\"98%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
            out.println("<tr><td class=\"title\" colspan=\"2\">Error Descriptions</td></tr>");

            // One row per error recorded while listing, in the order met. A row that throws is
            // skipped, but i still increases, so the parity of the rows that follow stays the
            // same.
            int i=0;
            Iterator eit = defaultErrorSummary.iterator();
            while(eit.hasNext())
            {
                try
                {
                    AcnetError ae = (AcnetError)eit.next();

                    out.print("<tr class=" + (((i & 1) > 0) ? "\"odd\"" : "\"even\"") + ">");
                    out.print("<td class=\"error-desc-name\"><a name=\"" + ae.getText() + "\" href=\"" + servletURL + "?" + encodeAttribute(this.query) + "#" + ae.getErrorCode() + "\">" + ae.getText() + "</a>");
                    out.print("<td width=\"5\">&nbsp");
                    out.print("<td>" + ae.getVerboseText());
                    out.println("</tr>");
                }
                catch (Exception e)
                { }
                ++i;

            }
            out.println("</table>");

        }

        docFooter("Acnet Errors List", title, backURL,"Back to Error Summary");




    }


    

    /**
     * Leaves the subtitle empty and passes no back link, so the right cell stays blank.
     */
    void docHeader(String pageTitle)
    {
        docHeader(pageTitle,"",null,null);
    }


    void docHeader(String pageTitle, String subTitle)
    {
        docHeader(pageTitle,subTitle,null,null);
    }




    /**
     * Opens the document: html, head with title and stylesheet, body, then a three-cell title
     * table with page title, subtitle and an optional back link. Each page calls this once before
     * its content.
     */
    void docHeader(String pageTitle, String subTitle, String backURL, String backText)
    {

        out.println("<html>");
        out.println("<head>");
        out.println("<title>" + pageTitle + "</title>");
        out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.controls.example/controls/stylesheets/acneterrors.css\">");
        out.println("</head>");
        out.println("<body>");
        out.println("<p>");
        out.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
        out.print("<tr>");
        out.print("<td width=\"33%\" class=\"title\">" + pageTitle + "</td>");
        out.print("<td width=\"34%\" class=\"title\" align=\"center\">" + subTitle + "</td>");
        if (backURL != null)
            out.print("<td width=\"33%\" align=\"right\"><a href=\"" + backURL + "\">" + backText + "</a></td>");
        else
            out.print("<td width=\"33%\">&nbsp;</td>");
        out.print("</tr>");
        out.println("</table>");
        out.println("<p><hr>");

    }



    /**
     * Pairs with docHeader(String), again with no subtitle and no back link.
     */
    void docFooter(String pageTitle)
    {
        docFooter(pageTitle,"",null,null);
    }


    
    void docFooter(String pageTitle, String subTitle)
    {
        docFooter(pageTitle,subTitle,null,null);
    }



    /**
     * Repeats the title table below a rule and then closes body and html, so it must be the last
     * thing written to a page.
     */
    void docFooter(String pageTitle, String subTitle, String backURL, String backText)
    {
        out.println("<hr><p>");
        out.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
        out.print("<tr>");
        out.print("<td width=\"33%\" class=\"title\">" + pageTitle + "</td>");
        out.print("<td width=\"34%\" align=\"center\" class=\"title\">" + subTitle + "</td>");
        if (backURL != null)
            out.print("<td width=\"33%\" align=\"right\"><a href=\"" + backURL + "\">" + backText + "</a>");
        else
            out.println("<td width=\"33%\" >&nbsp;</td>");
        out.print("</tr>");
        out.println("</table>");
        out.println("</body>");
        out.println("</html>");
    }




    /**
     * "today" gives now and "yesterday" gives now minus one day, keeping the time of day. A day
     * name gives the latest earlier date with that weekday, never today: the loop steps back
     * before it checks, so on a Wednesday "wed" gives a week ago and "tue" gives yesterday. Other
     * text is parsed as month-day-year with dashes, and null comes back when that fails.
     */
    Date getDateFromParam(String paramValue)
    {
        if (paramValue.equalsIgnoreCase("today"))
            return new java.util.Date();
        else
        if (paramValue.equalsIgnoreCase("yesterday"))
        {
            Calendar gc = Calendar.getInstance();
            gc.add(Calendar.DATE,-1);
            return gc.getTime();
        }
        else
        {
            Integer day;

            if ((day = daysOfWeekMap.get(paramValue.toLowerCase())) != null)
            {
                Calendar gc = Calendar.getInstance();
                do
                { gc.add(Calendar.DATE,-1); }
                while (gc.get(Calendar.DAY_OF_WEEK) != day.intValue());

                return gc.getTime();
            }
            else
            {
                // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
                // over into a later date instead of failing.
                try
                { return dateParameterFormat.parse(paramValue);}
                catch(Exception e)
                { }
                return null;
            }
	}
    }




    /**
     * Any failure to parse, including null, non-numeric text or overflow such as "2147483648",
     * returns defaultValue.
     */
    int parseInt(String val,int defaultValue)
    {
        try
        { return Integer.parseInt(val); }
        catch(Exception e)
        { }

        return defaultValue;
    }

    /**
     * Covers the local day holding date, using the half-open range from its start up to its stop,
     * on firstTime_utc. The time of day in date therefore has no effect. Set and group are both
     * fixed at zero, as in the minutes query.
     */
    ErrorSummary[] getErrorSummary(java.util.Date date) throws ServletException
    {
        java.util.Date startDate = TimeUtils.getStartOfLocalDay(date);
        java.util.Date stopDate  = TimeUtils.getStopOfLocalDay(date);


        return getErrorSummary("errorSet=0 AND errorGroup=0 AND  firstTime_utc>='" + ErrorHistory.dateTimeFormatUTC.format(startDate)
                + "' AND  firstTime_utc <'" + ErrorHistory.dateTimeFormatUTC.format(stopDate)  + "'");
    }


    /**
     * The cutoff is now minus the given minutes. For 30, it selects rows whose lastTime_utc is at
     * or after the time 30 minutes ago, so an error counts here by its last time but in a day
     * summary by its first time.
     */
    ErrorSummary[] getErrorSummary(int minutes) throws ServletException
    {
        Calendar gc = Calendar.getInstance();
        gc.add(Calendar.MINUTE,-minutes);
        return getErrorSummary("errorSet=0 AND errorGroup=0 AND lastTime_utc>='" + ErrorHistory.dateTimeFormatUTC.format(gc.getTime()) + "'");
    }

    /**
     * Filters on the requested set and group pair, which are joined into the clause as integers.
     */
    ErrorSummary[] getErrorSummary(int set,int group) throws ServletException
    {
        return getErrorSummary("errorSet=" + set + " AND errorGroup=" + group);
    }

    /**
     * Creates fresh summaries for this call, fills them from the grouped rows, then rebuilds their
     * arrays. It returns a new array on every call. Rows whose class is not a known class name
     * are dropped. A failure inside the query is only logged and gives an empty summary; only a
     * failure to get the statement raises ServletException.
     */
    ErrorSummary[] getErrorSummary(String where) throws ServletException
    {
        Statement stmt = null;

        // Each call fills its own summaries, in the order of classNames, so requests that run at
        // the same time do not share counts.
        ErrorSummary errorSummary[] = new ErrorSummary[classNames.length];
        HashMap<String,ErrorSummary> errorSummaryMap = new HashMap<String,ErrorSummary>();
        for(int i=0;i<errorSummary.length;++i)
        {
            errorSummary[i] = new ErrorSummary(classNames[i]);
            errorSummaryMap.put(classNames[i],errorSummary[i]);
        }

        try
        {               
            stmt = ErrorHistory.getErrorsDbConnection().createStatement();

            try
            {
                // Groups rows by class and error. Column 1 is the error, 3 the sum of error_count
                // and 4 the number of rows, and these go to addEntry in that order.
                String sql =
                    "SELECT distinct error,class,SUM(error_count),COUNT(error) FROM appowner.errors_webapp_view WHERE " + where + " GROUP BY class, error";

                System.out.println("ErrorHistory.getErrorSummary() sql = " + sql);

                long startTime = System.currentTimeMillis();

                ResultSet res = stmt.executeQuery(sql);

                // Integer division gives whole seconds, so a 1500 ms query logs 1.
                System.out.println("ErrorHistory.getErrorSummary() query time = " + ((System.currentTimeMillis()-startTime)/1000) );

                while(res.next())
                {
                    // Class values are trimmed before the lookup, so padding from a fixed-width
                    // column still matches a class name.
                    ErrorSummary summary = errorSummaryMap.get(res.getString(2).trim());
                    if (summary != null)
                    {
                        summary.addEntry(res.getInt(1),res.getInt(3),res.getInt(4));
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println("ErrorHistory: Exception = " + e);
                e.printStackTrace();
            }

            // Reached even when the query fails, because the inner catch swallows that failure; it
            // is skipped only when creating the statement throws.
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new ServletException("An error occured while getting the requested list of errors");
        }

        // Runs after the results are read, for every class, including those that got no rows, so
        // the caller gets one entry per class name.
        for(int i=0;i<errorSummary.length;++i)
            errorSummary[i].setErrorSummaryArray();

        return errorSummary;

    }


}
