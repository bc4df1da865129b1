package gov.velvetro.controls.fe.irm.util.FermiMenuBar;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

//---------------------------------------------------
// Intended as a listener for Frames, gives a minimal
// consistant set of functions to interface with the
// menuItemaction
//---------------------------------------------------
public interface FItemAction {
 /**
  * FMenuBar calls this after handling every command, including Open and Save. About arrives here
  * twice.
  */
 public void menuItemSelected(ActionEvent event);
 public void fileOpenSelected(File file);
 public void fileSaveSelected(File file);
 public void fileSaveAsSelected(File file);
 public void menuMouseEvent(MouseEvent event);
}
