/*
 * Serves GET requests by building a fresh ErrorHistoryInstance from the servlet, request and
 * response and letting it do the work. It also keeps one static connection to the ERRORS database
 * on the adbs server for the package's queries, opened lazily and replaced whenever it is null or
 * reports itself closed.
 */
package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorHistory extends HttpServlet {
	private static final long serialVersionUID = 1L;
	static private Connection errorsDbCon;
	public static final transient DateFormat dateTimeFormatUTC = DateFormat
			.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	/**
	 * Formats times as hours and minutes for the report's first-time and last-time columns.
	 */
	public static final transient DateFormat webTimeFormat = new SimpleDateFormat(
			"HH:mm");

	@Override
	public void init() throws ServletException {
	}

	/**
	 * Handles the HTTP <code>GET</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws IOException
	 * @throws ServletException
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		
		ErrorHistoryInstance instance = new ErrorHistoryInstance(this,request,response);
		instance.doGet();
	}

	/**
	 * If opening a new connection throws, the error is printed and the old field value is still
	 * returned, whether null or closed.
	 */
	static Connection getErrorsDbConnection() {
		try {
			if (errorsDbCon==null || errorsDbCon.isClosed()) {
				System.out.println("ErrorHistory: Getting new database connection... " + new Date());
				errorsDbCon = DbServer.getDbServer("adbs").getConnection(
					"ERRORS");
			}
		} catch (Exception ex) {
			System.out.println("ErrorHistory: error db connection closed!");
			ex.printStackTrace();
		}
		return errorsDbCon;
	}

}
