/*
 * Serves monthly shared calendars kept in one database table per project, lets signed-in users add
 * or delete day entries, and builds per-person leave reports as an HTML table or an Excel
 * workbook. Each call to service opens a connection, reads the project and month from the query
 * string, loads the people lookups for that project and applies any submitted edit through doForm.
 * It then queries the project's table and either fills a day grid (fill_days, then do_caldata) or
 * groups entries by person (fillPeopleData, then reportDisplay). The connection and lookup tables
 * are instance state shared across requests, service is synchronized so one request at a time uses
 * them, and the connection is closed in a finally block.
 */
package gov.velvetro.controls.webapps.webcal;

import gov.velvetro.controls.db.DbServer;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Instance fields hold display settings, month name arrays, compiled patterns and project lookup
 * tables that init fills once, plus the connection that each request replaces.
 */
public class eCalendarServlet extends HttpServlet {


    String url = "jdbc:sybase:Tds:203.0.113.10:5001";
    /**
     * Set by doConnect and closed by doConnectClose at the end of every service call; it stays as
     * it was if getting a connection throws.
     */
    Connection con = null;
    /**
     * Filled only by doPost; service declares a local params table of the same name, which hides
     * this field there.
     */
    Enumeration<?> params;

    /**
     * Base directory under which logItAdmin appends the admin log.
     */
    String DOCROOT = "/export/users/html_write";
    /**
     * Path used in every generated link and form action, so navigation and form posts come back to
     * this servlet.
     */
    String ACTION = "/eCalendar/eCalendarLogin";
    /**
     * Has no leading '#'; through DARKCOLOR it becomes the bgcolor of the report table in
     * reportDisplay, while LIGHTCOLOR colours that table's header row.
     */
    String DARKGREY = "0D0C0D";
    String MEDGREY = "#B0B0B0";
    String LIGHTCOLOR = "#D0D0D0";
    String MEDCOLOR = MEDGREY;
    String DARKCOLOR = DARKGREY;


    /**
     * Three-letter month names indexed 0 for January, filled in init; decode_month searches them
     * and service builds the previous and next month links from them.
     */
    String mon[] = new String[12];
    /**
     * Full month names with the same indexes, used for the page heading.
     */
    String lmon[] = new String[12];

    /**
     * Days per month, indexed 0 for January; service picks this array or MONTH_LENGTH depending on
     * GregorianCalendar.isLeapYear.
     */
    int LEAP_MONTH_LENGTH[] = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    int MONTH_LENGTH[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Sentinel from decode_month when the text matches no month.
     */
    int RETERR = -99;

    /**
     * Maps a full table name, "webcal_" plus project, to its display title. doForm writes only to
     * tables listed here, do_hdr takes the heading from it, and the allFurlough query unions over
     * every key.
     */
    Hashtable<String, String> webcalTables = new Hashtable<String, String>();
    /**
     * Maps a project name without the prefix to the organization id that fillPeopleInfo puts into
     * its people query; projects absent here get no people lookups.
     */
    Hashtable<String, String> webcalDepartmentIDs = new Hashtable<String, String>();
    Pattern patOpenBracket = Pattern.compile("<");
    Pattern patCloseBracket = Pattern.compile(">");
    /**
     * A user name must be one or more word characters before the edit form is shown.
     */
    Pattern validPeep = Pattern.compile("^\\w+$");
    /**
     * Matches an hours amount at the end of an entry, with optional spaces and dashes before it;
     * group 1 is the number, so for "Smith - 4h" it is "4".
     */
    Pattern hoursOff = Pattern.compile("\\s*-*\\s*([0-9.]+)\\s*h.*$",Pattern.CASE_INSENSITIVE);
    /**
     * Needs whitespace before AM or PM, so "Smith PM" matches but "SmithPM" does not.
     */
    Pattern halfDayOff = Pattern.compile("\\s+-*\\s*(AM|PM)",Pattern.CASE_INSENSITIVE);
    /**
     * Matches a space or dash followed by one of the listed leave markers; fillPeopleData removes
     * the match so the remaining text can be looked up as a name.
     */
    Pattern otherDayOff = Pattern.compile("( |-)\\s*-*\\s*(flex|v(?!ichet)|lb)",Pattern.CASE_INSENSITIVE);
    /**
     * Placeholders in the select built by query_db, each rewritten into a to_char call on the
     * captured column.
     */
    Pattern convertDate101 = Pattern.compile("===DATECONVERT_101\\(([^=]+)\\)=");
    Pattern convertDate111 = Pattern.compile("===DATECONVERT_111\\(([^=]+)\\)=");
    Pattern whereLike = Pattern.compile(" like ",Pattern.CASE_INSENSITIVE );

    /**
     * person_id to "lname, fname (ID fnal_id)" display text, used as the person label in reports.
     */
    Hashtable<String, String> peepInfoFormat = new Hashtable<>();
    /**
     * Last name and first name to person_id; when two people share a name, the row read later
     * wins.
     */
    Hashtable<String, String> peepByLname = new Hashtable<>();
    Hashtable<String, String> peepByFname = new Hashtable<>();

    /**
     * Removes every "../", doubles each single quote, then drops every character outside letters,
     * digits, parentheses, dot, slash, quote, hyphen, comma, colon and space. For example "O'Neil
     * <b>" becomes "O''Neil b".
     */
    private String dbsafe( String iString ) {
        return iString.replaceAll("\\.\\./","").replaceAll("'","''").replaceAll("[^A-Za-z0-9()\\./'\\-,: ]","");
    }
    /**
     * Adds directory rows for the project's organization, plus rows with one fixed last name, to
     * the three people lookups. The lookups are never cleared, so they collect rows across
     * requests. If a SQLException occurs, reading stops and the maps keep the rows read so far.
     */
    private void fillPeopleInfo(String iProject) {

        if ( !webcalDepartmentIDs.containsKey(iProject) ) {
            System.out.println("Don't know a department ID for '"+iProject+"'");
            return;
        }
        // The organization id is inserted into the SQL text as stored in webcalDepartmentIDs.
        String cmd = "select person_id, fnal_id, lname, fname from calowner.ad_app_people where deleted=0 and (organization_id ="+webcalDepartmentIDs.get(iProject)+" or lname='Doe' )";
        System.out.println("gettng people info with '"+cmd+"'");
        try {
        Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(cmd);
            int i = 1;
            for ( ; rs.next() ; ++i ) {
                String person_id = rs.getString(1);
                String fnal_id = rs.getString(2);
                String lname = rs.getString(3);
                String fname = rs.getString(4);

                peepByLname.put(lname,person_id);
                peepByFname.put(fname,person_id);

                // Built as last name, comma, first name, then the id in parentheses; lname Smith,
                // fname Ann and id 123 give "Smith, Ann (ID 123)".
                String x = lname+", "+fname+" (ID "+fnal_id+")";
                peepInfoFormat.put(person_id,x);
            }
        } catch (SQLException sql_ex) {
        }

        // last names that get entered in another spelling
        if ( peepByLname.containsKey("Roe-Able") )
            peepByLname.put("Roe",peepByLname.get("Roe-Able"));
        if ( peepByLname.containsKey("DeBaker") )
            peepByLname.put("Debaker",peepByLname.get("DeBaker"));
            

    }

    /**
     * Fills the month arrays and the project tables before any request runs; decode_month, doForm,
     * do_hdr and query_db all rely on them, and nothing changes them afterwards.
     */
    public void init(ServletConfig config) throws ServletException {
        mon[0] = "Jan";
        lmon[0] = "January";
        mon[1] = "Feb";
        lmon[1] = "February";
        mon[2] = "Mar";
        lmon[2] = "March";
        mon[3] = "Apr";
        lmon[3] = "April";
        mon[4] = "May";
        lmon[4] = "May"; //long May is short May
        mon[5] = "Jun";
        lmon[5] = "June";
        mon[6] = "Jul";
        lmon[6] = "July";
        mon[7] = "Aug";
        lmon[7] = "August";
        mon[8] = "Sep";
        lmon[8] = "September";
        mon[9] = "Oct";
        lmon[9] = "October";
        mon[10] = "Nov";
        lmon[10] = "November";
        mon[11] = "Dec";
        lmon[11] = "December";

        // Keys carry the full "webcal_" table name, so a project can be written to and given a
        // heading only if its prefixed name is listed here.
        webcalTables.put("webcal_vacation", "Controls");
        webcalTables.put("webcal_proton_vacation", "Proton");
        webcalTables.put("webcal_antiproton", "Anti-Proton");
        webcalTables.put("webcal_cryo_vacation", "Cryo");
        webcalTables.put("webcal_booster_vacation", "Booster");
        webcalTables.put("webcal_bdms_vacation", "MS - Old Version");
        webcalTables.put("webcal_ap_vacation", "AP");
        webcalTables.put("webcal_tevatron", "Tevatron");
        webcalTables.put("webcal_rf", "RF");
        webcalTables.put("webcal_eb", "External Beamlines");
        webcalTables.put("webcal_mi", "Main Injector");
        webcalTables.put("webcal_recycler", "Recycler");
        webcalTables.put("webcal_operations", "Operations");
        webcalTables.put("webcal_esh", "ES&H");
        webcalTables.put("webcal_ees", "EE Support");
        webcalTables.put("webcal_intrumentation", "Instrumentation");
        webcalTables.put("webcal_headquarters", "Headquarters");
        webcalTables.put("webcal_apc", "Accelerator Research Division");
        webcalTables.put("webcal_a0", "A0");
        webcalTables.put("webcal_garden", "Garden Club Tiller Schedule" );
        webcalTables.put("webcal_mdb", "MDB");
        webcalTables.put("webcal_muon", "Muon");
        webcalTables.put("webcal_srf_proton", "SRF Proton Linac");
        webcalTables.put("webcal_srf_electron", "SRF Electron Linac");
        webcalTables.put("webcal_dept_heads", "Department Heads");
        webcalTables.put("webcal_admin_staff", "Administrative Staff");
        webcalTables.put("webcal_engineering", "Engineering");
        webcalTables.put("webcal_pipII", "PIP-II");
        webcalTables.put("webcal_cryo_ops", "Cryogenic Operations");
        webcalTables.put("webcal_tsd", "Target Systems");
        webcalTables.put("webcal_sc_linac", "SC Linac");
        webcalTables.put("webcal_fast_coord", "FAST Coordinator");
        webcalTables.put("webcal_eb_site_access", "EB Site Access");

        // Keys here omit the "webcal_" prefix, matching the raw project parameter that
        // fillPeopleInfo receives.
        webcalDepartmentIDs.put("vacation", "26");
        webcalDepartmentIDs.put("proton_vacation", "59");
        webcalDepartmentIDs.put("tevatron", "61");
        webcalDepartmentIDs.put("rf", "55");
        webcalDepartmentIDs.put("eb", "68");
        webcalDepartmentIDs.put("mi", "21");
        webcalDepartmentIDs.put("recycler", "2335");
        webcalDepartmentIDs.put("operations", "58");
        webcalDepartmentIDs.put("esh", "14");
        webcalDepartmentIDs.put("ees", "35");
        webcalDepartmentIDs.put("intrumentation", "57");
        webcalDepartmentIDs.put("headquarters", "0");

        webcalDepartmentIDs.put("engineering", "2375");

        webcalDepartmentIDs.put("pipII", "6285");
        webcalDepartmentIDs.put("tsd", "6667");
        webcalDepartmentIDs.put("sc_linac", "9071");
        webcalDepartmentIDs.put("fast_coord", "9076");

        // Passing config to the superclass keeps getServletConfig and related calls working.
        super.init(config);
    }
    // Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        Object userObject = null;
        Object realObject = null;
        // Stores the parameter names in the shared field and reads each value without keeping it;
        // service calls this for POST before it parses the query string.
        params = request.getParameterNames();

        while (params.hasMoreElements()) {
            String param = (String) params.nextElement();
            request.getParameter(param);
        }
    }


