/*
 * Opens a JDBC connection to a MySQL database. The host, database name, user and password have
 * built-in defaults, and each can be overridden by a system property.
 */
package gov.velvetro.controls.applications.BestOfCollider;

import java.sql.Connection;
import java.sql.DriverManager;

public class Connect {
    public static String HOST_NAME = "localhost";
    private static String DATABASE_PASSWORD = "PASSWORD";
    private static String DATABASE_USER = "operations";
    private static String DATABASE_NAME = "operations";

    static {
	// These reads happen once, when the class is initialized, so the properties must be set before
	// Connect is first used.
	HOST_NAME = System.getProperty("database.host", HOST_NAME);
	DATABASE_USER = System.getProperty("database.user", DATABASE_USER);
	DATABASE_NAME = System.getProperty("database.name", DATABASE_NAME);
	DATABASE_PASSWORD = System.getProperty("database.password", DATABASE_PASSWORD);
    }

    private static boolean debug = false;

    public static Connection getConnection() {
	Connection conn = null;
	try {
	    String url = "jdbc:mysql://" + HOST_NAME + "/" + DATABASE_NAME;
	    // Loading the driver class by name registers it with DriverManager before the connection
	    // is requested.
	    Class.forName ("com.mysql.jdbc.Driver").newInstance ();
	    conn = DriverManager.getConnection (url, DATABASE_USER, DATABASE_PASSWORD);
	    if (debug) System.out.println ("Database connection established");
	}
	catch (Exception e) {
	    System.err.println ("Cannot connect to database server");
	    e.printStackTrace();
	}
	return conn;
    }

    public static final void main(String[] args) {
	System.out.println("Connection: "+getConnection());
    }
}
