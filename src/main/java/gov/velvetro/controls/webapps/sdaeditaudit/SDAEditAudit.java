/*
 * Serves HTML reports of SDAEdit audit records and related device lists from a servlet whose doGet
 * simply calls doPost. Type-code tables (updateTypes, deviceTypes and the AUDIT* codes) are loaded
 * once in init, while usage and case lookups are rebuilt by getUsagesCases at the start of every
 * request, so all lookups see the current usage and case names. doPost reads form fields from the
 * posted body and keys from the query string, then dispatches: a bigList key lists one usage's
 * scalar and snapshot rows; a db_audit key or action runs findDBAuditChanges; otherwise getData
 * builds SQL that showDevices and showCases run and render. Every query opens its own connection
 * and closes it in a finally block, and every numeric code in a row is turned into text through
 * the shared static maps.
 */
package gov.velvetro.controls.webapps.sdaeditaudit;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Implementing DbServer.Constants is what lets ADBS and BDBS be used here without qualification,
 * as inherited interface constants.
 */
public class SDAEditAudit extends HttpServlet implements DbServer.Constants {
    /**
     * Posted to by the form that putForm writes, so every report page submits back to this
     * servlet.
     */
    public static final String HTTP = "/sdaeditaudit/audit";
    /**
     * MILLISECONDS turns seconds into milliseconds and ONEDAY is the number of seconds in a day;
     * doPost multiplies them with daysold, so 3 days gives 3*86400*1000 = 259,200,000 ms.
     */
    public static final int MILLISECONDS = 1000;
    public static final int ONEDAY = 24*60*60;
    /**
     * Used when daysold is missing, not a number, or zero or less.
     */
    public static final int DEFAULTDAYSOLD = 1;

    /**
     * Row caps checked with "rownum > cap", so a table prints rows while rownum is at most the
     * cap, which is cap+1 rows, before stopping.
     */
    public static final int MAXTOSHOW = 1000;
    public static final int MAXTOSHOWBIGLIST = 50000;

    public static final String DEBUGDB = "";

    /**
     * These codes start as defaults and are overwritten by initData with the type value of each
     * sdaeditdevicetype row whose description matches; parseOther compares its device type against
     * AUDITSCALAR.
     */
    public static int AUDITSCALAR = 0;
    public static int AUDITSNAP = 1;
    public static int AUDITFTP = 2;
    public static int AUDITCASE = 3;

    /**
     * Expected numbers of comma-separated fields in the parenthesised otherinfo text; parseOther
     * only formats fields when the count matches exactly.
     */
    public static final int SCALARSIZE = 14;
    public static final int SNAPSHOTSIZE = 21;

    /**
     * Both maps are keyed by Integer type code and hold trimmed descriptions; initData adds to
     * them and nothing here clears them.
     */
    public static HashMap updateTypes = new HashMap();
    public static HashMap deviceTypes = new HashMap();
    /**
     * These three references are replaced with freshly built collections by getUsagesCases rather
     * than being edited in place, and volatile makes each new reference visible to other request
     * threads.
     */
    public static volatile HashMap usages = new HashMap();
    public static volatile HashMap cases = new HashMap();
    /**
     * Holds one CaseOrderFinderClass per case_table row; both getOrder methods scan it linearly.
     */
    public static volatile ArrayList caseInfo = new ArrayList();
    int convertmask = Integer.parseInt("8000000", 16);

    /**
     * Loads the type tables once per servlet instance; if the query fails, the maps stay as they
     * were and the AUDIT* codes keep their defaults.
     */
    public void init() throws ServletException {
        super.init();
        initData();
    }
    public void destroy() {
        super.destroy();
    }

