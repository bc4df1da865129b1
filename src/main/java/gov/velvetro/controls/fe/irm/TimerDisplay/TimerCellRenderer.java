/*
 * Draws timer cells as each value's toString text; setDisplayMode ignores its mode and only
 * revalidates.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import javax.swing.table.DefaultTableCellRenderer;

public class TimerCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

  public void setDisplayMode(int mode) {
    revalidate();
  }

  /**
   * Displays the value's string form.
   */
  public void setValue(Object value) {
    String s = value.toString();
    setText(s);
  }

}
