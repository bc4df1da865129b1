package gov.velvetro.controls.fe.irm.util.FermiMenuBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//---------------------------------------------------
// Intended as a listener for FrameMenus
// This just passes information down to the FMenuBar
//---------------------------------------------------
 public class ItemActionListener implements ActionListener {
  FMenuBar adaptee; 

   public ItemActionListener(FMenuBar adaptee) {
    this.adaptee = adaptee;
   }

   /**
    * There is one listener per menu item. menuActionEvent tells items apart only by their text, so
    * items with the same text act the same.
    */
   public void actionPerformed(ActionEvent event) {
    adaptee.menuActionEvent(event);
   }
}
