package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.daq.datasource.SavedDataSource;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//
// Servlet interface to display a listing of recycler shotdata files.
// This servlet handles generating an HTML document listing.
// One of these object gets instantiated for each servlet request.
// Many things are passed via instance variables to make it easier
// to operate in a non-static environment.
//

class RecyclerShotSummaryInstance extends SavedDataSummaryInstance {

    public RecyclerShotSummaryInstance(HttpServlet servlet,
				       HttpServletRequest req,
				       HttpServletResponse resp) {
	super(servlet, req, resp);
	title = "Recycler Shot Summary List";
    }
    
    public SavedDataSource fileToSavedDataSource(String filename) {
	// only html files are listed; the third '_' or '.' separated
	// token of the file name is handed to SavedDataSource
	if (filename.toLowerCase().endsWith("html")) {
	    // Too few tokens, a non-numeric third token or a failing constructor all end in null, so
	    // that file is left off the listing.
	    try {
		// Splitting on both '_' and '.' means a name like "a_b_123.html" yields "a", "b", "123",
		// "html". Only the third token is used.
		StringTokenizer st = new StringTokenizer(filename,"_.");
		st.nextToken(); st.nextToken(); // skip tokens
		return(new SavedDataSource(Integer.parseInt(st.nextToken() ) ) );
	    } catch (Exception e) { return(null); }
	}
	else return(null);
    }
}
