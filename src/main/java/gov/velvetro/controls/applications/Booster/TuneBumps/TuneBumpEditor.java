/*
 * Main editor window that opens with an empty PolyLinePlotEditor. Each button or menu entry
 * records a pending AppAction. New creates two blank bump sets at once. Edit, Save and Send open
 * the directory window, and the user's pick comes back through selectionMade, which runs the
 * pending action and then resets it to None. The two-slot bumpDataSets array and tuneBumpDS are
 * shared by New, Edit and Save.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps;

import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.Booster.TuneBumps.ControlsFrame.ApplicationFrame;
import gov.velvetro.controls.applications.Booster.TuneBumps.ControlsFrame.ApplicationToolBar;
import gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface.DirSelectionListener;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TuneBumpEditor extends ApplicationFrame implements DirSelectionListener{
	
	/**
	 * Names the step that the next directory selection performs. None means no step is pending.
	 */
	public static enum AppAction{
		None,New,Edit,Save,Send
	}
	
	/**
	 * Slot 0 holds the horizontal bump and slot 1 the vertical bump. New or Edit replace both
	 * slots together, and Save writes both.
	 */
	private DefaultDataSet[] bumpDataSets =
		new DefaultDataSet[]{null,null};
	/**
	 * Null until New or a completed Edit. Save writes nothing while it is null.
	 */
	private TuneBumpDataSet tuneBumpDS;
	private PolyLinePlotEditor editor;
	/**
	 * Assigned in main after construction, and displayDirectory registers this instance as the
	 * directory listener.
	 */
	private static TuneBumpEditor frame;
	private ApplicationToolBar toolbar;
	private PlotAxis axisInfo;
	private JLabel fileDescriptionLabel;
	private JButton button0,button1,button2,button3,button4;
	/**
	 * Built on the first directory action and reused after that.
	 */
	private TuneBumpDirDisplay dirDisplay = null;
	private AppAction action;
	
	AbstractAction MoreInfo = new AbstractAction(){
		public void actionPerformed(ActionEvent arg0){
			JOptionPane.showMessageDialog(frame,
					"    Booster Tune Bump Editor\n" +
					"             developed by\n" +
					"            Jordan Q. Sample\n" +
					"Example Research Group\n" +
					"           Copyright 2014");
		}
	};
	
	AbstractAction NewBump = new AbstractAction(){
		public void actionPerformed(ActionEvent arg0) {
			action = AppAction.New;
			generateNewBumps();
		}
	};
	
	/**
	 * Edit, Save and Send only record the action and open the directory. The real work happens in
	 * selectionMade.
	 */
	AbstractAction EditBump = new AbstractAction(){
		public void actionPerformed(ActionEvent arg0) {
			action = AppAction.Edit;
			displayDirectory();
		}	
	};
		
	AbstractAction SaveBump = new AbstractAction(){
		public void actionPerformed(ActionEvent arg0) {
			action = AppAction.Save;
			displayDirectory();
		}
	};
	
	AbstractAction SendBump = new AbstractAction(){
		public void actionPerformed(ActionEvent arg0) {
			action = AppAction.Send;
			displayDirectory();
		}
	};
	
	public TuneBumpEditor(){
		axisInfo = new PlotAxis("MSec","Delta Nu");
		// Fixes the x range at 0 to 36. These bounds are not NaN, so createChart applies both of
		// them, while the y axis stays auto-ranged.
		axisInfo.setXAxis(false, 0., 36.);
		editor = new PolyLinePlotEditor("Tune Bump Data Sets",axisInfo);
				
		// Add application tool bar
		toolbar = new ApplicationToolBar(this);
		addPanel( editor );
		// Add identifier label
		fileDescriptionLabel = new JLabel();
		toolbar.add( fileDescriptionLabel );
		toolbar.addSeparator();	
				
		// Info menu action
		addMenuAction("Action0",MoreInfo);
				
		// New Bump Button
		addMenuAction("Action1",NewBump);
		button1 = new JButton(NewBump);
		button1.setText(" New ");
		toolbar.addToolBarButton(button1);
		
		// Edit Bump Button 
		addMenuAction("Action2",EditBump);
		button2 = new JButton(EditBump);
		button2.setText(" Edit ");
		toolbar.addToolBarButton(button2);
		
		// Save Bump Button
		addMenuAction("Action3",SaveBump);
		button3 = new JButton(SaveBump);
		button3.setText(" Save ");
		toolbar.addToolBarButton(button3);
				
		// Send Bump Button
		addMenuAction("Action4",SendBump);
		button4 = new JButton(SendBump);
		button4.setText(" Send ");
		toolbar.addToolBarButton(button4);
			
		// Assemble toolbar and panel components
		addToolBar(toolbar);
		setVisible( true );
		
		// Hook to report when the application exits
		Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(this));
	}
	
	/**
	 * Reuses one directory window, reopens it if hidden, restores it if iconified, then clears its
	 * selection.
	 */
	private void displayDirectory() {
		if ( dirDisplay == null ) {
			dirDisplay = new TuneBumpDirDisplay();
			// Registered only when the window is created, so repeated calls never add the listener
			// twice.
			dirDisplay.dirPanel.addListener(frame);
		}
		if ( ! dirDisplay.isShowing() )
			dirDisplay.setVisible(true);
		if ( dirDisplay.getState() == Frame.ICONIFIED )
			dirDisplay.setState(Frame.NORMAL);
		dirDisplay.dirPanel.clearSelection();
	}
	
	/**
	 * Replaces both slots with fresh sets and labels the display with the current time. No
	 * directory entry is involved.
	 */
	private void generateNewBumps() {
		tuneBumpDS = new TuneBumpDataSet();
		bumpDataSets[0] = tuneBumpDS.newSet("Horizontal Tune Bump");
		bumpDataSets[1] = tuneBumpDS.newSet("Vertical Tune Bump");
		editor.updateDataSets(bumpDataSets);
		fileDescriptionLabel.setText("New Tune Bump Data Set Edit    "+
		new ACNETDate());
	}
	
	/**
	 * Start the application and open the editor frame
	 * @param args
	 */
	public static void main(String[] args) {
		
		ApplicationManager.init(args);
		
		// The static frame must be set before any directory action runs, because displayDirectory
		// registers it as the listener.
		frame = new TuneBumpEditor();
	}

	public void applicationStart() {
	    	System.out.println("Starting Tune Bump Editor");
	    }
	    
	public void applicationStop() {
	    	System.out.println("Stopping Tune Bump Editor");
	    }
	    
	// This method is called from the directory listener
	// to interpret and respond to selections
	public void selectionMade(
		Integer ramp, Integer file, String id, String description) {
			switch ( action ) {
				case Edit:
					// A blank id or description loads nothing, but the action is still cleared.
					if ( !id.trim().isEmpty() && !description.trim().isEmpty() ) {
					    tuneBumpDS = new TuneBumpDataSet();
						bumpDataSets[0] =
							tuneBumpDS.getDBSet("Horizontal Tune Bump", ramp, file, 0);
						bumpDataSets[1] =
							tuneBumpDS.getDBSet("Vertical Tune Bump", ramp, file, 1);
						editor.updateDataSets(bumpDataSets);
						fileDescriptionLabel.setText(description+"    "+id);
					}
					action = AppAction.None;
					break;
				case Save:
					// A result of 0 is OK_OPTION; Cancel or closing the dialog skips saving.
					if (JOptionPane.showConfirmDialog(
						dirDisplay,
						"Save to Ramp "+ramp+" File "+file,
						"Save Tune Bump Edits",
						JOptionPane.OK_CANCEL_OPTION)
						 == 0) {
						    // The current description is pre-filled, and the result is null if the
						    // user cancels.
						    String theInput = JOptionPane.showInputDialog(
						    	dirDisplay,"Enter Description",description);
						    if ( theInput != null &&
						    		 tuneBumpDS != null ) {
						    	// One timestamp string goes to both the database write and the
						    	// directory row, so the two show the same time.
						    	String set = (new ACNETDate()).toString();
						    	tuneBumpDS.putDBSets(bumpDataSets,ramp,file,theInput,set);
						    	dirDisplay.dirPanel.update(ramp,file,theInput,set);
						    }
					}
					// Falls through to reset the action
				case Send:
					// Send only clears the pending action.
					action = AppAction.None;
					break;
				case None:
					// Reached when a selection arrives with no pending action.
					JOptionPane.showMessageDialog(
						dirDisplay,"Select Action First!");
					// Fall into default case to reset
				default:
					action = AppAction.None;
			}
	}
	    
    /**
     * Runs applicationStop when the JVM shuts down, so the stop message is printed on exit.
     */
    private class ShutdownHookImpl extends Thread {
    		TuneBumpEditor theProcess;
	    	
	    	ShutdownHookImpl(TuneBumpEditor theProcess) {
	    		this.theProcess = theProcess;
	    	}
	    	
	    	public void run(){
	    		theProcess.applicationStop();
	    	}
	    
	}

}