    /**
     * Lists db_audit rows for properties found in the scalar and snapshot tables that are newer
     * than daysold days, as one HTML table with two sections. The clinks column is handled as
     * seconds counted from midnight of 1 January 1972 in the default time zone: startofint is that
     * moment in Unix seconds, so with daysold = 2 the threshold findclinks is now minus startofint
     * minus 172,800, and only rows with a larger clinks are shown.
     */
    private void findDBAuditChanges(long daysold, ServletOutputStream out)
	throws IOException {
	Calendar tmpcal = Calendar.getInstance();
	// clear() zeroes every calendar field first, so the set call below yields exactly midnight
	// instead of keeping the current time of day.
	tmpcal.clear();
	tmpcal.set(1972, Calendar.JANUARY, 1);
	int startofint = (int) (tmpcal.getTimeInMillis()/ (long) 1000.0);
	int currenttimeint = (int) (System.currentTimeMillis()/(long)1000.0);
	final int MAXPERQUERY = 100;
	SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy HH:mm:ss");

	// daysold is cast to int here, so the whole threshold is computed in int seconds.
	int findclinks = currenttimeint - startofint - (int)daysold*ONEDAY;
	int i = 0;
	Statement stmt = null;
	ResultSet rs = null;

	out.println("<title>DBAudit database table changes</title>");
	out.println("<body bgcolor=\"FFFFFF\">");
	putForm("db_audit", out);
	out.println("<h2>DBAudit database table changes</h2>");
	// The join splits s.atom_index in two: the value masked with 0x7FFFFFF is matched to b.di and
	// the quotient by 0x8000000 to b.pi; for example, atom_index 0x8000000*3+5 matches di 5 and pi
	// 3.
	String sqlcmd = "select distinct b.di, "+
	    "convert(int, b.pi), a.name, c.clinks, c.operation, "+
	    "c.prev_value, c.field_name "+
	    "from accdb.dbo.device a, accdb.dbo.property b, apvdb.sdaowner.scalar s, accdb.dbo.db_audit c where "+
	    "b.di = (s.atom_index & hextoint(\"0x7FFFFFF\")) and b.pi = (s.atom_index / hextoint(\"0x8000000\")) and "+
	    "a.di = b.di and (a.flags & 192) = 0 and a.di = c.di and b.pi = c.pi and c.clinks > "+findclinks+" order by clinks";

	// Same query as sqlcmd but reading the snapshot table, which feeds the second section of the
	// table.
	String sqlcmd2 = "select distinct b.di, "+
	    "convert(int, b.pi), a.name, c.clinks, c.operation, "+
	    "c.prev_value, c.field_name "+
	    "from accdb.dbo.device a, accdb.dbo.property b, apvdb.sdaowner.snapshot s, accdb.dbo.db_audit c where "+
	    "b.di = (s.atom_index & hextoint(\"0x7FFFFFF\")) and b.pi = (s.atom_index / hextoint(\"0x8000000\")) and "+
	    "a.di = b.di and (a.flags & 192) = 0 and a.di = c.di and b.pi = c.pi and c.clinks > "+findclinks+" order by clinks";

	String prevvalue = "";

	out.println("<table width=100% border=1>");
	out.println("<tr><th>Date</th><th>Device</th><th>Operation</th>");
	out.println("<th>Field Name</th><th>Previous Value</th></tr>");

	out.println("<tr><th colspan=5>Scalar Devices</th></tr>");
	// One connection serves both queries and is closed in finally; an SQLException skips whatever
	// output remains and writes a single error row instead, then the table is still closed.
	try {
	    Connection con = ADBS.getConnection();

	    try {
		stmt = con.createStatement();
		rs = stmt.executeQuery(sqlcmd);
		i = 0;
		while( rs.next() ) {
		    out.println("<tr>");
		    int clinks = rs.getInt("clinks");
		    // Reverses the threshold arithmetic: clinks plus startofint is Unix seconds in int,
		    // and multiplying by the long 1000 gives milliseconds for the calendar.
		    tmpcal.setTimeInMillis((clinks + startofint) * (long) 1000.0);
		    out.println("<td>"+formatter.format(tmpcal.getTime())+"</td>");

		    out.println("<td>");
		    out.println("<a href=\"http://portal.example/webD80/read.jsp?di="+rs.getInt("di")+"\">"+rs.getString("name")+"</a></td>");
		    out.println("<td>"+rs.getString("operation")+"</td>");
		    out.println("<td>"+rs.getString("field_name")+"</td>");
		    prevvalue = rs.getString("prev_value");
		    // A blank previous value is written as &nbsp so the cell still renders with a border.
		    if(prevvalue.trim().equals("")) {
			out.println("<td>&nbsp</td>");
		    }
		    else {
			out.println("<td>"+prevvalue+"</td>");
		    }
		    
		    out.println("</tr>");
		    i++;
		}
		// i counts the printed rows so an empty result gets an explanatory row instead of a bare
		// header.
		if(i == 0) {
		    out.println("<tr><td colspan=5>No changes found for Scalar devices</td></tr>");
		}

		out.println("<tr><th colspan=4>Snapshot and FTP devices</th></tr>");

		stmt = con.createStatement();
		rs = stmt.executeQuery(sqlcmd2);
		i = 0;
		while( rs.next() ) {
		    out.println("<tr>");
		    int clinks = rs.getInt("clinks");
		    tmpcal.setTimeInMillis((clinks + startofint) * (long) 1000.0);
		    out.println("<td>"+formatter.format(tmpcal.getTime())+"</td>");

		    out.println("<td>");
		    out.println("<a href=\"http://portal.example/webD80/read.jsp?di="+rs.getInt("di")+"\">"+rs.getString("name")+"</a></td>");
		    out.println("<td>"+rs.getString("operation")+"</td>");
		    out.println("<td>"+rs.getString("field_name")+"</td>");
		    prevvalue = rs.getString("prev_value");
		    if(prevvalue.trim().equals("")) {
			out.println("<td>&nbsp</td>");
		    }
		    else {
			out.println("<td>"+prevvalue+"</td>");
		    }
		    out.println("</tr>");
		    i++;
		}
		if(i == 0) {
		    out.println("<tr><td colspan=5>No changes found for Snapshot and FTP devices</td></tr>");
		}
	    }
	    finally {
		con.close();
	    }
	}
	catch( SQLException e ) {
	    out.println("<tr><td>An error occured while getting the data</td></tr>");
	}
	out.println("</table>");
	putBottom(out);
    }

    /**
     * Builds the device query, and when no device filter is given also the case query, from the
     * date predicate prepared by doPost, then renders both. Each token of dname, split on spaces
     * or commas, is a name with an optional ".extension"; "A.X,B" becomes ( ( d.name = 'A' and
     * e.extension = 'X' ) or ( d.name = 'B' ) ). Because the split keeps empty tokens, "A, B" also
     * adds a clause matching d.name = ''.
     */
    private void getData(String datestring,
			 String dname,
			 String userqueryinfo,
			 ServletOutputStream out)
	throws IOException {
	StringBuffer sqlcmd = new StringBuffer();
	StringBuffer sqlcmd_case = null;

	StringBuffer deviceList = null;
	String buf = null;
	if(dname != null) {
	    deviceList = new StringBuffer();
	    String orstr = "";
	    deviceList.append("( ");

	    String[] dparts = dname.split(" |,", -1);
	    for(int i = 0; i < dparts.length; i++) {
		// Semicolons in a typed name are turned into colons before the name is split on the dot.
		buf = dparts[i].replace(';', ':');
		String[] parts = buf.split("\\.", -1);		
		deviceList.append(orstr);
		deviceList.append(" ( ");
		// Quotes are doubled so user input stays inside the SQL literal
		deviceList.append("d.name = '"+parts[0].replace("'", "''")+"'");
		if(parts.length > 1) {
		    deviceList.append(" and e.extension = '"+parts[1].replace("'", "''")+"'");
		}
		deviceList.append(" ) ");
		orstr = " or ";
	    }
	    deviceList.append(" ) ");
	}
	else {
	    // Case rows have atom_index <= 0 and so cannot join to a device property; they are queried
	    // on their own, and only when no device was asked for.
	    sqlcmd_case = new StringBuffer();
	    sqlcmd_case.append("select a.usage_no, a.case_no, a.atom_index, a.username, a.updatetype, a.devicetype, a.otherinfo, a.datedone");
	    sqlcmd_case.append(" from apvdb.sdaowner.sdaeditaudit a");
	    sqlcmd_case.append(" where a.atom_index <= 0 and ");
	    sqlcmd_case.append(datestring);
	    sqlcmd_case.append(" order by datedone desc");
	}

	// The device query joins audit rows to property, device and efa_ext_map to get each row's
	// device name and extension, using the same atom_index split as the db_audit queries.
	sqlcmd.append("select convert(int, b.pi), a.usage_no, a.case_no, a.atom_index, a.username, a.updatetype, a.devicetype, a.otherinfo, a.datedone, d.name, d.di, e.extension");
	sqlcmd.append(" from apvdb.sdaowner.sdaeditaudit a, accdb.dbo.property b, accdb.dbo.device d, accdb.dbo.efa_ext_map e");
	sqlcmd.append(" where  d.di = b.di and e.pi = b.pi and b.di = (a.atom_index & hextoint(\"0x7FFFFFF\")) and b.pi = (a.atom_index / hextoint(\"0x8000000\")) and ");
	// datestring is a finished SQL predicate from doPost and is inserted as is.
	sqlcmd.append(datestring);
	if(deviceList != null) {
	    sqlcmd.append(" and ");
	    sqlcmd.append(deviceList.toString());
	}
	sqlcmd.append(" order by datedone desc");
	System.out.println("command to query is --------------------\n'"+sqlcmd+"'");
	System.out.println("case command to query is --------------------\n'"+sqlcmd_case+"'");
	// The device table always comes first; the case table follows only when sqlcmd_case was built.
	showDevices(sqlcmd.toString(), userqueryinfo, out);
	if (sqlcmd_case != null) {
	    showCases(sqlcmd_case.toString(), userqueryinfo, out);
	}
    }

