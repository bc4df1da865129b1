/*
 * Forwards the QUIT button press to the frame, whose handler disposes it and closes the window.
 */
package gov.velvetro.controls.fe.irm.NodeReset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class button2action implements ActionListener {
  ResetFrame adaptee;

  button2action(ResetFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.button2actionPerformed(e);
  }
}
