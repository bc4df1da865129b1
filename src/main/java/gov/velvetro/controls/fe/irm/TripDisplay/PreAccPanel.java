/*
 * Builds the pre-accelerator tab: two line check boxes ("H-" and "I-") of which only one stays
 * ticked, a 7 by 3 grid of 18 bit check boxes, and a button that starts or stops a TripPlot. The
 * four vectors are the state shared between the listeners and the plot. stateChanged sets the
 * chosen line and appends the node. actionPerformed adds or removes bit numbers and labels.
 * startPlot hands all four to TripPlot.showPlot. creatPanel must run before any listener fires,
 * since it creates startButton and fills bitPanel.
 */
package gov.velvetro.controls.fe.irm.TripDisplay;

import gov.velvetro.controls.fe.irm.TripReport.DigitalData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreAccPanel implements ActionListener,
								    ChangeListener {
	
	/**
	 * The single node, used both to read bit titles and flags from DigitalData and as the entry
	 * appended to selectedNodes.
	 */
	int[] nodes = {1552};
	/**
	 * Parallel tables of 18 entries: a bit box's index selects its bit number here for the H- line
	 * or in iBitNum for the I- line.
	 */
	int[] hBitNum = { 287, 285, 283, 282, 281, 280, 279, 278, 277, 274, 272, 782, 781, 780, 411, 410, 409, 408};
	int[] iBitNum = { 319, 317, 315, 314, 313, 312, 311, 310, 309, 306, 304, 526, 525, 524, 415, 414, 413, 412};
	/**
	 * Holds at most one line name, because stateChanged clears it before adding a different line.
	 */
	Vector<String> systems   = new Vector<String>();
	Vector<String> bitNums   = new Vector<String>();
	Vector<String> bitText   = new Vector<String>();
	/**
	 * Gains one copy of nodes[0] each time a new line is chosen; TripPlot reads it by system
	 * index.
	 */
	Vector<Integer> selectedNodes = new Vector<Integer>();
	JButton startButton;
	TripPlot tripPlot = null;
	JCheckBox hminusBox = new JCheckBox("H-");
	JCheckBox iminusBox = new JCheckBox("I-");
	JPanel bitPanel = new JPanel(new GridLayout(7, 3));
	
	   
	public JPanel creatPanel() {
		JPanel superPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    superPanel.setPreferredSize(new Dimension(500, 400));
		JPanel lineCheckPanel = new JPanel();
	    lineCheckPanel.setLayout(new GridLayout(1,2));
	    lineCheckPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
	    // Mouse presses within 10000 ms of the previous one are ignored, which slows rapid
	    // toggling of a line.
	    hminusBox.setMultiClickThreshhold(10000);
	    hminusBox.addChangeListener(this);
	    iminusBox.setMultiClickThreshhold(10000);
	    iminusBox.addChangeListener(this);
	    hminusBox.setBackground(Color.yellow);
	    iminusBox.setBackground(Color.yellow);
	    lineCheckPanel.add(hminusBox);
	    JTextField label = new JTextField("Select only ONE");
	    label.setEditable(false);
	    label.setFont(new Font("Times Roman", Font.BOLD, 12));
	    label.setBackground(Color.yellow);
	    lineCheckPanel.add(label);
	    lineCheckPanel.add(iminusBox);
	    superPanel.add(lineCheckPanel, constraints);
	    String[] bitTitles = new String[hBitNum.length];
		int[] bitNums = new int[hBitNum.length];
		int[] bitTrips = new int[hBitNum.length];
		// Titles and flags are always read for the H- bit numbers, even when the I- line is later
		// chosen.
		DigitalData digitalData = new DigitalData(nodes[0]);
		for (int i = 0; i < hBitNum.length; i++) {
			bitTitles[i] = digitalData.getTitle(hBitNum[i]);
			bitNums[i] = digitalData.getFlags(hBitNum[i]);
			bitTrips[i] = digitalData.getTrips();
		}
		for (int i = 0; i < 18; i++) {
			// The label drops the first three characters of the title; the box name stores its
			// index as text for actionPerformed to parse back.
			JCheckBox bitBox = new JCheckBox(bitTitles[i].substring(3));
			bitBox.setName(i+"");
			// A box is disabled when bit 0x8000 of its flag word is clear, so such bits can't be
			// chosen.
			if ((bitNums[i] & 0x8000) == 0){
				bitBox.setEnabled(false);
			}
			bitBox.addActionListener(this);
			bitPanel.add(bitBox);
		}
		// The bit grid spans four rows; gridheight is set back to 1 so the start panel takes one
		// row.
		constraints.gridheight = 4;
		superPanel.add(bitPanel, constraints);	
	    JPanel startPanel = new JPanel();
		startButton = new JButton("Start Plot");
		startButton.setBackground(Color.green);
		startButton.setForeground(Color.white);
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			startPlot();
		}});
		startPanel.add(startButton);
		constraints.gridheight = 1;
		superPanel.add(startPanel, constraints);
		return superPanel;
	}

	/**
	 * The button text doubles as the run state. On start it disposes any earlier plot window and
	 * creates a new TripPlot. The button only changes to "Stop Plot" when showPlot accepts the
	 * selection. On stop the jobs end but the window stays open.
	 */
	private void startPlot() {
		if (startButton.getText().compareTo("Start Plot")==0) {
			if (tripPlot != null) {
				tripPlot.disposeFrame();
			}			
			tripPlot = new TripPlot();
			if(!tripPlot.showPlot(systems, bitNums, bitText, selectedNodes)) {
				return;
			}
	        startButton.setText("Stop Plot");
	        startButton.setBackground(Color.red);
		}
		else {
			tripPlot.stopPlot();
			startButton.setText("Start Plot");
			startButton.setBackground(Color.green);
		}
	}
	
	/**
	 * Picks the bit number from the table of the current line. For example, box 2 adds "283" under
	 * H- and "315" under I-. Unticking removes the same string and the box label, so the two lists
	 * stay in step only while the line doesn't change.
	 */
	public void actionPerformed(ActionEvent action) {
		JCheckBox thisBox = (JCheckBox)action.getSource();
		int buttonNumber = Integer.parseInt(thisBox.getName());
		if (thisBox.isSelected()) {
			if (systems.contains("I-")) bitNums.add(iBitNum[buttonNumber]+"");
			else
			bitNums.add(hBitNum[buttonNumber]+"");
			bitText.add(thisBox.getText());
		} else {
			if (systems.contains("I-")) {
				if (bitNums.contains(iBitNum[buttonNumber]+""))
					bitNums.removeElement(iBitNum[buttonNumber]+"");				
			} else {
				if (bitNums.contains(hBitNum[buttonNumber]+""))
					bitNums.removeElement(hBitNum[buttonNumber]+"");
			}
			bitText.removeElement(thisBox.getText());
		}

		for (int i = 0; i < bitNums.size(); i++) {
			
			// Prints each selected bit number in hex, e.g. 283 prints as 11b.
			System.out.print(Integer.toHexString(Integer.parseInt(bitNums.elementAt(i))) + " ");
		}
		System.out.println();
	}

	/**
	 * Only selections act. A ChangeListener also fires on rollover and press, so the contains
	 * check turns repeat events for the already-chosen line into no-ops. Unticking a line box
	 * leaves systems unchanged.
	 */
	public void stateChanged(ChangeEvent event) {
		JCheckBox thisBox = (JCheckBox)event.getSource();
		String sysToAdd = "";
		if (thisBox.isSelected() == true) {
			sysToAdd = thisBox.getText();			
			if (systems.contains(sysToAdd)) return;
			// Switching lines, or choosing I- as the first line, clears every bit box and both
			// lists, since bits ticked before any line is chosen come from the H- table. setSelected does not fire
			// actionPerformed, so the lists are cleared here. Unchecking the other box calls this
			// method again with nothing selected.
			if (systems.size() > 0 || sysToAdd.indexOf("I-") != -1) {
		    	for (int i = 0; i < bitPanel.getComponentCount(); i++){
		    		JCheckBox checkBox = (JCheckBox) bitPanel.getComponent(i);
		    		checkBox.setSelected(false);
		    	}
				bitNums.clear();
				bitText.clear();
				// Unticking the other box keeps only one line ticked.
				if (sysToAdd.indexOf("I-") != -1)
					hminusBox.setSelected(false);
				else iminusBox.setSelected(false);
				systems.clear();
			}			
			systems.addElement(sysToAdd);
			selectedNodes.add(new Integer(nodes[0]));
			System.out.println(sysToAdd);
		}
	}
	
}
