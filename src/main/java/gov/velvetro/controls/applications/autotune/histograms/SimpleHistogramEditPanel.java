/*
 * Builds a form for editing a two-dimensional histogram's settings, with a Horizontal and a
 * Vertical bordered section placed side by side. Each section has a device chooser filled from the
 * data's names, max and min fields and a bin-count spinner, all seeded from the given properties.
 * getProperties reads the controls back into a fresh HistogramProperties whose "class" is
 * SimpleHistogramPanel, using the same keys the constructor read.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class SimpleHistogramEditPanel extends HistogramGenericPanel
{
	static final long serialVersionUID = -4914907302404614015L;

	//
	// GUI components
	//
	private final JComboBox<String> hNameCombo;
	private final JComboBox<String> vNameCombo;
	private final JFormattedTextField xMaxField;
	private final JFormattedTextField yMaxField;
	private final JFormattedTextField xMinField;
	private final JFormattedTextField yMinField;
	private final JSpinner xBinsSpinner;
	private final JSpinner yBinsSpinner;

	//
	// Constructor for histogram edit panel
	//
	public SimpleHistogramEditPanel(HistogramData data, HistogramProperties p)
	{
		//
		// Create this panel's layout
		//
		setLayout(new GridBagLayout());
		// One constraints object is reused for every add. GridBagLayout copies the constraints
		// when a component is added, so each cell sets every field again to keep the previous
		// cell's settings from leaking in.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.ipadx = 0;
		constraints.ipady = 0;
		//
		// Create horizontal/vertical panel
		//
		JPanel h = new JPanel(new GridBagLayout());
		h.setBorder(new TitledBorder(new LineBorder(Color.BLACK, 1), "Horizontal", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.ABOVE_TOP));
		JPanel v = new JPanel(new GridBagLayout());
		v.setBorder(new TitledBorder(new LineBorder(Color.BLACK, 1), "Vertical", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.ABOVE_TOP));
		//
		// Add labels and components to the horizontal/vertical panels
		//
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		// Labels sit in column 0 with no horizontal weight and are anchored to the right, so they
		// line up against their controls in column 1, which takes the spare width through weightx
		// 1.
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(5, 5, 5, 5);
		h.add(new JLabel("Bpm"), constraints);
		v.add(new JLabel("Bpm"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(5, 0, 5, 5);
		String[] names = data.getNames(); 
		hNameCombo = new JComboBox<String>(names);
		// The stored device index is clamped to the last name, so xDevice 5 with three names
		// selects index 2. With no names, i is -1 and the combo is left with no selection.
		int i = Math.min(p.getInt("xDevice"), names.length - 1);
		if (i >= 0)
			hNameCombo.setSelectedIndex(i);
		h.add(hNameCombo, constraints);
		names = data.getNames(); 
		vNameCombo = new JComboBox<String>(names);
		i = Math.min(p.getInt("yDevice"), names.length - 1);
		if (i >= 0)
			vNameCombo.setSelectedIndex(i);
		v.add(vNameCombo, constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(5, 5, 5, 5);
		h.add(new JLabel("Max"), constraints);
		v.add(new JLabel("Max"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		// The text fields fill both ways and stretch to the column width, unlike the combos and
		// spinners, which fill only vertically.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(5, 0, 5, 5);
		xMaxField = new JFormattedTextField(new DoubleFormatter());
		yMaxField = new JFormattedTextField(new DoubleFormatter());
		xMaxField.setValue(p.getDouble("xMax"));
		yMaxField.setValue(p.getDouble("yMax"));
		h.add(xMaxField, constraints);
		v.add(yMaxField, constraints);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(5, 5, 5, 5);
		h.add(new JLabel("Min"), constraints);
		v.add(new JLabel("Min"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(5, 0, 5, 5);
		xMinField = new JFormattedTextField(new DoubleFormatter());
		yMinField = new JFormattedTextField(new DoubleFormatter());
		xMinField.setValue(p.getDouble("xMin"));
		yMinField.setValue(p.getDouble("yMin"));
		h.add(xMinField, constraints);
		v.add(yMinField, constraints);
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(5, 5, 5, 5);
		h.add(new JLabel("Bins"), constraints);
		v.add(new JLabel("Bins"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(5, 0, 5, 5);
		// Bins range from 1 to 999 in steps of 1. SpinnerNumberModel throws
		// IllegalArgumentException if the stored count falls outside that range.
		xBinsSpinner = new JSpinner(new SpinnerNumberModel(p.getInt("xNumBins"), 1, 999, 1));
		yBinsSpinner = new JSpinner(new SpinnerNumberModel(p.getInt("yNumBins"), 1, 999, 1));
		h.add(xBinsSpinner, constraints);
		v.add(yBinsSpinner, constraints);
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 0, 0, 0);
		// An empty panel in row 4 spans both columns and takes all extra height (weighty 1), which
		// keeps the four rows packed at the top of each section.
		h.add(new JPanel(), constraints);
		v.add(new JPanel(), constraints);
		//
		// Add horizontal and vertical to this panel
		//
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// Both sections get equal weights, so extra space is split evenly between Horizontal and
		// Vertical.
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(5, 5, 5, 5);
		add(h, constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.BOTH;
		// With no left inset here, the gap between the two sections is 5 pixels rather than 10.
		constraints.insets = new Insets(5, 0, 5, 5);
		add(v, constraints);
	}

	//
	// Method to create a properties structure derived from the current GUI settings.
	//
	public HistogramProperties getProperties()
	{
		HistogramProperties p = new HistogramProperties();
		p.set("class", SimpleHistogramPanel.class);
		// getSelectedIndex gives -1 when nothing is selected, as with an empty name list, and that
		// case is stored as device 0.
		p.set("xDevice", Math.max(hNameCombo.getSelectedIndex(), 0));
		p.set("yDevice", Math.max(vNameCombo.getSelectedIndex(), 0));
		// The field values are passed to set as the objects the fields hold, whether the formatter
		// produced them or the constructor set them.
		p.set("xMax", xMaxField.getValue());
		p.set("yMax", yMaxField.getValue());
		p.set("xMin", xMinField.getValue());
		p.set("yMin", yMinField.getValue());
		// The spinner value is passed on as it is. Its model was built from ints, so it holds an
		// Integer.
		p.set("xNumBins", xBinsSpinner.getValue());
		p.set("yNumBins", yBinsSpinner.getValue());
		return p; 
	}
}
