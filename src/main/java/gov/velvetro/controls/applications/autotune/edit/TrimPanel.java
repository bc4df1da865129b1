/*
 * Edits the trim entries of a ControlFileModel: the inherited device list and name field pick a
 * trim, and the property, length, offset, limit and orientation controls show and edit its data.
 * Two model listeners keep the view current: a trimListProperty change reruns the list
 * initialization, and a trimProperty change reloads the fields through doUpdateName. On update,
 * doUpdateButton checks every field with validateData, writes them with setTrimData, calls
 * renameCol when an old name is given, then defers to the base class. Length and offset accept
 * only digits as typed; limit takes free text checked at update.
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Overrides the base panel's hooks so that its shared list and name handling reads and writes the
 * model's trim names and trim data.
 */
public class TrimPanel extends AbstractDevicePanel {
    final static long serialVersionUID = 4075203273024181393L;

    /**
     * Source and target of all trim data; this panel both listens to its trim properties and
     * writes edited values back into it.
     */
    private final ControlFileModel model;

    private final JComboBox<Property> propertyCombo;
    private final JTextField lengthText;
    private final JTextField offsetText;
    private final JTextField limitText;
    private final JComboBox<Orientation> orientationCombo;

    /**
     * TrimPanel class constructor.
     *
     * @param controlFileModel ControlFileModel object reference
     */
    public TrimPanel(ControlFileModel controlFileModel)
    {
        super("List of trims in this control file", "Trims");
        setName("Trims");
        model = controlFileModel;
        // Any change the model reports for the trim name list reruns the list initialization, so
        // the displayed list follows the model rather than only local edits.
        model
            .addPropertyChangeListener("trimListProperty",
                                       new PropertyChangeListener() {
                                           @Override
										public void propertyChange(PropertyChangeEvent e)
                                           {
                                               initializeDeviceList();
                                           }
                                       });
        // When the model reports changed trim data, the fields are reloaded for whatever name is
        // in the name field; doUpdateName returns early if that name is not a known trim.
        model.addPropertyChangeListener("trimProperty",
                                        new PropertyChangeListener() {
                                            @Override
											public void propertyChange(
                                                PropertyChangeEvent e) {
                                                doUpdateName();
                                            }
                                        });

        // Grid plan: column 0 holds the list across rows 0 to 99, columns 10 and 11 hold label and
        // control pairs in rows 0 to 5, rows 97 to 99 hold a filler, the toggle and the update
        // button, and column 100 is a filler; GridBagLayout ignores the empty indices between
        // them, so the gaps only fix the order.
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        // list panel
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        // Spanning 100 rows lets the list run the full height beside both the field rows and the
        // bottom rows 97 to 99.
        gc.gridheight = 100;
        gc.weightx = 0;
        gc.weighty = 1;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(panel, gc);

        // normal name label
        gc.gridx = 10;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(10, 5, 5, 0);
        gc.ipadx = 0;
        gc.ipady = 0;
        JComponent label = new JLabel("Name: ");
        label.setToolTipText("Selected or new Trim");
        add(label, gc);

        // normal name text field
        gc.gridx = 11;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(10, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        nameText.setToolTipText("Selected or new Trim");
        add(nameText, gc);

        // property label
        gc.gridx = 10;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 0);
        gc.ipadx = 0;
        gc.ipady = 0;
        label = new JLabel("Property: ");
        label.setToolTipText("ACNET property name");
        add(label, gc);

        // property combo box
        propertyCombo = new JComboBox<>(new Property[] { Property.Constants.PRNULL,
                                                         Property.Constants.PRREAD,
                                                         Property.Constants.PRSET });
        // Only these three properties are offered; PRNULL is the starting choice and is also what
        // setDefaultValues restores.
        propertyCombo.setSelectedItem(Property.Constants.PRNULL);
        propertyCombo.setToolTipText("ACNET property name");
        gc.gridx = 11;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(propertyCombo, gc);

        // length label
        gc.gridx = 10;
        gc.gridy = 2;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 0);
        gc.ipadx = 0;
        gc.ipady = 0;
        label = new JLabel("Length: ");
        label.setToolTipText("Device length");
        add(label, gc);

