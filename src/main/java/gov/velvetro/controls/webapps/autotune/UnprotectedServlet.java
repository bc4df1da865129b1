/*
 * A Servlet that serves XmlRpcServletBase and names every caller "unknown" without reading the
 * request.
 */
package gov.velvetro.controls.webapps.autotune;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UnprotectedServlet extends Servlet {

	static final long serialVersionUID = -3782568619145689117L;

	private static final Methods methods;

	static {
		// Built once when the class loads and shared by all instances.
		methods = new Methods(XmlRpcServletBase.class, Map.class, String.class);
	}
	
	@Override
	protected Methods getMethods() {
		return methods;
	}
	
	@Override
	protected Object getXmlRpcServlet(ContextAttributes contextAttributes) {
		return new XmlRpcServletBase(contextAttributes);
	}

	@Override
	protected String getUser(HttpServletRequest request) {
		return "unknown";
	}
}
