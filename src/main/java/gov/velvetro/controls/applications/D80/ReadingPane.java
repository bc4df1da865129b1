/*
 * Shows one device property, either the reading or the setting side, in two stacked blocks: a
 * general block and a PDB block of scaling fields. A caller hands over a device with dumpProperty;
 * reset then loads it through a ReadSet_Bean and fills the fields. After toggleEditMode switches
 * edit mode on, field clicks (through ReadingMouseListener) and button or Enter events (through
 * ReadingActionListener) reach private action methods. Each action checks the user's input, turns
 * the field green, and stores or removes a command line in the main window's mainChanged table.
 * The table keys are 50–53 for a reading pane and 60–63 for a setting pane.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.ReadSet_Bean;
import gov.velvetro.controls.daq.scaling.TransformLibrary;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Two GridBag sub-panels, ReadingBlock and PdbBlock, hold every field. Several pairs of components
 * share one grid cell and differ only by their WEST or EAST anchor, so moving a component's gridx
 * or anchor can make it overlap its neighbour.
 */
public class ReadingPane extends JPanel
{
private static final long serialVersionUID = 1L;

/**
 *creates the pane for the reading or the setting property
 */
public ReadingPane(JFrame theFrame,boolean isReading)
	{
	
	// isReading is fixed for the life of the pane. It chooses between the 5x and 6x table keys and
	// the READNG or SETTNG command words.
	this.isReading=isReading;
	this.D80Frame=theFrame;
	// init must run before changeView, because changeView casts the block borders that init
	// installs to TitledBorder.
	init();
		
	//set the titles for reading mode and setting mode
	if(!this.isReading)
		changeView();
	}

/**
 *initilize 
 */
private void init()
	{
	// pt prints only while the static classBugs switch is true.
	pt("new readingPnae init() isRead="+isReading);
	setVisible(true);
	setPreferredSize(new Dimension(780,400));
	// Both blocks get weight 1.0 in each direction and fill BOTH, so any extra height is split
	// between the general block in row 0 and the PDB block in row 1.
	setLayout(new GridBagLayout());
	
	setMinimumSize(new Dimension(780,40));
	ReadingBlock.setPreferredSize(new Dimension(780,200));
	PdbBlock.setPreferredSize(new Dimension(780,200));
	
	add(ReadingBlock,new GridBagConstraints(0,0,1,1,1.0,1.0,
		GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
	
	add(PdbBlock,new GridBagConstraints(0,1,1,1,1.0,1.0,
		GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		
	// These titled borders are the ones changeView retitles later; a border of another type here
	// would make its TitledBorder casts throw ClassCastException.
	ReadingBlock.setBorder(new TitledBorder(new EmptyBorder(0,0,0,0),"Reading Block",
		TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, null, Color.white));
	PdbBlock.setBorder(new TitledBorder(new EmptyBorder(0,0,0,0),"Reading PDB Block",
		TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, null, Color.white));
		
	readingBlockTf.setForeground(Color.red);
	pdbBlockTf.setForeground(Color.red);
	readingBlockTf.setPreferredSize(new Dimension(160,17));
	ssdnReadingTf.setPreferredSize(new Dimension(240,17));
	readingBlockTf.setMinimumSize(new Dimension(160,17));
	ssdnReadingTf.setMinimumSize(new Dimension(240,17));

	// d is a scratch field reassigned to a new Dimension for each size group, so each group of
	// components shares one instance.
	d=new Dimension(80,17);
	defaultSizeTf.setPreferredSize(d);
	defaultSizeTf.setMinimumSize(d);
	maxArraySzTf.setPreferredSize(d);
	maxArraySzTf.setMinimumSize(d);
	ftdTf.setPreferredSize(d);
	ftdTf.setMinimumSize(d);
	rawReadingTf.setPreferredSize(d);
	rawReadingTf.setMinimumSize(d);
	reUnitsTf.setPreferredSize(d);
	reUnitsTf.setMinimumSize(d);
	
	d=new Dimension(120,17);
	minValueTf.setPreferredSize(d);
	maxValueTf.setPreferredSize(d);
	minValueTf.setMinimumSize(d);
	maxValueTf.setMinimumSize(d);
	dbSettingsBt.setPreferredSize(d);
	dbSettingsBt.setMinimumSize(d);

	d=new Dimension(160,17);
	deletePropertyBt.setPreferredSize(d);
	deletePropertyBt.setMinimumSize(d);
	atomicSzTf.setPreferredSize(d);
	atomicSzTf.setMinimumSize(d);
	addrModeTf.setPreferredSize(d);
	addrModeTf.setMinimumSize(d);
		
	d=new Dimension(140,17);
	addPropertyBt.setPreferredSize(d);
	cancelPropertyBt.setPreferredSize(d);
	addPropertyBt.setMinimumSize(d);
	cancelPropertyBt.setMinimumSize(d);
	// The add and cancel property buttons start hidden; addPropertyAction, cancelPropertyAction
	// and setButtonEnable decide later when they appear.
	addPropertyBt.setVisible(false);
	cancelPropertyBt.setVisible(false);
	
	addPdbBt.setPreferredSize(d);
	cancelPdbBt.setPreferredSize(d);
	addPdbBt.setMinimumSize(d);
	cancelPdbBt.setMinimumSize(d);
	// The PDB add and cancel buttons also start hidden; setButtonEnable and the PDB actions show
	// them.
	addPdbBt.setVisible(false);
	cancelPdbBt.setVisible(false);

	d=new Dimension(80,17);
	slotLb.setPreferredSize(new Dimension(60,17));
	crateTf.setPreferredSize(d);
	
	slotTf.setPreferredSize(d);
	channelTf.setPreferredSize(d);
	madcTf.setPreferredSize(d);
	crateTf.setMinimumSize(d);
	
	slotTf.setMinimumSize(d);
	channelTf.setMinimumSize(d);
	madcTf.setMinimumSize(d);

	// DB Settings starts hidden; changeView makes it visible only for a setting pane.
	dbSettingsBt.setVisible(false);
	dbSettingsBt.addActionListener(readingActionListener);
	deletePropertyBt.setVisible(false);
	deletePropertyBt.addActionListener(readingActionListener);
	addPropertyBt.addActionListener(readingActionListener);
	cancelPropertyBt.addActionListener(readingActionListener);
	addPdbBt.addActionListener(readingActionListener);
	cancelPdbBt.addActionListener(readingActionListener);
		
	//add component to readingBlockPane 
	ReadingBlock.add(readingBlockTf,new GridBagConstraints(0,0,3,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	// Cancel, Delete and Add Property all sit in cell (5,0) and overlap, so only their visibility
	// decides which one the user sees and clicks.
	ReadingBlock.add(cancelPropertyBt,new GridBagConstraints(5,0,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));	
	ReadingBlock.add(deletePropertyBt,new GridBagConstraints(5,0,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(addPropertyBt,new GridBagConstraints(5,0,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	
	ReadingBlock.add(ssdnLb,new GridBagConstraints(0,1,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(ssdnReadingTf,new GridBagConstraints(1,1,2,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	ReadingBlock.add(defaultSizeLb,new GridBagConstraints(0,2,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(defaultSizeTf,new GridBagConstraints(1,2,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(maxArraySzLb,new GridBagConstraints(2,2,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(maxArraySzTf,new GridBagConstraints(3,2,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(atomicSzLb,new GridBagConstraints(4,2,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(atomicSzTf,new GridBagConstraints(5,2,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		
	ReadingBlock.add(FtdLb,new GridBagConstraints(0,3,2,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(ftdTf,new GridBagConstraints(2,3,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(addrModeLb,new GridBagConstraints(4,3,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(addrModeTf,new GridBagConstraints(5,3,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));

	ReadingBlock.add(rawReadingLb,new GridBagConstraints(0,4,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(rawReadingTf,new GridBagConstraints(1,4,3,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	
	ReadingBlock.add(reUnitsLb,new GridBagConstraints(0,5,2,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(reUnitsTf,new GridBagConstraints(2,5,2,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(dbSettingsBt,new GridBagConstraints(5,5,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	
	ReadingBlock.add(minValueLb,new GridBagConstraints(0,6,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(minValueTf,new GridBagConstraints(1,6,2,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(maxValueLb,new GridBagConstraints(3,6,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(maxValueTf,new GridBagConstraints(4,6,2,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	
	ReadingBlock.add(crateLb,new GridBagConstraints(0,7,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(crateTf,new GridBagConstraints(1,7,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	// The Slot label and field share cell (2,7): the label anchors WEST and the field anchors
	// EAST.
	ReadingBlock.add(slotLb,new GridBagConstraints(2,7,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	// The 60-pixel label width set earlier keeps the Slot label from covering the 80-pixel field
	// in the same cell.
	ReadingBlock.add(slotTf,new GridBagConstraints(2,7,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(channelLb,new GridBagConstraints(3,7,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(channelTf,new GridBagConstraints(4,7,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	// The MADC label and field share cell (5,7) in the same way, with the label at WEST and the
	// field at EAST.
	ReadingBlock.add(madcLb,new GridBagConstraints(5,7,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	ReadingBlock.add(madcTf,new GridBagConstraints(5,7,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	//add component to PdbPane
	pdbBlockTf.setPreferredSize(new Dimension(160,17));
	d=new Dimension(120,17);
	priUnitsRdTf.setPreferredSize(d);
	comUnitsRdTf.setPreferredSize(d);
	inputLengthRdTf.setPreferredSize(d);
	priUnitsRdTf.setMinimumSize(d);
	comUnitsRdTf.setMinimumSize(d);
	inputLengthRdTf.setMinimumSize(d);
	
	
	priIndexRdTf.setPreferredSize(d);
	comIndexRdTf.setPreferredSize(d);
	displayRdTf.setPreferredSize(d);
	notationRdTf.setPreferredSize(d);
	motorCtrRdTf.setPreferredSize(d);
	snapshotTf.setPreferredSize(d);
	priIndexRdTf.setMinimumSize(d);
	comIndexRdTf.setMinimumSize(d);
	displayRdTf.setMinimumSize(d);
	notationRdTf.setMinimumSize(d);
	motorCtrRdTf.setMinimumSize(d);
	snapshotTf.setMinimumSize(d);

	d=new Dimension(300,17);
	priTransformTf.setPreferredSize(d);
	comTransformTf.setPreferredSize(d);
	priTransformTf.setMinimumSize(d);
	comTransformTf.setMinimumSize(d);

	d=new Dimension(100,17);
	c1Tf.setPreferredSize(d);
	c2Tf.setPreferredSize(d);
	c3Tf.setPreferredSize(d);
	c4Tf.setPreferredSize(d);
	c5Tf.setPreferredSize(d);
	c6Tf.setPreferredSize(d);
	c1Tf.setMinimumSize(d);
	c2Tf.setMinimumSize(d);
	c3Tf.setMinimumSize(d);
	c4Tf.setMinimumSize(d);
	c5Tf.setMinimumSize(d);
	c6Tf.setMinimumSize(d);
	
	d=new Dimension(100,17);
	testScalingBt.setPreferredSize(d);
	testScalingBt.setMinimumSize(d);
	testScalingBt.addActionListener(readingActionListener);
	// Test Scaling stays disabled until reset finds a property for this mode.
	testScalingBt.setEnabled(false);

	d=new Dimension(120,17);
	priIndexLb.setPreferredSize(d);
	priIndexLb.setMinimumSize(d);
	
	//add
	PdbBlock.add(pdbBlockTf,new GridBagConstraints(0,0,2,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(cancelPdbBt,new GridBagConstraints(2,0,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(addPdbBt,new GridBagConstraints(3,0,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	PdbBlock.add(priUnitsLb,new GridBagConstraints(0,1,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(priUnitsRdTf,new GridBagConstraints(1,1,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(priIndexLb,new GridBagConstraints(2,1,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(priIndexRdTf,new GridBagConstraints(3,1,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(displayLb,new GridBagConstraints(4,1,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(displayRdTf,new GridBagConstraints(5,1,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	PdbBlock.add(comUnitsLb,new GridBagConstraints(0,2,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(comUnitsRdTf,new GridBagConstraints(1,2,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(comIndexLb,new GridBagConstraints(2,2,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(comIndexRdTf,new GridBagConstraints(3,2,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(notationLb,new GridBagConstraints(4,2,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(notationRdTf,new GridBagConstraints(5,2,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	PdbBlock.add(inputLengthLb,new GridBagConstraints(0,3,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(inputLengthRdTf,new GridBagConstraints(1,3,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(motorCtrLb,new GridBagConstraints(2,3,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(motorCtrRdTf,new GridBagConstraints(3,3,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(snapshotLb,new GridBagConstraints(4,3,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(snapshotTf,new GridBagConstraints(5,3,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	PdbBlock.add(priTransformLb,new GridBagConstraints(0,4,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(priTransformTf,new GridBagConstraints(1,4,3,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	PdbBlock.add(testScalingBt,new GridBagConstraints(4,4,2,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	
	PdbBlock.add(comTransformLb,new GridBagConstraints(0,5,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(comTransformTf,new GridBagConstraints(1,5,3,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		
	// Each coefficient label and its field share one cell, with the label at WEST and the field at
	// EAST, giving C1–C3 in row 6 and C4–C6 in row 7 across columns 0–2.
	PdbBlock.add(c1Lb,new GridBagConstraints(0,6,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c1Tf,new GridBagConstraints(0,6,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c2Lb,new GridBagConstraints(1,6,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c2Tf,new GridBagConstraints(1,6,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c3Lb,new GridBagConstraints(2,6,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c3Tf,new GridBagConstraints(2,6,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		
	PdbBlock.add(c4Lb,new GridBagConstraints(0,7,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c4Tf,new GridBagConstraints(0,7,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c5Lb,new GridBagConstraints(1,7,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c5Tf,new GridBagConstraints(1,7,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c6Lb,new GridBagConstraints(2,7,1,1,0.0,0.0,
		GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	PdbBlock.add(c6Tf,new GridBagConstraints(2,7,1,1,0.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	//set text field editable false
	ssdnReadingTf.setEditable(false);
	defaultSizeTf.setEditable(false);
	maxArraySzTf.setEditable(false);
	atomicSzTf.setEditable(false);
	ftdTf.setEditable(false);

	addrModeTf.setEditable(false);
	rawReadingTf.setEditable(false);
	reUnitsTf.setEditable(false);
	minValueTf.setEditable(false);
	maxValueTf.setEditable(false);
	
	crateTf.setEditable(false);
	slotTf.setEditable(false);		
	channelTf.setEditable(false);
	madcTf.setEditable(false);
	// The crate, slot, channel and MADC rows stay hidden until reset finds a crate or MADC number
	// other than -1.
	crateLb.setVisible(false);
	slotLb.setVisible(false);		
	channelLb.setVisible(false);
	madcLb.setVisible(false);
	crateTf.setVisible(false);
	slotTf.setVisible(false);		
	channelTf.setVisible(false);
	madcTf.setVisible(false);
	
	priUnitsRdTf.setEditable(false);
	comUnitsRdTf.setEditable(false);
	priIndexRdTf.setEditable(false);
	comIndexRdTf.setEditable(false);
	displayRdTf.setEditable(false);
	notationRdTf.setEditable(false);
	
	inputLengthRdTf.setEditable(false);
	motorCtrRdTf.setEditable(false);
	snapshotTf.setEditable(false);
	priTransformTf.setEditable(false);
	comTransformTf.setEditable(false);
	c1Tf.setEditable(false);
	c2Tf.setEditable(false);
	c3Tf.setEditable(false);
	c4Tf.setEditable(false);
	c5Tf.setEditable(false);
	c6Tf.setEditable(false);
	
	//popMenu for frequence time descriptor
	ftdMenu.add(ftdItem1);
	ftdMenu.add(ftdItem2);
	ftdMenu.add(ftdItem3);
	
	ftdItem1.addActionListener(readingActionListener);
	ftdItem2.addActionListener(readingActionListener);
	ftdItem3.addActionListener(readingActionListener);		
	}

/**
 * reload corresponding property
 */
public void reset()
	{
	// Clearing first means a device without this property, or a null device, leaves no values from
	// the previously shown device.
	clearPane();
	testScalingBt.setVisible(true);
	
	// With no device, the pane stays blank and the property buttons stay hidden, because clearPane
	// hid them.
	if(theDevice==null)
		return;
	
	// A new bean is built on every reset for the current device and mode. A null property means
	// the device has nothing for this side.
	readSet_Bean=new ReadSet_Bean(theDevice,isReading);
	unitProperty=readSet_Bean.getTheProperty();
	
	if(unitProperty==null)
		{
		//device has no property which equals to ture-isReading
		readingBlockTf.setText((readSet_Bean.getBlockInfo().equals("&nbsp;"))?"":readSet_Bean.getBlockInfo());
		// The bean's "&nbsp;" placeholder counts as empty text. The PDB info is trimmed before
		// this comparison but the block info is not.
		pdbBlockTf.setText((readSet_Bean.getPdbInfo().trim().equals("&nbsp;"))?"":readSet_Bean.getPdbInfo());
		testScalingBt.setEnabled(false);
		return;
		}
	testScalingBt.setEnabled(true);
	
	//set data value for each textfiel
	//textfield in the upper part of Reading pane
	ssdnReadingTf.setText(readSet_Bean.getSsdn());
	// This snapshot of the loaded SSDN is what ssdnChangedAction compares against to decide
	// whether an edit was undone.
	ssdnDefault_read=ssdnReadingTf.getText().trim();
	defaultSizeTf.setText(String.valueOf(readSet_Bean.getDataSize()));
	maxArraySzTf.setText(String.valueOf(readSet_Bean.getMaxArraySize()));
	ftdTf.setText(readSet_Bean.getFtd());
	atomicSzTf.setText(String.valueOf(readSet_Bean.getAtomicSize()));
	
	// The PDB fields, and min and max, are filled only when the property carries a PDB. Otherwise
	// they keep the blanks clearPane left.
	if(unitProperty.getPdb()!=null)
		{
		//textfield in the bottom part of Reading pane and it is visible if there's pdb property
		displayRdTf.setText(readSet_Bean.getDisplay());
		notationRdTf.setText(readSet_Bean.getNotation());
		motorCtrRdTf.setText(readSet_Bean.getMotorCtr());
		priUnitsRdTf.setText(readSet_Bean.getPriUnits());
		comUnitsRdTf.setText(readSet_Bean.getComUnits());
		priIndexRdTf.setText(readSet_Bean.getPriIndex());
		comIndexRdTf.setText(readSet_Bean.getComIndex());
		inputLengthRdTf.setText(String.valueOf(readSet_Bean.getInputLength()));

		c1Tf.setText(String.valueOf(readSet_Bean.getC1()));
		c2Tf.setText(String.valueOf(readSet_Bean.getC2()));
		c3Tf.setText(String.valueOf(readSet_Bean.getC3()));
		c4Tf.setText(String.valueOf(readSet_Bean.getC4()));
		c5Tf.setText(String.valueOf(readSet_Bean.getC5()));
		c6Tf.setText(String.valueOf(readSet_Bean.getC6()));
		
		priTransformTf.setText(readSet_Bean.getPriTransform());
		comTransformTf.setText(readSet_Bean.getComTransform());

		minValueTf.setText(readSet_Bean.getMinValue());
		maxValueTf.setText(readSet_Bean.getMaxValue());
		snapshotTf.setText("");
		}
	else
		{
		pdbBlockTf.setText((readSet_Bean.getBlockInfo().equals("&nbsp;"))?"":readSet_Bean.getBlockInfo());
		}
	addrModeTf.setText(readSet_Bean.getAddrMode());

	
	//set location
	pt("this device is camac fe");
	// A crate number of -1 means no crate. For example, crate 3 shows the Crate and Slot rows with
	// the bean's text, while -1 hides both again.
	if((unitProperty.getWhatDb()).getCrate()!=-1)
		{
		//the device is camac fe
		crateTf.setVisible(true);
		crateLb.setVisible(true);
		crateTf.setText(readSet_Bean.getCrate());
		slotTf.setVisible(true);
		slotLb.setVisible(true);
		slotTf.setText(readSet_Bean.getSlot());
		}
	else
		{
		//the device is not camac fe
		crateTf.setVisible(false);
		crateLb.setVisible(false);
		slotTf.setVisible(false);
		slotLb.setVisible(false);
		}
	// The MADC number follows the same -1 rule and controls the MADC and Channel fields.
	if((unitProperty.getWhatDb()).getMadcNumber()!=-1)	
		{
		//the device is MADC FE
		madcTf.setVisible(true);
		madcLb.setVisible(true);
		madcTf.setText(readSet_Bean.getMadc());
		channelTf.setVisible(true);
		channelLb.setVisible(true);
		channelTf.setText(readSet_Bean.getChannel());
		}
	else
		{
		//the device is not MADC FE
		madcTf.setVisible(false);
		madcLb.setVisible(false);
		channelTf.setVisible(false);
		channelLb.setVisible(false);
		}
	}

/**
 *change ssdn text
 */
public void changeReadSSDNText(byte[] ssdn)
	{
	// Only the displayed text changes; no SSDN entry is queued until ssdnChangedAction or
	// generateSsdnRS runs.
	String ssmdString=DeviceToolManager.formate_8Bytes_toString(ssdn);	
	ssdnReadingTf.setText(ssmdString);
	}

/**
 *remove ssdn reWrite
 */
public void removeSsdnRS(boolean isReading)
	{
	// Drops the pending SSDN entry: key 50 for the reading side, 60 for the setting side.
	if(isReading)
		((D80MainWindow)D80Frame).mainChanged.remove(new Integer(50));
	else
		((D80MainWindow)D80Frame).mainChanged.remove(new Integer(60));
	}

/**
 *regenerate SSDN 
 */
 public void generateSsdnRS(boolean isReading)
	{
	Integer theKey;
	String theValue="";
	// Green marks the field as changed; setColorBlack or an undo in ssdnChangedAction turns it
	// black again.
	ssdnReadingTf.setForeground(DeviceToolManager.GREEN);	
	
	if(isReading)
		{
		theKey=new Integer(50);		
		// The trimmed field text goes inside the parentheses. For example, "0000/0000/0000/0000"
		// on a reading pane gives "SSDNHX READNG(0000/0000/0000/0000)\n" under key 50.
		theValue="SSDNHX READNG("+ssdnReadingTf.getText().trim()+")\n";
		((D80MainWindow)D80Frame).mainChanged.put(theKey,theValue);
		}
	else
		{
		theKey=new Integer(60);		
		theValue= "SSDNHX SETTNG("+ssdnReadingTf.getText().trim()+")\n";
		((D80MainWindow)D80Frame).mainChanged.put(theKey,theValue);
		}
	}

/**
 * change SSDN information due to the value in ssdn textfield
 */ 
public void ssdnChangedAction()
	{
	// Typing back the loaded SSDN turns the field black again and removes this pane's SSDN entry
	// instead of leaving a pending change.
	if(unitProperty!=null && (ssdnDefault_read).equals(ssdnReadingTf.getText().trim()))
		{
		//if user change again return to its original value
		ssdnReadingTf.setForeground(DeviceToolManager.BLACK);	
		removeSsdnRS(isReading);
		}
	else
		{
		// Any other text, including an empty field, queues a new SSDN entry. When unitProperty is
		// null, as after Add Property, the undo test is skipped and the entry is always queued.
		generateSsdnRS(isReading);
		}
	}

/**
 *open TestScalingDialog
 */
private void testScaling()
	{
	// The dialog is built once per pane and reused on later clicks.
	if(testDialog==null)
		testDialog=new TestScalingDialog(D80Frame);
	// A reading pane passes property index 12 to the dialog and a setting pane passes 13.
	if(isReading)
		testDialog.setProperty(theDevice.getTheProperty(12));
	else
		testDialog.setProperty(theDevice.getTheProperty(13));
	testDialog.setLocationRelativeTo(this);
	testDialog.setVisible(true);
	}

/**
 *open DbSettingDialog
 */
private void dbSettingsAction()
	{
	// The first call constructs the dialog with the current device; later calls pass the current
	// device to the existing dialog's reset.
	if(dbsettingsDialog==null)
		dbsettingsDialog=new DbSettingsDialog(D80Frame,theDevice);
	else
		dbsettingsDialog.reset(theDevice);
	}

/**
 * deal with all reaction relationship
 */
private class ReadingActionListener implements ActionListener
	{
	/**
	 * One shared listener instance serves the buttons, the FTD menu items, the SSDN field and the
	 * six coefficient fields. It dispatches by comparing the event source's identity against each
	 * component.
	 */
	public void actionPerformed(ActionEvent ae)
		{
		Object source=ae.getSource();
		if(source==testScalingBt)
			testScaling();
		else if(source==dbSettingsBt)
			dbSettingsAction();
		else if(source==deletePropertyBt)
			deletePropertyAction(ae);
		else if(source==c1Tf)
			c1TfAction();
		else if(source==c2Tf)
			c2TfAction();
		else if(source==c3Tf)
			c3TfAction();
		else if(source==c4Tf)
			c4TfAction();
		else if(source==c5Tf)
			c5TfAction();
		else if(source==c6Tf)
			c6TfAction();
		else if(source==ftdItem1)
			ftdItem1Action();
		else if(source==ftdItem2)
			ftdItem2Action();
		else if(source==ftdItem3)
			ftdItem3Action();
		else if(source==ssdnReadingTf)
			ssdnChangedAction();
		else if(source==addPropertyBt)
			addPropertyAction();
		else if(source==cancelPropertyBt)
			cancelPropertyAction();
		else if(source==addPdbBt)
			addPdbAction();
		else if(source==cancelPdbBt)
			cancelPdbAction();
		}
	}
private void cancelPdbAction()
	{
	// Dropping the PDB empties the scaling fields and queues nothing. Add PDB comes back so the
	// user can start over, and the PDB entry for this side is removed from the table.
	clearPdb();
	cancelPdbBt.setVisible(false);
	addPdbBt.setText("Add PDB");
	addPdbBt.setVisible(true);
	pdbBlockTf.setText("No entry for this device.");
	testScalingBt.setVisible(false);
	
	removePdbDabbel(isReading);	
	}
private void addPdbAction()
	{
	// Add PDB works in two clicks. The first click fills defaults and offers Save or Cancel. The
	// second click, Save, queues the PDB entry and turns Cancel into Delete PDB.
	showRPdb=!showRPdb;
	if(showRPdb)
		{
		cancelPdbBt.setText("Cancel PDB");
		cancelPdbBt.setVisible(true);
		addPdbBt.setText("Save PDB");
		pdbBlockTf.setText("");
		fillPdbValue();
		}
	else
		{
		cancelPdbBt.setText("Delete PDB");
		cancelPdbBt.setVisible(true);
		addPdbBt.setVisible(false);
		testScalingBt.setVisible(true);
		generatePdbDabbel(isReading);
		}
	}
/**
 *execute when add PDB
 */
private void fillPdbValue()
	{
	priIndexRdTf.setText("0");
	comIndexRdTf.setText("0");
	// Input length copies the atomic size, or "2" when the field is blank. For example, atomic
	// size "4" gives input length "4".
	inputLengthRdTf.setText((atomicSzTf.getText().trim()).equals("")?"2":atomicSzTf.getText());
	motorCtrRdTf.setText("D/A");
	displayRdTf.setText("short");
	notationRdTf.setText("decimal");
	
	
	// Index 0 formulas are used so the transform fields agree with the "0" indices set just above.
	priTransformTf.setText(TransformLibrary.getPrimaryTransformFormula(0));
	comTransformTf.setText(TransformLibrary.getCommonTransformFormula(0));
	}

private void clearPdb()
	{
	// Resetting the toggle makes the next Add PDB click count as a first click again, which
	// refills the defaults.
	showRPdb=false;
	
	priIndexRdTf.setText("");
	comIndexRdTf.setText("");
	inputLengthRdTf.setText("");
	motorCtrRdTf.setText("");
	displayRdTf.setText("");
	notationRdTf.setText("");
	priTransformTf.setText("");
	comTransformTf.setText("");
	
	}

private void cancelPropertyAction()
	{
	// Undoing an added property restores the "No such property exists." state, with Add Property
	// visible and every field blank.
	readingBlockTf.setText("No such property exists.");
	cancelPropertyBt.setVisible(false);
	addPropertyBt.setVisible(true);
	clearPane();
	
	// Removes the SSDN, EPR and PRO entries that addPropertyAction queued.
	removeSsdnRS(isReading);
	// A reading pane also removes the setting-side EPR entry (key 63), because addPropertyAction
	// queued one for both sides.
	removeErpDabbel(isReading);
	if(isReading)
		removeErpDabbel(!isReading);
	removeProDabbel(isReading);
	}
private void addPropertyAction()
	{
	readingBlockTf.setText("");
	cancelPropertyBt.setVisible(true);
	addPropertyBt.setVisible(false);
	
	addPdbBt.setText("Add PDB");
	addPdbBt.setVisible(true);

	// The defaults must be in the fields before the entries are built, because each generate
	// method reads field text. With defaults "2", "2" and "1 Hz", the PRO entry becomes "PRO
	// READNG(2,2,60)\n".
	fillInitValue();
	generateSsdnRS(isReading);
	generateProDabbel(isReading);
	if(isReading)
		{
		//only for initial reading property add setting property
		generateErpDabbel(isReading);
		// Only a reading pane queues EPR entries, and it queues them for both the reading and the
		// setting key.
		generateErpDabbel(!isReading);
		}
	}
private void fillInitValue()
	{
	ssdnReadingTf.setText("0000/0000/0000/0000");
	defaultSizeTf.setText("2");
	ftdTf.setText("1 Hz");
	maxArraySzTf.setText("2");
	// A reading pane copies the atomic size from property 13 when the device has one; otherwise
	// the field starts at "0".
	if(isReading&&(theDevice.getTheProperty(13)!=null))
		atomicSzTf.setText(""+theDevice.getTheProperty(13).getAtomicSize());
	else
		atomicSzTf.setText("0");
	}

private void ftdItem1Action()
	{
	// "1_SHOT" is the exact text generateProDabbel maps to a PRO value of 0.
	ftdTf.setText("1_SHOT");
	ftdTf.setForeground(DeviceToolManager.GREEN);
	generateProDabbel(isReading);
	}
private void ftdItem2Action()
	{
	// A null result means the dialog was cancelled, so nothing changes.
	String temp=JOptionPane.showInputDialog(ftdTf,"Periodic Rate(Hz):");
	if(temp!=null)
		{
		// An empty rate counts as 0 and, like non-numeric text, is refused; a cancelled dialog
		// (null) changes nothing.
		if(temp.length()==0)
			temp="0";
		int rate;
		try
			{
			rate=Integer.parseInt(temp.trim());
			}
		catch(NumberFormatException e)
			{
			// Text that is not a number also ends as 0, so "abc" is refused with the same message
			// as an empty entry. Only a parsed value of 0 is turned away.
			rate=0;
			}
		if(rate==0)
			{
			JOptionPane.showMessageDialog(ftdTf,"Invalid periodic rate.Enter again.");
			return;
			}
		// The field keeps the user's text plus " Hz". For example, "5" becomes "5 Hz", which
		// generateProDabbel turns into 60/5 = 12.
		ftdTf.setText(temp+" Hz");
		ftdTf.setForeground(DeviceToolManager.GREEN);
		generateProDabbel(isReading);
		}
	}
private void ftdItem3Action()
	{
	String temp=JOptionPane.showInputDialog(ftdTf,"Clock Event:");
	if(temp!=null)
		{
		// The four-character prefix "Evt " is what generateProDabbel strips with substring(4). For
		// example, "17" shows as "Evt 17" and becomes "T17". Any text is accepted here, including
		// an empty string.
		ftdTf.setText("Evt "+temp);
		ftdTf.setForeground(DeviceToolManager.GREEN);
		generateProDabbel(isReading);
		}
	}
private void deletePropertyAction(ActionEvent ae)
	{
	// Each click flips delete mode. The delete command is stored under key 84 and removed again on
	// Restore.
	isReadDeleteMode=!isReadDeleteMode;
	if(isReadDeleteMode)
		{
		deletePropertyBt.setText("Restore Property");
		readingBlockTf.setText("This porperty is deleted.");
		// While the property is marked deleted, the editable fields are locked so no further edits
		// are made to it.
		setTextfieldEditable(false);
		((D80MainWindow)D80Frame).mainChanged.put(new Integer(84),"DLP READNG\n");
		}
	else
		{
		deletePropertyBt.setText("Delete Property");
		readingBlockTf.setText("");
		setTextfieldEditable(true);
		((D80MainWindow)D80Frame).mainChanged.remove(new Integer(84));
		}
	}

/**
 *
 *load information for each device into the pane 
 */
public void dumpProperty(UnitDevice theDevice)
	{
	// theDevice is static, so this also changes the device every other ReadingPane sees, although
	// only this pane's reset runs here.
	ReadingPane.theDevice=theDevice;
	reset();
	}

/**
 *clear information in devicePane
 */
public void clearPane()
	{
	readingBlockTf.setText("");
	ssdnReadingTf.setText("");
	defaultSizeTf.setText("");
	maxArraySzTf.setText("");
	atomicSzTf.setText("");
	ftdTf.setText("");
	addrModeTf.setText("");
	minValueTf.setText("");
	maxValueTf.setText("");
	
	crateTf.setText("");
	slotTf.setText("");		
	channelTf.setText("");
	madcTf.setText("");
	
	pdbBlockTf.setText("");
	priUnitsRdTf.setText("");
	comUnitsRdTf.setText("");
	priIndexRdTf.setText("");
	comIndexRdTf.setText("");
	displayRdTf.setText("");
	notationRdTf.setText("");
	inputLengthRdTf.setText("");
	motorCtrRdTf.setText("");
	snapshotTf.setText("");
	priTransformTf.setText("");
	comTransformTf.setText("");
	c1Tf.setText("");
	c2Tf.setText("");
	c3Tf.setText("");
	c4Tf.setText("");
	c5Tf.setText("");
	c6Tf.setText("");	
	
	rawReadingTf.setText("");
	reUnitsTf.setText("");
	
	// Resetting showRPdb and hiding the four add/cancel buttons returns the PDB and property
	// toggles to their starting state for the next device.
	showRPdb=false;
	addPropertyBt.setVisible(false);
	cancelPropertyBt.setVisible(false);
	addPdbBt.setVisible(false);
	cancelPdbBt.setVisible(false);
	
	}

/**
 *change title due to reading property or setting property
 */
public void changeView()
	{
	// The reading branch only retitles and hides DB Settings. The setting branch also syncs the
	// delete button label, reapplies editability, and disables Test Scaling.
	if(isReading)
		{
		((TitledBorder)PdbBlock.getBorder()).setTitle("Reading PDB");
		((TitledBorder)ReadingBlock.getBorder()).setTitle("Reading");
		rawReadingLb.setText("Raw Reading");
		reUnitsLb.setText("Reading-Engineering Units");
		snapshotLb.setText("Snap Shot");
		
		dbSettingsBt.setVisible(false);
		
		repaint();
		}
	else
		{
		((TitledBorder)PdbBlock.getBorder()).setTitle("Setting PDB");
		((TitledBorder)ReadingBlock.getBorder()).setTitle("Setting");
		rawReadingLb.setText("Raw Setting");
		reUnitsLb.setText("Setting-Engineering Units"); 
		snapshotLb.setText("Con Set");
		dbSettingsBt.setVisible(true);
		// The label follows isReadDeleteMode, so a pane already in delete mode shows Restore
		// Property.
		if(isReadDeleteMode)
			deletePropertyBt.setText("Restore Property");
		else
			deletePropertyBt.setText("Delete Property");

		// Outside edit mode, editability is left as it is. Inside it, the fields stay locked while
		// the property is marked deleted.
		if(isEditMode)
			setTextfieldEditable(!isReadDeleteMode);
		testScalingBt.setEnabled(false);
		repaint();
		}
	}

/**
 * retern isReading value
 */
public boolean isReadingPane()
	{
	return this.isReading;
	}


/**
 *toggle readinPane between editable and read-only mode 
 */
public void toggleEditMode()
	{
	// Each call flips edit mode and applies it to the fields and buttons. Listeners are added only
	// on the way in and removed only on the way out, so strict alternation keeps each listener
	// attached at most once.
	isEditMode=!isEditMode;
	setTextfieldEditable(isEditMode);
	setButtonEnable(isEditMode);
	if(isEditMode)
		{
		//set action listener to textfield	
		ssdnReadingTf.addActionListener(readingActionListener);
		
		// Clicking these fields opens a picker or input dialog through ReadingMouseListener
		// instead of relying on typing.
		defaultSizeTf.addMouseListener(mouseListener);
		maxArraySzTf.addMouseListener(mouseListener);
		atomicSzTf.addMouseListener(mouseListener);
		ftdTf.addMouseListener(mouseListener);

		priUnitsRdTf.addMouseListener(mouseListener);
		comUnitsRdTf.addMouseListener(mouseListener);
		priIndexRdTf.addMouseListener(mouseListener);
		comIndexRdTf.addMouseListener(mouseListener);
		displayRdTf.addMouseListener(mouseListener);
		notationRdTf.addMouseListener(mouseListener);
		inputLengthRdTf.addMouseListener(mouseListener);
		motorCtrRdTf.addMouseListener(mouseListener);

		// The coefficient fields report through the action listener, so a change is queued when
		// the user presses Enter in them.
		c1Tf.addActionListener(readingActionListener);
		c2Tf.addActionListener(readingActionListener);
		c3Tf.addActionListener(readingActionListener);
		c4Tf.addActionListener(readingActionListener);
		c5Tf.addActionListener(readingActionListener);
		c6Tf.addActionListener(readingActionListener);
		}
	else
		{
		//set action remove listener to textfield	
		ssdnReadingTf.removeActionListener(readingActionListener);
		
		defaultSizeTf.removeMouseListener(mouseListener);
		maxArraySzTf.removeMouseListener(mouseListener);
		atomicSzTf.removeMouseListener(mouseListener);
		ftdTf.removeMouseListener(mouseListener);

		priUnitsRdTf.removeMouseListener(mouseListener);
		comUnitsRdTf.removeMouseListener(mouseListener);
		priIndexRdTf.removeMouseListener(mouseListener);
		comIndexRdTf.removeMouseListener(mouseListener);
		displayRdTf.removeMouseListener(mouseListener);
		notationRdTf.removeMouseListener(mouseListener);
		inputLengthRdTf.removeMouseListener(mouseListener);
		motorCtrRdTf.removeMouseListener(mouseListener);

		c1Tf.removeActionListener(readingActionListener);
		c2Tf.removeActionListener(readingActionListener);
		c3Tf.removeActionListener(readingActionListener);
		c4Tf.removeActionListener(readingActionListener);
		c5Tf.removeActionListener(readingActionListener);
		c6Tf.removeActionListener(readingActionListener);
		
		// Leaving edit mode turns every field black, clears delete mode, and reloads the device,
		// so any shown but unqueued edits are replaced by the stored values.
		setColorBlack();
		
		isReadDeleteMode=false;
		deletePropertyBt.setText("Delete Property");
		dumpProperty(theDevice);
		}
	}

public void removeProDabbel(boolean isReading)
	{
	Integer theKey;	
	// PRO entries use key 51 for reading and 61 for setting.
	if(isReading)
		theKey=new Integer(51);
	else
		theKey=new Integer(61);
	((D80MainWindow)D80Frame).mainChanged.remove(theKey);
	}
public void generateProDabbel(boolean isReading)
	{
	String proValue="";	
	Integer theKey;	
	
	// The FTD text comes in three forms. "1_SHOT" maps to 0, text ending in "Hz" maps to a period
	// derived from the rate, and anything else is taken to start with the four-character "Evt "
	// prefix.
	if((ftdTf.getText().trim()).equals("1_SHOT"))
		proValue="0";
	else if((ftdTf.getText().trim()).endsWith("Hz"))
		{
		String rate=ftdTf.getText().trim();
		rate=rate.substring(0,rate.lastIndexOf("Hz")).trim();
		// Integer division by the rate: "1 Hz" gives 60, "5 Hz" gives 12, "7 Hz" gives 8. A
		// non-numeric rate throws NumberFormatException here.
		proValue=String.valueOf(60/Integer.parseInt(rate));
		}
	else	
		{
		// For example, "Evt 17" gives "T17". Text shorter than four characters makes substring
		// throw.
		String ce=(ftdTf.getText().trim()).substring(4);
		proValue="T"+ce;
		}
	
	if(isReading)
		{
		theKey=new Integer(51);
		// The default size, maximum array size and FTD value are joined with commas. For example,
		// 2, 4 and "2 Hz" give "PRO READNG(2,4,30)\n".
		proValue="PRO READNG("+(defaultSizeTf.getText().trim())+","+(maxArraySzTf.getText().trim())+","+proValue+")\n";
		}
	else
		{
		theKey=new Integer(61);
		proValue="PRO SETTNG("+(defaultSizeTf.getText().trim())+","+(maxArraySzTf.getText().trim())+","+proValue+")\n";
		}
	((D80MainWindow)D80Frame).mainChanged.put(theKey,proValue);
	}

public void removePdbDabbel(boolean isReading)
	{
	if(isReading)
		((D80MainWindow)D80Frame).mainChanged.remove(new Integer(52));
	else
		((D80MainWindow)D80Frame).mainChanged.remove(new Integer(62));
	}
public void generatePdbDabbel(boolean isReading)
	{
	Integer theKey;	
	
	// The argument list comes from the current PDB field text, so every field must already hold
	// its new value before this is called.
	String pdbDabbelString=getPdbDabbelString(isReading);
	if(isReading)
		{
		theKey=new Integer(52);
		pdbDabbelString= "PDB READNG("+pdbDabbelString+")\n";
		((D80MainWindow)D80Frame).mainChanged.put(theKey,pdbDabbelString);
		}
	else
		{
		theKey=new Integer(62);
		pdbDabbelString= "PDB SETTNG("+pdbDabbelString+")\n";
		((D80MainWindow)D80Frame).mainChanged.put(theKey,pdbDabbelString);
		}
	}
private String getPdbDabbelString(boolean isReading)
	{
	String dabbelValue="";	
	// Only the exact default words map to 0. Any other text, including blank, maps to 1, so
	// "scientific", "long" and "stepper motor" all give 1.
	String notation=(notationRdTf.getText().equals("decimal"))?"0":"1";
	String displyF=(displayRdTf.getText().equals("short"))?"0":"1";
	String mocatorC=(motorCtrRdTf.getText().equals("D/A"))?"0":"1";
	// The order is both unit strings in quotes, then primary index, common index, input length,
	// notation, display, motor, C1–C6. For example: "VOLT","AMPS",0,0,2,0,0,0,1,0,0,0,0,0.
	dabbelValue="\""+(priUnitsRdTf.getText().trim())+"\",\""+(comUnitsRdTf.getText().trim())+"\","
		+(priIndexRdTf.getText())+","+(comIndexRdTf.getText())+","
		+(inputLengthRdTf.getText())+","+notation+","
		+displyF+","+mocatorC+","
		+(c1Tf.getText().trim())+","+(c2Tf.getText().trim())+","
		+(c3Tf.getText().trim())+","+(c4Tf.getText().trim())+","
		+(c5Tf.getText().trim())+","+(c6Tf.getText().trim());
	return dabbelValue;
	}


public void removeErpDabbel(boolean isReading)
	{
	// EPR entries use key 53 for reading and 63 for setting.
	if(isReading)
		((D80MainWindow)D80Frame).mainChanged.remove(new Integer(53));
	else
		((D80MainWindow)D80Frame).mainChanged.remove(new Integer(63));
	}
public void generateErpDabbel(boolean isReading)
	{

	if(isReading)
		{
		// The atomic size goes in as trimmed text. For example, "4" gives "EPR READNG(4)\n".
		String theValue="EPR READNG("+(atomicSzTf.getText().trim())+")\n";		
		((D80MainWindow)D80Frame).mainChanged.put(new Integer(53),theValue);
		}
	else
		{
		String theValue= "EPR SETTNG("+(atomicSzTf.getText().trim())+")\n";
		((D80MainWindow)D80Frame).mainChanged.put(new Integer(63),theValue);
		}
	}

private void defaultSizeAction()
	{
	// Only 0, 1, 2 or 4 can be picked; the initial selection is "0".
	Object[] possibleValues={"0","1","2","4"};
	JTextField temp=defaultSizeTf;
	JTextField temp1=maxArraySzTf;
	String selectedValue=(String)JOptionPane.showInputDialog(temp,
		"Select value:","Default Data Size",JOptionPane.INFORMATION_MESSAGE,
		null,possibleValues,possibleValues[0]);
	try
		{
		if(selectedValue==null)
			return;
		// The chosen size must not exceed the maximum array size. For example, with a maximum of
		// 2, picking 4 is refused, and picking 2 is stored and queues a new PRO entry.
		if(Integer.parseInt(selectedValue)<=Integer.parseInt((temp1.getText().trim())))
			{
			temp.setText(selectedValue);
			temp.setForeground(DeviceToolManager.GREEN);
			generateProDabbel(isReading);
			}
		else
			JOptionPane.showMessageDialog(temp,"Default data size can not larger than max array size.Fix it first.");
		}
	catch(Exception e)
		{
		// Reached when the maximum array size field is blank or not a number, because the choice
		// itself is always numeric.
		JOptionPane.showMessageDialog(temp,"Invalid data type.Enter again.");
		}
	}
private void maxArraySzAction()
	{
	JTextField temp=maxArraySzTf;
	JTextField temp1=defaultSizeTf;
	String selectedValue=JOptionPane.showInputDialog(temp,"Enter data (not less then default data size):");
	// A cancelled dialog returns null and leaves the field alone.
	if(selectedValue!=null)
		{
		try
			{
			// Parsing is strict, so text with spaces, such as " 5", lands in the catch. For
			// example, with a default size of 2, entering 1 is refused and entering 8 is stored.
			if(Integer.parseInt(selectedValue)<Integer.parseInt((temp1.getText().trim())))
				{
				JOptionPane.showMessageDialog(temp,"Value should not less than default data size.");
				return;
				}
			}
		catch(Exception e)
			{
			JOptionPane.showMessageDialog(temp,"Invalid value formate.Enter again.");
			return;
			}
		temp.setText(selectedValue);
		temp.setForeground(DeviceToolManager.GREEN);
		generateProDabbel(isReading);
		}
	}
private void atomicSzAction()
	{ 
	JTextField temp=atomicSzTf;
	JTextField temp1=defaultSizeTf;
	JTextField temp2=maxArraySzTf;
	
	// The prompt shows the current default size and maximum array size as the allowed bounds.
	String selectedValue=JOptionPane.showInputDialog(temp,
		"Enter value between "+(temp1.getText().trim())+" and "+(temp2.getText().trim())+":");
		
	try
		{
		if(selectedValue==null)
			return;
		int defaultSize=Integer.parseInt((temp1.getText().trim()));
		int maxArraySize=Integer.parseInt((temp2.getText().trim()));
		int atomicSize=Integer.parseInt((selectedValue));
		// Both bounds are inclusive. For example, with a default of 2 and a maximum of 8, entering
		// 2, 4 or 8 is accepted and entering 10 is refused.
		if((atomicSize>maxArraySize) || (atomicSize<defaultSize))
			{
			JOptionPane.showMessageDialog(temp,"Invalid value.Enter again.");
			return;
			}	
		temp.setForeground(DeviceToolManager.GREEN);
		temp.setText(selectedValue);
		// Only the EPR entry reflects the atomic size; the PRO entry is left as it was.
		generateErpDabbel(isReading);
		}
	catch(Exception e)
		{
		JOptionPane.showMessageDialog(temp,"Invalid value.Enter again.");
		}
	}
private void FtdAction(MouseEvent me)
	{
	JTextField FtdTf=ftdTf;
	// The FTD menu opens at the click point inside the field, and the chosen item's action
	// rewrites the field.
	ftdMenu.show(FtdTf,me.getX(),me.getY());
	}
private void priUnitsAction()
	{
	JTextField comp=priUnitsRdTf;
	String	selectedValue=JOptionPane.showInputDialog(comp,"Enter primary unit text(4 char):");
	if(selectedValue!=null)
		{
		// Input whose trimmed length is over four is cut to its first four raw characters. For
		// example, "VOLTS" becomes "VOLT".
		if(selectedValue.trim().length()>4)
			selectedValue=selectedValue.substring(0,4);
		comp.setText(selectedValue);	
		comp.setForeground(DeviceToolManager.GREEN);
		generatePdbDabbel(isReading);
		}
	}

private void comUnitsAction()
	{
	JTextField comp=comUnitsRdTf;
	String	selectedValue=JOptionPane.showInputDialog(comp,"Enter common unit text(4 char):");
	if(selectedValue!=null)
		{
		if(selectedValue.trim().length()>4)
			selectedValue=selectedValue.substring(0,4);
		comp.setText(selectedValue);	
		comp.setForeground(DeviceToolManager.GREEN);
		generatePdbDabbel(isReading);
		}
	}
private void priIndexAction()
	{
	TreeMap priTransformTreeMap=TransformLibrary.getPrimaryTransformTreeMap();
	// Options are listed in ascending key order as "key  formula". For example, key 0 with formula
	// f shows as "0  f".
	String[] possibleValues=new String[priTransformTreeMap.size()];
	int iii=0;
	for(Iterator iterator=priTransformTreeMap.keySet().iterator();iterator.hasNext();)
		{
		Integer theKey=(Integer)iterator.next();
		possibleValues[iii]=theKey.toString()+"  "+priTransformTreeMap.get(theKey);
		iii++;
		}
	JTextField comp=priIndexRdTf;	
	String selectedValue=(String)JOptionPane.showInputDialog(comp, "Select primary transform:",
			     "Primary Scaling Transform",JOptionPane.PLAIN_MESSAGE,null,possibleValues,possibleValues[0]);
	if(selectedValue!=null)
		{
		String value=null;
		for(Iterator iterator=priTransformTreeMap.keySet().iterator();iterator.hasNext();)
			{
			Integer theKey=(Integer)iterator.next();
			value=(String)priTransformTreeMap.get(theKey);
			// The first key, in ascending order, whose formula ends the chosen text wins. The
			// index and the formula field are then set together and the PDB entry is rebuilt.
			if(selectedValue.endsWith(value))
				{
				comp.setText(theKey.toString());	
				comp.setForeground(DeviceToolManager.GREEN);
				priTransformTf.setText(value);
				generatePdbDabbel(isReading);
				return;
				}
			}
		}
	}
private void comIndexAction()
	{
	// The common transform picker builds its options and matches the choice the same way as the
	// primary one, but fills the common index and common formula fields.
	TreeMap comTransformTreeMap=TransformLibrary.getCommonTransformTreeMap();
	
	String[] possibleValues=new String[comTransformTreeMap.size()];
	int iii=0;
	for(Iterator iterator=comTransformTreeMap.keySet().iterator();iterator.hasNext();)
		{
		Integer theKey=(Integer)iterator.next();
		possibleValues[iii]=theKey.toString()+"  "+comTransformTreeMap.get(theKey);
		iii++;
		}
	JTextField comp=comIndexRdTf;
	String selectedValue=(String)JOptionPane.showInputDialog(comp,"Select common transform index:",
					"Common Scaling Transform",JOptionPane.PLAIN_MESSAGE,null,possibleValues,possibleValues[0]);
	if(selectedValue!=null)
		{
		String value=null;
		for(Iterator iterator=comTransformTreeMap.keySet().iterator();iterator.hasNext();)
			{
			Integer theKey=(Integer)iterator.next();
			value=(String)comTransformTreeMap.get(theKey);
			if(selectedValue.endsWith(value))
				{
				comp.setText(theKey.toString());	
				comp.setForeground(DeviceToolManager.GREEN);
				comTransformTf.setText(value);
				generatePdbDabbel(isReading);
				return;
				}
			}
		}
	}

private void displayAction()
	{
	JTextField temp=displayRdTf;
	// Whichever word is picked, getPdbDabbelString maps "short" to 0 and "long" to 1.
	Object[] possibleValues={"short","long"};
	String selectedValue=(String)JOptionPane.showInputDialog(temp,
		"Select:","Display Format",JOptionPane.INFORMATION_MESSAGE,
		null,possibleValues,possibleValues[0]);
	if(selectedValue!=null)
		{
		temp.setText(selectedValue);
		temp.setForeground(DeviceToolManager.GREEN);
		generatePdbDabbel(isReading);
		}
	}
private void notationAction()
	{
	JTextField temp=notationRdTf;
	// "decimal" maps to 0 and "scientific" to 1 in the PDB entry.
	Object[] possibleValues={"decimal","scientific"};
	String selectedValue=(String)JOptionPane.showInputDialog(temp,
		"Select:","Notation",JOptionPane.INFORMATION_MESSAGE,
		null,possibleValues,possibleValues[0]);
	if(selectedValue!=null)
		{
		temp.setText(selectedValue);	
		temp.setForeground(DeviceToolManager.GREEN);
		generatePdbDabbel(isReading);
		}
	}
private void inputLengthAction()
	{
	JTextField temp=inputLengthRdTf;
	// The chosen length is copied into the PDB entry as it stands.
	Object[] possibleValues={"1","2","4"};
	String selectedValue=(String)JOptionPane.showInputDialog(temp,
		"Select:","Input Length",JOptionPane.INFORMATION_MESSAGE,
		null,possibleValues,possibleValues[0]);
	if(selectedValue!=null)
		{
		temp.setText(selectedValue);	
		temp.setForeground(DeviceToolManager.GREEN);
		generatePdbDabbel(isReading);
		}
	}
private void motorCtrAction()
	{
	JTextField temp=motorCtrRdTf;
	// "D/A" maps to 0 and "stepper motor" to 1 in the PDB entry.
	Object[] possibleValues={"D/A","stepper motor"};
	String selectedValue=(String)JOptionPane.showInputDialog(temp,
		"Select:","Motor Controller",JOptionPane.INFORMATION_MESSAGE,
		null,possibleValues,possibleValues[0]);
	if(selectedValue!=null)
		{
		temp.setText(selectedValue);	
		temp.setForeground(DeviceToolManager.GREEN);
		generatePdbDabbel(isReading);
		}
	}
/**
 * The coefficient text is used as typed when Enter is pressed, with no check; getPdbDabbelString
 * only trims it.
 */
private void c1TfAction()
	{c1Tf.setForeground(DeviceToolManager.GREEN);
	generatePdbDabbel(isReading);
	}
private void c2TfAction()
	{c2Tf.setForeground(DeviceToolManager.GREEN);
	generatePdbDabbel(isReading);
	}
private void c3TfAction()
	{c3Tf.setForeground(DeviceToolManager.GREEN);
	generatePdbDabbel(isReading);
	}
private void c4TfAction()
	{c4Tf.setForeground(DeviceToolManager.GREEN);
	generatePdbDabbel(isReading);
	}
private void c5TfAction()
	{c5Tf.setForeground(DeviceToolManager.GREEN);
	generatePdbDabbel(isReading);
	}
private void c6TfAction()
	{c6Tf.setForeground(DeviceToolManager.GREEN);
	generatePdbDabbel(isReading);
	}
private void setTextfieldEditable(boolean isEnbale)
	{
	// This is the full set of user-editable fields. The same set gets mouse or action listeners in
	// toggleEditMode and is reset by setColorBlack.
	ssdnReadingTf.setEditable(isEnbale);
	
	defaultSizeTf.setEditable(isEnbale);
	maxArraySzTf.setEditable(isEnbale);
	atomicSzTf.setEditable(isEnbale);
	ftdTf.setEditable(isEnbale);

	priUnitsRdTf.setEditable(isEnbale);
	comUnitsRdTf.setEditable(isEnbale);
	priIndexRdTf.setEditable(isEnbale);
	comIndexRdTf.setEditable(isEnbale);
	displayRdTf.setEditable(isEnbale);
	notationRdTf.setEditable(isEnbale);
	inputLengthRdTf.setEditable(isEnbale);
	motorCtrRdTf.setEditable(isEnbale);

	c1Tf.setEditable(isEnbale);
	c2Tf.setEditable(isEnbale);
	c3Tf.setEditable(isEnbale);
	c4Tf.setEditable(isEnbale);
	c5Tf.setEditable(isEnbale);
	c6Tf.setEditable(isEnbale);
	}

private void setColorBlack()
	{
	// Black undoes the green "changed" marking on every editable field, as when leaving edit mode.
	ssdnReadingTf.setForeground(DeviceToolManager.BLACK);
	defaultSizeTf.setForeground(DeviceToolManager.BLACK);
	maxArraySzTf.setForeground(DeviceToolManager.BLACK);
	atomicSzTf.setForeground(DeviceToolManager.BLACK);
	ftdTf.setForeground(DeviceToolManager.BLACK);

	priUnitsRdTf.setForeground(DeviceToolManager.BLACK);
	comUnitsRdTf.setForeground(DeviceToolManager.BLACK);
	priIndexRdTf.setForeground(DeviceToolManager.BLACK);
	comIndexRdTf.setForeground(DeviceToolManager.BLACK);
	displayRdTf.setForeground(DeviceToolManager.BLACK);
	notationRdTf.setForeground(DeviceToolManager.BLACK);
	inputLengthRdTf.setForeground(DeviceToolManager.BLACK);
	motorCtrRdTf.setForeground(DeviceToolManager.BLACK);
	
	c1Tf.setForeground(DeviceToolManager.BLACK);
	c2Tf.setForeground(DeviceToolManager.BLACK);
	c3Tf.setForeground(DeviceToolManager.BLACK);
	c4Tf.setForeground(DeviceToolManager.BLACK);
	c5Tf.setForeground(DeviceToolManager.BLACK);
	c6Tf.setForeground(DeviceToolManager.BLACK);
	}

private void setButtonEnable(boolean enable)
	{
	// With a property loaded, Delete follows edit mode, and Add PDB shows only when the property
	// has no PDB yet. Without a property, only Add Property follows edit mode.
	if(unitProperty!=null)
		{
		deletePropertyBt.setVisible(enable);
		
		if(unitProperty.getPdb()==null) 
			{
			addPdbBt.setText("Add PDB");
			addPdbBt.setVisible(true);
			}
		else
			addPdbBt.setVisible(false);
		}
	else
		{//When unitProperty ==null 
		addPropertyBt.setVisible(enable);
		cancelPropertyBt.setVisible(false);
		deletePropertyBt.setVisible(false);
		}

	// DB Settings is usable only outside edit mode; it is disabled while editing.
	dbSettingsBt.setEnabled(!enable);
	}

class ReadingMouseListener implements MouseListener
	{
	/**
	 * Clicks reach here only while toggleEditMode has attached this listener. Each field is
	 * matched by identity to its picker or input action.
	 */
	public void mouseClicked(MouseEvent me)
		{
		Object source=me.getSource();
		if(source==defaultSizeTf)
			defaultSizeAction();	
		else if(source==maxArraySzTf)
			maxArraySzAction();
		else if(source==atomicSzTf)
			atomicSzAction();
		else if(source==ftdTf)
			FtdAction(me);
		else if(source==priUnitsRdTf)
			priUnitsAction();
		else if(source==comUnitsRdTf)
			comUnitsAction();
		else if(source==priIndexRdTf)
			priIndexAction();
		else if(source==comIndexRdTf)
			comIndexAction();
		else if(source==displayRdTf)
			displayAction();
		else if(source==notationRdTf)
			notationAction();
		else if(source==inputLengthRdTf)
			inputLengthAction();
		else if(source==motorCtrRdTf)
			motorCtrAction();
		}
	/**
	 * The other mouse events are not used.
	 */
	public void mousePressed(MouseEvent me)
		{}
	public void mouseReleased(MouseEvent me)
		{}
	public void mouseEntered(MouseEvent me)
		{}
	public void mouseExited(MouseEvent me)
		{}
	}



//debug output
public static void pt(String out)
	{
	// One static switch serves every ReadingPane, so setClassBugs turns debug output on or off for
	// all of them.
	if(classBugs)
	   System.out.println(out);
	}
public static void setClassBugs(boolean t)
	{
	classBugs=t;
	}	
public static boolean isClassBugs()
	{
	return classBugs;
	}


JPanel ReadingBlock	=new JPanel(new GridBagLayout());
JLabel ssdnLb    	=new JLabel("SSDN");
JLabel defaultSizeLb	=new JLabel("Default Data Size");
JLabel maxArraySzLb	=new JLabel("Maximum Array Size",SwingConstants.RIGHT);
JLabel atomicSzLb	=new JLabel("Atomic Size",SwingConstants.RIGHT);
JLabel FtdLb		=new JLabel("Frequency Time Descriptor(FTD)");
JLabel addrModeLb	=new JLabel("Address Mode",SwingConstants.RIGHT);
JLabel rawReadingLb	=new JLabel("Raw Reading");
JLabel reUnitsLb	=new JLabel("Reading-Engineering Units");
JLabel minValueLb	=new JLabel("Min Value");
JLabel maxValueLb	=new JLabel("Max Value",SwingConstants.RIGHT);
JLabel crateLb		=new JLabel("Crate");
JLabel slotLb		=new JLabel("Slot",SwingConstants.RIGHT);
JLabel channelLb	=new JLabel("Channel",SwingConstants.RIGHT);
JLabel madcLb		=new JLabel("MADC Num",SwingConstants.RIGHT);

/**
 * Despite its name, this is a label that shows block status messages such as "No such property
 * exists.".
 */
JLabel readingBlockTf	=new JLabel();
public 	JTextField ssdnReadingTf=new JTextField();
public  JTextField defaultSizeTf=new JTextField(new DigitalPlainDocument(10,10),"",0);
public 	JTextField maxArraySzTf	=new JTextField(new DigitalPlainDocument(10,10),"",0);
public  JTextField atomicSzTf		=new JTextField(new DigitalPlainDocument(10,10),"",0);
public  JTextField ftdTf	 	=new JTextField();
public 	JTextField addrModeTf 	=new JTextField();
public  JTextField rawReadingTf=new JTextField();
public 	JTextField reUnitsTf 	=new JTextField();
public 	JTextField minValueTf 	=new JTextField();
public 	JTextField maxValueTf 	=new JTextField();
public 	JTextField crateTf 		=new JTextField();
public 	JTextField slotTf 		=new JTextField();
public 	JTextField channelTf 	=new JTextField();
public 	JTextField madcTf 		=new JTextField();

JPanel PdbBlock=new JPanel(new GridBagLayout());
JLabel priUnitsLb    =new JLabel("Primary Units");
JLabel comUnitsLb    =new JLabel("Common Units");
JLabel priIndexLb    =new JLabel("Transform Index",SwingConstants.RIGHT);
JLabel comIndexLb    =new JLabel("Transform Index",SwingConstants.RIGHT);
JLabel displayLb     =new JLabel("Display",SwingConstants.RIGHT);
JLabel notationLb    =new JLabel("Notation",SwingConstants.RIGHT);
JLabel inputLengthLb =new JLabel("Input Length");
JLabel motorCtrLb    =new JLabel("Motor Controller",SwingConstants.RIGHT);
JLabel snapshotLb    =new JLabel("Snap Shot",SwingConstants.RIGHT);
JLabel priTransformLb=new JLabel("Primary Transform");
JLabel comTransformLb=new JLabel("Common Transform ");
JLabel c1Lb          =new JLabel("C1");
JLabel c2Lb          =new JLabel("C2");
JLabel c3Lb          =new JLabel("C3");
JLabel c4Lb          =new JLabel("C4");
JLabel c5Lb          =new JLabel("C5");
JLabel c6Lb          =new JLabel("C6");

/**
 * Also a label, used for PDB status text such as "No entry for this device.".
 */
JLabel pdbBlockTf    			=new JLabel();
public JTextField priUnitsRdTf	=new JTextField();
public JTextField comUnitsRdTf	=new JTextField();
public JTextField priIndexRdTf	=new JTextField(new DigitalPlainDocument(10,10),"",0);
public JTextField comIndexRdTf	=new JTextField(new DigitalPlainDocument(10,10),"",0);
public JTextField displayRdTf	=new JTextField();
public JTextField notationRdTf	=new JTextField();
public JTextField inputLengthRdTf =new JTextField(new DigitalPlainDocument(10,10),"",0);
public JTextField motorCtrRdTf		 =new JTextField();
public JTextField snapshotTf  =new JTextField();
public JTextField priTransformTf =new JTextField();
public JTextField comTransformTf =new JTextField();
public JTextField c1Tf 			 =new JTextField();
public JTextField c2Tf 			 =new JTextField();
public JTextField c3Tf 			 =new JTextField();
public JTextField c4Tf 			 =new JTextField();
public JTextField c5Tf 			 =new JTextField();
public JTextField c6Tf 			 =new JTextField();


/**
 * Test Scaling is enabled by reset only when a property exists, and disabled again by changeView
 * for a setting pane.
 */
private JButton testScalingBt  =new JButton("Test Scaling");
private JButton deletePropertyBt=new JButton("Delete Property");
private JButton	dbSettingsBt   =new JButton("DB Settings");
private JButton addPropertyBt   =new JButton("Add Property");
private JButton cancelPropertyBt=new JButton("Cancel Property");
private JButton addPdbBt   		=new JButton("Add PDB");
private JButton cancelPdbBt		=new JButton("Cancel PDB");

/**
 * Add PDB toggle: true after the first click has filled the defaults, false after Save, cancel or
 * clear.
 */
private boolean showRPdb=false;

/**
 * Static, so every ReadingPane works on the device most recently passed to any pane's
 * dumpProperty.
 */
private  static UnitDevice theDevice;
/**
 * The property loaded by reset; null when the device has nothing for this side. ssdnChangedAction
 * and setButtonEnable branch on it.
 */
private  DeviceProperty unitProperty;

private ReadingActionListener readingActionListener=new ReadingActionListener();
private TestScalingDialog testDialog;
private JFrame D80Frame;
private ReadingMouseListener mouseListener=new ReadingMouseListener();

private boolean isReading;
/**
 * Flipped only by toggleEditMode; changeView reads it to decide whether to reapply editability.
 */
private boolean isEditMode=false;
/**
 * True while the property is marked deleted with a pending key 84 entry; leaving edit mode clears
 * it.
 */
private boolean isReadDeleteMode=false;
/**
 * The trimmed SSDN as last loaded by reset, used to spot an edit that was typed back to its
 * original value.
 */
private String ssdnDefault_read;
JPopupMenu ftdMenu=new JPopupMenu();
JMenuItem ftdItem1=new JMenuItem("One Shot");
JMenuItem ftdItem2=new JMenuItem("Periodic");
JMenuItem ftdItem3=new JMenuItem("On Event");
DbSettingsDialog dbsettingsDialog;
Dimension d;
private ReadSet_Bean readSet_Bean;

//debug output switch
public static boolean classBugs=false;
}
