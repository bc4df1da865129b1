/*
 * Shows one device's digital alarm property as a grid of labelled text fields and turns edits to
 * those fields into command strings queued on the owning D80MainWindow. dumpProperty builds a
 * Digital_Bean from the device and copies its values and its two alarm tables into the pane.
 * toggleEditMode then lets clicks on some fields open choice or input dialogs, and lets Enter in
 * the SSDN and EMC fields fire the shared action listener. Each accepted edit turns its field
 * green and puts a text command into d80.mainChanged under an integer key: 20 for SSDN, 21 for
 * DGALBL, 71 for EMX and 81 for delete. The add, cancel and delete buttons move the pane between
 * states through showSave and isDeleteMode. dumpProperty should run before edit mode starts,
 * because theProperty and the alarm tables only get their values there.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.Digital_Bean;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds all widget and edit state as package-visible or public fields, so D80MainWindow can read
 * the text fields and tables directly. One action listener and one mouse listener serve every
 * control and tell them apart by event source.
 */
public class DigitalPane extends JPanel{
	private static final long serialVersionUID = 1L;
	/**
	 * Inner GridBagLayout panel that holds every label, field and button; the outer panel only
	 * frames it with the titled border.
	 */
	JPanel  DigitalBlock = new JPanel(new GridBagLayout());
	JLabel  alarmBypassLb = new JLabel("Alarm Bypass"),
	        nominalLb = new JLabel("Nominal Value"),
	        limitLengthLb = new JLabel("Limit Length"),
	        beamAbortLb = new JLabel("Beam Abort"),
	        maskValueLb = new JLabel("Mask Value"),
	        abortInhibitLb = new JLabel("Abort Inhibit"),
	        alarmPresentLb = new JLabel("Alarm Present"),
	        dataSizeLb  = new JLabel("Default Data Size"),
	        arraySizeLb = new JLabel("Max Array Size"),
	        ssdnLb      = new JLabel("SSDN"),
	        ftdLb       = new JLabel("Default FTD"),
	        exceptionLb = new JLabel("Exception/Event"),
	        triesNeededLb = new JLabel("Tries Needed"),
	        triesNowLb  = new JLabel("Tries Now"),
	        event1Lb    = new JLabel("Event#1"),
	        event2Lb    = new JLabel("Event#2"),
	        emcLb       = new JLabel("EMC"),
	        basicStatusLb = new JLabel("Basic Status");
	/**
	 * Red status line in row 0. It shows the bean's block info when there is no property, or a
	 * state message such as "New Property" or "No such property".
	 */
	JLabel  digitalBlockTf =new JLabel();
	/**
	 * Public so the main window can read them. All start read-only in init, and
	 * setTextfieldEditable later changes only some of them.
	 */
	public JTextField alarmBypassTf = new JTextField(),
                       nominalTf = new JTextField(),
                       limitLengthTf = new JTextField(new DigitalPlainDocument(10 ,10), "", 0),
                       beamAbortTf = new JTextField(),
                       maskValueTf = new JTextField(),
                       abortInhibitTf = new JTextField(),
                       alarmPresentTf = new JTextField(),
                       dataSizeTf = new JTextField(),
                       arraySizeTf = new JTextField(),
                       ssdnTf = new JTextField(),
                       ftdTf = new JTextField(),
                       exceptionTf = new JTextField(),
                       triesNeededTf = new JTextField(),
                       triesNowTf = new JTextField(),
                       event1Tf = new JTextField(),
                       event2Tf = new JTextField(),
                       emcTf = new JTextField(),
                       basicStatusTf = new JTextField();
	JButton displayTextBt = new JButton("Display Text"),
	        displayAlarmBt = new JButton("Display Alarm Block"),
	        displayDatabaseBt = new JButton("Display Database"),
	        deletePropertyBt = new JButton("Delete Property"),
	        addPropertyBt = new JButton("Add Property"),
	        cancelPropertyBt = new JButton("Cancel Property");
	/**
	 * Flipped only by toggleEditMode; it decides whether listeners are attached and is passed on
	 * to the text dialog.
	 */
	private boolean isEditMode = false;
	/**
	 * Flipped by deleteAction, and reset to false when edit mode ends, so a later edit session
	 * starts in the not-deleted state.
	 */
	private boolean isDeleteMode = false;
	/**
	 * Single instance, so toggleEditMode can remove the same listener object it added.
	 */
	private DigitalActionListener digitalAction = new DigitalActionListener();
	private DigitalMouseListener mouseListener = new DigitalMouseListener();
	public  D80MainWindow d80;
	/**
	 * SSDN text as loaded by dumpProperty, trimmed. ssdnChangedAction compares against it to drop
	 * an SSDN command when the user types the original value back.
	 */
	private String ssdnDefault ;
	/**
	 * Fallback source for the event display and logging flags in the DGALBL string, used only when
	 * theProperty has no pdb of its own.
	 */
	public  DigitalAlarmScaling digitalAlarmPdb;
	/**
	 * Popup shown at the click point in the FTD field; its three items pick one-shot, periodic or
	 * event timing.
	 */
	JPopupMenu ftdMenu = new JPopupMenu();
	JMenuItem ftdItem1 = new JMenuItem("One Shot"),
	          ftdItem2 = new JMenuItem("Periodic"),
	          ftdItem3 = new JMenuItem("On Event");
	/**
	 * Null when the device has no digital alarm property. That null decides whether the pane
	 * offers Add or Delete and whether the display buttons work.
	 */
	private DeviceProperty theProperty;
	/**
	 * Created on first use and then reused, with its property updated on each display.
	 */
	private DigitalAlarmTextDialog textDialog;
	private Digital_Bean digital_Bean;
	/**
	 * Scratch size that init reassigns, not mutates. A component keeps the Dimension object it was
	 * given, so changing this one in place would also resize the components that already use it.
	 */
	Dimension d;
	/**
	 * Placeholder arrays. dumpProperty replaces both with the bean's tables, which the two display
	 * buttons then show in TableDialog.
	 */
	public Object[][] AlarmBlocks = new Object[1][4];
	public Object[][] AlarmDBData = new Object[2][15];
	/**
	 * True between the first Add Property click (fill defaults) and the second (save). clearPane
	 * resets it, so a cancelled add starts again at the fill step.
	 */
	boolean showSave = false;
	public TableDialog tableDialog;
	
