/*
 * Builds one HTML page that lists saved data files for a single request. processGet calls
 * createSavedDataSummaryListDoc, which writes the header, a table heading row, one row per file
 * from getSavedDataList, and then the footer, all to the inherited out writer. getSavedDataList
 * reads the directory given by the owning SavedDataSummary servlet's files path. It asks the
 * subclass's fileToSavedDataSource to turn each name into a SavedDataSource, and sorts the results
 * newest first. The servlet field must therefore be a SavedDataSummary.
 */
package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.webapps.HttpServletRequestInstance;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//
// Servlet interface to display a listing of saved data files
// to be examined by an operator or expert.
// This abstract superclass is subclassed by instances that know
// which type of data files to find and parse.
//

abstract class SavedDataSummaryInstance extends HttpServletRequestInstance {

    /**
     * Used as the HTML page title and in the header and footer title cells; a subclass sets it in
     * its constructor, before processGet runs.
     */
    String title;

    //
    // Time and Date formats
    //
    static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Both formats are static and shared by every request, and SimpleDateFormat keeps internal
     * state, so formatTimeDate locks around their use.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy");

    public SavedDataSummaryInstance(HttpServlet servlet,
				    HttpServletRequest req,
				    HttpServletResponse resp) {
	super(servlet, req, resp);
    }

    public void processGet() throws IOException {
	createSavedDataSummaryListDoc();
    }

    private static String formatTimeDate(Date d) {
	// The single lock on timeFormat covers dateFormat as well, since both are used only inside
	// this block; the non-breaking spaces keep time and date together in one table cell.
	synchronized (timeFormat) {
	    return timeFormat.format(d) + "&nbsp;-&nbsp;" + dateFormat.format(d);
	}
    }

    /**
     * Pairs the bare directory entry name, which becomes the link target, with the parsed source
     * that supplies alias, title and times.
     */
    class SavedDataInfo implements Comparable {
	String fileName;
	SavedDataSource sds;
	public SavedDataInfo(String f, SavedDataSource sds) {
	    fileName = f;
	    this.sds = sds;
	}
	public int compareTo(Object o) {
	    // sort data by time, newest to oldest
	    long diff = sds.getStartTime().getTime() - ((SavedDataInfo)o).sds.getStartTime().getTime();
	    // Only the sign of the long difference is returned, so no int cast can flip it; e.g. this
	    // start 5000 ms and other start 3000 ms give diff 2000, so -1, putting the later start
	    // first.
	    return( diff > 0L ? -1 : diff < 0L ? 1 : 0);
	}
    }

    private SavedDataInfo[] getSavedDataList() {
	// File.list gives names relative to the files path, not full paths.
	String[] files = (new File(((SavedDataSummary)servlet).getFilesPath())).list();
	
	List<SavedDataInfo> list = new ArrayList<SavedDataInfo>();
	
	for (int i=0; i<files.length; i++) {
	    SavedDataSource sds;
	    // extract info from file
	    if ( (sds=fileToSavedDataSource(files[i])) != null) {
		list.add(new SavedDataInfo(files[i], sds));
	    }
	}
	// Uses SavedDataInfo.compareTo, so the newest start time ends up at index 0.
	Collections.sort(list);
	return(list.toArray(new SavedDataInfo[list.size()]));
    }

    // only the subclass will know which files it handles and what
    // computation is required to extract info from a file;
    // returns null for files it does not handle
    protected abstract SavedDataSource fileToSavedDataSource(String f);

