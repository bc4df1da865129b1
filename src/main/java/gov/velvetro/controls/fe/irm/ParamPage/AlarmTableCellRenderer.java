/*
 * Table cell renderer that shows values as centred red text.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

public class AlarmTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public AlarmTableCellRenderer() {
		this.setOpaque(false);
		setHorizontalAlignment(JLabel.CENTER);    
    this.setForeground(Color.red);
	}
	
  /**
   * The state is ignored, and only revalidation happens.
   */
  public void setDisplayMode(int state) {
		this.revalidate();
  }

	public void setValue(Object value) {
	  // The value must be non-null because toString is called directly.
	  this.setText(value.toString());
	}
}
