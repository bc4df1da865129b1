/*
 * Modal Swing dialog for editing a Joda Period as months, weeks, days, hours and minutes. A caller
 * loads the fields with setValue, shows the dialog with setVisible(true), which blocks until the
 * dialog is hidden, and then reads getValue. The ready flag links these calls: showing clears it
 * and only the Ok button sets it, so getValue returns null after Cancel or the window close box.
 * Reset loads the zero-length period without closing the dialog.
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

import org.joda.time.Period;

/**
 * The PeriodDialog is used to define a time period.
 * The dialog has a reset button which will set the value
 * to the 0-length period.
 *
 */
class PeriodDialog extends JDialog implements ActionListener
{
  private final NumSpinner monthField = new NumSpinner(0, Integer.MAX_VALUE);
  private final NumSpinner weekField  = new NumSpinner(0, Integer.MAX_VALUE);
  private final NumSpinner dayField   = new NumSpinner(0, Integer.MAX_VALUE);
  private final NumSpinner hourField  = new NumSpinner(0, Integer.MAX_VALUE);
  private final NumSpinner minuteField = new NumSpinner(0, Integer.MAX_VALUE);

  private final JButton okButton     = new JButton("Ok");
  private final JButton cancelButton = new JButton("Cancel");
  private final JButton resetButton  = new JButton("Reset");

  /**
   * True only when the dialog was last closed with Ok; cleared each time the dialog is shown and
   * read by getValue.
   */
  private boolean ready;

  PeriodDialog(Window owner)
  {
    super(owner, "Period", Dialog.ModalityType.APPLICATION_MODAL);
    // Closing the window only hides it and leaves ready false, so it acts like Cancel and the same
    // dialog can be shown again.
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setResizable(false);

    JLabel monthLabel = new JLabel("Months:");
    monthLabel.setDisplayedMnemonic('M');
    monthLabel.setLabelFor(monthField);

    JLabel weekLabel = new JLabel("Weeks:");
    weekLabel.setDisplayedMnemonic('W');
    weekLabel.setLabelFor(weekField);

    JLabel dayLabel = new JLabel("Days:");
    dayLabel.setDisplayedMnemonic('D');
    dayLabel.setLabelFor(dayField);

    JLabel hourLabel = new JLabel("Hours:");
    hourLabel.setDisplayedMnemonic('H');
    hourLabel.setLabelFor(hourField);

    JLabel minuteLabel = new JLabel("Minutes:");
    // 'M' is already taken by the month label, so minutes use 'I' from "Minutes".
    minuteLabel.setDisplayedMnemonic('I');
    minuteLabel.setLabelFor(minuteField);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    resetButton.addActionListener(this);

    JPanel panel = new JPanel(new GridBagLayout());
    // The buttons sit in their own one-row panel with 6-pixel gaps between neighbours, so the row
    // can be centred under both grid columns.
    panel.add(okButton,     new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
    panel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
    panel.add(resetButton,  new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));

    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    // Labels go in column 0, right-aligned, and fields in column 1; only the fields have weightx 1
    // and fill horizontally, so they take any extra width. The 24 and 48 insets form the outer
    // margin.
    contentPane.add(monthLabel,  new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(24, 48, 6, 6), 0, 0));
    contentPane.add(monthField,  new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(24, 6, 6, 48), 0, 0));
    contentPane.add(weekLabel,   new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 6, 6),  0, 0));
    contentPane.add(weekField,   new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 48),  0, 0));
    contentPane.add(dayLabel,    new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 6, 6),  0, 0));
    contentPane.add(dayField,    new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 48),  0, 0));
    contentPane.add(hourLabel,   new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 6, 6),  0, 0));
    contentPane.add(hourField,   new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 48),  0, 0));
    contentPane.add(minuteLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(6, 48, 24, 6), 0, 0));
    contentPane.add(minuteField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(6, 6, 24, 48), 0, 0));
    contentPane.add(panel,       new GridBagConstraints(0, 5, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,       new Insets(6, 12, 12, 12), 0, 0));

    getRootPane().setDefaultButton(okButton);
    okButton.setDefaultCapable(true);
    pack();
  }

  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    // Buttons are told apart by event source. ready is set before hiding, so it is already true
    // when the caller's blocked setVisible(true) returns and getValue is read.
    if (source == okButton)
    {
      ready = true;
      setVisible(false);
    }
    else if (source == cancelButton)
    {
      setVisible(false);
    }
    else if (source == resetButton)
    {
      // Reset only changes the fields; the dialog stays open and ready stays false.
      reset();
    }
  }

  private void reset()
  {
    setValue(new Period());
  }

  public void setVisible(boolean visible)
  {
    // Only showing clears ready; hiding leaves it alone, so getValue still works after the dialog
    // closes.
    if (visible) ready = false;
    super.setVisible(visible);
  }

  public void setValue(Period value)
  {
    if (value == null) throw new NullPointerException();

    // Only the month to minute components are copied; years, seconds and millis of value are not
    // shown, e.g. 1 year 2 months 30 seconds loads as 2 months.
    monthField.setValue(value.getMonths());
    weekField.setValue(value.getWeeks());
    dayField.setValue(value.getDays());
    hourField.setValue(value.getHours());
    minuteField.setValue(value.getMinutes());
  }

  public Period getValue()
  {
    // Null means the dialog was not closed with Ok since it was last shown.
    if (!ready) return null;

    // Years, seconds and millis are always 0. The components are kept as entered, e.g. 90 minutes
    // stays 90 minutes and is not turned into 1 hour 30.
    return new Period(
              0,
              monthField.getIntValue(),
              weekField.getIntValue(),
              dayField.getIntValue(),
              hourField.getIntValue(),
              minuteField.getIntValue(),
              0,
              0);
  }

}
