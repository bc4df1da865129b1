/*
 * Builds the editor window for one plane. It sets up the layouts, the title and a status line
 * stamped with the current date and time, and registers the row and exit actions. It then creates
 * the data set, a table pane that shares it, and the control panel. The table pane is added and
 * named before the control panel is built, because the panel looks it up by that name. Closing the
 * window and the exit action both go through saveMoveEdits, which offers to save and then disposes
 * the frame and its directory windows.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import gov.velvetro.controls.framework.AbstractControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EditorFrame 
	extends AbstractControlsFrame
{
	private static final long serialVersionUID = 1L;
	
	private static final Dimension DEFAULT_SIZE = new Dimension(850,400);
	private static final String EDITOR_HEADER = "Magnet Move Editor   [ ";
	private static final String DEFAULT_TITLE = "No Move Data Set Selected";
	private static final String PLANE_STRING[] = {" ]   Horizontal Plane ", " ]   Vertical Plane "};
	
	/**
	 * Starts true and is cleared only when the constructor finishes; saveMoveEdits sets it back to
	 * true, so the disposal steps run at most once.
	 */
	private boolean frameClosed = true;
	
	private EditorFrame frame;
	private JPanel contentPane;
	private ControlsWidget statusBar;
	private ControlsWidget tableEditMenu;
	private EditorControlPanel controlPanel;	
	private MoveTablePane tablePane;
	private MagnetMoveDataSet dataSet;
	private BorderLayout borderLayout1 = new BorderLayout();
	private GridLayout gridLayout1 = new GridLayout();
	
	EditorFrame(int plane) {
		
		layoutsInit();
		
		setEditorTitle(DEFAULT_TITLE, plane);
		
		contentPane = (JPanel) getContentPane();
		contentPane.setLayout(borderLayout1);   
		
		statusBar = getWidget("Status");
		DateFormat df = DateFormat.getDateTimeInstance();
		putStatus(df.format(new Date()));
		
		tableEditMenu = getWidget("TableEdit");
		
		setupAppSpecificMenuItems();
		
		dataSet = new MagnetMoveDataSet();
		tablePane = makeMoveTable(plane);
		tablePane.setPreferredSize(new Dimension(720, 300));
		tablePane.setName("MoveTablePane");
		contentPane.add(tablePane, BorderLayout.EAST);
		
		controlPanel = new EditorControlPanel(this);
		controlPanel.setLayout(gridLayout1);
		controlPanel.setPreferredSize(new Dimension(110, 300));
		controlPanel.setName("EditorControlPanel");
		contentPane.add(controlPanel, BorderLayout.WEST);
		
		frameClosed = false;	
		// frame is the dialog parent in the insert action and in saveMoveEdits; both run only
		// after construction, by which time it is set.
		frame = this;
		
		addWindowListener(new WindowAdapter()  {
			public void windowClosing(WindowEvent e)  {  
				saveMoveEdits();
			}
        }); 
	}
		
	public Dimension getDefaultSize() { return DEFAULT_SIZE; }   
	
	protected void jbInit() throws Exception {
		setSize(getDefaultSize());			
	}
	
    public void putStatus(String string) {
    	statusBar.setText(string); 
    }
    
    public void setEditMenuEnable(boolean enable) {
    	tableEditMenu.setEnabled(enable);
    }
    
    public boolean isEditMenuEnabled() {
    	return tableEditMenu.isEnabled();
    }
    
    public boolean isFrameClosed() {
    	return frameClosed;
    }
    
    /**
     * Searches the content pane's direct children linearly by name, skipping unnamed ones, and
     * returns the first match or null.
     */
    public Component getContentPaneComponent(String s) {
    	Component comp[] = getContentPane().getComponents();    	
    	for(int i=0; i<comp.length; i++) {
    		if(comp[i].getName() == null) continue;
    		if(comp[i].getName().equals(s)) return comp[i];
    	}
    	return null;
    }
    
    public MagnetMoveDataSet getMagnetMoveDataSet() {
    	return dataSet;
    }
    
    /**
     * plane indexes PLANE_STRING, so only 0 and 1 are valid. For title "Run A" and plane 1, the
     * title reads "Magnet Move Editor   [ Run A ]   Vertical Plane ".
     */
    public void setEditorTitle(String title, int plane) {
    	setTitle(EDITOR_HEADER + title + PLANE_STRING[plane]);
    }
    
    /**
     * Zero rows with one column lets the grid add a row for each component, stacking the control
     * buttons vertically; both layouts use 5-pixel gaps.
     */
    private void layoutsInit() {
    	gridLayout1.setColumns(1);
        gridLayout1.setRows(0);
        gridLayout1.setHgap(5);
        gridLayout1.setVgap(5);
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(5);
    }
    
    private void setupAppSpecificMenuItems() {
		AbstractAction insertRowAction =
			new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					// The largest move number is offered as the default; cancelling inserts
					// nothing, and an empty entry falls back to that default.
					String maxMoveNumberString = tablePane.getMoveTableMaxMoveNumber();
					
					String moveNumberString = (String)JOptionPane.showInputDialog(frame, "Enter Move Number", "Move Number", 
							JOptionPane.QUESTION_MESSAGE, null, null, maxMoveNumberString);
					if(moveNumberString == null)  return;
					if(moveNumberString.length() == 0) moveNumberString = maxMoveNumberString;
					
					// The new row has eight entries: false, the move number, five nulls and the
					// current time. A non-numeric entry makes the Integer constructor throw
					// NumberFormatException.
					Vector<Object> hold = new Vector<Object>();
					hold.add(new Boolean(false));
					hold.add(new Integer(moveNumberString));
					hold.add(null);
					hold.add(null);
					hold.add(null);
					hold.add(null);
					hold.add(null);
					hold.add(new GregorianCalendar().getTime());
					tablePane.insertRowMoveTable(hold);
				}
			};
		AbstractAction deleteRowAction =
			new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					tablePane.deleteRowMoveTable();
				}
			};
		
		AbstractAction exitAction =
			new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					saveMoveEdits();	
				}
			};

		ActionMap actionMap = getActionMap();

		actionMap.put("InsertRow", insertRowAction);
		actionMap.put("DeleteRow", deleteRowAction);
		actionMap.put("ExitAction", exitAction);
	}
 
    private MoveTablePane makeMoveTable(int plane) { 
    	return new MoveTablePane(plane, dataSet);
    }
    
    /**
     * Only a modified data set prompts, and only Yes saves. The frame is then disposed and the
     * directory windows closed whether or not the user saved, with frameClosed preventing a second
     * disposal.
     */
    public void saveMoveEdits() {
    	int result = -1;
    	if(getMagnetMoveDataSet().isDataSetModified()) {
    		result = JOptionPane.showConfirmDialog(frame, 
    				"Save Changes?", "Edit not saved!", 
    				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    		if(result == JOptionPane.YES_OPTION)  
    			tablePane.saveMoveTable();
    	}
		
    	if(!frameClosed) {	
    		dispose();
    		frameClosed = true;
    		controlPanel.closeDirectory();
    	}
	}
}
