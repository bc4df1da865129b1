/*
 * Runs a Swing frame that wraps an Engine in a tabbed view with a status tab and a log tab, and
 * rebuilds that view on each setup() call. setup() starts a StartUp thread and polls it every 100
 * ms with the progress bar spinning. That thread creates the tab pane and log panel, stops any
 * previous Engine, and starts a new one for the current path. After it finishes, setup() lays out
 * the tabs, sets the title from the FSM and shows any error text. The exit, restart, load-file and
 * enable-logging actions reuse the same path, error, engine and log fields.
 */
package gov.velvetro.controls.applications.CrashStatus;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
* Crash Status GUI Program
*
**/
public class CrashStatus extends JControlsFrame {
/**
 * Set from the clock once, when the class loads.
 */
static public final long APP_ID = System.currentTimeMillis();
private javax.swing.JTabbedPane pane = null;
private StatusPanel view = null;
private LogPanel logP = null;
private Engine engine = null;
/**
 * The same Vector goes to every LogPanel and Engine and is never replaced, so log entries survive
 * restarts and file loads.
 */
private Vector log = new Vector();
private String path = "";
private String error = "";
static public void main(String[] args) {
  ApplicationManager.init(args);
  CrashStatus crashstatus = new CrashStatus();
  crashstatus.setVisible(true);
}
public CrashStatus() {
  setup();
}
private void setup() {
  progress(true);
  StartUp startUp = new StartUp();
  startUp.start();
  // Blocks the caller until run() finishes. run() sets isDone after its catch block, so this loop
  // also ends when startup throws.
  while (!startUp.isDone) {
    try {
      Thread.sleep(100);
    }
    catch (Exception e) {}
  }
  progress(false);
  setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  getContentPane().removeAll();
  pane.removeAll();
  String[] label = new String[] {"Status", "Log"};
  JPanel[] panels = new JPanel[] {view, logP};
  // Labels and panels are matched by index, and a null panel gets no tab.
  for (int ii = 0; ii < label.length; ii++) {
    if (panels[ii] != null)
      pane.addTab(label[ii], null, panels[ii], label[ii]);
  }
  getContentPane().add(pane);
  if (engine != null)
    setTitle(engine.getFsm().getName());
  pack();
  validate();
  repaint();
  // error holds the string from Engine.start() or the exception text from StartUp. It is cleared
  // so the next setup() does not show it again.
  if (!"".equals(error))
    JOptionPane.showMessageDialog(pane, error);
  error = "";
}
public class StartUp extends Thread {
  protected boolean isDone = false;
  public StartUp() {}
  public void run() {
    try {
      pane = new javax.swing.JTabbedPane();
      logP = new LogPanel(log);
      if (engine != null)
        engine.stop();
      view = new StatusPanel(false);
      engine = new Engine(path, view, log);
      error = engine.start();
    }
    catch (Exception e) { e.printStackTrace(); error = e.toString(); }
    isDone = true;
  }
}
private void progress(boolean progress) {
  // Looks the progress bar up by widget name, so a frame without a "Progress" widget skips this
  // step. The widget's first component is cast to JControlsProgressBar.
  ControlsWidget widget = getWidget("Progress");
  if (widget != null) {
    Object[] compp = widget.getComponents();
    JControlsProgressBar comp = (JControlsProgressBar)compp[0];
    comp.setIndeterminate(progress);
    comp.repaint();
  }
}
protected void jbInit() throws Exception {
  ActionMap amap = getActionMap();
  amap.put("ExitAllAction", new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      exitAll();
    }
  });
  amap.put("RestartAction", new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      restart();
    }
  });
  amap.put("LoadFileAction", new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      loadFile();
    }
  });
  amap.put("EnableLogAction", new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      enableLog();
    }
  });
}
/**
* Unregister and exit
**/
private void exitAll() {
  if (engine != null)
    engine.stop();
  System.exit(0);
}
/**
* Restart with the default setup
**/
private void restart() {
  // Clearing path makes the next StartUp build its Engine from an empty path.
  path = "";
  setup();
}
/**
* Enable logging
**/
private void enableLog() {
  // Static flag read by Engine.addLog; together with Compute.isPersistent it sends entries to
  // Compute.addLog instead of the local log.
  Compute.loggingOn = true;
}
/**
* File chooser
**/
private final JFileChooser fileChooser = new JFileChooser();
/**
* Load the setup from a chosen file
**/
private void loadFile() {
  int select = fileChooser.showOpenDialog(pane);
  if (select == JFileChooser.APPROVE_OPTION) {
    path = fileChooser.getSelectedFile().getPath();
    // Only an approved choice reloads; on cancel the path and the running Engine stay as they
    // were.
    setup();
  }
}
}
