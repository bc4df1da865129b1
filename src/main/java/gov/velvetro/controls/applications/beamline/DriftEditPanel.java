/*
 * Builds an edit panel with one formatted text field that shows a Drift's length and writes edits
 * back to that Drift. The constructor lays out a label and the field in a GridBagLayout row and
 * registers an inner listener on the field's value property. That listener updates the length,
 * which recomputes the drift's matrix, and then stamps the element's date.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class DriftEditPanel extends SpecificElementEditPanel
{
	private static final long serialVersionUID = 1L;
	private Drift drift;
	private JFormattedTextField lengthText;

	public DriftEditPanel(Element element)
	{
		super(element);
		// For any element that is not a Drift the panel stays empty and drift stays null, which
		// the listener checks before acting.
		if (!(element instanceof Drift))
		{
			return;
		}
		drift = (Drift)element;
		JFormattedTextFieldChange jFormattedTextFieldChange = new JFormattedTextFieldChange();
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		double defaultweightx = 0.5;
		double defaultweighty = 0.5;
		gbc.weightx = defaultweightx;
		gbc.weighty = defaultweighty;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		int row = 0;

		gbc.gridy = row;
		gbc.gridx = 0;
		WhiteJPanel tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		JLabel tempLabel = new JLabel("Length(m): ");
		tempPanel.add(tempLabel);
		double d = drift.getLength();
		// The field shows three to six fraction digits without grouping, a format built the same
		// way as in DoubleTableCellRenderer.
		lengthText = new JFormattedTextField(getFormat(3,6));
		lengthText.setValue(new Double(d));
		lengthText.setForeground(DARK_GREEN);
		lengthText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		lengthText.setColumns(10);
		tempPanel.add(lengthText);
		add(tempPanel);
	}
	
	private NumberFormat getFormat(int minFraction, int maxFraction) 
	{
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumFractionDigits(minFraction);
		f.setMaximumFractionDigits(maxFraction);
		f.setGroupingUsed(false);
		return f;
	}
	
	/**
	 * @see java.awt.Component#getSize()
	 */
	@Override
	public Dimension getSize()
	{
		// A fixed 500 by 200 size is reported whatever the layout holds.
		return new Dimension(500,200);
	}
	
	/**
	 * Listen for text field changes
	 */
	public class JFormattedTextFieldChange implements PropertyChangeListener 
	{
		/**
		 * Screen for change events and call the appropriate change method.
		 * 
		 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) 
		{
			if (drift == null)
			{
				return;
			}
			Object source = evt.getSource();
			if (source == lengthText)
			{
				Number n = (Number)lengthText.getValue();
				double d = n.doubleValue();
				drift.setLength(d);
				// Putting the value back as a Double keeps the field's value a Double whatever
				// Number type the formatter produced.
				lengthText.setValue(new Double(d));
			}
			// The date is refreshed on every value event, and through Element.setDate this
			// notifies the drift's beam line, if any.
			drift.setDate(new Date());
		}
	}
}
