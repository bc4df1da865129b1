/*
 * Modal Swing dialog for editing a Joda DateTime field by field, from year down to second. The
 * caller loads it with setValue, shows it with setVisible(true) until it is hidden, then reads
 * getValue, which returns null unless Ok closed it. Every spinner change re-runs validateDataTime.
 * That method tries to build a DateTime from the fields and disables Ok when Joda rejects the
 * combination, so Ok can only close the dialog on a buildable date. Reset loads the current system
 * time.
 */
package gov.velvetro.controls.applications.D44;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.DateTime;

/**
 * The TimeDialog is used to define the value of a DateTime.
 * The dialog has a reset button which will set
 * all values to the current system time.
 *
 */
class TimeDialog extends JDialog implements ActionListener, ChangeListener
{
  private final NumSpinner yearField   = new NumSpinner(1970, 9999);
  private final NumSpinner monthField  = new NumSpinner(1, 12);
  private final NumSpinner dayField    = new NumSpinner(1, 31);
  private final NumSpinner hourField   = new NumSpinner(0, 23);
  private final NumSpinner minuteField = new NumSpinner(0, 59);
  private final NumSpinner secondField = new NumSpinner(0, 59);

  private final JButton okButton     = new JButton("Ok");
  private final JButton cancelButton = new JButton("Cancel");
  private final JButton resetButton  = new JButton("Reset");

  /**
   * True only when the dialog was last closed with Ok; cleared each time it is shown and read by
   * getValue.
   */
  private boolean ready;

  TimeDialog(Window owner)
  {
    super(owner, "Time", Dialog.ModalityType.APPLICATION_MODAL);
    // Closing the window only hides it and leaves ready false, so it acts like Cancel.
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setResizable(false);

    JLabel yearLabel = new JLabel("Year:");
    yearLabel.setDisplayedMnemonic('Y');
    yearLabel.setLabelFor(yearField);

    JLabel monthLabel = new JLabel("Month:");
    monthLabel.setDisplayedMnemonic('M');
    monthLabel.setLabelFor(monthField);

    JLabel dayLabel = new JLabel("Day:");
    dayLabel.setDisplayedMnemonic('D');
    dayLabel.setLabelFor(dayField);

    JLabel hourLabel = new JLabel("Hour:");
    hourLabel.setDisplayedMnemonic('H');
    hourLabel.setLabelFor(hourField);

    JLabel minuteLabel = new JLabel("Minute:");
    // 'M' is already taken by the month label, so minutes use 'I'.
    minuteLabel.setDisplayedMnemonic('I');
    minuteLabel.setLabelFor(minuteField);

    JLabel secondLabel = new JLabel("Second:");
    secondLabel.setDisplayedMnemonic('S');
    secondLabel.setLabelFor(secondField);

    // Each field reports its changes here so Ok tracks validity while the user edits; checking
    // each field alone cannot catch combinations such as day 31 in April.
    yearField.addChangeListener(this);
    monthField.addChangeListener(this);
    dayField.addChangeListener(this);
    hourField.addChangeListener(this);
    minuteField.addChangeListener(this);
    secondField.addChangeListener(this);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    resetButton.addActionListener(this);

    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(okButton,     new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
    panel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
    panel.add(resetButton,  new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));

    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    // Same two-column layout as the period dialog: labels right-aligned in column 0, fields
    // stretching in column 1.
    contentPane.add(yearLabel,   new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(24, 48, 6, 6), 0, 0));
    contentPane.add(yearField,   new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(24, 6, 6, 48), 0, 0));
    contentPane.add(monthLabel,  new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 6, 6),  0, 0));
    contentPane.add(monthField,  new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 48),  0, 0));
    contentPane.add(dayLabel,    new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 6, 6),  0, 0));
    contentPane.add(dayField,    new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 48),  0, 0));
    contentPane.add(hourLabel,   new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 6, 6),  0, 0));
    contentPane.add(hourField,   new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 48),  0, 0));
    contentPane.add(minuteLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 6, 6),  0, 0));
    contentPane.add(minuteField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 48),  0, 0));
    contentPane.add(secondLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 24, 6), 0, 0));
    contentPane.add(secondField, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 24, 48), 0, 0));
    contentPane.add(panel,       new GridBagConstraints(0, 6, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,       new Insets(6, 12, 12, 12), 0, 0));

    getRootPane().setDefaultButton(okButton);
    okButton.setDefaultCapable(true);
    // Sets Ok's enabled state for the initial field values before the dialog is first shown;
    // without it Ok would stay enabled until the first change.
    validateDataTime();
    pack();
  }

  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source == okButton)
    {
      // ready is set before hiding, so it is already true when the caller's blocked
      // setVisible(true) returns.
      ready = true;
      setVisible(false);
    }
    else if (source == cancelButton)
    {
      setVisible(false);
    }
    else if (source == resetButton)
    {
      // Reset refills the fields; the dialog stays open and ready stays false.
      reset();
    }
  }

  private void reset()
  {
    // new DateTime() is the current instant in the default time zone; setValue then splits it into
    // fields.
    setValue(new DateTime());
  }

  public void setVisible(boolean visible)
  {
    // Only showing clears ready; hiding leaves it, so getValue can be read after the dialog
    // closes.
    if (visible) ready = false;
    super.setVisible(visible);
  }

  public void setValue(DateTime value)
  {
    if (value == null) throw new NullPointerException();

    // Fields are taken in value's own zone, and milliseconds are not kept, e.g. 12:00:05.750 comes
    // back from getValue as 12:00:05.000.
    yearField.setValue(value.year().get());
    monthField.setValue(value.monthOfYear().get());
    dayField.setValue(value.dayOfMonth().get());
    hourField.setValue(value.hourOfDay().get());
    minuteField.setValue(value.minuteOfHour().get());
    secondField.setValue(value.secondOfMinute().get());
  }

  public DateTime getValue()
  {
    if (!ready) return null;

    // Builds a new DateTime from the fields as they stood when Ok was pressed, and Ok is only
    // enabled while this build succeeds.
    return createDateTime();
  }

  private DateTime createDateTime()
  {
    try
    {
      // Fields are read as local values in the default time zone with millisecond 0; Joda rejects
      // impossible combinations with IllegalArgumentException.
      return new DateTime(
                  yearField.getIntValue(),
                  monthField.getIntValue(),
                  dayField.getIntValue(),
                  hourField.getIntValue(),
                  minuteField.getIntValue(),
                  secondField.getIntValue(),
                  0);
    }
    catch (IllegalArgumentException iae)
    {
      // invalid field combination, e.g. February 31
      return null;
    }
  }

  private void validateDataTime()
  {
    DateTime value = createDateTime();
    // A null result marks an unbuildable combination; disabling Ok keeps the dialog from closing
    // with ready set on such fields.
    okButton.setEnabled(value != null);
  }

  public void stateChanged(ChangeEvent e)
  {
    validateDataTime();
  }
}
