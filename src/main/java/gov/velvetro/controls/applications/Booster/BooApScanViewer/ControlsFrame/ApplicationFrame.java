/*
 * Abstract base frame that links framework-supplied Status, Run and Stop widgets to start and stop
 * hooks that subclasses implement. The constructor looks up the widgets, gives the content pane a
 * BorderLayout and registers the Run and Stop actions. It also sets the stopped state, calls
 * applicationStop once and posts a status line and a timestamped message. The enabled state of the
 * Run button is the only record of running: a disabled Run button means the application is
 * running.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public abstract class ApplicationFrame extends JControlsFrame {

  /**
   * These widgets are static, so every instance shares them and each construction overwrites them
   * with that frame's widgets.
   */
  private static ControlsWidget statusBar;
  private static ControlsWidget runButton;
  private static ControlsWidget stopButton;

  public JPanel contentPane;
  private BorderLayout borderLayout = new BorderLayout();
  /**
   * Field initializers run before the constructor body, so this map exists when commonFrameInit
   * registers actions.
   */
  private ActionMap actionMap = getActionMap();

  AbstractAction RunAction = new AbstractAction() {
    @Override
    public void actionPerformed(ActionEvent e) {
      startApp();
    }
  };

  AbstractAction StopAction = new AbstractAction() {
    @Override
    public void actionPerformed(ActionEvent e) {
      stopApp();
    }
  };

  public ApplicationFrame() {
    commonFrameInit();
  }

  final public void addPanel(JComponent thePanel) {
    contentPane.add(thePanel, BorderLayout.CENTER);
    validate();
  }

  final public void addPanel(JComponent thePanel, Object thePanelLocation) {
    contentPane.add(thePanel, thePanelLocation);
    validate();
  }

  final public void removePanel(JComponent thePanel) {
    contentPane.remove(thePanel);
    validate();
  }

  final public void addToolBar(JToolBar theToolBar) {
    contentPane.add(theToolBar, BorderLayout.SOUTH);
    validate();
  }

  final public void addMenuAction(Object o, Action a) {
    actionMap.put(o, a); 
  }

  final public void putStatus(String strStatusText) {
    statusBar.setText(strStatusText);
  }

  final public void putMessage(String strMessageText) {
    // Each message is prefixed with the current local date and time.
    MessageViewer.publish(DateFormat.getDateTimeInstance().format(new Date()) + ": " + strMessageText);
  }

  final public boolean isAppRunning() {
    return(!runButton.isEnabled());
  }

  /**
   * Switches the buttons to the running state without calling applicationStart, unlike startApp.
   */
  final public void setAppToRun() {
    if (runButton.isEnabled()) {
      runButton.setEnabled(false);
      stopButton.setEnabled(true);
    }
  }

  final public void setAppToStop() {
    if (stopButton.isEnabled()) {
      stopButton.setEnabled(false);
      runButton.setEnabled(true);
    }
  }

  /**
   * The enabled check means repeated Run requests call applicationStart only once per
   * stopped-to-running transition.
   */
  private void startApp() {
    if (runButton.isEnabled()) {
      runButton.setEnabled(false);
      stopButton.setEnabled(true);
      applicationStart();
    }
  }

  private void stopApp() {
    if (stopButton.isEnabled()) {
      stopButton.setEnabled(false);
      runButton.setEnabled(true);
      applicationStop();
    }
  }

  private void commonFrameInit() {
    statusBar = getWidget("Status");
    runButton = getWidget("Run");
    stopButton = getWidget("Stop");
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout);

    addMenuAction("RunAction", RunAction);
    addMenuAction("StopAction", StopAction);
    
    stopButton.setEnabled(false);
    runButton.setEnabled(true);
    // This runs from the superclass constructor, so a subclass's applicationStop runs before that
    // subclass's own field initializers and constructor body.
    applicationStop();

    putStatus("Use above icons to start and stop application.");
    putMessage("Use above icons to start and stop application.");
  }

  abstract public void applicationStart();
  abstract public void applicationStop();
}
