/*
 * Builds the controller's main window and wires its parts together. A start-up thread fetches a
 * DAQ user, starts a Readings collector, reads the active station and template from Database,
 * takes a lock, and builds five tab panels. The panels share two Template objects, one Readings
 * and one Security. The constructor blocks until that thread finishes and then lays out the tabs.
 * Panels and dialogs report back through one shared action, which handles password-field events
 * and String-source commands. If no DAQ user was obtained, a second thread polls until one exists
 * and then calls updateDaq.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class PelletronModeController extends JControlsFrame
{
  private Template editTemplate = null;
  private Template seqTemplate = null;
  /**
   * The single callback handed to every panel and password dialog; it routes each event to
   * action(e), so one dispatcher handles every panel and dialog.
   */
  private AbstractAction action = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {action(e);}
  };


  public PelletronModeController() throws Exception
  {
    // jbInit only registers named actions, and any exception it throws is dropped, so the frame is
    // still built.
    try {
      jbInit();
    }
    catch(Exception e) {
    }
    setupFrame(true);
  }

  private StatusBoxPanel statusBoxPanel = null;
  private SequencePanel sequencePanel = null;
  private TemplatePanel templatePanel = null;
  private StatusPanel statusPanel = null;
  private MiscPanel miscPanel = null;
  private Readings readings = null;
  private Settings settings = null;
  private Security security = null;
  private Lock lock = null;
  private int width = 0;
  private int height = 0;
  private JTabbedPane pane = null;

  /**
   * With isInit true, runs start-up and installs the listeners; with false, only rebuilds the tabs
   * from the existing panels. The shown code calls it only with true.
   */
  private void setupFrame(boolean isInit) {
    if (isInit) {
      progress(true);
      StartUp startUp = new StartUp();
      startUp.start();
      // Polls every 100 ms on the constructing thread. StartUp sets isDone after its try block, so
      // the wait ends whether start-up succeeded or threw.
      while (!startUp.isDone) {
        try {
          Thread.sleep(100);
        }
        catch(Exception e){}
      }
      progress(false);

      // user is still null when getUser failed during start-up, so StartDaq retries in the
      // background.
      if (user == null) new StartDaq().start();

      width = 800;
      height = 500;
      // With closing disabled, the window listener below is the only close path, so locks are
      // released before the JVM exits.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {frameComponentResized(e);}
      });
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          lock.releaseAllLocks();
          System.exit(0);
        }
      });
    }

    // Keeps the selected tab across a rebuild; on the first build there is no pane, so tab 0 is
    // selected.
    int index = (pane == null) ? 0 : pane.getSelectedIndex();
    this.getContentPane().removeAll();
    if (pane != null) pane.removeAll();
    pane = new JTabbedPane();

    // Labels and panels are parallel arrays, and their shared order sets the tab order.
    String[] label = {"Box Status", "Sequence", "Template",
                      "Status", "Misc"};
    JPanel[] panels = {statusBoxPanel, sequencePanel, templatePanel,
                       statusPanel, miscPanel};
    for (int ii = 0; ii < label.length; ii++) {
      panels[ii].setPreferredSize(new Dimension(width, height));
      pane.addTab(label [ii], null, panels[ii], label[ii]);
    }
    pane.setSelectedIndex(index);
    this.getContentPane().add(pane);

    this.pack();
    this.validate();
    this.repaint();
  }

  private boolean isFirst = true;
  private int yDiff = 0;

  /**
   * Records yDiff on the first resize only: the first frame height minus the preferred panel
   * height, e.g. a 560-pixel frame gives 560 - 500 = 60.
   */
  public void frameComponentResized(ComponentEvent e) {
    Dimension dim = getSize();
    boolean isChanged = height != dim.height;
    if (isFirst) yDiff = dim.height - height;
    isFirst = false;
  }

  private DaqUser user = null;
  /**
   * The error dialog appears only once readings exists, so a failure during the first start-up
   * call stays silent.
   */
  private void getUser() {
    try {
      user = (DaqUser) ApplicationManager.getDaqUser(true);
    }
    catch(Exception e) {
      if (readings != null) JOptionPane.showMessageDialog(this, e);
    }
  }

  public class StartUp extends Thread
  {
    protected boolean isDone = false;
    public void run() {
      try {
        getUser();
        readings = new Readings(user);
        readings.startCollecting();
        settings = new Settings(user);
        security = new Security();
        // a mode of 256 or more packs the station id (high part) and template id (low byte)
        int mode = Math.max(Database.getMode(), 1);
        int staID = (mode < 256) ? mode : mode / 256;
        int tmpID = (mode < 256) ? Database.getTemplateActivity(staID) : mode % 256;
        lock = new Lock(null);
        // The lock key joins station and template, e.g. "2 : 3".
        lock.getLock(true, staID + " : " + tmpID);
        // There are two separate Template instances: the edit copy is shared by the template,
        // status and misc panels, and the sequence copy by the sequence panel alone.
        editTemplate = new Template(Database.STATES[staID - 1], staID, tmpID);
        seqTemplate = new Template(Database.STATES[staID - 1], staID, tmpID);
        statusBoxPanel = new StatusBoxPanel(readings, settings, security);
        sequencePanel = new SequencePanel(seqTemplate, readings, security);
        templatePanel = new TemplatePanel(editTemplate, security, lock);
        statusPanel = new StatusPanel(editTemplate, readings, security);
        miscPanel = new MiscPanel(editTemplate, security);

        // Readings needs these names to turn status values into channel names.
        readings.setNames(editTemplate.getChannelNames(true));
        statusBoxPanel.setGlobal(action);
        sequencePanel.setGlobal(action);
        templatePanel.setGlobal(action);
        statusPanel.setGlobal(action);
        miscPanel.setGlobal(action);
      }
      catch(Exception e) {}
      isDone = true;
    }
  }

  /**
   * Checks every 5 s, first after one full sleep, until the framework has a DAQ user, then
   * refreshes every DAQ-dependent part once.
   */
  public class StartDaq extends Thread
  {
    public void run() {
      boolean isWaiting = true;
      while (isWaiting) {
        try {Thread.sleep(5000);}
        catch(Exception e){}
        isWaiting = (ApplicationManager.getDaqUser() == null);
      }
      updateDaq();
      System.out.println("DAQ Updated");
    }
  }

  public static void main(String[] args) throws Exception
  {
    ApplicationManager.init(args);
    PelletronModeController controller = new PelletronModeController();
    controller.setVisible(true);
  }

  /**
   * Registers five named actions in the frame's action map. Exit and window close both release all
   * locks before exiting.
   */
  protected void jbInit() throws Exception
  {
    this.getActionMap().put("ExitAllAction", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        lock.releaseAllLocks();
        System.exit(0);
      }
    });

    this.getActionMap().put("UserLoginAction", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {userLogin();}
    });

    this.getActionMap().put("UserViewAction", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {showUsers();}
    });

    this.getActionMap().put("UserAddAction", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {modifyUsers();}
    });

    this.getActionMap().put("ReloadAction", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {reloadAll();}
    });
  }

  private PasswordDialog password = null;

  /**
   * Hides and forgets any open dialog so that at most one password dialog exists.
   */
  private void closePassword() {
    if (password != null) {
      password.setVisible(false);
      password = null;
    }
  }

  private void userLogin() {
    closePassword();
    // Operation 1 marks a login dialog; action() only verifies a "Password" field when the open
    // dialog has this operation.
    password = new PasswordDialog(this, 1, security.getName(),
                                  security.getLevel(), security.getPassword(), action);
    password.setLocationRelativeTo(this);
    password.setVisible(true);
  }

  private void showUsers() {
    try {
      String[] names = Database.getSecurity();
      String text = "";
      for (int ii = 0; ii < names.length; ii++) text = text.concat(names[ii] + "\n");
      JTextArea area = new JTextArea(text);
      JScrollPane pane = new JScrollPane(area);
      JDialog dialog = new JDialog(GenericPanel.frameIt(this.getParent()));
      dialog.getContentPane().add(pane);
      dialog.pack();
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
    }
    catch(Exception exception) {
      JOptionPane.showMessageDialog(this, exception);
    }
  }

  private void modifyUsers() {
    // Stops unless GenericPanel.isSecure accepts the current user at level 5.
    if (!GenericPanel.isSecure(this, security, "User Update Halted", 5))
      return;
    closePassword();
    // Operation 3 marks a user-update dialog, opened with level 0, and is matched by the "Confirm"
    // branch in action().
    password = new PasswordDialog(this, 3, security.getName(),
                                  0, security.getPassword(), action);
    password.setLocationRelativeTo(this);
    password.setVisible(true);
  }

