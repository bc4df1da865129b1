/*
 * Hosts one panel in the center and a toolbar at the bottom of a controls frame, and keeps
 * Run/Stop state in the frame's "Run" and "Stop" widgets. startApp and stopApp flip those widgets
 * and forward to the panel's applicationStart/applicationStop, so the panel given to addPanel must
 * be an ApplicationPanel. Construction fetches the widgets, sets the layout, registers the
 * Run/Stop actions and leaves the frame in the running state. safeClose hands control to
 * ControlsApplication.ApplicationExit before the framework closes the frame.
 */
package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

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

@SuppressWarnings("serial")
public class ApplicationFrame extends JControlsFrame
{
	/**
	 * Static, so every construction overwrites these with that frame's widgets, and all instances
	 * then share the latest ones.
	 */
	private static ControlsWidget statusBar;
	private static ControlsWidget runButton;
	private static ControlsWidget stopButton;
	public JPanel contentPane;
	private BorderLayout borderLayout = new BorderLayout();
	private JComponent component;
	private JToolBar toolBar;
	private ActionMap actionMap = getActionMap();
	
	// Constructors
	public ApplicationFrame() {
		commonFrameInit();
	}
	
	public ApplicationFrame(JComponent panel) {
		commonFrameInit();
		addPanel(panel);
	}
	
	public void addPanel(JComponent panel){
		// Kept for startApp/stopApp, which cast it to ApplicationPanel; any other component type
		// makes those calls throw ClassCastException.
		component = panel;
		contentPane.add(component, BorderLayout.CENTER);
		validate();
	}
	
	public void addToolBar(JToolBar toolbar) {
		toolBar = toolbar;
		contentPane.add(toolBar, BorderLayout.SOUTH);
		validate();
	}
	
	public void addMenuAction(Object key, Action action) {
		actionMap.put(key, action);
	}
	
	// Action Listeners for Run and Stop Buttons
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
	
	// Put Message or status to MessageViewer or status panel.
	public void putStatus(String aMessage) {
		statusBar.setText(aMessage);
	}
	
    public void putMessage(String aMessage) {
        MessageViewer.publish(DateFormat.getDateTimeInstance().format(new Date()) + ": " + aMessage);
    }
    
    public boolean isAppRunning() {
        // Running is read from the Run button alone: a disabled Run means running.
        return !(runButton.isEnabled());
    }
    
    // Start Program calls applicationStart from panel
    public void startApp() {
        // The guard turns repeated starts into no-ops until stopApp re-enables Run.
        if (runButton.isEnabled()) {
            runButton.setEnabled(false);
            stopButton.setEnabled(true);
            ((ApplicationPanel)component).applicationStart();
        }
    }
	
    // Stop Program calls applicationStop from panel
	public void stopApp() {
		// Likewise, stopApp only acts while Stop is enabled, so the panel's stop hook runs once
		// per start.
		if (stopButton.isEnabled()) {
			stopButton.setEnabled(false);
			runButton.setEnabled(true);
			((ApplicationPanel)component).applicationStop();
		}
	}
	
	// Initialize Frame
	private void commonFrameInit() {
		// Widgets are fetched first because putStatus at the end of init writes to statusBar.
		statusBar = getWidget("Status");
		runButton = getWidget("Run");
		stopButton = getWidget("Stop");
		
		contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(borderLayout);
		
		addMenuAction("RunAction", RunAction);
		addMenuAction("StopAction", StopAction);

		// Start with Run disabled and Stop enable;
		runButton.setEnabled(false);
		// With Run disabled and Stop enabled, isAppRunning is true from construction and startApp
		// does nothing until stopApp has run once.
		stopButton.setEnabled(true);
		
		putStatus("Application started!");
		putMessage("Application started!");
	}
	
	//
	// override and implement the application methods
	//
	protected void safeClose() {
		// ApplicationExit runs before super.safeClose so pending table edits can be offered for
		// saving while the frame still exists.
		ControlsApplication.ApplicationExit();
		
		System.out.println("Executing a safe close.");
		super.safeClose();
	}
}
