/*
 * Schedules time-based notifications. Each observer added to an event gets its own
 * DeltaTimeThread, kept in a list shared by every instance, and deleteObserver detaches and
 * interrupts that thread again. The constructors describe a one-off interval, a repeating
 * interval, an open-ended repeat or a plain period, and encode those parameters into the string
 * passed to the superclass. Static counters, reportStatistics and dumpPools describe observer
 * activity across all instances.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The <i>DeltaTimeEvent</i> provides (DataEventObserver) notification and
 * updates based on a user defined period of time.
 */

public class DeltaTimeEvent extends DataEvent {
   private static final long serialVersionUID = 1L;
   /**
    * Stop time used by the open-ended constructors: a Date at Long.MAX_VALUE, the latest instant a
    * Date can hold.
    */
   private static Date endOfTime = new Date(Long.MAX_VALUE);
   /**
    * One list for all instances, so entries are matched by both observer and request. addObserver,
    * deleteObserver and removeThread each lock the list itself before changing it.
    */
   private static transient LinkedList<DeltaTimeThread> deltaTimeList = new LinkedList<DeltaTimeThread>();
   private static transient boolean classBugs = false;

   /**
    * addObserver and deleteObserver increment these counters and clearStatistics resets them.
    * numReportStatistics is the only counter that clearStatistics leaves alone.
    */
   private static transient int numStartObserver    = 0;
   private static transient int numDeleteObserver   = 0;
   private static transient int numThreadInterrupt  = 0;
   private static transient int numThreadNulled     = 0;
   private static transient Date lastClearedStatistics = null;
   private static transient int numReportStatistics = 0;

/** Start time */
   protected Date startTime;
/** End time */
   protected Date stopTime;
/** Repeat rate in millis */
   protected long millis = 0;
/** If true the first event fires at startup, otherwise after one interval */
   protected boolean immediate = false;
/** Construct a single time interval list recognized by the DataEventInterger.*/
   public DeltaTimeEvent(Date t1,Date t2) {
      // Single interval, so it is not repetitive and millis stays 0.
      super("d," + t1 + "," + t2);
      repetitive = false;
      ftd = 0;
      startTime = t1;
      stopTime = t2;
   }
/** True between startTime and stopTime at rate is true */
   public DeltaTimeEvent(Date t1,Date t2,long at) {
      super("d," + t1 + "," + t2 + "," + at);
      repetitive = true;
      millis = at;
      // ftd is 60 per second of period, with a floor of 4. For example, 1000 ms gives 60, and 50
      // ms gives 3, which is raised to 4.
      ftd = (short) ((60 * millis) / 1000);
      if (ftd < 4) ftd = 4;
      startTime = t1;
      stopTime = t2;
   }
/** true from startTime to infinity at rate is true */
   public DeltaTimeEvent(Date t1,long millis) {
      super("d," + t1 + "," + endOfTime + "," + millis);
      repetitive = true;
      this.millis = millis;
      ftd = (short) ((60 * millis) / 1000);
      if (ftd < 4) ftd = 4;
      startTime = t1;
      stopTime = endOfTime;
   }
/** always true at rate is true */
   public DeltaTimeEvent(long at) {
      // No start time yet: addObserver fills it in from the current clock.
      super("p," + at + ",false");
      repetitive = true;
      millis = at;
      ftd = (short) ((60 * millis) / 1000);
      if (ftd < 4) ftd = 4;
      startTime = null;
      stopTime = endOfTime;
   }
/** always true at rate is true if immediate, else rate delay is for first call*/
   public DeltaTimeEvent(long at,boolean immediate) {
      super("p," + at + "," + (immediate?"true":"false"));
      repetitive = true;
      millis = at;
      ftd = (short) ((60 * millis) / 1000);
      if (ftd < 4) ftd = 4;
      startTime = null;
      stopTime = endOfTime;
      this.immediate = immediate;
   }
   public synchronized void addObserver(DataEventObserver ol) {

      numStartObserver++;
      
      // With no start time, the start becomes now, or now plus one period unless immediate. For
      // example, a 1000 ms period that is not immediate first starts one second after this call.
      if (startTime == null) startTime = new Date(System.currentTimeMillis() + (immediate ? 0 : millis));

      // A repetitive event with a zero period is reported to the console, by mail alert and with a
      // stack dump, but the thread is still created.
      if (repetitive && (millis == 0)) {
         System.out.println("DeltaTimeEvent, repetitive with no delay");
         Monitor.alertEngineMail("DeltaTimeEvent, zero delay","check engine for stack trace");
         Thread.dumpStack();
      }
      DeltaTimeThread dtt = new DeltaTimeThread(ol,this);

      // The entry is listed before the thread starts, so it is already present when the thread
      // runs.
      synchronized(deltaTimeList) { deltaTimeList.add(dtt); }

      dtt.start();
   }
   /**
    * Only threads matching both this observer and this event are removed, so an observer
    * registered on other events keeps those threads.
    */
   public synchronized void deleteObserver(DataEventObserver ol) {

      numDeleteObserver++;

      synchronized(deltaTimeList) {
         for(Iterator i = deltaTimeList.iterator(); i.hasNext();) {
            DeltaTimeThread dtt = (DeltaTimeThread) i.next();
            if (dtt.observer == ol && dtt.request == this) {
               // The observer is cleared while holding the thread's own monitor.
               synchronized(dtt) {
                  numThreadNulled++;
                  dtt.observer = null;
               }
               // The thread is not interrupted when deleteObserver runs on that same thread.
               if (dtt != Thread.currentThread()) {
                  numThreadInterrupt++;
                  AcnetInterface.safeThreadInterrupt(dtt);
               }
               i.remove();
            } 
         }
      }
      // A one-off event forgets its start time. Because millis is 0, the next addObserver restarts
      // it at the current time.
      if (! repetitive) startTime = null;
   }
   protected void removeThread(DeltaTimeThread dtt) {
      // An entry that is not in the list is ignored without error.
      synchronized(deltaTimeList) {
         if (! deltaTimeList.remove(dtt)) {
         }
      }
   }
   public synchronized Date getStartTime() { return(startTime); }
   public synchronized Date getStopTime() { return(stopTime); }
   public long getRepeatRate() { return(millis); }
   public synchronized void setEndTime(Date et) { stopTime = et; }
   public synchronized void setStartTime(Date st) { startTime = st; }