    /**
     * Runs the case query and writes one row per audit entry, turning numeric usage, case, device
     * type and update type codes into names through the shared maps. Case rows whose update is not
     * "add" get a button that opens showPopup with the text between the first "(" and the last ")"
     * of otherinfo, or the whole text when either is missing; "x (a b)" yields "a_b".
     */
    private void showCases(String sqlcmd,
			   String userqueryinfo,
			   ServletOutputStream out) throws IOException {
	Statement stmt = null;
	ResultSet rs = null;
	int rownum = 0;

	out.println("Case table changes:<br>");

	out.println("<table width=100% border=1>");
	out.println("<tr><th>Date</th><th>User</th><th>Usage</th>");
	out.println("<th>Case</th><th>Type</th>");
	out.println("<th>Update</th></tr>");
	try {
	    Connection con = ADBS.getConnection();
	    try {
		stmt = con.createStatement();

		rs = stmt.executeQuery(sqlcmd.toString());
		rownum = 0;
		while( rs.next() ) {
		    // The check runs before printing, so up to MAXTOSHOW+1 rows appear before the message.
		    if(rownum > MAXTOSHOW) {
			out.println("Reached the maximum to show: "+MAXTOSHOW);
			break;
		    }

		    out.println("<tr>");
		    String datedone = rs.getString("datedone");
		    String username = rs.getString("username");
		    int case_no = rs.getInt("case_no");
		    int usage_no = rs.getInt("usage_no");
		    String usageStr, caseStr;

		    // A negative case number means the entry has no known usage or case, so both columns
		    // show a placeholder instead of a map lookup.
		    if(case_no < 0) {
			usageStr ="don't know";
			caseStr ="don't know";
		    }
		    else {
			Integer bigU = new Integer(usage_no);
			Integer bigC = new Integer(case_no);
			usageStr = usages.get(bigU).toString();
			caseStr = cases.get(bigC).toString();
		    }
		    Integer bigD = new Integer(rs.getInt("devicetype"));
		    Integer bigI = new Integer(rs.getInt("updatetype"));
		    String devicetype = deviceTypes.get(bigD).toString();
		    String updatetype = updateTypes.get(bigI).toString();
		    

		    // Only scalar, snapshot and ftp are swapped for icons; any other name such as "case"
		    // stays as text, which the comparison below relies on.
		    if(devicetype.equals("scalar")) {
			devicetype="<img border=0 src=\"http://portal.example/notify/sdaedit/help/images/stats.gif\" alt=scalar>";
		    }
		    else if(devicetype.equals("snapshot")) {
			devicetype="<img border=0 src=\"http://portal.example/notify/sdaedit/help/images/camera.gif\" alt=snapshot>";
		    }
		    else if(devicetype.equals("ftp")) {
			devicetype="<img border=0 src=\"http://portal.example/notify/sdaedit/help/images/ftp.gif\" alt=ftp>";
		    }
		    if(devicetype.equals("case") && (!updatetype.equals("add"))) {
			String otherinfo = rs.getString("otherinfo");
			int ind = otherinfo.indexOf("(");
			int last = otherinfo.lastIndexOf(")");
			String toUse = new String();
			if(ind >= 0 && last >= 0) {
			    toUse = otherinfo.substring(ind+1, last);
			}			
			else {
			    toUse = otherinfo;
			}
			// Spaces become underscores because the onclick attribute is unquoted and a space
			// would end its value.
			toUse = toUse.replace(' ', '_');
			updatetype = "<form><input type=button value=\""+updatetype+"\" onclick=showPopup(\""+toUse+"\")></form>";
		    }


		    out.println("<td>"+datedone+"</td>");
		    out.println("<td>"+username+"</td>");
		    out.println("<td>"+usageStr+"</td>");
		    out.println("<td>"+caseStr+"</td>");
		    out.println("<td>"+devicetype+"</td>");
		    out.println("<td>"+updatetype+"</td>");
		    out.println("</tr>");
		    rownum++;
		}
	    }
	    finally {
		con.close();
	    }
	}
	catch( SQLException e ) {
	    System.out.println("Caught getting data");
	    e.printStackTrace();
	    out.println("Couldn't get data: "+e.toString());
	}
	// Written after the table rows, so an empty or failed query still gets a visible message.
	if(rownum == 0) {
	    out.println("<tr><td colspan=8>No data found</td><tr>");
	}
	out.println("</table>");
    }

