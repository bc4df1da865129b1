package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Color;
import java.awt.Component;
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

/**
 * Editor of a one-dimensional histogram (BeamPositionPanel1D): device, max, min and bins of the
 * horizontal axis; getProperties reads the settings back.
 */
public class Simple1DHistogramEditPanel extends HistogramGenericPanel
{
	static final long serialVersionUID = 1L;

	private final JComboBox<String> nameCombo;
	private final JFormattedTextField maxField;
	private final JFormattedTextField minField;
	private final JSpinner binsSpinner;

	public Simple1DHistogramEditPanel(HistogramData data, HistogramProperties p)
	{
		setLayout(new GridBagLayout());
		JPanel h = new JPanel(new GridBagLayout());
		h.setBorder(new TitledBorder(new LineBorder(Color.BLACK, 1), "Histogram", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.ABOVE_TOP));

		String[] names = data.getNames();
		nameCombo = new JComboBox<String>(names);
		// As in SimpleHistogramEditPanel, the stored index is clamped to the last name.
		int i = Math.min(p.getInt("xDevice"), names.length - 1);
		if (i >= 0)
			nameCombo.setSelectedIndex(i);
		maxField = new JFormattedTextField(new DoubleFormatter());
		maxField.setValue(p.getDouble("xMax"));
		minField = new JFormattedTextField(new DoubleFormatter());
		minField.setValue(p.getDouble("xMin"));
		// Bins range from 1 to 999; a stored count outside that range is brought into it.
		binsSpinner = new JSpinner(new SpinnerNumberModel(Math.min(Math.max(p.getInt("xNumBins"), 1), 999), 1, 999, 1));

		addRow(h, 0, "Bpm", nameCombo, GridBagConstraints.VERTICAL);
		addRow(h, 1, "Max", maxField, GridBagConstraints.BOTH);
		addRow(h, 2, "Min", minField, GridBagConstraints.BOTH);
		addRow(h, 3, "Bins", binsSpinner, GridBagConstraints.VERTICAL);

		// An empty filler takes all spare height, keeping the rows at the top.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		h.add(new JPanel(), constraints);

		constraints = new GridBagConstraints();
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(5, 5, 5, 5);
		add(h, constraints);
	}

	static void addRow(JPanel panel, int row, String label, Component field, int fill)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(5, 5, 5, 5);
		panel.add(new JLabel(label), constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = fill;
		constraints.insets = new Insets(5, 0, 5, 5);
		panel.add(field, constraints);
	}

	public HistogramProperties getProperties()
	{
		HistogramProperties p = new HistogramProperties();
		p.set("class", BeamPositionPanel1D.class);
		// The selection is -1 when there are no names; 0 is stored instead.
		p.set("xDevice", Math.max(nameCombo.getSelectedIndex(), 0));
		p.set("xMax", maxField.getValue());
		p.set("xMin", minField.getValue());
		p.set("xNumBins", binsSpinner.getValue());
		return p;
	}
}
