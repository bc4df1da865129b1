package gov.velvetro.controls.daq.oac.clients.tchrom;

import gov.velvetro.controls.db.DbServer;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class TchromLogHandler extends Handler implements DbServer.Constants {
    public TchromLogHandler() {
	super();
	setLevel(Level.ALL);
	System.out.println("instan TchromLogHandler");
    }

    public void publish(LogRecord record) {
        System.out.println("TchromLoghandler: publish() "+record.getMessage());
        if( isLoggable( record ) ) {
	    // double quotes delimit the text literal, so embedded ones are doubled
	    String message = String.valueOf(record.getMessage()).replace("\"", "\"\"");
	    String sql = "insert into appdb.zyuan.logger_tchrom" +
		" (log_level,text)" +
		" values ('" +
		record.getLevel().toString() + "',\"" +
		message + "\")";
	    try{
		ADBS.executeUpdate(sql);
	    }
            catch(Exception ex)
		{
		    ex.printStackTrace();
		}
	} else {
            System.out.println("unloggable record = "+record);
        }
    }

    public void flush() {}

    public void close() throws SecurityException {}
}
