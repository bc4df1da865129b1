/*
 * Builds a snapshot of build jobs from the output of at -l for the JVM's user. Of the jobs on
 * queue "=" it keeps the one with the latest start, and of those on queue "a" the one with the
 * earliest time. For each kept job, at -c is run to read its type and alternate flag. It then
 * counts stop and wish flags across the developers and, when wishes exist but nothing is
 * scheduled, either clears the wishes or reports the last wished type as the scheduled type.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JobInfo
{
  /**
   * Null means no matching job was found on that queue.
   */
  private final Date
    running,
    scheduled;
  private final String
    runningType,
    schedType,
    schedJob;
  private final boolean
    runningAlt,
    schedAlt;
  /**
   * Counts taken from the developer flags at the time the snapshot was built.
   */
  private final int
    stopCt,
    wishCt;

  private JobInfo(
    final Date run,
    final Date sched,
    final String rt,
    final boolean ra,
    final String st,
    final boolean sa,
    final String sj,
    final int sp,
    final int wc)
  {
    running = run;
    scheduled = sched;
    runningType = rt;
    runningAlt = ra;
    schedType = st;
    schedAlt = sa;
    schedJob = sj;
    stopCt = sp;
    wishCt = wc;
  }

  public Date getRunStart()
  {
    return running;
  }

  public boolean isRunning()
  {
    return running != null;
  }

  public String getRunningType()
  {
    return runningType;
  }

  public boolean getRunningAlt()
  {
    return runningAlt;
  }

  public Date getSchedStart()
  {
    return scheduled;
  }

  public boolean isScheduled()
  {
    return scheduled != null;
  }

  public String getSchedType()
  {
    return schedType;
  }

  public boolean getSchedAlt()
  {
    return schedAlt;
  }

  public String getSchedJobId()
  {
    return schedJob;
  }

  public int getWishCt()
  {
    return wishCt;
  }

  public int getStopCt()
  {
    return stopCt;
  }

  /**
   * Can change data: with wishes pending, nothing scheduled and no stops, it calls
   * developers.clearWish(). JobInfoFilter calls it while holding the shared lock.
   */
  public static JobInfo
    getJobInfo(
      final Logger logger,
      final Developers developers)
    throws
      IOException,
      SQLException
  {
    // Group 1 is the job name, group 2 the date text matching the format parsed below, and group 3
    // the queue letter. The line must then contain the JVM's user.name as a whole word, so other
    // users' jobs fall into the warning branch.
    final Pattern patt = Pattern.compile(
      "^([a-zA-Z0-9.]+)"        // Job name
      + "\\s+"
      + "([a-zA-Z]{3}"          // Day of week
      + "\\s+"
      + "[a-zA-Z]{3}"           // Month
      + "\\s+"
      + "\\d{1,2}"              // Day
      + "\\s+"
      + "\\d{2}:\\d{2}:\\d{2}"  // Time
      + "\\s+"
      + "\\d{4})"               // Year
      + "\\s+"
      + "([a-zA-Z=])"           // Queue
      + "\\s+"
      + Pattern.quote(System.getProperty("user.name"))
      + "\\b");

    Date run = null;
    Date sched = null;
    String rm = null;
    boolean rf = false;
    String sm = null;
    boolean se = false;
    String sj = null;

    for (final String arg : Util.doSimpleCommand("/usr/bin/at", "-l"))
    {
      logger.fine("Found job: " + arg);

      final Matcher m = patt.matcher(arg);

      if (m.find())
      {
        try
        {
          final String job = m.group(1);
          // A new formatter is built for every line, and it uses the default locale for day and
          // month names.
          final Date date = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy").parse(m.group(2));
          final String queue = m.group(3);

          // In at's listing, "=" marks a job that is already running; if several are running, the
          // latest start is kept.
          if ("=".equals(queue))
          {
            if (run == null || date.after(run))
            {
              run = date;
              rm = parseType(job);
              rf = parseAlt(job);
            }
          }
          else if ("a".equals(queue))
          {
            if (sched == null || date.before(sched))
            {
              sched = date;
              sm = parseType(job);
              se = parseAlt(job);
              sj = job;
            }
          }
          else
            logger.fine("Unexpected queue: " + queue);
        }
        catch (final ParseException e)
        {
          logger.log(Level.WARNING, "Cannot parse date from atq: " + arg, e);
        }
      }
      else
        logger.warning("Unexpected output from atq: " + arg);
    }

    int stops = 0;
    int wishes = 0;

    for (final Developer dev : developers.getAll())
    {
      if (dev.isStop())
        ++stops;
      if (dev.isWish())
        ++wishes;
    }

    // In both branches sched stays null, so isScheduled() is false and getSchedJobId() is null.
    if (wishes > 0 && sched == null)
    {
      if (stops == 0)
      {
        logger.info("Clearing wish list");
        developers.clearWish();
      }
      else
      {
        // Every developer is visited, so the type and alternate flag come from the last one, in
        // map order, whose wish type is non-null.
        for (final Developer dev : developers.getAll())
        {
          final String wt = dev.getWishtype();

          if (wt != null)
          {
            sm = wt;
            se = dev.isAlt();
          }
        }
      }
    }

    return new JobInfo(run, sched, rm, rf, sm, se, sj, stops, wishes);
  }

  /**
   * Runs at -c for the job and returns the first type= value. The lazy group stops at the first
   * word boundary, so "type=full-build" yields "full". Returns null when no line matches.
   */
  private static String
    parseType(final String job)
    throws
      IOException
  {
    final Pattern patt = Pattern.compile("\\btype=(\\b.+?\\b)");

    for (final String arg : Util.doSimpleCommand("/usr/bin/at", "-c", job))
    {
      final Matcher m = patt.matcher(arg);

      if (m.find())
        return m.group(1);
    }

    return null;
  }

  private static boolean
    parseAlt(final String job)
    throws
      IOException
  {
    // Needs a space on both sides, so "alternate" at the start or end of a line does not count.
    final Pattern patt = Pattern.compile(" alternate ");

    for (final String arg : Util.doSimpleCommand("/usr/bin/at", "-c", job))
      if (patt.matcher(arg).find())
        return true;

    return false;
  }
}
