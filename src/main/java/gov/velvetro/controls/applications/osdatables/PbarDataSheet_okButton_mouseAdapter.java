/*
 * Forwards each mouse click it receives to okButton_mouseClicked on the PbarDataSheet given to its
 * constructor; other mouse events do nothing.
 */
package gov.velvetro.controls.applications.osdatables;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PbarDataSheet_okButton_mouseAdapter extends MouseAdapter {
  PbarDataSheet adaptee;

  PbarDataSheet_okButton_mouseAdapter(PbarDataSheet adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.okButton_mouseClicked(e);
  }
}
