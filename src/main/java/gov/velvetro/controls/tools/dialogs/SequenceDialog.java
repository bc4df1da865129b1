package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.tools.TableCells.Sequence;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that edits how a Sequence looks values up between its points: fitting and local
 * fitting, fitting power, time shift and the search range. Shown in a confirm dialog; the
 * values entered are written to a sequence by setSequenceParameters or getSequence.
 */
public class SequenceDialog extends JPanel
{
  private static final String[] LOCAL_NAMES = { Sequence.fittingNames[Sequence.None], Sequence.fittingNames[Sequence.Step], Sequence.fittingNames[Sequence.Linear] };

  protected JComboBox fitting = new JComboBox(Sequence.fittingNames);
  protected JComboBox localFitting = new JComboBox(LOCAL_NAMES);
  protected JTextField power = new JTextField(8);
  protected JTextField timeShift = new JTextField(8);
  protected JCheckBox rangeFlag = new JCheckBox("Limit search range");
  protected JTextField leftRange = new JTextField(8);
  protected JTextField rightRange = new JTextField(8);

  private Sequence sequence = new Sequence();

  public SequenceDialog()
  {
    super(new GridBagLayout());
    int row = 0;
    add("Fitting", fitting, row++);
    add("Local fitting", localFitting, row++);
    add("Fitting power", power, row++);
    add("Time shift", timeShift, row++);
    add(new JLabel(""), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    add(rangeFlag, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    add("Left range", leftRange, row++);
    add("Right range", rightRange, row++);
    setSequence(sequence);
  }

  private void add(String label, java.awt.Component c, int row)
  {
    add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
  }

  /**
   * Shows the parameters of s (a new sequence's defaults when s is null).
   */
  public void setSequence(Sequence s)
  {
    sequence = (s == null) ? new Sequence() : s;
    fitting.setSelectedIndex(sequence.getFitting());
    localFitting.setSelectedIndex(sequence.getLocalFitting());
    power.setText(String.valueOf(sequence.getFittingPower()));
    timeShift.setText(String.valueOf(sequence.getTimeShift()));
    rangeFlag.setSelected(sequence.isRangeFlag());
    leftRange.setText(String.valueOf(sequence.getLeftRange()));
    rightRange.setText(String.valueOf(sequence.getRightRange()));
  }

  /**
   * A copy of the sequence shown, with the parameters entered.
   */
  public Sequence getSequence()
  {
    Sequence s = (Sequence) sequence.clone();
    setSequenceParameters(s);
    return s;
  }

  /**
   * Writes the parameters entered into s; a number that does not parse leaves its parameter as
   * it was.
   */
  public void setSequenceParameters(Sequence s)
  {
    s.setFitting(fitting.getSelectedIndex());
    s.setLocalFitting(localFitting.getSelectedIndex());
    s.setFittingPower(parse(power, s.getFittingPower()));
    s.setTimeShift(parse(timeShift, s.getTimeShift()));
    s.setRangeFlag(rangeFlag.isSelected());
    s.setLeftRange(parse(leftRange, s.getLeftRange()));
    s.setRightRange(parse(rightRange, s.getRightRange()));
  }

  private static double parse(JTextField field, double old)
  {
    try
    {
      return Double.parseDouble(field.getText().trim());
    }
    catch (NumberFormatException e)
    {
      return old;
    }
  }
}
