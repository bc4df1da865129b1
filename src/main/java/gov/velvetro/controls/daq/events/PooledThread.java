/*
 * Runs DataEventThread assignments one after another on a single long-lived thread for a
 * ThreadPool. run() waits on the thread's own monitor until setAssignment stores a job and
 * notifies it. It then sleeps any requested delay, runs the job, clears its state and asks the
 * pool to move it to the sleep queue, ending when the pool refuses it. Both run() and
 * setAssignment are synchronized, and wait() is the only place run() gives up the monitor, so a
 * new assignment can be handed over only while the thread is idle.
 */
package gov.velvetro.controls.daq.events;

import java.io.PrintStream;

/**
 *
 * <p>Description: a thread that runs a data event (an object which implements the Runnable interface),
 * reused by a ThreadPool.
 *
 * PooledThread
 * -run()  if delay > 0 , sleep(delay)
 *         after the assignment has run, give the thread back to the pool
 */
class PooledThread extends Thread {

  /**
       ThreadMonitor - is an optional check of thread times with tm.yieldCheck()
   */

  public static boolean doThreadMonitor = false;

  private static final PrintStream out = System.out;

  private static boolean classBugs = false;

  private static boolean print = false;

  /**
   * Shared counter for numbering threads; each constructor increments it and copies the value into
   * number, so the first thread built gets 1.
   */
  private static long num = 0;

  private final long number;
  public static void enablePrint(boolean val) { print = val; }

  private final          String         toStr;
  private final          ThreadPool   pool;

  protected            DataEventThread assignment;

  protected long delay;

  protected ThreadMonitor tm = null;

  protected PooledThread(ThreadPool p, int priority) throws IllegalArgumentException, SecurityException {

    super();
    setName("PooledThread_"+p.threadPoolName);

    pool = p;
    assignment = null;
    num++;
    number = num;
    setPriority(priority);
    toStr = new String("PooledThread[" + num + "]");
    delay = 0;
    }


    /**
     * Starts with ev already assigned, so run() skips the first wait and runs it at once; unlike
     * the priority-only constructor it sets neither the name nor the priority.
     */
    protected PooledThread (ThreadPool p, DataEventThread ev) {
      super(ev);

      pool = p;
      assignment = ev;
      num++;
      number = num;
      toStr = new String("PooledThread[" + pool + '-' + num + "]");
      delay = 0;
  }

  protected PooledThread(ThreadPool p, int priority, DataEventThread ev) throws IllegalArgumentException, SecurityException {

      super(ev);

      setPriority(priority);
      pool = p;
      assignment = ev;

      num++;
      number = num;
      toStr = new String("PooledThread[" + pool + '-' + num + "]");
      delay = 0;
  }

  public  static boolean isClassBugs() {
          return classBugs;
  }

  public static void setClassBugs(boolean classBugs) {
          PooledThread.classBugs = classBugs;
  }

  public synchronized void run() {

     // tm is created only here, at thread start, and cleared after each assignment, so monitoring
     // covers the first assignment this thread runs.
     if (doThreadMonitor) {
        tm = new ThreadMonitor(getName());
     }

    while (true) {
      // Loops instead of waiting once, so a notify or an interrupt that arrives without an
      // assignment sends the thread back to wait().
      while (assignment == null) {
           try {
             if(print) out.println("\r\nPooledThread[" + number + "] waiting...");
             wait();
          } 
           catch (InterruptedException e) {
          if (print)
            out.println("\r\nPooledThread[" + number + "]: wait() exception:\t" + e);
        }
         finally {
        }
      }

      if (print) 
          out.println("\r\nPooledThread[" + number + "] running...");

            // The job runs in finally, so an interrupted sleep still runs it, just early; for
            // example setAssignment(ev, 250) sleeps 250 ms and then runs ev.
            try {
                if (delay > 0) {
                    if (print) 
                        out.println("\r\nPooledThread[" + number + "] sleeping: " + delay + " milliseconds");
                    sleep(delay);
                }
            }
            catch (InterruptedException e) {
                if (print) 
                    out.println("\r\nPooledThread[" + number + "] exception: " + e);
            }
            finally {
                if (tm != null) {
                    DataEventObserver obs = assignment.getObserver();
                    DataEvent req = assignment.getRequest();
                    tm.yieldCheck("PooledThread before run", obs, req);
                    assignment.run();
                    tm.yieldCheck("PooledThread after run", obs, req);
                }
                else {
                    assignment.run();
                }
            }

            //  when ending move me to the sleep queue (before asking for new assignment)
            //  i.e. before infinite while loop

            DataEventThread assig = assignment;
            // State is reset before the thread is handed back, so the next pass of the loop waits
            // for a fresh assignment and delay.
            assignment = null;
            delay = 0;
            tm = null;
            if (print) 
                out.println("\r\nPooledThread[" + number + "] to sleepQ: ");
            // A false answer from the pool ends run() and, with it, the thread.
            if (!pool.moveToSleepQueue(this, assig)) {
            assig = null;
            return;              //  the pool did not take the thread back
            }
            assig = null;
    }
  }


  protected synchronized void setAssignment (DataEventThread ev, long timeout){
      if (print) out.println("\r\nPooledThread[" + number + "]\t setAssignment: " + " with delay " +timeout);
      assignment = ev;
      delay = timeout;
      notify();
  }

 public String toString() {
      return(toStr + ", " + assignment + ", delay: " + delay);
  }

} // PooledThread_