    /**
     * Runs the device query and writes one row per audit entry with date, user, usage, case,
     * device name.extension, type icon and update. Two mutually exclusive branches turn updates
     * other than "add" into popup buttons: device entries pass their parenthesised otherinfo
     * through parseOther, while case entries show it raw with spaces made into underscores.
     */
    private void showDevices(String sqlcmd,
			     String userqueryinfo,
			     ServletOutputStream out) throws IOException {
	Statement stmt = null;
	ResultSet rs = null;
	int rownum = 0;

	// userqueryinfo is written as is; doPost escapes the user-typed parts before passing it in.
	out.println(userqueryinfo);

	out.println("<table width=100% border=1>");
	out.println("<tr><th>Date</th><th>User</th><th>Usage</th>");
	out.println("<th>Case</th><th>Device</th><th>Type</th>");
	out.println("<th>Update</th></tr>");
	try {
	    Connection con = ADBS.getConnection();
	    try {
		stmt = con.createStatement();

		rs = stmt.executeQuery(sqlcmd.toString());
		rownum = 0;
		while( rs.next() ) {
		    if(rownum > MAXTOSHOW) {
			out.println("Reached the maximum to show: "+MAXTOSHOW);
			break;
		    }

		    out.println("<tr>");
		    String datedone = rs.getString("datedone");
		    String username = rs.getString("username");
		    int case_no = rs.getInt("case_no");
		    int usage_no = rs.getInt("usage_no");
		    String usageStr, caseStr;

		    if(case_no < 0) {
			usageStr ="don't know";
			caseStr ="don't know";
		    }
		    else {
			Integer bigU = new Integer(usage_no);
			Integer bigC = new Integer(case_no);
			usageStr = usages.get(bigU).toString();
			caseStr = cases.get(bigC).toString();
		    }
		    String devicename = rs.getString("name");
		    String extension = rs.getString("extension");

		    Integer bigD = new Integer(rs.getInt("devicetype"));
		    Integer bigI = new Integer(rs.getInt("updatetype"));
		    String devicetype = deviceTypes.get(bigD).toString();
		    String updatetype = updateTypes.get(bigI).toString();

		    if(devicetype.equals("scalar")) {
			devicetype="<img border=0 src=\"http://portal.example/notify/sdaedit/help/images/stats.gif\" alt=scalar>";
		    }
		    else if(devicetype.equals("snapshot")) {
			devicetype="<img border=0 src=\"http://portal.example/notify/sdaedit/help/images/camera.gif\" alt=snapshot>";
		    }
		    else if(devicetype.equals("ftp")) {
			devicetype="<img border=0 src=\"http://portal.example/notify/sdaedit/help/images/ftp.gif\" alt=ftp>";
		    }
		    // Handles non-case devices; a null otherinfo is treated as empty so the index searches
		    // below cannot fail.
		    if((!updatetype.equals("add")) &&
		       (!devicetype.equals("case"))) {
			String otherinfo = rs.getString("otherinfo");
			if(otherinfo == null) {
			    otherinfo = "";
			}
			int ind = otherinfo.indexOf("(");
			int last = otherinfo.lastIndexOf(")");
			String toUse;
			// Requiring last > ind keeps substring in range; the type code bigD is unboxed so
			// parseOther can compare it with AUDITSCALAR.
			if(ind >= 0 && last > ind) {
			    toUse = otherinfo.substring(ind+1,last);
			    toUse = parseOther(toUse,bigD,devicename,extension);
			}
			else {
			    toUse = otherinfo.replace(' ', '_');
			}
			updatetype = "<form><input type=button value=\""+updatetype+"\" onclick=showPopup(\""+toUse+"\")></form>";
		    }
		    // devicetype still reads "case" here because case types are never replaced by an icon,
		    // and the earlier branch excluded them, so at most one branch rewrites updatetype.
		    if((devicetype.equals("case")) && (!updatetype.equals("add"))) {
			String otherinfo = rs.getString("otherinfo");
			int ind = otherinfo.indexOf("(");
			int last = otherinfo.lastIndexOf(")");
			String toUse = new String();
			if(ind >= 0 && last >= 0) {
			    toUse = otherinfo.substring(ind+1, last);
			}			
			else {
			    toUse = otherinfo;
			}

			toUse = toUse.replace(' ', '_');
			updatetype = "<form><input type=button value=\""+updatetype+"\" onclick=showPopup(\""+toUse+"\")></form>";
		    }

		    out.println("<td>"+datedone+"</td>");
		    out.println("<td>"+username+"</td>");
		    out.println("<td>"+usageStr+"</td>");
		    out.println("<td>"+caseStr+"</td>");
		    out.println("<td>"+devicename+"."+extension+"</td>");
		    out.println("<td>"+devicetype+"</td>");
		    out.println("<td>"+updatetype+"</td>");
		    out.println("</tr>");
		    rownum++;
		}
	    }
	    finally {
		con.close();
	    }
	}
	catch( SQLException e ) {
	    System.out.println("Caught getting data");
	    e.printStackTrace();
	    out.println("Couldn't get data: "+e.toString());
	}
	if(rownum == 0) {
	    out.println("<tr><td colspan=8>No data found</td><tr>");
	}
	out.println("</table>");
    }

    /**
     * Shows every scalar and snapshot row for one usage number, after checking that the usage
     * exists in the map loaded for this request; an unknown usage writes an error page and nothing
     * else. The snapshot table also holds ftp rows, which getDataForBigListSnapshotFTP tells apart
     * by is_ftp.
     */
    private void getDataBigList(int usage_no, ServletOutputStream out)
	throws IOException {

	out.println("<title>Big SDAEdit device list</title>");
	out.println("<body bgcolor=\"FFFFFF\">");
	out.println("<h4>Big SDAEdit device list</h4>");

	Integer bigU = new Integer(usage_no);
	if(!usages.containsKey(bigU)) {
	    putError("Usage: "+usage_no+" doesn't seem to exist", out);
	    return;
	}

	getDataForBigListScalar("scalar", usage_no, out);
	out.println("<p><hr><p>");
	getDataForBigListSnapshotFTP("snapshot", usage_no, out);

	out.println("</body>");
    }

