package gov.velvetro.controls.fe.irm.ADescEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adapter for the Help/About menu item; currently does nothing.
 *
 */
class MenuHelpAboutActionAdapter implements ActionListener {
  /**
   * Kept but not used, since actionPerformed does nothing with it.
   */
  ADescFrame adaptee;

  MenuHelpAboutActionAdapter(ADescFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
  }
}
