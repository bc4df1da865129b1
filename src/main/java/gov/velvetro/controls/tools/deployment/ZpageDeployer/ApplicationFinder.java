/*
 * Lists deployed applications that are registered in a database. It collects the class names found
 * under the deploy root's gov directory, runs a stored procedure that lists applications, and
 * keeps each row whose class name exactly matches a collected name. The constructor does all the
 * work, so findApplications only builds a finder and returns its array.
 */
package gov.velvetro.controls.tools.deployment.ZpageDeployer;

import gov.velvetro.controls.tools.java.ClassnameIterator.ClassnameVisitor;
import gov.velvetro.controls.tools.java.ClassnameIterator.ClasspathClassnameIterator;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public  class ApplicationFinder implements ClassnameVisitor {

	public static final class ApplicationInfo {
		public final int id;
		public final String name;
		public final String classname;
		public ApplicationInfo(int id, String name, String classname) {
			this.id = id;
			this.name = name;
			this.classname = classname;
		}
		public String toString() {
			return name + " (" + classname + ")";
		}
	}
	
	public static ApplicationInfo[] findApplications(String deployRoot) throws java.lang.Throwable {
		return new ApplicationFinder(deployRoot).applications;
	}

	private Vector classnames;
	private ApplicationInfo[] applications;
	private ApplicationFinder(String deployRoot) throws java.lang.Throwable {
		// Holds the first failure so that the connection is closed before the failure is rethrown;
		// a failure on close is kept only when nothing failed earlier.
		java.lang.Throwable exception = null;
		java.sql.Connection connection = null;
		this.classnames = new Vector();
		this.applications = new ApplicationInfo[0];
		try {
			// visit prefixes each name with gov., the directory the walk starts in, before the
			// names are compared with column 3 of the result.
			new ClasspathClassnameIterator(new String[] {deployRoot + File.separator + "gov"}).iterate(this);
			Vector applications = new Vector();
			Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
			connection = DriverManager.getConnection("jdbc:sybase:Tds:203.0.113.10:5001",
				"<db-user>",
				"<db-password>");
			CallableStatement call = connection.prepareCall("exec appdb.appowner.af_zpageable_app");
			ResultSet		  result;
			// Columns are read by position: 1 is the id, 2 the display name, 3 the class name.
			for (result = call.executeQuery(); result.next(); ) {
				String classname = result.getString(3);
				if (classnameMatches(classname)){
					int id = result.getInt(1);
					String name = result.getString(2);
					applications.addElement(new ApplicationInfo(id, name, classname));
				}
			}
			call.close();
			this.applications = new ApplicationInfo[applications.size()];
			// The target index is fixed before elementAt(i++) runs, so element i goes into slot i.
			for (int i = 0; i < this.applications.length; this.applications[i] = (ApplicationInfo) applications.elementAt(i++));
		} catch(java.sql.SQLException se) {
			exception = se;
		} catch(java.lang.ClassNotFoundException ce) {
			exception = ce;
		} catch(java.lang.Throwable t) {
			exception = t;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch(java.sql.SQLException se) {
				if (exception == null)
					exception = se;
			}
		}
		if (exception != null)
			throw exception;
	}

	public void visit(String classname) {
		classnames.addElement("gov." + classname);
	}

	/**
	 * A linear, exact-match search. compareTo throws NullPointerException if a row's class name is
	 * null and at least one name was collected.
	 */
	private boolean classnameMatches(String name) {
		for (Enumeration e = classnames.elements(); e.hasMoreElements();)
			if (((String) e.nextElement()).compareTo(name) == 0)
				return true;
		return false;
	}
	
	public static void main(String[] args) throws java.lang.Throwable {
		// args[0] is the deploy root; each match is printed on one line as id, name and class
		// name.
		ApplicationInfo[] applications = findApplications(args[0]);
		for (int i = 0; i < applications.length; i++) {
			System.out.println(applications[i].id + " " + applications[i].name + " " + applications[i].classname);
		}
	}

}