    /**
     * Lists the given table's rows for one usage, ordered by case then device name, and writes a
     * header row with the case name and its case_table settings each time the case number changes.
     * currentCaseNo starts at -99 so the first row's case differs and prints a header.
     */
    private void getDataForBigListScalar(String which, int usage_no, ServletOutputStream out)
	throws IOException {
	// which is placed into the table name, so callers pass only the fixed names used in
	// getDataBigList.
	String sqlcmd =
	    "select a.name, "+
	    "s.usage_no, s.case_no, "+
	    "s.atom_index, s.data_event, s.length, s.offset "+
	    "from apvdb.sdaowner."+which+" s, "+
	    "accdb.dbo.device a, "+
	    "accdb.dbo.property b "+
	    "where "+
	    "b.di = (s.atom_index & hextoint(\"0x7FFFFFF\")) and b.pi = (s.atom_index / hextoint(\"0x8000000\")) and "+
	    "a.di=b.di and "+
	    "s.usage_no ="+usage_no+" order by s.case_no, a.name";

	System.out.println("command to query is '"+sqlcmd+"'");
	Statement stmt = null;
	ResultSet rs = null;
	int rownum = 0;
	boolean hitmax = false;
	String devicetype = "scalar";
	int case_no = 0;
	int currentCaseNo = -99;

	Integer bigU = new Integer(usage_no);
	String usageStr = usages.get(bigU).toString();

	out.println("<table width=100% border=1>");
	out.println("<tr><th colspan=5>"+usageStr+"</th></tr>");
	out.println("<tr><th>Device</th><th>Type</th><th>Event</th>");
	out.println("<th>Length</th><th>Offset</th>");
	out.println("</tr>");
	try {
	    Connection con = ADBS.getConnection();
	    try {
		stmt = con.createStatement();

		rs = stmt.executeQuery(sqlcmd);
		rownum = 0;
		while( rs.next() ) {
		    // Stops after MAXTOSHOWBIGLIST+1 rows and remembers it so a truncation note follows
		    // the table.
		    if(rownum > MAXTOSHOWBIGLIST) {
			hitmax = true;
			break;
		    }
		    
		    out.println("<tr>");
		    String devicename = rs.getString("name");

		    case_no = rs.getInt("case_no");
		    if(case_no != currentCaseNo) {
			// getOrder never returns null; for an unknown case it returns a placeholder with -1
			// numbers and empty strings, so the settings line below always has values to print.
			CaseOrderFinderClass tc = getOrder(case_no, usage_no);
			String caseStr;
			if(case_no < 0) {
			    usageStr ="don't know";
			    caseStr ="don't know";
			}
			else {
			    Integer bigC = new Integer(case_no);
			    caseStr = cases.get(bigC).toString();
			}
			
			out.println("<td colspan = 5><center><b>");
			out.println(caseStr);
			out.println("</b><br>");
			// Prints the case's arm, disarm, end and set strings and its multiple-collection,
			// multiple-set and concurrent flags from case_table.
			out.println("<font size=\"-1\">(\""+tc.arm1+"\" , \""+tc.disarm1+"\" , \""+tc.end1+"\" , \""+tc.set1+"\" , \""+tc.multiple_c+"\" ,\" "+tc.multiple_s+"\" , \""+tc.concurrent+"\")</font></center>");
			out.println("</th>");

			currentCaseNo = case_no;
			out.println("<tr>");
		    }
		    
		    String event = rs.getString("data_event");
		    int offset = rs.getInt("offset");
		    int length = rs.getInt("length");
		    int ai = rs.getInt("atom_index");
		    out.println("<td>"+devicename+"</td>");
		    out.println("<td>"+devicetype+"</td>");
		    out.println("<td>"+event+"</td>");
		    out.println("<td>"+length+"</td>");
		    out.println("<td>"+offset+"</td>");
		    out.println("</tr>");
		    rownum++;
		}
	    }
	    finally {
		con.close();
	    }
	}
	catch( SQLException e ) {
	    System.out.println("Caught getting data");
	    e.printStackTrace();
	    out.println("Couldn't get data: "+e.toString());
	}
	if(rownum == 0) {
	    out.println("<tr><td colspan=5>No data found</td><tr>");
	}
	out.println("</table>");
	if(hitmax) {
	    out.println("List was truncated to "+MAXTOSHOWBIGLIST+" results");
	}
    }

    /**
     * Same grouping as the scalar list but with snapshot columns; the Type column comes from
     * is_ftp (1 shows ftp, anything else snapshot) and pretriggered 1 shows true, anything else
     * false.
     */
    private void getDataForBigListSnapshotFTP(String which, int usage_no, ServletOutputStream out)
	throws IOException {
	String sqlcmd =
	    "select a.name, "+
	    "s.usage_no, s.case_no, "+
	    "s.atom_index, s.specification, s.array_index, s.pretriggered, s.is_ftp "+
	    "from apvdb.sdaowner."+which+" s, "+
	    "accdb.dbo.device a, "+
	    "accdb.dbo.property b "+
	    "where "+
	    "b.di = (s.atom_index & hextoint(\"0x7FFFFFF\")) and b.pi = (s.atom_index / hextoint(\"0x8000000\")) and "+
	    "a.di=b.di and "+
	    "s.usage_no ="+usage_no+" order by s.case_no, a.name";

	System.out.println("command to query is '"+sqlcmd+"'");
	Statement stmt = null;
	ResultSet rs = null;
	int rownum = 0;
	boolean hitmax = false;
	String devicetype = "snapshot";
	int pretriggered = 0;
	int is_ftp = 0;
	int case_no = 0;
	// Starts at -99 so the first row always prints a case header.
	int currentCaseNo = -99;

	Integer bigU = new Integer(usage_no);
	String usageStr = usages.get(bigU).toString();

	out.println("<table width=100% border=1>");
	out.println("<tr><th colspan=5>"+usageStr+"</th></tr>");
	out.println("<tr><th>Device</th><th>Type</th><th>Specification</th>");
	out.println("<th>Array Index</th><th>Pretriggered</th>");
	out.println("</tr>");
	try {
	    Connection con = ADBS.getConnection();
	    try {
		stmt = con.createStatement();

		rs = stmt.executeQuery(sqlcmd);
		rownum = 0;
		while( rs.next() ) {
		    if(rownum > MAXTOSHOWBIGLIST) {
			hitmax = true;
			break;
		    }
		    
		    out.println("<tr>");
		    String devicename = rs.getString("name");
		    
		    case_no = rs.getInt("case_no");
		    if(case_no != currentCaseNo) {
			CaseOrderFinderClass tc = getOrder(case_no, usage_no);
			String caseStr;
			if(case_no < 0) {
			    usageStr ="don't know";
			    caseStr ="don't know";
			}
			else {
			    Integer bigC = new Integer(case_no);
			    caseStr = cases.get(bigC).toString();
			}
			
			out.println("<td colspan = 5><center><b>");
			out.println(caseStr);
			out.println("</b><br>");
			out.println("<font size=\"-1\">(\""+tc.arm1+"\" , \""+tc.disarm1+"\" , \""+tc.end1+"\" , \""+tc.set1+"\" , \""+tc.multiple_c+"\" ,\" "+tc.multiple_s+"\" , \""+tc.concurrent+"\")</font></center>");
			out.println("</th>");

			currentCaseNo = case_no;
			out.println("<tr>");
		    }
		    
		    String specification = rs.getString("specification");

		    pretriggered = rs.getInt("pretriggered");
		    int array_index = rs.getInt("array_index");
		    is_ftp = rs.getInt("is_ftp");

		    int ai = rs.getInt("atom_index");
		    out.println("<td>"+devicename+"</td>");
		    if(is_ftp == 1) {
			out.println("<td>ftp</td>");
		    }
		    else {
			out.println("<td>snapshot</td>");
		    }
		    out.println("<td>"+specification+"</td>");
		    out.println("<td>"+array_index+"</td>");
		    if(pretriggered == 1) {
			out.println("<td>true</td>");
		    }
		    else {
			out.println("<td>false</td>");
		    }
		    out.println("</tr>");
		    rownum++;
		}
	    }
	    finally {
		con.close();
	    }
	}
	catch( SQLException e ) {
	    System.out.println("Caught getting data");
	    e.printStackTrace();
	    out.println("Couldn't get data: "+e.toString());
	}
	if(rownum == 0) {
	    out.println("<tr><td colspan=5>No data found</td><tr>");
	}
	out.println("</table>");
	if(hitmax) {
	    out.println("List was truncated to "+MAXTOSHOWBIGLIST+" results");
	}
    }

