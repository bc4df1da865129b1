/*
 * A servlet whose init calls StoreChecker.main with a fixed base directory, "0" as the second
 * argument and a results URL. The store check therefore runs when the container initializes the
 * servlet.
 */
package gov.velvetro.controls.applications.storechecker;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class Servlet_StoreChecker extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	public Servlet_StoreChecker() {
    }

	/**
	 * @see Servlet#destroy()
	 */
	public void destroy() {
	}

	/**
	 * @see Servlet#init(ServletConfig)
	 */
	public void init() throws ServletException {
		String[] args = new String[3];
		args[0] = "/export/users/html_write/StoreChecker/";
		args[1] = "0";
		args[2] = "http://www.storechecker.example/javaapplications/html_write/StoreChecker/results/";
		StoreChecker.main(args);
	}
}
