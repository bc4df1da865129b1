/*
 * Dialog for viewing and changing one device's analog alarm block. It shows bypass, abort and
 * inhibit toggles, the current alarm state and two limit fields. On OK, the edited values are
 * written back into the block and sent out through a DeviceSetting.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.FieldPosition;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class AlarmDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	JLabel minLabel = new JLabel("Min = ");
	JLabel maxLabel = new JLabel("Max = ");
	JLabel nomLabel = new JLabel("Nomianl = ");
	JLabel tolLabel = new JLabel("Tolerance = ");
	JLabel presentLabel = new JLabel("Alarm present");
	JRadioButton bypassButton = new JRadioButton("Alarm Bypass");
	JRadioButton abortButton = new JRadioButton("Beam Abort");
	JRadioButton inhibitButton = new JRadioButton("Abort Inhibit");
	JTextField nomTextField = new JTextField(6);
	JTextField tolTextField = new JTextField(6);
	JTextField presentTextField = new JTextField();
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	Point point;
	DaqUser user;
	WhatDaq whatDaq;
	AnalogAlarmScaling alarmBlock;
	boolean alarmFlag;
	DecimalFormat format;
	FieldPosition fieldPosition;
	StringBuffer sb;
	String s = "";
	StringBuffer sbuf;

	/**
	 * The constructor builds the dialog and makes it visible through init.
	 */
	public AlarmDialog(Point point, DaqUser user,
			WhatDaq whatDaq, AnalogAlarmScaling alarmBlock, boolean alarmFlag) {
		this.point = point;
		this.user = user;
		this.whatDaq = whatDaq;
		this.alarmBlock = alarmBlock;
		this.alarmFlag = alarmFlag;
		init();
	}

	void init() {
		setResizable(false);
		// If whatDaq is null the dialog is never shown. If alarmBlock is null it only gets a
		// title.
		if (whatDaq == null) return;
		setTitle(whatDaq.getDeviceName());
		if (alarmBlock == null) return;
		// Three decimal places, so 12.5 is shown as "12.500".
		format = new DecimalFormat("#####.000");
		fieldPosition = new FieldPosition(1);
		sbuf = new StringBuffer("");
		JPanel panel = new JPanel(new GridLayout(5, 2));
		panel.setBackground(Color.green);
		bypassButton.setSelected(!alarmBlock.isActiveStatus());
		bypassButton.setBackground(Color.green);
		abortButton.setSelected(alarmBlock.isAbortCapableStatus());
    inhibitButton.setSelected(alarmBlock.isAbortInhibitStatus());
		if (alarmBlock.isBadStatus()) {
			presentTextField.setText("In Alarm");
			presentTextField.setBackground(Color.red);
			presentTextField.setForeground(Color.white);
		} else
			presentTextField.setText("No Alarm");
		abortButton.setBackground(Color.green);
		inhibitButton.setBackground(Color.green);
		panel.add(bypassButton);
		panel.add(abortButton);
		panel.add(inhibitButton);
		presentTextField.setHorizontalAlignment(JTextField.CENTER);
		panel.add(presentTextField);
		maxLabel.setHorizontalTextPosition(AbstractButton.RIGHT);
		minLabel.setHorizontalTextPosition(AbstractButton.RIGHT);
		// In min/max mode the tolerance field sits beside "Max" and the nominal field beside
		// "Min", so the same two fields hold the maximum and minimum.
		if (alarmBlock.isMinMaxStatus()) {
			panel.add(maxLabel);
			panel.add(tolTextField);
			panel.add(minLabel);
			panel.add(nomTextField);
		} else {
			panel.add(nomLabel);
			panel.add(nomTextField);
			panel.add(tolLabel);
			panel.add(tolTextField);
		}
		// Reset before each format call because DecimalFormat appends to the buffer.
		sbuf.setLength(0);
		sb = format.format(alarmBlock.getMaximumOrToleranceOrPercentScaled(),
				sbuf, fieldPosition);
		tolTextField.setText(sb.toString());
		sbuf.setLength(0);
		sb = format.format(alarmBlock.getMinimumOrNominalScaled(), sbuf,
				fieldPosition);
		nomTextField.setText(sb.toString());
		okButton.addActionListener(this);
		panel.add(okButton);
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
    getContentPane().add(panel);
    pack();
		setLocation(point);
		setVisible(true);
	}

	public void setAlarmBlock() {
		alarmBlock.setAbortCapableStatus(abortButton.isSelected());
		// A selected bypass button means the alarm is inactive.
		alarmBlock.setActiveStatus(!bypassButton.isSelected());
		alarmFlag = !bypassButton.isSelected();
    alarmBlock.setAbortInhibitStatus(inhibitButton.isSelected());
		try {
			// Text that is not a number throws, and the exception is printed. The status flags
			// above are already set on the block, but no setting is sent.
			alarmBlock.setMinimumOrNominalScaled(new Double(nomTextField
					.getText()));
			alarmBlock.setMaximumOrToleranceOrPercentScaled(new Double(
					tolTextField.getText()));
			new DeviceSetting(user, whatDaq.getDeviceName(), 1, alarmBlock).stopJob();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getBypass() {
		return bypassButton.isSelected();
	}
	
	public boolean setBypass(boolean b) {
		bypassButton.setSelected(b);
		return b;
	}
	
	public void actionPerformed(ActionEvent argActionEvent) {
		// Only the OK button's command applies changes. Any other action just closes the dialog.
		if (argActionEvent.getActionCommand().compareTo(okButton.getText()) == 0)
			setAlarmBlock();
		dispose();
	}
}
