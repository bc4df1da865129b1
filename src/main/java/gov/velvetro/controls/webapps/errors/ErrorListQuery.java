/*
 * Queries an errors view and walks the result row by row, formatting selected columns as
 * fixed-width text. One of three public constructors sets the WHERE clause: a local day window on
 * first time, a live window on last time, or a given set and group. query adds class and error
 * filters and an ORDER BY; next copies the current row into the fields; printHeader and
 * printFields write through the shared LineBuffer. Callers construct, call query, then call next
 * before each printFields. Field indexes select from ReportField.fields and from getFieldByIndex.
 */
package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dateUtils.TimeUtils;
import gov.velvetro.controls.tools.dateUtils.UTC;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;

/**
 * Encapsulates a query
 */
class ErrorListQuery
{
	/**
	 * Shared by both print methods; getLine returns the accumulated line and empties the buffer
	 * for the next one.
	 */
	LineBuffer buf = new LineBuffer();
	String whereClause = null; // set by the public constructors
	/**
	 * "all", in any case, or null adds no class filter; the value 0 for selError likewise adds no
	 * error filter.
	 */
	String errorClass = "all"; // by default do all error classes
	int selError = 0; // 0 implies don't filter error
	Statement stmt = null;

	//@formatter:off
	ResultSet result;
	String deviceName;
	int property;
	int error;
	String module;
	int trunk;
	int node;
	String location;
	String firstTask;
	String firstNode;
	String firstTime;
	String lastTask;
	String lastNode;
	String lastTime;
	/**
	 * countStr is the display form with grouping separators, while count keeps the raw number.
	 */
	String countStr;
	int count;
	String frontEndNodeName;
	//@formatter:on

	private ErrorListQuery(String errorClass, int selError)
	{
		this.errorClass = errorClass;
		this.selError = selError;
	}

	/**
	 * Show data from the local day of the given date. This WHERE constraint is
	 * the retro (ie. historical) view.
	 * 
	 * @throws ServletException
	 */
    public ErrorListQuery(Date argdate, String errorClass, int selError) throws ServletException
    {
        this(errorClass, selError);
        Date date = argdate;
        // The local day's start and stop are formatted in UTC, giving a half-open range on first
        // time that includes the start and excludes the stop.
        Date dateStart = TimeUtils.getStartOfLocalDay(date);
        Date dateStop = TimeUtils.getStopOfLocalDay(date);
        String dateUTC1 = ErrorHistory.dateTimeFormatUTC.format(dateStart);
        String dateUTC2 = ErrorHistory.dateTimeFormatUTC.format(dateStop);
        whereClause = "errorSet=0 AND errorGroup=0 AND " + " firstTime_utc" + ">='" + dateUTC1 + "' AND "
                + " firstTime_utc" + " <'" + dateUTC2 + "'";
    }

	/**
	 * If last error occurred greater than timePeriod minutes in the past, don't
	 * report it. This WHERE constraint is the live (ie. real time) view.
	 * 
	 * @throws ServletException
	 */
	public ErrorListQuery(int timePeriod, String errorClass, int selError) throws ServletException
	{
		this(errorClass, selError);
		Calendar c = Calendar.getInstance();
		// For example, timePeriod 60 keeps errors whose last occurrence falls within the past
		// hour.
		c.add(Calendar.MINUTE, -timePeriod);

		whereClause = "errorSet=0 AND errorGroup=0 AND" + " lastTime_utc" + ">='"
				+ ErrorHistory.dateTimeFormatUTC.format(c.getTime()) + "'";
	}

	public ErrorListQuery(int errorSet, int errorGroup, String errorClass, int selError) throws ServletException
	{
		this(errorClass, selError);
		// This form sets no time limit.
		whereClause = "errorSet=" + errorSet + " AND errorGroup=" + errorGroup;
	}

