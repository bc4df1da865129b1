/*
 * When the container initializes this servlet, it runs AutoTables.main() once; no request-handling
 * methods are overridden.
 */
package gov.velvetro.controls.applications.osdatables;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class Servlet_TableMaker extends HttpServlet {
	private static final long serialVersionUID = 1L;
	@Override
	public void init() throws ServletException {
		AutoTables.main();
	}
}
