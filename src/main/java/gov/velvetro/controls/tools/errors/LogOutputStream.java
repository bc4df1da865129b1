package gov.velvetro.controls.tools.errors;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
  * LogOutputStream.java
  * ====================
  * This is a multithread-safe logger that writes to an already opened and
  * reliable <code> OutputStream</code>, with NO buffering 
  * or time limiting of entries.
  *
  *
  */
public class LogOutputStream implements ExceptionLog {
    private OutputStream log;
    /**
     * Static, so all instances share one lock; temp is static too and is only touched while
     * holding that lock.
     */
    private static Date now = new Date();
    private static final String newline = System.getProperty("line.separator");
    private static String temp;

    /**
     * Create an instance of this class by sending all messages to stdout.
     */
    public LogOutputStream() {
	this.log = System.out;
    }

    /**
     * Create an instance of this class from the specified output stream.
     *
     * @param log Log to send Exceptions to.
     */
    public LogOutputStream(OutputStream log) {
	this.log = log;
    }

    /**
     * Close the underlying stream.
     */
    public void close() {
	try {
	    log.close();
	} catch (IOException e) {
	    System.err.println(e);
	}
    }

    /**
     * Flush any internally buffered bytes. 
     */
    public void flush() {
	try {
	    log.flush();
	} catch (IOException e) {
	    System.err.println(e);
	}
    }

    /**
     *  Transfer message to given stream, adding on timestamp and newline.
     *
     *  @param s Message to transfer to log.
     */
    public void println(String s) {
    	synchronized(now) {
	    now.setTime(System.currentTimeMillis());
	    // Each message is written at once: timestamp in Date.toString form, then the text and the
	    // platform line separator.
	    temp = now + " " + s + newline;

	    try {
		// getBytes uses the platform default charset; a write error is printed and the message is
		// lost.
		log.write(temp.getBytes());
	    } catch(IOException e) {
		System.err.println(e);
	    }
	}
    }

    /**
     *  Append an exception report to the message buffer.
     *
     *  @param m The message to log to destination.
     *  @param e The exception to log to destination. 
     */
    public void println(String m, Exception e) {
        println(m + " " + e);
    }
}
