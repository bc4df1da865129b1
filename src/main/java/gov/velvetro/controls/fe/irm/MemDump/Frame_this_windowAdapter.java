/*
 * Forwards the frame's window-closing event to AddComponents, which disposes of the frame.
 */
package gov.velvetro.controls.fe.irm.MemDump;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class Frame_this_windowAdapter extends java.awt.event.WindowAdapter
{
    AddComponents adaptee;

  Frame_this_windowAdapter(AddComponents adaptee)
  {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e)
  {
    adaptee.this_windowClosed(e);
  }
}
