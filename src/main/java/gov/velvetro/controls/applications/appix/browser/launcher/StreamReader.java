/*
 * Copies a child process stream to a console stream on its own thread and, when given a launcher,
 * reports that launcher's activity. The launcher is marked active on the first read that returns
 * or after ten seconds, whichever comes first, and inactive once the stream ends or a read fails.
 */
package gov.velvetro.controls.applications.appix.browser.launcher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

class StreamReader implements Runnable
{
  private InputStream s_from;
  private OutputStream s_to;
  private AbstractLauncher launcher;
  private Timer timer = null;
  public StreamReader(InputStream x_from, OutputStream x_to, AbstractLauncher x_app) {
    s_from = x_from;
    s_to = x_to;
    launcher = x_app;
  }
  private void setActiveSignal() {
    // A non-null timer acts as a once-only flag; readers without a launcher never create one, so
    // this does nothing for them.
    if (timer != null) {
      timer.cancel();
      timer = null;
      if (launcher != null)
        launcher.setActive(true);
    }
  }
  public synchronized void run() {
    if (launcher != null) {
      TimerTask tt = new TimerTask() {
        public synchronized void run() {
          setActiveSignal();
        }
      };
      timer = new Timer(true);
      timer.schedule(tt,10000);
    }
    byte[] b=new byte[255];
    int n=0;
    do {
      try {
        n = s_from.read(b);
        /* first read ends the timer and signals the launcher as active */
        setActiveSignal();
        if (n > 0) {
           s_to.write(b,0,n);
        }
      } catch (Exception ex) {
        n = -1;
      }
    } while (n >= 0);
    if (launcher != null)
      launcher.setActive(false);
  }
}
