/*
 * Edits the auxiliary intensity entries of a control file model, with the names list from
 * AbstractDevicePanel on the left and a form of property, length, offset and reading limits on the
 * right. doUpdateName fills the form from the model for the name in nameText. doUpdateButton
 * validates the form and writes one entry back through setAuxData. Two model listeners keep the
 * panel in step when the aux list or an aux entry changes elsewhere. A blank limit field stands
 * for an unbounded limit, stored as negative or positive infinity.
 */
package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;
import gov.velvetro.controls.base.util.Property;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AuxPanel extends AbstractDevicePanel {

	static final long serialVersionUID = 2467920259141342846L;

	/**
	 * Every value the form shows is read from this model, and every update is written back to it.
	 */
	private final ControlFileModel model;
	/**
	 * Offers only four properties, so a non-editable JComboBox ignores setSelectedItem with any
	 * other value and keeps the previous selection.
	 */
	private final JComboBox<Property> propertyCombo;
	private final JTextField lengthText;
	private final JTextField offsetText;
	private final JTextField lowerLimitText;
	private final JTextField upperLimitText;

	public AuxPanel(final ControlFileModel model) {

		super("List of auxiliary intensities in this control file", "Names");

		setName("Aux. Intensities");

//-----------------------------------------------------------------------------
// we'll need to be notified of changes made to the model outside of this panel

		this.model = model;

		// A replaced aux list rebuilds the names list.
		model.addPropertyChangeListener("auxListProperty", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				initializeDeviceList();
			}
		});

		// A changed aux entry reloads the form for the current name.
		model.addPropertyChangeListener("auxProperty", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				doUpdateName();
			}
		});

//-----------------------------------------------------------------------------
// add our controls to our JPanel

		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

