/*
 * Builds a modal setup dialog with Min and Max text fields, five data request text fields, a
 * Submit button and a red validation label. It neither parses nor checks anything: callers take
 * the fields through the getters, attach a listener to the Submit button, read and check the text
 * themselves, and report problems in the validation label. SpringLayout pins every control with
 * fixed pixel offsets, and pack sizes the dialog from the content panel's preferred size.
 */
package gov.velvetro.controls.applications.ChristmasIntensityTree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

class CITSetupDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	private JTextField
		minTextField,
		maxTextField,
		dataRequest0TextField,
		dataRequest1TextField,
		dataRequest2TextField,
		dataRequest3TextField,
		dataRequest4TextField;
	
	private JButton submitButton;
	
	private JLabel validationLabel;

    public CITSetupDialog() {
		// Limits
		JLabel minLabel = new JLabel("Min:");
		minLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		// Ten columns set the preferred width; the Min and Max fields have no right-edge
		// constraint, so they keep that width instead of stretching.
		minTextField = new JTextField(10);
		
		JLabel maxLabel = new JLabel("Max:");
		maxLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		maxTextField = new JTextField(10);
		
		// Data Requests
		JLabel dataRequest0Label = new JLabel("1:");
		dataRequest0Label.setFont(new Font("Arial", Font.PLAIN, 12));
		// Fifteen columns only give a starting preferred width; the layout below stretches each
		// request field to 10 pixels from the panel's right edge.
		dataRequest0TextField = new JTextField(15);
		
		JLabel dataRequest1Label = new JLabel("2:");
		dataRequest1Label.setFont(new Font("Arial", Font.PLAIN, 12));
		dataRequest1TextField = new JTextField(15);
		
		JLabel dataRequest2Label = new JLabel("3:");
		dataRequest2Label.setFont(new Font("Arial", Font.PLAIN, 12));
		dataRequest2TextField = new JTextField(15);
		
		JLabel dataRequest3Label = new JLabel("4:");
		dataRequest3Label.setFont(new Font("Arial", Font.PLAIN, 12));
		dataRequest3TextField = new JTextField(15);
		
		JLabel dataRequest4Label = new JLabel("5:");
		dataRequest4Label.setFont(new Font("Arial", Font.PLAIN, 12));
		dataRequest4TextField = new JTextField(15);
		
		submitButton = new JButton("Submit");
		
		// Starts empty; red text is meant for error messages set by the caller.
		validationLabel = new JLabel();
		validationLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		validationLabel.setForeground(Color.RED);
		
		// Limits
		SpringLayout limitsLayout = new SpringLayout();
		JPanel limitsPanel = new JPanel();
		limitsPanel.setBorder(BorderFactory.createTitledBorder("Limits"));
		limitsPanel.setLayout(limitsLayout);
		limitsPanel.add(minLabel);
		limitsPanel.add(minTextField);
		limitsPanel.add(maxLabel);
		limitsPanel.add(maxTextField);
		// Each label ends 5 pixels left of its field, and every field starts 60 pixels from the
		// panel's left edge, so labels right-align in a 60-pixel column.
		limitsLayout.putConstraint(SpringLayout.EAST, minLabel, -5, SpringLayout.WEST, minTextField);
		limitsLayout.putConstraint(SpringLayout.NORTH, minLabel, 0, SpringLayout.NORTH, minTextField);
		limitsLayout.putConstraint(SpringLayout.SOUTH, minLabel, 0, SpringLayout.SOUTH, minTextField);
		limitsLayout.putConstraint(SpringLayout.WEST, minTextField, 60, SpringLayout.WEST, limitsPanel);
		limitsLayout.putConstraint(SpringLayout.NORTH, minTextField, 5, SpringLayout.NORTH, limitsPanel);
		limitsLayout.putConstraint(SpringLayout.EAST, maxLabel, -5, SpringLayout.WEST, maxTextField);
		limitsLayout.putConstraint(SpringLayout.NORTH, maxLabel, 0, SpringLayout.NORTH, maxTextField);
		limitsLayout.putConstraint(SpringLayout.SOUTH, maxLabel, 0, SpringLayout.SOUTH, maxTextField);
		limitsLayout.putConstraint(SpringLayout.WEST, maxTextField, 60, SpringLayout.WEST, limitsPanel);
		// The Max field starts 5 pixels below the bottom of the Min field.
		limitsLayout.putConstraint(SpringLayout.NORTH, maxTextField, 5, SpringLayout.SOUTH, minTextField);
		
		// Data Requests
		SpringLayout dataRequestsLayout = new SpringLayout();
		JPanel dataRequestsPanel = new JPanel();
		dataRequestsPanel.setBorder(BorderFactory.createTitledBorder("Data Requests"));
		dataRequestsPanel.setLayout(dataRequestsLayout);
		dataRequestsPanel.add(dataRequest0Label);
		dataRequestsPanel.add(dataRequest0TextField);
		dataRequestsPanel.add(dataRequest1Label);
		dataRequestsPanel.add(dataRequest1TextField);
		dataRequestsPanel.add(dataRequest2Label);
		dataRequestsPanel.add(dataRequest2TextField);
		dataRequestsPanel.add(dataRequest3Label);
		dataRequestsPanel.add(dataRequest3TextField);
		dataRequestsPanel.add(dataRequest4Label);
		dataRequestsPanel.add(dataRequest4TextField);
		// The five request rows repeat one pattern: label 5 pixels left of its field, field from
		// 60 pixels inside the left edge to 10 pixels inside the right edge, and each field 5
		// pixels below the previous one.
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest0Label, -5, SpringLayout.WEST, dataRequest0TextField);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest0Label, 0, SpringLayout.NORTH, dataRequest0TextField);
		dataRequestsLayout.putConstraint(SpringLayout.SOUTH, dataRequest0Label, 0, SpringLayout.SOUTH, dataRequest0TextField);
		dataRequestsLayout.putConstraint(SpringLayout.WEST, dataRequest0TextField, 60, SpringLayout.WEST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest0TextField, -10, SpringLayout.EAST, dataRequestsPanel);
		// Only the first request field is tied to the panel top; every later row is chained to the
		// row above it, so moving one row moves all rows under it.
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest0TextField, 5, SpringLayout.NORTH, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest1Label, -5, SpringLayout.WEST, dataRequest1TextField);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest1Label, 0, SpringLayout.NORTH, dataRequest1TextField);
		dataRequestsLayout.putConstraint(SpringLayout.SOUTH, dataRequest1Label, 0, SpringLayout.SOUTH, dataRequest1TextField);
		dataRequestsLayout.putConstraint(SpringLayout.WEST, dataRequest1TextField, 60, SpringLayout.WEST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest1TextField, -10, SpringLayout.EAST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest1TextField, 5, SpringLayout.SOUTH, dataRequest0TextField);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest2Label, -5, SpringLayout.WEST, dataRequest2TextField);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest2Label, 0, SpringLayout.NORTH, dataRequest2TextField);
		dataRequestsLayout.putConstraint(SpringLayout.SOUTH, dataRequest2Label, 0, SpringLayout.SOUTH, dataRequest2TextField);
		dataRequestsLayout.putConstraint(SpringLayout.WEST, dataRequest2TextField, 60, SpringLayout.WEST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest2TextField, -10, SpringLayout.EAST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest2TextField, 5, SpringLayout.SOUTH, dataRequest1TextField);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest3Label, -5, SpringLayout.WEST, dataRequest3TextField);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest3Label, 0, SpringLayout.NORTH, dataRequest3TextField);
		dataRequestsLayout.putConstraint(SpringLayout.SOUTH, dataRequest3Label, 0, SpringLayout.SOUTH, dataRequest3TextField);
		dataRequestsLayout.putConstraint(SpringLayout.WEST, dataRequest3TextField, 60, SpringLayout.WEST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest3TextField, -10, SpringLayout.EAST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest3TextField, 5, SpringLayout.SOUTH, dataRequest2TextField);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest4Label, -5, SpringLayout.WEST, dataRequest4TextField);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest4Label, 0, SpringLayout.NORTH, dataRequest4TextField);
		dataRequestsLayout.putConstraint(SpringLayout.SOUTH, dataRequest4Label, 0, SpringLayout.SOUTH, dataRequest4TextField);
		dataRequestsLayout.putConstraint(SpringLayout.WEST, dataRequest4TextField, 60, SpringLayout.WEST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.EAST, dataRequest4TextField, -10, SpringLayout.EAST, dataRequestsPanel);
		dataRequestsLayout.putConstraint(SpringLayout.NORTH, dataRequest4TextField, 5, SpringLayout.SOUTH, dataRequest3TextField);
		
		// Dialog
		SpringLayout dialogLayout = new SpringLayout();
		JPanel dialogPanel = new JPanel();
		// 275 by 290 pixels is the size pack gives the dialog, since setResizable(false) keeps it
		// fixed afterwards; it is 50 pixels taller than the look dialog to fit five request rows.
		dialogPanel.setPreferredSize(new Dimension(275, 290));
		dialogPanel.setLayout(dialogLayout);
		dialogPanel.add(limitsPanel);
		dialogPanel.add(dataRequestsPanel);
		dialogPanel.add(submitButton);
		dialogPanel.add(validationLabel);
		dialogLayout.putConstraint(SpringLayout.WEST, limitsPanel, 5, SpringLayout.WEST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.NORTH, limitsPanel, 5, SpringLayout.NORTH, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.EAST, limitsPanel, -5, SpringLayout.EAST, dialogPanel);
		// The limits panel's bottom is 90 pixels below the dialog top, a fixed height, while the
		// data requests panel stretches to fill the space down to 5 pixels above Submit.
		dialogLayout.putConstraint(SpringLayout.SOUTH, limitsPanel, 90, SpringLayout.NORTH, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.WEST, dataRequestsPanel, 5, SpringLayout.WEST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.NORTH, dataRequestsPanel, 5, SpringLayout.SOUTH, limitsPanel);
		dialogLayout.putConstraint(SpringLayout.EAST, dataRequestsPanel, -5, SpringLayout.EAST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.SOUTH, dataRequestsPanel, -5, SpringLayout.NORTH, submitButton);
		dialogLayout.putConstraint(SpringLayout.WEST, submitButton, 5, SpringLayout.WEST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.SOUTH, submitButton, -5, SpringLayout.SOUTH, dialogPanel);
		// The validation label shares the Submit button's row and fills the width to its right.
		dialogLayout.putConstraint(SpringLayout.NORTH, validationLabel, 0, SpringLayout.NORTH, submitButton);
		dialogLayout.putConstraint(SpringLayout.WEST, validationLabel, 5, SpringLayout.EAST, submitButton);
		dialogLayout.putConstraint(SpringLayout.EAST, validationLabel, -5, SpringLayout.EAST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.SOUTH, validationLabel, -5, SpringLayout.SOUTH, dialogPanel);

		// Main Panel
		setAlwaysOnTop(true);
		// Closing only hides the dialog, so values typed earlier are still there when it is shown
		// again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setResizable(false);
		// Modal: setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
		setTitle("Christmas Intensity Tree: Setup");
		// The icon is looked up relative to this class's package and must be present there.
		URL url = getClass().getResource("Graphics/fermi_icon.gif");
		setIconImage(new ImageIcon(url).getImage());
		setContentPane(dialogPanel);
		pack();
    }
	
	/**
	 * Returns the field itself; its text is raw and unparsed, so the caller must turn it into a
	 * number and handle bad input.
	 */
	public JTextField getMinTextField() {
		return minTextField;
	}
	
	public JTextField getMaxTextField() {
		return maxTextField;
	}
	
	/**
	 * Callers attach their own ActionListener here; the dialog has no submit handling of its own.
	 */
	public JButton getSubmitButton() {
		return submitButton;
	}
	
	/**
	 * Builds a new five-element array on each call, always in order 0 to 4; replacing an array
	 * entry does not change the dialog, but editing a field's text does.
	 */
	public JTextField[] getDataRequestTextFields() {
		return new JTextField [] {dataRequest0TextField, dataRequest1TextField, dataRequest2TextField, dataRequest3TextField, dataRequest4TextField};
	}
	
	/**
	 * Callers set this label's text to report invalid limits or requests beside the Submit button.
	 */
	public JLabel getValidationLabel() {
		return validationLabel;
	}
}
