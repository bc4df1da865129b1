/*
 * Main window that hosts the application panel in the center and a toolbar at the bottom, and
 * drives start and stop through the framework's Run and Stop widgets. The enabled states of those
 * two buttons are the running flag: Run disabled means a scan is running. startApp and stopApp
 * flip both buttons and then hand off to the hosted panel, which must be an ApplicationPanel or
 * the casts fail. Closing the window stops the scan, without a prompt, before the framework's own
 * close runs.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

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
	 * Static, so every frame instance shares these widgets; each construction reassigns them from
	 * its own named widgets.
	 */
	private static ControlsWidget statusBar;			// Status Bar object for this frame
	private static ControlsWidget runButton;			// Run Button
	private static ControlsWidget stopButton;			// Stop Button

	public JPanel contentPane;
	
    private BorderLayout borderLayout = new BorderLayout(); 
    private JPanel panel; 
    private JToolBar toolBar;
    private ActionMap actionMap = getActionMap();  
    
    /**
     * Registered under the key "RunAction"; always asks for confirmation, unlike the unprompted
     * stop done on close.
     */
    AbstractAction RunAction = new AbstractAction() {
    	public void actionPerformed(ActionEvent e) {
    		startApp(true);
    	}
    };
    
    AbstractAction StopAction = new AbstractAction() {
    	public void actionPerformed(ActionEvent e) {
    		stopApp(true);
    	}
    };
	
    public ApplicationFrame() {
        commonFrameInit(); 
    }
    
    public ApplicationFrame(JPanel panel) {
        commonFrameInit(); 
    	addPanel(panel);
    }
    
    /**
     * Stops the hosted panel's scan with no dialog before passing on to the framework close.
     */
    protected void safeClose() {
        exitApplication();
        super.safeClose();
    }
    
    /**
     * Adds an application panel to this frame at the "Center" position
     * @param panel - application panel.
     */
    public void addPanel(JPanel panel) { 
        this.panel = panel; 
        contentPane.add(panel, BorderLayout.CENTER); 
        validate(); 
    } 

    /**
     * Adds an application toolbar to this frame at the "South" position.
     * @param toolBar - application toolbar.
     */
    public void addToolBar(JToolBar toolBar) {
        this.toolBar = toolBar;
        contentPane.add(toolBar, BorderLayout.SOUTH);
        validate();
    }
    
    /**
     * Adds an application menu key and action
     * @param key - menu action key
     * @param action - menu action
     */
    public void addMenuAction(Object key, Action action) {
    	actionMap.put(key, action);
    }
    
    public void putStatus(String status) {
    	statusBar.setText(status);
    }
    
    public void putMessage(String message) {
        // Prefixes each message with the current date and time in the default locale format, then
        // a colon.
        MessageViewer.publish(DateFormat.getDateTimeInstance().format(new Date()) + ": " + message);
    }

    /**
     * Running is read from the Run button alone: disabled means running.
     */
    public boolean isAppRunning() {
    	if (!runButton.isEnabled()) return true;
		return false;
    }
    
    public void startApp(boolean confirm) {
    	// The guard on Run being enabled makes a repeated start request a no-op while a scan runs;
    	// stopApp uses the Stop button the same way.
    	if (runButton.isEnabled()) {
    		runButton.setEnabled(false);
    		stopButton.setEnabled(true);
			((ApplicationPanel) panel).applicationStart(confirm);
    	}
    }
    
    public void stopApp(boolean confirm) {
    	if (stopButton.isEnabled()) {
    		stopButton.setEnabled(false);
    		runButton.setEnabled(true);
			((ApplicationPanel) panel).applicationStop(confirm);
    	}
    }
    
    private void exitApplication() {
		((ApplicationPanel) panel).applicationStop(false);
    }
    
    /**
     * Widgets are fetched by name first because the button and status calls below use them. Run
     * starts disabled and Stop enabled, so a new frame reads as running until ControlsApplication
     * calls stopApp(false).
     */
    private void commonFrameInit() {
    	statusBar = getWidget("Status");
    	runButton = getWidget("Run");
    	stopButton = getWidget("Stop");
        this.contentPane = (JPanel) this.getContentPane();
        this.contentPane.setLayout(borderLayout);
        addMenuAction("RunAction", RunAction);
        addMenuAction("StopAction", StopAction);
        runButton.setEnabled(false);
        stopButton.setEnabled(true);
        putStatus("Application started!");
        putMessage("Application started!");
    }

}
