/*
 * Sends requests to a database gateway as form-encoded HTTP POST bodies and reads Java-serialized
 * replies. Each static method builds a form body whose "result" code selects the kind of reply,
 * writes it to a fresh connection, and casts the deserialized object to its return type. The
 * gateway URL is created on first use and kept in a static field shared by all methods. Every
 * method catches any exception, prints it, and returns null (or 0 for the update count).
 */
package gov.velvetro.controls.webapps.SettingLog;

import gov.velvetro.controls.db.CachedResultSet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class HttpDb {
	/**
	 * Built from DBURL on the first call and reused after that, so changing DBURL once any request
	 * has run has no effect.
	 */
	static URL url;

	static String DBURL = "http://dbserver.example/db/dbaccess";

	/**
	 * Gates the pt debug output; false keeps it silent.
	 */
	public static boolean classBugs = false;

	// The gateway's reply may hold only the project's and the JDK's classes.
	private static ObjectInputStream replyStream(URLConnection conn) throws IOException {
		ObjectInputStream in = new ObjectInputStream(conn.getInputStream());
		// The filter has to be set before the first readObject, since setting it after objects
		// have been read throws IllegalStateException.
		in.setObjectInputFilter(ObjectInputFilter.Config
				.createFilter("gov.velvetro.**;java.**;!*"));
		return in;
	}

	/**
	 * Sends the query with result code 0 and returns the reply as a CachedResultSet, or null if
	 * any step fails.
	 */
	public static CachedResultSet httpExecuteQuery(String str) {
		CachedResultSet rs = null;
		String encodedData;
		try {
			if (url == null)
				url = new URL(DBURL);
			// For str "select 1" the body is "query=select+1&result=0", since URLEncoder turns
			// spaces into '+'.
			encodedData = URLEncoder.encode("query", "ISO-8859-1") + '='
					+ URLEncoder.encode(str, "ISO-8859-1") + '&'
					+ URLEncoder.encode("result", "ISO-8859-1") + '='
					+ URLEncoder.encode("0", "ISO-8859-1");

			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			// The body is written and closed before the reply stream is opened, because reading
			// the reply completes the request.
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(encodedData);
			wr.flush();
			wr.close();

			ObjectInputStream in = replyStream(conn);
			// A reply of any other type throws ClassCastException here, which the catch below
			// turns into a null result.
			rs = (CachedResultSet) in.readObject();
			in.close();
		} catch (Exception e) {
			// Bad URL, I/O failure, filter rejection and wrong reply type all end here; the caller
			// sees only the null.
			e.printStackTrace();
		}

		return (rs);
	}

	/**
	 * Sends the same body as httpExecuteQuery, result code 0, but reads the reply as one int; on
	 * failure rc stays 0, the same value as a count of zero.
	 */
	public static int httpExecuteUpdate(String str) {
		int rc = 0;
		String encodedData;
		try {
			if (url == null)
				url = new URL(DBURL);
			encodedData = URLEncoder.encode("query", "ISO-8859-1") + '='
					+ URLEncoder.encode(str, "ISO-8859-1") + '&'
					+ URLEncoder.encode("result", "ISO-8859-1") + '='
					+ URLEncoder.encode("0", "ISO-8859-1");
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(encodedData);
			wr.flush();
			wr.close();

			ObjectInputStream in = new ObjectInputStream(conn.getInputStream());
			// readInt reads primitive block data from the serialized stream, not an object, so the
			// class filter plays no part in it.
			rc = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (rc);
	}

	/**
	 * Result code 2 asks for a reply that is deserialized as an Object array.
	 */
	public static Object[] httpExecute(String str) {
		Object[] ret = null;
		String encodedData;
		try {
			if (url == null)
				url = new URL(DBURL);
			encodedData = URLEncoder.encode("query", "ISO-8859-1") + '='
					+ URLEncoder.encode(str, "ISO-8859-1") + '&'
					+ URLEncoder.encode("result", "ISO-8859-1") + '='
					+ URLEncoder.encode("2", "ISO-8859-1");
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(encodedData);
			wr.flush();
			wr.close();

			ObjectInputStream in = replyStream(conn);
			ret = (Object[]) in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (ret);
	}

	/**
	 * Joins the three column values with ';' as the query, sends idxEl as "req", and picks the
	 * result code from inclause.
	 */
	public static Object httpScaling(String inclause, String col1, String col2,
			String col3, String idxEl) {
		Object oVal = null;
		String encodedData;
		try {
			if (url == null)
				url = new URL(DBURL);
			// For col1 "A", col2 "B", col3 "C" the query value is "A;B;C".
			String val = col1 + ";" + col2 + ";" + col3;
			String type = "";
			// "PRSET" maps to 3 and "PRBCTL" to 4; any other value sends an empty result code, and
			// a null inclause throws here and yields null.
			if (inclause.equals("PRSET"))
				type = "3";
			else if (inclause.equals("PRBCTL"))
				type = "4";
			encodedData = URLEncoder.encode("query", "ISO-8859-1") + '='
					+ URLEncoder.encode(val, "ISO-8859-1") + '&'
					+ URLEncoder.encode("req", "ISO-8859-1") + '='
					+ URLEncoder.encode(idxEl, "ISO-8859-1") + '&'
					+ URLEncoder.encode("result", "ISO-8859-1") + '='
					+ URLEncoder.encode(type, "ISO-8859-1");
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(encodedData);
			wr.flush();
			wr.close();

			ObjectInputStream in = replyStream(conn);
			oVal = in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (oVal);
	}

	/**
	 * Sends colidx and pageSize joined as "req" with result code 7; for 2 and 50 the req value is
	 * "2;50".
	 */
	public static String[] httpPages(int colidx, int pageSize, String str) {
		String[] pages = null;
		String encodedData;
		try {
			if (url == null)
				url = new URL(DBURL);
			String idxEl = colidx + ";" + pageSize;
			encodedData = URLEncoder.encode("query", "ISO-8859-1") + '='
					+ URLEncoder.encode(str, "ISO-8859-1") + '&'
					+ URLEncoder.encode("req", "ISO-8859-1") + '='
					+ URLEncoder.encode(idxEl, "ISO-8859-1") + '&'
					+ URLEncoder.encode("result", "ISO-8859-1") + '='
					+ URLEncoder.encode("7", "ISO-8859-1");
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(encodedData);
			wr.flush();
			wr.close();

			ObjectInputStream in = replyStream(conn);
			pages = (String[]) in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (pages);
	}

	/**
	 * Sends only result=6 with no query or req field and returns the list of names the gateway
	 * replies with.
	 */
	public static String[] httpFNList() {
		String[] fns = null;
		String encodedData;
		try {
			if (url == null)
				url = new URL(DBURL);
			encodedData = URLEncoder.encode("result", "ISO-8859-1") + '='
					+ URLEncoder.encode("6", "ISO-8859-1");
			URLConnection conn = url.openConnection();
			// doInput defaults to true for a URLConnection, so the reply can still be read without
			// setting it.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(encodedData);
			wr.flush();
			wr.close();

			ObjectInputStream in = replyStream(conn);
			fns = (String[]) in.readObject();
			// A null reply makes fns.length throw; the catch then returns the null held in fns.
			pt("FN list length=" + fns.length);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (fns);
	}

	/**
	 * Sends the file name as the query with result code 5 and returns the reply as a char array.
	 */
	public static char[] httpLogFile(String fn) {
		char[] contents = null;
		String encodedData;
		try {
			if (url == null)
				url = new URL(DBURL);
			encodedData = URLEncoder.encode("query", "ISO-8859-1") + '='
					+ URLEncoder.encode(fn, "ISO-8859-1") + '&'
					+ URLEncoder.encode("result", "ISO-8859-1") + '='
					+ URLEncoder.encode("5", "ISO-8859-1");

			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(encodedData);
			wr.flush();
			wr.close();
			ObjectInputStream in = replyStream(conn);
			contents = (char[]) in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (contents);
	}

	public static void pt(String str) {
		if (classBugs)
			System.out.println(str);
	}

	/**
	 * Joins prop, task and source with ';' as "req" and sends result code 8.
	 */
	public static String[] httpSearchLog(String str, String prop, String task,
			String source) {
		// Empty or null fields become the literal "null" so all three keep their positions; prop
		// "X", task null, source "" gives "X;null;null".
		if (prop == null || prop.length() == 0)
			prop = "null";
		if (task == null || task.length() == 0)
			task = "null";
		if (source == null || source.length() == 0)
			source = "null";
		String par = prop + ";" + task + ";" + source;
		String[] results = null;
		String encodedData;
		try {
			if (url == null)
				url = new URL(DBURL);

			encodedData = URLEncoder.encode("query", "ISO-8859-1") + '='
					+ URLEncoder.encode(str, "ISO-8859-1") + '&'
					+ URLEncoder.encode("req", "ISO-8859-1") + '='
					+ URLEncoder.encode(par, "ISO-8859-1") + '&'
					+ URLEncoder.encode("result", "ISO-8859-1") + '='
					+ URLEncoder.encode("8", "ISO-8859-1");

			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(encodedData);
			wr.flush();
			wr.close();
			ObjectInputStream in = replyStream(conn);
			results = (String[]) in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (results);
	}
}