    /**
     * Returns the case_order of the first caseInfo entry matching both case and usage numbers, or
     * -1 with a console note when none matches.
     */
    public int getOrder(int c_no, int u_no, boolean returnObject) {
	CaseOrderFinderClass t = null;
	// Reading the volatile field once into a local keeps the whole scan on one list even if
	// getUsagesCases swaps in a new one meanwhile.
	ArrayList list = caseInfo;
	for(int i = 0; i < list.size(); i++) {
	    t = (CaseOrderFinderClass)list.get(i);

	    if((t.case_no == c_no) && (t.usage_no == u_no)) {
		return t.case_order;
	    }
	}
	System.out.println("Didn't find an order number for case: "+c_no+" and usage "+u_no);
	return -1;
    }

    /**
     * Rebuilds the usage name map, the case name map and the case detail list from BDBS into new
     * collections. Names are trimmed; usages are keyed by name_key and cases by case_no. If either
     * query throws, the new collections are dropped and the previous ones stay in use.
     */
    private void getUsagesCases() {
	String sqlcmd = "";
	Statement stmt = null;
	ResultSet rs = null;

	try {
	    Connection con = BDBS.getConnection();
	    HashMap newUsages = new HashMap();
	    HashMap newCases = new HashMap();
	    ArrayList newCaseInfo = new ArrayList();
	    try {
		// Get the Usages
		sqlcmd=
		    "select * from srdb.dbo.usage";
		stmt = con.createStatement();

		rs = stmt.executeQuery(sqlcmd);
		int rownum = 0;
		while( rs.next() ) {
		    Integer bigi = new Integer(rs.getInt("name_key"));
		    newUsages.put(bigi, rs.getString("name").trim());
		    rownum++;
		}

		// And cases
		sqlcmd=
		    "select * from srdb.dbo.case_table";
		stmt = con.createStatement();

		rs = stmt.executeQuery(sqlcmd);
		int rownum1 = 0;
		while( rs.next() ) {
		    Integer bigi = new Integer(rs.getInt("case_no"));
		    newCases.put(bigi, rs.getString("name").trim());
		    newCaseInfo.add(new CaseOrderFinderClass(rs.getInt("order_no"), 
							  rs.getInt("case_no"),
							  rs.getInt("usage_no"),
							  rs.getString("arm1"),
							  rs.getString("dis_arm1"),
							  rs.getString("end1"),
							  rs.getString("set1"),
							  rs.getInt("multiple_collections"),
							  rs.getInt("multiple_sets"),
							  rs.getInt("concurrent_ok")));

		    rownum1++;
		}
		// Publishing happens only after both loops finish, so readers never see half-filled
		// collections; each assignment swaps one reference at a time.
		usages = newUsages;
		cases = newCases;
		caseInfo = newCaseInfo;
	    }
	    finally {
		con.close();
	    }
	}
	catch( SQLException e ) {
	    System.out.println("Caught getting type information");
	    e.printStackTrace();
	}
    }

    /**
     * Returns the first caseInfo entry whose case and usage numbers both match, or a placeholder
     * entry whose numbers are all -1 and whose strings are empty.
     */
    public CaseOrderFinderClass getOrder(int c_no, int u_no) {
	CaseOrderFinderClass t = null;
	ArrayList list = caseInfo;
	for(int i = 0; i < list.size(); i++) {
	    t = (CaseOrderFinderClass)list.get(i);

	    if((t.case_no == c_no) && (t.usage_no == u_no)) {
		return t;
	    }
	}
	System.out.println("Didn't find an order number for case: "+c_no+" and usage "+u_no);
	t = new CaseOrderFinderClass(-1, -1, -1, "", "", "", "", -1, -1, -1);
	return t;
    }

    /**
     * Fills updateTypes and deviceTypes from their type tables on ADBS and records the codes of
     * the scalar, snapshot, ftp and case descriptions in the AUDIT* fields; for example a row with
     * type 7 and description "scalar" sets AUDITSCALAR to 7.
     */
    public void initData() {
	String sqlcmd = "select * from apvdb.sdaowner.sdaeditupdatetype";
	Statement stmt = null;
	ResultSet rs = null;

	try {
	    Connection con = ADBS.getConnection();
	    try {
		// Get the update types
		stmt = con.createStatement();

		rs = stmt.executeQuery(sqlcmd);
		int rownum = 0;
		while( rs.next() ) {
		    Integer bigi = new Integer(rs.getInt("type"));
		    updateTypes.put(bigi, rs.getString("description").trim());
		    rownum++;
		}

		// And device types
		sqlcmd = "select * from apvdb.sdaowner.sdaeditdevicetype";
		stmt = con.createStatement();

		rs = stmt.executeQuery(sqlcmd);
		int rownum1 = 0;
		while( rs.next() ) {
		    Integer bigi = new Integer(rs.getInt("type"));
		    String strof = rs.getString("description").trim();
		    deviceTypes.put(bigi, strof);
		    if(strof.equals("scalar")) {
			AUDITSCALAR = rs.getInt("type");
		    }
		    if(strof.equals("snapshot")) {
			AUDITSNAP = rs.getInt("type");
		    }
		    if(strof.equals("ftp")) {
			AUDITFTP = rs.getInt("type");
		    }
		    if(strof.equals("case")) {
			AUDITCASE = rs.getInt("type");
		    }

		    rownum1++;
		}
	    }
	    finally {
		con.close();
	    }
	}
	catch( SQLException e ) {
	    System.out.println("Caught getting type information");
	    e.printStackTrace();
	}
    }

