package gov.velvetro.controls.fe.irm.ADescEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>Title: PutMenuItemActionAdapter</p>
 * <p>Description: Menu Items ActionListener Callback</p>
 */

class PutMenuItemActionAdapter implements java.awt.event.ActionListener {

  ADescFrame adaptee;

  /**
   * PutMenuItemActionAdapter
   *
   * @param adaptee ADescFrame
   */
  PutMenuItemActionAdapter(ADescFrame adaptee) {
    this.adaptee = adaptee;
  }
  /**
   * Every event is forwarded to the node menu handler, whatever its source.
   */
  public void actionPerformed(ActionEvent e) {
    adaptee.nodeMenuItem_actionPerformed(e);
  }
}
