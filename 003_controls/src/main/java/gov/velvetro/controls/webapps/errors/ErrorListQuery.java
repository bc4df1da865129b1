/*
 * Builds a SQL query over the errors view, steps through its rows and renders each row as
 * fixed-width text columns. A public constructor sets the where clause: a day filter on first
 * time, the last N minutes by last time, or an explicit errorSet and errorGroup. query() then
 * appends the optional class and error filters and an ORDER BY built from the chosen field
 * indexes. Each next() copies one row into the fields that getFieldByIndex and printFields read,
 * so calls run constructor, query, then next before each printFields; printHeader and printFields
 * share one LineBuffer.
 */
package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dateUtils.TimeUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;

class ErrorListQuery {
	LineBuffer buf=new LineBuffer();
	String whereClause=null;
	String errorClass="all";
	/**
	 * Zero means no filter on the error number.
	 */
	int selError=0;
	Statement stmt=null;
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
	
	String countStr;
	int count;
	
	String frontEndNodeName;
	
	/**
	 * Sets only the filters; whereClause stays null until a public constructor fills it in.
	 */
	private ErrorListQuery(String errorClass, int selError){
		this.errorClass=errorClass;
		this.selError=selError;
	}
	
	public ErrorListQuery(Date dayFilter, String errorClass, int selError) throws ServletException {
		this(errorClass, selError);
		// Rows match when firstTime_utc is at or after start and strictly before stop, a half-open
		// range.
		Date start=TimeUtils.getStartOfLocalDay(dayFilter);
		Date stop= TimeUtils.getStopOfLocalDay(dayFilter);
		whereClause="errorSet=0 AND errorGroup=0"+
		" AND  firstTime_utc>='"+ErrorHistory.dateTimeFormatUTC.format(start)+
		"' AND  firstTime_utc <'"+ErrorHistory.dateTimeFormatUTC.format(stop)+"'";
		
	}
	
	public ErrorListQuery(int minutes, String errorClass, int selError) throws ServletException {
		this(errorClass, selError);
		Calendar cal = Calendar.getInstance();
		// Filters on lastTime_utc, not firstTime_utc: with minutes=30 at 14:00 the bound is 13:30,
		// so an error seen again since then is listed even if it first appeared earlier.
		cal.add(Calendar.MINUTE,-minutes);
		Date startDate=cal.getTime();
		whereClause="errorSet=0 AND errorGroup=0"+
		" AND lastTime_utc>='"+ErrorHistory.dateTimeFormatUTC.format(startDate)+"'";
	}

	/**
	 * Selects a whole error set and group with no time bound.
	 */
	public ErrorListQuery (int errorSet, int errorGroup, String errorClass, int selError) throws ServletException {
		this(errorClass, selError);
		whereClause="errorSet="+errorSet+" AND errorGroup="+errorGroup;
	}

