package gov.velvetro.controls.tools.errors;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
  * Use this as a buffered logger for up to a specified number of current 
  * messages. Messages are issued by first fronting the destination <code> 
  * Writer</code> with this class then calling its println() method when a new
  * message needs to logged. If the buffer fills up and new messages arrive, 
  * older messages then get discarded. Thus older messages are removed in
  * a First-In-First-Out (FIFO) scheme. <code>flush()</code> transfers all
  * internal messages to destination.
  *
  * Note that no attempt is made to save messages that are discarded. PLEASE
  * make sure the Writer destination is a reliable medium---thread-safe and 
  * reliable, ideally an in-memory text buffer or window or a random-access 
  * file.
  *
  */
public class FIFOWriter implements ExceptionLog {
    private Writer log;
    private Vector buffer;
    /**
     * Per instance, unlike FIFOLog, so the lock only serializes calls on this writer.
     */
    private Date now = new Date();

    private static final String newline = System.getProperty("line.separator");

    /**
     * Create an instance of this class with the specified <code> Writer</code>
     * messsage destination.
     * 
     * @param log Destination of circular buffer contents. Cannot be null.
     * @param n Maximum size circular message buffer.
     * @throws java.lang.IllegalArgumentException when <code>n</code> < 0. 
     */
    public FIFOWriter(Writer log, int n) throws IllegalArgumentException {
	this.log = log;
	// The Vector's capacity is the buffer limit; a negative n makes the Vector constructor throw
	// IllegalArgumentException.
	buffer = new Vector(n);
    }

    /**
     * Clear out stale messages in buffer awaiting flushing to stream.
     */
    public void clear() {
	buffer.clear();
    }

    /**
     * Discard anything accumulated in internal buffer, then close the
     * destination stream. No further activity possible after this method
     * is invoked.
     */
    public void close() {
	buffer.clear();

	try {
	    log.close();
	} catch (IOException e) {
	    System.err.println(e);
	}
    }

    /**
     * Flush anything accumulated in internal buffer to the destination. Cannot
     * throw any exceptions, so an error writing will completely lose all the 
     * messages.
     */
    public void flush() {
	// Takes the pending messages under println's lock, then writes them outside it, so println
	// never waits on the destination. A failing write loses only that message; the rest are
	// still written.
	Vector pending;
	synchronized(now) {
	    pending = new Vector(buffer);
	    buffer.clear();
	}
	Enumeration e = pending.elements();

	while (e.hasMoreElements()) {
	    try {
		log.write((String) e.nextElement() + newline);
	    } catch (IOException err) {
		System.err.println(err);
	    }
	}
	
	try {
	    log.flush();
	} catch (IOException err) {
	    System.err.println(err);
	}
    }

    /**
     *  Send message s to circular buffer. This buffer is emptied when a call to
     *  flush() occurs; no data is written to output stream on each invocation
     *  of this method. This ensures that a sudden "flood" of messages does 
     *  not cause a slow stream to bog down the caller. New messages are 
     *  appended to the buffer as they are issued. Implements method from 
     *  <code> ExceptionLog</code> interface.
     *
     *  @param message Message to log to destination. A nonzero length, non-null
     *  string is expected.
     */
    public void println(String message) {
    	synchronized(now) {
	    now.setTime(System.currentTimeMillis());

	    String temp = now + " " + message;
      
	    // Removing before adding keeps the size at the capacity, so the Vector never grows. With n
	    // = 3, the fourth message drops the first.
	    if(buffer.size() < buffer.capacity()) {
		// Buffer *not* filled yet, append to end of buffer
		buffer.add(temp);
		temp = null;
	    } else {
		// The catch covers n = 0, where the empty buffer already counts as full.
		try {
		    // Discard first buffer element, append message to end
		    buffer.remove(0);
		} catch(ArrayIndexOutOfBoundsException e) {
		    System.err.println(e);
		} finally {
		    buffer.add(temp);
		    temp = null;
		}
	    }
	}
    }

    /**
     *  Append an exception report to the message buffer.
     *
     *  @param message The message to log to destination.
     *  @param e The exception to log to destination. 
     */
    public void println(String message, Exception e) {
        println(message + " " + e);
    }
}
