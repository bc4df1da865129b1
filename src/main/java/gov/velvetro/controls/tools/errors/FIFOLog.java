package gov.velvetro.controls.tools.errors;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
  * Use this as a buffered logger where any number of current messages can be
  * retained. A logger acquires messages, buffers the last several ones issued,
  * and then sends them to a destination OutputStream. 
  * If the buffer fills up and 
  * new messages arrive, older messages then get discarded. 
  *
  * Note that no attempt is made to save messages that are discarded. PLEASE
  * make sure the OutputStream is a reliable medium---thread-safe and reliable,
  * ideally an in-memory text buffer or window or a random-access file.
  *
  *
  */
public class FIFOLog implements ExceptionLog {
  private OutputStream log;
  private Vector buffer;
  /**
   * Static, so all FIFOLog instances share this Date and its lock; println on one instance waits
   * for println on another.
   */
  private static Date now = new Date();
  private static final String newline = System.getProperty("line.separator");


  /**
    * Create an instance of this class that logs to standard output.
    *
    *  @throws java.lang.IllegalArgumentException when <code>n</code> < 0.
    *
    */
  public FIFOLog(int n) throws IllegalArgumentException {
    this(System.out, n);
  }

  /**
    * Create an instance of this class.
    *
    *  @param log Destination of circular buffer contents.
    *  @param n Maximum size circular message buffer.
    *  @throws java.lang.IllegalArgumentException when <code>n</code> < 0. 
    */
  public FIFOLog(OutputStream log, int n) throws IllegalArgumentException {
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
    * stream. No further activity possible after this method is invoked.
    */
  public void close() {
    buffer.clear();

    try {
      log.close();
    } catch (IOException e) {
      System.err.println("FIFOLog.close(): " + e);
    }
  }

  /**
    * Flush anything accumulated in internal buffer. Cannot throw any 
    * exceptions.
    */
  public void flush() {
    // Takes the pending messages under println's lock, then writes them outside it. A write error
    // skips only that message, and the buffer is cleared regardless.
    Vector pending;
    synchronized(now) {
      pending = new Vector(buffer);
      buffer.clear();
    }
    Enumeration e = pending.elements();

    while (e.hasMoreElements()) {
      String s = (String) e.nextElement() + newline;
          
      try {

      // getBytes uses the platform default charset.
      log.write(s.getBytes());
      } catch (IOException err) {
	System.err.println("FIFOLog.flush(): " + err);
      } finally {
      }
    }
    
    pending.clear();

    try {
      log.flush();
    } catch (IOException err) {
      System.err.println("FIFOLog.flush(): " + err);
    }

  }


  /**
    * Send message s to circular buffer. This buffer is emptied when a call to
    * flush() occurs; no data is written to output stream on each invocation of 
    * this method. This ensures that a sudden "flood" of messages does not cause
    * a slow stream to bog down the caller. New messages are appended to the 
    * buffer as they are issued.
    *
    * @param s Message to log to destination.
    */
  public void println(String s) {
    synchronized(now) {
      now.setTime(System.currentTimeMillis());

      String message = now + " " + s;
      
      // Removing before adding keeps the size at the capacity, so the Vector never grows. With n =
      // 3, the fourth message drops the first.
      if(buffer.size() < buffer.capacity()) {
	// Buffer *not* filled yet, append to end of buffer
	buffer.add(message);
	message = null;
      } else {
	// The catch covers n = 0, where the empty buffer already counts as full.
	try {
	  // Buffer is filled. Discard first buffer element, append message to end
	  buffer.remove(0);
	} catch(ArrayIndexOutOfBoundsException e) {
	  System.err.println("FIFOLog.println(): "+e);
	} finally {
	  buffer.add(message);
	  message = null;
	}
      }
    }
  }

  /**
    * Append an exception report to the message buffer.
    *
    * @param m The message to log to destination.
    * @param e The exception to log to destination. 
    */
  public void println(String m, Exception e) {
    println(m+" "+e);
  }
}
