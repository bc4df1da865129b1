package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Purpose The main servlet for accessing Front-end Error History. It calls
 *          ErrorHistoryInstance to take you to one of the several error
 *          reports.
 */
public class ErrorHistory extends HttpServlet
{
	private static final long					serialVersionUID	= 1L;
	/**
	 * One connection is shared by all requests to this servlet. It is held statically and reopened
	 * lazily.
	 */
	private static Connection					errorsDbCon			= null;

	public static final transient DateFormat	dateTimeFormatUTC	= DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM);

	/**
	 * This format uses the JVM default time zone, unlike dateTimeFormatUTC.
	 */
	public static final transient DateFormat	webTimeFormat		= new SimpleDateFormat(
			"HH:mm"); // 24 hour HH:mm

	@Override
	public void init() throws ServletException
	{
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
	{
		// A fresh instance handles every GET, keeping per-request state out of the shared servlet.
		new ErrorHistoryInstance(this, req, resp).doGet();
	}

	static
	{
		// ErrorListQuery builds its UTC time bounds with this format, so the zone must be set
		// before any query.
		dateTimeFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Note: This method does not guarantee that the database connection will be
	 * valid. The client will have to catch any SQLExceptions that happen during
	 * query processing and then recreate the connection.
	 */
	static Connection getErrorsDbConnection()
	{
		try
		{
			// A connection is fetched only when none exists or the old one reports closed. On
			// failure the previous value, possibly null or closed, is returned.
			if (errorsDbCon == null || errorsDbCon.isClosed())
			{
				System.out.println("ErrorHistory: Getting new database connection... " + new Date());
				errorsDbCon = DbServer.getDbServer("adbs").getConnection("ERRORS");
			}
		} catch (Exception e)
		{
			System.out.println("ErrorHistory: error db connection closed!");
			e.printStackTrace();
		}
		return errorsDbCon;
	}

}
