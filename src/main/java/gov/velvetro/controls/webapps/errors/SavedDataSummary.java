package gov.velvetro.controls.webapps.errors;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Servlets class that displays a list of previously saved data
// files to allow an operator or expert to examine data acqusition events
//
// This class deals with reading the init parameters and receiving the
// servlet requests.  It instantiates an instance of a request handling
// object for each request, then calls the request handling object to
// actually produce the result.
//

public abstract class SavedDataSummary extends HttpServlet {

    String filesPath;
    String filesURL;

    public void init() throws ServletException {
	
	filesPath = getInitParameter("FilesPath");
	filesURL  = getInitParameter("FilesURL");

        // Failing init here lets request instances rely on both values being non-null.
        if (filesPath == null || filesURL == null) {
            throw new ServletException("Need to define 'FilesPath' and 'FilesURL' init parameters");
        }
    }


    /* Handle the get request. */
    public void doGet (HttpServletRequest req, HttpServletResponse resp)
	throws IOException, ServletException {

	// Each request gets its own handler object, so per-request state never sits in servlet fields
	// shared across threads.
	getRequestInstance (req, resp).doGet ();
    }

    // constructor for instance object which actually handles the request
    // every servlet should supply a corresponding instance implementation
    public abstract SavedDataSummaryInstance getRequestInstance (HttpServletRequest req,
								 HttpServletResponse resp);
    // these need to be accessible from instance objects
    public String getFilesPath () { return (filesPath); }
    /**
     * The listing puts this directly in front of each file name, so it has to end with a path
     * separator for the links to resolve.
     */
    public String getFilesURL  () { return (filesURL);  }
}
