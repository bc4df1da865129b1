/*
 * Builds the Swing editor tab for a control file's BPM entries: a panel at the left, a two-column
 * form of BPM settings and optional intensity-device settings, and a toggle and update button
 * beneath them. Listeners on the ControlFileModel keep the view current. A change to the BPM list
 * reloads the device list, and position or intensity changes reload the form for the named device.
 * When the name field holds a BPM the model knows, doUpdateName copies its stored values into the
 * fields. doUpdateButton runs validateData and, only if no message comes back, parses the fields
 * and writes them through setBpmData. It picks the overload that carries intensity data when an
 * intensity device is named.
 */
package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;
import gov.velvetro.controls.base.util.Property;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Of the hooks here, doUpdateName and doUpdateButton also call their superclass versions, the
 * first before its own work and the second only after a successful save.
 */
public class BpmPanel extends AbstractDevicePanel {
	static final long serialVersionUID = -3680403183609104325L;
	
	/**
	 * Kept for the panel's life; the listeners below and every hook read and write BPM and
	 * intensity data through this one model.
	 */
	private final ControlFileModel model;
	private final JComboBox<Property> propertyCombo;
	/**
	 * Both use a digit-only document, so they hold only unsigned integer text or nothing.
	 */
	private final JTextField lengthText, offsetText;
	/**
	 * Free-text fields read with Double.parseDouble; innerTolText may be left blank to mean the
	 * same value as toleranceText.
	 */
	private final JTextField nominalText, toleranceText, innerTolText, limitText;
	private final JTextField convergenceText;
	private final JComboBox<Orientation> orientationCombo;
	/**
	 * Intensity device paired with the BPM; when its device name is null, validation and saving
	 * skip every i-prefixed field.
	 */
	private final AcnetDeviceTextField iNameText; 
	private final JComboBox<Property> iPropertyCombo;
	private final JTextField iLengthText, iOffsetText, iLimitText;
	
