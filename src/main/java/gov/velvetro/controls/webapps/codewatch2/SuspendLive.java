/*
 * Decides whether builds are held back, using weekly allowed windows read from the
 * codewatch2_allow table. update refreshes nextBuild at most once a minute, and isSuspend reports
 * suspension until that instant. A temporary release lasts ten minutes and lapses on the next
 * read. Every public method synchronizes on the instance.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SuspendLive implements Suspend {
  
  private final DirectServer server;
  
  private Date nextBuild = null;
  private Date lastUpdate = null;
  
  private Date tempRelease = null;
  private static final long MILLIS_PER_DAY = 24*60*60*1000;
  
  SuspendLive(final DirectServer server) { this.server = server; }
  
  public synchronized Date getTempRelease() {
    // An expired release is dropped here, so callers get null once the ten minutes set by
    // allowTempRelease have passed.
    if(tempRelease != null && tempRelease.before(new Date())) tempRelease = null;
    return tempRelease;
  }
  
  public synchronized void allowTempRelease() { tempRelease = new Date(System.currentTimeMillis()+10L*60*1000); }
  
  public synchronized Date getNextBuild() { return nextBuild; }
  
  /**
   * Also true before update has first run, since nextBuild starts null.
   */
  public synchronized boolean isSuspend() { return nextBuild == null || new Date().before(nextBuild); }
  
  public synchronized void update() throws SQLException {
    if(lastUpdate != null && lastUpdate.getTime()+1L*60*1000 >= System.currentTimeMillis()) return; /* Only update once a minute */
    
    nextBuild = getStartTime();
    lastUpdate = new Date();
  }
  
  private Date getStartTime() throws SQLException {
    final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")); // need to always be GMT here.
    
    final long now = System.currentTimeMillis();
    // Local midnight today; each row's day offset and time of day are added to this base.
    final Calendar midnight = Calendar.getInstance();
    midnight.setTimeInMillis(now);
    midnight.set(Calendar.HOUR_OF_DAY, 0);
    midnight.set(Calendar.MINUTE, 0);
    midnight.set(Calendar.SECOND, 0);
    midnight.set(Calendar.MILLISECOND, 0);
    midnight.setFirstDayOfWeek(Calendar.SUNDAY);
    
    final Connection connect = server.getConnection("cwatch", Util.toRad50("CWATCH"));
    
    try {
      // Column one turns the stored weekday into days from today. For example, stored day 2 when
      // today is DAY_OF_WEEK 5 gives (2+7-5)%7 = 4. Rows therefore come in order from the nearest
      // day.
      final ResultSet result = connect.createStatement().executeQuery("SELECT     (day + 7 - "+midnight.get(Calendar.DAY_OF_WEEK)+")%7,     start,     stop FROM postgres.codewatch2_allow ORDER BY 1, start");
      long minStart = -1; // no next
      long nextStart = midnight.getTimeInMillis();
      
      while(result.next()) {
        // With the GMT calendar, getTime yields the time of day as millis since the epoch, so
        // adding it to the day base gives an absolute instant.
        final long start = (nextStart+result.getInt(1)*MILLIS_PER_DAY)+result.getTime(2, cal).getTime();
        final long stop = (nextStart+result.getInt(1)*MILLIS_PER_DAY)+result.getTime(3, cal).getTime();
        
        if(minStart == -1) minStart = start;
        // The first window whose stop is still ahead gives the next start, which is already past
        // while that window is open.
        if(now < stop) return new Date(start);
      }
      
      // No window remains this week, so the earliest one is used again a week later. With no rows
      // at all, minStart stays -1 and the result falls just under seven days after the epoch.
      return new Date(minStart+7*MILLIS_PER_DAY);
    }
    finally {
      connect.close();
    }
  }
}
