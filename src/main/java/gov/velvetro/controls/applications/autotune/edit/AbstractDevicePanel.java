/*
 * Abstract Swing editor for an ordered list of device names. DevicePanel shows the list with
 * move-up, delete and move-down buttons. nameText, the Update button and the Replace checkbox let
 * a user type a name and either add it or swap it for the selected entry. Subclasses own the
 * stored list: they hand it over through getDeviceNames and receive every edit through
 * setDeviceNames. Selecting an entry copies it into nameText, and typing re-evaluates which
 * buttons are enabled. Every change to the list, whether a move, a delete or an Update, ends in
 * updateModel, which writes the whole list back while inUpdate stops initializeDeviceList from
 * reloading it.
 */
package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.DeviceName;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractDevicePanel extends JPanel {
  private static final Icon upIcon;
  private static final Icon downIcon;
  private static final Icon leftIcon;
  private static final Icon deleteIcon;
  protected final DevicePanel panel;
  protected final JComponent updateButton;
  protected final AbstractButton replaceToggle;
  protected final AcnetDeviceTextField nameText;

  static {
    // Icons are loaded once per class from URLs held in system properties; a value that is not a
    // valid URL aborts class initialization with a RuntimeException wrapping the
    // MalformedURLException.
    try {
      upIcon = new ImageIcon(new URL(System.getProperty("autotune.button.upIcon")));
      downIcon = new ImageIcon(new URL(System.getProperty("autotune.button.downIcon")));
      leftIcon = new ImageIcon(new URL(System.getProperty("autotune.button.leftIcon")));
      deleteIcon = new ImageIcon(new URL(System.getProperty("autotune.button.trashIcon")));
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  public AbstractDevicePanel(final String listToolTip, final String listTitle) {
    // The list's model becomes an EditDeviceListModel only when resetList runs from
    // initializeDeviceList. The DevicePanel methods cast the model to that type, so
    // initializeDeviceList must be called before any list operation.
    panel = new DevicePanel(listToolTip, listTitle);

    nameText = new AcnetDeviceTextField(12);
    // Any insert, removal or attribute change in the text re-checks whether Update and Replace can
    // be enabled.
    nameText.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(final DocumentEvent e) {
        doUpdateName();
      }

      @Override
      public void removeUpdate(final DocumentEvent e) {
        doUpdateName();
      }

      @Override
      public void changedUpdate(final DocumentEvent e) {
        doUpdateName();
      }

    });

    AbstractButton button = new JButton("Update", leftIcon);
    button.setHorizontalAlignment(SwingConstants.CENTER);
    // Starts disabled; doUpdateName enables it only while the text parses as a device name, which
    // keeps doUpdateButton away from the RuntimeException in nameText.getDeviceName.
    button.setEnabled(false);
    button.setToolTipText("Update/Add the device in/to the list");

    button.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent e) {
        doUpdateButton();
      }

    });

    updateButton = button;

    replaceToggle = new JCheckBox("Replace", false);
    // Only doUpdateName enables this, under its single-selection rule; while it is disabled,
    // getReplace ignores its checked state.
    replaceToggle.setEnabled(false);
    replaceToggle.setToolTipText("Select to replace device, unselect to add new device");
  }

  protected abstract DeviceName[] getDeviceNames();

  protected abstract void setDeviceNames(DeviceName[] names);

  // Set while the list is written back, so the list is not reloaded from the model meanwhile
  private boolean inUpdate = false;

  /**
   * Reloads the list from the subclass, but is skipped while updateModel is writing back. Without
   * that check, a subclass that calls this from setDeviceNames would swap in a new model mid-edit
   * and drop the current selection.
   */
  protected void initializeDeviceList() {
    if (inUpdate) {
      return;
    }
    panel.resetList(getDeviceNames());
  }

  /**
   * The finally block clears the flag even if setDeviceNames throws; otherwise every later reload
   * would be skipped.
   */
  private void updateModel() {
    try {
      inUpdate = true;
      setDeviceNames(panel.getDeviceNames());
    } finally {
      inUpdate = false;
    }
  }

  protected abstract void setDefaultValues();

  protected void doUpdateName() {
    updateButton.setEnabled(nameText.isValidDeviceName());
    // Replace is offered only when exactly one entry is selected, the name parses, and the list
    // does not already hold that name. For example, with [A, B] and B selected, typing C enables
    // "Replace B", while typing A leaves it disabled.
    if ((panel.numSelected() == 1) && nameText.isValidDeviceName() && !panel.contains(nameText.getDeviceName())) {
      replaceToggle.setEnabled(true);
      replaceToggle.setText("Replace " + panel.getSelectedValue());
    } else {
      replaceToggle.setEnabled(false);
      replaceToggle.setText("Replace");
    }
  }

  public DeviceName getReplace() {
    // Null means add only: the selected entry is returned only when the checkbox is both enabled
    // and checked.
    return replaceToggle.isEnabled() && replaceToggle.isSelected() ? panel.getSelectedValue() : null;
  }

  private void doUpdateButton() {
    doUpdateButton(getReplace());
  }

  /**
   * Adds the typed name first, which also selects it, then removes the replaced entry if there is
   * one, and finally writes the list back. With replace null, the name is simply added.
   */
  protected void doUpdateButton(final DeviceName replace) {
    panel.addDeviceName(nameText.getDeviceName());

    if (replace != null) {
      panel.removeDeviceName(replace);
    }

    updateModel();
  }

  /**
   * Shows a modal error dialog titled "Invalid Data" centered over this panel.
   */
  protected void showWarning(final String warning) {
    JOptionPane.showMessageDialog(AbstractDevicePanel.this, warning, "Invalid Data", JOptionPane.ERROR_MESSAGE);
  }

  private class DevicePanel extends JPanel {

    static final long serialVersionUID = -3529087715935583196L;
    private final JList<DeviceName> deviceList;
    private final JComponent upButton;
    private final JComponent deleteButton;
    private final JComponent downButton;

    public DevicePanel(final String listToolTip, final String listTitle) {
      setLayout(new GridBagLayout());

      GridBagConstraints constraints = new GridBagConstraints();

      deviceList = new JList<>();

      // Single-interval selection keeps the selection contiguous, so the min and max selection
      // indices give the exact range passed to shiftUp, shiftDown and remove.
      deviceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      deviceList.setToolTipText(listToolTip);

      // Each selection change refreshes the button states and copies the anchor entry into
      // nameText.
      deviceList.addListSelectionListener(new ListSelectionListener() {

        @Override
        public void valueChanged(final ListSelectionEvent e) {
          doListItemSelected();
        }

      });

      JScrollPane deviceListView = new JScrollPane(deviceList);
      deviceListView.setBorder(new TitledBorder(listTitle));

      AbstractButton button1 = new JButton(upIcon);
      button1.setEnabled(false);
      button1.setToolTipText("Move the selected device(s) up");

      button1.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
          doUpButton();
        }

      });

      upButton = button1;

      AbstractButton button2 = new JButton(deleteIcon);
      button2.setEnabled(false);
      button2.setToolTipText("Remove the selected device(s)");

      button2.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
          doDeleteButton();
        }

      });

      deleteButton = button2;

      AbstractButton button3 = new JButton(downIcon);
      button3.setEnabled(false);
      button3.setToolTipText("Move the selected device(s) down");
      button3.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          doDownButton();
        }
      });

      downButton = button3;
      // Row 0 holds the scrolling list across all three columns and takes all extra space; row 1
      // holds the up, delete and down buttons with zero weight.
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 3;
      constraints.gridheight = 1;
      constraints.weightx = 1;
      constraints.weighty = 1;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.insets = new Insets(0, 0, 0, 0);
      constraints.ipadx = 0;
      constraints.ipady = 0;

      add(deviceListView, constraints);

      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.insets = new Insets(5, 0, 0, 0);
      constraints.ipadx = 0;
      constraints.ipady = 0;

      add(button1, constraints);

      constraints.gridx = 1;
      constraints.gridy = 1;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.anchor = GridBagConstraints.SOUTH;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.insets = new Insets(5, 5, 0, 5);
      constraints.ipadx = 0;
      constraints.ipady = 0;

      add(button2, constraints);

      constraints.gridx = 2;
      constraints.gridy = 1;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.anchor = GridBagConstraints.NORTHEAST;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.insets = new Insets(5, 5, 0, 0);
      constraints.ipadx = 0;
      constraints.ipady = 0;

      add(button3, constraints);
    }

    /**
     * The selection is cleared first so that setSelectedValue leaves only the new name selected
     * and scrolled into view; that selection change then copies the name into nameText.
     */
    public void addDeviceName(final DeviceName deviceName) {
      ((EditDeviceListModel) deviceList.getModel()).add(deviceName);

      deviceList.clearSelection();
      deviceList.setSelectedValue(deviceName, true);
    }

    /**
     * After removal, the current selected index is reapplied as a one-row interval, collapsing any
     * wider selection.
     */
    public void removeDeviceName(final DeviceName deviceName) {
      ((EditDeviceListModel) deviceList.getModel()).remove(deviceName);
      int sel = deviceList.getSelectedIndex();
      deviceList.setSelectionInterval(sel, sel);
    }

    /**
     * Installs a fresh model built from the given array, then refreshes the button states and
     * nameText for it.
     */
    public void resetList(final DeviceName[] names) {
      deviceList.setModel(new EditDeviceListModel(names));
      doListItemSelected();
    }

    public DeviceName[] getDeviceNames() {
      return ((EditDeviceListModel) deviceList.getModel()).toArray();
    }

    /**
     * Shifts the selected range up one place and moves the selection with it, keeping the anchor
     * and lead; for example, rows 2..3 become rows 1..2. The up button is enabled only when the
     * minimum index is above 0, so the range never leaves the list.
     */
    private void doUpButton() {
      ((EditDeviceListModel) deviceList.getModel()).shiftUp(deviceList.getMinSelectionIndex(), deviceList.getMaxSelectionIndex());
      deviceList.setSelectionInterval(deviceList.getAnchorSelectionIndex() - 1, deviceList.getLeadSelectionIndex() - 1);

      AbstractDevicePanel.this.updateModel();
    }

    /**
     * Removes the selected range and writes the list back. It then selects the row now at the
     * first removed index, or the row before it when the tail was removed. For example, deleting
     * rows 3..4 of five leaves three rows, so row 2 is selected. A list that becomes empty keeps
     * no selection.
     */
    private void doDeleteButton() {
      int minIndex = deviceList.getMinSelectionIndex();

      ((EditDeviceListModel) deviceList.getModel()).remove(minIndex, deviceList.getMaxSelectionIndex());

      AbstractDevicePanel.this.updateModel();

      if (minIndex < deviceList.getModel().getSize()) {
        deviceList.setSelectedIndex(minIndex);
      } else if (minIndex > 0) {
        deviceList.setSelectedIndex(minIndex - 1);
      }
    }

    /**
     * Mirrors doUpButton; the down button is enabled only while the maximum index is below the
     * last row.
     */
    private void doDownButton() {
      ((EditDeviceListModel) deviceList.getModel()).shiftDown(deviceList.getMinSelectionIndex(), deviceList.getMaxSelectionIndex());
      deviceList.setSelectionInterval(deviceList.getAnchorSelectionIndex() + 1, deviceList.getLeadSelectionIndex() + 1);

      AbstractDevicePanel.this.updateModel();
    }

    private void doListItemSelected() {
      int minIndex = deviceList.getMinSelectionIndex();
      int maxIndex = deviceList.getMaxSelectionIndex();

      // With four rows and row 3 selected, up is enabled and down is disabled, since 3 is not
      // below 4 - 1.
      upButton.setEnabled(minIndex > 0);
      deleteButton.setEnabled(!deviceList.isSelectionEmpty());
      downButton.setEnabled(maxIndex != -1 && (maxIndex < (deviceList.getModel().getSize() - 1)));

      if (!deviceList.isSelectionEmpty()) {
        EditDeviceListModel deviceListModel = (EditDeviceListModel) deviceList.getModel();

        // The anchor is clamped to the last row because after a removal it can point past the end
        // of the shortened list.
        int index = Math.min(deviceList.getAnchorSelectionIndex(), deviceListModel.getSize() - 1);

        AbstractDevicePanel.this.nameText.setText(deviceListModel.getDeviceNameAt(index));
      } else if (deviceList.getModel().getSize() > 0) {
        // With rows present but nothing selected, row 0 is selected, which re-enters this method
        // through the list listener and fills nameText.
        deviceList.setSelectedIndex(0);
      } else {
        // An empty list falls back to the subclass's default values.
        AbstractDevicePanel.this.setDefaultValues();
      }
    }

    /**
     * Counts the selected rows; doUpdateName uses this to require exactly one.
     */
    public int numSelected() {
      return deviceList.getSelectedIndices().length;
    }

    public DeviceName getSelectedValue() {
      return deviceList.getSelectedValue();
    }

    public boolean contains(final DeviceName deviceName) {
      return ((EditDeviceListModel) deviceList.getModel()).contains(deviceName);
    }
  }
}
