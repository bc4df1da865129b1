/*
 * Shows a device's basic status property and its PDB in one Swing panel, and turns edits made
 * there into command strings for the main window. dumpProperty builds a Status_Bean from a
 * UnitDevice, fills the fields and keeps the property, device, PDB characters and colours that
 * later calls read. toggleEditMode makes a subset of fields editable and attaches the mouse and
 * action listeners. Those listeners open dialogs and popups, colour each changed value green and
 * call generateSsdnDabbel, generateProDabbel or generatePdbDabbel. Each of these puts its command
 * string into d80.mainChanged under key 40, 41 or 42, and deleteAction uses key 83. Leaving edit
 * mode reloads the device through dumpProperty, so it relies on an earlier dumpProperty having set
 * theDevice.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.Status_Bean;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Implementing DbServer.Constants makes that interface's constants usable here without
 * qualification.
 */
public class StatusPane extends JPanel implements DbServer.Constants {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The main window is kept for its mainChanged map, its msgTextArea and its unitDevice, which
	 * the action methods read and write. init only builds the layout, so the fields stay empty
	 * until dumpProperty is called.
	 */
	public StatusPane(D80MainWindow d80){
		this.d80 = d80;
		init();
	}
	/**
	 * Field initializers run before the constructor body, so every panel, label, field and button
	 * declared at the end of the class already exists here. init only arranges and styles them,
	 * hides the edit-only buttons and registers the shared listener instances.
	 */
	private void init(){
		setVisible(true);
		setPreferredSize(new Dimension(780,400));
		// StatusBlock is the only direct child of this panel; every row panel below is placed
		// inside it.
		add(StatusBlock);
    	// The title is drawn in white over an empty border, so no frame line shows around the
    	// panel.
    	setBorder( new TitledBorder(new EmptyBorder(0,0,0,0), "Status Information",TitledBorder.LEFT,TitledBorder.DEFAULT_JUSTIFICATION,null,java.awt.Color.white));
    	
    	/*== status block ==*/
		setMinimumSize(new Dimension(780,40));
		// Most components below are placed with fill NONE, so these preferred sizes are the widths
		// they actually get.
		StatusBlock.setPreferredSize(new Dimension(780,330));
		Dimension tt = new Dimension(200,17);
		statusBlockInfoTx.setPreferredSize(tt);
		statusPdbInfoTx.setPreferredSize(tt);	
		Dimension h = new Dimension(160,17);
		ssdnTx.setPreferredSize(h);
		extendedTextBt.setPreferredSize(h);
		deletePropertyBt.setPreferredSize(h);		
		Dimension ft = new Dimension(140,17);
		addPropertyBt.setPreferredSize(ft);
		cancelPropertyBt.setPreferredSize(ft);
		// The add and cancel buttons stay hidden until setButtonEnable or addPropertyAction shows
		// them.
		addPropertyBt.setVisible(false);
		cancelPropertyBt.setVisible(false);
		
		addPdbBt.setPreferredSize(ft);
		addPdbBt.setVisible(false);
		cancelPdbBt.setPreferredSize(ft);
		cancelPdbBt.setVisible(false);
		
		Dimension ff = new Dimension(100,17);
		defaultDataSizeTx.setPreferredSize(ff);
		maxArraySizeTx.setPreferredSize(ff);
		atomicSizeTx.setPreferredSize(ff);
		ftdTx.setPreferredSize(ff);
		addrModeTx.setPreferredSize(ff);
		rawStatusTx.setPreferredSize(ff);
		statusTextTx.setPreferredSize(ff);
		onTx.setPreferredSize(ff);
    	readyTx.setPreferredSize(ff);
    	remoteTx.setPreferredSize(ff);
    	positiveTx.setPreferredSize(ff);
    	rampTx.setPreferredSize(ff);
		onAttrTx.setPreferredSize(ff);
		readyAttrTx.setPreferredSize(ff);
		remoteAttrTx.setPreferredSize(ff);
		polarityAttrTx.setPreferredSize(ff);
		dataLengthTx.setPreferredSize(ff);
		rampAttrTx.setPreferredSize(ff);
		crateTx.setPreferredSize(ff);
		slotTx.setPreferredSize(ff);	
		
		Dimension gg = new Dimension(20,17);
		onAttr2Tx.setPreferredSize(gg);
		readyAttr2Tx.setPreferredSize(gg);
		remoteAttr2Tx.setPreferredSize(gg);
		polarityAttr2Tx.setPreferredSize(gg);
		
		Dimension ee = new Dimension(40,17);
		onCharacterTx.setPreferredSize(ee);
		readyCharacterTx.setPreferredSize(ee);
		remoteCharacterTx.setPreferredSize(ee);
		posCharacterTx.setPreferredSize(ee);		
		
		
		/** add action listener **/
		extendedTextBt.addActionListener(actionListener);
		// Every button and popup item shares the single actionListener, which dispatches on the
		// event source. The same instance must later be passed to removeActionListener for removal
		// to work.
		deletePropertyBt.addActionListener(actionListener);
		addPropertyBt.addActionListener(actionListener);
		cancelPropertyBt.addActionListener(actionListener);
		// Delete Property is shown only in edit mode and only for a device that already has a
		// property (see setButtonEnable).
		deletePropertyBt.setVisible(false);
		addPdbBt.addActionListener(actionListener);
		cancelPdbBt.addActionListener(actionListener);	

		// All row panels are 740 wide. pdbRow2 and pdbRow3 are taller because they hold two and
		// three grid rows of fields.
		Dimension ww = new Dimension(740,17);
		blockRow1.setPreferredSize(ww);
		blockRow2.setPreferredSize(ww);
		blockRow3.setPreferredSize(ww);
		blockRow4.setPreferredSize(ww);
		blockRow5.setPreferredSize(ww);
		blockRow6.setPreferredSize(ww);

		pdbRow1.setPreferredSize(ww);
		pdbRow2.setPreferredSize(new Dimension(740,40));
		pdbRow3.setPreferredSize(new Dimension(740,60));
		pdbRow4.setPreferredSize(ww);
		pdbRow5.setPreferredSize(ww);

		/* Row 1 */
		statusBlockInfoLb.setForeground(Color.white);
		statusBlockInfoTx.setForeground(Color.red);
		// Labels take no extra space (weight 0). The value next to each label has weight 1.0 with
		// anchor WEST, so leftover width collects to its right and the pair stays left-aligned.
		blockRow1.add(statusBlockInfoLb,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow1.add(statusBlockInfoTx,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));

		/* Row 2*/
		blockRow2.add(ssdnLb,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow2.add(ssdnTx,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		// cancelPropertyBt sits in column 3. deletePropertyBt and addPropertyBt share column 4,
		// and the visibility changes in setButtonEnable and addPropertyAction switch which one is
		// shown there.
		blockRow2.add(cancelPropertyBt,new GridBagConstraints(3,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow2.add(deletePropertyBt,new GridBagConstraints(4,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow2.add(addPropertyBt,new GridBagConstraints(4,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));

		/* Row 3*/
		blockRow3.add(defaultDataSizeLb,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		// In each row, labels go in even columns and their values in the odd column to the right.
		blockRow3.add(maxArraySizeLb,new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow3.add(atomicSizeLb,new GridBagConstraints(4,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));

		blockRow3.add(defaultDataSizeTx,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow3.add(maxArraySizeTx,new GridBagConstraints(3,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow3.add(atomicSizeTx,new GridBagConstraints(5,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		


		/* Row 4 */
		blockRow4.add(ftdLb,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		// The FTD value has weight 0, so the spare width of this row goes to the address-mode
		// column instead.
		blockRow4.add(addrModeLb,new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow4.add(ftdTx,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow4.add(addrModeTx,new GridBagConstraints(3,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));

		
		/* Row 5 */	
		blockRow5.add(rawStatusLb,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		// statusTextTx is a JTextPane rather than a text field so that setStatusColorText can
		// colour each character on its own.
		blockRow5.add(statusTextLb,new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		
		blockRow5.add(rawStatusTx,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow5.add(statusTextTx,new GridBagConstraints(3,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));

		
		/* Row 6 */		
		blockRow6.add(onLb,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		// Row 6 holds five label/value pairs in columns 0 to 9.
		blockRow6.add(readyLb,new GridBagConstraints(2,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow6.add(remoteLb,new GridBagConstraints(4,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow6.add(positiveLb,new GridBagConstraints(6,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow6.add(rampLb,new GridBagConstraints(8,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));

		blockRow6.add(onTx,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow6.add(readyTx,new GridBagConstraints(3,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow6.add(remoteTx,new GridBagConstraints(5,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow6.add(positiveTx,new GridBagConstraints(7,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		blockRow6.add(rampTx,new GridBagConstraints(9,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));


		// The six status rows occupy grid rows 0 to 5, span two columns and stretch horizontally.
		// The PDB rows continue at grid rows 6 to 10.
		StatusBlock.add(blockRow1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(blockRow2, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(blockRow3, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(blockRow4, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(blockRow5, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(blockRow6, new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,1,0,1), 0, 0));

		
		/*== pdb block==*/
		/* PDB Row1 */
		statusPdbInfoLb.setForeground(Color.white);
		// The two info labels are red JLabels and are used only for messages such as "No entry for
		// this device."
		statusPdbInfoTx.setForeground(Color.red);
		pdbRow1.add(statusPdbInfoLb,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow1.add(statusPdbInfoTx,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow1.add(cancelPdbBt,new GridBagConstraints(2,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow1.add(addPdbBt,new GridBagConstraints(3,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));

		
		/* PDB Row2  */
		pdbRow2.add(onAttrLb,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		// pdbRow2 is a two-by-two grid of attribute pairs. Each pair is a wide value field (fill
		// HORIZONTAL) followed by a narrow second field that holds "N" or "I".
		pdbRow2.add(readyAttrLb,new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow2.add(remoteAttrLb,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow2.add(polarityAttrLb,new GridBagConstraints(3,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		
		pdbRow2.add(onAttrTx,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,1,0,1),0,0));
		pdbRow2.add(onAttr2Tx,new GridBagConstraints(2,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow2.add(readyAttrTx,new GridBagConstraints(4,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,1,0,1),0,0));
		pdbRow2.add(readyAttr2Tx,new GridBagConstraints(5,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow2.add(remoteAttrTx,new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,1,0,1),0,0));
		pdbRow2.add(remoteAttr2Tx,new GridBagConstraints(2,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow2.add(polarityAttrTx,new GridBagConstraints(4,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,1,0,1),0,0));
		pdbRow2.add(polarityAttr2Tx,new GridBagConstraints(5,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		


/* PDB Row3  */
		pdbRow3.add(dataLengthLb,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(rampAttrLb,new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(onCharacterLb,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(readyCharacterLb,new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(remoteCharacterLb,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(posCharacterLb,new GridBagConstraints(2,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		
		pdbRow3.add(dataLengthTx,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(rampAttrTx,new GridBagConstraints(3,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(onCharacterTx,new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(readyCharacterTx,new GridBagConstraints(3,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(remoteCharacterTx,new GridBagConstraints(1,2,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow3.add(posCharacterTx,new GridBagConstraints(3,2,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		
		/* PDB Row4  */
		pdbRow4.add(crateLb,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		// Crate and slot are shown or hidden together by dumpProperty, depending on whether the
		// database entry has a crate.
		pdbRow4.add(crateTx,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow4.add(slotLb,new GridBagConstraints(2,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		pdbRow4.add(slotTx,new GridBagConstraints(3,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));
		
		/* PDB Row5*/		
		pdbRow5.add(extendedTextBt,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,0,1),0,0));




		// Unlike the status rows, PDB rows 2 to 5 use fill NONE, so they keep their 740-wide
		// preferred size instead of stretching.
		StatusBlock.add(pdbRow1, new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(pdbRow2, new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(pdbRow3, new GridBagConstraints(0, 8, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(pdbRow4, new GridBagConstraints(0, 9, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,1,0,1), 0, 0));
		StatusBlock.add(pdbRow5, new GridBagConstraints(0, 10, 2, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,1,0,1), 0, 0));



		// Every value field starts read-only. setTextFieldEditable later toggles only a subset of
		// them. Atomic size, address mode, raw status, status text, the five state fields, crate,
		// slot and the four character panes are never made editable; the character panes change
		// only through StsCharactorDialog.
		ssdnTx.setEditable(false);
		defaultDataSizeTx.setEditable(false);
		maxArraySizeTx.setEditable(false);
		atomicSizeTx.setEditable(false);
		ftdTx.setEditable(false);
		addrModeTx.setEditable(false);
		rawStatusTx.setEditable(false);
		statusTextTx.setEditable(false);
		onTx.setEditable(false);
		readyTx.setEditable(false);
		remoteTx.setEditable(false);
		positiveTx.setEditable(false);
		rampTx.setEditable(false);
		onAttrTx.setEditable(false);
		onAttr2Tx.setEditable(false);
		readyAttrTx.setEditable(false);
		readyAttr2Tx.setEditable(false);
		remoteAttrTx.setEditable(false);
		remoteAttr2Tx.setEditable(false);
		polarityAttrTx.setEditable(false);
		polarityAttr2Tx.setEditable(false);
		dataLengthTx.setEditable(false);
		rampAttrTx.setEditable(false);
		onCharacterTx.setEditable(false);
		readyCharacterTx.setEditable(false);
		remoteCharacterTx.setEditable(false);
		posCharacterTx.setEditable(false);
		crateTx.setEditable(false);
		slotTx.setEditable(false);
		// The character panes get a grey line border and bold font. Their background changes to
		// white in edit mode and back in setTextFieldEditable.
		onCharacterTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
		onCharacterTx.setBorder(BorderFactory.createLineBorder(Color.gray));
		onCharacterTx.setFont(DeviceToolManager.BOLDFONT);
		
		readyCharacterTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
		readyCharacterTx.setBorder(BorderFactory.createLineBorder(Color.gray));
		readyCharacterTx.setFont(DeviceToolManager.BOLDFONT);
		
		posCharacterTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
		posCharacterTx.setBorder(BorderFactory.createLineBorder(Color.gray));
		posCharacterTx.setFont(DeviceToolManager.BOLDFONT);
		
		remoteCharacterTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
		remoteCharacterTx.setBorder(BorderFactory.createLineBorder(Color.gray));
		remoteCharacterTx.setFont(DeviceToolManager.BOLDFONT);
		
		statusTextTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
		statusTextTx.setBorder(BorderFactory.createLineBorder(Color.gray));
		statusTextTx.setFont(DeviceToolManager.BOLDFONT);
		
		/* add ftd menu item */
		ftdMenu.add(ftdItem1);ftdMenu.add(ftdItem2);ftdMenu.add(ftdItem3);
		// Clicking ftdTx in edit mode shows this popup at the click point (ftdAction). Its three
		// items write the FTD text in the three forms that generateProDabbel can parse.
		ftdItem1.addActionListener(actionListener);
		ftdItem2.addActionListener(actionListener);
		ftdItem3.addActionListener(actionListener);
	}
	
	/**
	 * Writes an eight-byte SSDN, formatted by DeviceToolManager, into the SSDN field. It neither
	 * updates ssdnDefault nor stores a command in mainChanged.
	 */
	public void changeSSDNText(byte[] buff){
		String tmp = DeviceToolManager.formate_8Bytes_toString(buff);
		ssdnTx.setText(tmp);
	}

	/**
	 * @param theDevice
	 * fill the pane with the basic status property of the device
	 */
	public void dumpProperty(UnitDevice theDevice){
		// A fresh Status_Bean is built for each load. The four ALT flags are cleared, so bits 0x10
		// to 0x80 stay clear in generatePdbDabbel until a flag is set again.
		status_Bean=new Status_Bean(theDevice);
		ONALT_UPDATED=false;
		RDYALT_UPDATED=false;
		REMALT_UPDATED=false;
		POSALT_UPDATED=false;
		
		// theDevice must be stored before any return, because toggleEditMode and generatePdbDabbel
		// use it even when the device has no property.
		this.theDevice = theDevice;
		theProperty = status_Bean.getTheProperty();
		// clearPane also clears showSave and showPdbSave, so the Add buttons restart in their
		// first state. Nulling extBitText makes attrAction rebuild the bit descriptions for this
		// device.
		clearPane();
		extBitText = null;
		// Without a property only the two info messages are shown and Extended Text is disabled.
		// The other fields stay blank.
		if(theProperty == null){
			statusBlockInfoTx.setText(status_Bean.getBlockInfo());
			statusPdbInfoTx.setText(status_Bean.getPdbInfo());
			extendedTextBt.setEnabled(false);
			return;
		}
		extendedTextBt.setEnabled(true);
		ssdnTx.setText(status_Bean.getSsdn());
		// The loaded SSDN is kept trimmed, so ssdnChangedAction can tell whether the user returned
		// the field to its original text.
		ssdnDefault = ssdnTx.getText().trim();
		
		defaultDataSizeTx.setText(String.valueOf(status_Bean.getDataSize()));
		maxArraySizeTx.setText(String.valueOf(status_Bean.getMaxArraySize()));
		atomicSizeTx.setText(String.valueOf(status_Bean.getAtomicSize()));

		
			ftdTx.setText(status_Bean.getFtd());
			addrModeTx.setText(status_Bean.getAddrMode());
		
		if(theProperty.getPdb() != null){
			// pdbChar and pdbColor are kept in fields because setStatusColorText and the character
			// panes reuse them after this call. Their first index is 0 for on, 1 for ready, 2 for
			// remote and 3 for polarity; their second index is 0 for the on value and 1 for the
			// off value.
			BasicStatusScaling pdb = (BasicStatusScaling)theProperty.getPdb();
			pdbChar = pdb.getPdbChars();
			pdbColor = pdb.getPdbColor();
			if(classBugs)System.out.println("on is define=="+pdb.getDefined()[0]);

			
			// Each of the four attribute rows is filled only when its getDefined() flag is set. An
			// undefined row keeps the blank fields left by clearPane.
			if(pdb.getDefined()[0]){
				onAttrTx.setText(status_Bean.getOnAttr1());
				onAttr2Tx.setText(status_Bean.getOnAttr2());				
				setColorText(onCharacterTx,pdbChar[0][0],pdbChar[0][1],pdbColor[0][0],pdbColor[0][1]);
			}
			
			if(pdb.getDefined()[1]){
				readyAttrTx.setText(status_Bean.getReadyAttr1());
				readyAttr2Tx.setText(status_Bean.getReadyAttr2());
				setColorText(readyCharacterTx,pdbChar[1][0],pdbChar[1][1],pdbColor[1][0],pdbColor[1][1]);
			}	
			
			if(pdb.getDefined()[2]){
				remoteAttrTx.setText(status_Bean.getRemoteAttr1());
				remoteAttr2Tx.setText(status_Bean.getRemoteAttr2());
				setColorText(remoteCharacterTx,pdbChar[2][0],pdbChar[2][1],pdbColor[2][0],pdbColor[2][1]);
			}	
			
			if(pdb.getDefined()[3]){
				polarityAttrTx.setText(status_Bean.getPolarityAttr1());
				polarityAttr2Tx.setText(status_Bean.getPolarityAttr2());
				setColorText(posCharacterTx,pdbChar[3][0],pdbChar[3][1],pdbColor[3][0],pdbColor[3][1]);
			}
						
			dataLengthTx.setText( String.valueOf(status_Bean.getDataLength()));
			rampAttrTx.setText(status_Bean.getRampAttr());
			
			// A crate of -1 means the database entry has none, and then the crate and slot fields
			// and labels are hidden. Their visibility changes only here, when a PDB exists.
			if(theProperty.getWhatDb().getCrate() != -1){
				crateLb.setVisible(true);crateTx.setVisible(true);slotLb.setVisible(true);slotTx.setVisible(true);
				crateTx.setText(status_Bean.getCrate());
				slotTx.setText( status_Bean.getSlot());
			}else{
				crateLb.setVisible(false);crateTx.setVisible(false);slotLb.setVisible(false);slotTx.setVisible(false);
			}
			
		}else{
			// Without a PDB only the PDB info message is set. The attribute and character fields
			// stay empty.
			statusPdbInfoTx.setText(status_Bean.getPdbInfo());
		}
	}
	
	/**
	 * Runs when Enter is pressed in ssdnTx, because the action listener is attached there only in
	 * edit mode.
	 */
	public void ssdnChangedAction(){
		// ssdnDefault is set only by dumpProperty for a device that has a property, so it is
		// compared only while such a property is loaded.
		if (theProperty != null && ssdnDefault.equals(ssdnTx.getText().trim())) {
			ssdnTx.setForeground(DeviceToolManager.BLACK);
			d80.mainChanged.remove(new Integer(40));
		} else generateSsdnDabbel();
	}
	
	/**
	 * Example: the field text "0000/0000/0000/0000" gives "SSDNHX BASTAT (0000/0000/0000/0000)"
	 * plus a newline under key 40. ssdnChangedAction and cancelPropertyAction remove that same
	 * key.
	 */
	public void generateSsdnDabbel(){
		ssdnTx.setForeground(DeviceToolManager.GREEN);
		String rpc = "SSDNHX BASTAT ("+ssdnTx.getText().trim()+")\n";
		d80.mainChanged.put(new Integer(40), rpc);
	}
	
	/**
	 * @param origin
	 * setColor in the status text pane
	 */
	public void setStatusColorText(String origin){
		// Each character of origin is matched against every trimmed pdbChar entry. The first match
		// inserts that entry, in its pdbColor, at the next position, and characters with no match
		// are skipped. Example: if "A" equals pdbChar[0][0], origin "A?" with no match for "?"
		// inserts only pdbChar[0][0], at offset 0. pdbChar must already be loaded by dumpProperty
		// or attrAction. The pane is not cleared, so existing text ends up after the inserted
		// characters.
		StyleContext sc = new StyleContext();
		AttributeSet aSet = sc.getEmptySet();
		m_doc = (DefaultStyledDocument)statusTextTx.getDocument();
		int m = 0; //text index per each state
		for(int i=0;i<origin.trim().length();i++){
			outer:
				for(int row=0;row<pdbChar.length;row++){
					for(int colum = 0;colum<pdbChar[row].length;colum++){
						if(pdbChar[row][colum].trim().equals(origin.substring(i,i+1))){
							try{
								aSet = sc.addAttribute(aSet,StyleConstants.Foreground, pdbColor[row][colum]);
								m_doc.insertString(m,pdbChar[row][colum] , aSet);
								// m advances by one per match, counting inserted entries rather
								// than characters of origin.
								m++;
								break outer;
							}catch(Exception e){
								e.printStackTrace();
							}									
						}				
					}
				}
		}
	}
	
	/**
	 * @param txp
	 * setColor in the character texfield
	 */
	public void setColorText(JTextPane txp,String on,String off,Color onColor,Color offColor){
		// The pane is emptied, then off is inserted at offset 0 in offColor and on at offset 1 in
		// onColor. With one-character strings the pane reads off then on, and generatePdbDabbel
		// later reads the colours and characters back by those positions.
		txp.setText("");
		StyleContext sc = new StyleContext();
		AttributeSet aSet = sc.getEmptySet();
		m_doc = (DefaultStyledDocument)txp.getDocument();
		try{
			aSet = sc.addAttribute(aSet,StyleConstants.Foreground, offColor);
			m_doc.insertString(0,off,aSet);
			aSet = sc.addAttribute(aSet,StyleConstants.Foreground, onColor);
			m_doc.insertString(1,on,aSet);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * clear the pane
	 */
	public void clearPane(){
		// Blanks every field and both info labels and resets the two Add/Save toggles. Button
		// texts, button visibility, crate/slot visibility and isDeleteMode are left unchanged.
		ssdnTx.setText("");
		defaultDataSizeTx.setText("");
		maxArraySizeTx.setText("");
		atomicSizeTx.setText("");
		ftdTx.setText("");
		addrModeTx.setText("");
		rawStatusTx.setText("");
		statusTextTx.setText("");
		onTx.setText("");
	    readyTx.setText("");
	    remoteTx.setText("");
	    positiveTx.setText("");
	    rampTx.setText("");
		onAttrTx.setText("");
		onAttr2Tx.setText("");
		readyAttrTx.setText("");
		readyAttr2Tx.setText("");
		remoteAttrTx.setText("");
		remoteAttr2Tx.setText("");
		polarityAttrTx.setText("");
		polarityAttr2Tx.setText("");
		dataLengthTx.setText("");
		rampAttrTx.setText("");
		onCharacterTx.setText("");
		readyCharacterTx.setText("");
		remoteCharacterTx.setText("");
		posCharacterTx.setText("");
		crateTx.setText("");
		slotTx.setText("");
		
		statusBlockInfoTx.setText("");
		statusPdbInfoTx.setText("");
		showSave = false;
		showPdbSave = false;

	}
	
	public void toggleEditMode(){
		// Each call flips the mode. Listeners are added on entry and removed on exit with the same
		// instances, so alternating calls keep at most one registration of each per component.
		isEditMode = !isEditMode;
		setTextFieldEditable(isEditMode);
		setButtonEnable(isEditMode);
		if(isEditMode){
			// Only ssdnTx reacts to Enter. The other editable values are changed by clicking,
			// through the dialogs and popup in StatusMouseAction.
			ssdnTx.addActionListener(actionListener);
			defaultDataSizeTx.addMouseListener(mouseAction);
			maxArraySizeTx.addMouseListener(mouseAction);
			ftdTx.addMouseListener(mouseAction);
			onAttrTx.addMouseListener(mouseAction);
			onAttr2Tx.addMouseListener(mouseAction);
			readyAttrTx.addMouseListener(mouseAction);
			readyAttr2Tx.addMouseListener(mouseAction);
			remoteAttrTx.addMouseListener(mouseAction);
			remoteAttr2Tx.addMouseListener(mouseAction);
			polarityAttrTx.addMouseListener(mouseAction);
			polarityAttr2Tx.addMouseListener(mouseAction);	
			dataLengthTx.addMouseListener(mouseAction);
			rampAttrTx.addMouseListener(mouseAction);
			onCharacterTx.addMouseListener(mouseAction);
			readyCharacterTx.addMouseListener(mouseAction);
			remoteCharacterTx.addMouseListener(mouseAction);
			posCharacterTx.addMouseListener(mouseAction);
		}else{
			ssdnTx.removeActionListener(actionListener);
			defaultDataSizeTx.removeMouseListener(mouseAction);
			maxArraySizeTx.removeMouseListener(mouseAction);
			ftdTx.removeMouseListener(mouseAction);
			onAttrTx.removeMouseListener(mouseAction);
			onAttr2Tx.removeMouseListener(mouseAction);
			readyAttrTx.removeMouseListener(mouseAction);
			readyAttr2Tx.removeMouseListener(mouseAction);
			remoteAttrTx.removeMouseListener(mouseAction);
			remoteAttr2Tx.removeMouseListener(mouseAction);
			polarityAttrTx.removeMouseListener(mouseAction);
			polarityAttr2Tx.removeMouseListener(mouseAction);
			dataLengthTx.removeMouseListener(mouseAction);
			rampAttrTx.removeMouseListener(mouseAction);
			onCharacterTx.removeMouseListener(mouseAction);
			readyCharacterTx.removeMouseListener(mouseAction);
			remoteCharacterTx.removeMouseListener(mouseAction);
			posCharacterTx.removeMouseListener(mouseAction);
			// Leaving edit mode clears the green change colours and resets the delete state, then
			// reloads the device. On-screen edits are replaced by the loaded values, but commands
			// already put into d80.mainChanged are not removed here.
			setColorBlack();
			deletePropertyBt.setText("Delete Property");
			addPropertyBt.setText("Add Property");
			
			isDeleteMode = false;	
		    dumpProperty(theDevice);
		}
	}
	
//--------------------------------------------------------------
//-----------------------DATA FOR STSTUS BLOCK------------------
//--------------------------------------------------------------
	
	/**
	 * change the Default Data Size
	 */
	private void dataSizeAction(){
		// The choice is limited to 0, 1, 2 or 4, with "0" preselected. Cancel returns null and
		// leaves the field unchanged; any choice rebuilds the PRO command from all three PRO
		// fields.
		Object[] dataSize = {"0","1","2","4"};
		String result = (String)JOptionPane.showInputDialog(defaultDataSizeTx,
				"Select default date size:","Default Data Size",
				JOptionPane.INFORMATION_MESSAGE,null,dataSize,dataSize[0]);
		if(result != null){
			defaultDataSizeTx.setText(result);
			defaultDataSizeTx.setForeground(DeviceToolManager.GREEN);
			generateProDabbel();
		}
	}
	
	/**
	 * change the Max Array Size
	 */
	private void maxSizeAction(){
		// Cancel or a blank entry does nothing. Otherwise the value must parse as an int before
		// the divisibility check.
		String result = JOptionPane.showInputDialog(maxArraySizeTx,"Enter max array size (multiple of default data size)");
		if(result != null && result.trim().length()>0){
			int size;
			try{
				size = Integer.parseInt(result.trim());
			}catch(NumberFormatException e){
				JOptionPane.showMessageDialog(maxArraySizeTx,"Invalid max array size.Enter again.");
				return;
			}
			int ds =0;
			if(defaultDataSizeTx.getText()==null||defaultDataSizeTx.getText().trim().length()==0)ds=1;
			else ds = Integer.parseInt(defaultDataSizeTx.getText().trim());
			// An empty default data size counts as 1, so any size passes. Example: a default size
			// of 4 rejects 10 and accepts 12. A default size of "0", one of the choices in
			// dataSizeAction, also lets any size pass, and non-numeric input is rejected.
			if(ds != 0 && size%ds != 0){
				JOptionPane.showMessageDialog(maxArraySizeTx,"Invalid max array size.Enter again.");
			}else{
				maxArraySizeTx.setText(result.trim());
				maxArraySizeTx.setForeground(DeviceToolManager.GREEN);
				generateProDabbel();
			}
		}
	}
	
	private void ftdAction(MouseEvent me){
		// The popup opens at the click position within ftdTx.
		ftdMenu.show(ftdTx,me.getX(),me.getY());
	}
	
	private void ftdItem1Action(){
		// generateProDabbel maps "1_SHOT" to a rate value of "0".
		ftdTx.setText("1_SHOT");
		ftdTx.setForeground(DeviceToolManager.GREEN);
		generateProDabbel();
	}
	
	private void ftdItem2Action(){
		// A rate is accepted when it is any non-zero integer. The text is stored as typed with "
		// Hz" appended; for example "15" becomes "15 Hz", which generateProDabbel turns into 60/15
		// = 4.
		String result = JOptionPane.showInputDialog(ftdTx,"Periodic Rate(Hz):");
		if(result != null){
			// An empty rate counts as 0, which is rejected like non-numeric text.
			if(result.trim().length() == 0) result = "0";
			int rate;
			try{
				rate = Integer.parseInt(result.trim());
			}catch(NumberFormatException e){
				rate = 0;
			}
			if(rate == 0){
				JOptionPane.showMessageDialog(ftdTx,"Invalid periodic rate.Enter again.");
				return;
			}
			ftdTx.setText(result+" Hz");
			ftdTx.setForeground(DeviceToolManager.GREEN);
			generateProDabbel();
		}
	}
	
	private void ftdItem3Action(){
		// The text is stored after "Evt ". generateProDabbel drops the first four characters and
		// adds "T", so "12" becomes "Evt 12" and then "T12". An empty entry trims to "Evt", which
		// is too short and gives "0".
		String result = JOptionPane.showInputDialog(ftdTx,"Clock Event:");
		if(result != null){
			ftdTx.setText("Evt "+result);
			ftdTx.setForeground(DeviceToolManager.GREEN);
			generateProDabbel();
		}
	}

	/**
	 * dialog for extended text
	 * we must dump the bit_0--bit_31 out of the adbs
	 */
	private void extendedTextAction(){
		// The extended-text rows are fetched only for a loaded property. The dialog opens when a
		// first row exists, or in edit mode even with no rows; because && binds tighter than ||,
		// the edit-mode test stands alone. The next() call moves the cursor, and produceTextArray
		// resets it with first().
		try{
			CachedResultSet ext_set = null;
			if(theProperty != null)ext_set =ExtendedTextDialog.getExtendedTextSet(theProperty.getDi());
			if(ext_set !=null && ext_set.next()|| isEditMode){
				produceTextArray(ext_set);
				// The extended bit mask comes from status_Bean, so dumpProperty must have run
				// before this.
				byte[] msk = status_Bean.getExtendedBit();
				// One ExtendedTextDialog is created and then reused through resetContent for later
				// devices.
				if(extDialog == null){
					extDialog = new ExtendedTextDialog(d80,theDevice,ext_set);	
				}else{
					extDialog.resetContent(theDevice,ext_set);
				}
				extDialog.setExtendedBit(msk);
				extDialog.setLocationRelativeTo(d80);
				extDialog.toggleEditMode(isEditMode);
				extDialog.setVisible(true);
			}else{
				// The notice is added above the existing messages rather than replacing them.
				d80.msgTextArea.setText("No extended text exist for this device."+"\n"+d80.msgTextArea.getText());
			}
		}catch(Exception e){
			e.printStackTrace();
		}					
	}
	
	/**
	 * Builds the 32 bit descriptions used by ExtBitDialog. It starts from the defaults "i   Bit
	 * Number i" and overwrites each index named by a bit_no row; for example, a row with bit_no 3
	 * and description "Ready" gives "3  Ready". Any exception, including a bit_no outside 0 to 31,
	 * is printed, and rows after it are not applied.
	 */
	private void produceTextArray(CachedResultSet extSet){
		if(classBugs)
		System.out.println("    new produce text action begin .....");
		try{		
			if(theProperty != null && extSet == null){
	    		String useaccd = "select bit_no,bit_description,short_name_0,short_name_1,0 as bit_value," +
				"color_id_0,color_id_1 from accdb..device_digital_status dds," +
				"accdb..digital_status ds where dds.digital_status_id=ds.digital_status_id and di = "+theProperty.getDi();
	    		
	    		String useaccd_alt = "select bit_no,bit_description,short_name_0,short_name_1,0 AS bit_value," +
				"color_id_0,color_id_1 from accdb.device_digital_status dds," +
				"accdb.digital_status ds where dds.digital_status_id=ds.digital_status_id and di = "+theProperty.getDi();

				// The database is queried only when a property is loaded and no result set was
				// passed in. Of the two query strings built above, the one with single-dot
				// qualified table names is the one executed.
				extSet = DbServer.getDbServer("adbs").executeQuery(useaccd_alt);
			}
			
			extBitText = new String[32];
			for(int i=0;i<extBitText.length;i++){
				extBitText[i] = i+"   Bit Number "+i;
			}
			
			// first() is needed because the caller may already have advanced the cursor.
			if(extSet != null && extSet.size() > 0){
				extSet.first();
				do{
					extBitText[extSet.getInt("bit_no")] = extSet.getInt("bit_no")+"  "+extSet.getString("bit_description");
				}while(extSet.next());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * @param source the button source
	 * show the extended bit dialog
	 */
	private void attrAction(Object source){
		
		//check is extBitText array is prepared 
		if(extBitText == null) produceTextArray(null);
		
		// With no loaded property the attribute is being created, so default characters and
		// colours come from DeviceToolManager. The clicked row's inversion field is set to "N",
		// and its character pane is painted with the defaults.
		if(theProperty == null){
			pdbChar = DeviceToolManager.pdb_char;
			pdbColor = DeviceToolManager.pdb_color;
			if(source == onAttrTx){
				onAttr2Tx.setText("N");
				setColorText(onCharacterTx,pdbChar[0][0],pdbChar[0][1],pdbColor[0][0],pdbColor[0][1]);
			}else if(source == readyAttrTx){
				readyAttr2Tx.setText("N");
				setColorText(readyCharacterTx,pdbChar[1][0],pdbChar[1][1],pdbColor[1][0],pdbColor[1][1]);
			}else if(source == remoteAttrTx){
				remoteAttr2Tx.setText("N");
				setColorText(remoteCharacterTx,pdbChar[2][0],pdbChar[2][1],pdbColor[2][0],pdbColor[2][1]);
			}else if(source == polarityAttrTx){
				polarityAttr2Tx.setText("N");
				setColorText(posCharacterTx,pdbChar[3][0],pdbChar[3][1],pdbColor[3][0],pdbColor[3][1]);
			}
		}		
		// One ExtBitDialog is created and then reused, refreshed with the current bit texts and
		// the clicked field.
		if(dialog == null){
			dialog = new ExtBitDialog(d80,extBitText,source);
		}else{
			dialog.resetContent(extBitText,source);
		}
		dialog.setLocationRelativeTo((Component)source);
		dialog.setVisible(true);
		
	}
	
	private void dataLengthActon(){
		// Only data lengths of 1, 2 or 4 can be chosen; the choice rebuilds the PDB command.
		Object[] dataLength = {"1","2","4"};
		String result = (String)JOptionPane.showInputDialog(dataLengthTx,
				"Select Data Length","Data Length",
				JOptionPane.PLAIN_MESSAGE,null, dataLength, dataLength[0]);
		if(result != null){
			dataLengthTx.setText(result);
			dataLengthTx.setForeground(DeviceToolManager.GREEN);
			generatePdbDabbel();
		}
	}
	
	private void rampAttrActon(){
		// Choosing a value marks the field changed and rebuilds the PDB command, but the ramp text
		// is not one of the values that command string is built from.
		Object[] rampAttr = {"Yes","No"};
		String result = (String)JOptionPane.showInputDialog(rampAttrTx,
				"Select","Ramp/DC Attribute",
				JOptionPane.PLAIN_MESSAGE,null, rampAttr, rampAttr[0]);
		if(result != null){
			rampAttrTx.setText(result);
			rampAttrTx.setForeground(DeviceToolManager.GREEN);
			generatePdbDabbel();
		}
	}
	
	/**
	 * @param source the textfield source
	 * show the status character selection dialog
	 */
	private void characterAction(Object source){
		// One StsCharactorDialog is created and then reused for whichever character pane was
		// clicked.
		if(stsDialog == null){
			stsDialog = new StsCharactorDialog(d80,source);
		}else{
			stsDialog.resetContent(source);
		}
		stsDialog.setLocationRelativeTo((Component)source);
		stsDialog.setVisible(true);
	}
	
	private void attrInvertAction(JTextField txt){
		Object[] inverted = {"bits Normal","bits Inverted"};
		String result = (String)JOptionPane.showInputDialog(txt,
				"Select","",
				JOptionPane.INFORMATION_MESSAGE,null, inverted, inverted[0]);
		if(result != null){
			// The reference comparison works because the dialog returns the chosen element of the
			// inverted array itself. "N" marks normal bits and "I" inverted bits;
			// generatePdbDabbel turns each "I" into its inversion mask.
			if(result == inverted[0]) txt.setText("N");
			else txt.setText("I");
			txt.setForeground(DeviceToolManager.GREEN);
			generatePdbDabbel();
		}
	}
	
	public void generatePdbDabbel(){
		// Builds "PDB BASTAT(" followed by eleven values and ")": the attribute bits in hex, the
		// inversion mask in hex, four attribute codes, the data length and four eight-digit
		// character codes. The result goes under key 42, and any exception is printed and nothing
		// is stored. theDevice must be set because its di is read before the property check.
		try{
			/* first search the pdb_sattr in the accdb */
			CachedResultSet pdbSet = null;

    		String attrQuery = "select t.* from accdb..property p,accdb..pdb_sts t where p.pdb_id = t.pdb_id and p.pi = 4 and p.di = "+theDevice.getDi();

    		
    		String attrQuery_alt = "select t.* from accdb.property p,accdb.pdb_sts t where p.pdb_id = t.pdb_id and p.pi = 4 and p.di = "+theDevice.getDi();

			// With no loaded property there is no earlier pdb_sattr to keep, so pdbAttr starts at
			// 0.
			if(theProperty == null){
				pdbSet = null;
			}else{
				pdbSet = DbServer.getDbServer("adbs").executeQuery(attrQuery_alt);
			}
			
			int oninv = 0;
			int rdyinv = 0;
			int reminv = 0;
			int posinv = 0;
			
			if(onAttr2Tx.getText().trim().equals("I")) oninv = DeviceToolManager.ONMASK_INVERTED;
			if(readyAttr2Tx.getText().trim().equals("I")) rdyinv = DeviceToolManager.RDYMASK_INVERTED;
			if(remoteAttr2Tx.getText().trim().equals("I")) reminv = DeviceToolManager.REMMASK_INVERTED;
			if(polarityAttr2Tx.getText().trim().equals("I")) posinv = DeviceToolManager.POSMASK_INVERTED;
			
			// The four inversion masks are combined with OR and written as upper-case hex.
			String inv = Integer.toHexString(oninv|rdyinv|reminv|posinv);
			inv = inv.toUpperCase();
			int pdbAttr = 0;
			// Only the first row's pdb_sattr is used. Its four present bits are cleared and then
			// set again from the fields below.
			if(pdbSet != null && pdbSet.next()){
				pdbAttr = pdbSet.getInt("pdb_sattr") & ~(ON_PRESENT|RDY_PRESENT|REM_PRESENT|POS_PRESENT);
			}
			
			
			String on = onAttrTx.getText().trim();
			String rdy = readyAttrTx.getText().trim();
			String rem = remoteAttrTx.getText().trim();
			String pos = polarityAttrTx.getText().trim();
			
			
			// A presence bit is set when the attribute text is not empty and does not start with
			// "No", which excludes the NO_ATTRIBUTE placeholder. Example: on and ready filled, the
			// other two "No Attribute", no ALT flag and no earlier row gives 1|2 = 3, written as
			// "3".
			if(!on.startsWith("No") && !on.equals("")){pdbAttr|=ON_PRESENT;}
			if(!rdy.startsWith("No") && !rdy.equals("")){pdbAttr|=RDY_PRESENT;}
			if(!rem.startsWith("No") && !rem.equals("")){pdbAttr|=REM_PRESENT;}
			if(!pos.startsWith("No") && !pos.equals("")){pdbAttr|=POS_PRESENT;}
			
			if(ONALT_UPDATED)pdbAttr |= ONALT_PRESENT;
			if(RDYALT_UPDATED)pdbAttr |= RDYALT_PRESENT;
			if(REMALT_UPDATED)pdbAttr |= REMALT_PRESENT;
			if(POSALT_UPDATED)pdbAttr |= POSALT_PRESENT;
			
			String on_attr = "00000000";
			String rdy_attr = "00000000";
			String rem_attr = "00000000";
			String pos_attr = "00000000";
			
			// An attribute equal to NO_ATTRIBUTE after trimming is sent as "00000000". Any other
			// text is sent as typed and upper-cased below.
			if(onAttrTx.getText() != null && !onAttrTx.getText().trim().equals(this.NO_ATTRIBUTE)){
				on_attr = onAttrTx.getText();
			}

			if(readyAttrTx.getText() != null && !readyAttrTx.getText().trim().equals(this.NO_ATTRIBUTE)){
				rdy_attr = readyAttrTx.getText();
			}
			
			if(remoteAttrTx.getText() != null && !remoteAttrTx.getText().trim().equals(this.NO_ATTRIBUTE)){
				rem_attr = remoteAttrTx.getText();
			}
			
			if(polarityAttrTx.getText() != null && !polarityAttrTx.getText().trim().equals(this.NO_ATTRIBUTE)){
				pos_attr = polarityAttrTx.getText();
			}

			String on_char = "00000000";
			String rdy_char = "00000000";
			String rem_char = "00000000";
			String pos_char = "00000000";
			String on_char_on = "0";
			String on_char_on_txt = "";
			String on_char_off = "0";
			String on_char_off_txt = "";
			//status character
			if(onAttrTx.getText() != null && !onAttrTx.getText().equals(this.NO_ATTRIBUTE) && onCharacterTx.getText().length() > 1){
				// Position 0 of the pane supplies the colour id and character that fill the last
				// four digits of the code, and position 1 supplies the first four. Example: pane
				// "AB" with colour ids 3 at position 0 and 5 at position 1 gives "05" + "42" +
				// "03" + "41" = "05420341". The code has eight digits when each colour id is one
				// digit.
				DefaultStyledDocument doc = (DefaultStyledDocument) onCharacterTx.getDocument();
				
				Color col = (Color)doc.getCharacterElement(0).getAttributes().getAttribute(StyleConstants.Foreground);
				on_char_on += DeviceToolManager.getColorId(col);
				col = (Color)doc.getCharacterElement(1).getAttributes().getAttribute(StyleConstants.Foreground);
				on_char_off += DeviceToolManager.getColorId(col);
			
				// charAt(1) needs at least two characters in the pane, so a pane with fewer keeps
				// "00000000". An empty attribute field passes the NO_ATTRIBUTE check, which
				// excludes only the exact text, compared without trim.
				on_char_on_txt = Integer.toHexString(onCharacterTx.getText().charAt(0));					
				on_char_off_txt = Integer.toHexString(onCharacterTx.getText().charAt(1));
				
				on_char = on_char_off + on_char_off_txt + on_char_on + on_char_on_txt;					
				on_char_on = "0";
				on_char_on_txt = "";
				on_char_off = "0";
				on_char_off_txt = "";					
			}
			
			String ready_char_on = "0";
			String ready_char_on_txt = "";
			String ready_char_off = "0";
			String ready_char_off_txt = "";
			//status character
			if(readyAttrTx.getText() != null && !readyAttrTx.getText().equals(this.NO_ATTRIBUTE) && readyCharacterTx.getText().length() > 1){
				DefaultStyledDocument doc = (DefaultStyledDocument) readyCharacterTx.getDocument();
				
				Color col = (Color)doc.getCharacterElement(0).getAttributes().getAttribute(StyleConstants.Foreground);
				ready_char_on += DeviceToolManager.getColorId(col);
				col = (Color)doc.getCharacterElement(1).getAttributes().getAttribute(StyleConstants.Foreground);
				ready_char_off += DeviceToolManager.getColorId(col);
						
				ready_char_on_txt = Integer.toHexString(readyCharacterTx.getText().charAt(0));
				ready_char_off_txt = Integer.toHexString(readyCharacterTx.getText().charAt(1));
				rdy_char = ready_char_off + ready_char_off_txt + ready_char_on + ready_char_on_txt;				
			
				ready_char_on = "0";
				ready_char_on_txt = "";
				ready_char_off = "0";
				ready_char_off_txt = "";	
						
			}
			
			String remote_char_on = "0";
			String remote_char_on_txt = "";
			String remote_char_off = "0";
			String remote_char_off_txt = "";
			//status character
			if(remoteAttrTx.getText() != null && !remoteAttrTx.getText().equals(this.NO_ATTRIBUTE) && remoteCharacterTx.getText().length() > 1){
				DefaultStyledDocument doc = (DefaultStyledDocument) remoteCharacterTx.getDocument();
				
				Color col = (Color)doc.getCharacterElement(0).getAttributes().getAttribute(StyleConstants.Foreground);
				remote_char_on += DeviceToolManager.getColorId(col);
				col = (Color)doc.getCharacterElement(1).getAttributes().getAttribute(StyleConstants.Foreground);
				remote_char_off += DeviceToolManager.getColorId(col);
			
				remote_char_on_txt = Integer.toHexString(remoteCharacterTx.getText().charAt(0));
				remote_char_off_txt =Integer.toHexString(remoteCharacterTx.getText().charAt(1));
				rem_char = remote_char_off + remote_char_off_txt + remote_char_on + remote_char_on_txt;					
			
				remote_char_on = "0";
				remote_char_on_txt = "";
				remote_char_off = "0";
				remote_char_off_txt = "";
				
			}
			
			String position_char_on = "0";
			String position_char_on_txt = "";
			String position_char_off = "0";
			String position_char_off_txt = "";
			//status character
			if(polarityAttrTx.getText() != null && !polarityAttrTx.getText().equals(this.NO_ATTRIBUTE) && posCharacterTx.getText().length() > 1){
				DefaultStyledDocument doc = (DefaultStyledDocument) posCharacterTx.getDocument();
				
				Color col = (Color)doc.getCharacterElement(0).getAttributes().getAttribute(StyleConstants.Foreground);
				position_char_on += DeviceToolManager.getColorId(col);
				col = (Color)doc.getCharacterElement(1).getAttributes().getAttribute(StyleConstants.Foreground);
				position_char_off += DeviceToolManager.getColorId(col);
			
				position_char_on_txt = Integer.toHexString(posCharacterTx.getText().charAt(0));
				position_char_off_txt = Integer.toHexString(posCharacterTx.getText().charAt(1));
				pos_char = position_char_off + position_char_off_txt + position_char_on + position_char_on_txt;				
			
				position_char_on = "0";
				position_char_on_txt = "";
				position_char_off = "0";
				position_char_off_txt = "";
				
			}

			// Example: pdbAttr 3, no inversion, data length "2" and the other values at their
			// defaults give "PDB BASTAT(3,0,...,2,...)", with the attribute and character codes in
			// the omitted places.
			String pdb_attr = Integer.toHexString(pdbAttr).toUpperCase();
			String rpc = "PDB BASTAT("+pdb_attr+","+inv+","+on_attr.toUpperCase()+","+rdy_attr.toUpperCase()+","+
										rem_attr.toUpperCase()+","+pos_attr.toUpperCase()+","+
							dataLengthTx.getText().trim()+","+on_char.toUpperCase()+","+rdy_char.toUpperCase()+","+rem_char.toUpperCase()+","+pos_char.toUpperCase()+")\n";
			d80.mainChanged.put(new Integer(42), rpc);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The FTD text is reduced to one rate value: "1_SHOT" gives "0", "N Hz" gives 60/N, any other
	 * text longer than three characters gives "T" plus the text after its first four characters,
	 * and anything shorter gives "0". ftdItem2Action refuses a zero rate, which here would be a
	 * division by zero. Example: "7 Hz" gives 60/7 = 8.
	 */
	public void generateProDabbel(){
		String freq = "0";
		String ftd = ftdTx.getText().trim();
		if(ftd.equals("1_SHOT")){
			freq = "0";
		}else if( ftd.endsWith("Hz")){
			freq = String.valueOf((60/Integer.parseInt(ftd.substring(0,ftd.lastIndexOf("Hz")).trim())));
		}else if( ftd.length()>3 ){
			freq = "T"+ftd.substring(4);
		}else{
			freq = "0";
		}
		// The command is built from the default data size, the max array size and the rate value,
		// and is stored under key 41.
		String rpc = "PRO BASTAT("+defaultDataSizeTx.getText().trim()+","+
								   maxArraySizeTx.getText().trim()+","+
								   freq.trim()+")\n";
		d80.mainChanged.put(new Integer(41), rpc);
	}
	
	/**
	 * Returns the edited fields from the green change colour to black. The character panes are not
	 * included because their colours carry the PDB colours.
	 */
	private void setColorBlack(){
		ssdnTx.setForeground(DeviceToolManager.BLACK);
		defaultDataSizeTx.setForeground(DeviceToolManager.BLACK);
		maxArraySizeTx.setForeground(DeviceToolManager.BLACK);
		ftdTx.setForeground(DeviceToolManager.BLACK);
		onAttrTx.setForeground(DeviceToolManager.BLACK);
		onAttr2Tx.setForeground(DeviceToolManager.BLACK);
		readyAttrTx.setForeground(DeviceToolManager.BLACK);
		readyAttr2Tx.setForeground(DeviceToolManager.BLACK);
		remoteAttrTx.setForeground(DeviceToolManager.BLACK);
		remoteAttr2Tx.setForeground(DeviceToolManager.BLACK);
		polarityAttrTx.setForeground(DeviceToolManager.BLACK);
		polarityAttr2Tx.setForeground(DeviceToolManager.BLACK);
		dataLengthTx.setForeground(DeviceToolManager.BLACK);
		rampAttrTx.setForeground(DeviceToolManager.BLACK);
	}
	/**
	 * Only the fields that have edit actions are toggled; the rest stay read-only from init. The
	 * character panes are never made editable, and only their background shows the mode.
	 */
	private void setTextFieldEditable(boolean b){
		ssdnTx.setEditable(b);
		defaultDataSizeTx.setEditable(b);
		maxArraySizeTx.setEditable(b);
		ftdTx.setEditable(b);
		onAttrTx.setEditable(b);
		onAttr2Tx.setEditable(b);
		readyAttrTx.setEditable(b);
		readyAttr2Tx.setEditable(b);
		remoteAttrTx.setEditable(b);
		remoteAttr2Tx.setEditable(b);
		polarityAttrTx.setEditable(b);
		polarityAttr2Tx.setEditable(b);
		dataLengthTx.setEditable(b);
		rampAttrTx.setEditable(b);
		if(b){
			onCharacterTx.setBackground(Color.white);
			readyCharacterTx.setBackground(Color.white);
			remoteCharacterTx.setBackground(Color.white);
			posCharacterTx.setBackground(Color.white);
		}else{
			onCharacterTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
			readyCharacterTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
			remoteCharacterTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
			posCharacterTx.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
		}
		
	}
	/**
	 * With a property, Delete follows the mode and Add PDB is shown whenever the property has no
	 * PDB, in either mode. Without a property only Add Property follows the mode; everything else
	 * is hidden.
	 */
	private void setButtonEnable(boolean b){
		if(theProperty != null){
			deletePropertyBt.setVisible(b);
			if(theProperty.getPdb()== null){
				addPdbBt.setText("Add PDB");
				addPdbBt.setVisible(true);
			}else{
				addPdbBt.setVisible(false);
			}
		}else{
			addPropertyBt.setVisible(b);
			cancelPropertyBt.setVisible(false);
			deletePropertyBt.setVisible(false);
			addPdbBt.setVisible(false);
			cancelPdbBt.setVisible(false);
		}
	}
//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
	
	class StatusActionListener implements ActionListener{
		/**
		 * Sources are compared by reference against the buttons, popup items and ssdnTx that share
		 * this one listener instance.
		 */
		public void actionPerformed(ActionEvent event){
			Object source = event.getSource();
			if(source == deletePropertyBt){
				deleteAction();
			}else if(source == extendedTextBt){
				extendedTextAction();
			}else if(source == ssdnTx){
				ssdnChangedAction();
			}else if(source == ftdItem1){
				ftdItem1Action();
			}else if(source == ftdItem2){
				ftdItem2Action();
			}else if(source == ftdItem3){
				ftdItem3Action();
			}else if(source == addPropertyBt){
				addPropertyAction();
			}else if(source == cancelPropertyBt){
				cancelPropertyAction();
			}else if(source == addPdbBt){
				addPdbAction();
			}else if(source == cancelPdbBt){
				cancelPdbAction();
			}
		}
	}

	/**call when add/save pressed 
	 * 
	 */
	private void addPdbAction(){
		// A two-press toggle. The first press shows Save and Cancel, enables Extended Text and
		// fills placeholder values. The second press stores the PDB command under key 42 and
		// relabels Cancel as "Delete PDB".
		showPdbSave = !showPdbSave;
		if(showPdbSave){
			addPdbBt.setText("Save PDB");
			addPdbBt.setVisible(true);
			statusPdbInfoTx.setText("");
			cancelPdbBt.setText("Cancel PDB");
			cancelPdbBt.setVisible(true);
			extendedTextBt.setEnabled(true);
			fillPdbValue();//just fill mock value for users to change
		}else{
			addPdbBt.setVisible(false);
			cancelPdbBt.setText("Delete PDB");
			cancelPdbBt.setVisible(true);
			generatePdbDabbel();
			/* also press the save Property button */
			if(showSave)addPropertyAction();
		}
	}
	

	private void fillPdbValue(){
		// The NO_ATTRIBUTE placeholder keeps the presence bits clear and the attribute codes at
		// "00000000" in generatePdbDabbel until real values are chosen.
		onAttrTx.setText(NO_ATTRIBUTE);
		readyAttrTx.setText(NO_ATTRIBUTE);
		remoteAttrTx.setText(NO_ATTRIBUTE);
		polarityAttrTx.setText(NO_ATTRIBUTE);
		rampAttrTx.setText("No");
		String dataLength = "2";
		// The default data length of 2 is replaced by the atomic size of property 12, or else of
		// property 13, taken from the main window's unitDevice rather than theDevice.
		if(d80.unitDevice.getTheProperty(12)!=null){
			dataLength = ""+d80.unitDevice.getTheProperty(12).getAtomicSize();
		}else if(d80.unitDevice.getTheProperty(13)!=null){
			dataLength = ""+d80.unitDevice.getTheProperty(13).getAtomicSize();
		}
		dataLengthTx.setText(dataLength);
	}

	/**
	 * call when cancel pdb /delete pdb is pressed 
	 * 
	 */
	private void cancelPdbAction(){
		cancelPdbBt.setVisible(false);
		statusPdbInfoTx.setText("No entry for this device.");
		addPdbBt.setText("Add PDB");
		addPdbBt.setVisible(true);
		// The button text is read after hiding the button; only the "Delete PDB" state set by a
		// completed save removes the pending key 42.
		if(cancelPdbBt.getText().trim().equalsIgnoreCase("delete pdb")){
			d80.mainChanged.remove(new Integer(42));
		}
		extendedTextBt.setEnabled(false);
		clearPdb();
	}
	
	/**
	 * called when PDB data area is clear
	 */
	private void clearPdb(){
		// Clearing showPdbSave means the next Add PDB press starts again in its first state.
		onAttrTx.setText("");onAttr2Tx.setText("");
		readyAttrTx.setText("");readyAttr2Tx.setText("");
		remoteAttrTx.setText("");remoteAttr2Tx.setText("");
		polarityAttrTx.setText("");polarityAttr2Tx.setText("");
		dataLengthTx.setText("");rampAttrTx.setText("");
		onCharacterTx.setText("");readyCharacterTx.setText("");
		remoteCharacterTx.setText("");posCharacterTx.setText("");
		showPdbSave = false;
	}
	/**call when add/save pressed 
	 * 
	 */
	private void addPropertyAction(){
		
		// A two-press toggle. The first press fills starting values and offers Add PDB; the second
		// stores the SSDN and PRO commands under keys 40 and 41. With the starting values these
		// are "SSDNHX BASTAT (0000/0000/0000/0000)" and "PRO BASTAT(2,2,60)", because "1 Hz" gives
		// 60/1.
		showSave = !showSave;
		if(showSave){
			addPropertyBt.setText("Save Property");
			cancelPropertyBt.setVisible(true);
			fillInitValue();
			addPdbBt.setText("Add PDB");
			addPdbBt.setVisible(true);
		}else{
			cancelPropertyBt.setVisible(false);
			addPropertyBt.setText("Add Property");
			addPropertyBt.setVisible(false);
			deletePropertyBt.setVisible(true);
			generateSsdnDabbel();
			generateProDabbel();
		}
	}
	
	/**
	 * Fill the property value
	 * 
	 */
	private void fillInitValue(){
		// These values are chosen so that generateProDabbel can parse them: a divisible max array
		// size and an FTD in the "N Hz" form.
		ssdnTx.setText("0000/0000/0000/0000");
		defaultDataSizeTx.setText("2");
		maxArraySizeTx.setText("2");
		ftdTx.setText("1 Hz");
	}

	/**
	 * call when cancel Property is pressed 
	 * 
	 */
	private void cancelPropertyAction(){
		// Returns the panel to its no-property state. Keys 40, 41 and 42 are removed, and
		// clearPane resets showSave so that Add Property starts in its first state again.
		cancelPropertyBt.setVisible(false);
		addPropertyBt.setText("Add Property");
		addPropertyBt.setVisible(true);
		
		addPdbBt.setVisible(false);
		cancelPdbBt.setVisible(false);
		clearPane();
		statusBlockInfoTx.setText("No such property exists.");
		statusPdbInfoTx.setText("No entry for this device.");
		d80.mainChanged.remove(new Integer(40));
		d80.mainChanged.remove(new Integer(41));
		d80.mainChanged.remove(new Integer(42));
	}
	
	private void deleteAction(){
		// A toggle. Deleting locks the editable fields and stores "DLP BASTAT" under key 83, and
		// restoring unlocks them and removes that key. toggleEditMode resets isDeleteMode without
		// touching key 83.
		isDeleteMode = !isDeleteMode;
		if(isDeleteMode){
			statusBlockInfoTx.setText("This property is deleted.");
			deletePropertyBt.setText("Restore Property");
			setTextFieldEditable(false);
			d80.mainChanged.put(new Integer(83), "DLP BASTAT\n");
		} else {
			statusBlockInfoTx.setText("");
			deletePropertyBt.setText("Delete Property");
			setTextFieldEditable(true);
			d80.mainChanged.remove(new Integer(83));
		}
	}
	
//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
	
	class StatusMouseAction implements MouseListener{
		/**
		 * The listener is registered only in edit mode, and only clicks are handled; each clicked
		 * field opens the matching dialog, popup or choice.
		 */
		public void mouseClicked(MouseEvent me){
			Object source = me.getSource();
			if(source == defaultDataSizeTx){
				dataSizeAction();
			}else if(source == maxArraySizeTx){
				maxSizeAction();
			}else if(source == ftdTx){
				ftdAction(me);
			}else if(source == onAttrTx){
				attrAction(source);
			}else if(source == onAttr2Tx){
				attrInvertAction(onAttr2Tx);
			}else if(source == readyAttrTx){
				attrAction(source);
			}else if(source == readyAttr2Tx){
				attrInvertAction(readyAttr2Tx);
			}else if(source == remoteAttrTx){
				attrAction(source);
			}else if(source == remoteAttr2Tx){
				attrInvertAction(remoteAttr2Tx);
			}else if(source == polarityAttrTx){
				attrAction(source);
			}else if(source == polarityAttr2Tx){
				attrInvertAction(polarityAttr2Tx);
			}else if(source == dataLengthTx){
				dataLengthActon();
			}else if(source == rampAttrTx){
				rampAttrActon();
			}else if(source == onCharacterTx){
				characterAction(source);
			}else if(source == readyCharacterTx){
				characterAction(source);
			}else if(source == remoteCharacterTx){
				characterAction(source);
			}else if(source == posCharacterTx){
				characterAction(source);
			}
		}
		public void mousePressed(MouseEvent me){}
		public void mouseReleased(MouseEvent me){}
		public void mouseEntered(MouseEvent me){}
		public void mouseExited(MouseEvent me){}
	}
	
	/**
	 * StatusBlock holds the six status rows and the five PDB rows in one GridBag column.
	 */
	JPanel StatusBlock = new JPanel(new GridBagLayout());
	
	JPanel blockRow1 = new JPanel(new GridBagLayout()); 
	JPanel blockRow2 = new JPanel(new GridBagLayout()); 
	JPanel blockRow3 = new JPanel(new GridBagLayout()); 
	JPanel blockRow4 = new JPanel(new GridBagLayout()); 
	JPanel blockRow5 = new JPanel(new GridBagLayout()); 
	JPanel blockRow6 = new JPanel(new GridBagLayout());
	
	JPanel pdbRow1 = new JPanel(new GridBagLayout());
	JPanel pdbRow2 = new JPanel(new GridBagLayout());
	JPanel pdbRow3 = new JPanel(new GridBagLayout());
	JPanel pdbRow4 = new JPanel(new GridBagLayout());
	JPanel pdbRow5 = new JPanel(new GridBagLayout());

	/*============== default ================*/
	JLabel statusBlockInfoLb = new JLabel("Basic Status Block :");
	JLabel ssdnLb = new JLabel("SSDN  ");
	JLabel defaultDataSizeLb =new JLabel("Default Data Size ");
    JLabel maxArraySizeLb =new JLabel("Maximum Array Size ");
    JLabel atomicSizeLb = new JLabel("Atomic Size ");
	
	JLabel ftdLb = new JLabel("Frequency Time Descriptor(FTD)");
	JLabel addrModeLb = new JLabel("    Addr mode");
			
	JLabel rawStatusLb = new JLabel("Raw Status");
	JLabel statusTextLb = new JLabel("    Status Text");
	
	JLabel onLb = new JLabel("On");
	JLabel readyLb = new JLabel("Ready");
	JLabel remoteLb = new JLabel("Remote");
	JLabel positiveLb = new JLabel("Positive");
	JLabel rampLb = new JLabel("Ramp");	
	
	JLabel statusPdbInfoLb = new JLabel("Basic Status PDB :");
	JLabel onAttrLb = new JLabel("On Attribute");
	JLabel readyAttrLb = new JLabel("Ready Attribute");
	JLabel remoteAttrLb = new JLabel("Remote Attribute");
	JLabel polarityAttrLb = new JLabel("Polarity Attribute");
	JLabel dataLengthLb = new JLabel("Input Data Length");
	JLabel rampAttrLb = new JLabel("Ramp/DC Attribute");
	JLabel onCharacterLb = new JLabel("ON/OFF Character");
	JLabel readyCharacterLb = new JLabel("READY/TRIPPED Char");
	JLabel remoteCharacterLb = new JLabel("REMOTE/LOCAL Char");
	JLabel posCharacterLb = new JLabel("POS/NEG Char");
	
	JLabel crateLb = new JLabel("Crate");
	JLabel slotLb = new JLabel("Slot");
	


	/**
	 * statusBlockInfoTx and statusPdbInfoTx are labels, not fields, and show red messages such as
	 * "No such property exists."
	 */
	JLabel statusBlockInfoTx = new JLabel();
	public JTextField ssdnTx = new JTextField();
    public JTextField defaultDataSizeTx =  new JTextField(new DigitalPlainDocument(10,10),"",0);
    public JTextField maxArraySizeTx =  new JTextField(new DigitalPlainDocument(10,10),"",0);
    public JTextField atomicSizeTx = new JTextField(new DigitalPlainDocument(10,10),"",0);
	
	public JTextField ftdTx = new JTextField();
	public JTextField addrModeTx = new JTextField();
			
	public JTextField rawStatusTx = new JTextField();
	public JTextPane statusTextTx = new JTextPane();

	public JTextField onTx = new JTextField();
	public JTextField readyTx = new JTextField();
	public JTextField remoteTx = new JTextField();
	public JTextField positiveTx = new JTextField();
	public JTextField rampTx = new JTextField();
	
	JLabel statusPdbInfoTx = new JLabel();
	public JTextField onAttrTx = new JTextField(new DigitalPlainDocument(16,10),"",0);
	public JTextField onAttr2Tx = new JTextField();
	public JTextField readyAttrTx = new JTextField(new DigitalPlainDocument(16,10),"",0);
	public JTextField readyAttr2Tx = new JTextField();
	public JTextField remoteAttrTx = new JTextField(new DigitalPlainDocument(16,10),"",0);
	public JTextField remoteAttr2Tx = new JTextField();
	public JTextField polarityAttrTx = new JTextField(new DigitalPlainDocument(16,10),"",0);
	public JTextField polarityAttr2Tx = new JTextField();
	public JTextField dataLengthTx = new JTextField(new DigitalPlainDocument(10,10),"",0);
    public JTextField rampAttrTx = new JTextField();

    public JTextPane onCharacterTx = new JTextPane();
    public JTextPane readyCharacterTx = new JTextPane();
    public JTextPane remoteCharacterTx = new JTextPane();
    public JTextPane posCharacterTx = new JTextPane();
	public JTextField crateTx = new JTextField();
	public JTextField slotTx = new JTextField();
    
	JButton extendedTextBt = new JButton("Extended Text");
	JButton deletePropertyBt = new JButton("Delete Porperty");
	JButton addPropertyBt = new JButton("Add Property");
	JButton cancelPropertyBt = new JButton("Cancel Property");
	
	JButton addPdbBt = new JButton("Add PDB");
	JButton cancelPdbBt = new JButton("Cancel PDB");
	
	private boolean isEditMode = false;
	private boolean isDeleteMode = false;
	
	public TreeMap statusChanged = new TreeMap();
    
	/**
	 * These single instances are what toggleEditMode adds and removes, so removal finds the same
	 * listener that was added.
	 */
	private StatusMouseAction mouseAction = new StatusMouseAction();
	private StatusActionListener actionListener = new StatusActionListener();

	private D80MainWindow d80;
	/**
	 * ssdnDefault is set only when a device with a property is loaded.
	 */
	private String ssdnDefault ;
	/**
	 * Holds the document last written by setColorText or setStatusColorText; it is reassigned on
	 * every call.
	 */
	private DefaultStyledDocument m_doc;
	/**
	 * pdbChar and pdbColor are loaded from the device's PDB in dumpProperty or from
	 * DeviceToolManager defaults in attrAction. They are indexed by attribute row and by value (0
	 * for on, 1 for off).
	 */
	private String[][]pdbChar;
	private Color[][] pdbColor;
	
	JPopupMenu ftdMenu = new JPopupMenu();
	JMenuItem ftdItem1 = new JMenuItem("One Shot");
	JMenuItem ftdItem2 = new JMenuItem("Periodic");
	JMenuItem ftdItem3 = new JMenuItem("On Event");
	
	private ExtendedTextDialog extDialog;

	/**
	 * Set by dumpProperty; null means the device has no basic status property yet, which switches
	 * the add/delete logic throughout the class.
	 */
	private DeviceProperty theProperty;
	private UnitDevice theDevice; 
	
	/**
	 * Null until produceTextArray runs. dumpProperty resets it so that the next attrAction
	 * rebuilds it for the current device.
	 */
	private String[] extBitText;

	private ExtBitDialog dialog;

	private StsCharactorDialog stsDialog;

	/*===Alt Status Block===*/
	public static int ONALT_PRESENT = 16;//0X10
	/**
	 * Bits 0 to 3 mark which attributes are present and bits 4 to 7 mark ALT updates.
	 * generatePdbDabbel ORs them into the pdb_sattr value.
	 */
	public static int RDYALT_PRESENT = 32;//0X20
	public static int REMALT_PRESENT = 64;//0X40
	public static int POSALT_PRESENT = 128;//0X80 
	public static int ON_PRESENT = 1;
	public static int RDY_PRESENT = 2;
	public static int REM_PRESENT = 4;
	public static int POS_PRESENT = 8;

	
	/**
	 * Cleared by every dumpProperty and read by generatePdbDabbel to set the matching ALT bit.
	 */
	public boolean ONALT_UPDATED = false;
	public boolean RDYALT_UPDATED = false;
	public boolean REMALT_UPDATED = false;
	public boolean POSALT_UPDATED = false;
	
	/**
	 * Placeholder text written by fillPdbValue. generatePdbDabbel sends it as "00000000", and its
	 * "No" prefix keeps the presence bit clear.
	 */
	public static String NO_ATTRIBUTE = "No Attribute";
	/**
	 * These flags track whether the Add Property and Add PDB buttons are waiting for their second
	 * (Save) press.
	 */
	private boolean showSave = false;
	private boolean showPdbSave = false;
	/**
	 * Rebuilt on each dumpProperty; extendedTextAction reads the extended bit mask from it.
	 */
	protected Status_Bean status_Bean;

	/**
	 * When set, debug messages are printed to standard output.
	 */
	public static boolean classBugs = false;
}
