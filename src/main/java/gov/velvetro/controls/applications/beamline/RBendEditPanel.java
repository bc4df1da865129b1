/*
 * Builds a Swing form for an RBend element: five numeric fields (length, angle, roll, current
 * constant, field constant) and an editable magnet-type combo box, laid out on a GridBagLayout. A
 * committed edit flows from a field through JFormattedTextFieldChange into the matching RBend
 * setter. Every field is then reloaded from the element, so values derived from others show their
 * new value, and the element's date is stamped. A magnet-type choice goes through JComboBoxAction,
 * which may also replace the length. Both listeners rely on rbend, which is set only when the
 * constructor is given an RBend.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JPanel;

public class RBendEditPanel extends SpecificElementEditPanel {

	private static final long serialVersionUID = 1L;
    
    /**
     * Stays null when the constructor was given a non-RBend element; the text listener checks this
     * before touching it.
     */
    private RBend rbend;
	
	private javax.swing.JFormattedTextField lengthText;
	private javax.swing.JFormattedTextField angleText;
	private javax.swing.JFormattedTextField rollText;
	private javax.swing.JFormattedTextField curConstText;
	private javax.swing.JFormattedTextField magFieldCurConstText;
	private javax.swing.JComboBox magTypeCB;

	public class JFormattedTextFieldChange implements java.beans.PropertyChangeListener {
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			if(rbend == null)
				return;
			// Only the field that fired has its number written to rbend; the refresh below then
			// runs for every event, whatever its source.
			Object source = evt.getSource();
			if(source == lengthText) {
				Number n = (Number) lengthText.getValue();
				double d = n.doubleValue();
				rbend.setLength(d);
				lengthText.setValue(new Double(d));
			}
			else
			if(source == angleText) {
				Number n = (Number) angleText.getValue();
				double d = n.doubleValue();
				rbend.setAngle(d);
				angleText.setValue(new Double(d));
			}
			else
			if(source == rollText) {
				Number n = (Number) rollText.getValue();
				double d = n.doubleValue();
				rbend.setRoll(d);
				rollText.setValue(new Double(d));
			}
			else
			if(source == curConstText) {
				Number n = (Number) curConstText.getValue();
				double d = n.doubleValue();
				rbend.setXferFn(d);
				curConstText.setValue(new Double(d));
			}
			else
			if(source == magFieldCurConstText) {
				Number n = (Number) magFieldCurConstText.getValue();
				double d = n.doubleValue();
				rbend.setMagFieldConst(d);
				magFieldCurConstText.setValue(new Double(d));
			}
			// Reloading all five fields matters because the field constant is derived: with a
			// beamline and nonzero momentum, getMagFieldConst returns
			// xferFn*momentum/(0.29979*length). So xferFn 0.01, momentum 1.0 and length 0.5 show
			// about 0.0667, and editing length or the current constant changes it. A setValue that
			// changes a field's value fires this listener again for that field, which writes the
			// shown value back to rbend.
			double d = rbend.getLength();
			lengthText.setValue(new Double(d));
			d = rbend.getAngle();
			angleText.setValue(new Double(d));
			d = rbend.getRoll();
			rollText.setValue(new Double(d));
			d = rbend.getXferFn();
			curConstText.setValue(new Double(d));
			d = rbend.getMagFieldConst();
			magFieldCurConstText.setValue(new Double(d));
			// The date is stamped on every value event, including one whose source matches none of
			// the fields above.
			rbend.setDate(new Date());
		}
	}

	/**
	 * Applies the selected magnet type. If MagnetTypes gives a positive length for it, that length
	 * is also set; zero or negative keeps the current length.
	 */
	public class JComboBoxAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			Object source = evt.getSource();
			if(source == magTypeCB) {
				String s = (String) magTypeCB.getSelectedItem();
				rbend.setMagnetType(s);
				double d = MagnetTypes.getLength(s);
				if(d > 0.) rbend.setLength(d);
				// Refreshes every field as the text listener does, since a new length also changes
				// the displayed field constant.
				d = rbend.getLength();
				lengthText.setValue(new Double(d));
				d = rbend.getAngle();
				angleText.setValue(new Double(d));
				d = rbend.getRoll();
				rollText.setValue(new Double(d));
				d = rbend.getXferFn();
				curConstText.setValue(new Double(d));
				d = rbend.getMagFieldConst();
				magFieldCurConstText.setValue(new Double(d));
				rbend.setDate(new Date());
			}
		}
	}

	public RBendEditPanel(Element element) {
		super(element);
		// For a non-RBend the panel stays empty: no field or combo box is created and rbend
		// remains null.
		if(! (element instanceof RBend))
			return;
		rbend = (RBend) element;
		JComboBoxAction jComboBoxAction = new JComboBoxAction();
		JFormattedTextFieldChange jFormattedTextFieldChange = new JFormattedTextFieldChange();
		// The same gbc is reused for every entry; it is applied with setConstraints before each
		// add, and only gridx and gridy change. Entries therefore sit in columns 0 and 2.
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
		javax.swing.JLabel tempLabel = new javax.swing.JLabel("Length(m): ");
		tempPanel.add(tempLabel);
		NumberFormat format;
		double d = rbend.getLength();
		format = getFormat(3,6);
		// Shows 3 to 6 fraction digits; the "value" listener fires only when an edit is committed,
		// not on each keystroke.
		lengthText = new javax.swing.JFormattedTextField(format);
		lengthText.setValue(new Double(d));
		lengthText.setForeground(DARK_GREEN);
		lengthText.addPropertyChangeListener("value", jFormattedTextFieldChange); //$NON-NLS-1$
		lengthText.setColumns(10);
		tempPanel.add(lengthText);
		this.add(tempPanel);

		// entry 2
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new javax.swing.JLabel("Angle(R): "); //$NON-NLS-1$
		tempPanel.add(tempLabel);
		d = rbend.getAngle();
		format = getFormat(3,6);
		angleText = new javax.swing.JFormattedTextField(format);
		angleText.setValue(new Double(d));
		angleText.setForeground(DARK_GREEN);
		angleText.addPropertyChangeListener("value", jFormattedTextFieldChange); //$NON-NLS-1$
		angleText.setColumns(10);
		tempPanel.add(angleText);
		this.add(tempPanel);

// row 2
		row++;
		gbc.gridy = row;
		// entry 1
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new javax.swing.JLabel("Roll(R): "); //$NON-NLS-1$
		tempPanel.add(tempLabel);
		d = rbend.getRoll();
		format = getFormat(3,6);
		rollText = new javax.swing.JFormattedTextField(format);
		rollText.setValue(new Double(d));
		rollText.setForeground(DARK_GREEN);
		rollText.addPropertyChangeListener("value", jFormattedTextFieldChange); //$NON-NLS-1$
		rollText.setColumns(10);
		tempPanel.add(rollText);
		this.add(tempPanel);

// row 3: magnet type and current constant
		row++;
		gbc.gridy = row;
		// entry 1
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new javax.swing.JLabel("Magnet Type: ");
		tempPanel.add(tempLabel);

		// Prepends a blank entry, e.g. three known types become a four-item list with "" at index
		// 0 and the types at 1 to 3.
		String[] sat = MagnetTypes.getRBendTypes();
		String[] sa = new String[sat.length + 1];
		sa[0] = "";

		for (int ii = 1; ii <= sat.length; ii++)
		{
			sa[ii] = sat[ii - 1];
		}
		magTypeCB = new javax.swing.JComboBox(sa);
		magTypeCB.setForeground(DARK_GREEN);
		magTypeCB.setBackground(Color.WHITE);
		// Editable, so a typed name not in the list can also be chosen and passed to
		// setMagnetType.
		magTypeCB.setEditable(true);
		String magt = rbend.getMagnetType();
		int ll = magTypeCB.getItemCount();
		boolean match = false;

		// Selects the entry equal to the element's type, ignoring case; with no match the blank
		// entry is shown. This runs before the action listener is added, so the initial selection
		// does not alter the element.
		for(int ii = 0; ii < ll; ii++) {
			String st = (String) magTypeCB.getItemAt(ii);
			if(magt.equalsIgnoreCase(st)) {
				magTypeCB.setSelectedItem(st);
				match = true;
				break;
			}
		}

		if(! match)
			magTypeCB.setSelectedIndex(0);

		magTypeCB.addActionListener(jComboBoxAction);
		tempPanel.add(magTypeCB);
		this.add(tempPanel);

		// entry 2
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new javax.swing.JLabel("Current Constant: ");
		tempPanel.add(tempLabel);

		// Both bordered subpanels show xferFn: the first as stored, the second converted through
		// getMagFieldConst.
		JPanel tempPanel2;		// sub panels

		tempPanel2 = new WhiteJPanel();
		tempPanel2.setBorder(
			  javax.swing.BorderFactory.createLineBorder(Color.black));
		d = rbend.getXferFn();
		format = getFormat(3,6);
		curConstText = new javax.swing.JFormattedTextField(format);
		curConstText.setValue(new Double(d));
		curConstText.setForeground(DARK_GREEN);
		curConstText.addPropertyChangeListener("value",jFormattedTextFieldChange);
		curConstText.setColumns(10);
		tempPanel2.add(curConstText);
		tempLabel = new javax.swing.JLabel("(K1/Amp)");
		tempPanel2.add(tempLabel);
		tempPanel.add(tempPanel2);

		tempPanel2 = new WhiteJPanel();
		tempPanel2.setBorder(
			  javax.swing.BorderFactory.createLineBorder(Color.black));
		d = rbend.getMagFieldConst();
		format = getFormat(3,6);
		magFieldCurConstText = new javax.swing.JFormattedTextField(format);
		magFieldCurConstText.setValue(new Double(d));
		magFieldCurConstText.setForeground(DARK_GREEN);
		magFieldCurConstText.addPropertyChangeListener("value",jFormattedTextFieldChange);
		magFieldCurConstText.setColumns(10);
		tempPanel2.add(magFieldCurConstText);
		tempLabel = new javax.swing.JLabel("(Tesla/Amp)");
		tempPanel2.add(tempLabel);
		tempPanel.add(tempPanel2);

		this.add(tempPanel);
	}

	/**
	 * Builds a default-locale number format with 3 to 6 fraction digits and no grouping, e.g. 1.5
	 * shows as 1.500 and 1234.5 as 1234.500 rather than 1,234.500.
	 */
	private NumberFormat getFormat(int minFraction, int maxFraction)
	{
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumFractionDigits(minFraction);
		f.setMaximumFractionDigits(maxFraction);
		f.setGroupingUsed(false);
		return f;
	}

	/**
	 * Fixed preferred area, identical to the base panel's.
	 */
	public Dimension getSize() {
		return new Dimension(500, 200);
	}

}