    //
    // Create list of all saved data files on file system
    //
    void createSavedDataSummaryListDoc() {
	docHeader (title);
	out.println ("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
	out.print("<tr class=\"header\">");
	out.print("<th>File Alias</th>");
	out.print("<th>Title/Op Info</th>");
	out.print("<th>Start Time</th>");
	out.print("<th>End Time</th>");
	out.print("<th class=\"right\">Duration (Minutes)</th>");
	out.println ("</tr>");

	SavedDataInfo[] sds = getSavedDataList();
	for (int i=0; i<sds.length; i++) {
	    // Rows alternate by index parity: row 0 is "even", row 1 is "odd", and so on.
	    out.println("<tr class=" + (((i&1)>0)?"\"odd\"":"\"even\"") + ">");
	    // The link is the FilesURL text followed directly by the file name, so FilesURL needs its
	    // own trailing separator.
	    out.println("<td><b><a href=\"" + 
			((SavedDataSummary)servlet).getFilesURL() +
			sds[i].fileName + "\">" +
			sds[i].sds.getFileAlias() + "</a></td>");
	    out.println("<td>" + sds[i].sds.getTitle() + "</td>");
	    out.println("<td>" + formatTimeDate(sds[i].sds.getStartTime()) + "</td>");
	    final Date endTime;
	    // A null end time means the acquisition has not finished, so the row shows "(not done)"
	    // and the duration is measured up to now.
	    if ( (endTime = sds[i].sds.getEndTime()) != null) {
		out.println("<td>" + formatTimeDate(endTime) + "</td>");
		// Whole minutes by integer division; e.g. 150000 ms / 60000 gives 2.
		out.println("<td class=\"subtotal\">" +
			((sds[i].sds.getEndTime().getTime() - sds[i].sds.getStartTime().getTime())/(60*1000)) + "</td>");
	    } else {
		out.println("<td>(not done)</td>");
		out.println("<td class=\"subtotal\">" +
			((new Date().getTime() - sds[i].sds.getStartTime().getTime())/(60*1000)) + "</td>");
	    }
	    out.println("</tr>");
	}
	out.println ("</table>");
	docFooter (title);
    }


    void docHeader (String title) {
	docHeader (title,"",null, null);
    }
    void docHeader (String title, String subtitle) {
	docHeader (title,subtitle, null, null);
    }
    /**
     * With no link, an empty cell is written instead, so the row still has three columns.
     */
    void docHeader (String title, String subtitle,
		    String linkuri, String linktext) {
	out.println ("<html>");
	out.println ("<head>");
	out.println ("<title>" + title + "</title>");
	out.println ("<link rel=\"stylesheet\" type=\"text/css\" href=\"https://www-bd.velvetro.gov/controls/stylesheets/acneterrors.css\">");
	out.println ("</head>");
	out.println ("<body>");
	out.println ("<p>");
	out.println ("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
	out.print   ("<tr>");
	out.print   ("<td width=\"33%\" class=\"title\">" + title + "</td>");
	out.print   ("<td width=\"34%\" class=\"title\" align=\"center\">" +
		     subtitle + "</td>");
	if (linkuri != null) {
	    out.print ("<td width=\"33%\" align=\"right\">" +
		       "<a href=\"" + linkuri + "\">" + linktext +
		       "</a></td>");
	}
	else out.print("<td width=\"33%\">&nbsp;</td>");
	out.print ("</tr>");
	out.println ("</table>");
	out.println ("<p><hr>");
    }
    
    //
    // Generate HTML footer
    //
    void docFooter (String title) {
	// The footer closes body and html, so it must be the last thing written.
	docFooter (title,"",null, null);
    }
    void docFooter (String title, String subtitle) {
	docFooter (title,subtitle, null, null);
    }
    void docFooter (String title, String subtitle,
		    String linkuri, String linktext) {
	out.println ("<hr><p>");
	out.println ("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
	out.print   ("<tr>");
	out.print   ("<td width=\"33%\" class=\"title\">" + title + "</td>");
	out.print   ("<td width=\"34%\" align=\"center\" class=\"title\">" +
		     subtitle + "</td>");
	if (linkuri != null ) {
	    out.print ("<td width=\"33%\" align=\"right\">" +
		       "<a href=\"" + linkuri + "\">" + linktext +
		       "</a>");
	} 
	else out.println("<td width=\"33%\" >&nbsp;</td>");
	out.print ("</tr>");
	out.println ("</table>");
	out.println ("</body>");
	out.println ("</html>");
    }

}
