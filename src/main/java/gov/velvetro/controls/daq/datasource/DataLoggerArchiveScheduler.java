/*
 * Holds per-logger scheduling state for archive collection: stop, start and deferral times, the
 * next device name, counters and the last error. One constructor takes every value; the other sets
 * all three times to local midnight seven days back. deferCollection moves the deferral half an
 * hour ahead and sends an alert mail every fifth time. dumpPools formats the schedulers held in
 * DataLoggerArchiveDisposition.schedulerMap.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.consolidate.Monitor;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

class DataLoggerArchiveScheduler
{
  String   loggerName;
  boolean  skipThisLogger;
  Date     lastCollectStartTime;
  Date     lastCollectFinishTime;
  Date     lastStopTime;
  Date     nextStartTime;
  Date     deferredUntilTime;
  String   nextLoggedDeviceName;
  int      deferredCount = 0;
  int      pointCount = 0;
  int      okCount = 0;
  int      errorCount = 0;
  String   lastError = null;
  boolean  isActiveLogger = false;

  DataLoggerArchiveScheduler(String name, boolean skipFlag, Date stopTime,
                      Date startTime, Date deferTime, String devname)
             {
    loggerName = name;
    skipThisLogger = skipFlag;
    lastStopTime = stopTime;
    nextStartTime = startTime;
    deferredUntilTime = deferTime;
    nextLoggedDeviceName = devname;
    if( !skipThisLogger )
    {
    }
  }

  DataLoggerArchiveScheduler(String name)
             {
    Calendar now;
    loggerName = name;
    skipThisLogger = false;
    Object lastLogItem = null;
    now = Calendar.getInstance();
    now.set(Calendar.HOUR_OF_DAY, 0);
    now.set(Calendar.MINUTE, 0);
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MILLISECOND, 0);
    now.set(Calendar.HOUR_OF_DAY, 0);
    now.set(Calendar.MINUTE, 0);
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MILLISECOND, 0);
    // Midnight today in the default time zone minus 604,800,000 ms (7 × 24 hours); called at any
    // hour today, this gives midnight one week before today.
    Date recentTime = new Date(now.getTime().getTime() - 7*1000*60*60*24);
    deferredUntilTime = nextStartTime = lastStopTime = recentTime;
    nextLoggedDeviceName = " ";
  }

  public void deferCollection()
           {
    long now = System.currentTimeMillis();
    // 30*60*1000 is 1,800,000 ms, so collection is deferred half an hour from now.
    deferredUntilTime = new Date(now + 30*60*1000);
    if( DataLoggerDisposition.classBugs ) System.out.println("deferring: " + this);
    deferredCount++;
    // Alerts on the 5th, 10th, 15th and later multiples of five, not on every deferral.
    if( deferredCount % 5 == 0 )
      Monitor.alertEngineMail("DeferredCollection", toString());
  }

  public String toString()
               {
    // Stays -1 unless both collect times are set; integer division truncates, so 150 seconds
    // reports 2.
    int elapsedMinutes = -1;
    if( lastCollectFinishTime != null && lastCollectStartTime != null )
    {
      elapsedMinutes = (int)
        ((lastCollectFinishTime.getTime() - lastCollectStartTime.getTime())
          / (60*1000));
    }
    StringBuffer msg = new StringBuffer();
    msg.append(
      "DataLoggerArchiveScheduler" + ", logger: " + loggerName + ", lastStopTime: " + lastStopTime +
    "\r\n\tnextStartTime: " + nextStartTime +
      ", deferredUntilTime: " + deferredUntilTime +
      "\r\n\tnextLoggedDeviceName: " + nextLoggedDeviceName +
      ", lastError: " + lastError +
      ", pointCount: " + pointCount +
      "\r\n\tisActive: " + isActiveLogger + ", skipping: " + skipThisLogger +
      ", okCount: " + okCount + ", errorCount: " + errorCount +
      "\r\n\tlastCollectStart: " + lastCollectStartTime  +
      ", lastCollectFinish: " + lastCollectFinishTime +
      "\r\n\telapsedMinutes: " + elapsedMinutes);
    return(msg.toString());
  }

  public static String dumpPools(boolean details, boolean firstLast, boolean curNext, boolean activeOnly, boolean skipping, boolean counts, boolean errors, boolean devname)
  {
    StringBuffer buff = new StringBuffer();
    buff.append("DataLoggerArchiveDisposition:");
    // Returns only the header when the local logger or the map is null. Otherwise it lists each
    // scheduler, or only active ones when activeOnly is set, each on its own line.
    if( DataLoggerArchiveDisposition.localArchiveLogger != null  && DataLoggerArchiveDisposition.schedulerMap != null) {
      // Iterates under the map's lock so that code changing the map while holding the same lock
      // cannot interleave.
      synchronized (DataLoggerArchiveDisposition.schedulerMap) {
        for (Iterator iter = DataLoggerArchiveDisposition.schedulerMap.values().iterator(); iter.hasNext(); ) {
          DataLoggerArchiveScheduler pool = (DataLoggerArchiveScheduler) iter.next();
          if( !activeOnly || (activeOnly && pool.isActiveLogger) ) {
            buff.append("\r\n" + pool);
          }
        }
      }
    }
    return( buff.toString() );
  }

}
