/*
 * Main window on top of the framework frame. It fetches the framework's Status, Run and Stop
 * widgets, registers the Run, Stop and PlotSetup actions in its action map, and hosts the plot
 * panel in the center and the toolbar at the bottom. The enabled states of Run and Stop serve as
 * the running flag: Run disabled means acquisition is active. startApp and stopApp toggle that
 * pair and forward to the plot panel's startReading and stopReading.
 */
package gov.velvetro.controls.applications.Booster.RaDisp;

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

public class RaDispFrame extends JControlsFrame {

	private static final long serialVersionUID = 1L;

	// ControlsWidget section
	private static ControlsWidget statusBar;
	/**
	 * Static, so each new frame overwrites the widgets held by any earlier one.
	 */
	private static ControlsWidget runButton;
	private static ControlsWidget stopButton;
	
	// Variables section
	public JPanel contentPane;
	private BorderLayout borderLayout = new BorderLayout();
	private JPanel panel;
	private JToolBar toolBar;

	// Define RunAction to handle button Run
	AbstractAction RunAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent ae)
		{
			startApp();
		}
	};
	
	// Define StopAction to handle button Stop
	AbstractAction StopAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent ae)
		{
			stopApp();
		}
	};

	AbstractAction OpenControlPanelDialog = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent ae)
		{
			// A new dialog is created on every invocation, so several can be open at once.
			new ControlPanelDialog().setVisible(true);
		}
	};

	public RaDispFrame()
	{
		commonFrameInit();
	}

	public RaDispFrame(JPanel panel)
	{
		commonFrameInit();
		// startApp and stopApp cast this panel to RaDispPlotPanel, so it must be of that type; the
		// no-argument constructor leaves it unset.
		addPanel(panel);
	}

	/*
     * This method will be used to add plotPanel to JControlFrame.
     * 
     */
	public void addPanel(JPanel panel)
	{
		this.panel=panel;
		// contentPane is assigned in commonFrameInit, so this must run after it.
		contentPane.add(panel,BorderLayout.CENTER);      
		validate();
	}
	
	/*
	 * This method adds toolBar to JControlFrame.
	 */
	public void addToolBar(JToolBar toolbar)
	{
		this.toolBar=toolbar;
		contentPane.add(toolBar,BorderLayout.SOUTH);      
		validate();       		
	}
	/*
	 * This method writes value on the status bar
	 */
	public void putStatus(String text)
	{
		statusBar.setText(text);
	}
	
	/*
	 * Publishes a time-stamped message to the message viewer.
	 */
	public void putMessage(String msg)
	{		
		MessageViewer.publish(DateFormat.getDateTimeInstance().format(new Date())+": " +msg);
	}
	
	public boolean isAppRunning()
	{
		// Run is disabled exactly while acquisition is active, so its state doubles as the running
		// flag.
		return (!runButton.isEnabled());
	}
	
	public void startApp()
	{
		// The guard makes a second Run while running a no-op; stopApp guards the same way on Stop.
		if((runButton.isEnabled()))
		{
			/*
			 * Turn on the stop application button;
			 */
			runButton.setEnabled(false);
			stopButton.setEnabled(true);
			((RaDispPlotPanel)panel).startReading();
		}
	}
	
	public void stopApp()
	{
		if((stopButton.isEnabled()))
		{
			/*
			 * Turn on the start application button;
			 */
			stopButton.setEnabled(false);
			runButton.setEnabled(true);
			((RaDispPlotPanel)panel).stopReading();
		}
	}
	
	private void commonFrameInit()
	{
		statusBar=this.getWidget("Status");
		runButton=this.getWidget("Run");
		stopButton=this.getWidget("Stop");
		
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout);
		this.getActionMap().put("RunAction",RunAction);
		this.getActionMap().put("StopAction",StopAction);
		// Starts in the running state because RaDisp calls startReading on the panel right after
		// building the frame.
		runButton.setEnabled(false);
		stopButton.setEnabled(true);
		
		// Registers PlotSetup during construction, before ApplicationToolBar looks it up in the
		// action map.
		setupAppSpecificMenuItems();
		putStatus("Application started!");
		putMessage("Application started!");
	}

	private void setupAppSpecificMenuItems()
	{
		this.getActionMap().put("PlotSetup",OpenControlPanelDialog);
	}
}
