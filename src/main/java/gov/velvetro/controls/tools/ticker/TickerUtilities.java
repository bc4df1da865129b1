/*
 * Static helpers for the ticker fill shared priority and category tables, each made of a name list
 * and a matching list of Boolean flags, either from fixed values or from two database views. They
 * also fetch messages newer than a given time as TextInfo objects and reformat the database
 * timestamp text for display. getMessage_s relies on formatTheDate, which in turn relies on
 * splitString to cut the text into pieces.
 */
package gov.velvetro.controls.tools.ticker;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class TickerUtilities implements DbServer.Constants {

	/**
	 * Both fill methods insert a flag and its name at the same index, so element i of a flag
	 * vector belongs to element i of the matching name vector.
	 */
	static Vector priorityVector = new Vector();
	static Vector categoryVector = new Vector();
	static Vector priorityVectorNames;
	static Vector categoryVectorNames;

	/**
	 * Replaces all four vectors, giving 4 priorities and 11 categories, with every flag set to
	 * true.
	 */
	public static void fillHardCoded() {
		priorityVectorNames = new Vector();
		priorityVectorNames.insertElementAt(new String("low"), 0);
		priorityVectorNames.insertElementAt(new String("normal"), 1);
		priorityVectorNames.insertElementAt(new String("exception"), 2);
		priorityVectorNames.insertElementAt(new String("announcement"), 3);

		categoryVectorNames = new Vector();
		categoryVectorNames.insertElementAt(new String("Linac"), 0);
		categoryVectorNames.insertElementAt(new String("Booster"), 1);
		categoryVectorNames.insertElementAt(new String("MainInjector"), 2);
		categoryVectorNames.insertElementAt(new String("Tevatron"), 3);
		categoryVectorNames.insertElementAt(new String("AntiProton"), 4);
		categoryVectorNames.insertElementAt(new String("Recycler"), 5);
		categoryVectorNames.insertElementAt(new String("Switchyard"), 6);
		categoryVectorNames.insertElementAt(new String("Store"), 7);
		categoryVectorNames.insertElementAt(new String("Accelerator Messages"),
				8);
		categoryVectorNames
				.insertElementAt(new String("Site Messages"), 9);
		categoryVectorNames.insertElementAt(new String(
				"tmpAccelerator Messages"), 10);

		Boolean t = new Boolean("true");
		priorityVector = new Vector();
		priorityVector.insertElementAt(t, 0);
		priorityVector.insertElementAt(t, 1);
		priorityVector.insertElementAt(t, 2);
		priorityVector.insertElementAt(t, 3);

		categoryVector = new Vector();
		categoryVector.insertElementAt(t, 0);
		categoryVector.insertElementAt(t, 1);
		categoryVector.insertElementAt(t, 2);
		categoryVector.insertElementAt(t, 3);
		categoryVector.insertElementAt(t, 4);
		categoryVector.insertElementAt(t, 5);
		categoryVector.insertElementAt(t, 6);
		categoryVector.insertElementAt(t, 7);
		categoryVector.insertElementAt(t, 8);
		categoryVector.insertElementAt(t, 9);
		categoryVector.insertElementAt(t, 10);
	}

	/**
	 * Each row's first column is the insertion index and its trimmed second column is the name.
	 * Ids must therefore be valid positions when they arrive (0 up to the current size): ids 0, 1,
	 * 2 in order work, but a first id of 1 on an empty vector makes insertElementAt throw
	 * ArrayIndexOutOfBoundsException. A SQLException is only printed, and the tables are left as
	 * far as they were filled.
	 */
	public static void fillPriorityCategoryVectors(Object view) {
		int index = 0;
		Boolean t = new Boolean(true);
		priorityVectorNames = new Vector();
		categoryVectorNames = new Vector();

		try {
			String query = "select * from mccusker.v_notify_priority";
			ResultSet rs = DbServer.getDbServer("adbs")
					.executeQuery(query);
			index = 1;
			while (rs.next()) {
				int loc = rs.getInt(1);
				priorityVector.insertElementAt(t, loc);
				priorityVectorNames
						.insertElementAt(rs.getString(2).trim(), loc);
				index++;
			}

			query = "select * from mccusker.v_notify_category";
			rs = DbServer.getDbServer("adbs").executeQuery(query);
			index = 1;
			while (rs.next()) {
				int loc = rs.getInt(1);
				categoryVector.insertElementAt(t, loc);
				categoryVectorNames
						.insertElementAt(rs.getString(2).trim(), loc);
				index++;
			}

		} catch (SQLException sqle) {
			System.out.println("Caught a SQLException " + sqle);
		}
	}

	/**
	 * Expects text shaped like "YYYY-MM-DD HH:MM:SS" and returns "Mon DD YYYY-HH:MM:SS". The month
	 * field is parsed as an integer, so "03" becomes 3 and picks index 2, "Mar". Only the second
	 * space-separated piece is appended. Input without a space or without two dashes throws
	 * IndexOutOfBoundsException, and a non-numeric month throws NumberFormatException.
	 */
	public static String formatTheDate(String org) {
		ArrayList months = new ArrayList(12);
		months.add(0, "Jan");
		months.add(1, "Feb");
		months.add(2, "Mar");
		months.add(3, "Apr");
		months.add(4, "May");
		months.add(5, "Jun");
		months.add(6, "Jul");
		months.add(7, "Aug");
		months.add(8, "Sep");
		months.add(9, "Oct");
		months.add(10, "Nov");
		months.add(11, "Dec");
		ArrayList dateAndTime = splitString(org, " ");
		String datestr = dateAndTime.get(0).toString();
		ArrayList dateFields = splitString(datestr, "-");
		int mindx = Integer.parseInt(dateFields.get(1).toString());
		String mm = months.get(mindx - 1).toString();
		datestr = mm + " " + dateFields.get(2) + " " + dateFields.get(0);
		datestr += "-" + dateAndTime.get(1);
		return datestr;
	}

	/**
	 * For each row, the trimmed columns 2, 5, 6 and 7 plus the formatted column 3 go into a
	 * five-element vector in that order, which is passed to TextInfo. On a SQLException the error
	 * is printed and the rows gathered so far are returned, so an empty list can mean either no
	 * new messages or a failed query.
	 */
	public static ArrayList getMessage_s(int lastFetchTime) {
		int index = 0;
		ArrayList vec = new ArrayList();
		Vector storeVector = new Vector();
		try {
			String query = "SELECT * FROM mccusker.getMessage_sSince ("
					+ lastFetchTime + ")";
			ResultSet rs = DbServer.getDbServer("adbs")
					.executeQuery(query);
			index = 1;
			while (rs.next()) {
				storeVector.clear();
				storeVector.add(rs.getString(2).trim()); // Title
				storeVector.add(rs.getString(5).trim()); // Priority
				storeVector.add(rs.getString(6).trim()); // Acc Name
				storeVector.add(rs.getString(7).trim()); // Author
				String dt = formatTheDate(rs.getString(3)); // Time
				storeVector.add(dt);
				TextInfo ti = new TextInfo(storeVector);
				vec.add(ti);
				index++;
			}
		} catch (SQLException sqle) {
			System.out.println("Getting messages Caught a SQLException " + sqle);
		}
		return vec;
	}

	/**
	 * Splits on a literal separator, not a regular expression. Empty input gives an empty list.
	 * Adjacent or trailing separators give empty pieces: "a--b" split on "-" gives [a, "", b], and
	 * "a-" gives [a, ""].
	 */
	public static ArrayList splitString(String strng, String split) {
		ArrayList l = new ArrayList();
		int index = 0;
		String snippet;
		int len = strng.length();
		if (len == 0)
			return l;
		int index2 = strng.indexOf(split);
		while (index2 != -1) {
			snippet = strng.substring(index, index2);
			l.add(snippet);
			// Searching resumes just past the separator, so a multi-character separator is skipped
			// whole.
			index = index2 + split.length();
			index2 = strng.indexOf(split, index);
		}
		snippet = strng.substring(index);
		l.add(snippet);
		return l;
	}

}
