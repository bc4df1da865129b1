/*
 * Builds a small dialog that collects a device name, a minimum, a maximum and a step size, then
 * starts or stops an AutoSetting thread that sweeps the device over that range. All four text
 * fields and both buttons share actionPerformed as their listener. It tells fields apart by the
 * name configureField gave each one, and buttons by their text. Pressing Enter in a field
 * normalizes its value and moves focus to the next field. Start re-reads all four fields, only one
 * sweep runs at a time, and Stop also clears a check box in the owning frame's menus.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AutoSetDialog extends JDialog implements ActionListener
{

   
	private static final long serialVersionUID = 1L;
	FTPFrame				ftpFrame;
	AutoSetting				autoSetting;
	JTextField				deviceField = new JTextField();
	JTextField				minRangeField = new JTextField();
	JTextField				maxRangeField = new JTextField();
	JTextField				stepSizeField = new JTextField();

	String					deviceStr = "Device";
	String					maxStr = "Max Range ";
	String					minStr = "Min Range ";
	String					stepStr = "Step Size";
	String					startStr = "Start";
	String					stopStr = "Stop";
	
	JButton					startButton;
	JButton					stopButton;
	
	/**
	 * Last values parsed from the fields; a value stays null, or keeps its earlier value, when its
	 * field fails to parse.
	 */
	String					device;
	Double					minVal;
	Double					maxVal;
	Double					stepVal;
	
	public AutoSetDialog(FTPFrame ftpFrame)
	{
		this.ftpFrame = ftpFrame;
		init();
	}
	void init()
	{
		this.setTitle("Auto Set Parameters");
		this.setResizable(false);
		getContentPane().add(layoutFields());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		
		// Without a frame, as in main, the dialog keeps its default position; otherwise it sits
		// 230 pixels left of and 300 pixels below the frame's corner.
		if (ftpFrame != null)
		{
			Point loc = ftpFrame.getLocation();
			this.setLocation(loc.x - 230, loc.y + 300);
		}
		setVisible(true);
	}
	JPanel layoutFields()
	{
	
		// One constraints object is reused for every cell, so ipadx of 10 applies throughout, and
		// gridwidth and fill, set only for the last row, affect no earlier cell.
		GridBagConstraints cons = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(Color.black);
		JLabel spacer = new JLabel(" ");
		spacer.setBackground(Color.black);
		// Rows: 0 device, 1 spacer, 2 min and max labels, 3 min and max fields, 4 spacer, 5 step,
		// 6 spacer, 7 Start and Stop spanning both columns.
		int row = 0;
		/*Add the device, text area*/
		cons.ipadx = 10;
		cons.gridy = row;
		cons.gridx = 0;
		JLabel devLabel = new JLabel(deviceStr);
		devLabel.setForeground(Color.white);
		devLabel.setHorizontalTextPosition(JLabel.RIGHT);
		panel.add(devLabel, cons);
		cons.gridx = 1;
		panel.add(configureField(deviceField, deviceStr, 8), cons);
		row++;
		cons.gridy = row;
		cons.gridx = 0;
		JLabel spacer1 = new JLabel(" ");
		spacer1.setBackground(Color.black);
		panel.add(spacer1, cons);
		row++;
		/*Put the min and max fields together on one line*/
		cons.gridy = row;
		cons.gridx = 0;
		JLabel lblMin = new JLabel(minStr);
		lblMin.setForeground(Color.white);
		lblMin.setHorizontalTextPosition(JLabel.RIGHT);
		panel.add(lblMin, cons);
		cons.gridx = 1;
		JLabel lblMax = new JLabel(maxStr);
		lblMax.setForeground(Color.white);
		lblMax.setHorizontalTextPosition(JLabel.RIGHT);
		panel.add(lblMax, cons);
		cons.gridx = 0;
		row++;
		cons.gridy = row;
	
		panel.add(configureField(minRangeField, minStr, 8)
			, cons);
		cons.gridx = 1;
		panel.add(configureField(maxRangeField, maxStr, 8)
		,cons );
		row++;
		cons.gridy = row;
		cons.gridx = 0;
		JLabel spacer2 = new JLabel(" ");
		spacer2.setBackground(Color.black);
		panel.add(spacer2, cons);
		row++;
		/*Set the step size*/
		cons.gridy = row;
		cons.gridx = 0;
		JLabel step = new JLabel();
		step.setForeground(Color.white);
		step.setHorizontalTextPosition(JLabel.RIGHT);
		step.setText(stepStr);
		panel.add(step, cons);
		cons.gridx = 1;
		JTextField stepField = configureField(stepSizeField, stepStr, 8)
			;
		panel.add(stepField, cons);
		row++;
		cons.gridy = row;
		cons.gridx = 0;
		JLabel spacer3 = new JLabel(" ");
		spacer3.setBackground(Color.black);
		panel.add(spacer3, cons);
		row++;
		/*Add a bottom row to the dialog for the controls*/
		cons.gridy = row;
		cons.gridx = 0;
		cons.gridwidth = 2;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panel.add(layoutButtons(), cons);
		return panel;
	}
	JTextField configureField(JTextField field, String name, int cols)
	{
		field.setColumns(cols);
		field.setBorder(BorderFactory.createLoweredBevelBorder());
		// The name is the label string, which actionPerformed compares against to route an Enter
		// press to the right setter.
		field.setName(name);
		field.addActionListener(this);
		return field;
	}
	/*Layout the two buttons*/
	JPanel layoutButtons()
	{
		JPanel buttonPanel = new JPanel(new GridLayout(1,2));
		startButton = new JButton(startStr);
		startButton.setBackground(Color.green);
		startButton.setBorder(BorderFactory.createRaisedBevelBorder());
		startButton.addActionListener(this);
		stopButton = new JButton(stopStr);
		stopButton.setBackground(Color.red);
		stopButton.setBorder(BorderFactory.createRaisedBevelBorder());
		stopButton.addActionListener(this);
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		return buttonPanel;
	}
	void setDevice(JTextField log)
	{
		// Semicolons become colons and letters are upper-cased, so "m;abc" becomes "M:ABC", and
		// the field then shows the normalized text.
		device = log.getText().replace(';', ':').toUpperCase();
		log.setText(device);
	}
	void setMin(JTextField f)
	{
		String tmp = f.getText();
		
		// On a parse failure the field is blanked and minVal keeps its previous value; on success
		// the field shows the Double's own form, so "5" becomes "5.0".
		try
		{
			minVal = new Double(tmp);
			
		}
		catch (Exception fe)
		{
			f.setText("");
			return;
		}
		tmp = minVal.toString();
		f.setText(tmp);
		
	}
	void setMax(JTextField f)
	{
		String tmp = f.getText();
		// Same parse-and-echo rule as setMin, applied to maxVal.
		try
		{
			maxVal = new Double(tmp);
		}
		catch (Exception fe)
		{
			f.setText("");
			return;
		}
		tmp = maxVal.toString();
		f.setText(tmp);
		
	}
	void setStep(JTextField f)
	{
		String tmp = f.getText();
		// Same parse-and-echo rule as setMin, applied to stepVal.
		try
		{
			stepVal = new Double(tmp);
		}
		catch (Exception fe)
		{
			f.setText("");
			return;
		}
		tmp = stepVal.toString();
		f.setText(tmp);
		
	}
	void startSet()
	{
		// All four fields are re-read here, so typed values take effect even if Enter was never
		// pressed.
		setDevice(deviceField);
		setMin(minRangeField);
		setMax(maxRangeField);
		setStep(stepSizeField);
		try
		{
			// A sweep that is still running makes Start do nothing.
			if (autoSetting != null && autoSetting.isAlive())
				return;
			// Any exception while building or starting the sweep, including one from a range or
			// step value that never parsed, lands in the catch below and is reported as a
			// device-name error.
			autoSetting = new AutoSetting(ftpFrame, ftpFrame.daqUser,
				device, minVal.doubleValue(), maxVal.doubleValue());
			// The step is set after construction because AutoSetting converts it to slider ticks
			// using the range it stored.
			autoSetting.setIncValue(stepVal.doubleValue());	
			autoSetting.start();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(ftpFrame
				, "BAD Device Name!"
				, "Device Error", JOptionPane.ERROR_MESSAGE);
				deviceField.setText("");
				deviceField.grabFocus();
				
			return;
		}

	}
	void stopSet()
	{
		// Stopping only sets a flag, so the thread ends after its current 80 ms pause and then
		// restores the device itself.
		if (autoSetting != null)
			autoSetting.stopSettings();
		if(ftpFrame != null)
			ftpFrame.ftpMenus.setCheckBox(2, 4, false);
		return;
	}
	public static void main(String[] args)
	{
		// Opens the dialog without a frame, which is enough to view the layout.
		AutoSetDialog autoSetDialog = new AutoSetDialog(null);
	
	}
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() instanceof JTextField)
		{
		JTextField field = (JTextField) evt.getSource();
			// Four separate checks rather than else-if; the names are distinct, so at most one
			// matches.
			if (field.getName().compareTo(deviceStr) == 0)
			{
				setDevice(field);
				minRangeField.grabFocus();
			}
			if (field.getName().compareTo(minStr) == 0)
			{
				setMin(field);
				maxRangeField.grabFocus();
			}
			if (field.getName().compareTo(maxStr) == 0)
			{
				setMax(field);
				stepSizeField.grabFocus();
			}
			if (field.getName().compareTo(stepStr) == 0)
			{
				setStep(field);
			}
		}		
		/*The start/stop buttons*/
		if (evt.getSource() instanceof JButton)
		{
			JButton button = (JButton) evt.getSource();
			// Buttons are matched by label text, so changing startStr or stopStr changes both the
			// label and the match.
			if (button.getText().compareTo(startStr) == 0)
			{
				startSet();
				
			}
			if (button.getText().compareTo(stopStr) == 0)
			{
			
				stopSet();
			}
		}
	}
	
}