// Actions

  private void action(ActionEvent e) {
    // Two kinds of source arrive: a JPasswordField from a dialog, or a String command such as the
    // one Readings.action builds.
    Object object = e.getSource();

    if (object instanceof JPasswordField) {
      JPasswordField field = (JPasswordField) object;
      String name = field.getName();
      if (name.startsWith("Password") && password.getOperation() == 1) {
        // The status text changes only when verification at level 9 succeeds; the dialog closes
        // either way.
        if (security.verify(password.getName(), password.getPassword(), 9)) {
          setStatusText("Secure User < " + security.getName() + " >");
        }
        closePassword();
      }
      else if (name.startsWith("Confirm") && password.getOperation() == 3) {
        try {
          // A lower level number is more privileged; no user gets more than the operator has.
          Database.setSecurity(Math.max(password.getLevel(), security.getLevel()), password.getName(), password.getPassword());
          GenericPanel.log(this, security, "User < " + password.getName() + " > Added or Modified", -1);
        }
        catch (Exception exception) {
          JOptionPane.showMessageDialog(this, exception);
        }
        closePassword();
      }
    }

    else if (object instanceof String) {
      String name = (String) object;
      if (name.startsWith("ReloadAll")) reloadAll();
      else if (name.startsWith("UpdateDaq")) updateDaq();
    }
  }

  /**
   * Re-reads limits on both templates, refreshes the channel names used by Readings, then rebuilds
   * all five panels.
   */
  private void reloadAll() {
    seqTemplate.updateLimits();
    editTemplate.updateLimits();
    readings.setNames(editTemplate.getChannelNames(true));
    statusBoxPanel.setupPanel();
    sequencePanel.setupPanel();
    templatePanel.setupPanel();
    statusPanel.setupPanel();
    miscPanel.setupPanel();
  }

  /**
   * Re-fetches the user; readings.updateDaq restarts its collection job. Unlike reloadAll, the
   * status box panel is not set up again here.
   */
  private void updateDaq() {
    getUser();
    readings.updateDaq(user);
    settings.updateDaq(user);
    sequencePanel.setupPanel();
    templatePanel.setupPanel();
    statusPanel.populate();
    statusPanel.setupPanel();
    miscPanel.setupPanel();
  }

  private void setStatusText(String text) {
    ControlsWidget widget = getWidget("Status");
    if (widget != null) widget.setText(text);
  }

  /**
   * The first component of the "Progress" widget is cast to the progress bar; it spins while
   * start-up runs.
   */
  private void progress(boolean progress) {
    ControlsWidget widget = getWidget("Progress");
    if (widget != null) {
      Object[] c = widget.getComponents();
      JControlsProgressBar bar = (JControlsProgressBar)c[0];
      bar.setIndeterminate(progress);
      bar.repaint();
    }
  }
}
