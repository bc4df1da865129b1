package gov.velvetro.controls.applications.Booster.TuneBumps.ControlsFrame;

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
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * <P>
 *
 * Abstract base class for the application frames.
 * It provides the common Frame layout, status bar and run/stop handling.
 *
 */
public abstract class ApplicationFrame extends JControlsFrame {

    /**
     * These are per instance, so every frame binds them to its own widgets.
     */
    private ControlsWidget statusBar;
    private ControlsWidget runButton;
    private ControlsWidget stopButton;

    public JPanel contentPane;
    private BorderLayout borderLayout = new BorderLayout();
    private ActionMap actionMap = getActionMap();

    AbstractAction RunAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            startApp();
        }
    };

    AbstractAction StopAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            stopApp();
        }
    };
    /**<P>
     * Construct the base JControlsFrame
     */
    public ApplicationFrame() {
        // This runs inside the superclass constructor, so subclass field initializers have not run
        // yet when applicationStop is called.
        commonFrameInit();
    }

    /**<p>
     * This method adds a panel to the frame in the center space. Use
     * addPanel(JPanel, Object) to add a sub-panel to the top, bottom, left, or right.
     *
     * @param jPanel JPanel
     */
    public final void addPanel(JPanel jPanel) {
        // BorderLayout lays out only the last component added to a region. validate() re-lays the
        // frame after each change.
        contentPane.add(jPanel,BorderLayout.CENTER);
        validate();
    }

    /**<p>
     * This method adds a panel to the frame.
     *
     * @param jPanel JPanel
     */
    public final void addPanel(JPanel jPanel, Object constraints) {
        contentPane.add(jPanel, constraints);
        validate();
    }

    /**<p>
     * This method removes a JPanel from the frame.
     * @param panel JPanel
     */
    public final void removePanel(JPanel panel) {
        contentPane.remove(panel);
        validate();
    }

    /**<p>
     * Add a toolbar to the bottom of the Frame
     * @param toolbar JToolBar
     */
    public final void addToolBar(JToolBar toolbar) {
        contentPane.add(toolbar, BorderLayout.SOUTH);
        validate();
    }

    /**<p>
     * Add an Action to the action list
     * @param a Action
     */
    public final void addMenuAction(Object key, Action a) {
        actionMap.put(key, a);
    }

    /**
     * Display a short message in the JControlsFrame Status Bar.
     * @param status String
     * @see #putMessage(String)
     */
    public final void putStatus(String status) {
        statusBar.setText(status);
    }

    /**
     * Add a message to the MessageViewer window.
     * @param s String
     */
    public final void putMessage(String s) {
        // The message is prefixed with the current date and time in the default locale.
        MessageViewer.publish(DateFormat.getDateTimeInstance().format(new Date()) + ": " + s);
    }
    public final boolean isAppRunning() {
        // Running state is not stored separately. It is read from the Run button: a disabled Run
        // button means the application is running.
        return !runButton.isEnabled();
    }
    /**
     * Changes only the button state, without calling applicationStart; applicationStop is likewise
     * not called by setAppToStop.
     */
    public final void setAppToRun() {
        if (runButton.isEnabled()) {
            runButton.setEnabled(false);
            stopButton.setEnabled(true);
        }
    }
    public final void setAppToStop() {
        if (stopButton.isEnabled()) {
            stopButton.setEnabled(false);
            runButton.setEnabled(true);
        }
    }

    private void startApp() {
        // The guard ignores repeated Run actions while already running. The buttons flip before
        // applicationStart, so isAppRunning() is already true inside it.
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
        // The widgets must be fetched first, because putStatus and the button calls below depend
        // on them.
        statusBar = getWidget("Status");
        runButton = getWidget("Run");
        stopButton = getWidget("Stop");

        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout);
        addMenuAction("RunAction", RunAction);
        addMenuAction("StopAction", StopAction);
        // The frame starts in the stopped state: Stop is disabled and Run is enabled, matching the
        // applicationStop call that follows.
        stopButton.setEnabled(false);
        runButton.setEnabled(true);

        applicationStop();

        putStatus("Use above icons to start and stop application.");
        putMessage("Use above icons to start and stop application.");

    }

    public abstract void applicationStart();

    public abstract void applicationStop();

}
