/*
 * Draws reading cells right-aligned, as each value's toString text.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ReadingCellRenderer extends DefaultTableCellRenderer {
  private static final long serialVersionUID = 1L;

  public ReadingCellRenderer() {
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  public void setDisplayMode(int mode) {
    revalidate();
  }

  /**
   * Displays the value's string form.
   */
  public void setValue(Object value) {
    // A null cell value throws NullPointerException here, so the model must supply non-null
    // values.
    String s = value.toString();
    setText(s);
  }
}
