/*
 * Main application frame: a BorderLayout content pane with the application panel in the center and
 * an optional tool bar in the south, plus Run and Stop widgets whose enabled states record whether
 * the application is running. startApp and stopApp flip those states and forward to the panel's
 * applicationStart or applicationStop hooks. RunAction and StopAction, registered in the action
 * map, call them. Construction leaves the frame in the running state, with Run disabled and Stop
 * enabled.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.PlotIRMArrays;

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

public class ApplicationFrame extends JControlsFrame {
	/**
	 * Static, so the widgets fetched by the most recently constructed frame are the ones every
	 * instance uses.
	 */
	private static ControlsWidget statusBar;
	private static ControlsWidget runButton;
	private static ControlsWidget stopButton;
	public JPanel contentPane;
	private BorderLayout borderLayout = new BorderLayout();
	private JPanel panel;
	private JToolBar toolBar;
	/**
	 * Initialized after the superclass constructor, so this is the frame's own action map and is
	 * ready before commonFrameInit runs.
	 */
	private ActionMap actionMap = getActionMap();

	/** Construct the frame */
	public ApplicationFrame() {
		commonFrameInit();
	}

	/** Construct the frame */
	public ApplicationFrame(JPanel panel) {
		commonFrameInit();
		addPanel(panel);
	}

	public void addPanel(JPanel panel) {
		this.panel = panel;
		contentPane.add(panel, BorderLayout.CENTER);
		validate();
	}
	
	public void addToolBar(JToolBar toolbar) {
		this.toolBar = toolbar;
		contentPane.add(toolBar, BorderLayout.SOUTH);
		validate();
	}

	public void addMenuAction(Object key, Action action) {
		actionMap.put(key, action);
	}

	public void putStatus(String statusToDisplay) {
		statusBar.setText(statusToDisplay);
	}

	public void putMessage(String messageToPublish) {
		// Prefixes the message with the current date and time in the default locale's format,
		// followed by ": ".
		MessageViewer.publish(DateFormat.getDateTimeInstance().format(
				new Date())
				+ ": " + messageToPublish);
	}

	public boolean isAppRunning() {
		// Running is read from the Run widget: disabled means running.
		return !runButton.isEnabled();
	}

	public void startApp() {
		// Acts only when Run is enabled, so a second call, or one right after construction,
		// changes nothing; the panel must be an ApplicationPanel set through addPanel.
		if (runButton.isEnabled()) {
			runButton.setEnabled(false);
			stopButton.setEnabled(true);
			((ApplicationPanel) panel).applicationStart();
		}
	}

	public void stopApp() {
		if (stopButton.isEnabled()) {
			stopButton.setEnabled(false);
			runButton.setEnabled(true);
			((ApplicationPanel) panel).applicationStop();
		}
	}

	/**
	 * Common initialization for the methods.
	 */
	private void commonFrameInit() {

		statusBar = getWidget("Status");
		runButton = getWidget("Run");
		stopButton = getWidget("Stop");
		contentPane = (JPanel) this.getContentPane();

		contentPane.setLayout(borderLayout);

		addMenuAction("RunAction", RunAction);
		addMenuAction("StopAction", StopAction);
		
		runButton.setEnabled(false);
		stopButton.setEnabled(true);

		putStatus("Application started!");
		putMessage("Application started!");

	}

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

}