    /**
     * Formats the parenthesised otherinfo of a device entry for the popup. The text is split on
     * commas; field 0 must be an integer for Integer.parseInt and is not written out. The output
     * starts with name.extension; a scalar entry with exactly 14 fields labels fields 7 and 8, so
     * "0,a,b,c,d,e,f,8,16,g,h,i,j,k" becomes "N.E,a,b,c,d,e,f,length=8,offset=16,g,h,i,j,k". Any
     * other device type expects exactly 21 fields and copies them unlabelled.
     */
    private String parseOther(String info, int devicetype, String devicename, String extension) {
	StringBuffer infoBuf = new StringBuffer();
	ArrayList parts = splitString(info, ",");
	int ind = Integer.parseInt(parts.get(0).toString());

	infoBuf.append(devicename+"."+extension);
	if(devicetype == AUDITSCALAR) {
	    if(parts.size() != SCALARSIZE) {
		// On a count mismatch the marker follows name.extension with no separator, and the fields
		// from index 1 are still appended.
		infoBuf.append("Can't parse:");
		for(int i =1; i < parts.size(); i++) {
		    infoBuf.append(",");
		    infoBuf.append(parts.get(i));
		}
	    }
	    else {
		for(int i =1 ; i <= 6; i++) {
		    infoBuf.append(",");
		    infoBuf.append(parts.get(i));
		}
		// Fields 7 and 8 are the length and offset
		infoBuf.append(",");
		infoBuf.append("length=");
		infoBuf.append(parts.get(7));
		infoBuf.append(",");
		infoBuf.append("offset=");
		infoBuf.append(parts.get(8));

		for(int i = 9; i < parts.size(); i++) {
		    infoBuf.append(",");
		    infoBuf.append(parts.get(i));
		}
	    }
	}
	else {

	    if(parts.size() != SNAPSHOTSIZE) {
		infoBuf.append("Can't parse:");
		for(int i =1; i < parts.size(); i++) {
		    infoBuf.append(",");
		    infoBuf.append(parts.get(i));
		}
	    }
	    else {
		for(int i =1 ; i < parts.size(); i++) {
		    infoBuf.append(",");
		    infoBuf.append(parts.get(i));
		}
	    }
	}
	// Spaces become underscores because the result goes into an unquoted onclick attribute.
	return infoBuf.toString().replace(' ', '_');
    }

    private void putBottom(ServletOutputStream out) throws IOException {
	out.println("</body>");
    }

    private void putError(String message, ServletOutputStream out) 
	throws IOException {
	out.println("<title>Error</title>");
	out.println(message);
    }

    /**
     * Writes the query form that posts back to HTTP; the hidden action value is what doPost uses
     * to choose between the list and db_audit reports. The onsubmit handler ValidateForm is not
     * defined in this class.
     */
    private void putForm(String action, ServletOutputStream out) 
	throws IOException {
    out.print("<form name=queryinfo method=post action=\"");
    out.print(HTTP);
    out.println("\" onsubmit=\"return ValidateForm()\">");

    out.println("<input type=radio name=querytype value=daysold checked>");
    out.println("How many days old should data be shown for? ");
    out.println("<input type=text name=daysold value=\"\"><br>");
    out.println("Or<br>");
    out.println("<input type=radio name=querytype value=range>");
    out.println("Enter a range (mm/dd/yyyy)<br>");
    out.println("<input type=text maxlength=10 name=startdate value=\"\">");
    out.println(" to ");
    out.println("<input type=text maxlength=10 name=enddate value=\"\">");

    out.println("<br>Should a particular device be looked for? ");
    out.println("<input type=text name=devicename value=\"\"><br>");

    out.println("<input type=hidden name=action value="+action+">");
    out.println("<input type=submit name=submit value=\"Ok\">");
    out.println("</form>");
    }

    /**
     * Writes the page head for the list report, including the showPopup script that the buttons
     * from showCases and showDevices call with their formatted otherinfo, followed by a form whose
     * action is list.
     */
    private void putTop(ServletOutputStream out) throws IOException {
	out.println("<title>SDAEdit audit</title>");
	out.println("<body bgcolor=\"FFFFFF\">");
	out.println("<script LANGUAGE=\"JavaScript\"" +
		    " src=\"http://portal.example/sdaeditaudit/javascript/dateValidate.js\">");
	out.println("</script>");
	out.println("<script LANGUAGE=\"JavaScript\">\n");
	out.println("var popup");
	out.println("function showPopup(popupURL)");
	out.println("{");
	out.println("        popup = window.open(\"\", \"info\", 'toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,resizable=1,width=500,height=150');");
	out.println("        popup.document.clear();");
	out.println("        popup.document.write(\"<title>Other Information</title>\");");
	out.println("        popup.document.write(\"<body bgcolor=FFFFFF>\");");
	out.println("        popup.document.write(\"<h2>Other Information</h2>\");");
	out.println("        popup.document.write(\"This will just show what the data that was changed or deleted looks like.  Better parsing of the information is to come if desired\");");
	out.println("        popup.document.write(\"<pre>\"+popupURL+\"</pre>\");");
	out.println("        popup.document.write(\"</body>\");");
	out.println("        popup.opener = self;");
	out.println(" popup.focus();");
	out.println("}");

	out.println("function closePopup()");
	out.println("{");
	out.println("        if (popup) { popup.close(); }");
	out.println("}\n");

	out.println("</script>");

	putForm("list", out);
    }