   /**
    * Only e1 changes the output: it adds one line per thread. startMinutes is whole minutes since
    * dtt.start, so 150000 ms gives 2. Any exception is appended to the text instead of being
    * thrown.
    */
   public static String dumpPools(boolean s1,boolean s2,boolean s3,boolean d1,
                                    boolean e1,boolean e2,boolean f1,boolean g1)
   {
      StringBuffer sb = new StringBuffer();
      sb.append("DeltaTimeEvent[entries];");
      long now = (new Date()).getTime();

      try {
         int len = deltaTimeList.size();
         sb.append("\r\nDeltaTimeEvent number of observers: " + len);
         if (e1) {
            for(Iterator i = deltaTimeList.iterator(); i.hasNext();) {
               DeltaTimeThread dtt = (DeltaTimeThread) i.next();
               sb.append("\r\n\t" + dtt.request.toTerseString() + " startMinutes: " + ((now - dtt.start) / 60000) + ", observer: " + dtt.observer);
            }
         }

      } catch (Exception e) {sb.append("\r\n\tDeltaTimeEvent.dumpPools: " + e); }

      return(sb.toString());
   }

   public static void setClassBugs(boolean b1) {
      classBugs = b1;
   }
   public static boolean isClassBugs() {
      return(classBugs);
   }
   
   /**
    * The counter is bumped before the report is built, so the report counts itself. Counters that
    * are zero are omitted.
    */
   public static String reportStatistics() {
      numReportStatistics++;
      
      StringBuffer sb = new StringBuffer();
      sb.append("\r\nDeltaTimeEvent statistics:");

      if (numStartObserver != 0  ) sb.append("\r\n\tnumStartObserver: "    + numStartObserver);
      if (numDeleteObserver != 0 ) sb.append("\r\n\tnumDeleteObserver: "   + numDeleteObserver);
      if (numThreadInterrupt != 0) sb.append("\r\n\tnumThreadInterrupt: " + numThreadInterrupt);
      if (numThreadNulled != 0   ) sb.append("\r\n\tnumThreadNulled: "    + numThreadNulled);
      if (lastClearedStatistics != null)    sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
      if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
      
      sb.append("\r\n");
      return(sb.toString());
   }
   public static void clearStatistics() {
      lastClearedStatistics = new Date();
      numStartObserver    = 0;
      numDeleteObserver   = 0;
      numThreadInterrupt  = 0;
      numThreadNulled     = 0;
      
   }

}
