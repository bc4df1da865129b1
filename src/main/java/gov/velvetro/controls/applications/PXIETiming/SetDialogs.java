package gov.velvetro.controls.applications.PXIETiming;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Static builders for the set dialogs. Every dialog is modal, so the final setVisible(true) blocks
 * the caller until a listener or a button disposes the dialog.
 */
public class SetDialogs {
	public static final Color darkGreen = new Color(0, 100, 0);

	/*
	 * Creates a Set dialog for the device deviceName currently having the value
	 * value.  If setable is false a message will be displayed and the dialog
	 * will not pop up. A JFormattedTextField will be put up.
	 */
	static public void createSetDialog(Frame frame, String 	 deviceName, 
		                   double value, boolean setable, boolean testing,
		                   double[] expectedValues, int index)
	{
		// Names shorter than two characters, including the empty string, return without showing
		// anything. A null name throws.
		if (deviceName.length() < 2) return;
		if (! setable) {
			JOptionPane.showMessageDialog(frame, "This Device is not Setable From this Program");
			return;
		}
		String dialogName = "Set " + deviceName;
		// Modal, so this method does not return until the dialog is closed.
		JDialog setDialog = new JDialog(frame, dialogName, true);
		setDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setDialog.setSize(200, 100);
		setDialog.getContentPane().setLayout(new BorderLayout());
		
		/* Use a format with limited accuracy*/
		DecimalFormat resultFormat;
		// The display is rounded to at most three decimals with at least one integer digit. For
		// example, 12.34567 shows as "12.346" and 0.5 shows as "0.5".
		resultFormat = new DecimalFormat("#0.###");
		JFormattedTextField ftf = new JFormattedTextField(resultFormat);
		ftf.setColumns(8);
		ftf.setValue(new Double(value));
		// With PERSIST, leaving the field keeps the typed text but does not commit it. Only a
		// committed edit (Enter with parsable text) changes "value" and triggers a set.
		ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
		// The listener is added after setValue, so the initial value does not fire a set.
		ftf.addPropertyChangeListener("value", 
				new SetDialogListener(deviceName, setDialog, testing,
						expectedValues, index));
		JPanel ftfPanel = new JPanel();
		ftfPanel.add(ftf);
		setDialog.getContentPane().add(ftfPanel, BorderLayout.CENTER);
		
		JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialog.setVisible(false);
				setDialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);
		setDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		setDialog.setLocationRelativeTo(frame);
		setDialog.setVisible(true);
	}
	
	/*
	 * Creates a Set dialog for the clock event signal deviceName currently having the value
	 * eventValue.  If setable is false a message will be displayed and the dialog
	 * will not pop up. A JComboBox will be put up.
	 */
	static public void createSetClockEventDialog(Frame frame, String deviceName, 
			int eventValue, boolean setable, boolean testing)
	{
		// names[i] labels validEvents[i]. names has one extra, last entry with no matching value,
		// used when eventValue matches nothing.
		int[] validEvents = {0xAC, 0xAE, 0xA7};
		String[] names = {"$ac Variable Rate", "$ae 60Hz", "$a7 One Shot",
				"Unknown Event--No Set"};
		if (deviceName.length() < 2) return;
		if (! setable) {
			JOptionPane.showMessageDialog(frame, "This Device is not Setable From this Program");
			return;
		}
		/*
		 * Default to the "Unknown" entry unless a match is found
		 */
		int namesIndex = names.length - 1;
		// The first match wins. For example, eventValue 0xAE selects index 1.
		for (int i = 0; i < validEvents.length; i++) {
			if (validEvents[i] == eventValue) {
				/*
				 * Found a match
				 */
				namesIndex = i;
				break;
			}
		}
		String dialogName = "Set " + deviceName;
		JDialog setDialog = new JDialog(frame, dialogName, true);
		setDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setDialog.setSize(300, 100);
		setDialog.getContentPane().setLayout(new BorderLayout());
		
		
		JComboBox eventCB = new JComboBox(names);
		// The selection is made before the listener is attached, so showing the current value does
		// not write it back.
		eventCB.setSelectedIndex(namesIndex);
		eventCB.addActionListener(new SetClockEventListener(deviceName, 
				validEvents, setDialog,  testing));
			
		JPanel eventPanel = new JPanel();
		eventPanel.add(eventCB);
		setDialog.getContentPane().add(eventPanel, BorderLayout.CENTER);
		
		/*
		 * Add a cancel button
		 */
		JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialog.setVisible(false);
				setDialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);
		setDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		setDialog.setLocationRelativeTo(frame);
		setDialog.setVisible(true);
	}
	/*
	 * Creates a Set dialog for the mode device deviceName currently having the value
	 * value. A JComboBox will be put up.
	 */
	static public void createSetModeDialog(Frame frame, String deviceName, 
			int value, String[] clockModeNames, double[] clockModeValues,
			int firstNameIndex, int lastNameIndex, 
			boolean shDAQControlAutoSet, String shDAQControlName,
			boolean testing)
	{
		if (deviceName.length() < 2) return;
		String dialogName = "Set " + deviceName;
		JDialog setDialog = new JDialog(frame, dialogName, true);
		setDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setDialog.setSize(200, 100);
		setDialog.getContentPane().setLayout(new BorderLayout());
		/* 
		 * Make a set of strings that are a subset of the clockModeNames
		 * from firstNameIndex to lastNameIndex.  This is going in a pop-up
		 * JComboBox. If value is outside this range, then the first entry
		 * will be the selected choice.
		 */ 
		int numNames = lastNameIndex - firstNameIndex + 1;
		// Entries firstNameIndex through lastNameIndex inclusive are copied. For example, first 2
		// and last 5 give 4 entries. clockModeNames must reach lastNameIndex, and lastNameIndex
		// below firstNameIndex - 1 gives a negative array size.
		String[] localStrings = new String[numNames];
		for (int i = 0; i  < numNames; i++) {
			localStrings[i] = new String(clockModeNames[i+firstNameIndex]);
		}
		int selectedIndex = 0;
		// value is treated as an index into clockModeNames. For example, first 2 and value 4
		// select combo entry 2. Any value outside the range selects entry 0.
		if (value >= firstNameIndex && value <= lastNameIndex) {
			selectedIndex = value - firstNameIndex;
		}
		
		JComboBox modeCB = new JComboBox(localStrings);
		// The selection is set before the listener is added, so the initial choice is not written.
		modeCB.setSelectedIndex(selectedIndex);
		// firstNameIndex is passed so the listener can map combo index i back to clockModeValues[i
		// + firstNameIndex]. clockModeValues must therefore line up with clockModeNames.
		modeCB.addActionListener(new SetModeListener(deviceName, setDialog, 
				clockModeValues, firstNameIndex, shDAQControlAutoSet,
				shDAQControlName, testing));
		JPanel modePanel = new JPanel();
		modePanel.add(modeCB);
		setDialog.getContentPane().add(modePanel, BorderLayout.CENTER);
		
		/*
		 * Add a cancel button
		 */
		JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialog.setVisible(false);
				setDialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);
		setDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		setDialog.setLocationRelativeTo(frame);
		setDialog.setVisible(true);
	}
	/*
	 * Creates a Set dialog for the shDAQ control device deviceName having the value
	 * value. A JComboBox will be put up.
	 */
	static public void createSetShDAQControlDialog(Frame frame, String deviceName, 
			int value, boolean testing)
	{
		// These are the same two values SetModeListener writes when it auto-sets the shDAQ
		// control.
		int[] validEvents = {0x08, 0x10};
		String[] names = {"$08 For Chopper Mode Pulse", "$10 For Chopper Mode DC,Ready",
				"Unknown Value--No Set"};
		if (deviceName.length() < 2) return;
		/*
		 * Default to the "Unknown" entry unless a match is found
		 */
		int namesIndex = names.length - 1;
		for (int i = 0; i < validEvents.length; i++) {
			if (validEvents[i] == value) {
				/*
				 * Found a match
				 */
				namesIndex = i;
				break;
			}
		}
		String dialogName = "Set " + deviceName;
		JDialog setDialog = new JDialog(frame, dialogName, true);
		setDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setDialog.setSize(300, 100);
		setDialog.getContentPane().setLayout(new BorderLayout());
		
		
		JComboBox eventCB = new JComboBox(names);
		// The selection is set before the listener is attached, so opening the dialog writes
		// nothing.
		eventCB.setSelectedIndex(namesIndex);
		eventCB.addActionListener(new SetShDAQControlListener(deviceName, 
				 setDialog, validEvents,  testing));
			
		JPanel eventPanel = new JPanel();
		eventPanel.add(eventCB);
		setDialog.getContentPane().add(eventPanel, BorderLayout.CENTER);
		
		/*
		 * Add a cancel button
		 */
		JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialog.setVisible(false);
				setDialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);
		setDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		setDialog.setLocationRelativeTo(frame);
		setDialog.setVisible(true);
	}
	
	/*
	 * Presents a current set of RF Pulse Lengths that cannot be edited.
	 */
	public static void createRFPulseLengthSetDialog(Frame frame,
			String[] deltaNames, String[] comment, double[] deltaValues) {
		/*
		 * The parameters are not allowed to be edited. 
		 */
		String dialogName = "RF Pulse Length Parameters (Cannot be Set)";
		// Read-only display. The only button closes the dialog.
		JDialog setDialog = new JDialog(frame, dialogName, true);
		setDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setDialog.setSize(300, 200);
		setDialog.getContentPane().setLayout(new BorderLayout());
		
		/* Use a format with limited accuracy*/
		DecimalFormat resultFormat;
		resultFormat = new DecimalFormat("#0.###");
		
		JPanel basePanel = new JPanel();
		GridBagLayout layout;
		layout = new GridBagLayout();
		basePanel.setLayout(layout);
		GridBagConstraints bagConstraints = new GridBagConstraints();
		setDialog.getContentPane().add(basePanel, BorderLayout.CENTER);
		bagConstraints.gridx = 0;
		bagConstraints.gridy = 0;
		bagConstraints.gridwidth = 1;
		bagConstraints.insets = new Insets(5,5,5,5);
		// comment and deltaValues must be at least as long as deltaNames. The name and comment are
		// joined with no separator.
		for (int i = 0; i < deltaNames.length; i++) {
			bagConstraints.gridy = i;
			JLabel label = new JLabel(deltaNames[i] + comment[i]);
			bagConstraints.gridx = 0;
			// The name is right-aligned in column 0 and the value left-aligned in column 1, so
			// each pair meets at the column boundary.
			bagConstraints.anchor = GridBagConstraints.EAST;
			layout.setConstraints(label, bagConstraints);
			basePanel.add(label);
			String valueString = resultFormat.format(deltaValues[i]);
			label = new JLabel(valueString);
			label.setForeground(darkGreen);
			bagConstraints.gridx = 1;
			bagConstraints.anchor = GridBagConstraints.WEST;
			layout.setConstraints(label, bagConstraints);
			basePanel.add(label);
		}
		
		/*
		 * Add an OK button
		 */
		JButton cancelButton=new JButton("OK");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialog.setVisible(false);
				setDialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);
		setDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		setDialog.setLocationRelativeTo(frame);
		setDialog.setVisible(true);
		
	}
	/*
	 * Creates a Set dialog for the clock event signals currently having the value
	 * eventValue. A JComboBox and JCheckBoxes will be put up to allow the
	 * user to choose the value to be set and the devices to set.
	 */
	static public void createMultSetClockEventDialog(Frame frame, String[] clockEventNames, 
			int eventValue, boolean[] clockEventsSetable, String[] clockEventComments, boolean testing)
	{
		// Same value and label tables as createSetClockEventDialog, including the trailing
		// "Unknown" entry.
		int[] validEvents = {0xAC, 0xAE, 0xA7};
		String[] names = {"$ac Variable Rate", "$ae 60Hz", "$a7 One Shot",
				"Unknown Event--No Set"};
		
		/*
		 * Initially the combo box is set to eventValue, or to the
		 * "Unknown" entry if there is no match
		 */
		int namesIndex = names.length - 1;
		for (int i = 0; i < validEvents.length; i++) {
			if (validEvents[i] == eventValue) {
				/*
				 * Found a match
				 */
				namesIndex = i;
				break;
			}
		}
		String dialogName = "Set Multiple Clock Events";
		JDialog setDialog = new JDialog(frame, dialogName, true);
		setDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setDialog.setSize(350, 220);
		setDialog.getContentPane().setLayout(new BorderLayout());
		
		JComboBox eventCB = new JComboBox(names);
		// This combo box has no listener. The selection is read only when Set is pressed.
		eventCB.setSelectedIndex(namesIndex);
		JPanel eventPanel = new JPanel();
		eventPanel.add(eventCB);
		setDialog.getContentPane().add(eventPanel, BorderLayout.NORTH);
		/*
		 * Create a check box for each possible device that can be set.
		 */
		JPanel checkBoxPanel = new JPanel();
		GridBagLayout layout;
		layout = new GridBagLayout();
		checkBoxPanel.setLayout(layout);
		GridBagConstraints bagConstraints = new GridBagConstraints();
		setDialog.getContentPane().add(checkBoxPanel, BorderLayout.CENTER);
		bagConstraints.gridx = 0;
		bagConstraints.gridy = 0;
		bagConstraints.gridwidth = 1;
		bagConstraints.insets = new Insets(5,5,5,5);
		// clockEventsSetable and clockEventComments must be at least as long as clockEventNames.
		int numClocks = clockEventNames.length;
		JCheckBox[] clockEventCBs = new JCheckBox[numClocks];
		/*
		 * Three check boxes per row
		 */
		int rowSeq = 0, colSeq = 0;
		for (int i = 0; i < numClocks; i++) {
			// A device that cannot be set keeps a null slot at its own index. The array stays
			// parallel to clockEventNames, and the Set listener skips nulls.
			clockEventCBs[i] = null;
			if (clockEventsSetable[i]) {
				clockEventCBs[i] = new JCheckBox(clockEventComments[i]);
				// Every settable device starts checked.
				clockEventCBs[i].setSelected(true);
				bagConstraints.gridy = rowSeq;
				bagConstraints.gridx = colSeq;
				bagConstraints.anchor = GridBagConstraints.WEST;
				layout.setConstraints(clockEventCBs[i], bagConstraints);
				checkBoxPanel.add(clockEventCBs[i]);
				// Only shown boxes advance the grid, three per row. For example, the fifth
				// settable box goes to row 1, column 1.
				colSeq ++;
				if (colSeq > 2) {
					colSeq = 0;
					rowSeq ++;
				}
			}
		}
		/*
		 * Add a set and cancel button
		 */
		JPanel buttonPanel = new JPanel();
		setDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		JButton setButton=new JButton("Set");
		// The listener gets the combo box itself so it reads the selection at the moment Set is
		// pressed.
		setButton.addActionListener(
				new SetMultClockEventListener(eventCB, validEvents, clockEventCBs,
						clockEventNames, setDialog, testing));
		buttonPanel.add(setButton);
		JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialog.setVisible(false);
				setDialog.dispose();
			}
		});
		buttonPanel.add(cancelButton);
		setDialog.setLocationRelativeTo(frame);
		setDialog.setVisible(true);
	}
	/*
	 * Creates a Set dialog for delay devices that allows the user to set a base
	 * time and a delta time to the base time that will be used to set the
	 * delay time. 
	 */
	static public void createDeltaDelaySetdialog(Frame frame, String[] delayNames, 
			double baseValue, boolean[] delaySetable, String[] delayComments, boolean testing)
	{
		
		/* Use a format with limited accuracy*/
		DecimalFormat resultFormat;
		resultFormat = new DecimalFormat("#0.###");
		
		String dialogName = "Set Delays From Deltas";
		JDialog setDialog = new JDialog(frame, dialogName, true);
		setDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setDialog.setSize(350, 470);
		setDialog.getContentPane().setLayout(new BorderLayout());
		/*
		 * Add a JFormattedTextField and a label to show the
		 * value of the field, for use as a base. Add another
		 * panel for a set of deltas to enter.
		 */
		JPanel basePanel = new JPanel();
		basePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Base Value",TitledBorder.CENTER,TitledBorder.ABOVE_TOP));
		GridBagLayout layout;
		layout = new GridBagLayout();
		basePanel.setLayout(layout);
		GridBagConstraints bagConstraints = new GridBagConstraints();
		setDialog.getContentPane().add(basePanel, BorderLayout.NORTH);
		bagConstraints.gridx = 0;
		bagConstraints.gridy = 0;
		bagConstraints.gridwidth = 1;
		bagConstraints.insets = new Insets(5,5,5,5);
		/*
		 * Label is driven by value of field.
		 */
		JLabelNumber baseValLabel = new JLabelNumber(resultFormat, baseValue);
		bagConstraints.gridx = 1;
		layout.setConstraints(baseValLabel, bagConstraints);
		basePanel.add(baseValLabel);
		
		
		JFormattedTextField baseValTF = new JFormattedTextField(resultFormat);
		baseValTF.setColumns(8);
		baseValTF.setValue(new Double(baseValue));
		baseValTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
		baseValTF.addPropertyChangeListener("value", 
				new JFormattedTextFieldLabelNumberListener(baseValLabel));
		bagConstraints.gridx = 0;
		layout.setConstraints(baseValTF, bagConstraints);
		basePanel.add(baseValTF);
		
		/*
		 * Add a panel with deltas and check boxes to enable them.
		 */
		JPanel deltaPanel = new JPanel();
		deltaPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Deltas",TitledBorder.CENTER,TitledBorder.ABOVE_TOP));
		GridBagLayout deltaLayout;
		deltaLayout = new GridBagLayout();
		deltaPanel.setLayout(deltaLayout);
		GridBagConstraints deltaBagConstraints = new GridBagConstraints();
		setDialog.getContentPane().add(deltaPanel, BorderLayout.CENTER);
		deltaBagConstraints.gridx = 0;
		deltaBagConstraints.gridy = 0;
		deltaBagConstraints.gridwidth = 1;
		deltaBagConstraints.insets = new Insets(5,5,5,5);
		int numDevices = delayNames.length;
		JCheckBox[] deltaDelayCBs = new JCheckBox[numDevices];
		JFormattedTextField[] deltaValTFs = new JFormattedTextField[numDevices]; 
		JLabelNumber[] sumValLbls = new JLabelNumber[numDevices];
		/*
		 * add a row for each available device
		 */
		int rowSeq = 0;
		// Every delta field and its label start at 0.
		double defDeltaValue = 0;
		for (int i = 0; i < numDevices; i++) {
			deltaDelayCBs[i] = null;
			deltaValTFs[i] = null;
			sumValLbls[i] = null;
			// Devices that cannot be set leave null entries in all three arrays and take no row.
			// rowSeq advances only for shown rows, so there are no gaps.
			if (! delaySetable[i]) continue;
			
			deltaBagConstraints.gridy = rowSeq;
			deltaDelayCBs[i] = new JCheckBox(delayComments[i]);
			deltaDelayCBs[i].setSelected(true);
			deltaBagConstraints.gridx = 0;
			deltaBagConstraints.anchor = GridBagConstraints.WEST;
			deltaLayout.setConstraints(deltaDelayCBs[i], deltaBagConstraints);
			deltaPanel.add(deltaDelayCBs[i]);
			
			
			deltaBagConstraints.anchor = GridBagConstraints.CENTER;
			sumValLbls[i] = new JLabelNumber(resultFormat, defDeltaValue);
			// Column order is check box 0, field 1, label 2. The label is added before the field,
			// but gridx decides its position.
			deltaBagConstraints.gridx = 2;
			deltaLayout.setConstraints(sumValLbls[i], deltaBagConstraints);
			deltaPanel.add(sumValLbls[i]);
		
			deltaValTFs[i] = new JFormattedTextField(resultFormat);
			deltaValTFs[i].setColumns(8);
			deltaValTFs[i].setValue(new Double(defDeltaValue));
			deltaValTFs[i].setFocusLostBehavior(JFormattedTextField.PERSIST);
			// Each field drives only its own row's label.
			deltaValTFs[i].addPropertyChangeListener("value", 
					new JFormattedTextFieldLabelNumberListener(sumValLbls[i]));
			deltaBagConstraints.gridx = 1;
			deltaLayout.setConstraints(deltaValTFs[i], deltaBagConstraints);
			deltaPanel.add(deltaValTFs[i]);
			
			rowSeq ++;
		}
		
		/*
		 * Add a set and cancel button
		 */
		JPanel buttonPanel = new JPanel();
		setDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		JButton setButton=new JButton("Set");
		setButton.addActionListener(
				new SetDeltaClockDelayListener(baseValLabel, deltaDelayCBs, 
						sumValLbls, delayNames, setDialog, testing));
		buttonPanel.add(setButton);
		JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialog.setVisible(false);
				setDialog.dispose();
			}
		});
		buttonPanel.add(cancelButton);
		setDialog.setLocationRelativeTo(frame);
		setDialog.setVisible(true);
	}
}