//---- the names list

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		// Spanning 100 rows with weighty 1.0 lets the names list take the full height, beside form
		// rows 0 to 5 and the button row 99.
		gbc.gridheight = 100;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5,5,5,5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.add(panel, gbc);

		// GridBagLayout uses column numbers only as an order, and empty columns have no width, so
		// columns 10 and 11 sit directly after column 0.
		gbc.gridx = 10;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(10,5,5,0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		JComponent label = new JLabel("Name: ");
		label.setToolTipText("Selected or new Aux Intensity");
		this.add(label, gbc);

		gbc.gridx = 11;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(10,5,5,5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		nameText.setToolTipText("Selected or new Aux Intensity");
		this.add(nameText, gbc);

		gbc.gridx = 10;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		label = new JLabel("Property: ");
		label.setToolTipText("ACNET property name");
		this.add(label, gbc);

		propertyCombo = new JComboBox<>( new Property[] { Property.Constants.PRNULL, Property.Constants.PRREAD, Property.Constants.PRSET, Property.Constants.PRBSTS	} );
		propertyCombo.setSelectedItem(Property.Constants.PRNULL);
		propertyCombo.setToolTipText("ACNET property name");
		gbc.gridx = 11;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.add(propertyCombo, gbc);

		gbc.gridx = 10;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		label = new JLabel("Length: ");
		label.setToolTipText("Device length");
		this.add(label, gbc);
		lengthText = new JTextField(new PlainDocument() {

			static final long serialVersionUID = 8227920464155503496L;

			@Override
			public void insertString(final int offset, final String string, final AttributeSet attributes) throws BadLocationException {
				// Only an insertion made wholly of digits is kept, so typing or pasting "12a"
				// beeps and inserts nothing. A minus sign or decimal point can never get in, and
				// setText with "0" passes the same filter.
				if ( string.matches("[\\d]*") )
					super.insertString(offset, string, attributes);
				else
					Toolkit.getDefaultToolkit().beep();
			}

		}, "", 8);
		lengthText.setToolTipText("Device length");
		gbc.gridx = 11;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.add(lengthText, gbc);

		gbc.gridx = 10;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		label = new JLabel("Offset: ");
		label.setToolTipText("Device offset");
		this.add(label, gbc);
		offsetText = new JTextField(new PlainDocument() {

			static final long serialVersionUID = -4147255242843544664L;

			@Override
			public void insertString(final int offset, final String string, final AttributeSet attributes) throws BadLocationException {
				// Offset uses the same digits-only filter as length.
				if ( string.matches("[\\d]*") )
					super.insertString(offset, string, attributes);
				else
					Toolkit.getDefaultToolkit().beep();
			}

		}, "", 8);
		offsetText.setToolTipText("Device offset");
		gbc.gridx = 11;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.add(offsetText, gbc);

		gbc.gridx = 10;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		label = new JLabel("Lower limit: ");
		label.setToolTipText("Lower limit for reading");
		this.add(label, gbc);
		// Limits accept free text and are checked only in validateData, where a blank field means
		// no limit.
		lowerLimitText = new JTextField("", 8);
		lowerLimitText.setToolTipText("Lower limit for reading");
		gbc.gridx = 11;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.add(lowerLimitText, gbc);

		gbc.gridx = 10;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		label = new JLabel("Upper limit: ");
		label.setToolTipText("Upper limit for reading");
		this.add(label, gbc);
		upperLimitText = new JTextField("", 8);
		upperLimitText.setToolTipText("Upper limit for reading");
		gbc.gridx = 11;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,5,5,5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.add(upperLimitText, gbc);

		gbc.gridx = 10;
		// Row 99 puts the update button below every form row, and the two-column span centres it
		// under the labels and fields.
		gbc.gridy = 99;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0,5,5,5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.add(updateButton, gbc);

		gbc.gridx = 100;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 100;
		// This empty panel takes all extra width through weightx 1.0, which keeps the names list
		// and the form packed on the left.
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0,0,0,0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.add( new JPanel(), gbc);

//-----------------------------------------------------------------------------
// populate the names list

		initializeDeviceList();
	}

	/**
	 * The base class reads and writes its names through the model's aux name array.
	 */
	@Override
	protected DeviceName[] getDeviceNames() {return model.getAuxName();}

	@Override
	protected void setDeviceNames(final DeviceName[] deviceNames) {model.setAuxName(deviceNames);}

	/**
	 * Resets the form to a blank entry: no property, length and offset 0, blank limits meaning
	 * unbounded, and an empty name.
	 */
	@Override
	protected void setDefaultValues() {
		propertyCombo.setSelectedItem(Property.Constants.PRNULL);
		lengthText.setText(String.valueOf(0));
		offsetText.setText(String.valueOf(0));
		lowerLimitText.setText("");
		upperLimitText.setText("");
		nameText.setText(null);
	}

	/**
	 * After the base class update, the form is filled only when nameText holds a valid name the
	 * model already has. Otherwise the fields keep what they showed, so a new name can be typed
	 * over the current values.
	 */
	@Override
	protected void doUpdateName() {

		super.doUpdateName();

		if (nameText.isValidDeviceName() == false) return;

		DeviceName deviceName = nameText.getDeviceName();
		if (model.isAuxName(deviceName) == false) return;

		propertyCombo.setSelectedItem(model.getAuxProperty(deviceName));
		lengthText.setText(Integer.toString(model.getAuxLength(deviceName)));
		offsetText.setText(Integer.toString(model.getAuxOffset(deviceName)));
		double value = model.getAuxLowerLimit(deviceName);
		// Infinite limits show as blank, the reverse of the parsing in doUpdateButton, so an
		// unbounded limit keeps its value through a load and save.
		lowerLimitText.setText( Double.isInfinite(value) ? "" : Double.toString(value) );
		value = model.getAuxUpperLimit(deviceName);
		upperLimitText.setText( Double.isInfinite(value) ? "" : Double.toString(value) );
	}

	@Override
	protected void doUpdateButton(final DeviceName deviceName) {

		// validateData runs first and has already parsed these same texts, so the parses below do
		// not throw.
		String message = validateData();
		if ( message != null ) {
			showWarning(message);
		} else {
			String text = lowerLimitText.getText().trim();
			// A blank lower limit becomes negative infinity. For example, a blank lower limit and
			// an upper limit of 10.5 store (-Infinity, 10.5).
			double lowerLimit = (text == null || text.length() <= 0) ? Double.NEGATIVE_INFINITY : Double.parseDouble(text);
			text = upperLimitText.getText().trim();
			double upperLimit = (text == null || text.length() <= 0) ? Double.POSITIVE_INFINITY : Double.parseDouble(text);

			// The entry is written to the model before the base class update runs.
			model.setAuxData(
				nameText.getDeviceName(),
				(Property) propertyCombo.getSelectedItem(),
				Integer.parseInt(lengthText.getText()),
				Integer.parseInt(offsetText.getText()),
				lowerLimit,
				upperLimit
			);

			super.doUpdateButton(deviceName);
		}
	}

	/**
	 * Returns the first problem as a message for showWarning, or null when every field can be
	 * used. The checks follow the form order: name, length, offset, lower limit, upper limit, then
	 * the limits against each other.
	 */
	private String validateData() {

		if (nameText.isValidDeviceName() == false)
			return "Invalid device name: " + nameText.getRawText();

		// validate Length

		try {
			if (Integer.parseInt(lengthText.getText()) < 0)
				return "Length must be non-negative: " + lengthText.getText().trim();
		} catch (NumberFormatException nfe) {
			// Reached when the field is empty, or when it holds a digit string beyond int range
			// such as 3000000000.
			return "Cannot parse length : " + lengthText.getText().trim();
		}

		// validate Offset

		try {
			if (Integer.parseInt(offsetText.getText()) < 0)
				return "Offset must be non-negative: " + offsetText.getText().trim();
		} catch (NumberFormatException nfe) {
			return "Cannot parse offset : " + offsetText.getText().trim();
		}

		double lowerLimit;
		String text = lowerLimitText.getText().trim();
		try {
			lowerLimit = (text == null || text.length() <= 0) ? Double.NEGATIVE_INFINITY : Double.parseDouble(text);
		} catch (NumberFormatException nfe) {
			return "Cannot parse lower limit : " + text;
		}

		double upperLimit;
		text = upperLimitText.getText().trim();
		try {
			upperLimit = (text == null || text.length() <= 0) ? Double.POSITIVE_INFINITY : Double.parseDouble(text);
		} catch (NumberFormatException nfe) {
			return "Cannot parse upper limit : " + text;
		}

		// Equal limits fail as well, so 5 and 5 is rejected. Two blank limits give -Infinity
		// against +Infinity and pass.
		if (upperLimit <= lowerLimit)
			return "Upper limit must be > lower limit";

		return null;
	}
}
