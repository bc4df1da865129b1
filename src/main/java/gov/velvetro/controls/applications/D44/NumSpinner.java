package gov.velvetro.controls.applications.D44;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Integer spinner bounded to [min, max], starting at min.
 */
public class NumSpinner extends JSpinner {

  private static final long serialVersionUID = 1L;

  public NumSpinner(int min, int max) {
    super(new SpinnerNumberModel(min, min, max, 1));
    // digits only, no thousands separator
    setEditor(new JSpinner.NumberEditor(this, "#"));
  }

  public int getIntValue() {
    return ((Number) getValue()).intValue();
  }

  public void setValue(int value) {
    super.setValue(Integer.valueOf(value));
  }
}