	public DigitalPane(D80MainWindow d80) {
		this.d80 = d80;
		init();
	}
	/**
	 * Builds the fixed layout once: sizes, listener wiring, grid positions, read-only state and
	 * the FTD popup. Add, Cancel and Delete start hidden, and setButtonEnable and the add/delete
	 * handlers reveal them.
	 */
	private void init() {
		this.setVisible(true);
		this.setPreferredSize(new Dimension(780,400));
		this.add(DigitalBlock);
		this.setBorder(new TitledBorder(new EmptyBorder(0,0,0,0), "Digital Alarm", TitledBorder.LEFT,TitledBorder.DEFAULT_POSITION, null, Color.white));
		this.setMinimumSize(new Dimension(780, 40));
		
		DigitalBlock.setPreferredSize(new Dimension(780, 330));
		d = new Dimension(160,17);
		displayTextBt.setPreferredSize(d);
		displayAlarmBt.setPreferredSize(d);
		displayDatabaseBt.setPreferredSize(d);
		deletePropertyBt.setPreferredSize(d);
		// Delete and Add share grid cell (4,0). The code only ever makes one of them visible,
		// depending on whether a property exists.
		deletePropertyBt.setVisible(false);
		d = new Dimension(140,17);
		addPropertyBt.setPreferredSize(d);
		cancelPropertyBt.setPreferredSize(d);
		addPropertyBt.setVisible(false);
		cancelPropertyBt.setVisible(false);
		
		displayTextBt.addActionListener(digitalAction);
		displayAlarmBt.addActionListener(digitalAction);
		displayDatabaseBt.addActionListener(digitalAction);
		deletePropertyBt.addActionListener(digitalAction);
		addPropertyBt.addActionListener(digitalAction);
		cancelPropertyBt.addActionListener(digitalAction);
		
		digitalBlockTf.setForeground(Color.red);
		d = new Dimension(100,17);
		digitalBlockTf.setPreferredSize(new Dimension(200,17));
		nominalTf.setPreferredSize(d);
		limitLengthTf.setPreferredSize(d);
		maskValueTf.setPreferredSize(d);
		alarmPresentTf.setPreferredSize(d);
		arraySizeTf.setPreferredSize(d);
		ftdTf.setPreferredSize(d);
		triesNeededTf.setPreferredSize(d);
		event1Tf.setPreferredSize(d);
		event2Tf.setPreferredSize(d);
		basicStatusTf.setPreferredSize(d);
		
		d = new Dimension(160,17);
		alarmBypassTf.setPreferredSize(d);
		beamAbortTf.setPreferredSize(d);
		abortInhibitTf.setPreferredSize(d);
		dataSizeTf.setPreferredSize(d);
		ssdnTf.setPreferredSize(d);
		exceptionTf.setPreferredSize(d);
		triesNowTf.setPreferredSize(d);
		emcTf.setPreferredSize(d);
		
		// Every item is anchored west except Event#2's label, which is anchored east.
		DigitalBlock.add(cancelPropertyBt, new GridBagConstraints(2, 0, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(deletePropertyBt, new GridBagConstraints(4, 0, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(addPropertyBt, new GridBagConstraints(4, 0, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(alarmBypassLb, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(nominalLb, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(limitLengthLb, new GridBagConstraints(4, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(beamAbortLb, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(maskValueLb, new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(abortInhibitLb, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(alarmPresentLb, new GridBagConstraints(2, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(dataSizeLb, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(arraySizeLb, new GridBagConstraints(2, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(ssdnLb, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(ftdLb, new GridBagConstraints(2, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(exceptionLb, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(triesNeededLb, new GridBagConstraints(2, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(triesNowLb, new GridBagConstraints(0, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(event1Lb, new GridBagConstraints(2, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(event2Lb, new GridBagConstraints(4, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(emcLb, new GridBagConstraints(0, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(basicStatusLb, new GridBagConstraints(2, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(digitalBlockTf, new GridBagConstraints(1, 0, 4, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(alarmBypassTf, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(nominalTf, new GridBagConstraints(3, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(limitLengthTf, new GridBagConstraints(5, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(beamAbortTf, new GridBagConstraints(1, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(maskValueTf, new GridBagConstraints(3, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(abortInhibitTf, new GridBagConstraints(1, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(alarmPresentTf, new GridBagConstraints(3, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(dataSizeTf, new GridBagConstraints(1, 4, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(arraySizeTf, new GridBagConstraints(3, 4, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(ssdnTf, new GridBagConstraints(1, 5, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(ftdTf, new GridBagConstraints(3, 5, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(exceptionTf, new GridBagConstraints(1, 6, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(triesNeededTf, new GridBagConstraints(3, 6, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(triesNowTf, new GridBagConstraints(1, 7, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(event1Tf, new GridBagConstraints(3, 7, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(event2Tf, new GridBagConstraints(5, 7, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(emcTf, new GridBagConstraints(1, 8, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(basicStatusTf, new GridBagConstraints(3, 8, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(displayTextBt, new GridBagConstraints(1, 9, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(displayAlarmBt, new GridBagConstraints(1, 10, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		DigitalBlock.add(displayDatabaseBt, new GridBagConstraints(1, 11, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		
		// Every field starts read-only. Only toggleEditMode, and fillInitValue for the add flow,
		// make any of them editable.
		alarmBypassTf.setEditable(false);
		nominalTf.setEditable(false);
		limitLengthTf.setEditable(false);
		beamAbortTf.setEditable(false);
		maskValueTf.setEditable(false);
		abortInhibitTf.setEditable(false);
		alarmPresentTf.setEditable(false);
		dataSizeTf.setEditable(false);
		arraySizeTf.setEditable(false);
		ssdnTf.setEditable(false);
		ftdTf.setEditable(false);
		exceptionTf.setEditable(false);
		triesNeededTf.setEditable(false);
		triesNowTf.setEditable(false);
		event1Tf.setEditable(false);
		event2Tf.setEditable(false);
		emcTf.setEditable(false);
		basicStatusTf.setEditable(false);
		
		ftdMenu.add(ftdItem1);
		ftdMenu.add(ftdItem2);
		ftdMenu.add(ftdItem3);
		ftdItem1.addActionListener(digitalAction);
		ftdItem2.addActionListener(digitalAction);
		ftdItem3.addActionListener(digitalAction);
	}
	
	/**
	 * Puts 8 bytes formatted by DeviceToolManager into the SSDN field. It queues no command; that
	 * happens only through ssdnChangedAction or saving a new property.
	 */
	public void changeSSDNText( byte[] ssdn){
		String ssdn_hex = DeviceToolManager.formate_8Bytes_toString(ssdn);
		ssdnTf.setText(ssdn_hex);
	}
	
	/**
	 * Rebuilds the bean from the device on every call and clears all fields before refilling. With
	 * no property, the three display buttons are disabled, the alarm tables keep their earlier
	 * contents, and the method returns early.
	 */
	public void dumpProperty( UnitDevice device) {
		digital_Bean = new Digital_Bean(device);
		theProperty = digital_Bean.getTheProperty();
		clearPane();
		
		if ( theProperty == null ) {
			digitalBlockTf.setText(digital_Bean.getBlockInfo() );
			displayTextBt.setEnabled(false);
			displayAlarmBt.setEnabled(false);
			displayDatabaseBt.setEnabled(false);
			return;
		}
	    // The tables are taken by reference from the bean, so the display dialogs show the bean's
	    // arrays as they were loaded.
	    AlarmBlocks = digital_Bean.AlarmBlocks;
		AlarmDBData = digital_Bean.AlarmDBData;
		
		displayTextBt.setEnabled(true);
		displayAlarmBt.setEnabled(true);
		displayDatabaseBt.setEnabled(true);	
		// Only these fields are filled here. Nominal, mask, limit length, beam abort, bypass,
		// inhibit, alarm present and basic status stay empty after clearPane.
		dataSizeTf.setText(String.valueOf(digital_Bean.getDataSize()));
		arraySizeTf.setText(String.valueOf(digital_Bean.getMaxArraySize()));
		ssdnTf.setText(digital_Bean.getSsdn());
		// Captured after setText and trimmed, so it matches the trimmed text that
		// ssdnChangedAction compares.
		ssdnDefault = ssdnTf.getText().trim();
		ftdTf.setText(digital_Bean.getFtd());
		exceptionTf.setText("");
		triesNeededTf.setText(digital_Bean.getTriesNeeded());
		triesNowTf.setText(digital_Bean.getTriesNow());
		event1Tf.setText(digital_Bean.getEvent1());
		event2Tf.setText(digital_Bean.getEvent2());
		emcTf.setText(digital_Bean.getEmc());
	}
	
	/**
	 * Each call flips the mode, so listeners are added exactly once when edit mode starts and
	 * removed when it ends. Leaving edit mode recolours the fields, resets the delete state and
	 * reloads the device, which drops unsaved field text; it does not touch d80.mainChanged.
	 */
	public void toggleEditMode() {
		isEditMode = !isEditMode;
		setTextfieldEditable(isEditMode);
		setButtonEnable(isEditMode);
		
		if ( isEditMode ) {
			emcTf.addActionListener(digitalAction);
			ssdnTf.addActionListener(digitalAction);
			limitLengthTf.addMouseListener(mouseListener);
			beamAbortTf.addMouseListener(mouseListener);
			arraySizeTf.addMouseListener(mouseListener);
			ftdTf.addMouseListener(mouseListener);
			exceptionTf.addMouseListener(mouseListener);
		}
		else {
			emcTf.removeActionListener(digitalAction);
			ssdnTf.removeActionListener(digitalAction);
			limitLengthTf.removeMouseListener(mouseListener);
			beamAbortTf.removeMouseListener(mouseListener);
			arraySizeTf.removeMouseListener(mouseListener);
			ftdTf.removeMouseListener(mouseListener);
			exceptionTf.removeMouseListener(mouseListener);
			setColorBlack();
			deletePropertyBt.setText("Delete Property");
			addPropertyBt.setText("Add Property");
			isDeleteMode = false;
			dumpProperty(d80.unitDevice);
		}
	}
	
	/**
	 * Builds the 15 comma-separated DGALBL values from the current field text, in the order the
	 * inline index comments give. Blank limit length, tries needed and events become "0", and
	 * yes/no fields become 1 or 0, case-insensitively.
	 */
	private String getDabbelValueString(){
	    String dataPort=ftdTf.getText().trim();
	    String newFtd;
	    // FTD encoding: "1_SHOT" gives 0. "5 Hz" gives 60/5 = 12, and "1 Hz" gives 60. "Evt 7"
	    // drops its first four characters and gives "T7". Any other text of three or fewer
	    // characters gives 0.
	    if (dataPort.equals("1_SHOT"))
		    newFtd="0";
	    else if (dataPort.endsWith("Hz"))
		    newFtd=String.valueOf(60/Integer.parseInt(dataPort.substring(0,dataPort.lastIndexOf("Hz")).trim()));
	    else {
	    	// The cut at index 4 assumes the "Evt " prefix that ftdItem3Action writes.
	    	if ( dataPort.length() > 3)
	    		newFtd = "T" + dataPort.substring(4, dataPort.length());
	    	else
	    		newFtd = "0";
	    }
	    
	    // The property's own pdb wins over digitalAlarmPdb. With neither, both flags at indexes 6
	    // and 7 are written as 0.
	    DigitalAlarmScaling pdb = null;
	    if ( theProperty != null && theProperty.getPdb() != null)
	    	pdb  = (DigitalAlarmScaling)theProperty.getPdb();
	    else if ( digitalAlarmPdb != null)
	        pdb  = digitalAlarmPdb;
	    
	    // Anything other than "yes" (any case), including an empty field, becomes 0.
	    String strAlarmBypass =	alarmBypassTf.getText().trim();
	    String strBeamAbort = beamAbortTf.getText().trim();
	    String strAbortInhibit = abortInhibitTf.getText().trim();// ABOR_INHIB
	    String strlimitLength = limitLengthTf.getText().trim();
	    if ( strlimitLength.equals(""))
	    	strlimitLength = "0";
		    
	    if ( strAlarmBypass.equalsIgnoreCase("yes"))
	    	strAlarmBypass = "1";
	    else strAlarmBypass = "0";
	    
	    if ( strBeamAbort.equalsIgnoreCase("Yes"))
	    	strBeamAbort="1";
	    else strBeamAbort = "0";
	    
	    if ( strAbortInhibit.equalsIgnoreCase("yes"))
	    	strAbortInhibit = "1";
	    else strAbortInhibit = "0";
	    
	    // The separators after entries 11, 12 and 13 are " ," with a leading space, unlike the
	    // others. Entry 11 tests alarmBypassTf again instead of using strAlarmBypass, with the
	    // same result. With fillInitValue defaults the string is
	    // "2,20,60,00000000,00000000,4,f6,f7,0,0,0,1 ,1 ,0 ,0", where f6 and f7 are the pdb flags.
	    String dabbelValue = dataSizeTf.getText().trim()+","+        //0
		    arraySizeTf.getText().trim()+","+      //1
		    newFtd+","+                //2
		    nominalTf.getText().trim()+","+        //3
		    maskValueTf.getText().trim()+","+      //4
		    strlimitLength+","+            		   //5
		    ((pdb != null && pdb.isEventDisplayEnabledStatus() ) ? "1,":"0,")+  //6
		    ((pdb != null && pdb.isEventLoggingEnabledStatus() ) ? "1,":"0,")+  //7
		    (exceptionTf.getText().trim().equalsIgnoreCase("event")?"1,":"0,")+  //8
		    strAbortInhibit+","+						//9
		    strBeamAbort+","+       					//10
		    (alarmBypassTf.getText().trim().equalsIgnoreCase("yes")?"1":"0")+" ,"+   //11
		    (triesNeededTf.getText().trim().equals("")?"0":triesNeededTf.getText().trim())+" ,"+		//12
		    (event1Tf.getText().trim().equals("")?"0":event1Tf.getText().trim())+" ,"+              //13
		    (event2Tf.getText().trim().equals("")?"0":event2Tf.getText().trim())  ;        //14   	   
		return dabbelValue;
	}
	
	/**
	 * Called after every accepted field edit. Each call builds the full value string again and
	 * stores it under key 21, so each edit uses the same slot.
	 */
	public void generateDGALBLDabbel(){
		String dabbelValue = getDabbelValueString();
		String operation = "PRO "+"DGALBL"+"("+dabbelValue+")"+"\n";
		d80.mainChanged.put(new Integer(21), operation);
	}
	
	/**
	 * showInputDialog with a selection list returns the chosen item or null on cancel. Cancel
	 * leaves the field and the queued commands unchanged.
	 */
	private void limitLengthAction() {
		String[] selections = { "1", "2", "4"};
		String limitlength = (String)JOptionPane.showInputDialog(limitLengthTf,"bytes", "Limit Length", 
				JOptionPane.QUESTION_MESSAGE,null, selections, selections[0]);
		if ( limitlength != null ) {
			limitLengthTf.setText(limitlength);
			limitLengthTf.setForeground(DeviceToolManager.GREEN);
			generateDGALBLDabbel();
		}
	}
	
	private void beamAbortAction() {
		String[] selections = { "Yes", "No"};
		String aborted = (String)JOptionPane.showInputDialog(beamAbortTf,"Select", "Beam Abort", 
				JOptionPane.QUESTION_MESSAGE,null, selections, selections[0]);
		if ( aborted != null ) {
			beamAbortTf.setText(aborted);
			beamAbortTf.setForeground(DeviceToolManager.GREEN);
			generateDGALBLDabbel();
		}
	}
	
	private void dataSizeAction() {
		
	}

	/**
	 * Only multiples of 20 are accepted: 40 passes and 30 is rejected with a message and no
	 * change, as is non-numeric input. A cancelled dialog leaves everything unchanged.
	 */
	private void arraySizeAction() {
		// The plain input dialog returns null on cancel, and then nothing changes.
		String arraysize = JOptionPane.showInputDialog(arraySizeTf,"Enter max array size (multiple of 20)");
		if (arraysize !=null) {
		    int size;
		    try {
		    	size = Integer.parseInt(arraysize.trim());
		    } catch (NumberFormatException e) {
		    	// Non-numeric input is mapped to 1 so the same modulo check below rejects it, for
		    	// example "abc" gives 1, and 1 % 20 = 1.
		    	size = 1;
		    }
		    if( size%20 !=0) {
		    	JOptionPane.showMessageDialog(arraySizeTf,"Invalid max array size.Enter again.");
		    	return;
		    }
		    
			// Stores the trimmed text as typed, so a value such as "040" stays as entered and is
			// sent as it stands.
			arraySizeTf.setText(arraysize.trim() );
			arraySizeTf.setForeground(DeviceToolManager.GREEN);
			generateDGALBLDabbel();
		}
	}
	
	/**
	 * The popup opens at the click position inside the FTD field; the chosen item then arrives
	 * through DigitalActionListener.
	 */
	private void ftdAction(MouseEvent evt) {
		ftdMenu.show(ftdTf, evt.getX(), evt.getY());
	}
	
	/**
	 * Writes the exact "1_SHOT" text that getDabbelValueString maps to FTD 0.
	 */
	private void ftdItem1Action() {
		ftdTf.setText("1_SHOT");
		ftdTf.setForeground(DeviceToolManager.GREEN);
		generateDGALBLDabbel();
	}
	
	/**
	 * An empty, zero or non-integer rate is rejected with a message and no change. The text must
	 * stay in the "N Hz" form that getDabbelValueString parses.
	 */
	private void ftdItem2Action() {
		String ftdItem2 = JOptionPane.showInputDialog(ftdTf,"Periodic Rate(Hz):");
		if (ftdItem2 != null) {
			// A blank entry becomes "0" so that it fails the rate check below instead of being
			// stored.
			if ( ftdItem2.trim().length() == 0 )
				ftdItem2 = "0";
			int rate;
			try {
				rate = Integer.parseInt(ftdItem2.trim());
			} catch (NumberFormatException e) {
				rate = 0;
			}
			if ( rate == 0 ) {
				JOptionPane.showMessageDialog(ftdTf,"Invalid periodic rate.Enter again.");
				return;
			}
			// The untrimmed input is stored with " Hz" added. getDabbelValueString trims before
			// dividing, so " 5" still gives 60/5 = 12.
			ftdTf.setText(ftdItem2+" Hz" );
			ftdTf.setForeground(DeviceToolManager.GREEN);
			generateDGALBLDabbel();
		}
	}
	
	private void ftdItem3Action() {
		String ftdItem3 = JOptionPane.showInputDialog(ftdTf,"Clock Event:");
		if (ftdItem3 != null) {
			// The "Evt " prefix is four characters long, which is what getDabbelValueString strips
			// when it builds the "T" value.
			ftdTf.setText( "Evt "+ftdItem3);
			ftdTf.setForeground(DeviceToolManager.GREEN);
			generateDGALBLDabbel();
		}
	}
	
	/**
	 * Entry 8 of the DGALBL string is 1 only when the chosen text equals "event" ignoring case;
	 * the other choice gives 0.
	 */
	private void exceptionAction() {
		String[] selections = { "Execption", "Event"};
		String  exception = (String)JOptionPane.showInputDialog(exceptionTf,"Select:", "Selection", 
				JOptionPane.INFORMATION_MESSAGE,null, selections, selections[0]);
		if ( exception != null ) {
			exceptionTf.setText(exception.trim());
			generateDGALBLDabbel();
		}

	}
	
	/**
	 * Resets every field that an edit can turn green, so a new edit session starts with no changed
	 * markers.
	 */
	private void setColorBlack() {
		limitLengthTf.setForeground(DeviceToolManager.BLACK);
		beamAbortTf.setForeground(DeviceToolManager.BLACK);
		arraySizeTf.setForeground(DeviceToolManager.BLACK);
		ssdnTf.setForeground(DeviceToolManager.BLACK);
		ftdTf.setForeground(DeviceToolManager.BLACK);
		exceptionTf.setForeground(DeviceToolManager.BLACK);
		emcTf.setForeground(DeviceToolManager.BLACK);
	}
	
	/**
	 * Only the seven fields that have edit handlers follow the flag. The five fields that
	 * fillInitValue opens for the add flow are always forced back to read-only here.
	 */
	private void setTextfieldEditable(boolean isEditable) {
		limitLengthTf.setEditable(isEditable);
		beamAbortTf.setEditable(isEditable);
		arraySizeTf.setEditable(isEditable);
		ssdnTf.setEditable(isEditable);
		ftdTf.setEditable(isEditable);
		exceptionTf.setEditable(isEditable);
		emcTf.setEditable(isEditable);
        abortInhibitTf.setEditable(false);
        alarmBypassTf.setEditable(false);
        event1Tf.setEditable(false);
        event2Tf.setEditable(false);
        triesNeededTf.setEditable(false);
	}
	
	/**
	 * In edit mode the alarm and database buttons are disabled and the text button stays as it is.
	 * With no property, Add appears and Delete and Cancel stay hidden; with a property, only
	 * Delete's visibility follows the flag.
	 */
	private void setButtonEnable(boolean isEnable) {
		displayAlarmBt.setEnabled(!isEnable);
		displayDatabaseBt.setEnabled(!isEnable);
		if ( theProperty != null ) {
			deletePropertyBt.setVisible(isEnable);
		}
		else {
			addPropertyBt.setVisible(isEnable);
			cancelPropertyBt.setVisible(false);
			deletePropertyBt.setVisible(false);
		}
	}
	
	/**
	 * Opens a new table dialog each time. It needs theProperty for the title, which is why
	 * dumpProperty disables this button when there is no property.
	 */
	private void alarmBlockAction() {
		d80.startAction( );
		String title = theProperty.getDeviceName()+" Digital Alarm Blocks";
		String[] columns = {"State","Status","Nominal","Mask"} ;
		String buttonLabels[] = {"OK"};
		tableDialog =  new TableDialog(AlarmBlocks, columns, title,buttonLabels);
		tableDialog.showDialog(d80);
	}
	
	/**
	 * Like alarmBlockAction, but shows the database table under two column headings.
	 */
	private void alarmDBAction() {
		d80.startAction( );
		String title = theProperty.getDeviceName()+" Digital Alarm DataBase Blocks";
		String[] columns = {"Attributes","Value"} ;
		String buttonLabels[] = {"OK"};
		tableDialog =  new TableDialog(AlarmDBData, columns, title,buttonLabels);
		tableDialog.showDialog(d80);
	}
	
	/**
	 * Formats 8 bytes into the EMC field without queuing an EMX command.
	 */
	public void changeEMCText( byte[] emc ) {
	    String emc_hex = DeviceToolManager.formate_8Bytes_toString(emc);
	    emcTf.setText( emc_hex );
	}
	
	/**
	 * Routes by identity of the event source. It serves the buttons, the three FTD menu items, and
	 * Enter in the EMC and SSDN fields while edit mode attaches it there.
	 */
	class DigitalActionListener implements ActionListener{

		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();
			if( source == deletePropertyBt )
				deleteAction();
			else if ( source ==displayAlarmBt)
				alarmBlockAction();
			else if ( source == displayTextBt )
				displayAlarmText(evt);
			else if ( source == displayDatabaseBt)
				alarmDBAction();
			else if ( source == emcTf)
				emcChangedAction();
			else if ( source == ssdnTf)
				ssdnChangedAction();
			else if ( source == ftdItem1)
				ftdItem1Action();
			else if ( source == ftdItem2)
				ftdItem2Action();
			else if ( source == ftdItem3)
				ftdItem3Action();
			else if ( source == addPropertyBt)
				addPropertyAction();
			else if ( source == cancelPropertyBt)
				cancelPropertyAction();
			    
		}
	}

	/**
	 * Two-step toggle. The first click fills default values and shows Save and Cancel. The second
	 * click queues the SSDN command (key 20) and the DGALBL command (key 21), then swaps Add for
	 * Delete.
	 */
	private void addPropertyAction() {
		showSave = !showSave;
		if ( showSave){
			addPropertyBt.setText("Save Property");
			cancelPropertyBt.setVisible(true);
			fillInitValue();
		}
		else {
			cancelPropertyBt.setVisible(false);
			addPropertyBt.setText("Add Property");
			addPropertyBt.setVisible(false);
			deletePropertyBt.setVisible(true);
			generateSsdnDabbel();
			generateDGALBLDabbel();
            digitalBlockTf.setText("New Property");
		}
		
	}
	
	/**
	 * Defaults for a new property. It also opens bypass, inhibit, tries needed and both events for
	 * editing, which setTextfieldEditable otherwise keeps read-only.
	 */
	private void fillInitValue(){
	    alarmBypassTf.setText("Yes");
        beamAbortTf.setText("No");
        abortInhibitTf.setText("No");
        dataSizeTf.setText("2");
		ssdnTf.setText("0000/0000/0000/0000");
        emcTf.setText("0000/0000/0000/0000");
        exceptionTf.setText("Exception");
        nominalTf.setText("00000000");
        maskValueTf.setText("00000000");
        arraySizeTf.setText("20");
        ftdTf.setText("1 Hz");
        triesNeededTf.setText("1");
        event1Tf.setText("0");
        event2Tf.setText("0");
        limitLengthTf.setText("4");
        abortInhibitTf.setEditable(true);
        alarmBypassTf.setEditable(true);
        event1Tf.setEditable(true);
        event2Tf.setEditable(true);
        triesNeededTf.setEditable(true);
	}
	
	/**
	 * Removes exactly the two keys, 20 and 21, that the save step of addPropertyAction queues.
	 * clearPane also resets showSave, so the next Add click fills defaults again.
	 */
	private void cancelPropertyAction(){
	    addPropertyBt.setText("Add Property");
	    cancelPropertyBt.setVisible(false);
	    clearPane();
	    digitalBlockTf.setText("No such property exists.");
        abortInhibitTf.setEditable(false);
        alarmBypassTf.setEditable(false);
        event1Tf.setEditable(false);
        event2Tf.setEditable(false);
        triesNeededTf.setEditable(false);
        d80.mainChanged.remove(new Integer(20));
        d80.mainChanged.remove(new Integer(21));
	}

	/**
	 * Toggles between delete and restore. Delete queues "DLP DGALBL" under key 81 and locks the
	 * fields. Restore removes that key and unlocks the fields, but does not reload the old values.
	 */
	private void deleteAction() {
		isDeleteMode = !isDeleteMode;
		if ( isDeleteMode ) {
			digitalBlockTf.setText( "No such property");
			deletePropertyBt.setText("Restore Property");
			setTextfieldEditable(false);
			d80.mainChanged.put(new Integer(81), "DLP DGALBL"+"\n");
		}
		else {
			digitalBlockTf.setText("");
			deletePropertyBt.setText("Delete Property");
			setTextfieldEditable(true);
			d80.mainChanged.remove(new Integer(81));
		}
	}
	
	/**
	 * Reuses one dialog across calls and passes it the current property and edit flag each time.
	 */
	private void displayAlarmText(ActionEvent evt) {
		
		if ( textDialog == null )
			textDialog = new DigitalAlarmTextDialog(d80, theProperty);
		else 
			textDialog.setProperty(theProperty);
		textDialog.setLocationRelativeTo( d80);
		textDialog.toggleEditMode(isEditMode);
		textDialog.setVisible(true);
	}
	
	/**
	 * Runs when Enter is pressed in the SSDN field. Typing back the loaded value for an existing
	 * property withdraws the queued command. For a new property (theProperty null), any value is
	 * queued.
	 */
	public void  ssdnChangedAction() {
		if( theProperty != null && ssdnTf.getText().trim().equals(ssdnDefault) ) {
			ssdnTf.setForeground(DeviceToolManager.BLACK);
			d80.mainChanged.remove(new Integer(20));
		}
		else generateSsdnDabbel();
	}
	
	/**
	 * Always marks the field green and stores the trimmed SSDN text under key 20, replacing
	 * nothing else.
	 */
	public void generateSsdnDabbel(){
		ssdnTf.setForeground(DeviceToolManager.GREEN);
		String operation = "SSDNHX "+"DGALBL"+"("+ssdnTf.getText().trim()+")"+"\n";
		d80.mainChanged.put(new Integer(20), operation);
	}
	
	/**
	 * The EMX command pairs the analog pane's EMC text with this pane's EMC text. It is queued
	 * under key 71, and this method never withdraws it.
	 */
	public void emcChangedAction(){
	    emcTf.setForeground(DeviceToolManager.GREEN);
	    String operation = "EMX"+"("+ d80.analogPane.emcTx.getText().trim()+","+String.valueOf(emcTf.getText().trim())+")"+"\n";
		d80.mainChanged.put(new Integer(71) ,operation);
	}

	/**
	 * Only clicks do anything; the other four methods are empty because the MouseListener
	 * interface requires them.
	 */
	class DigitalMouseListener implements MouseListener {

		public void mousePressed(MouseEvent evt) {

		}

		public void mouseReleased(MouseEvent evt) {
		
		}

		public void mouseEntered(MouseEvent evt) {
			
		}

		public void mouseExited(MouseEvent evt) {
			
		}

		/**
		 * Each branch opens the dialog for the field that was clicked. It is reached only on the
		 * fields toggleEditMode attached this listener to.
		 */
		public void mouseClicked(MouseEvent evt) {
			Object source = evt.getSource();
			if ( source == limitLengthTf)
				limitLengthAction();
			else if ( source == beamAbortTf )
				beamAbortAction();
			else if ( source == dataSizeTf)
				dataSizeAction();
			else if ( source == arraySizeTf)
				arraySizeAction();
			else if ( source == ftdTf )
				ftdAction(evt);
			else if ( source == exceptionTf) 
				exceptionAction();
		}
	}
	
	/**
	 * Empties every field and resets the add-property step. It does not change button visibility
	 * or the queued commands in d80.mainChanged.
	 */
	public void clearPane(){
		digitalBlockTf.setText("");
		alarmBypassTf.setText("");
		nominalTf.setText("");
		limitLengthTf.setText("");
		beamAbortTf.setText("");
		maskValueTf.setText("");
		abortInhibitTf.setText("");
		alarmPresentTf.setText("");
		dataSizeTf.setText("");
		arraySizeTf.setText("");
		ssdnTf.setText("");
		ftdTf.setText("");
		exceptionTf.setText("");
		triesNeededTf.setText("");
		triesNowTf.setText("");
		event1Tf.setText("");
		event2Tf.setText("");
		emcTf.setText("");
		basicStatusTf.setText("");
		showSave = false;
		
	}


	}
