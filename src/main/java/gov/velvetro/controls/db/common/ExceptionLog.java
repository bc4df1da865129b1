/*
 * Keeps an in-memory, append-only list of exceptions, each stamped with the user, an optional main
 * class and the time it was recorded. Records are added and never removed, so the list grows for
 * the life of the log. getStatistics renders every record with its cause chain and any chained
 * SQLExceptions. It then appends the stack trace of only the most recent record.
 */
package gov.velvetro.controls.db.common;

import gov.velvetro.controls.db.util.Util;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class ExceptionLog {

	private final ExceptionList exceptionList = new ExceptionList();

	/**
	 * mainClass may be null, in which case the rendered record simply omits it.
	 */
	public void add(Exception exception, String user, String mainClass) {
		exceptionList.add(new ExceptionRecord(exception, user, mainClass));
	}

	public void add(Exception exception, String user) {
		exceptionList.add(new ExceptionRecord(exception, user));
	}

	public int size() {
		return exceptionList.size();
	}

	public String getStatistics() {
		StringBuilder sb = new StringBuilder();

		for (ExceptionRecord r : exceptionList) {
			sb.append(r);
		}
		
		// LinkedList.getLast throws NoSuchElementException on an empty list, so the last stack
		// trace is added only when at least one record exists.
		if (exceptionList.size() > 0) {
			sb.append(exceptionList.getLast().getStackString());
		}
		
		return sb.toString();
	}

	/*
	 * An Iterable list of ExceptionRecords.
	 * Like a LinkedList, but provides access to the last element.
	 */
	private static class ExceptionList implements Iterable<ExceptionRecord> {

		private final LinkedList<ExceptionRecord> list = new LinkedList<>();

		public ExceptionList() { }
		
		public void add(ExceptionRecord exceptionRecord) {
			list.add(exceptionRecord);
		}

		public int size() {
			return list.size();
		}

		@Override
		public Iterator<ExceptionRecord> iterator() {
			return list.iterator();
		}

		/**
		 * Throws NoSuchElementException when empty; callers must check size first.
		 */
		public ExceptionRecord getLast() {
			return list.getLast();
		}
	}

	/*
	 * A record of a single Exception.
	 */
	private static class ExceptionRecord {

		private final Exception exception;
		private final String user;
		private final String mainClass;
		private final Date time;

		/*
		 * Make a new ExceptionRecord from a (potentially newly thrown) Exception.
		 */
		public ExceptionRecord(Exception exception, String user, String mainClass) {
			// The time is taken when the record is created, not when the exception was thrown.
			this.time = new Date();
			this.exception = exception;
			this.user = user;
			this.mainClass = mainClass;
		}

		public ExceptionRecord(Exception exception, String user) {
			this(exception, user, null);
		}

		/**
		 * Get the stack trace as a String, one element per line.
		 * @return the stack trace as a String
		 */
		public String getStackString() {
			StringBuilder sb = new StringBuilder();
			// Produces a blank line, then one frame per line indented by two tabs.
			StackTraceElement[] elements = exception.getStackTrace();

			sb.append("\n");
			for (StackTraceElement e : elements) {
				sb.append("\n\t\t" + e);
			}

			return sb.toString();
		}

		/*
		 * Show everything.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			// Layout: a tab-indented ISO 8601 time, then user and main class only when non-null,
			// then the exception text on its own line indented by two tabs.
			sb.append("\n\t");
			sb.append(Util.toISO8601String(time));

			if (user != null) {
				sb.append(" " + user);
			}
			
			if (mainClass != null) {
				sb.append(" " + mainClass);
			}
			sb.append("\n\t\t" + exception);
			// SQLExceptions chain extra exceptions through getNextException, separate from
			// getCause, so both chains are printed.
			if (exception instanceof SQLException) {
				sb.append(getSQLWarningString((SQLException)exception));
			}

			Throwable cause = exception.getCause();

			while (cause != null) {
				sb.append("\n\t    Caused by");
				sb.append("\n\t\t" + cause);
				
				if (cause instanceof SQLException) {
					sb.append(getSQLWarningString((SQLException)cause));
				}

				cause = cause.getCause();
			}

			return sb.toString();
		}

		private static String getSQLWarningString(SQLException e) {
			StringBuilder sb = new StringBuilder();

			// Starts from the next exception because the caller has already printed the first one.
			e = e.getNextException();

			while (e != null) {
				sb.append("\n\t\t" + chomp(e));
				e = e.getNextException();
			}

			return sb.toString();
		}

		private static String chomp(Object o) {
			return chomp(o.toString());
		}

		/**
		 * Removes at most one trailing newline; the length check keeps charAt from failing on an
		 * empty string, which is returned unchanged.
		 */
		private static String chomp(String s) {
			if (s.length() != 0) {
				if (s.charAt(s.length()-1) == '\n') {
					return s.substring(0, s.length()-1);
				}
			}

			return s;
		}
	}
}
