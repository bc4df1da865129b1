/*
 * Renders a name cell as transparent text whose colour follows the page's display mode.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

public class NameTableCellRenderer extends DefaultTableCellRenderer {

  private static final long serialVersionUID = 1L;
	int displayMode = 4; 

  public NameTableCellRenderer() {
    setOpaque(false);
  }


  /**
   * Only modes 4 and 5 change the colour; any other mode keeps the current foreground.
   */
  public void setDisplayMode(int mode) {
    switch (mode) {
      case 4:
        setForeground(Color.cyan);
        break;
      case 5:
        setForeground(Color.black);
        break;
    }

    revalidate();
  }


  public void setValue(Object value) {
    // A null value leaves the previously set text in place, since one renderer is reused for every
    // cell it draws.
    if (value != null) {
      setText(value.toString());
    }
  }

}
