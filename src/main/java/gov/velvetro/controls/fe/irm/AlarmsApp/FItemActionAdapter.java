package gov.velvetro.controls.fe.irm.AlarmsApp;

import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

/**
 * A no-op FItemAction, so subclasses override only the callbacks they need.
 */
public class FItemActionAdapter implements FItemAction {
	public void fileOpenSelected(File f)	{;}	//  Empty method required by FItemAction; can be overridden by subclasses
	public void fileSaveAsSelected(File f)	{;}	//  Empty method required by FItemAction; can be overridden by subclasses
	public void fileSaveSelected(File f)	{;}	//  Empty method required by FItemAction; can be overridden by subclasses
	public void menuMouseEvent(MouseEvent e){;}
	public void menuItemSelected(ActionEvent ev)  { }
}
