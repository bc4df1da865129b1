/*
 * Provides the column of buttons that drives the move editor through a small state machine held in
 * currentState. New starts a titled table, Edit and View open a directory window to pick a stored
 * table, Save writes it, and the BPM and merge buttons act on the loaded table. Before leaving a
 * new or edited table, New, Edit and View ask whether to save modified data, and they abort on
 * cancel. The panel owns the directory windows it opens and closes them before opening another.
 * link_BPMData reads from the BPM import window that this panel created.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EditorControlPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The states count up by one from zero, so INIT_STATE through VIEW_STATE are 0 to 3; with any
	 * other value, Edit and View return without acting.
	 */
	public static final int INIT_STATE = 0;
	public static final int NEW_STATE = INIT_STATE + 1;
	public static final int EDIT_STATE = NEW_STATE + 1;
	public static final int VIEW_STATE = EDIT_STATE + 1;
	public int currentState;
	
	private EditorFrame frame;
	/**
	 * Holds whichever directory window was opened last; both display methods close it and replace
	 * it, so only one is kept at a time.
	 */
	private WindowFrame directoryFrame = null;
	private MagnetMoveDir directory = null;
	private BPMImportDir directoryBPM = null;
	private MoveTablePane pane = null;
	
	private JButton jButtonNew = new JButton("New");
	private JButton jButtonEdit = new JButton("Edit");
	private JButton jButtonView = new JButton("View");
	private JButton jButtonSave = new JButton("Save");
	private JButton jButtonData = new JButton("Import BPM Data");
	private JButton jButtonMerge = new JButton("Merge All Moves");
	
	EditorControlPanel(EditorFrame frame) {				
		this.frame = frame;
		// The pane is found by its component name, so the frame must add the named table pane
		// before building this panel; otherwise pane is null and the setEditEnabled call below
		// fails.
		pane = (MoveTablePane)frame.getContentPaneComponent("MoveTablePane");	
		
		// Save, BPM import and merge start disabled until a table is created or chosen.
		setEditEnabled(false);
				
		currentState = INIT_STATE;
		
		jButtonNew.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {  
				jButtonNew_actionPerformed(e);  
			}  
		});
		jButtonNew.setToolTipText("Click this button to start new move table");
		
		jButtonEdit.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {  
				jButtonEdit_actionPerformed(e);  
			}  
		});
		jButtonEdit.setToolTipText("Click this button to edit existing move table");
		
		jButtonView.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {  
				jButtonView_actionPerformed(e);  
			}  
		});
		jButtonView.setToolTipText("Click this button to just view a move table");
		
		jButtonSave.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {  
				jButtonSave_actionPerformed(e);  
			}  
		});
		jButtonSave.setToolTipText("Click this button to save new or editted move table");
		
		jButtonData.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {  
				jButtonData_actionPerformed(e);  
			}  
		});		
		jButtonData.setToolTipText("Click this button to add BPM data to the move table");
		
		jButtonMerge.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {  
				jButtonMerge_actionPerformed(e);  
			}  
		});
		jButtonMerge.setToolTipText("Click this button to merge this move table with all moves survey data");
								
		add(jButtonNew);	
		add(jButtonEdit);			
		add(jButtonView);		
		add(jButtonSave);	
		add(jButtonData);
		add(jButtonMerge);
	}
	
	/**
	 * Closes any earlier windows first, then opens a fresh directory window tied to the frame; the
	 * new MagnetMoveDir replaces the earlier one, so getDirectoryEntry reports the newest
	 * directory's selection.
	 */
	private void displayDirectory(String s) {
		closeDirectory();
		directoryFrame = new WindowFrame(s, frame);
		directory = new MagnetMoveDir();
		directory.display(directoryFrame, frame);
		directoryFrame.validate();
		directoryFrame.setVisible(true);	
	}
	
	/**
	 * Follows the same sequence for the BPM import directory; the new BPMImportDir is the source
	 * that link_BPMData later copies from.
	 */
	private void displayBPMDirectory(String s) {
		closeDirectory();
		directoryFrame = new WindowFrame(s);
		directoryBPM = new BPMImportDir();
		directoryBPM.display(directoryFrame, frame);
		directoryFrame.validate();
		directoryFrame.setVisible(true);	
	}
	
	/**
	 * Toggles save and BPM import together. When the pane reports plane 0, merge is forced off,
	 * and neither the edit menu nor the pane's editing is changed, so only other planes reach
	 * those two calls.
	 */
	public void setEditEnabled(boolean flag) {
		if(jButtonSave.isEnabled() != flag)
			jButtonSave.setEnabled(flag);
		if(jButtonData.isEnabled() != flag)
			jButtonData.setEnabled(flag);	
		if(pane.getMoveTablePlane() == 0)
			jButtonMerge.setEnabled(false);
		else {	
			if(jButtonMerge.isEnabled() != flag)
				jButtonMerge.setEnabled(flag);
			frame.setEditMenuEnable(flag);	
			pane.allowEditting(flag);
		}
	}
	
	/**
	 * Returns the selection of the last opened move directory, or -1 if none has been opened yet.
	 */
	public int getDirectoryEntry() {
		if(directory != null)
			return directory.dirSelection;  
		else
			return -1;
	}	

	//close all open windows
	public void closeDirectory() {		
	 	// Disposes the directory window only while it is still displayable, so a second call or a
	 	// window the user already closed does not dispose again.
	 	if(directoryFrame != null)
	 		if(directoryFrame.isDisplayable())
	 			directoryFrame.dispose();
		
		// BPM data displays opened from either directory are closed here as well.
		close_BPMData();
	}
		
	/**
	 * Each directory object is asked to close its own BPM display; the null checks skip kinds that
	 * were never opened.
	 */
	public void close_BPMData() {
		if(directory != null) 
			directory.bpmDataDisplayClose();	
		if(directoryBPM != null)
			directoryBPM.bpmImportDataDisplayClose();
	}

    /**
     * A new or edited table with unsaved changes gets a prompt: Yes saves and then clears, No
     * clears, and Cancel or closing the dialog returns with the state unchanged. Unmodified or
     * viewed tables are just cleared, and INIT_STATE passes through untouched.
     */
    private void jButtonNew_actionPerformed(java.awt.event.ActionEvent e) {    	
    	int result = -1;
    	frame.putStatus("New Button pushed");
		switch(currentState) {
			case NEW_STATE:
			case EDIT_STATE:
				if(frame.getMagnetMoveDataSet().isDataSetModified()) {
					result = JOptionPane.showConfirmDialog(frame, 
							"Save previous Editting?", 
							"Edit not saved!", 
							JOptionPane.YES_NO_CANCEL_OPTION, 
							JOptionPane.WARNING_MESSAGE);
					switch(result) {
				    	case JOptionPane.YES_OPTION:  	
				    		pane.saveMoveTable();
				    		pane.clearMoveTable();
				    		break;
				    	case JOptionPane.NO_OPTION:
				    		pane.clearMoveTable();
				    		break;
				    	case JOptionPane.CANCEL_OPTION:
				    	case JOptionPane.CLOSED_OPTION:
				    		return;
				    }				
				}
				else  pane.clearMoveTable();	
				break;
				
			case VIEW_STATE:
				pane.clearMoveTable();
				break;
		}
		
		// Directory windows are closed before the prompt so that a stale selection window is not
		// left open next to the new table.
		closeDirectory();
		
		String s = JOptionPane.showInputDialog(
				frame, "Enter title for new Magnet Move set.", "Need Title!", JOptionPane.PLAIN_MESSAGE);	
		// Cancelling the title prompt returns the panel to INIT_STATE with editing disabled.
		if(s == null) {
			currentState = INIT_STATE;
			setEditEnabled(false);
		}
		else {
			// Trimming means a title of only spaces, such as "   ", becomes empty and is rejected
			// like a blank one.
			s = s.trim();
			if(s.equals("")) {
				currentState = INIT_STATE;
				setEditEnabled(false);
				frame.putStatus("Blank description entered! Try again.");
			}  
			else {  
				// Only a non-blank title creates the table and enables editing.
				currentState = NEW_STATE;				
				pane.newMoveTable(s);				
				setEditEnabled(true);		
			}
		}
	}
    
    private void jButtonEdit_actionPerformed(java.awt.event.ActionEvent e) {
    	
    	int result = -1;   
    	// Decides whether the directory window opens at the end; it is cleared only when a viewed
    	// table is switched to editing in place.
    	boolean pushDirectory = true;
    	frame.putStatus("Edit Button pushed");
		switch(currentState) {
			case INIT_STATE:
				break;
				
			case NEW_STATE:
			case EDIT_STATE:  		
				if(frame.getMagnetMoveDataSet().isDataSetModified()) {
					result = JOptionPane.showConfirmDialog(frame, 
							"Save previous Editting?", 
							"Edit not saved!", 
							JOptionPane.YES_NO_CANCEL_OPTION, 
							JOptionPane.WARNING_MESSAGE);
					switch(result) {
				    	case JOptionPane.YES_OPTION:  	
				    		pane.saveMoveTable();				    		
				    		pane.clearMoveTable();
				    		break;
				    	case JOptionPane.NO_OPTION:				    		
				    		pane.clearMoveTable();				    		
				    		break;
				    	case JOptionPane.CANCEL_OPTION:
				    	case JOptionPane.CLOSED_OPTION:
				    		return;
				    }				    
				}
				else  pane.clearMoveTable();				
				break;
				
			case VIEW_STATE:  // Edit while viewing move data
				// When a table is being viewed, Yes keeps it loaded and enables editing without
				// reopening the directory, unless the chosen entry was merged with the survey. No
				// clears it and moves on to picking another table. An empty viewed table goes
				// straight to the directory.
				if(!frame.getMagnetMoveDataSet().isMoveTableEmpty()) {
					result = JOptionPane.showConfirmDialog(frame, 
							"Edit Move Table being Viewed?", 
							"View Only!", 
							JOptionPane.YES_NO_CANCEL_OPTION, 
							JOptionPane.WARNING_MESSAGE);	
					switch(result) {
				    	case JOptionPane.YES_OPTION:
				    		if((directory.dirSelection > -1)&&(directory.isDirectoryEntryMerged())) {
				    			JOptionPane.showMessageDialog(frame, "Move file merged with magnet survey can not be editted!");
				    			return;
				    		}
				    		pushDirectory = false;
				    		setEditEnabled(true);				    		
				    		break;
				    	case JOptionPane.NO_OPTION:				    		
				    		pane.clearMoveTable();
				    		break;
				    	case JOptionPane.CANCEL_OPTION:
				    		return;
				    }			
				}
				break;

			default:
				return;
		}
		// Every path that reaches here enters EDIT_STATE, including the in-place edit of a viewed
		// table.
		currentState = EDIT_STATE;
		if(pushDirectory)
			displayDirectory("Magnet Move Directory");
	}
    
    /**
     * Mirrors Edit: unsaved changes are offered for saving, then the table is cleared, the state
     * becomes VIEW_STATE and the directory opens. The Yes and No branches perform these steps
     * themselves and return early.
     */
    private void jButtonView_actionPerformed(java.awt.event.ActionEvent e) {
    	
    	int result = -1;
    	frame.putStatus("View Button pushed");
		switch(currentState) {
			case INIT_STATE:
				break;
				
			case NEW_STATE:
			case EDIT_STATE:
				if(frame.getMagnetMoveDataSet().isDataSetModified()) {
					result = JOptionPane.showConfirmDialog(frame, 
							"Save previous Editting?", 
							"Edit not saved!", 
							JOptionPane.YES_NO_CANCEL_OPTION, 
							JOptionPane.WARNING_MESSAGE);
					switch(result) {
				    	case JOptionPane.YES_OPTION:		    		
				    		pane.saveMoveTable();
				    		pane.clearMoveTable();
				    		currentState = VIEW_STATE;
				    		displayDirectory("Magnet Move Directory");
				    		return;
				    	case JOptionPane.NO_OPTION:
				    		pane.clearMoveTable();
				    		currentState = VIEW_STATE;
				    		displayDirectory("Magnet Move Directory");
				    		return;
				    	case JOptionPane.CANCEL_OPTION:
				    	case JOptionPane.CLOSED_OPTION:
				    		return;
				    }				    
				}
				else  pane.clearMoveTable();
				break;
				
			// Viewing another file while in view mode just clears the current table first.
			case VIEW_STATE:  // Viewing a new Move data file
				pane.clearMoveTable();
				break;

			default:
				return;
		}
		currentState = VIEW_STATE;
		displayDirectory("Magnet Move Directory");
	}
    
    /**
     * Saves without changing state, so the table stays open for further edits.
     */
    private void jButtonSave_actionPerformed(java.awt.event.ActionEvent e) {
    	frame.putStatus("Save Button pushed");
		pane.saveMoveTable();
	}		
	
    private void jButtonData_actionPerformed(java.awt.event.ActionEvent e) {	
    	frame.putStatus("BPM Data Button pushed");
		displayBPMDirectory("BPM Data Directory");
	}	
	
	/**
	 * Copies the two imported BPM rows, one for each index 0 and 1, into the data set. It reads
	 * directoryBPM, so it relies on Import BPM Data having opened the import directory.
	 */
	public void link_BPMData() {
		MagnetMoveDataSet mve = frame.getMagnetMoveDataSet();
		// With no BPM data yet, the rows are inserted at a fresh index taken from the pane.
		if(mve.isBPMTableEmpty()) {
			int index = pane.newBPMIndex();
			// one BPM row per plane
			for(int i=0; i<2; i++)
				mve.insertBPMTableRow(index, i, directoryBPM.getBPMImportTableVector(i));		
		}
		else {
			// Existing BPM data is overwritten only on Yes. For each index the row is copied, then
			// the last element of that index's BPM table is passed back to updateBPMTableRow.
			int result = JOptionPane.showConfirmDialog(
					frame, "Copy over previous BPM Data?", "BPM Data exists!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if(result != JOptionPane.YES_OPTION)  return;		
			for(int i=0; i<2; i++) {
				mve.copyBPMTableRow(i, directoryBPM.getBPMImportTableVector(i));
				Vector proc = (Vector)mve.getBPMTableVector(i).lastElement();
				mve.updateBPMTableRow(proc);		
			}		
		}
		// An open move directory refreshes its BPM display so it shows the imported rows.
		if(directory != null)
			directory.bpmDataDisplay(frame);
		
		frame.putStatus("BPM Table has been imported");
	}
	
    /**
     * The merge runs only on Yes; the status line is updated either way.
     */
    private void jButtonMerge_actionPerformed(java.awt.event.ActionEvent e) { 
    	MagnetMoveDataSet mve = frame.getMagnetMoveDataSet();
		int result = JOptionPane.showConfirmDialog(
				frame, "Save Merged Survey File?", "Merging Moves with Survey File!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    	if(result == JOptionPane.YES_OPTION)
    		mve.mergeMoveTablewithSurvey(pane);
		frame.putStatus("Merge Button pushed");
	}	
}
