/*
 * Shows a list of ProfileRecord entries as a scrollable table in a frame titled for multiwire
 * widths. jbInit sets up a white enclosing panel, and each displayProfiles call discards the
 * previous table and builds a new one from the given list.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This class displays a beamline's profiles.
 * 
 *
 */
public class FWProfileDisplay extends JControlsFrame {
	
	private static final long serialVersionUID = 1L;

	private JPanel enclosingPanel;
	private JTable profileTable;
	private WhiteJPanel tablePanel;
	
	/**
	 * Constructor.
	 * 
	 * @param fwData cannot be null
	 */
	public FWProfileDisplay(FWData fwData) {
		
		// Initialize generic variables
		addWindowListener(fwData);
		// Marks FWData as open at construction; fwData also receives this frame's window events.
		fwData.setOpen(true);
	}
	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.framework.JControlsFrame#jbInit()
	 */
	@Override
	protected void jbInit() throws Exception {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		enclosingPanel = new JPanel();
		enclosingPanel.setLayout(new BorderLayout());
		enclosingPanel.setBackground(Color.WHITE);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(enclosingPanel, "Center");
		
		setTitle("MultiWire Widths");
	}
	
	/**
	 * Gets the default size.
	 * 
	 * @return the default size
	 */
	@Override
	public Dimension getDefaultSize() {
		return new Dimension(540, 300);
	}
	
	public void displayProfiles(ArrayList<ProfileRecord> profileList) { 
		// Each call replaces the previous table completely instead of updating it.
		enclosingPanel.removeAll();
		tablePanel = new WhiteJPanel(new BorderLayout());
		profileTable = new JTable(new ProfileTableModel(profileList));
		// Cells of class Double are drawn by DoubleTableCellRenderer, while other column classes
		// keep JTable's default renderers.
		profileTable.setDefaultRenderer(Double.class, new DoubleTableCellRenderer(0,6));
		// The viewport preference equals the frame's default size, 540 by 300.
		profileTable.setPreferredScrollableViewportSize(new Dimension(540, 300));

		// Wrapping the table in a JScrollPane shows the column headers and lets long lists scroll.
		JScrollPane scrollPane = new JScrollPane(profileTable);
		tablePanel.add(scrollPane, "Center");
		enclosingPanel.add(tablePanel, "Center");

		// Hide and show again so the frame is refreshed and brought forward
		setVisible(false);
	    setVisible(true);
		
	}
}
