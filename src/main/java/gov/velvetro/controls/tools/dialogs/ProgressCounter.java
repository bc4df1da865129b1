package gov.velvetro.controls.tools.dialogs;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress bar that counts finished steps: each inc() (from any thread, e.g. a job thread
 * when its job ends) adds one to the count, and the bar shows "count of maximum".
 */
public class ProgressCounter extends JProgressBar {

  private int count = 0;

  public ProgressCounter() {
    this(100);
  }

  /**
   * @param total the number of steps that fill the bar
   */
  public ProgressCounter(int total) {
    super(0, total);
    setStringPainted(true);
    show(0);
  }

  /** Adds one finished step. */
  public void inc() {
    final int n;
    synchronized (this) {
      n = ++count;
    }
    show(n);
  }

  /** The steps counted so far. */
  public synchronized int getCount() {
    return count;
  }

  /** Sets the count back to zero. */
  public void reset() {
    synchronized (this) {
      count = 0;
    }
    show(0);
  }

  private void show(final int n) {
    Runnable r = new Runnable() {
      public void run() {
        setValue(n);
        setString(n + " of " + getMaximum());
      }
    };
    if (SwingUtilities.isEventDispatchThread())
      r.run();
    else
      SwingUtilities.invokeLater(r);
  }
}