    /**
     * Writes a one-sheet .xlsx straight to the response stream. Row 0 holds the title merged over
     * columns 0–4, and each later row comes from one " ;;;ROWEND;;; " segment of rows, split into
     * cells on " === ". The out parameter is not written to.
     */
    private void outputExcel(HttpServletResponse response, ServletOutputStream out, String title,String rows, String who)
        throws ServletException,IOException {
        Workbook wb = new XSSFWorkbook();

        // The heading from do_hdr may contain "<br>", which becomes a space for the sheet name and
        // title cell.
        String title2 = title.replaceAll("<br>"," ");
        Sheet sheet = wb.createSheet(title2);

        // Seconds since midnight, 0 to 86399, used as the download name; at 13:00:05 the file is
        // 46805.xlsx.
        int seed = LocalTime.now().toSecondOfDay();

        // Headers and content type are set before the stream is fetched and written, since they
        // must precede the body.
        response.setHeader("Content-disposition", "attachment;filename=" + seed+".xlsx");
        response.setHeader("charset","iso-8859-1");
        response.setContentType("application/octet-stream");
        javax.servlet.ServletOutputStream ostream = response.getOutputStream();                

        Object style2 = null;
        Object style3 = null;
            
        int rowcount = 0;
        Row row0 = sheet.createRow(rowcount);
        Cell cell0 = row0.createCell(0);
        String now = new Date().toString();
        cell0.setCellValue(title2+" Generated "+now+" By "+who);
        
        sheet.addMergedRegion(new CellRangeAddress(rowcount,rowcount,0,4));
                              
        rowcount++;
        // Input built by reportDisplay ends with the row separator, so split drops the empty last
        // piece. A count row " ===  ===  Count: 1.5;;;RIGHTALIGN;;;" splits into "", "" and "
        // Count: 1.5;;;RIGHTALIGN;;;", which puts the count in the third column.
        String[] tmp1 = rows.split(" ;;;ROWEND;;; ");
        for (int ii=0;ii<tmp1.length;ii++) {
            Row row = sheet.createRow(rowcount);

            String[] tmp = tmp1[ii].split(" === ");
            for ( int i=0; i< tmp.length; i++ ) {
                Cell cell = row.createCell(i);
                // Each marked cell gets its own right-aligned style, and the marker text is
                // removed before the value is stored.
                if ( tmp[i].contains(";;;RIGHTALIGN;;;" ) ) {
                    CellStyle cellStyle = wb.createCellStyle();
                    cellStyle.setAlignment(HorizontalAlignment.RIGHT);
                    cell.setCellStyle(cellStyle);

                    tmp[i] = tmp[i].replaceAll(";;;RIGHTALIGN;;;","");
                }
                cell.setCellValue(tmp[i]);
            }
            rowcount++;
        }

        // Only the first three columns are sized, matching the who, date and entry columns of the
        // report.
        for(int i=0;i<3;i++){
            sheet.autoSizeColumn(i);
        }
        
        wb.write(ostream);
    }
    private void putFile(String iFileName, ServletOutputStream out) throws IOException {

        // Makes one read call of at most 10000 characters and prints the whole buffer as one line.
        FileReader fin = new FileReader(iFileName);
        char[] hldsome = new char[10000];

        fin.read(hldsome, 0, 10000);
        out.println(new String(hldsome));
    }
    private String removeHTML( String iStr ) {

        // Escapes every angle bracket so entry text shows as text, e.g. "<b>" becomes "&lt;b&gt;".
        String retval = patOpenBracket.matcher(iStr).replaceAll("&lt;");
        retval = patCloseBracket.matcher(retval).replaceAll("&gt;");
        return retval;
    }
    // Process every request
    public synchronized void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String proj = null;
        String session = null;
        String when = null;

