/*
 * Tooltip that sets a black background and turns off opaque painting each time its text is set,
 * then passes the text on to JToolTip.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.JToolTip;

public class PPToolTip extends JToolTip {

  private static final long serialVersionUID = 1L;

  public void setTipText(String str) {
    setBackground(Color.black);
    setOpaque(false);
    super.setTipText(str);
  }

}
