/*
 * Table cell renderer that centres each value's text and sets its colour by a display mode.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

public class ControlTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public ControlTableCellRenderer() {
		setHorizontalAlignment(JLabel.CENTER);    
	}
	
  public void setDisplayMode(int state) {
		// Mode 4 gives yellow text and mode 5 black. Any other mode keeps the current colour.
		switch(state) {
		case 4:
	    this.setForeground(Color.yellow);
			break;
		case 5:
	    this.setForeground(Color.black);
			break;
		}
		this.revalidate();
  }

	public void setValue(Object value) {
	  // The value must be non-null, because toString is called on it directly.
	  this.setText(value.toString());
	}
}
