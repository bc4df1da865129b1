/*
 * Base for launchers that run an external process and report its life cycle. start(pItem, name)
 * records a display text and hands over to the subclass unless already active; startCommand execs
 * the command line and, for interactive launchers, starts daemon StreamReader threads that copy
 * stderr and stdout to the console. The stdout reader calls setActive(true) on first output or
 * after its timer, and setActive(false) at end of stream. setActive fires a "started" property
 * change and, on deactivation, drops every listener and checks the exit value, showing an error
 * dialog when it is nonzero.
 */
package gov.velvetro.controls.applications.appix.browser.launcher;

import gov.velvetro.controls.applications.appix.browser.catalog.ProgramItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsMessageBox;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class AbstractLauncher
{
  protected static Logger log = Logger.getLogger("gov.velvetro.controls.applications.appix.browser.launcher");
  private boolean active = false;
  private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  private String text = null;

  /**
   * Set by startCommand and read by kill and checkExitValue; null until a command has been
   * started.
   */
  protected Process pr = null;
/*----------------------------------------------------------------------------*/
  public AbstractLauncher() {}
  protected Properties getProperties() {
    return ApplicationManager.getProperties();
  }
  protected abstract void start(ProgramItem pItem)
    throws Exception;
  /**
   * Does nothing while active; for name Report and code R01 the text becomes "Report -- R01".
   */
  public synchronized void start(ProgramItem pItem, String name)
    throws Exception
  {
    if (!isActive()) {
      text = name.concat(" -- ").concat(pItem.getCode());
      start(pItem);
    }
  }
  public synchronized void kill()
    throws Exception
  {
    if (pr != null)
      pr.destroy();
  }
  protected void checkExitValue() throws Exception
  {
    if (isInteractive()) {
      if (pr == null)
        return;

      int exitCode = 0;
      // exitValue throws while the process is still running; the code then stays 0 and no error is
      // raised.
      try { exitCode = pr.exitValue(); } catch (Exception ex) {}
      if (exitCode != 0)
        throw new Exception("Application terminated abnormally: EXIT_VALUE="+exitCode+".\nPlease check application's log!");
    }
  }
  public String getText() {
    return text;
  }
  protected void setActive(boolean flag) {
    if (active == flag)
      return;
    active = flag;
    // The old and new values always differ here, so listeners are notified.
    pcs.firePropertyChange("started",!active,active);
    if (!flag) {
      /* remove all listeners */
      PropertyChangeListener lis[];
      // Removes the first remaining listener on each pass until none are left, so a later run
      // starts without listeners.
      while (true) {
        lis = pcs.getPropertyChangeListeners("started");
        if (lis.length <= 0)
          break;
        removeLaunchListener(lis[0]);
      }
      try {
        checkExitValue();
      }
      catch (Exception ex) {
        JControlsMessageBox.showError(ex);
      }
    }
  }
  /**
   * Non-interactive launchers never register listeners.
   */
  public void addLaunchListener(PropertyChangeListener lis) {
    if (isInteractive())
      pcs.addPropertyChangeListener("started",lis);
  }
  public void removeLaunchListener(PropertyChangeListener lis) {
    if (isInteractive())
      pcs.removePropertyChangeListener("started",lis);
  }
  public abstract boolean isInteractive();
  public boolean isActive() {
    return active;
  }
  protected void startCommand(String commandline)
    throws Exception
  {
    log.info("starting: "+commandline);
    pr = Runtime.getRuntime().exec(commandline);
    if (isInteractive()) {
      Thread t_err = new Thread(new StreamReader(pr.getErrorStream(),System.err,null));
      t_err.setDaemon(true);
      Thread t_out = new Thread(new StreamReader(pr.getInputStream(),System.out,this));
      t_out.setDaemon(true);
      t_err.start();
      t_out.start();
    }
  }
}
