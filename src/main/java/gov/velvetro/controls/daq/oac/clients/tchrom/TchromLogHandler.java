/*
 * Sends each loggable record's level name and raw, unformatted message to a database table as one
 * inserted row, using a connection obtained from ADBS, which DbServer.Constants provides.
 */
package gov.velvetro.controls.daq.oac.clients.tchrom;

import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class TchromLogHandler extends Handler implements DbServer.Constants {
    public TchromLogHandler() {
	super();
	setLevel(Level.ALL);
	System.out.println("instan TchromLogHandler");
    }

    /**
     * Echoes every record to stdout first. While the level stays ALL, isLoggable rejects only what
     * a filter refuses. Each row opens a connection that finally closes. A null message is stored
     * as "null", and any database error is printed rather than thrown.
     */
    public void publish(LogRecord record) {
        System.out.println("TchromLoghandler: publish() "+record.getMessage());
        if( isLoggable( record ) ) {
	    // level and text go to the database as parameters
	    String sql = "insert into appdb.zyuan.logger_tchrom" +
		" (log_level,text)" +
		" values (?,?)";
	    try{
		Connection c = ADBS.getConnection();
		try {
		    PreparedStatement ps = c.prepareStatement(sql);
		    ps.setString(1, record.getLevel().toString());
		    ps.setString(2, String.valueOf(record.getMessage()));
		    ps.executeUpdate();
		}
		finally { c.close(); }
	    }
            catch(Exception ex)
		{
		    ex.printStackTrace();
		}
	} else {
            System.out.println("unloggable record = "+record);
        }
    }

    /**
     * Nothing is buffered, since publish writes each row at once.
     */
    public void flush() {}

    public void close() throws SecurityException {}
}
