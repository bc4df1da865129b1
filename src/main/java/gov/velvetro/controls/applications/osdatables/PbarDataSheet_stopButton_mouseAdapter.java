/*
 * Forwards each mouse click it receives to stopButton_mouseClicked on the PbarDataSheet given to
 * its constructor; other mouse events do nothing.
 */
package gov.velvetro.controls.applications.osdatables;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PbarDataSheet_stopButton_mouseAdapter extends MouseAdapter {
  PbarDataSheet adaptee;
  PbarDataSheet_stopButton_mouseAdapter(PbarDataSheet adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.stopButton_mouseClicked(e);
  }
}
