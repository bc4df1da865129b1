/*
 * Draws event cells centered, as each value's toString text; setDisplayMode ignores its mode and
 * only triggers a revalidate.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class EventCellRenderer extends DefaultTableCellRenderer {
  private static final long serialVersionUID = 1L;

  public EventCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}
	
  public void setDisplayMode(int mode) {
    revalidate();
  }

  public void setValue(Object value) {
    String s = value.toString();
    setText(s);
  }
}
