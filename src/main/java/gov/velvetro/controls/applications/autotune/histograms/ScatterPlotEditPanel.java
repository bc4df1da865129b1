/*
 * Builds the editor for a scatter plot's settings from the device names in a HistogramData and a
 * stored HistogramProperties set, then reads the edited settings back into a fresh set. The
 * constructor fills each control from the keys xDevice, yDevice, xMax, yMax, xMin and yMin.
 * getProperties writes those same keys plus the panel class, so an edit round trip keeps every
 * setting.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Editor of a scatter plot (ScatterPlotPanel): a Horizontal and a Vertical column, each holding
 * device, max and min; getProperties reads the settings back.
 */
public class ScatterPlotEditPanel extends HistogramGenericPanel
{
	static final long serialVersionUID = 1L;

	private final JComboBox<String> hNameCombo;
	private final JComboBox<String> vNameCombo;
	private final JFormattedTextField xMaxField;
	private final JFormattedTextField yMaxField;
	private final JFormattedTextField xMinField;
	private final JFormattedTextField yMinField;

	public ScatterPlotEditPanel(HistogramData data, HistogramProperties p)
	{
		setLayout(new GridBagLayout());
		JPanel h = new JPanel(new GridBagLayout());
		h.setBorder(new TitledBorder(new LineBorder(Color.BLACK, 1), "Horizontal", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.ABOVE_TOP));
		JPanel v = new JPanel(new GridBagLayout());
		v.setBorder(new TitledBorder(new LineBorder(Color.BLACK, 1), "Vertical", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.ABOVE_TOP));

		String[] names = data.getNames();
		hNameCombo = new JComboBox<String>(names);
		vNameCombo = new JComboBox<String>(names);
		// As in SimpleHistogramEditPanel, the stored index is clamped to the last name.
		int i = Math.min(p.getInt("xDevice"), names.length - 1);
		// A missing key reads as 0 through getInt. With no names, names.length - 1 is -1, so both
		// selections are skipped and the combos stay empty.
		if (i >= 0)
			hNameCombo.setSelectedIndex(i);
		i = Math.min(p.getInt("yDevice"), names.length - 1);
		if (i >= 0)
			vNameCombo.setSelectedIndex(i);
		xMaxField = new JFormattedTextField(new DoubleFormatter());
		yMaxField = new JFormattedTextField(new DoubleFormatter());
		xMinField = new JFormattedTextField(new DoubleFormatter());
		yMinField = new JFormattedTextField(new DoubleFormatter());
		// Missing limits read as NaN through getDouble, and that is the value each field starts
		// with.
		xMaxField.setValue(p.getDouble("xMax"));
		yMaxField.setValue(p.getDouble("yMax"));
		xMinField.setValue(p.getDouble("xMin"));
		yMinField.setValue(p.getDouble("yMin"));

		// Device rows fill only vertically, so the combo keeps its preferred width; the numeric
		// fields also stretch across the column.
		Simple1DHistogramEditPanel.addRow(h, 0, "Bpm", hNameCombo, GridBagConstraints.VERTICAL);
		Simple1DHistogramEditPanel.addRow(v, 0, "Bpm", vNameCombo, GridBagConstraints.VERTICAL);
		Simple1DHistogramEditPanel.addRow(h, 1, "Max", xMaxField, GridBagConstraints.BOTH);
		Simple1DHistogramEditPanel.addRow(v, 1, "Max", yMaxField, GridBagConstraints.BOTH);
		Simple1DHistogramEditPanel.addRow(h, 2, "Min", xMinField, GridBagConstraints.BOTH);
		Simple1DHistogramEditPanel.addRow(v, 2, "Min", yMinField, GridBagConstraints.BOTH);

		// An empty filler takes all spare height, keeping the rows at the top.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		// The same constraints can go to both panels because GridBagLayout stores its own copy on
		// add.
		h.add(new JPanel(), constraints);
		v.add(new JPanel(), constraints);

		constraints = new GridBagConstraints();
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(5, 5, 5, 5);
		// Both columns have weight 1, so Horizontal and Vertical split the spare width evenly.
		constraints.gridx = 0;
		add(h, constraints);
		constraints.gridx = 1;
		add(v, constraints);
	}

	public HistogramProperties getProperties()
	{
		HistogramProperties p = new HistogramProperties();
		// The class is stored by its name, so HistogramProperties.getClass can load it again.
		p.set("class", ScatterPlotPanel.class);
		// The selection is -1 when there are no names; 0 is stored instead.
		p.set("xDevice", Math.max(hNameCombo.getSelectedIndex(), 0));
		p.set("yDevice", Math.max(vNameCombo.getSelectedIndex(), 0));
		// Each field value is stored as its string form and parsed back with getDouble when the
		// editor reopens.
		p.set("xMax", xMaxField.getValue());
		p.set("yMax", yMaxField.getValue());
		p.set("xMin", xMinField.getValue());
		p.set("yMin", yMinField.getValue());
		return p;
	}
}