    /**
     * GET is handled exactly like POST, so a plain link with a query string reaches the same
     * dispatch.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	doPost(req,res);
    }

    /**
     * Reads posted form fields for days, date range, device and action, and query-string keys for
     * bigList and db_audit, then writes one report. Query-string keys take priority: bigList
     * first, then db_audit, and only then the posted action, which defaults to list.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
    {
	long currenttime = System.currentTimeMillis();
	long querydate = 0;

	res.setContentType("text/html");

	ServletOutputStream out = res.getOutputStream();
	ServletInputStream ins = req.getInputStream();

	long daysold = (long) DEFAULTDAYSOLD;
	String startstring = "";
	String endstring = "";
	String querytype = "";
	String doAction = "list";
	String devicename = null;
	String[] itemar;

	// Done before any rendering so every map lookup in this request uses the current usage and
	// case tables.
	getUsagesCases();

	String qs = req.getQueryString();
	// A missing query string becomes "daysold=1" and a bare "db_audit" becomes "db_audit=1", so
	// both reach parseQueryString as key=value pairs and a bare db_audit is found by containsKey.
	if(qs == null) {
	    qs = "daysold=1";
	}
	else if(qs.equals("db_audit")) {
	    qs = "db_audit=1";
	}

	int len = req.getContentLength();

	// Form fields are read only when the request has a body, so a request without one keeps all
	// the defaults above.
	if(len > 0) {
	    // Get the parameters
	    Hashtable htpost = (Hashtable)HttpUtils.parsePostData(len, ins);
	    if(htpost.containsKey("daysold")) {
		itemar = (String[])htpost.get("daysold");
		try {
		    daysold = Integer.parseInt(itemar[0]);
		    if(daysold <= 0) {
			daysold = DEFAULTDAYSOLD;
		    }
		}
		catch (NumberFormatException e) {
		    daysold = DEFAULTDAYSOLD;
		}
	    }
	    if(htpost.containsKey("devicename")) {
		itemar = (String[])htpost.get("devicename");
		devicename=itemar[0];
		// An empty device field means no filter, which also lets getData add the case table query.
		if(devicename.equals("")) {
		    devicename = null;
		}
	    }
	    if(htpost.containsKey("action")) {
		itemar = (String[])htpost.get("action");
		doAction=itemar[0];
		// Only list and db_audit are accepted, ignoring case; any other value ends the request
		// with an error page.
		if((doAction.equalsIgnoreCase("list")) ||
		   (doAction.equalsIgnoreCase("db_audit"))) {
		}
		else {
		    putError("Don't have valid parameters", out);
		    return;
		}
	    }
	    if(htpost.containsKey("querytype")) {
		itemar = (String[])htpost.get("querytype");
		querytype = itemar[0];
	    }
	    if(htpost.containsKey("startdate")) {
		itemar = (String[])htpost.get("startdate");
		startstring = itemar[0];
	    }
	    if(htpost.containsKey("enddate")) {
		itemar = (String[])htpost.get("enddate");
		endstring = itemar[0];
	    }
	}
       
	Hashtable ht = HttpUtils.parseQueryString(qs);

	if(ht.containsKey("bigList")) {
	    int usage_no;
	    itemar = (String[])ht.get("bigList");
	    try {
		usage_no = Integer.parseInt(itemar[0]);
	    }
	    catch (NumberFormatException e) {
		putError("Don't have a valid usage number specified: "+escapeHtml(itemar[0]), out);
		return;
	    }
	    getDataBigList(usage_no, out);
	}
	else if(ht.containsKey("db_audit")) {
	    findDBAuditChanges(daysold, out);
	}
	else if(doAction.equalsIgnoreCase("list")) {
	    // daysold is a long, so the product is computed in long milliseconds; for daysold 3 the
	    // cut-off is 259,200,000 ms before now.
	    querydate = currenttime - daysold * ONEDAY * MILLISECONDS;
	    Date newDate = new Date(querydate);
	    // The cut-off is formatted with the default locale's medium date and short time style for
	    // use in the SQL literal.
	    String datequerystring = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(newDate);

	    String datestring = "datedone >= '"+datequerystring+"'";

	    System.out.println("query date is '"+datequerystring+"'");
	    if(querytype.equals("range")) {
		// Appending the last second of the day makes a plain mm/dd/yyyy end date include that
		// whole day.
		endstring = endstring + " 23:59:59";
		// Quotes are doubled so user input stays inside the SQL literal
		datestring = "( (datedone >= '"+startstring.replace("'", "''")+"') and (datedone <= '"+endstring.replace("'", "''")+"') )";
	    }

	    // Only the list report gets putTop, since it is the only one that uses the popup script.
	    putTop(out);

	    StringBuffer userqueryinfo = new StringBuffer();
	    userqueryinfo.append("Results from searching for entries into SDAEdit ");
	    if(querytype.equals("range")) {
		userqueryinfo.append(" from "+escapeHtml(startstring)+" to "+escapeHtml(endstring));
	    }
	    else {
		// Only the wording changes here: "day" for exactly one, "days" otherwise.
		if(daysold == 1) {
		    userqueryinfo.append(" entered up to "+daysold+" day ago");
		}
		else {
		    userqueryinfo.append(" entered up to "+daysold+" days ago");
		}
	    }
	    if(devicename != null) {
		userqueryinfo.append(" concerning the device "+escapeHtml(devicename));
	    }

	    getData(datestring,  devicename, userqueryinfo.toString(), out);
	}
	else if(doAction.equalsIgnoreCase("db_audit")) {
	    findDBAuditChanges(daysold, out);
	}
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities, so
     * "a<b" becomes "a&lt;b"; null is returned unchanged.
     */
    private static String escapeHtml(String s) {
	if(s == null) {
	    return null;
	}
	StringBuffer sb = new StringBuffer(s.length());
	for(int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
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

    /**
     * Splits on a literal separator and keeps every empty field, including trailing ones: "1,,2,"
     * gives "1", "", "2", "". An empty input gives an empty list, and input with no separator
     * gives one element.
     */
    private ArrayList splitString(String toSplit, String on) {
	ArrayList tvector = new ArrayList();

	int prevind = 0;
	if(toSplit.length() == 0) {
	    return tvector;
	}
    
	int ind = toSplit.indexOf(on);
	while(ind != -1) {
	    tvector.add(toSplit.substring(prevind, ind));
	    prevind = ind + on.length();
	    ind = toSplit.indexOf(on, prevind);
	}
	tvector.add(toSplit.substring(prevind));
	return tvector;
    }

    /**
     * Holds one case_table row: its order number, case and usage numbers, arm, disarm, end and set
     * strings, and its multiple-collection, multiple-set and concurrent flags. getUsagesCases
     * builds one per row and getOrder builds a placeholder with -1 values when no row matches.
     */
    class CaseOrderFinderClass {
	int case_no = 0;
	int usage_no = 0;
	int case_order = 0;
	String arm1;
	String disarm1;
	String end1;
	String set1;
	int multiple_c;
	int multiple_s;
	int concurrent;

	/**
	 * The first argument is the order number, not the case number; case and usage numbers follow
	 * it.
	 */
	CaseOrderFinderClass(int order, int no, int usage, String a1, String d1, String e1, String s1, int mc, int ms, int con)
	{
	    case_no = no;
	    usage_no = usage;
	    case_order = order;
	    arm1 = a1;
	    disarm1 = d1;
	    end1 = e1;
	    set1 = s1;
	    multiple_c = mc;
	    multiple_s = ms;
	    concurrent = con;
	}
    }
}
