package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the servlets that change the build queue (Wish, Stop). A build is an "at" job whose
 * script runs the build script of the home directory with "type=TYPE", and " alternate " for an
 * alternate build: the form JobInfo reads back from "at -c".
 */
public abstract class AbstractScheduler extends AbstractServlet
{
  static final long
    serialVersionUID = 1L;

  /**
   * Queues a build of the given type: at once, or at the next allowed build time while builds are
   * suspended (and no temporary release is in force).
   */
  protected void scheduleJob(final JobInfo info, final String type, final boolean alt) throws IOException
  {
    final Suspend suspend = (Suspend)getServletContext().getAttribute("Suspend");
    final Date when =
      suspend != null && suspend.isSuspend() && suspend.getTempRelease() == null ? suspend.getNextBuild() : null;
    final String time = when == null ? "now" : new SimpleDateFormat("HH:mm MM/dd/yyyy").format(when);
    final String command =
      Util.getPath(getParameters().getHome(), "build").toString() + (alt ? " alternate " : " ") + "type=" + type;

    getLogger().info("Scheduling " + (alt ? "alternate " : "") + type + " build at " + time);
    for (final String line : Util.doCommand(new String[] { "/usr/bin/at", time }, command))
      getLogger().fine(line);
  }

  /**
   * Removes the pending build job of the queue snapshot.
   */
  protected void cancelJob(final JobInfo info) throws IOException
  {
    if (info.getSchedJobId() == null)
      return;
    getLogger().info("Cancelling build job " + info.getSchedJobId());
    for (final String line : Util.doSimpleCommand("/usr/bin/atrm", info.getSchedJobId()))
      getLogger().fine(line);
  }
}