	/**
	 * Registers the model listeners first, then lays out the form with GridBagLayout, and finally
	 * loads the device list.
	 */
	public BpmPanel(final ControlFileModel model) {
		super("List of BPMs in this control file", "Bpms");
		setName("Bpms & Intensities");
		this.model = model;
		// Any change to the model's BPM list rebuilds the inherited device list.
		model.addPropertyChangeListener("bpmListProperty", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				initializeDeviceList();
			}
		});
		// Position and intensity changes both re-run doUpdateName, so the form shows the stored
		// values for whichever BPM is named in the field.
		model.addPropertyChangeListener("positionProperty", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				doUpdateName();
			}
		});
		model.addPropertyChangeListener("intensityProperty", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				doUpdateName();
			}
		});
		// Grid columns: 0 holds the inherited panel, 10 and 11 the BPM labels and fields, 20 and
		// 21 the intensity labels and fields, and 100 an empty filler; rows 97 to 99 hold the
		// bottom controls.
		setLayout(new GridBagLayout());
		int y0 = 0;
		// One constraints object is reused for every component, and each block resets all of its
		// fields. GridBagLayout copies the constraints when add is called, so any field not reset
		// would silently carry over from the previous block.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		// Spanning 100 rows with weighty 1.0 lets the left panel take all spare height and run
		// beside both form columns and the bottom rows 97 to 99.
		gbc.gridheight = 100;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(panel, gbc);
		// Labels sit in column 10 anchored east, so their text lines up against the fields in
		// column 11.
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(10, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		JLabel temp = new JLabel("Name: ");
		temp.setToolTipText("Selected or new BPM");		
		add(temp, gbc);
		gbc.gridx = 11;
		// Post-increment puts the field on the same row as its label, then moves y0 down for the
		// next label and field pair.
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(10, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		nameText.setToolTipText("Selected or new BPM");
		add(nameText, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Property: ");
		temp.setToolTipText("ACNET property name");
		add(temp, gbc);
		// Same three choices as the intensity combo; PRNULL is the starting selection and also the
		// value setDefaultValues restores.
		propertyCombo = new JComboBox<Property>(new Property[] {Property.Constants.PRNULL, Property.Constants.PRREAD, Property.Constants.PRSET});
		propertyCombo.setSelectedItem(Property.Constants.PRNULL);
		propertyCombo.setToolTipText("ACNET property name");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(propertyCombo, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Length: ");
		temp.setToolTipText("Device length");
		add(temp, gbc);
		// The anonymous PlainDocument lets insertString accept an inserted string only when every
		// character is a digit; otherwise nothing is inserted and the toolkit beeps. Pasting "12a"
		// adds nothing, and a minus sign never gets in, so the field holds only digits or is
		// empty. The 8 sets the preferred width in columns, not a length limit.
		lengthText = new JTextField(new PlainDocument() {
			static final long serialVersionUID = 6092691829295905102L;
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// The pattern also matches the empty string, so empty insertions pass through
				// without a beep.
				if (str.matches("[\\d]*"))
					super.insertString(offs, str, a);
				else
					Toolkit.getDefaultToolkit().beep();
			}
		}, "", 8);
		lengthText.setToolTipText("Device length");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(lengthText, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Offset: ");
		temp.setToolTipText("Device offset");
		add(temp, gbc);
		// Same digit-only document as lengthText.
		offsetText = new JTextField(new PlainDocument() {
			static final long serialVersionUID = -1571918809656183762L;
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str.matches("[\\d]*"))
					super.insertString(offs, str, a);
				else
					Toolkit.getDefaultToolkit().beep();
			}
		}, "", 8);
		offsetText.setToolTipText("Device offset");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(offsetText, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Nominal: ");
		temp.setToolTipText("The ideal position");
		add(temp, gbc);
		// Nominal, tolerance, inner tolerance, limit and convergence accept any text; only
		// validateData checks them, when the update runs.
		nominalText = new JTextField("", 8);
		nominalText.setToolTipText("The ideal position");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(nominalText, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Tolerance: ");
		temp.setToolTipText("Permitted drift");
		add(temp, gbc);
		toleranceText = new JTextField("", 8);
		toleranceText.setToolTipText("Permitted drift (inner)");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(toleranceText, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Inner Tol.: ");
		temp.setToolTipText("Permitted drift");
		add(temp, gbc);
		// A blank value stands for the tolerance. doUpdateButton substitutes toleranceText, and
		// doUpdateName shows blank when the two stored values are equal.
		innerTolText = new JTextField("", 8);
		innerTolText.setToolTipText("Permitted drift (inner)");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(innerTolText, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Limit: ");
		temp.setToolTipText("Max distance to move beam");
		add(temp, gbc);
		limitText = new JTextField("", 8);
		limitText.setToolTipText("Max distance to move beam");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(limitText, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Conv. Coeff.: ");
		temp.setToolTipText("Convergence coefficiant");
		add(temp, gbc);
		convergenceText = new JTextField("", 8);
		convergenceText.setToolTipText("Convergence coefficiant");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(convergenceText, gbc);
		gbc.gridx = 10;
		gbc.gridy = y0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Orientation: ");
		temp.setToolTipText("Horizontal or vertical");
		add(temp, gbc);
		// A JComboBox built from an array starts on its first item, so HOR is shown until
		// setDefaultValues or doUpdateName sets it.
		orientationCombo = new JComboBox<Orientation>(new Orientation[] {Orientation.Constants.HOR, Orientation.Constants.VERT});
		orientationCombo.setToolTipText("Horizontal or vertical");
		gbc.gridx = 11;
		gbc.gridy = y0++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(orientationCombo, gbc);
		// A separate row counter restarts at 0, so the intensity column lines up row for row with
		// the BPM column beside it.
		int y = 0;
		gbc.gridx = 20;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(10, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Intensity: ");
		temp.setToolTipText("Selected or new BPM");
		add(temp, gbc);
		iNameText = new AcnetDeviceTextField(12);
		iNameText.setToolTipText("Intensity device");
		gbc.gridx = 21;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(10, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(iNameText, gbc);
		gbc.gridx = 20;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Property: ");
		temp.setToolTipText("ACNET property name");
		add(temp, gbc);
		// Selection is set after the tooltip here, unlike the BPM combo, but both end on PRNULL.
		iPropertyCombo = new JComboBox<Property>(new Property[] {Property.Constants.PRNULL, Property.Constants.PRREAD, Property.Constants.PRSET});
		iPropertyCombo.setToolTipText("ACNET property name");
		iPropertyCombo.setSelectedItem(Property.Constants.PRNULL);
		gbc.gridx = 21;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(iPropertyCombo, gbc);
		gbc.gridx = 20;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Length: ");
		temp.setToolTipText("Device length");
		add(temp, gbc);
		// Same digit-only document as the BPM length and offset fields.
		iLengthText = new JTextField(new PlainDocument() {
			static final long serialVersionUID = 3179614762391218161L;
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str.matches("[\\d]*"))
					super.insertString(offs, str, a);
				else
					Toolkit.getDefaultToolkit().beep();
			}
		}, "", 8);
		iLengthText.setToolTipText("Device length");
		gbc.gridx = 21;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(iLengthText, gbc);
		gbc.gridx = 20;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Offset: ");
		temp.setToolTipText("Device offset");
		add(temp, gbc);
		iOffsetText = new JTextField(new PlainDocument() {
			static final long serialVersionUID = -5500369612824658202L;
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str.matches("[\\d]*"))
					super.insertString(offs, str, a);
				else
					Toolkit.getDefaultToolkit().beep();
			}
		}, "", 8);
		iOffsetText.setToolTipText("Device offset");
		gbc.gridx = 21;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(iOffsetText, gbc);
		gbc.gridx = 20;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		temp = new JLabel("Limit: ");
		temp.setToolTipText("Minimum intensity for tuning");
		add(temp, gbc);
		iLimitText = new JTextField("", 8);
		iLimitText.setToolTipText("Minimum intensity for tuning");
		gbc.gridx = 21;
		gbc.gridy = y++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(iLimitText, gbc);
		// bottom rows spanning both columns
		y = 97;
		// The empty panel at row 97, with weighty 1.0, soaks up spare height in the form columns
		// and pushes the toggle and button to the bottom. Its width of 12 covers columns 10 to 21.
		gbc.gridx = 10;
		gbc.gridy = y;
		gbc.gridwidth = 12;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(new JPanel(), gbc);
		y++;
		gbc.gridx = 10;
		gbc.gridy = y;
		gbc.gridwidth = 12;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		// Rows 98 and 99 hold the inherited toggle and update button; with fill NONE and anchor
		// SOUTH each is centred across columns 10 to 21.
		add(replaceToggle, gbc);
		y++;
		gbc.gridx = 10;
		gbc.gridy = y;
		gbc.gridwidth = 12;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(updateButton, gbc);
		// This filler is the only component with weightx 1.0, so it takes all extra width and the
		// form columns keep their preferred widths at the left.
		gbc.gridx = 100;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 100;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(new JPanel(), gbc);
		// Loads the device list from the model's current BPM names; the listener registered above
		// reacts only to later changes.
		initializeDeviceList();
	}
	
	/**
	 * The model's BPM names are the devices this panel lists.
	 */
	protected DeviceName[] getDeviceNames() {
		return model.getBpmName();
	}
	
	/**
	 * Writes an edited name list back as the model's BPM names.
	 */
	protected void setDeviceNames(DeviceName[] names) {
		model.setBpmName(names);
	}
	
	/**
	 * Values for a fresh entry: the integer fields get "0", tolerance "1.0", limit "5.0",
	 * convergence "0.8", orientation HOR, no intensity name and an empty BPM name. Inner tolerance
	 * is left blank, so saving the defaults unchanged stores an inner tolerance of 1.0, equal to
	 * the tolerance.
	 */
	protected void setDefaultValues() {
		propertyCombo.setSelectedItem(Property.Constants.PRNULL);
		lengthText.setText(String.valueOf(0));
		offsetText.setText(String.valueOf(0));
		nominalText.setText(String.valueOf(0.00));
		toleranceText.setText(String.valueOf(1.0));
		innerTolText.setText("");
		limitText.setText(String.valueOf(5.0));
		convergenceText.setText(String.valueOf(0.8));
		orientationCombo.setSelectedItem(Orientation.Constants.HOR);
		iNameText.setText(null);
		iPropertyCombo.setSelectedItem(Property.Constants.PRNULL);
		iLengthText.setText(String.valueOf(0));
		iOffsetText.setText(String.valueOf(0));
		iLimitText.setText(String.valueOf(0.0));
		nameText.setText(null);	
	}
	
	/**
	 * Runs the superclass handling first. The form is then filled only when the name field holds a
	 * valid name that the model lists as a BPM; otherwise every field keeps what it held.
	 */
	protected void doUpdateName() {
		super.doUpdateName();
		if (!nameText.isValidDeviceName())
			return;
		DeviceName name = nameText.getDeviceName();
		if (!model.isBpmName(name))
			return;
		propertyCombo.setSelectedItem(model.getBpmProperty(name));
		// setText passes through the digit-only document too, so a stored negative length or
		// offset would be refused with a beep and leave the field empty.
		lengthText.setText(Integer.toString(model.getBpmLength(name)));
		offsetText.setText(Integer.toString(model.getBpmOffset(name)));
		// Double.toString output, such as "1.0E-4" for small values, is read back to the same
		// double by Double.parseDouble when the form is saved.
		nominalText.setText(Double.toString(model.getBpmNominal(name)));
		toleranceText.setText(Double.toString(model.getBpmTolerance(name)));
		// Inner tolerance is shown blank when it equals the tolerance. Stored 2.0 and 2.0 shows
		// blank, which doUpdateButton turns back into 2.0; stored 2.0 and 1.5 shows "1.5".
		innerTolText.setText(model.getBpmInnerTol(name) == model.getBpmTolerance(name) ? "" : Double.toString(model.getBpmInnerTol(name)));
		limitText.setText(Double.toString(model.getBpmLimit(name)));
		convergenceText.setText(Double.toString(model.getBpmConvergence(name)));
		orientationCombo.setSelectedItem(model.getBpmOrientation(name));
		iNameText.setText(model.getIntensityName(name));
		iPropertyCombo.setSelectedItem(model.getIntensityProperty(name));
		iLengthText.setText(Integer.toString(model.getIntensityLength(name)));
		iOffsetText.setText(Integer.toString(model.getIntensityOffset(name)));
		iLimitText.setText(Double.toString(model.getIntensityLimit(name)));
	}
		
	/**
	 * Saves the form. When selected is non-null, model.renameRow is called with it and the form's
	 * name after the data is written, and the superclass step runs last.
	 */
	protected void doUpdateButton(DeviceName selected) {
		// Nothing is parsed or written unless validateData returns null; the parses below repeat
		// ones it already passed on the same field text.
		String msg = validateData();
		if (msg != null) {
			// On a failed check only the warning is shown; the model is untouched and the
			// superclass step is skipped.
			showWarning(msg);
		} else {
			// A blank inner tolerance, after trimming, falls back to the tolerance. With tolerance
			// "1.0" and inner "" tol2 is 1.0; with inner "0.5" it is 0.5.
			final double tol2 = "".equals(innerTolText.getText().trim()) ? Double.parseDouble(toleranceText.getText()) : Double.parseDouble(innerTolText.getText());
			// Without an intensity device the shorter setBpmData overload is used, and the
			// intensity fields are neither parsed nor passed.
			if (iNameText.getDeviceName() == null) {
				model.setBpmData(nameText.getDeviceName(), (Property)propertyCombo.getSelectedItem(), Integer.parseInt(lengthText.getText()), Integer.parseInt(offsetText.getText()), Double.parseDouble(nominalText.getText()), Double.parseDouble(toleranceText.getText()), tol2, Double.parseDouble(limitText.getText()), Double.parseDouble(convergenceText.getText()), (Orientation)orientationCombo.getSelectedItem());
			} else {
				// The same ten BPM arguments as above, followed by the intensity name, property,
				// length, offset and limit.
				model.setBpmData(nameText.getDeviceName(), (Property)propertyCombo.getSelectedItem(), Integer.parseInt(lengthText.getText()), Integer.parseInt(offsetText.getText()), Double.parseDouble(nominalText.getText()), Double.parseDouble(toleranceText.getText()), tol2, Double.parseDouble(limitText.getText()), Double.parseDouble(convergenceText.getText()), (Orientation)orientationCombo.getSelectedItem(), iNameText.getDeviceName(), (Property)iPropertyCombo.getSelectedItem(), Integer.parseInt(iLengthText.getText()), Integer.parseInt(iOffsetText.getText()), Double.parseDouble(iLimitText.getText()));
			}
			// The rename follows setBpmData, so the data is first stored under the name in the
			// form.
			if (selected != null) {
				model.renameRow(selected, nameText.getDeviceName());
			}
			super.doUpdateButton(selected);
		}
	}

	/**
	 * Returns the first problem found as a message, or null when the form can be saved. Checks run
	 * in form order and stop at the first failure, so one message is shown at a time.
	 */
	private String validateData() {
		String msg;
		// The name is checked before any number, so an invalid name is reported even when other
		// fields are also bad.
		if (!nameText.isValidDeviceName()) {
			msg = "Invalid device name: " + nameText.getRawText();
			return msg;
		}
		try {
			// An empty field throws NumberFormatException and gives the "Cannot parse" message. A
			// digit string beyond int range, such as 3000000000, does the same.
			final int length = Integer.parseInt(lengthText.getText());
			if (length < 0) {
				msg = "Length must be non-negative: " + lengthText.getText().trim();
				return msg;
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse length : " + lengthText.getText().trim();	
			return msg;
		}
		try {
			final int offset = Integer.parseInt(offsetText.getText());
			if (offset < 0) {
				msg = "Offset must be non-negative: " + offsetText.getText().trim();
				return msg;
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse offset : " + offsetText.getText().trim();	
			return msg;
		}
		try {
			// Double.parseDouble ignores leading and trailing whitespace, so " 0.5 " parses; the
			// trimmed text is used only in messages.
			Double.parseDouble(nominalText.getText());
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse nominal : " + nominalText.getText().trim();	
			return msg;
		}
		// Declared outside the try so the inner-tolerance check can compare against it. Every
		// failing path returns, so it is definitely assigned below.
		final double tolerance;
		try {
			tolerance = Double.parseDouble(toleranceText.getText());
			if (tolerance < 0) {
				msg = "Tolerance must be non-negative: " + toleranceText.getText().trim();
				return msg;
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse tolerance : " + toleranceText.getText().trim();	
			return msg;
		}
		try {
			// A blank inner tolerance skips these checks. Otherwise it must lie between 0 and the
			// tolerance: with tolerance 1.0, values 0.0 to 1.0 pass and 1.2 is rejected.
			if (!"".equals(innerTolText.getText().trim())) {
				final double innerTolerance = Double.parseDouble(innerTolText.getText());
				if (innerTolerance < 0) {
					msg = "Inner tolerance must be non-negative: " + innerTolText.getText().trim();
					return msg;
				}
				if (innerTolerance > tolerance) {
					msg = "Inner tolerance cannot be greater than tolerance: " + innerTolText.getText().trim();
					return msg;
				}
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse inner tolerance : " + innerTolText.getText().trim();	
			return msg;
		}
		// The BPM limit must parse and be zero or more.
		try {
			final double limit = Double.parseDouble(limitText.getText());
			if (limit < 0) {
				msg = "Limit must be non-negative: " + limitText.getText().trim();
				return msg;
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse limit : " + limitText.getText().trim();	
			return msg;
		}
		try {
			final double convergence = Double.parseDouble(convergenceText.getText());
			if (convergence < 0) {
				msg = "Convergence must in the range [0,1]: " + convergenceText.getText().trim();
				return msg;
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse convergence : " + convergenceText.getText().trim();	
			return msg;
		}
		// With no intensity device, the form is complete: the intensity fields are not examined,
		// so blank or leftover text there does not block saving.
		if (iNameText.getDeviceName() == null) {
			return null;
		}
		// The same message text as the BPM name check; the raw text shown is what tells the two
		// apart.
		if (!iNameText.isValidDeviceName()) {
			msg = "Invalid device name: " + iNameText.getRawText();
			return msg;
		}
		// Intensity length, offset and limit follow the same parse and sign rules as their BPM
		// counterparts.
		try {
			final int iLength = Integer.parseInt(iLengthText.getText());
			if (iLength < 0) {
				msg = "Length must be non-negative: " + iLengthText.getText().trim();
				return msg;
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse length : " + iLengthText.getText().trim();	
			return msg;
		}
		try {
			final int iOffset = Integer.parseInt(iOffsetText.getText());
			if (iOffset < 0) {
				msg = "Offset must be non-negative: " + iOffsetText.getText().trim();
				return msg;
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse offset : " + iOffsetText.getText().trim();	
			return msg;
		}
		try {
			final double iLimit = Double.parseDouble(iLimitText.getText());
			if (iLimit < 0) {
				msg = "Limit must be non-negative: " + iLimitText.getText().trim();
				return msg;
			}
		} catch (final NumberFormatException nfex) {
			msg = "Cannot parse limit : " + iLimitText.getText().trim();	
			return msg;
		}
		// Reached only when the intensity device is named and all of its fields pass.
		return null;
	}
}