	public void query(int orderFields[]) throws ServletException {
		try {
			stmt=ErrorHistory.getErrorsDbConnection().createStatement();
			try {
				StringBuffer query=new StringBuffer("select deviceName,pi,error,deviceType,frontEndTrunk,frontEndNode,crate,slot,madc,"+
						"firstTask,firstNode,firstTime_utc,lastTask,lastNode,lastTime_utc,error_count,frontEndNodeName from schumann.errors_webapp_view"+
				    " where ");
				
				if (whereClause==null) throw new ServletException("No where clause in ErrorListQuery");
				query.append(whereClause);
				// A null class, or "all" in any case, leaves the class unfiltered.
				if (errorClass!=null && !errorClass.equalsIgnoreCase("all")) {
					query.append(" AND class=");
					query.append(DbServer.PQLQuote(errorClass));
				}
				if (selError!=0) {
					query.append(" AND error="); query.append(selError);
				}
				query.append(" order by ");
				// orderFields needs at least one entry, each an index into ReportField.fields.
				appendOrderFields(orderFields, query);
				result=stmt.executeQuery(query.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ServletException(ex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}
	
	void appendOrderFields(int orderFields[], StringBuffer sb) {
		for(int i=0;i<orderFields.length;++i) {
			sb.append(ReportField.fields[orderFields[i]].dbFieldName);
			sb.append(",");
		}
		// With two fields the loop writes "name1,name2," and this drops the final comma.
		sb.deleteCharAt(sb.length()-1); //trim last ","
	}
	
	public boolean next() throws SQLException {
		if (result.next()) {
			deviceName=result.getString(1);
			property=result.getInt(2);
			error=result.getInt(3);
			module=result.getString(4);
			trunk=result.getInt(5);
			node=result.getInt(6);
			// A value of -1 is treated as absent and stored as 0.
			int crate=result.getInt(7); if (crate==-1) crate=0;
			int slot=result.getInt(8); if (slot==-1) slot=0;
			int madc=result.getInt(9); if (madc==-1) madc=0;
			location="";
			// Crate prints as two hex digits and slot as two decimal digits: crate 10, slot 5
			// gives "c0as05", and with madc 3 it gives "c0as05m3"; crate 0 leaves location empty.
			if (madc==0 && crate!=0)
				location=String.format("c%02xs%02d", crate, slot);
			else if (crate!=0)
				location=String.format("c%02xs%02dm%d", crate, slot, madc);
			firstTask=result.getString(10);
			firstNode=result.getString(11);
			Timestamp first=result.getTimestamp(12);
			firstTime=ErrorHistory.webTimeFormat.format(first);
			lastTask=result.getString(13);
			lastNode=result.getString(14);
			Timestamp last=result.getTimestamp(15);
			lastTime=ErrorHistory.webTimeFormat.format(last);
			// Grouped per the default locale, so 12345 becomes "12,345" in English.
			countStr=String.format("%,d",result.getInt(16));
			count=result.getInt(16);
			frontEndNodeName=result.getString(17);
			return true;
		} else {
			// Closing the statement on exhaustion also closes the result set, so next is not
			// called again after it returns false.
			stmt.close();
			return false;
		}
	}
	
	/**
	 * Index values are those passed in orderFields; a property falls back to its number when it
	 * has no name, and any index outside 0 to 12 yields "bad: n" instead of throwing.
	 */
	public String getFieldByIndex(int index) {
		switch (index) {
		case 0: return deviceName;
		case 1: String prop=AcceleratorObject.getPropertyName(property);
				return (prop==null)?Integer.toString(property):prop; 
		case 2: return AcnetError.getInstance(error).getNumericText();
		case 3: return module;
		case 4: return frontEndNodeName;
		case 5: return location;
		case 6: return firstTask;
		case 7: return firstNode;
		case 8: return firstTime;
		case 9: return lastTask;
		case 10: return lastNode;
		case 11: return lastTime;
		case 12: return countStr;
		default: return "bad: "+index;
		}
	}
	
	public void printHeader(int orderFields[], PrintWriter out) {
		ReportField field;
		for(int i=0;i<orderFields.length;++i) {
			field=ReportField.fields[orderFields[i]];
			buf.print(field.headerTop, field.width, field.justification);
		}
		out.println(buf.getLine());
		for(int i=0;i<orderFields.length;++i) {
			field=ReportField.fields[orderFields[i]];
			buf.print(field.headerBottom, field.width, field.justification);
		}
		out.print(buf.getLine());
	}
	
	/**
	 * Prints the current row, so it belongs after a next() that returned true.
	 */
	public void printFields(int orderFields[], PrintWriter out) {
		ReportField field;
		for(int i=0;i<orderFields.length;++i) {
			field=ReportField.fields[orderFields[i]];
			buf.print(getFieldByIndex(orderFields[i]),field.width,field.justification);
		}
		out.print(buf.getLine());
	}
	
}
