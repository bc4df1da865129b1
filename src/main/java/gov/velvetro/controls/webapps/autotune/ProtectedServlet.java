/*
 * Supplies the XML-RPC handler and method table to the base servlet, and derives the calling user
 * from the principal the container authenticated. A missing principal or an empty name is rejected
 * with AuthenticationFailed.
 */
package gov.velvetro.controls.webapps.autotune;

import java.security.Principal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.xmlrpc.AuthenticationFailed;

public class ProtectedServlet extends Servlet
{
	static final long serialVersionUID = -3782568619145689117L;
	
	/**
	 * A principal such as "acnet/bd/abc.velvetro.gov" is reduced to "abc".
	 */
	private static final Pattern pattern = Pattern.compile("^acnet/bd/(\\w+)\\.fnal\\.gov$");
	private static final Methods methods = new Methods(XmlRpcServlet.class, Map.class, String.class);

	@Override
	protected Methods getMethods()
	{
		return methods;
	}

	@Override
	protected Object getXmlRpcServlet(ContextAttributes ca)
	{
		return new XmlRpcServlet(ca);
	}
	
	@Override
	protected String getUser(HttpServletRequest req)
	{
	    Principal p = req.getUserPrincipal();
	    if ( p == null ) throw new AuthenticationFailed("Missing user principal");

	    final String user = p.getName();
	    if ( user == null || "".equals(user) )
	    	throw new AuthenticationFailed("Missing user principal name");
	    
	    // A name matching the pattern is cut down to its captured word; any other non-empty name
	    // is returned whole.
	    final Matcher matcher = pattern.matcher(user);
	    return matcher.matches() ? matcher.group(1) : user;
    }
}
