/*
 * Shows an editable map of 36 bunch gates for each of four planes: horizontal and vertical proton,
 * and horizontal and vertical pbar. The constructor takes the BunchGating client from the parent,
 * builds the panels and then calls readBunches, which turns each plane's boolean array into green
 * or default backgrounds. The background colour of each gate field is the only edit state: mouse
 * clicks toggle single gates, rows of 12, columns of 3 or a whole plane. Commit Sets turns the
 * colours back into the boolean arrays, writes them through BunchGating and reads them back. Reset
 * reads them again and Cancel hides the frame.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/** This class provides a form of gating bunches.
 * 
 * @see gov.velvetro.controls.applications.ControlShottky
 *
 */
public class BunchGatingFrame extends JFrame {
	
	/**
	 * Order matters here: bunchGating must be fetched before readBunches uses it, and init must
	 * create every gate field before readBunches colours them.
	 */
	public BunchGatingFrame (ControlShottky pp) {
		parent = pp;
		bunchGating = parent.getClassBunchGating();
		pt("bunchGating= "+bunchGating);
		init();
		readBunches();
	}
	
	/**
	 * Builds the whole layout: four plane panels stacked above a row of buttons. Each plane panel
	 * is a grid whose column 0 holds the R1, R2, R3 and All markers in rows 0 to 3. Grid columns 4
	 * to 15 hold the 36 gate fields in rows 0 to 2 and the c1 to c12 column markers in row 3.
	 */
	public void init () {
		setTitle ("Bunch Gating Configure");
		// Closing the window only hides it, the same as Cancel, so the same frame and its field
		// colours can be shown again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(200, 100, 400,600); 	//X,  Y, Width, Height
		setResizable(true);
		JPanel cp = (JPanel) this.getContentPane();
		cp.setLayout(new GridBagLayout());
		
		mainPane = new JPanel();
		cp.add(mainPane, new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
		mainPane.setPreferredSize(new Dimension(400,400));
		mainPane.setLayout(new GridBagLayout());
		
		phPane = new JPanel();
		pvPane = new JPanel();
		ahPane = new JPanel();
		avPane = new JPanel();
		controlPane = new JPanel();
		
		Dimension d = new Dimension (400,140);
		phPane.setPreferredSize(d);
		pvPane.setPreferredSize(d);
		ahPane.setPreferredSize(d);
		avPane.setPreferredSize(d);
		controlPane.setPreferredSize(new Dimension (400,30));
		
		phPane.setLayout(new GridBagLayout());
		pvPane.setLayout(new GridBagLayout());
		ahPane.setLayout(new GridBagLayout());
		avPane.setLayout(new GridBagLayout());
		controlPane.setLayout(new GridBagLayout());
		
		// Each plane panel spans 4 grid rows with weighty 4.0, and the control panel spans 1 row
		// with weighty 1.0, so extra height is shared 4:4:4:4:1.
		mainPane.add(phPane, new GridBagConstraints(0,0,1,4,1.0,4.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0,0));
		mainPane.add(pvPane, new GridBagConstraints(0,4,1,4,1.0,4.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0,0));
		mainPane.add(ahPane, new GridBagConstraints(0,8,1,4,1.0,4.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0,0));
		mainPane.add(avPane, new GridBagConstraints(0,12,1,4,1.0,4.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0,0));
		mainPane.add(controlPane, new GridBagConstraints(0,16,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0,0));
		
		mainPane.setBorder(BorderFactory.createEtchedBorder(Color.gray,Color.white));
		phPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
							"Horizontal Proton (T:SHKGPH)", TitledBorder.CENTER, 
							TitledBorder.ABOVE_TOP, null, cGreen));
		pvPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				"Vertical Proton (T:SHKGPV)", TitledBorder.CENTER, 
				TitledBorder.ABOVE_TOP, null, cGreen));
		ahPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				"Horizontal Pbar (T:SHKGAH)", TitledBorder.CENTER, 
				TitledBorder.ABOVE_TOP, null, cGreen));
		avPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				"Vertical PBar (T:SHKGAV)", TitledBorder.CENTER, 
				TitledBorder.ABOVE_TOP, null, cGreen));
		
		// Button size, shared by all three buttons.
		d = new Dimension (140,20);
		
		// One listener serves all three buttons; it tells them apart by comparing the event source
		// with the button fields.
		GatingListener gl = new GatingListener();
		btCancel = new JButton ("Cancel");
		btCancel.setPreferredSize(d);
		btCancel.addActionListener(gl);
		btCommit = new JButton ("Commit Sets");
		btCommit.setPreferredSize(d);
		btCommit.addActionListener(gl);
		btReset = new JButton ("Reset");
		btReset.setPreferredSize(d);
		btReset.addActionListener(gl);
		controlPane.add(btReset, new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2,2,2,2), 0,0));
		controlPane.add(btCommit, new GridBagConstraints(1,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2,2,2,2), 0,0));
		controlPane.add(btCancel, new GridBagConstraints(2,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2,2,2,2), 0,0));
		
		
		// This 24x18 size is reused for every marker and gate field below. All of them are
		// read-only and react only to clicks through the shared TFMouseListener.
		d = new Dimension (24,18);
		TFMouseListener tfm = new TFMouseListener();
		
		phRow1 = new JTextField ("R1");
		phRow1.setPreferredSize(d);
		phRow1.setHorizontalAlignment(JTextField.CENTER);
		phRow1.setEditable(false);
		phRow1.setBorder(BorderFactory.createRaisedBevelBorder());
		phRow1.addMouseListener(tfm);
		// Captured from the first field before any background is changed. Every later on/off test
		// compares a background against this exact Color object by reference.
		defaultColor = phRow1.getBackground();
		
		phRow2 = new JTextField ("R2");
		phRow2.setPreferredSize(d);
		phRow2.setHorizontalAlignment(JTextField.CENTER);
		phRow2.setEditable(false);
		phRow2.setBorder(BorderFactory.createRaisedBevelBorder());
		phRow2.addMouseListener(tfm);
		
		phRow3 = new JTextField ("R3");
		phRow3.setPreferredSize(d);
		phRow3.setHorizontalAlignment(JTextField.CENTER);
		phRow3.setEditable(false);
		phRow3.setBorder(BorderFactory.createRaisedBevelBorder());
		phRow3.addMouseListener(tfm);
		
		phAll = new JTextField ("All");
		phAll.setPreferredSize(d);
		phAll.setHorizontalAlignment(JTextField.CENTER);
		phAll.setEditable(false);
		phAll.setBorder(BorderFactory.createRaisedBevelBorder());
		phAll.addMouseListener(tfm);
		
		pvRow1 = new JTextField ("R1");
		pvRow1.setPreferredSize(d);
		pvRow1.setHorizontalAlignment(JTextField.CENTER);
		pvRow1.setEditable(false);
		pvRow1.setBorder(BorderFactory.createRaisedBevelBorder());
		pvRow1.addMouseListener(tfm);
		
		pvRow2 = new JTextField ("R2");
		pvRow2.setPreferredSize(d);
		pvRow2.setHorizontalAlignment(JTextField.CENTER);
		pvRow2.setEditable(false);
		pvRow2.setBorder(BorderFactory.createRaisedBevelBorder());
		pvRow2.addMouseListener(tfm);
		
		pvRow3 = new JTextField ("R3");
		pvRow3.setPreferredSize(d);
		pvRow3.setHorizontalAlignment(JTextField.CENTER);
		pvRow3.setEditable(false);
		pvRow3.setBorder(BorderFactory.createRaisedBevelBorder());
		pvRow3.addMouseListener(tfm);
		
		pvAll = new JTextField ("All");
		pvAll.setPreferredSize(d);
		pvAll.setHorizontalAlignment(JTextField.CENTER);
		pvAll.setEditable(false);
		pvAll.setBorder(BorderFactory.createRaisedBevelBorder());
		pvAll.addMouseListener(tfm);
		
		
		ahRow1 = new JTextField ("R1");
		ahRow1.setPreferredSize(d);
		ahRow1.setHorizontalAlignment(JTextField.CENTER);
		ahRow1.setEditable(false);
		ahRow1.setBorder(BorderFactory.createRaisedBevelBorder());
		ahRow1.addMouseListener(tfm);
		
		ahRow2 = new JTextField ("R2");
		ahRow2.setPreferredSize(d);
		ahRow2.setHorizontalAlignment(JTextField.CENTER);
		ahRow2.setEditable(false);
		ahRow2.setBorder(BorderFactory.createRaisedBevelBorder());
		ahRow2.addMouseListener(tfm);
		
		ahRow3 = new JTextField ("R3");
		ahRow3.setPreferredSize(d);
		ahRow3.setHorizontalAlignment(JTextField.CENTER);
		ahRow3.setEditable(false);
		ahRow3.setBorder(BorderFactory.createRaisedBevelBorder());
		ahRow3.addMouseListener(tfm);
		
		ahAll = new JTextField ("All");
		ahAll.setPreferredSize(d);
		ahAll.setHorizontalAlignment(JTextField.CENTER);
		ahAll.setEditable(false);
		ahAll.setBorder(BorderFactory.createRaisedBevelBorder());
		ahAll.addMouseListener(tfm);
		
		avRow1 = new JTextField ("R1");
		avRow1.setPreferredSize(d);
		avRow1.setHorizontalAlignment(JTextField.CENTER);
		avRow1.setEditable(false);
		avRow1.setBorder(BorderFactory.createRaisedBevelBorder());
		avRow1.addMouseListener(tfm);
		
		avRow2 = new JTextField ("R2");
		avRow2.setPreferredSize(d);
		avRow2.setHorizontalAlignment(JTextField.CENTER);
		avRow2.setEditable(false);
		avRow2.setBorder(BorderFactory.createRaisedBevelBorder());
		avRow2.addMouseListener(tfm);
		
		avRow3 = new JTextField ("R3");
		avRow3.setPreferredSize(d);
		avRow3.setHorizontalAlignment(JTextField.CENTER);
		avRow3.setEditable(false);
		avRow3.setBorder(BorderFactory.createRaisedBevelBorder());
		avRow3.addMouseListener(tfm);
		
		avAll = new JTextField ("All");
		avAll.setPreferredSize(d);
		avAll.setHorizontalAlignment(JTextField.CENTER);
		avAll.setEditable(false);
		avAll.setBorder(BorderFactory.createRaisedBevelBorder());
		avAll.addMouseListener(tfm);
		
		phPane.add(phRow1, new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		phPane.add(phRow2, new GridBagConstraints(0,1,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		phPane.add(phRow3, new GridBagConstraints(0,2,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		phPane.add(phAll, new GridBagConstraints(0,3,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		
		pvPane.add(pvRow1, new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		pvPane.add(pvRow2, new GridBagConstraints(0,1,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		pvPane.add(pvRow3, new GridBagConstraints(0,2,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		pvPane.add(pvAll, new GridBagConstraints(0,3,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		
		ahPane.add(ahRow1, new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		ahPane.add(ahRow2, new GridBagConstraints(0,1,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		ahPane.add(ahRow3, new GridBagConstraints(0,2,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		ahPane.add(ahAll, new GridBagConstraints(0,3,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		
		avPane.add(avRow1, new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		avPane.add(avRow2, new GridBagConstraints(0,1,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		avPane.add(avRow3, new GridBagConstraints(0,2,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		avPane.add(avAll, new GridBagConstraints(0,3,1,1,1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		
		
		// Creates the 36 gate fields per plane, labelled "1" to "36". Gate labels are only digits,
		// so the click handler reaches its single-gate branch for them.
		for (int i=0; i<36; i++) {
			phGates[i] = new JTextField(""+(i+1));
			pvGates[i] = new JTextField(""+(i+1));
			ahGates[i] = new JTextField(""+(i+1));
			avGates[i] = new JTextField(""+(i+1));
			
			phGates[i].setPreferredSize(d);
			pvGates[i].setPreferredSize(d);
			ahGates[i].setPreferredSize(d);
			avGates[i].setPreferredSize(d);
			
			phGates[i].setEditable(false);
			pvGates[i].setEditable(false);
			ahGates[i].setEditable(false);
			avGates[i].setEditable(false);
			
			phGates[i].setHorizontalAlignment(JTextField.CENTER);
			pvGates[i].setHorizontalAlignment(JTextField.CENTER);
			ahGates[i].setHorizontalAlignment(JTextField.CENTER);
			avGates[i].setHorizontalAlignment(JTextField.CENTER);
			
			phGates[i].addMouseListener(tfm);
			pvGates[i].addMouseListener(tfm);
			ahGates[i].addMouseListener(tfm);
			avGates[i].addMouseListener(tfm);	
		}
		
		// Creates the column markers "c1" to "c12" per plane. It also places gates 0 to 11 in grid
		// row 0, at grid column i+4 (i=0 gives column 4), and the markers in row 3 under them.
		for (int i=0; i<12; i++) {
			phColGates[i] = new JTextField("c"+(i+1));
			pvColGates[i] = new JTextField("c"+(i+1));
			ahColGates[i] = new JTextField("c"+(i+1));
			avColGates[i] = new JTextField("c"+(i+1));
			phColGates[i].setHorizontalAlignment(JTextField.CENTER);
			pvColGates[i].setHorizontalAlignment(JTextField.CENTER);
			ahColGates[i].setHorizontalAlignment(JTextField.CENTER);
			avColGates[i].setHorizontalAlignment(JTextField.CENTER);
			
			phColGates[i].setPreferredSize(d);
			pvColGates[i].setPreferredSize(d);
			ahColGates[i].setPreferredSize(d);
			avColGates[i].setPreferredSize(d);
			
			phColGates[i].setEditable(false);
			pvColGates[i].setEditable(false);
			ahColGates[i].setEditable(false);
			avColGates[i].setEditable(false);
			
			phColGates[i].setBorder(BorderFactory.createRaisedBevelBorder());
			pvColGates[i].setBorder(BorderFactory.createRaisedBevelBorder());
			ahColGates[i].setBorder(BorderFactory.createRaisedBevelBorder());
			avColGates[i].setBorder(BorderFactory.createRaisedBevelBorder());
			
			phColGates[i].addMouseListener(tfm);
			pvColGates[i].addMouseListener(tfm);
			ahColGates[i].addMouseListener(tfm);
			avColGates[i].addMouseListener(tfm);
			
			phPane.add(phGates[i], new GridBagConstraints(0+i+4,0,1,1,1.0,1.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));
			pvPane.add(pvGates[i], new GridBagConstraints(0+i+4,0,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			ahPane.add(ahGates[i], new GridBagConstraints(0+i+4,0,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			avPane.add(avGates[i], new GridBagConstraints(0+i+4,0,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			
			phPane.add(phColGates[i], new GridBagConstraints(0+i+4,3,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			pvPane.add(pvColGates[i], new GridBagConstraints(0+i+4,3,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			ahPane.add(ahColGates[i], new GridBagConstraints(0+i+4,3,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			avPane.add(avColGates[i], new GridBagConstraints(0+i+4,3,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
		}
		
		// Gates 12 to 23 go in grid row 1. Column i-8 lines them up with the first row: i=12 gives
		// column 4, i=23 gives column 15.
		for (int i=12; i<24; i++) {
			phPane.add(phGates[i], new GridBagConstraints(0+i-8,1,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			pvPane.add(pvGates[i], new GridBagConstraints(0+i-8,1,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			ahPane.add(ahGates[i], new GridBagConstraints(0+i-8,1,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			avPane.add(avGates[i], new GridBagConstraints(0+i-8,1,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
		}
		
		// Gates 24 to 35 go in grid row 2 at column i-20: i=24 gives column 4 and i=35 gives
		// column 15. Each column marker therefore sits under gates i, i+12 and i+24.
		for (int i=24; i<36; i++) {
			phPane.add(phGates[i], new GridBagConstraints(0+i-20,2,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			pvPane.add(pvGates[i], new GridBagConstraints(0+i-20,2,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			ahPane.add(ahGates[i], new GridBagConstraints(0+i-20,2,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
			avPane.add(avGates[i], new GridBagConstraints(0+i-20,2,1,1,1.0,1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0,0,0,0), 0,0));
		}
		
	}
	
	/** Change a range of JTextField colors */
	private void changeColors (JTextField[] bg, Color color, int offset, int end) {
		// Half-open range: indices offset up to end-1 are coloured. For example, offset 12 and end
		// 24 colour the second row.
		for (int i=offset; i<end; i++) {
			bg[i].setBackground(color);
		}
	}
	
	/**
	 * Handles the three buttons. Cancel hides the frame without writing anything, and Reset throws
	 * away unsaved colour edits by reading the gates again.
	 */
	public class GatingListener extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public void actionPerformed (ActionEvent e) {
			Object source = e.getSource();
			if (source == btCancel) {
				setVisible(false);
			} else if (source == btCommit) {
				// The colours are turned into the four value arrays first, so that the setters
				// below send what is currently shown.
				collectValueFromGUI();	
				try{		
					// The four planes are written in turn. If a later setter throws, the earlier
					// planes stay written and readBunches is skipped, so the fields keep the
					// colours that were sent.
					bunchGating.setHorizontalProtonGates(phValue);
					bunchGating.setVerticalProtonGates(pvValue);
					bunchGating.setHorizontalAntiprotonGates(ahValue);
					bunchGating.setVerticalAntiprotonGates(avValue);
					// Reading back after a commit makes the display show what BunchGating now
					// reports, not just what was clicked.
					readBunches();
				} catch (Exception ex) {
					ex.printStackTrace();
					writeMsg("error in setting bunch gating.");
					// The failure goes three ways: stack trace to the console, a line in the
					// parent's message frame, and a severe log entry.
					log.severe("can not set bunch gasting\n"+ex.getMessage());
					return;
				}
			} else if (source == btReset) {
				readBunches();
			}
		}
	}
	
	/** Read the bunches set for each sys. into the internal arrays. */
	public void collectValueFromGUI() {
		// Gate field i maps to array index i+1, so indices 1 to 36 are filled and index 0 is never
		// written. A gate counts as on when its background equals onColor by value.
		for (int i=0; i<36; i++) {
			phValue[i+1] = (phGates[i].getBackground().equals(onColor));
			pvValue[i+1] = (pvGates[i].getBackground().equals(onColor));
			ahValue[i+1] = (ahGates[i].getBackground().equals(onColor));
			avValue[i+1] = (avGates[i].getBackground().equals(onColor));			
		}
	}
	
	/** Read the bunches from the four direction and set the background
	 *  of the JTextiFields to indicate the on bunches.
	 * 
	 *
	 */
	public void readBunches () {
		// Each getter's returned array replaces the stored one. collectValueFromGUI later writes
		// into these same arrays.
		phValue = bunchGating.getHorizontalProtonGates();
		pvValue = bunchGating.getVerticalProtonGates();
		ahValue = bunchGating.getHorizontalAntiprotonGates();
		avValue = bunchGating.getVerticalAntiprotonGates();
		// A null array means that plane could not be read. Its fields keep their current colours
		// and a message goes to the parent. The other planes are still processed.
		if (phValue==null) {
			writeMsg("Can not read from T:SHKGPH for proton horizontal bunches.");
		} else {
			// Only the 36 gate fields are recoloured here. The R1 to R3, All and column markers
			// keep whatever colour they had.
			setGUIBunches(phValue, phGates);
		}
		if (pvValue==null) {
			writeMsg("Can not read from T:SHKGPV for proton vertical bunches.");
		} else {
			setGUIBunches(pvValue, pvGates);
		}
		if (ahValue==null) {
			writeMsg("Can not read from T:SHKGAH for pbar horizontal bunches.");
		} else {
			setGUIBunches(ahValue, ahGates);
		}
		if (avValue==null) {
			writeMsg("Can not read from T:SHKGAV for pbar vertical bunches.");
		} else {
			setGUIBunches(avValue, avGates);
		}
	}
	
	/** Light up the JTextiFields to indicate the on bunches.
	 * 
	 *
	 */
	private void setGUIBunches (boolean[] v37, JTextField[] b36) {
		// The boolean array is read at indices 1 to 36, so it must have at least 37 entries. Index
		// 0 is ignored; for example v37[1] sets field 0, labelled "1".
		for(int i=0; i<36; i++) {
			// An off gate gets the shared defaultColor object itself, so a later click sees it as
			// off through the reference comparison.
			if (v37[i+1]==true) {
				b36[i].setBackground(onColor);
			} else {
				b36[i].setBackground(defaultColor);
			}
		}
	}
	
	/** Write message string to Shottky message frame */
	public void writeMsg (String msg) {
		// Messages are passed to the parent's addMsg.
		parent.addMsg(msg);
	}
	
	/**
	 * Decides what a click toggles from the clicked field's text: "All", then any text with 'R',
	 * then any text with 'c', and otherwise a single gate. The new state is the opposite of the
	 * clicked field's current background.
	 */
	public class TFMouseListener implements MouseListener {
		public void mouseClicked (MouseEvent e) {
			Object source = e.getSource();
			// The cast holds because this listener is only added to JTextFields in init.
			String text = ((JTextField)source).getText();
			Color bc = ((Component)source).getBackground();
			pt(text+" clicked");
			// An All marker toggles its whole plane: all 36 gates, all 12 column markers and the
			// three row markers all take the new colour.
			if (text.equals("All")) {
				JTextField[] bg = null;
				JTextField[] col = null;
				JTextField r1 = null, r2 = null, r3 = null;
				if(source==phAll) {
					bg = phGates;
					col = phColGates;
					r1 = phRow1;
					r2 = phRow2;
					r3 = phRow3;
				} else if (source==pvAll) {
					bg = pvGates;
					col = pvColGates;
					r1 = pvRow1;
					r2 = pvRow2;
					r3 = pvRow3;
				} else if (source==ahAll) {
					bg = ahGates;
					col = ahColGates;
					r1 = ahRow1;
					r2 = ahRow2;
					r3 = ahRow3;
				} else if (source==avAll) {
					bg = avGates;
					col = avColGates;
					r1 = avRow1;
					r2 = avRow2;
					r3 = avRow3;
				}
				// This is a reference test, so the field counts as off only when its background is
				// the very defaultColor object. Any other colour, onColor included, counts as on.
				if (bc==defaultColor) {
					((Component)source).setBackground(onColor);
					changeColors (bg, onColor, 0, 36);
					changeColors(col, onColor, 0, 12);
					// The row markers are set too, so that their colour matches the whole plane
					// after the toggle.
					r1.setBackground(onColor);
					r2.setBackground(onColor);
					r3.setBackground(onColor);
				} else {
					((Component)source).setBackground(defaultColor);
					changeColors (bg, defaultColor, 0, 36);
					changeColors(col, defaultColor, 0, 12);
					r1.setBackground(defaultColor);
					r2.setBackground(defaultColor);
					r3.setBackground(defaultColor);
				}
			} else if (text.indexOf('R')>=0) {
				JTextField[] row = null;
				int i =0, end = 0;
				if (source==phRow1) { row = phGates; i= 0; end =12;} 
				else if (source==phRow2) { row= phGates; i=12; end=24;}
				else if (source==phRow3) { row = phGates; i = 24; end= 36;}
				else if (source==pvRow1) { row = pvGates; i= 0; end =12;} 
				else if (source==pvRow2) { row = pvGates; i=12; end=24;}
				else if (source==pvRow3) { row = pvGates; i = 24; end= 36;}
				else if (source==ahRow1) { row = ahGates; i= 0; end =12;} 
				else if (source==ahRow2) { row = ahGates; i=12; end=24;}
				else if (source==ahRow3) { row = ahGates; i = 24; end= 36;}
				else if (source==avRow1) { row = avGates; i= 0; end =12;} 
				else if (source==avRow2) { row = avGates; i=12; end=24;}
				else if (source==avRow3) { row = avGates; i = 24; end= 36;}
				// Only the marker and the gates in its row change. The plane's All marker and
				// column markers keep their colours.
				if (bc==defaultColor) {
					((Component)source).setBackground(onColor);
					changeColors(row, onColor, i, end);
				} else {
					((Component)source).setBackground(defaultColor);
					changeColors(row, defaultColor, i, end);
				}
				
			} else if (text.indexOf('c')>=0) {
				JTextField[] col = null;
				int i;
				// The loop breaks on the matching marker, so i is left at that marker's index and
				// is used right after the loop.
				for (i=0;i<12;i++) {
					if (source==phColGates[i]) { col = phGates; break;}
					else if (source==pvColGates[i]) { col = pvGates; break;}
					else if (source==ahColGates[i]) { col = ahGates; break;}
					else if (source==avColGates[i]) { col = avGates; break;}
				}
				if (bc==defaultColor) {
					((Component)source).setBackground(onColor);
					// For example, c3 gives i=2, so gate indices 2, 14 and 26 change; these are
					// the fields labelled 3, 15 and 27.
					col[i].setBackground(onColor);
					col[i+12].setBackground(onColor);
					col[i+24].setBackground(onColor);
				} else {
					((Component)source).setBackground(defaultColor);
					col[i].setBackground(defaultColor);
					col[i+12].setBackground(defaultColor);
					col[i+24].setBackground(defaultColor);
				}
			} else {
				// A single gate field flips on its own; no marker colours change.
				if (bc==defaultColor) {
					((Component)source).setBackground(onColor);
				} else {
					((Component)source).setBackground(defaultColor);
				}
			}
		}
		
		/**
		 * Only clicks matter, so the other MouseListener callbacks do nothing.
		 */
		public void mousePressed(MouseEvent mouseevent) {		
		}
		public void mouseReleased(MouseEvent mouseevent) {
		}
		
		public void mouseEntered(MouseEvent mouseevent) {
		}
		
		public void mouseExited(MouseEvent mouseevent) {		
		}	
	}
	
	
    ///////////////////////////////////////////////////////////////
    ///	debugging
    /// //////////////////////////////////////////////////////////
    public static boolean zongBug = true;
    /**
     * With zongBug true and bugLevel 0, every pt call prints, because pt(String) uses level 0.
     */
    public static int bugLevel=0;
    /** print message */
    public static void pt (int level, String msg) {
    	// A message prints only when its level is at least bugLevel and zongBug is on. Raising
    	// bugLevel to 1 silences every level-0 call.
    	if (level>= bugLevel && zongBug) System.out.println ("lev "+level+" "+msg);
    }
    /** print message only if level greater or equal to the static bugLevel and zongBug is true. */
    public static void pt (String msg) { pt(0, msg); }
	
    /**
     * This field is static, so all frames share it, and each init sets it again from its first row
     * marker.
     */
    private static Color defaultColor;
    /**
     * Marks an on gate or marker. collectValueFromGUI compares against it by value, while the
     * click handler tests against defaultColor by reference.
     */
    private static Color onColor = Color.green.darker();
	ControlShottky parent;
	
	private BunchGating bunchGating;
	
	JPanel mainPane;
	
	JPanel phPane;
	JPanel pvPane;
	JPanel ahPane;
	JPanel avPane;
	JPanel controlPane;
	
	/**
	 * Indexed 1 to 36 against gate fields 0 to 35. Each array is null when its last read failed.
	 */
	private boolean[] phValue;
    private boolean[] pvValue;
    private boolean[] ahValue;
    private boolean[] avValue;
	
	/**
	 * Gate fields per plane in label order: indices 0 to 11, 12 to 23 and 24 to 35 make up the
	 * three rows of 12.
	 */
	JTextField[] phGates = new JTextField [36];
	JTextField phRow1, phRow2, phRow3, phAll;
	JTextField[] phColGates = new JTextField [12];
	
	JTextField[] pvGates = new JTextField [36];
	JTextField pvRow1, pvRow2, pvRow3, pvAll;
	JTextField[] pvColGates = new JTextField [12];
	
	JTextField[] ahGates = new JTextField [36];
	JTextField ahRow1, ahRow2, ahRow3, ahAll;
	JTextField[] ahColGates = new JTextField [12];
	
	JTextField[] avGates = new JTextField [36];
	JTextField avRow1, avRow2, avRow3, avAll;
	JTextField[] avColGates = new JTextField [12];
	
	JButton btCancel, btReset, btCommit;
	
	/**
	 * The logger is named after the application package rather than this class.
	 */
	private static final Logger log = Logger.getLogger("gov.velvetro.controls.applications.ControlShottky");
	private static final long serialVersionUID = 1L;
	/**
	 * Colour of the four plane panel titles.
	 */
	public static Color cGreen = new Color(0,128,0);
}
