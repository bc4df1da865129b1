/*
 * Renders nominal cells with a prompt tooltip in PPToolTip style, colouring text by display mode
 * and flagging the exact text "ERROR" in magenta.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.JToolTip;
import javax.swing.table.DefaultTableCellRenderer;

public class NominalTableCellRenderer extends DefaultTableCellRenderer {

  private static final long serialVersionUID = 1L;

  public NominalTableCellRenderer() {
    setToolTipText("Click here to change NOM/TOL");
  }


  /**
   * Mode 4 uses white here, where the name renderer uses cyan; other modes leave the colour
   * unchanged.
   */
  public void setDisplayMode(int mode) {
    switch (mode) {
    case 4:
      setForeground(Color.white);
      break;
    case 5:
      setForeground(Color.black);
      break;
    }

    revalidate();
  }

  public JToolTip createToolTip() {
    return new PPToolTip();
  }

  public void setValue(Object object) {

    // The match is exact and case-sensitive. Setting the foreground on a DefaultTableCellRenderer
    // also sets the colour it uses for later unselected cells, so magenta stays until
    // setDisplayMode runs again.
    if (object != null && object.toString().compareTo("ERROR") == 0) {
      setForeground(Color.magenta);
    }
    // Null shows as an empty cell.
    setText(object == null ? "" : object.toString());
    
  }

}
