/*
 * Reads a name table into a static lookup of names by group and system, then reads the downtime
 * rows from the last five days and prints each one with its looked-up name. Both queries count
 * time in seconds since 1 Jan 1972. The first query also supplies the current time that bounds the
 * second, so the two must run in this order. Two helpers convert between Java milliseconds and
 * that second count, shifting by one hour when the default time zone is in daylight time.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DatabaseExample implements DbServer.Constants {

	private static SimpleDateFormat df = new SimpleDateFormat("dd MMM HH:mm:ss");
	/**
	 * Lookup indexed [ngrp][nsys] with 50 groups. Each inner array is made with 50 slots when
	 * first needed, so both indexes must fall in 0..49 or the store throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[][] reasons = new String[50][];

	public static void main(String[] args) {

		CachedResultSet rs;  

		// Stays 0 if the name query fails, and the downtime window then becomes -432000..0.
		int now = 0;
		
		try {
			// Column 1 holds the server's current time in seconds since 1 Jan 1972 and repeats on
			// every row. The last row read leaves its value in now.
			rs = ADBS.executeQuery("SELECT datediff(second,'1/1/1972',getdate()),edit_flag,ngrp,nsys,name,ntext FROM appdb.dtowner.cdf_downtime_name_table ");
			System.out.println("name table rows returned is " + rs.size());  
			ResultSetMetaData md = rs.getMetaData();
			System.out.println("name table columns is " + md.getColumnCount());
	
			for (int i = 1; i < md.getColumnCount() + 1; i++) {
				System.out.println("Column " + i + " Name " + md.getColumnName(i) + " Type " + md.getColumnTypeName(i));
			}
			short ngrp;
			short nsys;
			short editFlag;
			String name;
			String ntext;
			// Loops on the cached row count and calls next() once per pass to move to each row,
			// rather than testing next() for the end.
			for(int i=0;i<rs.size();i++) {
				rs.next();
				now = rs.getInt(1);
				editFlag = rs.getShort(2);
				ngrp = rs.getShort(3);
				nsys = rs.getShort(4);
				name = rs.getString(5);
				ntext = rs.getString(6);
				System.out.println(name + " ngrp: " + ngrp + " nsys: " + nsys + " ntext: " + ntext + " edit_flag: " + editFlag);
				// The first row read for a group creates that group's array, whatever its nsys.
				if(reasons[ngrp] == null) {
					reasons[ngrp] = new String[50];
				}
				reasons[ngrp][nsys] = name;
				
			} 
			// Group 0 is replaced after the loop with a one-slot array, so names read for group 0
			// are lost and only reasons[0][0] remains.
			reasons[0] = new String[1];
			reasons[0][0] = "PENDING ";
		} catch (SQLException e) {
			System.out.println("Error reading name table " + e.getMessage());
		}
		
		// 432000 seconds is 5 × 86400, so the window covers the five days up to now.
		int start = now - 432000;
		try {
			// Columns 3 and 4 turn the stored second counts back into timestamps by adding them to
			// the 1972 base. Rows come back newest first.
			rs = ADBS.executeQuery("SELECT downclink,upclink,{fn timestampadd(SQL_TSI_SECOND,downclink,'1/1/1972')},{fn timestampadd(SQL_TSI_SECOND,upclink,'1/1/1972')},pend,mode,sys,grp,text FROM appdb.dtowner.cdf_downtime WHERE downclink >= " + start + "AND downclink <= " + now +"ORDER BY downclink DESC");

			System.out.println("downtime rows returned is " + rs.size());  
			ResultSetMetaData md = rs.getMetaData();
			System.out.println("downtime columns is " + md.getColumnCount());

			for (int i = 1; i < md.getColumnCount() + 1; i++) {
				System.out.println("Column " + i + " Name " + md.getColumnName(i) + " Type " + md.getColumnTypeName(i));
			}

				 
			Timestamp down;
			Timestamp up;
			short pend;
			String mode;
			String text;
			short sys;
			short grp;
			
			for(int i=0;i<rs.size();i++) {
				rs.next();
				down = rs.getTimestamp(3);
				up = rs.getTimestamp(4);
				pend = rs.getShort("pend");
				mode = rs.getString("mode").trim();
				sys = rs.getShort("sys");
				grp = rs.getShort("grp");
				text = rs.getString("text").trim();
				// Throws NullPointerException when grp had no row in the name table, and prints
				// null when that group never filled the sys slot.
				System.out.println(df.format(down) + " " + df.format(up) + " " +  mode + " " + pend + " " + reasons[grp][sys] + " " + text);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Converts a java millisecond time to a Clink time.
	 * 
	 * @param javaTime milliseconds
	 * @return clink
	 */
	public static int timeToClink(final long javaTime)
	{
		final Calendar calendar = Calendar.getInstance();
		// Clearing before the set drops the current time of day, so the base is local midnight of
		// 1 Jan 1972.
		calendar.clear();
		calendar.set(1972, 0, 1); // Jan 1, 1972 is the Clink base time.
		
		final long calMillis = calendar.getTimeInMillis();
		final long delta = javaTime - calMillis;
		// Integer division truncates toward zero, e.g. 1500 ms after the base gives 1 and -1500 ms
		// gives -1.
		long clink = (delta / 1000);
		final TimeZone tz = TimeZone.getDefault();
		if (tz.inDaylightTime(new Date(javaTime)))
			clink += (60 * 60); // Add one hour for DST.
		// The narrowing cast wraps once the count passes Integer.MAX_VALUE seconds, about 68 years
		// after 1972.
		return (int) clink; //internal clink value
		
	}

	/**
	 * Converts a Clink Time to java time in milliseconds.
	 *
	 * @param clink
	 * @return javaTime in milliseconds.
	 */
	public static long clinkToTime(final int clink)
	{
		final Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(1972, 0, 1); // Jan 1, 1972 is the Clink base time.
		// Widening to long before multiplying keeps clink × 1000 from overflowing int, e.g. clink
		// 86400 gives the base plus 86,400,000 ms.
		long time = ((long) clink) * 1000L + calendar.getTimeInMillis();
		final TimeZone tz = TimeZone.getDefault();
		// Undoes timeToClink, which adds the hour that is removed here.
		if (tz.inDaylightTime(new Date(time)))
			time -= (60 * 60 * 1000);  // Remove one hour for DST.
		return time;
	}	
}