	/**
	 * Build and launch query
	 * 
	 * @throws ServletException
	 */
	public void query(int[] fields) throws ServletException
	{
		try
		{
			// The connection may be stale or null; any failure, including a missing WHERE clause,
			// is printed and rethrown as ServletException.
			stmt = ErrorHistory.getErrorsDbConnection().createStatement();

			try
			{
				//@formatter:off
				StringBuffer query = new StringBuffer(
						"select deviceName,pi,error,deviceType,frontEndTrunk,frontEndNode," +
						"crate,slot,madc,firstTask,firstNode,firstTime_utc,lastTask,lastNode,lastTime_utc,"+
						"error_count,frontEndNodeName from jdoe.errors_webapp_view where ");
				if (whereClause == null)
					throw new ServletException("No where clause in ErrorListQuery");
				query.append(whereClause);
				if (errorClass != null && !errorClass.equalsIgnoreCase("all"))
					query.append(" AND class=" + DbServer.PQLQuote(errorClass));
				if (selError != 0)
					query.append(" AND error=" + selError);
				query.append(" order by ");
				appendOrderFields(fields, query);
				result = stmt.executeQuery(query.toString());
				//@formatter:on

			} catch (Exception ex)
			{
				ex.printStackTrace();
				throw new ServletException(ex);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}

	/**
	 * Append order by string from selected fields.
	 */
	void appendOrderFields(int[] fields, StringBuffer query)
	{
		// Each selected index adds its column name and a comma, and the last character is then
		// deleted; two fields yield "a,b".
		for (int i = 0; i < fields.length; i++)
		{
			query.append(ReportField.fields[fields[i]].dbFieldName);
			query.append(",");
		}
		query.deleteCharAt(query.length() - 1);
	}

	/**
	 * Serve original convention (return true if a new row exists)
	 */
	public boolean next() throws SQLException
	{
		if (result.next())
		{
			deviceName = result.getString(1);
			property = result.getInt(2);
			error = result.getInt(3);
			module = result.getString(4);
			trunk = result.getInt(5);
			node = result.getInt(6);
			int crate = result.getInt(7);
			// A value of -1 for crate, slot or madc is treated as 0. With crate 0 the location is
			// empty; crate 10, slot 3 gives "c0as03"; adding madc 2 gives "c0as03m2", with the
			// crate shown in hex.
			if (crate == -1)
				crate = 0;
			int slot = result.getInt(8);
			if (slot == -1)
				slot = 0;
			int madc = result.getInt(9);
			if (madc == -1)
				madc = 0;
			location = "";
			if (madc == 0 && crate != 0)
			{
				location = String.format("c%02xs%02d", crate, slot);
			} else if (crate != 0)
			{
				location = String.format("c%02xs%02dm%d", crate, slot, madc);
			}
			
			firstTask = result.getString(10);
			firstNode = result.getString(11);
			// Timestamps are read with a UTC calendar and formatted as 24-hour HH:mm, so the date
			// part is dropped.
			Timestamp t = result.getTimestamp(12, UTC.calendar);
			firstTime = ErrorHistory.webTimeFormat.format(t);
			lastTask = result.getString(13);
			lastNode = result.getString(14);
			t = result.getTimestamp(15, UTC.calendar);
			lastTime = ErrorHistory.webTimeFormat.format(t);
			// Grouping uses the default locale, so 12345 becomes "12,345" in English.
			countStr = String.format("%,d", result.getInt(16)); // add grouping
																// separators
			count = result.getInt(16);
			frontEndNodeName = result.getString(17);
			return true;
		}
		// Once the rows are exhausted the statement is closed, so next must not be called again
		// after it returns false.
		stmt.close();
		return false;
	}

	/**
	 * Access table fields by index
	 */
	public String getFieldByIndex(int index)
	{
		switch (index)
		{
		case 0:
			return deviceName;
		case 1:
			// Falls back to the numeric property when no name is known.
			String pn = AcceleratorObject.getPropertyName(property);
			return pn == null ? Integer.toString(property) : pn;
		case 2:
			return AcnetError.getInstance(error).getNumericText();
		case 3:
			return module;
		case 4:
			return frontEndNodeName;
		case 5:
			return location;
		case 6:
			return firstTask;
		case 7:
			return firstNode;
		case 8:
			return firstTime;
		case 9:
			return lastTask;
		case 10:
			return lastNode;
		case 11:
			return lastTime;
		case 12:
			return countStr;
		default:
			return "bad: " + index;
		}
	}

	/**
	 * Print row header with justification and proper field widths
	 */
	public void printHeader(int[] fields, PrintWriter out)
	{
		int len = fields.length;
		for (int i = 0; i < len; i++)
		{
			ReportField field = ReportField.fields[fields[i]];
			buf.print(field.headerTop, field.width, field.justification);
		}
		// The header spans two lines: the first ends with a newline and the second does not.
		// printFields likewise leaves line endings to the caller.
		out.println(buf.getLine());

		for (int i = 0; i < len; i++)
		{
			ReportField field = ReportField.fields[fields[i]];
			buf.print(field.headerBottom, field.width, field.justification);
		}
		out.print(buf.getLine());
	}

	/**
	 * Display selected data with justification and proper field widths
	 */
	public void printFields(int[] fields, PrintWriter out)
	{
		int len = fields.length;
		for (int i = 0; i < len; i++)
		{
			ReportField field = ReportField.fields[fields[i]];
			buf.print(getFieldByIndex(fields[i]), field.width, field.justification);
		}
		out.print(buf.getLine());
	}

}
