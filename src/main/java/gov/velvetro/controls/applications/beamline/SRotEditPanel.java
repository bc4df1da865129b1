/*
 * Provides a one-field Swing form for editing an SRot element's angle in radians. The constructor
 * builds the field only when handed an SRot. A committed edit goes through
 * JFormattedTextFieldChange to setAngle and then stamps the element's date.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.Date;

public class SRotEditPanel extends SpecificElementEditPanel {

	private static final long serialVersionUID = 1L;
    
    private SRot srot;
	
	private javax.swing.JFormattedTextField angleText;

	public class JFormattedTextFieldChange implements java.beans.PropertyChangeListener {
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			// srot stays null when the constructor got another element type, so the listener then
			// does nothing.
			if(srot == null)
				return;
			Object source = evt.getSource();
			if(source == angleText) {
				Number n = (Number) angleText.getValue();
				double d = n.doubleValue();
				srot.setAngle(d);
				angleText.setValue(new Double(d));
			}
			// Stamps the date on every value event, even when the same angle is written back.
			srot.setDate(new Date());
		}
	}

	public SRotEditPanel(Element element) {
		super(element);
		// Non-SRot elements leave the panel empty and angleText unset.
		if(! (element instanceof SRot))
			return;
		srot = (SRot) element;
		JFormattedTextFieldChange jFormattedTextFieldChange = new JFormattedTextFieldChange();
		java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
		this.setLayout(gbl);
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
		final double defaultweightx = 0.5;
		final double defaultweighty = 0.5;
		gbc.weightx = defaultweightx;
		gbc.weighty = defaultweighty;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = java.awt.GridBagConstraints.WEST;
		int row = 0;

// row 1
		gbc.gridy = row;
		// entry 1
		gbc.gridx = 0;
		WhiteJPanel tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		javax.swing.JLabel tempLabel = new javax.swing.JLabel("Angle(R): "); //$NON-NLS-1$
		tempPanel.add(tempLabel);
		double d = srot.getAngle();
		NumberFormat format = getFormat(3,6);
		angleText = new javax.swing.JFormattedTextField(format);
		angleText.setValue(new Double(d));
		angleText.setForeground(DARK_GREEN);
		angleText.addPropertyChangeListener("value", jFormattedTextFieldChange); //$NON-NLS-1$
		angleText.setColumns(10);
		tempPanel.add(angleText);
		this.add(tempPanel);
	}

	/**
	 * Same format as the RBend panel: 3 to 6 fraction digits and no thousands grouping, so 0.5
	 * shows as 0.500.
	 */
	private NumberFormat getFormat(int minFraction, int maxFraction)
	{
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumFractionDigits(minFraction);
		f.setMaximumFractionDigits(maxFraction);
		f.setGroupingUsed(false);
		return f;
	}

	public Dimension getSize() {
		return new Dimension(500, 200);
	}

}
