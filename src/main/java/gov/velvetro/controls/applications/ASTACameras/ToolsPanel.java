/*
 * Builds a Swing panel with one component per tool from the tool manager, in the order its
 * iterator returns them, each given the same 115 by 25 preferred size.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JPanel;

public class ToolsPanel extends JPanel {

	private ToolManager     _toolMgr;
	
	private static final Dimension BTN_DIM = new Dimension(115,25);
	
	public ToolsPanel(ToolManager toolMgr) {
		_toolMgr = toolMgr;
		_init();
	}
	
	private void _init() {
		Iterator<Tool> itTools = _toolMgr.getAll();
		while( itTools.hasNext() ) {
			Tool tool = itTools.next();
			Component co = tool.getToolPanelComponent();
			co.setPreferredSize(BTN_DIM);
			add(co);
		}
	}
	
}
