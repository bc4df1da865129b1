/*
 * Shows a modal dialog for editing one device's max and min plot limits, plus a Log check box. The
 * constructor formats the given values into the text fields, lays out the dialog and blocks on
 * setVisible until the user closes it. Any action other than Cancel parses both fields as floats.
 * It then passes the result to FTPFrame.changeScale, or to the PlotAdapter when no frame was
 * given, and closes the dialog.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.FieldPosition;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Extending Component lets the dialog pass itself as the parent of its JOptionPane error messages.
 */
public class ScaleDialog extends Component implements
		ActionListener {

	private static final long serialVersionUID = 1L;

	JDialog dlg;

	JTextField maxTextField = new JTextField(8);

	JTextField minTextField = new JTextField(8);

	JLabel label1 = new JLabel("Max = ");

	JLabel label2 = new JLabel("Min = ");
	
	JButton okButton = new JButton("OK");

	JButton cancelButton = new JButton("Cancel");
	
	String logText =  new String("Log");
	
	JCheckBox logCheckBox = new JCheckBox(logText);
	
	FTPFrame ftpFrame;

	PlotAdapter plotAdapter;
	
	DecimalFormat format1, format2;
	
	StringBuffer sbuf;
	
	FieldPosition status;
	
	double iValue, fValue;
	
	int index;
	public ScaleDialog(double i, double f, FTPFrame ftpFrame,
			PlotAdapter plotAdapter, int index) {
		// When ClassBugs.isClassBugs() is true, the five constructor arguments are stored in
		// ClassBugs.arguments before printTrace. Because ftpFrame.toString() is called here, this
		// branch needs a non-null frame.
		if(ClassBugs.isClassBugs()){
	    	ClassBugs.arguments = new Object[5];		   
	    	ClassBugs.arguments[0] = new Double(i);
	    	ClassBugs.arguments[1] = new Double(f);
	    	ClassBugs.arguments[2] = new String(ftpFrame.toString());
	    	ClassBugs.arguments[3] = plotAdapter;
	    	ClassBugs.arguments[4] = new Integer(index);
			ClassBugs.printTrace(this.getClass(), "");
	    }   
		format1 = new DecimalFormat("####0.000");
		format2 = new DecimalFormat("##0.0E0");
		sbuf = new StringBuffer("");
		status = new FieldPosition(DecimalFormat.FRACTION_FIELD);
		this.plotAdapter = plotAdapter;
		this.iValue = i;
		this.fValue = f;
		this.index = index;
		// A device whose FTPFrame.isDecimal entry is false opens with Log already ticked, and
		// index must be within that array.
		if(!FTPFrame.isDecimal[this.index] ){
			logCheckBox.setSelected(true);
		}
		this.dlg = new JDialog(ftpFrame, "Scale", true);
		// DecimalFormat.format appends to sbuf, so the buffer is cleared before each value.
		sbuf.setLength(0);
		// Values above 0.00001 or below zero get three fixed decimals, for example 12.5 shows as
		// "12.500". Values from 0 up to 0.00001 use the "##0.0E0" pattern instead.
		if (iValue > 0.00001 ||  iValue < 0.0) {
			format1.format(iValue, sbuf, status);
		} else {
			format2.format(iValue, sbuf, status);
		}
		maxTextField.setText(sbuf.toString());
		
		sbuf.setLength(0);
		if (fValue > 0.00001 || fValue < 0.0) {
			format1.format(fValue, sbuf, status);
		} else {
			format2.format(fValue, sbuf, status);
		}
		
		minTextField.setText(sbuf.toString());
		this.ftpFrame = ftpFrame;
		try {
			jbInit();
            if ( ftpFrame != null) {
                 dlg.setLocationRelativeTo(ftpFrame);
			}
			// The dialog is modal, so this call blocks until actionPerformed hides it. The
			// constructor returns only after the user has acted.
			dlg.setVisible(true);
		}

		catch (Exception e) {
			System.err.println("dlg err: "+e);
		}
	}

	private void jbInit() throws Exception {

		dlg.getContentPane().setLayout(new GridBagLayout());

		dlg.getContentPane().add(label1);
				
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		
		
		dlg.getContentPane().add(maxTextField, constraints);
		constraints.gridwidth = 1;
		dlg.getContentPane().add(label2, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		dlg.getContentPane().add(minTextField, constraints);
		dlg.getContentPane().add(logCheckBox);
		dlg.getContentPane().add(okButton, constraints);
		dlg.getContentPane().add(cancelButton, constraints);
		dlg.pack();
		
		
		maxTextField.addActionListener(this);
		minTextField.addActionListener(this);
		logCheckBox.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent event) {
		float max = 0.0F, min= 0.0F;
		// Enter in either text field, a Log click and OK all take this branch, so ticking Log also
		// applies the scale and closes the dialog.
		if (event.getActionCommand().compareTo("Cancel") != 0) {
			if(logCheckBox.isSelected()){
				System.out.println("Log is selected");
			}
			try{
				// If a value does not parse, an error is shown and the method returns before
				// closing, so the user can correct the field.
				max = new Float(maxTextField.getText()).floatValue();
			}catch(NumberFormatException e){
				JOptionPane.showMessageDialog(this, "Wrong Value "+maxTextField.getText(), 
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			} 
			try{
				min = new Float(minTextField.getText()).floatValue();
			}catch(NumberFormatException e){
				JOptionPane.showMessageDialog(this, "Wrong Value "+minTextField.getText(), 
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			} 
					
			if(logCheckBox.isSelected()){
			}
			// Without a frame the new limits go straight to the plot as setScale(max, min, index).
			if ( ftpFrame != null) {
				ftpFrame.changeScale(max, min, index);
			}else{
				plotAdapter.setScale(max, min, index);
			}
		}
		// Reached for Cancel and after a successful apply, and dispose releases the dialog's
		// resources.
		this.dlg.setVisible(false);
		dlg.dispose();	
	}
}
