package gov.velvetro.controls.applications.Booster.HumidityTracker;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * HumidityTrackerFrame
 * Application Frame (window) with menu bar, menu items, and tool bar.
 */

public class HumidityTrackerFrame extends JControlsFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Static so the static putStatus can reach them. Each new frame overwrites them.
	 */
	private static ControlsWidget statusBar;
	private static ControlsWidget runButton;
	private static ControlsWidget stopButton;
	
	public JPanel contentPane;
	private BorderLayout borderLayout = new BorderLayout();
	private JPanel panel;
	private JToolBar toolBar;

	AbstractAction RunAction =
			new AbstractAction() {
			private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					startApp();
				}
			};
			
	AbstractAction StopAction =
			new AbstractAction() {
			private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					stopApp();
				}

			};
						
	AbstractAction OpenDisplayPanelDialog =
			new AbstractAction() {
			private static final long serialVersionUID = 1L;
				// Each activation builds a new dialog.
				public void actionPerformed(ActionEvent e) {
					DisplayPanelDialog displayPanelDialog = new DisplayPanelDialog();
					displayPanelDialog.setVisible(true);
				}
			};

	
	/**
	 * HumidityTrackerFrame Constructor
	 *	Creates application frame.
	 */
	public HumidityTrackerFrame() {
		// The frame starts in the running state, with Run disabled. startApp does nothing until
		// stopApp has run once.
		commonFrameInit();
	}
	
	/**
	 * HumidityTrackerFrame Constructor
	 */
	public HumidityTrackerFrame(JPanel panel) {
		commonFrameInit();
		addPanel(panel);
	}
	
	public void addPanel(JPanel panel) {
		this.panel = panel;
		// validate lays out the container again after a child is added.
		contentPane.add(panel, BorderLayout.CENTER);
		validate();
	}	

	public void addToolBar(JToolBar toolBar) {
		this.toolBar = toolBar;
		contentPane.add(toolBar, BorderLayout.SOUTH);
		validate();
	}
	
	/**
	 * This method displays a message on the status bar of the frame.
	 *
	 * @param	msg		The message text to display.
	 */
	public static void putStatus ( String msg ) {
		statusBar.setText(msg);
	}
	
	/**
	 * This method sends a messages to the message viewer. It is a helper that
	 * accepts a String and adds formatting, such as a timestamp, to the message.
	 * @param	message		The message to publish.
	 */
	public static void putMessage ( String message ) {
		// Prefixes the message with the current date and time in the default locale format.
		MessageViewer.publish(DateFormat.getDateTimeInstance().format(new Date()) + ": " + message);
	}

	/**
	 * This method checks the running state of this application. It just checks the state of
	 * the 'RUN' button.
	 *
	 * @return true if the app is running.
	 */
	public boolean isAppRunning () {
		// Running state is inferred only from Run being disabled.
		return (runButton.isEnabled() ? false : true);
	}
	
	public void startApp() {
		
		// The button check makes repeated starts no-ops. The panel must be a
		// HumidityTrackerDisplayPanel, or the casts throw ClassCastException.
		if (runButton.isEnabled()) {
			runButton.setEnabled(false);
			stopButton.setEnabled(true);
			((HumidityTrackerDisplayPanel)panel).startReading();
			((HumidityTrackerDisplayPanel)panel).startLogReading();
		}
	}
	
	public void stopApp() {
		
		// The button check makes repeated stops no-ops.
		if (stopButton.isEnabled()) {
			stopButton.setEnabled(false);
			runButton.setEnabled(true);
			((HumidityTrackerDisplayPanel)panel).stopReading();
			((HumidityTrackerDisplayPanel)panel).stopLogReading();
		}
	}
	
	private void commonFrameInit() {

		statusBar = getWidget("Status");

		runButton  = getWidget("Run");
		stopButton  = getWidget("Stop");

		contentPane = (JPanel)getContentPane();
		contentPane.setLayout(borderLayout);

		// Hook "swing" menu items to our JControlsWidget actions.
		getActionMap().put("RunAction", RunAction);
		getActionMap().put("StopAction", StopAction);
		// Initial button state marks the application as running.
		runButton.setEnabled(false);
		stopButton.setEnabled(true);

		// Setup menu items for app specific functions
		setupAppSpecificMenuItems();
		putStatus("Application started!");
		putMessage("Application started!");
	}
	
	/**
	 * This method sets up the application specific menu items.
	 */
	private void setupAppSpecificMenuItems () {
		getActionMap().put("DisplaySetup", OpenDisplayPanelDialog);
	}
}
