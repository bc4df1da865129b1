package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.dbquery.AppixKeytabPool;
import gov.velvetro.controls.webapps.dbquery.DbKeytab;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
*
* Servlet responsible for access to af_properties table. doGet handles select only, 
* doPost insert, update, and delete.
*/

public class PropsServlet extends HttpServlet {
	
	// query property values from the properties table
	private static final String selectSQL = 
		"SELECT name, value FROM appdb.appowner.af_properties WHERE " +
		"(app_class is null OR app_class = \"{0}\") " +
		"  AND (user_name is null OR user_name = \"{1}\") ORDER BY name, app_class, user_name";

	// check whether a property exists in the table
	private static final String checkSQL = 
		"SELECT 1 FROM appdb.appowner.af_properties WHERE " +
		"name=\"{0}\" " +
		"  AND app_class is null " +
		"  AND user_name=\"{1}\" ";	

	// insert data into the table
	private static final String insertSQL =
		"INSERT INTO appdb.appowner.af_properties (name, user_name, value) values (\"{0}\", \"{1}\", \"{2}\")";

	// update data into the table
	private static final String updateSQL =
		"UPDATE appdb.appowner.af_properties SET value=\"{2}\" WHERE " +
		"name=\"{0}\" " +
		"  AND app_class is null " +
		"  AND user_name=\"{1}\" ";	
	
	// delete data from the table
	private static final String deleteSQL =
		"DELETE FROM appdb.appowner.af_properties WHERE " +
		"name=\"{0}\" " +
		"  AND app_class is null " +
		"  AND user_name=\"{1}\" ";

	private static final String selectSQL_P = 
		"SELECT name, value FROM appowner.af_properties WHERE " +
		"(app_class is null OR app_class = {0} ) " +
		"  AND (user_name is null OR user_name = {1} ) ORDER BY name, app_class, user_name";

	private static final String checkSQL_P = 
		"SELECT 1 FROM appowner.af_properties WHERE " +
		"name={0} " +
		"  AND app_class is null " +
		"  AND user_name={1} ";	

	// insert data into the table
	private static final String insertSQL_P =
		"INSERT INTO appowner.af_properties (name, user_name, value) values ({0}, {1}, {2})";

	// update data into the table
	private static final String updateSQL_P =
		"UPDATE appowner.af_properties SET value={2} WHERE " +
		"name={0} " +
		"  AND app_class is null " +
		"  AND user_name={1} ";	
	
	// delete data from the table
	private static final String deleteSQL_P =
		"DELETE FROM appowner.af_properties WHERE " +
		"name={0} " +
		"  AND app_class is null " +
		"  AND user_name={1} ";

 	/**
 	 * Process an HTTP GET request
 	 *
 	 * @param req A <CODE>HttpServletRequest</CODE> object
 	 * @param res A <CODE>HttpServletResponse</CODE> object
 	 * @exception IOException If an io related exception occurs
 	 * @exception ServletException If a Servlet related exception occurs
 	 */
    @Override
    public void doGet( HttpServletRequest req, HttpServletResponse res )
        throws IOException, ServletException
    {
        String appname = req.getParameter("x");
        String user = req.getParameter("u");        
        
        if (appname == null || appname.trim().length() == 0 ||
        	user == null || user.trim().length() == 0) {
        	return;
        }
        
        res.setContentType("text/plain");
        PrintWriter out = res.getWriter();
        
        try {
			String sql = MessageFormat.format(PropsServlet.selectSQL_P, 
				DbServer.PQLQuote(appname), DbServer.PQLQuote(user));
			
			CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
			while (rs.next()) {
				out.println(rs.getString(1) + "=" + rs.getString(2));
			}			
        } catch (Exception e) {
        	e.printStackTrace();
        }        
        
        return;
    }
	
 	/**
 	 * Process an HTTP POST request
 	 *
 	 * @param req A <CODE>HttpServletRequest</CODE> object
 	 * @param res A <CODE>HttpServletResponse</CODE> object
 	 * @exception IOException If an io related exception occurs
 	 * @exception ServletException If a Servlet related exception occurs
 	 */
    public void doPost( HttpServletRequest req, HttpServletResponse res ) 
        throws IOException, ServletException
    {    
        DbKeytab keytab = AppixKeytabPool.getKeytab("appix/db/keytab");
        String uname = (keytab == null) ? null : keytab.getUserName();
        String pass = (keytab == null) ? null : keytab.getPassword();

    	String user = req.getParameter("u");        
        if (user == null || user.trim().length() == 0) {
        	return;
        }
        
    	/*
    	 * loop through the p (properties) parameters
    	 */
    	String[] props = req.getParameterValues("p");
    	if (props == null || props.length == 0) {
    		return;
    	};
    	
    	try {			

    		for (int i = 0; i < props.length; i++) {
    			String pair = props[i].trim();    		
    	    	int pos = pair.indexOf("=");
    	
    	    	if (pos == -1 || pos >= pair.length()) {
    	    		continue;
    	    	}
    	
    	    	String key = pair.substring(0, pos);
    	    	String value = pair.substring(pos+1);
    	    	
    			String sql = MessageFormat.format(PropsServlet.checkSQL_P, 
					DbServer.PQLQuote(key), DbServer.PQLQuote(user));
    			
    			CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
    			sql = null;

    			if (rs.next()) {
        	    	if (value.length() > 0) {
    					sql = MessageFormat.format(PropsServlet.updateSQL_P, 
    						DbServer.PQLQuote(key), DbServer.PQLQuote(user), DbServer.PQLQuote(value));
        	    	} else {
    					sql = MessageFormat.format(PropsServlet.deleteSQL_P, 
    						DbServer.PQLQuote(key), DbServer.PQLQuote(user));    	    		    	    		
        	    	}
    			} else if (value.length() > 0) {
    				sql = MessageFormat.format(PropsServlet.insertSQL_P, 
    					DbServer.PQLQuote(key), DbServer.PQLQuote(user), DbServer.PQLQuote(value));
    			}
    			    			
    			if (sql != null) {
    				DbServer.getDbServer("adbs").executeUpdate(uname, pass, sql);
    			}
			}
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return;
	}
}