        Object data = null;
        Object proj_num = null;

        String mon = "";
        String year = "";
        Object proj_lname = null;
        Object Rhtml = null;
        Object Rexcel = null;

        // caldata maps a day number without leading zero to that day's entries joined with <br>;
        // group maps "person === yyyy/MM/dd" to report values, and its sorted keys fix the report
        // order.
        Hashtable<String, String> caldata = new Hashtable<String, String>();
        TreeMap<String, String> group = new TreeMap<String, String>();
        Calendar cal = null;
        Date today = new Date();
        cal = Calendar.getInstance();

        // HTML is the default; outputExcel replaces the content type when a workbook is sent.
        response.setContentType("text/html");

        ServletOutputStream out = response.getOutputStream();
        // Connected before the try so the finally block can close the connection whichever way the
        // request ends.
        doConnect();
        try {

        String query = request.getQueryString();
        // Client address, or the text "null", passed to doForm for the admin log.
        String jj = nullCheck(request.getRemoteAddr());
        String nows = request.getMethod();

        if (request.getMethod().equalsIgnoreCase("POST")) {
            doPost(request, response);
        }

        // An empty query shows the vacation calendar.
        if ((query == null) || (query.compareTo("") == 0)) {
            query = "project=vacation";
        }

        // A bare word such as "?rf" is read as project=rf.
        if (query.indexOf('=') == -1) {
            query = "project=" + query;
        }

        String referer = request.getHeader("referer");
        // parseQueryString gives a String[] per key and only the first value is used; form fields
        // such as day, entry and startDate are read later through getParameter instead.
        Hashtable<?, ?> params = HttpUtils.parseQueryString(query);

        if (params.containsKey("session")) {
            session = ((String[]) params.get("session"))[0];
        }

        if (params.containsKey("project")) {
            proj = ((String[]) params.get("project"))[0];
        }

        if (proj == null) {
            proj = "vacation";
        }

        // Lookups are loaded for every request, though only report mode reads them, in
        // fillPeopleData.
        fillPeopleInfo(proj);

        // Reconnects if the connection opened above is closed or does not answer a probe query.
        checkConnection(out);

        Hashtable<String, String> styles = new Hashtable<String, String>();
        // Gives a three-letter month and four-digit year in the default locale, the same
        // seven-character form the when parameter uses.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMyyyy");
        String now = formatter.format(today);

        if (params.containsKey("when")) {
            when = ((String[]) params.get("when"))[0];

            // when must be exactly seven characters, month then year; any other length falls back
            // to the current month.
            if (when.length() != 7) {
                when = null;
            }
            else {
                mon = when.substring(0, 3);
                year = when.substring(3, 7);
            }
        }
        if ( when== null) {
            mon = now.substring(0,3);
            year = now.substring(3,7);

            when = now;
        }

        // set the current day
        

        formatter = new SimpleDateFormat("MMM");

        if (mon.equals(formatter.format(today))) {
            formatter = new SimpleDateFormat("dd");

            // The key is the two-digit day, e.g. "07", the same form do_caldata uses to look up
            // styles.
            styles.put(formatter.format(today), "bgcolor=lightblue");
        }

        if (when.length() != 7) {
            out.println("Have an invalid date '" + when + "'<br>\n");

            return;
        }

        // Zero-based index; text that fits the length but names no month, such as "Foo" plus a
        // year, falls back to the current month.
        int t_mon = decode_month(mon);

        if (t_mon == RETERR) {
            mon = now.substring(0, 3);
            year = now.substring(3, 7);
            when = now;
            t_mon = decode_month(mon);

            if (t_mon == RETERR) {
                out.println("Have a problem with the date<br>\n");

                return;
            }
        }

        String lmon = this.lmon[t_mon];
        // A year part that is not all digits makes parseInt throw NumberFormatException out of
        // service.
        int iyear = Integer.parseInt(year);
        String prev_mon ;
        String next_mon ;

        // December and January wrap the year: December of year Y links back to November Y and
        // forward to January Y+1, and January Y links back to December Y-1.
        if (t_mon == 11) {
            next_mon = "Jan" + (iyear + 1);
            prev_mon = "Nov" + iyear;
           
        }
        else if (t_mon == 0) {
            next_mon = "Feb" + (iyear);
            prev_mon = "Dec" + (iyear - 1);
        }
        else {
            next_mon = this.mon[t_mon + 1] + iyear;
            prev_mon = this.mon[t_mon - 1] + iyear;
        }

        // From here t_mon is 1-based, which is why later array and Calendar calls subtract one.
        t_mon++;

        boolean domulti = false;

        // A report key in the query string switches from the day grid to the per-person report.
        if (params.containsKey("report")) {
            domulti = true;
        }

        boolean inExport  = false;
        if ( params.containsKey("export") ) {
            inExport  = true;
        }
        

        // The Export button of showSpanForm turns on export the same way as an export key in the
        // query string.
        if ( request.getParameter("submitbutton") != null && request.getParameter("submitbutton").equals("Export") ) {
            inExport  = true;
        }
        
        
        // Edits are applied before the query, so a new or deleted entry shows in the same
        // response.
        if (!domulti) {
            doForm(request, out, mon, iyear,proj, jj);
        }

        cal = Calendar.getInstance();
        // DAY_OF_WEEK for the 1st runs 1 for Sunday to 7 for Saturday; the decrement makes 0
        // Sunday, the column do_caldata starts from.
        cal.set(iyear, (t_mon - 1), 1);
        int fdow = cal.get(Calendar.DAY_OF_WEEK);

        fdow--;
        
        // A new GregorianCalendar is used only for isLeapYear, which tests the year passed in, so
        // February of a leap year gets 29 days.
        int num_days = new GregorianCalendar().isLeapYear(iyear) ? LEAP_MONTH_LENGTH[t_mon - 1] : MONTH_LENGTH[t_mon - 1];
        cal.set(iyear, (t_mon - 1), num_days);
        // WEEK_OF_MONTH of the last day gives the number of grid rows; with Sunday as the first
        // day of the week, a 31-day month starting on Saturday needs 6.
        int num_weeks = cal.get(Calendar.WEEK_OF_MONTH);

        
        String stDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        // these go into SQL and back into the page
        if ( stDate != null )
            stDate = dbsafe(stDate);
        if ( endDate != null )
            endDate = dbsafe(endDate);

        // Returns the heading text that outputExcel uses for the sheet title.
        String prepTitle = do_hdr(out,mon,lmon,proj,  iyear, domulti,inExport,stDate,endDate);
        // Fills caldata for the grid or group for the report, depending on domulti.
        query_db(out,mon,proj,iyear,caldata,group,domulti,stDate,endDate);

        // Output order builds the page: column headings, week rows, table close, navigation and
        // edit form, closing tags.
        if (!domulti) {
            do_tbl_hdr(out,proj);
            do_caldata(out,fdow, num_days, num_weeks, caldata, styles);
            do_tbl_ftr(out);
            do_form(request, out, next_mon, prev_mon, num_days, mon, iyear, proj, referer, jj);
            do_ftr(out);
        }
        else {
            reportDisplay(request,response,out,mon,iyear,proj,group,inExport,stDate,endDate,prepTitle);
        }
 
        } finally {
            // Closing here means the next request opens its own connection through doConnect.
            doConnectClose(out);
        }
    }

    private String nullCheck(String iStr) {
        // Gives the text "null" instead of a null reference, so log lines always hold a value.
        return ((iStr == null) ? "null" : iStr);
    }

    /**
     * Opens a connection if there is none or it is closed, then probes it with a cheap query; a
     * failing probe causes one more connect attempt, and that new connection is not probed again.
     */
    private void checkConnection(ServletOutputStream out)
        throws ServletException, IOException {

        try {
            if ((con == null) || con.isClosed()) {
                doConnect(out);
            }
        }
        catch (SQLException e) {
            System.out.println("Exception in check connection. try to connect");
            doConnect(out);
        }

        try {
            Statement stmt = con.createStatement();
            stmt.executeQuery("select CURRENT_TIMESTAMP");
        }
        catch (SQLException e) {
            doConnect(out);
        }
    }

    // decode the month from a string into an array index 0=jan ...

    public int decode_month(String str) {

        // Exact, case-sensitive match against the short names, so "jan" returns RETERR.
        for (int i = 0; i < 12; i++) {

            if (mon[i].compareTo(str) == 0) {
                return (i);
            }
        }

        return (RETERR);
    }

    /**
     * Applies an add or delete posted by the edit form. It acts only when day and entry are
     * present and "webcal_" plus the project is a known table. It builds one SQL string with a
     * statement for each day in the range, runs it with one executeUpdate, and logs the command,
     * or the command and its error, to the admin log.
     */
    public void doForm(HttpServletRequest request, ServletOutputStream out,
                       String mon, int year, String proj, String jj)
        throws ServletException, IOException {

        String day = request.getParameter("day");
        String end_day = request.getParameter("end_day");
        String entry = request.getParameter("entry");
        String button = request.getParameter("button");
        String dayEnd;
        int int_day;
        int int_dayEnd;
        String delDay;

        String cmd = "";
        Statement stmt = null;
        int delSkip =0;
        // the project name becomes part of the table name, so only known calendars are changed
        if ( day!= null && entry != null && webcalTables.containsKey("webcal_"+proj) ) {
            // The Enter key can submit the form without a button value, so that case counts as an
            // add.
            if ( button==null ) {
                button="add entry";
            }

            int_day = Integer.parseInt(day);
            int_dayEnd = int_day;
            // "NA" means a single day; an end day before or equal to the start is raised to the
            // start, so day 5 with end 3 touches only day 5.
            if ( end_day.equals("NA") ) {
                dayEnd = day;
            } else {
                int_dayEnd = Integer.parseInt(end_day);
                if ( int_dayEnd <= int_day )
                    int_dayEnd = int_day;
            }
            // The entry is passed through dbsafe, then removeHTML, before it is put into the SQL
            // text.
            String entryCorrect = removeHTML(dbsafe(entry));

            // A "DELETE:" prefix or the delete button removes entries; the seven prefix characters
            // are skipped, so "DELETE:Smith V" deletes rows whose text is "Smith V".
            if ( entryCorrect.startsWith("DELETE:") || button.equals("delete entry") ) {
                delSkip = 0;
                if ( entryCorrect.startsWith("DELETE:") ) {
                    delSkip = 7;
                }

                // Days are padded to two digits so the pattern fits to_char's 'Mon DD YYYY' form;
                // day 3 gives "03", followed by a trailing %.
                for ( int ii = int_day; ii<= int_dayEnd; ++ii ) {
                    delDay = "";
                    if ( ii<= 9 ) {
                        delDay = "0"+ii;
                    } else {
                        delDay = ""+ii;
                    }
                    cmd += "delete from Postgres.webcal_"+proj+" where to_char(whatdate, 'Mon DD YYYY') SIMILAR TO "+DbServer.PQLQuote( mon+" "+delDay+" "+year+"%")+" and what = '"+entryCorrect.substring(delSkip)+"'; \n";
                } 
            } else {
                // Inserts one row per day of the range, with an unpadded day in the date text
                // passed through DbServer.PQLQuote.
                for ( int ii = int_day; ii<= int_dayEnd; ++ii )
                    cmd += "insert into Postgres.webcal_"+proj+" values ("+DbServer.PQLQuote(mon+" "+ii+" "+year)+","+"'"+entryCorrect+"'); \n";
            }


            // Taken from container authentication, else from the X-Remote-User header; used only
            // in the log line.
            String full_user = request.getRemoteUser();

            if ( full_user == null )
                full_user = request.getHeader("X-Remote-User");

            try {
                stmt = con.createStatement();
                stmt.executeUpdate(cmd);
                logItAdmin("doing command '"+cmd+"'",jj,full_user);
            } catch (SQLException ee) {
                logItAdmin("failed command '"+cmd+"' with '"+ee+"'",jj,full_user);
                out.println("Can't execute the query.  Try again or contact <a href=\"mailto:webmaster@calendar.example\">webmaster@calendar.example</a>");
            }
        }
    }

    public void do_ftr(ServletOutputStream out)
        throws ServletException, IOException {
        out.println("</body>");
        out.println("</html>");
    }

    /**
     * Writes the previous and next month links, the edit form or a login link, and the notation
     * legend. The form posts back to the same project and month, so after an edit service shows
     * the same month again.
     */
    public void do_form(HttpServletRequest request, ServletOutputStream out, String next_mon,String prev_mon, int num_days, String cmon, int year, String proj, String referer,String jj)
        throws ServletException, IOException {

        String full_user = request.getRemoteUser();
        String uri = request.getRequestURI();

        if ( full_user == null )
            full_user = request.getHeader("X-Remote-User");
        

        out.println("<p align=center><font size=5><a href=\""+ACTION+"?project="+proj+"&when="+prev_mon+"\">Previous Month</a> --");
        out.println("<a href=\""+ACTION+"?project="+proj+"&when="+next_mon+"\">Next Month</a></font>");



        out.println("<form method=POST action=\""+ACTION+"?project="+proj+"&when="+cmon+year+"\">");
        // No form is shown for allFurlough, or for admin_staff when the user is not in the fixed
        // list; for other projects the form needs a user name that matches validPeep, and
        // otherwise a login link is shown.
        if ( proj.equals("allFurlough") || (proj.equals("admin_staff") && full_user!=null && !full_user.equals("usera") && !full_user.equals("userb") && !full_user.equals("userc") && !full_user.equals("userd")&& !full_user.equals("usere")&& !full_user.equals("userf") ))
            ;
        else 
            if ( full_user != null && validPeep.matcher(full_user).matches() ) { 
                if ( proj.equals("bdms_vacation") ) {
                    out.println("This calendar is no longer used.  Use the <a href=\"/webcal/eLeave.html\">new one</a>");
                }
                else {
                    out.println("<center>\n");
                    // Day choices run from 1 to the month's length; the first option is selected
                    // by default.
                    out.println("Day of month <select name=\"day\"> <option selected> 1");

                    for (int i = 2; i <= num_days; i++)
                        out.println("<option> " + i);

                    out.println("</select>");

                    // The garden calendar sends a hidden NA end day, so its entries always cover
                    // one day.
                    if ( proj.equals("garden") )
                        out.println("<input type=hidden name=\"end_day\" value=\"NA\">");
                    else {
                        out.println("Ending day <select name=\"end_day\"> <option selected> NA"); 
                        for (int i = 2; i <= num_days; i++)
                            out.println("<option> " + i);
                        out.println("</select><br>");
                    }
                    out.println("<input type=text name=entry size=40>");
                    out.println("<br>\n");
                    // Both buttons share the name "button"; doForm tells them apart by value.
                    out.println("<input type=submit value=\"add entry\" name=button> or ");
                    out.println("<input type=submit value=\"delete entry\" name=button>");
                    out.println("</center>\n");
                }
            } else {
                if ( proj.equals("bdms_vacation") ) {
                    out.println("This calendar is no longer used.  Use the <a href=\"/webcal/eLeave.html\">new one</a>");
                } else {
                    out.println("<a href=\"/eCalendar/eCalendarLogin?project="+proj+"&when="+cmon+year+"\">Login</a> to update.<br>");
                }

            }
        out.println("</form>");

        // Opens a two-cell outer table so the legend and the absence table sit side by side; the
        // matching branch after the legend closes it.
        if ( proj.equals("Cryo_vacation")) {
            out.println("<table width=100% border=0>\n");
            out.println("<tr><td>\n");
        }

        out.println("<p>Calendar Notations:<table border=0>\n");
        out.println("<tr><th>Notation</th><th>Description</th></tr>\n");
        if ( proj.equals("garden") ) {
            out.println("<tr><td align=center>T</td><td align=center>Troybilt Tiller</td></tr>");
            out.println("<tr><td align=center>P</td><td align=center>Poulan Tiller</td></tr>");
            out.println("<tr><td colspan=2 align=center><b>Person Assigning</b></td></tr>");
            out.println("<tr><td align=center>AB</td><td align=center>Alex Brook</td></tr>");
            out.println("<tr><td align=center>CD</td><td align=center>Chris Dale</td></tr>");
            out.println("<tr><td align=center>EF</td><td align=center>Evan Field</td></tr>");
            out.println("<tr><td align=center>GH</td><td align=center>Glen Hill</td></tr>");
            out.println("<tr><td colspan=2><b>Example Usage:</b><br>");
            out.println("<pre>");
            out.println("T - Sam K. - 5:30/6:30 - GH");
            out.println("^\t ^\t\t  ^\t\t^-- Person Assigning");
            out.println("|\t |\t\t  |-- Time");
            out.println("|\t |-- Person Requesting");
            out.println("|--The Tiller");
            out.println("</pre><td></tr>");

        }  else if ( proj.equals("allFurlough") ) {
        } else
            out.println("<tr><td align=center>LB</td><td align=center>Lab Business</td></tr>\n");

        out.println("</table>\n");
        if ( proj.equals("Cryo_vacation") ) {
            out.println("</td><td>");
            out.println("<table border=1>\n");
            out.println("<tr><th>In the Absence of</th><th>In Charge</th></tr>\n");
            out.println("<tr><td>Allen</td><td>Baker</td></tr>\n");
            out.println("<tr><td>Carter</td><td>Dixon</td></tr>\n");
            out.println("<tr><td>Ellis</td><td>Fisher</td></tr>\n");
            out.println("<tr><td>Grant</td><td>H. Irwin</td></tr>\n");
            out.println("</table></td></tr></table>");
        }
    }

    public void do_tbl_ftr(ServletOutputStream out)
        throws ServletException, IOException {
        out.println("</table>");
    }

    /**
     * Prints num_weeks rows of seven cells. k starts at 1 - fdow, so for a month starting on
     * Wednesday (fdow 3) k begins at -2 and cells -2, -1 and 0 stay blank before day 1. Cells past
     * num_days are blank too.
     */
    public void do_caldata(ServletOutputStream out, int fdow, int num_days,
                           int num_weeks, Hashtable<String, String> caldata,
                           Hashtable<String, String> styles)
        throws ServletException, IOException {
        int k = 0;
        String value = null;

        if (fdow == 0) {
            k = 1;
        }
        else {
            k = 1 - fdow;
        }

        String ti = "";

        // Style keys are two digits while caldata keys are unpadded; a negative k formats as "-2"
        // and matches no style.
        String key = String.format("%02d",k);

        for (int i = 0; i < num_weeks; i++) {
            out.println("<tr valign=top align=center>\n");

            for (int j = 1; j <= 7; j++) {
                ti = "";

                if (styles.get(key) != null) {
                    ti = styles.get(key).toString();
                }

                out.println("<td " + ti + ">");

                if ((k <= 0) || (k > num_days)) {
                    ;
                }
                else {
                    // Looked up with the unpadded day, the same form fill_days stores.
                    if (caldata.get(String.valueOf(k)) == null) {
                        out.println(k);
                    }
                    else {
                        out.println(k+" <br> "+caldata.get(String.valueOf(k)));
                    }
                }

                out.println("&nbsp;</td>");

                k++;

                key = String.format("%02d",k);
            }

            out.println("</tr>");
        }
    }

    /**
     * Requires proj to be allFurlough or to have a "webcal_" entry in webcalTables, since the
     * heading comes from there. Returns heading text, e.g. "RF March" for project rf in March with
     * no report dates.
     */
    public String do_hdr(ServletOutputStream out, String mon, String lmon, String proj, int year, boolean domulti,boolean inExport,String stDate, String endDate) throws ServletException, IOException {
        String usingProject = proj;
        if ( proj.equals("allFurlough") )
            proj = "AD Division Furlough";
        else
            proj = webcalTables.get("webcal_"+proj).toString();
        // A start date replaces the month name with the report range, and the end date is added
        // only when a start date is present.
        String hdrSuff = lmon;

        if ( stDate!=null && !stDate.equals("") ) {
            hdrSuff = "<br>Report Starting "+stDate;
            if ( endDate != null && !endDate.equals("") )
                hdrSuff += " through "+endDate;
        }


        // In export no HTML head is written, so the response carries only the workbook that
        // reportDisplay sends.
        if ( !inExport ) {
            out.println("<html lang=\"en\" xml:lang=\"en\">\n"
                        +"<head>");
            out.println("<meta http-equiv=\"Content-Language\" content=\"en\">");

            out.println("<title>" + hdrSuff + " " + proj + " Calendar</title>");
            out.println("<script src=\"/webcal/javascript/datetimepicker.js\" language=\"javascript\"></script>");
            out.println("</head>");
            out.println("<body bgcolor = FFFFFF><h1 align=center>" + proj + " Calendar<br>"+hdrSuff+"</h1>");
        }
        return (""+proj+" "+hdrSuff);
    }

    public void doReport(HttpServletRequest request, ServletOutputStream out, String mon, int year, String proj,String jj)
        throws ServletException, IOException {
    }

    public void do_tbl_hdr(ServletOutputStream out, String proj)
        throws ServletException, IOException {
        out.println("<table width=100% border cellpadding=10 cellspacing=0>");
        out.println("<tr align=center>\n");

        if ( proj.equals("garden") ) {
            out.println(
                        "  <th>Sunday</th> <th>Monday</th>\n");
            out.println(
                        "  <th>Tuesday</th> <th>Wednesday</th>\n");
            out.println(
                        "  <th>Thursday</th><th>Friday</th>\n");
            out.println(
                        "  <th>Saturday</th>\n");

        } else {
            // The weekend columns are narrow: 2 × 5% plus 5 × 18% fills 100%.
            out.println("  <th width=5%>Sun.</th> <th width=18%>Monday</th>\n");
            out.println("  <th width=18%>Tuesday</th> <th width=18%>Wednesday</th>\n");
            out.println("  <th width=18%>Thursday</th><th width=18%>Friday</th>\n");
            out.println("  <th width=5%>Sat.</th>\n");
        }
        out.println("</tr>\n");

    }

    /**
     * Counts weeks as the days left after the first partial week, divided by 7 and rounded up,
     * plus one for that partial week. For fdow 6 and 31 days: (31 - 1) / 7 rounds up to 5, plus 1
     * gives 6.
     */
    public int find_span(ServletOutputStream out, int fdow, int num_days)
        throws ServletException, IOException {
        int num_weeks =
            (int) Math.ceil((num_days - ((fdow == 0) ? 0 : (6 - fdow + 1))) /
                            7.0f);

        return ((fdow == 0) ? num_weeks : (num_weeks + 1));
    }

    public void doConnect() {
        try {
            // Takes a connection from the DbServer entry "adbs"; on SQLException it prints the
            // error and leaves con as it was.
            con=(DbServer.getDbServer("adbs") ).getConnection();

        }
        catch (SQLException se) {
            System.out.println("Can't connect to the database");
            System.out.println("Caught '"+se+"'");
        }
    }

    public void doConnect(ServletOutputStream out) throws java.io.IOException{

        try {
            // Same as doConnect without arguments; the out parameter is not used.
            con=(DbServer.getDbServer("adbs") ).getConnection();
        }
        catch (SQLException se) {
            System.out.println("Can't connect to the database");
            System.out.println("Caught '"+se+"'");
        }
    }
    /**
     * Needs con to be set; only SQLException is caught here.
     */
    public void doConnectClose(ServletOutputStream out) throws java.io.IOException{

        try {
            con.close();
        }
        catch (SQLException se) {
            System.out.println("Can't close the database");
            System.out.println("Caught '"+se+"'");
        }
    }
    /**
     * Builds one select, with either a date range or a month pattern, runs it, and hands the rows
     * to fill_days for the grid or to fillPeopleData for the report. Errors are written into the
     * page and printed to standard output.
     */
    public void query_db(ServletOutputStream out, String mon, String proj,  int year,
                         Hashtable<String, String> caldata, TreeMap<String, String> group,
                         boolean domulti,String stDate, String endDate)
        throws ServletException, IOException {

        Statement stmt = null;
        ResultSet rs = null;
        String cmd = null;
         
        StringBuffer baseCmd = new StringBuffer();

        Object t_mon = null;
        Object someVacation = null;
    
        // WHICH stands for the table name. Columns are the raw date, the entry text, the date as
        // MM/DD/YYYY and as YYYY/MM/DD; fill_days reads the first two and fillPeopleData reads all
        // four.
        String select = "select whatdate,what, ===DATECONVERT_101(whatdate)=, ===DATECONVERT_111(whatdate)= from Postgres.WHICH ";
        StringBuffer where = new StringBuffer("where ");

        // Report dates compare whatdate with the text of startDate and endDate; otherwise the
        // month filter matches to_char 'MonDDYYYY' with a pattern such as 'Mar%' plus the year
        // plus '%'.
        if ( stDate!=null && !stDate.equals("") ) {
            where.append(" whatdate >= '"+stDate+"'");
            if ( endDate != null && !endDate.equals("") )
                where.append(" and whatdate <= '"+endDate+"'");
        } else {
            where.append(" to_char(whatdate, 'MonDDYYYY') SIMILAR TO '"+mon+"%"+year+"%'");
        }
        String selectCmd = select+where.toString();

        // The select always holds both placeholders, so both are rewritten into to_char calls.
        Matcher mtch = convertDate101.matcher(selectCmd);
        if ( mtch.find() ) {
            String tmpx = mtch.replaceAll("to_char("+mtch.group(1)+", 'MM/DD/YYYY')");
            mtch = convertDate111.matcher(tmpx);
            if ( mtch.find() ) {
                tmpx = mtch.replaceAll("to_char("+mtch.group(1)+", 'YYYY/MM/DD')");
            }
            tmpx = whereLike.matcher(tmpx).replaceAll(" ilike ");
            selectCmd = tmpx;
        } 

        // the combined furlough calendar only lists furlough entries
        String furloughCmd = selectCmd + "and what SIMILAR TO  '%FU%' \n";
        
        
        try {
            stmt = con.createStatement();

            ResultSet rs1 = null;
           
            String unionSeparator = "";

            // One filtered select per table in webcalTables, joined with union; Hashtable key
            // order does not matter because of the final order by.
            if ( proj.equals("allFurlough") ) {
                Enumeration eee = webcalTables.keys();
                while ( eee.hasMoreElements() ) {
                    String tbl = (String) eee.nextElement();
                    tbl = furloughCmd.replace("WHICH",tbl);
                    baseCmd.append(unionSeparator).append(tbl);
                    unionSeparator = " union ";

                }
            } else {
                baseCmd.append(selectCmd.replace("WHICH","webcal_" + proj));
            }
            // Sorting by date and then text fixes the order in which fill_days joins a day's
            // entries.
            baseCmd.append(" order by whatdate, what");
            cmd=baseCmd.toString();
            rs = stmt.executeQuery(cmd);
            if ( !domulti )
                fill_days(rs,out, caldata);
            else
                fillPeopleData(rs, out, group);
        }
        catch (SQLException e) {
            out.println(
                        "Can't query the DB.  Try again or contact <a href=\"mailto:webmaster@calendar.example\">webmaster@calendar.example</a>");
            System.out.println(" Can't query the DB.  exception thrown '"+e+"' and cmd '"+cmd+"'");

        } catch ( ParseException ex ) {

            out.println("Problem with date information  Try again or contact <a href=\"mailto:webmaster@calendar.example\">webmaster@calendar.example</a>");            System.out.println("Caught parseing '"+ex+"'");
            
        }


        return;
    }

    public void fill_days(ResultSet rs, ServletOutputStream out,Hashtable<String, String> caldata)
        throws IOException {
        ResultSetMetaData rsmd = null;

        int day_off = 0;
        String skip = "";

        try {
            rsmd = rs.getMetaData();

            int numberOfColumns = rsmd.getColumnCount();
            int i = 1;

            while (rs.next()) {

                // Characters 8 and 9 of the date text hold the day when it is laid out
                // year-month-day; "07" becomes the key "7".
                day_off = Integer.parseInt(rs.getString(1).substring(8, 10));

                if ( caldata.get(String.valueOf(day_off)) == null ) {
                    // Each entry is trimmed and ends with <br>, so several entries on one day
                    // stack in the cell.
                    caldata.put(String.valueOf(day_off),rs.getString(2).trim().concat("<br>"));
                } else {
                    caldata.put(String.valueOf(day_off),caldata.get(String.valueOf(day_off)).toString().concat(rs.getString(2).trim()).concat("<br>"));
                }
                i++;
            }
        }
        catch (SQLException e) {
            out.println(
                        "Can't get the meta data for the DB.  Try again or contact <a href=\"mailto:webmaster@calendar.example\">webmaster@calendar.example</a>");
        }

        return;
    }
    /**
     * Turns each weekday entry into a report row. It works out the fraction of a day taken, strips
     * the leave markers to leave a name, and matches that name to a directory person. The TreeMap
     * key is "person === yyyy/MM/dd" and the value is "MM/DD/YYYY === original text === fraction".
     * A ParseException from the date column reaches query_db.
     */
    public void fillPeopleData(ResultSet rs, ServletOutputStream out, TreeMap<String, String> peepData)
        throws IOException, ParseException {
        ResultSetMetaData rsmd = null;

        String day_it_is = "";
        String day_info = "";
        String rest_info = "";
        String dates_off = "";
        double num_days = 1;
        Object dates_off_ary = null;
        Object num_rest_info = null;
        String peep = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

        Object ppp = null;
        Calendar cal = Calendar.getInstance();
    
        try {
            rsmd = rs.getMetaData();
      
            int numberOfColumns = rsmd.getColumnCount();
            int i = 1;
            int putit = 0;
	
            while (rs.next()) {
                Date dt = formatter.parse(rs.getString(4));
                cal.setTime(dt);
                // Calendar.SATURDAY is 7 and SUNDAY is 1, so weekend entries add nothing to the
                // count.
                if ( cal.get(Calendar.DAY_OF_WEEK) == 7 || cal.get(Calendar.DAY_OF_WEEK) == 1 ) {
                    // weekend days are not counted
                } else {
                    String day_off_st = rs.getString(1).substring(8, 10);
                    String iValue = rs.getString(2).trim();
                    // Empty entries and holiday entries are skipped, so they are not counted.
                    if ( iValue.isEmpty() || iValue.equalsIgnoreCase( "lab holiday") ||     iValue.equalsIgnoreCase( "lab-holiday") || iValue.contains("HOLIDAY") )
                        continue;
                    
                    // The text as entered is kept for the report's Entered column before markers
                    // are stripped.
                    String saveValue = iValue;
                    double copt = 1.0;

                    Matcher patVacHonored = halfDayOff.matcher(iValue);
                    Matcher patLeave = hoursOff.matcher( iValue );

                    // hours off count against an eight hour day, halves count as half a day
                    if ( patLeave.find() ) {
                        // Hours count against an eight-hour day: "Smith 4h" gives 4 / 8 = 0.5 and
                        // leaves "Smith", and "Smith - 2 hours" gives 0.25.
                        copt = Double.parseDouble(patLeave.group(1))/8.0;
                        iValue = patLeave.replaceAll("");
                    } else if ( iValue.contains("/2") || ( patVacHonored.find() ) ) {
                        copt = 1/2.0;
			
                        iValue = patVacHonored.replaceAll("").replace(" 1/2","").replace("-1/2","").replace("/2","");
                    }

                    Matcher patField = otherDayOff.matcher( iValue );
                    // Removes the matched leave markers and trims, so "Smith V" leaves "Smith";
                    // text that is then empty is skipped.
                    iValue = patField.replaceAll("").trim();
                    if ( iValue.isEmpty() )
                        continue;


                    // The first letter is raised to upper case to match directory spelling, so
                    // "smith" is looked up as "Smith".
                    String dayInfo = iValue.substring(0,1).toUpperCase() + iValue.substring(1);
                    day_off_st = String.format("%02d",Integer.parseInt(day_off_st));
                    String peep_info = dayInfo;
                    String peep_id = dayInfo;
	    
                    // An exact last-name match is tried first; otherwise the first word is tried
                    // as a first name, so "Ann S" looks up "Ann". If neither matches, the entry
                    // text itself becomes the person label.
                    if (peepByLname.get(dayInfo) == null) {
                        String[]  nameParts = dayInfo.split(" ",2);

                        if ( peepByFname.containsKey(nameParts[0]) ) {
                            peep_id = nameParts[0];
                            peep_info = peepInfoFormat.get(peepByFname.get(nameParts[0])).toString();
                        }
                    }
                    else {
                        if (peepByLname.get(dayInfo).toString() == null) {
                            putit = -1;
                            System.out.println("tostringing is null for '"+dayInfo+"'<br>");                    
                        } else  if (   peepInfoFormat.get(peepByLname.get(dayInfo).toString()) == null ) {
                            putit = -1;
                            System.out.println("format if is null for '"+dayInfo+"'<br>");
                        }
                        else {
                            peep_id = peepByLname.get(dayInfo).toString();
                            peep_info = peepInfoFormat.get(peep_id).toString();
                        }
                    }
		    // putit is -1 only when a last-name match has no display text; that row is dropped and
		    // the flag reset for the next row.
		    if ( putit != -1 ) {
                        // Keys sort by person and then date; a second entry for the same person
                        // and date replaces the first in the map.
                        String usekey = peep_info.concat(" === ").concat(rs.getString(4));
                        String useVal = rs.getString(3)+" === "+saveValue+" === "+copt;
                
                        peepData.put(usekey,useVal);
		    } else 
			putit = 0;
                }
                i++;
            } // while getting answers
        }
        catch (SQLException e) {
            out.println(
                        "Can't get the meta data for the DB.  Try again or contact <a href=\"mailto:webmaster@calendar.example\">webmaster@calendar.example</a>");
        }
    }

    /**
     * Opens the log for append, writes one line with a CST timestamp, the message, the client
     * address and the user, and closes it on every call; a write failure is only printed to
     * standard output.
     */
    private void logItAdmin(String str, String ip, String user)
    {
        PrintWriter stream;
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        format.setTimeZone(TimeZone.getTimeZone("CST"));
        String date = format.format(new Date());
        String localFile = this.DOCROOT + "/webcal/logs/admin.log";
        
        try {
            stream = new PrintWriter(new BufferedWriter(new FileWriter(localFile, true)));
            stream.println(date + " " + str + " " + "from " + ip + " by " + user);
            stream.close();
        } catch (IOException e) {
            System.out.println("Caught trying to log webcal: " +e.toString());
            return;
        }
    }
    // print all the rows of this resultset
    public void print_rs(ResultSet rs, ServletOutputStream out) throws ServletException, IOException {
        // Each row prints as "[ n]" followed by its tab-separated column values and <br>; a null
        // result set prints nothing.
        ResultSetMetaData rsmd = null;
        StringBuffer bu = null;

        if (rs != null) {

            try {
                rsmd = rs.getMetaData();

                int numberOfColumns = rsmd.getColumnCount();
                int i = 1;
	
                while (rs.next()) {
                    bu = new StringBuffer( "[ "+i+"]");
	            
                    for (int j = 1; j <= numberOfColumns; j++) {
                        bu.append("\t" + rs.getString(j));
                    }
                    try  {
                        out.println( bu.toString() + "<br>" ); 
                    } catch ( java.io.IOException ee ) {
                        System.out.println("execption caught<br>");
                    }
                    i++;
                }
            }
            catch (SQLException e) {
                out.println("exception thrown in print_rs '"+e+"'");
            }
        }
    }

    /**
     * Walks the sorted group map, where one person's entries are next to each other because keys
     * start with the person label. Each person gets a first row with a rowspan, further rows, and
     * a count row that adds up the day fractions. The result goes out as an HTML table or, in
     * export, as a workbook.
     */
    public void reportDisplay(HttpServletRequest request, HttpServletResponse response, ServletOutputStream out, String mon, int year, String proj, TreeMap<String, String> group, boolean inExport, String stDate, String endDate, String prepTitle)
        throws ServletException, IOException {

        String full_user = request.getRemoteUser();

        if ( full_user == null )
            full_user = request.getHeader("X-Remote-User");

        int peep_cnt = 0;
        String prev_key = "";
        double time = 0.0;
        Object prev_date = null;
        String endLine = "";
        Object ppp = null;
        String template1 =
            "<tr bgcolor=white><td valign=top rowspan=ROWSPAN>WHO</td><td>DATEOF</td><td>ENTERED</td></tr>\n";
        String template2 =
            "<tr bgcolor=white><td>DATEOF</td><td>ENTERED</td></tr>\n";
        String template3 =
            "<tr bgcolor=white><td colspan=3 align=right>Count: COUNTOF</td></tr>\n";

	String outOfOffice = "";
	StringBuffer reports = new StringBuffer();
	// In export every row uses the same template, so each row repeats the person; the count row
	// puts its text in the third column, right-aligned.
	if ( inExport  ) {
	    template1 = "WHO === DATEOF === ENTERED ;;;ROWEND;;; ";
	    template2 = template1;
            template3 = " ===  ===  Count: COUNTOF;;;RIGHTALIGN;;; ;;;ROWEND;;; ";
	}
	
	// The date range form comes before the report table; showSpanForm writes nothing in export.
	showSpanForm(request, out,  mon, year, proj,stDate,endDate,inExport);
     
        for (Map.Entry<String,String> entry: group.entrySet()) {

            String thisSection = "";
	    String useTemplate = template2;

            String eKey = entry.getKey();
            String[]  keyParts = eKey.split(" === ");

            // a new person closes the previous person's section with its count
            if ( !prev_key.equals( keyParts[0] ) ) {
                if ( !prev_key.equals( "" ) ) {
                    thisSection += outOfOffice.concat( template3 );
                    // ROWSPAN becomes the number of entries and COUNTOF the sum of fractions;
                    // entries of 1, 0.5 and 0.25 give rowspan 3 and "Count: 1.75".
                    thisSection = thisSection.replace("ROWSPAN",""+peep_cnt).replace("COUNTOF",""+time);
                    reports.append(thisSection);
                }
                time = 0;
                peep_cnt = 0;
                prev_key = keyParts[0];
                useTemplate = template1;
		outOfOffice = "";
            }
            // Parts are the MM/DD/YYYY date, the text as entered and the day fraction, in the
            // order fillPeopleData stored them.
            String[] valueParts = entry.getValue().split(" === ");
            String entryRow = useTemplate.replace("WHO",keyParts[0]).replace("DATEOF",valueParts[0]).replace("ENTERED",valueParts[1]);

            time += Double.parseDouble(valueParts[2]);
            ++peep_cnt;

            outOfOffice = outOfOffice.concat(entryRow);
        }
        // Closes the last person's section after the loop; an empty map still yields one count row
        // showing 0.0.
        String thisSection = outOfOffice.concat(
                                         template3).replace("ROWSPAN",""+peep_cnt).replace("COUNTOF",""+time);
	reports.append(thisSection);
       

	// Export sends the workbook and returns before any HTML table is written.
	if ( inExport  ) {
	    outputExcel(response,out,prepTitle,reports.toString(),full_user);
	    return;
	}
       out.println("<table bgcolor="+DARKCOLOR+" cellpadding=5>");
       out.println("<tr bgcolor="+LIGHTCOLOR+"><th>Who</th><th>When</th><th>Entered</th></tr>");
       out.println(reports.toString());
       out.println("</table>");
       return;
    }

    /**
     * Writes the start and end date form; the action keeps report=yes in the query string so the
     * post stays in report mode. The read-only inputs are filled by NewCal from the date picker
     * script that do_hdr loads, and both buttons share the name submitbutton, which service checks
     * for "Export".
     */
    private void  showSpanForm(HttpServletRequest request,ServletOutputStream out,String mon, int year, String proj,String stDate, String endDate, boolean inExport) throws ServletException, IOException {
        if ( inExport  ) 
	    return;

        String full_user = request.getRemoteUser();
        String uri = request.getRequestURI();

	// Empty text keeps the input from showing the word "null".
	if ( stDate == null )
	    stDate="";
	if ( endDate == null )
	    endDate="";
        out.println("<form method=POST action=\""+ACTION+"?project="+proj+"&when="+mon+year+"&report=yes\">");
        out.println("<table cellpadding=5>");
        out.println("<tr><td valign=center><font size=+1>Start Date:</font></td>\n");
        out.println("<td>");
        out.println("<input type=text size=20 name=\"startDate\" readonly id=start onKeyPress=\"return disableEnterKey(event)\" value=\""+stDate+"\" onClick=\"javascript:NewCal('start','MMMDDYYYY' ,false, 24);\" >");
        out.println("</td><td>");    
        out.println("<input type=submit name=submitbutton value=\"Submit\">");
        out.println("</td></tr>");
        out.println("<tr><td valign=center><font size=+1>End Date:</font></td>");
        out.println("<td>");
        out.println("<input type=text size=20 name=\"endDate\" readonly id=enddate onKeyPress=\"return disableEnterKey(event)\" value=\""+endDate+"\" onClick=\"javascript:NewCal('enddate','MMMDDYYYY' ,false, 24);\" >");
        out.println("</td><td>");    
        out.println("<input type=submit name=submitbutton value=\"Export\">");
        out.println("&nbsp;");
        out.println("</td></tr>");
        out.println("</table>");
        out.println("</form>\n");
    }
    public String getServletInfo() {
        return "Returns a string representation of the current time";
    }

}
