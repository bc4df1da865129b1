/*
 * Provides a panel listing operators from the shift calculator's info map, shown inside a shift
 * schedule popup. Clicking a name sends that operator's map key to the popup's schedule panel as
 * shift coverage, hides the popup and resets the list. The list rows and keyList are built from
 * the same key order, so a row index maps straight to its key. The constructor leaves the list
 * empty; setOperatorList must be called to fill it.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Configures a <CODE>JPanel</CODE> that displays a <CODE>JList</CODE> of Boss-O-Schedule operator names.
 * 
 */
public class BOSAddOperatorMenuItem extends JPanel {
	
	private JList operatorList;
	private BOSShiftSchedulePopup popup;
	private JScrollPane operatorListScrollPane;
	private MouseListen mouseListen = new MouseListen();
	private HashMap<String, String[]> opInfo;
	private ArrayList<String> keyList;

	public BOSAddOperatorMenuItem(BOSShiftSchedulePopup popup) {
		super();
		this.popup = popup;
		this.setPreferredSize(new Dimension(175, 100));
		this.setLayout(new BorderLayout(0, 0));
		opInfo = BOSShiftCalculator.getOpInfoMap();
		// This snapshot fixes the key order; the list data is not filled here.
		keyList = new ArrayList<String>(opInfo.keySet());
		
		operatorList = new JList();
		operatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		operatorList.setSelectedIndex(-1);
		operatorList.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, Constants.COLOR_PRIMARY));
		operatorList.addMouseListener(mouseListen);
		
		
		operatorListScrollPane = new JScrollPane(operatorList);
		operatorListScrollPane.setBorder(null);
		operatorListScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.add(operatorListScrollPane,BorderLayout.CENTER);
		this.setVisible(true);
	}
	/**
	 * Updates the <CODE>JList</CODE> of Boss-O-Schedule operators to reflect any changes in operator information.
	 */
	public void setOperatorList(){
		operatorList.removeAll();
		Vector vector = new Vector();
		opInfo = BOSShiftCalculator.getOpInfoMap();
		// keyList is rebuilt together with the rows so that row i always shows the entry for
		// keyList.get(i).
		keyList = new ArrayList<String>(opInfo.keySet());
		for(String s : keyList)
			vector.add(opInfo.get(s)[1] + " " +  opInfo.get(s)[0]); //add the operator's name
		operatorList.setListData(vector.toArray(new String[vector.size()]));
		
	}
	
	private class MouseListen extends MouseAdapter{
		public void mouseClicked(MouseEvent e){
			// The selected row index is used as a position in keyList, which relies on both having
			// come from the same setOperatorList call.
			popup.getSchedulePanel().addShiftCoverage(keyList.get(operatorList.getSelectedIndex())); //pass the username to the ShiftSchedulePanel
			popup.setVisible(false); //hide the BOSShiftSchedulePopup
			// Clearing the selection and scrolling back to the top makes the list start fresh the
			// next time the popup is shown.
			operatorList.setSelectedIndex(-1); //reset the operator list
			operatorListScrollPane.getViewport().setViewPosition(new Point(0,0));
			
		}
	}
}
