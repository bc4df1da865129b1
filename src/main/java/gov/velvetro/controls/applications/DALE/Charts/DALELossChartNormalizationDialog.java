/*
 * Holds a modal dialog in which the user picks how a loss chart is normalized: whether and by what
 * time span and unit, and whether and by what distance, unit and 1/R or 1/R² function. The
 * constructor builds a "Time" panel and a "Distance" panel with SpringLayout, stacks them in the
 * content pane above an Apply button, and sets the dialog modal and hidden on close. The dialog
 * registers no listeners of its own, so a caller attaches its handler through getApplyButton and
 * reads the chosen settings through the getters. Callers can prefill the controls through the
 * setters before showing it.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.EtchedBorder;

/**
 * Because closing only hides the dialog, one instance can be shown again and keeps its last
 * selections between showings.
 */
public class DALELossChartNormalizationDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Control fields are kept so the accessors below can read and change the user's choices after
	 * construction; every field is assigned once in the constructor.
	 */
	private JComboBox timeUnitComboBox;
	private JSpinner timeSpinner;
	private JCheckBox timeNormalizeCheckBox;
	private JButton applyButton;
	private JSpinner distanceSpinner;
	private JCheckBox distanceNormalizeCheckBox;
	private JComboBox distanceUnitComboBox;
	/**
	 * Typed as AbstractButton but created as JRadioButtons and joined in one ButtonGroup, so
	 * exactly one of the two functions is selected at any time.
	 */
	private AbstractButton distanceNormalizeFunctionLinearRadioButton;
	private AbstractButton distanceNormalizeFunctionSquaredRadioButton;
	
	/**
	 * Builds every control, lays out both panels and the content pane, and only then sets window
	 * properties, so the size and modality apply to the finished layout.
	 */
	public DALELossChartNormalizationDialog(JFrame owner) {
		super(owner);
		
		
		/*****************************************************
		 * Time Normalization Panel
		 *****************************************************/
		JLabel timeNormalizeLabel = new JLabel("Normalize");
		// Both normalize check boxes start cleared, so a new dialog reports no normalization until
		// a caller or the user turns it on.
		timeNormalizeCheckBox = new JCheckBox();
		timeNormalizeCheckBox.setSelected(false);
		timeNormalizeCheckBox.setFocusable(false);
		// Zero margin plus a gray line border gives the box a small, framed look that lines up
		// with the label above it.
		timeNormalizeCheckBox.setMargin(new Insets(0, 0, 0, 0));
		timeNormalizeCheckBox.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		JLabel timeUnitLabel = new JLabel("Unit");
		timeUnitComboBox = new JComboBox(new String[] {"Seconds", "Minutes", "Hours", "Days"});
		// "Hours" is one of the listed strings, so it becomes the initial time unit; a value not
		// in the list would leave the first item selected.
		timeUnitComboBox.setSelectedItem("Hours");
		timeUnitComboBox.setFocusable(false);
	    timeUnitComboBox.setBackground(Color.WHITE);
	    // These editor settings only show if the combo is switched to editable, since a
	    // non-editable combo paints its own renderer.
	    timeUnitComboBox.getEditor().getEditorComponent().setFocusable(false);
	    timeUnitComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
	    timeUnitComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
	    timeUnitComboBox.setPreferredSize(new Dimension(100, 20));
	    // Any ActionListener added to this combo by a caller receives this string from
	    // getActionCommand when the selection changes.
	    timeUnitComboBox.setActionCommand("CHANGE_TIME_UNIT");
		JLabel timeLabel = new JLabel("Time");
		// Model starts at 1.0, never goes below 0.1 and steps by 0.1, so one up-arrow click from
		// the start gives 1.1 and a down-arrow at 0.1 stays at 0.1.
		timeSpinner = new JSpinner(new SpinnerNumberModel(1.0d, 0.1d, Double.MAX_VALUE, 0.1d));
		// The "0.0" pattern shows one decimal place, so a value with more decimals is displayed
		// rounded to one place.
		JSpinner.NumberEditor timeSpinnerEditor = new JSpinner.NumberEditor(timeSpinner, "0.0");
		timeSpinnerEditor.getTextField().setFont(new Font("Arial", Font.PLAIN, 12));
		timeSpinnerEditor.getTextField().setFocusable(true);
		timeSpinner.setEditor(timeSpinnerEditor);
	    
	    SpringLayout timeLayout = new SpringLayout();
        JPanel timePanel = new JPanel();
        timePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Time"));
        timePanel.setLayout(timeLayout);
        timePanel.add(timeNormalizeLabel);
        timePanel.add(timeNormalizeCheckBox);
        timePanel.add(timeUnitLabel);
        timePanel.add(timeUnitComboBox);
        timePanel.add(timeLabel);
        timePanel.add(timeSpinner);
        
        // Constraints place each label at the panel's left edge with its control directly beneath
        // it, giving a top-down column: normalize row, then the unit and time row.
        timeLayout.putConstraint(SpringLayout.NORTH, timeNormalizeLabel, 5, SpringLayout.NORTH, timePanel);
        timeLayout.putConstraint(SpringLayout.WEST, timeNormalizeLabel, 5, SpringLayout.WEST, timePanel);
        timeLayout.putConstraint(SpringLayout.NORTH, timeNormalizeCheckBox, 0, SpringLayout.SOUTH, timeNormalizeLabel);
        timeLayout.putConstraint(SpringLayout.WEST, timeNormalizeCheckBox, 5, SpringLayout.WEST, timePanel);
        timeLayout.putConstraint(SpringLayout.NORTH, timeUnitLabel, 5, SpringLayout.SOUTH, timeNormalizeCheckBox);
        timeLayout.putConstraint(SpringLayout.WEST, timeUnitLabel, 5, SpringLayout.WEST, timePanel);
        timeLayout.putConstraint(SpringLayout.NORTH, timeUnitComboBox, 0, SpringLayout.SOUTH, timeUnitLabel);
        timeLayout.putConstraint(SpringLayout.WEST, timeUnitComboBox, 5, SpringLayout.WEST, timePanel);
        // Fixes the combo width at 100 pixels by tying its east edge to its own west edge.
        timeLayout.putConstraint(SpringLayout.EAST, timeUnitComboBox, 100, SpringLayout.WEST, timeUnitComboBox);
        // The time label is anchored to the check box bottom like the unit label, so both labels
        // share one row and the spinner sits beside the combo.
        timeLayout.putConstraint(SpringLayout.NORTH, timeLabel, 5, SpringLayout.SOUTH, timeNormalizeCheckBox);
        timeLayout.putConstraint(SpringLayout.WEST, timeLabel, 5, SpringLayout.EAST, timeUnitComboBox);
        timeLayout.putConstraint(SpringLayout.NORTH, timeSpinner, 0, SpringLayout.SOUTH, timeLabel);
        // Pinning the spinner's bottom to the combo's bottom makes both controls end on the same
        // line regardless of their preferred heights.
        timeLayout.putConstraint(SpringLayout.SOUTH, timeSpinner, 0, SpringLayout.SOUTH, timeUnitComboBox);
        timeLayout.putConstraint(SpringLayout.WEST, timeSpinner, 5, SpringLayout.EAST, timeUnitComboBox);
        // Spinner is held at 50 pixels wide, so large values may not fit in view.
        timeLayout.putConstraint(SpringLayout.EAST, timeSpinner, 50, SpringLayout.WEST, timeSpinner);
		
		
		/*****************************************************
		 * Distance Normalization Panel
		 *****************************************************/
		JLabel distanceNormalizeLabel = new JLabel("Normalize");
		distanceNormalizeCheckBox = new JCheckBox();
		distanceNormalizeCheckBox.setSelected(false);
		distanceNormalizeCheckBox.setFocusable(false);
		distanceNormalizeCheckBox.setMargin(new Insets(0, 0, 0, 0));
		distanceNormalizeCheckBox.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        JLabel distanceFunctionLabel = new JLabel("Function");
        distanceNormalizeFunctionLinearRadioButton = new JRadioButton("1/R");
        distanceNormalizeFunctionLinearRadioButton.setSelected(true);
        distanceNormalizeFunctionLinearRadioButton.setFocusable(false);
        distanceNormalizeFunctionLinearRadioButton.setMargin(new Insets(0, 0, 0, 0));
        distanceNormalizeFunctionLinearRadioButton.setBorder(BorderFactory.createEmptyBorder());
        // The Unicode escape is the superscript two, so this label reads 1/R squared.
        distanceNormalizeFunctionSquaredRadioButton = new JRadioButton("1/R\u00B2");
        distanceNormalizeFunctionSquaredRadioButton.setFocusable(false);
        distanceNormalizeFunctionSquaredRadioButton.setMargin(new Insets(0, 0, 0, 0));
        distanceNormalizeFunctionSquaredRadioButton.setBorder(BorderFactory.createEmptyBorder());
        // The group enforces one selection; calling setSelected(true) on one radio button clears
        // the other, which setIsDistanceNormalizeFunctionLinear relies on.
        ButtonGroup distanceNormalizeFunctionButtonGroup = new ButtonGroup();
        distanceNormalizeFunctionButtonGroup.add(distanceNormalizeFunctionLinearRadioButton);
        distanceNormalizeFunctionButtonGroup.add(distanceNormalizeFunctionSquaredRadioButton);
        JLabel distanceUnitLabel = new JLabel("Unit");
        distanceUnitComboBox = new JComboBox(new String[] {"Feet", "Meters"});
        distanceUnitComboBox.setSelectedItem(TimeUnit.HOURS);
        distanceUnitComboBox.setFocusable(false);
        distanceUnitComboBox.setBackground(Color.WHITE);
        distanceUnitComboBox.getEditor().getEditorComponent().setFocusable(false);
        distanceUnitComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
        distanceUnitComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
        distanceUnitComboBox.setPreferredSize(new Dimension(100, 20));
		JLabel distanceLabel = new JLabel("Distance");
		// Same bounds and step as the time spinner: starts at 1.0, minimum 0.1, step 0.1.
		distanceSpinner = new JSpinner(new SpinnerNumberModel(1.0d, 0.1d, Double.MAX_VALUE, 0.1d));
		JSpinner.NumberEditor distanceSpinnerEditor = new JSpinner.NumberEditor(distanceSpinner, "0.0");
		distanceSpinnerEditor.getTextField().setFont(new Font("Arial", Font.PLAIN, 12));
		distanceSpinnerEditor.getTextField().setFocusable(true);
		distanceSpinner.setEditor(distanceSpinnerEditor);
	    
	    SpringLayout distanceLayout = new SpringLayout();
        JPanel distancePanel = new JPanel();
        distancePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Distance"));
        distancePanel.setLayout(distanceLayout);
        distancePanel.add(distanceNormalizeLabel);
        distancePanel.add(distanceNormalizeCheckBox);
        distancePanel.add(distanceFunctionLabel);
        distancePanel.add(distanceNormalizeFunctionLinearRadioButton);
        distancePanel.add(distanceNormalizeFunctionSquaredRadioButton);
        distancePanel.add(distanceUnitLabel);
        distancePanel.add(distanceUnitComboBox);
        distancePanel.add(distanceLabel);
        distancePanel.add(distanceSpinner);
        
        distanceLayout.putConstraint(SpringLayout.NORTH, distanceNormalizeLabel, 5, SpringLayout.NORTH, distancePanel);
        distanceLayout.putConstraint(SpringLayout.WEST, distanceNormalizeLabel, 5, SpringLayout.WEST, distancePanel);
        distanceLayout.putConstraint(SpringLayout.NORTH, distanceNormalizeCheckBox, 0, SpringLayout.SOUTH, distanceNormalizeLabel);
        distanceLayout.putConstraint(SpringLayout.WEST, distanceNormalizeCheckBox, 5, SpringLayout.WEST, distancePanel);
        distanceLayout.putConstraint(SpringLayout.NORTH, distanceFunctionLabel, 5, SpringLayout.SOUTH, distanceNormalizeCheckBox);
        distanceLayout.putConstraint(SpringLayout.WEST, distanceFunctionLabel, 5, SpringLayout.WEST, distancePanel);
        // The two function buttons share one row under the Function label, each 50 pixels wide
        // with 5 pixels between them.
        distanceLayout.putConstraint(SpringLayout.NORTH, distanceNormalizeFunctionLinearRadioButton, 0, SpringLayout.SOUTH, distanceFunctionLabel);
        distanceLayout.putConstraint(SpringLayout.WEST, distanceNormalizeFunctionLinearRadioButton, 5, SpringLayout.WEST, distancePanel);
        distanceLayout.putConstraint(SpringLayout.EAST, distanceNormalizeFunctionLinearRadioButton, 50, SpringLayout.WEST, distanceNormalizeFunctionLinearRadioButton);
        distanceLayout.putConstraint(SpringLayout.NORTH, distanceNormalizeFunctionSquaredRadioButton, 0, SpringLayout.SOUTH, distanceFunctionLabel);
        distanceLayout.putConstraint(SpringLayout.WEST, distanceNormalizeFunctionSquaredRadioButton, 5, SpringLayout.EAST, distanceNormalizeFunctionLinearRadioButton);
        distanceLayout.putConstraint(SpringLayout.EAST, distanceNormalizeFunctionSquaredRadioButton, 50, SpringLayout.WEST, distanceNormalizeFunctionSquaredRadioButton);
        // The unit row hangs below the linear button; both buttons share one top edge, so either
        // could serve as the anchor.
        distanceLayout.putConstraint(SpringLayout.NORTH, distanceUnitLabel, 5, SpringLayout.SOUTH, distanceNormalizeFunctionLinearRadioButton);
        distanceLayout.putConstraint(SpringLayout.WEST, distanceUnitLabel, 5, SpringLayout.WEST, distancePanel);
        distanceLayout.putConstraint(SpringLayout.NORTH, distanceUnitComboBox, 0, SpringLayout.SOUTH, distanceUnitLabel);
        distanceLayout.putConstraint(SpringLayout.WEST, distanceUnitComboBox, 5, SpringLayout.WEST, distancePanel);
        distanceLayout.putConstraint(SpringLayout.EAST, distanceUnitComboBox, 100, SpringLayout.WEST, distanceUnitComboBox);
		distanceLayout.putConstraint(SpringLayout.NORTH, distanceLabel, 5, SpringLayout.SOUTH, distanceNormalizeFunctionLinearRadioButton);
		distanceLayout.putConstraint(SpringLayout.WEST, distanceLabel, 5, SpringLayout.EAST, distanceUnitComboBox);
		distanceLayout.putConstraint(SpringLayout.NORTH, distanceSpinner, 0, SpringLayout.SOUTH, distanceLabel);
		// As in the time panel, the spinner's bottom follows the unit combo so the pair line up.
		distanceLayout.putConstraint(SpringLayout.SOUTH, distanceSpinner, 0, SpringLayout.SOUTH, distanceUnitComboBox);
		distanceLayout.putConstraint(SpringLayout.WEST, distanceSpinner, 5, SpringLayout.EAST, distanceUnitComboBox);
		distanceLayout.putConstraint(SpringLayout.EAST, distanceSpinner, 50, SpringLayout.WEST, distanceSpinner);
		
		
		/*****************************************************
		 * Apply Button
		 *****************************************************/
		applyButton = new JButton("Apply");
        
        
        /*****************************************************
		 * Main Content
		 *****************************************************/
        // Add the panels to the overall content pane
        SpringLayout contentPaneLayout = new SpringLayout();
        // A separate SpringLayout for the content pane stacks the time panel, then the distance
        // panel, then the Apply button.
        getContentPane().setLayout(contentPaneLayout);
        getContentPane().add(timePanel);
        getContentPane().add(distancePanel);
        getContentPane().add(applyButton);
        
        contentPaneLayout.putConstraint(SpringLayout.NORTH, timePanel, 5, SpringLayout.NORTH, getContentPane());
        contentPaneLayout.putConstraint(SpringLayout.WEST, timePanel, 5, SpringLayout.WEST, getContentPane());
        // The time panel height is fixed at 110 pixels and the distance panel at 150, because each
        // panel's south edge is tied to its own north edge.
        contentPaneLayout.putConstraint(SpringLayout.SOUTH, timePanel, 110, SpringLayout.NORTH, timePanel);
        // A -5 offset to the content pane's east edge stretches each panel to the dialog width
        // minus 5 pixels of margin on each side.
        contentPaneLayout.putConstraint(SpringLayout.EAST, timePanel, -5, SpringLayout.EAST, getContentPane());
        contentPaneLayout.putConstraint(SpringLayout.NORTH, distancePanel, 5, SpringLayout.SOUTH, timePanel);
        contentPaneLayout.putConstraint(SpringLayout.WEST, distancePanel, 5, SpringLayout.WEST, getContentPane());
        contentPaneLayout.putConstraint(SpringLayout.SOUTH, distancePanel, 150, SpringLayout.NORTH, distancePanel);
        contentPaneLayout.putConstraint(SpringLayout.EAST, distancePanel, -5, SpringLayout.EAST, getContentPane());
        // The Apply button is pinned 5 pixels above the bottom-left corner, so it stays there when
        // the dialog is resized.
        contentPaneLayout.putConstraint(SpringLayout.SOUTH, applyButton, -5, SpringLayout.SOUTH, getContentPane());
        contentPaneLayout.putConstraint(SpringLayout.WEST, applyButton, 5, SpringLayout.WEST, getContentPane());
        
        // Set this JDialog's properties
		this.setAlwaysOnTop(false);
		// Hiding instead of disposing keeps the controls and their values alive for the next
		// showing.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.setResizable(true);
		// Being modal, setVisible(true) blocks the calling thread until the dialog is hidden, so a
		// caller can read the getters right after that call returns.
		this.setModal(true);
		// The 250 by 350 size fits the two panels (110 and 150 pixels plus gaps) above the Apply
		// button.
		this.setSize(250, 350);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/frameIconGraphics/fermi/Fnal" + 64 + ".png")));
		this.setTitle("Loss Normalization");
	}

	/**
	 * Exposes the button so the caller can add the listener that reads the settings; nothing in
	 * this class reacts to a click.
	 */
	public JButton getApplyButton() {
		return applyButton;
	}

	public JCheckBox getTimeNormalizeCheckBox() {
		return timeNormalizeCheckBox;
	}

	public JCheckBox getDistanceNormalizeCheckBox() {
		return distanceNormalizeCheckBox;
	}

	public JSpinner getTimeSpinner() {
		return timeSpinner;
	}

	public JSpinner getDistanceSpinner() {
		return distanceSpinner;
	}
	
	/**
	 * Reads the live check box state, so the result reflects the current state, including changes
	 * not yet applied.
	 */
	public Boolean doTimeNormalize() {
		return timeNormalizeCheckBox.isSelected();
	}
	
	public void setDoTimeNormalize(boolean shouldNormalize) {
		timeNormalizeCheckBox.setSelected(shouldNormalize);
	}
	
	public void setDoDistanceNormalize(boolean shouldNormalize) {
		distanceNormalizeCheckBox.setSelected(shouldNormalize);
	}
	
	/**
	 * Passing false selects the squared button; the ButtonGroup then deselects the linear one.
	 */
	public void setIsDistanceNormalizeFunctionLinear(boolean isLinear) {
		(isLinear ? distanceNormalizeFunctionLinearRadioButton : distanceNormalizeFunctionSquaredRadioButton).setSelected(true);
	}
	
	/**
	 * False means 1/R² is selected, since the group always holds exactly one of the two buttons.
	 */
	public Boolean isDistanceNormalizeFunctionLinear() {
		return distanceNormalizeFunctionLinearRadioButton.isSelected();
	}
	
	/**
	 * The cast holds because the model was built from doubles and setTime only accepts Double.
	 */
	public Double getTime() {
		return (Double)timeSpinner.getValue();
	}
	
	/**
	 * SpinnerNumberModel throws IllegalArgumentException on a null value; values below 0.1 are not
	 * rejected by setValue.
	 */
	public void setTime(Double time) {
		timeSpinner.setValue(time);
	}
	
	public void setDistance(Double distance) {
		distanceSpinner.setValue(distance);
	}
	
	public String getTimeUnit() {
		return (String)timeUnitComboBox.getSelectedItem();
	}
	
	/**
	 * On this non-editable combo a string not among "Seconds", "Minutes", "Hours" or "Days" leaves
	 * the selection unchanged.
	 */
	public void setTimeUnit(String timeUnit) {
		timeUnitComboBox.setSelectedItem(timeUnit);
	}
	
	/**
	 * Only "Feet" or "Meters" change the selection; any other string is ignored by the
	 * non-editable combo.
	 */
	public void setDistanceUnit(String distanceUnit) {
		distanceUnitComboBox.setSelectedItem(distanceUnit);
	}
	
	public Boolean doDistanceNormalize() {
		return distanceNormalizeCheckBox.isSelected();
	}
	
	/**
	 * Returns the spinner's committed value; text still being typed in the field is not included
	 * until it is committed.
	 */
	public Double getDistance() {
		return (Double)distanceSpinner.getValue();
	}
	
	/**
	 * The result is one of the combo's listed strings, or null if no item is selected.
	 */
	public String getDistanceUnit() {
		return (String)distanceUnitComboBox.getSelectedItem();
	}
}
