package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ControlsApplication
{
	/**
	 * Static so the table, dialogs and frame can reach them through the static Application*
	 * methods.
	 */
	public static ApplicationFrame frame = null; // Remote Display Frame
	public static ApplicationPanel panel = null; // Internal panel for putting in JControl frame
	public static ApplicationToolBar toolBar = null; // Options and Control Box Panel;
	
	/**
	 * Set by the constructor. The static Application* methods dereference it, so they must run
	 * after construction.
	 */
	private static LQPSPcardTable pcardTable = null;
	
	// Add Entry Action Listener
	AbstractAction AddEntry = new AbstractAction ()
	{
		public void actionPerformed(ActionEvent e) {
			pcardTable.addRow();
		}
	};
	
	// Save Edits Action Listener
	AbstractAction SaveEntries = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			// insertRows must run first: it stops any open cell edit and queues added rows, so
			// isModified counts them.
			pcardTable.insertRows();
			if (pcardTable.isModified()){
				int result = JOptionPane.showConfirmDialog(frame,"Save Edits you have made?","Save Edits", JOptionPane.YES_NO_OPTION);
				// Only a Yes answer writes the queued commands.
				pcardTable.flushUpdates(result == JOptionPane.YES_OPTION);
				pcardTable.updateTableDisplay();
			} else
				JOptionPane.showMessageDialog(frame, "No Edits have been made.", "Save Edits", JOptionPane.INFORMATION_MESSAGE);
		}
	};
	
	// Add Failure Kind frame Action Listener
	AbstractAction AddFailKind = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			new FailKindJDialog(frame, true).setVisible(true);
		}
	};
	
	// Plot Window Action Listener
	AbstractAction PlotWindow = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			new PlotJDialog(frame, false).setVisible(true);
		}
	};
	
	// Import Failure Window Action Listener
	AbstractAction ImportWindow = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			new ImportJDialog(frame, true).setVisible(true);
		}
	};
		
	/*
	 * Constructor; Create the table and panel and put them into the display window.
	 * 
	 * Add buttons to the toolbar, register the actions and run the application.
	 */
	public ControlsApplication() {
		//
		// Create component and start application.
		//
		pcardTable = new LQPSPcardTable();
		
		panel = new ApplicationPanel(new JScrollPane(pcardTable.table));
		
		
		// If the table could not be built, the frame gets no panel, buttons or actions, and
		// startApp is not called.
		if (pcardTable.table != null) {
			// frame and toolBar must already exist. main creates them before this constructor.
			frame.addPanel(panel);
			//
			// Create the four buttons for the toolbar
			//
			JButton addButton = new JButton(AddEntry); // Add Entry
			addButton.setText("Add Entry");
			
			JButton saveButton = new JButton(SaveEntries); // Save Entries
			saveButton.setText("Save");
			
			JButton failButton = new JButton(AddFailKind); // Add Failure Kind
			failButton.setText("Add Failure Kind");
			
			JButton plotButton = new JButton(PlotWindow);  // Display Plot Window
			plotButton.setText("Plot Control");
	
			//
			// Add buttons to toolbar
			//
			toolBar.addToolBarButton(addButton);
			toolBar.addToolBarButton(saveButton);
			toolBar.addToolBarButton(failButton);
			toolBar.addToolBarButton(plotButton);
	
			//
			// Add toolBar and appropriate Action 
			// on main panel of frame
			//
			frame.addToolBar(toolBar);
			frame.addMenuAction("Action1", AddEntry);
			frame.addMenuAction("Action2", SaveEntries);
			frame.addMenuAction("Action3", AddFailKind);
			frame.addMenuAction("Action4", PlotWindow);
			// ImportWindow is reachable only through the action map, with no toolbar button.
			frame.addMenuAction("Action5", ImportWindow);
			
			frame.startApp();
		}
	}
	
    //
    // main - called from a control room display
    //
    public static void main(String[] args) {
        //
        // always add this as the first line of main.
        //
        ApplicationManager.init(args);

        //
        // instantiate the frame and tool bar
        //
        frame = new ApplicationFrame();
        // The toolbar takes its name from the frame title, so the frame must be built first.
        toolBar = new ApplicationToolBar(frame);

        //
        // build the application contents
        //
        new ControlsApplication();
    }
    
    public static void ApplicationExit() {
    	// Called from ApplicationFrame.safeClose, so the user is asked about unsaved edits before
    	// closing.
    	if (pcardTable.table != null) {
    		pcardTable.insertRows();
    		
    		if (pcardTable.isModified()){
    			int result = JOptionPane.showConfirmDialog(frame,"Save Edits you have made?","Save Edits", JOptionPane.YES_NO_OPTION);
    			pcardTable.flushUpdates(result == JOptionPane.YES_OPTION);
    		}
    	}
    }

    public static void ApplicationDisplayUpdate() {
    	if (pcardTable.table != null) {
    		// Refreshes the failure-kind list, then redraws the table.
    		pcardTable.makeKindFailList();
    		pcardTable.updateTableDisplay();
    	}
    }
    
    public static void ApplicationImport(String[][] data) {
    	if (pcardTable.table != null) {
    		pcardTable.importTable(data);
    	}
    }
    
    /**
     * Goes to both the status bar and the timestamped message viewer. ApplicationStatus updates
     * only the status bar.
     */
    public static void ApplicationLog(String message) {
    	frame.putStatus(message);
    	frame.putMessage(message);
    }
    
    public static void ApplicationStatus(String message) {
    	frame.putStatus(message);
    }
}