        // length text field
        lengthText = new JTextField(new PlainDocument() {
                static final long serialVersionUID = 2707914492177373716L;

                @Override
				public void insertString(int off, String str, AttributeSet a)
                    throws BadLocationException
                {
                    // The document rejects any insert that is not made up entirely of digits:
                    // typing or pasting "12a" beeps and inserts nothing, and a minus sign cannot
                    // be entered. The 8 passed below is a width in columns, not a length cap, so
                    // very long digit strings can still go in.
                    if (str.matches("[\\d]*")) {
                        super.insertString(off, str, a);
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            }, "", 8);
        lengthText.setToolTipText("Device length");
        gc.gridx = 11;
        gc.gridy = 2;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(lengthText, gc);

        // offset label
        gc.gridx = 10;
        gc.gridy = 3;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 0);
        gc.ipadx = 0;
        gc.ipady = 0;
        label = new JLabel("Offset: ");
        label.setToolTipText("Device offset");
        add(label, gc);

        // offset text field
        offsetText = new JTextField(new PlainDocument() {
                static final long serialVersionUID = 7889682391539835246L;

                @Override
				public void insertString(int off, String str, AttributeSet a)
                    throws BadLocationException
                {
                    // Same digit-only document as the length field, so offsets are entered as
                    // non-negative whole numbers.
                    if (str.matches("[\\d]*")) {
                        super.insertString(off, str, a);
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            }, "", 8);
        offsetText.setToolTipText("Device offset");
        gc.gridx = 11;
        gc.gridy = 3;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(offsetText, gc);

        // limit label
        gc.gridx = 10;
        gc.gridy = 4;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 0);
        gc.ipadx = 0;
        gc.ipady = 0;
        label = new JLabel("Limit: ");
        label.setToolTipText("Max Setting value");
        add(label, gc);

        // limit text field
        limitText = new JTextField("", 8);
        // No filter here, since a limit is a double such as "0.0" or "2.5"; non-numeric or
        // negative text is caught only by validateData inside doUpdateButton.
        limitText.setToolTipText("Max Setting value");
        gc.gridx = 11;
        gc.gridy = 4;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(limitText, gc);

        // orientation label
        gc.gridx = 10; // X
        gc.gridy = 5; // Y
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 0);
        gc.ipadx = 0;
        gc.ipady = 0;
        label = new JLabel("Orientation: ");
        label.setToolTipText("Horizontal or vertical");
        add(label, gc);

        // orientation combo box
        orientationCombo = new JComboBox<>(new Orientation[] { Orientation.Constants.HOR,
                                           Orientation.Constants.VERT });
        // The array constructor selects the first item, HOR, until doUpdateName or
        // setDefaultValues sets another.
        orientationCombo.setToolTipText("Horizontal or vertical");
        gc.gridx = 11;
        gc.gridy = 5;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets = new Insets(0, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(orientationCombo, gc);

        // filler
        gc.gridx = 10;
        gc.gridy = 97;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.weightx = 0;
        // weighty 1 lets this empty row take all spare height, pushing the toggle and update
        // button to the bottom while the fields stay at the top.
        gc.weighty = 1;
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(0, 0, 0, 0);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(new JPanel(), gc);

        // replace toggle
        gc.gridx = 10;
        gc.gridy = 98;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.SOUTH;
        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(0, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(replaceToggle, gc);

        // update button
        gc.gridx = 10;
        gc.gridy = 99;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.SOUTH;
        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(0, 5, 5, 5);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(updateButton, gc);

        // filler
        gc.gridx = 100;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridheight = 100;
        // The only cell with weightx 1, so it takes all extra width and the list and fields keep
        // their preferred widths on the left.
        gc.weightx = 1;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(0, 0, 0, 0);
        gc.ipadx = 0;
        gc.ipady = 0;
        add(new JPanel(), gc);

        // Runs the same list initialization that the trimListProperty listener triggers, once at
        // construction, after every field above has been assigned.
        initializeDeviceList();
    }

    /**
     * getDeviceNames class member method.
     *
     * @return all device names.
     */
    @Override
	protected DeviceName[] getDeviceNames()
    {
        return model.getTrimName();
    }

    /**
     * setDeviceNames class member method.
     *
     * @param deviceNames   all device names.
     */
    @Override
	protected void setDeviceNames(DeviceName[] deviceNames)
    {
        // Writes an edited name list back to the model as its trim names; if the model then
        // reports a trimListProperty change, the listener refreshes the list.
        model.setTrimName(deviceNames);
    }

    /**
     * setDefaultValues class member method.
     */
    @Override
	protected void setDefaultValues()
    {
        // Each default passes validateData: "0" parses for length and offset, "0.0" for limit, and
        // none is negative; the name field is cleared with null.
        propertyCombo.setSelectedItem(Property.Constants.PRNULL);
        lengthText.setText(String.valueOf(0));
        offsetText.setText(String.valueOf(0));
        limitText.setText(String.valueOf(0.0));
        orientationCombo.setSelectedItem(Orientation.Constants.HOR);
        nameText.setText(null);
    }

    /**
     * Method doUpdateName:
     * -------------------------------------------------------------
     *
     * <p>
     * Even with a call to super.doUpdateName(), a return will occur if the text
     * field does not represent a valid device name or the name is not a trim.
     */
    @Override
	protected void doUpdateName()
    {
        // The base update runs first in all cases; the trim fields below are then loaded only for
        // a valid name that the model knows as a trim, so an unknown name leaves the previous
        // values in place.
        super.doUpdateName();

        if (!nameText.isValidDeviceName()) {
            return;
        }

        DeviceName deviceName = nameText.getDeviceName();
        if (!model.isTrimName(deviceName)) {
            return;
        }

        // Fields are filled from the model's stored values, with limit written through
        // Double.toString, e.g. 5 becomes "5.0", which validateData accepts again.
        propertyCombo.setSelectedItem(model.getTrimProperty(deviceName));
        lengthText
            .setText(Integer.toString(model.getTrimLength(deviceName)));
        offsetText
            .setText(Integer.toString(model.getTrimOffset(deviceName)));
        limitText
            .setText(Double.toString(model.getTrimLimit(deviceName)));
        orientationCombo.setSelectedItem(model.getTrimOrientation(deviceName));
    }

    /**
     * doUpdateButton class member method.
     *
     * @param oldName   current device name
     *
     *  The trim data is taken from the combo boxes and text fields.
     */
    @Override
	protected void doUpdateButton(DeviceName oldName)
    {
        // Order matters: validation comes first so the parseInt and parseDouble calls below cannot
        // throw, and trim data is stored under the new name before renameCol is given the old and
        // new names, and only then does the base update run.
        String validationText = validateData();
        if (validationText != null) {
            // A failed check only shows a warning; nothing in the model changes.
            showWarning(validationText);
        } else {
			model.setTrimData(nameText.getDeviceName(),
				(Property) propertyCombo.getSelectedItem(),
				Integer.parseInt(lengthText.getText()),
				Integer.parseInt(offsetText.getText()),
				Double.parseDouble(limitText.getText()),
				(Orientation) orientationCombo.getSelectedItem());
			// With a null oldName there is nothing to rename, so only the trim data is written.
			if (oldName != null) {
				model.renameCol(oldName, nameText.getDeviceName());
			}

            super.doUpdateButton(oldName);
        }
    }

    /**
     * Method validateData:
     * --------------------------------------------------------------------
     *
     * <p>
     * Validate that the device name text field is valid. Validate the three
     * input text fields: lengthText, offsetText and limitText to make sure
     * that they are non negative.
     *
     * @return an error string for the first incorrect input, or null
     *   if no errors are detected in the input fields
     */
    private String validateData()
    {

        // Checks stop at the first failure, in the order name, length, offset, limit, so only one
        // message is shown at a time.
        if (!nameText.isValidDeviceName()) {
            return "Invalid device name: " + nameText.getRawText();
        }

        try {
            // Empty text, or a value past int range such as "3000000000", throws
            // NumberFormatException and yields the cannot-parse message.
            int len = Integer.parseInt(lengthText.getText());
            if (len < 0) {
                return "Length must be non-negative: "
                    + lengthText.getText().trim();
            }
        } catch (NumberFormatException e) {
            return "Cannot parse length : "
                + lengthText.getText().trim();
        }

        try {
            int off = Integer.parseInt(offsetText.getText());
            if (off < 0) {
                return "Offset must be non-negative: "
                    + offsetText.getText().trim();
            }
        } catch (NumberFormatException e) {
            return "Cannot parse offset : "
                + offsetText.getText().trim();
        }

        try {
            // Double.parseDouble accepts forms such as "1e3" and ignores surrounding whitespace;
            // "-0.5" gives the non-negative message and "abc" the cannot-parse one.
            double lim = Double.parseDouble(limitText.getText());
            if (lim < 0) {
                return "Limit must be non-negative: "
                    + limitText.getText().trim();
            }
        } catch (NumberFormatException e) {
            return "Cannot parse limit : "
                + limitText.getText().trim();
        }
        // null tells doUpdateButton that every field parsed and is in range.
        return null;
    }

}
