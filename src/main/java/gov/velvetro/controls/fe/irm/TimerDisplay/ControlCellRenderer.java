/*
 * Draws the control-register column as each cell value's plain toString text, and gives that
 * column a PPToolTip as its hover tooltip component.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import gov.velvetro.controls.fe.irm.ParamPage.PPToolTip;

import javax.swing.JToolTip;
import javax.swing.table.DefaultTableCellRenderer;

public class ControlCellRenderer extends DefaultTableCellRenderer {
  private static final long serialVersionUID = 1L;

  public void setDisplayMode(int mode) {
    revalidate();
  }

  /**
   * Displays the value's string form.
   */
  public void setValue(Object value) {
    // Cell values must be non-null, since toString is called on them directly.
    String s = value.toString();
    setText(s);
  }

  public JToolTip createToolTip() {
    return new PPToolTip();
  }
}
